package za.co.tellalix.mlm.app.panels.networkview;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.mlm.app.MlmFrame;
import za.co.tellalix.mlm.app.dialogs.Connect;
import za.co.tellalix.mlm.app.panels.networkview.graph.NetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGroupGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeInfo;
import za.co.tellalix.mlm.app.panels.nodes.NodeListPanel;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventFocusChange;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventNodeWriteChange;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventProjectChange;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventSettingChange;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.ProgressDialog;
import za.co.tellalix.tools.PropertyEditorDialog;

public class NetworkPanel extends JPanel implements Network.NetworkUpdateEventListener,
        MasterController.MasterControllerUpdateEventListener, Channel.ChannelUpdateEventListener,
        WorkspaceUpdateEventListener {
    private static LharLogger logger = new LharLogger(NetworkPanel.class);
    private final JCheckBox cbCh4;
    private final JCheckBox cbCh3;
    private final JCheckBox cbCh2;
    private final JCheckBox cbCh1;
    private JTabbedPane tpViews;
    private JToolBar toolBarTop;
    private Timer timerSaveChecker;
    private Timer timerDelayedRedraw;
    private Timer timerDelayAfterBulkSend;
    private Timer timerDelayedScrollToFit;
    private NetworkView[] networkViews;
    private JGraph[] graphs;
    private JScrollPane s;
    public JFrame parent;
    private NodeEditorPanel nodeEditorPanel;
    private JSplitPane splitPane;
    private boolean saveWasClicked;
    private NodeListPanel nodePanel;
    private Connect connectDialog;
    private ProgressDialog progressDialog = null;
    private int retrySaveCount;
    public static boolean useLogicalView = true;
    boolean askSaveOrCancelOrGoBackIsOpen = false;
    private JButton btnConnect;
    private Component horizontalStrut_8;
    private JButton btnReprint;

    private void init(NodeEditorPanel nodeEditorPanel) {

        this.nodeEditorPanel = nodeEditorPanel;
        getWorkspace().addWorkspaceListener(this);

        setGrid(Workspace.workspace.isGridEnabled);
        toolBarTop.setVisible(true);

        // All three graphs send lost focus to the same handler, whichever tab is active.
        getPhysicalGraph().addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                thisFocusLost(event);
            }
        });
        getLogicalGraph().addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                thisFocusLost(event);
            }
        });
        getFlatGraph().addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                thisFocusLost(event);
            }
        });

        /*
         * hidden secret features.
         */
        KeyStroke secretKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_8,
                KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK, false);
        @SuppressWarnings("serial")
        AbstractAction secretAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                showSecretWindow();
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes this Ctrl+Alt+Shift binding work anywhere in the window,
        // not only when this panel has focus.
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(secretKeyStroke, "SECRET");
        this.getActionMap().put("SECRET", secretAction);

        KeyStroke keyStrokeFw = KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK, false);
        @SuppressWarnings("serial")
        AbstractAction fwAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                getWorkspace().sextFirmwareUpdationToBeDone(null);
            }
        };
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStrokeFw, "FW");
        this.getActionMap().put("FW", fwAction);

        KeyStroke keyStrokeTester = KeyStroke.getKeyStroke(KeyEvent.VK_0,
                KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK, false);
        @SuppressWarnings("serial")
        AbstractAction testerAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                getWorkspace().sextStartFactoryTester(true, true);
            }
        };
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStrokeTester, "T");
        this.getActionMap().put("T", testerAction);

        KeyStroke keyStrokeTestDesigner = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
                KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK, false);
        @SuppressWarnings("serial")
        AbstractAction testDesignerAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                getWorkspace().sextShowTestDesigner();
            }
        };
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStrokeTestDesigner, "TD");
        this.getActionMap().put("TD", testDesignerAction);

        // parent must already be set, since the connect dialog is owned by it.
        connectDialog = new Connect(parent, false);

        // Graphs start read-only until an edit mode makes them changeable.
        setGraphChangeableState(false);

        // The save checker fires every two minutes while a save is pending. See
        // timerSaveCheckerActionPerformed for the retry limit.
        timerSaveChecker = new Timer(2 * 60 * 1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                timerSaveCheckerActionPerformed();
            }
        });

        timerDelayedRedraw = new Timer(2000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                timerDelayedRedrawActionPerformed();
            }
        });

        // Acts as a one-shot: it stops itself on the first tick, so each start gives one scroll
        // after 500 ms.
        timerDelayedScrollToFit = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                timerDelayedScrollToFit.stop();
                doScrollToFitNodesInViews();
            }
        });

        // Waits 5 s after a bulk send before its tick handler runs.
        timerDelayAfterBulkSend = new Timer(5000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                timerDelayAfterBulkSendTick();
            }
        });

    }

    protected void timerSaveCheckerActionPerformed() {
        // Each tick of the two-minute save checker counts as one retry. Ticks 1 and 2 show "[n of
        // 2]" and call save() again. Tick 3 gives up: it resets the counter, stops the timer,
        // clears saveWasClicked, repopulates the panel and warns the user. A stalled save
        // therefore warns after about six minutes. progressDialog must be set before this timer
        // first fires.
        if (retrySaveCount < 2) {
            retrySaveCount++;

            logger.writeSevere("Retrying save!!");
            progressDialog.setMessage(Messages.getString("NetworkPanel.10") + "[" + retrySaveCount + " of 2]." //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + Messages.getString("NetworkPanel.13")); //$NON-NLS-1$

            save();

        } else {
            retrySaveCount = 0;

            timerSaveChecker.stop();
            saveWasClicked = false;
            populateNetworkPanelOnChange();

            getWorkspace().sextShowMessageDialog(Messages.getString("NetworkPanel.41"), //$NON-NLS-1$
                    Messages.getString("NetworkPanel.42"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
        }
    }

    protected void showSecretWindow() {
        PropertyEditorDialog dialog = new PropertyEditorDialog(parent);
        Workspace workspace = getWorkspace();
        // The snapshot is taken before the dialog edits the live workspace. It is later used both
        // to detect changes that need a restart and to revert on cancel.
        Workspace original = workspace.clone();

        dialog.setObjectToDisplay(workspace);

        dialog.setVisible(true);
        if (dialog.dialogResult == JOptionPane.OK_OPTION) {
            {
                // Applied to the logger at once, so severe-popup behaviour changes without a
                // restart.
                LharLogger.isShowPopupOnSevere = workspace.isShowPopupOnSevere();

                /*
                 * fix unit conversions
                 */

                if (Workspace.workspace.ixsVentilationCo2Enabled()
                        && workspace.isEltaLegacyVelocityFlowCalc() != original.isEltaLegacyVelocityFlowCalc()) {
                    MlmFrame.setFlowCoefBytes(parent);
                }

                if (workspace.isCustomConfigurationsEnabled() && Workspace.workspace.isInFactoryTestMode()
                        && !Workspace.workspace.isCustomConfigurationAllowedWithRickardTester()) {
                    JOptionPane.showMessageDialog(this,
                            "Please note that custom configurations when in Northwind Test Mode will not be used since the current Windows Username is not allowed to do so.", //$NON-NLS-1$
                            "Permission Required", JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
                }

                /*
                 * restart if needed
                 */
                if (workspace.isInFactoryTestMode() != original.isInFactoryTestMode()
                        || workspace.isInLhaTestMode() != original.isInLhaTestMode()
                        || workspace.isMlm12Mode() != original.isMlm12Mode()
                        || workspace.isCustomConfigurationsEnabled() != original.isCustomConfigurationsEnabled()) {
                    /*
                     * restart app required.
                     */
                    boolean testerModeEntered = false;
                    // Factory and LHA test modes count as a single tester state. For example,
                    // going from factory mode (old 1) straight to LHA mode (new 1) leaves the
                    // state unchanged. That change alone triggers no restart, though
                    // testerModeEntered still becomes true.
                    int oldTesterState = original.isInFactoryTestMode() || original.isInLhaTestMode() ? 1 : 0;
                    int newTesterState = workspace.isInFactoryTestMode() || workspace.isInLhaTestMode() ? 1 : 0;

                    if (workspace.isInFactoryTestMode() != original.isInFactoryTestMode()
                            && workspace.isInFactoryTestMode()) {
                        testerModeEntered = true;
                    }

                    // Entering LHA test mode resets the remembered connected-node count to 1
                    // before the restart.
                    if (workspace.isInLhaTestMode() != original.isInLhaTestMode() && workspace.isInLhaTestMode()) {
                        testerModeEntered = true;
                        getWorkspace().otherSettings.testerLastNumberOfConnectedNodes = 1;
                    }

                    if (newTesterState != oldTesterState || workspace.isMlm12Mode() != original.isMlm12Mode()
                            || workspace.isCustomConfigurationsEnabled() != original.isCustomConfigurationsEnabled()) {
                        // When isRunningFromEclipse is true, the tool is closed instead of
                        // restarted.
                        if (!Workspace.isRunningFromEclipse()) {
                            workspace.sextRestartApplication(false, testerModeEntered);
                        } else {
                            workspace.sextCloseMlmTool(false);
                        }
                    }
                }

                /*
                 * redraw if required
                 */
                Workspace.workspace.sextGuiSettingChanged();

                /*
                 * Set the send email globally option menu.
                 */
                MlmFrame parent = (MlmFrame) this.parent;
                // The usage-email option follows the send-usage-info setting after every OK.
                MlmFrame.errorEmailOptimiser.setEnabled(workspace.isSendUsageInfo());
            }
        } else {
            /*
             * revert settings
             */
            workspace.setEltaLegacyVelocityFlowCalc(original.isEltaLegacyVelocityFlowCalc());
            workspace.setFlowControlUpdateRate(original.getFlowControlUpdateRate());
            workspace.setInFactoryTestMode(original.isInFactoryTestMode());
            workspace.setInLhaTestMode(original.isInLhaTestMode());
            workspace.setIsAdvancedPropertiesEnabled(original.getIsAdvancedPropertiesEnabled());
            workspace.setIsAutoSyncEnabled(original.getIsAutoSyncEnabled());
            workspace.setIsTcpOptionAvailable(original.getIsTcpOptionAvailable());
            workspace.setMlm12Mode(original.isMlm12Mode());
            workspace.setPingIntervalMs(original.getPingIntervalMs());
            workspace.setPingPacketSize(original.getPingPacketSize());
            workspace.setPingRetry(original.getPingRetry());
            workspace.setPingTimeOut(original.getPingTimeOut());
            workspace.setShowPdoPressureEnabled(original.isShowPdoPressureEnabled);
            workspace.setShowPopupOnSevere(original.isShowPopupOnSevere());

            workspace.setComfortTemperatureOccupancy(original.isComfortTemperatureOccupancy());
            workspace.setComfortTemperatureFlow(original.isComfortTemperatureFlow());
            workspace.setComfortTemperatureAp(original.isComfortTemperatureAp());
            workspace.setDiffuserPrimaryControlLoopType(original.getDiffuserPrimaryControlLoopType());
        }
    }

    public void setNodeEditor(NodeEditorPanel nodeEditorPanel, boolean showInSplitPane) {
        this.nodeEditorPanel = nodeEditorPanel;
        nodePanel.nodeEditorPanel = nodeEditorPanel;

        if (showInSplitPane) {
            splitPane.setRightComponent(this.nodeEditorPanel);
        }
    }

    /**
     * Removing before adding keeps the panel registered exactly once when old and new are the same
     * network.
     */
    private void fixNetworkListeners(Network oldNetwork, Network newNetwork) {
        oldNetwork.removeNetworkListener(this);
        newNetwork.addNetworkListener(this);
    }

    @Override
    public void workspaceUpdateEvent(WorkspaceAction action, Object data) {
        Section curOpenSection = getCurOpenSection();

        if (action.PROJECT_CHANGE) {
            WorkspaceUpdateEventProjectChange change = (WorkspaceUpdateEventProjectChange) data;
            logger.writeInfo("PROJECT_CHANGE - " + change.subAction); //$NON-NLS-1$

            switch (change.subAction) {
                case RedrawSection:
                    // A Clear redraw needs no section. Other redraw types re-read the open section
                    // from the workspace instead of using the value captured on entry.
                    if (change.redrawType == NetworkView.Draw.Clear) {
                        safelyRedrawViews(NetworkView.Draw.Clear, null, false, false);
                    } else {
                        curOpenSection = getWorkspace().gextCurrentOpenSection();

                        if (curOpenSection != null) {
                            safelyRedrawViews(change.redrawType, curOpenSection, change.zoomBackGround,
                                    change.fixOverlappingEdges);
                        } else {
                            clearAllViews();
                            populateNetworkPanelOnChange();
                        }
                    }
                    break;
                case SavePhysicalViewAsJpg:
                    saveviewjpg(change.fullFileName, 0);
                    break;
                case SetDiffuserType:
                    setSelectedDiffuserType();
                    break;
                case SetGradaSupplyOrExhaustGroup:
                    configureSelectedDiffusersAsSupplyOrExhaust(change.doSomething);
                    break;
                case SetDiffuserName:
                    setSelectedDiffuserName();
                    break;
                case LiveNetworkChange:
                    // Listeners move from the old live network to the new one, so both must be
                    // non-null.
                    fixNetworkListeners(change.curLiveNetwork, change.newLiveNetwork);
                    populateNetworkPanelOnChange();
                    break;
                case ShowProjectViewEnableDisable:
                    btnConnect.setVisible(!change.doSomething);
                    horizontalStrut_8.setVisible(!change.doSomething);

                    // Hiding the project view moves to tab 1. If the live master controller has
                    // its routing table, live-only groups are marked saved and then saved while
                    // online.
                    if (!change.doSomething) {
                        setSelectedIndex(1);

                        if (getCurrentLiveMasterController() != null
                                && getCurrentLiveMasterController().state.routingTableReceived) {
                            getLogicalNetworkView().setAllLiveOnlyNggcToSaved();

                            saveWhileOnline(false);
                        }

                    } else {
                        populateNetworkPanelOnChange();
                    }
                    break;
                case ShowConnectDialog:
                    // The connect dialog is never shown while the workspace is in edit mode.
                    if (!this.getWorkspace().ixsInEditMode()) {
                        connectDialog.showNow();
                    }
                    break;
                case WriteToNodeOrNodes:
                    writeToSelectedNodes((WorkspaceUpdateEventNodeWriteChange) change.data);

                    break;
                case DoVerify:
                    verifySetup(false);
                    break;
                case GraphAskForSaveOrCancelOrGoBack:
                    doGraphAskForSaveOrCancelOrGoBack();
                    break;
                case ScrollToFitNodesInPhysical:
                    timerDelayedScrollToFit.start();
                    break;
                case GuiSettingChanged:
                    nodeEditorPanel.GuiSettingsChanged();
                    initMenuItemsEnableState();
                    break;
                default:
                    break;
            }
        } else if (action.SETTING_CHANGE) {
            logger.writeWarning("SETTING_CHANGE"); //$NON-NLS-1$
            WorkspaceUpdateEventSettingChange change = (WorkspaceUpdateEventSettingChange) data;

            if (change.subAction == WorkspaceUpdateEventSettingChange.SubAction.Grid) {
                setGrid(change.gridEnabled);
            }
        } else if (action.FOCUS_CHANGE) {
            logger.writeInfo("FOCUS_CHANGE");
            WorkspaceUpdateEventFocusChange change = (WorkspaceUpdateEventFocusChange) data;

            if (change.subAction == WorkspaceUpdateEventFocusChange.SubAction.ZoomToNode) {
                selectNodeAndSwitchView(change.viewToShow, change.diffuserSerial, change.typeCode);
            }
        }
    }

    private void initMenuItemsEnableState() {
        // The reprint button is shown only in factory test mode.
        btnReprint.setVisible(getWorkspace().isInFactoryTestMode());
    }

    protected void doScrollToFitNodesInViews() {
        JGraph activeGraph = getActiveGraph();

        if (activeGraph != null) {
            // Only node and node-group cells are scrolled into view. Links and other selected
            // cells are ignored.
            if (!activeGraph.isSelectionEmpty()) {
                Object[] selectionCells = activeGraph.getSelectionCells();

                for (int i = 0; i < selectionCells.length; i++) {
                    if (selectionCells[i] instanceof NodeGroupGraphCell || selectionCells[i] instanceof NodeGraphCell) {
                        activeGraph.scrollCellToVisible(selectionCells[i]);
                    }
                }
            }
        }
    }

    /**
     * While the project view is hidden, tab 0 is never selected; requests for it are ignored.
     * Other indices are always selected.
     */
    private void setSelectedIndex(int i) {
        if (getWorkspace().isShowProjectViewEnabled) {
            tpViews.setSelectedIndex(i);
        } else {
            if (!getWorkspace().isShowProjectViewEnabled && i != 0) {
                tpViews.setSelectedIndex(i);
            }
        }
    }

    /**
     * While the project view is hidden, tab 0 may be disabled but is never enabled.
     */
    private void setEnabledIndex(int i, boolean enabled) {
        if (getWorkspace().isShowProjectViewEnabled) {
            tpViews.setEnabledAt(i, enabled);
        } else {
            if (i != 0 || !enabled) {
                tpViews.setEnabledAt(i, enabled);
            }
        }
    }

    private void doGraphAskForSaveOrCancelOrGoBack() {
        // This flag stops repeated events from stacking several copies of the modal dialog. It is
        // cleared only after the dialog returns.
        if (!askSaveOrCancelOrGoBackIsOpen) {
            askSaveOrCancelOrGoBackIsOpen = true;

            Object[] options = { Messages.getString("NetworkPanel.46"), //$NON-NLS-1$
                    Messages.getString("NetworkPanel.47"), //$NON-NLS-1$
                    Messages.getString("NetworkPanel.48") }; //$NON-NLS-1$
            String message = Messages.getString("NetworkPanel.49") + "\r\n" //$NON-NLS-1$ //$NON-NLS-2$
                    + Messages.getString("NetworkPanel.51"); //$NON-NLS-1$

            int n = JOptionPane.showOptionDialog(parent, message, Messages.getString("NetworkPanel.52"), //$NON-NLS-1$
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, 0);

            // Option 0 saves and option 1 cancels. Option 2 or closing the dialog (-1) does
            // nothing and leaves the graph as it was.
            if (n == 0) {
                save();
            } else {
                if (n == 1) {
                    cancel();
                }
            }

            askSaveOrCancelOrGoBackIsOpen = false;
        }
    }

    private void doSendForNode(Node node, WorkspaceUpdateEventNodeWriteChange data) {
        // The write goes only to nodes whose type code matches the request. Other selected nodes
        // are skipped silently.
        if (node.getTypeCode() == data.nodeTypeCode) {
            node.requestSdoRequest(NetworkRequestType.Write, data.addressType, data.sdoRequest);
        }
    }

    protected void writeToSelectedNodes(WorkspaceUpdateEventNodeWriteChange data) {
        // Indices above 2 are served from the node list selection. Indices 0 to 2 index straight
        // into getGraphs().
        if (getTpSelectedIndex() > 2) {
            NodeInfo nodeInfo = nodePanel.getSelectedNodeInfoFromNodeList();

            if (nodeInfo != null) {
                doSendForNode(nodeInfo.getNode(), data);
            }
        } else {
            Object[] selectionCells = getGraphs()[getTpSelectedIndex()].getSelectionCells();

            if (selectionCells == null) {
                return;
            }

            for (int i = 0; i < selectionCells.length; i++) {
                if (selectionCells[i] instanceof DefaultGraphCell) {
                    DefaultGraphCell graphCell = (DefaultGraphCell) selectionCells[i];
                    Object userObject = graphCell.getUserObject();

                    if (userObject instanceof NodeInfo) {
                        doSendForNode(((NodeInfo) (graphCell.getUserObject())).getNode(), data);
                    } else {
                        // A selected group is resolved to its member of the requested type. Groups
                        // without one get nothing.
                        if (userObject instanceof NodeGroupBase) {
                            Node node = ((NodeGroupBase) userObject).getNode(data.nodeTypeCode);

                            if (node != null) {
                                doSendForNode(node, data);
                            }
                        }
                    }
                }

                if (selectionCells[i] instanceof NodeGroupGraphCell) {
                    ((NodeGroupGraphCell) selectionCells[i]).getGroupObject().getHostNodeSerial();
                }
            }
        }
    }

    /**
     * Listeners go on the controller and on every channel it has now. Removal below walks the
     * channels the same way, so the two must stay symmetric.
     */
    @Override
    public void networkUpdateEventMasterControllerAdded(MasterController masterController) {
        masterController.addMasterControllerUpdateEventListener(this);

        for (int i = 0; i < masterController.getChannelCount(); i++) {
            masterController.getChannel(i).addChannelUpdateEventListener(this);
        }
    }

    @Override
    public void networkUpdateEventMasterControllerRemoved(MasterController masterController) {
        masterController.removeMasterControllerUpdateEventListener(this);

        for (int i = 0; i < masterController.getChannelCount(); i++) {
            masterController.getChannel(i).removeChannelUpdateEventListener(this);
        }
    }

    @Override
    public void networkUpdateEvent(MasterController.State state) {
        // DO nothing
    }

    /**
     * Only channel counts 1 and 4 are handled. For any other count, and when no section is open,
     * the checkboxes are left untouched. Selections are cleared here, and configureCheckboxes
     * restores them.
     */
    private void resetCheckboxes(boolean enabled) {
        Section curOpenSection = getCurOpenSection();

        if (curOpenSection != null) {
            if (curOpenSection.getChannelCount() == 1) {
                cbCh1.setVisible(true);
                cbCh2.setVisible(false);
                cbCh3.setVisible(false);
                cbCh4.setVisible(false);
                cbCh1.setSelected(false);
                cbCh1.setEnabled(enabled);
            } else if (curOpenSection.getChannelCount() == 4) {
                cbCh1.setVisible(true);
                cbCh2.setVisible(true);
                cbCh3.setVisible(true);
                cbCh4.setVisible(true);
                cbCh1.setSelected(false);
                cbCh2.setSelected(false);
                cbCh3.setSelected(false);
                cbCh4.setSelected(false);
                cbCh1.setEnabled(enabled);
                cbCh2.setEnabled(enabled);
                cbCh3.setEnabled(enabled);
                cbCh4.setEnabled(enabled);
            }
        }
    }

    /**
     * Resets first so that hidden or stale boxes are cleared before the section's active flags are
     * applied.
     */
    private void configureCheckboxes(boolean enabled) {
        Section curOpenSection = getCurOpenSection();

        if (curOpenSection != null) {
            resetCheckboxes(enabled);

            // show boxes with correct channel active
            if (curOpenSection.getChannelCount() == 1) {
                cbCh1.setSelected(curOpenSection.ch1active);
            }

            if (curOpenSection.getChannelCount() == 4) {
                cbCh1.setSelected(curOpenSection.ch1active);
                cbCh2.setSelected(curOpenSection.ch2active);
                cbCh3.setSelected(curOpenSection.ch3active);
                cbCh4.setSelected(curOpenSection.ch4active);
            }
        }
    }

    /**
     * Graph 1 is skipped unless useLogicalView is set. Graph 2 is never editable. Cells are
     * resizable only when changeable and the open section is not connectable.
     */
    private void setGraphChangeableState(boolean changeable) {
        logger.writeFine(changeable + ""); //$NON-NLS-1$

        for (int i = 0; i < networkViews.length; i++) {
            if (useLogicalView || i != 1) {
                boolean notConnectable = false;
                Section curOpenSection = getCurOpenSection();

                if (curOpenSection != null && !curOpenSection.connectable) {
                    notConnectable = true;
                }

                graphs[i].setPortsVisible(changeable);
                graphs[i].setMoveable(changeable);
                graphs[i].setSizeable(notConnectable && changeable);

                if (i == 2) {
                    graphs[i].setEditable(false);
                } else {
                    graphs[i].setEditable(changeable);
                }
            }
        }

        getPhysicalNetworkView().setAllLinksAttachedToAnOfflineOnlyNggcToNotEditable(changeable);

        // The logical view may be null, unlike the physical view.
        if (getLogicalNetworkView() != null) {
            getLogicalNetworkView().setAllLinksAttachedToAnOfflineOnlyNggcToNotEditable(changeable);
        }
    }
}
