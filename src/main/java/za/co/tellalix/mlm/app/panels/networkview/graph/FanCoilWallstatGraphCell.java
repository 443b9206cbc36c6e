/*
 * Graph cell whose user object is a NodeInfo. getFanCoilWallStatNode unwraps it and casts the
 * wrapped node, which throws if the node is another type.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import za.co.tellalix.bacs.net.mlm.FanCoilWallStatNode;

public class FanCoilWallstatGraphCell extends TempGraphCell {

	public FanCoilWallstatGraphCell(NodeInfo nodeInfo) {
		super(nodeInfo);
	}

	public FanCoilWallStatNode getFanCoilWallStatNode() {
		return (FanCoilWallStatNode) ((NodeInfo) this.getUserObject()).getNode();
	}

}
