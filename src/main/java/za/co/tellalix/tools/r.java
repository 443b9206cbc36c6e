package za.co.tellalix.tools;

/**
 * A reference to a value: lets a method hand a result back through a parameter
 * (<code>g()</code> reads it, <code>s(v)</code> sets it).
 */
public class r<T>
{
	private T value;

	public r(T value)
	{
		this.value = value;
	}

	public T g()
	{
		return value;
	}

	public void s(T value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
