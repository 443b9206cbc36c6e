/*
 * Models one diffuser controller on the network. Its configuration and status are read from the
 * node's SDO list by SDO index and field index, and its live values come from three PDO objects
 * that update keeps in step with incoming PDOs. Flow limits either come from SDO 35 or are
 * computed by calculateFlow, using the coefficient row that the shared static diffTypeCoefTable
 * holds for this node's diffuser type and neck size in mm. The static primary control loop setting
 * is shared by every diffuser and is queried through the ixs methods. startSave sends a write
 * request through the node's listeners, and generateCompareListForVerify adds motor and pressure
 * setup messages to the base verification list.
 */
package za.co.tellalix.bacs.net.mlm;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.bacs.net.data.BitData;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.DiffuserControllerPdo1;
import za.co.tellalix.bacs.net.data.DiffuserControllerPdo2;
import za.co.tellalix.bacs.net.data.DiffuserControllerPdo3;
import za.co.tellalix.bacs.net.data.LharByteArray;
import za.co.tellalix.bacs.net.data.Pdo;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.data.flowCoefs.DiffuserInfoCoefTable;
import za.co.tellalix.bacs.net.data.flowCoefs.FlowCoefs;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.LharUnit;
import za.co.tellalix.tools.Ref;

public class DiffuserNode extends TempNode implements DiffuserDamperInterface {
	private static final long serialVersionUID = -8309294064123678058L;

	/**
	 * Fixed seven-value coefficient rows kept as public constants. calculateFlow does not read
	 * them; it takes its coefficients from diffTypeCoefTable instead.
	 */
	public static final double VSD_LC_150[] =
	new double[] { -0.024,  0.91,  -0.74,  1.30,   0.42,  14.31,  0.492 };
	public static final double VSD_LC_200[] =
	new double[] { -0.041,  0.91,  -0.77,  1.55,   0.21,  24.80,  0.491 };
	public static final double VSD_LC_250[] =
	new double[] { -0.040,  0.92,  -0.45,  1.31,   0.14,  32.34,  0.498 };
	public static final double VSD_LC_300[] =
	new double[] { -0.013,  0.92,  -0.43,  1.35,   0.09,  38.70,  0.500 };
	public static final double VSD_LC_350[] =
	new double[] { -0.038,  0.93,   0.01,  0.84,   0.16,  50.32,  0.523 };
	public static final double VSD_MC_150[] =
	new double[] { -0.028,  0.90,  -0.46,  0.92,   0.53,  14.72,  0.492 };
	public static final double VSD_MC_200[] =
	new double[] { -0.037,  0.91,  -0.48,  1.12,   0.35,  24.51,  0.487 };
	public static final double VSD_MC_250[] =
	new double[] { -0.041,  0.92,  -0.27,  1.05,   0.22,  34.81,  0.495 };
	public static final double VSD_MC_300[] =
	new double[] { -0.008,  0.92,  -0.13,  0.95,   0.18 , 40.76,  0.515 };
	public static final double VSW_NI_150[] =//************************************* VSW / NI *****************************************
	new double[] { -0.028,  0.90,  -0.57,  1.06,   0.50,  15.73,  0.473 };
	public static final double VSW_NI_200[] =
	new double[] { -0.024,  0.92,  -0.43,  1.13,   0.29,  23.51,  0.480 };
	public static final double VSW_NI_250[] =
	new double[] {  0.014,  1.10,  -0.29,  1.08,   0.21,  25.71,  0.499 };
	public static final double VSW_NI_300[] =
	new double[] { -0.005,  0.92,  -0.41,  1.28,   0.14,  33.19,  0.483 };
	private static final double FL[] = VSD_MC_200;

	/**
	 * Shared by every diffuser node and null until assigned. getFlowCoefs dereferences it, so any
	 * flow calculation before it is set throws NullPointerException.
	 */
	public static DiffuserInfoCoefTable<FlowCoefs> diffTypeCoefTable=null;

	/**
	 * What the diffusers of the whole program control first; set from the workspace (or a start
	 * argument) and read through the ixs...() methods.
	 */
	public enum DiffuserPrimaryControlLoopType {
		ComfortTemperature,
		VentilationAirFlow,
		VentilationCo2
	}

	/**
	 * Shared by all diffuser nodes. While it is not null, exactly one of the three ixs checks
	 * below returns true; if it is set to null, all three return false.
	 */
	public static DiffuserPrimaryControlLoopType diffuserPrimaryControlLoopType = DiffuserPrimaryControlLoopType.ComfortTemperature;
	public static PrimaryControlOptions primaryControlOptions = null;
	public static int heightAboveSeaLevelInMeters = 0;
	public static boolean ixsEltaAndsIsEltaLegacyVelocityFlowCalc = false;

	public static boolean ixsComfortTemperatureEnable() {
		return diffuserPrimaryControlLoopType == DiffuserPrimaryControlLoopType.ComfortTemperature;
	}

	public static boolean ixsVentilationAirFlowEnabled() {
		return diffuserPrimaryControlLoopType == DiffuserPrimaryControlLoopType.VentilationAirFlow;
	}

	public static boolean ixsVentilationCo2Enabled() {
		return diffuserPrimaryControlLoopType == DiffuserPrimaryControlLoopType.VentilationCo2;
	}


	private boolean setpoint;
	@XmlElement(required = true)
	private DiffuserControllerPdo1 diffuserControllerPdo1;
	@XmlElement(required = true)
	private DiffuserControllerPdo2 diffuserControllerPdo2;
	@XmlElement(required = true)
	private DiffuserControllerPdo3 diffuserControllerPdo3;

	/**
	 * No-argument constructor for XML binding, which builds the object before filling its fields.
	 * The three PDO fields stay null until the binder sets them.
	 */
	private DiffuserNode()
	{
	}
	public DiffuserNode(int channelNo, int id, int[] data)
	{
		// The base constructor builds the SDO list first. All three PDO objects are then created
		// over that same list, so the list must exist before they are constructed.
		super(channelNo, id, data);
		this.diffuserControllerPdo1 = new DiffuserControllerPdo1(super.getSdoList());
		this.diffuserControllerPdo2 = new DiffuserControllerPdo2(super.getSdoList());
		this.diffuserControllerPdo3 = new DiffuserControllerPdo3(super.getSdoList());
	}

	@Override
	public int[] getSdosToQ() {
		return new int[] {1,2,3,4,8,9,22,23,24,25,26,27};
	}


	public int getMotorGoto() {
		return (int) getSdoList().getSdoByIndex(14).getFieldValueAtIndex(1);
	}

	public int getMotorMin() {
		return (int) getSdoList().getSdoByIndex(15).getFieldValueAtIndex(1);
	}

	public int getMotorMax() {
		return (int) getSdoList().getSdoByIndex(16).getFieldValueAtIndex(1);
	}

	public int getMotorPos() {
		return this.diffuserControllerPdo2.getMotorPos();
	}

	public int getHeatOut() {
		return (int) getSdoList().getSdoByIndex(18).getFieldValueAtIndex(1);
	}

	public int getHeatMax() {
		return (int) getSdoList().getSdoByIndex(19).getFieldValueAtIndex(1);
	}

	/**
	 * SDO 17 is a status word whose field indexes 3 to 18 are read as single flags by this and the
	 * following getters. The (boolean) cast unboxes the stored value and throws
	 * NullPointerException if it is null.
	 */
	public boolean isMotorAtMinLimit() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(3);
	}

	public boolean isMotorAtMaxLimit() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(4);
	}

	public boolean isMotorInitializing() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(5);
	}

	public boolean isMotorStopped() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(6);
	}

	public boolean isMotorMoveToMinLimit() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(7);
	}
	
	public boolean isMotorMoveToMaxLimit() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(8);
	}
	
	public boolean isMotorOverCurrent() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(9);
	}
	
	public boolean isMotorFault() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(10);
	}
	
	public boolean isHeatMode() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(11);
	}
	
	/**
	 * Idle means neither the heat flag (field 11) nor the cool flag (field 12) is set.
	 */
	public boolean isIdleMode() {
		if ( !isHeatMode() && !isCoolMode() ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Override is reported only when the heat and cool flags are both set at once.
	 */
	public boolean isOverrideMode() {
		if ( isHeatMode() && isCoolMode() ) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isCoolMode() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(12);
	}
	
	public boolean isHeaterOn() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(13);
	}
	
	public boolean isButtonPressed() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(14);
	}
	
	public boolean isMotorManualMode() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(15);
	}
	
	public boolean isHeaterManualMode() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(16);
	}
	
	public boolean isMotorDisabled() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(17);
	}
	
	public boolean isHeaterDisabled() {
		return (boolean) getSdoList().getSdoByIndex(17).getFieldValueAtIndex(18);
	}

	public int toInt(boolean b) {
		if( b ) {
			return 1;
		} else {
			return 0;
		}
	}
	/**
	 * Any nonzero value, negative ones included, maps to true.
	 */
	public boolean toBooleanPrimitve(int i) {
		if( i != 0 ) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSetpoint() {
		return this.setpoint;
	}

	/**
	 * The only getter here that checks for a missing SDO list; it returns 0 in that case instead
	 * of throwing.
	 */
	public int getDiffuserType() {
		int result= 0;
		if( this.getSdoList()!=null ) {
			result = (int) (this.getSdoList().getSdoByIndex(8).getFieldValueAtIndex(1));
		}
		return result;
	}

	public int getMotorTravelLimit() {
		return (int) (this.getSdoList().getSdoByIndex(8).getFieldValueAtIndex(2));
	}

	public int getGain() {
		return (int) (this.getSdoList().getSdoByIndex(8).getFieldValueAtIndex(3));
	}

	public int getResetRate() {
		return (int) (this.getSdoList().getSdoByIndex(8).getFieldValueAtIndex(4));
	}

	/**
	 * Raw value of the field at array index 4 of SDO 8, the same field that getNeckSizeMM reads as
	 * BitData. It is used as an index into that field's option labels, and the int cast requires
	 * the value to be an Integer.
	 */
	public int getNeckSizeIndex() {
		Object o = this.getSdoList().getSdoByIndex(8).getFieldByArrayIndex(4).getData().gextValue();
		return (int)o;
	}

	/**
	 * The neck size option label of SDO 8, for example "200mm".
	 */
	@Override
	public String getNeckSize() {
		return "" + this.getSdoList().getSdoByIndex(8).getFieldValueAtIndex(5);
	}

	/**
	 * Converts the neck size option to millimetres. For example, with options ["", "150mm",
	 * "200mm"] and index 2, "200mm" becomes "200" and the method returns 200. An index of 0 or
	 * below returns 0 without a warning; an index past the last option logs a warning and returns
	 * 0.
	 */
	public int getNeckSizeMM() {
		BitData d = (BitData)
				this.getSdoList().getSdoByIndex(8).getFieldByArrayIndex(4).getData();
		int neckSize = getNeckSizeIndex();
		String[] options = d.getOptions();
		if( neckSize>0 ) {
			if( neckSize<options.length ) {
				String optionMM = options[neckSize];
				// Integer.parseInt throws NumberFormatException if anything other than digits
				// remains once "mm" is removed.
				int mm = Integer.parseInt(optionMM.replace("mm", ""));
				return mm;
			}else {
				logger.writeWarning(
						"Neck size index of %d not valid for options '%s'!",
						neckSize, Arrays.toString(options)
				);
			}
		}
		return 0;
	}

	public int getDeadBand() {
		return 0;
	}

	public int getHeatCutOff() {
		return (int) (this.getSdoList().getSdoByIndex(24).getFieldValueAtIndex(1));
	}

	public int getOccupancyCount() {
		return diffuserControllerPdo3.getOccupancyCount();
	}

	public int getOccSensitivity() {
		return (int) (this.getSdoList().getSdoByIndex(26).getFieldValueAtIndex(1));
	}

	public int getOccLedOnTime() {
		return (int) (this.getSdoList().getSdoByIndex(27).getFieldValueAtIndex(1));
	}

	public double getPressure() {
		return (double) (this.getSdoList().getSdoByIndex(30).getFieldValueAtIndex(2));
	}

	public boolean isPressureEnabled() {
		return (Boolean) this.getFieldValue(35, 3);
	}

	public boolean isPressureDistributeEnabled() {
		return (Boolean) this.getFieldValue(35, 4);
	}

	public boolean isMinimumFlowControlEnabled() {
		return (Boolean) this.getFieldValue(35, 5);
	}

	public boolean isMaximumFlowControlEnabled() {
		return (Boolean) this.getFieldValue(35, 6);
	}

	public double getPressureFromPdo3() {
		double pressure = this.diffuserControllerPdo3.getPressure();
		return pressure;
	}

	public Boolean isHeaterOff() {
		return this.diffuserControllerPdo3.isHeaterOff();
	}

	/**
	 * Field 3 of SDO 30 (after flow and pressure); null when the node has no SDO 30.
	 */
	public Boolean isFlowValidEnabled() {
		return this.getFieldValue(30, 3);
	}

	/**
	 * Field 1 of SDO 67, the flag that the auto zone configuration clears. A null value throws
	 * NullPointerException when unboxed.
	 */
	public boolean isAutoZoningEnabled() {
		return (Boolean) this.getFieldValue(67, 1);
	}

	public String getMode() {
		// Override is tested first because it means both the heat and cool flags are set; testing
		// heat first would report such a node as "Heat".
		if (isOverrideMode()) {
			return "Override";
		} else if (isHeatMode()) {
			return "Heat";
		} else if (isCoolMode()) {
			return "Cool";
		}
		return "Idle";
	}

	public double getDedicatedFlow() {
		return this.diffuserControllerPdo1.getFlow();
	}

	public double getDedicatedSetpoint() {
		return this.diffuserControllerPdo1.getSetpoint();
	}

	@Override
	public String getFlowDirection() {
		return this.diffuserControllerPdo1.getFlowDirection();
	}

	/**
	 * Fields 1 and 2 of SDO 42 hold the minimum and maximum flow written by the flow setup.
	 */
	public double getDedicatedFlowMin() {
		return (double) this.getFieldValue(42, 1);
	}

	public double getDedicatedFlowMax() {
		return (double) this.getFieldValue(42, 2);
	}

	/**
	 * The flow this type and neck size gives at the closed position and 20 Pa, as getAnMinFlow
	 * uses without min flow control, in the program's flow unit (as getDedicatedFlowMin).
	 */
	public double getDedicatedFlowRefMin() {
		return toFlowUnit(calculateFlow(0.0, 20.0));
	}

	/**
	 * The flow at the open position and 70 Pa, as getAnMaxFlow uses without max flow control, in
	 * the program's flow unit.
	 */
	public double getDedicatedFlowRefMax() {
		return toFlowUnit(calculateFlow(1.0, 70.0));
	}

	/** A flow in l/s in the flow unit the SDO flow fields show, to 0.1. */
	private static double toFlowUnit(double litersPerSecond) {
		Double scale = SdoHelper.getMlmDataDescription().dataConversions.getEnabledUnitScalerCaseScale(NodeType.strFlow);
		// With no enabled scale, the value is returned unchanged and unrounded. Otherwise it is
		// scaled and rounded to 0.1; for example, 50 with a scale of 3.6 gives 180.0.
		return scale == null ? litersPerSecond : LharUnit.round0Point1(litersPerSecond * scale);
	}

	public int getOccupancyPresent() {
		return (int) (this.getSdoList().getSdoByIndex(25).getFieldValueAtIndex(1));
	}

	public String getExtendedDeviceName() {
		return (String) (this.getSdoList().getSdoByIndex(9).getFieldValueAtIndex(1));
	}

	/**
	 * Builds a new array of length A.length + B.length, with A's bytes first and then B's. Neither
	 * input is modified.
	 */
	byte[] concat(byte[] A, byte[] B) {
		int aLen = A.length;
		int bLen = B.length;
		byte[] C= new byte[aLen+bLen];
		System.arraycopy(A, 0, C, 0, aLen);
		System.arraycopy(B, 0, C, aLen, bLen);
		return C;
	}

	@Override
	public String getFullDeviceName() {
		Object deviceNameObj = this.getSdoList().getSdoByIndex(4).getFieldValueAtIndex(1);
		Object deviceNameExtObj = this.getSdoList().getSdoByIndex(9).getFieldValueAtIndex(1);
		// When SDO 4 holds a String, SDO 9 is assumed to hold one as well. Each part is trimmed
		// before joining, so no separator or padding remains between them.
		if( deviceNameObj instanceof String ) {
			String strDeviceName    = (String)deviceNameObj;
			String strDeviceNameExt = (String)deviceNameExtObj;
			String tmpaddr = strDeviceName.trim() + strDeviceNameExt.trim();
			return tmpaddr;
		}
		
		// Otherwise both values are taken as byte arrays. Zero bytes become spaces so that trim
		// can remove trailing padding; for example, "AB\0\0" followed by "C\0" gives "AB  C " and
		// then "AB  C". Zeros inside the name remain as spaces.
		LharByteArray baDeviceNameRaw    = (LharByteArray)deviceNameObj;
		LharByteArray baDeviceNameExtRaw = (LharByteArray)deviceNameExtObj;
		byte [] bytes = concat(baDeviceNameRaw.bytes, baDeviceNameExtRaw.bytes);
		// replace zero char with spaces
		for( int i = 0; i< bytes.length; i++) {
			if( bytes[i]==0 ) {
				bytes[i] = ' ';
			}
		}
		String s;
		// Every Java platform supports UTF-8, so the empty-string fallback does not occur in
		// practice.
		try {
			s = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			s = "";
		}
		s = s.trim();
		return s;
	}

	/**
	 * The value is chosen by neck size index; indexes 1 to 4 have entries and any other index
	 * yields 0.0. getMEikestad, getM and getN follow the same pattern.
	 */
	private double getLEikestad(){
		double retL = 0.0;
		switch (getNeckSizeIndex())
		{
		case 1: retL = -11.7582970238041; break;
		case 2: retL = -24.8080682440209; break;
		case 3: retL = -2.876; break;
		case 4: retL = -20.8994930560528; break;
		}
		return retL;
	}
	private double getMEikestad(){
		double retM = 0.0;
		switch (getNeckSizeIndex())
		{
		case 1: retM = 21.6220735014013; break;
		case 2: retM = 46.3827075805197; break;
		case 3: retM = 31.623; break;
		case 4: retM = 70.1820092509469; break;
		}
		return retM;
	}
	private double getM(){
		double retM = 0.0;
		switch (getNeckSizeIndex())
		{
		case 1: retM = 21.6220735014013; break;
		case 2: retM = 46.3827075805197; break;
		case 3: retM = 56.3090971557882; break;
		case 4: retM = 70.1820092509469; break;
		}
		return retM;
	}
	private double getN(){
		double retN = 0.0;
		switch (getNeckSizeIndex())
		{
		case 1: retN = 5.36021874786841; break;
		case 2: retN = 4.94263998284318; break;
		case 3: retN = 4.81883681244758; break;
		case 4: retN = 5.4220412761247; break;
		}
		return retN;
	}

	/**
	 * Looks up the row for this node's diffuser type and neck size in mm. A neck size that cannot
	 * be resolved arrives here as 0. calculateFlow treats a null row as "no flow data" and returns
	 * 0.
	 */
	private FlowCoefs getFlowCoefs() {
		int    diffuserType = getDiffuserType();
		int    neckSize     = getNeckSizeMM();
		FlowCoefs flowCoefs = diffTypeCoefTable.getDiffuserInfo( diffuserType, neckSize );
		return flowCoefs;
	}

	/**
	 * Each coefficient getter repeats the table lookup, so one calculateFlow call performs six
	 * lookups.
	 */
	private double getCoefA () { return getFlowCoefs().a; }
	private double getCoefB () { return getFlowCoefs().b; }
	private double getCoefC () { return getFlowCoefs().c; }
	private double getCoefD () { return getFlowCoefs().d; }
	private double getCoefE () { return getFlowCoefs().e; }
	private double getCoefF () { return getFlowCoefs().f; }
	private double getCoefG () { return getFlowCoefs().g; }

	public double getFlow() {
		return (double) (this.getSdoList().getSdoByIndex(30).getFieldValueAtIndex(1));
	}

	/**
	 * With min flow control on (SDO 35 field 5), the stored minimum in SDO 35 field 1 is returned.
	 * Otherwise the flow is computed at position 0 and 20 Pa, without the unit scaling that
	 * getDedicatedFlowRefMin applies.
	 */
	public double getAnMinFlow() {
		boolean minFlowControlEnabled = isMinimumFlowControlEnabled();
		if( minFlowControlEnabled ) {
			return (double) (getSdoList().getSdoByIndex(35).getFieldValueAtIndex(1));
		} else {
			return calculateFlow(0.0, 20.0);
		}
	}

	public Integer getMotorFlowMin() {
		return (Integer) (getSdoList().getSdoByIndex(36).getFieldValueAtIndex(1));
	}

	public Integer getMotorFlowMax() {
		return (Integer) (getSdoList().getSdoByIndex(37).getFieldValueAtIndex(1));
	}
	
	public double getMinFlow() {
		return (double) (getSdoList().getSdoByIndex(35).getFieldValueAtIndex(1));
	}

	/**
	 * With max flow control on (SDO 35 field 6), the stored maximum in SDO 35 field 2 is returned.
	 * Otherwise the flow is computed at position 1.0 and 70 Pa, unscaled.
	 */
	public double getAnMaxFlow() {
		boolean maxFlowControlEnabled = isMaximumFlowControlEnabled();
		if( maxFlowControlEnabled ) {
			return (double) (getSdoList().getSdoByIndex(35).getFieldValueAtIndex(2));
		} else {
			return calculateFlow(1.0, 70.0);
		}
	}
	public double getMaxFlow() {
		return (double) (getSdoList().getSdoByIndex(35).getFieldValueAtIndex(2));
	}

	/**
	 * Computes Q = (c·x² + d·x + e) · f · p^g, where x is the position as a fraction from 0 to 1
	 * and p is the pressure. For example, at x = 1 and p = 70 with c + d + e = 2, f = 3 and g =
	 * 0.5: 70^0.5 ≈ 8.37, so Q ≈ 2 · 3 · 8.37 = 50.2.
	 */
	private int calculateFlow( double condiskPosNotPercDev100, double pressure ) {
		if (getFlowCoefs() != null) {
			double Q =
					(getCoefC() * Math.pow(condiskPosNotPercDev100, 2.0)
							+ getCoefD() * condiskPosNotPercDev100 + getCoefE())
					* (getCoefF() * Math.pow(pressure, getCoefG()));
			// The cast truncates toward zero, so 50.2 becomes 50 and any result between 0 and 1
			// becomes 0.
			return (int) Q;
		} else {
			return 0;
		}
	}

	@Override
	public synchronized boolean update(DataObject data, DataObjectState dataObjectState, Ref<Boolean> hadNewData) {
		boolean ret = super.update(data, dataObjectState, hadNewData);
		if( !ret ) {
			if( data instanceof Pdo ) {
				Pdo curPdo = (Pdo)data;
				super.setLoopNo(curPdo.getLoopNo());
			}
			if( data instanceof DiffuserControllerPdo1 ) {
				// The change event is fired before the values are copied, so at that moment the
				// held PDO still has the old values while the event carries the new ones. An equal
				// PDO is still copied, but no event is fired for it.
				boolean hasNewValue = !diffuserControllerPdo1.equals(data); 
				if(hasNewValue) {
					fireNodeUpdateDataObjectChanged(data, dataObjectState, -1);
				}
				this.diffuserControllerPdo1.copyFieldValues(data);
				ret = true;
			}else if( data instanceof DiffuserControllerPdo2 ) {
				boolean hasNewValue = !diffuserControllerPdo2.equals(data); 
				if(hasNewValue) {
					fireNodeUpdateDataObjectChanged(data, dataObjectState, -1);
				}
				this.diffuserControllerPdo2.copyFieldValues(data);
				isMotorInitializing();
				ret = true;
			}else if( data instanceof DiffuserControllerPdo3 ) {
				boolean hasNewValue = !diffuserControllerPdo3.equals(data); 
				if(hasNewValue) {
					fireNodeUpdateDataObjectChanged(data, dataObjectState, -1);
				}
				this.diffuserControllerPdo3.copyFieldValues(data);
				// Setting ret to true marks the data as handled. Any data type not matched above
				// leaves the base result of false.
				ret = true;
			}
		}
		return ret;
	}

	public void setSetpoint(boolean b) {
		this.setpoint = b;
	}

	/**
	 * Does nothing for an inactive node.
	 */
	public void startSave(int newLoopNumber) {
		logger.writeInfo();
		if( super.isActive() ) {
			Sdo sdo = super.getSdoList().getSdoByIndex(5);
			// The new loop number is first written into field 1 of the local SDO 5, and the
			// listeners then receive a write request for that SDO addressed to this single node.
			sdo.setFieldValueAtIndex(1, newLoopNumber);
			SdoRequest sdoR = new SdoRequest(sdo,true,true);
			fireNodeRequestChange(
					NetworkRequestType.Write,
					AddrType.Single,
					sdoR
			);
		}
	}

	@Override
	public int getTypeCode() {
		return NodeType.DIFFUSER;
	}

	@Override
	public int getHostTypeCode() {
		return NodeType.DIFFUSER;
	}

	public boolean isTypeValid() {
		return false;
	}
	@Override
	public List<NetworkCompareMessage> generateCompareListForVerify(Node savedNode) {
		// Appends to the list returned by the base class. A motor fault adds an error and
		// over-current adds a warning.
		List<NetworkCompareMessage> generateCompareListForVerify = super.generateCompareListForVerify(savedNode);
		// error
		if( this.isMotorFault() ) {
			generateCompareListForVerify.add(
				new NetworkCompareMessage(
						this, NetworkCompareMessage.Type.Error, 
						"MotorFault"
			));
		}
		// warning
		if( this.isMotorOverCurrent() ) {
			generateCompareListForVerify.add(
				new NetworkCompareMessage(
						this, NetworkCompareMessage.Type.Warning, 
						"OverCurrent"
			));
		}
		
		// isPressureEnabled unboxes SDO 35 field 3 and throws NullPointerException if that value
		// is null. With pressure enabled, diffuser type 0 is reported as an error.
		if( this.isPressureEnabled() ) {
			if( this.getDiffuserType() == 0 ) {
				generateCompareListForVerify.add(
					new NetworkCompareMessage(
							this, NetworkCompareMessage.Type.Error, 
							"Diffuser Type '0' not allowed when 'Pressure Present' ('Flow Setup')."
				));
			}
		}
		return generateCompareListForVerify;
	}
	
	@Override
	public <T> T getFieldValueForNonMappedPdoData(String name) {
		// Searches PDO 1, then PDO 2, then PDO 3, using -1 as "not found". The first PDO with a
		// field of that name that is not mapped to an SDO wins, and null is returned if none has
		// one.
		int dfPdo1 = this.diffuserControllerPdo1.getFieldByNameAndIsNotMappedToSdo(name);
		if( dfPdo1!=-1 ) {
			return diffuserControllerPdo1.getFieldValueAtIndex(dfPdo1);
		}
		int dfPdo2 = this.diffuserControllerPdo2.getFieldByNameAndIsNotMappedToSdo(name);
		if( dfPdo2!=-1 ) {
			return diffuserControllerPdo2.getFieldValueAtIndex(dfPdo2);
		}
		int dfPdo3 = this.diffuserControllerPdo3.getFieldByNameAndIsNotMappedToSdo(name);
		if( dfPdo3!=-1 ) {
			return diffuserControllerPdo3.getFieldValueAtIndex(dfPdo3);
		}
		return null;
	}
}
