/*
 * Dialog that collects a serial number, a device type and a channel for a new host node. The
 * serial field starts with the next free serial from the UniqueSerialChecker. The PCD, Access
 * Point and Fan Coil choices appear only when SdoHelper reports a definition for that node type,
 * while Diffuser is always offered. OK validates the serial as a decimal integer and rejects a
 * serial the checker already holds for the chosen type. Only an accepted serial sets dialogResult
 * to OK_OPTION before the dialog disposes, and callers then read getSerial(), getChannel() and the
 * mustAdd methods.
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
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.NodeType.NodeTypes;
import za.co.tellalix.mlm.app.panels.networkview.graph.UniqueSerialChecker;
import za.co.tellalix.mlm.app.services.Workspace;

public class AddNewHostNodeDlg extends JDialog {
	
	/**
	 * Two independent groups, so one device type and one channel can be selected at the same time.
	 */
	private ButtonGroup channelGroup = new ButtonGroup();
	private ButtonGroup typeGroup = new ButtonGroup();
	private JButton cancelButton;
	private JButton okButton;
	private JPanel panel;
	private JRadioButton rbPcd;
	private JRadioButton rbAccessPoint;
	private JRadioButton rbDiffuser;
	private JFormattedTextField tfDiffuserSerial;
	private JLabel serialnrLabel;
	private JRadioButton ch1RadioButton;
	private JRadioButton ch2RadioButton;
	private JRadioButton ch3RadioButton;
	private JRadioButton ch4RadioButton;
	
	private UniqueSerialChecker serialChecker;
	/**
	 * Stays CANCEL_OPTION when Cancel or the window's close button disposes the dialog; only an
	 * accepted OK changes it.
	 */
	public int dialogResult = JOptionPane.CANCEL_OPTION;
	private JRadioButton rbFanCoil;
	
	/**
	 * Create the dialog.
	 */
	public AddNewHostNodeDlg(JFrame parent, boolean modal, UniqueSerialChecker _serialChecker) {
		super(parent, modal);
		setTitle(Messages.getString("AddNewHostNodeDlg.this.title")); //$NON-NLS-1$
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Column 1 holds the label, type buttons and OK; column 2 holds the serial field, channel
		// buttons and Cancel. Row 5 holds an empty panel in column 0 whose 25-pixel top inset
		// separates the buttons from the choices.
		gridBagLayout.rowHeights = new int[]{7, 7, 7, 0, 0, 7, 7};
		gridBagLayout.columnWidths = new int[]{0, 7, 7};
		getContentPane().setLayout(gridBagLayout);
		setBounds(100, 100, 225, 198);
		
		serialnrLabel = new JLabel();
		serialnrLabel.setText(Messages.getString("AddNewHostNodeDlg.serialnrLabel.text")); //$NON-NLS-1$
		GridBagConstraints gbc_lblDevicetypecmd = new GridBagConstraints();
		gbc_lblDevicetypecmd.insets = new Insets(0, 5, 5, 5);
		gbc_lblDevicetypecmd.gridy = 0;
		gbc_lblDevicetypecmd.gridx = 1;
		getContentPane().add(serialnrLabel, gbc_lblDevicetypecmd);
		// The pattern uses no digit grouping, so committed numbers show as plain digits. init
		// replaces the starting text set below with the next available serial.
		tfDiffuserSerial = new JFormattedTextField(new MessageFormat("{0,number,#}")); //$NON-NLS-1$
		tfDiffuserSerial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent ev) {
				tfDiffuserSerialKeyReleased(ev);
			}
		});
		tfDiffuserSerial.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_hexSerialNo = new GridBagConstraints();
		gbc_hexSerialNo.insets = new Insets(0, 5, 5, 0);
		gbc_hexSerialNo.weightx = 1;
		gbc_hexSerialNo.fill = GridBagConstraints.BOTH;
		gbc_hexSerialNo.gridy = 0;
		gbc_hexSerialNo.gridx = 2;
		getContentPane().add(tfDiffuserSerial, gbc_hexSerialNo);
		tfDiffuserSerial.setText("00000000"); //$NON-NLS-1$
		
		rbDiffuser = new JRadioButton();
		typeGroup.add(rbDiffuser);
		// Diffuser is preselected and never hidden, so a type stays chosen even when the other
		// three buttons are hidden.
		rbDiffuser.setSelected(true);
		rbDiffuser.setText("Diffuser Controller"); //$NON-NLS-1$
		GridBagConstraints gbc_DeviceTypeCntrl = new GridBagConstraints();
		gbc_DeviceTypeCntrl.anchor = GridBagConstraints.WEST;
		gbc_DeviceTypeCntrl.insets = new Insets(0, 5, 5, 5);
		gbc_DeviceTypeCntrl.gridy = 1;
		gbc_DeviceTypeCntrl.gridx = 1;
		getContentPane().add(rbDiffuser, gbc_DeviceTypeCntrl);
		
		ch1RadioButton = new JRadioButton();
		channelGroup.add(ch1RadioButton);
		ch1RadioButton.setText("Ch1"); //$NON-NLS-1$
		// Ch1 is preselected, so getChannel returns 0 unless the user picks another channel.
		ch1RadioButton.setSelected(true);
		GridBagConstraints gbc_channel01 = new GridBagConstraints();
		gbc_channel01.gridy = 1;
		gbc_channel01.gridx = 2;
		getContentPane().add(ch1RadioButton, gbc_channel01);

		
		rbPcd = new JRadioButton();
		typeGroup.add(rbPcd);
		rbPcd.setText("PCD"); //$NON-NLS-1$
		GridBagConstraints gbc_PcdCntrl = new GridBagConstraints();
		gbc_PcdCntrl.anchor = GridBagConstraints.WEST;
		gbc_PcdCntrl.insets = new Insets(0, 5, 5, 5);
		gbc_PcdCntrl.gridy = 2;
		gbc_PcdCntrl.gridx = 1;
		getContentPane().add(rbPcd, gbc_PcdCntrl);
		
		ch2RadioButton = new JRadioButton();
		channelGroup.add(ch2RadioButton);
		ch2RadioButton.setText("Ch2"); //$NON-NLS-1$
		GridBagConstraints gbc_channel02 = new GridBagConstraints();
		gbc_channel02.gridy = 2;
		gbc_channel02.gridx = 2;
		getContentPane().add(ch2RadioButton, gbc_channel02);
		
		rbAccessPoint = new JRadioButton();
		typeGroup.add(rbAccessPoint);
		rbAccessPoint.setText("Access Point"); //$NON-NLS-1$
		GridBagConstraints gbc_AccessPointCntrl = new GridBagConstraints();
		gbc_AccessPointCntrl.anchor = GridBagConstraints.WEST;
		gbc_AccessPointCntrl.insets = new Insets(0, 5, 5, 5);
		gbc_AccessPointCntrl.gridy = 3;
		gbc_AccessPointCntrl.gridx = 1;
		getContentPane().add(rbAccessPoint, gbc_AccessPointCntrl);
		
		ch3RadioButton = new JRadioButton();
		channelGroup.add(ch3RadioButton);
		ch3RadioButton.setText("Ch3"); //$NON-NLS-1$
		GridBagConstraints gbc_channel03 = new GridBagConstraints();
		gbc_channel03.gridy = 3;
		gbc_channel03.gridx = 2;
		getContentPane().add(ch3RadioButton, gbc_channel03);
		
		rbFanCoil = new JRadioButton("Fan Coil");
		typeGroup.add(rbFanCoil);
		GridBagConstraints gbc_FanCoilCntrl = new GridBagConstraints();
		gbc_FanCoilCntrl.anchor = GridBagConstraints.WEST;
		gbc_FanCoilCntrl.insets = new Insets(0, 5, 5, 5);
		gbc_FanCoilCntrl.gridx = 1;
		gbc_FanCoilCntrl.gridy = 4;
		getContentPane().add(rbFanCoil, gbc_FanCoilCntrl);
		
		panel = new JPanel();
		panel.setPreferredSize(new Dimension(0, 0));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(25, 0, 5, 5);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridy = 5;
		gbc_panel.gridx = 0;
		getContentPane().add(panel, gbc_panel);
		
		ch4RadioButton = new JRadioButton();
		channelGroup.add(ch4RadioButton);
		ch4RadioButton.setText("Ch4"); //$NON-NLS-1$
		GridBagConstraints gbc_channel04 = new GridBagConstraints();
		gbc_channel04.gridy = 4;
		gbc_channel04.gridx = 2;
		getContentPane().add(ch4RadioButton, gbc_channel04);
		
		okButton = new JButton();
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_ActionPerformed(e);
			}
		});
		okButton.setText(Messages.getString("AddNewHostNodeDlg.okButton.text")); //$NON-NLS-1$
		GridBagConstraints gbc_okButton = new GridBagConstraints();
		gbc_okButton.anchor = GridBagConstraints.EAST;
		gbc_okButton.insets = new Insets(0, 0, 0, 5);
		gbc_okButton.gridy = 6;
		gbc_okButton.gridx = 1;
		getContentPane().add(okButton, gbc_okButton);
		
		cancelButton = new JButton();
		cancelButton.setMargin(new Insets(2, 5, 2, 5));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_ActionPerformed(e);
			}
		});
		cancelButton.setText(Messages.getString("AddNewHostNodeDlg.cancelButton.text")); //$NON-NLS-1$
		GridBagConstraints gbc_cancelButton = new GridBagConstraints();
		gbc_cancelButton.insets = new Insets(0, 0, 0, 0);
		gbc_cancelButton.gridy = 6;
		gbc_cancelButton.gridx = 2;
		getContentPane().add(cancelButton, gbc_cancelButton);
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);
		
		init(_serialChecker);
	}

	/**
	 * Needs a non-null checker. selectAll lets the first keystroke replace the proposed serial.
	 */
	private void init(UniqueSerialChecker _serialChecker){
		serialChecker = _serialChecker;
		tfDiffuserSerial.setText(serialChecker.getNextAvailableSerial());
		tfDiffuserSerial.selectAll();
		
		// Hidden buttons stay in typeGroup, but because Diffuser starts selected the user cannot
		// select a hidden type.
		rbPcd			.setVisible(SdoHelper.doesNodeTypeDefExist(NodeTypes.PCD));
		rbAccessPoint	.setVisible(SdoHelper.doesNodeTypeDefExist(NodeTypes.AccessPoint));
		rbFanCoil		.setVisible(SdoHelper.doesNodeTypeDefExist(NodeTypes.FanCoil));
	}
	
	private int getSerialAsBcdIntAndNotAsHex(){
		return Integer.valueOf(Integer.parseInt(tfDiffuserSerial.getText(),16));
	}
	
	/**
	 * A duplicate serial keeps the dialog open and swaps in the checker's next free serial. The
	 * duplicate check receives the selected node type along with the serial.
	 */
	protected void okButton_ActionPerformed(ActionEvent e) {
		String serial = getSerial();
		if(serial != null){
			NodeTypes nt = getSelectedNodeType();
			if(serialChecker.containsNodeGroupSerial(nt, serial)){
				JOptionPane.showMessageDialog(this, Messages.getString("AddNewHostNodeDlg.9"), Messages.getString("AddNewHostNodeDlg.10"), JOptionPane.INFORMATION_MESSAGE);	 //$NON-NLS-2$ //$NON-NLS-1$
				tfDiffuserSerial.setText(serialChecker.getNextAvailableSerial());
			} else {
				dialogResult = JOptionPane.OK_OPTION;
				this.dispose();
			}
		} else {
			// Invalid text is reported through the workspace message dialog rather than one
			// parented to this dialog.
			Workspace.workspace.sextShowMessageDialog("Please type in a valid serial number.", "Invalid Serial", JOptionPane.INFORMATION_MESSAGE);	 //$NON-NLS-2$ //$NON-NLS-1$
		}
	}

	protected void cancelButton_ActionPerformed(ActionEvent e) {
		this.dispose();
	}
	
	/**
	 * Validates with parseInt but returns the text itself, so leading zeros survive: "00001234"
	 * comes back unchanged. Text that is not a decimal int gives null, such as hex "00AB" or ten
	 * 9s, which is beyond int range.
	 */
	public synchronized String getSerial(){
		try {
			Integer.parseInt(tfDiffuserSerial.getText());
			return tfDiffuserSerial.getText();
		}
		catch (NumberFormatException nfe)  {
			return null;
		}
	}

	/**
	 * Maps Ch1 to Ch4 onto 0 to 3, returning -1 only if no channel button is selected.
	 */
	public synchronized int getChannel(){
		int channel = -1;
		if(ch1RadioButton.isSelected()){
			channel = 0;
		} else if(ch2RadioButton.isSelected()){
			channel = 1;
		} else if(ch3RadioButton.isSelected()){
			channel = 2;
		} else if(ch4RadioButton.isSelected()){
			channel = 3;
		}
		return channel;
	}
	
	/**
	 * Diffuser is the fallback, returned whenever none of the other three types is selected.
	 */
	private NodeTypes getSelectedNodeType(){
		if(rbPcd.isSelected()){
			return NodeTypes.PCD;
		} else if(rbAccessPoint.isSelected()){
			return NodeTypes.AccessPoint;
		} else if(rbFanCoil.isSelected()){
			return NodeTypes.FanCoil;
		} else {
			return NodeTypes.Diffuser;
		}
	}
	
	/**
	 * These methods mirror the type group; because it is a ButtonGroup, at most one of them
	 * returns true.
	 */
	public boolean mustAddPcd(){
		return rbPcd.isSelected();
	}
	
	public boolean mustAddAccessPoint(){
		return rbAccessPoint.isSelected();
	}
	
	public boolean mustAddFanCoil(){
		return rbFanCoil.isSelected();
	}
	
	public boolean mustAddDiffuser(){
		return rbDiffuser.isSelected();
	}

	protected void tfDiffuserSerialKeyReleased(KeyEvent ev) {
	}
}
