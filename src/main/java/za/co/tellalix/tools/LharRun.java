package za.co.tellalix.tools;

import javax.swing.JFrame;
import javax.swing.Timer;

/**
 * Runs code once, after a delay, on the Swing event thread; optionally with a named wait dialog
 * (ProgressDialog) shown until then.
 */
public class LharRun
{
	public static void setTimeout(Runnable runnable, int seconds)
	{
		Timer timer = new Timer(seconds * 1000, e -> runnable.run());
		timer.setRepeats(false);
		timer.start();
	}

	/** Shows the wait dialog (title, message) for the given seconds, then hides it and runs the code. */
	public static void setTimeout(JFrame parent, String title, String message, Runnable runnable, int seconds)
	{
		setTimeout(parent, title, title, message, runnable, seconds);
	}

	/**
	 * As above for a question that is asked by the code once the time is up: the wait dialog has
	 * its own title and message, and is named after the caller's title and question.
	 */
	public static void setTimeout(JFrame parent, String title, String question, String waitTitle, String waitMessage, Runnable runnable, int seconds)
	{
		setTimeout(parent, title + ": " + question, waitTitle, waitMessage, runnable, seconds);
	}

	private static void setTimeout(JFrame parent, String dialogName, String title, String message, Runnable runnable, int seconds)
	{
		ProgressDialog.show(dialogName, parent, title, message);
		setTimeout(() ->
		{
			ProgressDialog.hide(dialogName);
			runnable.run();
		}, seconds);
	}
}
