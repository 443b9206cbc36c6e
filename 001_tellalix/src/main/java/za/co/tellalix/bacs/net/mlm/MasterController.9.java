package za.co.tellalix.bacs.net.mlm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import za.co.tellalix.bacs.net.event.ConnectionStateListener;
import za.co.tellalix.bacs.net.hw.WinUsb;
import za.co.tellalix.bacs.net.message.McCommsManager;
import za.co.tellalix.tools.LharHttpDownloader;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharNetwork;
import za.co.tellalix.tools.Worker;
import za.co.tellalix.tools.r;

/**
 * Child elements are written in alphabetical order. Zones and channels are each wrapped in a
 * parent element.
 */
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlRootElement
public class MasterController extends Worker implements Channel.ChannelUpdateEventListener, Channel.ChannelRequestEventListener,
        McCommsManager.McCommsUpdateEventListener, ConnectionStateListener {

    @XmlTransient private static LharLogger logger = new LharLogger(MasterController.class);

    @XmlElementWrapper(name="zones")
    @XmlElement(name="zone")
    private CopyOnWriteArrayList<Zone> zones;

    @XmlElementWrapper(name="channels")
    @XmlElement(name="channel")
    public Channel[] channels;

    private ArrayList<ResetEntry> resetEntries;

    /** If true, isMcuAlive skips reading the mcu webpage after a successful ping. False by default. */
    public static boolean skipPingAndWebpageReadOnConnect = false;

    public void removeAllNodeGroupsEverywhere() {
        // Assumes channels and each of its entries are non-null.
        for (int i = 0; i < channels.length; i++) {
            Channel curChannel = channels[i];
            curChannel.removeAllNodeGroups();
        }
    }

//--------------------------------------------------------------------------------------------------------------------
    
    public Node getNodeGroupMasterForNode(String serial, int typeCode) {
        // Group kinds are searched in order: diffuser, PCD, access point, fan coil. The first
        // group whose member of typeCode has this serial wins. The member returned is the one
        // under that group kind's master type code, which may be null.
        Vector<DiffuserNodeGroup> diffuserNodegroups = getDiffuserNodegroups();
        for(DiffuserNodeGroup curGroup : diffuserNodegroups) {
            Node curNode = curGroup.getNode(typeCode);
            if (curNode == null) continue;
            if ( curNode.getSerialNumber().equals(serial) ) {
                //found node group master
                DiffuserNode diffuserNode = (DiffuserNode) curGroup.getNode(10);
                return diffuserNode;
            }
        }
        Vector<PcdNodeGroup> pcdNodegroups = getPcdNodegroups();
        for(PcdNodeGroup curGroup : pcdNodegroups) {
            Node curNode = curGroup.getNode(typeCode);
            if (curNode == null) continue;
            if ( curNode.getSerialNumber().equals(serial) ) {
                //found node group master
                PcdNode pcdNode = (PcdNode) curGroup.getNode(9);
                return pcdNode;
            }
        }
        Vector<AccessPointNodeGroup> apNodegroups = getAccessPointNodegroups();
        for(AccessPointNodeGroup curGroup : apNodegroups) {
            Node curNode = curGroup.getNode(typeCode);
            if (curNode == null) continue;
            if ( curNode.getSerialNumber().equals(serial) ) {
                //found node group master
                AccessPointNode apNode = (AccessPointNode) curGroup.getNode(6);
                return apNode;
            }
        }
        Vector<FanCoilNodeGroup> fcNodegroups = getFanCoilNodeGroups();
        for(FanCoilNodeGroup curGroup : fcNodegroups) {
            Node curNode = curGroup.getNode(typeCode);
            if (curNode == null) continue;
            if ( curNode.getSerialNumber().equals(serial) ) {
                //found node group master
                FanCoilNode fanCoilNode = (FanCoilNode) curGroup.getNode(4);
                return fanCoilNode;
            }
        }
        return null;
    }
    
    /**
     * Resets the diffuser motor limit values to 0 and 100 where they differ from those.
     * @return True if stuff was written.
     */
    private boolean resetMotorLimits() {
        boolean stuffWasWritten = false;
        Vector<Node> allNodesOfType = getAllNodesOfType(10);
        for (Node node : allNodesOfType) {
            DiffuserNode dn = (DiffuserNode) node;
            Integer curMotorFlowMin = dn.getMotorFlowMin();
            Integer curMotorFlowMax = dn.getMotorFlowMax();
            
            // Both limits are unboxed, so every diffuser must report a min and max. Each one is
            // written only when it differs from 0 or 100.
            if (curMotorFlowMin != 0) {
                requestSdoRequestSingleWrite(dn, 36, 1, 0);
                if (!stuffWasWritten) stuffWasWritten = true;
            }
            
            if (curMotorFlowMax != 100) {
                requestSdoRequestSingleWrite(dn, 37, 1, 100);
                if (!stuffWasWritten) stuffWasWritten = true;
            }
        }
        return stuffWasWritten;
    }
    
    /**
     * Do a flow setup according to the provided one. Fields are only written to a diffuser node
     * when at least one of them differs from its current setting.
     * All values must be present!
     * When pressure is not present, the flow validity flag is cleared.
     * Min and max motor limits are not supported and set to the defaults.
     * @param flowDataReques Data for creating a flow request setup.
     * @return True if stuff was written. False means nothing requires doing or wasn't done.
     */
    public boolean writeFlowSetup(HashMap<Integer, HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>> flowDataReques) {
        boolean stuffWasWritten = false;
        
        Set<Integer> zones = flowDataReques.keySet();
        for (Integer curZone : zones) {
            HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> zoneData = flowDataReques.get(curZone);
            Set<String> nodeSerials = zoneData.keySet();
            for (String curSerial : nodeSerials) {
                DiffuserNode dn = (DiffuserNode) getNode(curSerial, 10);
                if (dn != null) {
                    //found our host node  / node, a master in group mode
                    HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>> nodeData = zoneData.get(curSerial);
                    Set<Integer> nodeTypes = nodeData.keySet();
                    for (Integer curNodeType : nodeTypes) {
                        HashMap<Integer, HashMap<Integer, Object>> sdos = nodeData.get(curNodeType);
                        Set<Integer> sdoIndexes = sdos.keySet();
                        for (Integer curSdoIndex : sdoIndexes) {
                            HashMap<Integer, Object> fields = sdos.get(curSdoIndex);
                            //got our fields here
                            Double minFlow = (Double) fields.get(1);
                            Double maxFlow = (Double) fields.get(2);
                            Boolean pressurePresent = (Boolean) fields.get(3);
                            Boolean pressureDist = (Boolean)  fields.get(4);
                            Boolean minControl = (Boolean) fields.get(5);
                            Boolean maxControl = (Boolean) fields.get(6);
                            if (dn.getMinFlow() != minFlow.doubleValue() ||
                                dn.getMaxFlow() != maxFlow.doubleValue() ||
                                dn.isPressureEnabled() != pressurePresent.booleanValue() ||
                                dn.isPressureDistributeEnabled() != pressureDist.booleanValue() ||
                                dn.isMinimumFlowControlEnabled() != minControl.booleanValue() ||
                                dn.isMaximumFlowControlEnabled() != maxControl.booleanValue()) {
                                //node group has been changed, so go ahead with modification!
                                requestSdoRequestSingleWrite(dn, 35, 1, minFlow);
                                requestSdoRequestSingleWrite(dn, 35, 2, maxFlow);
                                requestSdoRequestSingleWrite(dn, 35, 3, pressurePresent);
                                requestSdoRequestSingleWrite(dn, 35, 4, pressureDist);
                                requestSdoRequestSingleWrite(dn, 35, 5, minControl);
                                requestSdoRequestSingleWrite(dn, 35, 6, maxControl);
                                if (!stuffWasWritten) stuffWasWritten = true;
                            }
                            // This is checked whether or not the six fields above were written, so
                            // a node already matching the request can still get its flow valid
                            // flag cleared.
                            if (!pressurePresent) {
                                //because no pressure, mark flow as invalid in case it was valid before!
                                if (dn.isFlowValidEnabled()) {
                                    if (!stuffWasWritten) stuffWasWritten = true;
                                    requestSdoRequestSingleWrite(dn, 30, 3, false);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs on every call, even for an empty request, and covers every diffuser node, not just
        // those named in the request. Its result is OR-ed into the return value.
        boolean nowStuffWasWritten = resetMotorLimits();
        if (!stuffWasWritten && nowStuffWasWritten) stuffWasWritten = true;
        return stuffWasWritten;
    }
    
    public static Boolean isMcuAlive(DeviceAddress da) {
        Boolean isAlive = null;
        if (da.isEthernetConnection()) {
            int pingRetry = 5;
            int pingIntervalMs = 200;
            int pingPacketSize = 32;
            isAlive = LharNetwork.fping(da.getAddress() , pingRetry, pingIntervalMs, pingPacketSize);
            // Passing ping alone decides the result when skipPingAndWebpageReadOnConnect is true.
            // Otherwise the result depends only on whether the page read returned bytes, not on
            // connectionSuccess.
            if (isAlive && skipPingAndWebpageReadOnConnect==false) {
                //now check for a webpage with success set
                r<Boolean> connectionSuccess = new r<>(false);
                byte[] ba = LharHttpDownloader.readFile(da.getAddress(), "mcu.htm", connectionSuccess);
                if (ba == null) isAlive = false;
                else isAlive = true;
            }
        } else if (da.connectionType == ConnectionType.MSTP) {
            // The port is opened only as a probe and is closed again straight away once it opened.
            isAlive = WinUsb.openMstp();
            if (isAlive) WinUsb.closeMstp();
        } else if (da.connectionType == ConnectionType.USB) {
            isAlive = true;
        }
        // Stays null for any connection that is not ethernet, MSTP or USB, so callers must handle
        // a null result.
        return isAlive;
    }
    
    
    public ArrayList<NodeWithZone> getAllWirelessWallstatsAvailableForGrouping(boolean onlyUngrouped,
                                             int channelNumber, String diffuserSerialToIgnore) {
        Vector<Node> wallstatNodesAsNode = getAllNodesOfType(7, channelNumber);
        ArrayList<NodeWithZone> wirelessWsns = new ArrayList<>();
        for (Node curWallstateNodeAsNode : wallstatNodesAsNode) {
            WallStatNode curWsn = (WallStatNode) curWallstateNodeAsNode;
            if (curWsn != null && curWsn.isWirelessDevice()) {
                if (onlyUngrouped) {
                    // "00" is the ungrouped marker per the comment below. Entries with no zone get
                    // zone number 0.
                    if (curWsn.getWirelessDcSerialNumber().equals("00")) {
                        Zone zone = getZoneFromNode(curWsn.generateUniqueNodeData());
                        int zoneNumber = zone != null ? zone.getZoneId() : 0;
                        NodeWithZone nwz = new NodeWithZone(curWsn, zoneNumber);
                        wirelessWsns.add(nwz); //is ungrouped wallstate
                    }
                } else {
                    Zone zone = getZoneFromNode(curWsn.generateUniqueNodeData());
                    int zoneNumber = zone != null ? zone.getZoneId() : 0;
                    NodeWithZone nwz = new NodeWithZone(curWsn, zoneNumber);
                    wirelessWsns.add(nwz); //skip ungrouped check as not caring about that
                }
            }
        }
        // Second pass marks an entry ignored only when its group master is the diffuser to ignore
        // and the wall stat's wireless serial also names that diffuser.
        for(NodeWithZone nodeWithZone : wirelessWsns) {
            WallStatNode curWsn = (WallStatNode)nodeWithZone.node;
            DiffuserNode curDn = (DiffuserNode)getNodeGroupMasterForNode(curWsn.getSerialNumber(), 7);
            boolean wirelessSerialSaysMatch = curDn != null && curWsn.getWirelessDcSerialNumber().equals(curDn.getSerialNumber());
            boolean curWsnMustBeIgnored = curDn != null && curDn.getSerialNumber().equals(diffuserSerialToIgnore);
            if (curDn != null && curWsnMustBeIgnored && wirelessSerialSaysMatch) {
                nodeWithZone.ignore = true;
            }
        }
        return wirelessWsns;
    }

    /**
     * For using with getAllWirelessWallstatsAvailableForGrouping()
     */
    public ArrayList<NodeWithZone> getAllDiffusersAvailableForWirelessGrouping(boolean onlyUngrouped,
                                             int channelNumber, String wirelessWallstatNodeSerialToIgnore) {
        int wallstatNodeType = 7;
        Vector<DiffuserNodeGroup> diffuserNodegroups = getDiffuserNodegroups(channelNumber);
        ArrayList<NodeWithZone> dns = new ArrayList<>();
        for(DiffuserNodeGroup dng : diffuserNodegroups) {
            WallStatNode curWsn = dng.gextWallStatNode();
            boolean goOn = true;
            if (curWsn != null && curWsn.getSerialNumber().equals(wirelessWallstatNodeSerialToIgnore)) goOn = false;
            // Because && binds tighter than ||, a group qualifies when it has no wall stat, or is
            // flagged ungrouped from a wireless wall stat, or when onlyUngrouped is false and its
            // wall stat is wireless. A group whose wall stat serial matches the ignore serial
            // never qualifies.
            if (goOn && (curWsn == null || dng.isUngroupedFromWirelessWallstat() || !(onlyUngrouped == true) && curWsn!=null && curWsn.isWirelessDevice())) {
                //add this diffuser! .. is available
                UniqueNode uniqueNode = dng.getUniqueNode();
                // Groups without a unique node or zone are logged and left out rather than given
                // zone 0.
                if (uniqueNode != null) {
                    Zone zone = getZoneFromNode(uniqueNode);
                    if (zone != null) {
                        int zoneNumber = zone.getZoneId();
                        NodeWithZone nwz = new NodeWithZone(dng.gextDiffuserNode(), zoneNumber);
                        // With onlyUngrouped set, a group with no wall stat still has to be
                        // flagged ungrouped to be added.
                        if (onlyUngrouped) {
                            if (dng.isUngroupedFromWirelessWallstat()) {
                                dns.add(nwz);
                            }
                        } else {
                            dns.add(nwz);
                        }
                    } else {
                        logger.writeWarning("zone == null for node unique node??: " + uniqueNode.serial);
                    }
                } else {
                    logger.writeWarning("uniqueNode == null for node group??: " + dng.hostNodeSerial);
                }
            }
        }
        return dns;
    }
    
    /**
     * For using opposite of getAllWirelessWallstatsAvailableForGrouping()
     */
    public ArrayList<NodeWithZone> getAllWirelessWallSaUnAvailableForWirelessGrouping(boolean onlyUngrouped,
                                             int channelNumber, String wirelessWallstatNodeSerialToIgnore) {
        int wallstatNodeType = 7;
        Vector<DiffuserNodeGroup> diffuserNodegroups = getDiffuserNodegroups(channelNumber);
        ArrayList<NodeWithZone> dns = new ArrayList<>();
        for(DiffuserNodeGroup dng : diffuserNodegroups) {
            WallStatNode curWsn = dng.gextWallStatNode();
            boolean goOn = true;
            if (curWsn != null && curWsn.getSerialNumber().equals(wirelessWallstatNodeSerialToIgnore)) goOn = false;
            // Same qualifying test as in getAllDiffusersAvailableForWirelessGrouping, but the add
            // below needs onlyUngrouped true and the group not flagged ungrouped, so with
            // onlyUngrouped false this always returns an empty list.
            if (goOn && (curWsn == null || dng.isUngroupedFromWirelessWallstat() || !(onlyUngrouped == true) && curWsn!=null && curWsn.isWirelessDevice())) {
                //add
                int zoneNumber = getZoneFromNode(dng.getUniqueNode()).getZoneId();
                NodeWithZone nwz = new NodeWithZone(dng.gextDiffuserNode(), zoneNumber);
                if (onlyUngrouped &&  dng.isUngroupedFromWirelessWallstat() == false) dns.add(nwz);
            }
        }
        return dns;
    }
    
    /** Get all those wall sensor nodes available that are wireless.
     * 
     * @param channelNumber The channel to search through.
     * @return The wireless wall sensor nodes.
     */
    public ArrayList<WallStatNode> getAllWirelessWallstats(int channelNumber) {
        Vector<Node> allNodesOfType = getAllNodesOfType(7, channelNumber);
        ArrayList<WallStatNode> wwsns = new ArrayList<>();
        for(Node curWsnAsNode : allNodesOfType) {
            if (curWsnAsNode.isWirelessDevice()) {
                wwsns.add((WallStatNode) curWsnAsNode);
            }
        }
        return wwsns;
    }

    /**
     * Sort a list of nodes according to channel and mstp-host id where they
     * belong to.
     *
     * @param nodes The nodes to sort.
     * @return Nodes per host id, per channel.
     */
    public HashMap<Integer, HashMap<Integer, ArrayList<Node>>> sortAccordingToChannelAndHostId(ArrayList<Node> nodes) {
        // Result is channel, then host id, then the nodes in input order. Empty input gives an
        // empty map.
        HashMap<Integer, HashMap<Integer, ArrayList<Node>>> sorted = new HashMap<>();
        for (Node curNode : nodes) {
            int curChannel = curNode.getChannelNumber();
            int curHostId = curNode.getHostId();

            if (sorted.containsKey(curChannel) == false) {
                sorted.put(curChannel, new HashMap<Integer, ArrayList<Node>>());
            }

            HashMap<Integer, ArrayList<Node>> hostIdWithNodes = sorted.get(curChannel);
            if (hostIdWithNodes.containsKey(curHostId) == false) {
                hostIdWithNodes.put(curHostId, new ArrayList<Node>());
            }

            ArrayList<Node> hostIdNodes = hostIdWithNodes.get(curHostId);
            hostIdNodes.add(curNode);
        }
        
        
        return sorted;
    }

    
    

    public static<T> ArrayList<T> convertVectorToArrayList(Vector<T> vector) {
        // Shallow copy that keeps the vector's element order.
        ArrayList<T> arrayList = new ArrayList<>();
        for(T t : vector) {
            arrayList.add(t);
        }
        return arrayList;
    }
    
    /**
     * Count how many nodes have a particular host node type.
     * @param nodes .. list of nodes to count type in
     * @param hostNodeType .. the type of node to count for
     * @return How many nodes of type were found.
     */
    private static int getHostGroupTypeNodeCount(ArrayList<Node> nodes, NodeType.NodeTypes hostNodeType) {
        int count = 0;
        for (Node node : nodes) {
            if (node.getHostNodeType() == hostNodeType) {
                count++;
            }
        }
        return count;
    }

    private static ArrayList<Node> getNode(ArrayList<Node> nodes, NodeType.NodeTypes nodeType) {
        ArrayList<Node> nodesFound = new ArrayList<>();
        for (Node node : nodes) {
            if (node.getNodeType() == nodeType) {
                nodesFound.add(node);
            }
        }

        return nodesFound;
    }
    
    /**
     * 
     * @param nodes An mstp-host id sorted list of nodes.
     * @return X index only for the nodes.
     */
    private static ArrayList<NodeWithXYIndexes> sortHostIdNodesAccordingToTypes(ArrayList<Node> nodes) {
        ArrayList<NodeWithXYIndexes> nodesWithXIndex = new ArrayList<>();
        
        // Types are taken in enum declaration order with Undefined skipped, which fixes the
        // left-to-right column order within a host id row.
        NodeType.NodeTypes[] nodeTypes = NodeType.NodeTypes.values();
        int curXIndex = 0;
        for(int i=0;i<nodeTypes.length;i++) {
            NodeType.NodeTypes curNt = nodeTypes[i];
            if (curNt == NodeType.NodeTypes.Undefined) continue;
            ArrayList<Node> curNodesFoundOfThisType = getNode(nodes, curNt);
            if (curNodesFoundOfThisType.size() > 0) {
                for(Node curNode : curNodesFoundOfThisType) {
                    // The y index starts as -1 and is set by buildFlatNetworkXYIndexes.
                    NodeWithXYIndexes nw = new NodeWithXYIndexes(curNode, curXIndex, -1);
                    nodesWithXIndex.add(nw);
                    
                    curXIndex++;
                    if (curNode instanceof FanCoilNode) {
                        int zz = 4;
                        zz++;
                    }
                    if (curNode.getHostNodeType() == NodeType.NodeTypes.FanCoil) {
                        //need to leave space for another type
                        curXIndex++;
                    }
                }
            }
        }
        
        return nodesWithXIndex;
    }

    /**
     * @return x-y indexes for all the nodes, as if the network were flat.
     */
    public ArrayList<NodeWithXYIndexes> buildFlatNetworkXYIndexes() {
        ArrayList<NodeWithXYIndexes> locations = new ArrayList<>();
        
        HashMap<Integer, HashMap<Integer, ArrayList<Node>>> sortedAccordingToChannelAndHostId
                = sortAccordingToChannelAndHostId(convertVectorToArrayList(getAllNodes()));
        int curRowIndex = 0;
        for(int i=0;i<channels.length;i++) {
            if (sortedAccordingToChannelAndHostId.containsKey(i)) {
                HashMap<Integer, ArrayList<Node>> hostIdWithNodes = sortedAccordingToChannelAndHostId.get(i);
                
                //need to loop over 0-15 index as rather than the map as they may not be all nice 0-15 ordered values..
                for(int j=0;j<16;j++) {
                    if (hostIdWithNodes.containsKey(j)) {
                        ArrayList<Node> nodesToSort = hostIdWithNodes.get(j);
                        ArrayList<NodeWithXYIndexes> nodesWithXIndex = sortHostIdNodesAccordingToTypes(nodesToSort);
                        for(NodeWithXYIndexes nodeWithXYIndexes : nodesWithXIndex) {
                            nodeWithXYIndexes.yIndex = curRowIndex;
                            locations.add(nodeWithXYIndexes);
                        }
                        curRowIndex++;
                    }
                }
            }
        }
        
        return locations;
    }
    
    public void clearResetEntries() {
        // Tolerates a list that was never created.
        if (resetEntries != null) resetEntries.clear();
    }
    
//----------------------------------------------------------------------------------------
    
    public String getNodeSerial(int channel, int tc, int id) {
        Channel ch = getChannel(channel);
        if (ch != null) {
            Node node = ch.getNode(tc, id);
            if (node != null) {
                return node.getSerialNumber();
            }
        }
        // Returned both when the channel and when the node is not found, so callers cannot tell
        // these cases apart.
        return "unknown";
    }

    private ArrayList<Object> createHeaderColumnSection(boolean populateValuesAlso, ArrayList<ArrayList<Object>> dataTable, String strRow1, String strRow2, String strRow3, String strRow4) {
        ArrayList<Object> column = new ArrayList<>();
        column.add(strRow1);
        column.add(strRow2);
        column.add(strRow3);
        column.add(strRow4);
        // The column of four header cells is returned either way. It is appended to the table only
        // when populateValuesAlso is set.
        if (populateValuesAlso) dataTable.add(column);
        return column;
    }

    private ArrayList<Object> createHeaderColumnSection(ArrayList<ArrayList<Object>> dataTable, String strRow1, String strRow2, String strRow3, String strRow4) {
        return createHeaderColumnSection(true, dataTable, strRow1, strRow2, strRow3, strRow4);
    }
}
