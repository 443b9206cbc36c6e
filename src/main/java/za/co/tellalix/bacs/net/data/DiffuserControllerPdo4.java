/*
 * Describes a diffuser PDO carrying a CO2 value, a CO2 setpoint and two labelled choices, flow
 * direction and setpoint mode. Decoding raw data builds all four as default fields. Mapping onto
 * an SdoList keeps the CO2 value as a default field and takes the other three from SDOs 39, 40, 49
 * and 50, choosing the layout by which of those SDOs exist.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

public class DiffuserControllerPdo4 extends Pdo {
	
	enum fieldIndex {
		CO2_VALUE,
		CO2_SETPOINT,
		FLOW_DIRECTION,
		SETPOINT_MODE
	}				

	static final PdoDef[] pdoDef = new PdoDef[] {
			new PdoDef("C02 Value",     0, 0, 2),
			new PdoDef("CO2 Setpoint", 2, 0, 2),
			new PdoDef("Flow Direction", 4, 0),
			new PdoDef("Setpoint Mode", 4, 2)
	};
	
	static String pdoName = "Diffuser Controller Pdo 4"; 
	
	public DiffuserControllerPdo4(SdoList sdoList) {
		super(-1, pdoName, sdoList);
	}

	/**
	 * Builds the four fields in ordinal order, with the two choices as BitData fields carrying
	 * three and four labels, then decodes data.
	 */
	public DiffuserControllerPdo4(int loopNo, int[] data) throws DataObjectCodingException {
		super(loopNo, pdoName);
		List<DataField> localFields = fields;
		localFields.clear();
								
		addDefaultRealField(	fieldIndex.CO2_VALUE.ordinal(), 1.0);	
		addDefaultRealField(	fieldIndex.CO2_SETPOINT.ordinal(), 1.0);		
		BitData bd = new BitData(2, 0, new String[] {"Undefined", "Supply", "Exhaust" });
		addBitField(fieldIndex.FLOW_DIRECTION.ordinal(), false, bd);
		bd = new BitData(2, 0, new String[] {"0-10V", "2-10V", "Fixed", "CO2" });
		addBitField(		fieldIndex.SETPOINT_MODE.ordinal(), false, bd);	
		
		fromByteArray(data);		
	}


	/**
	 * Adds the CO2 value first, so it lands at ordinal 0 when fields starts empty; the other three
	 * slots follow in ordinal order.
	 */
	@Override
	public void createAndOrMapSdoFieldsToPdo(SdoList sdoList) {
		addDefaultRealField(fieldIndex.CO2_VALUE.ordinal(), 1.0);	
		List<DataField> dataFields = fields;
		
		Sdo
			sdo39 = sdoList.getSdoByIndex(39),
			sdo40 = sdoList.getSdoByIndex(40),
			sdo49 = sdoList.getSdoByIndex(49),
			sdo50 = sdoList.getSdoByIndex(50); 	
			
		// SDO 40 decides whether any SDO fields are used; when it exists, all four SDOs are
		// recorded in mappedSdos.
		if (sdo40 != null) {	
			mappedSdos.add(sdo39);
			mappedSdos.add(sdo40);
			mappedSdos.add(sdo49);
			mappedSdos.add(sdo50);
			
			DataField 
				FLOWSETPOINT=null ,					
				FLOWDIRECTION=null,
				SETPOINTMODE=null;
			
			// Newer firmware moves the setpoint and flow direction to SDOs 50 and 49
			if (sdo49 != null) {
				FLOWSETPOINT=	sdo50.getFieldByIndex(1);						
				FLOWDIRECTION=	sdo49.getFieldByIndex(1);						
				SETPOINTMODE=	sdo40.getFieldByIndex(1);						
			}
			else {
				// Without SDO 49, field 1 of SDO 39 gives the setpoint and SDO 40 holds both
				// direction and mode, in fields 1 and 2.
				FLOWSETPOINT=	sdo39.getFieldByIndex(1);						
				FLOWDIRECTION=	sdo40.getFieldByIndex(1);						
				SETPOINTMODE=	sdo40.getFieldByIndex(2);						
			}
			
			
			FLOWSETPOINT.isMappedToPdo=true;		
			FLOWDIRECTION.isMappedToPdo=true;	
			SETPOINTMODE.isMappedToPdo=true;	
			
			// Inserted at ordinals 1, 2 and 3, each appending after the CO2 value.
			dataFields.add(fieldIndex.CO2_SETPOINT.ordinal(), FLOWSETPOINT);										
			dataFields.add(fieldIndex.FLOW_DIRECTION.ordinal(), FLOWDIRECTION);
			dataFields.add(fieldIndex.SETPOINT_MODE.ordinal(), SETPOINTMODE);
		}	
		else {
			// Without SDO 40, the three slots get default fields with the same label lists as the
			// raw-data constructor.
			addDefaultRealField(fieldIndex.CO2_SETPOINT.ordinal());
			BitData bd = new BitData(2, 0, new String[] {"Undefined", "Supply", "Exhaust" });
			addBitField(fieldIndex.FLOW_DIRECTION.ordinal(), false, bd);
			bd = new BitData(2, 0, new String[] {"0-10V", "2-10V", "Fixed", "CO2" });
			addBitField(		fieldIndex.SETPOINT_MODE.ordinal(), false, bd);			
		}			
	}
	

	@Override
	protected PdoDef[] getDefinitions() { return pdoDef; }
	
	private DiffuserControllerPdo4() {}
	
	@Override
	public String toFullDetailString() { 
		return super.toFullDetailString();
	}
	
	public Double getCO2Value() {
		return (Double) getFieldValueAtIndex(fieldIndex.CO2_VALUE.ordinal()+1);
	}	
	
	public Double getCO2Setpoint() {
		return (Double) getFieldValueAtIndex(fieldIndex.CO2_SETPOINT.ordinal()+1);
	}
	
	/**
	 * Casts the value at ordinal 2 + 1 = 3 to String.
	 */
	public String getFlowDirection() {
		return (String) getFieldValueAtIndex(fieldIndex.FLOW_DIRECTION.ordinal()+1);
	}
	
	public String getSetpointMode() {
		return (String) getFieldValueAtIndex(fieldIndex.SETPOINT_MODE.ordinal()+1);
	}
	
}
