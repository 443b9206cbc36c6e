package za.co.tellalix.bacs.net.hw.mstp;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharRunableWithParameter;
import za.co.tellalix.tools.LharTimer;
import za.co.tellalix.tools.r;

/**
 * parent for console connections
 */
public abstract class LharConsoleConnection
{
  /**
   * Runs sendFile off the Swing event thread so the progress monitor can repaint. doInBackground
   * returns whether the whole file was sent.
   */
  private class SendFileWorker extends SwingWorker<Boolean, Integer>
  {
    InputStream is;
    LharConsoleConnection consoleConnection = null;
    private ProgressMonitor progressMonitor;
    private Window jf;

    //<editor-fold defaultstate="collapsed" desc="public SendFileWorker(InputStream is, LharConsoleConnection consoleConnection, ProgressMonitor progressMonitor, Window jf){}">
    public SendFileWorker(InputStream is, LharConsoleConnection consoleConnection, ProgressMonitor progressMonitor, Window jf)
    {
      this.is = is;
      this.jf = jf;

      this.consoleConnection = consoleConnection;
      this.progressMonitor = progressMonitor;

    }//</editor-fold>

    @Override
    protected Boolean doInBackground() throws Exception
    {
      return LharConsoleConnection.sendFile(true, consoleConnection, is, progressMonitor);
    }
    // Can safely update the GUI from this method.

    @Override
    protected void done()
    {
      // done runs on the event thread, also after failure, and fills the monitor to 100, which
      // closes it; a failed or cancelled upload is then reported to the user.
      progressMonitor.setProgress(100);
      boolean sent = false;
      try
      {
        sent = get();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      if (!sent)
      {
        JOptionPane.showMessageDialog(jf, "Upload failed: the file was not sent completely", "Upload", JOptionPane.WARNING_MESSAGE);
      }
    }

  }
  SendFileWorker sendfile_worker = null;

  private StringBuffer stringBuffer = new StringBuffer();
  private final Object lockStringBuffer = new Object();
  private LharTimer timerCheckDataReceivedBlockDone = null;
  public CopyOnWriteArrayList<String> receivedData;
  //lock for the above list receivedData
  @XmlTransient
  private final Object LockReceiveData = new Object();

  //<editor-fold defaultstate="collapsed" desc="public LharConsoleConnection()">
  public LharConsoleConnection()
  {
    Runnable r = new Runnable()
    {
      @Override
      public void run()
      {

        timerCheckDataReceivedBlockDoneTick();
      }
    };
    timerCheckDataReceivedBlockDone = new LharTimer("timerCheckDataReceivedBlockDone", r);
  }

//</editor-fold>
  /**
   * open a connection to a console
   *
   * @return true if the connection was opened
   */
  abstract public boolean openConnection();

  /**
   * close a connection to a console
   */
  abstract public void closeConnection();

  /**
   * send a string to the console
   *
   * @param data
   */
  abstract public void send(String data);

  /**
   * send bytes to the console
   *
   * @param data
   */
  abstract public void send(byte[] data);

  /**
   * is connection open
   *
   * @return true if the connection is open
   */
  abstract public boolean isOpen();

  abstract public boolean isScrolingEnabled();

  abstract public void setScrolingEnable(boolean enable);

  /**
   * Only one upload at a time. A new worker starts only if there is none or the last one is done;
   * otherwise the user is warned and this stream is closed unused. A null stream does nothing, though
   * the monitor is still created.
   */
  public void startSendFileWorker(InputStream fis, Window jf)
  {
    ProgressMonitor progressMonitor = new ProgressMonitor(jf, "Uploading send file... ", "Wait..", 0, 100);
    if (fis != null)
    {
      if (sendfile_worker != null)
      {
        if (sendfile_worker.isDone())
        {
          sendfile_worker = new SendFileWorker(fis, this, progressMonitor, jf);
          sendfile_worker.execute();
        }
        else
        {
          JOptionPane.showMessageDialog(jf, "Last upload still busy stopping", "Wait", JOptionPane.WARNING_MESSAGE);
          try
          {
            fis.close();
          }
          catch (IOException ex)
          {
            ex.printStackTrace();
          }
        }
      }
      else
      {
        sendfile_worker = new SendFileWorker(fis, this, progressMonitor, jf);
        sendfile_worker.execute();
      }

    }
  }

  /**
   * Copies chunkSize bytes from curPos and sends them unless the monitor was cancelled, then
   * returns true. curPos + chunkSize must not pass bytes.length.
   */
  private static boolean sendChunk(byte[] bytes, int chunkSize, LharConsoleConnection cc, int curPos, int len, ProgressMonitor monitor)
  {
    byte[] curBytesToWrite = new byte[chunkSize];
    int j = 0;
    for (j = 0; j < curBytesToWrite.length; j++)
    {
      curBytesToWrite[j] = bytes[curPos + j];
    }
    // Progress is the share already sent, e.g. curPos 256 of len 1000 gives 25. curPos * 100 is
    // int arithmetic and passes the int range beyond 21,474,836 bytes.
    int curProgress = curPos * 100 / len;
    monitor.setProgress(curProgress);

    if (monitor.isCanceled())
    {
      return true;
    }
    else
    {
      cc.send(curBytesToWrite);
    }
    return false;
  }
/**
 * Send method
 * 
 * @param bin
 * @param cc
 * @param inputStream
 * @param monitor 
 * @return true when the whole file was sent: false when nothing could be sent, the monitor was
 *         cancelled or an exception ended it
 */
  static boolean sendFile(boolean bin, LharConsoleConnection cc, InputStream inputStream, ProgressMonitor monitor)
  {

    DataInputStream isd = null;
    BufferedReader isb = null;

    int index = 0;
    boolean sent = false;

    // Nothing is sent if the connection is null or closed or the stream is null. A non-null stream
    // is still closed at the end.
    if (cc != null)
    {
      if (cc.isOpen())
      {
        if (inputStream != null)
        {
          try
          {
            // Zero delays make the monitor appear at once.
            monitor.setMillisToPopup(0);
            monitor.setMaximum(100);
            monitor.setMillisToDecideToPopup(0);

            if (bin)
            {

              // These wrappers are only closed below. The bytes are read from the underlying
              // stream.
              isd = new DataInputStream(inputStream);
              isb = new BufferedReader(new InputStreamReader(isd));
            }

            // The whole stream is read into memory before anything is sent.
            byte[] bytes = LharFile.inputStreamToByteArray(inputStream);

            long len = bytes.length;

            int curPos = 0;
            int chunkSize = 128;
            // Example: 300 bytes give two full 128-byte chunks and a 44-byte remainder.
            int remainder = (int) (len % chunkSize);
            int divCount = (int) (len / chunkSize);
            boolean cancelled;
            for (int i = 0; i < divCount; i++)
            {
              cancelled = sendChunk(bytes, chunkSize, cc, curPos, (int) len, monitor);
              if (cancelled)
              {
                break;
              }
              curPos += chunkSize;
            }

            // After a cancel, sendChunk sees the cancelled monitor and sends nothing. When len is
            // a multiple of 128, an empty array is sent. An empty stream makes the progress
            // division throw ArithmeticException, which is caught below.
            sent = !sendChunk(bytes, remainder, cc, curPos, (int) len, monitor);

          }
          catch (Exception e)
          {
            // Catch exception if any
            e.printStackTrace();
          }

        }
      }
    }

    // Closed whatever happened above, including the caller's stream.
    if (isb != null)
    {
      try
      {
        isb.close();
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }

    if (isd != null)
    {
      try
      {
        isd.close();
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }
    if (inputStream != null)
    {
      try
      {
        inputStream.close();
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }
    return sent;
  }

  /**
   * Every append reschedules the block-done timer, so the tick follows the last append rather than
   * the first.
   */
  protected void appendToStringBuffer(String str)
  {
    synchronized (lockStringBuffer)
    {
      stringBuffer.append(str);
    }
    timerCheckDataReceivedBlockDone.reschedule(1000);
  }

  /**
   * Splits only on the two-character "\n\r". A lone "\n" or "\r" stays inside a line. String.split
   * drops trailing empty strings, so a final separator adds no empty line.
   */
  private static CopyOnWriteArrayList<String> splitStringAtNewLines(String string)
  {
    CopyOnWriteArrayList<String> strings = new CopyOnWriteArrayList<>();

    //split on \n\r line separators
    String[] sa = string.split("\n\r");
    for (int i = 0; i < sa.length; i++)
    {
      strings.add(sa[i]);
    }
    return strings;
  }

  protected void timerCheckDataReceivedBlockDoneTick()
  {
    // Each tick takes the whole buffer and starts a new one, then hands it on as one block.
    timerCheckDataReceivedBlockDone.stop();
    String string;
    synchronized (lockStringBuffer)
    {
      string = stringBuffer.toString();
      stringBuffer = new StringBuffer();
    }

    //normalise \r\n line endings to the \n\r separator used for splitting
    string = string.replace("\r\n", "\n\r");

    CopyOnWriteArrayList<String> splitStringAtNewLines = splitStringAtNewLines(string);
    dataReceived(splitStringAtNewLines);
  }

  /**
   * handle received data
   *
   * @param currentReceivedData
   */
  public void dataReceived(CopyOnWriteArrayList<String> currentReceivedData)
  {
    // The newest block replaces receivedData under the lock. An earlier block that was never read
    // is dropped.
    synchronized (LockReceiveData)
    {
      for (String line : currentReceivedData)
      {

      }
      receivedData = currentReceivedData;
    }

  }
  boolean done = false;

  /**
   * get a string from received data that appears after a certain string snippet
   *
   * @param strToIdentifyLine
   * @param strJustBeforeValueToRead
   * @param valueLength
   * @param callback
   * @param doSync
   * @return the value read when doSync is set, otherwise null
   */
  public String getStringFromReceiveData(String strToIdentifyLine, String strJustBeforeValueToRead, int valueLength, LharRunableWithParameter callback, boolean doSync)
  {
    final r<String> refVersion = new r(null);

    final LharRunableWithParameter rwp = new LharRunableWithParameter()
    {
      private LharLogger logger = new LharLogger("lla");

      @Override
      public void run(Object... values)
      {
        // Polls up to 100 times at 100 ms, about 10 seconds, outside the lock, for a block to
        // arrive.
        int count = 0;
        while (LharConsoleConnection.this.receivedData == null && count < 100)
        {
          count++;
          try
          {
            Thread.sleep(100);
          }
          catch (InterruptedException ex)
          {
            ex.printStackTrace();
          }
        }

        synchronized (LharConsoleConnection.this.LockReceiveData)
        {
          if (LharConsoleConnection.this.receivedData != null)
          {
            String version = null;

            for (String curLine : LharConsoleConnection.this.receivedData)
            {
              // For each matching line, the value is the valueLength characters right after
              // strJustBeforeValueToRead. Lines without that snippet, or too short to hold the
              // value, are skipped.
              if (curLine.contains(strToIdentifyLine))
              {
                int indexOfStartOfStrBeforeValue = curLine.indexOf(strJustBeforeValueToRead);
                int actualStartIndex = indexOfStartOfStrBeforeValue + strJustBeforeValueToRead.length();
                if (indexOfStartOfStrBeforeValue < 0 || actualStartIndex + valueLength > curLine.length())
                {
                  continue;
                }
                String substring = curLine.substring(actualStartIndex, actualStartIndex + valueLength);

                // Only the synchronous call passes a holder, so only then is the value kept for
                // return. The callback runs in both modes, once per matching line.
                if (values != null)
                {
                  if (values.length == 1)
                  {
                    r<String> refVersion = (r) values[0];
                    refVersion.s(substring);

                  }
                }
                callback.run(substring);
              }
            }

            // The block is consumed, so the next read waits for fresh data.
            done = true;
            LharConsoleConnection.this.receivedData = null;
          }
          else
          {
            logger.writeWarning("00000000");
            done = true;
          }
        }

      }

    };

    Runnable backgroundRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        // Called with no values, so nothing is kept and the result only reaches the callback.
        rwp.run();
      }
    };

    // The synchronous path blocks the caller's thread for up to about 10 seconds.
    if (doSync == true)
    {
      rwp.run(refVersion);
    }
    else
    {
      Thread t = new Thread(backgroundRunnable);
      t.start();
      return null;
    }

    return refVersion.g();
  }

}
