package za.co.tellalix.tools;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Whether the user's locale measures in imperial units (Fahrenheit).
 */
public class UnitLocale
{
	private static final List<String> IMPERIAL_COUNTRIES = Arrays.asList("US", "LR", "MM");

	public static boolean isImperialLocale()
	{
		return IMPERIAL_COUNTRIES.contains(Locale.getDefault().getCountry());
	}
}
