/*
 * Vertex view for access point cells; every instance returns the same static AccessPointRenderer.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.CellViewRenderer;

public class AccessPointView extends NodeView {
	protected static AccessPointRenderer renderer = new AccessPointRenderer();
	
	public AccessPointView() {
	}
	
	public AccessPointView(Object cell) {
		super(cell);
	}
	
	@Override
	public CellViewRenderer getRenderer() {
		return renderer;
	}
}
