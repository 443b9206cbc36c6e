package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Graphics;

import org.jgraph.graph.EdgeRenderer;

/** uses default edge renderer paint / draw color */
public class ZoneEdgeRenderer extends EdgeRenderer {

	boolean isLive = false;

	/**
	 * Painting is left to EdgeRenderer, so colours come from the attributes that ZoneEdge sets.
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}
}
