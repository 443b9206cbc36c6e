package za.co.tellalix.mlm.app.wizards.factoryTester.lhaTester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.ResultSet;
import java.util.Random;

import org.junit.Test;

import za.co.tellalix.mlm.app.wizards.factoryTester.LhaTestObject;
import za.co.tellalix.tools.Ref;

/** The LHA tester's database as its dialog opens and writes it. */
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

	/**
	 * A new board is stored with its result, and a second Go with its serial retests it: the insert
	 * reports the stored serial and the row's test count grows. Against the MariaDB on this machine's
	 * loopback address that .ci/run starts with the tester's schema (LhaTester.sql) loaded.
	 */
	@Test
	public void aStoredBoardIsRetestedAndItsTestCountGrows() throws Exception
	{
		LhaTestObject lhaTestObject = new LhaTestObject();
		lhaTestObject.dbServer = "//" + InetAddress.getLoopbackAddress().getHostAddress() + "/";
		lhaTestObject.serialNumber = String.valueOf(10000000 + new Random().nextInt(90000000));
		String serial = lhaTestObject.serialNumber;
		String scheme = lhaTestObject.getDbScheme();
		DataBase db = new DataBase(lhaTestObject.productCode.toString(), lhaTestObject.dbServer + scheme + "?", scheme, "dbuser");
		assertNull(db.open());

		Ref<String> error = new Ref<String>("");
		assertEquals(0, db.insert(serial, lhaTestObject.getHwVersionStr(), lhaTestObject.operator, lhaTestObject.getNodeTypeInt(), error));
		db.setFirmwareVersion(serial, "06.14");
		db.setPassFieldsAndMore(serial, null, false, "Ann");
		assertEquals(-1, db.insert(serial, lhaTestObject.getHwVersionStr(), lhaTestObject.operator, lhaTestObject.getNodeTypeInt(), error));
		db.setPassFieldsAndMore(serial, null, true, "Bob");

		ResultSet row = db.select(serial);
		assertTrue(row.next());
		assertEquals(2, row.getInt("testCnt"));
		assertEquals("Bob", row.getString("operator"));
		assertEquals("06.14", row.getString("fwVer"));
		assertTrue(db.checkIfTestSucceeded(serial));
	}
}
