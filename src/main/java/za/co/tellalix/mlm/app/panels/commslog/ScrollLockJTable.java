/*
 * Keeps the comms log table following new rows. The lock flag is checked only when a model change
 * arrives, so setting it stops later automatic scrolls but does not move the current view.
 */
package za.co.tellalix.mlm.app.panels.commslog;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

// JTable that scrolls to the last row on every change unless scroll lock is set
public class ScrollLockJTable extends JTable {
	//---------------------------------------------------------------------------------------------------
    private boolean scrollLock = false;
    
    //---------------------------------------------------------------------------------------------------
    @Override
    public void tableChanged(TableModelEvent evt) {
        
    	// Do the tablechange itself first!
        super.tableChanged(evt);
        
		// A table that is not on screen has nothing to scroll, so no scroll is queued.
		if (! isShowing())
			return;
		
        Runnable r = new Runnable() {
            public void run() {
                // Row `getRowCount()` is one past the last row, so the rectangle lies at the
                // table's bottom edge and scrolling to it brings the final row into view.
                scrollRectToVisible(getCellRect(getRowCount(), 0, true));
            }
        };
        if (!scrollLock)
        {
	        // Running the scroll later lets the table finish the update so that the new rows
	        // already count toward its height.
	        SwingUtilities.invokeLater(r);
        }
    }

	public boolean isScrollLock() {
		return scrollLock;
	}

	/**
	 * Only affects changes that arrive after this call; turning the lock off does not scroll until
	 * the next model change.
	 */
	public void setScrollLock(boolean scrollLock) {
		this.scrollLock = scrollLock;
	}
    //---------------------------------------------------------------------------------------------------
}
