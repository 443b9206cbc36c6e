/*
 * Provides a Swing terminal window that talks to a device either over Telnet to the address in the
 * IP field or over a USB MS/TP console connection; keystrokes and pasted text are forwarded, and
 * device output is shown in the text area handed to each connection. The settings buttons navigate
 * the device's console menus by sending "up", "up", a menu number and a command, pausing 100 ms
 * between lines. IP Read and Write run that exchange on a background thread, and Read pulls the
 * show_config reply back out of the text area with regular expressions. The consoleConnection
 * field is the shared state: Connect replaces it, and doDisconnect closes it from the toggle, a
 * mode switch, window closing and the end of an IP write.
 */
package za.co.tellalix.mlm.terminal;

import gnu.io.CommPortIdentifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import za.co.tellalix.bacs.net.hw.mstp.LharConsoleConnection;
import za.co.tellalix.bacs.net.hw.mstp.WinUsbConsoleConnection;
import za.co.tellalix.bacs.net.hw.usb.LhaVirtualComPort;
import za.co.tellalix.tools.ConsoleTextArea;
import za.co.tellalix.tools.LharIp;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharNetwork;
import za.co.tellalix.tools.MessageViewer;
import za.co.tellalix.tools.ProgressViewer;

/**
 * Implements ClipboardOwner with an empty lostOwnership, and passes itself as the requestor when
 * reading the system clipboard in testClipboard and pasteClipboard.
 */
public class TerminalFrame extends JFrame implements ClipboardOwner
{
	private LharLogger logger = new LharLogger(TerminalFrame.class);
	
	private JTextField masktextField;
	private JTextField iptextField;
	private JTextField gatewaytextField;
	private JButton btnReadIp;
	private JButton btnWriteIp;

	//Captures a dotted IPV4 address
	private static final String IPV4_REGEX = "(\\d{1,3}(?:\\.\\d{1,3}){3})";
	//Match the reply to the IP, subnet and gateway queries
	private static final Pattern SHOW_CONFIG_IP =
		Pattern.compile("IPV4 address = " + IPV4_REGEX);
	private static final Pattern SHOW_CONFIG_MASK =
		Pattern.compile("Subnet mask = " + IPV4_REGEX);
	private static final Pattern SHOW_CONFIG_GATEWAY =
		Pattern.compile("Default gateway = " + IPV4_REGEX);
	/**
	 * The polling window starts after the read commands have been sent; at one poll per 100 ms
	 * this gives roughly 30 reads of the reply before giving up.
	 */
	private static final long READ_IP_TIMEOUT_MS = 3000;

	private JToggleButton tbtnLock;
	private JScrollPane scrollPane;
	private JComboBox cbPorts;
	private JToggleButton btnConnectDisconnect;
	
	protected String selectedPortName;
	protected CommPortIdentifier selectedPortIdentifier;
	/**
	 * Stays null until the first Connect and is replaced on each connect; key handlers, paste and
	 * the settings buttons check it for null, and the IP Read and Write threads use it off the
	 * event thread.
	 */
	private LharConsoleConnection consoleConnection;
	/**
	 * Passed to both connection constructors, so device output is written here, and
	 * getConsoleTextSince reads the same document back to parse replies.
	 */
	private ConsoleTextArea taView;
	private ProgressMonitor monitor;
	private JPanel panelTop;
	private JRadioButton rbTelnet;
	private JTextField tfIP;
	/**
	 * Makes Telnet and USB (MSTP) mutually exclusive; each radio's action calls fixGui, which
	 * disconnects and adjusts which inputs are visible.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Holds the °C and °F radios so exactly one unit choice is sent by Set Type.
	 */
	private final ButtonGroup buttonGroupCF = new ButtonGroup();
	private JRadioButton rdbtnMstpUsb;
	/**
	 * A subnet prefix such as "192.168.0." that init puts in the IP field when no valid address is
	 * given; Connect treats that exact text as an address still to be typed unless it answers a
	 * ping.
	 */
	private String defaultSubnetToUse = "192.168.0.";
	private JButton btnSendFile;
	private JFrame parentFrame;
	private JPanel panelMcuSettings;
	private JPanel panelMstp;
	private JPanel panelUtil;
	private JButton btnMstpShowConfig;
	private JButton btnMac;
	private JButton btnBacnetId;
	private JTextField textFieldMac;
	private JTextField textFieldBacnetId;
	private Component rigidArea;
	private JButton btnSetType;
	private JPanel panel;
	private JRadioButton rdbtnC;
	private JRadioButton rdbtnF;
	private JButton btnSetBaudRate;
	private JComboBox comboBox;
	private JButton btnSetBacnetName;
	private JTextField tfBACnetName;

	/**
	 * Builds the three areas of the frame (connection bar at the top, terminal in the centre,
	 * settings panels at the bottom) and then calls init, so every component exists before fixGui
	 * reads the radios and fields. The parent must be non-null because its icon images are copied
	 * here and again in init.
	 */
	public TerminalFrame(final JFrame parent, final int closeOperation, final String ipNumber, final String defaultSubnet)
	{
		parentFrame = parent;
		defaultSubnetToUse = defaultSubnet;
		
		this.setDefaultCloseOperation(closeOperation);
		this.setResizable(true);
		this.setTitle("Terminal Communication");
		// The preferred and minimum sizes are both 800x600, so pack in fixGui cannot shrink the
		// window below that.
		this.setBounds(100, 100, 800, 600);
		this.setSize(new Dimension(800, 600));
		this.setPreferredSize(new Dimension(800, 600));
		this.setMinimumSize(new Dimension(800, 600));
		
		panelTop = new JPanel();
		getContentPane().add(panelTop, BorderLayout.NORTH);
		GridBagLayout gbl_panelTop = new GridBagLayout();
		gbl_panelTop.columnWidths = new int[] {53, 55, 86, 51, 0, 0, 28, 0};
		gbl_panelTop.rowHeights = new int[] {23, 0};
		gbl_panelTop.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelTop.rowWeights = new double[] {0.0, Double.MIN_VALUE};
		panelTop.setLayout(gbl_panelTop);
		
		rbTelnet = new JRadioButton("Telnet");
		buttonGroup.add(rbTelnet);
		rbTelnet.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				rbTelnetActionPerformed(e);
			}
		});
		
		tbtnLock = new JToggleButton();
		GridBagConstraints gbc_tbtnLock = new GridBagConstraints();
		gbc_tbtnLock.anchor = GridBagConstraints.WEST;
		gbc_tbtnLock.insets = new Insets(0, 0, 0, 5);
		gbc_tbtnLock.gridx = 0;
		gbc_tbtnLock.gridy = 0;
		panelTop.add(tbtnLock, gbc_tbtnLock);
		tbtnLock.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				lockToggleButton_ActionPerformed(e);
			}
		});
		tbtnLock.setText("Lock");
		
		// Telnet is preselected, so the first fixGui run shows the IP field and a Connect press
		// opens a Telnet session.
		rbTelnet.setSelected(true);
		
		GridBagConstraints gbc_rbTelnet = new GridBagConstraints();
		gbc_rbTelnet.anchor = GridBagConstraints.WEST;
		gbc_rbTelnet.insets = new Insets(0, 0, 0, 5);
		gbc_rbTelnet.gridx = 1;
		gbc_rbTelnet.gridy = 0;
		panelTop.add(rbTelnet, gbc_rbTelnet);
		
		rdbtnMstpUsb = new JRadioButton("USB (MSTP)");
		rdbtnMstpUsb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rdbtnUsb_ActionPerformed(e);
			}
		});
		buttonGroup.add(rdbtnMstpUsb);
		GridBagConstraints gbc_rdbtnMstpUsb = new GridBagConstraints();
		gbc_rdbtnMstpUsb.anchor = GridBagConstraints.WEST;
		gbc_rdbtnMstpUsb.insets = new Insets(0, 0, 0, 5);
		gbc_rdbtnMstpUsb.gridx = 2;
		gbc_rdbtnMstpUsb.gridy = 0;
		panelTop.add(rdbtnMstpUsb, gbc_rdbtnMstpUsb);
		
		tfIP = new JTextField();
		GridBagConstraints gbc_tfIP = new GridBagConstraints();
		gbc_tfIP.anchor = GridBagConstraints.WEST;
		gbc_tfIP.insets = new Insets(0, 0, 0, 5);
		gbc_tfIP.gridx = 4;
		gbc_tfIP.gridy = 0;
		panelTop.add(tfIP, gbc_tfIP);
		tfIP.setColumns(10);
		
		cbPorts = new JComboBox();
		GridBagConstraints gbc_comboBox = new GridBagConstraints();
		gbc_comboBox.anchor = GridBagConstraints.WEST;
		gbc_comboBox.insets = new Insets(0, 0, 0, 5);
		gbc_comboBox.gridx = 5;
		gbc_comboBox.gridy = 0;
		panelTop.add(cbPorts, gbc_comboBox);
		// The ports combo starts empty and only populatePorts fills it; fixGui keeps it hidden in
		// both connection modes.
		cbPorts.setModel(new DefaultComboBoxModel(new String[] {}));
		cbPorts.setComponentPopupMenu(null);
		cbPorts.setMaximumRowCount(5);
		cbPorts.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent arg0)
			{
			}
		});
		
		btnConnectDisconnect = new JToggleButton();
		GridBagConstraints gbc_btnConnect = new GridBagConstraints();
		gbc_btnConnect.anchor = GridBagConstraints.NORTHWEST;
		gbc_btnConnect.gridx = 6;
		gbc_btnConnect.gridy = 0;
		panelTop.add(btnConnectDisconnect, gbc_btnConnect);
		btnConnectDisconnect.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnConnectDisconnect_ActionPerformed(e);
			}
		});
		btnConnectDisconnect.setText("Connect");
		
		scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		getContentPane().add(scrollPane);
		
		taView = new ConsoleTextArea();
		taView.setFont(new Font("Monospaced", Font.PLAIN, 12));
		taView.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent arg0)
			{
				inTextArea_FocusGained(arg0);
			}

			public void focusLost(FocusEvent arg0)
			{
				inTextArea_FocusLost(arg0);
			}
		});
		taView.setDropMode(DropMode.INSERT);
		taView.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent arg0)
			{
				inTextArea_keyPressed(arg0);
			}

			public void keyReleased(KeyEvent arg0)
			{
				inTextArea_keyReleased(arg0);
			}

			public void keyTyped(KeyEvent arg0)
			{
				inTextArea_keyTyped(arg0);
			}
		});
		// Because the area is not editable, typed keys are not inserted locally; the key listener
		// forwards them to the connection, so the view shows only what setText, append or the
		// connection put there.
		taView.setEditable(false);
		taView.addMouseListener(new PopupListener());
		// Scrolling starts on and follows new output; the Lock toggle turns it off through
		// lockToggleButton_ActionPerformed.
		taView.setScrolling(true);
		scrollPane.setViewportView(taView);
		
		panelMcuSettings = new JPanel();
		getContentPane().add(panelMcuSettings, BorderLayout.SOUTH);
		// Zero rows and three columns lay the IP, MS/TP and Util panels side by side at equal
		// widths.
		panelMcuSettings.setLayout(new GridLayout(0, 3, 0, 0));
		
		JPanel panelIpSettings = new JPanel();
		panelIpSettings.setBorder(new TitledBorder(null, "IP Settings", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelMcuSettings.add(panelIpSettings);
		GridBagLayout gbl_panelIpSettings = new GridBagLayout();
		gbl_panelIpSettings.columnWeights = new double[]{0.0, 1.0};
		panelIpSettings.setLayout(gbl_panelIpSettings);
		
		iptextField = new JTextField();
		// These defaults stay in the fields until a successful Read replaces all three at once.
		iptextField.setText("192.168.0.251");
		iptextField.setColumns(12);
		addIpSettingRow(panelIpSettings, 0, "IP address", iptextField);

		masktextField = new JTextField();
		masktextField.setText("255.255.255.0");
		masktextField.setColumns(12);
		addIpSettingRow(panelIpSettings, 1, "Subnet mask", masktextField);

		gatewaytextField = new JTextField();
		gatewaytextField.setText("192.168.0.1");
		gatewaytextField.setColumns(12);
		addIpSettingRow(panelIpSettings, 2, "Default gateway", gatewaytextField);

		JPanel panelIpButtons = new JPanel(new GridLayout(1, 2, 5, 0));
		btnReadIp = new JButton("Read");
		btnReadIp.setToolTipText("Read the IP address, subnet mask and default gateway from the device");
		btnReadIp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnReadIp_ActionPerformed();
			}
		});
		panelIpButtons.add(btnReadIp);

		btnWriteIp = new JButton("Write");
		btnWriteIp.setToolTipText("Write all three IP settings to the device, save them and reset the device");
		btnWriteIp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnWriteIp_ActionPerformed();
			}
		});
		panelIpButtons.add(btnWriteIp);

		GridBagConstraints gbc_panelIpButtons = new GridBagConstraints();
		gbc_panelIpButtons.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelIpButtons.anchor = GridBagConstraints.NORTH;
		gbc_panelIpButtons.gridx = 0;
		gbc_panelIpButtons.gridy = 3;
		gbc_panelIpButtons.gridwidth = 2;
		// The extra vertical weight goes to the button row with a north anchor, so the three label
		// and field rows stay packed at the top of the panel.
		gbc_panelIpButtons.weighty = 1.0;
		gbc_panelIpButtons.insets = new Insets(5, 5, 5, 5);
		panelIpSettings.add(panelIpButtons, gbc_panelIpButtons);
		
		panelMstp = new JPanel();
		panelMstp.setBorder(new TitledBorder(null, "MS/TP Settings", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelMcuSettings.add(panelMstp);
		GridBagLayout gbl_panelMstp = new GridBagLayout();
		gbl_panelMstp.columnWeights = new double[]{0.0, 1.0};
		// Row 3, the BACnet name row, takes the spare height, which keeps the rows above it
		// together.
		gbl_panelMstp.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, 0.0, 0.0};
		panelMstp.setLayout(gbl_panelMstp);
		
		btnMstpShowConfig = new JButton("Show config");
		btnMstpShowConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnMstpShowConfig_ActionPerformed(e);
			}
		});
		
		GridBagConstraints gbc_btnMstpShowConfig = new GridBagConstraints();
		gbc_btnMstpShowConfig.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnMstpShowConfig.insets = new Insets(0, 0, 5, 5);
		gbc_btnMstpShowConfig.anchor = GridBagConstraints.NORTH;
		gbc_btnMstpShowConfig.gridx = 0;
		gbc_btnMstpShowConfig.gridy = 0;
		panelMstp.add(btnMstpShowConfig, gbc_btnMstpShowConfig);
		
		btnMac = new JButton("Set MAC");
		btnMac.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnMac_ActionPerformed(e);
			}
		});
		
		btnSetBaudRate = new JButton("Set Baud Rate");
		btnSetBaudRate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSetBaudRateActionPerformed(e);
			}
		});
		
		btnSetBacnetName = new JButton("Set BACnet Name");
		btnSetBacnetName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSetBacnetNameActionPerformed();
			}
		});
		
		GridBagConstraints gbc_btnSetBacnetName = new GridBagConstraints();
		gbc_btnSetBacnetName.insets = new Insets(0, 0, 5, 5);
		gbc_btnSetBacnetName.gridx = 0;
		gbc_btnSetBacnetName.gridy = 3;
		panelMstp.add(btnSetBacnetName, gbc_btnSetBacnetName);
		
		tfBACnetName = new JTextField();
		tfBACnetName.setColumns(9);
		GridBagConstraints gbc_textField = new GridBagConstraints();
		gbc_textField.insets = new Insets(0, 0, 5, 0);
		gbc_textField.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField.gridx = 1;
		gbc_textField.gridy = 3;
		panelMstp.add(tfBACnetName, gbc_textField);
		GridBagConstraints gbc_btnSetBaudRate = new GridBagConstraints();
		gbc_btnSetBaudRate.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnSetBaudRate.insets = new Insets(0, 0, 0, 5);
		gbc_btnSetBaudRate.gridx = 0;
		gbc_btnSetBaudRate.gridy = 5;
		panelMstp.add(btnSetBaudRate, gbc_btnSetBaudRate);
		
		GridBagConstraints gbc_btnMac = new GridBagConstraints();
		gbc_btnMac.insets = new Insets(0, 0, 5, 5);
		gbc_btnMac.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnMac.gridx = 0;
		gbc_btnMac.gridy = 1;
		panelMstp.add(btnMac, gbc_btnMac);
		
		textFieldMac = new JTextField();
		GridBagConstraints gbc_textFieldMac = new GridBagConstraints();
		gbc_textFieldMac.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldMac.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldMac.gridx = 1;
		gbc_textFieldMac.gridy = 1;
		panelMstp.add(textFieldMac, gbc_textFieldMac);
		textFieldMac.setColumns(9);
		
		btnBacnetId = new JButton("Set BACnet ID");
		btnBacnetId.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnBacnetId_ActionPerformed(e);
			}
		});
		GridBagConstraints gbc_btnBacnetId = new GridBagConstraints();
		gbc_btnBacnetId.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnBacnetId.insets = new Insets(0, 0, 5, 5);
		gbc_btnBacnetId.gridx = 0;
		gbc_btnBacnetId.gridy = 2;
		panelMstp.add(btnBacnetId, gbc_btnBacnetId);
		
		textFieldBacnetId = new JTextField();
		GridBagConstraints gbc_textFieldBacnetId = new GridBagConstraints();
		gbc_textFieldBacnetId.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldBacnetId.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldBacnetId.gridx = 1;
		gbc_textFieldBacnetId.gridy = 2;
		panelMstp.add(textFieldBacnetId, gbc_textFieldBacnetId);
		textFieldBacnetId.setColumns(9);
		
		btnSetType = new JButton("Set Type");
		btnSetType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSetType_ActionPerformed(e);
			}
		});
		GridBagConstraints gbc_btnSetType = new GridBagConstraints();
		gbc_btnSetType.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnSetType.insets = new Insets(0, 0, 5, 5);
		gbc_btnSetType.gridx = 0;
		gbc_btnSetType.gridy = 4;
		panelMstp.add(btnSetType, gbc_btnSetType);
		
		panel = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel.getLayout();
		flowLayout_1.setVgap(0);
		flowLayout_1.setHgap(0);
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(0, 0, 5, 0);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 1;
		gbc_panel.gridy = 4;
		panelMstp.add(panel, gbc_panel);
		
		// The escape is the degree sign; °C starts selected, so Set Type sends "deg_f disable"
		// unless °F is chosen.
		rdbtnC = new JRadioButton("\u00B0C");
		rdbtnC.setSelected(true);
		buttonGroupCF.add(rdbtnC);
		panel.add(rdbtnC);
		
		rdbtnF = new JRadioButton("\u00B0F");
		buttonGroupCF.add(rdbtnF);
		panel.add(rdbtnF);
		
		comboBox = new JComboBox();
		// The selected string is passed unchanged as the set_baud argument, for example "set_baud
		// 38400".
		comboBox.setModel(new DefaultComboBoxModel(new String[] {"9600", "19200", "38400", "76800"}));
		GridBagConstraints gbc_comboBox_1 = new GridBagConstraints();
		gbc_comboBox_1.anchor = GridBagConstraints.EAST;
		gbc_comboBox_1.gridx = 1;
		gbc_comboBox_1.gridy = 5;
		panelMstp.add(comboBox, gbc_comboBox_1);
		
		panelUtil = new JPanel();
		panelUtil.setBorder(new TitledBorder(null, "Util", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelMcuSettings.add(panelUtil);
		GridBagLayout gbl_panelUtil = new GridBagLayout();
		gbl_panelUtil.columnWeights = new double[]{0.0, 1.0};
		gbl_panelUtil.rowWeights = new double[]{0.0, 1.0};
		panelUtil.setLayout(gbl_panelUtil);
		btnSendFile = new JButton();
		GridBagConstraints gbc_btnSendFile = new GridBagConstraints();
		gbc_btnSendFile.insets = new Insets(0, 0, 5, 5);
		gbc_btnSendFile.anchor = GridBagConstraints.NORTHWEST;
		gbc_btnSendFile.gridx = 0;
		gbc_btnSendFile.gridy = 0;
		panelUtil.add(btnSendFile, gbc_btnSendFile);
		btnSendFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnSendFile_ActionPerformed();
			}
		});
		btnSendFile.setText("Send File");
		
		// A 1x1 rigid area in the weighted row and column takes up the spare space, so Send File
		// stays in the top-left corner of the Util panel.
		rigidArea = Box.createRigidArea(new Dimension(1, 1));
		GridBagConstraints gbc_rigidArea = new GridBagConstraints();
		gbc_rigidArea.gridx = 1;
		gbc_rigidArea.gridy = 1;
		panelUtil.add(rigidArea, gbc_rigidArea);
		// Closing the window closes any open connection before the frame's configured close
		// operation runs.
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				thisWindowClosing(e);
			}
		});
		
		this.setIconImages(parent.getIconImages());
		
		// init runs last because fixGui reads the radios and fields and calls pack on the finished
		// layout.
		init(parent, ipNumber);
	}
	
	/**
	 * Lets the user pick a file, opens it, and hands the stream to the connection's send worker
	 * together with viewers that report messages as dialogs and progress in the terminal.
	 */
	protected void btnSendFile_ActionPerformed()
	{
		String fileToSend = browseToSendFile(this);

		FileInputStream fis = null;
		try
		{
			// A cancelled dialog yields "", and opening an empty path throws
			// FileNotFoundException, so fis stays null and the method returns below.
			fis = new FileInputStream(fileToSend);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		
		MessageViewer messageViewer = new MyMessageViewer();
		ProgressViewer progressViewer = new MyProgressViewer();
		//Nothing to send without a chosen file or an open connection
		if (fis == null || consoleConnection == null)
		{
			// The stream is closed here when a file was opened but no connection exists, so it is
			// not left open on that early return.
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return;
		}
		// Messages from the worker appear as "Wait" dialogs over the parent frame, and progress
		// counts are appended to the terminal view.
		consoleConnection.startSendFileWorker(fis, messageViewer, progressViewer);
	}

	private void init(JFrame parent, String ipNumber)
	{
		this.setLocationRelativeTo(parent);
		this.setIconImages(parent.getIconImages());

		if (!ipNumber.equals(""))
		{
			//check validity
			if (LharIp.validIP(ipNumber))
			{
				tfIP.setText(ipNumber);
			}
			else
			{
				tfIP.setText(defaultSubnetToUse);
			}
		}
		else
		{
			tfIP.setText(defaultSubnetToUse);
		}
		
		fixGui();
	}

	/**
	 * Shows the IP field only in Telnet mode and keeps the port combo hidden in both modes; it
	 * runs at start-up and on every mode radio change.
	 */
	private void fixGui()
	{
		if (rdbtnMstpUsb.isSelected())
		{
			cbPorts.setVisible(false);
			tfIP.setVisible(false);
		}
		else
		{
			cbPorts.setVisible(false);
			tfIP.setVisible(true);
		}

		// Any mode switch closes the current connection, so a session never continues under the
		// other mode's controls.
		doDisconnect();
		
		this.pack();
	}

	/**
	 * Shows a modal open dialog starting in the user's home directory and returns the absolute
	 * path of the chosen file, or "" when the dialog is cancelled or fails.
	 */
	public String browseToSendFile(Component parent)
	{
		JFileChooser fc = initFileChooser();
		String startDir = "";
		
		// startDir is always "" at this point, so the dialog always starts in the user.home
		// directory.
		if (startDir.equals(""))
		{
			startDir = System.getProperty("user.home");
		}

		String retPath = "";

		fc.setDialogTitle("Select Send File");
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		fc.setCurrentDirectory(new File(startDir));

		// Show open dialog; this method does not return until dialog is closed
		int userSelection = fc.showOpenDialog(parent);

		if (userSelection == JFileChooser.APPROVE_OPTION)
		{
			File selectedFile = fc.getSelectedFile();
			retPath = selectedFile.getAbsolutePath();

			if (!retPath.contains(".txt"))
			{
			}
		}

		return retPath;
	}

	/**
	 * Creates the chooser used by browseToSendFile and builds a .txt filter alongside it.
	 */
	private JFileChooser initFileChooser()
	{
		JFileChooser retObj = new JFileChooser();
		
		FileFilter filterTxt = new FileFilter()
		{
			// Rejects a null file or name, then accepts directories and names ending in ".txt";
			// the suffix test is case-sensitive, so "notes.TXT" is accepted only if it is a
			// directory.
			public boolean accept(File f)
			{
				if (f == null)
				{
					return false;
				}

				if (f.getName() == null)
				{
					return false;
				}

				if (f.getName().endsWith(".txt"))
				{
					return true;
				}
				else if (f.isDirectory())
				{
					return true;
				}

				return false;
			}

			@Override
			public String getDescription()
			{
				return "Text file (.txt)";
			}
		};
		return retObj;
	}

	/**
	 * Reads the system clipboard and, when it holds text, writes that text to the log as a
	 * warning; failures in the transfer are printed and otherwise ignored.
	 */
	private void testClipboard()
	{
		/* get contents */
		Clipboard clipboard = this.getToolkit().getSystemClipboard();
		Transferable contents = clipboard.getContents(this);

		if (contents != null)
		{
			if (contents.isDataFlavorSupported(DataFlavor.stringFlavor))
			{
				try
				{
					String tempstring = (String) contents.getTransferData(DataFlavor.stringFlavor);
					logger.writeWarning("tempstring from clipboard " + tempstring);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Checks a dotted IPV4 address by turning dots into spaces, splitting, and requiring exactly
	 * four decimal parts of one to three characters, each between 0 and 255. Each step is logged
	 * at info level.
	 */
	private boolean checkValidateIp(String sip)
	{
		boolean retBool = false;
		sip = sip.replace(".", " ");
		String[] split = sip.split(" ");
		// "192.168.0" gives three parts and fails here; "10..0.1" gives four parts, one of them
		// empty, and fails later at parseInt.
		if (!(split.length == 4))
		{
			return false;
		}

		logger.writeInfo("sip: " + sip);
		logger.writeInfo("length: " + split.length);
		logger.writeInfo("split[0]=" + split[0]);
		for (String sNumber : split)
		{
			try
			{
				logger.writeInfo("check: " + sNumber);
				int num = Integer.parseInt(sNumber);
				logger.writeInfo("length: " + sNumber.length());
				logger.writeInfo("num: " + num);
				// The length test rejects padded parts such as "0010" even though their value is
				// in range.
				if (sNumber.length() < 4)
				{
					if ((num >= 0) && (num <= 255))
					{
						retBool = true;
					}
					else
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			catch (NumberFormatException e)
			{
				// Reached for empty or non-numeric parts, such as the empty part between two
				// adjacent dots.
				return false;
			}
		}

		// Four parts all passed the range test, so retBool is true by now.
		return retBool;
	}

	// Check connection
	public boolean isReachable(String sIpAddress)
	{
		// Delegates the reachability test to LharNetwork.fping with fixed arguments and returns
		// its result.
		return LharNetwork.fping(sIpAddress, 5, 200, 32);
	}

	/**
	 * Opens a connection of the selected mode when the toggle becomes pressed and closes it when
	 * the toggle is released; every failed step turns the toggle back off so its state matches the
	 * connection.
	 */
	private void btnConnectDisconnect_ActionPerformed(ActionEvent e)
	{
		if (this.btnConnectDisconnect.isSelected())
		{
			if (rbTelnet.isSelected())
			{
				// Rejects the untouched default prefix, such as "192.168.0.", unless it answers a
				// ping.
				if (tfIP.getText().equals(defaultSubnetToUse) && !this.isReachable(tfIP.getText()))
				{
					JOptionPane.showMessageDialog(this, "Please type in a valid IP address.", "Invalid address",
							JOptionPane.WARNING_MESSAGE);
					btnConnectDisconnect.setSelected(false);
					return;
				}

				// Any address that does not answer a ping is refused before a Telnet session is
				// attempted.
				if (!this.isReachable(tfIP.getText()))
				{
					JOptionPane.showMessageDialog(this, "Please type in a valid IP address.", "Invalid address",
							JOptionPane.WARNING_MESSAGE);
					btnConnectDisconnect.setSelected(false);
					return;
				}

				// An open session is closed before the field is replaced, so the old connection
				// does not keep running unreferenced.
				if (consoleConnection != null && consoleConnection.isOpen())
				{
					consoleConnection.closeConnection();
				}
				// Port 23 is the standard Telnet port; the connection writes into taView.
				consoleConnection = new TelnetConsoleConnection(this.taView, tfIP.getText(), 23);
			}
			else if (rdbtnMstpUsb.isSelected())
			{
				consoleConnection = new WinUsbConsoleConnection(this.taView,true);
			}

			boolean isOpen = false;
			int tryCount = 0;
			
			isOpen = consoleConnection.openConnection();
			
			// The toggle is set to the actual open result, so a failed open leaves it unpressed
			// and the button text stays "Connect".
			btnConnectDisconnect.setSelected(isOpen);
			if (isOpen)
			{
				btnConnectDisconnect.setText("Disconnect");
				// The view is cleared on a successful connect, so only output from the new session
				// is shown.
				taView.setText("");
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Not able to connect", "Connection Problem", JOptionPane.WARNING_MESSAGE);
			}
		}
		else
		{
			// The user released the toggle, so the current session is closed.
			doDisconnect();
		}
	}

	/**
	 * Closes the current connection if there is one and puts the controls back to their idle
	 * state; with no connection yet it changes nothing.
	 */
	private void doDisconnect()
	{
		if (consoleConnection != null)
		{
			consoleConnection.closeConnection();
			btnConnectDisconnect.setText("Connect");
			// The toggle follows isOpen after the close, so it stays pressed if the connection
			// still reports open.
			btnConnectDisconnect.setSelected(consoleConnection.isOpen());
			// The scroll lock is cleared so a later session starts with auto-scrolling on.
			tbtnLock.setSelected(false);
			taView.setScrolling(true);
		}
	}

	/**
	 * Layout a label and its text field as one row in the IP settings panel.
	 *
	 * @param panelIp
	 *            the panel to add the row to
	 * @param gridy
	 *            the grid row of this setting
	 * @param label
	 *            the label shown to the left of the field
	 * @param field
	 *            the editable field for the setting
	 */
	private void addIpSettingRow(final JPanel panelIp, final int gridy, final String label,
			final JTextField field)
	{
		GridBagConstraints gbc_labelIp = new GridBagConstraints();
		gbc_labelIp.anchor = GridBagConstraints.WEST;
		gbc_labelIp.gridx = 0;
		gbc_labelIp.gridy = gridy;
		gbc_labelIp.insets = new Insets(0, 5, 5, 5);
		panelIp.add(new JLabel(label), gbc_labelIp);

		GridBagConstraints gbc_field = new GridBagConstraints();
		// The field fills its cell horizontally, and column 1 carries weight 1.0 in the panel
		// layout, so fields stretch with the panel while labels keep their size.
		gbc_field.fill = GridBagConstraints.HORIZONTAL;
		gbc_field.gridx = 1;
		gbc_field.gridy = gridy;
		gbc_field.insets = new Insets(0, 5, 5, 5);
		panelIp.add(field, gbc_field);
	}

	/**
	 * @return true when a serial connection is open. Otherwise warn the user and
	 *         return false.
	 */
	private boolean isConsoleConnectionOpen()
	{
		// The null check comes first, so isOpen is only called on an existing connection.
		if (consoleConnection != null && consoleConnection.isOpen())
		{
			return true;
		}

		JOptionPane.showMessageDialog(this, "Serial connection not open.",
				"Comm failure", JOptionPane.WARNING_MESSAGE);
		return false;
	}

	/**
	 * Enable or disable the IP settings Read and Write buttons. They are disabled
	 * while a serial exchange with the device is in progress to prevent
	 * overlapping requests.
	 *
	 * @param enabled
	 *            true to enable both buttons, false to disable them
	 */
	private void setIpButtonsEnabled(final boolean enabled)
	{
		btnReadIp.setEnabled(enabled);
		btnWriteIp.setEnabled(enabled);
	}

	/**
	 * Send each command to the device (terminated with a carriage return and line
	 * feed), pausing briefly after each one so the device has time to act on it.
	 *
	 * @param commands
	 *            the console commands to send, in order
	 * @throws InterruptedException
	 *             if interrupted while pausing
	 */
	private void sendConsoleCommands(final String... commands) throws InterruptedException
	{
		for (final String command : commands)
		{
			// Each command gets the same "\r\n" terminator that inTextArea_keyTyped sends for
			// Enter.
			consoleConnection.send(command + "\r\n");
			// The pause runs on the calling thread; for example, the four read commands take about
			// 400 ms, which is why the IP handlers call this from a background thread.
			Thread.sleep(100);
		}
	}

	/**
	 * @param offset
	 *            the position in the document to start reading from
	 * @return the terminal text from the given offset to the end. Reads from the
	 *         start when the document has become shorter than the offset, and
	 *         returns an empty string when the text cannot be read.
	 */
	private String getConsoleTextSince(final int offset)
	{
		final Document doc = taView.getDocument();
		final int len = doc.getLength();
		// An offset past the end restarts at 0. For example, offset 120 with a document of 80
		// characters reads all 80, while offset 50 reads the 30 characters from 50 to 80.
		final int safeOffset  = (offset <= len) ? offset : 0;
		try
		{
			return doc.getText(safeOffset, len - safeOffset);
		}
		catch (final BadLocationException e)
		{
			return "";
		}
	}

	/**
	 * @return the first capture group of the last match of the given pattern in the
	 *         text, or null when the text does not contain a match.
	 */
	private static String lastMatch(final Pattern pattern, final String text)
	{
		String lastMatch = null;
		final Matcher matcher = pattern.matcher(text);
		while (matcher.find())
		{
			lastMatch = matcher.group(1);
		}
		return lastMatch;
	}

	/**
	 * Read the IP address, subnet mask and default gateway from the connected
	 * terminal into the three IP settings fields. The serial exchange runs on a
	 * background thread so the user interface stays responsive.
	 */
	private void btnReadIp_ActionPerformed()
	{
		// The connection check and its warning dialog run on the event thread, before any
		// background work starts.
		if (!isConsoleConnectionOpen())
		{
			return;
		}

		// The document length is taken before any command is sent, so the search below sees only
		// text that arrives afterwards. A show_config printout already on screen cannot satisfy
		// it. Telnet clears the view on every command sent, so there the reply starts at 0.
		final int offset = (consoleConnection instanceof TelnetConsoleConnection) ? 0 : taView.getDocument().getLength();
		// Both buttons are disabled before the thread starts, so a second Read or a Write cannot
		// interleave commands with this exchange.
		setIpButtonsEnabled(false);
		new Thread(new Runnable()
		{
			public void run()
			{
				String ip = null;
				String mask = null;
				String gateway = null;
				try
				{
					//Go up twice, select menu 1, then 'show_config' prints the configuration.
					sendConsoleCommands("up", "up", "1", "show_config");

					//Wait for all three values to appear in the reply
					final long deadline = System.currentTimeMillis() + READ_IP_TIMEOUT_MS;
					while (System.currentTimeMillis() < deadline)
					{
						// The whole reply since the offset is read again on each poll, because the
						// device output arrives in pieces and a value can appear on a later poll.
						final String reply = getConsoleTextSince(offset);
						ip = lastMatch(SHOW_CONFIG_IP, reply);
						mask = lastMatch(SHOW_CONFIG_MASK, reply);
						gateway = lastMatch(SHOW_CONFIG_GATEWAY, reply);
						// The loop stops only when all three values are present, so a partial
						// reply keeps polling until the deadline.
						if (ip != null && mask != null && gateway != null)
						{
							break;
						}
						Thread.sleep(100);
					}
				}
				catch (final InterruptedException e)
				{
					// On interruption, the remaining values stay null, and the failure dialog
					// below is shown.
					logger.writeSevere(e);
				}

				// Final copies are needed so the event-thread runnable can use the values found by
				// this thread.
				final String readIp = ip;
				final String readMask = mask;
				final String readGateway = gateway;
				// Field updates and dialogs are posted to the Swing event thread instead of being
				// made from this worker thread.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// The buttons are re-enabled in every outcome, including timeout and
						// interruption.
						setIpButtonsEnabled(true);
						if (readIp != null && readMask != null && readGateway != null)
						{
							iptextField.setText(readIp);
							masktextField.setText(readMask);
							gatewaytextField.setText(readGateway);
						}
						else
						{
							JOptionPane.showMessageDialog(TerminalFrame.this,
									"Could not read the IP settings from the device.\n"
											+ "Check the terminal output for the device's reply.",
									"Read IP settings failed", JOptionPane.WARNING_MESSAGE);
						}
					}
				});
			}
		}, "ReadIpSettings").start();
	}

	/**
	 * Validate the three IP settings fields, ask the user to confirm, then write
	 * the new IP address, subnet mask and default gateway to the connected
	 * terminal, save them, validate and reset the device, and disconnect. The
	 * serial exchange runs on a background thread.
	 */
	private void btnWriteIp_ActionPerformed()
	{
		if (!isConsoleConnectionOpen())
		{
			return;
		}

		// The input is trimmed, so surrounding spaces do not make a valid address fail the check.
		final String ip = iptextField.getText().trim();
		final String mask = masktextField.getText().trim();
		final String gateway = gatewaytextField.getText().trim();

		//Reject any setting that is not a valid IPV4 address.
		final StringBuilder invalid = new StringBuilder();
		// All three fields are checked before reporting, so one dialog lists every bad value; for
		// example, a mask of "255.255.255" appears as "Subnet mask: 255.255.255".
		if (!checkValidateIp(ip))
		{
			invalid.append("\n  IP address: ").append(ip);
		}
		if (!checkValidateIp(mask))
		{
			invalid.append("\n  Subnet mask: ").append(mask);
		}
		if (!checkValidateIp(gateway))
		{
			invalid.append("\n  Default gateway: ").append(gateway);
		}
		if (invalid.length() > 0)
		{
			JOptionPane.showMessageDialog(this, "Invalid IP settings:" + invalid,
					"Write IP settings failed", JOptionPane.WARNING_MESSAGE);
			return;
		}

		final String summary = "Write these IP settings to the device?\n\n"
				+ "  IP address: " + ip + "\n"
				+ "  Subnet mask: " + mask + "\n"
				+ "  Default gateway: " + gateway + "\n\n"
				+ "The device will save the settings and reset, and the terminal will disconnect.";
		// Anything other than OK, including closing the dialog, leaves the device untouched.
		final int answer = JOptionPane.showConfirmDialog(this, summary, "Write IP settings",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (answer != JOptionPane.OK_OPTION)
		{
			return;
		}

		// The buttons are disabled for the whole command sequence, which takes about 1.3 s at 100
		// ms per command.
		setIpButtonsEnabled(false);
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					//Set the three values in menu 1, save and validate them,
					//then reset the device from menu 4.
					sendConsoleCommands(
							"up", "up", "1",
							"set_ip_add " + ip,
							"set_ip_mask " + mask,
							"set_ip_gway " + gateway,
							"save",
							"validate",
							"up", "up", "4", "reset");
				}
				catch (final InterruptedException e)
				{
					// An interruption stops the remaining commands, yet the runnable below still
					// moves the IP field to the new address and disconnects.
					logger.writeSevere(e);
				}

				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						setIpButtonsEnabled(true);
						//The reset drops the connection, so point the connection IP
						//field at the new address and disconnect.
						tfIP.setText(ip);
						doDisconnect();
					}
				});
			}
		}, "WriteIpSettings").start();
	}

	/**
	 * Forwards each typed character to the open connection and turns Enter's '\n' into "\r\n".
	 * With no connection, the key is dropped.
	 */
	protected void inTextArea_keyTyped(KeyEvent arg0)
	{
		char c = arg0.getKeyChar();
		String s = c + "";
		if (c == '\n')
		{
			s = "\r\n";
		}

		if (consoleConnection != null)
		{
			// Control combinations are not forwarded as characters; Ctrl+V is handled in
			// inTextArea_keyPressed as a paste instead.
			if (!arg0.isControlDown())
			{
				consoleConnection.send(s);
			}
		}
	}

	protected void inTextArea_keyReleased(KeyEvent arg0)
	{
	}

	/**
	 * Treats Ctrl+V as a paste of the system clipboard into the connection, but only when a
	 * connection object exists.
	 */
	protected void inTextArea_keyPressed(KeyEvent arg0)
	{
		if (arg0.isControlDown())
		{
			if (arg0.getKeyCode() == KeyEvent.VK_V)
			{
				if (consoleConnection != null)
				{
					pasteClipboard();
				}
			}
		}
	}

	/**
	 * Rebuilds the port list from the serial library's identifiers, clearing old entries first and
	 * skipping LPT1 in any letter case; each port is wrapped in an LhaVirtualComPort with an empty
	 * second argument.
	 */
	protected void populatePorts(boolean refresh)
	{
		cbPorts.removeAllItems();
		@SuppressWarnings("unchecked")
		Enumeration<CommPortIdentifier> portIdentifiers = CommPortIdentifier.getPortIdentifiers();

		while (portIdentifiers.hasMoreElements())
		{
			CommPortIdentifier pid = portIdentifiers.nextElement();
			String portName = pid.getName();
			logger.writeWarning("sport: " + portName);
			// The combo is enabled inside the loop, so it is only enabled when at least one port
			// identifier exists.
			cbPorts.setEnabled(true);

			if (!pid.getName().equalsIgnoreCase("LPT1"))
			{
				cbPorts.addItem(new LhaVirtualComPort(pid.getName(), ""));
			}
		}
	}

	/**
	 * A pressed Lock stops the view from following new output, and releasing it turns following
	 * back on.
	 */
	protected void lockToggleButton_ActionPerformed(ActionEvent e)
	{
		taView.setScrolling(!tbtnLock.isSelected());
	}

	/**
	 * The caret is shown only while the terminal area has focus, and the next handler hides it
	 * again.
	 */
	protected void inTextArea_FocusGained(FocusEvent arg0)
	{
		taView.getCaret().setVisible(true);
	}

	protected void inTextArea_FocusLost(FocusEvent arg0)
	{
		taView.getCaret().setVisible(false);
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
	}

	/**
	 * Sends clipboard text to the connection exactly as copied; unlike typed Enter, its line
	 * breaks are not converted to "\r\n".
	 */
	protected void pasteClipboard()
	{
		/* get contents */
		Clipboard clipboard = this.getToolkit().getSystemClipboard();
		Transferable contents = clipboard.getContents(this);

		if (contents != null)
		{
			if (contents.isDataFlavorSupported(DataFlavor.stringFlavor))
			{
				try
				{
					String tempstring = (String) contents.getTransferData(DataFlavor.stringFlavor);

					if (consoleConnection != null)
					{
						consoleConnection.send(tempstring);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Switching to Telnet goes through fixGui, which also disconnects.
	 */
	protected void rbTelnetActionPerformed(ActionEvent e)
	{
		fixGui();
	}

	/**
	 * Shows each send-worker message as a modal warning dialog titled "Wait" over the parent
	 * frame.
	 */
	class MyMessageViewer extends MessageViewer
	{
		public void setMessage(String message)
		{
			JOptionPane.showMessageDialog(parentFrame, message, "Wait", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Appends each progress count to the terminal as "current progress: N" with no line break
	 * between updates.
	 */
	class MyProgressViewer extends ProgressViewer
	{
		public void setProgress(int progressCount)
		{
			taView.append("current progress: " + progressCount);
		}
	}

	protected void thisWindowClosing(WindowEvent e)
	{
		doDisconnect();
	}

	/**
	 * Checks both press and release for the popup trigger, because platforms differ in which of
	 * the two events carries it. It builds a fresh one-item Paste menu each time.
	 */
	class PopupListener extends MouseAdapter
	{
		private JMenuItem menuItem;

		public void mouseReleased(MouseEvent e)
		{
			maybeShowPopup(e);
		}

		public void mousePressed(MouseEvent e)
		{
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				final JPopupMenu popupMenu = new JPopupMenu();

				JMenuItem pasteItem = new JMenuItem("Paste");

				pasteItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						pasteClipboard();
					}
				});
				popupMenu.add(pasteItem);
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	
	/**
	 * Switching to USB (MSTP) hides the IP field and closes any open session through fixGui.
	 */
	protected void rdbtnUsb_ActionPerformed(ActionEvent e)
	{
		fixGui();
	}
	
	/**
	 * Walks up twice and selects menu 10, then sends show_config, whose output appears in the
	 * terminal. Like the other settings handlers, it does nothing when no connection exists and
	 * warns when the connection is closed. The sleeps run on the event thread, so the window
	 * pauses for about 300 ms.
	 */
	protected void btnMstpShowConfig_ActionPerformed(ActionEvent e)
	{
		if (consoleConnection != null)
		{
			if (consoleConnection.isOpen())
			{
				try
				{
					consoleConnection.send("up\r\n");
					Thread.sleep(100);
					consoleConnection.send("up\r\n");
					Thread.sleep(100);
					consoleConnection.send("10\r\n");
					Thread.sleep(100);
					consoleConnection.send("show_config\r\n");
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Serial connection not open.",
						"Comm failure", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
	}
	
	/**
	 * Sends the MAC field text unchecked after the same menu 10 navigation; an empty field sends
	 * "set_mac " with no value.
	 */
	protected void btnMac_ActionPerformed(ActionEvent e)
	{
		if (consoleConnection != null)
		{
			if (consoleConnection.isOpen())
			{
				try
				{
					String mac = textFieldMac.getText();
					consoleConnection.send("up\r\n");
					Thread.sleep(100);
					consoleConnection.send("up\r\n");
					Thread.sleep(100);
					consoleConnection.send("10\r\n");
					Thread.sleep(100);
					consoleConnection.send("set_mac " + mac + "\r\n");
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Serial connection not open.",
						"Comm failure", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
	}
	
	/**
	 * Sends the BACnet ID field text with save_id after the menu 10 navigation; the text is not
	 * validated.
	 */
	protected void btnBacnetId_ActionPerformed(ActionEvent e)
	{
		if (consoleConnection != null)
		{
			if (consoleConnection.isOpen())
			{
				try
				{
					String backnetId = textFieldBacnetId.getText();
					consoleConnection.send("up\r\n");
					Thread.sleep(100);
					consoleConnection.send("up\r\n");
					Thread.sleep(100);
					consoleConnection.send("10\r\n");
					Thread.sleep(100);
					consoleConnection.send("save_id " + backnetId + "\r\n");
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Serial connection not open.",
						"Comm failure", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
	}
	
	/**
	 * Uses menu 4 instead of menu 10, sets the name, then sends save and show_config back to back
	 * without a pause, so the printed config follows the save.
	 */
	private void btnSetBacnetNameActionPerformed()
	{
		if (consoleConnection != null)
		{
			if (consoleConnection.isOpen())
			{
				try
				{
					String name = tfBACnetName.getText();
					consoleConnection.send("up\r\n");
					Thread.sleep(100);
					consoleConnection.send("up\r\n");
					Thread.sleep(100);
					consoleConnection.send("4\r\n");
					Thread.sleep(100);
					consoleConnection.send("set_name " + name + "\r\n");
					Thread.sleep(100);
					consoleConnection.send("save\r\n");
					consoleConnection.send("show_config\r\n");
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Serial connection not open.",
						"Comm failure", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
	}
	
	/**
	 * Maps the unit radios to a deg_f argument (°F gives "enable", °C gives "disable"), sets it in
	 * menu 10, then goes up once, selects menu 4 and saves.
	 */
	protected void btnSetType_ActionPerformed(ActionEvent e)
	{
		if (consoleConnection != null)
		{
			if (consoleConnection.isOpen())
			{
				try
				{
					String _units;
					if (rdbtnF.isSelected())
					{
						_units = "enable";
					}
					else
					{
						_units = "disable";
					}

					consoleConnection.send("up\r\n");
					Thread.sleep(100);
					consoleConnection.send("up\r\n");
					Thread.sleep(100);
					consoleConnection.send("10\r\n");
					Thread.sleep(100);
					consoleConnection.send("deg_f " + _units + "\r\n");
					Thread.sleep(100);
					consoleConnection.send("up\r\n");
					Thread.sleep(100);
					consoleConnection.send("4\r\n");
					Thread.sleep(100);
					consoleConnection.send("save\r\n");
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Serial connection not open.",
						"Comm failure", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
	}
	
	/**
	 * Sends the selected baud rate from the combo with set_baud after the menu 10 navigation; no
	 * save command follows it here.
	 */
	protected void btnSetBaudRateActionPerformed(ActionEvent e)
	{
		if (consoleConnection != null)
		{
			if (consoleConnection.isOpen())
			{
				try
				{
					String baudRate = (String) comboBox.getSelectedItem();
					consoleConnection.send("up\r\n");
					Thread.sleep(100);
					consoleConnection.send("up\r\n");
					Thread.sleep(100);
					consoleConnection.send("10\r\n");
					Thread.sleep(100);
					consoleConnection.send("set_baud " + baudRate + "\r\n");
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Serial connection not open.",
						"Comm failure", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
	}
}/*end class*/
