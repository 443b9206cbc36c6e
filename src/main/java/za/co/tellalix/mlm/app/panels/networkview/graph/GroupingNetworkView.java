/*
 * Builds and maintains a JGraph picture of a building network in which each node group (diffuser,
 * PCD, access point or fan coil) is one collapsed NodeGroupGraphCell. Every group cell inserted
 * here gets its port as child 0 and its host node cell as child 1, and most lookups and edge
 * helpers depend on that layout. Group cells come from the enabled channels of the live master
 * controller or from a section's saved descriptors. uniteSavedAndLiveNodes then folds saved cells
 * into live ones with the same host serial and type, and the positioning methods place cells by
 * channel, loop, zone and slot. ZoneEdge links between group ports carry a saved and a live zone
 * number, which sort them into matched, live-only and saved-only edges. Placeholder self edges
 * mark groups with no link, and the link chains and positions are later written back to a Section,
 * with conflict counting, overlap nudging, matching and unmatching, and the save check all working
 * on the same model.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewFactory;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.Port;

import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.AccessPointNodeGroup;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.FanCoilNodeGroup;
import za.co.tellalix.bacs.net.mlm.MasterCapableNodeInterface;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeAddress;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.PcdNodeGroup;
import za.co.tellalix.bacs.net.mlm.UniqueNode;
import za.co.tellalix.bacs.net.mlm.Zone;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.mlm.app.panels.networkview.NetworkPanel;
import za.co.tellalix.mlm.app.panels.networkview.dialog.Conflict;
import za.co.tellalix.mlm.app.services.DiffuserDescriptor;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharMessageDialog;
import za.co.tellalix.tools.LharSerializableInnerArrayList;
import za.co.tellalix.tools.LharSerializableInnerHashmap;
import za.co.tellalix.tools.Ref;

/**
 * Satisfies UniqueSerialChecker through getNextAvailableSerial and containsNodeGroupSerial, and
 * both answer by scanning the group cells at the model root.
 */
public abstract class GroupingNetworkView
        extends NetworkView
        implements UniqueSerialChecker {
	/**
	 * Static and so shared by every view instance; each constructor call overwrites its display
	 * name with the name of the most recently built view class.
	 */
	private static LharLogger logger = new LharLogger(GroupingNetworkView.class);
	/**
	 * Distance, in graph units, added to both x and y whenever fixOverlappingDiffusers or
	 * fixOverlappingEdges nudges a group cell off another.
	 */
	private static final double overlapMoveDistance = 25d;
	/**
	 * Filter used by positioning, edge rebuilding and edge removal: all accepts everything, while
	 * the other three accept only groups or edges whose live-only, saved-only or matched test is
	 * true.
	 */
	public enum WhatToPosition {

		liveOnly, savedOnly, matched, all
	};
	/**
	 * Per-instance logger for the positioning and unmatching traces, kept apart from the static
	 * class logger.
	 */
	protected LharLogger loggerPositioning = new LharLogger("loggerPositioning");
	/**
	 * Cursor for getNextUnconfiguredOrOfflineNg: the host serial of the last group jumped to.
	 * unMatchNggc and the delete path of doOnlineSaveCheck set it back to "-2".
	 */
	public String lastJumpedDiffSerial = "-2";
	/**
	 * Type half of the jump cursor; it is paired with lastJumpedDiffSerial to build the UniqueNode
	 * handed to NodeGetter.
	 */
	public NodeType.NodeTypes lastJumpedDiffType = NodeType.NodeTypes.Undefined;

	/**
	 * Passes everything to NetworkView, then labels the shared static logger with the concrete
	 * subclass name so its log lines show which view wrote them.
	 */
	public GroupingNetworkView(JFrame parent, GraphModel model, CellViewFactory gvf, boolean bigManualMerge) {
		super(parent, model, gvf, bigManualMerge);
		logger.displayLogClassName = getClass().getSimpleName();
	}

	/**
	 * Gives a vertical offset for an embedded node by type code, in steps of ySpreadOut + 1 = 201,
	 * so that each node already present in the group pushes the next one down a row. For example,
	 * a type 11 node in a group that has levels 1 and 3 but not level 2 gets 201 * (1 + 1 + 0 + 1)
	 * = 603. Types 9, 10 and any unlisted code get 0.
	 */
	private int getYOffset(NodeGroupBase groupObject, Node node) {
		int yOffset;
		int dy = 100; //diffuser size
		yOffset = 0;
		int ySpreadOut = dy * 2;
		NodeGroupBase nodeGroup = groupObject;
		switch (node.getTypeCode()) {
			// 201 when the group has no level 1 node, otherwise 402, so the node sits below that
			// node when it exists.
			case 7:	//wallstat offset
				if (nodeGroup.gextNodeAtLevel(1) == null) {
					yOffset = ySpreadOut + 1;
				} else {
					yOffset = (ySpreadOut + 1) * 2;
				}
				break;
			case 8:	//OnboardMaster offset
				yOffset = ySpreadOut + 1;
				break;
			case 9:
			case 10:
				yOffset = 0;
				break;
			case 11:	//light switch offset
				yOffset = (ySpreadOut + 1) * (
						1
								+ ((nodeGroup.gextNodeAtLevel(1) == null) ? (0) : (1))
								+ ((nodeGroup.gextNodeAtLevel(2) == null) ? (0) : (1))
								+ ((nodeGroup.gextNodeAtLevel(3) == null) ? (0) : (1)));
				break;
			// Offset grows with how many of levels 1 and 2 are present: 201 for neither, 402 for
			// one, 603 for both.
			case 12: {	//flow offset
				NodeGroupBase dnodeGroup = groupObject;
				if (dnodeGroup.gextNodeAtLevel(1) == null
						&& dnodeGroup.gextNodeAtLevel(2) == null) {
					yOffset = ySpreadOut + 1;
				} else if (dnodeGroup.gextNodeAtLevel(1) == null
						&& dnodeGroup.gextNodeAtLevel(2) != null) {
					yOffset = (ySpreadOut + 1) * 2;
				} else if (dnodeGroup.gextNodeAtLevel(1) != null
						&& dnodeGroup.gextNodeAtLevel(2) == null) {
					yOffset = (ySpreadOut + 1) * 2;
				} else if (dnodeGroup.gextNodeAtLevel(1) != null
						&& dnodeGroup.gextNodeAtLevel(2) != null) {
					yOffset = (ySpreadOut + 1) * 3;
				}
				break;
			}

			default:
				yOffset = 0;
				break;
		}
		return yOffset;
	}

	/**
	 * Counts how many of the cells returned by getCells(true, true, false, false), the same call
	 * used elsewhere here to list group cells, are NodeGroupGraphCells.
	 */
	private int nggcCount() {
		Object[] cells = getCells(true, true, false, false);
		int count = 0;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] instanceof NodeGroupGraphCell) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Linear search of the root views for the view whose cell is this edge. It returns null when
	 * the edge has no root view, and getDgcWithEqualBounds dereferences the result without a
	 * check.
	 */
	protected ZoneEdgeView getZoneEdgeView(ZoneEdge zoneEdge) {
		GraphModel model = this.getModel();
		CellView[] cells = getRoots();
		Object root;
		for (int i = 0; i < cells.length; i++) {
			root = cells[i];
			if (root instanceof ZoneEdgeView) {
				ZoneEdgeView zoneEdgeView = (ZoneEdgeView) root;
				if (zoneEdgeView.getCell() == zoneEdge) {
					return zoneEdgeView;
				}
			}
		}
		return null;
	}

	/**
	 * Scans the root views for a NodeGroupView whose cell reports, through isNode, that it holds
	 * the given node. The first hit wins, and null means no match.
	 */
	protected NodeGroupView getNodeGroupGraphView(UniqueNode node) {
		GraphModel model = this.getModel();
		CellView[] cells = getRoots();
		Object root;
		for (int i = 0; i < cells.length; i++) {
			root = cells[i];
			if (root instanceof NodeGroupView) {
				NodeGroupView nodeGroupView = (NodeGroupView) root;
				NodeGroupGraphCell curNodeGroup = (NodeGroupGraphCell) nodeGroupView.getCell();
				if (curNodeGroup.isNode(node)) {
					return nodeGroupView;
				}
			}
		}
		return null;
	}

	/**
	 * Identifies a group by its host node: the NodeInfo on child 1 is unwrapped and its Node is
	 * compared with the UniqueNode using Node.equals. Every NodeGroupGraphCell in the listed cells
	 * must have a NodeGraphCell at index 1, or the cast fails. The first match is returned, and
	 * null means none.
	 */
	protected NodeGroupGraphCell getNodeGroupGraphCell(UniqueNode node) {
		Object[] cells = getCells(true, true, false, false);
		for (int c = 0; c < cells.length; c++) {
			if (cells[c] instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell curNode = (NodeGroupGraphCell) cells[c];
				NodeGroupBase ng = curNode.getGroupObject();
				NodeGraphCell hostNodeCell = (NodeGraphCell) curNode.getChildAt(1);
				NodeInfo nodeInfo = (NodeInfo) hostNodeCell.getUserObject();
				Node curNodeObj = nodeInfo.getNode();
				if (curNodeObj.equals(node)) {
					return curNode;
				}
			}
		}
		return null;
	}

	/**
	 * Fills a diffuser or generic group cell and inserts it. The port is added first so that it
	 * becomes child 0, and the host second so that it becomes child 1. Nodes at levels 1 to 4
	 * follow in that order, and each present level takes the next free index, so a missing level
	 * shifts the later ones up. With level 1 absent, for example, the level 2 wall stat becomes
	 * child 2, which positionNggcsLogicalStyle reads as its start host.
	 */
	private void populateNggcAndPositionToDefaultLocation(NodeGroupGraphCell diffuserNgCell, NodeGroupBase nodeGroup) {
		/**
		 * Diffuser group has only 1 Port located in first position
		 */
		diffuserNgCell.addPort(null, "Loop Connection");
		// The group box starts as a 100 by 100 square at the origin. Later positioning moves it,
		// while the children keep the bounds that getChildBounds gives them.
		GraphConstants.setBounds(diffuserNgCell.getAttributes(), new Rectangle2D.Double(0, 0, 100, 100));

		Node hostNode = nodeGroup.gextHostNode();
		// Without a host node the method stops before insert, so the cell never enters the model
		// even though the caller still receives it.
		if (hostNode == null) {
			return;
		}
		List inputList = SdoHelper.createSdoGroupList(hostNode.getTypeCode(), hostNode.getSdoList());
		DiffuserGraphCell hostCell = new DiffuserGraphCell(new NodeInfo(hostNode, inputList));
		Rectangle2D r = getChildBounds(nodeGroup, nodeGroup.gextHostNode());
		GraphConstants.setBounds(hostCell.getAttributes(), r);
		diffuserNgCell.add(hostCell);

		OnboardMasterGraphCell omEmbeddedImpl = null;
		if (nodeGroup.gextNodeAtLevel(1) != null) {
			Node node = nodeGroup.gextNodeAtLevel(1);
			List inputListIn = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
			omEmbeddedImpl = new OnboardMasterGraphCell(
					new NodeInfo(node, inputListIn));
			Rectangle2D rectange = getChildBounds(nodeGroup, nodeGroup.gextNodeAtLevel(1));
			GraphConstants.setBounds(omEmbeddedImpl.getAttributes(), rectange);
			diffuserNgCell.add(omEmbeddedImpl);
		}

		WallGraphCell wallStatEmbeddedImpl = null;
		if (nodeGroup.gextNodeAtLevel(2) != null) {
			Node node = nodeGroup.gextNodeAtLevel(2);
			List inputListIn = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
			wallStatEmbeddedImpl = new WallGraphCell(
					new NodeInfo(node, inputListIn));
			Rectangle2D rectange = getChildBounds(nodeGroup, nodeGroup.gextNodeAtLevel(2));
			GraphConstants.setBounds(wallStatEmbeddedImpl.getAttributes(), rectange);
			diffuserNgCell.add(wallStatEmbeddedImpl);
		}

		FlowGraphCell flowEmbeddedImpl = null;
		if (nodeGroup.gextNodeAtLevel(3) != null) {
			Node node = nodeGroup.gextNodeAtLevel(3);
			List inputListIn = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
			flowEmbeddedImpl = new FlowGraphCell(
					new NodeInfo(node, inputListIn));
			Rectangle2D rectange = getChildBounds(nodeGroup, nodeGroup.gextNodeAtLevel(3));
			GraphConstants.setBounds(flowEmbeddedImpl.getAttributes(), rectange);
			diffuserNgCell.add(flowEmbeddedImpl);
		}

		LightSwitchGraphCell lightSwitchEmbeddedImpl = null;
		if (nodeGroup.gextNodeAtLevel(4) != null) {
			Node node = nodeGroup.gextNodeAtLevel(4);
			List inputListIn = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
			lightSwitchEmbeddedImpl = new LightSwitchGraphCell(
					new NodeInfo(node, inputListIn));
			Rectangle2D rectange = getChildBounds(nodeGroup, nodeGroup.gextNodeAtLevel(4));
			GraphConstants.setBounds(lightSwitchEmbeddedImpl.getAttributes(), rectange);
			diffuserNgCell.add(lightSwitchEmbeddedImpl);
		}

		// Insert comes only after all the children are attached, so the layout cache sees the
		// whole group at once. Collapsing then shows just the group box instead of the embedded
		// node cells.
		insert(diffuserNgCell);
		this.collapse(new Object[]{diffuserNgCell});
	}

	/**
	 * Same pattern as the diffuser version, but a PCD group carries only its PCD node as child 1,
	 * with no levels beneath it.
	 */
	private void populatePcdNggcAndPositionToDefaultLocation(PcdNodeGroupGraphCell pcdNgCell, PcdNodeGroup pcdgroup) {
		pcdNgCell.addPort(null, "Loop Connection");
		GraphConstants.setBounds(pcdNgCell.getAttributes(), new Rectangle2D.Double(0, 0, 100, 100));

		Node hostNode = pcdgroup.gextPcdNode();
		if (hostNode == null) {
			return;
		}
		List inputList = SdoHelper.createSdoGroupList(hostNode.getTypeCode(), hostNode.getSdoList());
		PcdGraphCell pcdGraphCell = new PcdGraphCell(new NodeInfo(hostNode, inputList));
		Rectangle2D r = getChildBounds(pcdgroup, pcdgroup.gextPcdNode());
		GraphConstants.setBounds(pcdGraphCell.getAttributes(), r);
		pcdNgCell.add(pcdGraphCell);

		insert(pcdNgCell);
		this.collapse(new Object[]{pcdNgCell});
	}

	/**
	 * Same pattern for an access point group, whose single host node becomes child 1. A missing
	 * access point node leaves the cell uninserted.
	 */
	private void populateAccessPointNggcAndPositionToDefaultLocation(AccessPointNodeGroupGraphCell pcNgCell, AccessPointNodeGroup pcAccessgroup) {
		pcNgCell.addPort(null, "Loop Connection");
		GraphConstants.setBounds(pcNgCell.getAttributes(), new Rectangle2D.Double(0, 0, 100, 100));

		Node hostNode = pcAccessgroup.gextAccessPointNode();
		if (hostNode == null) {
			return;
		}
		List inputList = SdoHelper.createSdoGroupList(hostNode.getTypeCode(), hostNode.getSdoList());
		AccessPointGraphCell pcAccessPointGraphCell = new AccessPointGraphCell(new NodeInfo(hostNode, inputList));
		Rectangle2D r = getChildBounds(pcAccessgroup, pcAccessgroup.gextAccessPointNode());
		GraphConstants.setBounds(pcAccessPointGraphCell.getAttributes(), r);
		pcNgCell.add(pcAccessPointGraphCell);

		insert(pcNgCell);
		this.collapse(new Object[]{pcNgCell});
	}

	/**
	 * Fan coil groups get the fan coil host as child 1 and, when level 1 exists, its wall stat as
	 * child 2. getChildBounds gives fan coil nodes a double width.
	 */
	private void populateFanCoilNggcAndPositionToDefaultLocation(NodeGroupGraphCell fanCoilNgCell, NodeGroupBase nodeGroup) {
		fanCoilNgCell.addPort(null, "Loop Connection");
		GraphConstants.setBounds(fanCoilNgCell.getAttributes(), new Rectangle2D.Double(0, 0, 100, 100));

		Node hostNode = nodeGroup.gextHostNode();
		if (hostNode == null) {
			return;
		}
		List inputList = SdoHelper.createSdoGroupList(hostNode.getTypeCode(), hostNode.getSdoList());
		FanCoilGraphCell fancoilGraphCell = new FanCoilGraphCell(new NodeInfo(hostNode, inputList));
		Rectangle2D r = getChildBounds(nodeGroup, nodeGroup.gextHostNode());
		GraphConstants.setBounds(fancoilGraphCell.getAttributes(), r);
		fanCoilNgCell.add(fancoilGraphCell);
		//FanCoilWallstatGraphCell
		FanCoilWallstatGraphCell embeddedFancoilWallStat = null;
		if (nodeGroup.gextNodeAtLevel(1) != null) {
			Node node = nodeGroup.gextNodeAtLevel(1);
			List inputListIn = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
			embeddedFancoilWallStat = new FanCoilWallstatGraphCell(
					new NodeInfo(node, inputListIn));

			Rectangle2D rectange = getChildBounds(nodeGroup, nodeGroup.gextNodeAtLevel(1));
			GraphConstants.setBounds(embeddedFancoilWallStat.getAttributes(), rectange);
			fanCoilNgCell.add(embeddedFancoilWallStat);
		}

		insert(fanCoilNgCell);
		this.collapse(new Object[]{fanCoilNgCell});
	}

	protected void createSelfEdgesAfterSync() {
		List parentList = ((DefaultGraphModel) getModel()).getRoots();
		Object root;
		for (int c = 0; c < parentList.size(); c++) {
			root = parentList.get(c);
			if (root instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell curNggc = (NodeGroupGraphCell) root;
				Port xmlPort = (Port) curNggc.getChildAt(0);
			}
		}
	}

	/**
	 * Dispatches on the runtime subclass to the matching create-and-draw method. Any other
	 * NodeGroupBase subclass yields null and draws nothing.
	 */
	public NodeGroupGraphCell createAndDrawNggcAndPositionToDefaultLocation(NodeGroupBase ng) {
		if (ng instanceof DiffuserNodeGroup) {
			return createAndDrawDiffuserNggcAndPositionToDefaultLocation((DiffuserNodeGroup) ng);
		} else if (ng instanceof PcdNodeGroup) {
			return createAndDrawPcdNggcAndPositionToDefaultLocation((PcdNodeGroup) ng);
		} else if (ng instanceof AccessPointNodeGroup) {
			return createAndDrawAccessPointNggcAndPositionToDefaultLocation((AccessPointNodeGroup) ng);
		} else if (ng instanceof FanCoilNodeGroup) {
			return createAndDrawFanCoilNggcAndPositionToDefaultLocation((FanCoilNodeGroup) ng);
		}
		return null;
	}

	/**
	 * The draw log is written only when the runtime class has the same simple name as
	 * PhysicalNetworkView, so other views stay quiet. The new cell is returned even if populating
	 * stopped early because the host node was missing.
	 */
	public DiffuserNodeGroupGraphCell createAndDrawDiffuserNggcAndPositionToDefaultLocation(DiffuserNodeGroup diffuserGroup) {
		String log = String.format("id = %s, ch = %s, serial = %s", diffuserGroup.getGroupId(), diffuserGroup.getChannel(), diffuserGroup.getHostNodeSerial());
		if (getClass().getSimpleName().equals(PhysicalNetworkView.class.getSimpleName())) {
			NetworkPanel.loggerForDraw.writeInfo(log);
		}
		DiffuserNodeGroupGraphCell diffuserNgCell = new DiffuserNodeGroupGraphCell(diffuserGroup);
		populateNggcAndPositionToDefaultLocation(diffuserNgCell, diffuserGroup);
		return diffuserNgCell;
	}

	/**
	 * PCD counterpart of the diffuser creator: it logs for the physical view only, then builds,
	 * fills and inserts the cell.
	 */
	public PcdNodeGroupGraphCell createAndDrawPcdNggcAndPositionToDefaultLocation(PcdNodeGroup nggcObject) {
		String log = String.format("id = %s, ch = %s, serial = %s", nggcObject.getGroupId(), nggcObject.getChannel(), nggcObject.getHostNodeSerial());
		if (getClass().getSimpleName().equals(PhysicalNetworkView.class.getSimpleName())) {
			NetworkPanel.loggerForDraw.writeInfo(log);
		}
		PcdNodeGroupGraphCell pcdNgCell = new PcdNodeGroupGraphCell(nggcObject);
		populatePcdNggcAndPositionToDefaultLocation(pcdNgCell, nggcObject);
		return pcdNgCell;
	}

	/**
	 * Access point counterpart: same logging rule, same build, fill and insert sequence.
	 */
	public AccessPointNodeGroupGraphCell createAndDrawAccessPointNggcAndPositionToDefaultLocation(AccessPointNodeGroup nggcObject) {
		String log = String.format("id = %s, ch = %s, serial = %s", nggcObject.getGroupId(), nggcObject.getChannel(), nggcObject.getHostNodeSerial());
		if (getClass().getSimpleName().equals(PhysicalNetworkView.class.getSimpleName())) {
			NetworkPanel.loggerForDraw.writeInfo(log);
		}
		AccessPointNodeGroupGraphCell pcAccessPointNgCell = new AccessPointNodeGroupGraphCell(nggcObject);
		populateAccessPointNggcAndPositionToDefaultLocation(pcAccessPointNgCell, nggcObject);
		return pcAccessPointNgCell;
	}

	/**
	 * Fan coil counterpart: same logging rule, same build, fill and insert sequence.
	 */
	public FanCoilNodeGroupGraphCell createAndDrawFanCoilNggcAndPositionToDefaultLocation(FanCoilNodeGroup nggcObject) {
		String log = String.format("id = %s, ch = %s, serial = %s", nggcObject.getGroupId(), nggcObject.getChannel(), nggcObject.getHostNodeSerial());
		if (getClass().getSimpleName().equals(PhysicalNetworkView.class.getSimpleName())) {
			NetworkPanel.loggerForDraw.writeInfo(log);
		}
		FanCoilNodeGroupGraphCell fanCoilNgCell = new FanCoilNodeGroupGraphCell(nggcObject);
		populateFanCoilNggcAndPositionToDefaultLocation(fanCoilNgCell, nggcObject);
		return fanCoilNgCell;
	}

	/**
	 * Removes the group's placeholder loop. getSelfEdgeIfItHasOne reports one only when the port
	 * has exactly one edge and that edge starts and ends on the same port.
	 */
	private void removeSelfEdgesFromNggc(NodeGroupGraphCell nggc) {
		ZoneEdge selfEdge = getSelfEdgeIfItHasOne(nggc);
		List cells = new ArrayList();
		cells.add(selfEdge);
		graph.getModel().remove(cells.toArray());
	}

	/**
	 * Links two groups by host node, doing nothing when either group cell cannot be found. Both
	 * ends first lose any lone self edge, so a group does not keep its placeholder once it is
	 * linked.
	 */
	protected void drawEdgeBetweenTwoDiffusers(Section curSection, UniqueNode srcNode, UniqueNode trgNode, int savedZoneNumber, int trgLiveZoneNumber, boolean useSavedZoneIxs){
		NodeGroupGraphCell startCell = getNodeGroupGraphCell(srcNode);
		NodeGroupGraphCell endCell = getNodeGroupGraphCell(trgNode);
		if (startCell == null || endCell == null) {
			return;
		}
		String log = String.format("saveZn=%s, liveZn=%s, src=%s, trg=%s",
				savedZoneNumber, trgLiveZoneNumber, srcNode, trgNode);
		if (startCell != endCell) {
			NetworkPanel.loggerForDraw.writeInfo("not self loop" + log);
		} else {
			NetworkPanel.loggerForDraw.writeInfo("self loop" + log);
		}
		NodeGroupBase startNodeGroup = startCell.getGroupObject();
		Node startNode = startNodeGroup.gextHostNode();
		startNodeGroup.gextHostNode();
		removeSelfEdgesFromNggc(startCell);
		removeSelfEdgesFromNggc(endCell);
		// Zone 0 on both sides between two different groups means there is no real link. Each end
		// gets a fresh self edge back only if it now has no edges at all. For example, saved 0,
		// live 0 between A and B gives at most two loops, while saved 0, live 3 falls through and
		// draws an A to B edge.
		if (savedZoneNumber == 0 && trgLiveZoneNumber == 0 && !srcNode.equals(trgNode)) {
			if (startCell.hasZeroEdges()) {
				createSelfEdge(startCell, savedZoneNumber, trgLiveZoneNumber, true, Workspace.workspace.isInEditMode);
			}
			if (endCell.hasZeroEdges()) {
				createSelfEdge(endCell, savedZoneNumber, trgLiveZoneNumber, true, Workspace.workspace.isInEditMode);
			}
		} else {
			// The edge joins the two port children (index 0). When src equals trg both ends are
			// the same port, so the zone is drawn as a loop on one group.
			ZoneEdge zoneEdge = new ZoneEdge(savedZoneNumber, trgLiveZoneNumber);
			insertEdge(zoneEdge, startCell.getChildAt(0), endCell.getChildAt(0));

			// Conflicted edges are raised to the front in bold so they stay readable over the
			// others. Non-conflicted edges are pushed to the back.
			if (zoneEdge.isConflict()) {
				toFront(new Object[]{zoneEdge});
				Font font = new Font("Dialog", Font.BOLD, 11);
				GraphConstants.setFont(zoneEdge.getAttributes(), font);
			} else {
				toBack(new Object[]{zoneEdge});
			}

			zoneEdge.updateLineColorAndLabelNumber(false);
		}
	}

	/**
	 * Creates a group cell for every node group on every enabled channel of the live master
	 * controller, and returns silently when there is no live controller. Disabled channels are
	 * skipped whole.
	 */
	public void drawLiveNodeGroups(Section curSection) {
		NetworkPanel.loggerForDraw.writeInfo();
		MasterController curMasterController = getCurrentLiveMasterController();
		if (curMasterController == null) {
			return;
		}
		Channel curChannel;
		Vector<NodeGroupBase> allNodes;
		for (int c = 0; c < curMasterController.channels.length; c++) {
			curChannel = curMasterController.channels[c];
			if (curChannel.isEnabled()) {
				allNodes = curChannel.getAllNodeGroups();
				NodeGroupBase curNodeGroup;
				for (int i = 0; i < allNodes.size(); i++) {
					curNodeGroup = allNodes.get(i);
					if (curNodeGroup instanceof DiffuserNodeGroup) {
						createAndDrawDiffuserNggcAndPositionToDefaultLocation((DiffuserNodeGroup) curNodeGroup);
					} else if (curNodeGroup instanceof PcdNodeGroup) {
						createAndDrawPcdNggcAndPositionToDefaultLocation((PcdNodeGroup) curNodeGroup);
					} else if (curNodeGroup instanceof AccessPointNodeGroup) {
						createAndDrawAccessPointNggcAndPositionToDefaultLocation((AccessPointNodeGroup) curNodeGroup);
					} else if (curNodeGroup instanceof FanCoilNodeGroup) {
						createAndDrawFanCoilNggcAndPositionToDefaultLocation((FanCoilNodeGroup) curNodeGroup);
					}
				}
			}
		}
	}

	/**
	 * True when no edge on the port reports isLive, including when the port has no edges. A port
	 * that carries only saved-only edges therefore still counts as having zero live edges.
	 */
	protected boolean hasZeroLiveEdges(NodeGroupGraphCell diffuserNgCell) {
		DefaultPort port = (DefaultPort) diffuserNgCell.getChildAt(0);
		Set edges = port.getEdges();
		for (Object o : edges) {
			ZoneEdge zoneEdge = (ZoneEdge) o;
			if (zoneEdge.isLive()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the lone edge only when the port holds exactly one edge and its source and target
	 * are the same port. A port that has a loop plus any other edge yields null.
	 */
	protected ZoneEdge getSelfEdgeIfItHasOne(NodeGroupGraphCell diffuserNgCell) {
		DefaultPort port = (DefaultPort) diffuserNgCell.getChildAt(0);
		Set set = port.getEdges();
		Object[] array = set.toArray();
		if (array.length == 1) {
			ZoneEdge edge = (ZoneEdge) array[0];
			if ((DefaultPort) edge.getSource() == (DefaultPort) edge.getTarget()) {
				return (ZoneEdge) array[0];
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * True for a port with zero or one edge of any kind. The zoneNumber reference is left
	 * unchanged.
	 */
	private boolean hasZeroOrOneEdge(NodeGroupGraphCell curDiffCell, Ref<Integer> zoneNumber) {
		DefaultPort port = (DefaultPort) curDiffCell.getChildAt(0);
		Set edges = port.getEdges();
		int count = edges.size();
		if (count == 0 || count == 1) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Hands out live groups one at a time for drawNormalAndSelfEdgesForLiveNodes. The first pass
	 * prefers groups with no live edges and the second accepts groups whose hasZeroEdges is true.
	 * Each pick adds its host serial to usedSerials, so repeated calls never return the same
	 * serial twice and the caller's loop ends when null comes back. Because the key is the serial
	 * alone, two groups of different types that share a serial are handed out only once.
	 */
	protected NodeGroupGraphCell getNextLiveNggcWithNoEdges(Ref<ArrayList<String>> usedSerials) {
		this.getModel();
		Object[] cells = this.getCells(true, true, false, false);
		Object root;
		for (int i = 0; i < cells.length; i++) {
			root = cells[i];
			if (root instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell curNgCell = (NodeGroupGraphCell) root;
				NodeGroupBase ng = curNgCell.getGroupObject();
				NodeGraphCell hostNodeCell = (NodeGraphCell) curNgCell.getChildAt(1);
				if (ng != null && ng.live && !usedSerials.get().contains(ng.getHostNodeSerial())) {
					if (hasZeroLiveEdges(curNgCell)) {
						usedSerials.get().add(ng.getHostNodeSerial());

						NetworkPanel.loggerForDraw.writeInfo("got " + ng.getHostNodeSerial());

						return curNgCell;
					}
				}
			}
		}
		for (int i = 0; i < cells.length; i++) {
			root = cells[i];
			if (root instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell currentDiffuserNode = (NodeGroupGraphCell) root;
				NodeGroupBase ng = currentDiffuserNode.getGroupObject();
				NodeGraphCell hostNodeCell = (NodeGraphCell) currentDiffuserNode.getChildAt(1);
				if (ng != null && ng.live && !usedSerials.get().contains(ng.getHostNodeSerial())) {
					if (currentDiffuserNode.hasZeroEdges()) {
						usedSerials.get().add(ng.getHostNodeSerial());

						NetworkPanel.loggerForDraw.writeInfo("got " + ng.getHostNodeSerial());

						return currentDiffuserNode;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Finds a live group that still needs a partner. The first pass looks for a group with exactly
	 * one edge (a chain end), and the second for a group with none. A candidate is skipped when it
	 * is already in alreadySeen or equals curDiffSerialToSkip, and accepted candidates are added
	 * to alreadySeen, so successive calls walk each group once. In the first pass a null serial,
	 * list or skip node only logs a warning.
	 */
	private NodeGroupGraphCell getNextLiveDiffuserThatsOnZoneStartOrEnd(ArrayList<UniqueNode> alreadySeen, Ref<Integer> zoneNumber, UniqueNode curDiffSerialToSkip) {
		Object root;
		GraphModel model = graphModel;
		for (int i = 0; i < model.getRootCount(); i++) {
			root = model.getRootAt(i);
			if (root instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell currentDiffuserNode = (NodeGroupGraphCell) root;
				NodeGroupBase ng = currentDiffuserNode.getGroupObject();
				if (ng != null && ng.live) {
					if (currentDiffuserNode.hasOneEdge()) {
						UniqueNode curSerial = currentDiffuserNode.getUniqueNode();
						if (currentDiffuserNode.getGroupObject().gextHostNode() != null) {
							currentDiffuserNode.getGroupObject().gextHostNode().getSerialNumber();
						}
						if (curSerial != null && alreadySeen != null && curDiffSerialToSkip != null) {
							if (alreadySeen.contains(curSerial) || curDiffSerialToSkip.equals(curSerial)) {
							} else {
								alreadySeen.add(curSerial);

								NetworkPanel.loggerForDraw.writeInfo("got " + curSerial);

								return currentDiffuserNode;
							}
						} else {
							logger.writeWarning(String.format("serial=%s, diffSerialsCompleted=%s, curDiffSerialToSkip=%s", curSerial, alreadySeen, curDiffSerialToSkip));
						}
					}
				}
			}
		}
		for (int i = 0; i < model.getRootCount(); i++) {
			root = model.getRootAt(i);
			if (root instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell currentDiffuserNode = (NodeGroupGraphCell) root;
				NodeGroupBase ng = currentDiffuserNode.getGroupObject();
				if (ng != null && ng.live) {
					if (currentDiffuserNode.hasZeroEdges()) {
						UniqueNode curSerial = currentDiffuserNode.getUniqueNode();

						if (currentDiffuserNode.getGroupObject().gextHostNode() != null) {
							currentDiffuserNode.getGroupObject().gextHostNode().getSerialNumber();
						}
						if (alreadySeen.contains(curSerial) || curDiffSerialToSkip.equals(curSerial)) {
						} else {
							alreadySeen.add(curSerial);

							NetworkPanel.loggerForDraw.writeInfo("b");

							return currentDiffuserNode;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Linear membership test of a zone number in an int array, so an empty array gives false.
	 */
	private static boolean containsZone(int[] zones, int zeroBased) {
		for (int c = 0; c < zones.length; c++) {
			if (zones[c] == zeroBased) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches the live candidates from getNextLiveDiffuserThatsOnZoneStartOrEnd for one in the
	 * same live Zone object as curNode. Each candidate is consumed into alreadySeen, so the loop
	 * tests every candidate once and ends when the helper returns null. zoneNumber and
	 * zoneNumberInOtherNetwork only appear in the log. Returns null when there is no live master
	 * controller.
	 */
	protected NodeGroupGraphCell getLiveNodeGroupGraphCellAtStartOfZone(int zoneNumber, int zoneNumberInOtherNetwork, UniqueNode curNode) {

		MasterController liveMc = getCurrentLiveMasterController();
		if (liveMc == null) {
			return null;
		}
		ArrayList<UniqueNode> alreadySeen = new ArrayList();
		Ref<ArrayList<UniqueNode>> alreadySeen2 = new Ref(alreadySeen);
		Ref<Integer> retNum = new Ref(-1);
		UniqueNode curDiffSerialToSkip = curNode;
		NodeGroupGraphCell diffuserNgCell = getNextLiveDiffuserThatsOnZoneStartOrEnd(alreadySeen2.get(), retNum, curDiffSerialToSkip);
		String diffSerial = "";
		if (diffuserNgCell != null && diffuserNgCell.getGroupObject() != null && diffuserNgCell.getGroupObject().gextHostNode() != null) {
			diffSerial = diffuserNgCell.getGroupObject().gextHostNode().getSerialNumber();
		}
		boolean run = true;
		while (run) {
			if (diffuserNgCell == null) {
				run = false;
			} else {
				int curZoneNum = diffuserNgCell.getGroupObject().getZoneId();
				String log = String.format("curZoneNum=%s, realZoneNum=%s, curNgZoneNum=%s",
						curZoneNum, zoneNumber, zoneNumberInOtherNetwork);
				NetworkPanel.loggerForDraw.writeInfo(log);
				Zone curNgZone = liveMc.getZoneFromNode(curNode);
				Zone realZone = liveMc.getZone(diffuserNgCell.getGroupObject());
				// Zones are compared by identity. If neither node belongs to a zone, both lookups
				// return null and the candidate still counts as a match.
				if (curNgZone == realZone) {
					return diffuserNgCell;
				}
			}

			diffuserNgCell = getNextLiveDiffuserThatsOnZoneStartOrEnd(alreadySeen2.get(), retNum, curDiffSerialToSkip);
		}
		return null;
	}

	/**
	 * Asks the live controller's reported route table which zone is attached to the given one. A
	 * missing table is replaced by an empty RouteTable before the lookup, and -1 comes back when
	 * there is no live controller.
	 */
	protected int getConnectedZone(int zoneNumber) {
		MasterController currentMc = getCurrentLiveMasterController();
		if (currentMc != null) {
			RouteTable currentRouteTable = currentMc.reportedRouteTable;
			if (currentRouteTable == null) {
				currentRouteTable = new RouteTable();
			}
			return currentRouteTable.getAttachedZoneNumber(zoneNumber);
		}
		return -1;
	}

	// with a null src or trg the zones are looked up from the single nodes
	protected void getEdgeInfoFromLiveAndSavedNetworks(UniqueNode src, UniqueNode trg, Ref<Integer> savedZn, Ref<Integer> liveZn) {
		// In the single-node branch both nodes are looked up in each controller, and the second
		// node's zone overwrites the first's when both are found. Refs stay at the caller's values
		// whenever a controller or zone is missing.
		if (src == null || trg == null) {
			MasterController curSaved = getCurrentSavedMasterController();
			if (curSaved != null) {
				Zone curZone = curSaved.getZoneFromNode(src);
				Zone curZone2 = curSaved.getZoneFromNode(trg);
				if (curZone != null) {
					savedZn.set(curZone.getZoneId());
				}
				if (curZone2 != null) {
					savedZn.set(curZone2.getZoneId());
				}
			}
			MasterController curLive = getCurrentLiveMasterController();
			if (curLive != null) {
				Zone curZone = curLive.getZoneFromNode(src);
				Zone curZone2 = curLive.getZoneFromNode(trg);
				if (curZone != null) {
					liveZn.set(curZone.getZoneId());
				}
				if (curZone2 != null) {
					liveZn.set(curZone2.getZoneId());
				}
			}
		} else {
			MasterController curSaved = getCurrentSavedMasterController();
			if (curSaved != null) {
				Zone zone = curSaved.getZoneForDiffusers(src, trg);
				// A saved zone of 0 is not written, so the caller's default (usually -1) survives,
				// whereas a live zone of 0 is written. For example, starting from -1 and -1, saved
				// zone 0 and live zone 0 end as saved -1, live 0.
				if (zone != null && zone.getZoneId() != 0) {
					savedZn.set(zone.getZoneId());
				}
			}
			MasterController curLive = getCurrentLiveMasterController();
			if (curLive != null) {
				Zone zone = curLive.getZoneForDiffusers(src, trg);
				if (zone != null) {
					liveZn.set(zone.getZoneId());
				}
			}
		}
		String log = String.format("src serial=%s, trg serial=%s, saved zone=%s, live zone=%s", UniqueNode.toString(src), UniqueNode.toString(trg), savedZn.get(), liveZn.get());
		NetworkPanel.loggerForDraw.writeInfo(log);
	}

	/**
	 * Computes the rectangle for an embedded node cell. The node is 200 by 200, or 400 by 200 for
	 * a fan coil. y = 40 + ch * 2350 + ch * 100 + extra + loop * 150, and x = slot * 150 + 37 plus
	 * a per-type shift. The group's host node must exist, because its loop number is read before
	 * anything else.
	 */
	protected Rectangle2D getChildBounds(NodeGroupBase nggc, Node curNode) {
		int dx = 100;
		int dy = 100;
		if (curNode.getNodeType() == NodeType.NodeTypes.FanCoil) {
			dx = 2 * 100;
		}
		int dSize = dy;
		int x = 0;
		int y = 0;
		int ySpreadOut = dy * 2;

		int xPadding = 0;
		int yPadding;
		int slotNumber;
		int loopNumber = nggc.gextHostNode().getLoopNo();
		Node hostNode = null;
		if (nggc == null) {
			logger.writeWarning();
		}

		// yPadding = 100 + 50 * 15 + 15 * 100 = 2350, so each channel number moves a node 2450
		// units down, including the 100 added for the node height.
		int SLOTS_TO_ESCAPE = 5 * 3;
		yPadding = dy + (dy / 2) * SLOTS_TO_ESCAPE + SLOTS_TO_ESCAPE * dy;

		hostNode = null;
		if (curNode != null) {
			// The slot starts as the node's own id. Several type codes replace it with the host id
			// or with 1 so that the node lines up under its host column.
			slotNumber = curNode.getId();

			try {
				// extra is the vertical offset inside a loop row: it starts at 100, the type cases
				// adjust it, and an unlisted type resets it to 0.
				int extra =
						100;
				switch (curNode.getTypeCode()) {
					case 4:
						extra += dy / 2;
						slotNumber = 1; //the rest to the right as normal
						break;
					case 5: {
						extra += dy / 2;
						FanCoilNodeGroup group = (FanCoilNodeGroup) nggc;
						slotNumber = 1;
						group.gextFanCoilWallStatNode().setLoopNo(loopNumber);
						extra += ySpreadOut + 1;
						break;
					}
					case 6:
						extra -= 50;
						break;
					// Besides computing the offset, this case copies the host's loop number onto
					// the group's wall stat node, so the model is changed as a side effect. Cases
					// 8, 11 and 12 do the same for their nodes.
					case 7: {
						DiffuserNodeGroup diffNg = (DiffuserNodeGroup) nggc;
						slotNumber = curNode.getHostId();
						diffNg.gextWallStatNode().setLoopNo(loopNumber);
						if (diffNg.gextOnboardMasterNode() == null) {
							extra += ySpreadOut + 1;
						} else {
							extra += (ySpreadOut + 1) * 2;
						}
						break;
					}
					case 8: {
						DiffuserNodeGroup diffNg = (DiffuserNodeGroup) nggc;
						slotNumber = curNode.getHostId();
						diffNg.gextOnboardMasterNode().setLoopNo(loopNumber);
						extra += ySpreadOut + 1;
						break;
					}
					case 9:
						extra -= 50;
						break;
					case 10:
						extra += 0;
						break;
					// The loop number comes from the diffuser node instead of the host. The row
					// index counts the node itself plus each of the onboard master, wall stat and
					// flow nodes that exist, times 201.
					case 11: {
						DiffuserNodeGroup diffNg = (DiffuserNodeGroup) nggc;
						slotNumber = curNode.getHostId();
						loopNumber = diffNg.gextDiffuserNode().getLoopNo();
						diffNg.gextLightSwitchNode().setLoopNo(loopNumber);
						int slotNumber2 = 1 + ((diffNg.gextOnboardMasterNode() == null) ? (0) : (1))
								+ ((diffNg.gextWallStatNode() == null) ? (0) : (1))
								+ ((diffNg.gextFlowNode() == null) ? (0) : (1));
						extra += (ySpreadOut + 1) * (slotNumber2);
						break;
					}
					case 12: {
						slotNumber = curNode.getHostId();
						DiffuserNodeGroup diffNg = (DiffuserNodeGroup) nggc;
						loopNumber = diffNg.gextDiffuserNode().getLoopNo();
						diffNg.gextFlowNode().setLoopNo(loopNumber);
						if (diffNg.gextOnboardMasterNode() == null && diffNg.gextWallStatNode() == null) {
							extra += ySpreadOut + 1;
						} else if (diffNg.gextOnboardMasterNode() == null && diffNg.gextWallStatNode() != null) {
							extra += (ySpreadOut + 1) * 2;
						} else if (diffNg.gextOnboardMasterNode() != null && diffNg.gextWallStatNode() == null) {
							extra += (ySpreadOut + 1) * 2;
						} else if (diffNg.gextOnboardMasterNode() != null && diffNg.gextWallStatNode() != null) {
							extra += (ySpreadOut + 1) * 3;
						}
						break;
					}
					default:
						extra = 0;
						break;
				}

				// Worked case: type 8, channel 1, loop 0, host id 3 gives extra = 100 + 201 = 301,
				// so y = 40 + 2350 + 100 + 301 + 0 = 2791 and x = 3 * 150 + 37 = 487.
				y = 40 + curNode.getChannelNumber() * yPadding + curNode.getChannelNumber() * dSize + extra
						+ ((loopNumber * (dSize + 50)));
				x = (slotNumber * 150 + 37);

				switch (curNode.getTypeCode()) {
					case 4:
					case 5:
						x -= 50;
						break;
					case 6:
						x -= 50;
						break;
					case 9:
						x += 50;
						break;
					case 10:
						x += 0;
						break;
					default:
						break;
				}
			} catch (NullPointerException e) {
				// a missing child node leaves the position at the origin
			}
		}

		return new Rectangle2D.Double(x, y, dx * 2, dy * 2);
	}

	/**
	 * Lays groups out in zone rows in two passes over the group cells, using only those that pass
	 * the WhatToPosition filter. Pass one counts the groups in each zone and picks one master per
	 * zone to pin at the left edge. Pass two sets every group's bounds from its zone row and its
	 * slot within the zone. Both zone arrays hold 61 entries, so zone numbers must lie in 0 to 60.
	 */
	public void positionNggcsLogicalStyle(WhatToPosition whatToPosition) {
		loggerPositioning.writeInfo();
		NodeGroupGraphCell curDiffCell;
		MasterController curMasterController = this.getCurrentLiveMasterController();
		MasterController curMasterControllerSaved = this.getCurrentSavedMasterController();
		// rightSidePlaced[z] counts the groups seen in zone z during pass one. Pass two uses it to
		// skip empty zones when stacking rows.
		int[] rightSidePlaced = {0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0};
		// leftSidePlaced[z] becomes 1 once zone z has its left-pinned master, so only the first
		// qualifying group per zone is pinned.
		int[] leftSidePlaced = {0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0};

		if (getModel().getRootCount() > 0) {
			loggerPositioning.writeInfo("*");
		}
		Object[] cells = getCells(true, true, false, false);
		Object curObj;
		//first we do the master controllers.
		for (int i = 0; i < cells.length; i++) {
			curObj = cells[i];
			if (curObj instanceof NodeGroupGraphCell) {
				curDiffCell = (NodeGroupGraphCell) curObj;
				GraphCell masterCell = (GraphCell) curDiffCell.getChildAt(1);
				NodeGroupBase group = curDiffCell.getGroupObject();
				// A group without a host node is skipped entirely. It is not counted in any zone
				// and keeps its master flag.
				Node masterNode = group.gextHostNode();
				if (masterNode == null) {
					logger.writeWarning("Continue");
					continue;
				}
				// The master flag is cleared before the category filter is applied, so groups
				// outside the filter also lose it.
				group.setMaster(false);
				if (whatToPosition.equals(WhatToPosition.all)
						|| (group.isLiveOnly() && whatToPosition.equals(WhatToPosition.liveOnly))
						|| (group.isSavedOnly() && whatToPosition.equals(WhatToPosition.savedOnly))
						|| (group.isMatched() && whatToPosition.equals(WhatToPosition.matched))) {

					DefaultPort port = (DefaultPort) curDiffCell.getChildAt(0);
					port.edges();
					int zoneNumber = curDiffCell.getLiveThenSavedZoneNumber();
					if (zoneNumber != -1) {
						// Zone 0 is counted here even though the row is then skipped, so a
						// populated zone 0 still pushes every higher zone down one row in pass
						// two.
						rightSidePlaced[zoneNumber]++;
					}
					//Put in the Left Side
					if (zoneNumber == 0 || zoneNumber == -1) {
						continue;
					} else {
						Node startHostNode = null;
						Node endHostNode = null;
						boolean startMeasure = false;
						boolean endMeasure = false;

						// Children 2 and 3 are treated as the group's start and end nodes. A group
						// qualifies as master only if one of them is master-capable with
						// measurement enabled.
						if (curDiffCell.getChildCount() > 2) {
							startHostNode = ((NodeInfo) ((DefaultGraphCell) curDiffCell.getChildAt(2)).getUserObject()).getNode();
							if (startHostNode instanceof MasterCapableNodeInterface) {
								startMeasure = ((MasterCapableNodeInterface) startHostNode).isMeasureEnabled();
							}
						}

						if (curDiffCell.getChildCount() > 3) {
							endHostNode = ((NodeInfo) ((DefaultGraphCell) curDiffCell.getChildAt(3)).getUserObject()).getNode();
							if (endHostNode instanceof MasterCapableNodeInterface) {
								endMeasure = ((MasterCapableNodeInterface) endHostNode).isMeasureEnabled();
							}
						}

						if (!startMeasure && !endMeasure) { //Unknown Side or non zones
							group.setMaster(false);
						} else {

							if (leftSidePlaced[zoneNumber] == 0) {
								leftSidePlaced[zoneNumber]++;
								Rectangle2D bounds;
								Hashtable hash = new Hashtable();
								bounds = GraphConstants.getBounds(curDiffCell.getAttributes());
								// The master keeps its y position and moves to x = 50 with a 100
								// by 100 box. editCell applies just the bounds from the fresh
								// attribute map.
								Rectangle2D r = new Rectangle2D.Double(50, bounds.getY(), 100, 100);
								GraphConstants.setBounds(hash, r);
								editCell(curDiffCell, hash);
								group.setMaster(true);
							}
						}
					}
				}
			}
		}

		cells = getCells(true, true, false, false);
		for (int i = 0; i < cells.length; i++) {
			curObj = cells[i];
			if (curObj instanceof NodeGroupGraphCell) {
				curDiffCell = (NodeGroupGraphCell) curObj;
				NodeGroupBase group = (NodeGroupBase) curDiffCell.getUserObject();

				if (whatToPosition.equals(WhatToPosition.all)
						|| (group.isLiveOnly() && whatToPosition.equals(WhatToPosition.liveOnly))
						|| (group.isSavedOnly() && whatToPosition.equals(WhatToPosition.savedOnly))
						|| (group.isMatched() && whatToPosition.equals(WhatToPosition.matched))) {

					// Pass two re-reads the cells and recomputes each group's zone, row and slot,
					// then writes the final 100 by 100 bounds.
					int zoneNumber = curDiffCell.getLiveThenSavedZoneNumber();

					int zoneWidth = 100;

					int x = 0;
					// Row origin depends on the group type: 100 for a diffuser, 50 for a PCD or
					// access point, 150 for a fan coil.
					int yStart = 100; //100 is the node size

					if (group instanceof PcdNodeGroup) {
						yStart = 50;
					} else if (group instanceof AccessPointNodeGroup) {
						yStart = 50;
					} else if (group instanceof FanCoilNodeGroup) {
						yStart = 150;
					}

					int zonesToJump = 0;
					// Rows are packed: only lower zones with at least one counted group add a row
					// of 150. For example, a diffuser in zone 4 with zones 1 and 3 populated gets
					// y = 100 + 2 * 150 = 400.
					for (int c = 0; c < zoneNumber; c++) {
						if (rightSidePlaced[c] > 0) {
							zonesToJump++;
						}
					}

					int y = yStart + (zonesToJump * (zoneWidth + zoneWidth / 2));

					int SLOTS_TO_ESCAPE_LIVE = 0;
					int slotWidth = 100;
					int slotSpacing = slotWidth + 50;

					int slotNumber = 0;

					if (group == null) {
						NetworkPanel.loggerForDraw.writeWarning("ng == null");
					}

					// Saved-only and unconfigured groups take their slot from the saved controller
					// and all others from the live one. If the controller is missing or does not
					// know the group, slot 0 is used.
					MasterController networkConfig = curMasterController;
					if (group.isSavedOnly() || group.isUnconfigured()) {
						networkConfig = curMasterControllerSaved;
					}

					if (group.isUnconfigured()) {
					}

					int index = -1;
					if (networkConfig != null) {
						index = networkConfig.getNodeGroupsIndexInNodeGroupsZone(zoneNumber, group);
					}
					if (index != -1) {
						slotNumber = index;
					}
					// Each slot is 250 wide (150 spacing plus 100 width), so slot 2 starts at x =
					// 500 before the type shift of +50 for a PCD or -50 for an access point or fan
					// coil.
					x = (slotNumber * slotSpacing);
					x += slotNumber * slotWidth;

					if (group instanceof PcdNodeGroup) {
						x += 50;
					} else if (group instanceof AccessPointNodeGroup) {
						x -= 50;
					} else if (group instanceof FanCoilNodeGroup) {
						x -= 50;
					}

					Hashtable hash = new Hashtable();
					Rectangle2D bounds = GraphConstants.getBounds(curDiffCell.getAttributes());

					Node hostNode = null;
					if (curDiffCell.getGroupObject() != null) {
						hostNode = curDiffCell.getGroupObject().gextHostNode();
					}

					// Masters picked in pass one are pinned to x = 50 again, overriding the slot
					// position.
					if (group.isMaster()) { //Align left
						x = 50;
					}
					Rectangle2D r = new Rectangle2D.Double(x, y, 100, 100);
					GraphConstants.setBounds(hash, r);
					try {
						editCell(curDiffCell, hash);
					} catch (NullPointerException e) {
						logger.writeSevere("Group nullexception2", e);
					}
				}
			}
		}
	}

	/**
	 * Gives every live group an edge. Groups in zone 0 get a self edge, and groups in other zones
	 * are linked to a partner in the same live zone when one is found, or otherwise given a self
	 * loop carrying their zone. The loop advances with getNextLiveNggcWithNoEdges until it returns
	 * null.
	 */
	public void drawNormalAndSelfEdgesForLiveNodes(Section curSection, boolean useSavedZoneIxs) {
		NetworkPanel.loggerForDraw.writeInfo();

		NodeGroupGraphCell currentDiffuserNode = null;
		ArrayList<String> alreadySeen = new ArrayList();
		Ref<ArrayList<String>> alreadySeen2 = new Ref(alreadySeen);
		currentDiffuserNode = getNextLiveNggcWithNoEdges(alreadySeen2);
		while (currentDiffuserNode != null) {
			NodeGroupBase curGroup = currentDiffuserNode.getGroupObject();
			String serial = curGroup.gextHostNode() == null ? "null ng" : curGroup.gextHostNode().getSerialNumber();
			int curZoneNum = curGroup.getZoneId();
			int curNgZoneNum = getConnectedZone(curZoneNum);

			// A zone 0 group that is already attached to a saved-only link to another group keeps
			// that link and gets no loop.
			if (curZoneNum == 0) {
				if (!currentDiffuserNode.isAttachedToSavedOnlyLinkNotSelf()) {

					Ref<Integer> srcZn = new Ref(-1);
					Ref<Integer> trgZn = new Ref(-1);
					getEdgeInfoFromLiveAndSavedNetworks(currentDiffuserNode.getUniqueNode(), null, srcZn, trgZn);
					// When neither controller placed the node in a zone, the loop is labelled with
					// the group's own zone (0) as the live number.
					if (srcZn.get() == -1 && trgZn.get() == -1) {
						trgZn.set(curZoneNum);
					}
					createSelfEdge(currentDiffuserNode, srcZn.get(), trgZn.get(), true, true);
				}
			} else {
				//same zone number, merge if we have to, that means the other side
				//of the zone does not have an edge, check first

				int slotNumber = 6;
				// The partner must sit in the same live Zone object as this group; the current
				// node is excluded from the search.
				NodeGroupGraphCell other = getLiveNodeGroupGraphCellAtStartOfZone(curZoneNum, curNgZoneNum, curGroup.getUniqueNode());
				if (other != null) {
					NodeGroupBase ng = other.getGroupObject();
					String targetSerial = ng.gextHostNode().getSerialNumber();
					Ref<Integer> srcZn = new Ref(-1);
					Ref<Integer> trgZn = new Ref(-1);
					// Only the live zone from the lookup is used; the saved side is passed as -1,
					// so the new link is drawn from live data alone.
					getEdgeInfoFromLiveAndSavedNetworks(currentDiffuserNode.getUniqueNode(), other.getUniqueNode(), srcZn, trgZn);
					drawEdgeBetweenTwoDiffusers(curSection, currentDiffuserNode.getUniqueNode(), other.getUniqueNode(), -1, trgZn.get(), false);
				} else {

					if (!currentDiffuserNode.hasEdges()) {
						createSelfEdge(currentDiffuserNode, -1, curZoneNum, true, useSavedZoneIxs);
					}
				}
			}
			currentDiffuserNode = getNextLiveNggcWithNoEdges(alreadySeen2);
		}
	}

	/**
	 * Creates the group's cell on the Swing event thread through invokeAndWait, blocking the
	 * caller until the cell exists. invokeAndWait throws if called from the event thread itself.
	 * Groups whose id is -1 are only logged, and any exception inside the task is printed, not
	 * rethrown.
	 */
	public void safelyDrawLiveNodeGroup(NodeGroupBase ng) {
		String log = String.format("id = %s, ch = %s, serial = %s", ng.getGroupId(), ng.getChannel(), ng.getHostNodeSerial());
		if (getClass().getSimpleName().equals(PhysicalNetworkView.class.getSimpleName())) {
			NetworkPanel.loggerForDraw.writeInfo(log);
		}
		try {
			SwingUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					try {
						if (ng.getGroupId() != -1) {
							if (ng instanceof DiffuserNodeGroup) {
								createAndDrawDiffuserNggcAndPositionToDefaultLocation((DiffuserNodeGroup) ng);
							} else if (ng instanceof PcdNodeGroup) {
								createAndDrawPcdNggcAndPositionToDefaultLocation((PcdNodeGroup) ng);
							} else if (ng instanceof AccessPointNodeGroup) {
								createAndDrawAccessPointNggcAndPositionToDefaultLocation((AccessPointNodeGroup) ng);
							} else if (ng instanceof FanCoilNodeGroup) {
								createAndDrawFanCoilNggcAndPositionToDefaultLocation((FanCoilNodeGroup) ng);
							}
						} else {
							NetworkPanel.loggerForDraw.writeInfo("sno)))))))))))))))))))))))))");
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes each listed group cell in turn. bRemoveDiffuser is passed on as the self-edge flag,
	 * so true gives stranded neighbours a replacement loop.
	 */
	public void removeNodeGroupGraphCells(ArrayList<NodeGroupGraphCell> toRemoveNggcs, boolean bRemoveDiffuser) {
		for (NodeGroupGraphCell curNggc : toRemoveNggcs) {
			removeNodeGroupGraphCell(curNggc, bRemoveDiffuser);
		}
	}

	/**
	 * Collects the edges on every DefaultPort child of the group. A loop appears once, because
	 * each port keeps its edges in a set.
	 */
	protected ArrayList<ZoneEdge> getNggcEdges(NodeGroupGraphCell nggc) {
		ArrayList<ZoneEdge> movedEdges = new ArrayList();
		Object[] children = nggc.getChildren().toArray();
		Object child;
		for (int i = 0; i < children.length; i++) {
			child = children[i];
			if (child instanceof DefaultPort) {
				DefaultPort targetPort = (DefaultPort) child;
				Set edges = (targetPort).getEdges();
				for (Object o : edges) {
					ZoneEdge edge = (ZoneEdge) o;
					movedEdges.add(edge);
				}
			}
		}
		return movedEdges;
	}

	/**
	 * Removes every edge on the group's ports and, when bRemoveNgc is set, the children and the
	 * group cell too, all in one model.remove call. With bSelfEdges, a neighbour whose port held
	 * only the removed edge gets a replacement loop carrying that edge's zone number. For example,
	 * if A and B share zone 7 and B has no other edge, removing A leaves B with a zone 7 self
	 * edge.
	 */
	public void removeNodeGroupGraphCellEdges(NodeGroupGraphCell nggc, boolean bSelfEdges, boolean bRemoveNgc) {
		GraphModel model = getModel();
		List edgesToRemove = new ArrayList();
		List movedEdges = new ArrayList();
		Object[] children = nggc.getChildren().toArray();
		Object child;
		for (int i = 0; i < children.length; i++) {
			child = children[i];
			if (bRemoveNgc) {
				edgesToRemove.add(child);
			}
			if (child instanceof DefaultPort) {
				DefaultPort targetPort = (DefaultPort) child;
				Set edges = (targetPort).getEdges();
				for (Object o : edges) {
					ZoneEdge edge = (ZoneEdge) o;
					int selfEdgeZoneNumber = edge.getZoneNumber();
					DefaultPort srcPort = (DefaultPort) edge.getSource();
					DefaultPort trgPort = (DefaultPort) edge.getTarget();
					edgesToRemove.add(o);
					if (bSelfEdges) {
						// The size check runs before removal, so a size of 1 means this edge is
						// the neighbour's only one. A loop on the removed port itself is never
						// replaced, because its source is this port.
						if (srcPort != targetPort && srcPort != null && srcPort.getEdges().size() == 1) { //if we are not the source and the source had one edge, then create new edge
							ZoneEdge newEdge = new ZoneEdge(-1, -1, selfEdgeZoneNumber);
							newEdge.setSource(srcPort);
							newEdge.setTarget(srcPort);
							newEdge.updateLineColorAndLabelNumber(false);
							movedEdges.add(newEdge);
						}
						if (trgPort != targetPort && trgPort != null && trgPort.getEdges().size() == 1) { //if we are not the target and the target had one edge, then create a new edge
							ZoneEdge newEdge = new ZoneEdge(-1, -1, selfEdgeZoneNumber);
							newEdge.setSource(trgPort);
							newEdge.setTarget(trgPort);
							newEdge.updateLineColorAndLabelNumber(false);
							movedEdges.add(newEdge);
						}
					}
				}
			}
		}
		if (bRemoveNgc) {
			edgesToRemove.add(nggc);
		}
		model.remove(edgesToRemove.toArray());

		// Replacements are inserted only after the removal, because their ports are the
		// neighbours', which stay in the model.
		for (Object o : movedEdges) {
			ZoneEdge zoneEdge = (ZoneEdge) o;
			insertEdge(zoneEdge, zoneEdge.getSource(), zoneEdge.getTarget());
		}
	}

	public void removeNodeGroupGraphCell(NodeGroupGraphCell nggc, boolean bSelfEdges) {
		removeNodeGroupGraphCellEdges(nggc, bSelfEdges, true);
	}

	/**
	 * Removes only the section cell itself from the model.
	 */
	public void removeSection(SectionGraphCell sectionGraphCell) {
		GraphModel model = getModel();
		List toBeRemoved = new ArrayList();
		List edgesToRemove = new ArrayList();
		toBeRemoved.add(sectionGraphCell);
		model.remove(toBeRemoved.toArray());
	}

	/**
	 * Returns the first group cell whose host node on child 1 has the given serial and type and
	 * whose group is not live. That is the saved counterpart uniteSavedAndLiveNodes looks for.
	 */
	public NodeGroupGraphCell getSavedNodeGroupGraphCell(NodeType.NodeTypes hostNodeType, String hostSerial) {
		Object[] cells = getCells(true, true, false, false);
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell ngc = (NodeGroupGraphCell) cells[i];
				NodeGroupBase ng = ngc.getGroupObject();
				NodeGraphCell ngCell = (NodeGraphCell) ngc.getChildAt(1);
				NodeInfo nodeInfo = (NodeInfo) ngCell.getUserObject();
				Node curNode = nodeInfo.getNode();
				String curNodeSerial = curNode.getSerialNumber();
				NodeType.NodeTypes curNodeType = curNode.getNodeType();
				if (curNodeSerial.equals(hostSerial) && curNodeType == hostNodeType) {
					if (!ng.live) {
						return ngc;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Merges saved and live copies of the same host. Each live group with a non-live twin of the
	 * same serial and type becomes matched (saved flag set), and the twin is queued for removal.
	 * Removal waits until the scan ends so the root indices read by getRootAt do not shift
	 * mid-loop. The twins are removed without replacement loops.
	 */
	public void uniteSavedAndLiveNodes() {
		NetworkPanel.loggerForDraw.writeInfo();
		GraphModel model = this.getModel();
		Object curObj;
		DefaultGraphModel gModel = (DefaultGraphModel) model;
		ArrayList<NodeGroupGraphCell> toRemove = new ArrayList();
		NodeGroupGraphCell savedNgc;
		int rootCount = model.getRootCount();
		for (int z = 0; z < rootCount; z++) {
			curObj = model.getRootAt(z);
			if (curObj instanceof NodeGroupGraphCell) { //Master Node
				NodeGroupGraphCell ngc = (NodeGroupGraphCell) curObj;
				NodeGroupBase ng = ngc.getGroupObject();
				NodeGraphCell ngCell = (NodeGraphCell) ngc.getChildAt(1);
				Node node = (Node) ngCell.getNode();
				String serial = node.getSerialNumber();
				NodeType.NodeTypes type = node.getNodeType();
				if (ng.live) { //We have a diffuser that is Live, do we have a saved one
					savedNgc = getSavedNodeGroupGraphCell(type, serial);
					if (savedNgc != null) {
						NodeGraphCell ngCell2 = (NodeGraphCell) savedNgc.getChildAt(1);
						Node savedNode2 = (Node) ngCell2.getNode();
						ng.saved = true; //they are both found, we have a match
						toRemove.add(savedNgc);
					}
				}
			}

		}
		removeNodeGroupGraphCells(toRemove, false);
	}

	/**
	 * Sets the editable flag on every cell from getCells(false, false, false, true). Each one is
	 * cast to ZoneEdge, so that call must return only edges.
	 */
	public void setEdgesEditableAttribute(boolean bEdit) {
		logger.writeFine();
		Object[] cells = this.getCells(false, false, false, true);
		for (int i = 0; i < cells.length; i++) {
			LharGraphConstants.setEditable((ZoneEdge) cells[i], bEdit);
		}
	}

	/**
	 * An edge stays editable only when links are editable at all and the edge is not attached to
	 * offline-only groups in its zone.
	 */
	public void setAllLinksAttachedToAnOfflineOnlyNggcToNotEditable(boolean currentLinksEditable) {
		Object[] cells = this.getCells(false, false, false, true);
		for (int i = 0; i < cells.length; i++) {
			ZoneEdge edge = (ZoneEdge) cells[i];
			boolean bEditable = !edge.isAttachedToOfflineOnlyNggcsInZone() && currentLinksEditable;
			LharGraphConstants.setEditable(edge, bEditable);
		}
	}

	/**
	 * Builds a placeholder group for a diffuser that the saved controller does not know. It has a
	 * port at child 0, the diffuser node cell at child 1, and a group box at 100, 100. The group
	 * factory must supply a diffuser node, because its type code is read at once. When logged in,
	 * the self edge is created without inserting it (bRoot false) and then inserted together with
	 * the cell in one call, so the edge's port is already part of the inserted group.
	 */
	protected DiffuserNodeGroupGraphCell createUnconfiguredNggc(DiffuserNodeGroup nodeGroup, boolean currentLinksEditable, boolean bLoggedIn) {
		DiffuserNodeGroupGraphCell cell = new DiffuserNodeGroupGraphCell(nodeGroup);
		cell.addPort(null, Messages.getString("GroupingNetworkView.26"));
		GraphConstants.setBounds(cell.getAttributes(), new Rectangle2D.Double(100, 100, 100, 100));

		Node hostNode = nodeGroup.gextDiffuserNode();
		List inputList = SdoHelper.createSdoGroupList(hostNode.getTypeCode(), hostNode.getSdoList());
		DiffuserGraphCell hostCell = new DiffuserGraphCell(new NodeInfo(hostNode, inputList));
		Rectangle2D r = new Rectangle2D.Double(105, 105, 200, 200);
		GraphConstants.setBounds(hostCell.getAttributes(), r);
		cell.add(hostCell);

		// Edges may be connected, but dragging does not detach them and there is no manual
		// disconnecting.
		graph.setConnectable(true);
		graph.setDisconnectable(false);
		graph.setDisconnectOnMove(false);

		if (bLoggedIn) {
			ZoneEdge edge = createSelfEdge(cell, 0, -1, false, currentLinksEditable);
			graph.getGraphLayoutCache().insert(new Object[]{cell, edge});
			graph.getGraphLayoutCache().toFront(new Object[]{cell, edge});
		} else {
			graph.getGraphLayoutCache().insert(new Object[]{cell});
			graph.getGraphLayoutCache().toFront(new Object[]{cell});
		}
		graph.getGraphLayoutCache().collapse(new Object[]{cell});
		return cell;
	}

	/**
	 * PCD placeholder built exactly like the diffuser one, with the PCD node as the host cell at
	 * child 1.
	 */
	protected PcdNodeGroupGraphCell createUnconfiguredNggc(PcdNodeGroup nodeGroup, boolean currentLinksEditable, boolean bLoggedIn) {
		PcdNodeGroupGraphCell cell = new PcdNodeGroupGraphCell(nodeGroup);
		cell.addPort(null, Messages.getString("GroupingNetworkView.27"));
		GraphConstants.setBounds(cell.getAttributes(), new Rectangle2D.Double(100, 100, 100, 100));

		Node hostNode = nodeGroup.gextPcdNode();
		List inputList = SdoHelper.createSdoGroupList(hostNode.getTypeCode(), hostNode.getSdoList());
		PcdGraphCell hostCell = new PcdGraphCell(new NodeInfo(hostNode, inputList));
		Rectangle2D r = new Rectangle2D.Double(105, 105, 200, 200);
		GraphConstants.setBounds(hostCell.getAttributes(), r);
		cell.add(hostCell);

		graph.setConnectable(true);
		graph.setDisconnectable(false);
		graph.setDisconnectOnMove(false);

		if (bLoggedIn) {
			ZoneEdge edge = createSelfEdge(cell, 0, -1, false, currentLinksEditable);
			graph.getGraphLayoutCache().insert(new Object[]{cell, edge});
			graph.getGraphLayoutCache().toFront(new Object[]{cell, edge});
		} else {
			graph.getGraphLayoutCache().insert(new Object[]{cell});
			graph.getGraphLayoutCache().toFront(new Object[]{cell});
		}
		graph.getGraphLayoutCache().collapse(new Object[]{cell});
		return cell;
	}

	/**
	 * Access point placeholder: same construction, with the access point node as the host cell.
	 */
	protected AccessPointNodeGroupGraphCell createUnconfiguredNggc(AccessPointNodeGroup nodeGroup, boolean currentLinksEditable, boolean bLoggedIn) {
		AccessPointNodeGroupGraphCell pcPointGraphCell = new AccessPointNodeGroupGraphCell(nodeGroup);
		pcPointGraphCell.addPort(null, Messages.getString("GroupingNetworkView.28"));
		GraphConstants.setBounds(pcPointGraphCell.getAttributes(), new Rectangle2D.Double(100, 100, 100, 100));

		Node hostNode = nodeGroup.gextAccessPointNode();
		List inputList = SdoHelper.createSdoGroupList(hostNode.getTypeCode(), hostNode.getSdoList());
		AccessPointGraphCell hostCell = new AccessPointGraphCell(new NodeInfo(hostNode, inputList));
		Rectangle2D r = new Rectangle2D.Double(105, 105, 200, 200);
		GraphConstants.setBounds(hostCell.getAttributes(), r);
		pcPointGraphCell.add(hostCell);

		graph.setConnectable(true);
		graph.setDisconnectable(false);
		graph.setDisconnectOnMove(false);

		if (bLoggedIn) {
			ZoneEdge edge = createSelfEdge(pcPointGraphCell, 0, -1, false, currentLinksEditable);
			graph.getGraphLayoutCache().insert(new Object[]{pcPointGraphCell, edge});
			graph.getGraphLayoutCache().toFront(new Object[]{pcPointGraphCell, edge});
		} else {
			graph.getGraphLayoutCache().insert(new Object[]{pcPointGraphCell});
			graph.getGraphLayoutCache().toFront(new Object[]{pcPointGraphCell});
		}
		graph.getGraphLayoutCache().collapse(new Object[]{pcPointGraphCell});
		return pcPointGraphCell;
	}

	/**
	 * Fan coil placeholder: same construction, with the fan coil node as the host cell.
	 */
	protected FanCoilNodeGroupGraphCell createUnconfiguredNggc(FanCoilNodeGroup nodeGroup, boolean currentLinksEditable, boolean bLoggedIn) {
		FanCoilNodeGroupGraphCell cell = new FanCoilNodeGroupGraphCell(nodeGroup);
		cell.addPort(null, Messages.getString("GroupingNetworkView.28"));
		GraphConstants.setBounds(cell.getAttributes(), new Rectangle2D.Double(100, 100, 100, 100));

		Node hostNode = nodeGroup.gextFanCoilNode();
		List inputList = SdoHelper.createSdoGroupList(hostNode.getTypeCode(), hostNode.getSdoList());
		FanCoilGraphCell hostCell = new FanCoilGraphCell(new NodeInfo(hostNode, inputList));
		Rectangle2D r = new Rectangle2D.Double(105, 105, 200, 200);
		GraphConstants.setBounds(hostCell.getAttributes(), r);
		cell.add(hostCell);

		graph.setConnectable(true);
		graph.setDisconnectable(false);
		graph.setDisconnectOnMove(false);

		if (bLoggedIn) {
			ZoneEdge edge = createSelfEdge(cell, 0, -1, false, currentLinksEditable);
			graph.getGraphLayoutCache().insert(new Object[]{cell, edge});
			graph.getGraphLayoutCache().toFront(new Object[]{cell, edge});
		} else {
			graph.getGraphLayoutCache().insert(new Object[]{cell});
			graph.getGraphLayoutCache().toFront(new Object[]{cell});
		}
		graph.getGraphLayoutCache().collapse(new Object[]{cell});
		return cell;
	}

	/**
	 * Wraps the group factory so callers pass only an id and a serial. The result goes through the
	 * diffuser overload above.
	 */
	public DiffuserNodeGroupGraphCell createUnconfiguredDiffuserNggc(int groupId, String hostNodeSerial, boolean currentLinksEditable, boolean bLoggedIn) {
		DiffuserNodeGroup nggcObject = DiffuserNodeGroup.createUnconfiguredNodeGroup(groupId, hostNodeSerial);
		return createUnconfiguredNggc(nggcObject, currentLinksEditable, bLoggedIn);
	}

	public PcdNodeGroupGraphCell createUnconfiguredPcdNggc(int groupId, String hostNodeSerial, boolean currentLinksEditable, boolean bLoggedIn) {
		PcdNodeGroup nggcObject = PcdNodeGroup.createUnconfiguredNodeGroup(groupId, hostNodeSerial);
		return createUnconfiguredNggc(nggcObject, currentLinksEditable, bLoggedIn);
	}

	public AccessPointNodeGroupGraphCell createUnconfiguredAccessPointNggc(int groupId, String hostNodeSerial, boolean currentLinksEditable, boolean bLoggedIn) {
		AccessPointNodeGroup nggcObject = AccessPointNodeGroup.createUnconfiguredNodeGroup(groupId, hostNodeSerial);
		return createUnconfiguredNggc(nggcObject, currentLinksEditable, bLoggedIn);
	}

	public FanCoilNodeGroupGraphCell createUnconfiguredFanCoilNggc(int groupId, String hostNodeSerial, boolean currentLinksEditable, boolean bLoggedIn) {
		FanCoilNodeGroup nggcObject = FanCoilNodeGroup.createUnconfiguredNodeGroup(groupId, hostNodeSerial);
		return createUnconfiguredNggc(nggcObject, currentLinksEditable, bLoggedIn);
	}

	/**
	 * Draws one group per descriptor in the section. Descriptors with unknown node types are
	 * skipped. A serial the saved controller knows under that type code is drawn normally, and
	 * anything else becomes an unconfigured placeholder with group id -1 that has a self edge only
	 * in Draw.Online mode.
	 */
	public void drawSavedNodeGroups(Section curSection, ArrayList<DiffuserDescriptor> diffSerials, Draw draw) {
		NetworkPanel.loggerForDraw.writeInfo();
		int SLOTS_TO_ESCAPE = 5;
		MasterController mc = getCurrentSavedMasterController(curSection);
		for (DiffuserDescriptor curDiffDesc : diffSerials) {
			// skip node types that are no longer known
			if (!SdoHelper.doesNodeTypeDefExist(curDiffDesc.nodeType)) {
				continue;
			}
			String diffSerial = curDiffDesc.getSerial();
			NodeGroupBase nodeGroup = null;
			if (mc != null) {
				nodeGroup = mc.getNodeGroup(diffSerial, NodeType.getTypeCodeNumber(curDiffDesc.nodeType));
			}
			if (nodeGroup == null) {
				if (curDiffDesc.nodeType == NodeType.NodeTypes.Diffuser) {
					createUnconfiguredDiffuserNggc(-1, diffSerial, false, draw == Draw.Online);
				} else if (curDiffDesc.nodeType == NodeType.NodeTypes.PCD) {
					createUnconfiguredPcdNggc(-1, diffSerial, false, draw == Draw.Online);
				} else if (curDiffDesc.nodeType == NodeType.NodeTypes.AccessPoint) {

					createUnconfiguredAccessPointNggc(-1, diffSerial, false, draw == Draw.Online);
				} else if (curDiffDesc.nodeType == NodeType.NodeTypes.FanCoil) {

					createUnconfiguredFanCoilNggc(-1, diffSerial, false, draw == Draw.Online);
				}
				continue;
			}

			if (nodeGroup instanceof DiffuserNodeGroup) {
				createAndDrawDiffuserNggcAndPositionToDefaultLocation((DiffuserNodeGroup) nodeGroup);
			} else if (nodeGroup instanceof PcdNodeGroup) {
				createAndDrawPcdNggcAndPositionToDefaultLocation((PcdNodeGroup) nodeGroup);
			} else if (nodeGroup instanceof AccessPointNodeGroup) {
				createAndDrawAccessPointNggcAndPositionToDefaultLocation((AccessPointNodeGroup) nodeGroup);
			} else if (nodeGroup instanceof FanCoilNodeGroup) {
				createAndDrawFanCoilNggcAndPositionToDefaultLocation((FanCoilNodeGroup) nodeGroup);
			}
		}

	}

	/**
	 * Puts the bounds and a magenta background into a fresh attribute map and applies it through
	 * editCell, so only those two attributes change.
	 */
	protected void positionAndSizeGraphCell(Object cell, Point2D point, double width, double height) {
		Hashtable hash = new Hashtable();
		Rectangle2D r = new Rectangle2D.Double(point.getX(), point.getY(), width, height);
		GraphConstants.setBounds(hash, r);
		GraphConstants.setBackground(hash, Color.MAGENTA);
		editCell(cell, hash);
	}

	/**
	 * Moves the group to the position stored for its host type and serial in the current section
	 * (getSection) at 100 by 100. It does nothing when there is no section or no stored
	 * descriptor.
	 */
	public void positionNggcUsingSectionAndSerial(NodeGroupGraphCell ngc) {
		Section curSection = getSection();
		String serial = ngc.getUniqueNode().serial;
		NodeType.NodeTypes type = ngc.getUniqueNode().nodeType;
		if (curSection != null) {
			DiffuserDescriptor diffuserDescriptor = curSection.getNodeGroupHostNodeDescriptor(type, serial);
			if (diffuserDescriptor != null) {
				positionAndSizeGraphCell(ngc, diffuserDescriptor.getPosition(), 100, 100);
			}
		}
	}

	/**
	 * Delegates; the section used is the one getSection returns.
	 */
	public void positionNggcUsingSection(Section curSection, NodeGroupGraphCell ngc) {
		positionNggcUsingSectionAndSerial(ngc);
	}

	/**
	 * Places every root group cell from its section descriptor, leaving cells without a stored
	 * position where they are.
	 */
	public void positionNggcsUsingSection(Section curSection) {
		NetworkPanel.loggerForDraw.writeInfo();
		Object root;
		GraphModel model = getModel();
		int rootCount = model.getRootCount();
		for (int i = 0; i < rootCount; i++) {
			root = model.getRootAt(i);
			if (root instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell ngc = (NodeGroupGraphCell) root;
				positionNggcUsingSection(curSection, ngc);
			}
		}
	}

	/**
	 * Membership by LinkInfo.equals, which compares only the source and target nodes, so two links
	 * between the same pair with different zones count as one.
	 */
	private static boolean isInList(ArrayList<LinkInfo> list, LinkInfo o) {
		for (LinkInfo item : list) {
			if (item.equals(o)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds links category by category: matched first, then saved-only, then live-only. Each
	 * pass removes and redraws only its own category.
	 */
	public void recreateLinksToNotOverlap(Section curSection) {
		recreateLinksToNotOverlap(curSection, WhatToPosition.matched);
		recreateLinksToNotOverlap(curSection, WhatToPosition.savedOnly);
		recreateLinksToNotOverlap(curSection, WhatToPosition.liveOnly);
	}

	/**
	 * Re-chains each zone left to right. Each edge in the category, seen from each endpoint,
	 * becomes a link to the nearest group to the right that carries an edge of the same zone. For
	 * example, three groups in zone 5 at x 0, 250 and 500 give links 0 to 250 and 250 to 500,
	 * while the right-most group finds no candidate and adds nothing. The loop bound comes from
	 * the root views and the roots are read from the model by the same index, so both lists must
	 * line up.
	 */
	public void recreateLinksToNotOverlap(Section curSection, WhatToPosition whatToPosition) {
		GraphModel model = this.getModel();
		int rootCount = model.getRootCount();
		Object root;
		CellView[] cells = getRoots();
		if (this instanceof LogicalNetworkView) {
			NetworkPanel.loggerForLinkReOrder.writeInfo("****LogicalNetworkView - " + whatToPosition);
		} else {
			NetworkPanel.loggerForLinkReOrder.writeInfo("****PhysicalNetworkView - " + whatToPosition);
		}
		// Links are grouped by the edge's string form and deduplicated by source and target
		// through isInList, because every edge is visited from both of its ends.
		HashMap<String, ArrayList<LinkInfo>> actions = new HashMap<>();
		ArrayList<UUID> edgesSeenAlready = new ArrayList();
		for (int i = 0; i < cells.length; i++) {
			root = model.getRootAt(i);
			if (root instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell curNgc = (NodeGroupGraphCell) root;
				DefaultPort xmlPort = (DefaultPort) curNgc.getChildAt(0);
				Object[] edges = xmlPort.getEdges().toArray();
				for (int e = 0, t = edges.length; e < t; e++) {
					ZoneEdge edge = (ZoneEdge) edges[e];
					if (edgesSeenAlready.contains(edge.uuid)) {
						continue;
					}
					if (whatToPosition.equals(WhatToPosition.all)
							|| (edge.isLiveOnly() && whatToPosition.equals(WhatToPosition.liveOnly))
							|| (edge.isSavedOnly() && whatToPosition.equals(WhatToPosition.savedOnly))
							|| (edge.isMatched() && whatToPosition.equals(WhatToPosition.matched))) {
					} else {
						continue;
					}
					// Zone 0 loops are kept as loops on the same group; they are never chained.
					if (edge.getZoneNumber() == 0 && edge.isSelfEdge()) { //Put self edges back in the action list
						ArrayList<LinkInfo> curArrayList = actions.get(edge.toString());
						if (curArrayList == null) {
							curArrayList = new ArrayList<>();
							actions.put(edge.toString(), curArrayList);
						}
						LinkInfo linkInfo = new LinkInfo(edge.liveZoneNumber, edge.savedZoneNumber, curNgc.getUniqueNode(), curNgc.getUniqueNode());
						if (!isInList(curArrayList, linkInfo)) {
							curArrayList.add(linkInfo);
						}
						continue;
					}

					Ref<Boolean> hasNoNeighbour = new Ref<>(false);

					NodeGroupGraphCell closestNggc = getClosestNggcToRightInSameZone(curNgc, edge, hasNoNeighbour, whatToPosition);
					if (closestNggc != null) { //match found
						String line = "sourceSerial=" + curNgc.getUniqueNodeString() + ", trgSerial=" + closestNggc.getUniqueNodeString() + " ,curZone=" + edge.toString();
						NetworkPanel.loggerForLinkReOrder.writeInfo(line);
						ArrayList<LinkInfo> curArrayList = actions.get(edge.toString());
						if (curArrayList == null) {
							curArrayList = new ArrayList<>();
							actions.put(edge.toString(), curArrayList);
						}
						LinkInfo linkInfo = new LinkInfo(edge.liveZoneNumber, edge.savedZoneNumber, curNgc.getUniqueNode(), closestNggc.getUniqueNode());
						if (!isInList(curArrayList, linkInfo)) {
							curArrayList.add(linkInfo);
						}
					} else {
						// A group whose zone has no other member keeps its edge as a loop. If
						// other members exist but none lies to the right, the edge is only logged
						// and disappears when the category is removed.
						if (hasNoNeighbour.get()) { //HANDLE Unlinked Edges
							ArrayList<LinkInfo> curArrayList = actions.get(edge.toString());
							if (curArrayList == null) {
								curArrayList = new ArrayList<>();
								actions.put(edge.toString(), curArrayList);
							}
							LinkInfo linkInfo = new LinkInfo(edge.liveZoneNumber, edge.savedZoneNumber, curNgc.getUniqueNode(), curNgc.getUniqueNode());
							if (!isInList(curArrayList, linkInfo)) {
								curArrayList.add(linkInfo);
							}
						} else {
							NetworkPanel.loggerForLinkReOrder.writeInfo("sourceSerial=" + curNgc.getUniqueNode() + ", trgSerial=NotFound ,curZone=" + edge.toString());
						}
					}
				}
			}
		}
		// Edges are removed only after every link has been recorded, because the search above
		// reads the existing edges to find zone partners.
		removeEdges(whatToPosition);
		for (String zone : actions.keySet()) {
			ArrayList<LinkInfo> curArrayList = actions.get(zone);
			for (LinkInfo item : curArrayList) {
				drawEdgeBetweenTwoDiffusers(curSection, item.srcNode, item.trgNode, item.savedZoneNumber, item.liveZoneNumber, false);
			}
		}
	}

	/**
	 * With all, every edge cell goes at once. Otherwise each group port's edges that pass the
	 * category filter are collected and removed in one call.
	 */
	private void removeEdges(WhatToPosition whatToPosition) {
		if (whatToPosition == WhatToPosition.all) {
			remove(getCells(false, false, false, true));
			return;
		}
		GraphModel model = this.getModel();
		CellView[] cells = getRoots();
		Object root;
		List toBeRemoved = new ArrayList();
		for (int i = 0; i < cells.length; i++) {
			root = model.getRootAt(i);
			if (root instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell curNgc = (NodeGroupGraphCell) root;
				DefaultPort port = (DefaultPort) curNgc.getChildAt(0);
				Object[] edges = port.getEdges().toArray();
				for (int e = 0, t = edges.length; e < t; e++) {
					ZoneEdge zoneEdge = (ZoneEdge) edges[e];
					if (whatToPosition.equals(WhatToPosition.all)
							|| (zoneEdge.isLiveOnly() && whatToPosition.equals(WhatToPosition.liveOnly))
							|| (zoneEdge.isSavedOnly() && whatToPosition.equals(WhatToPosition.savedOnly))
							|| (zoneEdge.isMatched() && whatToPosition.equals(WhatToPosition.matched))) {
						toBeRemoved.add(zoneEdge);
					}
				}
			}
		}
		model.remove(toBeRemoved.toArray());
	}

	/**
	 * Picks the group with the smallest x that is at or right of curNgc. Ties go to the later
	 * entry because of <=, and groups beyond x = 1,000,000 are never chosen.
	 */
	private NodeGroupGraphCell getClosesNggcFromList(ArrayList list, NodeGroupGraphCell curNgc) {
		Rectangle2D bounds;
		NodeGroupGraphCell otherNode;
		Rectangle2D curBounds = GraphConstants.getBounds(curNgc.getAttributes());
		double closestX = 1000000;
		NodeGroupGraphCell theNextDiffNgc = null;
		for (int i = 0; i < list.size(); i++) {
			otherNode = (NodeGroupGraphCell) list.get(i);
			bounds = GraphConstants.getBounds(otherNode.getAttributes());
			double curX = bounds.getX();
			if (curX >= curBounds.getX() && curX <= closestX) {
				closestX = curX;
				theNextDiffNgc = otherNode;
			}
		}
		return theNextDiffNgc;
	}

	/**
	 * Gathers the other groups whose port holds an edge matching curZone, by
	 * NodeGroupPort.getZoneEdge. The category test is applied to curZone itself, so within one
	 * call it admits either all candidates or none. hasNoNeighbour is set true only when no other
	 * group matched at all.
	 */
	private NodeGroupGraphCell getClosestNggcToRightInSameZone(NodeGroupGraphCell curNgc, ZoneEdge curZone, Ref<Boolean> hasNoNeighbour, WhatToPosition whatToPosition) {
		GraphModel model = this.getModel();
		Rectangle2D curBounds = GraphConstants.getBounds(curNgc.getAttributes());
		NetworkPanel.loggerForLinkReOrder.writeInfo("curEdge=" + curZone.toString() + ", nggcToSkip=" + curNgc.getUniqueNode() + ", xPos=" + curBounds.getX());
		NodeGroupGraphCell otherNode;
		Object root;
		Rectangle2D bounds;
		ArrayList<NodeGroupGraphCell> sameZoneNggcs = new ArrayList<>();
		if (this instanceof LogicalNetworkView) {
			if (whatToPosition == WhatToPosition.savedOnly) {
				logger.writeInfo();
			}
		}
		Object[] cells = this.getCells(true, true, false, false);
		for (int i = 0; i < cells.length; i++) {
			root = cells[i];
			if (root instanceof NodeGroupGraphCell) {
				otherNode = (NodeGroupGraphCell) root;
				if (curNgc == otherNode) {
					continue; //the current node group
				}
				NodeGroupPort port = (NodeGroupPort) otherNode.getChildAt(0);
				ZoneEdge edg = port.getZoneEdge(curZone);
				if (edg == null) {
					continue; //not the same zone number
				}
				if (whatToPosition.equals(WhatToPosition.all)
						|| (curZone.isLiveOnly() && whatToPosition.equals(WhatToPosition.liveOnly))
						|| (curZone.isSavedOnly() && whatToPosition.equals(WhatToPosition.savedOnly))
						|| (curZone.isMatched() && whatToPosition.equals(WhatToPosition.matched))) {
				} else {
					continue;
				}
				bounds = GraphConstants.getBounds(otherNode.getAttributes());
				NetworkPanel.loggerForLinkReOrder.writeInfo(curZone + " " + otherNode.getUniqueNode() + " " + bounds.getX());
				sameZoneNggcs.add(otherNode);
			}
		}
		NodeGroupGraphCell theNextDiffNgc = null;

		if (sameZoneNggcs.size() > 0) {
			theNextDiffNgc = getClosesNggcFromList(sameZoneNggcs, curNgc);
			hasNoNeighbour.set(false);
		} else {
			hasNoNeighbour.set(true);
		}
		if (theNextDiffNgc != null) {
			bounds = GraphConstants.getBounds(theNextDiffNgc.getAttributes());
			NetworkPanel.loggerForLinkReOrder.writeInfo("curEdge=" + curZone.toString() + ", nggcClosest" + theNextDiffNgc.getUniqueNode() + ", xPos=" + bounds.getX());
		}
		return theNextDiffNgc;
	}

	/**
	 * Wraps each stored serial string into a UniqueNode, keeping order; an empty list gives a new
	 * empty list.
	 */
	private ArrayList<UniqueNode> checkAndConvertToDifSerialsIfNeeded(LharSerializableInnerArrayList<String> diffSerials) {
		if (diffSerials.size() > 0) {
			ArrayList<UniqueNode> newList = new ArrayList();
			for (String curSn : diffSerials) {
				newList.add(new UniqueNode(curSn));
			}
			return newList;
		}
		return new ArrayList();
	}

	/**
	 * Redraws the links stored in a section. Each UUID entry maps a zone key to an ordered list of
	 * nodes, and consecutive pairs are linked: [A, B, C] gives A to B and B to C. A self loop is
	 * saved as [S, S], so its single pair links S to itself.
	 */
	public void drawSavedEdges(Draw drawWhat, Section curSection, HashMap<UUID, LharSerializableInnerHashmap<Integer, LharSerializableInnerArrayList<String>>> sectionLinks, boolean useSavedZoneIxs, boolean bApplyChangesToLiveMasters, NodeType.NodeTypes type) {
		NetworkPanel.loggerForDraw.writeInfo();

		NetworkPanel.loggerForDraw.writeInfo(sectionLinks.toString());

		for (UUID key : sectionLinks.keySet()) { //this is a UUID
			LharSerializableInnerHashmap<Integer, LharSerializableInnerArrayList<String>> curHashMap = sectionLinks.get(key);
			for (Integer zKey : curHashMap.keySet()) {
				int parentZoner = 3;

				ArrayList<UniqueNode> diffSerials = checkAndConvertToDifSerialsIfNeeded(curHashMap.get(zKey));

				UniqueNode prevDiff = null;
				UniqueNode curDif = null;

				for (UniqueNode item : diffSerials) {
					prevDiff = curDif;
					curDif = item;

					if (prevDiff == null || curDif == null) { //skip first
					} else {

						if (prevDiff.equals("12112850") && curDif.equals("12084812")) {
							parentZoner++;
						}
						int zoneNumber = 5;

						boolean insertEdge;

						// srcZn carries the saved zone and trgZn the live zone into
						// drawEdgeBetweenTwoDiffusers.
						Ref<Integer> srcZn = new Ref(-1);
						Ref<Integer> trgZn = new Ref(-1);
						if (drawWhat == Draw.ManualMerge || drawWhat == Draw.Online) { //get the correct zone numbers
							getEdgeInfoFromLiveAndSavedNetworks(prevDiff, curDif, srcZn, trgZn);
							// When the online or saved indexes win, the looked-up saved zone is
							// dropped. In ManualMerge with no live zone either, the zone key
							// stored in the section is used as the saved zone.
							if (useSavedZoneIxs || drawWhat == Draw.Online) {
								srcZn.set(-1);
								if (srcZn.get() == -1 && trgZn.get() == -1) {
									if (drawWhat == Draw.ManualMerge) {
										srcZn.set(zKey); //use the zone stored in the section
									}
								}
							} else {
								srcZn.set(zKey); //use the zone stored in the section
							}
						} else {
							// In other draw modes only the section's zone key is used, and the
							// live zone stays -1.
							srcZn.set(zKey);
						}
						// An edge with neither a saved nor a live zone is not drawn. For example,
						// in Online mode with no live zone found, both sides stay -1.
						if (srcZn.get() == -1 && trgZn.get() == -1) {
							insertEdge = false;
						} else {
							insertEdge = true;
						}
						if (insertEdge) {
							drawEdgeBetweenTwoDiffusers(curSection, prevDiff, curDif, srcZn.get(), trgZn.get(), useSavedZoneIxs);
						}
					}
				}
			}
		}
	}

	/**
	 * Recolours and relabels each group's lone self edge, then pushes its attributes through
	 * editCell so the view repaints it.
	 */
	public void makeSelfLoopsVisible() {
		ArrayList<String> alreadySeen = new ArrayList();
		Object root;
		Object[] cells = this.getCells(true, true, false, false);
		for (int i = 0; i < cells.length; i++) {
			root = cells[i];
			if (root instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell currentDiffuserNode = (NodeGroupGraphCell) root;
				NodeGroupBase ng = currentDiffuserNode.getGroupObject();
				NodeGraphCell hostNodeCell = (NodeGraphCell) currentDiffuserNode.getChildAt(1);
				Node hostNode = (Node) hostNodeCell.getNode();
				ZoneEdge selfEdge = getSelfEdgeIfItHasOne(currentDiffuserNode);
				if (selfEdge != null) {
					selfEdge.updateLineColorAndLabelNumber(false);
					editCell(selfEdge, selfEdge.getAttributes());
				}
			}
		}
	}

	/**
	 * Flags as changed each edge that is not live, or is matched with live zone 0, when both of
	 * its end groups are live. Each end group is found through the model parent of the edge's
	 * port.
	 */
	public void markAllOfflineOnlyEdgesAsChanged() {
		Object[] cells = this.getCells(false, false, false, true);
		ZoneEdge curElement;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] instanceof ZoneEdge) {
				curElement = (ZoneEdge) cells[i];
				if (!curElement.isLive() || curElement.isMatchedAndLiveZoneZero()) {
					DefaultPort src = (DefaultPort) curElement.getSource();
					DefaultPort trg = (DefaultPort) curElement.getTarget();
					NodeGroupGraphCell ng1 = (NodeGroupGraphCell) getModel().getParent(src);
					NodeGroupGraphCell ng2 = (NodeGroupGraphCell) getModel().getParent(trg);
					if (ng1.getGroupObject().live && ng2.getGroupObject().live) {
						NetworkPanel.loggerForDraw.writeInfo(ng1.getUniqueNode() + " " + ng2.getUniqueNode());
						curElement.setChanged(true);
						int z = 55;
					}
				}
			}
		}
	}

	/**
	 * Returns the first edge cell with the given zone number, or null.
	 */
	private ZoneEdge getZoneEdge(int zoneNumber) {
		Object[] cells = this.getCells(false, false, false, true);
		ZoneEdge curElement;
		for (int i = 0; i < cells.length; i++) {
			curElement = (ZoneEdge) cells[i];
			if (zoneNumber == curElement.getZoneNumber()) {
				return curElement;
			}
		}
		return null;
	}

	/**
	 * Lowest zone from 1 to 60 that no edge uses, or -1 when all 60 are taken. For example, edges
	 * in zones 1, 2 and 4 give 3. Each probe rescans every edge.
	 */
	public int getNextAvailableOpenZone() {
		for (int c = 1; c < 61; c++) {
			ZoneEdge curEdge = getZoneEdge(c);
			if (curEdge == null) {
				return c;
			}
		}
		return -1;
	}

	/**
	 * Repeats whole sweeps until one finds no pair of group cells with exactly equal bounds. Each
	 * hit moves one cell of the pair by 25 in x and y, and a move can land on another cell and
	 * trigger a further sweep. The cell list is taken once, but bounds are reread on every check.
	 * The result tells whether anything moved.
	 */
	public boolean fixOverlappingDiffusers() {
		Object[] cells = this.getCells(true, true, false, false);
		boolean anyOverlap = false;
		boolean hadOverLap = true;
		while (hadOverLap) {
			hadOverLap = false;
			Object itemToProcess;
			NodeGroupGraphCell ngCell;
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] instanceof NodeGroupGraphCell) {
					itemToProcess = cells[i];
					ngCell = (NodeGroupGraphCell) itemToProcess;
					NodeGroupGraphCell node2bMoved = getNggcWithEqualBounds(ngCell);

					if (node2bMoved != null) {
						// move the other cell, or this one when it is live only
						NodeGroupGraphCell realNgCell = node2bMoved;
						// The other cell of the pair moves, unless the current cell's group is
						// live-only, in which case the current cell moves.
						if (ngCell.getGroupObject().isLiveOnly()) {
							realNgCell = ngCell;
						}
						Rectangle2D bounds = GraphConstants.getBounds(realNgCell.getAttributes());
						Rectangle2D dragRec = new Rectangle2D.Double(bounds.getX() + overlapMoveDistance, bounds.getY() + overlapMoveDistance, bounds.getWidth(), bounds.getHeight());
						GraphConstants.setBounds(realNgCell.getAttributes(), dragRec);
						editCell(realNgCell, realNgCell.getAttributes());
						hadOverLap = true;
						anyOverlap = true;
					}
				}
			}
		}
		return anyOverlap;
	}

	/**
	 * Returns the first other cell that clashes with curDgc. Group cells clash only on exactly
	 * equal bounds, while edges clash when their view bounds intersect. Cells of different kinds
	 * are never compared.
	 */
	private DefaultGraphCell getDgcWithEqualBounds(DefaultGraphCell curDgc) {
		Object[] cells = this.getCells(true, true, false, true);
		for (int c = 0; c < cells.length; c++) {
			if (cells[c] == curDgc) {
				continue; //same node
			}
			if (cells[c] instanceof NodeGroupGraphCell && curDgc instanceof NodeGroupGraphCell) {
				DefaultGraphCell rectToCheckCell = curDgc;
				Rectangle2D rectToCheck = GraphConstants.getBounds(rectToCheckCell.getAttributes());
				NodeGroupGraphCell curNgc = (NodeGroupGraphCell) cells[c];
				Rectangle2D curRec = GraphConstants.getBounds(curNgc.getAttributes());
				String log = String.format("rectToCheck=(%f,%f),  curRec=(%f,%f)", rectToCheck.getX(), rectToCheck.getY(), curRec.getX(), curRec.getY());
				if (curRec.equals(rectToCheck)) {
					return curNgc;
				}
			}
			if (cells[c] instanceof ZoneEdge && curDgc instanceof ZoneEdge) {
				ZoneEdge rectToCheckEdge = (ZoneEdge) curDgc;
				ZoneEdge curEdge = (ZoneEdge) cells[c];
				ZoneEdgeView rectToCheckEdgeView = getZoneEdgeView(rectToCheckEdge);
				Rectangle2D rectToCheck = rectToCheckEdgeView.getBounds();

				ZoneEdgeView curRecEdgeView = getZoneEdgeView(curEdge);
				Rectangle2D curRec = curRecEdgeView.getBounds();

				if (curRec.intersects(rectToCheck) || rectToCheck.intersects(curRec)) {
					return (DefaultGraphCell) cells[c];
				}
			}

		}
		return null;
	}

	/**
	 * Narrows the clash search to group cells and returns null for an edge hit or no hit.
	 */
	private NodeGroupGraphCell getNggcWithEqualBounds(NodeGroupGraphCell curNgc) {
		DefaultGraphCell dgc = getDgcWithEqualBounds((DefaultGraphCell) curNgc);
		if (dgc == null) {
			return null;
		}
		if (dgc != null && dgc instanceof NodeGroupGraphCell) {
			return (NodeGroupGraphCell) dgc;
		} else {
			return null;
		}

	}

	/**
	 * Only the first clashing cell is examined, so a self edge found first yields null even if a
	 * later edge intersects.
	 */
	private ZoneEdge getZoneEdgeThatIntersects(ZoneEdge curNgc) {
		DefaultGraphCell dgc = getDgcWithEqualBounds((DefaultGraphCell) curNgc);
		ZoneEdge ze;
		if (dgc != null && dgc instanceof ZoneEdge && !((ZoneEdge) dgc).isSelfEdge()) {
			ze = (ZoneEdge) dgc;
		} else {
			ze = null;
		}
		return ze;
	}

	/**
	 * Sweeps the edge list once. For each edge that intersects a non-loop edge, it moves the other
	 * edge's source group by 25 in x and y, or its target group when the source group is
	 * live-only. It returns false whatever moved.
	 */
	public boolean fixOverlappingEdges() {
		Object[] cells = this.getCells(false, false, false, true);
		boolean hadOverLap = true;
		while (hadOverLap) {
			hadOverLap = false;
			Object itemToProcess;
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] instanceof ZoneEdge) {
					itemToProcess = cells[i];
					ZoneEdge edge = (ZoneEdge) itemToProcess;
					ZoneEdge edge2bMoved = getZoneEdgeThatIntersects(edge);
					if (edge2bMoved != null) {
						ZoneEdge realEdgeCell = edge2bMoved;
						NodeGroupGraphCell ngc = (NodeGroupGraphCell) ((DefaultPort) realEdgeCell.getSource()).getParent();
						if (ngc.getGroupObject().isLiveOnly()) {
							ngc = (NodeGroupGraphCell) ((DefaultPort) realEdgeCell.getTarget()).getParent();
						}

						Rectangle2D bounds = GraphConstants.getBounds(ngc.getAttributes());
						Rectangle2D dragRec = new Rectangle2D.Double(bounds.getX() + overlapMoveDistance, bounds.getY() + overlapMoveDistance, bounds.getWidth(), bounds.getHeight());
						GraphConstants.setBounds(ngc.getAttributes(), dragRec);
						editCell(ngc, ngc.getAttributes());
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the lowest positive integer, up to 99999999, not used as a host serial by any root
	 * group, or "-1" if all are taken. For example, used serials 1, 2 and 5 give "3". Every host
	 * serial must parse as an int, or Integer.parseInt throws.
	 */
	@Override
	public String getNextAvailableSerial() {
		NodeGraphCell ngCell;
		ArrayList<Integer> usedSerials = new ArrayList();
		GraphModel model = getModel();
		int rootCount = model.getRootCount();
		Object curNode;
		for (int z = 0; z < rootCount; z++) {
			curNode = model.getRootAt(z);
			if (curNode instanceof NodeGroupGraphCell) { //Graph Node
				NodeGroupGraphCell ngc = (NodeGroupGraphCell) curNode;
				ngCell = (NodeGraphCell) ngc.getChildAt(1);
				NodeGroupBase nodeGroupBase = ngc.getGroupObject();
				String serialNoString = nodeGroupBase.getHostNodeSerial();
				int curSerial = Integer.parseInt(serialNoString);
				usedSerials.add(curSerial);
			}
		}

		for (int c = 1; c <= 99999999; c++) {
			if (!usedSerials.contains(c)) {
				return c + "";
			}
		}
		return "-1";
	}

	/**
	 * True when a root group's host has both this serial and this node type; the same serial under
	 * another type does not count.
	 */
	@Override
	public boolean containsNodeGroupSerial(NodeType.NodeTypes nodeType, String serialNumber) {
		GraphModel model = this.getModel();
		int rootCount = model.getRootCount();
		Object curNode;
		NodeGraphCell ngCell;
		for (int z = 0; z < rootCount; z++) {
			curNode = model.getRootAt(z);
			if (curNode instanceof NodeGroupGraphCell) { //Graph Node
				NodeGroupGraphCell ngc = (NodeGroupGraphCell) curNode;
				ngCell = (NodeGraphCell) ngc.getChildAt(1);
				NodeGroupBase nodeGroupBase = ngc.getGroupObject();
				String serialNoString = nodeGroupBase.getHostNodeSerial();
				NodeType.NodeTypes nodeTypes = NodeType.getNodeTypesFromNumber(nodeGroupBase.getHostNodeTypeInt());
				if (serialNoString.equals(serialNumber) && nodeType == nodeTypes) {

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts edges whose zone differs from their groups' loop number and that are not already
	 * marked changed.
	 */
	public int getZoneEdgeDifferFromNggcLoopNrCount() {
		int c = 0;
		Object[] objs = this.getCells(false, false, false, true);
		ZoneEdge curEdge;
		for (Object o : objs) {
			curEdge = (ZoneEdge) o;
			if (curEdge.isZoneEdgeDifferFromNggcLoopNr() && !curEdge.isChanged()) {
				c++;
			}
		}
		return c;
	}

	public int getConflictCount() {
		return getZoneConflictCount();
	}

	/**
	 * Opens the Conflict dialog only when conflicts exist and returns its result, or 0 when there
	 * are none. dialogResult is read right after setVisible, so it holds the user's choice only if
	 * the dialog is modal.
	 */
	public int doConflictCheck() {
		int rtnVal = 0;
		if (getConflictCount() > 0) {
			Conflict conflictDialog = new Conflict(parent);
			conflictDialog.setVisible(true);
			rtnVal = conflictDialog.dialogResult;
		}

		return rtnVal;
	}

	/**
	 * Adds up two kinds of conflict. Each unchanged conflicted edge counts once. Each port then
	 * counts once more if its first two non-loop edges carry different zones and neither is
	 * changed, or if it has more than two non-loop edges.
	 */
	private int getZoneConflictCount() {
		Object[] objs = this.getCells(false, false, false, true);
		ZoneEdge curEdge;
		int countConflicts = 0;
		for (Object o : objs) {
			curEdge = (ZoneEdge) o;
			if (curEdge.isConflict() && !curEdge.isChanged()) {
				countConflicts++;
			}
		}
		objs = this.getCells(false, false, true, false);
		for (Object o : objs) {
			if (o instanceof DefaultPort) {
				DefaultPort curNode = (DefaultPort) o;
				Set edges = curNode.getEdges();
				int countNonSelfEdges = 0;

				// counts the non-self edges up to the first self edge
				for (Object curObj : edges) {
					curEdge = (ZoneEdge) curObj;
					if (curEdge.isSelfEdge()) {
						break;
					}
					countNonSelfEdges++;
				}
				if (countNonSelfEdges == 2) { //two links on one node group must share a zone
					Object[] edgesArray = edges.toArray();
					ZoneEdge edge1 = ((ZoneEdge) edgesArray[0]);
					ZoneEdge edge2 = ((ZoneEdge) edgesArray[1]);
					// For example, a port with unchanged edges in zones 3 and 4 adds one conflict,
					// and the same port with both edges in zone 3 adds none.
					if (edge1.getZoneNumber() != edge2.getZoneNumber()) {
						if (!edge1.isChanged() && !edge2.isChanged()) {
							countConflicts++;
						}
					}
				}
				if (countNonSelfEdges > 2) { //more than two links on one node group
					countConflicts++;
				}
			}
		}

		return countConflicts;
	}

	/**
	 * Marks every live-only group as saved, which makes it matched. Saved-only groups are left as
	 * they are.
	 */
	public void setAllLiveOnlyNggcToSaved() {
		Object root;
		Point2D newPos;
		CellView[] cells = getRoots();
		for (int i = 0; i < cells.length; i++) {
			root = cells[i];
			if (root instanceof NodeGroupView) {
				NodeGroupView nodeGroupView = (NodeGroupView) root;
				Rectangle2D temp = nodeGroupView.getBounds();
				NodeGroupGraphCell curNgc = (NodeGroupGraphCell) nodeGroupView.getCell();
				NodeGraphCell ngCell = (NodeGraphCell) curNgc.getChildAt(1);
				NodeGroupBase group = curNgc.getGroupObject();
				Node node;
				node = (Node) ngCell.getNode();
				String serial = node.getSerialNumber();
				newPos = new Point2D.Double(temp.getX(), temp.getY()); //get the new position of the diffuser
				if (!group.saved && group.live) {
					group.saved = true;
				} else if (group.saved && !group.live) {
				}
			}
		}
	}

	/**
	 * Selects and scrolls to the next saved-only or unconfigured group and opens it for editing.
	 * It does nothing when none is left.
	 */
	public void jumpToNextUnconfiguredOrOfflineNg() {
		NodeGroupGraphCell targetDiffuser = getNextUnconfiguredOrOfflineNg();
		if (targetDiffuser != null) {
			zoomNode(targetDiffuser.getUniqueNode());
			graph.startEditingAtCell(targetDiffuser);
		}
	}

	/**
	 * Collects, per host serial, the node types of all saved-only and unconfigured groups. It lets
	 * NodeGetter pick the one after the last jump cursor and moves the cursor to the result. The
	 * returned cell comes from getNodeGroupGraphCell and can be null if no group's host node
	 * equals the chosen node.
	 */
	public NodeGroupGraphCell getNextUnconfiguredOrOfflineNg() {
		HashMap<String, ArrayList<NodeType.NodeTypes>> usedSerials = new HashMap<>();
		Object root;
		Object[] cells = this.getCells(true, true, false, false);
		for (int i = 0; i < cells.length; i++) {
			root = cells[i];
			if (root instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell curNgc = (NodeGroupGraphCell) root;
				NodeGroupBase group = (NodeGroupBase) curNgc.getUserObject();
				String serialNoString = group.getHostNodeSerial();
				if (group.isSavedOnly() || group.isUnconfigured()) {
					ArrayList<NodeType.NodeTypes> usedTypes = usedSerials.get(serialNoString);
					if (usedTypes != null) {
						if (!usedTypes.contains(group.getHostNodeType())) {
							usedTypes.add(group.getHostNodeType());
						}
					} else {
						usedTypes = new ArrayList<>();
						usedTypes.add(group.getHostNodeType());
						usedSerials.put(serialNoString, usedTypes);
					}
				}
			}
		}
		Ref<UniqueNode> result = new Ref<>(null);

		UniqueNode curItem = new UniqueNode(lastJumpedDiffSerial, NodeType.getTypeCodeNumber(lastJumpedDiffType));
		NodeGetter.getNextUnconfiguredHost(usedSerials, curItem, result);
		if (result.get() != null) {
			NodeGroupGraphCell targetDiffuser = getNodeGroupGraphCell(result.get());
			lastJumpedDiffSerial = result.get().serial;
			lastJumpedDiffType = NodeType.getNodeTypesFromNumber(result.get().typeCode);
			return targetDiffuser;
		} else {
			return null;
		}
	}

	/**
	 * Splits a matched group into two. The existing cell keeps only its main node and receives a
	 * fresh unconfigured group with the next free serial. The original group, now live-only, is
	 * redrawn as a new cell. The serial is chosen while the old group is still on the cell, so its
	 * own serial is never reused.
	 */
	public NodeGroupGraphCell unMatchNggc(NodeGroupGraphCell ngCell) {
		lastJumpedDiffSerial = "-2";
		NodeGroupBase savedGroup = ngCell.getGroupObject();
		NodeGroupBase newGroup = null;
		if (ngCell instanceof DiffuserNodeGroupGraphCell) {
			newGroup = DiffuserNodeGroup.createUnconfiguredNodeGroup(-1, getNextAvailableSerial());
		} else if (ngCell instanceof PcdNodeGroupGraphCell) {
			newGroup = PcdNodeGroup.createUnconfiguredNodeGroup(-1, getNextAvailableSerial());
		} else if (ngCell instanceof AccessPointNodeGroupGraphCell) {
			newGroup = AccessPointNodeGroup.createUnconfiguredNodeGroup(-1, getNextAvailableSerial());
		} else if (ngCell instanceof FanCoilNodeGroupGraphCell) {
			newGroup = FanCoilNodeGroup.createUnconfiguredNodeGroup(-1, getNextAvailableSerial());
		}

		//swap groups
		savedGroup.saved = false;
		savedGroup.live = true;
		newGroup.saved = false;
		newGroup.live = false;

		ngCell.removeAllNodesExceptMainNode();
		ngCell.setGroupObject(newGroup);

		NodeGroupGraphCell updatedNgCell = createAndDrawNggcAndPositionToDefaultLocation(savedGroup);
		ArrayList<ZoneEdge> unMatchedEdges = getNggcEdges(ngCell);
		int zoneNumberToUseForSelfEdge = -1;
		String log;
		for (ZoneEdge zoneEdge : unMatchedEdges) {
			log = String.format("liveNumber=%s, savedNumber=%s", zoneEdge.liveZoneNumber, zoneEdge.savedZoneNumber);
			this.loggerPositioning.writeInfo(log);
		}
		//only edges with live numberes need to move, the rest must stay they have no links
		List edgesToRemove = new ArrayList();
		// Matched edges keep their place as saved-side edges by losing their live zone, while
		// live-only edges are removed. The new live cell gets a loop with the zone of the first
		// edge found, or -1 when the old cell had no edges.
		for (ZoneEdge zoneEdge : unMatchedEdges) {
			if (zoneNumberToUseForSelfEdge == -1) {
				zoneNumberToUseForSelfEdge = zoneEdge.getZoneNumber();
			}
			if (zoneEdge.isMatched()) {
				zoneEdge.liveZoneNumber = -1;
				zoneEdge.updateLineColorAndLabelNumber(true);
			} else if (zoneEdge.isLiveOnly()) {
				edgesToRemove.add(zoneEdge);
			}
		}
		this.getModel().remove(edgesToRemove.toArray());
		editCell(ngCell, ngCell.getAttributes());
		if (updatedNgCell instanceof NodeGroupGraphCell) {
			createSelfEdge(updatedNgCell, -1, zoneNumberToUseForSelfEdge, true, true);
		}
		return ngCell;
	}

	/**
	 * True when the port has exactly one edge and that edge is not a loop. The edge's zone number
	 * is written to zoneNumber.
	 */
	private boolean hasOnlyOneEdge(NodeGroupGraphCell curDiffCell, Ref<Integer> zoneNumber) {
		DefaultPort port = (DefaultPort) curDiffCell.getChildAt(0);
		Set edges = port.getEdges();
		if (edges.size() == 1) { //only one edge
			Object[] array = edges.toArray();
			ZoneEdge edge = (ZoneEdge) array[0];
			if (edge.getSource() != edge.getTarget()) {
				zoneNumber.set(edge.getZoneNumber());
				return true;
			}
		}

		return false;
	}

	/**
	 * Finds the next chain end to walk from: a group that is not live-only and has exactly one
	 * non-loop edge, not yet in alreadySeen. The zone is written even for groups that are then
	 * skipped as already seen, so after a null result the reference can hold the last endpoint's
	 * zone.
	 */
	private NodeGroupGraphCell getNextNodeGroupHostThatsOnZoneStartOrEnd(ArrayList<String> alreadySeen, Ref<Integer> zoneNumber) {
		Object root;
		GraphModel model = graphModel;
		for (int i = 0; i < model.getRootCount(); i++) {
			root = model.getRootAt(i);
			if (root instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell currentDiffuserNode = (NodeGroupGraphCell) root;
				NodeGroupBase ng = currentDiffuserNode.getGroupObject();
				if (!ng.isLiveOnly()) {
					if (hasOnlyOneEdge(currentDiffuserNode, zoneNumber)) {
						String diffSerial = currentDiffuserNode.getUniqueNodeString();
						if (alreadySeen.contains(diffSerial)) {
						} else {
							alreadySeen.add(diffSerial);

							return currentDiffuserNode;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * True when neither end of the edge belongs to curDiffCell. With curDiffCell null every edge
	 * qualifies, which is how a walk takes its first step.
	 */
	private boolean isOtherEdge(ZoneEdge zoneEdge, NodeGroupGraphCell curDiffCell) {
		DefaultPort trgPort = (DefaultPort) zoneEdge.getTarget();
		DefaultPort srcPort = (DefaultPort) zoneEdge.getSource();
		return trgPort.getParent() != curDiffCell && srcPort.getParent() != curDiffCell;

	}

	/**
	 * One step along a chain: takes the first edge on curNgc's port that does not touch the cell
	 * just left (curNextNgc) and returns the group at its other end. Null means the chain ends
	 * here.
	 */
	private NodeGroupGraphCell getNextAttachedNggc(NodeGroupGraphCell curNgc, NodeGroupGraphCell curNextNgc) {
		DefaultPort firstDiffPort = (DefaultPort) curNgc.getFirstChild();
		Set edges = firstDiffPort.getEdges();
		ZoneEdge zoneEdge;
		NodeGroupGraphCell otherDiffCell;
		for (Object o : edges) {
			if (o instanceof ZoneEdge) {
				zoneEdge = (ZoneEdge) o;
				if (isOtherEdge(zoneEdge, curNextNgc)) {
					otherDiffCell = (NodeGroupGraphCell) ((DefaultPort) zoneEdge.getTarget()).getParent();
					if (otherDiffCell == curNgc) {
						NodeGroupGraphCell srcDiffCell = (NodeGroupGraphCell) ((DefaultPort) zoneEdge.getSource()).getParent();
						if (srcDiffCell != curNextNgc) {
							return srcDiffCell;
						}
					}
					if (otherDiffCell != curNextNgc) {
						return otherDiffCell;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Records each self edge as its own section entry under a random UUID, mapping its zone to
	 * [serial, serial] so that drawSavedEdges redraws it as a loop.
	 */
	private void saveSelfLoopsToSection(HashMap<UUID, HashMap<Integer, ArrayList<String>>> sectionLinks) {
		Object[] objs = this.getCells(false, false, false, true);
		ZoneEdge edge;
		for (Object o : objs) {
			edge = (ZoneEdge) o;
			if (edge.isSelfEdge()) {
				NodeGroupGraphCell ngc = (NodeGroupGraphCell) ((DefaultPort) edge.getSource()).getParent();
				String serialNumber = ngc.getUniqueNodeString();
				ArrayList<String> srcTrg = new ArrayList();
				srcTrg.add(serialNumber);
				srcTrg.add(serialNumber);
				UUID selfLoopID = UUID.randomUUID();
				HashMap<Integer, ArrayList<String>> selfLoopMap = new HashMap<>();

				selfLoopMap.put(edge.getZoneNumber(), srcTrg);
				sectionLinks.put(selfLoopID, selfLoopMap);
			}
		}
	}

	/**
	 * Walks one chain from an endpoint, appending each group's node string in order. The walk
	 * stops at the chain's end or at a group already in alreadySeen. For example, chain A to B to
	 * C started at A gives [A, B, C]. C is added to alreadySeen, so it is not later picked as the
	 * start of another chain.
	 */
	private ArrayList<String> buildZoneEdgeOrderForZone(NodeGroupGraphCell curDiffuserNgCell, ArrayList<String> alreadySeen) {
		NodeGroupGraphCell curNgc = curDiffuserNgCell;
		NodeGroupGraphCell curNextNgc = null;
		NodeGroupGraphCell otherDiffCell = null;
		ArrayList<String> zoneEdgesInCorrectOrder = new ArrayList<>();
		boolean run;
		int maxR = 0;
		if (curNgc != null) {
			logger.writeInfo("***curDif=" + curNgc.getUniqueNode());
			zoneEdgesInCorrectOrder.add(curNgc.getUniqueNodeString());
			run = true;
			while (run) {
				maxR++;
				otherDiffCell = getNextAttachedNggc(curNgc, curNextNgc);
				if (otherDiffCell != null) {
					logger.writeInfo("nextDif=" + otherDiffCell.getUniqueNode());
					if (!alreadySeen.contains(otherDiffCell.getUniqueNodeString())) {
						alreadySeen.add(otherDiffCell.getUniqueNodeString());
						zoneEdgesInCorrectOrder.add(otherDiffCell.getUniqueNodeString());
					} else {
						run = false;
					}
				}
				curNextNgc = curNgc;
				curNgc = otherDiffCell;
				if (otherDiffCell == null) {
					run = false;
				}
			}
		}
		return zoneEdgesInCorrectOrder;
	}

	/**
	 * Turns every chain into a section entry { zone : ordered nodes } under a random UUID, then
	 * adds the self loops. The first endpoint search sets parentZone, so the loop does not start
	 * when no chain end exists.
	 */
	public HashMap<UUID, HashMap<Integer, ArrayList<String>>> buildAndSetZoneEdgeOrdersOnSection(Section curSection, boolean bApplyZoneOrdering) {
		int parentZoneCount = 5;
		logger.writeInfo();
		HashMap<UUID, HashMap<Integer, ArrayList<String>>> sectionLinks = new HashMap<>();
		ArrayList<String> alreadySeen = new ArrayList();
		Ref<Integer> parentZone = new Ref(-1);
		NodeGroupGraphCell curDiffuserNgCell = getNextNodeGroupHostThatsOnZoneStartOrEnd(alreadySeen, parentZone);
		boolean parentZoneRunning = true;
		while (parentZone.get() != -1 && parentZoneRunning) {
			ArrayList<String> zoneEdgesInCorrectOrder = buildZoneEdgeOrderForZone(curDiffuserNgCell, alreadySeen);
			UUID zoneMapID = UUID.randomUUID();
			HashMap<Integer, ArrayList<String>> zoneMap = new HashMap<>();
			zoneMap.put(parentZone.get(), zoneEdgesInCorrectOrder);
			NetworkPanel.loggerForDraw.writeInfo(parentZone.get() + "");
			sectionLinks.put(zoneMapID, zoneMap);
			curDiffuserNgCell = getNextNodeGroupHostThatsOnZoneStartOrEnd(alreadySeen, parentZone);
			if (curDiffuserNgCell == null) {
				parentZoneRunning = false;
			}
		}
		saveSelfLoopsToSection(sectionLinks);

		if (curSection != null) {
			NetworkPanel.loggerForDraw.writeInfo("prevOrder: " + curSection.zones);
			NetworkPanel.loggerForDraw.writeInfo(" unSorted: " + sectionLinks);
			// With ordering applied, the new chains are converted and reordered to follow the
			// section's previous zone order instead of replacing it. The raw map is returned
			// either way.
			if (bApplyZoneOrdering) {
				HashMap prevOrder = new HashMap();
				Section.convertZones(sectionLinks, prevOrder);
				HashMap sorted = Section.applyZoneOrderingToZones(prevOrder, curSection.zones);
				NetworkPanel.loggerForDraw.writeInfo("    fixed: " + sorted);
				curSection.zones = sorted;
			} else {
				curSection.setZones(sectionLinks);
			}
			NetworkPanel.loggerForDraw.writeInfo("Build Zones: Sections zoneInfo" + getSection().createZonesString());
		}
		return sectionLinks;
	}

	/**
	 * Maps a group's subclass to its host node type; an unknown subclass gives null.
	 */
	private NodeType.NodeTypes getNodeTypeFromNodeGroupBase(NodeGroupBase base) {
		if (base instanceof DiffuserNodeGroup) {
			return NodeType.NodeTypes.Diffuser;
		}
		if (base instanceof PcdNodeGroup) {
			return NodeType.NodeTypes.PCD;
		}
		if (base instanceof AccessPointNodeGroup) {
			return NodeType.NodeTypes.AccessPoint;
		}
		if (base instanceof FanCoilNodeGroup) {
			return NodeType.NodeTypes.FanCoil;
		}
		return null;
	}

	/**
	 * Replaces the section's host descriptors with one entry for each group that is saved (matched
	 * or saved-only) or unconfigured (neither flag). Live-only groups are left out. Positions are
	 * read from the views, or from the section's existing descriptor when bOnlyBuild is set and
	 * one exists. Section cell positions and sizes are saved afterwards.
	 */
	public void buildOfflineNodeGroupHostDescriptorsAndSetOnSection(Section curSection, boolean bOnlyBuild) {
		ArrayList<DiffuserDescriptor> offlineSerials = new ArrayList<>();
		Point2D newPos;
		GraphModel model = this.getModel();
		Object root;
		CellView[] cells = getRoots();
		for (int i = 0; i < cells.length; i++) {
			root = cells[i];
			if (root instanceof NodeGroupView) {
				NodeGroupView nodeGroupView = (NodeGroupView) root;
				Rectangle2D temp = nodeGroupView.getBounds();
				NodeGroupGraphCell curNgc = (NodeGroupGraphCell) nodeGroupView.getCell();
				NodeGraphCell ngCell = (NodeGraphCell) curNgc.getChildAt(1);
				NodeGroupBase group = curNgc.getGroupObject();
				Node node;
				node = (Node) ngCell.getNode();
				String serial = node.getSerialNumber();
				NodeType.NodeTypes type = node.getNodeType();
				newPos = new Point2D.Double(temp.getX(), temp.getY()); //get the new position of the diffuser
				if (bOnlyBuild) {
					DiffuserDescriptor diffuserDescriptor = curSection.getNodeGroupHostNodeDescriptor(type, serial);
					if (diffuserDescriptor != null) {
						newPos = diffuserDescriptor.getPosition();
					}
				}
				boolean liveOnly = !group.saved && group.live;
				boolean savedOnly = group.saved && !group.live;
				boolean matched = group.saved && group.live;
				boolean unConfed = !group.saved && !group.live;
				if (group.saved || unConfed) {
					offlineSerials.add(new DiffuserDescriptor(serial, newPos, getNodeTypeFromNodeGroupBase(group)));
				}
			}
		}
		curSection.setNgHostNodeDescriptors(offlineSerials);
		saveSubSectionPositionsAndSize();
	}

	private Point2D getSectionCellPosition(SectionView sectionCell) {
		Rectangle2D temp = sectionCell.getBounds();
		return new Point2D.Double(temp.getX(), temp.getY());
	}

	/**
	 * Copies each section view's top-left corner, width and height back into its Section object.
	 */
	private void saveSubSectionPositionsAndSize() {
		GraphModel model = this.getModel();
		Object root;
		CellView[] cells = getRoots();
		for (int i = 0; i < cells.length; i++) {
			root = cells[i];
			if (root instanceof SectionView) {
				SectionView sectionView = (SectionView) root;
				SectionGraphCell sectionGraphCell = (SectionGraphCell) sectionView.getCell();
				Section section = sectionGraphCell.getSection();
				Point2D newPos;
				newPos = getSectionCellPosition(sectionView);
				section.setPosition(newPos);
				section.width = sectionView.getBounds().getWidth();
				section.height = sectionView.getBounds().getHeight();
			}
		}
	}

	/**
	 * Lists groups that are unconfigured or saved-only: the ones doOnlineSaveCheck warns about and
	 * may delete.
	 */
	private ArrayList<NodeGroupGraphCell> getAllUnconfAndOfflineNggcs() {
		Object curObj;
		ArrayList<NodeGroupGraphCell> toReturn = new ArrayList<>();
		Object[] cells = this.getCells(true, true, false, false);
		for (int i = 0; i < cells.length; i++) {
			curObj = cells[i];
			if (curObj instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell curNgc = (NodeGroupGraphCell) curObj;
				NodeGroupBase group = curNgc.getGroupObject();
				if (group.isUnconfigured() || group.isSavedOnly()) {
					toReturn.add(curNgc);
				}
			}
		}
		return toReturn;
	}

	/**
	 * Filters live-only groups by class with isInstance, so NodeGroupBase.class admits every
	 * group.
	 */
	public ArrayList<NodeGroupGraphCell> getAllLiveOnlyNggcs(Class nodeGroupInstance) {
		Object curObj;
		NodeGroupBase group;
		ArrayList<NodeGroupGraphCell> toReturn = new ArrayList<>();
		Object[] cells = this.getCells(true, true, false, false);
		for (int i = 0; i < cells.length; i++) {
			curObj = cells[i];
			if (curObj instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell curNgc = (NodeGroupGraphCell) curObj;
				group = curNgc.getGroupObject();
				if (nodeGroupInstance.isInstance(group)) {
					if (group.isLiveOnly()) {
						toReturn.add(curNgc);
					}
				}
			}
		}
		return toReturn;
	}

	/**
	 * Checks a save in two stages and returns false whenever the user aborts. Live-only groups
	 * first raise a yes or no dialog: any result other than 0 aborts, and 0 marks them all saved.
	 * Unconfigured or saved-only groups then raise a three-button dialog: delete removes each cell
	 * (with loops for stranded neighbours) and purges the group from the saved controller, save
	 * keeps them, and anything else cancels.
	 */
	public boolean doOnlineSaveCheck() {
		boolean rtnVal = true;
		ArrayList<NodeGroupGraphCell> liveOnlyNggcs = getAllLiveOnlyNggcs(NodeGroupBase.class);
		ArrayList<NodeGroupGraphCell> unconfAndOfflineNggcs = getAllUnconfAndOfflineNggcs();
		String headerText;
		String nodes;
		String text;
		String text2;
		String text3;
		String text4;
		String text5;
		LharMessageDialog lmd;
		if (liveOnlyNggcs.size() > 0) {
			String onlineOnly = Messages.getString("GroupingNetworkView.0") + "%s" + Messages.getString("GroupingNetworkView.65") + ":";
			nodes = Messages.getString("GroupingNetworkView.67");
			if (liveOnlyNggcs.size() == 1) {
				onlineOnly = Messages.getString("GroupingNetworkView.68") + "%s" + Messages.getString("GroupingNetworkView.70") + ":";
				nodes = Messages.getString("GroupingNetworkView.72");
			}
			headerText = String.format(onlineOnly, liveOnlyNggcs.size());
			text = "\t" + Messages.getString("GroupingNetworkView.75") + " " + nodes + " " + Messages.getString("GroupingNetworkView.78");
			text2 = "\t" + Messages.getString("GroupingNetworkView.81") + ": ";
			text3 = "     - " + Messages.getString("GroupingNetworkView.85");
			text4 = "     - " + Messages.getString("GroupingNetworkView.88");
			String text4b = " " + Messages.getString("GroupingNetworkView.90");
			text5 = "     - " + Messages.getString("GroupingNetworkView.93");
			lmd = new LharMessageDialog(parent,
					Messages.getString("GroupingNetworkView.1"),
					new String[]{headerText, "\r\n", text, "\r\n", text2,
								"\r\n", text3,
								"\r\n", text4, text4b,
								"\r\n", text5},
					new Icon[]{null, null, null, null, null, null, NetworkPanel.iconImportLive24, null, NetworkPanel.iconNavUnconfigured24, null, null, null},
					LharMessageDialog.Option.YES_NO, new String[0]);

			lmd.setVisible(true);
			// Declining aborts the save; when offline groups also exist, a message about them is
			// shown before returning.
			if (lmd.dialogResult != 0) {
				if (unconfAndOfflineNggcs.size() > 0) {
					headerText = String.format(Messages.getString("GroupingNetworkView.95") + " %s " + Messages.getString("GroupingNetworkView.97"), unconfAndOfflineNggcs.size());
					JOptionPane.showMessageDialog(parent,
							headerText);
					return false;
				}
				return false;
			}

			setAllLiveOnlyNggcToSaved();
		}

		if (unconfAndOfflineNggcs.size() > 0) {
			headerText = Messages.getString("GroupingNetworkView.98") + " %s " + Messages.getString("GroupingNetworkView.100") + ":";
			nodes = Messages.getString("GroupingNetworkView.102");
			if (unconfAndOfflineNggcs.size() == 1) {
				headerText = Messages.getString("GroupingNetworkView.103") + " %s " + Messages.getString("GroupingNetworkView.105") + ":";
				nodes = Messages.getString("GroupingNetworkView.107");
			}
			headerText = String.format(headerText, unconfAndOfflineNggcs.size());
			text = "\t" + Messages.getString("GroupingNetworkView.110") + " " + nodes + " " + Messages.getString("GroupingNetworkView.113");
			text2 = "\t" + Messages.getString("GroupingNetworkView.116") + " " + nodes + " " + Messages.getString("GroupingNetworkView.119");
			text3 = "\t" + Messages.getString("GroupingNetworkView.122") + ": ";
			text4 = "     - " + Messages.getString("GroupingNetworkView.126");
			text5 = "     - " + Messages.getString("GroupingNetworkView.129");
			String text5b = Messages.getString("GroupingNetworkView.130");
			String text6 = "     - " + Messages.getString("GroupingNetworkView.133");

			String save = Messages.getString("GroupingNetworkView.134");

			String delete = Messages.getString("GroupingNetworkView.135");

			String cancel = Messages.getString("GroupingNetworkView.136");

			lmd = new LharMessageDialog(parent,
					Messages.getString("GroupingNetworkView.137"),
					new String[]{headerText, "\r\n", text, "\r\n", text2, "\r\n", text3,
								"\r\n", text4,
								"\r\n", text5, text5b, "\r\n", text6},
					new Icon[]{null, null, null, null, null, null, null, null, NetworkPanel.iconDiffDelete24, null, NetworkPanel.iconNavUnconfigured24, null, null},
					LharMessageDialog.Option.MULTIPLE_BUTTONS,
					new String[]{Messages.getString("GroupingNetworkView.138"), Messages.getString("GroupingNetworkView.139"), Messages.getString("GroupingNetworkView.140")});
			lmd.setVisible(true);
			if (lmd.strDialogResult == null) { //Null means cancel
				return false;
			}
			// The dialog result is compared by text with the delete and save strings, so the
			// choice depends on those strings matching the button texts.
			if (lmd.strDialogResult.equals(delete)) {
				for (NodeGroupGraphCell ngc : unconfAndOfflineNggcs) {
					removeNodeGroupGraphCell(ngc, true);
					MasterController curMC = getCurrentSavedMasterController();
					if (curMC != null) {
						NodeGroupBase group = (NodeGroupBase) ngc.getUserObject();
						NodeType.NodeTypes nodeType = NodeType.getNodeTypesFromNumber(group.getHostNodeTypeInt());
						curMC.removeNodeGroupEverywhere(ngc.getUniqueNode());
					}
				}
				lastJumpedDiffSerial = "-2";
			} else if (lmd.strDialogResult.equals(save)) {
			} else { //cancel
				return false;
			}

			int z = 5;
		}

		return rtnVal;
	}

	/**
	 * Lists unconfigured or saved-only groups of the given class, using the same test as
	 * getAllUnconfAndOfflineNggcs plus the class filter.
	 */
	public ArrayList<NodeGroupGraphCell> getAllSavedNggcs(Class nodeGroupInstance) {
		Object curObj;
		NodeGroupBase group;
		ArrayList<NodeGroupGraphCell> toReturn = new ArrayList<>();
		Object[] cells = this.getCells(true, true, false, false);
		for (int i = 0; i < cells.length; i++) {
			curObj = cells[i];
			if (curObj instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell curNgc = (NodeGroupGraphCell) curObj;
				group = curNgc.getGroupObject();
				if (nodeGroupInstance.isInstance(group)) {
					if (group.isUnconfigured() || group.isSavedOnly()) {
						toReturn.add(curNgc);
					}
				}
			}
		}
		return toReturn;
	}

	/**
	 * Merges a saved or unconfigured group into a live one. A matched saved cell is first
	 * unmatched, which returns the same cell now holding an unconfigured group. The live cell then
	 * takes the saved cell's bounds, becomes matched, drops its own edges, and adopts the saved
	 * cell's port with that port's edges.
	 */
	public void matchLiveNodeWithOfflineOrUnConfigured(UniqueNode liveUniqueNode, UniqueNode savedUniqueNode) {
		Rectangle2D bounds;
		NodeGroupGraphCell liveNodeGroupGraphCell = getNodeGroupGraphCell(liveUniqueNode);
		NodeGroupBase liveNodeGroup = liveNodeGroupGraphCell.getGroupObject();

		NodeGroupGraphCell savedNodeGroupGraphCell = getNodeGroupGraphCell(savedUniqueNode);
		NodeGroupBase savedNodeGroup = savedNodeGroupGraphCell.getGroupObject();

		if (savedNodeGroup.isMatched()) {
			savedNodeGroupGraphCell = unMatchNggc(savedNodeGroupGraphCell);
			savedNodeGroup = savedNodeGroupGraphCell.getGroupObject();
		}

		if (savedNodeGroup.isUnconfigured() || savedNodeGroup.isSavedOnly()) {
			Rectangle2D r = (Rectangle2D) savedNodeGroupGraphCell.getAttributes().get("bounds");
			GraphConstants.setBounds(liveNodeGroupGraphCell.getAttributes(), r);

			liveNodeGroup.saved = true;
			liveNodeGroup.live = true;

			Object[] children = liveNodeGroupGraphCell.getChildren().toArray();
			NodeGroupPort liveRootPort = (NodeGroupPort) liveNodeGroupGraphCell.getChildAt(0);
			Set edges = liveRootPort.getEdges();
			for (Object o : edges) {
				liveRootPort.removeEdge(o);
			}
			this.getModel().remove(edges.toArray());

			NodeGroupPort savedNodeRootPort = (NodeGroupPort) savedNodeGroupGraphCell.getChildAt(0);

			// DefaultMutableTreeNode.insert detaches the port from its old parent, so when the
			// saved cell is removed next it no longer owns the port and the moved edges survive.
			liveNodeGroupGraphCell.remove(0);
			liveNodeGroupGraphCell.insert(savedNodeRootPort, 0);
			removeNodeGroupGraphCell(savedNodeGroupGraphCell, true);

			bounds = GraphConstants.getBounds(liveNodeGroupGraphCell.getAttributes());
			// The copied bounds are reduced by 100 in width and height after the swap.
			Rectangle2D r2 = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth() - 100, bounds.getHeight() - 100);
			GraphConstants.setBounds(liveNodeGroupGraphCell.getAttributes(), r2);
		}
	}

	/**
	 * Finds the group view whose group holds a node of the address's type code that is the same
	 * object or has the same serial. It raises the zoom to 1.5 if it was below 1, then scrolls to,
	 * selects and re-centres that group.
	 */
	@Override
	public void zoomNode(NodeAddress addressObj) {
		Node curNode;
		CellView cell2zoom = null;
		int typeCode = addressObj.getTypeCode();
		CellView[] newRoots = graph.getGraphLayoutCache().getRoots();
		for (CellView newRoot : newRoots) {
			if (newRoot instanceof NodeGroupView) {
				NodeGroupView view = (NodeGroupView) newRoot;
				DefaultGraphCell ngc = (DefaultGraphCell) view.getCell();
				NodeGroupBase ng = (NodeGroupBase) ngc.getUserObject();
				curNode = ng.getNode(typeCode);
				if (curNode == null) {
					continue;
				}
				if (curNode == addressObj) {
					cell2zoom = view;
					break;
				}
				if (curNode.getSerialNumber().equals(addressObj.getSerialNumber())) {
					cell2zoom = view;
					break;
				}
			}
		}

		if (cell2zoom != null) {
			if (graph.getScale() < 1) {
				graph.setScale(1.5);
			}
			graph.scrollCellToVisible(cell2zoom.getCell());
			graph.setSelectionCells(new Object[]{cell2zoom.getCell()});
			zoomNormal();
		}
	}

	/**
	 * True as soon as any root group reports that it lies on a closed loop of edges.
	 */
	public boolean containsLoopedEdges() {
		Object root;
		for (int i = 0; i < graphModel.getRootCount(); i++) {
			root = graphModel.getRootAt(i);
			if (root instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell curNgc = (NodeGroupGraphCell) root;
				if (curNgc.isPartOfClosedLoop()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when any root group's port has more than two edges, loops included.
	 */
	public boolean contailsStarEdges() {
		Object root;
		for (int i = 0; i < graphModel.getRootCount(); i++) {
			root = graphModel.getRootAt(i);
			if (root instanceof NodeGroupGraphCell) {
				NodeGroupGraphCell curNgc = (NodeGroupGraphCell) root;
				DefaultPort port = (DefaultPort) curNgc.getChildAt(0);
				Set edges = port.getEdges();
				if (edges.size() > 2) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collects every self edge, then removes them all in one model call.
	 */
	public void removeAllSelfEdges() {
		ZoneEdge curEdge;
		Object[] objs = this.getCells(false, false, false, true);
		String newLine = "\r\n";
		ArrayList toRemove = new ArrayList();
		for (int c = 0; c < objs.length; c++) {
			if (objs[c] instanceof ZoneEdge) {
				curEdge = (ZoneEdge) objs[c];
				if (curEdge.isSelfEdge()) {
					toRemove.add(curEdge);
				}
			}
		}
		getModel().remove(toRemove.toArray());
	}

	/**
	 * Removes every conflicted edge and every edge attached to a conflicted group. Each end port
	 * whose removal would leave it empty first gets a replacement loop. The emptiness test is made
	 * against the whole removal list, so the loops exist before the single model.remove.
	 */
	public void removeAllEdgesWithOrConnectedToConflicts() {
		GraphModel model = getModel();
		ArrayList<ZoneEdge> zoneEdges = getAllZoneEdges();
		ArrayList<ZoneEdge> toRemove = new ArrayList();
		for (ZoneEdge curEdge : zoneEdges) {
			if (curEdge.isConflict()
					|| curEdge.isAttachedToConflictedNggc()
					) {
				if (!toRemove.contains(curEdge)) {
					toRemove.add(curEdge);
				}
			}
		}
		for (ZoneEdge curEdge : toRemove) {
			NodeGroupPort srcPort = (NodeGroupPort) curEdge.getSource();
			NodeGroupPort trgPort = (NodeGroupPort) curEdge.getTarget();
			createSelfEdgeIfNeeded(model, srcPort, curEdge, toRemove);
			createSelfEdgeIfNeeded(model, trgPort, curEdge, toRemove);
		}
		model.remove(toRemove.toArray());
	}

	/**
	 * Direction does not matter: an edge matches a listed non-loop edge that joins the same two
	 * ports either way round. Loops in the list are ignored, so a loop never counts as a
	 * duplicate.
	 */
	private static boolean listContainsEdge(ArrayList<ZoneEdge> zoneEdgeToFind, ZoneEdge edge) {
		NodeGroupPort srcPort = (NodeGroupPort) edge.getSource();
		NodeGroupPort trgPort = (NodeGroupPort) edge.getTarget();
		for (ZoneEdge curEdge : zoneEdgeToFind) {
			NodeGroupPort curSrcPort = (NodeGroupPort) curEdge.getSource();
			NodeGroupPort curTrgPort = (NodeGroupPort) curEdge.getTarget();
			if (curEdge.isSelfEdge()) {
				continue;
			}
			if (srcPort == curSrcPort && trgPort == curTrgPort) {
				return true;
			}
			if (srcPort == curTrgPort && trgPort == curSrcPort) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the first edge between each pair of ports and removes the later ones in one call.
	 * Loops are never treated as duplicates.
	 */
	public void removeAllDuplicateEdges() {
		GraphModel model = getModel();
		ArrayList<ZoneEdge> zoneEdges = getAllZoneEdges();
		ArrayList<ZoneEdge> toRemove = new ArrayList();
		ArrayList<ZoneEdge> seen = new ArrayList();
		for (ZoneEdge curEdge : zoneEdges) {
			if (!listContainsEdge(seen, curEdge)) {
				seen.add(curEdge);
			} else {
				toRemove.add(curEdge);
			}
		}
		for (ZoneEdge curEdge : toRemove) {
			NodeGroupPort srcPort = (NodeGroupPort) curEdge.getSource();
			NodeGroupPort trgPort = (NodeGroupPort) curEdge.getTarget();
		}
		model.remove(toRemove.toArray());
	}

	/**
	 * Only edges held directly at the model root are returned.
	 */
	public ArrayList<ZoneEdge> getAllZoneEdges() {
		ArrayList<ZoneEdge> toReturn = new ArrayList<>();
		Object root;
		for (int i = 0; i < graphModel.getRootCount(); i++
				) {
			root = graphModel.getRootAt(i);
			if (root instanceof ZoneEdge) {
				ZoneEdge edge = (ZoneEdge) root;
				toReturn.add(edge);
			}
		}
		return toReturn;
	}

	/**
	 * Shorthand that leaves the combined zone number at -1.
	 */
	public ZoneEdge createSelfEdge(NodeGroupGraphCell currentDiffuserNode, int liveThenSavedZoneNumber, int liveZoneNumber, boolean bRoot, boolean useSavedZoneIxs) {
		return createSelfEdge(currentDiffuserNode, liveThenSavedZoneNumber, liveZoneNumber, -1, bRoot, useSavedZoneIxs);
	}

	/**
	 * Builds a loop on the group's port (child 0), logs it and sets its colour and label. With
	 * bRoot it is inserted and sent behind the other cells; without it the caller must insert it,
	 * as createUnconfiguredNggc does together with the cell.
	 */
	public ZoneEdge createSelfEdge(NodeGroupGraphCell currentDiffuserNode, int liveThenSavedZoneNumber, int liveZoneNumber, int zoneNumber, boolean bRoot, boolean useSavedZoneIxs) {
		ZoneEdge newSelfEdge = new ZoneEdge(liveThenSavedZoneNumber, liveZoneNumber, zoneNumber);
		NetworkPanel.loggerForDraw.writeInfo(newSelfEdge.toString());
		TreeNode rootNode = currentDiffuserNode.getChildAt(0);
		newSelfEdge.setSource(currentDiffuserNode.getChildAt(0));
		newSelfEdge.setTarget(currentDiffuserNode.getChildAt(0));
		newSelfEdge.updateLineColorAndLabelNumber(false);

		if (bRoot) {
			insertEdge(newSelfEdge, rootNode, rootNode);
			toBack(new Object[]{newSelfEdge});
		}
		return newSelfEdge;
	}

	/**
	 * Adds a loop only if the port would have no edges once the listed edges are gone. A
	 * saved-only group in a workspace that is not online takes its saved zone from the workspace.
	 * Any other group gets zone 0 and is marked changed.
	 */
	public void createSelfEdgeIfNeeded(GraphModel model, NodeGroupPort srcPort, ZoneEdge curEdge, List<ZoneEdge> toRemove) {
		NodeGroupGraphCell ngc = (NodeGroupGraphCell) model.getParent(srcPort);
		if (srcPort.willPortContainZeroEdgesAfterDelete(toRemove)) {
			DefaultGraphCell souceRootPort = (DefaultGraphCell) ngc.getChildAt(0);
			NodeGroupBase nodeGroup = ngc.getGroupObject();
			if (ngc.getGroupObject().isSavedOnly() && !Workspace.workspace.ixsOnline()) {
				ZoneEdge selfEdge2 = createSelfEdge(ngc, -1, -1, Workspace.workspace.getSavedZoneForNodeGroupHostNode(ngc.getUniqueNode()), true, true);
			} else {
				ZoneEdge selfEdge2 = createSelfEdge(ngc, -1, -1, 0, true, true);
				selfEdge2.setChanged(true);
			}
		}
	}

	/**
	 * Lists the group cells held directly at the model root, in root order.
	 */
	public ArrayList<NodeGroupGraphCell> getAllNodeGroupGraphCells() {
		ArrayList<NodeGroupGraphCell> toReturn = new ArrayList();
		Object root;
		for (int i = 0; i < graphModel.getRootCount(); i++) {
			root = graphModel.getRootAt(i);
			if (root instanceof NodeGroupGraphCell) {
				toReturn.add((NodeGroupGraphCell) root);
			}
		}
		return toReturn;
	}

	/**
	 * Removes edges that are not attached to matched groups on both sides. Stranded ends get
	 * replacement loops before the removal.
	 */
	private void removeAllEdgesAttachedToNoneMatchedNodes() {
		ArrayList<ZoneEdge> zoneEdges = getAllZoneEdges();
		ArrayList<ZoneEdge> toRemove = new ArrayList();
		for (ZoneEdge curEdge : zoneEdges) {
			if (!curEdge.isAttachedToMatchedNggcOnBothSides()) {
				toRemove.add(curEdge);
			}
		}
		GraphModel model = getModel();
		for (ZoneEdge curEdge : toRemove) {
			NodeGroupPort srcPort = (NodeGroupPort) curEdge.getSource();
			NodeGroupPort trgPort = (NodeGroupPort) curEdge.getTarget();
			createSelfEdgeIfNeeded(model, srcPort, curEdge, toRemove);
			createSelfEdgeIfNeeded(model, trgPort, curEdge, toRemove);
		}
		model.remove(toRemove.toArray());
	}

	/**
	 * Logs each changed edge's info, numbered from 1, in cell order.
	 */
	public void displayChangedLinks() {
		ZoneEdge curEdge;
		Object[] objs = this.getCells(false, false, false, true);
		int c = 1;
		for (int i = 0; i < objs.length; i++) {
			curEdge = (ZoneEdge) objs[i];
			if (curEdge.isChanged()) {
				NetworkPanel.loggerForDraw.writeInfo(c + " " + curEdge.getInfo());
				c++;
			}
		}
	}

	/**
	 * One link to redraw: source and target nodes plus the zone numbers read from the edge it
	 * replaces.
	 */
	public class LinkInfo {

		int liveZoneNumber = -1;
		int savedZoneNumber = -1;
		UniqueNode srcNode = null;
		UniqueNode trgNode = null;

		public LinkInfo(int curLiveZN, int curSavedZN, UniqueNode srcNode, UniqueNode trgNode) {
			this.liveZoneNumber = curLiveZN;
			this.savedZoneNumber = curSavedZN;
			this.srcNode = srcNode;
			this.trgNode = trgNode;
		}

		/**
		 * Compares only source and target, so links between the same pair in the same direction
		 * are equal whatever their zone numbers.
		 */
		@Override
		public boolean equals(Object o) {
			LinkInfo linkInfo = (LinkInfo) o;
			if (linkInfo.srcNode.equals(srcNode) && linkInfo.trgNode.equals(trgNode)) {
				return true;
			}
			return false;
		}
	}
}
