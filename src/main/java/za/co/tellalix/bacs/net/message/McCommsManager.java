/*
 * Connects the bacs message manager to the channels and to listeners. mcCommsConnect builds the
 * channels on the first call only, then registers the message listener and starts the manager,
 * this worker and the channels in that order; mcCommsDisconnect undoes these steps in reverse.
 * Outgoing requests go either to a channel found by findChannel or straight to the message manager
 * as master commands. Channel events come back through the inner listener. It folds the
 * per-channel poll count, sync and block sending flags into the shared state, and fires a combined
 * event on a first start, on any failure, or once every active channel is done.
 */
package za.co.tellalix.bacs.net.message;

import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.tellalix.bacs.net.data.Cdo;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.MMC;
import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.event.MessageEvent;
import za.co.tellalix.bacs.net.event.MessageEventListener;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.FeatureSet;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.McCommsChannel;
import za.co.tellalix.bacs.net.mlm.McCommsState;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.flash.FileParser;
import za.co.tellalix.bacs.net.mlm.flash.FlashUpdater;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;

/**
 * Base of the master controller comms managers: owns one McCommsChannel per MCU channel, sums up
 * their states into one McCommsState and passes the events on to its McCommsUpdateEventListeners.
 * Received bacs messages are handed to processBacsMessageUpdate.
 */
public abstract class McCommsManager extends Worker {

	private static LharLogger logger = new LharLogger(McCommsManager.class);
	/**
	 * Each do_work pass waits at most this long unless this object is notified, so an idle worker
	 * loops about ten times a second.
	 */
	private static final long WORK_CYCLE_MS = 100;

	public interface McCommsUpdateEventListener extends EventListener {
		/**
		 * changedState marks only the fields that changed. When the event comes from setStateFlag,
		 * newState is the manager's own state object and not a copy.
		 */
		void mcCommsUpdateEventState(McCommsState changedState, McCommsState newState, Object data);
		void mcCommsUpdateEventError(MasterController.ErrorOrInfoType errorType, Object ... args);
		void mcCommsUpdateEventChannelState(int channelNumber, int channelState);
		void mcCommsUpdateEventRouteTableMaxEntries(int routeTableMaxEntries);
		void mcCommsUpdateEventRouteTable(RouteTable routeTable);
		void mcCommsUpdateEventFeatureSet(FeatureSet.Feature feature, String featureValue);
		void mcCommsUpdateEventDataObject(int channelNumber, int typeCode, int id, DataObject dataObject, DataObjectState dataObjectState);
		void mcCommsUpdateEventBackoffListEntry(int channelNumber, int typeCode, String serial);
		void mcCommsUpdateEventChannelProgress(int channelNumber, int channelProgress);
		void mcCommsUpdateEventChannelFlashUpdateState(int channelNo, int channelFlashUpdateState);
		void mcCommsUpdateEventChannelFlashUpdateProgress(int channelNo, int channelProgressCount, int totalCount);
	}

	protected final DeviceAddress address;
	/**
	 * Copy-on-write, so isBusy and the all-channels checks can iterate while channels are added.
	 * It is filled only when empty, so only the first connect fills it.
	 */
	protected final List<McCommsChannel> mcCommsChannelList = new CopyOnWriteArrayList<McCommsChannel>();
	/**
	 * The fire methods iterate a snapshot, so a listener may add or remove listeners during an
	 * event.
	 */
	private final List<McCommsUpdateEventListener> listeners = new CopyOnWriteArrayList<McCommsUpdateEventListener>();
	private final BacsMessageManager bacsMessageManager;
	/**
	 * Summed flags shared with listeners by reference; cleared on every mcCommsConnect.
	 */
	private final McCommsState state = new McCommsState();
	/**
	 * createChannel is called for indexes 0 to noOfChannels - 1.
	 */
	private final int noOfChannels;
	protected final MyMcCommsChannelUpdateEventListener myMcCommsChannelUpdateEventListener = new MyMcCommsChannelUpdateEventListener();
	/**
	 * A single fixed instance, so removeMessageListener in mcCommsDisconnect gets the same object
	 * that mcCommsConnect added.
	 */
	private final MessageEventListener messageListener = new MessageEventListener() {
		@Override
		public void messageReceived(MessageEvent e) {
			processBacsMessageUpdate(e.getMessage());
		}
	};

	public McCommsManager(String threadName, BacsMessageManager bacsMessageManager, DeviceAddress address, int noOfChannels) {
		super(threadName);
		this.bacsMessageManager = bacsMessageManager;
		this.address = address;
		this.noOfChannels = noOfChannels;
	}

	protected abstract McCommsChannel createChannel(int channelNo);
	/**
	 * May return null; every caller in this class checks for that.
	 */
	protected abstract McCommsChannel findChannel(int channelNo);
	public abstract void processBacsMessageUpdate(BacsMessage pMsg);
	public abstract void requestSaveRouteTable(RouteTable routeTable);
	public abstract void requestRouteTable();
	public abstract String getFlashFilename();
	public abstract boolean updateConfigFile();
	public abstract void updateFlowCoffFile(byte[] flowCoff);

	public BacsMessageManager getBacsMessageManager() {
		return bacsMessageManager;
	}

	public McCommsState getState() {
		return state;
	}

	/**
	 * Starts the message manager, this worker and every channel. The channels are made here, not
	 * in the constructor, because createChannel reads fields the subclass sets after super().
	 */
	public void mcCommsConnect() {
		// Clears the flags before any channel reconnects, so a flag left from a previous session
		// cannot block the first-start checks such as !state.SYNC_STARTED.
		state.clear();
		// On a reconnect the existing channels are reused, so they do not get the event listener a
		// second time.
		if (mcCommsChannelList.isEmpty()) {
			for (int i = 0; i < noOfChannels; i++) {
				McCommsChannel channel = createChannel(i);
				channel.addMcCommsChannelEventListener(myMcCommsChannelUpdateEventListener);
				mcCommsChannelList.add(channel);
			}
		}
		// The listener is registered before the manager starts, so messages delivered right after
		// the start are not missed.
		bacsMessageManager.addMessageListener(messageListener);
		bacsMessageManager.start();
		start();
		// Channels connect last, once the message manager and this worker are running.
		for (McCommsChannel channel : mcCommsChannelList) {
			channel.connect();
		}
	}

	public void mcCommsDisconnect() {
		// Channels stop first and the message manager last, and its listener is removed before it
		// stops, so processBacsMessageUpdate gets nothing after the manager stops.
		for (McCommsChannel channel : mcCommsChannelList) {
			channel.disconnect();
		}
		stop();
		bacsMessageManager.removeMessageListener(messageListener);
		bacsMessageManager.stop();
	}

	/** Paces the worker loop; the wait gives up this object's monitor to message handling. */
	@Override
	protected void do_work() {
		synchronized (this) {
			try {
				wait(WORK_CYCLE_MS);
			} catch (InterruptedException e) {
				// stop() interrupts the wait
			}
		}
	}

	/**
	 * Inactive channels are ignored, and with no channels the result is false.
	 */
	public boolean isBusy() {
		for (McCommsChannel channel : mcCommsChannelList) {
			if (channel.isActive() && channel.isBusy()) {
				return true;
			}
		}
		return false;
	}

	/** @return true when the channel took the request; false lets the caller sync itself. */
	public boolean startSync(int channelNo) {
		McCommsChannel channel = findChannel(channelNo);
		// A channel index that has no channel also gives false.
		return channel != null && channel.startSync();
	}

	public boolean startAutoSync(Integer channelNo) {
		// channelNo is unboxed for findChannel, so a null value throws NullPointerException.
		McCommsChannel channel = findChannel(channelNo);
		return channel != null && channel.startAutoSync();
	}

	public void setNewDataObjectDiscovered(int channelNo) {
		McCommsChannel channel = findChannel(channelNo);
		if (channel != null) {
			channel.setNewDataObjectDiscovered();
		}
	}


	/**
	 * Single reads and writes go into the channel's request queue; All/DiffType writes go out as
	 * one global type write; a node's sync read is queued like a read; reset goes to the channel;
	 * unlock is a master command.
	 */
	public boolean sendMessage(boolean isUsb, NetworkRequestType networkRequestType, AddrType addrType, int channelNo, int loopNo, int typeCode, int id, SdoRequest sdoRequest) {
		// Over USB channel 0 is used whatever channelNo says; the warning still shows the
		// requested number.
		McCommsChannel channel = findChannel(isUsb ? 0 : channelNo);
		if (channel == null) {
			logger.writeWarning("no channel " + channelNo);
			return false;
		}
		switch (networkRequestType) {
		case Read:
		case Write:
		case ChannelSync:
			// A Write to All or DiffType goes out as one global write that carries only typeCode,
			// so id is not used.
			if (networkRequestType == NetworkRequestType.Write && (addrType == AddrType.All || addrType == AddrType.DiffType)) {
				return channel.sendGlobalTypeSdoWriteRequest(typeCode, sdoRequest);
			}
			// Read, ChannelSync and the remaining Write requests go out with both typeCode and id.
			return channel.sendSdoRequest(typeCode, id, sdoRequest);
		case ChannelReset:
			// sendCdoRequest gives no result here, so true is returned regardless.
			channel.sendCdoRequest(networkRequestType);
			return true;
		case ChannelUnlock:
			// Unlock skips the channel and returns the message manager's send result.
			return bacsMessageManager.sendMessage(MicroMessage.createGlobalMasterCommand(address.getFullAddress(), isUsb ? 0 : channelNo, MMC.MC_CMD_UN_LOCK));
		default:
			// ChannelLock ends up here and gives false; it has to go through the poll master
			// overload below.
			logger.writeWarning("network request not handled " + networkRequestType);
			return false;
		}
	}

	/** Channel lock: a master command naming the channel's poll master. */
	public boolean sendMessage(boolean isUsb, NetworkRequestType networkRequestType, AddrType addrType, int channelNo, int loopNo, int typeCode, int id, SdoRequest sdoRequest, NodeType.NodeTypes pollMasterType, String pollMasterSerial) {
		// This overload always sends a lock and ignores networkRequestType, addrType, loopNo,
		// typeCode and sdoRequest; pollMasterType must not be null.
		int ch = isUsb ? 0 : channelNo;
		// The type code is looked up by the enum constant's name.
		int pmTypeCode = NodeType.getTypeCodeNumber(pollMasterType.toString());
		return bacsMessageManager.sendMessage(MicroMessage.createGlobalMasterCommand(address.getFullAddress(), ch, MMC.MC_CMD_LOCK, id, pmTypeCode, pollMasterSerial));
	}

	public boolean sendMessage(boolean isUsb, NetworkRequestType networkRequestType, AddrType addrType, int channelNo, int loopNo, int typeCode, int id, Cdo cdo) {
		// Sends only the cdo's command; channelNo becomes 0 over USB, and the other arguments are
		// unused.
		return bacsMessageManager.sendMessage(MicroMessage.createGlobalMasterCommand(address.getFullAddress(), isUsb ? 0 : channelNo, cdo.getCommand()));
	}

	public FlashUpdater createFlashUpdater(FileParser fileParser, Boolean[] channelsToUpdate, List<Integer> nodeIdsNotToFlash, String temporaryFtpFilenameIncludingPath, DeviceAddress remoteAddress) {
		// The updater uses this manager's message manager and the subclass's flash file name.
		return new FlashUpdater(fileParser, channelsToUpdate, nodeIdsNotToFlash, temporaryFtpFilenameIncludingPath, bacsMessageManager, remoteAddress, getFlashFilename());
	}

	public void addMcCommsEventListener(McCommsUpdateEventListener listener) {
		// Duplicates are skipped, so each listener is called once per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMcCommsEventListener(McCommsUpdateEventListener listener) {
		listeners.remove(listener);
	}

	public void removeMcCommsAsciiListener(McCommsUpdateEventListener listener) {
		removeMcCommsEventListener(listener);
	}

	public void addBacsMessageListener(MessageEventListener listener) {
		bacsMessageManager.addMessageListener(listener);
	}

	public void removeBacsMessageListener(MessageEventListener listener) {
		bacsMessageManager.removeMessageListener(listener);
	}

	/**
	 * If no channel is active, this returns true, so the first done event from any channel
	 * completes the combined state.
	 */
	private boolean allActiveChannels(java.util.function.Predicate<McCommsChannel> test) {
		for (McCommsChannel channel : mcCommsChannelList) {
			if (channel.isActive() && !test.test(channel)) {
				return false;
			}
		}
		return true;
	}

	public void setPollsCountDone() {
		// changedState marks only POLLS_COUNT_DONE, and every other flag in state stays as it was.
		McCommsState changedState = new McCommsState();
		changedState.POLLS_COUNT_DONE = true;
		state.POLLS_COUNT_DONE = true;
		fireMcCommsUpdateEventState(changedState, state, null);
	}

	public void setSyncStarted() {
		McCommsState changedState = new McCommsState();
		changedState.SYNC_STARTED = true;
		// A new sync start clears SYNC_DONE and SYNC_FAILED, so listeners never see an old result
		// together with SYNC_STARTED.
		state.SYNC_STARTED = true;
		state.SYNC_DONE = false;
		state.SYNC_FAILED = false;
		fireMcCommsUpdateEventState(changedState, state, null);
	}

	/**
	 * Flags are named by string, and an unknown name returns without firing. Each chained
	 * assignment sets the flag in both the change mask and the shared state.
	 */
	private void setStateFlag(String flag, Object data) {
		McCommsState changedState = new McCommsState();
		switch (flag) {
		case "RESET_DETECTED": changedState.RESET_DETECTED = state.RESET_DETECTED = true; break;
		case "POLLS_COUNT_STARTED": changedState.POLLS_COUNT_STARTED = state.POLLS_COUNT_STARTED = true; break;
		// Example: after SYNC_DONE, state has SYNC_DONE true and SYNC_STARTED and SYNC_FAILED
		// false, while changedState has only SYNC_DONE set.
		case "SYNC_DONE": changedState.SYNC_DONE = state.SYNC_DONE = true; state.SYNC_STARTED = state.SYNC_FAILED = false; break;
		case "SYNC_FAILED": changedState.SYNC_FAILED = state.SYNC_FAILED = true; state.SYNC_STARTED = state.SYNC_DONE = false; break;
		case "BLOCK_SENDING_STARTED": changedState.BLOCK_SENDING_STARTED = state.BLOCK_SENDING_STARTED = true; state.BLOCK_SENDING_DONE = state.BLOCK_SENDING_FAILED = false; break;
		case "BLOCK_SENDING_DONE": changedState.BLOCK_SENDING_DONE = state.BLOCK_SENDING_DONE = true; state.BLOCK_SENDING_STARTED = false; break;
		case "BLOCK_SENDING_FAILED": changedState.BLOCK_SENDING_FAILED = state.BLOCK_SENDING_FAILED = true; state.BLOCK_SENDING_STARTED = false; break;
		default: return;
		}
		fireMcCommsUpdateEventState(changedState, state, data);
	}

	protected void fireMcCommsUpdateEventState(McCommsState changedState, McCommsState newState, Object data) {
		// Listeners run one after another on the caller's thread, and an exception from one skips
		// the listeners after it.
		for (McCommsUpdateEventListener l : listeners) l.mcCommsUpdateEventState(changedState, newState, data);
	}

	protected void fireMcCommsUpdateEventError(MasterController.ErrorOrInfoType errorType, Object ... args) {
		for (McCommsUpdateEventListener l : listeners) l.mcCommsUpdateEventError(errorType, args);
	}

	protected void fireMcCommsUpdateEventChannelState(int channelNumber, int channelState) {
		for (McCommsUpdateEventListener l : listeners) l.mcCommsUpdateEventChannelState(channelNumber, channelState);
	}

	protected void fireMcCommsUpdateEventRouteTableMaxEntries(int routeTableMaxEntries) {
		for (McCommsUpdateEventListener l : listeners) l.mcCommsUpdateEventRouteTableMaxEntries(routeTableMaxEntries);
	}

	protected void fireMcCommsUpdateEventRouteTable(RouteTable routeTable) {
		for (McCommsUpdateEventListener l : listeners) l.mcCommsUpdateEventRouteTable(routeTable);
	}

	protected void fireMcCommsUpdateEventFeatureSet(FeatureSet.Feature feature, String featureValue) {
		for (McCommsUpdateEventListener l : listeners) l.mcCommsUpdateEventFeatureSet(feature, featureValue);
	}

	protected void fireMcCommsUpdateEventDataObject(int channelNumber, int typeCode, int id, DataObject dataObject, DataObjectState dataObjectState) {
		for (McCommsUpdateEventListener l : listeners) l.mcCommsUpdateEventDataObject(channelNumber, typeCode, id, dataObject, dataObjectState);
	}

	protected void fireMcCommsUpdateEventBackoffListEntry(int channelNumber, int typeCode, String serial) {
		for (McCommsUpdateEventListener l : listeners) l.mcCommsUpdateEventBackoffListEntry(channelNumber, typeCode, serial);
	}

	protected void fireMcCommsUpdateEventChannelProgress(int channelNumber, int channelProgress) {
		for (McCommsUpdateEventListener l : listeners) l.mcCommsUpdateEventChannelProgress(channelNumber, channelProgress);
	}

	/** Takes the channels' events and passes them on as the manager's own. */
	protected class MyMcCommsChannelUpdateEventListener implements McCommsChannel.McCommsChannelUpdateEventListener {

		/**
		 * Unlike the other fire helpers, these two belong to the inner class.
		 */
		public void fireMcCommsUpdateEventChannelFlashUpdateState(int channelNo, int channelFlashUpdateState) {
			for (McCommsUpdateEventListener l : listeners) l.mcCommsUpdateEventChannelFlashUpdateState(channelNo, channelFlashUpdateState);
		}

		public void fireMcCommsUpdateEventChannelFlashUpdateProgress(int channelNo, int channelProgressCount, int totalCount) {
			for (McCommsUpdateEventListener l : listeners) l.mcCommsUpdateEventChannelFlashUpdateProgress(channelNo, channelProgressCount, totalCount);
		}

		@Override
		public void mcCommsChannelUpdateEventFeatureSet(int channelNo, FeatureSet.Feature feature, String data) {
			fireMcCommsUpdateEventFeatureSet(feature, data);
		}
		@Override
		public void mcCommsChannelUpdateEventDataObject(int channelNo, int typeCode, int id, DataObject dataObj, DataObjectState dataObjectState) {
			fireMcCommsUpdateEventDataObject(channelNo, typeCode, id, dataObj, dataObjectState);
		}
		@Override
		public void mcCommsChannelUpdateEventBackoffListEntry(int channelNo, int typeCode, String data) {
			fireMcCommsUpdateEventBackoffListEntry(channelNo, typeCode, data);
		}
		@Override
		public void mcCommsChannelUpdateEventCommsState(int channelNo, McCommsState changedState, McCommsState newState, Object data) {
			// The channel's comms state is passed on unchanged and does not touch the summed
			// state.
			fireMcCommsUpdateEventState(changedState, newState, data);
		}
		@Override
		public void mcCommsChannelUpdateEventResetDetected(int channelNo, String resetInfo) {
			// data carries the channel number boxed as an Integer, and MasterController casts it
			// back to int.
			setStateFlag("RESET_DETECTED", Integer.valueOf(channelNo));
		}
		@Override
		public void mcCommsChannelUpdateEventPollsCountStarted(int channelNo) {
			// Only the first channel to start announces it, because only state.clear() resets this
			// flag.
			if (!state.POLLS_COUNT_STARTED) setStateFlag("POLLS_COUNT_STARTED", null);
		}
		@Override
		public void mcCommsChannelUpdateEventPollsCountDone(int channelNo) {
			// Fires only when the last active channel is done. For example, with channels 0 and 1
			// active, the event from channel 0 does nothing until channel 1 is done too.
			if (allActiveChannels(McCommsChannel::isPollsCountDone)) setPollsCountDone();
		}
		@Override
		public void mcCommsChannelUpdateEventSyncStarted(int channelNo) {
			// SYNC_DONE and SYNC_FAILED clear SYNC_STARTED again, so a later sync can announce
			// itself.
			if (!state.SYNC_STARTED) setSyncStarted();
		}
		@Override
		public void mcCommsChannelUpdateEventSyncDone(int channelNo) {
			if (allActiveChannels(McCommsChannel::isSyncDone)) setStateFlag("SYNC_DONE", null);
		}
		@Override
		public void mcCommsChannelUpdateEventSyncFailed(int channelNo) {
			// A single failing channel fails the whole sync at once, with no all-channels check.
			setStateFlag("SYNC_FAILED", Integer.valueOf(channelNo));
		}
		@Override
		public void mcCommsChannelUpdateEventBlockSendingStarted(int channelNo) {
			if (!state.BLOCK_SENDING_STARTED) setStateFlag("BLOCK_SENDING_STARTED", null);
		}
		@Override
		public void mcCommsChannelUpdateEventBlockSendingComplete(int channelNo) {
			if (allActiveChannels(McCommsChannel::isBlockSendingDone)) setStateFlag("BLOCK_SENDING_DONE", null);
		}
		@Override
		public void mcCommsChannelUpdateEventBlockSendingFailed(int channelNo, String errorMsg) {
			// The error message becomes the event data.
			setStateFlag("BLOCK_SENDING_FAILED", errorMsg);
		}
		@Override
		public void mcCommsChannelUpdateEventChannelState(int channelNo, int channelState) {
			fireMcCommsUpdateEventChannelState(channelNo, channelState);
		}
		@Override
		public void mcCommsChannelUpdateEventChannelProgress(int channelNo, int channelProgress) {
			fireMcCommsUpdateEventChannelProgress(channelNo, channelProgress);
		}
		@Override
		public void mcCommsChannelUpdateEventChannelFlashUpdateState(int channelNo, int channelFlashUpdateState) {
			fireMcCommsUpdateEventChannelFlashUpdateState(channelNo, channelFlashUpdateState);
		}
		@Override
		public void mcCommsChannelUpdateEventChannelFlashUpdateProgress(int channelNo, int device, int progress) {
			// The channel's device and progress values are passed on as progressCount and
			// totalCount.
			fireMcCommsUpdateEventChannelFlashUpdateProgress(channelNo, device, progress);
		}
		@Override
		public void mcCommsChannelUpdateEventError(int channelNo, MasterController.ErrorOrInfoType errorOrInfoType, String message) {
			// channelNo is dropped; listeners get only the type and the message.
			fireMcCommsUpdateEventError(errorOrInfoType, message);
		}
	}
}
