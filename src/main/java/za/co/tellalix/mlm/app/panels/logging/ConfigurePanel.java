/*
 * Shows each class's debug log configuration from the workspace in a read-only two-column table
 * and changes it in place. Construction merges the live configuration, fills the table, then sizes
 * the name column and fills the bulk-level combo box. Double-clicking a row opens a property
 * editor on that row's configuration object. The combo box and checkbox change levels or the
 * enabled flag for all classes at once, and the search box selects and outlines a row whose text
 * contains the query. All edits go straight to Workspace.workspace.debugLogConfiguration;
 * Configure's OK and Cancel save them or roll them back.
 */
package za.co.tellalix.mlm.app.panels.logging;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.tools.ClassLogConfiguration;
import za.co.tellalix.tools.ClassLogConfiguration.DebugLevel;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.PropertyEditorDialog;

@SuppressWarnings("serial")
public class ConfigurePanel extends JPanel implements WorkspaceUpdateEventListener  {
	private static LharLogger logger = new LharLogger(ConfigurePanel.class);
	private JButton clearButton;
	private JScrollPane scrollPane;
	private DefaultTableModel model;
	private JTable table;
	private JPanel panelNorthSetAlls;	
	private JFrame parent;
	private JCheckBox cbDebugEnabled;
	private JPanel panelNorthSearch;
	private JLabel label;
	public JTextField tfSearch;
	private JButton btnSearch;
	private JPanel panelNorth;
	private JComboBox  comBoxSetAllConfigDebug;
	
	/**
	 * Guards the combo box listener while items are added. Adding the first item to an empty
	 * JComboBox selects it and fires an action, which would otherwise set every class's save level
	 * to Severe.
	 */
	private boolean busyInitializingComBox=true;

	
	/**
	 * Create the panel.
	 */
	public ConfigurePanel(JFrame parent) {		
		setMinimumSize(new Dimension(800, 600));
		setLayout(new BorderLayout());
		setBounds(100, 100, 881, 370);		
		
		panelNorth = new JPanel();
		add(panelNorth, BorderLayout.NORTH);
		panelNorth.setLayout(new BorderLayout(0, 0));
		
		panelNorthSetAlls = new JPanel();
		panelNorth.add(panelNorthSetAlls, BorderLayout.NORTH);
		FlowLayout flowLayout = (FlowLayout) panelNorthSetAlls.getLayout();
		flowLayout.setVgap(0);
		flowLayout.setHgap(0);
		flowLayout.setAlignment(FlowLayout.LEFT);
		
		// The Clear button starts hidden, so its handler runs only if the button is made visible.
		clearButton = new JButton();
		clearButton.setVisible(false);
		panelNorthSetAlls.add(clearButton);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				btnClear_ActionPerformed(arg0);
			}
		});
		clearButton.setText("Clear");
		
		cbDebugEnabled = new JCheckBox("Debug Enabled");
		cbDebugEnabled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				cbDebugEnabledActionPerformed(arg0);
			}
		});	
		comBoxSetAllConfigDebug = new JComboBox()  ;	
		panelNorthSetAlls.add( comBoxSetAllConfigDebug);	
		panelNorthSetAlls.add(cbDebugEnabled);		
		comBoxSetAllConfigDebug.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent arg0) {
				comboBoxSelectedItemActionPerformed(arg0);		
				
			}
		});		

		panelNorthSearch = new JPanel();
		((FlowLayout) panelNorthSearch.getLayout()).setAlignment(FlowLayout.LEFT);
		panelNorth.add(panelNorthSearch);
		
		label = new JLabel("Search:");
		panelNorthSearch.add(label);
		
		tfSearch = new JTextField();
		tfSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				tfSearchKeyReleased(e);
			}
		});		
		tfSearch.setColumns(20);
		panelNorthSearch.add(tfSearch);
		
		btnSearch = new JButton("Search");
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonSearchActionPerformed(e);
			}
		});
		panelNorthSearch.add(btnSearch);
		
		
		scrollPane = new JScrollPane();
		this.add(scrollPane);
		
		this.model=new DefaultTableModel();
		model.addColumn("Class Name");
		model.addColumn("Configuration");
		
		// Cells are never editable in place; changes go through the double-click property editor
		// instead.
		table = new JTable( model ) {
			@Override
			public boolean isCellEditable(int row, int column) {
				//all cells false
				return false;
			}
		};
		
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				tableMouseClicked(e);
			}
		});
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scrollPane.setViewportView(table);	
		// init must run before the column sizing below, because mergeWithActual can add class
		// names that affect the longest one.
		init(parent);
		FontMetrics fm=table.getFontMetrics(table.getFont());
		String longestString=Workspace.workspace.debugLogConfiguration.getLongestClassName();
		// Equal min and max widths fix the name column to the longest class name plus four dots of
		// padding. The configuration column takes the remaining width.
		table.getColumnModel().getColumn(0).setMaxWidth(fm.stringWidth(longestString+"....")); 
		table.getColumnModel().getColumn(0).setMinWidth(fm.stringWidth(longestString+"....")); 
		loadPgeToCombobox();
	}	
	
	
	
	private void init(JFrame parent){
		this.parent=parent;
		Workspace.workspace.addWorkspaceListener(this);		
		// Merging first makes the table list the classes known to the live loggers as well as the
		// saved ones.
		Workspace.workspace.debugLogConfiguration.mergeWithActual();		
		removeRows();
		for (String className : Workspace.workspace.debugLogConfiguration.configurations.keySet()) {
			addRow(className,Workspace.workspace.debugLogConfiguration.configurations.get(className));
		}
		// The checkbox is set after its listener is attached, but setSelected fires no action
		// event, so this does not write the flag back.
		cbDebugEnabled.setSelected(Workspace.workspace.debugLogConfiguration.debugEnabled);
	}
	
	
	public void addRow(String className,ClassLogConfiguration configuration) {
		model.addRow(new Object[]{className,configuration});
		scrollToEnd();
	}
	
	/**
	 * Selects and reveals the last row. Called after each added row, so after init the final class
	 * is selected and in view.
	 */
	private void scrollToEnd(){		
		int lastRow= table.getRowCount() ;
		table.getSelectionModel().setSelectionInterval (lastRow-1,lastRow-1);
		table.scrollRectToVisible(new Rectangle(table.getCellRect(lastRow-1, 0, true)));
	}

	public void removeRows() {
		// Clears the model's backing vector directly. That fires no table model event, so the
		// scroll pane is repainted by hand.
		model.getDataVector().clear();
		scrollPane.repaint();
	}	
	
	protected void btnClear_ActionPerformed(ActionEvent arg0) {
		removeRows();
		// Besides emptying the table, this clears reset entries on the current live master
		// controller when one is open.
		MasterController masterController=Workspace.workspace.gextCurrentLiveOpenMasterController();
		if(masterController!=null){
			masterController.clearResetEntries();
		}
	}

	public void workspaceUpdateEvent(WorkspaceAction action,Object data) {
		if(action.WRITE_TO_OUTPUT_WINDOW){
		}		
	}
	
	private void showEditDialog(){
		if (table.getSelectedRow()==-1){ //no table item selected
			return;
		}
		PropertyEditorDialog edit =new PropertyEditorDialog(parent);
		// Column 1 holds the ClassLogConfiguration object itself, so the editor changes the same
		// instance that is stored in the configuration map.
		ClassLogConfiguration actual=(ClassLogConfiguration) table.getValueAt(table.getSelectedRow(), 1);
		// A copy is taken before editing. If the dialog result is not OK, the row and the map
		// entry get this copy instead.
		ClassLogConfiguration cloned=actual.clone();
		edit.setObjectToDisplay(actual);
		edit.setVisible(true);
		if(edit.dialogResult!=JOptionPane.OK_OPTION){
			actual=cloned;
			// The row's class name in column 0 is the map key, so the restored copy replaces the
			// edited object in the workspace configuration.
			Workspace.workspace.debugLogConfiguration.configurations.put((String) table.getValueAt(table.getSelectedRow(), 0), actual);
		}
		// Writing back through the model fires a cell update, so the row redraws with the edited
		// or restored configuration.
		table.getModel().setValueAt(actual, table.getSelectedRow(),1);
		
	}
	protected void tableMouseClicked(MouseEvent arg0) {
		if (arg0.getClickCount() == 2) {
			showEditDialog();
		}		
	}
	protected void cbDebugEnabledActionPerformed(ActionEvent arg0) {
		// Both the stored flag and the live setting change at once, before the dialog's OK or
		// Cancel.
		Workspace.workspace.debugLogConfiguration.debugEnabled=cbDebugEnabled.isSelected();
		Workspace.workspace.debugLogConfiguration.setEnabled(cbDebugEnabled.isSelected());
	}
	
	/**
	 * The item texts here must match the literals compared in comboBoxSelectedItemActionPerformed
	 * exactly, ignoring case, or a choice will do nothing.
	 */
	public void loadPgeToCombobox(){
		comBoxSetAllConfigDebug.addItem("Set All File/Save To Severe");
		comBoxSetAllConfigDebug.addItem("Set All File/Save To Warning");
		comBoxSetAllConfigDebug.addItem("Set All File/Save To Info");
		comBoxSetAllConfigDebug.addItem("Set All Display To Severe");
		comBoxSetAllConfigDebug.addItem("Set All Display To Warning");
		comBoxSetAllConfigDebug.addItem("Set All Display To Info");
		// Cleared only after all six items are in, so the selection events fired while filling are
		// ignored.
		busyInitializingComBox=false;
	}

	
	protected void comboBoxSelectedItemActionPerformed(ActionEvent arg0) {
		if(!busyInitializingComBox){
		// Each choice applies one level to every class's configuration, either its save level or
		// its display level. The same choice can be reapplied by selecting it again.
		String item = comBoxSetAllConfigDebug.getSelectedItem().toString();
		if (item.equalsIgnoreCase("Set All File/Save To Severe")){
			Workspace.workspace.debugLogConfiguration.setAllSaveToLevel(DebugLevel.Severe);
		}
		
		if (item.equalsIgnoreCase("Set All File/Save To Info")){
			Workspace.workspace.debugLogConfiguration.setAllSaveToLevel(DebugLevel.Info);
		}	
		
		if (item.equalsIgnoreCase("Set All File/Save To Warning")){
			Workspace.workspace.debugLogConfiguration.setAllSaveToLevel(DebugLevel.Warning);
		}	
		
		if (item.equalsIgnoreCase("Set All Display To Severe")){
			Workspace.workspace.debugLogConfiguration.setAllDisplayToLevel(DebugLevel.Severe);
		}
		
		if (item.equalsIgnoreCase("Set All Display To Info")){
			Workspace.workspace.debugLogConfiguration.setAllDisplayToLevel(DebugLevel.Info);
		}
		if (item.equalsIgnoreCase("Set All Display To Warning")){
			Workspace.workspace.debugLogConfiguration.setAllDisplayToLevel(DebugLevel.Warning);
		}
		
		
		
		// The table cells show the configuration objects, so a repaint makes the new levels
		// visible without rebuilding rows.
		scrollPane.repaint();
		}
	}

	/**
	 * Draws a black matte border around cells of the selected row. The super call sets the normal
	 * border first, so only the selected row keeps the outline.
	 */
	private class HighlightRenderer extends DefaultTableCellRenderer 
	{
	  public Component getTableCellRendererComponent
	    (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	  {
	    super.getTableCellRendererComponent
	      (table, value, isSelected, hasFocus, row, col);
	    if (row == table.getSelectedRow())
	    	setBorder(BorderFactory.createMatteBorder(2,1,2,1, Color.BLACK));
	    return this;
	  }
	}
	/**
	 * Case-insensitive substring search over every cell's toString. With "work", a class name such
	 * as "Workspace" matches.
	 */
	private void doSearch() {
		String searchString = tfSearch.getText();
		
		if (searchString.equals("")) {
			return;
		}

		// Every matching cell reselects its row, so when several rows match, the last match ends
		// up selected and scrolled into view.
		for (int row = 0; row <= table.getRowCount() - 1; row++) {
			for (int col = 0; col <= table.getColumnCount() - 1; col++) {
				if (table
						.getValueAt(row, col)
						.toString()
						.toLowerCase()
						.indexOf(searchString.toLowerCase(), 0) >= 0) {

					table.scrollRectToVisible(table.getCellRect(row, 0, true));

					table.setRowSelectionInterval(row, row);

					// Installs a new HighlightRenderer on every column for each match; from then
					// on, the selected row is outlined.
					for (int x = 0; x <= table.getColumnCount() - 1; x++){
						table.getColumnModel().getColumn(x).setCellRenderer(new HighlightRenderer());

					   }
				}
			}
		}
	}
	protected void buttonSearchActionPerformed(ActionEvent e) {
		doSearch();
	}
	protected void tfSearchKeyReleased(KeyEvent e) {
		// Searching runs on Enter key release, not on every keystroke, and the Search button does
		// the same.
		if(e.getKeyCode()==KeyEvent.VK_ENTER){
			doSearch();
		}		
	}
	
}
