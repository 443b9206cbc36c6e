/*
 * Holds eight on/off choices for which temperature-related series a trend graph shows, together
 * with the prompt text for the card that edits them. Each flag is a public field with a matching
 * getter and setter, so callers may use either. The reset method clears every flag, and
 * TrendViewConfiguration.generateDefault turns on the sense, setpoint and change-over flags.
 */
package za.co.tellalix.mlm.app.services.trend;

import za.co.tellalix.tools.AwCurrentCardName;

public class Temperature implements AwCurrentCardName{
	public boolean isStatusMode;
	public boolean isTempSense;
	public boolean isTempSetpoint;
	public boolean isTempChangeOver;
	public boolean isTempBoBand;
	public boolean isStatusTemp;
	public boolean isStatusCo;
	public boolean isStatusSetpoint;
	@Override
	public String gextTitle() {
		return "Select temperature properties to view in graph";
	}
	public boolean isStatusMode() {
		return isStatusMode;
	}
	public void setStatusMode(boolean isStatusMode) {
		this.isStatusMode = isStatusMode;
	}
	public boolean isTempSense() {
		return isTempSense;
	}
	public void setTempSense(boolean isTempSense) {
		this.isTempSense = isTempSense;
	}
	public boolean isTempChangeOver() {
		return isTempChangeOver;
	}
	public void setTempChangeOver(boolean isTempChangeOver) {
		this.isTempChangeOver = isTempChangeOver;
	}
	public boolean isTempSetpoint() {
		return isTempSetpoint;
	}
	public void setTempSetpoint(boolean isTempSetpoint) {
		this.isTempSetpoint = isTempSetpoint;
	}
	public boolean isTempBoBand() {
		return isTempBoBand;
	}
	public void setTempBoBand(boolean isTempBoBand) {
		this.isTempBoBand = isTempBoBand;
	}
	public boolean isStatusTemp() {
		return isStatusTemp;
	}
	public void setStatusTemp(boolean isStatusTemp) {
		this.isStatusTemp = isStatusTemp;
	}
	public boolean isStatusCo() {
		return isStatusCo;
	}
	public void setStatusCo(boolean isStatusCo) {
		this.isStatusCo = isStatusCo;
	}
	public boolean isStatusSetpoint() {
		return isStatusSetpoint;
	}
	public void setStatusSetpoint(boolean isStatusSetpoint) {
		this.isStatusSetpoint = isStatusSetpoint;
	}
	/**
	 * Sets all eight flags back to false, so no temperature series is selected afterwards.
	 */
	public void reset() {
		isStatusMode=false; 
		isTempSense=false;
		isTempSetpoint=false;
		isTempChangeOver=false;
		isTempBoBand=false;
		isStatusTemp=false;
		isStatusCo=false;
		isStatusSetpoint=false;
	}
}
