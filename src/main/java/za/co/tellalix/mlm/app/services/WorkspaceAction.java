/*
 * Holds public mutable boolean flags, one per kind of workspace change, on top of the LharState
 * base type.
 */
package za.co.tellalix.mlm.app.services;

import za.co.tellalix.tools.LharState;

public class WorkspaceAction extends LharState<WorkspaceAction>{

	public boolean WRITE_TO_OUTPUT_WINDOW = false;
	public boolean FOCUS_CHANGE = false;
	public boolean SETTING_CHANGE = false;
	public boolean PROJECT_CHANGE = false;
	public boolean UPDATE_CHANNEL_INFO = false;
	/**
	 * These two flags have no initialiser, so Java still starts them as false.
	 */
	public boolean MASTERCOMS_ACTIVITY;
	public boolean CLOSE_MLM_TOOL;

}
