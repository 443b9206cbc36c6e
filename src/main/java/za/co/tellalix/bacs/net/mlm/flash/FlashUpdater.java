/*
 * Runs a firmware flash update of a remote device over a BacsMessageManager connection.
 * startUpdate registers a listener and runs doUpdate on a worker thread. doUpdate hands the whole
 * message sequence to the connection, with delays between steps: disable ids, enter the
 * bootloader, erase, write each 64-byte block, exit. It then starts the connection and polls once
 * a second until the connection reports completion or an error, or dispose is set. The inner
 * listener keeps currentProgress at the highest count reported by an enabled channel, and
 * getProgress and isUpdateComplete read that shared state from other threads.
 */
package za.co.tellalix.bacs.net.mlm.flash;

import java.io.IOException;
import java.io.FileOutputStream;
import java.util.Formatter;
import java.util.List;

import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.data.MMC;
import za.co.tellalix.bacs.net.event.FlashUpdateEventListener;
import za.co.tellalix.bacs.net.message.BacsMessageManager;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.UpdateEventSource;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;

public class FlashUpdater extends UpdateEventSource 
{
	private static LharLogger logger = new LharLogger(FlashUpdater.class);
	/**
	 * Command codes placed in data[0] of the bootloader messages.
	 */
	private static final int WRITE_ADDRESS = 1;
	private static final int ERASE_ALL = 2;
	private static final int EXIT_BSL = 3;
	/**
	 * Starts as the parser's code size and is replaced by the total count each progress callback
	 * reports.
	 */
	private int totalLength;
	/**
	 * Starts at -1500, so getProgress returns -100 until the bootloader-entry message is sent;
	 * then it is set to 0 and afterwards only raised by the listener.
	 */
	private int currentProgress;
	/**
	 * Address of the last block sent, shown by getAddressHex; it starts as the first section's
	 * address.
	 */
	private int address;
	private int typeCode;
	private int functionCode;
	private BacsMessageManager connection = null;
	private FileParser fp;
	
	private MicroMessage mmToWaitFor;
	private int lastDelay;
	private int channelNo;
	private Boolean[] channelsToUpdate;
	/**
	 * Latest progress count for each channel, indexed the same way as channelsToUpdate.
	 */
	private int[] channelProgressCount;
	private boolean bsent;
	private long previous;
	private List<Integer> idsToDisable;
	private boolean updateBusy;
	private boolean errorOccurred = false;
	private String commandFileNameIncludingPath;
	private String flashFilename = "";
	private DeviceAddress remoteAddress;
	private MyFlashUpdateEventListener myFlashUpdateEventListener = null;
	/**
	 * Set from another thread to end doUpdate's wait loop early.
	 */
	public boolean dispose = false;

	public FlashUpdater(FileParser fileParser, 
			Boolean[] channelsToUpdate, 
			List<Integer> idsToDisable, 
			String filenameIncludingPath,
			BacsMessageManager connection,
			DeviceAddress remoteAddress, 
			String flashFilename) 
	{
		this.fp = fileParser;
		
		this.typeCode = fp.getTypeCode();
		this.functionCode = fp.getFunctionCode();
		this.channelsToUpdate = channelsToUpdate;
		this.channelProgressCount = new int[channelsToUpdate.length];
		this.remoteAddress = remoteAddress;
		this.commandFileNameIncludingPath = filenameIncludingPath;
		this.flashFilename = flashFilename;
		this.totalLength = fileParser.getCodeSize();
		previous = System.currentTimeMillis();
		currentProgress = -1500;
		address = fp.getCodesections().get(0).getAddress();
		this.idsToDisable = idsToDisable;
		this.connection = connection;
		myFlashUpdateEventListener = new MyFlashUpdateEventListener();
	}

	/**
	 * Hands the delay to the connection instead of sleeping, and is skipped once an error has been
	 * flagged.
	 */
	private void delay(long ms)
	{
		if (!errorOccurred)
		{
			delay(ms, false);
		}
	}

	/**
	 * Hands the delay on even after an error; the flag marks the end of a batch.
	 */
	private void delay(long ms, boolean endOfBacth)
	{
		connection.delayFlashUpdateMessage(((int) ms), endOfBacth);
	}

	protected void sendMessage(MicroMessage mm)
	{
		connection.sendFlashUpdateMessage(mm);
	}

	/**
	 * Returns false when the command file can't be prepared or when building or sending the
	 * sequence throws. Otherwise it waits for the connection and returns true even if the
	 * connection reported an error, which is signalled only through errorOccurred and the Error
	 * event.
	 */
	private boolean doUpdate() 
	{
		logger.writeInfo("start flash update");
		updateBusy = true;
		lastDelay = 10;

		// Tells the connection which channels take part and how many bytes to expect before any
		// message is sent.
		connection.initFlashUpdate(channelsToUpdate, totalLength);

		boolean success = initialiseUpdateCommands();
				
		if (!success) {
			errorOccurred = true;
			fireStatusUpdateEvent(UpdateEventSource.UpdateEvent.UpdateEventSubType.Error, "ftpload.ftp create error");
			updateBusy = false;
			return false;
		}
		try {		
			MicroMessage m;
			// Five-word payload reused for every disable message and for the bootloader-entry
			// message.
			int [] data = new int[5];
			// disable ids
			if (idsToDisable != null) {
				for (int id : idsToDisable) {
					data[0] = 141;
					data[1] = 0;
					data[2] = MMC.getTypeCodeIdNo(typeCode, id);
					data[3] = 141;
					data[4] = -142;
					// Disable messages carry 15 in both the type and the function fields, while
					// the bootloader messages below carry the parser's type and function codes.
					m = new MicroMessage(getAddressString(), channelNo, 0, 0, 15, 15,  data);
					mmToWaitFor = m;
					m.setFlashMsg();
					sendMessage(m);
				}
				// wait untill all disabled
				delay(1000);
			}
			data[0] = 140; // or -116
			data[1] = 0;
			data[2] = 0;
			data[3] = 140;
			data[4] = -141;
			m = new MicroMessage(getAddressString(), channelNo, 0, 0, 15, 15,  data);
			mmToWaitFor = m;
			m.setFlashMsg();
			sendMessage(m);
			
			// From here on, getProgress reports a percentage instead of the negative start value.
			currentProgress = 0;
			delay(5000);
			
			// Turned off again only in stopUpdate, and only on USB connections.
			connection.flowControlOverride(true);

			// send erase message
			data = new int[2];
			data[0] = ERASE_ALL;
			// The second word is the bootloader major version; for example, "04.01" gives 4.
			data[1] = fp.getbootLoaderVersionAsInt();
			fireLocalStatusUpdateEvent("Bootloader version: " + data[1] + "\r\n");
			
			m = new MicroMessage(getAddressString(), channelNo, functionCode, 0, typeCode, 0, data);
			
			boolean isLargeFlashDevice = fp.isLargeFlashDevice();
			boolean isBT2jWallstatOrAPNode = typeCode == NodeType.WALL || typeCode == NodeType.ACCESSPOINT;
			
			// wall stat / AP node with bootloader 4 or later: one erase with a long delay,
			// all other devices: three erases with short delays
			if(	isLargeFlashDevice && 
				isBT2jWallstatOrAPNode)
			{
				
				sendMessage(m);
				delay(2500); // erase message  (message for wall station)
			} 
			else 
			{
				sendMessage(m);
				delay(500);
				sendMessage(m);
				delay(500);
				sendMessage(m);
				delay(500);
			}
			
			logger.writeInfo("flash update - erase done");
			CodeBlock cb;
			// Runs until getNextCodeBlock returns null, leaving the parser's cursors used up, or
			// stops early once an error is flagged.
			while(!errorOccurred && ((cb = fp.getNextCodeBlock()) != null)) {

				// set write address msg
				data = new int[3];
				data[0] = WRITE_ADDRESS; // write block msg
				// For example, a block at 0x4A40 gives a high byte of 0x4A and a low byte of 0x40.
				data[1] = (cb.getAddress() >> 8); // address hi
				data[2] = (cb.getAddress() & 0xff); // address lo
				m = new MicroMessage(getAddressString(), channelNo, functionCode, 0, typeCode, 0, data);
				this.address = cb.getAddress();
				sendMessage(m);
				
				// send data for block
				data = new int[8];
				// send 8 messages with 8 bytes each
				for(int j=0; j<8; j++){
					// Eight messages of eight bytes cover exactly the 64 bytes of a CodeBlock,
					// indices j*8+i from 0 to 63. The bytes are widened as signed values, so 0xFF
					// goes into the int array as -1.
					for(int i=0; i< 8; i++){							
						data[i] = cb.get(j*8 + i);
					}
					
					//send message
					m = new MicroMessage(getAddressString(), channelNo, functionCode, 0, typeCode, 0, data);
					sendMessage(m);

				} 
				
				// recieve responce to data message
				delay(40);
			}//end while
			
			// sent exit bsl message
			data = new int[1];
			data[0] = EXIT_BSL;
			// The exit command is sent twice under each function code from 2 to 5 with type code
			// 0, and the last of these carries the end-of-batch flag.
			for (int fc = 2; fc <= 5; fc++) {
				
				m = new MicroMessage(getAddressString(), channelNo, fc, 0, 0, 0, data);
				if (fc == 5) {
					// last exit message closes the batch
					m.setEndOfBatch();
				}
				
				for (int j=0; j<2; j++) {
					sendMessage(m);
				}
			}
			// delay so that the device can get the msg
			delay((long) lastDelay, true);
			delay((long) lastDelay, true);		
		} catch(Exception e) {
			logger.writeSevere(e);
			errorOccurred = true;
			fireStatusUpdateEvent(UpdateEventSource.UpdateEvent.UpdateEventSubType.Error, "Problem Updating");
			updateBusy = false;
			return false;
		}
		// The connection is told to start only after the whole sequence has been handed to it.
		connection.startFlashUpdate();
		
		// Polls once a second; an interrupt is ignored and the loop goes on.
		while (!connection.hasErrorOccured() && !connection.isFlashUpdateComplete() && !dispose) {
			try { Thread.sleep(1000); } catch (InterruptedException e) { }
		}
		if (connection.hasErrorOccured()) {
			logger.writeInfo("flash update complete with error");
			errorOccurred = true;
			fireStatusUpdateEvent(UpdateEventSource.UpdateEvent.UpdateEventSubType.Error, "Connection Error");
		} else {
			logger.writeInfo("flash update complete");
			fireStatusUpdateEvent(UpdateEventSource.UpdateEvent.UpdateEventSubType.Done, "");
		}
		updateBusy = false;
		return true;
	}

	private boolean initialiseUpdateCommands()
	{
		// Only UDP and TCP connections use a command file, which is created or emptied here; a
		// write failure gives false, and other connection types need nothing.
		if (useFtpFlashUpdate()) {
			try {
				new FileOutputStream(commandFileNameIncludingPath, false).close();
			} catch (IOException e) {
				logger.writeSevere(e);
				return false;
			}
		}
		return true;
	}

	public void startUpdate() 
	{
		try
		{
			Worker worker = new Worker("flash updater")
			{
				@Override
				protected void do_work()
				{
					doUpdate();
					stop();
				}

			};

			// The listener is registered before the worker starts, so it is in place before the
			// first message goes out; do_work runs one update and then stops the worker.
			connection.addFlashUpdateListener(myFlashUpdateEventListener);
			worker.start();
		}
		catch (Exception e) {
			logger.writeSevere(e);
		}
	}

	public boolean isUpdateComplete() 
	{
		// True once the connection reports completion and doUpdate has left its wait loop, or as
		// soon as any error has been flagged.
		if ((connection.isFlashUpdateComplete() && !updateBusy) || errorOccurred) {
			return true;
		} else {
			return false;
		}
	}

	public void setIdsToDisable(List<Integer> idsToDisable)
	{
		// Ignored while an update runs, so the disable list can't change partway through the
		// sequence.
		if (!updateBusy) {
			this.idsToDisable = idsToDisable;
		}
	}

	private String getAddressString() {
		return remoteAddress.getFullAddress();
	}

	/**
	 * <p> return progress as a %
	 */
	public int getProgress()
	{
		int i;
		// Before bootloader entry this returns currentProgress/15, so -1500 gives -100. After it,
		// the result is a percentage: 12000 of 24000 bytes gives 50. With a totalLength of 0 it
		// returns currentProgress*100 undivided, logs the values and flags an error.
		if(currentProgress < 0){
			i=(currentProgress/15);
		} else {
			i=(currentProgress*100);
			if (totalLength != 0) {
				i = i/totalLength;
			} else {
				String msg = String.format("currentProgress=%d, totalLength=%d, i=%d", currentProgress, totalLength, i);
				logger.writeSevere(msg);
				errorOccurred = true;
				fireStatusUpdateEvent(UpdateEventSource.UpdateEvent.UpdateEventSubType.Error, "Problem with Progress");
			}
		}
		return i;
	}

	public String getAddressHex() {
		StringBuffer sb = new StringBuffer();
		Formatter formatAddr = new Formatter(sb);
		// Prints at least four hex digits; for example, 0x4000 gives "0x4000".
		formatAddr.format("0x%04X", address);
		formatAddr.close();
		return sb.toString();
	}

	public void removeFlashUpdateListenerOnError() 
	{
		// Detaching the listener and flagging an error makes isUpdateComplete return true.
		connection.removeFlashUpdateListener(myFlashUpdateEventListener);
		errorOccurred = true;
	}

	public void stopUpdate()
	{
		// The listener is removed first so that no progress callbacks arrive during cleanup; other
		// connection types only lose the listener.
		connection.removeFlashUpdateListener(myFlashUpdateEventListener);
		try
		{
			// USB: wait for the transmit queue, flush it and release flow control
			if (getConnectionType() == ConnectionType.USB)
			{
				while(!connection.isTxEmpty());
				connection.flushTx();
				connection.flowControlOverride(false);
			}
		}
		catch(Exception e1)
		{
			logger.writeSevere("Error sending reset command " + e1.getLocalizedMessage(), e1);
		}

	}

	private ConnectionType getConnectionType()
	{
		return remoteAddress.connectionType;
	}

	/**
	 * Only for network based flash update
	 */
	private boolean useFtpFlashUpdate() {
		if ((getConnectionType() == ConnectionType.UDP) ||
			(getConnectionType() == ConnectionType.TCP)) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings("unused")
	private String getFlashFilename() {
		return flashFilename;
	}

	private boolean isChannelUpdateEnabled(int channelNo)
	{
		boolean result = false;
		// A channel number beyond the array counts as disabled.
		if (channelNo < channelsToUpdate.length) 
		{
			result = channelsToUpdate[channelNo];
		}
		return result;
	}

	public boolean hasErrorOccurred() 
	{
		return errorOccurred;
	}

	public String getBootloaderVersion()
	{
		return fp.getbootLoaderVersion();
	}

	/**
	 * Handles progress callbacks from the connection and updates the outer progress fields.
	 * Reports from channels not enabled in channelsToUpdate are ignored. For enabled channels, the
	 * reported total replaces totalLength, and currentProgress only rises, to the highest count
	 * among the enabled channels, with each rise firing a percentage event.
	 */
	class MyFlashUpdateEventListener implements FlashUpdateEventListener 
	{
		@Override
		public void flashUpdateEventChannelFlashUpdateState(int channelNo, int channelFlashUpdateState)
		{
			logger.writeInfo("rx channel " + channelNo + " update state " + channelFlashUpdateState);
		}
		@Override
		public void flashUpdateEventChannelFlashUpdateProgress(int channelNo, int progress, int totalCount)
		{
			logger.writeInfo("rx channel " + channelNo + " progress " + currentProgress + " of " + totalLength);
			if (isChannelUpdateEnabled(channelNo)) {
				totalLength = totalCount;
				channelProgressCount[channelNo] = progress;
				// use the highest progress of the enabled channels
				for (int chanNo = 0; chanNo < channelProgressCount.length; chanNo++) {
					if (connection.hasErrorOccured()) {
						// debugging
						int i = 5; i++;
					}
					if (isChannelUpdateEnabled(chanNo) && (currentProgress < channelProgressCount[chanNo])) {
						currentProgress = channelProgressCount[chanNo];
						int intProgress = 0;
						if (totalLength != 0) {
							// For example, a count of 3200 out of 6400 fires 50.
							intProgress = (currentProgress*100) / totalLength;
							fireProgressUpdateEvent(intProgress, null);
							logger.writeInfo("current progress " + currentProgress + " of " + totalLength);
						} else {
							logger.writeSevere("totalLength should not be 0");
						}
					}
				}
			}
		}
	}
}
