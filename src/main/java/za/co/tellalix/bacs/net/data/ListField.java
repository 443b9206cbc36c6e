/*
 * Encodes and decodes a list selection, stored as an integer index in ListIntData, as a 1-, 2- or
 * 4-byte integer; other sizes throw IllegalStateException.
 */
package za.co.tellalix.bacs.net.data;

import java.nio.ByteBuffer;

public class ListField extends DataField<ListField,ListIntData> {

	public ListField(String description, int offset, int size, boolean readOnly, ListIntData value) {
		super(description, offset, size, readOnly, value);
		
	}

	public ListField() {
		//Empty constructor for JAXB
	}
	
	public int getIntValue() {
		return getData().gextValue().intValue();
	}
	
	public void setIntValue(int intValue) {
		getData().setValue(intValue);	
	}
	
	
	@Override
	public ListField copyOf() {
		return new ListField(getDescription(), getOffset(), getSize(), isReadOnly(), (ListIntData) getData().copyOf());
	}

	@Override
	public void encode(ByteBuffer buffer) {
		// Writes at the current buffer position and advances it; values too large for the size are
		// truncated to the low bytes.
		switch(getSize()){
		case 1:
			buffer.put((byte) getIntValue());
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
			int i = (int) buffer.get(getOffset());
			// Unlike IntField, 1- and 2-byte values are always read unsigned, so 0xFF gives index
			// 255 rather than -1.
			i = i & 0xFF;
			setIntValue(i);
			break;
		case 2:
			i = (int) buffer.getShort(getOffset());
			i = i & 0xFFFF;
			setIntValue(i);
			break;
		case 4:
			i = buffer.getInt(getOffset());
			setIntValue(i);
			break;
		default:
			throw new IllegalStateException("Invalid size: "+this.getSize());
		}
	}
}
