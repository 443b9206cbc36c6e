/*
 * Serves a random file from a temporary folder through the program's TFTP server in get-only mode.
 * The file is downloaded with the Apache Commons Net client over loopback. The test checks the
 * received bytes and that a transfer event flagged as last arrives within five seconds.
 */
package za.co.tellalix.mlm.app.dialogs.mcu_flash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TFTPServerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void servesFileInBlocksAndReportsTheLastOne() throws Exception {
		File dir = folder.getRoot();
		// Three full 512-byte blocks plus 100 bytes, so the transfer ends on a short fourth block,
		// which is what marks the end of a TFTP transfer.
		byte[] firmware = new byte[3 * 512 + 100];
		new Random(1).nextBytes(firmware);
		Files.write(new File(dir, "mcu.bin").toPath(), firmware);
		int port;
		// A free port is found by binding port 0. The socket is closed before the server starts so
		// the server can bind that same port.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		PrintStream quiet = new PrintStream(new ByteArrayOutputStream());
		TFTPServer server = new TFTPServer(dir, dir, port, TFTPServer.ServerMode.GET_ONLY, quiet, quiet);
		CountDownLatch last = new CountDownLatch(1);
		server.addTftpTransferEvnetListner(e -> {
			if (e.isLast) {
				last.countDown();
			}
		});
		TFTPClient client = new TFTPClient();
		client.open();
		try {
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			client.receiveFile("mcu.bin", TFTP.BINARY_MODE, received, InetAddress.getLoopbackAddress(), port);
			assertArrayEquals(firmware, received.toByteArray());
			assertTrue(last.await(5, TimeUnit.SECONDS));
		} finally {
			client.close();
			server.shutdown();
		}
	}
}
