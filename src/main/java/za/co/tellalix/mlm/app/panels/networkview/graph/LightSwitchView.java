/*
 * Vertex view for light switch cells that otherwise acts as a NodeView but returns the one static
 * LightSwitchRenderer from getRenderer for drawing.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.CellViewRenderer;

public class LightSwitchView extends NodeView {

	/**
	 * Every LightSwitchView shares this one renderer.
	 */
	protected static LightSwitchRenderer renderer = new LightSwitchRenderer();

	public LightSwitchView() {
		super();
	}

	public LightSwitchView(Object cell) {
		super(cell);
	}

	@Override
	public CellViewRenderer getRenderer() {
		return renderer;
	}
}
