package za.co.tellalix.bacs.net.data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import za.co.tellalix.tools.LharLogger;

public class DecimalFormatDefinition {

	private static LharLogger logger = new LharLogger(DecimalFormatDefinition.class);

	public String pattern = "#,###,###,###";
	public char groupSeperator = ',';

	public DecimalFormatDefinition(String pattern, char groupSeperator) {
		this.pattern = pattern;
		this.groupSeperator = groupSeperator;
	}

	/**
	 * A new formatter is built on each call because DecimalFormat is not thread-safe. Only the
	 * grouping separator is overridden; the other symbols follow the default locale.
	 */
	public DecimalFormat getDecimalFormatter() {

		// set the grouping separator explicitly so it doesn't depend on the locale
		DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols();
		unusualSymbols.setGroupingSeparator(this.groupSeperator);
		DecimalFormat df = new DecimalFormat(pattern, unusualSymbols);
		return df;
	}

	/**
	 * Format a number as a string
	 * 
	 * @param value
	 *            number
	 * @return formatted string
	 */
	public String getFormattedNumberString(double value) {
		// With the default pattern, 1234567.6 gives "1,234,568", because no fraction digits are
		// kept.
		String formattedValue = getDecimalFormatter().format(value);
		return formattedValue;
	}

	/**
	 * Get a number from its string equivalent
	 * 
	 * @param strValue
	 *            formatted number as string
	 * @return Number, or -1 if the string can't be parsed
	 */
	public Number getNumberFromFormattedString(String strValue) {
		// A parsed "-1" and a failure return the same value. parse also accepts a valid prefix, so
		// "12abc" gives 12.
		Number number = -1;
		try {
			number = getDecimalFormatter().parse(strValue);
		} catch (ParseException e) {
			logger.writeSevere("getNumberFromFormattedString", e);
		}
		return number;
	}
}
