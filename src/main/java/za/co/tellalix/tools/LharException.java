package za.co.tellalix.tools;

/**
 * Exception helpers.
 */
public class LharException
{
	/**
	 * The stack trace (with its causes) on one line, for a log line.
	 */
	public static String getSingleLineStackTrace(Throwable thrown)
	{
		if (thrown == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (Throwable t = thrown; t != null; t = t.getCause() == t ? null : t.getCause())
		{
			if (t != thrown)
				sb.append(" | Caused by: ");
			sb.append(t);
			for (StackTraceElement element : t.getStackTrace())
				sb.append(" at ").append(element);
		}
		return sb.toString();
	}
}
