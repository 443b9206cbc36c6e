/*
 * Marks a node graph cell as a temperature cell kind while adding no behaviour of its own.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

public class TempGraphCell extends NodeGraphCell {

	public TempGraphCell(NodeInfo ni) {
		super(ni);
	}

}
