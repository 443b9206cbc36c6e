/*
 * Checks which decimal symbol fixDecimal puts in. decimalSymbol is static, so it is reset to
 * Default after each test.
 */
package za.co.tellalix.tools;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class LharSystemPropertyTest
{
	@After
	public void resetSymbol()
	{
		LharSystemProperty.decimalSymbol = LharSystemProperty.DecimalSymbolOption.Default;
	}

	@Test
	public void fixDecimalPutsTheChosenSymbol()
	{
		LharSystemProperty.decimalSymbol = LharSystemProperty.DecimalSymbolOption.Comma;
		// 21.5 + " C" yields 21.5 C, which the Comma option turns into 21,5 C.
		assertEquals("21,5 C", LharSystemProperty.fixDecimal(21.5 + " C"));
		LharSystemProperty.decimalSymbol = LharSystemProperty.DecimalSymbolOption.Period;
		assertEquals("12.5Pa", LharSystemProperty.fixDecimal(12.5 + "Pa"));
	}
}
