/*
 * Encodes and decodes an IntData value as a 1-, 2- or 4-byte integer in a ByteBuffer; any other
 * size throws IllegalStateException.
 */
package za.co.tellalix.bacs.net.data;

import java.nio.ByteBuffer;

import za.co.tellalix.tools.LharLogger;

public class IntField extends DataField<IntField,IntData> {
	
	private static LharLogger logger = new LharLogger(IntField.class);

	public IntField(String description, int offset, int size, boolean readOnly, IntData value) {
		super(description, offset, size, readOnly, value);
		
	}

	public IntField() {
		//Empty constructor for JAXB
	}
	
	public int getIntValue() {
		return getData().gextValue().intValue();
	}
	
	public void setIntValue(int intValue) {
		getData().setValue(intValue);	
	}
	
	
	@Override
	public IntField copyOf() {
		return new IntField(getDescription(), getOffset(), getSize(), isReadOnly(), (IntData) getData().copyOf());
	}

	@Override
	public void encode(ByteBuffer buffer) {
		// Writes at the buffer's current position and advances it, so the byte layout follows the
		// order in which fields are encoded. The cast keeps only the low bytes, so 300 in one byte
		// becomes 44.
		switch(getSize()){
		case 1:
			int val = getIntValue();
			byte b = (byte)val;
			buffer.put(b);
			break;
		case 2:
			buffer.putShort((short)getIntValue());
			break;
		case 4:
			buffer.putInt(getIntValue());
			break;
		default:
			throw new IllegalStateException("Invalid size: "+this.getSize());
		}
		
	}
	
	@Override
	public void decode(ByteBuffer buffer) {
		switch(getSize()){
		case 1:
			// Reads at the field's own offset without moving the position. The byte is
			// sign-extended, so 0xC8 gives -56, then masked to 200 when the minimum is 0 or more.
			int i = (int) buffer.get(getOffset());
			// a non-negative minimum means the field is unsigned
			if(getData().getMin() > -1){
				i = i & 0xFF;
			}
			setIntValue(i);
			break;
		case 2:
			i = (int) buffer.getShort(getOffset());
			if(getData().getMin() > -1){
				i = i & 0xFFFF;
			}
			setIntValue(i);
			break;
		case 4:
			// No mask is applied to four-byte values; a value above Integer.MAX_VALUE cannot be
			// held in an int anyway.
			i = buffer.getInt(getOffset());
			setIntValue(i);
			break;
		default:
			throw new IllegalStateException("Invalid size: "+this.getSize());
		}
	}
}
