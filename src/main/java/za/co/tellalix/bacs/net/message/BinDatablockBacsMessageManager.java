/*
 * Binds the generic send/receive manager to a McuData block. It builds a binary-datablock rx
 * worker and tx worker that share that block, then wires them to each other and to a single Crypt
 * instance. SDO requests, sync, routing tables, flash updates, config and flow coefficient files
 * are passed straight to the tx worker. Flash error state and the McComms and flash listeners are
 * handled by the McuData. Stopping the manager also removes every McComms listener from the block.
 */
package za.co.tellalix.bacs.net.message;

import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.event.FlashUpdateEventListener;
import za.co.tellalix.bacs.net.hw.CommsReceiver;
import za.co.tellalix.bacs.net.hw.CommsSender;
import za.co.tellalix.bacs.net.hw.udp.Crypt;
import za.co.tellalix.bacs.net.message.rx.BinDatablockBacsMessageRxWorker;
import za.co.tellalix.bacs.net.mlm.McuData;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.tools.LharLogger;

public class BinDatablockBacsMessageManager
extends BacsMessageManager {

	/**
	 * The same Crypt object is handed to both workers, so decryption on receive and encryption on
	 * send use one instance.
	 */
	private Crypt crypt = new Crypt();
	private static LharLogger logger = new LharLogger(BinDatablockBacsMessageManager.class);
	static final int QUEUE_SIZE = 200;

	private McuData binDatablock;

	public BinDatablockBacsMessageManager(String srcAddress, int maxMsgSize,
			CommsReceiver commsReceiver, CommsSender commsSender,
			McuData binDatablock, boolean useHttpRequest, boolean usingFlashBinFileWrite, boolean ignoreFlowCoefFileChecking) {
		// The workers are built in the super() argument list because the base constructor takes
		// them. Both get QUEUE_SIZE (200), and the manager thread is named after this class.
		super(BinDatablockBacsMessageManager.class.getSimpleName(), srcAddress,
				new BinDatablockBacsMessageRxWorker(srcAddress, QUEUE_SIZE, commsReceiver, binDatablock, ignoreFlowCoefFileChecking),
				new BinDatablockBacsMessageTxWorker(srcAddress, QUEUE_SIZE, maxMsgSize,
				        commsSender, binDatablock, useHttpRequest, usingFlashBinFileWrite));
		this.binDatablock = binDatablock;
		
		// This wiring must follow super(), because only then can the narrowed getters reach the
		// workers. The rx worker is given a reference to the tx worker.
		getRxWorker().setDecrypt(crypt);
		getRxWorker().setTxProcess(getTxWorker());
		getTxWorker().setEncrypt(crypt);
	}
	
	//*************************************************************

	public void addMcCommsEventListener(
			McCommsManager.McCommsUpdateEventListener listener) {
		binDatablock.addMcCommsEventListener(listener);
	}
	
	
	//*************************************************************
	
	/** Remove mc comms event listeners. */
	public void removeMcCommsEventListener(McCommsManager.McCommsUpdateEventListener listener) {
		binDatablock.removeMcCommsEventListener(listener);
	}
	
	@Override
	public synchronized void stop() {
		// The base stop first halts the rx worker, the tx worker and the manager thread; the
		// listener purge comes after.
		super.stop();
		binDatablock.removeAllMcCommsEventListeners();
	}	
	
	//*************************************************************
	
	@Override
	public void addFlashUpdateListener(
			FlashUpdateEventListener flashUpdateListener) {
		try {
			// Failures from the McuData are only logged, so the caller gets no signal that
			// registration failed.
			binDatablock.addFlashUpdateListener(flashUpdateListener);
		} catch (Exception e) {
			logger.writeSevere(e.getMessage(), e);
		}
	}
	
	//*************************************************************
	
	@Override
	public void removeFlashUpdateListener(FlashUpdateEventListener flashUpdateListener) {
		binDatablock.removeFlashUpdateListener(flashUpdateListener);
	}
	
	/**Fetch the tx worker belonging to the 
	 * {@link BinDatablockBacsMessageManager}	 */
	@Override
	public BinDatablockBacsMessageTxWorker getTxWorker()
	{
		// The cast holds because the constructor always passes a BinDatablockBacsMessageTxWorker
		// to super.
		return (BinDatablockBacsMessageTxWorker) super.getTxWorker();
	}
	
	/**Fetch the rx worker belonging to the 
	 * {@link BinDatablockBacsMessageManager}	 */
	@Override
	public BinDatablockBacsMessageRxWorker getRxWorker()
	{
		return (BinDatablockBacsMessageRxWorker) super.getRxWorker();
	}
	
	public boolean sendGlobalTypeSdoWriteRequest(int channelNo, int typeCode, SdoRequest sdoRequest) {
		return getTxWorker().sendGlobalTypeSdoWriteRequest(channelNo, typeCode, sdoRequest);
	}

	public boolean sendSdoRequest(int channelNo, int typeCode, int id, SdoRequest sdoRequest) {
		return getTxWorker().sendSdoRequest(channelNo, typeCode, id, sdoRequest);
	}
	
	public boolean startAutoSync(int channelNo) {
		return getTxWorker().startAutoSync(channelNo);
	}

	public boolean startSync(int channelNo) {
		return getTxWorker().startSync(channelNo);
	}
	
	public void requestRoutingTable() {
		getTxWorker().requestRoutingTable();
	}
	
	public boolean sendRoutingTable(RouteTable routeTable) {
		return getTxWorker().sendRoutingTable(routeTable);
	}
	
	public String getFlashFilename(){
		return this.binDatablock.getFlashFilename();
	}

	@Override	
	public boolean hasErrorOccured() {
		// Error state comes only from the McuData's flash error flag.
		return binDatablock.hasFlashError();
	}
	
	@Override
	public void initFlashUpdate(Boolean[] channelsToUpdate, int totalsize) {
		getTxWorker().initFlashUpdate(channelsToUpdate, totalsize);	
	}

	@Override
	public boolean delayFlashUpdateMessage(int delay, boolean endOfBacth) {
		return getTxWorker().delayFlashUpdateMessage(delay, endOfBacth);
	}

	@Override
	public void startFlashUpdate() {
		getTxWorker().startFlashUpdate();
	}

	@Override
	public boolean updateConfigFile() {
		return getTxWorker().updateConfigFile();
	}

	@Override
	public void updateFlowCoffFile(byte[] flowCoff) {
		getTxWorker().updateFlowCoffFile(flowCoff);
	}

}
