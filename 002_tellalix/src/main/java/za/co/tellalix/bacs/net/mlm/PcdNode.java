/*
 * Pressure control damper node. It reads configuration and motor status from the node's SDO list
 * by fixed SDO and field indexes, and live motor and pressure state from a PcdPdo2 built over that
 * list. Minimum and maximum flow come from SDO 35 when the matching enable flag is set. Otherwise
 * they come from a quadratic-times-power formula whose coefficients are looked up in the shared
 * static diffuser table by diffuser type and neck size in mm. update lets the base class try
 * first, then takes in PcdPdo2 frames and fires a change event when the values differ.
 */
package za.co.tellalix.bacs.net.mlm;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.bacs.net.data.BitData;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.LharByteArray;
import za.co.tellalix.bacs.net.data.PcdPdo2;
import za.co.tellalix.bacs.net.data.Pdo;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.data.flowCoefs.DiffuserTypeCoefTable;
import za.co.tellalix.bacs.net.data.flowCoefs.FlowCoefs;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;

public class PcdNode extends Node {
	private static final long serialVersionUID = -8309294064123678058L;

	/**
	 * Shared by all PCD nodes and null until assigned elsewhere. It must be set before getMinFlow
	 * or getMaxFlow fall back to calculateFlow, because getFlowCoefs dereferences it.
	 */
	public static DiffuserTypeCoefTable diffTypeCoefTable=null;
	
	private boolean master;
	private boolean setpoint;
	
	@XmlElement(required = true)
	private PcdPdo2 pcdPdo2;
	
	@Override
	public int[] getSdosToQ() {
		// A new array on each call, listing the SDO indexes to query for this node type.
		return new int[]{1,2,3,4, 8,9, 22,23,24,25,26,27};
	}
	
	private PcdNode(){}
		
	public PcdNode(int channelNo, int id, int[] data){
		super(channelNo, NodeType.PCD, id, data);
		
		// Built after the super constructor, because it needs the SDO list that the base class
		// sets up from data.
		pcdPdo2 = new PcdPdo2(getSdoList());
	}
	
	public int getMotorGoto() {
		Sdo sdo = this.getSdoList().getSdoByIndex(14);
		int motorGoto = (int) sdo.getFieldValueAtIndex(1);
		return motorGoto;
	}
	
	/**
	 * A fixed range of 0 to 100, whatever the device data says.
	 */
	public int getMotorMin() {
		return 0;
	}
	
	public int getMotorMax() {
		return 100;
	}
	
	public int getMotorPos() {
		int motorPos = pcdPdo2.getMotorPos();
		return motorPos;
	}
	
	public int getHeatOut() {
		Sdo sdo = this.getSdoList().getSdoByIndex(18);
		int heatOut = (int) sdo.getFieldValueAtIndex(1);
		return heatOut;
	}
	
	public int getHeatMax() {
		Sdo sdo = this.getSdoList().getSdoByIndex(19);
		int heatMax = (int) sdo.getFieldValueAtIndex(1);
		return heatMax;
	}
	
	public boolean isMotorAtMinLimit() {
		Sdo sdo = this.getSdoList().getSdoByIndex(17);
		// SDO 17 holds the motor status flags read here and below: field 3 is the min limit, 4 the
		// max limit, 6 stopped, 7 moving to min and 8 moving to max.
		boolean isMotorAtMin = (boolean) sdo.getFieldValueAtIndex(3);
		return isMotorAtMin;
	}
	
	public boolean isMotorAtMaxLimit() {
		Sdo sdo = this.getSdoList().getSdoByIndex(17);
		boolean isMotorAtMax = (boolean) sdo.getFieldValueAtIndex(4);
		return isMotorAtMax;
	}
	
	public boolean isMotorInitializing() {
		return pcdPdo2.getMotorInitialising();
	}
	
	public boolean isMotorStopped() {
		Sdo sdo = this.getSdoList().getSdoByIndex(17);
		boolean isMotorStopped = (boolean) sdo.getFieldValueAtIndex(6);
		return isMotorStopped;
	}
	
	public boolean isMotorMoveToMinLimit() {
		Sdo sdo = this.getSdoList().getSdoByIndex(17);
		boolean isMotorMoveToMinLimit = (boolean) sdo.getFieldValueAtIndex(7);
		return isMotorMoveToMinLimit;
	}
	
	public boolean isMotorMoveToMaxLimit() {
		Sdo sdo = this.getSdoList().getSdoByIndex(17);
		boolean isMotorMoveToMaxLimit = (boolean) sdo.getFieldValueAtIndex(8);
		return isMotorMoveToMaxLimit;
	}
	
	public boolean isMotorOverCurrent() {
		return pcdPdo2.getMotorOverCurrent();
	}
	
	public boolean isMotorFault() {
		boolean motorFault = pcdPdo2.getMotorFault();
		return motorFault;
	}
	
	public boolean isIdleMode() {
		return pcdPdo2.isIdleMode();
	}
	
	public boolean isButtonPressed() {
		return pcdPdo2.getButtonPressed();
	}
	
	public boolean isMotorManualMode() {
		Sdo sdo = this.getSdoList().getSdoByIndex(12);
		boolean isMotorManual = (boolean) sdo.getFieldValueAtIndex(1);
		return isMotorManual;
	}
	
	public int toInt(boolean b) {
		if(b) return 1;
		else return 0;
	}
	
	/**
	 * Any non-zero value maps to true, so 2 and -1 both give true.
	 */
	public boolean toBooleanPrimitve(int i) {
		if(i==0) return false;
		else return true;
	}
	
	@Override
	public boolean isMaster() {
		return master;
	}
	
	public boolean isSetpoint() {
		return setpoint;
	}
	
	public int getDiffuserType() {
		int result=0;
		// Without an SDO list this returns 0 instead of throwing; the other SDO getters have no
		// such guard.
		if(this.getSdoList()!=null){
			Sdo sdo = this.getSdoList().getSdoByIndex(8);
			result = (int) sdo.getFieldValueAtIndex(1);
		}
		
		return result;
	}
	
	public int getMotorTravelLimit() {
		Sdo sdo = this.getSdoList().getSdoByIndex(8);
		int travelLimit = (int) sdo.getFieldValueAtIndex(2);
		return travelLimit;
	}
	
	public int getGain() {
		Sdo sdo = this.getSdoList().getSdoByIndex(8);
		int gain = (int) sdo.getFieldValueAtIndex(3);
		return gain;
	}
	
	public int getResetRate() {
		Sdo sdo = this.getSdoList().getSdoByIndex(8);
		int resetRate = (int) sdo.getFieldValueAtIndex(4);
		return resetRate;
	}
	
	public int getNeckSize() {
		Object o = this.getSdoList().getSdoByIndex(8).getFieldByArrayIndex(4).getData().gextValue();
		int neckSize = (int) o;
		return neckSize;
	}
	
	public int getNeckSizeMM() {
		BitData d = (BitData) this.getSdoList().getSdoByIndex(8).getFieldByArrayIndex(4).getData();
		int neckSize = getNeckSize();
		String[] options = d.getOptions();
		// An index of 0 or below gives 0. An index inside the options array picks that label and
		// strips "mm", e.g. options {"-","100mm","150mm"} with index 2 give 150. An index past the
		// end is logged and also gives 0, and a label that is not a number after stripping throws
		// NumberFormatException.
		if(neckSize>0){
			if(neckSize<options.length){
				String optionMM = options[neckSize];
				int mm = Integer.parseInt(optionMM.replace("mm", ""));
				return mm;
			}else{
				logger.writeWarning("Neck size index of %d not valid for options '%s'!", neckSize, Arrays.toString(options));
			}
		}
		return 0;
	}
	
	public int getDeadBand() {
		return 0;
	}
	
	public int getHeatCutOff() {
		Sdo sdo = this.getSdoList().getSdoByIndex(24);
		int heatCutOff = (int) sdo.getFieldValueAtIndex(1);
		return heatCutOff;
	}
	
	public int getOccSensitivity() {
		Sdo sdo = this.getSdoList().getSdoByIndex(26);
		int occSensitivity = (int) sdo.getFieldValueAtIndex(1);
		return occSensitivity;
	}
	
	public int getOccLedOnTime() {
		Sdo sdo = this.getSdoList().getSdoByIndex(27);
		int ledOnTime = (int) sdo.getFieldValueAtIndex(1);
		return ledOnTime;
	}
	
	public double getPressure() {
		// Pressure is field 2 of SDO 30; getFlow reads field 1 of the same SDO.
		Sdo sdo = this.getSdoList().getSdoByIndex(30);
		double press16bit = (double) sdo.getFieldValueAtIndex(2);
		return press16bit;
	}
	
	public boolean isPressureEnabled() {
		// SDO 35 carries enable flags in fields 3 to 6, and getMinFlow and getMaxFlow read the min
		// and max flow values from its fields 1 and 2.
		boolean pe = (boolean) getFieldValue(35, 3);
		return pe;
	}
	
	public boolean isPressureDistributeEnabled() {
		boolean pde = (boolean) getFieldValue(35, 4);
		return pde;
	}
	
	public boolean isMinimumFlowControlEnabled() {
		boolean mfce = (boolean) getFieldValue(35, 5);
		return mfce;
	}
	
	public boolean isMaximumFlowControlEnabled() {
		boolean mfce = (boolean) getFieldValue(35, 6);
		return mfce;
	}
	
	public double getPressureFromPdo2() {
		double pressure = pcdPdo2.getPressure();
		return pressure;
	}
	
	public double getPressureSetpoingFromPdo2() {
		double pressure = pcdPdo2.getPressureSetpoint();
		return pressure;
	}
	
	public int getOccupancyPresent() {
		Sdo sdo = this.getSdoList().getSdoByIndex(25);
		int present = (int) sdo.getFieldValueAtIndex(1);
		return present;
	}
	
	public String getExtendedDeviceName() {
		return (String) this.getSdoList().getSdoByIndex(9).getFieldValueAtIndex(1);
	}
	
	/**
	 * Returns a new array holding first followed by second, with length first.length +
	 * second.length; neither input is changed.
	 */
	byte[] concat(byte[] first, byte[] second){
		int aLen = first.length;
		int bLen = second.length;
		byte[] result = new byte[aLen + bLen];
		System.arraycopy(first, 0, result, 0, aLen);
		System.arraycopy(second, 0, result, aLen, bLen);
		return result;
	}
	
	@Override
	public String getFullDeviceName(){
		Object deviceNameObj = this.getSdoList().getSdoByIndex(4).getFieldValueAtIndex(1);
		Object deviceNameExtObj = this.getSdoList().getSdoByIndex(9).getFieldValueAtIndex(1);

		// Both name parts are taken to have one representation. As Strings, each part is trimmed
		// before joining, so "PCD  " and " 12" give "PCD12". As byte arrays, they are joined raw,
		// decoded as UTF-8, and only the whole result is trimmed.
		if(deviceNameObj instanceof String){
			String strDeviceName = (String) deviceNameObj;
			String strDeviceNameExt = (String) deviceNameExtObj;
			String tmpaddr = (strDeviceName.trim() + strDeviceNameExt.trim());
			return tmpaddr;
		}else{
			LharByteArray baDeviceNameRaw = (LharByteArray) deviceNameObj;	
			LharByteArray baDeviceNameExtRaw = (LharByteArray) deviceNameExtObj;
			byte[] bytes = concat(baDeviceNameRaw.bytes, baDeviceNameExtRaw.bytes);
			String s;
			try {
				s = new String(bytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				s = "";
			} 	
			s = s.trim();
			return s;
		}
	}
	
	private double getLEikestad() {
		double retL = 0;
		switch(getNeckSize()){
			case 1:
				retL = -11.7582970238041;
				break;
			case 2:
				retL = -24.8080682440209;
				break;
			case 3:
				retL = -2.876;
				break;
			case 4:
				retL = -20.8994930560528;
				break;
		}
		return retL;
	}
	
	private double getMEikestad() {
		double retM = 0;
		switch(getNeckSize()){
			case 1:
				retM = 21.6220735014013;
				break;
			case 2:
				retM = 46.3827075805197;
				break;
			case 3:
				retM = 31.623;
				break;
			case 4:
				retM = 70.1820092509469;
				break;
		}
		return retM;
	}
	
	private double getM(){
		double retM = 0;
		switch(getNeckSize()){
			case 1:
				retM = 21.6220735014013;
				break;
			case 2:
				retM = 46.3827075805197;
				break;
			case 3:
				retM = 56.3090971557882;
				break;
			case 4:
				retM = 70.1820092509469;
				break;
		}
		return retM;
	}
	
	private double getN(){
		double retN = 0;
		switch(getNeckSize()){
			case 1:
				retN = 5.36021874786841;
				break;
			case 2:
				retN = 4.94263998284318;
				break;
			case 3:
				retN = 4.81883681244758;
				break;
			case 4:
				retN = 5.4220412761247;
				break;
		}
		return retN;
	}
	
	// Coefficients looked up by diffuser type and neck size in mm
	private FlowCoefs getFlowCoefs() {
		int diffuserType = getDiffuserType();
		// The neck size goes through getNeckSizeMM, so a zero or out-of-range index looks up size
		// 0.
		int neckSize = getNeckSizeMM();
		FlowCoefs flowCoefs = PcdNode.diffTypeCoefTable.getFlowCoefs(diffuserType, neckSize);
		return flowCoefs;
	}
	
	private double getCoefA() {
		return getFlowCoefs().a;
	}
	
	private double getCoefB() {
		return getFlowCoefs().b;
	}
	
	private double getCoefC() {
		return getFlowCoefs().c;
	}
	
	private double getCoefD() { 
		return getFlowCoefs().d;
	}
	
	private double getCoefE() { 
		return getFlowCoefs().e;
	}
	
	private double getCoefF() {
		return getFlowCoefs().f;
	}
	
	private double getCoefG() {
		return getFlowCoefs().g;
	}
	
	public double getFlow() {
		Sdo sdo = this.getSdoList().getSdoByIndex(30);
		double flow = (double) sdo.getFieldValueAtIndex(1);
		return flow;
	}
	
	public double getMinFlow() {
		boolean minFlowControlEnabled = isMinimumFlowControlEnabled();
		if(minFlowControlEnabled){
			Sdo sdo = this.getSdoList().getSdoByIndex(35);
			double flow = (double) sdo.getFieldValueAtIndex(1);
			return flow;
		}
		// With the flag off, the minimum is estimated at position 0 and pressure 20, which reduces
		// to e * f * 20^g truncated to int.
		return calculateFlow(0, 20);
		
	}
	
	public double getMaxFlow(){
		boolean maxFlowControlEnabled = isMaximumFlowControlEnabled();
		if(maxFlowControlEnabled){
			Sdo sdo = this.getSdoList().getSdoByIndex(35);
			double flow = (double) sdo.getFieldValueAtIndex(2);
			return flow;
		}
		// With the flag off, the maximum uses position 1 and pressure 70, giving (c + d + e) * f *
		// 70^g truncated to int.
		return calculateFlow(1, 70);
	}
	
	// Flow = (c*x^2 + d*x + e) * (f * pressure^g)
	private int calculateFlow(double condiskPosNotPercDev100, double pressure){
		FlowCoefs flowCoefs = getFlowCoefs();
		// A null coefficient entry yields 0. Each getCoef call repeats the table lookup, so the
		// formula does five more lookups after this one.
		if(flowCoefs!=null){
			double Q = (getCoefC() * Math.pow(condiskPosNotPercDev100, 2) + getCoefD() * condiskPosNotPercDev100 + getCoefE()) * (getCoefF() * Math.pow(pressure, getCoefG()));
			// The cast truncates toward zero, so a Q of 123.9 returns 123, and a value beyond int
			// range clamps to Integer.MAX_VALUE.
			return (int) Q;
		}
		return 0;
	}
	
	@Override
	public synchronized boolean update(DataObject data, DataObjectState dataObjectState)
	{
		boolean ret = super.update(data, dataObjectState);	//Let base class handle updates.
		
		if(!ret) {
			//If the data object isn't updated by the base class, we'll handle it here:

			if(data instanceof Pdo){
				Pdo curPdo = (Pdo)data;
				// A Pdo the base class did not handle only updates the loop number here, and ret
				// stays false unless it is also a PcdPdo2.
				setLoopNo(curPdo.getLoopNo());
			}
			if(data instanceof PcdPdo2) {
				// The comparison must come before the copy. Copying first would make the stored
				// PDO equal the incoming one, and the change event would never fire.
				boolean hasNewValue = !pcdPdo2.equals(data);
				if(hasNewValue){
					fireNodeUpdateDataObjectChanged(data, -1);	//Fire event to anyone else who wants to know
				}	
				pcdPdo2.copyFieldValues(data);
				isMotorInitializing();
				ret = true;

			}
		}
		return ret;
	}
	
	@Override
	public void setMaster(boolean b){
		master = b;
	}
	
	public void setSetpoint(boolean b){
		setpoint = b;
	}
	
	/**
	 * Only an active node is written. The new loop number goes into SDO 5 field 1, and a
	 * single-address write request is fired to listeners; an inactive node is left unchanged.
	 */
	public void startSave(int newLoopNumber){
		logger.writeInfo();
		if(this.isActive()){
			Sdo sdo = this.getSdoList().getSdoByIndex(5);
			sdo.setFieldValueAtIndex(1, newLoopNumber);
			SdoRequest sdoR = new SdoRequest(sdo, true, true);
			this.fireNodeRequestChange(NetworkRequestType.Write, AddrType.Single, sdoR);
		}
	}
	
	public boolean isTypeValid(){
		return false;
	}
	
	@Override
	public List<NetworkCompareMessage> generateCompareListForVerify(Node savedNode) {
		// Adds to the base comparison results: a motor fault as an error and an over-current as a
		// warning. Both can be added in one call.
		List<NetworkCompareMessage> generateCompareListForVerify = super.generateCompareListForVerify(savedNode);

		if(this.isMotorFault()){
			generateCompareListForVerify.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Error, "MotorFault"));	
		}
		if(this.isMotorOverCurrent()){
			generateCompareListForVerify.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Warning, "OverCurrent"));
		}
		
		return generateCompareListForVerify;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T>T getFieldValueForNonMappedPdoData(String name){
		// Looks up a PDO2 field by name that is not mapped to an SDO; -1 means there is none and
		// gives null. Because the cast is unchecked, a wrong T only fails where the caller uses
		// the value.
		int dfPdo2 = pcdPdo2.getFieldByNameAndIsNotMappedToSdo(name);
		if(dfPdo2!=-1) {
			return (T) pcdPdo2.getFieldValueAtIndex(dfPdo2);
		}

		return null;
	}
}
