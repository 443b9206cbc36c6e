package za.co.tellalix.tools;

/**
 * Shows a message to the user on behalf of a background worker.
 */
public abstract class MessageViewer
{
	public abstract void setMessage(String message);
}
