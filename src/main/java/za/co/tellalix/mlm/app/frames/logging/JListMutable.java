package za.co.tellalix.mlm.app.frames.logging;

import java.applet.Applet;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * A JList whose elements are edited in place. An editor component is laid over the cell, and its
 * value is written back to a MutableListModel when editing stops.
 */
@SuppressWarnings("serial")
public class JListMutable extends JList implements CellEditorListener {
  private PropertyChangeListener editorRemover;
  // editing state: the editor component and the index being edited
  protected Component editorComp;
  /**
   * Holds -1 whenever no edit is in progress.
   */
  protected int editingIndex;
  protected ListCellEditor editor;

  public JListMutable(ListModel model) {
    super(model);
    this.editorComp = null;
	this.editingIndex = -1;
	this.editor = null;
	this.editorRemover = null;
    init();
  }

	private void init() {
		// The key bindings below look these actions up by name, so the names must match.
		getActionMap().put("startEditing", new StartEditingAction());
		getActionMap().put("cancel", new CancelEditingAction());
		addMouseListener(new MouseListener());
		
		// the input map maps the F2 key to the "startEditing" action.
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0),
								      "startEditing");
		
		// the input map maps the Escape key to the "cancel" action,
		// which removes the editor.
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
															KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
																	   "cancel");
		// editing is terminated when the editor loses the focus
		// to a component outside of this list.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}
	
	// this is the action we perform when the key is hit
	
	private static class StartEditingAction extends AbstractAction {
		/**
		 * The event source must be a JListMutable, because the key binding is only installed on
		 * one. If the list lacks focus, the first press only stops any open edit and moves focus
		 * here. A second press starts editing.
		 */
		public void actionPerformed(ActionEvent e) {
			JListMutable table = (JListMutable)e.getSource();
			
			// if the current list does not have the keyboard focus,
			// then first switch to this component before editing.
			if (!table.hasFocus()) {
			    CellEditor cellEditor = table.getListCellEditor();
			    if (cellEditor != null && !cellEditor.stopCellEditing()) {
			        return;
			    }
				table.requestFocus();
                
                return;
			}
			
			// start editing at the anchor of the selection
			table.editCellAt(table.getSelectionModel().getAnchorSelectionIndex(), null);
			
			Component editorComp = table.getEditorComponent();
			if (editorComp != null) {
				// Not all editors have the keyboard focus, so if one is returned
				// request the focus.
				editorComp.requestFocus();
			}
		}
	}
	
	// this is the action we perform when the key is hit
	private class CancelEditingAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			JListMutable table = (JListMutable)e.getSource();
			// remove the editor without keeping the edited value
			table.removeEditor();
		}
		
		/**
		 * A disabled action does not consume the key, so Escape reaches other bindings when
		 * nothing is being edited.
		 */
		public boolean isEnabled() {
			// only allow if a cell is being edited
			return isEditing();
		}
	}
	
	public void setListCellEditor(ListCellEditor cellEditor) {
		editor = cellEditor;
	}

	public ListCellEditor getListCellEditor() {
		return editor;
	}

	/**
	 * True exactly while an editor component is installed.
	 */
	public boolean isEditing() {
		return editorComp != null;
	}

	public Component getEditorComponent() {
		return editorComp;
	}

	public int getEditingIndex() {
		return editingIndex;
	}
	
    /**
     * Expects a non-null editor; editCellAt checks for one before calling.
     */
    public Component prepareEditor(int row) {
        // get the value of the element at the given index
        Object value = getModel().getElementAt(row);

		boolean selected = isSelectedIndex(row);
		Component c = editor.getListCellEditorComponent(this, value, selected, row);
		if (c instanceof JComponent) {
			 // ask a returned JComponent editor to request the focus
			 JComponent jc = (JComponent)c;
			 jc.requestFocusInWindow();
		}
		return c;
	}
  
	/**
	 * Undoes everything editCellAt set up: the focus listener, the editor listener and the child
	 * component.
	 */
	public void removeEditor() {
		// stop listening for focus changes
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener( "permanentFocusOwner", editorRemover);
		editorRemover = null;

		if (editor != null) {
			editor.removeCellEditorListener(this);

			// remove the old editor
			if (editorComp != null) {
				remove(editorComp);
			}

			// The bounds are taken before editingIndex is reset, since afterwards they would refer
			// to index -1.
			Rectangle cellRect = getCellBounds(editingIndex, editingIndex);
			editingIndex = -1;
			editorComp = null;
			repaint(cellRect);
		}
	}

  /**
   * Order matters: any current edit must commit first, then the row is checked, and only then is
   * the new editor installed.
   */
  public boolean editCellAt(int row, EventObject e) {
    // If the current editor rejects its value, no new edit starts and the old one stays open.
    if (editor != null && !editor.stopCellEditing()) {
      return false;
    }

    
    if (row < 0 || row >= getModel().getSize()) {
      return false;
    }
    if (!isCellEditable(row)) {
      return false;
    }

	// Registered at most once; removeEditor unregisters it and sets it back to null.
	if (editorRemover == null) {
		KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		editorRemover = new CellEditorRemover(fm);
		fm.addPropertyChangeListener( "permanentFocusOwner",  editorRemover);
    }
	if((editor != null) && editor.isCellEditable(e)) {
		editorComp = prepareEditor(row);
		// A null component means nothing can be shown, so the half-started edit is torn down.
		if (editorComp == null) {
			removeEditor();
			return false;
		}
	} else {
		return false;
	}
	// The editor is a child of the list, positioned over the cell it edits.
	editorComp.setBounds(getCellBounds(row, row));
	add(editorComp);
	editorComp.validate();
		
	editingIndex = row;
	// Added last, so editingStopped always sees a valid editingIndex.
	editor.addCellEditorListener(this);
	
	return true;
  }

  /**
   * Unregisters from the global focus manager so it no longer holds this list after the list
   * leaves the hierarchy.
   */
  public void removeNotify() {
    KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.removePropertyChangeListener("permanentFocusOwner", editorRemover);
    super.removeNotify();
  }
    
    /**
     * Returns true if the cell at <code>index</code> is editable.
     * Only a <code>MutableListModel</code> can have editable cells.
     *
     * @param   index  the element being queried                
     * @return  true if the element at <code>index</code> is editable
     */
    public boolean isCellEditable(int index) {
    	// Only a MutableListModel can make cells editable. That is why the cast in setValueAt
    	// holds during an edit.
    	if (getModel() instanceof MutableListModel) {
    		return  ((MutableListModel) getModel()).isCellEditable(index);
    	}
    	return false;
    }
    
    /**
     * Sets the value for the element at <code>index</code> in the model.
     * This is called once editing is finished.
     */
  public void setValueAt(Object value, int index) {
    	 ((MutableListModel) getModel()).setValueAt(value, index);
  }
		
	/* --------------------------------------------------------------
	 * Implementation of the CellEditorListener interface
	 * -------------------------------------------------------------- */
	
	// implements javax.swing.CellEditorListener
	public void editingStopped(ChangeEvent e) {
		if (editor != null) {
			// get the new value from the editor.
			Object newValue = editor.getCellEditorValue();
			// The value is stored before removeEditor resets editingIndex to -1.
			setValueAt(newValue, editingIndex);
			removeEditor();
		}
	}
	
	// implements javax.swing.CellEditorListener
	public void editingCanceled(ChangeEvent e) {
		removeEditor();
	}
	


	
	/* -------------------------------------------------------------
	 * This class tracks changes in the keyboard focus state. It is used
	 * while the list is editing in order to detect when the focus
	 * moves to a component outside of this list, and then terminate
	 * the cell editing.
	 * ----------------------------------------------------------- */
	
	class CellEditorRemover implements PropertyChangeListener {
		KeyboardFocusManager fm;
		
		public CellEditorRemover(KeyboardFocusManager fm) {
			this.fm = fm;
		}
		
		public void propertyChange(PropertyChangeEvent ev) {
			// Focus changes are ignored unless an edit is open and the client property is exactly
			// Boolean.TRUE.
			if (!isEditing() ||  getClientProperty("terminateEditOnFocusLost") != Boolean.TRUE) { 
				return; 
			}
			
			// Walks up from the new focus owner. Reaching this list keeps the edit open. Reaching
			// this list's own top-level window ends it. Focus in another window leaves the edit
			// alone.
			Component c = fm.getPermanentFocusOwner();
			while (c != null) {
				if (c == JListMutable.this) {
					// focus remains inside the list
					return;
				} else if ((c instanceof Window) || (c instanceof Applet && c.getParent() == null)) {
					if (c == SwingUtilities.getRoot(JListMutable.this)) {

						ListCellEditor editor = getListCellEditor();
						// Commits if possible, otherwise discards, so the edit is always closed.
						if (!editor.stopCellEditing()) {
							editor.cancelCellEditing();
						}
					}
					break;
				}
				c = c.getParent();
			}
		}
	}
	
	private class MouseListener extends MouseAdapter {
		// a component from the cell editor which should receive mouse events
		// for editing.
		private Component dispatchComponent;
		
		/**
		 * Finds the deepest editor child under the click point, so the press can be replayed on
		 * it.
		 */
		private void setDispatchComponent(MouseEvent e) {
			Component editorComp = getEditorComponent();
	
			// dispatch the event to the editor
			Point p = e.getPoint();
			Point p2 = SwingUtilities.convertPoint(JListMutable.this, p, editorComp);
			dispatchComponent = SwingUtilities.getDeepestComponentAt(editorComp, p2.x, p2.y);
		}
		
		/**
		 * Returns false when there is no target or editing has already ended.
		 */
		private boolean repostEvent(MouseEvent e) {
			// if we have a candidate for dispatching the event, dispatch it.
			if (dispatchComponent != null && isEditing()) {
				MouseEvent e2 = SwingUtilities.convertMouseEvent(JListMutable.this, e, dispatchComponent);
				dispatchComponent.dispatchEvent(e2);
				return true;
			}
			return false;
		}
		
		private boolean shouldIgnore(MouseEvent e) {
			return e.isConsumed()
			|| (!SwingUtilities.isLeftMouseButton(e))
			|| (!isEnabled());
		}
		
		/**
		 * Only unconsumed left clicks on an enabled list start an edit.
		 */
		public void mousePressed(MouseEvent e) {
			if (shouldIgnore(e)) { return; }
	
			Point point = e.getPoint();
			int row = locationToIndex(point);
			// locationToIndex returns -1 for an empty list.
			if (row == -1) { return; }
			
			if (editCellAt(row, e)) {
				setDispatchComponent(e);
				// Replays the same press on the editor, so one click both opens the editor and
				// acts on it.
				repostEvent(e);
			} else if (isRequestFocusEnabled()) {
				JListMutable.this.requestFocus();
			}
		}
	}
}
