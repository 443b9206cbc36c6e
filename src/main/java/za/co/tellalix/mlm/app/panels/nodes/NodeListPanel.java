/*
 * Shows the nodes of the live network in a sortable Swing table and writes node lists out as
 * tab-separated text files. Nodes come in through channel callbacks and snapshot reloads.
 * addNodeToList routes each node by type code into one of nine member lists of a CompositeList.
 * That list feeds two chained SortedLists and an EventTableModel, so any list change reaches the
 * table. Workspace project-change events start an export, a full reload, or a switch of network
 * listener from the old live network to the new one. A popup menu hides or restores column groups
 * by setting their widths to zero or back to saved widths, and a two-second timer repaints the
 * table so per-node status drawn by the renderer stays current.
 */
package za.co.tellalix.mlm.app.panels.nodes;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.CompositeList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableCellRenderer;

import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.FanCoilNode;
import za.co.tellalix.bacs.net.mlm.Loop;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.MasterControllerState;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.PcdNode;
import za.co.tellalix.mlm.app.panels.miscellaneous.ExportSetupPanel;
import za.co.tellalix.mlm.app.panels.networkview.NodeEditorPanel;
import za.co.tellalix.mlm.app.panels.networkview.graph.DiffuserRenderer;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeInfo;
import za.co.tellalix.mlm.app.panels.nodes.glist.ChannelComparator;
import za.co.tellalix.mlm.app.panels.nodes.glist.DeviceTableFormat;
import za.co.tellalix.mlm.app.panels.nodes.glist.LoopNoComparator;
import za.co.tellalix.mlm.app.panels.nodes.glist.ToStringWillGiveSerial;
import za.co.tellalix.mlm.app.panels.nodes.glist.TypeCodeComparator;
import za.co.tellalix.mlm.app.services.Http;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventProjectChange;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

/**
 * Implements four listener interfaces. It registers with the workspace in its constructor, with
 * the live network on a network change, and with each master controller and that controller's
 * channels when a controller is added.
 */
public class NodeListPanel extends JPanel implements Network.NetworkUpdateEventListener, Channel.ChannelUpdateEventListener, WorkspaceUpdateEventListener, MasterController.MasterControllerUpdateEventListener   {

    private static final long serialVersionUID = 6104239542784438777L;
    
    private static LharLogger logger = new LharLogger(NodeListPanel.class);

    private JTable table;
    private JScrollPane scrollPane;
    
    // E V E N T S
    private EventTableModel<Node> nodeTM;
    /**
     * Sorts allNodes by loop number and is the source of typeSortedList, so every table row passes
     * through both sorts.
     */
    private SortedList<Node> loopSortedList;
    /**
     * The list the table model shows and the header sorter re-sorts. Row indexes of the table are
     * therefore indexes into this list.
     */
    private SortedList<Node> typeSortedList;
    /**
     * Not assigned in this class. It must be set before the first left click on a row, because
     * updateNodeEditor calls installAttributes on it without a null check.
     */
    public  NodeEditorPanel nodeEditorPanel;
    private TableComparatorChooser<Node> tableSorter;
    
    /**
     * Nine member lists, one per type code handled in addNodeToList. Each node lives in exactly
     * the list its code selects, and the table sees their union through allNodes.
     */
    private EventList<Node> analogNodes;
    private EventList<Node> interfNodes;
    private EventList<Node> pcdNodes;
    private EventList<Node> accessPointNodes;
    private EventList<Node> fanCoilNodes;
    private EventList<Node> wallNodes;
    private EventList<Node> fanCoilWallStatNodes;
    private EventList<Node> flowNodes;
    private EventList<Node> lightSwitchNodes;
    /**
     * Concatenation of the nine member lists. Its order follows the addMemberList calls, and
     * toText writes in this order rather than in the table's sort order.
     */
    private CompositeList<Node> allNodes = new CompositeList<>();
    
    private JFrame parent;
    /**
     * Repaint-only timer. It changes no list, so it only refreshes what the renderer reads live
     * from each node.
     */
    private Timer  timerToRefreshWallStatsStatus;
    
    /**
     * Column index mapped to the preferred width recorded by populateColumnWidths. showHideColumns
     * uses it to restore a column it earlier shrank to zero.
     */
    private HashMap<Integer, Integer> columnWidths = new HashMap<Integer, Integer>();
    /**
     * Built here to hold the Show submenu. maybeShowPopup builds a fresh menu each time and adds
     * mnShow to it.
     */
    private JPopupMenu popupMenu;
    private JCheckBoxMenuItem chckbxmntmAddressInfo;
    private JMenu mnShow;
    private JCheckBoxMenuItem chckbxmntmMeasurements;
  
    /**
     * Create the panel.
     */
    public NodeListPanel(JFrame parent) {
        
        setBounds(100, 100, 640, 480);
        setLayout(new BorderLayout());
        
        scrollPane = new JScrollPane();
        // The table is added later through setViewportView. The scroll pane sits in the
        // BorderLayout centre, because add without a constraint uses CENTER.
        add(scrollPane);
        
        table = new JTable();
        table.getRowCount();
        table.getColumnCount();
        // One listener handles both the left-click editor update and the right-click popup.
        table.addMouseListener(new PopupListener());
        
        scrollPane.setViewportView(table);
        
        // Registration comes before initList, so export and refresh requests can arrive as soon as
        // the panel exists.
        getWorkSpace().addWorkspaceListener(this);

        this.parent = parent;
        
        popupMenu = new JPopupMenu();
        
        mnShow = new JMenu("Show");
        popupMenu.add(mnShow);
        
        chckbxmntmAddressInfo = new JCheckBoxMenuItem("Address Info");
        chckbxmntmAddressInfo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chckbxmntmAddressInfoActionPerformed(e);
            }
        });
        mnShow.add(chckbxmntmAddressInfo);
        
        chckbxmntmMeasurements = new JCheckBoxMenuItem("Measurements");
        chckbxmntmMeasurements.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chckbxmntmMeasurementsActionPerformed(e);
            }
        });
        mnShow.add(chckbxmntmMeasurements);

        // H O O K  U P  T H E   L I S T  E V E N T
        initList();
    }

    /**
     * Builds the list pipeline from the member lists through allNodes, loopSortedList and
     * typeSortedList to the table model. It installs the renderer, the tooltip helper and the
     * repaint timer, then records column widths and applies the initial hidden state of both
     * column groups. It runs once, from the constructor.
     */
    private void initList() {
        
        // Member lists of allNodes share its lock and publisher, as glazedlists requires; nodes are
        // added and removed from listener callbacks, so writes below still take the write lock.
        analogNodes = allNodes.createMemberList();
        interfNodes = allNodes.createMemberList();
        pcdNodes    = allNodes.createMemberList();
        accessPointNodes    = allNodes.createMemberList();
        fanCoilNodes    = allNodes.createMemberList();
        wallNodes      = allNodes.createMemberList();
        fanCoilWallStatNodes   = allNodes.createMemberList();
        flowNodes       = allNodes.createMemberList();
        lightSwitchNodes   = allNodes.createMemberList();
        
        // The order of these calls fixes the order in which the member lists are joined in
        // allNodes, for example fan-coil wall-stat nodes before wall nodes.
        allNodes.addMemberList(analogNodes);
        allNodes.addMemberList(interfNodes);
        allNodes.addMemberList(pcdNodes);
        allNodes.addMemberList(accessPointNodes);
        allNodes.addMemberList(fanCoilNodes);
        allNodes.addMemberList(fanCoilWallStatNodes);
        allNodes.addMemberList(wallNodes);
        allNodes.addMemberList(flowNodes);
        allNodes.addMemberList(lightSwitchNodes);

        // Two chained sorts: the table first sees allNodes reordered by loop number, and that list
        // reordered by type code.
        loopSortedList = new SortedList<Node>(allNodes, new LoopNoComparator());
        typeSortedList = new SortedList<Node>(loopSortedList, new TypeCodeComparator());
       
        DeviceTableFormat format = new DeviceTableFormat();
        // The model listens to typeSortedList, so adds and removes on any member list update the
        // table without explicit fire calls.
        nodeTM = new EventTableModel<Node>(typeSortedList, format);
        table.setModel(nodeTM);

        // The header chooser, with multiple-column sort enabled, replaces typeSortedList's
        // comparator when a header is clicked. TypeCodeComparator therefore sets only the initial
        // order.
        this.tableSorter = new TableComparatorChooser<Node>(table, typeSortedList, true);
        
        // Registered for Object.class, so it draws every column whose class the table format
        // reports as Object or leaves undeclared.
        table.setDefaultRenderer(Object.class, new NodeListCellRenderer());

        // Forces the tooltip to refresh when the pointer moves into a different cell. Each cell's
        // tooltip is its own text, and Swing would otherwise keep showing the first one.
        table.addMouseMotionListener(new MouseMotionListener()
        {
            int prevRow = -1;
            int prevCol = -1;
            public void mouseMoved(MouseEvent me)
            {
                JTable table =  (JTable)me.getSource();
                int row = table.rowAtPoint(me.getPoint());
                int col = table.columnAtPoint(me.getPoint());
                // Moves within the same cell do nothing. rowAtPoint and columnAtPoint return -1
                // off the grid, so leaving the rows counts as a change once.
                if(row == prevRow && col == prevCol) return;
    
                ToolTipManager ttm = ToolTipManager.sharedInstance();
                // A press hides the tooltip now showing, and the enter event restarts the tooltip
                // timer for the new cell.
                ttm.mousePressed(me);
                ttm.mouseEntered(me);
                prevRow = row;
                prevCol = col;
                // The dismiss delay is set on the shared manager, so it applies to every tooltip
                // in the application.
                ttm.setDismissDelay(60000); // sets tooltip to display one minute
            }
            @Override
            public void mouseDragged(MouseEvent e) {
            }
        });
        
        // Must run before populateColumnWidths, so the widths recorded for later restores are the
        // ones the format assigns.
        format.setColomWiths(table);
        
        // A Swing Timer fires on the event thread, so the repaint needs no invokeLater. The
        // button-pressed highlight and the diffuser status text change without list events and
        // show up here within two seconds.
        timerToRefreshWallStatsStatus = 
              new Timer(2000, new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                  table.repaint();
              }
           });
        timerToRefreshWallStatsStatus.start();
        
        // Fixed column order keeps view column indexes equal to model indexes. The renderer's
        // SERIAL_COL and MODE_COL checks and the index ranges in the menu handlers depend on this.
        table.getTableHeader().setReorderingAllowed(false); // no moving of columns
        
        // Widths must be recorded before the two handlers below hide columns. setMaxWidth(0) also
        // lowers the preferred width to zero, so recording afterwards would save zeros.
        populateColumnWidths();
        // Both checkboxes start unselected, so these calls hide the address columns 3 to 7 and the
        // last nine measurement columns at startup.
        chckbxmntmAddressInfoActionPerformed(null);
        chckbxmntmMeasurementsActionPerformed(null);
    }

    /**
     * Moves this panel's network subscription from the old live network to the new one. Both
     * arguments must be non-null.
     */
    private void fixNetworkListeners(Network current, Network news) {
        current.removeNetworkListener(this);
        news.addNetworkListener(this);
    }

    @Override
    public void workspaceUpdateEvent(WorkspaceAction action, Object data) {
        @SuppressWarnings("unused")
        Section s = getCurrentSection();
        
        if(action.PROJECT_CHANGE)
        {
            WorkspaceUpdateEventProjectChange ev = (WorkspaceUpdateEventProjectChange) data;

            switch (ev.subAction) {
            case ExportNodeList:
                exportSetup();
                break;
            case RefreshNodeList:
                // The reload itself is posted to the Swing event thread, so this returns before
                // the table changes.
                doSnapShotLoad();
                break;
            case LiveNetworkChange:
                // Clears the table directly on the calling thread, before listening to the new
                // network. Nodes of the old network are therefore not left behind.
                removeAllNodes();
                fixNetworkListeners(ev.curLiveNetwork, ev.newLiveNetwork);
                break;
            default:
                break;
            }
        }
    }


    /**
     * Writes a header row of column names, then one row per node in allNodes order, ignoring the
     * table's sort. Each value is followed by a tab, and each row ends with CRLF. For two columns
     * A and B and one node with values 1 and 2, the buffer is "A\tB\t\r\n1\t2\t\r\n", and trim
     * turns it into "A\tB\t\r\n1\t2".
     */
    public String toText()
    {
        DeviceTableFormat format = new DeviceTableFormat();

        StringBuffer sb = new StringBuffer();
        for(int colId = 0; colId < format.getColumnCount(); colId++)
        {
            sb.append(format.getColumnName(colId)+"\t");
        }
        sb.append("\r\n");
        for(Node node : allNodes)
        {
            for(int colId = 0; colId < format.getColumnCount(); colId++)
            {
                sb.append(format.getColumnValue(node,colId)+"\t");
            }
            sb.append("\r\n");
        }
        return sb.toString().trim();
    }


    /**
     * Lists the host nodes of master node groups in three passes, all diffusers, then all PCDs,
     * then all fan coils, with column 1 replaced by a type label. Nodes on loop 0 are skipped.
     * With no live controller it walks the saved controller's node groups in their own order.
     * Otherwise it walks allNodes in a fixed sort and looks up each node's group in the live
     * controller.
     */
    public String toTextMastersExport()
    {
        DeviceTableFormat format = new DeviceTableFormat();

        DiffuserNode  diffuser = null;
        PcdNode  pcd = null;
        FanCoilNode  fanCoil = null;
        Node node = null;

        StringBuffer sb = new StringBuffer();
        for(int colId = 0; colId < format.getColumnCount(); colId++)
        {
            sb.append(format.getColumnName(colId)+"\t");
        }
        sb.append("\r\n");

        // The saved branch reads the controller's node groups, and the live branch reads the nodes
        // currently in this table.
        if (Workspace.workspace.gextCurrentLiveOpenMasterController() == null)
        {
            MasterController controller = Workspace.workspace.gextCurrentSavedOpenMasterController();
            List<NodeGroupBase> list = controller.getAllNodegroups();
            
            for (NodeGroupBase groupDiff : list)
            {
                // Each group's host node is dereferenced at once, so every group returned must
                // have one.
                node = groupDiff.gextHostNode();
                if (!node.isDiffuser())
                {
                    continue;
                }
                // Only master groups count, and a loop number of 0 excludes a node even when its
                // group is a master.
                if(groupDiff.isMaster() && node.getLoopNo() != 0)
                {
                    for(int colId = 0; colId < format.getColumnCount(); colId++)
                    {
                        // Column 1 holds the type label in place of the format's value. Every
                        // other column comes from DeviceTableFormat.
                        if (colId == 1)
                        {
                            sb.append("Diff"   + "\t");
                        }
                        else
                        {
                            sb.append(format.getColumnValue(node,colId)+"\t");
                        }
                    }
                    sb.append("\r\n");
                }
            }
            // Second pass over the same groups. It keeps only PCD hosts, so PCD rows follow all
            // diffuser rows.
            for (NodeGroupBase groupPcd : list)
            {
                node = groupPcd.gextHostNode();
                if (!node.isPcd())
                {
                    continue;
                }
                if(groupPcd.isMaster() && node.getLoopNo() != 0)
                {
                    for(int colId = 0; colId < format.getColumnCount(); colId++)
                    {
                        if (colId == 1)
                        {
                            sb.append("PCD" + "\t");
                        }
                        else
                        {
                            sb.append(format.getColumnValue(node,colId)+"\t");
                        }
                    }
                    sb.append("\r\n");
                }
            }
            // Third pass, for fan-coil hosts, which end up after the PCD rows.
            for (NodeGroupBase groupFcu : list)
            {
                node = groupFcu.gextHostNode();
                if (!node.isFancoil())
                {
                    continue;
                }
                if(groupFcu.isMaster() && node.getLoopNo() != 0)
                {
                    for(int colId = 0; colId < format.getColumnCount(); colId++)
                    {
                        if (colId == 1)
                        {
                            sb.append("Fancoil" + "\t");
                        }
                        else
                        {
                            sb.append(format.getColumnValue(node,colId)+"\t");
                        }
                    }
                    sb.append("\r\n");
                }
            }
        }
        else
        {
            MasterController controller = Workspace.workspace.gextCurrentLiveOpenMasterController();
            // Temporary sort chain built on allNodes, separate from the table's lists, so a header
            // sort the user picked does not change the export order.
            EventList<Node> loopSortedList = new SortedList<Node>(allNodes, new LoopNoComparator());
            EventList<Node> typeSortedList = new SortedList<Node>(loopSortedList, new TypeCodeComparator());
            EventList<Node> combinedSortedList = new SortedList<Node>(typeSortedList, new ChannelComparator()); // always use the same sort regardless of user sorts

            for (Node node1 : combinedSortedList)
            {
                // Looks up the node's group by serial number and type code. Nodes the live
                // controller has no group for are skipped.
                NodeGroupBase group = controller.getNodeGroup(node1.getSerialNumber(), node1.getTypeCode());
                if (!node1.isDiffuser() || group == null)
                {
                    continue;
                }
                if(group.isMaster() && node1.getLoopNo() != 0)
                {
                    for(int colId = 0; colId < format.getColumnCount(); colId++)
                    {
                        if (colId == 1)
                        {
                            sb.append("Diff"   + "\t");
                        }
                        else
                        {
                            sb.append(format.getColumnValue(node1,colId)+"\t");
                        }
                    }
                    sb.append("\r\n");
                }
            }
            for (Node node1 : combinedSortedList)
            {
                NodeGroupBase group = controller.getNodeGroup(node1.getSerialNumber(), node1.getTypeCode());
                if (!node1.isPcd() || group == null)
                {
                    continue;
                }
                if(group.isMaster() && node1.getLoopNo() != 0)
                {
                    for(int colId = 0; colId < format.getColumnCount(); colId++)
                    {
                        if (colId == 1)
                        {
                            // This label is spelt "Pcd" in the live branch and "PCD" in the saved
                            // branch.
                            sb.append("Pcd" + "\t");
                        }
                        else
                        {
                            sb.append(format.getColumnValue(node1,colId)+"\t");
                        }
                    }
                    sb.append("\r\n");
                }
            }
            for (Node node1 : combinedSortedList)
            {
                NodeGroupBase group = controller.getNodeGroup(node1.getSerialNumber(), node1.getTypeCode());
                if (!node1.isFancoil() || group == null)
                {
                    continue;
                }
                if(group.isMaster() && node1.getLoopNo() != 0)
                {
                    for(int colId = 0; colId < format.getColumnCount(); colId++)
                    {
                        if (colId == 1)
                        {
                            sb.append("Fancoil" + "\t");
                        }
                        else
                        {
                            sb.append(format.getColumnValue(node1,colId)+"\t");
                        }
                    }
                    sb.append("\r\n");
                }
            }
            // Disposing detaches each temporary list from its source. Outermost goes first, so no
            // disposed list still feeds one that is still live.
            combinedSortedList.dispose();
            typeSortedList.dispose();
            loopSortedList.dispose();
        }
        return sb.toString().trim();
    }
    
    /**
     * Writes one row per diffuser in the given vector, in vector order, with column 1 set to
     * "DifCon". It applies no master, loop or table filter. An empty vector gives the header line
     * only.
     */
    public String toTextBACnetMappingMastersExport(Vector<DiffuserNode> allMasters)
    {
        DeviceTableFormat format = new DeviceTableFormat();

        StringBuffer sb = new StringBuffer();
        for(int colId = 0; colId < format.getColumnCount(); colId++)
        {
            sb.append(format.getColumnName(colId)+"\t");
        }
        sb.append("\r\n");

        for (DiffuserNode master : allMasters)
        {

                    for(int colId = 0; colId < format.getColumnCount(); colId++)
                    {
                        if (colId == 1)
                        {
                            sb.append("DifCon"   + "\t");
                        }
                        else
                        {
                            sb.append(format.getColumnValue(master,colId)+"\t");
                        }
                    }
                    sb.append("\r\n");
              
        }
        return sb.toString().trim();
    }
    
    /**
     * Walks allNodes in the fixed loop, type and channel sort. A diffuser is written only when
     * that same object is in allMasters, while every PCD and fan-coil node is written. Column 1
     * keeps the format's own value here.
     */
    public String toTextSelectedMastersExport(Vector<DiffuserNode> allMasters)
    {
        DeviceTableFormat format = new DeviceTableFormat();
        
        StringBuffer sb = new StringBuffer();
        for(int colId = 0; colId < format.getColumnCount(); colId++)
        {
            sb.append(format.getColumnName(colId)+"\t");
        }
        sb.append("\r\n");
                
        SortedList<Node> loopSortedList = new SortedList<Node>(allNodes, new LoopNoComparator());
        SortedList<Node> typeSortedList = new SortedList<Node>(loopSortedList, new TypeCodeComparator());
        SortedList<Node> nodeNameSortedList = new SortedList<Node>(typeSortedList, new ChannelComparator());

        for (Node node : nodeNameSortedList) 
        {
            // isDiffuser is followed by a cast, so every node reporting isDiffuser must be a
            // DiffuserNode instance.
            if (node.isDiffuser())
            {
                DiffuserNode diffuser = (DiffuserNode) node;
                for (DiffuserNode master : allMasters)
                {
                    // Matches by object identity, not equals. The break stops after the first
                    // match, so a diffuser listed twice in allMasters is still written once.
                    if (diffuser == master)
                    {
                        for(int colId = 0; colId < format.getColumnCount(); colId++)
                        {
                            sb.append(format.getColumnValue(node,colId)+"\t");
                        }
                        sb.append("\r\n");
                        break;
                    }                          
                }
            }
            else if (node instanceof PcdNode || node instanceof FanCoilNode)
            {
                for(int colId = 0; colId < format.getColumnCount(); colId++)
                {
                    sb.append(format.getColumnValue(node,colId)+"\t");
                }
                sb.append("\r\n");
            }
        }
        nodeNameSortedList.dispose();
        typeSortedList.dispose();
        loopSortedList.dispose();
        return sb.toString().trim();
    }



    /**
     * Writes every node with no filtering. With no live controller it writes the saved
     * controller's nodes in the order getAllNodes returns, or only the header when nothing is
     * saved. Otherwise it writes the table's nodes in the fixed loop, type and channel sort.
     */
    public String toTextSetupExport()
    {
        DeviceTableFormat format = new DeviceTableFormat();
        
        DiffuserNode  diffuser = null;
        PcdNode  pcd = null;
        FanCoilNode  fanCoil = null;
        Node node = null;
        
        StringBuffer sb = new StringBuffer();
        for(int colId = 0; colId < format.getColumnCount(); colId++)
        {
            sb.append(format.getColumnName(colId)+"\t");
        }
        sb.append("\r\n");

        if (Workspace.workspace.gextCurrentLiveOpenMasterController() == null)
        {
            MasterController controller = Workspace.workspace.gextCurrentSavedOpenMasterController();
            if(controller != null)
            {
                // The raw Vector cast reinterprets the element type without a runtime check. A
                // non-Node element would only fail with a ClassCastException inside the loop.
                Vector<Node> set = (Vector<Node>) (Vector) controller.getAllNodes();
                for(Node n : set)
                {
                    for(int colId = 0; colId < format.getColumnCount(); colId++)
                    {
                        sb.append(format.getColumnValue(n,colId)+"\t");
                    }
                    sb.append("\r\n");
                }
            }
        }
        else
        {
            SortedList<Node> loopSortedList = new SortedList<Node>(allNodes, new LoopNoComparator());
            SortedList<Node> typeSortedList = new SortedList<Node>(loopSortedList, new TypeCodeComparator());
            // Same fixed sort chain as the other exports, disposed below so it stops listening to
            // allNodes.
            SortedList<Node> nodeNameSortedList = new SortedList<Node>(typeSortedList, new ChannelComparator());

            for (Node node1 : nodeNameSortedList) 
            {
                for(int colId = 0; colId < format.getColumnCount(); colId++)
                {
                    sb.append(format.getColumnValue(node1,colId)+"\t");
                }
                sb.append("\r\n");
            }
            nodeNameSortedList.dispose();
            typeSortedList.dispose();
            loopSortedList.dispose();
        }
        
        return sb.toString().trim();
    }

    /**
     * Maps the selected row straight to the model element. Sorting happens in typeSortedList, not
     * in a JTable row sorter, so view and model rows agree. It then pairs the node with SDO groups
     * built from its type code and SDO list, and returns null when no row is selected.
     */
    public NodeInfo getSelectedNodeInfoFromNodeList()
    {
        int selectedRow = table.getSelectedRow();
        if (selectedRow < 0)
        {
            return null;
        }
        Node node = nodeTM.getElementAt(selectedRow);
        if (node != null)
        {
            List sdoGroupList = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
            NodeInfo nodeInfo = new NodeInfo(node, sdoGroupList);
            if (nodeInfo != null)
            {
                return nodeInfo;                          
            }
        }
        return null;
    }

    @Override
    public void networkUpdateEventMasterControllerAdded(MasterController master) 
    {
        master.addMasterControllerUpdateEventListener(this);
        for (int i = 0; i < master.getChannelCount(); i++)
        {
            master.getChannel(i).addChannelUpdateEventListener(this);
        }   
    }

    @Override
    public void networkUpdateEventMasterControllerRemoved(MasterController masterController) 
    {
        for (int i = 0; i < masterController.getChannelCount(); i++)
        {
            masterController.getChannel(i).removeChannelUpdateEventListener(this);
        }   
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                removeAllNodes();
            }
        }); 
        masterController.removeMasterControllerUpdateEventListener(this);
    }
    
    @Override
    public void networkUpdateEvent(MasterController.State state) {
        
    }


    @Override
    public void channelUpdateEventStandAloneNodeAdded(Channel.ChannelUpdateEvent e) {
        
    }

    /**
     * Rebuilds the table from the live controller's full node set on the event thread: clear, add
     * each node by type, then refresh. A live controller must be open when the task runs, since it
     * is used without a null check.
     */
    private void doSnapShotLoad() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                MasterController controller = getWorkSpace().gextCurrentLiveOpenMasterController();
                removeAllNodes();
                Vector<Node> nodes = (Vector<Node>) (Vector) controller.getAllNodes();
                for(Node n : nodes)
                {
                    addNodeToList(n);
                }
                // Tells the table that all its data changed once the bulk reload ends.
                nodeTM.fireTableDataChanged();
            }
        });        
    }
    
    /**
     * Routes a node to the member list for its type code and takes that list's write lock, which
     * is the lock shared with allNodes. A code not listed, such as 0x03 or 0x0d, is dropped
     * silently. There is no duplicate check, so adding the same node twice gives two rows.
     */
    private void addNodeToList(Node n)
    {
        switch (n.getTypeCode()) {
        case 0x04:
             fanCoilNodes.getReadWriteLock().writeLock().lock();
             try {
                 fanCoilNodes.add(n);
             } finally {
                 fanCoilNodes.getReadWriteLock().writeLock().unlock();
             }
             break;
        case 0x05:
            fanCoilWallStatNodes.getReadWriteLock().writeLock().lock();
            try {
                fanCoilWallStatNodes.add(n);
            } finally {
                fanCoilWallStatNodes.getReadWriteLock().writeLock().unlock();
            }
            break;
        case 0x06: 
            accessPointNodes.getReadWriteLock().writeLock().lock();
            try {
                accessPointNodes.add(n);
            } finally {
                accessPointNodes.getReadWriteLock().writeLock().unlock();
            }
            break;
        case 0x07:
            wallNodes.getReadWriteLock().writeLock().lock();
            try {
                wallNodes.add(n);
            } finally {
                wallNodes.getReadWriteLock().writeLock().unlock();
            }
            break;
        case 0x08:
            analogNodes.getReadWriteLock().writeLock().lock();
            try {
                analogNodes.add(n);
            } finally {
                analogNodes.getReadWriteLock().writeLock().unlock();
            }
            break;
        case 0x09:
            pcdNodes.getReadWriteLock().writeLock().lock();
            try {
                pcdNodes.add(n);
            } finally {
                pcdNodes.getReadWriteLock().writeLock().unlock();
            }
            break;
        case 0x0A:
            interfNodes.getReadWriteLock().writeLock().lock();
            try {
                interfNodes.add(n);
            } finally {
                interfNodes.getReadWriteLock().writeLock().unlock();
            }
            break;
        case 0x0b:
            lightSwitchNodes.getReadWriteLock().writeLock().lock();
            try {
                lightSwitchNodes.add(n);
            } finally {
                lightSwitchNodes.getReadWriteLock().writeLock().unlock();
            }
            break;
        case 0x0c:
            flowNodes.getReadWriteLock().writeLock().lock();
            try {
                flowNodes.add(n);
            } finally {
                flowNodes.getReadWriteLock().writeLock().unlock();
            }
            break;
        }
    }

        
    @Override
    public void channelUpdateEventNodeAdded(final Channel.ChannelUpdateEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    addNodeToList(e.getNode()); 
                }catch (Exception e1) {
                    logger.writeWarning(e1);
                }
            }
        });

    }

    @Override
    public void channelUpdateEventLoopUpdated(Loop loop) {
        
    }

    @Override
    public void channelUpdateEventReset(final Channel channel) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                removeNodes(wallNodes, channel.getNumber());
                removeNodes(analogNodes, channel.getNumber());
                removeNodes(pcdNodes, channel.getNumber());
                removeNodes(accessPointNodes, channel.getNumber());
                removeNodes(interfNodes, channel.getNumber());
                removeNodes(flowNodes, channel.getNumber());
                removeNodes(lightSwitchNodes, channel.getNumber());
                removeNodes(fanCoilNodes, channel.getNumber());
                removeNodes(fanCoilWallStatNodes, channel.getNumber());
            }
        });
    } 

    /**
     * Collects the matches first and removes them afterwards, because removing during the for-each
     * over the same list would make its iterator fail. removeAll then drops every element equal to
     * a collected node.
     */
    private void removeNodes(EventList<Node> myList,int channelNumber) {
        myList.getReadWriteLock().writeLock().lock();
        try {
            List<Node> myListSub = new ArrayList<Node>();
            for (Node node : myList) {
               if (node.getChannelNumber() == channelNumber)
               {
                   myListSub.add(node);
               }
            }

            myList.removeAll(myListSub);
        } finally {
            myList.getReadWriteLock().writeLock().unlock();
        }
        
    }

    /**
     * Empties all nine member lists. A failure is logged as a warning instead of reaching the
     * caller, so lists after the failing one are left as they were.
     */
    private void removeAllNodes() {
        try {
            removeNodes(analogNodes);
            removeNodes(wallNodes);
            removeNodes(interfNodes);
            removeNodes(pcdNodes);
            removeNodes(accessPointNodes);
            removeNodes(flowNodes);
            removeNodes(lightSwitchNodes);
            removeNodes(fanCoilNodes);
            removeNodes(fanCoilWallStatNodes);         
        }catch (Exception e1) {
            logger.writeWarning(e1);
        }
    }

    /**
     * Clears one list under the write lock shared with allNodes, so readers of the composite never
     * see it half-cleared.
     */
    private void removeNodes(EventList<Node> myList) {
        myList.getReadWriteLock().writeLock().lock();
        try {
            myList.clear();
        } finally {
            myList.getReadWriteLock().writeLock().unlock();
        }          
    }



    private Section getCurrentSection()
    {
        return Workspace.workspace.gextCurrentOpenSection();
    }
    
    // E X P O R T
    private void exportSetup()
    {
        // Starts as cancel, and nothing is written unless the save dialog returns approve.
        // Everything below needs an open section.
        int retSet = JFileChooser.CANCEL_OPTION;
        if(getCurrentSection() != null)
        {
            if(Workspace.workspace.liveNetwork.getMasterController(getCurrentSection().uuid) != null || getCurrentSection() != null)
            {
                JFileChooser chooser = new JFileChooser();  
                // The accessory panel supplies the masters-only checkbox and the description text
                // read back after the dialog closes.
                chooser.setAccessory(new ExportSetupPanel(true));
                
                String fileName = "";
                File testFile = new File(getWorkSpace().gextLastExportBrowsedDirectory());
                fileName = testFile.getName();
                // The absolute path of the remembered export location becomes the dialog's start
                // folder.
                fileName = testFile.getAbsolutePath();
                if(!fileName.equals(""))
                {
                    // When the remembered value names a file rather than a folder, JFileChooser
                    // opens in that file's parent folder. The full file path stored below
                    // therefore still brings the user back to the same place.
                    chooser.setCurrentDirectory(new File(fileName));
                }
    
                retSet = chooser.showSaveDialog(this);
                if(retSet ==  JFileChooser.APPROVE_OPTION)
                {
                    String fullPath = chooser.getSelectedFile().getAbsolutePath();
                    // Remember saved directory
                    getWorkSpace().lastExportBrowseDirectory = fullPath.toString();
    
                    // Checks for ".txt" anywhere in the path. "C:\x\plan" becomes "C:\x\plan.txt",
                    // but "C:\x\plan.txt.old" is kept as typed.
                    if (!fullPath.contains(".txt"))
                    {
                        fullPath = fullPath + ".txt";
                    }
                    ExportSetupPanel esp = (ExportSetupPanel) chooser.getAccessory();
                    String projectDescription = esp.textFieldInfo.getText();
                    // The masters-only flag chooses between toTextMastersExport and
                    // toTextSetupExport inside exportNodeList.
                    exportNodeList(esp.exportOnlyMastersCheckBox.isSelected(),fullPath,projectDescription);
                    // Derives the picture name from the text file name, for example
                    // "C:\x\plan.txt" becomes "C:\x\plan.jpg". It is then passed to workspace
                    // listeners in a SavePhysicalViewAsJpg event.
                    String jpgFullFilename = fullPath.replace(".txt", ".jpg");
                    WorkspaceAction action = new WorkspaceAction();
                    action.PROJECT_CHANGE = true;
                    WorkspaceUpdateEventProjectChange data = new WorkspaceUpdateEventProjectChange();
                    data.subAction = WorkspaceUpdateEventProjectChange.SubAction.SavePhysicalViewAsJpg;
                    data.fullFileName = jpgFullFilename;
                    getWorkSpace().fireWorkspaceUpdateEvent(action, data);
                   
                }
            }
        }
    }
    
    private Workspace getWorkSpace() {
        return Workspace.workspace;
    }
    
    /**
     * Uses the live controller when the open section is connected and the saved one otherwise. It
     * appends a description line, the controller address, for TCP controllers the device IDs
     * fetched over HTTP, and then the node list. With no controller only the description is
     * written. A file that cannot be opened gives a warning dialog and a severe log entry.
     */
    private void exportNodeList(boolean onlyExportMasters, String fileName, String projectDescription)
    {
        MasterController controller = null;
        ConnectionType connectionType = null;
        // The open section must be non-null here, which exportSetup has already checked.
        if ((Workspace.workspace.gextCurrentOpenSection().isConnected()))
        {
            controller = Workspace.workspace.liveNetwork.getMasterController(getCurrentSection().uuid);
        }
        else
        {
            controller = Workspace.workspace.gextCurrentSavedOpenMasterController();
        }
        FileOutputStream fileOut;
        PrintStream ps = null;
        try {
            // Opened in append mode, so exporting to an existing file adds the new export after
            // its old contents.
            fileOut = new FileOutputStream(fileName, true);
            ps = new PrintStream(fileOut); 
            if (projectDescription != null)
            {
                ps.println("Description: " + projectDescription);
            }
            if (controller != null)
            {
                ps.println("Connection Address: " + controller.getAddressString().toString());
                connectionType = controller.getConnectionType();
                if (connectionType == ConnectionType.TCP)
                {
                    // An empty string from these HTTP helpers means no ID was found. The BACnet ID
                    // falls back to a lookup by MAC address before the line is skipped.
                    String commsDevId =  Http.getDeviceId(controller.getAddress());
                    if (!commsDevId.equals(""))
                    {
                        ps.println("Master Comms Device ID: "+ commsDevId);
                    }
                    String bacnetDevId =  Http.getBACnetId(controller.getAddress());
                    if (bacnetDevId.equals(""))
                    {
                        bacnetDevId =  Http.getBACnetIdfromMAC(controller.getAddress());
                    }
                    if (!bacnetDevId.equals(""))
                    {
                        ps.println("BACnet Device ID: "+ bacnetDevId);
                    }
                }

                // The text builders choose their own controller from the workspace, live first and
                // saved otherwise, separately from the controller picked above for the header
                // lines.
                if (onlyExportMasters)
                {
                    ps.println("Exporting only masters");
                    ps.println(toTextMastersExport());
                }
                else
                {
                    ps.println(toTextSetupExport());
                }
            }
        } 
        catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(parent,
                    ("Make sure the file is not already in use and then retry."),
                    ("Not able to Export"),
                    JOptionPane.WARNING_MESSAGE);
            logger.writeSevere(e);
        }
        finally {
            // Closing the PrintStream also closes the FileOutputStream under it.
            if (ps != null)
            {
                ps.close();
            }
        }
    }


    @Override
    public void channelUpdateEventStatusMessageUpdate(Channel channel, String message) {
    
    }


    @Override
    public void masterControllerUpdateEvent(MasterControllerState changedState, MasterControllerState newState, Object data, final MasterController controller) 
    {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (changedState.routingTableReceived && newState.routingTableReceived)
                        {
                            nodeTM.fireTableDataChanged(); 
                        }
                      } 
                      catch (Exception e)
                      {
                          e.printStackTrace();
                      }
                }
             }); 
        } catch (Exception e) {
            logger.writeSevere("State update error.", e);
        }
    }


    private Workspace getWorkspace() {
        return Workspace.workspace;
    } 
    
    /**
     * Replaces the map with each column's preferred width at that moment, keyed by column index.
     * It covers only the columns the table has when it runs.
     */
    private void populateColumnWidths()
    {
        columnWidths = new HashMap<Integer, Integer>();
        
        for(int columnIndex=0;columnIndex<(table.getColumnCount());columnIndex++)
        {
            int preferredWidth = table.getColumnModel().getColumn(columnIndex).getPreferredWidth();
            int minWidth = table.getColumnModel().getColumn(columnIndex).getMinWidth();
            int maxWidth = table.getColumnModel().getColumn(columnIndex).getMaxWidth();
            int width = table.getColumnModel().getColumn(columnIndex).getWidth();
            columnWidths.put(columnIndex, preferredWidth);
        }
    }
    
    /**
     * Hides or shows the columns from From to to, both ends included. Hiding sets minimum, maximum
     * and width to 0, and setMaxWidth(0) also lowers the preferred width. Showing restores the
     * saved width, for example 80 gives a minimum of 15 and a maximum, width and preferred width
     * of 80, so the user can narrow the column but not widen it.
     */
    private void showHideColumns(boolean show, int From, int to)
    {
        if (show == false)
        {
            for(int columnIndex=From;columnIndex<=to;columnIndex++)
            {
                int preferredWidth = table.getColumnModel().getColumn(columnIndex).getPreferredWidth();
                int minWidth = table.getColumnModel().getColumn(columnIndex).getMinWidth();
                int maxWidth = table.getColumnModel().getColumn(columnIndex).getMaxWidth();
                int width = table.getColumnModel().getColumn(columnIndex).getWidth();
                table.getColumnModel().getColumn(columnIndex).setMinWidth(0);
                table.getColumnModel().getColumn(columnIndex).setMaxWidth(0); 
                table.getColumnModel().getColumn(columnIndex).setWidth(0);
            }
        } // Show
        else
        {
            int width = 5;
            for(int columnIndex=From;columnIndex<=to;columnIndex++)
            {
                // Every index in the range must have a width recorded by populateColumnWidths. For
                // an unrecorded index, get returns null and intValue throws.
                width = columnWidths.get(columnIndex).intValue();
                table.getColumnModel().getColumn(columnIndex).setMinWidth(15);
                table.getColumnModel().getColumn(columnIndex).setMaxWidth(width); 
                table.getColumnModel().getColumn(columnIndex).setWidth(width);
                table.getColumnModel().getColumn(columnIndex).setPreferredWidth(width);
            }           
        }
    }
    
    protected void mntmShowSubItemsEditActionPerformed(ActionEvent e) {
        
    }
    /**
     * Address info is the five columns 3 to 7, shown or hidden by the checkbox state. The event
     * argument is unused, which lets initList call this with null.
     */
    protected void chckbxmntmAddressInfoActionPerformed(ActionEvent e) {
        if (chckbxmntmAddressInfo.isSelected())
        {
            showHideColumns(true, 3, 7);
        }
        else
        {
            showHideColumns(false, 3, 7);
        }
    }
    
    /**
     * Measurements are the last nine columns. With 20 columns, end is 19 and start is 11, so
     * columns 11 to 19 change. The table needs at least nine columns, or start goes negative.
     */
    protected void chckbxmntmMeasurementsActionPerformed(ActionEvent e) {
        int end = table.getColumnCount() -1;
        int start = end -8;
        if (chckbxmntmMeasurements.isSelected())
        {
            showHideColumns(true, start, end);
        }
        else
        {
            showHideColumns(false, start, end);
        }
    }
    
    /**
     * One JTextField is reused to draw every cell, so each call must set its text, colours and
     * tooltip again. The serial and mode columns get node-specific text and colours.
     */
    public static class NodeListCellRenderer extends DefaultTableCellRenderer {

        JTextField jrenderer = new JTextField();
        
        public NodeListCellRenderer(){
            jrenderer.setBorder(BorderFactory.createEmptyBorder()); 
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasfocus, int row, int column) {
            
            if(value!=null)
            {
                jrenderer.setText(value.toString());
            }
            
            // Selected rows take the workspace's light blue and others the table background. The
            // colour must be set on every call because the field is shared between cells.
            jrenderer.setHorizontalAlignment(LEFT);
                if(isSelected){
                    jrenderer.setBackground(Workspace.colorLightBlue);
                } else{
                     jrenderer.setBackground(table.getBackground());
                }
                jrenderer.setForeground(Color.BLACK);
                
                 //R E A C T  A C C O R D I N G  T O   N O D E   T Y P E 
                if(column == DeviceTableFormat.SERIAL_COL)  // Serial column need to get current value from node
                {
                    // The serial column's value is a ToStringWillGiveSerial wrapper. The text is
                    // read again from the wrapped node, and a diffuser whose button is pressed
                    // turns green, overriding the selection colour.
                    Node node = ((ToStringWillGiveSerial)value).node;
                    jrenderer.setText(node.getSerialNumber());
                    if (node instanceof DiffuserNode)
                    {
                        if ( ((DiffuserNode)node).isButtonPressed())
                        {
                            jrenderer.setBackground(Color.GREEN);
                        }
                    }
                }
                else if(column == DeviceTableFormat.MODE_COL) // Mode column shows the diffuser status
                {
                    // In the mode column the cell value is the node itself. Non-diffusers show
                    // blank text, and diffusers get text and colour from DiffuserRenderer.
                    Node node = (Node)value;
                    jrenderer.setText("");

                    if (value instanceof DiffuserNode)
                    {

                        DiffuserNode diffuser = (DiffuserNode)value;
                        // Ref holders act as out-parameters that getDiffuserStatusDecoration fills
                        // with the status text and its colour.
                        Ref r1 = new Ref ("");
                        Ref r2 =  new Ref (Color.BLACK);

                        DiffuserRenderer.getDiffuserStatusDecoration(diffuser, r1, r2);
                        jrenderer.setText((String)r1.get());
                        jrenderer.setForeground((Color)r2.get());
                    }
                    else
                    {
                        jrenderer.setForeground(Color.BLACK);
                    }
                    
                }

                // The tooltip is whatever the cell shows. The motion listener in initList makes it
                // update cell by cell.
                String toolTip = jrenderer.getText();
                 this.setToolTipText(toolTip); 
                 jrenderer.setToolTipText(toolTip); 
            
            return jrenderer;
        }
    }
    
   
    /**
     * A non-left press may open the popup, and a left press loads the selected node into the
     * editor. Release also checks for the popup, because platforms differ on whether the popup
     * trigger comes on press or on release.
     */
    class PopupListener extends MouseAdapter {
        private JMenuItem menuItem;

        public void mousePressed(MouseEvent e) {
            if (e.getButton() != MouseEvent.BUTTON1)
            {
                maybeShowPopup(e);
            }
            else
            {
                updateNodeEditor(e);
            }
        }
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        /**
         * Installs the selected node's attributes in the editor. The editor is shown only while no
         * link building is in progress, but its attributes are updated either way.
         */
        private void updateNodeEditor(MouseEvent e)
        {
            if (e.getSource() instanceof JTable)
            {

                JTable source = (JTable) e.getSource();   
                NodeInfo nodeInfo = getSelectedNodeInfoFromNodeList();
                if (nodeInfo != null)
                {
                    nodeEditorPanel.installAttributes(nodeInfo);
                    if (getWorkspace().isBusyWithLinkBuilding == false)
                    {
                        getWorkspace().sextShowHideNodeEditor(true);
                    }
                }
            }
        }
        
        /**
         * Builds a new menu each time, holding the Show submenu and, when a row is selected, up to
         * three zoom items. Adding mnShow here takes it out of any menu it was in before.
         */
        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                JPopupMenu tb1PopupMenu = new JPopupMenu();
                tb1PopupMenu.add(mnShow);

                if (e.getSource() instanceof JTable)
                {
                    JTable source = (JTable) e.getSource();
                    // Uses the current selection, not the row under the pointer, so the items act
                    // on the node last selected.
                    int row = source.getSelectedRow();
        
                    if (row != -1) // a node Selected
                    {
                        // Reading from typeSortedList by table row is valid because sorting is
                        // done inside that list. The final local is captured by the item actions.
                        final Node n = typeSortedList.get(row);
                        if (n != null)
                        {
                         
                            // The physical-view item appears only when the project view is enabled
                            // and edit mode is off. The logical-view item needs edit mode off. The
                            // network-view item is always added for a selected node.
                            if (getWorkspace().isShowProjectViewEnabled && !getWorkspace().isInEditMode)
                            {
                                menuItem = new JMenuItem("Show in physical view");
                                menuItem.addActionListener(new ActionListener(){
                                @Override
                                public void actionPerformed(ActionEvent event) {
                                    Workspace.workspace.sextZoomToNode(n.getSerialNumber(), n.getTypeCode(), 0);
                                }
                                });
                                tb1PopupMenu.add(menuItem);
                            }
                            
                            if (!getWorkspace().isInEditMode)
                            {
                                menuItem = new JMenuItem("Show in logical view");
                                menuItem.addActionListener(new ActionListener(){
                                @Override
                                public void actionPerformed(ActionEvent event) {
                                    Workspace.workspace.sextZoomToNode(n.getSerialNumber(), n.getTypeCode(),1);
                                }
                                });
                                tb1PopupMenu.add(menuItem);
                            }
  
                            menuItem = new JMenuItem("Show in network view");
                            menuItem.addActionListener(new ActionListener(){
                            @Override
                            public void actionPerformed(ActionEvent event) {
                                Workspace.workspace.sextZoomToNode(n.getSerialNumber(), n.getTypeCode(),2);
                            }
                            });
                            tb1PopupMenu.add(menuItem);
                        }
                    }
                }
            
                // The menu opens at the pointer position on the clicked component.
                tb1PopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
}
