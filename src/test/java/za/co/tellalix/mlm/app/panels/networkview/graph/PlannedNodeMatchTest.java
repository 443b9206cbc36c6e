/*
 * Drives PhysicalNetworkView and FlatNetworkView over a BacsGraphModel without showing a window,
 * after loading the data description and installing a fresh Workspace. The first test places a
 * planned diffuser and stores it as a descriptor on a Section. It then matches a live diffuser to
 * it and rebuilds the descriptors and zone edge orders, to check that the live serial takes the
 * planned node's position and zone. The second test draws a FlowNode in the flat view and uses
 * shows to search the rendered component tree for a label with its serial. dropWorkspace clears
 * the static workspace after each test.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.geom.Point2D;
import java.util.UUID;

import javax.swing.JLabel;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.junit.After;
import org.junit.Test;

import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.FlowNode;
import za.co.tellalix.bacs.net.mlm.NodeWithXYIndexes;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.ResourceManager;

/**
 * Offline nodes and matching: a planned diffuser added in the network view is kept as a descriptor of the
 * section; matching a live diffuser to it puts the live serial in its place and its zone. A flow
 * node drawn in the flat view shows its own serial number.
 */
public class PlannedNodeMatchTest
{
	@After
	public void dropWorkspace()
	{
		// Workspace.workspace is static; clearing it keeps one test's workspace from reaching the
		// next.
		Workspace.workspace = null;
	}

	@Test
	public void aMatchGivesTheLiveSerialThePlannedNodesPlaceAndZone() throws Exception
	{
		ResourceManager.iconAbsPath = "/za/co/tellalix/mlm/app/resources/icon/";
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(
				PlannedNodeMatchTest.class.getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		BacsGraphModel model = new BacsGraphModel(null, null);
		PhysicalNetworkView view = new PhysicalNetworkView(null, model, new BacsCellViewFactory(), true);
		// Ties a JGraph to the same model and view and stores it in the view's public graph field.
		view.graph = new JGraph(model, view);
		Workspace.workspace = new Workspace();
		Section section = new Section(UUID.randomUUID());

		NodeGroupGraphCell planned = view.createUnconfiguredDiffuserNggc(1, "30000005", true, true);
		// The new cell's host node must report the ch string C2.
		assertEquals("C2", planned.getHostNode().getChString());
		// Puts the cell at x 400, y 300 with a 100 by 100 size; the x of 400 is what the
		// descriptor checks compare against, with zero tolerance.
		view.positionAndSizeGraphCell(planned, new Point2D.Double(400, 300), 100, 100);
		view.buildOfflineNodeGroupHostDescriptorsAndSetOnSection(section, false);
		assertEquals(400, section.getNodeGroupHostNodeDescriptor(NodeType.NodeTypes.Diffuser, "30000005").getPosition().getX(), 0);

		DiffuserNodeGroup liveGroup = DiffuserNodeGroup.createUnconfiguredNodeGroup(0, "20000002");
		// Marked live so that it enters the match as the live side.
		liveGroup.live = true;
		NodeGroupGraphCell live = view.createAndDrawDiffuserNggcAndPositionToDefaultLocation(liveGroup);
		view.matchLiveNodeWithOfflineOrUnConfigured(live.getUniqueNode(), planned.getUniqueNode());
		// The descriptors are rebuilt after the match, so the section reflects the state after
		// matching.
		view.buildOfflineNodeGroupHostDescriptorsAndSetOnSection(section, false);

		// The planned serial has lost its descriptor, and the live serial 20000002 now sits at the
		// planned x of 400.
		assertNull(section.getNodeGroupHostNodeDescriptor(NodeType.NodeTypes.Diffuser, "30000005"));
		assertEquals(400, section.getNodeGroupHostNodeDescriptor(NodeType.NodeTypes.Diffuser, "20000002").getPosition().getX(), 0);
		// The values of the zone edge order map, as text, must show one zone 0 whose order holds
		// the live serial's entry twice, so the match also gave it the planned node's zone.
		assertEquals("[{0=[20000002-10, 20000002-10]}]", view.buildAndSetZoneEdgeOrdersOnSection(null, false).values().toString());
	}

	@Test
	public void aFlowNodeInTheFlatViewShowsItsSerial() throws Exception
	{
		ResourceManager.iconAbsPath = "/za/co/tellalix/mlm/app/resources/icon/";
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(
				PlannedNodeMatchTest.class.getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		Workspace.workspace = new Workspace();
		BacsGraphModel model = new BacsGraphModel(null, null);
		FlatNetworkView view = new FlatNetworkView(null, model, new BacsCellViewFactory(), true);
		JGraph graph = new JGraph(model, view);
		FlowNode flow = new FlowNode(0, 3, new int[0]);
		// The serial is set on the node before it is drawn, so the label can only come from the
		// node itself.
		flow.setSerialNo("40000007");

		view.updateNode(new NodeWithXYIndexes(flow, 0, 0));
		// With create set to false, JGraph's getMapping returns null when the cell has no view, so
		// a missing cell fails here with a NullPointerException.
		CellView cellView = view.getMapping(view.getGraphCellForNode(flow), false);

		// Asks for the renderer with selected, focus and preview all false, then searches it for
		// the serial.
		assertTrue(shows((Container) cellView.getRendererComponent(graph, false, false, false), "40000007"));
	}

	/**
	 * Depth-first search that returns true as soon as any JLabel at any depth below c has exactly
	 * that text; because && binds tighter than ||, each branch of the condition is checked on its
	 * own.
	 */
	private static boolean shows(Container c, String text)
	{
		for (Component child : c.getComponents())
			if (child instanceof JLabel && text.equals(((JLabel) child).getText())
					|| child instanceof Container && shows((Container) child, text))
				return true;
		// An empty container, or one with no matching label below it, gives false.
		return false;
	}
}
