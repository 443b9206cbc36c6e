/*
 * CellEditor extended for JList entries, supplying an editing component per row as table cell
 * editors do.
 */
package za.co.tellalix.mlm.app.frames.logging;

import java.awt.Component;

import javax.swing.CellEditor;
import javax.swing.JList;

public interface ListCellEditor extends CellEditor {

	/**
	 * Returns the component that edits value at the given list row.
	 */
	public abstract java.awt.Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int row);

}
