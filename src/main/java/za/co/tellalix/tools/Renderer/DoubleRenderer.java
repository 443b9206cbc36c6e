package za.co.tellalix.tools.Renderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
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

			// The cell must hold a Double, otherwise this cast throws ClassCastException.
			// A null cell throws NullPointerException when unboxed for the -1.0 comparison.
			Double dValue = (Double) value;
			// -1.0 marks an empty cell
			if (dValue == -1.0)
				setText("");
			else
				setText("" + dValue);
          return this;
    }
  }
