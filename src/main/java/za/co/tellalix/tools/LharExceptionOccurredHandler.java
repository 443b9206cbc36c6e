package za.co.tellalix.tools;

/**
 * Registered with LharLogger; told of each exception with its kind.
 */
public interface LharExceptionOccurredHandler
{
	public enum Type
	{
		Other, Memory
	}

	void exceptionOccurred(Type type, String message);
}
