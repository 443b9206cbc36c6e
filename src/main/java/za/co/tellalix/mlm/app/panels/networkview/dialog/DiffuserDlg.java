/*
 * Dialog that collects the settings for a new diffuser: a serial number, one of four channels, and
 * whether to add an on-board master and a wallstat. The constructor builds a GridBagLayout form
 * and then init() fills the serial field from the UniqueSerialChecker. Pressing OK, or Enter since
 * OK is the default button, checks the entered serial with the checker. A serial already in use is
 * replaced with a fresh suggestion and the dialog stays open; otherwise addDiffuser is set and the
 * dialog closes. Callers check addDiffuser and then read the getters.
 */
package za.co.tellalix.mlm.app.panels.networkview.dialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.mlm.app.panels.networkview.graph.UniqueSerialChecker;

public class DiffuserDlg extends JDialog {

	private ButtonGroup 							channelGroup = new ButtonGroup();
	private JCheckBox 								interfaceCheckBox;
	private JButton 								cancelButton;
	private JButton 								okButton;
	private JPanel 									panel;
	private JCheckBox 								onboardMasterCheckBox;
	private JCheckBox 								wallstatCheckBox;
	private JFormattedTextField						tfDiffuserSerial;
	private JLabel 									label;
	
	/**
	 * Set to true only when OK accepts the serial; it stays false after Cancel or closing the
	 * window, so callers should check it before using the other values.
	 */
	public boolean 									addDiffuser = false;
	
	private JRadioButton							ch1RadioButton;
	private JRadioButton							ch2RadioButton;
	private JRadioButton							ch3RadioButton;
	private JRadioButton							ch4RadioButton;
	
	/**
	 * Kept so the OK handler can check and regenerate serials; the constructor needs a non-null
	 * checker because init() calls it straight away.
	 */
	private UniqueSerialChecker						serialChecker = null;
	
	public DiffuserDlg(JFrame frame, boolean modal, UniqueSerialChecker serialChecker) {
		super(frame, modal);
		setTitle("New diffuser");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Column 0 holds only the spacer panel, so labels and checkboxes sit in column 1 and the
		// channel radio buttons in column 2.
		gridBagLayout.rowHeights = new int[] {7, 7, 7, 0, 7, 7};
		gridBagLayout.columnWidths = new int[] {0, 7, 7};
		getContentPane().setLayout(gridBagLayout);
		setBounds(100, 100, 225, 198);

		label = new JLabel();
		label.setText("Serial Number");
		GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
		gridBagConstraints_1.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints_1.gridy = 0;
		gridBagConstraints_1.gridx = 1;
		getContentPane().add(label, gridBagConstraints_1);

		// The pattern accepts plain digits with no grouping separators; the text set below is a
		// placeholder that init() overwrites.
		tfDiffuserSerial = new JFormattedTextField(new MessageFormat("{0,number,#}"));
		tfDiffuserSerial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				tfDiffuserSerialKeyReleased(e);
			}
		});
		tfDiffuserSerial.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_tfDiffuserSerial = new GridBagConstraints();
		gbc_tfDiffuserSerial.insets = new Insets(0, 5, 0, 5);
		gbc_tfDiffuserSerial.weightx = 1.0;
		gbc_tfDiffuserSerial.fill = GridBagConstraints.BOTH;
		gbc_tfDiffuserSerial.gridy = 0;
		gbc_tfDiffuserSerial.gridx = 2;
		getContentPane().add(tfDiffuserSerial, gbc_tfDiffuserSerial);
		tfDiffuserSerial.setText("00000000");

		interfaceCheckBox = new JCheckBox();
		interfaceCheckBox.setSelected(true);
		interfaceCheckBox.setText("Diffuser Controller");
		// Always ticked and disabled, so it shows the controller as part of every diffuser without
		// letting the user change it.
		interfaceCheckBox.setEnabled(false);
		
		GridBagConstraints gbcInterface = new GridBagConstraints();
		gbcInterface.insets = new Insets(0, 5, 0, 0);
		gbcInterface.gridy = 1;
		gbcInterface.gridx = 1;
		getContentPane().add(interfaceCheckBox, gbcInterface);

		// All four channel buttons share channelGroup, so at most one can be selected; none is
		// selected at the start, which getChannel reports as -1.
		ch1RadioButton = new JRadioButton();
		channelGroup.add(ch1RadioButton);
		ch1RadioButton.setText("Ch1");
		
		GridBagConstraints gbcCh1 = new GridBagConstraints();
		gbcCh1.gridy = 1;
		gbcCh1.gridx = 2;
		getContentPane().add(ch1RadioButton, gbcCh1);
		onboardMasterCheckBox = new JCheckBox();
		onboardMasterCheckBox.setText("On-board Master");
		
		GridBagConstraints gbcOnboardMaster = new GridBagConstraints();
		gbcOnboardMaster.anchor = GridBagConstraints.WEST;
		gbcOnboardMaster.insets = new Insets(0, 5, 0, 0);
		gbcOnboardMaster.gridy = 2;
		gbcOnboardMaster.gridx = 1;
		getContentPane().add(onboardMasterCheckBox, gbcOnboardMaster);

		ch2RadioButton = new JRadioButton();
		channelGroup.add(ch2RadioButton);
		ch2RadioButton.setText("Ch2");
		GridBagConstraints gbcCh2 = new GridBagConstraints();
		gbcCh2.gridy = 2;
		gbcCh2.gridx = 2;
		getContentPane().add(ch2RadioButton, gbcCh2);
		wallstatCheckBox = new JCheckBox();
		wallstatCheckBox.setText("Wallstat");
		
		GridBagConstraints gbcWallstat = new GridBagConstraints();
		gbcWallstat.anchor = GridBagConstraints.WEST;
		gbcWallstat.insets = new Insets(0, 5, 0, 0);
		gbcWallstat.gridy = 3;
		gbcWallstat.gridx = 1;
		getContentPane().add(wallstatCheckBox, gbcWallstat);

		ch3RadioButton = new JRadioButton();
		channelGroup.add(ch3RadioButton);
		ch3RadioButton.setText("Ch3");
		
		GridBagConstraints gbcCh3 = new GridBagConstraints();
		gbcCh3.gridy = 3;
		gbcCh3.gridx = 2;
		getContentPane().add(ch3RadioButton, gbcCh3);
		// Empty panel with zero preferred size; its 25-pixel top inset opens a gap above the OK
		// and Cancel row.
		panel = new JPanel();
		panel.setPreferredSize(new Dimension(0, 0));
		GridBagConstraints gbcPanel = new GridBagConstraints();
		gbcPanel.insets = new Insets(25, 0, 0, 0);
		gbcPanel.fill = GridBagConstraints.BOTH;
		gbcPanel.gridy = 4;
		gbcPanel.gridx = 0;
		getContentPane().add(panel, gbcPanel);

		ch4RadioButton = new JRadioButton();
		channelGroup.add(ch4RadioButton);
		ch4RadioButton.setText("Ch4");
		GridBagConstraints gbcCh4 = new GridBagConstraints();
		gbcCh4.gridy = 4;
		gbcCh4.gridx = 2;
		getContentPane().add(ch4RadioButton, gbcCh4);
		okButton = new JButton();
		
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_ActionPerformed(e);
			}
		});
		okButton.setText("OK");
		
		GridBagConstraints gbcOk = new GridBagConstraints();
		gbcOk.anchor = GridBagConstraints.EAST;
		gbcOk.insets = new Insets(0, 0, 0, 0);
		gbcOk.gridy = 5;
		gbcOk.gridx = 1;
		getContentPane().add(okButton, gbcOk);

		cancelButton = new JButton();
		cancelButton.setMargin(new Insets(2, 5, 2, 5));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_ActionPerformed(e);
			}
		});
		cancelButton.setText("Cancel");
		
		GridBagConstraints gbcCancel = new GridBagConstraints();
		gbcCancel.insets = new Insets(0, 0, 0, 0);
		gbcCancel.gridy = 5;
		gbcCancel.gridx = 2;
		getContentPane().add(cancelButton, gbcCancel);
		
		// Enter anywhere in the dialog triggers OK and runs the same serial check as a click.
		getRootPane().setDefaultButton(okButton);
		
		// Runs last because init() writes to the serial field, which must already exist.
		init(serialChecker);
	}
	
	/**
	 * Pre-fills the next free serial and selects all of it, so typing replaces the suggestion
	 * instead of appending to it.
	 */
	private void init(UniqueSerialChecker serialChecker) {
		this.serialChecker = serialChecker;
		tfDiffuserSerial.setText(serialChecker.getNextAvailableSerial());
		tfDiffuserSerial.selectAll();
	}
	
	private int getSerialAsBcdIntAndNotAsHex() {
		String serialAsBcd = tfDiffuserSerial.getText();
		Integer serial = Integer.parseInt(serialAsBcd, 16);
		return serial;
	}

	protected void tfDiffuserSerialKeyReleased(KeyEvent e) {
		
	}

	/**
	 * OK pressed. Accepts the diffuser unless its serial is already in use.
	 */
	protected void okButton_ActionPerformed(ActionEvent e) {
		String selectedSerial = getSerial();
		if(serialChecker.containsNodeGroupSerial(NodeType.NodeTypes.Diffuser, selectedSerial)) {
			String msg = "This serial is already used in section.  A new serial will automatically be generated for you.";
			JOptionPane.showMessageDialog(this, msg, "Diffuser Serial", JOptionPane.INFORMATION_MESSAGE);
			// The dialog stays open showing the new suggestion, so the user can review it and
			// press OK again; addDiffuser remains false.
			tfDiffuserSerial.setText(serialChecker.getNextAvailableSerial());
			return;
		}
		// The flag is set before dispose() so it is already true when a modal setVisible call
		// returns to the caller.
		addDiffuser = true;
		dispose();
	}

	/**
	 * Cancel.
	 */
	protected void cancelButton_ActionPerformed(ActionEvent e) {
		// Closes without touching addDiffuser, so the caller treats the dialog as cancelled.
		dispose();
	}
	
	
	/**
	 * Validates by parsing as a decimal int but returns the original text, so leading zeros
	 * survive: "00001234" gives "00001234". Text with letters such as "12A4", or a value past
	 * Integer.MAX_VALUE such as "9999999999", throws NumberFormatException, which is printed, and
	 * null is returned.
	 */
	public synchronized String getSerial() {
		try {
			Integer.parseInt(tfDiffuserSerial.getText());
			return tfDiffuserSerial.getText();
		} catch(NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Maps the selected button to a zero-based index: Ch1 gives 0, Ch3 gives 2, Ch4 gives 3, and
	 * -1 means no channel was picked.
	 */
	public synchronized int getChannel() {
		int result = -1;
		if(this.ch1RadioButton.isSelected())
			result = 0;
		else if(this.ch2RadioButton.isSelected())
			result = 1;
		else if(this.ch3RadioButton.isSelected())
			result = 2;
		else if(this.ch4RadioButton.isSelected())
			result = 3;
		
		return result;
	}
	
	/**
	 * Reads the checkbox at the time of the call, so it reflects whatever the user left ticked
	 * when the dialog closed.
	 */
	public boolean addOnboardMaster() {
		return onboardMasterCheckBox.isSelected();
	}
	
	/**
	 * Same as addOnboardMaster, for the wallstat checkbox.
	 */
	public boolean addWallstat() {
		return wallstatCheckBox.isSelected();
	}
}
