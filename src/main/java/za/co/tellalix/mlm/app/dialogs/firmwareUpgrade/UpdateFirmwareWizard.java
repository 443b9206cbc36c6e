/*
 * A modal Swing wizard that updates firmware on a user-built list of device addresses in two
 * phases: first the MCU of each device, then the nodes behind it. The first card collects
 * addresses; Next moves to the MCU card, whose SwingWorker connects to each address and waits for
 * controller callbacks to report connected and synced state. Each result is queued as a
 * ConnectionUpgradeInfo, and the queued devices get MCU updates. A timer or a second Next press
 * then shows the node card, whose worker drains the queue and runs one node-updater dialog per
 * node type and hardware version. Worker threads and the event-thread callbacks share state
 * through the volatile connected and synced flags and the connectionUpgradeInfo field, which the
 * routing-table callback replaces.
 */
package za.co.tellalix.mlm.app.dialogs.firmwareUpgrade;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;

import za.co.tellalix.bacs.net.McuUtils.Version.Hardware;
import za.co.tellalix.bacs.net.hw.udp.UdpConnection;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.MasterControllerState;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharIp;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharTimer;
import za.co.tellalix.tools.Result;
import za.co.tellalix.tools.Ref;

/**
 * The network listener reports controllers being added and removed, and the controller listener
 * reports each controller's state changes; these callbacks set the flags that the worker threads
 * poll while they wait.
 */
public class UpdateFirmwareWizard extends JDialog
	implements Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener {

	/**
	 * Not final, and static: initialize overwrites it from the workspace settings, so the value 5
	 * holds only until the first wizard instance is built, and every instance shares the last
	 * value set.
	 */
	protected static int mcuMaxRetryCountForVersionReply = 5;
	/**
	 * Passed to readFirmwareVersions as the number of extra version reads on Ethernet links, each
	 * read followed by a 2 second sleep.
	 */
	private static final int nodeMaxRetryCountForVersionReply = 5;
	/**
	 * Passed as maxSyncRetries, which readFirmwareVersions also hands to tryToConnect; both loops
	 * test with <=, so 5 allows up to 6 rounds.
	 */
	private static final int nodeMaxRetryCountForConnectedState = 5;

	/**
	 * Multiplied by 1000 in showCard2 to reschedule the timer that opens the node card without a
	 * second Next press.
	 */
	protected static final long secondsDelayBeforeAutoStartingWithNodeUpdating = 15;
	/**
	 * Seconds per sync round in readFirmwareVersions; on non-Ethernet links that method raises its
	 * local copy to 180.
	 */
	private static final int secondsToWaitForSingleSyncState = 15;
	/**
	 * Upper bound, in seconds, that doSingleNodeUpgrade polls the node dialog's busy flag after
	 * the dialog returns.
	 */
	private static final int secondsToWaitBeforeNodeUpdate = 180;
	/**
	 * Seconds tryToConnect waits per attempt for the connected flag after createConnection reports
	 * Success.
	 */
	private int secondsToWaitForSingleConnectState = 15;

	private LharLogger logger = new LharLogger(UpdateFirmwareWizard.class);
	private final JPanel panelButtons;
	private final JPanel panelPages;
	private final JPanel panelButtonsNB;
	private JButton btnNext;
	private JButton btnBack;
	private JButton btnCancel;
	private JPanel panelConnect;
	private JRadioButton rdbtnUsb;
	private JRadioButton rdbtnMcu;
	private JLabel lblIP;
	private JButton btnAdd;
	private JScrollPane scrollPane;
	private JTextField txtIp;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private DefaultListModel<DeviceAddress> listModel;
	private JList<DeviceAddress> list;
	private JLabel lblPort;
	private JTextField txtPort;
	private JFrame parent;
	private CardLayout cardLayout;
	/**
	 * Page number, starting at 1. Next increments it before choosing a card, and
	 * writeToCurrentActivePanel routes messages by it: 1 discards them, 2 goes to the MCU text
	 * area and 3 to the node text area.
	 */
	private int index = 1;

	/**
	 * CardLayout keys; each card is registered under one of these names, and show must be passed
	 * the same string to bring it up.
	 */
	private final String cardPanelName1 = Messages.getString("UpdateFirmwareWizard.0"); //$NON-NLS-1$
	private final String cardPanelName2 = "mcu";
	private final String cardPanelName3 = Messages.getString("UpdateFirmwareWizard.2"); //$NON-NLS-1$
	private final String cardPanelName4 = Messages.getString("UpdateFirmwareWizard.3"); //$NON-NLS-1$

	/**
	 * Set on the event thread by masterControllerUpdateEvent when the routing table has arrived
	 * and polled by the worker. buildToUpdateList and doAllNodesUpdating reset it after each
	 * device, so the next device starts unsynced.
	 */
	private volatile boolean curNodeFirmwMcuSynced = false;
	/**
	 * Becomes true only on a state update where both the old and new states are connected;
	 * tryToConnect clears it before its attempts and returns as soon as it sees true.
	 */
	private volatile boolean curNodeFirmwMcuConnected = false;
	/**
	 * Set when a connected controller reports a disconnected state; it ends tryToConnect's
	 * per-attempt wait early.
	 */
	private boolean curNodeFirmwareMcuDisconnected = false;
	private JScrollPane spNodeUpdates;
	private JScrollPane spMcuUpdates;
	/**
	 * Created in initialize, rescheduled at the end of the MCU phase, and cancelled by showCard3
	 * and dispose so the node phase is not started twice or after the dialog closes.
	 */
	private LharTimer timerToStartWithNodeUpdateAfterMcuUpdate = null;

	private JPanel panelSouth;
	private JPanel panelStatus;
	private JLabel lblStatus;
	private JPanel panelMcuUpdates;
	private JTextArea taMcuUpdates;
	private JPanel panelNodeUpdates;
	private JTextArea taNodeUpdates;
	private JPanel panelComplete;
	private JLabel lblNewLabel;
	private JButton btnRemove;
	private JPanel panelAddRemoveAddresses;
	private JPanel panelAddRemove;
	private JLabel lblAddRemove;
	private JPanel panelEast;
	private JLabel lblCurPageHeading;
	private JPanel panelLeft;
	private JPanel panelRight;
	private JPanel panelUSB;
	private JPanel panelNonUsb;
	private JLabel lblSpace;
	private JLabel lblSerial;
	private JLabel label;
	private JTextField txtSerial;
	private JPanel panel;

	/**
	 * Filled by buildToUpdateList and then read twice: showCard2 iterates it without removing
	 * entries, and doAllNodesUpdating empties it with take. Because add is used, a full queue of
	 * 1000 throws instead of blocking.
	 */
	private ArrayBlockingQueue<ConnectionUpgradeInfo> upgradeInfoList = new ArrayBlockingQueue<>(1000);
	/**
	 * Replaced by each routing-table callback; buildToUpdateList reads it right after
	 * readFirmwareVersions succeeds, so the queued entry is the one from the most recent callback.
	 */
	private volatile ConnectionUpgradeInfo connectionUpgradeInfo; // of the current node been verified and being updated

	/**
	 * True for the duration of tryToConnect; the state callback writes its connected message only
	 * while this is set.
	 */
	private volatile Boolean busyWithTryConnect = false;
	/**
	 * The controller most recently added to the live network. It is used for the connectionDropped
	 * check and as the argument to verifyFirmwareCallbacks, instead of the controller passed to
	 * the event.
	 */
	private MasterController currentConnectedMasterController;
	private JPanel panelConnections;
	/**
	 * Appended once per second of waiting, as a progress trail on the current line.
	 */
	private final String strWaitingDash = "-"; //$NON-NLS-1$
	private JPanel panelMstp;
	private JRadioButton rbMstp;
	private JLabel label_1;

	/**
	 * Loaded once when the dialog is created. It is keyed by MCU model number, and its list is
	 * keyed by the hardware version string returned from getMcuVersionInfo.
	 */
	private HashMap<Integer/* ModelNumber */, Workspace.McuTypeVersionInfos> availableMcuFirmwareVersions = Workspace
		.getAvailableMcuFirmwareVersions();
	/**
	 * Keyed by node type, then by hardware version; doAllNodesUpdating uses the zipFile of an
	 * entry as the firmware folder for a node update.
	 */
	private HashMap<Integer/* node type */, HashMap<Integer /* hw version */,
		Workspace.TypeVersionInfo>> availableNodeTypesAndFirmwareVersions = Workspace
			.getAvailableNodeTypesAndFirmwareVersions(false);
	/**
	 * Set first thing in dispose so that doSingleNodeUpgrade's wait loop stops and counts the node
	 * update as failed.
	 */
	private boolean dialogMustExit;
	/**
	 * Every controller this dialog has subscribed to, so dispose can unsubscribe from each one. A
	 * copy-on-write list lets dispose iterate while network callbacks add or remove entries.
	 */
	private final CopyOnWriteArrayList<MasterController> subscribedMasterControllers = new CopyOnWriteArrayList<>();

	/**
	 * Builds the layout: a heading on top, the status label and buttons at the bottom, and a
	 * CardLayout in the centre holding the connect, MCU, node and completion cards. It then calls
	 * initialize for the non-layout setup.
	 */
	public UpdateFirmwareWizard(JFrame parent) {
		super(parent, true);
		this.setBounds(100, 100, 603, 289);
		getContentPane().setLayout(new BorderLayout(0, 0));

		lblCurPageHeading = new JLabel(Messages.getString("UpdateFirmwareWizard.lblCurPageHeading.text")); //$NON-NLS-1$
		lblCurPageHeading.setFont(new Font(Messages.getString("UpdateFirmwareWizard.6"), Font.BOLD, 14)); //$NON-NLS-1$
		getContentPane().add(lblCurPageHeading, BorderLayout.NORTH);

		panelSouth = new JPanel();
		getContentPane().add(panelSouth, BorderLayout.SOUTH);
		panelSouth.setLayout(new BorderLayout(0, 0));

		panelButtons = new JPanel();
		panelSouth.add(panelButtons);
		panelButtons.setLayout(new BorderLayout(0, 0));

		// A new JPanel uses FlowLayout by default, which is why this cast holds; the same applies
		// to the other FlowLayout casts below.
		panelButtonsNB = new JPanel();
		((FlowLayout) panelButtonsNB.getLayout()).setVgap(0);
		panelButtons.add(panelButtonsNB, BorderLayout.CENTER);

		btnBack = new JButton(Messages.getString("UpdateFirmwareWizard.btnBack.text")); //$NON-NLS-1$
		btnBack.setVisible(false);
		btnBack.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				btnBackActionPerformed(arg0);
			}
		});
		panelButtonsNB.add(btnBack);

		panelEast = new JPanel();
		((FlowLayout) panelEast.getLayout()).setVgap(0);
		panelButtons.add(panelEast, BorderLayout.EAST);
		btnNext = new JButton(Messages.getString("UpdateFirmwareWizard.btnNext.text")); //$NON-NLS-1$
		panelEast.add(btnNext);
		btnNext.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				btnNextActionPerformed(arg0);
			}
		});

		btnCancel = new JButton(Messages.getString("UpdateFirmwareWizard.btnCancel.text")); //$NON-NLS-1$
		panelEast.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnCancelActionPerformed(e);
			}
		});

		panelStatus = new JPanel();
		panelButtons.add(panelStatus, BorderLayout.NORTH);
		panelStatus.setLayout(new BorderLayout(0, 0));

		lblStatus = new JLabel(Messages.getString("UpdateFirmwareWizard.lblStatus.text")); //$NON-NLS-1$
		lblStatus.setFont(new Font(Messages.getString("UpdateFirmwareWizard.11"), Font.BOLD, 14)); //$NON-NLS-1$
		panelStatus.add(lblStatus);

		panelPages = new JPanel();
		getContentPane().add(panelPages, BorderLayout.CENTER);
		// CardLayout shows the first component added, so panelConnect is the page visible when the
		// dialog opens; the other cards are reached by name, whatever order they were added in.
		cardLayout = new CardLayout(0, 0);
		panelPages.setLayout(cardLayout);

		panelConnect = new JPanel();
		panelPages.add(panelConnect, cardPanelName1);
		panelConnect.setLayout(new BorderLayout(0, 0));

		panelConnections = new JPanel();
		panelConnect.add(panelConnections, BorderLayout.EAST);

		btnRemove = new JButton(Messages.getString("UpdateFirmwareWizard.btnRemove.text")); //$NON-NLS-1$
		panelConnections.add(btnRemove);
		btnRemove.setFont(new Font("Dialog", Font.PLAIN, 10)); //$NON-NLS-1$
		btnRemove.setEnabled(false);
		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnRemove_ActionPerformed(e);
			}
		});

		panelAddRemove = new JPanel();
		panelAddRemove.setBorder(new LineBorder(Color.DARK_GRAY, 1, true));
		panelConnect.add(panelAddRemove, BorderLayout.SOUTH);
		panelAddRemove.setLayout(new BorderLayout(0, 0));

		lblAddRemove = new JLabel(Messages.getString("UpdateFirmwareWizard.lblAddRemove.text")); //$NON-NLS-1$
		lblAddRemove.setHorizontalAlignment(SwingConstants.LEFT);
		panelAddRemove.add(lblAddRemove, BorderLayout.NORTH);

		panelAddRemoveAddresses = new JPanel();
		panelAddRemove.add(panelAddRemoveAddresses);
		panelAddRemoveAddresses.setLayout(new BorderLayout(0, 0));

		panelLeft = new JPanel();
		panelAddRemoveAddresses.add(panelLeft, BorderLayout.WEST);
		panelLeft.setLayout(new BorderLayout(0, 0));

		panelUSB = new JPanel();
		((FlowLayout) panelUSB.getLayout()).setAlignment(FlowLayout.LEFT);
		panelLeft.add(panelUSB, BorderLayout.NORTH);

		rdbtnUsb = new JRadioButton(Messages.getString("UpdateFirmwareWizard.rdbtnUsb.text")); //$NON-NLS-1$
		panelUSB.add(rdbtnUsb);
		rdbtnUsb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rdbtnUsb_ActionPerformed(e);
			}
		});

		// The three radio buttons share one group, so selecting one clears the others; btnAdd
		// reads the selection to decide which address type to build.
		buttonGroup.add(rdbtnUsb);

		label = new JLabel("     "); //$NON-NLS-1$
		panelUSB.add(label);

		lblSerial = new JLabel(Messages.getString("UpdateFirmwareWizard.lblSerial.text")); //$NON-NLS-1$
		lblSerial.setFont(new Font("Dialog", Font.BOLD, 11)); //$NON-NLS-1$
		panelUSB.add(lblSerial);

		txtSerial = new JTextField();
		panelUSB.add(txtSerial);
		txtSerial.setColumns(10);

		panelNonUsb = new JPanel();
		((FlowLayout) panelNonUsb.getLayout()).setAlignment(FlowLayout.LEFT);
		panelLeft.add(panelNonUsb);

		rdbtnMcu = new JRadioButton(Messages.getString("UpdateFirmwareWizard.rdbtnMcu.text")); //$NON-NLS-1$
		panelNonUsb.add(rdbtnMcu);
		rdbtnMcu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rdbtnMcu_ActionPerformed(e);
			}
		});
		// Selected by default to match the selectConnectionType(UDP) call in initialize.
		rdbtnMcu.setSelected(true);

		buttonGroup.add(rdbtnMcu);

		lblSpace = new JLabel("     "); //$NON-NLS-1$
		panelNonUsb.add(lblSpace);

		lblIP = new JLabel(Messages.getString("UpdateFirmwareWizard.lblIP.text")); //$NON-NLS-1$
		lblIP.setFont(new Font("Dialog", Font.BOLD, 11)); //$NON-NLS-1$
		panelNonUsb.add(lblIP);

		txtIp = new JTextField();
		panelNonUsb.add(txtIp);
		txtIp.setText(Messages.getString("UpdateFirmwareWizard.txtIp.text")); //$NON-NLS-1$
		txtIp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				textField_ActionPerformed(e);
			}
		});
		txtIp.setColumns(10);

		lblPort = new JLabel(Messages.getString("UpdateFirmwareWizard.lblPort.text")); //$NON-NLS-1$
		lblPort.setFont(new Font("Dialog", Font.BOLD, 11)); //$NON-NLS-1$
		panelNonUsb.add(lblPort);

		txtPort = new JTextField();
		panelNonUsb.add(txtPort);
		txtPort.setText(Messages.getString("UpdateFirmwareWizard.txtPort.text")); //$NON-NLS-1$
		txtPort.setColumns(10);

		panelMstp = new JPanel();
		((FlowLayout) panelMstp.getLayout()).setAlignment(FlowLayout.LEFT);
		panelLeft.add(panelMstp, BorderLayout.SOUTH);

		rbMstp = new JRadioButton(Messages.getString("UpdateFirmwareWizard.rbMstp.text")); //$NON-NLS-1$
		rbMstp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rbMstpActionPerformed(e);
			}
		});
		buttonGroup.add(rbMstp);
		panelMstp.add(rbMstp);

		label_1 = new JLabel("     "); //$NON-NLS-1$
		panelMstp.add(label_1);

		panelRight = new JPanel();
		panelAddRemoveAddresses.add(panelRight, BorderLayout.EAST);
		panelRight.setLayout(new BorderLayout(0, 0));

		panel = new JPanel();
		panelRight.add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		btnAdd = new JButton(Messages.getString("UpdateFirmwareWizard.btnAdd.text")); //$NON-NLS-1$
		panel.add(btnAdd, BorderLayout.NORTH);
		btnAdd.setFont(new Font("Dialog", Font.PLAIN, 10)); //$NON-NLS-1$
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnAdd_ActionPerformed(e);
			}
		});

		scrollPane = new JScrollPane();
		panelConnect.add(scrollPane, BorderLayout.CENTER);

		// Holds the addresses the wizard will process, in display order; buildToUpdateList walks
		// it by index.
		listModel = new DefaultListModel<>();
		list = new JList<>();
		// The listener keeps Remove enabled only while at least one row is selected.
		list.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent arg0) {
				list_ValueChanged(arg0);
			}
		});
		list.setModel(listModel);
		scrollPane.setViewportView(list);

		panelNodeUpdates = new JPanel();
		panelPages.add(panelNodeUpdates, cardPanelName3);
		panelNodeUpdates.setLayout(new BorderLayout(0, 0));

		taNodeUpdates = new JTextArea();
		spNodeUpdates = new JScrollPane(taNodeUpdates);
		panelNodeUpdates.add(spNodeUpdates, BorderLayout.CENTER);

		panelMcuUpdates = new JPanel();
		panelPages.add(panelMcuUpdates, cardPanelName2);
		panelMcuUpdates.setLayout(new BorderLayout(0, 0));

		taMcuUpdates = new JTextArea();
		spMcuUpdates = new JScrollPane(taMcuUpdates);
		panelMcuUpdates.add(spMcuUpdates);

		panelComplete = new JPanel();
		panelPages.add(panelComplete, cardPanelName4);
		panelComplete.setLayout(new BorderLayout(0, 0));

		lblNewLabel = new JLabel(Messages.getString("UpdateFirmwareWizard.lblNewLabel.text")); //$NON-NLS-1$
		lblNewLabel.setFont(new Font("Dialog", Font.BOLD, 15)); //$NON-NLS-1$
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panelComplete.add(lblNewLabel);

		// Closing the window runs the overridden dispose, which stops the timer and listeners. The
		// Cancel button additionally disconnects all controllers and clears the workspace busy
		// flag.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		initialize(parent);
	}

	/**
	 * Finishes setup that is not part of the layout. It creates the auto-start timer, enables the
	 * UDP fields to match the default radio button, subscribes to the live network so controllers
	 * added later get listeners, and loads the MCU retry count from the workspace settings.
	 */
	private void initialize(final JFrame parent) {
		this.parent = parent;
		this.setTitle(Messages.getString("UpdateFirmwareWizard.this.title")); //$NON-NLS-1$
		this.getTitle();
		this.setLocationRelativeTo(parent);
		Runnable runnableTask = new Runnable() {
			@Override
			public void run() {
				timerToStartWithNodeUpdateAfterMcuUpdateTick();
			}
		};
		// Each tick runs timerToStartWithNodeUpdateAfterMcuUpdateTick; showCard2 schedules the
		// first tick and showCard3 cancels any pending one.
		this.timerToStartWithNodeUpdateAfterMcuUpdate = new LharTimer("timerToStartWithNodeUpdateAfterMcuUpdate", //$NON-NLS-1$
			runnableTask);
		this.selectConnectionType(ConnectionType.UDP);

		getWorkspace().liveNetwork.addNetworkListener(this);
		mcuMaxRetryCountForVersionReply = Workspace.workspace.otherSettings.getFirmwareAutoUpgradeMcuRetryCount();
	}

	/**
	 * Opens the node phase without a Next press. Next is disabled through invokeLater, and index
	 * is not advanced, so messages routed by writeToCurrentActivePanel keep going to the MCU text
	 * area when the node phase starts this way.
	 */
	protected void timerToStartWithNodeUpdateAfterMcuUpdateTick() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				btnNext.setEnabled(false); // prevent from manually starting the next step
			}
		});
		showCard3();
	}

	/**
	 * Adds each address through addConnectionToList, so an address already in the list is skipped.
	 */
	public void setDeviceAddresses(ArrayList<DeviceAddress> addresses) {
		for (DeviceAddress deviceAddress : addresses) {
			addConnectionToList(deviceAddress);
		}
	}

	protected void textField_ActionPerformed(ActionEvent e) {
	}

	/**
	 * Builds an address from the selected radio button. UDP needs a non-empty text that
	 * LharIp.validIP accepts, and the port text is passed on as typed. USB needs a non-empty
	 * serial. MSTP needs no input. Invalid input only shows a message, and Next is re-evaluated
	 * from the list size either way.
	 */
	protected void btnAdd_ActionPerformed(ActionEvent e) {
		if (this.rdbtnMcu.isSelected()) {
			if (!this.txtIp.getText().equals("") && LharIp.validIP(this.txtIp.getText())) { //$NON-NLS-1$
				this.addConnectionToList(
					new DeviceAddress(ConnectionType.UDP, this.txtIp.getText(), this.txtPort.getText()));
			} else {
				JOptionPane.showMessageDialog(this.parent, Messages.getString("UpdateFirmwareWizard.36")); //$NON-NLS-1$
			}
		} else if (this.rdbtnUsb.isSelected()) {
			if (!this.txtSerial.getText().equals("")) { //$NON-NLS-1$
				this.addConnectionToList(new DeviceAddress(this.txtSerial.getText()));
			} else {
				JOptionPane.showMessageDialog(this.parent, Messages.getString("UpdateFirmwareWizard.38")); //$NON-NLS-1$
			}
		} else if (this.rbMstp.isSelected()) {
			DeviceAddress da = new DeviceAddress(true);
			String addressStr = da.toString();
			this.addConnectionToList(da);

		}
		this.checkIfNextEnableDisable();
	}

	/**
	 * DefaultListModel.contains compares with equals, so an address equal to one already listed is
	 * dropped.
	 */
	public void addConnectionToList(DeviceAddress deviceAddress) {
		if (!this.listModel.contains(deviceAddress)) {
			this.listModel.addElement(deviceAddress);
		}
	}

	/**
	 * Called by the radio handlers and by initialize; each branch turns on the label and text
	 * fields for its connection type.
	 */
	private void selectConnectionType(ConnectionType connectionType) {
		if (connectionType == ConnectionType.USB) {
			this.lblSerial.setEnabled(true);
			this.txtSerial.setEnabled(true);

		} else if (connectionType == ConnectionType.UDP) {
			this.lblIP.setEnabled(true);
			this.txtIp.setEnabled(true);
			this.lblPort.setEnabled(true);
			this.txtPort.setEnabled(true);

		} else if (connectionType == ConnectionType.MSTP) {

		}
	}

	protected void rdbtnMcu_ActionPerformed(ActionEvent e) {
		this.selectConnectionType(ConnectionType.UDP);
	}

	protected void rdbtnUsb_ActionPerformed(ActionEvent e) {
		this.selectConnectionType(ConnectionType.USB);
	}

	protected void rbMstpActionPerformed(ActionEvent e) {
		this.selectConnectionType(ConnectionType.MSTP);
	}

	/**
	 * Forces every controller to disconnect and clears the workspace busy flag before disposing;
	 * dispose then cancels the timer and removes the listeners.
	 */
	protected void btnCancelActionPerformed(ActionEvent e) {
		this.getWorkspace().liveNetwork.forceDisconnectAllMasterControllers(true);

		this.getWorkspace().busyWithFirmwareWizard = false;
		this.dispose();
	}

	/**
	 * Should ONLY be called from a SwingWorker thread!
	 *
	 * @param deviceAddress
	 * @param maxTries
	 * @return true once the MCU firmware is up to date
	 */
	private boolean doMcuFirmwareUpdate(DeviceAddress deviceAddress, int maxTries) {
		// Each pass reads the MCU version string, looks up the firmware for its model and hardware
		// version, and either flashes it or declares the device current. A null version string or
		// an unparsed version leaves success false, so the pass counts as a retry. For example,
		// with latest 2.5, a reading of 2.3 triggers a flash, a reading of 2.5 ends with success,
		// and a reading of 0.9 also ends with success because it fails the >= 1 test.
		this.logger.writeInfo("DeviceAddress=" + deviceAddress.getFullAddress());
		boolean updateFirmwareSuccess = false;
		int lp = 0;
		// Held in a Ref so the runnable below can set it; it carries one pass's outcome into the
		// next pass's version check.
		Ref<Boolean> retryBecausePreviousUpdateFailed = new Ref<>(false);
		while (!updateFirmwareSuccess && lp < maxTries) {
			lp++;
			if (deviceAddress.connectionType != ConnectionType.USB) {
				String versionStr;
				Ref<String> retryBecausePreviousUpdateFailed1;
				{
					retryBecausePreviousUpdateFailed1 = new Ref<String>(null);
				}
				versionStr = Hardware.getMcuAndBootloaderVersionAsString(deviceAddress, retryBecausePreviousUpdateFailed1);
				if (versionStr != null) {
					Ref<Integer> mcuModelNumberHolder = new Ref<Integer>(null);
					Ref<Double> mcuVersionHolder = new Ref<Double>(null);
					Ref<String> mcuHardwareVersionHolder = new Ref<String>(null);
					Hardware.getMcuVersionInfo(versionStr, mcuModelNumberHolder, mcuVersionHolder,
						mcuHardwareVersionHolder);

					if (mcuVersionHolder.get() != null) {
						Workspace.McuTypeVersionInfos vi = this.availableMcuFirmwareVersions.get(mcuModelNumberHolder.get());
						if (vi != null && vi.list.get(mcuHardwareVersionHolder.get()) != null) {
							Double currentMcuVersion = mcuVersionHolder.get();
							final Workspace.TypeVersionInfo typeVersionInfo = vi.list.get(mcuHardwareVersionHolder.get());
							Double getLatestMcuVersion = typeVersionInfo.version;
							// A successful flash does not end the loop: the next pass re-reads the
							// version and only then sets success, so each flash uses one of
							// maxTries.
							if ((currentMcuVersion >= 1 && currentMcuVersion < getLatestMcuVersion)
								|| retryBecausePreviousUpdateFailed.get() == true) {

								String message = String.format(Messages.getString("UpdateFirmwareWizard.5") + " '%s'" //$NON-NLS-1$ //$NON-NLS-2$
									+ Messages.getString("UpdateFirmwareWizard.8") + " '%s' " //$NON-NLS-1$ //$NON-NLS-2$
									+ Messages.getString("UpdateFirmwareWizard.7") + " '%s'.", //$NON-NLS-1$ //$NON-NLS-2$
									deviceAddress.getAddress(), versionStr, typeVersionInfo.toString());
								this.writeToTaMcuPanel(message);

								try {
									// The updater dialog is built and shown on the event thread.
									// invokeAndWait keeps this worker blocked until that runnable
									// returns, and the result is read after setVisible returns.
									SwingUtilities.invokeAndWait(new Runnable() {
										@Override
										public void run() {
											try {
												boolean success = false;
												File zipFilePath;
												{
													zipFilePath = typeVersionInfo.zipFile;
												}

												McuFirmwareUpdaterDialog mfud = new McuFirmwareUpdaterDialog(parent,
													deviceAddress, zipFilePath.getAbsolutePath(), true);
												// The dialog is configured and its update started
												// before it is shown, so the update is already
												// running when setVisible is called.
												mfud.configureForFirmwareComeback();
												mfud.startUpdateAsync(false);

												mfud.setVisible(true);
												Result result = mfud.getUpdateResult();
												success = result.success;

												String msg = null;
												if (success == true) {
													msg = Messages.getString("UpdateFirmwareWizard.40") + " " //$NON-NLS-1$ //$NON-NLS-2$
														+ deviceAddress.getFullAddress() + "."; //$NON-NLS-1$
													retryBecausePreviousUpdateFailed.set(false);

												} else {
													msg = "Update failed for " + deviceAddress.getFullAddress() + ". " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
														+ result.msg;
													retryBecausePreviousUpdateFailed.set(true);
												}
												writeToTaMcuPanel(msg);

											} catch (Exception e1) {
												logger.writeWarning(e1);
											}
										}
									});
								} catch (InvocationTargetException e) {
									logger.writeWarning(e);
								} catch (InterruptedException e) {
									logger.writeWarning(e);
								}
							} else {
								this.writeToTaMcuPanel(deviceAddress.getFullAddress()
									+ Messages.getString("UpdateFirmwareWizard.42")); //$NON-NLS-1$
								updateFirmwareSuccess = true;
							}

						} else {
							// A model or hardware version with no firmware on disk counts as success, so the device is
							// not retried.
							this.logger.writeSevere("Not able to find disk MCU Firmware Files"); //$NON-NLS-1$
							updateFirmwareSuccess = true;
						}
					}
				}
			} else {
				// write a message for the user that the system is moving on:
				this.writeToTaMcuPanel(
					Messages.getString("UpdateFirmwareWizard.43") + deviceAddress.getFullAddress() + "."); //$NON-NLS-1$ //$NON-NLS-2$
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					this.logger.writeWarning(e1);
				}
			}

			// Written after every unsuccessful pass, the last one included; with maxTries 5 the
			// final line ends in "[5 of 5]".
			if (updateFirmwareSuccess == false) {
				if (lp > 0) {
					String retryMsg = String.format(Messages.getString("UpdateFirmwareWizard.13") + "[%s of %s]", lp, //$NON-NLS-1$ //$NON-NLS-2$
						maxTries);
					this.writeToTaMcuPanel(retryMsg, true, false);
				}
			}
		}
		return updateFirmwareSuccess;
	}

	/**
	 * @param deviceAddress
	 * @return false if the update timed out or the dialog was closed
	 */
	private boolean doSingleNodeUpgrade(final DeviceAddress deviceAddress, File firmwareFolder, NodeType.NodeTypes nt,
		Boolean[] channelsToUpdate, int maxSecondsSingleUpdate) {
		// Shows the node updater dialog for one node type and then waits while it still reports
		// busy. The result is false if the dialog records an error, if the wait reaches
		// maxSecondsSingleUpdate, or if the wizard is being disposed. For example, with a limit of
		// 180, a dialog still busy after 180 one-second polls gives false.
		this.logger.writeInfo();

		Ref<Boolean> success = new Ref<>(true);
		try {
			NodeFirmwareUpdaterDialog nfud = new NodeFirmwareUpdaterDialog(this.parent);
			nfud.setMasterControllerAndInit(false, deviceAddress, firmwareFolder.getAbsolutePath(), nt,
				channelsToUpdate);
			final boolean success1 = true;
			if (!success1) {
				success.set(false);

			} else {
				// The update is started before setVisible so that it runs while the dialog is on
				// screen.
				nfud.startUpdate(true);
				nfud.setVisible(true);
				if (success.get() == true) {
					if (nfud.errorOccurred) {
						success.set(false);
					}
				}

				// Opened modal dialog unblocks when the dialog is closed:
				int secondsDone = 0;
				// Polls once per second and appends a dash each time, so the node text area shows
				// how long the wait has lasted.
				while (nfud.busy && (secondsDone < maxSecondsSingleUpdate) && !this.dialogMustExit) {

					try {
						taNodeUpdates.append(strWaitingDash);
						this.logger.writeInfo(Messages.getString("UpdateFirmwareWizard.46")); //$NON-NLS-1$
						Thread.sleep(1000);
						secondsDone++;
					} catch (Exception e1) {
						this.logger.writeWarning(e1);
					}
				}
				// The counter equals the limit only when the loop ran out of time; a loop that
				// ended because busy cleared leaves it lower.
				if ((secondsDone == maxSecondsSingleUpdate) || this.dialogMustExit) {
					success.set(false); // failed
				}
			}

		} catch (Exception e) {
			this.logger.writeWarning(e);
		}
		return success.get();
	}

	/**
	 * @param deviceAddress
	 * @param maxTries
	 * @return true once the MCU reports connected
	 */
	private boolean tryToConnect(UUID id, DeviceAddress deviceAddress, int maxTries, int maxSecondsSingleConnect) {
		// Checks that the MCU answers, then attempts connections until the state callback sets the
		// connected flag. A null or false from isMcuAlive returns false without any attempt. The
		// loop runs up to maxTries + 1 attempts; with 5, the first prints one message and the
		// later five print "[1 of 5]" through "[5 of 5]". The same id is used for every attempt in
		// this call.
		this.busyWithTryConnect = true;

		this.curNodeFirmwMcuConnected = false;
		{
			String strMessage;
			{
				strMessage = Messages.getString("UpdateFirmwareWizard.47"); //$NON-NLS-1$
			}
			this.writeToCurrentActivePanel(strMessage);

		}

		int tryConnectCount = 0;
		MasterControllerState masterControllerState = null;

		Boolean isMcuAlive = MasterController.isMcuAlive(deviceAddress);
		if (isMcuAlive != null && isMcuAlive) {

			while (!this.curNodeFirmwMcuConnected && (tryConnectCount <= maxTries)) {
				if (tryConnectCount > 0) {
					String strMessage;
					{
						strMessage = String
							.format(Messages.getString("UpdateFirmwareWizard.15") + " [%s of %s]", tryConnectCount, //$NON-NLS-1$ //$NON-NLS-2$
								maxTries);
					}
					this.writeToCurrentActivePanel(strMessage);
				} else {
					{
						this.writeToCurrentActivePanel(Messages.getString("UpdateFirmwareWizard.49")); //$NON-NLS-1$
					}
				}

				tryConnectCount++;

				MasterController.ConnectResult connectResult = this.getWorkspace().createConnection(id, deviceAddress);

				// On Ethernet each attempt first waits the UDP receive timeout plus 5 seconds,
				// printing an asterisk per second, before polling the flags.
				if (deviceAddress.isEthernetConnection()) {
					// now wait the handshake's timeout values before we continue:
					for (int i = 0; i < (UdpConnection.secondsReceiveTimeout + 5); i++) {
						this.writeToTaMcuPanel("*", false, false); //$NON-NLS-1$
						try {
							Thread.sleep(1000);
						} catch (Exception e1) {
							this.logger.writeWarning(e1);
						}
					}
				}

				int secondcount = 0;
				// The flag wait happens only when createConnection reported Success; any other
				// result goes straight to the failure message and the next attempt.
				while ((connectResult == MasterController.ConnectResult.Success) && !this.curNodeFirmwareMcuDisconnected
					&& !this.curNodeFirmwMcuConnected && (secondcount < maxSecondsSingleConnect)) {
					secondcount++;

					String strMessage;
					{
						strMessage = strWaitingDash;
					}
					this.writeToTaMcuPanel(strMessage, false, false);

					try {
						Thread.sleep(1000);
					} catch (Exception e1) {
						this.logger.writeWarning(e1);
					}
				}

				// The busy flag is cleared on both exits so the callback stops writing connect
				// messages.
				if (this.curNodeFirmwMcuConnected) {
					this.busyWithTryConnect = false;
					return true; // success condition
				}

				this.writeToTaMcuPanel(Messages.getString("UpdateFirmwareWizard.50"), false, false); //$NON-NLS-1$
			} // end of while retry
			this.writeToTaMcuPanel(
				Messages.getString("UpdateFirmwareWizard.51") + " " + this.curNodeFirmwMcuConnected + ", " //$NON-NLS-1$ //$NON-NLS-2$
					+ tryConnectCount + ", " + maxTries, //$NON-NLS-1$
				false, true);
		}
		this.busyWithTryConnect = false;
		return false;
	}

	/**
	 * @param deviceAddress
	 * @return true if success
	 */
	private boolean readFirmwareVersions(UUID id, DeviceAddress deviceAddress, int maxVersionRetries, int maxSyncRetries,
		int maxSecondsSingleSync, int maxSecondsSingleConnect) {

		// Connects, reads the MCU version on Ethernet links, then waits for the routing-table
		// callback to mark the device synced. It returns true only if the synced flag is set; the
		// summary is then built from the connectionUpgradeInfo that the same callback stored. With
		// the default arguments on Ethernet, the sync wait is at most 6 rounds of 15 seconds, 90
		// seconds in all.
		this.writeToTaMcuPanel(
			String.format(Messages.getString("UpdateFirmwareWizard.17") + " '%s'", deviceAddress.getFullAddress())); //$NON-NLS-1$ //$NON-NLS-2$

		Double firmwareVersion = null;

		boolean readable = false;
		int tryVersionCount = 0;

		readable = this.tryToConnect(id, deviceAddress, maxSyncRetries, maxSecondsSingleConnect);
		if (readable) {
			if (deviceAddress.isEthernetConnection()) {

				// One initial read plus up to maxVersionRetries more, each followed by a 2 second
				// pause; firmwareVersion is used only to gate the sync wait and for the log line.
				firmwareVersion = Hardware.getMcuVersionAsDouble(deviceAddress);
				while (firmwareVersion == null && tryVersionCount < maxVersionRetries) {
					this.taMcuUpdates.append(strWaitingDash);
					tryVersionCount++;
					firmwareVersion = Hardware.getMcuVersionAsDouble(deviceAddress);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						this.logger.writeWarning(e);
					}
				}

			} else {
				// non-Ethernet links get a longer wait for the sync
				maxSecondsSingleSync = 180;
			}
		}

		this.writeToTaMcuPanel(Messages.getString("UpdateFirmwareWizard.55"), false, true); //$NON-NLS-1$
		this.writeToTaMcuPanel(
			Messages.getString("UpdateFirmwareWizard.56") + " " + readable + ", " //$NON-NLS-1$ //$NON-NLS-2$
				+ Messages.getString("UpdateFirmwareWizard.10") + " = " + firmwareVersion, //$NON-NLS-1$ //$NON-NLS-2$
			false, true);

		// Ethernet links must also have produced a version number; non-Ethernet links only need
		// the connection.
		if (readable == true && (firmwareVersion != null || deviceAddress.isEthernetConnection() == false)) {
			// WAIT FOR SYNC PROCESS
			int tryConnectCount = 0;
			while (!this.curNodeFirmwMcuSynced && (tryConnectCount <= maxSyncRetries)) {

				if (tryConnectCount > 0) {
					String strMessage;
					{
						strMessage = String
							.format(Messages.getString("UpdateFirmwareWizard.19") + " [%s of %s]", tryConnectCount, //$NON-NLS-1$ //$NON-NLS-2$
								maxSyncRetries);
					}
					this.writeToTaMcuPanel(strMessage);
				}

				tryConnectCount++;

				int secondcount = 0;

				while (!this.curNodeFirmwMcuSynced && secondcount < maxSecondsSingleSync) {
					String str;
					{
						str = strWaitingDash;
					}
					this.writeToTaMcuPanel(str, false, false);

					// A dropped connection sets the counter to the limit so this round ends after
					// the current second; the check after the loop then pushes tryConnectCount
					// past maxSyncRetries so no further round starts.
					if ((this.currentConnectedMasterController != null)
						&& (this.currentConnectedMasterController.state.connectionDropped)) {

						secondcount = maxSecondsSingleSync;

						{
							String strMessage;
							{
								strMessage = String.format(Messages.getString("UpdateFirmwareWizard.21") + " '%s'", //$NON-NLS-1$ //$NON-NLS-2$
									deviceAddress.getFullAddress());
							}
							this.writeToCurrentActivePanel(strMessage);
						}
					}
					secondcount++;

					try {
						Thread.sleep(1000);
					} catch (Exception e1) {
						this.logger.writeWarning(e1);
					}
				}

				if ((this.currentConnectedMasterController != null)
					&& (this.currentConnectedMasterController.state.connectionDropped)) {
					tryConnectCount = maxSyncRetries + 1; // Breaking while loop
				}
			}

		} else {
			String strMessage;
			{
				strMessage = String.format(Messages.getString("UpdateFirmwareWizard.21") + " '%s'", //$NON-NLS-1$ //$NON-NLS-2$
					deviceAddress.getFullAddress());
			}
			this.writeToCurrentActivePanel(strMessage);
		}

		// connectionUpgradeInfo is stored before the synced flag is set in the callback, so once
		// this flag is seen, the field already holds the info for this device.
		if (this.curNodeFirmwMcuSynced) {
			String mcuVerStr = "[Up to Date]"; //$NON-NLS-1$
			if (this.connectionUpgradeInfo.hasMcuToUpdate()) {
				mcuVerStr = "[Outdated]"; //$NON-NLS-1$
			}

			String finalMsg = String.format(Messages.getString("UpdateFirmwareWizard.23") + " MCU=%s", //$NON-NLS-1$ //$NON-NLS-2$
				mcuVerStr);
			// Appends one entry per model number and hardware version, with the channel-update
			// string from ConnectionUpgradeInfo.
			for (Integer modelNumber : this.connectionUpgradeInfo.typesChannelsToUpgrade.keySet()) {
				HashMap<Integer /* HW Version */, TypeInfo> t1 = this.connectionUpgradeInfo.typesChannelsToUpgrade
					.get(modelNumber);
				for (Integer hardwV : t1.keySet()) {
					TypeInfo ti = t1.get(hardwV);
					String boolsString = ConnectionUpgradeInfo.getChannelUpdateStr(ti.channelsToUpgrade);
					String hwTypeStr = NodeType.getTypeCodeString(modelNumber);
					finalMsg += String.format(", %s " + Messages.getString("UpdateFirmwareWizard.26") + "=%s", //$NON-NLS-1$ //$NON-NLS-2$
						hwTypeStr, boolsString);
				}
			}
			this.writeToTaMcuPanel(finalMsg);
			return true; // SUCCESS!
		}
		return false; // disconnectAllMasterControllers will be called after this method
	}

	/**
	 * Updates the nodes of every queued connection, one connection at a time.
	 */
	private void doAllNodesUpdating() {
		// Drains the queue that buildToUpdateList filled and showCard2 pruned, updating node
		// firmware for each syncable device. All controllers are disconnected and the method waits
		// 3 seconds before the first update.
		long wait = 3 * 1000;

		this.logger.writeInfo("before forceDisconnectAllMasterControllers"); //$NON-NLS-1$

		this.getWorkspace().liveNetwork.forceDisconnectAllMasterControllers(true);
		this.logger.writeInfo("after forceDisconnectAllMasterControllers"); //$NON-NLS-1$

		try {
			Thread.sleep(wait);
		} catch (InterruptedException e1) {
			this.logger.writeWarning(e1);
		}

		int originalToUpgradeListLen = this.upgradeInfoList.size();
		int numUpgraded = 0;
		boolean allWentOkThusFar = true;
		// This is the only consumer of the queue, and the size check runs before take, so take
		// never waits on an empty queue.
		while (this.upgradeInfoList.size() > 0) {
			try {
				ConnectionUpgradeInfo connectionUpgradeInfo = this.upgradeInfoList.take();
				DeviceAddress deviceAddress = connectionUpgradeInfo.deviceAddress;
				// Counted before the syncable check, so with three entries where the middle one is
				// unsyncable, the progress lines read "1 of 3" and "3 of 3".
				numUpgraded++;

				// Entries that failed the sync count toward numUpgraded but are skipped, and they
				// clear allWentOkThusFar.
				if (connectionUpgradeInfo.syncable) {
					this.writeToTaNodePanel(String.format(Messages.getString("UpdateFirmwareWizard.28") + " '%s'[ " //$NON-NLS-1$ //$NON-NLS-2$
						+ Messages.getString("UpdateFirmwareWizard.30") + " %d of %d]", deviceAddress.getFullAddress(), //$NON-NLS-1$ //$NON-NLS-2$
						numUpgraded, originalToUpgradeListLen));

					String timeInfo = ""; //$NON-NLS-1$

					String strMessage;
					{
						strMessage = Messages.getString("UpdateFirmwareWizard.1") + timeInfo; //$NON-NLS-1$
					}
					this.writeToTaNodePanel(strMessage);
					boolean errOcc = false;

					for (Integer modelNumber : connectionUpgradeInfo.typesChannelsToUpgrade.keySet()) {
						HashMap<Integer /* hw version */, TypeInfo> t1 = connectionUpgradeInfo.typesChannelsToUpgrade
							.get(modelNumber);

						for (Integer hwVersion : t1.keySet()) {
							// Only type and hardware-version pairs that report nodes needing an
							// update get an updater dialog; each failure marks this device as
							// failed and the loop carries on with the rest.
							if (connectionUpgradeInfo.hasNodesOfTypeToUpdate(modelNumber, hwVersion)) {
								this.writeToTaNodePanel(Messages.getString("UpdateFirmwareWizard.67") + " " //$NON-NLS-1$ //$NON-NLS-2$
									+ NodeType.getTypeCodeString(modelNumber));
								boolean result;
								{
									File fwFolder = this.availableNodeTypesAndFirmwareVersions.get(modelNumber)
										.get(hwVersion).zipFile;
									Boolean[] channelsToUpdate = t1.get(hwVersion).channelsToUpgrade;
									int maxSecondsWaitForNodeToUpdate = secondsToWaitBeforeNodeUpdate;
									result = doSingleNodeUpgrade(deviceAddress, fwFolder,
										NodeType.getNodeTypesFromNumber(modelNumber), channelsToUpdate,
										maxSecondsWaitForNodeToUpdate);
								}
								if (result == false) {
									errOcc = true;
								}
							}
						}
					}
					strMessage = Messages.getString("UpdateFirmwareWizard.68") + timeInfo; //$NON-NLS-1$
					this.writeToTaNodePanel(strMessage);

					// Reset per device so the next device's sync state starts from false.
					this.curNodeFirmwMcuSynced = false;

					if (errOcc) {
						allWentOkThusFar = false;
					}
				} else {
					allWentOkThusFar = false;
				}

			} catch (InterruptedException e) {
				this.logger.writeWarning(e);
			}
		}
		// The completion card appears only if every queued device was syncable and every node
		// update returned true; otherwise the status label shows the failure message, Next is
		// hidden and Cancel is relabelled.
		if (allWentOkThusFar) {
			this.writeToTaNodePanel(Messages.getString("UpdateFirmwareWizard.69")); //$NON-NLS-1$

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showCard4();
				}
			});
		} else {
			String strMessage;
			{
				strMessage = Messages.getString("UpdateFirmwareWizard.70"); //$NON-NLS-1$
			}

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					UpdateFirmwareWizard.this.lblCurPageHeading.setText("");
					UpdateFirmwareWizard.this.lblStatus.setText(strMessage);
					UpdateFirmwareWizard.this.btnNext.setVisible(false);

					String s = Messages.getString("UpdateFirmwareWizard.72"); //$NON-NLS-1$
					UpdateFirmwareWizard.this.btnCancel.setText(s);
				}
			});

			this.writeToTaNodePanel(strMessage);
		}

		// Once set, the state callback starts auto-sync on non-Ethernet controllers whose init is
		// done.
		this.getWorkspace().isAutoSyncEnableOverride = true;
	}

	/**
	 * Connects to every listed device in turn, reads its firmware versions and queues what needs updating.
	 */
	private void buildToUpdateList() {

		// Visits every listed address in order. A device that reads and syncs is queued only when
		// it has something to update. A device that fails gets an entry marked unsyncable, so the
		// node phase still counts it and reports the failure.
		this.writeToTaMcuPanel(Messages.getString("UpdateFirmwareWizard.73")); //$NON-NLS-1$

		this.upgradeInfoList.clear();
		int listSize = this.listModel.size();
		for (int i = 0; i < listSize; i++) {
			DeviceAddress deviceAddress = this.listModel.get(i);

			// A fresh UUID per device is passed to createConnection on every attempt for that
			// device.
			boolean success = this.readFirmwareVersions(UUID.randomUUID(), deviceAddress,
				nodeMaxRetryCountForVersionReply, nodeMaxRetryCountForConnectedState, secondsToWaitForSingleSyncState,
				this.secondsToWaitForSingleConnectState);

			this.curNodeFirmwMcuSynced = false;
			if (success) {
				if (this.connectionUpgradeInfo.hasAnythingToUpdate()) {
					this.connectionUpgradeInfo.syncable = true;
					this.connectionUpgradeInfo.deviceAddress = deviceAddress;
					this.upgradeInfoList.add(this.connectionUpgradeInfo);
				}
			} else {
				ConnectionUpgradeInfo cui = new ConnectionUpgradeInfo(false, deviceAddress);
				this.upgradeInfoList.add(cui);
			}
			// Disconnects and pauses 3 seconds after every device so the next connection starts
			// without the previous controller attached.
			this.getWorkspace().liveNetwork.forceDisconnectAllMasterControllers(true);
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				this.logger.writeWarning(e1);
			}
		}
	}

	/**
	 * Builds the list of devices to update, then updates the MCU firmware of each syncable device and schedules the
	 * node update step.
	 */
	private void showCard2() {
		// Closes the workspace's open section and redraws before switching to the MCU card. The
		// worker then builds the queue and flashes each syncable non-USB device, and when it
		// finishes it enables Next and arms the auto-start timer.
		this.getWorkspace().closeSection(this.getWorkspace().gextCurrentOpenSection(), false);
		this.getWorkspace().sextRedrawOpenSection();

		this.cardLayout.show(this.panelPages, cardPanelName2);
		this.lblCurPageHeading.setText(Messages.getString("UpdateFirmwareWizard.74")); //$NON-NLS-1$

		this.lblStatus.setText(""); //$NON-NLS-1$
		SwingWorker<String, String> swMcu = new SwingWorker<String, String>() {

			@Override
			protected String doInBackground() throws Exception {
				UpdateFirmwareWizard.this.buildToUpdateList();

				boolean errfound = false;
				// The for-each uses the queue's iterator, which does not remove entries, so every
				// entry is still there for doAllNodesUpdating.
				for (ConnectionUpgradeInfo ci : UpdateFirmwareWizard.this.upgradeInfoList) {
					if (ci.syncable) {
						// deviceAddress, maxRetries
						if (ci.deviceAddress.connectionType != ConnectionType.USB) {
							if (doMcuFirmwareUpdate(ci.deviceAddress, mcuMaxRetryCountForVersionReply) == false) {
								// A failed MCU update marks the entry unsyncable; the node phase
								// then skips it and reports an overall failure.
								ci.syncable = false;
								String ss;
								{
									ss = Messages.getString("UpdateFirmwareWizard.4"); //$NON-NLS-1$
								}
								UpdateFirmwareWizard.this.writeToTaMcuPanel(ss);
							}
						} else {
							String ss;
							{
								ss = Messages.getString("UpdateFirmwareWizard.77") + " " //$NON-NLS-1$ //$NON-NLS-2$
									+ ci.deviceAddress.getFullAddress();
							}
							UpdateFirmwareWizard.this.writeToTaMcuPanel(ss);
						}
					}
				}
				if (errfound == false) {

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							btnNext.setEnabled(true);
							UpdateFirmwareWizard.this.lblCurPageHeading.setText("");
						}
					});

					String strMessage;
					{
						strMessage = Messages.getString("UpdateFirmwareWizard.79"); //$NON-NLS-1$
					}

					// Unless Next is pressed first, the node phase starts automatically after 15
					// seconds.
					timerToStartWithNodeUpdateAfterMcuUpdate.reschedule(secondsDelayBeforeAutoStartingWithNodeUpdating
						* 1000);

					UpdateFirmwareWizard.this.writeToTaMcuPanel(strMessage);
				}
				return null;
			}
		};
		swMcu.execute();
		// Set right after execute, while the worker is still running.
		this.lblStatus.setText(Messages.getString("UpdateFirmwareWizard.80")); //$NON-NLS-1$
	}

	private Workspace getWorkspace() {
		return Workspace.workspace;
	}

	private void showCard3() {
		// Cancelling here means a manual Next does not also get a later timer tick that would
		// start a second node phase.
		timerToStartWithNodeUpdateAfterMcuUpdate.cancel();

		this.cardLayout.show(this.panelPages, cardPanelName3);
		this.lblCurPageHeading.setText(Messages.getString("UpdateFirmwareWizard.81")); //$NON-NLS-1$

		this.lblStatus.setText(""); //$NON-NLS-1$
		SwingWorker<String, String> swMcu = new SwingWorker<String, String>() {

			@Override
			protected String doInBackground() throws Exception {
				doAllNodesUpdating();
				return null;
			}
		};
		swMcu.execute();
	}

	private void showCard4() {
		this.cardLayout.show(this.panelPages, cardPanelName4);
		this.lblCurPageHeading.setText(""); //$NON-NLS-1$
		this.lblStatus.setText("");
		this.btnNext.setVisible(false);
		this.btnNext.setEnabled(true);
		String s = Messages.getString("UpdateFirmwareWizard.85"); //$NON-NLS-1$
		this.btnCancel.setText(s);

		this.getWorkspace().sextRedrawOpenSection();
	}

	/**
	 * Next is disabled on every press and re-enabled only by the MCU worker when it finishes; an
	 * index other than 2 or 3 does nothing.
	 */
	protected void btnNextActionPerformed(ActionEvent e) {
		this.index++;
		this.btnNext.setEnabled(false); // prevent unintentional errors
		switch (this.index) {
		case 2: {
			this.showCard2();
			break;
		}
		case 3: {
			this.showCard3();
			break;
		}
		}
	}

	protected void btnBackActionPerformed(ActionEvent e) {
		this.index--;
	}

	@Override
	public void dispose() {
		// The exit flag is set before anything else so a node wait loop running on a worker stops
		// at its next check.
		this.dialogMustExit = true;
		this.timerToStartWithNodeUpdateAfterMcuUpdate.cancel();
		this.getWorkspace().liveNetwork.removeNetworkListener(this);
		for (MasterController mc : this.subscribedMasterControllers) {
			mc.removeMasterControllerUpdateEventListener(this);
		}
		this.subscribedMasterControllers.clear();
		super.dispose();
	}

	protected void list_ValueChanged(ListSelectionEvent e) {
		if (this.list.getSelectedIndices().length > 0) {
			this.btnRemove.setEnabled(true);
		} else {
			this.btnRemove.setEnabled(false);
		}
	}

	protected void btnRemove_ActionPerformed(ActionEvent e) {
		// The selected elements are copied before removal because removing by index would shift
		// later rows. For example, with rows 1 and 3 selected, removing row 1 first would move the
		// old row 3 to index 2.
		int[] indices = this.list.getSelectedIndices();
		DeviceAddress[] das = new DeviceAddress[indices.length]; // to keep a copy of the das we are trying to remove
		for (int i = 0; i < indices.length; i++) {
			das[i] = this.listModel.get(indices[i]);
		}
		for (int i = 0; i < das.length; i++) {
			this.listModel.removeElement(das[i]);
		}
		this.checkIfNextEnableDisable();
	}

	/**
	 * Next stays disabled while the address list is empty.
	 */
	private void checkIfNextEnableDisable() {
		if (this.listModel.size() == 0) {
			this.btnNext.setEnabled(false);
		} else {
			this.btnNext.setEnabled(true);
		}
	}

	/**
	 * Logs the message and starts it on a new line.
	 */
	private void writeToTaMcuPanel(final String message) {
		this.writeToTaMcuPanel(message, true, true);
	}

	/**
	 * @param message
	 * @param logAsInfoString
	 * @param appendNewLineIfNeeded
	 */
	private void writeToTaMcuPanel(final String message, final boolean logAsInfoString, final boolean appendNewLineIfNeeded) {
		// A line break is added only when the area already has text, so the first message has no
		// leading blank line; callers pass false for the asterisks and dashes that should continue
		// the current line.
		if (appendNewLineIfNeeded && !this.taMcuUpdates.getText().equals("")) {
			this.taMcuUpdates.append("\r\n" + message);
		} else {
			this.taMcuUpdates.append(message);
		}

		if (logAsInfoString) {
			this.logger.writeInfo(message);
		}
		this.scrollToEnd(this.taMcuUpdates);
	}

	/**
	 * @param message
	 * @param logAsInfoString
	 * @param appendNewLineIfNeeded
	 */
	private void writeToCurrentActivePanel(String message, boolean logAsInfoString, boolean appendNewLineIfNeeded) {
		// On the address page, index 1, messages are dropped.
		if (this.index == 1) {

		} else if (this.index == 2) {
			this.writeToTaMcuPanel(message, logAsInfoString, appendNewLineIfNeeded);
		} else if (this.index == 3) {
			this.writeToTaNodePanel(message, logAsInfoString, appendNewLineIfNeeded);
		}
	}

	/**
	 * @param message
	 */
	private void writeToCurrentActivePanel(String message) {
		if (this.index == 1) {

		} else if (this.index == 2) {
			this.writeToTaMcuPanel(message);
		} else if (this.index == 3) {
			this.writeToTaNodePanel(message);
		}
	}

	/**
	 * @param message
	 * @param logAsInfoString
	 * @param appendNewLineIfNeeded
	 */
	private void writeToTaNodePanel(String message, boolean logAsInfoString, boolean appendNewLineIfNeeded) {
		if (appendNewLineIfNeeded && !this.taNodeUpdates.getText().equals("")) {
			this.taNodeUpdates.append("\r\n" + message);
		} else {
			this.taNodeUpdates.append(message);
		}

		if (logAsInfoString) {
			this.logger.writeInfo(message);
		}
		this.scrollToEnd(this.taNodeUpdates);
	}

	/**
	 * @param message
	 */
	private void writeToTaNodePanel(String message) {
		// Unlike the three-argument version, this one ends the message with a line break instead
		// of starting with one, so a following dash or message begins on a fresh line.
		this.taNodeUpdates.append(message + "\r\n");
		this.logger.writeInfo(message);
		this.scrollToEnd(this.taNodeUpdates);
	}

	/**
	 * Focus the text area on the very end of the message log
	 */
	private void scrollToEnd(JTextArea jta) {
		// With a default caret, moving it to the start of the last line makes the scroll pane show
		// the newest text; an empty area is left untouched.
		boolean positioned = false;

		if (jta.getText().length() == 0) {
			positioned = true;
		}

		if (!positioned) {
			try {
				jta.setCaretPosition(jta.getLineStartOffset(jta.getLineCount() - 1));
			} catch (BadLocationException e) {
				this.logger.writeWarning(e);
			}
		}
	}

	// ---------------------------- EVENTS ------------------------------------------------
	@Override
	public void masterControllerUpdateEvent(MasterControllerState oldState, MasterControllerState newState,
		Object eventData, MasterController masterController) {

		// The body runs on the event thread through invokeAndWait, which blocks the notifying
		// thread until the flags are updated. Only updates whose old state was already connected
		// change the connected and disconnected flags, so a change from disconnected to connected
		// does not set the connected flag; a later update while still connected does.
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					try {
						if (oldState.connected) {

							if (newState.connected) {
								if (UpdateFirmwareWizard.this.busyWithTryConnect) {
									{
										writeToCurrentActivePanel(
											Messages.getString("UpdateFirmwareWizard.91") + " " //$NON-NLS-1$ //$NON-NLS-2$
												+ masterController.getAddressString());
									}
								}

								UpdateFirmwareWizard.this.curNodeFirmwMcuConnected = true;
								UpdateFirmwareWizard.this.curNodeFirmwareMcuDisconnected = false;
							} else {
								{
									writeToCurrentActivePanel(
										Messages.getString("UpdateFirmwareWizard.92") + " " //$NON-NLS-1$ //$NON-NLS-2$
											+ masterController.getAddressString());
								}
								UpdateFirmwareWizard.this.curNodeFirmwMcuConnected = false;
								UpdateFirmwareWizard.this.curNodeFirmwareMcuDisconnected = true;
							}
						}

						// Auto-sync is started only for non-Ethernet controllers whose init is
						// done in both states, and only after the node phase has set the workspace
						// override.
						if (oldState.initDone && newState.initDone && !masterController.getAddress().isEthernetConnection()
							&& getWorkspace().isAutoSyncEnableOverride) {
							masterController.startAutoSync(false);
						}

						// Runs on every update once the routing table is present, not only the
						// first, so the upgrade info is recomputed on each one, using
						// currentConnectedMasterController rather than the controller passed in.
						if (oldState.routingTableReceived && newState.routingTableReceived) {
							ConnectionUpgradeInfo ci2 = Workspace.verifyFirmwareCallbacks(
								UpdateFirmwareWizard.this.currentConnectedMasterController, false);

							// The field is assigned before the synced flag so that a worker seeing
							// the flag reads this device's info.
							UpdateFirmwareWizard.this.connectionUpgradeInfo = ci2;
							UpdateFirmwareWizard.this.curNodeFirmwMcuSynced = true;
							{
								writeToCurrentActivePanel(Messages.getString("UpdateFirmwareWizard.93")); //$NON-NLS-1$
							}

						}

					} catch (Exception e) {
						logger.writeWarning(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			this.logger.writeWarning(e);
		} catch (InterruptedException e) {
			this.logger.writeWarning(e);
		}
	}

	@Override
	public void networkUpdateEvent(MasterController.State state) {
	}

	@Override
	public void networkUpdateEventMasterControllerAdded(final MasterController masterController) {
		try {

			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					try {
						// Assigned on the event thread and before the listener is registered
						// below, so any state event from this controller finds it already set as
						// current.
						UpdateFirmwareWizard.this.currentConnectedMasterController = masterController;
					} catch (Exception e) {
						UpdateFirmwareWizard.this.logger.writeWarning(e);
					}
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
			this.logger.writeWarning(e);
		}

		// Recorded so dispose can unsubscribe from it.
		masterController.addMasterControllerUpdateEventListener(this);
		this.subscribedMasterControllers.add(masterController);
	}

	@Override
	public void networkUpdateEventMasterControllerRemoved(MasterController masterController) {
		// Also dropped from the tracked list so dispose does not unsubscribe it a second time.
		masterController.removeMasterControllerUpdateEventListener(this);
		this.subscribedMasterControllers.remove(masterController);
	}

}
