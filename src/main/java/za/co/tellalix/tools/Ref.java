package za.co.tellalix.tools;

/**
 * The older callers' name for r: a reference to a value, so a method can replace the object it was
 * handed (get/set instead of g/s).
 */
public class Ref<T> extends r<T>
{
	public Ref(T value)
	{
		super(value);
	}

	public T get()
	{
		return g();
	}

	public void set(T value)
	{
		s(value);
	}
}
