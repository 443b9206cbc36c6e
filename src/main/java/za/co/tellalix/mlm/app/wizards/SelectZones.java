/*
 * A wizard card that lists zones in a two-column table of name and check box, so the user can tick
 * the ones to act on. The constructor empties the placeholder rows and adds one row per zone
 * except zone 0. It stores those zones in a parallel list whose index matches the row. A listener
 * enforces single selection when that mode is on, and a button ticks or clears every row.
 * canGoToNextCard blocks moving on until at least one zone is ticked.
 */
package za.co.tellalix.mlm.app.wizards;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import za.co.tellalix.bacs.net.mlm.Zone;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class SelectZones extends LharPanel {
	private static final String strSelectAll = Messages.getString("SelectZones.0"); //$NON-NLS-1$
	private static final String strDeselectAll = Messages.getString("SelectZones.1"); //$NON-NLS-1$
	private JScrollPane scrollPane;
	private JTable table;
	private DefaultTableModel model;
	private ArrayList<Zone> zones=new ArrayList<Zone>();
	private JPanel panel_1;
	class MyTableModel  extends DefaultTableModel{
		public MyTableModel(Object[][] data, String[] columnNames){
			super(data, columnNames);
		}
		public Class<?> getColumnClass(int columnIndex)
        {
            return getValueAt(0, columnIndex).getClass();
        }
	}
	/**
	 * Runs after each model change; in single-select mode, ticking a row unticks all others in
	 * column 1. The unticking calls fire this again with false values, which do nothing, so there
	 * is no loop.
	 */
	private void tableModelChanged(TableModelEvent e) {
		int rc=model.getRowCount();
		if (allowOnlySingleSelect){
			if (rc>1){
				int col=e.getColumn();
				int row=e.getFirstRow();
				Boolean b=(Boolean) model.getValueAt(row, col);
				if (b){
					for (int i=0;i<rc;i++){
						if (i!=row) model.setValueAt(false, i, 1);
					}
				}
			}
		}
	}
	/**
	 * The select-all button is only usable when multiple selection is allowed.
	 */
	public void setAllowOnlySingleSelect(boolean allowOnlySingleSelect){
		this.allowOnlySingleSelect=allowOnlySingleSelect;
		this.btnEnableDisableAll.setEnabled(!allowOnlySingleSelect);
	}
	public SelectZones(CopyOnWriteArrayList<Zone> list) {
		setLayout(new BorderLayout(0, 0));
		
		panel_1 = new JPanel();
		scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);
		scrollPane.setViewportView(panel_1);
		panel_1.setLayout(new BorderLayout(0, 0));
	
	model  = new MyTableModel (
			new Object[][] {
				{"1", null},  //$NON-NLS-1$
				{"", null}, //$NON-NLS-1$
				{null, null},
				{null, null},
				{null, null},
				{null, null},
				{null, null},
			},
			new String[] { Messages.getString("SelectZones.4"), Messages.getString("SelectZones.5")}) { //$NON-NLS-1$ //$NON-NLS-2$
			// These overrides replace MyTableModel's column typing: column 0 is a read-only
			// String, and column 1 is an editable Boolean, which JTable renders as a check box.
			Class[] columnTypes = new Class[] {
					String.class, Boolean.class
			};
			boolean[] columnEditables = new boolean[] {
					false, true
			};
			public Class getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
			public boolean isCellEditable(int row, int column) {
				return columnEditables[column];
			}
	};
	
	panel = new JPanel();
	FlowLayout flowLayout = (FlowLayout) panel.getLayout();
	flowLayout.setAlignment(FlowLayout.TRAILING);
	panel_1.add(panel, BorderLayout.NORTH);
		btnEnableDisableAll = new JButton(strSelectAll);
		panel.add(btnEnableDisableAll);
		btnEnableDisableAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnEnableDisableAllActionPerformed(e);
			}
		});
		btnEnableDisableAll.setHorizontalAlignment(SwingConstants.RIGHT);
			
	table = new JTable(model);
	panel_1.add(table);
	// Drops the seven placeholder rows before the real zones are added.
	removeRows();
	// With exactly one zone in the list, its row starts ticked; otherwise every row starts
	// unticked.
	boolean single=list.size()==1;
	for (Zone zone:list){
		if (zone.getZoneId()!=0){//zone 0 is not listed
			
			zones.add(zone);
			model.addRow(new Object[]{zone.getFullName(),new Boolean(single)});
		}
	}
	// Added after the rows are filled, so building the table does not trigger the single-select
	// logic.
	model.addTableModelListener(e -> tableModelChanged(e));
	}
	public String gextTitle() {
		return Messages.getString("SelectZones.6"); //$NON-NLS-1$
	}
	private JPanel panel;
	private JButton btnEnableDisableAll;
	private boolean allowOnlySingleSelect;
	public void reset(){
		int rc=table.getRowCount();
		for (int i=0;i<rc;i++) model.setValueAt(false, i, 1);
	}
	public void removeRows(){
		model.getDataVector().clear();
	}

	
	/**
	 * Relies on row i matching zones.get(i); e.g. zones 0, 3 and 7 give rows for 3 and 7 at
	 * indexes 0 and 1.
	 */
	public ArrayList<Zone> getSelectedZones(){
		ArrayList<Zone> al=new ArrayList<Zone>();
		int rc=table.getRowCount();
		for (int i=0;i<rc;i++){
			boolean enabled=(boolean)(Boolean) model.getValueAt(i, 1);
			Zone zone = zones.get(i);
			if (enabled) al.add(zone);
		}
		return al;
	}
	@Override
	public boolean canGoToNextCard() {
		if (getSelectedZones().size()>0) return true;
		JOptionPane.showMessageDialog(this,Messages.getString("SelectZones.7"), Messages.getString("SelectZones.8"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
		return false;
	}
	/**
	 * The button label acts as its state: when it shows the deselect text, the next click clears
	 * all rows and switches back to the select text.
	 */
	protected void btnEnableDisableAllActionPerformed(ActionEvent e) {
		boolean state=true;
		if (btnEnableDisableAll.getText().equals(strDeselectAll)){
			state=false;
			btnEnableDisableAll.setText(strSelectAll);
		}else{
			btnEnableDisableAll.setText(strDeselectAll);
		}
		int rc=table.getRowCount();
		for (int i=0;i<rc;i++) model.setValueAt(state, i, 1);
	}
	/**
	 * Ticks the row when exactly one is listed; e.g. a list holding zone 0 and zone 4 yields one
	 * unticked row, which this ticks.
	 */
	public void activate() {
		if (model.getRowCount()==1){
			model.setValueAt(true, 0, 1);
		}
	}

	@Override
	public void autoWizardPanelsRequestEventChangeRequest(
			AutoWizardPanels.AutoWizardPanelsRequestEventType autoWizardPanelsRequestEventType, Object... data) {
		
	}
}
