/*
 * Keeps the node groups of one numbered loop, and the channel they sit on, in a Vector, with
 * lookups by group id, list position, diffuser serial, and node serial plus type code. Every
 * method except the two getNode overloads is synchronized on the instance. getNode takes that lock
 * indirectly through getAllNodesOfType. The channel number follows whichever group was added last.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.Vector;

import javax.xml.bind.annotation.XmlElement;

public class Loop {

	/**
	 * Both numbers start at -1 until a constructor or an add method sets them.
	 */
	private int loopNumber = -1;
	@XmlElement(required = true)
	private int channelNumber = -1;
	@XmlElement(required = true)
	private Vector<DiffuserNodeGroup> nodeGroups;

	/**
	 * Leaves nodeGroups null and both numbers at -1.
	 */
	private Loop() {
	}

	public Loop(int loopNumber) {
		setLoopNumber(loopNumber);
		nodeGroups = new Vector<DiffuserNodeGroup>();
	}

	public synchronized void setLoopNumber(int loopNumber) {
		this.loopNumber = loopNumber;
	}

	public synchronized int getLoopNumber() {
		return loopNumber;
	}

	/**
	 * A group whose id is already present is ignored entirely, and the channel is not changed.
	 * Each accepted group overwrites channelNumber, so the loop reports the channel of the last
	 * group added.
	 */
	public synchronized void addNodeGroup(DiffuserNodeGroup pNg) {
		if (getNodeGroupById(pNg.getGroupId()) == null) {
			nodeGroups.add(pNg);
			channelNumber = pNg.getChannel();
		}
	}

	/**
	 * Skips the duplicate-id check of addNodeGroup, so two groups may share an id;
	 * getNodeGroupById then returns the earlier one.
	 */
	public synchronized void addZnNodeGroup(DiffuserNodeGroup pNg) {
		nodeGroups.add(pNg);
		channelNumber = pNg.getChannel();
	}

	@Override
	public synchronized String toString() {
		String nodes = "[ ";
		for (DiffuserNodeGroup curNg : nodeGroups) {
			nodes = new StringBuilder(nodes).append(curNg.getNodeSerial()).append(" ").toString();
		}
		nodes =new StringBuilder( nodes).append("]").toString();
		// The channel is printed one-based: a stored 0 prints as 1, and the initial -1 prints as
		// 0.
		String description = String.format("Loop '%d' Channel '%d' %s", loopNumber ,channelNumber + 1, nodes);
		return description;
	}

	public synchronized DiffuserNodeGroup getNodeGroupById(int pGroupId) {
		for (DiffuserNodeGroup ng : nodeGroups) {
			if (ng.getGroupId() == pGroupId) {
				return ng;
			}
		}
		return null;
	}

	/**
	 * An index at or past the size gives null. A negative index is not guarded, and Vector.get
	 * throws for it.
	 */
	public synchronized DiffuserNodeGroup getNodeGroupByArrayIndex(int index) {
		DiffuserNodeGroup retng = null;
		if (nodeGroups.size() > index) {
			retng = nodeGroups.get(index);
		}
		return retng;
	}

	public synchronized DiffuserNodeGroup getNodeGroupFromDiffuserSerial(String diffSerial) {
		if (nodeGroups == null) {
			return null;
		}
		for (DiffuserNodeGroup ng : nodeGroups) {
			String curDiffSerial = ng.getNodeSerial();
			// Each group's own serial is dereferenced, so it must be non-null; a null diffSerial
			// simply matches nothing.
			if (curDiffSerial.equals(diffSerial)) {
				return ng;
			}
		}
		return null;
	}

	public synchronized int getNumGroups() {
		return nodeGroups.size();
	}

	/**
	 * Each group is reset before the list is emptied. The loop and channel numbers keep their
	 * values.
	 */
	public synchronized void reset() {
		for (DiffuserNodeGroup ng : nodeGroups) {
			ng.reset();
		}
		nodeGroups.clear();
	}

	public synchronized void removeNodeGroupBySerial(String serial) {
		// When no group has that serial, ng is null and Vector.remove(null) removes nothing unless
		// a null element is stored.
		DiffuserNodeGroup ng = getNodeGroupFromDiffuserSerial(serial);
		if (nodeGroups != null) {
			nodeGroups.remove(ng);
		}

	}

	public synchronized int getChannelNumber() {
		return channelNumber;
	}

	/**
	 * Returns the live Vector, not a copy. Callers that iterate it outside this lock can see
	 * concurrent changes.
	 */
	public synchronized Vector<DiffuserNodeGroup> getNodeGroups() {
		return nodeGroups;
	}

	public synchronized ArrayList<TempNode> getAllTempNodes() {

		Vector<DiffuserNodeGroup> ngs = getNodeGroups();
		ArrayList<TempNode> tns = new ArrayList<>();
		for (DiffuserNodeGroup nodeGroup : ngs) {
			tns.addAll(nodeGroup.getTempSettingsNodes());
		}
		return tns;
	}

	/**
	 * Results are grouped by requested type first, then by group order. Repeating a type code adds
	 * the same nodes twice. Codes not listed in the switch contribute nothing.
	 */
	public synchronized ArrayList<Node> getAllNodesOfType(int... nodeType) {

		Vector<DiffuserNodeGroup> ngs = getNodeGroups();
		ArrayList<Node> tns = new ArrayList<>();
		for (int i = 0; i < nodeType.length; i++) {
			for (DiffuserNodeGroup nodeGroup : ngs) {
				switch (nodeType[i]) {
				case 10: // diffuser node
					if (nodeGroup.gextDiffuserNode() != null) {
						tns.add(nodeGroup.gextDiffuserNode());
					}
					break;
				case 12: // flow node
					if (nodeGroup.gextFlowNode() != null) {
						tns.add(nodeGroup.gextFlowNode());
					}
					break;
				case 11: // light switch node
					if (nodeGroup.gextLightSwitchNode() != null) {
						tns.add(nodeGroup.gextLightSwitchNode());
					}
					break;
				case 7: // wall stat node
					if (nodeGroup.gextWallStatNode() != null) {
						tns.add( nodeGroup.gextWallStatNode());
					}
					break;
				case 8: // onboard master node
					if (nodeGroup.gextOnboardMasterNode() != null) {
						tns.add( nodeGroup.gextOnboardMasterNode());
					}
					break;
				}
			}
		}
		return tns;
	}

	public Node getNode(Node node) {

		return getNode(node.getSerialNumber(), node.getTypeCode());
	}

	/**
	 * Returns the first node of the given type whose serial equals serialNumber, or null if none
	 * matches.
	 */
	public Node getNode(String serialNumber, int typeCode) {
		ArrayList<Node> allNodesOfType = getAllNodesOfType(typeCode);
		for (Node node : allNodesOfType) {
			if (node.getSerialNumber().equals(serialNumber)) {
				return node;
			}
		}

		return null;
	}

}
