/*
 * Runs a firmware upgrade against a single device over UDP from a fixed update file, acting as the
 * upgrader's listener. It logs each status and progress event the upgrader sends back.
 */
package za.co.tellalix.bacs.net.mlm;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

class McuFirmwareTester implements UpdateEventSource.UpdateListener {

	private LharLogger logger = new LharLogger (McuFirmwareTester.class);
	private int curProgress = 0;
	private String lastProgressMsg = "";

	
	public McuFirmwareTester() {		
	}

	/**
	 * Registers as listener before configuring the upgrader, so events raised during the version
	 * check and the update are caught.
	 */
	public void start() {
		McuFirmwareUpgrader mcuFirmwareUpgrader = new McuFirmwareUpgrader();
		
		mcuFirmwareUpgrader.addUpdateListener(this);	

		String ffnMcuFirmwareUpdateFile 	= "C:\\Users\\user.example\\Documents\\Mlm1\\Firmware\\BW2011-V6.09K.mcu";
		
		Ref<String> outputMsg = new Ref<>("");
		
		DeviceAddress deviceAddress = new DeviceAddress(ConnectionType.UDP, "192.168.0.141", 5000);
		mcuFirmwareUpgrader.setDeviceAddress(deviceAddress);
		mcuFirmwareUpgrader.setMcuFirmwareUpdateFile(ffnMcuFirmwareUpdateFile);
		
		// The check returns a Boolean that may be null; the test below treats null the same as
		// false.
		Boolean isValidUpdateVersion = mcuFirmwareUpgrader.isValidUpdateVersion(outputMsg);
		
		Ref<String> refUpdateResultMsg = new Ref<>("");
		if (isValidUpdateVersion != null && isValidUpdateVersion) {
			logger.writeWarning("--------------- " + mcuFirmwareUpgrader.toMcuAndFileString());
			mcuFirmwareUpgrader.startUpdateSync(refUpdateResultMsg, false);
			logger.writeWarning("--------------- " + mcuFirmwareUpgrader.toMcuAndFileString());
		}
		else {
			// The update is started even when the version check fails or returns null, and the
			// check's message is logged afterwards.
			mcuFirmwareUpgrader.startUpdateSync(refUpdateResultMsg, false);
			logger.writeWarning((Object) outputMsg.get());
		}
	}
	
	@Override
	public void update(UpdateEventSource.UpdateEvent updateEvent) {
		switch (updateEvent.getUpdateEventType()) {
		case GlobalStatusMessage:
			logger.writeWarning(UpdateEventSource.UpdateEvent.UpdateEventType.GlobalStatusMessage + ", " + updateEvent.getMsg());
			break;
			
		case LocalStatusMessage:
			logger.writeWarning(UpdateEventSource.UpdateEvent.UpdateEventType.LocalStatusMessage + ", " + updateEvent.getMsg());
			break;
			
		case Progress:
			// A progress event may carry only a number or only a message. The missing part keeps
			// its last value, so progress 40 with no message logs "current progress: 40" plus the
			// previous message.
			if (updateEvent.getProgress() != null) {
				curProgress = updateEvent.getProgress();
			}
			
			if (updateEvent.getMsg() != null) {
				lastProgressMsg = updateEvent.getMsg();
			}
			
			String progressMsg = String.format("current progress: %d, %s", curProgress, lastProgressMsg);
			logger.writeInfo(progressMsg);
			break;
			
		default:
			break;				
		}
	}
}
