package za.co.tellalix.bacs.net.mlm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import za.co.tellalix.bacs.net.data.Cdo;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.Pdo;
import za.co.tellalix.bacs.net.data.SdoResponse;
import za.co.tellalix.bacs.net.data.Udo;
import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.event.ConnectionStateEvent;
import za.co.tellalix.bacs.net.event.ConnectionStateListener;
import za.co.tellalix.bacs.net.hw.GenericCommsConnection;
import za.co.tellalix.bacs.net.message.McCommsManager;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharTimer;
import za.co.tellalix.tools.Worker;
import za.co.tellalix.tools.r;

@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlRootElement
public class MasterController extends Worker implements
										Channel.ChannelUpdateEventListener,
										Channel.ChannelRequestEventListener,
										McCommsManager.McCommsUpdateEventListener,
										ConnectionStateListener
										{

	@XmlTransient
	private static LharLogger logger = new LharLogger(MasterController.class);
	
	public enum ErrorOrInfoType {
		 RX_SDO_REQUEST,
		 CONFIG_FILE_WRONG, CONFIG_FILE_INFO,
		 FLOW_COEF_WRONG, FLOW_COEF_INFO,
		 DEFAULT,
		 TOO_MANY_SDOS,
		 TOO_MANY_QUICK_RESETS,
	
	}
	

	@XmlElementWrapper(name="zones")
	@XmlElement(name="zone")
	private CopyOnWriteArrayList<Zone> zones;
	
	@XmlElementWrapper(name="channels")
	@XmlElement(name="channel")
	public Channel[] channels;
	
	@XmlElement(required=true)
	private DeviceAddress remoteAddress;
	
	public MasterControllerState state = new MasterControllerState();
	
	@XmlTransient
	public McCommsManager mcCommsManager;
	
	@XmlTransient
	private LharTimer timerActivityTimeout;
	
	private final Object LockStopRequested = new Object();
	@XmlTransient
	boolean stopRequested = false; // prevent from stopping more than once
	private boolean active; // master controller active
	

	public Float mcuConfigVersion=null;
	public Integer mcuFlowCoefVersion=null;
	private ArrayList<ResetEntry> resetEntries;
	private boolean routingTableWasReceivedTemp;

	@Override
	public void mcCommsUpdateEventDataObject(int channelNumber,	int typeCode, int id, DataObject dataObject, 
			DataObjectState dataObjectState) {
		if (dataObject instanceof SdoResponse){
			SdoResponse sdoRes = (SdoResponse)dataObject;
			if(typeCode != 7){
				if(typeCode == 10){
					sdoRes.getIndex();
				} else if (typeCode == 8){
					int i = 5;
				}
			}
		} 
		
		boolean isPdo = dataObject instanceof Pdo;
		
		active = true;
		// Every received data object marks the controller active and pushes the activity timeout
		// out by 2000 again, so the timer only fires after a gap with no traffic.
		timerActivityTimeout.reschedule(2000);
		if(dataObject instanceof Cdo){
			
			Cdo cdo = (Cdo)dataObject;
			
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
				// masterSerialNumber stays null when no node group master is found for the reset's
				// target serial.
				if(nodeGroupMasterForNode != null)
					re.masterSerialNumber = nodeGroupMasterForNode.getSerialNumber();
				
				resetEntries.add(re);
				
				setResetEntryAddedUpdate(re);
				
				// Reset history holds at most 100 entries: after the 101st is added and announced,
				// the oldest at index 0 is dropped.
				if (resetEntries.size() > 100)
					resetEntries.remove(0);
			}
		}
		
		// Reset logging and the activity update above still run for id 0; only adding to a channel
		// is skipped.
		if(id == 0){
			return; // nodes with id 0 are not added
		}
		
		
		if (dataObject instanceof Udo){
			logger.writeWarning("unused data object from channel:" + channelNumber +" type code: " + typeCode + " id: " + id + " " + ((Udo)dataObject).toFullDetailString());
		}
		
		
		
		Channel ch = getChannel(channelNumber);
		if (ch.isEnabled()){
			// The comms manager is told only about newly added nodes, not updates. Data for a
			// disabled channel is dropped.
			boolean nodeWasAdded = ch.addOrUpdateNode(typeCode, id, dataObject, dataObjectState);
			if (nodeWasAdded)
				mcCommsManager.setNewDataObjectDiscovered(channelNumber);
		}
		

	}
	
	@Override
	public void mcCommsUpdateEventBackoffListEntry(int channelNumber, int typeCode, String serial) {
		
		Channel ch = getChannel(channelNumber);
		ch.addToBackoffList(new NodeBackoffListEntry(channelNumber, typeCode, 0, serial));
	}
	
	@Override
	public synchronized void mcCommsUpdateEventState(McCommsState changedState, McCommsState newState, Object data) {
		
		logger.writeInfo(String.format("Changed: '%s'  New State: '%s' Current MC state: '%s'", changedState,  newState.toString(), state.toString() ));
		
		// Only the first matching flag is handled per call. Sync start and sync done also set init
		// done first, so listeners always see init done before sync events.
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
		} else if(changedState.BLOCK_SENDING_DONE){
			setBulkSendingDoneState();
			boolean syncing = state.syncing;
			if (state.saving){
				setSaveDoneState(true);
				updateChannelProgress(100);
			}
		} else if (changedState.BLOCK_SENDING_FAILED || changedState.SYNC_FAILED){
			if(state.syncing){
				// The changed-state object flags which field changed; state holds the new values.
				// Syncing and saving each fire their own event.
				MasterControllerState mcChangedState = new MasterControllerState();
				mcChangedState.syncing = true;
				state.synched = false;
				state.syncing = false;
				
				fireMasterControllerUpdateEvent(mcChangedState, state);
				// A failed sync over a USB box is also reported as a connection error with a fresh
				// id.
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
			
			// data must be the zero-based channel index boxed as an Integer. The event below
			// passes it as one-based.
			int channelNumber = (int)data;
			Channel c = channels[channelNumber];
			if (c.isEnabled()){
				c.resetUpdate();
				zones.clear();
				
				MasterControllerState mcChangedState = new MasterControllerState();
				mcChangedState.resetDetected = true;
				
				// A reset clears all controller state but keeps the connection marked as up.
				state.clear();
				state.connected = true;
				
				fireMasterControllerUpdateEvent(mcChangedState, state, c.getNumber()+1);
				updateChannelProgress(-1, channelNumber);
			}
		}
		
		
	}

	public void markAllNodesAsBeingSnapShot(boolean isSnapShot) {
		Vector<Node> nodes = getAllNodes();
		for(Node curNode:nodes){
			curNode.isSnapshot = isSnapShot;
		}
		
	}
	
	private void updateChannelProgress(int value){
		updateChannelProgress(value, -1);
	}
	
	/**
	 * Builds one entry per channel 0..3, then an empty string. -2 means skip or none, 0 means
	 * inactive, otherwise value. Example: (100, 2) with channel 2 enabled and active gives [-2,
	 * -2, 100, -2, ""].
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
	
	
	private void setErrorOrInfoDetected(ErrorOrInfoType errorType, Object ... args) {
		
		if(errorType == ErrorOrInfoType.FLOW_COEF_INFO){
			// args[0] must be an Integer here or the cast throws.
			mcuFlowCoefVersion = (Integer) args[0];
		} else if(errorType == ErrorOrInfoType.CONFIG_FILE_INFO){
			// The config version arrives as a string scaled by 100, e.g. "125" becomes 1.25.
			float f = Float.parseFloat((String) args[0]);
			float mcuVersion = f/ 100;
			mcuConfigVersion = mcuVersion;
		} else {
		
			logger.writeWarning(String.format( "ErrorOrInfoType=%s, args=%s", errorType, args != null ? args.toString() : ""));
			
			// Prepends the type to the arguments, e.g. (TOO_MANY_SDOS, a, b) gives [TOO_MANY_SDOS,
			// a, b].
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

	@Override
	public void mcCommsUpdateEventChannelState(int channelNumber, int channelState) {
		Channel channel = getChannel(channelNumber);
		String state = McuData.getStateString(channelState);
		channel.setState(state);
		// One-shot: the all-channels DONE_OK event fires once, then the flag is cleared.
		if (routingTableWasReceivedTemp){
			if (isAllChannelsInState(McuData.ChannelStateShort.DONE_OK)){
				routingTableWasReceivedTemp = false;
				setDoneOkState();
			}
		}
		
	}

	/**
	 * Compares state strings. Returns true for an empty channel array.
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

	private void setConnectErrorState() {
		MasterControllerState mcChangedState = new MasterControllerState();
		mcChangedState.connectionDropped = true;
		
		
		fireMasterControllerUpdateEvent(mcChangedState, state);
		
	}
	
	private void setConnectedState(boolean isConnected) {
		
		// Runs on every call, so a routing-table-cleared event fires even when the connection
		// state does not change.
		clearRoutingTableReceivedState();
		
		// Events fire only on a real transition. Connecting counts as connected when going down.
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
			// connected flags the changed field for both directions; state.connected carries the
			// value.
			mcChangedState.connected = true;
			state.connected = false;
			fireMasterControllerUpdateEvent(mcChangedState, state);
			updateChannelProgress(0);
			// Losing the connection disposes this controller.
			setDisposingState();
			this.dispose();
		}
		
	}
	
	private void dispose() {
		final MasterController mc = this;
		
		// stopRequested is guarded by the lock so stop is queued at most once. stop runs from the
		// event queue, not on the caller's thread.
		synchronized (LockStopRequested) {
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
		
		
		// Runs on every dispose call, even while a stop is already pending. It does nothing once
		// the connection is gone from the manager.
		GenericCommsConnection cc = ConnectionsManager.getConnection(remoteAddress);
		if(cc != null){
		
			cc.removeConnectionStateListener(this);
			ConnectionsManager.removeConnection(cc);
		}
		
	}

	private void setInitDoneState() {
		// Fires only on the first transition; later calls do nothing.
		if (!state.initDone){
			MasterControllerState mcChangedState = new MasterControllerState();
			mcChangedState.initDone = true;
			state.initDone = true;
			
			fireMasterControllerUpdateEvent(mcChangedState, state);
			updateChannelProgress(-1);
		}
	}
	
	private void setSyncStartState() {
		// Restarts sync progress on every channel before announcing sync start, only when not
		// already syncing.
		if (!state.syncing){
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
	 * Unlike sync start, this is not guarded and fires on every call.
	 */
	private void setSaveStartState(){
		MasterControllerState changedState = new MasterControllerState();

		changedState.saving = true;
		state.saving = true;
		state.saved = false;

		fireMasterControllerUpdateEvent(changedState, state);
	}

	private void setDoneOkState(){
		MasterControllerState changedState = new MasterControllerState();
		changedState.doneOkOnAllChannels = true;
		fireMasterControllerUpdateEvent(changedState, state);
	}

	private void setSaveDoneState(boolean requestRouteTableAgain) {
		MasterControllerState mcChangedState = new MasterControllerState();
		mcChangedState.saving = true;

		state.saving = false;
		state.saved = true;

		fireMasterControllerUpdateEvent(mcChangedState, state);
		// With true, the route table is requested again after the saved event fires.
		if(requestRouteTableAgain){
			requestSaveRouteTable();
		}
	}

	private void setBulkSendingDoneState() {
		MasterControllerState mcChangedState = new MasterControllerState();
		mcChangedState.bulkSending = true;
		
		state.bulkSending = false;
		fireMasterControllerUpdateEvent(mcChangedState, state);
		
	}
	
	private void clearRoutingTableReceivedState() {
		MasterControllerState mcChangedState = new MasterControllerState();
		mcChangedState.routingTableReceived = true;
		state.routingTableReceived = false;
		
		fireMasterControllerUpdateEvent(mcChangedState, state);
	}
	
	private void setRoutingTableReceivedState() {
		MasterControllerState mcChangedState = new MasterControllerState();
		mcChangedState.routingTableReceived = true;
		state.routingTableReceived = true;
		
		fireMasterControllerUpdateEvent(mcChangedState, state);

	
	}
	public void updateGroupAndLoopAndZones1(){
		updateGroupAndLoopAndZones();
	}

	
	private void setOneSectionActiveAnnounceState() {
		MasterControllerState mcChangedState = new MasterControllerState();
		mcChangedState.activity = true;
		fireMasterControllerUpdateEvent(mcChangedState, state, false);
		
	}
        
    /**
     * @param toSaved true: set all true/ false: set all false
     */
    public void setNodeGroupsSaveState(boolean toSaved) {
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
    	for(int i=0;i<channels.length;i++){
			Channel curChannel = channels[i];
			Vector<NodeGroupBase> nodeGroups = curChannel.getAllNodeGroups();
                        for (NodeGroupBase curNg:nodeGroups){
                            curNg.live = live;
                        }			
		}
		
	}
		

    public synchronized CopyOnWriteArrayList<Zone> getZones() {
		return zones;
	}
	
	/**
	 * Returns a new list, empty when zones is null. Zones without a master host node or host type
	 * are skipped.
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
	
	public void addSavedOnlyNodeGroupAndFixRefs(int channel, DiffuserNodeGroup nonLiveNg) {
		Channel curChannel = getChannel(channel);
			curChannel.addNodeGroupsAndFixReferences(nonLiveNg, false);
		
	}

	public void addSavedOnlyNodeGroups(r<HashMap<Integer, ArrayList<DiffuserNodeGroup>>> nonLiveNodesToPassToNewSavedNetwork) {
		// One entry per channel number key. Each key must name a channel of this controller.
		Set<Integer> channels = ((HashMap<Integer, ArrayList<DiffuserNodeGroup>>)nonLiveNodesToPassToNewSavedNetwork.g()).keySet();
		for(Integer curChannelNum:channels){
			Channel curChannel = this.getChannel(curChannelNum);
			
			ArrayList<DiffuserNodeGroup> curChanNodeGroups = 
					((HashMap<Integer, ArrayList<DiffuserNodeGroup>>)nonLiveNodesToPassToNewSavedNetwork.g()).get(curChannelNum);
			
			curChannel.addNodeGroupAndFixReferences(curChanNodeGroups);
			
		}

	}

	/**
	 * Adds only saved-only groups, and only when no channel already holds a group with the same
	 * host serial and type.
	 */
	public void addSaveOnlyNodeGroupAndFixReferences(Channel curLiveChannel, Vector<NodeGroupBase> curChanNodeGroups) {
		for(NodeGroupBase curNodeGroup:curChanNodeGroups){
			if (curNodeGroup.isSavedOnly()){
				// if this group does not exist on any channel 
				if(this.getNodeGroup(curNodeGroup.getHostNodeSerial(), curNodeGroup.getHostNodeTypeInt()) == null)
					curLiveChannel.addNodeGroupsAndFixReferences(curNodeGroup, false);
			}
			
		}
	}

	public void addSavedOnlyNodeGroups(MasterController mcWithSavedNodeGroups) {
		if (mcWithSavedNodeGroups != null){
			
			// Walks the saved controller's channel count. Channels missing in this controller are
			// skipped.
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
	 * Matches on serial number and type code together. Returns the first match, or null.
	 */
	private static Node getNodeFromList(List<Node> nodes, Node node) {
		for(Node curNode:nodes){
			if (curNode.getSerialNumber().equals(node.getSerialNumber()))
				if (curNode.getTypeCode() == node.getTypeCode())
					return curNode;
		}
		return null;
	}

	private void verifyVentelationAirFlowZones(List<NetworkCompareMessage> msgs) {
		
		CopyOnWriteArrayList<Zone> zones = getZones();
		for (Zone zone : zones) {
			zone.verifyForGrada(msgs);
		}
	}

	

}
