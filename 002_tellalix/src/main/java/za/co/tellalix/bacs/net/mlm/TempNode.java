/*
 * Exposes one temperature node's configuration and live readings. Configuration values come from
 * numbered SDO entries in the inherited SDO list, and each is read by casting a field value. A
 * field of another type throws ClassCastException, and a null Boolean or Integer throws
 * NullPointerException on unboxing. Live readings come from two PDO objects built over that same
 * SDO list. update copies incoming PDO values into them, and the delegating accessors read from
 * them. WallStatNode inherits all of this.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.bacs.net.data.DataField;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.OccupancyPDO3;
import za.co.tellalix.bacs.net.data.Pdo;
import za.co.tellalix.bacs.net.data.RealField;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.TemperaturePDO1;

public class TempNode extends Node {

	private static final long serialVersionUID = -1078335153998627307L;
	@XmlElement(required = true)
	private TemperaturePDO1 temperaturePDO1;
	@XmlElement(required = true)
	private OccupancyPDO3 occupancyPdo3;

	
	/**
	 * Creates neither PDO, so the accessors that delegate to them need those fields populated some
	 * other way before use.
	 */
	public TempNode() {
		
	}
	
	public TempNode(int pChannelNo, int pNodeType, int pNodeId, int[] pData) {
		super(pChannelNo, pNodeType, pNodeId, pData);
		// Both PDOs are built over the SDO list that the superclass constructor set up.
		temperaturePDO1 = new TemperaturePDO1(getSdoList());
		occupancyPdo3 = new OccupancyPDO3(getSdoList());
	}
	
	public TempNode(int pChannelNo, int pNodeType, int pNodeId) {
		this(pChannelNo, pNodeType, pNodeId, new int[] {});
	}

	@Override
	public int[] getSdosToQ() {
		// These are the SDO indices reported for this node type; WallStatNode replaces them with a
		// longer list.
		return new int[] { 1, 2, 3, 4, 24, 25, 40, 41, 42, 43 };
	}

	public double getSetpoint1() {
		// SDO 11 carries setpoint 1 in field 1 and the PDO dead band, read by getPdoDeadBand, in
		// field 2.
		Sdo sdo = getSdoList().getSdoByIndex(11);
		double setpoint = (Double) sdo.getFieldValueAtIndex(1);
		RealField rd = (RealField) sdo.getFieldByIndex(1);
		rd.getUnitScaleType();
		rd.getUnitScaleSubType();
		return setpoint;
	}
	
	public double getSetpoint2() {
		logger.writeInfo("Setpoint2 not implemented");
		return 0.0;
	}

	public String getTempUnit() {
		// SDO 10 field 1 is the same field getTemp reads, so the unit returned here belongs to
		// that temperature.
		Sdo sdo = getSdoList().getSdoByIndex(10);
		RealField rf = (RealField) sdo.getFieldByIndex(1);
		return rf.getData().gextUnit();
	}


	/**
	 * Return temperatureCelsiusSdo field
	 */
	public double getTemp() {
		Sdo sdo = getSdoList().getSdoByIndex(10);
		double temp = (Double) sdo.getFieldValueAtIndex(1);
		return temp;
	}
	
	public double getTempCO() {
		Sdo sdo = getSdoList().getSdoByIndex(10);
		// Field 2 of SDO 10 is a second reading, separate from field 1 read by getTemp.
		double tempDegCel =  (Double) sdo.getFieldValueAtIndex(2);

		RealField rd = (RealField) sdo.getFieldByIndex(2);
		
		return tempDegCel;
		
	}

	public double getPdoDeadBand() {
		return (Double) getSdoList().getSdoByIndex(11).getFieldValueAtIndex(2);
	}

	public boolean isTempEnabled() {
		// SDO 12 is a flag block. Its fields 1 to 7 are read, in that order, by isTempEnabled,
		// isCoEnabled, isSpEnabled, isCntrlOverrideEnabled, isReheatOff, isFahrenheitEnabled and
		// isExtMode.
		return (Boolean) getSdoList().getSdoByIndex(12).getFieldValueAtIndex(1);
	}

	public boolean isCoEnabled() {
		return (Boolean) getSdoList().getSdoByIndex(12).getFieldValueAtIndex(2);
	}

	public boolean isSpEnabled() {
		return (Boolean) getSdoList().getSdoByIndex(12).getFieldValueAtIndex(3);
	}

	public boolean isCntrlOverrideEnabled() {
		return (Boolean) getSdoList().getSdoByIndex(12).getFieldValueAtIndex(4);
	}

	public boolean isReheatOff() {
		return (Boolean) getSdoList().getSdoByIndex(12).getFieldValueAtIndex(5);
	}

	public boolean isFahrenheitEnabled() {
		return (Boolean) getSdoList().getSdoByIndex(12).getFieldValueAtIndex(6);
	}
	
	public boolean isOccupancyOverrideUnoccupied() {
		// SDO 48 field 1 is an override code. A value of 1 makes this method true, 2 makes
		// isOccupancyOverrideOccupied true, and any other value, for example 0, makes both false.
		int val=(Integer)getSdoList().getSdoByIndex(48).getFieldValueAtIndex(1);
		if (val==1)
			return true;
		return false;
	}
	
	public boolean isOccupancyOverrideOccupied() {
		int val=(Integer)getSdoList().getSdoByIndex(48).getFieldValueAtIndex(1);
		if (val==2)
			return true;
		return false;
	}
	
	public boolean isExtMode() {
		return (Boolean) getSdoList().getSdoByIndex(12).getFieldValueAtIndex(7);
	}

	@Override
	public boolean update(DataObject data,	DataObjectState dataObjectState) {
		// The superclass gets the first claim, and only data it did not handle is matched against
		// this node's PDOs here.
		boolean ret = super.update(data, dataObjectState);
		if (!ret) {
			if (data instanceof Pdo) {
				Pdo curPdo = (Pdo) data;
				// Any Pdo the superclass declined sets this node's loop number, whether or not it
				// matches one of the two types below.
				this.setLoopNo(curPdo.getLoopNo());
			}
			if (data instanceof TemperaturePDO1) {

				// The comparison runs before copying; after the copy the held PDO would already
				// equal the incoming one, and no change would be fired.
				boolean hasNewValue = !temperaturePDO1.equals(data);
				if (hasNewValue) {
					fireNodeUpdateDataObjectChanged(data, -1);
				}
				TemperaturePDO1 tempPdo1 = (TemperaturePDO1) data;
				// Values are copied into the held PDO, so the same held instance stays in place.
				temperaturePDO1.copyFieldValues(data);
				ret = true;
			} else if (data instanceof OccupancyPDO3) {
				boolean isWallStat = this instanceof WallStatNode;
				boolean hasNewValue = !occupancyPdo3.equals(data);
				if (hasNewValue) {
					fireNodeUpdateDataObjectChanged(data, -1);
				}
				occupancyPdo3.copyFieldValues(data);
				ret = true;
			}
			boolean isWallStat = this instanceof WallStatNode;
		}
		return ret;
	}

	/**
	 * Collects seven fields of a TemperaturePDO1, at array indices 4 through 10, in that order.
	 */
	private static ArrayList<DataField> getSdo12orTempCmdFromTempPDO1(TemperaturePDO1 tempPdo1) {
		ArrayList<DataField> fields = new ArrayList<DataField>();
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

	/**
	 * Returns the same value as getOccupancyCount.
	 */
	public int occupancyCount() {
		return occupancyPdo3.getCount();
	}
	
	public boolean isOccupancyTimeXElapsed() {
		return occupancyPdo3.isOccupancyTimeXElapsed();
	}

	public boolean isOccupancyTimeYElapsed() {
		return occupancyPdo3.isOccupancyTimeYElapsed();
	}

	public boolean isOccupied() {
		return occupancyPdo3.isOccupied();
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


	
	public int getTimerXCurCount(){
		return occupancyPdo3.getTimerXCurCount();
	}
	
	public double occupancyDelay1(){
		// SDO 47 holds two integer delays, field 1 read here and field 2 read in occupancyDelay2,
		// each widened to double.
		Sdo sdo = getSdoList().getSdoByIndex(47);
		int delay=(Integer) sdo.getFieldValueAtIndex(1);
		double delayValue=(double)delay;
		return delayValue;
	}
	
	public int getTimerYCurCount(){
		return occupancyPdo3.getTimerYCurCount();
	}
	
	public double occupancyDelay2(){
		Sdo sdo = getSdoList().getSdoByIndex(47);
		int delay=(Integer) sdo.getFieldValueAtIndex(2);
		double delayValue=(double)delay;
		return delayValue;
	}
	
	public double getTotalFlow(){
		// Total flow is field 1 of SDO 49.
		Sdo sdo = getSdoList().getSdoByIndex(49);
		double val=(Double) sdo.getFieldValueAtIndex(1);
		return val;
	}
	
	public int getOccupancyCount(){
		return occupancyPdo3.getCount();
	}
	
	/**
	 * This test is narrower than isSettingsNode, because the CO flag alone does not count here.
	 */
	public boolean hasConfSettings() {
		
		if (isTempEnabled() || isSpEnabled() || isCntrlOverrideEnabled())
			return true;
		
		return false;
	}
	
	public boolean isBackoffBandNode(){
		// Requires both the SDO 12 override flag and the occupancy-mode override reported by PDO1.
		if (isCntrlOverrideEnabled() && isCntrlOverrideOccupancyMode())
			return true;
		else
			return false;
	}

	/**
	 * Logs every flag it tests. Since isBackoffBandNode needs isCntrlOverrideEnabled, isBo never
	 * changes the result on its own.
	 */
	public boolean isSettingsNode() {
		String serial = this.getSerialNumber();
		boolean istemp = this.isTempEnabled();
		boolean isSp = this.isSpEnabled();
		boolean isCo = this.isCoEnabled();
		boolean isBo = this.isBackoffBandNode();
		boolean isCtrlO = this.isCntrlOverrideEnabled();
		logger.writeInfo(serial + " " + istemp + " " + isSp + " " + isCo + " " + isBo + " " + isCtrlO + "||" + this.isCntrlOverrideOccupancyMode());
		
		if (istemp || isSp || isCo || isBo || isCtrlO)
			return true;

		return false;
	}

	/**
	 * Looks the name up among the unmapped fields of PDO1 first, then PDO3, where -1 means not
	 * found, and returns null when neither has it. The result is cast unchecked to whatever type
	 * the caller expects.
	 */
	@Override
	public <T> T getFieldValueForNonMappedPdoData(String name) {
		int pdo1Index = temperaturePDO1.getFieldByNameAndIsNotMappedToSdo(name);
		if (pdo1Index != -1){
			return temperaturePDO1.getFieldValueAtIndex(pdo1Index);
		}
		int pdo3Index = occupancyPdo3.getFieldByNameAndIsNotMappedToSdo(name);
		if (pdo3Index != -1){
			return occupancyPdo3.getFieldValueAtIndex(pdo3Index);
		}
		return null;
	}
}
