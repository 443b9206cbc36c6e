package za.co.tellalix.mlm.app.panels.networkview.graph;

import za.co.tellalix.bacs.net.mlm.NodeType;

/**
 * Gives out the next free serial and reports whether a serial is already used for a node type.
 */
public interface UniqueSerialChecker {
	public String getNextAvailableSerial();
	/**
	 * @param nt - the node type
	 * @param serial - the serial to check
	 */
	public boolean containsNodeGroupSerial(NodeType.NodeTypes nt, String serial);
}
