/*
 * Wraps a single access point node as a node group, with the host node as its only member. That
 * node is returned at level 0 and for type code 6. Master, set point and temperature queries
 * answer false or null, and the group never groups with another. Membership needs the host's
 * channel to equal the group's channel and the candidate's id to equal the host's id. Reset clears
 * the host and sets the group id to -1, after which isActive reports true and
 * getNumberOfEndDevices reports 0.
 */
package za.co.tellalix.bacs.net.mlm;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharXmlSerializer;

public class AccessPointNodeGroup extends NodeGroupBase {

	private LharLogger logger = new LharLogger(AccessPointNodeGroup.class);

	private static final long serialVersionUID = 4586899527854703781L;

	@Override
	public MasterCapableNodeInterface getSetPointNode() {
		return null;
	}

	@Override
	public boolean isMaster() {
		return false;
	}

	@Override
	public void setMaster(boolean isMaster) {

	}

	@Override
	public MasterCapableNodeInterface getFirstTempNode() {

		return null;
	}

	@Override
	public MasterCapableNodeInterface getSecondTempNode() {

		return null;
	}

	@Override
	public boolean isTempNodeInterface() {

		return false;
	}

	public AccessPointNodeGroup() {
	}

	public AccessPointNodeGroup(int channelNo, int groupId, AccessPointNode apn) {
		super(channelNo, groupId, apn);
	}

	@Override
	public int getChannel() {
		return channelNo;
	}

	@Override
	public int getGroupId() {
		return groupId;
	}

	public synchronized AccessPointNode gextAccessPointNode() {

		return (AccessPointNode) hostNode;
	}

	private void setGroupId(int pGroupId) {

		groupId = pGroupId;
	}

	@Override
	public synchronized boolean isMember(Node pNode) {

		// This compares the host's own channel with the group's channel, so a mismatch makes every
		// node a non-member.
		if (hostNode.getChannelNumber() == channelNo) // DECYDE if added channel
														// as opposed to added
														// serial should be a
														// member
		{
			// Only type code 6 can match; for example, same channel, host id 1 and candidate id 1
			// gives true, while candidate id 2 gives false.
			switch (pNode.getTypeCode()) {

			case 6:

				if (hostNode.getId() == pNode.getId()) {
					return true;
				}
				return false;

			default:
				return false;
			}
		}

		return false;
	}

	@Override
	public synchronized Node getNode(int typeCode) {

		switch (typeCode) {

		case 6:

			return hostNode;

		default:
			return null;
		}
	}

	@Override
	public synchronized int getLoopNumber() {
		return loopNumber;
	}

	@Override
	public synchronized void setZoneLoop(int zoneLoop) {
		this.loopNumber = zoneLoop;
	}

	@Override
	public synchronized int getZoneId() {
		return zoneId;
	}

	@Override
	public void setZone(int zn) {
		this.zoneId = zn;
	}

	public static AccessPointNodeGroup createUnconfiguredNodeGroup(int ch, String serial) {

		// Builds a node on channel ch with id 1 and no raw data, then sets host id 1, loop 0 and
		// the given serial; the group id is taken from the node's id.
		AccessPointNode accessPointNode = new AccessPointNode(ch, 1, new int[0]);

		accessPointNode.setHostId(1);
		accessPointNode.setLoopNo(0);
		accessPointNode.setSerialNo(serial);

		String serialText = accessPointNode.getSerialNumber();
		// The serial must parse as a long, or NumberFormatException leaves this method.
		long serialPlusOne = Long.parseLong(serialText) + 1;

		AccessPointNodeGroup nodeGroup = new AccessPointNodeGroup(ch, accessPointNode.getId(), accessPointNode);

		return nodeGroup;
	}

	public AccessPointNodeGroup clone(String tempSaveLocationFullFileName) {
		try {

			// A deep copy is made by serializing to XML in memory and reading it back; on a JAXB
			// or IO failure the stack trace is printed and null is returned.
			AccessPointNodeGroup clone = LharXmlSerializer.cloneUsingMemory(AccessPointNodeGroup.class, this);

			return clone;

		} catch (JAXBException | IOException e) {
			e.printStackTrace();
			return null;

		}
	}

	@Override
	public ArrayList<Node> getNodes() {
		ArrayList<Node> nodes = new ArrayList<Node>();

		// The list always holds exactly one entry, the host, which is null after reset.
		nodes.add(hostNode);

		return nodes;
	}

	@Override
	public boolean contains(String serialNumber, int typeCode) {
		// The host is null after reset, so the check avoids dereferencing it.
		if (hostNode == null)
			return false;

		if (typeCode == NodeType.ACCESSPOINT) {
			if (hostNode.getSerialNumber().equals(serialNumber))
				return true;
		}

		return false;
	}

	@Override
	public boolean isActive() {

		AccessPointNode dn = gextAccessPointNode();
		if (dn != null) {
			if (!dn.isActive())
				return false; // One node is not active so group is not active
		}
		return true;
	}

	@Override
	public synchronized void reset() {

		hostNode = null;
		setGroupId(-1);
	}

	public int getNumberOfEndDevices() {
		String msg = "";
		AccessPointNode apn = this.gextAccessPointNode();
		if (apn != null)
			return apn.getNumberOfEndDevices();

		return 0;
	}

	public String getConnectionCountString() {
		// For example, 12 end devices gives "#E 12".
		return "#E " + this.getNumberOfEndDevices();
	}

	@Override
	public Node gextNodeAtLevel(int level) {
		// Level 0 is the host node; any other level yields null.
		if (level == 0)
			return this.gextHostNode();

		return null;
	}

	@Override
	public int gextNodeLevelCount() {

		return 0;
	}

	@Override
	public int getSenseType() {
		return 6;
	}

	@Override
	public int getSpType() {
		return 6;
	}

	@Override
	public boolean canGroupWith(NodeGroupBase ngb) {
		return false;
	}

}
