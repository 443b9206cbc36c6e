/*
 * Parses and builds flash-update messages, which use message type 3. The parsing constructor lets
 * the base class split the raw string into msg, then reads the hex fields msg[2], msg[3] and
 * msg[4] into the three fields. Any bad field becomes an FCLoop MessageFormatException. The
 * building constructor sets the fields directly, and getBytes packs them after the common header.
 */
package za.co.tellalix.bacs.net.message;

import za.co.tellalix.bacs.net.exceptions.MessageFormatException;

public class FlashUpdateMessage extends BacsMessage
{
	/**
	 * Holds the first character of the hex file field, not its parsed value.
	 */
	public char fileNo = '0';
	public int chCount = 0;
	public int flashChNo = 0;
	
	public FlashUpdateMessage(String s, String src_addr, int chNo, long diff) throws MessageFormatException
    {
    	super(3, s, src_addr, chNo, diff);
    	
    	//fileNo
    	try
    	{
    		// The parse only checks that the field is hex; its value is thrown away.
    		Integer.parseInt(msg[2], 16); //only test
    		// Only the first character is kept, so a field "1F" passes the check but stores '1'.
    		fileNo = msg[2].charAt(0);
    	}
    	catch (NumberFormatException nfe)
		{	
			throw new MessageFormatException("fu, fileNo 'format'", s, MessageFormatException.ExceptionTypes.FCLoop);
		}
    	catch (StringIndexOutOfBoundsException nfe)
		{	
			throw new MessageFormatException("fu, fileNo 'length'", s, MessageFormatException.ExceptionTypes.FCLoop);
		}
    	
    	//chcount
    	try
	    {
    		chCount = Integer.parseInt(msg[3], 16); 
	    }
		catch (NumberFormatException nfe)
		{	
			throw new MessageFormatException("fu, chCount 'format'", s, MessageFormatException.ExceptionTypes.FCLoop);
		}
		catch (StringIndexOutOfBoundsException nfe)
		{	
			throw new MessageFormatException("fu, chCount 'length'", s, MessageFormatException.ExceptionTypes.FCLoop);
		}
    	
    	//flashchNo
    	try
		{
		   flashChNo = Integer.parseInt(msg[4], 16);
		   
		}
	    catch (NumberFormatException nfe)
		{	
			throw new MessageFormatException("fu, flashchNo 'format'", s, MessageFormatException.ExceptionTypes.FCLoop);
		}
		catch (StringIndexOutOfBoundsException nfe)
		{	
			throw new MessageFormatException("fu, flashchNo 'length'", s, MessageFormatException.ExceptionTypes.FCLoop);
		}
    }
    
    public FlashUpdateMessage(int type, String dest_addr, int cnt, int chNo, char fileNo, int chCount, int flashchNo)
    {
        super(3, dest_addr, cnt, chNo);
        this.fileNo = fileNo;
        this.chCount = chCount;
        this.flashChNo = flashchNo;            
    }
    
    @Override
    public byte[] getBytes()
    {
        byte b[] = new byte[16];
        filHeaderBytes(b);
        // The char is written as its character code, so '7' goes out as 0x37. The two int fields
        // are cut to their low 8 bits, so a chCount of 0x1FF is sent as 0xFF.
        b[3] = (byte)fileNo;
        b[4] = (byte)chCount;
        b[5] = (byte)flashChNo;
        
        return b;
    }
}
