/*
 * Prints 1212 with a two-digit grouping pattern and ':' as the separator, giving 12:12.
 */
package za.co.tellalix.bacs.net.data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class LharFormatterTestApp {

	public static void main(String[] args) {
		DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols();
		
		unusualSymbols.setGroupingSeparator(':');		
		// Grouping size is the count of digits after the last comma in the pattern, here 2.
		DecimalFormat df2 = new DecimalFormat("##,##", unusualSymbols);		
		double dd = 1212d;		
		System.out.println(df2.format(dd));
	}

}
