package za.co.tellalix.tools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a file from a device's web server: http://ip/file.
 */
public class LharHttpDownloader
{
	private static LharLogger logger = new LharLogger(LharHttpDownloader.class);

	public static final int CONNECT_TIMEOUT_MS = 5000;
	public static final int READ_TIMEOUT_MS = 5000;

	/**
	 * Returns the file's bytes, or null. connectionSuccess is set to true once the server has
	 * answered, so a missing file (true, null) can be told from no connection (false, null).
	 */
	public static byte[] readFile(String ip, String file, Ref<Boolean> connectionSuccess)
	{
		connectionSuccess.set(false);
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL("http://" + ip + "/" + file).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			int code = connection.getResponseCode();
			connectionSuccess.set(true);
			if (code != HttpURLConnection.HTTP_OK)
			{
				logger.writeWarning(String.format("http://%s/%s answered %d", ip, file, code));
				return null;
			}
			try (InputStream in = connection.getInputStream())
			{
				return LharFile.inputStreamToByteArray(in);
			}
		}
		catch (Exception e)
		{
			logger.writeWarningInSingleLine(String.format("Not able to read http://%s/%s", ip, file), e);
			return null;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}
}
