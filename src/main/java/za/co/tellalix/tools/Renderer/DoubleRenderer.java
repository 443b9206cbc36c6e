package za.co.tellalix.tools.Renderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class DoubleRenderer extends JLabel implements TableCellRenderer, UIResource {
    private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    public DoubleRenderer() {
      super();
      setHorizontalAlignment(SwingConstants.CENTER);
      setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

			// The table's model must be a DefaultTableModel and the cell must hold a Double,
			// otherwise these casts throw ClassCastException.
			DefaultTableModel mtm = (DefaultTableModel) table.getModel();
			Object curValue = mtm.getValueAt(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
			// A null cell throws NullPointerException when unboxed for the -1.0 comparison.
			Double dValue = (Double) curValue;
			// -1.0 marks an empty cell
			if (dValue == -1.0)
				setText("");
			else
				setText("" + dValue);
          return this;
    }
  }
