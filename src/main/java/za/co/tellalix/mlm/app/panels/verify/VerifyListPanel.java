/*
 * Shows network comparison messages in a table, refreshed from workspace project-change events,
 * and can write them to a text file. The constructor builds the table and registers the panel as a
 * workspace listener, after which workspaceUpdateEvent replaces, clears or exports the rows
 * depending on the event's sub-action. Export looks up the master controller for the currently
 * open section and writes only when that controller is synched, putting a short header before the
 * table text. An optional popup menu on the table lets the user ask the workspace to zoom to the
 * selected row's node.
 */
package za.co.tellalix.mlm.app.panels.verify;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.NodeAddress;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.mlm.app.panels.miscellaneous.ExportSetupPanel;
import za.co.tellalix.mlm.app.services.Http;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventProjectChange;
import za.co.tellalix.tools.LharLogger;

/**
 * Receives workspace events for as long as it stays registered; the shown code never removes the
 * listener.
 */
public class VerifyListPanel extends JPanel implements WorkspaceUpdateEventListener {
	private static LharLogger logger = new LharLogger(VerifyListPanel.class);
	private JTable table;
	private JScrollPane scrollPane;
	private NetworkErrorTableModel tabModel;
	private JFrame parent = null;

	public VerifyListPanel(Boolean popupEnabled, JFrame parent) {
		this.parent = parent;
		this.setBounds(100, 100, 800, 640);
		this.setLayout(new BorderLayout());
		scrollPane = new JScrollPane();
		this.add(scrollPane);

		tabModel = new NetworkErrorTableModel();
		table = new JTable(tabModel);
		tabModel.setColumnWidths(table);
		// The same renderer class handles the three column types the model reports, so cell
		// styling lives in one place.
		table.setDefaultRenderer(NetworkCompareMessage.Type.class, new ErrorTableCellRenderer());
		table.setDefaultRenderer(String.class, new ErrorTableCellRenderer());
		table.setDefaultRenderer(Integer.class, new ErrorTableCellRenderer());
		// popupEnabled is a boxed Boolean, so passing null fails here when it is unboxed.
		if (popupEnabled) {
			MouseListener popupListener = new PopupListener();
			table.addMouseListener(popupListener);
		}
		table.setEnabled(true);
		scrollPane.setViewportView(table);
		// Registration happens last, so the table and model exist before any workspace event can
		// reach this panel.
		init();
	}

	private void init() {
		Workspace.workspace.addWorkspaceListener(this);
	}

	@Override
	public void workspaceUpdateEvent(WorkspaceAction action, Object userData) {
		if (action.PROJECT_CHANGE) {
			// The cast assumes every PROJECT_CHANGE event carries a
			// WorkspaceUpdateEventProjectChange as its user data.
			WorkspaceUpdateEventProjectChange wu = (WorkspaceUpdateEventProjectChange) userData;
			if (wu.subAction == WorkspaceUpdateEventProjectChange.SubAction.UpdateVerifyPanel) {
				logger.writeInfo("VerifyUpdate - " + wu.subAction);
				List<NetworkCompareMessage> lst = wu.compareMessages;
				// A null message list still empties the table, so stale results never remain after
				// an update.
				if (lst != null) {
					this.clearList();
					this.setList(lst);
				} else {
					this.clearList();
				}
			} else if (wu.subAction == WorkspaceUpdateEventProjectChange.SubAction.ExportVerifyToFile) {
				this.exportToFile();
			} else if (wu.subAction == WorkspaceUpdateEventProjectChange.SubAction.LiveNetworkChange) {
				this.clearList();
			}
		} else if (action.SETTING_CHANGE) {

		}
	}

	public void setList(List<NetworkCompareMessage> lst) {
		tabModel.initialize(lst);
	}

	/**
	 * Builds tab-separated rows ending in CRLF from the table's display values. trim() strips the
	 * final tab and line break, and also any leading whitespace in the first cell.
	 */
	public String toText() {
		StringBuffer buf = new StringBuffer();
		for (int r = 0; r < tabModel.getRowCount(); r++) {
			for (int c = 0; c < tabModel.getColumnCount(); c++) {
				buf.append(table.getValueAt(r, c) + "\t");
			}
			buf.append("\r\n");
		}
		return buf.toString().trim();
	}


	public String toTextVerifyExport() {
		StringBuffer buf = new StringBuffer();
		for (int r = 0; r < tabModel.getRowCount(); r++) {
			for (int c = 0; c < tabModel.getColumnCount(); c++) {
				buf.append(table.getValueAt(r, c) + "\t");
			}
			buf.append("\r\n");
		}
		return buf.toString().trim();
	}

	/**
	 * Unlike setList, this adds rows without clearing first.
	 */
	public void addList(List<NetworkCompareMessage> lst) {
		tabModel.addAll(lst);
	}

	public void clearList() {
		tabModel.clear();
	}

    private Section getCurrentSection() {
        return Workspace.workspace.gextCurrentOpenSection();
    }

    private Workspace getWorkSpace() {
        return Workspace.workspace;
    }

	/**
	 * Returns silently when no section is open or the live network has no controller for its uuid.
	 */
	private void exportToFile() {
        Section wt = getCurrentSection();
        if(wt==null){
            return;
        }
		MasterController mc = getWorkSpace().liveNetwork.getMasterController(wt.uuid);
        if (mc == null) {
            return;
        }
		String fileExtn = ".txt";
		String ffn = "c:\\verify" + fileExtn;
		// An unsynched controller gets only a warning dialog and no file is written.
		if (!mc.state.synched) {
			JOptionPane.showMessageDialog(VerifyListPanel.this, Messages.getString("VerifyListPanel.11"),
					Messages.getString("VerifyListPanel.12"), JOptionPane.WARNING_MESSAGE);
		} else {
			JFileChooser chooser = new JFileChooser();
			chooser.setAccessory(new ExportSetupPanel(true));
			String lastBrowseDir = "";
			// The chooser opens in the directory last stored in the workspace, when that path is
			// not empty.
			File defaultBrowseDir = new File(getWorkSpace().gextLastExportBrowsedDirectory());
			String fname = defaultBrowseDir.getName();
			lastBrowseDir = defaultBrowseDir.getAbsolutePath();
			if (!lastBrowseDir.equals("")) {
				chooser.setCurrentDirectory(new File(lastBrowseDir));
			}
			int userSelection = chooser.showSaveDialog(VerifyListPanel.this);
			if (userSelection == JFileChooser.APPROVE_OPTION) {
				ffn = (chooser.getSelectedFile()).getAbsolutePath();
				// remember the last browse dir.
				getWorkSpace().lastExportBrowseDirectory = ffn.toString();
				// The extension is added only when ".txt" appears nowhere in the path: "report"
				// becomes "report.txt", but "notes.txt.old" is left unchanged.
				if (!ffn.contains(fileExtn)) {
					ffn = ffn + fileExtn;
				}
				FileOutputStream fos;
				try {
					// Opens in append mode, so exporting to the same file again adds a new log
					// after the old content.
					fos = new FileOutputStream(ffn, true);
					PrintStream ps = new PrintStream(fos);
					GregorianCalendar gc = new GregorianCalendar();
					// Argument 1 fills all four fields: day of month, two-digit month, four-digit
					// year, then 24-hour time.
					String locDate = String.format("%1$te %1$tm %1$tY %tT", gc);
					ps.println("Verify log: " + locDate);
					ps.println("Connection Address: " + mc.getAddressString().toString());
					// Device ID lookups are made only over TCP. If the BACnet lookup returns
					// empty, a MAC-based lookup is tried, and a line is printed only for a
					// non-empty result.
					if (mc.getConnectionType() == ConnectionType.TCP) {
						String devid = Http.getDeviceId(mc.getAddress());
						if (!devid.equals("")) {
							ps.println("Master Comms Device ID: " + devid);
						}
						devid = Http.getBACnetId(mc.getAddress());
						if (devid.equals("")) {
							devid = Http.getBACnetIdfromMAC(mc.getAddress());
						}
						if (!devid.equals("")) {
							ps.println("BACnet Device ID: " + devid);
						}
					}
					ps.println(toTextVerifyExport());
					ps.close();
				} catch (FileNotFoundException e) {
					logger.writeSevere(e);
				}
			}
		}
	}

	private Workspace getWorkspace() {
		return Workspace.workspace;
	}

	/**
	 * Checks both press and release because the popup trigger arrives on different events
	 * depending on the platform.
	 */
	class PopupListener extends MouseAdapter {
		private JMenuItem menuItem;

		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * A serial of "N/A" shows an information dialog instead of zooming. Otherwise the tab
		 * index is passed through unchanged to sextZoomToNode.
		 */
		private void showNodeInNetworkView(int tab, NodeAddress node) {
			if (node.getSerialNumber().equals("N/A")) {
				VerifyListPanel.this.getWorkspace().sextShowMessageDialog(Messages.getString("VerifyListPanel.5"),
						Messages.getString("VerifyListPanel.6"),  JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			getWorkSpace().sextZoomToNode(node.getSerialNumber(), node.getTypeCode(), tab);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				JPopupMenu popup = new JPopupMenu();
				if(e.getSource() instanceof JTable){
					JTable table = (JTable) e.getSource();
					// Uses the table's current selection, not the row under the pointer.
					int row = table.getSelectedRow();
					if(row!=-1){
						NetworkCompareMessage nec = tabModel.getRow(row);
						final NodeAddress node = nec.getNode();
						if(node!=null){
							// The first item needs the project view enabled and edit mode off, the
							// second only needs edit mode off, and the third is always added when
							// the row has a node.
							if (getWorkspace().isShowProjectViewEnabled && !getWorkspace().isInEditMode){
								menuItem = new JMenuItem(
										Messages.getString("VerifyListPanel.7"));
								menuItem.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										PopupListener.this.showNodeInNetworkView(0, node);
									}
								});
								popup.add(menuItem);
							}
							if (!getWorkspace().isInEditMode) {
								menuItem = new JMenuItem(
										Messages.getString("VerifyListPanel.8"));
								menuItem.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										PopupListener.this.showNodeInNetworkView(1, node);
									}
								});
								popup.add(menuItem);
							}
							menuItem = new JMenuItem(Messages.getString("VerifyListPanel.9"));
							menuItem.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									PopupListener.this.showNodeInNetworkView(2, node);
								}
							});
							popup.add(menuItem);
						}//if node!=null
					}//if row!=-1
				}//if source instanceof JTable
				// The menu is shown at the click point whether or not any items were added.
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
}
