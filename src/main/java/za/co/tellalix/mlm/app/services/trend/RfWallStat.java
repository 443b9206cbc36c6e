/*
 * Holds three boolean selections, battery voltage, RSSIDB and Tx comms interval, set through
 * public fields or setters and read through is-getters; reset clears all three.
 */
package za.co.tellalix.mlm.app.services.trend;

import za.co.tellalix.tools.AwCurrentCardName;

public class RfWallStat implements AwCurrentCardName {
	public boolean isBatteryVoltage;
	public boolean isRSSIDB;
	public boolean isTxCommsInterval;


	/**
	 * Returns null, not a prompt string as AccessPoint does.
	 */
	public String gextTitle() {
		return null;
	}

	/**
	 * Sets all three back to false, the default for new instances.
	 */
	public void reset() {
		isBatteryVoltage = false;
		isRSSIDB = false;
		isTxCommsInterval = false;
	}

	public void setIsBatteryVoltage(boolean isBatteryVoltage) {
		this.isBatteryVoltage = isBatteryVoltage;
	}
		
	public void setIsRSSIDB(boolean isRSSIDB) {
		this.isRSSIDB = isRSSIDB;
	}
	
	public void setIsTxCommsInterval(boolean isTxCommsInterval) {
		this.isTxCommsInterval = isTxCommsInterval;
	}

		
	public boolean isBatteryVoltage()
	{
		return isBatteryVoltage;
	}

	public boolean isRSSIDB() {
		return isRSSIDB;
	}

	public boolean isTxCommsInterval() {
		return isTxCommsInterval;
	}

}
