package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import za.co.tellalix.bacs.net.McuUtils.Version.Hardware;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.event.ConnectionStateListener;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.message.McCommsManager;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharTimer;
import za.co.tellalix.tools.Worker;
import za.co.tellalix.tools.r;

/**
 * Serialized with its fields in alphabetical order. Fields marked transient, such as the logger,
 * timer and lock, are left out of the XML.
 */
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlRootElement
public class MasterController extends Worker implements Channel.ChannelUpdateEventListener,
        Channel.ChannelRequestEventListener, McCommsManager.McCommsUpdateEventListener, ConnectionStateListener {

    @XmlTransient
    private static LharLogger logger = new LharLogger(MasterController.class);

    /**
     * Loops over this list see a snapshot, so zones added or removed during a loop don't affect
     * it.
     */
    @XmlElementWrapper(name = "zones")
    @XmlElement(name = "zone")
    private CopyOnWriteArrayList<Zone> zones;

    @XmlElementWrapper(name = "channels")
    @XmlElement(name = "channel")
    public Channel[] channels;

    /* Group Data Field Request Variables */
    /* Timer for controlling Network SDO data transmission */
    @XmlTransient
    private LharTimer timerGroupDataFieldRequests = null;

    /**
     * Guards the queued write data shared by request callers and the flush tick.
     */
    @XmlTransient
    private final Object LockDataFieldsWrite = new Object();

    private SendData sendData;

    /**
     * Appends one "\r\n"-led message per failed check. A major version of 5 skips the data
     * description and flow coefficient checks. A non-empty result gets a header and ":" in front
     * of it; an empty one becomes null.
     */
    public void doFlowMcuChecks(r<String> refMcuVersionAsDouble, r<Boolean> refFlowCoefUptodate,
    r<String> errorStr) {
        // Starts as up to date and is only set false by a failed coefficient check over UDP. A
        // connection failure, or an MSTP link, leaves it true.
        refFlowCoefUptodate.s(true);
        errorStr.s("");
        double mcuVersionAsDouble = Hardware.getMcuVersionAsDouble(getAddress());
        refMcuVersionAsDouble.s((new StringBuilder()).append(mcuVersionAsDouble).toString());

        // The cast truncates toward zero, so 5.9 counts as major 5 and 6.07 as major 6, which is
        // caught by the 6.0 to 6.08 range below.
        int majorNumber = (int) mcuVersionAsDouble;
        if (majorNumber == 5) {
            errorStr.s((new StringBuilder()).append(errorStr.g()).append("\r\n")
                    .append(Messages.getString("MasterController.121")).toString());
        } else if (mcuVersionAsDouble >= 6.0 && mcuVersionAsDouble < 6.08) {
            errorStr.s((new StringBuilder()).append(errorStr.g()).append("\r\n")
                    .append(Messages.getString("MasterController.123")).toString());
        }

        if (majorNumber != 5) {

            if (SdoHelper.getMlmDataDescription().gextScaledVersion() < 8.0) {
                errorStr.s((new StringBuilder()).append(errorStr.g()).append("\r\n")
                        .append(Messages.getString("MasterController.125")).append(Messages.getString("MasterController.8")).toString());
            }

        }

        if (majorNumber != 5) {
            if (getAddress().connectionType == ConnectionType.UDP) {
                r<Integer> refMcuFlowCoefVersion = new r<Integer>(null);
                r<Integer> refAppflowCoefVersion = new r<Integer>(null);
                Boolean upToDate = checkIsMCUFlowCoefFileUpToDateAndExistsViaEthernet(refMcuFlowCoefVersion,
                        refAppflowCoefVersion);
                // A null result means the file couldn't be read at all. That is reported as a
                // connection problem, not as an out-of-date file.
                if (upToDate != null) {
                    if (!upToDate || refMcuFlowCoefVersion.g() == null) {
                        errorStr.s((new StringBuilder()).append(errorStr.g()).append("\r\n")
                                .append(Messages.getString("MasterController.127")).toString());
                        refFlowCoefUptodate.s(false);
                    }
                } else {
                    errorStr.s((new StringBuilder())
                            .append(errorStr.g()).append("\r\n")
                            .append("Not able to connect to read/check MCU Flow Coef file.  Connection Problem.")
                            .toString());
                }
            } else if (getAddress().connectionType == ConnectionType.MSTP) {
                errorStr.s((new StringBuilder()).append(errorStr.g()).toString());
            }
        }

        if (!errorStr.g().equals("")) {
            errorStr.s((new StringBuilder()).append(Messages.getString("MasterController.130")).append(":").append(errorStr.g())
                    .toString());
        } else
            errorStr.s(null);
    }

    /**
     * Over USB no check runs, so the version reference is left untouched and the error comes back
     * null.
     */
    public void doWirelessMcuChecks(r<String> refMcuVersionAsDouble, r<String> errorStr) {
        errorStr.s("");

        if (getAddress().connectionType != ConnectionType.USB) {
            double mcuVersionAsDouble = Hardware.getMcuVersionAsDouble(getAddress());
            refMcuVersionAsDouble.s((new StringBuilder()).append(mcuVersionAsDouble).toString());

            int majorNumber = (int) mcuVersionAsDouble;
            if (majorNumber == 5) {
                errorStr.s((new StringBuilder()).append(errorStr.g()).append("\r\n")
                        .append(Messages.getString("MasterController.5")).toString());
            } else if (mcuVersionAsDouble >= 6.0 && mcuVersionAsDouble < 6.21) {
                errorStr.s((new StringBuilder()).append(errorStr.g()).append("\r\n")
                        .append(Messages.getString("MasterController.10")).toString());
            }

            if (majorNumber != 5) {

                if (SdoHelper.getMlmDataDescription().gextScaledVersion() < 14.0) {
                    errorStr.s((new StringBuilder()).append(errorStr.g()).append("\r\n")
                            .append(Messages.getString("MasterController.7")).append(Messages.getString("MasterController.8")).toString());
                }
            }
        }
        if (!errorStr.g().equals("")) {
            errorStr.s((new StringBuilder()).append(Messages.getString("MasterController.11")).append(":").append(errorStr.g())
                    .toString());
        } else
            errorStr.s(null);
    }

    /**
     * Over USB the data description version is not checked, and the error comes back null.
     */
    public void doCO2McuChecks(r<String> errorStr) {
        errorStr.s("");

        if (getAddress().connectionType != ConnectionType.USB) {
            if (SdoHelper.getMlmDataDescription().gextScaledVersion() < 16.0) {
                errorStr.s((new StringBuilder()).append(errorStr.g()).append("\r\n")
                        .append(Messages.getString("MasterController.12")).append(Messages.getString("MasterController.8")).toString());
            }
        }
        if (!errorStr.g().equals("")) {
            errorStr.s((new StringBuilder()).append(Messages.getString("MasterController.11")).append(":").append(errorStr.g())
                    .toString());
        } else
            errorStr.s(null);
    }

    /**
     * Only does anything over UDP or MSTP; for any other link every reference is left as the
     * caller passed it. A null zone list means all zones. Any error found blocks the flow
     * configuration.
     */
    public void doFlowChecksAndEnableFlow(r<String> refMcuVersionAsDouble, r<String> errorStr,
                                          ArrayList<Zone> selectedZones, r<Boolean> foundNodeTypeZero, Boolean enableFlow,
                                          r<Boolean> refStuffWasWritten) {
        if (getAddress().connectionType == ConnectionType.UDP
                || getAddress().connectionType == ConnectionType.MSTP) {
            errorStr.s("");

            boolean foundHwdOld = false;
            boolean foundSwrOld = false;

            /*
             * Build up a list of all nodes to affect.
             */
            boolean foundZeroDiffuserType = false;
            // Copies the zones into a new list, so the caller's null stays null and the same list
            // is later used for the configuration.
            if (selectedZones == null) {
                selectedZones = new ArrayList<Zone>();
                for (Zone zone : zones) {
                    selectedZones.add(zone);
                }
            }
            // Each of the three problems is reported once, naming the first diffuser found with
            // it, even when several diffusers share it.
            for (Zone zone : selectedZones) {
                ArrayList<Node> allNodesOfType = zone.getAllNodesOfType(10);
                for (Node curNode : allNodesOfType) {
                    DiffuserNode curDn = (DiffuserNode) curNode;
                    if ((curDn.getHwRevisionAsDouble() == null || curDn.getHwRevisionAsDouble() < 5.5) && !foundHwdOld) {
                        foundHwdOld = true;
                        // The message text is used as the format pattern, so the looked-up strings
                        // must not contain stray % sequences.
                        errorStr.s(String
                                .format((new StringBuilder())
                                        .append(errorStr.g()).append("\r\n")
                                        .append(Messages.getString("MasterController.134")).append(" '%s' ")
                                        .append(Messages.getString("MasterController.136")).append(" %d.")
                                        .append("\r\n").append(Messages.getString("MasterController.139")).toString(),
                                        curNode.getSerialNumber(), zone.getZoneId()));
                    }
                    if (curDn.getFirmwareRevisionAsDouble() < 6.14
                            && !foundSwrOld) {
                        foundSwrOld = true;
                        errorStr.s(String
                                        .format((new StringBuilder())
                                                        .append(errorStr.g()).append("\r\n")
                                                        .append(Messages.getString("MasterController.141")).append(" '%s' ")
                                                        .append(Messages.getString("MasterController.143")).append(" %d.")
                                                        .append("\r\n").append(Messages.getString("MasterController.146")).toString(),
                                curNode.getSerialNumber(), zone.getZoneId()));
                    }
                    if (curDn.getDiffuserType() == 0
                            && !foundZeroDiffuserType) {
                        foundZeroDiffuserType = true;
                        // Only ever set to true here, so the caller must set the starting value.
                        foundNodeTypeZero.s(true);
                        errorStr.s((new StringBuilder())
                                .append(errorStr.g())
                                .append(String
                                        .format((new StringBuilder())
                                                .append("\r\n")
                                                .append(Messages.getString("MasterController.148"))
                                                .append(" '%s' ")
                                                .append(Messages.getString("MasterController.150"))
                                                .append(" %d.")
                                                .append("\r\n")
                                                .append(Messages.getString("MasterController.153"))
                                                .toString(), curDn
                                                .getSerialNumber(), zone
                                                .getZoneId())).toString());
                    }
                }
            }

            if (!errorStr.g().equals("")) {
                errorStr.s((new StringBuilder())
                        .append(Messages.getString("MasterController.155"))
                        .append(errorStr.g())
                        .append("\n\r")
                        .append(Messages.getString("MasterController.157"))
                        .append("\r\n").toString());
            } else {
                errorStr.s(null);
                // Flow is configured only when no problem was found and enableFlow is given;
                // refStuffWasWritten may be null.
                if (enableFlow != null) {
                    boolean stuffWasWritten = doFlowConfiguration(selectedZones, enableFlow);
                    if (refStuffWasWritten != null) {
                        refStuffWasWritten.s(stuffWasWritten);
                    }
                }
            }
        }
    }

    /**
     * Queues writes for type 10 nodes only. Each write goes through the grouped queue, so nothing
     * is sent before the next flush. Returns true if any write was queued or the motor limit reset
     * reported one.
     */
    private boolean doFlowConfiguration(ArrayList<Zone> selectedZones, boolean enableFlow) {
        boolean stuffWasWritten = false;

        if (getAddress().connectionType == ConnectionType.UDP
                || getAddress().connectionType == ConnectionType.MSTP) {
            /*
             * Now carry out the flow enabling.
             */
            for (Zone zone : selectedZones) {
                ArrayList<Node> diffusersInZone = zone.getAllNodesOfType(10);
                for (Node curDiff : diffusersInZone) {
                    DiffuserNode d = (DiffuserNode) curDiff;
                    // Only diffusers whose current state differs are written, so repeating the
                    // same setting queues nothing.
                    if (d.isPressureEnabled() != enableFlow) {
                        requestSdoRequestSingleWrite(curDiff, 35, 3, Boolean.valueOf(enableFlow));
                        if (!stuffWasWritten)
                            stuffWasWritten = true;
                    }
                    // Set the flow to be invalid if the flow is disabled.
                    if (enableFlow == false && d.isFlowValidEnabled()) {
                        if (!stuffWasWritten)
                            stuffWasWritten = true;
                        requestSdoRequestSingleWrite(curDiff, 30, 3, Boolean.valueOf(false));
                    }

                }
            }
        }

        // Runs on every call, whatever the connection type or the enableFlow value.
        boolean nowStuffWasWritten = resetMotorLimits();
        if (!stuffWasWritten && nowStuffWasWritten)
            stuffWasWritten = true;

        return stuffWasWritten;
    }

    /**
     * Returns the zones' data in string format.
     *
     * @return The Zones data in string format.
     */
    public String zonesToString() {
        String str = Zone.zonesToString(zones);
        return str;
    }

    /**
     * Returns null when no channel reports a count for this type. Counts are space separated, but
     * a space is only skipped after the last channel, so a null count from the last channel leaves
     * a trailing space.
     */
    private String buildCountStringOverChannels(NodeType.NodeTypes nodeType) {
        String strStart = (new StringBuilder()).append(nodeType.toString()).append(" ").toString();
        String nodeCountStr = strStart;
        for (int i = 0; i < channels.length; i++) {
            Channel curChannel = getChannel(i);
            // May return null when the channel has no count for this node type.
            String curChStr = curChannel.getNodesCountString(nodeType);
            if (curChStr != null) {
                nodeCountStr += curChStr;
                if (i != channels.length - 1) {
                    nodeCountStr += (new StringBuilder()).append(" ").toString();
                }
            }
        }
        if (nodeCountStr.equals(strStart))
            return null;
        else
            return nodeCountStr;
    }

    /**
     * Returns the count of each node group host type over all channels.
     *
     * @return The node count string.
     */
    public String getNodesCountString() {
        String strCount = "";

        ArrayList<NodeType.NodeTypes> nodeGroupHostTypes = NodeType.getNodeGroupHostTypes();
        // Returns an empty string when no host type has a count.
        for (int j = 0; j < nodeGroupHostTypes.size(); j++) {
            NodeType.NodeTypes nodeTypes = nodeGroupHostTypes.get(j);
            String strCurHostTypeCount = buildCountStringOverChannels(nodeTypes);
            if (strCurHostTypeCount != null)
                strCount += strCurHostTypeCount;
            if (strCurHostTypeCount != null && j != nodeGroupHostTypes.size() - 1) {
                strCount += (new StringBuilder()).append(" ").toString();
            }
        }

        return strCount;
    }

    /**
     * Queues a single data field write for the node; queued writes are sent in groups by the timer.
     */
    public void requestSdoRequestSingleWrite(Node node, int sdoIndex, int dataFieldIndex, Object value) {
        requestSdoRequestSingleWrite(node.getTypeCode(), node.getSerialNumber(), sdoIndex, dataFieldIndex, value);
    }


    /**
     * Each call starts its own one-shot Timer thread. The task cancels its timer so the thread
     * ends after the reads are issued. A negative delay makes Timer.schedule throw
     * IllegalArgumentException.
     */
    public void requestSdoRead(int delay, Node node, int... sdoIndex) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                // One single-address read request is issued per index, in the order given.
                for (int i = 0; i < sdoIndex.length; i++) {
                    SdoRequest s = new SdoRequest(node.getSdoList().getSdoByIndex(sdoIndex[i]), false, true);
                    node.requestSdoRequest(NetworkRequestType.Read, AddrType.Single, s);
                }
            }
        }, delay);
    }

    /**
     * Queues one field value under serial, then type code, then SDO index, then field index. A
     * second request for the same four keys replaces the earlier value, so only the latest value
     * is sent. Indexes below 1 or a null value are logged and dropped.
     */
    public void requestSdoRequestSingleWrite(int typeCode, String serial, int sdoIndex, int dataFieldIndex,
                                             Object value) {

        if (sdoIndex < 1 || dataFieldIndex < 1 || value == null) {
            String msg = String.format("Invalid request, sdoIndex=%d, dataFieldIndex=%d, data=%s", sdoIndex,
                    dataFieldIndex, value);
            logger.writeSevere(msg);
        } else {

            // The same lock is held by the flush tick, so a request can't change the map while it
            // is being turned into write requests.
            synchronized (LockDataFieldsWrite) {

                // The queue is created on first use after each flush, because the tick clears it
                // to null when it finishes.
                if (sendData == null)
                    sendData = new SendData(new HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>());

                String msg = String.format("Request for %s, sdoIndex=%d, dataFieldIndex=%d, data=%s", serial, sdoIndex,
                        dataFieldIndex, value);

                String key1 = serial;
                if (!sendData.dataFieldsToWrite.containsKey(key1))
                    sendData.dataFieldsToWrite.put(key1, new HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>());

                HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>> nodeDataFields = sendData.dataFieldsToWrite.get(key1);
                int key2 = typeCode;
                if (!nodeDataFields.containsKey(key2))
                    nodeDataFields.put(key2, new HashMap<Integer, HashMap<Integer, Object>>());

                HashMap<Integer, HashMap<Integer, Object>> nodeSdoDataFields = nodeDataFields.get(key2);
                int key3 = sdoIndex;
                if (!nodeSdoDataFields.containsKey(key3))
                    nodeSdoDataFields.put(key3, new HashMap<Integer, Object>());

                HashMap<Integer, Object> nodeDataField = nodeSdoDataFields.get(key3);
                int key4 = dataFieldIndex;
                nodeDataField.put(key4, value);

                // Each queued write pushes the flush back to 500 ms from now, so a burst of
                // requests is sent together once no request has arrived for 500 ms, and a steady
                // stream keeps delaying it.
                timerGroupDataFieldRequests.reschedule(500L);
            }
        }
    }

    /**
     * Collects the nodes for the serials listed under the matching type code; an absent type code
     * gives an empty list.
     */
    private ArrayList<Node> getNodes(HashMap<Integer, ArrayList<String>> nodesToWrite, int typeCode) {
        ArrayList<Node> nodeToSendTo = new ArrayList<Node>();
        Set<Integer> typeCodes = nodesToWrite.keySet();
        for (Integer curType : typeCodes) {
            if (curType.equals(typeCode)) {
                ArrayList<String> serials = nodesToWrite.get(curType);
                for (String curSerial : serials) {
                    Node nodeToAdd = getNode(curSerial, curType.intValue());
                    nodeToSendTo.add(nodeToAdd);
                }
            }
        }
        return nodeToSendTo;
    }

    /**
     * Returns the members of the set that lie in 0..255, ascending; anything outside that range is
     * left out.
     */
    private static ArrayList<Integer> sortList(Set<Integer> list) {
        ArrayList<Integer> sortedList = new ArrayList<Integer>();
        for (int i = 0; i < 256; i++) {
            if (list.contains(i))
                sortedList.add(i);
        }
        return sortedList;

    }

    /**
     * Stops the timer first, then turns the queued fields into one write request per node SDO
     * under the write lock. An exception is logged and not rethrown. Because clearing happens last
     * inside the try, an exception leaves the queued fields in place.
     */
    protected void timerGroupDataFieldRequestsTick() {
        int aa = 5;

        timerGroupDataFieldRequests.stop();

        try {

            synchronized (LockDataFieldsWrite) {
                HashMap<String, ArrayList<Channel.ChannelRequestEvent>> uniqueSdoToEventData = new HashMap<String, ArrayList<Channel.ChannelRequestEvent>>();
                HashMap<String, ArrayList<String>> uniqueSdoToNodeSerials = new HashMap<String, ArrayList<String>>();
                Set<String> serialsToWriteTo = sendData.dataFieldsToWrite.keySet();
                for (String curSerial : serialsToWriteTo) {

                    HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>> nodeTypeDataFields = sendData.dataFieldsToWrite.get(curSerial);
                    Set<Integer> typeSdoIndexes = nodeTypeDataFields.keySet();
                    for (Integer curTypeCode : typeSdoIndexes) {
                        HashMap<Integer, HashMap<Integer, Object>> sdoIndexesToWrite = nodeTypeDataFields.get(curTypeCode);
                        Set<Integer> sdoIndexes1 = sdoIndexesToWrite.keySet();

                        // Only SDO indexes 0 to 255 survive, in ascending order; for example {12,
                        // 3, 300} becomes [3, 12], and index 300 is never written.
                        ArrayList<Integer> sdoIndexes = sortList(sdoIndexes1);

                        for (Integer curSdoIndex : sdoIndexes) {
                            HashMap<Integer, Object> curSdosFieldsToWrite = sdoIndexesToWrite.get(curSdoIndex);
                            if (sendData.dataFieldsToWrite.size() > 0) {
                                Node curNode = getNode(curSerial, curTypeCode.intValue());
                                String msg = String.format("serial=%s, type=%d, index=%d", curNode.getSerialNumber(),
                                        curNode.getTypeCode(), curSdoIndex);
                                Sdo sdo = curNode.getSdoList().getSdoByIndex(curSdoIndex);
                                if (sdo == null)
                                    logger.writeSevere((new StringBuilder()).append("sdo=null, ").append(msg).toString());
                                Sdo cloneSdo = null;
                                cloneSdo = (Sdo) sdo.copyOf();
                                Set<Integer> dataFieldIndexes = curSdosFieldsToWrite.keySet();
                                for (Integer curDfIndex : dataFieldIndexes) {
                                    Object curValue = curSdosFieldsToWrite.get(curDfIndex);
                                    Object value = curValue;
                                    try {
                                        // Numeric strings become Integers unless they have a
                                        // leading zero and more than one character. "42" becomes
                                        // 42 and "0" becomes 0, but "0123" stays the text "0123"
                                        // so its leading zero is kept.
                                        if (curValue instanceof String
                                                && (!((String) curValue).startsWith("0") || ((String) curValue).length() <= 1))
                                            value = Integer.parseInt((String) curValue);
                                    } // non-numeric strings are written unchanged
                                    catch (NumberFormatException e) {}

                                    if (curSdoIndex == 8 && curDfIndex == 5 &&
                                            curValue.toString().equals("1")) {
                                        int i = 5;
                                    }
                                    // All queued fields for this SDO are set on the one copy, so a
                                    // single write request carries them together.
                                    cloneSdo.setFieldValueAtIndex(curDfIndex, value);

                                }
                                SdoRequest sdoRequest = new SdoRequest(cloneSdo, true, true);
                                Channel ch = getChannel(curNode.getChannelNumber());
                                Channel.ChannelRequestEvent channelRequestEvent = ch.new ChannelRequestEvent(ch, curNode,
                                        AddrType.Single, sdoRequest, NetworkRequestType.Write);
                                // Requests are grouped by their generated id. Each request is
                                // still sent individually, and those sharing an id are sent in the
                                // order they were added.
                                String id = channelRequestEvent.generateUniqueId();
                                if (!uniqueSdoToEventData.containsKey(id))
                                    uniqueSdoToEventData.put(id, new ArrayList<Channel.ChannelRequestEvent>());
                                ArrayList<Channel.ChannelRequestEvent> cres = uniqueSdoToEventData.get(id);
                                cres.add(channelRequestEvent);

                                if (!uniqueSdoToNodeSerials.containsKey(id))
                                    uniqueSdoToNodeSerials.put(id, new ArrayList<String>());
                                ArrayList<String> serials = uniqueSdoToNodeSerials.get(id);
                                serials.add(curSerial);
                            }
                        }
                    }
                }
                Set<String> ids = uniqueSdoToEventData.keySet();
                for (String curId : ids) {
                    ArrayList<Channel.ChannelRequestEvent> cres = uniqueSdoToEventData.get(curId);
                    for (Channel.ChannelRequestEvent curCres : cres) {
                        Set<String> snss = uniqueSdoToNodeSerials.keySet();
                        for (String curId2 : snss) {
                            if (curId.equals(curId2)) {
                                channelRequestEventChange(curCres);
                            }
                        }
                    }
                }
                // Clearing the queue stops the next tick from resending these fields; later
                // requests start a new queue.
                sendData = null;
            }
        } catch (Exception e) {
            logger.writeWarningInSingleLine(e);
        }
    }

}
