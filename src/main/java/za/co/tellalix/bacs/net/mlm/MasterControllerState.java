/*
 * Holds the master controller's status as public boolean flags, all starting false, which callers
 * set and read directly. The class passes itself as the type argument to LharState.
 */
package za.co.tellalix.bacs.net.mlm;

import za.co.tellalix.tools.LharState;

public class MasterControllerState extends LharState<MasterControllerState>
{
	public boolean connecting;
	public boolean connected;
	public boolean inactive;
	public boolean initDone;
	public boolean syncing;
	public boolean synched;
	public boolean saving;
	public boolean saved;
	public boolean resetDetected;
	public boolean errorDetected;
	public boolean progressUpdate;
	public boolean routingTableReceived;
	public boolean activity;
	public boolean resetCdoReceived;
	public boolean disposing;
	public boolean connectionDropped;
	public boolean bulkSending;
	public boolean doneOkOnAllChannels;
}
