/*
 * Wall thermostat node built on TempNode. It sorts battery voltage, RSSI and TX interval into a
 * three-level Status with a display colour, and it works out CO2 and RHT capability from the
 * hardware revision and live readings. Static classifiers take raw values, and instance wrappers
 * read the node's own values and delegate to them. The Ref argument receives the Status next to
 * the returned colour. verify appends NetworkCompareMessages for battery, timeout, firmware, CO2
 * setpoint and LCD configuration, and hardware revision.
 */
package za.co.tellalix.bacs.net.mlm;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;

import za.co.tellalix.bacs.net.data.BcdField;
import za.co.tellalix.bacs.net.data.BitField;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.enums.ModeCo2RhtOverride;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.FilterString;
import za.co.tellalix.tools.Ref;

public class WallStatNode extends TempNode implements FilterString {
	/**
	 * Returned for Good, so a healthy reading shows in this neutral colour and only Alright and
	 * Problem are highlighted.
	 */
	public static final Color colorControl = new Color(214, 217, 223);
	private static final long serialVersionUID = 2148481987949334896L;

	public WallStatNode() {
	}

	public WallStatNode(int channelNo, int id, int[] data) {
		super(channelNo, id, data);
	}

	public WallStatNode(int channelNo, int id) {
		this(channelNo, id, new int[] {});
	}

	/**
	 * A new array is built on every call, so a caller can change it without affecting later calls.
	 */
	public int[] getSdosToQ() {
		int toQ[] = { 1, 2, 3, 4, 11, 13, 24, 25, 40, 41, 42, 43, 44, 45, 46, 47, 50 };
		return toQ;
	}

	/**
	 * Returns null, not an empty list, so callers must check for null before iterating.
	 */
	public List<NetworkCompareMessage> compareSerializable(Serializable obj) {
		List<NetworkCompareMessage> msgs = null;
		return msgs;
	}

	/**
	 * Reads SDO 61, field 1. The cast throws ClassCastException if that field is not a BcdField.
	 */
	public String getWirelessDcSerialNumber() {
		Sdo sdo = getSdoList().getSdoByIndex(61);
		BcdField fieldByIndex = (BcdField) sdo.getFieldByIndex(1);
		String serial = fieldByIndex.getData().getBcdStrValue();
		return serial;
	}

	public enum Status {
		Good,Alright,Problem;
	}
	
	/** A voltage of 0 is treated as Good. */
	public static Status getBatteryStatus(double voltage){
		// Zero is checked before the thresholds, so it counts as Good rather than Problem. Both
		// bounds are inclusive: 2.8 gives Problem, 2.9 and 3.0 give Alright, 3.05 gives Good, and
		// a negative value gives Problem.
		if (voltage == 0)
			return Status.Good;
		if (voltage <= 2.8)
			return Status.Problem;
		if (voltage <= 3.0)
			return Status.Alright;
		return Status.Good; 
	}
	
	public Status getBatteryStatus() {
		double voltage = getBatteryVoltage();
		Status batteryStatus = getBatteryStatus(voltage);
		return batteryStatus; 
	}

	public static Color getBatteryStatusColor(Ref<Status> status, double voltage) {
		Status status1 = getBatteryStatus(voltage);
		status.set(status1);
		// Every Status constant returns inside the switch; the trailing return only satisfies the
		// compiler.
		switch (status1) {
		case Good:
			return colorControl;
		case Alright:
			return Color.yellow;
		case Problem:
			return Color.red;
		}
		return colorControl;
	}

	public Color getBatteryStatusColor(Ref<Status> status) {
		double voltage = getBatteryVoltage();
		Color batteryStatusColor = getBatteryStatusColor(status, voltage);
		return batteryStatusColor;
	}

	public static Color getRssiStatusColor(Ref<Status> status, double rssiDb) {
		// Both thresholds are inclusive: -95 gives Problem, -90 and -85 give Alright, and -80
		// gives Good.
		if (rssiDb <= -95) {
			status.set(Status.Problem);
			return Color.red;
		} else if (rssiDb <= -85) {
			status.set(Status.Alright);
			return Color.yellow;
		} else {
			status.set(Status.Good);
			return colorControl;
		}
	}

	public Color getRssiStatusColor(Ref<Status> status) {
		double rssiDb = getRssiDb();
		Color color = getRssiStatusColor(status, rssiDb);
		return color;
	}
	

	/** What colour should we make the TX interval time? */
	public Color getTxIntervalStatusColor(Ref<Status> status){
		// Values of 1300 or more give Problem, values from 660 up to below 1300 give Alright, and
		// anything lower gives Good.
		double intValue = getTxInterval();
		if (intValue >= 1300) {
			status.set(Status.Problem);
			return Color.red;
		} else if (intValue >= 660) {
			status.set(Status.Alright);
			return Color.yellow;
		} else {
			status.set(Status.Good);
			return colorControl;
		}		
	}
	
	public int getTypeCode() {
		return 7;
	}

	public int getHostTypeCode() {
		return 10;
	}

	/** Will we ask Wallstat for WtoC CO2 data? */
	public boolean isCO2Capable(){
		// The first test needs the revision to equal exactly 4.5. A revision of 4.6 passes only
		// through the second test, with a CO2 reading above 100.
		if (getHwRevisionAsDouble() != null && getHwRevisionAsDouble() == 4.5) {
			return true;
		} else if (getCO2Value() != null && getCO2Value() > 100.0) {
			return true;
		}
		return false;
	}
	
	/** Does the Wallstat look like it might have a broken CO2 sensor? Normally
	 * you'd ask this only if <code>isCO2Capable()</code> returns true. */
	public boolean isCO2SensorFaulty(){
		// Needs a revision of at least 4.5 and a CO2 reading of exactly 0. A null reading is not
		// counted as a fault.
		if (getHwRevisionAsDouble() != null && getHwRevisionAsDouble() >= 4.5) {
			if (getCO2Value() != null && getCO2Value() == 0) {
				return true;
			}
		}	
		return false;
	}
	

	/** Does this display Vent CO2 levels on the LCD (true) or comfort CO2 (false)? */
	public Boolean isCo2DisplayEnabled(){
		// Reads SDO 50, field 4. The result may be null, and verify skips its display checks in
		// that case.
		Boolean enabled = (Boolean) getFieldValue(50, 4);
		return enabled;
	}
	
	/**
	 * The field's single bit (a Boolean, not its option label) indexes the options, CO2 then RhtOnly.
	 */
	public ModeCo2RhtOverride getCo2RhtOverrideMode() {
		// An out-of-range value throws ArrayIndexOutOfBoundsException.
		return ModeCo2RhtOverride.values()[((BitField) getSdoList().getSdoByIndex(75).getFieldByIndex(1)).gextValue()];
	}

	/** The sensor slot reports relative humidity instead of CO2 in RhtOnly mode. */
	@Override
	public boolean isRhtPresent() {
		// Short-circuits, so SDO 75 is read only when a CO2 sensor is present.
		return isCO2Present() && getCo2RhtOverrideMode() == ModeCo2RhtOverride.RhtOnly;
	}

	/**
	 * The high RHT setpoint comes from the same source as the high CO2 setpoint.
	 */
	public Double getRhtSetpointHighFromSdo() {
		return getCO2SetpointHighFromSdo();
	}

	public Status getRfStatus() {
		// The Good seed is always overwritten, so the result depends only on the RSSI thresholds.
		Ref<Status> status = new Ref<Status>(Status.Good);
		getRssiStatusColor(status);
		return status.get();
	}

	public boolean wirelessContactLoss() {
		// A voltage of 0 rates Good, so a zero reading alone never counts as contact loss.
		boolean timedOut = hasTimedOut() || getBatteryStatus() == Status.Problem;
		return timedOut;
	}
	
	@Override
	public void verify(List<NetworkCompareMessage> msgs) {

		// The battery and timeout messages are produced only for wireless devices.
		if (isWirelessDevice()) {
			
			Status batteryStatus = getBatteryStatus();
			switch (batteryStatus) {
			case Alright:
				msgs.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Info, "Low battery"));
				break;
			case Good:
				break;
			case Problem:
				msgs.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Warning, "Flat battery"));
				break;
			}
			
			if (hasTimedOut()) {
				msgs.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Warning, "No communication from Wallstat.  Is Wallstat on?  Check battery."));	
			}
			
		}
		
		double firmwareVersion = getFirmwareRevisionAsDouble();
		if (isCO2Capable()){

			// Below 4.08 only the setpoint checks are skipped. The LCD display check further down
			// still runs.
			if (firmwareVersion < 4.08) {
				msgs.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Error, "This Wallstat does not support firware versions below 4.08."));
			} else {
				// Now for the more detailed checks.
				double co2SetpointHigh = getCO2SetpointHighFromPdo();
				double co2SetpointLow = getCO2SetpointLowFromPdo();
				
				// Comfort mode is tested first, so if both DiffuserNode flags are set, the comfort
				// rules apply. Comfort mode needs both setpoints to be nonzero.
				if (DiffuserNode.ixsComfortTemperatureEnable()){
					// Both set points must be nonzero
					boolean highAndLowSet = !(co2SetpointLow==0d) && !(co2SetpointHigh==0d);
					if (!highAndLowSet){
						msgs.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Error, "CO2 setup problem.  Please run CO2 wizard to fix."));
					}
				} else if (DiffuserNode.ixsVentilationCo2Enabled()){
					// This passes only when low is 0 and high is nonzero. For example, low 0 and
					// high 1000 adds nothing, while low 400 and high 1000 adds an error.
					if (!(co2SetpointLow == 0d) || (co2SetpointHigh == 0d)){
						msgs.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Error, "CO2 setup problem.  Please run CO2 wizard to fix."));					
					}
				} 
			}
			
			// In comfort mode an LCD set to vent CO2 is only Info. In ventilation mode an LCD not
			// set to vent CO2 is an Error.
			Boolean wallstatLcdDisplayIsForVentCo2 = isCo2DisplayEnabled();
			if (wallstatLcdDisplayIsForVentCo2 != null){
				if (DiffuserNode.ixsComfortTemperatureEnable()){
					if (wallstatLcdDisplayIsForVentCo2){
						msgs.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Info, "Wallstat LCD display set to CO2.  See \"Setup/Display Setup/Enable CO2 Display\"."));
					}	
				} else if (DiffuserNode.ixsVentilationCo2Enabled()){
					if (!wallstatLcdDisplayIsForVentCo2){
						msgs.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Error, "CO2 setup problem.  Wallstat LCD display set to Comfort CO2.  Please run CO2 wizard to fix."));
					}	
				} 
			}			
		}
		
		// A null revision becomes 0 and is reported as invalid, so the message shows "0.0".
		double hardwareVersion = (getHwRevisionAsDouble() != null ? getHwRevisionAsDouble() : 0d);
		if (hardwareVersion == 0d) {
			msgs.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Error, "Invalid hardware version \"" + hardwareVersion + "\""));
		}
		
	}

}
