package stubs.mcu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import za.co.tellalix.bacs.net.data.MMC;
import za.co.tellalix.bacs.net.hw.udp.UdpMessage;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.tools.LharLogger;

/**
 * The MCU stand-in's TCP side, one connection: ASCII BACS lines ("f0cc nn fltt ll data", lower-case
 * hex, CRLF). It sends one byte at once, then every POLL_INTERVAL_MS the polls of each channel with
 * nodes (each node with its PDOs, then the MCU itself, then "network is locked" while the channel is
 * locked; a channel in reset is not polled), hands network commands to the MCU (McuStandIn.command,
 * which posts them to every TCP link), and answers SDO requests to its nodes from their SDO values
 * (NACK for an index the node has not got). An HTTP request on this port (the program reads the
 * device id and BACnet id at the connection's ip:port) gets the page of the web port instead.
 */
class McuAsciiLink implements Runnable
{
	private static LharLogger logger = new LharLogger(McuAsciiLink.class);

	static final long POLL_INTERVAL_MS = 1000;
	static final int MAX_MICRO_MSG_DATA = 8;
	/** How long a new connection may take to send its HTTP request; a BACS client sends nothing before the first byte. */
	static final int HTTP_WAIT_MS = 500;

	private final McuStandIn mcu;
	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;
	private int counter = 0;

	McuAsciiLink(McuStandIn mcu, Socket socket, InputStream in) throws IOException
	{
		this.mcu = mcu;
		this.socket = socket;
		this.in = in;
		this.out = socket.getOutputStream();
	}

	@Override
	public void run()
	{
		mcu.links.add(this);
		try
		{
			if (httpRequest())
			{
				mcu.serveHttp(socket, in);
				return;
			}
			synchronized (out)
			{
				out.write('\n');
				out.flush();
			}
			McuStandIn.thread(this::poll);
			for (String line = McuStandIn.readLine(in); line != null; line = McuStandIn.readLine(in))
				answer(line.trim());
		}
		catch (IOException e)
		{
			logger.writeInfo("TCP: " + e.getMessage());
		}
		finally
		{
			mcu.links.remove(this);
		}
	}

	/** Whether the connection opens with an HTTP request ("GET ..."); nothing of it is taken from in. */
	private boolean httpRequest() throws IOException
	{
		socket.setSoTimeout(HTTP_WAIT_MS);
		in.mark(1);
		try
		{
			return in.read() == 'G';
		}
		catch (SocketTimeoutException e)
		{
			return false;
		}
		finally
		{
			in.reset();
			socket.setSoTimeout(0);
		}
	}

	private void poll()
	{
		try
		{
			while (!socket.isClosed())
			{
				for (int channel = 0; channel < UdpMessage.MAX_CHANNELS; channel++)
				{
					if (mcu.isResetting(channel))
						continue;
					boolean hasNodes = false;
					for (McuStandIn.Node node : mcu.nodes)
						if (node.channel == channel)
						{
							hasNodes = true;
							send(channel, MMC.FC_POLL, node.loop, node.typeCode, node.id, new int[] { node.loop, (node.typeCode << 4) | node.id });
							for (Map.Entry<Integer, int[]> pdo : pdos(mcu, node).entrySet())
								send(channel, pdo.getKey(), node.loop, node.typeCode, node.id, pdo.getValue());
						}
					if (hasNodes)
						send(channel, MMC.FC_POLL, 0, NodeType.MCU, 1, new int[] { 0, (NodeType.MCU << 4) | 1 });
					if (mcu.locked[channel])
						send(channel, MMC.FC_MC, 0, 0x0f, 0x0f, new int[] { MMC.MC_CMD_NETWORK_IS_LOCKED, 0, 0 });
				}
				Thread.sleep(POLL_INTERVAL_MS);
			}
		}
		catch (IOException | InterruptedException e)
		{
			logger.writeInfo("TCP polls end: " + e.getMessage());
		}
	}

	/**
	 * The PDOs a node sends after its poll, by function code: a wall stat its PDO 1 and 2, an on-board
	 * master its PDO 1 as a wall stat's, a fan coil and its wall stat their PDO 1 (SDO 10 temperature
	 * and change over, 11 setpoint and band, 13 options), a diffuser its PDO 1, an access point its
	 * PDO 1 with its end devices (McuWireless).
	 */
	static Map<Integer, int[]> pdos(McuStandIn mcu, McuStandIn.Node node)
	{
		Map<Integer, int[]> pdos = new LinkedHashMap<Integer, int[]>();
		if (node.typeCode == NodeType.WALL)
		{
			pdos.put(MMC.FC_PDO1, wallStatPdo(node, 10, 11, 12));
			pdos.put(MMC.FC_PDO2, mcu.ventilationAirFlow ? wallStatFlowPdo(node) : wallStatPdo(node, mcu.ventilationCo2 ? 56 : 57));
		}
		else if (node.typeCode == NodeType.ONBOARDMASTER)
			pdos.put(MMC.FC_PDO1, wallStatPdo(node, 10, 11, 12));
		else if (node.typeCode == NodeType.FANCOIL || node.typeCode == NodeType.FANCOILWALLSTAT)
			pdos.put(MMC.FC_PDO1, wallStatPdo(node, 10, 11, 13));
		else if (node.typeCode == NodeType.DIFFUSER)
			pdos.put(MMC.FC_PDO1, diffuserPdo(node));
		else if (node.typeCode == NodeType.ACCESSPOINT)
			pdos.put(MMC.FC_PDO1, mcu.wireless.accessPointPdo(node));
		return pdos;
	}

	/** A diffuser's PDO 1: its flow reading and flow setpoint (45.0 l/s each), its flow direction (SDO 49). */
	static int[] diffuserPdo(McuStandIn.Node node)
	{
		int[] pdo = new int[MAX_MICRO_MSG_DATA];
		pdo[0] = pdo[2] = 0xc2;
		pdo[1] = pdo[3] = 0x01;
		pdo[4] = node.sdos.get(49)[0] & 3;
		return pdo;
	}

	/**
	 * A wall stat's PDO 1 carries its SDO 10 (temperature, change over), 11 (setpoint, band) and 12
	 * (options), then no override bits; its PDO 2 its CO2 reading (450 ppm), SDO 57 (CO2 setpoints) and CO2 present,
	 * in the VentilationCo2 mode SDO 56 (its one vent CO2 setpoint) in their place.
	 */
	static int[] wallStatPdo(McuStandIn.Node node, int... sdoIndices)
	{
		ByteBuffer bb = ByteBuffer.allocate(MAX_MICRO_MSG_DATA);
		boolean co2 = sdoIndices[0] == 56 || sdoIndices[0] == 57;
		if (co2)
			bb.put((byte) 0xc2).put((byte) 0x01);
		for (int index : sdoIndices)
			bb.put(node.sdos.get(index));
		if (sdoIndices[0] == 56)
			bb.put(new byte[2]);
		if (co2)
			bb.put((byte) 1);
		int[] pdo = new int[MAX_MICRO_MSG_DATA];
		for (int i = 0; i < pdo.length; i++)
			pdo[i] = bb.array()[i] & 0xff;
		return pdo;
	}

	/**
	 * A wall stat's PDO 2 in the VentilationAirFlow mode: its total flow reading (45.0 l/s) and flow
	 * setpoint (the same), its flow direction (SDO 48) and setpoint mode (SDO 53) bits, its setpoint (SDO 52) and offset (SDO 54).
	 */
	static int[] wallStatFlowPdo(McuStandIn.Node node)
	{
		int[] pdo = new int[MAX_MICRO_MSG_DATA];
		pdo[0] = pdo[2] = 0xc2;
		pdo[1] = pdo[3] = 0x01;
		pdo[4] = (node.sdos.get(48)[0] & 3) | (node.sdos.get(53)[0] & 7) << 2;
		pdo[5] = node.sdos.get(52)[0] & 0xff;
		pdo[6] = node.sdos.get(54)[0] & 0xff;
		return pdo;
	}

	/** A micro message line: header and channel, counter, function code and loop, type code and id, length, data. */
	private void answer(String line) throws IOException
	{
		String[] t = line.split(" ");
		try
		{
			int channel = Integer.parseInt(t[0].substring(2, 4), 16);
			if (t.length < 5 || channel >= UdpMessage.MAX_CHANNELS)
			{
				logger.writeInfo("not answered: " + line);
				return;
			}
			int fcLoop = Integer.parseInt(t[2].substring(0, 2), 16);
			int tcId = Integer.parseInt(t[2].substring(2, 4), 16);
			int[] data = new int[Math.min(Integer.parseInt(t[3], 16), MAX_MICRO_MSG_DATA)];
			for (int i = 0; i < data.length; i++)
				data[i] = Integer.parseInt(t[4].substring(2 * i, 2 * i + 2), 16);
			int fc = fcLoop >> 4, tc = tcId >> 4, id = tcId & 0x0f;
			if (fc == MMC.FC_MC && data.length > 0)
				mcu.command(channel, fcLoop & 0x0f, tc, id, data);
			else if (fc == MMC.FC_SDO_RQ && data.length >= 2)
				for (McuStandIn.Node node : mcu.nodes)
					if (node.channel == channel && node.typeCode == tc && (node.id == id || id == 0 || id == 0x0f))
						sdo(channel, node, data);
		}
		catch (NumberFormatException | IndexOutOfBoundsException e)
		{
			logger.writeWarning("bad line '" + line + "': " + e);
		}
	}

	private void sdo(int channel, McuStandIn.Node node, int[] request) throws IOException
	{
		int[] response = mcu.sdoAnswer(node, request);
		if (response != null)
			send(channel, MMC.FC_SDO_RS, node.loop, node.typeCode, node.id, response);
	}

	void send(int channel, int fc, int loop, int tc, int id, int[] data) throws IOException
	{
		synchronized (out)
		{
			StringBuilder line = new StringBuilder(String.format("f0%02x %02x %02x%02x %02x ", channel, counter++ & 0xff, (fc << 4) | loop, (tc << 4) | id, data.length));
			for (int b : data)
				line.append(String.format("%02x", b & 0xff));
			out.write(line.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
	}
}
