/*
 * Base worker thread for one controller channel. It queues SDO read requests in a bounded queue,
 * sends a channel reset as a global master command through the BacsMessageManager, and tracks a
 * McCommsState of flags for the reset, polls-count, sync and block-sending phases. connect clears
 * the queue and the state, marks a reset as pending and the channel active, and then starts the
 * thread. Each transition method changes the shared state under the instance lock, logs the
 * change, and then notifies the registered listeners through the matching fire method. Subclasses
 * provide the thread's work, discovery handling and global write requests.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.EventListener;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.tellalix.bacs.net.data.Cdo;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.event.MessageEventListener;
import za.co.tellalix.bacs.net.message.BacsMessageManager;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;

public abstract class McCommsChannel extends Worker {

	private static LharLogger logger = new LharLogger(McCommsChannel.class);
	/**
	 * The shared phase flags. They are written by the synchronized transition methods but read
	 * without the lock by getters such as isSyncing and isSyncDone.
	 */
	private McCommsState state = new McCommsState();

	/**
	 * One queued SDO read. sequenceNumber stays 0 until sendSdoRequest has placed the entry in the
	 * queue.
	 */
	public class RequestQueueEntry {
		public final NetworkRequestType networkRequestType;
		public final int typeCode;
		public final int id;
		public final SdoRequest sdoRequest;
		public int sequenceNumber = 0;

		public RequestQueueEntry(NetworkRequestType networkRequestType, int typeCode, int id, SdoRequest sdoRequest) {
			this.networkRequestType = networkRequestType;
			this.typeCode = typeCode;
			this.id = id;
			this.sdoRequest = sdoRequest;
		}

		/**
		 * Dereferences sdoRequest, so it needs an entry built with a non-null request.
		 */
		public String getInfo() {
			return new StringBuilder("Network Request Type: ").append(networkRequestType.name()).append(", seq: ").append(sequenceNumber)
					.append(", tc: ").append(typeCode).append(", id: ").append(id).append(" sdo : ").append(sdoRequest.toFullDetailString()).toString();
		}
	}

	/**
	 * Read only once, in the constructor, to size the queue; later changes do not resize it.
	 */
	private int REQUEST_QUEUE_SIZE = 1125;
	/**
	 * setStartBlockSending also raises sync-started when more requests than this are waiting. For
	 * example, 11 queued entries trigger it and 10 do not.
	 */
	private static final int REQUEST_SYNC_THRESHOLD = 10;
	private ArrayBlockingQueue<RequestQueueEntry> requestQue = null;

	// -------------------------------------------------------------------------------------
	// Update event stuff
	// -------------------------------------------------------------------------------------
	private BacsMessageManager bacsMessageManager;

	/**
	 * Iteration in the fire methods walks a snapshot, so a listener can add or remove listeners
	 * during a callback without a ConcurrentModificationException.
	 */
	private final List<McCommsChannelUpdateEventListener> mcCommsEventListeners = new CopyOnWriteArrayList<>();

	public interface McCommsChannelUpdateEventListener extends EventListener {
		public void mcCommsChannelUpdateEventFeatureSet(int channelNo, FeatureSet.Feature feature, String featureValue);

		public void mcCommsChannelUpdateEventDataObject(int channelNo, int typeCode, int id, DataObject data, DataObjectState dataObjectState);

		public void mcCommsChannelUpdateEventBackoffListEntry(int channelNo, int typeCode, String serialNumber);

		public void mcCommsChannelUpdateEventCommsState(int channelNo, McCommsState changedState, McCommsState newState, Object data);

		public void mcCommsChannelUpdateEventResetDetected(int channelNo, String resetInfo);

		public void mcCommsChannelUpdateEventPollsCountStarted(int channelNo);

		public void mcCommsChannelUpdateEventPollsCountDone(int channelNo);

		public void mcCommsChannelUpdateEventSyncStarted(int channelNo);

		public void mcCommsChannelUpdateEventSyncDone(int channelNo);

		public void mcCommsChannelUpdateEventSyncFailed(int channelNo);

		public void mcCommsChannelUpdateEventBlockSendingStarted(int channelNo);

		public void mcCommsChannelUpdateEventBlockSendingComplete(int channelNo);

		public void mcCommsChannelUpdateEventBlockSendingFailed(int channelNo, String errorMsg);

		public void mcCommsChannelUpdateEventChannelState(int channelNo, int newState);

		public void mcCommsChannelUpdateEventChannelProgress(int channelNo, int channelProgress);

		public void mcCommsChannelUpdateEventChannelFlashUpdateState(int channelNo, int newState);

		public void mcCommsChannelUpdateEventChannelFlashUpdateProgress(int channelNo, int newState, int fileProgress);

		public void mcCommsChannelUpdateEventError(int channelNo, MasterController.ErrorOrInfoType errorType, String message);
	}

	private int channelNo;
	public final String address;
	private boolean active;
	/**
	 * Counter for request sequence numbers. setBlockSendingComplete resets it to 0, so the first
	 * request after a completed block gets 1.
	 */
	private int sequenceNumber = 0;

	public McCommsChannel(String threadName, BacsMessageManager bacsMessageManager, String address, int channelNo) {
		super(threadName);
		this.address = address;
		this.bacsMessageManager = bacsMessageManager;
		this.channelNo = channelNo;
		requestQue = new ArrayBlockingQueue<>(REQUEST_QUEUE_SIZE);
	}

	public String getInfo() {
		return new StringBuilder("ch: ").append(getChannelNo()).append(", reqQ: ").append(getRequestQue().size()).toString();
	}

	public int getChannelNo() {
		return channelNo;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayBlockingQueue<RequestQueueEntry> getRequestQue() {
		return requestQue;
	}

	public McCommsState getState() {
		return state;
	}

	public BacsMessageManager getBacsMessageManager() {
		return bacsMessageManager;
	}

	// -------------------------------------------------------------------------------------
	// State Management
	// -------------------------------------------------------------------------------------

	public boolean startAutoSync() {
		// Always returns false, after marking the sync as started and firing its events.
		setSyncStarted();
		return false;
	}

	/**
	 * Only clears SYNC_DONE, with no event, and always returns false.
	 */
	public boolean startSync() {
		state.SYNC_DONE = false;
		return false;
	}

	public boolean isSyncing() {
		return state.SYNC_STARTED;
	}

	public boolean isBlockSendingStartedAndBusy() {

		if (state.BLOCK_SENDING_STARTED && (!(state.BLOCK_SENDING_DONE) || !state.BLOCK_SENDING_FAILED)) {
			return true;
		}

		return false;
	}

	public boolean isBlockSendingDone() {

		// True whenever block sending is not started-and-busy. Both setBlockSendingComplete and
		// setBlockSendingFailed clear BLOCK_SENDING_STARTED, so either one makes this true.
		if (state.BLOCK_SENDING_STARTED && isBlockSendingStartedAndBusy()) {
			return false;
		}
		return true;
	}

	public synchronized void resetDetected(int channelNo, String resetInfo) {
		logger.writeInfo(resetInfo);
		// Only the first detection changes state and fires the events; repeat reports are only
		// logged until the flag is cleared.
		if (!state.RESET_DETECTED) {
			McCommsState changedState = new McCommsState();
			changedState.RESET_DETECTED = true;
			state.RESET_DETECTED = true;
			fireMcCommsUpdateEventState(changedState, state);
			fireMcCommsUpdateEventResetDetected(resetInfo);
		}
	}

	public boolean isPollsCountStartedBusy() {
		if (state.POLLS_COUNT_STARTED && !isPollsCountDone()) {
			return true;
		}
		return false;
	}

	public boolean isPollsCountDone() {
		// A failed polls count also counts as done, so isBusy and isPollsCountStartedBusy stop
		// waiting on it.
		if (state.POLLS_COUNT_DONE || state.POLLS_COUNT_FAILED) {
			return true;
		}
		return false;
	}

	public boolean isSyncDone() {
		// Same as SYNC_DONE || !active. An inactive channel, for example after
		// setPollsCountFailed, always reports its sync as done.
		return !(!state.SYNC_DONE && active);
	}

	public boolean isSyncFailed() {
		return state.SYNC_FAILED;
	}

	public abstract void setNewDataObjectDiscovered();

	/**
	 * Only SdoRequest objects are queued; any other object returns false without a log entry.
	 * offer does not block. When the queue is full the entry is dropped, a severe message is
	 * logged, and no sequence number is used.
	 */
	public boolean sendSdoRequest(int typeCode, int id, DataObject dataObj) {
		boolean result = false;
		if (dataObj instanceof SdoRequest) {
			RequestQueueEntry rqe = new RequestQueueEntry(NetworkRequestType.Read, typeCode, id, (SdoRequest) dataObj);
			if (getRequestQue().offer(rqe)) {
				sequenceNumber++;
				rqe.sequenceNumber = sequenceNumber;
				result = true;
			} else {
				logger.writeSevere(new StringBuilder(this.getClass().getSimpleName()).append(" request queue full!!!").toString());
			}
		}
		return result;
	}

	public void sendCdoRequest(NetworkRequestType nrt) {
		if (nrt == NetworkRequestType.ChannelReset) {
			// The reset command is read back from field index 1 of the Cdo and sent to this
			// channel's address and number. Any other request type is only logged as a warning.
			Cdo cdo = new Cdo("");
			// 130 is the channel reset command code
			cdo.addCommandField(130);
			MicroMessage mm = MicroMessage.createGlobalMasterCommand(address, channelNo, (Integer) cdo.getFieldValueAtIndex(1));
			bacsMessageManager.sendMessage(mm);
		} else {
			logger.writeWarning("network request not handled");
		}
	}

	public abstract boolean sendGlobalTypeSdoWriteRequest(int typeCode, SdoRequest sdoRequest);

	/**
	 * Clears every flag before setting POLLS_COUNT_STARTED, so any earlier reset, sync or
	 * block-sending state is wiped when a new count begins.
	 */
	public synchronized void startPollsCount() {
		McCommsState changedState = new McCommsState();
		changedState.POLLS_COUNT_STARTED = true;
		state.clear();
		state.POLLS_COUNT_STARTED = true;
		fireMcCommsUpdateEventState(changedState, state);
		fireMcCommsUpdateEventPollsCountStarted();
	}

	public synchronized void setPollsCountDone() {
		McCommsState changedState = new McCommsState();
		changedState.POLLS_COUNT_DONE = true;
		state.POLLS_COUNT_DONE = true;
		fireMcCommsUpdateEventState(changedState, state);
		fireMcCommsUpdateEventPollsCountDone();
	}

	/**
	 * A failed count also deactivates the channel. Listeners get the same PollsCountDone callback
	 * as on success; POLLS_COUNT_FAILED in the state tells the two apart.
	 */
	public synchronized void setPollsCountFailed() {
		McCommsState changedState = new McCommsState();
		changedState.POLLS_COUNT_FAILED = true;
		state.POLLS_COUNT_FAILED = true;
		setActive(false);
		fireMcCommsUpdateEventState(changedState, state);
		fireMcCommsUpdateEventPollsCountDone();
	}

	/**
	 * Clearing done and failed here makes the three sync flags describe only the run that is now
	 * starting.
	 */
	public synchronized void setSyncStarted() {
		McCommsState changedState = new McCommsState();
		changedState.SYNC_STARTED = true;
		state.SYNC_STARTED = true;
		state.SYNC_DONE = false;
		state.SYNC_FAILED = false;
		fireMcCommsUpdateEventState(changedState, state);
		fireMcCommsUpdateEventSyncStarted();
	}

	public synchronized void setSyncDone() {
		McCommsState changedState = new McCommsState();
		changedState.SYNC_DONE = true;
		state.SYNC_STARTED = false;
		state.SYNC_DONE = true;
		state.SYNC_FAILED = false;
		fireMcCommsUpdateEventState(changedState, state);
		fireMcCommsUpdateEventSyncDone();
	}

	public synchronized void setSyncFailed() {
		McCommsState changedState = new McCommsState();
		changedState.SYNC_FAILED = true;
		state.SYNC_STARTED = false;
		state.SYNC_DONE = false;
		state.SYNC_FAILED = true;
		fireMcCommsUpdateEventState(changedState, state);
		fireMcCommsUpdateEventSyncFailed();
	}

	/**
	 * Clears the flags silently, without logging or firing any listener event.
	 */
	public synchronized void clearBlockSendingState() {
		state.BLOCK_SENDING_STARTED = false;
		state.BLOCK_SENDING_DONE = false;
		state.BLOCK_SENDING_FAILED = false;
	}

	public synchronized void setStartBlockSending() {

		McCommsState changedState = new McCommsState();
		changedState.BLOCK_SENDING_STARTED = true;
		state.BLOCK_SENDING_STARTED = true;
		state.BLOCK_SENDING_DONE = false;
		state.BLOCK_SENDING_FAILED = false;
		fireMcCommsUpdateEventState(changedState, state);
		fireMcCommsUpdateEventBlockSendingStarted();
		// The sync start comes after the block-started events, so listeners see
		// BlockSendingStarted before SyncStarted.
		if (getRequestQue().size() > REQUEST_SYNC_THRESHOLD) {
			setSyncStarted();
		}
	}

	public synchronized void setBlockSendingComplete() {

		McCommsState changedState = new McCommsState();
		changedState.BLOCK_SENDING_DONE = true;
		state.BLOCK_SENDING_DONE = true;
		state.BLOCK_SENDING_STARTED = false;
		sequenceNumber = 0;
		fireMcCommsUpdateEventState(changedState, state);
		fireMcCommsUpdateEventBlockSendingComplete();
	}

	public synchronized void setBlockSendingFailed(String sender) {

		McCommsState changedState = new McCommsState();
		changedState.BLOCK_SENDING_FAILED = true;
		// BLOCK_SENDING_DONE is left as it was, and the sequence counter is not reset here.
		state.BLOCK_SENDING_FAILED = true;
		state.BLOCK_SENDING_STARTED = false;
		fireMcCommsUpdateEventState(changedState, state);
		fireMcCommsUpdateEventBlockSendingFailed(sender);
	}

	/**
	 * Stores nothing; it only forwards the value to listeners.
	 */
	public synchronized void setProgress(int channelProgress) {

		fireMcCommsUpdateEventChannelProgress(channelProgress);
	}

	public synchronized boolean isBusy() {
		// Busy unless all three hold: no reset is pending, the polls count has finished or failed,
		// and block sending is not busy. Straight after connect, RESET_DETECTED is true, so the
		// channel reports busy.
		return !(!state.RESET_DETECTED && isPollsCountDone() && !isBlockSendingStartedAndBusy());
	}

	public synchronized void connect() {
		requestQue.clear();
		state.clear();
		state.RESET_DETECTED = true;
		active = true;
		this.start();
	}

	// Disconnect...
	public synchronized void disconnect() {
		// Only stops the worker thread; the queue, state and active flag keep their values.
		this.stop();
	}

	public void addMcCommsChannelEventListener(McCommsChannelUpdateEventListener listener) {
		mcCommsEventListeners.add(listener);
	}

	public void removeMcCommsChannelEventListener(McCommsChannelUpdateEventListener listener) {
		mcCommsEventListeners.remove(listener);
	}

	/**
	 * Any exception from registering is logged and swallowed; removal below does not catch
	 * exceptions.
	 */
	public void addBacsMessageListener(MessageEventListener pMsgListener) {
		try {
			bacsMessageManager.addMessageListener(pMsgListener);
		} catch (Exception e) {
			logger.writeSevere(e.getMessage(), e);

		}
	}

	public void removeBacsMessageListener(MessageEventListener pMsgListener) {
		bacsMessageManager.removeMessageListener(pMsgListener);
	}

	public void fireMcCommsUpdateEventFeatureSet(FeatureSet.Feature feature, String featureValue) {
		for (McCommsChannelUpdateEventListener listener : mcCommsEventListeners) {
			listener.mcCommsChannelUpdateEventFeatureSet(channelNo, feature, featureValue);
		}
	}

	public boolean fireMcCommsUpdateEventDataObject(int typeCode, int id, DataObject dObj, DataObjectState dataObjectState) {
		for (McCommsChannelUpdateEventListener listener : mcCommsEventListeners) {
			listener.mcCommsChannelUpdateEventDataObject(channelNo, typeCode, id, dObj, dataObjectState);
		}
		// Always returns true, whether or not any listener is registered.
		return true;
	}

	public void fireMcCommsUpdateEventBackoffListEntry(int typeCode, String serial) {
		for (McCommsChannelUpdateEventListener listener : mcCommsEventListeners) {
			listener.mcCommsChannelUpdateEventBackoffListEntry(channelNo, typeCode, serial);
		}
	}

	/**
	 * Writes the change to the log only; no listener callback is invoked here.
	 */
	public void fireMcCommsUpdateEventState(McCommsState changedState, McCommsState newState) {
		logger.writeInfo(String.format("Ch: %s Changed: '%s'  New State: '%s'", channelNo, changedState, newState.toString()));
	}

	/**
	 * Logs the same line as fireMcCommsUpdateEventState; the data argument is not included.
	 */
	public void fireMcCommsUpdateEventStateObj(McCommsState changedState, McCommsState newState, Object data) {
		logger.writeInfo(String.format("Ch: %s Changed: '%s'  New State: '%s'", channelNo, changedState, newState.toString()));
	}

	public void fireMcCommsUpdateEventResetDetected(String resetInfo) {
		for (McCommsChannelUpdateEventListener listener : mcCommsEventListeners) {
			listener.mcCommsChannelUpdateEventResetDetected(channelNo, resetInfo);
		}
	}

	public void fireMcCommsUpdateEventPollsCountStarted() {
		for (McCommsChannelUpdateEventListener listener : mcCommsEventListeners) {
			listener.mcCommsChannelUpdateEventPollsCountStarted(channelNo);
		}
	}

	public void fireMcCommsUpdateEventPollsCountDone() {
		for (McCommsChannelUpdateEventListener listener : mcCommsEventListeners) {
			listener.mcCommsChannelUpdateEventPollsCountDone(channelNo);
		}
	}

	public void fireMcCommsUpdateEventSyncStarted() {
		for (McCommsChannelUpdateEventListener listener : mcCommsEventListeners) {
			listener.mcCommsChannelUpdateEventSyncStarted(channelNo);
		}
	}

	public void fireMcCommsUpdateEventSyncDone() {
		for (McCommsChannelUpdateEventListener listener : mcCommsEventListeners) {
			listener.mcCommsChannelUpdateEventSyncDone(channelNo);
		}
	}

	public void fireMcCommsUpdateEventSyncFailed() {
		for (McCommsChannelUpdateEventListener listener : mcCommsEventListeners) {
			listener.mcCommsChannelUpdateEventSyncFailed(channelNo);
		}
	}

	public void fireMcCommsUpdateEventBlockSendingStarted() {
		for (McCommsChannelUpdateEventListener listener : mcCommsEventListeners) {
			listener.mcCommsChannelUpdateEventBlockSendingStarted(channelNo);
		}
	}

	public void fireMcCommsUpdateEventBlockSendingComplete() {
		for (McCommsChannelUpdateEventListener listener : mcCommsEventListeners) {
			listener.mcCommsChannelUpdateEventBlockSendingComplete(channelNo);
		}
	}

	public void fireMcCommsUpdateEventBlockSendingFailed(String errorMsg) {
		for (McCommsChannelUpdateEventListener listener : mcCommsEventListeners) {
			listener.mcCommsChannelUpdateEventBlockSendingFailed(channelNo, errorMsg);
		}
	}

	public void fireMcCommsUpdateEventError(MasterController.ErrorOrInfoType et, String message) {
		for (McCommsChannelUpdateEventListener listener : mcCommsEventListeners) {
			listener.mcCommsChannelUpdateEventError(channelNo, et, message);
		}
	}

	public void fireMcCommsUpdateEventChannelState(int channelState) {
		for (McCommsChannelUpdateEventListener listener : mcCommsEventListeners) {
			listener.mcCommsChannelUpdateEventChannelState(channelNo, channelState);
		}
	}

	public void fireMcCommsUpdateEventChannelProgress(int channelProgress) {
		for (McCommsChannelUpdateEventListener listener : mcCommsEventListeners) {
			listener.mcCommsChannelUpdateEventChannelProgress(channelNo, channelProgress);
		}
	}

}
