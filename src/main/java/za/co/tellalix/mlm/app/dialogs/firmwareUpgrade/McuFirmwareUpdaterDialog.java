/*
 * Modal dialog that reads an MCU's firmware version and flashes new MCU firmware through a
 * McuFirmwareUpgrader. The upgrader's address and file are edited in an object editor panel bound
 * to it. The version read and the update run on new threads, while every widget change is queued
 * back to the Swing event thread, and the upgrader reports progress through update(). doUpdateSync
 * is the shared update path for both the Update button and startUpdateAsync, which also records
 * the outcome for getUpdateResult. Opening the window triggers a version read, and
 * configureForFirmwareComeback turns the dialog into a self-closing progress view.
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

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.FirmwareUpgrader;
import za.co.tellalix.bacs.net.mlm.McuFirmwareUpgrader;
import za.co.tellalix.bacs.net.mlm.UpdateEventSource;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharGui;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharObjectEditorPanel;
import za.co.tellalix.tools.Result;
import za.co.tellalix.tools.Ref;

@SuppressWarnings("serial")
public class McuFirmwareUpdaterDialog extends JDialog implements UpdateEventSource.UpdateListener, ActionListener {
	private LharLogger logger = new LharLogger(McuFirmwareUpdaterDialog.class);
	private JPanel contentPane;
	private JPanel panelButtons;
	private JButton btnClose;
	private JButton btnUpdate;
	/**
	 * Bound to oep; the update and copy paths first call oep.updateObjectWithValuesFromDialog so
	 * that the panel's current values are used.
	 */
	public McuFirmwareUpgrader mfu;;
	private JPanel panelCenter;
	private JPanel panelProgress;
	private JPanel panelTa;
	private JProgressBar progressBar;
	private JTextArea textArea;
	/**
	 * Progress and message are remembered between events because a Progress event may carry only
	 * one of them.
	 */
	private int curProgress = 0;
	private String lastProgressMsg = "";
	private JScrollPane scrollPane;
	private LharObjectEditorPanel oep;
	private JButton btnRead;
	/**
	 * Set by configureForFirmwareComeback; it makes startUpdateAsync hide the dialog when finished
	 * and stops window closing from saving editor values.
	 */
	private boolean autoCloseWhenDone;
	private JComboBox<String> cbDrives;
	private JButton btnCopy;
	private JPanel panel;
	private JPanel panel_1;
	private JLabel lblSd;
	/**
	 * Written by the startUpdateAsync worker thread and read through getUpdateResult.
	 */
	private Result updateResult = Result.genDefault();
	private boolean isForWizard = false;

	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Create the dialog.
	 * 
	 * @param deviceAddress
	 */
	public McuFirmwareUpdaterDialog(JFrame ancestor, DeviceAddress deviceAddress, String connectionFirmwareFile, boolean isForWizard) {
		super(ancestor, true);

		this.isForWizard = isForWizard;

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}

			@Override
			public void windowOpened(WindowEvent e) {
				thisWindowOpened(e);
			}
		});
		setTitle(Messages.getString("McuFirmwareUpdaterDialog.this.title")); //$NON-NLS-1$
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 374, 211);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		mfu = new McuFirmwareUpgrader();

		// Set this MCU's device-address if it is not null. Otherwise set a valid device-address as
		// initial value only.
		if (deviceAddress != null) {
			mfu.setDeviceAddress(deviceAddress);
		} else {
			mfu.setDeviceAddress(new DeviceAddress(ConnectionType.UDP, "192.168.0.", 5000));
		}

		// Work out what file to use.
		if (connectionFirmwareFile != null) {
			mfu.setMcuFirmwareUpdateFile(connectionFirmwareFile);
		} else {
			mfu.setMcuFirmwareUpdateFile("");
		}
		mfu.addUpdateListener(this);
		panelButtons = new JPanel();
		contentPane.add(panelButtons, BorderLayout.SOUTH);

		DefaultComboBoxModel<String> cbm = new DefaultComboBoxModel<String>();
		cbm.addElement("");
		panelButtons.setLayout(new BorderLayout(0, 0));

		panel = new JPanel();
		panelButtons.add(panel, BorderLayout.WEST);

		lblSd = new JLabel(Messages.getString("McuFirmwareUpdaterDialog.lblSd.text")); //$NON-NLS-1$
		panel.add(lblSd);

		cbDrives = new JComboBox<String>(cbm);
		cbDrives.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbDrivesActionPerformed(e);
			}
		});
		panel.add(cbDrives);

		btnCopy = new JButton(Messages.getString("McuFirmwareUpdaterDialog.btnCopy.text")); //$NON-NLS-1$
		panel.add(btnCopy);
		btnCopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCopyActionPerformed(e);
			}
		});

		panel_1 = new JPanel();
		panelButtons.add(panel_1, BorderLayout.EAST);

		btnRead = new JButton(Messages.getString("McuFirmwareUpdaterDialog.btnRead.text")); //$NON-NLS-1$
		panel_1.add(btnRead);

		btnUpdate = new JButton(Messages.getString("McuFirmwareUpdaterDialog.btnUpdate.text")); //$NON-NLS-1$
		panel_1.add(btnUpdate);

		btnClose = new JButton(Messages.getString("McuFirmwareUpdaterDialog.btnClose.text")); //$NON-NLS-1$
		panel_1.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancelActionPerformed(e);
			}
		});
		btnUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnUpdateActionPerformed(e);
			}
		});
		btnRead.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnReadActionPerformed(e);
			}
		});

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
		scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane.setViewportView(textArea);
		panelTa.add(scrollPane, BorderLayout.NORTH);

		oep = new LharObjectEditorPanel(this, mfu, false, false);
		panelCenter.add(oep, BorderLayout.NORTH);

		// List the file system roots.
		File[] roots = File.listRoots();
		for (int i = 0; i < roots.length; i++) {
			cbDrives.addItem(roots[i].toString());
		}
		String lastMcuSdCardDriveSelected = Workspace.workspace.lastMcuSdCardDriveSelected;
		// setSelectedItem on a non-editable combo only selects items already in the list, so an
		// unknown saved drive leaves the blank entry selected. A successful selection also fires
		// cbDrivesActionPerformed, which writes the same value back.
		cbDrives.setSelectedItem(lastMcuSdCardDriveSelected);

		pack();

		// Keeps the packed size but moves the dialog to the screen's top-left corner.
		setBounds(0, 0, getWidth(), getHeight());

		oep.addActionListener(this);
		// Pressing Enter in the dialog starts an update.
		getRootPane().setDefaultButton(btnUpdate);
	}

	public Result getUpdateResult() {
		return updateResult.clone();
	}

	private void runOnEventThread(Runnable r) {
		// Runs the given task on the Swing event dispatch thread.
		SwingUtilities.invokeLater(r);
	}

	/**
	 * The answer is kept in a one-element array because a lambda cannot assign a local, and it
	 * stays CLOSED_OPTION if the prompt never sets it. Because answer[0] is read straight after
	 * the call, this relies on runOnEventThreadAndWait returning only after the prompt closes.
	 */
	private int confirmOnEventThread(String msg, String title, int optionType, int messageType) {
		int[] answer = { JOptionPane.CLOSED_OPTION };
		LharGui.runOnEventThreadAndWait(() -> answer[0] = JOptionPane.showConfirmDialog(this, msg, title, optionType, messageType));
		return answer[0];
	}

	/**
	 * Called from worker threads; it waits on the event thread for the UI setup and the prompts,
	 * then calls the upgrader directly. isValidUpdateVersion has three outcomes: true goes ahead,
	 * false stops and reports its message, and null (version unknown) goes ahead only when the
	 * caller forces it and the user confirms. Returns true only when startUpdateSync ran and
	 * returned true.
	 */
	private boolean doUpdateSync(Ref<String> outStrRef, boolean forceUpdateEvenWithoutNetworkAccess) {
		boolean result = false;
		// Run on the event thread and awaited so that the editor's values are in mfu before the
		// version check reads them.
		LharGui.runOnEventThreadAndWait(() -> {
			disableEnableAllControls(false);
			textArea.setText(Messages.getString("McuFirmwareUpdaterDialog.2") + "\r\n");

			oep.updateObjectWithValuesFromDialog();
			textArea.append(mfu.toMcuAndFileString() + "\r\n");
		});

		Ref<String> verStrRef = new Ref<>(null);
		Boolean validUpdateVersion = mfu.isValidUpdateVersion(verStrRef);
		if (validUpdateVersion == null && forceUpdateEvenWithoutNetworkAccess) {
			// Possibly not able to determine version due to a poor connection.

			// Ask user if she's sure about this?
			String m1 = "Are you sure a proper connection to the MCU is available?\r\n" + "Poor connections can be risky when doing MCU upgrades.\r\n" + "Would like to continue with MCU firmware upgrade?";
			String m2 = "Possible poor connection to MCU detected!";
			int answer = confirmOnEventThread(m1, m2, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			// Abort operation?
			if (answer != JOptionPane.YES_OPTION) {
				// Clearing the flag sends control to the else branch below, which reports the
				// version message instead of updating.
				forceUpdateEvenWithoutNetworkAccess = false;
			}
		}
		if ((validUpdateVersion == null && forceUpdateEvenWithoutNetworkAccess) || (validUpdateVersion != null && validUpdateVersion.booleanValue())) {
			// Versions starting with 6.20 need an extra OK; pressing Cancel or closing the prompt
			// leaves result false.
			if (verStrRef.get() != null && verStrRef.get().startsWith("6.20")) {
				String m1 = "NB: Please make sure not to interrupt the following update to 6.20.\r\n";
				m1 += "Failing to do this will erase your MCU permanently.\r\n";
				m1 += "Make sure the power and connection will not be interrupted during update!!";
				String m2 = "Please Be Careful";
				int answer = confirmOnEventThread(m1, m2, JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
				if (answer == JOptionPane.OK_OPTION) {
					result = mfu.startUpdateSync(outStrRef, forceUpdateEvenWithoutNetworkAccess);
				}
			} else {
				result = mfu.startUpdateSync(outStrRef, forceUpdateEvenWithoutNetworkAccess);
			}

		} else {
			// Reached when the version check returned false or the user declined the
			// unknown-version case; its message is shown on the bar and passed to the caller.
			runOnEventThread(() -> progressBar.setString(verStrRef.get()));
			FirmwareUpgrader.appendToRefStr(outStrRef, verStrRef.get());
		}
		// Queued rather than awaited, so the controls may come back just after this method
		// returns.
		runOnEventThread(() -> disableEnableAllControls(true));
		return result;
	}

	/**
	 * Runs on a new thread so the event thread stays free for progress updates and prompts; the
	 * result and the message are discarded here.
	 */
	protected void btnUpdateActionPerformed(ActionEvent e) {
		Runnable r = new Runnable() {
			public void run() {

				Ref<String> verStrRef = new Ref<>("");

				// Perform the update.
				doUpdateSync(verStrRef, true);

			}
		};

		new Thread(r).start();
	}

	/**
	 * All handling is queued onto the event thread, so the upgrader may call this from any thread.
	 */
	public void update(UpdateEventSource.UpdateEvent updateEvent) {
		runOnEventThread(() -> {
		switch (updateEvent.getUpdateEventType()) {
			case LocalStatusMessage:
				textArea.append(updateEvent.getMsg());
				break;
			case Progress:
				if (updateEvent.getProgress() != null) {
					curProgress = updateEvent.getProgress();
				}
				if (updateEvent.getMsg() != null) {
					lastProgressMsg = updateEvent.getMsg();
				}
				// For example, progress 40 with message "Writing" sets the bar to 40 with
				// "Writing" as its text and logs the localized prefix followed by "40, Writing".
				String progStr = String.format(Messages.getString("McuFirmwareUpdaterDialog.6") + " %d, %s", curProgress, lastProgressMsg);
				logger.writeInfo(progStr);
				progressBar.setValue(curProgress);
				progressBar.setString(lastProgressMsg);
				LharGui.scrollToEnd(textArea);
				break;
			default:
				break;
		}
		});
	}

	protected void btnCancelActionPerformed(ActionEvent e) {
		// Sends a closing event rather than disposing directly, so thisWindowClosing saves the
		// editor values and the current default close operation decides whether the dialog closes.
		WindowEvent wev = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		dispatchEvent(wev);
	}

	/**
	 * Also run with a null event when the window opens. getMcuVersion runs on the worker thread; a
	 * null version means it could not be read, and the bootloader version comes back through
	 * bootRef.
	 */
	protected void btnReadActionPerformed(ActionEvent e) {
		Runnable r = new Runnable() {
			public void run() {
				runOnEventThread(() -> {
					textArea.setText("");
					progressBar.setString("");

					textArea.append(Messages.getString("McuFirmwareUpdaterDialog.11") + "\r\n");
				});

				Ref<String> bootRef = new Ref<>(null);
				String verStr = mfu.getMcuVersion(bootRef);
				String bootStr = bootRef.get();
				runOnEventThread(() -> {
					if (verStr != null) {
						textArea.append(Messages.getString("McuFirmwareUpdaterDialog.16") + " " + verStr + "\r\n");
						if (bootStr != null) {
							textArea.append("Bootloader version is " + bootStr + "\r\n");
						}
					} else {
						textArea.append(Messages.getString("McuFirmwareUpdaterDialog.13") + "\r\n");
					}
					LharGui.scrollToEnd(textArea);
				});
			}
		};

		new Thread(r).start();
	}

	/**
	 * Clears the previous result, then runs the update on a new thread and stores the success flag
	 * plus the collected message. With autoCloseWhenDone set, hiding the modal dialog afterwards
	 * returns control to the code that showed it.
	 */
	public void startUpdateAsync(boolean forceUpdateEvenWithoutNetworkAccess) {
		updateResult.clear();
		logger.writeInfo();

		Runnable r = new Runnable() {
			public void run() {
				Ref<String> verStrRef = new Ref<>("");

				// Perform the update.
				boolean opSuccess = doUpdateSync(verStrRef, forceUpdateEvenWithoutNetworkAccess);
				updateResult.set(opSuccess, verStrRef.get());

				if (autoCloseWhenDone) {
					runOnEventThread(() -> setVisible(false));
				}
			}
		};

		new Thread(r).start();
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
	}

	/**
	 * Disables every editor component, hides the Read, Update and Close buttons and ignores the
	 * window's close button. This leaves a progress view that closes itself after
	 * startUpdateAsync. The close operation goes back to DISPOSE_ON_CLOSE when doUpdateSync
	 * re-enables the controls.
	 */
	public void configureForFirmwareComeback() {
		logger.writeInfo();
		List<Component> comps;
		comps = LharGui.getAllComponents(oep);
		for (Component c : comps) {
			c.setEnabled(false);
		}

		oep.setEnabled(false);
		btnRead.setVisible(false);
		btnUpdate.setVisible(false);
		autoCloseWhenDone = true;
		btnClose.setVisible(false);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Outside auto-close mode, closing pushes the panel's values into mfu, so edits survive even
	 * when no update was run.
	 */
	protected void thisWindowClosing(WindowEvent e) {
		if (autoCloseWhenDone) {
			// Don't save anything.
		} else {
			oep.updateObjectWithValuesFromDialog();
		}
	}

	/**
	 * Disabling leaves the default close operation unchanged; enabling always restores
	 * DISPOSE_ON_CLOSE.
	 */
	private void disableEnableAllControls(boolean doEnable) {
		List<Component> comps;
		comps = LharGui.getAllComponents(oep);
		for (Component c : comps) {
			c.setEnabled(doEnable);
		}

		oep.setEnabled(doEnable);
		btnRead.setEnabled(doEnable);
		btnUpdate.setEnabled(doEnable);
		btnClose.setEnabled(doEnable);
		btnCopy.setEnabled(doEnable);
		cbDrives.setEnabled(doEnable);

		if (doEnable) {
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		}
	}

	protected void thisWindowOpened(WindowEvent e) {
		btnReadActionPerformed(null);
	}

	/**
	 * Pushes the editor's values first so the copy uses the file currently shown; the selected
	 * entry can be the blank first item.
	 */
	protected void btnCopyActionPerformed(ActionEvent e) {
		oep.updateObjectWithValuesFromDialog();

		mfu.copy(cbDrives.getSelectedItem().toString());
	}

	/**
	 * Stores the choice in the shared workspace so the next dialog preselects it.
	 */
	protected void cbDrivesActionPerformed(ActionEvent e) {
		Workspace.workspace.lastMcuSdCardDriveSelected = cbDrives.getSelectedItem().toString();
	}

	/**
	 * Listener on the editor panel. It reports a USB connection first, then an invalid address,
	 * and otherwise clears the text, then repacks so the dialog fits the message.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (mfu.deviceAddress.connectionType == ConnectionType.USB) {
			textArea.setText("MCU can not be updated via USB interface box.\r\n");
		} else {
			if (!mfu.deviceAddress.isValid()) {
				textArea.setText(Messages.getString("McuFirmwareUpdaterDialog.15") + "\r\n");
			} else {
				textArea.setText("");
			}
		}

		pack();
	}

}
