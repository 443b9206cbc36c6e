/*
 * Builds and reads a process data object that carries either airflow data or CO2 data. Which one
 * is chosen by DiffuserNode.ixsVentilationAirFlowEnabled() each time a definition table or field
 * list is built. One constructor decodes raw bytes into a set of default fields. The other builds
 * fields from an SdoList, reusing SDO fields (marked as mapped) where those SDOs exist. The static
 * pdoDef table is replaced on every construction and returned by getDefinitions, so all instances
 * share the layout chosen last. Getters read fields by enum ordinal plus one, so fields must be
 * added in enum order.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

import za.co.tellalix.bacs.net.mlm.DiffuserNode;

public class FlowAndCo2Pdo2 extends Pdo {

	/**
	 * Positions of the CO2 fields; each ordinal plus one is the index the CO2 getters read.
	 */
	static enum fieldIndexComfortAndElta {
		CO2_VALUE, 
		CO2_SETPOINT_HIGH, 
		CO2_SETPOINT_LOW, 
		CO2_PRESENT
	}

	/**
	 * Positions of the airflow fields; getters add one to an ordinal to get the field index they
	 * read.
	 */
	static enum fieldIndexGrada {
		FLOW_TOTAL,
		FLOW_SETPOINT,
		FLOW_DIRECTION,
		SETPOINT_MODE,
		OUTPUT_2_10V,
		FLOW_SETPOINT_PERC,
		FLOW_OFFSET_PERC
		};

	/**
	 * Initialised once at class load from the flag value at that moment; every constructor
	 * overwrites it, so the table in use follows the flag as it stood when the newest instance was
	 * made.
	 */
	static PdoDef[] pdoDef = getPdoDef();

	public static PdoDef[] getPdoDef(){
		// Picks the airflow table when the air-flow flag is set and the CO2 table otherwise; a new
		// array is built on each call.
		if(DiffuserNode.ixsVentilationAirFlowEnabled()) return getGradaPdoDef();
		else return getComfortAndEltaPdoDef();
	}

	public static PdoDef[] getComfortAndEltaPdoDef(){
		return new PdoDef[] { new PdoDef("CO2 Value", 0, 0, 2), new PdoDef("CO2 Setpoint High", 2, 0, 2), new PdoDef("CO2 Setpoint Low", 4, 0, 2), 
			new PdoDef("CO2 Present",6, 0, 1),
		};
	}

	public static PdoDef[] getGradaPdoDef(){
		// Seven entries listed in fieldIndexGrada order, so the enum ordinal of a field selects
		// its definition.
		return new PdoDef[] {
			new PdoDef("Total Flow", 0, 0, 2),		//0
			new PdoDef("Flow Setpoint", 2, 0, 2),	//1
			new PdoDef("Flow Direction", 4, 0),		//2
			new PdoDef("Setpoint Mode", 4, 2),		//3
			new PdoDef("Output 2-10V", 4, 5),		//4
			new PdoDef("Flow Setpoint Perc", 5),	//5
			new PdoDef("Flow Offset Perc", 6)		//6
			};
	}

	

	static String pdoName = "Flow Pdo 2";

	public FlowAndCo2Pdo2(SdoList sdoList) {
		// Loop number -1 is passed when the object is built from an SdoList rather than from
		// received data.
		super(-1, pdoName);
		// Refreshes the shared static table so getDefinitions matches the branch
		// createAndOrMapSdoFieldsToPdo is about to take, since both read the same flag.
		pdoDef = getPdoDef();
		createAndOrMapSdoFieldsToPdo(sdoList);
	}

	public FlowAndCo2Pdo2(int loopNo, int[] data) throws DataObjectCodingException {
		super(loopNo, pdoName);
		List<DataField> fields = this.fields;
		// Empties the inherited list so it holds exactly the seven airflow or four CO2 fields
		// added below, in enum order.
		fields.clear();
		if(DiffuserNode.ixsVentilationAirFlowEnabled()){
			pdoDef = getGradaPdoDef();

			// A scale of 10 with a step of 0.1 and a maximum of 6553.5 lines up with a 16-bit
			// count: 65535 / 10 = 6553.5.
			addDefaultRealField(fieldIndexGrada.FLOW_TOTAL.ordinal(), 10d, "Flow", null, 0d, 0d, 6553.5d, 0.1d, "l/s");
			addDefaultRealField(fieldIndexGrada.FLOW_SETPOINT.ordinal(), 10d, "Flow", null, 0d, 0d, 6553.5d, 0.1d,"l/s");
			BitData bd = new BitData(2, 0, "Undefined", "Supply", "Exhaust");
			addBitField(fieldIndexGrada.FLOW_DIRECTION.ordinal(), false, bd);
			bd = new BitData(3, 0, "Off", "0-10V", "2-10V", "Local", "Remote");
			addBitField(fieldIndexGrada.SETPOINT_MODE.ordinal(), false, bd);
			addDefaultBitField(fieldIndexGrada.OUTPUT_2_10V.ordinal());	
			// Step 0.5 is the reciprocal of the scale 2, as 0.1 is of 10 for the flows; the range
			// runs from 0 to 100 %.
			addDefaultRealField(fieldIndexGrada.FLOW_SETPOINT_PERC.ordinal(), 2d, null, null, 0d, 0d, 100d, 0.5d,"%");
			addDefaultRealField(fieldIndexGrada.FLOW_OFFSET_PERC.ordinal(), 10d, null, null);
		}
		else{
			pdoDef = getComfortAndEltaPdoDef();
			
			String unitScaleType = null;
			String unitScaleSubType = null;
			addDefaultRealField(fieldIndexComfortAndElta.CO2_VALUE.ordinal(), 1d, unitScaleType, unitScaleSubType);
			addDefaultRealField(fieldIndexComfortAndElta.CO2_SETPOINT_HIGH.ordinal(), 1d, unitScaleType, unitScaleSubType);
			addDefaultRealField(fieldIndexComfortAndElta.CO2_SETPOINT_LOW.ordinal(), 1d, unitScaleType, unitScaleSubType);
			addDefaultBitField(fieldIndexComfortAndElta.CO2_PRESENT.ordinal());	
		}
		// Runs after all fields are added, so the decode works on the complete list.
		fromByteArray(data);
	}

	/**
	 * The private no-argument constructor still refreshes the shared table from the current flag.
	 */
	private FlowAndCo2Pdo2() { pdoDef = getPdoDef();}

	@Override
	public void createAndOrMapSdoFieldsToPdo(SdoList sdoList) {
		// Airflow layout: total flow, setpoint and direction are always default fields; the later
		// slots come from SDOs 53, 52 and 54.
		if(DiffuserNode.ixsVentilationAirFlowEnabled()){
			addDefaultRealField(fieldIndexGrada.FLOW_TOTAL.ordinal(), 10d, "Flow", null, 0d, 0d, 6553.5d, 0.1d, "l/s");
			addDefaultRealField(fieldIndexGrada.FLOW_SETPOINT.ordinal(), 10d, "Flow", null, 0d, 0d, 6553.5d, 0.1d,"l/s");
			BitData bd = new BitData(2, 0, "Undefined", "Supply", "Exhaust");
			addBitField(fieldIndexGrada.FLOW_DIRECTION.ordinal(), false, bd);

			Sdo sdo53 = sdoList.getSdoByIndex(53);
			Sdo sdo52 = sdoList.getSdoByIndex(52);
			Sdo sdo54 = sdoList.getSdoByIndex(54);

			// Without SDO 53 only the three flow fields are added. With it, field 1 of that SDO
			// takes the setpoint-mode slot as the same object the SDO holds, not a copy.
			if(sdo53!=null){
				mappedSdos.add(sdo53);
				DataField flowSetpointMode = sdo53.getFieldByIndex(1);
				flowSetpointMode.isMappedToPdo = true;
				fields.add(flowSetpointMode);
				addDefaultBitField(fieldIndexGrada.OUTPUT_2_10V.ordinal());	//OUTPUT_2_10V
				mappedSdos.add(sdo52);
				mappedSdos.add(sdo54);
				// The setpoint-percentage and offset slots are filled only when both SDOs are
				// present; if either is missing the list ends after the Output 2-10V bit.
				if(sdo52!=null && sdo54!=null){
					DataField flowSetpoint = sdo52.getFieldByIndex(1);
					DataField flowOffset = sdo54.getFieldByIndex(1);
					flowSetpoint.isMappedToPdo = true;
					flowOffset.isMappedToPdo = true;
					fields.add(flowSetpoint);
					fields.add(flowOffset);
				}
			}
		}
		else{
			
			String unitScaleType = null;
			String unitScaleSubType = null;
			// CO2 layout: the value and the presence bit are default fields, and the branches
			// below fill the setpoint slots between them.
			addDefaultRealField(fieldIndexComfortAndElta.CO2_VALUE.ordinal(), 1d, unitScaleType, unitScaleSubType);
			
			// Comfort temperature takes precedence: SDO 57 supplies both setpoints as its fields 1
			// and 2, or default fields are used when it is absent.
			if(DiffuserNode.ixsComfortTemperatureEnable()) {
				Sdo sdo57 = sdoList.getSdoByIndex(57);
				if(sdo57!=null){
					mappedSdos.add(sdo57);
					DataField co2SetpointHigh = sdo57.getFieldByIndex(1);
					co2SetpointHigh.isMappedToPdo = true;
					fields.add(co2SetpointHigh);

					DataField co2SetpointLow = sdo57.getFieldByIndex(2);
					co2SetpointLow.isMappedToPdo = true;
					fields.add(co2SetpointLow);
				}
				else{
					addDefaultRealField(fieldIndexComfortAndElta.CO2_SETPOINT_HIGH.ordinal(), 1d, unitScaleType, unitScaleSubType);
					addDefaultRealField(fieldIndexComfortAndElta.CO2_SETPOINT_LOW.ordinal(), 1d, unitScaleType, unitScaleSubType);
				}
			} 
			else if(DiffuserNode.ixsVentilationCo2Enabled()) {
				// With ventilation CO2 enabled, field 1 of SDO 56 becomes the high setpoint and
				// the low setpoint stays a default field.
				Sdo sdo56 = sdoList.getSdoByIndex(56);
				if(sdo56!=null){
					mappedSdos.add(sdo56);
					DataField co2Setpoint = sdo56.getFieldByIndex(1);
					co2Setpoint.isMappedToPdo = true;
					fields.add(co2Setpoint);

					addDefaultRealField(fieldIndexComfortAndElta.CO2_SETPOINT_LOW.ordinal(), 1d, unitScaleType, unitScaleSubType);
				}
				else{
					addDefaultRealField(fieldIndexComfortAndElta.CO2_SETPOINT_HIGH.ordinal(), 1d, unitScaleType, unitScaleSubType);
					addDefaultRealField(fieldIndexComfortAndElta.CO2_SETPOINT_LOW.ordinal(), 1d, unitScaleType, unitScaleSubType);
				}
			}
			// Added last in every branch, so the presence bit follows the setpoints whenever they
			// exist.
			addDefaultBitField(fieldIndexComfortAndElta.CO2_PRESENT.ordinal());	
			
		}
	}

	@Override
	protected PdoDef[] getDefinitions() {
		// Returns the shared static table set by the most recent construction.
		return pdoDef;
	}

	@Override
	public String toFullDetailString() {
		return super.toFullDetailString();
	}
	
	public Double getTotalFlow(){
		// Adds one to the zero-based ordinal: FLOW_TOTAL, ordinal 0, is read at index 1. The cast
		// assumes that field holds a Double.
		return (Double)getFieldValueAtIndex(fieldIndexGrada.FLOW_TOTAL.ordinal() + 1);
	}

	public Double getSetpoint(){
		return (Double) getFieldValueAtIndex(fieldIndexGrada.FLOW_SETPOINT.ordinal() + 1);
	}
	
	public String getFlowDirection() {
		// Returns an empty string when ventilation CO2 is enabled, without reading the direction
		// field.
		if(DiffuserNode.ixsVentilationCo2Enabled()){
			return "";
		}
		return (String) getFieldValueAtIndex(fieldIndexGrada.FLOW_DIRECTION.ordinal() + 1);
	}
	
	public String getSetpointMode() {
		return (String) getFieldValueAtIndex(fieldIndexGrada.SETPOINT_MODE.ordinal() + 1);
	}

	public Double getCO2Value(){
		return (Double)getFieldValueAtIndex(fieldIndexComfortAndElta.CO2_VALUE.ordinal() + 1);
	}

	

	public Double getCO2SetpointHigh(){
		return (Double) getFieldValueAtIndex(fieldIndexComfortAndElta.CO2_SETPOINT_HIGH.ordinal() + 1);
	}

	public Double getCO2SetpointLow(){
		// Falls back to -1 when the value at index 3 is not a Double, including null; the getters
		// above cast directly instead.
		Object o = getFieldValueAtIndex(fieldIndexComfortAndElta.CO2_SETPOINT_LOW.ordinal() + 1);
		if(o instanceof Double){
			return (Double)o;
		} 
		return -1d;		
	}

	public boolean isCO2Present(){
		// Returns false when the value at index 4 is not a Boolean, including null.
		Object o = getFieldValueAtIndex(fieldIndexComfortAndElta.CO2_PRESENT.ordinal() + 1);
		if(o instanceof Boolean){
			return (boolean) o;
		} 
		return false;		
	}

	
}
