/*
 * Shows the nodes of the open master controller in a sortable Swing table and writes tab-separated
 * exports of them. Nodes arrive from channel events or from a snapshot reload of the live
 * controller. They are filed by type code into six thread-safe event lists, which a composite list
 * joins; sorted lists by loop number and then type code feed the table model. Workspace events
 * trigger a refresh, an export, or re-registration when the live network changes. Network and
 * channel events add, drop or clear nodes, and those list changes are posted to the Swing event
 * thread.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import za.co.tellalix.bacs.net.data.SdoGroup;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.Loop;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.MasterControllerState;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.mlm.app.panels.miscellaneous.ExportSetupPanel;
import za.co.tellalix.mlm.app.panels.networkview.NodeEditorPanel;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeInfo;
import za.co.tellalix.mlm.app.panels.nodes.glist.ChannelComparator;
import za.co.tellalix.mlm.app.panels.nodes.glist.DeviceTableFormat;
import za.co.tellalix.mlm.app.panels.nodes.glist.LoopNoComparator;
import za.co.tellalix.mlm.app.panels.nodes.glist.TypeCodeComparator;
import za.co.tellalix.mlm.app.services.Http;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventProjectChange;
import za.co.tellalix.tools.LharLogger;

public class NodePanel extends JPanel implements Network.NetworkUpdateEventListener, Channel.ChannelUpdateEventListener, WorkspaceUpdateEventListener, MasterController.MasterControllerUpdateEventListener
{
	private static LharLogger logger = new LharLogger(NodePanel.class);

	private static final long serialVersionUID = 6104239542784438777L;
	private JTable table;

	private JScrollPane scrollPane;

	/**
	 * Wraps typeSortedList, so a table row index and a typeSortedList index pick the same node;
	 * both the popup and the node editor rely on this.
	 */
	private EventTableModel<Node> nodeTM;

	/**
	 * Chained so typeSortedList sorts the output of loopSortedList; header clicks on the table
	 * change typeSortedList's comparator, not this one.
	 */
	private SortedList<Node> loopSortedList;
	private SortedList<Node> typeSortedList;

	public NodeEditorPanel nodeEditorPanel;

	private TableComparatorChooser<Node> tableSorter;

	/**
	 * Each of the six member lists holds only nodes of one type code (see addNodeToList), and
	 * every write to it takes that list's own write lock.
	 */
	private EventList<Node> analogNodes;

	private EventList<Node> interfNodes;

	private EventList<Node> pcdNodes;

	private EventList<Node> wallNodes;

	private EventList<Node> flowNodes;

	private EventList<Node> lightSwitchNodes;

	/**
	 * Concatenates the six member lists in the order initList adds them; toText walks this
	 * unsorted order, while the table shows the sorted view.
	 */
	private CompositeList<Node> allNodes = new CompositeList<Node>();

	private JFrame parent;

	/**
	 * The table must exist before initList runs, because initList installs its model on it;
	 * registering with the workspace here means project-change events can arrive as soon as
	 * construction ends.
	 */
	public NodePanel(JFrame parent) 
	{
		setBounds(100, 100, 640, 480);
		setLayout(new BorderLayout());

		scrollPane = new JScrollPane();
		add(scrollPane);
		table = new JTable();
		table.getRowCount();
		table.getColumnCount();
		table.addMouseListener(new PopupListener());
		scrollPane.setViewportView(table);
		initList();
		this.getWorkSpace().addWorkspaceListener(this);
		this.parent = parent;
	}

	/**
	 * Builds the pipeline bottom-up: six thread-safe type lists, then the composite over them,
	 * then two sorted views, then the table model over the last view. Changes to any member list
	 * flow up to the table through Glazed Lists events.
	 */
	private void initList() 
	{
		analogNodes = GlazedLists
				.threadSafeList(new BasicEventList<Node>());

		interfNodes = GlazedLists
				.threadSafeList(new BasicEventList<Node>());

		pcdNodes = GlazedLists
				.threadSafeList(new BasicEventList<Node>());

		wallNodes = GlazedLists
				.threadSafeList(new BasicEventList<Node>());

		flowNodes = GlazedLists
				.threadSafeList(new BasicEventList<Node>());

		lightSwitchNodes = GlazedLists
				.threadSafeList(new BasicEventList<Node>());

		allNodes.addMemberList(analogNodes);
		allNodes.addMemberList(interfNodes);
		allNodes.addMemberList(pcdNodes);
		allNodes.addMemberList(wallNodes);
		allNodes.addMemberList(flowNodes);
		allNodes.addMemberList(lightSwitchNodes);

		loopSortedList = new SortedList<Node>(allNodes, new LoopNoComparator());
		typeSortedList = new SortedList<Node>(loopSortedList, new TypeCodeComparator());

		nodeTM = new EventTableModel<Node>(typeSortedList, new DeviceTableFormat());
		table.setModel(nodeTM);
		// Lets clicks on a column header re-sort typeSortedList; the true argument asks for
		// multiple-column sorting.
		tableSorter = new TableComparatorChooser<Node>(table, typeSortedList, true);
	}

	/**
	 * Moves this listener from the old live network to the new one; neither argument is
	 * null-checked, so a null network throws here.
	 */
	private void fixNetworkListeners(Network curLiveNetwork, Network newLiveNetwork) 
	{
		curLiveNetwork.removeNetworkListener(this);
		newLiveNetwork.addNetworkListener(this);
	}

	/**
	 * Only PROJECT_CHANGE actions are handled. For those, data is cast to
	 * WorkspaceUpdateEventProjectChange, so any other payload fails with a ClassCastException.
	 */
	public void workspaceUpdateEvent(WorkspaceAction workspaceAction, Object data) 
	{
		getCurrentSection();
		if(workspaceAction.PROJECT_CHANGE) 
		{
			WorkspaceUpdateEventProjectChange wuepc = (WorkspaceUpdateEventProjectChange) data;
			switch (wuepc.subAction) 
			{
			case ExportNodeList:
				exportSetup();
				break;
			case RefreshNodeList:
				doSnapShotLoad();
				break;
			case LiveNetworkChange:
				fixNetworkListeners(wuepc.curLiveNetwork, wuepc.newLiveNetwork);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Writes a tab-separated header of column names and one row per node, with CRLF line ends. The
	 * final trim removes the trailing tab and line break.
	 */
	public String toText() 
	{
		DeviceTableFormat tf = new DeviceTableFormat();
		StringBuffer s = new StringBuffer();
		for (int c = 0; c < tf.getColumnCount(); c++) 
		{
			s.append(tf.getColumnName(c) + "\t");
		}
		s.append("\r\n");
		for (Node node : allNodes) 
		{
			for (int c = 0; c < tf.getColumnCount(); c++) 
			{
				s.append(tf.getColumnValue(node, c) + "\t");
			}
			s.append("\r\n");
		}
		return s.toString().trim();
	}

	/**
	 * Without a live controller, it reads the saved controller's nodes in their stored order.
	 * Otherwise it builds a temporary chain of sorted views over allNodes, ending with
	 * ChannelComparator. In either case, a row is written only for a diffuser that is a master
	 * with a non-zero loop number; a master on loop 0 is skipped.
	 */
	public String toTextMastersExport() 
	{
		DeviceTableFormat tf = new DeviceTableFormat();
		EventList<Node> mylpSortedList = null;
		EventList<Node> mytcSortedList = null;
		EventList<Node> mychSortedList = null;
		List<Node> myOfflineList = null;

		StringBuffer s = new StringBuffer();
		for (int c = 0; c < tf.getColumnCount(); c++) 
		{
			s.append(tf.getColumnName(c) + "\t");
		}
		s.append("\r\n");

		if (Workspace.workspace.gextCurrentLiveOpenMasterController()==null) 
		{
			MasterController mc = Workspace.workspace.gextCurrentSavedOpenMasterController();
			myOfflineList = mc.getAllNodes();

			for (Node node : myOfflineList) 
			{
				if(node.isDiffuser()) 
				{
					DiffuserNode iface = (DiffuserNode)node;
					if(iface.isMaster()) 
					{
						if(iface.getLoopNo()!=0) 
						{
							for (int c = 0; c < tf.getColumnCount(); c++) 
							{
								// Column 1 is replaced by a fixed label instead of the formatted
								// value.
								if(c==1) 
								{
									s.append("Diff" + "\t");
								}
								else 
								{
									s.append(tf.getColumnValue(node, c) + "\t");
								}
							}
							s.append("\r\n");
						}
					}
				}
			}
		}
		else
		{
			mylpSortedList = new SortedList<Node>(allNodes, new LoopNoComparator());
			mytcSortedList = new SortedList<Node>(mylpSortedList, new TypeCodeComparator());
			mychSortedList = new SortedList<Node>(mytcSortedList, new ChannelComparator());

			for (Node node : mychSortedList) 
			{
				if(node.isDiffuser()) 
				{
					DiffuserNode iface = (DiffuserNode)node;
					if(iface.isMaster()) 
					{
						if(iface.getLoopNo()!=0) 
						{
							for (int c = 0; c < tf.getColumnCount(); c++) 
							{
								if(c==1) 
								{
									s.append("Diff" + "\t");
								}
								else 
								{
									s.append(tf.getColumnValue(node, c) + "\t");
								}
							}
							s.append("\r\n");
						}
					}
				}
			}
			// Disposing detaches the temporary sorted lists from allNodes; otherwise they would
			// keep listening to it after the method returns.
			mychSortedList.dispose();
			mytcSortedList.dispose();
			mylpSortedList.dispose();
		}
		return s.toString().trim();
	}


	/**
	 * Writes one row per given node in the vector's order, whether or not the panel holds it, with
	 * column 1 fixed to "DifCon".
	 */
	public String toTextBACnetMappingMastersExport(Vector<DiffuserNode> inodes) 
	{
		DeviceTableFormat tf = new DeviceTableFormat();
		StringBuffer s = new StringBuffer();
		for (int c = 0; c < tf.getColumnCount(); c++) 
		{
			s.append(tf.getColumnName(c) + "\t");
		}
		s.append("\r\n");

		for (DiffuserNode ichk : inodes) 
		{
			for (int c = 0; c < tf.getColumnCount(); c++) 
			{
				if(c==1) 
				{
					s.append("DifCon" + "\t");
				}
				else 
				{
					s.append(tf.getColumnValue(ichk, c) + "\t");
				}
			}
			s.append("\r\n");
		}
		return s.toString().trim();
	}

	/**
	 * Keeps the panel's sorted order but writes only diffusers that appear in inodes. A node in
	 * inodes that the panel does not hold produces no row.
	 */
	public String toTextSelectedMastersExport(Vector<DiffuserNode> inodes) 
	{
		DeviceTableFormat tf = new DeviceTableFormat();
		StringBuffer s = new StringBuffer();
		for (int c = 0; c < tf.getColumnCount(); c++) 
		{
			s.append(tf.getColumnName(c) + "\t");
		}
		s.append("\r\n");

		EventList<Node> mylpSortedList = new SortedList<Node>(allNodes, new LoopNoComparator());
		EventList<Node> mytcSortedList = new SortedList<Node>(mylpSortedList, new TypeCodeComparator());
		EventList<Node> mychSortedList = new SortedList<Node>(mytcSortedList, new ChannelComparator());

		for (Node node : mychSortedList) 
		{
			if(node.isDiffuser()) 
			{
				DiffuserNode iface = (DiffuserNode)node;

				boolean bFound  = false;
				for (DiffuserNode ichk : inodes) 
				{
					// Matches by reference, not equals, so a separate instance describing the same
					// node is not matched.
					if(iface==ichk) 
					{
						bFound = true;
						break;
					}
				}
				if(bFound) 
				{
					for (int c = 0; c < tf.getColumnCount(); c++) 
					{
						if(c==1) 
						{
							s.append("DifCon" + "\t");
						}
						else 
						{
							s.append(tf.getColumnValue(node, c) + "\t");
						}
					}
					s.append("\r\n");
				}
			}
		}
		mychSortedList.dispose();
		mytcSortedList.dispose();
		mylpSortedList.dispose();
		return s.toString().trim();
	}

	/**
	 * Same two sources as toTextMastersExport, but every node gets a row, and the column 1 value
	 * is replaced by a label. For example, "8" becomes "Master", "12" becomes "Flow", and an
	 * unlisted value such as "9" is written unchanged.
	 */
	public String toTextSetupExport() 
	{
		DeviceTableFormat tf = new DeviceTableFormat();
		EventList<Node> mylpSortedList = null;
		EventList<Node> mytcSortedList = null;
		EventList<Node> mychSortedList = null;
		List<Node> myOfflineList = null;
		StringBuffer s = new StringBuffer();
		for (int c = 0; c < tf.getColumnCount(); c++) 
		{
			s.append(tf.getColumnName(c) + "\t");
		}
		s.append("\r\n");

		if (Workspace.workspace.gextCurrentLiveOpenMasterController()==null) 
		{
			MasterController mc = Workspace.workspace.gextCurrentSavedOpenMasterController();
			myOfflineList = mc.getAllNodes();

			for (Node node : myOfflineList) 
			{
				for (int c = 0; c < tf.getColumnCount(); c++) 
				{
					if(c==1) 
					{
						Object oType = tf.getColumnValue(node, c);
						// A null column 1 value would throw here, because toString is called
						// without a check.
						String sType = oType.toString();

						if (sType.equals("7")) 
						{
							s.append("Wallst" + "\t");
						}
						else
							if (sType.equals("8")) 
							{
								s.append("Master" + "\t");
							}
							else
								if (sType.equals("10")) 
								{
									s.append("DifCon" + "\t");
								}
								else
									if (sType.equals("12")) 
									{
										s.append("Flow" + "\t");
									}
									else
									{
										s.append(sType + "\t");
									}
							
					}
					else 
					{
						s.append(tf.getColumnValue(node, c) + "\t");
					}
				}
				s.append("\r\n");
			}
		}
		else
		{
			mylpSortedList = new SortedList<Node>(allNodes, new LoopNoComparator());
			mytcSortedList = new SortedList<Node>(mylpSortedList, new TypeCodeComparator());
			mychSortedList = new SortedList<Node>(mytcSortedList, new ChannelComparator());

			for (Node node : mychSortedList) 
			{
				for (int c = 0; c < tf.getColumnCount(); c++) 
				{
					if(c==1) 
					{
						Object oType = tf.getColumnValue(node, c);
						String sType = oType.toString();

						if (sType.equals("7")) 
						{
							s.append("Wallst" + "\t");
						}
						else
							if (sType.equals("8")) 
							{
								s.append("Master" + "\t");
							}
							else
								if (sType.equals("10")) 
								{
									s.append("DifCon" + "\t");
								}
								else
									if (sType.equals("12")) 
									{
										s.append("Flow" + "\t");
									}
									else
									{
										s.append(sType + "\t");
									}
							
					}
					else 
					{
						s.append(tf.getColumnValue(node, c) + "\t");
					}
				}
				s.append("\r\n");
			}
			mychSortedList.dispose();
			mytcSortedList.dispose();
			mylpSortedList.dispose();
		}
		return s.toString().trim();
	}

	/**
	 * A left-button press loads the clicked row into the node editor. Other presses, and every
	 * release, go to maybeShowPopup, because Swing platforms differ on whether the popup trigger
	 * comes on press or release.
	 */
	class PopupListener extends MouseAdapter 
	{
		/**
		 * Reused for each item as it is built; every item is added to the popup before the field
		 * is reassigned.
		 */
		private JMenuItem menuItem;

		public void mousePressed(MouseEvent e) 
		{
			if(e.getButton()==MouseEvent.BUTTON1) 
			{
				updateNodeEditor(e);
			}
			else 
			{
				maybeShowPopup(e);
			}
		}

		public void mouseReleased(MouseEvent e) 
		{
			maybeShowPopup(e);
		}

		/**
		 * Reads the table's current selection rather than the click point. nodeEditorPanel is a
		 * public field that must have been set by the caller before any click, or this throws.
		 */
		private void updateNodeEditor(MouseEvent e) 
		{
			if (e.getSource() instanceof JTable) 
			{
				JTable table = (JTable) e.getSource();
				NodeInfo ni = getSelectedNodeInfoFromNodeList();
				if(ni!=null) 
				{
					nodeEditorPanel.installAttributes(ni);
					// The editor is filled in either way, but it is only shown while no link
					// building is in progress.
					if(!NodePanel.this.getWorkspace().isBusyWithLinkBuilding) 
					{
						NodePanel.this.getWorkspace().sextShowHideNodeEditor(true);
					}
				}
			}
		}
		
		/**
		 * The popup is shown whenever the trigger fires, even with no row selected, in which case
		 * it has no items. Physical view needs project view enabled and edit mode off; logical
		 * view needs edit mode off; network view is always offered.
		 */
		private void maybeShowPopup(MouseEvent e) 
		{
			if (e.isPopupTrigger()) 
			{
				JPopupMenu popup = new JPopupMenu();

				if (e.getSource() instanceof JTable) 
				{
					JTable table = (JTable) e.getSource();

					int rowselected = table.getSelectedRow();
					if(rowselected!=-1) 
					{
						// Declared final so the anonymous listeners below can capture it; the last
						// argument of sextZoomToNode (0, 1 or 2) picks the view.
						final Node node = typeSortedList.get(rowselected);
						if(node!=null) 
						{
							if (NodePanel.this.getWorkspace().isShowProjectViewEnabled && !NodePanel.this.getWorkspace().isInEditMode) 
							{
								menuItem = new JMenuItem("Show in physical view");
								menuItem.addActionListener(new ActionListener() 
								{
									public void actionPerformed(ActionEvent e) 
									{
										Workspace.workspace.sextZoomToNode(node.getSerialNumber(),node.getTypeCode(), 0);
									}
								});
								popup.add(menuItem);
							}


							if(!NodePanel.this.getWorkspace().isInEditMode) 
							{
								menuItem = new JMenuItem("Show in logical view");
								menuItem.addActionListener(new ActionListener() 
								{
									public void actionPerformed(ActionEvent e) 
									{
										Workspace.workspace.sextZoomToNode(node.getSerialNumber(),node.getTypeCode(), 1);
									}
								});
								popup.add(menuItem);
							}

							menuItem = new JMenuItem("Show in network view");
							menuItem.addActionListener(new ActionListener() 
							{
								public void actionPerformed(ActionEvent e) 
								{
									Workspace.workspace.sextZoomToNode(node.getSerialNumber(),node.getTypeCode(), 2);
								}
							});
							popup.add(menuItem);
						}
					}
				}
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Returns null when no row is selected. Otherwise it pairs the node with SDO groups built from
	 * its type code and SDO list.
	 */
	public NodeInfo getSelectedNodeInfoFromNodeList() 
	{
		int selectedRow = table.getSelectedRow();
		if(selectedRow==-1) 
		{
			return null;
		}
		Node node = nodeTM.getElementAt(selectedRow);
		if(node!=null) 
		{
			List<SdoGroup> sdoGroupList = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
			NodeInfo nodeInf  = new NodeInfo(node, sdoGroupList);
			if(nodeInf!=null) 
			{
				return nodeInf;
			}
		}
		return null;
	}

	/**
	 * Subscribes to the controller and to each channel it has at this moment; channels added to it
	 * later are not covered here.
	 */
	@Override
	public void networkUpdateEventMasterControllerAdded(MasterController mc) 
	{
		mc.addMasterControllerUpdateEventListener(this);
		for (int i=0; i < mc.getChannelCount(); i++) 
		{
			mc.getChannel(i).addChannelUpdateEventListener(this);
		}
	}

	/**
	 * Unsubscribes from each channel, then clears every list on the event thread, including nodes
	 * that may belong to other controllers.
	 */
	@Override
	public void networkUpdateEventMasterControllerRemoved(MasterController mc) 
	{
		for (int i=0; i < mc.getChannelCount(); i++) 
		{
			mc.getChannel(i).removeChannelUpdateEventListener(this);
		}

		Runnable r = new Runnable() 
		{
			public void run() 
			{
				removeAllNodes();
			}
		};
		SwingUtilities.invokeLater(r);

		mc.removeMasterControllerUpdateEventListener(this);
	}

	@Override
	public void channelUpdateEventStatusMessageUpdate(Channel channel,
			String updateStateMessage) 
	{

	}

	@Override
	public void networkUpdateEvent(
			MasterController.State newState) 
	{

	}

	@Override
	public void channelUpdateEventStandAloneNodeAdded(
			Channel.ChannelUpdateEvent channelUpdateEvent) 
	{

	}

	/**
	 * Runs on the event thread: clears all lists, reloads every node from the live controller,
	 * then tells the table its whole data set changed. If no live controller is open, liveMc is
	 * null and the runnable throws.
	 */
	private void doSnapShotLoad()  
	{
		Runnable r = new Runnable() 
		{
			public void run() 
			{
				MasterController liveMc = NodePanel.this.getWorkSpace().gextCurrentLiveOpenMasterController();
				removeAllNodes();
				// This local shadows the allNodes field; it holds the controller's vector, not the
				// composite.
				Vector<Node> allNodes = liveMc.getAllNodes();
				for(Node node: allNodes) 
				{
					addNodeToList(node);
				}
				nodeTM.fireTableDataChanged();
			}
		};
		SwingUtilities.invokeLater(r);  
	}

	/**
	 * Routes a node by type code: 7 to wallNodes, 8 to analogNodes, 9 to pcdNodes, 10 to
	 * interfNodes, 11 to lightSwitchNodes, 12 to flowNodes. Any other code, such as 13, is dropped
	 * silently.
	 */
	private void addNodeToList(final Node n) 
	{
		switch (n.getTypeCode()) 
		{
		case 7:
			wallNodes.getReadWriteLock().writeLock().lock();
			try 
			{
				wallNodes.add(n);
			} 
			finally 
			{
				wallNodes.getReadWriteLock().writeLock().unlock();
			}
			break;
		case 8:
			analogNodes.getReadWriteLock().writeLock().lock();
			try 
			{
				analogNodes.add(n);
			} 
			finally 
			{
				analogNodes.getReadWriteLock().writeLock().unlock();
			}
			break;
		case 9:
			pcdNodes.getReadWriteLock().writeLock().lock();
			try 
			{
				pcdNodes.add(n);
			} 
			finally 
			{
				pcdNodes.getReadWriteLock().writeLock().unlock();
			}
			break;
		case 10:
			interfNodes.getReadWriteLock().writeLock().lock();
			try 
			{
				interfNodes.add(n);
			} 
			finally 
			{
				interfNodes.getReadWriteLock().writeLock().unlock();
			}
			break;
		case 11:
			lightSwitchNodes.getReadWriteLock().writeLock().lock();
			try 
			{
				lightSwitchNodes.add(n);
			} 
			finally 
			{
				lightSwitchNodes.getReadWriteLock().writeLock().unlock();
			}
			break;
		case 12:
			flowNodes.getReadWriteLock().writeLock().lock();
			try 
			{
				flowNodes.add(n);
			} 
			finally 
			{
				flowNodes.getReadWriteLock().writeLock().unlock();
			}
			break;
		default:
			break;
		}		
	}

	/**
	 * Posting the add to the event thread keeps the resulting list events, and the table update
	 * they cause, on the Swing thread.
	 */
	@Override
	public void channelUpdateEventNodeAdded(
			final Channel.ChannelUpdateEvent channelUpdateEvent) 
	{
		Runnable r = new Runnable() 
		{
			public void run() 
			{
				addNodeToList(channelUpdateEvent.getNode());
			}
		};
		SwingUtilities.invokeLater(r);
	}

	@Override
	public void channelUpdateEventLoopUpdated(Loop pLoop) 
	{

	}

	/**
	 * On the event thread, removes from all six lists every node whose channel number matches the
	 * reset channel.
	 */
	@Override
	public void channelUpdateEventReset(final Channel channel) 
	{
		Runnable r = new Runnable() 
		{
			public void run() 
			{
				removeNodes(wallNodes, channel.getNumber());
				removeNodes(analogNodes, channel.getNumber());
				removeNodes(pcdNodes, channel.getNumber());
				removeNodes(interfNodes, channel.getNumber());
				removeNodes(flowNodes, channel.getNumber());
				removeNodes(lightSwitchNodes, channel.getNumber());
			}
		};
		SwingUtilities.invokeLater(r);		
	}

	/**
	 * Matches are collected first and removed in one removeAll, so the list is never changed while
	 * being iterated; the write lock covers both the scan and the removal.
	 */
	private void removeNodes(EventList<Node> list, int channelNumber) 
	{
		list.getReadWriteLock().writeLock().lock();
		try 
		{
			List<Node> rem = new ArrayList<Node>();
			for(Node node: list) 
			{
				if(node.getChannelNumber()==channelNumber) 
				{
					rem.add(node);
				}
			}
			list.removeAll(rem);
		} 
		finally 
		{
			list.getReadWriteLock().writeLock().unlock();
		}
	}

	private void removeAllNodes()  
	{
		removeNodes(analogNodes);
		removeNodes(wallNodes);
		removeNodes(interfNodes);
		removeNodes(pcdNodes);
		removeNodes(flowNodes);		
		removeNodes(lightSwitchNodes);		
	}

	/**
	 * Clears one list under its write lock; removeAllNodes applies this to all six lists.
	 */
	private void removeNodes(EventList<Node> list) 
	{
		list.getReadWriteLock().writeLock().lock();
		try 
		{
			list.clear();
		} 
		finally 
		{
			list.getReadWriteLock().writeLock().unlock();
		}
	}

	/**
	 * May return null; exportSetup checks for that before using it.
	 */
	private Section getCurrentSection() 
	{
		return Workspace.workspace.gextCurrentOpenSection();
	}

	/**
	 * Opens a save dialog with an export options accessory, starting in the last export location.
	 * It appends ".txt" when the path lacks it and writes the node list. It then asks the
	 * workspace to save the physical view as an image at the same path with ".jpg" instead.
	 * Example: "net" becomes "net.txt" for the text and "net.jpg" for the image.
	 */
	private void exportSetup() 
	{
		if(getCurrentSection()!=null) 
		{
			MasterController mc  = Workspace.workspace.liveNetwork.getMasterController(getCurrentSection().uuid);
			if (mc!=null||getCurrentSection()!=null)
			{
				// create an instance of the JFileChooser class
				JFileChooser fc = new JFileChooser();
				// accessory
				ExportSetupPanel jp = new ExportSetupPanel(true);
				fc.setAccessory(jp);
				
				String sPath = "";
				 File fileExist = new File(getWorkSpace().gextLastExportBrowsedDirectory());
				 fileExist.getName();
				 sPath = fileExist.getAbsolutePath();

				 if(!sPath.equals("")) 
				 {
					 fc.setCurrentDirectory(new File(sPath));
				 }
				 
				if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) 
				{
					String sFilePath = fc.getSelectedFile().getAbsolutePath(); 
					// Stores the full chosen file path, which the next export passes to the
					// chooser as its starting location.
					getWorkSpace().lastExportBrowseDirectory = sFilePath.toString();
					// A contains test, so a name that already holds ".txt" anywhere, such as
					// "a.txt.bak", is left unchanged.
					if(!sFilePath.contains(".txt")) 
					{
						sFilePath = sFilePath + ".txt";
					}
					
					ExportSetupPanel pInfo = (ExportSetupPanel) fc.getAccessory();
					
					String sInfo = pInfo.textFieldInfo.getText();
					boolean onlymasters = pInfo.exportOnlyMastersCheckBox.isSelected();
					exportNodeList(onlymasters, sFilePath, sInfo);

					// String.replace swaps every ".txt" occurrence, not only the extension.
					sFilePath = sFilePath.replace(".txt", ".jpg");
					WorkspaceAction wsa = new WorkspaceAction();
					wsa.PROJECT_CHANGE = true;
					WorkspaceUpdateEventProjectChange wuepc = new WorkspaceUpdateEventProjectChange();
					wuepc.subAction = WorkspaceUpdateEventProjectChange.SubAction.SavePhysicalViewAsJpg;
					wuepc.fullFileName=sFilePath;
					getWorkSpace().fireWorkspaceUpdateEvent(wsa, wuepc);
				}
			}
		}
	}

	private Workspace getWorkSpace() 
	{
		return Workspace.workspace;
	}

	/**
	 * Uses the live controller when the open section is connected, otherwise the saved one. The
	 * file is opened in append mode, so repeated exports to one file accumulate. If no controller
	 * is found, only the description line is written.
	 */
	private void exportNodeList(boolean onlymasters, String sFilePath, String sInfo) 
	{
		MasterController mc  = null;
		if(Workspace.workspace.gextCurrentOpenSection().isConnected()) 
		{
			mc = Workspace.workspace.liveNetwork.getMasterController(getCurrentSection().uuid);
		}
		else 
		{
			mc  = Workspace.workspace.gextCurrentSavedOpenMasterController();
		}
		
		try 
		{
			FileOutputStream exportFile = new FileOutputStream(sFilePath, true);
			PrintStream p = new PrintStream(exportFile);
			try
			{
			
			if(sInfo!=null) 
			{
				p.println("Description: "+sInfo);
				
			}
			if(mc != null) 
			{
				p.println("Connection Address: " + mc.getAddressString().toString());
				// Only TCP connections are queried for IDs. An empty BACnet ID triggers a second,
				// MAC-based lookup, and each ID line is written only if its lookup returned text.
				if (mc.getConnectionType() == ConnectionType.TCP) 
				{
					String sDeviceId =  Http.getDeviceId(mc.getAddress());

					if(!sDeviceId.equals("")) 
					{
						p.println("Master Comms Device ID: " + sDeviceId);
					}
					
					String sBACnetId = Http.getBACnetId(mc.getAddress());

					if (sBACnetId.equals("")) 
					{
						sBACnetId = Http.getBACnetIdfromMAC(mc.getAddress());
					}

					if(!sBACnetId.equals("")) 
					{
						p.println("BACnet Device ID: " + sBACnetId);
					}

				}
				// The checkbox picks between the filtered masters export and the full setup
				// export; both add their own header row.
				if(onlymasters) 
				{
					p.println("Exporting only masters");
					p.println(toTextMastersExport());
				}
				else 
				{
					p.println(toTextSetupExport());
				}

			}
			}
			finally
			{
				p.close();
			}
		} 
		catch (FileNotFoundException e2) 
		{
			logger.writeSevere("", e2);
		}
	}

	/**
	 * Blocks the calling thread until the event thread has run the check. The table is refreshed
	 * only when routingTableReceived is set in both the changed-state and the new-state flags.
	 */
	@Override
	public void masterControllerUpdateEvent(final MasterControllerState changedState, final MasterControllerState newState, Object data, MasterController mc) 
	{
		try 
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run() 
				{
					try 
					{
						if(changedState.routingTableReceived && newState.routingTableReceived) 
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
		} 
		catch (Exception e) 
		{
			logger.writeSevere("State update error.", e);
		}
	}

	private Workspace getWorkspace() 
	{
		return Workspace.workspace;
	}
}
