package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.VertexView;

/**
 * Vertex view for flow cells. Every instance returns the same static renderer and the same static
 * editor, which stays null unless assigned.
 */
public class FlowView extends VertexView{

	// Static Data Members
	/** Renderer for flow cells. */
	protected static FlowRenderer renderer = new FlowRenderer();

	// Returns the shared editor
	public GraphCellEditor getEditor() {
		return cellEditor;
	}

	/** Used as the editor for this cell. */
	public static transient GraphCellEditor cellEditor = null;

	/**
	 * Constructs a flow view.
	 */
	public FlowView() {
		super();
	}

	public FlowView(Object cell) {
		super(cell);
	}

	/**
	 * Returns the renderer for this view. This object is used to set up and
	 * paint the view on demand.
	 */
	public CellViewRenderer getRenderer() {
		return renderer;
	}


}
