/*
 * Orders nodes by ascending type code, using the difference of their type codes.
 */
package za.co.tellalix.mlm.app.panels.nodes.glist;

import java.util.Comparator;

import za.co.tellalix.bacs.net.mlm.Node;

public class TypeCodeComparator implements Comparator<Node> {

	@Override
	public int compare(Node arg0, Node arg1) {
		return arg0.getTypeCode() - arg1.getTypeCode();
	}

}
