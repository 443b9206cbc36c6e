/*
 * Orders nodes by ascending channel number, using the difference of the two channel numbers as the
 * result.
 */
package za.co.tellalix.mlm.app.panels.nodes.glist;

import java.util.Comparator;

import za.co.tellalix.bacs.net.mlm.Node;

public class ChannelComparator implements Comparator<Node> {

	@Override
	public int compare(Node arg0, Node arg1) {
		return arg0.getChannelNumber() - arg1.getChannelNumber();
	}

}
