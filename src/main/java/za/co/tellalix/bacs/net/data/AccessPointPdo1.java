package za.co.tellalix.bacs.net.data;

import java.util.List;

public class AccessPointPdo1 extends Pdo
{
	
	/*
	 * 
	Number of connected end devices 			(byte)
	Number of end devices retrying connection 	(byte)
	
	
	Low battery 									(bit)
	Low RSSI 										(bit)
	Access point is in link mode					(bit)	
	Communications timeout in last frame 			(bit)	
	
	*/
	
	enum fieldIndex
	{	
		/**
		 * Declaration order matters: each constant's ordinal selects its entry in pdoDef, and the
		 * constructors add fields in this order.
		 */
		NUM_OF_END_DEVICES ,
		NUM_OF_UNSAVED_END_DEVICES,	
		BAT_LOW ,
		RSSI_LOW ,	
		LINK_MODE ,
		COMMS_TIMEOUT;
	}
	

	
	/**
	 * Keep the entries in fieldIndex order. The two counts come first, then the four flags, which
	 * all share the entry's first argument of 2.
	 */
	static final PdoDef[] pdoDef=
	{
		new PdoDef("Number Of End Devices", 	0, 0, 1),
		new PdoDef("Number of unsaved end devices", 1, 0, 1),
		new PdoDef("Battery Low", 				2, 0), 
		new PdoDef("RSSI Low", 					2, 1), 
		new PdoDef("Access Point Link Mode", 	2, 2), 
		new PdoDef("Comms Timeout", 			2, 3)
	};
	

	
	
	static String pdoName="Access Point Pdo 1";

	/**
	 * Access Point has reserved id '-1'
	 * @param sdoList
	 */
	public AccessPointPdo1(SdoList sdoList)
	{
		super(-1, pdoName, sdoList);
	}
	
	
	/**
	 * Construct an AccessPointPdo1 from a loop number and an raw data array.
	 * 
	 * @param loopNo the loop number
	 * @param intData the raw data 
	 * 
	 * @throws DataObjectCodingException if coding error occured
	 * 
	 */
	public AccessPointPdo1(int loopNo, int[] intData) throws DataObjectCodingException
	{
		super(loopNo, pdoName);
		
		// The list is cleared first so it holds exactly the six fields added below, in fieldIndex
		// order.
		List<DataField> localFields = fields;
		localFields.clear();
		
		addDefaultIntFieldPerc(fieldIndex.NUM_OF_END_DEVICES.ordinal()       );
		addDefaultIntFieldPerc(fieldIndex.NUM_OF_UNSAVED_END_DEVICES.ordinal());
		addDefaultBitField(fieldIndex.BAT_LOW.ordinal()                      );
		addDefaultBitField(fieldIndex.RSSI_LOW.ordinal()                     );	
		addDefaultBitField(fieldIndex.LINK_MODE.ordinal()                    );
		addDefaultBitField(fieldIndex.COMMS_TIMEOUT.ordinal()                );
		
		
		/*
		 *  *** parse data ***
		 */
		
		fromByteArray(intData);
		
	}
	
	
	/**
	 * Constructor used by the unmarshaller
	 */
	@SuppressWarnings("unused")
	private AccessPointPdo1()
	{		
		super();
	}

	/**
	 * sdoList is not consulted. Every field is given its default.
	 */
	@Override
	public void createAndOrMapSdoFieldsToPdo(SdoList sdoList)
	{
		// assume no fields mapped
		addDefaultIntFieldPerc(fieldIndex.NUM_OF_END_DEVICES.ordinal()       );
		addDefaultIntFieldPerc(fieldIndex.NUM_OF_UNSAVED_END_DEVICES.ordinal());
		addDefaultBitField(fieldIndex.BAT_LOW.ordinal()                      );
		addDefaultBitField(fieldIndex.RSSI_LOW.ordinal()                     );	
		addDefaultBitField(fieldIndex.LINK_MODE.ordinal()                    );
		addDefaultBitField(fieldIndex.COMMS_TIMEOUT.ordinal()                );		
	}
	
	@Override
	protected PdoDef[] getDefinitions()
	{
		return pdoDef;
	}
	
		
	@Override
	public String toFullDetailString()
	{		
		return super.toFullDetailString();
	}
	
	
	public Integer getNumberOfEndDevices()
	{
		return ((Integer)getFieldValueAtIndex(fieldIndex.NUM_OF_END_DEVICES.ordinal()+1)).intValue();
	}

	public Integer getNumberOfUnsavedEndDevices()
	{
		return ((Integer)getFieldValueAtIndex(fieldIndex.NUM_OF_UNSAVED_END_DEVICES.ordinal()+1)).intValue();
	}
	
	
	/**
	 * Inverted flag: this is true when the BAT_LOW bit is 0.
	 */
	public Boolean isBatteryHigh()
	{
		int intVal = (Integer)getFieldByIndex(fieldIndex.BAT_LOW.ordinal()+1).getData().gextValue();

		if ( intVal == 0)
		{
			return (Boolean)true;
		}

		return (Boolean)false;
	}

	/**
	 * Inverted flag: this is true when the RSSI_LOW bit is 0.
	 */
	public Boolean isRssiHigh()
	{
		int intVal = (Integer)getFieldByIndex(fieldIndex.RSSI_LOW.ordinal()+1).getData().gextValue();

		if ( intVal == 0)
		{
			return (Boolean)true;
		}

		return (Boolean)false;
	}

	/**
	 * Inverted flag: this is true when the LINK_MODE bit is 0.
	 */
	public Boolean isNotInLinkMode()
	{
		int intVal = (Integer)getFieldByIndex(fieldIndex.LINK_MODE.ordinal()+1).getData().gextValue();

		if ( intVal == 0)
		{
			return (Boolean)true;
		}

		return (Boolean)false;
	}

	/**
	 * Unlike the getters above, this is true only when the bit is set.
	 */
	public Boolean isCommsTimeout()
	{
		int intVal = (Integer)getFieldByIndex(fieldIndex.COMMS_TIMEOUT.ordinal()+1).getData().gextValue();

		if ( intVal == 1)
		{
			return (Boolean)true;
		}

		return (Boolean)false;
	}
}
