/*
 * Supplies the cell view for access point node groups, with one static renderer shared by every
 * instance and an editor chosen by the edit-mode flag in NodeGroupView.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphCellEditor;

public class AccessPointNodeGroupView extends NodeGroupView {
	
    protected static AccessPointNodeGroupRenderer renderer = new AccessPointNodeGroupRenderer();
	
	private static transient GraphCellEditor defaultCellEditor = new BlankGraphCellEditor();
	
	/**
	 * Editor used while in edit mode.
	 */
	private static transient GraphCellEditor matchCellEditor = new NodeGroupMatchEditor();
	
	static {
			// Sets the inherited static editor once, when this class is first loaded.
			cellEditor = defaultCellEditor;
	}	
	public AccessPointNodeGroupView(){
		super();
	}
	
	public AccessPointNodeGroupView(Object cell){
		super(cell);
	}

	@Override
	public GraphCellEditor getEditor()
	{
		// The flag is static, so changing it switches editors for every view at once.
		if (NodeGroupView.inEditMode)
		return matchCellEditor;
		else		
		return defaultCellEditor;
	}

	public CellViewRenderer getRenderer() {
		return renderer;
	}

}
