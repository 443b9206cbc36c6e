package stubs.mcu;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.tellalix.bacs.net.data.MMC;
import za.co.tellalix.bacs.net.hw.udp.UdpMessage;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.tools.LharLogger;

/**
 * A stand-in for the MCU (master controller unit) device, for tries and tests on a machine without
 * one. It is not the device: it answers from its own small state (an MCU with eight nodes on channel
 * 1 and the program's own data description as its config file), on a loopback address only.
 *
 * Start it beside the program and type its address (127.0.0.1) in the Connect dialog:
 * mvn -q exec:java -Dexec.mainClass=stubs.mcu.McuStandIn -Dexec.args="[bindAddress [httpPort [mcuPort]]]"
 * (defaults 127.0.0.1 80 5000). It serves
 * - HTTP on httpPort: mcu.htm, 0Menu.htm, 1Lan.htm, the config file (DCfg.fls), the flow coefficient
 *   file (C.flc) and the reset URL (mcu.htm or 0Menu.htm ?K&lt;serial&gt;=&lt;mac&gt;&amp;A=4&amp;r=Reset);
 * - anonymous FTP on port 21 (McuFtp): the config and flow coefficient files it takes at the reset,
 *   and the firmware update (mcu.htm ?A=U or ?Ib=&lt;pc-ip&gt;&amp;A=u, &amp;r=TFTPfwUpdate: McuBootloader);
 * - UDP on mcuPort: the MCU frames of UdpMessage (McuFrames);
 * - TCP on mcuPort: ASCII BACS lines (McuAsciiLink);
 * - telnet on consolePort (23 from main): the menu console (McuConsole), which sets the MAC, subnet
 *   mask and BACnet id the pages report.
 * A fourth argument VentilationAirFlow (the program's DiffuserPrimaryControlLoopType) makes its wall
 * stats send PDO 2 as flow data, as the program then reads it; VentilationCo2 see ventilationCo2().
 * Arguments configVersion=&lt;n&gt;, flowCoefVersion=&lt;n&gt; and bootloader=&lt;x.yy&gt; after the
 * third: see option(). An argument board=... makes it a single board on the LHA tester's bench
 * instead (SingleBoard).
 */
public class McuStandIn
{
	private static LharLogger logger = new LharLogger(McuStandIn.class);

	volatile String SOFTWARE_VERSION = "06.21A";
	volatile String BOOTLOADER_VERSION = "4.01";
	static final String SERIAL = "10203040";
	volatile String MAC = "00-50-C2-10-20-30";
	volatile String SUBNET_MASK = "255.0.0.0";
	static final String DEVICE_ID = "4711";
	volatile String BACNET_ID = "102030";
	static final String CONFIG_FILE_NAME = "D";
	static final String DATA_DESCRIPTION = "/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml";
	static final long RESET_TIME_MS = 3000;
	static final int STATE_RESET = 0, STATE_DONE_OK = 14, STATE_IDLE = 15;

	/**
	 * A node on a channel of the MCU (channel 0 is channel 1), with the SDO values it holds; its loop
	 * is its SDO 5 (loop number), which its messages carry.
	 */
	static class Node
	{
		final int channel, typeCode, id, serial;
		volatile int loop;
		final Map<Integer, byte[]> sdos = new HashMap<Integer, byte[]>();

		Node(int channel, int typeCode, int id, int loop, int serial, Map<Integer, Integer> sdoSizes)
		{
			this.channel = channel;
			this.typeCode = typeCode;
			this.id = id;
			this.loop = loop;
			this.serial = serial;
			for (Map.Entry<Integer, Integer> sdo : sdoSizes.entrySet())
				sdos.put(sdo.getKey(), new byte[sdo.getValue()]);
			// SDO 1 starts with the serial number in BCD, e.g. 20000001 as 0x20 0x00 0x00 0x01
			if (sdos.containsKey(1))
				ByteBuffer.wrap(sdos.get(1)).putInt(Integer.parseInt(Integer.toString(serial), 16));
			// firmware 4.10 and hardware 4.5 in BCD after serial and product code; a diffuser's SDO 8 starts with its type, set
			if (sdos.containsKey(1))
				sdos.get(1)[4] = 0x04;
			if (sdos.containsKey(1))
				sdos.get(1)[5] = 0x10;
			if (sdos.containsKey(2))
				sdos.get(2)[4] = 0x45;
			if (typeCode == NodeType.DIFFUSER)
				sdos.get(8)[0] = 1;
			if (sdos.containsKey(5))
				sdos.get(5)[0] = (byte) loop;
			// a wall stat senses 22.5 (SDO 10: 2 bytes, tenths, low byte first) and holds setpoint 21.0 (SDO 11: one byte, tenths above 14)
			if (typeCode == NodeType.WALL || typeCode == NodeType.FANCOILWALLSTAT)
				sdos.get(10)[0] = (byte) 225;
			if (typeCode == NodeType.WALL || typeCode == NodeType.FANCOILWALLSTAT)
				sdos.get(11)[0] = 70;
		}
	}

	final List<Node> nodes = new ArrayList<Node>();
	/** The config file (DCfg.fls) and CONFIG block; the flow coefficient file (C.flc) and FLOW_COFF block. */
	volatile byte[] configBlock;
	volatile byte[] flowCoefBlock;
	volatile long resetUntilMs = 0;
	/** Per channel: the end of a channel reset (MC_CMD_RESET), and whether it is locked (MC_CMD_LOCK, MC_CMD_UN_LOCK). */
	private final long[] channelResetUntilMs = new long[UdpMessage.MAX_CHANNELS];
	final boolean[] locked = new boolean[UdpMessage.MAX_CHANNELS];
	/** The open TCP links, to which network commands are posted. */
	final List<McuAsciiLink> links = new CopyOnWriteArrayList<McuAsciiLink>();
	/** Its access points and wireless wall stats, what they do when written to. */
	final McuWireless wireless = new McuWireless(this);
	public int httpPort, mcuPort;
	/** The console's telnet port: 0 (a free one) unless set before start. */
	public int consolePort;
	/** Wall stats send PDO 2 as flow data (the VentilationAirFlow mode), not CO2 data. */
	public volatile boolean ventilationAirFlow;
	/** The VentilationCo2 mode (ventilationCo2()). */
	volatile boolean ventilationCo2;
	private final List<AutoCloseable> listeners = new ArrayList<AutoCloseable>();
	/** Per type code the SDOs of the data description (index, data size). */
	final Map<Integer, Map<Integer, Integer>> sdoSizes = new HashMap<Integer, Map<Integer, Integer>>();
	McuFtp ftp;
	McuBootloader bootloader;

	public McuStandIn() throws IOException
	{
		// the data description the program has: its version, and per type code the SDOs (index, data size:
		// totalbytes less the command and index bytes)
		String xml;
		try (InputStream in = McuStandIn.class.getResourceAsStream(DATA_DESCRIPTION))
		{
			xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher version = Pattern.compile("<version>(\\d+)</version>").matcher(xml);
		version.find();
		for (String nodeType : xml.split("<nodetype>"))
		{
			Matcher typeCode = Pattern.compile("<typeCode>(\\d+)</typeCode>").matcher(nodeType);
			Matcher sdo = Pattern.compile("<index>(\\d+)</index>\\s*<totalbytes>(\\d+)</totalbytes>").matcher(nodeType);
			Map<Integer, Integer> sizes = new HashMap<Integer, Integer>();
			while (sdo.find())
				sizes.put(Integer.parseInt(sdo.group(1)), Integer.parseInt(sdo.group(2)) - 2);
			if (typeCode.find())
				sdoSizes.put(Integer.parseInt(typeCode.group(1)), sizes);
		}
		configBlock = configBlock(Integer.parseInt(version.group(1)), sdoSizes);
		flowCoefBlock = McuFtp.flowCoefFile(null);
		// two diffusers in no loop yet (loop 0)
		nodes.add(new Node(0, NodeType.DIFFUSER, 1, 0, 20000001, sdoSizes.get(NodeType.DIFFUSER)));
		nodes.add(new Node(0, NodeType.DIFFUSER, 2, 0, 20000002, sdoSizes.get(NodeType.DIFFUSER)));
		Node wallStat = new Node(0, NodeType.WALL, 1, 1, 20000003, sdoSizes.get(NodeType.WALL));
		// the wall stat is hosted by diffuser 1 (SDO 3) and senses the zone's temperature (SDO 12)
		wallStat.sdos.get(3)[0] = 1;
		wallStat.sdos.get(12)[0] = 1;
		nodes.add(wallStat);
		// a fan coil (firmware 1.35, SDO 1) and its fan coil wall stat, hosted by it (SDO 3), in loop 2 (SDO 5)
		Node fanCoil = new Node(0, NodeType.FANCOIL, 1, 2, 20000004, sdoSizes.get(NodeType.FANCOIL));
		fanCoil.sdos.get(1)[4] = 0x01;
		fanCoil.sdos.get(1)[5] = 0x35;
		fanCoil.sdos.get(5)[0] = 2;
		nodes.add(fanCoil);
		Node fanCoilWallStat = new Node(0, NodeType.FANCOILWALLSTAT, 1, 2, 20000005, sdoSizes.get(NodeType.FANCOILWALLSTAT));
		fanCoilWallStat.sdos.get(3)[0] = 1;
		fanCoilWallStat.sdos.get(5)[0] = 2;
		nodes.add(fanCoilWallStat);
		// an access point and a wireless wall stat (product code "BU..", SDO 2) grouped with no diffuser
		nodes.add(new Node(0, NodeType.ACCESSPOINT, 1, 1, 20000006, sdoSizes.get(NodeType.ACCESSPOINT)));
		Node wirelessWallStat = new Node(0, NodeType.WALL, 2, 1, 20000007, sdoSizes.get(NodeType.WALL));
		System.arraycopy("BUWW".getBytes(StandardCharsets.US_ASCII), 0, wirelessWallStat.sdos.get(2), 0, 4);
		nodes.add(wirelessWallStat);
		// an on-board master (the Grada flow wizard's group master), hosted by diffuser 2 (SDO 3)
		Node onboardMaster = new Node(0, NodeType.ONBOARDMASTER, 1, 1, 20000008, sdoSizes.get(NodeType.ONBOARDMASTER));
		onboardMaster.sdos.get(3)[0] = 2;
		nodes.add(onboardMaster);
	}

	public static void main(String[] args) throws Exception
	{
		McuStandIn mcu = new McuStandIn();
		mcu.ventilationAirFlow = args.length > 3 && args[3].equals("VentilationAirFlow");
		if (args.length > 3 && args[3].equals("VentilationCo2"))
			mcu.ventilationCo2();
		mcu.consolePort = 23;
		for (int i = 3; i < args.length; i++)
			mcu.option(args[i]);
		mcu.start(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 80,
				args.length > 2 ? Integer.parseInt(args[2]) : 5000);
		logger.writeInfo("MCU stand-in listening: HTTP " + mcu.httpPort + ", UDP and TCP " + mcu.mcuPort);
		Thread.currentThread().join();
	}

	/**
	 * A start argument name=value: configVersion / flowCoefVersion give the config / flow coefficient
	 * file that version; bootloader its bootloader that version (below 4.01 it has no FTP: McuBootloader).
	 */
	public void option(String arg) throws Exception
	{
		String value = arg.substring(arg.indexOf('=') + 1);
		if (arg.startsWith("configVersion="))
			ByteBuffer.wrap(configBlock).putInt(0, Integer.parseInt(value));
		else if (arg.startsWith("flowCoefVersion="))
			flowCoefBlock = McuFtp.flowCoefFile(Integer.valueOf(value));
		else if (arg.startsWith("bootloader="))
			BOOTLOADER_VERSION = value;
		else if (arg.startsWith("board="))
		{
			nodes.clear();
			nodes.add(SingleBoard.node(value, sdoSizes));
		}
	}

	/**
	 * The VentilationCo2 mode: its diffusers run the CO2 ventilation firmware (40.10, which the CO2
	 * ventilation wizard asks for) and its wall stats send their vent CO2 setpoint (SDO 56) in PDO 2.
	 */
	public void ventilationCo2()
	{
		ventilationCo2 = true;
		for (Node node : nodes)
			if (node.typeCode == NodeType.DIFFUSER)
				node.sdos.get(1)[4] = 0x40;
	}

	/** Opens the listeners on a loopback address; port 0 takes a free one (see httpPort, mcuPort). */
	public void start(String bindAddress, int httpPort, int mcuPort) throws IOException
	{
		InetAddress address = InetAddress.getByName(bindAddress);
		if (!address.isLoopbackAddress())
			throw new IllegalArgumentException(bindAddress + " is not a loopback address");
		ServerSocket http = new ServerSocket(httpPort, 50, address);
		ServerSocket tcp = new ServerSocket(mcuPort, 50, address);
		DatagramSocket udp = new DatagramSocket(new InetSocketAddress(address, tcp.getLocalPort()));
		listeners.addAll(Arrays.asList(http, tcp, udp));
		bootloader = new McuBootloader(this, address);
		ftp = new McuFtp(this, address);
		listeners.add(ftp);
		this.httpPort = http.getLocalPort();
		this.mcuPort = tcp.getLocalPort();
		thread(() -> accept(http, true));
		thread(() -> accept(tcp, false));
		thread(() -> new McuFrames(this).serve(udp));
		ServerSocket console = new ServerSocket(consolePort, 50, address);
		listeners.add(console);
		consolePort = console.getLocalPort();
		thread(() -> new McuConsole(this, address.getHostAddress()).serve(console));
	}

	public void stop() throws Exception
	{
		for (AutoCloseable listener : listeners)
			listener.close();
	}

	static void thread(Runnable runnable)
	{
		Thread thread = new Thread(runnable, McuStandIn.class.getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	boolean isResetting()
	{
		return System.currentTimeMillis() < resetUntilMs;
	}

	/** The MCU or that channel is in reset. */
	boolean isResetting(int channel)
	{
		return isResetting() || System.currentTimeMillis() < channelResetUntilMs[channel];
	}

	/**
	 * Resets one channel (as its access point does after a write), as the network command does
	 * (command), once the write's answer has gone out.
	 */
	void resetChannel(int channel)
	{
		thread(() ->
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				return;
			}
			command(channel, 0, NodeType.MCU, 1, new int[] { MMC.MC_CMD_RESET });
		});
	}

	/**
	 * The status byte of a channel, numbered as McuData.ChannelStateShort: RESET during a reset of the
	 * MCU or the channel, DONE_OK with nodes, else IDLE.
	 */
	int channelState(int channel)
	{
		if (isResetting(channel))
			return STATE_RESET;
		for (Node node : nodes)
			if (node.channel == channel)
				return STATE_DONE_OK;
		return STATE_IDLE;
	}

	/**
	 * A network command (a micro message with function code MC) to a channel, from the UDP or a TCP
	 * link: it is posted to every TCP link. A reset takes the channel through its reset state for
	 * RESET_TIME_MS, after which each of its nodes reports, with its serial, that it has no id yet; lock
	 * and unlock set whether the channel is locked.
	 */
	void command(int channel, int loop, int typeCode, int id, int[] data)
	{
		logger.writeInfo("channel " + (channel + 1) + ": " + MMC.getMcCommandReadable(data[0]));
		post(channel, MMC.FC_MC, loop, typeCode, id, data);
		if (data[0] == MMC.MC_CMD_LOCK || data[0] == MMC.MC_CMD_UN_LOCK)
			locked[channel] = data[0] == MMC.MC_CMD_LOCK;
		if (data[0] != MMC.MC_CMD_RESET)
			return;
		channelResetUntilMs[channel] = System.currentTimeMillis() + RESET_TIME_MS;
		thread(() ->
		{
			try
			{
				Thread.sleep(RESET_TIME_MS);
			}
			catch (InterruptedException e)
			{
				return;
			}
			for (Node node : nodes)
				if (node.channel == channel)
				{
					byte[] serial = node.sdos.get(1);
					post(channel, MMC.FC_MC, node.loop, node.typeCode, node.id, new int[] { MMC.MC_CMD_NO_ID, node.loop, (node.typeCode << 4) | node.id,
							serial[0] & 0xff, serial[1] & 0xff, serial[2] & 0xff, serial[3] & 0xff });
				}
		});
	}

	private void post(int channel, int fc, int loop, int typeCode, int id, int[] data)
	{
		for (McuAsciiLink link : links)
		{
			try
			{
				link.send(channel, fc, loop, typeCode, id, data);
			}
			catch (IOException e)
			{
				logger.writeInfo("TCP: " + e.getMessage());
			}
		}
	}

	/**
	 * A node's answer to an SDO request's data (command, index, data): a write is taken into its SDO
	 * value (and the node does what it does on that write, McuWireless); the response data (OK with
	 * the value, NACK for an index it has not got), or null when the request wants none.
	 */
	int[] sdoAnswer(Node node, int[] request)
	{
		int index = request[MMC.SDO_INDEX];
		byte[] value = node.sdos.get(index);
		if (value != null && (request[MMC.SDO_CMD] & MMC.SDO_CMD_WRITE_MASK) != 0)
		{
			for (int i = 0; i < value.length && MMC.SDO_DATA + i < request.length; i++)
				value[i] = (byte) request[MMC.SDO_DATA + i];
			wireless.written(node, index);
		}
		if (index == 5 && value != null)
			node.loop = value[0] & 0xff;
		if ((request[MMC.SDO_CMD] & MMC.SDO_CMD_RESPOND_MASK) == 0)
			return null;
		int[] response = new int[value == null ? 2 : Math.min(MMC.SDO_DATA + value.length, McuAsciiLink.MAX_MICRO_MSG_DATA)];
		response[MMC.SDO_CMD] = value == null ? MMC.SDO_CMD_RESPOND_NACK : MMC.SDO_CMD_RESPOND_OK;
		response[MMC.SDO_INDEX] = index;
		for (int i = MMC.SDO_DATA; i < response.length; i++)
			response[i] = value[i - MMC.SDO_DATA] & 0xff;
		return response;
	}

	/**
	 * The config file as the program uploads it (McuData.getConfigBlockBytes): the description's
	 * version, then the number of SDOs of each type code 0..15, 4 bytes each.
	 */
	static byte[] configBlock(int version, Map<Integer, Map<Integer, Integer>> sdoSizes)
	{
		ByteBuffer bb = ByteBuffer.allocate(UdpMessage.CONFIG_HEADER_SIZE).putInt(version);
		for (int typeCode = 0; typeCode < UdpMessage.CONFIG_MAX_TYPE_CODES; typeCode++)
			bb.putInt(sdoSizes.containsKey(typeCode) ? sdoSizes.get(typeCode).size() : 0);
		return bb.array();
	}

	/** What the MCU answers to a connect: its serial number (4 bytes) and MAC address (6 bytes). */
	byte[] idInformation()
	{
		ByteBuffer bb = ByteBuffer.allocate(4 + 6).putInt(Integer.parseInt(SERIAL));
		for (String part : MAC.split("-"))
			bb.put((byte) Integer.parseInt(part, 16));
		return bb.array();
	}

	private void accept(ServerSocket server, boolean http)
	{
		while (!server.isClosed())
		{
			try
			{
				Socket socket = server.accept();
				thread(() -> connection(socket, http));
			}
			catch (IOException e)
			{
				logger.writeInfo("listener closed: " + e.getMessage());
			}
		}
	}

	private void connection(Socket socket, boolean http)
	{
		try (Socket s = socket)
		{
			InputStream in = new BufferedInputStream(s.getInputStream());
			if (http)
				serveHttp(s, in);
			else
				new McuAsciiLink(this, s, in).run();
		}
		catch (IOException e)
		{
			logger.writeInfo("connection ended: " + e.getMessage());
		}
	}

	void serveHttp(Socket socket, InputStream in) throws IOException
	{
		String request = readLine(in);
		for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in))
		{
		}
		if (request == null)
			return;
		String[] parts = request.split(" ");
		String target = parts.length > 1 ? parts[1] : "/";
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		byte[] body = page(path, q < 0 ? "" : target.substring(q + 1));
		logger.writeInfo(request + " -> " + (body == null ? 404 : 200));
		String head = body == null ? "HTTP/1.0 404 Not Found\r\n" : "HTTP/1.0 200 OK\r\nContent-Type: "
				+ (path.endsWith(".htm") ? "text/html" : "application/octet-stream") + "\r\n";
		body = body == null ? new byte[0] : body;
		OutputStream out = socket.getOutputStream();
		out.write((head + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	/** The page or file at path, or null when the MCU has none. */
	byte[] page(String path, String query)
	{
		if (query.startsWith("K" + SERIAL + "=" + MAC + "&") && query.contains("A=4") && query.contains("r=Reset"))
		{
			logger.writeInfo("reset");
			resetUntilMs = System.currentTimeMillis() + RESET_TIME_MS;
			ftp.reset(this);
		}
		if (query.contains("r=TFTPfwUpdate"))
			bootloader.request(query);
		String html = null;
		if (path.equals("/mcu.htm"))
			html = "<P>Software Version: <input name=\"V\" value='" + SOFTWARE_VERSION + "'></P>\n"
					+ "<P>Bootloader Version: <input name=\"r\" value=\"" + BOOTLOADER_VERSION + "\"></P>\n"
					+ "<P>Serial number: <input name=\"r\" value=\"" + SERIAL + "\"></P>\n"
					+ "<P>MAC address: <input name=\"r\" value=\"" + MAC + "\"></P>\n"
					+ "<P>Subnet mask: <input name=\"r\" value='" + SUBNET_MASK + "'></P>\n"
					+ "<P>Config file: <input name=\"O\" value=\"" + CONFIG_FILE_NAME + "\"></P>\n";
		else if (path.equals("/0Menu.htm"))
			html = "<P>Software Version: <input name=\"V\" value=\"" + SOFTWARE_VERSION + "\"></P>\n"
					+ "<P>Device ID: <input name=\"I\" value=\"" + DEVICE_ID + "\"></P>\n"
					+ "<P>BACnetID: <input name=\"B\" value=\"" + BACNET_ID + "\"></P>\n";
		else if (path.equals("/1Lan.htm"))
			html = "<P>MAC address: <input name=\"M\" value=\"" + MAC + "\"></P>\n";
		else if (path.equals("/" + CONFIG_FILE_NAME + "Cfg.fls"))
			return configBlock;
		else if (path.equals("/C.flc") && flowCoefBlock.length > 0)
			return flowCoefBlock;
		if (html == null)
			return null;
		return ("<html><body><form action=\"" + path.substring(1) + "\">\n" + html + "</form></body></html>\n")
				.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Reads one line ending in LF (a CR before it is dropped); null at the end of the stream. */
	static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n')
			line.write(b);
		if (b < 0 && line.size() == 0)
			return null;
		String s = line.toString("ISO-8859-1");
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}
}
