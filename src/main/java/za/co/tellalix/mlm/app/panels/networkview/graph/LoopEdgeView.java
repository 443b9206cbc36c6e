package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.EdgeView;

/**
 * Edge view of an edge that loops back to the group it starts from; JGraphRouter moves its points
 * away from the diffuser groups it crosses.
 */
public class LoopEdgeView extends EdgeView {

	public LoopEdgeView() {
		super();
	}

	public LoopEdgeView(Object cell) {
		super(cell);
	}
}
