package za.co.tellalix.mlm.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import za.co.tellalix.tools.ConsoleTextArea;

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
			assertTrue(connection.openConnection());
			try (Socket s = peer.accept())
			{
				OutputStream out = s.getOutputStream();
				out.write("IPV4 address = 10.0.0.5\r\n".getBytes());
				out.flush();
				long deadline = System.currentTimeMillis() + 5000;
				while (!view.getText().contains("IPV4 address = 10.0.0.5") && System.currentTimeMillis() < deadline)
					Thread.sleep(50);
				assertTrue(view.getText().contains("IPV4 address = 10.0.0.5"));

				connection.send("show_config\r\n");
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				String line = in.readLine();
				// the client's option negotiation (IAC sequences) may come first on the line
				assertTrue(line, line.endsWith("show_config"));
				assertEquals("show_config\r\n", view.getText());
			}
			finally
			{
				connection.closeConnection();
			}
		}
	}
}
