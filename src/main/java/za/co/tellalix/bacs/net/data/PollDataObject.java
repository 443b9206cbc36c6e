package za.co.tellalix.bacs.net.data;

import za.co.tellalix.bacs.net.mlm.NodeType;

public class PollDataObject extends DataObject
{
	private static final String loopNumberFieldsDescription = "Loop Number";
	private static final String typeCodeFieldsDescription = "Type Code";
	private static final String idFieldsDescription = "ID";

	public PollDataObject(String name)
	{
		super(name);
	}

	/**
	 * data[0] holds the polled loop in its low three bits, data[1] the polled type code (high
	 * nibble) and id (low nibble).
	 */
	public PollDataObject(String name, int[] data)
	{
		super(name);
		addField(new IntField(loopNumberFieldsDescription, 0, 4, true, new IntData(data[0] & 0x7, 0, 15, "")));
		addField(new IntField(typeCodeFieldsDescription, 1, 4, true, new IntData(data[1] >> 4, 0, 15, "")));
		addField(new IntField(idFieldsDescription, 1, 4, true, new IntData(data[1] & 0x0F, 0, 15, "")));
	}

	/**
	 * -1 when the poll carries no such field.
	 */
	private int getFieldValue(String description)
	{
		@SuppressWarnings("rawtypes")
		DataField df = fields.getDataFieldByDescription(description);
		if (df != null)
		{
			return (Integer)df.getData().gextValue();
		}
		return -1;
	}

	public int getPollingLoopNumber()
	{
		return getFieldValue(loopNumberFieldsDescription);
	}

	public int getPollingTypeCodeNumber()
	{
		return getFieldValue(typeCodeFieldsDescription);
	}

	public int getPollingId()
	{
		return getFieldValue(idFieldsDescription);
	}

	/**
	 * True for polls of nodes, false for polls of the display, the USB interface and the MCU.
	 */
	public boolean isNotDisplayAndNotUsbAndNotMcu()
	{
		int tc = getPollingTypeCodeNumber();
		return tc != NodeType.DISPLAY && tc != NodeType.USB && tc != NodeType.MCU;
	}
	
	public PollDataObject()
	{
		super();
	}

	/**
	 * The copy keeps the description and gets its own field copies from createCopyOfFields.
	 */
	@Override
	public DataObject copyOf() 
	{
		PollDataObject newObject = new PollDataObject(getDescription());
		newObject.createCopyOfFields(fields);
		return newObject;
	}
	
	@Override
	public String toFullDetailString()
	{
		return super.toFullDetailString(); 
	}
}
