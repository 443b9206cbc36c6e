/*
 * Checks the first two lines of the prompt. The four arguments fill %s, %.2f, %s and %.2f in
 * order, so 35.0 prints as '35.00' and 36.05 as '36.05'. The bundle strings supply the words in
 * between.
 */
package za.co.tellalix.mlm.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** File > Update Config File: MlmFrame.doMlmDataDescCheckAndUpdate's prompt, formatted from the shipped bundle as the method does. */
public class UpdateConfigFileMessageTest {

	@Test
	public void promptOfAnotherVersionNamesBothVersions() {
		String warnMsg = String.format(Messages.getString("MlmFrame.196") + " '%.2f' " + Messages.getString("MlmFrame.198") +
				"\r\nThe current %s" + Messages.getString("MlmFrame.201") + " '%.2f'.\r\n" + Messages.getString("MlmFrame.202") + " \r\n" + Messages.getString("MlmFrame.204"),
				Messages.getString("MlmFrame.193"), 35.0, Messages.getString("MlmFrame.195"), 36.05);
		assertTrue(warnMsg, warnMsg.startsWith("This program has the custom version '35.00' configuration file.\r\n"
				+ "The current custom configuration file on this computer is '36.05'.\r\n"));
	}
}
