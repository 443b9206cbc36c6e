/*
 * Sends queued SDO requests for one channel to a master controller over an ASCII message stream,
 * in blocks run by a state machine, and tracks the reset and poll-counting phases that come before
 * sending. Each do_work tick, under the object lock, either waits out a reset, checks the poll
 * count, or steps processBlockSending. Incoming messages enter through processUpdateMicroMessage.
 * Start and end echoes advance the block state machine, and SDO responses remove matching entries
 * from the in-flight list. Every timeout is measured from one shared timestamp, refreshed on state
 * changes, acks, resets and discoveries. sendSdoRequest queues a request and delays the block
 * start so bursts share one block.
 */
package za.co.tellalix.bacs.net.mlm;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.data.SdoResponse;
import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.message.BacsMessageManager;
import za.co.tellalix.bacs.net.message.MappingTableMessage;
import za.co.tellalix.bacs.net.routing.RouteTableEntry;
import za.co.tellalix.bacs.net.routing.RouteTableMessage;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharTimer;

public class McCommsChannelAsciiStream extends McCommsChannel {

	/**
	 * A clean pass runs IDLE, SEND_START_OF_BLOCK, WAIT_START_OF_BLOCK_ECHO, then SEND_SDO_REQS
	 * and WAIT_SDO_ACKS in turn, then SEND_END_OF_BLOCK_REQ and WAIT_END_OF_BLOCK. It ends in
	 * IDLE, or goes back to SEND_START_OF_BLOCK when work is left.
	 */
	enum BlockSendingStates {
		IDLE, SEND_START_OF_BLOCK, WAIT_START_OF_BLOCK_ECHO, SEND_SDO_REQS, WAIT_SDO_ACKS, SEND_END_OF_BLOCK_REQ, WAIT_END_OF_BLOCK
	}
	
	private static LharLogger logger = new LharLogger(McCommsChannelAsciiStream.class);
	
	/**
	 * An SDO response with this index, seen while IDLE, refreshes the reset or poll timer instead
	 * of acknowledging a request.
	 */
	private static final int HOST_ID_SDO_INDEX = 3;
	/**
	 * After an ack, if this many or fewer requests are still in flight, the state returns to
	 * SEND_SDO_REQS to top up the batch. With 0, the top-up waits until every ack has arrived.
	 */
	private static final int MIN_SDO_ACKS_WAITING = 4; // 4==early release, 0==normal
	/**
	 * In WAIT_SDO_ACKS, once the request queue is empty and this long has passed with no ack or
	 * state change, the end of block is sent even with acks outstanding.
	 */
	private static final int NORMAL_ACK_RESPONSE_TIME_MS = 2000;
	/**
	 * Each accepted sendSdoRequest pushes the block start back by this much, so a burst of
	 * requests goes out as one block.
	 */
	private static final int BLOCK_SENDING_START_EXTEND_TIME_MS =  750;

	/**
	 * Public and mutable, so a change affects every channel created afterwards. getInfo compares
	 * retryCount against it to detect the armed state.
	 */
	public static int MAX_CHANNEL_RETRIES = 10; // default 10

	private long startOfBlockTimeoutMs; // timeout that monitors startofblock
	private int sdoBatchSize; // max number of sdo requests before a level update
	private long sdoResponseTimeoutMs; // timeout for ACK response from sdo requests for a batch
	private BlockSendingStates blockSendingState;
	private List<RequestQueueEntry> listSdoReqsWaitAck = null; // current in-flight sdo requests i.e. waiting for rx ack
	/**
	 * Shared baseline for every timeout check: the reset wait, the poll failure window, the
	 * start/end echo and the ack wait.
	 */
	private long timeAtLastStateChange = 0; // state gets set below when started
	private int retryCount = 0; // gets reset below during initialisation
	/**
	 * Set when a retry restarts the block; on completion it triggers an extra log line and is
	 * cleared.
	 */
	boolean hadToRetry = false;
	private int chMsgSize;
	private LharTimer timerStartBlocksending;
	private static final long INITIALISE_TIME_MS = 5000;
	private static final long POLL_COUNT_FAILURE_TIME_MS = 1000*10;
	private int pollCountRequired;
	private int channelPolls;
	private boolean channelPass;
	/**
	 * Guards dataObjectDiscovered together with the channelPass decision in
	 * haveEnoughPollsOccured.
	 */
	private final Object LockDataObjectDiscovered = new Object();
	private boolean dataObjectDiscovered = false;
	private int nFailAckMsgCnt = 0;
	/**
	 * sucessAckMsgCnt and startRequestQSize feed the "rx acks x of y" part of getInfo and are
	 * reset at each new block assignment.
	 */
	private int sucessAckMsgCnt = 0;
	private int startRequestQSize = 0;
	private List<DataObjectInfo> dataObjectInfoList;
	/**
	 * Per channel number, the epoch-second times of recent resets, oldest first, used as a sliding
	 * window by checkIfTooManyResets.
	 */
	private HashMap<Integer, ArrayList<Long> > resetCounter = new HashMap<>();//<channel no, reset timestamps in epoch seconds>
	/**
	 * Set by a locked status message and cleared by an unlock command; passed to isResetSyncCmd so
	 * reset detection depends on the lock state.
	 */
	private boolean isLocked = false;


	
	public McCommsChannelAsciiStream(
			String threadName,
			BacsMessageManager bacsMessageManager,
			String address,
			int channelNo,
			int sdoBatchSize,
			long startOfBlockTimeoutMs,
			long sdoResponseTimeoutMs,
			int pollCountRequired) {
		super(threadName, bacsMessageManager,address, channelNo);
		this.sdoBatchSize = sdoBatchSize;
		this.startOfBlockTimeoutMs = startOfBlockTimeoutMs;
		this.sdoResponseTimeoutMs = sdoResponseTimeoutMs;
		this.pollCountRequired = pollCountRequired;
		// Starting at the maximum makes getInfo return null until a retry has happened.
		retryCount = MAX_CHANNEL_RETRIES;
		blockSendingState = BlockSendingStates.IDLE;
		channelPolls = 0;
		channelPass = false;
		// This overwrites the 0 above with -1; startPollsCount later sets it to 0.
		resetpoll(-1);
		// The list must exist before resetStateVars below clears it.
		listSdoReqsWaitAck = new CopyOnWriteArrayList<RequestQueueEntry>();
		dataObjectInfoList = new ArrayList<DataObjectInfo>();
		// When the timer fires it tries to start block sending; sendSdoRequest and the reset
		// branch of setStartBlockSending reschedule it.
		timerStartBlocksending = new LharTimer("timerStartBlockSending", new Runnable() {
			@Override
			public void run() {
				setStartBlockSending();	}});
		chMsgSize = 0;
		resetStateVars();
	}
	
	@Override
	public String getInfo() {
		// retryCount equals the maximum both before any block and during a block's first attempt,
		// because setStartBlockSending and resetDetected re-arm it. Callers wrap the result in
		// String.valueOf, so their logs show "null" then.
		if (retryCount == MAX_CHANNEL_RETRIES) {
			// no sending attempt was made yet
			return null;
		}
		// Example: "ch: 2, retries left: 8, reqQ: 5, ackQ: 3, rx acks: 12 of 20".
		return new StringBuilder("ch: ")
				.append(getChannelNo()).append(", retries left: ")
				.append(retryCount).append(", reqQ: ")
				.append(getRequestQue().size()).append(", ackQ: ")
				.append(listSdoReqsWaitAck.size()).append(", rx acks: ")
				.append(sucessAckMsgCnt).append(" of ")
				.append(startRequestQSize).toString();
	}
	
	/**
	 * Runs one step per do_work tick, when no reset or poll count is active. Timed states compare
	 * against the time of the last state change or ack.
	 */
	private synchronized void processBlockSending()	{
		MicroMessage m = null;//message to ascii stream port
		switch (blockSendingState)
		{
			case IDLE:
			{
				// no action
			} break;
			
			case SEND_START_OF_BLOCK: {
				writeElapsedTime("SEND_START_OF_BLOCK");
				setProgress(getRequestQue().size());
				chMsgSize = getRequestQue().size();
				// update progress info for block sending
				setBlockSendingTotal(chMsgSize);
				
				// In-flight requests left over from a failed attempt go back on the tail of the
				// queue, so the new block resends them. The sizes above are taken before this
				// step.
				reQueueWaitingSdos();

				// create start of block command
				m = MicroMessage.createStartOfBlockCommand(address, getChannelNo());
				
				// update block send state machine
				try {
					sendStartOfBlock(m);
					// The state changes before the pre-send, so the echo wait is timed from here.
					setBlockSendingState(BlockSendingStates.WAIT_START_OF_BLOCK_ECHO);

					// Requests are sent without waiting for the echo, but only up to one below the
					// batch size. For example, with a batch size of 10, up to 9 go out now and
					// SEND_SDO_REQS tops up to 10 after the echo.
					sendSdoRequestBatch(sdoBatchSize-1);
				}
				catch(Exception e) {
					// An exception here fails the block outright instead of using a retry.
					e.printStackTrace();
					setBlockSendingFailed(
						BlockSendingStates.SEND_START_OF_BLOCK + " catch");
				}
			} break;
			
			case WAIT_START_OF_BLOCK_ECHO: {
				writeElapsedTime("WAIT_START_OF_BLOCK_ECHO");
				// the echo itself is handled in processFC_MC
				if(checkTimeout(startOfBlockTimeoutMs, true))
				{
					logger.writeWarning(new StringBuilder("Start of Block TIMEOUT! ")
							.append(getInfo()).toString());
					retryBlockSending(BlockSendingStates.WAIT_START_OF_BLOCK_ECHO.name());
				}
			} break;

			case SEND_SDO_REQS:	{
				writeElapsedTime("SEND_SDO_REQS");
				boolean sendOccured = sendSdoRequestBatch(sdoBatchSize);
				
				// No send is also reported when the in-flight list is already full. That case goes
				// to WAIT_SDO_ACKS because the list is not empty.
				if (!sendOccured && // no further sdos to send
					getRequestQue().size() == 0 &&
					listSdoReqsWaitAck.size() == 0) {
					logger.writeInfo(new StringBuilder(String.valueOf(getInfo())).append(" ALL SDO's ACK'ed !, nothing more to tx or rx").toString());
					setBlockSendingState(BlockSendingStates.SEND_END_OF_BLOCK_REQ);
				}
				else {
					setBlockSendingState(BlockSendingStates.WAIT_SDO_ACKS);
				}
			} break;
			
			case WAIT_SDO_ACKS:	{
				writeElapsedTime("WAIT_SDO_ACKS");
				// Acks refresh the timer, so this fires only after sdoResponseTimeoutMs with no
				// ack at all. It then logs every outstanding request before retrying.
				if (checkTimeout(sdoResponseTimeoutMs,true)) {
					showWhoIsOutStanding();
					
					nFailAckMsgCnt++;
					retryBlockSending(BlockSendingStates.WAIT_SDO_ACKS.name());
				} else {
					// This branch can only be reached when sdoResponseTimeoutMs is at least 2000
					// ms. Otherwise the timeout above always wins first. Acks still outstanding
					// are handled when the end echo arrives.
					if (getRequestQue().size() == 0 &&
						checkTimeout(NORMAL_ACK_RESPONSE_TIME_MS*1 ,true))
						{
							logger.writeInfo(new StringBuilder(String.valueOf(getInfo())).append(" ALL SDO's TX'ed !").toString());
							setBlockSendingState(BlockSendingStates.SEND_END_OF_BLOCK_REQ);
					}
				}
			} break;
			
			case SEND_END_OF_BLOCK_REQ: {
				writeElapsedTime("SEND_END_OF_BLOCK_REQ");
				m = MicroMessage.createEndOfBlockCommand(address, getChannelNo());
				try
				{
					getBacsMessageManager().sendMessage(m);
					// The flow-control override set on the start echo is cleared only after both
					// commands are queued, and a single flush then sends them together.
					m = MicroMessage.createGlobalMasterCommand(address, getChannelNo(), 4); // reset backoff command
					getBacsMessageManager().sendMessage(m);
					setBlockSendingState(BlockSendingStates.WAIT_END_OF_BLOCK);
					getBacsMessageManager().flowControlOverride(false);
					getBacsMessageManager().flushTx();
				}
				catch(Exception e) {
					e.printStackTrace();
					// A send failure spends a retry and restarts the whole block.
					retryBlockSending(BlockSendingStates.SEND_END_OF_BLOCK_REQ.name());
				}
			} break;
			case WAIT_END_OF_BLOCK: {
				writeElapsedTime("WAIT_END_OF_BLOCK");
				if (
						checkTimeout(startOfBlockTimeoutMs,true)) { // re-use SOB timeout
					retryBlockSending(BlockSendingStates.WAIT_END_OF_BLOCK.name());
				}
			} break;
			
			default:	{
				logger.
					writeWarning(new StringBuilder("Unknown substate [").append(blockSendingState).append("] in SyncManager!").toString());
				resetStateVars();
			}break;
		}
	}
	
	private synchronized void refreshStateTimer() {
		timeAtLastStateChange = System.currentTimeMillis();
	}
	
	/**
	 * The timer refreshes only on a real change, so setting the current state again does not
	 * extend its timeout.
	 */
	private synchronized void setBlockSendingState(BlockSendingStates newState)	{
		if (blockSendingState != newState) {
			refreshStateTimer();
		}
		blockSendingState = newState;

		// skip logging for the frequent sdo sending states
		if( blockSendingState != BlockSendingStates.SEND_SDO_REQS &&
			blockSendingState != BlockSendingStates.WAIT_SDO_ACKS ) {
			logger.writeInfo(new StringBuilder("------------- ").append(getInfo()).append(" ")
				.append(String.valueOf(blockSendingState)).toString());
		}
	}
	
	private synchronized long getTimeInStateMillis(){
		long result = System.currentTimeMillis() - timeAtLastStateChange;
		return result;
	}

	/**
	 * The comparison is strict. With a 1000 ms limit, 1000 ms in the state returns false and 1001
	 * ms returns true. When asked, it logs the elapsed milliseconds.
	 */
	private boolean checkTimeout(long timeoutMs, boolean showDebugMsg) {
		boolean result = false;
		long timeInStateMillis = getTimeInStateMillis();
		if (timeInStateMillis > timeoutMs) {
			if (showDebugMsg) {
				logger.writeWarning(new StringBuilder(String.valueOf(timeInStateMillis)).toString());
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Flushing at once lets the start-of-block command leave ahead of the batch that follows it.
	 */
	private void sendStartOfBlock(MicroMessage m){
		getBacsMessageManager().sendMessage(m);
		getBacsMessageManager().flushTx();
	}
	
	/**
	 * Matches on SDO index, type code and id. It removes every matching in-flight entry in a
	 * second pass after the scan, warns if more than one matched, and returns whether any did.
	 */
	private synchronized boolean ackSdo(int typeCode, int id, SdoResponse sdoResponse) {
		boolean result = false;
		int duplicate = 0;
		// collect matching entries first, then remove them
		List<RequestQueueEntry> listSdoAck = new ArrayList<RequestQueueEntry>();
		for (RequestQueueEntry m : listSdoReqsWaitAck) {
			if (sdoResponse.isIndexEqual(m.sdoRequest) && m.typeCode == typeCode && m.id == id) {
				logger.writeInfo(new StringBuilder(String.valueOf(getInfo())).append(" ACK SDO !!!").toString());
				listSdoAck.add(m);
				duplicate++;
				result = true;
			}
		}
		for (RequestQueueEntry m : listSdoAck) {
			listSdoReqsWaitAck.remove(m);
		}
		if (duplicate>1) {
			logger.writeWarning(new StringBuilder(String.valueOf(getInfo())).append(" duplcate sdo on listSdoReqsWaitAck :").append(sdoResponse.toFullDetailString()).toString());
		}
		return result;
	}
	
	/**
	 * Sends from the queue until the in-flight count reaches batchSize or a send fails, then
	 * flushes once. Example: batchSize 10, 7 in flight, 20 queued sends 3. Returns true only if at
	 * least one request was sent.
	 */
	private synchronized boolean sendSdoRequestBatch(int batchSize){
		boolean result = false;
		while(listSdoReqsWaitAck.size() < batchSize){
			if (sendNextSdoRequest()) {
				result = true;
			} else {
				break;
			}
		}
		getBacsMessageManager().flushTx();
		return result;
	}
	
	private void showWhoIsOutStanding() {
		for (RequestQueueEntry curRqe : listSdoReqsWaitAck) {
			logger.writeWarning(new StringBuilder("------- ").append(curRqe.getInfo()).toString());
		}
	}
	
	/**
	 * The entry is added to the in-flight list before it is sent, so a quick ack can find it. If
	 * sending throws, the method returns false and the entry stays in flight until the next block
	 * start re-queues it.
	 */
	private boolean sendNextSdoRequest(){
		boolean result = false;
		if (getRequestQue().size()>0) {
			try
			{
				RequestQueueEntry qe = getRequestQue().poll();
				listSdoReqsWaitAck.add(qe);
				sendQueuedSdoReadRequest(qe.typeCode, qe.id, qe.sdoRequest);
				setProgress(getRequestQue().size());
				logger.writeInfo();
				result = true;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Retried entries go behind whatever is already queued, and the in-flight list is emptied
	 * afterwards. Every queued entry is then logged.
	 */
	private synchronized void reQueueWaitingSdos()	{
		int reTxCount = 0;
		if (listSdoReqsWaitAck.size()>0) {
			reTxCount = listSdoReqsWaitAck.size();
			Iterator<RequestQueueEntry> iterator = listSdoReqsWaitAck.iterator();
			while (iterator.hasNext()) {
				RequestQueueEntry next = iterator.next();
				logger.writeWarning(new StringBuilder("reQueue ").append(next.getInfo()).append(" ").append(next.sdoRequest.toFullDetailString()).toString());
				getRequestQue().offer(next);
			}
			listSdoReqsWaitAck.clear();
		}
		if (reTxCount>0) {
			logger.writeWarning(new StringBuilder(String.valueOf(getInfo())).append(": Re-TX ").append(reTxCount).append(" sdo's").toString());
			for (RequestQueueEntry m : getRequestQue()) {
				logger.writeInfo(new StringBuilder(String.valueOf(getInfo())).append(": Re-TX ").append(m.getInfo()).toString());
			}
		}
	}
	
	/**
	 * With the maximum at 10, calls 1 to 9 restart the block and the 10th call reaches 0 and fails
	 * it. So a block gets nine restarts.
	 */
	private void retryBlockSending(String sender)	{
		// check any retries left
		retryCount--;
		if (retryCount <=0) {
			hadToRetry = false;
			setBlockSendingFailed(new StringBuilder(String.valueOf(sender)).append(" ").append(MAX_CHANNEL_RETRIES).append(" max retries done").toString());
		} else {
			// set retry to re-try state-machine reSending
			hadToRetry = true;
			logger.writeWarning(new StringBuilder(String.valueOf(sender)).append(" ").append(getInfo()).toString());
			setBlockSendingState(BlockSendingStates.SEND_START_OF_BLOCK);
		}
	}
	
	@Override
	public synchronized void setBlockSendingComplete() {
		setBlockSendingState(BlockSendingStates.IDLE);
		if(hadToRetry) {
			hadToRetry = false;
			logger.writeInfo(new StringBuilder("Block sending complete ").append(getInfo()).toString());
		}
		super.setBlockSendingComplete();
		if (isSyncing() && getRequestQue().size()==0) {
			setSyncDone();
		}
	}
	
	@Override
	public synchronized void setBlockSendingFailed(String sender) {
		String message = String.format("BLOCK SENDING FAILED [Ch= %d]: %s", getChannelNo(), sender);
		getBacsMessageManager().flowControlOverride(false); // restore normal
		logger.writeWarning(new StringBuilder(message).append(" Clearing request and ack queue ").append(getInfo()).toString());
		getRequestQue().clear();
		listSdoReqsWaitAck.clear();
		setBlockSendingState(BlockSendingStates.IDLE);

		super.setBlockSendingFailed(sender);
	}
	
	private void resetStateVars() {
		setBlockSendingState(BlockSendingStates.IDLE);
		listSdoReqsWaitAck.clear();
	}

	/**
	 * The oldest timestamp is dropped once more than count+5 are held, which caps the list at
	 * count+6. An error fires when more than count resets fall within the time window. Example
	 * with a count of 3 and 60 s: a 4th reset within 60 s of the oldest kept one fires both
	 * events.
	 */
	private synchronized void checkIfTooManyResets(int channelNumber) {
		if(!resetCounter.containsKey(channelNumber)) {
			resetCounter.put(channelNumber, new ArrayList<Long>());
		}

		ArrayList<Long> curChResetTimeStamps = resetCounter.get(channelNumber);
		if(curChResetTimeStamps.size() > McCommsChannel.tooManyConsecutiveResetsResetCount + 5) {
			curChResetTimeStamps.remove(0);
		}

		//check the current time
		long nowEpochSeconds = Instant.now().getEpochSecond();
		curChResetTimeStamps.add(nowEpochSeconds);
		long secondsDif = nowEpochSeconds - curChResetTimeStamps.get(0);
		logger.writeWarning(String.format("secondsDif=%s, resetSize=%d", secondsDif, curChResetTimeStamps.size()));
		if (secondsDif <= McCommsChannel.tooManyConsecutiveResetsTimeInSeconds  &&
				curChResetTimeStamps.size() > McCommsChannel.tooManyConsecutiveResetsResetCount) {
			fireMcCommsUpdateEventError(MasterController.ErrorOrInfoType.TOO_MANY_QUICK_RESETS, "TOO_MANY_QUICK_RESETS");
			getBacsMessageManager().getRxWorker().commsReceiver.fireConnectionEvent(ConnectionState.Error, "Something went wrong with hardware.  Too many quick consecutive resets was detected.");
		}
	}
	
	/**
	 * The lock state is updated first because isResetSyncCmd depends on it. Reset handling then
	 * runs before the function-code dispatch. Codes other than 0, 1 and 7 are ignored here.
	 */
	private void checkFunctionCodes(MicroMessage mm) {
					
		if (mm.isStatusLocked()) {
			isLocked = true;
		}
		else if(mm.isCommandUnLock()) {
			isLocked = false;
		}
		
		if (mm.isResetBackoff()) {
			resetBackoffDetected(mm);
		}
		
		//save the info, if it was a reset 
		if (mm.isResetSyncCmd(isLocked)) {
			logger.writeInfo(new StringBuilder("RX MC RESET: ").append(mm.getInputString()).toString());
			logger.writeInfo("SYNC RESET DETECTED");
			//set reset active and run reset
			String resetInfo = new StringBuilder("RESET DETECTED ").append(mm.toString()).append(" ").append(mm.getStrings()[2]).append(" ").append(mm.getStrings()[4]).toString();
			resetDetected(mm.channel, resetInfo, mm);
		}

		// check functionCode
		switch (mm.functionCode) 
		{
			case 0: { // master controller
				processFC_MC(mm);
			} break;

			case 1: { // poll
				// Polls count only after a data object has been discovered in the current poll
				// phase.
				if(mm.isPollFor(14, 1) && dataObjectDiscovered)
				{
					channelPolls++;
				}
			} break;

			case 7: { // sdo response
				processFC_SDO_RS(mm);
				
			} break;
		}
	}

	@Override
	public synchronized void resetDetected(int channelNo, String resetInfo, MicroMessage mm) {
		if (mm.isResetSyncCmd(isLocked)) {
			refreshStateTimer();
			retryCount = MAX_CHANNEL_RETRIES; // re-arm channel retry count
			dataObjectDiscovered = false;
			dataObjectInfoList.clear();
			super.resetDetected(channelNo, resetInfo, mm);
			// check for a channel that keeps resetting
			checkIfTooManyResets(channelNo);
		}
	}

	private void resetBackoffDetected(MicroMessage mm){
		fireMcCommsUpdateEventBackoffListEntry(mm.typeCode, mm.getSerialNo());
		logger.writeInfo(new StringBuilder("add reset backoff ").append(mm.deCode(false)).toString());
	}
	
	/**
	 * Entry point for every received message. Function codes are handled first, then the decoded
	 * object is forwarded with SDO_VALID whatever its function code.
	 */
	public synchronized void processUpdateMicroMessage(MicroMessage mm) {
		checkFunctionCodes(mm);

		//add to internal list for first time detected objects
		if(isPollsCountStartedBusy())
		{
			DataObjectInfo dataObjectInfo = new DataObjectInfo(getChannelNo(), mm.id, mm.typeCode);
			// A new (channel, id, type code) triple marks discovery and refreshes the timer. That
			// restarts the 10 s poll failure window.
			if(!dataObjectInfoList.contains(dataObjectInfo))
			{
				dataObjectInfoList.add(dataObjectInfo);
				synchronized (LockDataObjectDiscovered) {
					dataObjectDiscovered = true;
					refreshStateTimer();
				}
			}
		}

		
		DataObject dataObject = mm.getDataObject();
		
		fireMcCommsUpdateEventDataObject(mm.typeCode, mm.id, dataObject, DataObjectState.SDO_VALID);//update other threads
	}
	
	@Override
	public void setNewDataObjectDiscovered() {
		// intentionally empty
	}

	protected void sendRouteTableRequest() throws Exception{
		logger.writeInfo("REQUEST ROUTETABLE START");
		getBacsMessageManager().sendMessage(RouteTableMessage.createRouteTableRequest(address));
		getBacsMessageManager().flushTx();
		// Each table message blocks the caller for about 100 ms after flushing; an interrupted
		// sleep is ignored. The same applies to the methods below.
		try 	{
			Thread.sleep(100);
		}
		catch(Exception e) {}
		logger.writeInfo("REQUEST ROUTETABLE END");
	}
	
	protected void sendRouteTableUpdateStart(int routingTableEntries) throws Exception
	{
		logger.writeInfo("UPDATE ROUTETABLE START");
		getBacsMessageManager().sendMessage(RouteTableMessage.createRouteTableUpdateStart(address, routingTableEntries));
		getBacsMessageManager().flushTx();
		try {
			Thread.sleep(100);
		} catch(Exception e) {}
		logger.writeInfo("UPDATE ROUTETABLE END");
	}
	
	protected void sendRouteTableEntry(int tableEntryNo, RouteTableEntry routeTableEntry) throws Exception {
		logger.writeInfo("UPDATE ROUTETABLE START");
		getBacsMessageManager().sendMessage(RouteTableMessage.createRouteTableUpdateEntry(address, tableEntryNo, routeTableEntry));
		getBacsMessageManager().flushTx();
		try {
			Thread.sleep(100);
		} catch(Exception e) {}
		logger.writeInfo("UPDATE ROUTETABLE END");
	}
	
	/**
	 * Two instances are equal when all three fields match. It is used only through List.contains,
	 * which relies on equals.
	 */
	private class DataObjectInfo {
		int channelNo;
		int idNo;
		int typeCode;

		public DataObjectInfo(int channelNo, int idNo, int typeCode) 	{
			super();
			this.channelNo = channelNo;
			this.idNo = idNo;
			this.typeCode = typeCode;
		}
		@Override
		public boolean equals (Object dataObject) {
			if (dataObject instanceof DataObjectInfo) {
				DataObjectInfo dataObjectInfo = (DataObjectInfo) dataObject;
				if (channelNo == dataObjectInfo.channelNo && idNo == dataObjectInfo.idNo && typeCode == dataObjectInfo.typeCode) {
					return true;
				}
				else {
					return false;
				}				
			}
			else {
				return false;
			}
		}
	}

	enum TableType {
		RT_UPDATE,
		MT_UPDATE,
		LON_UPDATE,
	}
	
	//reset tries countdown 
	private void resetpoll(int to) {
		// Setting the count also clears the pass flag, so a pass has to be reached again from the
		// new count.
		channelPolls = to;
		channelPass = false;
	}
	
	/**
	 * Returns true once channelPolls reaches pollCountRequired; for example, with 3 required, the
	 * 3rd counted poll passes. Polls count only while an object is discovered, so reaching the
	 * count implies a discovery.
	 */
	private boolean haveEnoughPollsOccured() {
		synchronized (LockDataObjectDiscovered) {
			if(dataObjectDiscovered == false)
			{
				channelPass = false;
			}
			
			//has it achieved the channel polls?
			if(channelPolls >= pollCountRequired)
			{
				channelPass = true;
			}
			
			return channelPass;
		}
	}
	
	protected void sendMappingTableRequest() throws Exception{
		logger.writeInfo("REQUEST ROUTETABLE START");
		getBacsMessageManager().sendMessage(new MappingTableMessage(address, 0, 0));	
		getBacsMessageManager().flushTx();
		try {
			Thread.sleep(100);
		}
		catch(Exception e) {}
		logger.writeInfo("REQUEST ROUTETABLE END");
	}

	public void request_rt(boolean bfast) {
	}
	
	@Override
	public synchronized void setStartBlockSending()	{
		if(!this.getState().RESET_DETECTED) {
			timerStartBlocksending.stop();
			if (blockSendingState == BlockSendingStates.IDLE  &&
					getRequestQue().size()>0) {                       // dont bother with empty queues
				retryCount = MAX_CHANNEL_RETRIES; // new assignment, so rearm retrycount
				startRequestQSize = getRequestQue().size();
				sucessAckMsgCnt = 0;				
				
				setBlockSendingState(BlockSendingStates.SEND_START_OF_BLOCK);
				super.setStartBlockSending();
			}
		}
		else {
			// try again later while a reset is in progress
			timerStartBlocksending.reschedule(1000);//resets timer
		}
	}

	@Override
	public synchronized void startPollsCount() {
		refreshStateTimer();
		resetpoll(0);		// set poll count=0
		super.startPollsCount();
	}
	
	/**
	 * One scheduler tick, checked in priority order. During a reset, poll counting starts after 5
	 * s without a refresh. During poll counting, it fails if nothing is discovered within 10 s and
	 * passes once enough polls arrive. Otherwise the block state machine steps once.
	 */
	protected void do_work() {
		synchronized (this) {
			if(this.getState().RESET_DETECTED)
			{
				if(checkTimeout(INITIALISE_TIME_MS, false))
				{
					startPollsCount();
				}
			}
			else if(isPollsCountStartedBusy())
			{
				if(!dataObjectDiscovered && checkTimeout(POLL_COUNT_FAILURE_TIME_MS, false))
				{
					setPollsCountFailed();
				}
				else if(haveEnoughPollsOccured())//pass?
				{
					setPollsCountDone();
				}
			}
			else {
				processBlockSending();
			}
		}
		
		// The sleep is outside the lock, so message handlers can take it between ticks.
		try {
			Thread.sleep(10);
		}
		catch(Exception e) {}	
	}	
	
	
	private synchronized void setBlockSendingTotal(int total) {
		// no-op
	}
	
	/**
	 * Acts only in the two echo-wait states and only on type code 15. A block restarted here after
	 * the end echo does not use up a retry.
	 */
	private synchronized void processFC_MC(MicroMessage mm)
	{
		// Only process echo of start of block command (FC_MC posted up)
		switch (blockSendingState) {

			case WAIT_START_OF_BLOCK_ECHO: {
				if (mm.typeCode == 15) {
					// open channel to start accepting busyflag transitions
					getBacsMessageManager().flowControlOverride(true); // temp set flow control override
					String info = getInfo();
					// getInfo is null until a retry, so this echo is logged only on retried
					// blocks.
					if (info!=null) {
						logger.writeWarning(new StringBuilder(">>>>>>>>>>>>>>>>>>>>> ").append(this.getInfo()).append(" RX START OF BATCH ECHO !!!!").toString());
					}
					setBlockSendingState(BlockSendingStates.SEND_SDO_REQS);
				}
			} break;
			
			case WAIT_END_OF_BLOCK: {
				// process block stop ack to determine what to do next
				if (mm.typeCode == 15) { 
					String info = getInfo();
					if (info!=null) {
						logger.writeWarning(new StringBuilder("********************* ").append(getInfo()).append(" RX STOP OF BLOCK ECHO !!!!").toString());
					}
					// any left for us to do?
					if (getRequestQue().size()>0) {
						setBlockSendingState(BlockSendingStates.SEND_START_OF_BLOCK);
					} else if (listSdoReqsWaitAck.size()>0) {
						reQueueWaitingSdos();
						setBlockSendingState(BlockSendingStates.SEND_START_OF_BLOCK);						
					} else {
						setBlockSendingComplete(); // only if all's OK
					}
				}
			} break;
		}
	}
	
	/**
	 * While IDLE, a response can only remove a late entry or extend the reset or poll timers. In
	 * every active state, a matched ack counts toward progress and either triggers a top-up or
	 * extends the ack timeout.
	 */
	private synchronized void processFC_SDO_RS(MicroMessage pMsg) 	{
		logger.writeInfo(new StringBuilder("RX SDO RSP: ").append(pMsg.toString()).toString());
		switch (blockSendingState) 	{
			
			case IDLE: {
				// check for late arrival ack
				boolean ackReceived = false;
				DataObject dataObject = pMsg.getDataObject();
				if (dataObject instanceof SdoResponse) {
					ackReceived = ackSdo(pMsg.typeCode, pMsg.id, (SdoResponse) dataObject);
					}
				if (ackReceived){
					setProgress(getRequestQue().size());
					logger.writeWarning(new StringBuilder(String.valueOf(getInfo())).append(" late ACK received in IDLE, tc: ").append(pMsg.typeCode).append(", id: ").append(pMsg.id).append(" : ").append(dataObject.toFullDetailString()).toString());
				}

				if (pMsg.getSdoIndex()==HOST_ID_SDO_INDEX) {			// reset process alive ack
					if (this.getState().RESET_DETECTED) {
						refreshStateTimer(); // extend time in reset till timeout to cater for arrivalof multiple acks
						logger.writeWarning(new StringBuilder(String.valueOf(getInfo())).append(" reset extended").toString());
					} else if (!isPollsCountDone()) {	// extends poll timeout
						refreshStateTimer();
						resetpoll(0);
						logger.writeWarning(new StringBuilder(String.valueOf(getInfo())).append(" poll count extended").toString());
					}
				}
			} break;
			
			case SEND_START_OF_BLOCK:
			case WAIT_START_OF_BLOCK_ECHO:
			case SEND_SDO_REQS:
			case WAIT_SDO_ACKS:
			case SEND_END_OF_BLOCK_REQ:
			case WAIT_END_OF_BLOCK:	{
				// check ack for normal operation
				boolean ackReceived = false;
				DataObject dataObject = pMsg.getDataObject();
				if (dataObject instanceof SdoResponse) {
					ackReceived = ackSdo(pMsg.typeCode, pMsg.id, (SdoResponse) dataObject);
					if (ackReceived) {
						setProgress(getRequestQue().size()); // give progress only on ACK'ed sdoss
						sucessAckMsgCnt++;
						// check below tunes when the last sdos ack gets rx.
						if (listSdoReqsWaitAck.size() <= MIN_SDO_ACKS_WAITING) {
							logger.writeInfo(new StringBuilder(String.valueOf(getInfo())).append(" only ").append(MIN_SDO_ACKS_WAITING).append(" acks waiting left, ckeck for more to send").toString());
							setBlockSendingState(BlockSendingStates.SEND_SDO_REQS);
						} else {
							// extend block sending timer on arrival of each ack to cover batch processing
							refreshStateTimer();
						}
					} else {
						logger.writeWarning(new StringBuilder("no ack, ").append(getInfo()).append(" ACK not found, tc: ").append(pMsg.typeCode).append(", id: ").append(pMsg.id).append(" : ").append(dataObject.toFullDetailString()).toString());
					}
				} else {
					logger.writeWarning(new StringBuilder(String.valueOf(getInfo())).append(" object is not a valid Sdo response, tc: ").append(pMsg.typeCode).append(", id: ").append(pMsg.id).append(" : ").append(dataObject.toFullDetailString()).toString());
				}
			} break;
		}		
	}
	
	long timeDebug = 0;
	private void writeElapsedTime(String prependLabel) {
		long estimatedTime = System.currentTimeMillis() - timeDebug;
		timeDebug = System.currentTimeMillis();
	}
	
	long timeSending = 0;
	/**
	 * Chooses write-with-response or read-with-response by request type. An encoding failure is
	 * logged and rethrown to sendNextSdoRequest. The message is not flushed here;
	 * sendSdoRequestBatch flushes once per batch.
	 */
	private synchronized boolean sendQueuedSdoReadRequest(int typeCode, int id, SdoRequest sdoRequest)
	{
		byte cmd;
		// Build command byte
		if(sdoRequest.isWrite()) {
			cmd = Sdo.CMD_WRITE_WITH_RESPONSE;
		}
		else {
			cmd = Sdo.CMD_READ_WITH_RESPONSE;
			String msgToWrite = String.format("read, TC=%s,ID=%s", typeCode, id);
		}
		
		int intArray[] = null;
		try
		{		
			intArray = sdoRequest.toIntArray(cmd);
		}
		catch(Exception e) {
			logger.writeSevere(new StringBuilder("|||||||||||||||||||||||||||||||||||||||||||||||Error with toIntArray: ").append(sdoRequest.toFullDetailString()).toString());
			throw e;
		}
		
		MicroMessage mm = MicroMessage.createMMSdoRequest(address, getChannelNo(), 0, typeCode, id, intArray);
		getBacsMessageManager().sendMessage(mm);
		long estimatedTime = System.currentTimeMillis() - timeSending;
		timeSending = System.currentTimeMillis();
		return true;
	}

	@Override
	public boolean sendGlobalTypeSdoWriteRequest(int typeCode, SdoRequest sdoRequest) {
		boolean result = false;
		if(sdoRequest.isWrite()) {
			// Create request with id=0 for accept by ALL ln routers
			MicroMessage mm = MicroMessage.createMMSdoRequest(address, getChannelNo(), 0,
					typeCode, 0, sdoRequest.toIntArray(Sdo.CMD_WRITE_NO_RESPONSE));
			logger.writeInfo(new StringBuilder("send SdoWriteRequest ").append(getInfo()).toString());
			getBacsMessageManager().sendMessage(mm);
			result = true;
		}
		else
			throw new IllegalArgumentException("only writeable sdo request data object supported");
		return result;
	}
	
	
	@Override
	public boolean sendSdoRequest(int typeCode, int id, DataObject dataObj) {
		boolean result = false;
		// require one sdo to be sent. send it and start an extending send timer
		if (super.sendSdoRequest(typeCode, id, dataObj)) {
			timerStartBlocksending.reschedule(BLOCK_SENDING_START_EXTEND_TIME_MS);
			result = true;
		} else {
			logger.writeSevere(new StringBuilder(this.getClass().getSimpleName()).append(" request could not be send !!!").toString());
		}
		return result;
	}

	@Override
	public synchronized void connect()  {
		super.connect();
		// A new connection clears the discovery flag and restarts the shared timeout baseline.
		dataObjectDiscovered = false;
		refreshStateTimer();
	}
	@Override
	public synchronized void disconnect() {
		// The timer is cancelled before the superclass disconnects, so no block start fires
		// afterwards.
		timerStartBlocksending.cancel();
		super.disconnect();
	}
}
