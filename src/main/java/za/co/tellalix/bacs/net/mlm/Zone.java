/*
 * Models one zone as an id plus an ordered Vector of loops, where each loop holds the node groups
 * of the zone. Lookup methods walk loops, then groups, and sometimes nodes, in order and return
 * the first match or null, so the order of the loops decides which node wins. Static helpers
 * convert between zone, channel and loop numbers using zone = channel * 15 + loop. The instance
 * searches treat loop number channel + 1 as the loop for a channel. verifyForGrada splits diffuser
 * groups by flow direction, checks each side's onboard master and setpoint counts, and appends
 * error messages to a caller's list.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

/**
 * The id accessors, loop add and remove, toString, getLoops and the loop and link searches lock on
 * the Zone. The gext lookups, node-type queries and Grada checks read loops without that lock.
 */
public class Zone {

    /**
     * isDifLinkInZone fills this slot. FoundSource or FoundSink records the endpoint found last,
     * and FoundBoth means both endpoints were found.
     */
    public enum FoundIndicator {NotFound, FoundSource, FoundSink, FoundBoth};
    private static LharLogger logger = new LharLogger(Zone.class);
    private int zoneId;

    /**
     * Required element in the JAXB XML form; the order of this list is the search order for every
     * lookup below.
     */
    @XmlElement(required=true)
    private Vector<Loop> loops;

    /**
     * Leaves loops null and the id at -1, so loops must be assigned before any method that walks
     * it runs.
     */
    private Zone() {
        zoneId = -1;
    }

    public Zone(int pZoneId) {
        this.setZoneId(pZoneId);
        this.loops = new Vector<Loop>();
    }

    /**
     * addAll copies every loop from pLoops as given, so duplicates there are kept, unlike with
     * addLoop.
     */
    public Zone(int pZoneId,Collection<Loop> pLoops) {
        this(pZoneId);
        this.loops.addAll(pLoops);
    }

    public synchronized void setZoneId(int pZoneId) {
        zoneId = pZoneId;

    }

    public synchronized int getZoneId() { return this.zoneId; }

    /**
     * Duplicates are judged by Loop.equals; if an equal loop is already present, the list stays
     * unchanged.
     */
    public synchronized void addLoop(Loop pLoop) {
        //TODO ensure that loop number does not exist and all nodes in a loop are unique
        if (!loops.contains(pLoop))
            loops.add(pLoop);
    }

    /**
     * Removes the first equal loop; nothing happens when none is present.
     */
    public synchronized void removeNodeLoop(Loop pLoop) {
        if (loops.contains(pLoop)){
            loops.remove(pLoop);
        }
    }

    /**
     * Each loop is followed by a space, so zone 3 with loops printing A and B gives Zone 3[A B ].
     */
    public synchronized String toString() {
        String str = "";
        for (final Loop curLoop:loops)
            str += curLoop.toString() + " ";
        return "Zone " + zoneId + "[" + str + "]";
    }

    /**
     * Gives only the label, Zone 7 for 7, without loops; getFullName uses it.
     */
    public static String toString(int zoneId) {
        String lString = "Zone " + zoneId;
        return lString;
    }

    
 // returns the internal loops vector, not a copy
    public synchronized Vector<Loop> getLoops() { return this.loops; }

    /**
     * Looks only at loops numbered channel + 1, so a group on channel 2 is matched against loop 3.
     * It answers true when any group there has a host node with the same serial number as the host
     * of ng.
     */
    public synchronized boolean ngInZoneLoop(NodeGroupBase ng) {
        boolean lret = false;
        final int ch = ng.getChannel();
        final int lpid = ch + 1;
        for (int i = 0;i < loops.size(); i++) {
            final Loop lp = loops.get(i);
            if (lp.getLoopNumber() == lpid) {
                //we are now in the loop
                for (int j = 0; j < lp.getNumGroups();j++) {
                    final NodeGroupBase tstng = lp.getNodeGroupByArrayIndex(j);
                    // Null slots in the loop's group array are skipped.
                    if (tstng != null) {
                        if (tstng.gextHostNode().getSerialNumber().equals(ng.gextHostNode().getSerialNumber())) {
                            lret = true;
                        }
                    }
                }
            }
        }
        return lret;
    }

    public String getFullName() {
        int zne = getZoneId();

        return Zone.toString(zne);
    }


    /**
     * Returns the loop number of the host node of group 0 in the first non-empty loop numbered ch
     * + 1, so ch 0 looks in loop 1. Returns -1 when no such loop has groups.
     */
    public synchronized int getLoopOnCh(int ch) {

        int retlp = -1;
        for (int i = 0; i < loops.size(); i++ ) {
            final Loop lp = loops.get(i);
            if (lp.getLoopNumber() == ch + 1) {
                //we are the right loop for zone
                //assume that diffuser node is first if has master
                //therefore we can search for a specific group

                if (loops.get(i).getNumGroups() > 0) {

                    retlp = loops.get(i).getNodeGroupByArrayIndex(0).gextHostNode().getLoopNo();
                    break;
                }
            }
        }
        return retlp;
    }

    /**
     * The source and target flags persist across loops, so a source in one loop and a target in
     * another still return true. The indicator is written only on a find: FoundSink overwrites
     * FoundSource, FoundBoth follows once both are known, and with no find it keeps the caller's
     * value.
     */
    public synchronized boolean isDifLinkInZone(UniqueNode srcNode, UniqueNode trgNode, Ref<FoundIndicator> foundIndicator) {
        boolean foundSource = false;
        boolean foundTarget = false;

        for (Loop curloop : loops ) {

            final NodeGroupBase curSrcNg = curloop.getNodeGroupFromDiffuserSerial(srcNode);
            if (curSrcNg != null) {
            	foundSource = true ;
            	foundIndicator.set(FoundIndicator.FoundSource);
            }
            final NodeGroupBase curTrgNg = curloop.getNodeGroupFromDiffuserSerial(trgNode);
            if (curTrgNg != null) {
                foundTarget = true;
                foundIndicator.set(FoundIndicator.FoundSink);
            }

            if (foundSource && foundTarget) {
            	foundIndicator.set(FoundIndicator.FoundBoth);
                return true;
            }

        }
        return false;
    }

    /**
     * Integer division already truncates before floor is applied, for example zone 17 gives
     * (17 - 2) / 15 = 1, and zone 15 (loop 15) gives (15 - 15) / 15 = 0.
     */
    public static int getChannelNumber(int zoneNumber) {
        int channelNoFrom = (int)Math.floor((zoneNumber - getLoopNumber(zoneNumber))/15);
        return channelNoFrom;
    }

    /**
     * Checks by round trip through getLoopNumber. Zone 17 with channel 1 gives loop 2 and 1 * 15 +
     * 2 = 17, so true; with channel 0 it gives 2, so false. Zone 30 is valid only for channel 1,
     * since its loop is 15.
     */
    public static boolean isZoneNumberValidForChannel(int zoneNumber,int channelNumber) {
        int loopNumber = getLoopNumber(zoneNumber);
        int newZone = getZoneNumberFromChAndLoop(channelNumber,loopNumber);
        if (newZone == zoneNumber)
            return true;
        return false;
    }

    public static int getLoopNumber(int zoneNumber) {
    	// The multiples 15 to 60 map to loop 15 instead of 0, so zone 45 gives 15 and zone 46
    	// gives 1. Other multiples, such as 0 or 75, still give 0.
    	if (zoneNumber != 15 && zoneNumber != 30 && zoneNumber  != 45 && zoneNumber != 60) {
    		int loopFrom = zoneNumber  % 15;
    		return loopFrom;
    	}

    	return 15;
    }

    public static int getZoneNumberFromChAndLoop(int ch, int loop) {
        // Inverse of getLoopNumber and getChannelNumber: channel 2 with loop 15 gives 45.
        int zoneNumber = ch * 15 + loop ;
        return zoneNumber;
    }

    /**
     * Each zone ends with CRLF, including the last one; an empty list gives an empty string.
     */
    public static String zonesToString(CopyOnWriteArrayList<Zone> zones) {
        String str = "";
        for (Zone curZone : zones) {
            str += curZone.toString() + "\r\n";
        }
        return str;
    }

    /**
     * Returns the first non-null master temp node of a diffuser group, in loop then group order;
     * other group types are passed over.
     */
    public TempNode gextMasterTempNode() {

        for (final Loop curloop : loops) {
            final List<NodeGroupBase> nodeGroups = curloop.getNodeGroups();
            for (final NodeGroupBase nodeGroup : nodeGroups) {
            	if (nodeGroup instanceof DiffuserNodeGroup){
            		final TempNode mtn = ((DiffuserNodeGroup)nodeGroup).gextMasterTempNode();
            		if (mtn != null)
            			return mtn;
            	}
            }
        }

        return null;
    }

    /**
     * Same walk as gextMasterTempNode, but over fancoil groups and their wallstat node.
     */
    public FanCoilWallStatNode gextFancoilWallstat() {

        for (final Loop curloop : loops) {
            final List<NodeGroupBase> nodeGroups = curloop.getNodeGroups();
            for (final NodeGroupBase nodeGroup : nodeGroups) {
                if (nodeGroup instanceof FanCoilNodeGroup){
                    final FanCoilWallStatNode fcwn = ((FanCoilNodeGroup)nodeGroup).gextFanCoilWallStatNode();
                    if (fcwn != null)
                        return fcwn;
                }
            }
        }

        return null;
    }

    /**
     * getAllNodesOfType never adds null, so this returns the first WALL node found, or null when
     * there is none.
     */
    public WallStatNode gextFirstWallstat() {

    	ArrayList<Node> allNodesOfType = getAllNodesOfType(NodeType.WALL);
    	for (final Node node : allNodesOfType) {
    		WallStatNode curWsn = (WallStatNode)node;
    		if (curWsn != null)
    			return curWsn;
    	}

        return null;
    }

    /**
     * Stops at the first diffuser group whose wallstat reports CO2 and returns that group's
     * onboard master, even when it is null, without looking at later groups.
     */
    public OnboardMasterNode gextOnboardMasterNodeFromCO2WallstatNodeGroup() {
        for (final Loop curloop : loops) {
            final List<NodeGroupBase> nodeGroups = curloop.getNodeGroups();
            for (final NodeGroupBase nodeGroup : nodeGroups) {
                if (nodeGroup instanceof DiffuserNodeGroup){ //CO2 can only be present on diffuser group
                    final WallStatNode curWsn = ((DiffuserNodeGroup)nodeGroup).gextWallStatNode();
                    if (curWsn != null && curWsn.isCO2Present()) {//zone must contain only one co2 wallstat
                        final OnboardMasterNode obms = ((DiffuserNodeGroup)nodeGroup).gextOnboardMasterNode();
                        return obms;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first non-null result over diffuser groups in loop and group order; other group
     * types are passed over.
     */
    public TempNode gextOtherTempNodeIfGroupHasMaster() {

        for (final Loop curloop : loops) {
            final List<NodeGroupBase> nodeGroups = curloop.getNodeGroups();
            for (final NodeGroupBase nodeGroup : nodeGroups) {
                if (nodeGroup instanceof DiffuserNodeGroup){
                    final TempNode mtn = ((DiffuserNodeGroup)nodeGroup).gextOtherTempNodeIfGroupHasMaster();
                    if (mtn != null)
                        return mtn;
                }
            }
        }

        return null;
    }

    /**
     * A new unique-data value is generated from node for each comparison, and a match depends on
     * Node.equals accepting it. Returns null when no group holds the node.
     */
    public NodeGroupBase gextNodeGroupContainingNode(Node node) {
        for (final Loop curloop : loops) {
            final List<NodeGroupBase> nodeGroups = curloop.getNodeGroups();
            for (final NodeGroupBase nodeGroup : nodeGroups) {
                final ArrayList<Node> nodes = nodeGroup.getNodes();
                for (final Node curNode : nodes) {
                    if ( curNode.equals(node.generateUniqueNodeData())) {
                        return nodeGroup;
                    }
                }
            }
        }
        return null;
    }
    
    
    /**
     * Only a diffuser group without a master temp node lets the search move on. A diffuser group
     * with one yields its diffuser node, and any other group type yields its host node at once.
     * Loops holding [diffuser without master, fancoil] therefore give the host of the fancoil.
     */
    public Node gextMasterHostNode() {

        for (final Loop curloop : loops) {
            final List<NodeGroupBase> nodeGroups = curloop.getNodeGroups();
            for (final NodeGroupBase nodeGroup : nodeGroups) {
            	if (nodeGroup instanceof DiffuserNodeGroup){
            		final DiffuserNodeGroup dng = ((DiffuserNodeGroup)nodeGroup);
            		final TempNode mtn = dng.gextMasterTempNode();
            		if (mtn != null)
            			return dng.gextDiffuserNode();
            	}
            	else {
            		return nodeGroup.gextHostNode();
            	}
            }
        }
        return null;
    }

    /**
     * The first group's measuring master in loop and group order: the onboard master or wallstat
     * of a diffuser group, or the fancoil or its wallstat of a fancoil group.
     */
    public MasterCapableNodeInterface gextMasterTempMeasureNode() {
        for (final Loop curloop : loops) {
            for (final NodeGroupBase nodeGroup : curloop.getNodeGroups()) {
                // Stays null for group types other than diffuser and fancoil, so those groups are
                // passed over.
                MasterCapableNodeInterface mtn = null;
                if (nodeGroup instanceof DiffuserNodeGroup) {
                    mtn = ((DiffuserNodeGroup)nodeGroup).gextMasterTempNode();
                }
                else if (nodeGroup instanceof FanCoilNodeGroup) {
                    mtn = ((FanCoilNodeGroup)nodeGroup).gextMasterTempNode();
                }
                if (mtn != null)
                    return mtn;
            }
        }
        return null;
    }

    /**
     * Any group type may supply the setpoint node; the first non-null one in loop and group order
     * wins.
     */
    public MasterCapableNodeInterface gextMasterTempSepointNode() {
        for (final Loop curloop : loops) {
            for (final NodeGroupBase nodeGroup : curloop.getNodeGroups()) {
                final MasterCapableNodeInterface spn = nodeGroup.getSetPointNode();
                if (spn != null)
                    return spn;
            }
        }
        return null;
    }

    /**
     * The first temp node, in loop and group order, that has change over enabled.
     */
    public MasterCapableNodeInterface gextMasterTempChangeOverMeasureNode() {
        for (final Loop curloop : loops) {
            for (final NodeGroupBase nodeGroup : curloop.getNodeGroups()) {
                // Only groups that report a temp node interface are checked, and within a group
                // the first temp node is tried before the second.
                if (nodeGroup.isTempNodeInterface()) {
                    final MasterCapableNodeInterface first = nodeGroup.getFirstTempNode();
                    if (first != null && first.isCoEnabled())
                        return first;
                    final MasterCapableNodeInterface second = nodeGroup.getSecondTempNode();
                    if (second != null && second.isCoEnabled())
                        return second;
                }
            }
        }
        return null;
    }

    /**
     * The first onboard master or wallstat of a diffuser group that has control override enabled.
     */
    public TempNode gextMasterOverrideNode() {
        for (final Loop curloop : loops) {
            for (final NodeGroupBase nodeGroup : curloop.getNodeGroups()) {
                if (nodeGroup instanceof DiffuserNodeGroup) {
                    final DiffuserNodeGroup dng = (DiffuserNodeGroup)nodeGroup;
                    // Within one group, the onboard master wins over the wallstat when both have
                    // override enabled.
                    if (dng.gextOnboardMasterNode() != null && dng.gextOnboardMasterNode().isCntrlOverrideEnabled())
                        return dng.gextOnboardMasterNode();
                    if (dng.gextWallStatNode() != null && dng.gextWallStatNode().isCntrlOverrideEnabled())
                        return dng.gextWallStatNode();
                }
            }
        }
        return null;
    }

    /**
     * Converts the enum to its numeric type code and delegates.
     */
    public ArrayList<Node> getAllNodesOfType(NodeType.NodeTypes nodeType) {
        return getAllNodesOfType(NodeType.getTypeCodeNumber(nodeType));
    }

    /**
     * Builds a new list with at most one node per group, since getNodeOfType yields a single node,
     * in loop then group order. The list is empty when nothing matches.
     */
    public ArrayList<Node> getAllNodesOfType(int nt) {

    	ArrayList<Node> diffNodes = new ArrayList<Node>();
        for (final Loop curloop : loops) {
            final List<NodeGroupBase> nodeGroups = curloop.getNodeGroups();
            for (final NodeGroupBase nodeGroup : nodeGroups) {
                final Node node = nodeGroup.getNodeOfType(nt);

                if (node != null) {
                    diffNodes.add(node);
                }
            }
        }
        return diffNodes;
    }
    
    /**
     * Returns true at the first diffuser node with flow valid enabled; a zone without diffusers
     * gives false.
     */
    public boolean containsDiffuserWithEnabledFlow() {
    	ArrayList<Node> allNodesOfType = getAllNodesOfType(NodeType.DIFFUSER);
    	for (Node node : allNodesOfType) {
    		DiffuserNode curDn = (DiffuserNode)node;
    		if (curDn.isFlowValidEnabled() == true)
    			return true;
    	}
    	
    	return false;
    }
    
    /**
     * Returns true at the first group whose contains check reports the serial; false when none do.
     */
    public boolean isDiffuserInZone(String diffuserSerial) {
        for (final Loop curloop : loops) {
            final List<NodeGroupBase> nodeGroups = curloop.getNodeGroups();
            for (final NodeGroupBase nodeGroup : nodeGroups) {
            	if (nodeGroup.contains(diffuserSerial, 10)){
            		return true;
            	}
            }
        }
        return false;
    }

    /**
     * Collects the diffuser groups whose host node's flow direction, lowercased, equals supply
     * (for true) or exhaust (for false), so Supply and SUPPLY both count. Groups with any other
     * direction, and non-diffuser groups, land in neither list.
     */
    private ArrayList<DiffuserNodeGroup> getGradaDiffuserGroup(boolean supplyAndNotExhaust) {
        ArrayList<DiffuserNodeGroup> group = new ArrayList<DiffuserNodeGroup>();
        for (final Loop loop : loops) {
            final List<NodeGroupBase> nodeGroups = loop.getNodeGroups();
            for (final NodeGroupBase nodeGroupBase : nodeGroups) {
                if (nodeGroupBase instanceof DiffuserNodeGroup) {
                    DiffuserNode curDn = (DiffuserNode)nodeGroupBase.gextHostNode();
                    String searchString = supplyAndNotExhaust ? "supply" : "exhaust";
                    if (curDn.getFlowDirection().toLowerCase().equals(searchString)) {
                        group.add((DiffuserNodeGroup)nodeGroupBase);
                    }
                }
                else {
                	int i = 5;
                }
            }
        }

        return group;
	}

    /**
     * Counts setpoint groups and groups with an onboard master, appends errors, and returns the
     * single setpoint group. With two setpoint groups, masterDng would hold the later one, so it
     * is reset to null; with none, it stays null.
     */
    private DiffuserNodeGroup verifyGradaSupplyOrExhaustDiffusers(List<NetworkCompareMessage> verifyList,
                                                           ArrayList<DiffuserNodeGroup> diffusersGroup,
                                                           boolean supplyNotExhaust) {
        int supplySetpointCount = 0;
        int onboardCount = 0;
        DiffuserNodeGroup masterDng = null;
        for (DiffuserNodeGroup curDiffuserNodeGroup  : diffusersGroup) {
            Boolean isSetpointNg = curDiffuserNodeGroup.isGradaSetpointNodeGroup();
            if (isSetpointNg) {
                supplySetpointCount++;
                masterDng = curDiffuserNodeGroup;
            }

            if (curDiffuserNodeGroup.gextOnboardMasterNode() != null) {
                onboardCount++;
            }
        }

        // The leading space gives messages such as Zone3 Supply Group: No setpoint enabled, with
        // no space after Zone.
        String insertGroupType = supplyNotExhaust ? " Supply Group" : " Exhaust Group";
        // The onboard count covers the whole group list, not only the returned setpoint group.
        // This error and a setpoint error can both be added in one call.
        if (onboardCount == 0) {
            String msg = "Zone" + getZoneId() + insertGroupType + ": No onboard master found";
            verifyList.add(new NetworkCompareMessage(new NodeAddressImpl(-1, 0, 0), NetworkCompareMessage.Type.Error, msg, "", ""));
        }

        if (supplySetpointCount == 0)  {
            String msg = "Zone" + getZoneId() + insertGroupType + ": No setpoint enabled";
            verifyList.add(new NetworkCompareMessage(new NodeAddressImpl(-1, 0, 0), NetworkCompareMessage.Type.Error, msg, "", ""));
        }
        else if (supplySetpointCount > 1) {
            String msg = "Zone" + getZoneId() + insertGroupType + ": More than one setpoint enabled";
            verifyList.add(new NetworkCompareMessage(new NodeAddressImpl(-1, 0, 0), NetworkCompareMessage.Type.Error, msg, "", ""));
            masterDng = null;
        }

        return masterDng;
    }

    /**
     * Appends errors to verifyList without clearing it; a direction with no diffuser groups adds
     * no messages for that direction.
     */
    public void verifyForGrada(List<NetworkCompareMessage> verifyList) {
        // 1. split diffusers into supply and exhaust groups
        ArrayList<DiffuserNodeGroup> supplyDiffusers = getGradaDiffuserGroup(true);
        ArrayList<DiffuserNodeGroup> exhaustDiffusers = getGradaDiffuserGroup(false);

        DiffuserNodeGroup supplyMaster = null;
        DiffuserNodeGroup exhaustMaster = null;

        // 2. Check number of onboards in zone and also number of setpoints enabled
        if (supplyDiffusers.size() > 0) {
            supplyMaster = verifyGradaSupplyOrExhaustDiffusers(verifyList, supplyDiffusers, true);
        }

        if (exhaustDiffusers.size() > 0) {
            exhaustMaster = verifyGradaSupplyOrExhaustDiffusers(verifyList, exhaustDiffusers, false);
        }

        // 3. check if both master group diffuser remote
        if (supplyMaster != null &&
                exhaustMaster != null) {
            // Reached only when each direction has exactly one setpoint group; if both onboard
            // masters are set to Remote, a zone-level error is added.
            if ((supplyMaster.gextOnboardMasterNode()).getGradaSetpointMode() == TempNode.GradaSetpointMode.Remote &&
                    ((exhaustMaster.gextOnboardMasterNode()).getGradaSetpointMode() == TempNode.GradaSetpointMode.Remote)) {
                String msg = "Zone" + getZoneId() + ": Both Supply and Exhaust Groups Master Diffuser is set to Remote";
                verifyList.add(new NetworkCompareMessage(new NodeAddressImpl(-1, 0, 0), NetworkCompareMessage.Type.Error, msg, "", ""));
            }
        }
    }
}
