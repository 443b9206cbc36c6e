package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.VertexView;

public class FanCoilWallstatView extends VertexView {
	/**
	 * All FanCoilWallstatView instances share one static renderer, so they never render
	 * concurrently with separate state.
	 */
	protected static FanCoilWallstatRenderer renderer = new FanCoilWallstatRenderer();

	/** Pump up the editor by using a MotorEditor. */
	public static transient GraphCellEditor cellEditor = new MotorEditor();
	
	/** Return this views editor. */
	public GraphCellEditor getEditor() {
		// The editor is also a single static instance shared by every view of this type.
		return cellEditor;
	}

	public FanCoilWallstatView() {
		
	}
	
	/**
	 * Construction of FanCoilWallstatView for the given cell.
	 */
	public FanCoilWallstatView(Object cell) {
		super(cell);
	}
	
	public CellViewRenderer getRenderer() {
		return renderer;
	}

}
