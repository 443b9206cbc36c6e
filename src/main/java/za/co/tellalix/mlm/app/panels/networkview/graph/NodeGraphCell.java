/*
 * Base graph cell for a network node, wrapping a NodeInfo and exposing the cell's port and the
 * node itself.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.geom.Rectangle2D;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

public abstract class NodeGraphCell extends DefaultGraphCell {

    public NodeGraphCell(NodeInfo userObject) {
        super(userObject);
        GraphConstants.setChildrenSelectable(getAttributes(), true);
        GraphConstants.setOpaque(getAttributes(), true);
        // Every cell starts as a 2 by 2 box at the origin.
        GraphConstants.setBounds(getAttributes(), new Rectangle2D.Double(0, 0, 2, 2));
    }

    public DefaultPort getPort() {
        // The port is taken to be the first child; the method returns null when there are no
        // children or the first child is not a DefaultPort.
        if (children.size() > 0) {
            Object port = children.get(0);
            if (port instanceof DefaultPort) {
                return (DefaultPort) port;
            }
        }
        return null;
    }

    public Object getNode() {
        return ((NodeInfo) super.getUserObject()).getNode();
    }

}
