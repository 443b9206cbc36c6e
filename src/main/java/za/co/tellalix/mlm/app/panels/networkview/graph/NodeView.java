/*
 * Vertex view for node cells that hands JGraph one static, transient MotorEditor, shared by every
 * NodeView and skipped by serialization.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.VertexView;

public class NodeView extends VertexView {

    public static transient GraphCellEditor cellEditor = new MotorEditor();

    public GraphCellEditor getEditor() {
        return cellEditor;
    }

    public NodeView() { }

    public NodeView(Object obj) {
        super(obj);
    }

}
