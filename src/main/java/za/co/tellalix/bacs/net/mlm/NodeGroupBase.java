/*
 * Abstract base for a group of nodes gathered around one host node, carrying channel, group, loop
 * and zone numbers that are marshalled to XML. Subclasses supply the other members by level, and
 * getNodes joins the host with those levels. The serial, type and contains lookups all scan that
 * joined list. The saved and live flags are kept out of XML and combine into four states, reported
 * by the synchronized isLiveOnly, isSavedOnly, isMatched and isUnconfigured.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.tools.FilterString;

public abstract class NodeGroupBase implements FilterString {

    /**
     * When set, this takes precedence over hostNodeSerial, and while it is null the host type and
     * channel getters return -1.
     */
    protected Node hostNode = null;
    /**
     * Read only when hostNode is null; it is written only through the private XML-annotated
     * setter.
     */
    protected String hostNodeSerial;

    @XmlTransient
    public boolean saved;
    @XmlTransient
    public boolean live = false;

    protected int groupId = -1;

    @XmlElement(required = true)
    protected int loopNumber = 0;
    @XmlElement(required = true)
    protected int zoneId = 0;
    @XmlElement(required = true)
    protected int channelNo = -1;

    public NodeGroupBase(int channelNo, int groupId, Node node) {
        this.channelNo = channelNo;
        this.groupId = groupId;
        hostNode = node;
    }

    public NodeGroupBase() {
    }

    /**
     * For any pair of flag values exactly one of the four state checks is true; for example, saved
     * false and live true gives live-only.
     */
    public synchronized boolean isLiveOnly() {
        boolean isLiveOnly = !saved && live;
        return isLiveOnly;
    }

    public synchronized boolean isSavedOnly() {
        boolean isSavedOnly = saved && !live;
        return isSavedOnly;
    }

    public synchronized boolean isMatched() {
        boolean isMached = saved && live;
        return isMached;
    }

    public synchronized boolean isUnconfigured() {
        boolean isUnconfigured = !saved && !live;
        return isUnconfigured;
    }

    public int getChannel() {
        return channelNo;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Falls back to the stored serial, so a group that has no Node attached can still report its
     * host serial.
     */
    public String getHostNodeSerial() {
        if (hostNode != null) {
            return hostNode.getSerialNumber();
        }
        return hostNodeSerial;
    }

    @XmlElement(required = true)
    private void setHostNodeSerial(String diffuserNodeSerial) {
        this.hostNodeSerial = diffuserNodeSerial;
    }

    public int getHostNodeTypeInt() {
        if (hostNode != null) {
            return hostNode.getHostTypeCode();
        }
        return -1;
    }

    /**
     * With no host node, the -1 code is passed straight to the NodeType lookup.
     */
    public NodeType.NodeTypes getHostNodeType() {
        int hostType = getHostNodeTypeInt();
        NodeType.NodeTypes nodeType = NodeType.getNodeTypesFromNumber(hostType);
        return nodeType;
    }

    public int getHostNodeChannel() {
        if (hostNode != null) {
            return hostNode.getChannelNumber();
        }
        return -1;
    }

    public abstract void reset();

    public synchronized Node gextHostNode() {
        return hostNode;
    }

    public void sextHostNode(Node hostNode) {
        this.hostNode = hostNode;
    }

    public abstract Node getNode(int index);

    /**
     * Requires both the serial and the enum type to match, and returns the first hit in
     * host-then-level order, or null.
     */
    public Node getNode(NodeType.NodeTypes nodeType, String serial) {
        ArrayList<Node> nodes = getNodes();
        for (Node n : nodes) {
            if (n.getSerialNumber().equals(serial) && (n.getNodeType() == nodeType)) {
                return n;
            }

        }
        return null;
    }

    public abstract boolean isMember(Node node);

    @Override
    public String toString() {
        return "";
    }

    /**
     * Only a host that is present and inactive makes the group inactive; a group with no host
     * counts as active.
     */
    public boolean isActive() {
        Node hostNodeNow = gextHostNode();
        if ((hostNodeNow != null) && !hostNodeNow.isActive()) {
            return false;
        }
        return true;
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

    public abstract Node gextNodeAtLevel(int level);

    public abstract int gextNodeLevelCount();

    /**
     * The loop starts at level 1, so level 0 is never read here and the host is added first
     * instead; null levels are skipped. For example, a level count of 3 yields the host plus
     * levels 1 and 2.
     */
    public ArrayList<Node> getNodes() {
        ArrayList<Node> nodes = new ArrayList<Node>();
        if (hostNode != null) {
            nodes.add(hostNode);
        }
        for (int i = 1; i < gextNodeLevelCount(); i++) {

            Node curNod = gextNodeAtLevel(i);
            if (curNod != null) {
                nodes.add(curNod);
            }
        }
        return nodes;
    }

    public boolean contains(String serialNumber, int typeCode) {
        // With no host this returns false, even if some levels hold nodes.
        if (hostNode == null) {
            return false;
        }
        ArrayList<Node> nodes = getNodes();
        for (Node n : nodes) {
            if ((n.getTypeCode() == (typeCode)) && (n.getSerialNumber().equals(serialNumber))) {
                return true;
            }

        }
        return false;
    }

    /**
     * Returns the first node with the given type code, checking the host first.
     */
    public Node getNodeOfType(int nt) {
        ArrayList<Node> nodes=getNodes();
        for (Node n:nodes){
            if ((n!=null)&&(n.getTypeCode()==nt)){
                return n;
            }
        }
        return null;
    }

    public Node getNodeOfType(NodeType.NodeTypes nodeTypes) {
        // The type code is handed to the subclass's getNode(int), not to getNodeOfType(int).
        int typeCodeNumber = NodeType.getTypeCodeNumber(nodeTypes);
        return getNode(typeCodeNumber);
    }

    public abstract int getSenseType();

    public abstract int getSpType();

    /**
     * Built from the host serial and host type code, so the type is -1 when no host node is set.
     */
    public UniqueNode getUniqueNode() {
        UniqueNode un = new UniqueNode(getHostNodeSerial(), getHostNodeTypeInt());
        return un;

    }

    public String getUniqueNodeString() {
        UniqueNode un = getUniqueNode();
        return un.toString();

    }
    /**
     * Compares against a freshly built UniqueNode of the host; null gives false.
     */
    public boolean isNode(UniqueNode node) {
        if ((node!=null)&&(node.equals(this.getUniqueNode())))
            return true;
        else
            return false;
    }

    public abstract boolean canGroupWith(NodeGroupBase other);

    @Override
    public String getFilterString() {
        return getHostNodeSerial();

    }
    /**
     * This overloads rather than overrides equals(Object), so collections never call it; both
     * groups must have a host node set.
     */
    public boolean equals(NodeGroupBase ngb){
        if(this.gextHostNode().generateUniqueNodeData().equals(ngb.gextHostNode().generateUniqueNodeData())){
            return true;
        }else{
            return false;
        }
    }

    public abstract MasterCapableNodeInterface getSetPointNode();

    public abstract boolean isMaster();

    public abstract void setMaster(boolean b);

    public abstract MasterCapableNodeInterface getFirstTempNode();

    public abstract MasterCapableNodeInterface getSecondTempNode();

    public abstract boolean isTempNodeInterface();

}
