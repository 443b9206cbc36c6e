/*
 * JGraph vertex view for node groups that returns the inherited renderer field.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.VertexView;

public class NodeGroupView extends VertexView {
	
	/**
	 * Static, so one flag is shared by every view.
	 */
	static public boolean inEditMode = false;
	
	public NodeGroupView(){
					
	}	
	public NodeGroupView(Object o){
		super(o);
				
	}
	public CellViewRenderer getRenderer() {
		return renderer;
	}

}
