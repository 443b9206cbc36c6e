/*
 * Fetches one page in the background. The worker thread alone writes connection, bytesRead and
 * done, while stop() may run on another thread. That is why those fields are volatile. A caller
 * keeps polling isDone() and then reads getBytesRead(). The null it may get can mean a failed read
 * or one stopped by stop().
 */
package za.co.tellalix.tools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads http://ip/page on its own thread, started at construction. Poll isDone(), then take
 * getBytesRead() (null when the read failed or was stopped).
 */
public class LharHttpWorker
{
	private static LharLogger logger = new LharLogger(LharHttpWorker.class);

	private final Thread thread;
	private volatile boolean done = false;
	private volatile boolean stopped = false;
	private volatile byte[] bytesRead = null;
	private volatile HttpURLConnection connection;

	public LharHttpWorker(String name, String ip, String page, int connectTimeoutMs, int readTimeoutMs)
	{
		thread = new Thread(() ->
		{
			try
			{
				connection = (HttpURLConnection) new URL("http://" + ip + "/" + page).openConnection();
				connection.setConnectTimeout(connectTimeoutMs);
				connection.setReadTimeout(readTimeoutMs);
				try (InputStream in = connection.getInputStream())
				{
					byte[] bytes = LharFile.inputStreamToByteArray(in);
					// Checking stopped here means that a read which finishes after stop() was
					// called still leaves bytesRead null.
					if (!stopped)
						bytesRead = bytes;
				}
			}
			catch (Exception e)
			{
				if (!stopped)
					logger.writeWarningInSingleLine(String.format("Not able to read http://%s/%s", ip, page), e);
			}
			finally
			{
				// Setting done in finally marks success, failure and a stopped read alike, so any
				// polling loop always ends.
				done = true;
			}
		}, name);
		// As a daemon, a read that hangs does not keep the JVM from exiting.
		thread.setDaemon(true);
		thread.start();
	}

	public boolean isDone()
	{
		return done;
	}

	/** Abandons the read; getBytesRead() then gives null. */
	public void stop()
	{
		stopped = true;
		// Reading the volatile field once means the null check and disconnect() use the same
		// connection, even if the worker sets it in between.
		HttpURLConnection c = connection;
		if (c != null)
			c.disconnect();
		thread.interrupt();
	}

	public byte[] getBytesRead()
	{
		return bytesRead;
	}
}
