package za.co.tellalix.tools;

/**
 * Format checks of entered text.
 */
public class LharFormatChecker
{
	/**
	 * True if text is exactly length digits.
	 */
	public static boolean isNumeric(String text, int length)
	{
		return text != null && text.length() == length && text.chars().allMatch(c -> c >= '0' && c <= '9');
	}
}
