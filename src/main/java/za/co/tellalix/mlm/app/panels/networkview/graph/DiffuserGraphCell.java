/*
 * Graph cell subtype that adds no behavior beyond NodeGraphCell.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

public class DiffuserGraphCell extends NodeGraphCell {

	/**
	 * Passes the node info unchanged to NodeGraphCell's constructor.
	 */
	public DiffuserGraphCell(NodeInfo n) {
		super(n);
	}
}
