package za.co.tellalix.mlm.app.panels.networkview;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.help.CSH;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jgraph.JGraph;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.DefaultGraphModel;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.mlm.app.panels.networkview.dialog.ZonesUsed;
import za.co.tellalix.mlm.app.panels.networkview.graph.BacsCellViewFactory;
import za.co.tellalix.mlm.app.panels.networkview.graph.BacsGraphModel;
import za.co.tellalix.mlm.app.panels.networkview.graph.FlatNetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.JGraphFoldingManager;
import za.co.tellalix.mlm.app.panels.networkview.graph.LogicalNetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.MarqueeHandler;
import za.co.tellalix.mlm.app.panels.networkview.graph.NetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.PhysicalNetworkView;
import za.co.tellalix.mlm.app.panels.nodes.NodeListPanel;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.ProgressDialog;

/**
 * Tabbed graph views of the network, plus a node list tab and a toolbar above them. It receives
 * network, master controller, channel and workspace update events through the interfaces listed.
 */
public class NetworkPanel extends javax.swing.JPanel implements Network.NetworkUpdateEventListener,
    MasterController.MasterControllerUpdateEventListener, Channel.ChannelUpdateEventListener,
    WorkspaceUpdateEventListener {

    private HashMap<NetworkPanelWindowTitles, Component> panels = new HashMap<NetworkPanelWindowTitles, Component>();

    private static LharLogger logger = new LharLogger(NetworkPanel.class);

    private JSeparator separator;
    private final JCheckBox cbCh4;
    private final JCheckBox cbCh3;
    private final JCheckBox cbCh2;
    private final JCheckBox cbCh1;

    /**
     * Public and mutable. The constructor sizes five arrays from it, and the graph loop writes
     * indices 0 to 2, so any value below 3 fails on construction. The node list tab has no slot in
     * these arrays.
     */
    public static int NUM_VIEWS = 3;
    private static final String[] viewTitles = new String[] { Messages.getString("NetworkPanel.3"), Messages.getString("NetworkPanel.4"), Messages.getString("NetworkPanel.5"), Messages.getString("NetworkPanel.6") };
    private JTabbedPane tpViews;

    private JButton btnSave;
    private JButton btnZoomNormal;
    private JButton btnZoomOut;
    private JButton btnZoomIn;
    private JButton btnEdit;
    private JButton btnSearch;
    private JButton btnAddDiffuser;
    private JButton btnDeleteDiffuser;
    private JToolBar toolBarTop;

    private javax.swing.Timer repaintTimer;
    private DefaultGraphModel[] graphModels;
    private NetworkView[] networkViews;
    private JGraph[] graphs;
    private MouseWheelListener ctrlmousewheelListener;
    private MouseWheelListener shiftmousewheelListener;
    private JScrollPane s;
    private GraphModelListener gGraphModelList;
    private GraphSelectionListener[] gsl;
    private KeyAdapter ka;
    private JGraphFoldingManager fm;
    private PopupListener[] pu;
    private MouseListener eml;

    private static Icon iconEdit = null;
    private static Icon iconConnect = null;
    private static Icon iconSync = null;
    private static Icon iconReset = null;
    private static Icon iconVerify = null;
    private static Icon iconSave16 = null;
    private static Icon iconDiffDelete16 = null;
    public static Icon iconDiffuserAdd = null;
    private static Icon iconImportLive16 = null;
    public static Icon iconNavUnconfigured16 = null;
    public static Icon iconCancelEdit16 = null;
    private static Icon iconZoomIn = null;
    private static Icon iconZoomOut = null;
    private static Icon iconZoomNormal = null;
    private static Icon iconFindDiffuser = null;
    private static Icon iconZones = null;
    private static Icon iconHelp = null;

    public JFrame parent;
    private ZonesUsed zonesdlg;
    private JToggleButton tbtnAvailableZones;

    private NodeEditorPanel nodeEditorPanel;
    private JButton btnSync;
    private JButton btnReset;
    private JButton btnCancel;
    private JButton btnNavigateUnconf;
    private JButton btnImportLive;
    private BasicMarqueeHandler marqueehandler;
    private JSplitPane splitPane;
    private NodeListPanel nodePanel;

    private ProgressDialog progressDialog = null;

    private ArrayList<Component> scollPanes = new ArrayList<Component>();

    private JMenuItem miAutoUnMatchGroupMore;
    private NetworkPanel thisPanel = null;
    /**
     * Read only during construction. Changing it afterwards does not add or remove the logical
     * view from an existing panel.
     */
    public static boolean useLogicalView = true;

    private Component horizontalStrut;
    private Component horizontalStrut_1;
    private Component horizontalStrut_2;
    private Component horizontalStrut_3;
    private Component horizontalStrut_4;
    private JPanel panel;
    private Component horizontalStrut_5;
    private Component horizontalStrut_6;
    private Component horizontalStrut_7;
    private JLabel lblSectionName;
    private JPanel panelTop;
    private JButton btnVerify;
    private JButton btnDdd;
    private JButton btnConnect;
    private Component horizontalStrut_8;
    private Component horizontalStrut_9;
    private JToggleButton tbtnEdit;
    private JButton btnHelp;

    private JButton btnReprint;

    /**
     * Keys into the panels map. Network resolves to the second built graph view, which is the
     * logical view when enabled and the flat view otherwise.
     */
    public enum NetworkPanelWindowTitles {
        Physical,
        Network,
        Nodes
    }

    /**
     * Builds the graph views, toolbar, checkboxes and tabs in that order. It reads the static
     * useLogicalView and NUM_VIEWS, so both must be set before construction.
     */
    public NetworkPanel(JFrame parent) {
        // initialise variables
        thisPanel = this;

        // Only the logical-view case resets this to 3. Otherwise whatever value the static field
        // holds at that moment is used.
        if (useLogicalView)
            NUM_VIEWS = 3;

        // Must run before the toolbar is built. setIcon copies whatever the static icon fields
        // hold at that moment, and they start as null.
        initIcons();

        addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent arg0) {
                thisMouseExited(arg0);
            }
        });
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent arg0) {
                thisFocusLost(arg0);
            }
        });
        // Never smaller than 400x200 pixels, and prefers 1024x450.
        this.setMinimumSize(new Dimension(400, 200));
        this.setSize(1024, 450);
        this.setPreferredSize(new Dimension(1024, 450));
        this.parent = parent;

        progressDialog = new ProgressDialog(this.parent);
        progressDialog.setTitle(Messages.getString("NetworkPanel.30"));
        progressDialog.setMessage(Messages.getString("NetworkPanel.31"));
        // --- end initialise variables

        setLayout(new BorderLayout());

        // initialise arrays for number of network views
        graphModels = new DefaultGraphModel[NUM_VIEWS];
        networkViews = new NetworkView[NUM_VIEWS];
        graphs = new JGraph[NUM_VIEWS];
        pu = new PopupListener[NUM_VIEWS];
        gsl = new GraphSelectionListener[NUM_VIEWS];
        // The split pane exists only when advanced docking is on. Otherwise splitPane stays null
        // and the main panel is added straight to this panel.
        if (getWorkspace().isAdvancedDockingEnable) {
            splitPane = new JSplitPane();
            splitPane.setContinuousLayout(false);
            splitPane.setDividerSize(15);
            splitPane.addMouseListener(new MouseAdapter() {
                public void mouseExited(MouseEvent e) {
                    splitPaneMouseExited(e);
                }
            });
            splitPane.setOneTouchExpandable(true);
            // The left side, which holds the graph tabs and toolbar, takes 70% of any extra width.
            splitPane.setResizeWeight(0.7);
            this.add(splitPane, BorderLayout.CENTER);
        }
        // --------------

        // initialise graph listeners
        fm = new JGraphFoldingManager();
        // One listener is shared by every graph. It shows the glass pane of each graph's root pane
        // on mouse enter and hides it on exit. Null checks skip the unbuilt logical slot and any
        // graph not yet placed in a window, since getRootPane returns null then.
        eml = new MouseListener() {

            public void mouseClicked(MouseEvent arg0) {
            }

            public void mouseEntered(MouseEvent arg0) {

                for (int i = 0; i < graphs.length; i++) {
                    if (graphs[i] == null)
                        continue;
                    JRootPane pane = graphs[i].getRootPane();
                    if (pane == null)
                        continue;
                    Component glass = pane.getGlassPane();
                    if (glass == null)
                        continue;
                    glass.setVisible(true);
                }

            }

            public void mouseExited(MouseEvent arg0) {
                for (int i = 0; i < graphs.length; i++) {
                    if (graphs[i] == null)
                        continue;
                    JRootPane pane = graphs[i].getRootPane();
                    if (pane == null)
                        continue;
                    Component glass = pane.getGlassPane();
                    if (glass == null)
                        continue;
                    glass.setVisible(false);
                }
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }
        };
        ka = new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                graph_keyReleased(e);
            }

            public void keyPressed(KeyEvent e) {
                graph_keyPressed(e);
            }
        };
        // Ctrl+wheel zoom. scale is an integer count of tenths, kept between 1 and 20, so the
        // graph scale runs from 0.1 to 2.0. For example, scale 10 gives 1.0, and one notch with
        // positive rotation drops it to 9, giving 0.9. Any rotation that is not positive takes the
        // zoom-in branch. The view is picked by the selected tab index.
        ctrlmousewheelListener = new java.awt.event.MouseWheelListener() {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
                int rotation = e.getWheelRotation();
                int index = getTpSelectedIndex();
                if (rotation > 0) {
                    // The limit check comes before the decrement, so at 1 the scale is reapplied
                    // unchanged rather than dropping to 0.
                    if (networkViews[index].scale > 1)
                        networkViews[index].scale--;
                    double tempScale = (double) networkViews[index].scale;
                    tempScale = tempScale / 10;
                    graphs[index].setScale(tempScale);
                } else {
                    if (networkViews[index].scale < 20)
                        networkViews[index].scale++;
                    double tempScale = (double) networkViews[index].scale;
                    tempScale = tempScale / 10;
                    graphs[index].setScale(tempScale);
                }
            }
        };
        // Shift+wheel pan. It moves the graph component 75 pixels right for positive rotation and
        // 75 pixels left otherwise, with no limit, within the scroll pane's viewport.
        shiftmousewheelListener = new java.awt.event.MouseWheelListener() {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
                int rotation = e.getWheelRotation();
                int index = getTpSelectedIndex();
                if (rotation > 0) {
                    graphs[index].setLocation(graphs[index].getX() + 75, graphs[index].getY());
                } else {
                    graphs[index].setLocation(graphs[index].getX() - 75, graphs[index].getY());
                }
            }
        };
        gGraphModelList = new GraphModelListener() {
            public void graphChanged(GraphModelEvent e) {
                model_changed(e);
            }
        };
        // --------------------

        // initialise graphs inside views
        tpViews = new JTabbedPane();

        // Indices 0, 1 and 2 are always written, so every array above must be at least 3 long.
        // When useLogicalView is false, slot 1 is skipped and stays null in graphModels,
        // networkViews, graphs, pu and gsl, so code that indexes these arrays must allow for a
        // null at 1.
        for (int i = 0; i <= 2; i++) {
            if ((!useLogicalView) && (i == 1))
                continue;
            graphModels[i] = new BacsGraphModel(null, null);
            graphModels[i].addGraphModelListener(gGraphModelList);

            // The index fixes the view type: 0 is physical, 1 is logical, 2 is flat. The help IDs
            // below follow the same order.
            if (i == 0)
                networkViews[i] = new PhysicalNetworkView(parent, graphModels[i], new BacsCellViewFactory(), true);
            else if (i == 1)
                networkViews[i] = new LogicalNetworkView(
                    parent, graphModels[i], new BacsCellViewFactory(), true);
            else
                networkViews[i] = new FlatNetworkView(
                    parent, graphModels[i], new BacsCellViewFactory(), true);

            graphs[i] = new JGraph(graphModels[i], networkViews[i]);
            if (i == 0)
                CSH.setHelpIDString(graphs[i], "mlmHelp_views_physicalview_htm");
            else if (i == 1)
                CSH.setHelpIDString(graphs[i], "mlmHelp_views_logicalview_htm");
            else
                CSH.setHelpIDString(graphs[i], "mlmHelp_views_networkview_htm");

            // The view gets its graph only after the JGraph exists, because the graph is built
            // from the view.
            networkViews[i].graph = graphs[i];

            if (networkViews[i] instanceof PhysicalNetworkView) {
                marqueehandler = new BasicMarqueeHandler() {
                    public boolean isForceMarqueeEvent(MouseEvent e) {
                        if (e.getClickCount() == 2) {
                            logger.writeWarning();
                        }
                        return false;
                    }
                };
                graphs[i].setMarqueeHandler(marqueehandler);
            }

            // add scroll pane
            s = new JScrollPane();
            // Each vertical scroll step moves 16 pixels.
            s.getVerticalScrollBar().setUnitIncrement(16);
            s.setViewportView(graphs[i]);
            scollPanes.add(s);
            // The title is taken by loop index, not tab position. With the logical view skipped,
            // the flat view still gets viewTitles[2] while sitting at tab position 1.
            tpViews.addTab(viewTitles[i], s);
            // --------------------------------------

            // set properties for graph
            graphs[i].setMarqueeColor(Color.gray);
            graphs[i].setDoubleBuffered(false);
            // The graphs are read-only to direct user gestures: no in-place editing, moving,
            // resizing or disconnecting.
            graphs[i].setEditable(false);
            graphs[i].setMoveable(false);
            graphs[i].setSizeable(false);
            graphs[i].setGridMode(2);
            graphs[i].setGridVisible(false);
            // The grid is 150 units and hidden.
            graphs[i].setGridSize(150);
            graphs[i].setDisconnectable(false);
            // Replaces any marquee handler set above, for every view including the physical one.
            graphs[i].setMarqueeHandler(new MarqueeHandler(graphs[i]));
            // --------------------------------------

            // add listeners
            graphs[i].addMouseListener(fm);
            graphs[i].addKeyListener(ka);
            graphs[i].addMouseListener(eml);

            pu[i] = new PopupListener();
            graphs[i].addMouseListener(pu[i]);
            graphs[i].addMouseMotionListener(pu[i]);

            gsl[i] = new GraphSelectionListener() {
                public void valueChanged(GraphSelectionEvent e) {
                    graph_valueChanged(e);
                }
            };
            graphs[i].addGraphSelectionListener(gsl[i]);
            // ---------------------
        }

        // With the project view turned off, tab 0 is disabled and tab 1 selected. This runs before
        // the tab change listener is added.
        if (!getWorkspace().isShowProjectViewEnabled) {
            setEnabledIndex(0, false);
            setSelectedIndex(1);
        }

        zonesdlg = new ZonesUsed(parent, this, false);

        // javax.swing.Timer fires on the event dispatch thread. It repeats every 50 ms, about 20
        // times a second, from construction on, and nothing here stops it.
        repaintTimer = new javax.swing.Timer(50, new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                timerActionPerformed();
            }
        });
        repaintTimer.start();

        panel = new JPanel();
        // BorderLayout places a component added without a constraint in CENTER.
        if (getWorkspace().isAdvancedDockingEnable)
            splitPane.setLeftComponent(panel);
        else
            add(panel);
        panel.setLayout(new BorderLayout(0, 0));

        panelTop = new JPanel();
        panel.add(panelTop, BorderLayout.NORTH);
        panelTop.setLayout(new BorderLayout(0, 0));

        // ------- top toolbar
        {
            toolBarTop = new JToolBar();
            panelTop.add(toolBarTop);
            toolBarTop.setRollover(true);
            toolBarTop.setBorderPainted(false);
            toolBarTop.setFloatable(false);

            btnEdit = new JButton();
            btnEdit.setToolTipText(Messages.getString("NetworkPanel.btnEdit.toolTipText"));
            btnEdit.setMargin(new Insets(0, 0, 0, 0));
            btnEdit.setIcon(NetworkPanel.iconEdit);
            btnEdit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnEdit_actionPerformed(evt);
                }
            });

            {
                btnSync = new JButton();
                btnSync.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        btnSyncActionPerformed(e);
                    }
                });
            }
            {
                btnConnect = new JButton();
                btnConnect.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        btnConnectActionPerformed(e);
                    }
                });
                btnConnect.setToolTipText(Messages.getString("NetworkPanel.btnConnect.toolTipText"));
                // Alt+1 triggers Connect on most look and feels.
                btnConnect.setMnemonic(KeyEvent.VK_1);
                btnConnect.setMargin(new Insets(0, 0, 0, 0));
                btnConnect.setIcon(iconConnect);
                toolBarTop.add(btnConnect);
            }
            {
                horizontalStrut_8 = Box.createHorizontalStrut(24);
                // Hidden struts take their place in the add order, but they only space the toolbar
                // once made visible.
                horizontalStrut_8.setVisible(false);
                toolBarTop.add(horizontalStrut_8);
            }
            btnSync.setToolTipText(Messages.getString("NetworkPanel.btnSync.toolTipText"));
            btnSync.setMargin(new Insets(0, 0, 0, 0));
            btnSync.setIcon(iconSync);
            btnSync.setEnabled(false);
            toolBarTop.add(btnSync);

            btnReset = new JButton();
            btnReset.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    btnResetActionPerformed(arg0);
                }
            });
            btnReset.setToolTipText(Messages.getString("NetworkPanel.btnReset.toolTipText"));
            btnReset.setMargin(new Insets(0, 0, 0, 0));
            btnReset.setIcon(iconReset);
            btnReset.setEnabled(false);
            toolBarTop.add(btnReset);

            btnVerify = new JButton();
            btnVerify.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnVerifyActionPerformed(e);
                }
            });
            btnVerify.setToolTipText(Messages.getString("NetworkPanel.btnVerify.toolTipText"));
            btnVerify.setMargin(new Insets(0, 0, 0, 0));
            btnVerify.setIcon(iconVerify);
            btnVerify.setEnabled(false);
            toolBarTop.add(btnVerify);
            {
                horizontalStrut_2 = Box.createHorizontalStrut(24);
                horizontalStrut_2.setVisible(false);
                // Created 24 wide, then its minimum, preferred and maximum widths are all set to
                // 12, so it spaces 12 pixels once visible.
                horizontalStrut_2.setMaximumSize(new Dimension(12, 32767));
                horizontalStrut_2.setMinimumSize(new Dimension(12, 0));
                horizontalStrut_2.setPreferredSize(new Dimension(12, 0));
                toolBarTop.add(horizontalStrut_2);
            }

            tbtnEdit = new JToggleButton("");
            tbtnEdit.setVisible(false);
            tbtnEdit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    tbtnEditActionPerformed(e);
                }
            });
            tbtnEdit.setToolTipText(Messages.getString("NetworkPanel.tbtnEdit.toolTipText"));
            tbtnEdit.setIcon(NetworkPanel.iconEdit);
            toolBarTop.add(tbtnEdit);

            // Left-to-right order follows the add calls, not creation. btnEdit is created first
            // but placed after tbtnEdit, and btnSync after btnConnect.
            toolBarTop.add(btnEdit);

            btnSave = new JButton();
            btnSave.setToolTipText(Messages.getString("NetworkPanel.btnSave.toolTipText"));
            btnSave.setEnabled(false);
            btnSave.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnSave_actionPerformed(evt);
                }
            });
            btnSave.setMargin(new Insets(0, 0, 0, 0));
            btnSave.setIcon(NetworkPanel.iconSave16);
            toolBarTop.add(btnSave);
            btnSave.setEnabled(false);

            btnAddDiffuser = new JButton();
            toolBarTop.add(btnAddDiffuser);
            btnAddDiffuser.setMargin(new Insets(0, 0, 0, 0));
            btnAddDiffuser.setIcon(NetworkPanel.iconDiffuserAdd);
            btnAddDiffuser.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnAddNode_ActionPerformed(evt);
                }
            });
            btnAddDiffuser.setEnabled(false);
            btnAddDiffuser.setToolTipText(Messages.getString("NetworkPanel.btnAddDiffuser.toolTipText"));

            btnDeleteDiffuser = new JButton();
            toolBarTop.add(btnDeleteDiffuser);
            btnDeleteDiffuser.setMargin(new Insets(0, 0, 0, 0));
            btnDeleteDiffuser.setIcon(NetworkPanel.iconDiffDelete16);
            btnDeleteDiffuser.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnDelete_ActionPerformed(evt);
                }
            });
            btnDeleteDiffuser.setEnabled(false);
            btnDeleteDiffuser.setToolTipText(Messages.getString("NetworkPanel.btnDeleteDiffuser.toolTipText"));
            btnImportLive = new JButton();
            btnImportLive.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnImportLiveActionPerformed(evt);
                }
            });
            btnImportLive.setToolTipText(Messages.getString("NetworkPanel.btnImportLive.toolTipText"));
            btnImportLive.setMargin(new Insets(0, 0, 0, 0));
            btnImportLive.setIcon(NetworkPanel.iconImportLive16);
            btnImportLive.setEnabled(false);
            toolBarTop.add(btnImportLive);

            btnNavigateUnconf = new JButton();
            btnNavigateUnconf.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    btnNavigateUnconfActionPerformed(arg0);
                }
            });
            btnNavigateUnconf.setToolTipText(Messages.getString("NetworkPanel.btnNavigateUnconf.toolTipText"));
            btnNavigateUnconf.setMargin(new Insets(0, 0, 0, 0));
            btnNavigateUnconf.setIcon(NetworkPanel.iconNavUnconfigured16);
            btnNavigateUnconf.setEnabled(false);
            toolBarTop.add(btnNavigateUnconf);

            btnZoomIn = new JButton();
            btnZoomIn.setEnabled(false);
            btnZoomIn.setToolTipText(Messages.getString("NetworkPanel.btnZoomIn.toolTipText"));
            btnZoomIn.setMargin(new Insets(0, 0, 0, 0));
            btnZoomIn.setIcon(NetworkPanel.iconZoomIn);
            btnZoomIn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnZoomIn_actionPerformed(evt);
                }
            });

            {
                btnCancel = new JButton();
                btnCancel.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent arg0) {
                        btnCancelActionPerformed(arg0);
                    }
                });
                {
                    horizontalStrut_4 = Box.createHorizontalStrut(12);
                    horizontalStrut_4.setVisible(false);
                    toolBarTop.add(horizontalStrut_4);
                }
                btnCancel.setToolTipText(Messages.getString("NetworkPanel.btnCancel.toolTipText"));
                btnCancel.setMargin(new Insets(0, 0, 0, 0));
                btnCancel.setIcon(NetworkPanel.iconCancelEdit16);
                btnCancel.setEnabled(false);
                toolBarTop.add(btnCancel);

                horizontalStrut = Box.createHorizontalStrut(24);
                horizontalStrut.setVisible(false);
                // Same as horizontalStrut_2: the declared 24 is overridden by a fixed 12-pixel
                // width.
                horizontalStrut.setPreferredSize(new Dimension(12, 0));
                horizontalStrut.setMinimumSize(new Dimension(12, 0));
                horizontalStrut.setMaximumSize(new Dimension(12, 32767));
                toolBarTop.add(horizontalStrut);
            }
            // Added after btnCancel and its struts, although it was created before them.
            toolBarTop.add(btnZoomIn);

            btnZoomOut = new JButton();
            toolBarTop.add(btnZoomOut);
            btnZoomOut.setEnabled(false);
            btnZoomOut.setToolTipText(Messages.getString("NetworkPanel.btnZoomOut.toolTipText"));
            btnZoomOut.setMargin(new Insets(0, 0, 0, 0));
            btnZoomOut.setIcon(NetworkPanel.iconZoomOut);
            btnZoomOut.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnZoomOut_actionPerformed(evt);
                }
            });

            btnZoomNormal = new JButton();
            toolBarTop.add(btnZoomNormal);
            btnZoomNormal.setEnabled(false);
            btnZoomNormal.setToolTipText(Messages.getString("NetworkPanel.btnZoomNormal.toolTipText"));
            btnZoomNormal.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    btnZoomNormal_actionPerformed(evt);
                    // The zoom is reset before centering, so the scroll position is worked out at
                    // the new scale.
                    zoomScrollToCenterCell();
                }
            });
            btnZoomNormal.setMargin(new Insets(0, 0, 0, 0));
            btnZoomNormal.setIcon(NetworkPanel.iconZoomNormal);

            btnSearch = new JButton();
            btnSearch.setToolTipText(Messages.getString("NetworkPanel.btnSearch.toolTipText"));
            btnSearch.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnSearch_actionPerformed(evt);
                }
            });
            btnSearch.setMargin(new Insets(0, 0, 0, 0));
            btnSearch.setIcon(NetworkPanel.iconFindDiffuser);
            toolBarTop.add(btnSearch);

            tbtnAvailableZones = new JToggleButton();
            tbtnAvailableZones.setEnabled(false);
            toolBarTop.add(tbtnAvailableZones);
            tbtnAvailableZones.setMargin(new Insets(0, 0, 0, 0));
            tbtnAvailableZones.setIcon(iconZones);
            tbtnAvailableZones.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    tbtnAvailableZones_ActionPerformed(evt);
                }
            });
            separator = new JSeparator();
            // With an empty border and 0x0 preferred size, it takes no preferred room in the
            // toolbar.
            separator.setBorder(new EmptyBorder(0, 0, 0, 0));
            separator.setPreferredSize(new Dimension(0, 0));
            toolBarTop.add(separator);
            tbtnAvailableZones.setToolTipText(Messages.getString("NetworkPanel.tbtnAvailableZones.toolTipText"));

            // Edit, toggle edit and search all start disabled, like the other action buttons.
            btnEdit.setEnabled(false);
            tbtnEdit.setEnabled(false);
            btnSearch.setEnabled(false);
        }

        // --------- end top toolbar

        // ------------ cbChannel checkboxes
        cbCh1 = new JCheckBox();
        cbCh1.setHorizontalAlignment(SwingConstants.CENTER);
        cbCh1.setAlignmentY(Component.TOP_ALIGNMENT);
        cbCh1.setHorizontalTextPosition(SwingConstants.RIGHT);
        cbCh1.setEnabled(false);
        cbCh1.setText(Messages.getString("NetworkPanel.cbCh1.text"));
        cbCh1.setToolTipText(Messages.getString("NetworkPanel.cbCh1.toolTipText"));
        // All four channel checkboxes share cbChannel_ActionPerformed, which has only the event to
        // tell them apart.
        cbCh1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cbChannel_ActionPerformed(e);
            }
        });
        {
            horizontalStrut_1 = Box.createHorizontalStrut(24);
            // Fixed at 12 pixels wide, overriding the 24 it was created with.
            horizontalStrut_1.setMaximumSize(new Dimension(12, 32767));
            horizontalStrut_1.setMinimumSize(new Dimension(12, 0));
            horizontalStrut_1.setPreferredSize(new Dimension(12, 0));
            horizontalStrut_1.setVisible(false);
            toolBarTop.add(horizontalStrut_1);
        }
        toolBarTop.add(cbCh1);

        cbCh2 = new JCheckBox();
        cbCh2.setHorizontalTextPosition(SwingConstants.RIGHT);
        cbCh2.setHorizontalAlignment(SwingConstants.CENTER);
        cbCh2.setEnabled(false);
        cbCh2.setText(Messages.getString("NetworkPanel.cbCh2.text"));
        cbCh2.setToolTipText(Messages.getString("NetworkPanel.cbCh2.toolTipText"));
        cbCh2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cbChannel_ActionPerformed(e);
            }
        });
        {
            horizontalStrut_5 = Box.createHorizontalStrut(24);
            horizontalStrut_5.setVisible(false);
            // Preferred and minimum width become 10, while the maximum keeps the strut's original
            // 24.
            horizontalStrut_5.setPreferredSize(new Dimension(10, 0));
            horizontalStrut_5.setMinimumSize(new Dimension(10, 0));
            toolBarTop.add(horizontalStrut_5);
        }
        toolBarTop.add(cbCh2);

        cbCh3 = new JCheckBox();
        cbCh3.setEnabled(false);
        cbCh3.setText(Messages.getString("NetworkPanel.cbCh3.text"));
        cbCh3.setToolTipText(Messages.getString("NetworkPanel.cbCh3.toolTipText"));
        cbCh3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cbChannel_ActionPerformed(e);
            }
        });
        {
            horizontalStrut_6 = Box.createHorizontalStrut(24);
            horizontalStrut_6.setVisible(false);
            horizontalStrut_6.setPreferredSize(new Dimension(10, 0));
            horizontalStrut_6.setMinimumSize(new Dimension(10, 0));
            toolBarTop.add(horizontalStrut_6);
        }
        toolBarTop.add(cbCh3);

        cbCh4 = new JCheckBox();
        cbCh4.setText(Messages.getString("NetworkPanel.cbCh4.text"));
        cbCh4.setEnabled(false);
        cbCh4.setToolTipText(Messages.getString("NetworkPanel.cbCh4.toolTipText"));
        cbCh4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cbChannel_ActionPerformed(e);
            }
        });
        {
            horizontalStrut_7 = Box.createHorizontalStrut(24);
            horizontalStrut_7.setVisible(false);
            horizontalStrut_7.setPreferredSize(new Dimension(10, 0));
            horizontalStrut_7.setMinimumSize(new Dimension(10, 0));
            toolBarTop.add(horizontalStrut_7);
        }
        toolBarTop.add(cbCh4);
        {
            horizontalStrut_3 = Box.createHorizontalStrut(24);
            horizontalStrut_3.setVisible(false);
            horizontalStrut_3.setMinimumSize(new Dimension(14, 0));
            toolBarTop.add(horizontalStrut_3);
        }

        btnDdd = new JButton("test something");
        btnDdd.addActionListener(e -> btnDddActionPerformed(e));
        btnDdd.setVisible(false);
        btnHelp = new JButton("");
        btnHelp.setVisible(false);
        btnHelp.setIcon(iconHelp);
        btnHelp.addActionListener(e -> Workspace.workspace.openHelp());
        toolBarTop.add(btnHelp);
        toolBarTop.add(btnDdd);

        {
            horizontalStrut_9 = Box.createHorizontalStrut(20);
            toolBarTop.add(horizontalStrut_9);
        }
        lblSectionName = new JLabel(Messages.getString("NetworkPanel.lblSectionName.text"));
        toolBarTop.add(lblSectionName);
        lblSectionName.setHorizontalTextPosition(SwingConstants.CENTER);
        // Uses the Nimbus look-and-feel key. UIManager returns null when the current look and feel
        // does not define it.
        lblSectionName.setBorder(new LineBorder(UIManager.getColor("nimbusBase"), 2, false));
        lblSectionName.setOpaque(true);
        lblSectionName.setHorizontalAlignment(SwingConstants.CENTER);
        lblSectionName.setFont(new Font("SansSerif", Font.PLAIN, 13));
        btnReprint = new JButton("Reprint");
        btnReprint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnReprintActionPerformed(e);
            }
        });
        btnReprint.setFont(new Font("Dialog", Font.BOLD, 13));
        toolBarTop.add(btnReprint);
        // ----------- end cbChannel checkboxes region

        panel.add(tpViews);

        // ------------------ tabs information
        tpViews.setForeground(Color.RED);
        // Registered after the graph tabs are added and after the selection change at 401. Neither
        // of those reaches tpViewsStateChanged; only later tab changes do.
        tpViews.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent arg0) {
                tpViewsStateChanged(arg0);
            }
        });
        nodePanel = new NodeListPanel(this.parent);
        CSH.setHelpIDString(nodePanel, "mlmHelp_views_nodelist_htm");
        // Maps each window title to the component shown for it. Physical and Network point at
        // graph scroll panes, and Nodes at the node list.
        panels.put(NetworkPanelWindowTitles.Physical, scollPanes.get(0));
        // scollPanes holds one entry per built graph view, in loop order. With the logical view
        // on, entry 1 is the logical view. With it off, entry 1 is the flat view, because the
        // logical pass added nothing.
        panels.put(NetworkPanelWindowTitles.Network, scollPanes.get(1));
        panels.put(NetworkPanelWindowTitles.Nodes, nodePanel);

        // viewTitles[3] belongs to this tab, so viewTitles needs four entries while the graph
        // arrays need three.
        tpViews.addTab(viewTitles[3], nodePanel);
        // ---------------------

        if (getWorkspace().isAdvancedDockingEnable) {

        }

        miAutoUnMatchGroupMore = new JMenuItem(Messages.getString("NetworkPanel.8"));
        miAutoUnMatchGroupMore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                miAutoUnMatchGroupMoreWirelessWallstatWithDiffuser_actionPerformed(e);
            }
        });

        // Runs last, after every component above exists. nodeEditorPanel is not assigned anywhere
        // in this constructor, so init receives null here.
        init(nodeEditorPanel);
    }

}
