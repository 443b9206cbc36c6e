package za.co.tellalix.mlm.app;

import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.mode.ExtendedMode;
import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.Loop;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.PrimaryControlOptions;
import za.co.tellalix.mlm.app.dialogs.firmwareUpgrade.ConnectionUpgradeInfo;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventFocusChange;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventProjectChange;
import za.co.tellalix.mlm.app.wizards.factoryTester.AllTests;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWrite;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWritePanel;
import za.co.tellalix.mlm.app.wizards.factoryTester.LhaTestObject;
import za.co.tellalix.mlm.app.wizards.factoryTester.MainTestSelector;
import za.co.tellalix.mlm.app.wizards.factoryTester.ResultsPanel;
import za.co.tellalix.mlm.app.wizards.factoryTester.TesterAutoWizardPanels;
import za.co.tellalix.mlm.app.wizards.factoryTester.VisualTestsPanel;
import za.co.tellalix.tools.LharExceptionOccurredHandler;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.LharSchema;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.ProgressDialog;

public class MlmFrame extends JFrame implements CDockableStateListener, CFocusListener, 
	WorkspaceUpdateEventListener, Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener,
	Channel.ChannelUpdateEventListener, LharExceptionOccurredHandler {
	private static LharLogger logger = new LharLogger(MlmFrame.class);
	private JCheckBoxMenuItem cbmiSettingsAutosyncMenuItem;
	private JPanel panelStatus;
	private JPanel panelStatusLeft;
	private JLabel lblStatus;
	private JPanel panelChannelInfo;
	private JPanel panelActivity;
	private JPanel panelProgress;
	private HashMap<WindowTitles, JComponent> panels = new HashMap<>();
	private LhaToggleButton tbtnVerifyList;
	private Timer timerRestartMlmTool = null;
	/**
	 * Re-entry guard: true while a factory tester wizard is queued or open.
	 */
	private boolean testerAlreadyOpen;
	private boolean wasFactoryTesterDialogUpdateShownSinceLastConnect = false;

	@Override //NetworkUpdateEventListener
	public void networkUpdateEventMasterControllerRemoved(MasterController mc) {
		// Detaching from the controller and each of its channels stops events from a removed
		// controller reaching this frame.
		mc.removeMasterControllerUpdateEventListener(this);
		for (int i = 0; i < mc.getChannelCount(); i++) {
			Channel channel = mc.getChannel(i);
			channel.removeChannelUpdateEventListener(this);
		}
	}

	@Override // ChannelUpdateEventListener
	public void channelUpdateEventStandAloneNodeAdded(Channel.ChannelUpdateEvent event) {
	}

	@Override // ChannelUpdateEventListener
	public void channelUpdateEventNodeAdded(Channel.ChannelUpdateEvent event) {
	}

	@Override // ChannelUpdateEventListener
	public void channelUpdateEventLoopUpdated(Loop loop) {
	}

	@Override // ChannelUpdateEventListener
	public void channelUpdateEventReset(Channel channel) {
	}

	@Override // ChannelUpdateEventListener
	public void channelUpdateEventStatusMessageUpdate(Channel channel, String updateStateMessage) {
		// Queued on the Swing event thread so the progress text is updated there whatever thread
		// raised the event.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateChannelProgressString(channel.getNumber(), updateStateMessage);
			}
		});
	}

	@Override // WorkspaceUpdateEventListener 
	public void workspaceUpdateEvent(WorkspaceAction workspaceAction, Object data) {
		// Handled on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The action flags are tested in this order and only the first true one is
				// handled. The type of data depends on that branch.
				if (workspaceAction.FOCUS_CHANGE) {
					WorkspaceUpdateEventFocusChange wfc = (WorkspaceUpdateEventFocusChange) data;
					if (wfc.subAction == WorkspaceUpdateEventFocusChange.SubAction.FocusDockable) {
						//Switch the dockable back to its normal state
						if (getWorkspace().isAdvancedDockingEnable) {
							DefaultSingleCDockable csd = getDockableUsingTitle(wfc.docable);
							csd.setExtendedMode(ExtendedMode.NORMALIZED);
						}
					}
				} else if (workspaceAction.WRITE_TO_OUTPUT_WINDOW) {
					lblStatus.setText((String) data);
					lblStatus.setToolTipText((String) data);
				} else if (workspaceAction.MASTERCOMS_ACTIVITY) {
					updateActivityLabel();
				} else if (workspaceAction.PROJECT_CHANGE) {
					WorkspaceUpdateEventProjectChange wuepc = (WorkspaceUpdateEventProjectChange) data;
					logger.writeInfo("PROJECT_CHANGE - " + wuepc.subAction);
					switch (wuepc.subAction) {
						case ShowMessageDialog: {
							showMessageDialog(wuepc.msg, wuepc.title, wuepc.dialogType);
							break;
						}
						case VerifyTabColorAndPopup: {
							if (!getWorkspace().isAdvancedDockingEnable) {
								// The counts are checked from index 0 down, so the highest one
								// present decides the colour. Only index 0 can pop up the verify
								// list.
								if (wuepc.verifyInfo[0] > 0) {
									tbtnVerifyList.setBackground(Workspace.colorError);
									tbtnVerifyList.setForeground(Color.white);
									if (!getWorkspace().isAdvancedDockingEnable) {
										showVerify(wuepc.doSomething);
										if (wuepc.doSomething)
											tbtnVerifyList.setSelected(true);
									}
								} else if (wuepc.verifyInfo[1] > 0) {
									tbtnVerifyList.setBackground(Workspace.colorOrange);
									tbtnVerifyList.setForeground(Color.black);
								} else if (wuepc.verifyInfo[2] > 0) {
									tbtnVerifyList.setBackground(Workspace.colorInfo);
									tbtnVerifyList.setForeground(Color.black);
								} else {
									tbtnVerifyList.setBackground(Workspace.colorControl);
									tbtnVerifyList.setForeground(Color.black);
								}
							}
							break;
						}
						case ShowProjectViewEnableDisable: {
							initMenuItemsEnableAndVisibleState();
							getWorkspace().sextDrawProject(Workspace.workspace.project);
							break;
						}
						case GuiSettingChanged: {
							initMenuItemsEnableAndVisibleState();
							break;
						}
						case FirmwareUpdatingToBeDone: {
							showFirmwareUpdatingWizard((ConnectionUpgradeInfo) wuepc.data);
							break;
						}
						case ShowTestDesigner: {
							miSettingsAdvancedConfigureTestActionPerformed(null);
							break;
						}
						case LiveNetworkChange: {
							fixNetworkListeners(wuepc.curLiveNetwork, wuepc.newLiveNetwork);
							initMenuItemsEnableAndVisibleState();
							break;
						}
						case ShowHideNodeEditor: {
							showHideNodeEditor(wuepc.doSomething);
							getWorkspace().sextScrollToFitNodesInPhysical();
							break;
						}
						case AutoSyncEnable: {
							cbmiSettingsAutosyncMenuItem.setSelected(wuepc.doSomething);
							break;
						}
						case ShowProgress: {
							// Element 0 is the progress dialog's key. Show and hide must use the
							// same key, and show also reads elements 1 and 2 as strings.
							String s0 = (String) wuepc.dataObjArray[0];
							logger.writeWarning();
							if (wuepc.doSomething) {
								String s = (String) wuepc.dataObjArray[1];
								String s1 = (String) wuepc.dataObjArray[2];
								ProgressDialog.show(s0, MlmFrame.this, s, s1);
							} else
								ProgressDialog.hide(s0);
							break;
						}
						case DoMcuConfigFileCheck: {
							// The array order differs from the parameter order: 0 is the Section,
							// 1 the String, 2 the MasterController.
							showMcuConfigFileUpdateDialog((String) wuepc.dataObjArray[1], (Section) wuepc.dataObjArray[0],
									(MasterController) wuepc.dataObjArray[2], true);
							break;
						}
						case DoMcuFlowCoefFileCheck: {
							// Elements 1 and 2 are converted by string concatenation, so a null
							// becomes the text "null".
							showFlowCoefUpdateDialog((MasterController) wuepc.dataObjArray[0], wuepc.dataObjArray[1] + "",
									wuepc.dataObjArray[2] + "", (Section) wuepc.dataObjArray[3], (Boolean) wuepc.dataObjArray[4], true);
							break;
						}
						case StartFactoryWizard: {
							startFactoryWizard(wuepc.doSomething);
							break;
						}
						case Restart: {
							restartApplication(wuepc.doSomething,wuepc.doSomethingElseAlso);
							break;
						}
						case DoPrimaryControlLoopSetAndOrComfortTempOptions:
							if (wuepc.doSomething) {
								MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
								// Features are added only when requested and the live controller
								// is not a USB box connection. The control loop type is set in
								// every case.
								if (mc != null && !mc.getAddress().isUsbBoxConnection())
									addFeatures();
							}
							doControlLoopTypeSet((PrimaryControlOptions) wuepc.data, wuepc.doSomethingElseAlso);
							break;
						case ProjectTypeChange: {
							notifyUserOfProjectTypeChange((DiffuserNode.DiffuserPrimaryControlLoopType) wuepc.data);
							setTitleWithPclt();
							break;
						}
						default: {
							break;
						}
					}
				} else if (workspaceAction.CLOSE_MLM_TOOL) {
					boolean restart = (boolean) data;
					// When restarting, the frame closes first and then the application is
					// relaunched with a 1 GB maximum heap.
					close(!restart);
					if (restart)
						Workspace.restartApplication(new String[]{"-Xmx1G"});
				}
			}
		});
	}

	private void restartApplication(boolean checkHasChanges, boolean configureNew) {
		logger.writeWarning();
		if (configureNew)
			configureSupportedDiffuserTypes();

		// Under Eclipse there is no relaunch; the tool is only closed.
		if (!Workspace.isRunningFromEclipse()) {
			if (checkHasChanges) {

				String message = "<html>"
						+ Messages.getString("MlmFrame.394") + "<b>" + Messages.getString("MlmFrame.396") + "</b>"
						+ Messages.getString("MlmFrame.398")
						+ "</html>";
				Object[] options = {Messages.getString("MlmFrame.400"), Messages.getString("MlmFrame.401")};
				int n = JOptionPane.showOptionDialog(MlmFrame.this, message, Messages.getString("MlmFrame.402"),
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, 0);
				if (n == 0)
					Workspace.restartApplication(true, new String[0]);
				else {
					// Any answer other than the first option, including closing the dialog (-1),
					// defers the restart to the timer instead of restarting now.
					timerRestartMlmTool.start();
				}
			} else {
				Workspace.restartApplication(true, new String[0]);
			}
		} else {
			getWorkspace().sextCloseMlmTool(false);
		}

	}

	private void closeSectionAndShowConnectDialog() {
		// Does nothing while the project view is enabled.
		if (!getWorkspace().isShowProjectViewEnabled) {
			getWorkspace().closeSection(getWorkspace().gextCurrentOpenSection(), false);
			getWorkspace().sextShowConnectDialog();
		}
	}

	/**
	 * Returns false only when a live controller reports a required firmware update. With no live
	 * controller the tester is not blocked.
	 */
	private boolean checkIfFirmwareUpToDateForRickardTester() {
		//Check that no forced upgrades are missing before showing factory test wizard 
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		if (mc != null) {
			if (!mc.firmwareUpdateRequired)
				return true;
			return false;
		}
		return true;
	}

	private boolean canShowFactoryTester(boolean waitIfNecessary) {

		boolean b1 = !getWorkspace().isShowProjectViewEnabled;
		// These conditions are ORed, so any one of them is enough: project view off, tester not
		// yet shown since connect, the caller allows waiting, or test mode. The checks below can
		// still veto.
		b1 = b1 || (!wasFactoryTesterDialogUpdateShownSinceLastConnect || waitIfNecessary);
		b1 = b1 || getWorkspace().isInLhaTestMode();

		//Some restrictions -------------------------------------------------------------------------------

		boolean b = b1 && !testerAlreadyOpen;

		if (b) {
			if (getWorkspace().isCustomConfigurationsInUse())
				if (!getWorkspace().isCustomConfigurationAllowedWithRickardTester())
					b = false;

			if (!checkIfFirmwareUpToDateForRickardTester())
				b = false;
		}

		return b;
	}

	private void startFactoryWizard(boolean withDelay) {

		if (canShowFactoryTester(withDelay)) {
			// Both flags are set before the work is queued, so a second request arriving before
			// the runnable runs is turned away by canShowFactoryTester.
			testerAlreadyOpen = true;
			wasFactoryTesterDialogUpdateShownSinceLastConnect = true;

			// In test mode the tester is not ready yet, so the re-entry guard is released and
			// nothing is shown. The shown-since-connect flag stays set.
			if (getWorkspace().isInLhaTestMode() && !getWorkspace().lhaTesterReadyForTest) {
				testerAlreadyOpen = false;
				//Don't show anything yet.
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						//some other checks
						MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
						if (mc != null) {
							// Cleared on each run, so one readiness signal permits only one wizard
							// run.
							getWorkspace().lhaTesterReadyForTest = false;

							String xsdVErrorFileTests = null;

							// Schema validation runs only from Eclipse; otherwise the error stays
							// null and the wizard proceeds. The user file is checked only when the
							// library file passes, so at most one error text is shown.
							if (Workspace.isRunningFromEclipse()) {

								String xsdPath = Program.getSettingsDirectory() + LharSystemProperty.getSep() + "Tests.xsd";
								String filenameLibrary = Program.getSettingsDirectory() + LharSystemProperty.getSep() + "TestsLibrary.xml";

								xsdVErrorFileTests = LharSchema.validateXML(AllTests.class, filenameLibrary, xsdPath);

								if (xsdVErrorFileTests == null) {
									String filenameUser = Program.getSettingsDirectory() + LharSystemProperty.getSep() + "TestsUser.xml";
									xsdVErrorFileTests = LharSchema.validateXML(AllTests.class, filenameUser, xsdPath);
								}
							}

							boolean b = xsdVErrorFileTests == null;

							if (!b) {

								String prompt = String.format(
										Messages.getString("MlmFrame.406")
												+ "\r\n" + Messages.getString("MlmFrame.408"));

								Object[] options = {Messages.getString("MlmFrame.409"),
										Messages.getString("MlmFrame.410")};
								int n = JOptionPane.showOptionDialog(MlmFrame.this,
										prompt + "\r\n" + xsdVErrorFileTests,
										Messages.getString("MlmFrame.412"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE,
										null, options, 0);
								// The first option (YES) proceeds despite the errors. NO or
								// closing the dialog cancels the wizard.
								if (n == JOptionPane.CLOSED_OPTION)
									b = false;
								if (n == JOptionPane.YES_OPTION)
									b = true;
								else if (n == JOptionPane.NO_OPTION)
									b = false;
							}

							if (b) {
								if (getWorkspace().lhaTestObject == null)
									getWorkspace().lhaTestObject = new LhaTestObject();

								// Proceeding despite validation errors keeps the error text in the
								// log.
								if (xsdVErrorFileTests != null)
									logger.writeWarning(xsdVErrorFileTests);
								ArrayList applicableTestDescriptors = null;

								// Normal mode offers Diffuser and PCD tests. Test mode offers
								// tests for the test object's node type and records its operator.
								if (!getWorkspace().isInLhaTestMode())
									applicableTestDescriptors = Workspace
											.getAllApplicableTestDescriptors(NodeType.NodeTypes.Diffuser,
													NodeType.NodeTypes.PCD);
								else {
									applicableTestDescriptors = Workspace
											.getAllApplicableTestDescriptors(getWorkspace().lhaTestObject.getNodeType());
									Workspace.workspace.otherSettings.testerLastOperator = getWorkspace().lhaTestObject.operator;
								}

								Workspace.copyJarResourceFileInFolderWithExtension("Images", ".png", Workspace.getSettingsImagesDirectory());
								Workspace.copyJarResourceFileInFolderWithExtension("Images", ".jpg", Workspace.getSettingsImagesDirectory());

								//Temporary to move to the wizard.
								JPanel panelStatusTemp = new JPanel();
								// A Swing component has only one parent, so adding these status
								// panels here removes them from the frame. Every exit path must
								// put them back at the same positions: left panel at WEST index 0,
								// progress at 1, activity at 2.
								panelStatusTemp.setName("dunmore");
								panelStatusTemp.add(panelStatusLeft);
								panelStatusTemp.add(panelProgress);
								panelStatusTemp.add(panelActivity);

								TesterAutoWizardPanels wp = new TesterAutoWizardPanels(MlmFrame.this, false,
										Messages.getString("MlmFrame.414"), true, false, panelStatusTemp, false);

								MainTestSelector pageMainTestSelector = new MainTestSelector(applicableTestDescriptors, mc);

								// With no tests, the panels are restored, the guard is cleared and
								// the method returns early, so the trailing guard reset below
								// never runs on this path.
								if (applicableTestDescriptors.size() == 0) {
									String message = "No test available for the currently selected supported Diffuser Types.  \r\nPress Ctrl+Shirt+D to view Supported Types.";
									if (getWorkspace().isInLhaTestMode())
										message = "No test available for the currently selected node type.";
									JOptionPane.showMessageDialog(MlmFrame.this, message, "No Tests Available", JOptionPane.INFORMATION_MESSAGE);
									panelStatus.add(panelStatusLeft, BorderLayout.WEST, 0);
									panelChannelInfo.add(panelProgress, 1);
									panelChannelInfo.add(panelActivity, 2);
									wp.dispose();
									testerAlreadyOpen = false;
									closeSectionAndShowConnectDialog();
									return;
								}

								ConfigurationWrite configurationWrite = ConfigurationWrite.configurationWrite;
								ConfigurationWritePanel configurationWritePanel = null;
								// Stays null in test mode, and that null is passed to the pages
								// and the wizard's page array.
								if (!getWorkspace().isInLhaTestMode())
									configurationWritePanel = new ConfigurationWritePanel(configurationWrite, mc, pageMainTestSelector);

								VisualTestsPanel pageVisualTests = new VisualTestsPanel(pageMainTestSelector, configurationWrite,
										configurationWritePanel, mc, getWorkspace().isInLhaTestMode());

								ResultsPanel pageSummaryList = new ResultsPanel(MlmFrame.this, mc, configurationWritePanel,
										pageMainTestSelector, panelStatusTemp, wp, configurationWrite, getWorkspace().isInLhaTestMode());

								int currentTabIndex = 5;
								wp.initialize(Messages.getString("MlmFrame.415"), new LharPanel[]{
										pageMainTestSelector, configurationWritePanel, pageVisualTests, pageSummaryList});
								wp.setVisible(true);
								if (wp.dialogResult == JOptionPane.OK_OPTION) {
									//ok.
								}

								panelStatus.add(panelStatusLeft, BorderLayout.WEST, 0);
								panelChannelInfo.add(panelProgress, 1);
								panelChannelInfo.add(panelActivity, 2);

								if (!getWorkspace().isInLhaTestMode())
									closeSectionAndShowConnectDialog();

								if (pageSummaryList.awp != null)
									pageSummaryList.awp.dispose();
								wp.dispose();
							}
						} else
							showNoActiveConnectionDialog();

						// Clears the guard after a finished wizard, a declined validation prompt
						// and a missing connection. The empty-test-list path clears it itself
						// before returning.
						testerAlreadyOpen = false;
					}
				});
			}
		}
	}

	protected void checkAndDoAutoZoningConf() {
		if (!getWorkspace().isInFactoryTestMode() && !getWorkspace().isInLhaTestMode()) {
			MasterController mc = Workspace.workspace.gextCurrentLiveOpenMasterController();
			// With no auto-zoned diffusers there is nothing to save, so the user is not asked.
			if (mc.getAllAutoZonedDiffusers().size() == 0)
				return;
			
			Object[] options = {"Save","Cancel"};  
		 	int n = JOptionPane.showOptionDialog(this,  
		 	"Saving will disable Auto Zone.\nWould you like to save the current zones?", "Auto Zone Detected",  
		 	JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,options,options[0]);  
		 	// YES_OPTION and OK_OPTION are both 0, so this matches the first button, "Save".
		 	if(n == JOptionPane.YES_OPTION) {
		 		mc.doAutoZoneConfiguration(true);
				ProgressDialog.show("BulkSdoSender", this, "Auto Zoning",
						"Configure hardware with Auto Zoning changes."); 
		 	}
		}
	}
}
