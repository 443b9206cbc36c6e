package za.co.tellalix.mlm.app.wizards.factoryTester.lhaTester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import za.co.tellalix.mlm.app.wizards.factoryTester.LhaTestObject;

/** Job 10.4: the LHA tester's database as its dialog opens it, on a loopback port where no server listens. */
public class DataBaseTest
{
	@Test
	public void openWithoutServerGivesTheErrorTheDialogOffersToContinueWithout() throws Exception
	{
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = free.getLocalPort();
		}
		LhaTestObject lhaTestObject = new LhaTestObject();
		lhaTestObject.dbServer = "//" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/";
		String scheme = lhaTestObject.getDbScheme();
		assertEquals("bt", scheme);

		DataBase db = new DataBase(lhaTestObject.productCode.toString(), lhaTestObject.dbServer + scheme + "?", scheme, "dbuser");
		String err = db.open();
		assertNotNull(err);
		assertTrue(err, err.startsWith("SQLException: Communications link failure"));
	}
}
