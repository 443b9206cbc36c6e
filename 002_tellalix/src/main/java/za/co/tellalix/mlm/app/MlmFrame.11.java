package za.co.tellalix.mlm.app;
import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.event.CFocusListener;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.Zone;
import za.co.tellalix.mlm.app.co2.CO2VentilationCO2Setup;
import za.co.tellalix.mlm.app.dialogs.NodeSubTypeSelectorDialog;
import za.co.tellalix.mlm.app.dialogs.SdoOnOff.Configure;
import za.co.tellalix.mlm.app.dialogs.SupportedDiffuserTypesSelectorDialog;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.wizards.AccessPoint.AccessPointWizard;
import za.co.tellalix.mlm.app.wizards.AccessPoint.RFNetworkDialog;
import za.co.tellalix.mlm.app.wizards.AccessPoint.SelectAccessPointPanel;
import za.co.tellalix.mlm.app.wizards.SelectZones;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeCount;
import za.co.tellalix.mlm.app.wizards.flow.ConfigureFlowMinMax;
import za.co.tellalix.mlm.app.wizards.flow.FlowSetup;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.Column;
import za.co.tellalix.tools.LharExceptionOccurredHandler;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.LharXslDataContainer;
import za.co.tellalix.tools.ProgressDialog;
import za.co.tellalix.tools.r;

public class MlmFrame extends JFrame implements CDockableStateListener, CFocusListener, WorkspaceUpdateEventListener,
		Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener,
		Channel.ChannelUpdateEventListener, LharExceptionOccurredHandler {

	/**
	 * WHEN: This method is called when the fancoil configure zones menu item is
	 * selected.
	 * 
	 * <br>
	 * <br>
	 * DOES: Runs the fancoil grouping wizard
	 * 
	 * @param e [Not used]
	 */
	protected void miWizardsFancoilConfigureZonesActionPerformed(ActionEvent e) {
		runFancoilGroupingWizard(null);
	}

	/**
	 * WHEN: This method is called from the wizards CO2/Ventilation CO2 menu item
	 * is selected.
	 * 
	 * <br>
	 * <br>
	 * DOES: Presents the user the auto wizard to assist in setting up Ventilation
	 * CO2 implementation for the whole MCU
	 * 
	 * @param e [Not used]
	 */
	protected void miWizardsCO2VentCO2ActionPerformed(ActionEvent e) {
		// The CO2 wizard needs a live MCU; without one, the no-active-connection dialog is shown
		// instead.
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		if (mc != null) {
			CopyOnWriteArrayList<Zone> zones = mc.getZones();
			if (zones != null) {
				// Wizard
				AutoWizardPanels wiz = new AutoWizardPanels(this);
				// - Select Panels
				SelectZones zonePanel = new SelectZones(zones);
				CO2VentilationCO2Setup configurePanel = new CO2VentilationCO2Setup();

				wiz.initialize(Messages.getString("MlmFrame.56"), new LharPanel[] { zonePanel, configurePanel }); //$NON-NLS-1$

				wiz.setVisible(true);
				if (wiz.dialogResult == 0) {
					final r co2Setpoint = new r(-1);
					configurePanel.getCo2Setpoint(co2Setpoint);

					// Do checks, feedback errors, return if progress needed
					r errorMessage = new r(null);
					// The message starts as an empty string, and any non-null value left by the
					// checks is shown afterwards, so only a null value suppresses the dialog.
					errorMessage.s(""); //$NON-NLS-1$
					r progressNeeded = new r(false);
					r sdoChangedEnabled = new r(false);
					mc.doCO2VentCo2ChecksAndEnableCO2((Integer) co2Setpoint.g(), errorMessage,
							zonePanel.getSelectedZones(), sdoChangedEnabled, progressNeeded);

					// The progress dialog is shown before any message dialog.
					if ((Boolean) progressNeeded.g()) {
						ProgressDialog.show("BulkSdoSender", this, Messages.getString("MlmFrame.62"), //$NON-NLS-1$
								Messages.getString("MlmFrame.64")); //$NON-NLS-1$
					}
					if (errorMessage.g() != null) {
						JOptionPane.showMessageDialog(this, errorMessage.g(), Messages.getString("MlmFrame.69"), //$NON-NLS-1$
								JOptionPane.INFORMATION_MESSAGE);
					}
				}

				// Cleanup
				if (wiz != null) {
					wiz.dispose();
				}
			}
		} else {
			showNoActiveConnectionDialog();
		}
	}

	/**
	 * WHEN: Conditions: has MCU, has connection that is not USB, routing table
	 * received
	 * 
	 * <br>
	 * <br>
	 * Does: Runs the MCU flow checks and updates the coefficient file if needed.
	 * Then lets the user choose between help, the flow setup wizard for selected
	 * zones, or configuring the flow min/max values.
	 */
	protected void miWizardsFlowActionPerformed(ActionEvent e) {
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		// A missing MCU and a USB connection both end in the no-MCU-connection dialog.
		if (mc != null && mc.getAddress().connectionType != ConnectionType.USB) {
			if (mc.state.routingTableReceived) {
				CopyOnWriteArrayList<Zone> zones = mc.getZones(NodeType.NodeTypes.Diffuser);
				// At least one zone with diffusers is needed; a null or empty list shows a notice
				// instead.
				if (zones != null && zones.size() > 0) {
					r needsFileUploadFlag = new r(null);
					r flowConversionFactor = new r(null);
					r flowMessage = new r(null);
					flowMessage.s(""); //$NON-NLS-1$
					mc.doFlowMcuChecks(flowConversionFactor, needsFileUploadFlag, flowMessage);
					// ATTEMPT UPLOAD
					if (!(Boolean) needsFileUploadFlag.g()) {
						doFlowCoefFileUpdate(mc, null, "\r\n" + Messages.getString("MlmFrame.437")); //$NON-NLS-1$//$NON-NLS-2$
					}

					// OUTPUT ERROR MESSAGE
					if (flowMessage.g() != null && (Boolean) needsFileUploadFlag.g()) {
						JOptionPane.showMessageDialog(this, flowMessage.g(), Messages.getString("MlmFrame.438"), //$NON-NLS-1$
								JOptionPane.INFORMATION_MESSAGE);
					}

					// The choice dialog is offered only when the MCU checks left no message.
					if (flowMessage.g() == null) {

						Object[] options = { Messages.getString("MlmFrame.439"), Messages.getString("MlmFrame.440"), //$NON-NLS-1$ //$NON-NLS-2$
								Messages.getString("MlmFrame.441"), Messages.getString("MlmFrame.442") }; //$NON-NLS-1$ //$NON-NLS-2$

						int sel = JOptionPane.showOptionDialog(this, Messages.getString("MlmFrame.443"), //$NON-NLS-1$
								Messages.getString("MlmFrame.444"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, //$NON-NLS-1$
								null, options, 0);

						// Option 0 opens help, 1 runs the wizard, 2 configures min/max, 3 or close does nothing
						if (sel == 1) {
							// Wizard
							AutoWizardPanels wiz = new AutoWizardPanels(this);
							// - Select Panels
							SelectZones zonePanel = new SelectZones(zones);
							FlowSetup configurePanel = new FlowSetup();

							wiz.initialize(Messages.getString("MlmFrame.445"), new LharPanel[] { zonePanel, configurePanel }); //$NON-NLS-1$

							wiz.setVisible(true);
							if (wiz.dialogResult == 0) {
								final r progressNeeded = new r(false);
								final r sdoChangedEnabled = new r(false);
								// Continue
								mc.doFlowChecksAndEnableFlow(flowConversionFactor, flowMessage, zonePanel.getSelectedZones(),
										sdoChangedEnabled, configurePanel.isMustEnablePressurePressentOnAllNodes(),
										progressNeeded);
								if ((Boolean) progressNeeded.g()) {
									ProgressDialog.show("BulkSdoSender", this, Messages.getString("MlmFrame.446"), //$NON-NLS-1$
											Messages.getString("MlmFrame.447")); //$NON-NLS-1$
								}
								if (flowMessage.g() != null) {
									JOptionPane.showMessageDialog(this, flowMessage.g(), Messages.getString("MlmFrame.448"), //$NON-NLS-1$
											JOptionPane.INFORMATION_MESSAGE);
								}
							}
							if (wiz != null) {
								wiz.dispose();
							}

						} else if (sel == 2) {

							final r flowChanged = new r(false);
							// The checks are called with null zones, pressure flag and progress
							// flag; afterwards only flowMessage and flowChanged are read.
							mc.doFlowChecksAndEnableFlow(flowConversionFactor, flowMessage, null, flowChanged, null, null);

							boolean showMinMaxDialog = true;
							// Java evaluates && before ||, so a changed flow always shows this
							// dialog, while a check message shows it only if the user has not
							// suppressed it.
							if (flowMessage.g() != null && !Workspace.workspace.otherSettings.neverShowFlowCheckProblem
									|| (Boolean) flowChanged.g()) {

								Object[] options2 = { Messages.getString("MlmFrame.449"), Messages.getString("MlmFrame.450"), //$NON-NLS-1$ //$NON-NLS-2$
										Messages.getString("MlmFrame.451") }; //$NON-NLS-1$
								if ((Boolean) flowChanged.g()) {
									// When the flow changed, a single button replaces the three
									// choices, and the min/max dialog is skipped whatever the user
									// picks.
									options2 = new Object[] { Messages.getString("MlmFrame.452") }; //$NON-NLS-1$
								}
								int sel2 = JOptionPane.showOptionDialog(this, flowMessage.g(), "Flow Setup", //$NON-NLS-1$
										JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options2, 0);

								if ((Boolean) flowChanged.g()) {
									showMinMaxDialog = false;
								} else if (sel2 == 0) {
									Workspace.workspace.otherSettings.neverShowFlowCheckProblem = true;
								} else if (sel2 == 2 || sel2 == JOptionPane.CLOSED_OPTION) {
									showMinMaxDialog = false;
								}
							}

							if (showMinMaxDialog) {
								new ConfigureFlowMinMax(this, mc, Workspace.workspace.gextCurrentOpenSection()).setVisible(true);
							}

						} else if (sel == 0) {
							// Display help
							Workspace.workspace.openHelp();
						}
					}

				} else {
					JOptionPane.showMessageDialog(this, "No Zones containing Diffusers available.", "No Diffusers", //$NON-NLS-1$ //$NON-NLS-2$
							JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				showConnectionNotSyncedYetDialog();
			}
		} else {
			showNoActiveMCUConnectionDialog();
		}
	}

	/**
	 * WHEN: called from the Wizards/Wireless refresh menu item.
	 * 
	 * <br>
	 * <br>
	 * DOES: Runs the access point wizard for a selected access point and then
	 * sends a reset to that access point.
	 *
	 */
	protected void miWizardWirelessRefreshActionPerfomed(ActionEvent e) {

		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		if (mc != null) {
			if (mc.state.routingTableReceived) {
				// See if controller supports wirereless
				boolean hasRfCard = doWirelessMCUChecks(mc);
				if (hasRfCard) {
					// Wizard
					AutoWizardPanels wiz = new AutoWizardPanels(this, null, false, 0);
					// - Select Panels
					SelectAccessPointPanel accessPointPanel = new SelectAccessPointPanel();
					AccessPointWizard configurePanel = new AccessPointWizard(this, true, accessPointPanel, null);

					wiz.initialize(Messages.getString("MlmFrame.14"), new LharPanel[] { accessPointPanel, configurePanel }); //$NON-NLS-1$
					wiz.setVisible(true);
					if (wiz.dialogResult == 0) {

						// The write goes to the access point chosen in the first panel, and only
						// when the wizard finished with result 0; a cancelled wizard is just
						// disposed.
						mc.requestSdoRequestSingleWrite(6, accessPointPanel.getSelectedAccessPointSerialNumber(), 61, 1, false);

						if (wiz != null) {
							wiz.dispose();
							// The wizard is disposed before the progress dialog opens.
							ProgressDialog.show("ResetSdoSender", this, Messages.getString("MlmFrame.39"), //$NON-NLS-1$ //$NON-NLS-2$
									Messages.getString("MlmFrame.47"), false); //$NON-NLS-1$
						}

					} else {
						// Cleanup
						wiz.dispose();
					}
				}
			} else {
				showConnectionNotSyncedYetDialog();
			}
		} else {
			showNoActiveConnectionDialog();
		}
	}

	/**
	 * Returns true only when the checks leave the message null; otherwise the message is shown and
	 * false is returned.
	 */
	private boolean doWirelessMCUChecks(MasterController mc) {

		boolean ok = false;
		r hasRfCardFlag = new r(null);
		r wirelessMessage = new r(null);
		wirelessMessage.s(""); //$NON-NLS-1$
		mc.doWirelessMcuChecks(hasRfCardFlag, wirelessMessage);
		// OUTPUT ERROR MESSAGE
		if (wirelessMessage.g() != null) {
			JOptionPane.showMessageDialog(this, wirelessMessage.g(), Messages.getString("MlmFrame.51"), //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE);
		}

		if (wirelessMessage.g() == null) {
			// All checks pass
			ok = true;
		}

		return ok;
	}

	/**
	 * Follows the same rule as the wireless checks: returns true only when the CO2 checks leave no
	 * message.
	 */
	private boolean doCO2ComfortMCUChecks(MasterController mc) {
		boolean ok = false;

		r co2Message = new r(null);
		co2Message.s(""); //$NON-NLS-1$
		mc.doCO2McuChecks(co2Message);
		// OUTPUT ERROR MESSAGE
		if (co2Message.g() != null) {
			JOptionPane.showMessageDialog(this, co2Message.g(), Messages.getString("MlmFrame.72"), //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE);
		}

		if (co2Message.g() == null) {
			// All checks pass
			ok = true;
		}

		return ok;

	}

	protected void miWizardWirelessLinkEdActionPerfomed(ActionEvent e) {
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		if (mc != null) {
			if (mc.state.routingTableReceived) {
				boolean hasRfCard = doWirelessMCUChecks(mc);
				if (hasRfCard) {
					// - Select Panels
					AutoWizardPanels wiz = new AutoWizardPanels(this, null, false, 0);
					SelectAccessPointPanel accessPointPanel = new SelectAccessPointPanel();
					NodeCount nodeCountPanel = new NodeCount(mc, accessPointPanel);
					// The node count panel and the configure panel receive the same access point
					// panel instance.
					AccessPointWizard configurePanel = new AccessPointWizard(this, false, accessPointPanel, nodeCountPanel);
					wiz.initialize("Wireless Link End Device", new LharPanel[] { accessPointPanel, nodeCountPanel, configurePanel }); //$NON-NLS-1$
					wiz.setVisible(true);
					if (wiz.dialogResult == 0) {
						mc.requestSdoRequestSingleWrite(6, accessPointPanel.getSelectedAccessPointSerialNumber(), 61, 1, false);
						if (wiz != null) {
							wiz.dispose();
							ProgressDialog.show("ResetSdoSender", this, Messages.getString("MlmFrame.70"), //$NON-NLS-1$ //$NON-NLS-2$
									Messages.getString("MlmFrame.71"), false); //$NON-NLS-1$
						}
					} else {

						wiz.dispose();
					}
				}
			} else {
				showConnectionNotSyncedYetDialog();
			}
		} else {
			showNoActiveConnectionDialog();
		}

	}

	protected void miWizardsWirelessRfNetworkStatusActionPerfomed(ActionEvent e) {
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		if (mc != null) {
			if (mc.state.routingTableReceived) {
				boolean passed = doWirelessMCUChecks(mc);
				if (passed) {
					RFNetworkDialog dialog = new RFNetworkDialog(this);
					dialog.setVisible(true);
				}
			} else {
				showConnectionNotSyncedYetDialog();
			}
		} else {
			showNoActiveConnectionDialog();
		}
	}
	
	protected void miWizardsFlowGradaConfigureSupplyActionPerformed(ActionEvent e) {
		getWorkspace().sextGradaSupplyOrExhaustGroup(true);
	}
	
	protected void miWizardsFlowGradaConfigureExhaustActionPerformed(ActionEvent e) {
		getWorkspace().sextGradaSupplyOrExhaustGroup(false);
	}
	
	protected void miFileSetDiffuserTypeActionPerformed(ActionEvent e) {
		getWorkspace().sextDiffuserType();
	}
	
	protected void miFileSetDiffuserNameActionPerformed(ActionEvent e) {
		getWorkspace().sextDiffuserName();
	}

	/**
	 * WHEN: This method is called when user clicks on visible SDO's in settings/advanced
	 * 
	 * <br><br>DOES: Show choose SDO's dialog
	 * 
	 * @param e
	 *            [Not used]
	 */
	protected void miSettingsAdvancedConfigureVisibleSdosActionPerformed(ActionEvent e) {
		Configure configure = new Configure(this);
		configure.setVisible(true);
	}

	/**
	 * WHEN: This method is called when user clicks on Configure Supported Diffuser types in settings/advanced
	 * 
	 * <br><br>DOES: Show choose Configure Supported Diffuser types dialog
	 * 
	 */
	private void configureSupportedDiffuserTypes() {
		SupportedDiffuserTypesSelectorDialog dialog = new SupportedDiffuserTypesSelectorDialog(this);
		// The table and button text are set before setVisible, so they are in place when the
		// dialog opens.
		dialog.populateTable();
		dialog.fixSelectAllBtnText();
		dialog.setVisible(true);
	}
	
	protected void miSettingsAdvancedConfigureSupportedDiffuserTypesActionPerformed(ActionEvent e) {
		configureSupportedDiffuserTypes();
	}

	protected void miSettingsEditDiffuserTypesActionPerformed(ActionEvent e) {
		// Diffuser types can be edited only while custom configurations are in use.
		if (getWorkspace().isCustomConfigurationsInUse()) {		
			NodeSubTypeSelectorDialog dialog = new NodeSubTypeSelectorDialog(this);
			dialog.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "This can only be done when using custom configurations", "Not Allowed", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	protected void miSettingsAdvancedConfigureComfortTempControlOptionsForApplicationActionPerformed(ActionEvent e) {
		// Application-level options go to the workspace itself, while the project menu item passes
		// the project properties instead.
		configureComfortControlOptions(getWorkspace());
	}
	
	protected void miSettingsAdvancedConfigureComfortTempControlOptionsForProjectActionPerformed(ActionEvent e) {
		configureComfortControlOptions(getWorkspace().project.properties);
	}
	
	protected void miSettingsAdvancedSetPrimaryControlSystemForApplicationActionPerformed(ActionEvent e) {
		doControlLoopTypeSet(getWorkspace(), true);
	}
	
	protected void miSettingsAdvancedSetPrimaryControlSystemForProjectActionPerformed(ActionEvent e) {
		doControlLoopTypeSet(getWorkspace().project.properties, true);
	}

	public enum WindowTitles { Project, Output, Network, NodeEditor, CommsLog, NodeList, VerifyList, DebugLog, Reset}
	
	/**
	 * Enum keys allow at most one component per window title.
	 */
	private HashMap<WindowTitles, JComponent> panels = new HashMap<>();
	

	// Restart the application when memory runs out
	@Override
	public void exceptionOccurred(LharExceptionOccurredHandler.Type exceptionType, String msg) {
		// Only memory errors are handled here. The restart is queued on the event dispatch thread,
		// so it runs there whichever thread reported the error.
		if (exceptionType == LharExceptionOccurredHandler.Type.Memory) {
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					MlmFrame.this.getWorkspace().sextRestartApplication(true, false);
				}
			});
		}
	}
	
	public void fillBACNetData(File file, MasterController mc) {
		try {
			// The file is opened in append mode, so anything already in it is kept and the table
			// is added after it.
			FileWriter fr = new FileWriter(file, true);
			// Row 0 holds the three type header lines, row 1 holds the column captions, and rows 2
			// to 61 hold one zone each, zones 1 to 60 (i - 1).
			for(int i = 0; i < 62; i++) {
				if (i == 0) {
					/* - Write 3 rows of header info to file
					*/
					
					String diffuser_Info = String.format
							("%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\r\n"
									, "Diffuser","Room Temp","CO Temp","Disk pos","Heat","Disk min","Disk max","Heat max","Room CO2","Setpoint" 
									,"Mode", "Occupancy", "RF Status", "Control Override", "Occupancy Override", "Pressure", "Flow");
				
					fr.write(diffuser_Info);
				
					String pcd_Info = String.format
							("%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\r\n"
									, "PCD", "N/A", "N/A", "Damper pos", "N/A", "Damper min", "Damper max", "N/A","N/A","Setpoint" 
									, "Mode", "N/A", "N/A", "N/A","N/A", "Pressure", "Flow");
				
					fr.write(pcd_Info);
						
					// Unlike the two lines above, this one has no trailing line break, because the
					// write after the branches ends row 0.
					String fanCoil_Info = String.format
							("%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s"
									, "FanCoil", "Room Temp","CO Temp","Fan Speed","Heat","Cold Valve","Hot Valve","N/A","Room CO2","Setpoint" 
									,"Mode", "Occupancy", "N/A", "Control Override", "Occupancy Override", "Pressure", "Flow");
					fr.write(fanCoil_Info);
				} else if (i == 1) {
			
					// There are 17 columns: the first is Zone and Serial, and the other 16 are
					// Type and Instance pairs, matching the 17 labels in the header lines.
					for (int j = 0; j < 17; ++j) {
						if (j < 1) { 
							fr.write("Zone\t");
							fr.write("Serial");
						} else {
							for (int h = 0; h < 2; ++h) {
								if (h < 1) {
									fr.write("Type\t");
								} else {
									fr.write(("Instance"));
								}
							}
						}
						fr.write("\t");
					
					}
				} else {
					for (int j = 0; j < 17; ++j) {
						if (j < 1) {
							Zone zone = mc.getZone(i-1);
							fr.write((i-1) + "\t");
							// A missing zone writes "---", while a zone without a master host node
							// leaves the serial cell empty.
							if(zone != null) {
								Node node = zone.gextMasterHostNode();
								if(node != null) {
									fr.write(node.getSerialNumber());
								}
							}else {
								fr.write("---");
							}
					
						} else {
							// Instance numbers run in blocks of 60 per column, one slot per zone:
							// zone 1 (i = 2) with j = 1 gives 0, and zone 60 (i = 61) with j = 8
							// gives 60 * 7 + 59 = 479, so the eight AV columns cover 0 to 479.
							int val = 60 * (j - 1) + (i - 2);
						
							if (j < 9) {
								fr.write("AV\t");
								fr.write(String.valueOf(val));
							} else if (j < 10) {
								fr.write("AO\t");
								// The single AO column uses only the zone offset, giving 0 to 59.
								fr.write(String.valueOf(i-2));
							} else if (j < 13 ) {
								fr.write("MSI\t");
								// The MSI, MSO and AI blocks each restart at 0 from their own
								// first column: MSI spans 0 to 179 over three columns, and MSO and
								// AI span 0 to 119 over two columns each.
								val = 60 * (j - 10) + (i - 2);
								fr.write(String.valueOf(val));
							}else if (j < 15 ) {
								fr.write("MSO\t");
								val = 60 * (j - 13) + (i - 2);
								fr.write(String.valueOf(val));
							}else if (j < 17 ) {
								fr.write("AI\t");
								val = 60 * (j - 15) + (i - 2);
								fr.write(String.valueOf(val));
						
							}
						}
					
						fr.write("\t");
					
					}	
				}
			
				fr.write("\r\n");
			
			}
			
			fr.write("\r\n");
			fr.write("\r\n");
			fr.write("\r\n");
			fr.write("\t");
			fr.write("Global Points\t");
			fr.write("\r\n");
			fr.write("Name\tType\tInstance\t");
			fr.write("\r\n");
			// The global instances start just past the per-zone ranges written above: AI 120 and
			// 121 follow AI 0-119, AO 60 follows AO 0-59, and MSO 120 and 121 follow MSO 0-119.
			fr.write("Disk Avg\tAI\t120\t");
			fr.write("\r\n");
			fr.write("Room Temp Avg\tAI\t121\t");
			fr.write("\r\n");
			fr.write("Setpoint Global\tAO\t60\t");
			fr.write("\r\n");
			fr.write("Control override Global\tMSO\t120\t");
			fr.write("\r\n");
			fr.write("Occupancy override Global\tMSO\t121\t");
			fr.write("\r\n");
			
			fr.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Problem generating BACnet file.  Make sure file is not in already in use." ,"Not able to Generate", JOptionPane.WARNING_MESSAGE); 
		}
	}
	
	private boolean fillBACNetDataFromMCU(File file, MasterController mc, boolean isBacnetMstp, boolean sendOverModbus) {
		boolean ok = false;
		
		ArrayList cols = null;				
		// The first flag is inverted: buildBacnetData receives true when isBacnetMstp is false.
		cols = mc.buildBacnetData(!isBacnetMstp, sendOverModbus, Workspace.workspace.gextFlowUnit());
			
				LharXslDataContainer xslData = new LharXslDataContainer();
	
				// Columns
				for (int i = 0; i < cols.size(); ++i) {
					// Each returned entry supplies one column's values, in order, with an empty
					// header.
					ArrayList vals = (ArrayList) cols.get(i);
					Column col = new Column("",vals); //$NON-NLS-1$
					xslData.columns.add(col);
				}
				
				// Returns whatever saveToDisk reports.
				ok = xslData.saveToDisk(this, file.getAbsolutePath(), "Sheet1"); //$NON-NLS-1$
		
		return ok;
	}

}
