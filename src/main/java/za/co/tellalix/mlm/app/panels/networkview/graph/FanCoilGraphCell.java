/*
 * A graph cell for fan coil nodes, built from NodeInfo exactly like NodeGraphCell.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

public class FanCoilGraphCell extends NodeGraphCell {
    public FanCoilGraphCell(NodeInfo nodeInfo) {
        super(nodeInfo);
    }
}
