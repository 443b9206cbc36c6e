/*
 * Callback contract that receives a WorkspaceAction flag set along with the object that raised the
 * update.
 */
package za.co.tellalix.mlm.app.services;

import java.util.EventListener;

public interface WorkspaceUpdateEventListener extends EventListener {

		public void workspaceUpdateEvent(WorkspaceAction workspaceAction, Object source);
}
