/*
 * Adapts Swing's DefaultCellEditor so that a check box, combo box or text field can edit the
 * elements of a list.
 */
package za.co.tellalix.mlm.app.frames.logging;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class DefaultListCellEditor extends DefaultCellEditor
	implements ListCellEditor {

    public DefaultListCellEditor(JCheckBox checkBox) {
	super(checkBox);
    }

      public DefaultListCellEditor(JComboBox comboBox) {
	super(comboBox);
    }

    public DefaultListCellEditor(JTextField textField) {
	super(textField);
    }

    /**
     * The list, selection flag and index are ignored; the inherited delegate loads value into the
     * shared editor component, which is returned for the list to place over the cell.
     */
    public Component getListCellEditorComponent(JList list, Object value,  boolean isSelected,  int index) {
	delegate.setValue(value);
	return editorComponent;
    }
}
