/*
 * Tracks one remote master controller: its channels, its nodes and groups, the zones built from
 * them, route tables, a state object, and a connection over UDP, TCP, USB or MSTP made by
 * connect(). Comms callbacks feed data objects into the channels and drive the flags of state;
 * each flag change is announced to update listeners as a Runnable with a clone of the state. These
 * Runnables, like start() and stop(), go through one bounded queue that do_work drains on the
 * Worker thread, so they run one at a time in order. Single data field writes are gathered in
 * sendData and sent 500 ms after the last one as one write per node sdo. Zones come from each
 * channel's loops, merged by the entries of the reported route table. The static helpers edit
 * nested maps of flow setup values keyed by zone, serial, type code, sdo index and field index.
 */
package za.co.tellalix.bacs.net.mlm;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import lombok.SneakyThrows;

import za.co.tellalix.bacs.net.McuUtils.Configuration;
import za.co.tellalix.bacs.net.McuUtils.Version.Hardware;
import za.co.tellalix.bacs.net.data.Cdo;
import za.co.tellalix.bacs.net.data.DataField;
import za.co.tellalix.bacs.net.data.DataFieldList;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.Pdo;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoList;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.data.SdoResponse;
import za.co.tellalix.bacs.net.data.Udo;
import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.event.ConnectionStateEvent;
import za.co.tellalix.bacs.net.event.ConnectionStateListener;
import za.co.tellalix.bacs.net.hw.CommsReceiver;
import za.co.tellalix.bacs.net.hw.CommsSender;
import za.co.tellalix.bacs.net.hw.GenericCommsConnection;
import za.co.tellalix.bacs.net.hw.mstp.McuMstpConnection;
import za.co.tellalix.bacs.net.hw.tcp.TcpIpConnection;
import za.co.tellalix.bacs.net.hw.udp.McuUdpConnection;
import za.co.tellalix.bacs.net.hw.udp.UdpConnection;
import za.co.tellalix.bacs.net.hw.usb.UsbConnection;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.message.AsciiBacsMessageManagerTCP;
import za.co.tellalix.bacs.net.message.AsciiBacsMessageManagerUSB;
import za.co.tellalix.bacs.net.message.AsciiBacsMessageRxWorker;
import za.co.tellalix.bacs.net.message.BinDatablockBacsMessageManager;
import za.co.tellalix.bacs.net.message.MappingTableMessage;
import za.co.tellalix.bacs.net.message.McCommsManager;
import za.co.tellalix.bacs.net.message.McCommsManagerAscii;
import za.co.tellalix.bacs.net.message.McCommsManagerBinDatablock;
import za.co.tellalix.bacs.net.mlm.flash.FileParser;
import za.co.tellalix.bacs.net.mlm.flash.FlashUpdater;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.bacs.net.routing.RouteTableEntry;
import za.co.tellalix.bacs.net.routing.To;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.LharFtpUploader;
import za.co.tellalix.tools.LharHttpDownloader;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharNetwork;
import za.co.tellalix.tools.LharTimer;
import za.co.tellalix.tools.LharWebPageReader;
import za.co.tellalix.tools.LharXmlSerializer;
import za.co.tellalix.tools.Worker;
import za.co.tellalix.tools.r;

/**
 * Access to all the MC's channels, Zone nodes and other information.
 * 
 */
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlRootElement
public class MasterController extends Worker
 implements Channel.ChannelUpdateEventListener, 
  Channel.ChannelRequestEventListener,
  McCommsManager.McCommsUpdateEventListener,
  ConnectionStateListener
{
  @XmlTransient
  private static LharLogger logger = new LharLogger(MasterController.class);
  
  /**
   * Progress lists put 0..100 per channel, or one of the two negative markers: -1 while a channel
   * is connecting and -2 for a channel whose value should be ignored.
   */
  public static final int progressMinValue = 0, progressMaxValue = 100, progressChannelConnecting = -1, progressChannelIgnore = -2;

  /**
   * Copied from the constructor argument by a string round trip; used in log lines and as the data
   * of update events that pass none.
   */
  public UUID uuid;
  
  /**
   * Serialized as a "zones" wrapper of "zone" elements. A CopyOnWriteArrayList, so iterators see a
   * snapshot even when a reset clears the list from another thread.
   */
  @XmlElementWrapper(name = "zones")
  @XmlElement(name = "zone")
  private CopyOnWriteArrayList<Zone> zones;
  
  /**
   * Replaced by a new FeatureSet on each setup; filled in from the comms manager through
   * mcCommsUpdateEventFeatureSet.
   */
  private FeatureSet features;
  /**
   * Created only by the full constructor; after unmarshalling it stays null until assigned
   * elsewhere.
   */
  @XmlTransient
  private Vector<MappingTableMessage> mcuMT;
  /**
   * One entry per channel index, built from deviceAddress.getMaxChannels(); index i holds the
   * Channel created with number i.
   */
  @XmlElementWrapper(name = "channels")
  @XmlElement(name = "channel")
  public Channel[] channels;
  @XmlElement(required=true)
  private DeviceAddress remoteAddress;
  private String usbSerialNumber;
  /**
   * Set only by the comms manager callback; nothing in this class checks route tables against it.
   */
  public int routeTableMaxEntries;
  /**
   * Stored by startSave and sent to the device by requestSaveRouteTable.
   */
  public RouteTable savedRouteTable;
  /**
   * Replaced by an accepted route table; constructZones, updateZone and isLinkRoutingTableEntry
   * read it.
   */
  public RouteTable reportedRouteTable;
  /**
   * Progress lists always have this many channel entries, whatever getChannelCount returns.
   */
  public static final int MAX_CHANNEL_COUNT = 4;
  private int progress;
  
  /**
   * Flags changed in place by the set...State methods; listeners get a clone made when the event
   * is queued.
   */
  public MasterControllerState state = new MasterControllerState();
  
  @XmlTransient
  private List<MasterControllerRequestEventListener> masterControllerRequestEventListeners;
  @XmlTransient
  private List<MasterControllerUpdateEventListener> masterControllerUpdateEventListeners;
  @XmlTransient
  public McCommsManager mcCommsManager;
  /**
   * Holds at most EVENT_Q_SIZE (180) pending Runnables; offerToFireEventQueue drops new ones when
   * full.
   */
  @XmlTransient
  private ArrayBlockingQueue<Runnable> fireEventQueue;
  @XmlTransient
  private LharTimer timerRequestProgress;
  @XmlTransient
  private LharTimer timerActivity;
  @XmlTransient
  private LharTimer timerActivityTimeout;
  /**
   * Used by do_work when it checks stopRequested after each Runnable.
   */
  private final Object LockStopRequested = new Object();
  /**
   * Set by dispose, cleared by do_work after the Worker stops on an empty queue; requestStart
   * refuses to start while it is true.
   */
  @XmlTransient
  boolean stopRequested = false;
  /**
   * Set by each incoming data object and cleared by timerActivityTimeout 2 s after the last one;
   * while true, timerActivity sends an activity event each second.
   */
  private boolean active;
  private final int EVENT_Q_SIZE = 180;

  /**
   * Reset Cdos in arrival order; mcCommsUpdateEventDataObject keeps at most 100 by dropping the
   * oldest.
   */
  public ArrayList<ResetEntry> resetEntries;

  /**
   * Indexed by channel index; startAutoSync reads one entry per channel, so it needs at least
   * getChannelCount() entries.
   */
  private boolean enabledChannels[] = null;

  /**
   * Passed to the UDP connection and its message manager in createUdpConnection.
   */
  private boolean useHttpRequest = false;
  
  private static final int MAX_CONNECT_DISCONNECT_REQUESTS = 20;
  
  /**
   * 512 bytes; also used as the message size of the MSTP connection.
   */
  static final int MAX_TCP_ASCII_MSG_SIZE = 512;
  
  @XmlTransient
  public boolean mustDoSave = false;

  /**
   * Set by every route table callback, even an ignored one; mcCommsUpdateEventChannelState clears
   * it when it fires the done-ok event, so that event fires once per received table.
   */
  private boolean routingTableWasReceivedTemp;

  /**
   * Collects single data field writes for a short while so that all changes to one sdo are sent
   * together in one request.
   */
  @XmlTransient
  private LharTimer timerGroupDataFieldRequests = null;
  
  /**
   * Guards sendData, shared between callers of requestSdoRequestSingleWrite and the grouping timer
   * thread.
   */
  @XmlTransient
  private final Object LockDataFieldsWrite = new Object();
  /**
   * Pending writes as serial -> type code -> sdo index -> field index -> value; null when nothing
   * is pending, created by the first write after a send.
   */
  private SendData sendData;
  
  /**
   * Helpers over one zone's flow map, nested as serial -> type code -> sdo index -> field index ->
   * value.
   */
  public static class FieldsData
  {
    /**
     * Walks every serial in HashMap key order and returns the first whose entry at
     * typeCode/sdoIndex/fieldIndex equals valueToCompareWith; null when none does. "First" depends
     * on hash order, not on insertion order. A stored null value makes value.equals throw.
     * Example: {"A": {10: {35: {4: false}}}, "B": {10: {35: {4: true}}}} with (10, 35, 4, true)
     * gives "B".
     */
    public static String getFirstNodeWithField(HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> zoneData, int typeCode, int sdoIndex, int fieldIndex, Object valueToCompareWith)
    {
      Set<String> nodeSerials = zoneData.keySet();
      
      for (String curSerial: nodeSerials)
      {
        HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>> nodeData = zoneData.get(curSerial);
        
        Set<Integer> nodeTypes = nodeData.keySet();

        for (Integer curNodeType: nodeTypes)
        {
          if (curNodeType == typeCode)
          {
            HashMap<Integer, HashMap<Integer, Object>> sdos = nodeData.get(curNodeType);
            
            Set<Integer> sdoIndexes = sdos.keySet();

            for (Integer curSdoIndex: sdoIndexes)
            {
              if (curSdoIndex == sdoIndex)
              {
                HashMap<Integer, Object> fields = sdos.get(curSdoIndex);
                Set<Integer> fieldIndexes = fields.keySet();
                
                for (Integer curFieldIndex: fieldIndexes)
                {
                  if (curFieldIndex == fieldIndex)
                  {
                    Object value = fields.get(curFieldIndex);
                    
                    if (value.equals(valueToCompareWith))
                      return curSerial;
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
     * Counts the nodes whose field at the given type code, sdo index and field index equals the
     * value; nodes lacking that field are not counted. Example: three nodes with field 3 set to
     * true, false and true, compared with true, give 2.
     */
    public static Integer getAllNodesWithFieldValueCount(HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> zoneData, int typeCode, int sdoIndex, int fieldIndex, Object valueToCompareWith)
    {
      Integer count = 0;
      
      int fieldsFound = 0;
      Set<String> nodeSerials = zoneData.keySet();
      
      for (String curSerial: nodeSerials)
      {
        HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>> nodeData = zoneData.get(curSerial);
        Set<Integer> nodeTypes = nodeData.keySet();

        for (Integer curNodeType: nodeTypes)
        {
          if (curNodeType.equals(typeCode))
          {
            HashMap<Integer, HashMap<Integer, Object>> sdos = nodeData.get(curNodeType);            
            Set<Integer> sdoIndexes = sdos.keySet();

            for (Integer curSdoIndex: sdoIndexes)
            {
              if (curSdoIndex.equals(sdoIndex))
              {
                HashMap<Integer, Object> fields = sdos.get(curSdoIndex);
                Set<Integer> fieldIndexes = fields.keySet();
                
                for (Integer curFieldIndex: fieldIndexes)
                {
                  if (curFieldIndex.equals(fieldIndex))
                  {
                    fieldsFound++;
                    
                    Object value = fields.get(curFieldIndex);
 
                    if (value.equals(valueToCompareWith))
                      count++;                    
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
     * Only replaces a value already present: if the serial, type code, sdo index or field index is
     * missing, nothing is added and false is returned. Stops at the first match.
     */
    public static boolean setNodeWithFieldValue(HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> zoneData, String serial, int typeCode, int sdoIndex, int fieldIndex, Object valueToSetWith)
    {
      Set<String> nodeSerials = zoneData.keySet();
      
      for (String curSerial: nodeSerials)
      {
        if (curSerial.equals(serial))
        {
          HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>> nodeData = zoneData.get(curSerial);
          
          Set<Integer> nodeTypes = nodeData.keySet();

          for (Integer curNodeType: nodeTypes)
          {
            if (curNodeType == typeCode)
            {
              HashMap<Integer, HashMap<Integer, Object>> sdos = nodeData.get(curNodeType);
              
              Set<Integer> sdoIndexes = sdos.keySet();

              for (Integer curSdoIndex: sdoIndexes)
              {
                if (curSdoIndex == sdoIndex)
                {
                  HashMap<Integer, Object> fields = sdos.get(curSdoIndex);
                  Set<Integer> fieldIndexes = fields.keySet();
                  
                  for (Integer curFieldIndex: fieldIndexes)
                  {
                    if (curFieldIndex == fieldIndex)
                    {
                      Object value = fields.get(curFieldIndex);
                      
                      try 
                      {
                        // Replacing the value of an existing key is not a structural change, so it
                        // does not disturb the keySet iteration; the method then returns at once.
                        fields.put(curFieldIndex, valueToSetWith);
                        return true;
                      }
                      
                      catch (Exception ex) 
                      { 
                        ex.printStackTrace();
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

  /**
   * Rules that keep flow setup values consistent inside each zone of a map keyed by zone number.
   */
  public static class FlowSetup
  {
    /**
     * Applies one column click to the zones that contain selectedSerial; other zones are left as
     * they are. The pressure present click sets field 3 of every node in the zone to the new value
     * and clears field 4. Turning distribute on gives the selected node fields 3 and 4 true and
     * all others both false; turning it off sets field 3 true and field 4 false on every node.
     * Example: serials A, B with distribute clicked on for B gives A (false, false) and B (true,
     * true).
     */
    public static void verifyAndFixDataForFlowSetup(HashMap<Integer, HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>> flowDataReques, String selectedSerial, boolean pressurePresentColumnClicked, boolean pressurePresentColumnClickedToOn, boolean presssureDistributeColumnClicked, boolean presssureDistributeColumnClickedToOn)
    {
      Set<Integer> zones = flowDataReques.keySet();
      
      for (Integer curZone: zones)
      {
        HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> zoneData = flowDataReques.get(curZone);        
        Set<String> serials = zoneData.keySet();
        
        if (serials.contains(selectedSerial))
        {
          if (pressurePresentColumnClicked)
          {          
            for (String curSerial: serials)
            {
              FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, pressurePresentColumnClickedToOn);
              FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 4, false);
            }
          }
          
          else if (presssureDistributeColumnClicked)
          {
            for (String curSerial: serials)
            {
              if (presssureDistributeColumnClickedToOn)
              {
                if (curSerial.equals(selectedSerial))
                {
                  FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, presssureDistributeColumnClickedToOn);
                  FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 4, presssureDistributeColumnClickedToOn);
                }
                
                else
                {
                  FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, false);
                  FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 4, false);
                }
              }
              
              else
              {
                FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, true);
                FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 4, false);
              }
            }
          }
        }
      }
    }
    
    public static void verifyAndFixDataForFlowSetup(HashMap<Integer, HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>> flowDataReques)
    {
      /*
       * The first node of a zone with pressure distribute on keeps pressure and distribute on, all
       * other nodes of that zone get both switched off.  Without such a node, pressure is switched on
       * for the whole zone if any node has it on, otherwise it is switched off everywhere.
       */
      
      Set<Integer> zones = flowDataReques.keySet();
      
      for (Integer curZone: zones)
      {
        HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> zoneData = flowDataReques.get(curZone);        
        Set<String> serials = zoneData.keySet();
        
        // Which serial counts as first follows HashMap order, so with two distribute nodes in a
        // zone the winner is not the one added first.
        String serialWithDistributeEnabled = FieldsData.getFirstNodeWithField(zoneData, 10, 35, 4, true);
        
        if (serialWithDistributeEnabled == null)
        {
          MasterController.logger.writeWarning(curZone + " Distribute not enabled anywhere");
          int i = 5;
          
          // With no distribute node, one node with field 3 true is enough to switch field 3 on for
          // the whole zone.
          Integer valuesTrueCount = FieldsData.getAllNodesWithFieldValueCount(zoneData, 10, 35, 3, true);
          
          if (valuesTrueCount > 0)
          {
            MasterController.logger.writeWarning(curZone + " Zones flow is enabled");

            for (String curSerial: serials)
              FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, true);
          }
          
          else
          {
            for (String curSerial: serials)
              FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, false);
          }
        }
        
        else
        {
          MasterController.logger.writeWarning(curZone + " Distr Enabled");
          
          for (String curSerial: serials)
          {
            if (curSerial.equals(serialWithDistributeEnabled))
            {
              FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, true);
              FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 4, true);
            }
            
            else
            {
              FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, false);
              FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 4, false);
            }
          }
        }
      }
    }
  }
  
  /**
   * Kind of a MasterControllerRequestEvent; both constructors here set Channel.
   */
  public enum RequestType
  {
    Channel, RoutingTable, FeatureSet, FlashUpdate
  }
  
  /**
   * Result of connect(); the two "wrong" values come from the config and flow coefficient file
   * checks.
   */
  public enum ConnectResult
  {
    Success,            // successfully created connection
    NotPingable,        // mc is not pingable
    ConfiFileWrong,
    CreationFailure,     // not able to connect to MC
    FlowCoefFileWrong
  }
  
  /**
   * Inner class, so each request is bound to the controller that made it. The uuid is rebuilt from
   * its string form, giving an equal UUID object separate from the caller's.
   */
  public abstract class ConnectionRequest
  {
    public UUID uuid;
    
    ConnectionRequest(UUID uuid)
    {
      this.uuid = UUID.fromString(uuid.toString());
    }

    public String getInfo()
    {
      String result = "uuid: " + uuid;
      return result;
    }

    /**
     * Decided by the runtime class, not by a stored flag.
     */
    public boolean isDisconnectRequest()
    {
      return this instanceof DisconnectRequest;
    }
    
    public boolean isConnectRequest()
    {
      return this instanceof ConnectRequest;
    }
  }
  
  /**
   * Carries what connect() needs: the device address, per channel enable flags and whether HTTP
   * requests are used.
   */
  public class ConnectRequest extends ConnectionRequest
  {
    DeviceAddress address;
    boolean[] enableChannels;
    boolean useHttpRequest;
    
    ConnectRequest(UUID uuid, DeviceAddress ConnectAddress, boolean[] enableChannels, boolean useHttpRequest)
    {
      super(uuid);
      this.address = ConnectAddress;
      this.enableChannels = enableChannels;
      this.useHttpRequest = useHttpRequest;
    }

    /**
     * A port of -1 means the address has none, so it is left out. Example: TCP to a device on port
     * 5000 adds ", remote Port: 5000"; an address with port -1 ends after the IP.
     */
    public String getInfo()
    {
      String result = "uuid: " + uuid + ", con type: " + this.address.connectionType + ", remote Ip: " + this.address.getAddress();
      if (this.address.getPort() != -1)
      {
        result += ", remote Port: " + this.address.getPort();
      }
      return result;
    }
  }
  
  public class DisconnectRequest extends ConnectionRequest
  {
    DisconnectRequest(UUID uuid)
    {
      super(uuid);
    }
  }
  
  /**
   * Wraps one sdo request for one node; the four argument constructor defaults sendNow to false,
   * and both set requestType to Channel.
   */
  public class MasterControllerRequestEvent extends EventObject
  {
    public final SdoRequest sdoRequest;
    public final Node node;
    public final AddrType addrType;
    public final boolean sendNow;
    public final RequestType requestType;
    
    public MasterControllerRequestEvent(Object source, Node node, AddrType addrType, SdoRequest sdoRequest)
    {
      super(source);

      this.node = node;
      this.addrType = addrType;
      this.sdoRequest = sdoRequest;
      this.sendNow = false;
      this.requestType = RequestType.Channel;      
    }
    
    public MasterControllerRequestEvent(Object source, Node node, AddrType addrType, SdoRequest sdoRequest, boolean sendNow)
    {
      super(source);

      this.node = node;
      this.addrType = addrType;
      this.sdoRequest = sdoRequest;
      this.sendNow = sendNow;
      this.requestType = RequestType.Channel;
    }

    /**
     * Casts the event source, so it throws ClassCastException when the source is not a
     * MasterController.
     */
    public MasterController GetMasterController()
    {
      return (MasterController) this.getSource();
    }

    /**
     * Describes the enclosing controller (its uuid and address), not the source object.
     */
    public String toString()
    {
      String str = MasterController.this.uuid + " " + MasterController.this.getAddressString();
      return str;
    }    
  }

  /**
   * Listener for requests the controller passes upward: a channel sdo request, a route table, or a
   * bare notification.
   */
  interface MasterControllerRequestEventListener
  {
    public void masterControllerRequestEventChangeRequest(Object source, Channel channel, Node node, AddrType addrType, SdoRequest sdoRequest, boolean sendNow);
    
    public void masterControllerRequestEventChangeRequest(Object source, RouteTable table);
    
    public void masterControllerRequestEventChangeRequest();
  }

  public enum UpdateEventType
  {
    UNKNOWN
  }
  
  public enum State
  {
    DEFAULT,
    UNCONNECTED,
    CONNECTED,
    INACTIVE,
    INIT,
    UNSYNCED,
    SYNC_STARTED,
    SYNCED,
    FAST_SYNC
  };

  /**
   * First element of the data array carried by errorDetected update events.
   */
  public enum ErrorOrInfoType
  {
    RX_SDO_REQUEST, CONFIG_FILE_WRONG, FLOW_COEF_WRONG, DEFAULT
  }
  
  /**
   * changedState has only the flags that changed set; newState is a clone of the full state when
   * the event was queued, and data depends on the event.
   */
  public interface MasterControllerUpdateEventListener
  {
    public void masterControllerUpdateEvent(MasterControllerState changedState, MasterControllerState newState, Object data, MasterController sender);
  }

  /**
   * Used by JAXB. Timers, queue and listener lists stay null until setup() runs, so setup must
   * come before start().
   */
  public MasterController()
  {
    super("" + MasterController.class.getSimpleName() + "???");
  }

  /**
   * Creates one Channel per channel reported by the address, each tagged with the remote address,
   * then lets setup create the runtime parts.
   */
  public MasterController(UUID uuid, DeviceAddress deviceAddress, boolean[] enableChannels, boolean useHttpRequest)
  {
    super("" + "" + MasterController.class.getSimpleName() + " (" + deviceAddress.toString() + ")");

    this.uuid = UUID.fromString(uuid.toString());
    this.remoteAddress = deviceAddress;

    this.reportedRouteTable = new RouteTable();
    this.mcuMT = new Vector<MappingTableMessage>();
    this.zones = new CopyOnWriteArrayList<Zone>();

    channels = new Channel[deviceAddress.getMaxChannels()];
    for (int k = 0; k < channels.length; k++)
    {
      channels[k] = new Channel(k, remoteAddress.getAddress());
    }
    
    setup(enableChannels, useHttpRequest, deviceAddress);
  }

  /**
   * Sets up the channels, timers, listeners and state of this MC.
   * @param enabledChannels
   * @param useHttpRequest
   * @param deviceAddress
   */
  public void setup(boolean[] enabledChannels, boolean useHttpRequest, DeviceAddress deviceAddress)
  {
    // Overwrites the address given to the constructor, so a later setup can point the controller
    // at a new device address.
    this.enabledChannels = enabledChannels;
    this.useHttpRequest = useHttpRequest;
    this.remoteAddress = deviceAddress;
    features = new FeatureSet();
    
    // When the flags and the channel array differ in length, for example after unmarshalling, all
    // channels are rebuilt empty. The new array again has getMaxChannels() entries, so its size
    // still comes from the address and not from the flags.
    if (enabledChannels.length != channels.length)
    {
      channels = new Channel[deviceAddress.getMaxChannels()];
      for (int k = 0; k < channels.length; k++)
      {
        channels[k] = new Channel(k, remoteAddress.getAddress());
      }
    }
    
    for (int i =0; i < channels.length; i++)
    {
      Channel curChannel = channels[i];
      curChannel.setup();
    }    
    
    // A fresh queue on every setup; Runnables still in an older queue are left behind.
    fireEventQueue = new ArrayBlockingQueue<Runnable>(EVENT_Q_SIZE);

    // The progress and activity ticks reschedule themselves, so once started they repeat every
    // second until stop() cancels them.
    this.timerRequestProgress = new LharTimer("timerRequestProgress (" + deviceAddress + ")", new Runnable()
    {
      @Override
      public void run()
      {
        MasterController.this.timerRequestProgressTick();
      }
    });

    this.timerActivity = new LharTimer("timerActivity (" + deviceAddress + ")", new Runnable()
    {
      @Override
      public void run()
      {
        MasterController.this.timerActivityTick();
      }
    });

    this.timerActivityTimeout = new LharTimer("timerActivityTimeout (" + deviceAddress + ")", new Runnable()
    {
      @Override
      public void run()
      {
        MasterController.this.timerActivityTimeoutTick();
      }
    });
    
    // Fires 500 ms after the last queued field write, because each write reschedules it.
    Runnable r = new Runnable()
    {      
      @Override
      public void run()
      {
        timerGroupDataFieldRequestsTick();
      }
    };
    
    timerGroupDataFieldRequests = new LharTimer("timerGroupDataFieldRequests", r); 
    
    // The controller receives every channel's update and request events, which is how node
    // requests reach the comms manager.
    for (int k = 0; k < channels.length; k++)
    {
      channels[k].addChannelUpdateEventListener(this);
      channels[k].addChannelRequestEventListener(this);
    }

    // Copy-on-write lists let listeners be added or removed while an event walks the list.
    this.masterControllerUpdateEventListeners = new CopyOnWriteArrayList<MasterController.MasterControllerUpdateEventListener>();
    this.masterControllerRequestEventListeners = new CopyOnWriteArrayList<MasterController.MasterControllerRequestEventListener>();
    this.resetEntries = new ArrayList<ResetEntry>();
    // zones is cleared here, not created, so it must already exist from the constructor or from
    // the XML.
    state.clear();
    this.zones.clear();
  }
  
  /**
   * Announces a new reset entry, passing the ResetEntry itself as event data.
   */
  private void setResetEntryAddedUpdate(ResetEntry re)
  {
    MasterControllerState changedState = new MasterControllerState();
    changedState.resetCdoReceived = true;
    fireMasterControllerUpdateEvent(changedState, state, re);    
  }

  /**
   * data holds one value per channel, as built by the progress timer or updateChannelProgress,
   * followed by a message string.
   */
  private void setProgressUpdate(ArrayList<Object> data)
  {
    MasterControllerState changedState = new MasterControllerState();
    changedState.progressUpdate = true;
    fireMasterControllerUpdateEvent(changedState, state, data);
  }

  /**
   * Rescheduled first, so the tick keeps running even while it returns early because neither
   * syncing nor saving is in progress. An event fires only when some enabled channel reports
   * progress to show. Example: channel 0 enabled, active, 40%; channels 1 to 3 disabled gives [40,
   * 0, 0, 0, "Bulk send progress: Ch:1-40%  "].
   */
  protected void timerRequestProgressTick()
  {
    timerRequestProgress.reschedule(1000);

    if (!state.syncing && !state.saving)
    {
      return;
    }

    String msg = "Bulk send progress: ";

    boolean fireEvent = false;
    ArrayList<Object> data = new ArrayList<Object>();    
    
    for (int i = 0; i < MasterController.MAX_CHANNEL_COUNT; i++)
    {
      Channel curChannel = getChannel(i);

      if (curChannel != null)
      {
        if (curChannel.isEnabled())
        {
          // Out parameter the channel sets to true when it has progress worth showing.
          r<Boolean> hasProgressToShow = new r<Boolean>(false);
          
          int percProgress = curChannel.getBlockSendingProgressAsPerc(hasProgressToShow);
          
          if (curChannel.isActive())
            data.add(percProgress);
          
          else
            data.add(0);

          // Channels are shown numbered from 1; index 0 prints as "Ch:1".
          msg += String.format("Ch:%s-%s%%  ", curChannel.getNumber() + 1, percProgress);

          if (hasProgressToShow.g())
            fireEvent = true;
        }
        
        else
          data.add(0);
      }
      
      else
        data.add(0);
    }

    data.add(msg);

    if (fireEvent)
      setProgressUpdate(data);    
  }

  /**
   * Only announces activity while a data object arrived within the last activity timeout.
   */
  protected void timerActivityTick()
  {
    timerActivity.reschedule(1000);
    if (active)
    {
      setOneSectionActiveAnnounceState();
    }
  }

  /**
   * Rescheduled to 2 s on every data object, so it only fires after 2 s without data.
   */
  protected void timerActivityTimeoutTick()
  {
    active = false;
  }

  public ConnectionType getConnectionType()
  {
    return remoteAddress.connectionType;
  }

  public boolean isConnected()
  {
    return true;
  }
  
  /**
   * Starts auto sync on every channel index whose enabled flag is true.
   */
  public synchronized void startAutoSync(boolean doBasicSync)
  {
    ArrayList<Integer> channelsToStart = new ArrayList<Integer>();
    for (int i = 0; i < getChannelCount(); i++)
    {
      if (enabledChannels[i])
        channelsToStart.add(i);
    }

    startAutoSync(doBasicSync, channelsToStart);
  }
    
  /**
   * The sync runs later on the Worker thread. It needs initDone, otherwise a wrong-state error
   * event is sent, and does nothing while already synched or syncing. A channel starts its own
   * forced sync only when the comms manager refuses to start auto sync for it.
   */
  public synchronized void startAutoSync(boolean doBasicSync, ArrayList<Integer> channelsToStart)
  {
    Runnable r = new Runnable()
    {
      @Override
      public void run()
      {
        if (state.initDone)
        {
          if (!state.synched && !state.syncing)
          {
            clearRoutingTableReceivedState();
            
            setSyncStartState();

            logger.writeInfo("start auto sync...");

            for (Integer curChannelArrayIndex: channelsToStart)
            {
              // Since the flag is the negated result, the channel call is only reached with
              // forceSyncRequest true.
              boolean forceSyncRequest = !mcCommsManager.startAutoSync(curChannelArrayIndex);              
              if (forceSyncRequest)
                channels[curChannelArrayIndex].startSync(doBasicSync, forceSyncRequest);
            }
          }
        }

        else
        {
          reportWrongState();
        }
      }
    };

    offerToFireEventQueue(r);
  }  
  
  /**
   * Unlike startAutoSync, this ignores the synched and syncing flags and covers every channel,
   * enabled or not; only initDone is checked.
   */
  public synchronized void startSync(boolean doBasicSync)
  {
    Runnable r = new Runnable()
    {
      @Override
      public void run()
      {
        // Sync every channel, not only the selected ones.
        if (state.initDone)
        {
          clearRoutingTableReceivedState();
          setSyncStartState();

          logger.writeInfo("start sync...");
          for (int i = 0; i < channels.length; i++)
          {
            boolean forceSyncRequest = !mcCommsManager.startSync(i);
            if (forceSyncRequest)
              channels[i].startSync(doBasicSync, forceSyncRequest);
          }
        }

        else
        {
          reportWrongState();
        }
      }
    };

    offerToFireEventQueue(r);
  }

  /**
   * Logs the warning and sends an errorDetected event whose data is [DEFAULT, "Wrong state"].
   */
  private void reportWrongState()
  {
    String message = "Wrong state";

    logger.writeWarning(message);
    Object[] data =
    {
      ErrorOrInfoType.DEFAULT, message
    };
    MasterControllerState changedState = new MasterControllerState();
    changedState.errorDetected = true;
    fireMasterControllerUpdateEvent(changedState, state, data);
  }
  
  /**
   * Stores the route table before the state check, so it is kept even when the save does not
   * start. The save needs initDone and synched; otherwise nothing else happens. channelLoopsToSet
   * is keyed by channel index and a missing key passes null to that channel. An empty map
   * completes the save at once, which also sends the stored route table.
   */
  public synchronized void startSave(HashMap<Integer, HashMap<String, Integer>> channelLoopsToSet, RouteTable routableToSave)
  {
    this.savedRouteTable = routableToSave;
    if (state.initDone && state.synched)
    {
      clearRoutingTableReceivedState();
      setSaveStartState();
      
      if (channelLoopsToSet.size() > 0)
      {
        features.isRouting();
        for (int k = 0; k < this.channels.length; k++)
        {
          HashMap<String, Integer> nodeLoopsToSet = channelLoopsToSet.get(k);
          channels[k].startSave(nodeLoopsToSet);
        }
      }
      
      else
      {
        setSaveDoneState(true);
      }
    }
  }

  /**
   * The changed flag is set whichever way connecting goes; listeners read the new value from the
   * state.
   */
  private void setConnectingState(boolean connecting)
  {
    MasterControllerState changedState = new MasterControllerState();
    changedState.connecting = true;
    state.connecting = connecting;
    fireMasterControllerUpdateEvent(changedState, state);

    updateChannelProgress(progressChannelConnecting);
  }
  
  /**
   * Sends the controller itself as the event data.
   */
  private void setDisposingState()
  {
    MasterControllerState changedState = new MasterControllerState();
    changedState.disposing = true;
    state.disposing = true;
    fireMasterControllerUpdateEvent(changedState, state, this);
  }
    
  /**
   * Run on the Worker thread through requestStart. Order: activity timer, comms listener, channel
   * starts, connecting state, then the comms connect; the progress timer starts 2 s later.
   */
  public synchronized void start()
  {
    this.timerActivity.reschedule(1000);
    
    mcCommsManager.addMcCommsEventListener(this);

    for (int i = 0; i < channels.length; i++)
    {
      channels[i].start();
    }

    setConnectingState(true);
    mcCommsManager.mcCommsConnect();
    
    this.timerRequestProgress.reschedule(2000);
  }
  
  /**
   * Cancels all four timers before detaching from the comms manager and disconnecting, so no tick
   * runs against a stopped connection; queued through dispose.
   */
  public synchronized void stop()
  {
    logger.writeInfo();

    timerRequestProgress.cancel();
    timerActivity.cancel();
    timerActivityTimeout.cancel();
    timerGroupDataFieldRequests.cancel();

    mcCommsManager.removeMcCommsAsciiListener(this);
    
    mcCommsManager.mcCommsDisconnect();
    
    for (int i = 0; i < channels.length; i++)
    {
      channels[i].stop();
    }
  }
  
  /**
   * Starts the Worker thread and then queues start(), so start() runs on that thread after any
   * Runnables already queued. While a stop is pending nothing is started.
   */
  private synchronized void requestStart()
  {
    if (!stopRequested)
    {
      super.start();
  
      Runnable r = new Runnable()
      {
        @Override
        public void run()
        {
          MasterController.this.start();
        }
      };
      
      offerToFireEventQueue(r);
    }
    
    else
      logger.writeWarning("busy stopping, cannot start now");
  }
  
  public String getAddressString()
  {
    return remoteAddress.toString();
  }

  public DeviceAddress getAddress()
  {
    return remoteAddress;
  }

  /**
   * Gets a channel
   * 
   * @return the channel with the given number, or null if there is no such channel
   */

  public Channel getChannel(int pChannelId)
  {
    Channel retch = null;

    if (pChannelId < getChannelCount())
      retch = channels[pChannelId];

    return retch;
  }
  
  /**
   * Gets the channel count
   * 
   * @return the number of channels defined for this MC
   */

  public int getChannelCount()
  {
    return channels.length;
  }

  /**
   * Needs initDone; otherwise the IllegalStateException is thrown and caught at once so the severe
   * log entry carries a stack trace.
   */
  public void sendReset()
  {
    if (state.initDone)
    {
      logger.writeInfo("RESET [" + getAddressString() + "]");
      for (int k = 0; k < channels.length; k++)
      {
        channels[k].requestReset();
      }
    }
    
    else
    {
      String msg = "Try to reset at state " + state;
      Exception e = new IllegalStateException();
      try
      {
        throw e;
      } 
      
      catch (Exception e1) 
      {
        logger.writeSevere(msg, e);
      }
    }
  }

  private void fireMasterControllerRequestEvent(Channel channel, Node node, AddrType addrType, SdoRequest sdoRequest, boolean sendNow, NetworkRequestType nrt)
  {
  }

  /**
   * Non-blocking: when 180 Runnables are pending, r is dropped with a warning and never runs.
   */
  private void offerToFireEventQueue(Runnable r)
  {
    if (!fireEventQueue.offer(r))
      logger.writeWarning(this.getClass().getSimpleName() + " fire event queue full!!!");
  }

  /**
   * Listeners are called on the Worker thread, not on the caller's thread.
   */
  private void fireMasterControllerRequestEvent(final RouteTable table)
  {
    if (this.masterControllerRequestEventListeners != null)
    {
      Runnable r = new Runnable()
      {
        @Override
        public void run()
        {
          for (Iterator<MasterControllerRequestEventListener> iterator = masterControllerRequestEventListeners.iterator(); iterator.hasNext();)
          {
            MasterControllerRequestEventListener listener = iterator.next();
            listener.masterControllerRequestEventChangeRequest(this, table);
          }
        }
      };
      
      offerToFireEventQueue(r);
    }
  }

  /**
   * Passes an update event to all update listeners.
   * 
   * @param changedState
   * @param newState
   * @param data
   * @param showDebugMessage
   */
  private void fireMasterControllerUpdateEventWithoutRun(final MasterControllerState changedState,
      final MasterControllerState newState, final Object data, boolean showDebugMessage)
  {
    // Activity events come each second, so they are not logged.
    if (!changedState.activity)
      logger.writeInfo(String.format("Changed: '%s'  New State: '%s'", changedState, newState.toString()));

    if (this.masterControllerUpdateEventListeners != null)
    {
      for (Iterator<MasterControllerUpdateEventListener> iterator = this.masterControllerUpdateEventListeners
          .iterator(); iterator.hasNext();)
      {
        MasterControllerUpdateEventListener listener = iterator.next();
        // Note: This could take a while to return, this means we cannot guarantee local state 'newState' = global
        // 'newState' at time of processing
        listener.masterControllerUpdateEvent(changedState, newState, data, this);
      }
    }
  }

  /**
   * Both short overloads end with the controller's uuid as event data.
   */
  private void fireMasterControllerUpdateEvent(MasterControllerState changedState, MasterControllerState newState)
  {
    fireMasterControllerUpdateEvent(changedState, newState, true);
  }
  
  /**
   * The flag is not passed on; this overload sends the uuid as data.
   */
  private void fireMasterControllerUpdateEvent(MasterControllerState changedState, MasterControllerState newState, boolean showDebugMessage)
  {
    fireMasterControllerUpdateEvent(changedState, newState, this.uuid);
  }
  
  private void fireMasterControllerUpdateEvent(MasterControllerState changedState, MasterControllerState newState, Object data)
  {
    fireMasterControllerUpdateEvent(changedState, newState, data, true);
  }

  /**
   * Queues an update event for the listeners with a copy of the new state.
   */
  @SneakyThrows
  private void fireMasterControllerUpdateEvent(final MasterControllerState changedState, MasterControllerState newState, final Object data, final boolean showDebug)
  {
    if (this.masterControllerUpdateEventListeners != null)
    {
      final MasterControllerState cloneNewState = (MasterControllerState) newState.clone();

      Runnable r = new Runnable()
      {          
        @Override
        public void run()
        {
          fireMasterControllerUpdateEventWithoutRun(changedState, cloneNewState, data, showDebug);            
        }
      };
      
      offerToFireEventQueue(r);
    }
  }

  /**
   * Builds the default zones from each channel's loops. Loop 0 groups of a channel go into one
   * loop numbered channel index plus one, and all of these together form zone 0. Every other loop
   * goes into the zone given by lookupDefaultZone. Example: channel index 1, loop 3 lands in zone
   * 18, in that zone's loop numbered 2.
   */
  private synchronized void autoZones()
  {
    int zoneId = 1;
    Vector<Loop> zerolps = new Vector<Loop>(); 
    for (int k = 0; k < channels.length; k++)
    {
      Loop zerolp = new Loop(0);
      int loopId = 0;
      int ch = k;
      Vector<Loop> chlps = channels[k].getAllLoops();
      for (int i = 0; i < chlps.size(); i++)
      {
        Loop currentlp = chlps.get(i);
        loopId = currentlp.getLoopNumber();
        
        // -1 is an invalid loop
        if (loopId != -1 && ch != -1 && currentlp.getNumGroups() > 0)
        {  
          if (loopId == 0)
          {
            for (int j = 0; j < currentlp.getNumGroups(); j++)
            {
              DiffuserNodeGroup zng = currentlp.getNodeGroupByArrayIndex(j);
              // loop 0 goes to zone 0
              zng.setZoneLoop(0);
              zng.setZone(0);
              
              zerolp.addZnNodeGroup(zng);
            }
          }
          
          else
          {
            zoneId = lookupDefaultZone(ch, loopId);
            for (int j = 0; j < currentlp.getNumGroups(); j++)
            {
              currentlp.getNodeGroupByArrayIndex(j).setZoneLoop(loopId);
              currentlp.getNodeGroupByArrayIndex(j).setZone(zoneId);
            }
            
            addLoopToZone(zoneId, currentlp);
            zoneId++;
          }
        }
      }

      if (zerolp.getNumGroups() > 0)
      {
        // Numbered channel index plus one, the same numbering getZoneChIdx and addLoopToZone use
        // for a zone's loops.
        zerolp.setLoopNumber(k+1);
        zerolps.add(zerolp);
      }
    }
    
    if (zerolps.size() > 0)
    {
      Zone z = new Zone(0, zerolps);
      zones.add(z);
    }
  }

  // Default zone of a loop: loop 0 is zone 0, otherwise the loop number plus an offset of
  // 0, 15, 30 or 45 for channel index 0, 1, 2 or 3.
  private int lookupDefaultZone(int ch, int lpid)
  {
    if (lpid == 0)
      return 0;

    switch (ch)
    {
      case 0:
        return lpid;
      case 1:
        return 15+lpid;
      case 2:
        return 30+lpid;
      case 3:
        return 45+lpid;
        // A channel index outside 0..3 maps to zone 0.
        default:
          return 0;
    }
  }
  
  /**
   * Rebuilds the default zones, then merges zones along each entry of the reported route table, so
   * it must follow constructGroupsAndLoops and an accepted route table. Each entry's zone number
   * is recomputed from its 'from' side. Example: from channel 1 loop 3 gives tozn 18; when the
   * 'from' and 'to' zones are found and differ, the 'to' zone's groups move into the 'from' zone,
   * which then takes number 18.
   */
  public synchronized void constructZones()
  {
    this.zones.clear();
    autoZones();

    int routeTableLength = this.reportedRouteTable.size();

    for (int i = 0; i < routeTableLength; i++)
    {
      RouteTableEntry curRte = this.reportedRouteTable.get(i);

      int fromch = curRte.from.channel;
      int fromlp = curRte.from.loop;
      int toch = curRte.to.channel;
      int tolp = curRte.to.loop;
      // Read from the entry, but for from channels 0..3 the switch below replaces it.
      int tozn = curRte.to.zone;
      
      // Indexes into zones, not zone numbers; -1 when no zone matches.
      int fromZoneNumberIndex = getZoneNumberFromChannelAndLoop(fromch, fromlp);
      int toZoneNumberIndex = getZoneNumberFromChannelAndLoop(toch, tolp);
      
      // the merged zone takes the default zone number of the 'from' channel and loop
      switch (fromch)
      {
        case 0:
          tozn = fromlp;
          break;
        case 1:
          tozn = 15+fromlp;
          break;
        case 2:
          tozn = 30+fromlp;
          break;
        case 3:
          tozn = 45+fromlp;
          break;
          default:
            break;
      }
      
      // zn make sure fromZone != toZone and that neither -1
      if (fromZoneNumberIndex != -1 && toZoneNumberIndex != -1)
      {
        if (fromZoneNumberIndex != toZoneNumberIndex)
        {
          // now add the loops of the 'to' zone into the 'from' zone.
          addZoneToZone(toZoneNumberIndex, fromZoneNumberIndex, tozn);
        }
      }
    }
    
    for (int i = 0; i < this.zones.size(); i++)
    {
      Zone z = this.zones.get(i);
      logger.writeInfo("Zone ADD [" + getAddressString() + "]" + " [" + z.getZoneId() + "]");
    }
  }
    
  /**
   * Moves every group of the zone at addZoneIdx into the zone at toZoneIdx, into the loop for the
   * group's channel plus one, creating that loop if needed, then removes the source zone. If
   * toZone is renumbered to newzonenr and another zone already has that number, that zone takes
   * the removed zone's number instead. Example: moving zone 5 into zone 7 with newzonenr 2 held by
   * zone X: X becomes 5 and the target becomes 2.
   */
  public synchronized void addZoneToZone(int addZoneIdx, int toZoneIdx, int newzonenr)
  {
    Zone addzone = this.zones.get(addZoneIdx);
    Zone tozone = this.zones.get(toZoneIdx);

    int addznnr = addzone.getZoneId();
    int toznnr = tozone.getZoneId();

    for (int i = 0; i < addzone.getLoops().size(); i++)
    {
      for (int j = 0; j < addzone.getLoops().get(i).getNumGroups(); j++)
      {
        DiffuserNodeGroup curNodeGroup = addzone.getLoops().get(i).getNodeGroupByArrayIndex(j);
        
        if (curNodeGroup != null)
        {
          int channelNumber = curNodeGroup.getChannel()+1;          

          // make sure we get the correct channel & loop index in the zone
          int znchidx = getZoneChIdx(toZoneIdx, channelNumber);
          if (znchidx != -1)
            tozone.getLoops().get(znchidx).addZnNodeGroup(curNodeGroup);
          
          else
          {
            Loop lpch = new Loop(channelNumber);
            lpch.addZnNodeGroup(curNodeGroup);
            tozone.getLoops().add(lpch);
          }
        }
      }
    }
    // Removing by index shifts later indexes; the target is held by reference, so it stays
    // correct.
    zones.remove(addZoneIdx);

    if (toznnr != newzonenr)
    {
      int findZoneIdx = this.isZoneUsed(newzonenr);
      if (findZoneIdx == -1)
        tozone.setZoneId(newzonenr);

      else
      {
        this.zones.get(findZoneIdx).setZoneId(addznnr);
        tozone.setZoneId(newzonenr);
      }
    }
  }
  
  /**
   * Creates the zone when its number is unused, then files each non-null group of the loop under
   * the zone loop numbered the group's channel plus one. Example: a group on channel index 2 goes
   * into loop 3 of the zone.
   */
  public synchronized void addLoopToZone(int zoneid, Loop pLoop)
  {
    if (isZoneUsed(zoneid) == -1)
    {
      Zone z = new Zone(zoneid);
      zones.add(z);
    }

    int zidx = getZoneArrayIndex(zoneid);
    if (zidx != -1)
    {
      for (int j = 0; j < pLoop.getNumGroups(); j++)
      {
        DiffuserNodeGroup ng = pLoop.getNodeGroupByArrayIndex(j);
        
        if (ng != null)
        {
          int ngch = ng.getChannel()+1;
          int znchidx = getZoneChIdx(zidx, ngch);
          if (znchidx != -1)
            zones.get(zidx).getLoops().get(znchidx).addZnNodeGroup(ng);
          
          else
          {
            Loop lpch = new Loop(ngch);
            lpch.addZnNodeGroup(ng);
            zones.get(zidx).getLoops().add(lpch);
          }
        }
      }
    }
  }

  /**
   * zidx must be a valid index into zones; returns the index of the first loop numbered ch, or -1.
   */
  public synchronized int getZoneChIdx(int zidx, int ch)
  {
    int retidx = -1;

    for (int i = 0; i < zones.get(zidx).getLoops().size(); i++)
    {
      Loop lp = zones.get(zidx).getLoops().get(i);
      // the loops of a zone are numbered by channel number plus one
      if (lp.getLoopNumber() == ch)
      {
        retidx = i;
        break;
      }
    }

    return retidx;
  }

  /**
   * A non-diffuser group is cast to PcdNodeGroup and its group id is returned. For a diffuser
   * group every zone is searched and the zoneid argument does not narrow it. The result is the
   * 1-based position of the matching group among the non-null groups of its zone, counted across
   * the zone's loops in order. Example: loops [g1, g2] and [g3] give g3 position 3. Returns -1
   * when the serial is not found.
   */
  public synchronized int getNodeGroupsIndexInNodeGroupsZone(int zoneid, NodeGroupBase nodeGroupsIndexToFind)
  {
    if (!(nodeGroupsIndexToFind instanceof DiffuserNodeGroup))
    {
      PcdNodeGroup pcdNodeGroup = (PcdNodeGroup) nodeGroupsIndexToFind;
      return pcdNodeGroup.getGroupId();
    }
    
    // 1 based!    
    int idx = 0;
    int returnIndex = -1;

    int zonesLength = zones.size();
    
    for (int i = 0; i < zonesLength; i++)
    {
      Zone curZone = zones.get(i);

      idx = 0;
      Vector<Loop> curLoops = curZone.getLoops();
      
      for (int j = 0; j < curLoops.size(); j++)
      {
        Loop curLoop = curLoops.get(j);
        int groupsLength = curLoop.getNumGroups();
        
        for (int k = 0; k < groupsLength; k++)
        {
          DiffuserNodeGroup curNg = curLoop.getNodeGroupByArrayIndex(k);
          
          if (curNg == null)
          {
            logger.writeInfo("curNg == null");
            continue;
          }

          // Counted before the null checks below, so groups with a missing diffuser node still
          // take a position.
          idx++;
          
          if (curNg.gextDiffuserNode() == null)
          {
            logger.writeInfo(curNg.getNodeSerial() + "-curNg.gextDiffuserNode() == null");
            continue;
          }
          
          if (curNg.gextDiffuserNode().getSerialNumber() == null)
          {
            logger.writeInfo("curNg.gextDiffuserNode().getSerialNumber() == null");
            continue;
          }
          
         
          if (nodeGroupsIndexToFind == null)
          {
            logger.writeInfo("nodeGroupsIndexToFind == null");
            continue;
          }

          if (nodeGroupsIndexToFind.gextNode() == null)
          {
            logger.writeInfo(nodeGroupsIndexToFind.getNodeSerial() + "-nodeGroupsIndexToFind.gextDiffuserNode() == null");
            continue;
          }

          if (nodeGroupsIndexToFind.gextNode().getSerialNumber().equals(curNg.gextDiffuserNode().getSerialNumber()))
          {
            returnIndex = idx;
            break;
          }
        }

        if (returnIndex != -1)
          break;
      }

      if (returnIndex != -1)
        return returnIndex;
    }
    
    return returnIndex;
  }
  
  /**
   * Linear scan over every node of every channel; the type code check keeps the cast valid.
   * Returns null when no node has this serial with type code 12.
   */
  private FlowNode getFlowNode(String flowSerial)
  {
    Vector<Node> nodes = getAllNodes();
    for (Node curNode : nodes)
    {
      if (curNode.getSerialNumber().equals(flowSerial))
      {
        if (curNode.getTypeCode() == 12)
          return (FlowNode) curNode;  
      }
    }
    
    return null;
  }
  
  /**
   * Same scan as getFlowNode, for type code 7 nodes cast to WallStatNode.
   */
  private WallStatNode getWallstatNode(String wallSerial)
  {
    Vector<Node> nodes = getAllNodes();
    for (Node curNode : nodes)
    {
      if (curNode.getSerialNumber().equals(wallSerial))
      {
        if (curNode.getTypeCode() == 7)
          return (WallStatNode) curNode;  
      }
    }
    
    return null;
  }
  
  /**
   * Same scan, for type code 11 nodes cast to LightSwitchNode.
   */
  private LightSwitchNode getLightSwitchNode(String lsnSerial)
  {
    Vector<Node> nodes = getAllNodes();
    for (Node curNode : nodes)
    {
      if (curNode.getSerialNumber().equals(lsnSerial))
      {
        if (curNode.getTypeCode() == 11)
          return (LightSwitchNode) curNode;  
      }
    }
    
    return null;
  }  
  
  /**
   * Same scan, for type code 8 nodes cast to OnboardMasterNode.
   */
  private OnboardMasterNode getAnalogNode(String analogSerial)
  {
    Vector<Node> nodes = getAllNodes();
    for (Node curNode : nodes)
    {
      if (curNode.getSerialNumber().equals(analogSerial))
      {
        if (curNode.getTypeCode() == 8)
          return (OnboardMasterNode) curNode;  
      }
    }
    
    return null;
  }
  
  /**
   * Same scan, for type code 10 nodes cast to DiffuserNode.
   */
  private DiffuserNode getDiffuser(String diffSerial)
  {
    Vector<Node> nodes = getAllNodes();
    for (Node curNode : nodes)
    {
      if (curNode.getSerialNumber().equals(diffSerial))
      {
        if (curNode.getTypeCode() == 10)
          return (DiffuserNode) curNode;  
      }
    }
    
    return null;
  }
  
  /**
   * With no break, a duplicated zone number yields the last matching index, while isZoneUsed
   * yields the first.
   */
  public synchronized int getZoneArrayIndex(int zoneid)
  {
    int retidx = -1;

    for (int i = 0; i < zones.size(); i++)
    {
      if (zones.get(i).getZoneId() == zoneid)
        retidx = i;
    }

    return retidx;
  }

  public synchronized Zone getZone(int zoneId)
  {
    for (Iterator<Zone> iterator = zones.iterator(); iterator.hasNext();)
    {
      Zone curZone = iterator.next();
      if (curZone.getZoneId() == zoneId)
        return curZone;
    }

    return null;
  }
  
  /**
   * Searches all our zones for the one belonging to this channel & loop
   * @param ch
   * @param lp
   * @return the index of the zone, or -1 if not found
   */
  public synchronized int getZoneNumberFromChannelAndLoop(int ch, int lp)
  {
    int zoneidx = -1;

    for (int i = 0; i < zones.size(); i++)
    {
      Zone curZone = zones.get(i);
      
      Vector<Loop> curLoops = curZone.getLoops();
      
      int curZoneToGet = Zone.getZoneNumberFromChAndLoop(ch, lp);
      if (curZoneToGet == curZone.getZoneId())
        return i;
    }
    

    return zoneidx;
  }  

  /**
   * Index of the first zone with this number, or -1; callers use it both as a used test and as an
   * index.
   */
  public synchronized int isZoneUsed(int zoneid)
  {
    int zoneusedidx = -1;

    for (int i = 0; i < zones.size(); i++)
    {
      Zone z = zones.get(i);
      if (z.getZoneId() == zoneid)
      {
        zoneusedidx = i;
        break;
      }
    }

    return zoneusedidx;
  }

  /**
   * True when the source serial is a type 10 node whose zone the reported route table attaches to
   * another zone; the target serial does not decide the result.
   */
  private boolean isLinkRoutingTableEntry(String linkSrcSerial, String linkTrgSerial)
  {
    Node srcNode = getNode(linkSrcSerial, 10);
    Node trgNode = getNode(linkTrgSerial, 10);
    
    if (srcNode != null)
    {
      int srcZoneNumber = srcNode.getZone();
      
      // does this zone attach to anything else
      int trgZoneNumber = reportedRouteTable.getAttachedZoneNumber(srcZoneNumber);
      
      if (trgZoneNumber != -1)
        return true;
    }
    
    return false;
  }
  
  /**
   * Returns the first zone where both serials are found; zones holding only one of them give no
   * result.
   */
  public synchronized Zone getZoneForDiffusers(String linkSrcSerial, String linkTrgSerial)
  {
    boolean foundSource = false;
    boolean foundSink = false;
    boolean foundBoth = false;
    
    logger.writeFine();
    
    for (Iterator<Zone> iterator = zones.iterator(); iterator.hasNext();)
    {
      Zone curZone = iterator.next();
      
      r<Zone.FoundIndicator> fi = new r<Zone.FoundIndicator>(Zone.FoundIndicator.NotFound);
      curZone.isDifLinkInZone(linkSrcSerial, linkTrgSerial, fi);
      

      if (fi.g() == Zone.FoundIndicator.FoundSource)
        foundSource = true;
      
      else if (fi.g() == Zone.FoundIndicator.FoundSink)
        foundSink = true;
      
      if (fi.g() == Zone.FoundIndicator.FoundBoth)
      {
        return curZone;
      }
    }
    
    return null;
  }
  
  /**
   * Matches groups by diffuser serial, so a group object from another controller still matches; -1
   * when not found or ng is null.
   */
  public synchronized int getZoneId(DiffuserNodeGroup ng)
  {
    int zoneid = -1;

    for (int i = 0; i < zones.size(); i++)
    {
      Zone z = zones.get(i);
      Vector<Loop> lps = z.getLoops();

      for (int j = 0; j < lps.size(); j++)
      {
        Loop checklp = lps.get(j);

        for (int k = 0; k < checklp.getNumGroups(); k++)
        {
          DiffuserNodeGroup tstng = checklp.getNodeGroupByArrayIndex(k);
          if (tstng != null && ng != null)
          {
            if (tstng.gextDiffuserNode().getSerialNumber().equals(ng.gextDiffuserNode().getSerialNumber()))
            {
              zoneid = z.getZoneId();
              break;
            }
          }
        }

        if (zoneid != -1)
          break;
      }

      if (zoneid != -1)
        return zoneid;
    }

    return zoneid;
  }

  /**
   * Each message targets a loop linked in the route table, with node id 0 and the sdo encoded for
   * a write with no response.
   */
  private void updateZone(int channelNo, int loopNo, int typeCode, int id, Sdo sdo)
  {
    // builds a write request for every loop linked to this channel and loop
    List<To> toLoops = this.reportedRouteTable.GetZoneLoops(channelNo, loopNo);
    
    for (To to : toLoops)
    {
      String address = getAddressString();
      
      MicroMessage.createMMSdoRequest(address, to.channel, to.loop, typeCode, 0, sdo.toIntArray(Sdo.CMD_WRITE_NO_RESPONSE));
    }
  }

  /**
   * Same search as getZoneId(ng), returning the zone object instead of its number; null when not
   * found.
   */
  public synchronized Zone getZone(DiffuserNodeGroup ng)
  {
    Zone zone = null;

    for (int i = 0; i < zones.size(); i++)
    {
      Zone z = zones.get(i);
      Vector<Loop> lps = z.getLoops();

      for (int j = 0; j < lps.size(); j++)
      {
        Loop checklp = lps.get(j);

        for (int k = 0; k < checklp.getNumGroups(); k++)
        {
          DiffuserNodeGroup tstng = checklp.getNodeGroupByArrayIndex(k);
          if (tstng != null && ng != null)
          {
            if (tstng.gextDiffuserNode().getSerialNumber().equals(ng.gextDiffuserNode().getSerialNumber()))
            {
              zone = z;
              break;
            }
          }
        }

        if (zone != null)
          break;
      }

      if (zone != null)
        return zone;
    }

    return zone;
  }

  /**
   * Order matters: loops are built from the groups, so the old groups and loops are cleared and
   * regrouped first.
   */
  private void constructGroupsAndLoops()
  {
    for (int k = 0; k < channels.length; k++)
    {
      channels[k].clearLoopsAndNodeGroups();
      channels[k].groupNodes();
      channels[k].constructLoops();
    }
  }
  
  /**
   * Zones are built from the loops, so groups and loops must be rebuilt before constructZones.
   */
  private void updateGroupAndLoopAndZones()
  {
    constructGroupsAndLoops();
    constructZones();
  }

  public void hwresetOverEthernet()
  {      
    McuData.hwreset(remoteAddress.getAddress(), remoteAddress.connectionType);
  }

  public boolean updateConfigFile()
  {
    boolean success = this.mcCommsManager.updateConfigFile();
    
    return success;
  }
  
  /**
   * UDP and TCP upload the bytes by FTP as "C.flc" and then reset the device over Ethernet; MSTP
   * hands them to the comms manager and reports true. Other connection types do nothing and also
   * return true.
   */
  public boolean updateFlowCoffFile(byte[] flowCoff)
  {
    boolean bsucc = true;
    
    if (remoteAddress.connectionType == ConnectionType.UDP || remoteAddress.connectionType == ConnectionType.TCP)
    {
      bsucc = LharFtpUploader.uploadFileFromByteArray(flowCoff, remoteAddress.getAddress(), "C.flc");
      hwresetOverEthernet();
    }
    
    else
    if (remoteAddress.connectionType == ConnectionType.MSTP)
      this.mcCommsManager.updateFlowCoffFile(flowCoff);
    
    return bsucc;
  }
 
  /**
   * Searches the zone with this number for a group whose analog or wall stat node has sp enabled.
   * break leaves only the current loop's scan, so a match in a later loop of the zone replaces an
   * earlier one. Null when none is enabled.
   */
  public synchronized DiffuserNodeGroup findSpNg(int zone)
  {
    DiffuserNodeGroup retng = null;

    for (int i = 0; i < zones.size(); i++)
    {
      Zone z = zones.get(i);

      if (z.getZoneId() == zone)
      {
        for (int j = 0; j < z.getLoops().size(); j++)
        {
          Loop lp = z.getLoops().get(j);

          for (int k = 0; k < lp.getNumGroups(); k++)
          {
            if (lp.getNodeGroupByArrayIndex(k).gextOnboardMasterNode() != null)
            {
              OnboardMasterNode analog_node = lp.getNodeGroupByArrayIndex(k).gextOnboardMasterNode();

              if (analog_node.isSpEnabled())
              {
                retng = lp.getNodeGroupByArrayIndex(k);
                break;
              }
            }
            
            if (lp.getNodeGroupByArrayIndex(k).gextWallStatNode() != null)
            {
              WallStatNode wall_node = lp.getNodeGroupByArrayIndex(k).gextWallStatNode();

              if (wall_node.isSpEnabled())
              {
                retng = lp.getNodeGroupByArrayIndex(k);
                break;
              }
            }
          }
        }
      }
    }

    return retng;
  }

  public synchronized boolean isRoutingSupported()
  {
    return features.isRouting();
  }
  
  public void setProgress(int progress)
  {
    this.progress = progress;
  }
  
  public int getProgress()
  {
    return progress;
  }  

  /**
   * Sends savedRouteTable, so startSave must have stored it first.
   */
  public synchronized void requestSaveRouteTable()
  {
    logger.writeInfo("request save route table");
    logger.writeInfo("mc routTable " + savedRouteTable);
    this.mcCommsManager.requestSaveRouteTable(savedRouteTable);
  }

  public FeatureSet getFeatures()
  {
    return features;
  }

  public Vector<MappingTableMessage> getMcuMT()
  {
    return mcuMT;
  }

  /**
   * Collected in channel order; a fresh Vector, so callers may change it.
   */
  public Vector<DiffuserNodeGroup> getDiffuserNodegroups()
  {
    Vector<DiffuserNodeGroup> ngs = new Vector<DiffuserNodeGroup>();
    
    for (int k = 0; k < channels.length; k++)
    {
      ngs.addAll(channels[k].getAllDiffuserNodeGroups());
    }
    
    return ngs;
  }  
  
  public Vector<PcdNodeGroup> getPcdNodegroups()
  {
    Vector<PcdNodeGroup> ngs = new Vector<PcdNodeGroup>();
    
    for (int k = 0; k < channels.length; k++)
    {
      ngs.addAll(channels[k].getAllPcdNodeGroups());
    }
    
    return ngs;
  }
  
  public Vector<Node> getAllNodes()
  {
    Vector<Node> nodes = new Vector<Node>();
    
    for (int k = 0; k < channels.length; k++)
    {
      nodes.addAll(channels[k].getAllNodes());
    }
    
    return nodes;
  }
  
  /**
   * Filters getAllNodes by type code, keeping channel order.
   */
  public Vector<Node> getAllNodesOfType(int nt)
  {
    Vector<Node> nodes = getAllNodes();
    Vector<Node> nodesOfType = new Vector<Node>();
    for (Node node : nodes)
    {
      if (node.getTypeCode() == nt)
        nodesOfType.add(node);
    }
    
    return nodesOfType;
  }

  public void channelUpdateEventStandAloneNodeAdded(Channel.ChannelUpdateEvent e)
  {
  }
  public void channelUpdateEventGroupUpdated(Channel.ChannelUpdateEvent e)
  {
  }

  public void channelUpdateEventNodeAdded(Channel.ChannelUpdateEvent e)
  {
  }
  
  /**
   * First zone with a loop holding a node of this serial and type code; any exception is printed
   * and yields null.
   */
  public Zone getZoneFromNode(String serialNumber, int typeCode)
  {
        
    try
    {
    for (Zone curZone : zones)
    {
      for (Loop curLoop : curZone.getLoops())
      {
        Node foundNode = curLoop.getNode(serialNumber, typeCode);
        if (foundNode != null)
          return curZone;
      }
    }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;  
    
  }
  
  /**
   * Sends the request to every node in the zone with the same type code as the originating node,
   * itself included, each addressed singly. Does nothing when the node is in no zone.
   */
  private void sendMessageOnZone(Channel.ChannelRequestEvent cre)
  {    
    Node node = cre.node;
    Zone zone = getZoneFromNode(node.getSerialNumber(), node.getTypeCode());

    if (zone == null)
      return;

    // send to every node of the same type in the zone
    for (Loop curLoop : zone.getLoops())
    {
      for (int i = 0; i < curLoop.getNumGroups(); i++)
      {
        DiffuserNodeGroup curNg = curLoop.getNodeGroupByArrayIndex(i);
        ArrayList<Node> nodes = curNg.getNodes();
        for (Node curNode: nodes)
        {
          if (curNode.getTypeCode() == node.getTypeCode())
          {
            curNode.fireNodeRequestChange(cre.networkRequestType, AddrType.Single, cre.sdoRequest);
            logger.writeInfo(curNode.getSerialNumber());
          }
        }
      }
    }    
  }
  
  /**
   * A non-diffuser node takes the type of the diffuser in its group; -100 when no group contains
   * it.
   */
  private int getNodesDiffuserType(Node node)
  {
    if (node.isDiffuser())
    {
      DiffuserNode dn = (DiffuserNode) node;
      return dn.getDiffuserType();
    }

    else
    {
      Vector<DiffuserNodeGroup> allNodeGroups = getDiffuserNodegroups();
      for (DiffuserNodeGroup curNodeGroup : allNodeGroups)
      {
        if (curNodeGroup.contains(node.getSerialNumber(), node.getTypeCode()))
        {
          DiffuserNode dn = curNodeGroup.gextDiffuserNode();
          return dn.getDiffuserType();
        }
      }
    }
    
    return -100;
  }
  
  /**
   * Same lookup as getNodesDiffuserType, for neck size; -100 when no group contains the node.
   */
  private int getSelectedDiffNeckSize(Node node)
  {
    if (node.isDiffuser())
    {
      DiffuserNode dn = (DiffuserNode) node;
      int selDiffNeckSize = dn.getNeckSize();
      return selDiffNeckSize;
    }

    else
    {
      Vector<DiffuserNodeGroup> allNodeGroups = getDiffuserNodegroups();
      for (DiffuserNodeGroup curNodeGroup : allNodeGroups)
      {
        if (curNodeGroup.contains(node.getSerialNumber(), node.getTypeCode()))
        {
          DiffuserNode dn = curNodeGroup.gextDiffuserNode();
          int selDiffNeckSize = dn.getNeckSize();
          return selDiffNeckSize;
        }
      }
    }
    
    return -100;
  }  
  
  
  /**
   * Picks, from each diffuser group whose diffuser matches both type and neck size, the group's
   * node of nodeType; groups lacking such a node are skipped.
   */
  private ArrayList<Node> getNodesOfNodeTypeAndDiffType(int diffType, int diffNeckSize, int nodeType)
  {
    ArrayList<Node> nodes = new ArrayList<Node>();
 
    Vector<DiffuserNodeGroup> allNodeGroups = getDiffuserNodegroups();
    for (DiffuserNodeGroup curNodeGroup : allNodeGroups)
    {
      DiffuserNode curDn = curNodeGroup.gextDiffuserNode();
      Node curNode = curNodeGroup.getNode(nodeType);
      int curDiffNeckSize = curDn.getNeckSize();
      
      if ((curDn.getDiffuserType() == diffType) && (diffNeckSize == curDiffNeckSize) && (curNode != null))
        nodes.add(curNode);
    }
    
    return nodes;
  }
  
  /**
   * Sends the request directly through the comms manager to each node of the same type code whose
   * diffuser has the same type and neck size as the originating node's diffuser, the originating
   * node included.
   */
  private void sendMessageOnDiffType(Channel.ChannelRequestEvent cre)
  {        
    int selectedDiffType = getNodesDiffuserType(cre.node);
    int diffNeckSize = getSelectedDiffNeckSize(cre.node);
    int nodeTypeCode = cre.node.getTypeCode();
    
    logger.writeInfo("difftype:" + selectedDiffType);
    logger.writeInfo("nodetype:" + nodeTypeCode);
    
    ArrayList<Node> nodesToWriteTo = getNodesOfNodeTypeAndDiffType(selectedDiffType, diffNeckSize, cre.node.getTypeCode());    
    
    for (Node nodeToSendTo : nodesToWriteTo)
    {
      logger.writeInfo(nodeToSendTo.getSerialNumber());
      int loopNo = nodeToSendTo.getLoopNo();
      
      nodeToSendTo.getTypeCode();
      int id = nodeToSendTo.getId();
      mcCommsManager.sendMessage(cre.networkRequestType, AddrType.Single, nodeToSendTo.getChannelNumber(), loopNo, nodeTypeCode, id, cre.sdoRequest);
    }   
  }

  /**
   * Dispatches a channel's request by address type: Zone and DiffType fan out to matching nodes,
   * any other type goes straight to the comms manager. For that direct send a null node gives
   * loop, type code and id of -1. The Zone and DiffType paths need cre.node.
   */
  public void channelRequestEventChange(Channel.ChannelRequestEvent cre)
  {    
    fireMasterControllerRequestEvent(cre.GetChannel(), cre.node, cre.addrType, cre.sdoRequest, cre.sendNow, cre.networkRequestType);    

    int loopNo = -1;
    int typeCode = -1;
    int id = -1;
    
    if (cre.node != null)
    {
      loopNo = cre.node.getLoopNo();
      typeCode = cre.node.getTypeCode();
      id = cre.node.getId(); 
    }
    
    if (cre.addrType == AddrType.Zone)
    {
      sendMessageOnZone(cre);
    }

    else if (cre.addrType == AddrType.DiffType)
      sendMessageOnDiffType(cre);
    
    else   
      mcCommsManager.sendMessage(cre.networkRequestType, cre.addrType, cre.GetChannel().getNumber(), loopNo, typeCode, id, cre.sdoRequest);
  }

  /**
   * Channel numbers double as array indexes here, since channel k is created with number k.
   */
  public void channelRequestStartAutoSyncEventChange(Channel channel)
  {
    ArrayList<Integer> channelArrayIndexes = new ArrayList<Integer>();
    channelArrayIndexes.add(channel.getNumber());
    
    startAutoSync(false, channelArrayIndexes);
  }
  
  public void channelUpdateEventLoopUpdated(Loop pLoop)
  {
  }

  /**
   * Zones are only rebuilt when the next route table is accepted.
   */
  public void channelUpdateEventReset(Channel channel)
  {
    zones.clear();
  }

  public void channelUpdateEventStatusMessageUpdate(Channel channel, String updateStateMessage)
  {
  }

  /**
   * The list exists only after setup(), so listeners added before that are silently ignored.
   */
  public void addMasterControllerRequestEventListener(MasterControllerRequestEventListener listner)
  {
    if (this.masterControllerRequestEventListeners != null)
    {
      this.masterControllerRequestEventListeners.add(listner);
    }
  }
  
  /**
   * Every channel is asked to remove the group, as it may appear on more than one.
   */
  public void removeNodeGroupEverywhere(String nodeGroupDiffSerial)
  {
    for (int i = 0; i < this.channels.length; i++)
    {
      Channel curChannel = this.channels[i];
      curChannel.removeNodeGroupEverywhere(nodeGroupDiffSerial);
    }
  }  

  public void addNodeGroupEverywhere(DiffuserNodeGroup ng)
  {
    for (int i = 0; i < this.channels.length; i++)
    {
      Channel curChannel = this.channels[i];
      curChannel.addNodeGroupEverywhere(ng);
    }
  }  
  
  public void removeMasterControllerRequestEventListener(MasterControllerRequestEventListener listner)
  {
    if (this.masterControllerRequestEventListeners != null)
    {
      this.masterControllerRequestEventListeners.remove(listner);
    }
  }

  public void addMasterControllerUpdateEventListener(MasterControllerUpdateEventListener listner)
  {
    if (this.masterControllerUpdateEventListeners != null)
    {
      this.masterControllerUpdateEventListeners.add(listner);
    }
  }

  public void removeMasterControllerUpdateEventListener(MasterControllerUpdateEventListener listner)
  {
    if (this.masterControllerUpdateEventListeners != null)
    {
      this.masterControllerUpdateEventListeners.remove(listner);
    }
  }
  
  public FlashUpdater createFlashUpdater(FileParser fileParser, boolean[] channelsToUpdate, List<Integer> nodeIdsNotToFlash, String temporaryFtpFilenameIncludingPath)
  {
    return mcCommsManager.createFlashUpdater(fileParser, channelsToUpdate, nodeIdsNotToFlash, temporaryFtpFilenameIncludingPath, remoteAddress);
  }  

  public String getUsbSerialNumber()
  {
    return usbSerialNumber;
  }

  private int getNodeCount()
  {
    int totalNodes = 0;
    
    for (int i = 0; i < this.channels.length; i++)
    {
      Channel curChannel = this.channels[i];
      totalNodes += curChannel.getAllNodes().size();
    }
    
    return totalNodes;
  }

  public Node getNode(UniqueNode uniqueNode)
  {
    return getNode(uniqueNode.serial, uniqueNode.typeCode);
  }
  
  /**
   * First channel holding a match wins; null when none does.
   */
  public Node getNode(String serialNumber, int typeCode)
  {    
    for (int i = 0; i < this.channels.length; i++)
    {
      Channel curChannel = this.channels[i];
      Node node = curChannel.getNode(serialNumber, typeCode);
      if (node != null)
        return node;
    }
    
    return null;
  }
  
  /**
   * Searches for all nodes that use the specified serial number, as several nodes may share one
   * serial number.  Returns null if no node is found.
   */
  public ArrayList<Node> getNodes(String serialNumber)
  {
    // An empty result is turned into null below, so callers test for null, not for an empty list.
    ArrayList<Node> allNodes = new ArrayList<Node>();
    
    for (int i = 0; i < this.channels.length; i++)
    {
      Channel curChannel = this.channels[i];
      ArrayList<Node> nodes = curChannel.getNodes(serialNumber);

      // this gets all the nodes that match the serial but could be of different type codes
      if (nodes.size() > 0)
        allNodes.addAll(nodes);
    }
    
    // ensure that it is only null we return to indicate there is no nodes
    if (allNodes.size() == 0)
      return null;
    
    return allNodes;
  }  

  /**
   * Searches channels in order by the group's diffuser serial; null when none has it.
   */
  public NodeGroupBase getNodeGroup(String diffSerialNumber)
  {    
    for (int i = 0; i < this.channels.length; i++)
    {
      Channel curChannel = this.channels[i];
      NodeGroupBase nodeGroup = curChannel.getNodeGroup(diffSerialNumber);
      if (nodeGroup != null)
        return nodeGroup;
    }
    
    return null;
  }

  public void channelRequestEventCdo(Channel.ChannelRequestEvent cre)
  {
    // a Cdo is sent without channel, loop, type code or id
    mcCommsManager.sendMessage(cre.networkRequestType, cre.addrType, 0, 0, 0, 0, cre.cdo);
  }

  public void mcCommsUpdateEventRouteTableMaxEntries(int routeTableMaxEntries)
  {
    this.routeTableMaxEntries = routeTableMaxEntries;
    }

  /**
   * The table is taken only while idle (neither saving nor syncing), synched, and not yet received
   * since the flag was last cleared; connect, sync and save clear that flag. An accepted table
   * rebuilds groups, loops and zones before the received flag is set, so listeners of that event
   * see the new zones.
   */
  public void mcCommsUpdateEventRouteTable(RouteTable routeTable)
  {    
    String msg = String.format("saving=%s, syncing=%s, routingTableReceived=%s, synched=%s", state.saving, state.syncing, state.routingTableReceived, state.synched);
    logger.writeFine(state.toString());

    this.routingTableWasReceivedTemp = true;
    
    if (!state.saving && !state.syncing && !state.routingTableReceived && state.synched)
    {
      logger.writeInfo();      
      
      this.reportedRouteTable = routeTable;
      updateGroupAndLoopAndZones();
      setRoutingTableReceivedState();
    }
    
    else
    {
      logger.writeInfo("route table received ignored - " + msg);
    }
  }
  
  /**
   * Stored even before initDone; the feature and value come straight from the comms manager.
   */
  public void mcCommsUpdateEventFeatureSet(FeatureSet.Feature f, String featureValue)
  {    
    logger.writeInfo(f + featureValue);
    this.features.setFeature(f, featureValue);
  }

  /**
   * Each data object marks the link as active for 2 s. A reset Cdo becomes a ResetEntry, tied to
   * its group master serial when one is found, and is announced. Objects with a non-zero id go to
   * their channel when it is enabled; a node created there is reported back so the comms manager
   * can react.
   */
  public void mcCommsUpdateEventDataObject(int channelNumber, int typeCode, int id, DataObject dataObject, DataObjectState dataObjectState)
  {
    if (dataObject instanceof SdoResponse)
    {
      SdoResponse sdoRes = (SdoResponse)dataObject;

      if (typeCode == 10)
      {
        // sdo Res arrived from DiffNode
        int index = sdoRes.getIndex();
      }

      else if (typeCode == 8)
      {
        // sdo Res arrived from AnalogNode
        int index = 5;
      }
    }

    boolean isPdo = dataObject instanceof Pdo;    

    active = true;
    timerActivityTimeout.reschedule(2000);
    
    if (dataObject instanceof Cdo)
    {
      Cdo cdo = (Cdo) dataObject;

      if (cdo.isReset())
      {
        Node nodeGroupMasterForNode = this.getNodeGroupMasterForNode(cdo.getToSerialNumber(), cdo.fromTypeCode);
        ResetEntry re = new ResetEntry(cdo.time, "" + cdo.getCommand(), cdo.fromChannelNumber, cdo.fromLoopNumber, cdo.fromTypeCode, cdo.fromId, cdo.getDescription(), cdo.getToSerialNumber());
        
        if (nodeGroupMasterForNode != null)
          re.masterSerialNumber = nodeGroupMasterForNode.getSerialNumber();
        
        
        resetEntries.add(re);
        
        setResetEntryAddedUpdate(re);

        // Checked after adding, so at most 100 entries remain: the 101st pushes out the oldest.
        if (resetEntries.size() > 100)
          resetEntries.remove(0);        
      }
    }

    // Objects with id 0 never reach a channel, though the Cdo and activity handling above still
    // happen.
    if (id != 0)
    {
      // A Udo is logged but still passed to the channel like any other object.
      if (dataObject instanceof Udo)
      {
        logger.writeWarning("unused data object from channel:" + channelNumber + " type code: "
            + typeCode + " id: " + id + " " + ((Udo) dataObject).toFullDetailString());
      }
      
      Channel ch = getChannel(channelNumber);
      if (ch.isEnabled())
      {
        boolean nodeWasAdded = ch.addOrUpdateNode(typeCode, id, dataObject, dataObjectState);
        if (nodeWasAdded)
          this.mcCommsManager.setNewDataObjectDiscovered(channelNumber);
      }
    }    
  }

  /**
   * Entries are stored with id 0; only channel, type code and serial come from the callback.
   */
  public void mcCommsUpdateEventBackoffListEntry(int channelNumber, int typeCode, String serial)
  {
    Channel ch = getChannel(channelNumber);    
    ch.addToBackoffList(new DiffBackoffListEntry(channelNumber, typeCode, 0, serial));
  }
  
  /**
   * Branches are tested in this order and only the first set flag is handled. Sync start and done
   * also mark initDone, since they imply it. On bulk send done a running save is completed, which
   * then sends the stored route table. A failure clears syncing, saving, synched and saved as they
   * apply. A reset on an enabled channel clears zones and state except connected, and sends the
   * 1-based channel number as data.
   */
  @Override
  public synchronized void mcCommsUpdateEventState(McCommsState changedState, McCommsState newState, Object data)
  {
    logger.writeInfo(String.format("Changed: '%s'  New State: '%s' Current MC state: '%s'", changedState, newState.toString(), this.state.toString()));
    
    if (changedState.POLLS_COUNT_DONE)
    {
      setInitDoneState();
    }

    else if (changedState.SYNC_STARTED)
    {
      setInitDoneState();
      setSyncStartState();
      updateChannelProgress(progressChannelConnecting);
    }

    else if (changedState.SYNC_DONE)
    {
      setInitDoneState();
      setSyncDoneState();
      updateChannelProgress(progressMaxValue);
    }
    
    else if (changedState.BLOCK_SENDING_DONE)
    {
      setBulkSendingDoneState();
      
      boolean syncing = state.syncing;
      
      if (state.saving)
      {
        setSaveDoneState(true);
        updateChannelProgress(progressMaxValue);
      }
    }
    
    else if (changedState.BLOCK_SENDING_FAILED || changedState.SYNC_FAILED)
    {
      if (state.syncing)
      {
        MasterControllerState mcChangedState = new MasterControllerState();
        mcChangedState.syncing = true;
        
        this.state.synched = false;
        this.state.syncing = false;
        fireMasterControllerUpdateEvent(mcChangedState, this.state);
      }
      
      if (state.saving)
      {
        MasterControllerState mcChangedState = new MasterControllerState();
        mcChangedState.saving = true;
        
        this.state.saved = false;
        this.state.saving = false;
        this.state.synched = false;
        fireMasterControllerUpdateEvent(mcChangedState, this.state);
      }
      
      updateChannelProgress(progressChannelConnecting);
    }

    else if (changedState.RESET_DETECTED)
    {
      // For a reset the data is the 0-based channel index as an Integer.
      int channelNumber = (Integer)data;
      Channel c = channels[channelNumber];
      
      if (c.isEnabled())
      {
        c.resetUpdate();
        zones.clear();
        
        MasterControllerState mcChangedState = new MasterControllerState();
        mcChangedState.resetDetected = true;
        state.clear();
        state.connected = true;
        
        // The int is boxed, so the Object overload is chosen and the 1-based number becomes the
        // event data.
        fireMasterControllerUpdateEvent(mcChangedState, state, c.getNumber() + 1);
        
        updateChannelProgress(progressChannelConnecting, channelNumber);
      }
    }
  }  
  
  public void markAllNodesAsBeingSnapShot(boolean isSnapShot)
  {
    Vector<Node> nodes = getAllNodes();
    
    for (Node curNode: nodes)
    {
      curNode.isSnapshot = isSnapShot;
    }
  }

  /**
   * -1 selects every channel.
   */
  private void updateChannelProgress(int value)
  {
    updateChannelProgress(value, -1);
  }
  
  /**
   * Builds MAX_CHANNEL_COUNT entries plus an empty message, the same shape as the progress timer's
   * list. Selected enabled channels get value when active and 0 when not; the rest get -2.
   * Example: value 100 for channel 2 only, enabled and active, gives [-2, -2, 100, -2, ""].
   */
  private void updateChannelProgress(int value, int channelProgressToUpdate)
  {
    logger.writeInfo();
    
    ArrayList<Object> l = new ArrayList<Object>();
    
    for (int i = 0; i < MasterController.MAX_CHANNEL_COUNT; i++)
    {
      if ((channelProgressToUpdate == -1) || (channelProgressToUpdate == i))
      {
        Channel curCh = this.getChannel(i);

        if (curCh != null)
        {
          if (curCh.isEnabled())
          {
            if (curCh.isActive())
              l.add(value);
            
            else
              l.add(0);
          }
          
          else
            l.add(progressChannelIgnore);
        }

        else
          l.add(progressChannelIgnore);
      }
      
      else
        l.add(progressChannelIgnore);
    }   

    l.add("");
    setProgressUpdate(l);
  }

  /**
   * Prepends the error type to the arguments. Example: (CONFIG_FILE_WRONG, "x") gives
   * [CONFIG_FILE_WRONG, "x"]; a null args array gives just [CONFIG_FILE_WRONG].
   */
  private void setErrorDetected(ErrorOrInfoType errorType, Object... args)
  {
    logger.writeWarning("");
    
    int argsLength = 1 + (args != null ? args.length: 0);    
    Object[] data = new Object[argsLength];
    data[0] = errorType;
    
    if (args != null)
    {  
      for (int i = 1; i < data.length; i++)
      {
        data[i] = args[i - 1];        
      }
    }    

    MasterControllerState changedState = new MasterControllerState();
    changedState.errorDetected = true;
    fireMasterControllerUpdateEvent(changedState, this.state, data);    
  }
  
  @Override
  public void mcCommsUpdateEventError(ErrorOrInfoType errorType, Object... args)
  {
    setErrorDetected(errorType, args);
  }  

  /**
   * The local String named state hides the state field inside this method. The done-ok event fires
   * only once a route table has arrived and every channel reports DONE_OK, and the flag is cleared
   * so it fires once per table.
   */
  @Override
  public void mcCommsUpdateEventChannelState(int channelNumber, int channelState)
  {
    Channel channel = getChannel(channelNumber);
    String state = McuData.getStateString(channelState);
    channel.setState(state);
    
    if (this.routingTableWasReceivedTemp && isAllChannelsInState(McuData.ChannelStateShort.DONE_OK))
    {
      this.routingTableWasReceivedTemp = false;
      setDoneOkState();
    }
  }

  /**
   * Compares each channel's state string with the enum constant's name, disabled channels
   * included; true for an empty channel array.
   */
  public boolean isAllChannelsInState(McuData.ChannelStateShort channelState)
  {
    for (Channel curChannel : channels)
    {
      if (!curChannel.getState().equals(channelState.toString()))
      {
        return false;
      }
    }
    
    return true;
  }

  public void mcCommsUpdateEventChannelProgress(int channelNumber, int channelProgress)
  {
  }
  
  public void mcCommsUpdateEventChannelFlashUpdateState(int channelNo, int channelFlashUpdateState)
  {
  }

  public void mcCommsUpdateEventChannelFlashUpdateProgress(int channelNo, int channelProgressCount, int totalCount)
  {
  }

  /**
   * Sends connectionDropped without changing any state flag.
   */
  private void setConnectErrorState()
  {
    MasterControllerState mcChangedState = new MasterControllerState();
    mcChangedState.connectionDropped = true;
    fireMasterControllerUpdateEvent(mcChangedState, this.state);
  }
  
  /**
   * Clears the routing table flag on every call, which also sends an event. Connecting only acts
   * when not yet connected. Disconnecting acts when connected or connecting, ends with the
   * disposing event and queues the stop. Both transitions mark the connected flag as changed.
   */
  private void setConnectedState(boolean isConnected)
  {
    clearRoutingTableReceivedState();
    
    if (!state.connected && isConnected)
    {
      setConnectingState(false);
        
      MasterControllerState mcChangedState = new MasterControllerState();
      mcChangedState.connected = true;
      this.state.connected = true;
      fireMasterControllerUpdateEvent(mcChangedState, this.state);
      
      updateChannelProgress(progressChannelConnecting);
    }
    else if ((state.connected || state.connecting) && !isConnected)
    {
      setConnectingState(false);
        
      MasterControllerState mcChangedState = new MasterControllerState();
      mcChangedState.connected = true;
      this.state.connected = false;
      fireMasterControllerUpdateEvent(mcChangedState, this.state);

      updateChannelProgress(progressMinValue);
      setDisposingState();
      dispose();
    }
  }
  
  /**
   * Queues stop() only once; stopRequested also lets do_work end the Worker when the queue is
   * empty and blocks requestStart until then. The connection is deregistered right away, before
   * the queued stop runs.
   */
  private void dispose()
  {      
    final MasterController rtn = this;

    if (!stopRequested)
    {
      stopRequested = true;
      Runnable r = new Runnable()
      {
        @Override
        public void run()
        {
          rtn.stop();
        }
      };

      offerToFireEventQueue(r);
    }
    
    else
      logger.writeWarning("busy stopping, cannot stop again");
    
    GenericCommsConnection cc = ConnectionsManager.getConnection(remoteAddress);
    if (cc != null)
    {
      cc.removeConnectionStateListener(this);
      ConnectionsManager.removeConnection(cc);
    }
  }
  
  /**
   * Fires only on the first transition, so repeated comms states do not repeat the event.
   */
  private void setInitDoneState()
  {
    if (!state.initDone)
    {
      MasterControllerState mcChangedState = new MasterControllerState();
      mcChangedState.initDone = true;
      this.state.initDone = true;
      fireMasterControllerUpdateEvent(mcChangedState, this.state);

      updateChannelProgress(progressChannelConnecting);
    }
  }
  
  /**
   * Channel progress is reset, through each channel's startSync(true, false), before the flags
   * change; nothing happens while a sync is running.
   */
  private void setSyncStartState()
  {    
    if (!state.syncing)
    {
      resetSyncProgress();      
      
      MasterControllerState changedState = new MasterControllerState();
      changedState.syncing = true;
      this.state.syncing = true;
      this.state.synched = false;
      fireMasterControllerUpdateEvent(changedState, state);
    }
  }
  
  private void resetSyncProgress()
  {
    for (int i = 0; i < this.channels.length; i++)
    {
      channels[i].startSync(true, false);
    }
  }  
  
  /**
   * Marks syncing as the changed flag; listeners read synched from the new state. No effect once
   * synched.
   */
  private void setSyncDoneState()
  {
    if (!state.synched)
    {
      MasterControllerState mcChangedState = new MasterControllerState();
      mcChangedState.syncing = true;
      this.state.syncing = false;
      this.state.synched = true;
      fireMasterControllerUpdateEvent(mcChangedState, this.state);
    }
  }
  
  /**
   * Unlike the sync start, this fires even when a save is already running.
   */
  private void setSaveStartState()
  {
    MasterControllerState changedState = new MasterControllerState();
    changedState.saving = true;
    this.state.saving = true;
    this.state.saved = false;
    fireMasterControllerUpdateEvent(changedState, this.state);
  }  
  
  /**
   * Only an announcement; no state flag changes.
   */
  private void setDoneOkState()
  {
    MasterControllerState changedState = new MasterControllerState();
    changedState.doneOkOnAllChannels = true;
    fireMasterControllerUpdateEvent(changedState, this.state);
  }  
  
  /**
   * true sends savedRouteTable to the device after the event is queued.
   */
  private void setSaveDoneState(boolean requestRouteTableAgain)
  {
    MasterControllerState mcChangedState = new MasterControllerState();
    mcChangedState.saving = true;
    this.state.saving = false;
    this.state.saved = true;
    fireMasterControllerUpdateEvent(mcChangedState, this.state);

    if (requestRouteTableAgain)
      requestSaveRouteTable();    
  }
  
  private void setBulkSendingDoneState()
  {
    MasterControllerState mcChangedState = new MasterControllerState();
    mcChangedState.bulkSending = true;
    this.state.bulkSending = false;
    fireMasterControllerUpdateEvent(mcChangedState, this.state);
  }

  /**
   * Fires an event on every call, even when the flag was already false.
   */
  private void clearRoutingTableReceivedState()
  {
    MasterControllerState mcChangedState = new MasterControllerState();
    mcChangedState.routingTableReceived = true;
    this.state.routingTableReceived = false;
    fireMasterControllerUpdateEvent(mcChangedState, this.state);    
  }
  
  private void setRoutingTableReceivedState()
  {
    MasterControllerState mcChangedState = new MasterControllerState();
    mcChangedState.routingTableReceived = true;
    this.state.routingTableReceived = true;
    fireMasterControllerUpdateEvent(mcChangedState, this.state);
  }
  
  /**
   * The boolean literal selects the boolean overload, so the event data is the controller uuid and
   * the event is not logged.
   */
  private void setOneSectionActiveAnnounceState()
  {
    MasterControllerState mcChangedState = new MasterControllerState();
    mcChangedState.activity = true;
    fireMasterControllerUpdateEvent(mcChangedState, this.state, false);
  }
  
  /**
   * Sets the saved flag of all node groups on all channels.
   */
  public void setNodeGroupsSaveState(boolean toSaved)
  {
    for (int i = 0; i < this.channels.length; i++)
    {
      Channel curChannel = this.channels[i];
      
      Vector<NodeGroupBase> nodeGroups = curChannel.getNodeGroups();
      
      for (NodeGroupBase curNg: nodeGroups)
      {
        curNg.saved = toSaved;
      } 
    }
  }  

  /**
   * Same walk as setNodeGroupsSaveState, for the live flag.
   */
  public void setNodeGroupsLiveState(boolean live)
  {
    for (int i = 0; i < this.channels.length; i++)
    {
      Channel curChannel = this.channels[i];
      
      Vector<NodeGroupBase> nodeGroups = curChannel.getNodeGroups();
      
      for (NodeGroupBase curNg: nodeGroups)
      {
        curNg.live = live;
      } 
    }
  }

  /**
   * Returns the live list; changes by the caller affect this controller.
   */
  public synchronized CopyOnWriteArrayList<Zone> getZones()
  {
    return zones;
  }
  
  public void addSavedOnlyNodeGroupAndFixRefs(int channel, DiffuserNodeGroup nonLiveNg)
  {
    Channel curChannel = getChannel(channel);
    curChannel.addNodeGroupsAndFixReferences(nonLiveNg, false);
  }

  /**
   * Keyed by channel index; each channel adds its list and fixes references.
   */
  public void addSavedOnlyNodeGroups(r<HashMap<Integer, ArrayList<DiffuserNodeGroup>>> nonLiveNodesToPassToNewSavedNetwork)
  {
    Set<Integer> channels = nonLiveNodesToPassToNewSavedNetwork.g().keySet();
    for (Integer curChannelNum: channels)
    {
      Channel curChannel = getChannel(curChannelNum);
      ArrayList<DiffuserNodeGroup> curChanNodeGroups = nonLiveNodesToPassToNewSavedNetwork.g().get(curChannelNum);
      curChannel.addNodeGroupAndFixReferences(curChanNodeGroups);
    }
  }

  /**
   * Adds only groups marked saved-only whose serial is not on any channel of this controller yet,
   * so repeated calls do not add duplicates.
   */
  public void addSaveOnlyNodeGroupAndFixReferences(Channel curLiveChannel, Vector<NodeGroupBase> curChanNodeGroups)
  {
    for (NodeGroupBase curNodeGroup: curChanNodeGroups)
    {
      if (curNodeGroup.isSavedOnly())
      {
        if (getNodeGroup(curNodeGroup.getNodeSerial()) == null)
        {
          curLiveChannel.addNodeGroupsAndFixReferences(curNodeGroup, false);
        }
      }
    }
  }
  
  /**
   * Pairs channels by index; saved channels beyond this controller's channel count are skipped
   * because getChannel returns null for them.
   */
  public void addSavedOnlyNodeGroups(MasterController mcWithSavedNodeGroups)
  {
    if (mcWithSavedNodeGroups != null)
    {      
      for (int i = 0; i < mcWithSavedNodeGroups.getChannelCount(); i++)
      {
        // saved Channel
        Channel curSavedChannel = mcWithSavedNodeGroups.getChannel(i);
        
        // saved NodeGroups
        Vector<NodeGroupBase> curSavedChanNodeGroups = curSavedChannel.getNodeGroups();
        
        // live Channel
        Channel curLiveChannel = getChannel(i);
        
        if (curLiveChannel != null)
          addSaveOnlyNodeGroupAndFixReferences(curLiveChannel, curSavedChanNodeGroups);
      }
    }    
  }

  /**
   * Match needs both serial and type code; null when absent.
   */
  private static Node getNodeFromList(List<Node> nodes, Node node)
  {
    for (Node curNode: nodes)
    {
      if (curNode.getSerialNumber().equals(node.getSerialNumber()))
      {
        if (curNode.getTypeCode() == node.getTypeCode())
        {
          return curNode;
        }
      }
    }
    
    return null;
  }
  
  public List<NetworkCompareMessage> generateCompareList(MasterController savedMasterController)
  {
    List<NetworkCompareMessage> msgs = new ArrayList<NetworkCompareMessage>();
    List<Node> liveNodes = getAllNodes();
    
    List<Node> savedNodes = new ArrayList<Node>();
    
    if (savedMasterController != null)
    {
      // getAllNodes builds a new Vector, so removals below do not touch the saved controller.
      savedNodes = savedMasterController.getAllNodes();
    }

    // check all the live nodes to what is on the saved network.
    for (Node curLiveNode: liveNodes)
    {
      String liveNodeSerialNumber = curLiveNode.getSerialNumber();
      int liveNodeTypeCode = curLiveNode.getTypeCode();
      int size = savedNodes.size();

      Node curSavedNode = getNodeFromList(savedNodes, curLiveNode);
      if (curSavedNode != null)
      {
        List<NetworkCompareMessage> nodeMsgs = curLiveNode.generateCompareListForVerify(curSavedNode);
        msgs.addAll(nodeMsgs);
        
        savedNodes.remove(curSavedNode);        
      }
      
      else
      {
        msgs.add(new NetworkCompareMessage(curLiveNode, NetworkCompareMessage.Type.Warning, "New Node"));
      }
    }
        
    // check all the saved nodes where removed from the live network.
    for (Node curSavedNode: savedNodes)
    {
      Node curLiveNode = getNodeFromList(liveNodes, curSavedNode);
      if (curLiveNode == null)
      {
        Node node = new DummyNode(-1, curSavedNode.getTypeCode(), 0);
        node.setSerialNo(curSavedNode.getSerialNumber());
        msgs.add(new NetworkCompareMessage(node, NetworkCompareMessage.Type.Error, "Node missing"));
      }
    }
    
    return msgs;
  }
  
  public MasterController clone()
  {
    try
    {
      MasterController clone = (MasterController) LharXmlSerializer.cloneUsingMemory(MasterController.class, this);
      return clone;
    } 
    
    catch (JAXBException | IOException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Each call blocks until a Runnable is queued and runs it. After that, a pending stop ends the
   * Worker only once the queue is empty, so Runnables queued before dispose still run. An
   * interrupt just ends this call.
   */
  protected void do_work()
  {
    try 
    {
      Runnable r = fireEventQueue.take();
      r.run();
      
      synchronized (LockStopRequested)
      {
        if (stopRequested)
        {
          if (fireEventQueue.size() == 0)
          {
            super.stop();
            stopRequested = false;
          }
        }
      }
    } 

    catch (InterruptedException e) 
    {
    }
  }

  public boolean isStopping()
  {
    return stopRequested;
  }

  public void setOwnerSdoAndNodeOnDataFields()
  {
    Vector<Node> allNodes = getAllNodes();
    
    for (Node node: allNodes)
    {
      node.setOwnerSdoAndNodeOnDataFields();
    }
  }

  /**
   * One entry per data field of every sdo of every node; dataIndex counts from 1 within each sdo.
   * Example: an sdo with three fields gives entries with dataIndex 1, 2 and 3.
   */
  public XmlDataEntryList buildXmlDataEntryList()
  {
    XmlDataEntryList xdel = new XmlDataEntryList();
    
    Vector<Node> nodes = getAllNodes();
    
    for (Node curNode: nodes)
    {
      SdoList curSdoList = curNode.getSdoList();
      
      for (Sdo curSdo: curSdoList)
      {
        DataFieldList curDataFieldList = curSdo.fields;
        int i = 1;
        
        for (DataField curDataField: curDataFieldList)
        {
           XmlDataEntry curNewXmlDataEntry = new XmlDataEntry();
           
           curNewXmlDataEntry.nodeSerial = curNode.getSerialNumber();
           curNewXmlDataEntry.channelNumber = curNode.getChannelNumber();
           curNewXmlDataEntry.nodeTypeCode = curNode.getTypeCode();
           curNewXmlDataEntry.nodeId = curNode.getId();
           curNewXmlDataEntry.hostId = curNode.getHostId();
           curNewXmlDataEntry.sdoIndex = curSdo.getIndex();
           curNewXmlDataEntry.sdoDescription = curSdo.getDescription();
           
           curNewXmlDataEntry.dataIndex = i;
           curNewXmlDataEntry.dataDescription = curDataField.getDescription();
           curNewXmlDataEntry.dataValue = curDataField.getData().toString();
           
           xdel.dataEntries.add(curNewXmlDataEntry);

           i++;
        }      
      }     
    }
    
    return xdel;
  }
  
  /**
   * JAXB callback: zone groups arrive holding only serials, so each group is linked again to the
   * node objects found on the channels. Serials not found there set the link to null.
   */
  public void afterUnmarshal(Unmarshaller u, Object parent)
  {
    if (zones != null)
    {
      for (Zone curZone: zones)
      {
        Vector<Loop> loops = curZone.getLoops();
        
        for (Loop curLoop: loops)
        {
          Vector<DiffuserNodeGroup> nodeGroups = curLoop.getNodeGroups();
          
          for (DiffuserNodeGroup curNodeGroup: nodeGroups)
          {
            // get serial
            String diffSerial = curNodeGroup.getNodeSerial();
            String analogSerial = curNodeGroup.getAnalogNodeSerial();
            String wallSerial = curNodeGroup.getWallStatNodeSerial();
            String flowSerial = curNodeGroup.getFlowNodeSerial();
            String lightSerial = curNodeGroup.getLightSwitchNodeSerial();

            // get node
            DiffuserNode difNode = getDiffuser(diffSerial);
            OnboardMasterNode anaNode = getAnalogNode(analogSerial);
            WallStatNode walNode = getWallstatNode(wallSerial);
            FlowNode flowNode = getFlowNode(flowSerial);

            LightSwitchNode lightSwitchNode = getLightSwitchNode(lightSerial);

            
            // set node
            curNodeGroup.sextDiffuserNode(difNode);
            curNodeGroup.sextAnalogNode(anaNode);
            curNodeGroup.sextWallStatNode(walNode);
            curNodeGroup.sextFlowNode(flowNode);

            curNodeGroup.sextLightSwitchNode(lightSwitchNode);
          }
        }
      }
    }
    
    else
      logger.writeInfo("zones null for masterController " + uuid + " " + getAddressString());
      
  }  
  
  
  /**
   * Diffuser groups are searched before Pcd groups; the master returned is the group's type 10
   * node or its type 9 node. Null when no group holds a node with this serial and type code.
   */
  public Node getNodeGroupMasterForNode(String serial, int typeCode)
  {
    Vector<DiffuserNodeGroup> diffuserNodegroups = getDiffuserNodegroups();
    
    for (DiffuserNodeGroup diffuserNodeGroup: diffuserNodegroups)
    {
      Node curNode = diffuserNodeGroup.getNode(typeCode);
      
      if ((curNode != null) && (curNode.getSerialNumber().equals(serial)))
      {
        return (DiffuserNode) diffuserNodeGroup.getNode(10);
      }
    }
    
    Vector<PcdNodeGroup> pcdNodegroups = getPcdNodegroups();
    
    for (PcdNodeGroup pcdNodeGroup: pcdNodegroups)
    {
      Node curNode = pcdNodeGroup.getNode(typeCode);
      
      if ((curNode != null) && (curNode.getSerialNumber().equals(serial)))
      {
        return (PcdNode) pcdNodeGroup.getNode(9);
      }
    }
    
    return null;
  }
  
  /**
   * Every diffuser group must also exist by serial on newMcWithValues, since the lookup result is
   * used directly.
   */
  public void copySavedAndLiveFlags(MasterController newMcWithValues)
  {
    Vector<DiffuserNodeGroup> allNodegroups = getDiffuserNodegroups();
    for (DiffuserNodeGroup nodeGroup: allNodegroups)
    {
      nodeGroup.saved = newMcWithValues.getNodeGroup(nodeGroup.getNodeSerial()).saved;
      nodeGroup.live = newMcWithValues.getNodeGroup(nodeGroup.getNodeSerial()).live;
      
      logger.writeSevere(String.format("%s saved=%s, live=%s", nodeGroup.getNodeSerial(), nodeGroup.saved, nodeGroup.live));
    }
  }
  
  /**
   * Uses the binary data block protocol over MSTP with 4 channels and the TCP message size;
   * channel enable flags are applied before the connection is registered and opened.
   */
  private synchronized boolean createMstpConnection(UUID uuid, String addressString, boolean[] enableChannels, boolean ignoreConfigFileChecking)
  {
    boolean success = false;
    
    final int MAX_UDP_MSG_SIZE = MAX_TCP_ASCII_MSG_SIZE;
    final int NO_OF_CHANNELS = 4;
    
    DeviceAddress address = new DeviceAddress(ConnectionType.MSTP, addressString, -1);
    
    McuMstpConnection connection = new McuMstpConnection(MAX_UDP_MSG_SIZE, uuid, address);
    connection.enableChannels = enableChannels;
    connection.useHttpRequest = false;
    
    McuData binDatablock = new McuData(true, ignoreConfigFileChecking);
    BinDatablockBacsMessageManager bmh = new BinDatablockBacsMessageManager(address.toString(), MAX_UDP_MSG_SIZE, connection, connection, binDatablock, false, true);
    
    final McCommsManagerBinDatablock mcmm = new McCommsManagerBinDatablock(McCommsManagerBinDatablock.class.getSimpleName(), bmh, address, NO_OF_CHANNELS);
    this.mcCommsManager = mcmm;
    
    for (int i = 0; i < this.getChannelCount(); i++)
    {
      boolean curChEnabled = enableChannels[i];
      Channel curCh = this.getChannel(i);
      curCh.setState(curChEnabled);
    }
        
    try 
    {
      success = addMasterControllerConnection(connection);
    }
    
    catch (Exception e)
    {
      logger.writeSevere("", e);
    }
    
    return success;    
  }
  
  /**
   * MSTP goes through the comms manager. Otherwise the config file name is read from the device's
   * "mcu.htm" page, defaulting to "D", and the file is uploaded by FTP as name plus "Cfg.fls",
   * followed by a hardware reset. Example: a page value "ABC" gives "ABCCfg.fls"; no value gives
   * "DCfg.fls".
   */
  public boolean uploadConfigFileUpdate(MlmDataDescription mlmDataDescription)
  {
    boolean bsucc = false;

    if (remoteAddress.connectionType == ConnectionType.MSTP)
      bsucc = updateConfigFile();
    
    else
    {
      String ip = remoteAddress.getAddress();
      ConnectionType ct = remoteAddress.connectionType;
      
      String scfgname = "D";
      String chkname = LharWebPageReader.getAttributesValue(ip, "mcu.htm", "name", "O", "value");
    
      if (chkname != null && !chkname.equals(""))
      {
        scfgname = chkname;
        logger.writeInfo("config file name used: " + scfgname);
      }
      
      else
      {
        logger.writeInfo("using default config file name: " + scfgname);
      }
      
      final String fileNameOnServer = scfgname + "Cfg.fls";
      
      byte[] configFileBytes = McuData.getConfigBlockBytes(mlmDataDescription);
      
      int unused = 5;
      bsucc = LharFtpUploader.uploadFileFromByteArray(configFileBytes, ip, fileNameOnServer);      
      
      // reset MCU
      hwresetOverEthernet();
    }
    
    return bsucc;
  }  
  
  /**
   * Needs Network.initialized. UDP and TCP devices must answer a ping and serve "mcu.htm", else
   * NotPingable. Unless checking is ignored, UDP and TCP devices must have an up to date config
   * file and then flow coefficient file. An already registered connection gives "Connection
   * already open" and CreationFailure, as does a failed creation.
   */
  public synchronized ConnectResult connect(int pingRetry, int pingIntervalMs, int pingPacketSize, boolean ignoreConfigFileChecking, r<String> refMsg, r<String> refMcuConfigFileVersion, r<Integer> refMcuFlowCoefFileVersion, r<Integer> refAppflowCoefFileVersion)
  {
    
    if (!Network.initialized)
    {
      refMsg.s("First call static function Network.Initialize()");
      return ConnectResult.CreationFailure;
    }     
    
    ConnectResult connectResult = ConnectResult.CreationFailure;    
    boolean onNetwork = true;

    if (remoteAddress.connectionType == ConnectionType.UDP || remoteAddress.connectionType == ConnectionType.TCP)
    {
      onNetwork = LharNetwork.fping(remoteAddress.getAddress(), pingRetry, pingIntervalMs, pingPacketSize);
      
      if (onNetwork)
      {
        byte[] ba = LharHttpDownloader.readFile(remoteAddress.getAddress(), "mcu.htm");
        
        if (ba == null)
          onNetwork = false;
      }
    }
    
    if (onNetwork)
    {
      Boolean mcuConfigFileUptoDate = true;
      Boolean mcuFlowCoefUptoDate = true;

      if (onNetwork)
      {
        if (!ignoreConfigFileChecking && (remoteAddress.connectionType == ConnectionType.UDP || remoteAddress.connectionType == ConnectionType.TCP))
        {
          mcuConfigFileUptoDate = Configuration.checkMCUConfigurationFile(remoteAddress.getAddress(), this.remoteAddress.connectionType, refMcuConfigFileVersion);          
          if (mcuConfigFileUptoDate)
          {
            mcuFlowCoefUptoDate = McuData.checkIsMCUFlowCoefFileUpToDateViaEthernet(refMcuFlowCoefFileVersion, refAppflowCoefFileVersion, remoteAddress);
          }          
        }
        
        if (mcuConfigFileUptoDate && mcuFlowCoefUptoDate)
        {  
          GenericCommsConnection connection = null;
          
          // UDP connections are looked up by local port only; the other types by type, address and
          // port.
          if (remoteAddress.connectionType == ConnectionType.UDP)
            connection = ConnectionsManager.getConnectionOnPort(remoteAddress.connectionType, remoteAddress.getPort());
          
          else
            connection = ConnectionsManager.getConnection(remoteAddress.connectionType, remoteAddress.getAddress(), remoteAddress.getPort());            
          
          boolean success = false;
          
          if (connection == null)
          {
            switch (remoteAddress.connectionType)
            {
              case UDP:
                success = createUdpConnection(uuid, remoteAddress.getAddress(), remoteAddress.getPort(), enabledChannels, useHttpRequest);
                break;
              case USB:
                success = createUsbConnection(uuid, remoteAddress.getAddress());
                break;
              case TCP:
                success = createTcpIpConnection(uuid, remoteAddress.getAddress(), remoteAddress.getPort(), enabledChannels);
                break;
              case MSTP:
                success = createMstpConnection(uuid, remoteAddress.getAddress(), enabledChannels, ignoreConfigFileChecking);
                break;
              default:
                throw new InvalidParameterException("Invalid connection Type " + remoteAddress.connectionType);
            }
          }
          
          else
            refMsg.s("Connection already open");
          
          if (success)
          {
            connectResult = ConnectResult.Success;
          }          
        }
                
        else
        {
          if (!mcuConfigFileUptoDate)
          {
            String msg = String.format("Config file wrong '%s'", remoteAddress.getAddress());
            refMsg.s(msg);
            connectResult = ConnectResult.ConfiFileWrong;
          }
          
          else if (!mcuFlowCoefUptoDate)
          {
            String msg = String.format("Flow coef file wrong '%s'", remoteAddress.getAddress());
            refMsg.s(msg);          
            
            connectResult = ConnectResult.FlowCoefFileWrong;
          }
        }
      }
    }
    
    else
    {
      String msg = String.format("Not able to connect to MCU '%s'", remoteAddress.getAddress());
      refMsg.s(msg);
      connectResult = ConnectResult.NotPingable;
    }
    
    return connectResult;
  }
  
  public boolean checkIsMCUFlowCoefFileUpToDateAndExistsViaEthernet(r<Integer> refMcuFlowCoefVersion, r<Integer> refAppflowCoefVersion)
  {
    boolean mcuFlowCoefUptoDate = McuData.checkIsMCUFlowCoefFileUpToDateViaEthernet(refMcuFlowCoefVersion, refAppflowCoefVersion, getAddress());
    return mcuFlowCoefUptoDate;
  }

  /**
   * When the connection is still up only cc.disconnect() is called here; the controller state is
   * not changed in this branch. Otherwise the state is set to disconnected and the connection
   * deregistered at once.
   */
  public synchronized void disconnect()
  {
    GenericCommsConnection cc = ConnectionsManager.getConnection(getAddress());
    if (cc != null)
    {
      if (cc.isConnected())
        cc.disconnect();
      
      else
      {
        setConnectedState(false);
        cc.removeConnectionStateListener(this);
        ConnectionsManager.removeConnection(cc);
      }
    }
    
    else
      logger.writeWarning("connection not found " + getAddress().getFullAddress());
  }

  /**
   * Returns the new connection through the out parameter so the caller can open and close it; it
   * gets a random UUID.
   */
  public AsciiBacsMessageRxWorker createUsbAsciiBacsMessageRxWorker(DeviceAddress address, r<GenericCommsConnection> connection)
  {
    final int MAX_USB_ASCII_MSG_SIZE = 512;
    
    UsbConnection commsReceiver = new UsbConnection(UUID.randomUUID(), address);
    connection.s(commsReceiver);
    
    AsciiBacsMessageRxWorker asciiBacsMessageRxWorker = new AsciiBacsMessageRxWorker(address.toString(), 200, MAX_USB_ASCII_MSG_SIZE, commsReceiver);
    return asciiBacsMessageRxWorker;
  }

  /**
   * Uses one channel and a batch size of 1; no enable flags are applied to the channels.
   */
  private synchronized boolean createUsbConnection(UUID uuid, String usbSerialNumber)
  {
    final int MAX_USB_ASCII_MSG_SIZE = 512;
    final int USB_BATCH_SIZE = 1;
    final long USB_START_OF_BLOCK_TIMEOUT_MS = 13000;
    final long USB_SDO_RESPONSE_TIMEOUT_MS = 150;
    final int USB_POLL_COUNT_REQUIRED = 2;
    final int USB_NO_OF_CHANNELS = 1;
    final boolean DUPLICATE_HEADER_MSG = true;
    
    DeviceAddress address = new DeviceAddress(usbSerialNumber);
    UsbConnection connection = new UsbConnection(uuid, address);
    
    AsciiBacsMessageManagerUSB bmh = new AsciiBacsMessageManagerUSB(AsciiBacsMessageManagerUSB.class.getSimpleName(), address.toString(), MAX_USB_ASCII_MSG_SIZE, connection, connection, DUPLICATE_HEADER_MSG);
    
    McCommsManagerAscii mcmm = new McCommsManagerAscii(McCommsManagerAscii.class.getSimpleName(), bmh, address, USB_NO_OF_CHANNELS, USB_BATCH_SIZE, USB_START_OF_BLOCK_TIMEOUT_MS, USB_SDO_RESPONSE_TIMEOUT_MS, USB_POLL_COUNT_REQUIRED);
    this.mcCommsManager = mcmm;
    
    try
    {
      return addMasterControllerConnection(connection);
    }
    
    catch (Exception e)
    {
      logger.writeSevere("", e);
      return false;
    }
  }

  /**
   * The listener is added before connect() so the first state change is not missed. The Worker is
   * started whether or not connect() succeeds.
   */
  private boolean addMasterControllerConnection(GenericCommsConnection connection)
  {
    connection.addConnectionStateListener(this);
    ConnectionsManager.addConnection(connection);
    boolean success = connection.connect();
    requestStart();
    
    return success;
  }

  /**
   * Static twin of the USB helper, returning the TCP connection through the out parameter.
   */
  public static AsciiBacsMessageRxWorker createTcpAsciiBacsMessageRxWorker(DeviceAddress address, r<GenericCommsConnection> connection)
  {
    TcpIpConnection commsReceiver = new TcpIpConnection(MAX_TCP_ASCII_MSG_SIZE, UUID.randomUUID(), address);
    connection.s(commsReceiver);
    
    AsciiBacsMessageRxWorker asciiBacsMessageRxWorker = new AsciiBacsMessageRxWorker(address.toString(), 200, MAX_TCP_ASCII_MSG_SIZE, commsReceiver);
    return asciiBacsMessageRxWorker;
  }

  /**
   * The connection is created here and returned through the out parameter, as the manager uses it
   * as both receiver and sender.
   */
  private AsciiBacsMessageManagerTCP createTcpAsciiBacsMessageManager(DeviceAddress address, UUID uuid, r<TcpIpConnection> connection)
  {
    final boolean DUPLICATE_HEADER_MSG = false;
    
    connection.s(new TcpIpConnection(MAX_TCP_ASCII_MSG_SIZE, uuid, address));
    AsciiBacsMessageManagerTCP bmh = new AsciiBacsMessageManagerTCP(AsciiBacsMessageManagerTCP.class.getSimpleName(), address.toString(), MAX_TCP_ASCII_MSG_SIZE, (CommsReceiver) connection.g(), (CommsSender) connection.g(), DUPLICATE_HEADER_MSG);
    
    return bmh;
  }

  /**
   * Uses the ASCII protocol over TCP with 4 channels, batches of 8 and 13 s timeouts; channel
   * enable flags are applied before the connection opens.
   */
  private synchronized boolean createTcpIpConnection(UUID uuid, String remoteIp, int remotePort, boolean[] enableChannels)
  {
    final int TCP_BATCH_SIZE = 8;
    final long TCP_START_OF_BLOCK_TIMEOUT_MS = 13000;
    final long TCP_SDO_RESPONSE_TIMEOUT_MS = 13000;
    final int TCP_POLL_COUNT_REQUIRED = 2;
    final int TCP_NO_OF_CHANNELS = 4;
    
    DeviceAddress address = new DeviceAddress(ConnectionType.TCP, remoteIp, remotePort);
    r<TcpIpConnection> connection = new r<TcpIpConnection>(null);
    
    AsciiBacsMessageManagerTCP bmh = createTcpAsciiBacsMessageManager(address, uuid, connection);
    connection.g().enableChannels = enableChannels;
    
    McCommsManagerAscii mcmm = new McCommsManagerAscii(McCommsManagerAscii.class.getSimpleName(), bmh, address, TCP_NO_OF_CHANNELS, TCP_BATCH_SIZE, TCP_START_OF_BLOCK_TIMEOUT_MS, TCP_SDO_RESPONSE_TIMEOUT_MS, TCP_POLL_COUNT_REQUIRED);
    this.mcCommsManager = mcmm;
    
    for (int i = 0; i < this.getChannelCount(); i++)
    {
      this.getChannel(i).setState(enableChannels[i]);
    }
    
    try
    {
      return addMasterControllerConnection(connection.g());
    }
    
    catch (Exception e)
    {
      logger.writeSevere("", e);
      return false;
    }
  }

  /**
   * Uses the binary data block protocol over UDP with 4 channels and 512 byte messages; the HTTP
   * flag goes to both the connection and its message manager.
   */
  private synchronized boolean createUdpConnection(UUID uuid, String remoteIp, int remotePort, boolean[] enableChannels, boolean useHttpRequest)
  {
    boolean success = false;
    
    final int MAX_UDP_MSG_SIZE = 512;
    final int NO_OF_CHANNELS = 4;
    final String MCU_HOMEPAGE_FILENAME = "mcu.htm";
    
    DeviceAddress address = new DeviceAddress(ConnectionType.UDP, remoteIp, remotePort);
    
    UdpConnection connection = new McuUdpConnection(MAX_UDP_MSG_SIZE, uuid, address, MCU_HOMEPAGE_FILENAME);
    connection.enableChannels = enableChannels;
    connection.useHttpRequest = useHttpRequest;
    
    McuData binDatablock = new McuData(false, false);
    BinDatablockBacsMessageManager bmh = new BinDatablockBacsMessageManager(address.getIpWithPort(), MAX_UDP_MSG_SIZE, connection, connection, binDatablock, useHttpRequest, false);
    
    McCommsManagerBinDatablock mcmm = new McCommsManagerBinDatablock(McCommsManagerBinDatablock.class.getSimpleName(), bmh, address, NO_OF_CHANNELS);
    this.mcCommsManager = mcmm;
    
    for (int i = 0; i < this.getChannelCount(); i++)
    {
      boolean curChEnabled = enableChannels[i];
      Channel curCh = this.getChannel(i);
      curCh.setState(curChEnabled);
    }
    
    try
    {
      success = addMasterControllerConnection(connection);
    }
    
    catch (Exception e)
    {
      logger.writeSevere("", e);
    }
    
    return success;
  }

  /**
   * Handled on the Worker queue, so connection changes are ordered with other queued work. An
   * error only acts while the connection is still registered: it sets connectionDropped,
   * disconnects and then marks the controller disconnected.
   */
  @Override
  public void connectionStateEvent(final ConnectionStateEvent e)
  {
    Runnable r = new Runnable()
    {
      @Override
      public void run()
      {
        logger.writeInfo("" + e.getState());
        ConnectionState connectionState = e.getState();
        
        if (connectionState == ConnectionState.Connected)
          setConnectedState(true);
        
        else if (connectionState == ConnectionState.Disconnected)
          setConnectedState(false);
        
        else if (connectionState == ConnectionState.Error)
        {
          GenericCommsConnection cc = ConnectionsManager.getConnection(remoteAddress);
          if (cc != null)
          {
            state.connectionDropped = true;
            disconnect();
            setConnectedState(false);
          }
        }
      }
    };
    
    offerToFireEventQueue(r);
  }

  /**
   * Includes temp nodes of every loop of the node's zone, the node itself if it is one; empty when
   * the node is in no zone.
   */
  public ArrayList<TempNode> getFellowTempNodesInZone(String nodeSerial, int typeCode)
  {
    ArrayList<TempNode> tnds = new ArrayList<TempNode>();
    Zone zone = getZoneFromNode(nodeSerial, typeCode);
    
    if (zone != null)
    {
      Vector<Loop> loops = zone.getLoops();
      for (Loop curLoop: loops)
      {
        tnds.addAll(curLoop.getAllTempNodes());
      }
    }
    
    return tnds;
  }

  /**
   * nodeType lists the wanted type codes; empty when the node is in no zone.
   */
  public ArrayList<Node> getFellowNodesInZoneOfType(String nodeSerial, int typeCode, int... nodeType)
  {
    ArrayList<Node> nodes = new ArrayList<Node>();
    Zone zone = getZoneFromNode(nodeSerial, typeCode);
    
    if (zone != null)
    {
      Vector<Loop> loops = zone.getLoops();
      for (Loop curLoop: loops)
      {
        nodes.addAll(curLoop.getAllNodesOfType(nodeType));
      }
    }
    
    return nodes;
  }

  /**
   * Zones without a master temp node are skipped. The delays are written even when occupancy is
   * not being enabled, and the other temp node of the group gets 0 for both. Writes are queued and
   * grouped by the 500 ms timer. Example: delays 5 and 10 are written as 300 and 600.
   */
  public void doOccupancyConfiguration(ArrayList<Zone> selectedZones, Integer occupancyDelay1, Integer occupancyDelay2, boolean enableOccupancy)
  {
    for (Zone zone: selectedZones)
    {
      TempNode curMasterTempNode = zone.gextMasterTempNode();
      TempNode curOtherTempNodeInGroup = zone.gextOtherTempNodeIfGroupHasMaster();
      
      if (curMasterTempNode != null)
      {
        if (enableOccupancy)
        {
          requestSdoRequestSingleWrite(curMasterTempNode, 12, 4, true);
          
          if (curOtherTempNodeInGroup != null)
            requestSdoRequestSingleWrite(curOtherTempNodeInGroup, 12, 4, false);
        }
        
        // the delays are given in minutes and written in seconds
        requestSdoRequestSingleWrite(curMasterTempNode, 47, 1, occupancyDelay1 * 60);
        requestSdoRequestSingleWrite(curMasterTempNode, 47, 2, occupancyDelay2 * 60);
        
        if (curOtherTempNodeInGroup != null)
        {
          requestSdoRequestSingleWrite(curOtherTempNodeInGroup, 47, 1, 0);
          requestSdoRequestSingleWrite(curOtherTempNodeInGroup, 47, 2, 0);
        }
        
        if (enableOccupancy)
        {
          ArrayList<Node> diffusersInZone = zone.getAllNodesOfType(10);
          for (Node curDiff: diffusersInZone)
          {
            requestSdoRequestSingleWrite(curDiff, 25, 1, true);
          }
        }
      }
    }
  }

  /**
   * Example versions: 5.3 yields the version 5 message, 6.05 the update message, and 6.08 neither.
   * For UDP a missing or outdated flow coefficient file adds a message and sets
   * refFlowCoefUptodate false. errorStr ends as null when nothing was found, or as the messages
   * behind one heading.
   */
  public void doFlowMcuChecks(r<String> refMcuVersionAsDouble, r<Boolean> refFlowCoefUptodate, r<String> errorStr)
  {
    refFlowCoefUptodate.s(true);
    errorStr.s("");
    
    double mcuVersionAsDouble = Hardware.getMcuVersionAsDouble(getAddress());
    refMcuVersionAsDouble.s("" + mcuVersionAsDouble);
    
    int majorNumber = (int) mcuVersionAsDouble;
    
    if (majorNumber == 5)
      errorStr.s(errorStr.g() + "\r\nMCU firmware version '5' does not support flow.  Please use version '6' MCU firmware.");
    
    else if (mcuVersionAsDouble >= 6.0 && mcuVersionAsDouble < 6.08)
      errorStr.s(errorStr.g() + "\r\nMCU firmware must be updated to version 6.08 or greater.");
    
    if (getAddress().connectionType == ConnectionType.UDP)
    {
      r<Integer> refMcuFlowCoefVersion = new r<Integer>(null);
      r<Integer> refAppflowCoefVersion = new r<Integer>(null);
      
      boolean upToDate = checkIsMCUFlowCoefFileUpToDateAndExistsViaEthernet(refMcuFlowCoefVersion, refAppflowCoefVersion);
      
      if (!upToDate || refMcuFlowCoefVersion.g() == null)
      {
        errorStr.s(errorStr.g() + "\r\nMCU flow coefficient file will need to be updated.  This will happen automatically.");
        refFlowCoefUptodate.s(false);
      }
    }
    
    else if (getAddress().connectionType == ConnectionType.MSTP)
      errorStr.s("" + errorStr.g());
    
    if (!errorStr.g().equals(""))
      errorStr.s("To work with flow please correct the following:" + errorStr.g());
    
    else
      errorStr.s(null);
  }

  /**
   * Only for UDP and MSTP; other types leave every out parameter untouched. A null zone list means
   * all zones. Each kind of problem is reported once, for the first diffuser found. With problems
   * nothing is written; a null enableFlow only checks.
   */
  public void doFlowChecksAndEnableFlow(r<String> refMcuVersionAsDouble, r<String> errorStr, ArrayList<Zone> selectedZones, r<Boolean> foundNodeTypeZero, Boolean enableFlow, r<Boolean> refStuffWasWritten)
  {
    if (getAddress().connectionType == ConnectionType.UDP || getAddress().connectionType == ConnectionType.MSTP)
    {
      errorStr.s("");
      
      boolean foundHwdOld = false;
      boolean foundSwrOld = false;
      boolean foundZeroDiffuserType = false;
      
      if (selectedZones == null)
      {
        selectedZones = new ArrayList<Zone>();
        for (Zone zone: zones)
        {
          selectedZones.add(zone);
        }
      }
      
      for (Zone zone: selectedZones)
      {
        ArrayList<Node> allNodesOfType = zone.getAllNodesOfType(10);
        
        for (Node curNode: allNodesOfType)
        {
          DiffuserNode curDn = (DiffuserNode) curNode;
          
          // A missing hardware revision counts as too old.
          if ((curDn.getHwRevisionAsDouble() == null || curDn.getHwRevisionAsDouble() < 5.5) && !foundHwdOld)
          {
            foundHwdOld = true;
            errorStr.s(String.format(errorStr.g() + "\r\nDiffuser hardware version must be '5.5' or greater for node '%s' in Zone %d.", curNode.getSerialNumber(), zone.getZoneId()));
          }
          
          if (curDn.getFirmwareRevisionAsDouble() < 6.14 && !foundSwrOld)
          {
            foundSwrOld = true;
            errorStr.s(String.format(errorStr.g() + "\r\nDiffuser firmware version must be '6.14' or greater for node '%s' in Zone %d.", curNode.getSerialNumber(), zone.getZoneId()));
          }
          
          if (curDn.getDiffuserType() == 0 && !foundZeroDiffuserType)
          {
            foundZeroDiffuserType = true;
            foundNodeTypeZero.s(true);
            errorStr.s(errorStr.g() + String.format("\r\nDiffuser Type not set for node '%s' in Zone %d.", curDn.getSerialNumber(), zone.getZoneId()));
          }
        }
      }
      
      if (!errorStr.g().equals(""))
      {
        errorStr.s("To work with flow please correct the following:" + errorStr.g() + "\n\rMake sure to check all other diffusers.");
        return;
      }
      
      errorStr.s(null);
      
      if (enableFlow != null)
      {
        boolean stuffWasWritten = doFlowConfiguration(selectedZones, enableFlow);
        
        if (refStuffWasWritten != null)
          refStuffWasWritten.s(stuffWasWritten);
      }
    }
  }

  /**
   * Queues field 3 of sdo 35 only for diffusers in the selected zones whose pressure flag differs.
   * Motor limits are reset for every diffuser of the controller, whatever the connection type or
   * zones. True when any write was queued.
   */
  private boolean doFlowConfiguration(ArrayList<Zone> selectedZones, boolean enableFlow)
  {
    boolean stuffWasWritten = false;
    
    if (getAddress().connectionType == ConnectionType.UDP || getAddress().connectionType == ConnectionType.MSTP)
    {
      for (Zone zone: selectedZones)
      {
        ArrayList<Node> diffusersInZone = zone.getAllNodesOfType(10);
        
        for (Node curDiff: diffusersInZone)
        {
          DiffuserNode d = (DiffuserNode) curDiff;
          
          if (d.isPressureEnabled() != enableFlow)
          {
            requestSdoRequestSingleWrite(curDiff, 35, 3, enableFlow);
            
            if (!stuffWasWritten)
              stuffWasWritten = true;
          }
        }
      }
    }
    
    boolean nowStuffWasWritten = resetMotorLimits();
    
    if (!stuffWasWritten && nowStuffWasWritten)
      stuffWasWritten = true;
    
    return stuffWasWritten;
  }

  public String zonesToString()
  {
    String str = Zone.zonesToString(zones);
    return str;
  }

  /**
   * Joins the non-null per channel strings, adding a space after each one except at the last
   * channel index.
   */
  public String getNodesCountString()
  {
    String nodeCountStr = "Diffuser Count - ";
    
    for (int i = 0; i < channels.length; i++)
    {
      Channel curChannel = getChannel(i);
      
      if (curChannel.getNodesCountString() != null)
      {
        nodeCountStr += curChannel.getNodesCountString();
        
        if (i != channels.length - 1)
          nodeCountStr += " ";
      }
    }
    
    return nodeCountStr;
  }

  public void requestSdoRequestSingleWrite(Node node, int sdoIndex, int dataFieldIndex, Object value)
  {
    requestSdoRequestSingleWrite(node.getTypeCode(), node.getSerialNumber(), sdoIndex, dataFieldIndex, value);
  }

  /**
   * Queues one field write under serial, type code and sdo index; a later write to the same field
   * replaces the earlier value. Each call pushes the send 500 ms further out, so a burst goes out
   * once, 500 ms after its last write. A -1 index or null value is logged and dropped.
   */
  public void requestSdoRequestSingleWrite(int typeCode, String serial, int sdoIndex, int dataFieldIndex, Object value)
  {
    if (sdoIndex != -1 && dataFieldIndex != -1 && value != null)
    {
      synchronized (LockDataFieldsWrite)
      {
        if (sendData == null)
          sendData = new SendData(new HashMap<>());
        
        // serial -> type code -> sdo index -> data field index -> value
        if (!sendData.dataFieldsToWrite.containsKey(serial))
          sendData.dataFieldsToWrite.put(serial, new HashMap<>());
        
        HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>> nodeDataFields = sendData.dataFieldsToWrite.get(serial);
        
        if (!nodeDataFields.containsKey(typeCode))
          nodeDataFields.put(typeCode, new HashMap<>());
        
        HashMap<Integer, HashMap<Integer, Object>> nodeSdoDataFields = nodeDataFields.get(typeCode);
        
        if (!nodeSdoDataFields.containsKey(sdoIndex))
          nodeSdoDataFields.put(sdoIndex, new HashMap<>());
        
        HashMap<Integer, Object> nodeDataField = nodeSdoDataFields.get(sdoIndex);
        nodeDataField.put(dataFieldIndex, value);
        
        timerGroupDataFieldRequests.reschedule(500);
      }
    }
    
    else
    {
      String msg = String.format("Invalid request, sdoIndex=%d, dataFieldIndex=%d, data=%s", sdoIndex, dataFieldIndex, value);
      logger.writeSevere(msg);
    }
  }

  /**
   * getNode may return null for an unknown serial, and that null is added as is.
   */
  private ArrayList<Node> getNodes(HashMap<Integer, ArrayList<String>> nodesToWrite, int typeCode)
  {
    ArrayList<Node> nodeToSendTo = new ArrayList<Node>();
    Set<Integer> typeCodes = nodesToWrite.keySet();
    
    for (Integer curType: typeCodes)
    {
      if (curType.equals(typeCode))
      {
        ArrayList<String> serials = nodesToWrite.get(curType);
        
        for (String curSerial: serials)
        {
          Node nodeToAdd = getNode(curSerial, curType);
          nodeToSendTo.add(nodeToAdd);
        }
      }
    }
    
    return nodeToSendTo;
  }

  /**
   * Orders by testing 0..255, so only indexes in that range survive. Example: {7, 2, 300} gives
   * [2, 7].
   */
  private static ArrayList<Integer> sortList(Set<Integer> list)
  {
    ArrayList<Integer> sortedList = new ArrayList<Integer>();
    
    for (int i = 0; i < 256; i++)
    {
      if (list.contains(i))
        sortedList.add(i);
    }
    
    return sortedList;
  }

  /**
   * Sends the collected data field writes, one request per sdo containing all its changed fields.
   */
  protected void timerGroupDataFieldRequestsTick()
  {
    // Stops the timer first; a write queued during this send reschedules it.
    timerGroupDataFieldRequests.stop();
    
    try
    {
      synchronized (LockDataFieldsWrite)
      {
        HashMap<String, ArrayList<Channel.ChannelRequestEvent>> uniqueSdoToEventData = new HashMap<String, ArrayList<Channel.ChannelRequestEvent>>();
        HashMap<String, ArrayList<String>> uniqueSdoToNodeSerials = new HashMap<String, ArrayList<String>>();
        
        Set<String> serialsToWriteTo = sendData.dataFieldsToWrite.keySet();
        
        for (String curSerial: serialsToWriteTo)
        {
          HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>> nodeTypeDataFields = sendData.dataFieldsToWrite.get(curSerial);
          Set<Integer> typeSdoIndexes = nodeTypeDataFields.keySet();
          
          for (Integer curTypeCode: typeSdoIndexes)
          {
            HashMap<Integer, HashMap<Integer, Object>> sdoIndexesToWrite = nodeTypeDataFields.get(curTypeCode);
            Set<Integer> unsortedSdoIndexes = sdoIndexesToWrite.keySet();
            ArrayList<Integer> sdoIndexes = sortList(unsortedSdoIndexes);
            
            for (Integer curSdoIndex: sdoIndexes)
            {
              HashMap<Integer, Object> curSdosFields = sdoIndexesToWrite.get(curSdoIndex);
              
              if (sendData.dataFieldsToWrite.size() > 0)
              {
                // A node with this serial and type code must exist and must have an sdo at this
                // index. Otherwise this entry is logged and skipped.
                Node curNode = getNode(curSerial, curTypeCode);
                Sdo sdo = (curNode != null) ? curNode.getSdoList().getSdoByIndex(curSdoIndex) : null;
                
                if (sdo == null)
                {
                  logger.writeWarning(String.format("No node or sdo for serial=%s, typeCode=%d, sdoIndex=%d", curSerial, curTypeCode, curSdoIndex));
                  continue;
                }
                
                Sdo cloneSdo = (Sdo) sdo.copyOf();
                
                Set<Integer> dataFieldIndexes = curSdosFields.keySet();
                
                for (Integer curDfIndex: dataFieldIndexes)
                {
                  Object curValue = curSdosFields.get(curDfIndex);
                  Object value = curValue;
                  
                  try
                  {
                    // Numeric strings become Integer, for example "12" becomes 12; other strings
                    // are written unchanged.
                    if (curValue instanceof String)
                      value = Integer.parseInt((String) curValue);
                  }
                  
                  catch (NumberFormatException e)
                  {
                  }
                  
                  cloneSdo.setFieldValueAtIndex(curDfIndex, value);
                }
                
                SdoRequest sdoRequest = new SdoRequest(cloneSdo, true, true);
                // The node's channel number is used as the channel index.
                Channel ch = getChannel(curNode.getChannelNumber());
                Channel.ChannelRequestEvent channelRequestEvent = ch.new ChannelRequestEvent(ch, curNode, AddrType.Single, sdoRequest, NetworkRequestType.Write);
                
                // Events with the same id are gathered under one key, with the serials that
                // produced them.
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
        
        // Both maps are filled with the same keys, so the inner scan matches each id once and
        // every collected event is dispatched once.
        for (String curId: ids)
        {
          ArrayList<Channel.ChannelRequestEvent> cres = uniqueSdoToEventData.get(curId);
          
          for (Channel.ChannelRequestEvent curCres: cres)
          {
            Set<String> snss = uniqueSdoToNodeSerials.keySet();
            
            for (String curId2: snss)
            {
              if (curId.equals(curId2))
                channelRequestEventChange(curCres);
            }
          }
        }
        
        // Cleared only after a full pass; an exception before this leaves the pending writes for
        // the next tick.
        sendData = null;
      }
    }
    
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Ignored until a connection has created the comms manager.
   */
  public void setIgnoreConfigFileChecking(boolean ignorePermanently, boolean ignoreOnce)
  {
    if (mcCommsManager != null)
      mcCommsManager.setIgnoreConfigFileChecking(ignorePermanently, ignoreOnce);
  }

  /**
   * Removes, on every channel, the group of each type 10 node, looked up by serial.
   */
  public void removeAllNodeGroupsEverywhere()
  {
    Vector<Node> allNodesOfType = getAllNodesOfType(10);
    
    for (Node node: allNodesOfType)
    {
      removeNodeGroupEverywhere(node.getSerialNumber());
    }
    
    allNodesOfType = getAllNodesOfType(10);
  }

  /**
   * Queues a write of 0 to sdo 36 field 1 where the min is not 0, and of 100 to sdo 37 field 1
   * where the max is not 100; true when anything was queued.
   */
  private boolean resetMotorLimits()
  {
    boolean stuffWasWritten = false;
    Vector<Node> allNodesOfType = getAllNodesOfType(10);
    
    for (Node node: allNodesOfType)
    {
      DiffuserNode dn = (DiffuserNode) node;
      Integer curMotorFlowMin = dn.getMotorFlowMin();
      Integer curMotorFlowMax = dn.getMotorFlowMax();
      
      if (curMotorFlowMin != 0)
      {
        requestSdoRequestSingleWrite(dn, 36, 1, 0);
        
        if (!stuffWasWritten)
          stuffWasWritten = true;
      }
      
      if (curMotorFlowMax != 100)
      {
        requestSdoRequestSingleWrite(dn, 37, 1, 100);
        
        if (!stuffWasWritten)
          stuffWasWritten = true;
      }
    }
    
    return stuffWasWritten;
  }

  /**
   * Only serials found as type 10 nodes are written. Each sdo entry must hold field 1 and 2 as
   * Double and fields 3 to 6 as Boolean. An entry equal to the node is skipped; otherwise all six
   * fields go to sdo 35, whatever the map's sdo key. Motor limits are then reset on every
   * diffuser. True when any write was queued.
   */
  public boolean writeFlowSetup(HashMap<Integer, HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>> flowDataReques)
  {
    boolean stuffWasWritten = false;
    Set<Integer> zones = flowDataReques.keySet();
    
    for (Integer curZone: zones)
    {
      HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> zoneData = flowDataReques.get(curZone);
      Set<String> nodeSerials = zoneData.keySet();
      
      for (String curSerial: nodeSerials)
      {
        DiffuserNode dn = (DiffuserNode) getNode(curSerial, 10);
        
        if (dn != null)
        {
          HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>> nodeData = zoneData.get(curSerial);
          Set<Integer> nodeTypes = nodeData.keySet();
          
          for (Integer curNodeType: nodeTypes)
          {
            HashMap<Integer, HashMap<Integer, Object>> sdos = nodeData.get(curNodeType);
            Set<Integer> sdoIndexes = sdos.keySet();
            
            for (Integer curSdoIndex: sdoIndexes)
            {
              HashMap<Integer, Object> fields = sdos.get(curSdoIndex);
              
              Double minFlow = (Double) fields.get(1);
              Double maxFlow = (Double) fields.get(2);
              Boolean pressurePresent = (Boolean) fields.get(3);
              Boolean pressureDist = (Boolean) fields.get(4);
              Boolean minControl = (Boolean) fields.get(5);
              Boolean maxControl = (Boolean) fields.get(6);
              
              // only write when something differs from the node
              if (dn.getMinFlow() == minFlow.doubleValue() && dn.getMaxFlow() == maxFlow.doubleValue()
                  && dn.isPressureEnabled() == pressurePresent.booleanValue()
                  && dn.isPressureDistributeEnabled() == pressureDist.booleanValue()
                  && dn.isMinimumFlowControlEnabled() == minControl.booleanValue()
                  && dn.isMaximumFlowControlEnabled() == maxControl.booleanValue())
                continue;
              
              requestSdoRequestSingleWrite(dn, 35, 1, minFlow);
              requestSdoRequestSingleWrite(dn, 35, 2, maxFlow);
              requestSdoRequestSingleWrite(dn, 35, 3, pressurePresent);
              requestSdoRequestSingleWrite(dn, 35, 4, pressureDist);
              requestSdoRequestSingleWrite(dn, 35, 5, minControl);
              requestSdoRequestSingleWrite(dn, 35, 6, maxControl);
              
              if (!stuffWasWritten)
                stuffWasWritten = true;
            }
          }
        }
      }
    }
    
    boolean nowStuffWasWritten = resetMotorLimits();
    
    if (!stuffWasWritten && nowStuffWasWritten)
      stuffWasWritten = true;
    
    return stuffWasWritten;
  }
}
