/*
 * Holds shared string constants for database logging: table names with their temporary
 * counterparts, column names, a timestamp column definition, short device labels and unit or type
 * labels. It also has concatWithComma, which joins names into a comma-terminated list. Every
 * member is static, so the class is used without an instance, and changing a value changes every
 * string built from it.
 */
package za.co.tellalix.mlm.app.frames.logging;

public class SqlStr {

	/**
	 * Table names; most device tables have a matching Temp-prefixed name alongside them.
	 */
	public final static String tableNameVersion = "Version";
	
	public final static String tableNameDiffuser = "Diffuser"; 
	public final static String tableNameOnboardMaster = "OnboardMaster";
	public final static String tableNameLightSwitch = "LightSwitch";
	public final static String tableNameOccupancy = "Occupancy";	
	public final static String tableNameTemporaryDiff = "TempDiffuser";
	public final static String tableNameTemporaryOBM = "TempOnboardMaster";
	public final static String tableNameExport = "Export";
	public final static String tableNameWallStat = "WallStat";
	public final static String tableNameTemporaryWallStat = "TempWallStat";
	public final static String tableNamePCD = "PCD";
	public final static String tableNameTemporaryPCD = "TempPCD";
	public final static String tableNameFancoil = "Fancoil";
	public final static String tableNameFanCoilWallstat = "FanCoilWallstat";
	public final static String tableNameTemporaryFanCoil = "TempFanCoil"; 
	public final static String tableNameAccessPoint = "AccessPoint"; 
	public final static String tableNameTemporaryAccessPoint = "TempAccessPoint"; 
	public final static String tableNameRFWallStat = "RFWallStat";
	public final static String tableNameTemporaryRFWallStat = "TempRRFWallStat";
	
	/**
	 * Column names shared across the device tables.
	 */
	public final static String serial = "SERIALNR";
	public final static String date = "ENTRY_DATE";
	public final static String channel = "CHANNEL";
	public final static String loop = "LOOP";
	public final static String type = "TYPE";
	/**
	 * A full column definition rather than a bare name: in standard SQL, an ENTRY_DATE column of
	 * type TIMESTAMP defaults to the current time when an insert leaves it out.
	 */
	public final static String dateLine = "ENTRY_DATE TIMESTAMP DEFAULT CURRENT_TIMESTAMP";
	
	/**
	 * Motor-related column names.
	 */
	public final static String motorMin = "MOTORMIN";
	public final static String motorMax = "MOTORMAX";
	public final static String motorGoto = "MOTORGOTO";
	public final static String motorPos = "MOTORPOS";
	
	public final static String heaterMax = "HEATERMAX";
	public final static String heaterOut = "HEATEROUT";
	
	public final static String flow = "FLOW";
	public final static String pressure = "Pressure";
	public final static String flowMin = "MinFlow";
	public final static String flowMax = "MaxFlow";

	/**
	 * Status flag column names.
	 */
	public final static String statusMode = "STATUSMODE";
	public final static String statusMotorOC = "STATUSMOTOROC";
	public final static String statusMotorFault = "STATUSMOTORFUALT";
	public final static String statusMotorManual = "STATUSMOTORMANUAL";
	public final static String statusHeaterManual = "STATUSHEATERMANUAL";
	public final static String setPointPressure = "SETPOINTPRESSURE";
	public final static String inlineByPassmode = "INLINEBYPASS";
	public final static String statusMotorAtMinLimit = "STATUSMOTORATMINLIMIT";
	public final static String statusMotorAtMaxLimit = "STATUSMOTORATMAXLIMIT";
	public final static String statusMotorMoveToMaxLimit = "STATUSMOTORMOVETOMAXLIMIT";
	public final static String statusMotorMoveToMinLimit = "STATUSMOTORMOVETOMINLIMIT";
	public final static String statusButtonPressed = "STATUSBUTTONPRESSED";
	public final static String statusMotorInitialising = "STATUSMOTORINITIALISING";
	public final static String statusMotorStopped = "STATUSMOTORSTOPPED";
	public final static String statusMotorIddle = "STATUSMOTORIDDLE";
	
	/**
	 * Column names for heater, fan coil and RF wall stat readings and status.
	 */
	public final static String heaterOn = "HeaterOn";

	public final static String fanSpeedMode = "FanSpeedMode";
	public final static String coolAcOn = "CoolAcOn";
	public final static String hotAcOn = "HotAcOn";

	public final static String statusBatteryLow = "STATUSBATTERYLOW";
	public final static String statusRssisLow = "STATUSRSSISLOW";
	public final static String statusRfWallStatBatteryVoltage = "STATUSRFWALLSTATBATTERYVOLTAGE";
	public final static String statusRfWallStatRssiDB = "STATUSRFWALLSTATRSSIDB";
	public final static String statusRfWallStatTxCommsInterval = "STATUSRFWALLSTATTXCOMMSINTERVAL";	

	/**
	 * Column names for temperature, setpoint, override and ventilation values.
	 */
	public final static String spaceTemp = "SpaceTemp";
	public final static String coTemp = "CoTemp";
	public final static String setpoint = "Setpoint";
	public final static String boBand = "BoBand";
	public final static String statusIsTemp = "StatusIsTemp";
	public final static String statusIsCo = "StatusIsCo";
	public final static String statusIsSetpoint = "StatusIsSetpoint";
	public final static String statusIsCntrlOverride = "StatusIsCntrlOveride";
	public final static String bmsCommandEncoded = "OVERRIDECMD";
	public final static String ventilationFlowOrCo2Value = "VENTVALUE";
	public final static String ventilationFlowOrCo2Setpoint  = "VENTSETPOINT";	
		
	public final static String count = "COUNT";
	public final static String number = "Number";

	/**
	 * Appends a comma after every argument, including the last: ("A", "B") gives "A,B,", no
	 * arguments give "", and a null argument adds "null,". A caller that needs no trailing comma
	 * must trim it.
	 */
	public static String concatWithComma(String ...strs) {
		String str_res = "";
		for(String s:strs) {
			str_res += s + ",";
		}
		return str_res;
	}
	
	// abbreviated names
	public final static Object abrevDiff = "Diff";
	public final static Object abrevOBM = "Tm";
	public final static Object abrevWallSTS = "WLSTS";
	public final static Object abrevPCD = "Pcd";
	public final static Object abrevAccPoint = "AccP";
	public final static Object abrevRFWallStat = "RfWSt";
	
	
	/**
	 * Column names for the two light switch channels.
	 */
	public final static String aOn = "LightSwitchAOn";
	public final static String bOn = "LigthSwitchBOn";
	
	public final static String yesNo = "YesNo";
	// measurements units or types
	public final static String Perc = "%";
	public final static String temp = "Temp";
	
	public final static String count65535 = "Count65535";
	public final static String Pressure = "Pressure";
	public final static String LitersPerSecond = "LitersPerSecond";
		
	/**
	 * RF wall stat labels, shorter than the matching STATUSRFWALLSTAT column names above.
	 */
	public final static String RfWallStatBatteryVoltage = "BatteryVoltage";
	public final static String RfWallStatRSSIDB = "Rssidb";
	public final static String RfWallStatTXComInterval = "TXComsInterval";

}
