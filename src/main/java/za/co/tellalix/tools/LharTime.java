package za.co.tellalix.tools;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The current time as text, e.g. "2024-01-31 12:30:05.123" (a form the database takes as a
 * timestamp).
 */
public class LharTime
{
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	private static final DateTimeFormatter TIME_ONLY = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

	public static String getCurrentAsString()
	{
		return LocalDateTime.now().format(DATE_TIME);
	}

	public static String getCurrentTimeOnlyAsString()
	{
		return LocalDateTime.now().format(TIME_ONLY);
	}

	/**
	 * As getCurrentAsString with ':' and '.' made '-', for use in a file name.
	 */
	public static String getCurrentAsStringFileNameSafe()
	{
		return getCurrentAsString().replace(":", "-").replace(".", "-");
	}
}
