package za.co.tellalix.bacs.net.mlm;

/**
 * Record of one reset event with public fields. masterSerialNumber is not set by the constructor
 * and stays null unless assigned.
 */
public class ResetEntry
{
	public String time;
	public String command;
	public int fromChannel;
	public int fromTypeCode;
	public int fromId;
	public String description;
	public int loopNumber;
	public String serialNumber;
	public String masterSerialNumber;
	
	@SuppressWarnings("unused")
	private ResetEntry()
	{
		
	}
	
	public ResetEntry(String time, String command, int channel, int loopNumber, int typeCode, int id, String description, String serialNumber)
	{
		this.time = time;
		this.command = command;
		this.fromChannel = channel;
		this.loopNumber = loopNumber;
		fromTypeCode = typeCode;
		fromId = id;
		this.description = description;
		this.serialNumber = serialNumber;
	}
}
