/*
 * Checks that fpingMultiple marks each address from its own replies, using two loopback addresses
 * where one is a prefix of the other.
 */
package za.co.tellalix.tools;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.util.ArrayList;

import org.junit.Test;

/** The network diagnostics ping of several addresses with one Fping (on PATH, see README). */
public class LharNetworkTest {

	@Test
	public void addressIsNotCountedWithTheRepliesOfALongerOne() {
		assumeTrue("Fping on PATH", LharNetwork.fping("127.0.0.1", 1, 100, 32));
		PingData shorter = new PingData("127.0.0.1");
		PingData longer = new PingData("127.0.0.10");
		ArrayList<PingData> pingDatas = new ArrayList<PingData>();
		pingDatas.add(shorter);
		pingDatas.add(longer);
		LharNetwork.fpingMultiple(pingDatas, 1, 100, 32, 1000);
		assertTrue(longer.pingWasSuccessful);
		assertTrue(shorter.pingWasSuccessful);
	}
}
