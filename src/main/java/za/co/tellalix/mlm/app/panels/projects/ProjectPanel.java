/*
 * Shows the workspace's current project as a Swing tree of nested sections and runs the project
 * and section dialogs that Workspace project-change events ask for. workspaceUpdateEvent
 * dispatches each event; most handlers then ask the Workspace to redraw instead of calling
 * drawProject directly. The tree is rebuilt from scratch on each draw, so expansion is kept on the
 * SectionsContainer objects by the expansion listener and restored by expandNodes. Popup actions
 * work on the node selected by the latest mouse press, read through getSelectedObject. The static
 * createNewOrOpenExistingProjectOperationCancelled flag on Workspace is rewritten by each create
 * or open attempt.
 */
package za.co.tellalix.mlm.app.panels.projects;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import za.co.tellalix.mlm.app.panels.projects.SectionDialog.SectionDialog;
import za.co.tellalix.mlm.app.services.Project;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.SectionUpdateEventListener;
import za.co.tellalix.mlm.app.services.SectionsContainer;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventProjectChange;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

/**
 * Project view: the tree of the open project and its sections. It handles the Workspace events for
 * New Project, Open Project, Save Project As, add/edit section and draw project; its popup menu
 * adds, edits, removes, copies, pastes and opens sections. A double click opens a section.
 */
public class ProjectPanel extends JPanel implements WorkspaceUpdateEventListener, SectionUpdateEventListener {

	private static LharLogger logger = new LharLogger(ProjectPanel.class);
	private JFrame frame;
	private JTree tree;
	private DefaultTreeModel model;
	private JPopupMenu popupMenu;
	private JMenuItem miOpen;
	private JMenuItem miAdd;
	private JMenuItem miPaste;
	private JMenuItem miEdit;
	private JMenuItem miCopy;
	private JMenuItem miRemove;

	/**
	 * The panel registers with the Workspace and draws the current project at once, so it shows a
	 * project that was already open before the panel was built.
	 */
	public ProjectPanel(JFrame frame) {
		this.frame = frame;
		setLayout(new BorderLayout());
		model = new DefaultTreeModel(new DefaultMutableTreeNode());
		tree = new JTree(model);
		tree.setRootVisible(true);
		tree.setCellRenderer(new SectionRenderer());
		// Both press and release are forwarded because Swing reports the popup trigger on press on
		// some platforms and on release on others.
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				treeMouseEvent(e);
			}

			public void mouseReleased(MouseEvent e) {
				treeMouseEvent(e);
			}
		});
		// Writing the state back to the section lets the next drawProject, which builds all new
		// nodes, reopen the same branches.
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent e) {
				setExpanded(e.getPath(), true);
			}

			public void treeCollapsed(TreeExpansionEvent e) {
				setExpanded(e.getPath(), false);
			}
		});
		JScrollPane scrollPane = new JScrollPane(tree);
		// The split pane would otherwise squeeze the view to the width of an empty tree.
		scrollPane.setMinimumSize(new Dimension(180, 0));
		add(scrollPane, BorderLayout.CENTER);

		// Only four of these items are enabled or disabled in treeMouseEvent; Edit and Remove stay
		// enabled for any selected node.
		popupMenu = new JPopupMenu();
		miOpen = addMenuItem(Messages.getString("ProjectPanel.miOpen.text")); //$NON-NLS-1$
		miAdd = addMenuItem(Messages.getString("ProjectPanel.miAdd.text")); //$NON-NLS-1$
		miPaste = addMenuItem(Messages.getString("ProjectPanel.miPaste.text")); //$NON-NLS-1$
		miEdit = addMenuItem(Messages.getString("ProjectPanel.miEdit.text")); //$NON-NLS-1$
		miCopy = addMenuItem(Messages.getString("ProjectPanel.miCopy.text")); //$NON-NLS-1$
		miRemove = addMenuItem(Messages.getString("ProjectPanel.miRemove.text")); //$NON-NLS-1$

		Workspace.workspace.addWorkspaceListener(this);
		drawProject(Workspace.workspace.project);
	}

	private JMenuItem addMenuItem(String text) {
		JMenuItem mi = new JMenuItem(text);
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuActionPerformed(e);
			}
		});
		popupMenu.add(mi);
		return mi;
	}

	@Override
	public void workspaceUpdateEvent(WorkspaceAction action, Object data) {
		// Only PROJECT_CHANGE actions that carry a WorkspaceUpdateEventProjectChange are handled;
		// anything else is ignored.
		if (!action.PROJECT_CHANGE || !(data instanceof WorkspaceUpdateEventProjectChange)) {
			return;
		}
		WorkspaceUpdateEventProjectChange pc = (WorkspaceUpdateEventProjectChange) data;
		logger.writeInfo("PROJECT_CHANGE - " + pc.subAction);
		switch (pc.subAction) {
		case DrawProject:
			drawProject(pc.projectToDrawInTree);
			break;
		case CreateNewProject:
			createNewProject();
			break;
		case OpenProject:
			openProject();
			break;
		case SaveProjectAs:
			// A null prefill leaves the dialog empty; editing the project node goes through
			// editSelected, which prefills it with the project.
			saveProjectAs(null);
			break;
		case AddNewSection:
			// A null section makes addSection create a fresh one, and a null parent makes it use
			// the current tree selection.
			addSection(pc.projectOrSectionToRemove, null);
			break;
		case AddSection:
			addSection(pc.projectOrSectionToRemove, pc.sectionToAdd);
			break;
		case EditCurSelectedProjectOrSection:
			editSelected();
			break;
		default:
			break;
		}
	}

	/** Called from the ping thread when a section's ping state changes; only the icons change. */
	@Override
	public void sectionUpdateEvent(SectionUpdateType type, Section section, boolean isPingSuccessful) {
		// The event comes from another thread, so the repaint is queued on the Swing event thread;
		// repainting makes the renderer read each section's ping state again.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tree.repaint();
			}
		});
	}

	/** Rebuilds the tree from the project; a null project leaves the tree empty. */
	public void drawProject(Project project) {
		// The root node exists even for a null project, but it is hidden so the tree looks empty.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(project);
		if (project != null) {
			addSectionNodes(root, project.sections);
		}
		model.setRoot(root);
		tree.setRootVisible(project != null);
		expandNodes(root);
	}

	private void addSectionNodes(DefaultMutableTreeNode parent, ArrayList<Section> sections) {
		// Sections are added depth first in list order, so the tree matches the project's own
		// ordering.
		for (Section section : sections) {
			// Each section has this panel as its only listener, so a redraw never adds it twice.
			section.removeAllSectionUpdateEventListeners();
			section.addSectionUpdateEventListener(this);
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(section);
			parent.add(node);
			addSectionNodes(node, section.sections);
		}
	}

	private void expandNodes(DefaultMutableTreeNode node) {
		Object o = node.getUserObject();
		// The project root is always expanded; a container is expanded only when its stored flag
		// says so.
		if (o instanceof Project || (o instanceof SectionsContainer && ((SectionsContainer) o).isExpanded())) {
			tree.expandPath(new TreePath(node.getPath()));
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			expandNodes((DefaultMutableTreeNode) node.getChildAt(i));
		}
	}

	private void setExpanded(TreePath path, boolean expanded) {
		// Only SectionsContainer user objects keep a flag; other nodes are ignored.
		Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (o instanceof SectionsContainer) {
			((SectionsContainer) o).setExpanded(expanded);
		}
	}

	/** @return the Project or Section of the selected tree node, or null. */
	public Object getSelectedObject() {
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			return null;
		}
		return ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
	}

	protected void treeMouseEvent(MouseEvent e) {
		// A press selects the node under the pointer so the popup and its actions apply to it. A
		// click on empty space keeps the old selection, so the popup then refers to the previously
		// selected node.
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path != null && e.getID() == MouseEvent.MOUSE_PRESSED) {
			tree.setSelectionPath(path);
		}
		Object o = getSelectedObject();
		if (e.isPopupTrigger()) {
			if (o == null) {
				return;
			}
			boolean isSection = o instanceof Section;
			// A connectable section cannot hold subsections, so Add and Paste are enabled only on
			// the project or a non-connectable section; addSection applies the same rule.
			boolean canHoldSections = !isSection || !((Section) o).connectable;
			miOpen.setEnabled(isSection);
			miAdd.setEnabled(canHoldSections);
			miPaste.setEnabled(canHoldSections && Workspace.workspace.curCopiedSection != null);
			miCopy.setEnabled(isSection);
			popupMenu.show(tree, e.getX(), e.getY());
		} else if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getClickCount() == 2 && path != null && o instanceof Section) {
			openSection((Section) o);
		}
	}

	protected void menuActionPerformed(ActionEvent e) {
		Object o = getSelectedObject();
		Object source = e.getSource();
		if (source == miOpen && o instanceof Section) {
			openSection((Section) o);
		} else if (source == miAdd) {
			Workspace.workspace.sextAddNewSectionToSelectedProjectNode(o);
		} else if (source == miPaste) {
			// Paste does nothing when the Workspace returns no section to paste.
			Section copy = Workspace.workspace.gextCopyOfSection();
			if (copy != null) {
				Workspace.workspace.sextAddNewSectionToSelectedProjectNode(o, copy);
			}
		} else if (source == miEdit) {
			Workspace.workspace.sextEditProjectOrSection(false);
		} else if (source == miCopy && o instanceof Section) {
			Workspace.workspace.sextSectionToCopy((Section) o);
		} else if (source == miRemove && o != null) {
			int answer = JOptionPane.showConfirmDialog(frame, String.format(Messages.getString("ProjectPanel.0"), o.toString()), Messages.getString("ProjectPanel.1"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
			// The tree is cleared here only when a whole project was removed successfully.
			if (answer == JOptionPane.YES_OPTION && Workspace.workspace.sextRemoveProjectOrSection(o) && o instanceof Project) {
				drawProject(null);
			}
		}
	}

	private void openSection(Section section) {
		Workspace.workspace.openSection(section.connectable, section);
	}

	private void createNewProject() {
		ProjectDialog dialog = new ProjectDialog(frame, null);
		dialog.setVisible(true);
		// The flag is written on every attempt: true when the dialog is cancelled, false when it
		// ends with OK.
		Workspace.createNewOrOpenExistingProjectOperationCancelled = dialog.dialogResult != JOptionPane.OK_OPTION;
		if (Workspace.createNewOrOpenExistingProjectOperationCancelled) {
			return;
		}
		// The new project is opened at the chosen path and then saved at once so its file holds
		// the project.
		Project project = openProjectFile(new File(dialog.getFullFileName()));
		if (project != null) {
			project.save(false);
		}
	}

	private void openProject() {
		JFileChooser chooser = new JFileChooser(Workspace.workspace.gextLastProjectBrowsedDirectory());
		chooser.setFileFilter(new FileNameExtensionFilter("Mlm Project (*.mlmp)", "mlmp")); //$NON-NLS-1$ //$NON-NLS-2$
		// Closing or cancelling the chooser marks the operation as cancelled, the same as in
		// createNewProject.
		Workspace.createNewOrOpenExistingProjectOperationCancelled = chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION;
		if (Workspace.createNewOrOpenExistingProjectOperationCancelled) {
			return;
		}
		openProjectFile(chooser.getSelectedFile());
	}

	/**
	 * Writes the current project, copies its file to the name the user gives and continues with
	 * the copy. A given project (Edit on the project node) prefills the dialog with its name.
	 */
	private void saveProjectAs(Project prefill) {
		Project current = Workspace.workspace.project;
		// Without an open project there is nothing to save or copy.
		if (current == null) {
			return;
		}
		ProjectDialog dialog = new ProjectDialog(frame, prefill);
		dialog.setVisible(true);
		if (dialog.dialogResult != JOptionPane.OK_OPTION) {
			return;
		}
		// Saving first makes the copied file include the current in-memory changes.
		current.save(false);
		File dest = new File(dialog.getFullFileName());
		Ref<String> errMsg = new Ref<String>(null);
		Workspace.workspace.copyProjectToDestination(new File(Workspace.workspace.lastProjectFullFilename), dest, errMsg);
		// A non-null error message means the copy failed; the user is told and the current project
		// stays open.
		if (errMsg.get() != null) {
			JOptionPane.showMessageDialog(frame, errMsg.get(), "Save Project As", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			return;
		}
		Project project = openProjectFile(dest);
		if (project != null) {
			// The project's name becomes the destination file's last path element, including any
			// extension, for example a file Site.mlmp gives the name Site.mlmp.
			project.name = dest.getName();
			project.save(false);
			drawProject(project);
		}
	}

	/**
	 * Loads the file (a new one is made from the template), makes it the workspace's project, adds
	 * it to the recent projects, draws it and gives it a live network.
	 * @return the project, or null after telling the user why it could not be opened.
	 */
	private Project openProjectFile(File file) {
		Ref<Boolean> isDefaultConnectable = new Ref<Boolean>(false);
		Ref<String> errMsg = new Ref<String>(null);
		Project project = Workspace.workspace.createProject(file, true, false, isDefaultConnectable, errMsg);
		if (project == null) {
			// A failed load is also marked as cancelled; the message falls back to the file path
			// when no reason was given.
			Workspace.createNewOrOpenExistingProjectOperationCancelled = true;
			JOptionPane.showMessageDialog(frame, errMsg.get() == null ? file.getAbsolutePath() : errMsg.get(), "Open Project", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			return null;
		}
		Workspace.workspace.sextLastProjectFullFileName(Workspace.workspace.lastProjectFullFilename);
		Workspace.workspace.sextDrawProject(project);
		Workspace.workspace.sextLiveNetwork(project);
		return project;
	}

	/**
	 * Adds section (a new one when null) under the project or a section that holds subsections,
	 * and lets the user fill it in. It stays only when the dialog ends with OK.
	 */
	private void addSection(Object parent, Section section) {
		Project project = Workspace.workspace.project;
		if (project == null) {
			return;
		}
		// A null parent means the command came without a target, so the selected node is used.
		if (parent == null) {
			parent = getSelectedObject();
		}
		// Connectable sections cannot hold subsections, so adding under one does nothing.
		if (parent instanceof Section && ((Section) parent).connectable) {
			return;
		}
		boolean isTopSection = !(parent instanceof Section);
		ArrayList<Section> parentSections = isTopSection ? project.sections : ((Section) parent).sections;
		if (section == null) {
			section = new Section(UUID.randomUUID());
			section.setName(nextSectionName(parentSections));
		}
		// The section joins the list before the dialog opens so the dialog gets it within its
		// siblings; on cancel it is taken out again.
		parentSections.add(section);
		SectionDialog dialog = new SectionDialog(frame, parentSections, section, true, isTopSection);
		dialog.setVisible(true);
		if (dialog.dialogResult == JOptionPane.OK_OPTION) {
			if (!isTopSection) {
				((Section) parent).setExpanded(true);
			}
			project.save();
		} else {
			parentSections.remove(section);
		}
		// The tree is redrawn whether the dialog was confirmed or cancelled.
		Workspace.workspace.sextDrawProject(project);
	}

	private String nextSectionName(ArrayList<Section> sections) {
		// Counting starts one past the list size and moves up until the name is unused. For
		// example, with Section 1 and Section 3 present, size 2 tries Section 3, which is taken,
		// and returns Section 4.
		int i = sections.size() + 1;
		while (Section.containsSectionWithName(sections, null, "Section " + i)) { //$NON-NLS-1$
			i++;
		}
		return "Section " + i; //$NON-NLS-1$
	}

	private void editSelected() {
		Object o = getSelectedObject();
		Project project = Workspace.workspace.project;
		if (o instanceof Project) {
			saveProjectAs((Project) o);
		} else if (o instanceof Section && project != null) {
			Section section = (Section) o;
			Ref<Section> parentRef = new Ref<Section>(null);
			// getParentSectionList fills parentRef with the parent section, and null there means
			// the section sits at the top level.
			ArrayList<Section> parentSections = Section.getParentSectionList(parentRef, section);
			SectionDialog dialog = new SectionDialog(frame, parentSections, section, false, parentRef.get() == null);
			dialog.setVisible(true);
			if (dialog.dialogResult == JOptionPane.OK_OPTION) {
				project.save();
				Workspace.workspace.sextDrawProject(project);
				// An open section is redrawn too so the edited values show in its view.
				if (section.isOpen()) {
					Workspace.workspace.sextRedrawOpenSection();
				}
			}
		}
	}

	/** Connectable and floor sections get their own icons, orange while their ping fails. */
	class SectionRenderer extends DefaultTreeCellRenderer {
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// The default renderer sets the text and standard icons first; only Section nodes get
			// their icon replaced, and the project node keeps the default.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			Object o = ((DefaultMutableTreeNode) value).getUserObject();
			if (o instanceof Section) {
				Section s = (Section) o;
				if (s.connectable) {
					setIcon(s.hasPingProblem() ? Workspace.iconSectionConnectableNetworkProblem : Workspace.iconSectionConnectable);
				} else {
					setIcon(s.hasPingProblem() ? Workspace.iconSectionFloorNetworkProblem : Workspace.iconSectionFloor);
				}
			}
			return this;
		}
	}
}
