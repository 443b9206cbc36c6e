package za.co.tellalix.mlm.app.panels.networkview.graph;

/**
 * Graph cell for a light switch node.
 */
public class LightSwitchGraphCell extends NodeGraphCell {

	/**
	 * @param info Node information.
	 */
	public LightSwitchGraphCell(NodeInfo info) {
		// This adds no state or behaviour of its own; everything comes from NodeGraphCell.
		super(info);
	}
	
}
