/*
 * Shows a read-only, two-column table of timestamped messages that scrolls to each new row. Rows
 * come from two sources. Workspace events add text written to the output window. Master controller
 * events report a detected reset, which is formatted and added on the event dispatch thread. The
 * panel registers with the workspace when it is built; on a live network change it moves its
 * network listener to the new network, which then tells it as master controllers are added or
 * removed so it can subscribe or unsubscribe. Clearing empties the table and also clears the reset
 * entries of the current live master controller, if there is one.
 */
package za.co.tellalix.mlm.app.panels.output;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.MasterControllerState;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.ResetEntry;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventProjectChange;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharTime;

public class OutputPanel extends JPanel implements Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener, WorkspaceUpdateEventListener {

	private static LharLogger logger = new LharLogger(OutputPanel.class);
	private JButton clearButton;
	private JScrollPane scrollPane;
	/**
	 * Holds every row shown; addRow caps it at 10000 rows.
	 */
	private DefaultTableModel model;
	private JTable table;
	/**
	 * Shown by PopupListener when a mouse event is the platform's popup trigger.
	 */
	private JPopupMenu popupMenu;
	private JMenuItem miClear;

	public OutputPanel() {
		setLayout(new BorderLayout());

		setBounds(100, 100, 500, 253);
		clearButton = new JButton();
		clearButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				btnClear_ActionPerformed(e);
			}
		});
		clearButton.setText("Clear");

		scrollPane = new JScrollPane();
		this.add(scrollPane);

		model = new DefaultTableModel();
		model.addColumn("Time");
		model.addColumn("Description");

		// Cells are never editable, so a double click cannot change a logged entry.
		table = new JTable(model) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		FontMetrics fm = table.getFontMetrics(table.getFont());

		// The time column is fixed to the pixel width of a current timestamp plus four dots of
		// padding, with equal max and min widths, so it never resizes and Description takes the
		// rest of the width.
		table.getColumnModel().getColumn(0).setMaxWidth(fm.stringWidth(LharTime.getCurrentAsString() + "...."));
		table.getColumnModel().getColumn(0).setMinWidth(fm.stringWidth(LharTime.getCurrentAsString() + "...."));

		scrollPane.setViewportView(table);

		popupMenu = new JPopupMenu();
		miClear = new JMenuItem("Clear");
		miClear.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				miClearActionPerformed(e);
			}
		});
		popupMenu.add(miClear);

		// Registration with the workspace happens here, so workspace events reach the panel from
		// construction onward.
		init();

	}

	private void init() {
		Workspace.workspace.addWorkspaceListener(this);
		PopupListener popupListener = new PopupListener();
		table.addMouseListener(popupListener);
	}

	/**
	 * Appends the row, then drops the oldest once the count passes 10000; the 10001st add removes
	 * row 0 and leaves 10000. It then selects and reveals the new last row.
	 */
	public void addRow(String t, String s) {
		model.addRow(new Object[] { t, s });
		if (model.getRowCount() > 10000) {
			model.removeRow(0);
		}
		scrollToEnd();

	}

	/**
	 * Assumes at least one row, since row - 1 must be a valid index; addRow always adds one before
	 * calling this.
	 */
	private void scrollToEnd() {

		int row = table.getRowCount();
		ListSelectionModel selectionModel = table.getSelectionModel();
		selectionModel.setSelectionInterval(row - 1, row - 1);

		Rectangle r = new Rectangle(table.getCellRect(row - 1, 0, true));
		table.scrollRectToVisible(r);

	}

	/**
	 * setRowCount(0) discards all rows in one step.
	 */
	public void removeRows() {

		model.setRowCount(0);
		scrollPane.repaint();

	}

	/**
	 * Clears the table and, when a live master controller is open (non-null), its stored reset
	 * entries too.
	 */
	protected void btnClear_ActionPerformed(ActionEvent e) {
		removeRows();
		MasterController m = Workspace.workspace.gextCurrentLiveOpenMasterController();
		if (m != null) {
			m.clearResetEntries();
		}

	}

	@Override
	public void masterControllerUpdateEvent(MasterControllerState changedState, MasterControllerState masterState, Object data, MasterController source) {

		try {
			// invokeAndWait runs the table update on the event dispatch thread and blocks the
			// calling thread until it finishes; any failure is printed and not rethrown.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					try {

						if (changedState.resetCdoReceived) {
							ResetEntry reset = (ResetEntry) data;

							String diffuserSerialNumber;
							// The diffuser label is the master serial number, or "Unknown" when it
							// is null; a fromTypeCode of 10 replaces either value with "N/A".
							diffuserSerialNumber = (reset.masterSerialNumber == null ? "Unknown" : reset.masterSerialNumber);
							if (reset.fromTypeCode == 10) {
								diffuserSerialNumber = "N/A";
							}

							// Produces text such as "50 percent probable reset detected on <type
							// name> <serial> (Diffuser <label>)".
							String s = String.format(	"50 percent probable reset detected on " +
																"%s %s (Diffuser %s)",
													NodeType.getTypeCodeString(reset.fromTypeCode),
													reset.serialNumber,
													diffuserSerialNumber);

							addRow(LharTime.getCurrentAsString(), s);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	// --- Network listener
	// Notifications
	@Override
	public void networkUpdateEvent(MasterController.State status) {

	}

	@Override
	public void networkUpdateEventMasterControllerAdded(MasterController m) {
		m.addMasterControllerUpdateEventListener(this);
	}

	@Override
	public void networkUpdateEventMasterControllerRemoved(MasterController m) {
		m.removeMasterControllerUpdateEventListener(this);
		table.removeAll();
	}

	/**
	 * Removes the listener from the old network, then adds it to the new one, so events come from
	 * only one network; both arguments must be non-null.
	 */
	private void fixNetworkListeners(Network current, Network workingCopy) {
		current.removeNetworkListener(this);
		workingCopy.addNetworkListener(this);

	}

	@Override
	public void workspaceUpdateEvent(WorkspaceAction action, Object subAction) {
		if (action.WRITE_TO_OUTPUT_WINDOW) {
			String s = (String) subAction;
			addRow(LharTime.getCurrentAsString(), s);
		} else if (action.PROJECT_CHANGE) {
			WorkspaceUpdateEventProjectChange pc = (WorkspaceUpdateEventProjectChange) subAction;
			logger.writeInfo("PROJECT_CHANGE - " + pc.subAction);
			switch (pc.subAction) {

			case LiveNetworkChange:
				fixNetworkListeners(pc.curLiveNetwork, pc.newLiveNetwork);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Has the same effect as the Clear button handler.
	 */
	protected void miClearActionPerformed(ActionEvent e) {
		removeRows();
		MasterController m = Workspace.workspace.gextCurrentLiveOpenMasterController();
		if (m != null) {
			m.clearResetEntries();
		}

	}

	/**
	 * Checks both press and release, because platforms differ in which of the two events is the
	 * popup trigger.
	 */
	class PopupListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

}
