/*
 * Describes a fan coil PDO that spans bytes 0 to 7 as fourteen fields: three scaled temperature
 * values, a placeholder real field, and ten flags packed into bytes 6 and 7. The buffer
 * constructor builds template fields in fieldIndex order and then decodes the buffer into them.
 * createAndOrMapSdoFieldsToPdo instead fills the list with DataField objects taken from SDOs 10,
 * 11 and 13 and marks each one as mapped, so the PDO and the SDO hold the same objects. In both
 * paths a field's list position equals its fieldIndex ordinal, pdoDef follows that same order, and
 * the accessors read a field by ordinal plus one.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

public class FanCoilPdo1 extends Pdo
{
	/**
	 * 
	 * This defines the index of each data field that is useful to us quick access
	 * if u need something more specific, u need to keep track of that yourself. 
	 * 
	 */
	
	enum fieldIndex
	{
		/**
		 * Constant order is the field order: each ordinal is both the list position a field is
		 * added at and its place in pdoDef, so inserting or reordering a constant shifts every
		 * field after it.
		 */
		TEMP,
		CO,
		SETPOINT1,
		DUMMY,
		TEMP_ENABLED,
		CO_ENABLED,
		SP1_ENABLED,
		BMS_CMD_ENABLED,
		REHEAT_OFF,
		IS_FAHRENHEIT,
		USE_DIFFUSER_DATA,
		NEW_FORMAT,		
		NO_DIFFUSER,
		NO_MASTER,
		
	}
	
	/*
	* Field definitions of this pdo: name, byte offset and bit offset or length
	*/
	static final PdoDef[] pdoDef = { new PdoDef("Temperature", 0,0,2), new PdoDef("Change Over", 2,0,2), new PdoDef("Setpoint", 4), new PdoDef("Dummy", 5), 
		new PdoDef("Sense", 6,0), new PdoDef("Change Over", 6,1), new PdoDef("Setpoint", 6,2), new PdoDef("Control Override", 6,3), 
		new PdoDef("Reheat Off", 6,4), new PdoDef("Fahrenheit", 6,5), new PdoDef("Use Diffuser Data", 6,6), new PdoDef("New Format", 6,7), new PdoDef("No Diffuser", 7,0), new PdoDef("No Master", 7,1)
	};

	/*
	 * 
	 * Name of this pdo
	 * 
	 */
	static String pdoName = "Fan Coil Pdo 1";
	
	/**
	 * Passes -1 as the loop number together with the SDO list, so no buffer is decoded by this
	 * constructor.
	 */
	public FanCoilPdo1(SdoList sdoList)
	{
		super(-1, pdoName, sdoList);
	}


	/**
	 * Decodes a buffer for loop loopNo, and the template list built below must be complete before
	 * fromByteArray runs.
	 */
	public FanCoilPdo1(int loopNo, int[] pdoBuffer) throws DataObjectCodingException 
	{
		super(loopNo, pdoName);
		// localFields is the inherited fields list under another name, so clearing it drops any
		// fields the superclass constructor added and the adds below start at position 0.
		List<DataField> localFields = fields;
		
		//basically the template setup is clear the list and auto add fields
		localFields.clear();

		
		// Each add passes the next ordinal, from TEMP at 0 to NO_MASTER at 13, so the list ends
		// with fourteen entries in pdoDef order; SETPOINT1 differs from the other three real
		// fields only in its third argument, 14 instead of 0.
		addTempratureRealField(fieldIndex.TEMP.ordinal(), 10.0, 0); //field 1 in sync with pdo & sdo
		addTempratureRealField(fieldIndex.CO.ordinal(), 10.0, 0); //field 2 in sync with pdo & sdo
		addTempratureRealField(fieldIndex.SETPOINT1.ordinal(), 10.0, 14); //ffield 3 in sync with pdo & sdo
		// DUMMY has a definition at byte 5 but no accessor, and its field keeps SETPOINT1 and the
		// flags at their ordinals.
		addTempratureRealField(fieldIndex.DUMMY.ordinal(), 10.0, 0); // this dummy field is used as place holder
		// The ten flags follow pdoDef: eight sit in byte 6 at bits 0 to 7, and NO_DIFFUSER and
		// NO_MASTER sit in byte 7 at bits 0 and 1.
		addDefaultBitField(fieldIndex.TEMP_ENABLED.ordinal());
		addDefaultBitField(fieldIndex.CO_ENABLED.ordinal());
		addDefaultBitField(fieldIndex.SP1_ENABLED.ordinal());
		addDefaultBitField(fieldIndex.BMS_CMD_ENABLED.ordinal());
		addDefaultBitField(fieldIndex.REHEAT_OFF.ordinal());
		addDefaultBitField(fieldIndex.IS_FAHRENHEIT.ordinal());
		addDefaultBitField(fieldIndex.USE_DIFFUSER_DATA.ordinal());
		addDefaultBitField(fieldIndex.NEW_FORMAT.ordinal());
		addDefaultBitField(fieldIndex.NO_DIFFUSER.ordinal());
		addDefaultBitField(fieldIndex.NO_MASTER.ordinal());

		
		
		// Runs after every field is added, so the buffer is decoded into the list just built.
		fromByteArray(pdoBuffer);
		 
		 int k = 5;
		
	}

	
	private FanCoilPdo1()
	{ 
	}


	@Override
	public void createAndOrMapSdoFieldsToPdo(SdoList sdoList) 
	{
		List<DataField> dataFields = fields;
		
		// SDOs 10, 11 and 13 must all exist, because each is dereferenced below without a null
		// check and a missing one throws NullPointerException.
		addMappedSdoIfNotAllreadyInlist(sdoList.getSdoByIndex(10));
		addMappedSdoIfNotAllreadyInlist(sdoList.getSdoByIndex(11));
		addMappedSdoIfNotAllreadyInlist(sdoList.getSdoByIndex(13));
		
		// SDO 10 supplies temperature (field 1) and change over (field 2), SDO 11 supplies the
		// setpoint (field 1), and SDO 13 supplies the flags as fields 1 to 8.
		DataField TEMP = sdoList.getSdoByIndex(10).getFieldByIndex(1);
		DataField CO = sdoList.getSdoByIndex(10).getFieldByIndex(2);
		DataField SETPOINT1 = sdoList.getSdoByIndex(11).getFieldByIndex(1);
		DataField TEMP_ENABLED = sdoList.getSdoByIndex(13).getFieldByIndex(1);
		DataField CO_ENABLED = sdoList.getSdoByIndex(13).getFieldByIndex(2);
		DataField SP1_ENABLED = sdoList.getSdoByIndex(13).getFieldByIndex(3);
		DataField BMS_CMD_ENABLED = sdoList.getSdoByIndex(13).getFieldByIndex(4);
		DataField REHEAT_OFF = sdoList.getSdoByIndex(13).getFieldByIndex(5);
		DataField IS_FAHRENHEIT = sdoList.getSdoByIndex(13).getFieldByIndex(6);
		DataField USE_DIFFUSER_DATA = sdoList.getSdoByIndex(13).getFieldByIndex(7);
		DataField NEW_FORMAT = sdoList.getSdoByIndex(13).getFieldByIndex(8);		
		
		//lets mark the fields as used or mapped to Pdo so when its added to SdoList, it will reflect
		TEMP.isMappedToPdo = true;
		CO.isMappedToPdo = true;
		SETPOINT1.isMappedToPdo = true;
		TEMP_ENABLED.isMappedToPdo = true;
		CO_ENABLED.isMappedToPdo = true;
		SP1_ENABLED.isMappedToPdo = true;
		BMS_CMD_ENABLED.isMappedToPdo = true;
		REHEAT_OFF.isMappedToPdo = true;
		IS_FAHRENHEIT.isMappedToPdo = true;
		USE_DIFFUSER_DATA.isMappedToPdo = true;
		// Only NEW_FORMAT is checked for null, so SDO 13 may lack an eighth field; any other
		// missing field throws NullPointerException in the assignments above.
		if (NEW_FORMAT != null)
		{
			NEW_FORMAT.isMappedToPdo = true;
		}
		
						
		// Clearing comes after the lookups, so a lookup failure above leaves the current fields
		// untouched.
		dataFields.clear();
		
		
		// List.add(index, element) appends when index equals the current size and throws
		// IndexOutOfBoundsException when index is larger, so these adds must run in enum order
		// starting from the empty list.
		dataFields.add(fieldIndex.TEMP.ordinal(), TEMP);
		dataFields.add(fieldIndex.CO.ordinal(), CO);
		dataFields.add(fieldIndex.SETPOINT1.ordinal(), SETPOINT1);
		// DUMMY has no SDO source, so a default real field holds ordinal 3 and keeps the flags
		// after it aligned.
		addDefaultRealField(fieldIndex.DUMMY.ordinal());
		dataFields.add(fieldIndex.TEMP_ENABLED.ordinal(), TEMP_ENABLED);
		dataFields.add(fieldIndex.CO_ENABLED.ordinal(), CO_ENABLED);
		dataFields.add(fieldIndex.SP1_ENABLED.ordinal(), SP1_ENABLED);
		dataFields.add(fieldIndex.BMS_CMD_ENABLED.ordinal(), BMS_CMD_ENABLED);
		dataFields.add(fieldIndex.REHEAT_OFF.ordinal(), REHEAT_OFF);
		dataFields.add(fieldIndex.IS_FAHRENHEIT.ordinal(), IS_FAHRENHEIT);
		dataFields.add(fieldIndex.USE_DIFFUSER_DATA.ordinal(), USE_DIFFUSER_DATA);
		if (NEW_FORMAT != null)
		{
			dataFields.add(fieldIndex.NEW_FORMAT.ordinal(), NEW_FORMAT);
		}
		else
		{
			int i = 5;
			// When SDO 13 has no eighth field, a default bit field takes slot 11 so that
			// NO_DIFFUSER and NO_MASTER still land at 12 and 13.
			addDefaultBitField(fieldIndex.NEW_FORMAT.ordinal());
		}
		// These two flags are never taken from an SDO and are always default bit fields in this
		// path.
		addDefaultBitField(fieldIndex.NO_DIFFUSER.ordinal());
		addDefaultBitField(fieldIndex.NO_MASTER.ordinal());
	
		
	}


	@Override
	protected PdoDef[] getDefinitions() 
	{
		// Returns the shared static table rather than a copy, so every instance sees one array.
		return pdoDef;
	}
	
	

	/*
	 * 
	 * The Methods below are useful wrappers to access the data fields, user are encouraged to add more if needed...
	 * 
	 */
	
		
	public double getTemperature()
	{
		
		// Requests ordinal plus one, so TEMP at ordinal 0 becomes index 1; the cast unboxes the
		// returned object and throws ClassCastException unless it is a Double, or
		// NullPointerException if it is null.
		return (double)getFieldValueAtIndex(fieldIndex.TEMP.ordinal() + 1);
}
	
	
	/**
	 * Reads the CO field, which has ordinal 1 and is requested as index 2.
	 */
	public double getChangeOverCold()
	{		
		return  (double)getFieldValueAtIndex(fieldIndex.CO.ordinal() + 1);
	}
	
	
	public double getSetpoint()
	{
		return  (double)getFieldValueAtIndex(fieldIndex.SETPOINT1.ordinal() + 1);
}
	
	/**
	 * The flag accessors pass ordinal plus one in the same way, and the boolean cast needs a
	 * Boolean value.
	 */
	public boolean isTemperatureInputInUse()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.TEMP_ENABLED.ordinal() + 1);
	}
	
	
	public boolean isChangeOverInputInUse()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.CO_ENABLED.ordinal() + 1);
	}


	public boolean isSetpointInputInUse()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.SP1_ENABLED.ordinal() + 1);
	}


	/**
	 * Reads BMS_CMD_ENABLED, the bit defined as "Control Override" at byte 6 bit 3.
	 */
	public boolean isBackOffBandInUse()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.BMS_CMD_ENABLED.ordinal() + 1);
	}

	
	public boolean isReHeatOffInUse()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.REHEAT_OFF.ordinal() + 1);
}

	
	public boolean isFahrenheitOnInUse()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.IS_FAHRENHEIT.ordinal() + 1);
	}	

	
	/**
	 * NEW_FORMAT may be a default bit field rather than an SDO field when SDO 13 had no eighth
	 * field.
	 */
	public boolean isNewFormatInUse()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.NEW_FORMAT.ordinal() + 1);
	}

	
	/**
	 * NO_DIFFUSER and NO_MASTER come from byte 7, bits 0 and 1.
	 */
	public boolean isFallBackNoDiffuser()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.NO_DIFFUSER.ordinal() + 1);
	}
	
		
	public boolean isFallBackNoMaster()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.NO_MASTER.ordinal() + 1);
	}
	

	/**
	 * Adds nothing to the base class output.
	 */
	@Override
	public String toFullDetailString()
	{
		return super.toFullDetailString();
	}
		
}
