/*
 * Lets the user pair diffuser nodes with wireless wallstat nodes in a two-column table, then turns
 * the rows into two lists of nodes. A caller constructs the dialog, calls init with the diffuser
 * and wallstat lists, shows it modally, and can then read dialogResult together with
 * diffuserNodeToGroupWithList and wallstatNodeToGroupList. In manual mode each row starts with a
 * placeholder that the user replaces. In automatch mode diffuser i is paired with wallstat i and
 * every cell is locked. OK runs canGroupWallStat, which rejects a wallstat used twice and closes
 * the dialog only when the check passes.
 */
package za.co.tellalix.mlm.app.panels.networkview.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeWithZone;

public class GroupToMoreWirelessWallstats extends JDialog {

  private JFrame parent1;  
  private final JPanel contentPanel = new JPanel();
  private JTable table;
  private MyTableModel model;
  private JButton btnOk;
  private JButton cancelButton;
  private JScrollPane scrollPane;  
  /**
   * Stays CANCEL_OPTION unless OK passes validation.
   */
  public int dialogResult = JOptionPane.CANCEL_OPTION;
  /**
   * Null until canGroupWallStat runs; each run replaces both lists with new ones.
   */
  public ArrayList<Node> diffuserNodeToGroupWithList = null;
  public ArrayList<Node> wallstatNodeToGroupList = null;
  
  ArrayList<NodeWithZone> diffuserNodes;
  ArrayList<NodeWithZone> wirelessWallstatNodes;
  MasterController mc;
  /**
   * When true, rows are paired by index and the table is read-only.
   */
  public boolean isAutoMatch = false;
  
  /**
   * Placeholder shown in column 1 until a wallstat is picked; rows still holding it are skipped on
   * OK.
   */
  private final String DEFAULT_SELECT_VALUE = "Click to select a WallStat"; //$NON-NLS-1$

	/**
	 * Create the dialog.
	 */
	public GroupToMoreWirelessWallstats(JFrame parent) {
		super(parent, true);
		this.parent1 = parent;
		setTitle("Select Wireless Wallstat to Group With");
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		scrollPane = new JScrollPane();
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
			
			btnOk = new JButton("OK"); //$NON-NLS-1$
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnOkActionPerformed(e);
				}
			});
			
			btnOk.setActionCommand("Cancel"); //$NON-NLS-1$
			buttonPane.add(btnOk);
	
			cancelButton = new JButton("Cancel"); //$NON-NLS-1$
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelButtonActionPerformed(e);
				}
			});
			
			cancelButton.setActionCommand("Cancel");
			buttonPane.add(cancelButton);
	}
  
  /**
   * Must be called before the dialog is shown. Each call builds a new model and table and puts the
   * table into the scroll pane.
   */
  public void init(ArrayList<NodeWithZone> diffuserNodes, ArrayList<NodeWithZone> wirelessWallstatNodes,MasterController mc,boolean isAutoMatch){
    this.setTitle("Select Wallstat to Group With");    
    this.diffuserNodes = diffuserNodes;
    this.wirelessWallstatNodes = wirelessWallstatNodes;
    this.mc = mc;
    this.isAutoMatch = isAutoMatch;
    
    model = new MyTableModel();
    // Cells are editable only in manual mode; in automatch mode every cell returns false, so the
    // preset pairs cannot be changed.
    table = new JTable(model) {
        public boolean isCellEditable(int row, int column) {
          if (isAutoMatch == false){
            return true;
          }
          else{
            return false;//all cells disabled cause automatching
          }
        }      
      };
    
    // Manual mode has one row per diffuser; automatch mode has the smaller of the two counts.
    // Example: 3 diffusers and 5 wallstats give 3 rows, and 5 diffusers and 3 wallstats also give
    // 3 rows.
    Object[][] data = null;
    if (isAutoMatch == false){
      data = new Object[diffuserNodes.size()][2];
    }
    else{
      if (wirelessWallstatNodes.size() > diffuserNodes.size()){
        //extra wallstats, but ignore as no diffusers to group with
        data = new Object[diffuserNodes.size()][2];
      }
      else{
        data = new Object[wirelessWallstatNodes.size()][2];
      }
    }
    
    // In automatch mode only indexes below the wallstat count are filled, which matches the row
    // count chosen above. Example: 5 diffusers and 3 wallstats fill i = 0..2 and skip i = 3 and 4.
    for (int i = 0; i < diffuserNodes.size(); i++){
      NodeWithZone diffuserNode = diffuserNodes.get(i);
      if (isAutoMatch == false){
        // The serial must be followed directly by a space, because canGroupWallStat cuts it back
        // out at the first space.
        data[i][0] = diffuserNode.node.getSerialNumber() + " ( Zone=" + diffuserNode.zone + " )"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        data[i][1] = DEFAULT_SELECT_VALUE; //$NON-NLS-1$
      }
      else{
        if (i < wirelessWallstatNodes.size()){
          data[i][0] = diffuserNode.node.getSerialNumber() + " ( Zone=" + diffuserNode.zone + " )"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          data[i][1] = wirelessWallstatNodes.get(i).node.getSerialNumber();
        }
      }
    }    
       
    model.data = data;
    
    // Column 1 gets separate WallStatModel instances as editor and renderer, both built from the
    // same wallstat list and placeholder.
    TableColumn disablesColumn = table.getColumnModel().getColumn(1);
    disablesColumn.setCellEditor(new WallStatModel(wirelessWallstatNodes, DEFAULT_SELECT_VALUE));
    disablesColumn.setCellRenderer(new WallStatModel(wirelessWallstatNodes, DEFAULT_SELECT_VALUE));//for autoselect
    
    scrollPane.setViewportView(table);
  }
  
  /**
   * Walks every row, reads the diffuser serial from column 0 and the wallstat serial from column
   * 1, and appends the matching nodes to the two freshly created lists. It shows a message and
   * returns false on a repeated wallstat or on any exception; otherwise it returns true.
   */
  private boolean canGroupWallStat() {   
    diffuserNodeToGroupWithList = new ArrayList<Node>();
    wallstatNodeToGroupList = new ArrayList<Node>();
    int iRowCount = table.getModel().getRowCount();
    try{
      String selectedWallStatSerial = "";
      for(int i = 0;i < iRowCount; i++){
        //diffuser serial first
        String diffuserValue = table.getModel().getValueAt(i, 0).toString();
        // Takes the text before the first space, e.g. "A123 ( Zone=2 )" gives "A123". With no
        // space, indexOf returns -1 and substring throws, which the catch below reports.
        String diffuserSerial = diffuserValue.substring(0, diffuserValue.indexOf(" ")); //$NON-NLS-1$
        
        //now check wallstats
        selectedWallStatSerial = "";
        // Column 1 can hold an ArrayList, a String or a JComboBox, and each form is read
        // differently. From a list, the element at the row's own index is used, and only in
        // automatch mode.
        if (table.getModel().getValueAt(i, 1) instanceof ArrayList<?>){//automatching
          if (isAutoMatch){
            selectedWallStatSerial = ((ArrayList<NodeWithZone>)table.getModel().getValueAt(i, 1)).get(i).node.getSerialNumber();
          }
          else{
            //ignore
          }
        }
        else{
          //might be a String cause of autoselected
          Object valueAt = table.getModel().getValueAt(i, 1);
          if (valueAt instanceof String){
            selectedWallStatSerial = valueAt.toString();
          }
          else{
            selectedWallStatSerial = ((JComboBox<?>)table.getModel().getValueAt(i, 1)).getSelectedItem().toString();
          }
        }
        
        // Rows left empty or on the placeholder are skipped, so their diffuser is not added to
        // either list.
        if (selectedWallStatSerial.equalsIgnoreCase("") || //$NON-NLS-1$ 
            selectedWallStatSerial.equalsIgnoreCase(DEFAULT_SELECT_VALUE)){//$NON-NLS-1$
          continue;
        }
        else{         
          // Serials are compared ignoring case, and every diffuser with a matching serial is
          // added.
          for (NodeWithZone diffuserNode : diffuserNodes){
            if (diffuserNode.node.getSerialNumber().equalsIgnoreCase(diffuserSerial)){
              diffuserNodeToGroupWithList.add(diffuserNode.node);
            }
          }
          
          for (NodeWithZone wirelessNode : wirelessWallstatNodes){
            if (wirelessNode.node.getSerialNumber().equalsIgnoreCase(selectedWallStatSerial)){
              // The first repeated wallstat aborts the whole check with a message, leaving both
              // lists partly filled.
              if (canAddWallStatNoDuplicate(wirelessNode.node,wallstatNodeToGroupList)){
                //then we can add the selected wallstat node to list for group setup
                wallstatNodeToGroupList.add(wirelessNode.node);
              }
              else{
                JOptionPane.showMessageDialog(parent1, "There is a Wallstat duplicate in grouping: "  + wirelessNode.node.getSerialNumber()); //$NON-NLS-1$
                return false;
              }
            }
          }         
        }
      }
      return true;//else we have ok
    }
    catch (Exception ex){
      JOptionPane.showMessageDialog(parent1, "There was error while trying to group."); //$NON-NLS-1$
      ex.printStackTrace();
      return false;
    }    
  }
  
  /**
   * Compares by reference (==), not equals, so only the same node object counts as a duplicate.
   */
  private boolean canAddWallStatNoDuplicate(Node possibleDuplicateNode,ArrayList<Node> nodes){
    for (Node node : nodes){
      if (node == possibleDuplicateNode){
        return false;
      }
    }
    return true;
  }
  
	/**
	 * Validation failure keeps the dialog open with dialogResult unchanged.
	 */
	protected void btnOkActionPerformed(ActionEvent e) {
	  if (canGroupWallStat()){
  	  this.dialogResult = JOptionPane.OK_OPTION;
  		this.setVisible(false);
	  }
	}
	
	protected void cancelButtonActionPerformed(ActionEvent e) {
	  this.dialogResult = JOptionPane.CANCEL_OPTION;
		this.setVisible(false);
	}
  /**
   * Rows of diffuser (column 0) and the wallstat chosen for it (column 1); init sets data.
   */
  class MyTableModel extends AbstractTableModel {
    private final String[] columnNames = { "Diffuser", "Wallstat" };
    Object[][] data = new Object[0][2];

    public int getRowCount() {
      return data.length;
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public String getColumnName(int column) {
      return columnNames[column];
    }

    public Object getValueAt(int row, int column) {
      return data[row][column];
    }

    /**
     * Stores the value exactly as the editor supplies it, with no type conversion, then notifies
     * listeners of that single cell.
     */
    public void setValueAt(Object value, int row, int column) {
      data[row][column] = value;
      fireTableCellUpdated(row, column);
    }
  }
}
