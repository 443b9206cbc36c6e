package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.UIManager;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;

/**
 * Graph cell editor that edits the setpoint of a node group cell in a NodeGroupEditorPanel.
 */
public class DiffuserNodeGroupEditor extends DefaultGraphCellEditor {

	protected GraphCellEditor createGraphCellEditor() {
		return new RealCellEditor();
	}

	private class RealCellEditor extends AbstractCellEditor implements GraphCellEditor {

		/**
		 * One panel per editor, reused for every cell it edits.
		 */
		private NodeGroupEditorPanel editorComponent = new NodeGroupEditorPanel(this);

		public Component getGraphCellEditorComponent(JGraph graph, Object value, boolean isSelected) {
			// Other values keep the previous cell and panel contents.
			if (value instanceof NodeGroupGraphCell) {
				editorComponent.installAttributes(graph, (NodeGroupGraphCell) value, true);
			}
			editorComponent.setBorder(UIManager.getBorder("Tree.editorBorder"));
			return editorComponent;
		}

		/**
		 * The panel writes the setpoint itself, so editing gives no value back.
		 */
		public Object getCellEditorValue() {
			return null;
		}
	}
}
