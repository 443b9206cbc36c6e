/*
 * Runs LharOperatorRunner commands on mixed values and checks both the text result and the error
 * flag.
 */
package za.co.tellalix.tools;

import static org.junit.Assert.*;

import org.junit.Test;

import za.co.tellalix.tools.LharOperatorRunner.OperatorCmd;

public class LharOperatorRunnerTest {

	private static String run(OperatorCmd cmd, Ref<Boolean> error, Object... values) {
		return LharOperatorRunner.runCmd(cmd, error, values);
	}

	@Test
	public void equalAndStraightHandValuesOn() {
		Ref<Boolean> error = new Ref<>(false);
		// Equal joins its values with single spaces, and Straight returns its one value as text.
		assertEquals("true 5 x", run(OperatorCmd.Equal, error, true, 5, "x"));
		assertEquals("3.5", run(OperatorCmd.Straight, error, 3.5));
		assertFalse(error.get());
	}

	@Test
	public void compareTakesPairsIgnoringCase() {
		Ref<Boolean> error = new Ref<>(false);
		// Values are compared in pairs, so 5 matches "5"; a single unequal pair makes the whole
		// result false.
		assertEquals("true", run(OperatorCmd.Compare, error, "ABC", "abc", 5, "5"));
		assertEquals("false", run(OperatorCmd.Compare, error, "a", "a", 1, 2));
		assertFalse(error.get());
	}

	@Test
	public void greaterThanIsStrictPerPair() {
		Ref<Boolean> error = new Ref<>(false);
		// Strings are taken as numbers here, "1d" included, and every pair must be strictly
		// greater.
		assertEquals("true", run(OperatorCmd.GreaterThan, error, 6, 5, "2.5", "1d"));
		assertEquals("false", run(OperatorCmd.GreaterThan, error, 5, 5));
		assertFalse(error.get());
	}

	@Test
	public void unsuitableArgumentsSetErrorFlag() {
		Ref<Boolean> error = new Ref<>(false);
		// An odd count, a non-number or a null each give null and set the flag, and each case
		// starts with a fresh Ref.
		assertNull(run(OperatorCmd.Compare, error, 1, 2, 3));
		assertTrue(error.get());

		error = new Ref<>(false);
		assertNull(run(OperatorCmd.GreaterThan, error, "abc", 1));
		assertTrue(error.get());

		error = new Ref<>(false);
		assertNull(run(OperatorCmd.Equal, error, "a", null));
		assertTrue(error.get());
	}
}
