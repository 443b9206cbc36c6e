/*
 * An edge view that gives every zone edge the same ZoneEdgeRenderer and ZoneEdgeEditor.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphCellEditor;

public class ZoneEdgeView extends EdgeView {
	
	/**
	 * One static renderer and one static editor are shared by all views, so neither can hold
	 * per-edge state.
	 */
	protected static ZoneEdgeRenderer renderer = new ZoneEdgeRenderer();
	
    public static transient GraphCellEditor cellEditor   =
        new ZoneEdgeEditor();

    public ZoneEdgeView()
    {
        super();
    }
    
    public ZoneEdgeView(Object cell)
    {
        super(cell);
    }

	@Override
	public GraphCellEditor getEditor()
    {
        return cellEditor;
    }

    public CellViewRenderer getRenderer()
    {
        return renderer;
    }

}
