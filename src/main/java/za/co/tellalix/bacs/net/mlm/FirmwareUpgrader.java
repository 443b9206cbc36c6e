/*
 * Base for firmware upgraders. It holds the update file path and an optional target device
 * address. Subclasses supply the version check and the update run, and both report their text
 * through a Ref<String> that appendToRefStr extends one line at a time.
 */
package za.co.tellalix.bacs.net.mlm;

import za.co.tellalix.tools.LharAnnoObjectEditorInfo;
import za.co.tellalix.tools.Ref;

public abstract class FirmwareUpgrader extends UpdateEventSource
{
	@LharAnnoObjectEditorInfo(editType=LharAnnoObjectEditorInfo.EditType.FILE)
	public String firmwareUpdateFile;
	/**
	 * Final, so every subclass locks on the same object for the whole life of the instance.
	 */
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
	
	public abstract Boolean isValidUpdateVersion(Ref<String> refStrUpdateResultMsg);

	public abstract boolean startUpdateSync(Ref<String> refStrUpdateResultMsg, boolean async);

	public static void appendToRefStr(Ref<String> refStrUpdateResultMsg, String msgToAppend)
	{
		// Joins the current value and the new message with CRLF, e.g. "a" then "b" gives "a\r\nb".
		refStrUpdateResultMsg.set(refStrUpdateResultMsg.get() + "\r\n" + msgToAppend);
	}
}
