/*
 * Node graph cell for Pcd nodes, built from a NodeInfo and adding no behaviour of its own.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

public class PcdGraphCell extends NodeGraphCell {

    public PcdGraphCell(NodeInfo nodeInfo) {
        super(nodeInfo);
    }
}
