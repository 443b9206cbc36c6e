/*
 * Orders nodes by ascending loop number, using the difference of their loop numbers.
 */
package za.co.tellalix.mlm.app.panels.nodes.glist;

import java.util.Comparator;

import za.co.tellalix.bacs.net.mlm.Node;

public class LoopNoComparator implements Comparator<Node> {

	@Override
	public int compare(Node arg0, Node arg1) {
		return arg0.getLoopNo() - arg1.getLoopNo();
	}

}
