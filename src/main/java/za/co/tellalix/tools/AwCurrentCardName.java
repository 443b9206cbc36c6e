package za.co.tellalix.tools;

/**
 * An object shown as a wizard card; gives the card's title.
 */
public interface AwCurrentCardName
{
	String gextTitle();
}
