/*
 * Drives the program's start-up path headlessly under a temporary user.home. One test sets the
 * resource paths, the release and the debug log configuration, builds the workspace, and then
 * calls MlmFrame's private setMlmDataDescription by reflection to check what the main window would
 * read. The other test calls Program's private doAppOpenCheck against an empty port file.
 * user.home is restored after each test so that later tests see the real home.
 */
package za.co.tellalix.mlm.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.mlm.app.dialogs.SdoOnOff.SdoData;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.settings.Other;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWrite;
import za.co.tellalix.tools.LharSingleInstance;
import za.co.tellalix.tools.LharVersion;
import za.co.tellalix.tools.LogConfiguration;
import za.co.tellalix.tools.ResourceManager;
import za.co.tellalix.tools.Ref;

/** The start on a fresh home, as Program.main and MlmFrame.init build the model, without windows. */
public class ProgramStartTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	/**
	 * Captured when the instance is built, before any test changes it. JUnit builds a new instance
	 * for each test, so each test restores the value it found.
	 */
	private final String userHome = System.getProperty("user.home");

	@After
	public void restoreUserHome() {
		System.setProperty("user.home", userHome);
	}

	@Test
	public void freshHomeGetsTheWorkspaceAndTheModelOfTheMainWindow() throws Exception {
		// Set before any AWT class is used, so the frame code called below runs without a display.
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", home.getRoot().getPath());
		ResourceManager.iconAbsPath = "/za/co/tellalix/mlm/app/resources/icon/";
		ResourceManager.miscAbsPath = "/za/co/tellalix/mlm/app/resources/misc/";
		Workspace.release = new LharVersion("9.00");
		Workspace.debugLogConfiguration = LogConfiguration.load(Workspace.getDebugConfFileFullFileName());

		Ref<Boolean> moreRamNeeded = new Ref<Boolean>(false);
		Ref<String> startUpError = new Ref<String>(null);
		Ref<String> loadError = new Ref<String>(null);
		// The Refs are outputs: initWorkspace reports a start-up error through startUpError, which
		// must stay null here.
		Workspace.initWorkspace(moreRamNeeded, startUpError, loadError, null);
		assertNull(startUpError.get());
		assertTrue(new File(Program.getSettingsDirectory(), "Workspace.xml").isFile());
		assertNotNull(Workspace.workspace.accessControl);

		// without custom configurations MlmFrame takes the description packed with the program
		assertFalse(Workspace.workspace.isCustomConfigurationsInUse());
		// The method is private and static, so it is reached by reflection and invoked with a null
		// receiver and a null parent frame.
		Method setMlmDataDescription = MlmFrame.class.getDeclaredMethod("setMlmDataDescription", JFrame.class);
		setMlmDataDescription.setAccessible(true);
		setMlmDataDescription.invoke(null, (JFrame) null);
		assertEquals(Workspace.gextAppMlmDataDescription().version, SdoHelper.getMlmDataDescription().version);
		// MlmFrame.setFlowCoefBytes reads it through FlowConstTable, a frame that needs a display
		assertNotNull(ResourceManager.getInputStream(Workspace.getDiskFlowCsvCoefFileName()));
		Workspace.workspace.visibleSdos.hideAllThatIsNotInList();
		assertNotNull(ConfigurationWrite.loadNodeTypes(null));
		// the Configure Visible SDOs dialog looks every listed SDO up in the description
		for (SdoData sdo : Workspace.workspace.visibleSdos.getSdos()) {
			assertNotNull(sdo.nodeType + "/" + sdo.sdoIndex, SdoHelper.getSdo(sdo.nodeType, sdo.sdoIndex));
		}

		// the first-run flow unit prompt sets a case of the description by the unit's name
		Workspace.workspace.sextFlowUnitScaler(Other.FlowUnit.CubicFeetPerMinute);
		assertEquals("CFM", Workspace.workspace.gextFlowUnit());
	}

	@Test
	public void emptyPortFileGetsANewPortAndTheStartGoesOn() throws Exception {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", home.getRoot().getPath());
		// An empty port.txt in the settings directory is the case under test. doAppOpenCheck must
		// still open its socket and write that socket's port back into the file.
		File portFile = new File(Program.getSettingsDirectory(), "port.txt");
		portFile.createNewFile();
		Method doAppOpenCheck = Program.class.getDeclaredMethod("doAppOpenCheck");
		doAppOpenCheck.setAccessible(true);
		try {
			doAppOpenCheck.invoke(null);
			assertEquals(LharSingleInstance.socket.getLocalPort(), Integer.parseInt(new String(Files.readAllBytes(portFile.toPath()))));
		} finally {
			// Closed in finally and guarded for null, so a failing check does not leave the port
			// held for later tests.
			if (LharSingleInstance.socket != null) {
				LharSingleInstance.socket.close();
			}
		}
	}
}
