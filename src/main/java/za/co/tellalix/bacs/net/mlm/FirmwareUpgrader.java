package za.co.tellalix.bacs.net.mlm;

import za.co.tellalix.tools.LharAnnoObjectEditorInfo;
import za.co.tellalix.tools.r;

public abstract class FirmwareUpgrader extends UpdateEventSource
{
	@LharAnnoObjectEditorInfo(editType=LharAnnoObjectEditorInfo.EditType.FILE)
	public String firmwareUpdateFile;
	protected final Object LockffnMcuFirmwareUpdateFile = new Object();
	public DeviceAddress deviceAddress;

	public FirmwareUpgrader()
	{
		
	}
	
	public FirmwareUpgrader(String ffnMcuFirmwareUpdater)
	{
		this.firmwareUpdateFile = ffnMcuFirmwareUpdater;
	}
	
	public FirmwareUpgrader(DeviceAddress deviceAddress, String ffnMcuFirmwareUpdateFile)
	{
		this.deviceAddress = deviceAddress;
		this.firmwareUpdateFile = ffnMcuFirmwareUpdateFile;
	}
	
	public abstract Boolean isValidUpdateVersion(r<String> refStrUpdateResultMsg);

	public abstract boolean startUpdateSync(r<String> refStrUpdateResultMsg, boolean async);

	public static void appendToRefStr(r<String> refStrUpdateResultMsg, String msgToAppend)
	{
		// Joins the current value and the new message with CRLF, e.g. "a" then "b" gives "a\r\nb".
		refStrUpdateResultMsg.s(refStrUpdateResultMsg.g() + "\r\n" + msgToAppend);
	}
}
