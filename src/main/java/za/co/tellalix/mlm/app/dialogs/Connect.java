/*
 * Shows a modal dialog that picks how the master controller is reached (UDP, USB, MSTP or TCP/IP,
 * one tab each) and connects or disconnects the workspace's current open section. The constructor
 * builds the tabs and buttons. `init` then registers the dialog with the shared `Workspace`
 * singleton and its live network, and creates a two-second timer that re-enables the connect
 * button. `initControls` copies the workspace's remembered per-type addresses into the fields.
 * `doConnectDisconnect` writes the chosen address back into the section and workspace, opens or
 * closes the section and saves the project. Master controller state events are run on the Swing
 * event thread, where they relabel the button and lock the tabs to the active connection type.
 */
package za.co.tellalix.mlm.app.dialogs;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.MasterControllerState;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventProjectChange;
import za.co.tellalix.tools.LharFormatter;
import za.co.tellalix.tools.LharIp;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

/**
 * Modal connection dialog that listens to three sources: workspace updates, network controller
 * add/remove events, and state changes of each master controller.
 */
@SuppressWarnings("serial")
public class Connect extends javax.swing.JDialog
                            implements WorkspaceUpdateEventListener, 
                            					Network.NetworkUpdateEventListener,
                                                MasterController.MasterControllerUpdateEventListener {
    /**
     * One logger shared by all instances of this dialog.
     */
    private static LharLogger logger = new LharLogger(Connect.class);
    /**
     * Tab order is fixed at UDP 0, USB 1, MSTP 2 and TCP/IP 3. `doConnectDisconnect` and
     * `masterControllerUpdateEvent` address tabs by these indexes.
     */
    private JTabbedPane tpConnectionTypes;

    /**
     * Reads the static `Workspace.workspace` field on every call rather than caching it, so a
     * replaced workspace instance is picked up.
     */
    private Workspace getWorkspace() {
        return Workspace.workspace;
    }
    
    private JPanel panelTCPIP;
    private JPanel panelUSB;
    private JLabel lblNewLabel;
    private JTextField tfTcpAddress;
    private JLabel label;
    private JLabel lblPort;
    private JFormattedTextField tffTcpPort;
    private JButton btnCancel;
    private JButton btnConnectDisconnect;
    /**
     * Parent frame and popup flag as passed to the constructor.
     */
    private JFrame ptrParentFrame;
    private Boolean ptrShowPopups;
    private JLabel lblSerialNumber;


    private JFormattedTextField tffSerialNumber;

    private JPanel panelUdp;

    private JLabel label_1;

    private JLabel label_2;

    private JTextField tfUdpAddress;

    private JLabel label_3;

    private JFormattedTextField tffUdpPort;

    private JLabel lblExample;
    
    /**
     * Created in `init` and null until then, so `doConnectDisconnect` needs `init` to have run
     * first.
     */
    private Timer timerPreventTbtnConnectDoubleClick = null;
    private JPanel panelMstp;
    private JLabel lblMstpName;
    /**
     * Despite its name this is a plain `JTextField`. It is disabled and only displays a fixed
     * message on the MSTP tab.
     */
    private JTextField formattedTextField;
    private JLabel lblAutoDetect;
    
    /**
     * Passing true to the `JDialog` constructor makes the dialog modal over the parent frame. All
     * controls are built here, and `init` runs last so the listeners see fully built controls.
     */
    public Connect(JFrame ParentFrame, Boolean ShowPopups) {
    	super(ParentFrame, true);
    	
    	setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowActivated(java.awt.event.WindowEvent e) {
                thisWindowActivated(e);
            }
        });

        ptrParentFrame = ParentFrame;
        ptrShowPopups = ShowPopups;
        
        setTitle(Messages.getString("Connect.this.title")); //$NON-NLS-1$
    	// Closing only hides the dialog, so the same instance and its registered listeners survive
    	// and `showNow` can show it again.
    	setDefaultCloseOperation(javax.swing.JDialog.HIDE_ON_CLOSE);

        setBounds(100, 100, 449, 178);
        
        tpConnectionTypes = new JTabbedPane(JTabbedPane.TOP);
        
        panelUdp = new JPanel();
        // The first tab added, so UDP is index 0.
        tpConnectionTypes.addTab("UDP", null, panelUdp, null);
        GridBagLayout gbl_panelUdp = new GridBagLayout();
        gbl_panelUdp.columnWidths = new int[]{30, 50, 100, 200};
        gbl_panelUdp.rowHeights = new int[]{0, 0, 0, 0};
        gbl_panelUdp.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
        gbl_panelUdp.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
        panelUdp.setLayout(gbl_panelUdp);
        
        // An empty label in row 0 that acts as a spacer above the address row.
        label_1 = new JLabel("");
        GridBagConstraints gbc_label_1 = new GridBagConstraints();
        gbc_label_1.fill = GridBagConstraints.VERTICAL;
        gbc_label_1.anchor = GridBagConstraints.WEST;
        gbc_label_1.insets = new Insets(0, 0, 5, 0);
        gbc_label_1.gridx = 1;
        gbc_label_1.gridy = 0;
        panelUdp.add(label_1, gbc_label_1);
        
        label_2 = new JLabel(Messages.getString("Connect.label_2.text")); //$NON-NLS-1$
        GridBagConstraints gbc_label_2 = new GridBagConstraints();
        gbc_label_2.anchor = GridBagConstraints.EAST;
        gbc_label_2.insets = new Insets(0, 0, 5, 5);
        gbc_label_2.gridx = 0;
        gbc_label_2.gridy = 1;
        panelUdp.add(label_2, gbc_label_2);
        
        tfUdpAddress = new JTextField();
        tfUdpAddress.setText((String) null);
        tfUdpAddress.setColumns(10);
        GridBagConstraints gbc_tfUdpAddress = new GridBagConstraints();
        gbc_tfUdpAddress.gridwidth = 2;
        gbc_tfUdpAddress.fill = GridBagConstraints.HORIZONTAL;
        gbc_tfUdpAddress.insets = new Insets(0, 0, 5, 0);
        gbc_tfUdpAddress.gridx = 1;
        gbc_tfUdpAddress.gridy = 1;
        panelUdp.add(tfUdpAddress, gbc_tfUdpAddress);
        
        label_3 = new JLabel(Messages.getString("Connect.label_3.text")); //$NON-NLS-1$
        GridBagConstraints gbc_label_3 = new GridBagConstraints();
        gbc_label_3.fill = GridBagConstraints.VERTICAL;
        gbc_label_3.anchor = GridBagConstraints.EAST;
        gbc_label_3.insets = new Insets(0, 0, 0, 5);
        gbc_label_3.gridx = 0;
        gbc_label_3.gridy = 2;
        panelUdp.add(label_3, gbc_label_3);
        
        // Built with no format, so the port is kept as free text and passed on unchanged to
        // `DeviceAddress`.
        tffUdpPort = new JFormattedTextField((java.text.Format) null);
        tffUdpPort.setText((String) null);
        tffUdpPort.setColumns(10);
        GridBagConstraints gbc_tffUdpPort = new GridBagConstraints();
        gbc_tffUdpPort.fill = GridBagConstraints.HORIZONTAL;
        gbc_tffUdpPort.gridx = 1;
        gbc_tffUdpPort.gridy = 2;
        panelUdp.add(tffUdpPort, gbc_tffUdpPort);
        
        panelUSB = new JPanel();
        // Second tab, so USB is index 1.
        tpConnectionTypes.addTab("USB", null, panelUSB, null);
        GridBagLayout gbl_panelUSB = new GridBagLayout();
        gbl_panelUSB.columnWidths = new int[]{0, 0, 0};
        gbl_panelUSB.rowHeights = new int[]{0, 0, 0};
        gbl_panelUSB.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
        gbl_panelUSB.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
        panelUSB.setLayout(gbl_panelUSB);
        
        lblSerialNumber = new JLabel(Messages.getString("Connect.lblSerialNumber.text")); //$NON-NLS-1$
        GridBagConstraints gbc_lblSerialNumber = new GridBagConstraints();
        gbc_lblSerialNumber.insets = new Insets(0, 0, 5, 5);
        gbc_lblSerialNumber.anchor = GridBagConstraints.EAST;
        gbc_lblSerialNumber.gridx = 0;
        gbc_lblSerialNumber.gridy = 0;
        panelUSB.add(lblSerialNumber, gbc_lblSerialNumber);
        
        // The serial number input is restricted by the formatter that
        // `LharFormatter.createFormatter` builds from this pattern.
        tffSerialNumber = new JFormattedTextField(LharFormatter.createFormatter("########")); //$NON-NLS-1$
        GridBagConstraints gbc_tffSerialNumber = new GridBagConstraints();
        gbc_tffSerialNumber.insets = new Insets(0, 0, 5, 0);
        gbc_tffSerialNumber.fill = GridBagConstraints.HORIZONTAL;
        gbc_tffSerialNumber.gridx = 1;
        gbc_tffSerialNumber.gridy = 0;
        panelUSB.add(tffSerialNumber, gbc_tffSerialNumber);
        
        lblExample = new JLabel(Messages.getString("Connect.lblExample.text")); //$NON-NLS-1$
        lblExample.setForeground(Color.GRAY);
        GridBagConstraints gbc_lblExample = new GridBagConstraints();
        gbc_lblExample.anchor = GridBagConstraints.WEST;
        gbc_lblExample.gridx = 1;
        gbc_lblExample.gridy = 1;
        panelUSB.add(lblExample, gbc_lblExample);
        
        // Created here but added as a tab only after MSTP. This puts TCP/IP at index 3, the index
        // `configureGuiOnWorkspaceSettingChange` removes and re-adds.
        panelTCPIP = new JPanel();
        panelTCPIP.setVisible(true);
        
        panelMstp = new JPanel();
        // Third tab, so MSTP is index 2. MSTP has no address fields, only a fixed note.
        tpConnectionTypes.addTab("MSTP", null, panelMstp, null);
        GridBagLayout gbl_panelMstp = new GridBagLayout();
        gbl_panelMstp.columnWidths = new int[]{0, 0, 0};
        gbl_panelMstp.rowHeights = new int[]{0, 0, 0};
        gbl_panelMstp.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
        gbl_panelMstp.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
        panelMstp.setLayout(gbl_panelMstp);
        
        lblMstpName = new JLabel(Messages.getString("Connect.lblMstpName.text")); //$NON-NLS-1$
        GridBagConstraints gbc_lblMstpName = new GridBagConstraints();
        gbc_lblMstpName.anchor = GridBagConstraints.EAST;
        gbc_lblMstpName.insets = new Insets(0, 0, 5, 5);
        gbc_lblMstpName.gridx = 0;
        gbc_lblMstpName.gridy = 0;
        panelMstp.add(lblMstpName, gbc_lblMstpName);
        
        // The constructor text is replaced two lines below by the localised message.
        formattedTextField = new JTextField("New label");
        formattedTextField.setEnabled(false);
        formattedTextField.setText(Messages.getString("Connect.formattedTextField.text")); //$NON-NLS-1$
        GridBagConstraints gbc_formattedTextField = new GridBagConstraints();
        gbc_formattedTextField.fill = GridBagConstraints.HORIZONTAL;
        gbc_formattedTextField.insets = new Insets(0, 0, 5, 0);
        gbc_formattedTextField.gridx = 1;
        gbc_formattedTextField.gridy = 0;
        panelMstp.add(formattedTextField, gbc_formattedTextField);
        
        lblAutoDetect = new JLabel(Messages.getString("Connect.lblAutoDetect.text")); //$NON-NLS-1$
        lblAutoDetect.setForeground(Color.GRAY);
        GridBagConstraints gbc_lblAutoDetect = new GridBagConstraints();
        gbc_lblAutoDetect.anchor = GridBagConstraints.WEST;
        gbc_lblAutoDetect.gridx = 1;
        gbc_lblAutoDetect.gridy = 1;
        panelMstp.add(lblAutoDetect, gbc_lblAutoDetect);
        // Added last so it sits at index 3. It may be removed again at once when `init` checks
        // whether the TCP option is available.
        tpConnectionTypes.addTab("TCP/IP", null, panelTCPIP, null);
        
        GridBagLayout gbl_panelTCPIP = new GridBagLayout();
        gbl_panelTCPIP.rowHeights = new int[]{0, 0, 0, 0};
        gbl_panelTCPIP.columnWeights = new double[]{0.0, 1.0};
        gbl_panelTCPIP.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
        panelTCPIP.setLayout(gbl_panelTCPIP);

        label = new JLabel("");
        GridBagConstraints gbc_label = new GridBagConstraints();
        gbc_label.anchor = GridBagConstraints.WEST;
        gbc_label.fill = GridBagConstraints.VERTICAL;
        gbc_label.insets = new Insets(0, 0, 5, 0);
        gbc_label.gridx = 1;
        gbc_label.gridy = 0;
        panelTCPIP.add(label, gbc_label);

        lblNewLabel = new JLabel(Messages.getString("Connect.lblNewLabel.text")); //$NON-NLS-1$
        GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
        gbc_lblNewLabel.anchor = GridBagConstraints.EAST;
        gbc_lblNewLabel.insets = new Insets(0, 0, 5, 5);
        gbc_lblNewLabel.gridx = 0;
        gbc_lblNewLabel.gridy = 1;
        panelTCPIP.add(lblNewLabel, gbc_lblNewLabel);

        tfTcpAddress = new JTextField();

        GridBagConstraints gbc_tfTcpAddress = new GridBagConstraints();
        gbc_tfTcpAddress.anchor = GridBagConstraints.WEST;
        gbc_tfTcpAddress.insets = new Insets(0, 0, 5, 0);
        gbc_tfTcpAddress.gridx = 1;
        gbc_tfTcpAddress.gridy = 1;
        panelTCPIP.add(tfTcpAddress, gbc_tfTcpAddress);
        tfTcpAddress.setColumns(10);

        lblPort = new JLabel(Messages.getString("Connect.lblPort.text")); //$NON-NLS-1$
        GridBagConstraints gbc_lblPort = new GridBagConstraints();
        gbc_lblPort.anchor = GridBagConstraints.EAST;
        gbc_lblPort.fill = GridBagConstraints.VERTICAL;
        gbc_lblPort.insets = new Insets(0, 0, 0, 5);
        gbc_lblPort.gridx = 0;
        gbc_lblPort.gridy = 2;
        panelTCPIP.add(lblPort, gbc_lblPort);

        // Parses the port as a plain integer with no grouping. `doConnectDisconnect` reads
        // `getText()`, though, so the typed text is used as is rather than the parsed value.
        tffTcpPort = new JFormattedTextField(new MessageFormat("{0,number,#}"));
        tffTcpPort.setColumns(10);
        GridBagConstraints gbc_tffTCPIPPort = new GridBagConstraints();
        gbc_tffTCPIPPort.anchor = GridBagConstraints.WEST;
        gbc_tffTCPIPPort.gridx = 1;
        gbc_tffTCPIPPort.gridy = 2;
        panelTCPIP.add(tffTcpPort, gbc_tffTCPIPPort);

        btnCancel = new JButton(Messages.getString("Connect.btnCancel.text")); //$NON-NLS-1$
        // Gives the cancel button the Alt+A keyboard mnemonic.
        btnCancel.setMnemonic('A');
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                btnCancelActionPerformed(e);
            }
        });

        btnConnectDisconnect = new JButton(Messages.getString("Connect.btnConnectDisconnect.text")); //$NON-NLS-1$
        btnConnectDisconnect.setMnemonic('C');
        // Any click goes through `doConnectDisconnect`, which both connects and disconnects
        // depending on the button label.
        btnConnectDisconnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                btnConnectDisconnectActionPerformed(e);
            }
        });
        // The tab pane has a fixed size of 437 by 97. Below it, the connect and cancel buttons are
        // right-aligned on a shared baseline.
        GroupLayout groupLayout = new GroupLayout(getContentPane());
        groupLayout.setHorizontalGroup(
        	groupLayout.createParallelGroup(Alignment.LEADING)
        		.addComponent(tpConnectionTypes, GroupLayout.PREFERRED_SIZE, 437, GroupLayout.PREFERRED_SIZE)
        		.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
        			.addContainerGap(223, Short.MAX_VALUE)
        			.addComponent(btnConnectDisconnect)
        			.addPreferredGap(ComponentPlacement.RELATED)
        			.addComponent(btnCancel)
        			.addContainerGap())
        );
        groupLayout.setVerticalGroup(
        	groupLayout.createParallelGroup(Alignment.LEADING)
        		.addGroup(groupLayout.createSequentialGroup()
        			.addComponent(tpConnectionTypes, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
        			.addPreferredGap(ComponentPlacement.UNRELATED)
        			.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
        				.addComponent(btnCancel)
        				.addComponent(btnConnectDisconnect))
        			.addContainerGap(102, Short.MAX_VALUE))
        );
        getContentPane().setLayout(groupLayout);
        
        // After a click has placed the caret, the release moves it back to position 0 so input
        // always starts at the first character. `mouseClicked` is left empty on purpose.
        tffSerialNumber.addMouseListener(new MouseAdapter() {
        	@Override
        	public void mouseClicked(MouseEvent e) {
        	}
        	@Override
        	public void mouseReleased(MouseEvent e) {
        		textFieldMouseClicked(e);
        	}
        });

        // Runs the setup that needs fully built controls: default button, tab set, field values
        // and listener registration.
        init(ParentFrame);
    }


    /**
     * The order matters. The TCP tab must be added or removed before `initControls` selects tabs.
     * The dialog must exist fully before it registers with the workspace and network. The timer is
     * created last.
     */
    private void init(JFrame ParentFrame) {
        // Pressing Enter anywhere in the dialog triggers connect/disconnect.
        getRootPane().setDefaultButton(btnConnectDisconnect);

        setLocationRelativeTo(ParentFrame);

        configureGuiOnWorkspaceSettingChange();

        // False means no default project or section is created yet; `showNow` later passes true.
        initControls(false);
        
        getWorkspace().addWorkspaceListener(this);
        // Subscribes to controller add/remove on the current live network. `fixNetworkListeners`
        // moves this subscription when the live network changes.
        getWorkspace().liveNetwork.addNetworkListener(this);

		// A `Swing Timer` repeats by default. Its handler stops it on the first tick, so it fires
		// once, 2000 ms after `start`.
		timerPreventTbtnConnectDoubleClick = new Timer(2000, new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ex) {
				timerPreventTbtnConnectDoubleClick_ActionPerformed();
			}
		});
    }

	/**
	 * Runs on the event thread two seconds after a connect/disconnect click. It stops the timer
	 * and makes the button clickable again.
	 */
	protected void timerPreventTbtnConnectDoubleClick_ActionPerformed() {
		timerPreventTbtnConnectDoubleClick.stop();
		btnConnectDisconnect.setEnabled(true);
	}
    /**
     * Fills the dialog from workspace state. It first gets or, when `CreateIfNull` is true,
     * creates the default connect project and section. It then selects the tab of the open
     * section's connection type and loads every tab's fields from the remembered addresses.
     */
    private void initControls(boolean CreateIfNull) {
        logger.writeInfo();
        int count = 3;
        Ref status = new Ref(null);
        
        // A null result means no project or section is available. The status gets the `Connect.22`
        // message when the workspace left it null or empty, and the tool is closed through
        // `sextCloseMlmTool(false)` before any field is touched.
        if(getWorkspace().createDefaultConnectProjectAndSection(CreateIfNull,status) == null) {
            if(status.get() == null || ((String)status.get()).equals("")) {
                status.set(Messages.getString("Connect.22")); //$NON-NLS-1$
            }
            getWorkspace().sextCloseMlmTool(false);
            return;
        }

        // Select the tab matching the open section's connection type.
        Section section = getWorkspace().gextCurrentOpenSection();
        // With no open section, the selected tab stays as it is, but the fields below are still
        // filled from the remembered addresses.
        if (section != null) {
        	DeviceAddress addr = section.masterControllerAddress;
        	// There is no MSTP branch here. An MSTP section keeps the current tab, and its address
        	// is not copied into any remembered slot.
        	if (addr.connectionType == ConnectionType.UDP) {
                tpConnectionTypes.setSelectedComponent(panelUdp);
                // Copying the section address into the remembered slot makes the field fill below
                // show the section's own address for its type.
                getWorkspace().connectUdpAddress = 
                		getWorkspace().gextCurrentOpenSection().masterControllerAddress;
        	}
        	if (addr.connectionType == ConnectionType.USB) {
        		tpConnectionTypes.setSelectedComponent(panelUSB);
        		getWorkspace().connectUsbAddress = 
        				getWorkspace().gextCurrentOpenSection().masterControllerAddress;
        	}
        	if (addr.connectionType == ConnectionType.TCP) {
        		tpConnectionTypes.setSelectedComponent(panelTCPIP);
        		getWorkspace().connectTcpAddress = 
        				getWorkspace().gextCurrentOpenSection().masterControllerAddress;
        	}
        
        }
        
        // Requires all three remembered addresses (UDP, TCP, USB) to be non-null. Each tab shows
        // its own remembered value, whichever tab is selected.
        tfUdpAddress.setText(getWorkspace().connectUdpAddress.getAddress());
        tffUdpPort.setText(getWorkspace().connectUdpAddress.getPortStr());
        tfTcpAddress.setText(getWorkspace().connectTcpAddress.getAddress());
        tffTcpPort.setText(getWorkspace().connectTcpAddress.getPortStr());
        String SerialStr = getWorkspace().connectUsbAddress.getAddress();
        tffSerialNumber.setText(SerialStr);

        // Re-lays out and repaints so changes to tabs and text made outside the normal event flow
        // show at once.
        getContentPane().validate();
        getContentPane().repaint();
    }


    /**
     * Deferred to the event thread. It refreshes the controls, creating the default project and
     * section when missing. The dialog is shown only when the workspace's project view is
     * disabled; otherwise it is refreshed but stays hidden.
     */
    public void showNow() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                logger.writeInfo();
                initControls(true);
                
                if (!getWorkspace().isShowProjectViewEnabled) {
                    setVisible(true);
                }
            }
        });
    }


    /**
     * Only hides the dialog; listeners and field contents are kept.
     */
    public void hide1() {
        setVisible(false);
    }


    /**
     * Cancel hides the dialog without touching the section, the workspace addresses or the
     * project.
     */
    protected void btnCancelActionPerformed(ActionEvent e) {
        setVisible(false);
    }


    /**
     * Either connects or disconnects, depending on the button label. On connect, the selected
     * tab's address is built and stored in the section and in the workspace's remembered address
     * for that type. The section is then opened and the project saved. The button label itself
     * changes only later, when `masterControllerUpdateEvent` reports the new state.
     */
    public void doConnectDisconnect() {
		// Temporarily disable the connect button to prevent double-clicking.
    	timerPreventTbtnConnectDoubleClick.start();
		// The timer is started before any validation, so even when a check below returns early the
		// button comes back after two seconds.
		btnConnectDisconnect.setEnabled(false);

        Ref status = new Ref(null);

        // Unlike `initControls`, this always creates the defaults when missing and shows the
        // workspace's status message before closing the tool.
        if(getWorkspace().createDefaultConnectProjectAndSection(true,status)==null) {
            JOptionPane.showMessageDialog(this,status.get());

            getWorkspace().sextCloseMlmTool(false);
            return;
        }
        
        Section section = getWorkspace().gextCurrentOpenSection();
        
        // The index, not the component, decides the branch, so it depends on the fixed
        // UDP/USB/MSTP/TCP tab order.
        int tabNo = tpConnectionTypes.getSelectedIndex();
        
        // The button shows the `Connect.23` text while a connect is possible. Any other label
        // means the click disconnects.
        if (btnConnectDisconnect.getText().equals(Messages.getString("Connect.23"))) { //$NON-NLS-1$
        	/*************************************************************
        	 * Connect action
        	 ************************************************************/
        	if (tabNo == 0) {
        		// Only the UDP address goes through `LharIp.validIP`. An invalid entry shows the
        		// `Connect.24` message and nothing is stored.
        		if (!LharIp.validIP(tfUdpAddress.getText())) {
        			JOptionPane.showMessageDialog(Connect.this, Messages.getString("Connect.24")); //$NON-NLS-1$
        			return;
        		}
        		// The port goes in as the raw field text.
        		DeviceAddress addr = new DeviceAddress(ConnectionType.UDP, 
        				tfUdpAddress.getText(), tffUdpPort.getText());
        		// The section gets the address before `openSection`, so the open uses the new
        		// address. The project is saved afterwards so the choice persists.
        		section.masterControllerAddress = addr;
        		getWorkspace().connectUdpAddress = addr;
        		getWorkspace().openSection(true, section);
        		getWorkspace().project.save(false);
        	} else if (tabNo == 1) {
        		// Only an exactly empty serial number is rejected here; any other text reaches
        		// `DeviceAddress`.
        		if(tffSerialNumber.getText().equals("")) {  //$NON-NLS-1$
        			JOptionPane.showMessageDialog(Connect.this, Messages.getString("Connect.26")); //$NON-NLS-1$
        			return;
        		}
        		// The single-string constructor builds the USB address, which also becomes the
        		// remembered USB address.
        		DeviceAddress addr = new DeviceAddress(tffSerialNumber.getText());
        		section.masterControllerAddress = addr;
        		getWorkspace().connectUsbAddress = addr;
        		getWorkspace().openSection(true, section);
        		getWorkspace().project.save(false);
        	} else if (tabNo == 2) {
        		// The MSTP address is built from a flag alone and, unlike the other types, is not
        		// stored as a remembered workspace address.
        		DeviceAddress addr = new DeviceAddress(true);
        		section.masterControllerAddress = addr;
        		getWorkspace().openSection(true, section);
        		getWorkspace().project.save(false);
        	} else if (tabNo == 3) {
        		// The TCP address is built from the raw field texts with no IP check, then stored
        		// like UDP.
        		DeviceAddress addr = new DeviceAddress(ConnectionType.TCP, 
        				tfTcpAddress.getText(), tffTcpPort.getText());
        		section.masterControllerAddress = addr;
        		getWorkspace().connectTcpAddress = addr;
        		getWorkspace().openSection(true, section);
        		getWorkspace().project.save(false);
        	}
        } else {
        	/*************************************************************
        	 * Disconnect action
        	 ************************************************************/
        	getWorkspace().closeSection(section, false);
        	// Saves the project after closing the section, so the closed state is written to disk.
        	getWorkspace().project.save(false);
        }
    }


    /**
     * The button handler simply delegates, so the same logic can also be called directly through
     * the public `doConnectDisconnect`.
     */
    protected void btnConnectDisconnectActionPerformed(ActionEvent e) {
    	doConnectDisconnect();

        return;
    }


    /**
     * Empty window-activation hook wired up in the constructor.
     */
    protected void thisWindowActivated(java.awt.event.WindowEvent e) {
    }


    /**
     * Keeps the TCP/IP tab in step with the workspace option, judged by the tab count. For
     * example, with the option on and 3 tabs, TCP/IP is appended as index 3; with the option off
     * and 4 tabs, index 3 is removed. Any other count is left as it is.
     */
    private void configureGuiOnWorkspaceSettingChange() {
        if (getWorkspace().getIsTcpOptionAvailable()) {
        	if (tpConnectionTypes.getTabCount() == 3) {
                tpConnectionTypes.addTab("TCP/IP", null, panelTCPIP, null);
        	}
        } else {
        	if (tpConnectionTypes.getTabCount() == 4) {
        		tpConnectionTypes.removeTabAt(3);
        	}
        }
    }


    /**
     * Handles only project-change events, casting the payload to
     * `WorkspaceUpdateEventProjectChange`. Its `subAction` selects the reaction.
     */
    public void workspaceUpdateEvent(
            WorkspaceAction action, Object o)
    {
        // `PROJECT_CHANGE` is read as a flag on the action instance, not compared as a constant.
        if (action.PROJECT_CHANGE) {
            WorkspaceUpdateEventProjectChange obj = (WorkspaceUpdateEventProjectChange)o;

            switch (obj.subAction) {
                case GuiSettingChanged:
                    configureGuiOnWorkspaceSettingChange();
                    break;
                case LiveNetworkChange:
                    // Moves the network subscription so controller add/remove events keep arriving
                    // from the new live network.
                    fixNetworkListeners(obj.curLiveNetwork, obj.newLiveNetwork);
                    break;
                case ShowProjectViewEnableDisable:
                    // When the flag is false, this makes sure the default project and section
                    // exist, creating them if needed. On failure it shows the status and closes
                    // the tool, as `doConnectDisconnect` does.
                    if (obj.doSomething == false) {
                
		                Ref status = new Ref(null);
		
		                if(getWorkspace().createDefaultConnectProjectAndSection(true,status)==null) {
		                    JOptionPane.showMessageDialog(this,status.get());
		
		                    getWorkspace().sextCloseMlmTool(false);
		                    return;
		                }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives master controller state changes. `changedState` holds the flags that changed and
     * `newState` the resulting values. Logging happens on the calling thread; all GUI work is
     * handed to the event thread.
     */
    public void masterControllerUpdateEvent(
            final MasterControllerState changedState,
            final MasterControllerState newState,
            Object ptr,
            MasterController masterController)
    {
        // Pure activity changes are not logged; every other change logs both state objects.
        if(!changedState.activity)
        {
            String str = String.format( 
            		Messages.getString("Connect.1") + "=%s, " +
            		Messages.getString("Connect.5") + "=%s",
            		changedState,
            		newState);
            logger.writeInfo(str);
        }

        try {
            // `invokeAndWait` blocks the caller until the GUI update is done, so updates are
            // applied in the order the events arrive.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        // Only a change of the connected flag that is not part of a connecting
                        // transition affects the GUI.
                        if (changedState.connecting == false)
                        {
                            if (changedState.connected == true)
                            {
                            	// On connect, only the active type's tab stays enabled, the button
                            	// gets the `Connect.29` text and the dialog hides. On disconnect,
                            	// the `Connect.30` text is set and every tab is enabled again.
                            	if (newState.connected) {
                            		// Only the tab of the active connection type stays enabled.
                            		if (getWorkspace().gextCurrentOpenSection() != null) {
                            			if (getWorkspace().gextCurrentOpenSection().masterControllerAddress.connectionType == ConnectionType.UDP) {
            		            			tpConnectionTypes.setEnabledAt(0, true);
            		            			tpConnectionTypes.setEnabledAt(1, false);
            		            			tpConnectionTypes.setEnabledAt(2, false);
            		            			// Index 3 is touched only when the TCP option is on,
            		            			// since only then does the TCP/IP tab exist.
            		            			if (getWorkspace().getIsTcpOptionAvailable()) {
            		            				tpConnectionTypes.setEnabledAt(3, false);
            		            			}
                            			} else if (getWorkspace().gextCurrentOpenSection().masterControllerAddress.connectionType == ConnectionType.USB) {
            		            			tpConnectionTypes.setEnabledAt(0, false);
            		            			tpConnectionTypes.setEnabledAt(1, true);
            		            			tpConnectionTypes.setEnabledAt(2, false);
            		            			if (getWorkspace().getIsTcpOptionAvailable()) {
            		            				tpConnectionTypes.setEnabledAt(3, false);
            		            			}
                            			} else if (getWorkspace().gextCurrentOpenSection().masterControllerAddress.connectionType == ConnectionType.MSTP) {
            		            			tpConnectionTypes.setEnabledAt(0, false);
            		            			tpConnectionTypes.setEnabledAt(1, false);
            		            			tpConnectionTypes.setEnabledAt(2, true);
            		            			if (getWorkspace().getIsTcpOptionAvailable()) {
            		            				tpConnectionTypes.setEnabledAt(3, false);
            		            			}
            		            		}
                            			// This is a separate `if`, but a section has a single
                            			// connection type, so only one branch applies.
                            			if (getWorkspace().gextCurrentOpenSection().masterControllerAddress.connectionType == ConnectionType.TCP) {
            		            			tpConnectionTypes.setEnabledAt(0, false);
            		            			tpConnectionTypes.setEnabledAt(1, false);
            		            			tpConnectionTypes.setEnabledAt(2, false);
            		            			if (getWorkspace().getIsTcpOptionAvailable()) {
            		            				tpConnectionTypes.setEnabledAt(3, true);
            		            			}

            		            		}
                            		}
	            	            	btnConnectDisconnect.setText(Messages.getString("Connect.29")); //$NON-NLS-1$
	            	            	setVisible(false);
                            	} else {
                            		btnConnectDisconnect.setText(Messages.getString("Connect.30")); //$NON-NLS-1$
                            		tpConnectionTypes.setEnabledAt(0, true);
                            		tpConnectionTypes.setEnabledAt(1, true);
                            		tpConnectionTypes.setEnabledAt(2, true);
                            		if (getWorkspace().getIsTcpOptionAvailable()) {
                            			tpConnectionTypes.setEnabledAt(3, true);
                            		}
                            	}
                            } else {
                                if(changedState.initDone ||
                                   changedState.syncing ||
                                   changedState.saving ||
                                   !changedState.routingTableReceived)
                                {
                                    if(!newState.routingTableReceived)
                                    {
                                        
                                    }
                                }
                            }
                        }

                        if(changedState.errorDetected)
                        {
                            
                        }

                        if(changedState.resetDetected)
                        {
                            
                        }
                    } catch(Exception e) {
                    	// Errors inside the GUI update are printed and swallowed, so one bad event
                    	// cannot stop later ones.
                    	e.printStackTrace();
                    }
                }
            });
        } catch(Exception e) {
        	// Catches failures of `invokeAndWait` itself, such as an interrupted wait.
        	logger.writeSevere("State update error.", e);
        }
        
    }


	/**
	 * Subscribes to each new controller so its state changes reach `masterControllerUpdateEvent`.
	 */
	public void networkUpdateEventMasterControllerAdded(
            MasterController masterController)
    {
        masterController.addMasterControllerUpdateEventListener(this);
    }


    /**
     * Unsubscribes from a removed controller so its later events no longer reach this dialog.
     */
    public void networkUpdateEventMasterControllerRemoved(
            MasterController masterController)
    {
        masterController.removeMasterControllerUpdateEventListener(this);
    }

	/**
	 * Network-wide state updates are received but ignored.
	 */
	public void networkUpdateEvent(MasterController.State state) {
	}


    public void dispose() {
        super.dispose();
    }

    /**
     * Both networks must be non-null. The dialog leaves the old network's listeners before joining
     * the new one.
     */
    private void fixNetworkListeners(
            Network oldNetwork, Network newNetwork)
    {
        oldNetwork.removeNetworkListener(this);
        newNetwork.addNetworkListener(this);
    }
    /**
     * Called on mouse release in the serial number field and puts the caret at the start of the
     * field.
     */
    protected void textFieldMouseClicked(MouseEvent e) {
    	tffSerialNumber.setCaretPosition(0);
    }

}
