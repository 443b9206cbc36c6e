/*
 * Describes a group of nodes led by one diffuser node and tracks whether the group is in the saved
 * setup, on the live network, or both. The serial number comes from the held diffuser node when
 * one is set, else from the serial string stored by the private XML setters. Subclasses supply
 * reset, node lookup and membership tests.
 */
package za.co.tellalix.bacs.net.mlm;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public abstract class NodeGroupBase<T extends Node> {
	protected T diffuserNode = null;
	protected String diffuserNodeSerial;
	@XmlTransient
	public boolean saved;
	@XmlTransient
	public boolean live = false;
	/**
	 * groupId and channelNo start at -1 until set.
	 */
	protected int groupId = -1;
	@XmlElement(required = true)
	protected int loopNumber = 0;
	@XmlElement(required = true)
	protected int  zoneId = 0;
	@XmlElement(required = true)
	protected int channelNo = -1;
	

	public synchronized boolean isLiveOnly(){
		// The two flags give four states, and each combination makes exactly one of these four
		// predicates true.
		boolean isLiveOnly = saved == false && live == true;
		return isLiveOnly;
	}
	
	public synchronized boolean isSavedOnly(){
		boolean isSavedOnly = saved == true && live == false;
		return isSavedOnly;
	}
	
	public synchronized boolean isMatched(){
		boolean isMached = saved && live;
		return isMached;
	}
	
	public synchronized boolean isUnconfigured(){
		//neither saved nor live
		boolean isUnconfigured = saved == false && live == false;
		return isUnconfigured;
	}
	
	public int getChannel(){
		return channelNo;
	}
	
	public int getGroupId(){
		return groupId;
	}
	
	public String getNodeSerial(){
		// A held node's serial wins over the stored string, so the two getters agree.
		if(diffuserNode != null){
			return diffuserNode.getSerialNumber();
		}else{
			return diffuserNodeSerial;
		}
	}

	@XmlElement(required = true)
	private void setNodeSerial(String s){
		diffuserNodeSerial  = s;
	}
	
	public abstract void reset();
	
	public abstract Node gextNode();
	
	public abstract Node getNode(int id);
	
	public abstract boolean isMember(Node node);
	
	@Override
	public String toString(){
		return getNodeSerial();
	}
	
	@XmlElement(required = true)
	private void setDiffuserNodeSerial(String diffuserNodeSerial){
		this.diffuserNodeSerial = diffuserNodeSerial; 
	}
	
	public String getDiffuserNodeSerial(){
		if(diffuserNode != null){
			return diffuserNode.getSerialNumber();
		}else{
			return diffuserNodeSerial;
		}
	}	


}
