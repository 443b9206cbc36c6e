package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;

/**
 * Graph cell editor for section cells, backed by the inner editor below.
 */
public class SectionEditor extends DefaultGraphCellEditor {

	protected GraphCellEditor createGraphCellEditor() {
		return new RealCellEditor();
	}


	private class RealCellEditor    extends AbstractCellEditor
implements GraphCellEditor {

		private SectionEditorPanel editorComponent;

		public RealCellEditor() {
			// Create the component
			editorComponent = new SectionEditorPanel(this);
		}

		/**
		 * value must be a SectionGraphCell, or the cast throws.
		 */
		public Component getGraphCellEditorComponent(JGraph graph, Object value,
				boolean isSelected) {
			// Install the edited section cell
			editorComponent.installAttributes(graph,
					(SectionGraphCell) value, isSelected);
			return editorComponent;
		}

		/**
		 * Returns null, so nothing is written back to the cell.
		 */
		public Object getCellEditorValue() {
			return null;
		}

		/**
		 * Always reports success, without calling super, so editor listeners are not notified.
		 */
		public boolean stopCellEditing() {
			return true;
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			// Select the cell and request focus for its editor so that
			// keyboard events will be sent to the graph or component
			editorComponent.requestFocus();
			return super.shouldSelectCell(anEvent);
		}

		public void cancelCellEditing() {
			super.cancelCellEditing();
		}

	}

}
