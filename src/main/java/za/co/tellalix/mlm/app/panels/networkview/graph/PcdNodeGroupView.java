/*
 * Graph cell view for node groups that draws with one shared renderer and hands out one of two
 * shared editors, choosing the match editor whenever inEditMode is set and the default editor
 * otherwise.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphCellEditor;

public class PcdNodeGroupView extends NodeGroupView {

	protected static PcdNodeGroupRenderer renderer = new PcdNodeGroupRenderer();
	private static transient GraphCellEditor defaultCellEditor;
	private static transient GraphCellEditor matchCellEditor;

	static {
		defaultCellEditor = new DiffuserNodeGroupEditor();
		matchCellEditor = new NodeGroupMatchEditor();
		// Points the inherited cellEditor at the default editor, so it matches what getEditor
		// returns outside edit mode.
		cellEditor = defaultCellEditor;
	}

	@Override
	public GraphCellEditor getEditor() {
		// Checked on every call, so toggling inEditMode switches editors without rebuilding the
		// view.
		if (inEditMode)
			return matchCellEditor;
		return defaultCellEditor;
	}

	public PcdNodeGroupView() {
		super();
	}

	public PcdNodeGroupView(Object o) {
		super(o);
	}

	@Override
	public CellViewRenderer getRenderer() {
		return renderer;
	}
}
