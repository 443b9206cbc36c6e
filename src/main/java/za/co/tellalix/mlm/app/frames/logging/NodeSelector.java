/*
 * Shows a modal dialog with one table row for each node of the workspace's current saved master
 * controller, giving type code, zone, serial and an editable Displayed check box. populateTable
 * rebuilds the rows from the controller and from the trend data's per-node display flag, and
 * fixSelectAllBtnText sets the toggle button's label from the check boxes. The select-all button
 * sets column 3 on every row, and OK replaces trendData.loggingDisplayedNodes with the checked
 * rows and hides the dialog. Closing through the window frame only hides it, so the stored list
 * keeps its old contents.
 */
package za.co.tellalix.mlm.app.frames.logging;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.UniqueNode;
import za.co.tellalix.bacs.net.mlm.Zone;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;

public class NodeSelector  extends JDialog implements ListSelectionListener, TableModelListener {

	private LharLogger logger = new LharLogger(NodeSelector.class);
		
	private JTable table;
	private JScrollPane scrollPane;
		
	private DefaultTableModel model;
	private Component parent;
	private JButton btnOk;
	private JButton btnTest;
	private JButton btnSelectAll;
	/**
	 * The two labels also act as state: btnSelectAllActionPerformed reads the button's current
	 * text to decide whether to check or uncheck every row.
	 */
	private String strSelectAll = "Select All";
	private String strDeSelectAll = "Deselect All";
	
	@SuppressWarnings("serial")
	public NodeSelector(JFrame frame) {
		// Passing true makes the dialog modal, so setVisible(true) blocks the caller until OK or
		// the close button hides it.
		super(frame , true);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowDeactivated(WindowEvent e) {
				thisWindowDeactivated(e);
			}
			@Override
			public void windowActivated(WindowEvent e) {
				thisWindowActivated(e);
			}
		});
		setTitle("Select nodes to log in database");
		setResizable(true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Six grid columns let the scroll pane span the full width (gridwidth 6) while Select All
		// and OK sit at gridx 5, the right-hand edge.
		gridBagLayout.columnWidths = new int[]{0, 7, 7, 7, 7, 7};
		gridBagLayout.rowHeights = new int[]{0, 0, 0};
		
		getContentPane().setLayout(gridBagLayout);
		
		setBounds(100, 100, 546, 599);
		
		btnSelectAll = new JButton(strSelectAll);
		btnSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSelectAllActionPerformed(e);
			}
		});
		
		GridBagConstraints gbcSelectAll = new GridBagConstraints();
		gbcSelectAll.anchor = GridBagConstraints.EAST;
		gbcSelectAll.gridx = 5;
		gbcSelectAll.gridy = 0;
		getContentPane().add(btnSelectAll, gbcSelectAll);
		
		scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
		gbc_scrollPane.gridwidth = 6;
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.weighty = 1.0;
		gbc_scrollPane.weightx = 1.0;
		gbc_scrollPane.gridy = 1;
		gbc_scrollPane.gridx = 0;
		getContentPane().add(scrollPane, gbc_scrollPane);

		// Columns are added here, before any rows, because MyTableModel works out each column's
		// class from the value in row 0.
		model = new MyTableModel();
		
		model.addColumn("Typecode");
		model.addColumn("Zone");
		model.addColumn("Serial");
		model.addColumn("Displayed");
		
		model.addTableModelListener(this);
		
		table = new JTable(model);
		
		table.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				tablePropertyChange(evt);
			}
		});
		
		// Only one row can be selected, but the check box works through editing rather than
		// selection, so valueChanged needs to do nothing.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		
		scrollPane.setViewportView(table);
		
		SpinnerNumberModel modelSpinnerLogInterval = new SpinnerNumberModel();

		modelSpinnerLogInterval.setMaximum(3600);
		modelSpinnerLogInterval.setMinimum(1);
		modelSpinnerLogInterval.setValue(180);
		
		btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				btnOkActionPerformed(arg0);
			}
		});
		
		btnTest = new JButton("test");
		btnTest.setVisible(false);
		
		btnTest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnTestActionPerformed(e);
			}
		});
		
		GridBagConstraints gbcbtnTest = new GridBagConstraints();
		gbcbtnTest.insets = new Insets(0, 0, 0, 5);
		gbcbtnTest.gridx = 2;
		gbcbtnTest.gridy = 2;
		getContentPane().add(btnTest, gbcbtnTest);
		
		GridBagConstraints gbcbtnOK = new GridBagConstraints();
		gbcbtnOK.anchor = GridBagConstraints.EAST;
		gbcbtnOK.gridx = 5;
		gbcbtnOK.gridy = 2;
		getContentPane().add(btnOk, gbcbtnOK);

		
		init(frame);
	}
	
	private void init(JFrame frame) {

		parent = frame;
		setLocationRelativeTo(frame); // centre on main frame

		DefaultTableCellRenderer centreRenderer = new DefaultTableCellRenderer();
		centreRenderer.setHorizontalAlignment( SwingConstants.CENTER );
		// Typecode and Serial hold String values and Zone holds an autoboxed Integer, so these
		// three columns are drawn centred; the Boolean column keeps JTable's check box renderer.
		table.setDefaultRenderer(String.class, centreRenderer);
		table.setDefaultRenderer(Integer.class, centreRenderer);
	}

	private Workspace getWorkspace() {
		return Workspace.workspace;
	}
	
	public void populateTable() {
		// When there is no saved open controller, the method returns without touching the table,
		// so any earlier rows stay in place.
		MasterController mc =getWorkspace().gextCurrentSavedOpenMasterController(); 
		if(mc != null) {
		List<Node> nodes = mc.getAllNodes();
		
		// The old rows are cleared before refilling, so calling this again does not add duplicate
		// rows.
		removeRows();
		Zone zone;
		for(Node node: nodes) {
			String serial = node.getSerialNumber();
			boolean display = getWorkspace().project.trendData.isDisplayEnabledForNode(node);
			zone = mc.getZoneFromNode(node.generateUniqueNodeData());
			// Stays at -1 when the controller finds no zone for the node, and -1 is what appears
			// in the Zone column.
			int zoneNr = -1;
			if(zone != null)
				zoneNr = zone.getZoneId();
			// zoneNr is boxed to Integer here, which saveSelection relies on when it casts column
			// 1 back to Integer.
			model.addRow(new Object[]  { node.getTypeCodeString(), zoneNr, serial, new Boolean(display)});
			
		}
		}
	}
	
	public void removeRows(){
		 // Any check box edit in progress is discarded rather than written back to a row that
		 // setRowCount(0) is about to remove.
		 if(table.isEditing())
			 table.getCellEditor().cancelCellEditing();
		 model.setRowCount(0);
	}
	
	public void valueChanged(ListSelectionEvent e) {

	}
	
	/**
	 * The stored list is cleared before it is refilled, so after OK it holds exactly the rows
	 * checked now; with no controller it is left as it was.
	 */
	private void saveSelection() {
		logger.writeInfo();
		MasterController mc = getWorkspace().gextCurrentSavedOpenMasterController();
		if(mc != null) {
			getWorkspace().project.trendData.loggingDisplayedNodes.clear();
			// No sorter or filter is set on the table, so its row count and row order match the
			// model that is read below.
			int rows = table.getRowCount();
			String typeCode;
			int zone;
			String serial;
			for(int j=0; j < rows; j++) {
				typeCode = (String) model.getValueAt(j, 0);
				zone = (Integer) model.getValueAt(j, 1);
				serial = (String) model.getValueAt(j, 2);
				if((Boolean) model.getValueAt(j, 3)){
					logger.writeInfo(serial); 
					// The node is identified by its serial together with the numeric type that
					// NodeType derives from the row's type-code string.
					getWorkspace().project.trendData.loggingDisplayedNodes.add(new UniqueNode(serial, NodeType.getTypeCodeNumber(typeCode)));
				}
			}
		}
	}
	
	public void tableChanged(TableModelEvent e) {
		
		// Only cell updates are logged, such as a check box toggle or each row changed by
		// select-all; row inserts and deletes are not.
		if(e.getType() == TableModelEvent.UPDATE) {
			logger.writeInfo();
		}
	}
	
  protected void tablePropertyChange(PropertyChangeEvent evt) {
  }
	
	protected void btnOkActionPerformed(ActionEvent arg0) {
		// The selection is saved before hiding, so when the modal setVisible call returns in the
		// caller, the new list is already stored.
		saveSelection();
		setVisible(false);

	}
	
	protected void thisWindowDeactivated(WindowEvent e) {
	}

	protected void btnTestActionPerformed(ActionEvent e) {
	   
	}
	
	protected void thisWindowActivated(WindowEvent e) {
		
	}
	
	/**
	 * Scans column 3 and stops at the first unchecked row; e.g. checks true, false, true give
	 * "Select All". An empty table leaves allSelected true, so the label becomes "Deselect All".
	 */
	public void fixSelectAllBtnText() {
		boolean allSelected = true;
 		int rows = table.getRowCount();
 		
		for(int j=0; j < rows; j++) {
							if(!((Boolean) model.getValueAt(j, 3)).booleanValue()) {
								allSelected = false;
								break;
							}
		}	
 		if(allSelected) {
 			btnSelectAll.setText(strDeSelectAll);
 		}else {
 			btnSelectAll.setText(strSelectAll);
 		}		
	}
	
	protected void btnSelectAllActionPerformed(ActionEvent e) {

		// A label of "Select All" means every row is set to true; otherwise every row is set to
		// false. The label is then flipped to the opposite action.
		boolean doSelectAll = btnSelectAll.getText().equals(strSelectAll); 
		
 		int rows = table.getRowCount();
 		String typeCode;
		
		for(int j=0; j < rows; j++) {
				typeCode = (String) model.getValueAt(j, 0);
				// Each call fires an UPDATE event, so tableChanged logs once for every row.
				model.setValueAt(doSelectAll, j, 3);
		}
		if(doSelectAll) {
			btnSelectAll.setText(strDeSelectAll);
		}else {
			btnSelectAll.setText(strSelectAll);
		}
	}
	
	class MyTableModel extends DefaultTableModel {
		public Class<?> getColumnClass(int columnIndex) {
			// The class comes from the value in row 0 of each column, so column 3 reports Boolean
			// and gets JTable's check box renderer and editor.
			return  getValueAt(0, columnIndex).getClass();
		}

		public boolean isCellEditable(int row, int column) {
			// Only the "Displayed" check box may be changed by the user.
			return column == 3;
		}
	}
}
