/*
 * Gives JGraph a cell editor that edits nodes in a NodeEditorPanel. createGraphCellEditor hands
 * the base class a RealCellEditor. That editor loads the panel from the edited NodeGraphCell and
 * returns the panel as the editing component.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;

import za.co.tellalix.mlm.app.panels.networkview.NodeEditorPanel;

/**
 * A graph cell editor that edits nodes in a NodeEditorPanel
 */
public class NodeEditor extends DefaultGraphCellEditor {

    /**
     * creates the editor that supplies the NodeEditorPanel
     */
    protected GraphCellEditor createGraphCellEditor() {
        return new RealCellEditor();
    }

    private class RealCellEditor extends AbstractCellEditor implements GraphCellEditor {

        /**
         * One panel is built per editor and reused on every call, so it keeps whatever attributes
         * were last installed into it.
         */
        private NodeEditorPanel editorComponent = new NodeEditorPanel(this);

        public RealCellEditor() {
        }

        public Component getGraphCellEditorComponent(JGraph graph,
                Object value, boolean isSelected) {
            // Values that are not NodeGraphCells skip installAttributes, so the panel still shows
            // the previous cell's data.
            if (value instanceof NodeGraphCell) {
                NodeGraphCell cell = (NodeGraphCell) value;
                editorComponent.installAttributes(cell);
            }
            // The border is the look-and-feel's tree editor border and is reapplied on every call.
            Border border = UIManager.getBorder("Tree.editorBorder");
            editorComponent.setBorder(border);
            return editorComponent;
        }

        public Object getCellEditorValue() {
            return null;
        }
    }
}
