/*
 * A loopback ServerSocket plays the device for a TcpIpConnection. The connect helper opens the
 * link, accepts it at the peer and waits up to 10 s for isConnected, then keeps the connection in
 * a field that both tests use. The first test sends bytes through the TCP tx worker and reads the
 * resulting line at the peer. It then starts an rx worker and waits up to 5 s for its listener to
 * capture the peer's line. The second test closes the peer and waits for the connection to see it.
 */
package za.co.tellalix.bacs.net.message;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;

import org.junit.Test;

import za.co.tellalix.bacs.net.hw.tcp.TcpIpConnection;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;

/** ASCII BACS lines over TCP on loopback: the tx worker's line reaches the peer, the peer's line comes back as a message. */
public class AsciiTcpLoopbackTest {

	private TcpIpConnection connection;

	/** Connects to server and answers with the prompt the connection waits for; returns the peer's end. */
	private Socket connect(ServerSocket server) throws Exception {
		connection = new TcpIpConnection(512, UUID.randomUUID(),
				new DeviceAddress(ConnectionType.TCP, InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort()));
		connection.connect();
		Socket peer = server.accept();
		peer.getOutputStream().write('>');
		peer.getOutputStream().flush();
		// The connection comes up on its own thread, so this polls every 20 ms until a deadline
		// instead of checking once.
		long end = System.currentTimeMillis() + 10000;
		while (!connection.isConnected() && System.currentTimeMillis() < end) Thread.sleep(20);
		assertTrue(connection.isConnected());
		return peer;
	}

	@Test
	public void lineIsSentAndReceived() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Socket peer = connect(server);

			AsciiBacsMessageTxWorkerTCP tx = new AsciiBacsMessageTxWorkerTCP(10, connection);
			tx.sendMessage(new byte[] { 0x00, 0x01, 0x02, (byte) 0xAB, 0x03, 0x04, 0x05, 0, 0 });
			BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), "US-ASCII"));
			assertEquals("0001 02 ab03 04 05", in.readLine());

			AsciiBacsMessageRxWorker rx = new AsciiBacsMessageRxWorker("loopback", 10, 512, connection);
			// A one-element array lets the lambda, which runs on the rx worker's thread, hand the
			// message back to the test.
			BacsMessage[] got = new BacsMessage[1];
			rx.addMessageListener(e -> got[0] = e.getMessage());
			rx.start();
			// The newline ends the line, so the rx worker can parse it.
			peer.getOutputStream().write("0000 01 2103 01 05\n".getBytes("US-ASCII"));
			peer.getOutputStream().flush();
			long end = System.currentTimeMillis() + 5000;
			while (got[0] == null && System.currentTimeMillis() < end) Thread.sleep(20);
			// The worker and the connection are shut down before the assertion, so a missed
			// message does not leave them running.
			rx.stop();
			connection.disconnect();
			assertNotNull(got[0]);
		}
	}

	@Test
	public void peerClosingEndsTheConnection() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Socket peer = connect(server);

			peer.close();
			long end = System.currentTimeMillis() + 5000;
			while (connection.isConnected() && System.currentTimeMillis() < end) Thread.sleep(20);
			assertFalse(connection.isConnected());
			// The connection is stopped only after it reports being disconnected, which releases
			// its threads.
			connection.stop();
		}
	}
}
