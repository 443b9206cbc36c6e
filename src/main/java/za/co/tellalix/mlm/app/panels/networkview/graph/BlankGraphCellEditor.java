/*
 * DefaultGraphCellEditor gets its working editor from createGraphCellEditor. That editor ignores
 * graph, cell and selection and returns the same empty panel each time.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;

/**
 * Graph cell editor for cells that have nothing to edit: it shows an empty panel.
 */
public class BlankGraphCellEditor extends DefaultGraphCellEditor {

	protected GraphCellEditor createGraphCellEditor() {
		return new RealCellEditor();
	}

	private class RealCellEditor extends AbstractCellEditor implements GraphCellEditor {

		/**
		 * Made once per editor and reused for every cell.
		 */
		private JPanel editorComponent = new JPanel();

		public Component getGraphCellEditorComponent(JGraph graph, Object value, boolean isSelected) {
			return editorComponent;
		}

		public Object getCellEditorValue() {
			// Null, since the empty panel holds nothing to edit.
			return null;
		}
	}
}
