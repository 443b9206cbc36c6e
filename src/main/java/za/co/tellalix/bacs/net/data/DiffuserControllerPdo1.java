/*
 * Process data object for a diffuser controller with five fields, kept in fieldIndex order so that
 * ordinals double as list positions. The list is built either by the data constructor, which adds
 * default fields and decodes the received values, or by createAndOrMapSdoFieldsToPdo, which takes
 * setpoint, direction and mode fields from SDOs when available. pdoDef, returned by
 * getDefinitions, has one entry per fieldIndex value in the same order. The getters read values
 * back by ordinal.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

public class DiffuserControllerPdo1 extends Pdo {

	enum fieldIndex {
		FLOW, FLOW_SETPOINT, FLOW_DIRECTION, SETPOINT_MODE, ANALOG_IN_PERC
	};

	static final PdoDef[] pdoDef ={new PdoDef("Flow", 0,0,2),
			new PdoDef("Flow Setpoint", 2,0,2),
			new PdoDef("Flow Direction", 4,0),
			new PdoDef("Setpoint Mode", 4,2),
			new PdoDef("Analog In Perc", 5,0,1)} ;
	static String pdoName = "Diffuser Controller Pdo 1";

	public DiffuserControllerPdo1(SdoList sdoList) {
		super(-1, pdoName, sdoList);
	}

	/**
	 * The inherited field list is cleared first, then fields are added in enum order, and decoding
	 * runs last because fromByteArray needs the fields already in place.
	 */
	public DiffuserControllerPdo1(int loopNo, int[] data) throws DataObjectCodingException {
		super(loopNo, pdoName);
		List<DataField> localFields = this.fields;
		localFields.clear();

		this.addDefaultRealField(fieldIndex.FLOW.ordinal(), "Flow", null);

		this.addDefaultRealField(fieldIndex.FLOW_SETPOINT.ordinal(), "Flow", null);

		BitData bd = new BitData(2, 0, new String[] { "Undefined", "Supply", "Exhaust" });
		this.addBitField(fieldIndex.FLOW_DIRECTION.ordinal(), false, bd);

		// The decoded mode has five labels, while the SDO-less path in
		// createAndOrMapSdoFieldsToPdo uses three different ones.
		bd = new BitData(2, 0, new String[] { "Off", "0-10V", "2-10V", "Local", "Remote" });
		this.addBitField(fieldIndex.SETPOINT_MODE.ordinal(), false, bd);

		this.addDefaultRealField(fieldIndex.ANALOG_IN_PERC.ordinal(), 2.0, null, null, 0.0, 0.0, 100.0, 0.5, "%");

		fromByteArray(data);

	}

	private DiffuserControllerPdo1() {
		super();
	}

	/**
	 * The presence of SDO 40 selects the full mapping; without it, default fields are built. When
	 * SDO 40 exists, SDO 39 must also exist, because its field is read without a check. Direction
	 * and mode are mapped only when SDO 49 is also present.
	 */
	@Override
	public void createAndOrMapSdoFieldsToPdo(SdoList sdoList) {
		this.addDefaultRealField(fieldIndex.FLOW.ordinal(), "Flow", null);
		List<DataField> dataFields = this.fields;
		Sdo sdo39 = sdoList.getSdoByIndex(39);//flow setpoint mapped with flow to pdo1
		Sdo sdo40 = sdoList.getSdoByIndex(40);//setpoint mode
		Sdo sdo49 = sdoList.getSdoByIndex(49);//flow direction
		DataField FLOWSETPOINT;
		DataField FLOWDIRECTION;
		DataField SETPOINTMODE;
		if (sdo40 != null) {//have setpoint mode so have full function
			mappedSdos.add(sdo39);
			FLOWSETPOINT = sdo39.getFieldByIndex(1);//1 because COR not included
			FLOWSETPOINT.isMappedToPdo = true;
			// List.add(index, element) inserts at the ordinal's position and shifts any later
			// entries, so this relies on the list holding exactly the earlier fields.
			dataFields.add(fieldIndex.FLOW_SETPOINT.ordinal(),FLOWSETPOINT);
			if(sdo49 != null){
				mappedSdos.add(sdo49);
				mappedSdos.add(sdo40);
				FLOWDIRECTION = sdo49.getFieldByIndex(1);
				SETPOINTMODE = sdo40.getFieldByIndex(1);
				FLOWDIRECTION.isMappedToPdo = true;
				SETPOINTMODE.isMappedToPdo = true;
				dataFields.add(fieldIndex.FLOW_DIRECTION.ordinal(),FLOWDIRECTION);
				dataFields.add(fieldIndex.SETPOINT_MODE.ordinal(),SETPOINTMODE);
			}
		} else {//have basic function
			this.addDefaultRealField(fieldIndex.FLOW_SETPOINT.ordinal(), "Flow", null);
			BitData bd = new BitData(2, 0, new String[] { "Undefined", "Supply", "Exhaust" });
			this.addBitField(fieldIndex.FLOW_DIRECTION.ordinal(), false, bd);

			bd = new BitData(2, 0, new String[] { "0-10V", "2-10V", "Fixed" });
			this.addBitField(fieldIndex.SETPOINT_MODE.ordinal(), false, bd);
		}

		this.addDefaultRealField(fieldIndex.ANALOG_IN_PERC.ordinal(), 2.0, null, null, 0.0, 0.0, 100.0, 0.5, "%");

	}

	@Override
	protected PdoDef[] getDefinitions() {
		return pdoDef;
	}

	@Override
	public String toFullDetailString(){
		return super.toFullDetailString();
	}

	public Double getFlow(){
		// Values are read at ordinal + 1, one past the position the field was added at.
		return (Double) this.getFieldValueAtIndex(fieldIndex.FLOW.ordinal()+1);
	}

	public Double getSetpoint(){
		return (Double) this.getFieldValueAtIndex(fieldIndex.FLOW_SETPOINT.ordinal()+1);
	}

	public String getFlowDirection(){
		String fd = (String) this.getFieldValueAtIndex(fieldIndex.FLOW_DIRECTION.ordinal()+1);
		return fd;
	}

	public String getSetpointMode(){
		return (String) this.getFieldValueAtIndex(fieldIndex.SETPOINT_MODE.ordinal()+1);
	}

	public Integer getAnalogIn(){
		Number analogIn = (Number) this.getFieldValueAtIndex(fieldIndex.ANALOG_IN_PERC.ordinal()+1);
		// A missing value stays null. intValue truncates, so 37.5 % becomes 37.
		return analogIn == null ? null : Integer.valueOf(analogIn.intValue());
	}

}
