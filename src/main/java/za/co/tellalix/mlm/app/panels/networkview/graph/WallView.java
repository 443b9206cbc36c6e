/*
 * Vertex view for wall cells. Every instance shares one static WallstatRenderer and one static
 * MotorEditor, so state held in either is common to all wall views.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.VertexView;

public class WallView extends VertexView {

	/** Renderer shared by all wallstat views.
	 */
	protected static WallstatRenderer renderer = new WallstatRenderer();


	@Override
	public GraphCellEditor getEditor() {
		return cellEditor;
	}

	public static transient GraphCellEditor cellEditor = new MotorEditor();

	public WallView() {
		super();
	}

	public WallView(Object cell) {
		super(cell);
	}

	public CellViewRenderer getRenderer() {
		return renderer;
	}

}
