/*
 * Abstract worker for one numbered channel to a controller. It queues SDO read requests in a
 * bounded queue, numbering each accepted request. It tracks the channel's phase flags in one
 * shared McCommsState: reset, polls count, sync and block sending. It reports phase changes to
 * registered listeners. connect clears the queue and state, sets the reset flag and starts the
 * worker, and startPollsCount then clears every flag to begin a cycle. Every state-changing method
 * is synchronized on the channel, so flags, numbering and queue overflow handling never interleave
 * between threads.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.tellalix.bacs.net.data.Cdo;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.MMC;
import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.event.MessageEventListener;
import za.co.tellalix.bacs.net.message.BacsMessageManager;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;

public abstract class McCommsChannel extends Worker
{
	/**
	 * One static logger serves every channel instance; messages carry the channel number where it
	 * matters.
	 */
	private static LharLogger logger = new LharLogger(McCommsChannel.class);

	/**
	 * getState and every state event hand out this same instance rather than a copy, so holders
	 * see later changes.
	 */
	private McCommsState state = new McCommsState();

	/**
	 * Read only by the constructor to size the queue, so changing it afterwards does not resize an
	 * existing channel's queue.
	 */
	private int REQUEST_QUEUE_SIZE = 11250;
	/**
	 * setStartBlockSending also starts a sync when more than this many requests are queued, that
	 * is 11 or more.
	 */
	private static final int REQUEST_SYNC_THRESHOLD = 10;
	/** More resets than this within tooManyConsecutiveResetsTimeInSeconds raise TOO_MANY_QUICK_RESETS. */
	public static int tooManyConsecutiveResetsResetCount = 5;
	/**
	 * Public and static, so a change applies to every channel at once.
	 */
	public static long tooManyConsecutiveResetsTimeInSeconds = 60;
	/**
	 * Filled with offer, which never blocks: a full queue rejects the new entry instead of waiting
	 * for room.
	 */
	private ArrayBlockingQueue<RequestQueueEntry> requestQue = null;

	private BacsMessageManager bacsMessageManager;

	// listener interface that classes can implement if
	// an interest in being informed when comms state events occur
	public interface McCommsChannelUpdateEventListener extends EventListener {
		  void mcCommsChannelUpdateEventFeatureSet (int channelNo, FeatureSet.Feature feature, String data);
		  void mcCommsChannelUpdateEventDataObject (int channelNo, int typeCode, int id, DataObject dataObj, DataObjectState dataObjectState);
		  void mcCommsChannelUpdateEventBackoffListEntry(int channelNo, int typeCode, String data);
		  
		  /**
		   * changedState holds only the flags that have just been set, while newState is the
		   * channel's full live state.
		   */
		  void mcCommsChannelUpdateEventCommsState(int channelNo, McCommsState changedState, McCommsState newState, Object data);

		  void mcCommsChannelUpdateEventResetDetected(int channelNo, String resetInfo);
		  void mcCommsChannelUpdateEventPollsCountStarted(int channelNo);
		  void mcCommsChannelUpdateEventPollsCountDone(int channelNo);
		  void mcCommsChannelUpdateEventSyncStarted(int channelNo);
		  void mcCommsChannelUpdateEventSyncDone(int channelNo);
		  void mcCommsChannelUpdateEventSyncFailed(int channelNo);
		  void mcCommsChannelUpdateEventBlockSendingStarted(int channelNo);
		  void mcCommsChannelUpdateEventBlockSendingComplete(int channelNo);
		  void mcCommsChannelUpdateEventBlockSendingFailed(int channelNo, String errorMsg);
		  void mcCommsChannelUpdateEventChannelState (int channelNo, int state);
		  void mcCommsChannelUpdateEventChannelProgress(int channelNo, int channelProgress);
		  void mcCommsChannelUpdateEventChannelFlashUpdateState(int channelNo, int state);
		  void mcCommsChannelUpdateEventChannelFlashUpdateProgress(int channelNo, int device, int progress);
		  void mcCommsChannelUpdateEventError(int channelNo, MasterController.ErrorOrInfoType errorOrInfoType, String message);
	}
	
	// This holds a list of all the active listeners
	private final List<McCommsChannelUpdateEventListener> mcCommsEventListeners = new CopyOnWriteArrayList<McCommsChannelUpdateEventListener>();

	/**
	 * Passed as the target when the channel reset command is built in sendCdoRequest.
	 */
	public final String address;
	private int channelNo;	


	/**
	 * An inner, non-static class, so every entry belongs to the channel instance that created it.
	 */
	public class RequestQueueEntry {
		public final NetworkRequestType networkRequestType;
		public final int typeCode;
		public final int id;
		public final SdoRequest sdoRequest;
		/**
		 * Set before the entry is offered to the queue; the channel's running count advances only
		 * when the queue accepts it.
		 */
		public int sequenceNumber = 0;

		public RequestQueueEntry(NetworkRequestType networkRequestType, int typeCode, int id, SdoRequest sdoRequest) {
			this.networkRequestType = networkRequestType;
			this.typeCode   		= typeCode;
			this.id         		= id;
			this.sdoRequest         = sdoRequest;			
		}

		/**
		 * Calls into sdoRequest, which is never null for entries built by sendSdoRequest because
		 * the instanceof check there rejects null.
		 */
		public String getInfo() {
			return "Network Request Type: " + networkRequestType.name() + ", seq: " + sequenceNumber + ", tc: " + typeCode + ", id: " + id + " sdo : " + sdoRequest.toFullDetailString();
		}
	}



	/**
	 * Set true by connect and false by setPollsCountFailed; while false, isSyncDone reports true.
	 */
	private boolean active;
	/**
	 * Holds the number given to the last accepted request; it is read and written under the
	 * channel lock and reset to 0 by setBlockSendingComplete.
	 */
	private int sequenceNumber = 0;

	/**
	 * Only builds the channel; the worker thread is started later by connect.
	 */
	public McCommsChannel(String threadName, BacsMessageManager bacsMessageManager, String address, int channelNumber) {
		super(threadName);
		this.address = address;
		this.bacsMessageManager = bacsMessageManager;
		this.channelNo = channelNumber;
		requestQue = new ArrayBlockingQueue<McCommsChannel.RequestQueueEntry>(REQUEST_QUEUE_SIZE);		
	}

	public String getInfo() {
		return "ch: " + getChannelNo() + ", reqQ: " + getRequestQue().size();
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

	/**
	 * Marks sync as started and fires its events, but always returns false.
	 */
	public boolean startAutoSync() {
		setSyncStarted();
		return false;
	}
	
	/**
	 * Clears only SYNC_DONE, with no event, so isSyncDone reports false from then on while the
	 * channel is active.
	 */
	public boolean startSync() {
		state.SYNC_DONE = false;
		return false;
	}
	
	public boolean isSyncing () {
		return state.SYNC_STARTED;
	}
	
	/**
	 * Trace: started, done and not failed gives !failed = true, so the result is busy. Only
	 * started with both done and failed gives false. Completion and failure both clear
	 * BLOCK_SENDING_STARTED, and that is what ends the busy state in practice.
	 */
	public boolean isBlockSendingStartedAndBusy() {
		if (state.BLOCK_SENDING_STARTED && (!state.BLOCK_SENDING_DONE || !state.BLOCK_SENDING_FAILED)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Because busy already requires BLOCK_SENDING_STARTED, this is simply the inverse of
	 * isBlockSendingStartedAndBusy, and it is true when no block sending has started.
	 */
	public boolean isBlockSendingDone() {
		if (state.BLOCK_SENDING_STARTED && isBlockSendingStartedAndBusy())
			return false;
		
		return true;
	}

	
	/** A reset seen in a received micro message; the message lets subclasses check it further. */
	public synchronized void resetDetected(int channelNumber, String resetInfo, MicroMessage mm) {
		// The micro message is not examined here; the call just delegates.
		resetDetected(channelNumber, resetInfo);
	}

	/**
	 * Events fire only when the flag goes from clear to set; repeated calls while it is set only
	 * log. The events carry this channel's own channelNo, whatever channelNumber is passed.
	 */
	public synchronized void resetDetected(int channelNumber, String resetInfo) {
		logger.writeInfo(resetInfo);
		// connect sets this flag, so after connect no reset event fires until startPollsCount
		// clears the state.
		if (!state.RESET_DETECTED) {
			McCommsState changedState = new McCommsState();
			changedState.RESET_DETECTED = true;

			state.RESET_DETECTED = true;
			fireMcCommsUpdateEventState (changedState, state);
			fireMcCommsUpdateEventResetDetected(resetInfo);
		}
	}

	/**
	 * True only between startPollsCount and a later setPollsCountDone or setPollsCountFailed.
	 */
	public boolean isPollsCountStartedBusy() {
		if (state.POLLS_COUNT_STARTED && !isPollsCountDone()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Failure counts as done, so callers waiting on the polls count stop waiting either way.
	 */
	public boolean isPollsCountDone() {
		if (!state.POLLS_COUNT_DONE && !state.POLLS_COUNT_FAILED) {
			return false;
		}
		
		return true;
	}
	
	public boolean isSyncDone() {		
		// An inactive channel always reports sync done, so waiting on it cannot stall.
		if (state.SYNC_DONE == false && active) {
			return false;
		}
		
		return true;
	}

	public boolean isSyncFailed() {		
		return state.SYNC_FAILED;
	}

	public abstract void setNewDataObjectDiscovered();
	
	/**
	 * Anything that is not an SdoRequest, including null, returns false without being queued. On
	 * the first overflow, the queue is emptied and TOO_MANY_SDOS is raised.
	 * requestQueueFullOccured is never cleared in this class, so later overflows only log.
	 */
	public boolean sendSdoRequest(int typeCode, int id, DataObject dataObj) {
		boolean result = false;

		if (dataObj instanceof SdoRequest) {
			RequestQueueEntry rqe = new RequestQueueEntry(NetworkRequestType.Read, typeCode, id, (SdoRequest)dataObj);
			boolean offered;
			// Numbering and offering share one lock, so two threads cannot take the same number,
			// and a rejected offer leaves no gap in the numbering.
			synchronized (this) {
				// Numbered before the offer, but the count only advances on a successful offer, so
				// rejected requests use no number.
				rqe.sequenceNumber = sequenceNumber + 1;
				offered = getRequestQue().offer(rqe);
				if (offered) {
					sequenceNumber = rqe.sequenceNumber;
				}
			}
			if (offered) {
				// Three accepted requests get 1, 2 and 3 until block sending completes and resets
				// the count to 0.
				
				result = true;
			}
			else {
				logger.writeSevere(this.getClass().getSimpleName() + " request queue full!!!");
				if (requestQueueFullOccured == false) {
					requestQueueFullOccured = true;
					// This discards every queued request, including ones that were accepted
					// earlier.
					requestQue.clear();
					fireMcCommsUpdateEventError(MasterController.ErrorOrInfoType.TOO_MANY_SDOS, null);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Only ChannelReset sends anything; any other request type is logged and dropped.
	 */
	public void sendCdoRequest(NetworkRequestType nrt) {
		// reset
		if (nrt == NetworkRequestType.ChannelReset) {
			Cdo cdo = new Cdo("");
			// 130: channel reset command
			cdo.addCommandField(MMC.MC_CMD_RESET);
			
			// field 1 holds the command value
			MicroMessage mm = MicroMessage.createGlobalMasterCommand(address, channelNo, (Integer)cdo.getFieldValueAtIndex(1));
			// The reset is sent straight through the message manager and bypasses the request
			// queue.
			bacsMessageManager.sendMessage(mm);
		}
		else {
			logger.writeWarning("network request not handled");
		}
	}	

	
	public abstract boolean sendGlobalTypeSdoWriteRequest(int globalTypeCode, SdoRequest sdoRequest);
		
	/**
	 * state.clear() wipes every flag, including the reset flag set by connect and any sync or
	 * block-sending flags, before the polls-count phase is marked.
	 */
	public synchronized void startPollsCount() {
		McCommsState changedState = new McCommsState();
		changedState.POLLS_COUNT_STARTED = true;

		state.clear();
		state.POLLS_COUNT_STARTED = true;
		
		fireMcCommsUpdateEventState (changedState, state);
		fireMcCommsUpdateEventPollsCountStarted();
	}

	public synchronized void setPollsCountDone() {
		McCommsState changedState = new McCommsState();
		changedState.POLLS_COUNT_DONE = true;
		
		state.POLLS_COUNT_DONE = true;
		
		fireMcCommsUpdateEventState (changedState, state);
		fireMcCommsUpdateEventPollsCountDone();
	}

	/**
	 * Failure also deactivates the channel. Listeners get the same PollsCountDone callback as on
	 * success and must inspect the state to tell the two apart.
	 */
	public synchronized void setPollsCountFailed() {
		McCommsState changedState = new McCommsState();
		changedState.POLLS_COUNT_FAILED = true;
		
		state.POLLS_COUNT_FAILED = true;
		setActive(false);
		
		fireMcCommsUpdateEventState (changedState, state);
		fireMcCommsUpdateEventPollsCountDone();
	}
	
	/**
	 * Clears done and failed so the three sync flags never show an earlier result alongside the
	 * new start.
	 */
	public synchronized void setSyncStarted() {
		McCommsState changedState = new McCommsState();
		changedState.SYNC_STARTED = true;
		
		state.SYNC_STARTED = true;
		state.SYNC_DONE = false;
		state.SYNC_FAILED = false;
		
		fireMcCommsUpdateEventState (changedState, state);
		fireMcCommsUpdateEventSyncStarted();
	}

	public synchronized void setSyncDone() {
		McCommsState changedState = new McCommsState();
		changedState.SYNC_DONE = true;

		state.SYNC_STARTED = false;
		state.SYNC_DONE = true;		
		state.SYNC_FAILED = false;

		fireMcCommsUpdateEventState (changedState, state);
		fireMcCommsUpdateEventSyncDone();
	}

	public synchronized void setSyncFailed() {
		McCommsState changedState = new McCommsState();
		changedState.SYNC_FAILED = true;

		state.SYNC_STARTED = false;
		state.SYNC_DONE = false;
		state.SYNC_FAILED = true;

		fireMcCommsUpdateEventState (changedState, state);
		fireMcCommsUpdateEventSyncFailed();
	}

	/**
	 * Resets the three block-sending flags silently: no state event or listener callback is fired.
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
		
		fireMcCommsUpdateEventState (changedState, state);
		fireMcCommsUpdateEventBlockSendingStarted();

		// Example: 12 queued requests starts a sync, while 10 does not.
		if (getRequestQue().size() > REQUEST_SYNC_THRESHOLD) {
			setSyncStarted();
		}
	}

	/**
	 * Numbering restarts, so the next accepted request gets 1; BLOCK_SENDING_FAILED is left as it
	 * was.
	 */
	public synchronized void setBlockSendingComplete() {
		McCommsState changedState = new McCommsState();
		changedState.BLOCK_SENDING_DONE = true;

		state.BLOCK_SENDING_DONE = true;
		state.BLOCK_SENDING_STARTED = false;
		sequenceNumber = 0;
		
		fireMcCommsUpdateEventState (changedState, state);
		fireMcCommsUpdateEventBlockSendingComplete();
	}

	/**
	 * The sender string reaches listeners as their errorMsg argument.
	 */
	public synchronized void setBlockSendingFailed(String sender) {
		McCommsState changedState = new McCommsState();
		changedState.BLOCK_SENDING_FAILED = true;
		
		state.BLOCK_SENDING_FAILED = true;
		state.BLOCK_SENDING_STARTED = false;
		
		fireMcCommsUpdateEventState (changedState, state);
		fireMcCommsUpdateEventBlockSendingFailed(sender);		
	}

	public synchronized void setProgress(int channelProgress) {
		fireMcCommsUpdateEventChannelProgress(channelProgress);		
	}
	
	/**
	 * Busy from connect until startPollsCount clears the reset flag, then until the polls count is
	 * done or failed, and again while block sending is busy.
	 */
	public synchronized boolean isBusy() {		
		if (state.RESET_DETECTED == true || !isPollsCountDone() || isBlockSendingStartedAndBusy())
			return true;
		
		return false;
	}
	
	/**
	 * Latches after the first queue overflow so the clear and the error event happen once.
	 */
	private boolean requestQueueFullOccured = false;
	/**
	 * Order matters: the queue and state are emptied before the reset flag and active are set, and
	 * only then is the worker started.
	 */
	public synchronized void connect() {
		requestQue.clear();
		state.clear();
		state.RESET_DETECTED = true;
		
		active = true;
		start ();
	}

	public synchronized void disconnect() {
		stop ();
	}
	
	public void addMcCommsChannelEventListener (McCommsChannelUpdateEventListener listener) {
		mcCommsEventListeners.add(listener);
	}

	public void removeMcCommsChannelEventListener (McCommsChannelUpdateEventListener listener) {
		mcCommsEventListeners.remove(listener);
	}

	/**
	 * Failures while adding are logged and swallowed; removeBacsMessageListener has no such guard.
	 */
	public void addBacsMessageListener (MessageEventListener pMsgListener) {
		try {
			bacsMessageManager.addMessageListener(pMsgListener);
		} 
		catch (Exception e) {
			logger.writeSevere(e.getMessage(), e);
		}
	}
	
	public void removeBacsMessageListener (MessageEventListener pMsgListener) {
		bacsMessageManager.removeMessageListener(pMsgListener);
	}

	public void fireMcCommsUpdateEventFeatureSet(FeatureSet.Feature feature, String data) { 
		for (McCommsChannelUpdateEventListener cel : mcCommsEventListeners) {
			cel.mcCommsChannelUpdateEventFeatureSet(channelNo, feature, data);
		}
	}

	/**
	 * Always returns true, whatever the listeners do.
	 */
	public boolean fireMcCommsUpdateEventDataObject(int typeCode, int id, DataObject dObj, DataObjectState dataObjectState) {
		for (McCommsChannelUpdateEventListener cel : mcCommsEventListeners) {
			cel.mcCommsChannelUpdateEventDataObject(channelNo, typeCode, id, dObj, dataObjectState);
		}
		return true;
	}

	public void fireMcCommsUpdateEventBackoffListEntry (int typeCode, String data) {
		for (McCommsChannelUpdateEventListener cel : mcCommsEventListeners) {
			cel.mcCommsChannelUpdateEventBackoffListEntry(channelNo, typeCode, data);
		}
	}	
	
	/**
	 * Only writes a log line; no listener callback is made from here.
	 */
	public void fireMcCommsUpdateEventState (McCommsState changedState, McCommsState newState) {
		logger.writeInfo(String.format("Ch: %s Changed: '%s'  New State: '%s'", channelNo, changedState, newState.toString()));
	}

	/**
	 * The data argument is ignored; the log output matches fireMcCommsUpdateEventState.
	 */
	public void fireMcCommsUpdateEventStateObj (McCommsState changedState, McCommsState newState, Object data) {
		logger.writeInfo(String.format("Ch: %s Changed: '%s'  New State: '%s'", channelNo, changedState, newState.toString()));
	}	

	public void fireMcCommsUpdateEventResetDetected(String resetInfo) {
		for (McCommsChannelUpdateEventListener cel : mcCommsEventListeners) {
			cel.mcCommsChannelUpdateEventResetDetected(channelNo, resetInfo);
		}
	}

	public void fireMcCommsUpdateEventPollsCountStarted() {
		for (McCommsChannelUpdateEventListener cel : mcCommsEventListeners) {
			cel.mcCommsChannelUpdateEventPollsCountStarted(channelNo);
		}
	}

	public void fireMcCommsUpdateEventPollsCountDone() {
		for (McCommsChannelUpdateEventListener cel : mcCommsEventListeners) {
			cel.mcCommsChannelUpdateEventPollsCountDone(channelNo);
		}
	}

	public void fireMcCommsUpdateEventSyncStarted() {
		for (McCommsChannelUpdateEventListener cel : mcCommsEventListeners) {
			cel.mcCommsChannelUpdateEventSyncStarted(channelNo);
		}
	}
	
	public void fireMcCommsUpdateEventSyncDone() {
		for (McCommsChannelUpdateEventListener cel : mcCommsEventListeners) {
			cel.mcCommsChannelUpdateEventSyncDone(channelNo);
		}
	}

	public void fireMcCommsUpdateEventSyncFailed() {
		for (McCommsChannelUpdateEventListener cel : mcCommsEventListeners) {
			cel.mcCommsChannelUpdateEventSyncFailed(channelNo);
		}
	}

	public void fireMcCommsUpdateEventBlockSendingStarted() {
		for (McCommsChannelUpdateEventListener cel : mcCommsEventListeners) {
			cel.mcCommsChannelUpdateEventBlockSendingStarted(channelNo);
		}
	}

	public void fireMcCommsUpdateEventBlockSendingComplete() {
		for (McCommsChannelUpdateEventListener cel : mcCommsEventListeners) {
			cel.mcCommsChannelUpdateEventBlockSendingComplete(channelNo);
		}
	}

	public void fireMcCommsUpdateEventBlockSendingFailed(String errorMsg) {
		for (McCommsChannelUpdateEventListener cel : mcCommsEventListeners) {
			cel.mcCommsChannelUpdateEventBlockSendingFailed(channelNo, errorMsg);
		}
	}	

	/**
	 * message may be null, as when sendSdoRequest reports TOO_MANY_SDOS.
	 */
	public void fireMcCommsUpdateEventError(MasterController.ErrorOrInfoType et, String message) {
		for (McCommsChannelUpdateEventListener cel : mcCommsEventListeners) {
			cel.mcCommsChannelUpdateEventError(channelNo, et, message);
		}
	}
	
	public void fireMcCommsUpdateEventChannelState (int channelState) {
		for (McCommsChannelUpdateEventListener cel : mcCommsEventListeners) {
			cel.mcCommsChannelUpdateEventChannelState(channelNo, channelState);
		}
	}


	public void fireMcCommsUpdateEventChannelProgress(int channelProgress) {
		for (McCommsChannelUpdateEventListener cel : mcCommsEventListeners) {
			cel.mcCommsChannelUpdateEventChannelProgress(channelNo, channelProgress);
		}
	}
}
