package za.co.tellalix.tools;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Sends a usage/error report (a file, e.g. the zipped logs, with a subject) to the report server.
 * The server's address is the setting (Java system property) mlm.reportUsageUrl, e.g. given as
 * -Dmlm.reportUsageUrl=... when the program starts; the file is POSTed there with the subject as
 * URL parameter. Without the setting nothing is sent.
 */
public class LharReportUsage
{
	public static final String REPORT_URL_PROPERTY = "mlm.reportUsageUrl";

	private static LharLogger logger = new LharLogger(LharReportUsage.class);

	/** Returns true only when the server took the report (HTTP 2xx). */
	public boolean send(String ffn, String subject)
	{
		String address = System.getProperty(REPORT_URL_PROPERTY);
		if (address == null || address.trim().equals(""))
		{
			logger.writeInfo("No report server set (" + REPORT_URL_PROPERTY + "), report not sent.");
			return false;
		}
		HttpURLConnection connection = null;
		try
		{
			byte[] bytes = Files.readAllBytes(new File(ffn).toPath());
			String url = address + (address.contains("?") ? "&" : "?") + "subject=" + URLEncoder.encode(subject, StandardCharsets.UTF_8.name());
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(bytes);
			}
			int code = connection.getResponseCode();
			return code >= 200 && code < 300;
		}
		catch (Exception e)
		{
			logger.writeWarningInSingleLine("Report not sent", e);
			return false;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}
}
