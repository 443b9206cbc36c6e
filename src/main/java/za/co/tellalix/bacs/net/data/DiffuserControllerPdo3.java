/*
 * Describes a second diffuser status PDO in fieldIndex order: an occupancy count, eight BMS and
 * occupancy flags, a pressure reading, an intelligent heater state and six pressure, flow and
 * heater flags. Built from raw data, every field is a default one decoded by fromByteArray. When
 * mapped onto an SdoList, the first eleven stay default fields and the last six come from SDO 35
 * if the list has it.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

public class DiffuserControllerPdo3 extends Pdo {
	
	/**
	 * Ordinals give both the slot in fields and the position in pdoDef, so the enum, pdoDef and
	 * both field builders must change together.
	 */
	enum fieldIndex {
		OCCUPANCY_COUNT,
		BMS_OCCX,
		BMS_OCCY,
		BMS_OCC,
		BMS_DIS,
		BMS_PRE,
		BMS_POST,
		BMS_AH,
		OCC_PRESENT,
		PRESSURE,
		INTELLIGENT_HEATER_STATE,
		PRESSURE_PRESENT_SDO,
		PRESSURE_DISTRIBUTE,
		FLOW_MIN_CONTROL,
		FLOW_MAX_CONTROL,
		PRESURE_PRESENT_I2C,
		HEATER_OFF
	}				

	/**
	 * Entries follow fieldIndex order; the flag entries share second argument 2 or 6 and differ by
	 * the third.
	 */
	final static PdoDef[] pdoDef = new PdoDef[] {
			new PdoDef("Occupancy Count", 	0,	0,2),
			new PdoDef("BMS_OCCX", 			2,	0),
			new PdoDef("BMS_OCCY", 			2,	1),
			new PdoDef("BMS_OCC", 			2,	2),
			new PdoDef("BMS_DIS", 			2,	3),
			new PdoDef("BMS_PRE", 			2,	4),
			new PdoDef("BMS_POST", 			2,	5),
			new PdoDef("BMS_AH", 			2,	6),
			new PdoDef("OCC_PRESENT", 		2,	7),			
			new PdoDef("Pressure",  		3,	0,2),	
			
			new PdoDef("IntelHeatState",  	5,	0,1),	

			new PdoDef("Pressure Present Sdo", 6,	0),
			new PdoDef("Pressure Distribute", 6,	1),
			new PdoDef("Flow Min Control", 	6,	2),
			new PdoDef("Flow Max Control", 	6,	3),
			new PdoDef("Presure Present I2C", 	6,	4),	
			new PdoDef("Heater Off", 	6,	5)			
	};
	
	static String pdoName = "Diffuser Status Pdo 3"; 
	
	public DiffuserControllerPdo3(SdoList nodeSdoList) { 
		super(-1, pdoName, nodeSdoList); 
	}

	/**
	 * Clears the inherited list and adds seventeen default fields in ordinal order, with a
	 * pressure real field at ordinal 9. It then decodes data with fromByteArray.
	 */
	public DiffuserControllerPdo3(int loopNo, int[] data) throws DataObjectCodingException {
		super(loopNo,pdoName);
		List<DataField> localFields = fields;
		localFields.clear();
		addDefaultIntFieldPerc(fieldIndex.OCCUPANCY_COUNT.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCX.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCY.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCC.ordinal());
		addDefaultBitField(fieldIndex.BMS_DIS.ordinal());
		addDefaultBitField(fieldIndex.BMS_PRE.ordinal());
		addDefaultBitField(fieldIndex.BMS_POST.ordinal());
		addDefaultBitField(fieldIndex.BMS_AH.ordinal());
		addDefaultBitField(fieldIndex.OCC_PRESENT.ordinal());
		addPressureRealField(fieldIndex.PRESSURE.ordinal());
		addDefaultIntFieldPerc(fieldIndex.INTELLIGENT_HEATER_STATE.ordinal());
		
		addDefaultBitField(fieldIndex.PRESSURE_PRESENT_SDO.ordinal());
		addDefaultBitField(fieldIndex.PRESSURE_DISTRIBUTE.ordinal());
		addDefaultBitField(fieldIndex.FLOW_MIN_CONTROL.ordinal());
		addDefaultBitField(fieldIndex.FLOW_MAX_CONTROL.ordinal());
		addDefaultBitField(fieldIndex.PRESURE_PRESENT_I2C.ordinal());	
		addDefaultBitField(fieldIndex.HEATER_OFF.ordinal());	
		fromByteArray(data);

	}
	
	/**
	 * Rebuilds fields on every call. Ordinals 0 to 10 always get fresh default fields and never
	 * SDO fields; the last six depend on SDO 35.
	 */
	@Override
	public void createAndOrMapSdoFieldsToPdo(SdoList sdoList) {
		fields.clear();		
		addDefaultIntFieldPerc(fieldIndex.OCCUPANCY_COUNT.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCX.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCY.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCC.ordinal());
		addDefaultBitField(fieldIndex.BMS_DIS.ordinal());
		addDefaultBitField(fieldIndex.BMS_PRE.ordinal());
		addDefaultBitField(fieldIndex.BMS_POST.ordinal());
		addDefaultBitField(fieldIndex.BMS_AH.ordinal());
		addDefaultBitField(fieldIndex.OCC_PRESENT.ordinal());		
		addPressureRealField(fieldIndex.PRESSURE.ordinal());
		addDefaultIntFieldPerc(fieldIndex.INTELLIGENT_HEATER_STATE.ordinal());
		
		// The null check below handles a list without SDO 35; in that case nothing is added to
		// mappedSdos.
		Sdo sdo35 = sdoList.getSdoByIndex(35);			
		
		if (sdo35 != null) {
			mappedSdos.add(sdo35);
			// Fields 3 to 6 of SDO 35 supply the flags at ordinals 11 to 14.
			DataField 
				dfPresPres = 	sdo35.getFieldByIndex(3),
				dfPresDistr= 	sdo35.getFieldByIndex(4),
				dfFlowMinCtrl = sdo35.getFieldByIndex(5),
				dfFlowMaxCtrl = sdo35.getFieldByIndex(6),
				dfSensConn = null,
				dfHeaterOff = null;
				
			// Only newer SDO 35 layouts carry the sensor-connected and heater-off fields
			if (sdo35.fields.size() == 8) {
				// When SDO 35 has eight fields, fields 7 and 8 supply the last two flags and are
				// flagged as mapped.
				dfSensConn = sdo35.getFieldByIndex(7);
				dfHeaterOff = sdo35.getFieldByIndex(8);
				dfSensConn.isMappedToPdo=true;		
				dfHeaterOff.isMappedToPdo=true;			
			}
			else {
				// Otherwise those two slots get fresh bit fields that are not flagged as mapped,
				// so the PDO still has seventeen entries.
				dfSensConn = createDefaultBitField(fieldIndex.PRESURE_PRESENT_I2C.ordinal());
				dfHeaterOff = createDefaultBitField(fieldIndex.HEATER_OFF.ordinal());
			}
				
			dfPresPres.isMappedToPdo=true;		
			dfPresDistr.isMappedToPdo=true;		
			dfFlowMinCtrl.isMappedToPdo=true;	
			dfFlowMaxCtrl.isMappedToPdo=true;	
	
			// The adds run in ordinal order from 11 to 16, each appending after the eleven entries
			// already present.
			fields.add(fieldIndex.PRESSURE_PRESENT_SDO.ordinal(), dfPresPres);	
			fields.add(fieldIndex.PRESSURE_DISTRIBUTE.ordinal(), dfPresDistr);	
			fields.add(fieldIndex.FLOW_MIN_CONTROL.ordinal(), dfFlowMinCtrl);	
			fields.add(fieldIndex.FLOW_MAX_CONTROL.ordinal(), dfFlowMaxCtrl);	
			fields.add(fieldIndex.PRESURE_PRESENT_I2C.ordinal(), dfSensConn);	
			fields.add(fieldIndex.HEATER_OFF.ordinal(), dfHeaterOff);		
		}
		else {			
			// Without SDO 35 all six flags are default fields, matching the raw-data layout.
			addDefaultBitField(fieldIndex.PRESSURE_PRESENT_SDO.ordinal());
			addDefaultBitField(fieldIndex.PRESSURE_DISTRIBUTE.ordinal());
			addDefaultBitField(fieldIndex.FLOW_MIN_CONTROL.ordinal());
			addDefaultBitField(fieldIndex.FLOW_MAX_CONTROL.ordinal());
			addDefaultBitField(fieldIndex.PRESURE_PRESENT_I2C.ordinal());	
			addDefaultBitField(fieldIndex.HEATER_OFF.ordinal());	
		}
	}

	public int getOccupancyCount() {
		return (int) getFieldValueAtIndex(fieldIndex.OCCUPANCY_COUNT.ordinal()+1);
	}

	/**
	 * Uses the same plus-one offset. After mapping, this slot always holds a default field, so the
	 * value is shared with no SDO.
	 */
	public void setOccupancyCount(int occupancyCount) {
		setFieldValueAtIndex(fieldIndex.OCCUPANCY_COUNT.ordinal()+1, occupancyCount);
	}

	public double getPressure() {
		return (double) getFieldValueAtIndex(fieldIndex.PRESSURE.ordinal()+1);
	}
	
	@Override
	protected PdoDef[] getDefinitions() { return pdoDef;}
	
	private DiffuserControllerPdo3() {}
	
	@Override
	public String toFullDetailString() { return super.toFullDetailString();}

	/**
	 * Reads ordinal 16 + 1 = 17 and casts it to Boolean; when SDO 35 has eight fields, this is
	 * that SDO's own field 8.
	 */
	public Boolean isHeaterOff() {
		return (Boolean) getFieldValueAtIndex(fieldIndex.HEATER_OFF.ordinal()+1);
	}
}
