package za.co.tellalix.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the flag sets: a subclass only declares <code>public boolean FLAG;</code> fields.
 * The flags are reached by reflection, so clear, or, clone and toString work for every subclass.
 */
public abstract class LharState<T extends LharState<T>> implements Cloneable
{
	private static LharLogger logger = new LharLogger(LharState.class);

	private Field[] flagFields()
	{
		return getClass().getFields();
	}

	private static boolean isFlag(Field field)
	{
		return field.getType() == boolean.class && !Modifier.isStatic(field.getModifiers());
	}

	/**
	 * Sets every flag to false.
	 */
	public void clear()
	{
		try
		{
			for (Field field : flagFields())
				if (isFlag(field))
					field.setBoolean(this, false);
		}
		catch (IllegalAccessException e)
		{
			logger.writeSevere("Flag not reachable", e);
		}
	}

	/**
	 * Sets each flag that is set in other; flags already set stay set.
	 */
	@SuppressWarnings("unchecked")
	public T or(T other)
	{
		try
		{
			for (Field field : flagFields())
				if (isFlag(field) && field.getBoolean(other))
					field.setBoolean(this, true);
		}
		catch (IllegalAccessException e)
		{
			logger.writeSevere("Flag not reachable", e);
		}
		return (T) this;
	}

	/**
	 * A copy holding the same flags.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T clone()
	{
		try
		{
			return (T) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The names of the flags that are set, e.g. "connected inactive".
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			for (Field field : flagFields())
				if (isFlag(field) && field.getBoolean(this))
				{
					if (sb.length() > 0)
						sb.append(' ');
					sb.append(field.getName());
				}
		}
		catch (IllegalAccessException e)
		{
			logger.writeSevere("Flag not reachable", e);
		}
		return sb.toString();
	}
}
