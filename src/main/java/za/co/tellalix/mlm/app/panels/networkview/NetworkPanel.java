package za.co.tellalix.mlm.app.panels.networkview;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashMap;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.Timer;

import org.jgraph.JGraph;
import org.jgraph.event.GraphModelListener;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.DefaultGraphModel;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.WallStatNode;
import za.co.tellalix.mlm.app.dialogs.Connect;
import za.co.tellalix.mlm.app.panels.networkview.dialog.ZonesUsed;
import za.co.tellalix.mlm.app.panels.networkview.graph.JGraphFoldingManager;
import za.co.tellalix.mlm.app.panels.networkview.graph.NetworkView;
import za.co.tellalix.mlm.app.panels.nodes.NodeListPanel;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.ProgressDialog;
import za.co.tellalix.tools.ResourceManager;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.help.CSH;
import javax.swing.Box;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphSelectionEvent;
import za.co.tellalix.mlm.app.panels.networkview.graph.BacsCellViewFactory;
import za.co.tellalix.mlm.app.panels.networkview.graph.BacsGraphModel;
import za.co.tellalix.mlm.app.panels.networkview.graph.FlatNetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.LogicalNetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.MarqueeHandler;
import za.co.tellalix.mlm.app.panels.networkview.graph.PhysicalNetworkView;
import za.co.tellalix.mlm.app.services.Workspace;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import org.jgraph.graph.DefaultGraphCell;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.mlm.app.MlmFrame;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGroupGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeInfo;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventFocusChange;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventNodeWriteChange;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventProjectChange;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventSettingChange;
import za.co.tellalix.tools.PropertyEditorDialog;
import java.awt.Cursor;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.SwingUtilities;
import za.co.tellalix.bacs.net.mlm.MasterControllerState;
import za.co.tellalix.bacs.net.serializable.ZoneTableSerialized;
import za.co.tellalix.mlm.app.panels.networkview.graph.GroupingNetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGroupView;
import za.co.tellalix.tools.LharRun;
import za.co.tellalix.tools.LharRunnableWithConstructorParameter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import javax.swing.ImageIcon;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.PortView;
import za.co.tellalix.bacs.net.mlm.Loop;
import za.co.tellalix.bacs.net.mlm.ZonesInfo;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.mlm.app.panels.networkview.graph.ZoneEdge;
import za.co.tellalix.mlm.app.panels.networkview.graph.ZoneEdgeView;
import java.awt.Point;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.NodeWithZone;
import za.co.tellalix.bacs.net.mlm.Zone;
import za.co.tellalix.mlm.app.panels.networkview.dialog.AddNewHostNodeDlg;
import za.co.tellalix.mlm.app.panels.networkview.dialog.GroupToMoreWirelessWallstats;
import za.co.tellalix.mlm.app.panels.networkview.dialog.GroupToWirelessWallstat;
import za.co.tellalix.tools.FilteredJList;
import za.co.tellalix.tools.LharMessageDialog;
import java.util.List;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.mlm.NodeAddressImpl;
import za.co.tellalix.bacs.net.mlm.OnboardMasterNode;
import za.co.tellalix.bacs.net.mlm.UniqueNode;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.mlm.app.dialogs.firmwareUpgrade.ConnectionUpgradeInfo;
import za.co.tellalix.mlm.app.panels.networkview.SupplyExhuastGroupConfigure.FlowMinMaxSetup;
import za.co.tellalix.mlm.app.panels.networkview.SupplyExhuastGroupConfigure.NodeSearchPanel;
import za.co.tellalix.mlm.app.panels.networkview.SupplyExhuastGroupConfigure.SetpointModeSetup;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGroupPort;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWrite;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeSubType;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeType;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.Ref;
import ca.odell.glazedlists.EventList;
import za.co.tellalix.bacs.net.mlm.AccessPointNode;
import za.co.tellalix.bacs.net.mlm.DummyNode;
import za.co.tellalix.bacs.net.mlm.MasterCapableNodeInterface;
import za.co.tellalix.bacs.net.mlm.NodeBackoffListEntry;
import za.co.tellalix.bacs.net.mlm.TempNode;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage.Type;
import za.co.tellalix.mlm.app.panels.networkview.dialog.ChangeDiffuserType;
import za.co.tellalix.mlm.app.panels.networkview.graph.DiffuserGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.DiffuserNodeGroupGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.PcdGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.PcdNodeGroupGraphCell;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.UnsupportedEncodingException;
import javax.swing.filechooser.FileFilter;
import za.co.tellalix.bacs.net.data.LharByteArray;
import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.routing.RouteTableEntry;
import za.co.tellalix.mlm.app.dialogs.SetHostTypeName;
import za.co.tellalix.mlm.app.panels.networkview.graph.SectionGraphCell;
import java.awt.AWTException;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;
import javax.swing.border.TitledBorder;
import za.co.tellalix.mlm.app.wizards.factoryTester.ResultsPanel;
import java.awt.geom.Point2D;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Implements four listener interfaces, so events reach it from the Workspace, the live Network,
 * every master controller and every channel; controller events arrive off the Swing thread and are
 * handed to the event dispatch thread with invokeAndWait before any component is touched.
 */
public class NetworkPanel extends JPanel implements Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener, Channel.ChannelUpdateEventListener, WorkspaceUpdateEventListener {

	/**
	 * The ordinals are compared with the selected tab index when the popup menu decides which
	 * navigation items to offer, and the values key the panels map filled at the end of the
	 * constructor.
	 */
	public static enum NetworkPanelWindowTitles  {Physical, Network, Nodes};
	
	private static LharLogger logger = new LharLogger(NetworkPanel.class);
	/**
	 * Public and static so that the graph view classes can write drawing traces to the same named
	 * log.
	 */
	public static LharLogger loggerForDraw = new LharLogger("GraphDraw");
	public static LharLogger loggerForLinkReOrder = new LharLogger("GraphDrawReOrderLinks");
	private LharLogger loggerForZoning = new LharLogger("Zoning");
	
	/**
	 * Filled at the end of the constructor with the first two scroll panes and the node list
	 * panel; removeScrollPanes takes those same components back out of the main panel.
	 */
	private HashMap<NetworkPanelWindowTitles,Component> panels = new HashMap<NetworkPanelWindowTitles, Component>();

	private JSeparator separator;

	/**
	 * Each channel check box stands for channel 1 to 4 of the open section;
	 * cbChannel_ActionPerformed parses the box's label text as the channel number, so the label
	 * resource for each box has to be a plain integer.
	 */
	private final JCheckBox cbCh4;
	private final JCheckBox cbCh3;
	private final JCheckBox cbCh2;
	private final JCheckBox cbCh1;
	
	// Graph view indexes
	public static final int PHYSICAL_VIEW = 0;
	/**
	 * These constants index graphModels, networkViews and graphs, and they equal the tab index
	 * while the logical view is shown; without it tab 1 holds the flat view and getTpSelectedIndex
	 * maps tab 1 to FLAT_VIEW.
	 */
	public static final int LOGICAL_VIEW = 1;
	public static final int FLAT_VIEW = 2;
	
	// Number of distinct views available.
	public static int NUM_VIEWS = 3;
	
    /**
     * Holds four titles: the first three label the graph tabs, picked by view constant in the
     * constructor loop, and the fourth labels the node list tab added after the loop.
     */
    private static final String[] viewTitles = {
    	Messages.getString("NetworkPanel.3"),
    	Messages.getString("NetworkPanel.4"),
    	Messages.getString("NetworkPanel.5"), 
    	Messages.getString("NetworkPanel.6") }; 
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

	/**
	 * Fires every 50 ms for the panel's whole life and refreshes and repaints all graphs, except
	 * while a mouse drag is in progress.
	 */
	private Timer repaintTimer;

	/**
	 * Runs every two minutes while a save waits for its result; showProgress starts it and
	 * hideProgress and cancel stop it, and each tick retries the save through
	 * timerSaveCheckerActionPerformed.
	 */
	private Timer timerSaveChecker;

	/**
	 * A one-shot 2 s delay, started after the wallstat read-back finishes, that refreshes group,
	 * loop and zone data and redraws the section.
	 */
	private Timer timerDelayedRedraw;

	/**
	 * Restarted every time a bulk SDO send ends, so it fires 5 s after the last send and then
	 * hides the progress dialogs and runs a verify.
	 */
	private Timer timerDelayAfterBulkSend;

	/**
	 * A one-shot 500 ms delay before scrolling selected cells into view, giving a new selection or
	 * layout time to settle.
	 */
	private Timer timerDelayedScrollToFit;

	/**
	 * The model, view and graph arrays are parallel and indexed by the view constants; the logical
	 * slot stays null when useLogicalView is false.
	 */
	private DefaultGraphModel[] graphModels;

	private NetworkView[] networkViews;

	private JGraph[] graphs;

	/**
	 * These wheel listeners are attached only while Ctrl or Shift is held on a graph and are
	 * removed on key release or focus loss, so the plain wheel keeps scrolling.
	 */
	private MouseWheelListener ctrlmousewheelListener;
	private MouseWheelListener shiftmousewheelListener;

	/**
	 * One model listener is shared by all graph models; it forwards to model_changed, which
	 * spreads a zone label along connected edges.
	 */
	private GraphModelListener gGraphModelList;
	// one selection listener per view
	private GraphSelectionListener[] gsl;
	/**
	 * Shared key listener on every graph: Shift and Ctrl switch wheel behaviour and Delete removes
	 * the selected edges.
	 */
	private KeyAdapter ka;

	/**
	 * Folding manager added as a mouse listener to every graph, so group cells can be folded by
	 * mouse.
	 */
	private JGraphFoldingManager fm;

	/**
	 * One popup listener per view; each builds its right-click menu for the tab selected when it
	 * opens.
	 */
	private PopupListener[] pu;

	/**
	 * Shows the glass pane of each graph's root pane while the mouse is over a graph and hides it
	 * again when the mouse leaves.
	 */
	private MouseListener eml;

	// States of the panel/buttons.
	public static final int STATE_REFRESH = 0;
	/**
	 * Possible values of gState; setGState and getGState guard that field with gSyncObj.
	 */
	public static final int STATE_RESET = 1;
	public static final int STATE_GROUP = 2;
	
	// Toolbar button icons
	// --------------------
	// - edit
	private static Icon iconEdit = null;
	// - connect 
    private static Icon iconConnect = null;
	// - sync 
    private static Icon iconSync = null;
	// - reset 
    private static Icon iconReset = null;
	// - verify 
    private static Icon iconVerify = null;
	// - save 
    private static Icon iconSave16 = null;
    public static Icon iconSave24 = null;
	// - delete diffuser 
    private static Icon iconDiffDelete16 = null;
    public static Icon iconDiffDelete24 = null;
	// - add diffuser
    public static Icon iconDiffuserAdd = null;
	// - import live 
    private static Icon iconImportLive16 = null;
    public static Icon iconImportLive24 = null;
	// - navigate to an unconfigured node 
    public static Icon iconNavUnconfigured16 = null;
    public static Icon iconNavUnconfigured24 = null;
	// - cancel edit 
    public static Icon iconCancelEdit16 = null;
    public static Icon iconCancelEdit24 = null;
	// - zoom and find 
	private static Icon iconZoomIn = null;
	private static Icon iconZoomOut = null;
	private static Icon iconZoomNormal = null;
	private static Icon iconFindDiffuser = null;
	// - View available zones on this network
	private static Icon iconZones = null;
	// - blank image
	private static String iconBlankStr = null;
	
	// - help
	private static Icon iconHelp = null;
	private static Icon iconLock;
	private static Icon iconUnLock;

	/**
	 * Read and written only through getGState and setGState, which hold both the panel monitor and
	 * gSyncObj.
	 */
	private int gState = STATE_REFRESH;
	private Object gSyncObj = new Object();

	/**
	 * Owner frame for every dialog this panel opens; showSecretWindow also casts it to MlmFrame.
	 */
	public JFrame parent;

	private JFileChooser fileChooser;

	/**
	 * Non-modal zones dialog created once and reused; it is refreshed from the physical graph
	 * after saves, zone edge changes and each toggle of the zones button.
	 */
	private ZonesUsed zonesdlg;

	private JToggleButton tbtnAvailableZones;

	/**
	 * Set by a controller reset event and cleared by the next populateNetworkPanelOnChange after
	 * it has disabled sync, reset, verify and edit, so each reset disables them once.
	 */
	private boolean resetDetected;

	private NodeEditorPanel nodeEditorPanel;

	private JButton btnSync;

	private JButton btnReset;

	private JButton btnCancel;

	private JButton btnNavigateUnconf;

	private JButton btnImportLive;

	private BasicMarqueeHandler marqueehandler;

	private JSplitPane splitPane;

	/**
	 * True from the moment an online save starts until the routing table comes back, the save is
	 * cancelled or the retries run out; while set, the panel shows a wait cursor and keeps save
	 * and edit disabled.
	 */
	private boolean saveWasClicked;

	private NodeListPanel nodePanel;

	/**
	 * Non-modal connect dialog, shown only outside edit mode; btnConnectActionPerformed recreates
	 * it if it is null.
	 */
	private Connect connectDialog;

	/**
	 * Set by saveWhileOnline(true) and cleared when the routing table arrives, at which point it
	 * asks for the live controller to be copied into the saved network and written to disk.
	 */
	private boolean doSaveToDiskOnSaveDone;

	/**
	 * Save progress dialog; showProgress and hideProgress change its visibility on the event
	 * dispatch thread and start or stop the save checker with it.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Scroll panes in the order the graph tabs were added; indexes 0 and 1 go into the panels map.
	 */
	private ArrayList<Component> scollPanes = new ArrayList<Component>();

	/**
	 * Counts automatic save retries; it runs from 0 to 2 and is reset when the retries run out or
	 * the edit is cancelled.
	 */
	private int retrySaveCount;

	/**
	 * Created once in the constructor and added again to the popup for each access point
	 * selection, so the same item moves between menus.
	 */
	private JMenuItem miAutoUnMatchGroupMore;

	/**
	 * Reference to this panel, used by inner listeners to reach the mouseDrag flag.
	 */
	private NetworkPanel thisPanel = null;

	/**
	 * Set while the mouse drags on a graph so that the repaint timer skips refreshing and does not
	 * disturb the drag.
	 */
	private boolean mouseDrag = false;

	/**
	 * Static switch for the logical view; when false, the logical slot of every view array is
	 * skipped and tab 1 shows the flat view.
	 */
	public static boolean useLogicalView = true;

	/**
	 * Guards the save, cancel or go back dialog against being opened a second time while it is
	 * already showing.
	 */
	boolean askSaveOrCancelOrGoBackIsOpen = false;

	/**
	 * Second phase of the wireless grouping handshake: set once the read-back of the grouped
	 * wallstats has been requested, so the next end of a bulk send means the reads are done.
	 */
	protected boolean readyToWaitForReadDone;

	/**
	 * Set around renameEdge's own cell edits so that model_changed ignores the model events they
	 * fire and does not recurse.
	 */
	boolean ignoreModelChanges = false;

	/**
	 * First phase of the wireless grouping handshake: set after grouping writes are queued, so the
	 * next end of a bulk send triggers the read-back.
	 */
	private boolean readyToWaitForWriteDone;

	/**
	 * Wallstats whose grouping writes are pending; both lists are read back after the write and
	 * replaced with empty lists once those reads finish.
	 */
	private ArrayList<WallStatNode> wsnToConfigureList = new ArrayList<WallStatNode>();
	private ArrayList<WallStatNode> wsnToUnConfigureList = new ArrayList<WallStatNode>();

	boolean busy = false;

	private Component horizontalStrut;
	private Component horizontalStrut_1;
	private Component horizontalStrut_2;
	private Component horizontalStrut_3;
	private Component horizontalStrut_4;

	private JPanel panel;

	private Component horizontalStrut_5;
	private Component horizontalStrut_6;
	private Component horizontalStrut_7;

	/**
	 * Shows the open section's name; populateNetworkPanelOnChange colours its background to show
	 * offline, connecting, unsynced and synced states.
	 */
	private JLabel lblSectionName;

	private JPanel panelTop;

	private JButton btnVerify;

	private JButton btnTestSevereLog;

	private JButton btnConnect;

	private Component horizontalStrut_8;

	boolean toggle = true;

	private Component horizontalStrut_9;

	/**
	 * Hidden edit toggle; selecting it enters edit mode and clearing it saves.
	 */
	private JToggleButton tbtnEdit;

	private JButton btnHelp;

	ArrayList<Object> ramList = new ArrayList<Object>();

	private JButton btnReprint;
	
	/*
	 * Loads the toolbar button icons.
	 */
	void initIcons() {
		// Static icons are loaded again each time a panel is built; the toolbar code reads them
		// right after this call.
		iconEdit = ResourceManager.getImageIcon("Edit16.gif");
		iconConnect = ResourceManager.getImageIcon("Connect16.gif");
		iconSync = ResourceManager.getImageIcon("Refresh16.gif");
		iconReset = ResourceManager.getImageIcon("reset16.gif");
		iconVerify = ResourceManager.getImageIcon("verify16.gif");
		iconSave16 = ResourceManager.getImageIcon("Save16.gif");
		iconSave24 = ResourceManager.getImageIcon("Save24.gif");
		iconDiffDelete16 = ResourceManager.getImageIcon("DiffDel16.png");
		iconDiffDelete24 = ResourceManager.getImageIcon("diffDel24.png");
		iconDiffuserAdd = ResourceManager.getImageIcon("Diff16.png");
		iconImportLive16 = ResourceManager.getImageIcon("ImportLive16.png");
		iconImportLive24 = ResourceManager.getImageIcon("ImportLive24.png");
		iconNavUnconfigured16 = ResourceManager.getImageIcon("navUnconf16.gif");
		iconNavUnconfigured24 = ResourceManager.getImageIcon("navUnconf24.gif");
		iconCancelEdit16 = ResourceManager.getImageIcon("StopEdit16.gif");
		iconCancelEdit24 = ResourceManager.getImageIcon("StopEdit24.gif");
		iconZoomIn = ResourceManager.getImageIcon("ZoomIn16.gif");
		iconZoomOut = ResourceManager.getImageIcon("ZoomOut16.gif");
		iconZoomNormal = ResourceManager.getImageIcon("Zoom16.gif");
		iconFindDiffuser = ResourceManager.getImageIcon("Find16.gif");
		iconZones = ResourceManager.getImageIcon("Zones16.png");
		// Only the image's toString is kept; clearAllViews passes this string to the
		// ImageIcon(String) constructor, which treats it as a file name.
		iconBlankStr = ResourceManager.getImage("blank.jpg").toString();
		iconHelp = ResourceManager.getImageIcon("help16.gif");

	}

    /**
     * Builds the whole panel: per-view arrays, graphs and listeners, the toolbar, the tabs, and
     * then calls init; the node editor is not set here and must be supplied through setNodeEditor.
     */
    public NetworkPanel(JFrame parent) {
        // initialise variables
        thisPanel = this;

        // The view arrays below are sized from NUM_VIEWS, which is 3 whether or not the logical
        // view is used, so the view constants always stay in range.
        if (useLogicalView)
            NUM_VIEWS = 3;

        initIcons();

        // Mouse exits on the panel itself are consumed, and losing focus removes any Ctrl or Shift
        // wheel listener still attached to the current graph.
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
        // Minimum 400 by 200, initial and preferred 1024 by 450.
        this.setMinimumSize(new Dimension(400, 200));
        this.setSize(1024, 450);
        this.setPreferredSize(new Dimension(1024, 450));
        this.parent = parent;

        // One progress dialog is reused for every save; its message is changed by the retry timer
        // and reset by hideProgress.
        progressDialog = new ProgressDialog(this.parent);
        progressDialog.setTitle(Messages.getString("NetworkPanel.30"));
        progressDialog.setMessage(Messages.getString("NetworkPanel.31"));
        // --- end initialise variables

        setLayout(new BorderLayout());

        // initialise arrays for number of network views
        graphModels = new DefaultGraphModel[NUM_VIEWS];
        // All per-view arrays share one length so that one index addresses a view's model, layout,
        // graph, popup listener and selection listener together.
        networkViews = new NetworkView[NUM_VIEWS];
        graphs = new JGraph[NUM_VIEWS];
        pu = new PopupListener[NUM_VIEWS];
        gsl = new GraphSelectionListener[NUM_VIEWS];
        // With advanced docking the graphs sit in the left side of a split pane and the node
        // editor is later placed on the right by setNodeEditor; without it splitPane stays null.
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
            // A resize weight of 0.7 gives the graph side 70 percent of any extra width.
            splitPane.setResizeWeight(0.7);
            this.add(splitPane, BorderLayout.CENTER);
        }
        // --------------

        // initialise graph listeners
        fm = new JGraphFoldingManager();
        // Shows every graph's glass pane on entry and hides it on exit; graphs or root panes that
        // do not exist yet are skipped.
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
        // Key presses and releases are forwarded so that modifier state can switch how the mouse
        // wheel acts.
        ka = new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                graph_keyReleased(e);
            }

            public void keyPressed(KeyEvent e) {
                graph_keyPressed(e);
            }
        };
        // Ctrl+wheel zoom keeps an integer scale step from 1 to 20 in the view and sets the graph
        // scale to step/10: from step 10 (scale 1.0) a positive rotation gives step 9 (0.9), and a
        // negative rotation gives step 11 (1.1).
        ctrlmousewheelListener = new java.awt.event.MouseWheelListener() {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
                int rotation = e.getWheelRotation();
                int index = getTpSelectedIndex();
                if (rotation > 0) {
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
        // Shift+wheel moves the graph component itself 75 pixels sideways within its viewport:
        // right for a positive rotation, left for a negative one.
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
        // Every graph model reports to model_changed, which returns at once while
        // ignoreModelChanges is set.
        gGraphModelList = new GraphModelListener() {
            public void graphChanged(GraphModelEvent e) {
                model_changed(e);
            }
        };
        // --------------------

        // initialise graphs inside views
        tpViews = new JTabbedPane();

        // Builds views 0 to 2 in order; when the logical view is off, index 1 is skipped, so its
        // array slots stay null and the flat view becomes the second tab.
        for (int i = 0; i <= 2; i++) {
            if ((!useLogicalView) && (i == LOGICAL_VIEW))
                continue;
            // Each view gets its own model with no initial roots or attributes.
            graphModels[i] = new BacsGraphModel(null, null);
            graphModels[i].addGraphModelListener(gGraphModelList);

            // The view class follows the index: physical at 0, logical at 1 and flat otherwise.
            if (i == PHYSICAL_VIEW)
                networkViews[i] = new PhysicalNetworkView(parent, graphModels[i], new BacsCellViewFactory(), true);
            else if (i == LOGICAL_VIEW)
                networkViews[i] = new LogicalNetworkView(
                    parent, graphModels[i], new BacsCellViewFactory(), true);
            else
                networkViews[i] = new FlatNetworkView(
                    parent, graphModels[i], new BacsCellViewFactory(), true);

            // The network view is passed as the graph's layout cache, so the view and the graph
            // share cell views; the back-reference set just below lets the view reach its graph.
            graphs[i] = new JGraph(graphModels[i], networkViews[i]);
            // Each graph carries its own help ID so context help opens the page for that view.
            if (i == PHYSICAL_VIEW)
                CSH.setHelpIDString(graphs[i], "mlmHelp_views_physicalview_htm");
            else if (i == LOGICAL_VIEW)
                CSH.setHelpIDString(graphs[i], "mlmHelp_views_logicalview_htm");
            else
                CSH.setHelpIDString(graphs[i], "mlmHelp_views_networkview_htm");

            // The view needs its graph for redraws, focus and scrolling done elsewhere in this
            // panel.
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
            JScrollPane s = new JScrollPane();
            // A 16 pixel step per scroll unit; Ctrl lowers it to 4 while held, and key release or
            // focus loss puts 16 back.
            s.getVerticalScrollBar().setUnitIncrement(16);
            s.setViewportView(graphs[i]);
            scollPanes.add(s);
            tpViews.addTab(viewTitles[i], s);
            // --------------------------------------

            // set properties for graph
            graphs[i].setMarqueeColor(Color.gray);
            // Graphs start read-only; setGraphChangeableState and populateNetworkPanelOnChange
            // turn moving, sizing and editing on when edit mode allows it.
            graphs[i].setDoubleBuffered(false);
            graphs[i].setEditable(false);
            graphs[i].setMoveable(false);
            graphs[i].setSizeable(false);
            graphs[i].setGridMode(2);
            graphs[i].setGridVisible(false);
            graphs[i].setGridSize(150);
            graphs[i].setDisconnectable(false);
            graphs[i].setMarqueeHandler(new MarqueeHandler(graphs[i]));
            // --------------------------------------

            // add listeners
            graphs[i].addMouseListener(fm);
            graphs[i].addKeyListener(ka);
            graphs[i].addMouseListener(eml);

            pu[i] = new PopupListener();
            graphs[i].addMouseListener(pu[i]);
            graphs[i].addMouseMotionListener(pu[i]);

            // Each graph's selection changes feed graph_valueChanged, which shows or clears the
            // node editor.
            gsl[i] = new GraphSelectionListener() {
                public void valueChanged(GraphSelectionEvent e) {
                    graph_valueChanged(e);
                }
            };
            graphs[i].addGraphSelectionListener(gsl[i]);
            // ---------------------
        }

        // When the project view is hidden, the physical tab is disabled and tab 1 is selected at
        // start-up.
        if (!getWorkspace().isShowProjectViewEnabled) {
            setEnabledIndex(0, false);
            setSelectedIndex(1);
        }

        zonesdlg = new ZonesUsed(parent, this, false);

        // Repaint tick; see timerActionPerformed for how it skips work during a drag.
        repaintTimer = new javax.swing.Timer(50, new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                timerActionPerformed();
            }
        });
        repaintTimer.start();

        // Without advanced docking the panel is added at the BorderLayout centre, because add
        // without a constraint uses CENTER.
        panel = new JPanel();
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
            // Buttons below are added in display order; most start disabled and are enabled by
            // populateNetworkPanelOnChange once a section is open.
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
                // Mnemonic 1, so Alt+1 opens the connect dialog from the keyboard.
                btnConnect.setMnemonic(KeyEvent.VK_1);
                btnConnect.setMargin(new Insets(0, 0, 0, 0));
                btnConnect.setIcon(iconConnect);
                toolBarTop.add(btnConnect);
            }
            {
                // Most struts are created hidden; only the strut before the section label is left
                // visible.
                horizontalStrut_8 = Box.createHorizontalStrut(24);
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
                horizontalStrut_2.setMaximumSize(new Dimension(12, 32767));
                horizontalStrut_2.setMinimumSize(new Dimension(12, 0));
                horizontalStrut_2.setPreferredSize(new Dimension(12, 0));
                toolBarTop.add(horizontalStrut_2);
            }

            // Hidden toggle version of the edit button; tbtnEditActionPerformed enters edit mode
            // on select and saves on deselect.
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
                horizontalStrut.setPreferredSize(new Dimension(12, 0));
                horizontalStrut.setMinimumSize(new Dimension(12, 0));
                horizontalStrut.setMaximumSize(new Dimension(12, 32767));
                toolBarTop.add(horizontalStrut);
            }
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
            // Zoom-to-normal also scrolls to a middle root cell so the view does not stay on an
            // empty area.
            btnZoomNormal.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    btnZoomNormal_actionPerformed(evt);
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
            separator.setBorder(new EmptyBorder(0, 0, 0, 0));
            separator.setPreferredSize(new Dimension(0, 0));
            toolBarTop.add(separator);
            tbtnAvailableZones.setToolTipText(Messages.getString("NetworkPanel.tbtnAvailableZones.toolTipText"));

            // Edit, toggle edit and search stay off until a section is open.
            btnEdit.setEnabled(false);
            tbtnEdit.setEnabled(false);
            btnSearch.setEnabled(false);
        }

        // --------- end top toolbar

        // ------------ cbChannel checkboxes
        cbCh1 = new JCheckBox();
        // Channel boxes start disabled and unchecked; configureCheckboxes shows one or four of
        // them and copies the section's channel flags into them.
        cbCh1.setHorizontalAlignment(SwingConstants.CENTER);
        cbCh1.setAlignmentY(Component.TOP_ALIGNMENT);
        cbCh1.setHorizontalTextPosition(SwingConstants.RIGHT);
        cbCh1.setEnabled(false);
        cbCh1.setText(Messages.getString("NetworkPanel.cbCh1.text"));
        cbCh1.setToolTipText(Messages.getString("NetworkPanel.cbCh1.toolTipText"));
        cbCh1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cbChannel_ActionPerformed(e);
            }
        });
        {
            horizontalStrut_1 = Box.createHorizontalStrut(24);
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

        // Hidden test button that writes a severe log entry when clicked.
        btnTestSevereLog = new JButton("test something");
        btnTestSevereLog.addActionListener(e -> btnTestSevereLogActionPerformed(e));
        btnTestSevereLog.setVisible(false);
        btnHelp = new JButton("");
        btnHelp.setVisible(false);
        btnHelp.setIcon(iconHelp);
        // Opens the help through the global Workspace.
        btnHelp.addActionListener(e -> Workspace.workspace.openHelp());
        toolBarTop.add(btnHelp);
        toolBarTop.add(btnTestSevereLog);

        {
            horizontalStrut_9 = Box.createHorizontalStrut(20);
            toolBarTop.add(horizontalStrut_9);
        }
        lblSectionName = new JLabel(Messages.getString("NetworkPanel.lblSectionName.text"));
        toolBarTop.add(lblSectionName);
        lblSectionName.setHorizontalTextPosition(SwingConstants.CENTER);
        // Bordered and opaque so the background colour set by populateNetworkPanelOnChange shows
        // as a status band.
        lblSectionName.setBorder(new LineBorder(UIManager.getColor("nimbusBase"), 2, false));
        lblSectionName.setOpaque(true);
        lblSectionName.setHorizontalAlignment(SwingConstants.CENTER);
        lblSectionName.setFont(new Font("SansSerif", Font.PLAIN, 13));
        // The reprint button is shown only in factory test mode; initMenuItemsEnableState and
        // populateNetworkPanelOnChange set its visibility.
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
        // Every tab switch recomputes control state and clears the node editor through
        // tpViewsStateChanged.
        tpViews.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent arg0) {
                tpViewsStateChanged(arg0);
            }
        });
        // Node list panel shown as the last tab; its nodeEditorPanel is filled in later by
        // setNodeEditor.
        nodePanel = new NodeListPanel(this.parent);
        CSH.setHelpIDString(nodePanel, "mlmHelp_views_nodelist_htm");
        // Takes the first two scroll panes, which are the physical and logical tabs while the
        // logical view is on.
        panels.put(NetworkPanelWindowTitles.Physical, scollPanes.get(0));
        panels.put(NetworkPanelWindowTitles.Network, scollPanes.get(1));
        panels.put(NetworkPanelWindowTitles.Nodes, nodePanel);

        // With the logical view on, the node list is tab index 3, which is why several methods
        // treat an index of 3 or more as no graph.
        tpViews.addTab(viewTitles[3], nodePanel);
        // ---------------------

        if (getWorkspace().isAdvancedDockingEnable) {

        }

        // Single menu item created here and reused by the access point popup; it asks for
        // confirmation and then ungroups all wirelessly grouped wallstats found for the selection.
        miAutoUnMatchGroupMore = new JMenuItem(Messages.getString("NetworkPanel.8"));
        miAutoUnMatchGroupMore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                miAutoUnMatchGroupMoreWirelessWallstatWithDiffuser_actionPerformed(e);
            }
        });

        // The nodeEditorPanel field is still null at this point, so init stores null;
        // setNodeEditor must supply the real editor before selection, tab or GUI setting events
        // reach code that calls it.
        init(nodeEditorPanel);
    }

    /**
     * Registers the panel with the Workspace, applies the grid setting, wires focus loss on the
     * three graphs, binds the keyboard shortcuts, creates the connect dialog and the timers, and
     * leaves the graphs read-only.
     */
    private void init(NodeEditorPanel nodeEditorPanel) {

        this.nodeEditorPanel = nodeEditorPanel;
        getWorkspace().addWorkspaceListener(this);

        setGrid(Workspace.workspace.isGridEnabled);
        toolBarTop.setVisible(true);

        // Losing focus on any graph removes its Ctrl or Shift wheel listeners, so a modifier
        // released outside the graph cannot leave wheel zoom switched on.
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
        // Ctrl+Alt+Shift+8 opens a property editor on the Workspace object; the binding uses
        // WHEN_IN_FOCUSED_WINDOW, so it works wherever focus sits in the window.
        @SuppressWarnings("serial")
        AbstractAction secretAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                showSecretWindow();
            }
        };
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(secretKeyStroke, "SECRET");
        this.getActionMap().put("SECRET", secretAction);

        // Ctrl+Alt+Shift+Up starts the firmware update flow with no upgrade info.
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

        // Ctrl+Alt+Shift+0 starts the factory tester with both flags set.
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

        // Ctrl+Alt+Shift+Down opens the test designer.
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

        connectDialog = new Connect(parent, false);

        // Graphs start read-only until a section and edit mode allow changes.
        setGraphChangeableState(false);

        // 2 * 60 * 1000 = 120000 ms, so a save that gets no routing table back is retried every
        // two minutes.
        timerSaveChecker = new Timer(2 * 60 * 1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                timerSaveCheckerActionPerformed();
            }
        });

        // Stops itself on its first tick, so each start gives exactly one delayed redraw 2 s
        // later.
        timerDelayedRedraw = new Timer(2000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                timerDelayedRedrawActionPerformed();
            }
        });

        // One-shot: the listener stops the timer before scrolling, so each start scrolls once
        // after 500 ms.
        timerDelayedScrollToFit = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                timerDelayedScrollToFit.stop();
                doScrollToFitNodesInViews();
            }
        });

        // Restarted at the end of every bulk send, so the tick comes 5 s after the last bulk send
        // ends.
        timerDelayAfterBulkSend = new Timer(5000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                timerDelayAfterBulkSendTick();
            }
        });

    }

    /**
     * Each two-minute tick without a finished save retries it: the first tick shows "[1 of 2]",
     * the second "[2 of 2]", and the third resets the count, stops the timer, clears
     * saveWasClicked, refreshes the controls and warns the user.
     */
    protected void timerSaveCheckerActionPerformed() {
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

    /**
     * The dialog edits the live Workspace object directly, so a clone is taken first as the
     * baseline: OK applies side effects of the changed settings, and Cancel copies a fixed list of
     * settings back from the clone.
     */
    protected void showSecretWindow() {
        PropertyEditorDialog dialog = new PropertyEditorDialog(parent);
        Workspace workspace = getWorkspace();
        // The clone is only compared against and read from; it never replaces the global
        // workspace.
        Workspace original = workspace.clone();

        dialog.setObjectToDisplay(workspace);

        dialog.setVisible(true);
        if (dialog.dialogResult == JOptionPane.OK_OPTION) {
            {
                // The static severe-popup switch follows the edited setting at once.
                LharLogger.isShowPopupOnSevere = workspace.isShowPopupOnSevere();

                /*
                 * fix unit conversions
                 */

                if (Workspace.workspace.ixsVentilationCo2Enabled()
                        && workspace.isEltaLegacyVelocityFlowCalc() != original.isEltaLegacyVelocityFlowCalc()) {
                    // Flow coefficient bytes are recomputed only when CO2 ventilation is enabled
                    // and the legacy velocity flow setting changed.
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
                    // Factory test and LHA test modes count as one tester state, 0 or 1; switching
                    // from factory test to LHA test leaves both states at 1, so that switch alone
                    // does not restart the application.
                    int oldTesterState = original.isInFactoryTestMode() || original.isInLhaTestMode() ? 1 : 0;
                    int newTesterState = workspace.isInFactoryTestMode() || workspace.isInLhaTestMode() ? 1 : 0;

                    if (workspace.isInFactoryTestMode() != original.isInFactoryTestMode()
                            && workspace.isInFactoryTestMode()) {
                        testerModeEntered = true;
                    }

                    if (workspace.isInLhaTestMode() != original.isInLhaTestMode() && workspace.isInLhaTestMode()) {
                        testerModeEntered = true;
                        // Entering LHA test mode resets the remembered count of connected tester
                        // nodes to 1.
                        getWorkspace().otherSettings.testerLastNumberOfConnectedNodes = 1;
                    }

                    if (newTesterState != oldTesterState || workspace.isMlm12Mode() != original.isMlm12Mode()
                            || workspace.isCustomConfigurationsEnabled() != original.isCustomConfigurationsEnabled()) {
                        // Outside the IDE the application restarts, passing whether a tester mode
                        // was entered; under the IDE it only closes the tool.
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
                // The usage info setting turns the global error email optimiser on or off.
                MlmFrame.errorEmailOptimiser.setEnabled(workspace.isSendUsageInfo());
            }
        } else {
            /*
             * revert settings
             */
            workspace.setEltaLegacyVelocityFlowCalc(original.isEltaLegacyVelocityFlowCalc());
            // Only the settings listed here are put back on Cancel; any other property edited in
            // the dialog stays changed.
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

    /**
     * Stores the node editor for this panel and for the node list; with showInSplitPane true the
     * split pane must exist, which only happens with advanced docking enabled.
     */
    public void setNodeEditor(NodeEditorPanel nodeEditorPanel, boolean showInSplitPane) {
        this.nodeEditorPanel = nodeEditorPanel;
        nodePanel.nodeEditorPanel = nodeEditorPanel;

        if (showInSplitPane) {
            splitPane.setRightComponent(this.nodeEditorPanel);
        }
    }

    /**
     * Moves this listener from the old live network to the new one, so network events come only
     * from the current network; both arguments must be non-null.
     */
    private void fixNetworkListeners(Network oldNetwork, Network newNetwork) {
        oldNetwork.removeNetworkListener(this);
        newNetwork.addNetworkListener(this);
    }

    @Override
    public void workspaceUpdateEvent(WorkspaceAction action, Object data) {
        Section curOpenSection = getCurOpenSection();

        // Project change events carry a sub-action that selects the work; the other action flags
        // handle the grid setting and zoom-to-node focus requests.
        if (action.PROJECT_CHANGE) {
            WorkspaceUpdateEventProjectChange change = (WorkspaceUpdateEventProjectChange) data;
            logger.writeInfo("PROJECT_CHANGE - " + change.subAction); //$NON-NLS-1$

            switch (change.subAction) {
                case RedrawSection:
                    // A Clear redraw empties the views with no section; any other type redraws the
                    // currently open section, or clears everything and refreshes controls if no
                    // section is open.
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
                    // Always renders view 0, the physical graph, to the given file.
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
                    // After a live network swap, listeners move to the new network and controls
                    // are recomputed.
                    fixNetworkListeners(change.curLiveNetwork, change.newLiveNetwork);
                    populateNetworkPanelOnChange();
                    break;
                case ShowProjectViewEnableDisable:
                    // doSomething true means the project view is shown, which hides the connect
                    // button and its strut.
                    btnConnect.setVisible(!change.doSomething);
                    horizontalStrut_8.setVisible(!change.doSomething);

                    // Hiding the project view switches to tab 1, and if the live routing table has
                    // already arrived, marks all live-only groups as saved and records them with
                    // an online save that starts no network save.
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
                    // The connect dialog is not offered while editing.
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
                    // Scrolling is deferred by the 500 ms timer so the latest selection and layout
                    // are in place first.
                    timerDelayedScrollToFit.start();
                    break;
                case GuiSettingChanged:
                    // Requires the node editor set through setNodeEditor.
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
                // Grid changes only affect the physical graph; see setGrid.
                setGrid(change.gridEnabled);
            }
        } else if (action.FOCUS_CHANGE) {
            logger.writeInfo("FOCUS_CHANGE");
            WorkspaceUpdateEventFocusChange change = (WorkspaceUpdateEventFocusChange) data;

            if (change.subAction == WorkspaceUpdateEventFocusChange.SubAction.ZoomToNode) {
                // Selects the requested tab and zooms to the node with the given serial and type
                // code.
                selectNodeAndSwitchView(change.viewToShow, change.diffuserSerial, change.typeCode);
            }
        }
    }

    private void initMenuItemsEnableState() {
        // The reprint button exists only for factory test mode.
        btnReprint.setVisible(getWorkspace().isInFactoryTestMode());
    }

    /**
     * Scrolls every selected node or group cell into view in selection order, so with several
     * selected the last one scrolled to stays visible; on the node list tab there is no active
     * graph and nothing happens.
     */
    protected void doScrollToFitNodesInViews() {
        JGraph activeGraph = getActiveGraph();

        if (activeGraph != null) {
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
     * While the project view is hidden, tab 0 (physical) cannot be selected: a request for index 0
     * is ignored and any other index is applied.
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
     * While the project view is hidden, tab 0 may be disabled but never enabled, so
     * setEnabledIndex(0, true) does nothing in that mode.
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

    /**
     * Option 0 saves and option 1 cancels; option 2 or closing the dialog does nothing, which
     * leaves the user in edit mode.
     */
    private void doGraphAskForSaveOrCancelOrGoBack() {
        if (!askSaveOrCancelOrGoBackIsOpen) {
            askSaveOrCancelOrGoBackIsOpen = true;

            Object[] options = { Messages.getString("NetworkPanel.46"), //$NON-NLS-1$
                    Messages.getString("NetworkPanel.47"), //$NON-NLS-1$
                    Messages.getString("NetworkPanel.48") }; //$NON-NLS-1$
            String message = Messages.getString("NetworkPanel.49") + "\r\n" //$NON-NLS-1$ //$NON-NLS-2$
                    + Messages.getString("NetworkPanel.51"); //$NON-NLS-1$

            int n = JOptionPane.showOptionDialog(parent, message, Messages.getString("NetworkPanel.52"), //$NON-NLS-1$
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, 0);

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

    /**
     * A write is sent only to nodes whose type code matches the request's, so one request can
     * target many selected groups and still reach only one node type.
     */
    private void doSendForNode(Node node, WorkspaceUpdateEventNodeWriteChange data) {
        if (node.getTypeCode() == data.nodeTypeCode) {
            node.requestSdoRequest(NetworkRequestType.Write, data.addressType, data.sdoRequest);
        }
    }

    /**
     * On the node list tab (index above 2) the write goes to the node selected in the list; on a
     * graph tab it goes to each selected node cell, or to the member of each selected group whose
     * type code matches the request.
     */
    protected void writeToSelectedNodes(WorkspaceUpdateEventNodeWriteChange data) {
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

    @Override
    public void networkUpdateEventMasterControllerAdded(MasterController masterController) {
        // Subscribes to the controller and to each of its channels; the removal handler below must
        // unsubscribe from exactly the same set.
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
     * Only sections with one or four channels are handled: one channel shows a single box, four
     * channels show all four, and any other count leaves the boxes as they were; in both handled
     * cases the boxes are unchecked and get the given enabled state.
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
     * Resets the boxes and then checks them from the section's channel active flags, so the boxes
     * always show what is stored on the section.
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
     * In edit mode graphs show ports and allow moving; cells can be resized only when the section
     * is not connectable, and the flat view is never editable; afterwards links attached to
     * offline-only groups are set non-editable on the physical and logical views.
     */
    private void setGraphChangeableState(boolean changeable) {
        logger.writeFine(changeable + ""); //$NON-NLS-1$

        for (int i = 0; i < networkViews.length; i++) {
            if (useLogicalView || i != LOGICAL_VIEW) {
                boolean notConnectable = false;
                Section curOpenSection = getCurOpenSection();

                if (curOpenSection != null && !curOpenSection.connectable) {
                    notConnectable = true;
                }

                graphs[i].setPortsVisible(changeable);
                graphs[i].setMoveable(changeable);
                graphs[i].setSizeable(notConnectable && changeable);

                if (i == FLAT_VIEW) {
                    graphs[i].setEditable(false);
                } else {
                    graphs[i].setEditable(changeable);
                }
            }
        }

        getPhysicalNetworkView().setAllLinksAttachedToAnOfflineOnlyNggcToNotEditable(changeable);

        if (getLogicalNetworkView() != null) {
            getLogicalNetworkView().setAllLinksAttachedToAnOfflineOnlyNggcToNotEditable(changeable);
        }
    }

    /**
     * Updates the enabled state of the panel's controls from the open section and the live
     * master controller state.
     */

    private void populateNetworkPanelOnChange() {
        // State is read into locals first so that every branch below sees one consistent snapshot
        // of section, controller and flags.
        int selectedTpView = this.getTpSelectedIndex();
        boolean isOpenSection = (getCurOpenSection() != null);
        boolean hasLiveMc = (getCurrentLiveMasterController() != null);
        // curState stays null without a live controller and is only used inside the branch that
        // has one.
        MasterControllerState curState = (getCurrentLiveMasterController() != null) ? getCurrentLiveMasterController().state
                : null;
        boolean saveClicked = this.saveWasClicked;
        boolean inEditMode = getWorkspace().isInEditMode;
        boolean detectedReset = this.resetDetected;
        boolean connectable = (getCurOpenSection() != null) ? getCurOpenSection().connectable : false;

        // Returns while the tab pane has at most one tab, before any control is touched.
        if (tpViews.getTabCount() <= 1)
            return;

        // Every pass starts with the graphs read-only; the branches below turn editing on again
        // where the state allows it.
        this.setGraphChangeableState(false);
        NodeGroupView.inEditMode = inEditMode;
        btnConnect.setVisible(!getWorkspace().isShowProjectViewEnabled);
        horizontalStrut_8.setVisible(!getWorkspace().isShowProjectViewEnabled);

        // With no open section, or with a snapshot project, all section controls are disabled and
        // the label is cleared.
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

            if (getWorkspace().isShowProjectViewEnabled) {
                this.setEnabledIndex(0, true);
            } else {
                this.setEnabledIndex(0, false);
            }

        } else {
            lblSectionName.setText(this.getCurOpenSection().getName() + " ");

            // A non-connectable section can only be edited offline and only on the physical tab;
            // sync, verify, search, zones and the channel boxes stay off.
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

                // On a connectable section, tabs 0 and 1 get the section buttons and edit options,
                // tab 2 gets the section buttons only when a live controller exists, and tab 3
                // (the node list) gets neither.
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

                btnVerify.setEnabled(false);

                if (!hasLiveMc) {
                    // no connection setup created yet
                    this.setSyncAndResetEnableState(false);

                    // Offline editing locks the other graph tab, so edits happen in one view at a
                    // time: editing on the physical tab disables tab 1, and editing on tab 1
                    // disables tab 0.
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
                    // Light blue marks connecting or not yet synced; later checks may recolour the
                    // label in the same pass.
                    if (curState.connecting)
                        lblSectionName.setBackground(Workspace.colorLightBlue);

                    // Sync and reset are offered only after the controller has finished its
                    // initialisation, and both are turned off again while a sync runs.
                    if (curState.initDone) {
                        this.setSyncAndResetEnableState(true);

                        if (!curState.synched) {
                            // not synced yet
                            lblSectionName.setBackground(Workspace.colorLightBlue);
                            if (curState.syncing) {
                                btnSync.setEnabled(false);
                                btnReset.setEnabled(false);
                            }

                        } else {
                            // Verify is offered only once the controller is synced.
                            lblSectionName.setBackground(Workspace.colorSynced);
                            btnVerify.setEnabled(true);

                            // On the graph tabs of a synced controller, access level 3 gives full
                            // control and access level 5 only editable graphs, with no edit
                            // options.
                            if (selectedTpView == 0 || selectedTpView == 1) {
                                //
                                // synced.
                                //

                                if (getWorkspace().accessControl.isUserActionAllowed(3)) {
                                    // full control

                                    if (inEditMode == false) {

                                        // Outside edit mode both graph tabs stay open and the
                                        // graphs are editable but have no ports and cannot move or
                                        // resize.
                                        this.setEnabledIndex(0, true);
                                        this.setEnabledIndex(1, true);
                                        this.setGraphChangeableState(false);
                                        this.getPhysicalGraph().setEditable(true);
                                        if (this.getLogicalGraph() != null)
                                            this.getLogicalGraph().setEditable(true);
                                        
                                    } else {
                                        // In edit mode the graphs can change, self loops are
                                        // shown, sync and reset are turned off, and the tab not
                                        // being edited is locked.
                                        this.setGraphChangeableState(true);
                                
                                        getPhysicalNetworkView().makeSelfLoopsVisible();
                                        if (getLogicalNetworkView() != null)
                                            getLogicalNetworkView().makeSelfLoopsVisible();
                                        
                                        //
                                        // edit on
                                        //

                                        this.setSyncAndResetEnableState(false);
                                        this.setEditOptionsEnableState(true, true);

                                        if (this.getTpSelectedIndex() == PHYSICAL_VIEW)
                                            this.setEnabledIndex(1, false);
                                        else if (this.getTpSelectedIndex() == LOGICAL_VIEW)
                                            this.setEnabledIndex(0, false);

                                        // reapply style
                                        this.getPhysicalGraph().setEditable(true);
                                        // The physical and logical graphs are styled again here
                                        // because setGraphChangeableState only allows resizing for
                                        // non-connectable sections.
                                        this.getPhysicalGraph().setPortsVisible(true);
                                        this.getPhysicalGraph().setSizeable(false);
                                        this.getPhysicalGraph().setMoveable(true);

                                        if (this.getLogicalGraph() != null) {
                                            this.getLogicalGraph().setEditable(true);
                                            this.getLogicalGraph().setPortsVisible(true);
                                            this.getLogicalGraph().setSizeable(false);
                                            this.getLogicalGraph().setMoveable(true);
                                        }

                                        // Focus is requested on the physical graph and then on the
                                        // logical one; the later request normally wins, so the
                                        // logical graph takes focus whenever it exists.
                                        getPhysicalNetworkView().graph.setFocusable(true);
                                        getPhysicalNetworkView().graph.requestFocus();

                                        if (getLogicalNetworkView() != null) {
                                            getLogicalNetworkView().graph.setFocusable(true);
                                            getLogicalNetworkView().graph.requestFocus();
                                        }

                                        this.setFocusable(true);
                                    }

                                    // While an online save is in flight, the wait cursor shows and
                                    // save and edit stay off; otherwise the cursor returns and the
                                    // progress dialog is hidden.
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
                                    // Restricted users with action 5 allowed get editable graphs
                                    // without any edit buttons.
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
                    // The channel boxes can only change while offline.
                    this.cbCh1.setEnabled(false);
                    this.cbCh2.setEnabled(false);
                    this.cbCh3.setEnabled(false);
                    this.cbCh4.setEnabled(false);

                    // A saved controller state overrides the label colour with the synced colour.
                    if (curState.saved) {
                        lblSectionName.setBackground(Workspace.colorSynced);
                    }
                    // A detected reset disables sync, reset, verify and both edit buttons once and
                    // then clears the flag.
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

        // With the project view hidden, the physical tab is always disabled, and if it is still
        // selected the selection moves to tab 1.
        if (!getWorkspace().isShowProjectViewEnabled && useLogicalView) {
            this.setEnabledIndex(0, false);

            if (tpViews.getSelectedIndex() == 0) // physical disabled, switch to logical
                this.setSelectedIndex(1);
        }
        btnReprint.setVisible(getWorkspace().isInFactoryTestMode());
    }

    /**
     * Runs when the controller reports its routing table after a save; in edit mode without a save
     * click it only logs, otherwise it stores the zone table, redraws all three views from the
     * section, leaves edit mode and refreshes the controls.
     */
    private void setSavedComplete(boolean infinitSaveLoop) {
        if (getWorkspace().isInEditMode && !saveWasClicked) {
            logger.writeSevere("in edit or save was not clicked");
        } else {
            logger.writeInfo("Save finished, repositioning nodes");
            
            // save the updated zone table to serialized
            MasterController mc = getCurrentLiveMasterController();
    
            if (mc != null) {
                // The zone table is serialized onto the section only when the live controller has
                // at least one zone, so an empty table leaves the section's previous zones in
                // place.
                CopyOnWriteArrayList l = mc.getZones();
                if (l.iterator().hasNext()) {
                    ZoneTableSerialized sl = new ZoneTableSerialized();
                    sl.setZoneTable(l.iterator());
                    getCurOpenSection().setSerializedZones(sl);
                }
            }
            // Refreshes the zones dialog from the physical graph before the redraw.
            zonesdlg.updateZones(getGraphs()[PHYSICAL_VIEW]);
            
            // The argument passed through as infinitSaveLoop is the doSaveToDiskOnSaveDone flag
            // from the caller.
            getPhysicalNetworkView().redraw(NetworkView.Draw.ManualMerge, getCurOpenSection(), getWorkspace().isInEditMode,
                    infinitSaveLoop, false, false);
            
            if (getLogicalNetworkView() != null) {
                getLogicalNetworkView().redraw(NetworkView.Draw.ManualMerge, getCurOpenSection(), getWorkspace().isInEditMode,
                        infinitSaveLoop, false, false);
            }
    
            // redraw the flat view
            getFlatNetworkView().redraw(NetworkView.Draw.ManualMerge, getCurOpenSection(), getWorkspace().isInEditMode, false, false, false);
            
            // Leaving edit mode and clearing the save flag come after the redraw, and the control
            // refresh comes last so it sees both cleared.
            getWorkspace().isInEditMode = false;
            this.saveWasClicked = false;

            populateNetworkPanelOnChange();
        }
    }

    /**
     * changedState marks which state fields changed and newState holds their new values; the
     * handler runs on the event dispatch thread through invokeAndWait, so it must be delivered
     * from some other thread, because invokeAndWait cannot be called from the event dispatch
     * thread.
     */
    @Override
    public void masterControllerUpdateEvent(final MasterControllerState changedState,
            final MasterControllerState newState, Object data, final MasterController mc) {
        // State changes that only touch the activity field are not logged.
        if (changedState.activity == false) {
            String s = String.format("changed=%s, newState=%s", changedState, newState);
            logger.writeInfo(s);
        }

        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Events are ignored while the firmware wizard runs or when no section is
                        // open.
                        if (getWorkspace().busyWithFirmwareWizard) {
                            return;
                        }
                        
                        if (getCurOpenSection() == null)
                            return;
                        
                        getTpSelectedIndex();
    
                        // Connection changes stop the post-bulk timer, refresh controls, and
                        // redraw the section when a connection starts.
                        if (changedState.connecting) {
                            timerDelayAfterBulkSend.stop();
                            populateNetworkPanelOnChange();
                            if (newState.connecting)
                                NetworkPanel.this.redrawViews(getCurOpenSection(), false);                            
                        } else if (changedState.initDone) {
                            // Finishing initialisation enables sync and reset through the control
                            // refresh.
                            populateNetworkPanelOnChange();
                        
                        } else if (changedState.bulkSending) {
                            // The end of a bulk send drives the grouping handshake: after the
                            // grouping writes, entries 3 and 5 of every affected wallstat are read
                            // back; after those reads, the lists are emptied and the delayed
                            // redraw starts.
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
                                    // Fresh lists are assigned rather than cleared, so later
                                    // grouping calls start with empty queues.
                                    wsnToConfigureList = new ArrayList<>();
                                    wsnToUnConfigureList = new ArrayList<>();
                                    readyToWaitForReadDone = false;
                                    
                                    logger.writeWarning("read done");
                                    timerDelayedRedraw.start();
                                }
                                
                                // Every bulk send end pushes the 5 s verify timer back, so verify
                                // runs once after the last send.
                                timerDelayAfterBulkSend.restart();
                            }
                            
                        } else if (changedState.syncing) {
                            // Controls are refreshed when syncing starts and again when it ends,
                            // with a log line once the controller reports synced.
                            populateNetworkPanelOnChange();
    
                            if (newState.synched) logger.writeInfo("Sync Done");
                            populateNetworkPanelOnChange();
    
                        } else if (changedState.saving) {
                            if (newState.saved) {
                            }
                        } else if (changedState.routingTableReceived && newState.routingTableReceived) {
                            // The routing table arriving with its flag now set marks the end of an
                            // online save.
                            logger.writeInfo("->-> newState.routingTableReceived == true");
                            // The disk-save flag is passed through so the redraw calls can tell
                            // this save was a full save.
                            setSavedComplete(doSaveToDiskOnSaveDone);

                            // The node list's text export is written to the audit log after each
                            // save.
                            String text = nodePanel.toTextSetupExport();
                            Workspace.workspace.auditLogger.log(text, true);

                            // check if the just saved live section is empty
                            boolean emptySection = false;

                            // For a section that had no saved diffusers, the live-only groups are
                            // laid out, marked saved and relinked, and then recorded on the
                            // section by an online save that starts no network save.
                            if (getCurOpenSection().diffusers.size() == 0) {
                                // its empty
                                
                                emptySection = true;
                                
                                // position the live-only nodes
                                getPhysicalNetworkView().positionNggcsLogicalStyle(GroupingNetworkView.WhatToPosition.liveOnly);

                                // mark them all as saved
                                getPhysicalNetworkView().setAllLiveOnlyNggcToSaved();
                                
                                // The logical view is updated only when it exists.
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
                                // The flag is cleared before saving so a second routing table
                                // event cannot trigger another disk save; an empty section is
                                // always saved to disk.
                                doSaveToDiskOnSaveDone = false;
                                saveLiveMasterControllerToSaveNetwork();
                            }
                            
                            // Wraps the final redraw so it can run at once or after a delay;
                            // firstTimeEmpty reaches the physical and logical redraws, and the
                            // flat view is redrawn with no section.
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
                                    // Clears the firmware updating flag once the redraw has run.
                                    Workspace.nodeFirmwareUpdatingStarted = false;
                                }
                            }
                            
                            // The empty-section result decides how the physical and logical views
                            // redraw.
                            RedrawRunable redrawRunnable = new RedrawRunable(emptySection);
                            
                            int extra = 2;                            
                            // While node firmware updates are running, the redraw is deferred
                            // through LharRun.setTimeout with a wait message; otherwise it runs
                            // immediately on this thread.
                            if (Workspace.nodeFirmwareUpdatingStarted)
                                LharRun.setTimeout(parent, "Wait for final sync", "Please be patient.", redrawRunnable, 20);
                            else
                                redrawRunnable.run();
                            // Restarting the post-bulk timer schedules a verify 5 s after the save
                            // completes.
                            timerDelayAfterBulkSend.restart();
                        }
    
                        // On an error the panel leaves edit mode; data is an Object[] with the
                        // error type at index 0 and an optional message at index 1.
                        if (changedState.errorDetected) {
                            getWorkspace().isInEditMode = false;
                            Object[] l = (Object[]) data;
                            MasterController.ErrorOrInfoType errorTp = (MasterController.ErrorOrInfoType) l[0];
                            String s = null;
                            if (l.length > 1)
                                s = l[1] + "";
                            logger.writeInfo(errorTp + ": " + s);
                            // DEFAULT errors go to the output panel; RX_SDO_REQUEST errors are
                            // audit-logged and reported as a failed save.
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
                        // A reset leaves edit mode, flags the reset for the next control refresh
                        // and redraws the section.
                        if (changedState.resetDetected) {
                            getWorkspace().isInEditMode = false;
                            NetworkPanel.this.resetDetected = true;
                            populateNetworkPanelOnChange();
                            redrawViews(getCurOpenSection(), false);
                        }
                        // Losing the connection redraws the section without live data.
                        if (changedState.connected) {
                            timerDelayAfterBulkSend.stop();
                            if (newState.connected == false)
                                redrawViews(getCurOpenSection(), false);
                        }
                        
                        // When all channels report done, the node editor's progress bar is turned
                        // off.
                        if (changedState.doneOkOnAllChannels) {
                            logger.writeInfo("doneOkOnAllChannels - " + newState.toString());
                            nodeEditorPanel.updateProgressBar(false);
                        }
                        
                    } catch (OutOfMemoryError oom) {
                        // Out-of-memory errors and other exceptions are caught inside the task, so
                        // a failing update is logged and the dispatch thread keeps running.
                        String txt = "No more memory left"; 
                        logger.writeSevere(txt, oom);
                        NetworkPanel.this.getWorkspace().sextWriteToOutputPanel(txt);
                    } catch (Exception e) {
                        logger.writeSevere("Unhandled", e);
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures of invokeAndWait itself, including exceptions it rethrows from the
            // task.
            logger.writeSevere("State update error.", e);
        }
    }

    /**
     * One-shot redraw after the grouping read-back: refreshes the live controller's group, loop
     * and zone data, redraws the open section, and hides the "apgroup" progress dialog opened by
     * grouping.
     */
    private void timerDelayedRedrawActionPerformed() {                                          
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
        // The message type 2 equals JOptionPane.WARNING_MESSAGE.
        this.hideProgress();
        getWorkspace()
                .sextShowMessageDialog(
                        Messages.getString("NetworkPanel.71"), 
                        Messages.getString("NetworkPanel.72"), 
                        2);
    }

    /**
     * Stops itself, hides the bulk send and supply/exhaust progress dialogs, and verifies the
     * setup without switching to the verify tab.
     */
    private void timerDelayAfterBulkSendTick() {
        this.timerDelayAfterBulkSend.stop();
        ProgressDialog.hide("BulkSdoSender");
        ProgressDialog.hide("gradaSet");
        verifySetup(false);
    }

    /**
     * New channel nodes appear only in the flat view; stand-alone node groups are drawn in the
     * physical and logical views instead.
     */
    @Override
	public void channelUpdateEventNodeAdded(Channel.ChannelUpdateEvent evt) {
		getFlatNetworkView().safelyUpdateNode(evt.getNode());
	}

    /**
     * The logical view is drawn only when it exists.
     */
    @Override
	public void channelUpdateEventStandAloneNodeAdded(Channel.ChannelUpdateEvent evt) {
		getPhysicalNetworkView().safelyDrawLiveNodeGroup(evt.getNodeGroup());
		if(getLogicalNetworkView()!=null)
			getLogicalNetworkView().safelyDrawLiveNodeGroup(evt.getNodeGroup());
	}

    @Override
	public void channelUpdateEventLoopUpdated(Loop loop) {
	}

    /**
     * A channel reset triggers a full redraw of the open section, queued on the event dispatch
     * thread.
     */
    @Override
	public void channelUpdateEventReset(Channel ch) {
		safelyRedrawViews(getCurOpenSection());
	}

    public Section getCurOpenSection(){
		return getWorkspace().gextCurrentOpenSection();
	}

    /**
     * Shorthand for a ManualMerge redraw without fixing overlapping edges.
     */
    private void redrawViews(Section newSection,boolean runAfter){
		redrawViews(NetworkView.Draw.ManualMerge,newSection,runAfter,false);
	}

	/**
	 * With a project open, each view redraws the given section; only the physical view receives
	 * the overlap-fix flag. Without a project, all views are cleared.
	 */
	private void redrawViews(NetworkView.Draw nodeGroupDrawMode, Section newSection,boolean runAfter,boolean doFixOverlappingEdging){
		NetworkView view;
		
		if(getWorkspace().project!=null){
			
			for (int i=0; i<networkViews.length;i++){
				if(!useLogicalView && i==LOGICAL_VIEW){
					continue;
				}
				view=networkViews[i];
				// The physical view gets the overlap-fix flag in its fifth argument, where every
				// other view gets false.
				if(view instanceof PhysicalNetworkView)
					getPhysicalNetworkView().redraw(nodeGroupDrawMode,newSection,getWorkspace().isInEditMode,false,doFixOverlappingEdging,runAfter);
				else
					view.redraw(nodeGroupDrawMode,newSection,getWorkspace().isInEditMode,false,false,runAfter);
			}

		} else clearAllViews();
	}

    /**
     * Shorthand for a queued ManualMerge redraw.
     */
    private void safelyRedrawViews(final Section newSection){
		safelyRedrawViews(NetworkView.Draw.ManualMerge,newSection, false,false);
	}

	private void safelyRedrawViews(final NetworkView.Draw redrawType,final Section newSection,final boolean runAfter,final boolean doFixOverlappingEdging) {
		int counter=5;
		counter++;
		// Queued with invokeLater so callers on any thread can request a redraw; snapshot projects
		// are also verified and their node list refreshed, and controls are recomputed whenever a
		// project is open.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				redrawViews(redrawType,newSection,runAfter,doFixOverlappingEdging);
				if (getWorkspace().project!=null && getWorkspace().project.isSnapShot()) {
					verifySetup(false);
					getWorkspace().sextRefreshNodeListDuringSnapshot();	
				}
				if (getWorkspace().project != null ) populateNetworkPanelOnChange();
			}
		});
	}

    /**
     * Removes every cell from each existing view and replaces the physical background with the
     * image loaded from iconBlankStr.
     */
    private void clearAllViews() {
		for (int i=0; i<networkViews.length;i++){
			if(!useLogicalView && i==LOGICAL_VIEW)
				continue;

			networkViews[i].removeAllGraphCells();
		}
		ImageIcon icon = new ImageIcon(iconBlankStr);
		getPhysicalGraph().setBackgroundImage(icon);
	}

    /**
     * Queued version of clearAllViews for callers off the event dispatch thread.
     */
    public void safelyClearAllViews() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				clearAllViews();	
			}
		});
	}

	/**
	 * Each tick refreshes every cell view of each existing graph, drops its offscreen buffer and
	 * repaints it.
	 */
	protected void timerActionPerformed() {
		int index=0;
		int counter;
		
		for(index=0; index<graphs.length; index++){


			if(graphs[index]!=null){ // might be called before graph has been created

				// During a drag the refresh is skipped, so the cells being dragged are not reset
				// under the mouse.
				if(!thisPanel.mouseDrag){
					GraphLayoutCache graphLayoutCache = graphs[index].getGraphLayoutCache();
					graphLayoutCache.refresh(graphLayoutCache.getAllViews(), true);
					graphs[index].clearOffscreen();
					graphs[index].repaint();
					}else{
						counter=6;
						counter++;
				}
			}
		}
	}

	/**
	 * Runs for model edits on the physical and logical tabs only; a single changed zone edge with
	 * a non-zero zone and its changed flag set has its label spread along the connected edges at
	 * both ends.
	 */
	protected void model_changed(GraphModelEvent evt){
		if(ignoreModelChanges){
			return;

		}
		int activeGraph = getTpSelectedIndex();
		GraphModelEvent.GraphModelChange change = evt.getChange();
		// Tab 2 (flat) and tab 3 (node list) never carry zone edges that need relabelling.
		if (activeGraph==2 || activeGraph==3){

			return;

		}
		ZoneEdge zedge;

		JGraph graph = graphs[activeGraph];
		GraphLayoutCache graphLayoutCache = graph.getGraphLayoutCache();

		Object[] changed = change.getChanged();
		change.getInserted();
		// Changes touching more than one cell are ignored; only single-cell edits are relabelled.
		if(changed.length>1){			
			return;
		}
		boolean error = false;
		CellView changedCell;

		for (int index=0;index<changed.length;index++){

			// Non-edge cells and edges that are not zone edges are skipped.
			changedCell = graphLayoutCache.getMapping(changed[index], false);
			if(!(changedCell instanceof ZoneEdgeView)){
				continue;
			}

			zedge=((ZoneEdge)changedCell.getCell());
			PortView source = (PortView)((ZoneEdgeView)changedCell).getSource();
			PortView target = (PortView)((ZoneEdgeView)changedCell).getTarget();

			// Zone 0 edges and edges whose flag shows no change are left alone.
			if (zedge.getZoneNumber()==0) continue;
			if(!zedge.isChanged()) continue;

			try{
				// The walk starts from each end port with that same port as its stop point; any
				// failure is only recorded, and a single error dialog is shown afterwards.
				renameEdge((DefaultPort)source.getCell(),zedge,(DefaultPort)source.getCell(), !zedge.isAttachedToOfflineOnlyNggcsInZone());
				renameEdge((DefaultPort)target.getCell(),zedge,(DefaultPort)target.getCell(), !zedge.isAttachedToOfflineOnlyNggcsInZone());
			}catch (Throwable e) {
				error=true;
			}
		}

		// The error dialog is queued so that it does not open while the model event is still being
		// delivered.
		if (error){

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(parent,
							Messages.getString("NetworkPanel.73"), Messages.getString("NetworkPanel.74"),
							JOptionPane.ERROR_MESSAGE);
				}

			});

		}

		// The zones dialog is refreshed from the graph that changed.
		if(activeGraph==PHYSICAL_VIEW){
			zonesdlg.updateZones(getGraphs()[PHYSICAL_VIEW]);	
		}else if(activeGraph==LOGICAL_VIEW){
			zonesdlg.updateZones(getGraphs()[LOGICAL_VIEW]);								
		}

	}

	/**
	 * Walks outward from a port: each edge at the port visited before the first edge other than
	 * edgeToSet takes edgeToSet's user object; that other edge's far port then becomes the next
	 * start, and the recursion ends when no next edge exists or the walk comes back to curTarget.
	 */
	public void renameEdge(DefaultPort initialSource, ZoneEdge edgeToSet, DefaultPort curTarget, boolean bool){

		int activeGraph = getTpSelectedIndex();		
		GraphModel model = graphs[activeGraph].getModel();

		ZoneEdge nextEdge =null;
		DefaultPort nextDJ = null;
		Object zedge;

		// Edges are read from the model of the graph on the selected tab.
		Iterator i =model.edges(initialSource);


		while(i.hasNext()){
			zedge=i.next();
			((ZoneEdge)zedge).setUserObject(edgeToSet.getUserObject());
								
			
			// re-apply the edge's own line colour so its view is refreshed
			ignoreModelChanges=true;
			// Setting the edge's own line colour again forces its view to refresh with the new
			// label; ignoreModelChanges stops model_changed from treating this edit as a user
			// change.
			Hashtable map           = new Hashtable();
			GraphConstants.setLineColor(map,
				   GraphConstants.getLineColor(((ZoneEdge)zedge).getAttributes()));
			getActiveGraph().getGraphLayoutCache().editCell(((ZoneEdge)zedge), map);
			ignoreModelChanges=false;
			
			// The edge being copied from is skipped; the first other edge ends the loop.
			if(edgeToSet==zedge){
				continue;
			}else{
				nextEdge=(ZoneEdge)zedge;
				// The next port is the end of the found edge that is not initialSource; if both
				// ends differ from it, the source end is taken.
				if (nextEdge.getSource()!=initialSource){
					nextDJ=(DefaultPort)nextEdge.getSource();
				}else if (nextEdge.getTarget()!=initialSource){
					nextDJ=(DefaultPort)nextEdge.getTarget();
				}
				break;
			}

		}
		// Stops at curTarget, so a ring of edges returns to its start once instead of looping
		// forever.
		if (nextEdge!=null && nextDJ!=null && curTarget!=nextDJ)
			renameEdge(nextDJ,nextEdge,curTarget, bool);

	}

	/**
	 * Queued on the event dispatch thread; in the physical graph (index 0), each zone-0 edge whose
	 * source port has exactly one edge is coloured blue when that edge is live and orange when it
	 * is not.
	 */
	protected void giveZeroLoopsColor(){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				getTpSelectedIndex();
				int graphIndex = 0;
				// Always reads graph 0, whatever tab is selected.
				for (CellView view : graphs[graphIndex].getGraphLayoutCache().getRoots()) {
					if (view instanceof ZoneEdgeView) { // check is a zone edge
						ZoneEdge edge = (ZoneEdge)((ZoneEdgeView)view).getCell();
						if(edge.getZoneNumber()!=0){
							continue;
						}
						DefaultPort source = (DefaultPort)edge.getSource();
						// Ports with more than one edge are skipped.
						int edgeCount=source.getEdges().size();
						if(edgeCount!=1)
							continue;
						ZoneEdge edge1 = (ZoneEdge)source.getEdges().toArray()[0];
						Hashtable map2           = new Hashtable();
						// A port with a single edge has that same edge at index 0, so this tests
						// the edge being coloured.
						if(edge1.isLive()){	
							GraphConstants.setLineColor(map2, java.awt.Color.BLUE);
						}else{
							GraphConstants.setLineColor(map2, Color.orange);
						}
						try{
						graphs[graphIndex].getGraphLayoutCache().editCell(edge,map2);
						}catch(NullPointerException e){
							logger.writeSevere("zero loop colour change null exception",e);
						}
					}

				}

			}
		});
	}

	/**
	 * Checks the host and the nodes at levels 1 and 2 of every node group view in the given graph
	 * and returns the first whose serial matches, or null when none does.
	 */
	public Node findAnyNode(String serial, int activeGraph) {
		Node node = null;
		for (CellView view : graphs[activeGraph].getGraphLayoutCache().getRoots() ) {
			// Only node group views carry a node group user object; other roots are skipped.
			if (!(view instanceof NodeGroupView))
				continue;
			NodeGroupBase nodeGroupBase = (NodeGroupBase)((DefaultGraphCell) ((NodeGroupView)view).getCell()).getUserObject(); // get node group

			Node n;
			n = nodeGroupBase.gextHostNode();
			if (n!=null && n.getSerialNumber().equals(serial)){
				return n;
			}
			n = nodeGroupBase.gextNodeAtLevel(1);

			if (n!=null && n.getSerialNumber().equals(serial)){
				return n;
			}
			n = nodeGroupBase.gextNodeAtLevel(2);

			if (n!=null && n.getSerialNumber().equals(serial)){
				return n;
			}
		}

		return node;
	}

	/**
	 * Returns the host node of the first master group whose zone, read from the first zone edge on
	 * its port, equals zoneNumber; groups without a zone edge are skipped, and null means no
	 * master was found.
	 */
	public Node findZoneMaster(int zoneNumber, int activeGraph) {
		Node node = null;
		for (Object object : graphs[activeGraph].getRoots() ) {
			if(object instanceof NodeGroupGraphCell){
			NodeGroupGraphCell cell = (NodeGroupGraphCell)object;
			NodeGroupBase nodeGroupBase = cell.getNodeGroup(); // get node group
			// A group cell keeps its port at child 0 and its host node cell at child 1; this
			// method and the verify methods below rely on that layout.
			Node n = ((NodeInfo)((NodeGraphCell)cell.getChildAt(1)).getUserObject()).getNode();
			Iterator i = ((DefaultPort)cell.getChildAt(0)).edges();
			int zoneNumberOfCell=-1;
			while(i.hasNext()){
				Object edge = i.next();
				if(edge instanceof ZoneEdge){
					zoneNumberOfCell=((ZoneEdge)edge).getZoneNumber();
					break;
				}
			}
			if(zoneNumberOfCell==-1)
				continue;
			// Only groups that report themselves as master are candidates.
			if(nodeGroupBase.isMaster()){
				if(zoneNumber == zoneNumberOfCell)
					return n;
			}
			}
		}

		return node;
	}

    /**
     * The saved network belongs to the open project, so a project must be open.
     */
    private Network getSavedNetwork(){
		return getWorkspace().project.savedNetwork;
	}

	/**
	 * Copies the live controller into the saved network so the project holds what the network now
	 * runs, keeping node groups that exist only in the saved copy, and then writes the project.
	 */
	private void saveLiveMasterControllerToSaveNetwork(){

		// Stores the physical view's edge order on the section first; the flag is true when a tab
		// other than physical is selected.
		getPhysicalNetworkView().buildAndSetZoneEdgeOrdersOnSection(getCurOpenSection(), !isPhysicalViewActive());

		MasterController myMc;
		MasterController savedMc;
		boolean retry=true;
		int numTimes=0;

		// retry until the live master controller is found, giving up after 20 attempts
		while(retry){
			retry=false;

			MasterController liveMc = getCurrentLiveMasterController();

			// Each missing controller increments numTimes and loops again with no wait; once
			// numTimes passes 20, progress is hidden, the user is told, and nothing is saved.
			if(liveMc==null){
				String msg = "Not able to locate current live Mastercontroller.";
				logger.writeSevere(msg);
				retry=true;
				numTimes++;
				if(numTimes>20){
					hideProgress();
					getWorkspace().sextShowMessageDialog(
						Messages.getString("NetworkPanel.78"),
						Messages.getString("NetworkPanel.79"),
							JOptionPane.INFORMATION_MESSAGE);
					break;
				}
				continue;
			}

			// A clone is stored, so later live changes do not alter the saved copy.
			myMc =liveMc.clone();
			loggerForDraw.writeInfo("Updating masterController");
	
			// copy over all of the offline only node groups
			savedMc = getCurrentSavedMasterController();
			if(savedMc!=null){
				
				// Groups that exist only offline would be lost if the live clone replaced the
				// saved controller, so they are copied over.
				myMc.addSavedOnlyNodeGroups(savedMc);
			}
			
			// Marks the copy for saving.
			myMc.mustDoSave=true;
	
			// The boolean arguments to addMasterController are passed as true and false.
			getSavedNetwork().addMasterController(myMc, true, false);

			// Writes the project to disk.
			getWorkspace().project.save();
		}
		
	}

	/**
	 * Both progress helpers run on the event dispatch thread and keep the save checker timer
	 * paired with the dialog: showing starts retries and hiding stops them.
	 */
	private void hideProgress(){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try{
							progressDialog.setMessage(Messages.getString("NetworkPanel.80"));
							progressDialog.setVisible(false);
							timerSaveChecker.stop();
						}catch(Exception e){
							e.printStackTrace();
						}			
					}
		});

	}

    /**
     * Starts the two-minute retry timer together with showing the progress dialog.
     */
    private void showProgress(){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try{
							timerSaveChecker.start();
							progressDialog.setVisible(true);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
		});

	}

	/**
	 * Offline save: the editing view writes its edge order and offline host descriptors onto the
	 * section, the workspace is saved, controls are refreshed, and the logical and physical views
	 * are redrawn from the saved section.
	 */
	private void saveWhileOffline(){
		getEditingView().buildAndSetZoneEdgeOrdersOnSection(getCurOpenSection(), !isPhysicalViewActive());
		getEditingView().buildOfflineNodeGroupHostDescriptorsAndSetOnSection(getCurOpenSection(), !isPhysicalViewActive());

		// The true argument is passed to Workspace.save.
		getWorkspace().save(true);


		populateNetworkPanelOnChange();

		// The logical view is redrawn first, when it exists, and the physical view after it.
		if(getLogicalNetworkView()!=null)
			getLogicalNetworkView().redraw(NetworkView.Draw.ManualMerge,getCurOpenSection(),getWorkspace().isInEditMode,false,false,false);
		getPhysicalNetworkView().redraw(NetworkView.Draw.ManualMerge,getCurOpenSection(),getWorkspace().isInEditMode,false,false,false);
	}

	/**
	 * Builds the loop map and zone info from the editing view's edges and derives the
	 * cross-channel route table; if that fails, nothing is written and false is returned. With
	 * withDBSave false it only records edge order and host descriptors on the section; with true
	 * it also shows progress and starts the network save.
	 */
	private boolean saveWhileOnline(boolean withDBSave){
		logger.writeInfo("alsoSaveToNetwork=" + withDBSave);
		
		boolean result=true;
		RouteTable routeTable = new RouteTable();
		ZonesInfo zonesInfo;

		zonesInfo = new ZonesInfo();

		int myChannelAWaitTime =6;

		// Lets the physical view show which links changed before the tables are built.
		getPhysicalNetworkView().displayChangedLinks();
		// Fills routeTable and zonesInfo as a side effect; the route table from the channel links
		// is then derived from those two.
		HashMap<Integer,HashMap<String,HashMap<Integer, Integer>>> listOfLoopsToSet = buildListOfLoopsToSet(routeTable,zonesInfo);
		RouteTable channelRouteTable = new RouteTable();
		// Returns false when any routed zone lacks exactly one master and one setpoint group,
		// after telling the user which rule failed.
		boolean okToProceed=buildRouteTableFromChannelLinks(channelRouteTable,zonesInfo,routeTable);
		loggerForDraw.writeInfo("loops to set:" + listOfLoopsToSet.toString());

		if(okToProceed){

			if(withDBSave){
				showProgress();
			}
			// Any tab other than physical counts as the logical graph here.
			boolean isLogicalGraph = !isPhysicalViewActive();

			getEditingView().buildAndSetZoneEdgeOrdersOnSection(getCurOpenSection(), isLogicalGraph);	
			getEditingView().buildOfflineNodeGroupHostDescriptorsAndSetOnSection(getCurOpenSection(), !isPhysicalViewActive());
			populateNetworkPanelOnChange(); 

			// The disk-save flag is set before the network save starts, so the routing table reply
			// can find it.
			if(withDBSave){	
				doSaveToDiskOnSaveDone=true;
				getWorkspace().liveNetwork.startSave(listOfLoopsToSet,channelRouteTable);
				// Logs the loops and routes that were sent.
				this.displayData(listOfLoopsToSet,channelRouteTable);
			}

		} else result = false;

		return result;

	}

	/**
	 * Logs one line per channel, serial and type code with its loop number, then the route table;
	 * an empty loop map logs a single line saying so.
	 */
	private void displayData(HashMap<Integer,HashMap<String,HashMap<Integer, Integer>>> gList,RouteTable routeTable){
		Set<Integer> setChannelNumbers = gList.keySet();
		for (Integer channelNumber : setChannelNumbers) {
			HashMap<String,HashMap<Integer, Integer>> loopsToSet = gList.get(channelNumber);
			Set<String> nodeList = loopsToSet.keySet();
			for (String serial : nodeList) {
				HashMap<Integer, Integer> loops = loopsToSet.get(serial);
				Set<Integer> typeList = loops.keySet();
				for (Integer num : typeList) {
					Integer loopNr = loops.get(num);
					String msg = String.format("Ch%s, Serial=%s, TypeNr=%s, LoopNr=%s",
							channelNumber,serial,num,loopNr);
					loggerForZoning.writeInfo(msg);
				}
			}
		}
		if(setChannelNumbers.size()==0){
			loggerForZoning.writeInfo("loops to set size=0");
		}


		loggerForZoning.writeInfo(routeTable.toString());
	}

	/**
	 * Requires user action 4. Online with a connectable section, a manual-merge conflict, a looped
	 * edge or a star edge stops the save, after offering to remove the offending edges, so the
	 * user must save again; otherwise the online save runs. Offline or not connectable, edit mode
	 * ends and the section is saved locally.
	 */
	private void save(){
		boolean okToProceed=false;
		
		// okToProceed is always false here, so this block always runs.
		if(!okToProceed){
			okToProceed=true;
		// Users without action 4 only get a message.
		if(getWorkspace().accessControl.isUserActionAllowed(4)){
			if(getWorkspace().ixsOnline() && getWorkspace().gextCurrentOpenSection().connectable){
				
				// Conflict, loop and star checks come from the view being edited.
				int conflictCount = getEditingView().getConflictCount();
				boolean loops = getEditingView().containsLoopedEdges();
				boolean stars = getEditingView().contailsStarEdges();
				// Because && binds tighter than ||, loops or stars block the save in any draw
				// mode, while conflicts block it only in manual merge mode.
				if(getWorkspace().currentDrawMode==NetworkView.Draw.ManualMerge && conflictCount>0 ||
					loops || stars){
	
					if(JOptionPane.showConfirmDialog(this, 
							String.format(
									Messages.getString("NetworkPanel.85")+"\n\r" +
									Messages.getString("NetworkPanel.87")+":\r\n" +
									Messages.getString("NetworkPanel.89")+"\r\n" +
									Messages.getString("NetworkPanel.91")+"\r\n" +
									Messages.getString("NetworkPanel.93")+"\r\n" +
									Messages.getString("NetworkPanel.95")+"\r\n" +
									Messages.getString("NetworkPanel.97")+"\r\n\r\n" +
									Messages.getString("NetworkPanel.100")
									)
									,Messages.getString("NetworkPanel.101"), JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
						
						// Removal covers both views; the method then returns whatever the user
						// chose.
						getPhysicalNetworkView().removeAllEdgesWithOrConnectedToConflicts();
						getLogicalNetworkView().removeAllEdgesWithOrConnectedToConflicts();
					}
					return;
				} else if(getWorkspace().currentDrawMode==NetworkView.Draw.ManualMerge && (
						conflictCount>0 ||
						loops || stars)){
					return;
				}
	
				// The flag goes up before the refresh so the wait cursor shows and save and edit
				// disable while the tables are built.
				saveWasClicked=true;
				populateNetworkPanelOnChange();
	
				
				if(getCurOpenSection().connectable){
					// The view can veto the online save; a veto drops the flag and restores the
					// controls.
					if(getEditingView().doOnlineSaveCheck()){
						
						// Saved node groups no longer in the editing view are dropped from the
						// saved controller before the save.
						removeOfflineMcNodeGroupsNotInUseAnyMore();
							
						boolean success = saveWhileOnline(true);
	
						// After the save starts, the draw mode goes back to None and basic-view
						// host positions are removed from the project sections.
						getWorkspace().currentDrawMode=NetworkView.Draw.None;
						getWorkspace().removeProjectSectionsNgHostDescriptorPositionsIfBasicView();
						
						// A failed table build drops the save flag so the controls return to their
						// edit state.
						if(!success){
							saveWasClicked=false;
							populateNetworkPanelOnChange();
						}
						
					} else {
						saveWasClicked=false;
						populateNetworkPanelOnChange();
					}
				} else { //offline
					saveWhileOffline();
				}
			} else {
				// Offline, edit mode ends before the local save so the redraw inside
				// saveWhileOffline shows the read-only state.
				saveWasClicked=true;
				getWorkspace().isInEditMode=false;
				saveWhileOffline();
			}
		} else {
			JOptionPane.showMessageDialog(parent,
					Messages.getString("NetworkPanel.102")+getWorkspace().accessControl.getLevelString()+Messages.getString("NetworkPanel.103"), 
					Messages.getString("NetworkPanel.104"),
					JOptionPane.INFORMATION_MESSAGE);
		}
		}
	}

    /**
     * Removes from the saved controller every node group whose host type and serial no longer
     * appear in the editing view; nothing happens when there is no saved controller.
     */
    private void removeOfflineMcNodeGroupsNotInUseAnyMore() {

		MasterController savedMc = getCurrentSavedMasterController();
		if (savedMc==null) return;
		Vector<NodeGroupBase> savedNggList = savedMc.getAllNodegroups();

		ArrayList<NodeGroupBase> toDelNgList = new ArrayList<NodeGroupBase>();
		// Groups are collected first and removed afterwards, so the vector being walked is not
		// changed during the walk.
		for(NodeGroupBase savedNgg:savedNggList){
			if(!getEditingView().containsNodeGroupSerial(savedNgg.getHostNodeType(), savedNgg.getHostNodeSerial())){
				toDelNgList.add(savedNgg);
			}
		}
		for (NodeGroupBase nodeGroupBase : toDelNgList) {
			savedMc.removeNodeGroupEverywhere(nodeGroupBase.getUniqueNode());
		}
	}

	/** Called when btnSave is clicked. */
	protected void btnSave_actionPerformed(ActionEvent e) {
		save();
	}

	/**
	 * Requires user action 3. Online, a conflict check runs first and a result of 2 blocks
	 * editing; on a non-physical tab that holds live-only groups the user gets an information
	 * message, then edit mode starts and the controls are refreshed.
	 */
	private void edit(){
		if(getWorkspace().accessControl.isUserActionAllowed(3)){
			int conflictType=0;
			// Offline there is no conflict check, so conflictType stays 0 and editing is allowed.
			if(getWorkspace().ixsOnline()){
				conflictType=getEditingView().doConflictCheck();
			}

			if(conflictType!=2){

				boolean validMC =false;
				
				// Any non-physical tab counts as the logical view here, and the check reads the
				// logical view's live-only groups.
				if(isLogicalViewActive() && (getLogicalNetworkView().getAllLiveOnlyNggcs(NodeGroupBase.class)).size()>0)
						JOptionPane.showMessageDialog(this, String.format(Messages.getString("NetworkPanel.105")),
								Messages.getString("NetworkPanel.106"), JOptionPane.INFORMATION_MESSAGE);

			getWorkspace().isInEditMode=true;
			
			populateNetworkPanelOnChange();
			logger.writeInfo("edit pop");	
			}
		} else{
			JOptionPane.showMessageDialog(parent,
					Messages.getString("NetworkPanel.108")+getWorkspace().accessControl.getLevelString()+Messages.getString("NetworkPanel.109"), 
					Messages.getString("NetworkPanel.110"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

    protected void btnEdit_actionPerformed(ActionEvent e) {
		edit();
	}

	protected void tbtnEditActionPerformed( ActionEvent event ) {
		tbtnEdit.setOpaque(true);
		// Selecting the toggle edits and clearing it saves; setOpaque lets its edit-state
		// background colour show.
		if ( tbtnEdit.isSelected() ) {
			edit();
		} else {
			save();			
		}
	}

    protected void btnConnectActionPerformed( ActionEvent e ) {
		// Recreated if missing; shown only outside edit mode.
		if ( connectDialog == null) connectDialog = new Connect(parent, false);
		if ( getWorkspace().ixsInEditMode() == false ) {
			connectDialog.showNow();
		}
	}

    protected void btnSyncActionPerformed( ActionEvent e ) {
		// Needs a live controller, which holds whenever the button is enabled, because it is
		// enabled only after initialisation.
		getCurrentLiveMasterController().startSync(getWorkspace().isBasicSyncEnabled);
		populateNetworkPanelOnChange();
	}

    protected void btnResetActionPerformed( ActionEvent e ) {
		// Sync is disabled at once so it cannot start while the channel reset is pending.
		btnSync.setEnabled(false);
		getCurrentLiveMasterController().sendCommand(NetworkRequestType.ChannelReset);
	}

    protected void btnImportLiveActionPerformed( ActionEvent event ) {
		// Imports live-only groups by marking them saved in the editing view.
		getEditingView().setAllLiveOnlyNggcToSaved();
	}

    protected void btnNavigateUnconfActionPerformed( ActionEvent e ) {
		// Jumps to the next unconfigured or offline group in the editing view.
		getEditingView().jumpToNextUnconfiguredOrOfflineNg();
	}

    protected void btnCancelActionPerformed(ActionEvent evt) {
		cancel();
	}

    /**
     * Raises the selected view's scale step by 1 up to 20 and applies step/10, so step 12 gives
     * scale 1.2; the node list tab (index 3) is ignored.
     */
    private void zoomInAtSelectedIndex() {
		int selectedIndex = getTpSelectedIndex();
		if (selectedIndex < NUM_VIEWS) {
			if ( networkViews[selectedIndex].scale  < 20) {
				networkViews[selectedIndex].scale += 1;
			}
			// Floating-point division keeps the tenths; integer division would turn step 12 into
			// scale 1.
			double dl = networkViews[selectedIndex].scale/10.0;
			graphs[selectedIndex].setScale(dl);
		}
	}

    protected void btnZoomIn_actionPerformed(ActionEvent event) {
		zoomInAtSelectedIndex();
	}

    /**
     * Lowers the scale step by 1 down to 1, so the smallest scale is 0.1; step 10 becomes 9 and
     * the scale 0.9.
     */
    protected void btnZoomOut_actionPerformed(ActionEvent event) {
		int i = getTpSelectedIndex();
		if ( i < NUM_VIEWS) {
			if ( networkViews[i].scale  > 1) {
				networkViews[i].scale -= 1;
			}
			graphs[i].setScale(networkViews[i].scale/10.0);
		}
	}

    /**
     * Delegates the normal zoom level to the view itself.
     */
    protected void btnZoomNormal_actionPerformed(ActionEvent event) {
		int i = getTpSelectedIndex(); 
		if ( i < NUM_VIEWS) {
			networkViews[i].zoomNormal();
		}
	}

    /**
     * Lists wallstats that can be grouped with the selected node on its channel, passing channel
     * number plus one, and groups the chosen one when the dialog returns 0.
     */
    protected void miGroupSelectedDiffuserWithWirelessWallstat_actionPerformed( ActionEvent event ) {
		GroupToWirelessWallstat gzs = new GroupToWirelessWallstat(parent);
		int numberToDisplay = 5;
		Node node = getSelectedNode();
		if ( node != null ) {
			// The show-all setting is negated before it is passed, and this method requires a live
			// controller once a node is selected.
			gzs.init(getCurrentLiveMasterController().getAllWirelessWallstatsAvailableForGrouping(!Workspace.workspace.wirelessGroupingShowAllEnabled, 1+node.getChannelNumber(), node.getSerialNumber()), node, getCurrentLiveMasterController());
			gzs.setVisible(true);
			if ( gzs.dialogResult == 0 ) {
				groupWirelessWallstatWithDiffuser(gzs.filteredJList, node);
			}
		}
	}

    /**
     * Same flow starting from a selected wallstat: diffusers on its channel are listed, and the
     * wallstat's zone id, or 0 when it has none, is carried with it.
     */
    protected void miGroupSelectedWirelessWallstatWithDiffuser_actionPerformed( ActionEvent event ) {
		GroupToWirelessWallstat gzs = new GroupToWirelessWallstat(parent);
		WallStatNode wsn = (WallStatNode)getSelectedNode();
		if ( wsn != null ) {
			Zone z = getCurrentLiveMasterController().getZoneFromNode(wsn);
			int j = z != null ? z.getZoneId() : 0;
			NodeWithZone nwz = new NodeWithZone(wsn, j);
			gzs.init(getCurrentLiveMasterController().getAllDiffusersAvailableForWirelessGrouping(!getWorkspace().wirelessGroupingShowAllEnabled, 1+nwz.node.getChannelNumber(), wsn.getSerialNumber()), wsn, getCurrentLiveMasterController());
			gzs.setVisible(true);
			if ( gzs.dialogResult == 0 ) {
				groupWirelessWallstatWithDiffuser(gzs.filteredJList, nwz.node);
			}
		}
	}

	/**
	 * Ungroups every wallstat returned for the selected node's channel and serial; each ungroup
	 * queues a clearing write and shows the grouping progress dialog.
	 */
	private void autoUngroupMultippleWirelessWallStat() {
		if ( getCurrentLiveMasterController() != null ) {
			ArrayList nwzList = getCurrentLiveMasterController().getAllWirelessWallstatsAvailableForGrouping(false, 1+getSelectedNode().getChannelNumber(), getSelectedNode().getSerialNumber());
			int numMatched = nwzList.size();
			WallStatNode wsn = null;
			for ( int run = 0; run < numMatched; run++ ) {
				wsn = (WallStatNode)((NodeWithZone) nwzList.get(run)).node;
				unGroupWirelessWallstatFromDiffuser( parent, getCurrentLiveMasterController(), wsn);
			}
		}
	}

	/**
	 * Pairs the node with its zone id, or 0 without a zone; returns null and logs when no live
	 * controller exists.
	 */
	private NodeWithZone getSelectedNodeWithZone(Node currentNode) {
		NodeWithZone nwz = null;
		if ( getCurrentLiveMasterController() != null ) {
			Zone z  = getCurrentLiveMasterController().getZoneFromNode(currentNode.generateUniqueNodeData());
			int j = z != null ? z.getZoneId() : 0;
			nwz = new NodeWithZone(currentNode, j);
		} else {
			logger.writeSevere("live mc == null");
		}
		return nwz;
	}

    /**
     * Lists diffusers and wallstats available on the selected node's channel and stops with a
     * message if either list is empty; after the dialog returns 0, entry i of its diffuser list is
     * grouped with entry i of its wallstat list, so both lists must be the same length.
     */
    private void showWirelessWallstatGroupingDialog(boolean gropuBySerialNumber) {
		ArrayList nwzDiffuserList = null;
		ArrayList nwzWallstatList = null;
		GroupToMoreWirelessWallstats dlg = null;
		if ( getCurrentLiveMasterController() != null ) {
			Node currentNode = getSelectedNode();
			if ( currentNode != null ) {
				NodeWithZone fromNodeWithZone = getSelectedNodeWithZone(currentNode);
				nwzDiffuserList = getCurrentLiveMasterController().getAllDiffusersAvailableForWirelessGrouping(true, 1+fromNodeWithZone.node.getChannelNumber(), currentNode.getSerialNumber());
				nwzWallstatList = getCurrentLiveMasterController().getAllWirelessWallstatsAvailableForGrouping(true, 1+currentNode.getChannelNumber(), currentNode.getSerialNumber());
				// The diffuser list is checked first, so a lack of both reports only the missing
				// diffusers.
				if ( nwzDiffuserList.size() < 1 ) {
					JOptionPane.showMessageDialog(parent, Messages.getString("NetworkPanel.16"), Messages.getString("NetworkPanel.18"), JOptionPane.INFORMATION_MESSAGE);		
				} else if ( nwzWallstatList.size() < 1 ) {
					JOptionPane.showMessageDialog(parent, Messages.getString("NetworkPanel.20"), Messages.getString("NetworkPanel.22"), JOptionPane.INFORMATION_MESSAGE);		
				} else {	
					dlg = new GroupToMoreWirelessWallstats(parent);
					dlg.init(nwzDiffuserList, nwzWallstatList, getCurrentLiveMasterController(), gropuBySerialNumber);
					dlg.setVisible(true);
				}
				if (dlg != null && dlg.dialogResult == 0) {
					// Grouping by serial number asks for a further yes or no confirmation before
					// any write is sent.
					if ( gropuBySerialNumber ) {
						Icon[] buttonIcons = new Icon[]{null,null,null,null};
						String[] messages = new String[] {Messages.getString("NetworkPanel.25")};
						LharMessageDialog th = new LharMessageDialog(parent, Messages.getString("NetworkPanel.26"), messages, buttonIcons, LharMessageDialog.Option.YES_NO, new String[0]);
						th.show();
						if ( th.dialogResult == 0 ) {
							int size = dlg.diffuserNodeToGroupWithList.size();
							for (int i = 0; i < size; i++) {
								groupWirelessWallstatWithDiffuser( parent, getCurrentLiveMasterController(), dlg.diffuserNodeToGroupWithList.get(i), dlg.wallstatNodeToGroupList.get(i) );
							}
						}
					} else {
						int size = dlg.diffuserNodeToGroupWithList.size();
						for (int i = 0; i < size; i++) {
							groupWirelessWallstatWithDiffuser( parent, getCurrentLiveMasterController(), dlg.diffuserNodeToGroupWithList.get(i), dlg.wallstatNodeToGroupList.get(i) );
						}
					}
				}
			} else {
				logger.writeSevere("node == null");
			}
		}
	}

    protected void miGroupMoreWirelessWallstatWithDiffuser_actionPerformed( ActionEvent event ) {
		showWirelessWallstatGroupingDialog(false);
	}

    protected void miAutoUnMatchGroupMoreWirelessWallstatWithDiffuser_actionPerformed( ActionEvent event ) {
		String msg = Messages.getString("NetworkPanel.29");
		if ( JOptionPane.showConfirmDialog(parent, msg, Messages.getString("NetworkPanel.33"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION ) {
			autoUngroupMultippleWirelessWallStat();
		}
	}

    protected void miUnGroupWirelessWallstat_actionPerformed( ActionEvent event ) {
		MasterController mc = getCurrentLiveMasterController();
		Node node = getCurrentLiveMasterController().getNode(getSelectedNodeUniqueNode());
		if ( node != null ) {
			if ( node instanceof DiffuserNode ) {
				DiffuserNodeGroup dng = (DiffuserNodeGroup) mc.getNodeGroup(node.getSerialNumber(), node.getTypeCode());
				WallStatNode wsn = (WallStatNode) dng.getNode(7);
				unGroupWirelessWallstatFromDiffuser( parent, mc, wsn);
			} else if ( node instanceof WallStatNode ) {
				WallStatNode wsn = (WallStatNode) node;
				unGroupWirelessWallstatFromDiffuser( parent, mc, wsn );
			}
		}
	}

    /**
     * Groups the node with the wallstat chosen in the list; with nothing chosen nothing is sent,
     * and if the serial is not numeric the parse exception reaches the caller before any write is
     * queued.
     */
    private void groupWirelessWallstatWithDiffuser(FilteredJList<NodeWithZone> filteredJList, Node node) {
		NodeWithZone n = filteredJList.getSelectedValue();
		if ( n != null ) {
			// throws if the serial number is not numeric
			Long.parseLong(node.getSerialNumber()); 
			groupWirelessWallstatWithDiffuser( parent, getCurrentLiveMasterController(), node, n.node );
		}
	}

	/**
	 * Whichever argument is the diffuser, the wallstat now grouped with that diffuser's group is
	 * queued for clearing, then the new wallstat is written the diffuser's serial in entry 61,
	 * subindex 1; for diffuser "123" and wallstat W, W receives "123". The handshake flag makes
	 * the next end of a bulk send read the wallstats back.
	 */
	public void groupWirelessWallstatWithDiffuser( JFrame parent, MasterController mc, Node node, Node wallstatNode ) {
		ProgressDialog.show("apgroup", parent, Messages.getString("NetworkPanel.112"), Messages.getString("NetworkPanel.113"));
		WallStatNode toUngroupWsnNode = null;
		WallStatNode toGroupWsnNode = null;
		String data = null;
		// When the first argument is a diffuser, the second is the wallstat; otherwise the roles
		// are swapped and the second argument's serial finds the diffuser group.
		if ( node instanceof DiffuserNode ) {
			DiffuserNodeGroup dng = (DiffuserNodeGroup) mc.getDiffuserNodeGroup(node.getSerialNumber());
			if ( dng != null ) {
				toUngroupWsnNode = (WallStatNode) dng.getNode(7);
			}
			if ( toUngroupWsnNode != null ) {
				wsnToUnConfigureList.add(toUngroupWsnNode);
				logger.writeWarning(toUngroupWsnNode.getSerialNumber());
			}
			toGroupWsnNode = (WallStatNode)wallstatNode;
			data = node.getSerialNumber();
		} else {
			DiffuserNodeGroup dng = (DiffuserNodeGroup) mc.getDiffuserNodeGroup(wallstatNode.getSerialNumber());
			if ( dng != null ) {
				toUngroupWsnNode = (WallStatNode) dng.getNode(7);
			}
			if ( toUngroupWsnNode != null ) {
				wsnToUnConfigureList.add(toUngroupWsnNode);
				logger.writeWarning(toUngroupWsnNode.getSerialNumber());
			}
			toGroupWsnNode = (WallStatNode)node;
			data = wallstatNode.getSerialNumber();
		}
		// the wallstat previously grouped with the diffuser is released first
		if ( toUngroupWsnNode != null ) {
			mc.requestSdoRequestSingleWrite(toUngroupWsnNode, 61, 1, "00000000");
		}
		// Written to the new wallstat whether or not an older one was released.
		mc.requestSdoRequestSingleWrite(toGroupWsnNode, 61, 1, data);
		// The flag is set after queuing, so the next bulk send end starts the read-back.
		readyToWaitForWriteDone = true;
		if ( toGroupWsnNode != null ) {
			wsnToConfigureList.add(toGroupWsnNode);
		}
	}

	/**
	 * Clears the wallstat's grouping with the same entry 61 write of "00000000" and queues it for
	 * read-back; the handshake flag is set even when the wallstat is null.
	 */
	public void unGroupWirelessWallstatFromDiffuser( JFrame parent, MasterController mc, WallStatNode wallstatNode) {
		ProgressDialog.show("apgroup", parent, Messages.getString("NetworkPanel.112"), Messages.getString("NetworkPanel.113"));
		if ( wallstatNode != null ) {
			mc.requestSdoRequestSingleWrite(wallstatNode, 61, 1, "00000000");
			wsnToConfigureList.add(wallstatNode);
		}
		readyToWaitForWriteDone = true;
	}

    /**
     * Keeps asking for a search text, prefilled with the last entry, until the user cancels; each
     * hit zooms to the node, and each miss shows a message and asks again.
     */
    protected void btnSearch_actionPerformed( ActionEvent evt ) {
		boolean run = true;
		int i = getTpSelectedIndex();
		if ( i < NUM_VIEWS) {
			NetworkView nettworkView = networkViews[i];
			String value = null;
			while ( run ) {
				value = JOptionPane.showInputDialog(parent, Messages.getString("NetworkPanel.116"), value);
				if ( value != null ) {
					Node node = nettworkView.findNode(value);
					if ( node != null) {
						nettworkView.zoomNode( value, node.getTypeCode());
					} else {
						String mgs = String.format( Messages.getString("NetworkPanel.117") + " '%s'", value);
						JOptionPane.showMessageDialog(parent, mgs, Messages.getString("NetworkPanel.119"), JOptionPane.INFORMATION_MESSAGE);
					}
				} else {
					run = false;
				}
			}
		}
	}

    /**
     * Opens the add dialog centred on the parent; after it returns 0, one unconfigured diffuser,
     * PCD, access point or fan coil group is created on the chosen channel, or a message appears
     * if no serial was given.
     */
    protected void btnAddNode_ActionPerformed( ActionEvent evt ) {
		AddNewHostNodeDlg dlg = new AddNewHostNodeDlg(parent, true, getEditingView());
		Point p = parent.getLocation();
		dlg.setLocation(parent.getWidth()/2 - dlg.getWidth()/2 + p.x, parent.getHeight()/2 - dlg.getHeight()/2 + p.y);
		dlg.pack();
		dlg.setVisible(true);
		if ( dlg.dialogResult == 0 ) {
			// Only the first kind the dialog reports is created.
			if ( dlg.mustAddDiffuser()) {
				String data = dlg.getSerial();
				if ( data != null ) {
					getEditingView().createUnconfiguredDiffuserNggc(dlg.getChannel(), data, true, true);
				} else {
					getWorkspace().sextShowMessageDialog(Messages.getString("NetworkPanel.120"), Messages.getString("NetworkPanel.121"), JOptionPane.INFORMATION_MESSAGE);				
				}
			} else if ( dlg.mustAddPcd() ) {
				String data = dlg.getSerial();
				if ( data != null ) {
					getEditingView().createUnconfiguredPcdNggc(dlg.getChannel(), data, true, true);
				} else {
					getWorkspace().sextShowMessageDialog(Messages.getString("NetworkPanel.122"), Messages.getString("NetworkPanel.123"), JOptionPane.INFORMATION_MESSAGE);				
				}
			} else if ( dlg.mustAddAccessPoint() ) {
				String data = dlg.getSerial();
				if ( data != null ) {
					getEditingView().createUnconfiguredAccessPointNggc(dlg.getChannel(), data, true, true);
				} else {
					getWorkspace().sextShowMessageDialog(Messages.getString("NetworkPanel.124"), Messages.getString("NetworkPanel.125"), JOptionPane.INFORMATION_MESSAGE);				
				}
			} else if ( dlg.mustAddFanCoil() ) {
				String data = dlg.getSerial();
				if ( data != null ) {
					getEditingView().createUnconfiguredFanCoilNggc(dlg.getChannel(), data, true, true);
				} else {
					getWorkspace().sextShowMessageDialog(Messages.getString("NetworkPanel.124"), Messages.getString("NetworkPanel.125"), JOptionPane.INFORMATION_MESSAGE);				
				}
			}
		}
	}

    protected void btnDelete_ActionPerformed( ActionEvent evt ) {
		deleteSelectedNodeGroupOrSections();
	}

    /**
     * The zones dialog is centred on this panel and shown or hidden to match the toggle, with its
     * zones refreshed from the physical graph each time.
     */
    protected void tbtnAvailableZones_ActionPerformed( ActionEvent event ) {
		Point p = parent.getLocation();
		zonesdlg.setLocation(getWidth()/2 - zonesdlg.getWidth()/2 + p.x, getHeight()/2 - zonesdlg.getHeight()/2 + p.y);
		zonesdlg.updateZones(getGraphs()[PHYSICAL_VIEW]);
		zonesdlg.setVisible(tbtnAvailableZones.isSelected());	
	}

    /**
     * Scrolls to the root at index roots.length / 2, so with 7 roots the fourth (index 3) is
     * shown; an empty graph or the node list tab does nothing.
     */
    protected void zoomScrollToCenterCell() {
		int i = getTpSelectedIndex();
		if ( i < NUM_VIEWS ) {
			Object cell = null;
			CellView roots[] = graphs[i].getGraphLayoutCache().getRoots();
			int run = 0;
			for (CellView cellView : roots) {
				if ( run >= roots.length/2 ) {
					cell = cellView.getCell();
					graphs[i].scrollCellToVisible(cell);
					break;
				}
				run++;
			}
		}
	}

    /**
     * Shift or Ctrl attach their wheel listener only when the graph has no wheel listener yet, so
     * one modifier mode is active at a time; Ctrl also slows scrolling to 4 per unit; Delete
     * removes the selected edges.
     */
    protected void graph_keyPressed( KeyEvent event ) {
		int i = getTpSelectedIndex();
		switch ( event.getKeyCode() ) {
		case KeyEvent.VK_SHIFT :
			if ( graphs[i].getMouseWheelListeners().length == 0 ) {
				graphs[i].addMouseWheelListener( shiftmousewheelListener);
			}
			break;
		case KeyEvent.VK_CONTROL :
			if ( graphs[i].getMouseWheelListeners().length == 0 ) {
				// The slower unit increment is restored to 16 on Ctrl release or focus loss.
				getGraphScrollPane(i).getVerticalScrollBar().setUnitIncrement(4);
				graphs[i].addMouseWheelListener( ctrlmousewheelListener);
			}
			break;
		case KeyEvent.VK_DELETE :
			deleteSelectedEdges(graphs[i]);
			break;
		}
	}

	/**
	 * Returns the physical view on tab 0 and the logical view on any other tab, including the flat
	 * and node list tabs.
	 */
	private GroupingNetworkView getEditingView() {
		if ( isPhysicalViewActive() ) {
			return getPhysicalNetworkView();
		}
		return getLogicalNetworkView();
	}

    /**
     * Returns null on the node list tab; callers that read the selection from the result need a
     * graph tab selected.
     */
    public JGraph getActiveGraph()  {
		JGraph graph = null;
		switch(getTpSelectedIndex()) {
		case PHYSICAL_VIEW :
			graph = getPhysicalGraph();
			break;
		case LOGICAL_VIEW :
			graph = getLogicalGraph();
			break;
		case FLAT_VIEW :
			graph = getFlatGraph();
			break;
		}
		return graph;
	}

    /**
     * Logs each check at fine level.
     */
    private boolean isPhysicalViewActive() {
		if ( getTpSelectedIndex() == PHYSICAL_VIEW ) {
			logger.writeFine(true);
			return true;
		}
		logger.writeFine(false);
		return false;
	}

    private boolean isLogicalViewActive() {
		return !isPhysicalViewActive();
	}

    private boolean isNetworkViewActive() {
		if ( getTpSelectedIndex() == FLAT_VIEW ) {
			logger.writeFine(true);
			return true;
		}
		logger.writeFine(false);
		return false;		
	}

	// without the logical view tab, tab 1 shows the flat view
	private int getTpSelectedIndex() {
		// Maps the visible tab to a view index so callers can index the view arrays directly.
		int index = tpViews.getSelectedIndex();
		if ( NetworkPanel.useLogicalView == false ) {
			if ( index == 1 ) {
				index++;
			}
		}
		return index;
	}

    /**
     * Finds the scroll pane around the graph by walking up its parents.
     */
    private JScrollPane getGraphScrollPane(int i) {
		return (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, graphs[i]);
	}

    /**
     * Restores normal wheel scrolling on the current graph; the node list tab is skipped.
     */
    protected void removeMouseWheelListeners() {
		int i = getTpSelectedIndex();
		if ( i < NUM_VIEWS ) {
			getGraphScrollPane(i).getVerticalScrollBar().setUnitIncrement(16);
			graphs[i].removeMouseWheelListener( ctrlmousewheelListener);
			graphs[i].removeMouseWheelListener( shiftmousewheelListener);
		}
	}

    /**
     * Releasing the modifier removes its wheel listener, and Ctrl also restores the 16 pixel
     * scroll step.
     */
    protected void graph_keyReleased( KeyEvent event ) {
		int i = getTpSelectedIndex();
		switch ( event.getKeyCode() ) {
		case KeyEvent.VK_SHIFT : 
			graphs[i].removeMouseWheelListener( shiftmousewheelListener);			
			break;
		case KeyEvent.VK_CONTROL :
			getGraphScrollPane(i).getVerticalScrollBar().setUnitIncrement(16);
			graphs[i].removeMouseWheelListener( ctrlmousewheelListener);
			break;
		}

	}

	/**
	 * Runs only in edit mode with ports visible; edges attached to offline-only groups are kept,
	 * and every other selected zone edge is removed after its end ports get a self edge where the
	 * view decides one is needed.
	 */
	public void deleteSelectedEdges(JGraph m_x_NetworkGraph)
	{
		if (getWorkspace().isInEditMode) {
			GraphModel model = m_x_NetworkGraph.getModel();
			ArrayList<ZoneEdge> toDelete = new ArrayList<ZoneEdge> ();
			
			// Ports are visible only while the graph is changeable, so this checks for an editable
			// graph.
			if ((!m_x_NetworkGraph.isSelectionEmpty()) && (m_x_NetworkGraph.isPortsVisible())) {
				Object []selectedCells = m_x_NetworkGraph.getSelectionCells();
				
				for (int i = 0; i < selectedCells.length; i++) {
					if (selectedCells[i] instanceof ZoneEdge) {
						ZoneEdge item = ((ZoneEdge)selectedCells[i]);
						if (!item.isAttachedToOfflineOnlyNggc()) {
							toDelete.add(item);
						}
					}
				}

			}
			
			// create self edges where needed on the ports of the edges that are to be removed.
			for (ZoneEdge zoneEdge : toDelete) {
				// The whole delete list is passed in so the view can judge which edges remain on
				// each port.
				NodeGroupPort selfEdgeAssociated = (NodeGroupPort) zoneEdge.getSource();
				getEditingView().createSelfEdgeIfNeeded(model, selfEdgeAssociated, zoneEdge, toDelete);				
				selfEdgeAssociated = (NodeGroupPort) zoneEdge.getTarget();
				getEditingView().createSelfEdgeIfNeeded(model, selfEdgeAssociated, zoneEdge, toDelete);				
			}
			
			// All edges are removed in one model call, which yields one model event.
			model.remove(toDelete.toArray());
		}
	}

	/**
	 * The argument is not read; the method returns the first node or group cell in the active
	 * graph's selection, or null.
	 */
	public Object getSelectedCellToDisplay(Object[] selectedCells) {
		Object[] selectedCells2 = getActiveGraph().getSelectionCells();
		for (int i = 0; i < selectedCells2.length; i++) {
			Object item = selectedCells2[i];
			if ((item instanceof NodeGraphCell) 
					|| (item instanceof NodeGroupGraphCell)) 
			{
				return item; 
			}
		}
		return null;
	}

	/**
	 * Node cells always install into the editor and show it unless links are being built; group
	 * cells install too, but while links are being built the flag is cleared instead of showing
	 * the editor.
	 */
	public void showSdoNodeEditorforSelected(Object item) {
		getTpSelectedIndex();

		if ((item instanceof NodeGraphCell)) {
			NodeGraphCell element = (NodeGraphCell)item;
			nodeEditorPanel.installAttributes(element);
			if (!getWorkspace().isBusyWithLinkBuilding) {
				getWorkspace().sextShowHideNodeEditor(true);
			}
			
		}
		if ((item instanceof NodeGroupGraphCell)) {
			NodeGroupGraphCell element = (NodeGroupGraphCell)item;
			nodeEditorPanel.installAttributes(element);
			// A group selected during link building consumes the link building flag rather than
			// opening the editor.
			if (getWorkspace().isBusyWithLinkBuilding) {
				getWorkspace().isBusyWithLinkBuilding = false;
			} else {
				getWorkspace().sextShowHideNodeEditor(true);
			}
		}
	}

    /**
     * True when any selected cell is a zone edge.
     */
    private static boolean isLinkAlsoSelected(Object[] selectedCells) {
		for (int i = 0; i < selectedCells.length; i++) {
			if (selectedCells[i] instanceof ZoneEdge) {
				return true;
			}
		}
		return false;
	}

	/**
	 * On a selection that adds cells, the editor shows the first selected node or group, unless
	 * edit mode is on and an edge is also selected; otherwise, and on deselection, the editor is
	 * cleared and hidden.
	 */
	protected void graph_valueChanged(GraphSelectionEvent selectionEvent) {
		selectionEvent.getCell();
		if (selectionEvent.isAddedCell()) {
			Object[] selectedCells = selectionEvent.getCells();
			
			Object itemToDisplay = getSelectedCellToDisplay(selectedCells);
			boolean showOnlyEditTab = isLinkAlsoSelected(selectedCells);
			if ((itemToDisplay != null) && ((!getWorkspace().isInEditMode) || (!showOnlyEditTab)))  {
				showSdoNodeEditorforSelected(itemToDisplay);
				// The scroll happens 500 ms later, after the editor has appeared.
				timerDelayedScrollToFit.start();
			}
			else 
			{
				nodeEditorPanel.installAttributes();				
				getWorkspace().sextShowHideNodeEditor(false);
			}
		}			
		else 
		{
			nodeEditorPanel.installAttributes();				
			getWorkspace().sextShowHideNodeEditor(false);
		}
	}

	/**
	 * True when every group shares the first group's zone id; an empty list counts as one zone.
	 */
	private boolean isInSameZone(List<NodeGroupBase> selectedNodes) {
		Integer zoneId = null;
		for (NodeGroupBase nodeGroupBase : selectedNodes) {
			if ((zoneId != null) && (nodeGroupBase.getZoneId() != zoneId.intValue())) {
				return false;
			}
			zoneId = nodeGroupBase.getZoneId();
		}
		return true;
	}

	/**
	 * Only the physical and logical tabs qualify; selected diffusers must be live, non-empty and
	 * in one zone, or a warning is shown. A wizard then collects the group, setpoint mode and flow
	 * limits, and the results are written to the onboard masters and diffusers.
	 */
	private void configureSelectedDiffusersAsSupplyOrExhaust(boolean supply)
	{
		String errorTitle = Messages.getString("NetworkPanel.61");
		// Null means the panel is hidden, the tab is not a graph tab, or an offline group was
		// selected (in which case a message was already shown).
		List<NodeGroupBase> selectedNodes = getSelectedDiffuserNodeGroups(Messages.getString("NetworkPanel.82"));
		if (selectedNodes != null) {
			if (selectedNodes.size() > 0) {
				if (isInSameZone(selectedNodes)) 
				{
					// Pages run in the order search, setpoint mode, then flow limits; the setpoint
					// page reads the group chosen on the search page.
					AutoWizardPanels autoWizard = new AutoWizardPanels(parent);
					NodeSearchPanel pane1 = new NodeSearchPanel(selectedNodes);				
					SetpointModeSetup pane3 = new SetpointModeSetup(pane1);
					FlowMinMaxSetup pane2 = new FlowMinMaxSetup(selectedNodes);

					String supplyExhaustString = supply ? Messages.getString("NetworkPanel.83") : Messages.getString("NetworkPanel.84");

					// The title names supply or exhaust from the given flag.
					autoWizard.initialize(String.format(Messages.getString("NetworkPanel.86"), supplyExhaustString), new LharPanel[]{pane1, pane3, pane2});
				
					autoWizard.setVisible(true);
					if (autoWizard.dialogResult == 0) 
					{	
						Ref<Boolean> result = new Ref<Boolean>(false);
						// Flow limits are keyed by diffuser neck size in millimetres.
						HashMap<?, FlowMinMaxSetup.FlowInfo> neckSizeToFlow = pane2.getFlowSetup(result);
						
						ProgressDialog.show("gradaSet", parent, Messages.getString("NetworkPanel.88"), Messages.getString("NetworkPanel.90")); //$NON-NLS-1$
					
						// The group chosen in the wizard provides the onboard master that receives
						// the setpoint mode, setpoint and offset writes.
						DiffuserNodeGroup selectedNodeGroup = (DiffuserNodeGroup) pane1.getSelectedNodeGroupBase();
						DiffuserNode groupHostDiffuser = selectedNodeGroup.gextDiffuserNode();
						OnboardMasterNode groupOmcu = selectedNodeGroup.gextOnboardMasterNode();
						String setpointMode = pane3.getSelectedSetpointMode();
						
						// Setpoint Mode
						SdoRequest sdoRequest = new SdoRequest(groupOmcu.getSdoList().getSdoByIndex(53), true, true);
						// SDO writes are queued on the node's request list with single addressing.
						sdoRequest.setFieldValueAtIndex(1, setpointMode);
						groupOmcu.requestSdoRequest(NetworkRequestType.Write, AddrType.Single, sdoRequest);

						// Flow Setpoint %VAL
						sdoRequest = new SdoRequest(groupOmcu.getSdoList().getSdoByIndex(52), true, true);
						sdoRequest.setFieldValueAtIndex(1, pane3.getFlowSetpointPercVal());
						groupOmcu.requestSdoRequest(NetworkRequestType.Write, AddrType.Single, sdoRequest);
						
						// Flow Offset %VAL
						sdoRequest = new SdoRequest(groupOmcu.getSdoList().getSdoByIndex(54), true, true);
						sdoRequest.setFieldValueAtIndex(1, pane3.getFlowOffsetPercVal());
						groupOmcu.requestSdoRequest(NetworkRequestType.Write, AddrType.Single, sdoRequest);
						
						// Every selected diffuser is retyped and gets its neck size's flow limits;
						// groups other than the chosen one also have their onboard master's
						// setpoint mode set to Off.
						for (NodeGroupBase nodeGroupBase : selectedNodes) {
							DiffuserNodeGroup diffuserNodeGroup = (DiffuserNodeGroup) nodeGroupBase;

							DiffuserNode diffuserNode = diffuserNodeGroup.gextDiffuserNode();
							OnboardMasterNode onboardMasterNode = diffuserNodeGroup.gextOnboardMasterNode();

							// A neck size with no entry in the map gives null here, and the later
							// min and max reads need a non-null entry.
							FlowMinMaxSetup.FlowInfo flowInfo = neckSizeToFlow.get(diffuserNode.getNeckSizeMM());
							
							// Node types are loaded again for each diffuser.
							ArrayList<NodeType> nodeTypes = ConfigurationWrite.loadNodeTypes(this);
							changeGradaDiffuserSupplyExhaustType(supply, diffuserNode, nodeTypes);

							// Switch the setpoint mode off on the onboard masters of the groups other than the selected one
							if ((!diffuserNode.getSerialNumber().equals(groupHostDiffuser.getSerialNumber())) && (onboardMasterNode != null)) 
							{
								sdoRequest = new SdoRequest(onboardMasterNode.getSdoList().getSdoByIndex(53), true, true);
								sdoRequest.setFieldValueAtIndex(1, "Off");
								onboardMasterNode.requestSdoRequest(NetworkRequestType.Write, AddrType.Single, sdoRequest);
							}

							// Min Max Flow is applied to all
							sdoRequest = new SdoRequest(diffuserNode.getSdoList().getSdoByIndex(42), true, true);
							sdoRequest.setFieldValueAtIndex(0x01, flowInfo.minFlow);
							sdoRequest.setFieldValueAtIndex(0x02, flowInfo.maxFlow);
							diffuserNode.requestSdoRequest(NetworkRequestType.Write, AddrType.Single, sdoRequest);
						}
					}
					// The wizard is disposed whether it was accepted or cancelled.
					if (autoWizard != null) { autoWizard.dispose(); }
				}
				else {
					JOptionPane.showMessageDialog(NetworkPanel.this, Messages.getString("NetworkPanel.99"), errorTitle, JOptionPane.WARNING_MESSAGE);
				}
			}
			else {
				JOptionPane.showMessageDialog(NetworkPanel.this, Messages.getString("NetworkPanel.222"), errorTitle, JOptionPane.WARNING_MESSAGE);
			}
		}
		else {
			JOptionPane.showMessageDialog(NetworkPanel.this, Messages.getString("NetworkPanel.94"), errorTitle, JOptionPane.WARNING_MESSAGE);
		}		
	}

	/**
	 * Only runs when the loaded node types contain the supply or exhaust entry; the sub type found
	 * for type number 9 (supply) or 10 (exhaust) and the diffuser's neck size supplies the
	 * configuration values sent for entries 47 and 54 to 58, and entry 49 is written "Supply" or
	 * "Exhaust" in between.
	 */
	private void changeGradaDiffuserSupplyExhaustType(boolean supply, DiffuserNode diffuserNode, ArrayList<NodeType> nodeTypes) 
	{
		DiffuserNode diffuser = diffuserNode;
		if (ConfigurationWrite.getFromList(nodeTypes, supply ? Messages.getString("NetworkPanel.96") : Messages.getString("NetworkPanel.98")) != null) { //$NON-NLS-1$ //$NON-NLS-2$
			int typeNo = supply ? 9 : 10;
			String neckSize = String.valueOf(diffuserNode.getNeckSize());
			
			Ref<Integer> index = new Ref<Integer>(0);
			Ref<NodeSubType> nodeSubType = new Ref<NodeSubType>(null);
			// The lookup fills the index and sub type references; the sub type found is used for
			// every configuration send below.
			ConfigurationWrite.lookupNodeSubType(index, nodeSubType, nodeTypes, typeNo, neckSize);
			NodeType nodeType = nodeTypes.get(18);
			NodeSubType nodeSubType1 = nodeSubType.get();
			
			// The 1 and 2 passed to each send stay the same across all entries.
			ConfigurationWrite.readFromConfigurationAndSendSdoRequest(diffuserNode, nodeSubType1, 47, 1, 2);
			
			// Point Configuration 
			{
				// change the Point Configuration here
				String value = supply ? "Supply" : "Exhaust";
				
			    SdoRequest sdoRequest = new SdoRequest(diffuser.getSdoList().getSdoByIndex(49), true, true);
				sdoRequest.setFieldValueAtIndex(1, value);
				diffuser.requestSdoRequest(NetworkRequestType.Write, AddrType.Single, sdoRequest);
			}

			ConfigurationWrite.readFromConfigurationAndSendSdoRequest(diffuserNode, nodeSubType1, 54, 1, 2);
			ConfigurationWrite.readFromConfigurationAndSendSdoRequest(diffuserNode, nodeSubType1, 55, 1, 2);
			ConfigurationWrite.readFromConfigurationAndSendSdoRequest(diffuserNode, nodeSubType1, 56, 1, 2);
			ConfigurationWrite.readFromConfigurationAndSendSdoRequest(diffuserNode, nodeSubType1, 57, 1, 2);
			ConfigurationWrite.readFromConfigurationAndSendSdoRequest(diffuserNode, nodeSubType1, 58, 1, 2);
		}
	}

    private boolean isAnDiffuserSelected() {
		UniqueNode uniqueNode = getSelectedNodeUniqueNode();
		// A single selection whose host node has type code 10 counts as a diffuser.
		if ((uniqueNode != null) && (uniqueNode.typeCode == 10)) {
			return true;
		}
		return false;
	}

    private boolean isAnWirelessWallstatSelected() {
		Node retval = getSelectedNode();
		// Type code 7 counts only when the node is also wireless.
		if ((retval != null) && (retval.getTypeCode() == 7) && (retval.isWirelessDevice())) {
			return true;
		}
		return false;
	}

    private boolean isAnAccessPointSelected() {
		Node retval = getSelectedNode();
		// Compares the live node's type with the access point type.
		if ((retval != null) && (retval.getNodeType() == za.co.tellalix.bacs.net.mlm.NodeType.NodeTypes.AccessPoint)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the live node for a single selected node or group host, or null with no selection or
	 * no live controller; a live lookup miss is logged and returned as null.
	 */
	private Node getSelectedNode()
	{
		UniqueNode uniqueNode = getSelectedNodeUniqueNode();
		if ((uniqueNode != null) && (getCurrentLiveMasterController() != null)) {
			Node liveNode = getCurrentLiveMasterController().getNode(uniqueNode);
			if (liveNode == null) {
				logger.writeWarning("liveNodeNulltrue");
			}
			return liveNode;
		}
		return null;
	}

	/**
	 * False when the diffuser's group holds a wired wallstat; otherwise true when the diffuser's
	 * exact channel has at least one wireless wallstat.
	 */
	private boolean canSelectedDiffuserBeGroupedWithWirelessWallstat() {
		UniqueNode uniqueNode = getSelectedNodeUniqueNode();
		boolean retval = false;
		if ((uniqueNode != null) && (uniqueNode.typeCode == 10) && (getCurrentLiveMasterController() != null)) {
			DiffuserNodeGroup nodeGroup = (DiffuserNodeGroup) getCurrentLiveMasterController().getNodeGroup(uniqueNode);
			if (nodeGroup != null) {
				WallStatNode wallstatNode = (WallStatNode) nodeGroup.getNode(7);
				if (wallstatNode != null) {
					// a wired wallstat exists
					if (!wallstatNode.isWirelessDevice()) {
						return retval;
					}
				}
				
				// Counts wireless wallstats on the diffuser's exact channel number.
				int noOfWirelesWallstats = getCurrentLiveMasterController().getAllWirelessWallstats(nodeGroup.gextDiffuserNode().getExactChannelNumber()).size();
				if (noOfWirelesWallstats > 0) {
					retval = true;
				}
			}
		}
		return retval;
	}

	/**
	 * True only for a single selected type 7 node that exists live and is wireless.
	 */
	private boolean canSelectedWallstatBeGroupedWithDiffuser() {
		UniqueNode uniqueNode = getSelectedNodeUniqueNode();
		boolean retval = false;
		if ((uniqueNode != null) && (uniqueNode.typeCode == 7) && (getCurrentLiveMasterController() != null)) {
			WallStatNode wallstatNode = (WallStatNode) getCurrentLiveMasterController().getNode(uniqueNode);
			if (wallstatNode == null) {
				return false;
			}
			if (wallstatNode.isWirelessDevice()) {
				return true;
			}
		}
		return retval;
	}

	/**
	 * Treats the selected diffuser as grouped when its group holds a type 7 node whose product
	 * code starts with "BU", whose host id is non-zero and whose wireless DC serial is not "00".
	 */
	private boolean isSelectedDiffuserBeGroupedWithWirelessWallstat() {
		UniqueNode uniqueNode = getSelectedNodeUniqueNode();
		if ((uniqueNode != null) && (uniqueNode.typeCode == 10) && (getCurrentLiveMasterController() != null)) {
			NodeGroupBase nodeGroup = getCurrentLiveMasterController().getDiffuserNodeGroup(uniqueNode.serial);
			if (nodeGroup != null) {
				WallStatNode wallstatNode = (WallStatNode) nodeGroup.getNode(7);
				if (wallstatNode == null) {
					return false;
				}
				if ((wallstatNode.getProductCode().startsWith("BU")) 
						&& (wallstatNode.getHostId() != 0) 
						&& (!wallstatNode.getWirelessDcSerialNumber().equals("00"))) 
				{
					return true;
				}
			}
		}
		return false;
	}

    /**
     * A wireless wallstat counts as grouped whenever its wireless DC serial is not "00".
     */
    private boolean isSelectedWirelessWallstatGroupedWithDiffuser() {
		UniqueNode uniqueNode = getSelectedNodeUniqueNode();
		if ((uniqueNode != null) && (uniqueNode.typeCode == 7) && (getCurrentLiveMasterController() != null)) 
		{
			WallStatNode wallstatNode = (WallStatNode) getCurrentLiveMasterController().getNode(uniqueNode);
			if (wallstatNode == null) {
				return false;
			}
			if (!wallstatNode.getWirelessDcSerialNumber().equals("00")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only a single selected cell counts: a group cell yields its host node's unique data, a node
	 * cell its node's, and anything else null; a graph tab must be selected because the active
	 * graph is used.
	 */
	private UniqueNode getSelectedNodeUniqueNode() {
		Object[] selectedCells = getActiveGraph().getSelectionCells();

		if ((selectedCells.length == 1) && (selectedCells[0] instanceof DefaultGraphCell)) {
			DefaultGraphCell cell = (DefaultGraphCell) selectedCells[0];
			Object cellObject = cell.getUserObject();
			if (cellObject instanceof NodeGroupBase) {
				NodeGroupBase nodeGroup = (NodeGroupBase) cell.getUserObject();
				return nodeGroup.gextHostNode().generateUniqueNodeData();
			}
			else {
				if (cellObject instanceof NodeInfo) {
					NodeInfo nodeInfo = (NodeInfo) cellObject;
					return nodeInfo.getNode().generateUniqueNodeData();
				}
			}
		}
		return null;
	}

	/**
	 * Adds each message's type to the matching counter and returns true when at least one error or
	 * warning was found; info messages are counted but do not change the result.
	 */
	private boolean getVerifyInfo(List<NetworkCompareMessage> list, Ref<Integer> errorCount,
			Ref<Integer> warningCount, Ref<Integer> infoCount) {
		boolean retval = false;
		for (NetworkCompareMessage message : list) {
			if (message.getType() == NetworkCompareMessage.Type.Error) {
				errorCount.set(errorCount.get() + 1);
				retval = true;
			}
			else if (message.getType() == NetworkCompareMessage.Type.Warning) {
				warningCount.set(warningCount.get() + 1);
				retval = true;
			}
			else if (message.getType() == NetworkCompareMessage.Type.Info) {
				infoCount.set(infoCount.get() + 1);
			}
		}
		return retval;
	}

	/**
	 * Runs only online or on a snapshot project, with a live and synced controller; it collects
	 * messages from the controller and the local checks, may start a firmware update or the
	 * tester, colours the verify tab, publishes the list and returns the error count, which is 0
	 * when nothing was checked.
	 */
	private int verifySetup(boolean switchToVerifyTab)
	{
		int retval = 0;
		logger.writeInfo();
		Workspace workspace = getWorkspace();
		if (workspace != null) {
			// Snapshot projects are verified offline from their stored live data.
			if (workspace.ixsOnline() || 
					((workspace.project != null) && (workspace.project.isSnapShot()))) 
			{
				MasterController liveController = getCurrentLiveMasterController();
				
				if (liveController == null) {
					return retval;
				}
				
				// An unsynced controller skips verification and returns 0.
				if (liveController.state.synched) {
					List<NetworkCompareMessage> list = new ArrayList<NetworkCompareMessage>();
					// Controller checks come first; the temperature, host, edge and link checks
					// append to the same list.
					liveController.verify(list);

					verifyTemperature(list);
					
					verifyHostsAndOfflineNodesAndTemps(list);
					
					// Any non-live edge in the physical model adds a single error further down.
					boolean invalidEdges = checkOfflineEdges(list);
						
					verifyOfflineHostNodes(list);
					
					verifyOfflineOnlyLinks(list);
					
					Ref<Boolean> eppromval = new Ref<Boolean>(false);
					Ref<Boolean> fwval = new Ref<Boolean>(false);
					Ref<Boolean> imageval = new Ref<Boolean>(false);
					
					boolean doUpdate = false;

					// Firmware checks run on each verify; an upgrade need takes precedence over
					// starting the tester.
					ConnectionUpgradeInfo connectionUpgradeInfo = getWorkspace().verifyFirmwareCallbacks(getCurrentLiveMasterController(), getWorkspace().isInFactoryTestMode());
					
					doUpdate = connectionUpgradeInfo.mcuInfo.upgradeMcu || connectionUpgradeInfo.hasNodesToUpdate();

					// Neither the update nor the tester is started while the firmware wizard is
					// already running.
					if ((!getWorkspace().busyWithFirmwareWizard)) 
					{
						if (doUpdate) 
						{
							liveController.firmwareUpdateRequired = true;
							getWorkspace().sextFirmwareUpdationToBeDone(connectionUpgradeInfo);
						}
						else if (getWorkspace().isInFactoryTestMode() || getWorkspace().isInLhaTestMode()) {
							getWorkspace().sextStartFactoryTester(false);
						}
					}

					// Report invalid offline edges
					if (invalidEdges) {
						String msg = Messages.getString("NetworkPanel.146");
						
						list.add(new NetworkCompareMessage(NodeAddressImpl.CreateDummyNodeAddressImpl(),
								NetworkCompareMessage.Type.Error,
								msg, "", ""));
					}
					
					
					// Controller comparison messages and backoff list errors are added after the
					// firmware step, so they also count toward the tab colour.
					checkUnassignedIds(liveController, list);

					Ref<Integer> errorCount = new Ref<Integer>(0);
					Ref<Integer> warningCount = new Ref<Integer>(0);
					Ref<Integer> infoCount = new Ref<Integer>(0);
					// The boolean result is not needed here; only the counters are read.
					getVerifyInfo(list, errorCount, warningCount, infoCount);

					// Passes errors, warnings and infos in that order.
					workspace.sextUpdateVerifyTabColorAndPopup(new int[] {errorCount.get(), warningCount.get(), infoCount.get()}, switchToVerifyTab);

					if (list.size() > 0) {
						for (NetworkCompareMessage msg : list) {
							String sectionName = Messages.getString("NetworkPanel.149"); //$NON-NLS-1$
							{
								Section curOpenSection = NetworkPanel.this.getCurOpenSection();
								if (curOpenSection != null) {
									sectionName = curOpenSection.getName();
								}
							}
							// Every message is tagged with the open section's name, or a default
							// name if none is open.
							msg.setSectionName(sectionName);
						}
						workspace.sextUpdateVerifyPanel(list);
						retval = errorCount.get();
						String text = String.format(
								Messages.getString("NetworkPanel.15") + " '%s' " + Messages.getString("NetworkPanel.17") + ", '%s' "
										+ Messages.getString("NetworkPanel.19") + ", '%s' " + Messages.getString("NetworkPanel.21") + ". %s", errorCount.get(), warningCount.get(),
								infoCount.get(),
								liveController.getNodesCountString());
						workspace.sextWriteToOutputPanel(text);
					} else {
						// An empty list clears the verify panel and writes VERIFY OK to the audit
						// log.
						workspace.sextUpdateVerifyPanel(null);
						workspace.auditLogger.log("VERIFY OK");
						workspace.sextWriteToOutputPanel(Messages.getString("NetworkPanel.23"));
					}
				}
			}
		}
		return retval;
	}

    /**
     * Unmatching is offered only for a single matched group selected on the physical graph in edit
     * mode.
     */
    public boolean allowUnmatching() {
		Object[] selectedCells = getPhysicalGraph().getSelectionCells();

		if ((selectedCells.length == 1) && (selectedCells[0] instanceof NodeGroupGraphCell)) {
			NodeGroupGraphCell cell = (NodeGroupGraphCell) selectedCells[0];

			if (getWorkspace().isInEditMode && cell.getGroupObject().isMatched()) {
				return true;
			}
		}
		return false;
	}

    /**
     * Adds the controller's comparison against the saved controller, then one error per node
     * backoff entry on channels 0 to 3, each wrapped in a dummy node built from the entry's
     * channel, type code, id and serial.
     */
    private void checkUnassignedIds(MasterController m, List<NetworkCompareMessage> messages) {
		List<NetworkCompareMessage> compareList = m.generateCompareList(getCurrentSavedMasterController());
		messages.addAll(compareList);

		for (int i = 0; i < 4; i++) {
			if (m.getChannel(i) == null) continue;
			List<NodeBackoffListEntry> nodeBackoffList = (List<NodeBackoffListEntry>) (List) m.getChannel(i).getNodeBackoffList();
			for (NodeBackoffListEntry entry : nodeBackoffList) {
				// The dummy node lets a backoff entry be reported like any other node.
				Node node = new DummyNode(entry.getChNo(), entry.getTypeCode(), entry.getId());
				node.setSerialNo(entry.getSerialNo());
				messages.add(new NetworkCompareMessage(node, Type.Error, Messages.getString("NetworkPanel.24"), "", ""));
			}
		}
	}

    /**
     * For each node in the flat view: a host id of zero is an error (access points excepted, and
     * wireless wallstats use their own message), inactive nodes are errors, and a wallstat whose
     * Fahrenheit setting differs from the workspace display setting is an error either way round.
     */
    private void verifyHostsAndOfflineNodesAndTemps(List<NetworkCompareMessage> messages) {
		for (Object c : getFlatNetworkView().getCells(true, true, false, false)) {
			if (c instanceof NodeGraphCell) {
				NodeGraphCell nc = (NodeGraphCell) c;
				Node node = (Node) nc.getNode();
				if (node.isHostIdZero() && (node instanceof AccessPointNode == false)) {

					boolean noId = false;
					if ((node instanceof WallStatNode) && ((node).isWirelessDevice())) {
						noId = true;
					}

					if (noId) {
						messages.add(new NetworkCompareMessage(node, Type.Error, Messages.getString("NetworkPanel.114"), "", ""));
					} else {
						messages.add(new NetworkCompareMessage(node, Type.Error, Messages.getString("NetworkPanel.27"), "", ""));
					}
				}

				if (node.isActive() == false) messages.add(new NetworkCompareMessage(node, Type.Error, Messages.getString("NetworkPanel.32"), "", ""));

				// Every WallStatNode is read as a TempNode here.
				if (node instanceof WallStatNode) {
					if (((TempNode) node).isFahrenheitEnabled()) {
						if (!getWorkspace().ixsDisplayFahrenheit()) messages.add(new NetworkCompareMessage(node, Type.Error, Messages.getString("NetworkPanel.38"), "", ""));
					} else if (getWorkspace().ixsDisplayFahrenheit()) {
						messages.add(new NetworkCompareMessage(node, Type.Error, Messages.getString("NetworkPanel.35"), "", ""));
					}
				}
			}
		}
	}

    /**
     * Warns once per non-live edge attached to a live group in the physical view; both ends are
     * recorded as "node:label", so for edge A–B found from A, the later visit from B finds
     * "B:label" and skips it.
     */
    private void verifyOfflineOnlyLinks(List<NetworkCompareMessage> messages) {
		List<String> tempNodeProcessedOfflineEdges = new ArrayList<String>();
		for (Object vc : getPhysicalNetworkView().getCells(true, true, false, false)) {
			if (vc instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell n = ((NodeGroupGraphCell) vc);
				Node hostNode = (Node) ((NodeGraphCell) n.getChildAt(1)).getNode();
				if (n.getGroupObject().live) {
					DefaultPort port = (DefaultPort) n.getChildAt(0);
					Iterator edges = port.edges();
					while (edges.hasNext()) {
						Object edge = edges.next();
						if (edge instanceof ZoneEdge) {
							ZoneEdge zoneEdge = (ZoneEdge) edge;
							if (!zoneEdge.isLive() && !tempNodeProcessedOfflineEdges.contains(n.getUniqueNodeString() + ":" + zoneEdge.userObjectToString())) {
								tempNodeProcessedOfflineEdges.add(zoneEdge.getSourceNggc().getUniqueNodeString() + ":" + zoneEdge.userObjectToString());
								tempNodeProcessedOfflineEdges.add(zoneEdge.getTargetNggc().getUniqueNodeString() + ":" + zoneEdge.userObjectToString());
								String message = String.format("Connection '%s' " + Messages.getString("NetworkPanel.171"), zoneEdge.toString());
								messages.add(new NetworkCompareMessage(hostNode, Type.Warning, message, "", ""));
							}
						}
					}
				}
			}
		}
	}

    /**
     * For each live group with a temperature interface, the zone comes from its first live zone
     * edge: zone 0 gives a warning, and other zones count measure, setpoint, comfort, external
     * mode and CO sources from the group's first and second temperature nodes; with comfort
     * temperature enabled, each zone is then checked for those counts.
     */
    private boolean verifyTemperature(List<NetworkCompareMessage> messages) {
		boolean tempConfigurationOk = true;
		// Zone numbers index these arrays directly, so every zone number must be below
		// ZonesInfo.ZONE_COUNT.
		int[] temperatureZoneCount = new int[ZonesInfo.ZONE_COUNT];

		int[] slcMeasureCount = new int[ZonesInfo.ZONE_COUNT];
		int[] slcSetpointCount = new int[ZonesInfo.ZONE_COUNT];
		int[] coCount = new int[ZonesInfo.ZONE_COUNT];
		int[] slcExtModeCount = new int[ZonesInfo.ZONE_COUNT];

		for (Object vc : getPhysicalNetworkView().getCells(true, true, false, false)) {
			if (vc instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell ng = ((NodeGroupGraphCell) vc);
				NodeGroupBase ngb = ng.getGroupObject();
				if (ng.getGroupObject().live) {
					if (ngb.isTempNodeInterface()) {
						int t = -1;
						// Only live edges decide the zone; a group with no live zone edge keeps t
						// = -1 and is not counted.
						for (Iterator<?> edges = ((DefaultPort) ng.getChildAt(0)).edges(); edges.hasNext();) {
							Object edge = edges.next();
							if (edge instanceof ZoneEdge) {
								ZoneEdge zoneEdge = (ZoneEdge) edge;
								if (zoneEdge.isLive()) {
									t = zoneEdge.getZoneNumber();
									break;
								}
							}
						}
						if (t != -1) temperatureZoneCount[t]++;
						if (t == 0) {
							messages.add(new NetworkCompareMessage(ngb.gextHostNode(), Type.Warning, Messages.getString("NetworkPanel.43"), "", ""));
						} else if (t != -1) {
							boolean tempMeasure = false;
							boolean spMeasure = false;
							boolean tempSetpoint = false;
							boolean spSetpoint = false;
							boolean tempComfort = false;
							boolean spComfort = false;
							boolean tempComfortMode = false;
							boolean extMode = false;
							boolean spComfortMode = false;
							boolean tempCo = false;
							boolean spCo = false;

							MasterCapableNodeInterface pt = ngb.getFirstTempNode();
							if (pt != null) {
								tempMeasure = pt.isMeasureEnabled();
								tempSetpoint = pt.isSpEnabled();
								tempComfort = pt.isCntrlOverrideEnabled();
								tempComfortMode = pt instanceof TempNode ? ((TempNode) pt).isExtMode() : false;
								// extMode takes the second node's value whenever a second node
								// exists: if the first node has comfort in external mode and the
								// second does not, extMode becomes false and the first node's
								// comfort is counted as a setpoint source.
								extMode = tempComfortMode;
								tempCo = pt.isCoEnabled();
							}

							pt = ngb.getSecondTempNode();
							if (pt != null) {
								spMeasure = pt.isMeasureEnabled();
								spSetpoint = pt.isSpEnabled();
								spComfort = pt.isCntrlOverrideEnabled();
								spComfortMode = pt instanceof TempNode ? ((TempNode) pt).isExtMode() : false;
								extMode = spComfortMode;
								spCo = pt.isCoEnabled();
							}

							// Both nodes of one group measuring, both giving a setpoint or both
							// handling CO is an error for that group.
							if ((tempMeasure && spMeasure) || (tempSetpoint && spSetpoint) || (tempCo && spCo)) {
								messages.add(new NetworkCompareMessage(ngb.gextHostNode(), Type.Error, Messages.getString("NetworkPanel.58") + t + Messages.getString("NetworkPanel.59"), "", ""));
							}
							if (tempMeasure) slcMeasureCount[t]++;
							if (spMeasure) slcMeasureCount[t]++;

							if (tempSetpoint) slcSetpointCount[t]++;
							if (spSetpoint) slcSetpointCount[t]++;

							// a control override outside ext mode counts as a setpoint source
							if (tempComfort && !extMode) slcSetpointCount[t]++;
							if (spComfort && !extMode) slcSetpointCount[t]++;

							if (tempComfort && extMode) slcExtModeCount[t]++;
							if (spComfort && extMode) slcExtModeCount[t]++;

							if (tempCo) coCount[t]++;
							if (spCo) coCount[t]++;

						}
					}
				}
			}
		}
		// The per-zone rules apply only when comfort temperature is enabled, and only to zones
		// that had at least one temperature group.
		if (DiffuserNode.ixsComfortTemperatureEnable()) {
			for (int i = 0; i < ZonesInfo.ZONE_COUNT; i++) {
				if (temperatureZoneCount[i] != 0) {
					// Zones above 0 need exactly one measure source and exactly one setpoint
					// source; any zone may have at most one CO source and at most one external
					// mode source.
					if (slcMeasureCount[i] == 0 && i > 0) {
						String message = Messages.getString("NetworkPanel.62") + i + Messages.getString("NetworkPanel.63");
						messages.add(new NetworkCompareMessage(new NodeAddressImpl(-1, 0, 0), Type.Error, message, "", ""));
						tempConfigurationOk = false;
					}
					if (slcMeasureCount[i] > 1) {
						String message = Messages.getString("NetworkPanel.64") + i + Messages.getString("NetworkPanel.65");
						messages.add(new NetworkCompareMessage(new NodeAddressImpl(-1, 0, 0), Type.Error, message, "", ""));
						tempConfigurationOk = false;
					}

					if (slcSetpointCount[i] == 0 && i > 0) {
						String message = Messages.getString("NetworkPanel.66") + i + Messages.getString("NetworkPanel.67");
						messages.add(new NetworkCompareMessage(new NodeAddressImpl(-1, 0, 0), Type.Error, message, "", ""));
						tempConfigurationOk = false;
					}
					if (slcSetpointCount[i] > 1) {
						String message = Messages.getString("NetworkPanel.68") + i + Messages.getString("NetworkPanel.69");
						messages.add(new NetworkCompareMessage(new NodeAddressImpl(-1, 0, 0), Type.Error, message, "", ""));
						tempConfigurationOk = false;
					}

					if (coCount[i] > 1) {
						String message = Messages.getString("NetworkPanel.70") + i + Messages.getString("NetworkPanel.75");
						messages.add(new NetworkCompareMessage(new NodeAddressImpl(-1, 0, 0), Type.Error, message, "", ""));
						tempConfigurationOk = false;
					}


					if (slcExtModeCount[i] > 1) {
						String message = Messages.getString("NetworkPanel.76") + i + Messages.getString("NetworkPanel.77");
						messages.add(new NetworkCompareMessage(new NodeAddressImpl(-1, 0, 0), Type.Error, message, "", ""));
						tempConfigurationOk = false;
					}
				}
			}
		}
		return tempConfigurationOk;
	}

    /**
     * Returns true at the first zone edge in the physical model that is not live; the message list
     * is not used.
     */
    private boolean checkOfflineEdges(List<NetworkCompareMessage> messages) {
		for (Object rootObj : graphModels[0].getRoots()) {

			if (rootObj instanceof ZoneEdge) {
				ZoneEdge zoneEdge = (ZoneEdge) rootObj;
				if (!zoneEdge.isLive()) return true;
			}
		}
		return false;
	}

    /**
     * Every saved-only or unconfigured group in the physical view is reported as an error against
     * its host node.
     */
    private void verifyOfflineHostNodes(List<NetworkCompareMessage> messages) {
		for (Object vc : getPhysicalNetworkView().getCells(true, true, false, false)) {
			if (vc instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell nc = ((NodeGroupGraphCell) vc);
				NodeInfo no = (NodeInfo) ((NodeGraphCell) nc.getChildAt(1)).getUserObject();
				Node n = no.getNode();
				if (nc.getGroupObject().isSavedOnly() || nc.getGroupObject().isUnconfigured()) {
					messages.add(new NetworkCompareMessage(n, Type.Error, Messages.getString("NetworkPanel.81"), "", ""));
				}
			}
		}
	}

    /**
     * 0 when editing the physical view, 1 otherwise.
     */
    public int getEditingIndex() {
		if (getEditingView() instanceof PhysicalNetworkView) {
			return 0;
		} else {
			return 1;
		}
	}

    /**
     * Grid settings apply to the physical graph only and set its grid size to 100.
     */
    public void setGrid(boolean gridShown) {
		graphs[0].setGridSize(100.0d);
		graphs[0].setGridVisible(gridShown);
	}

    /**
     * Indexed by the selected view, so a graph tab must be selected; the node list tab index 3
     * lies beyond the model array.
     */
    public DefaultGraphModel getEditingModel() {
		return graphModels[getTpSelectedIndex()];
	}

    /**
     * The node list data comes from the flat view at index 2.
     */
    public EventList<Node> getNodeEventList() {
		return networkViews[2].getNodeEventList();
	}

    /**
     * Does nothing unless the live controller is synced; otherwise queues an edit and then a save,
     * and because invokeLater runs tasks in order, the edit completes before the save starts.
     */
    public void updateZoneRouting() {
		MasterController currentLiveMasterController = getCurrentLiveMasterController();
		if (currentLiveMasterController == null || currentLiveMasterController.state.synched == false) {
			return;
		}

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				btnEdit_actionPerformed(null);
			}
		});

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				btnSave_actionPerformed(null);
			}
		});

	}

    /**
     * Converts the box's label (1 to 4) into channel 0 to 3, stores its checked state on the open
     * section, and saves the workspace; a label that is not a number throws before anything
     * changes.
     */
    protected void cbChannel_ActionPerformed(ActionEvent e) {
		int ch = Integer.parseInt(((JToggleButton) e.getSource()).getText()) - 1;
		getCurrentLiveMasterController();
		Section section = getCurOpenSection();
		switch (ch) {
		case 0:
			section.ch1active = cbCh1.isSelected();
			break;
		case 1:
			section.ch2active = cbCh2.isSelected();
			break;
		case 2:
			section.ch3active = cbCh3.isSelected();
			break;
		case 3:
			section.ch4active = cbCh4.isSelected();
			break;
		}

		getWorkspace().save(true);
	}

	/**
	 * True when at least one checked box refers to a channel the controller has and that channel
	 * holds at least one node; false without a live controller.
	 */
	public boolean isAnyChActive() {
		boolean oneActive = false;
		MasterController controller = getCurrentLiveMasterController();
		if (controller == null) return false;
		if (cbCh1.isSelected() && controller.getChannelCount() >= 1) {
			if (controller.getChannel(0).getAllNodes().size() > 0) {
				oneActive |= true;
			}
		}
		if (cbCh2.isSelected() && controller.getChannelCount() >= 2) {
			if (controller.getChannel(1).getAllNodes().size() > 0) {
				oneActive |= true;
			}
		}
		if (cbCh3.isSelected() && controller.getChannelCount() >= 3) {
			if (controller.getChannel(2).getAllNodes().size() > 0) {
				oneActive |= true;
			}
		}
		if (cbCh4.isSelected() && controller.getChannelCount() >= 4) {
			if (controller.getChannel(3).getAllNodes().size() > 0) {
				oneActive |= true;
			}
		}
		return oneActive;
	}

	/**
	 * Returns null when the panel is hidden, the node list tab is selected, or a selected diffuser
	 * or PCD is offline, the last after telling the user; otherwise the host nodes of selected
	 * groups and the nodes of selected node cells, while other cells are ignored.
	 */
	private List<Node> getSelectedDiffusers(String operation) {
		List<Node> nodes = null;
		int idx = getTpSelectedIndex();
		if (!isShowing() || idx >= 3) return nodes;

		nodes = new ArrayList<Node>();
		Object[] selectionCells = graphs[idx].getSelectionCells();
		for (Object cell : selectionCells) {
			if ((cell instanceof DiffuserNodeGroupGraphCell) || (cell instanceof PcdNodeGroupGraphCell)) {
				NodeGroupGraphCell nc = (NodeGroupGraphCell) cell;
				NodeGroupBase ngb = (NodeGroupBase) nc.getUserObject();
				Node selectedNode = ngb.gextHostNode();
				// An offline group aborts the whole operation, so callers only go ahead when every
				// selected diffuser is live.
				if (!ngb.live) {
					JOptionPane.showMessageDialog(this, Messages.getString("NetworkPanel.0"), operation, JOptionPane.INFORMATION_MESSAGE);
					return null;
				}
				nodes.add(selectedNode);
			} else if ((cell instanceof DiffuserGraphCell) || (cell instanceof PcdGraphCell)) {
				NodeGraphCell nc = (NodeGraphCell) cell;
				NodeInfo no = (NodeInfo) nc.getUserObject();
				NodeGroupGraphCell parent = (NodeGroupGraphCell) nc.getParent();
				NodeGroupBase ngb = (NodeGroupBase) parent.getUserObject();

				boolean active = false;
				// Node cells on the flat tab always count as active; on other tabs their parent
				// group must be live.
				if (idx == 2) {
					active = true;
				} else {
					if (ngb.live) {
						active = true;
					}
				}
				if (!active) {
					JOptionPane.showMessageDialog(this, Messages.getString("NetworkPanel.218"), operation, JOptionPane.INFORMATION_MESSAGE);
					return null;
				}

				nodes.add(no.getNode());
			}
		}
		return nodes;
	}

	/**
	 * Like getSelectedDiffusers but limited to the physical and logical tabs and returning groups;
	 * selecting both a group and its diffuser cell adds the same group twice.
	 */
	private List<NodeGroupBase> getSelectedDiffuserNodeGroups(String operation) {
		int idx = getTpSelectedIndex();
		if (!isShowing() || idx >= 2) return null;

		List<NodeGroupBase> diffusers = new ArrayList<NodeGroupBase>();
		Object[] selectionCells = graphs[idx].getSelectionCells();
		for (Object cell : selectionCells) {
			if (cell instanceof DiffuserNodeGroupGraphCell) {
				DiffuserNodeGroupGraphCell dngg = (DiffuserNodeGroupGraphCell) cell;
				DiffuserNodeGroup ng = (DiffuserNodeGroup) dngg.getUserObject();
				ng.gextDiffuserNode();
				if (!ng.live) {
					JOptionPane.showMessageDialog(this, Messages.getString("NetworkPanel.0"), operation, JOptionPane.INFORMATION_MESSAGE);
					return null;
				}
				// Only diffuser groups and diffuser node cells count; PCD cells are ignored here.
				diffusers.add(ng);
			} else if (cell instanceof DiffuserGraphCell) {
				DiffuserGraphCell dgc = (DiffuserGraphCell) cell;
				NodeInfo no = (NodeInfo) dgc.getUserObject();
				DiffuserNodeGroupGraphCell parent = (DiffuserNodeGroupGraphCell) dgc.getParent();
				DiffuserNodeGroup ngb = (DiffuserNodeGroup) parent.getUserObject();

				boolean active = false;
				if (idx == 2) {
					active = true;
				} else {
					if (ngb.live) {
						active = true;
					}
				}
				if (!active) {
					JOptionPane.showMessageDialog(this, Messages.getString("NetworkPanel.218"), operation, JOptionPane.INFORMATION_MESSAGE);
					return null;
				}

				diffusers.add(ngb);
			}
		}
		return diffusers;
	}

    /**
     * A null result means the user has already been told; an empty result gives a warning, and
     * otherwise the user confirms before the change type dialog opens.
     */
    public void setSelectedDiffuserType() {
		List<Node> diffusers = getSelectedDiffusers(Messages.getString("NetworkPanel.219"));
		if (diffusers == null) return;

		if (diffusers.size() > 0) {
			String message = Messages.getString("NetworkPanel.11") + "\r\n" + Messages.getString("NetworkPanel.12");
			String title = Messages.getString("NetworkPanel.14");
			int ret = JOptionPane.showConfirmDialog(NetworkPanel.this, message, title, JOptionPane.YES_NO_OPTION);
			if (ret == JOptionPane.YES_OPTION) {
				ChangeDiffuserType c = new ChangeDiffuserType(parent, true, diffusers);
				Point p = this.getLocation();
				c.setLocation(this.getWidth() / 2 - c.getWidth() / 2 + p.x, this.getHeight() / 2 - c.getHeight() / 2 + p.y);
				c.pack();
				c.setVisible(true);
			}
		} else {
			JOptionPane.showMessageDialog(NetworkPanel.this, Messages.getString("NetworkPanel.222"), Messages.getString("NetworkPanel.223"), JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Assigns/changes the name of the selected diffusers.
	 */
	public void setSelectedDiffuserName() {
		// Only the physical and logical tabs while the panel is showing; the first selected host
		// type fixes which hosts are collected, any offline group stops the whole operation, and
		// the name is sent to every collected host.
		int dgraph = getTpSelectedIndex();
		if ((this.isShowing()) && (dgraph < 2)) {
			List<Node> selectedHostNodes = new ArrayList<Node>();
			Object[] cells = graphs[dgraph].getSelectionCells();
			za.co.tellalix.bacs.net.mlm.NodeType.NodeTypes nt = null;
			for (Object cell : cells) {
				if (cell instanceof NodeGroupGraphCell) {
					NodeGroupBase ng = (NodeGroupBase) ((NodeGroupGraphCell) cell).getUserObject();
					Node host = ng.gextHostNode();
					// Cells whose host type differs from the first one are skipped, so one rename
					// only reaches nodes of one type.
					if (nt == null) {
						nt = ng.getHostNodeType();
					}

					// This checks if the selected ng is not live in which case it cannot be given a
					// name since it is in offline state
					if (!ng.live) {
						JOptionPane.showMessageDialog(this, Messages.getString("NetworkPanel.224"), //$NON-NLS-1$
								Messages.getString("NetworkPanel.225"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$

						return;
					}

					if (ng.getHostNodeType() == nt)
						selectedHostNodes.add(host);
				} else if (cell instanceof NodeGraphCell) {

					NodeGraphCell ngc = (NodeGraphCell) cell;
					NodeInfo ni = (NodeInfo) ngc.getUserObject();
					NodeGroupBase ngr = (NodeGroupBase) ((NodeGroupGraphCell) ngc.getParent()).getUserObject();
					if (nt == null) {
						nt = ngr.getHostNodeType();
					}
					if (!ngr.live) {
						JOptionPane.showMessageDialog(this, Messages.getString("NetworkPanel.226"), //$NON-NLS-1$
								Messages.getString("NetworkPanel.227"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
						
						return;
					}
					if (ngr.getHostNodeType() == nt) {
						selectedHostNodes.add(ni.getNode());
					}
				}
			}
			// The dialog is prefilled with the first host's full device name, and a second name
			// part is offered only when that host has SDO entry 9.
			if (selectedHostNodes.size() > 0) {
				boolean letters = false;
				if (selectedHostNodes.get(0).getSdoList().getSdoByIndex(9) != null)
					letters = true;
				SetHostTypeName name = new SetHostTypeName(parent, selectedHostNodes.get(0).getFullDeviceName(), letters);
				name.setVisible(true);
				if (name.dialogResult == 0) {

					// parse name into first name & second name
					String newName = name.getNewName();

					byte[] firstname = null;
					try {
						// The name is split as UTF-8 bytes: "ROOM-101" gives part A "ROOM-1" and,
						// when the second part exists, part B "01" padded with zero bytes; without
						// it only the first six bytes are sent.
						firstname = newName.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Both parts are fixed six-byte buffers that start as zeros.
					byte[] namePartA = new byte[6];
					byte[] namePartB = new byte[6];
					for (int i = 0; i < firstname.length; i++) {
						if (i < 6)
							namePartA[i] = firstname[i];
						else {
							if (letters)
								namePartB[i - 6] = firstname[i];
						}
					}
					// send to all selected hosts - if same type
					for (Node host : selectedHostNodes) {
						// Part A goes to entry 4 and part B to entry 9, both at subindex 1, for
						// each collected host; nothing is sent without a live controller.
						MasterController mc = getCurrentLiveMasterController();
						if (mc != null) {
							mc.requestSdoRequestSingleWrite(host, 4, 1, new LharByteArray(namePartA));
							if (letters)
								mc.requestSdoRequestSingleWrite(host, 9, 1, new LharByteArray(namePartB));
						}

					}
				}
			} else {
				JOptionPane.showMessageDialog(
						this, 
						Messages.getString("NetworkPanel.229"), //$NON-NLS-1$
						Messages.getString("NetworkPanel.230"), //$NON-NLS-1$
						JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * Deletes or unmatches the selected node groups in the active graph.
	 */
	protected void deleteSelectedNodeGroupOrSections() {
		// Acts only when the active graph has a selection and shows ports (edit mode): live-only
		// groups cannot be deleted, matched groups are unmatched, and unconfigured groups that are
		// neither saved-only nor matched are removed.
		MasterController masterController = getCurrentSavedMasterController();

		JGraph graph = getPhysicalGraph();
		GraphModel model = graph.getModel();

		List<NodeGraphCell> nodes = new ArrayList<NodeGraphCell>();

		List<SectionGraphCell> sections = new ArrayList<SectionGraphCell>();
		JGraph aGraph = getActiveGraph();
		GroupingNetworkView graphview = getEditingView();
		if (!aGraph.isSelectionEmpty() && aGraph.isPortsVisible()) {
			Object[] cells = aGraph.getSelectionCells();
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] instanceof NodeGroupGraphCell) {
					NodeGroupGraphCell cell = (NodeGroupGraphCell) cells[i];
					NodeGroupBase groupObject = cell.getGroupObject();

					groupObject.getHostNodeSerial();
					// Groups that exist only on the live network get a message and stay.
					if (groupObject.isLiveOnly()) {
						JOptionPane.showMessageDialog(
								parent, 
								Messages.getString("NetworkPanel.231"), //$NON-NLS-1$
								Messages.getString("NetworkPanel.232"), //$NON-NLS-1$
								JOptionPane.INFORMATION_MESSAGE);
					} else if (groupObject.isMatched()) {
						// unmatch the saved node group from the live node group
						graphview.unMatchNggc(cell);
					} else if (!groupObject.isSavedOnly()) {
						// a node group created offline and not saved is removed directly
						if (groupObject.isUnconfigured()) {

							graphview.removeNodeGroupGraphCell(cell, true);
							// Resets the editing view's last jumped serial to "-2" after removing
							// a group.
							graphview.lastJumpedDiffSerial = "-2";
						}
					}
				} else if (cells[i] instanceof SectionGraphCell) { // not used
					SectionGraphCell cell = (SectionGraphCell) cells[i];
				}
			}
		}
	}

    /**
     * Returns the array itself, so callers share the panel's graphs.
     */
    public JGraph[] getGraphs() {
		return this.graphs;
	}

	/**
	 * Locks both the panel and gSyncObj, so gState is read and written under one consistent pair
	 * of locks.
	 */
	public synchronized void setGState(int gs) {
		synchronized (gSyncObj) {
			this.gState = gs;
		}
	}

    public synchronized int getGState() {
		synchronized (gSyncObj) {
			return this.gState;
		}
	}

	/**
	 * Returns new lists with each inner list reversed and the outer order kept: [[a, b, c], [d]]
	 * becomes [[c, b, a], [d]]; the input is not changed.
	 */
	public List<List<MicroMessage>> reverseChList(List<List<MicroMessage>> msgBuffer) {
		List<List<MicroMessage>> returnrev = new ArrayList<List<MicroMessage>>();
		for (List<MicroMessage> inner : msgBuffer) {
			List<MicroMessage> rev = new ArrayList<MicroMessage>();
			for (int i = inner.size() - 1; i >= 0; i--) {
				rev.add(inner.get(i));
			}
			returnrev.add(rev);
		}
		return returnrev;
	}

    /**
     * Lets the zones dialog keep the toggle in step when it is closed some other way.
     */
    public void setZtToggleButton(boolean toggle) {
		tbtnAvailableZones.setSelected(toggle);
	}

    /**
     * Created once; its filter accepts directories and names ending in ".xml" or ".ser", with a
     * case-sensitive match.
     */
    protected void initFileChooserXmlser() {
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File f) {
					if (f == null)
						return false;
					if (f.getName() == null)
						return false;
					if (f.getName().endsWith(".xml"))
						return true;
					if (f.getName().endsWith(".ser"))
						return true;
					if (f.isDirectory())
						return true;
					return false;
				}

				@Override
				public String getDescription() {
					return "GraphEd file (.xml, .ser)"; //$NON-NLS-1$
				}
			};
			fileChooser.setFileFilter(filter);
		}
	}

	/**
	 * Marks the named bean property with the "transient" attribute, which java.beans.XMLEncoder
	 * honours by leaving that property out; introspection failures are ignored.
	 */
	public static void makeTransient(Class bean, String property) {
		try {
			BeanInfo info = Introspector.getBeanInfo(bean);
			PropertyDescriptor[] pds = info.getPropertyDescriptors();
			for (int i = 0; i < pds.length; i++) {
				PropertyDescriptor pd = pds[i];
				if (pd.getName().equals(property))
					pd.setValue("transient", Boolean.TRUE);
			}
		} catch (IntrospectionException ex) {
			// ignore
		}
	}

    /**
     * Refreshes the zones dialog from the physical graph.
     */
    public void updateOfflineZonesList() {
		zonesdlg.updateZones(this.getGraphs()[PHYSICAL_VIEW]);
	}

    /**
     * Sync follows enable; reset is turned on only when enable is true and action 1 is allowed,
     * stays as it was when enable is true but action 1 is not allowed, and is turned off when
     * enable is false.
     */
    private void setSyncAndResetEnableState(boolean enable) {
		btnSync.setEnabled(enable);
		if (enable)
			if (getWorkspace().accessControl.isUserActionAllowed(1))
				btnReset.setEnabled(true);
			else {
			} else
			btnReset.setEnabled(false);
	}

    /**
     * Edit is offered only when enabled and not yet editing; add, delete, import, navigate and
     * save need both enabled and editing; cancel follows editing alone; the toggle turns green in
     * edit mode.
     */
    private void setEditOptionsEnableState(boolean enable, boolean isEditing) {
		setLookAndFeelColor(isEditing);
		btnEdit.setEnabled(enable && !isEditing);
		tbtnEdit.setEnabled(enable);
		if (!isEditing)
			tbtnEdit.setBackground(Workspace.colorControl);
		else
			tbtnEdit.setBackground(Color.green);
		btnDeleteDiffuser.setEnabled(enable && isEditing);
		btnAddDiffuser.setEnabled(enable && isEditing);
		btnImportLive.setEnabled(enable && isEditing);
		btnNavigateUnconf.setEnabled(enable && isEditing);
		btnSave.setEnabled(enable && isEditing);
		btnCancel.setEnabled(isEditing);
	}

    /**
     * Zoom in, zoom out and zoom normal are enabled or disabled together.
     */
    private void enableDisableZoomButton(boolean enable) {
		if (enable) {
			btnZoomIn.setEnabled(true);
			btnZoomOut.setEnabled(true);
			btnZoomNormal.setEnabled(true);
		} else {
			btnZoomIn.setEnabled(false);
			btnZoomOut.setEnabled(false);
			btnZoomNormal.setEnabled(false);
		}
	}

    /**
     * Reset follows whether user action 1 is allowed.
     */
    private void setResetOptionEnableState() {
		if (getWorkspace().accessControl.isUserActionAllowed(1))
			btnReset.setEnabled(true);
		else
			btnReset.setEnabled(false);
	}

    /**
     * Enables or disables zoom, search and zones, and reconfigures the channel boxes, which also
     * reloads their checked state from the section.
     */
    private void setOtherButtonsForSectionActiveState(boolean enable) {

		enableDisableZoomButton(enable);
		btnSearch.setEnabled(enable);

		tbtnAvailableZones.setEnabled(enable);

		configureCheckboxes(enable);
	}

    /**
     * Like setOtherButtonsForSectionActiveState but enables the channel boxes directly, without
     * touching their checked state.
     */
    private void setAllButtonsToOfflineEdit(boolean enable) {

		enableDisableZoomButton(enable);
		btnSearch.setEnabled(enable);

		tbtnAvailableZones.setEnabled(enable);

		cbCh1.setEnabled(enable);
		cbCh2.setEnabled(enable);
		cbCh3.setEnabled(enable);
		cbCh4.setEnabled(enable);

	}

    private boolean isOfflinePrjEnabled() {

		// always reports the project as offline-enabled

		return (true);
	}

    /**
     * Live and saved controllers come from the Workspace's currently open section.
     */
    private MasterController getCurrentLiveMasterController() {
		return getWorkspace().gextCurrentLiveOpenMasterController();
	}

    private MasterController getCurrentSavedMasterController() {
		return getWorkspace().gextCurrentSavedOpenMasterController();
	}

    /**
     * Recomputes control state for the new tab, records whether the physical view is active, and
     * clears and hides the node editor, which must already be set.
     */
    protected void tpViewsStateChanged(ChangeEvent e) {
		populateNetworkPanelOnChange();
		getWorkspace().isPhysicalViewActive = getTpSelectedIndex() == PHYSICAL_VIEW;
		nodeEditorPanel.installAttributes();
		getWorkspace().sextShowHideNodeEditor(false);
	}

    /**
     * Returns channel, then serial, then type code mapped to loop number, and fills rt and zi:
     * unchanged edges give zone map entries and cross-channel routes, changed edges give loop
     * changes and routes, and finally every group with an edge is filed as master, setpoint or
     * slave in its zone.
     */
    private HashMap<Integer /* chl no. */, HashMap<String, HashMap<Integer, Integer>>> buildListOfLoopsToSet(RouteTable rt, ZonesInfo zi) {
		int typeCode = 7;
		GroupingNetworkView netView = getEditingView();
		// Offline-only edges are marked changed first, so they are handled as changes below.
		netView.markAllOfflineOnlyEdgesAsChanged();
		// channel number -> serial number -> type code -> index in destination list
		HashMap<Integer /* chl no. */, HashMap<String, HashMap<Integer, Integer>>> classifiedLoopsToMap = new HashMap<>();
		// Groups are read from the physical graph when editing physical and from the logical graph
		// otherwise.
		int dgraph = this.getEditingIndex();

		// build list of edges to form loops
		ArrayList<ZoneEdge> allEdgesList = netView.getAllZoneEdges();
		// Unchanged edges record their zone on both ends' channel and loop and add a route for
		// cross-channel links.
		for (ZoneEdge edge : allEdgesList) {
			if (!edge.isChanged()) {
				int zoneOfEdge = edge.getZoneNumber();
				assignChannelsLoopAndZoneAndAddToRt(zi.zoneAllocations, rt, zoneOfEdge, edge.getSourceNggc(), edge.getTargetNggc());
			}
		}
		// Changed edges record the loop each end node should take in the edge's zone, so the save
		// can write it.
		for (ZoneEdge edge : allEdgesList) {
			if (edge.isChanged()) {
				NodeInfo sni, tni;
				sni = (NodeInfo) edge.getSourceNggc().getHostGraphCell().getUserObject();
				tni = (NodeInfo) edge.getTargetNggc().getHostGraphCell().getUserObject();
				Node sn = sni.getNode();
				Node tn = tni.getNode();
				String sn_childSerial, tn_childSerial;
				sn_childSerial = sn.getSerialNumber();
				tn_childSerial = tn.getSerialNumber();

				int SetChDestinationType = 8;// this is type code of setChannelDestination
				addSdoRequestLoopChangeMsg(zi, classifiedLoopsToMap, edge, sn);
				addSdoRequestLoopChangeMsg(zi, classifiedLoopsToMap, edge, tn);
				// Cross-channel links in non-zero zones also need a route; the lookups below need
				// both end nodes to have an entry, which exists only when a loop in the range 0 to
				// 15 was found for them.
				if ((sn.getChannelNumber() != -1) && (tn.getChannelNumber() != -1) && (sn.getChannelNumber() != tn.getChannelNumber())) {
					if (edge.getZoneNumber() != 0) {
						logger.writeInfo("channel link src=" + sn_childSerial + ", trg=" + tn_childSerial);
						// Reads the value stored for the node's channel, serial and type code,
						// which addSdoRequestLoopChangeMsg sets to the loop number.
						int sourceIndexInDestinationList = (Integer) ((HashMap) (((HashMap) classifiedLoopsToMap.get(sn.getChannelNumber())).get(sn.getSerialNumber())))
								.get(sn.getTypeCode());

						int targetIndexInDestinationList = (Integer) ((HashMap) (((HashMap) classifiedLoopsToMap.get(tn.getChannelNumber())).get(tn.getSerialNumber())))
								.get(tn.getTypeCode());

						rt.add(new RouteTableEntry(sn.getChannelNumber(), sourceIndexInDestinationList, tn.getChannelNumber(), targetIndexInDestinationList, edge.getZoneNumber()));

					}
				}

			}
		}

		// Zone 0 is not classified; zones run from 1 to ZONE_COUNT - 1.
		for (int zoneNo = 1; zoneNo < ZonesInfo.ZONE_COUNT; zoneNo++) {// loop through all zones
			for (Object ngChildObject : this.getGraphs()[dgraph].getRoots()) {// loop through all node groups
				if (ngChildObject instanceof NodeGroupGraphCell) {
					NodeGroupGraphCell currentNg = (NodeGroupGraphCell) ngChildObject;
					// find the zone of the first zone edge on this node group
					DefaultPort currentPort = (DefaultPort) currentNg.getChildAt(0);
					// A group's zone is taken from the first zone edge on its port; groups with
					// none are skipped.
					int zoneNo2 = -1;
					Iterator edges = currentPort.edges();

					while (edges.hasNext()) {
						Object edgeNext = edges.next();
						if (edgeNext instanceof ZoneEdge) {
							ZoneEdge zoneEdge = ((ZoneEdge) edgeNext);
							zoneNo2 = zoneEdge.getZoneNumber();
							break;
						}
					}
					if (zoneNo2 != -1) {// edge found
						if (zoneNo == zoneNo2) {

							NodeGroupBase ngBObject = (NodeGroupBase) currentNg.getUserObject();
							if (ngBObject != null) {
								// A sense type other than -1 files the group as master, a setpoint
								// type other than -1 as setpoint, and a group with both is also
								// filed as slave.
								int senseN = ngBObject.getSenseType();
								if (senseN != -1) {// is master group
									zi.zoneNodeGroups[zoneNo].masterNodeGroups.add(ngBObject);
									logger.writeInfo("found sense/master ng  for zn " + zoneNo);

								}
								int setpointN = ngBObject.getSpType();
								if (setpointN != -1) {// is setpoint group
									zi.zoneNodeGroups[zoneNo].setpointNodeGroups.add(ngBObject);
									logger.writeInfo("found setpoint ng for zn " + zoneNo);
								}
								if ((senseN != -1) && (setpointN != -1)) { // is slave group
									zi.zoneNodeGroups[zoneNo].slaveNodeGroups.add(ngBObject);
									logger.writeInfo("found slave ng for zn " + zoneNo);

								}

							}

						}
					}

				}
			}
		}
		logger.writeInfo("In saveBuilder saveRT size: " + rt.size());
		return classifiedLoopsToMap;
	}

	// /////////////////////// Helper functions
	// ///////////////////////////////////////////////

	// Builds the route table from the channel links of the zone routes.
	private boolean buildRouteTableFromChannelLinks(RouteTable oldRouteTable, ZonesInfo zonesInfo,
			RouteTable rtFromNetwork) {
		RouteTableEntry addRow;

		// For each cross-channel route, the zone must have exactly one master and one setpoint
		// group; rows are then added from the master's channel and loop, and from the setpoint's
		// when it sits on another channel or has a different sense type, skipping rows the table
		// already holds.
		try {
			int to_mast;
			int to_sp;
			int to_loop;
			int to_loop_sp;

			int se_t;
			int se_ts;
			int z;
			int se_m;
			int se_m_sp;

			byte nofToAdd = 0;

			// review all the routes for each zone and build a route table to be
			// saved
			// with the network info
			for (Iterator it = rtFromNetwork.iterator(); it.hasNext();) {
				// Routes come from the loop building step, one entry per cross-channel link.
				RouteTableEntry rtw = (RouteTableEntry) it.next();

				z = rtw.to.zone;
				// NB at this point we have only one master per zone
				if (zonesInfo.zoneNodeGroups[z].masterNodeGroups.size() == 1 && zonesInfo.zoneNodeGroups[z].setpointNodeGroups.size() == 1) {
					// The master's channel and sense type, plus the loop that the zone uses on
					// that channel, are the source of every master row.
					to_mast = zonesInfo.zoneNodeGroups[z].masterNodeGroups.get(0).getChannel();
					se_m = zonesInfo.zoneNodeGroups[z].masterNodeGroups.get(0).getSenseType();
					to_loop = zonesInfo.getLoop(to_mast, z);

					to_sp = zonesInfo.zoneNodeGroups[z].setpointNodeGroups.get(0).getChannel();
					se_ts = zonesInfo.zoneNodeGroups[z].setpointNodeGroups.get(0).getSenseType();
					to_loop_sp = zonesInfo.getLoop(to_sp, z);

					int toChannel = rtw.to.channel;
					int toLoop = rtw.to.loop;

					// When the route starts on the master's channel, one row goes to the route's
					// far end, unless that end is the setpoint's channel.
					if (rtw.from.channel == to_mast ) {
						if (!(rtw.to.channel  == to_sp)) {
							nofToAdd++;
							addRow = new RouteTableEntry(to_mast, 2,to_loop, se_m, toChannel, toLoop,rtw.to.zone);
							// isDuplicate stops the same row being added twice when a link was
							// seen from both directions.
							if (!oldRouteTable.isDuplicate(addRow)) {
								oldRouteTable.add(addRow);
							logger.writeInfo("1add rt row: from master ch " + to_mast +
										" to schto " + toChannel);
							} else {
								//has already been added in the reverse direction
								nofToAdd--;
							}
						}
					}
					else {if (rtw.to.channel == to_mast) {
						if (!(rtw.from.channel == to_sp)) {
							nofToAdd++;
							addRow = new RouteTableEntry(to_mast, 2,to_loop, se_m, rtw.from.channel, rtw.from.loop,rtw.to.zone);
							if (!oldRouteTable.isDuplicate(addRow)) {
								oldRouteTable.add(addRow);
								logger.writeInfo("2add rt row: from master ch " + to_mast +
										" to from.ch " + rtw.from.channel);

							} else {
								//has already been added in the reverse direction
								nofToAdd--;
							}
						}
					}
					else {
						// When neither end is on the master's channel, rows go to both ends.
						// Example: master on channel 0, route from channel 1 to channel 2 in zone
						// 3 gives one row from channel 0 to channel 2 and one from channel 0 to
						// channel 1.
						if ((rtw.from.channel != to_mast) && (rtw.to.channel != to_mast)) {
							//from
							nofToAdd++;
							addRow = new RouteTableEntry(to_mast, 2,to_loop, se_m, toChannel, toLoop,rtw.to.zone);
							if (!oldRouteTable.isDuplicate(addRow)) {
								oldRouteTable.add(addRow);
								logger.writeInfo("3add rt row: from master ch " + to_mast +
										" to schto " + toChannel);
							} else {
								//has already been added in the reverse direction
								nofToAdd--;
							}
							//to
							nofToAdd++;
							addRow = new RouteTableEntry(to_mast, 2,to_loop, se_m, rtw.from.channel, rtw.from.loop,rtw.to.zone);
							if (!oldRouteTable.isDuplicate(addRow)) {
								oldRouteTable.add(addRow);
								logger.writeInfo("4add rt row: from master ch " + to_mast + " to from.ch " + rtw.from.channel);
							} else {
								//has already been added in the reverse direction
								nofToAdd--;
							}
						} else {
							System.out.println("same channels, nothing to route...");
						}
					}}

					// Setpoint rows are added when the setpoint is on another channel than the
					// master, or on the same channel with a different sense type.
					if (((se_m != se_ts) && (to_mast == to_sp)) || !(to_mast == to_sp)) {
						logger.writeInfo("master/sp same channel");

						// The setpoint rows follow the same three cases as the master rows, using
						// the setpoint's channel, loop and sense type.
						if (rtw.from.channel == to_sp) {

							if (!(rtw.to.channel == to_sp)) {
								nofToAdd++;
								addRow = new RouteTableEntry(to_sp, 2,to_loop_sp, se_ts, toChannel, toLoop,rtw.to.zone);
								if (!oldRouteTable.isDuplicate(addRow)) {
									oldRouteTable.add(addRow);
									System.out.println("5add rt row: from spch " + to_sp +
											" to schto " + toChannel);
								} else {
									//has already been added in the reverse direction
									nofToAdd--;
								}
							} else {
								// same channels, nothing to route
							}

						} else {
							if (rtw.to.channel == to_sp) {
								if (!(rtw.from.channel == to_sp)) {
									nofToAdd++;
									addRow = new RouteTableEntry(to_sp, 2,to_loop_sp, se_ts, rtw.from.channel, rtw.from.loop,rtw.to.zone);
									if (!oldRouteTable.isDuplicate(addRow)) {
										oldRouteTable.add(addRow);
										logger.writeInfo("6add rt row: from tcch " + to_sp +
												" to from.ch " + rtw.from.channel);
									} else {
										//has already been added in the reverse direction
										nofToAdd--;
									}
								} else {
									// same channels, nothing to route
								}
							} else {
								if ((rtw.from.channel != to_sp) && (rtw.to.channel != to_sp)) {
									// from
									nofToAdd++;
									addRow = new RouteTableEntry(to_sp, 2,to_loop_sp, se_ts, toChannel, toLoop,rtw.to.zone);
									if (!oldRouteTable.isDuplicate(addRow)) {
										oldRouteTable.add(addRow);
										logger.writeInfo("7add rt row: from spch " + to_sp +
												" to schto " + toChannel);
									} else {
										//has already been added in the reverse direction
										nofToAdd--;
									}
									// to
									nofToAdd++;
									addRow = new RouteTableEntry(to_sp, 2,to_loop_sp, se_ts, rtw.from.channel, rtw.from.loop,rtw.to.zone);
									if (!oldRouteTable.isDuplicate(addRow)) {
										oldRouteTable.add(addRow);
										logger.writeInfo("8add rt row: from tcch " + to_sp  +
										" to from.ch " + rtw.from.channel);
									} else {
										//has already been added in the reverse direction
										nofToAdd--;
									}
								} else {
									// same channels, nothing to route
									logger.writeInfo("same channels, nothing to route...");
								}
							}
						}
					} else {
						// same channels, nothing to route
					}
				} else {

					// The first zone breaking the one-master, one-setpoint rule ends the build:
					// each broken rule is logged and shown, and false is returned.
					String firstMessage;
					String secondMessage;
					if (zonesInfo.zoneNodeGroups[z].masterNodeGroups.size() == 0) {
						firstMessage = String.format(Messages.getString("NetworkPanel.315") + " %d.", z);
						secondMessage = firstMessage + "\r\n" + Messages.getString("NetworkPanel.318");
						logger.writeWarning(secondMessage);
						JOptionPane.showMessageDialog(parent, secondMessage,Messages.getString("NetworkPanel.2"),JOptionPane.ERROR_MESSAGE);

					}
					if (zonesInfo.zoneNodeGroups[z].masterNodeGroups.size() > 1) {
						firstMessage = String.format(Messages.getString("NetworkPanel.320") + " (%d)" + Messages.getString("NetworkPanel.322") + "%d.",zonesInfo.zoneNodeGroups[z].masterNodeGroups.size(), z);
						secondMessage = firstMessage + "\r\n" +  Messages.getString("NetworkPanel.325");
						logger.writeWarning(secondMessage);
						JOptionPane.showMessageDialog(parent, secondMessage,Messages.getString("NetworkPanel.7"),JOptionPane.ERROR_MESSAGE);
					}
					if (zonesInfo.zoneNodeGroups[z].setpointNodeGroups.size() == 0) {
						firstMessage = String.format(Messages.getString("NetworkPanel.327") + " %d.", z);
						secondMessage = firstMessage + "\r\n" +Messages.getString("NetworkPanel.330");
						logger.writeWarning(secondMessage);
						JOptionPane.showMessageDialog(parent, secondMessage,Messages.getString("NetworkPanel.331"),JOptionPane.ERROR_MESSAGE);
					}
					if (zonesInfo.zoneNodeGroups[z].setpointNodeGroups.size() > 1) {
						firstMessage = String.format(Messages.getString("NetworkPanel.332") + "(%d)"+Messages.getString("NetworkPanel.334") + " %d.",zonesInfo.zoneNodeGroups[z].setpointNodeGroups.size(), z);
						secondMessage = firstMessage + "\r\n" +Messages.getString("NetworkPanel.337");
						logger.writeWarning(secondMessage);
						JOptionPane.showMessageDialog(parent, secondMessage,Messages.getString("NetworkPanel.338"),JOptionPane.ERROR_MESSAGE);

					}
					return false;

				}

			}

			logger.writeInfo(oldRouteTable.toString());


		} catch (Exception err) {
			// Any exception also fails the build, so no save is started.
			logger.writeWarning(err);
			return false; // flag that an error occurred
		}

		return true;

	}

	/**
	 * Adds a loop change request for the node to the SDO request map, keyed by
	 * channel, serial number and type code.
	 * 
	 * @param zonesInfo
	 * @param sdoRequpdnodeNumstorejoopc
	 * @param walker
	 * @param node
	 */
	private void addSdoRequestLoopChangeMsg(ZonesInfo zonesInfo,
			HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> sdoRequpdnodeNumstorejoopc,
			ZoneEdge walker,Node node) {

		if (node != null) {
			// Looks up the loop that the edge's zone uses on the node's channel and records it
			// under channel, serial and type code when it lies within 0 to 15; a node with channel
			// -1 gets loop -1 and is not recorded.
			final int activationGroupForSpMast = 5;
			final int functionCode = 3;
			final int mastActivationTypeCode = 5;
			final int lowestLoopOfCommissioningSubCover = 0;
			final int highestLoopOfCommissioningSubCover = 15;
			int chInto = node.getChannelNumber();
			int loop = -1;
			int typeCode = mastActivationTypeCode;
			int addr = chInto;
			int[] value = new int[3];
			value[0] = functionCode;
			value[1] = activationGroupForSpMast;
			// Without a channel the loop stays -1 and is rejected by the range check.
			if (chInto != -1) {
				int zoneTo = walker.getZoneNumber();
				loop = zonesInfo.findLoopForZoneOnChannel(chInto, zoneTo);
				logger.writeInfo(node.getSerialNumber() + ": zone="+ zoneTo + ", loop="
						+ loop);
			}

			if ((loop >= lowestLoopOfCommissioningSubCover) && (loop <= highestLoopOfCommissioningSubCover)) {

				value[2] = loop;
				try {
					String unitSerialNo = node.getSerialNumber();

					if (unitSerialNo != "") {
						// Each missing level of the map is created on demand; a later edge on the
						// same node and type code overwrites the earlier loop.
						if (!sdoRequpdnodeNumstorejoopc.containsKey(addr)) {

							HashMap<String, HashMap<Integer, Integer>> devicesMap = new HashMap<String, HashMap<Integer, Integer>>();
							HashMap<Integer, Integer> commandMap = new HashMap<Integer, Integer>();
							commandMap.put(node.getTypeCode(), loop);
							devicesMap.put(unitSerialNo, commandMap);
							sdoRequpdnodeNumstorejoopc.put(addr, devicesMap);

						} else { // update
							HashMap<String, HashMap<Integer, Integer>> devicesMap = null;
							devicesMap = sdoRequpdnodeNumstorejoopc.get(addr);
							if (!devicesMap.containsKey(unitSerialNo)) {
								HashMap<Integer, Integer> commandMap = new HashMap<Integer, Integer>();
								commandMap.put(node.getTypeCode(), loop);
								devicesMap.put(unitSerialNo, commandMap);
							} else { // update
								HashMap<Integer, Integer> commandMap = devicesMap
										.get(unitSerialNo);
								commandMap.put(node.getTypeCode(), loop);
							}

						}
					}

				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		}
	}

	// Assign the detected channel, loop and zone to the node.
	private void assignChannelsLoopAndZoneAndAddToRt(int[][] zoneMap,
			RouteTable rtFromNetwork, int zone, NodeGroupGraphCell walker,
			NodeGroupGraphCell nextWalker) {
		// Only links between two live groups count: both ends' channel and loop cells in zoneMap
		// get the zone, and a link across channels in a non-zero zone adds a route entry.
		int z = 3;

		NodeGraphCell walkersNode = walker.getHostGraphCell();
		NodeGraphCell nextWalkersNode = nextWalker.getHostGraphCell();

		NodeGroupBase walkersNodeGroup = walker.getGroupObject();
		NodeGroupBase nextWalkersNodeGroup = nextWalker.getGroupObject();

		NodeInfo walkersInfo = (NodeInfo) walkersNode.getUserObject();
		NodeInfo nextWalkersInfo = (NodeInfo) nextWalkersNode.getUserObject();

		Node walkersN = walkersInfo.getNode();
		Node nextWalkersN = nextWalkersInfo.getNode();

		if (walkersNodeGroup.live && nextWalkersNodeGroup.live) {

			int waChannel = walkersN.getChannelNumber();
			int waLoop = walkersN.getLoopNo();

			// Channel and loop index zoneMap directly, so both must lie inside its bounds.
			zoneMap[waChannel][waLoop] = zone;

			int nextwaChannel = nextWalkersN.getChannelNumber();
			int nextwaLoop = nextWalkersN.getLoopNo();

			zoneMap[nextwaChannel][nextwaLoop] = zone;

			// handle nodegroup detections and populate route table
			if ((waChannel != nextwaChannel) & (zone != 0x0)) {
				// Both sides of the & are always evaluated; the result is the same as with &&.
				rtFromNetwork.add(new RouteTableEntry(waChannel,
						walkersN.getLoopNo(), nextwaChannel,
						nextWalkersN.getLoopNo(), zone));
			}
		}

	}

	// /////////////////////// getters and setters ///////////////////////////
	public PhysicalNetworkView getPhysicalNetworkView() {
		// Views ordinals 0, 1 and 2 match PHYSICAL_VIEW, LOGICAL_VIEW and FLAT_VIEW; the logical
		// getter returns null when the logical view is off.
		return (PhysicalNetworkView) networkViews[Views.PHYSICAL_VIEW.ordinal()];
	}

    public LogicalNetworkView getLogicalNetworkView() {
		return (LogicalNetworkView) networkViews[Views.LOGICAL_VIEW.ordinal()];
	}

    public FlatNetworkView getFlatNetworkView() {
		return (FlatNetworkView) networkViews[Views.NETWORK_VIEW.ordinal()];
	}

    /**
     * Indexed by the selected view, so the node list tab (index 3) lies beyond the array.
     */
    public NetworkView getSelectedView() {
		int selectedTab = getTpSelectedIndex();
		return networkViews[selectedTab];
	}

    private JGraph getPhysicalGraph() {

		return graphs[Views.PHYSICAL_VIEW.ordinal()];
	}

    private JGraph getLogicalGraph() {

		return graphs[Views.LOGICAL_VIEW.ordinal()];
	}

    private JGraph getFlatGraph() {

		return graphs[Views.NETWORK_VIEW.ordinal()];
	}

	// /////////////////////// Listeners ///////////////////////////////

	private void cancel() {
		// On yes the save retries stop, edit mode ends, and the physical and logical views are
		// redrawn from the section, discarding unsaved graph edits; on no the network window is
		// focused again.
		if (JOptionPane
				.showConfirmDialog(
						null,
						String.format(Messages.getString("NetworkPanel.342") + "?\r\n"+ Messages.getString("NetworkPanel.344") + ""), Messages.getString("NetworkPanel.345"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
			// Clearing the retry count and timer stops a pending save from retrying after the
			// cancel.
			retrySaveCount = 0;
			timerSaveChecker.stop();
			saveWasClicked = false;

			getWorkspace().isInEditMode = false;

			// Edit mode is turned off before the redraw so it draws read-only.
			getPhysicalNetworkView().redraw(NetworkView.Draw.ManualMerge,
					getCurOpenSection(), getWorkspace().isInEditMode, false,
					false,
					false);
			if (getLogicalNetworkView() != null) {
				getLogicalNetworkView().redraw(NetworkView.Draw.ManualMerge,
						getCurOpenSection(), getWorkspace().isInEditMode, false,
						false,
						false);
			}
			populateNetworkPanelOnChange();

		} else {
			getWorkspace().sextChangeFocusedWindow(
					MlmFrame.WindowTitles.Network);
		}

	}

    /**
     * All state comes from the global Workspace instance.
     */
    private Workspace getWorkspace() {
		return Workspace.workspace;
	}

    protected void thisFocusLost(FocusEvent evt) {
		// disable all mouse wheel listeners
		removeMouseWheelListeners();
	}

    /**
     * Selects the view's tab, zooms in one step, renders the graph on its own background with an
     * inset of 50 and writes it as JPEG; write and close errors are logged.
     */
    public void saveviewjpg(String filename, int view) {
		OutputStream out = null;
		try {
			// When the project view is hidden, selecting tab 0 is ignored, but the graph with the
			// given index is still the one rendered.
			setSelectedIndex(view);
			zoomInAtSelectedIndex();

			BufferedImage image = null;
			Color clr = graphs[view].getBackground();
			// getImage returns null for an empty graph, and then no file is written.
			image = graphs[view].getImage(clr, 50);
			if (image != null) {
				out = new FileOutputStream(filename);
				try {

					ImageIO.write(image, "jpg", out);
					out.flush();
				} catch (IOException e) {
					logger.writeSevere(e);
				} finally {
					try {
						out.close();
					} catch (IOException e) {
						logger.writeSevere(e);
					}
				}
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

    /**
     * Consumes the event so it is not handled further.
     */
    protected void thisMouseExited(MouseEvent evt) {
		evt.consume();

	}

 // end thisMouseExited

	protected void splitPaneMouseExited(MouseEvent evt) {

	}

    void moveMouse(MouseEvent evt) {
		parent.getLocation().move(getWidth(), getHeight());

	}

	/**
	 * Finds the screen whose bounds contain the point and moves the mouse there with a Robot for
	 * that screen, using coordinates relative to that screen's origin; a point on no screen leaves
	 * the mouse where it is.
	 */
	public void moveMouse(Point destination) {
		try {
			for (GraphicsDevice screen : GraphicsEnvironment
					.getLocalGraphicsEnvironment().getScreenDevices()) {
				GraphicsConfiguration[] configurations = screen
						.getConfigurations();
				for (GraphicsConfiguration configuration : configurations) {
					Rectangle bounds = configuration.getBounds();
					if (bounds.contains(destination)) {
						Point p = bounds.getLocation();
						// position relative to the screen the point lies on
						Point target = new Point(destination.x - p.x,
								destination.y - p.y);
						// Robot coordinates are relative to the device given to its constructor,
						// hence the subtraction of the screen origin above.
						new Robot(screen).mouseMove(target.x, target.y);

						return;
					}
				}
			}
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}

    @Override
	public void channelUpdateEventStatusMessageUpdate(Channel sender,
			String message) {
	}

    /**
     * The verify button also switches to the verify tab.
     */
    protected void btnVerifyActionPerformed(ActionEvent evt) {
		verifySetup(true);
	}

    private void useRam() {

		for (int i = 0; i < 200; i++) {
			for (int j = 0; j < 1000000; j++) {
				// fill the heap
				ramList.add('a');

			}
		}
	}

    /**
     * Acts only when the panel has a TitledBorder: in edit mode the border becomes yellow, 4
     * pixels wide, with the edit title; otherwise it is 3 pixels in the look-and-feel base colour
     * and titled "Section".
     */
    private void setLookAndFeelColor(boolean inEditMode) {
		if (getBorder() instanceof TitledBorder) {
			if (inEditMode) {
				TitledBorder setBorder = (TitledBorder) getBorder();
				Color yellow = Color.yellow;
				setBorder.setTitleColor(yellow);
				setBorder.setTitle(Messages.getString("NetworkPanel.347"));
				setBorder.setBorder(new LineBorder(yellow, 4, false));
			} else {
				TitledBorder setBorder = (TitledBorder) getBorder();
				setBorder.setTitleColor(Color.black);
				setBorder.setTitle("Section");
				setBorder.setBorder(new LineBorder(UIManager
						.getColor("nimbusBase"), 3, false));

			}
		}
		validate();
		repaint();

	}

    protected void btnTestSevereLogActionPerformed(ActionEvent evt) {
		int x = 0;
		int y = 6;
		try {
			int z = y / x;

		} catch (Exception e) {
			logger.writeSevere("kdkdkd");
			e.printStackTrace();
		}

	}

	/**
	 * Returns the enum constant's name, or an empty string for a value without a case.
	 */
	private String getWindowNameFromEnum(NetworkPanelWindowTitles window) {
		String windowName = "";
		switch (window) {
		case Physical:
			windowName = window.name();
			break;
		case Network:
			windowName = window.name();
			break;
		case Nodes:
			windowName = window.name();
			break;
		default:
			break;
		}
		return windowName;
	}

    /**
     * Returns the component stored for the title, or null.
     */
    private Component getPanel(NetworkPanelWindowTitles nPWT) {
		Component panel = null;

		panel = panels.get(nPWT);
		return panel;

	}

    /**
     * Removes the three stored tab components from the main panel.
     */
    private void removeScrollPanes() {

		panel.remove(panels.get(NetworkPanelWindowTitles.Physical));
		panel.remove(panels.get(NetworkPanelWindowTitles.Network));
		panel.remove(panels.get(NetworkPanelWindowTitles.Nodes));
	}

    public void tbtnActionPerformed(ActionEvent evt) {

	}

    /**
     * The tab index is used both to select the tab and to pick the view that zooms to the node;
     * the third argument is passed to zoomNode as the type code.
     */
    private void selectNodeAndSwitchView(int selectedTab,
			String searchStr,
			int foundTab) {

		setSelectedIndex(selectedTab);
		networkViews[selectedTab].zoomNode(searchStr, foundTab);

	}

    protected void btnReprintActionPerformed(ActionEvent evt) {

		// Prints the stored list of passed diffusers, if there is one.
		if (Workspace.rickardTesterPassedDiffusers != null) {
			JFrame parent = this.parent;
			ResultsPanel.printSuccessfulDiffusers(parent,
					Workspace.rickardTesterPassedDiffusers);
		}
	}

    public enum Mode {
		DEFAULT, EDIT, SAVED, NOT_CONNECTABLE
	}

	/**
	 * Ordinals index the view arrays in the getters above.
	 */
	public enum Views {
		PHYSICAL_VIEW, LOGICAL_VIEW, NETWORK_VIEW
	}

    /**
     * This class is used to monitor mouse events and show a menu on right mouse click
     *
     *
     */
    class PopupListener extends MouseAdapter {

        /**
         * Holds whichever item is being built while the popup is put together.
         */
        private JMenuItem menuItem;	// temporary reference used to hook in the action listeners
        // to each menu item

        /*
		 * (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseDragged(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseDragged(MouseEvent e) {
            // Pauses the repaint timer's refresh until the button is released.
            thisPanel.mouseDrag = true;
        }

        /*
		 * (non-Javadoc)
		 *
		 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed(final MouseEvent e) {
            // Popup triggers come on press on some platforms and on release on others, so both
            // handlers check; middle-button presses are ignored.
            if (e.getButton() != MouseEvent.BUTTON2) {
                maybeShowPopup(e);
            }
        }

        /*
		 * (non-Javadoc)
		 *
		 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent
		 * )
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            // A double click opens the node editor.
            if (e.getClickCount() == 2) {
                int i = 5;
                getWorkspace().sextShowHideNodeEditor(true, true);
            }
            // Clearing the drag flag lets the repaint timer refresh again.
            thisPanel.mouseDrag = false;
            if (e.getButton() == MouseEvent.BUTTON2) {
            }
            maybeShowPopup(e);
        }

        /*
		 * Expands & collapses nggc within the current tabpane store
         */
        public void expandcollapse(Object cell) {
            // A leaf view marks a collapsed group, which is expanded, brought to the front and
            // scrolled into view; any other group is collapsed; cells without a view are ignored.
            int i = getTpSelectedIndex();
            GraphLayoutCache layoutCache = graphs[i].getGraphLayoutCache();

            // determine if cell has a mapping
            CellView view = layoutCache.getMapping(cell, false);
            if (view != null) {
                if (view.isLeaf()) { // collapsed group
                    // expand
                    layoutCache.expand(new Object[]{view.getCell()});
                    layoutCache.toFront(view.getChildViews());
                    graphs[i].scrollCellToVisible(view.getCell());
                } else {
                    // collapse
                    layoutCache.collapse(new Object[]{view.getCell()});
                }
            }
        }

        /**
         * shows a popup menu
         *
         * @param e
         */
        private void maybeShowPopup(final MouseEvent e) {
            // Builds a new menu for each trigger: items for the clicked cell, navigation to other
            // tabs, unmatch, zoom, supply or exhaust setup, wireless grouping and help.
            if (e.isPopupTrigger()) {
                JPopupMenu popup = new JPopupMenu();
                if (e.getSource() instanceof JGraph) {
                    try {
                        // The cell under the mouse is found by point, independent of the current
                        // selection.
                        final Object selectedCell = ((JGraph) e.getSource()).getSelectionCellAt(
                                new Point2D.Double(e.getX(), e.getY())
                        );
                        if (selectedCell != null) // we're on an object
                        {
                            // A node cell offers to fold its parent group; a group cell offers to
                            // fold itself.
                            if (selectedCell instanceof NodeGraphCell) {
                                final NodeGroupGraphCell dgc = (NodeGroupGraphCell) ((NodeGraphCell) selectedCell).getParent();
                                if (dgc != null) {
                                    menuItem = new JMenuItem(Messages.getString("NetworkPanel.126")); //$NON-NLS-1$
                                    menuItem.addActionListener(new ActionListener() {
                                        @Override
                                        public void actionPerformed(ActionEvent e) {
                                            expandcollapse(dgc);
                                        }
                                    });
                                    popup.add(menuItem);
                                }
                            }
                            if (selectedCell instanceof NodeGroupGraphCell) {
                                menuItem = new JMenuItem(Messages.getString("NetworkPanel.127")); //$NON-NLS-1$
                                menuItem.addActionListener(new ActionListener() {
                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        expandcollapse(selectedCell);
                                    }
                                });
                                popup.add(menuItem);
                            }
                            if (!(selectedCell instanceof SectionGraphCell)) {
                                // Navigation items compare the selected view index with the title
                                // ordinals: 0 physical, 1 network, 2 nodes.
                                int i = getTpSelectedIndex();
                                if (i != NetworkPanelWindowTitles.Physical.ordinal()) {
                                    // Going to the physical view is offered only outside edit mode
                                    // while the project view is shown.
                                    if (!getWorkspace().isInEditMode && getWorkspace().isShowProjectViewEnabled) {
                                        menuItem = new JMenuItem(Messages.getString("NetworkPanel.128")); //$NON-NLS-1$
                                        menuItem.addActionListener(new ActionListener() {
                                            @Override
                                            public void actionPerformed(ActionEvent e) {
                                                UniqueNode node = getSelectedNodeUniqueNode();
                                                if (node != null) {
                                                    selectNodeAndSwitchView(
                                                            NetworkPanelWindowTitles.Physical.ordinal(),
                                                            node.serial, node.typeCode
                                                    );
                                                } else {
                                                    JOptionPane.showMessageDialog(NetworkPanel.this.parent,
                                                            Messages.getString("NetworkPanel.34"),
                                                            Messages.getString("NetworkPanel.36"),
                                                            JOptionPane.INFORMATION_MESSAGE
                                                    );
                                                }
                                            }
                                        });
                                        popup.add(menuItem);
                                    }
                                }
                                // Going to the logical view requires it to exist and no edit in
                                // progress.
                                if (useLogicalView && i != NetworkPanelWindowTitles.Network.ordinal()) {
                                    if (!getWorkspace().isInEditMode) {
                                        menuItem = new JMenuItem(Messages.getString("NetworkPanel.129")); //$NON-NLS-1$
                                        menuItem.addActionListener(new ActionListener() {
                                            @Override
                                            public void actionPerformed(ActionEvent e) {
                                                UniqueNode node = getSelectedNodeUniqueNode();
                                                if (node != null) {
                                                    selectNodeAndSwitchView(
                                                            NetworkPanelWindowTitles.Network.ordinal(),
                                                            node.serial, node.typeCode
                                                    );
                                                } else {
                                                    JOptionPane.showMessageDialog(NetworkPanel.this.parent,
                                                            Messages.getString("NetworkPanel.37"),
                                                            Messages.getString("NetworkPanel.39"),
                                                            JOptionPane.INFORMATION_MESSAGE
                                                    );
                                                }
                                            }
                                        });
                                        popup.add(menuItem);
                                    }
                                }
                                if (i != NetworkPanelWindowTitles.Nodes.ordinal()) {
                                    menuItem = new JMenuItem(Messages.getString("NetworkPanel.130")); //$NON-NLS-1$
                                    menuItem.addActionListener(new ActionListener() {
                                        @Override
                                        public void actionPerformed(ActionEvent e) {
                                            UniqueNode node = getSelectedNodeUniqueNode();
                                            if (node != null) {
                                                selectNodeAndSwitchView(
                                                        NetworkPanelWindowTitles.Nodes.ordinal(),
                                                        node.serial, node.typeCode
                                                );
                                            } else {
                                                JOptionPane.showMessageDialog(NetworkPanel.this.parent,
                                                        Messages.getString("NetworkPanel.40"),
                                                        Messages.getString("NetworkPanel.44"),
                                                        JOptionPane.INFORMATION_MESSAGE
                                                );
                                            }
                                        }
                                    });
                                    popup.add(menuItem);
                                }
                            }
                            //== unmatch ========================================================================
                            if (allowUnmatching() && !isNetworkViewActive()) {
                                // Unmatch needs a single matched group selected in edit mode and a
                                // tab other than the flat view.
                                menuItem = new JMenuItem(Messages.getString("NetworkPanel.131")); //$NON-NLS-1$
                                menuItem.addActionListener(new ActionListener() {
                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        unMatchSelectedDiffuser();
                                    }
                                });
                                popup.add(menuItem);
                            }
                            popup.addSeparator();
                        }
                    } catch (NullPointerException ex) {
                        // A null reference while building cell items is logged, and the menu is
                        // still shown without those items.
                        logger.writeSevere(ex);
                    }
                }
                menuItem = new JMenuItem(Messages.getString("NetworkPanel.133")); //$NON-NLS-1$
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        // the graph and position come from the mouse event that opened the popup
                        JGraph jg = (JGraph) e.getSource();
                        // The graph and point come from the event that opened the popup, not from
                        // the menu click.
                        Object selectedCell = jg.getSelectionCellAt(new Point2D.Double(e.getX(), e.getY()));
                        if (selectedCell != null) // we're on an object
                        {
                            // Over a cell, the scale rises to 1.5 if it is below 1, the cell is
                            // scrolled into view, and the view returns to normal zoom; over empty
                            // space it zooms in one step.
                            if (jg.getScale() < 1) {
                                jg.setScale(1.5);
                            }
                            jg.scrollCellToVisible(selectedCell);
                            btnZoomNormal_actionPerformed(event);
                        } else {
                            btnZoomIn_actionPerformed(event);
                        }
                    }
                });
                popup.add(menuItem);

                menuItem = new JMenuItem(Messages.getString("NetworkPanel.134")); //$NON-NLS-1$
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        btnZoomOut_actionPerformed(e);
                    }
                });
                popup.add(menuItem);

                menuItem = new JMenuItem(Messages.getString("NetworkPanel.135")); //$NON-NLS-1$
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        btnZoomNormal_actionPerformed(e);
                    }
                });
                popup.add(menuItem);
                popup.addSeparator();

                // Supply and exhaust items appear only with ventilation air flow enabled and at
                // least one live diffuser group selected.
                if (DiffuserNode.ixsVentilationAirFlowEnabled()) {
                    List nns = getSelectedDiffuserNodeGroups(Messages.getString("NetworkPanel.45"));
                    if (nns != null && nns.size() > 0) {
                        menuItem = new JMenuItem(Messages.getString("NetworkPanel.56"));
                        menuItem.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                configureSelectedDiffusersAsSupplyOrExhaust(true);
                            }
                        });
                        popup.add(menuItem);

                        menuItem = new JMenuItem(Messages.getString("NetworkPanel.57"));
                        menuItem.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                configureSelectedDiffusersAsSupplyOrExhaust(false);
                            }
                        });
                        popup.add(menuItem);
                        popup.addSeparator();
                    }
                }
                //== PIQ wireless start ============================================================================
                if (isAnDiffuserSelected()) {
                    JMenu m1 = new JMenu(Messages.getString("NetworkPanel.136"));
                    popup.add(m1);

                    JMenuItem mi = new JMenuItem(Messages.getString("NetworkPanel.137"));
                    mi.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            miGroupSelectedDiffuserWithWirelessWallstat_actionPerformed(e);
                        }
                    });
                    // A grouped diffuser relabels the group item "Re-Group" and enables
                    // ungrouping; the group item is enabled when the diffuser can take a wireless
                    // wallstat.
                    boolean grouped = isSelectedDiffuserBeGroupedWithWirelessWallstat();
                    mi.setText(grouped ? "Re-Group" : Messages.getString("NetworkPanel.137"));
                    mi.setEnabled(canSelectedDiffuserBeGroupedWithWirelessWallstat());
                    m1.add(mi);

                    mi = new JMenuItem(Messages.getString("NetworkPanel.138"));
                    mi.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            miUnGroupWirelessWallstat_actionPerformed(e);
                        }
                    });
                    mi.setEnabled(grouped);
                    m1.add(mi);
                    popup.addSeparator();
                } else if (isAnWirelessWallstatSelected()) {
                    JMenu m1 = new JMenu(Messages.getString("NetworkPanel.139"));
                    popup.add(m1);

                    JMenuItem mi = new JMenuItem(Messages.getString("NetworkPanel.140"));
                    mi.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            miGroupSelectedWirelessWallstatWithDiffuser_actionPerformed(e);
                        }
                    });
                    // The same rules apply from the wallstat side.
                    boolean grouped = isSelectedWirelessWallstatGroupedWithDiffuser();
                    mi.setText(grouped ? "Re-Group" : Messages.getString("NetworkPanel.140"));
                    mi.setEnabled(canSelectedWallstatBeGroupedWithDiffuser());
                    m1.add(mi);

                    mi = new JMenuItem(Messages.getString("NetworkPanel.141"));
                    mi.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            miUnGroupWirelessWallstat_actionPerformed(e);
                        }
                    });
                    mi.setEnabled(grouped);
                    m1.add(mi);
                    popup.addSeparator();
                } else if (isAnAccessPointSelected()) {
                    JMenu m1 = new JMenu(Messages.getString("NetworkPanel.139"));
                    popup.add(m1);

                    JMenuItem mi = new JMenuItem(Messages.getString("NetworkPanel.60"));
                    mi.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                            miGroupMoreWirelessWallstatWithDiffuser_actionPerformed(e);
                            }
                    });
                    // For an access point the multi-group item is always enabled.
                    boolean grouped = true;
                    mi.setEnabled(grouped);
                    m1.add(mi);

                    // The shared auto-unmatch item is enabled and moved into this submenu.
                    miAutoUnMatchGroupMore.setEnabled(true);
                    m1.add(miAutoUnMatchGroupMore);

                    popup.addSeparator();
                }
                //== PIQ wireless end =============================================================================
                //== help =========================================================================================
                menuItem = new JMenuItem(Messages.getString("NetworkPanel.142")); //$NON-NLS-1$ //Help
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        getWorkspace().openHelp();
                    }
                });
                popup.add(menuItem);

                // Shown at the mouse position on the component that raised the event.
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        protected void unMatchSelectedDiffuser() {
            // The menu offers this only when allowUnmatching has confirmed a single matched group
            // on the physical graph, so the first selected cell is cast to a group cell.
            Object[] obs = getActiveGraph().getSelectionCells();
            if (obs.length == 1) {
                NodeGroupGraphCell ngc = (NodeGroupGraphCell) obs[0];
                getEditingView().unMatchNggc(ngc);
            }
        }
    }
}
