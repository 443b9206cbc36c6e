/*
 * Wraps a single PCD node with its channel, group id, loop number and zone, and answers membership
 * and lookup queries for that one node. State is set through the constructor and setters and
 * cleared by reset. clone copies the whole group by a round trip through in-memory XML
 * serialization.
 */
package za.co.tellalix.bacs.net.mlm;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharXmlSerializer;

public class PcdNodeGroup extends NodeGroupBase{

	private LharLogger logger = new LharLogger(DiffuserNodeGroup.class);
	
	private static final long serialVersionUID = 4586899527854703781L;
	private PcdNode pcdNode=null;
	
	/**
	 * -1 marks no group, and reset returns the id to this value.
	 */
	private int groupId = -1;
	
	@XmlElement(required=true)
	private int loopNumber = 0;
	@XmlElement(required=true)
	private int zoneId = 0;
	
	@XmlElement(required=true)
	private int channelNo = -1;
	private String masterCtrlAddr = "blank";
	private String diffuserNodeSerial;
	
	public PcdNodeGroup(){}
	
	public PcdNodeGroup(String masterCtrlAddr, int channelNo, int groupId, PcdNode interfaceNode){
		super();
		this.masterCtrlAddr = masterCtrlAddr;
		this.channelNo = channelNo;
		this.setGroupId(groupId);
		this.sextPcdNode(interfaceNode);
	}

	@Override
	public synchronized String toString(){
		return "";
	}
	
	@Override
	public int getChannel(){
		return channelNo;
	}
	
	@Override
	public int getGroupId(){
		return groupId;
	}
	
	public synchronized PcdNode gextPcdNode(){
		return pcdNode;	
	}
	
	@Override
	public Node gextNode(){
		return pcdNode;
	}
	
	private void setGroupId(int pGroupId){
		groupId = pGroupId;
	}
	
	@Override
	public synchronized boolean isMember(Node pNode){
		// No node is a member when pcdNode is not set, for example after reset(). A node
		// is a member only if it is a PCD with the same id on the group's channel.
		if(pcdNode!=null && pcdNode.getChannelNumber()==channelNo){
			switch(pNode.getTypeCode()){
				case NodeType.PCD:
					if(pcdNode.getId()==pNode.getId()){
						return true;
					}
				default:
					break;
			}
		}
		
		return false;
	}
	
	@Override
	public synchronized Node getNode(int typeCode){
		// Only NodeType.PCD returns the node, which may be null after reset; every other code
		// gives null.
		switch(typeCode){
		case NodeType.PCD:
			return pcdNode;
		}
		
		return null;
	}
	
	public String getMasterCtrlAddr(){
		return masterCtrlAddr;
	}
	
	public synchronized int getLoopNumber(){
		return this.loopNumber;
	}
	
	public synchronized void setZoneLoop(int zoneLoop){
		loopNumber = zoneLoop;
		
	}
	
	public synchronized int getZoneId(){
		return zoneId;
	}
	
	public void setZone(int zn){
		zoneId = zn;
	}

	@Override
	public String getDiffuserNodeSerial() {
		// The live node's serial comes first, and the stored field is used only when no node is
		// set.
		if(pcdNode!=null)
			return pcdNode.getSerialNumber();
		return diffuserNodeSerial;
	}
	
	@XmlElement(required=true)
	private void setDiffuserNodeSerial(String diffuserNodeSerial){
		this.diffuserNodeSerial = diffuserNodeSerial;
	}
	
	public static PcdNodeGroup createUnconfiguredNodeGroup(int ch, String serial){
		// A fresh unconfigured node gets id 1, host id 1 and loop 0, and the group id is taken
		// from that id.
		PcdNode dn = new PcdNode(ch, 1, new int[0]);
		dn.setHostId(1);
		dn.setLoopNo(0);
		dn.setSerialNo(serial);
		
		String val = dn.getSerialNumber();
		// Integer.parseInt throws NumberFormatException when the serial is not a decimal integer,
		// so a non-numeric serial stops creation here.
		int s = Integer.parseInt(val);
		s=s+1;
		
		PcdNodeGroup ng = new PcdNodeGroup("", ch, dn.getId(), dn);
		ng.sextPcdNode(dn);
		return ng;
	}
	
	public PcdNodeGroup clone(String tempSaveLocationFullFileName){
		PcdNodeGroup clone;
		try {
			// Serializes this group to XML in memory and reads it back as a separate copy. On a
			// JAXB or I/O failure the stack trace is printed and null is returned, so callers must
			// check for null.
			clone = (PcdNodeGroup) LharXmlSerializer.cloneUsingMemory(PcdNodeGroup.class, this);
			return clone;
		} catch (JAXBException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public ArrayList<Node> getNodes() {
		ArrayList<Node> nodes = new ArrayList<Node>();
		// The list always has exactly one element, which is null when no node is set.
		nodes.add(pcdNode);
		return nodes;
	}

	public boolean contains(String serialNumber, int typeCode) {
		if(pcdNode==null)
			return false;
		// Only the PCD type code can match, and serials are compared exactly.
		if((typeCode==NodeType.PCD) && pcdNode.getSerialNumber().equals(serialNumber)){
			return true;
		}
		return false;
	}

	public boolean isActive() {
		
		PcdNode dn = gextPcdNode();
		if(dn != null)
		{
			if(dn.isActive())
				return true;
			else
				return false;
		}
		
		// A group without a node counts as active; otherwise the node's own state decides.
		return true;
	}

	public synchronized void sextPcdNode(PcdNode pcdNode) {
		this.pcdNode = pcdNode;
	}
	
	@Override
	public synchronized void reset(){
		sextPcdNode(null);
		setGroupId(-1);
	}

}
