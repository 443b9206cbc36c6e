package za.co.tellalix.mlm.app;
import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.event.CFocusListener;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import za.co.tellalix.bacs.net.data.FanCoilPdo2;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.FanCoilNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.MasterControllerState;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.Zone;
import za.co.tellalix.mlm.app.co2.CO2ComfortSetup;
import za.co.tellalix.mlm.app.dialogs.configureFancoilZones.Dialog;
import za.co.tellalix.mlm.app.fancoil.ControlSetup;
import za.co.tellalix.mlm.app.fancoil.DiffuserSetup;
import za.co.tellalix.mlm.app.fancoil.Inputs;
import za.co.tellalix.mlm.app.fancoil.MultiZoneEnable;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.wizards.SelectZones;
import za.co.tellalix.mlm.app.wizards.occupancy.OccupancySetup;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharExceptionOccurredHandler;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.ProgressDialog;
import za.co.tellalix.tools.r;

/**
 * Main application frame. It listens for docking, focus, workspace, network, controller and
 * channel events and for reported exceptions.
 */
public class MlmFrame extends JFrame implements CDockableStateListener, CFocusListener,
		WorkspaceUpdateEventListener, Network.NetworkUpdateEventListener,
		MasterController.MasterControllerUpdateEventListener, Channel.ChannelUpdateEventListener,
		LharExceptionOccurredHandler
{

	private static LharLogger logger = new LharLogger(MlmFrame.class);

	private JProgressBar pgbCh1;
	private JProgressBar pgbCh2;
	private JProgressBar pgbCh3;
	private JProgressBar pgbCh4;
	private HashMap<WindowTitles, JComponent> panels = new HashMap<WindowTitles, JComponent>();
	private LhaToggleButton tbtnVerifyList;
	private Timer timerDoStartupOpenSection = null;
	private JCheckBoxMenuItem cbmiSettingsAdvancedEnableVerifyAutoPopup;
	private JCheckBoxMenuItem cbmiSettingsAdvancedEnableAutoFirmUpdating;
	private boolean isFlowCoefDialogAlreadyShowing = false;
	private boolean isMcuConfigDialogUpdateShowing = false;
	private boolean wasFactoryTesterDialogUpdateShownSinceLastConnect = false;
	private JCheckBoxMenuItem cbmiSettingsNetworkDiagnosticPingEnable;
	
	@Override
	public void masterControllerUpdateEvent(final MasterControllerState changedState,
			final MasterControllerState newState, final Object data,
			final MasterController mc)
	{
		
		// Changes that only toggle activity are not logged, so frequent activity changes stay out
		// of the log.
		if(!changedState.activity)
			logger.writeInfo(String.format(Messages
					.getString("MlmFrame.416") + "=%s," + Messages.getString("MlmFrame.418") + "=%s",
					changedState, newState));  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
		
		try
		{
			final MlmFrame frame = this;
			
			// invokeAndWait runs the body on the Swing event thread and blocks this thread until
			// it finishes. It throws an Error if called from the event thread itself, so this
			// handler must be called from another thread.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				
				@Override
				public void run()
				{
					try
					{
						if(changedState.connecting)
						{	
							// The timer field starts as null, so it must have been created before
							// the first connecting change. Otherwise the resulting exception is
							// caught and printed below.
							timerDoStartupOpenSection.stop();
						}
						else if(changedState.initDone || changedState.syncing)
						{
						}
						else if(changedState.saving)
						{
						 	if(newState.saved)
								;
						} else if(changedState.bulkSending) {
							if(newState.bulkSending) {
							
							} else {
								
							}
						} else if(changedState.routingTableReceived) {

						}
						
						// Changes flagged as a reset skip all of the UI handling that follows.
						if (!changedState.resetDetected) {
							if(changedState.progressUpdate) {
								
								ArrayList<Object> args = (ArrayList<Object>) data;
								// index 4 holds the status text of the progress update
								String statusInfo = (String)args.get(4);
								// Null or empty status text is not written to the output panel,
								// but the channel progress bars are still updated.
								if(statusInfo != null && ! statusInfo.equals(""))
									getWorkspace().sextWriteToOutputPanel(statusInfo);
								updateChannelProgress(args, mc);
							}
							else if(changedState.connected)
							{
								// Both connecting and disconnecting clear these
								// once-per-connection flags, so each dialog can be shown again on
								// the next connection.
								isFlowCoefDialogAlreadyShowing = false;
								isMcuConfigDialogUpdateShowing = false;
								wasFactoryTesterDialogUpdateShownSinceLastConnect = false;
								
								if(newState.connected) {
								} else {
									

									// On disconnect, the channel bar texts are blanked and the
									// verify toggle gets its default colours back.
									pgbCh1.setString(""); //$NON-NLS-1$
									pgbCh2.setString(""); //$NON-NLS-1$
									pgbCh3.setString(""); //$NON-NLS-1$
									pgbCh4.setString(""); //$NON-NLS-1$
	
									tbtnVerifyList.setBackground(Workspace.colorControl);
									tbtnVerifyList.setForeground(Color.black);
								}
							}
							else if (changedState.errorDetected) {
								// For errorDetected, data is an Object array with the error type
								// at index 0 and type-specific values after it.
								Object[] arr = (Object[])data;
								MasterController.ErrorOrInfoType errType = (MasterController.ErrorOrInfoType)arr[0];
								logger.writeWarning("errorDetected"); //$NON-NLS-1$
								
								if(errType == MasterController.ErrorOrInfoType.CONFIG_FILE_WRONG)
								{
									// The version text is optional. It stays null when the array
									// holds only the error type.
									String versionAndDate = null;
									
									if (arr != null && arr.length > 1) {
										versionAndDate = arr[1] + "";  //$NON-NLS-1$
									}
									
									showMcuConfigFileUpdateDialog(versionAndDate, getWorkspace()
											.gextCurrentOpenSection(),
											mc, true);
								}
								else if(errType == MasterController.ErrorOrInfoType.FLOW_COEF_WRONG)
								{
									// Indices 1 and 2 must be present. Concatenating with "" turns
									// a null element into the text "null".
									String pozitiveK = arr[1]+""; //$NON-NLS-1$
									String negatiefK = arr[2]+""; //$NON-NLS-1$
									
									// This case passes the section being connected, while the
									// config-file case passes the currently open section.
									showFlowCoefUpdateDialog(mc, pozitiveK, negatiefK, getWorkspace().gextCurrentConnectingSection(), true, true);
								}
								else if(errType == MasterController.ErrorOrInfoType.TOO_MANY_SDOS) 
								{
									showTooManySdosMaxTxQueueDialog();
									// The current section is closed after the message has been
									// shown.
									Workspace.workspace.closeCurrentSection();
								}
								else if (errType == MasterController.ErrorOrInfoType.TOO_MANY_QUICK_RESETS) {
									Workspace.workspace.sextWriteToOutputPanel("Something went wrong with hardware.  Too many quick consecutive resets was detected.");
								}
							} else if(changedState.routingTableReceived) {
								if(newState.routingTableReceived) {
									// The progress dialog with key "ResetSdoSender" is hidden
									// before auto-zoning runs.
									ProgressDialog.hide("ResetSdoSender");
									checkAndDoAutoZoningConf();	
								} else {
									int ignored = 5;
								}
								
								// Menu states are refreshed whether the routing table was received
								// or lost.
								initMenuItemsEnableAndVisibleState();
							}
						
						}
					} catch (Exception e) {
						// Exceptions in the body are printed and not rethrown. The outer catch
						// therefore only sees an interrupted wait or an Error raised in the body.
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e)
		{
			logger.writeSevere(Messages.getString("MlmFrame.429"), e); //$NON-NLS-1$
		}
	}

	protected void cbmiSettingsAdvancedEnableVerifyAutoPopupActionPerformed(
			ActionEvent e) {
		// The check state is copied into the workspace field on every toggle.
		getWorkspace().isVerifyAutoPopupEnabled = cbmiSettingsAdvancedEnableVerifyAutoPopup.isSelected();
	}

	protected void cbmiSettingsNetworkDianosticsPingEnableActionPerformed(ActionEvent e) {
		getWorkspace().isNetworkProblemPingEnabled = cbmiSettingsNetworkDiagnosticPingEnable.isSelected();
		
		if (getWorkspace().isNetworkProblemPingEnabled == true && getWorkspace().gextPingIsActive() == false) {
		}
		// Turning pinging off while a ping is active requests a reset of the fail count.
		if (getWorkspace().isNetworkProblemPingEnabled == false && getWorkspace().gextPingIsActive() == true) {
			getWorkspace().resetPingFailCount = true;
		}
	}

	protected void cbmiSettingsNetworkDianosticsPingResetActionPerformed(ActionEvent e) {
		getWorkspace().resetPingFailCount = true;
	}

	protected void cbmiSettingsAdvancedEnableAutoFirmUpdatingActionPerformed(ActionEvent e) {
		getWorkspace().autoFirmwareUpdateInfo.enabled = cbmiSettingsAdvancedEnableAutoFirmUpdating.isSelected();
	}

	protected void miWizardsOccupancyActionPerformed(ActionEvent e)
	{
		// The wizard needs a live connection and at least one zone containing diffusers. Otherwise
		// an information message is shown instead.
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		
		if (mc != null) {
			CopyOnWriteArrayList<Zone> zones = mc.getZones(NodeType.NodeTypes.Diffuser);
			
			if (zones != null && zones.size() > 0) {
				AutoWizardPanels dialog = new AutoWizardPanels(this);
				SelectZones selectZones = new SelectZones(zones);
				OccupancySetup occupancySetup = new OccupancySetup();
				LharPanel[] panelsArr = new LharPanel[] {selectZones, occupancySetup};
				dialog.initialize(Messages.getString("MlmFrame.430"), panelsArr);  //$NON-NLS-1$
				dialog.setVisible(true);
				if (dialog.dialogResult == 0) {
					// The delays start at -1 before the setup panel fills them in.
					r unoccupiedActionDelaySeconds = new r(-1);
					r unoccupiedTriggerDelaySeconds = new r(-1);
					occupancySetup.getDelays(unoccupiedActionDelaySeconds, unoccupiedTriggerDelaySeconds);
					boolean shouldEnableOccupancy = occupancySetup.isMustEnableOccupancy();
					
					r msg = new r(null);
					msg.s("");
					r extraProgressDialogShown = new r(false);
					r changed = new r(false);
					mc.doOccupancyChecksAndEnableOccupancy((Integer)unoccupiedActionDelaySeconds.g(), (Integer)unoccupiedTriggerDelaySeconds.g(), msg, selectZones.getSelectedZones(), changed, shouldEnableOccupancy, extraProgressDialogShown);
					if (((Boolean)extraProgressDialogShown.g()).booleanValue()) {
						// The bulk-send progress dialog is shown only when the occupancy call
						// reports that it is needed.
						ProgressDialog.show("BulkSdoSender", this, Messages.getString("MlmFrame.432"), Messages.getString("MlmFrame.433")); //$NON-NLS-1$ //$NON-NLS-2$
					}
						
					if (msg.g() != null) {
						JOptionPane.showMessageDialog(this, msg.g(), Messages.getString("MlmFrame.55"), JOptionPane.INFORMATION_MESSAGE);  //$NON-NLS-1$
					}
				}
				if (dialog != null) {
					dialog.dispose();
				}
			}
			else {
				JOptionPane.showMessageDialog(this, "No Zones containing Diffusers available.", "No Diffusers", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else {
			showNoActiveConnectionDialog();
		}
	}
	
	protected void miWizardsCO2ComfortActionPerformed(ActionEvent e)
	{
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		
		if (mc != null) {
			CopyOnWriteArrayList<Zone> zones = mc.getZones(NodeType.NodeTypes.Diffuser);
			
			if (zones != null && zones.size() > 0) {
				
				// When the controller checks fail, this method shows nothing further.
				if (doCO2ComfortMCUChecks(mc)) {
					AutoWizardPanels dialog = new AutoWizardPanels(this);
					SelectZones selectZones = new SelectZones(zones);
					CO2ComfortSetup CO2ComfortSetup = new CO2ComfortSetup();
					LharPanel[] panelsArr = new LharPanel[] {selectZones, CO2ComfortSetup};
					dialog.initialize(Messages.getString("MlmFrame.56"), panelsArr);  //$NON-NLS-1$
					dialog.setVisible(true);
					if (dialog.dialogResult == 0) {
						r normalSetpointCO2 = new r(-1);
						r defaultSetpointCO2 = new r(-1);
						CO2ComfortSetup.getCo2Setpoint(normalSetpointCO2, defaultSetpointCO2);
						boolean shouldEnableCO2Comfort = CO2ComfortSetup.isMustEnableCO2();
						
						r msg = new r(null);
						msg.s("");
						r extraProgressDialogShown = new r(false);
						r changed = new r(false);
						mc.doCO2ComfortChecksAndEnableCO2((Integer)normalSetpointCO2.g(), (Integer)defaultSetpointCO2.g(), msg, selectZones.getSelectedZones(), changed, shouldEnableCO2Comfort, extraProgressDialogShown);
						if (((Boolean)extraProgressDialogShown.g()).booleanValue()) {
							ProgressDialog.show("BulkSdoSender", this, Messages.getString("MlmFrame.62"), Messages.getString("MlmFrame.64")); //$NON-NLS-1$ //$NON-NLS-2$
						}
							
						if (msg.g() != null) {
							JOptionPane.showMessageDialog(this, msg.g(), Messages.getString("MlmFrame.69"), JOptionPane.INFORMATION_MESSAGE);  //$NON-NLS-1$
						}
					}
					if (dialog != null) {
						dialog.dispose();
					}
				}
			}
			else {
				JOptionPane.showMessageDialog(this, "No Zones containing Diffusers available.", "No Diffusers", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else {
			showNoActiveConnectionDialog();
		}
	}

	protected void miWizardsFancoilSetupActionPerformed(ActionEvent e) {
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		
		if (mc != null) {
			
			// Over Ethernet, a descriptor below 28 is refused before zones are looked up. For
			// example, 27.5 is refused and 28.0 passes. A null version passes this check and the
			// one below.
			if (mc.getAddress().isEthernetConnection() && mc.mcuConfigVersion != null && mc.mcuConfigVersion < 28.0f) {
				String msg = "This wizard can only be used with Mlm Data Descriptor version 28 and up.\r\nGo to File/Add Features.";
				JOptionPane.showMessageDialog(this, msg, "Fan Coil Wizard", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			CopyOnWriteArrayList<Zone> zones = mc.getZones(NodeType.NodeTypes.FanCoil);
			Vector<Node> allFCs = mc.getAllNodesOfType(NodeType.NodeTypes.FanCoil);
			
			if (zones != null && zones.size() > 0 && allFCs.size() > 0) {
				boolean ok = true;
				
				// The same limit of 28 applies to any connection once fan coil zones exist.
				if (mc.mcuConfigVersion != null && mc.mcuConfigVersion < 28.0f) {
					String msg = "This wizard can only be used with Mlm Data Descriptor version 28 and up.\r\nGo to File/Add Features.";
					JOptionPane.showMessageDialog(this, msg, "Fan Coil Wizard", JOptionPane.INFORMATION_MESSAGE);
					ok = false;
				}
				
				if (ok) {
					for (Node fc : allFCs) {
						// A single fan coil below firmware 1.22 aborts the whole wizard. Each node
						// of type FanCoil is cast to FanCoilNode.
						if (((FanCoilNode)fc).getFirmwareRevisionAsDouble() < 1.22) {
							String msg = "This wizard can only be used with Fan Coil firmware versions 1.22 and up.";
							JOptionPane.showMessageDialog(this, msg, "Fan Coil Wizard", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					}
				}
				
				if (ok) {
					AutoWizardPanels dialog = new AutoWizardPanels(this);
					SelectZones selectZones = new SelectZones(zones);
					// The panels take earlier panels as constructor arguments, so they must be
					// built in this order. The display order in the array below is different.
					MultiZoneEnable multiZoneEnable = new MultiZoneEnable(selectZones);
					ControlSetup controlSetup = new ControlSetup(selectZones, multiZoneEnable);
					DiffuserSetup diffuserSetup = new DiffuserSetup(selectZones, controlSetup);
					Inputs wallSensorSetup = new Inputs(controlSetup);
					LharPanel[] panelsArr = new LharPanel[] {multiZoneEnable, selectZones, controlSetup, diffuserSetup, wallSensorSetup};
					dialog.initialize("Configure Fan Coils in Zones", panelsArr);  //$NON-NLS-1$
					dialog.setVisible(true);
					// A dialogResult of 0 is treated as the user accepting the wizard. Any other
					// value skips configuration.
					if (dialog.dialogResult == 0) {
						boolean isDaul = controlSetup.isDaul();
						boolean is3Speed = controlSetup.isThreeSpeedFan();
						boolean isAcCool = controlSetup.isAcCool();
						boolean isAcHeat = controlSetup.isAcHeat();
						boolean isEcHeat = controlSetup.hasEcHeat();
						boolean isModulatedColdInUse = controlSetup.isModulatedColdInUse();
						boolean isModulatedHotInUse = controlSetup.isModulatedHotInUse();
						
						boolean unoccupiedInputNormallyOpen = wallSensorSetup.isUnOccupiedInputNormallyOpen();
						boolean auxInputNormallyOpen = wallSensorSetup.isAuxInputNormallyOpen();
						
						FanCoilPdo2.ControlMode fallbackMode = wallSensorSetup.getFallBackControlMode();
						FanCoilPdo2.ControlMode unoccupiedMode = wallSensorSetup.getUnoccupiedControlMode(); 
						FanCoilPdo2.ControlMode auxInputMode = wallSensorSetup.getAuxControlMode();
				
				
						int fallbackFanSpeed = wallSensorSetup.getFallBackFanSpeed();
						int unoccupiedFanSpeed = wallSensorSetup.getUnoccupiedFanSpeed();
						int auxInputFanSpeed = wallSensorSetup.getAuxInFanSpeed();
						
						int unoccupiedTriggerDelayInSeconds = wallSensorSetup.getUnoccupiedTriggerDelayInSeconds();
						int unoccupiedActionTimeoutInSeconds = wallSensorSetup.getUnoccupiedActionTimeoutInSeconds();
						int auxInputTriggerDelayInSeconds = wallSensorSetup.getAuxInputTriggerDelayInSeconds();
						int auxInputActionTimeoutInSeconds = wallSensorSetup.getAuxInputActionTimeoutInSeconds();
						
						int minFanSpeed = controlSetup.getMinFanSpeed();
						int maxFanSpeedCooling = controlSetup.getMaxFanSpeedCooling();
						int maxFanSpeedHeating = controlSetup.getMaxFanSpeedHeating();
						
						double midWayPointVoltage = controlSetup.get6WayMidWayPointVoltage();
						String valveMode = controlSetup.getValveMode();
						boolean coSensorIsInUse = controlSetup.coSensorInUse();
						
						boolean useDiffuserData = multiZoneEnable.useDiffuserData();
						int diffDiskPositionForFanLow = diffuserSetup.getDiffuserDiskPosFanLow(); 
						int diffDiskPositionForFanHigh = diffuserSetup.getDiffuserDiskPosFanHigh();
						boolean useOccupancyTriggerFromDiffusers = diffuserSetup.useOccupancyTriggerFromDiffusers();
						boolean switchOffWhenAllDiffusersOff = diffuserSetup.switchOffWhenAllZonesOff();
						int diffusersOffBmsPattern = diffuserSetup.getDiffuserOffBmsPattern();

						double biasRaisedTemperature = diffuserSetup.getDiffuserCoolingSetpointBias();
						double biasRecessedTemperature = diffuserSetup.getDiffuserHeatingSetpointBias();
						int biasHoldTimeSeconds = diffuserSetup.getDiffuserBiasHoldSeconds();
						
						int heaterRunDownTimeSeconds = controlSetup.getHeaterRunDownTime();
						
						String powerUpValvePosition = controlSetup.getPowerUpMode();
						FanCoilPdo2.ControlMode operatingMode = controlSetup.getOperatingMode();
						int fanSpeed = controlSetup.getModeFanSpeed();
						
						if (mc.doFanCoilConfiguration(controlSetup.fanCoilWallstatIsTheMaster(), selectZones.getSelectedZones(), isEcHeat, is3Speed, isAcCool,
								isAcHeat, isDaul, isModulatedColdInUse, isModulatedHotInUse,
								unoccupiedInputNormallyOpen, auxInputNormallyOpen,
								fallbackMode, unoccupiedMode, auxInputMode,
								fallbackFanSpeed, unoccupiedFanSpeed, auxInputFanSpeed, 
								unoccupiedTriggerDelayInSeconds, unoccupiedActionTimeoutInSeconds,
								auxInputTriggerDelayInSeconds, auxInputActionTimeoutInSeconds, 
								minFanSpeed, maxFanSpeedCooling, maxFanSpeedHeating, midWayPointVoltage,
								valveMode, coSensorIsInUse, useDiffuserData, diffDiskPositionForFanLow, diffDiskPositionForFanHigh,
								useOccupancyTriggerFromDiffusers, switchOffWhenAllDiffusersOff, diffusersOffBmsPattern, biasRaisedTemperature, biasRecessedTemperature,
								biasHoldTimeSeconds, heaterRunDownTimeSeconds, powerUpValvePosition, operatingMode, fanSpeed)) {
										
							// The progress dialog is shown only when doFanCoilConfiguration
							// returns true.
							ProgressDialog.show("BulkSdoSender", this, "Fan Coil Wizard", "Configure hardware with Fan Coil changes");
						}
						ArrayList<FanCoilNode> fcNodesToGroup = new ArrayList<FanCoilNode>();
						
						for (Zone zone : selectZones.getSelectedZones()) {
							// Only the first fan coil of each selected zone is collected, and only
							// when diffuser data is used. Each selected zone must then contain at
							// least one fan coil, or get(0) throws.
							if (useDiffuserData) {
								Vector<Node> fcNodes = zone.getAllNodesOfType(NodeType.NodeTypes.FanCoil);
								fcNodesToGroup.add((FanCoilNode)fcNodes.get(0));
							}
						}
						
						// The grouping wizard runs only when at least one fan coil was collected.
						if (fcNodesToGroup.size() > 0) {
							runFancoilGroupingWizard(fcNodesToGroup);
						}
					}
					if (dialog != null) {
						dialog.dispose();
					}
				}
			}
			else {
				JOptionPane.showMessageDialog(this, "No Zones containing Fan Coils available.", "No Fancoils", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else {
			showNoActiveConnectionDialog();
		}
	}

	/**
	 * Runs the fan coil zone grouping dialog for the given nodes. It re-reads the live controller
	 * and applies stricter limits: descriptor 35 and firmware 1.28.
	 */
	private void runFancoilGroupingWizard(ArrayList<FanCoilNode> fanCoilNodes) {
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		
		if (mc != null) {
			
			// A null descriptor version passes both version checks, as in the setup wizard.
			if (mc.getAddress().isEthernetConnection() && mc.mcuConfigVersion != null && mc.mcuConfigVersion < 35.0f) {
				String msg = "This wizard can only be used with Mlm Data Descriptor version 35 and up.\r\nGo to File/Add Features.";
				JOptionPane.showMessageDialog(this, msg, "Fan Coil Wizard", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			CopyOnWriteArrayList<Zone> zones = mc.getZones(NodeType.NodeTypes.FanCoil);
			Vector<Node> allFCs = mc.getAllNodesOfType(NodeType.NodeTypes.FanCoil);
			
			if (zones != null && zones.size() > 0 && allFCs.size() > 0) {
				boolean ok = true;
				
				if (mc.mcuConfigVersion != null && mc.mcuConfigVersion < 35.0f) {
					String msg = "This wizard can only be used with Mlm Data Descriptor version 35 and up.\r\nGo to File/Add Features.";
					JOptionPane.showMessageDialog(this, msg, "Fan Coil Wizard", JOptionPane.INFORMATION_MESSAGE);
					ok = false;
				}
				
				if (ok) {
					for (Node fc : allFCs) {
						// Every fan coil on the controller is checked here, not only the nodes
						// passed in.
						if (((FanCoilNode)fc).getFirmwareRevisionAsDouble() < 1.28) {
							String msg = "This wizard can only be used with Fan Coil firmware versions 1.28 and up.";
							JOptionPane.showMessageDialog(this, msg, "Fan Coil Wizard", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					}
				}
				
				if (ok) {
					Dialog dialog = new Dialog(this, mc, fanCoilNodes);
					dialog.setVisible(true);
					if (dialog.dialogResult == 0) {
						// On acceptance, the grouping is sent and the progress dialog is always
						// shown afterwards.
						mc.doFancoilZoneGrouping(dialog.getFancoilLinkedLoops());
						ProgressDialog.show("BulkSdoSender", this, "Fan Coil Zone Grouping", "Configure hardware with Fan Coil Zone Grouping changes.");
					}
					if (dialog != null) {
						dialog.dispose();
					}
				}
			}
			else {
				JOptionPane.showMessageDialog(this, "No Zones containing Fan Coils available.", "No Fan Coils", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else {
			showNoActiveConnectionDialog();
		}
		
	}

	
}
