/*
 * Describes a second fan coil PDO across bytes 0 to 7 as twenty-two fields: a change over hot real
 * value, multi-bit status codes, relay and air conditioning flags, three percentages in bytes 3 to
 * 5, occupancy and mode settings in byte 6, and eight option flags in byte 7. The buffer
 * constructor builds template fields in fieldIndex order and decodes the buffer into them.
 * createAndOrMapSdoFieldsToPdo rebuilds the list, taking CO_HOT from SDO 51 and the status,
 * occupancy and aux fields from SDO 69 when those SDOs exist. Multi-bit fields carry option labels
 * in the same order as the OperationStatus, RelaysFanSpeed and ControlMode constants, which lets
 * the enum getters turn a raw value n into values()[n].
 */
package za.co.tellalix.bacs.net.data;

public class FanCoilPdo2 extends Pdo
{
	
	/**
	 * Constant order matches the label arrays given to BitData below, so a raw value n maps to
	 * values()[n]. OperationStatus has seven constants, so a three-bit value of 7 has no match.
	 */
	public enum OperationStatus {Off,Idle,FanOnly,Cooling,Heating,Override,Button};
	public enum RelaysFanSpeed {Off,LowSpeed,MediumSpeed,HighSpeed};
	public enum ControlMode {Off,FanOnly,AutoFanAutoTemp,ManualFanAutoTemp};
	
	
	/**
	 * 
	 * This defines the index of each data field that is useful to us quick access
	 * u need something more specific
	 * 
	 */
	
	enum fieldIndex
	{
		/**
		 * Ordinals are both list positions and pdoDef positions: CO_HOT is 0 and CONFIG4NOT2PIPE
		 * is 21, matching the 22 definitions.
		 */
		CO_HOT,
		OPERATING_STATUS,
		HEATER_RELAY_STATE_ON,
		RELAYS_FAN_SPEED,
		COLD_AC_ON,
		HOT_AC_ON,
		VALVE_COLD_PERC,
		VALVE_HOT_PERC,
		FAN_SPEED_PERC,
		UN_OCCUPIED,
		AUX,
		MODE,
		MODE_WHEN_OCC,
		MODE_WHEN_AUX,
		CHANGE_OPR_MODE,
		CHANGE_OCC_MODE,
		CHANGE_AUX_MODE,
		CHANGE_FAN_SPEED,
		INVERT_OCC_INPUT,
		INVERT_AUX_INPUT,
		MANUAL_CONTROL,
		CONFIG4NOT2PIPE,
	}
	
	/**
	 * Field definitions of this pdo: name, byte offset and bit offset or length
	 */
	static PdoDef[] pdoDef = { 
		new PdoDef("CO Hot", 0,0,2), new PdoDef("OprStatus", 2,0), new PdoDef("HeaterRelayOn", 2, 3), new PdoDef("RelaysFanSpeed", 2,4),
		new PdoDef("ColdAcOn", 2,6), new PdoDef("HotAcOn", 2,7), new PdoDef("ColdValve%", 3,0), new PdoDef("HotValve%", 4,0),
		new PdoDef("FanSpeed%", 5,0), new PdoDef("UnOccupied", 6,0),new PdoDef("Aux", 6,1), new PdoDef("Mode", 6,2), 
		new PdoDef("Mode When Occ", 6,4), new PdoDef("Mode When AL", 6,6),new PdoDef("ChOprM", 7,0), new PdoDef("ChOccM", 7,1), 
		new PdoDef("ChAuxM", 7,2), new PdoDef("ChFanSpeed", 7,3),new PdoDef("InvOccI", 7,4), new PdoDef("InvAuxI", 7,5), 
		new PdoDef("ManCtrl", 7,6), new PdoDef("Config4Not2Pipe", 7,7)
	};
	
	
	
	
	/**
	 * Returns a new array on each call, in ControlMode order, so the three mode fields never share
	 * one label array.
	 */
	private static String[] createNewManualOptionsArray() 
	{
		return new String[]{"Off","FanOnly","AutoFanAutoTemp","ManualFanAutoTemp"};

	}


	/**
	 * 
	 * Name of this pdo
	 * 
	 */
	static String pdoName = "Fan Coil Pdo 2";
	
	public FanCoilPdo2(SdoList sdoList)
	{
		super(-1, pdoName, sdoList);
	}


	/**
	 * Decodes a buffer for loop loopNo into a template list built in fieldIndex order.
	 */
	public FanCoilPdo2(int loopNo, int[] pdoBuffer) throws DataObjectCodingException 
	{
		super(loopNo, pdoName);
		
		//basically the setup is clear the list and add manual fields
		fields.clear();
		// bd is reused for each multi-bit field, and each addBitField call receives a newly built
		// BitData.
		BitData bd;
		
		//field 1
		addDefaultRealField(fieldIndex.CO_HOT.ordinal());
		
		//field 2
		bd = new BitData(3, 0, new String[]{"Off","Idle","FanOnly","Cooling","Heating","Override","Button"});
		// pdoDef leaves bits 0 to 2 of byte 2 for OprStatus before HeaterRelayOn at bit 3, and the
		// BitData here is given 3 with seven labels.
		addBitField(fieldIndex.OPERATING_STATUS.ordinal(), false, bd);
		
		//field 3 
		addDefaultBitField(fieldIndex.HEATER_RELAY_STATE_ON.ordinal());
		
		//field 4
		bd = new BitData(2, 0, new String[]{"Off","LowSpeed","MediumSpeed","HighSpeed"});
		// RelaysFanSpeed starts at bit 4 and ColdAcOn starts at bit 6, leaving two bits; its
		// BitData is given 2 with four labels.
		addBitField(fieldIndex.RELAYS_FAN_SPEED.ordinal(), false, bd);
		
		//field 5 & 6 
		addDefaultBitField(fieldIndex.COLD_AC_ON.ordinal());
		addDefaultBitField(fieldIndex.HOT_AC_ON.ordinal());
		
		//field 7, 8, 9
		addDefaultIntFieldNegativePercAlso(fieldIndex.VALVE_COLD_PERC.ordinal());
		addDefaultIntFieldNegativePercAlso(fieldIndex.VALVE_HOT_PERC.ordinal());
		addDefaultIntFieldPerc(fieldIndex.FAN_SPEED_PERC.ordinal());
		
		
		//field 10 & 11
		addDefaultBitField(fieldIndex.UN_OCCUPIED.ordinal());
		addDefaultBitField(fieldIndex.AUX.ordinal());

		//field 12
		bd = new BitData(2, 0, createNewManualOptionsArray());
		// MODE, MODE_WHEN_OCC and MODE_WHEN_AUX start at byte 6 bits 2, 4 and 6, two bits apart,
		// and each gets four ControlMode labels.
		addBitField(fieldIndex.MODE.ordinal(), false, bd);
		//field 13
		bd = new BitData(2, 0, createNewManualOptionsArray());
		addBitField(fieldIndex.MODE_WHEN_OCC.ordinal(), false, bd);
		//field 14
		bd = new BitData(2, 0, createNewManualOptionsArray());
		addBitField(fieldIndex.MODE_WHEN_AUX.ordinal(), false, bd);
		//field 15
		addDefaultBitField(fieldIndex.CHANGE_OPR_MODE.ordinal());
		//field 16
		addDefaultBitField(fieldIndex.CHANGE_OCC_MODE.ordinal());
		//field 17
		addDefaultBitField(fieldIndex.CHANGE_AUX_MODE.ordinal());
		//field 18
		addDefaultBitField(fieldIndex.CHANGE_FAN_SPEED.ordinal());
		//field 19
		addDefaultBitField(fieldIndex.INVERT_OCC_INPUT.ordinal());
		//field 20
		addDefaultBitField(fieldIndex.INVERT_AUX_INPUT.ordinal());
		//field 21
		addDefaultBitField(fieldIndex.MANUAL_CONTROL.ordinal());
		//field 22
		addDefaultBitField(fieldIndex.CONFIG4NOT2PIPE.ordinal());
		
		
		// Runs only after all 22 fields exist, so the buffer is decoded into this list.
		fromByteArray(pdoBuffer);	
		
		
	}
	
	
	private FanCoilPdo2()
	{ 
		
	}


	/**
	 * Rebuilds the fields from scratch, using the SDO's own field where SDO 51 or 69 exists and a
	 * default field otherwise. Any exception is printed and the fields are then rebuilt from
	 * default fields only.
	 */
	@Override
	public void createAndOrMapSdoFieldsToPdo(SdoList sdoList) 
	{
		// Clearing first makes each fields.add index equal the current size. List.add(index,
		// element) throws IndexOutOfBoundsException for an index past the end, so the steps must
		// stay in fieldIndex order.
		fields.clear();
		try
		{
		
			//field 1
			if(sdoList.getSdoByIndex(51) != null)
			{
				// SDO 51's first field becomes CO_HOT itself, so the PDO and the SDO share it, and
				// it is marked as mapped.
				addMappedSdoIfNotAllreadyInlist(sdoList.getSdoByIndex(51));
				DataField dfTemp3 = sdoList.getSdoByIndex(51).getFieldByIndex(1);
				dfTemp3.isMappedToPdo = true;
				
				fields.add(fieldIndex.CO_HOT.ordinal(), dfTemp3);
				}
			else
				addDefaultRealField(fieldIndex.CO_HOT.ordinal());
		
		
		//field 2
		BitData bd = null;
		// When SDO 69 is present, its first field serves as OPERATING_STATUS; otherwise a local
		// three-bit field with the seven status labels is built.
		if(sdoList.getSdoByIndex(69) != null)
		{
			addMappedSdoIfNotAllreadyInlist(sdoList.getSdoByIndex(69));
			DataField dfOppStatus = sdoList.getSdoByIndex(69).getFieldByIndex(1);
			dfOppStatus.isMappedToPdo = true;
			fields.add(fieldIndex.OPERATING_STATUS.ordinal(), dfOppStatus);
		}
		else
		{
			bd = new BitData(3, 0, new String[]{"Off","Idle","FanOnly","Cooling","Heating","Override","Button"});
			addBitField(fieldIndex.OPERATING_STATUS.ordinal(), false, bd);
		}
		
		//field 3 
		addDefaultBitField(fieldIndex.HEATER_RELAY_STATE_ON.ordinal());
		
		//field 4
		bd = new BitData(2, 0, new String[]{"Off","LowSpeed","MediumSpeed","HighSpeed"});
		addBitField(fieldIndex.RELAYS_FAN_SPEED.ordinal(), false, bd);
		
		//field 5 & 6 
		addDefaultBitField(fieldIndex.COLD_AC_ON.ordinal());
		addDefaultBitField(fieldIndex.HOT_AC_ON.ordinal());
		
		//field 7, 8, 9
		addDefaultIntFieldPerc(fieldIndex.VALVE_COLD_PERC.ordinal());
		addDefaultIntFieldPerc(fieldIndex.VALVE_HOT_PERC.ordinal());
		addDefaultIntFieldPerc(fieldIndex.FAN_SPEED_PERC.ordinal());
		
		//field 10 & 11
		if(sdoList.getSdoByIndex(69) != null)
		{
			addMappedSdoIfNotAllreadyInlist(sdoList.getSdoByIndex(69));
			DataField dfOcc = sdoList.getSdoByIndex(69).getFieldByIndex(4);
			DataField dfDoor= sdoList.getSdoByIndex(69).getFieldByIndex(5);
			
			
			dfOcc.isMappedToPdo = true;
			dfDoor.isMappedToPdo = true;
			
			fields.add(fieldIndex.UN_OCCUPIED.ordinal(), dfOcc);
			fields.add(fieldIndex.AUX.ordinal(), dfDoor);
			
		}
		else
		{
			addDefaultBitField(fieldIndex.UN_OCCUPIED.ordinal());
			addDefaultBitField(fieldIndex.AUX.ordinal());		
		}
		
		
			
	
		//field 12
		bd = new BitData(2, 0, createNewManualOptionsArray());
		// From the mode fields on, nothing is taken from an SDO, and these steps match the buffer
		// constructor's template.
		addBitField(fieldIndex.MODE.ordinal(), false, bd);
		//field 13
		bd = new BitData(2, 0, createNewManualOptionsArray());
		addBitField(fieldIndex.MODE_WHEN_OCC.ordinal(), false, bd);
		//field 14
		bd = new BitData(2, 0, createNewManualOptionsArray());
		addBitField(fieldIndex.MODE_WHEN_AUX.ordinal(), false, bd);
		//field 15
		addDefaultBitField(fieldIndex.CHANGE_OPR_MODE.ordinal());
		//field 16
		addDefaultBitField(fieldIndex.CHANGE_OCC_MODE.ordinal());
		//field 17
		addDefaultBitField(fieldIndex.CHANGE_AUX_MODE.ordinal());
		//field 18
		addDefaultBitField(fieldIndex.CHANGE_FAN_SPEED.ordinal());
		//field 19
		addDefaultBitField(fieldIndex.INVERT_OCC_INPUT.ordinal());
		//field 20
		addDefaultBitField(fieldIndex.INVERT_AUX_INPUT.ordinal());
		//field 21
		addDefaultBitField(fieldIndex.MANUAL_CONTROL.ordinal());
		//field 22
		addDefaultBitField(fieldIndex.CONFIG4NOT2PIPE.ordinal());
		
		}
		catch(Exception ex)
		{
			// The recursive call starts with fields.clear(), which discards any fields added
			// before the failure.
			ex.printStackTrace();
			// An empty list maps no SDO, so every field is rebuilt as a default field.
			createAndOrMapSdoFieldsToPdo(new SdoList());
		}
	}


	/*
	 * 
	 * The Methods below are useful wrappers to access the data fields, user are encouraged to add more if needed...
	 * 
	 */
	
	public OperationStatus getOperationStatus()
	{
		DataField df = null;
		// Reads index 2, which is OPERATING_STATUS ordinal 1 plus one; a raw value with no
		// constant, such as 7, throws ArrayIndexOutOfBoundsException from values().
		df = getFieldByIndex(fieldIndex.OPERATING_STATUS.ordinal() + 1);
		int index = (int) df.getData().gextValue();
		OperationStatus eos = OperationStatus.values()[index];
		return eos;
	}
	
	public RelaysFanSpeed getRelayFanSpeed()
	{
		DataField df = null;
		// RelaysFanSpeed has four constants, so raw values 0 to 3 map and any larger value throws.
		df = getFieldByIndex(fieldIndex.RELAYS_FAN_SPEED.ordinal() + 1);
		int index = (int) df.getData().gextValue();
		RelaysFanSpeed rfs = RelaysFanSpeed.values()[index];
		return rfs;
	}	
		
	private static boolean controlModeErrorOccured = false;
	public ControlMode getCurrentControlMode()
	{
		DataField df = null;
		// ControlMode has four constants, so raw values 0 to 3 map and any larger value throws.
		df = getFieldByIndex(fieldIndex.MODE.ordinal() + 1);
		int index = (int) df.getData().gextValue();
		return ControlMode.values()[index];
	}


	public ControlMode getModeWhenUnOccupied()
	{
		DataField df = null;
		// Reads MODE_WHEN_OCC, the field defined as "Mode When Occ" at byte 6 bit 4.
		df = getFieldByIndex(fieldIndex.MODE_WHEN_OCC.ordinal() + 1);
		int index = (int) df.getData().gextValue();
		return ControlMode.values()[index];
		
	}


	
	public ControlMode getModeWhenAirAux()
	{		
		// Reads MODE_WHEN_AUX, the field defined as "Mode When AL" at byte 6 bit 6.
		DataField df = getFieldByIndex(fieldIndex.MODE_WHEN_AUX.ordinal() + 1);
		int index = (int) df.getData().gextValue();
		return ControlMode.values()[index];
		
	}
	
	public boolean isHeaterRelayOn()
	{
		// Casting to Boolean and then unboxing to boolean throws NullPointerException on a null
		// value.
		return (Boolean) getFieldValueAtIndex(fieldIndex.HEATER_RELAY_STATE_ON.ordinal() + 1);
	}


	
	public int getColdValvePerc()
	{
		// The int cast needs the stored value to be an Integer.
		return (int) getFieldValueAtIndex(fieldIndex.VALVE_COLD_PERC.ordinal() + 1);
		
	}
	
	public boolean isColdAcOn()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.COLD_AC_ON.ordinal() + 1);
	}


	
	
	public int getHotValvePerc()
	{
		return (int) getFieldValueAtIndex(fieldIndex.VALVE_HOT_PERC.ordinal() + 1);
		
	}
	
	public boolean isHotAcOn()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.HOT_AC_ON.ordinal() + 1);
	}
	
	public int getFanSpeedPerc()
	{
		return (int) getFieldValueAtIndex(fieldIndex.FAN_SPEED_PERC.ordinal() + 1);
	}
	
	public boolean isUnOccupied()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.UN_OCCUPIED.ordinal() + 1);
	}
	
	
	public boolean isAux()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.AUX.ordinal() + 1);
	}
	
	/**
	 * Reads CHANGE_OPR_MODE at byte 7 bit 0; the next three accessors read bits 1 to 3.
	 */
	public boolean isModeInUse()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.CHANGE_OPR_MODE.ordinal() + 1);
	}
	
	
	public boolean isOccupancyModeInUse()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.CHANGE_OCC_MODE.ordinal() + 1);
	}
	
	
	public boolean isAuxModeInUse()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.CHANGE_AUX_MODE.ordinal() + 1);
	}
	
	
	public boolean isFanSpeedInUse()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.CHANGE_FAN_SPEED.ordinal() + 1);
	}
	
	
	/**
	 * The invert, manual control and 4-pipe accessors read byte 7, bits 4 to 7.
	 */
	public boolean isInvertOccInUse()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.INVERT_OCC_INPUT.ordinal() + 1);
	}
	
	
	public boolean isInvertAuxInUse()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.INVERT_AUX_INPUT.ordinal() + 1);
	}
	
	
	public boolean isManualControlInUse()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.MANUAL_CONTROL.ordinal() + 1);
	}
	
	
	public boolean isConfig4PipeNot2InUse()
	{
		return (boolean) getFieldValueAtIndex(fieldIndex.CONFIG4NOT2PIPE.ordinal() + 1);
	}




	@Override
	protected PdoDef[] getDefinitions() 
	{
		// Returns the shared static table rather than a copy.
		return pdoDef;
	}
	
	
	@Override
	public String toFullDetailString()
	{
		return super.toFullDetailString();
	}
	

	/**
	 * Reads CO_HOT at index 1, which is SDO 51's first field when createAndOrMapSdoFieldsToPdo
	 * found that SDO; the cast needs a Double.
	 */
	public double geChangeOverHot()
	{
		double val = (double)getFieldValueAtIndex(fieldIndex.CO_HOT.ordinal() + 1);
		return val;

	}
		
}
