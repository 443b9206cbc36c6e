/*
 * Port view that gives each node group port a fixed port size of 20.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.PortView;

public class NodeGroupPortView extends PortView {

    public NodeGroupPortView(Object cell) {
        super(cell);
        setPortSize(20);
    }
}
