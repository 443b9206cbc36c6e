/*
 * Drives a firmware update of a remote device over a BacsMessageManager connection. startUpdate
 * runs doUpdate on a worker thread, which builds the message sequence. The sequence is optional
 * per-id 0x8d messages, a 0x8c message, three erase commands, each 64-byte code block from the
 * parser as one address message plus eight data messages, and exit commands. After that, doUpdate
 * starts the connection and polls until it reports completion or an error. An inner listener turns
 * per-channel progress events into currentProgress, which getProgress and isUpdateComplete read
 * from other threads.
 */
package za.co.tellalix.bacs.net.mlm.flash;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Formatter;
import java.util.List;

import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.data.MicroMessageConstants;
import za.co.tellalix.bacs.net.event.FlashUpdateEventListener;
import za.co.tellalix.bacs.net.message.BacsMessageManager;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;

public class FlashUpdater {

    private static LharLogger logger = new LharLogger(FlashUpdater.class);

    private static final int WRITE_ADDRESS = 0x01; // data function
    private static final int ERASE_ALL = 0x02; // control function
    private static final int EXIT_BSL = 0x03; // control function

    /**
     * Starts as the parser's code size and is replaced by totalCount on each progress event from
     * an enabled channel; getProgress divides by it.
     */
    private int totalLength;
    /**
     * -1500 before the bootloader phase, 0 once the 0x8c message has been sent, then the highest
     * count reported by any enabled channel.
     */
    private int currentProgress;
    /**
     * Start address of the last block handed to the connection, shown by getAddressHex.
     */
    private int address;
    private int typeCode;
    private int functionCode;

    private BacsMessageManager connection = null;

    private FileParser fp;

    private MicroMessage mmToWaitFor;

    private FileOutputStream fileOut;
    private int lastDelay;

    private int channelNo;

    /**
     * Indexed by channel number; channelProgressCount has the same length and keeps the last count
     * seen for each channel.
     */
    private boolean[] channelsToUpdate;
    private int[] channelProgressCount;

    private boolean bsent;
    private long previous;
    private List<Integer> idsToDisable;
    /**
     * True while doUpdate runs; setIdsToDisable ignores calls and isUpdateComplete reports false
     * while it is set, unless an error occurred.
     */
    private boolean updateBusy;
    private boolean errorOccurred = false;

    private String commandFileNameIncludingPath;
    private String flashFilename = ""; //$NON-NLS-1$

    private DeviceAddress remoteAddress;
    private MyFlashUpdateEventListener myFlashUpdateEventListener = null;

    public FlashUpdater(FileParser fileParser, boolean[] channelsToUpdate, List<Integer> idsToDisable,
            String filenameIncludingPath, BacsMessageManager connection, DeviceAddress remoteAddress,
            String flashFilename) {
        this.fp = fileParser;
        this.typeCode = fp.getTypeCode();
        this.functionCode = fp.getFunctionCode();
        this.channelsToUpdate = channelsToUpdate;
        this.channelProgressCount = new int[channelsToUpdate.length];
        this.remoteAddress = remoteAddress;
        this.commandFileNameIncludingPath = filenameIncludingPath;
        this.flashFilename = flashFilename;

        totalLength = fileParser.getCodeSize();
        previous = System.currentTimeMillis();
        // With getProgress dividing negatives by 15, this reads as -100 until the update starts.
        currentProgress = -1500;
        // Requires the parser to hold at least one section, otherwise get(0) throws.
        address = fp.getCodesections().get(0).getAddress();
        fileOut = null;
        this.idsToDisable = idsToDisable;

        this.connection = connection;

        this.myFlashUpdateEventListener = new MyFlashUpdateEventListener();
    }

    /**
     * Once errorOccurred is set, plain delays are no longer sent to the connection.
     */
    private void delay(long ms) {
        if (!errorOccurred) {
            delay(ms, false);
        }
    }

    private void delay(long ms, boolean endOfBacth) {
        connection.delayFlashUpdateMessage((int) ms, endOfBacth);
    }

    protected void sendMessage(MicroMessage mm) {
        connection.sendFlashUpdateMessage(mm);
    }

    /**
     * Returns false only when building the message sequence throws; a connection error found while
     * polling sets errorOccurred but still returns true.
     */
    private boolean doUpdate() {
        logger.writeInfo("start flash update"); //$NON-NLS-1$
        updateBusy = true;
        fileOut = null;
        lastDelay = 10;

        // The connection learns the channel set and byte total before any message is handed to it.
        connection.initFlashUpdate(channelsToUpdate, totalLength);

        initialiseUpdateCommands();

        try {

            int[] data = new int[5];

            if (idsToDisable != null) {
                for (Integer integer : idsToDisable) {
                    int id = integer;
                    // Each disable message repeats the command byte in slots 0 and 3 and ends with
                    // its bitwise complement; as an int, ~0x8d is -142.
                    data[0] = 0x8d;
                    data[1] = 0x00;
                    data[2] = MicroMessageConstants.getTypeCodeIdNo(typeCode, id);
                    data[3] = 0x8d;
                    data[4] = ~0x8d;

                    MicroMessage m = new MicroMessage(getAddressString(), channelNo, 0, 0, 0xF, 0xF, data);
                    mmToWaitFor = m;
                    m.setFlashMsg();
                    sendMessage(m);
                }
                // A single 1000 ms delay follows all disable messages, not one per id.
                delay(1000);
            }

            data[0] = 0x8c;
            data[1] = 0x00;
            data[2] = 0x00;
            data[3] = 0x8c;
            data[4] = ~0x8c;

            MicroMessage m = new MicroMessage(getAddressString(), channelNo, 0, 0, 0xF, 0xF, data);

            mmToWaitFor = m;

            m.setFlashMsg();
            sendMessage(m);

            // From here getProgress reports a percentage instead of the negative pre-start value.
            currentProgress = 0;

            delay(5000);

            // Switched back off only in stopUpdate, and only for USB connections.
            connection.flowControlOverride(true);

            // 1st command to bsl
            data = new int[1];
            // The same erase message object is sent three times, each followed by a 500 ms delay.
            data[0] = FlashUpdater.ERASE_ALL;
            m = new MicroMessage(getAddressString(), channelNo, functionCode, 0, typeCode, 0, data);
            sendMessage(m);
            delay(500);

            // 2nd command to bsl
            sendMessage(m);
            delay(500);

            // 3rd command to bsl
            sendMessage(m);
            delay(500);

            logger.writeInfo("flash update - erase done"); //$NON-NLS-1$

            CodeBlock cb;

            int j, i;

            // errorOccurred is checked before each block, so an error flagged from another thread,
            // such as by getProgress, stops the streaming early.
            while (!errorOccurred && (cb = fp.getNextCodeBlock()) != null) {

                data = new int[3];
                data[0] = FlashUpdater.WRITE_ADDRESS;
                // The address goes high byte first; for example 0x8040 becomes 0x80 then 0x40.
                data[1] = cb.getAddress() >> 8;
                data[2] = cb.getAddress() & 0x00FF;

                m = new MicroMessage(getAddressString(), channelNo, functionCode, 0, typeCode, 0, data);

                address = cb.getAddress();
                sendMessage(m);

                data = new int[8];

                // A 64-byte block goes out as eight messages of eight bytes each, in address
                // order.
                for (j = 0; j < 8; j++) {
                    for (i = 0; i < 8; i++) {
                        data[i] = cb.get(j * 8 + i);
                    }

                    m = new MicroMessage(getAddressString(), channelNo, functionCode, 0, typeCode, 0, data);
                    sendMessage(m);
                }
                // 40 ms of delay is added after every block.
                delay(8 * 5);
            }

            data = new int[1];
            data[0] = FlashUpdater.EXIT_BSL;

            // The exit command is sent twice under each function code from 2 to 5, and only the
            // last pair is marked end of batch.
            for (int fc = 0x2; fc <= 0x5; fc++) {
                m = new MicroMessage(getAddressString(), channelNo, fc, 0, 0, 0, data);
                if (fc == 0x5) {
                    m.setEndOfBatch();
                }
                for (j = 0; j < 2; j++) {
                    sendMessage(m);
                }

            }

            delay(10, true);
            delay(10, true);
        } catch (Exception e) {
            logger.writeSevere("", e); //$NON-NLS-1$
            errorOccurred = true;
            closeCommandFile();
            updateBusy = false;
            return false;
        }

        connection.startFlashUpdate();

        // Polls once a second; an interrupt only ends the current sleep and polling continues.
        while (!connection.hasErrorOccured() && !connection.isFlashUpdateComplete()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // not significant
            }
        }

        if (connection.hasErrorOccured()) {
            logger.writeInfo("flash update complete with error"); //$NON-NLS-1$
            errorOccurred = true;
        } else {
            logger.writeInfo("flash update complete"); //$NON-NLS-1$
        }
        closeCommandFile();
        updateBusy = false;

        return true;
    }

    /**
     * Only UDP and TCP connections get a command file; it is truncated on open, and if opening
     * fails the error is logged and fileOut stays null.
     */
    private void initialiseUpdateCommands() {
        if (useFtpFlashUpdate()) {
            try {
                fileOut = new FileOutputStream(commandFileNameIncludingPath, false);
            } catch (FileNotFoundException e) {
                logger.writeSevere("", e); //$NON-NLS-1$
            }
        }
    }

    private void closeCommandFile() {
        if (fileOut != null) {
            try {
                fileOut.close();
            } catch (IOException e) {
                logger.writeSevere("", e); //$NON-NLS-1$
            }
            fileOut = null;
        }
    }

    /**
     * Returns at once; the listener is registered before the worker starts so progress events from
     * the run reach it, and the worker stops itself after one doUpdate.
     */
    public void startUpdate() {
        try {
            Worker worker = new Worker("flash updater") { //$NON-NLS-1$

                    protected void do_work() {
                        doUpdate();
                        stop();
                    }
                };

            connection.addFlashUpdateListener(myFlashUpdateEventListener);
            worker.start();
        } catch (Exception e) {
            logger.writeSevere("", e); //$NON-NLS-1$
        }

    }

    public boolean isUpdateComplete() {
        // Parsed as (complete and not busy) or errorOccurred, so any error makes this report
        // complete.
        if (connection.isFlashUpdateComplete() && !updateBusy || errorOccurred) {
            return true;
        } else {
            return false;
        }
    }

    public void setIdsToDisable(List<Integer> idsToDisable) {
        if (!updateBusy) {
            this.idsToDisable = idsToDisable;
        }
    }

    private String getAddressString() {
        return remoteAddress.getFullAddress();
    }

    /**
     * Examples: -1500 gives -1500/15 = -100; currentProgress 3000 with totalLength 12000 gives
     * 300000/12000 = 25. A zero total logs, flags an error and returns currentProgress*100
     * undivided.
     */
    public int getProgress() {
        int i;

        if (currentProgress < 0) {
            i = currentProgress / 15;
        } else {
            i = currentProgress * 100;

            if (totalLength != 0) {
                i /= totalLength;
            } else {
                String msg = String.format("currentProgress=%d, totalLength=%d, i=%d", //$NON-NLS-1$
                    currentProgress, totalLength, i);

                logger.writeSevere(msg);
                errorOccurred = true;
            }
        }

        return i;
    }

    /**
     * Always four hex digits with a prefix, for example 0x40 gives "0x0040".
     */
    public String getAddressHex() {
        StringBuffer sb = new StringBuffer();
        Formatter formatAddr = new Formatter(sb);
        formatAddr.format("0x%04X", address); //$NON-NLS-1$
        formatAddr.close();
        return (sb.toString());
    }

    /**
     * Removes the listener; for USB it also loops until the local transmit queue is empty, then
     * flushes it and turns the receive flow-control override back off.
     */
    public void stopUpdate() {
        connection.removeFlashUpdateListener(myFlashUpdateEventListener);

        try {
            if (getConnectionType() == ConnectionType.USB) {

                while (!connection.isTxEmpty()) {
                    // wait until the local tx queue has cleared
                }

                connection.flushTx();

                // Turn off Rx flow control
                connection.flowControlOverride(false);
            }

        } catch (Exception e1) {
            logger.writeSevere("Error sending reset command " + e1.getLocalizedMessage(), e1); //$NON-NLS-1$
        }
    }

    private ConnectionType getConnectionType() {
        return remoteAddress.connectionType;
    }

    /**
     * UDP and TCP connections are the ones that get a command file in initialiseUpdateCommands.
     */
    private boolean useFtpFlashUpdate() {
        if (getConnectionType() == ConnectionType.UDP || getConnectionType() == ConnectionType.TCP) {
            return true;
        } else {
            return false;
        }
    }

    private String getFlashFilename() {
        return flashFilename;
    }

    /**
     * Receives per-channel state and progress from the connection; only progress changes this
     * updater's fields.
     */
    class MyFlashUpdateEventListener implements FlashUpdateEventListener {

        @Override
        public void flashUpdateEventChannelFlashUpdateState(int channelNo2, int channelFlashUpdateState) {
            logger.writeInfo("rx channel " + channelNo2 + " update state " + channelFlashUpdateState); //$NON-NLS-1$ //$NON-NLS-2$
        }

        @Override
        public void flashUpdateEventChannelFlashUpdateProgress(int channelNo, int channelProgressCount1,
                int totalCount) {
            logger.writeInfo("rx channel " + channelNo + " progress " + currentProgress + " of " + totalLength); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            // Events from channels not selected for update, or outside the channel array, are only
            // logged.
            if (isChannelUpdateEnabled(channelNo)) {
                totalLength = totalCount;
                channelProgressCount[channelNo] = channelProgressCount1;

                int chanNo = 0;
                while (chanNo < channelProgressCount.length) {
                    if (connection.hasErrorOccured()) {
                        int i = 5;
                        i++;
                    }
                    // currentProgress only rises: with channels 0 and 2 enabled at 400 and 350 and
                    // currentProgress 300, it becomes 400.
                    if (isChannelUpdateEnabled(chanNo)) {
                        if (currentProgress < channelProgressCount[chanNo]) {
                            currentProgress = channelProgressCount[chanNo];

                            logger.writeInfo("current progress " + currentProgress + " of " + totalLength); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                    chanNo++;
                }
            }
        }
    }

    /**
     * Channel numbers at or beyond the array length count as disabled instead of throwing.
     */
    private boolean isChannelUpdateEnabled(int channelNo) {
        boolean result = false;
        if (channelNo < channelsToUpdate.length) {
            result = channelsToUpdate[channelNo];
        }
        return result;
    }

    public boolean hasErrorOccurred() {
        return errorOccurred;
    }

    public String getBootloaderVersion() {
        return fp.getbootLoaderVersion();
    }
}
