/*
 * Groups one diffuser node with optional onboard master, wall stat, flow and light switch nodes on
 * one channel, and answers questions about them by type code or serial number. A group is built
 * through the constructor or createUnconfiguredNodeGroup, and sub-nodes are then attached with the
 * sext setters. Temperature and set-point queries choose between the onboard master and wall stat
 * nodes, each with its own precedence. The serial getters let a group carry serials through XML
 * without linked nodes, and clone copies the group by a JAXB round trip in memory.
 */
package za.co.tellalix.bacs.net.mlm;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharXmlSerializer;

public class DiffuserNodeGroup extends NodeGroupBase<DiffuserNode> {
	private LharLogger logger = new LharLogger(DiffuserNodeGroup.class);
	private static final long serialVersionUID = 4586899527854703781L;
	private OnboardMasterNode analogNode = null;
	private WallStatNode wallStatNode = null;
	private FlowNode flowNode = null;
	private LightSwitchNode lightSwitchNode = null;

	private String masterCtrlAddr = "blank";
	
	// If there are links to node, use them, otherwise use the serial in this variable.
	// If the nodes exist, the serial will be taken from the node, this will avoid
	// conflicts of values between nodes and this structure.
	private String analogNodeSerial;
	private String wallStatNodeSerial;
	private String flowNodeSerial;
	private String lightSwitchNodeSerial;
	
	/**
	 * No-argument constructor required for JAXB unmarshalling, which clone relies on to rebuild
	 * the group.
	 */
	public DiffuserNodeGroup() {
	}
	
	/**
	 * channelNo and groupId are NodeGroupBase fields; isMember later rejects every node when the
	 * diffuser's own channel differs from the channelNo set here.
	 */
	public DiffuserNodeGroup(String masterCtrlAddr, int channelNo,
			int groupId, DiffuserNode interfaceNode) {
		this.masterCtrlAddr = masterCtrlAddr;
		this.channelNo = channelNo;
		setGroupId(groupId);
		sextDiffuserNode(interfaceNode);
	}

	@Override
	public synchronized String toString() {
		return "";
	}
	
	public synchronized DiffuserNode gextDiffuserNode() {
		return diffuserNode;
	}
	
	@Override
	public Node gextNode() {
		return diffuserNode;
	}
	
	public synchronized OnboardMasterNode gextOnboardMasterNode() {
		return analogNode;
	}
	
	public synchronized WallStatNode gextWallStatNode() {
		return wallStatNode;
	}
	
	public synchronized FlowNode gextFlowNode() {
		return flowNode;
	}
	
	public synchronized LightSwitchNode gextLightSwitchNode() {
		return lightSwitchNode;
	}
	
	private void setGroupId(int pGroupId) {
		groupId = pGroupId;
	}
	
	public synchronized void sextDiffuserNode(DiffuserNode pDiffuserNode) {
		diffuserNode = pDiffuserNode;
	}
	
	public synchronized void sextAnalogNode(OnboardMasterNode pAnalogNode) {
		
		analogNode = pAnalogNode;
	}
	
	public synchronized void sextWallStatNode(WallStatNode pWallStatNode) {
			wallStatNode = pWallStatNode;
	}
	
	public void sextFlowNode(FlowNode pFlowNode) {
		flowNode = pFlowNode;
	}
	
	public void sextLightSwitchNode(LightSwitchNode lightSwitchNode) {
		this.lightSwitchNode = lightSwitchNode;
	}

	
	/**
	 * diffuserNode must be set, since its channel is read before anything else. The node's type
	 * code selects one slot, and the node is a member only if that slot holds a node with the same
	 * id; an empty slot or an unlisted code gives false. Example: a node with code 12 and id 4 is
	 * a member only when flowNode is non-null with id 4.
	 */
	@Override
	public synchronized boolean isMember(Node pNode) {	
		// Must be on the same channel to be valid
		if (diffuserNode.getChannelNumber() != channelNo) {
			return false;
		}
		
		switch (pNode.getTypeCode()) {
			case 10:
				if (diffuserNode.getId() == pNode.getId()) {
					return true;
				}
					
				break;
			case 8:
				if (analogNode != null) {
					if (analogNode.getId() == pNode.getId()) {
						return true;
					}
				}
				break;
			case 7:
				if (wallStatNode != null) {
					if (wallStatNode.getId() == pNode.getId()) {
						return true;
					}
				}
				break;
			case 12:
				if (flowNode != null) {
					if (flowNode.getId() == pNode.getId()) {
						return true;
					}
				}
				break;
			case 11:
				if (lightSwitchNode != null) {
					if (lightSwitchNode.getId() == pNode.getId()) {
						return true;
					}
				}
				break;
			default:
				break;
		}
		return false;
	}
	
	/**
	 * Uses the same type codes as isMember; returns null for an unknown code or an empty slot.
	 */
	@Override
	public synchronized Node getNode(int typeCode) {
		switch (typeCode) {
			case 10:
				return diffuserNode;
			case 8:
				return analogNode;
			case 7:
				return wallStatNode;
			case 12:
				return flowNode;
			case 11:
				return lightSwitchNode;
			default:
				return null;
		}
	}
	
	/**
	 * Clears every node link and sets the group id to -1. channelNo, masterCtrlAddr, zone and loop
	 * values are kept.
	 */
	@Override
	public synchronized void reset() {
		sextDiffuserNode(null);
		sextAnalogNode(null);
		sextWallStatNode(null);
		sextFlowNode(null);
		sextLightSwitchNode(null);
		setGroupId(-1);
	}

	public String getMasterCtrlAddr() {
		return masterCtrlAddr;
	}
	
	public synchronized int getLoopNumber() {
		return loopNumber;
	}
	public synchronized void setZoneLoop(int zoneLoop) {
		this.loopNumber = zoneLoop;
	}
	public synchronized int getZoneId() {
		return zoneId;
	}
	
	public void setZone(int zn) {
		zoneId = zn;
	}
	
	/**
	 * Returns the code getNode uses for the temperature-enabled node, or -1 if neither is enabled.
	 * The wall stat check runs last and overwrites, so with both enabled the result is 7.
	 */
	public synchronized int getSenseType() {
		int ret_sensetype = -1;
		OnboardMasterNode an = gextOnboardMasterNode();
		
		if (an != null )
		{
			if ( an.isTempEnabled() )
			{
				ret_sensetype = 8;
			}
		} 
		
		WallStatNode wn = gextWallStatNode();

		if (wn != null )
		{
			if ( wn.isTempEnabled() )
			{
				ret_sensetype = 7;
			}
		} 

		return ret_sensetype;
	}

	/**
	 * Unlike getSenseType, the onboard master is checked first, so with both nodes
	 * temperature-enabled this returns the onboard master.
	 */
	public synchronized TempNode gextMasterTempNode() {
		OnboardMasterNode an = gextOnboardMasterNode();
		
		if (an != null )
		{
			if ( an.isTempEnabled() )
			{
				return an;
			}
		} 
		
		WallStatNode wn = gextWallStatNode();

		if (wn != null )
		{
			if ( wn.isTempEnabled() )
			{
				return wn;
			}
		} 

		return null;
	}

	/**
	 * Returns the counterpart of the temperature-enabled node: the wall stat when the onboard
	 * master is enabled (checked first), else the onboard master when only the wall stat is, else
	 * null. The returned counterpart may itself be null when its slot is empty.
	 */
	public synchronized TempNode gextOtherTempNodeIfGroupHasMaster() {
		boolean hasMasterNodeOnboard = false;
		boolean hasMasterNodeWallstat = false;
				
		OnboardMasterNode an = gextOnboardMasterNode();
		
		if (an != null )
		{
			if ( an.isTempEnabled() )
			{
				hasMasterNodeOnboard = true;
			}
		} 
		
		WallStatNode wn = gextWallStatNode();

		if (wn != null )
		{
			if ( wn.isTempEnabled() )
			{
				hasMasterNodeWallstat = true;
			}
		} 
		
		if (hasMasterNodeOnboard)
			return wn;
		else if (hasMasterNodeWallstat)
			return an;
		
		return null;
	}
	
	
	/**
	 * Same precedence as getSenseType but on set-point enablement: the wall stat overrides the
	 * onboard master, and -1 means neither.
	 */
	public synchronized int getSpType() {
		int ret_sptype = -1;
		if (gextOnboardMasterNode() != null)
			if (gextOnboardMasterNode().isSpEnabled())
				ret_sptype =  8;
		
		if (gextWallStatNode() != null)
			if (gextWallStatNode().isSpEnabled())
				ret_sptype =  7;

		return ret_sptype;
	}
	
	/**
	 * With analogNode null this returns whatever setAnalogNodeSerial stored, possibly null; the
	 * wall stat, flow and light switch serial getters behave the same way.
	 */
	public String getAnalogNodeSerial() {
		if (analogNode != null)
			return analogNode.getSerialNumber();
		else
			return analogNodeSerial;
	}

	/**
	 * Private but annotated, so JAXB can fill the stored serial during unmarshalling without a
	 * public setter.
	 */
	@XmlElement (required = true)
	private void setAnalogNodeSerial(String analogNodeSerial) {
		this.analogNodeSerial = analogNodeSerial;
	}

	public String getWallStatNodeSerial() {
		if (wallStatNode != null)
			return wallStatNode.getSerialNumber();
		else
			return wallStatNodeSerial;
	}

	public String getLightSwitchNodeSerial() {
		if (lightSwitchNode != null)
			return lightSwitchNode.getSerialNumber();
		else
			return lightSwitchNodeSerial;
	}

	
	@XmlElement (required = true)
	private void setWallStatNodeSerial(String wallStatNodeSerial) {
		this.wallStatNodeSerial = wallStatNodeSerial;
	}

	@XmlElement (required = true)
	private void setLightSwitchNodeSerial(String lightSwitchNodeSerial) {
		this.lightSwitchNodeSerial  = lightSwitchNodeSerial;
	}

	
	public String getFlowNodeSerial() {
		if (flowNode != null)
			return flowNode.getSerialNumber();
		else
			return flowNodeSerial;
	}

	@XmlElement (required = true)
	private void setFlowNodeSerial(String flowNodeSerial) {
		this.flowNodeSerial = flowNodeSerial;
	}
	
	//
	// This creates a stub diffuser node, and if createAnalog or createWallstat is true will also
	// put those respective nodes attached to the diffuser node
	//
	public static DiffuserNodeGroup createUnconfiguredNodeGroup(int ch, String serial, boolean createAnalog, boolean createWallstat)
	{
		DiffuserNode dn = new DiffuserNode(ch, 1, new int[0]);
		dn.setHostId(1);
		dn.setLoopNo(0);
		dn.setSerialNo(serial);
		
		String val = dn.getSerialNumber();
		// The serial must parse as an int; a non-numeric serial makes Integer.parseInt throw
		// NumberFormatException before any group is built.
		int s = Integer.parseInt(val) +1;
				
		DiffuserNodeGroup ng = new DiffuserNodeGroup("",ch,dn.getId(), dn);
		
		// Attaching either optional node marks the diffuser as master; with both flags false,
		// setMaster is never called.
		if ( createAnalog ) {
			OnboardMasterNode an = new OnboardMasterNode(ch, 1);
			an.setHostId(1);
			an.setLoopNo(0);
			ng.sextAnalogNode(an);
			dn.setMaster(true);
		}
		
		if ( createWallstat ) {
			WallStatNode wn = new WallStatNode(ch, 1);
			wn.setHostId(1);
			wn.setLoopNo(0);
			ng.sextWallStatNode(wn);
			dn.setMaster(true);
		}

		ng.sextDiffuserNode(dn);
		
		return ng;
	}
	

	/**
	 * The copy holds only the state JAXB maps. On JAXBException or IOException the stack trace is
	 * printed and null is returned, so callers must check the result.
	 */
	public DiffuserNodeGroup clone(String tempSaveLocationFullFileName) {
		try {
			DiffuserNodeGroup clone = (DiffuserNodeGroup) LharXmlSerializer.cloneUsingMemory(DiffuserNodeGroup.class, this);
			return clone;
		} catch (JAXBException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * diffuserNode is added without a null check, so it is always the first element, even after
	 * reset. Present optional nodes follow in the order onboard master, wall stat, flow, light
	 * switch.
	 */
	public ArrayList<Node> getNodes() {
		ArrayList<Node> nodes = new ArrayList<>();
		nodes.add(diffuserNode);
		if (analogNode != null) {
			nodes.add(analogNode);
		}
		if (wallStatNode != null) {
			nodes.add(wallStatNode);
		}
		if (flowNode != null) {
			nodes.add(flowNode);
		}
		if (lightSwitchNode != null) {
			nodes.add(lightSwitchNode);
		}

		return nodes;
	}

	/**
	 * A serial is compared only with the node in the slot for the given type code, so a matching
	 * serial under another code gives false. A group without a diffuser returns false for every
	 * query.
	 */
	public boolean contains(String serialNumber, int typeCode) {
		if (diffuserNode == null) {
			return false;
		} 
		if (typeCode == 10 && diffuserNode.getSerialNumber().equals(serialNumber)) {
			return true;
		}

		if (typeCode == 8 && analogNode != null && analogNode.getSerialNumber().equals(serialNumber)) {
			return true;
		}

		if (typeCode == 7 && wallStatNode != null && wallStatNode.getSerialNumber().equals(serialNumber)) {
			return true;
		}

		if (typeCode == 12 && flowNode != null && flowNode.getSerialNumber().equals(serialNumber)) {
			return true;
		}

		if (typeCode == 11 && lightSwitchNode != null && lightSwitchNode.getSerialNumber().equals(serialNumber)) {
			return true;
		}

		return false;
	}

	public ArrayList<TempNode> getTempSettingsNodes() {
		ArrayList<TempNode> tns = new ArrayList<>();
		if (analogNode != null && analogNode.isSettingsNode()) {
			tns.add(analogNode);
		}
		if (wallStatNode != null && wallStatNode.isSettingsNode()) {
			tns.add(wallStatNode);
		}
		return tns;
	}

	/**
	 * When both nodes are set-point enabled the wall stat is returned, matching getSpType.
	 */
	public TempNode getSetPointNode() {
		TempNode tns = null;
		if (analogNode != null && analogNode.isSpEnabled()) {
			tns = analogNode;
		}
		if (wallStatNode != null && wallStatNode.isSpEnabled()) {
			tns = wallStatNode;
		}

		return tns;
	}

	/**
	 * Empty slots are skipped, so the result is true when every linked node is active. A group
	 * with no nodes at all also reports true.
	 */
	public boolean isActive() {
		DiffuserNode dn = gextDiffuserNode();
		if (dn != null && !dn.isActive())
			return false;
		
		OnboardMasterNode an = gextOnboardMasterNode();
		if (an != null && !an.isActive())
			return false;

		WallStatNode wn = gextWallStatNode();
		if (wn != null && !wn.isActive())
			return false;

		FlowNode fn = gextFlowNode();
		if (fn != null && !fn.isActive())
			return false;

		LightSwitchNode lsn  = gextLightSwitchNode();
		if (lsn != null && !lsn.isActive())
			return false;

		return true;
	}
}
