package za.co.tellalix.bacs.net.data;

import java.nio.ByteBuffer;

import javax.xml.bind.annotation.XmlElement;

/**
 * <p>
 * This is a data field that can have one or more bits.
 * <p>
 * 
 *
 *
 */
public class BitField extends DataField<BitField, BitData>
{
	/**  
	 * bit offset within the field
	 */	
	@XmlElement(required=true)
	private int bitoffset;
	
	public BitField(String description, int offset, int size, boolean readOnly, BitData value, int bitoffset) 
	{
		super(description, offset, size, readOnly, value);
		this.bitoffset=bitoffset;
	}

	public BitField(String description, int offset, int size, boolean readOnly, boolean boolValue, int bitoffset) 
	{
		super(description, offset, size, readOnly, new BitData(boolValue));
		this.bitoffset=bitoffset;	
	}

	public BitField()
	{
		super();
	}

	public int getBitoffset()
	{
		return bitoffset;
	}

	@Override
	public BitField copyOf()
	{
		return new BitField(getDescription(), getOffset(), getSize(), isReadOnly(), (BitData) getData().copyOf(), getBitoffset());
	}
	
	/**
	 * This only ORs bits in, so bits already set in the buffer stay set. The value is shifted
	 * first, e.g. value 1 with bitoffset 3 sets 0x08. Sizes other than 1, 2 and 4 bytes throw.
	 */
	protected void encode(ByteBuffer buffer, int bitValue)
	{
		int pos = getOffset();
		int bits = bitValue << getBitoffset();
		switch (getSize())
		{
		case 1:
			byte b = buffer.get(pos);
			b |= (byte)bits;
			buffer.put(pos, b);
			break;
			
		case 2:
			short sh = buffer.getShort(pos);
			sh |= (short)bits;
			buffer.putShort(pos, sh);
			break;
			
		case 4:
			int i = buffer.getInt(pos);
			i |= bits;
			buffer.putInt(pos, i);
			break;
			
		default:
			throw new IllegalStateException("Invalid size: " + getSize());
		}
		// the fields after it are put at the position, so it moves past this field's bytes
		buffer.position(Math.max(buffer.position(), pos + getSize()));
	}

	@Override
	public void encode(ByteBuffer buffer)
	{
		int val=gextValue();
		encode(buffer, val);
	}

	@Override
	public void decode(ByteBuffer buffer)
	{
		switch (getSize())
		{
		case 1:
			// Without the mask, byte 0x80 would read as -128.
			int i = buffer.get(getOffset());
			i &= 0xff;		  	// clear sign bits
			decode(i);
			break;
			
		case 2:
			i = buffer.getShort(getOffset());
			i &= 0xffff;		// clear sign bits
			decode(i);
			break;
			
		case 4:
			i = buffer.getInt(getOffset());
			decode(i);
			break;
			
		default:
			throw new IllegalStateException("Invalid size: " + getSize());
		}
	}
	
	public void decode(int intValue)
	{
		// The mask in BitData drops the higher bits. For example, 0x2c with bitoffset 2 and 2 bits
		// gives 0xb, stored as 3.
		int shifted = intValue >> getBitoffset();
		getData().sextValue(shifted);
	}
	
	/**
	 * Returns the option value: a Boolean for a single bit, otherwise the option string.
	 */
	public Object gextValueObj()
	{
		return getData().gextOptionValue();
	}
	
	public Integer gextValue() 
	{
		return getData().gextValue();
	}
		
	
	

}
