/*
 * Shows a modal start-up dialog where the user creates a new project, opens one through the
 * workspace, or picks one of the recent project files listed in a scrolling column. The
 * constructor builds the layout, and then init fills the list with one bordered entry per existing
 * file and preselects the first. Each entry keeps its path only as text in its file-name and
 * folder labels. Any click on an entry selects it and immediately opens that file. While a create
 * or open runs, enableAll locks the buttons, the close box and further clicks through the shared
 * enabled flag, and all project work goes through the static Workspace instance.
 */
package za.co.tellalix.mlm.app.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.Ref;

public class RecentProjects extends JDialog {

	private final JPanel contentPanel = new JPanel();
	/**
	 * Column of recent-file entries, each a bordered panel built by addNewRecentFile; it is the
	 * scroll pane's view.
	 */
	private JPanel panelFfns = new JPanel();

	/**
	 * Path of the entry selected most recently, either the first one at start-up or the one
	 * clicked; openRecentProject opens this path.
	 */
	private String lastSelectedFnn;

	private JButton btnCreateNewProject;
	private JButton btnOpenProject;

	/**
	 * Cleared by enableAll while a create or open is running, so that the button handlers and
	 * openRecentProject ignore further clicks.
	 */
	private boolean enabled = true;

	private JLabel lblRecentProjects;
	/**
	 * Put back into the label when enableAll re-enables the dialog after showing the wait text.
	 */
	private String strForRecentProjectsLabel = "Or Select A Recent Project:"; //$NON-NLS-1$
	private JCheckBox cbOpenWithPreviousProject;

	/**
	 * Create the dialog.
	 */

	public RecentProjects(JFrame owner, ArrayList<String> recentFfns) {
		super(owner, true);
		setTitle("Project Options");

		setMinimumSize(new Dimension(600, 500));
		setPreferredSize(new Dimension(600, 500));

		setBounds(100, 100, 992, 482);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		{
			JPanel panel = new JPanel();
			contentPanel.add(panel, BorderLayout.NORTH);
			panel.setLayout(new BorderLayout(0, 0));
			{
				JPanel panel_1 = new JPanel();
				panel.add(panel_1, BorderLayout.NORTH);
				panel_1.setLayout(new GridLayout(0, 2, 0, 0));

				btnCreateNewProject = new JButton("Create New");
				btnCreateNewProject.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						btnCreateNewProjectActionPerformed(e);
					}
				});
				btnCreateNewProject.setFont(new Font("Dialog", Font.BOLD, 16));
				btnCreateNewProject.setSize(new Dimension(200, 0));
				btnCreateNewProject.setMinimumSize(new Dimension(144, 39));
				panel_1.add(btnCreateNewProject);

				btnOpenProject = new JButton("Open Existing");
				btnOpenProject.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						btnOpenProjectActionPerformed(arg0);
					}
				});
				btnOpenProject.setFont(new Font("Dialog", Font.BOLD, 16));
				btnOpenProject.setPreferredSize(new Dimension(108, 50));
				btnOpenProject.setSize(new Dimension(200, 0));
				panel_1.add(btnOpenProject);
			}
			{
				JPanel panel_1 = new JPanel();
				panel.add(panel_1, BorderLayout.WEST);
				// Blank label that only reserves width on the left of the header.
				JLabel classFiller = new JLabel("                                                              "); //$NON-NLS-1$
				panel_1.add(classFiller);
			}
			{
				JPanel panel_1 = new JPanel();
				panel.add(panel_1, BorderLayout.SOUTH);
				panel_1.setLayout(new BorderLayout(0, 0));
				{

					lblRecentProjects = new JLabel(strForRecentProjectsLabel);
					lblRecentProjects.setHorizontalAlignment(SwingConstants.CENTER);
					lblRecentProjects.setFont(new Font("Dialog", Font.BOLD, 16));
					panel_1.add(lblRecentProjects, BorderLayout.CENTER);
				}

			}
		}
		{
			JPanel panel = new JPanel();
			panel.setPreferredSize(new Dimension(10, 50));

			contentPanel.add(panel, BorderLayout.CENTER);
			panel.setLayout(new BorderLayout(0, 0));

			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setViewportView(panelFfns);
			scrollPane.setAutoscrolls(true);

			{
				panel.add(scrollPane, BorderLayout.CENTER);

				{
					// The row count is fixed at Workspace.maxRecentItems, so each entry gets one
					// equal-height row and empty rows remain when fewer files are listed.
					panelFfns.setLayout(new GridLayout(Workspace.maxRecentItems, 1, 0, 0));
				}
			}
		}
		{
			JPanel panel = new JPanel();
			((FlowLayout) panel.getLayout()).setAlignment(FlowLayout.LEFT);
			contentPanel.add(panel, BorderLayout.SOUTH);

			cbOpenWithPreviousProject = new JCheckBox("Next Time Start With Previous Project"); //$NON-NLS-1$
			cbOpenWithPreviousProject.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					cbOpenWithPreviousProjectActionPerformed(arg0);
				}
			});
			panel.add(cbOpenWithPreviousProject);
			cbOpenWithPreviousProject.setHorizontalAlignment(SwingConstants.LEFT);
		}

		// Called after every component exists, because init reads the list panel and the checkbox;
		// pack then sizes the dialog from the preferred sizes set above.
		init(owner, recentFfns);

		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Removes from the given list, in place, every path whose file no longer exists, and returns
	 * how many remain. Missing paths are collected first and removed after the loop, since
	 * removing inside the for-each would throw a ConcurrentModificationException. A path listed
	 * twice is counted or removed once per occurrence. For example, [a, b, c] with only b missing
	 * leaves [a, c] and returns 2.
	 */
	public static int getActualCount(ArrayList<String> ffns) {
		int count = 0;
		ArrayList<String> removeList = new ArrayList<>();
		for (String ffn : ffns) {
            File f = new File(ffn);
			if (f.exists())
				count++;
			else
				removeList.add(ffn);
		}
		for (String ffn : removeList)
			ffns.remove(ffn);

		return count;
	}

	/**
	 * Rebuilds an entry's full path from its labels. Component 0 is the file-name label and
	 * component 1 the folder label, which is the order addNewRecentFile adds them in, so changing
	 * that order breaks this.
	 */
	private String getFfnFromPanel(JPanel panel_1) {
		JLabel lblFilename = (JLabel) (panel_1.getComponent(0));
		JLabel lblFolder = (JLabel) (panel_1.getComponent(1));

		String ffn = lblFolder.getText() + LharSystemProperty.getSep() + lblFilename.getText();
		return ffn;
	}

	/**
	 * A null list leaves the current entries untouched; otherwise the entries are rebuilt and
	 * files that do not exist are skipped. The first entry is highlighted and becomes the
	 * selection, and the checkbox mirrors the stored start-with-previous setting.
	 */
	private void init(JFrame owner, ArrayList<String> recentFfns) {
		if (recentFfns != null) {
			panelFfns.removeAll();
			for (String ffn : recentFfns) {
				addNewRecentFile(ffn);
			}
		}

		if (panelFfns.getComponentCount() > 0) {
			JPanel panel_1 = (JPanel) (panelFfns.getComponent(0));
			String ffn = getFfnFromPanel(panel_1);
			int iterations = 6;
			selectFfn(panel_1);
			
			lastSelectedFnn = ffn;
		}

		cbOpenWithPreviousProject.setSelected(Workspace.workspace.otherSettings.startWithPreviouseProject);
	}

	/**
	 * Splits the path into folder, name and date text through output references, and adds an entry
	 * only when the file exists.
	 */
	private void addNewRecentFile(String ffn) {
		Ref<String> folder = new Ref<String>(null);
		Ref<String> name = new Ref<String>(null);
		Ref<String> modDate = new Ref<String>(null);
		if (getItemsFromFfn(ffn, folder, name, modDate)) {
			String temp = name.get();
			addNewRecentFile(folder.get(), temp, modDate.get());
		}
	}

	/**
	 * Builds one entry: the bold file name on top, the folder in the centre and the date on the
	 * right. The panel and each label get the same click handler, so a click on any of them
	 * selects this entry and opens ffn.
	 */
	private void addNewRecentFile(String Folder, String Name, String modDate) {
		String ffn = Folder + LharSystemProperty.getSep() + Name;
		JPanel panel_1 = new JPanel();
		panel_1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				lblLocationMouseClicked(ffn, panel_1);
			}
		});
		panelFfns.add(panel_1);

		panel_1.setBorder(new LineBorder(Color.GRAY));
		panel_1.setLayout(new BorderLayout(0, 0));
		{
			JLabel lblFilename = new JLabel(Name);
			lblFilename.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					lblLocationMouseClicked(ffn, panel_1);
				}
			});
			lblFilename.setFont(new Font("Dialog", Font.BOLD, 15));
			lblFilename.setHorizontalAlignment(SwingConstants.LEFT);
			panel_1.add(lblFilename, BorderLayout.NORTH);

			JLabel lblFolder = new JLabel(Folder);
			lblFolder.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					lblLocationMouseClicked(ffn, panel_1);
				}
			});
			lblFolder.setFont(new Font("Dialog", Font.PLAIN, 12));
			lblFilename.setLabelFor(lblFolder);
			panel_1.add(lblFolder);

			{
				JPanel panel = new JPanel();
				((FlowLayout) panel.getLayout()).setVgap(0);
				panel_1.add(panel, BorderLayout.EAST);
				{
					{
						JLabel lblTime = new JLabel(modDate);
						panel.add(lblTime);
						lblTime.addMouseListener(new MouseAdapter() {
							@Override
							public void mouseClicked(MouseEvent e) {
								lblLocationMouseClicked(ffn, panel_1);
							}
						});
						lblTime.setFont(new Font("Dialog", Font.PLAIN, 12));
					}
				}
			}
		}
	}

	/**
	 * Fills the three references from the file and returns whether it exists; when it does not,
	 * they stay unchanged and false is returned. The date comes from the file's last-modified
	 * time. A file changed in an earlier year is labelled with day, month and year. A file from
	 * the current year, or one whose year check throws, shows only day and month.
	 */
	private boolean getItemsFromFfn(String ffn, Ref<String> folder, Ref<String> fileName, Ref<String> modified) {
		File f = new File(ffn);
		boolean valid = f.exists();
		if (valid) {
			String temp;
			temp = f.getName();
			fileName.set(temp);

			temp = f.getParent();
			folder.set(temp);

			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
			boolean thisYear = false;
			try {
				int year = Integer.parseInt((new SimpleDateFormat("yyyy")).format(f.lastModified()));
				int thisyear = LocalDateTime.now().getYear();

				thisYear = year < thisyear;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!thisYear) {
				sdf = new SimpleDateFormat("dd MMM");
			}

			temp = sdf.format(f.lastModified());
			modified.set(temp);
		}

		return valid;
	}

	private Workspace getWorkspace() {
		return Workspace.workspace;
	}

	protected void cancelButtonActionPerformed(ActionEvent e) {
		setVisible(false);
	}

	/**
	 * Paints the background of every label and nested panel inside an entry, recursing into
	 * sub-panels such as the date panel. setOpaque(true) is needed because a label draws no
	 * background otherwise.
	 */
	private static void setFfnColor(JPanel panel_1, Color color) {
		Component panelComps[] = panel_1.getComponents();
		for (int i = 0; i < panelComps.length; i++) {
			Component comp = panelComps[i];
			if (comp instanceof JLabel) {
				comp.setBackground(color);
				((JLabel) comp).setOpaque(true);
			} else if (comp instanceof JPanel) {
				comp.setBackground(color);
				((JPanel) comp).setOpaque(true);
				setFfnColor((JPanel) comp, color);
			}
		}
	}

	/**
	 * Enables or disables an entry's labels and nested panels recursively; the entry panel itself
	 * is left unchanged.
	 */
	private static void setFfnEnable(JPanel panel_1, boolean enable) {
		Component panelComps[] = panel_1.getComponents();
		for (int i = 0; i < panelComps.length; i++) {
			Component comp = panelComps[i];
			if (comp instanceof JLabel) {
				comp.setEnabled(enable);
			} else if (comp instanceof JPanel) {
				comp.setEnabled(enable);
				setFfnEnable((JPanel) comp, enable);
			}
		}
	}

	private void setFfnsBackgroundColor(Color color) {
		Component comps[] = panelFfns.getComponents();
		for (int i = 0; i < comps.length; i++) {
			Component comp = comps[i];
			if (comp instanceof JPanel)
				setFfnColor((JPanel) comp, color);
		}
	}

	private void setFfnsEnable(boolean enable) {
		Component comps[] = panelFfns.getComponents();
		for (int i = 0; i < comps.length; i++) {
			Component comp = comps[i];
			if (comp instanceof JPanel)
				setFfnEnable((JPanel) comp, enable);
		}
	}

	/**
	 * Resets every entry to the control colour first, so only the given entry stays highlighted.
	 */
	private void selectFfn(JPanel panel) {
		setFfnsBackgroundColor(Workspace.colorControl);
		setFfnColor(panel, Color.lightGray);
	}

	/**
	 * A click both selects and opens, so there is no separate confirm step.
	 */
	protected void lblLocationMouseClicked(String ffn, JPanel panel) {
		selectFfn(panel);
		lastSelectedFnn = ffn;
		openRecentProject();
	}

	/**
	 * While disabled, the close box is ignored and the label shows a wait message; enabling
	 * restores hide-on-close and the label text. The enabled field is what actually blocks the
	 * click handlers.
	 */
	private void enableAll(boolean enable) {
		if (!enable) {
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			lblRecentProjects.setText("Please wait!"); //$NON-NLS-1$
		} else {
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			lblRecentProjects.setText(strForRecentProjectsLabel);
		}
		this.enabled = enable;
		btnCreateNewProject.setEnabled(enable);
		btnOpenProject.setEnabled(enable);
		Color colorFn = enable ? Workspace.colorControl : Color.lightGray;

		setFfnsEnable(enable);
	}

	/**
	 * Runs the create through the workspace with the dialog locked. The dialog hides only if the
	 * operation was not cancelled, and it is unlocked afterwards either way, so it is usable if
	 * shown again.
	 */
	protected void btnCreateNewProjectActionPerformed(ActionEvent arg0) {
		if (enabled && this.isVisible()) {
			enableAll(false);
			
			Workspace.workspace.sextCreateNewProject();
			if (!Workspace.createNewOrOpenExistingProjectOperationCancelled)
				setVisible(false);
			enableAll(true);
			}
	}

	/**
	 * Same flow as creating a project, but opens an existing one instead.
	 */
	protected void btnOpenProjectActionPerformed(ActionEvent arg0) {
		if (enabled && this.isVisible()) {
			enableAll(false);
			
			Workspace.workspace.sextOpenProject();
			if (!Workspace.createNewOrOpenExistingProjectOperationCancelled)
				setVisible(false);
			enableAll(true);
		}

	}

	/**
	 * Runs only while unlocked and shown, so it cannot start twice. It hides the dialog, closes
	 * the current section, builds a project from the selected path, and then draws the workspace's
	 * resulting project and makes it live.
	 */
	protected void openRecentProject() {
		if (enabled && this.isVisible()) {
			setVisible(false);
			
			Workspace.workspace.closeCurrentSection();
			
			Ref p = new Ref(null);
            Ref b = new Ref(false);

			Workspace.workspace.createProject(new File(lastSelectedFnn), true, false, b, p);
			getWorkspace().sextDrawProject(Workspace.workspace.project);
			getWorkspace().sextLiveNetwork(Workspace.workspace.project);

		}
	}

	/**
	 * Writes the setting as soon as the box is toggled; nothing else in the dialog saves it.
	 */
	protected void cbOpenWithPreviousProjectActionPerformed(ActionEvent e) {
		Workspace.workspace.otherSettings.startWithPreviouseProject = cbOpenWithPreviousProject.isSelected();
	}

}
