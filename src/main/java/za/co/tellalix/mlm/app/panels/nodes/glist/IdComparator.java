/*
 * Orders nodes by ascending id, using the difference of the two ids as the comparison result.
 */
package za.co.tellalix.mlm.app.panels.nodes.glist;

import java.util.Comparator;

import za.co.tellalix.bacs.net.mlm.Node;

public class IdComparator implements Comparator<Node> {

	@Override
	public int compare(Node arg0, Node arg1) {
		
		int out = arg0.getId() - arg1.getId();
		
		return out;
	}

}
