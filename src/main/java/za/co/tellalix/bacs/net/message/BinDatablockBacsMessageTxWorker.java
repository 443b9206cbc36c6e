package za.co.tellalix.bacs.net.message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import za.co.tellalix.bacs.net.data.MMC;
import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.data.NodeTypeDef;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.hw.CommsSender;
import za.co.tellalix.bacs.net.hw.udp.Crypt;
import za.co.tellalix.bacs.net.hw.udp.UdpMessage;
import za.co.tellalix.bacs.net.mlm.McuData;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.bacs.net.routing.RouteTableEntry;
import za.co.tellalix.tools.LharLogger;

/**
 * Sends the MCU frame requests one at a time: a request is sent, then the answer the rx worker
 * hands to responseReceived is awaited; without an answer in RESPONSE_TIMEOUT_MS it is sent again,
 * up to MAX_RETRIES times. Every STATUS_POLL_INTERVAL_MS the channel status and the channels' entries
 * (their nodes) of the DATA block are read, then each node's PDO slots, and its SDO slots too when a
 * channel's state has just become DONE_OK. Messages queued through
 * BacsMessageManager.sendMessage (channel commands) go in their channel's custom micro message slot.
 * The first request is the connect message. Once the Crypt's data key is set, frames go out
 * encrypted (first block with the header key, whole blocks after it with the data key).
 */
public class BinDatablockBacsMessageTxWorker extends BacsMessageTxWorker {

	private static LharLogger logger = new LharLogger(BinDatablockBacsMessageTxWorker.class);
	static final long RESPONSE_TIMEOUT_MS = 1000;
	static final int MAX_RETRIES = 3;
	static final long STATUS_POLL_INTERVAL_MS = 500;
	static final int KEEP_ALIVE_TIME_SEC = 10;

	private final LinkedBlockingQueue<UdpMessage> requests;
	private final int maxMsgSize;
	private final McuData mcuData;
	private final boolean useHttpRequest;
	private final boolean usingFlashBinFileWrite;
	private Crypt crypt = null;
	private int frameId = 0;
	private int retries = 0;
	private UdpMessage inFlight = null;
	private UdpMessage response = null;
	private final Object responseLock = new Object();
	private boolean connectSent = false;
	private long lastStatusPollMs = 0;
	private Boolean[] flashChannels = null;
	private FlashBinFile flashBinFile = null;
	private boolean flashStarted = false;
	/** Per channel whether its last status read was DONE_OK. */
	private final boolean[] channelDone = new boolean[UdpMessage.MAX_CHANNELS];

	public BinDatablockBacsMessageTxWorker(String threadName, int queueSize, int maxMsgSize, CommsSender commsSender,
			McuData mcuData, boolean useHttpRequest, boolean usingFlashBinFileWrite) {
		super(threadName, queueSize, commsSender);
		this.requests = new LinkedBlockingQueue<UdpMessage>(queueSize);
		this.maxMsgSize = maxMsgSize;
		this.mcuData = mcuData;
		this.useHttpRequest = useHttpRequest;
		this.usingFlashBinFileWrite = usingFlashBinFileWrite;
	}

	public void setEncrypt(Crypt crypt) {
		this.crypt = crypt;
	}

	public int getRetries() {
		return retries;
	}

	private synchronized int nextFrameId() {
		frameId = (frameId + 1) & 0xFFFF;
		return frameId;
	}

	private boolean queue(UdpMessage msg) {
		if (msg == null || !requests.offer(msg)) {
			logger.writeWarning("request not queued");
			return false;
		}
		return true;
	}

	byte[] encrypt(byte[] frame) {
		if (crypt == null || !crypt.isCryptDataReady()) {
			return frame;
		}
		int bs = crypt.getBlockSize();
		byte[] out = frame.clone();
		if (out.length >= bs) {
			System.arraycopy(crypt.enCryptHdr(java.util.Arrays.copyOfRange(out, 0, bs)), 0, out, 0, bs);
		}
		int whole = ((out.length - bs) / bs) * bs;
		if (whole > 0) {
			System.arraycopy(crypt.enCryptData(java.util.Arrays.copyOfRange(out, bs, bs + whole)), 0, out, bs, whole);
		}
		return out;
	}

	/** Called by the rx worker with each frame received. */
	public void responseReceived(UdpMessage rxMsg) {
		synchronized (responseLock) {
			if (inFlight != null && (rxMsg.msgType == UdpMessage.ERROR_RS_MSG ? rxMsg.getFrameId() == inFlight.getFrameId() : UdpMessage.isValidResponse(rxMsg, inFlight))) {
				response = rxMsg;
				responseLock.notifyAll();
			}
		}
	}

	/** Sends msg and waits for its answer; returns the answer or null after the retries. */
	UdpMessage exchange(UdpMessage msg) throws InterruptedException {
		for (int attempt = 0; attempt <= MAX_RETRIES; attempt++) {
			synchronized (responseLock) {
				inFlight = msg;
				response = null;
				getCommsSender().send(encrypt(msg.getBytes()));
				long end = System.currentTimeMillis() + RESPONSE_TIMEOUT_MS;
				long left;
				while (response == null && (left = end - System.currentTimeMillis()) > 0) {
					responseLock.wait(left);
				}
				UdpMessage rx = response;
				inFlight = null;
				if (rx != null) {
					mcuData.processResponse(msg, rx);
					afterResponse(msg, rx);
					return rx;
				}
			}
			retries++;
			logger.writeWarning("no response, retry " + retries + ": " + msg);
		}
		return null;
	}

	private void afterResponse(UdpMessage request, UdpMessage rx) {
		if (rx.getMcuIdInformation() != null && crypt != null) {
			crypt.setKeySpecData(rx.getMcuIdInformation().clone());
		}
		if (request.dataType == UdpMessage.RT_BLOCK && request.msgType == UdpMessage.READ_RQ_MSG
				&& request.getOffset() == UdpMessage.ROUTING_TABLE_ACTUAL_ENTRIES_INDEX && rx.msgType == UdpMessage.READ_RS_MSG) {
			for (int entry = 1; entry <= rx.getDataNumberOfRoutingEntries(); entry++) {
				queue(UdpMessage.createMcuTableEntryReadRequest(nextFrameId(), UdpMessage.RT_BLOCK, entry));
			}
		}
		if (request.dataType == UdpMessage.DATA_BLOCK && request.msgType == UdpMessage.READ_RQ_MSG && request.getOffset() < McuData.NODE_SLOTS_OFFSET
				&& request.requestLength() == UdpMessage.DATA_ENTRY_SIZE_DEFAULT && rx.msgType == UdpMessage.READ_RS_MSG) {
			// a channel's entries read at startSync: its nodes' PDO and SDO slots follow
			for (UdpMessage read : nodeSlotReads(rx.getDataFromDataBlock(), true)) {
				queue(read);
			}
		}
	}

	/**
	 * The reads of the slots of each node in entries (at the offset its entry gives): its PDO slots,
	 * with sdos also its SDO slots, one per SDO the data description holds for its type code; as many
	 * slots a read as fit a frame.
	 */
	private List<UdpMessage> nodeSlotReads(byte[] entries, boolean sdos) {
		List<UdpMessage> reads = new ArrayList<UdpMessage>();
		int perRead = (maxMsgSize - UdpMessage.HEADER_LENGTH - UdpMessage.DATA_BLOCK_HEADER_SIZE) / UdpMessage.CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE;
		for (int i = 0; entries != null && i + UdpMessage.CONFIG_ENTRY_SIZE <= entries.length; i += UdpMessage.CONFIG_ENTRY_SIZE) {
			int offset = ByteBuffer.wrap(entries).getShort(i + 2) & 0xFFFF;
			if (entries[i + 1] == 0 || offset == 0) {
				continue;
			}
			int slots = McuData.PDO_SLOTS + (sdos ? sdoCount(MMC.getTypeCode(entries[i + 1] & 0xff)) : 0);
			for (int first = 0; first < slots; first += perRead) {
				reads.add(UdpMessage.createMcuDataBlockReadRequest(nextFrameId(), UdpMessage.DATA_BLOCK, offset + first * UdpMessage.CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE,
						Math.min(perRead, slots - first) * UdpMessage.CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE));
			}
		}
		return reads;
	}

	private static int sdoCount(int typeCode) {
		NodeTypeDef def = SdoHelper.getNodeTypeDef(typeCode);
		return def == null || def.getSdoList() == null ? 0 : def.getSdoList().size();
	}

	@Override
	protected void do_work1() {
		try {
			if (!connectSent) {
				connectSent = exchange(UdpMessage.createMcuConnectMsg(nextFrameId(), KEEP_ALIVE_TIME_SEC)) != null;
				if (connectSent) {
					exchange(UdpMessage.createMcuSupportedDataTypesRequest(nextFrameId()));
					readVersion(UdpMessage.CONFIG_BLOCK);
					readVersion(UdpMessage.FLOW_COFF_BLOCK);
				}
				return;
			}
			for (BacsMessage command; (command = getQueue().poll()) != null;) {
				MicroMessage mm = (MicroMessage) command;
				queue(UdpMessage.createMcuCustomMicroMsg(nextFrameId(), mm.channel, mm.getBytesNoHeader()));
			}
			UdpMessage msg = requests.poll(STATUS_POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
			if (msg != null && exchange(msg) != null && msg.dataType == UdpMessage.DATA_BLOCK && msg.msgType == UdpMessage.WRITE_RQ_MSG
					&& msg.getOffset() < McuData.DATA_ENTRIES_OFFSET) {
				// the MCU answers a custom micro message in the same channel slot, its write flag cleared
				exchange(UdpMessage.createMcuDataBlockReadRequest(nextFrameId(), UdpMessage.DATA_BLOCK, msg.getOffset(), UdpMessage.CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE));
			}
			// the flash state is read once the flash file and the start command are out
			flashStarted |= msg != null && msg.dataType == UdpMessage.FLASH_BLOCK && msg.msgType == UdpMessage.WRITE_RQ_MSG
					&& msg.offsetContainsEntryNumber(UdpMessage.FLASH_START_UPDATE_INDEX);
			if (System.currentTimeMillis() - lastStatusPollMs >= STATUS_POLL_INTERVAL_MS) {
				lastStatusPollMs = System.currentTimeMillis();
				UdpMessage status = exchange(UdpMessage.createMcuDataBlockReadRequest(nextFrameId(), UdpMessage.DATA_BLOCK,
						UdpMessage.CHANNEL_STATUS_INFO_OFFSET, UdpMessage.STATUS_INFO_SIZE));
				byte[] states = status == null ? null : status.getDataFromDataBlock();
				boolean found = false;
				for (int ch = 0; states != null && ch < UdpMessage.MAX_CHANNELS && ch * UdpMessage.CHANNEL_STATUS_INFO_SIZE < states.length; ch++) {
					boolean done = states[ch * UdpMessage.CHANNEL_STATUS_INFO_SIZE] == McuData.ChannelStateShort.DONE_OK.ordinal();
					found |= done && !channelDone[ch];
					channelDone[ch] = done;
				}
				UdpMessage entries = exchange(UdpMessage.createMcuDataBlockReadRequest(nextFrameId(), UdpMessage.DATA_BLOCK,
						McuData.DATA_ENTRIES_OFFSET, UdpMessage.MAX_CHANNELS * UdpMessage.DATA_ENTRY_SIZE_DEFAULT));
				// once the MCU has found a channel's nodes (at the connect, after a reset) their SDO slots are read too, as a sync reads them
				for (UdpMessage read : nodeSlotReads(entries == null ? null : entries.getDataFromDataBlock(), found)) {
					exchange(read);
				}
				if (flashStarted) {
					exchange(UdpMessage.createMcuTableEntryReadRequest(nextFrameId(), UdpMessage.FLASH_BLOCK, UdpMessage.FLASH_PROGRESS_INDEX));
					exchange(UdpMessage.createMcuTableEntryReadRequest(nextFrameId(), UdpMessage.FLASH_BLOCK, UdpMessage.FLASH_START_UPDATE_INDEX));
				}
			}
		} catch (InterruptedException e) {
			// stop() interrupts the wait
		}
	}

	/** Reads the start of the config or flow coefficient file, whose first 4 bytes McuData reports as its version. */
	private void readVersion(int dataType) throws InterruptedException {
		if (mcuData.isDataTypeSupported(dataType) && exchange(UdpMessage.createMcuBlockLengthDataTypeRequest(nextFrameId(), dataType)) != null
				&& mcuData.getBlockLength(dataType) >= 4) {
			exchange(UdpMessage.createMcuDataBlockReadRequest(nextFrameId(), dataType, 0, Math.min(mcuData.getBlockLength(dataType), maxMsgSize - UdpMessage.HEADER_LENGTH)));
		}
	}

	/** An SDO request (command, index, data, as the TCP path sends it) goes to the node as a custom micro message on its channel. */
	public boolean sendSdoRequest(int channelNo, int typeCode, int id, SdoRequest sdoRequest) {
		MicroMessage mm = MicroMessage.createMMSdoRequest("", channelNo, 0, typeCode, id, sdoRequest.toIntArray(sdoRequest.isWrite() ? Sdo.CMD_WRITE_WITH_RESPONSE : Sdo.CMD_READ_WITH_RESPONSE));
		return queue(UdpMessage.createMcuCustomMicroMsg(nextFrameId(), channelNo, mm.getBytesNoHeader()));
	}

	/** Id 0x0f addresses every node of the type code. */
	public boolean sendGlobalTypeSdoWriteRequest(int channelNo, int typeCode, SdoRequest sdoRequest) {
		return sendSdoRequest(channelNo, typeCode, 0x0f, sdoRequest);
	}

	/** Reads the channel's data entries, then its nodes' slots (afterResponse), as a sync over TCP reads its nodes. */
	public boolean startSync(int channelNo) {
		int offset = McuData.DATA_ENTRIES_OFFSET + channelNo * UdpMessage.DATA_ENTRY_SIZE_DEFAULT;
		return queue(UdpMessage.createMcuDataBlockReadRequest(nextFrameId(), UdpMessage.DATA_BLOCK, offset, UdpMessage.DATA_ENTRY_SIZE_DEFAULT));
	}

	public boolean startAutoSync(int channelNo) {
		return startSync(channelNo);
	}

	public void requestRoutingTable() {
		queue(UdpMessage.createMcuTableEntryReadRequest(nextFrameId(), UdpMessage.RT_BLOCK, UdpMessage.ROUTING_TABLE_ACTUAL_ENTRIES_INDEX));
	}

	/** Entry 0 carries the row count; rows are serial (0 here), from channel/loop, to channel/loop. */
	public boolean sendRoutingTable(RouteTable routeTable) {
		boolean ok = queue(UdpMessage.createMcuRoutingTableEntryWriteRequest(nextFrameId(), 0,
				ByteBuffer.allocate(UdpMessage.ROUTING_TABLE_LENGTH_RESPONSE_SIZE).putShort((short) routeTable.size()).array()));
		for (int i = 0; ok && i < routeTable.size(); i++) {
			RouteTableEntry e = routeTable.get(i);
			ByteBuffer row = ByteBuffer.allocate(UdpMessage.ROUTING_TABLE_ENTRY_SIZE);
			row.putInt(0).put((byte) ((e.from.channel << 4) | (e.from.loop & 0x0f))).put((byte) ((e.to.channel << 4) | (e.to.loop & 0x0f)));
			ok = queue(UdpMessage.createMcuRoutingTableEntryWriteRequest(nextFrameId(), i + 1, row.array()));
		}
		return ok;
	}

	/** Writes bytes into a block in pieces that fit one frame. */
	private boolean writeBlock(int dataType, byte[] bytes) {
		int chunk = maxMsgSize - UdpMessage.HEADER_LENGTH - UdpMessage.DATA_BLOCK_HEADER_SIZE;
		boolean ok = true;
		for (int offset = 0; ok && offset < bytes.length; offset += chunk) {
			byte[] part = java.util.Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + chunk));
			ok = queue(UdpMessage.createMcuDataBlockWriteRequest(nextFrameId(), dataType, offset, part));
		}
		return ok;
	}

	public void initFlashUpdate(Boolean[] channelsToUpdate, int totalsize) {
		flashChannels = channelsToUpdate;
		flashStarted = false;
		flashBinFile = usingFlashBinFileWrite ? new FlashBinFile(totalsize) : null;
		queue(UdpMessage.createMcuTableEntryReadRequest(nextFrameId(), UdpMessage.FLASH_BLOCK, UdpMessage.FLASH_FILENAME_INDEX));
	}

	@Override
	protected void startFlashUpdate() {
		if (flashBinFile != null) {
			writeBlock(UdpMessage.FLASH_BLOCK, flashBinFile.readAll());
		}
		queue(UdpMessage.createMcuFlashTableStartUpdate(nextFrameId(), flashChannels));
	}

	@Override
	protected boolean isFlashUpdateComplete() {
		return flashStarted && requests.isEmpty() && mcuData.isFlashComplete(flashChannels);
	}

	/** With the flash bin file the messages are gathered and written as one FLASH block. */
	@Override
	protected boolean sendFlashUpdateMessage(BacsMessage msg) {
		MicroMessage mm = (MicroMessage) msg;
		if (flashBinFile != null) {
			flashBinFile.write(mm);
			return true;
		}
		return queue(UdpMessage.createMcuCustomMicroMsg(nextFrameId(), mm.channel, mm.getBytesNoHeader()));
	}

	@Override
	protected boolean delayFlashUpdateMessage(int delay, boolean endOfBacth) {
		if (flashBinFile != null) {
			return true;
		}
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}

	/** Over HTTP the config file goes by FTP from MasterController; else it is written as the CONFIG block. */
	public boolean updateConfigFile() {
		return !useHttpRequest && writeBlock(UdpMessage.CONFIG_BLOCK, McuData.getConfigBlockBytes(za.co.tellalix.bacs.net.data.SdoHelper.getMlmDataDescription()));
	}

	public void updateFlowCoffFile(byte[] flowCoff) {
		writeBlock(UdpMessage.FLOW_COFF_BLOCK, flowCoff);
	}

	boolean isConnectSent() {
		return connectSent;
	}
}
