package za.co.tellalix.mlm.app.panels.networkview;

import ca.odell.glazedlists.EventList;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import za.co.tellalix.bacs.net.mlm.AccessPointNode;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.DummyNode;
import za.co.tellalix.bacs.net.mlm.MasterCapableNodeInterface;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeAddressImpl;
import za.co.tellalix.bacs.net.mlm.NodeBackoffListEntry;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.TempNode;
import za.co.tellalix.bacs.net.mlm.WallStatNode;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage.Type;
import za.co.tellalix.mlm.app.panels.networkview.dialog.ChangeDiffuserType;
import za.co.tellalix.mlm.app.panels.networkview.graph.DiffuserGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.DiffuserNodeGroupGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGroupGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeInfo;
import za.co.tellalix.mlm.app.panels.networkview.graph.PcdGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.PcdNodeGroupGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.PhysicalNetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.ZoneEdge;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;

@SuppressWarnings("serial")
public class NetworkPanel extends JPanel implements Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener, Channel.ChannelUpdateEventListener,
		WorkspaceUpdateEventListener {

	private DefaultGraphModel graphModels[];
	private NetworkView networkViews[];
	private JGraph graphs[];


	private JScrollPane s;
	public JFrame parent;

	

	private final JCheckBox cbCh4;
	private final JCheckBox cbCh3;
	private final JCheckBox cbCh2;
	private final JCheckBox cbCh1;

	private void checkUnassignedIds(MasterController m, List<NetworkCompareMessage> messages) {
		// The saved-versus-live differences come first, then one error per back-off entry on each
		// of the four channels. Missing channels are skipped.
		List<NetworkCompareMessage> compareList = m.generateCompareList(getCurrentSavedMasterController());
		messages.addAll(compareList);

		for (int i = 0; i < 4; i++) {
			if (m.getChannel(i) == null) continue;
			List<NodeBackoffListEntry> nodeBackoffList = (List<NodeBackoffListEntry>) (List) m.getChannel(i).getNodeBackoffList();
			for (NodeBackoffListEntry entry : nodeBackoffList) {
				Node node = new DummyNode(entry.getChNo(), entry.getTypeCode(), entry.getId());
				node.setSerialNo(entry.getSerialNo());
				messages.add(new NetworkCompareMessage(node, Type.Error, Messages.getString("NetworkPanel.24"), "", ""));
			}
		}
	}

	private void verifyHostsAndOfflineNodesAndTemps(List<NetworkCompareMessage> messages) {
		for (Object c : getFlatNetworkView().getCells(true, true, false, false)) {
			if (c instanceof NodeGraphCell) {
				NodeGraphCell nc = (NodeGraphCell) c;
				Node node = (Node) nc.getNode();
				// AccessPointNode is exempt from the host-id check. Wireless wall stats get their
				// own message because they have no id.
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

				if (node instanceof WallStatNode) {
					// Casting assumes every WallStatNode is also a TempNode. A Fahrenheit mismatch
					// with the workspace is an error in either direction.
					if (((TempNode) node).isFahrenheitEnabled()) {
						if (!getWorkspace().ixsDisplayFahrenheit()) messages.add(new NetworkCompareMessage(node, Type.Error, Messages.getString("NetworkPanel.38"), "", ""));
					} else if (getWorkspace().ixsDisplayFahrenheit()) {
						messages.add(new NetworkCompareMessage(node, Type.Error, Messages.getString("NetworkPanel.35"), "", ""));
					}
				}
			}
		}
	}

	private void verifyOfflineOnlyLinks(List<NetworkCompareMessage> messages) {
		List<String> tempNodeProcessedOfflineEdges = new ArrayList<String>();
		for (Object vc : getPhysicalNetworkView().getCells(true, true, false, false)) {
			if (vc instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell n = ((NodeGroupGraphCell) vc);
				// Group cells are expected to hold the port at child 0 and the host node cell at
				// child 1. Another layout breaks these casts.
				Node hostNode = (Node) ((NodeGraphCell) n.getChildAt(1)).getNode();
				if (n.getGroupObject().live) {
					DefaultPort port = (DefaultPort) n.getChildAt(0);
					Iterator edges = port.edges();
					while (edges.hasNext()) {
						Object edge = edges.next();
						if (edge instanceof ZoneEdge) {
							ZoneEdge zoneEdge = (ZoneEdge) edge;
							// One warning is added per non-live ZoneEdge on a live group, attached
							// to the group's host node.
							if (!zoneEdge.isLive() && !tempNodeProcessedOfflineEdges.contains(n.getUniqueNodeString() + ":" + zoneEdge.toString1())) {
								String message = String.format("Connection '%s' " + Messages.getString("NetworkPanel.171"), zoneEdge.toString());
								messages.add(new NetworkCompareMessage(hostNode, Type.Warning, message, "", ""));
							}
						}
					}
				}
			}
		}
	}

	private boolean verifyTemperature(List<NetworkCompareMessage> messages) {
		boolean tempConfigurationOk = true;
		// Each per-zone counter is indexed directly by zone number, so a ZoneEdge zone outside
		// 0..60 would throw ArrayIndexOutOfBoundsException.
		int[] temperatureZoneCount = new int[61];

		int[] slcMeasureCount = new int[61];
		int[] slcSetpointCount = new int[61];
		int[] coCount = new int[61];
		int[] slcExtModeCount = new int[61];

		for (Object vc : getPhysicalNetworkView().getCells(true, true, false, false)) {
			if (vc instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell ng = ((NodeGroupGraphCell) vc);
				NodeGroupBase ngb = ng.getGroupObject();
				if (ng.getGroupObject().live) {
					if (ngb.isTempNodeInterface()) {
						// -1 means the group's port (child 0) has no live ZoneEdge; such groups
						// are counted nowhere. Only the first live ZoneEdge found sets the zone.
						int t = -1;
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
						// Zone 0 gets a warning and counts in temperatureZoneCount but in no
						// source counter, so only zones 1..60 can fail the "none" checks below.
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
								extMode = tempComfortMode;
								tempCo = pt.isCoEnabled();
							}

							// When a second temp node exists, extMode takes its flag and replaces
							// the first node's, so both overrides are judged by the second node's
							// mode.
							pt = ngb.getSecondTempNode();
							if (pt != null) {
								spMeasure = pt.isMeasureEnabled();
								spSetpoint = pt.isSpEnabled();
								spComfort = pt.isCntrlOverrideEnabled();
								spComfortMode = pt instanceof TempNode ? ((TempNode) pt).isExtMode() : false;
								extMode = spComfortMode;
								spCo = pt.isCoEnabled();
							}

							// The same role on both nodes of one group is reported here and again
							// by the per-zone count. For example, two measuring nodes in zone 5
							// make slcMeasureCount[5] = 2, which also fails the "> 1" check.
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
		// The per-zone checks only run when comfort temperature is enabled. Otherwise this returns
		// true even though errors may already have been added above.
		if (DiffuserNode.ixsComfortTemperatureEnable()) {
			for (int i = 0; i < 61; i++) {
				if (temperatureZoneCount[i] != 0) {
					if (slcMeasureCount[i] == 0 && i > 0) {
						String message = Messages.getString("NetworkPanel.62") + i + Messages.getString("NetworkPanel.63");
						// Zone-wide errors have no single node, so they carry an address built
						// from -1, 0, 0.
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

	private boolean checkOfflineEdges(List<NetworkCompareMessage> messages) {
		// Only top-level roots of model 0 are examined. The first non-live ZoneEdge returns true,
		// and messages is not touched.
		for (Object rootObj : graphModels[0].getRoots()) {

			if (rootObj instanceof ZoneEdge) {
				ZoneEdge zoneEdge = (ZoneEdge) rootObj;
				if (!zoneEdge.isLive()) return true;
			}
		}
		return false;
	}

	private void verifyOfflineHostNodes(List<NetworkCompareMessage> messages) {
		for (Object vc : getPhysicalNetworkView().getCells(true, true, false, false)) {
			if (vc instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell nc = ((NodeGroupGraphCell) vc);
				NodeInfo no = (NodeInfo) ((NodeGraphCell) nc.getChildAt(1)).getUserObject();
				Node n = no.getNode();
				// Groups that exist only in the saved network or are unconfigured are errors,
				// reported against the host node in child 1.
				if (nc.getGroupObject().isSavedOnly() || nc.getGroupObject().isUnconfigured()) {
					messages.add(new NetworkCompareMessage(n, Type.Error, Messages.getString("NetworkPanel.81"), "", ""));
				}
			}
		}
	}

	public int getEditingIndex() {
		// Index 0 means the physical view is being edited, and any other view gives 1.
		if (getEditingView() instanceof PhysicalNetworkView) {
			return 0;
		} else {
			return 1;
		}
	}

	public void setGrid(boolean gridShown) {
		// The grid applies only to graph 0 and always uses a size of 100.
		graphs[0].setGridSize(100.0d);
		graphs[0].setGridVisible(gridShown);
	}

	public DefaultGraphModel getEditingModel() {
		// The selected tab index doubles as the index into graphModels.
		return graphModels[getTpSelectedIndex()];
	}

	public EventList<Node> getNodeEventList() {
		// The node list always comes from view 2, whichever tab is selected.
		return networkViews[2].getNodeEventList();
	}


	public void updateZoneRouting() {
		MasterController currentLiveMasterController = getCurrentLiveMasterController();
		if (currentLiveMasterController == null || currentLiveMasterController.state.synched == false) {
			return;
		}

		// Both tasks go on the event queue in order, so the edit step always runs before the save.
		// Neither runs unless a live controller exists and is synched.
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

	protected void cbChannel_ActionPerformed(ActionEvent e) {
		// The toggle text must be the 1-based channel number "1".."4". Other numbers change no
		// section flag but still save the workspace, and non-numeric text throws
		// NumberFormatException.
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
	 * A channel counts only if its box is ticked, the controller has that channel, and the channel
	 * has at least one node. A missing controller gives false.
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
	 * Returns null, not an empty list, when the panel is hidden, the tab index is 3 or more, or an
	 * offline selection was reported in a dialog; callers must abort on null. An empty list means
	 * nothing relevant was selected.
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
				// A selected group contributes its host node, not each member.
				Node selectedNode = ngb.gextHostNode();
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
				// On tab 2 a single node cell is accepted whatever its group's live state.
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
	 * Returns null for tab index 2 or more, or after an offline-selection dialog. Selecting a
	 * group and one of its cells adds that group twice, since nothing removes duplicates.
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

	public void setSelectedDiffuserType() {
		List<Node> diffusers = getSelectedDiffusers(Messages.getString("NetworkPanel.219"));
		if (diffusers == null) return;

		// A null list already meant abort. An empty list means no diffuser or PCD was selected,
		// which gets its own warning.
		if (diffusers.size() > 0) {
			String message = Messages.getString("NetworkPanel.11") + "\r\n" + Messages.getString("NetworkPanel.12");
			String title = Messages.getString("NetworkPanel.14");
			int ret = JOptionPane.showConfirmDialog(NetworkPanel.this, message, title, JOptionPane.YES_NO_OPTION);
			if (ret == JOptionPane.YES_OPTION) {
				ChangeDiffuserType c = new ChangeDiffuserType(parent, true, diffusers);
				Point p = this.getLocation();
				// The dialog is centred on the panel. For example, with the panel at x=100 and 800
				// wide and the dialog 200 wide, x = 400 - 100 + 100 = 400.
				c.setLocation(this.getWidth() / 2 - c.getWidth() / 2 + p.x, this.getHeight() / 2 - c.getHeight() / 2 + p.y);
				c.pack();
				c.setVisible(true);
			}
		} else {
			JOptionPane.showMessageDialog(NetworkPanel.this, Messages.getString("NetworkPanel.222"), Messages.getString("NetworkPanel.223"), JOptionPane.WARNING_MESSAGE);
		}
	}
}
