package za.co.tellalix.tools;

/**
 * An object that a filtered list matches by the text it returns.
 */
public interface FilterString
{
	String getFilterString();
}
