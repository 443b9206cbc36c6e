package za.co.tellalix.bacs.net.data;

public class PollDataObject extends DataObject
{
	public PollDataObject(String name)
	{
		super(name);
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
