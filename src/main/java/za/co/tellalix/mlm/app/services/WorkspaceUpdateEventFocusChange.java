/*
 * Plain holder for a focus-change request; the constructor ignores its source argument and callers
 * fill in the public fields.
 */
package za.co.tellalix.mlm.app.services;

import za.co.tellalix.mlm.app.MlmFrame;

public class WorkspaceUpdateEventFocusChange{

	public WorkspaceUpdateEventFocusChange(Object source) {
		super();
	}
	
	public int viewToShow;
	public MlmFrame.WindowTitles docable;
	public String diffuserSerial;
	public int typeCode;
	protected boolean scrollToFitNodes;
	public SubAction subAction;

	public enum SubAction {
		ZoomToNode, FocusDockable;
	}

}
