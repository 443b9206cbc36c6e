/*
 * Holds a list of network comparison messages as rows of an eight-column Swing table. Each column
 * reads one field of the message or of its node. initialize replaces the list, addAll appends to
 * it and clear empties it; each of them notifies listeners that the whole table changed.
 * setColumnWidths sizes the columns of a table that shows this model from sample text widths.
 */
package za.co.tellalix.mlm.app.panels.verify;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;

public class NetworkErrorTableModel extends AbstractTableModel {

  private List<NetworkCompareMessage> mesgs = new ArrayList<>();
  /**
   * The order here must match the cases in getValueAt, because column names and values are looked
   * up by the same index.
   */
  private final static String columns[] = {"Section","Type","Ch","TypeCode","Serial","Message","Previous","Current"};

  public void initialize(List<NetworkCompareMessage> messages) {
    mesgs.clear();
    mesgs.addAll(messages);
    fireTableChanged(new TableModelEvent(this));
  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public String getColumnName(int columnIndex) {
    return columns[columnIndex];
  }

  @Override
  public int getRowCount() {
    return mesgs.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    switch (columnIndex) {
      case 0:
        return mesgs.get(rowIndex).getSectionName();
      case 1:
        return mesgs.get(rowIndex).getType();
      case 2:
        // The stored channel number is zero-based and is shown one-based, so 0 appears as 1.
        return mesgs.get(rowIndex).getNode().getChannelNumber()+1;
      case 3:
        return mesgs.get(rowIndex).getNode().getTypeCode();
      case 4:
        return mesgs.get(rowIndex).getNode().getSerialNumber();
      case 5:
        return mesgs.get(rowIndex).getMsg();
      case 6:
        return mesgs.get(rowIndex).getOldValue();
      case 7:
        return mesgs.get(rowIndex).getNewValue();
      }
    // Any column index outside 0 to 7 reads as null.
    return null;
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    // Reports the class of the value in the first row, so the table's sorter and renderers treat
    // each column by the type that row holds.
    return getValueAt(0, columnIndex).getClass();
  }

  /**
   * Sizes each column to fit its header and a sample of its widest expected data.
   */
  public void setColumnWidths(JTable table) {
    FontMetrics fm = table.getFontMetrics(table.getFont());

    int count = table.getColumnModel().getColumnCount();
    int margin = 5;

    for (int col = 0; col < count; ++col) {
      String name = table.getColumnName(col);
      // The four padding spaces leave room beside the header text, for example for a sort arrow.
      int columnWidth = fm.stringWidth(name+"    ");

      int dataWidth = 0;
      switch(col) {
        case 0:
          dataWidth = fm.stringWidth("192.168.123.123");
          break;
        case 1:
          dataWidth = fm.stringWidth("WARNING");
          break;
        case 2:
        case 3:
          dataWidth = fm.stringWidth("001");
          break;

        case 4:
          dataWidth = fm.stringWidth("000000001");
          break;
        case 5:
        case 6:
          dataWidth = fm.stringWidth("10000000000000000");
          break;
        case 7:
          dataWidth = fm.stringWidth("10000000000000000");
          break;

        }

      // The width is the larger of header width and sample width, plus 5 pixels. If "Ch" plus
      // padding measures 30 and "001" measures 20, the column gets 35.
      table.getColumnModel().getColumn(col).setPreferredWidth(Math.max(columnWidth,dataWidth)+margin);
      // Every column except Message (index 5) is capped at that width, so extra horizontal space
      // goes to the Message column.
      if (col!=5)
      table.getColumnModel().getColumn(col).setMaxWidth(Math.max(columnWidth,dataWidth)+margin);
    }
  }

  public NetworkCompareMessage getRow(int row) {
    return mesgs.get(row);
  }

  public void addAll(List<NetworkCompareMessage> warnings) {
    // Appends without clearing; use initialize to replace the contents.
    mesgs.addAll(warnings);
    fireTableChanged(new TableModelEvent(this));
  }

  public void clear() {
    mesgs.clear();
    fireTableChanged(new TableModelEvent(this));

  }

}
