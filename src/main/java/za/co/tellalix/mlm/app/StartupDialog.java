/*
 * Modal startup chooser that asks the user to open the last project, connect, or create a new
 * project. The constructor builds the radio group and the OK and Cancel buttons, then initialize
 * adjusts which choices are available from the shared Workspace state. OK stores the chosen Option
 * in option and sets dialogResult to 0, while Cancel sets 2. Either way the dialog is only hidden,
 * so the caller reads both public fields after setVisible(true) returns.
 */
package za.co.tellalix.mlm.app;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.mlm.app.services.Project;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;

public class StartupDialog extends JDialog {
	private static LharLogger logger = new LharLogger(StartupDialog.class);
			
	private final JPanel contentPanel = new JPanel();
	private Component parent;
	// 0 = OK, 2 = cancel
	public int dialogResult = 2;
	private JRadioButton rbConnect;
	private JRadioButton rbOpenLastProject;
	private JRadioButton rbCreateNewProject;
	public Option option;

	private final ButtonGroup buttonGroup = new ButtonGroup();

	/**
	 * Create the dialog.
	 */
	public StartupDialog(JFrame parent) {
		// Passing true makes the dialog modal, so setVisible(true) blocks the caller until OK or
		// Cancel hides it.
		super(parent, true);
	
		this.setResizable(false);
		setTitle(Messages.getString("StartupDialog.this.title"));
		setBounds(100, 100, 213, 172);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new GridLayout(0, 1, 0, 0));
		
		rbOpenLastProject = new JRadioButton(Messages.getString("StartupDialog.rbOpenLastProject.text"));
		contentPanel.add(rbOpenLastProject);
		buttonGroup.add(rbOpenLastProject);
		// Open-last-project is the default choice; initialize moves the selection to connect when
		// there is no last project to open.
		rbOpenLastProject.setSelected(true);
		rbOpenLastProject.setToolTipText("");
		
		rbConnect = new JRadioButton(Messages.getString("StartupDialog.rbConnect.text"));
		buttonGroup.add(rbConnect);
		contentPanel.add(rbConnect);
		
		rbCreateNewProject = new JRadioButton(Messages.getString("StartupDialog.rbCreateNewProject.text"));
		buttonGroup.add(rbCreateNewProject);
		contentPanel.add(rbCreateNewProject);
		
		JPanel buttonPane = new JPanel();
		FlowLayout fl_buttonPane = new FlowLayout(FlowLayout.RIGHT);
		fl_buttonPane.setHgap(0);
		buttonPane.setLayout(fl_buttonPane);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		{
			JButton okButton = new JButton(Messages.getString("StartupDialog.okButton.text"));
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnOkActionPerformed(e);
				}
			});
			okButton.setActionCommand(Messages.getString("StartupDialog.okButton.actionCommand"));
			buttonPane.add(okButton);
			// Making OK the root pane's default button lets Enter confirm the dialog.
			getRootPane().setDefaultButton(okButton);
		}
		{
			JButton cancelButton = new JButton(Messages.getString("StartupDialog.cancelButton.text"));
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnCancelActionPerformed(e);
				}
			});
			cancelButton.setActionCommand(Messages.getString("StartupDialog.cancelButton.actionCommand"));
			buttonPane.add(cancelButton);
		}
		initialize(parent);

	}

	public void initialize(JFrame parent) {
		this.setLocationRelativeTo(parent);
		// An empty last-project file name means nothing can be reopened, so that choice is
		// disabled and the selection moves to connect, which keeps the group from holding a
		// disabled selection.
		if (Workspace.workspace.lastProjectFullFilename.equals("")) {
			this.rbOpenLastProject.setEnabled(false);
			this.rbConnect.setSelected(true);
		}
		// Create-new-project is enabled only when access control allows user action 3.
		boolean e = Workspace.workspace.accessControl
				.isUserActionAllowed(3);
		this.rbCreateNewProject.setEnabled(e);
	}
	/**
	 * Matches the whole string against the enum constant names, case-sensitively, so "TCP" gives
	 * TCP but "tcp" or an empty string falls back to DEFAULT.
	 */
	private ConnectionType convertStringToEnumConType(String str) {
		if (str.equals(ConnectionType.USB.name()))
			return ConnectionType.USB;
		if (str.equals(ConnectionType.TCP.name()))
			return ConnectionType.TCP;
		if (str.equals(ConnectionType.UDP.name()))
			return ConnectionType.UDP;
		return ConnectionType.DEFAULT;
	}
	public void setSection(Section section) {
		populateDialog(section);
	}
	private void setAddressFields(boolean useParentAddresses) {
	}
	private void populateDialog(Section dialogBoxOverride) {
	}
	protected void btnOkActionPerformed(ActionEvent e) {
		// All three radio buttons share one ButtonGroup, so at most one branch matches and the
		// order of the checks does not change the result.
		if (rbOpenLastProject.isSelected())
			option = Option.lastProject;
		else if (rbCreateNewProject.isSelected())
			option = Option.createNewProject;
		else if (rbConnect.isSelected()) 
			option = Option.connect;
		dialogResult = 0;
		// Hiding instead of disposing returns control to the blocked caller and leaves option and
		// dialogResult readable.
		this.setVisible(false);
	}
	private Project getProject() {
		return Workspace.workspace.project;
	}
	protected void btnCancelActionPerformed(ActionEvent e) {
		// Cancel leaves option unchanged, so a caller must check dialogResult before trusting
		// option.
		dialogResult = 2;
		this.setVisible(false);
	}
	/**
	 * One constant per radio button, stored in option when OK is pressed.
	 */
	public enum Option {lastProject, createNewProject, connect};
}
