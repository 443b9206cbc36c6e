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
import za.co.tellalix.tools.r;

/**
 * Worker that owns the channels of one remote address and listens to them and to the comms
 * manager. State events and deferred work go through fireEventQueue as Runnables, so listeners
 * never run on the caller's stack.
 */
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlRootElement
public class MasterController extends Worker implements
      Channel.ChannelUpdateEventListener,
      Channel.ChannelRequestEventListener,
      McCommsManager.McCommsUpdateEventListener,
      ConnectionStateListener {

	public enum ErrorOrInfoType {
		RX_SDO_REQUEST, CONFIG_FILE_WRONG, CONFIG_FILE_INFO, FLOW_COEF_WRONG, FLOW_COEF_INFO, DEFAULT, TOO_MANY_SDOS, TOO_MANY_QUICK_RESETS
	};

   interface MasterControllerRequestEventListener {
      void masterControllerRequestEventChangeRequest(Object source, Channel channel, Node node, AddrType addrType,
            SdoRequest sdoRequest, boolean sendNow);

      void masterControllerRequestEventChangeRequest(Object source, RouteTable table);

      void masterControllerRequestEventChangeRequest();
   }

   public interface MasterControllerUpdateEventListener {
      void masterControllerUpdateEvent(MasterControllerState changedState, MasterControllerState newState,
            Object data, MasterController masterController);
   }

   @XmlTransient
   private static LharLogger logger = new LharLogger(MasterController.class);

   public static final int progressMinValue = 0;
   public static final int progressMaxValue = 100;
   /**
    * Negative sentinels lie outside 0..100, so a progress value can carry "connecting" or "ignore"
    * instead of a percentage.
    */
   public static final int progressChannelConnecting = -1;
   public static final int progressChannelIgnore = -2;

   @XmlElementWrapper(name = "zones")
   @XmlElement(name = "zone")
   private CopyOnWriteArrayList<Zone> zones;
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
   public RouteTable savedRouteTable;
   public RouteTable reportedRouteTable;
   /**
    * The width of the progress data list is fixed at this count, whatever getChannelCount()
    * returns.
    */
   public static final int MAX_CHANNEL_COUNT=4;
   private int progress;

   public MasterControllerState state = new MasterControllerState();

   @XmlTransient
   private List<MasterControllerRequestEventListener> masterControllerRequestEventListeners;
   @XmlTransient
   private List<MasterControllerUpdateEventListener> masterControllerUpdateEventListeners;

   @XmlTransient
   public McCommsManager mcCommsManager;

   @XmlTransient
   private ArrayBlockingQueue<Runnable> fireEventQueue;

   @XmlTransient
   private LharTimer timerRequestProgress;
   @XmlTransient
   private LharTimer timerActivity;
   @XmlTransient
   private LharTimer timerActivityTimeout;

   private final Object LockStopRequested = new Object();

   @XmlTransient
	boolean stopRequested = false;
	private boolean active;

   /**
    * offer() drops work once this many Runnables are waiting; no caller blocks.
    */
   private final int EVENT_Q_SIZE = 180;

   private ArrayList<ResetEntry> resetEntries;
   private Boolean[] enabledChannels = null;
   private boolean useHttpRequest = false;
   private static final int MAX_CONNECT_DISCONNECT_REQUESTS = 20;
   static final int MAX_TCP_ASCII_MSG_SIZE = 512;
   @XmlTransient
   public boolean mustDoSave = false;
   private boolean routingTableWasReceivedTemp;
   @XmlTransient
   private LharTimer timerGroupDataFieldRequests = null;
   @XmlTransient
   private final Object LockDataFieldsWrite = new Object();
   private SendData sendData;
   public Float mcuConfigVersion = null;
   public Integer mcuFlowCoefVersion = null;
   @XmlTransient
   public boolean firmwareUpdateRequired = false;
   public static boolean skipPingAndWebpageReadOnConnect = false;
   /**
    * Static and shared by every controller; the last USB controller to fire an event sets it.
    */
   public static volatile Boolean usbConnectionBusySyncing = false;

	public MasterController() {
		// Used when building from XML; leaves channels, zones and timers unset, so setup() cannot
		// run on an instance made this way.
		super(MasterController.class.getSimpleName() + "???");
	}

   public MasterController(UUID uuid, DeviceAddress remoteAddress, Boolean[] enableChannels, boolean useHttpRequest) {
      super("MasterController (" + remoteAddress.toString() + ")");
      this.uuid = UUID.fromString(uuid.toString());
      this.remoteAddress = remoteAddress;
      reportedRouteTable = new RouteTable();
      mcuMT = new Vector<MappingTableMessage>();
      zones = new CopyOnWriteArrayList<Zone>();
      // The channel count comes from the address, not from the enabled-channels array.
      channels = new Channel[remoteAddress.getMaxChannels()];
      for (int k = 0; k < channels.length; k++) {
         channels[k] = new Channel(k, remoteAddress.getAddress());
      }
      setup(enableChannels, useHttpRequest, remoteAddress);
   }

   public void setup(Boolean[] enabledChannels, boolean useHttpRequest, DeviceAddress remoteAddress) {
      mcuConfigVersion = null;
      this.enabledChannels = enabledChannels;
      this.useHttpRequest = useHttpRequest;
      this.remoteAddress = remoteAddress;
      if (remoteAddress.connectionType == ConnectionType.USB) {
         enabledChannels = new Boolean[] { true };
      }
      features = new FeatureSet();
      // Channels are rebuilt only on a length mismatch; otherwise the existing Channel objects are
      // set up again.
      if (enabledChannels.length != channels.length) {
         channels = new Channel[remoteAddress.getMaxChannels()];
         for (int k = 0; k < channels.length; k++) {
            channels[k] = new Channel(k, remoteAddress.getAddress());
         }
      }
      for (int i = 0; i < channels.length; i++) {
         Channel curChannel = channels[i];
         curChannel.setup();
      }
      fireEventQueue = new ArrayBlockingQueue<Runnable>(EVENT_Q_SIZE);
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
      for (int k = 0; k < channels.length; k++) {
         channels[k].addChannelUpdateEventListener(this);
         channels[k].addChannelRequestEventListener(this);
      }
      // Copy-on-write lists let the fire methods iterate while listeners are added or removed.
      // Replacing them here drops every listener registered before setup().
      masterControllerUpdateEventListeners = new CopyOnWriteArrayList<MasterControllerUpdateEventListener>();
      masterControllerRequestEventListeners = new CopyOnWriteArrayList<MasterControllerRequestEventListener>();
      resetEntries = new ArrayList<ResetEntry>();
      // Requires zones to be non-null already, which the full constructor guarantees.
      state.clear();
      zones.clear();
   }

   private void setResetEntryAddedUpdate(ResetEntry re) {
      MasterControllerState changedState = new MasterControllerState();
      changedState.resetCdoReceived = true;
      fireMasterControllerUpdateEvent(changedState, state, re);
   }

   private void setProgressUpdate(ArrayList<Object> data) {
      MasterControllerState changedState = new MasterControllerState();
      changedState.progressUpdate = true;
      fireMasterControllerUpdateEvent(changedState, state, data);
   }

   /**
    * Rescheduling first keeps the one-second tick going even if the body throws. data always holds
    * MAX_CHANNEL_COUNT numbers and then the text. For example, with two channels and channel 1
    * active at 40%, data is [40, p2, 0, 0, "...Ch:1-40%  Ch:2-p2%  "]. The event fires only if an
    * enabled channel reports progress to show.
    */
   protected void timerRequestProgressTick() {
      timerRequestProgress.reschedule(1000);
      String msg;
      boolean fireEvent;
      ArrayList<Object> data;
      if (state.syncing || state.saving) {
         msg = Messages.getString("MasterController.13"); //$NON-NLS-1$
         fireEvent = false;
         data = new ArrayList<Object>();

         for (int i = 0; i < MAX_CHANNEL_COUNT; i++) {
            Channel curChannel = this.getChannel(i);
            if (curChannel != null) {
               if (curChannel.isEnabled()) {
                  r<Boolean> hasProgressToShow = new r<Boolean>(false);
                  int percProgress = curChannel.getBlockSendingProgressAsPerc(hasProgressToShow);
                  // An inactive channel counts as 0 in data, but its real percentage still appears
                  // in the text.
                  if (curChannel.isActive()) {
                     data.add(percProgress);
                  } else {
                     data.add(0);
                  }
                  msg += String.format("Ch:%s-%s%%  ", curChannel.getNumber() + 1, percProgress); //$NON-NLS-1$
                  if (hasProgressToShow.g()) {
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
	 * Repeats every second; the announcement stops once timerActivityTimeoutTick clears the flag.
	 */
	protected void timerActivityTick() {
      timerActivity.reschedule(1000);
      if (active) {
         setOneSectionActiveAnnounceState();
      }
   }

	protected void timerActivityTimeoutTick() {
      active = false;
   }
	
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
      // State is checked when the queued Runnable runs, not at call time. A controller that is
      // already synched or syncing is left alone.
      Runnable r = new Runnable() {
         public void run() {
            if (state.initDone) {
               if (state.synched || state.syncing) {
                  return;
               }
               clearRoutingTableReceivedState();
               setSyncStartState();

               logger.writeInfo("start auto sync..."); //$NON-NLS-1$
               for (Integer curChannelArrayIndex : channelsToStart) {
                  // The comms manager is asked first; a channel syncs by itself only when the
                  // manager returns false.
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
      this.offerToFireEventQueue(r); //schedule the run event  
   }
   
	/**
	 * force Request so that all Channels download Data, even if they
	 * have no changes
	 */
   public synchronized void startSync(final boolean doBasicSync) {
      // Unlike auto sync, this runs even when already synched and covers every channel, enabled or
      // not.
      Runnable r = new Runnable() {
         public void run() {
            if (state.initDone) {
               clearRoutingTableReceivedState();
               setSyncStartState();

               logger.writeInfo("start sync..."); //$NON-NLS-1$
               for (int i = 0; i < channels.length; i++) {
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

	private void reportWrongState() {
      String message = "Wrong state"; //$NON-NLS-1$
      logger.writeWarning(message);
      // Listeners receive [type, message] as the data of an errorDetected event.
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
      // The table is kept even when the state check below fails.
      savedRouteTable = routableToSave;

      // Outside initDone and synched the call does nothing and fires no event. An empty map
      // finishes the save at once.
      if (state.initDone && state.synched) {
         clearRoutingTableReceivedState();
         setSaveStartState();
         if (channelLoopsToSet.size() > 0) {
            features.isRouting();

            for (int k = 0; k < channels.length; k++) {
               // A channel missing from the map receives null.
               HashMap<String, HashMap<Integer, Integer>> nodeLoopsToSet = channelLoopsToSet.get(k);
               channels[k].startSave(nodeLoopsToSet);
            }
         } else {
            setSaveDoneState(true);
         }
      }
   }

   private void setConnectingState(boolean connecting) {
      MasterControllerState changedState = new MasterControllerState();
      // The changed-flag is always set, so listeners hear about both entering and leaving the
      // connecting state; the real value goes into state.
      changedState.connecting = true;
      state.connecting = connecting;
      fireMasterControllerUpdateEvent(changedState, state);

      updateChannelProgress(MasterController.progressChannelConnecting);
   }

   private void setDisposingState() {
      MasterControllerState changedState = new MasterControllerState();
      changedState.disposing = true;
      state.disposing = true;
      fireMasterControllerUpdateEvent(changedState, state, this);
   }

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
    * Start is queued after the connecting event fired just above, so listeners see "connecting"
    * before any start activity. Nothing starts while a stop is pending.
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
	 * An index at or above the count gives null; a negative index throws.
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

   public void sendCommand(NetworkRequestType nrt) {
      this.sendCommand(nrt, -1);
   }
   
   /**
    * channel is 1-based (2 selects channels[1]); -1 selects all. Before initDone the command is
    * only logged with a stack trace.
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
    * Non-blocking: a full queue drops r and only logs a warning.
    */
   private void offerToFireEventQueue(Runnable r) {
      if (!fireEventQueue.offer(r)) {
         logger.writeWarning(this.getClass().getSimpleName() + " fire event queue full!!! size=" + fireEventQueue.size()); //$NON-NLS-1$
      }
   }
	
   /**
    * Listeners are called from the event queue, not from the caller's thread.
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

   private void fireMasterControllerUpdateEventWithoutRun(MasterControllerState changedState,
         MasterControllerState newState, Object data, boolean showDebugMessage) {
      // Activity-only updates are not logged, because the activity timer fires them every second.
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
    * The data defaults to this controller's uuid.
    */
   private void fireMasterControllerUpdateEvent(MasterControllerState changedState, MasterControllerState newState, boolean showDebugMessage) {
      fireMasterControllerUpdateEvent(changedState, newState, this.uuid); //by default fire uuid
   }
   
	private void fireMasterControllerUpdateEvent(MasterControllerState changedState, MasterControllerState newState, Object data) {
		fireMasterControllerUpdateEvent(changedState, newState, data, true);
	}

	/**
	 * newState is cloned at fire time, so listeners get the state as it was then, not as it is
	 * when the queue runs.
	 */
	private void fireMasterControllerUpdateEvent(final MasterControllerState changedState, MasterControllerState newState, final Object data, final boolean showDebug) {
		try {
			if (this.remoteAddress.connectionType==ConnectionType.USB){
				MasterController.usbConnectionBusySyncing = this.state.syncing;
			}
			if (masterControllerUpdateEventListeners != null) {
				final MasterControllerState cloneNewState = (MasterControllerState)newState.clone();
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

   /**
    * Groups on loop 0 are pulled out of each channel into one zero loop per channel, and all of
    * these go into zone 0. Other loops with groups get the default zone for their channel and
    * loop. Loops without groups are skipped.
    */
   private synchronized void autoZones() {
      Vector<Loop> zerolps = new Vector<Loop>();
      Loop zerolp = null;
      int zoneId = 1;
      int loopId = 0;
      int ch;
      for (int k = 0; k < channels.length; k++) {
         zerolp = new Loop(0);
         loopId = 0;
         ch = k;
         Vector<Loop> chlps = channels[k].getAllLoops();
         for (int i = 0; i < chlps.size(); i++) {
            Loop currentlp = chlps.get(i);
            loopId = currentlp.getLoopNumber();

            if (loopId != -1 && ch != -1) {
               if (currentlp.getNumGroups()> 0) {
                  if (loopId == 0) {
                     for (int j = 0; j < currentlp.getNumGroups(); j++) {
                        NodeGroupBase zng = currentlp.getNodeGroupByArrayIndex(j);
                        zng.setZoneLoop(0);
                        zng.setZone(0);
                        zerolp.addZnNodeGroup(zng);
                     }
                     continue;
                  }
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
         if (zerolp.getNumGroups()> 0) {
            // The zero loop takes the 1-based channel number; channel index 1 gives loop 2.
            zerolp.setLoopNumber(k + 1);
            zerolps.add(zerolp);
         }
      }
      // Zone 0 is appended only if some channel had loop-0 groups; existing zones are kept.
      if (zerolps.size()> 0) {
         Zone z = new Zone(0, zerolps);
         zones.add(z);
      }
   }

}
