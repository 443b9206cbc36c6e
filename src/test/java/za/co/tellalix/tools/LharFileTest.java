/*
 * Exercises LharFile's static helpers on files in a JUnit temporary folder: backup and restore,
 * copying a class-path resource, names and extensions, file-name validation and size-capped
 * appending.
 */
package za.co.tellalix.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LharFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void backupIntoBackupFolderAndRestore() throws Exception {
		File ws = new File(tmp.getRoot(), "Workspace.xml");
		write(ws, "good");
		LharFile.backupFileIntoBackupFolder(ws.getPath());
		// The backup goes into a backup folder beside the file and keeps the same name.
		assertEquals("good", read(new File(new File(tmp.getRoot(), "backup"), "Workspace.xml")));

		write(ws, "broken");
		assertTrue(LharFile.copyBackupFileOverOriginal(ws.getPath()));
		assertEquals("good", read(ws));
		assertFalse(LharFile.copyBackupFileOverOriginal(new File(tmp.getRoot(), "none.xml").getPath()));
	}

	@Test
	public void copyFileFromUrlCopiesClassPathResourceAndOverwritesOnlyWhenAsked() throws Exception {
		// miscAbsPath is static and shared by every test, which is why it is restored in the
		// finally block.
		String old = ResourceManager.miscAbsPath;
		ResourceManager.miscAbsPath = "/za/co/tellalix/tools/";
		try {
			File dir = tmp.newFolder("settings");
			// LharFile.class itself serves as the resource, because it is on the class path in
			// this package.
			LharFile.copyFileFromUrl("LharFile.class", dir.getPath());
			File copied = new File(dir, "LharFile.class");
			assertTrue(copied.length() > 0);

			write(copied, "user edit");
			// With false as the last argument an existing file is left untouched, whereas the
			// two-argument form overwrites it.
			LharFile.copyFileFromUrl(null, "LharFile.class", dir.getPath(), false);
			assertEquals("user edit", read(copied));
			LharFile.copyFileFromUrl("LharFile.class", dir.getPath());
			assertNotEquals("user edit", read(copied));

			LharFile.copyFileFromUrl("noSuchResource.xml", dir.getPath());
			assertFalse(new File(dir, "noSuchResource.xml").exists());
		} finally {
			ResourceManager.miscAbsPath = old;
		}
	}

	@Test
	public void extensionsAndNames() {
		// The extension comes back lower-cased, and a name without a dot gives the empty string.
		assertEquals("mcu", LharFile.getExtension(new File("a/BW2011-V06.06K.MCU")));
		assertEquals("", LharFile.getExtension(new File("a/noext")));
		assertEquals("c:/p/proj", LharFile.removeExtension("c:/p/proj.mlmp"));
		assertEquals("mlmDataDescription", LharFile.getFileNameWithoutExtension("/s/mlmDataDescription.xml"));
		// Only the base name changes while the folder and extension stay, and File gives the
		// expected path the platform's separators.
		assertEquals(new File("/s/flag.txt").getPath(), LharFile.generateRenamedFfn("/s/emailException.txt", "flag"));
	}

	@Test
	public void fileNameValidation() {
		Ref<String> err = new Ref<>(null);
		Ref<String> bad = new Ref<>(null);
		assertTrue(LharFile.isValidFileName("Floor 1", err, new char[0]));
		assertFalse(LharFile.isValidFileName("Floor:1", err, bad));
		// The offending character comes back through bad, and a message comes back through err.
		assertEquals(":", bad.get());
		assertNotNull(err.get());
		assertFalse(LharFile.isValidFileName("a#b", err, new char[] { '#' }));
		assertEquals("Floor1", LharFile.removeInvalidCharacters("Floor:1"));
	}

	@Test
	public void appendStopsAtMaxSize() throws Exception {
		File f = new File(tmp.getRoot(), "q.txt");
		assertTrue(LharFile.appendToTextFile(f.getPath(), "abc", 5));
		// abc takes the file to 3 characters; adding def would make 6, past the limit of 5, so the
		// append is refused and the file keeps abc.
		assertFalse(LharFile.appendToTextFile(f.getPath(), "def", 5));
		assertEquals("abc", LharFile.readFile(f.getPath()));
	}
}
