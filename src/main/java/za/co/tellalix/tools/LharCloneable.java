package za.co.tellalix.tools;

/**
 * Objects the editors can copy (clone) and build fresh from a template (createNew).
 */
public interface LharCloneable
{
	Object clone();

	<T> Object createNew(T value, boolean clearSubLists);
}
