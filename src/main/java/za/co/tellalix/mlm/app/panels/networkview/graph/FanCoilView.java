/*
 * Graph view for fan-coil cells. All instances return one static FanCoilRenderer, which is shared
 * across every cell these views draw.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.CellViewRenderer;

public class FanCoilView extends NodeView {

	protected static FanCoilRenderer renderer = new FanCoilRenderer();
	
	public FanCoilView() {
		
	}
	
	/**
	 * Construction of FanCoilView for the given cell.
	 */
	public FanCoilView(Object cell) {
		super(cell);
	}
	
	public CellViewRenderer getRenderer() {
		return renderer;
	}

}
