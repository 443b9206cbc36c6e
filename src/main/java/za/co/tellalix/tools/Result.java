/*
 * Holds a mutable success flag and message. genDefault starts from false with an empty message,
 * and clone copies both fields shallowly, so the message String is shared.
 */
package za.co.tellalix.tools;

/**
 * The outcome of a job: whether it succeeded and a message.
 */
public class Result implements Cloneable
{
	public boolean success;
	public String msg;

	public static Result genDefault()
	{
		Result result = new Result();
		result.clear();
		return result;
	}

	public void clear()
	{
		set(false, "");
	}

	public void set(boolean success, String msg)
	{
		this.success = success;
		this.msg = msg;
	}

	@Override
	public Result clone()
	{
		try
		{
			return (Result) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// The class implements Cloneable, so this branch only satisfies the checked exception.
			throw new IllegalStateException(e);
		}
	}
}
