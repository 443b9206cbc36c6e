/*
 * Holds the NodeGroupBase entries of one loop number and records the channel of the most recently
 * added group. All access to the list is synchronized on the Loop instance. The getNode overloads
 * are not synchronized themselves but go through the synchronized getAllNodesOfType. Lookups
 * search by equals, by UniqueNode membership, or by serial and type code, and return null when
 * nothing matches.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class Loop {
	@XmlElement(required = true)
	private List<NodeGroupBase> nodeGroups;
	@XmlElement(required = true)
	private int channelNumber;
	private int loopNumber;

	/**
	 * -1 marks an unset channel and loop number.
	 */
	private Loop() {
		this.channelNumber = -1;
		this.loopNumber = -1;
		this.nodeGroups = new ArrayList<NodeGroupBase>();
	}

	public Loop(int loopNumber) {
		this.channelNumber = -1;
		this.loopNumber = -1;
		this.setLoopNumber(loopNumber);
		this.nodeGroups = new ArrayList<NodeGroupBase>();
	}

	public synchronized void setLoopNumber(int loopNumber) {
		this.loopNumber = loopNumber;
	}

	public synchronized int getLoopNumber() {
		return this.loopNumber;
	}

	public synchronized void addNodeGroup(NodeGroupBase pNg) {
		// Duplicates are detected with equals. The channel is updated only when a group is
		// actually added, so it follows the last added group.
		if (getNodeGroup(pNg) == null) {
			this.nodeGroups.add(pNg);
			this.channelNumber = pNg.getChannel();
		}
	}

	/**
	 * Adds without a duplicate check, so the same group can appear twice.
	 */
	public synchronized void addZnNodeGroup(NodeGroupBase pNg) {
		this.nodeGroups.add(pNg);
		this.channelNumber = pNg.getChannel();
	}

	public synchronized String toString() {
		String serials = "[ ";
		for (NodeGroupBase curNg : this.nodeGroups) {
			serials += curNg.getHostNodeSerial() + " ";
		}
		serials += "]";

		// The channel is shown as channelNumber + 1. For example, loop 3 on channel 0 with serials
		// A and B prints "Loop '3' Channel '1' [ A B ]", and an unset channel prints 0.
		String formatted = String.format("Loop '%d' Channel '%d' %s",
				this.loopNumber, this.channelNumber + 1, serials);

		return formatted;
	}

	/**
	 * 
	 * @param ngb
	 * @return null if the ngb does not exist in this Loop.
	 */
	public synchronized NodeGroupBase getNodeGroup(
			NodeGroupBase ngb) {
		for (NodeGroupBase ng : this.nodeGroups) {
			if (ng.equals(ngb)) {
				return ng;
			}
		}
		return null;
	}
	
	public synchronized NodeGroupBase getNodeGroupByArrayIndex(
			int index) {
		NodeGroupBase retng = null;
		// A negative index passes this check and reaches List.get, which throws.
		if(this.nodeGroups.size() > index)
		{
			retng = this.nodeGroups.get(index);
		}
		return retng;
	}

	public synchronized NodeGroupBase getNodeGroupFromDiffuserSerial(UniqueNode node) {
		if(this.nodeGroups == null) return null;
		for (NodeGroupBase ng : this.nodeGroups) {
			if (ng.isNode(node)) {
				return ng;
			}
		}
		return null;
	}

	public synchronized int getNumGroups() {
		return this.nodeGroups.size();
	}

	public synchronized void reset() {
		// Each group is reset before the list is cleared.
		for (NodeGroupBase ng : this.nodeGroups) {
			ng.reset();
		}
		this.nodeGroups.clear();
	}

	public synchronized void removeNodeGroupBySerial(UniqueNode serial) {
		NodeGroupBase ng = getNodeGroupFromDiffuserSerial(serial);
		if(this.nodeGroups != null)
		{
			// If no group matches, remove(null) removes nothing unless the list holds a null
			// entry.
			this.nodeGroups.remove(ng);
		}
	}

	public synchronized int getChannelNumber() {
		return this.channelNumber;
	}

	/**
	 * Returns the internal list rather than a copy, so changes made by the caller alter this loop.
	 */
	public synchronized List<NodeGroupBase> getNodeGroups() {
		return this.nodeGroups;
	}
	
	public synchronized ArrayList<TempNode> getAllTempNodes(){
		List<NodeGroupBase> ngs = this.getNodeGroups();// synchronized already
		ArrayList<TempNode> tns = new ArrayList<TempNode>();
		for(NodeGroupBase nodeGroup : ngs){
			// Only DiffuserNodeGroup entries contribute temperature nodes, and other group types
			// are skipped.
			if(nodeGroup instanceof DiffuserNodeGroup)
			{
				tns.addAll(((DiffuserNodeGroup)nodeGroup).getTempSettingsNodes());
			}
		}
		return tns;
	}
	
	/**
	 * Synchronized on this loop. Results are grouped by type in argument order, and a type passed twice
	 * yields its nodes twice.
	 */
	public synchronized ArrayList<Node> getAllNodesOfType(int... nodeType){
		List<NodeGroupBase> ngs = this.getNodeGroups();// synchronized already
		ArrayList<Node> tns = new ArrayList<Node>();
		for(int i = 0; i < nodeType.length; i++){
			for(NodeGroupBase nodeGroup : ngs){	
				// Each group adds at most one node per requested type.
				Node node = nodeGroup.getNodeOfType(nodeType[i]);
				if(node != null)
				{
					tns.add(node);
				}
			}
		}
		return tns;
	}
	
	public Node getNode(Node node)
	{
		return this.getNode(node.getSerialNumber(), node.getTypeCode());
	}
	
	public Node getNode(UniqueNode node)
	{
		return this.getNode(node.serial, node.typeCode);
	}
	
	public Node getNode(String serialNumber, int typeCode)
	{
		ArrayList<Node> allNodesOfType = this.getAllNodesOfType(typeCode);
		for(Node node : allNodesOfType){
			// The first node with a matching serial is returned, and later matches are ignored.
			if(node.getSerialNumber().equals(serialNumber))
			{
				return node;
			}
		}
		return null;
	}
}
