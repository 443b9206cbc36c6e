package za.co.tellalix.bacs.net.data;

import java.nio.ByteBuffer;

import za.co.tellalix.tools.LharMask;

public class BcdField extends DataField<BcdField, BcdData>
{
	public BcdField()
	{
		super();
		
	}

	public BcdField(String description,  int offset, int size,boolean readOnly,  BcdData value)
	{
		super(description, offset, size, readOnly, value);
	}
	
	@Override
	public BcdField copyOf()
	{
		return new  BcdField(getDescription(), getOffset(), getSize(), isReadOnly(), (BcdData) getData().copyOf());
	}

	/**
	 * Each pair of decimal digits is written as one packed byte, e.g. "1234" gives 0x12, 0x34; a
	 * shorter number is padded with leading zeros to the field's size (0 in 4 bytes: 00 00 00 00).
	 */
	@Override
	public void encode(ByteBuffer buffer)
	{
		String bcd = getBcdStrValue();
		if (getData().formatString != null)
		{
			bcd = LharMask.padNumberString(bcd, getData().formatString, 0);
		}
		
		while ((bcd.length() % 2) != 0 || bcd.length() < 2 * getSize())
		{
			bcd = "0"+bcd;
		}			
		
		for (int j=0; j < getSize(); j++)
		{
			String str = bcd.substring(j*2, j*2+2);
			byte curByte = (byte)Integer.parseInt(str, 16);			
			buffer.put(curByte);
		}	
	}

	@Override
	public void decode(ByteBuffer buffer)
	{
		String s = "" ;
		
		// The buffer position moves to this field's own offset, whatever it was before.
		buffer.position(getOffset());

		for (int j=0; j < getSize(); j++)
		{			
			s = s + String.format("%02x", buffer.get());		
			
		}	
		long i;
		try 
		{
			// The hex text is read as decimal, e.g. bytes 0x12 0x34 give 1234. Any nibble above 9
			// fails here.
			i = Long.parseLong(s);
		} 
		catch (NumberFormatException e) 
		{
			i=0;
			// Not a plain decimal number: convert each hex digit to two decimal digits and store it as a long.

			String si = "";
			// Fallback example: "1a" becomes "01" + "10", which is 110.
			for (int j=0; j<s.length(); j++)
			{
				int b = Integer.parseInt(s.substring(j, j+1), 16);	
				si = si + String.format("%02d", b);
			}
			i =Long.parseLong(si); 
		}
		getData().sextValue(i);
	}
	
	/**
	 * Returns the BCD data value in its string encoded format.
	 */	
	public String getBcdStrValue()
	{
		String val = getData().getBcdStrValue();
		return val;
	}
	

}
