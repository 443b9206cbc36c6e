package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.event.ConnectionStateListener;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.message.McCommsManager;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;

/**
 * JAXB writes the bound properties in alphabetical order, and zones appears as a zones element
 * wrapping one zone element per entry.
 */
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlRootElement
public class MasterController extends Worker implements Channel.ChannelUpdateEventListener, Channel.ChannelRequestEventListener,
        McCommsManager.McCommsUpdateEventListener, ConnectionStateListener {

    @XmlTransient
    private static LharLogger logger = new LharLogger(MasterController.class);

    @XmlElementWrapper(name = "zones")
    @XmlElement(name = "zone")
    private CopyOnWriteArrayList<Zone> zones;

    public UUID uuid;

    private boolean useHttpRequest = false;

    /**
     * Entry i of loops stands for loop i+1. The counter advances for every entry, so unlinked
     * loops still use up their number. Example: [false, true, true] on channel 2 yields the zones
     * for loops 2 and 3 of channel 2.
     */
    public ArrayList<Zone> getFancoilLinkedZones(ArrayList<Boolean> loops, int channelNumber) {

        ArrayList<Zone> linkedZones = new ArrayList<Zone>();
        int curLoop = 1;

        for (Boolean curZoneLinked : loops) {
            if (curZoneLinked) {
                int curLinkedZoneNumber = Zone.getZoneNumberFromChAndLoop(channelNumber, curLoop);
                Zone curClonedLinkedZone = getZone(curLinkedZoneNumber);
                linkedZones.add(curClonedLinkedZone);
            }
            curLoop ++;
        }

        return linkedZones;
    }

    /**
     * Assumes the zone holds at least one fancoil node and uses only the first one.
     */
    public ArrayList<Zone> getFancoilLinkedZones(Zone curFcZone) {

        // Get the selected Fancoil
        FanCoilNode curSelectedFancoil = (FanCoilNode) curFcZone.getAllNodesOfType(NodeType.NodeTypes.FanCoil).get(0);

        // Get the fancoil's zones
        ArrayList<Boolean> zones = curSelectedFancoil.getLinkedZones();

        // Get the channel on which the fancoil is connected
        int channelNumber = curSelectedFancoil.getChannelNumber();

        ArrayList<Zone> linkedZones = getFancoilLinkedZones(zones, channelNumber);

        return linkedZones;
    }

    // True if any of the lists marks the given (1-based) loop number
    private static boolean containsLoopNumber(ArrayList<ArrayList<Boolean>> listOfLoopsToExclude, int loopNumber){

        for(ArrayList<Boolean> loopsToExclude : listOfLoopsToExclude) {
            // Each inner list must hold at least loopNumber entries, or get throws
            // IndexOutOfBoundsException, and a null entry throws NullPointerException on unboxing.
            // An empty outer list excludes nothing.
            if (loopsToExclude.get(loopNumber - 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns zones whose first loop's first diffuser node is on channelNumber and whose loop
     * number is not marked in any exclude list. Zones without a diffuser in that loop are skipped.
     */
    public ArrayList<Zone> getDiffuserZonesOnChannel(int channelNumber, ArrayList<ArrayList<Boolean>> loopsToExclude) {

        // Iteration over a CopyOnWriteArrayList works on a snapshot, so concurrent changes to the
        // zone list don't throw during the loop.
        CopyOnWriteArrayList<Zone> zones = this.getZones();
        ArrayList<Zone> channelDiffuserZones = new ArrayList<Zone>();

        // Loop through all zones
        for (Zone zone : zones) {

            // Only the zone's first loop is checked
            Loop curLoop = (Loop) zone.getLoops().get(0);

            // get the diffuser nodes (type 10) from the loop
            ArrayList<Node> diffuserNodes = curLoop.getAllNodesOfType(10);

            if (diffuserNodes.size() > 0) {

                DiffuserNode dn = (DiffuserNode) diffuserNodes.get(0);

                int curLoopNumber = dn.getLoopNo();

                if (dn.getChannelNumber() == channelNumber) {
                    if (!containsLoopNumber(loopsToExclude, curLoopNumber)){
                        channelDiffuserZones.add(zone);
                    }
                }
            }
        }

        return channelDiffuserZones;
    }

    public class ConnectRequest extends ConnectionRequest {

        DeviceAddress address;
        boolean[] enableChannels;
        /**
         * This shadows the outer MasterController.useHttpRequest, so inside the request the name
         * means the value passed to the constructor.
         */
        boolean useHttpRequest;

        ConnectRequest(UUID uuid, DeviceAddress ConnectAddress, boolean[] enableChannels, boolean useHttpRequest) {
            super(uuid);
            this.address = ConnectAddress;
            this.enableChannels = enableChannels;
            this.useHttpRequest = useHttpRequest;
        }

        public String getInfo(){
            String result = "uuid: " + uuid + ", con type: " + address.connectionType + ", remote Ip: " + address.getAddress();
            // A port of -1 means none was set, so it is left out of the text.
            if(address.getPort() != -1){
                result += ", remote Port: " + address.getPort();
            }
            return result;
        }
    }

    public abstract class ConnectionRequest{

        public UUID uuid;

        ConnectionRequest(UUID uuid) {
            // Builds a new UUID equal in value to the argument; a null uuid throws
            // NullPointerException.
            this.uuid = UUID.fromString(uuid.toString());
        }

        public String getInfo(){
            return "uuid: " + uuid;
        }

        public boolean isDisconnectRequest(){
            return (this instanceof DisconnectRequest);
        }

        public boolean isConnectRequest(){
            return (this instanceof ConnectRequest);
        }
    }

    public class DisconnectRequest extends ConnectionRequest {

        DisconnectRequest(UUID uuid) {
            super(uuid);
        }

    }

    interface MasterControllerRequestEventListener {
        void masterControllerRequestEventChangeRequest(Object source, Channel c, Node n, AddrType t, SdoRequest r, boolean sendNow);

        void masterControllerRequestEventChangeRequest(Object source, RouteTable table);

        void masterControllerRequestEventChangeRequest();
    }

    public class MasterControllerRequestEvent extends EventObject {

        public final SdoRequest sdoRequest;
        public final Node node;
        public final AddrType addrType;
        public final boolean sendNow;
        public final RequestType requestType;

        /**
         * Without a sendNow argument the event is not marked for immediate sending. Both
         * constructors set the request type to Channel.
         */
        public MasterControllerRequestEvent(Object source, Node node, AddrType addrType, SdoRequest sdoRequest) {
            super(source);
            this.node = node;
            this.addrType = addrType;
            this.sdoRequest = sdoRequest;
            this.sendNow = false;
            this.requestType = RequestType.Channel;
        }

        public MasterControllerRequestEvent(Object source, Node node, AddrType addrType, SdoRequest sdoRequest, boolean sendNow) {
            super(source);
            this.node = node;
            this.addrType = addrType;
            this.sdoRequest = sdoRequest;
            this.sendNow = sendNow;
            this.requestType = RequestType.Channel;
        }

        /**
         * The cast throws ClassCastException if the event was built with a source other than a
         * MasterController.
         */
        public MasterController GetMasterController() {
            return (MasterController) getSource();
        }

        public String toString() {

            // Because this is an inner class, uuid here is the enclosing MasterController's field;
            // the event carries no uuid of its own.
            String str = uuid + " " + getAddressString();
            return str;
        }
    }

    public enum State {
        DEFAULT, UNCONNECTED, CONNECTED, INACTIVE, INIT, UNSYNCED, SYNC_STARTED, SYNCED, FAST_SYNC
    }

    public enum UpdateEventType {
        UNKNOWN
    }

    public interface MasterControllerUpdateEventListener {
        void masterControllerUpdateEvent(MasterControllerState previousState, MasterControllerState newState, Object source, MasterController mc);
    }

    public enum RequestType {
        Channel, RoutingTable, FeatureSet, FlashUpdate
    }

    public enum ConnectResult {
        Success, NotPingable, ConfigFileCheckProblem, ConfiFileWrong, ConfigFileMissing, CreationFailure, FlowCoefFileWrong
    }

    public enum ErrorOrInfoType {
        RX_SDO_REQUEST, CONFIG_FILE_WRONG, CONFIG_FILE_INFO, FLOW_COEF_WRONG, FLOW_COEF_INFO, DEFAULT, TOO_MANY_SDOS, TOO_MANY_QUICK_RESETS
    }

    /**
     * Helpers over per-zone node data keyed serial, then node type code, then SDO index, then
     * field index, then value. A null value at a matched field throws NullPointerException on
     * equals.
     */
    public static class FieldsData {

        /**
         * Returns the serial of a node whose field equals the given value, or null if none does.
         * With several matches, the result follows HashMap iteration order.
         */
        public static String getFirstNodeWithField(
                HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> zoneData, int typeCode, int sdoIndex, int fieldIndex, Object valueToCompareWith) {

            Set<String> nodeSerials = zoneData.keySet();

            for (String curSerial : nodeSerials) {

                HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>> nodeData = zoneData.get(curSerial);
                Set<Integer> nodeTypes = nodeData.keySet();

                for (Integer curNodeType : nodeTypes) {

                    if (curNodeType.intValue() == typeCode) {

                        HashMap<Integer, HashMap<Integer, Object>> sdos = nodeData.get(curNodeType);
                        Set<Integer> sdoIndexes = sdos.keySet();

                        for (Integer curSdoIndex : sdoIndexes) {
                            if (curSdoIndex.intValue() == sdoIndex) {

                                HashMap<Integer, Object> fields = sdos.get(curSdoIndex);
                                Set<Integer> fieldIndexes = fields.keySet();

                                for (Integer curFieldIndex : fieldIndexes) {
                                    if (curFieldIndex.intValue() == fieldIndex) {

                                        Object value = fields.get(curFieldIndex);

                                        if (value.equals(valueToCompareWith)) {
                                            return curSerial;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Keys are unique at each level, so each serial adds at most one match and the result is
         * the number of nodes whose field equals the value. Example: fields true, false, true
         * compared with true give 2.
         */
        public static Integer getAllNodesWithFieldValueCount(
                HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> zoneData, int typeCode, int sdoIndex, int fieldIndex, Object valueToCompareWith) {

            Integer count = 0;


            int fieldsFound = 0;

            Set<String> nodeSerials = zoneData.keySet();

            for (String curSerial : nodeSerials) {

                HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>> nodeData = zoneData.get(curSerial);
                Set<Integer> nodeTypes = nodeData.keySet();

                for (Integer curNodeType : nodeTypes) {

                    if (curNodeType.equals(typeCode)) {

                        HashMap<Integer, HashMap<Integer, Object>> sdos = nodeData.get(curNodeType);
                        Set<Integer> sdoIndexes = sdos.keySet();

                        for (Integer curSdoIndex : sdoIndexes) {
                            if (curSdoIndex.equals(sdoIndex)) {

                                HashMap<Integer, Object> fields = sdos.get(curSdoIndex);
                                Set<Integer> fieldIndexes = fields.keySet();

                                for (Integer curFieldIndex : fieldIndexes) {
                                    if (curFieldIndex.equals(fieldIndex)) {

                                        fieldsFound++;

                                        Object value = fields.get(curFieldIndex);


                                        if (value.equals(valueToCompareWith)) {
                                            count++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return count;
        }

        /**
         * Only overwrites a field that already exists under serial, type, SDO and field index. It
         * never creates missing levels and returns false when any level is absent.
         */
        public static boolean setNodeWithFieldValue(
                HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> zoneData, String serial, int typeCode, int sdoIndex, int fieldIndex, Object valueToSetWith) {

            Set<String> nodeSerials = zoneData.keySet();

            for (String curSerial : nodeSerials) {

                if (curSerial.equals(serial)) {

                    HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>> nodeData = zoneData.get(curSerial);
                    Set<Integer> nodeTypes = nodeData.keySet();

                    for (Integer curNodeType : nodeTypes) {

                        if (curNodeType.intValue() == typeCode) {

                            HashMap<Integer, HashMap<Integer, Object>> sdos = nodeData.get(curNodeType);
                            Set<Integer> sdoIndexes = sdos.keySet();

                            for (Integer curSdoIndex : sdoIndexes) {
                                if (curSdoIndex.intValue() == sdoIndex) {

                                    HashMap<Integer, Object> fields = sdos.get(curSdoIndex);
                                    Set<Integer> fieldIndexes = fields.keySet();

                                    for (Integer curFieldIndex : fieldIndexes) {
                                        if (curFieldIndex.intValue() == fieldIndex) {

                                            Object value = fields.get(curFieldIndex);

                                            try {
                                                // Replacing the value of an existing key is not a
                                                // structural change, so it does not break the
                                                // surrounding keySet iteration, and returning at
                                                // once ends the loops anyway.
                                                fields.put(curFieldIndex, valueToSetWith);
                                                return true;
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    public static class FlowSetup {

        /**
         * Only zones that contain selectedSerial are changed. Pressure-present wins when both
         * clicked flags are set, and with neither set nothing changes. All writes target node type
         * 10, SDO 35, fields 3 and 4.
         */
        public static void verifyAndFixDataForFlowSetup(
                HashMap<Integer, HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>> flowDataReques, String selectedSerial, boolean pressurePresentColumnClicked, boolean pressurePresentColumnClickedToOn, boolean presssureDistributeColumnClicked, boolean presssureDistributeColumnClickedToOn) {
            Set<Integer> zones = flowDataReques.keySet();

            for (Integer curZone : zones) {

                HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> zoneData = flowDataReques.get(curZone);

                Set<String> serials = zoneData.keySet();

                if (serials.contains(selectedSerial)) {

                    // Field 3 of every node follows the clicked state, and field 4 is cleared
                    // everywhere.
                    if (pressurePresentColumnClicked) {

                        for (String curSerial : serials) {

                            FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, pressurePresentColumnClickedToOn);
                            FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 4, false);
                        }
                    } else if (presssureDistributeColumnClicked) {

                        for (String curSerial : serials) {

                            // Turning distribute on gives fields 3 and 4 only to the selected node
                            // and clears both on every other node.
                            if (presssureDistributeColumnClickedToOn) {

                                if (curSerial.equals(selectedSerial)) {

                                    FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3,
                                            presssureDistributeColumnClickedToOn);
                                    FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 4,
                                            presssureDistributeColumnClickedToOn);

                                } else {
                                    FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, false);
                                    FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 4, false);
                                }

                            } else {
                                // Turning distribute off sets field 3 on every node and clears
                                // field 4.
                                FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, true);
                                FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 4, false);
                            }
                        }
                    }
                }


            }
        }

        // Leaves at most one node per zone with field 4 enabled and aligns field 3 of the other nodes
        public static void verifyAndFixDataForFlowSetup(
                HashMap<Integer, HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>> flowDataReques) {

            Set<Integer> zones = flowDataReques.keySet();
            for (Integer curZone : zones) {

                HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> zoneData = flowDataReques.get(curZone);

                Set<String> serials = zoneData.keySet();

                // HashMap iteration order is unspecified, so when several nodes have field 4 set,
                // which one keeps it does not depend on insertion order.
                String serialWithDistributeEnabled = FieldsData.getFirstNodeWithField(zoneData, 10, 35, 4, true);


                // No node has field 4, so field 3 is made uniform: true on all nodes if at least
                // one had it, otherwise false on all.
                if (serialWithDistributeEnabled == null) {

                    logger.writeWarning(curZone + " " + "Distribute not enabled anywhere");

                    int debugMarker = 5;

                    Integer valuesTrueCount = FieldsData.getAllNodesWithFieldValueCount(zoneData, 10, 35, 3, true);

                    if (valuesTrueCount > 0) {

                        logger.writeWarning(curZone + " " + "Zones flow is enabled");

                        for (String curSerial : serials) {
                            FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, true);
                        }

                    } else {
                        for (String curSerial : serials) {
                            FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, false);
                        }
                    }

                } else {

                    logger.writeWarning(curZone + " " + "Distr Enabled");

                    for (String curSerial : serials) {
                        if (curSerial.equals(serialWithDistributeEnabled)) {
                            FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, true);

                            FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 4, true);
                        } else {
                            FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, false);
                            FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 4, false);
                        }
                    }
                }
            }
        }
    }
}
