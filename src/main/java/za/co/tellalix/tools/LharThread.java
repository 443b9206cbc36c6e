package za.co.tellalix.tools;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LharThread
{
	private static LharLogger logger = new LharLogger(LharThread.class);

	/**
	 * Runs the task on its own thread and waits at most the given seconds for its result. A task
	 * not done by then is interrupted; then, as when it throws, null is returned. logProblems
	 * writes a warning for a timeout or failure.
	 */
	public static Object runAsThreadAndKillIfNotDoneInTime(int seconds, Callable<Integer> task, boolean logProblems)
	{
		ExecutorService executor = Executors.newSingleThreadExecutor(runnable ->
		{
			Thread thread = new Thread(runnable, "LharThread task");
			thread.setDaemon(true);
			return thread;
		});
		Future<Integer> future = executor.submit(task);
		try
		{
			return future.get(seconds, TimeUnit.SECONDS);
		}
		catch (TimeoutException e)
		{
			future.cancel(true);
			if (logProblems)
				logger.writeWarning("Task not done in " + seconds + " seconds, stopped.");
			return null;
		}
		catch (Exception e)
		{
			if (logProblems)
				logger.writeWarningInSingleLine("Task failed", e);
			return null;
		}
		finally
		{
			executor.shutdownNow();
		}
	}
}
