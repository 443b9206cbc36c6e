/*
 * Carries one message about a node: a severity from Type, a text, the old and new values it
 * concerns, an IP string and an optional section name. Constructors that omit the values or the IP
 * store empty strings in their place. toString joins the main fields for display.
 */
package za.co.tellalix.bacs.net.serializable;

import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeAddress;

public class NetworkCompareMessage {
	public enum Type {Ignore, Info, Warning, Error};
	
	private Type type;
	private String msg;
	private String oldValue;
	private String newValue;
	private String ip;
	private NodeAddress node;
	/**
	 * No constructor sets this field, so it stays null until setSectionName is called.
	 */
	private String sectionName;
	
	public NetworkCompareMessage(NodeAddress node,Type type, String msg, String oldValue, String newValue) {
		this.type = type;
		this.msg = msg;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.node = node;
		this.ip = "";
	}
	
	public NetworkCompareMessage(NodeAddress node,Type type, String msg, String oldValue, String newValue,String sip) {
		this.type = type;
		this.msg = msg;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.node = node;
		this.ip = sip;
	}
	
	public NetworkCompareMessage(NodeAddress node,Type type, String msg) {
		this.type = type;
		this.msg = msg;
		this.oldValue = "";
		this.newValue = "";
		this.node = node;
		this.ip = "";
	}
	
	public NetworkCompareMessage(NodeAddress node,Type type, String msg,String sip) {
		this.type = type;
		this.msg = msg;
		this.oldValue = "";
		this.newValue = "";
		this.node = node;
		this.ip = sip;
	}
	
	public Type getType() {
		return type;
	}

	public String getMsg() {
		return msg;
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}
	
	@Override
	public String toString() {
		// Fields are joined by single spaces and sectionName is left out. A null field prints as
		// "null".
		return ip + " " + node + " " + type + " " + msg + " " + oldValue + " " + newValue;
	}

	public NodeAddress getNode() {
		return node;
	}
	
	/**
	 * Accepts a Node but stores it in the NodeAddress field, so Node must be assignable to
	 * NodeAddress. getNode returns it typed as NodeAddress.
	 */
	public void setNode(Node node) {
		this.node = node;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String newip) {
		this.ip = newip;
	}
	
	public void setSectionName(String name) {
		this.sectionName = name;
	}
	
	public String getSectionName() {
		return sectionName;
	}
}
