/*
 * Checks that LharReportUsage sends a log zip only when the report address property is set. The
 * zip goes as a POST whose query carries the subject and whose body is the file's bytes.
 */
package za.co.tellalix.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class LharReportUsageTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearSetting()
	{
		// The property is process-wide, so it is cleared after every test.
		System.clearProperty(LharReportUsage.REPORT_URL_PROPERTY);
	}

	@Test
	public void noAddressSetSendsNothing() throws Exception
	{
		File zip = tmp.newFile("logs.zip");
		assertFalse(new LharReportUsage().send(zip.getPath(), "SMR Mlm Tool v9.00: u/pc"));
	}

	@Test
	public void reportIsPostedToTheSetAddressWithItsSubject() throws Exception
	{
		File zip = tmp.newFile("logs.zip");
		Files.write(zip.toPath(), "zip bytes".getBytes(StandardCharsets.US_ASCII));
		AtomicReference<String> got = new AtomicReference<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/report", ex -> {
			try (InputStream in = ex.getRequestBody())
			{
				// The handler records the method, the decoded query and the body in one string,
				// written on the server's thread and read here through the AtomicReference.
				got.set(ex.getRequestMethod() + " " + URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8") + " " + new String(LharFile.inputStreamToByteArray(in), StandardCharsets.US_ASCII));
			}
			// Status 204 with length -1 sends no response body.
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		server.start();
		try
		{
			// Port 0 let the system choose a port, so the address is built from the port the
			// server actually got.
			System.setProperty(LharReportUsage.REPORT_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/report");
			assertTrue(new LharReportUsage().send(zip.getPath(), "SMR Mlm Tool v9.00: u/pc"));
			assertEquals("POST subject=SMR Mlm Tool v9.00: u/pc zip bytes", got.get());
		}
		finally
		{
			server.stop(0);
		}
	}
}
