package za.co.tellalix.mlm.app.panels.networkview;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.MasterControllerState;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.WallStatNode;
import za.co.tellalix.bacs.net.serializable.ZoneTableSerialized;
import za.co.tellalix.mlm.app.panels.networkview.dialog.ZonesUsed;
import za.co.tellalix.mlm.app.panels.networkview.graph.GroupingNetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.NetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGroupView;
import za.co.tellalix.mlm.app.panels.nodes.NodeListPanel;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharRun;
import za.co.tellalix.tools.LharRunnableWithConstructorParameter;
import za.co.tellalix.tools.ProgressDialog;

/**
 * Panel showing the network views of the open section and reacting to master controller updates.
 */
public class NetworkPanel extends JPanel implements Network.NetworkUpdateEventListener,
        MasterController.MasterControllerUpdateEventListener, Channel.ChannelUpdateEventListener,
        WorkspaceUpdateEventListener {
    
    /** handle to logger. */
    private static LharLogger logger = new LharLogger(NetworkPanel.class);
    private JTabbedPane tpViews;
    
    private final JCheckBox cbCh1;
    private final JCheckBox cbCh2;
    private final JCheckBox cbCh3;
    private final JCheckBox cbCh4;
    private JButton btnSave;
    private JButton btnEdit;
    private JButton btnSearch;
    private JButton btnAddDiffuser;
    private JButton btnDeleteDiffuser;
    private Timer timerDelayedRedraw;
    private Timer timerDelayAfterBulkSend;

    private JScrollPane s;
    public JFrame parent;
    private ZonesUsed zonesdlg;
    private JToggleButton tbtnAvailableZones;
    private boolean resetDetected;
    private NodeEditorPanel nodeEditorPanel;

    private JButton btnSync;
    private JButton btnReset;
    private JButton btnNavigateUnconf;
    private JButton btnImportLive;
    private boolean saveWasClicked;
    private NodeListPanel nodePanel = null;
    
    private boolean doSaveToDiskOnSaveDone = false;
    public static boolean useLogicalView = true;
    protected boolean readyToWaitForReadDone;
    private boolean readyToWaitForWriteDone;
    private ArrayList<WallStatNode> wsnToConfigureList = new ArrayList<>();
    private ArrayList<WallStatNode> wsnToUnConfigureList = new ArrayList<>();
    private JLabel lblSectionName;
    private JButton btnVerify;
    private JButton btnConnect;
    private Component horizontalStrut_8;
    private JToggleButton tbtnEdit;
    private JButton btnReprint;

    /**
     * Updates the enabled state of the panel's controls from the open section and the live
     * master controller state.
     */

    private void populateNetworkPanelOnChange() {
        // The inputs are captured once, so every branch decides from the same state. detectedReset
        // keeps its value even though resetDetected is cleared further down.
        int selectedTpView = this.getTpSelectedIndex();
        boolean isOpenSection = (getCurOpenSection() != null);
        boolean hasLiveMc = (getCurrentLiveMasterController() != null);
        // curState is null whenever there is no live controller. Only the hasLiveMc branch
        // dereferences it.
        MasterControllerState curState = (getCurrentLiveMasterController() != null) ? getCurrentLiveMasterController().state
                : null;
        boolean saveClicked = this.saveWasClicked;
        boolean inEditMode = getWorkspace().isInEditMode;
        boolean detectedReset = this.resetDetected;
        boolean connectable = (getCurOpenSection() != null) ? getCurOpenSection().connectable : false;

        // Nothing is touched until more than one view tab exists. The code below indexes tabs 0 to
        // 3 and enables tabs 0 and 1 by index.
        if (tpViews.getTabCount() <= 1)
            return;

        // Graphs start locked. Only the branches that allow editing unlock them again.
        this.setGraphChangeableState(false);
        NodeGroupView.inEditMode = inEditMode;
        btnConnect.setVisible(!getWorkspace().isShowProjectViewEnabled);
        horizontalStrut_8.setVisible(!getWorkspace().isShowProjectViewEnabled);

        // A snapshot project is treated as if no section were open, so every section control is
        // disabled.
        if (!isOpenSection || (getWorkspace().project != null && getWorkspace().project.isSnapShot())) {
            btnVerify.setEnabled(false);
            this.setSyncAndResetEnableState(false);

            this.setEditOptionsEnableState(false, false);
            this.setOtherButtonsForSectionActiveState(false);

            lblSectionName.setBackground(Workspace.colorControl);
            lblSectionName.setText("");

            this.cbCh1.setEnabled(false);
            this.cbCh2.setEnabled(false);
            this.cbCh3.setEnabled(false);
            this.cbCh4.setEnabled(false);

            // Without a section, tab 0 stays enabled only in project view.
            if (getWorkspace().isShowProjectViewEnabled) {
                this.setEnabledIndex(0, true);
            } else {
                this.setEnabledIndex(0, false);
            }

        } else {
            lblSectionName.setText(this.getCurOpenSection().getName() + " ");

            // A section that cannot connect never gets sync, reset, verify, search, channel
            // filters or diffuser buttons. Only the physical tab offers edit options.
            if (connectable == false) {
                this.setSyncAndResetEnableState(false);

                if (selectedTpView == 0) { // physical
                    this.enableDisableZoomButton(true);
                    this.setEditOptionsEnableState(true, inEditMode);
                    btnImportLive.setEnabled(false);
                    btnNavigateUnconf.setEnabled(false);
                    this.setGraphChangeableState(inEditMode);
                } else {
                    this.setEditOptionsEnableState(false, false);
                    this.enableDisableZoomButton(false);
                }
                btnAddDiffuser.setEnabled(false);
                btnDeleteDiffuser.setEnabled(false);
                lblSectionName.setBackground(Workspace.colorOffline);
                this.cbCh1.setEnabled(false);
                this.cbCh2.setEnabled(false);
                this.cbCh3.setEnabled(false);
                this.cbCh4.setEnabled(false);

                btnVerify.setEnabled(false);
                btnSearch.setEnabled(false);
                tbtnAvailableZones.setEnabled(false);
            } else {

                // Edit options are offered on tabs 0 and 1 only. Tab 2 enables the other buttons
                // only with a live controller, and tab 3 never does.
                if (selectedTpView == 0) {
                    setOtherButtonsForSectionActiveState(true);
                    this.setEditOptionsEnableState(true, inEditMode);
                } else if (selectedTpView == 1) {
                    setOtherButtonsForSectionActiveState(true);
                    this.setEditOptionsEnableState(true, inEditMode);
                }
                else if (selectedTpView == 2) {
                    if (hasLiveMc == false)
                        setOtherButtonsForSectionActiveState(false);
                    else 
                        setOtherButtonsForSectionActiveState(true);
                    this.setEditOptionsEnableState(false, inEditMode);
                }
                else if (selectedTpView == 3) {
                    setOtherButtonsForSectionActiveState(false);
                    this.setEditOptionsEnableState(false, inEditMode);
                }

                // Verify is off by default and is turned back on only once the controller reports
                // synced.
                btnVerify.setEnabled(false);

                if (!hasLiveMc) {
                    // no connection setup created yet
                    this.setSyncAndResetEnableState(false);

                    // While editing, the other view tab is disabled so that only one view is
                    // edited at a time.
                    if (selectedTpView == 0) { // physical
                        this.setEnabledIndex(0, true);
                        this.setEnabledIndex(1, !inEditMode);
                        getPhysicalNetworkView().makeSelfLoopsVisible();
                        btnImportLive.setEnabled(false);
                        btnNavigateUnconf.setEnabled(false);
                        this.setGraphChangeableState(inEditMode);
                    } else if (selectedTpView == 1) { // logical
                        this.setEnabledIndex(0, !inEditMode);
                        this.setEnabledIndex(1, true);
                        getEditingView().makeSelfLoopsVisible();
                        btnImportLive.setEnabled(false);
                        btnNavigateUnconf.setEnabled(false);
                        setGraphChangeableState(inEditMode);
                    }

                    lblSectionName.setBackground(Workspace.colorOffline);

                    this.cbCh1.setEnabled(true);
                    this.cbCh2.setEnabled(true);
                    this.cbCh3.setEnabled(true);
                    this.cbCh4.setEnabled(true);
                } else {
                    // Background colours are applied in order and the last one wins. Connecting is
                    // overridden by not synced or synced, and a saved state always ends on the
                    // synced colour.
                    if (curState.connecting)
                        lblSectionName.setBackground(Workspace.colorLightBlue);

                    if (curState.initDone) {
                        this.setSyncAndResetEnableState(true);

                        if (!curState.synched) {
                            // not synced yet
                            lblSectionName.setBackground(Workspace.colorLightBlue);
                            // Sync and reset were just enabled above and are withdrawn again while
                            // a sync runs.
                            if (curState.syncing) {
                                btnSync.setEnabled(false);
                                btnReset.setEnabled(false);
                            }

                        } else {
                            lblSectionName.setBackground(Workspace.colorSynced);
                            btnVerify.setEnabled(true);

                            if (selectedTpView == 0 || selectedTpView == 1) {
                                //
                                // synced.
                                //

                                if (getWorkspace().accessControl.isUserActionAllowed(3)) {
                                    // full control

                                    if (inEditMode == false) {

                                        this.setEnabledIndex(0, true);
                                        this.setEnabledIndex(1, true);
                                        // Outside edit mode the graphs stay editable but cannot be
                                        // changed structurally.
                                        this.setGraphChangeableState(false);
                                        this.getPhysicalGraph().setEditable(true);
                                        if (this.getLogicalGraph() != null)
                                            this.getLogicalGraph().setEditable(true);
                                        
                                    } else {
                                        this.setGraphChangeableState(true);
                                
                                        getPhysicalNetworkView().makeSelfLoopsVisible();
                                        if (getLogicalNetworkView() != null)
                                            getLogicalNetworkView().makeSelfLoopsVisible();
                                        
                                        //
                                        // edit on
                                        //

                                        this.setSyncAndResetEnableState(false);
                                        // Sync and reset stay off while editing, so a sync cannot
                                        // start while changes are unsaved.
                                        this.setEditOptionsEnableState(true, true);

                                        if (this.getTpSelectedIndex() == 0)
                                            this.setEnabledIndex(1, false);
                                        else if (this.getTpSelectedIndex() == 1)
                                            this.setEnabledIndex(0, false);

                                        // reapply style
                                        this.getPhysicalGraph().setEditable(true);
                                        this.getPhysicalGraph().setPortsVisible(true);
                                        this.getPhysicalGraph().setSizeable(false);
                                        this.getPhysicalGraph().setMoveable(true);

                                        if (this.getLogicalGraph() != null) {
                                            this.getLogicalGraph().setEditable(true);
                                            this.getLogicalGraph().setPortsVisible(true);
                                            this.getLogicalGraph().setSizeable(false);
                                            this.getLogicalGraph().setMoveable(true);
                                        }

                                        getPhysicalNetworkView().graph.setFocusable(true);
                                        getPhysicalNetworkView().graph.requestFocus();

                                        if (getLogicalNetworkView() != null) {
                                            getLogicalNetworkView().graph.setFocusable(true);
                                            getLogicalNetworkView().graph.requestFocus();
                                        }

                                        this.setFocusable(true);
                                    }

                                    // While a save is pending, save and edit stay disabled behind
                                    // a wait cursor until setSavedComplete clears saveWasClicked.
                                    if (saveClicked) {
                                        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                        this.btnSave.setEnabled(false);
                                        this.tbtnEdit.setEnabled(false);
                                    } else {
                                        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                        this.hideProgress();
                                    }

                                } else {
                                    // restricted access
                                    setEditOptionsEnableState(false, false);
                                    if (getWorkspace().accessControl.isUserActionAllowed(5)) {
                                        if (this.getPhysicalGraph() != null)
                                            this.getPhysicalGraph().setEditable(true);
                                        if (this.getLogicalGraph() != null)
                                            this.getLogicalGraph().setEditable(true);
                                    }
                                }
                            }
                        }
                    }
                    this.cbCh1.setEnabled(false);
                    this.cbCh2.setEnabled(false);
                    this.cbCh3.setEnabled(false);
                    this.cbCh4.setEnabled(false);

                    if (curState.saved) {
                        lblSectionName.setBackground(Workspace.colorSynced);
                    }
                    if (detectedReset) {

                        btnSync.setEnabled(false);
                        btnReset.setEnabled(false);
                        btnVerify.setEnabled(false);
                        btnEdit.setEnabled(false);
                        tbtnEdit.setEnabled(false);
                        tbtnEdit.setBackground(Workspace.colorControl);
                        this.resetDetected = false;
                    }                
                }
            }
        }

        // This runs after every branch. Unless project view is on, the physical tab is disabled
        // whenever the logical view is in use, and a selection on it moves to tab 1.
        if (!getWorkspace().isShowProjectViewEnabled && useLogicalView) {
            this.setEnabledIndex(0, false);

            if (tpViews.getSelectedIndex() == 0) // physical disabled, switch to logical
                this.setSelectedIndex(1);
        }
        btnReprint.setVisible(getWorkspace().isInFactoryTestMode());
    }
    
    /**
     * This does nothing while editing unless save was clicked. Zones, graphs and edit state are
     * refreshed only when edit mode is off or a save is pending.
     */
    private void setSavedComplete(boolean infinitSaveLoop) {
        if (getWorkspace().isInEditMode && !saveWasClicked) {
            logger.writeSevere("in edit or save was not clicked");
        } else {
            logger.writeInfo("Save finished, repositioning nodes");
            
            // save the updated zone table to serialized
            MasterController mc = getCurrentLiveMasterController();
    
            if (mc != null) {
                CopyOnWriteArrayList l = mc.getZones();
                // An empty zone list leaves the section's previously serialized zones unchanged.
                if (l.iterator().hasNext()) {
                    ZoneTableSerialized sl = new ZoneTableSerialized();
                    sl.setZoneTable(l.iterator());
                    getCurOpenSection().setSerializedZones(sl);
                }
            }
            zonesdlg.updateZones(getGraphs()[0]);
            
            getPhysicalNetworkView().redraw(NetworkView.Draw.ManualMerge, getCurOpenSection(), getWorkspace().isInEditMode,
                    infinitSaveLoop, false, false);
            
            if (getLogicalNetworkView() != null) {
                getLogicalNetworkView().redraw(NetworkView.Draw.ManualMerge, getCurOpenSection(), getWorkspace().isInEditMode,
                        infinitSaveLoop, false, false);
            }
    
            // redraw the flat view
            getFlatNetworkView().redraw(NetworkView.Draw.ManualMerge, getCurOpenSection(), getWorkspace().isInEditMode, false, false, false);
            
            // Edit mode and the save flag are cleared before the refresh, so the controls come
            // back in their non-editing state and the wait cursor is removed.
            getWorkspace().isInEditMode = false;
            this.saveWasClicked = false;

            populateNetworkPanelOnChange();
        }
    }
    
    /**
     * Master controller listener. It must not be called on the Swing event thread, because
     * invokeAndWait throws an Error there. Callers on other threads block until the update has
     * been handled on the event thread.
     */
    @Override
    public void masterControllerUpdateEvent(final MasterControllerState changedState,
            final MasterControllerState newState, Object data, final MasterController mc) {
        // Activity-only changes are not logged, which keeps the log to real state transitions.
        if (changedState.activity == false) {
            String s = String.format("changed=%s, newState=%s", changedState, newState);
            logger.writeInfo(s);
        }

        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Updates that arrive while the firmware wizard runs, or with no section
                        // open, are dropped, not queued.
                        if (getWorkspace().busyWithFirmwareWizard) {
                            return;
                        }
                        
                        if (getCurOpenSection() == null)
                            return;
                        
                        getTpSelectedIndex();
    
                        // Only the first changed flag matched in this else-if chain is handled.
                        // errorDetected, resetDetected, connected and doneOkOnAllChannels are
                        // checked independently afterwards, so they also run when one of these
                        // matched.
                        if (changedState.connecting) {
                            timerDelayAfterBulkSend.stop();
                            populateNetworkPanelOnChange();
                            if (newState.connecting)
                                NetworkPanel.this.redrawViews(getCurOpenSection(), false);                            
                        } else if (changedState.initDone) {
                            populateNetworkPanelOnChange();
                        
                        } else if (changedState.bulkSending) {
                            // This is a two-phase handshake on the end of a bulk send. After the
                            // writes end, SDO reads are queued for every configured and
                            // unconfigured node and the panel waits for reads. When the next bulk
                            // send ends, the node lists are dropped and the delayed redraw starts.
                            if (newState.bulkSending == false) {
                                
                                if (readyToWaitForWriteDone) {
                                    logger.writeWarning("reading host id and loop number");

                                    for (WallStatNode wsn : wsnToConfigureList)
                                        mc.requestSdoRead(1000, wsn, new int[] {3, 5});

                                    for (WallStatNode wsn : wsnToUnConfigureList)
                                        mc.requestSdoRead(1000, wsn, new int[] {3, 5});
                                    
                                    readyToWaitForWriteDone = false;
                                    readyToWaitForReadDone = true;

                                } else if (readyToWaitForReadDone) {
                                    // Fresh lists replace the old ones, so the node lists from the
                                    // finished round are not reused.
                                    wsnToConfigureList = new ArrayList<>();
                                    wsnToUnConfigureList = new ArrayList<>();
                                    readyToWaitForReadDone = false;
                                    
                                    logger.writeWarning("read done");
                                    timerDelayedRedraw.start();
                                }
                                
                                // Every end of a bulk send restarts this countdown. The verify in
                                // its tick therefore runs only once bulk sending has stayed quiet
                                // for the full delay.
                                timerDelayAfterBulkSend.restart();
                            }
                            
                        } else if (changedState.syncing) {
                            populateNetworkPanelOnChange();
    
                            if (newState.synched) logger.writeInfo("Sync Done");
                            populateNetworkPanelOnChange();
    
                        } else if (changedState.saving) {
                            if (newState.saved) {
                            }
                        } else if (changedState.routingTableReceived && newState.routingTableReceived) {
                            logger.writeInfo("->-> newState.routingTableReceived == true");
                            setSavedComplete(doSaveToDiskOnSaveDone);

                            String text = nodePanel.toTextSetupExport();
                            Workspace.workspace.auditLogger.log(text, true);

                            // check if the just saved live section is empty
                            boolean emptySection = false;

                            // A live section with no saved diffusers is filled from the live-only
                            // nodes. They are positioned, marked saved and relinked, and the
                            // section is then always saved to disk below.
                            if (getCurOpenSection().diffusers.size() == 0) {
                                // its empty
                                
                                emptySection = true;
                                
                                // position the live-only nodes
                                getPhysicalNetworkView().positionNggcsLogicalStyle(GroupingNetworkView.WhatToPosition.liveOnly);

                                // mark them all as saved
                                getPhysicalNetworkView().setAllLiveOnlyNggcToSaved();
                                
                                if (getLogicalNetworkView() != null) {
                                    getLogicalNetworkView().positionNggcsLogicalStyle(GroupingNetworkView.WhatToPosition.liveOnly);
                                    getLogicalNetworkView().setAllLiveOnlyNggcToSaved();                                    
                                }
                                                               
                                // update links
                                getPhysicalNetworkView().recreateLinksToNotOverlap(getCurOpenSection());
                                if (getLogicalNetworkView() != null)                                    
                                    getLogicalNetworkView().recreateLinksToNotOverlap(getCurOpenSection());

                                saveWhileOnline(false);
                            }
                            
                            // save to disk if requested or if the section was empty
                            if (doSaveToDiskOnSaveDone || emptySection) {
                                // The request is cleared before saving, so it applies to one save
                                // only.
                                doSaveToDiskOnSaveDone = false;
                                saveLiveMasterControllerToSaveNetwork();
                            }
                            
                            // The runnable carries whether the section was empty, so the deferred
                            // redraw uses the value from this event.
                            class RedrawRunable extends LharRunnableWithConstructorParameter {
                                public boolean firstTimeEmpty = false;
                                
                                public RedrawRunable(boolean firstTime) {
                                    super(new Object[0]);
                                    this.firstTimeEmpty = firstTime;
                                }

                                @Override
                                public void run() {
                                    getPhysicalNetworkView().redraw(NetworkView.Draw.ManualMerge, getCurOpenSection(), getWorkspace().isInEditMode, false, firstTimeEmpty, false);
                                    if (getLogicalNetworkView() != null)
                                        getLogicalNetworkView().redraw(NetworkView.Draw.ManualMerge, getCurOpenSection(), getWorkspace().isInEditMode, false, firstTimeEmpty, false);
                                    if (getFlatNetworkView() != null)
                                        getFlatNetworkView().redraw(null, null, false, false, false, false);
                                    Workspace.nodeFirmwareUpdatingStarted = false;
                                }
                            }
                            
                            RedrawRunable redrawRunnable = new RedrawRunable(emptySection);
                            
                            int extra = 2;                            
                            // While a node firmware update runs, the redraw is deferred behind a
                            // wait dialog instead of running at once. The flag is cleared inside
                            // the runnable either way.
                            if (Workspace.nodeFirmwareUpdatingStarted)
                                LharRun.setTimeout(parent, "Wait for final sync", "Please be patient.", redrawRunnable, 20);
                            else
                                redrawRunnable.run();
                            timerDelayAfterBulkSend.restart();
                        }
    
                        // data must be an Object[] with the ErrorOrInfoType at index 0 and an
                        // optional message at index 1. With a single element, s stays null. A
                        // wrong shape throws and is caught by the inner handler.
                        if (changedState.errorDetected) {
                            getWorkspace().isInEditMode = false;
                            Object[] l = (Object[]) data;
                            MasterController.ErrorOrInfoType errorTp = (MasterController.ErrorOrInfoType) l[0];
                            String s = null;
                            if (l.length > 1)
                                s = l[1] + "";
                            logger.writeInfo(errorTp + ": " + s);
                            // DEFAULT errors go to the output panel, and RX_SDO_REQUEST errors go
                            // to the audit log and report a failed save. Any other type is only
                            // logged.
                            switch (errorTp) {
                                case DEFAULT:
                                    getWorkspace().sextWriteToOutputPanel(s);
                                    break;
                                case RX_SDO_REQUEST:
                                    Workspace.workspace.auditLogger.log(s, true);
                                    doSaveFailed();
                                    break;
                                default:
                                    break;
                            }
        
                            populateNetworkPanelOnChange();                        
                        }
                        // The reset flag is set before the refresh, so
                        // populateNetworkPanelOnChange disables sync, reset, verify and edit once
                        // and then clears the flag.
                        if (changedState.resetDetected) {
                            getWorkspace().isInEditMode = false;
                            NetworkPanel.this.resetDetected = true;
                            populateNetworkPanelOnChange();
                            redrawViews(getCurOpenSection(), false);
                        }
                        if (changedState.connected) {
                            timerDelayAfterBulkSend.stop();
                            // A view redraw happens only when the connection is lost.
                            if (newState.connected == false)
                                redrawViews(getCurOpenSection(), false);
                        }
                        
                        if (changedState.doneOkOnAllChannels) {
                            logger.writeInfo("doneOkOnAllChannels - " + newState.toString());
                            nodeEditorPanel.updateProgressBar(false);
                        }
                        
                    } catch (OutOfMemoryError oom) {
                        String txt = "No more memory left"; 
                        logger.writeSevere(txt, oom);
                        NetworkPanel.this.getWorkspace().sextWriteToOutputPanel(txt);
                    } catch (Exception e) {
                        logger.writeSevere("Unhandled", e);
                    }
                }
            });
        } catch (Exception e) {
            logger.writeSevere("State update error.", e);
        }
    }
    
    private void timerDelayedRedrawActionPerformed() {                                          
        // The timer is stopped first so each start gives exactly one redraw. Group, loop and zone
        // data are refreshed before the section is redrawn.
        timerDelayedRedraw.stop();
   
        logger.writeWarning("redrawing");
        
        if (getCurrentLiveMasterController() != null)
            getCurrentLiveMasterController().updateGroupAndLoopAndZones1();

        Workspace.workspace.sextRedrawOpenSection();
        ProgressDialog.hide("apgroup");
    }     
    
    /**
     * Hides the progress indication and reports that the save failed.
     */
    protected void doSaveFailed() {
        this.hideProgress();
        getWorkspace()
                .sextShowMessageDialog(
                        Messages.getString("NetworkPanel.71"), 
                        Messages.getString("NetworkPanel.72"), 
                        2);
    }
        

    private void timerDelayAfterBulkSendTick() {
        // The timer is stopped first, so this runs once per quiet period after bulk sending. It
        // closes both progress dialogs before verifying.
        this.timerDelayAfterBulkSend.stop();
        ProgressDialog.hide("BulkSdoSender");
        ProgressDialog.hide("gradaSet");
        verifySetup(false);
    }
}
