/*
 * Holds two boolean selections, low battery and low RSS, that a graph may show, with accessors and
 * a prompt title; reset clears both.
 */
package za.co.tellalix.mlm.app.services.trend;

import za.co.tellalix.tools.AwCurrentCardName;

public class AccessPoint implements AwCurrentCardName {
	
	public boolean isBatteryLow;
	public boolean isRssIsLow;

	public String gextTitle() {
		return "Select AccessPoint properties to view in graph";
	}

	public void setIsBatteryLow(boolean isBatteryLow) {
		this.isBatteryLow = isBatteryLow;
	}

	public boolean isBatteryLow() {
		return isBatteryLow;
	}

	public void setIsRssIsLow(boolean isRssIsLow) {
		this.isRssIsLow = isRssIsLow;
	}

	public boolean isRssIsLow() {
		return isRssIsLow;
	}

	/**
	 * Returns both flags to false, as in a new instance.
	 */
	public void reset() {
		isBatteryLow = false;
		isRssIsLow = false;
	}



		

}
