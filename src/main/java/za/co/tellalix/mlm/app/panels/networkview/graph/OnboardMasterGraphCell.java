/*
 * Graph cell whose user object is a NodeInfo; getOnboardMasterNode casts that NodeInfo's node to
 * OnboardMasterNode and throws for any other node type.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import za.co.tellalix.bacs.net.mlm.OnboardMasterNode;

public class OnboardMasterGraphCell extends TempGraphCell {

    public OnboardMasterGraphCell(NodeInfo nodeInfo) {
        super(nodeInfo);
    }

    public OnboardMasterNode getOnboardMasterNode() {
        return (OnboardMasterNode)(Object)((NodeInfo)getUserObject()).getNode();
    }
}
