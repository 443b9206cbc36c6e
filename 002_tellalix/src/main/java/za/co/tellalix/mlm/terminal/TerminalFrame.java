/*
 * Opens a Swing terminal window that talks to a device console over one of three transports:
 * Telnet to port 23 at the typed address, a serial port picked from the ports that RXTX reports,
 * or a USB connection. Each connect builds a new LharConsoleConnection and hands it the read-only
 * text area. Keys typed in that area and pasted clipboard text are sent through the connection.
 * The bottom panel's buttons send fixed command sequences or stream a chosen file. The single
 * consoleConnection field is the shared state: it is replaced on each connect and closed by
 * doDisconnect when the transport radio changes, the window closes or an IP change has been sent.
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
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;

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
import javax.swing.filechooser.FileFilter;

import za.co.tellalix.bacs.net.hw.mstp.LharConsoleConnection;
import za.co.tellalix.bacs.net.hw.mstp.WinUsbConsoleConnection;
import za.co.tellalix.bacs.net.hw.usb.LhaVirtualComPort;
import za.co.tellalix.tools.ConsoleTextArea;
import za.co.tellalix.tools.LharIp;

public class TerminalFrame extends JFrame implements ClipboardOwner{

    private JTextField masktextField;
    private JTextField iptextField;
    private JToggleButton tbtnLock;
    private JScrollPane scrollPane;
    private JComboBox cbPorts;
    private JToggleButton connectButton;
    protected String selectedPortName;
    protected CommPortIdentifier selectedPortIdentifier;
    /**
     * Stays null until the first connect attempt, and every action that uses it checks for that. A
     * closed connection is kept here until the next connect replaces it.
     */
    private LharConsoleConnection consoleConnection;
    private ConsoleTextArea taView;
    private ProgressMonitor monitor;
    private JPanel panelTop;
    private JRadioButton rbTelnet;
    private JRadioButton rbSerial;
    private JTextField tfIP;
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private JRadioButton rdbtnUsb;
    /**
     * Holds the address prefix that stands for "no address typed yet". It is shown in the IP field
     * at start and after an IP change, and the connect check compares against it.
     */
    private String defaultSubnetToUse = "192.168.0.";
    private JButton btnSendFile;
    
    /**
     * Create the frame.
     */
    public TerminalFrame(JFrame parent, int closeOperation, String ip, String defaultSubnetToUse) {
    	//Identify a default subnet to use (e.g 192.168.0.)
    	this.defaultSubnetToUse = defaultSubnetToUse;
        setDefaultCloseOperation(closeOperation);
    	setResizable(true);
        setTitle("Terminal Communication");
        // The location set here is later replaced by setLocationRelativeTo in init. The 800x600
        // minimum stops the window from shrinking below its starting size.
        setBounds(100, 100, 800, 600);
        setSize(new java.awt.Dimension(800, 600));
        setPreferredSize(new Dimension(800, 600));
        setMinimumSize(new Dimension(800, 600));

        panelTop = new JPanel();
        FlowLayout flowLayout = (FlowLayout) panelTop.getLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        getContentPane().add(panelTop, BorderLayout.NORTH);

        tbtnLock = new JToggleButton();
        panelTop.add(tbtnLock);
        tbtnLock.addActionListener(new java.awt.event.ActionListener() { 
            public void actionPerformed(java.awt.event.ActionEvent e) { 
                lockToggleButton_ActionPerformed(e);
            } 
        });
        tbtnLock.setText("Lock");
        
        rbTelnet = new JRadioButton("Telnet");
        buttonGroup.add(rbTelnet);
        rbTelnet.addActionListener(new java.awt.event.ActionListener() { 
            public void actionPerformed(java.awt.event.ActionEvent event) { 
                rbTelnetActionPerformed(event);
            } 
        });
        // Telnet is the starting transport, so fixGui in init shows the IP field and hides the
        // port list.
        rbTelnet.setSelected(true);
        panelTop.add(rbTelnet);
        
        rbSerial = new JRadioButton("Serial");
        // All three radio buttons share one handler, which calls fixGui. Any change of transport
        // therefore disconnects.
        rbSerial.addActionListener(new java.awt.event.ActionListener() { 
            public void actionPerformed(java.awt.event.ActionEvent event) { 
                rbTelnetActionPerformed(event);
            } 
        });
        buttonGroup.add(rbSerial);
        panelTop.add(rbSerial);
        
        rdbtnUsb = new JRadioButton("USB (MSTP)");
        rdbtnUsb.addActionListener(new java.awt.event.ActionListener() { 
            public void actionPerformed(java.awt.event.ActionEvent event) { 
                rbTelnetActionPerformed(event);
            } 
        });
        buttonGroup.add(rdbtnUsb);
        panelTop.add(rdbtnUsb);
        
        tfIP = new JTextField();
        panelTop.add(tfIP);
        tfIP.setColumns(10);

        cbPorts = new JComboBox();
        panelTop.add(cbPorts);
        cbPorts.setModel(new DefaultComboBoxModel(new String[] {}));
        cbPorts.setComponentPopupMenu(null);
        cbPorts.setMaximumRowCount(5);
        // The port list is rebuilt every time the combo box gains focus, so a port attached after
        // the window opened shows up without reopening it.
        cbPorts.addFocusListener(new java.awt.event.FocusAdapter() { 
            public void focusGained(java.awt.event.FocusEvent e) { 
                populatePorts(true);
            } 
        });

        connectButton = new JToggleButton();
        panelTop.add(connectButton);
        connectButton.addActionListener(new java.awt.event.ActionListener() { 
            public void actionPerformed(java.awt.event.ActionEvent e) { 
                btnConnectDisconnect_ActionPerformed(e);
            } 
        });
        connectButton.setText("Connect");

        scrollPane = new JScrollPane();
        scrollPane.setAutoscrolls(true);
        getContentPane().add(scrollPane);

        taView = new ConsoleTextArea();
        taView.setFont(new Font("Monospaced", Font.PLAIN, 12));
        taView.addFocusListener(new java.awt.event.FocusAdapter() { 
            public void focusGained(java.awt.event.FocusEvent e) { 
                inTextArea_FocusGained(e);
            } 
            public void focusLost(java.awt.event.FocusEvent e) { 
                inTextArea_FocusLost(e);
            } 
        });
        taView.setDropMode(DropMode.INSERT);
        taView.addKeyListener(new java.awt.event.KeyListener() { 
            public void keyPressed(java.awt.event.KeyEvent e) { 
                inTextArea_keyPressed(e);
            } 
            public void keyReleased(java.awt.event.KeyEvent e) { 
                inTextArea_keyReleased(e);
            } 
            public void keyTyped(java.awt.event.KeyEvent e) { 
                inTextArea_keyTyped(e);
            } 
        });
        // The area is read-only so typed keys do not go into the document. The key listener
        // forwards them to the device instead.
        taView.setEditable(false);
        taView.addMouseListener(new PopupListener());
        scrollPane.setViewportView(taView);
        // Fills the port list once at startup so a serial port can be chosen before the combo box
        // has ever had focus.
        populatePorts(false);
        
        JPanel panel = new JPanel();
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.rowHeights = new int[4];
		gbl_panel.columnWidths = new int[3];
		panel.setLayout(gbl_panel);
        getContentPane().add(panel, BorderLayout.SOUTH);
        
        JLabel mcuChangesLabel = new JLabel();
        mcuChangesLabel.setText("Mcu Changes");
        GridBagConstraints gbc_mcuChangesLabel = new GridBagConstraints();
        gbc_mcuChangesLabel.insets = new Insets(0, 0, 5, 5);
        gbc_mcuChangesLabel.fill = GridBagConstraints.BOTH;
        gbc_mcuChangesLabel.gridx = 1;
        gbc_mcuChangesLabel.gridy = 0;
        panel.add(mcuChangesLabel,gbc_mcuChangesLabel);
        
        JButton btnShowConfig = new JButton();
        btnShowConfig.addActionListener(new java.awt.event.ActionListener() { 
            public void actionPerformed(java.awt.event.ActionEvent e) { 
            	btnShowConfig_ActionPerformed();
            } 
        });
        btnShowConfig.setText("show_config");
        GridBagConstraints gbc_btnShowConfig = new GridBagConstraints();
        gbc_btnShowConfig.fill = GridBagConstraints.BOTH;
        gbc_btnShowConfig.gridx = 1;
        gbc_btnShowConfig.gridy = 1;
        gbc_btnShowConfig.insets = new Insets(0, 5, 5, 5);
        panel.add(btnShowConfig,gbc_btnShowConfig);
        
        btnSendFile = new JButton();
        btnSendFile.addActionListener(new java.awt.event.ActionListener() { 
            public void actionPerformed(java.awt.event.ActionEvent e) { 
            	btnSendFile_ActionPerformed();
            } 
        });
        btnSendFile.setText("Send File");
        GridBagConstraints gbc_btnSendFile = new GridBagConstraints();
        gbc_btnSendFile.insets = new Insets(0, 0, 5, 0);
        gbc_btnSendFile.gridy = 1;
        gbc_btnSendFile.gridx = 2;
        panel.add(btnSendFile,gbc_btnSendFile);
        
        JButton btnSetIp = new JButton();
        btnSetIp.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent e) {
        		btnSetIp_ActionPerformed();
        	}
        });
        btnSetIp.setText("set_ip_add");
        GridBagConstraints gbc_btnSetIp = new GridBagConstraints();
        gbc_btnSetIp.fill = GridBagConstraints.BOTH;
        gbc_btnSetIp.gridx = 1;
        gbc_btnSetIp.gridy = 2;
        gbc_btnSetIp.insets = new Insets(0, 5, 5, 5);
        panel.add(btnSetIp,gbc_btnSetIp);
        
        iptextField = new JTextField();
        iptextField.setText("192.168.0.251");
        iptextField.setColumns(9);
        GridBagConstraints gbc_iptextField = new GridBagConstraints();
        gbc_iptextField.gridx = 2;
        gbc_iptextField.gridy = 2;
        gbc_iptextField.insets = new Insets(0, 5, 5, 0);
        panel.add(iptextField,gbc_iptextField);
        
        JButton btnSetIpMask = new JButton();
        btnSetIpMask.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent e) {
        		btnChangeMcuMask_ActionPerformed();
        	}
        });
        btnSetIpMask.setText("set_ip_mask");
        GridBagConstraints gbc_btnSetIpMask = new GridBagConstraints();
        gbc_btnSetIpMask.fill = GridBagConstraints.BOTH;
        gbc_btnSetIpMask.gridx = 1;
        gbc_btnSetIpMask.gridy = 3;
        gbc_btnSetIpMask.insets = new Insets(0, 5, 0, 5);
        panel.add(btnSetIpMask,gbc_btnSetIpMask);
        
        masktextField = new JTextField();
        masktextField.setText("255.255.255.0");
        masktextField.setColumns(9);
        GridBagConstraints gbc_masktextField = new GridBagConstraints();
        gbc_masktextField.gridx = 2;
        gbc_masktextField.gridy = 3;
        gbc_masktextField.insets = new Insets(0, 5, 0, 0);
        panel.add(masktextField,gbc_masktextField);
        
        addWindowListener(new java.awt.event.WindowAdapter() { 
            public void windowClosing(java.awt.event.WindowEvent event) { 
                thisWindowClosing(event);
            } 
        });
		  // Both parent and ip must be non-null here, because parent.getIconImages() and
		  // ip.equals() in init are called on them without a check.
		  setIconImages(parent.getIconImages());
		  init(parent, ip);
    }

    protected void btnSendFile_ActionPerformed() {
    	String ffn = browseToSendFile(this);
    	// browseToSendFile returns "" when the dialog is cancelled. Nothing is opened unless a
    	// file was chosen and a connection object exists.
    	if (ffn.equals("") || consoleConnection == null)
    		return;
    	
    	FileInputStream fis = null;
				try {
					fis = new FileInputStream(ffn);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					return;
				}
    	     
    	// The stream is not closed in this method. It is passed on open to startSendFileWorker
    	// together with this frame.
    	if (consoleConnection != null)
    		consoleConnection.startSendFileWorker(fis,this);
		}

		private void init(JFrame parent, String ip) {
			  setLocationRelativeTo(parent);
			    setIconImages(parent.getIconImages());
			    // Falls back to the subnet prefix when the given address is empty or fails
			    // LharIp.validIP. For example, an ip of "" puts "192.168.0." in the field.
			    if(ip.equals("") || !LharIp.validIP(ip))
			    	tfIP.setText(defaultSubnetToUse);
			    else
			    	tfIP.setText(ip);
			    // At construction consoleConnection is still null, so the doDisconnect inside
			    // fixGui does nothing here.
			    fixGui();
		}
    
    
    /**
     * Only Serial shows the port list. Telnet and USB show the IP field instead, although the USB
     * connect path never reads it. Every call also closes any open connection, so switching
     * transport never leaves the old link running.
     */
    private void fixGui(){

		cbPorts.setVisible(rbSerial.isSelected());
		tfIP.setVisible(!rbSerial.isSelected());
    	doDisconnect();
    }
    
    /**
     * Returns the absolute path of the chosen file, or "" if the dialog is cancelled or closed.
     * The start folder is always the user's home directory, because sdefaultdir is set to "" just
     * above the check.
     */
    public String browseToSendFile(Component callingframe) {    	
        JFileChooser fileChooser = initFileChooser();
        String sdefaultdir = "";

        if (sdefaultdir.equals(""))
            sdefaultdir = System.getProperty("user.home");

        String sFilePath= "";

        fileChooser.setDialogTitle("Select Send File");
        fileChooser.setMultiSelectionEnabled(false);

        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setCurrentDirectory(new File(sdefaultdir));

        int result = fileChooser.showOpenDialog(callingframe);
        if (result == JFileChooser.APPROVE_OPTION) {
            sFilePath = fileChooser.getSelectedFile().getAbsolutePath();
            if (sFilePath.contains(".txt")){

            }
            return sFilePath;
        } else
            return "";
    }

    private JFileChooser initFileChooser() {
        JFileChooser filechooser = new JFileChooser();

        // the filter is built but never added to the chooser
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f == null)
                    return false;
                if (f.getName() == null)
                    return false;
                // Directories are accepted as well as names ending in .txt so the user can still
                // move between folders while the filter is applied.
                if (f.getName().endsWith(".txt"))
                    return true;
                else if (f.isDirectory())
                    return true;
                else
                    return false;
            }

            @Override
            public String getDescription() {
                return "Snapshot file (.txt)";
            }

        };

        return filechooser;
    }
    
    /**
     * Repeats the clipboard read done by pasteClipboard, but prints the text to standard output
     * instead of sending it.
     */
    private void testClipboard() {

		// get the system clipboard
		Clipboard clipboard = getToolkit().getSystemClipboard();

		// get the contents on the clipboard in a transferable object
		Transferable clip_content = clipboard.getContents(this);

		// check if the clipboard is empty .
		// clip_content will be null when the clipboard is empty
		if (clip_content != null) {

			// check if clipboard contains a string
			if
				(clip_content.isDataFlavorSupported(DataFlavor.stringFlavor))
				try {

					// get the string from the tranferable object
					String tempString = 
						(String) clip_content.getTransferData(DataFlavor.stringFlavor);
					System.out.println("tempstring from clipboard " + tempString);

				} catch (Exception exception) {
					exception.printStackTrace();
				}
		}
    }    
    
	private boolean checkValidateIp(String sip) {
		boolean bret = false;
		
		sip = sip.replace(".", " ");
		String [] sipsplit = sip.split(" ");
		if (sipsplit.length != 4)
			return false;
		System.out.println("sip: " + sip);
		System.out.println("length: " + sipsplit.length);
		System.out.println("split[0]=" + sipsplit[0]);
		for (int i = 0; i < sipsplit.length; i++){
			String scheck = sipsplit[i];
			int nnum = 0;
			try{
				System.out.println("check: " + scheck);
				nnum = Integer.parseInt(scheck);
				System.out.println("length: " + scheck.length());
				System.out.println("num: " + nnum);
				if(scheck.length() >= 4 || nnum < 0 || nnum > 255){
					bret=false;	
					break;
				}else
					bret=true;
			}catch(NumberFormatException nfe){
				bret= false;
				break;
			}				
		}
		return bret;
	}

	public boolean isReachable(String ip){
    	boolean reachable = false;
		try {
			// Waits up to 6000 ms for a reply on the caller's thread, which is the event thread
			// when called from the connect button. An unknown host or an I/O error is printed and
			// reported as unreachable.
			reachable = InetAddress.getByName(ip).isReachable(6000);

		}catch (UnknownHostException e) {
			e.printStackTrace();

		}catch (IOException e) {
			e.printStackTrace();
		}
    	return reachable;
    }
	
    private void btnConnectDisconnect_ActionPerformed(ActionEvent e) {
    	CommPortIdentifier.getPortIdentifiers();
    	
        // Swing has already flipped the toggle before this runs. Selected means the user asked to
        // connect, and unselected means they asked to disconnect.
        if (connectButton.isSelected()) {
        	if(rbTelnet.isSelected()){
    			// Both branches show the same warning and release the toggle, so any unreachable
    			// address is refused. When the field still holds only the prefix, the reachability
    			// test can run twice, adding up to 12 seconds.
    			if(tfIP.getText().equals(defaultSubnetToUse) && !isReachable(tfIP.getText())) {
    				String msg = "Please type in a valid IP address.";
    				JOptionPane.showMessageDialog(this, msg, "Invalid address", JOptionPane.WARNING_MESSAGE);
    				connectButton.setSelected(false);
    				return;
    			}else if(!isReachable(tfIP.getText())) {
    				String msg = "Please type in a valid IP address.";
    				JOptionPane.showMessageDialog(this, msg, "Invalid address", JOptionPane.WARNING_MESSAGE);
    				connectButton.setSelected(false);
    				return;	    				
    			}
    			// Only the Telnet path closes an open connection before replacing it. The other
    			// paths overwrite the field directly.
    			if (consoleConnection != null && consoleConnection.isOpen()){
    			    consoleConnection.closeConnection();
    			}
    			consoleConnection = new TelnetConsoleConnection(taView,tfIP.getText(),23);
    		}else if(rdbtnUsb.isSelected()) {
    			consoleConnection = new WinUsbConsoleConnection(taView,false);
    		}else{
	            // initialise connection
	        	LhaVirtualComPort vcp= (LhaVirtualComPort) cbPorts.getSelectedItem();
	        	if(vcp != null){
		            consoleConnection = new SerialConsoleConnection(vcp.getPortName(), taView);
	        	}
	        	else{
	        		// With no port selected, the list is refreshed and the toggle is popped back
	        		// up so the button does not show a connection that was never made.
	        		populatePorts(true);
	            	connectButton.setSelected(false);
	            	return;
	        	}
    		}
            boolean success = false;
            success = consoleConnection.openConnection();
            // The toggle follows the real result of openConnection. On failure it is released and
            // the label stays "Connect".
            connectButton.setSelected(success);
            if (success)
                connectButton.setText("Disconnect");
            else{
            	JOptionPane.showMessageDialog(this, "Not able to connect", "Connection Problem", JOptionPane.WARNING_MESSAGE);
            }
        }
        else {
            doDisconnect();
        }
    }

    /**
     * Does nothing if no connection was ever made. After closing, the toggle is set from isOpen(),
     * so if the close did not take effect the button still shows pressed while reading "Connect".
     * The scroll lock is also released on both the button and the text area.
     */
    private void doDisconnect(){
        if (consoleConnection != null) {
            consoleConnection.closeConnection();
            connectButton.setText("Connect");
            
            connectButton.setSelected(consoleConnection.isOpen());
            tbtnLock.setSelected(false);
            taView.setScrolling(true);
        }
    }
    private void btnShowConfig_ActionPerformed() {
    	if (consoleConnection != null){
			if(consoleConnection.isOpen()){
				try {
					// Each command is a full line ending in CR LF. The sleeps run on the event
					// thread, so the window does not repaint for about 600 ms while this sequence
					// is sent.
					consoleConnection.send("up\r\n");
					consoleConnection.send("up\r\n");
					Thread.sleep(500);
					consoleConnection.send("1\r\n");
					Thread.sleep(100);
		    		consoleConnection.send("show_config\r\n");
		    		
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}else{
				JOptionPane.showMessageDialog(this, "Serial connection not open.", "Comm failure", JOptionPane.WARNING_MESSAGE);
			}		    			
    	}
	}
    
	private void btnSetIp_ActionPerformed() {
		if (consoleConnection != null){
			if(consoleConnection.isOpen()){
				try {
					String sip = iptextField.getText();
					// The typed address must pass checkValidateIp before anything is sent. The
					// command sequence then ends with save, validate and reset, with 100 ms pauses
					// between some steps.
					if(checkValidateIp(sip)){
						consoleConnection.send("up\r\n");
						consoleConnection.send("up\r\n");
						consoleConnection.send("1\r\n");
						Thread.sleep(100);
			    		consoleConnection.send("set_ip_add " + sip + "\r\n");
						Thread.sleep(100);
			    		consoleConnection.send("save\r\n");
						Thread.sleep(100);
			    		consoleConnection.send("validate\r\n");	
						consoleConnection.send("up\r\n");
						consoleConnection.send("up\r\n");
						consoleConnection.send("4\r\n");
						Thread.sleep(100);
			    		consoleConnection.send("reset\r\n");
					}else
						JOptionPane.showMessageDialog(this, "Invalid Ip address", "Ip change fail", JOptionPane.WARNING_MESSAGE);
		    		
					// This runs whether or not the address was valid. The IP field goes back to
					// the prefix and the connection is closed, so the user must type the new
					// address before reconnecting.
					tfIP.setText(defaultSubnetToUse);
		    		doDisconnect();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}else{
				JOptionPane.showMessageDialog(this, "Serial connection not open.", "Comm failure", JOptionPane.WARNING_MESSAGE);
			}		    			
    	}
	} 
	
	private void btnChangeMcuMask_ActionPerformed() {
		if (consoleConnection != null){
			if(consoleConnection.isOpen()){
				try {
					String smask = masktextField.getText();
					if(checkValidateIp(smask)){
						consoleConnection.send("up\r\n");
						consoleConnection.send("up\r\n");
						consoleConnection.send("1\r\n");
						Thread.sleep(100);
			    		consoleConnection.send("set_ip_mask " + smask + "\r\n");
						Thread.sleep(100);
			    		consoleConnection.send("save\r\n");
						Thread.sleep(100);
			    		consoleConnection.send("validate\r\n");	
						consoleConnection.send("up\r\n");
						consoleConnection.send("up\r\n");
						consoleConnection.send("4\r\n");
						Thread.sleep(100);
			    		consoleConnection.send("reset\r\n");
					}else
						JOptionPane.showMessageDialog(this, "Invalid Mask", "Mask change fail", JOptionPane.WARNING_MESSAGE);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}else{
				JOptionPane.showMessageDialog(this, "Serial connection not open.", "Comm failure", JOptionPane.WARNING_MESSAGE);
			}		    			
    	}
	}    

    protected void inTextArea_keyTyped(KeyEvent e) {
        char ch = e.getKeyChar();
        String s = ch + "";
        // Enter arrives as '\n' and is sent as "\r\n", matching the line ending used by the
        // command buttons.
        if (ch == '\n')
            s = "\r\n";
        if (consoleConnection != null) {
        	// Characters typed while Control is held are not sent. This keeps Ctrl+V, which
        	// keyPressed turns into a paste, from also sending its control character.
        	if(!e.isControlDown())
        		consoleConnection.send(s);
        }
    }

    protected void inTextArea_keyReleased(KeyEvent e) {

    }

    protected void inTextArea_keyPressed(KeyEvent e) {
    	// Ctrl+V is caught on key press because the read-only area will not paste by itself. The
    	// clipboard text is sent to the device instead.
    	if (e.isControlDown() && (e.getKeyCode() == KeyEvent.VK_V)) {
    		if (consoleConnection != null) {
    			pasteClipboard();
    		}
    	}

    }

    /**
     * Clears the list and adds one LhaVirtualComPort, with "" as its second argument, for each
     * port that RXTX reports, except a port named LPT1 in any letter case. The list is enabled
     * only when at least one port is seen, and the bshow argument is not read.
     */
    protected void populatePorts(boolean bshow){
    	cbPorts.removeAllItems();
    	Enumeration pList2 = CommPortIdentifier.getPortIdentifiers();
    	while (pList2.hasMoreElements()) {
    	    CommPortIdentifier cpi = (CommPortIdentifier) pList2.nextElement();
    	    String sport = cpi.getName();
    	    System.out.println("sport: " + sport);
    	    cbPorts.setEnabled(true);
    	    if(!cpi.getName().equalsIgnoreCase("LPT1")){
	    	    cbPorts.addItem(new LhaVirtualComPort(cpi.getName(),""));
    	    }
    	}
    }

    protected void lockToggleButton_ActionPerformed(ActionEvent e) {
        // A pressed Lock button turns off auto-scrolling both in the text area and in the
        // connection, so earlier output can be read while new data keeps arriving.
        taView.setScrolling(!tbtnLock.isSelected());
        if (consoleConnection != null){
        	consoleConnection.setScrolingEnable(!tbtnLock.isSelected());
        }
    }

    protected void inTextArea_FocusGained(FocusEvent e) {
        // The caret is shown explicitly because the default caret of a non-editable text component
        // stays hidden when it gains focus.
        taView.getCaret().setVisible(true);
    }

    protected void inTextArea_FocusLost(FocusEvent e) {
        taView.getCaret().setVisible(false);
    }

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		
	}

	/**
	 * Reached from Ctrl+V and from the popup menu, and the popup path does no null check of its
	 * own before calling here. The whole clipboard string is sent in one call with its line breaks
	 * unchanged, unlike typed Enter, which becomes CR LF.
	 */
	protected void pasteClipboard(){
		// get the system clipboard
		Clipboard clipboard = getToolkit().getSystemClipboard();

		// get the contents on the clipboard in a transferable object
		Transferable clip_content = clipboard.getContents(this);

		// check if the clipboard is empty .
		// clip_content will be null when the clipboard is empty
		if (clip_content != null) {

			// check if clipboard contains a string
			if
				(clip_content.isDataFlavorSupported(DataFlavor.stringFlavor))
				try {

					// get the string from the tranferable object
					String pasteString = 
						(String) clip_content.getTransferData(DataFlavor.stringFlavor);
					if (consoleConnection != null) {
						consoleConnection.send(pasteString);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
		}
	}


      /**
       * Shows a one-item Paste menu on right-click. The popup trigger is checked on both press and
       * release because platforms differ on which mouse event carries it, and a new menu is built
       * each time.
       */
      class PopupListener extends MouseAdapter {
          private JMenuItem menuItem;
          public void mouseReleased(MouseEvent e) {
              maybeShowPopup(e);
          }

          public void mousePressed(MouseEvent e) {
              maybeShowPopup(e);
          }

          private void maybeShowPopup(MouseEvent e) {
              if (e.isPopupTrigger()) {
                  JPopupMenu popup;
                  popup = new JPopupMenu();
                  JMenuItem pasteMenuItem = new JMenuItem("Paste");
                  pasteMenuItem.addActionListener(new java.awt.event.ActionListener() { 
                      public void actionPerformed(java.awt.event.ActionEvent event) { 
 						 pasteClipboard();
                      } 
                  });
                  popup.add(pasteMenuItem);
                  popup.show(e.getComponent(),e.getX(),e.getY());
              }
          }
      }
      /**
       * Shared by all three transport buttons. Any change of transport reaches fixGui, which
       * updates the visible fields and disconnects.
       */
      protected void rbTelnetActionPerformed(ActionEvent event) {
    	  fixGui();
	}

    protected void thisWindowClosing(java.awt.event.WindowEvent event) { 
        // Closes the connection before the window closes. What happens to the window afterwards
        // depends on the close operation passed to the constructor.
        doDisconnect();
    } 
}
