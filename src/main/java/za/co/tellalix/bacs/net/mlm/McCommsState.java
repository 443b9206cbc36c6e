/*
 * Ten phase flags for one channel; McCommsChannel mutates one shared instance and builds fresh
 * ones holding only the flags that just changed.
 */
package za.co.tellalix.bacs.net.mlm;

import za.co.tellalix.tools.LharState;

public class McCommsState extends LharState<McCommsState> {
	public boolean RESET_DETECTED;
	public boolean POLLS_COUNT_STARTED;
	public boolean POLLS_COUNT_DONE;
	public boolean POLLS_COUNT_FAILED;
	public boolean SYNC_STARTED;
	public boolean SYNC_DONE;
	public boolean SYNC_FAILED;	
	public boolean BLOCK_SENDING_STARTED;
	public boolean BLOCK_SENDING_DONE;
	public boolean BLOCK_SENDING_FAILED;		
}
