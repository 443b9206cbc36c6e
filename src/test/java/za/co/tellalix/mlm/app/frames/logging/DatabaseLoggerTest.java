/*
 * Opens the Derby trend database under a temporary user.home and checks what it stores and
 * exports. The tests cover a wall stat row read back, two exports by zone of sixteen diffuser
 * loops on one channel, and a diffuser with serial 00 left out of the export. Each test gets a new
 * workspace and DatabaseLogger. Afterwards the connection is closed, and user.home and the static
 * workspace are put back.
 */
package za.co.tellalix.mlm.app.frames.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.ProgressMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.ResourceManager;

public class DatabaseLoggerTest
{
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private String oldHome;
	private DatabaseLogger dbLogger;

	@Before
	public void openTheTrendDatabaseInAFreshHome()
	{
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getAbsolutePath());
		// as Program.main sets them before the workspace is touched
		ResourceManager.iconAbsPath = "/za/co/tellalix/mlm/app/resources/icon/";
		ResourceManager.miscAbsPath = "/za/co/tellalix/mlm/app/resources/misc/";
		Workspace.workspace = new Workspace();
		new org.apache.derby.jdbc.EmbeddedDriver(); // boots Derby again after an earlier test's closeDB shut it down
		dbLogger = new DatabaseLogger(null);
	}

	@After
	public void closeTheTrendDatabase()
	{
		dbLogger.closeDB(dbLogger.connection);
		System.setProperty("user.home", oldHome);
		Workspace.workspace = null;
	}

	@Test
	public void createsTheTrendDatabaseInTheLogFolderAndReadsBackAWallstatRow() throws Exception
	{
		assertNotNull(dbLogger.connection);
		assertTrue(new File(za.co.tellalix.mlm.app.Program.gextZipedLogFileDirectory(), Workspace.getDbName()).isDirectory());

		// updateTable returns the count of rows changed, which is 1 for a single insert.
		assertEquals(1, DatabaseLogger.updateTable(dbLogger.connection,
				"insert into WallStat (SERIALNR, CHANNEL, LOOP, SpaceTemp) values ('16000001', 1, 1, 23.5)"));
		ResultSet rs = DatabaseLogger.queryTable(dbLogger.connection, "select SERIALNR, SpaceTemp from WallStat");
		assertTrue(rs.next());
		assertEquals("16000001", rs.getString(1));
		assertEquals(23.5, rs.getDouble(2), 0.001);
	}

	@Test
	public void twoExportsOfTheLoopsOfAChannelGiveEachLoopItsOwnRows() throws Exception
	{
		// a leaked result set is only freed when Derby's own GC before a failed drop finalizes it in time,
		// so the channel's 16 loops give the drops enough chances to fail
		PreparedStatement insert = dbLogger.connection.prepareStatement(
				"insert into Diffuser (SERIALNR, CHANNEL, LOOP, FLOW, ENTRY_DATE) values (?, 1, ?, ?, ?)");
		// Each loop gets two rows, at seconds 0 and 5, with flow 100*loop+second. For example,
		// loop 3 has serial 17000103 and flows 300 and 305, both inside the 09:00 to 11:00 export
		// window.
		for (int loop = 0; loop < 16; loop++)
		{
			for (int second = 0; second < 10; second += 5)
			{
				insert.setString(1, String.valueOf(17000100 + loop));
				insert.setInt(2, loop);
				insert.setInt(3, 100 * loop + second);
				insert.setString(4, "2020-01-01 10:00:0" + second);
				insert.executeUpdate();
			}
		}
		String[] exports = new String[2];
		for (int i = 0; i < exports.length; i++)
		{
			File txt = home.newFile();
			ProgressMonitor pm = new ProgressMonitor(null, "", "", 0, 100);
			// The popup delay is pushed to the maximum so the monitor never tries to show a window
			// during the test.
			pm.setMillisToDecideToPopup(Integer.MAX_VALUE);
			assertTrue(dbLogger.exportAccordingToZone(dbLogger.connection, txt.getPath(), "2020-01-01 09:00:00", "2020-01-01 11:00:00", pm));
			exports[i] = new String(Files.readAllBytes(txt.toPath()));
		}
		// Splitting on the block header gives one empty leading piece plus one piece per loop,
		// hence 17 pieces for 16 loops.
		String[] blocks = exports[0].split("Export Channel: 1 Loop: ");
		assertEquals(17, blocks.length);
		for (int loop = 0; loop < 16; loop++)
		{
			String block = blocks[loop + 1];
			String serial = String.valueOf(17000100 + loop);
			// Each block must begin with its loop number and a line break. It must hold its serial
			// followed by channel 1.0 and the loop as a double, and it must hold the 5-second
			// row's flow, for example 305.0 for loop 3.
			assertTrue(block, block.startsWith(loop + "\r\n") && block.contains(serial + "\t1.0\t" + loop + ".0\t") && block.contains("\t" + (100 * loop + 5) + ".0\t"));
			// With the block's own serial removed, no other 170001 serial may remain, so rows of
			// one loop cannot appear in another loop's block.
			assertFalse(block, block.replace(serial, "").contains("170001"));
		}
		// The second export must be identical to the first, so the first run left nothing behind
		// that changes a rerun.
		assertEquals(exports[0], exports[1]);
	}

	@Test
	public void aDiffuserWithSerial00IsLeftOutAndTheNextDiffuserOfTheLoopIsExported() throws Exception
	{
		assertEquals(1, DatabaseLogger.updateTable(dbLogger.connection,
				"insert into Diffuser (SERIALNR, CHANNEL, LOOP, FLOW, ENTRY_DATE) values ('00', 2, 3, 11, '2020-01-01 10:00:00')"));
		assertEquals(1, DatabaseLogger.updateTable(dbLogger.connection,
				"insert into Diffuser (SERIALNR, CHANNEL, LOOP, FLOW, ENTRY_DATE) values ('17000200', 2, 3, 22, '2020-01-01 10:00:00')"));
		File txt = home.newFile();
		ProgressMonitor pm = new ProgressMonitor(null, "", "", 0, 100);
		pm.setMillisToDecideToPopup(Integer.MAX_VALUE);
		assertTrue(dbLogger.exportAccordingToZone(dbLogger.connection, txt.getPath(), "2020-01-01 09:00:00", "2020-01-01 11:00:00", pm));
		String export = new String(Files.readAllBytes(txt.toPath()));
		// The loop's other diffuser must still be written, with channel 2.0 and loop 3.0, while
		// the 00 row leaves no trace in the output.
		assertTrue(export, export.contains("17000200\t2.0\t3.0\t"));
		assertFalse(export, export.contains("_00"));
	}
}
