/*
 * Joins each int as at least two uppercase hex digits, separated by spaces. Wider values keep all
 * their digits, e.g. 256 gives "100".
 */
package za.co.tellalix.tools;

/**
 * Values as hex text.
 */
public class HexFormatter
{
	/**
	 * E.g. {1, 255} gives "01 FF".
	 */
	public static String getHexIntStr(int[] values)
	{
		if (values == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int value : values)
		{
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(String.format("%02X", value));
		}
		return sb.toString();
	}
}
