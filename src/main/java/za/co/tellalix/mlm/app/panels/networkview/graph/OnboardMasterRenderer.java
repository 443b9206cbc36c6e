/*
 * Renderer for onboard master cells. It looks up the cell's value in the graph model and installs
 * attributes through TempRenderer only when that value is a NodeInfo whose node is an
 * OnboardMasterNode, then returns itself.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Component;

import javax.swing.JPanel;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;

import za.co.tellalix.bacs.net.mlm.OnboardMasterNode;

public class OnboardMasterRenderer extends TempRenderer {

    private JPanel panel;

    /**
     * For any other value nothing is installed, so the component keeps the attributes left by the
     * previous cell it rendered.
     */
    public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {
        Object obj = graph.getModel().getValue(view.getCell());
        if (obj instanceof NodeInfo) {
            NodeInfo nodeInfo = (NodeInfo)obj;
            if ((Object)nodeInfo.getNode() instanceof OnboardMasterNode) {
                installAttributes((OnboardMasterNode)(Object)nodeInfo.getNode(), graph, view, sel, focus, preview);
            }
        }
        return this;
    }

    /**
     * Passes every argument straight to TempRenderer.
     */
    public void installAttributes(Object object, JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {
        super.installAttributes(object, graph, view, sel, focus, preview);
    }
}
