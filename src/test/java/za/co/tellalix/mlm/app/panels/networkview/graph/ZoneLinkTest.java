/*
 * Builds a PhysicalNetworkView with four unconfigured diffusers and links the second to the third
 * and the fourth with ZoneEdges. It then sends MarqueeHandler a mouse release, with its first and
 * next ports set by hand to the free diffuser and to the linked one. Passing means the free
 * diffuser's port has no edges afterwards.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;

import org.jgraph.JGraph;
import org.jgraph.graph.PortView;
import org.junit.After;
import org.junit.Test;

import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.ResourceManager;

/**
 * Dragging a link in the network view from a diffuser without a zone to one whose port already
 * joins two zones: no zone can be chosen, so no link is drawn.
 */
public class ZoneLinkTest
{
	@After
	public void dropWorkspace()
	{
		// Clears the static workspace so that later tests start without it.
		Workspace.workspace = null;
	}

	@Test
	public void aLinkWithNoZoneToUseIsNotDrawn() throws Exception
	{
		ResourceManager.iconAbsPath = "/za/co/tellalix/mlm/app/resources/icon/";
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(
				ZoneLinkTest.class.getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		BacsGraphModel model = new BacsGraphModel(null, null);
		PhysicalNetworkView view = new PhysicalNetworkView(null, model, new BacsCellViewFactory(), true);
		view.graph = new JGraph(model, view);
		Workspace.workspace = new Workspace();
		NodeGroupGraphCell free = view.createUnconfiguredDiffuserNggc(1, "30000001", true, false);
		NodeGroupGraphCell twoZones = view.createUnconfiguredDiffuserNggc(2, "30000002", true, false);
		view.insertEdge(new ZoneEdge(-1, -1, 3), twoZones.getPort(), view.createUnconfiguredDiffuserNggc(3, "30000003", true, false).getPort());
		// Two edges on the same port give that diffuser its two zones.
		view.insertEdge(new ZoneEdge(-1, -1, 4), twoZones.getPort(), view.createUnconfiguredDiffuserNggc(4, "30000004", true, false).getPort());

		MarqueeHandler handler = new MarqueeHandler(view.graph);
		// Setting firstPort and nextPort directly stands in for a drag, so mouseReleased acts as
		// if the drag had ended on those ports.
		handler.firstPort = (PortView) view.getMapping(free.getPort(), false);
		handler.nextPort = (PortView) view.getMapping(twoZones.getPort(), false);
		handler.mouseReleased(new MouseEvent(view.graph, MouseEvent.MOUSE_RELEASED, 0, 0, -500, -500, 1, false));

		// No edge on the free port means mouseReleased inserted no link.
		assertEquals(0, free.getPort().getEdges().size());
	}
}
