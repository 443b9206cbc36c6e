/*
 * Supplies JGraph with one shared RealCellEditor, built once with an empty list, as its inner
 * editor.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.util.ArrayList;

import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;

public class ZoneEdgeEditor extends DefaultGraphCellEditor {

	public static RealCellEditor realCellEditor = new RealCellEditor(new ArrayList<>());
	
	@Override
	protected GraphCellEditor createGraphCellEditor() {
		// The field is static, so every ZoneEdgeEditor gets this same instance.
		return ZoneEdgeEditor.realCellEditor;
	}
}
