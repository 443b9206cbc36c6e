package za.co.tellalix.mlm.app.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.ResourceManager;

public class About extends JDialog {
	private JTextPane textPane;

	private JPanel panel_4;

	private JPanel panel_3;

	private final JLabel label_1;

	private final JLabel bacsToolLabel;

	private final JPanel panel_2;

	private final JLabel versionLabel;

	private final JPanel panel_1;

	private final JTextPane copyrightTextPane;

	private final JScrollPane scrollPane;

	private final JButton okButton;

	private final JPanel panel;

	private final JLabel labellogo;

	/**
	 * Lays out all content before returning but never shows the dialog, so the caller must make it
	 * visible. The frame must be non-null because its icons are copied at the end.
	 */
	public About(JFrame frame,boolean modal){
		super(frame,modal);
		
		setMinimumSize(new Dimension(640, 480));

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(Messages.getString("About.0")); //$NON-NLS-1$
		panel = new JPanel();
		((FlowLayout) panel.getLayout()).setAlignment(FlowLayout.RIGHT);
		getContentPane().add(panel, BorderLayout.SOUTH);
		okButton = new JButton();
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ae){
				okButton_actionPerformed(ae);
			}
		});
		okButton.setText(Messages.getString("About.1")); //$NON-NLS-1$
		panel.add(okButton);
		scrollPane = new JScrollPane();
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		textPane = new JTextPane();
		// If the licence resource cannot be read, setPage throws IOException and the pane shows a
		// localized fallback message instead, so the dialog still opens.
		try{
			textPane.setPage(ResourceManager.getURL("licence.rtf")); //$NON-NLS-1$
		}
		catch(final IOException e){
			textPane.setText(Messages.getString("About.2")); //$NON-NLS-1$
		}
		scrollPane.setViewportView(textPane);
		panel_1 = new JPanel();
		panel_1.setLayout(new BorderLayout());
		getContentPane().add(panel_1, BorderLayout.NORTH);
		panel_2 = new JPanel();
		panel_2.setLayout(new GridBagLayout());
		panel_1.add(panel_2);
		versionLabel = new JLabel();
		final GridBagConstraints gbc_versionLabel = new GridBagConstraints();
		// The version label sits in column 2 and the tool name in column 0. The empty label in
		// column 1 has weightx 1.0, so it takes all spare width and pushes the two labels to
		// opposite edges.
		gbc_versionLabel.gridx = 2;
		gbc_versionLabel.gridy = 0;
		panel_2.add(versionLabel, gbc_versionLabel);
		versionLabel.setText(Messages.getString("About.3") //$NON-NLS-1$
				+ Workspace.release.getVersion());
		// Keeps the label's font family and style and only raises the size to 18 points; the
		// tool-name label below gets the same treatment.
		versionLabel.setFont(new Font(versionLabel.getFont().getName(),
				versionLabel.getFont().getStyle(),
				18));
		bacsToolLabel = new JLabel();
		bacsToolLabel.setText("MLM Tool"); //$NON-NLS-1$
		bacsToolLabel.setFont(new Font(bacsToolLabel.getFont().getName(),
				bacsToolLabel.getFont().getStyle(),
				18));
		final GridBagConstraints gbc_bacsToolLabel = new GridBagConstraints();
		gbc_bacsToolLabel.gridx = 0;
		gbc_bacsToolLabel.gridy = 0;
		panel_2.add(bacsToolLabel, gbc_bacsToolLabel);
		label_1 = new JLabel();
		final GridBagConstraints gbc_label_1 = new GridBagConstraints();
		gbc_label_1.fill = GridBagConstraints.HORIZONTAL;
		gbc_label_1.weighty = 1.0;
		gbc_label_1.weightx = 1.0;
		gbc_label_1.gridx = 1;
		gbc_label_1.gridy = 0;
		panel_2.add(label_1, gbc_label_1);
		panel_3 = new JPanel();
		panel_3.setLayout(new BorderLayout());
		panel_1.add(panel_3, BorderLayout.SOUTH);
		panel_4 = new JPanel();
		panel_4.setLayout(new BorderLayout());
		panel_3.add(panel_4);
		copyrightTextPane = new JTextPane();
		panel_4.add(copyrightTextPane);

		String licenseYear = Workspace.release.getYear();
		String licenseCompany = "Northwind Software Co."; //$NON-NLS-1$
		String licenseCopyright = "Copyright \u00a9 "+licenseYear+", "+licenseCompany; //$NON-NLS-1$
		String licenseNotice = "All rights reserved"; //$NON-NLS-1$
		String licensePurchaser = "Software used under licence from "+licenseCompany;
		// The four lines are joined with CRLF. The pane is then made read-only, so the text can be
		// selected but not changed.
		String licence = "Contoso MLM Tool\r\n"+licensePurchaser+"\r\n"+licenseCopyright+"\r\n"+licenseNotice;
		copyrightTextPane.setText(licence);
		copyrightTextPane.setEditable(false);
		
		labellogo = new JLabel();
		labellogo.setBackground(Color.WHITE);
		labellogo.setOpaque(true);
		panel_4.add(labellogo, BorderLayout.NORTH);
		labellogo.setIcon(ResourceManager.getImageIcon("LHA Systems Logo 2017 Vector F.png"));

		// Copies the parent frame's icons so the dialog's title bar shows the same image.
		setIconImages(frame.getIconImages());
		
	}


	/**
	 * Releases the window. Because of DISPOSE_ON_CLOSE, the title-bar close button has the same
	 * effect.
	 */
	protected void okButton_actionPerformed(ActionEvent ae){
		dispose();
	}}
