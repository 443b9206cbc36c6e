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

/**
 * Swing panel that implements the update listener interfaces of Network, MasterController and
 * Channel, plus the workspace update listener, so one instance can be registered with each of
 * these sources.
 */
public class NetworkPanel extends JPanel implements Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener, Channel.ChannelUpdateEventListener, WorkspaceUpdateEventListener {

	public static enum NetworkPanelWindowTitles  {Physical, Network, Nodes};
	
	private static LharLogger logger = new LharLogger(NetworkPanel.class);
	public static LharLogger loggerForDraw = new LharLogger("GraphDraw");
	public static LharLogger loggerForLinkReOrder = new LharLogger("GraphDrawReOrderLinks");
	private LharLogger loggerForZoning = new LharLogger("Zoning");
	
	/**
	 * The HashMap holds at most one component per window title, and a second put for the same
	 * title replaces the first.
	 */
	private HashMap<NetworkPanelWindowTitles,Component> panels = new HashMap<NetworkPanelWindowTitles, Component>();

	private JSeparator separator;

	private final JCheckBox cbCh4;
	private final JCheckBox cbCh3;
	private final JCheckBox cbCh2;
	private final JCheckBox cbCh1;
	
	// Graph view indexes
	public static final int PHYSICAL_VIEW = 0;
	/**
	 * These constants double as positions in the view titles and the per-view arrays, so their
	 * values must stay 0, 1 and 2 in this order.
	 */
	public static final int LOGICAL_VIEW = 1;
	public static final int FLAT_VIEW = 2;
	
	// Number of distinct views available.
	public static int NUM_VIEWS = 3;
	
    /**
     * These titles are fetched through Messages once, when the class loads, so later changes to
     * the message source do not reach them. The array holds four entries, while NUM_VIEWS is 3.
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

	private Timer repaintTimer;

	private Timer timerSaveChecker;

	private Timer timerDelayedRedraw;

	private Timer timerDelayAfterBulkSend;

	private Timer timerDelayedScrollToFit;

	private DefaultGraphModel[] graphModels;

	private NetworkView[] networkViews;

	private JGraph[] graphs;

	private MouseWheelListener ctrlmousewheelListener;
	private MouseWheelListener shiftmousewheelListener;

	private JScrollPane s;

	private GraphModelListener gGraphModelList;
	// one selection listener per view
	private GraphSelectionListener[] gsl;
	private KeyAdapter ka;

	private JGraphFoldingManager fm;

	private PopupListener[] pu;

	private MouseListener eml;

	// States of the panel/buttons.
	public static final int STATE_REFRESH = 0;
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
    /**
     * Public icons are read by name from outside this class, which only works after some panel has
     * run initIcons, since they start as null.
     */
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
	 * The panel starts in the refresh state, and the value is always one of the STATE_ constants
	 * declared above.
	 */
	private int gState = STATE_REFRESH;
	private Object gSyncObj = new Object();

	public JFrame parent;

	private JFileChooser fileChooser;

	private ZonesUsed zonesdlg;

	private JToggleButton tbtnAvailableZones;

	private boolean resetDetected;

	private NodeEditorPanel nodeEditorPanel;

	private JButton btnSync;

	private JButton btnReset;

	private JButton btnCancel;

	private JButton btnNavigateUnconf;

	private JButton btnImportLive;

	private BasicMarqueeHandler marqueehandler;

	private JSplitPane splitPane;

	private boolean saveWasClicked;

	private NodeListPanel nodePanel;

	private Connect connectDialog;

	private boolean doSaveToDiskOnSaveDone;

	private ProgressDialog progressDialog = null;

	private ArrayList<Component> scollPanes = new ArrayList<Component>();

	private int retrySaveCount;

	private JMenuItem miAutoUnMatchGroupMore;

	private NetworkPanel thisPanel = null;

	private boolean mouseDrag = false;

	/**
	 * Being static, this flag is shared by every NetworkPanel, so setting it for one panel changes
	 * it for all of them.
	 */
	public static boolean useLogicalView = true;

	boolean askSaveOrCancelOrGoBackIsOpen = false;

	protected boolean readyToWaitForReadDone;

	boolean ignoreModelChanges = false;

	private boolean readyToWaitForWriteDone;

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

	private JLabel lblSectionName;

	private JPanel panelTop;

	private JButton btnVerify;

	private JButton btnDdd;

	private JButton btnConnect;

	private Component horizontalStrut_8;

	boolean toggle = true;

	private Component horizontalStrut_9;

	private JToggleButton tbtnEdit;

	private JButton btnHelp;

	ArrayList<Object> ramList = new ArrayList<Object>();

	private JButton btnReprint;
	
	/*
	 * Loads the toolbar button icons.
	 */
	void initIcons() {
		// The icon fields are static but loaded from this instance method, so each call reassigns
		// them for every NetworkPanel. Until the first call they are all null.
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
		// This is kept as the string form of the loaded image, not as an Icon, so it cannot be
		// passed where an Icon is expected.
		iconBlankStr = ResourceManager.getImage("blank.jpg").toString();
		iconHelp = ResourceManager.getImageIcon("help16.gif");

	}

}
