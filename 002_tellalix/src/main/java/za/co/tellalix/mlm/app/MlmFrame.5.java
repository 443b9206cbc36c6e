package za.co.tellalix.mlm.app;
import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.event.CFocusListener;
import java.awt.event.ActionEvent;
import java.io.File;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.McuData;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.mlm.app.dialogs.firmwareUpgrade.NodeFirmwareUpdaterDialog;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.services.properties.ProjectProperties;
import za.co.tellalix.tools.LharExceptionOccurredHandler;
import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.TimerWithObj;

@SuppressWarnings({"serial", "deprecation"})
public class MlmFrame extends JFrame implements CDockableStateListener, CFocusListener
,WorkspaceUpdateEventListener, Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener, Channel.ChannelUpdateEventListener, LharExceptionOccurredHandler {	

	private TimerWithObj timerDelayedMcuUpdating = null;
	private String strRestart = Messages.getString("MlmFrame.3") + "\r\n" + Messages.getString("MlmFrame.5");
	private String strRestartWait = "\r\n" + Messages.getString("MlmFrame.7");

	protected void miFileUpdateNodeFirmware_actionPerformed(ActionEvent e) {
		
		// Set for the whole wizard and cleared only at the end of this method, after the dialog's
		// results have been read back.
		Workspace.workspace.busyWithFirmwareWizard = true;
		
		Section section = getWorkspace().gextCurrentOpenSection();
		DeviceAddress deviceAddress = getWorkspace().lastSelectedDeviceAddress;
		if (deviceAddress == null) deviceAddress = new DeviceAddress (ConnectionType.UDP, "192.168.0.", 5000);
		
		boolean isLearnSelectionFromSection = true;
		// An open section is closed before the wizard runs, and its controller address is used
		// instead of the last selection.
		if (section != null) {
			String ip = section.masterControllerAddress.getAddress();
			ConnectionType connectionType = section.masterControllerAddress.connectionType;
			getWorkspace().closeSection(getWorkspace().gextCurrentOpenSection(), false);
			deviceAddress = section.masterControllerAddress.clone();
			// The section's address is not stored back as the last selection, so closing a section
			// does not overwrite what the user picked before.
			isLearnSelectionFromSection = false;
		}
		
		String firmwareUpdateFile = getWorkspace().lastNodeFirmwareUpgradeFullFileName;
		
		File selectedFile = null;
		// An empty stored name leaves no preselected file.
		if (!firmwareUpdateFile.equals("")) {
			selectedFile = new File (firmwareUpdateFile);
		}
		
		Boolean[] wizard_Options = new Boolean[] {true,true,true,true};
		NodeFirmwareUpdaterDialog nodeFirmwareUpdaterDialog = new NodeFirmwareUpdaterDialog(this);
		nodeFirmwareUpdaterDialog.setMasterControllerAndInit(false, deviceAddress, firmwareUpdateFile, Workspace.workspace.lastSelectedNodeType, wizard_Options);
		
		nodeFirmwareUpdaterDialog.setVisible(true);
		
		// These values are read back from the dialog once setVisible returns.
		if (isLearnSelectionFromSection) {
			Workspace.workspace.lastSelectedDeviceAddress = nodeFirmwareUpdaterDialog.nfu.deviceAddress;			
		}
		Workspace.workspace.lastNodeFirmwareUpgradeFullFileName = nodeFirmwareUpdaterDialog.nfu.firmwareUpdateFile;
    	Workspace.workspace.lastSelectedNodeType = nodeFirmwareUpdaterDialog.nfu.nodeType;
    
		if (!getWorkspace().isShowProjectViewEnabled) getWorkspace().sextShowConnectDialog();
		
		Workspace.workspace.busyWithFirmwareWizard = false;

	}
	
	private void addFeatures() {
		
		// Nothing is offered while custom configurations are in use.
		if (getWorkspace().isCustomConfigurationsInUse()) return;
		
		
		MasterController liveController = getWorkspace().gextCurrentLiveOpenMasterController();
		// A live controller is required, and a USB box connection does not count as one.
		if (liveController == null || liveController.getAddress().isUsbBoxConnection()) {
			showNoActiveMCUConnectionDialog();
			return;
		}
		
		
		boolean updateMcuDone = false;

		MlmDataDescription mlmDataDescriptionFromDisk = Workspace.gextDiskMlmDataDescription(false);
		MlmDataDescription appMlmDataDescription = Workspace.gextAppMlmDataDescription();
	    // If the settings directory has no description file, the bundled one is copied there and
	    // read again before its version is used.
	    if (mlmDataDescriptionFromDisk == null) {
	    	LharFile.copyFileFromUrl("mlmDataDescription.xml", Program.getSettingsDirectory() );
	    	mlmDataDescriptionFromDisk = Workspace.gextDiskMlmDataDescription(false);
	    }
		
		double diskVersion = mlmDataDescriptionFromDisk.gextScaledVersion();
		double appVersion = appMlmDataDescription.gextScaledVersion();
		Double mcuVersion = getWorkspace().gextCurrentConnectionMlmDataDescriptionVersion();

		// The app is behind when the file on disk is older than the description built into the
		// app.
		boolean newUpdatesForApp = (diskVersion < appVersion);

		// If the MCU reported no version, both config prompts are skipped, but the flow coef check
		// below still runs.
		if (mcuVersion != null) {
			if (newUpdatesForApp) {					
				String newFeatureStr 

					= Workspace.buildNewFeaturesString("", diskVersion, appVersion);

				String msg = String.format(""
						+ "<html><h3>%s</h3>%s<br>"
						+ "<p>Would you like to upgrade?</p>"
						+ "<p>Note: <br>"
						+ "Is is recommended that you keep your application up to date.<br>"
						+ "Upgrade does not require updating MCU config.</p>"
						+ "</html>"
						,"New Available Features For Application:"
						,newFeatureStr //new features
						);

				int n = JOptionPane.showConfirmDialog(this,
						msg ,"Add Features To Application", JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE);

				//yes
				if (n == JOptionPane.OK_OPTION) {
					synchronized (SdoHelper.getMlmDataDescription()) {
						updateToLatestMcuConfigFile(mlmDataDescriptionFromDisk, appMlmDataDescription);
					}
					// appVersion is read again so the MCU comparison below uses the description
					// just installed.
					appVersion = Workspace.gextAppMlmDataDescription().gextScaledVersion();
				}
			}


			//check if updates avail for mcu
			if (mcuVersion < appVersion) {

				String newFeatureStr = Workspace.buildNewFeaturesString("", mcuVersion, appVersion);

				String msg = String.format(""
						+ "<html><h3>New Available Features For MCU:</h3>%s<br>"
						+ "<p>Would you like to upgrade?</p>"
						+ "<p>Note: <br>"
						+ "Only update when you require one of these features.  <br>"
						+ "Update requires updating MCU config. <br>"
						+ "After the update remember to make use of Wizards to "
						+ "complete new feature deployment and setup.</p>"
						+ "</html>"
						, newFeatureStr //new features
						);

				int n = JOptionPane.showConfirmDialog(this,
						msg ,"Add Features To MCU", JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE);

				//yes
				if (n == JOptionPane.OK_OPTION) {
					// The version is passed as a whole number scaled by 100, for example 1.08
					// becomes "108". showMcuConfigFileUpdateDialog divides it back by 100.
					// Math.round keeps float noise such as 108.00000000000001 out of the string.
					String mcuConfigVersion = Math.round(mcuVersion * 100) + "";
					updateMcuDone = showMcuConfigFileUpdateDialog(mcuConfigVersion, getWorkspace().gextCurrentConnectingSection(),liveController, false /*realOnly*/);
				}
			}			
			else {
				JOptionPane.showMessageDialog(this, "Already up to date.", "Config File", JOptionPane.INFORMATION_MESSAGE);
			}
		}


		int flowCoefVersionForApp = McuData.getFlowCoefVersionForApp();
		Integer mcuFlowCoefVersion = liveController.mcuFlowCoefVersion;

		// The flow coef check runs only when the MCU reported its version.
		if ( (mcuFlowCoefVersion != null) && (flowCoefVersionForApp > mcuFlowCoefVersion) ) {
			//ask pop-up
			if (updateMcuDone) {
				JOptionPane.showMessageDialog(this, "New Flow Coef version also available.\r\n" + 
						"Please reconnect and then select \"File/Add Features\" again.", "Flow Coef Also Available", JOptionPane.INFORMATION_MESSAGE);
			}
			else 
			{
				Section section = getWorkspace().gextCurrentOpenSection();
				// realOnly is false here, so stored Always or Never choices are not applied and
				// the dialog is always offered.
				showFlowCoefUpdateDialog(liveController, mcuFlowCoefVersion + "", flowCoefVersionForApp + "", section, true /*isAutoOpenIfCancel*/, false /*realOnly*/);
			}
		} 
	}
	
	
	protected void miFileAddFeatures_actionPerformed(ActionEvent arg0) {
		addFeatures();
	}
	
	protected void miFileUpdateMcuFirmware_actionPerformed(ActionEvent e) {
		String ip = "";
		Section nodeSection = null;
		
		Section section = Workspace.workspace.gextCurrentOpenSection();
		DeviceAddress deviceAddress = null;
		if (section != null) {
			ip = section.masterControllerAddress.getAddress();
			// Only MSTP sections are closed first. A UDP section stays open during the update.
			if (section.masterControllerAddress.connectionType == ConnectionType.MSTP) {
				getWorkspace().closeSection(getWorkspace().gextCurrentOpenSection(), false);
			}
			deviceAddress = section.masterControllerAddress.clone();
		}
		
		//object1 is true when no open section supplied an address
		if (deviceAddress != null) {
			timerDelayedMcuUpdating.object = deviceAddress;
			timerDelayedMcuUpdating.object1 = false;
		}
		else {
			timerDelayedMcuUpdating.object = null;
			timerDelayedMcuUpdating.object1 = true;			
		}
		
		// The tick is run directly here rather than waiting for the timer.
		timerDelayedMcuUpdatingTick();
		
	}

	
	
	// Returns true whenever an upload was attempted over UDP or MSTP, even if it failed. Returns
	// false for every other connection type, where nothing is sent.
	private boolean uploadConfigFileUpdate(MlmDataDescription mlmDataDescription, MasterController masterController) {
		boolean isUploadConfigFileDone = false;
		if (masterController.getConnectionType() == ConnectionType.UDP || masterController.getConnectionType() == ConnectionType.MSTP) {
	    	getWorkspace().setIgnorePingResultsFor10Seconds();
			if (masterController.uploadConfigFileUpdate(mlmDataDescription)) {
				String msg1 = Messages.getString("MlmFrame.188") + " " + strRestart;
				String msg2 = msg1 + strRestartWait;
				getWorkspace().sextWriteToOutputPanel(msg1);
				JOptionPane.showMessageDialog(this, msg2, Messages.getString("MlmFrame.189"),  JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				String msg = Messages.getString("MlmFrame.190");
				getWorkspace().sextWriteToOutputPanel(msg);

		    	JOptionPane.showMessageDialog(this, msg, Messages.getString("MlmFrame.191"), JOptionPane.WARNING_MESSAGE);
			}
			
			isUploadConfigFileDone = true;
		}
		return isUploadConfigFileDone;
	}

	private void doMlmDataDescCheckAndUpdate(MasterController masterController) {
		String ip =  masterController.getAddress().getAddress();
		ConnectionType connectionType = masterController.getAddress().connectionType;

    	// USB is accepted here, but uploadConfigFileUpdate sends nothing over USB.
    	if (connectionType != ConnectionType.UDP && connectionType != ConnectionType.MSTP && connectionType != ConnectionType.USB)
    	{
    		showNoActiveConnectionDialog();
    	}
    	else {
    		MlmDataDescription mlmDataDescriptionFromDisk = Workspace.gextDiskMlmDataDescription(true);
			MlmDataDescription appMlmDataDescription = Workspace.gextAppMlmDataDescription();


    		// Any mismatch prompts the user, whether the disk file is older or newer than the
    		// app's description.
    		if (mlmDataDescriptionFromDisk.gextScaledVersion() != appMlmDataDescription.gextScaledVersion()) {

    			String swtr = "";
    			if (appMlmDataDescription.isCustomVersion()) {swtr = Messages.getString("MlmFrame.193");}

    			String swFileDesc = "";
    			if (mlmDataDescriptionFromDisk.isCustomVersion()) {swFileDesc = Messages.getString("MlmFrame.195");}

    			String warnMsg = String.format(Messages.getString("MlmFrame.196") + " '%.2f' " + Messages.getString("MlmFrame.198") +
    					"\r\nThe current %s" + Messages.getString("MlmFrame.201") + " '%.2f'.\r\n" + Messages.getString("MlmFrame.202") + " \r\n" + Messages.getString("MlmFrame.204"), 
    					swtr, appMlmDataDescription.gextScaledVersion(), swFileDesc, mlmDataDescriptionFromDisk.gextScaledVersion());

    			String tri = Messages.getString("MlmFrame.205");
    			int n = JOptionPane.showConfirmDialog(this, warnMsg,tri,  JOptionPane.YES_NO_OPTION);
    			// Yes uploads the app's description first, then replaces the file on disk. No
    			// uploads the currently loaded description. Closing the dialog sends nothing.
    			if (n == JOptionPane.YES_OPTION) {
    				
    			
    				uploadConfigFileUpdate(appMlmDataDescription, masterController);
    				
            		synchronized(SdoHelper.getMlmDataDescription()) { 
            			updateToLatestMcuConfigFile(mlmDataDescriptionFromDisk, appMlmDataDescription);
            		} 
    			}
    			if (n == JOptionPane.NO_OPTION) {
    				uploadConfigFileUpdate(SdoHelper.getMlmDataDescription(), masterController);
    			}
    		} else {
				uploadConfigFileUpdate(SdoHelper.getMlmDataDescription(), masterController);
    		}
    	}
	}
	
    
    private boolean isMcuConfigDialogUpdateShowing = false;

	private boolean showMcuConfigFileUpdateDialog(String mcuConfigVersionStr, Section nodeSection, MasterController liveController, boolean realOnly) {
		boolean isUploadConfigFileDone = false;
		
		// nodeSection must not be null, because its address is read before anything else.
		String ip = nodeSection.masterControllerAddress.getFullAddress();
		ConnectionType connectionType = nodeSection.masterControllerAddress.connectionType;
		
		Float mcuConfigVersion = null;
		
		if (mcuConfigVersionStr != null) {
			//the version string is scaled by 100, e.g. "108" for 1.08
		 	mcuConfigVersion = Float.parseFloat(mcuConfigVersionStr) / 100;
		 	
		 	// Any version at or below 5.0 is treated as 5.0, for example "108" gives 1.08, which
		 	// becomes 5.0.
		 	if (mcuConfigVersion <= 5.0) {
		 		mcuConfigVersion = 5f;
		 	}

		 	String timid = 3 + "";
			String timiran = 6 + "";

			//check if updates avail for mcu				
			String newStr = Messages.getString("MlmFrame.206");
			if ( ((SdoHelper.getMlmDataDescription().gextScaledVersion() < mcuConfigVersion) && !(mcuConfigVersion + "").equals("169090.6")) ) {newStr = Messages.getString("MlmFrame.209");}

			String swtr = "";
			if (SdoHelper.getMlmDataDescription().isCustomVersion()) {swtr = Messages.getString("MlmFrame.211");}

			String swFileDesc = "";
			if (MlmDataDescription.isCustomVersion(mcuConfigVersion)) {swFileDesc = Messages.getString("MlmFrame.213");} 

			String warnMsg = String.format(Messages.getString("MlmFrame.214") + " %s " + Messages.getString("MlmFrame.216") + 
					" '%.2f'  ('%.2f' " + Messages.getString("MlmFrame.1") + ") " + Messages.getString("MlmFrame.221") + " '%s'.\r\n ", 
					swFileDesc, mcuConfigVersion, SdoHelper.getMlmDataDescription().gextScaledVersion(), ip);

			getWorkspace().sextWriteToOutputPanel(warnMsg);

			// && binds tighter than ||, so factory test mode uploads without asking even when
			// realOnly is false. The stored Always choice applies only when realOnly is true.
			if (realOnly && getWorkspace().project.properties.updateMcuConfigFile == ProjectProperties.ActionOption.Always || getWorkspace().isInFactoryTestMode()) {
				isUploadConfigFileDone = uploadConfigFileUpdate(SdoHelper.getMlmDataDescription(), liveController);
			}
	    	else if (realOnly && getWorkspace().project.properties.updateMcuConfigFile == ProjectProperties.ActionOption.Never) {
	    		boolean isDefaultToCurrent = false;
	    		if (getWorkspace().project.properties.updateFlowCoefFile == ProjectProperties.ActionOption.Never) {isDefaultToCurrent = true;}
	    		if (liveController.getAddress().connectionType == ConnectionType.UDP) {
	    			getWorkspace().openSection(true, nodeSection, true, true);
	    		}
	    	}
	    	else if (!isMcuConfigDialogUpdateShowing) {
	        	isMcuConfigDialogUpdateShowing = true;

	        	String msgTemp = String.format(Messages.getString("MlmFrame.225") + " '%.2f' " + Messages.getString("MlmFrame.227") + " '%s'.\r\n" + Messages.getString("MlmFrame.229") + " %s " + Messages.getString("MlmFrame.231") + " %s " + Messages.getString("MlmFrame.233") + " '%.2f' " + Messages.getString("MlmFrame.235") + " \r\n" + Messages.getString("MlmFrame.237") + "\r\n\r\nNote: \r\nOnly update when you require one of these new features.\r\nUpdate requires updating MCU config.\r\nAlways and Never decision gets stored in the current project.\r\nAfter the update remember to make use of Wizards to complete new feature deployment and setup."
	        			, mcuConfigVersion, ip, newStr, swtr, SdoHelper.getMlmDataDescription().gextScaledVersion());
	        	
	        	
	        	// Option indices: 0 views features, 1 updates once, 2 skips, 3 stores Always and
	        	// updates, 4 stores Never. Indices 3 and 4 exist only when realOnly is true.
	        	Object[] options = null;
	        	
	        	if (realOnly) {
	        		options = new Object[] {"View Available Features",  Messages.getString("MlmFrame.238"), Messages.getString("MlmFrame.239"), Messages.getString("MlmFrame.240"), Messages.getString("MlmFrame.241")};
	        	}
	        	else {
	        		options = new Object[] {"View Available Features",  Messages.getString("MlmFrame.238"), Messages.getString("MlmFrame.239")};                   	
	        	}

	        	int n = 0;
	        	//show the dialog again after the features were viewed
	        	while (n == 0) {
		        	n = JOptionPane.showOptionDialog(this,
		        			msgTemp,"New Features Available for MCU",
		        			JOptionPane.YES_NO_CANCEL_OPTION,
		        			JOptionPane.INFORMATION_MESSAGE,
		        			null,
		        			options,
		        			0);

		        	if (n == 0) {

		            	String newFeatureStr = Workspace.buildNewFeaturesString("",mcuConfigVersion, SdoHelper.getMlmDataDescription().gextScaledVersion());
		            	JOptionPane.showMessageDialog(this, String.format("<html><h3>%s</h3>%s</html>","New Features Available For MCU:", newFeatureStr), "New Features", JOptionPane.INFORMATION_MESSAGE);
		        	}
	        	}
	        	
	        	if (n == 1) {
	        		isUploadConfigFileDone = uploadConfigFileUpdate(SdoHelper.getMlmDataDescription(), liveController);
	        	}
	        	else if (n == 3) {
	        		getWorkspace().project.properties.updateMcuConfigFile = ProjectProperties.ActionOption.Always;
	        		isUploadConfigFileDone = uploadConfigFileUpdate(SdoHelper.getMlmDataDescription(),liveController);
	        	}
	        	else if (n == 2 || n == 4 || n == -1) {

	        		if (n == 4) {getWorkspace().project.properties.updateMcuConfigFile = ProjectProperties.ActionOption.Never;}

	        		// Skipping reopens the section unless the connection goes through a USB box.
	        		if (!liveController.getAddress().isUsbBoxConnection()) {
	        			boolean isDefaultToCurrent = false;

	        			// The section opens on the current selection only when flow coef updates
	        			// are set to Never.
	        			if (getWorkspace().project.properties.updateFlowCoefFile == ProjectProperties.ActionOption.Never) 
	        				{isDefaultToCurrent = true;}

	        			getWorkspace().openSection(true, nodeSection, true /*isProjSelectionEnabled*/, isDefaultToCurrent);
	        		}
	        	}
	    	}
		}
		else 
		{
			String msg = String.format(Messages.getString("MlmFrame.243") + " '%s'.\r\n" + Messages.getString("MlmFrame.245") + " '%.2f' " + Messages.getString("MlmFrame.247") + "\r\n" + Messages.getString("MlmFrame.249")
					, ip, SdoHelper.getMlmDataDescription().gextScaledVersion());
			Object[] options = new Object[] {Messages.getString("MlmFrame.250")};
			int n = JOptionPane.showOptionDialog(this,
					msg, 
					Messages.getString("MlmFrame.251") ,
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.INFORMATION_MESSAGE,
					null,
					options,
					0);
			if (n != JOptionPane.CLOSED_OPTION) {
				isUploadConfigFileDone = uploadConfigFileUpdate(SdoHelper.getMlmDataDescription(),liveController);
			}
		}
		return isUploadConfigFileDone;
	}
	
	private void showNoActiveConnectionDialog() {
		JOptionPane.showMessageDialog(this, Messages.getString("MlmFrame.252"), 
				Messages.getString("MlmFrame.253"), JOptionPane.WARNING_MESSAGE);
	}
	
	private void showNoActiveMCUConnectionDialog() {
		JOptionPane.showMessageDialog(this, "No active MCU connection.  Please connect to MCU", 
				"Connect via MCU", JOptionPane.WARNING_MESSAGE);
	}
	
	private void showConnectionNotSyncedYetDialog() {
		JOptionPane.showMessageDialog(this, Messages.getString("MlmFrame.254"), Messages.getString("MlmFrame.255"), JOptionPane.WARNING_MESSAGE);
	}

	protected void miFileUpdateConfigFile_actionPerformed(ActionEvent e) {



    	MasterController masterController = getWorkspace().gextCurrentLiveOpenMasterController();
    	if (masterController != null) { 
    		doMlmDataDescCheckAndUpdate(masterController);
    	}
    	else {
    		showNoActiveConnectionDialog();
    	}
	}

	private void doFlowCoefFileUpdate(MasterController masterController, String vMcuFlowCoefStr, String messageAdd) {
		if (masterController != null) {

			int flowCoefVersionForApp = McuData.getFlowCoefVersionForApp();
			
		    String appFlowCoefVersion = flowCoefVersionForApp + "";
	    	// Ping results are set aside for ten seconds before the flow coef file is sent.
	    	getWorkspace().setIgnorePingResultsFor10Seconds();
			boolean isUpdateOk = masterController.updateFlowCoffFile(McuData.baFlowCoefBinary);
			
			String flowCoefNote = String.format(Messages.getString("MlmFrame.257") + " '%s' ", vMcuFlowCoefStr);			

			// When the MCU version is unknown, both notes are dropped rather than showing a quoted
			// "null".
			if (vMcuFlowCoefStr == null) {flowCoefNote = "";}
			
			String flowCoefFailNote = String.format(Messages.getString("MlmFrame.260") + " '%s'. ", vMcuFlowCoefStr);	
			if (vMcuFlowCoefStr == null) {flowCoefFailNote = "";}
			
			int failedCount = 5;
			if (isUpdateOk) {
				String msg2 = String.format(Messages.getString("MlmFrame.263") + " '%s' " + flowCoefNote + ". " + strRestart + strRestartWait + messageAdd, appFlowCoefVersion);
				getWorkspace().sextWriteToOutputPanel(msg2);
			
				JOptionPane.showMessageDialog(this, msg2, Messages.getString("MlmFrame.266"),  JOptionPane.INFORMATION_MESSAGE);
			}
			else {
			
				String msg2 = String.format(Messages.getString("MlmFrame.267") + " '%s' " + flowCoefFailNote, appFlowCoefVersion);
				getWorkspace().sextWriteToOutputPanel(msg2);
			
				JOptionPane.showMessageDialog(this, msg2, Messages.getString("MlmFrame.269"),  JOptionPane.WARNING_MESSAGE);
	    	}
		}
		else {
			showNoActiveConnectionDialog();
		}
	}
	
	private boolean isFlowCoefDialogAlreadyShowing = false;
	

	//Only one flow coef dialog is shown at a time
	protected void showFlowCoefUpdateDialog(MasterController masterController, String mcuVersion, final String appFlowCoefVersionStr, Section nodeSection, boolean isAutoOpenIfCancel, boolean realOnly) {
		
		// Unlike the MCU config dialog, Always and factory test mode both apply only when realOnly
		// is true.
		if (  ((getWorkspace().project.properties.updateFlowCoefFile == ProjectProperties.ActionOption.Always)  || getWorkspace().isInFactoryTestMode()) && realOnly ) {
			doFlowCoefFileUpdate(masterController, mcuVersion, "");
		}
    	else if (realOnly && getWorkspace().project.properties.updateFlowCoefFile == ProjectProperties.ActionOption.Never) {
    		boolean isDefaultToCurrent = false;
    		if (getWorkspace().project.properties.updateFlowCoefFile == ProjectProperties.ActionOption.Never) {isDefaultToCurrent = true;}
    		if (masterController.getAddress().connectionType == ConnectionType.UDP) {
    		}
    	}
		else if (!isFlowCoefDialogAlreadyShowing) {
			isFlowCoefDialogAlreadyShowing = true; 
		
			
			// The dialog runs later on the event thread, so this method returns before the user
			// answers and gives the caller no result.
			SwingUtilities.invokeLater(new Runnable() {
			    
				public void run() {
					
			    	//flowcoef
		        	String msgTemp = String.format(Messages.getString("MlmFrame.270") + " '%s') " + Messages.getString("MlmFrame.272") + "\r\n" + Messages.getString("MlmFrame.274") + "  '%s' " + Messages.getString("MlmFrame.276"), mcuVersion, appFlowCoefVersionStr);

		        	Object[] options = null;
		        	
		        	// Option indices: 0 updates once, 1 skips, 2 stores Always and updates, 3
		        	// stores Never. Indices 2 and 3 exist only when realOnly is true.
		        	if (!realOnly) options = new Object[] {Messages.getString("MlmFrame.238"), Messages.getString("MlmFrame.239")};
		        	else
		        		options = new Object[] {Messages.getString("MlmFrame.238"), Messages.getString("MlmFrame.239"), Messages.getString("MlmFrame.240"), Messages.getString("MlmFrame.241")};
		        	
		        	int n = JOptionPane.showOptionDialog(MlmFrame.this,
			        			msgTemp,
			        			Messages.getString("MlmFrame.242"),
			        			JOptionPane.YES_NO_CANCEL_OPTION,
			        			JOptionPane.INFORMATION_MESSAGE,
			        			null,
			        			options,
			        			0);

		        	if (n == 0) {
		        		doFlowCoefFileUpdate(masterController, mcuVersion, "");
		        	}
		        	else if (n == 2) {
		        		getWorkspace().project.properties.updateFlowCoefFile = ProjectProperties.ActionOption.Always;
		        		doFlowCoefFileUpdate(masterController, mcuVersion, "");
		        	}
		        	else if (n == 1 || n == 3 || n == -1) {
		        		
		        		if (n == 3) {getWorkspace().project.properties.updateFlowCoefFile = ProjectProperties.ActionOption.Never;}
		        		
		        		// On a UDP connection, skipping reopens the section only when
		        		// isAutoOpenIfCancel is false.
		        		if (masterController.getAddress().connectionType == ConnectionType.UDP && !isAutoOpenIfCancel) {
		        			getWorkspace().openSection(true, nodeSection, true /*isProjSelectionEnabled*/, true);
		        		}
		        	}
		        	
		        	// The flag is cleared only after the user has answered, so the next prompt can
		        	// be shown.
		        	isFlowCoefDialogAlreadyShowing = false;					
				}
			});
		}
	}
	

}
