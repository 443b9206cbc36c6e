/*
 * Exposes a temperature-sensing node's configuration and live readings in two ways: from numbered
 * SDOs in the node's SDO list, and from four PDO objects (temperature, flow/CO2, occupancy,
 * wallstat) built over that same list. update first offers an incoming data object to the base
 * class. Only when the base class does not handle it is a PDO matched to this node's PDO of the
 * same class; a change event is fired if they differ, and the values are copied in. Wallstat
 * getters and a few others call createNewPdosIfTheyDontExist, which rebuilds the flow/CO2 and
 * wallstat PDOs when they are null. SDO 12 holds the feature flags that several checks combine.
 */
package za.co.tellalix.bacs.net.mlm;

import java.awt.Color;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.bacs.net.data.BitField;
import za.co.tellalix.bacs.net.data.DataField;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.FlowAndCo2Pdo2;
import za.co.tellalix.bacs.net.data.OccupancyPdo3;
import za.co.tellalix.bacs.net.data.Pdo;
import za.co.tellalix.bacs.net.data.RealField;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.TemperaturePdo1;
import za.co.tellalix.bacs.net.data.WallstatPdo4;
import za.co.tellalix.tools.Ref;

public class TempNode extends Node implements MasterCapableNodeInterface {

	private static final long serialVersionUID = -1078335153998627307L;
	/**
	 * The four PDOs are required XML elements; update copies incoming values into these objects
	 * rather than replacing them, so the references held here stay the same.
	 */
	@XmlElement(required=true)
	private TemperaturePdo1 temperaturePDO1;
	@XmlElement(required=true)
	protected FlowAndCo2Pdo2 flowAndCo2PDO2;
	@XmlElement(required=true)
	private OccupancyPdo3 occupancyPdo3;
	@XmlElement(required=true)
	private WallstatPdo4 wallstatPdo4;
    
	/**
	 * Error is the result for any SDO 53 label that matches none of the other five.
	 */
	public enum GradaSetpointMode {
		Off,
		ZeroToTenVolt, 
		TwoToTenVolt, 
		Local, 
		Remote, 
		Error
	}
	
	/**
	 * Leaves all four PDOs null; createNewPdosIfTheyDontExist rebuilds only PDO2 and PDO4, so the
	 * PDO1 and PDO3 accessors rely on those fields being set some other way.
	 */
	public TempNode() {
		
	}

	public TempNode(int channelNo, int pNodeId, int[] pData)
	{	
		super(channelNo,pNodeId,pData);
		
		// Each PDO is constructed over the SDO list read after the base constructor has run, so
		// these lines must follow the super call.
		this.temperaturePDO1 = new TemperaturePdo1(getSdoList());
		this.flowAndCo2PDO2 = new FlowAndCo2Pdo2(getSdoList());
		this.occupancyPdo3 = new OccupancyPdo3(getSdoList());
		this.wallstatPdo4 = new WallstatPdo4(getSdoList());
	}
	
	public TempNode(int channelNo, int id)
	{	
		this(channelNo,id,new int[]{});
	}

	@Override
	public int[] getSdosToQ() {
		// A new array is returned on each call, so a caller may modify it without affecting later
		// calls.
		return new int[] {1,2,3, 4,24,25,40,41,42,43};
	}
	
	@Override
	public double getSetpoint()
	{
        Sdo sdo = getSdoList().getSdoByIndex(11);
        
        DataField f = sdo.getFieldByArrayIndex(0);
        
        // The generic field value is unboxed as a Double, so a null or non-Double value in SDO 11
        // field 1 throws at this cast.
        double setpoint = (double)sdo.getFieldValueAtIndex(1);
        
        return setpoint;
	}
	
	public double getSetpoint2() {
		logger.writeInfo("Setpoint2 not implemented");
		return 0;
	}
	
	@Override
	public String getMeasurementUnit()
	{
		// The unit comes from the RealField data of SDO 10 field 1, the same field getMeasurement
		// reads, and getTempCOWithUnit reuses it for field 2.
		Sdo sdo = getSdoList().getSdoByIndex(10);
		RealField rf = (RealField)sdo.getFieldByIndex(1);
		return rf.getData().gextUnit();
	}
	
	@Override
	public double getMeasurement()
	{
        Sdo sdo = getSdoList().getSdoByIndex(10);
        
		// SDO 10 field 1 is the measurement; getTempCO reads field 2 of the same SDO.
		double temp = (double)sdo.getFieldValueAtIndex(1);
		return temp;
	}
	
	public double getTempCO() {
		
        Sdo sdo = getSdoList().getSdoByIndex(10);
        
		double tempDegCel = (double)sdo.getFieldValueAtIndex(2);
		
		RealField rd = (RealField)sdo.getFieldByIndex(2);
		
		return tempDegCel;
	}

	public String getTempCOWithUnit() {
		// Joins number and unit with no separator, e.g. 21.5 and "C" give "21.5C".
		return getTempCO() + getMeasurementUnit();
	}

	public double getPdoDeadBand() {
		// Field 2 of SDO 11, whose field 1 is the setpoint.
		return (double)getSdoList().getSdoByIndex(11).getFieldValueAtIndex(2);		
	}
	
	@Override
	public boolean isMeasureEnabled() {
		// SDO 12 fields 1 to 7 are the flags read by this and the following getters: measure, CO,
		// setpoint, control override, reheat off, Fahrenheit and ext mode.
		boolean ret;
		// When the static ventilation-airflow flag is set, the measurement counts as enabled
		// exactly when the Grada setpoint mode is not Off, and the SDO 12 flag is ignored.
		if (!DiffuserNode.ixsVentilationAirFlowEnabled()) {
			ret = (boolean)getSdoList().getSdoByIndex(12).getFieldValueAtIndex(1);
		}
		else {
			ret = this.isGradaSetpointNode();
		}
		return ret;
	}
	
	@Override
	public boolean isCoEnabled() {
		return (boolean)getSdoList().getSdoByIndex(12).getFieldValueAtIndex(2);		
	}
	
	@Override
	public boolean isSpEnabled() {
		
		return (boolean)getSdoList().getSdoByIndex(12).getFieldValueAtIndex(3);		
	}

	@Override
	public boolean isCntrlOverrideEnabled() {
		
		return (boolean)getSdoList().getSdoByIndex(12).getFieldValueAtIndex(4);
	}

	public boolean isReheatOff() {
		return (boolean)getSdoList().getSdoByIndex(12).getFieldValueAtIndex(5);
	}

	public boolean isFahrenheitEnabled() {
		return (boolean)getSdoList().getSdoByIndex(12).getFieldValueAtIndex(6);		
	}
	
	public boolean isOccupancyOverrideUnoccupied() {
		// SDO 48 field 1 holds 1 for an unoccupied override and 2 for an occupied one; any other
		// value makes both checks false.
		Sdo sdo = getSdoList().getSdoByIndex(48);
		BitField fieldByIndex = (BitField)sdo.getFieldByIndex(1);
		if (fieldByIndex.gextValue().intValue() == 1)
			return true;
		else
			return false;		
	}
	

	public boolean isOccupancyOverrideOccupied() {
		Sdo sdo = getSdoList().getSdoByIndex(48);
		BitField fieldByIndex = (BitField)sdo.getFieldByIndex(1);
		if (fieldByIndex.gextValue().intValue() == 2)
			return true;
		else
			return false;				
	}	

	/**
	 * The option label of SDO 48 field 1, the occupancy override.
	 */
	public String getOccupancyMode() {
		return "" + getFieldValue(48, 1);
	}

	public boolean isExtMode() {
		
		return (boolean)getSdoList().getSdoByIndex(12).getFieldValueAtIndex(7);		
	}
	
	@Override
	public boolean update(DataObject dataObject, DataObjectState dataObjectState, Ref<Boolean> hadNewPdoData) {
		
		// The base class gets the first try, and null is passed so it does not touch
		// hadNewPdoData; a true result means the object was handled and PDO matching is skipped.
		boolean ret = super.update(dataObject, dataObjectState, null);
		
		if (!ret) {
			Pdo curPdo = null;
			
			if (dataObject instanceof Pdo) {
				curPdo = (Pdo)dataObject;
				// The loop number is taken from any Pdo, even one whose class matches none of the
				// four below.
				setLoopNo(curPdo.getLoopNo());
			}
	
			// Ensures PDO2 and PDO4 exist before they can be picked as the working PDO.
			createNewPdosIfTheyDontExist();
			
			Pdo curWorkingPdo = null;
			if (dataObject instanceof TemperaturePdo1) {
				curWorkingPdo = this.temperaturePDO1;
			}
			else if (dataObject instanceof FlowAndCo2Pdo2) {
				curWorkingPdo = this.flowAndCo2PDO2;
			}
			else if (dataObject instanceof OccupancyPdo3) {
				curWorkingPdo = this.occupancyPdo3;
			}		
			else if (dataObject instanceof WallstatPdo4) {
				curWorkingPdo = this.wallstatPdo4;
			}		
			
			if (curWorkingPdo != null) {
				// A change is detected by equals against the stored PDO. The event fires before
				// the copy, so at that moment this node's PDO still holds the previous values.
				boolean hasNewValue = !curWorkingPdo.equals(dataObject);
				
				// hadNewPdoData must be non-null whenever one of the four PDO types arrives.
				hadNewPdoData.set(hasNewValue);
				//If the PDO doesnt have an Sdo mapped, the next code is all thats needed to copy the list
				if (hasNewValue) {
					this.fireNodeUpdateDataObjectChanged(dataObject, dataObjectState,-1);
				}
					
				// The copy runs even when nothing changed, and the object counts as handled.
				curWorkingPdo.copyFieldValues(dataObject);
				ret = true;
			}
		
		}
		
		return ret;
				
	}
	
	//Returns Sdo12 fields from Temperature PDO
	private static ArrayList<DataField> getSdo12orTempCmdFromTempPDO1(TemperaturePdo1 tempPdo1) {
		// Builds a new list of the seven PDO1 fields at array positions 4 to 10, kept in that
		// order.
		ArrayList<DataField> fields = new ArrayList<>();
		
		fields.add(tempPdo1.getFieldByArrayIndex(4));		
		fields.add(tempPdo1.getFieldByArrayIndex(5));
		fields.add(tempPdo1.getFieldByArrayIndex(6));
		fields.add(tempPdo1.getFieldByArrayIndex(7));
		fields.add(tempPdo1.getFieldByArrayIndex(8));
		fields.add(tempPdo1.getFieldByArrayIndex(9));
		fields.add(tempPdo1.getFieldByArrayIndex(10));
				
		return fields;
	}
	
	public boolean isCntrlOverrideOpen() {
		// These six read the override flags from PDO1; the *Sdo variants below read the same six
		// flags, in the same order, from SDO 24 fields 1 to 6.
		return temperaturePDO1.isCntrlOverrideOpen();
	}
	
	public boolean isCntrlOverrideClose() {
		return temperaturePDO1.isCntrlOverrideClose();
	}
	
	public boolean isCntrlOverrideEmergency() {
		return temperaturePDO1.isCntrlOverrideEmergency();
	}
	
	public boolean isCntrlOverrideBackoffActive() {
		return temperaturePDO1.isCntrlOverrideBackoffActive();
	}
	
	public boolean isCntrlOverrideMaxHeat() {
		return temperaturePDO1.isCntrlOverrideMaxHeat();
	}
	
	public boolean isCntrlOverrideOccupancyMode() {
		return temperaturePDO1.isCntrlOverrideOccupancyMode();
	}
	
	public boolean isCntrlOverrideOpenSdo() {
		return (boolean)this.getFieldValue(24, 1);
	}
	
	public boolean isCntrlOverrideCloseSdo() {
		return (boolean)this.getFieldValue(24, 2);		
	}
	
	public boolean isCntrlOverrideEmergencySdo() {
		return (boolean)this.getFieldValue(24, 3);		
	}
	
	public boolean isCntrlOverrideBackoffActiveSdo() {
		return (boolean)this.getFieldValue(24, 4);		
	}
	
	public boolean isCntrlOverrideMaxHeatSdo() {
		return (boolean)this.getFieldValue(24, 5);		
	}
	
	public boolean isCntrlOverrideOccupancyModeSdo() {
		return (boolean)this.getFieldValue(24, 6);		
	}
	
	
	
	/**
	 * The PDO1 name of the first control override flag that is set, or "" when none is.
	 */
	public String getControlOverrideMode() {
		// The checks run in fixed priority, so if both Open and Close are set the result is
		// "Open".
		if (isCntrlOverrideOpen()) return "Open";
		if (isCntrlOverrideClose()) return "Close";
		if (isCntrlOverrideEmergency()) return "Emergency";
		if (isCntrlOverrideBackoffActive()) return "Backoff Active";
		if (isCntrlOverrideMaxHeat()) return "Max Heat";
		if (isCntrlOverrideOccupancyMode()) return "Occupancy Mode";
		return "";
	}

	//Returns true if one of the BACS overridemodes are true
	public boolean isBmsOverride() {
		// The || chain stops at the first true flag, so later SDO 24 fields are not read.
		boolean anBmsCmdSet = isCntrlOverrideOpenSdo() || isCntrlOverrideCloseSdo() || isCntrlOverrideEmergencySdo() || isCntrlOverrideBackoffActiveSdo() || isCntrlOverrideMaxHeatSdo() || isCntrlOverrideOccupancyModeSdo(); 
		
		return anBmsCmdSet;
	}
	
	/**
	 * Only PDO2 and PDO4 are created here; a null PDO1 or PDO3 stays null.
	 */
	private void createNewPdosIfTheyDontExist() {				
		if (this.flowAndCo2PDO2 == null) {
			this.flowAndCo2PDO2 = new FlowAndCo2Pdo2(this.getSdoList());
		}		
		if (this.wallstatPdo4 == null) {
			this.wallstatPdo4 = new WallstatPdo4(this.getSdoList());
		}

	}
	
	public int getRssiDb() {		
	
		createNewPdosIfTheyDontExist();				
		return wallstatPdo4.getRssiDb();		
	}
	
	//Returns RSSI as percentage.
	public int getRssiPerc() {
		// The three branches cover every int, so -1 is never returned. For example, -40 dB gives
		// 59, 5 dB gives 99, and -99 dB or below gives 0.
		int db = getRssiDb();
		int perc = -1;
		
		if (db > 0) {
			perc = 99;
		}
		else if (db <= 0 && db > -99) {
			perc = 99+db; //Approximate percentage, linear with -99db = 0%
		}
		else if (db <= -99 ) {
			perc = 0;
		}		
		
		return perc;
	}	
	
	public double getBatteryVoltage() {
		
		createNewPdosIfTheyDontExist();		
		return wallstatPdo4.getBatteryVoltage();
	}
				
	public String getEDType() {
		createNewPdosIfTheyDontExist();		
		return wallstatPdo4.getEDType();
	}

	//Will test if ED is a pod type or not
	public boolean isRemoteStat() {
		
		// A case-insensitive search for "pod" in the PDO4 device type, so "Pod-2" or "WALLPOD"
		// both count.
		if (getEDType().toLowerCase().contains("pod")) {
			return true;
		}
		return false;
	}
	
	public int getEDfirmwareVer() {
		createNewPdosIfTheyDontExist();				
		return wallstatPdo4.getEDfirmwareVer();
	}
	
	public int getTxInterval() {
		createNewPdosIfTheyDontExist();		
		return wallstatPdo4.getTxInterval();
	}
	

	
	public int occupancyCount() {
		return occupancyPdo3.getCount();
	}
	
	public boolean isOccupancyTimeXElapsed() {
		return occupancyPdo3.isOccupancyTimeXElapsed();
	}
	

	public boolean isOccupancyTimeYElapsed() {
		return occupancyPdo3.isOccupancyTimeYElapsed();
	}	
	

	public Double getCO2Value() {
		// Returns 0.0 when PDO2 is null instead of creating it, unlike the getters that call
		// createNewPdosIfTheyDontExist.
		return flowAndCo2PDO2 != null ? flowAndCo2PDO2.getCO2Value().doubleValue() : 0.0;
	}
	
	public Double getCO2SetpointHighFromPdo() {
		return flowAndCo2PDO2 != null ? flowAndCo2PDO2.getCO2SetpointHigh().doubleValue() : 0.0;
	}
	
	public Double getCO2SetpointLowFromPdo() {
		return flowAndCo2PDO2 != null ? flowAndCo2PDO2.getCO2SetpointLow().doubleValue() : 0.0;
	}
	
	
	public Double getCO2SetpointHighFromSdo() {
		// SDO 57 fields 1 and 2 hold the high and low CO2 setpoints; a null field value passes
		// through this cast as null.
		return (Double)getSdoList().getSdoByIndex(57).getFieldValueAtIndex(1);
	}
	
	public Double getCO2SetpointLowFromSdo() {
		return (Double)getSdoList().getSdoByIndex(57).getFieldValueAtIndex(2);
	}
	
	
	/** Only a wall stat's sensor slot can carry relative humidity (see WallStatNode). */
	public boolean isRhtPresent() {
		return false;
	}

	/** In RhtOnly mode the PDO2 sensor value is the relative humidity in percent. */
	public int getRhtValue() {
		// The fractional part is truncated, e.g. 45.8 gives 45.
		return getCO2Value().intValue();
	}

	public boolean isCO2Present() {
		if (this.flowAndCo2PDO2 != null) {
			return flowAndCo2PDO2.isCO2Present();
		}
		return false;
		
	}

	public boolean isBmsCO2() {
		return occupancyPdo3.isBmsCO2();
	}

	public boolean isCO2Button() {
		return occupancyPdo3.isCO2_Button();
	}
	
	public boolean isOccupied() {
		return occupancyPdo3.isOccupied();
	}
	
	public boolean getOccupancyState() {
		return isOccupied();
	}

	public boolean isOccupancyOveriden() {
		return occupancyPdo3.isOccupancyOverided();
	}

	public boolean isOccupancyPrePeriodEnabled() {

		return occupancyPdo3.isPrePeriodEnabled();
	}
	
	public boolean isOccupancyPostPeriodEnabled() {

		return occupancyPdo3.isPostPeriodEnabled();		
	}

	public boolean isOccupancyAfterHoursEnabled() {
		return occupancyPdo3.isAfterHours();	
	}

	
	public boolean isOccupancyHardwareConnected() {
		return occupancyPdo3.isOccupancyHardwareConnected();	
	}
	
	public int getTimerXCurCount() {
		return occupancyPdo3.getTimerXCurCount();
	}
	
	
	public double occupancyDelay1() {
        Sdo sdo = getSdoList().getSdoByIndex(47);
        // SDO 47 field 1 is an int count of seconds widened to double; occupancyDelay2 reads field
        // 2.
        int delaySeconds = (int)sdo.getFieldValueAtIndex(1);
		double delay = (double)delaySeconds;
		return delay;
	}
	
	public int getTimerYCurCount() {
		return occupancyPdo3.getTimerYCurCount();
	}
	
	public double occupancyDelay2() {
        Sdo sdo = getSdoList().getSdoByIndex(47);
        int delaySeconds = (int)sdo.getFieldValueAtIndex(2);
		double delay = (double)delaySeconds;
		return delay;		
	}
	
	public double getTotalFlow() {
        Sdo sdo = getSdoList().getSdoByIndex(49);
        // Read from SDO 49, whereas getDedicatedFlowOrCo2Value reads the total flow from PDO2.
        double val = (double)sdo.getFieldValueAtIndex(1);
		return val;
	}
	
	public int getOccupancyCount() {
		return occupancyPdo3.getCount();
	}

	
	public boolean hasConfSettings() {
		
		// False only when measurement, setpoint and control override are all disabled; the CO flag
		// is not considered here, unlike in isSettingsNode.
		if (!isMeasureEnabled() && !isSpEnabled() && !isCntrlOverrideEnabled()) {
			return false;
		}
		return true;
	}

	public boolean isBackoffBandNode() {
		// Requires both the SDO 12 override enable flag and the PDO1 occupancy-mode override flag.
		if (isCntrlOverrideEnabled() && isCntrlOverrideOccupancyMode())
			return true;
		
		return false;
	}

	
	@Override
	public boolean isSettingsNode() {
		
		String serial = getSerialNumber();

		boolean istemp = isMeasureEnabled(); 
		boolean isSp = isSpEnabled();
		boolean isCo = isCoEnabled();
		boolean isBo = isBackoffBandNode();
		boolean isCtrlO = isCntrlOverrideEnabled();
		
		logger.writeInfo(serial +" "+istemp+" "+isSp+" "+isCo+" "+isBo+" "+isCtrlO+"||"+isCntrlOverrideOccupancyMode());
		
		// True if any one of the five flags is set.
		if (!istemp && !isSp && !isCo && !isBo && !isCtrlO ) {
			return false;
		}
		return true;
	}
	
	@Override
	public <T> T getFieldValueForNonMappedPdoData(String name) {
		T ret = null;
		
		// Searches PDO1, then PDO3, PDO2 and PDO4 for a field with this name that is not mapped to
		// an SDO, where -1 means no match. The first match wins, so a name shared by two PDOs
		// returns the earlier one's value; the result is null if none match.
		this.createNewPdosIfTheyDontExist();
		
		int tempPdo1 = this.temperaturePDO1.getFieldByNameAndIsNotMappedToSdo(name);
		
		if (tempPdo1 != -1) {
			ret = this.temperaturePDO1.getFieldValueAtIndex(tempPdo1);
		}
		else {
		
			int occPdo3 = this.occupancyPdo3.getFieldByNameAndIsNotMappedToSdo(name);			
			if (occPdo3 != -1) {
				ret = this.occupancyPdo3.getFieldValueAtIndex(occPdo3);
			}
			else {
				
				int flowAndCo2Pdo2 = this.flowAndCo2PDO2.getFieldByNameAndIsNotMappedToSdo(name);			
				if (flowAndCo2Pdo2 != -1) {
					ret = this.flowAndCo2PDO2.getFieldValueAtIndex(flowAndCo2Pdo2);
				}
				else {
					
					int wallPdo4 = this.wallstatPdo4.getFieldByNameAndIsNotMappedToSdo(name);			
					if (wallPdo4 != -1) {
						ret = this.wallstatPdo4.getFieldValueAtIndex(wallPdo4);
					}					
				}
			}
		}
		return ret;
	}
	
	
	public double getDedicatedFlowOrCo2Value() {
		this.createNewPdosIfTheyDontExist();
		
		return flowAndCo2PDO2.getTotalFlow();
	}
	
	public double getDedicatedFlowOrCo2Setpoint() {
		this.createNewPdosIfTheyDontExist();
		
		return flowAndCo2PDO2.getSetpoint();
	}
	
	public String getFlowDirection() {
		return flowAndCo2PDO2.getFlowDirection();
	}
	
	//Returns the setpoint mode as text
    public String getGradaSetpointModeStr() {
    	// The mode label comes from the toString of SDO 53 field 1; when that SDO is absent,
    	// "wrong mode" is returned, and this later maps to Error.
    	Sdo sdo = getSdoList().getSdoByIndex(53);
		if (sdo!=null) { 
    		String mode = sdo.getFieldValueAtIndex(1).toString();
    		
    		return mode; 
    	}
    	else {
    		return "wrong mode";
    	}	
    }
	
    //Grada setpoint percentage
    public double getGradaSetpointPerc() {
        Sdo sdo = getSdoList().getSdoByIndex(52);
        double percent = (double)sdo.getFieldValueAtIndex(1);
        return percent;
    }
    
    
    public double getGradaOffsetPerc() {
        Sdo sdo = getSdoList().getSdoByIndex(54);
        double offsetPerc = (double)sdo.getFieldValueAtIndex(1);
        return offsetPerc;
    }
    
    
    public GradaSetpointMode getGradaSetpointMode() {
		String mode = getGradaSetpointModeStr();

		GradaSetpointMode gradaSetpointModeFromString = getGradaSetpointModeFromString(mode);

		return gradaSetpointModeFromString;
	}
    
    
	public static GradaSetpointMode getGradaSetpointModeFromString(String gradaSetpointModeStr) {		
		// Labels must match exactly, with the same case, e.g. "0-10v" gives Error.
		switch (gradaSetpointModeStr) {
			case "Off": { return GradaSetpointMode.Off; }
			case "0-10V": { return GradaSetpointMode.ZeroToTenVolt; }
			case "2-10V": { return GradaSetpointMode.TwoToTenVolt; }
			case "Local": { return GradaSetpointMode.Local; }
			case "Remote": { return GradaSetpointMode.Remote;}
			default: return GradaSetpointMode.Error;			
		}
	}		
	
	public Boolean isGradaSetpointNode() {
		
		//Not if setpoint mode is off
		if (getGradaSetpointMode() != GradaSetpointMode.Off)
			return true;
		
		return false;
		
	}
	
	public int getEdCommsTimeMax() {
		// SDO 64 field 1, cast to int.
		Sdo sdo = getSdoList().getSdoByIndex(64);
        int time = (int)sdo.getFieldValueAtIndex(1);
        return time;
    }

	public boolean hasTimedOut() {
		// Non-wireless nodes never report a timeout; wireless ones take the timeout state from
		// PDO4.
		if (this.isWirelessDevice()) {
			createNewPdosIfTheyDontExist();
			boolean hasTimedOut = wallstatPdo4.hasTimedOut();
			
			return hasTimedOut;
		}
		return false;	
	}
	
	//Check if timed out, returns the color.
	public Color getCommsTimeoutColor(Ref<WallStatNode.Status> status) {
		int serialCheck = 5;
		
		if (this.getSerialNumber().equals("17090011")) {
			serialCheck = 5;
		}
		
		// On timeout the result is red and status is left as the caller passed it; otherwise
		// status becomes Good and the result is white.
		if (hasTimedOut()) {			
			return Color.red;	
		}
		
		status.set(WallStatNode.Status.Good); 
		
		return Color.white;
	}
	
	@Override
	public int getTypeCode() {
		// Both type codes are 0, so for a non-wireless node the name comes from looking up code 0.
		return 0;
	}

	@Override
	public int getHostTypeCode() {
		return 0;
	}

	@Override
	public String getNodeTypeName() {
				
		boolean isWirelessDevice = isWirelessDevice();
		
		// Wireless nodes are named from the PDO4 device type, using the "pod" check in
		// isRemoteStat.
		String typeOfWirelessStr = isRemoteStat() ? "Wireless Pod Sensor" : "Wireless Wallstat";
						
		if (isRemoteStat())
		{
			int counter = 5;
			counter++;
		}
		
		if (isWirelessDevice)
			return typeOfWirelessStr;
		else {
			int tc = getTypeCode();
			return NodeType.getTypeCodeString(tc);
		}
	}
}
