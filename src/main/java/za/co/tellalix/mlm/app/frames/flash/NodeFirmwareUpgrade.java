/*
 * Runs a Swing window that writes a firmware file to the nodes on one or more channels of a
 * MasterController. A caller first passes the controller and optional file to
 * setMasterControllerAndInit, which must happen before any channel, load or update action, because
 * it sets mc and sizes channelsToUpdate. Loading parses the file with TiTextParser, checks that
 * its type code equals the code of the NodeType chosen in the combo, and on a match builds a
 * FlashUpdater for the ticked channels. Starting an update marks the window busy and locks its
 * inputs, then a one-second Timer polls the updater until it finishes or reports an error.
 * setFlashUpdateDone or setFlashErrorOccurred then unlocks the window; both act only while
 * flashUpdateBusy is true.
 */
package za.co.tellalix.mlm.app.frames.flash;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.TempNode;
import za.co.tellalix.bacs.net.mlm.flash.FileParser;
import za.co.tellalix.bacs.net.mlm.flash.FlashUpdater;
import za.co.tellalix.bacs.net.mlm.flash.TiTextParser;
import za.co.tellalix.mlm.app.dialogs.firmwareUpgrade.ConnectionUpgradeInfo;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.TextFileFilter;

/**
 * Holds the parent frame for icons and dialog placement, so a non-null parent is needed before
 * setMasterControllerAndInit runs.
 */
public class NodeFirmwareUpgrade extends JFrame {

	private static LharLogger logger = new LharLogger(
			NodeFirmwareUpgrade.class);
	private JLabel lblProgress;
	private JButton btnLoad;
	private JTextField addressTextField;
	private JLabel lblAddress;
	private JProgressBar progressBar;
	private JComboBox cbType;
	private JPanel panel_2;
	private JPanel panel_1;
	private JButton btnCancelAndOk;
	private JButton btnUpdate;
	private JPanel panelBottom;
	private JPanel panel;

	private FileParser fileParser;

	private Timer timer;
	private FlashUpdater flashUpdater = null;
	private MasterController mc;

	/**
	 * One entry per controller channel, where index i is true when the box labelled i+1 was ticked
	 * and the channel exists; it is handed to createFlashUpdater and used to build the progress
	 * messages.
	 */
	private Boolean [] channelsToUpdate;
	private JButton btnUpdateSelected;
	private SelectFlashIdsDlg selectNodesDlg;
	/**
	 * Node ids that the 24V dialog excluded; it stays null unless that dialog enabled flashing,
	 * and is passed both to createFlashUpdater and to setIdsToDisable.
	 */
	private List<Integer> nodeIdsNotToFlash;

	/**
	 * Set by setFlashUpdateBusy and cleared by the done and error handlers, which both return at
	 * once when it is false, so a second completion or error call does nothing.
	 */
	private boolean flashUpdateBusy = false;
	/**
	 * The last progress value drawn, which lets the timer skip redrawing when the value has not
	 * changed between ticks.
	 */
	private int prevProgress=0;
	private int typeCode;

	private JFrame parent;

	private JLabel lblVersion;
	private boolean ignoreChangeEvent;
	private JLabel typeLabel;
	private JCheckBox ch4CheckBox;
	private JCheckBox ch3CheckBox;
	private JCheckBox ch2CheckBox;
	private JCheckBox ch1CheckBox;
	private JLabel fwversionLabel;
	private JCheckBox[] chCheckBox;
	private JButton btnBrowse;
	private JTextField tfFileFullFilename;
	private JLabel fileLabel;
	private JLabel channelsLabel;
	/**
	 * Only ever set to true inside this class, in setFlashErrorOccurred; it is public, so other
	 * code can read it after the window closes.
	 */
	public boolean errorOccurred;

	/**
	 * Builds the whole layout first, then calls pack before init, so that init's setBounds uses
	 * the packed width and height.
	 */
	public NodeFirmwareUpgrade(JFrame parent) {
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				NodeFirmwareUpgrade.this.this_windowClosed(e);
			}
		});

		setResizable(false);
		setTitle("Upgrade node firmware (Flash Update)");

		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		getContentPane().add(panel, BorderLayout.CENTER);

		panel_1 = new JPanel();
		GridBagLayout gridBagLayout = new GridBagLayout();
		// These arrays give minimum column widths and row heights; the components still decide the
		// final sizes.
		gridBagLayout.columnWidths = new int[]{0, 0, 0, 7, 7};
		gridBagLayout.rowHeights = new int[]{0, 0, 7, 7, 7, 7, 7};
		panel_1.setLayout(gridBagLayout);
		panel_1.setBorder(new TitledBorder(
				new LineBorder(UIManager.getColor("nimbusBase"), 3, false),
				"Setup", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.weighty = 1.0;
		gbc_panel_1.weightx = 1.0;
		gbc_panel_1.gridx = 0;
		gbc_panel_1.gridy = 0;
		panel.add(panel_1, gbc_panel_1);

		typeLabel = new JLabel();
		typeLabel.setText("Type");
		GridBagConstraints gbc_typeLabel = new GridBagConstraints();
		gbc_typeLabel.insets = new Insets(0, 0, 5, 5);
		gbc_typeLabel.gridx = 0;
		gbc_typeLabel.gridy = 0;
		panel_1.add(typeLabel, gbc_typeLabel);

		// Items come from NodeType.getTypes in its order, and setNodeTypeCombo picks entries by
		// index, so the two must stay in step.
		cbType = new JComboBox(NodeType.getTypes().toArray());
		// A manual type change only clears the shown version and the progress text; nothing is
		// reloaded until Update or Reload runs.
		cbType.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				comboBox_actionPerformed(evt);
			}
		});

		cbType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent arg0) {
			}
		});

		{
			GridBagConstraints gbc_cbType = new GridBagConstraints();
			gbc_cbType.insets = new Insets(0, 0, 5, 5);
			gbc_cbType.anchor = GridBagConstraints.WEST;
			gbc_cbType.weightx = 0.0;
			gbc_cbType.weighty = 0.0;
			gbc_cbType.gridx = 1;
			gbc_cbType.gridy = 0;
			panel_1.add(cbType, gbc_cbType);
		}

		fwversionLabel = new JLabel();
		fwversionLabel.setText("New Version");
		GridBagConstraints gbc_fwversionLabel = new GridBagConstraints();
		gbc_fwversionLabel.insets = new Insets(0, 0, 5, 5);
		gbc_fwversionLabel.anchor = GridBagConstraints.EAST;
		gbc_fwversionLabel.gridy = 0;
		gbc_fwversionLabel.gridx = 2;
		panel_1.add(fwversionLabel, gbc_fwversionLabel);

		{
			lblVersion = new JLabel("");
			GridBagConstraints gbc_lblVersion = new GridBagConstraints();
			gbc_lblVersion.gridwidth = 3;
			gbc_lblVersion.insets = new Insets(0, 0, 5, 5);
			gbc_lblVersion.gridx = 4;
			gbc_lblVersion.gridy = 0;
			panel_1.add(lblVersion, gbc_lblVersion);
		}

		fileLabel = new JLabel();
		fileLabel.setText("File");
		GridBagConstraints gbc_fileLabel = new GridBagConstraints();
		gbc_fileLabel.insets = new Insets(0, 0, 5, 5);
		gbc_fileLabel.weighty = 0.0;
		gbc_fileLabel.gridx = 0;
		gbc_fileLabel.gridy = 1;
		panel_1.add(fileLabel, gbc_fileLabel);

		tfFileFullFilename = new JTextField();
		tfFileFullFilename.setColumns(30);
		GridBagConstraints gbc_tfFileFullFilename = new GridBagConstraints();
		gbc_tfFileFullFilename.insets = new Insets(0, 0, 5, 5);
		gbc_tfFileFullFilename.gridwidth = 2;
		gbc_tfFileFullFilename.weightx = 1.0;
		gbc_tfFileFullFilename.weighty = 0.0;
		gbc_tfFileFullFilename.fill = GridBagConstraints.HORIZONTAL;
		gbc_tfFileFullFilename.gridx = 1;
		gbc_tfFileFullFilename.gridy = 1;
		panel_1.add(tfFileFullFilename, gbc_tfFileFullFilename);

		btnBrowse = new JButton();
		btnBrowse.setMargin(new Insets(2, 14, 2, 10));
		btnBrowse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				btnBrowse_actionPerformed(e);
			}
		});
		btnBrowse.setText("Browse...");
		GridBagConstraints gbc_btnBrowse = new GridBagConstraints();
		gbc_btnBrowse.insets = new Insets(0, 0, 5, 0);
		gbc_btnBrowse.gridwidth = 3;
		gbc_btnBrowse.anchor = GridBagConstraints.NORTHWEST;
		gbc_btnBrowse.gridx = 4;
		gbc_btnBrowse.gridy = 1;
		panel_1.add(btnBrowse, gbc_btnBrowse);

		btnLoad = new JButton();
		// Starts hidden and disabled; the done, error and failure paths enable it again, but only
		// startUpdate changes its visibility, and it hides it.
		btnLoad.setVisible(false);
		btnLoad.setEnabled(false);
		btnLoad.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnLoad_actionPerformed(evt);
			}
		});
		btnLoad.setText("Reload");
		{
			GridBagConstraints gbc_btnLoad = new GridBagConstraints();
			gbc_btnLoad.insets = new Insets(0, 0, 5, 5);
			gbc_btnLoad.anchor = GridBagConstraints.WEST;
			gbc_btnLoad.gridy = 3;
			gbc_btnLoad.gridx = 1;
			panel_1.add(btnLoad, gbc_btnLoad);
		}

		channelsLabel = new JLabel();
		channelsLabel.setText("Channel to flash:");
		GridBagConstraints gbc_channelsLabel = new GridBagConstraints();
		gbc_channelsLabel.insets = new Insets(0, 0, 5, 5);
		gbc_channelsLabel.anchor = GridBagConstraints.EAST;
		gbc_channelsLabel.gridy = 3;
		gbc_channelsLabel.gridx = 2;
		panel_1.add(channelsLabel, gbc_channelsLabel);

		// All four boxes share chcb_actionPerformed, so the TCP one-channel rule is applied
		// whichever box was clicked.
		ch1CheckBox = new JCheckBox();
		ch1CheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				chcb_actionPerformed(evt);
			}
		});
		ch1CheckBox.setText("1");
		GridBagConstraints gbc_ch1CheckBox = new GridBagConstraints();
		gbc_ch1CheckBox.insets = new Insets(0, 0, 5, 5);
		gbc_ch1CheckBox.gridy = 3;
		gbc_ch1CheckBox.gridx = 3;
		panel_1.add(ch1CheckBox, gbc_ch1CheckBox);

		ch2CheckBox = new JCheckBox();
		ch2CheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				chcb_actionPerformed(evt);
			}
		});
		ch2CheckBox.setText("2");
		GridBagConstraints gbc_ch2CheckBox = new GridBagConstraints();
		gbc_ch2CheckBox.insets = new Insets(0, 0, 5, 5);
		gbc_ch2CheckBox.gridy = 3;
		gbc_ch2CheckBox.gridx = 4;
		panel_1.add(ch2CheckBox, gbc_ch2CheckBox);

		ch3CheckBox = new JCheckBox();
		ch3CheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				chcb_actionPerformed(evt);
			}
		});
		ch3CheckBox.setText("3");
		GridBagConstraints gbc_ch3CheckBox = new GridBagConstraints();
		gbc_ch3CheckBox.insets = new Insets(0, 0, 5, 5);
		gbc_ch3CheckBox.gridy = 3;
		gbc_ch3CheckBox.gridx = 5;
		panel_1.add(ch3CheckBox, gbc_ch3CheckBox);

		ch4CheckBox = new JCheckBox();
		ch4CheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				chcb_actionPerformed(evt);
			}
		});
		ch4CheckBox.setMargin(new Insets(2, 2, 2, 2));
		ch4CheckBox.setText("4");
		GridBagConstraints gbc_ch4CheckBox = new GridBagConstraints();
		gbc_ch4CheckBox.insets = new Insets(0, 0, 5, 0);
		gbc_ch4CheckBox.gridy = 3;
		gbc_ch4CheckBox.gridx = 6;
		panel_1.add(ch4CheckBox, gbc_ch4CheckBox);

		panel_2 = new JPanel();
		panel_2.setLayout(new GridBagLayout());
		panel_2.setBorder(new TitledBorder(new LineBorder(UIManager
				.getColor("nimbusBase"), 3, false), "Progress",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		GridBagConstraints gbc_panel_2 = new GridBagConstraints();
		gbc_panel_2.fill = GridBagConstraints.BOTH;
		gbc_panel_2.weighty = 1.0;
		gbc_panel_2.weightx = 1.0;
		gbc_panel_2.gridx = 0;
		gbc_panel_2.gridy = 1;
		panel.add(panel_2, gbc_panel_2);

		lblProgress = new JLabel();
		lblProgress.setText("Load a file to start");
		GridBagConstraints gbc_lblProgress = new GridBagConstraints();
		gbc_lblProgress.anchor = GridBagConstraints.WEST;
		gbc_lblProgress.gridwidth = 2;
		gbc_lblProgress.gridx = 0;
		gbc_lblProgress.gridy = 0;
		panel_2.add(lblProgress, gbc_lblProgress);

		progressBar = new JProgressBar();
		// With a maximum of 100, the done and error paths set 100 to fill the bar.
		progressBar.setMaximum(100);
		GridBagConstraints gbc_progressBar = new GridBagConstraints();
		gbc_progressBar.insets = new Insets(0, 0, 2, 0);
		gbc_progressBar.fill = GridBagConstraints.HORIZONTAL;
		gbc_progressBar.weightx = 1.0;
		gbc_progressBar.weighty = 0.0;
		gbc_progressBar.gridwidth = 2;
		gbc_progressBar.gridx = 0;
		gbc_progressBar.gridy = 1;
		panel_2.add(progressBar, gbc_progressBar);

		lblAddress = new JLabel();
		lblAddress.setText("Address:");
		GridBagConstraints gbc_lblAddress = new GridBagConstraints();
		gbc_lblAddress.gridx = 0;
		gbc_lblAddress.gridy = 2;
		panel_2.add(lblAddress, gbc_lblAddress);

		addressTextField = new JTextField();
		addressTextField.setEditable(false);
		GridBagConstraints gbc_addressTextField = new GridBagConstraints();
		gbc_addressTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_addressTextField.gridx = 1;
		gbc_addressTextField.gridy = 2;
		panel_2.add(addressTextField, gbc_addressTextField);

		panelBottom = new JPanel();
		FlowLayout fl_panelBottom = (FlowLayout) panelBottom.getLayout();
		fl_panelBottom.setAlignment(FlowLayout.RIGHT);
		getContentPane().add(panelBottom, BorderLayout.SOUTH);

		btnUpdate = new JButton();
		btnUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnUpdate_actionPerformed(evt);
			}
		});
		btnUpdate.setText("Update");
		btnUpdate.setEnabled(false);
		panelBottom.add(btnUpdate);

		btnUpdateSelected = new JButton();
		btnUpdateSelected.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnUpdateSelected_actionPerformed(evt);
			}
		});
		btnUpdateSelected.setText("24V Update Selected");
		btnUpdateSelected.setEnabled(false);
		panelBottom.add(btnUpdateSelected);

		btnCancelAndOk = new JButton();
		btnCancelAndOk.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnCancel_actionPerformed(evt);
			}
		});
		btnCancelAndOk.setText("Cancel");
		panelBottom.add(btnCancelAndOk);

		// A Swing Timer fires on the event dispatch thread, so timer_actionPerformed can update
		// components directly; it is only started by startUpdate.
		timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				timer_actionPerformed(e);
			}
		});

		// The updater stays null until load calls initFlashUpdater with at least one valid channel
		// ticked.
		flashUpdater = null;

		pack();
		init(parent);

	}

	private void init(JFrame parent) {
		this.parent = parent;
		// Makes Enter trigger Update.
		this.getRootPane().setDefaultButton(btnUpdate);
		if (parent != null) {
			// Moves the window to the screen origin but keeps its packed size; with no parent the
			// position is left to the platform.
			this.setBounds(0, 0, this.getWidth(), this.getHeight());
		}
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Overload with no preset channel ticks; outside the firmware wizard the ticks come from
	 * setupChannelCheckBoxesSelected instead.
	 */
	public boolean setMasterControllerAndInit(MasterController mc, File ffn) {
		return setMasterControllerAndInit(mc, ffn, null);
	}

	public boolean setMasterControllerAndInit(MasterController mc, File ffn, boolean[] channelsToUpdate) {

		btnCancelAndOk.setText("Cancel");

		boolean success = true;
		this.mc = mc;
		// A fresh all-false array sized to the channel count; initFlashUpdater fills it from the
		// boxes before each updater is built.
		this.channelsToUpdate = new Boolean[mc.getChannelCount()];
		Arrays.fill(this.channelsToUpdate, false);
		// Uses the parent's icons, so parent must not be null here.
		this.setIconImages(parent.getIconImages());


		String fileFullName = (ffn != null? ffn.getAbsolutePath() : "");
		tfFileFullFilename.setText(fileFullName);

		File file = new File(tfFileFullFilename.getText());
		boolean fileExist = false;
		// Parses the file only when a non-empty path exists on disk, then selects the combo entry
		// that matches the file's type code; an empty or missing path clears the field.
		if (tfFileFullFilename.getText().equals("")==false && file.exists()) {
			try {
				fileParser = new TiTextParser(new File(tfFileFullFilename.getText()));
				typeCode = fileParser.getTypeCode();

				setNodeTypeCombo(typeCode);
				fileExist = true;
			} catch (Exception e1) {
				String msg = String.format("Problem with file '%s'" , tfFileFullFilename.getText());
				String firmMsg = "Firmware - " + msg;
				logger.writeSevere(firmMsg, e1);
				getWorkspace().sextWriteToOutputPanel(firmMsg);
				JOptionPane.showMessageDialog(this, msg);
				success = false;
			}

		} else {
			tfFileFullFilename.setText("");
		}

		// Outside the wizard the defaults depend on the connection type; inside it the caller's
		// array is used and must hold at least four entries.
		if (!Workspace.workspace.busyWithFirmwareWizard) {
			setupChannelCheckBoxesSelected();
		} else {
			ch1CheckBox.setSelected(channelsToUpdate[0]);
			ch2CheckBox.setSelected(channelsToUpdate[1]);
			ch3CheckBox.setSelected(channelsToUpdate[2]);
			ch4CheckBox.setSelected(channelsToUpdate[3]);
		}

		setChannelCheckBoxesEnabled(true);
		lblVersion.setEnabled(false); // make grey

		String selectedFileName = (ffn != null? ffn.getAbsolutePath() : "");
		tfFileFullFilename.setText(selectedFileName);

		btnBrowse.setVisible(!Workspace.workspace.busyWithFirmwareWizard);
		btnUpdateSelected.setVisible(!Workspace.workspace.busyWithFirmwareWizard);

		ch1CheckBox.setEnabled(!Workspace.workspace.busyWithFirmwareWizard);
		ch2CheckBox.setEnabled(!Workspace.workspace.busyWithFirmwareWizard);
		ch3CheckBox.setEnabled(!Workspace.workspace.busyWithFirmwareWizard);
		ch4CheckBox.setEnabled(!Workspace.workspace.busyWithFirmwareWizard);

		// Runs only after a successful parse; load parses again and compares with the combo that
		// was just set from the file, so the types match when the file's code is one of the six
		// mapped codes.
		if (fileExist) {
			load(false);
		}

		return success;
	}

	/**
	 * Maps a file type code to a combo index. The indices are not in code order: 0x09 selects
	 * index 4 while 0x0A selects index 3. A code of -1, or any code not listed, leaves the current
	 * selection unchanged.
	 */
	private void setNodeTypeCombo(int nodeType) {
		ignoreChangeEvent = true;
		if (nodeType!=-1) {
			switch (nodeType) {
			case 0x07:
				cbType.setSelectedIndex(1);
				break;
			case 0x08:
				cbType.setSelectedIndex(2);
				break;
			case 0x09:
				cbType.setSelectedIndex(4);
				break;
			case 0x0A:
				cbType.setSelectedIndex(3);
				break;
			case 0x0B:
				cbType.setSelectedIndex(5);
				break;
			case 0x0C:
				cbType.setSelectedIndex(6);
				break;
			}
		}
		ignoreChangeEvent = false;
	}

	private Workspace getWorkspace() {
		return Workspace.workspace;
	}

	/**
	 * UDP and MSTP allow any set of boxes. Under TCP the first ticked box, checked in order 1 to
	 * 4, wins and the other three are cleared and disabled. When no box is ticked, the boxes are
	 * enabled again, following each channel's enabled flag. USB does nothing.
	 */
	protected void chcb_actionPerformed(ActionEvent e) {
		if (this.mc.getConnectionType()==ConnectionType.UDP || this.mc.getConnectionType()==ConnectionType.MSTP) {
			// intentionally left blank, enabling multiple checks for UDP and MSTP
		} else if ( this.mc.getConnectionType()==ConnectionType.TCP)  {
			// TCP allows only one channel at a time
			if (ch1CheckBox.isSelected()) {
				ch2CheckBox.setSelected(false); ch2CheckBox.setEnabled(false);
				ch3CheckBox.setSelected(false); ch3CheckBox.setEnabled(false);
				ch4CheckBox.setSelected(false); ch4CheckBox.setEnabled(false);
			} else if (ch2CheckBox.isSelected()) {
				ch1CheckBox.setSelected(false); ch1CheckBox.setEnabled(false);
				ch3CheckBox.setSelected(false); ch3CheckBox.setEnabled(false);
				ch4CheckBox.setSelected(false); ch4CheckBox.setEnabled(false);
			} else if (ch3CheckBox.isSelected()) {
				ch2CheckBox.setSelected(false); ch2CheckBox.setEnabled(false);
				ch1CheckBox.setSelected(false); ch1CheckBox.setEnabled(false);
				ch4CheckBox.setSelected(false); ch4CheckBox.setEnabled(false);
			} else if (ch4CheckBox.isSelected()) {
				ch2CheckBox.setSelected(false); ch2CheckBox.setEnabled(false);
				ch3CheckBox.setSelected(false); ch3CheckBox.setEnabled(false);
				ch1CheckBox.setSelected(false); ch1CheckBox.setEnabled(false);
			} else {
				setChannelCheckBoxesEnabled(true);
			}
		} else if ( this.mc.getConnectionType()==ConnectionType.USB)  {

		}
	}

	/**
	 * One channel ticks only box 1; TCP ticks none so the user must pick one; UDP and MSTP tick
	 * all four. Any other connection type leaves the boxes as they are.
	 */
	private void setupChannelCheckBoxesSelected() {
		if (mc.getChannelCount()==1) {
			ch1CheckBox.setSelected(true);
			ch2CheckBox.setSelected(false);
			ch3CheckBox.setSelected(false);
			ch4CheckBox.setSelected(false);
		} else if (this.mc.getConnectionType()==ConnectionType.TCP)  {
			ch1CheckBox.setSelected(false);
			ch2CheckBox.setSelected(false);
			ch3CheckBox.setSelected(false);
			ch4CheckBox.setSelected(false);
		} else if (this.mc.getConnectionType()==ConnectionType.UDP)  {
			ch1CheckBox.setSelected(true);
			ch2CheckBox.setSelected(true);
			ch3CheckBox.setSelected(true);
			ch4CheckBox.setSelected(true);
		} else if (this.mc.getConnectionType()==ConnectionType.MSTP)  {
			ch1CheckBox.setSelected(true);
			ch2CheckBox.setSelected(true);
			ch3CheckBox.setSelected(true);
			ch4CheckBox.setSelected(true);
		}
	}

	/**
	 * A single-channel controller locks every box, leaving box 1 ticked from setup. Under TCP each
	 * box can be enabled only when getChannel for that index reports enabled, which reads channels
	 * 0 to 3. UDP and MSTP apply the argument to all four boxes.
	 */
	private void setChannelCheckBoxesEnabled(boolean enabled) {
		if (mc.getChannelCount()==1) {
			ch1CheckBox.setEnabled(false);
			ch2CheckBox.setEnabled(false);
			ch3CheckBox.setEnabled(false);
			ch4CheckBox.setEnabled(false);
		} else if (this.mc.getConnectionType()==ConnectionType.TCP)  {
			if (this.mc.getChannel(0).isEnabled()) {
				ch1CheckBox.setEnabled(enabled);
			} else {
				ch1CheckBox.setEnabled(false);
			}
			if (this.mc.getChannel(1).isEnabled()) {
				ch2CheckBox.setEnabled(enabled);
			} else {
				ch2CheckBox.setEnabled(false);
			}
			if (this.mc.getChannel(2).isEnabled()) {
				ch3CheckBox.setEnabled(enabled);
			} else {
				ch3CheckBox.setEnabled(false);
			}
			if (this.mc.getChannel(3).isEnabled()) {
				ch4CheckBox.setEnabled(enabled);
			} else {
				ch4CheckBox.setEnabled(false);
			}
		} else if (this.mc.getConnectionType()==ConnectionType.UDP || this.mc.getConnectionType()==ConnectionType.MSTP)  {
			ch1CheckBox.setEnabled(enabled);
			ch2CheckBox.setEnabled(enabled);
			ch3CheckBox.setEnabled(enabled);
			ch4CheckBox.setEnabled(enabled);
		}
	}

	/**
	 * Writes to the array only for channel numbers below the channel count. For example, with two
	 * channels, a ticked box 3 is ignored and the call returns false.
	 */
	private boolean checkAndSetChannelToUpdate(int channelNo, boolean isSelected) {
		boolean result = false;
		if (channelNo<mc.getChannelCount()) {
			if (isSelected) {
				channelsToUpdate[channelNo] = true;
				result = true;
			} else {
				channelsToUpdate[channelNo] = false;
			}
		}
		return result;
	}

	/**
	 * Collects the ticks and builds an updater only when at least one valid channel is ticked;
	 * otherwise flashUpdater stays null.
	 */
	protected void initFlashUpdater() {
		boolean anySelected = false;
		flashUpdater = null;
		try {
			// The call comes before "|| anySelected", so every channel is always written; with the
			// operands reversed, short-circuiting would skip updating later channels once one was
			// found.
			anySelected = checkAndSetChannelToUpdate(0, ch1CheckBox.isSelected()) || anySelected;
			anySelected = checkAndSetChannelToUpdate(1, ch2CheckBox.isSelected()) || anySelected;
			anySelected = checkAndSetChannelToUpdate(2, ch3CheckBox.isSelected()) || anySelected;
			anySelected = checkAndSetChannelToUpdate(3, ch4CheckBox.isSelected()) || anySelected;

			if (anySelected) {
				String temporaryFtpFilenameIncludingPath = "ftpload.fls";
				flashUpdater = mc.createFlashUpdater(fileParser, this.channelsToUpdate, nodeIdsNotToFlash, temporaryFtpFilenameIncludingPath);
			}

		} catch (Exception ex) {
			btnCancelAndOk.setEnabled(true);
			btnLoad.setEnabled(true);
			this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			String msg = "Update error";
			String firmMsg = "Firmware - " + msg;

			lblProgress.setText(msg);
			logger.writeSevere(firmMsg, ex);
			getWorkspace().sextWriteToOutputPanel(firmMsg);
		}

	}

	/**
	 * Polls the updater once a second. If progress is 0 and the update is not complete, the bar
	 * turns indeterminate. If progress changed and is above 0, the bar and address are redrawn and
	 * completion is checked; if it is unchanged, only completion is checked. For example, with
	 * prevProgress 40 and a new reading of 40, nothing is redrawn.
	 */
	protected void timer_actionPerformed(ActionEvent e) {
		try {
			if (flashUpdater == null) {
				this.btnLoad_actionPerformed(e);
				prevProgress = flashUpdater.getProgress();
				if (flashUpdater.hasErrorOccurred()) {
					setFlashErrorOccurred();
				}
			} else {

				int progress = flashUpdater.getProgress();
				if (flashUpdater.hasErrorOccurred()) {
					setFlashErrorOccurred();
					JOptionPane.showMessageDialog(this, "Unexpected error occured while updating node firmware", "Error", JOptionPane.ERROR_MESSAGE);
				} else {

					if (progress==0) {
						// A progress of 0 together with a completed state is treated as a failure.
						if (flashUpdater.isUpdateComplete()==false) {
							progressBar.setIndeterminate(true);
							progressBar.setValue(100);
						} else {
							setFlashErrorOccurred();
							// logic ERROR
						}
					} else if (prevProgress!=progress && progress>0) {
						progressBar.setIndeterminate(false);
						prevProgress = progress;
						progressBar.setValue(progress);

						addressTextField.setText(flashUpdater.getAddressHex());
						if (flashUpdater.isUpdateComplete()) {
							setFlashUpdateDone();
						}
					} else if (flashUpdater.isUpdateComplete()) {
						setFlashUpdateDone();
					}
				}
			}
		} catch (HeadlessException e1) {
			setFlashErrorOccurred(e1);
		}
	}

	public boolean isBusy() {
		return flashUpdateBusy;
	}

	/**
	 * Locks every input and blocks the window's close button so that a flash in progress cannot be
	 * abandoned; it only acts on the first call.
	 */
	private void setFlashUpdateBusy() {
		if (this.flashUpdateBusy==false) {
			this.flashUpdateBusy  = true;

			setChannelCheckBoxesEnabled(false);
			btnCancelAndOk.setEnabled(false);
			btnLoad.setEnabled(false);
			btnUpdate.setEnabled(false);
			btnUpdateSelected.setEnabled(false);
			cbType.setEnabled(false);
			tfFileFullFilename.setEnabled(false);
			btnBrowse.setEnabled(false);

			String msg = "Updating channel " + getChannelUpdateStr();
			lblProgress.setText(msg);
			getWorkspace().sextWriteToOutputPanel("Firmware " + msg);
			this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		}
	}

	/**
	 * Stops polling and unlocks the inputs. The Cancel/OK and Update buttons come back only
	 * outside the wizard.
	 */
	private void setFlashUpdateDone() {
		if (this.flashUpdateBusy==true) {

			setChannelCheckBoxesEnabled(true);

			this.timer.stop();
			progressBar.setValue(100);

			btnLoad.setEnabled(true);
			cbType.setEnabled(true);
			tfFileFullFilename.setEnabled(true);
			btnBrowse.setEnabled(true);

			String msg = "Updating channel " + getChannelUpdateStr() + " complete";
			lblProgress.setText(msg);
			String firmMsg = "Firmware " + msg;
			getWorkspace().sextWriteToOutputPanel(firmMsg);
			logger.writeInfo(firmMsg);
			this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			if (!Workspace.workspace.busyWithFirmwareWizard) {
				btnCancelAndOk.setEnabled(true);
				btnCancelAndOk.setText("OK");
				btnUpdate.setEnabled(true);
				btnUpdateSelected.setEnabled(true);
			}

			// Stops the updater and drops it, so the next update must go through load to build a
			// new one; a failure here is reported as a reset command error.
			if (this.fileParser!=null&&this.flashUpdater!=null) {
				try {
					flashUpdater.stopUpdate();
					this.flashUpdater = null;
				} catch (Exception e1) {
					logger.writeSevere(e1.getLocalizedMessage(), e1);
					e1.printStackTrace();
					String errorMsg = "Error sending reset command";
					JOptionPane.showMessageDialog(this, errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
					String firmErrorMsg = "Firmware " + errorMsg;
					getWorkspace().sextWriteToOutputPanel(firmErrorMsg);
					logger.writeSevere(firmErrorMsg, e1);
				}
			}

			// Reverses the false that startUpdate set, once the flash has finished.
			getWorkspace().isAutoSyncEnableOverride = true;
			this.flashUpdateBusy  = false;
		}

	}

	private void setFlashErrorOccurred() {
		setFlashErrorOccurred(null);
	}

	/**
	 * Like the done path, but it always turns Cancel into OK, even in the wizard; the updater is
	 * not stopped or cleared here.
	 */
	private void setFlashErrorOccurred(Throwable e) {
		if (this.flashUpdateBusy==true) {
			setChannelCheckBoxesEnabled(true);

			this.progressBar.setIndeterminate(false);
			this.timer.stop();
			progressBar.setValue(100);

			btnLoad.setEnabled(true);
			cbType.setEnabled(true);
			tfFileFullFilename.setEnabled(true);
			btnBrowse.setEnabled(true);

			String errorMsg = "Error occurred!";
			lblProgress.setText(errorMsg);
			this.errorOccurred = true;
			JOptionPane.showMessageDialog(this,errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
			String firmErrorMsg = "Firmware " + errorMsg;
			getWorkspace().sextWriteToOutputPanel(firmErrorMsg);
			logger.writeSevere(firmErrorMsg, e);
			this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			btnCancelAndOk.setEnabled(true);
			btnCancelAndOk.setText("OK");
			getWorkspace().isAutoSyncEnableOverride = true;
			this.flashUpdateBusy  = false;
		}

	}

	private String getChannelUpdateStr() {
		return ConnectionUpgradeInfo.getChannelUpdateStr(channelsToUpdate);
	}

	/**
	 * Opens the chooser in the last browsed directory only when a previous file name is recorded.
	 * A chosen file is stored and enables Update, but it is not parsed until Update runs.
	 */
	protected void btnBrowse_actionPerformed(ActionEvent e) {
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new TextFileFilter());
		fc.setMultiSelectionEnabled(false);
		String fileName = getWorkspace(). lastNodeFirmwareUpgradeFullFileName;
		if (fileName != null) {
			File dir = new File(getWorkspace().gextLastNodeFirmUpgradeBrowsedDirectory());
			fc.setCurrentDirectory(dir);
		}
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			fileName = fc.getSelectedFile().getAbsolutePath();
			tfFileFullFilename.setText(fileName);
			getWorkspace().lastNodeFirmwareUpgradeFullFileName = fileName;
			btnUpdate.setEnabled(true);
		}
	}

	/**
	 * Hides the window instead of disposing it, after the close hook.
	 */
	protected void btnCancel_actionPerformed(ActionEvent e) {
		 close();
		 this.setVisible(false);
	}

	/**
	 * Reloads and type-checks the current file before every start, so changes to the path or type
	 * since the last load are picked up.
	 */
	protected void btnUpdate_actionPerformed(ActionEvent e) {
		boolean success = load(false);
		if (success) {
			startUpdate();
		}
	}

	/**
	 * Refuses to start while the live controller is syncing. It needs a ticked channel and a
	 * non-null updater. prevProgress is taken before starting so the first tick redraws only on a
	 * change. The order is: start the updater, lock the window, then start the timer.
	 */
	public void startUpdate() {
		MasterController curLiveMc = getWorkspace().gextCurrentLiveOpenMasterController();
		if (curLiveMc!=null&&curLiveMc.state.syncing) {
			JOptionPane.showMessageDialog(parent, "Please wait for sync to complete before upgrading firmware.", "Busy with Sync", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		getWorkspace().isAutoSyncEnableOverride = false;

		btnLoad.setEnabled(false);
		btnLoad.setVisible(false);

		if (getSelectedChannel()!=-1 && flashUpdater!=null) {
			prevProgress = flashUpdater.getProgress();
			flashUpdater.setIdsToDisable(this.nodeIdsNotToFlash);
			flashUpdater.startUpdate();
			setFlashUpdateBusy();
			timer.start();
		} else {
			displayNoChannelSelectedWarning();
		}
	}

	private void displayNoChannelSelectedWarning() {
		JOptionPane.showMessageDialog(this, "No channel selected","Select Channel to flash", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Offered only when some node is a TempNode in ext mode. The dialog's result is read after
	 * setVisible returns; if flashing was not enabled, the exclusion list is cleared so a later
	 * plain Update flashes every node.
	 */
	protected void btnUpdateSelected_actionPerformed(ActionEvent e) {
		boolean b24volt = false;
		if (getSelectedChannel()!=-1) {
			if (mc!=null) {
				List<Node> nodes = mc.getAllNodes();
				for (Node node : nodes) {
					if (node instanceof TempNode) {
						boolean extMode = ((TempNode)node).isExtMode();
						if (extMode) {
							b24volt = true;
							break;
						}
					}
				}
			}
			if (b24volt) {
				this.selectNodesDlg = new SelectFlashIdsDlg(this.mc, this.parent, true);
				selectNodesDlg.setIdsList(getSelectedChannel(), cbType.getSelectedIndex());
				selectNodesDlg.setVisible(true);

				// only start if subset of nodes to flash enabled,
				// otherwise user should use standard update button
				if (selectNodesDlg.isFlashEnabled()) {
					this.nodeIdsNotToFlash  =  selectNodesDlg.getNodeIdsNotToFlash();
					if (load(false)) {
						this.startUpdate();
					}
				} else {
					nodeIdsNotToFlash = null;
				}
			} else {
				JOptionPane.showMessageDialog(this, "Use this button with 24V hardware", "Error", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			displayNoChannelSelectedWarning();
		}

	}

	/**
	 * Returns the index, 0 to 3, of the first ticked box, or -1 when none is ticked. For example,
	 * with boxes 2 and 4 ticked it returns 1.
	 */
	private int getSelectedChannel() {
		int retch = -1;

		if (ch1CheckBox.isSelected()) {
			retch = 0;
		} else if (ch2CheckBox.isSelected()) {
			retch = 1;
		} else if (ch3CheckBox.isSelected()) {
			retch = 2;
		} else if (ch4CheckBox.isSelected()) {
			retch = 3;
		}

		return retch;
	}

	/**
	 * Parses the file again on every call. A type mismatch returns false, with advice that depends
	 * on whether the load was triggered by the combo. On a match it enables the update buttons,
	 * shows the file version and builds the updater.
	 */
	private boolean load(boolean loadDoneByCombo) {
		boolean success = true;
		try {
			fileParser = new TiTextParser(new File(tfFileFullFilename.getText()));

			typeCode = ((NodeType) cbType.getSelectedItem()).getCode();

			if (typeCode == fileParser.getTypeCode()) {
				lblProgress.setText("File loaded.");
				btnUpdate.setEnabled(true);
				btnUpdateSelected.setEnabled(true);
				progressBar.setValue(0);
				lblVersion.setText(fileParser.getVersion());
				initFlashUpdater();
				// Fails when channels were ticked but no updater was built. When nothing is
				// ticked, success stays true and startUpdate later shows the no-channel warning.
				if (flashUpdater == null && Arrays.asList(channelsToUpdate).contains(true)) {
					success = false;
				}
			} else {
				success = false;
				String msg = "Type mismatch with selected file.\r\n";
				if (loadDoneByCombo) {
					msg += "Please browse for a different file.\r\n";
				} else {
					msg += "Please select a different type from the dropdown menu.\r\n";
				}
				JOptionPane.showMessageDialog(parent, msg,
						"Type Check Error", JOptionPane.ERROR_MESSAGE);

			}
		} catch (Exception ex) {
			String msg = "Can not open file:\r\n \"" + tfFileFullFilename.getText() + "\"";
			String firmwareMsg = "Firmware - " + msg;
			logger.writeSevere(firmwareMsg, ex);
			success = false;
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			getWorkspace().sextWriteToOutputPanel(firmwareMsg);
		}
		return success;

	}

	protected void btnLoad_actionPerformed(ActionEvent e) {
		load(false);
	}

	public void close() {
	}

	protected void this_windowClosed(WindowEvent e) {
	}

	/**
	 * Clears the shown version so that a stale version is not displayed after the type changes.
	 */
	protected void comboBox_actionPerformed(ActionEvent e) {
		lblVersion.setText("");
		lblProgress.setText("Load a file to start.");
	}

}
