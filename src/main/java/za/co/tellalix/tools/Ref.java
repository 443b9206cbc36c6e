package za.co.tellalix.tools;

/**
 * A reference to a value: lets a method hand a result back through a parameter
 * (<code>get()</code> reads it, <code>set(v)</code> sets it).
 */
public class Ref<T>
{
	private T value;

	public Ref(T value)
	{
		this.value = value;
	}

	public T get()
	{
		return value;
	}

	public void set(T value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
