package za.co.tellalix.mlm.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.tools.ConsoleTextArea;
import za.co.tellalix.tools.MessageViewer;
import za.co.tellalix.tools.ProgressViewer;

public class TelnetConsoleConnectionTest
{
	@Test
	public void showsThePeersLinesAndSendsTheTypedCommand() throws Exception
	{
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try (ServerSocket peer = new ServerSocket(0, 1, loopback))
		{
			ConsoleTextArea view = new ConsoleTextArea();
			TelnetConsoleConnection connection = new TelnetConsoleConnection(view, loopback.getHostAddress(), peer.getLocalPort());
			// The client connects before accept is called, because accept would otherwise block
			// this single thread with no client to wait for.
			assertTrue(connection.openConnection());
			try (Socket s = peer.accept())
			{
				OutputStream out = s.getOutputStream();
				out.write("IPV4 address = 10.0.0.5\r\n".getBytes());
				out.flush();
				// The peer's line reaches the view asynchronously, so the view is polled every 50
				// ms until the deadline.
				long deadline = System.currentTimeMillis() + 5000;
				while (!view.getText().contains("IPV4 address = 10.0.0.5") && System.currentTimeMillis() < deadline)
					Thread.sleep(50);
				assertTrue(view.getText().contains("IPV4 address = 10.0.0.5"));

				connection.send("show_config\r\n");
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				String line = in.readLine();
				// the client's option negotiation (IAC sequences) may come first on the line
				assertTrue(line, line.endsWith("show_config"));
				// After send the view must hold only the command, so the peer's earlier line is no
				// longer in it.
				assertEquals("show_config\r\n", view.getText());
			}
			finally
			{
				connection.closeConnection();
			}
		}
	}

	/** A file sent over a connection that has been closed is reported as failed, not as complete. */
	@Test
	public void anUploadOverAClosedConnectionIsNotReportedAsComplete() throws Exception
	{
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try (ServerSocket peer = new ServerSocket(0, 1, loopback))
		{
			TelnetConsoleConnection connection = new TelnetConsoleConnection(new ConsoleTextArea(), loopback.getHostAddress(), peer.getLocalPort());
			assertTrue(connection.openConnection());
			connection.closeConnection();
			// These are copy-on-write lists because the upload worker fills them on its own thread
			// while this thread reads them.
			List<String> messages = new CopyOnWriteArrayList<String>();
			List<Integer> progress = new CopyOnWriteArrayList<Integer>();
			connection.startSendFileWorker(new ByteArrayInputStream(new byte[300]), new MessageViewer()
			{
				public void setMessage(String message) { messages.add(message); }
			}, new ProgressViewer()
			{
				public void setProgress(int progressCount) { progress.add(progressCount); }
			});
			long deadline = System.currentTimeMillis() + 5000;
			while (messages.isEmpty() && !progress.contains(100) && System.currentTimeMillis() < deadline)
				Thread.sleep(50);
			// Progress 100 would mean the 300 bytes were reported as sent, so the test requires
			// exactly one message, starting with Upload failed, instead.
			assertFalse(progress.toString(), progress.contains(100));
			assertEquals(1, messages.size());
			assertTrue(messages.get(0), messages.get(0).startsWith("Upload failed"));
		}
	}

	/** The terminal's Write sequence, then after the reset its Read sequence, against the MCU stand-in's console. */
	@Test
	public void writtenIpSettingsAreReadBackAfterTheReset() throws Exception
	{
		McuStandIn mcu = new McuStandIn();
		mcu.start("127.0.0.1", 0, 0);
		try
		{
			ConsoleTextArea view = new ConsoleTextArea();
			TelnetConsoleConnection write = new TelnetConsoleConnection(view, "127.0.0.1", mcu.consolePort);
			assertTrue(write.openConnection());
			write.send(("up\r\nup\r\n1\r\nset_ip_add 127.0.0.99\r\nset_ip_mask 255.255.0.0\r\nset_ip_mask 255.0.255.0\r\n"
					+ "set_ip_gway 127.0.0.254\r\nsave\r\nvalidate\r\nup\r\nup\r\n4\r\nreset\r\n").getBytes());
			long deadline = System.currentTimeMillis() + 5000;
			// The test waits for the connection to close after the closing reset command. The
			// deadline is not renewed, so both phases share the same five seconds.
			while (write.isOpen() && System.currentTimeMillis() < deadline)
				Thread.sleep(50);
			assertTrue(view.getText(), view.getText().contains("ERROR: invalid subnet mask 255.0.255.0"));

			TelnetConsoleConnection read = new TelnetConsoleConnection(view, "127.0.0.1", mcu.consolePort);
			assertTrue(read.openConnection());
			read.send("up\r\nup\r\n1\r\nshow_config\r\n".getBytes());
			while (!view.getText().contains("Default gateway") && System.currentTimeMillis() < deadline)
				Thread.sleep(50);
			read.closeConnection();
			assertTrue(view.getText(), view.getText().contains("IPV4 address = 127.0.0.99\r\nSubnet mask = 255.255.0.0\r\nDefault gateway = 127.0.0.254"));
		}
		finally
		{
			mcu.stop();
		}
	}
}
