package za.co.tellalix.bacs.net.mlm;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.event.ConnectionStateListener;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.message.McCommsManager;
import za.co.tellalix.bacs.net.mlm.flash.FileParser;
import za.co.tellalix.bacs.net.mlm.flash.FlashUpdater;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;
import za.co.tellalix.tools.r;

/**
 * Members are written to XML in alphabetical order. The listeners and the comms manager are
 * transient, so they are excluded from that XML.
 */
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlRootElement
public class MasterController extends Worker implements Channel.ChannelUpdateEventListener, Channel.ChannelRequestEventListener, McCommsManager.McCommsUpdateEventListener, ConnectionStateListener
{
    @XmlTransient
    private static LharLogger logger = new LharLogger(MasterController.class);
    @XmlElementWrapper( name = "zones")
    @XmlElement(name = "zone")
    private CopyOnWriteArrayList <Zone> zones;
    private FeatureSet features;
    @XmlElementWrapper( name = "channels")
    @XmlElement(name = "channel")
    public Channel[] channels;
    @XmlElement(required = true)
    private DeviceAddress remoteAddress;
    private String usbSerialNumber;
    public int routeTableMaxEntries;
    public RouteTable reportedRouteTable;
    public MasterControllerState state = new MasterControllerState();
    @XmlTransient
    private List<MasterControllerRequestEventListener> masterControllerRequestEventListeners;
    @XmlTransient
    private List<MasterControllerUpdateEventListener> masterControllerUpdateEventListeners;
    @XmlTransient
    public McCommsManager mcCommsManager;
    private boolean routingTableWasReceivedTemp;

    interface MasterControllerRequestEventListener
    {
        void masterControllerRequestEventChangeRequest(Object source, Channel channel, Node node, AddrType addrType, SdoRequest sdoRequest, boolean sendNow);

        void masterControllerRequestEventChangeRequest(Object source, RouteTable table);

        void masterControllerRequestEventChangeRequest();
    }

    public interface MasterControllerUpdateEventListener
    {
        void masterControllerUpdateEvent(MasterControllerState oldState, MasterControllerState newState, Object source, MasterController masterController);
    }

    /**
     * channelNumber is one-based, so 1 reads channels[0].
     */
    public Vector<DiffuserNodeGroup> getDiffuserNodegroups(int channelNumber)
    {
        Vector<DiffuserNodeGroup> ngs = new Vector<DiffuserNodeGroup>();
        ngs.addAll(channels[channelNumber - 1].getAllDiffuserNodeGroups());
        return ngs;
    }

    /**
     * The number is converted to a node type enum before the channels are searched.
     */
    public Vector<NodeGroupBase> getNodegroups(int nodeType)
    {
        NodeType.NodeTypes nt = NodeType.getNodeTypesFromNumber(nodeType);
        return getNodegroups(nt);
    }

    public Vector<NodeGroupBase> getNodegroups(NodeType.NodeTypes nodeType)
    {
        Vector<NodeGroupBase> ngs = new Vector<NodeGroupBase>();

        for(int k=0; k<channels.length ; k++)
        {
            ngs.addAll(channels[k].getNodeGroups(nodeType));
        }

        return ngs;
    }

    public Vector<PcdNodeGroup> getPcdNodegroups()
    {
        Vector<PcdNodeGroup> ngs = new Vector<PcdNodeGroup>();

        for(int k=0; k<channels.length ; k++)
        {
            ngs.addAll(channels[k].getAllPcdNodeGroups());
        }

        return ngs;
    }

    public Vector<AccessPointNodeGroup> getAccessPointNodegroups()
    {
        Vector<AccessPointNodeGroup> ngs = new Vector<AccessPointNodeGroup>();

        for(int k=0; k<channels.length ; k++)
        {
            ngs.addAll(channels[k].getAllAccessPointNodeGroups());
        }

        return ngs;
    }

    public Vector<FanCoilNodeGroup> getFanCoilNodeGroups()
    {
        Vector<FanCoilNodeGroup> ngs = new Vector<FanCoilNodeGroup>();

        for(int k=0; k<channels.length ; k++)
        {
            ngs.addAll(channels[k].getAllFanCoilNodeGroups());
        }

        return ngs;
    }

    /**
     * channelNumber is one-based. The nodes are copied into a new vector, so the caller may change
     * the result without touching the channel.
     */
    public Vector<Node> getAllNodes(int channelNumber)
    {
        Vector<Node> nodes = new Vector<Node>();
        Channel ch = channels[channelNumber - 1];
        Vector<Node> allChNodes = ch.getAllNodes();

        if(allChNodes.size() > 0)
        {
            int marker = 6;
            marker++;
        }

        nodes.addAll(allChNodes);
        return nodes;
    }

    /**
     * Loops with k + 1 because the per-channel overload takes one-based numbers.
     */
    public Vector<Node> getAllNodes()
    {
        Vector<Node> nodes = new Vector<Node>();

        for(int k=0; k<channels.length; k++)
        {
            nodes.addAll(getAllNodes(k + 1));
        }

        return nodes;
    }

    public Vector<Node> getAllNodesOfType(NodeType.NodeTypes nt)
    {
        int ntInt = NodeType.getTypeCodeNumber(nt);
        return getAllNodesOfType(ntInt);
    }

    public Vector<Node> getAllNodesOfType(int nt)
    {
	Vector<Node> nodes = new Vector<Node>();
	
	for(int k=0; k<channels.length; k++)
	{
	    nodes.addAll(getAllNodesOfType(nt, k+1));
	}
	
	return nodes;
    }


    public Vector<Node> getAllNodesOfType(int nt, int channelNumber)
    {
        Vector<Node> nodes = getAllNodes();
        Vector<Node> nodesOfType = new Vector<Node>();

        for(Node node : nodes)
        {
            // getChannelNumber() is zero-based, and channelNumber here is one-based, hence the +1.
            // Each call scans the nodes of every channel, so the per-channel overload costs one
            // full scan per channel.
            if(node.getTypeCode() == nt && (node.getChannelNumber() + 1) == channelNumber)
            {

                nodesOfType.add(node);
            }
        }

        return nodesOfType;
    }

    public Vector<Node> getAllNodesOfType(NodeType.NodeTypes nt, int channelNumber)
    {
        int ntInt = NodeType.getTypeCodeNumber(nt);
        Vector<Node> nodes = getAllNodesOfType(ntInt, channelNumber);
        return nodes;
    }
    
    @Override
    public void channelUpdateEventStandAloneNodeAdded(Channel.ChannelUpdateEvent e){}

    public void channelUpdateEventGroupUpdated(Channel.ChannelUpdateEvent e)
    {
    }

    @Override
    public void channelUpdateEventNodeAdded(Channel.ChannelUpdateEvent e)
    {
    }

    public Zone getZoneFromNode(Node node)
    {
        return getZoneFromNode(node.generateUniqueNodeData());
    }

    public Zone getZoneFromNode(String serial, int typeCode)
    {
        return getZoneFromNode(new UniqueNode(serial, typeCode));
    }

    /**
     * Returns the first zone that has a loop holding the node, or null. It also returns null when
     * the node is null or the search throws. Iterating the copy-on-write list walks a snapshot, so
     * zones changed meanwhile do not break the loop.
     */
    public Zone getZoneFromNode(UniqueNode node)
    {
        int marker = 8;

        if(node != null)
        {
            try
            {
                Node foundNode;

                for(Zone curZone : zones)
                {
                    for(Loop curLoop : curZone.getLoops())
                    {
                        if(curLoop != null && node != null)
                        {
                            foundNode = curLoop.getNode(node.serial, node.typeCode);

                            if(foundNode != null)
                            {
                                return curZone;
                            }
                        }
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            logger.writeWarning("node == null");
        }

        return null;
    }

    /**
     * Sends to every node in the requesting node's zone that has the same type code as that node.
     * Each node is addressed singly through its own request event.
     */
    private void sendMessageOnZone(Channel.ChannelRequestEvent cre)
    {
        Node node = cre.node;
        Zone zone = getZoneFromNode(node.getSerialNumber(), node.getTypeCode());
        ArrayList<Node> nodes;

        for(Loop curLoop : zone.getLoops())
        {
            for(int i=0; i<curLoop.getNumGroups(); i++)
            {
                NodeGroupBase curNg = curLoop.getNodeGroupByArrayIndex(i);
                nodes = curNg.getNodes();

                for(Node curNode : nodes)
                {
                    if(curNode.getTypeCode() == node.getTypeCode())
                    {
                        curNode.fireNodeRequestChange(cre.networkRequestType, AddrType.Single, cre.sdoRequest);
                        logger.writeInfo(curNode.getSerialNumber());
                    }
                }
            }
        }
    }

    private int getNodesDiffuserType(Node node)
    {
        if(node.isDiffuser())
        {
            DiffuserNode dn = (DiffuserNode)node;
            return dn.getDiffuserType();
        }

        Vector<DiffuserNodeGroup> allNodeGroups = this.getDiffuserNodegroups();
        int selDiffType;

        for(DiffuserNodeGroup curNodeGroup : allNodeGroups)
        {
            if(curNodeGroup.contains(node.getSerialNumber(), node.getTypeCode()))
            {
                DiffuserNode dn = curNodeGroup.gextDiffuserNode();
                selDiffType = dn.getDiffuserType();
                return selDiffType;
            }
        }

        // no diffuser group holds this node
        return -100;
    }

    private int getSelectedDiffNeckSize(Node node)
    {
        if(node.isDiffuser())
        {
            DiffuserNode dn = (DiffuserNode)node;
            int selDiffNeckSize = dn.getNeckSizeMM();
            return selDiffNeckSize;
        }

        Vector<DiffuserNodeGroup> allNodeGroups = this.getDiffuserNodegroups();
        int selDiffNeckSize;

        for(DiffuserNodeGroup curNodeGroup : allNodeGroups)
        {
            if(curNodeGroup.contains(node.getSerialNumber(), node.getTypeCode()))
            {
                DiffuserNode dn = curNodeGroup.gextDiffuserNode();
                selDiffNeckSize = dn.getNeckSizeMM();
                return selDiffNeckSize;
            }
        }

        // no diffuser group holds this node
        return -100;
    }


    private ArrayList<Node> getNodesOfNodeTypeAndDiffType(int diffType, int diffNeckSize, int nodeType)
    {
        ArrayList<Node> nodes = new ArrayList<Node>();
        Vector<DiffuserNodeGroup> allNodeGroups = this.getDiffuserNodegroups();

        for(DiffuserNodeGroup curNodeGroup : allNodeGroups)
        {
            DiffuserNode curDn = curNodeGroup.gextDiffuserNode();
            Node curNode = curNodeGroup.getNode(nodeType);
            int curDiffNeckSize = curDn.getNeckSizeMM();

            // Groups with no node of the requested type are skipped.
            if(curDn.getDiffuserType() == diffType && diffNeckSize == curDiffNeckSize && curNode != null)
            {
                nodes.add(curNode);
            }
        }

        return nodes;
    }

    /**
     * Sends to the node of the request's type code in every diffuser group whose diffuser has the
     * same diffuser type and neck size as the requesting node's. A match needs both values equal.
     */
    private void sendMessageOnDiffType(Channel.ChannelRequestEvent cre)
    {
        int selectedDiffType = this.getNodesDiffuserType(cre.node);
        int diffNeckSize = this.getSelectedDiffNeckSize(cre.node);
        int nodeTypeCode = cre.node.getTypeCode();
        logger.writeInfo("difftype:" + selectedDiffType);
        logger.writeInfo("nodetype:" + nodeTypeCode);
        ArrayList<Node> nodesToWriteTo = this.getNodesOfNodeTypeAndDiffType(selectedDiffType, diffNeckSize, cre.node.getTypeCode());
        Node nodeToSendTo;

        for(int i=0; i<nodesToWriteTo.size() ; i++)
        {
            nodeToSendTo = nodesToWriteTo.get(i);
            logger.writeInfo(nodeToSendTo.getSerialNumber());
            int loopNo = nodeToSendTo.getLoopNo();
            int typeCode = nodeToSendTo.getTypeCode();
            int id = nodeToSendTo.getId();

            if(nodeToSendTo != null)
                nodeToSendTo.getSdo(cre.sdoRequest.getIndex());

	    // The first argument is true only for a USB connection.
	    mcCommsManager.sendMessage(getConnectionType() == ConnectionType.USB, cre.networkRequestType, AddrType.Single, nodeToSendTo.getChannelNumber(), loopNo, nodeTypeCode, id, cre.sdoRequest);
        }
    }

    @Override
    public void channelRequestEventChange(Channel.ChannelRequestEvent cre)
    {
        // Listeners are told of the request before any message goes out. They are told even when
        // no message follows, as with a channel lock that has no poll master.
        fireMasterControllerRequestEvent(cre.GetChannel(), cre.node, cre.addrType, cre.sdoRequest, cre.sendNow, cre.networkRequestType);
        // These stay -1 when the request has no node, and -1 is what gets sent.
        int loopNo = -1;
        int typeCode = -1;
        int id = -1;

        // Zone requests fan out to the node's whole zone and DiffType requests to matching
        // diffuser groups. Every other address type goes to the single node.
        if(cre.addrType != AddrType.Zone)
        {
            if(cre.addrType == AddrType.DiffType)
            {
                this.sendMessageOnDiffType(cre);
            }
            else
            {
                if(cre.node != null)
                {
                    loopNo = cre.node.getLoopNo();
                    typeCode = cre.node.getTypeCode();
                    id = cre.node.getId();
                }
                else
                {
                    logger.writeWarning("creNode == null");
                }

                try
                {
                    if(cre.node != null)
                        cre.node.getSdo(cre.sdoRequest.getIndex());
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                // A channel lock also carries the channel's poll master type and serial. If the
                // channel reports no poll master, no message is sent for this request.
                if(cre.networkRequestType == NetworkRequestType.ChannelLock)
                {
                    Channel channel = this.getChannel(cre.GetChannel().getNumber());
                    r<NodeType.NodeTypes> refPmNodeType = new r<NodeType.NodeTypes>(null);
                    r<String> refPmSerial = new r<String>(null);
                    channel.getPollMaster(refPmNodeType, refPmSerial);
                    int marker = 5;

                    if(refPmNodeType.g() != null)
                    {
                        mcCommsManager.sendMessage(getConnectionType() == ConnectionType.USB, cre.networkRequestType, cre.addrType, cre.GetChannel().getNumber(), loopNo, typeCode, id, cre.sdoRequest, refPmNodeType.g(), refPmSerial.g());
                    }
                    else
                    {
                        marker = 5;
                    }
                }
                else
                {
                    mcCommsManager.sendMessage(getConnectionType() == ConnectionType.USB, cre.networkRequestType, cre.addrType, cre.GetChannel().getNumber(), loopNo, typeCode, id, cre.sdoRequest);
                }
            }
        }
        else
        {
            this.sendMessageOnZone(cre);
        }
    }

    @Override
    public void channelRequestStartAutoSyncEventChange(Channel channel)
    {
        ArrayList<Integer> channelArrayIndexes = new ArrayList<Integer>();

        // The channel's own number is passed, not an array index.
        channelArrayIndexes.add(channel.getNumber());
        this.startAutoSync(false, channelArrayIndexes);
    }

    @Override
    public void channelUpdateEventLoopUpdated(Loop pLoop)
    {
    }

    @Override
    public void channelUpdateEventReset(Channel channel)
    {
        // A reset on any one channel clears every zone, not only that channel's.
        zones.clear();
    }

    @Override
    public void channelUpdateEventStatusMessageUpdate(Channel channel, String updateStateMessage)
    {
    }

    public void addMasterControllerRequestEventListener(MasterControllerRequestEventListener listner)
    {
        // If the list is null, the listener is dropped without any error. The same holds for the
        // other add and remove methods.
        if(this.masterControllerRequestEventListeners != null)
        {
            this.masterControllerRequestEventListeners.add(listner);
        }
    }

    public void removeNodeGroupEverywhere(UniqueNode node)
    {
        for(int i=0; i<channels.length; i++)
        {
            Channel curChannel = channels[i];
            int marker = 5;
            curChannel.removeNodeGroupEverywhere(node);
        }
    }

    public void addNodeGroupEverywhere(NodeGroupBase ng)
    {
        for(int i=0; i<channels.length; i++)
        {
            Channel curChannel = channels[i];
            curChannel.addNodeGroupEverywhere(ng);
        }
    }

    public void removeMasterControllerRequestEventListener(MasterControllerRequestEventListener listner)
    {
        if(this.masterControllerRequestEventListeners != null)
        {
            this.masterControllerRequestEventListeners.remove(listner);
        }
    }

    public void addMasterControllerUpdateEventListener(MasterControllerUpdateEventListener listner)
    {
        if(this.masterControllerUpdateEventListeners != null)
        {
            this.masterControllerUpdateEventListeners.add(listner);
        }
    }

    public void removeMasterControllerUpdateEventListener(MasterControllerUpdateEventListener listner)
    {
        if(this.masterControllerUpdateEventListeners != null)
        {
            this.masterControllerUpdateEventListeners.remove(listner);
        }
    }

    public FlashUpdater createFlashUpdater(FileParser fileParser, Boolean[] channelsToUpdate, List<Integer> nodeIdsNotToFlash, String temporaryFtpFilenameIncludingPath)
    {
        // a USB connection only reaches a single channel
        if(this.remoteAddress.connectionType == ConnectionType.USB)
        {
            channelsToUpdate = new Boolean[]{true};
        }

        return this.mcCommsManager.createFlashUpdater(fileParser, channelsToUpdate, nodeIdsNotToFlash, temporaryFtpFilenameIncludingPath, this.remoteAddress);
    }
    
    public String getUsbSerialNumber()
    {
    	return this.usbSerialNumber;
    }
    
    private int getNodeCount()
    {
    	int totalNodes = 0;
    	
    	for(int i=0; i<this.channels.length; i++)
    	{
    		Channel curChannel = this.channels[i];
    		totalNodes += curChannel.getAllNodes().size();
    	}
    	
    	return totalNodes;
    }

    public Node getNode(UniqueNode uniqueNode)
    {
        if(uniqueNode != null)
        {
            return getNode(uniqueNode.serial, uniqueNode.typeCode);
        }

        return null;
    }

    /**
     * Returns the first match in channel order, so a node present on two channels resolves to the
     * lower-indexed one.
     */
    public Node getNode(String serialNumber, int typeCode)
    {
        for(int i=0; i<this.channels.length; i++)
        {
            Channel curChannel = this.channels[i];
            Node node = curChannel.getNode(serialNumber, typeCode);

            if(node != null)
            {
                return node;
            }
        }

        return null;
    }

    public int getMaximumTxIntervalOnEndDeviceForApSerialInSeconds(String apSerial)
    {
        int maxIntervalFound = 0;
        // The lookup uses type code 6 and the channel of the node it finds. If the serial matches
        // no node of that type, nothing is scanned.
        Node node = getNode(apSerial, 6);

        if(node != null)
        {
            ArrayList<WallStatNode> allWirelessWallstats = this.getAllWirelessWallstats(node.getChannelNumber() + 1);

            for(WallStatNode wallStatNode : allWirelessWallstats)
            {
                int curInterval = wallStatNode.getEdCommsTimeMax();

                if(curInterval > maxIntervalFound)
                {
                    maxIntervalFound = curInterval;
                }
            }
        }

        // Each interval is multiplied by 60 and one more minute is added. If the largest interval
        // is 5, this returns 5 * 60 + 60 = 360. If the node is not found or has no wallstats, it
        // returns 60.
        return maxIntervalFound * 60 + 60;
    }

    public int getWirelessWallstatCommsTimeOutCount(String apSerial)
    {
        int count = 0;
        Node node = getNode(apSerial, 6);

        if(node != null)
        {
            ArrayList<WallStatNode> allWirelessWallstats = this.getAllWirelessWallstats(node.getChannelNumber() + 1);

            for(WallStatNode wallStatNode : allWirelessWallstats)
            {
                if(wallStatNode.hasTimedOut())
                {
                    count++;
                }
            }

            return count;
        }

        return count;
    }

    public ArrayList<Node> getNodes(String serialNumber)
    {
        ArrayList<Node> allNodes = new ArrayList<Node>();

        for(int i=0; i<this.channels.length; i++)
        {
            Channel curChannel = this.channels[i];
            ArrayList<Node> nodes = curChannel.getNodes(serialNumber);

            if(nodes.size() > 0)
            {
                allNodes.addAll(nodes);
            }
        }

        // No match gives null, not an empty list. Callers must check for null.
        if(allNodes.size() == 0)
        {
            return null;
        }

        return allNodes;
    }

    /**
     * Unlike getNode, this overload does not accept a null uniqueNode.
     */
    public NodeGroupBase getNodeGroup(UniqueNode uniqueNode)
    {
        return getNodeGroup(uniqueNode.serial, uniqueNode.typeCode);
    }

    public NodeGroupBase getDiffuserNodeGroup(String diffSerialNumber)
    {
        // Diffuser groups are looked up with type code 10.
        return getNodeGroup(diffSerialNumber, 10);
    }

    /**
     * Channels are searched in array order, and the first group found wins.
     */
    public NodeGroupBase getNodeGroup(String nodeSerialNumber, int nodeType)
    {
        for(int i=0; i<this.channels.length; i++)
        {
            Channel curChannel = this.channels[i];
            NodeGroupBase nodeGroup = curChannel.getNodeGroup(nodeSerialNumber, nodeType);

            if(nodeGroup != null)
            {
                return nodeGroup;
            }
        }

        return null;
    }

    @Override
    public void channelRequestEventCdo(Channel.ChannelRequestEvent cre)
    {
        // Channel, loop, type code and id are all sent as 0 for this kind of message.
        mcCommsManager.sendMessage(getConnectionType() == ConnectionType.USB, cre.networkRequestType, cre.addrType, 0, 0, 0, 0, cre.cdo);
    }

    @Override
	public void mcCommsUpdateEventRouteTableMaxEntries(int routeTableMaxEntries)
    {
        this.routeTableMaxEntries = routeTableMaxEntries;
    }

    @Override
	public void mcCommsUpdateEventRouteTable(RouteTable routeTable)
    {
    	String msg = String.format("saving=%s, syncing=%s, routingTableReceived=%s, synched=%s",
    		state.saving, state.syncing, state.routingTableReceived, state.synched);
    	logger.writeFine(state.toString());
    	
    	routingTableWasReceivedTemp = true;
    	
   		// A table is accepted only when the controller is synched and not saving, syncing or
   		// already holding a received table. Any other state logs it and drops it. The flag above
   		// is set either way.
   		if (state.saving || state.syncing || state.routingTableReceived || !state.synched)
   		{
   			logger.writeInfo("route table received ignored - " + msg);
   		}
   		else
   		{
	        logger.writeInfo();
	        reportedRouteTable = routeTable;
	        updateGroupAndLoopAndZones();
	        // The received state is set only after the rebuild. While it holds, the check above
	        // ignores every later table.
	        setRoutingTableReceivedState();
      	}
    }

    @Override
	public void mcCommsUpdateEventFeatureSet(FeatureSet.Feature f, String featureValue)
    {
    	logger.writeInfo(f + featureValue);
    	// Each reported feature is stored under its key, with the value kept as the text received.
    	features.setFeature(f, featureValue);
    }

}
