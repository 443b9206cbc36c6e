package za.co.tellalix.mlm.app.panels.networkview;
import java.awt.Color;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileFilter;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphModel;

import za.co.tellalix.bacs.net.data.LharByteArray;
import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.ZonesInfo;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.bacs.net.routing.RouteTableEntry;
import za.co.tellalix.mlm.app.dialogs.SetHostTypeName;
import za.co.tellalix.mlm.app.panels.networkview.dialog.ZonesUsed;
import za.co.tellalix.mlm.app.panels.networkview.graph.GroupingNetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGroupGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeInfo;
import za.co.tellalix.mlm.app.panels.networkview.graph.SectionGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.ZoneEdge;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.tools.LharLogger;

public class NetworkPanel
		extends JPanel
		implements Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener, Channel.ChannelUpdateEventListener, WorkspaceUpdateEventListener {

	private static LharLogger logger = new LharLogger(NetworkPanel.class);

	private final JCheckBox cbCh4;
	private final JCheckBox cbCh3;
	private final JCheckBox cbCh2;
	private final JCheckBox cbCh1;

	private JButton btnSave;

	private JButton btnZoomNormal;
	private JButton btnZoomOut;
	private JButton btnZoomIn;

	private JButton btnEdit;
	private JButton btnSearch;
	private JButton btnAddDiffuser;
	private JButton btnDeleteDiffuser;

	private JGraph[] graphs;

	private int gState = 0;
	private Object gSyncObj = new Object();

	private JToggleButton tbtnAvailableZones;

	private NodeEditorPanel nodeEditorPanel;

	/**
	 * Assigns/changes the name of the selected diffusers.
	 */
	public void setSelectedDiffuserName() {
		// This acts only while the panel is showing and one of the first two tabs is selected.
		int dgraph = getTpSelectedIndex();
		if ((this.isShowing()) && (dgraph < 2)) {
			List<Node> selectedHostNodes = new ArrayList<Node>();
			Object[] cells = graphs[dgraph].getSelectionCells();
			za.co.tellalix.bacs.net.mlm.NodeType.NodeTypes nt = null;
			for (Object cell : cells) {
				if (cell instanceof NodeGroupGraphCell) {
					NodeGroupBase ng = (NodeGroupBase) ((NodeGroupGraphCell) cell).getUserObject();
					Node host = ng.gextHostNode();
					// The host type of the first selected group sets the filter. Later cells of
					// another type are silently skipped rather than rejected.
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
					// The parent of a NodeGraphCell is cast to NodeGroupGraphCell, so a node cell
					// outside a group throws ClassCastException.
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
			if (selectedHostNodes.size() > 0) {
				boolean letters = false;
				// Part B is written only when the first selected host exposes SDO index 9, and the
				// dialog is told to allow the longer name.
				if (selectedHostNodes.get(0).getSdoList().getSdoByIndex(9) != null)
					letters = true;
				SetHostTypeName name = new SetHostTypeName(parent, selectedHostNodes.get(0).getFullDeviceName(), letters);
				name.setVisible(true);
				if (name.dialogResult == 0) {

					// parse name into first name & second name
					String newName = name.getNewName();

					byte[] firstname = null;
					try {
						// UTF-8 is always supported by the platform, so this catch does not run in
						// practice.
						firstname = newName.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The UTF-8 bytes are split into two fixed 6-byte fields padded with zeros.
					// For example, "ABCDEFGH" with letters gives part A "ABCDEF" and part B "GH"
					// plus four zeros. Without letters only the first 6 bytes are sent and the
					// rest are dropped. A multi-byte character takes more than one slot.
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
						// The live controller is fetched again for each host. If there is none,
						// the writes for that host are skipped without notice.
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
		MasterController masterController = getCurrentSavedMasterController();

		JGraph graph = getPhysicalGraph();
		GraphModel model = graph.getModel();

		List<NodeGraphCell> nodes = new ArrayList<NodeGraphCell>();

		List<SectionGraphCell> sections = new ArrayList<SectionGraphCell>();
		JGraph aGraph = getActiveGraph();
		GroupingNetworkView graphview = getEditingView();
		// Nothing is deleted unless something is selected and ports are visible, which makes ports
		// visible act as the edit-mode gate.
		if (!aGraph.isSelectionEmpty() && aGraph.isPortsVisible()) {
			Object[] cells = aGraph.getSelectionCells();
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] instanceof NodeGroupGraphCell) {
					NodeGroupGraphCell cell = (NodeGroupGraphCell) cells[i];
					NodeGroupBase groupObject = cell.getGroupObject();

					groupObject.getHostNodeSerial();
					// Live-only groups are refused, matched groups are unmatched, and unsaved
					// unconfigured groups are removed. Saved-only groups are left as they are.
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
							// Removing a group resets the jump position, so navigation restarts
							// from the beginning.
							graphview.lastJumpedDiffSerial = "-2";
						}
					}
				} else if (cells[i] instanceof SectionGraphCell) { // not used
					SectionGraphCell cell = (SectionGraphCell) cells[i];
				}
			}
		}
	}

	public JGraph[] getGraphs() {
		return this.graphs;
	}

	/**
	 * The panel is locked before gSyncObj, and both accessors take the locks in that order, so
	 * they cannot deadlock each other.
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
	 * Builds new lists and leaves the input unchanged. For example, [[a,b,c],[d]] becomes
	 * [[c,b,a],[d]].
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

	public void setZtToggleButton(boolean toggle) {
		tbtnAvailableZones.setSelected(toggle);
	}

	private JButton btnSync;
	private JButton btnReset;

	private JButton btnCancel;

	private JButton btnNavigateUnconf;

	private JButton btnImportLive;

	private JToggleButton tbtnEdit;

	public JFrame parent;

	private JFileChooser fileChooser;
	private ZonesUsed zonesdlg;

	protected void initFileChooserXmlser() {
		// The chooser is created once and then reused, so it keeps the last directory between
		// calls.
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File f) {
					if (f == null)
						return false;
					if (f.getName() == null)
						return false;
					// Matching is case-sensitive, so ".XML" is not shown. Directories are accepted
					// so the user can still navigate.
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
	 * XMLEncoder skips a property whose descriptor carries "transient" = TRUE. The Introspector
	 * caches the BeanInfo, so the flag holds for later encoders. If introspection fails, the
	 * property stays persistent.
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

	public void updateOfflineZonesList() {
		zonesdlg.updateZones(this.getGraphs()[0]);
	}

	private void setSyncAndResetEnableState(boolean enable) {
		btnSync.setEnabled(enable);
		// If enable is true but the user lacks action 1, the empty branch leaves Reset in whatever
		// state it already had. Only enable == false forces it off.
		if (enable)
			if (getWorkspace().accessControl.isUserActionAllowed(1))
				btnReset.setEnabled(true);
			else {
			} else
			btnReset.setEnabled(false);
	}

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
		// Cancel depends only on isEditing, so editing can still be left while the other options
		// are disabled.
		btnCancel.setEnabled(isEditing);
	}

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

	private void setResetOptionEnableState() {
		if (getWorkspace().accessControl.isUserActionAllowed(1))
			btnReset.setEnabled(true);
		else
			btnReset.setEnabled(false);
	}

	private void setOtherButtonsForSectionActiveState(boolean enable) {

		enableDisableZoomButton(enable);
		btnSearch.setEnabled(enable);

		tbtnAvailableZones.setEnabled(enable);

		// Unlike setAllButtonsToOfflineEdit, the channel checkboxes here go through
		// configureCheckboxes rather than all being set to the same state.
		configureCheckboxes(enable);
	}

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

	private MasterController getCurrentLiveMasterController() {
		return getWorkspace().gextCurrentLiveOpenMasterController();
	}

	private MasterController getCurrentSavedMasterController() {
		return getWorkspace().gextCurrentSavedOpenMasterController();
	}

	protected void tpViewsStateChanged(ChangeEvent e) {
		populateNetworkPanelOnChange();
		// Only tab 0 counts as the physical view. The node editor is hidden on every tab change.
		getWorkspace().isPhysicalViewActive = getTpSelectedIndex() == 0;
		nodeEditorPanel.installAttributes();
		getWorkspace().sextShowHideNodeEditor(false);
	}

	private HashMap<Integer /* chl no. */, HashMap<String, HashMap<Integer, Integer>>> buildListOfLoopsToSet(RouteTable rt, ZonesInfo zi) {
		int typeCode = 7;
		GroupingNetworkView netView = getEditingView();
		// This runs first so the changed-edge pass below sees offline-only edges. Unchanged edges
		// are assigned their channel, loop and zone before any changed edge is classified.
		netView.markAllOfflineOnlyEdgesAsChanged();
		// channel number -> serial number -> type code -> index in destination list
		HashMap<Integer /* chl no. */, HashMap<String, HashMap<Integer, Integer>>> classifiedLoopsToMap = new HashMap<>();
		int dgraph = this.getEditingIndex();

		// build list of edges to form loops
		ArrayList<ZoneEdge> allEdgesList = netView.getAllZoneEdges();
		for (ZoneEdge edge : allEdgesList) {
			if (!edge.isChanged()) {
				int zoneOfEdge = edge.getZoneNumber();
				assignChannelsLoopAndZoneAndAddToRt(zi.zoneAllocations, rt, zoneOfEdge, edge.getSourceNggc(), edge.getTargetNggc());
			}
		}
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
				// A route entry is added only when both ends have a known channel (not -1), the
				// channels differ and the zone is not 0. Edges within one channel get only their
				// loop-change messages.
				if ((sn.getChannelNumber() != -1) && (tn.getChannelNumber() != -1) && (sn.getChannelNumber() != tn.getChannelNumber())) {
					if (edge.getZoneNumber() != 0) {
						logger.writeInfo("channel link src=" + sn_childSerial + ", trg=" + tn_childSerial);
						// Both lookups unbox an entry that addSdoRequestLoopChangeMsg must already
						// have stored for that channel, serial and type code, so the two calls
						// above have to run before this point. A missing entry throws
						// NullPointerException on unboxing.
						int sourceIndexInDestinationList = (Integer) ((HashMap) (((HashMap) classifiedLoopsToMap.get(sn.getChannelNumber())).get(sn.getSerialNumber())))
								.get(sn.getTypeCode());

						int targetIndexInDestinationList = (Integer) ((HashMap) (((HashMap) classifiedLoopsToMap.get(tn.getChannelNumber())).get(tn.getSerialNumber())))
								.get(tn.getTypeCode());

						rt.add(new RouteTableEntry(sn.getChannelNumber(), sourceIndexInDestinationList, tn.getChannelNumber(), targetIndexInDestinationList, edge.getZoneNumber()));

					}
				}

			}
		}

		// Zones 1 to 60 are scanned, and zoneNodeGroups is indexed by zone number, so it needs at
		// least 61 slots. Every root is revisited once per zone.
		for (int zoneNo = 1; zoneNo < 61; zoneNo++) {// loop through all zones
			for (Object ngChildObject : this.getGraphs()[dgraph].getRoots()) {// loop through all node groups
				if (ngChildObject instanceof NodeGroupGraphCell) {
					NodeGroupGraphCell currentNg = (NodeGroupGraphCell) ngChildObject;
					// find the zone of the first zone edge on this node group
					DefaultPort currentPort = (DefaultPort) currentNg.getChildAt(0);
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
								// A group with both a sense type and a setpoint type lands in all
								// three lists: master, setpoint and slave.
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

}
