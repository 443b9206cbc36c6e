/*
 * Runs the File menu and project view jobs against real project files in a temporary folder. setUp
 * moves user.home into that folder and clears the documents folder field by reflection. It also
 * loads the debug log configuration and installs a fresh Workspace with access control and a live
 * Network, and tearDown closes any open project and undoes these changes. newProject creates a
 * project through Workspace.createProject, and section builds a named Section with a fixed
 * controller address. reload closes the open project and reads its file back, so saved state can
 * be checked. The tests save, reopen, copy, remove or draw sections and compare what comes back.
 */
package za.co.tellalix.mlm.app.services;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.UUID;
import java.util.zip.ZipFile;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.mlm.app.panels.projects.ProjectDialog;
import za.co.tellalix.mlm.app.panels.projects.ProjectPanel;
import za.co.tellalix.mlm.app.services.properties.ProjectProperties;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.LogConfiguration;
import za.co.tellalix.tools.ResourceManager;
import za.co.tellalix.tools.Ref;

/** The project file jobs of the File menu and the project view, through Workspace, Project and Section. */
public class ProjectFilesTest {

	/**
	 * A fresh folder for each test, deleted afterwards; it holds both the home folder and the
	 * project files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String oldHome;
	/**
	 * This test's workspace, also installed as the static Workspace.workspace.
	 */
	private Workspace ws;

	@Before
	public void setUp() throws Exception {
		// The workspace writes Workspace.xml under <documents>/Mlm/Settings: keep it in the temp folder.
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		// With the field null, the first test expects Workspace.xml under user.home/Mlm/Settings,
		// so the documents folder then follows the redirected home.
		setDocumentsFolder(null);
		ResourceManager.iconAbsPath = "/za/co/tellalix/mlm/app/resources/icon/";
		ResourceManager.miscAbsPath = "/za/co/tellalix/mlm/app/resources/misc/";
		// The configuration file path comes from Workspace and so lies under the redirected home.
		Workspace.debugLogConfiguration = LogConfiguration.load(Workspace.getDebugConfFileFullFileName());
		ws = new Workspace();
		Workspace.workspace = ws;
		ws.accessControl = new AccessControl();
		// The project view test expects this network to still hold no master controllers after a
		// section is opened.
		ws.liveNetwork = new Network(true);
	}

	@After
	public void tearDown() throws Exception {
		// The null check keeps tearDown from failing when no project was ever opened.
		if (ws.project != null) {
			ws.project.close();
		}
		Workspace.workspace = null;
		System.setProperty("user.home", oldHome);
		setDocumentsFolder(null);
	}

	private static void setDocumentsFolder(String folder) throws Exception {
		// The field is private and static, so it is set by reflection with a null receiver.
		Field f = LharSystemProperty.class.getDeclaredField("usersMyDocumentsFolder");
		f.setAccessible(true);
		f.set(null, folder);
	}

	private Project newProject(String name) throws Exception {
		Ref<String> err = new Ref<String>(null);
		Project project = ws.createProject(new File(tmp.getRoot(), name), true, false, new Ref<Boolean>(false), err);
		// When creation fails the project is null, and the error text in err becomes the assertion
		// message.
		assertNotNull(err.get(), project);
		return project;
	}

	private static Section section(String name, boolean connectable) {
		Section s = new Section(UUID.randomUUID());
		s.setName(name);
		s.connectable = connectable;
		s.masterControllerAddress.sextAddress("127.0.0.5");
		return s;
	}

	/** Closes the open project and reads its file back. */
	private Project reload() {
		// Closes the open project before Project.load reads its file, so the returned Project is a
		// separate object read from disk.
		ws.project.close();
		File file = new File(ws.lastProjectFullFilename);
		Ref<String> err = new Ref<String>(null);
		Project p = Project.load(file.getPath(), new Ref<Boolean>(false), err);
		assertNotNull(err.get(), p);
		return p;
	}

	@Test
	public void newProjectIsCopiedFromTheTemplateAndBecomesTheCurrentOne() throws Exception {
		Project project = newProject("Site");
		File file = new File(tmp.getRoot(), "Site.mlmp");
		try (ZipFile zip = new ZipFile(file)) {
			assertNotNull(zip.getEntry("mlm.prj"));
		}
		// Only the project's own file may appear in the target folder, with no template copy left
		// behind.
		assertFalse(new File(tmp.getRoot(), "template.mlmp").exists());
		assertSame(project, ws.project);
		assertEquals("Site.mlmp", project.name);
		assertEquals(file.getAbsolutePath(), ws.lastProjectFullFilename);
		assertTrue(new File(System.getProperty("user.home"), "Mlm/Settings/Workspace.xml").exists());
	}

	@Test
	public void addedSectionsAreSavedAndOpenAgain() throws Exception {
		Project project = newProject("Site");
		Section wing = section("Wing", false);
		Section room = section("Room 1", true);
		wing.sections.add(room);
		project.sections.add(wing);
		project.save(false);
		// The path is kept here because newProject("Other") replaces lastProjectFullFilename.
		File file = new File(ws.lastProjectFullFilename);
		newProject("Other");

		// Reopening the saved file makes it the current project again; the nested room must keep
		// its uuid and address.
		Project opened = ws.createProject(file, true, false, new Ref<Boolean>(false), new Ref<String>(null));
		assertSame(opened, ws.project);
		assertEquals("Wing", opened.sections.get(0).getName());
		assertFalse(opened.sections.get(0).connectable);
		Section openedRoom = opened.sections.get(0).sections.get(0);
		assertEquals(room.uuid, openedRoom.uuid);
		assertEquals("127.0.0.5", openedRoom.masterControllerAddress.getAddress());
	}

	@Test
	public void openingTheOpenProjectsFileKeepsTheOpenProject() throws Exception {
		Project project = newProject("Site");
		String file = ws.lastProjectFullFilename;
		// Opening the file of the project that is already open returns that same Project object
		// instead of loading a second one.
		assertSame(project, ws.createProject(new File(file), true, false, new Ref<Boolean>(false), new Ref<String>(null)));
		assertEquals(file, ws.lastProjectFullFilename);
	}

	@Test
	public void pastedSectionIsACopyWithItsOwnIdentity() throws Exception {
		newProject("Site");
		Section floor = section("Floor A", true);
		ws.sextSectionToCopy(floor);
		// The paste is a new object with a new uuid, but it keeps the controller address.
		Section copy = ws.gextCopyOfSection();
		assertNotSame(floor, copy);
		assertNotEquals(floor.uuid, copy.uuid);
		assertEquals("127.0.0.5", copy.masterControllerAddress.getAddress());
	}

	@Test
	public void removedSectionIsGoneFromTheSavedFile() throws Exception {
		Project project = newProject("Site");
		Section a = section("Floor A", true);
		Section b = section("Floor B", true);
		project.sections.add(a);
		project.sections.add(b);
		project.save(false);
		// b is also the section marked for copying, so removing it must clear curCopiedSection.
		ws.sextSectionToCopy(b);

		assertTrue(ws.sextRemoveProjectOrSection(b));
		assertNull(ws.curCopiedSection);
		// Since save is not called again after the removal, reading the file back shows that the
		// removal itself was written.
		Project saved = reload();
		assertEquals(1, saved.sections.size());
		assertEquals("Floor A", saved.sections.get(0).getName());
		// Closes the loaded copy; tearDown only closes ws.project.
		saved.close();
	}

	@Test
	public void saveProjectAsContinuesWithTheCopy() throws Exception {
		Project project = newProject("Site");
		project.sections.add(section("Floor A", true));
		project.save(false);
		File dest = new File(tmp.getRoot(), "Copy.mlmp");
		Ref<String> err = new Ref<String>(null);
		ws.copyProjectToDestination(new File(ws.lastProjectFullFilename), dest, err);
		// A null error means the copy succeeded.
		assertNull(err.get());

		Project copy = ws.createProject(dest, true, false, new Ref<Boolean>(false), err);
		// Opening the copy makes its path the workspace's last project file name.
		assertEquals(dest.getAbsolutePath(), ws.lastProjectFullFilename);
		assertEquals("Floor A", copy.sections.get(0).getName());
	}

	@Test
	public void openedProjectMovesToTheFrontOfTheRecentProjects() throws Exception {
		newProject("One");
		// Each call moves the name to the front without making a duplicate: One, then Two in front
		// of it, then One in front again, leaving two entries with One first.
		ws.sextLastProjectFullFileName(ws.lastProjectFullFilename);
		String one = ws.lastProjectFullFilename;
		newProject("Two");
		ws.sextLastProjectFullFileName(ws.lastProjectFullFilename);
		ws.sextLastProjectFullFileName(one);
		assertEquals(one, ws.recentProjects.get(0));
		assertEquals(2, ws.recentProjects.size());
	}

	@Test
	public void projectPropertiesAreSavedWithTheProject() throws Exception {
		Project project = newProject("Site");
		project.properties.updateFirmware = ProjectProperties.ActionOption.Never;
		project.save(false);
		Project saved = reload();
		assertEquals(ProjectProperties.ActionOption.Never, saved.properties.updateFirmware);
		saved.close();
	}

	@Test
	public void projectViewDrawsTheTreeAndOpensADoubleClickedFloorSection() throws Exception {
		Project project = newProject("Site");
		Section wing = section("Wing", false);
		Section room = section("Room 1", true);
		wing.sections.add(room);
		project.sections.add(wing);
		ProjectPanel panel = new ProjectPanel(null);
		// The tree is the view of the scroll pane that is the panel's first child.
		JTree tree = (JTree) ((JScrollPane) panel.getComponent(0)).getViewport().getView();

		// Drawing fills the tree: the root holds the project, its first child the wing, and the
		// wing's first child the room.
		ws.sextDrawProject(project);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		assertSame(project, root.getUserObject());
		DefaultMutableTreeNode wingNode = (DefaultMutableTreeNode) root.getChildAt(0);
		assertSame(wing, wingNode.getUserObject());
		assertSame(room, ((DefaultMutableTreeNode) wingNode.getChildAt(0)).getUserObject());

		// Giving the tree a size lets getPathBounds return the wing row's bounds without the tree
		// being shown.
		tree.setSize(300, 300);
		Rectangle r = tree.getPathBounds(new TreePath(wingNode.getPath()));
		// A press with a click count of 2, two pixels inside the wing's row, counts as a double
		// click.
		MouseEvent doubleClick = new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1);
		// Only the project view's listener: the tree UI's own one needs a display.
		for (MouseListener l : tree.getMouseListeners()) {
			// The name prefix also matches ProjectPanel's nested and anonymous classes, whose
			// names start with ProjectPanel$.
			if (l.getClass().getName().startsWith(ProjectPanel.class.getName())) {
				l.mousePressed(doubleClick);
			}
		}
		assertSame(wing, panel.getSelectedObject());
		assertSame(wing, project.gextOpenSection());
		// The opened wing was made with connectable false, and the live network must still hold no
		// master controllers.
		assertEquals(0, ws.liveNetwork.getMasterControllers().size());
	}

	@Test
	public void aFailedSaveKeepsTheSavedControllersForTheNextSave() throws Exception {
		Project project = newProject("Site");
		project.savedNetwork.addMasterController(new MasterController(), false, false);
		project.zip.close(); // the project file can no longer be written
		// The only check is that the controller count stays at 1; what save does with the write
		// failure is not examined.
		project.save(false);
		assertEquals(1, project.savedNetwork.getMasterControllers().size());
	}

	@Test
	public void aNameTheProjectDialogRejectsLeavesTheProjectsName() throws Exception {
		Project project = newProject("Site");
		ProjectDialog[] dialog = new ProjectDialog[1];
		// The dialog is built on the event thread, and the array carries the reference out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ProjectDialog(null, project));
		Field name = ProjectDialog.class.getDeclaredField("tfName");
		name.setAccessible(true);
		JTextField tfName = (JTextField) name.get(dialog[0]);
		// invokeLater rather than invokeAndWait, because the modal message that OK opens would
		// hold the event thread while this thread needs to go on and find it.
		SwingUtilities.invokeLater(() -> {
			tfName.setText("");
			dialog[0].getRootPane().getDefaultButton().doClick();
		});
		// OK shows a message about the empty name; it is closed as the user would
		JDialog message = null;
		// Polls every 50 ms for up to 10 seconds; if more than one JDialog is showing, the last
		// one found in a pass is taken.
		for (long end = System.currentTimeMillis() + 10000; message == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					message = (JDialog) w;
				}
			}
		}
		assertNotNull(message);
		SwingUtilities.invokeAndWait(message::dispose);
		// The empty task returns only after the events already queued on the event thread have
		// run, so the dialog has handled the closing before dialogResult is read.
		SwingUtilities.invokeAndWait(() -> { });
		// A cancel result and the unchanged name Site.mlmp show that the rejected empty name was
		// never applied.
		assertEquals(JOptionPane.CANCEL_OPTION, dialog[0].dialogResult);
		assertEquals("Site.mlmp", project.name);
	}
}
