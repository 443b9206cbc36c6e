/*
 * Callbacks for per-channel flash update state, and progress as percent with error count.
 */
package za.co.tellalix.bacs.net.event;

import java.util.EventListener;

public interface FlashUpdateEventListener extends EventListener {

	public void flashUpdateEventChannelFlashUpdateState(int channelNo, int state);

	public void flashUpdateEventChannelFlashUpdateProgress(int channelNo, int Percent, int ErrorCount);
}
