package za.co.tellalix.tools;

/**
 * A Runnable that is handed its values when it is built, to use when it runs later.
 */
public abstract class LharRunnableWithConstructorParameter implements Runnable
{
	protected Object[] values;

	public LharRunnableWithConstructorParameter(Object... values)
	{
		this.values = values;
	}
}
