/*
 * A DefaultListModel in which every element is editable, with an edited value written back in
 * place.
 */
package za.co.tellalix.mlm.app.frames.logging;

import javax.swing.DefaultListModel;

public class DefaultMutableListModel  extends  DefaultListModel 
    implements MutableListModel {

    public boolean isCellEditable(int i) {
	return true;
    }

    public void setValueAt(Object value, int i) {
	super.setElementAt(value, i);
    }

    
}
