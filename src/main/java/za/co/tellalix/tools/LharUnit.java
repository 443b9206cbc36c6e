package za.co.tellalix.tools;

/**
 * Rounding of measured values for display.
 */
public class LharUnit
{
	/** Rounds to the nearest half degree. */
	public static double roundFahrenheit0_5(double value)
	{
		return Math.round(value * 2) / 2.0;
	}

	public static double round0Point1(double value)
	{
		return Math.round(value * 10) / 10.0;
	}

	public static double round0Point01(double value)
	{
		return Math.round(value * 100) / 100.0;
	}
}
