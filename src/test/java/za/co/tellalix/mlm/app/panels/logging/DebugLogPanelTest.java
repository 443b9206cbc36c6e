package za.co.tellalix.mlm.app.panels.logging;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import za.co.tellalix.mlm.app.Program;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.ResourceManager;

public class DebugLogPanelTest
{
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void showsTheProgramsLogFromTheLogFolder() throws Exception
	{
		String oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getAbsolutePath());
		// as Program.main sets them before the workspace is touched
		ResourceManager.iconAbsPath = "/za/co/tellalix/mlm/app/resources/icon/";
		ResourceManager.miscAbsPath = "/za/co/tellalix/mlm/app/resources/misc/";
		try
		{
			File logDir = new File(Workspace.getMlmLogDirectoryFfn());
			logDir.mkdirs();
			// the program makes its log folder at start; the panel writes its filtered copy there
			new File(Program.gextZipedLogFileDirectory()).mkdirs();
			Files.write(new File(logDir, "mlm.log.0").toPath(), "2026-01-01 10:00:00.000 INFO Workspace.save - saved\n".getBytes());
			DebugLogPanel panel = new DebugLogPanel(null);
			panel.setFile();
			JTextArea text = (JTextArea) ((JScrollPane) panel.getComponent(1)).getViewport().getView();
			assertTrue(text.getText(), text.getText().contains("Workspace.save - saved"));
		}
		finally
		{
			System.setProperty("user.home", oldHome);
		}
	}
}
