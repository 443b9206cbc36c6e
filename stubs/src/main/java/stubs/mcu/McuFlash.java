package stubs.mcu;

import static za.co.tellalix.bacs.net.hw.udp.UdpMessage.*;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.tellalix.bacs.net.hw.udp.UdpMessage;
import za.co.tellalix.tools.LharLogger;

/**
 * The MCU stand-in's side of a node flash (its FLASH_BLOCK, as McuFrames hands it on). It keeps the
 * command file written to the block: the flash messages, RECORD bytes each (header, channel,
 * counter, function code and loop, type code and id, length, data). Entry 0 is the file's name. A
 * start command on entry 1 (a u32 per channel, 1 = start) passes the file to the channel's nodes of
 * the type the file erases and writes; entry 2 counts the bytes passed per channel, then the
 * file's length, and entry 1 turns COMPLETE once all are passed. The flashed nodes then report the
 * firmware version the image carries: the record the program reads it from (type code, version in
 * BCD, function code, bootloader version) is part of the image's bytes. A start without such
 * nodes on its channels, or of a file that erases nothing, is answered with ERROR.
 */
class McuFlash
{
	private static LharLogger logger = new LharLogger(McuFlash.class);

	static final String FILE_NAME = "F";
	/** Bytes of the command file the MCU passes on to the nodes a second. */
	static final int PASS_RATE = 8192;
	static final int RECORD = 14;
	private static final int ERASE_ALL = 2, CODE_BYTES = 8;

	private final McuStandIn mcu;
	private byte[] file = new byte[0];
	private final int[] state = new int[FLASH_START_DATA_ENTRIES];
	private final List<McuStandIn.Node> flashing = new ArrayList<McuStandIn.Node>();
	private byte[] version;
	private long startMs;

	McuFlash(McuStandIn mcu)
	{
		this.mcu = mcu;
	}

	/** The data of the answer to a FLASH_BLOCK request, or null for ERROR. */
	byte[] answer(UdpMessage request)
	{
		byte[] data = request.getData();
		pass();
		if (request.msgType == WRITE_RQ_MSG && request.offsetIsByteOffset() && request.offset >= 0)
		{
			// a file is written from offset 0 on
			file = Arrays.copyOf(file, request.offset == 0 ? data.length : Math.max(file.length, request.offset + data.length));
			System.arraycopy(data, 0, file, request.offset, data.length);
			return new byte[0];
		}
		if (request.msgType == WRITE_RQ_MSG && request.offsetContainsEntryNumber(FLASH_START_UPDATE_INDEX) && data.length >= FLASH_START_DATA_SIZE)
			return start(ByteBuffer.wrap(data)) ? new byte[0] : null;
		if (request.msgType != READ_RQ_MSG || !request.offsetIsEntryNumber())
			return null;
		ByteBuffer bb = ByteBuffer.allocate(FLASH_PROGRESS_DATA_LENGTH);
		switch (request.offset)
		{
		case FLASH_FILENAME_INDEX:
			return FILE_NAME.getBytes(StandardCharsets.US_ASCII);
		case FLASH_START_UPDATE_INDEX:
			for (int s : state)
				bb.putInt(s);
			return Arrays.copyOf(bb.array(), FLASH_START_DATA_SIZE);
		case FLASH_PROGRESS_INDEX:
			for (int s : state)
				bb.putInt(s == FLASH_UPDATE_IDLE_RESPONSE ? 0 : passed());
			return bb.putInt(file.length).array();
		default:
			return null;
		}
	}

	/**
	 * Takes the start command: the erase message names the image's type and function code; its
	 * code messages (each write address message is followed by the block's code, 8 bytes a message)
	 * make the image, which goes to the started channels' nodes of that type. False when there are
	 * none or an update is busy.
	 */
	private boolean start(ByteBuffer command)
	{
		int typeCode = -1, functionCode = -1, bootloader = 0;
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		for (int r = 0; r + RECORD <= file.length; r += RECORD)
		{
			int fc = (file[r + 3] & 0xff) >> 4, tc = (file[r + 4] & 0xff) >> 4, length = file[r + 5] & 0xff;
			if (typeCode < 0 && length == 2 && file[r + 6] == ERASE_ALL)
			{
				typeCode = tc;
				functionCode = fc;
				bootloader = file[r + 7] & 0xff;
			}
			else if (tc == typeCode && fc == functionCode && length == CODE_BYTES)
				image.write(file, r + 6, CODE_BYTES);
		}
		List<McuStandIn.Node> nodes = new ArrayList<McuStandIn.Node>();
		int[] commands = new int[state.length];
		for (int ch = 0; ch < commands.length; ch++)
		{
			commands[ch] = command.getInt();
			for (McuStandIn.Node node : mcu.nodes)
				if (commands[ch] == FLASH_UPDATE_START_CMD && node.channel == ch && node.typeCode == typeCode)
					nodes.add(node);
		}
		if (nodes.isEmpty() || !flashing.isEmpty())
		{
			logger.writeInfo("flash start refused: type code " + typeCode + ", " + nodes.size() + " nodes, busy " + !flashing.isEmpty());
			return false;
		}
		version = version(image.toByteArray(), typeCode, functionCode, bootloader);
		for (int ch = 0; ch < state.length; ch++)
			state[ch] = commands[ch] == FLASH_UPDATE_START_CMD ? FLASH_UPDATE_BUSY_RESPONSE : FLASH_UPDATE_IDLE_RESPONSE;
		flashing.addAll(nodes);
		startMs = System.currentTimeMillis();
		logger.writeInfo("flashing " + nodes.size() + " nodes of type code " + typeCode + " with " + image.size() + " bytes, version "
				+ (version == null ? "not found" : String.format("%02x.%02x", version[0], version[1])));
		return true;
	}

	/**
	 * The version (2 BCD bytes) of the image's record: type code, version, function code and
	 * bootloader major (BCD), or function code 0 for an image without a bootloader version; null
	 * when the image has none.
	 */
	static byte[] version(byte[] image, int typeCode, int functionCode, int bootloader)
	{
		for (int i = 0; i + 4 < image.length; i++)
		{
			int fc = image[i + 3] & 0xff, bl = image[i + 4] & 0xff;
			if (image[i] == typeCode && (fc == functionCode && (bl >> 4) * 10 + (bl & 0x0f) == bootloader || fc == 0 && bootloader == 0))
				return Arrays.copyOfRange(image, i + 1, i + 3);
		}
		return null;
	}

	private int passed()
	{
		return (int) Math.min(file.length, (System.currentTimeMillis() - startMs) * PASS_RATE / 1000);
	}

	/** Once the whole file is passed on, the channels are COMPLETE and the nodes run the image. */
	private void pass()
	{
		if (flashing.isEmpty() || passed() < file.length)
			return;
		for (McuStandIn.Node node : flashing)
			if (version != null)
				System.arraycopy(version, 0, node.sdos.get(1), 4, 2);
		flashing.clear();
		for (int ch = 0; ch < state.length; ch++)
			if (state[ch] == FLASH_UPDATE_BUSY_RESPONSE)
				state[ch] = FLASH_UPDATE_COMPLETE_RESPONSE;
		logger.writeInfo("flash complete");
	}
}
