/*
 * A modal dialog that wraps ConfigurePanel with OK and Cancel buttons for the workspace's debug
 * log configuration. The panel edits Workspace.workspace.debugLogConfiguration in place, so a
 * clone is taken when the dialog is built. OK writes the live configuration to the debug config
 * file and applies it to the loggers. Cancel puts the clone back as the workspace configuration.
 */
package za.co.tellalix.mlm.app.panels.logging;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.eclipse.wb.swing.FocusTraversalOnArray;

import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LogConfiguration;

@SuppressWarnings("serial")
public class Configure extends JDialog  {
	private final JPanel contentPanel = new JPanel();
	private LogConfiguration backupClone;
	private ConfigurePanel configurePanel;

	/**
	 * Create the dialog.
	 */
	public Configure(JFrame parent) {
		// Modal, so the caller is blocked until OK or Cancel hides the dialog.
		super(parent,true);
		setTitle("Configure Debug File");
		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(new Dimension(900, 600));		
		setBounds(100, 100, 992, 482);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));		
		
		// The panel's constructor merges the live configuration before init runs below, so the
		// backup clone already includes that merge.
		configurePanel = new ConfigurePanel(parent);		
		contentPanel.add(configurePanel);
		
			
			{
				JPanel buttonPane = new JPanel();
				buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
				getContentPane().add(buttonPane, BorderLayout.SOUTH);
				{
					JButton okButton = new JButton("OK");
					okButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent arg0) {
							okButtonActionPerformed(arg0);
						}
					});
					okButton.setActionCommand("OK");
					buttonPane.add(okButton);
					
				}
				{
					JButton cancelButton = new JButton("Cancel");
					cancelButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent arg0) {
							cancelButtonActionPerformed(arg0);
						}
					});
					cancelButton.setActionCommand("Cancel");
					buttonPane.add(cancelButton);
				}
			}
		init(parent);
		pack();
	}
	
	private void init(JFrame parent){
		setLocationRelativeTo(parent);		
		// The backup is a clone because the panel's editors change the live object directly;
		// keeping a reference would make Cancel restore the edited state.
		backupClone=Workspace.workspace.debugLogConfiguration.clone();
		// Focus traversal covers only the search field, so Tab keeps the focus there.
		setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{configurePanel.tfSearch}));
	}

	protected void okButtonActionPerformed(ActionEvent arg0) {	
		// Saves before applying, so the file holds the same settings the loggers now use.
		Workspace.workspace.debugLogConfiguration.save(Workspace.getDebugConfFileFullFileName());
		Workspace.workspace.debugLogConfiguration.applyChangesToLoggers();
		setVisible(false);
	}

	protected void cancelButtonActionPerformed(ActionEvent arg0) {
		// Replaces the workspace reference rather than copying values back. Any code still holding
		// the old object keeps the edited state.
		Workspace.workspace.debugLogConfiguration=backupClone;
		setVisible(false);		
	}
}
