/*
 * Models a fan coil controller node on top of FanCoilWallStatNode, turning its configuration SDOs
 * and status PDO data into typed queries. Most getters fetch one field by SDO index and field
 * index and cast it, such as SDO 77 for wired outputs and SDO 84 for valve mode, so a field of the
 * wrong type or a null surfaces as a cast or unboxing exception. Operation mode, occupancy and
 * fallback flags come from the inherited PDO state instead. update and verify extend the base
 * class: the first may take the loop number from a PDO, and the second appends wiring consistency
 * errors.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.List;

import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.FanCoilPdo2;
import za.co.tellalix.bacs.net.data.LookupBitField;
import za.co.tellalix.bacs.net.data.Pdo;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.Ref;

public class FanCoilNode extends FanCoilWallStatNode {

	private static final long serialVersionUID = -8309294064123678059L;

	/**
	 * Held only in memory through setSetpoint and never read from an SDO.
	 */
	private boolean setpoint;

	/**
	 * These are the possible results of getValveModeIndex.
	 */
	public static final int indexValveModeOnOff = 0;
	public static final int indexValveModeZeroTo10vIndex = 1;
	public static final int indexValveModeTwoTo10vIndex = 2;
	public static final int indexValveModeSixWay10vHotIndex = 3;
	public static final int indexValveModeSixWay10vColdIndex = 4;

	@SuppressWarnings("unused")
	private FanCoilNode() {
		// empty constructor required for jaxb de-serialization
	}

	public FanCoilNode(int channelNo, int id, int[] data) {
		super(channelNo, id, data);
	}

	@Override
	public int[] getSdosToQ() {
		// Returns a fresh array on every call, so callers may change it freely.
		return new int[] { 1, 2, 3, 4, 8, 9, 22, 23, 24, 25, 26, 27 };
	}

	public boolean isHeatMode() {
		if (getOperationStatus() == FanCoilPdo2.OperationStatus.Heating) {
			return true;
		}

		return false;
	}

	public boolean isIdleMode() {
		if (getOperationStatus() == FanCoilPdo2.OperationStatus.Idle) {
			return true;
		}

		return false;
	}

	public boolean isCoolMode() {
		if (getOperationStatus() == FanCoilPdo2.OperationStatus.Cooling) {
			return true;
		}

		return false;
	}

	public boolean isHeaterOn() {
		// Reads field 2 of SDO 69 and unboxes it to boolean, so a null field value throws
		// NullPointerException.
		return (boolean) getSdoList().getSdoByIndex(69).getFieldValueAtIndex(2);
	}

	/**
	 * This method and the three below return fixed values whatever the device data; the heater
	 * always reads as disabled.
	 */
	public boolean isButtonPressed() {
		return false;
	}

	public boolean isMotorManualMode() {
		return false;
	}

	public boolean isHeaterManualMode() {
		return false;
	}

	public boolean isHeaterDisabled() {
		return true;
	}

	public int toInt(boolean b) {
		if (b) {
			return 1;
		}

		return 0;
	}

	public boolean toBooleanPrimitve(int i) {
		// Any nonzero value is true, for example 2 or -1.
		if (i != 0) {
			return true;
		}
		return false;
	}

	public boolean isSetpoint() {
		return this.setpoint;
	}

	public int getGain() {
		// Gain and reset rate are fields 3 and 4 of SDO 8.
		return (int) getSdoList().getSdoByIndex(8).getFieldValueAtIndex(3);
	}

	public int getResetRate() {
		return (int) getSdoList().getSdoByIndex(8).getFieldValueAtIndex(4);
	}

	public int getDeadBand() {
		return 0;
	}

	public String getExtendedDeviceName() {
		return (String) getSdoList().getSdoByIndex(9).getFieldValueAtIndex(1);
	}

	byte[] concat(byte[] A, byte[] B) {
		int aLen = A.length;
		int bLen = B.length;
		// Builds a new array holding A then B, so {1,2} and {3} give {1,2,3}; a null argument
		// throws NullPointerException.
		byte[] C = new byte[aLen + bLen];
		System.arraycopy(A, 0, C, 0, aLen);
		System.arraycopy(B, 0, C, aLen, bLen);
		return C;
	}

	@Override
	public synchronized boolean update(DataObject data, DataObjectState dataObjectState, Ref<Boolean> hadNewPdoData) {
		boolean ret = super.update(data, dataObjectState, hadNewPdoData);

		// A PDO sets the loop number only when the base class returns false; a true result leaves
		// the loop number unchanged.
		if (!ret) {

			if (data instanceof Pdo) {
				Pdo curPdo = (Pdo) data;

				setLoopNo(curPdo.getLoopNo());
			}
		}

		return ret;
	}

	public void setSetpoint(boolean b) {
		this.setpoint = b;
	}

	public boolean isTypeValid() {
		return false;
	}

	@Override
	public List<NetworkCompareMessage> generateCompareListForVerify(Node savedNode) {
		List<NetworkCompareMessage> generateCompareListForVerify = super.generateCompareListForVerify(savedNode);
		return generateCompareListForVerify;
	}

	public int getColdHotValveCombinedPerc() {
		// Cold wins when it is nonzero, and the chosen value is halved by integer division: cold 0
		// with hot 75 gives 37, and cold 30 with hot 80 gives 15.
		int coldPerc = getColdValvePerc();
		int hotPerc = getHotValvePerc();

		if (coldPerc != 0) {
			return coldPerc / 2;
		}

		return hotPerc / 2;
	}

	@Override
	public int getTypeCode() {
		return 4;
	}

	@Override
	public int getHostTypeCode() {
		return 4;
	}

	public boolean isWiredHeaterElement() {
		// Fields 1 to 7 of SDO 77 tell which outputs are wired, and each is cast to boolean.
		return (boolean) getFieldValue(77, 1);
	}

	public boolean isWiredThreeSpeedFan() {
		return (boolean) getFieldValue(77, 2);
	}

	public boolean isWiredOnOffAcCold() {
		return (boolean) getFieldValue(77, 3);
	}

	public boolean isWiredOnOffAcHot() {
		return (boolean) getFieldValue(77, 4);
	}

	public boolean isWiredEcFan() {
		return (boolean) getFieldValue(77, 5);
	}

	public boolean isWiredModulatedColdValve() {
		return (boolean) getFieldValue(77, 6);
	}

	public boolean isWiredModulatedHotValve() {
		return (boolean) getFieldValue(77, 7);
	}

	public void getFanInfo(Ref<Integer> refPerc, Ref<String> refStrStatus, Ref<Boolean> refIsActive) {
		// An EC fan is checked first and wins over a three-speed relay fan when both are wired.
		// With neither wired, the fan is reported inactive at 0%.
		if (isWiredEcFan()) {
			refIsActive.set(true);
			int pos = getFanSpeedPerc();
			refPerc.set(pos);
			refStrStatus.set("Fan " + getFanSpeedPerc() + "%");
		} else if (isWiredThreeSpeedFan()) {
			refIsActive.set(true);
			int pos = getRelayFanSpeedPerc();
			refPerc.set(pos);
			refStrStatus.set("Fan " + getRelayFanSpeedStr());
		} else {
			refIsActive.set(false);
			refPerc.set(0);
			refStrStatus.set("Fan Connectors Not Use");
		}
	}

	@Override
	public void verify(List<NetworkCompareMessage> msgs) {
		super.verify(msgs);

		// These wiring rules run after the base checks. For example, on/off cold with a modulated
		// hot valve and no modulated cold valve breaks both the first and the third rule, so two
		// errors are added.
		if ((isWiredOnOffAcCold() || isWiredOnOffAcHot())
				&& (isWiredModulatedColdValve() || isWiredModulatedHotValve())) {
			msgs.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Error,
					"OnOff AC can not be used with Modulated Valves."));
		}

		if (!isWiredOnOffAcCold() && isWiredOnOffAcHot()) {
			msgs.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Error,
					"When only using one OnOff output the Cold must be used."));
		}

		if (!isWiredModulatedColdValve() && isWiredModulatedHotValve()) {
			msgs.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Error,
					"When only using one Modulated valve output the Cold must be used."));
		}
	}

	/**
	 * 
	 * @return 0=on/off, 1 = 0-10v, 2=2-10V, 3=6 way heat, 4=6 way cold
	 */
	public int getValveModeIndex() {
		// The mode is field 2 of SDO 84 read as a LookupBitField, so that field must hold that
		// type or the cast fails.
		LookupBitField lbf = (LookupBitField) this.getDataFieldFromSdos(84, 2);
		int index = (int) lbf.gextValue();

		return index;
	}

	public boolean isValveMode6Way10VHot() {
		boolean is = (getValveModeIndex() == indexValveModeSixWay10vHotIndex);
		return is;
	}

	public boolean isValveMode6Way10VCold() {
		boolean is = (getValveModeIndex() == indexValveModeSixWay10vColdIndex);
		return is;
	}

	public boolean isValveModeOnOff() {
		boolean is = (getValveModeIndex() == indexValveModeOnOff);
		return is;
	}

	public boolean isValveMode0To10V() {
		boolean is = (getValveModeIndex() == indexValveModeZeroTo10vIndex);

		return is;
	}

	public boolean isValveMode2To10V() {
		boolean is = (getValveModeIndex() == indexValveModeTwoTo10vIndex);

		return is;
	}

	public double get6WayMidPointVoltage() {
		double val = (double) getFieldValue(84, 1);

		return val;
	}

	public boolean isDualMode() {
		boolean on = (boolean) getFieldValue(64, 3);

		return on;
	}

	public boolean isCoHotEnabled() {
		// Needs both dual mode and the change-over input in use.
		boolean on = isDualMode() && isChangeOverInputInUse();
		return on;
	}

	public FanCoilPdo2.OperationStatus getMode() {
		return getOperationStatus();
	}

	public boolean getOccupancyState() {
		// Returns the inverse of isUnOccupied.
		return !isUnOccupied();
	}

	/**
	 * Field 7 of SDO 13, use diffuser data, which the fan coil setup writes for multi-zone.
	 */
	public boolean isMultiLoopEnabled() {
		return (boolean) getFieldValue(13, 7);
	}

	/**
	 * One flag per loop from SDO 89, loop 1 first, as the fan coil zone grouping writes them.
	 */
	public ArrayList<Boolean> getLinkedZones() {
		ArrayList<Boolean> zones = new ArrayList<Boolean>();
		Sdo sdo = getSdoList().getSdoByIndex(89);
		// Field indexes run from 1 to getFieldCount inclusive. Values stay boxed, so a null field
		// is added as null rather than failing.
		for (int i = 1; i <= sdo.getFieldCount(); i++) {
			zones.add((Boolean) sdo.getFieldValueAtIndex(i));
		}
		return zones;
	}

	public boolean isManualControlInUse() {
		// These three flags come from the PDO objects held by the base class rather than from
		// SDOs.
		boolean enabled = fancoilPdo2.isManualControlInUse();
		return enabled;
	}

	public boolean isFallBackNoDiffuser() {
		boolean enabled = fancoilPdo1.isFallBackNoDiffuser();
		return enabled;
	}

	public boolean isFallBackNoMaster() {
		boolean enabled = fancoilPdo1.isFallBackNoMaster();
		return enabled;
	}
}
