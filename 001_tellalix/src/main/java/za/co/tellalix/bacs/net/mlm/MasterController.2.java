package za.co.tellalix.bacs.net.mlm;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.event.ConnectionStateListener;
import za.co.tellalix.bacs.net.message.MappingTableMessage;
import za.co.tellalix.bacs.net.message.McCommsManager;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.bacs.net.routing.RouteTableEntry;
import za.co.tellalix.bacs.net.routing.To;
import za.co.tellalix.tools.LharFtpUploader;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;
import za.co.tellalix.tools.r;

/**
 * MasterController represents a specific MCU device. It is populated with the
 * features of the MCU as well as connection details. Each channel and node
 * associated with this MasterController is children below it.
 * 
 */
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlRootElement
public class MasterController extends Worker implements Channel.ChannelUpdateEventListener,
		Channel.ChannelRequestEventListener, McCommsManager.McCommsUpdateEventListener, ConnectionStateListener {

	@XmlTransient
	private static LharLogger logger = new LharLogger(MasterController.class);

	@XmlElementWrapper(name = "zones")
	@XmlElement(name = "zone")
	private CopyOnWriteArrayList<Zone> zones;

	private FeatureSet features;

	@XmlTransient
	private Vector<MappingTableMessage> mcuMT;

	@XmlElementWrapper(name = "channels")
	@XmlElement(name = "channel")
	public Channel channels[];

	@XmlElement(required = true)
	private DeviceAddress remoteAddress;
	public RouteTable savedRouteTable;
	public RouteTable reportedRouteTable;
	private int progress;

	@XmlTransient
	public McCommsManager mcCommsManager;

	/**
	 * Zone numbers run in blocks of 15 per channel, so channel 2, loop 3 gives 30 + 3 = 33. A loop
	 * id of 0, or a channel outside 0 to 3, gives 0.
	 */
	private int lookupDefaultZone(int ch, int lpid) {
		if (lpid == 0) {
			return 0;
		}
		switch (ch) {
		case 0:
			return lpid;
		case 1:
			return 15 + lpid;
		case 2:
			return 30 + lpid;
		case 3:
			return 45 + lpid;
		}
		return 0;
	}

	/**
	 * Rebuilds the zone list from scratch. The default zones come first, then each reported route
	 * entry merges its two zones into one.
	 */
	public synchronized void constructZones() {
		zones.clear();
		autoZones();
		for (int rti = 0, end = reportedRouteTable.size(); rti < end; ++rti) {
			RouteTableEntry curRte = reportedRouteTable.get(rti);
			int fromch = curRte.from.channel;
			int fromlp = curRte.from.loop;
			int toch = curRte.to.channel;
			int tolp = curRte.to.loop;
			int tozn = curRte.to.zone;
			int unusedIndex = 0 + 7;
			// Both indexes are looked up again for every entry, because addZoneToZone removes a
			// zone and shifts the positions of the zones after it.
			int fromZoneNumberIndex = getZoneNumberFromChannelAndLoop(fromch, fromlp);
			int toZoneNumberIndex = getZoneNumberFromChannelAndLoop(toch, tolp);
			// The merged zone takes its number from the source channel and loop, using the same
			// 15-per-channel scheme as lookupDefaultZone; channel 1, loop 4 gives 19. On any other
			// channel the route entry's own to.zone is kept.
			switch (fromch) {
			case 0:
				tozn = fromlp;
				break;
			case 1:
				tozn = 15 + fromlp;
				break;
			case 2:
				tozn = 30 + fromlp;
				break;
			case 3:
				tozn = 45 + fromlp;
				break;
			default:
				break;
			}
			// A merge happens only when both ends resolve to an existing zone and they are not
			// already the same zone.
			if (fromZoneNumberIndex != -1 && toZoneNumberIndex != -1) {
				if (fromZoneNumberIndex != toZoneNumberIndex) {
					addZoneToZone(toZoneNumberIndex, fromZoneNumberIndex, tozn);
				}
			}
		}
		for (int i = 0; i < this.zones.size(); ++i) {
			Zone z = this.zones.get(i);
			logger.writeInfo(new StringBuilder("Zone ADD [").append(getAddressString()).append("] ").append("[")
					.append(z.getZoneId()).append("]").toString());
		}
	}

	/**
	 * Moves every node group of the zone at addZoneIdx into the zone at toZoneIdx, then drops the
	 * emptied zone. Both zones are fetched before the removal, so the shift in indexes does not
	 * affect tozone.
	 */
	public synchronized void addZoneToZone(int addZoneIdx, int toZoneIdx, int newzonenr) {
		Zone addzone = this.zones.get(addZoneIdx);
		Zone tozone = this.zones.get(toZoneIdx);
		int addznnr = addzone.getZoneId();
		int toznnr = tozone.getZoneId();
		for (int i = 0; i < addzone.getLoops().size(); ++i) {
			for (int j = 0; j < addzone.getLoops().get(i).getNumGroups(); ++j) {
				NodeGroupBase curNodeGroup = (NodeGroupBase) addzone.getLoops().get(i).getNodeGroupByArrayIndex(j);
				if (curNodeGroup != null) {
					// Loops inside a zone are keyed by channel + 1, so node groups on channel 0 go
					// into loop number 1.
					int nodeGroupChannel = curNodeGroup.getChannel() + 1;
					int znchidx = getZoneChIdx(toZoneIdx, nodeGroupChannel);
					if (znchidx != -1) {
						tozone.getLoops().get(znchidx).addZnNodeGroup(curNodeGroup);
					} else {
						Loop lpch = new Loop(nodeGroupChannel);
						lpch.addZnNodeGroup(curNodeGroup);
						tozone.getLoops().add(lpch);
					}
				}
			}
		}
		this.zones.remove(addZoneIdx);
		// If another zone already holds the new number, the two numbers are swapped: that zone
		// takes the removed zone's id, so no two zones share a number.
		if (toznnr != newzonenr) {
			int findZoneIdx = isZoneUsed(newzonenr);
			if (findZoneIdx == -1) {
				tozone.setZoneId(newzonenr);
			} else {
				this.zones.get(findZoneIdx).setZoneId(addznnr);
				tozone.setZoneId(newzonenr);
			}
		}
	}

	/**
	 * Creates the zone if it does not exist yet, then files each node group under the zone loop
	 * for its channel + 1, creating that loop when it is missing.
	 */
	public synchronized void addLoopToZone(int zoneid, Loop pLoop) {
		if (isZoneUsed(zoneid) == -1) {
			Zone z = new Zone(zoneid);
			this.zones.add(z);
		}
		int zidx = getZoneArrayIndex(zoneid);
		if (zidx != -1) {
			for (int j = 0; j < pLoop.getNumGroups(); ++j) {
				NodeGroupBase ng = (NodeGroupBase) pLoop.getNodeGroupByArrayIndex(j);
				if (ng != null) {
					int ngch = ng.getChannel() + 1;
					int znchidx = getZoneChIdx(zidx, ngch);
					if (znchidx != -1) {
						this.zones.get(zidx).getLoops().get(znchidx).addZnNodeGroup(ng);
					} else {
						Loop lpch = new Loop(ngch);
						lpch.addZnNodeGroup(ng);
						this.zones.get(zidx).getLoops().add(lpch);
					}
				}
			}
		}
	}

	/**
	 * ch is the 1-based channel used as a loop number inside a zone. Returns the position of the
	 * first matching loop, or -1.
	 */
	public synchronized int getZoneChIdx(int zidx, int ch) {
		int retidx = -1;
		for (int i = 0; i < this.zones.get(zidx).getLoops().size(); ++i) {
			Loop lp = this.zones.get(zidx).getLoops().get(i);
			if (lp.getLoopNumber() == ch) {
				retidx = i;
				break;
			}
		}
		return retidx;
	}

	/**
	 * Gives a flat index across channels: the group id plus the count of nodes of the same type on
	 * every lower channel. With 3 and 5 such nodes on channels 0 and 1, group 2 on channel 2 gives
	 * 10.
	 */
	private int getPcdOrApNodeGroupsIndex(NodeGroupBase nodeGroupsIndexToFind) {
		int curChanNum = nodeGroupsIndexToFind.getHostNodeChannel();
		int typeCode = nodeGroupsIndexToFind.getHostNodeTypeInt();
		int index = 0;
		NodeGroupBase nodeGroup = nodeGroupsIndexToFind;
		index = nodeGroup.getGroupId();
		for (int i = 0; i < curChanNum; ++i) {
			Channel curChannel = this.channels[i];
			int nodeCount = curChannel.getNodeCount(typeCode);
			index += nodeCount;
		}
		return index;
	}

	/**
	 * Returns the 1-based position of the group among groups of the same host node type within its
	 * zone, matched by host serial. The count restarts for each zone. Returns -1 when no serial
	 * matches.
	 */
	public synchronized int getNodeGroupsIndexInNodeGroupsZone(int zoneid, NodeGroupBase nodeGroupsIndexToFind) {
		int unusedValue = 4 + 1;
		int returnIndex = -1;
		int zonesLength = this.zones.size();
		for (int i = 0; i < zonesLength; ++i) {
			Zone curZone = this.zones.get(i);
			int idx = 0;
			Vector<Loop> curLoops = curZone.getLoops();
			int j = 0;
			loopsScan: while (j < curLoops.size()) {
				Loop curLoop = curLoops.get(j);
				int groupsLength = curLoop.getNumGroups();
				int k = 0;
				while (k < groupsLength) {
					NodeGroupBase curNg = (NodeGroupBase) curLoop.getNodeGroupByArrayIndex(k);
					if (curNg != null && curNg.getHostNodeType() == nodeGroupsIndexToFind.getHostNodeType()) {
						++idx;
						if (curNg.gextHostNode() == null) {
							logger.writeInfo(
									new StringBuilder(String.valueOf(curNg.getHostNodeSerial())).append("-curNg.gextDiffuserNode() == null")
											.toString());
						} else {
							if (curNg.gextHostNode().getSerialNumber() == null) {
								logger.writeInfo("curNg.gextDiffuserNode().getSerialNumber() == null");
							} else {
								if (nodeGroupsIndexToFind == null) {
									logger.writeInfo("nodeGroupsIndexToFind == null");
								} else {
									if (nodeGroupsIndexToFind.gextHostNode() == null) {
										logger.writeInfo(new StringBuilder(String.valueOf(nodeGroupsIndexToFind.getHostNodeSerial()))
												.append("-nodeGroupsIndexToFind.gextDiffuserNode() == null").toString());
									} else if (nodeGroupsIndexToFind.gextHostNode().getSerialNumber()
											.equals(curNg.gextHostNode().getSerialNumber())) {
										returnIndex = idx;
									}
								}
							}
						}
					} else {
						logger.writeInfo("curNg == null");
					}
					if (returnIndex != -1) {
						break loopsScan;
					}
					++k;
				}
				++j;
			}
			if (returnIndex != -1) {
				break;
			}
		}
		if (nodeGroupsIndexToFind instanceof FanCoilNodeGroup) {
			int counter = 4 + 1;
			counter++;
		}
		return returnIndex;
	}

	/**
	 * Both the serial and the type code must match, so a node with the same serial but another
	 * type is skipped. Returns null when nothing matches.
	 */
	private FlowNode getFlowNode(String flowSerial) {
		Vector<Node> nodes = getAllNodes();
		for (Node curNode : nodes) {
			if (curNode.getSerialNumber().equals(flowSerial) && curNode.getTypeCode() == 12) {
				return (FlowNode) curNode;
			}
		}
		return null;
	}

	private WallStatNode getWallstatNode(String wallSerial) {
		Vector<Node> nodes = getAllNodes();
		for (Node curNode : nodes) {
			if (curNode.getSerialNumber().equals(wallSerial) && curNode.getTypeCode() == 7) {
				return (WallStatNode) curNode;
			}
		}
		return null;
	}

	private LightSwitchNode getLightSwitchNode(String lsnSerial) {
		Vector<Node> nodes = getAllNodes();
		for (Node curNode : nodes) {
			if (curNode.getSerialNumber().equals(lsnSerial) && curNode.getTypeCode() == 11) {
				return (LightSwitchNode) curNode;
			}
		}
		return null;
	}

	private OnboardMasterNode getAnalogNode(String analogSerial) {
		Vector<Node> nodes = getAllNodes();
		for (Node curNode : nodes) {
			if (curNode.getSerialNumber().equals(analogSerial) && curNode.getTypeCode() == 8) {
				return (OnboardMasterNode) curNode;
			}
		}
		return null;
	}

	public DiffuserNode getDiffuser(String diffSerial) {
		Vector<Node> nodes = getAllNodes();
		for (Node curNode : nodes) {
			if (curNode.getSerialNumber().equals(diffSerial) && curNode.getTypeCode() == 10) {
				return (DiffuserNode) curNode;
			}
		}
		return null;
	}

	private Node getHostNode(String serial) {
		Vector<NodeGroupBase> allNodegroups = getAllNodegroups();
		for (NodeGroupBase nodegroup : allNodegroups) {
			if (nodegroup.getHostNodeSerial().equals(serial)) {
				return nodegroup.gextHostNode();
			}
		}
		return null;
	}

	/**
	 * The scan does not stop at the first hit, so with duplicate ids this returns the last index.
	 * isZoneUsed returns the first.
	 */
	public synchronized int getZoneArrayIndex(int zoneid) {
		int retidx = -1;
		for (int i = 0; i < this.zones.size(); ++i) {
			if (this.zones.get(i).getZoneId() == zoneid) {
				retidx = i;
			}
		}
		return retidx;
	}

	public synchronized Zone getZone(int zoneId) {
		for (Zone curZone : zones) {
			if (curZone.getZoneId() == zoneId) {
				return curZone;
			}
		}
		return null;
	}

	/**
	 * Returns a position in the zones list, not a zone number, or -1 when no zone has the number
	 * derived from ch and lp.
	 */
	public synchronized int getZoneNumberFromChannelAndLoop(int ch, int lp) {
		int zoneidx = -1;
		for (int i = 0; i < this.zones.size(); ++i) {
			Zone curZone = this.zones.get(i);
			curZone.getLoops();
			int curZoneToGet = Zone.getZoneNumberFromChAndLoop(ch, lp);
			if (curZoneToGet == curZone.getZoneId()) {
				return i;
			}
		}
		return zoneidx;
	}

	public synchronized int isZoneUsed(int zoneid) {
		int zoneusedidx = -1;
		for (int i = 0; i < this.zones.size(); ++i) {
			Zone z = this.zones.get(i);
			if (z.getZoneId() == zoneid) {
				zoneusedidx = i;
				break;
			}
		}
		return zoneusedidx;
	}

	/**
	 * Only the source diffuser decides the result: true when its zone has an attached zone in the
	 * reported route table.
	 */
	private boolean isLinkRoutingTableEntry(String linkSrcSerial, String linkTrgSerial) {
		Node srcNode = getNode(linkSrcSerial, 10);
		Node trgNode = getNode(linkTrgSerial, 10);
		if (srcNode != null) {
			int srcZoneNumber = srcNode.getZone();
			int trgZoneNumber = reportedRouteTable.getAttachedZoneNumber(srcZoneNumber);
			if (trgZoneNumber != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first zone that holds both ends of the diffuser link. A zone that holds only one
	 * end is not returned, and null means no zone holds both.
	 */
	public synchronized Zone getZoneForDiffusers(UniqueNode srcNode, UniqueNode trgNode) {
		boolean foundSource = false;
		boolean foundSink = false;

		logger.writeFine();
		boolean foundBoth = false;
		for (Zone curZone : zones) {
			r<Zone.FoundIndicator> fi = new r<>(Zone.FoundIndicator.NotFound);
			curZone.isDifLinkInZone(srcNode, trgNode, fi);
			if (fi.g() == Zone.FoundIndicator.FoundSource) {
				foundSource = true;
			} else if (fi.g() == Zone.FoundIndicator.FoundSink) {
				foundSink = true;
			}
			if (fi.g() == Zone.FoundIndicator.FoundBoth) {
				return curZone;
			}
		}
		return null;
	}

	/**
	 * Matches each zone group's host serial against the diffuser serial. Returns -1 when ng is
	 * null or no group matches.
	 */
	public synchronized int getZoneId(DiffuserNodeGroup ng) {
		int zoneid = -1;
		for (int i = 0; i < this.zones.size(); ++i) {
			Zone z = this.zones.get(i);
			Vector<Loop> lps = z.getLoops();
			for (int j = 0; j < lps.size(); ++j) {
				Loop checklp = lps.get(j);
				for (int k = 0; k < checklp.getNumGroups(); ++k) {
					NodeGroupBase tstng = checklp.getNodeGroupByArrayIndex(k);
					if (tstng != null && ng != null) {
						if (tstng.gextHostNode().getSerialNumber().equals(ng.gextDiffuserNode().getSerialNumber())) {
							zoneid = z.getZoneId();
							break;
						}
					}
				}
				if (zoneid != -1) {
					break;
				}
			}
			if (zoneid != -1) {
				return zoneid;
			}
		}
		return zoneid;
	}

	private void updateZone(int channelNo, int loopNo, int typeCode, int id, Sdo sdo) {
		List<To> toLoops = reportedRouteTable.GetZoneLoops(channelNo, loopNo);
		for (To to : toLoops) {
			String address = getAddressString();
			MicroMessage.createMMSdoRequest(address, to.channel, to.loop, typeCode, 0,
					sdo.toIntArray(Sdo.CMD_WRITE_NO_RESPONSE));
		}
	}

	/**
	 * Returns the first zone holding a group with the same host serial, or null.
	 */
	public synchronized Zone getZone(NodeGroupBase ng) {
		Zone zone = null;
		for (int i = 0; i < this.zones.size(); ++i) {
			Zone z = this.zones.get(i);
			Vector<Loop> lps = z.getLoops();
			for (int j = 0; j < lps.size(); ++j) {
				Loop checklp = lps.get(j);
				for (int k = 0; k < checklp.getNumGroups(); ++k) {
					NodeGroupBase tstng = checklp.getNodeGroupByArrayIndex(k);
					if (tstng != null && ng != null) {
						if (tstng.gextHostNode().getSerialNumber().equals(ng.gextHostNode().getSerialNumber())) {
							zone = z;
							break;
						}
					}
				}
				if (zone != null) {
					break;
				}
			}
			if (zone != null) {
				return zone;
			}
		}
		return zone;
	}

	/**
	 * For each channel, loops are built from the node groups, so grouping has to run before
	 * constructLoops.
	 */
	private void constructGroupsAndLoops() {
		for (int k = 0; k < this.channels.length; ++k) {
			this.channels[k].clearLoopsAndNodeGroups();
			this.channels[k].groupNodes();
			this.channels[k].constructLoops();
		}
	}

	/**
	 * Zones are built from channel loops, so groups and loops must be rebuilt first.
	 */
	private void updateGroupAndLoopAndZones() {
		constructGroupsAndLoops();
		constructZones();
	}

	public void hwresetOverEthernet() {
		McuData.hwreset(this.remoteAddress.getAddress(), this.remoteAddress.connectionType);
	}

	public boolean updateConfigFile() {
		boolean success = this.mcCommsManager.updateConfigFile();
		return success;
	}

	/**
	 * Over UDP or TCP the file is sent by FTP and the unit is then hardware-reset, whether or not
	 * the upload succeeded. Over MSTP the bytes go to the comms manager and true is returned. Any
	 * other connection type does nothing and returns true.
	 */
	public boolean updateFlowCoffFile(byte[] flowCoff) {
		boolean bsucc = true;
		if (remoteAddress.connectionType == ConnectionType.UDP || remoteAddress.connectionType == ConnectionType.TCP) {
			bsucc = LharFtpUploader.uploadFileFromByteArray(flowCoff, remoteAddress.getAddress(), "C.flc");
			hwresetOverEthernet();
		} else if (this.remoteAddress.connectionType == ConnectionType.MSTP) {
			this.mcCommsManager.updateFlowCoffFile(flowCoff);
		}
		return bsucc;
	}

	/**
	 * The break only leaves the innermost loop, so a set-point group found in a later zone loop
	 * replaces an earlier one. Within a group, the onboard master node is checked before the wall
	 * stat.
	 */
	public synchronized NodeGroupBase findSpNg(int zone) {
		NodeGroupBase retng = null;
		for (int i = 0; i < this.zones.size(); ++i) {
			Zone z = this.zones.get(i);
			if (z.getZoneId() == zone) {
				for (int j = 0; j < z.getLoops().size(); ++j) {
					Loop lp = z.getLoops().get(j);
					for (int k = 0; k < lp.getNumGroups(); ++k) {
						if (lp.getNodeGroupByArrayIndex(k) instanceof DiffuserNodeGroup) {
							DiffuserNodeGroup dng = (DiffuserNodeGroup) lp.getNodeGroupByArrayIndex(k);
							if (dng.gextOnboardMasterNode() != null) {
								OnboardMasterNode analog_node = dng.gextOnboardMasterNode();
								if (analog_node.isSpEnabled()) {
									retng = lp.getNodeGroupByArrayIndex(k);
									break;
								}
							}
							if (dng.gextWallStatNode() != null) {
								WallStatNode wall_node = dng.gextWallStatNode();
								if (wall_node.isSpEnabled()) {
									retng = lp.getNodeGroupByArrayIndex(k);
									break;
								}
							}
						}
					}
				}
			}
		}
		return retng;
	}

	public synchronized boolean isRoutingSupported() {
		return this.features.isRouting();
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}

	public synchronized void requestSaveRouteTable() {
		logger.writeInfo("request save route table");
		logger.writeInfo(new StringBuilder("mc routTable ").append(this.savedRouteTable).toString());
		this.mcCommsManager.requestSaveRouteTable(savedRouteTable);
	}

	public FeatureSet getFeatures() {
		return features;
	}

	public Vector<MappingTableMessage> getMcuMT() {
		return mcuMT;
	}

	public Vector<NodeGroupBase> getAllNodegroups() {
		Vector<NodeGroupBase> allNodes = new Vector<NodeGroupBase>();
		allNodes.addAll(getDiffuserNodegroups());
		allNodes.addAll(getPcdNodegroups());
		// The result lists diffuser, PCD, access point and then fan coil groups, in that order.
		allNodes.addAll(getAccessPointNodegroups());
		allNodes.addAll(getFanCoilNodeGroups());
		return allNodes;
	}

	public Vector<DiffuserNodeGroup> getDiffuserNodegroups() {
		Vector<DiffuserNodeGroup> ngs = new Vector<DiffuserNodeGroup>();
		for (int k = 0; k < this.channels.length; ++k) {
			// Channels are requested by 1-based number.
			ngs.addAll(getDiffuserNodegroups(k + 1));
		}
		return ngs;
	}
}
