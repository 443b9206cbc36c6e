/*
 * Renders Boolean table cells with one reused check box: each call only sets its checked state and
 * returns the same component.
 */
package za.co.tellalix.tools.Renderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a centred check box.
 */
public class BooleanRenderer extends JCheckBox implements TableCellRenderer, UIResource {

    public BooleanRenderer() {
      super();
      setHorizontalAlignment(SwingConstants.CENTER);
      // The box is made opaque so it paints its background across the whole cell.
      setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
			// Null shows unchecked; any other value must be a Boolean, or the cast throws.
			setSelected(value != null && (Boolean) value);
          return this;
    }
  }
