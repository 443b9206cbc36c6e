/*
 * Modal dialog that lists every diffuser type found in the loaded node types, with a checkbox on
 * each row. When OK is pressed it writes the ticked type numbers into the workspace's
 * supportedDiffuserTypes. The caller fills the table with populateTable, which also shows the test
 * settings version reported by the loader, and removeRows clears the table for refilling. An empty
 * saved list is shown with every row ticked. The select-all button ticks or unticks every
 * checkbox, and its label shows which of those it will do next.
 */
package za.co.tellalix.mlm.app.dialogs;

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
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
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

import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWrite;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

public class SupportedDiffuserTypesSelectorDialog extends JDialog implements ListSelectionListener, TableModelListener{

	private LharLogger logger = new LharLogger(SupportedDiffuserTypesSelectorDialog.class);

	private JTable table;
	private JScrollPane scrollPane;
	private DefaultTableModel model;
	private Component parent;
	private JButton btnOk;
	private JButton btnTest;
	private JButton btnSelectAll;
	/**
	 * The select-all button's text also serves as its state: btnSelectAllActionPerformed compares
	 * the label with strSelectAll to decide whether to tick or untick.
	 */
	private String strSelectAll = "Select All";
	private String strDeSelectAll = "Deselect All";
	private JLabel lblTestSettingsVersion;
	private JLabel lblNewLabel;

	/**
	 * Create the dialog.
	 */
	public SupportedDiffuserTypesSelectorDialog(JFrame parentT) {
		super(parentT, true);
		addWindowListener(new WindowAdapter() {
			public void windowDeactivated(WindowEvent e) {
				thisWindowDeactivated(e);
			}
			public void windowActivated(WindowEvent e) {
				thisWindowActivated(e);
			}
		});
		setTitle("Select Diffuser Types To Support");
		setResizable(true);
		// Closing the window only hides it and skips saveSelection, so the workspace keeps its
		// previous list.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 7, 7, 7, 7, 7};
		gridBagLayout.rowHeights = new int[] {0, 0, 0};
		getContentPane().setLayout(gridBagLayout);
		setBounds(100, 100, 546, 599);
		btnSelectAll = new JButton(strSelectAll);
		btnSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSelectAllActionPerformed(e);
			}
		});
		
		lblNewLabel = new JLabel("Test Settings Version:");
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.insets = new Insets(0, 0, 5, 5);
		gbc_lblNewLabel.gridx = 3;
		gbc_lblNewLabel.gridy = 0;
		getContentPane().add(lblNewLabel, gbc_lblNewLabel);
		
		lblTestSettingsVersion = new JLabel("not set");
		GridBagConstraints gbc_lblTestSettingsVersion = new GridBagConstraints();
		gbc_lblTestSettingsVersion.insets = new Insets(0, 0, 5, 5);
		gbc_lblTestSettingsVersion.gridx = 4;
		gbc_lblTestSettingsVersion.gridy = 0;
		getContentPane().add(lblTestSettingsVersion, gbc_lblTestSettingsVersion);
		GridBagConstraints gbc_btnSelectAll = new GridBagConstraints();
		gbc_btnSelectAll.insets = new Insets(0, 0, 5, 0);
		gbc_btnSelectAll.anchor = GridBagConstraints.EAST;
		gbc_btnSelectAll.gridx = 5;
		gbc_btnSelectAll.gridy = 0;

		getContentPane().add(btnSelectAll, gbc_btnSelectAll);
		scrollPane = new JScrollPane();
		// The scroll pane spans all six grid columns of row 1 and, as the only component with
		// weights, takes all the spare space. Row 0 holds the version label and the select-all
		// button, and row 2 holds the buttons.
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
		gbc_scrollPane.gridwidth = 6;
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.weighty = 1.0;
		gbc_scrollPane.weightx = 1.0;
		gbc_scrollPane.gridy = 1;
		gbc_scrollPane.gridx = 0;
		getContentPane().add(scrollPane, gbc_scrollPane);
		
		model = new MyTableModel();
				
		model.addColumn("Diffuser Type Name");
		model.addColumn("Diffuser Type Number");
		model.addColumn("Supported");

		// The dialog listens to its own model so that tableChanged can log edits, including those
		// made by select-all.
		model.addTableModelListener(this);
		
		table = new JTable(model);
		
		table.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				tablePropertyChange(evt);
			}
		});		
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		
		scrollPane.setViewportView(table);
		
		SpinnerNumberModel model = new SpinnerNumberModel();
		model.setMaximum(60*60);
		model.setMinimum(1);
		model.setValue(180);
		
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
		GridBagConstraints gbc_btnTest = new GridBagConstraints();
		gbc_btnTest.insets = new Insets(0, 0, 0, 5);
		gbc_btnTest.gridx = 2;
		gbc_btnTest.gridy = 2;
		getContentPane().add(btnTest, gbc_btnTest);
		
		GridBagConstraints gbc_btnOk = new GridBagConstraints();
		gbc_btnOk.anchor = GridBagConstraints.EAST;
		gbc_btnOk.gridx = 5;
		gbc_btnOk.gridy = 2;
		getContentPane().add(btnOk, gbc_btnOk);

		init(parentT);		
	}
	
	private void init(JFrame parentT){
		this.parent = parentT;
		
		setLocationRelativeTo(parentT);
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		table.setDefaultRenderer(Integer.class, renderer);
		
		DefaultTableCellRenderer leftRenderer = new DefaultTableCellRenderer();
		leftRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		table.setDefaultRenderer(String.class, leftRenderer);	
	}

	private Workspace getWorkspace(){
		return Workspace.workspace;
	}

	/**
	 * Reports each column's class from the value in row 0. JTable therefore shows the Boolean
	 * column as checkboxes and applies the centred Integer renderer and the left-aligned String
	 * renderer set in init.
	 */
	class MyTableModel extends DefaultTableModel {
        @Override
        public Class<?> getColumnClass(int column) {
            return getValueAt(0, column).getClass();
        }
	}
	
	/**
	 * Returns true when the saved list is empty, and otherwise only when the list holds this
	 * number. For example, with a saved list of [3, 5], type 5 is ticked and type 4 is not.
	 */
	private static boolean shouldShowCurrentDiffuserTypeAsSupported(ArrayList<Integer> supportedDiffuserTypes, int currentDiffuserType){
		
		if(supportedDiffuserTypes.size() == 0){
			//no supported types saved yet, so every type is shown as supported
			return true;
		}
		
		for (Integer integer : supportedDiffuserTypes) {
			if(currentDiffuserType == integer.intValue()){
				return true;
			}
		}
		
		return false;
	}
	
	public void populateTable() {
				
		ArrayList<Integer> supportedDiffuserTypes = null;
		supportedDiffuserTypes = getWorkspace().supportedDiffuserTypes;
		
		// loadNodeTypes fills this Ref with the test settings version, which is read back as a
		// String for the label.
		Ref testSettingsVersion = new Ref("");
		
		ArrayList nodeTypes = ConfigurationWrite.loadNodeTypes(this, testSettingsVersion);
		lblTestSettingsVersion.setText((String) testSettingsVersion.get());

		HashMap<Integer, String> allDiffuserTypes = ConfigurationWrite.getAllDiffuserTypes(nodeTypes);

		// Rows follow the HashMap's key order. Each call appends rows, so a second call without
		// removeRows lists every type twice.
		for (Integer currentDiffuserType : allDiffuserTypes.keySet()) {
			String diffuserTypeName = allDiffuserTypes.get(currentDiffuserType);
			boolean supportThis = shouldShowCurrentDiffuserTypeAsSupported(supportedDiffuserTypes, currentDiffuserType); 
			boolean supportedT = supportThis;
			model.addRow(new Object[] { diffuserTypeName, currentDiffuserType,  new Boolean(supportedT)});
		}
		
		table.getColumnModel().getColumn(0).setPreferredWidth(350);
	}
	
	public void removeRows(){
		model.setRowCount(0);
	}
	
	@Override
	public void valueChanged(ListSelectionEvent arg0) {
        
	}
	
	
	/**
	 * Rebuilds the workspace list from scratch out of the ticked rows and returns whether at least
	 * one row was ticked. If none are ticked, the list is left empty, which populateTable later
	 * shows as every type ticked. The list is changed in memory only; nothing in this class saves
	 * the workspace.
	 */
	private boolean saveSelection(){
		logger.writeInfo();
		boolean selected = false;
		
		getWorkspace().supportedDiffuserTypes.clear();
		
		int rowCount = table.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			String diffuserTypeName = (String) model.getValueAt(i, 0);
			int diffuserType = (Integer)model.getValueAt(i, 1);
			Boolean isSelected = (Boolean)model.getValueAt(i, 2);
			if (isSelected)
			{
				getWorkspace().supportedDiffuserTypes.add(diffuserType);
				if(!selected){
					selected = true;
				}
			}
		}
		
		return selected;
	}

	@Override
	public void tableChanged(TableModelEvent arg0) {
		// Only UPDATE events are logged, so the rows inserted by populateTable and the deletion
		// done by removeRows are not.
		if(arg0.getType() == TableModelEvent.UPDATE){
			logger.writeInfo();
		}
	}
	
	protected void tablePropertyChange(PropertyChangeEvent evt) {

	}
	protected void btnOkActionPerformed(ActionEvent arg0) {
		// The result of saveSelection is not checked, so OK closes the dialog even when no type is
		// ticked.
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
	 * Sets the label to "Deselect All" only when every row is ticked. An empty table also counts
	 * as all ticked.
	 */
	public void fixSelectAllBtnText(){

		boolean selectedAll = true;
		
		int rowCount = table.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			Boolean supported = (Boolean)model.getValueAt(i, 2);
			if (!supported){
				selectedAll = false;
				break;
			}
		}
		
		if(selectedAll){
			btnSelectAll.setText(strDeSelectAll);
		} else {
			btnSelectAll.setText(strSelectAll);
		}
	}
	
	
	/**
	 * Ticks every row when the label reads "Select All" and unticks every row otherwise, then
	 * flips the label. Each setValueAt fires a model UPDATE event, which tableChanged logs.
	 */
	protected void btnSelectAllActionPerformed(ActionEvent e) {
		boolean selectT = true;
		
		if(btnSelectAll.getText().equals(strSelectAll)){
			selectT = true;
		}
		else{
			selectT = false;
		}
		
		int rowCount = table.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			String diffuserTypeName = (String) model.getValueAt(i, 0);
			model.setValueAt(selectT, i, 2);
		}
		if(selectT){
			btnSelectAll.setText(strDeSelectAll);
		}
		else{
			btnSelectAll.setText(strSelectAll);
		}
	}

}
