package za.co.tellalix.tools;

/**
 * A reference to a value, so a method can replace the object it was handed.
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
}
