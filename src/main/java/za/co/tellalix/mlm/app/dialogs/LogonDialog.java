/*
 * Modal log-on window where the user picks an access level from a combo box and types a password.
 * The level list and the initial selection come from the workspace: the last used level is
 * preselected and pushed into access control at once, and every later combo change is pushed the
 * same way. The password check therefore always runs against the level currently shown. A correct
 * password disposes the dialog, re-enables and shows the calling frame, and saves the chosen
 * level; a wrong one shows an error and keeps the dialog open. Closing the window ends the whole
 * application.
 */
package za.co.tellalix.mlm.app.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.eclipse.wb.swing.FocusTraversalOnArray;

import za.co.tellalix.mlm.app.services.Workspace;

public class LogonDialog extends JDialog implements ActionListener{
	private JButton helpButton;
	private JPanel p;

	private JLabel labelpsswrd;
	private JLabel labeluser;
	private JButton btnOk;
	private JPasswordField passwordField;
	private JComboBox cbUserList;
	private JFrame callingframe;
	private JComponent buttonPane;
	
    /**
     * Both action commands come from the message bundle. actionPerformed treats any command other
     * than OK as a help request.
     */
    private static String OK = Messages.getString("LogonDialog.0"); //$NON-NLS-1$
    private static String HELP = Messages.getString("LogonDialog.1"); //$NON-NLS-1$

	
	public LogonDialog(JFrame callingframe){
		super(callingframe, true);
		this.callingframe = callingframe;
		getContentPane().setLayout(new BorderLayout());

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(Messages.getString("LogonDialog.2")); //$NON-NLS-1$

		int nCharsToDisplay = 10;
		passwordField = new JPasswordField(nCharsToDisplay);
		passwordField.setActionCommand(OK);
		passwordField.addActionListener(this);
		passwordField.setEnabled(true);
		// resetFocus repeats this request after every log-on attempt.
		passwordField.requestFocusInWindow();

		String[] tl = getWorkspace().accessControl.getLevels();
		cbUserList = new JComboBox<String>(tl);
		// The saved index must lie within the levels array. JComboBox.setSelectedIndex throws
		// IllegalArgumentException for any index below -1 or at least the list size.
		int i = getWorkspace().lastAccessControlUser;
		cbUserList.setSelectedIndex(i);
		getWorkspace().accessControl.setLevel(i);
		cbUserList.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0){
				getWorkspace().accessControl.setLevel(cbUserList.getSelectedIndex());
			}
		});
		labeluser = new JLabel(Messages.getString("LogonDialog.3")); //$NON-NLS-1$
		labelpsswrd = new JLabel(Messages.getString("LogonDialog.4")); //$NON-NLS-1$
		labelpsswrd.setLabelFor(passwordField);

		buttonPane = createButtonPanel(); 
		JPanel uppanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		uppanel.setFocusCycleRoot(true);
		uppanel.add(labeluser);
		uppanel.add(cbUserList);
		uppanel.add(labelpsswrd);
		uppanel.add(passwordField);
		uppanel.add(buttonPane);
		//Put everything together.
		getContentPane().add(uppanel);

		// Keyboard focus traversal inside the dialog is limited to the password field.
		setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{passwordField}));
		// pack it
		pack();
		buttonPane.setEnabled(true);
		init(callingframe);
	}
	private void init(JFrame frame) {
		setLocationRelativeTo(frame);
	}
	private Workspace getWorkspace() {
		return Workspace.workspace;
	}
	protected JComponent createButtonPanel() {
		// GridLayout(0,1) stacks the two buttons in a single column, adding rows as needed.
		p = new JPanel(new GridLayout(0,1));
		p.setFocusCycleRoot(true);
		btnOk = new JButton(Messages.getString("LogonDialog.5")); //$NON-NLS-1$
		btnOk.setDefaultCapable(true);
		helpButton = new JButton(Messages.getString("LogonDialog.6")); //$NON-NLS-1$
		helpButton.setDefaultCapable(false);

		btnOk.setActionCommand(OK);
		helpButton.setActionCommand(HELP);
		btnOk.addActionListener(this);
		helpButton.addActionListener(this);

		p.add(btnOk);
		p.add(helpButton);
		p.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{btnOk,helpButton}));
		return p;
	}
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (OK.equals(cmd)) {
			String q = new String(passwordField.getPassword());
			if(getWorkspace().accessControl.isPasswordCorrect(q)){
				dispose();
				callingframe.setEnabled(true);
				callingframe.setVisible(true);
				int i = cbUserList.getSelectedIndex();
				// getSelectedIndex returns -1 when nothing is selected, and in that case the level
				// is neither stored nor saved.
				if(i>=0){
					getWorkspace().lastAccessControlUser = i;
					getWorkspace().save(false);
				}
			}else{
				JOptionPane.showMessageDialog(callingframe, Messages.getString("LogonDialog.7"), Messages.getString("LogonDialog.8"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Runs after both outcomes. After a wrong password the text is selected, so typing
			// replaces it.
			passwordField.selectAll();
			resetFocus();
		} else { //user has clicked help button
			JOptionPane.showMessageDialog(callingframe, Messages.getString("LogonDialog.9")); //$NON-NLS-1$
		}
	}

	protected void resetFocus() {
		passwordField.requestFocusInWindow();
	}
	/**
	 * Closing the dialog exits the JVM instead of disposing it, so the main frame cannot be
	 * reached without logging on. Window events are not passed to super, so no other window event
	 * reaches registered listeners.
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			System.exit(0);
		}
	}
}
