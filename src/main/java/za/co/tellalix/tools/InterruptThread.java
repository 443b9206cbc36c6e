package za.co.tellalix.tools;

import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * Watchdog for a URL connection that its parent thread reads: once the connection's connect and
 * read timeouts have passed together, an HTTP connection is disconnected, so a read that is still
 * blocked ends with an exception.
 */
public class InterruptThread implements Runnable
{
	private static LharLogger logger = new LharLogger(InterruptThread.class);

	private Thread parent;
	private URLConnection connection;

	public InterruptThread(Thread parent, URLConnection connection)
	{
		this.parent = parent;
		this.connection = connection;
	}

	@Override
	public void run()
	{
		int timeoutMs = connection.getConnectTimeout() + connection.getReadTimeout();
		if (timeoutMs <= 0)
			timeoutMs = 10000;
		try
		{
			Thread.sleep(timeoutMs);
		}
		catch (InterruptedException e)
		{
			return;
		}
		if (connection instanceof HttpURLConnection)
		{
			logger.writeInfo("Closing connection to " + connection.getURL() + " of thread " + parent.getName() + " after " + timeoutMs + " ms");
			((HttpURLConnection) connection).disconnect();
		}
	}
}
