/*
 * Adapts a controller reached through a binary data-block message manager to the McCommsManager
 * interface. Instead of parsing messages itself, it registers as a listener on that message
 * manager when started; each callback either re-fires the event to this manager's own listeners
 * or, for channel state and progress, passes it to the channel with that number. Route table,
 * flash file name and config requests are delegated to the message manager, which must be a
 * BinDatablockBacsMessageManager for the casts to hold.
 */
package za.co.tellalix.bacs.net.message;

import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.FeatureSet;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.McCommsChannel;
import za.co.tellalix.bacs.net.mlm.McCommsState;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.tools.LharLogger;

public class McCommsManagerBinDatablock extends McCommsManager implements McCommsManager.McCommsUpdateEventListener {

	private static LharLogger logger = new LharLogger(McCommsManagerBinDatablock.class);

	@Override
	protected McCommsChannel createChannel(int channelNo) {
		// Channels are named after their class rather than after this manager.
		return new McCommsChannelBinDatablock(McCommsChannelBinDatablock.class.getSimpleName(), getBacsMessageManager(), address.getFullAddress(), channelNo);
	}
	@Override
	protected McCommsChannelBinDatablock findChannel(int channelNo) {
    	McCommsChannelBinDatablock result = null;
    	for (McCommsChannel channel : mcCommsChannelList) {
    		if (channel.getChannelNo() == channelNo && channel instanceof McCommsChannelBinDatablock) {
    			result = (McCommsChannelBinDatablock) channel;
    			break;
    		}
    	}
    	return result;
	}


	public McCommsManagerBinDatablock(String threadName, BacsMessageManager bacsMessageManager, DeviceAddress address, int noOfChannels) {
		super(threadName, bacsMessageManager, address, noOfChannels);

	}

	/**
	 * The listener is added before the base class starts, and stop removes it only after the base
	 * class has stopped.
	 */
	@Override
	public synchronized void start() {
		((BinDatablockBacsMessageManager)getBacsMessageManager()).addMcCommsEventListener(this);
		super.start();
	}

	@Override
	public synchronized void stop() {
		super.stop();
		((BinDatablockBacsMessageManager)getBacsMessageManager()).removeMcCommsEventListener(this);
	}

	@Override
	public void requestRouteTable() {
		logger.writeInfo();
		((BinDatablockBacsMessageManager)getBacsMessageManager()).requestRoutingTable();
	}

	@Override
	public void requestSaveRouteTable(RouteTable routeTable) {
		((BinDatablockBacsMessageManager)getBacsMessageManager()).sendRoutingTable(routeTable);	
		// The table is read back, as on ASCII links, so the saved table is reported to the listeners.
		requestRouteTable();
	}

	@Override
	public void mcCommsUpdateEventRouteTableMaxEntries(int routeTableMaxEntries) {
		fireMcCommsUpdateEventRouteTableMaxEntries(routeTableMaxEntries);
	}

	@Override
	public void mcCommsUpdateEventRouteTable(RouteTable routeTable) {
		logger.writeInfo();
		fireMcCommsUpdateEventRouteTable(routeTable);
	}

	@Override
	public void mcCommsUpdateEventFeatureSet(FeatureSet.Feature feature, String featureValue) {
		fireMcCommsUpdateEventFeatureSet(feature, featureValue);
	}

	@Override
	public void mcCommsUpdateEventDataObject(int channelNumber, int typeCode, int id, DataObject dataObject, DataObjectState dataObjectState) {
		fireMcCommsUpdateEventDataObject(channelNumber, typeCode, id, dataObject, dataObjectState);
	}

	@Override
	public void mcCommsUpdateEventBackoffListEntry(int channelNumber, int typeCode, String serial) {
		fireMcCommsUpdateEventBackoffListEntry(channelNumber, typeCode, serial);
	}

	@Override
	public void mcCommsUpdateEventState(McCommsState changedState, McCommsState newState, Object data) {
		fireMcCommsUpdateEventState(changedState, newState, data);
	}

	@Override
	public void mcCommsUpdateEventError(MasterController.ErrorOrInfoType errorType, Object ... args) {
		fireMcCommsUpdateEventError(errorType, args);
	}

	@Override
	public void mcCommsUpdateEventChannelState(int channelNumber, int channelState) {
    	// Unlike the other callbacks, channel state and progress update the channel with that
    	// number instead of being re-fired.
    	McCommsChannelBinDatablock channel = findChannel(channelNumber);
        channel.updateChannelState(channelState);
	}

	@Override
	public void mcCommsUpdateEventChannelProgress(int channelNumber, int channelProgress) {
    	McCommsChannelBinDatablock channel = findChannel(channelNumber);
        channel.setProgress(channelProgress);
	}

	@Override
	public void mcCommsUpdateEventChannelFlashUpdateState(int channelNo, int channelFlashUpdateState) {
		// Flash update events go to the channel update listener, not to this manager's listeners.
		myMcCommsChannelUpdateEventListener.fireMcCommsUpdateEventChannelFlashUpdateState(channelNo, channelFlashUpdateState);
	}

	@Override
	public void mcCommsUpdateEventChannelFlashUpdateProgress(int channelNo, int channelProgressCount, int totalCount) {
		myMcCommsChannelUpdateEventListener.fireMcCommsUpdateEventChannelFlashUpdateProgress(channelNo, channelProgressCount, totalCount);
	}

	@Override
	public void setPollsCountDone() {
		super.setPollsCountDone();
		// If polling finishes before the sync has been marked as started, it is marked here so the
		// sync still counts as started.
		if (!getState().SYNC_STARTED) {
			// Polls are done before the sync was marked as started, so mark it now
			setSyncStarted();
		}
	}

	/**
	 * Left empty because updates arrive through the listener callbacks instead.
	 */
	@Override
	public void processBacsMessageUpdate(BacsMessage pMsg) {
	}
	
	@Override
	public String getFlashFilename() {
		String flashFilename = ((BinDatablockBacsMessageManager)getBacsMessageManager()).getFlashFilename();
    	logger.writeInfo("Use " + flashFilename + " as flash filename");
    	return flashFilename;
	}


	@Override
	public boolean updateConfigFile() {
		// The message manager decides whether a config file update happened, and its result is
		// returned unchanged.
		return getBacsMessageManager().updateConfigFile();
	}

	@Override
	public void updateFlowCoffFile(byte[] flowCoff) {
		getBacsMessageManager().updateFlowCoffFile(flowCoff);
	}

}
