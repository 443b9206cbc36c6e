/*
 * Carries one settings update, where Grid is the only sub-action and gridEnabled holds its value;
 * the constructor ignores its argument.
 */
package za.co.tellalix.mlm.app.services;

public class WorkspaceUpdateEventSettingChange {

	public enum SubAction {
		Grid,
	}
	
	public SubAction subAction = null;
	public boolean gridEnabled;

	public WorkspaceUpdateEventSettingChange(Object o) {
	}
}
