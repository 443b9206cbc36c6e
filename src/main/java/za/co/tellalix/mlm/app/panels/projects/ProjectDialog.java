/*
 * Provides a modal dialog for naming a project and choosing its directory. The constructor lays
 * out the grid and then calls initialize, which fills the name (the project's own, or the next
 * available project file name without its extension) and the last browsed directory. Each key
 * released in the name field, and each directory picked with Browse, reruns a check on the full
 * file name; the result shows in a red label. OK accepts only when the name is non-empty, the
 * directory is valid and the file check passes. Callers read dialogResult once the modal dialog
 * has closed.
 */
package za.co.tellalix.mlm.app.panels.projects;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.mlm.app.services.Project;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.Ref;

public class ProjectDialog extends JDialog {
	private final JPanel		contentPanel	= new JPanel();
	
	private JLabel						lblName;
	private JTextField				tfName;
	/**
	 * May be null; then a fresh file name is proposed and no name is written back on OK.
	 */
	private Project						project;
	private JTextField				tfLocation;
	/**
	 * Stays CANCEL_OPTION unless OK passes every check.
	 */
	public int								dialogResult;
	private JLabel						lblFullFileNameValidation;
	/**
	 * Built once in the constructor from bundle entries and reused by each validation run.
	 */
	private String						strMsgProjectAllreadyExists;
	private String						strMsgInvalidFileName;
	
	/**
	 * Create the dialog.
	 */
	public ProjectDialog(JFrame parent, Project project) {
		// The true flag makes the dialog modal, so showing it blocks the caller until it is
		// hidden.
		super(parent , true);
		
		dialogResult = JOptionPane.CANCEL_OPTION; // Default
		
		// Joins two bundle entries with CRLF into one message.
		strMsgProjectAllreadyExists = Messages.getString("ProjectDialog.0") + "\r\n" + Messages.getString("ProjectDialog.2"); //$NON-NLS-1$ //$NON-NLS-2$
		strMsgInvalidFileName = Messages.getString("ProjectDialog.3"); //$NON-NLS-1$
		
		setPreferredSize(new Dimension(800, 200));
		setTitle(Messages.getString("ProjectDialog.this.title")); //$NON-NLS-1$
		
		setBounds(100, 100, 822, 145);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		// Four columns hold the labels, the name field, the validation label and the Browse
		// button; only columns 1 and 2 have weight, so they take any extra width.
		gbl_contentPanel.columnWidths = new int[] { 92, 204, 50, 0 };
		gbl_contentPanel.rowHeights = new int[] { 0, 0, 0 };
		gbl_contentPanel.columnWeights = new double[] { 0.0, 1.0, 1.0, 0.0 };
		gbl_contentPanel.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		contentPanel.setLayout(gbl_contentPanel);
		{
			lblName = new JLabel(Messages.getString("ProjectDialog.lblName.text")); //$NON-NLS-1$
			GridBagConstraints gbc_lblName = new GridBagConstraints();
			gbc_lblName.anchor = GridBagConstraints.EAST;
			gbc_lblName.insets = new Insets(0, 0, 5, 5);
			gbc_lblName.gridx = 0;
			gbc_lblName.gridy = 0;
			contentPanel.add(lblName, gbc_lblName);
			lblName.setHorizontalAlignment(SwingConstants.TRAILING);
		}
		{
			tfName = new JTextField();
			// The check runs on every key release, so the red label follows the typing.
			tfName.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					tfNameKeyReleased(e);
				}
			});
			GridBagConstraints gbc_tfName = new GridBagConstraints();
			gbc_tfName.fill = GridBagConstraints.HORIZONTAL;
			gbc_tfName.insets = new Insets(0, 0, 5, 5);
			gbc_tfName.gridx = 1;
			gbc_tfName.gridy = 0;
			contentPanel.add(tfName, gbc_tfName);
			tfName.setColumns(20);
		}
		{
			lblFullFileNameValidation = new JLabel(""); //$NON-NLS-1$
			lblFullFileNameValidation.setForeground(Color.RED);
			GridBagConstraints gbc_lblFullFileNameValidation = new GridBagConstraints();
			gbc_lblFullFileNameValidation.fill = GridBagConstraints.VERTICAL;
			gbc_lblFullFileNameValidation.insets = new Insets(0, 0, 5, 5);
			gbc_lblFullFileNameValidation.gridx = 2;
			gbc_lblFullFileNameValidation.gridy = 0;
			contentPanel.add(lblFullFileNameValidation, gbc_lblFullFileNameValidation);
		}
		{
			JLabel lblLocation = new JLabel(Messages.getString("ProjectDialog.lblLocation.text")); //$NON-NLS-1$
			lblLocation.setHorizontalAlignment(SwingConstants.TRAILING);
			GridBagConstraints gbc_lblLocation = new GridBagConstraints();
			gbc_lblLocation.anchor = GridBagConstraints.EAST;
			gbc_lblLocation.insets = new Insets(0, 0, 0, 5);
			gbc_lblLocation.gridx = 0;
			gbc_lblLocation.gridy = 1;
			contentPanel.add(lblLocation, gbc_lblLocation);
		}
		{
			tfLocation = new JTextField();
			// Disabled, so the location changes only through Browse or populateDialog.
			tfLocation.setEnabled(false);
			tfLocation.setText((String) null);
			tfLocation.setColumns(20);
			GridBagConstraints gbc_tfLocation = new GridBagConstraints();
			// Spans the name and validation columns, lining up with Browse in column 3.
			gbc_tfLocation.gridwidth = 2;
			gbc_tfLocation.insets = new Insets(0, 0, 0, 5);
			gbc_tfLocation.fill = GridBagConstraints.HORIZONTAL;
			gbc_tfLocation.gridx = 1;
			gbc_tfLocation.gridy = 1;
			contentPanel.add(tfLocation, gbc_tfLocation);
		}
		{
			JButton btnBrowse = new JButton(Messages.getString("ProjectDialog.btnBrowse.text")); //$NON-NLS-1$
			btnBrowse.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					btnBrowseActionPerformed(e);
				}
			});
			GridBagConstraints gbc_btnBrowse = new GridBagConstraints();
			gbc_btnBrowse.gridx = 3;
			gbc_btnBrowse.gridy = 1;
			contentPanel.add(btnBrowse, gbc_btnBrowse);
		}
		{
			JPanel buttonPane = new JPanel();
			FlowLayout flowLayout = (FlowLayout) buttonPane.getLayout();
			flowLayout.setHgap(0);
			flowLayout.setAlignment(FlowLayout.RIGHT);
			buttonPane.setLayout(flowLayout);
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(Messages.getString("ProjectDialog.okButton.text")); //$NON-NLS-1$
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						btnOkActionPerformed(e);
					}
				});
				okButton.setActionCommand(Messages.getString("ProjectDialog.okButton.actionCommand")); //$NON-NLS-1$
				buttonPane.add(okButton);
				// Makes Enter trigger OK.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(Messages.getString("ProjectDialog.cancelButton.text")); //$NON-NLS-1$
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						btnCancelActionPerformed(e);
					}
				});
				cancelButton.setActionCommand(Messages.getString("ProjectDialog.cancelButton.actionCommand")); //$NON-NLS-1$
				buttonPane.add(cancelButton);
			}
		}
		
		// Must run after every component exists, because populateDialog writes into the text
		// fields.
		initialize(project, parent);
		
	}
	
	public void initialize(Project project, JFrame parent) {
		// Replaces the title set earlier in the constructor with another bundle entry.
		setTitle(Messages.getString("ProjectDialog.4")); //$NON-NLS-1$
		setProject(project);
		setLocationRelativeTo(parent);
	}
	
	/**
	 * Matches enum names exactly and case-sensitively; any other string gives DEFAULT, and a null
	 * string throws.
	 */
	private ConnectionType convertStringToEnumConType(String s) {
		if (s.equals(ConnectionType.USB.name())) {
			return ConnectionType.USB;
		}else if (s.equals(ConnectionType.TCP.name())) {
			return ConnectionType.TCP;
		}else  if (s.equals(ConnectionType.UDP.name())) {
			return ConnectionType.UDP;
		}
		return ConnectionType.DEFAULT;
	}
	
	public void setProject(Project mp) {
		project = mp;
		populateDialog(mp);
	}
	
	private void populateDialog(Project project) {
		if (project != null) {
			tfName.setText(project.name);
		}else {
			String s = Project.getNextAvailProjectFileName();
			tfName.setText(LharFile.removeExtension(s));
		}
		// The location always comes from the workspace, whether or not a project was given.
		tfLocation.setText(Workspace.workspace.gextLastProjectBrowsedDirectory());
	}
	
	/**
	 * The checks run in order: empty name, invalid directory, then file name. The first failure
	 * shows a message and returns, leaving the dialog open and dialogResult unchanged.
	 */
	protected void btnOkActionPerformed(ActionEvent e) {
		if (tfName.getText().equals("")) {
			JOptionPane.showMessageDialog(this.getOwner(), Messages.getString("ProjectDialog.6"), Messages.getString("ProjectDialog.7"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		
		Ref<String> res = new Ref<String>(null);
		if (!LharFile.isValidDirectoryPath(getPath(), res)) {
			JOptionPane.showMessageDialog(this.getOwner(), Messages.getString("ProjectDialog.8"), Messages.getString("ProjectDialog.9"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		
		Ref<String> resFileName = new Ref<String>(null);
		if (!doFileNameValidCheck(resFileName)) {
			JOptionPane.showMessageDialog(this.getOwner(), resFileName.get(), Messages.getString("ProjectDialog.10"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
			return;
		}
		
		LharFile.isValidFullFileName(getFullFileName(), res);
		
		// The name and the directory are taken only once all checks have passed.
		if (project != null) {
			project.name = tfName.getText();
		}
		// Stored so the next Browse and the next dialog start in this directory.
		Workspace.workspace.sextLastProjectBrowsedDirectory(tfLocation.getText());
		this.setVisible(false);
		this.dialogResult = JOptionPane.OK_OPTION;
		
	}
	
	protected void btnCancelActionPerformed(ActionEvent e) {
		this.setVisible(false);
		this.dialogResult = JOptionPane.CANCEL_OPTION;
		
	}
	/**
	 * The chooser opens in the last browsed directory and allows only directories. Cancelling
	 * changes nothing; approving updates the location and reruns the check, which refreshes the
	 * label.
	 */
	protected void btnBrowseActionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser(Workspace.workspace.gextLastProjectBrowsedDirectory());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();
			tfLocation.setText(f.getAbsolutePath());
			doFileNameValidCheck(new Ref<String>(null));
		}
	}
	
	/**
	 * Used for the character check, while getFullFileName is used for the existence check.
	 */
	private String getFileName() {
		return tfName.getText() + ".mlmp";
	}
	
	public String getPath() {
		return tfLocation.getText();
	}
	
	/**
	 * Joins location, separator and name plus ".mlmp"; with separator "/", location "/home/p" and
	 * name "Site", this gives "/home/p/Site.mlmp".
	 */
	public String getFullFileName() {
		return tfLocation.getText() + LharSystemProperty.getSep() + tfName.getText() + ".mlmp";
	}
	
	/**
	 * Existence is tested before valid characters, so an existing file reports only that. On
	 * failure, res gets the full message (with the illegal characters for a bad name) and the
	 * label the short one. On success, both are set to "".
	 */
	private boolean doFileNameValidCheck(Ref<String> res) {
		String fullFileName = getFullFileName();
		File file = new File(fullFileName);
		Ref<String> err = new Ref<String>(null);
		
		if (!fullFileName.equals("") && file.exists()) {
			res.set(strMsgProjectAllreadyExists);
			lblFullFileNameValidation.setText(strMsgProjectAllreadyExists);
			return false;
		}else if (!LharFile.isValidFileName(getFileName(), err, new char[] {})) {
			res.set(strMsgInvalidFileName + "\r\n "+ Messages.getString("ProjectDialog.13") + LharFile.getIllegalChars(new char[] {}));
			
			lblFullFileNameValidation.setText(strMsgInvalidFileName);
			return false;
		}
		
		res.set("");
		lblFullFileNameValidation.setText("");
		return true;
	}
	
	protected void tfNameKeyReleased(KeyEvent e) {
		// Only the label update matters here; the message placed in res is not used.
		Ref<String> res = new Ref<String>(null);
		doFileNameValidCheck(res);
		
	}
}
