package za.co.tellalix.tools;

/**
 * Told of each exception text that reaches the log.
 */
public interface LharExceptionOccurred
{
	void exceptionOccurred(String message);
}
