/*
 * Builds a control message from the raw ints of one frame and stores its parts as described data
 * fields. An array of eight or more ints is read as a product code plus serial and flagged as the
 * ID-excepted type. A shorter array is read as a command byte, loop number, type code and id, plus
 * a serial for the no-ID and master-resolve commands. The getters later find fields by their
 * description strings, so these strings must match the ones used when adding.
 */
package za.co.tellalix.bacs.net.data;

import za.co.tellalix.tools.LharLogger;

/**
 * <p>
 * Control message data object
 * <p>
 */
public class Cdo extends DataObject
{

	/**
	 * Logger
	 */
	private static LharLogger logger = new LharLogger(Cdo.class);
	
	private static final String commandFieldsDescription = "Command";
	private static final String loopNumberFieldsDescription = "Loop Number";
	private static final String typeCodeFieldsDescription = "Type Code";
	private static final String idFieldsDescription = "ID";
	private static final String productCodeFieldsDescription = "Product Code";
	private static final String serialNumberFieldsDescription = "Serial Number";
	
	/**
	 * Set to the construction time in milliseconds, but only by the parsing constructor.
	 */
	public long time;

	/**
	 * The serial the message carries, null when it carries none.
	 */
	public String serialNumber;
	

	boolean isReset;
		
	/**
	 * True only for the eight-or-more layout; getDescription then returns "ID Excepted" without
	 * reading any command.
	 */
	public boolean isIdExceptedCdoType = false;
	
	/**
	 * The value -1 means not given; only the parsing constructor overwrites these, and
	 * isTcIdSerialSet tests type code and id against -1.
	 */
	public int fromChannelNumber=-1;
	public int fromTypeCode = -1;
	public int fromId = -1;
	public int fromLoopNumber = -1;
	
	@SuppressWarnings("unused")
	public Cdo(int fromChannelNumber, int fromFc, int fromLoopNumber, int fromTypeCode, int fromId,  int[] data)
	{
		super("Control message");
		try
		{
			this.fromChannelNumber = fromChannelNumber;
			this.fromTypeCode = fromTypeCode;
			this.fromId = fromId;
			this.fromLoopNumber = fromLoopNumber;
			time = System.currentTimeMillis();
			
			if (data.length >= 8)
			{
				isIdExceptedCdoType = true;

				String productCode = "";
				// Entries 4 to 7 become the product code one char each, so 0x41 gives 'A'.
				for (int j=4; j < 8; j++)
				{
					productCode = productCode + (char)data[j];
				}

				
				addProductCodeField(productCode, 0);

				String serialNumber = "";
				// Each byte adds its high then low nibble as decimal text, e.g. 0x12 then 0x34
				// give "1234".
				for (int j=0; j < 4; j++)
				{
					serialNumber += data[j] >> 4;
					serialNumber += data[j] & 0xf;
				}

				
				addSerialField(serialNumber, 4);
				
				// Returning here means no Command field is added, so getCommand on such a message
				// returns -1.
				return;
			}
			else 
			{
				int command = data[0];
				
				addCommandField(command);
				
				addNibblesZeroLnTcIdFields(data);
	
				// stop and bootloader commands do not mark a reset
				if (command != MMC.MC_CMD_STATE_STOP && command != MMC.MC_CMD_BSL)
				{
					if (command == MMC.MC_CMD_NO_ID || command == MMC.MC_CMD_MSTR_RSLF)
					{
						isReset=true;
						String serialNumber = "";
						// These commands carry the serial in entries 3 to 6, decoded nibble by
						// nibble as above.
						for (int j=3; j < 7; j++)
						{
							serialNumber += data[j] >> 4;
							serialNumber += data[j] & 0xf;
						}
						
						addSerialField(serialNumber, 3);
					}
					else if (command == MMC.MC_CMD_RESET)
					{
						isReset=true;
					}
				}
			}
		}
		catch (Exception e)
		{
			int i=5;
		}
	}
	
	
	public Cdo(String name)
	{
		super(name);	
		
	}
	
	/**
	 * Constructor used by JAXBFactory to construct from a marshalled state.
	 */
	@SuppressWarnings("unused")
	private Cdo()
	{	
		super();
	}
	
	public void addCommandField( int commandData )
	{
		IntField command = new IntField(commandFieldsDescription, 0, 1, false, new IntData(commandData, 0, 0xff, ""));
		addField(command);

	}
	


	public void addNibblesZeroLnTcIdFields( int[] data )
	{

		int loopNumber = data[1]; 
		// The high nibble of entry 2 is the type code; 0x35 gives 3.
		int typeCode = (byte)(data[2] >> 4);
		int id = MMC.getIdNo(data[2]); 
		
		BitData zeroBd = new BitData((byte)4);
		zeroBd.sextValue(0);
		
		// Loop number and zero share offset 1; all four fields are declared with size 4.
		BitField zeroBf = new BitField("Zero", 1, 4, false, zeroBd, 0);
		IntField loopNumberBf = new IntField(loopNumberFieldsDescription, 1, 4, true, new IntData(loopNumber, 0, 15, ""));
		IntField typeCodeBf = new IntField(typeCodeFieldsDescription, 2, 4, true, new IntData(typeCode, 0, 15, ""));
		IntField idBf = new IntField(idFieldsDescription, 3, 4, true, new IntData(id, 0, 15, ""));
		
		addField(zeroBf);
		addField(loopNumberBf);
		addField(typeCodeBf);
		addField(idBf);
	}
	
	private void addSerialField(String strSerialNumber,  int offset)
	{
		// The range 0 to 99999999 allows eight digits, which is what four packed BCD bytes hold.
		BcdData bcdData = new BcdData(0L, 0, 99999999);
		bcdData.sextValue(strSerialNumber);
		BcdField bcdField = new BcdField(serialNumberFieldsDescription, offset, 4, false,bcdData);						
		addField(bcdField);
		// Storing the string as well lets isTcIdSerialSet and callers see the serial without a
		// field lookup.
		serialNumber = strSerialNumber;
	}
	
	private void addProductCodeField(String productCode,  int offset)
	{		
		StringData stringData = new StringData(productCode,4,4);
		stringData.sextValue(productCode);
		StringField stringField = new StringField(productCodeFieldsDescription, offset, 4, false, stringData);						
		addField(stringField);
	}
	
	public DataObject copyOf()
	{
		// The copy gets its name from getDescription, so it is named after the command text; from
		// fields, time, serialNumber and isReset keep their defaults.
		Cdo cdo = new Cdo(getDescription());
		cdo.createCopyOfFields(this.fields);
		cdo.compareLevel = this.compareLevel;
		return cdo;
	}

	public byte toByteArray() 
	{
		return 0;
	}
	
	public String toFullDetailString()
	{	
		return fields.toString();
	}

	public int getCommand()
	{
		@SuppressWarnings("rawtypes")
		DataField df = fields.getDataFieldByDescription(commandFieldsDescription);
		// A message with no Command field, such as the ID-excepted layout, gives -1.
		if (df != null)
		{
			return (Integer)df.getData().gextValue();
		}
		
		return -1;
	}

	
	public int getToId()
	{
		
		@SuppressWarnings("rawtypes")
		DataField df = fields.getDataFieldByDescription(idFieldsDescription);
		if (df != null)
		{
			return (Integer)df.getData().gextValue();
		}
		
		return -1;
	}
	
	public String getToSerialNumber()
	{
		// Without a serial field the text "empty" is returned, not null.
		BcdField df = (BcdField)fields.getDataFieldByDescription(serialNumberFieldsDescription);
		if (df != null)
		{
			return df.getData().getBcdStrValue();
		}
		
		return "empty";
	}

	/**
	 * True when the message names a node completely: its type code, id and serial.
	 */
	public boolean isTcIdSerialSet()
	{
		return fromTypeCode != -1 && fromId != -1 && serialNumber != null;
	}

	/**
	 * @return the isReset
	 */
	public boolean isReset()
	{
		return isReset;
	}
	
	public String getDescription()
	{
		
		if (isIdExceptedCdoType == false)
		{
			int command = getCommand();
			switch (command)
			{
			case MMC.MC_CMD_STATE_RUN:
				return "Set state to RUN";
				
			case MMC.MC_CMD_STATE_STOP:
				return "Set state to STOP";
				
			case MMC.MC_CMD_STOP_DIS:
				return "Master stop cancel";
				
			case MMC.MC_CMD_STOP_EN:
				return "Master stop, stop sending poll's for 4 frames times. (reloaded on SDO request)";
				
			case MMC.MC_CMD_NO_ID:
				return "Node don't have ID";
				
			case MMC.MC_CMD_ASGN_ADDR:
				return "Assign ID";

			case MMC.MC_CMD_STATE_CFG:
				return "Set state to CONFIG";

				
			case MMC.MC_CMD_MSTR_RSLF:
				return "Master resolve, reset network to accept new id";
				
			case MMC.MC_CMD_RESET:
				return "Reset Node";
				
			case MMC.MC_CMD_BSL:
				return "Reset Bide ti start bootloader";
				
			default:
				// Codes 0x05 to 0x7e, 0x83 to 0x8b and 0x8d to 0xff are reserved; any other
				// unmatched value, including -1 from a missing Command field, is logged as severe.
				if (command>=0x5 && command<=0x7e)
				{
					return "reserved";					
				}
				else if (command>=0x83 && command<=0x8b)
				{
					return "reserved";					
				}
				else if (command>=0x8d && command<=0xff)
				{
					return "reserved";
				}
				else
				{
					String msg = String.format("Unimplement CDO  for command '%s'", getCommand());
					logger.writeSevere(msg);
	
					return  msg;	
				}
			}
			
		}
		else
		{
			return "ID Excepted";
		}
		
	}

	void create()
	{
	}

}
