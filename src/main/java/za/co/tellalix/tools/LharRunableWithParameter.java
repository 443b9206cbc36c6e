package za.co.tellalix.tools;

/**
 * A callback that is handed the values it works on when it is run.
 */
public interface LharRunableWithParameter
{
	void run(Object... values);
}
