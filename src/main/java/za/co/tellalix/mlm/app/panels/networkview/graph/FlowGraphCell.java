/*
 * Node cell class that updateNode creates for nodes with type code 12.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

public class FlowGraphCell extends NodeGraphCell{

	public FlowGraphCell(NodeInfo nodeInfo) {
		super(nodeInfo);
	}

}
