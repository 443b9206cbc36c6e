/*
 * Shows a modal dialog with one row per zone of the workspace's current saved master controller
 * and lets the user tick which zone master nodes are displayed in logging. populateTable clears
 * the model and rebuilds it from the controller's zones and the project's trendData. Only the
 * Displayed column can be edited. OK calls saveSelection, which rewrites
 * trendData.loggingDisplayedNodes from the ticked rows, then hides the dialog. Because the dialog
 * is hidden rather than disposed, it can be reused, and populateTable should run before each
 * showing so the rows match the current state.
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
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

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
import za.co.tellalix.bacs.net.mlm.UniqueNode;
import za.co.tellalix.bacs.net.mlm.Zone;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;

/**
 * The dialog listens to its own table model and selection model, so edits to the check boxes
 * arrive in tableChanged.
 */
public class ZoneSelector extends JDialog implements ListSelectionListener,TableModelListener{
	private LharLogger logger = new LharLogger(ZoneSelector.class);
	private JTable table;
	private JScrollPane scrollPane;
	private DefaultTableModel model;
	private Component parent;
	private JButton btnOk;
	private JButton btnTest;

	private Workspace getWorkspace() {
		return Workspace.workspace;
	} 

	/**
	 * Because column 3 holds a Boolean, JTable draws and edits it as a check box, while String and
	 * Integer columns use the centered renderer set in init. This relies on row 0 existing when
	 * Swing asks for a column class.
	 */
	class MyTableModel extends DefaultTableModel{
		//The column class is taken from the value in the first row.
		public Class<?> getColumnClass(int columnIndex){
			return getValueAt(0, columnIndex).getClass();
		}

		public boolean isCellEditable(int row, int column){
			// Only the "Displayed" check box may be changed by the user.
			return column == 3;
		}
	}

	private void init(JFrame frame) {
		
		parent = frame;
		
		// This runs after setBounds in the constructor, so the known 546 by 599 size is centered
		// over the frame and replaces the 100,100 origin.
		setLocationRelativeTo(parent);
		
		DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
		tcr.setHorizontalAlignment(SwingConstants.CENTER);
		table.setDefaultRenderer(String.class, tcr);
		table.setDefaultRenderer(Integer.class, tcr);
	}


	public ZoneSelector(JFrame frame) {
		super(frame,true);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				thisWindowActivated(e);
			}
			@Override
			public void windowDeactivated(WindowEvent e) {
				thisWindowDeactivated(e);
			}
		});
		
		this.setTitle("Select zones to log in database");
		this.setResizable(true);
		// Closing with the window button only hides the dialog and never reaches saveSelection, so
		// only OK stores the ticks.
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		GridBagLayout thisLayout = new GridBagLayout();
		thisLayout.columnWidths = new int[] {0, 7, 7, 7, 7, 7};
		thisLayout.rowHeights = new int[] {0, 0};
		getContentPane().setLayout(thisLayout);
		this.setBounds(100, 100, 546, 599);
		{
			scrollPane = new JScrollPane();
			// The scroll pane spans all six grid columns of row 0 with weight 1, so it takes all
			// extra space when the dialog is resized.
			GridBagConstraints gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
			gbc_scrollPane.gridwidth = 6;
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.weighty = 1.0;
			gbc_scrollPane.weightx = 1.0;
			gbc_scrollPane.gridy = 0;
			gbc_scrollPane.gridx = 0;
			getContentPane().add(scrollPane, gbc_scrollPane);
			{
				this.model = new MyTableModel();

				// Column order matters: saveSelection reads columns 0 to 4 by position and
				// isCellEditable allows only index 3, so inserting a column shifts every one of
				// them.
				model.addColumn("ZoneNumber");
				model.addColumn("NodeSerial");
				model.addColumn("NodeType");
				model.addColumn("Displayed");
				model.addColumn("TypeCode");

				model.addTableModelListener(this);

				table = new JTable(model);
				table.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						tablePropertyChange(evt);
					}
				});
			
				// All three widths are set to 0 so the layout cannot widen the TypeCode column.
				// Its value stays in the model for saveSelection to read.
				table.getColumnModel().getColumn(4).setWidth(0); 
				table.getColumnModel().getColumn(4).setMinWidth(0); 
				table.getColumnModel().getColumn(4).setMaxWidth(0); 
				table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				table.getSelectionModel().addListSelectionListener(this);
		
				
				scrollPane.setViewportView(table);
			}
		}
		{
			SpinnerNumberModel sModel = new SpinnerNumberModel();
			sModel.setMaximum(new Integer(3600)); 
			sModel.setMinimum(new Integer(1)); 
			sModel.setValue(new Integer(180)); 

		}
		{
			btnOk = new JButton("OK");
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					btnOkActionPerformed(evt);
				}
			});
		}
		{
			btnTest = new JButton("test");
			btnTest.setVisible(false);
			btnTest.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					btnTestActionPerformed(evt);
				}
			});
			GridBagConstraints gbc_btnTest = new GridBagConstraints();
			gbc_btnTest.insets = new Insets(0, 0, 0, 5);
			gbc_btnTest.gridx = 2;
			gbc_btnTest.gridy = 1;
			getContentPane().add(btnTest, gbc_btnTest);
		}
		// OK sits in the last grid column of row 1, pushed to the right edge.
		GridBagConstraints gbc_btnOk = new GridBagConstraints();
		gbc_btnOk.anchor = GridBagConstraints.EAST;
		gbc_btnOk.gridx = 5;
		gbc_btnOk.gridy = 1;
		getContentPane().add(btnOk, gbc_btnOk);
		init(frame);
		
	}
	
	/**
	 * Any open edit is cancelled and every row is dropped before rebuilding. With no saved master
	 * controller, the table stays empty.
	 */
	public void populateTable(){
		removeRows();
		
		MasterController mc = getWorkspace().gextCurrentSavedOpenMasterController();
		
		if(mc != null){
			mc.getAllNodes();
			CopyOnWriteArrayList<Zone> zones = mc.getZones();
			for(Zone zone:zones){
				int zoneid = zone.getZoneId();
				Node node = zone.gextMasterHostNode();
				// Zones without a master host node get no row, so the row count can be smaller
				// than the zone count.
				if(node != null){
					boolean displayed = getWorkspace().project.trendData.isDisplayEnabledForNode(node);
					// For example, zone 2 with a displayed node gives {2, serial, type text, true,
					// numeric type code}, matching the five columns in order.
					Object[] obj = {new Integer(zoneid),node.getSerialNumber(),node.getTypeCodeString(),new Boolean(displayed),new Integer(node.getTypeCode())};
					model.addRow(obj);
				}
			}
		}
	}

	public void removeRows() {
		// Cancelling first stops an open check-box editor from writing its value into a row that
		// is about to be cleared.
		if (table.isEditing())
			table.getCellEditor().cancelCellEditing();
		Vector vector = model.getDataVector();
		vector.clear();
		// The data vector is cleared directly, so this event is what makes the JTable drop its
		// rows.
		model.fireTableDataChanged();
	}

	public void valueChanged(ListSelectionEvent e) {
	}
	
	private void saveSelection(){
		
		if(getWorkspace().gextCurrentSavedOpenMasterController() != null){
			// The list is emptied and then refilled with ticked rows only, so an unticked node
			// disappears from it. With no controller, the list is left unchanged.
			getWorkspace().project.trendData.loggingDisplayedNodes.clear();

			int rowCount = table.getRowCount();
	
			for(int i=0;i<rowCount;i++){
				int zoneid = ((Integer)model.getValueAt(i,0));
				String serialNumber = (String)model.getValueAt(i,1);
				// The code goes through toString here rather than a cast, so any value whose text
				// is an integer is accepted.
				int typeCode = Integer.valueOf(model.getValueAt(i,4).toString());
				boolean displayed = ((Boolean)model.getValueAt(i,3));
				
				if(displayed)
					getWorkspace().project.trendData.loggingDisplayedNodes.add(new UniqueNode(serialNumber,typeCode));
			}
		}
	}

	public void tableChanged(TableModelEvent e) {
		// UPDATE events come from check-box edits and also from fireTableDataChanged in
		// removeRows. addRow fires INSERT, so adding rows is not logged.
		if(e.getType() == TableModelEvent.UPDATE){
			logger.writeInfo();
		}
	}
	
	protected void tablePropertyChange(PropertyChangeEvent evt) {
			
	}
	
	/**
	 * The selection is stored before hiding, so the trend data is already updated when the caller
	 * regains control.
	 */
	protected void btnOkActionPerformed(ActionEvent evt) {
		
		saveSelection();
		this.setVisible(false);

	}
	
	protected void thisWindowDeactivated(WindowEvent e) {
	}
	
	protected void btnTestActionPerformed(ActionEvent evt) {
	}
	
	protected void thisWindowActivated(WindowEvent evt) {
	}

}
