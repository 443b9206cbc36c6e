/*
 * ListModel that also lets callers check and write single entries by index.
 */
package za.co.tellalix.mlm.app.frames.logging;

import javax.swing.ListModel;

public interface MutableListModel extends ListModel {

	public boolean isCellEditable(int n);

	/**
	 * Takes the new value first, then the index.
	 */
	public void setValueAt(Object object, int n);

}
