package za.co.tellalix.bacs.net.mlm;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectCreator;
import za.co.tellalix.bacs.net.data.MMC;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.NodeTypeDef;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.event.FlashUpdateEventListener;
import za.co.tellalix.bacs.net.hw.udp.HwResetWorker;
import za.co.tellalix.bacs.net.hw.udp.UdpMessage;
import za.co.tellalix.bacs.net.message.McCommsManager;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.bacs.net.routing.RouteTableEntry;
import za.co.tellalix.tools.LharHttpDownloader;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

/**
 * State of the binary data-block link to one MCU (blocks as UdpMessage names them), shared by the
 * rx and tx workers. The rx worker hands it each response with the request it answers; it keeps
 * what was read and tells the comms and flash listeners.
 */
public class McuData {

	private static LharLogger logger = new LharLogger(McuData.class);

	/** Channel states as the MCU reports them in the status byte of each channel. */
	public enum ChannelStateShort {
		RESET, INIT, POLLS_COUNT, BLOCK_SENDING, POLLS_DONE, SYNC_0, SYNC_1, SYNC_2, SYNC_3, SYNC_4, SYNC_5, SYNC_6, SYNC_7, DONE_FAIL, DONE_OK, IDLE
	}

	/** Maps a raw channel status byte (index) to its state; unknown values count as INIT. */
	public static int[] syncStateUniqueLookupFilter = new int[256];
	static {
		for (int i = 0; i < syncStateUniqueLookupFilter.length; i++) {
			syncStateUniqueLookupFilter[i] = i < ChannelStateShort.values().length ? i : ChannelStateShort.INIT.ordinal();
		}
	}

	/** The flow coefficient file (C.flc) of the app; its first 4 bytes are its version. */
	public static byte[] baFlowCoefBinary = null;
	private static final String FLOW_COEF_FILENAME = "C.flc";
	private static final int BACNET_POINTS_PER_COLUMN = 60;
	/** First column number of each BACnet object type group (AV, AO, MSI, MSO, AI). */
	private static final int[] BACNET_GROUP_FIRST_COLUMN = { 1, 8, 11, 14, 16 };
	/** The DATA block: channel status info, the channels' custom micro message areas, then each channel's entries. */
	public static final int DATA_ENTRIES_OFFSET = UdpMessage.STATUS_INFO_SIZE + UdpMessage.CUSTOM_MICRO_MSG_TOTAL_SIZE;
	/**
	 * After the entries come the nodes' slots, each laid out as a custom micro message slot: per node
	 * its PDOs 1..4 (PDO_SLOTS), then its SDO responses, one per SDO the data description (the config
	 * file) holds for its type code; a channel entry gives the offset of its node's slots.
	 */
	public static final int NODE_SLOTS_OFFSET = DATA_ENTRIES_OFFSET + UdpMessage.MAX_CHANNELS * UdpMessage.DATA_ENTRY_SIZE_DEFAULT;
	public static final int PDO_SLOTS = MMC.FC_PDO4 - MMC.FC_PDO1 + 1;

	public final boolean isMstp;
	public boolean ignoreConfigFileChecking;
	public boolean ignoreFlowCoefFileChecking;
	private final List<McCommsManager.McCommsUpdateEventListener> mcCommsListeners = new CopyOnWriteArrayList<McCommsManager.McCommsUpdateEventListener>();
	private final List<FlashUpdateEventListener> flashListeners = new CopyOnWriteArrayList<FlashUpdateEventListener>();
	private final int[] blockLength = new int[UdpMessage.FLOW_COFF_BLOCK + 1];
	private final int[] channelState = new int[UdpMessage.MAX_CHANNELS];
	private byte[] supportedDataTypes = null;
	private byte[] idInformation = null;
	private byte[] configBlock = null;
	private String flashFilename = "";
	private RouteTable routeTable = null;
	private int routeTableEntries = 0;
	private final int[] flashState = new int[UdpMessage.FLASH_START_DATA_ENTRIES];
	/** The MCU answered a FLASH_BLOCK frame with ERROR: the flash update has failed. */
	private volatile boolean flashError = false;
	/** The channel of each node's slots, by the offset they start at. */
	private final TreeMap<Integer, Integer> nodeSlotsChannel = new TreeMap<Integer, Integer>();

	public McuData(boolean isMstp, boolean ignoreConfigFileChecking) {
		this.isMstp = isMstp;
		this.ignoreConfigFileChecking = ignoreConfigFileChecking;
		for (int i = 0; i < channelState.length; i++) channelState[i] = -1;
	}

	public static void hwreset(String ip, ConnectionType connectionType) {
		new HwResetWorker(ip, connectionType).execute();
	}

	public static String getStateString(int channelState) {
		return ChannelStateShort.values()[syncStateUniqueLookupFilter[channelState & 0xff]].toString();
	}

	/**
	 * The config block: descriptor version (4 bytes), then per type code 0..15 the number of SDOs
	 * the description holds for it (4 bytes each), as UdpMessage.CONFIG_HEADER_SIZE lays out.
	 */
	public static byte[] getConfigBlockBytes(MlmDataDescription mlmDataDescription) {
		ByteBuffer bb = ByteBuffer.allocate(UdpMessage.CONFIG_HEADER_SIZE);
		bb.putInt(mlmDataDescription.version);
		int[] sdoCounts = new int[UdpMessage.CONFIG_MAX_TYPE_CODES];
		for (NodeTypeDef def : mlmDataDescription.nodeTypeDefList) {
			if (def.getTypeCode() >= 0 && def.getTypeCode() < sdoCounts.length && def.getSdoList() != null)
				sdoCounts[def.getTypeCode()] = def.getSdoList().size();
		}
		for (int count : sdoCounts) bb.putInt(count);
		return bb.array();
	}

	public static int getFlowCoefVersionForApp() {
		return getVersion(baFlowCoefBinary);
	}

	private static int getVersion(byte[] flowCoef) {
		return (flowCoef == null || flowCoef.length < 4) ? 0 : ByteBuffer.wrap(flowCoef).getInt(0);
	}

	/**
	 * Reads C.flc from the MCU's web server. Returns null when it can't be read, else whether the
	 * MCU's version is at least the app's.
	 */
	public static Boolean checkIsMCUFlowCoefFileUpToDateViaEthernet(Ref<Integer> refMcuFlowCoefVersion, Ref<Integer> refAppFlowCoefVersion, DeviceAddress address) {
		refAppFlowCoefVersion.set(getFlowCoefVersionForApp());
		Ref<Boolean> success = new Ref<Boolean>(false);
		byte[] mcuFile = LharHttpDownloader.readFile(address.getAddress(), FLOW_COEF_FILENAME, success);
		if (!success.get() || mcuFile == null || mcuFile.length < 4) {
			return null;
		}
		refMcuFlowCoefVersion.set(getVersion(mcuFile));
		return refMcuFlowCoefVersion.get() >= refAppFlowCoefVersion.get();
	}

	/** BACnet instance of a zone's point: 60 instances per column within its object type. */
	public static int getBacnetPointIndex(int column, int zone) {
		int first = BACNET_GROUP_FIRST_COLUMN[0];
		for (int groupFirst : BACNET_GROUP_FIRST_COLUMN) {
			if (column >= groupFirst) first = groupFirst;
		}
		return (column - first) * BACNET_POINTS_PER_COLUMN + zone;
	}

	public void addMcCommsEventListener(McCommsManager.McCommsUpdateEventListener listener) {
		if (!mcCommsListeners.contains(listener)) mcCommsListeners.add(listener);
	}

	public void removeMcCommsEventListener(McCommsManager.McCommsUpdateEventListener listener) {
		mcCommsListeners.remove(listener);
	}

	public void removeAllMcCommsEventListeners() {
		mcCommsListeners.clear();
	}

	public void addFlashUpdateListener(FlashUpdateEventListener listener) {
		if (!flashListeners.contains(listener)) flashListeners.add(listener);
	}

	public void removeFlashUpdateListener(FlashUpdateEventListener listener) {
		flashListeners.remove(listener);
	}

	public String getFlashFilename() {
		return flashFilename;
	}

	public boolean hasFlashError() {
		return flashError;
	}

	public int getBlockLength(int dataType) {
		return blockLength[dataType];
	}

	public byte[] getIdInformation() {
		return idInformation;
	}

	public int getRouteTableEntries() {
		return routeTableEntries;
	}

	public byte[] getConfigBlock() {
		return configBlock;
	}

	public boolean isDataTypeSupported(int dataType) {
		if (supportedDataTypes == null) return true;
		for (byte b : supportedDataTypes) if (b == dataType) return true;
		return false;
	}

	/** Takes one response with the request it answers. */
	public synchronized void processResponse(UdpMessage request, UdpMessage response) {
		if (response.msgType == UdpMessage.ERROR_RS_MSG) {
			flashError |= request.dataType == UdpMessage.FLASH_BLOCK;
			fireError(MasterController.ErrorOrInfoType.DEFAULT, "MCU error response: " + UdpMessage.mcuDataTypeStr(response.dataType));
			return;
		}
		if (response.getMcuSupportedDataTypes() != null) {
			supportedDataTypes = response.getMcuSupportedDataTypes();
		}
		if (response.getMcuIdInformation() != null) {
			idInformation = response.getMcuIdInformation();
		}
		if (response.msgType == UdpMessage.LENGTH_ACK_RS_MSG && response.dataType < blockLength.length) {
			blockLength[response.dataType] = response.getDataBlockLengthReadResponse();
			if (response.dataType == UdpMessage.RT_BLOCK) {
				routeTableEntries = blockLength[UdpMessage.RT_BLOCK];
				for (McCommsManager.McCommsUpdateEventListener l : mcCommsListeners) l.mcCommsUpdateEventRouteTableMaxEntries(routeTableEntries);
			}
		}
		if (response.msgType != UdpMessage.READ_RS_MSG) {
			return;
		}
		switch (response.dataType) {
		case UdpMessage.DATA_BLOCK:
			if (request.getOffset() == UdpMessage.CHANNEL_STATUS_INFO_OFFSET) {
				updateChannelStates(response.getDataFromDataBlock());
			} else if (request.getOffset() >= NODE_SLOTS_OFFSET) {
				Map.Entry<Integer, Integer> node = nodeSlotsChannel.floorEntry(request.getOffset());
				if (node != null) processMicroMsgSlots(node.getValue(), response.getDataFromDataBlock());
			} else if (request.getOffset() >= DATA_ENTRIES_OFFSET) {
				processDataEntries(request.getOffset(), response.getDataFromDataBlock());
			} else if (request.getOffset() >= UdpMessage.CUSTOM_MICRO_MSG_START_OFFSET) {
				processCustomMicroMsg(request.getOffset(), response.getDataFromDataBlock());
			}
			break;
		case UdpMessage.CONFIG_BLOCK:
			// the versions are reported whatever the ignore flags; a check not ignored compares them with the app's
			configBlock = response.getDataFromDataBlock();
			if (configBlock != null && configBlock.length >= 4) {
				int version = ByteBuffer.wrap(configBlock).getInt(0);
				fireError(MasterController.ErrorOrInfoType.CONFIG_FILE_INFO, String.valueOf(version));
				if (!ignoreConfigFileChecking && version != SdoHelper.getMlmDataDescription().version)
					fireError(MasterController.ErrorOrInfoType.CONFIG_FILE_WRONG, String.valueOf(version));
			}
			break;
		case UdpMessage.FLOW_COFF_BLOCK:
			int flowCoefVersion = getVersion(response.getDataFromDataBlock());
			fireError(MasterController.ErrorOrInfoType.FLOW_COEF_INFO, Integer.valueOf(flowCoefVersion));
			if (!ignoreFlowCoefFileChecking && flowCoefVersion != getFlowCoefVersionForApp())
				fireError(MasterController.ErrorOrInfoType.FLOW_COEF_WRONG, Integer.valueOf(flowCoefVersion), Integer.valueOf(getFlowCoefVersionForApp()));
			break;
		case UdpMessage.RT_BLOCK:
			processRouteTableEntry(request.getOffset(), response);
			break;
		case UdpMessage.FLASH_BLOCK:
			processFlashEntry(request.getOffset(), response);
			break;
		default:
			break;
		}
	}

	private void updateChannelStates(byte[] statusBytes) {
		if (statusBytes == null) return;
		for (int ch = 0; ch < channelState.length && (ch * UdpMessage.CHANNEL_STATUS_INFO_SIZE) < statusBytes.length; ch++) {
			int state = statusBytes[ch * UdpMessage.CHANNEL_STATUS_INFO_SIZE] & 0xff;
			channelState[ch] = state;
			for (McCommsManager.McCommsUpdateEventListener l : mcCommsListeners) l.mcCommsUpdateEventChannelState(ch, state);
		}
	}

	/**
	 * A channel's entries are the nodes the MCU found on it, one 4-byte entry each: loop and type
	 * code/id as a poll carries them, then the offset of the node's slots; an entry with type code/id 0 is free.
	 * Each node goes to the listeners as the poll it stands for, at each read (as polls come on TCP).
	 */
	private void processDataEntries(int offset, byte[] entries) {
		for (int i = 0; entries != null && i + UdpMessage.CONFIG_ENTRY_SIZE <= entries.length; i += UdpMessage.CONFIG_ENTRY_SIZE) {
			int ch = (offset + i - DATA_ENTRIES_OFFSET) / UdpMessage.DATA_ENTRY_SIZE_DEFAULT;
			int loop = entries[i] & 0xff, tcId = entries[i + 1] & 0xff;
			if (tcId == 0) continue;
			nodeSlotsChannel.put(ByteBuffer.wrap(entries).getShort(i + 2) & 0xFFFF, ch);
			try {
				DataObject poll = DataObjectCreator.toDataObject(ch, MMC.FC_POLL, loop, MMC.getTypeCode(tcId), MMC.getIdNo(tcId), Arrays.copyOfRange(entries, i, i + 2));
				for (McCommsManager.McCommsUpdateEventListener l : mcCommsListeners)
					l.mcCommsUpdateEventDataObject(ch, MMC.getTypeCode(tcId), MMC.getIdNo(tcId), poll, DataObjectCreator.getDataObjectState(poll));
			} catch (Exception e) {
				// as AsciiBacsMessageRxWorker does for a micro message: logged, the link goes on
				logger.writeSevere("channel " + ch + " entry " + i / UdpMessage.CONFIG_ENTRY_SIZE, e);
			}
		}
	}

	/**
	 * A channel's custom micro message slot: write flag, then the micro message (function code and
	 * loop, type code and id, data length, data). The MCU puts a node's SDO response there with the
	 * write flag cleared.
	 */
	private void processCustomMicroMsg(int offset, byte[] slot) {
		processMicroMsgSlots((offset - UdpMessage.CUSTOM_MICRO_MSG_START_OFFSET) / UdpMessage.CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE, slot);
	}

	/**
	 * Slots laid out as the custom micro message slot: a node's PDO or SDO response in a slot whose
	 * write flag is clear goes to the listeners as the TCP path gives a received micro message.
	 */
	private void processMicroMsgSlots(int ch, byte[] slots) {
		for (int i = 0; slots != null && i + UdpMessage.CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE <= slots.length; i += UdpMessage.CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE) {
			int fc = MMC.getFunctionCode(slots[i + 1] & 0xff), tcId = slots[i + 2] & 0xff;
			if ((slots[i] & UdpMessage.CUSTOM_MICRO_MSG_WRITE_FLAG) != 0 || tcId == 0 || (fc != MMC.FC_SDO_RS && !MMC.isPdo(fc))) continue;
			try {
				DataObject dataObject = DataObjectCreator.toDataObject(ch, fc, MMC.getLoopNo(slots[i + 1] & 0xff), MMC.getTypeCode(tcId), MMC.getIdNo(tcId),
						Arrays.copyOfRange(slots, i + 4, i + 4 + Math.min(slots[i + 3] & 0xff, UdpMessage.CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE - 4)));
				for (McCommsManager.McCommsUpdateEventListener l : mcCommsListeners)
					l.mcCommsUpdateEventDataObject(ch, MMC.getTypeCode(tcId), MMC.getIdNo(tcId), dataObject, DataObjectCreator.getDataObjectState(dataObject));
			} catch (Exception e) {
				logger.writeSevere("channel " + ch + " micro message slot", e);
			}
		}
	}

	/** Entry 0 is the row count; rows 1..n are serial (4), row flag (1) and column (1). */
	private void processRouteTableEntry(int entry, UdpMessage response) {
		if (entry == UdpMessage.ROUTING_TABLE_ACTUAL_ENTRIES_INDEX) {
			routeTableEntries = response.getDataNumberOfRoutingEntries();
			routeTable = new RouteTable();
		} else if (routeTable != null) {
			ByteBuffer row = ByteBuffer.wrap(response.getData());
			row.getInt(); // serial of the row's device
			int rowFlag = row.get() & 0xff;
			int column = row.get() & 0xff;
			routeTable.add(new RouteTableEntry(rowFlag >> 4, rowFlag & 0x0f, column >> 4, column & 0x0f, -1));
		}
		if (routeTable != null && routeTable.size() == routeTableEntries) {
			RouteTable done = routeTable;
			routeTable = null;
			for (McCommsManager.McCommsUpdateEventListener l : mcCommsListeners) l.mcCommsUpdateEventRouteTable(done);
		}
	}

	private void processFlashEntry(int entry, UdpMessage response) {
		if (entry == UdpMessage.FLASH_FILENAME_INDEX) {
			byte[] name = response.getData();
			flashFilename = name.length > 0 ? String.valueOf((char) name[0]) : "";
		} else if (entry == UdpMessage.FLASH_START_UPDATE_INDEX) {
			int[] states = response.getFlashStartResponse();
			System.arraycopy(states, 0, flashState, 0, flashState.length);
			for (int ch = 0; ch < states.length; ch++)
				for (FlashUpdateEventListener l : flashListeners) l.flashUpdateEventChannelFlashUpdateState(ch, states[ch]);
		} else if (entry == UdpMessage.FLASH_PROGRESS_INDEX) {
			int[] progress = response.getFlashProgressResponse();
			int total = response.getFlashLengthReadResponse();
			for (int ch = 0; ch < progress.length; ch++)
				for (FlashUpdateEventListener l : flashListeners) l.flashUpdateEventChannelFlashUpdateProgress(ch, progress[ch], total);
		}
	}

	/** True when every channel to update reports its flash update complete. */
	public synchronized boolean isFlashComplete(Boolean[] channels) {
		for (int ch = 0; channels != null && ch < channels.length && ch < flashState.length; ch++) {
			if (Boolean.TRUE.equals(channels[ch]) && flashState[ch] != UdpMessage.FLASH_UPDATE_COMPLETE_RESPONSE) return false;
		}
		return true;
	}

	public void fireError(MasterController.ErrorOrInfoType type, Object ... args) {
		for (McCommsManager.McCommsUpdateEventListener l : mcCommsListeners) l.mcCommsUpdateEventError(type, args);
	}
}
