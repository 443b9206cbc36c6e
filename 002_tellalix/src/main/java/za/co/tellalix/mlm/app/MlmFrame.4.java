package za.co.tellalix.mlm.app;

import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.event.CFocusListener;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.mlm.app.services.Project;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.services.flow.XlsFile;
import za.co.tellalix.mlm.app.wizards.factoryTester.LhaTestObject;
import za.co.tellalix.mlm.app.wizards.factoryTester.lhaTester.LharTesterDialog;
import za.co.tellalix.tools.LharExceptionOccurredHandler;
import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.UnitLocale;
import za.co.tellalix.tools.r;

/**
 * The frame listens to docking, focus, workspace, network, master controller and channel events,
 * and handles reported exceptions.
 */
public class MlmFrame extends JFrame implements CDockableStateListener, CFocusListener, WorkspaceUpdateEventListener,
		Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener,
		Channel.ChannelUpdateEventListener, LharExceptionOccurredHandler {

	private JMenu miSettingAdvancedPropertiesMenu;

	private JMenuItem miFileConnect;
	private JMenuItem miFileAddFeatures;
	private JMenuItem miFileUpdateNodeFirmware;
	private JMenuItem miFileUpdateMcuFirmware;
	private JMenuItem miFileUpdateConfigFile;

	private JCheckBoxMenuItem cbmiSettingsAutosyncMenuItem;
	private JCheckBoxMenuItem cbmiSettingsBasicsyncMenuItem;
	private JCheckBoxMenuItem cbmiSettingsGridMenuItem;
	private JCheckBoxMenuItem cbmiSettingsEnableStartupWindow;
	private JCheckBoxMenuItem cbmiSettingsAdvancedSetupDiff;
	private JCheckBoxMenuItem cbmiSettingsAdvancedShowMF_OC; 
	private JCheckBoxMenuItem cbmiSettingsAdvancedShowDisabledSense;
	private JCheckBoxMenuItem cbmiSettingsAdvancedUseHttpQueries;
	private JCheckBoxMenuItem cbmiSettingsAdvancedDockingAdvanced;
	private JMenuItem miFileNewProject;
    private JMenuItem miFileOpenProject;
    private JCheckBoxMenuItem cbmiViewShowProjectView;
	private JMenuItem miFileSaveProjectAs;
	private JMenuItem miFileRecentProjects;
	private JCheckBoxMenuItem cbmiSettingsAdvancedEnableDebugLog;
	private JCheckBoxMenuItem cbmiSettingEnableFahrenheit;

	private JMenuItem miFileTrend;
	private JMenu miSettingsNetworkDiagnosticsPing;
	private JMenuItem miFileUpdateMcuFlowCoef;

	private JMenu miWizards;
	private JMenuItem miWizardsOccupancy;
	private JMenuItem miWizardsWireless;

	private JCheckBoxMenuItem cbmiSettingsAdvancedEnableAutoFirmUpdating;
	private JMenuItem miFileSetDiffuserType;

	private JMenuItem miSettingsAdvancedConfigureProjectComfortTempControlOptions;

	private JMenuItem miSettingsAdvancedConfigureWorkspaceComfortTempControlOptions;

	private JMenuItem miSettingsAdvancedSetProjectPrimaryControlSystem;
	private JMenuItem miSettingsAdvancedSetApplicationPrimaryControlSystem;
	
	private JMenuItem miSettingsAdvancedConfigureTest;

	private JMenuItem miWizardsFlow;

	private JMenuItem miFileSnapshot;

	private JMenu miWizardsFlowGrada;

	private JMenuItem miWizardsCO2Comfort;

	private JMenuItem miWizardsFancoil;

	private JMenuItem miWizardsCO2VentilationCO2;

	private JMenuItem miFileStartLhaTester;

	/**
	 * Enabled, visible and selected states are recomputed here from access rights, workspace and
	 * project settings, and the current live master controller.
	 */
	private void initMenuItemsEnableAndVisibleState() {

		boolean isMaintenanceUserAllowed = getWorkspace().accessControl.isUserActionAllowed(3);
		boolean isCommissioningUserAllowed = getWorkspace().accessControl.isUserActionAllowed(5);
		
		// apply user mode
		miFileNewProject.setVisible(isMaintenanceUserAllowed);
		miFileUpdateNodeFirmware.setVisible(isMaintenanceUserAllowed);
		miFileUpdateMcuFirmware.setVisible(isMaintenanceUserAllowed);
		miFileRecentProjects.setVisible(isMaintenanceUserAllowed);
		miSettingAdvancedPropertiesMenu.setEnabled(isMaintenanceUserAllowed);

		// Connect and the project file items are mutually exclusive. Connect is enabled only when
		// project view is off, and the project items only when it is on.
		miFileConnect.setEnabled(getWorkspace().isShowProjectViewEnabled == false);

		miFileNewProject.setEnabled(getWorkspace().isShowProjectViewEnabled);
		miFileOpenProject.setEnabled(getWorkspace().isShowProjectViewEnabled);
		miFileSaveProjectAs.setEnabled(getWorkspace().isShowProjectViewEnabled);

		miFileRecentProjects.setEnabled(getWorkspace().isShowProjectViewEnabled);
		
		// Without a project, snapshots stay enabled. They are disabled only when the open project
		// is itself a snapshot.
		boolean is_snapshot = getWorkspace().project != null && getWorkspace().project.isSnapShot();
		miFileSnapshot.setEnabled(!is_snapshot);
		
		miFileStartLhaTester.setVisible(getWorkspace().isInLhaTestMode());

		miFileTrend.setEnabled(getWorkspace().isShowProjectViewEnabled);
		
		cbmiSettingsAdvancedSetupDiff.setEnabled(getWorkspace().getIsAdvancedPropertiesEnabled());
		cbmiSettingsAdvancedUseHttpQueries.setEnabled(getWorkspace().getIsAdvancedPropertiesEnabled());
		miSettingsAdvancedConfigureTest.setEnabled(getWorkspace().getIsAdvancedPropertiesEnabled());

		if(Workspace.workspace.ixsDiffSetupEnabled())
			miFileSetDiffuserType.setEnabled(isMaintenanceUserAllowed);
		
		// This check decides the final enabled state. Both advanced properties and diffuser setup
		// must be on.
		if(getWorkspace().getIsAdvancedPropertiesEnabled() && Workspace.workspace.ixsDiffSetupEnabled())
			miFileSetDiffuserType.setEnabled(true);
		else
			miFileSetDiffuserType.setEnabled(false);
		
		cbmiSettingsAdvancedEnableDebugLog.setEnabled(getWorkspace().getIsAdvancedPropertiesEnabled());
		cbmiSettingsAutosyncMenuItem.setVisible(isMaintenanceUserAllowed);
		cbmiSettingsAutosyncMenuItem.setSelected(Workspace.workspace.getIsAutoSyncEnabled());
		cbmiSettingsBasicsyncMenuItem.setVisible(isMaintenanceUserAllowed);
		cbmiSettingsBasicsyncMenuItem.setSelected(Workspace.workspace.isBasicSyncEnabled);
		cbmiSettingsGridMenuItem.setSelected(Workspace.workspace.isGridEnabled);
		cbmiSettingsEnableStartupWindow.setSelected(Workspace.workspace.isStartupDialogEnabled);

		miSettingsNetworkDiagnosticsPing.setVisible(Workspace.workspace.isShowProjectViewEnabled == true);

		cbmiSettingsAdvancedSetupDiff.setSelected(Workspace.workspace.ixsDiffSetupEnabled());
		cbmiSettingsAdvancedShowMF_OC.setSelected(getWorkspace().isShowMfOcEnabled);
		cbmiSettingsAdvancedShowDisabledSense.setSelected(Workspace.workspace.isShowDisabledSensorEnabled);
		
		cbmiSettingsAdvancedUseHttpQueries.setSelected(getWorkspace().isUseHttpQueriesEnable);
		
		// without a project the project comfort options stay enabled
		boolean is_temperature_control_option_enabled = true; 
		// An open project's own setting overrides the default.
		if(getWorkspace().project != null)
			is_temperature_control_option_enabled = getWorkspace().project.properties.ixsComfortTemperatureEnable();
		
		miSettingsAdvancedConfigureProjectComfortTempControlOptions.setEnabled(is_temperature_control_option_enabled);
		miSettingsAdvancedConfigureWorkspaceComfortTempControlOptions.setEnabled(getWorkspace().ixsComfortTemperatureEnable());
		// Workspace comfort options are hidden in air flow mode.
		miSettingsAdvancedConfigureWorkspaceComfortTempControlOptions.setVisible(!getWorkspace().ixsVentilationAirFlowEnabled());

		miSettingsAdvancedSetProjectPrimaryControlSystem.setEnabled(getWorkspace().getIsAdvancedPropertiesEnabled());
		miSettingsAdvancedSetApplicationPrimaryControlSystem.setEnabled(getWorkspace().getIsAdvancedPropertiesEnabled());
		
		cbmiSettingsAdvancedDockingAdvanced.setSelected(Workspace.workspace.isAdvancedDockingEnable);
		cbmiViewShowProjectView.setSelected(Workspace.workspace.isShowProjectViewEnabled);
		// The project view toggle is locked while advanced docking is on.
		cbmiViewShowProjectView.setEnabled(getWorkspace().isAdvancedDockingEnable == false);

		// An explicit user locale choice wins. Otherwise Fahrenheit follows whether the system
		// locale is imperial.
		if (getWorkspace().isUserHasSelectedLocale)
			cbmiSettingEnableFahrenheit.setSelected(getWorkspace().ixsDisplayFahrenheit());
		else {
			boolean isImperialLocal = UnitLocale.isImperialLocale();
			cbmiSettingEnableFahrenheit.setSelected(isImperialLocal);
		}
		// This must run after the checkbox is set, since the scaler is read from the checkbox.
		setTempUnitScalerFromCbmiSettinsEnFah();

		cbmiSettingsAdvancedEnableAutoFirmUpdating
				.setSelected(getWorkspace().autoFirmwareUpdateInfo.enabled);
		
		miFileUpdateConfigFile.setVisible(isMaintenanceUserAllowed && getWorkspace().ixsComfortTemperatureEnable());

		miFileUpdateMcuFlowCoef.setVisible(isMaintenanceUserAllowed && !DiffuserNode.ixsVentilationAirFlowEnabled());
		
		// Either access check is enough to enable the wizards; each wizard also needs its mode.
		boolean any_user_allowed = isMaintenanceUserAllowed || isCommissioningUserAllowed;
		
		miWizardsOccupancy
				.setEnabled(any_user_allowed && DiffuserNode.ixsComfortTemperatureEnable());
		miWizardsCO2Comfort
				.setEnabled(any_user_allowed && DiffuserNode.ixsComfortTemperatureEnable());
		miWizardsFancoil
				.setEnabled(any_user_allowed && DiffuserNode.ixsComfortTemperatureEnable());
		miWizardsCO2VentilationCO2
				.setEnabled(any_user_allowed && DiffuserNode.ixsVentilationCo2Enabled());
		miWizardsFlow.setEnabled(any_user_allowed);
		miWizardsFlowGrada
				.setEnabled(any_user_allowed && DiffuserNode.ixsVentilationAirFlowEnabled());
		miWizardsWireless
				.setEnabled(any_user_allowed && DiffuserNode.ixsComfortTemperatureEnable());


		// Visibility follows a fixed precedence: air flow, then CO2 ventilation, then comfort
		// temperature. If none is enabled, the wizard items keep whatever visibility they had
		// before.
		if (DiffuserNode.ixsVentilationAirFlowEnabled()) {
			miWizards.setVisible(true);
			miWizardsWireless.setVisible(false);
			miWizardsOccupancy.setVisible(false);
			miWizardsFlowGrada.setVisible(true);
			miWizardsFancoil.setVisible(false);
			miWizardsCO2Comfort.setVisible(false);
			miWizardsCO2VentilationCO2.setVisible(false);
		} else if (DiffuserNode.ixsVentilationCo2Enabled()) {
			miWizards.setVisible(true);
			miWizardsWireless.setVisible(false);
			miWizardsOccupancy.setVisible(false);
			miWizardsFlowGrada.setVisible(false);
			miWizardsFancoil.setVisible(false);
			miWizardsCO2Comfort.setVisible(false);
			miWizardsCO2VentilationCO2.setVisible(true);

		} else if (DiffuserNode.ixsComfortTemperatureEnable()) {
			miWizards.setVisible(true);
			miWizardsWireless.setVisible(true);
			miWizardsOccupancy.setVisible(true);
			miWizardsFlowGrada.setVisible(false);
			miWizardsFancoil.setVisible(true);
			miWizardsCO2Comfort.setVisible(true);
			miWizardsCO2VentilationCO2.setVisible(false);
		}

		// adding features needs a live, non-USB connection with a received routing table
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		// A USB box connection always disables adding features, even with a routing table.
		if(mc != null && mc.state.routingTableReceived && !mc.getAddress().isUsbBoxConnection()) {
			miFileAddFeatures.setEnabled(true);
		}
		else {
			miFileAddFeatures.setEnabled(false);
		}
		}

	protected void miFileConnect_actionPerformed(ActionEvent arg0) {
		getWorkspace().sextShowConnectDialog();
	}

	protected void miFileNewProjectActionPerformed(ActionEvent e) {
		getWorkspace().sextCreateNewProject();
	}

	protected void miFileExportSetup_actionPerformed(ActionEvent arg0) {
		getWorkspace().sextExportNodeList();
	}

	protected void miFileExportVerify_actionPerformed(ActionEvent arg0) {
		getWorkspace().sextExportVerify();
	}

	/**
	 * The export needs a live master controller; without one, only an information message is
	 * shown.
	 */
	protected void miFileExportBACNetList_actionPerformed(ActionEvent arg0) {
		MasterController gw = getWorkspace().gextCurrentLiveOpenMasterController();
		if(gw != null)
			doExportBACNetList(gw);
		else
			getWorkspace().sextShowMessageDialog(Messages.getString("MlmFrame.161"), Messages.getString("MlmFrame.162"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Declining to overwrite reopens the chooser through continue, while cancelling the chooser
	 * returns. The loop ends after the first write, because the fill result is not checked.
	 */
	public void doExportBACNetList1(MasterController gw) {
		boolean hasNotSaved = true;
		while (hasNotSaved) {
			String defaultFullFileFileName = Program.gextZipedLogFileDirectory();
			JFileChooser fc = new JFileChooser(defaultFullFileFileName);
			FileNameExtensionFilter extFilter = new FileNameExtensionFilter(".txt", "txt");

			fc.setFileFilter(extFilter);
			fc.addChoosableFileFilter(extFilter);

			int returnVal = fc.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();

				// The extension is added before the exists check, so the overwrite prompt refers
				// to the file that will actually be written.
				file = getWorkspace().addExtension(file, ".txt");

				if (file.exists()) {
					int result = JOptionPane.showConfirmDialog(this,
							"File already exist.  Are you sure you would like to overwrite it?", "File Overwrite",
							JOptionPane.YES_NO_OPTION);
					switch (result) {
					case JOptionPane.YES_OPTION:
						// The existing file is removed before new data is written to the same
						// path.
						file.delete();
						break;
					default:
						continue;
					}
				}
				fillBACNetData(file, gw);
				hasNotSaved = false;
			} else {
				return;
			}
		}
	}

	/**
	 * The options dialog comes first, and cancelling it aborts before any file chooser opens.
	 * "Values" is preselected and "Inactive Zones" is not.
	 */
	public void doExportBACNetList(MasterController gw) {

		JCheckBox inactiveZonesBox = new JCheckBox("Inactive Zones");
		JCheckBox valuesBox = new JCheckBox("Values");
		valuesBox.setSelected(true);
		Object[] params = { "Select data to include:", inactiveZonesBox, valuesBox };

		int result = JOptionPane.showConfirmDialog(this, params, "BACnet Export Options",
				JOptionPane.OK_CANCEL_OPTION);

		if (result != JOptionPane.OK_OPTION) {
			return;
		}

		boolean hasNotSaved = true;
		// The chooser reopens for as long as fillBACNetDataFromMCU returns false. Cancelling the
		// chooser or declining to overwrite returns without saving.
		while (hasNotSaved) {
			String defaultFullFileFileName = Program.gextZipedLogFileDirectory();
			JFileChooser fc = new JFileChooser(defaultFullFileFileName);
			FileNameExtensionFilter extFilter = new FileNameExtensionFilter(".xls", "xls");
			fc.setFileFilter(extFilter);
			fc.addChoosableFileFilter(extFilter);
			int returnVal = fc.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				file = getWorkspace().addExtension(file, ".xls");

				if (file.exists()) {
					int result1 = JOptionPane.showConfirmDialog(this,
							"File already exist.  Are you sure you would like to overwrite it?", "File Overwrite",
							JOptionPane.YES_NO_OPTION);
					switch (result1) {
					case JOptionPane.YES_OPTION:
						file.delete();
						break;
					default:
						return;
					}
				}
				if (fillBACNetDataFromMCU(file, gw, inactiveZonesBox.isSelected(), valuesBox.isSelected())) {
					hasNotSaved = false;
				}
			} else {
				return;
			}
		}
	}


	/**
	 * This is a depth-first search that disables only the first JTextField found and then stops,
	 * returning true. It returns false when the tree holds no text field. The JTextField test must
	 * come before the Container test, because a text field is itself a Container.
	 */
	public boolean disableTF(Container c) {
		Component[] comps = c.getComponents();

		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JTextField) {
				((JTextField) comps[i]).setEnabled(false);
				return true;
			} else if (comps[i] instanceof Container) {
				if (disableTF((Container) comps[i])) {
					return true;
				}
			} else {
				continue;
			}
		}
		return false;
	}

	/**
	 * Nothing happens without a live master controller, which shows a message. Without an open
	 * section it returns silently. The user picks a directory, and the file name is derived from
	 * the section. For example, section "A:B" gives "A_B.xls".
	 */
	private void exportOrImportFlowSetpoints(boolean importMode) {
		MasterController gw = Workspace.workspace.gextCurrentLiveOpenMasterController();
		if(gw != null) {
			Section dataSource = Workspace.workspace.gextCurrentOpenSection();
			if(dataSource != null) {
				Program.gextZipedLogFileDirectory();
				
				String fullName = dataSource.getFullName().replace(":", "_") + ".xls";
				
				JFileChooser fc = new JFileChooser(new File(Workspace.workspace.gextLastExportFlowBrowsedDirectory()));
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	
				int returnVal = fc.showSaveDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File selectedDir = fc.getSelectedFile();
					// The directory is remembered before the export or import runs, whatever its
					// outcome.
					Workspace.workspace.sextLastExportFlowBrowsedDirectory(selectedDir.getAbsolutePath());
					
					
					String fullFilePath = selectedDir.getAbsolutePath() + LharSystemProperty.getSep() + fullName;		
					File fileZipRestore = new File(fullFilePath);	

					Boolean success;
					if(!importMode) {
						success = XlsFile.exportFlowSetpointsToXlsFile(this, fileZipRestore, gw);
					}
					else {
						success = XlsFile.importFlowSetpointsToXlsFile(this, fileZipRestore, gw);
					}
					
					
					// The message starts as the failure text and is replaced only on success.
					String msg = Messages.getString("MlmFrame.169") + ":\r\n" + selectedDir.getAbsolutePath();
					
					if(success) {
						msg = Messages.getString("MlmFrame.171") + ":\r\n" + selectedDir.getAbsolutePath();
					}
					
					JOptionPane.showMessageDialog(this, msg);
				} 
			}
		}
		else { 
			String msg = Messages.getString("MlmFrame.173") + "\r\n" + Messages.getString("MlmFrame.175");
			Workspace.workspace.sextShowMessageDialog(msg, Messages.getString("MlmFrame.176"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	protected void miFileOpenProjectActionPerformed(ActionEvent e) {
		getWorkspace().sextOpenProject();
	}

	protected void miFileSaveProjectAsActionPerformed(ActionEvent e) {
		getWorkspace().sextSaveProjectAs(false /* isQuickSave */);
	}

	/**
	 * Order matters here. The live network is attached and flagged, and the project is saved so
	 * the file at lastProjectFullFilename holds the snapshot state. That saved file is copied to
	 * the snapshot name and stripped of everything not marked as snapshot. The flags are then
	 * cleared and the project is saved again.
	 */
	protected void miFileSnapshot_ActionPerformed(ActionEvent e) {
		if(getWorkspace().liveNetwork.getMasterControllers().size() > 0) {
	
			// The snapshot reference is cleared again once the snapshot file is written.
			getWorkspace().project.snapshotOfLiveNetwork = getWorkspace().liveNetwork;

			String snapshotFileName = getWorkspace().gextSnapshotFullFileName();

			getWorkspace().gextCurrentOpenSection().isLiveSnapShot = true;
			getWorkspace().project.snapshotOfLiveNetwork.markAllNodesAsBeingSnapShot(true);

			getWorkspace().project.save();

			// copy the saved project and strip everything that is not part of the snapshot
			try {
				// The copy must come after the save above, or the snapshot would be taken from the
				// previous file contents.
				LharFile.copyFile(getWorkspace().lastProjectFullFilename, snapshotFileName);

				Project pr = Project.load(snapshotFileName, new r(false), new r(null));

				pr.removeAllNoneSnapshotSavedMcus();
				pr.removeAllNoneSnapshotImagesFromProjectZip();
				
				pr.save();
				
				pr.close();

			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			
			// These restore steps run even when copying or loading the snapshot threw an
			// IOException, which is only printed. The open project therefore always ends unflagged
			// and re-saved.
			getWorkspace().project.snapshotOfLiveNetwork = null;
			getWorkspace().gextCurrentOpenSection().isLiveSnapShot = false;
			getWorkspace().liveNetwork.markAllNodesAsBeingSnapShot(false);
			getWorkspace().project.save();		
			
			String msg = Messages.getString("MlmFrame.177")+":\r\n"+ snapshotFileName;
			getWorkspace().sextShowMessageDialog(msg, Messages.getString("MlmFrame.179"), JOptionPane.INFORMATION_MESSAGE);			
			
		}
		else {
			String msg = Messages.getString("MlmFrame.180") + "\r\n" + Messages.getString("MlmFrame.182");
			getWorkspace().sextShowMessageDialog(msg, Messages.getString("MlmFrame.183"), JOptionPane.INFORMATION_MESSAGE);
		}
		
		
	}

	/**
	 * The tester opens only in test mode and only when it is not already open. The test object is
	 * created once and reused on later openings.
	 */
	protected void miFileStartLhaTester_actionPerformed(ActionEvent arg0) {

		if(getWorkspace().isInLhaTestMode() == false)
			return;
		
		if(Workspace.workspace.lhaTesterOpen)
			return;
		
		MasterController gw = getWorkspace().gextCurrentLiveOpenMasterController();
		if(gw != null) {
			
			try {
				if(getWorkspace().lhaTestObject == null) {
					getWorkspace().lhaTestObject = new LhaTestObject();
				}
				Workspace.workspace.lhaTesterOpen = true;
				
				new r(getWorkspace().lhaTestObject);

				LharTesterDialog dlg = new LharTesterDialog(this, getWorkspace().lhaTestObject);
				// The dialog is registered for workspace updates before it is shown.
				Workspace.workspace.addWorkspaceListener(dlg);
				dlg.setVisible(true);
			}
			catch(Exception ex) {
				JOptionPane.showMessageDialog(this, "Not able to open up the tester.\r\nError: " + ex.getMessage(), "Lha Tester Problem" , JOptionPane.WARNING_MESSAGE);
			}			
		} else {
			showNoActiveConnectionDialog();
		}

	}


}
