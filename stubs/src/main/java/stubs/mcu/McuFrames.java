package stubs.mcu;

import static za.co.tellalix.bacs.net.hw.udp.UdpMessage.*;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import za.co.tellalix.bacs.net.data.MMC;
import za.co.tellalix.bacs.net.exceptions.MessageFormatException;
import za.co.tellalix.bacs.net.hw.udp.UdpMessage;
import za.co.tellalix.bacs.net.mlm.McuData;
import za.co.tellalix.tools.LharLogger;

/**
 * The MCU stand-in's UDP side: answers each MCU frame (UdpMessage) from its own blocks. DATA holds
 * the channel status bytes, the custom micro message areas (an SDO request written there is
 * answered in place, as McuAsciiLink answers it; a network command goes to McuStandIn.command) and
 * per channel 15 entries, its nodes (loop, type code/id, offset of its slots:
 * McuData.processDataEntries), then each node's slots: its PDOs 1..4 as McuAsciiLink.pdos makes
 * them, then its SDO values as SDO responses, by index; ZT one byte per zone; RT up to RT_MAX_ENTRIES rows. CONFIG and FLOW_COFF
 * are the stand-in's config and flow coefficient files; FLASH goes to McuFlash. Its connect answer is shorter than the 32
 * bytes a data key is taken from, so frames stay unencrypted. What it does not hold gets ERROR.
 */
class McuFrames
{
	private static LharLogger logger = new LharLogger(McuFrames.class);

	static final int MAX_FRAME = 512;
	static final int RT_MAX_ENTRIES = 32;
	static final int ZONES = 60;
	private static final byte[] SUPPORTED_DATA_TYPES = { INFO_BLOCK, DATA_BLOCK, CONFIG_BLOCK, RT_BLOCK, ZT_BLOCK, FLASH_BLOCK, FLOW_COFF_BLOCK };

	private final McuStandIn mcu;
	private final byte[] dataBlock;
	private final int[] nodeSlots;
	private final byte[] zoneTable = new byte[ZONES];
	private final List<byte[]> routeRows = new ArrayList<byte[]>();
	private final McuFlash flash;

	McuFrames(McuStandIn mcu)
	{
		this.mcu = mcu;
		flash = new McuFlash(mcu);
		nodeSlots = new int[mcu.nodes.size()];
		int end = McuData.NODE_SLOTS_OFFSET;
		for (int i = 0; i < nodeSlots.length; i++)
		{
			nodeSlots[i] = end;
			end += (McuData.PDO_SLOTS + mcu.nodes.get(i).sdos.size()) * CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE;
		}
		dataBlock = new byte[end];
	}

	/** Puts each node into its channel's entries, its PDOs and SDO values into its slots. */
	private void fillNodeSlots()
	{
		int[] entries = new int[MAX_CHANNELS];
		for (int i = 0; i < nodeSlots.length; i++)
		{
			McuStandIn.Node node = mcu.nodes.get(i);
			int entry = McuData.DATA_ENTRIES_OFFSET + node.channel * DATA_ENTRY_SIZE_DEFAULT + entries[node.channel]++ * CONFIG_ENTRY_SIZE;
			dataBlock[entry] = (byte) node.loop;
			dataBlock[entry + 1] = (byte) ((node.typeCode << 4) | node.id);
			ByteBuffer.wrap(dataBlock).putShort(entry + 2, (short) nodeSlots[i]);
			for (Map.Entry<Integer, int[]> pdo : McuAsciiLink.pdos(mcu, node).entrySet())
				slot(nodeSlots[i] + (pdo.getKey() - MMC.FC_PDO1) * CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE, pdo.getKey(), node, pdo.getValue());
			int slot = nodeSlots[i] + McuData.PDO_SLOTS * CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE;
			for (int index : new TreeSet<Integer>(node.sdos.keySet()))
			{
				slot(slot, MMC.FC_SDO_RS, node, mcu.sdoAnswer(node, new int[] { MMC.SDO_CMD_RESPOND_MASK, index }));
				slot += CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE;
			}
		}
	}

	/** A micro message slot: write flag clear, function code and loop, type code and id, length, data. */
	private void slot(int slot, int fc, McuStandIn.Node node, int[] data)
	{
		Arrays.fill(dataBlock, slot, slot + CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE, (byte) 0);
		dataBlock[slot + 1] = (byte) ((fc << 4) | node.loop);
		dataBlock[slot + 2] = (byte) ((node.typeCode << 4) | node.id);
		dataBlock[slot + 3] = (byte) data.length;
		for (int i = 0; i < data.length; i++)
			dataBlock[slot + 4 + i] = (byte) data[i];
	}

	void serve(DatagramSocket socket)
	{
		byte[] buffer = new byte[MAX_FRAME];
		while (!socket.isClosed())
		{
			try
			{
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				UdpMessage request = UdpMessage.createMessage(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress().getHostAddress());
				if (request == null)
					continue;
				byte[] response = answer(request);
				socket.send(new DatagramPacket(response, response.length, packet.getSocketAddress()));
			}
			catch (MessageFormatException e)
			{
				logger.writeWarning(e.getMessage());
			}
			catch (IOException e)
			{
				logger.writeInfo("UDP: " + e.getMessage());
			}
		}
	}

	synchronized byte[] answer(UdpMessage request)
	{
		byte[] data = request.getData();
		if (request.dataType == FLASH_BLOCK)
		{
			byte[] reply = flash.answer(request);
			return reply == null ? error(request) : frame(request, request.msgType == WRITE_RQ_MSG ? WRITE_ACK_RS_MSG : READ_RS_MSG, reply);
		}
		switch (request.msgType)
		{
		case LENGTH_RQ_MSG:
			if (request.dataType == RT_BLOCK)
				return frame(request, LENGTH_ACK_RS_MSG, ByteBuffer.allocate(2).putShort((short) RT_MAX_ENTRIES).array());
			byte[] block = block(request.dataType);
			return block == null ? error(request) : frame(request, LENGTH_ACK_RS_MSG, ByteBuffer.allocate(4).putInt(block.length).array());
		case READ_RQ_MSG:
			return read(request, data);
		case WRITE_RQ_MSG:
			return write(request, data);
		default:
			return error(request);
		}
	}

	private byte[] block(int dataType)
	{
		switch (dataType)
		{
		case DATA_BLOCK:
			for (int channel = 0; channel < MAX_CHANNELS; channel++)
				dataBlock[CHANNEL_STATUS_INFO_OFFSET + channel * CHANNEL_STATUS_INFO_SIZE] = (byte) mcu.channelState(channel);
			fillNodeSlots();
			return dataBlock;
		case ZT_BLOCK:
			return zoneTable;
		case CONFIG_BLOCK:
			return mcu.configBlock;
		case FLOW_COFF_BLOCK:
			return mcu.flowCoefBlock;
		default:
			return null;
		}
	}

	private byte[] read(UdpMessage request, byte[] data)
	{
		switch (request.dataType)
		{
		case INFO_BLOCK:
			if (request.offsetContainsEntryNumber(LIST_ALL_DATA_IDX))
				return frame(request, READ_RS_MSG, SUPPORTED_DATA_TYPES);
			break;
		case DATA_BLOCK:
		case ZT_BLOCK:
			// serial and zone, then the length; the answer repeats serial and zone before the bytes
			if (request.offsetIsByteOffset() && data.length >= DATA_BLOCK_HEADER_SIZE + DATA_BLOCK_LENGTH_IN_REQUEST_SIZE)
				return slice(request, Arrays.copyOf(data, DATA_BLOCK_HEADER_SIZE), ByteBuffer.wrap(data).getShort(DATA_BLOCK_HEADER_SIZE) & 0xFFFF);
			break;
		case CONFIG_BLOCK:
		case FLOW_COFF_BLOCK:
			if (request.offsetIsByteOffset() && data.length >= DATA_BLOCK_LENGTH_IN_REQUEST_SIZE)
				return slice(request, new byte[0], ByteBuffer.wrap(data).getShort(0) & 0xFFFF);
			break;
		case RT_BLOCK:
			if (request.offsetContainsEntryNumber(ROUTING_TABLE_ACTUAL_ENTRIES_INDEX))
				return frame(request, READ_RS_MSG, ByteBuffer.allocate(2).putShort((short) routeRows.size()).array());
			if (request.offsetIsEntryNumber() && request.offset >= 1 && request.offset <= routeRows.size())
				return frame(request, READ_RS_MSG, routeRows.get(request.offset - 1));
			break;
		}
		return error(request);
	}

	private byte[] slice(UdpMessage request, byte[] head, int length)
	{
		byte[] block = block(request.dataType);
		if (request.offset < 0 || request.offset + length > block.length || HEADER_LENGTH + head.length + length > MAX_FRAME)
			return error(request);
		byte[] bytes = Arrays.copyOf(head, head.length + length);
		System.arraycopy(block, request.offset, bytes, head.length, length);
		return frame(request, READ_RS_MSG, bytes);
	}

	private byte[] write(UdpMessage request, byte[] data)
	{
		switch (request.dataType)
		{
		case INFO_BLOCK:
			if (request.offsetContainsEntryNumber(CONNECT_MSG_IDX))
			{
				logger.writeInfo("connect");
				return frame(request, WRITE_RS_MSG, mcu.idInformation());
			}
			break;
		case DATA_BLOCK:
			if (request.offsetIsByteOffset() && request.offset >= STATUS_INFO_SIZE && data.length >= DATA_BLOCK_HEADER_SIZE
					&& request.offset + data.length - DATA_BLOCK_HEADER_SIZE <= dataBlock.length)
			{
				System.arraycopy(data, DATA_BLOCK_HEADER_SIZE, dataBlock, request.offset, data.length - DATA_BLOCK_HEADER_SIZE);
				if (request.offset < McuData.DATA_ENTRIES_OFFSET && (request.offset - CUSTOM_MICRO_MSG_START_OFFSET) % CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE == 0)
					microMessage(request.offset);
				return frame(request, WRITE_ACK_RS_MSG, data);
			}
			break;
		case CONFIG_BLOCK:
		case FLOW_COFF_BLOCK:
			// the files are written in pieces and grow as needed
			if (request.offsetIsByteOffset() && request.offset >= 0)
			{
				byte[] file = block(request.dataType);
				file = Arrays.copyOf(file, Math.max(file.length, request.offset + data.length));
				System.arraycopy(data, 0, file, request.offset, data.length);
				if (request.dataType == CONFIG_BLOCK)
					mcu.configBlock = file;
				else
					mcu.flowCoefBlock = file;
				return frame(request, WRITE_ACK_RS_MSG, new byte[0]);
			}
			break;
		case RT_BLOCK:
			if (request.offsetContainsEntryNumber(ROUTING_TABLE_ACTUAL_ENTRIES_INDEX) && data.length >= ROUTING_TABLE_LENGTH_RESPONSE_SIZE)
			{
				int rows = ByteBuffer.wrap(data).getShort(0) & 0xFFFF;
				if (rows > RT_MAX_ENTRIES)
					break;
				while (routeRows.size() > rows)
					routeRows.remove(routeRows.size() - 1);
				while (routeRows.size() < rows)
					routeRows.add(new byte[ROUTING_TABLE_ENTRY_SIZE]);
				return frame(request, WRITE_ACK_RS_MSG, new byte[0]);
			}
			if (request.offsetIsEntryNumber() && request.offset >= 1 && request.offset <= routeRows.size() && data.length >= ROUTING_TABLE_ENTRY_SIZE)
			{
				routeRows.set(request.offset - 1, Arrays.copyOf(data, ROUTING_TABLE_ENTRY_SIZE));
				return frame(request, WRITE_ACK_RS_MSG, new byte[0]);
			}
			break;
		}
		return error(request);
	}

	/**
	 * A custom micro message written to a channel's slot (write flag, function code and loop, type
	 * code and id, length, data): a network command goes to the MCU; an SDO request is answered from
	 * the nodes' SDO values, the SDO response put into the slot; the write flag is cleared.
	 */
	private void microMessage(int slot)
	{
		int channel = (slot - CUSTOM_MICRO_MSG_START_OFFSET) / CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE;
		int fc = MMC.getFunctionCode(dataBlock[slot + 1] & 0xff), tcId = dataBlock[slot + 2] & 0xff;
		int[] request = new int[Math.min(dataBlock[slot + 3] & 0xff, McuAsciiLink.MAX_MICRO_MSG_DATA)];
		for (int i = 0; i < request.length; i++)
			request[i] = dataBlock[slot + 4 + i] & 0xff;
		dataBlock[slot] = 0;
		if (fc == MMC.FC_MC && request.length > 0)
			mcu.command(channel, MMC.getLoopNo(dataBlock[slot + 1] & 0xff), MMC.getTypeCode(tcId), MMC.getIdNo(tcId), request);
		if (fc != MMC.FC_SDO_RQ || request.length < 2)
			return;
		for (McuStandIn.Node node : mcu.nodes)
			if (node.channel == channel && node.typeCode == MMC.getTypeCode(tcId) && (node.id == MMC.getIdNo(tcId) || MMC.getIdNo(tcId) == 0 || MMC.getIdNo(tcId) == 0x0f))
			{
				int[] response = mcu.sdoAnswer(node, request);
				if (response != null)
					slot(slot, MMC.FC_SDO_RS, node, response);
			}
	}

	private static byte[] error(UdpMessage request)
	{
		logger.writeInfo("ERROR for " + request);
		return frame(request, ERROR_RS_MSG, new byte[0]);
	}

	/** The answer to request: its frame id, data type and offset, with msgType and data. */
	private static byte[] frame(UdpMessage request, int msgType, byte[] data)
	{
		UdpMessage response = new UdpMessage(msgType, request.getFrameId(), request.dataType, request.offsetType, request.offset);
		response.initMcuHeaderMsgBytes(data.length);
		System.arraycopy(data, 0, response.getBytes(), HEADER_LENGTH, data.length);
		return response.getBytes();
	}
}
