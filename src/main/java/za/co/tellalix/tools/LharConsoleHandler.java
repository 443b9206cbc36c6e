package za.co.tellalix.tools;

import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Writes log records to the console stream (System.err as it was when the handler was made, so a
 * later redirect of System.err into the log does not loop) and tells the exception-occurred object
 * of each SEVERE record, unless LharLogger.doNotFireErrorsBack is set.
 */
public class LharConsoleHandler extends Handler
{
	private final PrintStream out = System.err;
	private LharExceptionOccurred exceptionOccured;

	public LharConsoleHandler()
	{
		setFormatter(new LharFormatter(true));
	}

	public void setExceptionOccuredObject(LharExceptionOccurred exceptionOccured)
	{
		this.exceptionOccured = exceptionOccured;
	}

	@Override
	public void publish(LogRecord record)
	{
		if (!isLoggable(record))
			return;
		String msg = getFormatter().format(record);
		out.print(msg);
		if (record.getLevel().intValue() >= Level.SEVERE.intValue() && exceptionOccured != null && !LharLogger.doNotFireErrorsBack)
			exceptionOccured.exceptionOccurred(msg);
	}

	@Override
	public void flush()
	{
		out.flush();
	}

	@Override
	public void close()
	{
		flush();
	}
}
