/*
 * Serves as both editor and renderer for a JTable column whose cells hold either a plain String or
 * a JComboBox left behind by an earlier edit. The editor builds a new combo each time. It lists
 * the cell's current value first, then the serial numbers of wireless nodes not already chosen in
 * column 1 of any row, then the default value. Choosing an item stops editing, and the combo
 * itself becomes the cell value, which the renderer then shows as the text of its selected item.
 */
package za.co.tellalix.mlm.app.panels.networkview.dialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import za.co.tellalix.bacs.net.mlm.NodeWithZone;

class WallStatModel extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {
  JComboBox<String>            jcbEditor                = null;
  JLabel                       lblRenderer              = null;
  ArrayList<NodeWithZone>      wirelessWallstatNodes    = null;
  
  private final String DEFAULT_SELECT_VALUE;

  public WallStatModel(ArrayList<NodeWithZone> wirelessWallstatNodes, String default_select_value) {
    lblRenderer = new JLabel();
    this.wirelessWallstatNodes = wirelessWallstatNodes;
    DEFAULT_SELECT_VALUE = default_select_value;
  }

  
  @Override
  public Object getCellEditorValue() {
    // Returns the whole combo rather than its selection, so cell values alternate between String
    // and JComboBox, and both branches below and in the serial scan must handle both forms.
    return jcbEditor;
  }


  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    if (value instanceof String)   lblRenderer.setText(value.toString());
    else {
      JComboBox box = (JComboBox)value;
      lblRenderer.setText(box.getSelectedItem().toString());
    }
    return lblRenderer;
  }


  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    String selectedValue;
    jcbEditor = new JComboBox<>();
    jcbEditor.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        fireEditingStopped();
      }
    });
    
    // The current value goes first, so it is selected when the combo opens, even though the serial
    // scan below will also report it as taken.
    if (value instanceof String) {
      selectedValue = value.toString();
      jcbEditor.addItem(selectedValue);
    } else {
      JComboBox box = (JComboBox)value;
      selectedValue = box.getSelectedItem().toString();
      jcbEditor.addItem(box.getSelectedItem().toString());
    }
     
    // Example: rows hold "A" and "B", nodes are A, B and C, and the row being edited holds "A".
    // The items become "A", then "C", then the default value.
    for (NodeWithZone item : wirelessWallstatNodes) {
      ArrayList<String> wallstats = getSelectedWallstatSerials(table);
    
      String serial = item.node.getSerialNumber(); 
      
      if (!wallstats.contains(serial)) jcbEditor.addItem(serial);
      
    }
    
    // The default value is added last unless the cell already holds it, in any letter case, so it
    // never appears twice.
    if (!selectedValue.equalsIgnoreCase(DEFAULT_SELECT_VALUE)) jcbEditor.addItem(DEFAULT_SELECT_VALUE);
    
    return jcbEditor;
  }
  
  private ArrayList<String> getSelectedWallstatSerials(JTable table) { 
    ArrayList<String> wallstats = new ArrayList<String>();
    int count = table.getModel().getRowCount();
    
    for (int i=0; i<count; i++) {
      String serial="";
      // Only column 1 is read, so that column must hold the serial chosen for each row.
      Object obj = table.getModel().getValueAt(i, 1);
      if (obj instanceof String) {
        serial = ((String)obj) + "";
      } else {
        JComboBox box = (JComboBox)obj;
        serial = box.getSelectedItem().toString() + "";
      }
      
      // Empty strings are skipped, so blank cells do not block any node.
      if (!serial.equals("")) wallstats.add(serial);
    }
    
    return wallstats;
  } 
}
