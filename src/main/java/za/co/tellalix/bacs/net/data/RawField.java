/*
 * Maps a fixed run of getSize() bytes in a message buffer to a RawData value. Decode copies the
 * bytes starting at getOffset() into a new array, and encode writes the stored bytes back.
 */
package za.co.tellalix.bacs.net.data;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import za.co.tellalix.tools.LharLogger;

public class RawField extends DataField<RawField, RawData>
{
	private static LharLogger logger = new LharLogger(RawField.class);
	
	public RawField(String description, int offset, int size,
			boolean readOnly, RawData value) 
	{
		super(description, offset, size, readOnly, value);
	}
	
	public RawField()
	{
		super();
	}

	@Override
	public RawField copyOf() 
	{
		RawField copy = new RawField(getDescription(), getOffset(), getSize(), isReadOnly(), (RawData) getData().copyOf());
		return copy;
	}
	
	@Override
	public void encode(ByteBuffer buffer) 
	{
		try
		{
			// Writes at the buffer's current position, not at getOffset(), so fields must be
			// encoded in message order. A BufferOverflowException is passed back to the caller.
			buffer.put(gextRawValue().bytes);
		}
		catch (Exception e)
		{
			byte[] bytes = gextRawValue().bytes;
			int x = 5;
			throw e;
		}
	}
	
	@Override
	public void decode(ByteBuffer buffer) 
	{
		byte[] bytes = new byte[getSize()];
		// Leaves the buffer position at getOffset() + getSize(). Fewer remaining bytes raise
		// BufferUnderflowException.
		buffer.position(getOffset());
		buffer.get(bytes, 0, getSize());
		sextRawValue(new LharByteArray(bytes));
	}
	
	public LharByteArray gextRawValue()
	{
		return getData().gextValue();
	}
	
	public void sextRawValue(LharByteArray s)
	{
		new ArrayList<String>();
		getData().sextValue(s);
	}

}
