/*
 * JGraph cell editor whose inner editor creates one MotorEditorPanel. It returns that same panel
 * for every cell, whatever graph, value or selection flag is passed in.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Component;

import javax.swing.AbstractCellEditor;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;

public class MotorEditor extends DefaultGraphCellEditor {

    /**
     * DefaultGraphCellEditor calls this to get the inner editor that supplies the component. Here
     * that is the nested RealCellEditor.
     */
    protected GraphCellEditor createGraphCellEditor() {
        return new RealCellEditor();
    }

    private class RealCellEditor extends AbstractCellEditor implements GraphCellEditor {

    	private MotorEditorPanel editorComponent;

        public RealCellEditor() {
            this.editorComponent = new MotorEditorPanel();
        }

        /** Return the editor component */
        public Component getGraphCellEditorComponent(JGraph graph, Object value, boolean isSelected) {
            return editorComponent;
        }

        /** Return the current editor value */
        public Object getCellEditorValue() {
            // The edit yields no value: null is returned whatever the panel holds.
            return null;
        }
    }
}
