/*
 * Modal dialog that puts an SdoOnOffPanel above a right-aligned OK/Cancel row. On OK it copies the
 * panel's enabled SDO selection into the shared Workspace and saves it. The panel is built from
 * the same parent frame that the dialog is modal to. Cancel only hides the dialog, so the
 * workspace changes only when OK is pressed.
 */
package za.co.tellalix.mlm.app.dialogs.SdoOnOff;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import za.co.tellalix.mlm.app.services.Workspace;

public class Configure extends JDialog {
	private final JPanel contentPanel = new JPanel();
	/**
	 * Kept as a field so the OK handler can read the user's choices back from the panel built in
	 * the constructor.
	 */
	private SdoOnOffPanel sdoOnOffPanel;

	/**
	 * Create the dialog.
	 */
	public Configure(JFrame parent) {
		super(parent, true);
		this.setTitle(Messages.getString("Configure.0"));
		
		this.setMinimumSize(new Dimension(800, 600));
		this.setPreferredSize(new Dimension(600, 600));
		this.setBounds(100, 100, 992, 482);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		sdoOnOffPanel = new SdoOnOffPanel(parent);
		contentPanel.add(sdoOnOffPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(Messages.getString("Configure.okButton.text")); //$NON-NLS-1$
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						okButtonActionPerformed(arg0);
					}
				});
				okButton.setActionCommand(Messages.getString("Configure.okButton.actionCommand")); //$NON-NLS-1$
				buttonPane.add(okButton);
			}
			{
				JButton cancelButton = new JButton(Messages.getString("Configure.cancelButton.text")); //$NON-NLS-1$
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						cancelButtonActionPerformed(e);
					}
				});
				cancelButton.setActionCommand(Messages.getString("Configure.cancelButton.actionCommand")); //$NON-NLS-1$
				buttonPane.add(cancelButton);
			}
		}
		// init and pack run after every component has been added. pack sizes the dialog from the
		// preferred and minimum sizes, which replaces the size given earlier by setBounds.
		this.init(parent);
		this.pack();
	}
	
	private void init(JFrame parent){
		this.setLocationRelativeTo(parent);
	}
	protected void okButtonActionPerformed(ActionEvent arg0) {
		// The selection is written to the workspace before save is called, so the saved state
		// includes it. After the confirmation message, the dialog is hidden rather than disposed.
		Workspace.workspace.visibleSdos = this.sdoOnOffPanel.getEnabledSdos();
		Workspace.workspace.save(false);
		this.getWorkspace().sextShowMessageDialog(Messages.getString("Configure.4"), Messages.getString("Configure.5"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
		this.setVisible(false);
	}

	private Workspace getWorkspace() {
		return Workspace.workspace;
	}

	protected void cancelButtonActionPerformed(ActionEvent arg0) {
		this.setVisible(false);
	}
}
