package za.co.tellalix.mlm.app.frames.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.ResourceManager;

public class DatabaseLoggerTest
{
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void createsTheTrendDatabaseInTheLogFolderAndReadsBackAWallstatRow() throws Exception
	{
		String oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getAbsolutePath());
		// as Program.main sets them before the workspace is touched
		ResourceManager.iconAbsPath = "/za/co/tellalix/mlm/app/resources/icon/";
		ResourceManager.miscAbsPath = "/za/co/tellalix/mlm/app/resources/misc/";
		try
		{
			Workspace.workspace = new Workspace();
			DatabaseLogger dbLogger = new DatabaseLogger(null);
			assertNotNull(dbLogger.connection);
			assertTrue(new File(za.co.tellalix.mlm.app.Program.gextZipedLogFileDirectory(), Workspace.getDbName()).isDirectory());

			assertEquals(1, DatabaseLogger.updateTable(dbLogger.connection,
					"insert into WallStat (SERIALNR, CHANNEL, LOOP, SpaceTemp) values ('16000001', 1, 1, 23.5)"));
			ResultSet rs = DatabaseLogger.queryTable(dbLogger.connection, "select SERIALNR, SpaceTemp from WallStat");
			assertTrue(rs.next());
			assertEquals("16000001", rs.getString(1));
			assertEquals(23.5, rs.getDouble(2), 0.001);
			dbLogger.closeDB(dbLogger.connection);
		}
		finally
		{
			System.setProperty("user.home", oldHome);
			Workspace.workspace = null;
		}
	}
}
