/*
 * Wall graph cell whose node info is expected to wrap a WallStatNode; the getter casts to it.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import za.co.tellalix.bacs.net.mlm.WallStatNode;

public class WallGraphCell extends TempGraphCell {


	public WallGraphCell(NodeInfo ni) {
		super(ni);
	}

	public WallStatNode getWallStatNode() {
		return (WallStatNode) ((NodeInfo) getUserObject()).getNode();
	}

}
