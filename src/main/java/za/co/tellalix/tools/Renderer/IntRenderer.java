/*
 * Renders Integer table cells with one reused label; each call resets the text, so nothing carries
 * over from the cell drawn before.
 */
package za.co.tellalix.tools.Renderer;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;

import java.awt.Component;

/**
 * Shows an Integer cell centred; -1 marks an empty cell, as in DoubleRenderer.
 */
public class IntRenderer extends JLabel implements TableCellRenderer, UIResource {

    public IntRenderer() {
      super();
      setHorizontalAlignment(SwingConstants.CENTER);
      setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
			Integer iValue = (Integer) value;
			// Both null and -1 give empty text, and any other value, such as 42, shows as "42". A
			// value that is not an Integer fails the cast above.
			if (iValue == null || iValue == -1)
				setText("");
			else
				setText("" + iValue);
          return this;
    }
  }
