package za.co.tellalix.bacs.net.message;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;

import org.junit.Test;

import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.hw.tcp.TcpIpConnection;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;

/** An SDO write to all diffusers, joined as MasterController joins a TCP session, goes out as one SDO request line. */
public class SdoWriteOverTcpTest {

	@Test
	public void writeToAllDiffusersIsOneSdoRequestLine() throws Exception {
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(getClass().getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			DeviceAddress address = new DeviceAddress(ConnectionType.TCP, InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort());
			TcpIpConnection connection = new TcpIpConnection(512, UUID.randomUUID(), address);
			AsciiBacsMessageManagerTCP bmh = new AsciiBacsMessageManagerTCP("bmh", address.toString(), 512, connection, connection, false);
			McCommsManagerAscii mcmm = new McCommsManagerAscii("mcmm", bmh, address, 4, 8, 13000, 13000, 2);
			connection.connect();
			Socket peer = server.accept();
			peer.getOutputStream().write('\n');
			peer.getOutputStream().flush();
			long end = System.currentTimeMillis() + 10000;
			while (!connection.isConnected() && System.currentTimeMillis() < end) Thread.sleep(20);
			assertTrue(connection.isConnected());
			mcmm.mcCommsConnect();

			// diffusers (type code 10), SDO 5 (loop) := 3, on channel 1; the data is the SDO frame: command, index, fields
			SdoRequest write = (SdoRequest) SdoHelper.createSdoRequest(10, 5, true, false, new int[] { 0x01, 5, 3 });
			assertTrue(mcmm.sendMessage(false, NetworkRequestType.Write, AddrType.All, 0, 0, 10, 0, write));
			peer.setSoTimeout(5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), "US-ASCII"));
			String[] line = in.readLine().split(" ");
			while (!line[2].startsWith("6")) line = in.readLine().split(" ");
			mcmm.mcCommsDisconnect();
			connection.disconnect();
			// function code 6 (SDO request) loop 0, type code 10 id 0 (all), 3 bytes used: write without response, index 5, value 3
			assertEquals("60a0", line[2]);
			assertEquals("03", line[3]);
			assertTrue(line[4].startsWith("010503"));
		}
	}
}
