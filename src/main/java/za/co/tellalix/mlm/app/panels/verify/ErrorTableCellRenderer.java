/*
 * Colours the text of every cell in a row by that row's message type in table column 1. Errors are
 * red, warnings orange, and all other types black.
 */
package za.co.tellalix.mlm.app.panels.verify;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;

public class ErrorTableCellRenderer extends DefaultTableCellRenderer {

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int rowIndex, int colIndex) {
    Component retval = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, colIndex);
    try {
      // Reads view column 1, whatever model column is shown there. If that value is not a message
      // type, the cast fails and the text falls back to black.
      NetworkCompareMessage.Type t = (NetworkCompareMessage.Type) table.getValueAt(rowIndex, 1);
      switch (t) {
        case Error:
          retval.setForeground(Color.red);
          break;
        case Warning:
          retval.setForeground(Color.orange);
          break;
        default:
          retval.setForeground(Color.black);
      }
    }
    catch (ClassCastException ex) {
      retval.setForeground(Color.black);
    }

    return retval;
  }
}
