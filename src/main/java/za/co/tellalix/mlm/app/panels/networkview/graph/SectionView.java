/*
 * Makes JGraph show section cells as vertices drawn by SectionRenderer and edited with
 * SectionEditor.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.VertexView;

public class SectionView extends VertexView {
	
	/**
	 * Static, so every SectionView shares this single renderer.
	 */
	protected static SectionRenderer renderer = new SectionRenderer();

	/**
	 * Builds a new SectionEditor on each call instead of reusing one.
	 */
	public GraphCellEditor getEditor() {
		return new SectionEditor();
	}

	
	public SectionView() {
		super();
	}
	
	public SectionView(Object cell) {
		super(cell);
	}
	
	public CellViewRenderer getRenderer() {
		return renderer;
	}


	
}
