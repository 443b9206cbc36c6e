package za.co.tellalix.mlm.app;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.event.CFocusListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import javax.help.CSH;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.mlm.app.panels.commslog.CommsLogPanel;
import za.co.tellalix.mlm.app.panels.logging.DebugLogPanel;
import za.co.tellalix.mlm.app.panels.networkview.NetworkPanel;
import za.co.tellalix.mlm.app.panels.networkview.NodeEditorPanel;
import za.co.tellalix.mlm.app.panels.output.OutputPanel;
import za.co.tellalix.mlm.app.panels.projects.ProjectPanel;
import za.co.tellalix.mlm.app.panels.resetCdo.ResetPanel;
import za.co.tellalix.mlm.app.panels.verify.VerifyListPanel;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.tools.LharExceptionOccurredHandler;
import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.ResourceManager;

/**
 * Main application window. It shows the views either as DockingFrames dockables or in a fixed
 * split-pane layout. In both cases each view is built once and cached by its WindowTitles key.
 */
public class MlmFrame extends JFrame implements CDockableStateListener, CFocusListener, WorkspaceUpdateEventListener,
        Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener,
        Channel.ChannelUpdateEventListener, LharExceptionOccurredHandler

{

    private static LharLogger logger = new LharLogger(MlmFrame.class);

    /**
     * Keys for the panels cache and for looking up localized view titles.
     */
    public static enum WindowTitles {
        Project,
        Output,
        Network,
        NodeEditor,
        CommsLog,
        NodeList,
        VerifyList,
        DebugLog,
        Reset
    };

    /**
     * Every constant has a case. A constant added without one gets an empty title.
     */
    private String getWindowNameFromEnum(WindowTitles title){
        String w ="";
        switch (title) {
            case Project:
                w= Messages.getString("MlmFrame.311"); //$NON-NLS-1$
                break;
            case NodeEditor:
                w= Messages.getString("MlmFrame.304"); //$NON-NLS-1$
                break;
            case Output:
                w= Messages.getString("MlmFrame.6"); //$NON-NLS-1$
                break;
            case Network:
                w= Messages.getString("MlmFrame.305"); //$NON-NLS-1$
                break;
            case CommsLog:
                w=Messages.getString("MlmFrame.306"); //$NON-NLS-1$
                break;
            case NodeList:
                w=Messages.getString("MlmFrame.307"); //$NON-NLS-1$
                break;
            case VerifyList:
                w=Messages.getString("MlmFrame.308");
                break;
            case DebugLog:
                w=Messages.getString("MlmFrame.309");
                break;
            case Reset:
                w=Messages.getString("MlmFrame.310");
                break;
        }
        return w;
    }

    private CControl control = null;
    private boolean saveDockPanelsOnClose = true;

    private JPanel panelChannelInfo;

    private JPanel panelContent;
    private JSplitPane splitPaneLeft;
    private JSplitPane splitPaneRight;
    private JSplitPane splitPaneMiddle;
    private HashMap<WindowTitles,JComponent> panels = new HashMap<>();
    
    private JPanel panelBottom;
    private JPanel panelBottomButtons;
    private JPanel panelBottomPanels;
    private LhaToggleButton tbtnVerifyList;
    private LhaToggleButton tbtnOutput;
    private LhaToggleButton tbtnCommsLog;
    private LhaToggleButton tbtnReset;
    private LhaToggleButton tbtnDebugLog;
    private JPanel panelMiddel;

    /**
     * In the docking layout, each dockable's title is also its id, so the localized titles link
     * the saved layout XML to the views.
     */
    private void initDockables(Workspace ws) {
        control = new CControl(this);
        getContentPane().add(control.getContentArea());
        
        NetworkPanel networkPanel = (NetworkPanel)createPanel(WindowTitles.Network);
            createAndAddDockable(networkPanel, getWindowNameFromEnum(WindowTitles.Network), Color.white);
            networkPanel.setNodeEditor(((NodeEditorPanel) createPanel(WindowTitles.NodeEditor)), true);
            createAndAddDockable(((JPanel) createPanel(WindowTitles.VerifyList)), getWindowNameFromEnum(WindowTitles.VerifyList), Color.white);
            createAndAddDockable(((ProjectPanel) createPanel(WindowTitles.Project)), Messages.getString("MlmFrame.311"), Color.white);
            createAndAddDockable((JPanel) createPanel(WindowTitles.Output), getWindowNameFromEnum(WindowTitles.Output), Color.white);
            createAndAddDockable(new CommsLogPanel(this), getWindowNameFromEnum(WindowTitles.CommsLog), Color.white);
            createAndAddDockable(new DebugLogPanel(this), getWindowNameFromEnum(WindowTitles.DebugLog), Color.white);
            createAndAddDockable(new ResetPanel(this), getWindowNameFromEnum(WindowTitles.Reset), Color.white);

        setDockableAsCloseableAndExternalizable(true);

    }

    /**
     * Returns null for a view that has not been created yet. Callers that add the result to a
     * container rely on initSplitPanes having created every view first.
     */
    private JComponent getPanel(WindowTitles title){
        JComponent p =null;
        return panels.get(title);
    }

    /**
     * Returns the cached panel when one exists, so repeated calls for the same title never build a
     * second instance. A new panel is stored under its title before it is returned.
     */
    private JComponent createPanel(WindowTitles title) {

        JComponent p = getPanel(title);

        LineBorder amWhite = new LineBorder(UIManager.getColor("nimbusBase"), 3, false);

        if (p != null){
            return p;
        }

        switch (title) {
            case Project:
                p = new ProjectPanel(this);
                p.setBorder(new TitledBorder(amWhite, getWindowNameFromEnum(title), TitledBorder.LEADING, TitledBorder.ABOVE_TOP, null, null));
                CSH.setHelpIDString(p, "mlmHelp_views_project_htm");
                break;

            case NodeEditor:
                p = new NodeEditorPanel();
                p.setBorder(new TitledBorder(amWhite, getWindowNameFromEnum(title), TitledBorder.LEADING, TitledBorder.ABOVE_TOP, null, null));
                CSH.setHelpIDString(p, "mlmHelp_views_nodeEditor_htm");
                break;

            case Output:
                p = new OutputPanel();
                CSH.setHelpIDString(p, "mlmHelp_views_Output_htm");
                break;

            case Network:
                p = new NetworkPanel(this);
                p.setBorder(new TitledBorder(amWhite, getWindowNameFromEnum(title), TitledBorder.LEADING, TitledBorder.ABOVE_TOP, null, null));
                CSH.setHelpIDString(p, "mlmHelp_views_section_htm");
                break;

            case CommsLog:
                p = new CommsLogPanel(this);
                CSH.setHelpIDString(p, "mlmHelp_views_commsView_htm");
                break;

            case VerifyList:
                p = new VerifyListPanel(true, this);
                CSH.setHelpIDString(p, "mlmHelp_views_verifylist_htm");
                break;

            case DebugLog:
                p = new DebugLogPanel(this);
                CSH.setHelpIDString(p, "mlmHelp_views_verifylist_htm");
                break;

            case Reset:
                p = new ResetPanel(this);
                CSH.setHelpIDString(p, "mlmHelp_views_resetlist_htm");
                break;
        }

        panels.put(title,p);

        return p;
    }


    /**
     * When the project view is enabled, splitPaneRight sits inside splitPaneLeft, so only the
     * outermost pane is taken off the content pane.
     */
    private void resetSlitpanesBeforeRecreate(){

        if (splitPaneLeft != null) {
            getContentPane().remove(splitPaneLeft);
        } else if (splitPaneRight != null) {
            getContentPane().remove(splitPaneRight);
        }

        if (splitPaneMiddle != null){



        }

    }

    /**
     * Builds a vertical split. The top holds [project | [network | node editor]], or just [network
     * | node editor] without the project view, and the bottom holds the toggled panel.
     * panelContent, panelChannelInfo and panelBottomButtons must already exist.
     */
    private void initSplitPanes() {

        panelContent.removeAll();

        splitPaneMiddle = new JSplitPane();
        splitPaneMiddle.setContinuousLayout(false);
        splitPaneMiddle.setOneTouchExpandable(true);
        // A weight of 1 gives all extra height to the top, so the bottom panel keeps its height
        // when the window is resized.
        splitPaneMiddle.setResizeWeight(1);
        splitPaneMiddle.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                splitPaneMiddlePropertyChange(evt);
            }
        });


        splitPaneMiddle.setOrientation(JSplitPane.VERTICAL_SPLIT);
        panelContent.add(splitPaneMiddle, BorderLayout.CENTER);


        panelBottom = new JPanel();

        panelBottom.setLayout(new BorderLayout(0, 0));

        panelBottomPanels = new JPanel();
        panelBottomPanels.setLayout(new BorderLayout(0, 0));
        // Index 0 puts the toggle buttons first in the channel info bar.
        panelChannelInfo.add(panelBottomButtons,0);
        panelBottom.add(panelBottomPanels, BorderLayout.CENTER);

        splitPaneMiddle.setBottomComponent(panelBottom);

        if (getWorkspace().isShowProjectViewEnabled) {
            splitPaneLeft = new JSplitPane();
            splitPaneLeft.setOneTouchExpandable(true);
            splitPaneMiddle.setTopComponent(splitPaneLeft);
        }

        splitPaneRight = new JSplitPane();
        splitPaneRight.setOneTouchExpandable(true);

        if (!getWorkspace().isShowProjectViewEnabled) {
            splitPaneMiddle.setTopComponent(splitPaneRight);
        }

        if (getWorkspace().isShowProjectViewEnabled) {
            splitPaneLeft.setRightComponent(splitPaneRight);
        }

        int b=0;

        // 95% of extra width goes to the network view, and the node editor stays near its width.
        splitPaneRight.setResizeWeight(0.95);
        splitPaneRight.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                splitPaneRightPropertyChange(evt);
            }
        });

        panelMiddel = new JPanel();
        panelMiddel.setLayout(new BorderLayout(0, 0));

        JComponent projectPanel = createPanel(WindowTitles.Project);
        if (getWorkspace().isShowProjectViewEnabled) {
            splitPaneLeft.setLeftComponent(projectPanel);
            // The project panel takes almost none of the extra width.
            splitPaneLeft.setResizeWeight(0.01);
        }

        NetworkPanel networkPanel = (NetworkPanel)createPanel(WindowTitles.Network);
        splitPaneRight.setLeftComponent(networkPanel);

        JComponent nodeEditor = createPanel(WindowTitles.NodeEditor);
        splitPaneRight.setRightComponent(nodeEditor);
        networkPanel.setNodeEditor(((NodeEditorPanel) nodeEditor), false);

        // The bottom views are created now because the toggle handler fetches them with getPanel,
        // which does not create them.
        createPanel(WindowTitles.VerifyList);
        createPanel(WindowTitles.Output);
        createPanel(WindowTitles.CommsLog);
        createPanel(WindowTitles.Reset);
        createPanel(WindowTitles.DebugLog);

        panelContent.validate();
        panelContent.repaint();

    }

    /**
     * Records the bottom panel's height after each divider move, so showing a bottom view restores
     * it. A pane 800 high with the divider at 700 stores 100. Heights of 59 or less, such as a
     * collapsed panel, are not stored.
     */
    protected void splitPaneMiddlePropertyChange(PropertyChangeEvent evt) {

        if (evt.getPropertyName().startsWith("lastDividerLocation")){

            final int height = splitPaneMiddle.getHeight() - splitPaneMiddle.getDividerLocation();
            if (height>59) {
                getWorkspace().dividerHeightVerify = height;
            }
        }

    }

    /**
     * Same scheme for the node editor width. A pane 1200 wide with the divider at 900 stores 300.
     * Widths of 244 or less are ignored so a hidden editor is not remembered as its width.
     */
    protected void splitPaneRightPropertyChange(final PropertyChangeEvent evt) {

        if (evt.getPropertyName().startsWith("lastDividerLocation")){

            final int a = splitPaneRight.getWidth() - splitPaneRight.getDividerLocation();
            if (a>244) {
                getWorkspace().dividerWidthNodeEditor = a;
                logger.writeFine(a + "");
            }

        }
    }


    /**
     * Unless forced, this does nothing while verify auto-popup is disabled. It puts the verify
     * list in the bottom area and sets the divider from the stored height. With height 800 and 200
     * stored, the divider goes to 600.
     */
    private void showVerify(boolean forceShow) {
        if (getWorkspace().isVerifyAutoPopupEnabled == true || forceShow){
            panelBottomPanels.removeAll();
            panelBottomPanels.add(getPanel(WindowTitles.VerifyList));
            tbtnOutput.setSelected(false);
            tbtnReset.setSelected(false);
            tbtnCommsLog.setSelected(false);
            tbtnDebugLog.setSelected(false);

            splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight() - getWorkspace().dividerHeightVerify);
        }
    }

    /**
     * The docking layout has no split panes, so this returns at once there.
     */
    private void showHideNodeEditor(boolean show){

        if (getWorkspace().isAdvancedDockingEnable){
            return;
        }

        if(show){
            final int a= (splitPaneRight.getWidth() - getWorkspace().dividerWidthNodeEditor);
            logger.writeFine(a + "");
            splitPaneRight.setDividerLocation(a);
        }else{
            int a = ( splitPaneMiddle.getWidth() + splitPaneRight.getWidth());
            // A proportional location of 1.0 pushes the divider to the right edge, which hides the
            // editor.
            splitPaneRight.setDividerLocation(1.0);
        }

    }

    /**
     * Handler for the bottom toggle buttons. Only JToggleButton sources are supported, because of
     * the cast. The buttons act as one exclusive group. Selecting one swaps the bottom content,
     * clears the others and restores the stored height. Deselecting collapses the bottom area by
     * moving the divider to the full height.
     */
    public void tbtnActionPerformed(ActionEvent e) {
        JToggleButton source = (JToggleButton) e.getSource();
        logger.writeInfo(source.getText());

        Object source2 = e.getSource();

        if (source2==tbtnVerifyList) {

            if (tbtnVerifyList.isSelected()){
                showVerify(true);
            }else{
                tbtnVerifyList.setSelected(false);
                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight());
            }

        }else if(source2 == tbtnOutput){
            if (tbtnOutput.isSelected()){

                panelBottomPanels.removeAll();
                panelBottomPanels.add(getPanel(WindowTitles.Output));
                tbtnVerifyList.setSelected(false);
                tbtnReset.setSelected(false);
                tbtnCommsLog.setSelected(false);
                tbtnDebugLog.setSelected(false);

                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight() - getWorkspace().dividerHeightVerify);

            }else{
                tbtnOutput.setSelected(false);
                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight());
            }

        }else if(source2 == tbtnReset){
            if (tbtnReset.isSelected()){

                panelBottomPanels.removeAll();
                panelBottomPanels.add(getPanel(WindowTitles.Reset));
                tbtnVerifyList.setSelected(false);
                tbtnOutput.setSelected(false);
                tbtnCommsLog.setSelected(false);
                tbtnDebugLog.setSelected(false);

                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight() - getWorkspace().dividerHeightVerify);

            }else{
                tbtnReset.setSelected(false);
                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight());
            }
        }else if(source2 == tbtnCommsLog){
            if (tbtnCommsLog.isSelected()){

                panelBottomPanels.removeAll();

                panelBottomPanels.add(getPanel(WindowTitles.CommsLog));
                tbtnVerifyList.setSelected(false);
                tbtnOutput.setSelected(false);
                tbtnReset.setSelected(false);
                tbtnDebugLog.setSelected(false);

                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight() - getWorkspace().dividerHeightVerify);

            }else{
                tbtnCommsLog.setSelected(false);
                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight());
            }
        }else if(source2 == tbtnDebugLog){
            if (tbtnDebugLog.isSelected()){

                panelBottomPanels.removeAll();
                panelBottomPanels.add(getPanel(WindowTitles.DebugLog));
                tbtnVerifyList.setSelected(false);
                tbtnOutput.setSelected(false);
                tbtnReset.setSelected(false);
                tbtnCommsLog.setSelected(false);

                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight() - getWorkspace().dividerHeightVerify);

            }else{
                tbtnDebugLog.setSelected(false);
                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight());
            }
        }


        // After any toggle, the workspace flags for the comms and reset tabs are brought in line
        // with the buttons.
        CommsLogPanel cp = (CommsLogPanel)getPanel(WindowTitles.CommsLog);

        ResetPanel rp = (ResetPanel)getPanel(WindowTitles.Reset);

        if (cp != null) {
            if (tbtnCommsLog.isSelected()){
                Workspace.workspace.commsPanelTabIsSelected = true;
                final MasterController ml = Workspace.workspace.gextCurrentLiveOpenMasterController();
                final boolean isUDP = Workspace.workspace.doTcpConnectIfUdpConnectionActive(cp);

                if (isUDP) {
                    cp.btnConnectDisconnect.setText(""); //$NON-NLS-1$
                }else {
                    try {
                        if (ml != null) {
                            if (ml.getAddress().connectionType == ConnectionType.UDP) {
                                if (Workspace.tcpAsciiBacsMessageRxWorker != null) {
                                    // Registration is skipped when the panel is already a
                                    // listener, so repeated toggling never adds it twice.
                                    if (!Workspace.tcpAsciiBacsMessageRxWorker.containMsgListener(cp)) {
                                        Workspace.tcpAsciiBacsMessageRxWorker.addMessageListener(cp);
                                    }
                                }
                            }
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    cp.btnConnectDisconnect.setText(""); //$NON-NLS-1$
                }

                // The reset panel also listens whenever the comms tab is shown with a live master
                // controller.
                if (ml != null) {
                    if (Workspace.tcpAsciiBacsMessageRxWorker != null) {
                        if (!Workspace.tcpAsciiBacsMessageRxWorker.containMsgListener(rp)) {
                            try {
                                Workspace.tcpAsciiBacsMessageRxWorker.addMessageListener(rp);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

            } else{
                Workspace.workspace.commsPanelTabIsSelected = false;
            }

        }

        if (rp != null) {
            if (tbtnReset.isSelected()) {
                Workspace.workspace.resetPanelTabIsSelected = true;
                MasterController ml = Workspace.workspace.gextCurrentLiveOpenMasterController();
                boolean isUDP = Workspace.workspace.doTcpConnectIfUdpConnectionActive(rp);

                if (!isUDP) {

                    try {
                        if (ml != null) {
                            if (ml.getAddress().connectionType == ConnectionType.UDP) {
                                if (Workspace.tcpAsciiBacsMessageRxWorker != null) {
                                    if (!Workspace.tcpAsciiBacsMessageRxWorker.containMsgListener(rp)) {
                                        Workspace.tcpAsciiBacsMessageRxWorker.addMessageListener(rp);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                    Workspace.workspace.resetPanelTabIsSelected = false;
            }
        }

        validate();
        repaint();

    }

    /**
     * Adds the dockable to the minimal north area of the base location.
     */
    private DefaultSingleCDockable createAndAddDockable(JPanel panel, String title, Color color) {

        DefaultSingleCDockable d = createDockable(panel, title, color);

        // register with CControl and display dockable on wanted location
        control.addDockable(d);
        d.setLocation(CLocation.base().minimalNorth());
        d.setVisible(true);
        d.addFocusListener(this);

        return d;

    }

    /**
     * The title is used as both the unique id and the display text, so two views with the same
     * localized title would clash in CControl.
     */
    private DefaultSingleCDockable createDockable(JPanel panel, String title, Color color) {

        panel.setOpaque(true);

        DefaultSingleCDockable d = new DefaultSingleCDockable(title, title, panel, new CAction[]{
        });

        int b=0;

        return d;
    }

    /**
     * Writes the layout to docking.xml in the settings directory. A write failure is only printed,
     * and closing goes on.
     */
    private void saveDockPanels()
    {

        try {
            String settingslocation = Program.getSettingsDirectory();
            String vLayoutFile = "docking.xml";
            control.writeXML(new File(settingslocation + LharSystemProperty.getSep() + vLayoutFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file is checked again after the copy, because a failed copy leaves nothing to read.
     */
    private void loadDockPanels()
    {
        try {
            File dockFile = new File(Workspace.getDockFileFulleName());
            if (!dockFile.exists()){
                // fall back to the default layout bundled with the application
                LharFile.copyFile(ResourceManager.getURL("docking.xml"),dockFile);
            }
            File dockFile2 = new File(Workspace.getDockFileFulleName());
            if (dockFile2.exists()){
                control.readXML(dockFile2);
            }

        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when saving the workspace fails and the user declines to close. The frame
     * then stays open and the workspace untouched. With no workspace it only disposes the frame.
     */
    public boolean myDispose() {

        if (getWorkspace()==null) {
            super.dispose();
            return true;
        }

        if (getWorkspace().isAdvancedDockingEnable) {
            if (saveDockPanelsOnClose) saveDockPanels();
        }

        // The two %s placeholders take the project name and then the last project file name.
        if (!Workspace.workspace.save(true)) {

            final String s2=Messages.getString("MlmFrame.325") +
                    "'%s'.\r\n" + //$NON-NLS-1$
                    Messages.getString("MlmFrame.327") + //$NON-NLS-1$
                    "\r\n" + //$NON-NLS-1$
                    Messages.getString("MlmFrame.329") + //$NON-NLS-1$
                    "\r\n'%s\r\n"; //$NON-NLS-1$

            final String message = String.format(s2,
                    Workspace.workspace.project.getName(),
                    Workspace.workspace.lastProjectFullFilename);

            final int n = JOptionPane.showConfirmDialog(null, message, Messages.getString("MlmFrame.331"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
            // OK_OPTION and YES_OPTION are both 0, so "yes" carries on closing.
            if (n != JOptionPane.OK_OPTION) {
                return false;
            }
        }

       // The network listener is removed before disposal so the closing frame receives no more
       // network updates.
       if (getWorkspace().liveNetwork != null) {
            getWorkspace().liveNetwork.removeNetworkListener(this);
        }

        super.dispose();

        if (Workspace.workspace.gextCurrentOpenSection() != null) {
            UUID uuid = UUID.fromString(getWorkspace().gextCurrentOpenSection().uuid.toString());


            Workspace.workspace.liveNetwork.forceDisconnectAllMasterControllers(true);

        }

        // The workspace is disposed last, after the master controllers are disconnected.
        Workspace.workspace.dispose();

        return true;
    }

    /**
     * The application exits only when both the exit check and myDispose agree.
     */
    protected void thisWindowClosing(WindowEvent e) {
        if (canExitMlmApp()) {
            if (myDispose()) System.exit(0);
        }
    }

    protected void thisWindowClosed(WindowEvent e) { }

    public void showMessageDialog(String message, String title, int messageType){
        JOptionPane.showMessageDialog(this, message, title, messageType);
    }
}
