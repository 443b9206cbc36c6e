/*
 * Checks what the debug log panel shows and how it behaves against a real log folder under a
 * temporary home directory. setUp sets the resource paths and points user.home at that folder, and
 * tearDown puts the old value back. Most tests write one program log line with writeProgramLog,
 * build a DebugLogPanel and call setFile. They then check the shown text, the count of open file
 * descriptors, or only that nothing is thrown. The last one instead attaches a Handler to the
 * logger named after LharLogOutputStream and checks that a printed line reaches it.
 */
package za.co.tellalix.mlm.app.panels.logging;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import za.co.tellalix.mlm.app.Program;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogOutputStream;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.ResourceManager;

import com.sun.management.UnixOperatingSystemMXBean;

public class DebugLogPanelTest
{
	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards; its root becomes
	 * user.home.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * Holds the user.home value from before setUp, so tearDown can restore it for later tests in
	 * the same JVM.
	 */
	private String oldHome;

	@Before
	public void setUp()
	{
		// as Program.main sets them before the workspace is touched
		ResourceManager.iconAbsPath = "/za/co/tellalix/mlm/app/resources/icon/";
		ResourceManager.miscAbsPath = "/za/co/tellalix/mlm/app/resources/misc/";
		oldHome = System.getProperty("user.home");
		// System properties are JVM-wide, so everything that reads user.home sees the temporary
		// folder until tearDown.
		System.setProperty("user.home", home.getRoot().getAbsolutePath());
	}

	@After
	public void tearDown()
	{
		System.setProperty("user.home", oldHome);
	}

	/** Writes one line of the program's log into its log folder. */
	private static void writeProgramLog() throws Exception
	{
		File logDir = new File(Workspace.getMlmLogDirectoryFfn());
		// mkdirs does nothing when the folder already exists, and its result is not checked.
		logDir.mkdirs();
		// The message text here is what the first test looks for in the panel.
		Files.write(new File(logDir, "mlm.log.0").toPath(), "2026-01-01 10:00:00.000 INFO Workspace.save - saved\n".getBytes());
	}

	@Test
	public void showsTheProgramsLogFromTheLogFolder() throws Exception
	{
		writeProgramLog();
		// the program makes its log folder at start; the panel writes its filtered copy there
		new File(Program.gextZipedLogFileDirectory()).mkdirs();
		DebugLogPanel panel = new DebugLogPanel(null);
		panel.setFile();
		// Assumes the panel's second child is the scroll pane that holds the JTextArea; a
		// different layout in DebugLogPanel breaks this cast.
		JTextArea text = (JTextArea) ((JScrollPane) panel.getComponent(1)).getViewport().getView();
		assertTrue(text.getText(), text.getText().contains("Workspace.save - saved"));
	}

	@Test
	public void refreshingTheLogDoesNotKeepFilesOpen() throws Exception
	{
		writeProgramLog();
		new File(Program.gextZipedLogFileDirectory()).mkdirs();
		DebugLogPanel panel = new DebugLogPanel(null);
		// This cast only works on a JVM that provides the com.sun.management Unix bean; elsewhere
		// it throws ClassCastException.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long before = os.getOpenFileDescriptorCount();
		// one refresh per timer tick
		for (int i = 0; i < 50; i++)
			panel.setFile();
		// With 50 refreshes, a single file left open per setFile would raise the count by about
		// 50, far above the allowed 9.
		assertTrue(os.getOpenFileDescriptorCount() - before < 10);
	}

	@Test
	public void refreshWithoutTheProgramsLogFolderDoesNotThrow() throws Exception
	{
		// the program's log folder was never made, so the filtered copy can not be written
		Field documents = LharSystemProperty.class.getDeclaredField("usersMyDocumentsFolder");
		documents.setAccessible(true);
		// Kept so the finally block restores the shared static field even if setFile throws.
		Object oldDocuments = documents.get(null);
		documents.set(null, new File(home.getRoot(), "Documents").getPath());
		try
		{
			writeProgramLog();
			// There is no assertion: the test passes as long as no exception escapes.
			new DebugLogPanel(null).setFile();
		}
		finally
		{
			documents.set(null, oldDocuments);
		}
	}

	@Test
	public void aLineThatTheProgramPrintsReachesItsLog() throws Exception
	{
		// in file mode the program's System.out and System.err print into LharLogOutputStream
		List<String> logged = new CopyOnWriteArrayList<String>();
		// Keeps only each record's raw message; a CopyOnWriteArrayList makes records published
		// from another thread visible when the list is read.
		Handler handler = new Handler()
		{
			public void publish(LogRecord record) { logged.add(record.getMessage()); }
			public void flush() { }
			public void close() { }
		};
		Logger logger = Logger.getLogger(LharLogOutputStream.class.getName());
		logger.addHandler(handler);
		try
		{
			// Autoflush makes println flush at once, so the line reaches the stream while the
			// handler is still attached.
			new PrintStream(new LharLogOutputStream(), true).println("java.io.IOException: Connection refused");
		}
		finally
		{
			// Removed in finally so the handler does not go on collecting records in later tests.
			logger.removeHandler(handler);
		}
		// Expects the printed text inside single quotes within a record's message; the joined list
		// also serves as the failure message.
		assertTrue(logged.toString(), logged.toString().contains("'java.io.IOException: Connection refused'"));
	}
}
