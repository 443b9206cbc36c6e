/*
 * Collects the current password and the new password twice in a small fixed-size dialog, then
 * passes all three strings to the workspace's access control. Pressing Enter in any of the three
 * fields or clicking the button sends the same OK action command. A single handler therefore reads
 * the fields, submits them, and disposes the dialog. Checking that the two new entries match, and
 * reporting any error, is left to changePassword.
 */
package za.co.tellalix.mlm.app.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import za.co.tellalix.mlm.app.services.Workspace;

public class ChangePassword extends JDialog implements ActionListener {
	private JPasswordField newpasswordField2;
	private JPasswordField oldpasswordField;
	private JPasswordField newpasswordField;
	/**
	 * Shared action command for the three fields and the button. It comes from the message bundle,
	 * so a missing key yields the "!key!" placeholder, which still matches because every component
	 * uses this same value.
	 */
	private static String OK = Messages.getString("ChangePassword.0"); //$NON-NLS-1$

	public ChangePassword(JFrame frame,boolean modal){
		super(frame,modal);
		setResizable(false);
		GridBagLayout gbc = new GridBagLayout();
		// Eight zero-height row minima cover grid rows 0 to 7, so each row sizes to its content.
		gbc.rowHeights = new int[] {0, 0, 0, 0, 0, 0, 0, 0};
		getContentPane().setLayout(gbc);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(Messages.getString("ChangePassword.1")); //$NON-NLS-1$

		JLabel jls0 = new JLabel(Messages.getString("ChangePassword.2")); //$NON-NLS-1$
		GridBagConstraints gbc_jls0 = new GridBagConstraints();
		gbc_jls0.gridwidth =2;
		// The header label spans both columns, with a 55-pixel right inset.
		gbc_jls0.insets = new Insets(0,5,0,55);
		gbc_jls0.fill = GridBagConstraints.BOTH;
		gbc_jls0.gridx = 0;
		gbc_jls0.gridy = 0;
		getContentPane().add(jls0, gbc_jls0);
		
		oldpasswordField = new JPasswordField(0);
		jls0.setLabelFor(oldpasswordField);
		GridBagConstraints gbc_pwoldfld = new GridBagConstraints();
		gbc_pwoldfld.gridwidth =2;
		gbc_pwoldfld.insets = new Insets(5, 10, 5, 5);
		gbc_pwoldfld.fill = GridBagConstraints.BOTH;
		gbc_pwoldfld.gridy = 1;
		getContentPane().add(oldpasswordField, gbc_pwoldfld);
		oldpasswordField.setActionCommand(OK);
		oldpasswordField.addActionListener(this);
		
		JLabel jls1 = new JLabel(Messages.getString("ChangePassword.3")); //$NON-NLS-1$
		GridBagConstraints gbc_jls1 = new GridBagConstraints();
		gbc_jls1.insets = new Insets(0,5,0,0);
		gbc_jls1.fill = GridBagConstraints.BOTH;
		gbc_jls1.gridx = 0;
		gbc_jls1.gridy = 2;
		getContentPane().add(jls1, gbc_jls1);
		
		newpasswordField = new JPasswordField(0);
		GridBagConstraints gbc_pwnewfld = new GridBagConstraints();
		gbc_pwnewfld.gridwidth =2;
		gbc_pwnewfld.insets = new Insets(5, 10, 5, 5);
		gbc_pwnewfld.gridx = 0;
		gbc_pwnewfld.fill = GridBagConstraints.BOTH;
		gbc_pwnewfld.gridy = 3;
		getContentPane().add(newpasswordField, gbc_pwnewfld);
		newpasswordField.setActionCommand(OK);
		newpasswordField.addActionListener(this);

		// This label goes in row 4 and its confirm field in row 6, leaving row 5 empty.
		JLabel jls2 = new JLabel();
		jls2.setText(Messages.getString("ChangePassword.4")); //$NON-NLS-1$
		GridBagConstraints gbc_jls2 = new GridBagConstraints();
		gbc_jls2.insets = new Insets(0,5,0,0);
		gbc_jls2.gridy = 4;
		gbc_jls2.gridx = 0;
		getContentPane().add(jls2, gbc_jls2);

		newpasswordField2 = new JPasswordField();
		newpasswordField2.setActionCommand(OK);
		newpasswordField2.addActionListener(this);
		GridBagConstraints gbc_pwconfirmfld = new GridBagConstraints();
		gbc_pwconfirmfld.insets = new Insets(5,10,5,5);
		gbc_pwconfirmfld.gridwidth = 2;
		gbc_pwconfirmfld.fill = GridBagConstraints.BOTH;
		gbc_pwconfirmfld.gridy = 6;
		gbc_pwconfirmfld.gridx = 0;
		getContentPane().add(newpasswordField2, gbc_pwconfirmfld);

		JButton btnOk = new JButton(Messages.getString("ChangePassword.5")); //$NON-NLS-1$
		// Zero margins keep the button compact. Column 1 of row 7 puts it under the right half of
		// the two-column fields.
		btnOk.setMargin(new Insets(0, 0, 0, 0));
		GridBagConstraints gbc_btnOK = new GridBagConstraints();
		gbc_btnOK.fill = GridBagConstraints.BOTH;
		gbc_btnOK.gridx = 1;
		gbc_btnOK.gridy = 7;
		getContentPane().add(btnOk, gbc_btnOK);
		btnOk.setHorizontalTextPosition(SwingConstants.CENTER);
		btnOk.setActionCommand(OK);
		btnOk.addActionListener(this);
		
		// pack must run before init so that setLocationRelativeTo centres the dialog using its
		// final size.
		pack();
		init(frame);

	}
	private void init(JFrame frame) {
		setLocationRelativeTo(frame);
	}
	/**
	 * Commands other than OK skip the change. Either way the dialog is disposed, so a rejected
	 * change also closes it and the user has to reopen it to try again.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (OK.equals(cmd)) {
			// getPassword returns char arrays, which are turned into Strings for the
			// access-control call.
			String oldPwd = new String(oldpasswordField.getPassword());
			String newPwd = new String(newpasswordField.getPassword());
			String newPwd2 = new String(newpasswordField2.getPassword());
			Workspace.workspace.accessControl.changePassword(oldPwd, newPwd, newPwd2);
		}
		dispose();
	}

}
