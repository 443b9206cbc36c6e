/*
 * Describes an eleven-field process data object for a light switch: an occupancy count, eight
 * single-bit flags, and two switch states decoded through a lookup. One constructor builds the
 * fields and decodes them from raw data. The other passes an SdoList to the superclass, and
 * createAndOrMapSdoFieldsToPdo builds the same list. Getters index the list by enum ordinal plus
 * one, so fields must be added in enum order, which matches the pdoDef table.
 */
package za.co.tellalix.bacs.net.data;

public class LightSwitchPdo3 extends Pdo {

	static enum fieldIndex {OCCUPANCY_COUNT,
		BMS_OCCX,
		BMS_OCCY,
		BMS_OCC,
		BMS_DIS,
		BMS_PRE,
		BMS_POST,
		BMS_AH,
		OCC_PRESENT,		
		SWITCH_A_STATE,
		SWITCH_B_STATE};
	
	/**
	 * Fixed table shared by all instances, with eleven entries in fieldIndex order. Entries 1 to 8
	 * share their first number, 2, and take 0 to 7 as their second.
	 */
	static final PdoDef[] pdoDef = 
			new PdoDef [] {
				new PdoDef("Occupancy Count",0,0,2),	//0
				new PdoDef("BMS_OCCX",2,0),				//1
				new PdoDef("BMS_OCCY",2,1),				//2
				new PdoDef("BMS_OCC",2,2),				//3
				new PdoDef("BMS_DIS",2,3),				//4
				new PdoDef("BMS_PRE",2,4),				//5
				new PdoDef("BMS_POST",2,5),				//6
				new PdoDef("BMS_AH",2,6),				//7
				new PdoDef("OCC_PRESENT",2,7),			//8
				new PdoDef("SWITCH_A_STATE",3),			//9
				new PdoDef("SWITCH_B_STATE",4)			//10
				};
	
	static String pdoName = "Light Switch Status Pdo 3";

	public LightSwitchPdo3(SdoList nodeSdoList) {
		super(-1, pdoName, nodeSdoList);
	}

	public LightSwitchPdo3(int loopNo, int[] data) throws DataObjectCodingException {
		super(loopNo, pdoName);
		// Empties the inherited list so decoding sees only the eleven fields added here.
		fields.clear();

		addDefaultIntFieldPerc(fieldIndex.OCCUPANCY_COUNT.ordinal());	//OCCUPANCY_COUNT
		addDefaultBitField(fieldIndex.BMS_OCCX.ordinal());	//BMS_OCCX
		addDefaultBitField(fieldIndex.BMS_OCCY.ordinal());	//BMS_OCCY
		addDefaultBitField(fieldIndex.BMS_OCC.ordinal());	//BMS_OCC
		addDefaultBitField(fieldIndex.BMS_DIS.ordinal());	//BMS_DIS
		addDefaultBitField(fieldIndex.BMS_PRE.ordinal());	//BMS_PRE
		addDefaultBitField(fieldIndex.BMS_POST.ordinal());	//BMS_POST
		addDefaultBitField(fieldIndex.BMS_AH.ordinal());	//BMS_AH
		addDefaultBitField(fieldIndex.OCC_PRESENT.ordinal());	//OCC_PRESENT
		// Encoded values 0 to 4 pair with lookup positions 0 to 4, so a decoded position equals
		// the raw value.
		BitData bd = new BitData(4, 3, "Light State Off", "Manual Off", "Manual On", "Delay 1", "Delay 2");
		addLookUpField(fieldIndex.SWITCH_A_STATE.ordinal(), false, bd, 0,1,2,3,4);
		bd = new BitData(4, 4, "Light State Off", "Manual Off", "Manual On", "Delay 1", "Delay 2");
		addLookUpField(fieldIndex.SWITCH_B_STATE.ordinal(), false, bd, 0,1,2,3,4);
		fromByteArray(data);
	}
		
	private LightSwitchPdo3() {}

	@Override
	public void createAndOrMapSdoFieldsToPdo(SdoList sdoList) {
		// Clearing first lets a repeated call rebuild the list instead of appending a second set
		// of fields.
		fields.clear();

		addDefaultIntFieldPerc(fieldIndex.OCCUPANCY_COUNT.ordinal());	//OCCUPANCY_COUNT
		addDefaultBitField(fieldIndex.BMS_OCCX.ordinal());	//BMS_OCCX
		addDefaultBitField(fieldIndex.BMS_OCCY.ordinal());	//BMS_OCCY
		addDefaultBitField(fieldIndex.BMS_OCC.ordinal());	//BMS_OCC
		addDefaultBitField(fieldIndex.BMS_DIS.ordinal());	//BMS_DIS
		addDefaultBitField(fieldIndex.BMS_PRE.ordinal());	//BMS_PRE
		addDefaultBitField(fieldIndex.BMS_POST.ordinal());	//BMS_POST
		addDefaultBitField(fieldIndex.BMS_AH.ordinal());	//BMS_AH

		addDefaultBitField(fieldIndex.OCC_PRESENT.ordinal());	//OCC_PRESENT
		
		BitData bd = new BitData(4, 3, "Light State Off", "Manual Off", "Manual On", "Delay 1", "Delay 2");
		addLookUpField(fieldIndex.SWITCH_A_STATE.ordinal(), false, bd, 0,1,2,3,4);
		bd = new BitData(4, 4, "Light State Off", "Manual Off", "Manual On", "Delay 1", "Delay 2");
		addLookUpField(fieldIndex.SWITCH_B_STATE.ordinal(), false, bd, 0,1,2,3,4);
	}
	
	public int getOccupancyCount(){
		// Unboxing cast: a null or non-Integer value at index 1 throws instead of returning a
		// default.
		return (int)getFieldValueAtIndex(fieldIndex.OCCUPANCY_COUNT.ordinal() + 1);
	}

	public void setOccupancyCount(int occupancyCount){
		setFieldValueAtIndex(fieldIndex.OCCUPANCY_COUNT.ordinal() + 1, occupancyCount);
	}
	
	
	@Override
	protected PdoDef[] getDefinitions() {
		return pdoDef;
	}

	@Override
	public String toFullDetailString() {
		return super.toFullDetailString();
	}
	
	public int getSwitchASetup(){
		// Returns the encoded value rather than the lookup position. The cast throws
		// ClassCastException if index 10 holds another field type.
		LookupBitField lookupField = (LookupBitField) getFieldByIndex(fieldIndex.SWITCH_A_STATE.ordinal() + 1);
		return lookupField.gextValue();
	}
	
	public int getSwitchBSetup(){
		LookupBitField lookupField = (LookupBitField) getFieldByIndex(fieldIndex.SWITCH_B_STATE.ordinal() + 1);
		return lookupField.gextValue();
	}
}
