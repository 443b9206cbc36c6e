/*
 * Runs as the receive thread that turns raw byte chunks from a receiver into parsed messages. Each
 * do_work call takes one chunk from the inherited queue and adds characters to a shared line
 * buffer until a newline arrives. The line is then framed to suit the receiver, either with a USB
 * prefix or a TCP suffix. A temperature SDO field is corrected before the line is parsed, and only
 * valid messages go to listeners. The buffer is replaced after every newline, so a bad line never
 * leaks into the next one.
 */
package za.co.tellalix.bacs.net.message;

import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.exceptions.MessageFormatException;
import za.co.tellalix.bacs.net.hw.CommsReceiver;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

public class AsciiBacsMessageRxWorker extends BacsMessageRxWorker {
   private static LharLogger logger = new LharLogger(AsciiBacsMessageRxWorker.class);

   /**
    * Holds the partial line. A line can span several queued chunks because this field outlives
    * each do_work call.
    */
   private StringBuffer strBuf;
   private String srcAddress;

   public AsciiBacsMessageRxWorker(String srcAddress, int queueSize, int maxMsgSize, CommsReceiver commsReceiver) {
      super(AsciiBacsMessageRxWorker.class.getSimpleName() + " (" + srcAddress + ")", queueSize, commsReceiver);
      this.srcAddress = srcAddress;
      strBuf = new StringBuffer(maxMsgSize);
   }

   /**
    * Timestamp of the previous writeElapsedTime call, used as the starting point for the next
    * interval.
    */
   long timeDebug = 0;

   /**
    * Logs the milliseconds since the previous call at severe level and moves the timestamp on. The
    * first call measures from zero.
    */
   private void writeElapsedTime(String prependLabel) {
      long estimatedTime;
      estimatedTime = System.currentTimeMillis() - timeDebug;
      timeDebug = System.currentTimeMillis();
      logger.writeSevere(prependLabel + " " + estimatedTime);
   }

   @Override
   protected void do_work() {
      byte[] buffer;
      char read_char = (char)0xffff;

      // These are local to one chunk. The first newline in a chunk gets a delta of 0, and later
      // ones get the gap since the previous newline in the same chunk, e.g. newlines at 1000 and
      // 1012 ms give 0 and 12.
      long last_rx_ms = 0;
      long delta_ms = 0;
      long now_ms = 0;
      try {
         // Blocks until the receiver queues a chunk. Interruption ends this call quietly, and the
         // partial line stays in strBuf.
         buffer = queue.take();
         for (byte b: buffer) {
            // The byte is cast straight to a char, so bytes of 0x80 and above sign-extend to chars
            // from 0xFF80 upward.
            read_char = (char)b;
            if (read_char == '\n') {
               now_ms = System.currentTimeMillis();
               if (last_rx_ms == 0) {
                  delta_ms = 0;
               } else {
                  delta_ms = (now_ms - last_rx_ms);
               }
               last_rx_ms = now_ms;

                  // newline ends a message, pass current buffer to the message factory
                  // USB messages get a "0000 01 " prefix, TCP messages a trailing " eeee"
                  if (commsReceiver.getClass().getSimpleName().toLowerCase().contains("usb")) {
                     // The framing is chosen from the receiver's class name. A name containing
                     // "usb" gets the prefix and a name starting with "tcp" gets the suffix. A
                     // name that matches both is treated as USB because that test runs first.
                     strBuf.insert(0, "0000 01 ");
                  } else if (commsReceiver.getClass().getSimpleName().toLowerCase().startsWith("tcp")) {
                     strBuf.append(" eeee");
                  } else {
                     logger.writeSevere("Unknown commsSender");
                  }
                  String str = null;
                  boolean exHappened = false;
                  try {
                     BacsMessage bm;

                     // Parsing and listener dispatch run under this worker's monitor, so a slow
                     // listener holds up receiving.
                     synchronized (this) {
                        str = strBuf.toString();
                        // Framed lines longer than 38 characters are dropped without a log entry.
                        // A 30-character USB line becomes 38 with the 8-character prefix and
                        // passes, while a 31-character line does not.
                        if (str.length() <= 38) {
                           Ref<String> rStr = new Ref<String>(str);
                           boolean fixSuccess = fixTempCmdSdo(rStr);
                           str = rStr.get();
                           if (fixSuccess) {
                                 // The gap between newlines goes into the message along with the
                                 // source address.
                                 bm = BacsMessage.createMessage(str, srcAddress, delta_ms);
                                 if (bm.isValid()) {
                                    String str1 = bm.getInfo();
                                    str1.contains("FC 7");

                                    if (bm.isType_MM()) {
                                       MicroMessage mm = (MicroMessage)bm;
                                       if (mm.functionCode != 6) {
                                          int functionCode = mm.functionCode;
                                       }
                                    }
                                    fireMessageReceivedEvent(bm);
                                    if (bm.isType_MM()) {
                                       MicroMessage mm = (MicroMessage)bm;
                                    }
                                 } else {
                                    // Invalid messages are logged and not passed to listeners.
                                    logger.writeInfo("Bad crc in message" + str);
                                 }
                              }
                           }
                     }
                  } catch (MessageFormatException e) {
                     logger.writeWarningInSingleLine("Could not create bacsMessage.", e);
                     exHappened = true;
                  } catch (Exception ee) {
                     logger.writeSevere(ee);
                  }
                  // The buffer is replaced on every outcome, including dropped lines and
                  // exceptions, and keeps its capacity.
                  strBuf = new StringBuffer(strBuf.capacity());
                  if (exHappened) {
                     exHappened = false;
                  }
            } else {
               // Every other character is appended as received, carriage returns included.
               strBuf.append(read_char);
            }
         }
      } catch (InterruptedException e) {
      }
   }

/**
 * For temperature command SDO messages on channels below 4, swaps the two
 * character pairs following the SDO index.
 * @param refStr message string, replaced by the fixed one
 * @return false if the message could not be parsed
 */
   private boolean fixTempCmdSdo(Ref<String> refStr) {
      try {
         String str = refStr.get();
         // Strings shorter than 24 characters pass unchanged and count as success.
         if (str.length() >= 24) {
            // Fixed positions: channel hex at 2–3, function code at 8, type at 10, SDO command at
            // 17, SDO index at 18–19.
            String chStr = str.substring(2, 4);
            // A non-hex channel throws, which returns false, and the caller then drops the line.
            int ch = Integer.parseInt(chStr, 16);
            char tc = str.charAt(10);
            char fc = str.charAt(8);
            String sdoIndex = str.substring(18, 20);
            char sdoCmd = str.charAt(17);
            if ((ch < 4) && ((tc == '7') || (tc == '8')) && (fc == '7') && (sdoIndex.compareToIgnoreCase("0C") == 0) && (sdoCmd == '1')) {
               // Characters 20–21 and 22–23 swap places, e.g. "abcd" there becomes "cdab".
               StringBuffer buf = new StringBuffer(str.substring(0, 20));
               buf.append(str.substring(22, 24));
               buf.append(str.substring(20, 22));
               buf.append(str.substring(24));
               str = buf.toString();
            }
         }
         refStr.set(str);
      } catch (Exception e) {
         logger.writeWarningInSingleLine("Not able to fix incoming temp command", e);
         return false;
      }
      return true;
   }
}
