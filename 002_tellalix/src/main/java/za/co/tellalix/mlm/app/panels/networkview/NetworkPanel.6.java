package za.co.tellalix.mlm.app.panels.networkview;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeWithZone;
import za.co.tellalix.bacs.net.mlm.WallStatNode;
import za.co.tellalix.bacs.net.mlm.Zone;
import za.co.tellalix.mlm.app.dialogs.Connect;
import za.co.tellalix.mlm.app.panels.networkview.dialog.AddNewHostNodeDlg;
import za.co.tellalix.mlm.app.panels.networkview.dialog.GroupToMoreWirelessWallstats;
import za.co.tellalix.mlm.app.panels.networkview.dialog.GroupToWirelessWallstat;
import za.co.tellalix.mlm.app.panels.networkview.dialog.ZonesUsed;
import za.co.tellalix.mlm.app.panels.networkview.graph.GroupingNetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.NetworkView;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.tools.FilteredJList;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharMessageDialog;
import za.co.tellalix.tools.ProgressDialog;

/**
 * Panel holding the physical, logical and flat graph tabs. It listens for network, master
 * controller, channel and workspace updates.
 */
public class NetworkPanel extends JPanel implements
		Network.NetworkUpdateEventListener,
		MasterController.MasterControllerUpdateEventListener,
		Channel.ChannelUpdateEventListener,
		WorkspaceUpdateEventListener {

	private static LharLogger logger = new LharLogger(NetworkPanel.class);
	private JTabbedPane tpViews;
	private JGraph[] graphs;
	private NetworkView[] networkViews; 
	private MouseWheelListener ctrlmousewheelListener;
	private MouseWheelListener shiftmousewheelListener;
	private JScrollPane s;
	public JFrame parent;
	private ZonesUsed zonesdlg;
	private JToggleButton tbtnAvailableZones;
	private JButton btnSync;
	private Connect connectDialog;
	/**
	 * Static and shared by all panels. When false there is no logical tab and getTpSelectedIndex
	 * remaps tab 1 to 2.
	 */
	public static boolean useLogicalView = true;
	private boolean readyToWaitForWriteDone;
	/**
	 * Wallstats whose grouping write was requested. Entries are only added here.
	 */
	private ArrayList<WallStatNode> wsnToConfigureList = new ArrayList<WallStatNode>();
	private ArrayList<WallStatNode> wsnToUnConfigureList = new ArrayList<WallStatNode>();
	private JToggleButton tbtnEdit;

	/**
	 * Selecting the toggle enters edit mode, and deselecting it saves.
	 */
	protected void tbtnEditActionPerformed( ActionEvent event ) {
		tbtnEdit.setOpaque(true);
		if ( tbtnEdit.isSelected() ) {
			edit();
		} else {
			save();			
		}
	}

	protected void btnConnectActionPerformed( ActionEvent e ) {
		if ( connectDialog == null) connectDialog = new Connect(parent, false);
		// The dialog is created once and reused, and it is shown only outside edit mode.
		if ( getWorkspace().ixsInEditMode() == false ) {
			connectDialog.showNow();
		}
	}

	protected void btnSyncActionPerformed( ActionEvent e ) {
		// The panel is repopulated right after the sync is started.
		getCurrentLiveMasterController().startSync(getWorkspace().isBasicSyncEnabled);
		populateNetworkPanelOnChange();
	}

	protected void btnResetActionPerformed( ActionEvent e ) {
		// Sync is disabled before the channel reset command is sent.
		btnSync.setEnabled(false);
		getCurrentLiveMasterController().sendCommand(NetworkRequestType.ChannelReset);
	}

	protected void btnImportLiveActionPerformed( ActionEvent event ) {
		getEditingView().setAllLiveOnlyNggcToSaved();
	}

	protected void btnNavigateUnconfActionPerformed( ActionEvent e ) {
		getEditingView().jumpToNextUnconfiguredOrOfflineNg();
	}

	protected void btnCancelActionPerformed(ActionEvent evt) {
		cancel();
	}

	private void zoomInAtSelectedIndex() {
		int selectedIndex = getTpSelectedIndex();
		// Only indices 0 to 2 have a graph and a network view; other tabs are ignored.
		if (selectedIndex < 3) {
			if ( networkViews[selectedIndex].scale  < 20) {
				networkViews[selectedIndex].scale += 1;
			}
			// The scale is kept in tenths and clamped to 1..20, so the zoom runs from 0.1 to 2.0;
			// for example, scale 12 gives setScale(1.2).
			double dl = (double)(networkViews[selectedIndex].scale/10.0);
			graphs[selectedIndex].setScale(dl);
		}
	}

	protected void btnZoomIn_actionPerformed(ActionEvent event) {
		zoomInAtSelectedIndex();
	}

	protected void btnZoomOut_actionPerformed(ActionEvent event) {
		int i = getTpSelectedIndex();
		if ( i < 3) {
			if ( networkViews[i].scale  > 1) {
				networkViews[i].scale -= 1;
			}
			graphs[i].setScale((double)(networkViews[i].scale/10.0));
		}
	}

	protected void btnZoomNormal_actionPerformed(ActionEvent event) {
		int i = getTpSelectedIndex(); 
		if ( i < 3) {
			networkViews[i].zoomNormal();
		}
	}

	protected void miGroupSelectedDiffuserWithWirelessWallstat_actionPerformed( ActionEvent event ) {
		GroupToWirelessWallstat gzs = new GroupToWirelessWallstat(parent);
		int numberToDisplay = 5;
		Node node = getSelectedNode();
		if ( node != null ) {
			// The show-all setting is negated into the filter flag, so enabling show-all lists
			// every wallstat. The listing calls here always take the channel number plus one.
			gzs.init(getCurrentLiveMasterController().getAllWirelessWallstatsAvailableForGrouping(!Workspace.workspace.wirelessGroupingShowAllEnabled, 1+(int)node.getChannelNumber(), node.getSerialNumber()), node, getCurrentLiveMasterController());
			gzs.setVisible(true);
			if ( gzs.dialogResult == 0 ) {
				groupWirelessWallstatWithDiffuser(gzs.filteredJList, node);
			}
		}
	}

	protected void miGroupSelectedWirelessWallstatWithDiffuser_actionPerformed( ActionEvent event ) {
		GroupToWirelessWallstat gzs = new GroupToWirelessWallstat(parent);
		// The cast happens before the null check. A null selection passes, but a selected
		// non-wallstat node throws ClassCastException.
		WallStatNode wsn = (WallStatNode)getSelectedNode();
		if ( wsn != null ) {
			Zone z = getCurrentLiveMasterController().getZoneFromNode(wsn);
			// A node without a zone gets zone id 0.
			int j = z != null ? z.getZoneId() : 0;
			NodeWithZone nwz = new NodeWithZone(wsn, j);
			gzs.init(getCurrentLiveMasterController().getAllDiffusersAvailableForWirelessGrouping(!getWorkspace().wirelessGroupingShowAllEnabled, 1+(int)nwz.node.getChannelNumber(), wsn.getSerialNumber()), wsn, getCurrentLiveMasterController());
			gzs.setVisible(true);
			if ( gzs.dialogResult == 0 ) {
				groupWirelessWallstatWithDiffuser(gzs.filteredJList, nwz.node);
			}
		}
	}

	/**
	 * Requests ungrouping for every listed wallstat. Each call shows the same "apgroup" progress
	 * dialog.
	 */
	private void autoUngroupMultippleWirelessWallStat() {
		if ( getCurrentLiveMasterController() != null ) {
			// Passing false lists every wireless wallstat for the selected node's channel and
			// serial, and each one is ungrouped. A node must be selected.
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
	 * Returns null when there is no live master controller. The zone id falls back to 0 when the
	 * node has no zone.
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


	private void showWirelessWallstatGroupingDialog(boolean gropuBySerialNumber) {
		ArrayList nwzDiffuserList = null;
		ArrayList nwzWallstatList = null;
		GroupToMoreWirelessWallstats dlg = null;
		if ( getCurrentLiveMasterController() != null ) {
			Node currentNode = getSelectedNode();
			if ( currentNode != null ) {
				NodeWithZone fromNodeWithZone = getSelectedNodeWithZone(currentNode);
				nwzDiffuserList = getCurrentLiveMasterController().getAllDiffusersAvailableForWirelessGrouping(true, 1+(int)fromNodeWithZone.node.getChannelNumber(), currentNode.getSerialNumber());
				nwzWallstatList = getCurrentLiveMasterController().getAllWirelessWallstatsAvailableForGrouping(true, 1+currentNode.getChannelNumber(), currentNode.getSerialNumber());
				if ( nwzDiffuserList.size() < 1 ) {
					JOptionPane.showMessageDialog(parent, Messages.getString("NetworkPanel.16"), Messages.getString("NetworkPanel.18"), JOptionPane.INFORMATION_MESSAGE);		
				} else if ( nwzWallstatList.size() < 1 ) {
					JOptionPane.showMessageDialog(parent, Messages.getString("NetworkPanel.20"), Messages.getString("NetworkPanel.22"), JOptionPane.INFORMATION_MESSAGE);		
				} else {	
					dlg = new GroupToMoreWirelessWallstats(parent);
					dlg.init(nwzDiffuserList, nwzWallstatList, getCurrentLiveMasterController(), gropuBySerialNumber);
					dlg.setVisible(true);
				}
				// dlg stays null when either list is empty, so only a shown and accepted dialog
				// leads to grouping.
				if (dlg != null && dlg.dialogResult == 0) {
					// Grouping by serial number needs an extra yes confirmation; the other mode
					// groups straight away.
					if ( gropuBySerialNumber ) {
						Icon[] buttonIcons = new Icon[]{null,null,null,null};
						String[] messages = new String[] {Messages.getString("NetworkPanel.25")};
						LharMessageDialog th = new LharMessageDialog(parent, Messages.getString("NetworkPanel.26"), messages, buttonIcons, LharMessageDialog.Option.YES_NO, new String[0]);
						th.show();
						if ( th.dialogResult == 0 ) {
							// The two dialog lists are paired by index: diffuser i is grouped with
							// wallstat i, so the wallstat list must be at least as long as the
							// diffuser list.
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

	private void groupWirelessWallstatWithDiffuser(FilteredJList<NodeWithZone> filteredJList, Node node) {
		NodeWithZone n = (NodeWithZone) filteredJList.getSelectedValue();
		if ( n != null ) {
			// throws if the serial number is not numeric
			Long.parseLong(node.getSerialNumber()); 
			// Reached only when the serial parsed as a number, so a non-numeric serial stops
			// before the progress dialog or any write.
			groupWirelessWallstatWithDiffuser( parent, getCurrentLiveMasterController(), node, n.node );
		}
	}

	/**
	 * Groups a wireless wallstat with a diffuser. Either argument order works: if node is a
	 * DiffuserNode, wallstatNode is the wallstat, otherwise node is. Any wallstat already in the
	 * diffuser's group is queued for unconfiguring and sent "00000000".
	 */
	public void groupWirelessWallstatWithDiffuser( JFrame parent, MasterController mc, Node node, Node wallstatNode ) {
		ProgressDialog.show("apgroup", parent, Messages.getString("NetworkPanel.112"), Messages.getString("NetworkPanel.113"));
		WallStatNode toUngroupWsnNode = null;
		WallStatNode toGroupWsnNode = null;
		String data = null;
		if ( node instanceof DiffuserNode ) {
			DiffuserNodeGroup dng = (DiffuserNodeGroup) mc.getDiffuserNodeGroup(node.getSerialNumber());
			if ( dng != null ) {
				// The group's node at index 7 is treated as the wallstat currently grouped with
				// the diffuser, and the cast fails if it is another node type.
				toUngroupWsnNode = (WallStatNode) dng.getNode(7);
			}
			if ( toUngroupWsnNode != null ) {
				wsnToUnConfigureList.add(toUngroupWsnNode);
				logger.writeWarning(toUngroupWsnNode.getSerialNumber());
			}
			toGroupWsnNode = (WallStatNode)wallstatNode;
			data = node.getSerialNumber();
		} else {
			// In this branch the roles are swapped: node is the wallstat and wallstatNode is the
			// diffuser, so the diffuser group is looked up by wallstatNode's serial and the
			// wallstat gets that serial as data.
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
		// The grouped wallstat is always sent the diffuser's serial, and readyToWaitForWriteDone
		// is set only after the writes are requested.
		mc.requestSdoRequestSingleWrite(toGroupWsnNode, 61, 1, data);
		readyToWaitForWriteDone = true;
		if ( toGroupWsnNode != null ) {
			wsnToConfigureList.add(toGroupWsnNode);
		}
	}

	/**
	 * Clears a wallstat's grouping by writing "00000000". readyToWaitForWriteDone is set even when
	 * wallstatNode is null.
	 */
	public void unGroupWirelessWallstatFromDiffuser( JFrame parent, MasterController mc, WallStatNode wallstatNode) {
		ProgressDialog.show("apgroup", parent, Messages.getString("NetworkPanel.112"), Messages.getString("NetworkPanel.113"));
		if ( wallstatNode != null ) {
			mc.requestSdoRequestSingleWrite(wallstatNode, 61, 1, "00000000");
			wsnToConfigureList.add(wallstatNode);
		}
		readyToWaitForWriteDone = true;
	}

	protected void btnSearch_actionPerformed( ActionEvent evt ) {
		boolean run = true;
		int i = getTpSelectedIndex();
		if ( i < 3) {
			NetworkView nettworkView = networkViews[i];
			String value = null;
			while ( run ) {
				// The prompt repeats after each search, prefilled with the last value, until the
				// user cancels. A miss shows a message and asks again.
				value = (String) JOptionPane.showInputDialog(parent, Messages.getString("NetworkPanel.116"), value);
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

	protected void btnAddNode_ActionPerformed( ActionEvent evt ) {
		AddNewHostNodeDlg dlg = new AddNewHostNodeDlg(parent, true, getEditingView());
		Point p = parent.getLocation();
		// Centres the dialog on the parent frame. With the parent at x 100 and 1000 wide and the
		// dialog 400 wide, x = 500 - 200 + 100 = 400.
		dlg.setLocation(parent.getWidth()/2 - dlg.getWidth()/2 + p.x, parent.getHeight()/2 - dlg.getHeight()/2 + p.y);
		dlg.pack();
		dlg.setVisible(true);
		if ( dlg.dialogResult == 0 ) {
			// Only the first selected node type is created, and a null serial shows a message
			// instead.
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

	protected void tbtnAvailableZones_ActionPerformed( ActionEvent event ) {
		Point p = parent.getLocation();
		// Centred using this panel's size but offset by the parent frame's location.
		zonesdlg.setLocation(getWidth()/2 - zonesdlg.getWidth()/2 + p.x, getHeight()/2 - zonesdlg.getHeight()/2 + p.y);
		// Zones are always read from the graph at index 0, the physical view.
		zonesdlg.updateZones(getGraphs()[0]);
		zonesdlg.setVisible(tbtnAvailableZones.isSelected());	
	}

	protected void zoomScrollToCenterCell() {
		int i = getTpSelectedIndex();
		if ( i < 3 ) {
			Object cell = null;
			// Scrolls to the root at index roots.length/2; with 7 roots that is index 3. With no
			// roots nothing scrolls.
			CellView roots[] = graphs[i].getGraphLayoutCache().getRoots();
			int run = 0;
			for (CellView cellView : roots) {
				if ( run >= roots.length/2 ) {
					cell = (Object) cellView.getCell();
					graphs[i].scrollCellToVisible(cell);
					break;
				}
				run++;
			}
		}
	}

	protected void graph_keyPressed( KeyEvent event ) {
		int i = getTpSelectedIndex();
		switch ( event.getKeyCode() ) {
		case KeyEvent.VK_SHIFT :
			// The listener is added only when the graph has no wheel listeners, so key auto-repeat
			// does not stack copies. Holding shift also blocks the control listener, and the
			// reverse.
			if ( graphs[i].getMouseWheelListeners().length == 0 ) {
				graphs[i].addMouseWheelListener( shiftmousewheelListener);
			}
			break;
		case KeyEvent.VK_CONTROL :
			if ( graphs[i].getMouseWheelListeners().length == 0 ) {
				// While control is held the scroll step drops to 4; release and
				// removeMouseWheelListeners restore 16.
				s.getVerticalScrollBar().setUnitIncrement(4);
				graphs[i].addMouseWheelListener( ctrlmousewheelListener);
			}
			break;
		case KeyEvent.VK_DELETE :
			deleteSelectedEdges(graphs[i]);
			break;
		}
	}

	/**
	 * Any tab other than physical resolves to the logical view, the flat tab included.
	 */
	private GroupingNetworkView getEditingView() {
		if ( isPhysicalViewActive() ) {
			return getPhysicalNetworkView();
		}
		return getLogicalNetworkView();
	}

	public JGraph getActiveGraph()  {
		JGraph graph = null;
		// Returns null for any index other than 0, 1 or 2.
		switch(getTpSelectedIndex()) {
		case 0 :
			graph = (JGraph) getPhysicalGraph();
			break;
		case 1 :
			graph = (JGraph)getLogicalGraph();
			break;
		case 2 :
			graph = (JGraph)getFlatGraph();
			break;
		}
		return graph;
	}

	private boolean isPhysicalViewActive() {
		if ( getTpSelectedIndex() == 0 ) {
			logger.writeFine(true);
			return true;
		}
		logger.writeFine(false);
		return false;
	}

	private boolean isLogicalViewActive() {
		// True for every tab except the physical one, including the flat tab.
		return !isPhysicalViewActive();
	}

	private boolean isNetworkViewActive() {
		if ( getTpSelectedIndex() == 2 ) {
			logger.writeFine(true);
			return true;
		}
		logger.writeFine(false);
		return false;		
	}

	// without the logical view tab, tab 1 shows the flat view
	private int getTpSelectedIndex() {
		int index = tpViews.getSelectedIndex();
		if ( NetworkPanel.useLogicalView == false ) {
			if ( index == 1 ) {
				index++;
			}
		}
		return index;
	}

	protected void removeMouseWheelListeners() {
		int i = getTpSelectedIndex();
		if ( i < 3 ) {
			s.getVerticalScrollBar().setUnitIncrement(16);
			graphs[i].removeMouseWheelListener( ctrlmousewheelListener);
			graphs[i].removeMouseWheelListener( shiftmousewheelListener);
		}
	}

	protected void graph_keyReleased( KeyEvent event ) {
		int i = getTpSelectedIndex();
		switch ( event.getKeyCode() ) {
		case KeyEvent.VK_SHIFT : 
			graphs[i].removeMouseWheelListener( shiftmousewheelListener);			
			break;
		case KeyEvent.VK_CONTROL :
			s.getVerticalScrollBar().setUnitIncrement(16);
			graphs[i].removeMouseWheelListener( ctrlmousewheelListener);
			break;
		}

	}	
}
