/*
 * Supplies the cell view for fan coil node groups. It has one shared fan coil renderer and reuses
 * the diffuser editor as the default; the match editor is returned instead while the inherited
 * inEditMode flag is set.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphCellEditor;

public class FanCoilNodeGroupView extends NodeGroupView {	
	
	protected static FanCoilNodeGroupRenderer renderer = new FanCoilNodeGroupRenderer();
	private static transient GraphCellEditor defaultCellEditor = new DiffuserNodeGroupEditor();
	private static transient GraphCellEditor matchCellEditor = new NodeGroupMatchEditor();
	
	static {
		// This writes the same static cellEditor field inherited from the superclass, so the value
		// shared by all subclasses depends on which class's static block runs last.
		cellEditor = defaultCellEditor;
	}

	public GraphCellEditor getEditor() {
		if (inEditMode)
			return matchCellEditor;
		return defaultCellEditor;
	}

	public CellViewRenderer getRenderer() {
		return renderer;
	}

	public FanCoilNodeGroupView() {
		super();
	}

	public FanCoilNodeGroupView(Object userObject) {
		super(userObject);
	}

}
