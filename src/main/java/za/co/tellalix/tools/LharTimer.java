/*
 * Wraps java.util.Timer with a single task that can be pushed back or parked. Each reschedule call
 * cancels the pending run and schedules a fresh TimerTask for the same Runnable. start and stop
 * are shortcuts for a 100 ms delay and for STOP.
 */
package za.co.tellalix.tools;

import java.util.TimerTask;

public class LharTimer extends java.util.Timer
{
	private static LharLogger logger = new LharLogger(LharTimer.class);

	private TimerTask timerTask;
	private Runnable task;

	public static final int STOP = -1;
	
	public boolean isRunning = false;
	
	// timer that executes the given runnable
	// after a rescheduled number of milliseconds
	public LharTimer(String name, Runnable r)
	{
		// The second argument makes the timer thread a daemon, so it does not keep the JVM
		// running.
		super(name, true);
		task = r;
	}
	
	// reschedules timer to expire after given number of
	// milliseconds
	public void reschedule(long delay_ms)
	{
		if(timerTask == null)
		{
			timerTask = new TimerTask()
			{
				public void run()
				{
					task.run();
				}
			};
		}
		else
		{
			// A cancelled TimerTask cannot be scheduled again, so a new one is built every time.
			timerTask.cancel();
			timerTask = new TimerTask()
			{
				public void run()
				{
					task.run();
				}
			};
		}	
		
		if(delay_ms == STOP)
		{
			isRunning = false;

			long dif = 9999999;
			long now = System.currentTimeMillis();


			try
			{
				// Parks the task by scheduling it about Long.MAX_VALUE ms from the epoch. The
				// timer thread stays alive, and isRunning is set to false.
				dif = (Long.MAX_VALUE - now);
				super.schedule(timerTask, dif);
			}
			catch (Exception e)
			{
				System.out.println("Long.MAX_VALUE:       " + Long.MAX_VALUE);
				System.out.println("System.currentTimeMillis()    : " + now);
				System.out.println("difference                    : " + dif);
				e.printStackTrace();
				logger.writeSevere("", e);
			}			
		}
		else
		{
			try
			{
				// A negative delay other than STOP is rejected by Timer.schedule. The failure is
				// logged and isRunning is left unchanged. isRunning stays true after the task
				// runs, until STOP is passed.
				super.schedule(timerTask, delay_ms);		
				isRunning = true;
			}
			catch (Exception e)
			{
				logger.writeSevereInSingleLine("timer schedule problem", e);
			}			
		}	
	}
	
	static LharTimer t;
	
	public static void main(String[] args)
	{

		Runnable r = new Runnable()
		{
			public void run()
			{
				System.out.println("dkdk");
				t.reschedule(LharTimer.STOP);
			}
		};
		
		t = new LharTimer("testy", r);
		t.reschedule(2000);
	}

	public void start()
	{
		reschedule(100);
	}
	public void stop()
	{
		reschedule(STOP);
	}
}
