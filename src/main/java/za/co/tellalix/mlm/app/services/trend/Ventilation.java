/*
 * Holds two flags choosing whether a ventilation graph shows the value series and the setpoint
 * series, plus the prompt text for its card; reset clears both.
 */
package za.co.tellalix.mlm.app.services.trend;

import za.co.tellalix.tools.AwCurrentCardName;

public class Ventilation implements AwCurrentCardName{
	
	public boolean isValue;
	public boolean isSetpoint;

	@Override
	public String gextTitle() {
		return "Select Ventilation (CO2 or Flow) properties to view in graph";
	}

	public void setValue(boolean isValue) {
		this.isValue = isValue;
	}

	public boolean isValue() {
		return isValue;
	}

	public void setSetpoint(boolean isSetpoint) {
		this.isSetpoint = isSetpoint;
	}

	public boolean isSetpoint() {
		return isSetpoint;
	}

	public void reset() {
		isValue=false;
		isSetpoint=false;
	}

}
