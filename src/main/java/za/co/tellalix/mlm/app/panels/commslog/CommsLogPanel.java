/*
 * Shows BACS messages in a filterable table, fed either live from master controllers or from a
 * .comms file read line by line. The constructor builds the toolbar, the filter fields and the
 * table, hands each filter field and all incoming rows to MessageTableList, and then calls init.
 * Master controllers reach the panel because it listens to the live network, which is re-pointed
 * on each workspace live-network change. Each controller's state updates are applied on the Swing
 * event thread through invokeAndWait; they switch the load button and attach or detach the panel
 * as a message listener. messageReceived then adds rows until Stop Log is pressed.
 */
package za.co.tellalix.mlm.app.panels.commslog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;

import za.co.tellalix.bacs.net.event.MessageEvent;
import za.co.tellalix.bacs.net.event.MessageEventListener;
import za.co.tellalix.bacs.net.exceptions.MessageFormatException;
import za.co.tellalix.bacs.net.message.BacsMessage;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.MasterControllerState;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventProjectChange;
import za.co.tellalix.tools.ImageFileView;
import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.ResourceManager;

public class CommsLogPanel extends JPanel implements 
Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener,
MessageEventListener, WorkspaceUpdateEventListener
{
	private static LharLogger logger = new LharLogger(CommsLogPanel.class);

	
    private JPanel filterPanel;
	private JLabel filterCHLabel;
	private JLabel filterFCLabel;
	private JLabel filterLoopLabel;
	private JLabel filterTCLabel;
	private JLabel filteridLabel;
	private JTextField filterChTextField;
	private JTextField filterFcTextField;
	private JTextField filterLooptextField;
	private JTextField filterTctextField;
	private JTextField filterIdtextField;
	
    private JScrollPane scrollPane;
    /**
     * Table that can hold its scroll position, driven by the Scroll Lock toggle through
     * setScrollLock.
     */
    private ScrollLockJTable table;
    /**
     * Owns the table model and receives every row, whether live or loaded from file, plus the five
     * filter fields and the SDO-description switch.
     */
    private MessageTableList messageTableList;
    private JToggleButton toggleBtnScrollLock;
    private JButton btnLoadComms;
    private JButton btnClearbuffer;
	/**
	 * Latest state passed to masterControllerUpdateEvent, null until the first update; the load
	 * button handler checks it so a file is only read while no controller is connected or
	 * connecting.
	 */
	private MasterControllerState masterCState;
    private JFrame parent;
    private JPanel northPanel;
    public JToggleButton btnConnectDisconnect;
    /**
     * Preferred width of each column keyed by column index, captured once in init and read back
     * whenever showHideColumns makes columns visible again.
     */
    private HashMap<Integer, Integer> columnWidths = new HashMap<Integer, Integer>();
    /**
     * Click counter for the Detail toggle, kept in the range 0 to 3.
     */
    private int hideOptionsCount;
    private JLabel lblFilter;
    private JPanel buttonPanel;
    /**
     * When true, messageReceived drops incoming messages instead of adding them; set from the Stop
     * Log toggle.
     */
    private boolean scrollLockThrowAwayNew = false;
    private JToggleButton toggleBtnScrollLockStopMessages;
    private JToggleButton toggleBtnHideLeftColumns;
    private JToggleButton toggleBtnTime;

    /**
     * Creates the comms log panel.
     */
    public CommsLogPanel(JFrame parent) {
		setLayout(new BorderLayout(0, 0));
		
		scrollPane = new JScrollPane();
		scrollPane.setSize(new Dimension(0, 10));
		add(scrollPane);
		
		// The list is created before the table because the table takes its model from it.
		messageTableList = new MessageTableList();
		table = new ScrollLockJTable();
		table.setFont(new Font("Monospaced", Font.PLAIN, 12));
		table.setPreferredScrollableViewportSize(new Dimension(450, 200));
		table.setModel(messageTableList.getTableModel());
		messageTableList.setColomWiths(table);
		scrollPane.setViewportView(table);
		
		northPanel = new JPanel();
		add(northPanel, BorderLayout.NORTH);
		northPanel.setLayout(new BorderLayout(0, 0));
		
		buttonPanel = new JPanel();
		northPanel.add(buttonPanel, BorderLayout.WEST);
		buttonPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		
		toggleBtnScrollLock = new JToggleButton();
		buttonPanel.add(toggleBtnScrollLock);
		toggleBtnScrollLock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				monToggleButton_actionPerformed(e);
			}
		});
		toggleBtnScrollLock.setText("Scroll Lock");
		
		toggleBtnHideLeftColumns = new JToggleButton();
		// Starts selected because columns 0 to 7 are visible at start; only column 8 is hidden by
		// init.
		toggleBtnHideLeftColumns.setSelected(true);
		toggleBtnHideLeftColumns.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleBtnHideLeftColumnsActionPerformed(e);
			}
		});
		
		toggleBtnHideLeftColumns.setText("Detail");
		buttonPanel.add(toggleBtnHideLeftColumns);
		
		toggleBtnTime = new JToggleButton();
		toggleBtnTime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleBtnTimeActionPerformed(e);
			}
		});
		toggleBtnTime.setText("Time");
		buttonPanel.add(toggleBtnTime);
		
		btnClearbuffer = new JButton();
		buttonPanel.add(btnClearbuffer);
		btnClearbuffer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnClearBuffer_actionPerformed(e);
			}
		});
		btnClearbuffer.setText("Clear Buffer");
		
		toggleBtnScrollLockStopMessages = new JToggleButton();
		toggleBtnScrollLockStopMessages.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleBtnScrollLockStopMessagesActionPerformed(e);
			}
		});
		toggleBtnScrollLockStopMessages.setText("Stop Log");
		buttonPanel.add(toggleBtnScrollLockStopMessages);
		
		btnLoadComms = new JButton();
		buttonPanel.add(btnLoadComms);
		btnLoadComms.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// IOException from reading the chosen file ends up here and is reported to the
				// user in a dialog over the parent frame.
				try {
					loadCommsButton_actionPerformed(e);
				} catch (IOException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(CommsLogPanel.this.parent, "Could not load the Comms file: " + e1.getMessage());
				}
			}
		});
		btnLoadComms.setText("Load Comms");
		
		// Visibility, selection and enabled state of this button are all set by updateGui rather
		// than here.
		btnConnectDisconnect = new JToggleButton("Connect");
		buttonPanel.add(btnConnectDisconnect);
		btnConnectDisconnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnConnectDisconnectActionPerformed(e);
			}
		});
		
		filterPanel = new JPanel();
		filterPanel.setSize(new Dimension(0, 3));
		filterPanel.setPreferredSize(new Dimension(10, 3));
		filterPanel.setMinimumSize(new Dimension(10, 3));
		filterPanel.setBorder(new LineBorder(UIManager.getColor("nimbusBase"), 3, false));
		northPanel.add(filterPanel, BorderLayout.CENTER);
		GridBagLayout gbl_filterPanel = new GridBagLayout();
		// Eleven grid columns: the bold Filter label in column 0, then label and field pairs in
		// columns 1 to 10; the trailing 0 width and the Double.MIN_VALUE weight mark the end of
		// the grid.
		gbl_filterPanel.columnWidths = new int[]{28, 18, 50, 16, 50, 28, 50, 16, 50, 12, 50, 0};
		gbl_filterPanel.rowHeights = new int[]{0, 0};
		gbl_filterPanel.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_filterPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		filterPanel.setLayout(gbl_filterPanel);
		
		lblFilter = new JLabel("Filter");
		lblFilter.setIconTextGap(0);
		lblFilter.setAlignmentY(0.0f);
		lblFilter.setFont(lblFilter.getFont().deriveFont(lblFilter.getFont().getStyle() | Font.BOLD));
		GridBagConstraints gbc_lblFilter = new GridBagConstraints();
		gbc_lblFilter.insets = new Insets(0, 0, 0, 5);
		gbc_lblFilter.gridx = 0;
		gbc_lblFilter.gridy = 0;
		filterPanel.add(lblFilter, gbc_lblFilter);
		
		filterCHLabel = new JLabel();
		filterCHLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		filterCHLabel.setText("CH");
		GridBagConstraints gbc_filterCHLabel = new GridBagConstraints();
		gbc_filterCHLabel.anchor = GridBagConstraints.WEST;
		gbc_filterCHLabel.insets = new Insets(0, 0, 0, 5);
		gbc_filterCHLabel.gridx = 1;
		gbc_filterCHLabel.gridwidth = 1;
		gbc_filterCHLabel.gridy = 0;
		filterPanel.add(filterCHLabel, gbc_filterCHLabel);
		
		filterChTextField = new JTextField();
		filterChTextField.setPreferredSize(new Dimension(50, 25));
		GridBagConstraints gbc_filterChTextField = new GridBagConstraints();
		gbc_filterChTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_filterChTextField.weightx = 1.0;
		gbc_filterChTextField.insets = new Insets(0, 0, 0, 5);
		gbc_filterChTextField.gridx = 2;
		gbc_filterChTextField.gridy = 0;
		filterPanel.add(filterChTextField, gbc_filterChTextField);
		// Each field is registered with the message list straight after it is placed, so the list
		// has all five before any row arrives.
		messageTableList.addFilterCh(filterChTextField);
		
		filterFCLabel = new JLabel();
		filterFCLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		filterFCLabel.setText("FC");
		GridBagConstraints gbc_filterFCLabel = new GridBagConstraints();
		gbc_filterFCLabel.anchor = GridBagConstraints.WEST;
		gbc_filterFCLabel.insets = new Insets(0, 0, 0, 5);
		gbc_filterFCLabel.gridx = 3;
		gbc_filterFCLabel.gridy = 0;
		filterPanel.add(filterFCLabel, gbc_filterFCLabel);
		
		filterFcTextField = new JTextField();
		filterFcTextField.setPreferredSize(new Dimension(50, 25));
		GridBagConstraints gbc_filterFcTextField = new GridBagConstraints();
		gbc_filterFcTextField.weightx = 1.0;
		gbc_filterFcTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_filterFcTextField.insets = new Insets(0, 0, 0, 5);
		gbc_filterFcTextField.gridx = 4;
		gbc_filterFcTextField.gridy = 0;
		filterPanel.add(filterFcTextField, gbc_filterFcTextField);
		messageTableList.addFilterFC(filterFcTextField);
		
		filterLoopLabel = new JLabel();
		filterLoopLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		filterLoopLabel.setText("Loop");
		GridBagConstraints gbc_filterLoopLabel = new GridBagConstraints();
		gbc_filterLoopLabel.anchor = GridBagConstraints.WEST;
		gbc_filterLoopLabel.insets = new Insets(0, 0, 0, 5);
		gbc_filterLoopLabel.gridx = 5;
		gbc_filterLoopLabel.gridy = 0;
		filterPanel.add(filterLoopLabel, gbc_filterLoopLabel);
		
		filterLooptextField = new JTextField();
		filterLooptextField.setPreferredSize(new Dimension(50, 25));
		GridBagConstraints gbc_filterLooptextField = new GridBagConstraints();
		gbc_filterLooptextField.weightx = 1.0;
		gbc_filterLooptextField.fill = GridBagConstraints.BOTH;
		gbc_filterLooptextField.insets = new Insets(0, 0, 0, 5);
		gbc_filterLooptextField.gridx = 6;
		gbc_filterLooptextField.gridy = 0;
		filterPanel.add(filterLooptextField, gbc_filterLooptextField);
		messageTableList.addFilterLoop(filterLooptextField);
		
		filterTCLabel = new JLabel();
		filterTCLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		filterTCLabel.setText("TC");
		GridBagConstraints gbc_filterTCLabel = new GridBagConstraints();
		gbc_filterTCLabel.anchor = GridBagConstraints.WEST;
		gbc_filterTCLabel.insets = new Insets(0, 0, 0, 5);
		gbc_filterTCLabel.gridx = 7;
		gbc_filterTCLabel.gridy = 0;
		filterPanel.add(filterTCLabel, gbc_filterTCLabel);
		
		filterTctextField = new JTextField();
		filterTctextField.setPreferredSize(new Dimension(50, 25));
		GridBagConstraints gbc_filterTctextField = new GridBagConstraints();
		gbc_filterTctextField.weightx = 1.0;
		gbc_filterTctextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_filterTctextField.insets = new Insets(0, 0, 0, 5);
		gbc_filterTctextField.gridx = 8;
		gbc_filterTctextField.gridy = 0;
		filterPanel.add(filterTctextField, gbc_filterTctextField);
		messageTableList.addFilterTC(filterTctextField);
		
		filteridLabel = new JLabel();
		filteridLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		filteridLabel.setText("ID");
		GridBagConstraints gbc_filteridLabel = new GridBagConstraints();
		gbc_filteridLabel.anchor = GridBagConstraints.WEST;
		gbc_filteridLabel.insets = new Insets(0, 0, 0, 5);
		gbc_filteridLabel.gridx = 9;
		gbc_filteridLabel.gridy = 0;
		filterPanel.add(filteridLabel, gbc_filteridLabel);
		
		filterIdtextField = new JTextField();
		filterIdtextField.setPreferredSize(new Dimension(50, 25));
		GridBagConstraints gbc_filterIdtextField = new GridBagConstraints();
		gbc_filterIdtextField.weightx = 1.0;
		gbc_filterIdtextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_filterIdtextField.anchor = GridBagConstraints.NORTHWEST;
		gbc_filterIdtextField.gridx = 10;
		gbc_filterIdtextField.gridy = 0;
		filterPanel.add(filterIdtextField, gbc_filterIdtextField);
		messageTableList.addFilterID(filterIdtextField);
		// Must run last, since init works on the table's columns and the connect button created
		// above.
		init(parent);
    }
    
    private void init(JFrame parent) {
    	this.parent = parent;
        // Registration lets workspaceUpdateEvent move the network listener whenever the live
        // network changes.
        Workspace.workspace.addWorkspaceListener(this);
        // Widened before populateColumnWidths runs, so 250 is the width recorded for column 6 and
        // restored whenever it is shown again.
        table.getColumnModel().getColumn(6).setPreferredWidth(250);
        updateGui(false);
        // Installed for Object, so it covers every column without a more specific renderer and
        // gives each cell a tooltip of its own value.
        TestTableRenderer tableRenderer = new TestTableRenderer();
        table.setDefaultRenderer(Object.class, tableRenderer);
        
        // Re-trigger the tooltip whenever the mouse moves onto another cell
        table.addMouseMotionListener(new MouseMotionListener () {
        	// Starts at -1, the value rowAtPoint and columnAtPoint give outside any cell, so the
        	// first move onto a real cell counts as a change.
        	int prevRow =  -1;
        	int prevCol =  -1;
        	@Override
        	public void mouseDragged(MouseEvent e) {

        	}
        	@Override
        	public void mouseMoved(MouseEvent e) {
        		int row = table.rowAtPoint(e.getPoint());
        		int col = table.columnAtPoint(e.getPoint());
        		if(row != prevRow || col != prevCol) {
        			// Pressing then entering dismisses the tip left over from the previous cell
        			// and restarts the shared tooltip timer, so the new cell's text appears
        			// without leaving the table.
        			ToolTipManager.sharedInstance().mousePressed(e);
        			ToolTipManager.sharedInstance().mouseEntered(e);
        		} else {
        			return;
        		}
        		prevRow = row;
        		prevCol = col;
        		// Sixty seconds, set on the shared manager, so it applies to every tooltip in the
        		// application, not only this table.
        		ToolTipManager.sharedInstance().setDismissDelay(60000);
        	}
        });
        
		// Runs after column 6 is widened and before column 8 is hidden, so each recorded width is
		// a visible one; hiding does not change preferred widths in any case.
		populateColumnWidths();
		showHideColumns(false, 8, 8);
		// Columns are addressed by index both here and in columnWidths, so reordering would make
		// an index point at a different column.
		table.getTableHeader().setReorderingAllowed(false);
    }
	/**
	 * Shows the connect button only when advanced docking is on. Its selection follows the
	 * auto-connect flag, and it is enabled only when the current live master controller is reached
	 * over UDP; with no such controller it is disabled.
	 */
	private void updateGui(boolean connected) {
		if(!Workspace.workspace.isAdvancedDockingEnable) {
			btnConnectDisconnect.setVisible(false);
		} else {
			btnConnectDisconnect.setVisible(true);

			if(Workspace.workspace.isAutoConnectTcpCommsLogOnUdpEnable) {
				btnConnectDisconnect.setSelected(true);
			} else {
				btnConnectDisconnect.setSelected(false);
			}
			MasterController masterC = Workspace.workspace.gextCurrentLiveOpenMasterController();
			if(masterC != null) {
				if(masterC.getAddress().connectionType == ConnectionType.UDP) {
					btnConnectDisconnect.setEnabled(true);
				}else {
					btnConnectDisconnect.setEnabled(false);
				}
			}else {
				btnConnectDisconnect.setEnabled(false);
			}
		}
	}
	protected void monToggleButton_actionPerformed(ActionEvent e) {
		table.setScrollLock(toggleBtnScrollLock.isSelected());

	}

	/**
	 * Replaces the map and stores each column's preferred width under its index, for example 6
	 * mapped to 250.
	 */
	private void populateColumnWidths() {
		columnWidths = new HashMap<Integer, Integer>();
		for(int x=0; x<table.getColumnCount(); x++) {
            int prefWidth = table.getColumnModel().getColumn(x).getPreferredWidth();
            int minWidth = table.getColumnModel().getColumn(x).getMinWidth();
            int maxWidth = table.getColumnModel().getColumn(x).getMaxWidth();
            int currentWidth = table.getColumnModel().getColumn(x).getWidth();
            columnWidths.put(x, prefWidth);
		}
	}
	
	/**
	 * Hiding sets the minimum, maximum and current width of columns startCol to endCol, inclusive,
	 * to 0. Showing sets a minimum of 15 and puts the recorded width into the maximum, the current
	 * and the preferred width, so a restored column cannot be dragged wider than it was. Every
	 * index shown must be in columnWidths.
	 */
	private void showHideColumns(boolean show, int startCol, int endCol) {
		int buffer = 5;
		if(!show) {
			for(int x=startCol; x<=endCol; x++) {
	            int prefWidth = table.getColumnModel().getColumn(x).getPreferredWidth();
	            int minWidth = table.getColumnModel().getColumn(x).getMinWidth();
	            int maxWidth = table.getColumnModel().getColumn(x).getMaxWidth();
	            int currentWidth = table.getColumnModel().getColumn(x).getWidth();
	            table.getColumnModel().getColumn(x).setMinWidth(0);
	            table.getColumnModel().getColumn(x).setMaxWidth(0);
	            table.getColumnModel().getColumn(x).setWidth(0);
			}
		} else {
			for(int x=startCol; x<=endCol; x++) {
				int pw = columnWidths.get(x);
	            table.getColumnModel().getColumn(x).setMinWidth(15);
	            table.getColumnModel().getColumn(x).setMaxWidth(pw);
	            table.getColumnModel().getColumn(x).setWidth(pw);
	            table.getColumnModel().getColumn(x).setPreferredWidth(pw);
			}
		}
	}
	protected void toggleBtnScrollLockStopMessagesActionPerformed(ActionEvent e) {
		// Reads the toggle's state at the moment of the click, so pressing again resumes logging.
		scrollLockThrowAwayNew = toggleBtnScrollLockStopMessages.isSelected();
	}
	protected void toggleBtnHideLeftColumnsActionPerformed(ActionEvent e) {
		// The counter flips the SDO-description flag every second click: clicks one and two set it
		// true, clicks three and four false, and the fifth wraps to true again. The columns follow
		// the toggle's selection on every click, independently of the counter.
		if(hideOptionsCount==0) {
			messageTableList.showSdoDescription = true;
		} else if(hideOptionsCount==1) {
			messageTableList.showSdoDescription = true;
		} else if(hideOptionsCount==2) {
			messageTableList.showSdoDescription = false;
		} else if(hideOptionsCount==3) {
			messageTableList.showSdoDescription = false;
		}
		hideOptionsCount++;
		if(hideOptionsCount==4) {
			hideOptionsCount = 0;
		}
		showHideColumns(toggleBtnHideLeftColumns.isSelected(), 0, 7);
	}
	
	protected void toggleBtnTimeActionPerformed(ActionEvent e) {
		// Column 8 follows the Time toggle, which starts unselected to match the hidden column set
		// in init.
		showHideColumns(toggleBtnTime.isSelected(), 8, 8);
	}

	protected void loadCommsButton_actionPerformed(ActionEvent e) throws IOException {
    	String commsDirectoryString="";
    	// An empty remembered path means nothing has been loaded yet, so the chooser opens in the
    	// default comms log directory.
    	if(Workspace.gextLastSelectedCommsPath().equalsIgnoreCase("")) {
    		commsDirectoryString =  Workspace.gextZipedResetCommsLogFileDirectory();
    	} else {
    		commsDirectoryString =  Workspace.gextLastSelectedCommsPath();
    	}
		JFileChooser chooser = new JFileChooser();

		// The filter only narrows what the chooser lists; a typed-in name can still pick another
		// file, which the extension check below catches.
		FileFilter filter = new FileNameExtensionFilter(".comms", "comms");
		chooser.setFileFilter(filter);
		chooser.setFileView(new ImageFileView(null));

		try {
			// A failure to set the directory is logged with the path, and the chooser opens
			// wherever it defaults to.
			chooser.setCurrentDirectory(new File(commsDirectoryString));
		}catch(Exception e2) {
			logger.writeSevere(commsDirectoryString);
		}
		// While a controller is connected or connecting, the click does nothing and no dialog is
		// shown.
		if(masterCState == null || (!masterCState.connected && !masterCState.connecting)) {
			int returnValue = chooser.showOpenDialog(this.parent);
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				if(LharFile.getExtension(file).equalsIgnoreCase("comms")){
					// Stores the file itself, not its folder; when passed a file,
					// JFileChooser.setCurrentDirectory uses its parent, so the next dialog opens
					// beside it.
					Workspace.sextLastSelectedCommsPath(file.getAbsolutePath());
					BufferedReader br = new BufferedReader(new FileReader(file));   
					String line = "";
					String st = "";
					while ((st = br.readLine()) != null) {
						try {
							// Each line is parsed as one message with host "localhost" and 0L. A
							// line that fails to parse is printed and skipped, and the rest of the
							// file is still read.
							BacsMessage msg = BacsMessage.createMessage(st, "localhost", 0L);
							// Rows go through the same addRow path as live messages, and the
							// buffer is not cleared first, so loaded rows join whatever is already
							// shown.
							messageTableList.addRow(msg);
						} catch (MessageFormatException e1) {
							System.out.println(st);
							e1.printStackTrace();
						}
					}
					if(br!=null) {
						br.close();
					}
				} else {
					JOptionPane.showMessageDialog(this.parent, "Please select a valid Comms file");
				}
			}
		}
	}
	protected void btnClearBuffer_actionPerformed(ActionEvent e) {
		messageTableList.clearBuffer();
	}

	public void networkUpdateEventMasterControllerAdded(MasterController masterController) {
		// Subscribing to each controller added to the network is how masterControllerUpdateEvent
		// receives that controller's state changes.
		masterController.addMasterControllerUpdateEventListener(this);
	}

	public void networkUpdateEventMasterControllerRemoved(MasterController masterController) {
		masterController.removeMasterControllerUpdateEventListener(this);
	}

	public void messageReceived(MessageEvent messageEvent) {
		if(!scrollLockThrowAwayNew) {
			// Only the Stop Log flag is checked here; the filters and buffer are handled by the
			// message list.
			BacsMessage msg = messageEvent.getMessage();
			messageTableList.addRow(msg);
		}
	}

	public void networkUpdateEvent(MasterController.State networkState) {
	}
	
	/**
	 * Moves this panel from the old live network to the new one; both networks must be non-null.
	 */
	private void fixNetworkListeners(Network oldNet, Network newNet) {
		oldNet.removeNetworkListener(this);
		newNet.addNetworkListener(this);
	}
	@Override
	public void workspaceUpdateEvent(WorkspaceAction action, Object extra) {
		Workspace.workspace.gextCurrentOpenSection();

		if (action.PROJECT_CHANGE) {
			@SuppressWarnings("static-access")
			WorkspaceUpdateEventProjectChange info = (WorkspaceUpdateEventProjectChange)extra;
			// Only a live-network change needs handling; every other project change falls through.
			switch (info.subAction) {
			case LiveNetworkChange:
				fixNetworkListeners(info.curLiveNetwork, info.newLiveNetwork);
				break;
			default:
				break;
			}
		}
	}
	
	protected void btnConnectDisconnectActionPerformed(ActionEvent e) {
		
		// The branch follows the workspace's own TCP-for-UDP connection flag rather than the
		// toggle's state. The auto-connect flag is set to match the request first, and the label
		// changes only if the workspace call reports success.
		if (Workspace.workspace.connectedTcpForUdp) {
			Workspace.workspace.isAutoConnectTcpCommsLogOnUdpEnable=false;
			boolean ok = Workspace.workspace.doTcpDisconnectIfUdpConnectionActive(this);
			if(ok) {
				btnConnectDisconnect.setText("Connect");
			}

		} else {
			Workspace.workspace.isAutoConnectTcpCommsLogOnUdpEnable=true;
			boolean ok = Workspace.workspace.doTcpConnectIfUdpConnectionActive(this);
			
			if(ok) {
				btnConnectDisconnect.setText("Disconnect");
			}
		}
	}

	public void masterControllerUpdateEvent(final MasterControllerState changed,
			final MasterControllerState state, Object extra, final MasterController mc) {
		// Stored before the event-thread work so the load handler sees the newest state. Reading
		// changed as the set of flags that changed and state as the current values, a disconnect
		// arrives as changed.connected true with state.connected false.
		masterCState = state;
		// Activity-only updates are left out of the info log.
		if(!changed.activity) {
			String text = String.format("changed=%s, newState=%s", changed, state);
			logger.writeInfo(text);
		}
        try {
            // invokeAndWait blocks the caller until the button and listener changes below have run
            // on the Swing event thread; a failure to run them is logged as severe.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                	try {
	                	// Loading is blocked while a controller is connecting, finishing
	                	// initialisation or syncing.
	                	if (changed.connecting) {
	                		btnLoadComms.setEnabled(false);
	                	} else if (changed.initDone) {
	                		btnLoadComms.setEnabled(false);
	                	} else if (changed.syncing) {
	                		btnLoadComms.setEnabled(false);
	                	}else if (changed.saving) {
	                		if (state.saved) {
	                		}
	                	} else if (changed.routingTableReceived) {
	                	}
	                	
	                	if (changed.errorDetected) {
	                	}
	                	// Updates caused by a reset leave the load button and listeners as they
	                	// are.
	                	if (!changed.resetDetected) {
	                		// When neither connection flag changed, loading is allowed unless the
	                		// controller is fully connected.
	                		if (!changed.connected && !changed.connecting) {
	                			if (state.connected && !state.connecting) {
	                				btnLoadComms.setEnabled(false);
	                			} else {
	                				btnLoadComms.setEnabled(true);
	                			}
	                		} else if (changed.connected) {
		                		btnLoadComms.setEnabled(false);

	                			if(state.connected) {
		                			addListener(mc);
		                		} else {
		                			removeListener(mc);
		                		}
	                		}
	                	}
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                }

            });
        } catch (Exception e) {
        	logger.writeSevere("State update error.", e);
        }
	}
	
	/**
	 * UDP controllers are detached through the workspace's TCP disconnect; any other controller
	 * stops sending messages to this panel through its comms manager. The button is refreshed even
	 * when mc is null.
	 */
	protected void removeListener(MasterController mc) {
		if (mc != null){
			if(mc.getAddress().connectionType == ConnectionType.UDP) {
				boolean ok = Workspace.workspace.doTcpDisconnectIfUdpConnectionActive(this);
				if(ok) {
					btnConnectDisconnect.setText("Connect");
				}
			} else {
				mc.mcCommsManager.removeBacsMessageListener(this);
			}
		}
		
	    updateGui(false);
	
	}
	
	/**
	 * Mirror of removeListener, but the button is refreshed only when a controller was given.
	 */
	protected void addListener(MasterController mc) {
		if (mc != null) {
			if(mc.getAddress().connectionType == ConnectionType.UDP) {
				boolean ok = Workspace.workspace.doTcpConnectIfUdpConnectionActive(this);
				if(ok) {
					btnConnectDisconnect.setText("Disconnect");
				}
			} else {
				mc.mcCommsManager.addBacsMessageListener(this);
			}
			
			updateGui(true);
		}
	}


	/**
	 * Renders cells as usual and sets the cell's value, wrapped in HTML at a smaller font, as the
	 * tooltip; a null value shows as the text "null" because of string concatenation.
	 */
	public static class TestTableRenderer extends DefaultTableCellRenderer {
		private Point tipPoint;
		public TestTableRenderer() {
			super();
		}
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,column);
			setToolTipText("<html><p><font size=\"-2\">"+value+"</font></p></html>");
			return c;
		}
	}

}
