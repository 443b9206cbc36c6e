/*
 * Modal Swing dialog that lets a user edit the settings of a NodeFirmwareUpgrader in an object
 * editor panel, read the firmware versions of a node and of the firmware file, and run a firmware
 * update on a background thread. setMasterControllerAndInit must run before any button is used,
 * because it creates nfu and the editor panel that the button handlers read. Progress and status
 * events from nfu arrive through update, which fills the progress bar and text area and records
 * errors in errorOccurred. While an update runs, busy is true, the controls are disabled and
 * closing the window does not hide it. In stand-alone mode the upgrader settings are loaded from,
 * and saved to, an XML file in the working directory.
 */
package za.co.tellalix.mlm.app.dialogs.firmwareUpgrade;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import za.co.tellalix.bacs.net.mlm.ChannelsToUpdate;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.NodeFirmwareUpgrader;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.UpdateEventSource;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharGui;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharObjectEditorPanel;
import za.co.tellalix.tools.Ref;

public class NodeFirmwareUpdaterDialog extends JDialog implements UpdateEventSource.UpdateListener, ActionListener {

	private LharLogger logger=new LharLogger(NodeFirmwareUpdaterDialog.class);

	private JPanel contentPane;
	private JPanel panelButtons;
	private JButton btnClose;
	private JButton btnUpdate;
	/**
	 * Created by setMasterControllerAndInit and null until then; every handler below dereferences
	 * it.
	 */
	public NodeFirmwareUpgrader nfu;
	private JPanel panelCenter;
	private JPanel panelProgress;
	private JPanel panelTa;
	private JProgressBar progressBar;
	private JTextArea textArea;
	/**
	 * Last known percentage and message, kept between Progress events so that an event carrying
	 * only one of the two still shows the other.
	 */
	private int curProgress = 0;
	private String lastProgressMsg = "";

	private JScrollPane scrollPane;
	private LharObjectEditorPanel oep;
	private JButton btnRead;
	private JToggleButton tglbtnConnect;
	/**
	 * Relative path, so it resolves against the working directory; embedded mode sets it to null,
	 * which turns off saving on close.
	 */
	private String nfuDiskFileName="NodeFirmwareUpgrader.xml";
	/**
	 * Set by an Error status event and never cleared in this class, so it stays true for any later
	 * update run in the same dialog.
	 */
	public boolean errorOccurred;
	/**
	 * True from just before the update starts until its thread finishes, including when the thread
	 * ends with an exception.
	 */
	public boolean busy;
	private boolean initForStandAlone;

	/**
	 * Written on the event thread by disableEnableAllControls; while true, closing the window
	 * skips copying editor values back into nfu.
	 */
	private boolean autoCloseWhenDone=false;

	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Opens the dialog in stand-alone mode with no owner frame, on the event thread as Swing
		// requires.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					NodeFirmwareUpdaterDialog dialog = new NodeFirmwareUpdaterDialog(null);
					dialog.setMasterControllerAndInit(true, null,null, null, null);
					dialog.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the dialog.
	 */
	public NodeFirmwareUpdaterDialog(JFrame frame) {
		// Modal to the given frame, so setVisible(true) blocks the caller until the dialog is
		// hidden.
		super(frame, true);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}
		});
		// Hiding rather than disposing keeps the dialog reusable; disableEnableAllControls
		// switches this to do-nothing while an update runs.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setBounds(100, 100, 374, 211);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		panelButtons = new JPanel();
		contentPane.add(panelButtons, BorderLayout.SOUTH);

		btnUpdate = new JButton(Messages.getString("NodeFirmwareUpdaterDialog.btnUpdate.text")); //$NON-NLS-1$
		btnUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnUpdateActionPerformed(e);
			}
		});

		btnRead = new JButton(Messages.getString("NodeFirmwareUpdaterDialog.btnRead.text")); //$NON-NLS-1$
		btnRead.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnReadActionPerformed(e);
			}
		});

		tglbtnConnect = new JToggleButton(Messages.getString("NodeFirmwareUpdaterDialog.tglbtnConnect.text")); //$NON-NLS-1$
		tglbtnConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tglbtnConnectActionPerformed(e);
			}
		});
		// The connect toggle is built and laid out but stays hidden.
		tglbtnConnect.setVisible(false);
		panelButtons.add(tglbtnConnect);
		panelButtons.add(btnRead);
		panelButtons.add(btnUpdate);

		btnClose = new JButton(Messages.getString("NodeFirmwareUpdaterDialog.btnClose.text")); //$NON-NLS-1$
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCloseActionPerformed(e);
			}
		});
		panelButtons.add(btnClose);

		panelCenter = new JPanel();
		contentPane.add(panelCenter, BorderLayout.NORTH);
		panelCenter.setLayout(new BorderLayout(0, 0));

		panelProgress = new JPanel();
		panelCenter.add(panelProgress, BorderLayout.SOUTH);
		panelProgress.setLayout(new BorderLayout(0, 0));

		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		panelProgress.add(progressBar);

		panelTa = new JPanel();
		panelCenter.add(panelTa, BorderLayout.CENTER);
		panelTa.setLayout(new BorderLayout(0, 0));

		textArea = new JTextArea();
		textArea.setRows(20);
		textArea.setAutoscrolls(true);


		scrollPane=new JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane.setViewportView(textArea);
		panelTa.add(scrollPane,BorderLayout.NORTH);;

		setTitle(Messages.getString("NodeFirmwareUpdaterDialog.this.title")); //$NON-NLS-1$
		// Moves the dialog to the screen origin while keeping the size set above.
		setBounds(0, 0, getWidth(), getHeight());
		// Pressing Enter triggers the Update button.
		getRootPane().setDefaultButton(btnUpdate);

	}

	/**
	 * In stand-alone mode every parameter is ignored: settings come from the XML file if it
	 * exists, else from built-in defaults. Otherwise the parameters fill a fresh upgrader and
	 * saving is turned off. It can be called again, since any old editor panel is removed before a
	 * new one is bound to the new upgrader.
	 */
	public void setMasterControllerAndInit(boolean standAlone,DeviceAddress DeviceAddress,String firmwareUpdateFile, NodeType.NodeTypes nodeType,Boolean[] channelsToUpdate) {
		logger.writeInfo("Start");
		if (standAlone) {
			LharLogger.setup(Level.WARNING, null, null, false);
			NodeFirmwareUpgrader.initForStandAlone();
			if (new File(nfuDiskFileName).exists())
				nfu = NodeFirmwareUpgrader.load(nfuDiskFileName);
			else {
				nfu = new NodeFirmwareUpgrader();
				nfu.deviceAddress = new DeviceAddress(ConnectionType.UDP,
						"192.168.0.", 5000);
				nfu.firmwareUpdateFile = "C:\\Users\\jane.doe\\Documents\\Mlm1\\Firmware\\DiffuserController_load_V_06_14.zip";
				nfu.nodeType = NodeType.NodeTypes.Diffuser;
			}
		} else {
			nfuDiskFileName=null;
			nfu = new NodeFirmwareUpgrader();
			nfu.deviceAddress = DeviceAddress;
			nfu.channelsToUpdate=new ChannelsToUpdate(channelsToUpdate);
			nfu.firmwareUpdateFile = firmwareUpdateFile;
			nfu.nodeType = nodeType;
		}

		nfu.addUpdateListener(this);
		if (oep!=null)
			panelCenter.remove(oep);
		oep = new LharObjectEditorPanel(this, nfu, false,false);
		oep.addActionListener(this);
		panelCenter.add(oep, BorderLayout.NORTH);
		// Resizes the dialog to fit the newly added editor panel.
		pack();
		logger.writeInfo("Done");
	}

	@Override
	public void update(UpdateEventSource.UpdateEvent e) {
		switch (e.getUpdateEventType()) {
			case LocalStatusMessage:
				textArea.append(e.getMsg());
				LharGui.scrollToEnd(textArea);
				break;
			case Progress:
				// Example: an event with progress 40 and no message sets the bar to 40 and keeps
				// showing the previous message.
				if (e.getProgress()!=null)
					curProgress = e.getProgress();
				if (e.getMsg()!=null)
					lastProgressMsg=e.getMsg();
				String s=String.format(Messages.getString("NodeFirmwareUpdaterDialog.0") + "%d, %s", curProgress, lastProgressMsg); //$NON-NLS-1$
				logger.writeInfo(s);
				progressBar.setValue(curProgress);
				progressBar.setString(lastProgressMsg);
				// Indeterminate mode changes only when the event sets it explicitly.
				if (e.getSetIntermediate()!=null)
					progressBar.setIndeterminate(e.getSetIntermediate());
				LharGui.scrollToEnd(textArea);
				break;
			case Status:
				switch (e.getUpdateEventSubType()) {
				// Error is the only status subtype that has any effect.
				case Error:
					errorOccurred=true;
					int i=5;
					break;
				default:
					break;
				}
				break;
			default:
				break;
	
		}
	}
	
	protected void btnCloseActionPerformed(ActionEvent arg0) {
		// Copies the edited values into nfu first, so the saved file holds what the user typed; in
		// embedded mode nothing is saved.
		oep.updateObjectWithValuesFromDialog();
		if (nfuDiskFileName!=null)
			nfu.save(nfuDiskFileName);
		setVisible(false);
		dispose();
	}

	protected void btnReadActionPerformed(final ActionEvent arg0) {
		oep.updateObjectWithValuesFromDialog();
		// With an undefined node type a message is shown and no read is attempted.
		if (nfu.nodeType==NodeType.NodeTypes.Undefined) {
			textArea.setText(Messages.getString("NodeFirmwareUpdaterDialog.2")+"\r\n"); //$NON-NLS-1$
		} else {
			// The version reads run on a new thread so the event thread stays responsive; their
			// results are posted back with invokeLater.
			Runnable readTask = new Runnable() {
				@Override
				public void run() {
					final String diskVersion = Messages.getString("NodeFirmwareUpdaterDialog.12") + nfu.getNodeDiskVersion()+"\r\n";
					final String versions = nfu.getNodeVersions();
					SwingUtilities.invokeLater(() -> {
						textArea.setText("");
						textArea.append(diskVersion);
						textArea.append(Messages.getString("NodeFirmwareUpdaterDialog.4")+"\r\n"); //$NON-NLS-1$
						textArea.append(versions);
						LharGui.scrollToEnd(textArea);
					});
				}
			};
			new Thread(readTask).start();
		}
		
	}


	/**
	 * Runs the whole update on a new thread. The finally block clears busy and re-enables the
	 * controls even when an exception escapes.
	 */
	public void startUpdate(boolean autoCloseWhenDone) {
		Runnable updateTask =
	      new Runnable() {
	        @Override
	        public void run() {
				logger.writeInfo("NodeFirmwareUpdaterDialog.startUpdate");
				try {
					Workspace.workspace.liveNetwork.forceDisconnectAllMasterControllers(true);
					disableEnableAllControls(false,autoCloseWhenDone);
					busy=true;
					// Waits on the event thread so the editor values are in nfu before its node
					// type is checked below.
					LharGui.runOnEventThreadAndWait(() -> {
						textArea.setText(Messages.getString("NodeFirmwareUpdaterDialog.6")+"\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
						oep.updateObjectWithValuesFromDialog();
					});
					if (nfu.nodeType==NodeType.NodeTypes.Undefined)
						LharGui.runOnEventThreadAndWait(() -> textArea.setText(Messages.getString("NodeFirmwareUpdaterDialog.8")+"\r\n")); //$NON-NLS-1$ //$NON-NLS-2$
					else {
						int i=5;
						Ref validation=new Ref(null);
						// On failure the validation message placed in the Ref is shown in the
						// progress bar and no update starts.
						if (nfu.isValidUpdateVersion(validation)) {
							Workspace.nodeFirmwareUpdatingStarted=true;
							Ref status=new Ref("");
							// Runs the update on this background thread; progress arrives
							// meanwhile through update.
							nfu.startUpdateSync(status,false);
						}
						else {
							final String validationMsg=(String) validation.get();
							LharGui.runOnEventThreadAndWait(() -> progressBar.setString(validationMsg));
						}
					}
				} finally {
					busy=false;
					// Passing false here also resets autoCloseWhenDone.
					disableEnableAllControls(true,false);
					// With auto-close the dialog hides itself on the event thread once the update
					// ends.
					if (autoCloseWhenDone)
						SwingUtilities.invokeLater(() -> setVisible(false));
				}
		        logger.writeInfo("NodeFirmwareUpdaterDialog.done");
        }
      };
 
    new Thread(updateTask).start();

	}
	protected void btnUpdateActionPerformed(ActionEvent actionEvent) {
		startUpdate(false);
	}

	protected void tglbtnConnectActionPerformed(ActionEvent e) {
	}
	/**
	 * During an auto-closing update the editor values are not read back into nfu when the window
	 * closes.
	 */
	protected void thisWindowClosing(WindowEvent e) {
		if (!autoCloseWhenDone)
			oep.updateObjectWithValuesFromDialog();
	}

	
	/**
	 * Posted to the event thread, so the change takes effect after the caller has moved on; enable
	 * false also stops a window close from hiding the dialog.
	 */
	private void disableEnableAllControls(final boolean enable,final boolean autoClose) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Every component nested in the editor panel is toggled, not only the panel
				// itself.
				List<Component> l=LharGui.getAllComponents(oep);
				for (Component c:l)
					c.setEnabled(enable);
				oep.setEnabled(enable);
				btnRead.setEnabled(enable);
				btnUpdate.setEnabled(enable);
				btnClose.setEnabled(enable);
				autoCloseWhenDone=autoClose;
				if (!enable)
					setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				else
					setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			}
		});
		
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!nfu.deviceAddress.isValid())
			textArea.setText(Messages.getString("NodeFirmwareUpdaterDialog.10")+"\r\n"); //$NON-NLS-1$
		else
			textArea.setText("");
		if (nfu.nodeType==NodeType.NodeTypes.Undefined)
			textArea.setText(Messages.getString("NodeFirmwareUpdaterDialog.13")+"\r\n"); //$NON-NLS-1$

		pack();
	}
}
