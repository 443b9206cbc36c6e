package za.co.tellalix.bacs.net.mlm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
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
import za.co.tellalix.bacs.net.message.MappingTableMessage;
import za.co.tellalix.bacs.net.message.McCommsManager;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharTimer;
import za.co.tellalix.tools.Worker;
import za.co.tellalix.tools.Ref;
import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.routing.RouteTableEntry;
import za.co.tellalix.bacs.net.routing.To;
import za.co.tellalix.tools.LharFtpUploader;
import za.co.tellalix.bacs.net.mlm.flash.FileParser;
import za.co.tellalix.bacs.net.mlm.flash.FlashUpdater;
import java.util.Set;
import za.co.tellalix.bacs.net.data.Cdo;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.Pdo;
import za.co.tellalix.bacs.net.data.SdoResponse;
import za.co.tellalix.bacs.net.data.Udo;
import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.event.ConnectionStateEvent;
import za.co.tellalix.bacs.net.hw.GenericCommsConnection;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import java.io.IOException;
import java.security.InvalidParameterException;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import za.co.tellalix.bacs.net.McuUtils.Configuration;
import za.co.tellalix.bacs.net.McuUtils.Version.Hardware;
import za.co.tellalix.bacs.net.data.DataField;
import za.co.tellalix.bacs.net.data.DataFieldList;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.SdoList;
import za.co.tellalix.bacs.net.hw.mstp.McuMstpConnection;
import za.co.tellalix.bacs.net.message.BinDatablockBacsMessageManager;
import za.co.tellalix.bacs.net.message.McCommsManagerBinDatablock;
import za.co.tellalix.tools.LharHttpDownloader;
import za.co.tellalix.tools.LharNetwork;
import za.co.tellalix.tools.LharWebPageParser;
import za.co.tellalix.tools.LharXmlSerializer;
import za.co.tellalix.bacs.net.hw.CommsReceiver;
import za.co.tellalix.bacs.net.hw.CommsSender;
import za.co.tellalix.bacs.net.hw.tcp.TcpIpConnection;
import za.co.tellalix.bacs.net.hw.udp.McuUdpConnection;
import za.co.tellalix.bacs.net.hw.udp.UdpConnection;
import za.co.tellalix.bacs.net.hw.usb.UsbConnection;
import za.co.tellalix.bacs.net.message.AsciiBacsMessageManagerTCP;
import za.co.tellalix.bacs.net.message.AsciiBacsMessageManagerUSB;
import za.co.tellalix.bacs.net.message.AsciiBacsMessageRxWorker;
import za.co.tellalix.bacs.net.message.McCommsManagerAscii;
import za.co.tellalix.bacs.net.data.FanCoilPdo2;
import java.util.Timer;
import java.util.TimerTask;
import za.co.tellalix.bacs.net.hw.WinUsb;
import za.co.tellalix.bacs.net.data.enums.ModeCo2RhtOverride;
import java.util.EventObject;

/**
 * JAXB maps the class with its elements in alphabetical order. Fields marked XmlTransient (timers,
 * listeners, the comms manager, the event queue) are left out of the XML, so clone and
 * unmarshalled copies come without them, and afterUnmarshal must relink the zones' node groups to
 * nodes by serial.
 */
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlRootElement
public class MasterController extends Worker implements
      Channel.ChannelUpdateEventListener,
      Channel.ChannelRequestEventListener,
      McCommsManager.McCommsUpdateEventListener,
      ConnectionStateListener {

	/**
	 * setErrorOrInfoDetected treats FLOW_COEF_INFO and CONFIG_FILE_INFO as information that only
	 * stores a version field. Every other value is logged and fired to update listeners as an
	 * errorDetected event whose data array starts with the type.
	 */
	public enum ErrorOrInfoType {
		RX_SDO_REQUEST, CONFIG_FILE_WRONG, CONFIG_FILE_INFO, FLOW_COEF_WRONG, FLOW_COEF_INFO, DEFAULT, TOO_MANY_SDOS, TOO_MANY_QUICK_RESETS
	};

   /**
    * Listeners are kept in masterControllerRequestEventListeners. Only the route-table variant is
    * invoked in this class, and it runs on the worker thread after being queued.
    */
   interface MasterControllerRequestEventListener {
      void masterControllerRequestEventChangeRequest(Object source, Channel channel, Node node, AddrType addrType,
            SdoRequest sdoRequest, boolean sendNow);

      void masterControllerRequestEventChangeRequest(Object source, RouteTable table);

      void masterControllerRequestEventChangeRequest();
   }

   /**
    * changedState has only the flags set that describe what just changed. newState is a clone of
    * the full state taken when the event was queued, and data depends on the event: the uuid by
    * default, a ResetEntry, a progress list, an error array, a channel number or this controller.
    */
   public interface MasterControllerUpdateEventListener {
      void masterControllerUpdateEvent(MasterControllerState changedState, MasterControllerState newState,
            Object data, MasterController masterController);
   }

   @XmlTransient
   private static LharLogger logger = new LharLogger(MasterController.class);

   /**
    * Range of a channel's percentage in the progress lists built by updateChannelProgress and
    * timerRequestProgressTick.
    */
   public static final int progressMinValue = 0;
   public static final int progressMaxValue = 100;
   /**
    * Progress value sent for each enabled, active channel while a connection is being set up or a
    * sync starts; updateChannelProgress uses -2 for channels to skip, matching
    * progressChannelConnecting's neighbour progressChannelIgnore.
    */
   public static final int progressChannelConnecting = -1;
   public static final int progressChannelIgnore = -2;

   /**
    * Cleared and rebuilt by constructZones and cleared on channel resets and reset detection.
    * getZones hands out this same live list, not a copy, so callers see later rebuilds.
    */
   @XmlElementWrapper(name = "zones")
   @XmlElement(name = "zone")
   private CopyOnWriteArrayList<Zone> zones;
   /**
    * Identifies the controller; constructors copy the given UUID through its string form into a
    * new, equal instance.
    */
   public UUID uuid;
   private FeatureSet features;
   @XmlTransient
   private Vector<MappingTableMessage> mcuMT;
   @XmlElementWrapper(name = "channels")
   @XmlElement(name = "channel")
   public Channel[] channels;
   @XmlElement(required = true)
   private DeviceAddress remoteAddress;
   private String usbSerialNumber;
   public int routeTableMaxEntries;
   /**
    * Route table handed to startSave and later sent by requestSaveRouteTable.
    */
   public RouteTable savedRouteTable;
   /**
    * Last route table accepted by mcCommsUpdateEventRouteTable; constructZones merges zones along
    * its entries.
    */
   public RouteTable reportedRouteTable;
   /**
    * Number of progress slots in each progress list, independent of how many channels exist.
    */
   public static final int MAX_CHANNEL_COUNT=4;
   private int progress;

   /**
    * Shared state changed by the set...State methods. Listeners never get this instance directly:
    * fireMasterControllerUpdateEvent queues a clone of it.
    */
   public MasterControllerState state = new MasterControllerState();

   @XmlTransient
   private List<MasterControllerRequestEventListener> masterControllerRequestEventListeners;
   @XmlTransient
   private List<MasterControllerUpdateEventListener> masterControllerUpdateEventListeners;

   /**
    * Set by the create...Connection methods; start, stop, the sync methods and every send go
    * through it.
    */
   @XmlTransient
   public McCommsManager mcCommsManager;

   /**
    * Bounded to EVENT_Q_SIZE entries; offerToFireEventQueue drops a Runnable with a warning when
    * the queue is full, and do_work takes them in order.
    */
   @XmlTransient
   private ArrayBlockingQueue<Runnable> fireEventQueue;

   /**
    * Repeats every second while running (first tick 2 s after start) and reports per-channel
    * progress during sync or save.
    */
   @XmlTransient
   private LharTimer timerRequestProgress;
   /**
    * Fires every second after start and announces activity while the active flag is set.
    */
   @XmlTransient
   private LharTimer timerActivity;
   /**
    * Rescheduled to 2 s by every incoming data object; when it fires, active is cleared.
    */
   @XmlTransient
   private LharTimer timerActivityTimeout;

   /**
    * Guards stopRequested so dispose and do_work agree on when the worker thread may stop.
    */
   private final Object LockStopRequested = new Object();

   @XmlTransient
	boolean stopRequested = false;
	/**
	 * True while data objects keep arriving; set in mcCommsUpdateEventDataObject and cleared by
	 * the activity timeout.
	 */
	private boolean active;

   /**
    * Capacity of fireEventQueue; a burst of more pending events than this drops the extra ones.
    */
   private final int EVENT_Q_SIZE = 180;

   /**
    * Reset entries built from reset CDOs; after each add the oldest entry is removed once the list
    * exceeds 100.
    */
   private ArrayList<ResetEntry> resetEntries;
   /**
    * Per-channel enable flags indexed like channels; startAutoSync and the create...Connection
    * methods read one entry for each channel, so the array must be at least as long as channels.
    */
   private Boolean[] enabledChannels = null;
   private boolean useHttpRequest = false;
   /**
    * Limit for connect/disconnect requests; not read in the code shown here.
    */
   private static final int MAX_CONNECT_DISCONNECT_REQUESTS = 20;
   static final int MAX_TCP_ASCII_MSG_SIZE = 512;
   @XmlTransient
   public boolean mustDoSave = false;
   /**
    * Set whenever a route table arrives, accepted or ignored; mcCommsUpdateEventChannelState
    * clears it and fires doneOkOnAllChannels once every channel reports DONE_OK.
    */
   private boolean routingTableWasReceivedTemp;
   @XmlTransient
   private LharTimer timerGroupDataFieldRequests = null;
   /**
    * Guards sendData between requestSdoRequestSingleWrite callers and the grouping timer tick.
    */
   @XmlTransient
   private final Object LockDataFieldsWrite = new Object();
   /**
    * Pending writes keyed serial, then type code, then SDO index, then field index; created on the
    * first request and set back to null after each flush.
    */
   private SendData sendData;
   /**
    * MCU config version from a CONFIG_FILE_INFO report, stored as the reported number divided by
    * 100; null until one arrives and reset by setup.
    */
   public Float mcuConfigVersion = null;
   public Integer mcuFlowCoefVersion = null;
   @XmlTransient
   public boolean firmwareUpdateRequired = false;
   /**
    * Shared by all instances. When true, connect treats the config and flow coefficient checks as
    * ignored and skips the webpage read, and isMcuAlive settles on the ping result alone.
    */
   public static boolean skipPingAndWebpageReadOnConnect = false;
   /**
    * Shared by all instances; each update event fired by a USB controller copies that controller's
    * syncing flag here.
    */
   public static volatile Boolean usbConnectionBusySyncing = false;

	/**
	 * Used by JAXB; the name carries "???" because no address is known yet. Channels, timers, the
	 * event queue and the listener lists stay unset until setup runs.
	 */
	public MasterController() {
		super(MasterController.class.getSimpleName() + "???");
	}

   /**
    * Builds one Channel per channel the address supports, each tagged with the address, before
    * setup wires timers and listeners to them.
    */
   public MasterController(UUID uuid, DeviceAddress remoteAddress, Boolean[] enableChannels, boolean useHttpRequest) {
      super("MasterController (" + remoteAddress.toString() + ")");
      // Round trip through the string form yields a separate UUID equal to the argument.
      this.uuid = UUID.fromString(uuid.toString());
      this.remoteAddress = remoteAddress;
      reportedRouteTable = new RouteTable();
      mcuMT = new Vector<MappingTableMessage>();
      zones = new CopyOnWriteArrayList<Zone>();
      channels = new Channel[remoteAddress.getMaxChannels()];
      for (int k = 0; k < channels.length; k++) {
         channels[k] = new Channel(k, remoteAddress.getAddress());
      }
      setup(enableChannels, useHttpRequest, remoteAddress);
   }

   /**
    * Re-initialises runtime parts so it can also run on an unmarshalled or cloned instance: it
    * replaces the feature set, timers, event queue, listener lists and reset entries, and clears
    * state and zones. Any Runnables still queued are discarded with the old queue.
    */
   public void setup(Boolean[] enabledChannels, boolean useHttpRequest, DeviceAddress remoteAddress) {
      mcuConfigVersion = null;
      this.enabledChannels = enabledChannels;
      this.useHttpRequest = useHttpRequest;
      this.remoteAddress = remoteAddress;
      // The single-entry array replaces only the parameter, after the field has taken the caller's
      // array, so for USB it only steers the channel-count check below.
      if (remoteAddress.connectionType == ConnectionType.USB) {
         enabledChannels = new Boolean[] { true };
      }
      features = new FeatureSet();
      // The channel array is rebuilt when the count differs, sized from the address rather than
      // from the enable array; existing channels and their nodes are dropped.
      if (enabledChannels.length != channels.length) {
         channels = new Channel[remoteAddress.getMaxChannels()];
         for (int k = 0; k < channels.length; k++) {
            channels[k] = new Channel(k, remoteAddress.getAddress());
         }
      }
      // Each channel, old or rebuilt, is reset through its own setup before listeners are
      // attached.
      for (int i = 0; i < channels.length; i++) {
         Channel curChannel = channels[i];
         curChannel.setup();
      }
      fireEventQueue = new ArrayBlockingQueue<Runnable>(EVENT_Q_SIZE);
      // Timers are created here but not scheduled; start and the write requests reschedule them.
      timerRequestProgress = new LharTimer("timerRequestProgress (" + remoteAddress + ")", new Runnable() {
         public void run() {
            timerRequestProgressTick();
         }
      });
      timerActivity = new LharTimer("timerActivity (" + remoteAddress + ")", new Runnable() {
         public void run() {
            timerActivityTick();
         }
      });
      timerActivityTimeout = new LharTimer("timerActivityTimeout (" + remoteAddress + ")", new Runnable() {
         public void run() {
            timerActivityTimeoutTick();
         }
      });
      Runnable r = new Runnable() {
         public void run() {
            timerGroupDataFieldRequestsTick();
         }
      };
      timerGroupDataFieldRequests = new LharTimer("timerGroupDataFieldRequests", r);
      // Registers this controller for channel updates and requests so channel changes and send
      // requests come back through the channel... callbacks.
      for (int k = 0; k < channels.length; k++) {
         channels[k].addChannelUpdateEventListener(this);
         channels[k].addChannelRequestEventListener(this);
      }
      masterControllerUpdateEventListeners = new CopyOnWriteArrayList<MasterControllerUpdateEventListener>();
      masterControllerRequestEventListeners = new CopyOnWriteArrayList<MasterControllerRequestEventListener>();
      resetEntries = new ArrayList<ResetEntry>();
      // Both state flags and zones start empty; zones are rebuilt once a route table is accepted.
      state.clear();
      zones.clear();
   }

   /**
    * Fires resetCdoReceived with the new entry as data so listeners can show the reset.
    */
   private void setResetEntryAddedUpdate(ResetEntry re) {
      MasterControllerState changedState = new MasterControllerState();
      changedState.resetCdoReceived = true;
      fireMasterControllerUpdateEvent(changedState, state, re);
   }

   /**
    * data holds one progress value per slot followed by a message string, the layout
    * timerRequestProgressTick and updateChannelProgress build.
    */
   private void setProgressUpdate(ArrayList<Object> data) {
      MasterControllerState changedState = new MasterControllerState();
      changedState.progressUpdate = true;
      fireMasterControllerUpdateEvent(changedState, state, data);
   }

   /**
    * Reschedules itself first, so the one-second cycle continues regardless of what the rest of
    * the tick does.
    */
   protected void timerRequestProgressTick() {
      timerRequestProgress.reschedule(1000);
      String msg;
      boolean fireEvent;
      ArrayList<Object> data;
      // Progress is only reported while syncing or saving; other ticks do nothing beyond
      // rescheduling.
      if (state.syncing || state.saving) {
         msg = Messages.getString("MasterController.13"); //$NON-NLS-1$
         fireEvent = false;
         data = new ArrayList<Object>();

         // Always walks MAX_CHANNEL_COUNT slots so the list layout stays fixed. Example: channel 0
         // active at 40 %, channel 1 enabled but inactive, no channels 2 and 3 gives [40, 0, 0, 0,
         // msg] where msg ends with "Ch:1-40%  Ch:2-p%  " using channel 1's own percentage p.
         for (int i = 0; i < MAX_CHANNEL_COUNT; i++) {
            Channel curChannel = this.getChannel(i);
            if (curChannel != null) {
               if (curChannel.isEnabled()) {
                  Ref<Boolean> hasProgressToShow = new Ref<Boolean>(false);
                  // hasProgressToShow is set by the channel; its percentage is placed in the list
                  // only when the channel is active, yet the message shows it either way.
                  int percProgress = curChannel.getBlockSendingProgressAsPerc(hasProgressToShow);
                  if (curChannel.isActive()) {
                     data.add(percProgress);
                  } else {
                     data.add(0);
                  }
                  msg += String.format("Ch:%s-%s%%  ", curChannel.getNumber() + 1, percProgress); //$NON-NLS-1$
                  // The event is fired only if at least one enabled channel has progress to show,
                  // which keeps idle ticks silent.
                  if (hasProgressToShow.get()) {
                     fireEvent = true;
                  }
               } else {
                  data.add(0);
               }
            } else {
               data.add(0);
            }
         }
         data.add(msg); // add the msg string at the end
         if (fireEvent) {
            setProgressUpdate(data);
         }
      }
   }

	/**
	 * Reschedules to one second and, while data keeps arriving, fires an activity event each time.
	 */
	protected void timerActivityTick() {
      timerActivity.reschedule(1000);
      if (active) {
         setOneSectionActiveAnnounceState();
      }
   }

	/**
	 * Runs 2 s after the last data object; the next activity tick then stops announcing.
	 */
	protected void timerActivityTimeoutTick() {
      active = false;
   }
	
	/**
	 * Comes from the remote address, so it is known before any connection exists.
	 */
	public ConnectionType getConnectionType() {
      return remoteAddress.connectionType;
   }

	public boolean isConnected() {
      return true;
	}

	/**
	 * starts an auto sync on all enabled Channels
	 */
   public synchronized void startAutoSync(boolean doBasicSync) {
      // Takes every channel index whose enable flag is true; getChannelCount bounds the loop, so
      // enabledChannels needs an entry for each channel.
      ArrayList<Integer> channelsToStart = new ArrayList<Integer>();
      for (int i = 0; i < this.getChannelCount(); i++) {
         if (enabledChannels[i]) {
            channelsToStart.add(i);
         }
      }
      this.startAutoSync(doBasicSync, channelsToStart);
   }

	/**
	 * auto decides which Channel data must be downloaded
	 */
   public synchronized void startAutoSync(final boolean doBasicSync, final ArrayList<Integer> channelsToStart) {
      // The checks run later on the worker thread, so they see the state at that time, not at the
      // call. A sync already done or in progress makes the queued run do nothing.
      Runnable r = new Runnable() {
         public void run() {
            if (state.initDone) {
               if (state.synched || state.syncing) {
                  return;
               }
               // Clearing routingTableReceived lets the route table that follows this sync be
               // accepted again.
               clearRoutingTableReceivedState();
               setSyncStartState();

               logger.writeInfo("start auto sync..."); //$NON-NLS-1$
               for (Integer curChannelArrayIndex : channelsToStart) {
                  // A false return from the comms manager means it did not start the sync itself,
                  // so the channel is told to start one with the force flag set.
                  boolean forceSyncRequest = !mcCommsManager.startAutoSync(curChannelArrayIndex);
                  if (forceSyncRequest) {
                     channels[curChannelArrayIndex].startSync(doBasicSync, forceSyncRequest);
                  }
               }
            } else {
               reportWrongState();
            }
         }
      };
      // Queued instead of run directly so the work happens on the worker thread in order with
      // other events.
      this.offerToFireEventQueue(r); //schedule the run event  
   }
   
	/**
	 * force Request so that all Channels download Data, even if they
	 * have no changes
	 */
   public synchronized void startSync(final boolean doBasicSync) {
      // Unlike startAutoSync this ignores the synched and syncing flags and covers every channel
      // index, enabled or not.
      Runnable r = new Runnable() {
         public void run() {
            if (state.initDone) {
               clearRoutingTableReceivedState();
               setSyncStartState();

               logger.writeInfo("start sync..."); //$NON-NLS-1$
               for (int i = 0; i < channels.length; i++) {
                  // Same rule as the auto sync: a false return makes the channel start a forced
                  // sync.
                  boolean forceSyncRequest = !mcCommsManager.startSync(i);
                  if (forceSyncRequest) {
                     channels[i].startSync(doBasicSync, forceSyncRequest);
                  }
               }
            } else {
               reportWrongState();
            }
         }
      };
      this.offerToFireEventQueue(r); //schedule the run event    
   }

	/**
	 * Logs a warning and fires errorDetected with the data array [DEFAULT, "Wrong state"], the
	 * same shape setErrorOrInfoDetected uses.
	 */
	private void reportWrongState() {
      String message = "Wrong state"; //$NON-NLS-1$
      logger.writeWarning(message);
      Object[] data = new Object[] { ErrorOrInfoType.DEFAULT, message };
      MasterControllerState changedState = new MasterControllerState();
      changedState.errorDetected = true;
      fireMasterControllerUpdateEvent(changedState, state, data);
   }

	/**
	 * Send current saved config
	 * to Channels
	 */
   public synchronized void  startSave(
         HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> channelLoopsToSet, RouteTable routableToSave) {
      // The route table is stored even when the state check below refuses the save, and
      // requestSaveRouteTable later sends whatever is stored.
      savedRouteTable = routableToSave;

      // Saving needs init done and a finished sync; otherwise the call has no further effect and
      // no event is fired.
      if (state.initDone && state.synched) {
         clearRoutingTableReceivedState();
         setSaveStartState();
         // An empty map ends the save at once, which also sends the stored route table through
         // setSaveDoneState(true).
         if (channelLoopsToSet.size() > 0) {
            features.isRouting();

            // channelLoopsToSet is keyed by channel array index; a channel with no entry receives
            // null from the map.
            for (int k = 0; k < channels.length; k++) {
               HashMap<String, HashMap<Integer, Integer>> nodeLoopsToSet = channelLoopsToSet.get(k);
               channels[k].startSave(nodeLoopsToSet);
            }
         } else {
            setSaveDoneState(true);
         }
      }
   }

   /**
    * The changed flag is always set, while the state takes the argument, so listeners learn both
    * that connecting began and that it ended. Progress is then set to connecting for each enabled,
    * active channel.
    */
   private void setConnectingState(boolean connecting) {
      MasterControllerState changedState = new MasterControllerState();
      changedState.connecting = true;
      state.connecting = connecting;
      fireMasterControllerUpdateEvent(changedState, state);

      updateChannelProgress(MasterController.progressChannelConnecting);
   }

   /**
    * The controller itself is the event data, so listeners can tell which instance is going away.
    */
   private void setDisposingState() {
      MasterControllerState changedState = new MasterControllerState();
      changedState.disposing = true;
      state.disposing = true;
      fireMasterControllerUpdateEvent(changedState, state, this);
   }

	/**
	 * Runs on the worker thread from the Runnable queued by requestStart. The listener is added
	 * before mcCommsConnect so events raised while connecting reach this object; progress
	 * reporting starts 2 s later.
	 */
	@Override
   public synchronized void start() {
      timerActivity.reschedule(1000);
      mcCommsManager.addMcCommsEventListener(this);
      for (int i = 0; i < channels.length; i++) {
         channels[i].start();
      }
      mcCommsManager.mcCommsConnect();
      timerRequestProgress.reschedule(2000);
   }
   
	/**
	 * Cancels all four timers before the comms manager is detached and disconnected, so no tick
	 * runs against a stopped connection; the channels are stopped last.
	 */
	@Override
   public synchronized void stop() {
      logger.writeInfo();
      timerRequestProgress.cancel();
      timerActivity.cancel();
      timerActivityTimeout.cancel();
      timerGroupDataFieldRequests.cancel();
      if (mcCommsManager != null) {
         mcCommsManager.removeMcCommsAsciiListener(this);
         mcCommsManager.mcCommsDisconnect();
      }
      for (int i = 0; i < channels.length; i++) {
         channels[i].stop();
      }
   }

   /**
    * super.start starts the worker thread that drains fireEventQueue; without it the queued start
    * Runnable would never run. A pending stop blocks a new start until do_work clears the flag.
    */
   private synchronized void requestStart() {
      if (!stopRequested) {
         super.start(); //make sure the Thread is running
         setConnectingState(true);

         Runnable r = new Runnable() {
            public void run() {
               start();
            }
         };
         offerToFireEventQueue(r); //schedule the run event
      } else {
         logger.writeWarning("busy stopping, cannot start now"); //$NON-NLS-1$
      }
   }

	public String getAddressString() {
		return remoteAddress.toString();
	}

	public DeviceAddress getAddress() {
		return remoteAddress;
	}

	/**
	 * Takes a 0-based array index. An index at or beyond the channel count yields null instead of
	 * throwing.
	 */
	public Channel getChannel(int pChannelId) {
      Channel retch = null;
      if (pChannelId < getChannelCount()){
         retch = channels[pChannelId];
      }
      return retch;
   }

	public int getChannelCount(){
	   return channels.length;	   
	}

   /**
    * Sends to every channel; -1 is the all-channels marker of the overload below.
    */
   public void sendCommand(NetworkRequestType nrt) {
      this.sendCommand(nrt, -1);
   }
   
   /**
    * channel is 1-based here (matched against k + 1) or -1 for all. Before init is done, nothing
    * is sent; the message and a stack trace are logged instead.
    */
   public void sendCommand(NetworkRequestType nrt, int channel) {
      if (state.initDone) {
         logger.writeInfo(nrt + " [" + getAddressString() + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         for (int k = 0; k < channels.length; k++) {
            if (channel == -1 || channel == k + 1) {
               channels[k].requestCommand(nrt);
            }
         }
      } else {
         String msg = "Try to reset at state " + state;
         logger.writeInfo(msg);
         Exception e = new IllegalStateException();
         logger.writeWarningInSingleLine(e);
      }
   }
	
   private void fireMasterControllerRequestEvent(Channel channel, Node node, AddrType addrType, SdoRequest sdoRequest,
         boolean sendNow, NetworkRequestType nrt) {
   }

   /**
    * Non-blocking: offer returns false on a full queue and the Runnable is lost, with only a
    * warning logged.
    */
   private void offerToFireEventQueue(Runnable r) {
      if (!fireEventQueue.offer(r)) {
         logger.writeWarning(this.getClass().getSimpleName() + " fire event queue full!!! size=" + fireEventQueue.size()); //$NON-NLS-1$
      }
   }
	
   /**
    * Listeners are called on the worker thread. Inside the Runnable, this refers to the Runnable
    * itself, and that is the source listeners receive.
    */
   private void fireMasterControllerRequestEvent(final RouteTable table) {
      if (masterControllerRequestEventListeners != null) {
         Runnable r = new Runnable() {
            public void run() {
               Iterator<MasterControllerRequestEventListener> iterator = masterControllerRequestEventListeners
                     .iterator();
               while (iterator.hasNext()) {
                  iterator.next().masterControllerRequestEventChangeRequest(this, table);
               }
            }
         };
         this.offerToFireEventQueue(r); //schedule the run event
      }
   }

   /**
    * Runs on the worker thread and calls each listener in turn; an exception from one listener
    * stops the rest and ends the current Runnable.
    */
   private void fireMasterControllerUpdateEventWithoutRun(MasterControllerState changedState,
         MasterControllerState newState, Object data, boolean showDebugMessage) {
      // Activity events arrive every second while data flows, so they are kept out of the log.
      if (!changedState.activity) {
         logger.writeInfo(String.format("Changed: '%s'  New State: '%s'", changedState, newState.toString())); //$NON-NLS-1$
      }

      if (masterControllerUpdateEventListeners != null) {
         Iterator<MasterControllerUpdateEventListener> iterator = masterControllerUpdateEventListeners.iterator();
         while (iterator.hasNext()) {
            iterator.next().masterControllerUpdateEvent(changedState, newState, data, this);
         }
      }
   }

   private void fireMasterControllerUpdateEvent(MasterControllerState changedState,
         MasterControllerState newState) {
      fireMasterControllerUpdateEvent(changedState, newState, true);
   }
   
   /**
    * Supplies the uuid as the event data; the showDebugMessage argument is not passed on.
    */
   private void fireMasterControllerUpdateEvent(MasterControllerState changedState, MasterControllerState newState, boolean showDebugMessage) {
      fireMasterControllerUpdateEvent(changedState, newState, this.uuid); //by default fire uuid
   }
   
	private void fireMasterControllerUpdateEvent(MasterControllerState changedState, MasterControllerState newState, Object data) {
		fireMasterControllerUpdateEvent(changedState, newState, data, true);
	}

	/**
	 * The USB flag is updated on the caller's thread before queuing. newState is cloned now so
	 * listeners see the state as it was at this call, not as later changes leave it.
	 */
	private void fireMasterControllerUpdateEvent(final MasterControllerState changedState, MasterControllerState newState, final Object data, final boolean showDebug) {
		try {
			if (this.remoteAddress.connectionType==ConnectionType.USB){
				MasterController.usbConnectionBusySyncing = this.state.syncing;
			}
			if (masterControllerUpdateEventListeners != null) {
				final MasterControllerState cloneNewState = newState.clone();
				Runnable r = new Runnable() {
					public void run() {
						fireMasterControllerUpdateEventWithoutRun(changedState, cloneNewState, data, showDebug);
					}
				};
				this.offerToFireEventQueue(r); //schedule the run event
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/** Throws any throwable on unchanged, checked or not (the form @SneakyThrows gives). */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The cast to the type variable is erased at run time, so the original throwable is thrown
		// as it is and the compiler accepts a checked type without a throws clause.
		throw (T) thrown;
	}

   /**
    * Builds default zones from every channel's loops: each loop with groups goes to the zone
    * lookupDefaultZone gives it, and groups in loop 0 are gathered per channel into zone 0.
    */
   private synchronized void autoZones() {
      Vector<Loop> zerolps = new Vector<Loop>();
      Loop zerolp = null;
      int zoneId = 1;
      int loopId = 0;
      int ch;
      for (int k = 0; k < channels.length; k++) {
         // A fresh holder per channel collects that channel's loop-0 groups; its loop number is
         // later set to the 1-based channel number.
         zerolp = new Loop(0);
         loopId = 0;
         ch = k;
         Vector<Loop> chlps = channels[k].getAllLoops();
         for (int i = 0; i < chlps.size(); i++) {
            Loop currentlp = chlps.get(i);
            loopId = currentlp.getLoopNumber();

            if (loopId != -1 && ch != -1) {
               if (currentlp.getNumGroups()> 0) {
                  // Groups in loop 0 get zone and zone loop 0 and skip the default mapping.
                  if (loopId == 0) {
                     for (int j = 0; j < currentlp.getNumGroups(); j++) {
                        NodeGroupBase zng = currentlp.getNodeGroupByArrayIndex(j);
                        zng.setZoneLoop(0);
                        zng.setZone(0);
                        zerolp.addZnNodeGroup(zng);
                     }
                     continue;
                  }
                  // Example: channel index 1, loop 3 gives zone 18; each of the loop's groups
                  // records loop 3 and zone 18 before the loop is added.
                  zoneId = lookupDefaultZone(ch, loopId);
                  for (int j = 0; j < currentlp.getNumGroups(); j++) {
                     currentlp.getNodeGroupByArrayIndex(j).setZoneLoop(loopId);
                     currentlp.getNodeGroupByArrayIndex(j).setZone(zoneId);
                  }
                  addLoopToZone(zoneId, currentlp);
                  zoneId++;
               }
            }
         }
         // Only channels that had loop-0 groups contribute, so zone 0 holds one loop per such
         // channel.
         if (zerolp.getNumGroups()> 0) {
            zerolp.setLoopNumber(k + 1);
            zerolps.add(zerolp);
         }
      }
      // Zone 0 is appended after all numbered zones, so its array index is the last one.
      if (zerolps.size()> 0) {
         Zone z = new Zone(0, zerolps);
         zones.add(z);
      }
   }

	/**
	 * Each channel index owns a block of 15 zone numbers: index 0 maps loop n to n, 1 to 15 + n, 2
	 * to 30 + n, 3 to 45 + n. Example: index 2, loop 4 gives 34. Loop 0 or any other channel index
	 * gives 0.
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
	 * Rebuilds zones from scratch: default zones first, then for each reported route entry the
	 * zone holding the entry's target loop is merged into the zone holding its source loop.
	 */
	public synchronized void constructZones() {
		zones.clear();
		autoZones();
		// Zone array indexes are looked up again for every entry, because each merge removes a
		// zone and shifts the indexes after it.
		for (int rti = 0, end = reportedRouteTable.size(); rti < end; ++rti) {
			RouteTableEntry curRte = reportedRouteTable.get(rti);
			int fromch = curRte.from.channel;
			int fromlp = curRte.from.loop;
			int toch = curRte.to.channel;
			int tolp = curRte.to.loop;
			int tozn = curRte.to.zone;
			int unusedIndex = 0 + 7;
			// These are list indexes, not zone numbers; -1 means no zone holds that channel and
			// loop.
			int fromZoneNumberIndex = getZoneNumberFromChannelAndLoop(fromch, fromlp);
			int toZoneNumberIndex = getZoneNumberFromChannelAndLoop(toch, tolp);
			// The number the merged zone should carry is derived from the source channel and loop
			// with the same 15-per-channel rule as lookupDefaultZone; the entry's own target zone
			// value is replaced. Example: source channel 1, loop 2 gives 17.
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
			// Entries whose loops have no zone, or already share one, change nothing.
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
	 * Moves every node group of the zone at addZoneIdx into the zone at toZoneIdx, removes the
	 * emptied zone and then renumbers the receiving zone to newzonenr.
	 */
	public synchronized void addZoneToZone(int addZoneIdx, int toZoneIdx, int newzonenr) {
		Zone addzone = this.zones.get(addZoneIdx);
		Zone tozone = this.zones.get(toZoneIdx);
		int addznnr = addzone.getZoneId();
		int toznnr = tozone.getZoneId();
		// Inside a zone, loops are grouped by channel: loop number equals the node group's channel
		// + 1, and a missing per-channel loop is created on demand.
		for (int i = 0; i < addzone.getLoops().size(); ++i) {
			for (int j = 0; j < addzone.getLoops().get(i).getNumGroups(); ++j) {
				NodeGroupBase curNodeGroup = addzone.getLoops().get(i).getNodeGroupByArrayIndex(j);
				if (curNodeGroup != null) {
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
		// tozone is held by reference, so the index shift caused by the removal does not affect
		// it.
		this.zones.remove(addZoneIdx);
		// If another zone already carries newzonenr, that zone takes the merged zone's old number,
		// so numbers stay unique. Example: tozone 5, addzone 16, newzonenr 2 held by another zone:
		// that zone becomes 16 and tozone becomes 2.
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
	 * Creates the zone when no zone has this id, then files each of the loop's node groups under
	 * the zone loop for its 1-based channel.
	 */
	public synchronized void addLoopToZone(int zoneid, Loop pLoop) {
		if (isZoneUsed(zoneid) == -1) {
			Zone z = new Zone(zoneid);
			this.zones.add(z);
		}
		int zidx = getZoneArrayIndex(zoneid);
		if (zidx != -1) {
			for (int j = 0; j < pLoop.getNumGroups(); ++j) {
				NodeGroupBase ng = pLoop.getNodeGroupByArrayIndex(j);
				if (ng != null) {
					// Node group channels are 0-based; zone loops are numbered by channel + 1, so
					// channel 0 goes to zone loop 1.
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
	 * Returns the position in the zone's loop list of the loop numbered ch, or -1; ch is the
	 * 1-based channel number used as loop number inside zones.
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
	 * Builds a running index across channels: the group id plus the node counts of the host type
	 * on every channel with a lower array index. Example: group id 3 on channel 2 with 4 and 5
	 * such nodes on channels 0 and 1 gives 12.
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
	 * Scans every zone in list order and counts node groups with the same host type within each
	 * zone, restarting at 0 per zone. The result is the 1-based position of the group whose host
	 * serial matches, or -1. Example: zone loops holding diffuser groups A, B, C and target B
	 * gives 2.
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
					NodeGroupBase curNg = curLoop.getNodeGroupByArrayIndex(k);
					// Only groups of the searched host type advance the count, so groups of other
					// types do not shift the position.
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
					// A match ends both the group and loop scans; the check after the loop ends
					// the zone scan.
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
	 * Linear scan over all nodes of all channels; the first node with this serial and the flow
	 * type wins, null if none. The four lookups below follow the same pattern for other types.
	 */
	private FlowNode getFlowNode(String flowSerial) {
		Vector<Node> nodes = getAllNodes();
		for (Node curNode : nodes) {
			if (curNode.getSerialNumber().equals(flowSerial) && curNode.getTypeCode() == NodeType.FLOW) {
				return (FlowNode) curNode;
			}
		}
		return null;
	}

    private WallStatNode getWallstatNode(String wallSerial) {
		Vector<Node> nodes = getAllNodes();
		for (Node curNode : nodes) {
			if (curNode.getSerialNumber().equals(wallSerial) && curNode.getTypeCode() == NodeType.WALL) {
				return (WallStatNode) curNode;
			}
		}
		return null;
	}

    private LightSwitchNode getLightSwitchNode(String lsnSerial) {
		Vector<Node> nodes = getAllNodes();
		for (Node curNode : nodes) {
			if (curNode.getSerialNumber().equals(lsnSerial) && curNode.getTypeCode() == NodeType.LIGHTSWITCH) {
				return (LightSwitchNode) curNode;
			}
		}
		return null;
	}

    private OnboardMasterNode getAnalogNode(String analogSerial) {
		Vector<Node> nodes = getAllNodes();
		for (Node curNode : nodes) {
			if (curNode.getSerialNumber().equals(analogSerial) && curNode.getTypeCode() == NodeType.ONBOARDMASTER) {
				return (OnboardMasterNode) curNode;
			}
		}
		return null;
	}

    /**
     * Same scan for a diffuser-type node; public because zone and wallstat checks use it.
     */
    public DiffuserNode getDiffuser(String diffSerial) {
		Vector<Node> nodes = getAllNodes();
		for (Node curNode : nodes) {
			if (curNode.getSerialNumber().equals(diffSerial) && curNode.getTypeCode() == NodeType.DIFFUSER) {
				return (DiffuserNode) curNode;
			}
		}
		return null;
	}

    /**
     * Searches node groups in getAllNodegroups order and returns the host node of the first group
     * whose host serial matches.
     */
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
	 * No break, so with repeated ids the last match is returned; isZoneUsed returns the first.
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
	 * Despite the name, returns the zone's list index, not its number: it finds the zone whose id
	 * equals Zone.getZoneNumberFromChAndLoop(ch, lp), or -1.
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

    /**
     * Returns the list index of the first zone with this id, or -1 when the id is free.
     */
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
	 * Both serials are looked up as type 10 nodes, but only the source decides: true when the
	 * reported route table attaches some zone to the source node's zone.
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
	 * Returns the first zone that reports finding both nodes; zones that find only one of them are
	 * recorded in local flags but do not end the search.
	 */
	public synchronized Zone getZoneForDiffusers(UniqueNode srcNode, UniqueNode trgNode) {
		boolean foundSource = false;
		boolean foundSink = false;

		logger.writeFine();
		boolean foundBoth = false;
		for (Zone curZone : zones) {
			Ref<Zone.FoundIndicator> fi = new Ref<>(Zone.FoundIndicator.NotFound);
			curZone.isDifLinkInZone(srcNode, trgNode, fi);
			if (fi.get() == Zone.FoundIndicator.FoundSource) {
				foundSource = true;
			} else if (fi.get() == Zone.FoundIndicator.FoundSink) {
				foundSink = true;
			}
			if (fi.get() == Zone.FoundIndicator.FoundBoth) {
				return curZone;
			}
		}
		return null;
	}

	/**
	 * Matches each group's host serial against the diffuser serial of ng and returns the first
	 * matching zone's id, or -1.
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

    /**
     * For each target the reported route table links to this channel and loop, builds a
     * write-without-response micro message carrying the SDO, addressed to the target's channel and
     * loop with id 0.
     */
    private void updateZone(int channelNo, int loopNo, int typeCode, int id, Sdo sdo) {
		List<To> toLoops = reportedRouteTable.GetZoneLoops(channelNo, loopNo);
		for (To to : toLoops) {
			String address = getAddressString();
			MicroMessage.createMMSdoRequest(address, to.channel, to.loop, typeCode, 0,
					sdo.toIntArray(Sdo.CMD_WRITE_NO_RESPONSE));
		}
	}

	/**
	 * Returns the first zone holding a group whose host node serial equals ng's host serial, or
	 * null.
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
	 * Order matters: a channel's loops are built from its groups, so groups are cleared and
	 * regrouped first.
	 */
	private void constructGroupsAndLoops() {
		for (int k = 0; k < this.channels.length; ++k) {
			this.channels[k].clearLoopsAndNodeGroups();
			this.channels[k].groupNodes();
			this.channels[k].constructLoops();
		}
	}

	/**
	 * Zones are built from the channel loops, so loops must exist before constructZones runs.
	 */
	private void updateGroupAndLoopAndZones() {
		constructGroupsAndLoops();
		constructZones();
	}

    /**
     * Triggers a hardware reset of the unit at the remote address for its connection type.
     */
    public void hwresetOverEthernet() {
		McuData.hwreset(this.remoteAddress.getAddress(), this.remoteAddress.connectionType);
	}

    /**
     * The comms manager decides how the config file is sent; its result is passed back unchanged.
     */
    public boolean updateConfigFile() {
		boolean success = this.mcCommsManager.updateConfigFile();
		return success;
	}

	/**
	 * UDP and TCP upload the bytes by FTP as "C.flc" and then reset the unit whether or not the
	 * upload succeeded. MSTP hands the bytes to the comms manager and returns true; USB does
	 * nothing and returns true.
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
	 * Searches the zone with this id for a diffuser group whose onboard master or wallstat has SP
	 * enabled, the onboard master being checked first. The break ends only the group scan, so a
	 * later loop with a match overwrites the result: the last loop containing one wins.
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

    /**
     * Routing support comes from the feature set reported through mcCommsUpdateEventFeatureSet.
     */
    public synchronized boolean isRoutingSupported() {
		return this.features.isRouting();
	}

    public void setProgress(int progress) {
		this.progress = progress;
	}

    public int getProgress() {
		return progress;
	}

    /**
     * Sends savedRouteTable as set by the last startSave, which may be null if startSave never
     * ran.
     */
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

    /**
     * Combines all group kinds in a fixed order: diffuser, PCD, access point, then fan coil, which
     * is also the order getHostNode and others search in.
     */
    public Vector<NodeGroupBase> getAllNodegroups() {
		Vector<NodeGroupBase> allNodes = new Vector<NodeGroupBase>();
		allNodes.addAll(getDiffuserNodegroups());
		allNodes.addAll(getPcdNodegroups());
		allNodes.addAll(getAccessPointNodegroups());
		allNodes.addAll(getFanCoilNodeGroups());
		return allNodes;
	}

    /**
     * Channels are visited by array index and converted to the 1-based number the overload below
     * expects.
     */
    public Vector<DiffuserNodeGroup> getDiffuserNodegroups() {
		Vector<DiffuserNodeGroup> ngs = new Vector<DiffuserNodeGroup>();
		for (int k = 0; k < this.channels.length; ++k) {
			ngs.addAll(getDiffuserNodegroups(k + 1));
		}
		return ngs;
	}

    /**
     * channelNumber is 1-based; the result is a new vector, so callers may change it freely.
     */
    public Vector<DiffuserNodeGroup> getDiffuserNodegroups(int channelNumber)
    {
        Vector<DiffuserNodeGroup> ngs = new Vector<DiffuserNodeGroup>();
        ngs.addAll(channels[channelNumber - 1].getAllDiffuserNodeGroups());
        return ngs;
    }

    /**
     * Converts the numeric type code to its enum and collects matching groups from every channel.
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
     * channelNumber is 1-based. The channel's nodes are copied into a new vector before returning.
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
     * Concatenates each channel's nodes in channel order into a new vector.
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

    /**
     * Calls the per-channel overload once per channel, and each call scans all nodes, so the cost
     * grows with channels times nodes.
     */
    public Vector<Node> getAllNodesOfType(int nt)
    {
	Vector<Node> nodes = new Vector<Node>();
	
	for(int k=0; k<channels.length; k++)
	{
	    nodes.addAll(getAllNodesOfType(nt, k+1));
	}
	
	return nodes;
    }

    /**
     * Node channel numbers are 0-based, so a node on channel index 0 matches channelNumber 1.
     */
    public Vector<Node> getAllNodesOfType(int nt, int channelNumber)
    {
        Vector<Node> nodes = getAllNodes();
        Vector<Node> nodesOfType = new Vector<Node>();

        for(Node node : nodes)
        {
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

    /**
     * Uses the node's serial and type to find its zone.
     */
    public Zone getZoneFromNode(Node node)
    {
        return getZoneFromNode(node.generateUniqueNodeData());
    }

    public Zone getZoneFromNode(String serial, int typeCode)
    {
        return getZoneFromNode(new UniqueNode(serial, typeCode));
    }

    /**
     * Returns the first zone whose loops contain a node with the given serial and type code.
     * Exceptions while scanning are printed and yield null, and a null argument logs a warning.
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
     * Sends the request to every node in the sender's zone that has the sender's type code, the
     * sender included, each as a single-address request.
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

    /**
     * A diffuser answers for itself; any other node takes the type of the diffuser in the group
     * that holds it. -100 is the value for nodes outside every diffuser group.
     */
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

    /**
     * Same lookup as getNodesDiffuserType but for neck size in millimetres, with -100 for nodes
     * outside every diffuser group.
     */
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

    /**
     * Collects, from each diffuser group whose diffuser has this diffuser type and neck size, the
     * group's node of nodeType; groups without such a node are skipped.
     */
    private ArrayList<Node> getNodesOfNodeTypeAndDiffType(int diffType, int diffNeckSize, int nodeType)
    {
        ArrayList<Node> nodes = new ArrayList<Node>();
        Vector<DiffuserNodeGroup> allNodeGroups = this.getDiffuserNodegroups();

        for(DiffuserNodeGroup curNodeGroup : allNodeGroups)
        {
            DiffuserNode curDn = curNodeGroup.gextDiffuserNode();
            Node curNode = curNodeGroup.getNode(nodeType);
            int curDiffNeckSize = curDn.getNeckSizeMM();

            if(curDn.getDiffuserType() == diffType && diffNeckSize == curDiffNeckSize && curNode != null)
            {
                nodes.add(curNode);
            }
        }

        return nodes;
    }

    /**
     * Writes to every node of the sender's type whose group diffuser shares the sender's diffuser
     * type and neck size, each as a single-address message on that node's own channel, loop and
     * id.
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

	    // The type code sent is the original node's, which equals the target's since targets were
	    // chosen by that type.
	    mcCommsManager.sendMessage(getConnectionType() == ConnectionType.USB, cre.networkRequestType, AddrType.Single, nodeToSendTo.getChannelNumber(), loopNo, nodeTypeCode, id, cre.sdoRequest);
        }
    }

    /**
     * Routes a channel request by address type: Zone fans out through sendMessageOnZone, DiffType
     * through sendMessageOnDiffType, and every other type goes straight to the comms manager for
     * the one node. Loop, type and id stay -1 when the event has no node.
     */
    @Override
    public void channelRequestEventChange(Channel.ChannelRequestEvent cre)
    {
        fireMasterControllerRequestEvent(cre.GetChannel(), cre.node, cre.addrType, cre.sdoRequest, cre.sendNow, cre.networkRequestType);
        int loopNo = -1;
        int typeCode = -1;
        int id = -1;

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

                // ChannelLock needs the channel's poll master: it is sent with the poll master's
                // type and serial, and without a poll master nothing is sent.
                if(cre.networkRequestType == NetworkRequestType.ChannelLock)
                {
                    // The event channel's number is used as the array index here.
                    Channel channel = this.getChannel(cre.GetChannel().getNumber());
                    Ref<NodeType.NodeTypes> refPmNodeType = new Ref<NodeType.NodeTypes>(null);
                    Ref<String> refPmSerial = new Ref<String>(null);
                    channel.getPollMaster(refPmNodeType, refPmSerial);
                    int marker = 5;

                    if(refPmNodeType.get() != null)
                    {
                        mcCommsManager.sendMessage(getConnectionType() == ConnectionType.USB, cre.networkRequestType, cre.addrType, cre.GetChannel().getNumber(), loopNo, typeCode, id, cre.sdoRequest, refPmNodeType.get(), refPmSerial.get());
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

    /**
     * Starts an auto sync (not basic) for just this channel, using its number as the array index.
     */
    @Override
    public void channelRequestStartAutoSyncEventChange(Channel channel)
    {
        ArrayList<Integer> channelArrayIndexes = new ArrayList<Integer>();

        channelArrayIndexes.add(channel.getNumber());
        this.startAutoSync(false, channelArrayIndexes);
    }

    @Override
    public void channelUpdateEventLoopUpdated(Loop pLoop)
    {
    }

    /**
     * Zones are dropped on any channel reset; they come back when the next route table is
     * accepted.
     */
    @Override
    public void channelUpdateEventReset(Channel channel)
    {
        zones.clear();
    }

    @Override
    public void channelUpdateEventStatusMessageUpdate(Channel channel, String updateStateMessage)
    {
    }

    /**
     * Before setup creates the list, additions are silently ignored; the same holds for the other
     * add and remove methods.
     */
    public void addMasterControllerRequestEventListener(MasterControllerRequestEventListener listner)
    {
        if(this.masterControllerRequestEventListeners != null)
        {
            this.masterControllerRequestEventListeners.add(listner);
        }
    }

    /**
     * Every channel is asked to remove the group, so a group present on several channels is
     * removed from all.
     */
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

    /**
     * The comms manager builds the updater for this connection's address.
     */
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

    /**
     * Sums node counts across all channels.
     */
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
     * Channels are searched in array order and the first node matching serial and type code is
     * returned.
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

    /**
     * Takes the largest value reported by the wireless wallstats on the channel of the node found
     * by serial (looked up with type code 6), times 60, plus 60. Example: largest value 5 gives
     * 360; with no such node or no wallstats the result is 60.
     */
    public int getMaximumTxIntervalOnEndDeviceForApSerialInSeconds(String apSerial)
    {
        int maxIntervalFound = 0;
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

        return maxIntervalFound * 60 + 60;
    }

    /**
     * Counts timed-out wireless wallstats on the channel of the node found by serial; 0 when that
     * node is unknown.
     */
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

    /**
     * Returns nodes of every type with this serial across all channels, or null rather than an
     * empty list when there are none.
     */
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

        if(allNodes.size() == 0)
        {
            return null;
        }

        return allNodes;
    }

    /**
     * Delegates with the unique node's serial and type code; the argument must not be null.
     */
    public NodeGroupBase getNodeGroup(UniqueNode uniqueNode)
    {
        return getNodeGroup(uniqueNode.serial, uniqueNode.typeCode);
    }

    /**
     * Type code 10 is the diffuser type, so the group found is the one hosted by this diffuser.
     */
    public NodeGroupBase getDiffuserNodeGroup(String diffSerialNumber)
    {
        return getNodeGroup(diffSerialNumber, 10);
    }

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

    /**
     * CDO requests carry no node address, so channel, loop, type and id are all sent as 0.
     */
    @Override
    public void channelRequestEventCdo(Channel.ChannelRequestEvent cre)
    {
        mcCommsManager.sendMessage(getConnectionType() == ConnectionType.USB, cre.networkRequestType, cre.addrType, 0, 0, 0, 0, cre.cdo);
    }

    @Override
	public void mcCommsUpdateEventRouteTableMaxEntries(int routeTableMaxEntries)
    {
        this.routeTableMaxEntries = routeTableMaxEntries;
    }

    /**
     * A table is applied only when a sync has finished and no save, sync or earlier table is
     * active. It then replaces reportedRouteTable and zones are rebuilt from it.
     */
    @Override
	public void mcCommsUpdateEventRouteTable(RouteTable routeTable)
    {
    	String msg = String.format("saving=%s, syncing=%s, routingTableReceived=%s, synched=%s",
    		state.saving, state.syncing, state.routingTableReceived, state.synched);
    	logger.writeFine(state.toString());
    	
    	routingTableWasReceivedTemp = true;
    	
   		// Since sync, save and connect clear routingTableReceived, exactly one table is accepted
   		// after each completed sync; later tables are ignored until the flag is cleared again.
   		if (state.saving || state.syncing || state.routingTableReceived || !state.synched)
   		{
   			logger.writeInfo("route table received ignored - " + msg);
   		}
   		else
   		{
	        logger.writeInfo();
	        reportedRouteTable = routeTable;
	        updateGroupAndLoopAndZones();
	        setRoutingTableReceivedState();
      	}
    }

    /**
     * Stores one feature reported by the unit; isRoutingSupported reads the result.
     */
    @Override
	public void mcCommsUpdateEventFeatureSet(FeatureSet.Feature f, String featureValue)
    {
    	logger.writeInfo(f + featureValue);
    	features.setFeature(f, featureValue);
    }

    /**
     * Every data object marks the controller active and pushes the activity timeout 2 s ahead;
     * reset CDOs become reset entries, and objects with a non-zero id are added to or update their
     * channel's node.
     */
    @Override
	public void mcCommsUpdateEventDataObject(int channelNumber,	int typeCode, int id, DataObject dataObject, 
			DataObjectState dataObjectState) {
		if (dataObject instanceof SdoResponse){
			SdoResponse sdoRes = (SdoResponse)dataObject;
			if(typeCode != NodeType.WALL){
				if(typeCode == NodeType.DIFFUSER){
					sdoRes.getIndex();
				} else if (typeCode == NodeType.ONBOARDMASTER){
					int i = 5;
				}
			}
		} 
		
		boolean isPdo = dataObject instanceof Pdo;
		
		active = true;
		timerActivityTimeout.reschedule(2000);
		if(dataObject instanceof Cdo){
			
			Cdo cdo = (Cdo)dataObject;
			
			// For a reset, the entry records who reported it and, when the reported serial belongs
			// to a group, the serial of that group's host node.
			if (cdo.isReset()){
				logger.writeInfo("reset cdo received");
				Node nodeGroupMasterForNode = getNodeGroupMasterForNode(cdo.getToSerialNumber(), cdo.fromTypeCode);
				ResetEntry re = new ResetEntry(
						null,
						cdo.time,
						cdo.getCommand(),
						cdo.fromChannelNumber,
						cdo.fromLoopNumber,
						cdo.fromTypeCode,
						cdo.fromId,
						cdo.getDescription(),
						cdo.getToSerialNumber());
				if(nodeGroupMasterForNode != null)
					re.masterSerialNumber = nodeGroupMasterForNode.getSerialNumber();
				
				resetEntries.add(re);
				
				setResetEntryAddedUpdate(re);
				
				// Keeps the history bounded: once an add makes 101 entries, the oldest is removed.
				if (resetEntries.size() > 100)
					resetEntries.remove(0);
			}
		}
		
		// Id 0 leaves after reset handling, so such objects still count for activity and resets
		// but never create nodes.
		if(id == 0){
			return; // nodes with id 0 are not added
		}
		
		
		if (dataObject instanceof Udo){
			logger.writeWarning("unused data object from channel:" + channelNumber +" type code: " + typeCode + " id: " + id + " " + ((Udo)dataObject).toFullDetailString());
		}
		
		
		
		// channelNumber is used as the array index. Disabled channels ignore node data.
		Channel ch = getChannel(channelNumber);
		if (ch.isEnabled()){
			boolean nodeWasAdded = ch.addOrUpdateNode(typeCode, id, dataObject, dataObjectState);
			// A newly added node is reported back to the comms manager for its channel.
			if (nodeWasAdded)
				mcCommsManager.setNewDataObjectDiscovered(channelNumber);
		}
		

	}

    /**
     * Records the node on its channel's backoff list with id 0.
     */
    @Override
	public void mcCommsUpdateEventBackoffListEntry(int channelNumber, int typeCode, String serial) {
		
		Channel ch = getChannel(channelNumber);
		ch.addToBackoffList(new NodeBackoffListEntry(channelNumber, typeCode, 0, serial));
	}

    /**
     * Handles only the first matching flag of the else-if chain, so each event drives one
     * transition.
     */
    @Override
	public synchronized void mcCommsUpdateEventState(McCommsState changedState, McCommsState newState, Object data) {
		
		logger.writeInfo(String.format("Changed: '%s'  New State: '%s' Current MC state: '%s'", changedState,  newState.toString(), state.toString() ));
		
		// Completion of the poll count means initialisation is done.
		if (changedState.POLLS_COUNT_DONE){
			setInitDoneState();
		} else if (changedState.SYNC_STARTED){
			setInitDoneState();
			setSyncStartState();
			updateChannelProgress(-1);
		} else if (changedState.SYNC_DONE){
			setInitDoneState();
			
			setSyncDoneState();
			updateChannelProgress(100);
			// the zones are built from the route table the MCU reports once the nodes are known
			mcCommsManager.requestRouteTable();
		} else if(changedState.BLOCK_SENDING_DONE){
			// Block sending done always clears bulkSending; only a save in progress is completed,
			// which also sends the saved route table.
			setBulkSendingDoneState();
			boolean syncing = state.syncing;
			if (state.saving){
				setSaveDoneState(true);
				updateChannelProgress(100);
			}
		} else if (changedState.BLOCK_SENDING_FAILED || changedState.SYNC_FAILED){
			if(state.syncing){
				MasterControllerState mcChangedState = new MasterControllerState();
				mcChangedState.syncing = true;
				state.synched = false;
				state.syncing = false;
				
				fireMasterControllerUpdateEvent(mcChangedState, state);
				if(changedState.SYNC_FAILED && remoteAddress.isUsbBoxConnection()){
					connectionStateEvent(new ConnectionStateEvent(null, UUID.randomUUID(), ConnectionState.Error, "Usb sync failed"));
					
				}
			}
			if (state.saving){
				MasterControllerState mcChangedState = new MasterControllerState();
				mcChangedState.saving = true;
				state.saved = false;
				state.saving = false;
				state.synched = false;
				
				
				fireMasterControllerUpdateEvent(mcChangedState, state);
			}
			
			updateChannelProgress(-1);
		}else if(changedState.RESET_DETECTED){
			logger.writeInfo("reset detected");
			
			// data must hold an Integer channel index; unboxing fails for other types.
			int channelNumber = (int)data;
			Channel c = channels[channelNumber];
			// Only an enabled channel resets: its data is reset, zones are dropped and the whole
			// state is cleared except connected, then the event carries the 1-based channel
			// number.
			if (c.isEnabled()){
				c.resetUpdate();
				zones.clear();
				
				MasterControllerState mcChangedState = new MasterControllerState();
				mcChangedState.resetDetected = true;
				
				state.clear();
				state.connected = true;
				
				fireMasterControllerUpdateEvent(mcChangedState, state, c.getNumber()+1);
				updateChannelProgress(-1, channelNumber);
			}
		}
		
		
	}

    /**
     * Sets the snapshot flag on every node of every channel.
     */
    public void markAllNodesAsBeingSnapShot(boolean isSnapShot) {
		Vector<Node> nodes = getAllNodes();
		for(Node curNode:nodes){
			curNode.isSnapshot = isSnapShot;
		}
		
	}

    /**
     * -1 as the channel means every slot is updated.
     */
    private void updateChannelProgress(int value){
		updateChannelProgress(value, -1);
	}

	/**
	 * Builds four slots plus an empty message: -2 for skipped or missing channels, 0 for enabled
	 * but inactive ones, value for enabled active ones. Example: value 100 for channel 1 only
	 * gives [-2, 100, -2, -2, ""] when channel 1 is active.
	 */
	private void updateChannelProgress(int value, int channelProgressToUpdate) {
		ArrayList<Object> l = new ArrayList<Object>();
		logger.writeInfo();
		for (int i=0;i<4;i++){
			if (channelProgressToUpdate != -1 && channelProgressToUpdate != i)
				l.add(-2); // skip this channel;
			else {
					Channel curCh = getChannel(i);
					if (curCh != null){
						if (curCh.isEnabled()){
							if (curCh.isActive())
								l.add(value);
							else
								l.add(0); // inactive;
						}
						else 
							l.add(-2); // none;
					} else {
						l.add(-2);
					}
			}
		}
		
		l.add("");
		setProgressUpdate(l);
		
	}

    /**
     * Info types store versions and fire nothing. Errors become the data array [errorType,
     * args...]. Example: CONFIG_FILE_INFO with "612" stores 6.12; the string must parse as a
     * float.
     */
    private void setErrorOrInfoDetected(ErrorOrInfoType errorType, Object ... args) {
		
		if(errorType == ErrorOrInfoType.FLOW_COEF_INFO){
			mcuFlowCoefVersion = (Integer) args[0];
		} else if(errorType == ErrorOrInfoType.CONFIG_FILE_INFO){
			float f = Float.parseFloat((String) args[0]);
			float mcuVersion = f/ 100;
			mcuConfigVersion = mcuVersion;
		} else {
		
			logger.writeWarning(String.format( "ErrorOrInfoType=%s, args=%s", errorType, args != null ? args.toString() : ""));
			
			// One slot for the type plus one per argument; null args yields just [errorType].
			int argsLength = 1 + (args != null ? args.length : 0);
			Object[] data = new Object[argsLength];
			data[0] = errorType;
			if(args != null){
				for(int i=1; i<data.length; i++){
					data[i] = args[i-1];
				}
			}
			MasterControllerState changedState = new MasterControllerState();
			changedState.errorDetected = true;
			fireMasterControllerUpdateEvent(changedState, state, data);
		}
	}

    @Override
	public void mcCommsUpdateEventError(ErrorOrInfoType errorType, Object ... args) {
		setErrorOrInfoDetected(errorType, args);
		
	}

    /**
     * The local state string hides the state field here. Once a route table has arrived and every
     * channel reports DONE_OK, doneOkOnAllChannels fires once and the flag is cleared.
     */
    @Override
	public void mcCommsUpdateEventChannelState(int channelNumber, int channelState) {
		Channel channel = getChannel(channelNumber);
		String state = McuData.getStateString(channelState);
		channel.setState(state);
		if (routingTableWasReceivedTemp){
			if (isAllChannelsInState(McuData.ChannelStateShort.DONE_OK)){
				routingTableWasReceivedTemp = false;
				setDoneOkState();
			}
		}
		
	}

	/**
	 * Compares each channel's state string with the enum's string form; true for an empty channel
	 * array.
	 */
	public boolean isAllChannelsInState(McuData.ChannelStateShort channelState) {
		for (Channel curChannel:channels){
			if (!curChannel.getState().equals(channelState.toString()))
				return false;
		}
		return true;
	}

    @Override
	public void mcCommsUpdateEventChannelProgress(int channelNumber, int channelProgress) {
		
	}

    @Override
	public void mcCommsUpdateEventChannelFlashUpdateState(int channelNo, int channelFlashUpdateState) {
		
		
	}

    @Override
	public void mcCommsUpdateEventChannelFlashUpdateProgress(int channelNo, int channelProgressCount, int totalCount) {
		
		
	}

    /**
     * Announces connectionDropped without changing any state field.
     */
    private void setConnectErrorState() {
		MasterControllerState mcChangedState = new MasterControllerState();
		mcChangedState.connectionDropped = true;
		
		
		fireMasterControllerUpdateEvent(mcChangedState, state);
		
	}

    /**
     * Clears routingTableReceived on every call. Only real transitions fire events: going up sets
     * connected and shows connecting progress; going down from connected or connecting fires
     * connected with the new false value, zeroes progress, announces disposing and disposes.
     */
    private void setConnectedState(boolean isConnected) {
		
		clearRoutingTableReceivedState();
		
		if (!state.connected && isConnected){
			setConnectingState(false);
			MasterControllerState mcChangedState = new MasterControllerState();
			mcChangedState.connected = true;
			state.connected = true;
			fireMasterControllerUpdateEvent(mcChangedState, state);
			updateChannelProgress(-1);
		}else if (
				(state.connected || state.connecting)
				&& !isConnected){
			setConnectingState(false);
			MasterControllerState mcChangedState = new MasterControllerState();
			// The changed flag only marks that connected changed; listeners read the new false
			// value from the state snapshot.
			mcChangedState.connected = true;
			state.connected = false;
			fireMasterControllerUpdateEvent(mcChangedState, state);
			updateChannelProgress(0);
			setDisposingState();
			this.dispose();
		}
		
	}

    /**
     * Queues stop once behind any pending Runnables; a second call only logs. The connection is
     * unregistered and this controller removed as its listener even when the stop was already
     * requested.
     */
    private void dispose() {
		final MasterController mc = this;
		
		synchronized (LockStopRequested) {
			// do_work resets stopRequested after the worker stops, so this check passes again for
			// a later dispose.
			if (stopRequested == false){
				stopRequested = true;
				Runnable r = new Runnable() {
					
					@Override
					public void run() {
						mc.stop(); // stop only once
						
					}
				};
				offerToFireEventQueue(r);
			}else
				logger.writeWarning("busy stopping, cannot stop again");
		}
		
		
		GenericCommsConnection cc = ConnectionsManager.getConnection(remoteAddress);
		if(cc != null){
		
			cc.removeConnectionStateListener(this);
			ConnectionsManager.removeConnection(cc);
		}
		
	}

    /**
     * Runs its transition only once; later calls find initDone already set and do nothing.
     */
    private void setInitDoneState() {
		if (!state.initDone){
			MasterControllerState mcChangedState = new MasterControllerState();
			mcChangedState.initDone = true;
			state.initDone = true;
			
			fireMasterControllerUpdateEvent(mcChangedState, state);
			updateChannelProgress(-1);
		}
	}

    /**
     * Only the first start of a sync resets channel progress and fires; a sync already running
     * leaves state as it is.
     */
    private void setSyncStartState() {
		if (!state.syncing){
			// Each channel gets startSync(true, false) to reset its progress; the false means no
			// forced request is sent.
			resetSyncProgress();
			MasterControllerState changedState = new MasterControllerState();
			
			changedState.syncing = true;
			state.syncing = true;
			state.synched = false;
			
			fireMasterControllerUpdateEvent(changedState, state);
		}
	}

    private void resetSyncProgress() {
		for(int i=0;i<channels.length;i++){
			channels[i].startSync(true, false);
		}
	}

    /**
     * The changed flag is syncing because that field went from true to false; synched becomes true
     * in the same step.
     */
    private void setSyncDoneState() {
		if (!state.synched){
			MasterControllerState mcChangedState = new MasterControllerState();
			mcChangedState.syncing = true;
			
			state.syncing = false;
			state.synched = true;
			fireMasterControllerUpdateEvent(mcChangedState, state);
		}
	}

	/**
	 * Fires unconditionally, unlike setSyncStartState, so a second save start fires again.
	 */
	private void setSaveStartState(){
		MasterControllerState changedState = new MasterControllerState();

		changedState.saving = true;
		state.saving = true;
		state.saved = false;

		fireMasterControllerUpdateEvent(changedState, state);
	}

    /**
     * Fires a doneOkOnAllChannels announcement without changing any state field.
     */
    private void setDoneOkState(){
		MasterControllerState changedState = new MasterControllerState();
		changedState.doneOkOnAllChannels = true;
		fireMasterControllerUpdateEvent(changedState, state);
	}

    /**
     * true also sends savedRouteTable to the unit.
     */
    private void setSaveDoneState(boolean requestRouteTableAgain) {
		MasterControllerState mcChangedState = new MasterControllerState();
		mcChangedState.saving = true;

		state.saving = false;
		state.saved = true;

		fireMasterControllerUpdateEvent(mcChangedState, state);
		if(requestRouteTableAgain){
			requestSaveRouteTable();
		}
	}

    /**
     * Clears bulkSending and announces the change.
     */
    private void setBulkSendingDoneState() {
		MasterControllerState mcChangedState = new MasterControllerState();
		mcChangedState.bulkSending = true;
		
		state.bulkSending = false;
		fireMasterControllerUpdateEvent(mcChangedState, state);
		
	}

    /**
     * Called at the start of sync, save and on connection changes so the next route table after
     * them is accepted.
     */
    private void clearRoutingTableReceivedState() {
		MasterControllerState mcChangedState = new MasterControllerState();
		mcChangedState.routingTableReceived = true;
		state.routingTableReceived = false;
		
		fireMasterControllerUpdateEvent(mcChangedState, state);
	}

    /**
     * From here on further route tables are ignored until the flag is cleared.
     */
    private void setRoutingTableReceivedState() {
		MasterControllerState mcChangedState = new MasterControllerState();
		mcChangedState.routingTableReceived = true;
		state.routingTableReceived = true;
		
		fireMasterControllerUpdateEvent(mcChangedState, state);

	
	}

    /**
     * Public entry to rebuild groups, loops and zones from the current nodes and route table.
     */
    public void updateGroupAndLoopAndZones1(){
		updateGroupAndLoopAndZones();
	}

    /**
     * The activity flag keeps the log quiet; the event carries the uuid as data.
     */
    private void setOneSectionActiveAnnounceState() {
		MasterControllerState mcChangedState = new MasterControllerState();
		mcChangedState.activity = true;
		fireMasterControllerUpdateEvent(mcChangedState, state, false);
		
	}

    /**
     * @param toSaved true: set all true/ false: set all false
     */
    public void setNodeGroupsSaveState(boolean toSaved) {
    	// Applies to every node group of every channel.
    	for(int i=0;i<channels.length;i++){
			Channel curChannel = channels[i];
			Vector<NodeGroupBase> nodeGroups = curChannel.getAllNodeGroups();
                        for (NodeGroupBase curNg:nodeGroups){
                            curNg.saved = toSaved;
                        }			
		}
    }

    /**
     * @param live true: set all live: = false set all false=not live
     */
    public void setNodeGroupsLiveState(boolean live) {
    	// Same walk as setNodeGroupsSaveState, setting the live flag instead.
    	for(int i=0;i<channels.length;i++){
			Channel curChannel = channels[i];
			Vector<NodeGroupBase> nodeGroups = curChannel.getAllNodeGroups();
                        for (NodeGroupBase curNg:nodeGroups){
                            curNg.live = live;
                        }			
		}
		
	}

    /**
     * Returns the shared list itself.
     */
    public synchronized CopyOnWriteArrayList<Zone> getZones() {
		return zones;
	}

	/**
	 * Keeps zones whose master host node has the given host node type; zones without a master host
	 * node or host type are skipped.
	 */
	public synchronized CopyOnWriteArrayList<Zone> getZones(NodeType.NodeTypes hostNodeTypeToSearchFor) {
		CopyOnWriteArrayList<Zone> zonesWithType = new CopyOnWriteArrayList<>();
		if (zones != null){
			for(Zone zone:zones){
				Node node = zone.gextMasterHostNode();
				if (node!= null){
					NodeType.NodeTypes hostNodeType = node.getHostNodeType();
					if (hostNodeType != null)
						if (hostNodeType == hostNodeTypeToSearchFor)
							zonesWithType.add(zone);
				}
			}
		}
		
		return zonesWithType;
	}

    /**
     * channel is used as the array index; the group is added as not live.
     */
    public void addSavedOnlyNodeGroupAndFixRefs(int channel, DiffuserNodeGroup nonLiveNg) {
		Channel curChannel = getChannel(channel);
			curChannel.addNodeGroupsAndFixReferences(nonLiveNg, false);
		
	}

    /**
     * Map keys are channel array indexes; each channel receives its list of saved-only diffuser
     * groups.
     */
    public void addSavedOnlyNodeGroups(Ref<HashMap<Integer, ArrayList<DiffuserNodeGroup>>> nonLiveNodesToPassToNewSavedNetwork) {
		Set<Integer> channels = nonLiveNodesToPassToNewSavedNetwork.get().keySet();
		for(Integer curChannelNum:channels){
			Channel curChannel = this.getChannel(curChannelNum);
			
			ArrayList<DiffuserNodeGroup> curChanNodeGroups = 
					nonLiveNodesToPassToNewSavedNetwork.get().get(curChannelNum);
			
			curChannel.addNodeGroupAndFixReferences(curChanNodeGroups);
			
		}

	}

	/**
	 * Adds only saved-only groups whose host node is on no channel yet, so groups already present
	 * are not duplicated.
	 */
	public void addSaveOnlyNodeGroupAndFixReferences(Channel curLiveChannel, Vector<NodeGroupBase> curChanNodeGroups) {
		for(NodeGroupBase curNodeGroup:curChanNodeGroups){
			// getNodeGroup searches every channel, not just curLiveChannel.
			if (curNodeGroup.isSavedOnly()){
				// if this group does not exist on any channel 
				if(this.getNodeGroup(curNodeGroup.getHostNodeSerial(), curNodeGroup.getHostNodeTypeInt()) == null)
					curLiveChannel.addNodeGroupsAndFixReferences(curNodeGroup, false);
			}
			
		}
	}

    /**
     * Saved channels are matched to live channels by array index; saved channels beyond the live
     * count are skipped.
     */
    public void addSavedOnlyNodeGroups(MasterController mcWithSavedNodeGroups) {
		if (mcWithSavedNodeGroups != null){
			
			for (int i=0;i<mcWithSavedNodeGroups.getChannelCount();i++){
				Channel curSavedChannel = mcWithSavedNodeGroups.getChannel(i);
				Vector<NodeGroupBase> curSavedChanNodeGroups = curSavedChannel.getAllNodeGroups();
				
				Channel curLiveChannel = this.getChannel(i);
				if (curLiveChannel != null){
					this.addSaveOnlyNodeGroupAndFixReferences(curLiveChannel, curSavedChanNodeGroups);
				}
	
			}
		}
		
	}

	/**
	 * A node matches when both serial and type code are equal.
	 */
	private static Node getNodeFromList(List<Node> nodes, Node node) {
		for(Node curNode:nodes){
			if (curNode.getSerialNumber().equals(node.getSerialNumber()))
				if (curNode.getTypeCode() == node.getTypeCode())
					return curNode;
		}
		return null;
	}

    /**
     * Each zone adds its own ventilation airflow findings to msgs.
     */
    private void verifyVentelationAirFlowZones(List<NetworkCompareMessage> msgs) {
		
		CopyOnWriteArrayList<Zone> zones = getZones();
		for (Zone zone : zones) {
			zone.verifyForGrada(msgs);
		}
	}

	/**
	 * Outcomes reported by connect; CreationFailure is also the result when a connection already
	 * exists or creating one fails.
	 */
	public enum ConnectResult
	{
		Success,
		NotPingable,
		ConfigFileCheckProblem,
		ConfiFileWrong,
		ConfigFileMissing,
		CreationFailure,
		FlowCoefFileWrong;
	}

    /**
     * Collects findings in msgs: channel checks, node checks, and for each wireless wallstat with
     * a diffuser serial other than "00", an error when that diffuser is not found. Any exception
     * is logged and turned into one generic error entry.
     */
    public void verify(List<NetworkCompareMessage> msgs) {
		try {
			for(int i = 0; i < this.getChannelCount(); i++) {
				Channel curCh = this.getChannel(i);
				curCh.verify(msgs);
			}
			
			Vector<Node> allNodesOfType = getAllNodes();
			for(Node node:allNodesOfType) {
				node.verify(msgs);
				
				if (node instanceof WallStatNode && node.isWirelessDevice()) {
					WallStatNode curWsn = (WallStatNode)node;
					
					String diffuserSerial = curWsn.getWirelessDcSerialNumber();
					// "00" is the serial wallstats carry when not grouped with a diffuser, so
					// those are skipped.
					if (!diffuserSerial.equals("00") ) {

						DiffuserNode dn = getDiffuser(diffuserSerial);
						if (dn == null) {
							String msg = String.format("Not able to locate Diffuser '%s' grouped with Wallstat '%s'. Do un-group.", diffuserSerial, curWsn.getSerialNumber());
							msgs.add(new NetworkCompareMessage(curWsn, NetworkCompareMessage.Type.Error, msg));
						}
					}
				}
			}	
			// Zone airflow checks only run when the diffuser type reports ventilation airflow
			// enabled.
			if (DiffuserNode.ixsVentilationAirFlowEnabled()) {
				verifyVentelationAirFlowZones(msgs);
			}
			
		} catch (Exception e) {
			String msg = 
					String.format("Verifier Internal Error.  Please Notify Supplier.");
			logger.writeSevere("message=" + e.getMessage() + ", stack=" + e.getStackTrace());
			msgs.add(new NetworkCompareMessage(
					new NodeAddressImpl(-1, 0, 0), 
					NetworkCompareMessage.Type.Error, 
					msg));
		}
	}

    /**
     * Compares live nodes with saved ones by serial and type code: matches add the node's own
     * differences, live nodes without a saved match add a warning, saved nodes without a live
     * match add an error.
     */
    public List<NetworkCompareMessage> generateCompareList(MasterController savedMasterController) {
		List<NetworkCompareMessage> msgs = new ArrayList<NetworkCompareMessage>();
		List<Node> liveNodes = getAllNodes();
		List<Node> savedNodes = new ArrayList<Node>();
		if (savedMasterController != null) {
			savedNodes = savedMasterController.getAllNodes();
		}	
		// Match each live node against the saved nodes, removing matched saved nodes from the list
		for(Node curLiveNode : liveNodes) {
			String curLiveNodeType = curLiveNode.getSerialNumber();
			int curLiveNodeTc = curLiveNode.getTypeCode();
			int savedNodesCount = savedNodes.size();
			
			// savedNodes is a new vector built by getAllNodes, so removing matches below does not
			// touch the saved controller.
			Node curSavedNode = getNodeFromList(savedNodes, curLiveNode);
			
			if (curSavedNode != null) {
				List<NetworkCompareMessage> nodeMsgs = curLiveNode.generateCompareListForVerify(curSavedNode);
				msgs.addAll(nodeMsgs);
				// Removing each match leaves only unmatched saved nodes for the second pass.
				savedNodes.remove(curSavedNode);
			}
			else {
				msgs.add(new NetworkCompareMessage(curLiveNode, NetworkCompareMessage.Type.Warning, Messages.getString("MasterController.47"))); //$NON-NLS-1$
			}
		}
		
		// What is left in the saved collection, are nodes that do no longer exist
		for(Node curSavedNode : savedNodes) {
			Node curLiveNode = getNodeFromList(liveNodes, curSavedNode);
			if (curLiveNode == null) {
				// A known type is reported through a placeholder node carrying the serial; an
				// unknown type is reported by address with the type code in the message.
				if (SdoHelper.doesNodeTypeDefExist(curSavedNode.getTypeCode())) {
					Node node = new DummyNode(-1, curSavedNode.getTypeCode(), 0);
					node.setSerialNo(curSavedNode.getSerialNumber());
					msgs.add(new NetworkCompareMessage(node, NetworkCompareMessage.Type.Error, Messages.getString("MasterController.48"))); //$NON-NLS-1$
				}
				else {
					String msg = String.format(Messages.getString("MasterController.49") + " '%d'", curSavedNode.getTypeCode()); //$NON-NLS-1$
					msgs.add(new NetworkCompareMessage(
							new NodeAddressImpl(-1, curSavedNode.getTypeCode(), 1, curSavedNode.getSerialNumber()), 
							NetworkCompareMessage.Type.Error, 
							msg));
				}
			}
		}
		
		return msgs;
	}

    /**
     * Deep copy through an in-memory JAXB round trip; transient fields are not copied,
     * afterUnmarshal relinks the zones, and a failed round trip returns null.
     */
    @Override
	public MasterController clone() {
		try {
			MasterController clone = 
					LharXmlSerializer.cloneUsingMemory(MasterController.class, this);
			return clone;
		} catch (JAXBException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}

    /**
     * Worker loop body: take blocks until a Runnable is queued, then it runs on the worker thread.
     */
    @Override
	protected void do_work(){
		try{
			Runnable r = fireEventQueue.take();
			
			r.run();
			
			// The worker stops only once a stop was requested and nothing is left queued; clearing
			// the flag lets requestStart start it again.
			synchronized(LockStopRequested) {
				if (stopRequested && fireEventQueue.size() == 0) {
					super.stop();
					stopRequested = false;
				}
			}
			
		}
		catch(InterruptedException ex){
		} 
	}

    /**
     * True from dispose until the worker has drained the queue and stopped.
     */
    public boolean isStopping() {
		return stopRequested;
	}

    /**
     * Each node sets itself as owner of its data fields.
     */
    public void setOwnerSdoAndNodeOnDataFields() {
		Vector<Node> allNodes = getAllNodes();
		
		for(Node node:allNodes) {
			node.setOwnerSdoAndNodeOnDataFields();
		}
	}

    /**
     * One entry per data field of every SDO of every node; dataIndex counts fields from 1 within
     * each SDO.
     */
    public XmlDataEntryList buildXmlDataEntryList() {
		XmlDataEntryList xdel = new XmlDataEntryList();
		
		Vector<Node> nodes = getAllNodes(); 
		
		for(Node curNode : nodes) {
			SdoList curSdoList = curNode.getSdoList();
			for(Sdo curSdo : curSdoList) {
				DataFieldList curDataFieldList = curSdo.fields;
				int i = 1;
				for(DataField curDataField : curDataFieldList) {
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
	 * Links the zones' node groups to the nodes they refer to by serial number.
	 */
	public void afterUnmarshal(Unmarshaller u, Object parent) { 
		// Called by JAXB after unmarshalling. Serials in the XML are used to find the nodes the
		// groups refer to; serials that match no node set the reference to null.
		if (zones != null) {
			for(Zone curZone : zones) {
				Vector<Loop> loops = curZone.getLoops();
				for(Loop curLoop : loops) {
					List<NodeGroupBase> nodeGroups = curLoop.getNodeGroups();
					for(NodeGroupBase curNodeGroup : nodeGroups) {
						// Diffuser groups relink five kinds of member node; other group kinds
						// relink only their host node.
						if (curNodeGroup instanceof DiffuserNodeGroup) {
							String diffSerial = curNodeGroup.getHostNodeSerial();
							String analogSerial = ((DiffuserNodeGroup)curNodeGroup).getAnalogNodeSerial();
							String wallSerial = ((DiffuserNodeGroup)curNodeGroup).getWallStatNodeSerial();
							String flowSerial = ((DiffuserNodeGroup)curNodeGroup).getFlowNodeSerial();
							String lightSerial = ((DiffuserNodeGroup)curNodeGroup).getLightSwitchNodeSerial();
							
							DiffuserNode difNode = getDiffuser(diffSerial);
							OnboardMasterNode anaNode = getAnalogNode(analogSerial);
							WallStatNode walNode = getWallstatNode(wallSerial);
							FlowNode flowNode = getFlowNode(flowSerial);
							LightSwitchNode lightSwitchNode = getLightSwitchNode(lightSerial);
							
							((DiffuserNodeGroup)curNodeGroup).sextDiffuserNode(difNode);
							((DiffuserNodeGroup)curNodeGroup).sextAnalogNode(anaNode);
							((DiffuserNodeGroup)curNodeGroup).sextWallStatNode(walNode);
							((DiffuserNodeGroup)curNodeGroup).sextFlowNode(flowNode);
							((DiffuserNodeGroup)curNodeGroup).sextLightSwitchNode(lightSwitchNode);
						}
						
						else {
							curNodeGroup.sextHostNode(getHostNode(curNodeGroup.hostNodeSerial)); 	
						}
					}				
				}
			}
		}
		else {
			logger.writeInfo("zones null for masterController " + uuid + " " + getAddressString());
		}
	}

    /**
     * Copies saved and live flags from the other controller's group hosted by the same diffuser
     * serial; the other controller must have every such group.
     */
    public void copySavedAndLiveFlags(MasterController newMcWithValues) {
		Vector<DiffuserNodeGroup> allNodegroups = getDiffuserNodegroups();
		
		
		for(DiffuserNodeGroup nodeGroup:allNodegroups) {
			nodeGroup.saved = newMcWithValues.getDiffuserNodeGroup(nodeGroup.getHostNodeSerial()).saved;
			nodeGroup.live = newMcWithValues.getDiffuserNodeGroup(nodeGroup.getHostNodeSerial()).live;			
			logger.writeSevere(String.format("%s saved=%s, live=%s", nodeGroup.getHostNodeSerial(), nodeGroup.saved, nodeGroup.live));
		}
	}

    /**
     * Builds the MSTP stack: connection, binary data-block message manager over it, and a
     * four-channel comms manager. The channels' enable states come from enableChannels, then the
     * connection is registered and started.
     */
    private synchronized boolean createMstpConnection(	UUID uuid, 
														String addressString,
														Boolean[] enableChannels,
														boolean ignoreConfigFileChecking,
														boolean ignoreFlowCoefFileChecking) {
		boolean success = false;
		int MAX_UDP_MSG_SIZE = 512;
		int NO_OF_CHANNELS = 4;
		
		// MSTP addresses have no port, hence -1.
		DeviceAddress address = new DeviceAddress(ConnectionType.MSTP, addressString, -1);
		McuMstpConnection connection = new McuMstpConnection(MAX_UDP_MSG_SIZE, uuid, address);
		
		connection.enableChannels = enableChannels;
		connection.useHttpRequest = false;
		
		McuData binDatablock = new McuData(true, ignoreConfigFileChecking);
		
		BinDatablockBacsMessageManager bmh = 
				new BinDatablockBacsMessageManager(
						address.toString(), 
						MAX_UDP_MSG_SIZE, 
						connection, 
						connection,
						binDatablock,
						false,
						true,
						ignoreFlowCoefFileChecking);

		McCommsManagerBinDatablock mcmm = 
				new McCommsManagerBinDatablock(
						McCommsManagerBinDatablock.class.getSimpleName(),
						bmh,
						address,
						NO_OF_CHANNELS);

		this.mcCommsManager = mcmm;
		
		// enableChannels needs an entry per channel index.
		for(int i = 0; i < getChannelCount(); i++) {
			boolean curChEnabled = enableChannels[i];
			Channel curCh = getChannel(i);
			curCh.setState(curChEnabled);
		}
		
		try {
			// Exceptions while connecting are logged and the result stays false.
			success = addMasterControllerConnection(connection);
		}
		catch(Exception e) {
			logger.writeSevere(e);
		}
		
		return success;
	}

    /**
     * MSTP sends the config through the comms manager. Other types read the config file name
     * prefix from the unit's web page, default "D", upload "<prefix>Cfg.fls" by FTP and reset the
     * unit. Example: prefix "X" gives "XCfg.fls".
     */
    public boolean uploadConfigFileUpdate(MlmDataDescription mlmDataDescription) {
		boolean bsucc = false;
		
		if (remoteAddress.connectionType == ConnectionType.MSTP) {
			bsucc = updateConfigFile();
		}
		else {
			String ip = remoteAddress.getAddress();
			ConnectionType ct = remoteAddress.connectionType;
			
			String scfgname = "D";
			Ref<byte[]> refPageAsBytes = new Ref<byte[]>(null);
			// An empty or missing attribute keeps the default prefix.
			String chkname = LharWebPageParser.getAttributesValue(ip, "mcu.htm", "name", "O", "value", refPageAsBytes);
			if (chkname == null || chkname.equals("")) {
				logger.writeInfo("using default config file name: " + scfgname);
			} 
			else {
				scfgname = chkname;
				logger.writeInfo("config file name used: " + scfgname);
			}
			
			String fileNameOnServer = scfgname + "Cfg.fls";
			byte[] configFileBytes = McuData.getConfigBlockBytes(mlmDataDescription);
			int ftpRetries = 5;
			bsucc = LharFtpUploader.uploadFileFromByteArray(configFileBytes, ip, fileNameOnServer);
			
			// The reset runs whether or not the upload succeeded.
			hwresetOverEthernet();
		}
		return bsucc;
	}

    /**
     * Delegates with 5 ping retries, 200 ms between pings and 1000-byte packets; the flow
     * coefficient refs and the timeout variable are not passed on.
     */
    public synchronized ConnectResult connect(	boolean ignoreConfigFileChecking,
												boolean ignoreFlowCoefFileChecking,
												Ref<String> refMsg, 
												Ref<String> refMcuConfigFileVersion, 
												Ref<Integer> refMcuFlowCoefFileVersion, 
												Ref<Integer> refAppFlowCoefFileVersion, 
												boolean ifUsbMakePollsCountZero) {
		
		int pingRetry = 5;
		int pingTimeOut = 500;
		int pingIntervalMs = 200;
		int pingPacketSize = 1000;
		return connect(pingRetry, pingIntervalMs, pingPacketSize, ignoreConfigFileChecking, ignoreFlowCoefFileChecking, refMsg, refMcuConfigFileVersion, ifUsbMakePollsCountZero);
	}

    /**
     * Checks reachability and the config file for Ethernet units, then creates the connection for
     * the address type unless one exists. Example: TCP unit reachable, config check false, ignore
     * flag set and a version found gives Success if the connection opens; with no version found it
     * gives ConfigFileMissing.
     */
    public synchronized ConnectResult connect(	int pingRetry, 
												int pingIntervalMs, 
												int pingPacketSize,
												boolean ignoreConfigFileChecking,
												boolean ignoreFlowCoefFileChecking,
												Ref<String> refMsg, 
												Ref<String> refMcuConfigFileVersion, 
												boolean ifUsbMakePollsCountZero) {
		
		// The static skip flag forces both checks to be ignored for every controller.
		ignoreConfigFileChecking = 
				MasterController.skipPingAndWebpageReadOnConnect || 
				ignoreConfigFileChecking;
		
		ignoreFlowCoefFileChecking = 
				MasterController.skipPingAndWebpageReadOnConnect || 
				ignoreFlowCoefFileChecking;

		
		// Network.Initialize must have run first.
		if (!Network.initialized) {
			refMsg.set("First call static function Network.Initialize()");
			return ConnectResult.CreationFailure;
		}
		
		int maxRetries = 5;
		ConnectResult connectResult = ConnectResult.CreationFailure;
		
		boolean onNetwork = true;
		
		boolean usingFlashBinFileWrite = false;
		
		// Only UDP and TCP are pinged; USB and MSTP count as on the network.
		if (remoteAddress.connectionType == ConnectionType.UDP ||
			remoteAddress.connectionType == ConnectionType.TCP) {
			// Ping for UDP/TCP connections
			onNetwork = 
					LharNetwork.fping(remoteAddress.getAddress(), pingRetry, pingIntervalMs, pingPacketSize);
			
			// A reachable unit must also serve its home page, unless the skip flag is set.
			if (onNetwork && !MasterController.skipPingAndWebpageReadOnConnect) {
				Ref<Boolean> connectionSuccess = new Ref<Boolean>(false);
				byte[] ba = LharHttpDownloader.readFile(remoteAddress.getAddress(), "mcu.htm", connectionSuccess);
				if (ba == null) {
					onNetwork = false;
				}
								
				// Units at version 6.0 or higher use flash bin file writes on the UDP stack.
				Double mcuVersion = Hardware.getMcuVersionAsDouble(remoteAddress);
				if (mcuVersion != null) {
					 double v = mcuVersion;
					 usingFlashBinFileWrite = (v >= 6.0);
					
				}
			}
		}
		
		if (onNetwork) {
			Boolean mcuConfigFileUptoDate = true;
			Boolean configFileGone = false;
			
			if (onNetwork) {
				if (remoteAddress.connectionType == ConnectionType.UDP ||
					remoteAddress.connectionType == ConnectionType.TCP) {
					mcuConfigFileUptoDate = 
							Configuration.checkMCUConfigurationFile(
									remoteAddress.getAddress(), 
									remoteAddress.connectionType, 
									refMcuConfigFileVersion);
					// When ignoring, a missing version marks the file as gone, and a present
					// version overrides the check result to up to date.
					if (ignoreConfigFileChecking) {
						if (refMcuConfigFileVersion.get() == null) {
							configFileGone = true;
						}
						else {
							mcuConfigFileUptoDate = true;
						}
						
					}
				}
			}
			
			// null from the check means it could not be done, giving ConfigFileCheckProblem.
			if (mcuConfigFileUptoDate != null) {
				if (mcuConfigFileUptoDate) {
					GenericCommsConnection connection = null;
					// UDP connections are looked up by local port only; others by type, address
					// and port.
					if (remoteAddress.connectionType == ConnectionType.UDP) {
						connection = ConnectionsManager.getConnectionOnPort(remoteAddress.connectionType, remoteAddress.getPort());
					} else {
						connection = ConnectionsManager.getConnection(remoteAddress.connectionType, remoteAddress.getAddress(), remoteAddress.getPort());
					}
							
					boolean success = false;
					
					// An existing connection is left alone: a message is returned and the result
					// stays CreationFailure.
					if (connection == null) {
						switch(remoteAddress.connectionType) {
						case UDP:
							success = createUdpConnection(	uuid, 
															remoteAddress.getAddress(), 
															remoteAddress.getPort(),
															this.enabledChannels,
															this.useHttpRequest,
															usingFlashBinFileWrite,
															ignoreConfigFileChecking,
															ignoreFlowCoefFileChecking);
							break;
						case USB:
							success = createUsbConnection(uuid, remoteAddress.getAddress(), ifUsbMakePollsCountZero);
							break;
						case TCP:
							success = createTcpIpConnection(uuid, remoteAddress.getAddress(), remoteAddress.getPort(), this.enabledChannels);
							break;
						case MSTP:
							success = createMstpConnection(uuid, remoteAddress.getAddress(), this.enabledChannels, ignoreConfigFileChecking, ignoreFlowCoefFileChecking);
							break;
							default:
								throw new InvalidParameterException("Invalid connection Type " + remoteAddress.connectionType);
						}
					} else {
						refMsg.set(Messages.getString("MasterController.65")); //$NON-NLS-1$
					}
					
					if (success) {
						connectResult = ConnectResult.Success;
					}
				}
				else {
					// Distinguishes a wrong config file from a missing one, which only arises when
					// checks are ignored.
					if (!configFileGone) {
						String msg = String.format(Messages.getString("MasterController.66") + " '%s'", remoteAddress.getAddress()); //$NON-NLS-1$ //$NON-NLS-2$
						refMsg.set(msg);					
						connectResult = ConnectResult.ConfiFileWrong;
					}
					else {
						String msg = 
								String.format("Config file missing '%s'.  Connect to section first.", 
														remoteAddress.getAddress());
						refMsg.set(msg);					
						connectResult = ConnectResult.ConfigFileMissing;
					}
				}	
			}
			else {
				String msg = String.format("Not able to read Config file  '%s'", remoteAddress.getAddress());
				refMsg.set(msg);	
				connectResult = ConnectResult.ConfigFileCheckProblem;
			}
		}
		else {
			String msg = String.format(Messages.getString("MasterController.70") + " '%s'", remoteAddress.getAddress()); //$NON-NLS-1$ //$NON-NLS-2$
			refMsg.set(msg);
			connectResult = ConnectResult.NotPingable;
		}
		
		return connectResult;

	}

    /**
     * Compares the MCU's flow coefficient file with the application's over Ethernet; null means
     * the check could not be done.
     */
    public Boolean checkIsMCUFlowCoefFileUpToDateAndExistsViaEthernet(Ref<Integer> refMcuFlowCoefVersion, Ref<Integer> refAppflowCoefVersion) {

		Boolean mcuFlowCoefUptoDate = McuData.checkIsMCUFlowCoefFileUpToDateViaEthernet(refMcuFlowCoefVersion,
				refAppflowCoefVersion, getAddress());

		return mcuFlowCoefUptoDate;
	}

    /**
     * A live connection is only told to disconnect, and its state event drives the cleanup. A
     * connection that is already down is cleaned up here: state set to disconnected, listener
     * removed, connection unregistered.
     */
    @SuppressWarnings("boxing")
	public synchronized void disconnect() {

		int count = 5;

		final GenericCommsConnection cc = ConnectionsManager.getConnection(getAddress());

		if (cc != null) {

			if (cc.isConnected()) {

				cc.disconnect();

			} else {

				setConnectedState(false);
				cc.removeConnectionStateListener(MasterController.this);
				ConnectionsManager.removeConnection(cc);
			}

		} else {

			logger.writeWarning(Messages.getString("MasterController.72") + " " + getAddress().getFullAddress());
		}
	}

    /**
     * The USB connection gets a fresh random UUID and is handed back through the ref alongside the
     * receive worker.
     */
    public AsciiBacsMessageRxWorker createUsbAsciiBacsMessageRxWorker(DeviceAddress address, Ref<GenericCommsConnection> pRefGenericCommsConnection) {

		final int MAX_USB_ASCII_MSG_SIZE = 512;
		UsbConnection commsReceiver = new UsbConnection(UUID.randomUUID(), address);
		pRefGenericCommsConnection.set(commsReceiver);

		AsciiBacsMessageRxWorker asciiBacsMessageRxWorker = new AsciiBacsMessageRxWorker(address.toString(), 200, MAX_USB_ASCII_MSG_SIZE, commsReceiver);

		return asciiBacsMessageRxWorker;
	}

    /**
     * USB reaches a single channel with batch size 1, a 13 s block start timeout and a 150 ms SDO
     * response timeout. A poll count of 2 is required unless makePollsCount0 makes it 0.
     */
    private synchronized boolean createUsbConnection(UUID uuid, String usbSerialNumber, boolean makePollsCount0) {

		final int MAX_USB_ASCII_MSG_SIZE = 512;
		final int USB_BATCH_SIZE = 1;
		final long USB_START_OF_BLOCK_TIMEOUT_MS = 13000;
		final long USB_SDO_RESPONSE_TIMEOUT_MS = 150;
		// Zero polls required when the caller asks for it, otherwise 2.
		final int USB_POLL_COUNT_REQUIRED = (makePollsCount0 == true ? 0 : 2);

		final int USB_NO_OF_CHANNELS = 1;

		final boolean DUPLICATE_HEADER_MSG = true;

		DeviceAddress address = new DeviceAddress(usbSerialNumber);
		UsbConnection connection = new UsbConnection(uuid, address);
		AsciiBacsMessageManagerUSB bmh = new AsciiBacsMessageManagerUSB(
				AsciiBacsMessageManagerUSB.class.getSimpleName(), address.toString(), MAX_USB_ASCII_MSG_SIZE, connection, connection,
				DUPLICATE_HEADER_MSG);
		McCommsManagerAscii mcmm = new McCommsManagerAscii(McCommsManagerAscii.class.getSimpleName(), bmh, address,
				USB_NO_OF_CHANNELS, USB_BATCH_SIZE, USB_START_OF_BLOCK_TIMEOUT_MS, USB_SDO_RESPONSE_TIMEOUT_MS,
				USB_POLL_COUNT_REQUIRED);

		// Set before connecting so the start queued by addMasterControllerConnection finds the
		// manager.
		mcCommsManager = mcmm;

		try {
			return addMasterControllerConnection(connection);

		} catch (Exception e) {

			logger.writeSevere(e);
		}

		return false;
	}

    /**
     * The listener goes on before connect so state events during connect reach this controller.
     * requestStart runs even when connect fails, and its result is returned.
     */
    private boolean addMasterControllerConnection(GenericCommsConnection connection) {

		connection.addConnectionStateListener(MasterController.this);
		ConnectionsManager.addConnection(connection);

		boolean success = connection.connect();

		requestStart();

		return success;
	}

    /**
     * Builds a TCP receive worker on a fresh connection with a random UUID, returning the
     * connection through the ref.
     */
    public static AsciiBacsMessageRxWorker createTcpAsciiBacsMessageRxWorker(DeviceAddress address,
			Ref<GenericCommsConnection> pRefGenericCommsConnection) {

		final int MAX_ASCII_MESSAGE_SIZE = 512;
		TcpIpConnection commsReceiver = new TcpIpConnection(MAX_ASCII_MESSAGE_SIZE, UUID.randomUUID(), address);
		pRefGenericCommsConnection.set(commsReceiver);
		AsciiBacsMessageRxWorker asciiBacsMessageRxWorker = new AsciiBacsMessageRxWorker(address.toString(), 200, MAX_ASCII_MESSAGE_SIZE, commsReceiver);

		return asciiBacsMessageRxWorker;
	}

    /**
     * One TcpIpConnection serves as both receiver and sender, and the caller gets it through the
     * ref to set it up further.
     */
    private AsciiBacsMessageManagerTCP createTcpAsciiBacsMessageManager(final DeviceAddress address, final UUID uuid,
			Ref<TcpIpConnection> pRefTcpIpConnection) {

		final boolean DUPLICATE_HEADER_MSG = false;
		final int MAX_ASCII_MESSAGE_SIZE = 512;
		pRefTcpIpConnection.set(new TcpIpConnection(MAX_ASCII_MESSAGE_SIZE, uuid, address));
		AsciiBacsMessageManagerTCP bmh = new AsciiBacsMessageManagerTCP(AsciiBacsMessageManagerTCP.class.getSimpleName(), address.toString(),
				MAX_ASCII_MESSAGE_SIZE, (CommsReceiver) pRefTcpIpConnection.get(), (CommsSender) pRefTcpIpConnection.get(), DUPLICATE_HEADER_MSG);

		return bmh;
	}

    /**
     * TCP uses four channels, batches of 8, 13 s timeouts for block start and SDO response, and
     * requires 2 polls.
     */
    private synchronized boolean createTcpIpConnection(UUID uuid, String remoteIp, int remotePort, Boolean[] enableChannels) {
		final int TCP_BATCH_SIZE = 8;
		final long TCP_START_OF_BLOCK_TIMEOUT_MS = 13000;
		final long TCP_SDO_RESPONSE_TIMEOUT_MS = 13000;
		final int TCP_POLL_COUNT_REQUIRED = 2;
		final int TCP_NO_OF_CHANNELS = 4;

		DeviceAddress address = new DeviceAddress(ConnectionType.TCP, remoteIp, remotePort);

		Ref<TcpIpConnection> connection = new Ref<>(null);
		AsciiBacsMessageManagerTCP bmh = createTcpAsciiBacsMessageManager(address, uuid, connection);
		connection.get().enableChannels = enableChannels;

		McCommsManagerAscii mcmm = new McCommsManagerAscii(McCommsManagerAscii.class.getSimpleName(), bmh, address,
				TCP_NO_OF_CHANNELS, TCP_BATCH_SIZE, TCP_START_OF_BLOCK_TIMEOUT_MS, TCP_SDO_RESPONSE_TIMEOUT_MS,
				TCP_POLL_COUNT_REQUIRED);

		mcCommsManager = mcmm;

		for (int i = 0; i < getChannelCount(); i++) {
			getChannel(i).setState(enableChannels[i]);
		}

		try {
			return addMasterControllerConnection(connection.get());

		} catch (Exception e) {

			logger.writeSevere(e);
		}

		return false;
	}

    /**
     * UDP uses the binary data-block stack over a connection that knows the unit's home page file
     * name; http requests and flash bin writes follow the flags.
     */
    private synchronized boolean createUdpConnection(final UUID uuid, String remoteIp, final int remotePort,
			Boolean[] enableChannels, final boolean useHttpRequest, final boolean usingFlashBinFileWrite,
			boolean ignoreConfigFileChecking, boolean ignoreFlowCoefFileChecking) {

		boolean success = false;

		final int MAX_UDP_MSG_SIZE = 512;

		final int NO_OF_CHANNELS = 4;

		final String MCU_HOMEPAGE_FILENAME = "mcu.htm";

		DeviceAddress address = new DeviceAddress(ConnectionType.UDP, remoteIp, remotePort);

		UdpConnection connection = new McuUdpConnection(MAX_UDP_MSG_SIZE, uuid, address, MCU_HOMEPAGE_FILENAME);
		connection.enableChannels = enableChannels;
		connection.useHttpRequest = useHttpRequest;

		McuData binDatablock = new McuData(false, ignoreConfigFileChecking);

		BinDatablockBacsMessageManager bmh = new BinDatablockBacsMessageManager(address.getIpWithPort(), MAX_UDP_MSG_SIZE,
				connection, connection, binDatablock, useHttpRequest, usingFlashBinFileWrite,
				ignoreFlowCoefFileChecking);

		McCommsManagerBinDatablock mcmm = new McCommsManagerBinDatablock(McCommsManagerBinDatablock.class.getSimpleName(),
				bmh, address, NO_OF_CHANNELS);

		mcCommsManager = mcmm;

		// Channel enable states come from enableChannels before the connection opens.
		for (int i = 0; i < getChannelCount(); i++) {

			boolean curChEnabled = enableChannels[i];
			Channel curCh = getChannel(i);
			curCh.setState(curChEnabled);
		}

		try {

			success = addMasterControllerConnection(connection);

		} catch (Exception e) {

			logger.writeSevere(e);
		}

		return success;
	}

    /**
     * Connected and Disconnected map to setConnectedState. Error is acted on only while a
     * connection is registered for the address: it marks the connection dropped, disconnects and
     * sets the state to disconnected.
     */
    @SuppressWarnings("boxing")
	@Override
	public void connectionStateEvent(final ConnectionStateEvent e) {

		final Runnable task = new Runnable() {

			@Override
			public void run() {

				logger.writeInfo(e.getState() + "");
				final ConnectionState connectionState = e.getState();

				if (connectionState == ConnectionState.Connected) {

					setConnectedState(true);

				} else if (connectionState == ConnectionState.Disconnected) {

					setConnectedState(false);

				} else if (connectionState == ConnectionState.Error) {
					final GenericCommsConnection cc = ConnectionsManager.getConnection(remoteAddress);

					if (cc != null) {
						state.connectionDropped = true;
						disconnect();
						setConnectedState(false);
					}
				}
			}
		};
		// run() executes the task on the calling thread
		new Thread(task).run();
	}

	/**
	 * Returns all TempNodes in the loops of the zone that holds the given node.
	 */
	public ArrayList<TempNode> getFellowTempNodesInZone(String pNodeSerial, int pNodeTypecode) {
		// Empty when the node is in no zone; otherwise the temperature nodes of every loop in its
		// zone.
		ArrayList<TempNode> tnds = new ArrayList<TempNode>();
		Zone zone = getZoneFromNode(new UniqueNode(pNodeSerial, pNodeTypecode));

		if (zone != null) {

			Vector<Loop> loops = zone.getLoops();

			for (Loop curLoop : loops) {
				tnds.addAll(curLoop.getAllTempNodes());

			}

		} else {
			return tnds;

		}

		return tnds;
	}

	/**
	 * Returns all nodes of the given types in the loops of the zone that holds the given node.
	 */
	public ArrayList<Node> getFellowNodesInZoneOfType(String pNodeSerial, int pNodeTypecode, int... nodeType) {
		// Empty when the node is in no zone; otherwise nodes of the listed types from every loop
		// in its zone.
		ArrayList<Node> nodes = new ArrayList<Node>();
		Zone zone = getZoneFromNode(new UniqueNode(pNodeSerial, pNodeTypecode));

		if (zone != null) {

			Vector<Loop> loops = zone.getLoops();

			for (Loop curLoop : loops) {
				nodes.addAll(curLoop.getAllNodesOfType(nodeType));
			}

		} else {
			return nodes;

		}

		return nodes;
	}

	/**
	 * Checks the revisions and diffuser types of the nodes in the selected zones. If nothing is flagged,
	 * errorStr is set to null and the occupancy configuration is written.
	 */
	public void doOccupancyChecksAndEnableOccupancy(final Integer occupancyDelay1, final Integer occupancyDelay2,
			Ref<String> errorStr,
			final ArrayList<Zone> selectedZones, Ref<Boolean> foundNodeTypeZero, final Boolean enableOccupancy,
			Ref<Boolean> refStuffWasWritten) {

		// errorStr starts empty; each kind of problem is reported at most once over all zones,
		// naming the first node found.
		errorStr.set("");
		boolean foundHwdOld = false;
		boolean foundSwrOld = false;
		boolean foundZeroDiffuserType = false;

		for (Zone zone : selectedZones) {
			ArrayList<Node> allNodesOfType = zone.getAllNodesOfType(NodeType.DIFFUSER);
			for (Node curNode : allNodesOfType) {
				DiffuserNode curDn = (DiffuserNode) curNode;
				// A missing hardware revision counts as old. The flag is shared with the onboard
				// master check below, so only one old-hardware message appears in total.
				if (curDn.getHwRevisionAsDouble() == null || curDn.getHwRevisionAsDouble() < 4.4) {
					if (!foundHwdOld) {
						foundHwdOld = true;
						errorStr.set(String.format(
								errorStr.get() + "\r\n" +         //$NON-NLS-1$
										Messages.getString("MasterController.84") + " '%s' " + //$NON-NLS-1$ //$NON-NLS-2$
										Messages.getString("MasterController.86") + " %d." + "\r\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										Messages.getString("MasterController.89"), //$NON-NLS-1$
								curNode.getSerialNumber(), zone.getZoneId()));
					}
				}
				if (curDn.getDiffuserType() == 0) {
					if (!foundZeroDiffuserType) {
						foundZeroDiffuserType = true;
						foundNodeTypeZero.set(true);
						errorStr.set(errorStr.get() + String.format(
								"\r\n" + 		                			   //$NON-NLS-1$
										Messages.getString("MasterController.91")	+ " '%s' " +		   //$NON-NLS-1$ //$NON-NLS-2$
										Messages.getString("MasterController.93") + " %d." + "\r\n" +		   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										Messages.getString("MasterController.96"),	 //$NON-NLS-1$
								curDn.getSerialNumber(), zone.getZoneId()));
					}
				}
			}

			// Onboard master nodes get the same hardware check plus a firmware check at 3.07.
			allNodesOfType = zone.getAllNodesOfType(NodeType.ONBOARDMASTER);
			for (Node curNode : allNodesOfType) {
				OnboardMasterNode curDn = (OnboardMasterNode) curNode;
				if (curDn.getHwRevisionAsDouble() == null || curDn.getHwRevisionAsDouble() < 4.4) {
					if (!foundHwdOld) {
						foundHwdOld = true;
						errorStr.set(String.format(
								errorStr.get() + "\r\n" +         //$NON-NLS-1$
										Messages.getString("MasterController.98") + " '%s' " + //$NON-NLS-1$ //$NON-NLS-2$
										Messages.getString("MasterController.100") + " %d." + "\r\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										Messages.getString("MasterController.103"), //$NON-NLS-1$
								curNode.getSerialNumber(), zone.getZoneId()));
					}
				}

				if (curDn.getFirmwareRevisionAsDouble() < 3.07) {
					if (!foundSwrOld) {
						foundSwrOld = true;
						errorStr.set(String.format(
								errorStr.get() + "\r\n" +														   //$NON-NLS-1$
										Messages.getString("MasterController.105") + " '%s' " +                //$NON-NLS-1$ //$NON-NLS-2$
										Messages.getString("MasterController.107") + " %d." + "\r\n" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										Messages.getString("MasterController.110"),							   //$NON-NLS-1$
								curNode.getSerialNumber(), zone.getZoneId()));
					}
				}
			}
		}

		// Any message wraps the text with a header and footer and nothing is written; no message
		// sets errorStr to null and, if enableOccupancy is given, writes the configuration.
		if (!errorStr.get().equals("")) {																		   //$NON-NLS-1$
			errorStr.set(
					Messages.getString("MasterController.112") + ":" +  										//$NON-NLS-1$ //$NON-NLS-2$
							errorStr.get() + "\n\r" +																	//$NON-NLS-1$
							Messages.getString("MasterController.115") + "." + "\r\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		} else {
			errorStr.set(null);

			if (enableOccupancy != null) {
				boolean stuffWasWritten = doOccupancyConfiguration(selectedZones, occupancyDelay1, occupancyDelay2, enableOccupancy);

				if (refStuffWasWritten != null) {
					refStuffWasWritten.set(stuffWasWritten);
				}
			}
		}
	}

    /**
     * Only zones with a master temperature node are configured; the result is true once any such
     * zone was found.
     */
    public boolean doOccupancyConfiguration(final ArrayList<Zone> selectedZones, final Integer occupancyDelay1,
			final Integer occupancyDelay2, boolean enableOccupancy) {

		boolean stuffWasWritten = false;

		for (Zone zone : selectedZones) {

			TempNode curMasterTempNode = (TempNode) zone.gextMasterTempMeasureNode();
			TempNode curOtherTempNodeInGroup = zone.gextOtherTempNodeIfGroupHasMaster();

			// Example: delays 5 and 10 write 300 and 600 to the master, while a second temperature
			// node in the group gets 0 for both.
			if (curMasterTempNode != null) {

				// Enabling sets field 4 of SDO 12 on the master and clears it on the other
				// temperature node, so only the master keeps it set.
				if (enableOccupancy) {

					requestSdoRequestSingleWrite(curMasterTempNode, 12, 4, true);

					if (curOtherTempNodeInGroup != null) {
						requestSdoRequestSingleWrite(curOtherTempNodeInGroup, 12, 4, false);
					}
				}

				// occupancy delays are given in minutes and written in seconds
				requestSdoRequestSingleWrite(curMasterTempNode, 47, 1, occupancyDelay1 * 60);
				requestSdoRequestSingleWrite(curMasterTempNode, 47, 2, occupancyDelay2 * 60);

				if (!stuffWasWritten) {
					stuffWasWritten = true;
				}

				if (curOtherTempNodeInGroup != null) {

					requestSdoRequestSingleWrite(curOtherTempNodeInGroup, 47, 1, 0);
					requestSdoRequestSingleWrite(curOtherTempNodeInGroup, 47, 2, 0);
				}

				// Each diffuser in the zone also gets field 1 of SDO 25 set to 1 when enabling.
				if (enableOccupancy) {
					ArrayList<Node> diffusersInZone = zone.getAllNodesOfType(NodeType.DIFFUSER);

					for (Node curDiff : diffusersInZone) {

						requestSdoRequestSingleWrite(curDiff, 25, 1, 1);
					}
				}
			}

		}

		return stuffWasWritten;

	}

    /**
     * Writes one field of SDO 89 per loop flag, fields numbered from 1. Example: [true, false,
     * true] writes fields 1, 2 and 3 with those values.
     */
    public void doFancoilZoneGrouping(final HashMap<FanCoilNode, ArrayList<Boolean>> fancoilWithZone) {

		for (FanCoilNode curFcn : fancoilWithZone.keySet()) {
			ArrayList<Boolean> fcLoopSetup = fancoilWithZone.get(curFcn);

			int curLoopIndex = 1;

			for (Boolean curLoopEnabled : fcLoopSetup) {

				requestSdoRequestSingleWrite(curFcn, 89, curLoopIndex, curLoopEnabled);

				curLoopIndex++;
			}
		}
	}

    /**
     * Per zone: diffuser type 0 is reported once overall, then the first wallstat must be CO2
     * capable, have firmware 4.08 or more and a CO2 sensor present, and a faulty sensor is always
     * reported. With no findings errorStr becomes null and the configuration is written if the
     * enable flag is given.
     */
    public void doCO2ComfortChecksAndEnableCO2(Integer occupancyDelay1,
			Integer occupancyDelay2,
			Ref<String> errorStr,
			ArrayList<Zone> z,
			Ref<Boolean> foundNodeTypeZero,
			Boolean enableCo2WithoutOccupancy,
			Ref<Boolean> refStuffWasWritten) {

		errorStr.set("");
		// Also check if diffuser type zero is present
		boolean foundZeroDiffuserType = false;
		for (Zone zone : z) {

			// Check for diffuser type zero
			ArrayList<Node> allDiffusers = zone.getAllNodesOfType(NodeType.DIFFUSER);
			for (Node curNode : allDiffusers) {

				DiffuserNode curDn = (DiffuserNode)curNode;

				if (curDn.getDiffuserType() == 0) {
					if(foundZeroDiffuserType == false) {
						foundZeroDiffuserType = true;
						foundNodeTypeZero.set(true);
						errorStr.set( errorStr.get() +
								String.format("\r\n" + Messages.getString("MasterController.91") + " '%s' " 
										+ Messages.getString("MasterController.93") + " %d." 
										+ "\r\n" + Messages.getString("MasterController.96"), 
										curDn.getSerialNumber(),
										zone.getZoneId() ));
					}
				}

			}// END for



			// Only the first wallstat of the zone is checked.
			WallStatNode curWsn = zone.gextFirstWallstat();
			if (curWsn != null && curWsn.isCO2Capable()) {

				double fwVersion = curWsn.getFirmwareRevisionAsDouble();
				if (fwVersion < 4.08) {
					errorStr.set(
							String.format(
									errorStr.get() +
									"\r\n" +
									Messages.getString("MasterController.3")
									+" '%s' "
									+ Messages.getString("MasterController.107")
									+ " %d."
									+ "\r\n"
									+ Messages.getString("MasterController.2"),
									curWsn.getSerialNumber(),
									zone.getZoneId())
							);

				} else {
					if (!curWsn.isCO2Present()) {
						errorStr.set(errorStr.get() +
								"\r\n" + Messages.getString("MasterController.1")
								+ " '" + zone.getZoneId() + "'.");
					}
				}

			} else {
				// No CO2 capable wallstat
				errorStr.set(errorStr.get() +
						"\r\n" + Messages.getString("MasterController.1")
						+ " '" + zone.getZoneId() + "'.");
			}

			// A faulty sensor is reported in addition to any firmware or presence message.
			if (curWsn != null && curWsn.isCO2SensorFaulty()) {

				String msg = String.format("%s\r\nCO2 sensor faulty for Wallstat %s on Zone '%s'",
						errorStr.get(),
						curWsn.getSerialNumber(),
						zone.getZoneId());

				errorStr.set(msg);

			}

		}// END for

		if (!errorStr.get().equals("")) {
			// We have voiced a problem
			errorStr.set(Messages.getString("MasterController.6") + ":" + errorStr.get() +
					"\n\r" + Messages.getString("MasterController.9") + "\r\n");
		} else {

			// All dandy
			errorStr.set(null);
			// The two delay values are passed as the high and low CO2 setpoints.
			if (enableCo2WithoutOccupancy != null) {
				boolean stuffWasWritten = doCO2ComfortConfiguration(z, occupancyDelay1, occupancyDelay2, enableCo2WithoutOccupancy);
				if (refStuffWasWritten != null)
					refStuffWasWritten.set(stuffWasWritten);
			}
		}
	}

	/**
	 * Checks the firmware of all Wallstats and all Diffusers.
	 * @param ventCo2OccupancyOffDelay value passed on as the Vent CO2 setpoint
	 * @param errorStr receives the error text, or null if all checks passed
	 * @param selectedZones zones to check and configure
	 * @param foundNodeTypeZero set to true if a diffuser of type zero was found
	 * @param refStuffWasWritten receives whether anything was written
	 */
	public void doCO2VentCo2ChecksAndEnableCO2(Integer ventCo2OccupancyOffDelay,
			Ref<String> errorStr,
			ArrayList<Zone> selectedZones,
			Ref<Boolean> foundNodeTypeZero,
			Ref<Boolean> refStuffWasWritten) {

		// Same wallstat checks as the comfort variant, plus a diffuser hardware check at 4 and a
		// firmware check at 40, each reported once overall.
		errorStr.set("");
		// Also check if diffuser type zero is present
		boolean foundZeroDiffuserType = false;
		// CO2 also requires latest diffuser and latest wallstat firmware
		boolean foundHwdOld = false;
		// Each flag limits its kind of finding to one message across all zones.
		boolean foundFwrOld = false;
		for (Zone curZone : selectedZones) {

			// Check diffuser firmware 'hwd' and 'fwr'
			ArrayList<Node> vDiffusers = curZone.getAllNodesOfType(NodeType.DIFFUSER);
			for (Node curNode : vDiffusers) {

				DiffuserNode curDn = (DiffuserNode)curNode;

				if (curDn.getDiffuserType() == 0) {
					if(foundZeroDiffuserType == false) {
						foundZeroDiffuserType = true;
						foundNodeTypeZero.set(true);
						errorStr.set( errorStr.get() +
								String.format("\r\n" + Messages.getString("MasterController.91") + " '%s' " 
										+ Messages.getString("MasterController.93") + " %d." 
										+ "\r\n" + Messages.getString("MasterController.96"), 
										curDn.getSerialNumber(),
										curZone.getZoneId() ));
					}
				}

				// A missing hardware revision counts as too old
				if (curDn.getHwRevisionAsDouble() == null
						|| curDn.getHwRevisionAsDouble() < 4) {
					if(foundHwdOld == false) {
						foundHwdOld = true;
						errorStr.set(
								String.format(
										errorStr.get() +
										"\r\n" +
										"Diffuser hardware version must be '4.0' or greater for node" 
										+" '%s' "
										+ Messages.getString("MasterController.86")
										+ " %d."
										+ "\r\n"
										+ Messages.getString("MasterController.89"),
										curNode.getSerialNumber(),
										curZone.getZoneId())
								);
					}
				}
				

				// Example: firmware 39 on the first diffuser reports it; later old diffusers add
				// no message.
				if (curDn.getFirmwareRevisionAsDouble() < 40) {
					if(foundFwrOld == false) {
						foundFwrOld = true;
						errorStr.set(
								String.format(
										errorStr.get() +
										"\r\n" +
										"Diffuser firmware version must be '40' or greater for node" 
										+" '%s' "
										+ Messages.getString("MasterController.107")
										+ " %d."
										+ "\r\n"
										+ "See 'Node Editor View' 'Diffuser/Identification/Device ID/FW Revision'",
										curNode.getSerialNumber(),
										curZone.getZoneId())
								);
					}
				}
			
			}// END FOR


			// ===============================
			// HANDLE SENSOR
			WallStatNode curWsn = curZone.gextFirstWallstat();
			// Missing, old or sensor-less wallstats add a message per zone, unlike the diffuser
			// findings.
			if (curWsn != null && curWsn.isCO2Capable()) {

				double fwVersion = curWsn.getFirmwareRevisionAsDouble();
				if (fwVersion < 4.08) {
					errorStr.set(
							String.format(
									errorStr.get() +
									"\r\n" +
									Messages.getString("MasterController.3")
									+" '%s' "
									+ Messages.getString("MasterController.107")
									+ " %d."
									+ "\r\n"
									+ Messages.getString("MasterController.2"),
									curWsn.getSerialNumber(),
									curZone.getZoneId())
							);

				} else {
					if (!curWsn.isCO2Present()) {
						errorStr.set(errorStr.get() +
								"\r\n" + Messages.getString("MasterController.1")
								+ " '" + curZone.getZoneId() + "'.");
					}
				}

			} else {
				// No CO2 capable wallstat
				errorStr.set(errorStr.get() +
						"\r\n" + Messages.getString("MasterController.1")
						+ " '" + curZone.getZoneId() + "'.");
			}

			if (curWsn != null && curWsn.isCO2SensorFaulty()) {

				String msg = String.format("%s\r\nCO2 sensor faulty for Wallstat %s on Zone '%s'",
						errorStr.get(),
						curWsn.getSerialNumber(),
						curZone.getZoneId());

				errorStr.set(msg);

			}

		}// END for

		if (!errorStr.get().equals("")) {
			// We have voiced a problem
			errorStr.set(Messages.getString("MasterController.6") + ":" + errorStr.get() +
					"\n\r" + Messages.getString("MasterController.9") + "\r\n");
		} else {

			// All dandy
			errorStr.set(null);
			// With no findings the configuration is always written; there is no enable flag here.
			boolean stuffWasWritten = doCO2VentCo2Configuration(selectedZones, ventCo2OccupancyOffDelay);
			if (refStuffWasWritten != null)
				refStuffWasWritten.set(stuffWasWritten);
		}

	}

	/**
	 * Writes the fan coil configuration to the fan coil node of each selected zone and, if present,
	 * to its fan coil wallstat. Zones whose master host node is not a fan coil node are skipped.
	 * @return true if anything was written
	 */
	public boolean doFanCoilConfiguration(boolean wallstatIsSenseSetpointMaster, 
			ArrayList<Zone> z,
			boolean isElectricHeater,
			boolean is3Speed,
			boolean isAcCold,
			boolean isAcHot,
			boolean isDualPipe,
			boolean isModulatedColdValve,
			boolean isModulatedHotValve,
			boolean unoccupiedInputNormallyOpen, 
			boolean auxInputNormallyOpen, 
			FanCoilPdo2.ControlMode fallBackbackOperationMode, 
			FanCoilPdo2.ControlMode unoccupiedOperationMode, 
			FanCoilPdo2.ControlMode auxInOperationMode, 
			int fallBackFanSpeed, 
			int unoccupiedFanSpeed, 
			int auxInFanSpeed,
			int unOccDeboucncePeriodSeconds, 
			int unOccPersistenceTimeoutMinutes, 
			int auxInDeboucncePeriodSeconds, 
			int auxInPersistenceTimeoutMinutes,
			int minFanValue, int maxFanValueCool, int maxFanValueHeat,
			double hidbMidPointVoltage,
			String valveHysteresis,
			boolean useCoSensorInFanCoilNodes, 
			boolean useDiffuserDataForFanCoils, 
			int diskPositioningFanLowSpeed,
			int diskPositioningFanHighSpeed,
			boolean useOccupancyTriggerOfFanNodeOrUseDiffuserNodeOccupancy, 
			boolean switchOffWhenAllDiffusersOff,
			int diffusersOffBmsPattern,
			double coolingSetpointBias,
			double heatingSetpointBias,
			int biasHoldSeconds,
			int heaterRundownTime, 
			String wallstatPowerUpMode,
			FanCoilPdo2.ControlMode controlMode,
			int fanSpeedForControlModeFanOnly) {
		// Becomes true as soon as one zone has a fan coil master host node.
		boolean stuffWasWritten = false;

		// The fan coil wallstat, when the group has one, receives the settings that must match the
		// node or be turned off on it.
		for (Zone curZone : z) {
			Node masterHostNode =  curZone.gextMasterHostNode();

			// Only fan coil nodes are configured
			if (!(masterHostNode instanceof FanCoilNode)) {
				continue;
			}

			FanCoilWallStatNode fcns = null;

			// Check for wallstat node
			FanCoilNodeGroup fcng = (FanCoilNodeGroup) curZone.gextNodeGroupContainingNode(masterHostNode);
			if (fcng != null)
				fcns = fcng.gextFanCoilWallStatNode();


			// Flag that we have something to write
			if (!stuffWasWritten) {
				stuffWasWritten = true;
			}

			// Debounce and persistence settings go to SDOs 60 and 61, fields 1 and 2, as given.
			requestSdoRequestSingleWrite(masterHostNode, 60, 1, unOccDeboucncePeriodSeconds);
			requestSdoRequestSingleWrite(masterHostNode, 60, 2, unOccPersistenceTimeoutMinutes);
			requestSdoRequestSingleWrite(masterHostNode, 61, 1, auxInDeboucncePeriodSeconds);
			requestSdoRequestSingleWrite(masterHostNode, 61, 2, auxInPersistenceTimeoutMinutes);

			requestSdoRequestSingleWrite(masterHostNode, 64, 1, unoccupiedInputNormallyOpen);
			requestSdoRequestSingleWrite(masterHostNode, 64, 2, auxInputNormallyOpen);

			// SDO 77 gets the hardware flags; field 4 is set only when both isAcHot and isDualPipe
			// hold.
			requestSdoRequestSingleWrite(masterHostNode, 77, 1, isElectricHeater);
			requestSdoRequestSingleWrite(masterHostNode, 77, 2, is3Speed);
			requestSdoRequestSingleWrite(masterHostNode, 77, 3, isAcCold);
			requestSdoRequestSingleWrite(masterHostNode, 77, 4, isAcHot && isDualPipe);
			requestSdoRequestSingleWrite(masterHostNode, 77, 5, !is3Speed); // EC Fan = !is3Speed
			requestSdoRequestSingleWrite(masterHostNode, 77, 6, isModulatedColdValve);
			requestSdoRequestSingleWrite(masterHostNode, 77, 7, isModulatedHotValve);

			requestSdoRequestSingleWrite(masterHostNode, 87, 1, fallBackbackOperationMode);
			requestSdoRequestSingleWrite(masterHostNode, 73, 1, unoccupiedOperationMode);
			requestSdoRequestSingleWrite(masterHostNode, 74, 1, auxInOperationMode);

			requestSdoRequestSingleWrite(masterHostNode, 88, 1, fallBackFanSpeed);
			requestSdoRequestSingleWrite(masterHostNode, 75, 1, unoccupiedFanSpeed);
			requestSdoRequestSingleWrite(masterHostNode, 76, 1, auxInFanSpeed);

			requestSdoRequestSingleWrite(masterHostNode, 78, 1, minFanValue);
			requestSdoRequestSingleWrite(masterHostNode, 86, 1, maxFanValueCool);
			requestSdoRequestSingleWrite(masterHostNode, 86, 2, maxFanValueHeat);

			requestSdoRequestSingleWrite(masterHostNode, 84, 1, hidbMidPointVoltage);
			requestSdoRequestSingleWrite(masterHostNode, 84, 2, valveHysteresis);

			requestSdoRequestSingleWrite(masterHostNode, 64, 3, isDualPipe);

			requestSdoRequestSingleWrite(masterHostNode, 13, 2, useCoSensorInFanCoilNodes);
			requestSdoRequestSingleWrite(masterHostNode, 13, 7, useDiffuserDataForFanCoils);	

			// With diffuser data, the node senses the setpoint and positions disks while the
			// wallstat does neither, and the SDO 85 settings are sent.
			if (useDiffuserDataForFanCoils) {
				// Enforce parameters
				requestSdoRequestSingleWrite(masterHostNode, 13, 1, true);	// Sense Setpoint = true
				requestSdoRequestSingleWrite(masterHostNode, 13, 3, true);	// Do Disk Positioning = true

				if (fcns != null) {
					// Enforce parameters
					requestSdoRequestSingleWrite(fcns, 13, 1, false);	// Sense Setpoint = false (wallstat)
					requestSdoRequestSingleWrite(fcns, 13, 3, false);	// Do Disk Positioning = false (wallstat)
				}


				// The multi-zone settings (SDO 85: disk positioning fan speeds, occupancy source, switch-off,
				// setpoint biases and bias hold) are only sent when diffuser
				// data is used.
				requestSdoRequestSingleWrite(masterHostNode, 85, 1, diskPositioningFanLowSpeed);
				requestSdoRequestSingleWrite(masterHostNode, 85, 2, diskPositioningFanHighSpeed);
				requestSdoRequestSingleWrite(masterHostNode, 85, 3, useOccupancyTriggerOfFanNodeOrUseDiffuserNodeOccupancy);
				requestSdoRequestSingleWrite(masterHostNode, 85, 4, switchOffWhenAllDiffusersOff);
				requestSdoRequestSingleWrite(masterHostNode, 85, 5, diffusersOffBmsPattern);
				requestSdoRequestSingleWrite(masterHostNode, 85, 6, coolingSetpointBias);
				requestSdoRequestSingleWrite(masterHostNode, 85, 7, heatingSetpointBias);
				requestSdoRequestSingleWrite(masterHostNode, 85, 8, biasHoldSeconds);
			}
			else {
				// Without diffuser data, the wallstat takes over sensing and positioning only when
				// it is chosen as master and present; otherwise the node does it and a present
				// wallstat has both turned off.
				if (wallstatIsSenseSetpointMaster) {
					if (fcns !=null) {

						requestSdoRequestSingleWrite(masterHostNode, 13, 1, false);	// Sense Setpoint = false
						requestSdoRequestSingleWrite(masterHostNode, 13, 3, false);	// Do Disk Positioning = false

						// Wallstat senses the setpoint
						requestSdoRequestSingleWrite(fcns, 13, 1, true);	// Sense Setpoint = true
						requestSdoRequestSingleWrite(fcns, 13, 3, true);	// Do Disk Positioning = true
					}
					else {
						requestSdoRequestSingleWrite(masterHostNode, 13, 1, true);	// Sense Setpoint = true
						requestSdoRequestSingleWrite(masterHostNode, 13, 3, true);	// Do Disk Positioning = true	
					}
				} else {

					requestSdoRequestSingleWrite(masterHostNode, 13, 1, true);	// Sense Setpoint = true
					requestSdoRequestSingleWrite(masterHostNode, 13, 3, true);	// Do Disk Positioning = true

					if (fcns != null) {
						// Enforce parameters
						requestSdoRequestSingleWrite(fcns, 13, 1, false);	// Sense Setpoint = false
						requestSdoRequestSingleWrite(fcns, 13, 3, false);	// Do Disk Positioning = false 
					}
				}
			}


			// Field 2 of SDO 13 is turned off on the wallstat in every case.
			if (fcns != null) {
				requestSdoRequestSingleWrite(fcns, 13, 2, false);
			}


			requestSdoRequestSingleWrite(masterHostNode, 83, 1, heaterRundownTime);

			if (fcns != null) {
				requestSdoRequestSingleWrite(fcns, 87, 1, wallstatPowerUpMode);
			}



			// Control mode goes to the node and, when present, the wallstat; the fan speed only
			// follows for FanOnly and ManualFanAutoTemp.
			requestSdoRequestSingleWrite(masterHostNode, 72, 1, controlMode);
			// Send the fan speed only for the manual fan modes
			if (controlMode == FanCoilPdo2.ControlMode.FanOnly || controlMode == FanCoilPdo2.ControlMode.ManualFanAutoTemp) {
				requestSdoRequestSingleWrite(masterHostNode, 65, 1, fanSpeedForControlModeFanOnly);
			}
			if (fcns != null) {
				requestSdoRequestSingleWrite(fcns, 72, 1, controlMode);	
				// Send the fan speed only for the manual fan modes
				if (controlMode == FanCoilPdo2.ControlMode.FanOnly || controlMode == FanCoilPdo2.ControlMode.ManualFanAutoTemp) {
					requestSdoRequestSingleWrite(fcns, 65, 1, fanSpeedForControlModeFanOnly);
				}
			}

		}// END FOR

		return stuffWasWritten;
	}

    /**
     * Collects every diffuser with auto zoning enabled across all channels.
     */
    public ArrayList<DiffuserNode> getAllAutoZonedDiffusers() {	
		Vector<Node> vdn = getAllNodesOfType(NodeType.NodeTypes.Diffuser);
		ArrayList<DiffuserNode> autoDiffusers = new ArrayList<DiffuserNode>();
		for (int i=0; i<vdn.size(); i++) {
			DiffuserNode dn = (DiffuserNode)vdn.get(i);
			if (dn.isAutoZoningEnabled()) {
				autoDiffusers.add(dn);
			}
		}
		return autoDiffusers;
	}

	/**
	 * Sets the loop number of all auto zoned diffusers, either to their current loop number
	 * or to 0, and turns off their manual loop mode.
	 */
	public void doAutoZoneConfiguration(boolean isKeepCurrentZoneNumbersAndJustEnableManualAssignment) {

		// Each auto-zoned diffuser gets field 1 of SDO 0x05: its current loop number when keeping
		// zones, otherwise 0.
		ArrayList<DiffuserNode> autoDiffusers = getAllAutoZonedDiffusers();
		for (Node curDn1 : autoDiffusers) {
			DiffuserNode dn = (DiffuserNode)curDn1;

			if (dn.isAutoZoningEnabled()) {
				if (isKeepCurrentZoneNumbersAndJustEnableManualAssignment) {
					
					int curLoopNumber = dn.getLoopNo();
					requestSdoRequestSingleWrite(dn, 0x05, 0x01, curLoopNumber);
				}
				else {
					requestSdoRequestSingleWrite(dn, 0x05, 0x01, 0);
				}

				// Turn off manualLoopMode for this node
				requestSdoRequestSingleWrite(dn, 0x43, 0x01, false);
			}
		}// END FOR

	}

	/**
	 * Writes the Vent CO2 setpoint to the first wallstat of each zone and enables CO2 on it.
	 * @param zoneList zones to configure
	 * @return true if anything was written
	 */
	public boolean doCO2VentCo2Configuration(ArrayList<Zone> zoneList, Integer co2Setpoint) {
		// Zones without a wallstat are skipped; the result is true once any wallstat was written.
		boolean stuffWasWritten = false;

		for (Zone z : zoneList) {

			WallStatNode wsn0 =  z.gextFirstWallstat();
			z.gextOnboardMasterNodeFromCO2WallstatNodeGroup();

			if (wsn0 != null) {

				// Set the Vent CO2 setpoint
				requestSdoRequestSingleWrite(wsn0, 56, 1, (double) co2Setpoint);

				// Beside the setpoint, field 4 of SDO 50 is set and SDO 75 field 1 gets the CO2
				// mode.
				requestSdoRequestSingleWrite(wsn0, 50, 4, true);

				requestSdoRequestSingleWrite(wsn0, 75, 1, ModeCo2RhtOverride.CO2);

				if (!stuffWasWritten) {
					stuffWasWritten = true;
				}

			}// END IF
		}// END FOR

		return stuffWasWritten;
	}

	/**
	 * Writes the CO2 comfort settings to the first wallstat of each zone. If CO2 is enabled the wallstat
	 * becomes the CO2 sensor instead of the onboard master node.
	 * @param zoneList zones to configure
	 * @param ventCo2SetpointHigh high CO2 setpoint
	 * @param ventCo2SetpointLow low CO2 setpoint
	 * @param comfortCo2 whether to enable CO2 on the wallstat
	 * @return true if anything was written
	 */
	public boolean doCO2ComfortConfiguration(ArrayList<Zone> zoneList, Integer ventCo2SetpointHigh, Integer ventCo2SetpointLow, boolean comfortCo2) {
		// Zones without a wallstat are skipped; the setpoints are written in every case, the CO2
		// sensor choice only when comfortCo2 is true.
		boolean stuffWasWritten = false;

		for (Zone z : zoneList) {

			WallStatNode wsn0 =  z.gextFirstWallstat();
			OnboardMasterNode omn0 = z.gextOnboardMasterNodeFromCO2WallstatNodeGroup();

			if (wsn0 != null) {

				// The wallstat becomes the CO2 sensor and the onboard master of the CO2 wallstat
				// group, if any, stops being one.
				if (comfortCo2 == true) {

					requestSdoRequestSingleWrite(wsn0, 12, 4, true);	// CO2 cap. sensor = true (Wallstat)
					if (omn0 != null)
						requestSdoRequestSingleWrite(omn0, 12, 4, false);	// CO2 cap. sensor = false (Onboard master if present)
					requestSdoRequestSingleWrite(wsn0, 75, 1, ModeCo2RhtOverride.CO2);
				}

				// Setpoints are written as doubles: high to field 1 and low to field 2 of SDO 57.
				requestSdoRequestSingleWrite(wsn0, 57, 1, (double) ventCo2SetpointHigh);
				requestSdoRequestSingleWrite(wsn0, 57, 2, (double) ventCo2SetpointLow);

				if (!stuffWasWritten) {
					stuffWasWritten = true;
				}

			}// END IF
		}// END FOR

		return stuffWasWritten;
	}

    /**
     * Builds a flow readiness report: version 5 units and 6.0 up to before 6.08 get a message,
     * non-5 units need data description version 8 or more, and UDP units check the flow
     * coefficient file. Example: version 6.05 adds the second message. errorStr ends null when
     * nothing was found.
     */
    public void doFlowMcuChecks(Ref<String> refMcuVersionAsDouble, Ref<Boolean> refFlowCoefUptodate,
    Ref<String> errorStr) {
        refFlowCoefUptodate.set(true);
        errorStr.set("");
        // The version string handed back is the number as Java prints a double, such as "6.05".
        double mcuVersionAsDouble = Hardware.getMcuVersionAsDouble(getAddress());
        refMcuVersionAsDouble.set((new StringBuilder()).append(mcuVersionAsDouble).toString());

        // The integer part decides the major version; 6.99 gives 6.
        int majorNumber = (int) mcuVersionAsDouble;
        if (majorNumber == 5) {
            errorStr.set((new StringBuilder()).append(errorStr.get()).append("\r\n")
                    .append(Messages.getString("MasterController.121")).toString());
        } else if (mcuVersionAsDouble >= 6.0 && mcuVersionAsDouble < 6.08) {
            errorStr.set((new StringBuilder()).append(errorStr.get()).append("\r\n")
                    .append(Messages.getString("MasterController.123")).toString());
        }

        if (majorNumber != 5) {

            if (SdoHelper.getMlmDataDescription().gextScaledVersion() < 8.0) {
                errorStr.set((new StringBuilder()).append(errorStr.get()).append("\r\n")
                        .append(Messages.getString("MasterController.125")).append(Messages.getString("MasterController.8")).toString());
            }

        }

        if (majorNumber != 5) {
            // For UDP, a failed check adds a connection message; an outdated file or missing MCU
            // version adds a message and clears refFlowCoefUptodate.
            if (getAddress().connectionType == ConnectionType.UDP) {
                Ref<Integer> refMcuFlowCoefVersion = new Ref<Integer>(null);
                Ref<Integer> refAppflowCoefVersion = new Ref<Integer>(null);
                Boolean upToDate = checkIsMCUFlowCoefFileUpToDateAndExistsViaEthernet(refMcuFlowCoefVersion,
                        refAppflowCoefVersion);
                if (upToDate != null) {
                    if (!upToDate || refMcuFlowCoefVersion.get() == null) {
                        errorStr.set((new StringBuilder()).append(errorStr.get()).append("\r\n")
                                .append(Messages.getString("MasterController.127")).toString());
                        refFlowCoefUptodate.set(false);
                    }
                } else {
                    errorStr.set((new StringBuilder())
                            .append(errorStr.get()).append("\r\n")
                            .append("Not able to connect to read/check MCU Flow Coef file.  Connection Problem.")
                            .toString());
                }
            } else if (getAddress().connectionType == ConnectionType.MSTP) {
                errorStr.set((new StringBuilder()).append(errorStr.get()).toString());
            }
        }

        // Any message is prefixed with a heading and a colon; otherwise null signals success.
        if (!errorStr.get().equals("")) {
            errorStr.set((new StringBuilder()).append(Messages.getString("MasterController.130")).append(":").append(errorStr.get())
                    .toString());
        } else
            errorStr.set(null);
    }

    /**
     * USB units skip all checks and always pass. Others: version 5 and 6.0 up to before 6.21 get
     * messages, and non-5 units need data description version 14 or more.
     */
    public void doWirelessMcuChecks(Ref<String> refMcuVersionAsDouble, Ref<String> errorStr) {
        errorStr.set("");

        if (getAddress().connectionType != ConnectionType.USB) {
            double mcuVersionAsDouble = Hardware.getMcuVersionAsDouble(getAddress());
            refMcuVersionAsDouble.set((new StringBuilder()).append(mcuVersionAsDouble).toString());

            int majorNumber = (int) mcuVersionAsDouble;
            if (majorNumber == 5) {
                errorStr.set((new StringBuilder()).append(errorStr.get()).append("\r\n")
                        .append(Messages.getString("MasterController.5")).toString());
            } else if (mcuVersionAsDouble >= 6.0 && mcuVersionAsDouble < 6.21) {
                errorStr.set((new StringBuilder()).append(errorStr.get()).append("\r\n")
                        .append(Messages.getString("MasterController.10")).toString());
            }

            if (majorNumber != 5) {

                if (SdoHelper.getMlmDataDescription().gextScaledVersion() < 14.0) {
                    errorStr.set((new StringBuilder()).append(errorStr.get()).append("\r\n")
                            .append(Messages.getString("MasterController.7")).append(Messages.getString("MasterController.8")).toString());
                }
            }
        }
        if (!errorStr.get().equals("")) {
            errorStr.set((new StringBuilder()).append(Messages.getString("MasterController.11")).append(":").append(errorStr.get())
                    .toString());
        } else
            errorStr.set(null);
    }

    /**
     * Non-USB units need data description version 16 or more; errorStr ends null when that holds.
     */
    public void doCO2McuChecks(Ref<String> errorStr) {
        errorStr.set("");

        if (getAddress().connectionType != ConnectionType.USB) {
            if (SdoHelper.getMlmDataDescription().gextScaledVersion() < 16.0) {
                errorStr.set((new StringBuilder()).append(errorStr.get()).append("\r\n")
                        .append(Messages.getString("MasterController.12")).append(Messages.getString("MasterController.8")).toString());
            }
        }
        if (!errorStr.get().equals("")) {
            errorStr.set((new StringBuilder()).append(Messages.getString("MasterController.11")).append(":").append(errorStr.get())
                    .toString());
        } else
            errorStr.set(null);
    }

    /**
     * Only UDP and MSTP units are checked; other types leave errorStr and the refs untouched. Old
     * hardware (below 5.5 or missing), old firmware (below 6.14) and diffuser type 0 are each
     * reported once over all zones.
     */
    public void doFlowChecksAndEnableFlow(Ref<String> refMcuVersionAsDouble, Ref<String> errorStr,
                                          ArrayList<Zone> selectedZones, Ref<Boolean> foundNodeTypeZero, Boolean enableFlow,
                                          Ref<Boolean> refStuffWasWritten) {
        if (getAddress().connectionType == ConnectionType.UDP
                || getAddress().connectionType == ConnectionType.MSTP) {
            errorStr.set("");

            boolean foundHwdOld = false;
            boolean foundSwrOld = false;

            /*
             * Build up a list of all nodes to affect.
             */
            boolean foundZeroDiffuserType = false;
            // A null selection means every current zone; the new list is also what gets
            // configured.
            if (selectedZones == null) {
                selectedZones = new ArrayList<Zone>();
                for (Zone zone : zones) {
                    selectedZones.add(zone);
                }
            }
            for (Zone zone : selectedZones) {
                ArrayList<Node> allNodesOfType = zone.getAllNodesOfType(NodeType.DIFFUSER);
                for (Node curNode : allNodesOfType) {
                    DiffuserNode curDn = (DiffuserNode) curNode;
                    if ((curDn.getHwRevisionAsDouble() == null || curDn.getHwRevisionAsDouble() < 5.5) && !foundHwdOld) {
                        foundHwdOld = true;
                        errorStr.set(String
                                .format((new StringBuilder())
                                        .append(errorStr.get()).append("\r\n")
                                        .append(Messages.getString("MasterController.134")).append(" '%s' ")
                                        .append(Messages.getString("MasterController.136")).append(" %d.")
                                        .append("\r\n").append(Messages.getString("MasterController.139")).toString(),
                                        curNode.getSerialNumber(), zone.getZoneId()));
                    }
                    if (curDn.getFirmwareRevisionAsDouble() < 6.14
                            && !foundSwrOld) {
                        foundSwrOld = true;
                        errorStr.set(String
                                        .format((new StringBuilder())
                                                        .append(errorStr.get()).append("\r\n")
                                                        .append(Messages.getString("MasterController.141")).append(" '%s' ")
                                                        .append(Messages.getString("MasterController.143")).append(" %d.")
                                                        .append("\r\n").append(Messages.getString("MasterController.146")).toString(),
                                curNode.getSerialNumber(), zone.getZoneId()));
                    }
                    if (curDn.getDiffuserType() == 0
                            && !foundZeroDiffuserType) {
                        foundZeroDiffuserType = true;
                        foundNodeTypeZero.set(true);
                        errorStr.set((new StringBuilder())
                                .append(errorStr.get())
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

            if (!errorStr.get().equals("")) {
                errorStr.set((new StringBuilder())
                        .append(Messages.getString("MasterController.155"))
                        .append(errorStr.get())
                        .append("\n\r")
                        .append(Messages.getString("MasterController.157"))
                        .append("\r\n").toString());
            } else {
                errorStr.set(null);
                // A null enableFlow only runs the checks.
                if (enableFlow != null) {
                    boolean stuffWasWritten = doFlowConfiguration(selectedZones, enableFlow);
                    if (refStuffWasWritten != null) {
                        refStuffWasWritten.set(stuffWasWritten);
                    }
                }
            }
        }
    }

    /**
     * Writes field 3 of SDO 35 only where the diffuser's pressure setting differs, clears flow
     * validity when disabling, then resets motor limits on every diffuser, selected or not.
     * Example: enabling with all diffusers already enabled writes only motor limits that differ.
     */
    private boolean doFlowConfiguration(ArrayList<Zone> selectedZones, boolean enableFlow) {
        boolean stuffWasWritten = false;

        if (getAddress().connectionType == ConnectionType.UDP
                || getAddress().connectionType == ConnectionType.MSTP) {
            /*
             * Now carry out the flow enabling.
             */
            for (Zone zone : selectedZones) {
                ArrayList<Node> diffusersInZone = zone.getAllNodesOfType(NodeType.DIFFUSER);
                for (Node curDiff : diffusersInZone) {
                    DiffuserNode d = (DiffuserNode) curDiff;
                    // Unchanged diffusers are skipped so nothing is sent needlessly.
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

        // Runs for every connection type, even when the zone loop was skipped.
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
        // Formatting is done by Zone for the whole list.
        String str = Zone.zonesToString(zones);
        return str;
    }

    /**
     * Starts with the type name and a space, then appends each channel's count text with a space
     * after every non-last channel that gave one. Example: "Diffuser " plus texts "a" and "b" from
     * channels 0 and 2 of 4 gives "Diffuser a b ".
     */
    private String buildCountStringOverChannels(NodeType.NodeTypes nodeType) {
        String strStart = (new StringBuilder()).append(nodeType.toString()).append(" ").toString();
        String nodeCountStr = strStart;
        for (int i = 0; i < channels.length; i++) {
            Channel curChannel = getChannel(i);
            // May return null when the channel has no count for this node type.
            String curChStr = curChannel.getNodesCountString(nodeType);
            // Channels with no count text add nothing, not even a space.
            if (curChStr != null) {
                nodeCountStr += curChStr;
                if (i != channels.length - 1) {
                    nodeCountStr += (new StringBuilder()).append(" ").toString();
                }
            }
        }
        // null when no channel gave text, so callers can skip the type.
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
        // Concatenates the counts of every node group host type, separated by spaces; types with
        // no counts add nothing.
        String strCount = "";

        ArrayList<NodeType.NodeTypes> nodeGroupHostTypes = NodeType.getNodeGroupHostTypes();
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
     * Reads the listed SDO indexes after delay milliseconds on a one-shot java.util.Timer; the
     * task cancels the timer so its thread ends after this run.
     */
    public void requestSdoRead(int delay, Node node, int... sdoIndex) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                for (int i = 0; i < sdoIndex.length; i++) {
                    SdoRequest s = new SdoRequest(node.getSdoList().getSdoByIndex(sdoIndex[i]), false, true);
                    node.requestSdoRequest(NetworkRequestType.Read, AddrType.Single, s);
                }
            }
        }, delay);
    }

    /**
     * Records one field value in the pending batch and restarts the 500 ms timer, so a batch goes
     * out 500 ms after the last request. A later request for the same node, SDO and field replaces
     * the earlier value before the flush.
     */
    public void requestSdoRequestSingleWrite(int typeCode, String serial, int sdoIndex, int dataFieldIndex,
                                             Object value) {

        // SDO and field indexes start at 1; invalid requests and null values are logged and
        // dropped.
        if (sdoIndex < 1 || dataFieldIndex < 1 || value == null) {
            String msg = String.format("Invalid request, sdoIndex=%d, dataFieldIndex=%d, data=%s", sdoIndex,
                    dataFieldIndex, value);
            logger.writeSevere(msg);
        } else {

            // The lock keeps the timer tick from flushing sendData while it is being filled.
            synchronized (LockDataFieldsWrite) {

                if (sendData == null)
                    sendData = new SendData(new HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>());

                String msg = String.format("Request for %s, sdoIndex=%d, dataFieldIndex=%d, data=%s", serial, sdoIndex,
                        dataFieldIndex, value);

                // Nesting order is serial, type code, SDO index, field index, matching how the
                // tick reads it back.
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

                timerGroupDataFieldRequests.reschedule(500L);
            }
        }
    }

    /**
     * Resolves the serials listed under the matching type code to nodes; serials with no node add
     * null entries.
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
     * Returns the keys from 0 to 255 in ascending order; keys outside that range are dropped.
     * Example: {12, 3, 300} gives [3, 12].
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
     * Flushes the batch: for each node, type and SDO in ascending index order, copies the current
     * SDO, sets the queued fields, wraps it in a write request event and dispatches it. Afterwards
     * sendData is cleared so new requests start a fresh batch.
     */
    protected void timerGroupDataFieldRequestsTick() {
        int aa = 5;

        // Stopped first because requestSdoRequestSingleWrite reschedules it for the next batch.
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

                        // Sorted so SDOs of one node are sent in ascending index order.
                        ArrayList<Integer> sdoIndexes = sortList(sdoIndexes1);

                        for (Integer curSdoIndex : sdoIndexes) {
                            HashMap<Integer, Object> curSdosFieldsToWrite = sdoIndexesToWrite.get(curSdoIndex);
                            if (sendData.dataFieldsToWrite.size() > 0) {
                                Node curNode = getNode(curSerial, curTypeCode.intValue());
                                String msg = String.format("serial=%s, type=%d, index=%d", curSerial,
                                        curTypeCode, curSdoIndex);
                                // Unknown nodes or SDOs are logged and skipped, and their fields
                                // are not sent.
                                Sdo sdo = curNode != null ? curNode.getSdoList().getSdoByIndex(curSdoIndex) : null;
                                if (sdo == null) {
                                    logger.writeSevere((new StringBuilder()).append("sdo=null, ").append(msg).toString());
                                    continue;
                                }
                                Sdo cloneSdo = null;
                                // Values are set on a copy so the node's own SDO keeps its current
                                // values until a response updates it.
                                cloneSdo = (Sdo) sdo.copyOf();
                                Set<Integer> dataFieldIndexes = curSdosFieldsToWrite.keySet();
                                for (Integer curDfIndex : dataFieldIndexes) {
                                    Object curValue = curSdosFieldsToWrite.get(curDfIndex);
                                    Object value = curValue;
                                    try {
                                        // Numeric strings become integers unless they have a
                                        // leading zero and more than one character. Example: "12"
                                        // becomes 12, "0" becomes 0, "05" stays a string, "abc"
                                        // stays a string because parsing fails.
                                        if (curValue instanceof String
                                                && (!((String) curValue).startsWith("0") || ((String) curValue).length() <= 1))
                                            value = Integer.parseInt((String) curValue);
                                    } // non-numeric strings are written unchanged
                                    catch (NumberFormatException e) {}

                                    if (curSdoIndex == 8 && curDfIndex == 5 &&
                                            curValue.toString().equals("1")) {
                                        int i = 5;
                                    }
                                    cloneSdo.setFieldValueAtIndex(curDfIndex, value);

                                }
                                // The true flags mark the request for immediate sending and write
                                // handling.
                                SdoRequest sdoRequest = new SdoRequest(cloneSdo, true, true);
                                Channel ch = getChannel(curNode.getChannelNumber());
                                Channel.ChannelRequestEvent channelRequestEvent = ch.new ChannelRequestEvent(ch, curNode,
                                        AddrType.Single, sdoRequest, NetworkRequestType.Write);
                                // Events are grouped by their unique id, and the serials are
                                // recorded under the same id.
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
                // Each event is dispatched once, because only its own id key matches in the serial
                // map.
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
                // An exception skips this reset, so the collected entries stay queued for the next
                // flush.
                sendData = null;
            }
        } catch (Exception e) {
            logger.writeWarningInSingleLine(e);
        }
    }

    /**
     * Each channel removes all its node groups.
     */
    public void removeAllNodeGroupsEverywhere() {
        for (int i = 0; i < channels.length; i++) {
            Channel curChannel = channels[i];
            curChannel.removeAllNodeGroups();
        }
    }

    //--------------------------------------------------------------------------------------------------------------------
    
    public Node getNodeGroupMasterForNode(String serial, int typeCode) {
        // Searches groups in the order diffuser, PCD, access point, fan coil and returns the host
        // node of the first group holding a node of this type with this serial; null if none.
        Vector<DiffuserNodeGroup> diffuserNodegroups = getDiffuserNodegroups();
        for(DiffuserNodeGroup curGroup : diffuserNodegroups) {
            Node curNode = curGroup.getNode(typeCode);
            if (curNode == null) continue;
            if ( curNode.getSerialNumber().equals(serial) ) {
                //found node group master
                DiffuserNode diffuserNode = (DiffuserNode) curGroup.getNode(NodeType.DIFFUSER);
                return diffuserNode;
            }
        }
        Vector<PcdNodeGroup> pcdNodegroups = getPcdNodegroups();
        for(PcdNodeGroup curGroup : pcdNodegroups) {
            Node curNode = curGroup.getNode(typeCode);
            if (curNode == null) continue;
            if ( curNode.getSerialNumber().equals(serial) ) {
                //found node group master
                PcdNode pcdNode = (PcdNode) curGroup.getNode(NodeType.PCD);
                return pcdNode;
            }
        }
        Vector<AccessPointNodeGroup> apNodegroups = getAccessPointNodegroups();
        for(AccessPointNodeGroup curGroup : apNodegroups) {
            Node curNode = curGroup.getNode(typeCode);
            if (curNode == null) continue;
            if ( curNode.getSerialNumber().equals(serial) ) {
                //found node group master
                AccessPointNode apNode = (AccessPointNode) curGroup.getNode(NodeType.ACCESSPOINT);
                return apNode;
            }
        }
        Vector<FanCoilNodeGroup> fcNodegroups = getFanCoilNodeGroups();
        for(FanCoilNodeGroup curGroup : fcNodegroups) {
            Node curNode = curGroup.getNode(typeCode);
            if (curNode == null) continue;
            if ( curNode.getSerialNumber().equals(serial) ) {
                //found node group master
                FanCoilNode fanCoilNode = (FanCoilNode) curGroup.getNode(NodeType.FANCOIL);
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
        // Checks every diffuser on all channels: a minimum other than 0 gets 0 written to field 1
        // of SDO 36, a maximum other than 100 gets 100 written to field 1 of SDO 37.
        boolean stuffWasWritten = false;
        Vector<Node> allNodesOfType = getAllNodesOfType(NodeType.DIFFUSER);
        for (Node node : allNodesOfType) {
            DiffuserNode dn = (DiffuserNode) node;
            Integer curMotorFlowMin = dn.getMotorFlowMin();
            Integer curMotorFlowMax = dn.getMotorFlowMax();
            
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
        // Map levels are zone, node serial, node type, SDO index, field index. Each serial is
        // looked up as a type 10 node; serials with no such node are skipped.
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
                            // Fields 1 to 6 must all be present with these types, as the javadoc
                            // requires; every SDO entry under the serial is read the same way.
                            Double maxFlow = (Double) fields.get(2);
                            Boolean pressurePresent = (Boolean) fields.get(3);
                            Boolean pressureDist = (Boolean)  fields.get(4);
                            Boolean minControl = (Boolean) fields.get(5);
                            Boolean maxControl = (Boolean) fields.get(6);
                            // If any of the six values differs from the node's current setting,
                            // all six are written to SDO 35, so the node receives a consistent
                            // set.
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
                            // Without pressure, a flow still marked valid is invalidated through
                            // field 3 of SDO 30.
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
        boolean nowStuffWasWritten = resetMotorLimits();
        if (!stuffWasWritten && nowStuffWasWritten) stuffWasWritten = true;
        return stuffWasWritten;
    }

    /**
     * Ethernet units are pinged 5 times at 200 ms intervals with 32-byte packets and, unless the
     * skip flag is set, must also serve their home page. MSTP counts as alive when its port opens,
     * USB always does, and any other type returns null.
     */
    public static Boolean isMcuAlive(DeviceAddress da) {
        Boolean isAlive = null;
        if (da.isEthernetConnection()) {
            int pingRetry = 5;
            int pingIntervalMs = 200;
            int pingPacketSize = 32;
            isAlive = LharNetwork.fping(da.getAddress() , pingRetry, pingIntervalMs, pingPacketSize);
            // The webpage result decides once the ping succeeded.
            if (isAlive && skipPingAndWebpageReadOnConnect==false) {
                //now check for a webpage with success set
                Ref<Boolean> connectionSuccess = new Ref<>(false);
                byte[] ba = LharHttpDownloader.readFile(da.getAddress(), "mcu.htm", connectionSuccess);
                if (ba == null) isAlive = false;
                else isAlive = true;
            }
        } else if (da.connectionType == ConnectionType.MSTP) {
            // The port is closed again right away; it only proves the interface is reachable.
            isAlive = WinUsb.openMstp();
            if (isAlive) WinUsb.closeMstp();
        } else if (da.connectionType == ConnectionType.USB) {
            isAlive = true;
        }
        return isAlive;
    }

    /**
     * Lists wireless wallstats on the channel with their zone numbers (0 when in no zone),
     * optionally only those not grouped ("00" diffuser serial). Entries whose group master
     * diffuser is diffuserSerialToIgnore and also named by the wallstat are flagged ignore instead
     * of removed.
     */
    public ArrayList<NodeWithZone> getAllWirelessWallstatsAvailableForGrouping(boolean onlyUngrouped,
                                             int channelNumber, String diffuserSerialToIgnore) {
        Vector<Node> wallstatNodesAsNode = getAllNodesOfType(NodeType.WALL, channelNumber);
        ArrayList<NodeWithZone> wirelessWsns = new ArrayList<>();
        for (Node curWallstateNodeAsNode : wallstatNodesAsNode) {
            WallStatNode curWsn = (WallStatNode) curWallstateNodeAsNode;
            if (curWsn != null && curWsn.isWirelessDevice()) {
                if (onlyUngrouped) {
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
        // Type 7 is the wallstat type, so the master found is the diffuser hosting the wallstat's
        // group.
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
        // Lists diffusers of the channel's groups that can take a wireless wallstat: groups
        // without a wallstat, groups ungrouped from one, or, when onlyUngrouped is false, groups
        // with a wireless wallstat. Groups holding the wallstat to ignore are skipped.
        int wallstatNodeType = 7;
        Vector<DiffuserNodeGroup> diffuserNodegroups = getDiffuserNodegroups(channelNumber);
        ArrayList<NodeWithZone> dns = new ArrayList<>();
        for(DiffuserNodeGroup dng : diffuserNodegroups) {
            WallStatNode curWsn = dng.gextWallStatNode();
            boolean goOn = true;
            if (curWsn != null && curWsn.getSerialNumber().equals(wirelessWallstatNodeSerialToIgnore)) goOn = false;
            // && binds tighter than ||, so the last clause is (!onlyUngrouped && curWsn != null &&
            // curWsn.isWirelessDevice()).
            if (goOn && (curWsn == null || dng.isUngroupedFromWirelessWallstat() || !(onlyUngrouped == true) && curWsn!=null && curWsn.isWirelessDevice())) {
                //add this diffuser! .. is available
                UniqueNode uniqueNode = dng.getUniqueNode();
                if (uniqueNode != null) {
                    Zone zone = getZoneFromNode(uniqueNode);
                    if (zone != null) {
                        int zoneNumber = zone.getZoneId();
                        NodeWithZone nwz = new NodeWithZone(dng.gextDiffuserNode(), zoneNumber);
                        // With onlyUngrouped, a group admitted because it has no wallstat is still
                        // dropped unless marked ungrouped.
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
        // Applies the same filter as getAllDiffusersAvailableForWirelessGrouping; every admitted
        // group must be in a zone.
        int wallstatNodeType = 7;
        Vector<DiffuserNodeGroup> diffuserNodegroups = getDiffuserNodegroups(channelNumber);
        ArrayList<NodeWithZone> dns = new ArrayList<>();
        for(DiffuserNodeGroup dng : diffuserNodegroups) {
            WallStatNode curWsn = dng.gextWallStatNode();
            boolean goOn = true;
            if (curWsn != null && curWsn.getSerialNumber().equals(wirelessWallstatNodeSerialToIgnore)) goOn = false;
            if (goOn && (curWsn == null || dng.isUngroupedFromWirelessWallstat() || !(onlyUngrouped == true) && curWsn!=null && curWsn.isWirelessDevice())) {
                //add
                int zoneNumber = getZoneFromNode(dng.getUniqueNode()).getZoneId();
                NodeWithZone nwz = new NodeWithZone(dng.gextDiffuserNode(), zoneNumber);
                // An entry is added only when onlyUngrouped is true and the group is not marked
                // ungrouped; with the filter above, that leaves groups with no wallstat at all.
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
        // Keeps the wireless devices among the channel's wallstat nodes; channelNumber is 1-based.
        Vector<Node> allNodesOfType = getAllNodesOfType(NodeType.WALL, channelNumber);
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
        // Groups nodes by their 0-based channel number, then by host id, keeping the input order
        // inside each group.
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

    /**
     * Copies the elements in order into a new list.
     */
    public static<T> ArrayList<T> convertVectorToArrayList(Vector<T> vector) {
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
        // Counts nodes whose host node type equals hostNodeType.
        int count = 0;
        for (Node node : nodes) {
            if (node.getHostNodeType() == hostNodeType) {
                count++;
            }
        }
        return count;
    }

    private static ArrayList<Node> getNode(ArrayList<Node> nodes, NodeType.NodeTypes nodeType) {
        // Keeps nodes whose own node type matches, in input order.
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
        // Assigns column indexes by node type in the enum's declared order, skipping Undefined;
        // the row index is left at -1 for the caller to fill. Example: two diffusers and a
        // wallstat get columns 0, 1 and 2 when Diffuser is declared before the wallstat type.
        ArrayList<NodeWithXYIndexes> nodesWithXIndex = new ArrayList<>();
        
        NodeType.NodeTypes[] nodeTypes = NodeType.NodeTypes.values();
        int curXIndex = 0;
        for(int i=0;i<nodeTypes.length;i++) {
            NodeType.NodeTypes curNt = nodeTypes[i];
            if (curNt == NodeType.NodeTypes.Undefined) continue;
            ArrayList<Node> curNodesFoundOfThisType = getNode(nodes, curNt);
            if (curNodesFoundOfThisType.size() > 0) {
                for(Node curNode : curNodesFoundOfThisType) {
                    NodeWithXYIndexes nw = new NodeWithXYIndexes(curNode, curXIndex, -1);
                    nodesWithXIndex.add(nw);
                    
                    curXIndex++;
                    if (curNode instanceof FanCoilNode) {
                        int zz = 4;
                        zz++;
                    }
                    // Nodes hosted by a fan coil take two columns, so the next node starts one
                    // column further.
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
        // Each channel and host id pair with nodes becomes one row, channels in array order and
        // host ids from 0 to 15. Example: channel 0 hosts 0 and 2 and channel 1 host 0 give rows
        // 0, 1 and 2.
        ArrayList<NodeWithXYIndexes> locations = new ArrayList<>();
        
        HashMap<Integer, HashMap<Integer, ArrayList<Node>>> sortedAccordingToChannelAndHostId
                = sortAccordingToChannelAndHostId(convertVectorToArrayList(getAllNodes()));
        int curRowIndex = 0;
        for(int i=0;i<channels.length;i++) {
            if (sortedAccordingToChannelAndHostId.containsKey(i)) {
                HashMap<Integer, ArrayList<Node>> hostIdWithNodes = sortedAccordingToChannelAndHostId.get(i);
                
                //need to loop over 0-15 index as rather than the map as they may not be all nice 0-15 ordered values..
                for(int j=0;j<16;j++) {
                    // Host ids outside 0 to 15 are never visited, so their nodes get no location.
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

    /**
     * Empties the reset history; safe to call before setup created it.
     */
    public void clearResetEntries() {
        if (resetEntries != null) resetEntries.clear();
    }

    //----------------------------------------------------------------------------------------
    
    public String getNodeSerial(int channel, int tc, int id) {
        // channel is the array index; an unknown channel or node gives "unknown".
        Channel ch = getChannel(channel);
        if (ch != null) {
            Node node = ch.getNode(tc, id);
            if (node != null) {
                return node.getSerialNumber();
            }
        }
        return "unknown";
    }

    private ArrayList<Object> createHeaderColumnSection(boolean populateValuesAlso, ArrayList<ArrayList<Object>> dataTable, String strRow1, String strRow2, String strRow3, String strRow4) {
        // Each column starts with four header rows. It joins the table only when
        // populateValuesAlso is true but is returned either way, so callers can fill a column that
        // is not shown.
        ArrayList<Object> column = new ArrayList<>();
        column.add(strRow1);
        column.add(strRow2);
        column.add(strRow3);
        column.add(strRow4);
        if (populateValuesAlso) dataTable.add(column);
        return column;
    }

    /**
     * Columns created through this overload always join the table.
     */
    private ArrayList<Object> createHeaderColumnSection(ArrayList<ArrayList<Object>> dataTable, String strRow1, String strRow2, String strRow3, String strRow4) {
        return createHeaderColumnSection(true, dataTable, strRow1, strRow2, strRow3, strRow4);
    }

    /**
     * Builds the BACnet table column by column: point columns always, value columns only when
     * populateValuesAlso. One row per zone 1 to 60, filled per master host type, then a footer of
     * global points in the zone, type and serial columns.
     */
    public ArrayList<ArrayList<Object>> buildBacnetData(boolean onlyPopulatedActiveZones, boolean populateValuesAlso, String flowUnit){
        ArrayList<ArrayList<Object>> dataTable = new ArrayList<>();

        ArrayList<Object> columnZone = createHeaderColumnSection(dataTable, "", "", "", "Zone");
        ArrayList<Object> columnType = createHeaderColumnSection(dataTable, "Diffuser", "PCD", "FanCoil", "Type");
        ArrayList<Object> columnSerial = createHeaderColumnSection(dataTable, "", "", "", "Serial");
        ArrayList<Object> columnName = createHeaderColumnSection(dataTable, "", "", "", "Name");

        
        // Header rows hold the labels for diffuser, PCD and fan coil masters, then the point kind.
        ArrayList<Object> columnRoomTemp0to59Av = createHeaderColumnSection(dataTable, "Room Temp", "N/A", "Room Temp", "AV");
        ArrayList<Object> columnRoomTemp0to59Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        
        ArrayList<Object> columnSupplyTemp60to119Av = createHeaderColumnSection(dataTable, "Supply Temp", "N/A", "Water Temp", "AV");
        ArrayList<Object> columnSupplyTemp60to119Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnDiskPos120to179Av = createHeaderColumnSection(dataTable, "Disk pos", "Damper Pos", "Fan Speed", "AV");
        ArrayList<Object> columnDiskPos120to179Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnHeat180to239Av = createHeaderColumnSection(dataTable, "Heat", "N/A", "Heat", "AV");
        ArrayList<Object> columnHeat180to239Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");


        ArrayList<Object> columnDiskMin240to299Av = createHeaderColumnSection(dataTable, "Disk Min", "Damper Min", "Cold Valve", "AV");
        ArrayList<Object> columnDiskMin240to299Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnDiskMax300to359Av = createHeaderColumnSection(dataTable, "Disk Max", "Damper Max", "Hot Valve", "AV");
        ArrayList<Object> columnDiskMax300to359Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnHeatMax360to419Av = createHeaderColumnSection(dataTable, "Heat Max", "N/A", "N/A", "AV");
        ArrayList<Object> columnHeatMax360to419Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");


        ArrayList<Object> columnCo2Rht0to59Ao = createHeaderColumnSection(dataTable, "Room CO2/RHT", "N/A", "N/A", "AV");
        ArrayList<Object> columnCo2Rht0to59Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnSetpointTemp0to59Ao = createHeaderColumnSection(dataTable, "Setpoint", "Setpoint", "Setpoint", "AO");
        ArrayList<Object> columnSetpointTemp0to59Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnCo2RhtSetpoint60to119Ao = createHeaderColumnSection(dataTable, "CO2/RHT SP", "N/A", "N/A", "AO");
        ArrayList<Object> columnCo2RhtSetpoint60to119Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");


        ArrayList<Object> columnMode0to59Msi = createHeaderColumnSection(dataTable, "Mode", "Mode", "Mode", "MSI");
        ArrayList<Object> columnMode0to59Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnOcc60to119Msi = createHeaderColumnSection(dataTable, "Occupancy", "N/A", "Occupancy", "MSI");
        ArrayList<Object> columnOcc60to119Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnRfStatus120to169Msi = createHeaderColumnSection(dataTable, "RF Status", "N/A", "N/A", "MSI");
        ArrayList<Object> columnRfStatus120to169Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        
        ArrayList<Object> columnCtrOver0to59Mso = createHeaderColumnSection(dataTable, "Control Override", "Control Override", "Control Override", "MSO");
        ArrayList<Object> columnCtrOver0to59Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnOccOver60to119Mso = createHeaderColumnSection(dataTable, "Occupancy Override", "N/A", "Occupancy Override", "MSO");
        ArrayList<Object> columnOccOver60to119Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");


        ArrayList<Object> columnPressure0to59Ai = createHeaderColumnSection(dataTable, "Pressure", "Pressure", "N/A", "AI");
        ArrayList<Object> columnPressure0to59Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnFlow60to119Ai = createHeaderColumnSection(dataTable, "Flow", "N/A", "N/A", "AI");
        ArrayList<Object> columnFlow60to119Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        // Exclusive bound, so zones 1 to 60 are listed.
        int bacNetMaxZoneNumber = 61;

        Zone zone;
        Node masterNode;
        for (int curZone = 1; curZone < bacNetMaxZoneNumber; curZone++) {
            zone = getZone(curZone);
            masterNode = zone!=null ? zone.gextMasterHostNode() : null;

            boolean addCurZoneDataRow = false;
            // With onlyPopulatedActiveZones every existing zone gets a row; without it every
            // number from 1 to 60 does, missing zones showing "-".
            if(onlyPopulatedActiveZones){
                if(zone!=null){
                    addCurZoneDataRow = true;
                }
            }else{
                addCurZoneDataRow = true;
            }

            if(addCurZoneDataRow){
                columnZone.add(curZone);
            
                columnType.add(masterNode!= null ? masterNode.getHostNodeType() : "-");
                columnSerial.add(masterNode!= null ? masterNode.getSerialNumber() : "-");
                // debugging anchor for zone 14, no effect
                if(curZone==14){
                    int debugAnchor = 5;
                    debugAnchor++;
                }
                columnName.add(masterNode!= null ? masterNode.getFullDeviceName() : "-");


                // Incremented after every point, so each row assigns point positions 1 to 17 in
                // the order its branch adds them, and McuData turns position and zone into the
                // point index.
                int curColumnIndex = 1;
                
                // Zones without a master host node fall through to the default branch and get "-"
                // values.
                NodeType.NodeTypes nodeType = masterNode!= null ? masterNode.getHostNodeType() : NodeType.NodeTypes.Undefined;
                switch (nodeType) {
                case Diffuser:
                        DiffuserNode curDiffuserTempMeasureMasterNode = (DiffuserNode) zone.gextMasterHostNode();
                        TempNode masterTempMeasureNode = (TempNode) zone.gextMasterTempMeasureNode();
                        TempNode masterTempSetpointNode = (TempNode) zone.gextMasterTempSepointNode();
                        TempNode masterTempChangeOverNode = (TempNode) zone.gextMasterTempChangeOverMeasureNode();
                        TempNode masterOverrideNode = zone.gextMasterOverrideNode();
                        
                        WallStatNode wallstatNode = zone.gextFirstWallstat();
                        
                        
                        columnRoomTemp0to59Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRoomTemp0to59Value.add(masterTempMeasureNode!=null ? masterTempMeasureNode.getMeasurementWithUnit() : "-");
                        
                        columnSupplyTemp60to119Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSupplyTemp60to119Value.add(masterTempChangeOverNode!=null ? masterTempChangeOverNode.getTempCOWithUnit() : "-");
                        
                        
                        columnDiskPos120to179Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskPos120to179Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getMotorPos()+"%" : "-");

                        columnHeat180to239Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnHeat180to239Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getHeatOut()+"%" : "-");



                        columnDiskMin240to299Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMin240to299Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getMotorMin()+"%" : "-");

                        columnDiskMax300to359Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMax300to359Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getMotorMax()+"%" : "-");

                        columnHeatMax360to419Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnHeatMax360to419Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getHeatMax() : "-");

                        String strRoomCo2Rht = "-";
                        String strCo2RhtSetpointHigh = "-";
                        if(wallstatNode!=null){
                            // In RHT-only mode the wallstat's humidity values are shown with "%";
                            // every other mode shows CO2 values in ppm.
                            ModeCo2RhtOverride rhtCo2Mode = wallstatNode.getCo2RhtOverrideMode();
                            switch(rhtCo2Mode){
                                case RhtOnly:
                                    strRoomCo2Rht = wallstatNode.getRhtValue()+"%";
                                    strCo2RhtSetpointHigh = wallstatNode.getRhtSetpointHighFromSdo()+"%";
                                    break;
                                default:
                                    strRoomCo2Rht = wallstatNode.getCO2Value()+"ppm";
                                    strCo2RhtSetpointHigh = wallstatNode.getCO2SetpointHighFromPdo()+"ppm";
                            }
                        }
                        
                        columnCo2Rht0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2Rht0to59Value.add(strRoomCo2Rht);
                        
                        
                        columnSetpointTemp0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSetpointTemp0to59Value.add(masterTempSetpointNode!=null ? masterTempSetpointNode.getSetpoint()+masterTempSetpointNode.getMeasurementUnit() : "-");

                        
                        columnCo2RhtSetpoint60to119Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2RhtSetpoint60to119Value.add(strCo2RhtSetpointHigh);


                        columnMode0to59Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnMode0to59Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getMode() : "-");

                        columnOcc60to119Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOcc60to119Value.add(masterOverrideNode!=null ? masterOverrideNode.getOccupancyState() : "-");

                        String rfStatus = "-";
                        // RF status only applies when the measuring node is a wireless wallstat.
                        if(masterTempMeasureNode instanceof WallStatNode && masterTempMeasureNode.isWirelessDevice()){
                            rfStatus = ""+((WallStatNode)masterTempMeasureNode).getRfStatus();
                        }
                        columnRfStatus120to169Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRfStatus120to169Value.add(rfStatus);

                        columnCtrOver0to59Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCtrOver0to59Value.add(masterOverrideNode!=null ? masterOverrideNode.getControlOverrideMode() : "-");

                        columnOccOver60to119Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOccOver60to119Value.add(masterOverrideNode!=null ? masterOverrideNode.getOccupancyMode() : "-");

                        columnPressure0to59Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnPressure0to59Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getPressure()+"Pa" : "-");

                        columnFlow60to119Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnFlow60to119Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getFlow()+flowUnit : "-");

                    break;
                case PCD:
                        PcdNode curPcdNode = (PcdNode) zone.gextMasterHostNode();



                        columnRoomTemp0to59Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRoomTemp0to59Value.add("-");


                        columnSupplyTemp60to119Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSupplyTemp60to119Value.add("-");

                        columnDiskPos120to179Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskPos120to179Value.add(curPcdNode.getMotorPos()+"%");

                        columnHeat180to239Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnHeat180to239Value.add("-");



                        columnDiskMin240to299Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMin240to299Value.add(curPcdNode.getMotorMin()+"%");

                        columnDiskMax300to359Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMax300to359Value.add(curPcdNode.getMotorMax()+"%");

                        columnHeatMax360to419Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnHeatMax360to419Value.add("-");

                        
                        columnCo2Rht0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2Rht0to59Value.add("-");
                        

                        columnSetpointTemp0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSetpointTemp0to59Value.add(curPcdNode.getSetpoint()+curPcdNode.getMeasurementUnit());

                        
                        columnCo2RhtSetpoint60to119Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2RhtSetpoint60to119Value.add("-");

                        columnMode0to59Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnMode0to59Value.add(curPcdNode.getInlineByPassMode());

                        columnOcc60to119Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOcc60to119Value.add("-");

                        columnRfStatus120to169Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRfStatus120to169Value.add("-");

                        columnCtrOver0to59Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCtrOver0to59Value.add("-");

                        columnOccOver60to119Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOccOver60to119Value.add("-");

                        columnPressure0to59Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnPressure0to59Value.add(curPcdNode.getPressureFromPdo2()+"Pa");

                        columnFlow60to119Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnFlow60to119Value.add("-");

                        break;
                case FanCoil:
                        FanCoilNode curFanCoilNode = (FanCoilNode) zone.gextMasterHostNode();
                        FanCoilWallStatNode curFanCoilWsNode = (FanCoilWallStatNode) zone.gextMasterTempMeasureNode();
                        
                        columnRoomTemp0to59Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRoomTemp0to59Value.add(curFanCoilWsNode!=null ? curFanCoilWsNode.getMeasurementWithUnit() : "-");

                        columnSupplyTemp60to119Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSupplyTemp60to119Value.add(curFanCoilNode.getChangeOverCold()+curFanCoilNode.getMeasurementUnit());

                        columnDiskPos120to179Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskPos120to179Value.add(curFanCoilNode.getFanSpeedPerc()+"%");

                        columnHeat180to239Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnHeat180to239Value.add(curFanCoilNode.isHeaterOn() ? "100%" : "0%");

                        columnDiskMin240to299Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMin240to299Value.add(curFanCoilNode.getColdValvePerc()+"%");

                        columnDiskMax300to359Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMax300to359Value.add(curFanCoilNode.getHotValvePerc()+"%");

                        columnHeatMax360to419Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnHeatMax360to419Value.add("-");

                        columnCo2RhtSetpoint60to119Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2RhtSetpoint60to119Value.add("-");

                        columnSetpointTemp0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSetpointTemp0to59Value.add(curFanCoilWsNode!=null ? curFanCoilWsNode.getSetpoint()+curFanCoilWsNode.getMeasurementUnit() : "-");

                        columnCo2Rht0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2Rht0to59Value.add("-");

                        columnMode0to59Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnMode0to59Value.add(curFanCoilNode.getMode());

                        columnOcc60to119Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOcc60to119Value.add(curFanCoilNode.getOccupancyState());

                        columnRfStatus120to169Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRfStatus120to169Value.add("-");

                        columnCtrOver0to59Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCtrOver0to59Value.add(curFanCoilNode.getCurrentControlMode());

                        columnOccOver60to119Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOccOver60to119Value.add("-");

                        columnPressure0to59Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnPressure0to59Value.add("-");

                        columnFlow60to119Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnFlow60to119Value.add("-");

                        break;
                // Rows without a known master type still get point indexes so every column keeps
                // one entry per zone row.
                default:
                        columnRoomTemp0to59Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRoomTemp0to59Value.add("-");

                        columnSupplyTemp60to119Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSupplyTemp60to119Value.add("-");

                        columnDiskPos120to179Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskPos120to179Value.add("-");

                        columnHeat180to239Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnHeat180to239Value.add("-");



                        columnDiskMin240to299Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMin240to299Value.add("-");

                        columnDiskMax300to359Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMax300to359Value.add("-");

                        columnHeatMax360to419Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnHeatMax360to419Value.add("-");


                        
                        columnCo2RhtSetpoint60to119Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2RhtSetpoint60to119Value.add("-");

                        columnSetpointTemp0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSetpointTemp0to59Value.add("-");

                        columnCo2Rht0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2Rht0to59Value.add("-");

                        columnMode0to59Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnMode0to59Value.add("-");

                        columnOcc60to119Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOcc60to119Value.add("-");

                        columnRfStatus120to169Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRfStatus120to169Value.add("-");

                        columnCtrOver0to59Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCtrOver0to59Value.add("-");

                        columnOccOver60to119Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOccOver60to119Value.add("-");

                        columnPressure0to59Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnPressure0to59Value.add("-");

                        columnFlow60to119Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnFlow60to119Value.add("-");

                    break;
                }
            }
        }
        // The footer rows extend only the zone, type and serial columns, so these three end up
        // longer than the others.
        columnZone.add("");
        columnZone.add("");
        columnZone.add("");
        columnZone.add("");
        columnZone.add("Name");
        columnZone.add("Disk Avg");
        columnZone.add("Room Temp Avg");
        columnZone.add("Setpoint Global");
        columnZone.add("Control override Global");  
        columnZone.add("Occupancy override Global");
        columnType.add("");
        columnType.add("");
        columnType.add("");
        columnType.add("Global Points");
        columnType.add("Type");
        columnType.add("AI");
        columnType.add("AI");
        columnType.add("AO");
        columnType.add("MSO");
        columnType.add("MSO");
        columnSerial.add("");
        columnSerial.add("");
        columnSerial.add("");
        columnSerial.add("");
        columnSerial.add("Instance");
        columnSerial.add("120");
        columnSerial.add("121");
        columnSerial.add("60");
        columnSerial.add("120");
        columnSerial.add("121");
        return dataTable;
    }

    /**
     * List position i marks loop i + 1 on the channel; each marked loop's zone is looked up by the
     * number Zone derives from channel and loop. A zone that does not exist adds a null entry.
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
     * Uses the first fan coil node in the zone, its linked-loop flags and its channel number.
     */
    public ArrayList<Zone> getFancoilLinkedZones(Zone curFcZone) {

        // Get the selected Fancoil
        FanCoilNode curSelectedFancoil = (FanCoilNode) curFcZone.getAllNodesOfType(NodeType.FANCOIL).get(0);

        // Get the fancoil's zones
        ArrayList<Boolean> zones = curSelectedFancoil.getLinkedZones();

        // Get the channel on which the fancoil is connected
        int channelNumber = curSelectedFancoil.getChannelNumber();

        ArrayList<Zone> linkedZones = getFancoilLinkedZones(zones, channelNumber);

        return linkedZones;
    }

    // True if any of the lists marks the given (1-based) loop number
    private static boolean containsLoopNumber(ArrayList<ArrayList<Boolean>> listOfLoopsToExclude, int loopNumber){

        // Each list is indexed by loop number minus 1, so every list needs at least loopNumber
        // entries.
        for(ArrayList<Boolean> loopsToExclude : listOfLoopsToExclude) {
            if (loopsToExclude.get(loopNumber - 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns zones whose first loop's first diffuser node is on channelNumber and whose loop
     * number (1 and up) is not marked in any exclude list. Zones without a diffuser in that loop are skipped.
     */
    public ArrayList<Zone> getDiffuserZonesOnChannel(int channelNumber, ArrayList<ArrayList<Boolean>> loopsToExclude) {

        // Walks the shared zone list; every zone must have at least one loop.
        CopyOnWriteArrayList<Zone> zones = this.getZones();
        ArrayList<Zone> channelDiffuserZones = new ArrayList<Zone>();

        // Loop through all zones
        for (Zone zone : zones) {

            // Only the zone's first loop is checked
            Loop curLoop = zone.getLoops().get(0);

            // get the diffuser nodes (type 10) from the loop
            ArrayList<Node> diffuserNodes = curLoop.getAllNodesOfType(NodeType.DIFFUSER);

            // Zones whose first loop has no diffuser are skipped.
            if (diffuserNodes.size() > 0) {

                DiffuserNode dn = (DiffuserNode) diffuserNodes.get(0);

                int curLoopNumber = dn.getLoopNo();

                // diffusers in no loop (loop 0, zone 0) are no zone a fan coil can be linked to
                if (dn.getChannelNumber() == channelNumber && curLoopNumber > 0) {
                    // Loop numbers marked in any exclude list drop the zone.
                    if (!containsLoopNumber(loopsToExclude, curLoopNumber)){
                        channelDiffuserZones.add(zone);
                    }
                }
            }
        }

        return channelDiffuserZones;
    }

    /**
     * Inner class, so each request belongs to a MasterController instance; holds what a connect
     * needs.
     */
    public class ConnectRequest extends ConnectionRequest {

        DeviceAddress address;
        boolean[] enableChannels;
        boolean useHttpRequest;

        ConnectRequest(UUID uuid, DeviceAddress ConnectAddress, boolean[] enableChannels, boolean useHttpRequest) {
            super(uuid);
            this.address = ConnectAddress;
            this.enableChannels = enableChannels;
            this.useHttpRequest = useHttpRequest;
        }

        /**
         * The port is added only when it is not -1, the value used for addresses without a port.
         */
        public String getInfo(){
            String result = "uuid: " + uuid + ", con type: " + address.connectionType + ", remote Ip: " + address.getAddress();
            if(address.getPort() != -1){
                result += ", remote Port: " + address.getPort();
            }
            return result;
        }
    }

    /**
     * Base of connect and disconnect requests; the subclass tests below use instanceof.
     */
    public abstract class ConnectionRequest{

        public UUID uuid;

        /**
         * Copies the UUID through its string form into a new, equal instance.
         */
        ConnectionRequest(UUID uuid) {
            this.uuid = UUID.fromString(uuid.toString());
        }

        public String getInfo(){
            return "uuid: " + uuid;
        }

        /**
         * True only for DisconnectRequest instances; isConnectRequest works the same for
         * ConnectRequest.
         */
        public boolean isDisconnectRequest(){
            return (this instanceof DisconnectRequest);
        }

        public boolean isConnectRequest(){
            return (this instanceof ConnectRequest);
        }
    }

    /**
     * Carries only the UUID of the controller to disconnect.
     */
    public class DisconnectRequest extends ConnectionRequest {

        DisconnectRequest(UUID uuid) {
            super(uuid);
        }

    }

    /**
     * Request event whose source must be a MasterController for GetMasterController to work; both
     * constructors set requestType to Channel.
     */
    public class MasterControllerRequestEvent extends EventObject {

        public final SdoRequest sdoRequest;
        public final Node node;
        public final AddrType addrType;
        public final boolean sendNow;
        public final RequestType requestType;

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

        public MasterController GetMasterController() {
            return (MasterController) getSource();
        }

        /**
         * Uses the enclosing controller's uuid and address, not the event's fields.
         */
        public String toString() {

            String str = uuid + " " + getAddressString();
            return str;
        }
    }

    /**
     * Coarse controller states; the detailed flags live in MasterControllerState.
     */
    public enum State {
        DEFAULT, UNCONNECTED, CONNECTED, INACTIVE, INIT, UNSYNCED, SYNC_STARTED, SYNCED, FAST_SYNC
    }

    public enum UpdateEventType {
        UNKNOWN
    }

    /**
     * Kinds of requests; the event class above always uses Channel.
     */
    public enum RequestType {
        Channel, RoutingTable, FeatureSet, FlashUpdate
    }

    /**
     * Helpers over zone data maps keyed serial, type code, SDO index, field index; the flow setup
     * code uses them to read and adjust pending values.
     */
    public static class FieldsData {

        /**
         * Returns the first serial whose field equals the value, where first follows HashMap
         * iteration order, not insertion order; null when none matches. The stored value must not
         * be null.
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
         * Counts serials whose field of this type and SDO equals the value.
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
         * Replaces the value only where the serial, type, SDO and field already exist; otherwise
         * returns false and adds nothing. Replacing the value of an existing key is not a
         * structural change, so the key-set iteration continues safely.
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

    /**
     * Keeps the pressure settings (fields 3 and 4 of SDO 35 on type 10 nodes) consistent within
     * each zone of a flow setup map.
     */
    public static class FlowSetup {

        /**
         * Reacts to a clicked column in the zone containing selectedSerial only. A pressure click
         * sets field 3 of every node to the clicked value and clears field 4. A distribute click
         * to on leaves only the selected node with both fields set. A distribute click to off sets
         * field 3 and clears field 4 on all.
         */
        public static void verifyAndFixDataForFlowSetup(
                HashMap<Integer, HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>> flowDataReques, String selectedSerial, boolean pressurePresentColumnClicked, boolean pressurePresentColumnClickedToOn, boolean presssureDistributeColumnClicked, boolean presssureDistributeColumnClickedToOn) {
            Set<Integer> zones = flowDataReques.keySet();

            for (Integer curZone : zones) {

                HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> zoneData = flowDataReques.get(curZone);

                Set<String> serials = zoneData.keySet();

                // Zones without the selected node are left unchanged.
                if (serials.contains(selectedSerial)) {

                    if (pressurePresentColumnClicked) {

                        for (String curSerial : serials) {

                            FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 3, pressurePresentColumnClickedToOn);
                            FieldsData.setNodeWithFieldValue(zoneData, curSerial, 10, 35, 4, false);
                        }
                    } else if (presssureDistributeColumnClicked) {

                        for (String curSerial : serials) {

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
                                // Turning distribute off keeps pressure on for every node in the
                                // zone.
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

            // Each zone is fixed on its own. Without a distributing node, one node with field 3
            // set turns it on for all, otherwise it is off for all. With one, that node keeps both
            // fields and every other node has both cleared.
            Set<Integer> zones = flowDataReques.keySet();
            for (Integer curZone : zones) {

                HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> zoneData = flowDataReques.get(curZone);

                Set<String> serials = zoneData.keySet();

                // When several nodes distribute, the one HashMap iteration reaches first is kept.
                String serialWithDistributeEnabled = FieldsData.getFirstNodeWithField(zoneData, 10, 35, 4, true);


                if (serialWithDistributeEnabled == null) {

                    logger.writeWarning(curZone + " " + "Distribute not enabled anywhere");

                    int debugMarker = 5;

                    // Example: three nodes, one with field 3 true and none distributing, end with
                    // field 3 true on all three.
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
