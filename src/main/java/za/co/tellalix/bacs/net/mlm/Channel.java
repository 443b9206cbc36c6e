package za.co.tellalix.bacs.net.mlm;

import java.beans.Transient;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.bacs.net.data.Cdo;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.data.SdoResponse;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;
import za.co.tellalix.tools.Ref;

public class Channel extends Worker implements Serializable, Node.NodeRequestEventListener {

	@XmlTransient
	static LharLogger logger = new LharLogger(Channel.class);

	private static final long serialVersionUID = -7843764563122970912L;

	/**
	 * Zero-based; -1 until set.
	 */
	private int number = -1;// BACS bus number.

	private Vector<Loop> loops = new Vector<>();
	@XmlElementWrapper(name = "nodeGroups")
	@XmlElement(name = "nodeGroup")
	private Vector<DiffuserNodeGroup> diffuserNodeGroups;

	@XmlElementWrapper(name = "pcdNodeGroups")
	@XmlElement(name = "pcdNodeGroup")
	private Vector<PcdNodeGroup> pcdNodeGroups;

	@XmlElementWrapper(name = "diffusers")
	@XmlElement(name = "node")
	private Vector<DiffuserNode> diffuserNodes;
	@XmlElementWrapper(name = "pdcs")
	@XmlElement(name = "node")
	private Vector<PcdNode> pcdNodes;
	@XmlElementWrapper(name = "analogs")
	@XmlElement(name = "node")
	private Vector<OnboardMasterNode> analogNodes;
	@XmlElementWrapper(name = "wallstats")
	@XmlElement(name = "node")
	private Vector<WallStatNode> wallStatNodes;
	@XmlElementWrapper(name = "flows")
	@XmlElement(name = "node")
	private Vector<FlowNode> flowNodes;
	@XmlElementWrapper(name = "lights")
	@XmlElement(name = "node")
	private Vector<LightSwitchNode> lightSwitchNodes = new Vector<>();
	@XmlElementWrapper(name = "accessPoints")
	@XmlElement(name = "node")
	private Vector<AccessPointNode> accessPointNodes = new Vector<>();
	@XmlElementWrapper(name = "fanCoils")
	@XmlElement(name = "node")
	private Vector<FanCoilNode> fanCoilNodes = new Vector<>();
	@XmlElementWrapper(name = "fanCoilWallstats")
	@XmlElement(name = "node")
	private Vector<FanCoilWallStatNode> fanCoilWallStatNodes = new Vector<>();

	@XmlElementWrapper(name = "accessPointNodeGroups")
	@XmlElement(name = "accessPointNodeGroup")
	private Vector<AccessPointNodeGroup> accessPointNodeGroups = new Vector<>();
	@XmlElementWrapper(name = "fanCoilNodeGroups")
	@XmlElement(name = "fanCoilNodeGroup")
	private Vector<FanCoilNodeGroup> fanCoilNodeGroups = new Vector<>();

	@XmlElement(required = true)
	private List<NodeBackoffListEntry> gDiffBackoffList;

	@XmlElement(required = true)
	private boolean enabled = true;// Enabled = on line. Disabled = off line.

	private String masterContrlAddr; // master addr

	private String state;

	private CopyOnWriteArrayList<ChannelRequestEventListener> channelRequestEventListeners;

	private CopyOnWriteArrayList<ChannelUpdateEventListener> channelUpdateEventListeners;

	@XmlTransient
	private ArrayBlockingQueue<Runnable> fireEventQueue;

	/**
	 * Capacity of the event queue; events beyond this while unprocessed are dropped.
	 */
	private final int EVENT_Q_SIZE = 180;

	private int lastPercProgress = -1;

	/**
	 * Used for unmarshalling. It does not call setup, so the lists come from the XML; only
	 * the loops, lightSwitchNodes and the access point and fan coil lists have a default.
	 */
	private Channel() {
		super(Channel.class.getSimpleName());
	}

	public Channel(int channelid, String mcAddr) {
		super(Channel.class.getSimpleName() + " (" + mcAddr + ") [" + channelid + "]");
		this.setNumber(channelid);
		this.masterContrlAddr = mcAddr;
		this.enabled = true;

		setup();
	}

	/**
	 * Replaces every collection, so calling it on a populated channel discards all nodes, groups,
	 * loops and listeners.
	 */
	public void setup() {
		fireEventQueue = new ArrayBlockingQueue<Runnable>(EVENT_Q_SIZE);
		loops = new Vector<>();
		diffuserNodeGroups = new Vector<>();
		pcdNodeGroups = new Vector<>();
		diffuserNodes = new Vector<>();
		pcdNodes = new Vector<>();
		analogNodes = new Vector<>();
		wallStatNodes = new Vector<>();
		flowNodes = new Vector<>();
		lightSwitchNodes = new Vector<>();
		accessPointNodes = new Vector<>();
		fanCoilNodes = new Vector<>();
		fanCoilWallStatNodes = new Vector<>();
		accessPointNodeGroups = new Vector<>();
		fanCoilNodeGroups = new Vector<>();
		gDiffBackoffList = new ArrayList<NodeBackoffListEntry>();
		channelRequestEventListeners = new CopyOnWriteArrayList<Channel.ChannelRequestEventListener>();
		channelUpdateEventListeners = new CopyOnWriteArrayList<Channel.ChannelUpdateEventListener>();
		this.resetSyncProgress();
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * JAXB callback. The XML holds only serial numbers, so each group's node references are
	 * rebuilt from the node lists. A serial with no matching node leaves that reference null.
	 * pcdNodeGroups may be absent from the XML, hence the null check.
	 */
	public void afterUnmarshal(Unmarshaller u, Object parent) {
		for (Iterator<DiffuserNodeGroup> curNodeGroup = diffuserNodeGroups.iterator(); curNodeGroup.hasNext();) {
			DiffuserNodeGroup curDng = curNodeGroup.next();

			// Re-link the group's nodes by their serial numbers
			String diffSerial = curDng.getHostNodeSerial();
			String analogSerial = curDng.getAnalogNodeSerial();
			String wallSerial = curDng.getWallStatNodeSerial();
			String flowSerial = curDng.getFlowNodeSerial();
			String lightSerial = curDng.getLightSwitchNodeSerial();

			DiffuserNode difNode = this.getDiffuser(diffSerial);
			OnboardMasterNode anaNode = this.getAnalogNode(analogSerial);
			WallStatNode walNode = this.getWallstatNode(wallSerial);
			FlowNode flowNode = this.getFlowNode(flowSerial);
			LightSwitchNode lightNode = this.getLightSwitchNode(lightSerial);

			curDng.sextDiffuserNode(difNode);
			curDng.sextAnalogNode(anaNode);
			curDng.sextWallStatNode(walNode);
			curDng.sextFlowNode(flowNode);
			curDng.sextLightSwitchNode(lightNode);
		}
		if(pcdNodeGroups != null){
			for (PcdNodeGroup curPcdNg : pcdNodeGroups) {
				String serial = curPcdNg.getHostNodeSerial();
				PcdNode difNode = getPcdNode(serial);
				curPcdNg.sextPcdNode(difNode);
			}
		}
		for (FanCoilNodeGroup curFcNg : fanCoilNodeGroups) {
			curFcNg.sextFanCoilNode(findNode(fanCoilNodes, curFcNg.getFanCoilNodeSerial()));
			curFcNg.sextFanCoilWallStatNode(findNode(fanCoilWallStatNodes, curFcNg.getFanCoilWallStatNodeSerial()));
		}
		for (AccessPointNodeGroup curApNg : accessPointNodeGroups) {
			curApNg.sextHostNode(findNode(accessPointNodes, curApNg.getHostNodeSerial()));
		}
		
	}

	/**
	 * For example, channel 2 and index 5 give "[<mcAddr>] [2] [5] ", with a trailing space.
	 */
	private String getNodeAddressString(int index) {
		String str = "[" + masterContrlAddr + "] " + "[" + number + "] " + "[" + index + "] ";
		return str;
	}

	/**
	 * Returns true only when this call created the node; later calls for the same type code and id
	 * just pass the data on. The lookup and the add share one lock, so two threads reporting the
	 * same new node cannot both create it.
	 */
	public synchronized boolean addOrUpdateNode(int typeCode, int id, DataObject data,
			DataObjectState dataObjectState) {
		if (data instanceof SdoResponse) {
			SdoResponse sdoRes = (SdoResponse) data;
			if (typeCode == NodeType.WALL) {
			} else if (typeCode == NodeType.DIFFUSER) {
				if (sdoRes.getIndex() == 1) {
					sdoRes.fields.toString();
				}
			}

		}

		// look in existing nodes for one with matching id.

		boolean newNodeWasAdded = false;

		Node node = getNode(typeCode, id);
		NodeGroupBase ng = null;

		if (node == null) {
			// we have a new node so add it to the list
			switch (typeCode) {
			// A diffuser gets its node group as soon as it is created. The group-added event is
			// queued before the node-added event, and the queue is first in, first out, so
			// listeners see the group first.
			case 10:
				logger.writeInfo("Adding Diffuser node " + getNodeAddressString(id));
				node = new DiffuserNode(number, id, new int[0]);
				this.diffuserNodes.add((DiffuserNode) node);

				ng = new DiffuserNodeGroup(number, node.getId(), (DiffuserNode) node);
				diffuserNodeGroups.add((DiffuserNodeGroup) ng);
				logger.writeInfo("Adding a NodeGroup for Diffuser node " + getNodeAddressString(node.getId()));
				fireChannelUpdateEventNodeGroupAdded(ng);
				break;
			case 8:
				logger.writeInfo("Adding Analog node " + getNodeAddressString(id));
				node = new OnboardMasterNode(number, id, new int[0]);
				this.analogNodes.add((OnboardMasterNode) node);
				break;
			case 7:
				logger.writeInfo("Adding Wallstat node " + getNodeAddressString(id));
				node = new WallStatNode(number, id, new int[0]);
				this.wallStatNodes.add((WallStatNode) node);
				break;
			case 9:
				logger.writeInfo("Adding PCD node " + getNodeAddressString(id));
				node = new PcdNode(number, id, new int[0]);
				this.pcdNodes.add((PcdNode) node);
				ng = new PcdNodeGroup(number, node.getId(), (PcdNode) node);
				pcdNodeGroups.add((PcdNodeGroup) ng);
				logger.writeWarning("Adding a NodeGroup for PCD node " + getNodeAddressString(node.getId()));
				fireChannelUpdateEventNodeGroupAdded(ng);
				break;
			case 12:
				logger.writeInfo("Adding Flow node " + getNodeAddressString(id));
				node = new FlowNode(number, id, new int[0]);
				this.flowNodes.add((FlowNode) node);
				break;
			case 11:
				logger.writeInfo("Adding Light Switch node " + getNodeAddressString(id));
				node = new LightSwitchNode(number, id, new int[0]);
				this.lightSwitchNodes.add((LightSwitchNode) node);
				break;
			case 6:
				logger.writeInfo("Adding Access Point node " + getNodeAddressString(id));
				node = new AccessPointNode(number, id, new int[0]);
				this.accessPointNodes.add((AccessPointNode) node);
				break;
			case 4:
				logger.writeInfo("Adding Fan Coil node " + getNodeAddressString(id));
				node = new FanCoilNode(number, id, new int[0]);
				this.fanCoilNodes.add((FanCoilNode) node);
				break;
			case 5:
				logger.writeInfo("Adding Fan Coil Wallstat node " + getNodeAddressString(id));
				node = new FanCoilWallStatNode(number, id, new int[0]);
				this.fanCoilWallStatNodes.add((FanCoilWallStatNode) node);
				break;
			default:
				logger.writeInfo("Adding UNKNOWN node " + getNodeAddressString(id));
				break;
			}

			// The order for a new node is: announce it, subscribe to its requests, start its
			// thread, then mark its group live. The first data update only happens below, after
			// the thread is running.
			if (node != null) {
				// created a new node so fire an event allerting listeners
				this.fireChannelUpdateEventNodeAdded(node);
				node.addNodeRequestEventListener(this);

				node.start();// Thread started

				newNodeWasAdded = true;

				if (ng != null) {
					ng.live = true;
				}
			}
		}

		if (node != null) {

			// let the node update itself with the new data
			node.update(data, dataObjectState, new Ref<Boolean>(false));

		} else {
			// Reached for an unknown type code. The message is built before the check, so data
			// must be non-null here. Codes of 13 and above are dropped without a warning.
			String msg = String.format("Could not create node. Unknown! Type Code='%s' Id='%s' data object=%s",
					typeCode, id, data.toFullDetailString());
			if(typeCode < 13){
				logger.writeWarning(msg);
			}
		}

		return newNodeWasAdded;
	}

	public void requestReset() {
		fireChannelRequestEventChange(NetworkRequestType.ChannelReset, AddrType.Unknown, null, null);
	}

	public void requestCommand(NetworkRequestType nrt) {
		fireChannelRequestEventChange(nrt, AddrType.Unknown, null, null);
	}

	/**
	 * One group per diffuser, PCD, fan coil and access point, keyed by the host id. Existing groups
	 * are reused, so this can be run again.
	 */
	public synchronized void groupNodes() {

		DiffuserNodeGroup ng;
		
		for (Node curDiffurserNode : diffuserNodes) {
			ng = getDiffuserNodeGroup(curDiffurserNode.getId());// may have
																// been
																// previously
																// grouped
			// Check if we have a ng for this diffuser node
			if (ng == null) {
				ng = new DiffuserNodeGroup(number, curDiffurserNode.getId(),
						(DiffuserNode) curDiffurserNode);
				diffuserNodeGroups.add(ng);
				logger.writeInfo(
						"GRP INIT" + " [" + masterContrlAddr + "] " + "[" + getNumber() + "] " + "[" + curDiffurserNode.getId() + "]");
			}
			
			// Attaches the first analog node whose host id equals the diffuser id; any further
			// match is ignored. The same rule applies to wallstat, flow and light switch nodes
			// below.
			for (Node curAnalogNode : analogNodes) {
				// check if analog = this node
				if (curAnalogNode.getHostId() == curDiffurserNode.getId()) {
					// Analog and wallstat nodes must be TempNode instances, or this cast throws. A
					// temperature-enabled one marks the diffuser as master. Nothing here ever
					// clears that flag.
					TempNode tempnode = (TempNode) curAnalogNode;
					
					if (tempnode.isMeasureEnabled())
						((DiffuserNode) curDiffurserNode).setMaster(true);

					ng.sextAnalogNode((OnboardMasterNode) curAnalogNode);
					logger.writeInfo(
							"GRP ANALOG" + " [" + masterContrlAddr + "] " + "[" + getNumber() + "] " + "[" + curDiffurserNode.getId() + "] " + "[" + curAnalogNode.getId() + "]");
					// we will have only one analog node
					// per diffuser node.
					break;
				}
			}

			for (Node curWallstatNode : wallStatNodes) {
				// check if wallstat = this node
				if (curWallstatNode.getHostId() == curDiffurserNode.getId()) {

					TempNode tempnode = (TempNode) curWallstatNode;
					
					boolean bMaster = tempnode.isMeasureEnabled();
					if (bMaster) {
						((DiffuserNode) curDiffurserNode).setMaster(true);
					}

					ng.sextWallStatNode((WallStatNode) curWallstatNode);
					logger.writeInfo(
							"GRP WALL" + " [" + masterContrlAddr + "] " + "[" + getNumber() + "] " + "[" + curDiffurserNode.getId() + "] " + "[" + curWallstatNode.getId() + "]");
					// we will have only one wallstat node
					// per diffuser node.
					break;
				}
			}

			for (Node curFlowNode : flowNodes) {
				// check if flow = this node
				if (curFlowNode.getHostId() == curDiffurserNode.getId()) {

					ng.sextFlowNode((FlowNode) curFlowNode);
					logger.writeInfo(
							"Grp FLOW" + " [" + masterContrlAddr + "] " + "[" + getNumber() + "] " + "[" +  curDiffurserNode.getId() + "] " + "[" + curFlowNode.getId() + "]");
					// we will have only one flow node
					// per diffuser node.
					break;
				}
			}

			for (Node curLightSwitchNode : lightSwitchNodes) {
				// check if light switch = this node
				if (curLightSwitchNode.getHostId() == curDiffurserNode.getId()) {

					ng.sextLightSwitchNode((LightSwitchNode) curLightSwitchNode);
					logger.writeInfo(
							"Grp Light" + " [" + masterContrlAddr + "] " + "[" + getNumber() + "] " + "[" + curDiffurserNode.getId() + "] " + "[" + curLightSwitchNode.getId() + "]");
					// we will have only one light switch node
					// per diffuser node.
					break;
				}
			}
		}
		
		for (Node curPcdNode : pcdNodes) {
			PcdNodeGroup pcdNg = getPcdNodeGroup(curPcdNode.getId());// may have
																// been
																// previously
																// grouped
			// Check if we have a ng for this pcd node
			if (pcdNg == null) {
				pcdNg = new PcdNodeGroup(number, curPcdNode.getId(), (PcdNode) curPcdNode);
				pcdNodeGroups.add(pcdNg);
				logger.writeInfo(
						"GRP INIT" + " [" + masterContrlAddr + "] " + "[" + getNumber() + "] " + "[" + curPcdNode.getId() + "]");
			}
		}

		for (FanCoilNode curFcNode : fanCoilNodes) {
			FanCoilNodeGroup fcNg = (FanCoilNodeGroup) findGroup(fanCoilNodeGroups, curFcNode.getId());
			if (fcNg == null) {
				fcNg = new FanCoilNodeGroup(number, curFcNode.getId(), curFcNode);
				fanCoilNodeGroups.add(fcNg);
			}
			// first fan coil wallstat hosted by this fan coil, as for the diffuser's nodes above
			for (FanCoilWallStatNode curFcWsNode : fanCoilWallStatNodes) {
				if (curFcWsNode.getHostId() == curFcNode.getId()) {
					fcNg.sextFanCoilWallStatNode(curFcWsNode);
					break;
				}
			}
		}

		for (AccessPointNode curApNode : accessPointNodes) {
			if (findGroup(accessPointNodeGroups, curApNode.getId()) == null) {
				accessPointNodeGroups.add(new AccessPointNodeGroup(number, curApNode.getId(), curApNode));
			}
		}
	}

	/**
	 * Ensures loops 0 to 15 exist, 16 in all. Each group is added to the loop matching its host
	 * node's loop number, so every group must hold a host node.
	 */
	public synchronized void constructLoops() {
		boolean updated = false;

		for (int k = 0; k <= 15; k++) {
			Loop l = this.getLoop(k);// does a loop exist?

			if (l == null) {
				l = new Loop(k);
				loops.add(l);
				updated = true;
			}
			// only now scan for diffuser nodes to assign to the new loop

			for (NodeGroupBase ng : this.getAllNodeGroups()) {
				if (ng.gextHostNode().getLoopNo() == l.getLoopNumber()) {
					l.addNodeGroup(ng);
					updated = true;
					String str = String.format("LOOP ADD [%s] [%s] [%s] [%s]",
							masterContrlAddr, number, l.getLoopNumber(), ng.getGroupId());
					logger.writeInfo(str);
				}
			}
		}
	}

	/**
	 * Return all nodes for this channel.
	 * 
	 * 
	 */
	public synchronized Vector<Node> getAllNodes() {
		// Returns a new vector, so callers may add or remove entries without touching the channel.
		// The node objects themselves are shared. Order is analog, wallstat, diffuser, PCD, flow,
		// light switch, access point, fan coil, fan coil wallstat.
		Vector<Node> nl = new Vector<Node>();
		nl.addAll(analogNodes);
		nl.addAll(wallStatNodes);
		nl.addAll(diffuserNodes);
		if(pcdNodes!=null)
			nl.addAll(pcdNodes);
		nl.addAll(flowNodes);
		nl.addAll(lightSwitchNodes);
		nl.addAll(accessPointNodes);
		nl.addAll(fanCoilNodes);
		nl.addAll(fanCoilWallStatNodes);
		return nl;
	}

	/**
	 * An unknown type code yields 0.
	 */
	public synchronized int getNodeCount(int pTypeCode) {
		int ret = 0;
		switch (pTypeCode) {
		case 7:
			ret = this.wallStatNodes.size();
			break;
		case 10:
			ret = this.diffuserNodes.size();
			break;
		case 9:
			ret = this.pcdNodes.size();
			break;
		case 8:
			ret = this.analogNodes.size();
			break;
		case 11:
			ret = this.lightSwitchNodes.size();
			break;
		case 12:
			ret = this.flowNodes.size();
			break;
		case 6:
			ret = this.accessPointNodes.size();
			break;
		case 4:
			ret = this.fanCoilNodes.size();
			break;
		case 5:
			ret = this.fanCoilWallStatNodes.size();
		}
		return ret;
	}

	/**
	 * Type codes: 4 fan coil, 5 fan coil wallstat, 6 access point, 7 wallstat, 8 analog, 9 PCD,
	 * 10 diffuser, 11 light switch, 12 flow. Any other code yields null.
	 */
	public Node getNode(int pTypeCode, int pNodeId) {
		if (pTypeCode == NodeType.DIFFUSER) {
			return getDiffuser(pNodeId);
		} else if(pTypeCode == NodeType.PCD){
			return this.getPcdNode(pNodeId);
		} else if (pTypeCode == NodeType.ONBOARDMASTER) {
			return getAnalogNode(pNodeId);
		} else if (pTypeCode == NodeType.WALL) {
			return getWallstatNode(pNodeId);
		} else if (pTypeCode == NodeType.FLOW) {
			return getFlowNode(pNodeId);
		} else if (pTypeCode == NodeType.LIGHTSWITCH) {
			return getLightSwitchNode(pNodeId);
		} else if (pTypeCode == NodeType.ACCESSPOINT) {
			return findNode(accessPointNodes, pNodeId);
		} else if (pTypeCode == NodeType.FANCOIL) {
			return findNode(fanCoilNodes, pNodeId);
		} else if (pTypeCode == NodeType.FANCOILWALLSTAT) {
			return findNode(fanCoilWallStatNodes, pNodeId);
		} else {
			return null;
		}
	}

	/**
	 * Return a node based upon the serial number, not the internal Id.
	 * 
	 * 
	 */
	public synchronized Node getNode(String serial, int nodeType) {

		// Node serials must be non-null. A null serial argument simply matches nothing.
		switch (nodeType) {
		case 7:
			for (WallStatNode n : this.wallStatNodes) {
				if (n.getSerialNumber().equals(serial)) {
					return n;
				}
			}
			break;
		case 8:
			for (OnboardMasterNode n : this.analogNodes) {
				if (n.getSerialNumber().equals(serial)) {
					return n;
				}
			}
			break;
		case 10:
			for (DiffuserNode n : this.diffuserNodes) {
				if (n.getSerialNumber().equals(serial)) {
					return n;
				}
			}
			break;
		case 11:
			for (LightSwitchNode n : this.lightSwitchNodes) {
				if (n.getSerialNumber().equals(serial)) {
					return n;
				}
			}
			break;
		case 12:
			for (FlowNode n : this.flowNodes) {
				if (n.getSerialNumber().equals(serial)) {
					return n;
				}
			}
			break;
		case 9:
			for (PcdNode n : this.pcdNodes) {
				if (n.getSerialNumber().equals(serial)) {
					return n;
				}
			}
			break;
		case 6:
			return findNode(accessPointNodes, serial);
		case 4:
			return findNode(fanCoilNodes, serial);
		case 5:
			return findNode(fanCoilWallStatNodes, serial);
		}

		// couldnt find a node so return null
		return null;
	}

	/**
	 * Collects every node of any type carrying this serial. The list is empty when there are none.
	 */
	public synchronized ArrayList<Node> getNodes(String serial) {

		ArrayList<Node> nodes = new ArrayList<Node>();

		for (DiffuserNode n : this.diffuserNodes) {
			if (n.getSerialNumber().equals(serial)) {
				nodes.add(n);
			}
		}
		for (PcdNode n : this.pcdNodes) {
			if (n.getSerialNumber().equals(serial)) {
				nodes.add(n);
			}
		}
		for (OnboardMasterNode n : this.analogNodes) {
			if (n.getSerialNumber().equals(serial)) {
				nodes.add(n);
			}
		}
		for (WallStatNode n : this.wallStatNodes) {
			if (n.getSerialNumber().equals(serial)) {
				nodes.add(n);
			}
		}
		for (FlowNode n : this.flowNodes) {
			if (n.getSerialNumber().equals(serial)) {
				nodes.add(n);
			}
		}
		for (LightSwitchNode n : this.lightSwitchNodes) {
			if (n.getSerialNumber().equals(serial)) {
				nodes.add(n);
			}
		}
		for (Node n : this.accessPointNodes) {
			if (n.getSerialNumber().equals(serial)) {
				nodes.add(n);
			}
		}
		for (Node n : this.fanCoilNodes) {
			if (n.getSerialNumber().equals(serial)) {
				nodes.add(n);
			}
		}
		for (Node n : this.fanCoilWallStatNodes) {
			if (n.getSerialNumber().equals(serial)) {
				nodes.add(n);
			}
		}

		return nodes;
	}

	public synchronized Vector<NodeGroupBase> getNodeGroups() {
		Vector<NodeGroupBase> ngl = new Vector<NodeGroupBase>();
		ngl.addAll(this.diffuserNodeGroups);
		if(this.pcdNodeGroups != null)
			ngl.addAll(this.pcdNodeGroups);
		return ngl;
	}

	/**
	 * Every group of the channel: diffuser, PCD, access point and fan coil, in a new vector.
	 */
	public synchronized Vector<NodeGroupBase> getAllNodeGroups() {
		Vector<NodeGroupBase> ngl = getNodeGroups();
		ngl.addAll(this.accessPointNodeGroups);
		ngl.addAll(this.fanCoilNodeGroups);
		return ngl;
	}

	/**
	 * The groups whose host node is of the given type.
	 */
	public synchronized Vector<NodeGroupBase> getNodeGroups(NodeType.NodeTypes nodeType) {
		Vector<NodeGroupBase> ngl = new Vector<NodeGroupBase>();
		for (NodeGroupBase curNg : getAllNodeGroups()) {
			if (curNg.getHostNodeType() == nodeType) {
				ngl.add(curNg);
			}
		}
		return ngl;
	}

	public synchronized Vector<AccessPointNodeGroup> getAllAccessPointNodeGroups() {
		return new Vector<AccessPointNodeGroup>(this.accessPointNodeGroups);
	}

	public synchronized Vector<FanCoilNodeGroup> getAllFanCoilNodeGroups() {
		return new Vector<FanCoilNodeGroup>(this.fanCoilNodeGroups);
	}

	/**
	 * Return all node groups for this channel.
	 * 
	 * 
	 */
	public synchronized Vector<DiffuserNodeGroup> getAllDiffuserNodeGroups() {
		Vector<DiffuserNodeGroup> ngl = new Vector<DiffuserNodeGroup>();
		for (NodeGroupBase curNg : this.diffuserNodeGroups) {
			if (curNg instanceof DiffuserNodeGroup) {
				ngl.add((DiffuserNodeGroup) curNg);
			}
		}
		return ngl;
	}
	
	/**
	 * Return all node groups for this channel.
	 * 
	 * 
	 */
	public synchronized Vector<PcdNodeGroup> getAllPcdNodeGroups() {
		// Returns the channel's own vector rather than a copy, unlike the other group getters, so
		// changes to it alter the channel.
		return this.pcdNodeGroups;
	}

	/**
	 * Return a node group based on its internal Id.
	 * 
	 * 
	 */
	public synchronized DiffuserNodeGroup getDiffuserNodeGroup(int pGroupId) {

		// Iterates a snapshot copy, so changes to the vector after this point don't affect the
		// search. The group id equals the diffuser node id it was created from.
		Vector<NodeGroupBase> tmpGroups = (Vector<NodeGroupBase>) this.diffuserNodeGroups.clone();
		for (NodeGroupBase ng : tmpGroups) {
			if (ng.getGroupId() == pGroupId) {
				return (DiffuserNodeGroup) ng;
			}
		}

		// couldnt find a node group so return null
		return null;
	}
	
	/**
	 * Return a node group based on its internal Id.
	 * 
	 * 
	 */
	public synchronized PcdNodeGroup getPcdNodeGroup(int pGroupId) {

		Vector<NodeGroupBase> tmpGroups = (Vector<NodeGroupBase>) this.pcdNodeGroups.clone();
		
		for (NodeGroupBase ng : tmpGroups) {
			if (ng.getGroupId() == pGroupId) {
				return (PcdNodeGroup) ng;
			}
		}

		// couldnt find a node group so return null
		return null;
	}
	
	/**
	 * Return the node group that holds the node of this serial number and type code, as its host
	 * or as a member (e.g. a wall stat grouped with a diffuser), not the internal Id.
	 * 
	 * 
	 */
	public synchronized NodeGroupBase getNodeGroup(String nodeSerial, int nodeTypeCode) {
		// Diffuser groups are searched before PCD, access point and fan coil groups, and the first
		// match wins. Group serials must be non-null, because equals is called on them.
		for (NodeGroupBase ng : getAllNodeGroups()) {
			String curSerialNumber = ng.getHostNodeSerial();
			if ((curSerialNumber.equals(nodeSerial) && ng.getHostNodeTypeInt() == nodeTypeCode) || ng.contains(nodeSerial, nodeTypeCode)) {
				return ng;
			}
		}

		// couldnt find a node group so return null
		return null;
	}

	/**
	 * Return all loops for this channel.
	 * 
	 */
	public synchronized Vector<Loop> getAllLoops() {
		Vector<Loop> nl = new Vector<Loop>();
		nl.addAll(this.loops);
		return nl;
	}

	/**
	 * Loop 0 is never handed out. This needs constructLoops to have created loops 1 to 15 first,
	 * since a missing loop is returned as null and then dereferenced. Returns null when every loop
	 * already has a group.
	 */
	public synchronized Loop getNextFreeLoop() {
		Loop retLp = null;

		// Start search at loop 1
		for (int k = 1; k <= 15; k++) {
			Loop lp = this.getLoop(k);
			if (lp.getNumGroups() == 0) {
				retLp = lp;
				break;
			}
		}
		return retLp;
	}

	/**
	 * Return a loop based on its internal Id.
	 * 
	 * 
	 */
	public synchronized Loop getLoop(int pLoopId) {

		for (Loop l : this.loops) {
			if (l.getLoopNumber() == pLoopId) {
				return l;
			}
		}

		// couldnt find a loop so return null
		return null;
	}

	private DiffuserNode getDiffuser(int pNodeId) {

		for (DiffuserNode n : this.diffuserNodes) {
			if (n.getId() == pNodeId) {
				return n;
			}
		}

		// couldnt find a node so return null
		return null;
	}

	private DiffuserNode getDiffuser(String serial) {

		for (DiffuserNode n : this.diffuserNodes) {
			if (n.getSerialNumber().equals(serial)) {
				return n;
			}
		}

		// couldnt find a node so return null
		return null;
	}

	private PcdNode getPcdNode(String serial) {

		for (PcdNode n : this.pcdNodes) {
			if (n.getSerialNumber().equals(serial)) {
				return n;
			}
		}

		// couldnt find a node so return null
		return null;
	}

	private PcdNode getPcdNode(int pNodeId) {

		for (PcdNode n : this.pcdNodes) {
			if (n.getId() == pNodeId) {
				return n;
			}
		}

		// couldnt find a node so return null
		return null;
	}

	private OnboardMasterNode getAnalogNode(int pNodeId) {
		for (OnboardMasterNode n : this.analogNodes) {
			if (n.getId() == pNodeId) {
				return n;
			}
		}

		// couldnt find a node so return null
		return null;
	}

	private OnboardMasterNode getAnalogNode(String serial) {

		for (OnboardMasterNode n : this.analogNodes) {
			if (n.getSerialNumber().equals(serial)) {
				return n;
			}
		}

		// couldnt find a node so return null
		return null;
	}

	private WallStatNode getWallstatNode(int pNodeId) {

		for (WallStatNode n : this.wallStatNodes) {
			if (n.getId() == pNodeId) {
				return n;
			}
		}

		// couldnt find a node so return null
		return null;
	}

	private WallStatNode getWallstatNode(String serial) {

		for (WallStatNode n : this.wallStatNodes) {
			if (n.getSerialNumber().equals(serial)) {
				return n;
			}
		}

		// couldnt find a node so return null
		return null;
	}

	private FlowNode getFlowNode(int pNodeId) {
		for (FlowNode n : this.flowNodes) {
			if (n.getId() == pNodeId) {
				return n;
			}
		}

		// couldnt find a node so return null
		return null;
	}

	private LightSwitchNode getLightSwitchNode(int pNodeId) {
		for (LightSwitchNode n : this.lightSwitchNodes) {
			if (n.getId() == pNodeId) {
				return n;
			}
		}

		return null;
	}

	private FlowNode getFlowNode(String serial) {

		for (FlowNode n : this.flowNodes) {
			if (n.getSerialNumber().equals(serial)) {
				return n;
			}
		}

		// couldnt find a node so return null
		return null;
	}

	private LightSwitchNode getLightSwitchNode(String serial) {

		for (LightSwitchNode n : this.lightSwitchNodes) {
			if (n.getSerialNumber().equals(serial)) {
				return n;
			}
		}

		// couldnt find a node so return null
		return null;
	}

	private static <T extends Node> T findNode(List<T> nodes, String serial) {
		for (T n : nodes) {
			if (n.getSerialNumber().equals(serial)) {
				return n;
			}
		}
		return null;
	}

	private static <T extends Node> T findNode(List<T> nodes, int pNodeId) {
		for (T n : nodes) {
			if (n.getId() == pNodeId) {
				return n;
			}
		}
		return null;
	}

	private static NodeGroupBase findGroup(List<? extends NodeGroupBase> groups, int pGroupId) {
		for (NodeGroupBase ng : groups) {
			if (ng.getGroupId() == pGroupId) {
				return ng;
			}
		}
		return null;
	}

	@SuppressWarnings("unused")
	private Node doLookupNode(Vector<Node> pParentList, int pNodeId) {

		// Search the partial node list and find the requested node.
		for (Node n : pParentList) {
			if (n.getId() == pNodeId) {
				return n;
			}
		}

		// couldnt find a node so return null
		return null;
	}

	public synchronized void resetUpdate() {
		for (Loop l : loops) {
			l.reset();
		}
		loops.clear();

		for (NodeGroupBase ng : diffuserNodeGroups) {
			ng.reset();
		}
		if (pcdNodeGroups != null) {
			for (NodeGroupBase ng : pcdNodeGroups) {
				ng.reset();
			}
		}
		// Must run before the node lists are cleared. It walks getAllNodes to unregister this
		// channel and stop each node's thread, and after clearing it would find nothing.
		removeAllNodeListenersAndStopThem();
		diffuserNodeGroups.clear();
		if (pcdNodeGroups != null)
			pcdNodeGroups.clear();

		diffuserNodes.clear();
		pcdNodes.clear();
		analogNodes.clear();
		wallStatNodes.clear();
		flowNodes.clear();
		lightSwitchNodes.clear();
		accessPointNodes.clear();
		fanCoilNodes.clear();
		fanCoilWallStatNodes.clear();
		accessPointNodeGroups.clear();
		fanCoilNodeGroups.clear();

		getNodeBackoffList().clear();

		logger.writeInfo("Removed all nodes");
		this.fireChannelUpdateEventReset(this);
	}

	/**
	 * Nodes are kept; only groupings are dropped, and groupNodes and constructLoops can rebuild
	 * them.
	 */
	public synchronized void clearLoopsAndNodeGroups() {
		loops.clear();
		diffuserNodeGroups.clear();
		if(this.pcdNodeGroups != null )
			pcdNodeGroups.clear();
		accessPointNodeGroups.clear();
		fanCoilNodeGroups.clear();
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	/**
	 * Changes only the on-line flag; no event is fired. The String overload below is the one that
	 * notifies listeners.
	 */
	public synchronized void setState(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * When the list is null, a fresh empty list is returned and nothing added to it is kept.
	 */
	public List<NodeBackoffListEntry> getNodeBackoffList() {
		if (this.gDiffBackoffList == null) {
			return new ArrayList<NodeBackoffListEntry>();
		}
		return this.gDiffBackoffList;
	}

	public boolean addToBackoffList(NodeBackoffListEntry e) {
		return this.gDiffBackoffList.add(e);
	}

	public interface ChannelRequestEventListener {
		void channelRequestEventChange(ChannelRequestEvent ev);

		void channelRequestEventCdo(ChannelRequestEvent event);

		void channelRequestStartAutoSyncEventChange(Channel channel);
	}

	public class ChannelRequestEvent extends EventObject {
		/**
		 * event source object. SDO object to send, can be null.
		 */
		public final SdoRequest sdoRequest;
		/**
		 * event source node.
		 */
		public final Node node;
		/**
		 * Address type
		 */
		public final AddrType addrType;

		/**
		 * Valid if cdo == null;
		 */
		public final boolean sendNow;

		/**
		 * Valid is sendNow == true
		 */
		public final Cdo cdo;

		public final NetworkRequestType networkRequestType;

		/**
		 * Constructor
		 * 
		 */
		public ChannelRequestEvent(Object source, Node node, AddrType addrType, SdoRequest sdoRequest,
				NetworkRequestType nrt) {
			super(source);
			this.node = node;
			this.addrType = addrType;
			this.sdoRequest = sdoRequest;
			this.sendNow = false;
			this.cdo = null;
			this.networkRequestType = nrt;
		}

		public ChannelRequestEvent(Object source, Node node, AddrType addrType, SdoRequest sdoRequest,
				boolean sendNow, NetworkRequestType nrt) {
			super(source);
			this.node = node;
			this.addrType = addrType;
			this.sdoRequest = sdoRequest;
			this.sendNow = sendNow;
			this.cdo = null;
			this.networkRequestType = nrt;
		}

		/**
		 * CDO event: node, address type and SDO request are all null, and sendNow is always true.
		 */
		public ChannelRequestEvent(Object source, Cdo cdo, NetworkRequestType nrt) {
			super(source);
			this.node = null;
			this.addrType = null;
			this.sdoRequest = null;
			this.sendNow = true;
			this.cdo = cdo;
			this.networkRequestType = nrt;
		}

		public Channel GetChannel() {
			return (Channel) getSource();
		}

		/**
		 * Only valid for events built with a node and an SDO request. For CDO events both are null
		 * and this throws.
		 */
		public String generateUniqueId() {
			return node.getTypeCode() + "," + sdoRequest.getIndex();
		}
	}

	public void addChannelRequestEventListener(ChannelRequestEventListener listner) {
		this.channelRequestEventListeners.add(listner);
	}

	public void removeChannelRequestEventListener(ChannelRequestEventListener listner) {
		this.channelRequestEventListeners.remove(listner);
	}

	/**
	 * ChannelUpdateEvent listener listen for changes on nodes and loops within
	 * this channel
	 * 
	 */
	public interface ChannelUpdateEventListener extends EventListener {

		/**
		 * Channel Update event node group change action. should check if the
		 * passed node is a part of any loops it knows about or not.
		 * 
		 */
		void channelUpdateEventStandAloneNodeAdded(ChannelUpdateEvent event);

		void channelUpdateEventNodeAdded(ChannelUpdateEvent event);

		/**
		 * Channel Update event loop update action.
		 * 
		 */
		void channelUpdateEventLoopUpdated(Loop l);

		/**
		 * Channel Update event reset action.
		 * 
		 */
		void channelUpdateEventReset(Channel channel);

		void channelUpdateEventStatusMessageUpdate(Channel channel, String message);
	}

	/**
	 * Built either for a node group, leaving node null, or for a node, leaving the node group
	 * null. sdo is set only by the three-argument constructor.
	 */
	public class ChannelUpdateEvent extends EventObject {
		/**
		 * node group that has changed
		 */
		private NodeGroupBase nodeGroup;
		private Node node;
		private Sdo sdo;

		/**
		 * Channel update event constructor
		 * 
		 */
		public ChannelUpdateEvent(Object source, NodeGroupBase nodeGroup) {
			super(source);
			this.nodeGroup = nodeGroup;
			this.node = null;
		}

		/**
		 * Channel update event constructor
		 * 
		 */
		public ChannelUpdateEvent(Object source, Node node, Sdo sdo) {
			super(source);
			this.node = node;
			this.sdo = sdo;
		}

		/**
		 * Channel update event constructor
		 * 
		 */
		public ChannelUpdateEvent(Object source, Node node) {
			super(source);
			this.node = node;
		}

		/**
		 * Get the node group from the event.
		 * 
		 */
		public NodeGroupBase getNodeGroup() {
			return nodeGroup;
		}

		public Node getNode() {
			return node;
		}

		public Sdo getSdo() {
			return sdo;
		}
	}

	public void addChannelUpdateEventListener(ChannelUpdateEventListener listner) {
		this.channelUpdateEventListeners.add(listner);
	}

	public void removeChannelUpdateEventListener(ChannelUpdateEventListener listner) {
		this.channelUpdateEventListeners.remove(listner);
	}

	/**
	 * Never blocks the caller, which often holds the channel lock. When 180 events are already
	 * waiting, the new event is dropped and only logged, so listeners can miss node-added or reset
	 * notices.
	 */
	private void offerToFireEventQueue(Runnable r) {
		if (!fireEventQueue.offer(r)) {
			logger.writeSevere(getClass().getSimpleName() + " fire event queue full!!!");
		}
	}

	/**
	 * Removes the node from its list only. Its thread and its listener registration on this
	 * channel are left untouched. An unknown serial or type code removes nothing.
	 */
	public synchronized void removeNodeBySerial(String serial, int typeCode) {

		if (typeCode == NodeType.DIFFUSER) {
			DiffuserNode diffToRemove = getDiffuser(serial);
			this.diffuserNodes.remove(diffToRemove);
		}

		if (typeCode == NodeType.PCD) {
			PcdNode pcdToRemove = getPcdNode(serial);
			this.pcdNodes.remove(pcdToRemove);
		}

		if (typeCode == NodeType.ONBOARDMASTER) {
			OnboardMasterNode analogToRemove = getAnalogNode(serial);
			this.analogNodes.remove(analogToRemove);
		}

		if (typeCode == NodeType.WALL) {
			WallStatNode wallStatToRemove = getWallstatNode(serial);
			this.wallStatNodes.remove(wallStatToRemove);
		}

		if (typeCode == NodeType.FLOW) {
			FlowNode flowNode = getFlowNode(serial);
			this.flowNodes.remove(flowNode);
		}

		if (typeCode == NodeType.LIGHTSWITCH) {
			LightSwitchNode lightSwitchNode = getLightSwitchNode(serial);
			this.lightSwitchNodes.remove(lightSwitchNode);
		}
	}

	private synchronized void removeNodeGroup(NodeGroupBase ng) {
		this.diffuserNodeGroups.remove(ng);
		if (this.pcdNodeGroups != null)
			this.pcdNodeGroups.remove(ng);
		this.accessPointNodeGroups.remove(ng);
		this.fanCoilNodeGroups.remove(ng);
	}

	/**
	 * Not synchronized as a whole; each step takes the lock separately. The member nodes are read
	 * from the group object itself, so they remain available after the group is removed.
	 */
	public void removeNodeGroupEverywhere(UniqueNode hostNode)
	{
		removeNodeGroupAndNodes(getNodeGroup(hostNode.serial, hostNode.typeCode));
	}

	private void removeNodeGroupAndNodes(NodeGroupBase curNodeGroup1)
	{
		if (curNodeGroup1 != null) {
			// First remove the group, then all it's related items.
			removeNodeGroup(curNodeGroup1);

			if (curNodeGroup1 instanceof DiffuserNodeGroup) {

				DiffuserNodeGroup curNodeGroup = (DiffuserNodeGroup) curNodeGroup1;

				DiffuserNode curDn = curNodeGroup.gextDiffuserNode();
				OnboardMasterNode curAn = curNodeGroup.gextOnboardMasterNode();
				WallStatNode curWn = curNodeGroup.gextWallStatNode();
				FlowNode curFn = curNodeGroup.gextFlowNode();
				LightSwitchNode curLn = curNodeGroup.gextLightSwitchNode();

				if (curDn != null) {
					removeNodeBySerial(curDn.getSerialNumber(), 10);
				}

				if (curAn != null) {
					removeNodeBySerial(curAn.getSerialNumber(), 8);
				}

				if (curWn != null) {
					removeNodeBySerial(curWn.getSerialNumber(), 7);
				}

				if (curFn != null) {
					removeNodeBySerial(curFn.getSerialNumber(), 12);
				}

				if (curLn != null) {
					removeNodeBySerial(curLn.getSerialNumber(), 11);
				}
			} else if(curNodeGroup1 instanceof PcdNodeGroup){
				PcdNodeGroup curNodeGroup = (PcdNodeGroup) curNodeGroup1;
				PcdNode pcdNode = curNodeGroup.gextPcdNode();
				if(pcdNode != null){
					removeNodeBySerial(pcdNode.getSerialNumber(), 9);
				}
			} else {
				// access point and fan coil groups: their nodes leave the lists of their type
				synchronized (this) {
					accessPointNodes.removeAll(curNodeGroup1.getNodes());
					fanCoilNodes.removeAll(curNodeGroup1.getNodes());
					fanCoilWallStatNodes.removeAll(curNodeGroup1.getNodes());
				}
			}
		}
	}

	/**
	 * Drops every loop and every group of the channel together with the groups' nodes.
	 */
	public synchronized void removeAllNodeGroups() {
		loops.clear();
		for (NodeGroupBase ng : getAllNodeGroups()) {
			removeNodeGroupAndNodes(ng);
		}
	}

	public void addNodeGroupEverywhere(NodeGroupBase ng) {

	};

	public synchronized void addOrReplaceNodeGroupsAndFixReferences(DiffuserNodeGroup curNodeGroup)
	{
		NodeGroupBase existingNg = getNodeGroup(curNodeGroup.getHostNodeSerial(), curNodeGroup.getHostNodeTypeInt());
		if (existingNg != null) {
			removeNodeGroupAndNodes(existingNg);
		}

		this.diffuserNodeGroups.add(curNodeGroup);
		this.diffuserNodes.add(curNodeGroup.gextDiffuserNode());
		OnboardMasterNode curAn = curNodeGroup.gextOnboardMasterNode();
		WallStatNode curWn = curNodeGroup.gextWallStatNode();
		FlowNode curFn = curNodeGroup.gextFlowNode();
		LightSwitchNode curLsn = curNodeGroup.gextLightSwitchNode();

		if (curAn != null) {
			this.analogNodes.add(curAn);
		}

		if (curWn != null) {
			this.wallStatNodes.add(curWn);
		}

		if (curFn != null) {
			this.flowNodes.add(curFn);
		}

		if (curLsn != null) {
			this.lightSwitchNodes.add(curLsn);
		}
	}

	/**
	 * Logs an error if you try to add the same diffuser group more than
	 * once and throwExceptionIfAllreadyIn is set.
	 */
	public synchronized void addNodeGroupsAndFixReferences(NodeGroupBase curNodeGroup, boolean throwExceptionIfAllreadyIn) {
		// Duplicates are detected by host serial and type across all groups.
		if (getNodeGroup(curNodeGroup.getHostNodeSerial(), curNodeGroup.getHostNodeTypeInt()) == null) {

			if (curNodeGroup instanceof DiffuserNodeGroup) {
				DiffuserNodeGroup curDng = (DiffuserNodeGroup) curNodeGroup;
				this.diffuserNodeGroups.add(curDng);

				this.diffuserNodes.add(curDng.gextDiffuserNode());

				OnboardMasterNode curAn = curDng.gextOnboardMasterNode();
				WallStatNode curWn = curDng.gextWallStatNode();
				FlowNode curFn = curDng.gextFlowNode();
				LightSwitchNode curLsn = curDng.gextLightSwitchNode();

				if (curAn != null) {
					this.analogNodes.add(curAn);
				}

				if (curWn != null) {
					this.wallStatNodes.add(curWn);
				}

				if (curFn != null) {
					this.flowNodes.add(curFn);
				}

				if (curLsn != null) {
					if (lightSwitchNodes == null)
						lightSwitchNodes = new Vector<LightSwitchNode>();
					this.lightSwitchNodes.add(curLsn);
				}
			} else if(curNodeGroup instanceof PcdNodeGroup){
				PcdNodeGroup curDng = (PcdNodeGroup) curNodeGroup;
				this.pcdNodeGroups.add(curDng);
				this.pcdNodes.add(curDng.gextPcdNode());
			} else if (curNodeGroup instanceof FanCoilNodeGroup) {
				FanCoilNodeGroup curFcng = (FanCoilNodeGroup) curNodeGroup;
				this.fanCoilNodeGroups.add(curFcng);
				this.fanCoilNodes.add(curFcng.gextFanCoilNode());
				if (curFcng.gextFanCoilWallStatNode() != null) {
					this.fanCoilWallStatNodes.add(curFcng.gextFanCoilWallStatNode());
				}
			} else if (curNodeGroup instanceof AccessPointNodeGroup) {
				AccessPointNodeGroup curApng = (AccessPointNodeGroup) curNodeGroup;
				this.accessPointNodeGroups.add(curApng);
				this.accessPointNodes.add(curApng.gextAccessPointNode());
			}

		} else {
			// Only logs, with an exception attached for the stack trace; nothing is thrown, and
			// the existing group is kept.
			if (throwExceptionIfAllreadyIn) {
				String message = String.format(
						"You are trying to add a diffuser (serial %s) that is already in the list!!!  NBNB Please don't do this.",
						curNodeGroup.getHostNodeSerial());
				logger.writeSevere(message, new Exception("message"));
			}
		}
	}

	/**
	 * Every group in the list is treated as new; any already present is logged as an error.
	 */
	public synchronized void addNodeGroupAndFixReferences(ArrayList<DiffuserNodeGroup> nodeGroupsToAdd) {
		for (DiffuserNodeGroup curNodeGroup : nodeGroupsToAdd) {
			addNodeGroupsAndFixReferences(curNodeGroup, true);
		}
	}

	private void fireChannelUpdateEventNodeGroupAdded(final NodeGroupBase ng) {
		Runnable r = new Runnable() {
			public void run() {
				for (ChannelUpdateEventListener curlis : channelUpdateEventListeners) {
					curlis.channelUpdateEventStandAloneNodeAdded(new ChannelUpdateEvent(this, ng));
				}
			}
		};

		offerToFireEventQueue(r);
	}

	private void fireChannelUpdateEventNodeAdded(final Node n) {
		Runnable r = new Runnable() {
			public void run() {
				for (ChannelUpdateEventListener curlis : channelUpdateEventListeners) {
					curlis.channelUpdateEventNodeAdded(new ChannelUpdateEvent(this, n));
				}
			}
		};

		offerToFireEventQueue(r);
	}

	@Transient
	private void fireChannelUpdateEventReset(final Channel channel) {
		Runnable r = new Runnable() {
			public void run() {
				for (ChannelUpdateEventListener curlis : channelUpdateEventListeners) {
					curlis.channelUpdateEventReset(channel);
				}
			}
		};

		offerToFireEventQueue(r);
	}

	private void fireChannelUpdateEvent(final Channel channel, final String updateStateMessage) {
		Runnable r = new Runnable() {
			public void run() {
				for (ChannelUpdateEventListener curlis : channelUpdateEventListeners) {
					curlis.channelUpdateEventStatusMessageUpdate(channel, updateStateMessage);
				}
			}
		};

		offerToFireEventQueue(r);
	}

	/**
	 * Request events are delivered synchronously on the caller's thread, unlike update events,
	 * which go through the event queue.
	 */
	private void fireChannelRequestEventChange(NetworkRequestType nrt, AddrType addrType, Node node,
			SdoRequest sdoRequest) {
		for (ChannelRequestEventListener curlis : channelRequestEventListeners) {
			curlis.channelRequestEventChange(new ChannelRequestEvent(this, node, addrType, sdoRequest, nrt));
		}
	}

	private void fireChannelStartAutoSyncRequestEventChange() {
		for (ChannelRequestEventListener curlis : channelRequestEventListeners) {
			curlis.channelRequestStartAutoSyncEventChange(this);
		}
	}

	/**
	 * Each call takes one queued event and runs it, blocking until one is available. Update events
	 * therefore reach listeners on this worker's thread, in the order they were queued. An
	 * interrupt while waiting is swallowed, so the call just returns with nothing run.
	 */
	protected void do_work() {
		try {
			Runnable r = fireEventQueue.take();
			r.run();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Method: isActive Method used to determine if the channel is actively
	 * busy.
	 * 
	 */
	public boolean isActive() {

		// One active node is enough to make the whole channel active.
		boolean isActive = false;

		Vector<Node> nl = getAllNodes();

		for (Node n : nl) {
			// any active node will 'activate' the channel
			if (n.isActive()) {
				isActive = true;
			}
		}

		return isActive;
	}

	/**
	 * Method: startSync all the nodes
	 * 
	 */
	public void startSync(boolean doBasicSync, boolean forceRequest) {

		// start sync only if channel is enabled.
		if (this.isEnabled()) {

			logger.writeInfo();

			// Sync is skipped entirely while the channel is disabled. Resetting progress makes the
			// next progress query report a change.
			this.resetSyncProgress();

			Vector<Node> nl = this.getAllNodes();

			for (Node n : nl) {
				n.startSync(doBasicSync, forceRequest);
			}
		}
	}

	/**
	 * Method: startSave selectedloops is a map, node serial = key and a map of
	 * type code = key, new loop no. = value.
	 * 
	 */
	public void startSave(HashMap<String, HashMap<Integer, Integer>> nodeLoopsToSet) {
		// Every serial and type code pair must name a node on this channel, or the lookup returns
		// null and the call fails.
		if (nodeLoopsToSet != null) {
			Set<String> getSerials = nodeLoopsToSet.keySet();

			for (Iterator<String> iterator = getSerials.iterator(); iterator.hasNext();) {
				String curSerial = iterator.next();

				HashMap<Integer, Integer> typeLoops = nodeLoopsToSet.get(curSerial);
				for (Integer typeCode : typeLoops.keySet()) {
					int newLoopNumber = typeLoops.get(typeCode); // get loop no from map for
																	// current serial and type.

					getNode(curSerial, typeCode).startSave(newLoopNumber);
				}
			}
		}
	}

	public void resetSyncProgress() {
		lastPercProgress = -1;
	}

	/**
	 * Calculate sync progress perc for set blocks menu option
	 * 
	 */
	public int getBlockSendingProgressAsPerc(Ref<Boolean> hasProgressToShow) {
		// Only nodes in the requested state count toward progress. Requesting and idle nodes count
		// only in the total. For example, 3 requested out of 7 nodes gives 300 / 7 = 42, because
		// integer division truncates. With no nodes the result is 0.
		Vector<Node> nodes = this.getAllNodes();

		int requestingCount = 0;
		int requestedCount = 0;

		for (Node curNode : nodes) {
			if (curNode.state.requesting) {
				requestingCount++; // just count these?
			} else if (curNode.state.requested) {
				requestedCount++;
			}
		}

		int perc = 0;
		if (nodes.size() != 0) {
			perc = ((requestedCount) * 100) / nodes.size();
		}

		// hasProgressToShow.set(true) is called only when the percentage differs from the last call.
		// lastPercProgress starts at -1, so the first call after a reset always reports.
		if (perc != lastPercProgress) {
			hasProgressToShow.set(true);
		}

		lastPercProgress = perc;

		return perc;
	}

	/**
	 * Forwards a node's request to the channel request listeners on the node's calling thread.
	 */
	@Override
	public void nodeRequestEventChange(Node.NodeRequestEvent nre) {
		fireChannelRequestEventChange(nre.networkRequestType, nre.addrType, nre.getNode(), nre.sdoRequest);
	}

	public String getState() {
		return state;
	}

	/**
	 * The stored state keeps the given string, but listeners are told "disabled" while the channel
	 * is off line.
	 */
	public void setState(String stateStr) {
		this.state = stateStr;

		String msg = stateStr;

		if (!enabled) {
			msg = "disabled";
		}

		fireChannelUpdateEvent(this, msg);
	}

	public String getNodesCountString(NodeType.NodeTypes nodeType) {

		int count = getNodeCount(NodeType.getTypeCodeNumber(nodeType));
		if (count > 0) {
			// The display number is one-based. For example, channel 0 with 5 diffusers gives
			// "Ch:1-(5)". Returns null when there are no nodes of the type.
			String str = "Ch:" + (number+1) + "-" + "(" + count + ")";
			return str;
		} else {
			return null;
		}
	}

	/**
	 * The poll master is the first node of the channel flagged as master; both references stay
	 * unchanged when there is none.
	 */
	public void getPollMaster(Ref<NodeType.NodeTypes> refPmNodeType, Ref<String> refPmSerial) {
		for (Node n : getAllNodes()) {
			if (n.isMaster()) {
				refPmNodeType.set(n.getNodeType());
				refPmSerial.set(n.getSerialNumber());
				return;
			}
		}
	}

	/**
	 * Reports every pair of nodes of one type that share an id on this channel, since the bus
	 * addresses a node by channel, type code and id.
	 */
	public void verify(List<NetworkCompareMessage> msgs) {
		Vector<Node> nodes = getAllNodes();
		for (int i = 0; i < nodes.size(); i++) {
			for (int j = i + 1; j < nodes.size(); j++) {
				Node a = nodes.get(i), b = nodes.get(j);
				if (a.getTypeCode() == b.getTypeCode() && a.getId() == b.getId()) {
					msgs.add(new NetworkCompareMessage(b, NetworkCompareMessage.Type.Error,
							"Id " + b.getId() + " is also used by " + a.getSerialNumber() + " on this channel."));
				}
			}
		}
	}

	@Override
	public void start() {
		super.start();
	}

	private void removeAllNodeListenersAndStopThem() {
		Vector<Node> allNodes = this.getAllNodes();
		for (Node node : allNodes) {
			node.removeNodeRequestEventListener(this);
			node.stop();
		}
	}

	/**
	 * Stops this worker first, then unregisters from and stops every node.
	 */
	@Override
	public void stop() {
		super.stop();
		removeAllNodeListenersAndStopThem();
	}

	public String generateId() {
		String str = "";
		return str;
	}
}
