/*
 * Vertex view for onboard master cells that makes JGraph draw them with one shared
 * OnboardMasterRenderer and edit them with one shared NodeEditor; both fields are static, so every
 * view uses the same instances.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.VertexView;

public class OnboardMasterView extends VertexView {

    protected static OnboardMasterRenderer renderer = new OnboardMasterRenderer();
    public static transient GraphCellEditor cellEditor = new NodeEditor();

    public GraphCellEditor getEditor() {
        return cellEditor;
    }

    public OnboardMasterView() { }

    public OnboardMasterView(Object obj) {
        super(obj);
    }

    public CellViewRenderer getRenderer() {
        return renderer;
    }
}
