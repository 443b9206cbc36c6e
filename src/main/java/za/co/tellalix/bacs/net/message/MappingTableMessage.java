/*
 * Handles mapping-table messages, which use message type 4, in two frame kinds chosen by the
 * base-class counter. Counter 0 is a header frame carrying a command and a row count. Any other
 * counter is an entry frame carrying one byte that packs a channel and a loop. Parsing and
 * getBytes both branch on the counter in the same way, and the three building constructors fill
 * whichever fields their frame kind needs.
 */
package za.co.tellalix.bacs.net.message;

import za.co.tellalix.bacs.net.exceptions.MessageFormatException;

public class MappingTableMessage extends BacsMessage
{
	/**
	 * The row count sent by the single-address constructor.
	 */
	private static final int AUTO_UPDATE = 0xFF;
    
	public int cmd = 0;
    public int row_count = 0;
    public int chlp = 0;

    public MappingTableMessage(String s, String src_addr, int chNo, long diff) throws MessageFormatException
    {
    	super(4, s, src_addr, chNo, diff);

    	// A header frame's hex field is stored as both the row count and chlp.
    	if (counter == 0)
    	{
    		try
    		{
    			row_count = chlp = Integer.parseInt(msg[3], 16); 
    		}
    	    catch (NumberFormatException nfe)
    		{	
    			throw new MessageFormatException("mtbl, row_count 'format'", s, MessageFormatException.ExceptionTypes.FCLoop);
    		}
    		catch (StringIndexOutOfBoundsException nfe)
    		{	
    			throw new MessageFormatException("mtbl, row_count 'length'", s, MessageFormatException.ExceptionTypes.FCLoop);
    		}
    	}
    	else
    	{
    		try
    		{
    			chlp = Integer.parseInt(msg[3], 16); 
    		}
    	    catch (NumberFormatException nfe)
    		{	
    			throw new MessageFormatException("mtbl, chlp 'format'", s, MessageFormatException.ExceptionTypes.FCLoop);
    		}
    		catch (StringIndexOutOfBoundsException nfe)
    		{	
    			throw new MessageFormatException("mtbl, chlpt 'length'", s, MessageFormatException.ExceptionTypes.FCLoop);
    		}
    	}
    }
    
    public MappingTableMessage(String dst_addr)
    {
        // The cmd and row_count assignments below only reach the wire while counter stays 0, as it
        // does here.
        super(4, dst_addr, 0, 20);
        cmd = 0;
        row_count = AUTO_UPDATE;
    }
    
    public MappingTableMessage(String dst_addr, int cmd, int row_count)
    {
        super(4, dst_addr, 0, 20);
        this.cmd = cmd;
        this.row_count = row_count;
    }
    
    public MappingTableMessage(String dst_addr, int entryNo, int ch, int loop)
    {
        // entryNo becomes the counter, so a non-zero entry number makes getBytes send the packed
        // chlp byte. For example, ch 2 and loop 5 become 3 and 5, giving chlp 0x35.
        super(4, dst_addr, entryNo, 20);
        // channel is sent one-based in the upper nibble, loop in the lower nibble
        ch++;
        chlp = (ch << 4) | loop;
    }
    
    @Override
    public byte[] getBytes()
    {
        byte b[] = new byte[16];
        filHeaderBytes(b);
        // In a header frame chlp is not sent, and in an entry frame cmd and row_count are not
        // sent.
        if (counter == 0)
        {
            b[3] = (byte)cmd;
            b[4] = (byte)row_count;
        }
        else
        {
        	b[3] = (byte)chlp;
        }
        
        return b;
    }
}
