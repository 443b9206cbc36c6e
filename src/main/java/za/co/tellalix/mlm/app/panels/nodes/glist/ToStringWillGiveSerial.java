/*
 * Wraps a node so a table cell shows its serial number through toString and sorts by comparing
 * serial strings lexicographically; any exception while comparing is printed and the pair counts
 * as equal.
 */
package za.co.tellalix.mlm.app.panels.nodes.glist;

import za.co.tellalix.bacs.net.mlm.Node;

public class ToStringWillGiveSerial implements Comparable {

	public Node node=null;
	public ToStringWillGiveSerial(Node n){
		node=n;
	}
	@Override
	public String toString() {
		return node.getSerialNumber();
	}
	@Override
	public int compareTo(Object arg0) {
		int out=0;
		try{
			out=this.node.getSerialNumber().compareTo(((ToStringWillGiveSerial)arg0).node.getSerialNumber());
		}catch (Exception e){
			e.printStackTrace();
		}
		return out;
	}
}
