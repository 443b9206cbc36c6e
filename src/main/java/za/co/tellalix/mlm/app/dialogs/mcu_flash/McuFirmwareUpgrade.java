/*
 * Runs a modal Swing dialog that upgrades MCU firmware from a .mcu zip file by one of three
 * routes. getUpdateType probes how the device can be reached and is called again on most actions.
 * Its result decides whether the zip is extracted into a temp folder served by a local TFTP
 * server, uploaded file by file over FTP, or streamed through a USB MSTP console connection.
 * Before Update is enabled, the zip's version is checked against the device's version. The FTP and
 * MSTP uploads run on their own threads and post progress to the Swing thread. Closing the dialog
 * shuts the TFTP server down and deletes the temp folder.
 */
package za.co.tellalix.mlm.app.dialogs.mcu_flash;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.util.SubnetUtils;

import za.co.tellalix.bacs.net.McuUtils.Version.FirmwareUpdateZipFile;
import za.co.tellalix.bacs.net.McuUtils.Version.Hardware;
import za.co.tellalix.bacs.net.hw.WinUsb;
import za.co.tellalix.bacs.net.hw.mstp.McuTerminalCommunicator;
import za.co.tellalix.bacs.net.hw.mstp.MstpMcuTerminalCommunicator;
import za.co.tellalix.bacs.net.hw.mstp.WinUsbConsoleConnection;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.ConsoleTextArea;
import za.co.tellalix.tools.HTTPWorker;
import za.co.tellalix.tools.JTextAreaPrintStream;
import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharFtpUploader;
import za.co.tellalix.tools.LharIp;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.LharZipDirectory;
import za.co.tellalix.tools.Ref;

/**
 * Implements the TFTP transfer listener so that transfers served by tftpServer drive the progress
 * bar and, when autoCloseWhenDone is set, close the dialog.
 */
public class McuFirmwareUpgrade extends JDialog  implements TftpTransferEvnetListner{
	
	
	



	/**
	 * Route returned by getUpdateType. NotKnownYet is the starting value and is returned when a
	 * device address is given that is neither Ethernet nor MSTP.
	 */
	public enum UpdateType
	{
		UDP_TFTP,
		UDP_FTP,
		MSTP,
		NotKnownYet
	}


	private static LharLogger logger = new LharLogger(McuFirmwareUpgrade.class);

	private JScrollPane scrollPane;
	/**
	 * Console that receives extraction logs, the TFTP server's log and error streams, the HTTP
	 * URLs sent and upload progress lines.
	 */
	private ConsoleTextArea taIn;
	/**
	 * Null until the first successful extraction. Each later extraction shuts the previous server
	 * down before replacing it.
	 */
	private TFTPServer tftpServer;
	private JLabel lblNewLabel;
	private JTextField    tfFullFileName;
	private JButton btnBrowse;
	private JPanel panel_1;
	private JTextField tfIp;
	private JLabel lblVersion;
	private JTextField tfMcuFileVersion;
	private JTextField tfMcuVersion;
	private JPanel panelFile;
	private JPanel panelMcu;
	private JButton btnLoad;
	private JButton btnRead;
	private JButton btnUpdate;
	private JLabel lblVersion_1;
	private JLabel lblIp;
	private JPanel panel;
	private JLabel lblTftp;
	private JProgressBar progressBar;
	private JPanel panel_2;
	private JButton btnClose;
	private JLabel lblCopyToSdCard;
	private JComboBox<String> cbDrives;
	private JLabel lblSelect;
	/**
	 * Temp folder deleted by shutdownTftpServer. requestMyIpAndStart also uses it as the source of
	 * the "ftp" web files, so it must be set by an extraction before a TFTP update.
	 */
	private File folderToDeleteOnServerRemove;
	private boolean success;
	/**
	 * Set only by configureForFirmwareComeback. When true, the last TFTP transfer event closes the
	 * dialog.
	 */
	private boolean autoCloseWhenDone;
	private JPanel panelSdCard;
	private JButton btnCopyToSd;
	/**
	 * Extraction folder from the latest unzipAndStartTftpServer. btnCopyToSdActionPerformed copies
	 * from it, which is why Copy is enabled only after a successful extraction.
	 */
	private Path tempDir;
	private JFrame parent = null;
	protected final String strNotAbleToUpdateMcu = "Not able to update MCU\r\n";
	protected final String strSuccessfullyUpdatedMcu = "Succesfully updated MCU\r\n";
	/**
	 * Null when the caller names no device. Probing then tries the USB MSTP adapter and falls back
	 * to the IP typed in tfIp.
	 */
	private DeviceAddress deviceAddress;



	/**
	 * Builds the two-row top area (File panel, MCU panel) and the console area, wires every
	 * listener, then hands off to init. The super call makes the dialog modal, so setVisible
	 * blocks the caller until the dialog is disposed.
	 */
	public McuFirmwareUpgrade(JFrame parent, DeviceAddress deviceAddress, File fileLastMcuFiremwareUpgradeFullFileName) {
		super(parent,true);
		
		
		// Closing the window runs the same cleanup as close(): the drive choice is saved and the
		// TFTP server is shut down. Disposal itself comes from DISPOSE_ON_CLOSE, which is set in
		// init.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent arg0) {
				thisWindowOpened(arg0);
			}
			@Override
			public void windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}
		});
		setTitle("MCU Software Update");
		setBounds(100, 100, 800, 600);
		
		panel_1 = new JPanel(true);
		panel_1.setLayout(new GridLayout(2, 1, 0, 0));
		getContentPane().add(panel_1,BorderLayout.NORTH);
		
		GridBagLayout gbl_panelFile = new GridBagLayout();
		gbl_panelFile.columnWeights = new double[]{0.0, 1.0, 0.0, 1.0};
		gbl_panelFile.rowWeights = new double[]{1.0, 0.0, 0.0, 0.0};
		
		panelFile = new JPanel(gbl_panelFile,true);
		LineBorder border = new LineBorder(UIManager.getColor("nimbusBase"), 3, false);
		panelFile.setBorder(new TitledBorder(border, "File", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_1.add(panelFile);
		panelFile.setLayout(gbl_panelFile);

		lblVersion= new JLabel("Version",SwingConstants.CENTER);
		GridBagConstraints gbc_lblVersion = new GridBagConstraints();
		gbc_lblVersion.insets = new Insets(0, 5, 5, 5);
		gbc_lblVersion.anchor = GridBagConstraints.EAST;
		gbc_lblVersion.gridx = 0;
		gbc_lblVersion.gridy = 0;
		panelFile.add(lblVersion, gbc_lblVersion);
		
		tfMcuFileVersion = new JTextField(11);
		GridBagConstraints gbc_tfMcuFileVersion = new GridBagConstraints();
		gbc_tfMcuFileVersion.insets = new Insets(0, 0, 5, 5);
		gbc_tfMcuFileVersion.anchor = GridBagConstraints.WEST;
		gbc_tfMcuFileVersion.gridx = 2;
		gbc_tfMcuFileVersion.gridy = 0;
		panelFile.add(tfMcuFileVersion, gbc_tfMcuFileVersion);
		tfMcuFileVersion.setEditable(false);
		tfMcuFileVersion.setColumns(10);		
		
		panelSdCard = new JPanel();
		GridBagConstraints gbc_panelSdCard = new GridBagConstraints();
		gbc_panelSdCard.insets = new Insets(0, 0, 5, 0);
		gbc_panelSdCard.fill = GridBagConstraints.BOTH;
		gbc_panelSdCard.gridx = 2;
		gbc_panelSdCard.gridy = 2;
		panelFile.add(panelSdCard, gbc_panelSdCard);
		panelSdCard.setLayout(new BorderLayout(0, 0));
		lblSelect = new JLabel("Select the SD card drive you would like to copy the image to.");
		panelSdCard.add(lblSelect);
		btnCopyToSd = new JButton("Copy");
		btnCopyToSd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCopyToSdActionPerformed(e);
			}
		});
		// Stays disabled until unzipAndStartTftpServer succeeds, because the copy reads tempDir.
		btnCopyToSd.setEnabled(false);
		panelSdCard.add(btnCopyToSd, BorderLayout.EAST);
		lblCopyToSdCard = new JLabel("SD");
		GridBagConstraints gbc_lblCopyToSdCard = new GridBagConstraints();
		gbc_lblCopyToSdCard.anchor = GridBagConstraints.EAST;
		gbc_lblCopyToSdCard.insets = new Insets(0, 5, 5, 5);
		gbc_lblCopyToSdCard.gridx = 0;
		gbc_lblCopyToSdCard.gridy = 2;
		panelFile.add(lblCopyToSdCard, gbc_lblCopyToSdCard);
		
		lblNewLabel = new JLabel("File");
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.insets = new Insets(0, 5, 5, 5);
		gbc_lblNewLabel.anchor = GridBagConstraints.EAST;
		gbc_lblNewLabel.gridx = 0;
		gbc_lblNewLabel.gridy = 1;
		panelFile.add(lblNewLabel, gbc_lblNewLabel);
		
		tfFullFileName = new JTextField();
		GridBagConstraints gbc_tfFullFileName = new GridBagConstraints();
		gbc_tfFullFileName.insets = new Insets(0, 0, 5, 5);
		gbc_tfFullFileName.anchor = GridBagConstraints.WEST;
		gbc_tfFullFileName.fill = GridBagConstraints.HORIZONTAL;
		gbc_tfFullFileName.weightx = 100.0;
		gbc_tfFullFileName.gridx = 2;
		gbc_tfFullFileName.gridy = 1;
		panelFile.add(tfFullFileName, gbc_tfFullFileName);
		tfFullFileName.setColumns(10);
		
		btnBrowse = new JButton("Browse");
		btnBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnBrowse_ActionPerformed(e);
			}
		});
		GridBagConstraints gbc_btnBrowse = new GridBagConstraints();
		gbc_btnBrowse.insets = new Insets(0, 0, 5, 0);
		gbc_btnBrowse.anchor = GridBagConstraints.WEST;
		gbc_btnBrowse.gridx = 3;
		gbc_btnBrowse.gridy = 1;
		panelFile.add(btnBrowse, gbc_btnBrowse);
		
		btnLoad = new JButton("Load");
		// Hidden; when shown it re-extracts whatever path is typed in tfFullFileName.
		btnLoad.setVisible(false);
		btnLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnLoad_ActionPerformed(e);
			}
		});
		GridBagConstraints gbc_btnLoad = new GridBagConstraints();
		gbc_btnLoad.anchor = GridBagConstraints.WEST;
		gbc_btnLoad.gridx = 3;
		gbc_btnLoad.gridy = 3;
		panelFile.add(btnLoad, gbc_btnLoad);
		
		// The blank first entry is how "no drive" is represented: btnCopyToSdActionPerformed
		// copies nothing when index 0 is selected, so this entry must stay first.
		DefaultComboBoxModel<String> defaultComboBoxModel = new DefaultComboBoxModel();
		defaultComboBoxModel.addElement("");
		
		cbDrives = new JComboBox(defaultComboBoxModel);
		cbDrives.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent arg0) {
				cbDrivesPropertyChange(arg0);
			}
		});
		cbDrives.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				cbDrivesActionPerformed(arg0);
			}
		});
		GridBagConstraints gbc_cbDrives = new GridBagConstraints();
		gbc_cbDrives.anchor = GridBagConstraints.WEST;
		gbc_cbDrives.insets = new Insets(0, 0, 5, 5);
		gbc_cbDrives.gridx = 1;
		gbc_cbDrives.gridy = 2;
		panelFile.add(cbDrives, gbc_cbDrives);
		
		panelMcu = new JPanel();
		LineBorder border1 = new LineBorder(UIManager.getColor("nimbusBase"), 3, false);
		panelMcu.setBorder(new TitledBorder(border1, "MCU", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_1.add(panelMcu);
		GridBagLayout gbl_panelMcu = new GridBagLayout();
		gbl_panelMcu.columnWidths = new int[4];
		gbl_panelMcu.rowHeights = new int[5];
		// The trailing Double.MIN_VALUE weights follow the usual GridBagLayout pattern of an extra
		// column and row that take up the spare space.
		gbl_panelMcu.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelMcu.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panelMcu.setLayout(gbl_panelMcu);
		
		lblVersion_1 = new JLabel("Version");
		GridBagConstraints gbc_lblVersion_1 = new GridBagConstraints();
		gbc_lblVersion_1.insets = new Insets(0, 5, 5, 5);
		gbc_lblVersion_1.anchor = GridBagConstraints.EAST;
		gbc_lblVersion_1.gridx = 0;
		gbc_lblVersion_1.gridy = 0;
		panelMcu.add(lblVersion_1, gbc_lblVersion_1);
		
		tfMcuVersion = new JTextField();
		GridBagConstraints gbc_tfMcuVersion = new GridBagConstraints();
		gbc_tfMcuVersion.insets = new Insets(0, 0, 5, 5);
		gbc_tfMcuVersion.anchor = GridBagConstraints.WEST;
		gbc_tfMcuVersion.gridx = 1;
		gbc_tfMcuVersion.gridy = 0;
		panelMcu.add(tfMcuVersion, gbc_tfMcuVersion);
		tfMcuVersion.setEditable(false);
		tfMcuVersion.setColumns(10);
		
		lblIp = new JLabel("IP");
		GridBagConstraints gbc_lblIp = new GridBagConstraints();
		gbc_lblIp.insets = new Insets(0, 5, 5, 5);
		gbc_lblIp.anchor = GridBagConstraints.EAST;
		gbc_lblIp.gridx = 0;
		gbc_lblIp.gridy = 1;
		panelMcu.add(lblIp, gbc_lblIp);
		
		tfIp = new JTextField();
		GridBagConstraints gbc_textFieldIp = new GridBagConstraints();
		gbc_textFieldIp.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldIp.anchor = GridBagConstraints.WEST;
		gbc_textFieldIp.weightx = 1.0;
		gbc_textFieldIp.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldIp.gridx = 1;
		gbc_textFieldIp.gridy = 1;
		panelMcu.add(tfIp, gbc_textFieldIp);
		tfIp.setColumns(10);
		
		btnRead = new JButton("Read");
		btnRead.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnRead_ActionPerformed(e);
			}
		});
		GridBagConstraints gbc_btnRead = new GridBagConstraints();
		gbc_btnRead.insets = new Insets(0, 0, 5, 0);
		gbc_btnRead.gridx = 2;
		gbc_btnRead.gridy = 1;
		panelMcu.add(btnRead, gbc_btnRead);
		
		btnUpdate = new JButton("Update");
		// Enabled only after a successful extraction or version check, and re-enabled when an HTTP
		// update request finishes.
		btnUpdate.setEnabled(false);
		btnUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnUpdate_ActionPerformed(e);
			}
		});
		
		 progressBar = new JProgressBar();
		 progressBar.setValue(0);
		 progressBar.setStringPainted(true);
		 GridBagConstraints gbc_progressBar = new GridBagConstraints();
		 gbc_progressBar.fill = GridBagConstraints.HORIZONTAL;
		 gbc_progressBar.gridwidth = 2;
		 gbc_progressBar.insets = new Insets(0, 0, 5, 5);
		 gbc_progressBar.gridx = 0;
		 gbc_progressBar.gridy = 3;
		 panelMcu.add(progressBar, gbc_progressBar);
		 GridBagConstraints gbc_btnUpdate = new GridBagConstraints();
		 gbc_btnUpdate.insets = new Insets(0, 0, 5, 0);
		 gbc_btnUpdate.anchor = GridBagConstraints.EAST;
		 gbc_btnUpdate.gridx = 2;
		 gbc_btnUpdate.gridy = 3;
		 panelMcu.add(btnUpdate, gbc_btnUpdate);
		 
		  lblUpdateType = new JLabel("Update Type");
		  GridBagConstraints gbc_lblUpdateType = new GridBagConstraints();
		  gbc_lblUpdateType.anchor = GridBagConstraints.WEST;
		  gbc_lblUpdateType.insets = new Insets(0, 0, 0, 5);
		  gbc_lblUpdateType.gridx = 0;
		  gbc_lblUpdateType.gridy = 2;
		  panelMcu.add(lblUpdateType, gbc_lblUpdateType);
		  
		   lblUpdateTypeVal = new JLabel("");
		   lblUpdateTypeVal.setForeground(Color.GRAY);
		   lblUpdateTypeVal.setFont(new Font("Dialog", Font.PLAIN, 12));
		   GridBagConstraints gbc_lblUpdateTypeVal = new GridBagConstraints();
		   gbc_lblUpdateTypeVal.anchor = GridBagConstraints.WEST;
		   gbc_lblUpdateTypeVal.insets = new Insets(0, 0, 0, 5);
		   gbc_lblUpdateTypeVal.gridx = 1;
		   gbc_lblUpdateTypeVal.gridy = 2;
		   panelMcu.add(lblUpdateTypeVal, gbc_lblUpdateTypeVal);
		
		panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));
		
		lblTftp = new JLabel("TFTP Server:Stop");
		panel.add(lblTftp, BorderLayout.CENTER);
		
	    taIn = new ConsoleTextArea();
		taIn.setFont(new Font("Monospaced", Font.PLAIN, 12));
		taIn.setDropMode(DropMode.INSERT);
		taIn.setEditable(false);
		
		scrollPane = new JScrollPane(taIn);
		panel.add(scrollPane, BorderLayout.CENTER);
		scrollPane.setAutoscrolls(true);
		
		panel_2 = new JPanel();
		panel.add(panel_2, BorderLayout.SOUTH);
		FlowLayout fl_panel_2 = new FlowLayout(FlowLayout.RIGHT);
		fl_panel_2.setHgap(0);
		panel_2.setLayout(fl_panel_2);
		
		btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				btnCloseActionPerformed(arg0);
			}
		});
		btnClose.setActionCommand("Cancel");
		panel_2.add(btnClose);
		
		// Must run after every component exists, because probing writes lblUpdateTypeVal and init
		// fills tfIp, tfMcuVersion, cbDrives and tfFullFileName.
		init(parent,fileLastMcuFiremwareUpgradeFullFileName,deviceAddress);
		
	}
	
	
	


	/**
	 * Decides the route in order. With no address: an attached USB adapter gives MSTP. Otherwise,
	 * if tfIp holds a value, the bootloader is asked whether FTP is available (UDP_FTP if yes,
	 * UDP_TFTP if no); with no IP the result is UDP_TFTP. With an address: Ethernet goes straight
	 * to the FTP check, and MSTP tries the adapter first, then the FTP check on the same address.
	 * Every call repeats the probes over the network or USB.
	 */
	private UpdateType getUpdateType (DeviceAddress deviceAddress) {
		UpdateType updateType = UpdateType.NotKnownYet;
		if (deviceAddress == null) {
			// Opening the adapter is only a presence test; it is closed again at once so that
			// later connections can open it.
			boolean hdwIsAttached = WinUsb.openMstp();
			if (hdwIsAttached) {
				WinUsb.closeMstp();
				updateType = UpdateType.MSTP;
			}
			else {
				// Passing false avoids a popup. It returns null for the "MSTP" marker or an empty
				// field, which leads to the TFTP fallback.
				String ip = getMcuIp(false);
				if (ip != null) {
					boolean ftpAvailable = Hardware.checkViaEtherIfFtpAvailableOnBootloader(ip, Workspace.workspace.getPingRetry(), Workspace.workspace.getPingIntervalMs(), Workspace.workspace.getPingPacketSize());			
					if (ftpAvailable) {
						updateType = UpdateType.UDP_FTP;
					}
					else {
						updateType = UpdateType.UDP_TFTP;
					}
				}
				else {
					updateType = UpdateType.UDP_TFTP;
				}
			}
		}
		else {
			if (deviceAddress.isEthernetConnection()) {
				boolean ftpAvailable = Hardware.checkViaEtherIfFtpAvailableOnBootloader(deviceAddress.getAddress(), Workspace.workspace.getPingRetry(), Workspace.workspace.getPingIntervalMs(), Workspace.workspace.getPingPacketSize());
				if (ftpAvailable) {
					updateType = UpdateType.UDP_FTP;
				}
				else {
					updateType = UpdateType.UDP_TFTP;
				}

			}
			else if (deviceAddress.connectionType ==  ConnectionType.MSTP) {
				boolean hdwIsAttached = WinUsb.openMstp();
				if (hdwIsAttached) {
					WinUsb.closeMstp();
					updateType = UpdateType.MSTP;
				}
				else {
					boolean ftpAvailable = Hardware.checkViaEtherIfFtpAvailableOnBootloader(deviceAddress.getAddress(), Workspace.workspace.getPingRetry(), Workspace.workspace.getPingIntervalMs(), Workspace.workspace.getPingPacketSize());
					if (ftpAvailable) {
						updateType = UpdateType.UDP_FTP;
					}
					else {
						updateType = UpdateType.UDP_TFTP;
					}
				}
			}
		}

		// Every probe updates the visible route label, so the label always shows the latest
		// decision.
		lblUpdateTypeVal.setText(updateType.toString());
		logger.writeWarning(updateType);
		return updateType;
	}

	/**
	 * Stores the caller's frame and address, probes the route, and reads the device version over
	 * USB for MSTP or over Ethernet when an address is given. It then fills the drive list and
	 * loads the last used file. The version read here is passed on so that the zip check does not
	 * read it a second time.
	 */
	private void init (JFrame parent,File fileLastMcuFiremwareUpgradeFullFileName, DeviceAddress deviceAddress) {

		this.parent = parent;
		this.deviceAddress = deviceAddress;
		UpdateType updateType = getUpdateType(deviceAddress);


		String mcuVersionAsString = null;
		if (updateType== UpdateType.MSTP) {
			// "MSTP" in the disabled IP field is a marker: getMcuIp returns null for it, so
			// IP-based steps are skipped on this route.
			tfIp.setText("MSTP");
			tfIp.setEnabled(false);		
			mcuVersionAsString = populateMcuVersionTf();

		}
		else if (deviceAddress != null) {
			if (deviceAddress != null) tfIp.setText(deviceAddress.getAddress());
			mcuVersionAsString = readMcuVersionViaEthernet();
		}

		// Keeps the size but moves the dialog to the top-left corner of the screen.
		setBounds(0, 0, getWidth(), getHeight());

		File roots[] = File.listRoots();
		// The constructor already added the blank entry, so this adds one only if the model is
		// empty.
		if (cbDrives.getItemCount() == 0) cbDrives.addItem("");

		for(int i = 0; i < roots.length;i++) {
			// Each filesystem root becomes a target, for example a drive letter such as "E:\" on
			// Windows.
			cbDrives.addItem(roots[i].toString());
		}

		String lastDrive = getWorkspace().lastMcuSdCardDriveSelected;
		// On an uneditable combo box, setSelectedItem leaves the selection unchanged if the saved
		// drive is no longer listed.
		if (!lastDrive.equals(""))cbDrives.setSelectedItem(lastDrive);

		// The file argument must be non-null. An empty path gives "", which skips loading.
		tfFullFileName.setText(fileLastMcuFiremwareUpgradeFullFileName.getPath());
		if (!tfFullFileName.getText().equals("")) {

			if (updateType == UpdateType.UDP_TFTP) {
				unzipAndStartTftpServer(fileLastMcuFiremwareUpgradeFullFileName);
			}
			else if (updateType == UpdateType.UDP_FTP||updateType == UpdateType.MSTP || updateType== UpdateType.MSTP ||updateType == UpdateType.NotKnownYet) {
				updateDialogFromZip(tfFullFileName.getText(),mcuVersionAsString);

			}
		}

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);		
	}


	/**
	 * Probes again, because it is also called from the MSTP upload thread after a flash. For MSTP
	 * it reads through an address built with new DeviceAddress(true). The text field is set on the
	 * Swing thread, but the version is returned at once.
	 */
	private String populateMcuVersionTf () {
		DeviceAddress da = deviceAddress;
		UpdateType updateType = getUpdateType(deviceAddress);
		if (updateType== UpdateType.MSTP)da = new DeviceAddress(true);
		String version = Hardware.getMcuVersionAsString(da);
		SwingUtilities.invokeLater(()-> tfMcuVersion.setText(version));
		return version;
	}




	/**
	 * Hides the manual controls so the update proceeds without user choices. It must be called
	 * before setVisible, because the modal dialog blocks the caller once shown.
	 */
	public void  configureForFirmwareComeback () {
		tfFullFileName.setEnabled(false);
		cbDrives.setVisible(false);
		btnBrowse.setVisible(false);
		btnRead.setVisible(false);
		btnUpdate.setVisible(false);

		autoCloseWhenDone = true;
	}



	private String getMcuIp () 
	{
		return getMcuIp(true);
	}

	/**
	 * Starts from the current field text, so a valid IP returns without any dialog. Each invalid
	 * entry reopens the prompt with that text. Cancel returns null.
	 */
	private String continueslyPromptUserForValidIp () {
		boolean valid = false;
		String ip = tfIp.getText();
		while (!valid) {

			valid = LharIp.validIP(ip);
			if (!valid) {
				ip = JOptionPane.showInputDialog("Please type in a valid IP address:",ip);
				if (ip==null) break;
			}
		}
		return ip;
		
	}
	/**
	 * The "MSTP" marker always gives null. Without a popup, an empty field gives null and any
	 * other text is returned unvalidated. With a popup, the text is validated through prompts and
	 * the result, possibly null after Cancel, is written back to the field.
	 */
	private String getMcuIp (boolean showPopupOnProblem) 
	{


		String ip = tfIp.getText();
		if (ip.equals("MSTP")||(!showPopupOnProblem&&ip.equals("")))return null;
		if (showPopupOnProblem) {
			ip = continueslyPromptUserForValidIp();
			tfIp.setText(ip);

		}

		return ip;
	}

	/**
	 * TFTP route. It first uploads the extracted "ftp" folder over FTP on the calling thread, then
	 * fetches mcu.htm in the background. The subnet mask is read from that page, a PC address on
	 * the device's subnet is chosen, and a second request passes that address so the device
	 * fetches the firmware from tftpServer.
	 */
	private void requestMyIpAndStart (String mcuIp) {
		ftpFtpFolderToMcu(folderToDeleteOnServerRemove,mcuIp);
		URL mcwebpage = null;

		try {
			mcwebpage = new URL("http://" + mcuIp+"/mcu.htm");
			
			HTTPWorker worker = new HTTPWorker(mcwebpage) {
				@Override
				protected void process(List<String> chunks) {

					logger.writeInfo("process");
					for (String string : chunks) {
						progressBar.setString(string);	
						progressBar.setStringPainted(true);

					}
				}
				@Override
				protected void done() {
					logger.writeInfo("done");
					progressBar.setIndeterminate(false);

					try 
					{
						String page = get();
						if (page != null) {
							int nstartDeviceIdx = page.indexOf("Subnet mask:");
							if (nstartDeviceIdx==-1) {
								logger.writeSevere("Subnet Mask not found from webpage");
							}
							else {
								int nValueIdx = page.indexOf("value=",nstartDeviceIdx);
								int nstart = nValueIdx+7;// skip "value='"
								int nend = page.indexOf("'", nstart);
								String mask = page.substring(nstart, nend);
									
								String serverPcIp = getServerIpForMcu (mcuIp,mask);
								// Null means the user cancelled the interface choice, so no update
								// request is sent.
								if (serverPcIp != null) clickTftpUpdateButtonOnMcuWebpage (mcuIp,serverPcIp,false,true);
							}

						}
						
						
					} catch (InterruptedException e) {
						logger.writeSevere("",e);
					} catch (ExecutionException e) {
						logger.writeSevere("",e);
					}

				}
			};
			worker.execute();
			// Runs straight after execute, before the page has arrived; the worker's process and
			// done callbacks set the text later.
			progressBar.setStringPainted(false);
		} catch (MalformedURLException e1) {
			logger.writeSevere("",e1);

		}

	}

	private String getServerIpForMcu(String mcuip,String mcumask){
		String server = "";
		SubnetUtils utils = new SubnetUtils(mcuip, mcumask);
		InetAddress in;
		try {
			in = InetAddress.getLocalHost();
			InetAddress[] all = InetAddress.getAllByName(in.getHostName());
			for(int i = 0; i < all.length;i++){
				final String tmpip = ""+all[i];
				// InetAddress.toString() gives "hostname/ip", split_ip[1] is the ip
				String []split_ip = tmpip.split("/");
				// The "." test keeps IPv4 addresses only, since IPv6 text has colons; isInRange
				// works on IPv4.
				if (split_ip[1].contains(".")) {
					boolean binrange = utils.getInfo().isInRange(split_ip[1]);
					if(binrange){
						server = split_ip[1];
						//Auto selected start the server with selected interface.
						taIn.appendText("Server Ip auto detected"+all[i]);
						break;
					}
				}
			}

			if(server.equals("")){
				// all[0] is the preselected choice in the dialog, so this step expects at least
				// one local address.
				Object o = JOptionPane.showInputDialog(this, "Could not auto detect interface", "Select interface that have a route\r\nMCU "+mcuip, JOptionPane.ERROR_MESSAGE, null, all, all[0]);
				if (o == null) return null;
				InetAddress inet = (InetAddress) o;
				server = inet.toString();
				String []split_ip = server.split("/");
				server = split_ip[1];

				taIn.appendText("Server Ip selected"+inet);
			}
		} catch (UnknownHostException e1) {
			logger.writeSevere("",e1);
		}

		return server;
	}

	/**
	 * Shows directories so the user can navigate, and files whose names end in ".mcu". The suffix
	 * test is case-sensitive.
	 */
	private JFileChooser initFileChooser() {

		JFileChooser filechooser = new JFileChooser();
		FileFilter fileFilter = new FileFilter() {

			@Override
			public boolean accept(File f) {
				if (f == null) return false;
				if (f.getName() == null) return false;
				if (f.getName().endsWith(".mcu")) return true;
				if (f.isDirectory()) return true;
				return false;
			}

			

			@Override
			public String getDescription() {
				return "Mcu fw update file (.mcu)";
			}
		};
		filechooser.setFileFilter(fileFilter);
		return filechooser;
	}
	/**
	 * Probes the route and asks for the IP, which prompts on the network routes if the field is
	 * invalid. When no device address was given, the zip is checked against the device again and
	 * the update stops if the check fails. The call then goes to the route's upload method; the
	 * TFTP and FTP routes are skipped if the IP prompt was cancelled.
	 */
	public void startUpdate() {
		int unusedCount = 5;
		UpdateType updateType = getUpdateType(deviceAddress);
		boolean versionsCorrect = true;

		String mcuIp = getMcuIp();

		if (updateType == UpdateType.UDP_TFTP||updateType == UpdateType.UDP_FTP) {
			if (deviceAddress == null) {
				versionsCorrect=updateDialogFromZip (tfFullFileName.getText(),null);
			}

		}
		if (versionsCorrect) {
			if (updateType == UpdateType.UDP_TFTP) {
				if (mcuIp != null)requestMyIpAndStart (mcuIp);
			}
			else if (updateType == UpdateType.UDP_FTP) {
				if (mcuIp != null)copyFilesToMcuFTP (tfFullFileName.getText(),mcuIp);
			}
			else if (updateType == UpdateType.MSTP) {
				// On this route tfIp holds "MSTP", so mcuIp is null. The MSTP method uses it only
				// in log text.
				copyFilesToMcuMstp (tfFullFileName.getText(),mcuIp);

			}
		}
	}
	int unusedField = 5;
	private JLabel lblUpdateType;
	private JLabel lblUpdateTypeVal;

	protected void btnUpdate_ActionPerformed(ActionEvent e) {


		startUpdate();



	}


	/**
	 * Sends one HTTP request to the device's mcu.htm. The FTP form carries no server address,
	 * while the TFTP form passes pcServerIp as the Ib parameter. Update is disabled while the
	 * request runs and re-enabled in done whatever the outcome. updateGui lets the FTP thread keep
	 * control of the progress bar. On the TFTP route the bar goes to 20 when the request is sent
	 * and to 50 when the reply arrives.
	 */
	private void clickTftpUpdateButtonOnMcuWebpage (String mcuIp, String pcServerIp, boolean isForFtp, boolean updateGui) {
		String strFtp = "http://"+mcuIp+"/mcu.htm?A=U&r=TFTPfwUpdate";
		String strTftp = "http://"+mcuIp+"/mcu.htm?Ib="+pcServerIp+"&A=u&r=TFTPfwUpdate";
		String surl = null;
		if(isForFtp)
			surl = strFtp;
		else 
			surl = strTftp;

		taIn.appendText(surl+"\r\n");
		logger.writeWarning(surl);

		try {
			URL fwupdate = new URL(surl);

			HTTPWorker worker = new HTTPWorker(fwupdate) {

				@Override
				protected void process(List<String> chunks) {
					logger.writeInfo("process");

					for (String string : chunks) {
						if (updateGui) {
							progressBar.setString(string);
						}


					}
				}
				@Override
				protected void done() {
					logger.writeInfo("done");
					String page;
					try {
						page = get();

						// The reply page is only logged; its content does not affect what happens
						// next.
						logger.writeInfo(page);
					} catch (InterruptedException e) {
						logger.writeSevere("",e);
					} catch (ExecutionException e) {
						logger.writeSevere("",e);
					}
					btnUpdate.setEnabled(true);
					if (updateGui) {
						progressBar.setValue(50);
						progressBar.setIndeterminate(false);
					}

				}
			};
			btnUpdate.setEnabled(false);

			if (updateGui) {
				progressBar.setValue(20);
			}

			worker.execute();

		} 
		catch (MalformedURLException e1) {
			logger.writeSevere("",e1);

		}
	}

	/**
	 * Uses the prompting IP lookup, so it may show a dialog. A cancelled or empty IP returns null
	 * and leaves the version field unchanged.
	 */
	private String readMcuVersionViaEthernet () {

		String ip = getMcuIp ();
		if (ip == null || ip.equals("") ) {
			return null;
		}
		final String ver = Hardware.getMcuVersionViaEthernetAsString( ip);
		tfMcuVersion.setText(ver);
		return ver;

	}


	/**
	 * Probes again, so a USB adapter plugged in after the dialog opened is picked up. Every route
	 * except MSTP, including NotKnownYet, reads over Ethernet.
	 */
	protected void btnRead_ActionPerformed(ActionEvent e) {

		UpdateType updateType = getUpdateType(deviceAddress);

		if (updateType != UpdateType.MSTP) {
			readMcuVersionViaEthernet ();
		}
		else {
			populateMcuVersionTf();
			
		}
	}

	/**
	 * Accepts only an existing file whose name ends in ".mcu". It extracts every entry into a new
	 * temp folder, taking the displayed version from the ".version" entry. It then replaces any
	 * running TFTP server with one that serves that folder, and enables Update and Copy. If
	 * extraction or server start throws an IOException, the label shows FAIL and Copy stays
	 * disabled. A wrong or missing file only shows an error dialog.
	 */
	private void unzipAndStartTftpServer (File updateFile) {
		boolean success = false;
		boolean fileNotRight = true;

		if (updateFile.exists() && updateFile.getName().endsWith(".mcu")) {
			updateFile.getParent();
			fileNotRight = false;
		}
		if (!fileNotRight && updateFile != null) {
			tempDir = null;
			ZipFile mcuFile = null;
			try {
				mcuFile = new ZipFile(updateFile.getAbsolutePath());
				Enumeration  entries = mcuFile.entries();
				// Shown as the file version when the zip has no ".version" entry.
				String version = "Not found";
				tempDir = Files.createTempDirectory("mcuUpdate");

				taIn.appendText("extracting files \r\n");

				File folderToFtpToMcu = null;
				while (entries.hasMoreElements())
				{
					ZipEntry entry = (ZipEntry) entries.nextElement();
					InputStream in = mcuFile.getInputStream(entry);

					taIn.appendText(entry.getName() + "\r\n");

					String entryName = entry.getName();
					String outFilename = tempDir.toAbsolutePath() + LharSystemProperty.getSep() + entryName;
					// Reading the version consumes the entry stream, so the stream is reopened to
					// still write the whole entry to disk.
					if (entryName.endsWith(".version")) {
						version = FirmwareUpdateZipFile.getMcuFwRevisionFromInputStream(in);
						in.close();
						in = mcuFile.getInputStream(entry);
					}
					final File outfile = new File(outFilename);
					// Every entry is checked before anything is written. An entry name such as
					// "../x" that would land outside the temp folder aborts the whole extraction
					// with an IOException. The entry stream is closed first because the throw
					// skips its normal close call; the finally closes the zip.
					if (!isInsideFolder(tempDir.toFile(), outfile)) {
						in.close();
						throw new IOException("Zip entry outside of extraction folder: " + entryName);
					}
					if (!entry.isDirectory() ) {
						// Creates missing parent folders, since a file entry can come before its
						// directory entry or have none.
						outfile.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(outfile);
						try {
							byte[] buf = new byte[1024];
							int len;
							// read returns -1 at the end of the entry, which ends the copy.
							while((len=in.read(buf))>0)
							{
								out.write(buf,0,len);
							}
						} finally {
							out.close();
						}

					}
					else {
						outfile.mkdirs();
						folderToFtpToMcu = outfile;
					}

					in.close();
				}
				mcuFile.close();
				taIn.appendText("Done \r\n");
				tfMcuFileVersion.setText(version);
				PrintStream log   = new JTextAreaPrintStream(taIn);
				PrintStream error = new JTextAreaPrintStream(taIn);
				taIn.appendText("Start server \r\n");
				// The finally block below updates folderToDeleteOnServerRemove, so at this point
				// it still names the previous folder. Shutting the old server down therefore
				// deletes the previous extraction, not this one.
				shutdownTftpServer();
				// Port 69 is the standard TFTP port. The server serves this extraction folder in
				// GET_ONLY mode.
				tftpServer = new TFTPServer(tempDir.toFile(), tempDir.toFile(), 69, TFTPServer.ServerMode.GET_ONLY, log, error);
				tftpServer.setSocketTimeout(2000);
				// Without this registration, transfers would not move the progress bar or trigger
				// auto-close.
				tftpServer.addTftpTransferEvnetListner(this);
				
				btnUpdate.setEnabled(true);

				lblTftp.setText("TFTP Server: Run");
				lblTftp.setForeground(Color.GREEN);
				success = true;
			} catch (IOException e1) {
				lblTftp.setText("TFTP Server: FAIL");
				lblTftp.setForeground(Color.RED);
				logger.writeSevere("TFTP Server: FAIL",e1);
				success = false;
			}
			finally {
				// Recorded even when extraction failed, so a partly written folder is still
				// deleted when the server is shut down.
				if (tempDir != null) {
					File file =tempDir.toFile();
					folderToDeleteOnServerRemove = file;
				}
				int unusedIndex = 5;
				if (mcuFile != null) {
					try {
						mcuFile.close();
					} catch (IOException e2) {
						logger.writeSevere("",e2);
					}
				}
			}

		}
		// Covers a missing file or a name without the .mcu suffix.
		if (fileNotRight) {
			btnCopyToSd.setEnabled (false);
			JOptionPane.showMessageDialog(this,
					"Please select a update file.",
					"Update file not valid",
					JOptionPane.ERROR_MESSAGE);
		}
		else {
			btnCopyToSd.setEnabled (success);

		}
	}



	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. Path.startsWith compares
	 * whole name elements, so /tmp/mcuUpdate12/a is not inside /tmp/mcuUpdate1 even though the
	 * text starts the same way.
	 */
	private static boolean isInsideFolder (File folder, File file) throws IOException {
		Path base = folder.getCanonicalFile().toPath();
		Path target = file.getCanonicalFile().toPath();
		return target.startsWith(base);
	}

	/**
	 * Uploads the contents of the "ftp" subfolder of the given extraction folder. A failure only
	 * shows a warning, and the caller carries on with the update request.
	 */
	private void ftpFtpFolderToMcu (File tempDir, String mcuIp) {

		String f = tempDir.getAbsolutePath() + LharSystemProperty.getSep() + "ftp";
		boolean success = LharFtpUploader.uploadFoldersContents(f,mcuIp);

		if (!success)JOptionPane.showMessageDialog  (this, "Ftp folder upload failed.", "Web Pages Update", JOptionPane.WARNING_MESSAGE );				
	}
	protected void btnLoad_ActionPerformed(ActionEvent e) {
		File file = new File (tfFullFileName.getText());
		unzipAndStartTftpServer(file);
	}

	/**
	 * Removing the listener keeps late transfer events from reaching a closed dialog. The
	 * extraction folder is deleted quietly, so a delete failure raises nothing.
	 */
	private void shutdownTftpServer () {
		if (tftpServer != null)
		{
			tftpServer.shutdown();
			tftpServer.removeTftpTransferEvnetListner(this);
			if (folderToDeleteOnServerRemove != null) 
			{
				FileUtils.deleteQuietly(folderToDeleteOnServerRemove);
			}
		}
	}
	/**
	 * Opens the chooser in the last browsed folder stored in the workspace. After a file is
	 * chosen, the route is probed again: TFTP extracts the file and starts the server, FTP and
	 * MSTP only run the version check, and NotKnownYet just fills the field.
	 */
	protected void btnBrowse_ActionPerformed(ActionEvent e) {

		JFileChooser fileChooser = initFileChooser();
		File dir = new File( Workspace.workspace.gextLastMcuFirmwareUpgradeBrowsedDirectory());
		fileChooser.setCurrentDirectory(dir);
		int retVal = fileChooser.showOpenDialog(this);
		if(retVal == JFileChooser.APPROVE_OPTION) {
			tfFullFileName.setText(fileChooser.getSelectedFile().toString());

			UpdateType updateType = getUpdateType(deviceAddress);

			if (updateType == UpdateType.UDP_TFTP) {
				String str = fileChooser.getSelectedFile().getAbsolutePath();

				File file = new File (str);

				unzipAndStartTftpServer (file);
			}
			else if (updateType == UpdateType.UDP_FTP || updateType == UpdateType.MSTP )
			{
				updateDialogFromZip(tfFullFileName.getText(),null);
			}

		}
	}
	/**
	 * Called from the TFTP server's thread, so every UI change is posted to the Swing thread. Any
	 * active transfer sets 75%. The last one sets 100%, reports to the output panel, and closes
	 * the dialog when auto-close is on.
	 */
	@Override
	public void tftpTransferEvnet(final TftpTransferEvnet e) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {


				progressBar.setString(e.getAddress().toString());
				if (e.isActive())
					progressBar.setValue(75);
				if (e.isLast) {
					String msg1 = "Done mcu firmware update "+ e.getAddress().toString();


					Workspace.workspace.sextWriteToOutputPanel(msg1);
					progressBar.setValue(100);

					if (autoCloseWhenDone) {
						close ();
					}
				}
			}
		});
	}


	protected void thisWindowOpened(WindowEvent arg0) {
	}

	/**
	 * Saves the workspace only when the selection has changed. The blank entry is saved as "",
	 * which init treats as no previous drive.
	 */
	private void saveLastMcuSdCardDriveSelected () {
		if (!getWorkspace().lastMcuSdCardDriveSelected.equals( cbDrives.getSelectedItem().toString())) {
			System.out.println (  cbDrives.getSelectedItem().toString());
			getWorkspace().lastMcuSdCardDriveSelected =cbDrives.getSelectedItem().toString();
			getWorkspace().save(false);
		}
	}
	protected void thisWindowClosing(WindowEvent e) {
		saveLastMcuSdCardDriveSelected();
		shutdownTftpServer();
	}
	/**
	 * Same cleanup as windowClosing, followed by dispose. This is used by the Close button and by
	 * auto-close.
	 */
	public void close() {

		saveLastMcuSdCardDriveSelected();
		shutdownTftpServer();
		dispose();	
	}
	protected void btnCloseActionPerformed(ActionEvent arg0) {
		close();
	}
	
	protected void cbDrivesActionPerformed(ActionEvent arg0) {
	
	}
	
	private Workspace getWorkspace() {
		return Workspace.workspace;
	}
	protected void cbDrivesPropertyChange(PropertyChangeEvent arg0) {
	
	}
	
	public String getSelectedFullFileName () {
		return tfFullFileName.getText();
	}
	/**
	 * Copies the whole extraction folder to the root of the chosen drive. Index 0 is the blank
	 * entry, so nothing is copied then. Copy errors are only logged.
	 */
	protected void btnCopyToSdActionPerformed(ActionEvent e) {

		File file =tempDir.toFile();
		try {
			if ( cbDrives.getSelectedIndex()!=0) {
				LharFile.copyDirectory(file, 
						new File (cbDrives.getSelectedItem().toString()));
			}
		} catch (IOException ee) {
			logger.writeSevere("",ee);
		}
	}


	/**
	 * Parses both version strings into major number, decimal version and hardware type, then
	 * applies checks in order, and the first failure sets msg. The checks are: the device version
	 * cannot be parsed; the hardware types differ; on MSTP, a device above 6.07 with a file below
	 * 6.08; the major numbers differ. For example, device 6.10 and file 6.05 over MSTP are
	 * rejected with the MSTP message.
	 */
	private boolean isValidUpdateVersion (String diskVersion, UpdateType updateType, String mcuVersion,Ref<String> mcuHardwareType, Ref<String> msg) {
		boolean isValid = true;
		Ref<Integer> refDiskMajorNumber = new Ref(null);
		Ref<Double> refDiskDoublVersion = new Ref (null);
		Ref<String> refDiskHwrType = new Ref (null);
		Hardware.getMcuVersionInfo(diskVersion, refDiskMajorNumber, refDiskDoublVersion, refDiskHwrType);


		Ref<Integer> refMcuMajorNumber = new Ref(null);
		Ref<Double> refMcuDoublVersion = new Ref (null);
		Ref<String> refMcuHwrType = new Ref (null);
		Hardware.getMcuVersionInfo(mcuVersion, refMcuMajorNumber, refMcuDoublVersion, refMcuHwrType);

		if (refMcuMajorNumber.get() == null) {
			msg.set(String.format("Not able to locate MCU version."));
			isValid = false;
		}
		else if (!refDiskHwrType.get().equals(refMcuHwrType.get())) {
			msg.set(String.format("Please select a '%s' firmware file.\r\nPlease select a different file.",refMcuHwrType.get()));
			isValid = false;
		}
		else if (updateType == UpdateType.MSTP && refMcuDoublVersion.get() > 6.07 && refDiskDoublVersion.get() < 6.08)  {
			msg.set(String.format("Version '6.07' and lower does not support MSTP.\r\nPlease select a newer file.",refDiskDoublVersion.get()));
			isValid = false;
		}
		else if (refMcuMajorNumber.get() != refDiskMajorNumber.get()) {
			msg.set(String.format("Version '%s' hardware not compatible with firmware version '%s'.\r\nPlease select a different file.",refMcuMajorNumber.get(),refDiskMajorNumber.get()));
			isValid = false;
		}


		return isValid;
	}
	/**
	 * Returns false without any message when the zip has no readable version. Otherwise it shows
	 * the file version and chooses how to reach the device: a USB address for MSTP, an address
	 * built from the prompted IP for TFTP, or the caller's address for other routes. If mcuVer is
	 * null, the device version is read through that address. An empty version or a failed check
	 * disables Update and shows why; a pass enables it.
	 */
	private boolean updateDialogFromZip (String zipFfn, String mcuVer) {
		boolean success = true;
		String mcuDiskVersion= FirmwareUpdateZipFile.getMcuVersionFromZipAsString(zipFfn);
		if (mcuDiskVersion != null) {
			DeviceAddress da = deviceAddress;
			tfMcuFileVersion.setText(""+mcuDiskVersion);




			UpdateType updateType = getUpdateType(deviceAddress);
			if (updateType== UpdateType.MSTP)da = new DeviceAddress(true);
			else if (updateType== UpdateType.UDP_TFTP) {
				String mcuIp = getMcuIp();
				// A cancelled or empty IP ends the check quietly and leaves the Update button as
				// it was.
				if (mcuIp == null || mcuIp.equals("")) return false;
				da = new DeviceAddress(ConnectionType.DEFAULT,mcuIp,5000);
			}

			String mcuVer1 = mcuVer;
			if (mcuVer== null) {
				mcuVer1 = Hardware.getMcuVersionAsString(da);
			}


			Ref<String> refMcuHardwareType = new Ref (null);
			Ref<String> refMsg = new Ref (null);
			//report failure
			if  (mcuVer1 != null && mcuVer1.equals("")){
				success = false;
				refMsg.set( "IP Problem");
				btnUpdate.setEnabled(false);
				JOptionPane.showMessageDialog(this,
						refMsg.get(),
						"Not able to read MCU version.",
						JOptionPane.INFORMATION_MESSAGE);
			}
			//report failure
			else if (!isValidUpdateVersion(mcuDiskVersion,updateType,mcuVer1,refMcuHardwareType,refMsg)) {
				success = false;

				btnUpdate.setEnabled(false);

				JOptionPane.showMessageDialog(this,
						refMsg.get(),
						"Must be a valid firmware file",
						JOptionPane.INFORMATION_MESSAGE);

			}
			else {
				//success
				btnUpdate.setEnabled(true);
			}
		}
		else {
			success = false;
		}
		return success;

	}



	/**
	 * Runs on its own thread so the dialog stays responsive; the caller returns at once. Steps:
	 * progress 40; web files under "ftp/" in the zip are uploaded; the device is told to update
	 * over FTP; a 25 s wait; every remaining firmware file is uploaded; a 10 s wait; the version
	 * is read back and progress set to 100. Any exception is written to the console and output
	 * panel and progress returns to 0.
	 */
	private void copyFilesToMcuFTP(String zipFfn, String mcuIp) {
		Runnable r = new Runnable() {
			@Override
			public void run() {


				final String msgWait = "Wait %d seconds for MCU to restart."; 
				String msg = "Starting mcu firmware update "+ mcuIp;
				logger.writeWarning(msg);
				Workspace.workspace.sextWriteToOutputPanel(msg);




				SwingUtilities.invokeLater(()->{
					progressBar.setValue(40);
					progressBar.setStringPainted(true);
					progressBar.setString("Started");

					taIn.appendText(msg + "...\r\n");
				});






				LharZipDirectory zd = null;

				try
				{

					zd = new LharZipDirectory(zipFfn) ;
					ArrayList<Path> filesInPath = zd.getFilesInPath("/");
					boolean success = true;
					for (Path path : filesInPath) {

						if (success)
						{
							String curPathName = path.toString();
							if (curPathName.startsWith("ftp/")) {

								ArrayList<Path> filesInPath2 = zd.getFilesInPath("ftp/");

								for (Path path2 : filesInPath2) {
									String curPathName1 = path2.toString();
									// The stream is opened by its full zip path, but the file is
									// uploaded under its name relative to "ftp/".
									InputStream is = zd.getFilesInputStream("ftp/" + curPathName1);
									if (LharFtpUploader.uploadFileFromInputStream(is, curPathName1, mcuIp )) { 
										SwingUtilities.invokeLater(()->{

											String msg1 = "Uploaded web page file "+ curPathName1;
											taIn.appendText(msg1+"\r\n");
											progressBar.setString(msg1);
										}
												);
									}
									else
									{
										success = false;
										break;
									}

								}
							}
						}
					}
					// A failed web file upload stops the run before the device is told to update.
					if (!success) throw new IOException("Web page file upload failed");
					// isForFtp selects the request without a server address. updateGui false
					// leaves the progress bar to this thread.
					clickTftpUpdateButtonOnMcuWebpage(mcuIp,"",true,false);
					int percSteps = 10;
					int secondsToWait = 25; 



					SwingUtilities.invokeLater(()->{

						progressBar.setValue(65);
						String msg1 = String.format (msgWait+"\r\n", secondsToWait);
						taIn.appendText(msg1);
						progressBar.setString(msg1);
					});
					// Spreads 10 progress points over 25 seconds, 0.4 per second. Ticks start at
					// 65 and the last one, after 24 s, shows 65 + 24 * 0.4 = 74.6, truncated to
					// 74.
					double scaleFactor = (percSteps / (double) secondsToWait);
					waitFor(secondsToWait,65,scaleFactor,true,mcuIp);
					//Upload File
					SwingUtilities.invokeLater(()->{
						progressBar.setString("Uploading firmware file");
					});
					for (Path path : filesInPath) {

						if (success)
						{
							String curPathName = path.toString();

							// Skips the version file and the web files already sent, so only
							// firmware images reach the device here.
							if (curPathName.endsWith(".version") ) continue;
							if (curPathName.startsWith("ftp/")) continue;
							InputStream is = zd.getFilesInputStream(curPathName);
							if (LharFtpUploader.uploadFileFromInputStream(is, curPathName, mcuIp )) { 
								SwingUtilities.invokeLater(()->{

									String msg1 = "Uploaded firmware file "+ curPathName;
									taIn.appendText(msg1+"\r\n");
									progressBar.setString(msg1);
								}
										);
							}
							else
							{
								success = false;
								break;
							}

						}	

					}



					if (!success) throw new IOException("Firmware file upload failed");
					SwingUtilities.invokeLater(()->{

						progressBar.setValue(75);
						String mm = String.format(msgWait, 10);
						taIn.appendText(mm+"\r\n");
						progressBar.setString(mm);
					});

					// With a scale of 1, the ten ticks show 75 up to 84.
					waitFor(10,75,1);




					SwingUtilities.invokeLater(()->{
						progressBar.setIndeterminate(false);
						progressBar.setString("Reading Mcu version");
					});
					// Uses the prompting IP lookup, but the field was already valid when the
					// update started, so normally no dialog appears.
					readMcuVersionViaEthernet ();
					SwingUtilities.invokeLater(()->{
						progressBar.setString("Done");
						progressBar.setValue(100);
						taIn.appendText(strSuccessfullyUpdatedMcu);
						Workspace.workspace.sextWriteToOutputPanel(strSuccessfullyUpdatedMcu);
					});



				}
				catch (Exception e)
				{
					String msg1 = "Not able to update.\r\n";
					taIn.appendText(msg1);
					e.printStackTrace();
					Workspace.workspace.sextWriteToOutputPanel(msg1);
					progressBar.setValue(0);


				}
				finally {
					try {
						if (zd != null) {
							// Closes the zip whether the run succeeded or failed.
							zd.close();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		new Thread(r).start();

	}


	/**
	 * Starts a thread that opens the USB console, sends the restart-into-bootloader command and
	 * closes the console. Meanwhile the calling thread blocks in a 10 s wait that advances
	 * progress by 2 per tick, for example 20 up to 38 from a start of 20. "In bootloader" is
	 * reported after that fixed wait. With sendCmd false, the thread only posts the waiting
	 * message.
	 */
	private void restartMcuIntoBootloaderViaUSB (boolean sendCmd, JTextArea ta, int progressStartPosition) {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				WinUsbConsoleConnection cc = new WinUsbConsoleConnection(ta);
				McuTerminalCommunicator mtc = null;
				if (sendCmd) {
					mtc = new McuTerminalCommunicator(cc);
					cc.openConnection ();

				}

				SwingUtilities.invokeLater(()->{
					String msg = "Waiting for mcu to restart";
					progressBar.setString(msg);
				});


				if (sendCmd) {
					//Restart mcu
					mtc.restartIntoBootloader();
				}

				if (sendCmd){
					cc.closeConnection();
				}

			}


		};

		new Thread(r).start();

		waitFor(10,progressStartPosition,2);

		String msg1 = "In bootloader";
		progressBar.setString(msg1);
		taIn.append(msg1 + "\r\n");





	}





	/**
	 * Wait without pinging; see the five-argument form.
	 */
	private void waitFor (int secondsToWait, int progressStartPosition, double incScaleFactor) {
		waitFor(secondsToWait, progressStartPosition, incScaleFactor, false, null);
	}

	/**
	 * Blocks the calling thread for secondsToWait seconds, one tick per second, so it must not run
	 * on the Swing thread. Each tick posts a countdown and progress = start + elapsed * scale,
	 * truncated. An interrupt is printed and the countdown carries on.
	 */
	private void waitFor (int secondsToWait, int progressStartPosition, double incScaleFactor, boolean doPing, String mcuIp) {
		int countStart = secondsToWait;
		for (int secondsLeft = countStart; secondsLeft > 0 ; secondsLeft--) {
			final String msg = String.format ("rebooting, %d seconds left", secondsLeft); 
			final int curProg = (int)( progressStartPosition  + (countStart-secondsLeft)* incScaleFactor);
			SwingUtilities.invokeLater(()->{
				progressBar.setString(msg);
				progressBar.setValue(curProg);
			});
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Disables the version field on the Swing thread, then runs the flash on its own thread. The
	 * device is restarted into the bootloader over USB, with a blocking 10 s wait. Progress goes
	 * to 70, and each firmware file in the zip is sent over a new USB connection. After a 10 s
	 * wait from 70 to 88 the version is read back again. The finally block always re-enables the
	 * version field.
	 */
	private void copyFilesToMcuMstp(String zipFfn, String mcuIp) {
		tfMcuVersion.setText("Not Available");
		tfMcuVersion.setEnabled(false);
		// Captured so the dialog can be passed to initiateFlashFileSending from the worker thread.
		JDialog frame = this;
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				


				final String msgWait = "Wait 5 seconds for MCU to restart."; 
				String msg = "Starting mcu firmware update "+ mcuIp;
				logger.writeWarning(msg);
				taIn.appendText(msg + "...\r\n");

				
				
				SwingUtilities.invokeLater(()->{	
					Workspace.workspace.sextWriteToOutputPanel(msg);
					progressBar.setStringPainted(true);
					progressBar.setString("Started");
				});
				
					
					//Restart mcu into bootloader via usb
					restartMcuIntoBootloaderViaUSB (true,taIn,20);
				
					
				LharZipDirectory zd = null;

				try
				{

					zd = new LharZipDirectory(zipFfn) ;
					ArrayList<Path> filesInPath = zd.getFilesInPath("/");
					boolean success = true;
					taIn.appendText(msgWait+"\r\n");

					SwingUtilities.invokeLater(()->{	
						
						progressBar.setString(msgWait);
						progressBar.setIndeterminate(false);
						progressBar.setValue(70);	
					});
					//Upload File
					for (Path path : filesInPath) {

						if (success)
						{
							String curPathName = path.toString();

							if (curPathName.endsWith(".version") ) continue;
							if (curPathName.startsWith("ftp/")) continue;
							// Skips the same ".version" and "ftp/" entries as the FTP route; only
							// firmware images are flashed.
							InputStream is = zd.getFilesInputStream(curPathName);


								WinUsbConsoleConnection cc = new WinUsbConsoleConnection(taIn);
								MstpMcuTerminalCommunicator mtc = new  MstpMcuTerminalCommunicator(cc);
								cc.openConnection ();
								try {

								String msg1 = "\r\nUploaded firmware file "+ curPathName;
								// A false result becomes an IOException, so the loop stops and the
								// catch reports failure.
								if (!mtc.initiateFlashFileSending(frame, is))
									throw new IOException("Not able to upload firmware file " + curPathName);
								taIn.appendText(msg1+"\r\n");

								SwingUtilities.invokeLater(()->{
									progressBar.setString(msg1);
									
								});

								} finally {
									// Closed even after a failure so the adapter is free for the
									// next file and for the probe that populateMcuVersionTf runs
									// afterwards.
									cc.closeConnection();
								}
						}	

					}
					



					// With a scale of 2, the ten ticks show 70 up to 88.
					waitFor(10,70,2);
					populateMcuVersionTf ();
			        String msg1 = "\r\nSuccesfully updated MCU\r\n";
					taIn.appendText(msg1);
					Workspace.workspace.sextWriteToOutputPanel(strSuccessfullyUpdatedMcu);
					
					

					SwingUtilities.invokeLater(()->{
						progressBar.setString("Done");
						progressBar.setValue(100);
					});



				}
				catch (Exception e)
				{
					String msg2 = strNotAbleToUpdateMcu ;
					taIn.appendText(msg2);
					e.printStackTrace();
					progressBar.setValue(0);


				}
				finally {
					SwingUtilities.invokeLater(()-> tfMcuVersion.setEnabled(true));
					try {
						if (zd != null) {
							zd.close();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		new Thread(r).start();

	}
}
