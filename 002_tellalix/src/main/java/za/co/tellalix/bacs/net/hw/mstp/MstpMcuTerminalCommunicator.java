/*
 * Switches the MCU console into its load mode with timed commands, then sends a flash file on the
 * calling thread while a progress monitor shows how far it has got.
 */
package za.co.tellalix.bacs.net.hw.mstp;

import java.io.InputStream;

import javax.swing.JDialog;
import javax.swing.ProgressMonitor;

/**
 *
 * adds flash file sending over the MSTP console
 *
 */
public class MstpMcuTerminalCommunicator extends McuTerminalCommunicator
{
  public MstpMcuTerminalCommunicator(LharConsoleConnection consoleConnection)
  {
    super(consoleConnection);

  }

  public void initiateFlashFileSending(JDialog frame, InputStream is)
  {
    consoleConnection.send("\r\n");
    try
    {
      Thread.sleep(100);
    }
    catch (InterruptedException ex)
    {
      ex.printStackTrace();
    }
    consoleConnection.send("u" + "\r\n");
    try
    {
      Thread.sleep(100);
    }
    catch (InterruptedException ex)
    {
      ex.printStackTrace();
    }
    consoleConnection.send("usb-load" + "\r\n");
    try
    {
      Thread.sleep(1000);
    }
    catch (InterruptedException ex)
    {
      ex.printStackTrace();
    }

    ProgressMonitor progressMonitor = new ProgressMonitor(frame, "Uploading send file... ", "Wait..", 0, 100);

    // Unlike startSendFileWorker, this runs on the caller's thread, which blocks until the file is
    // sent or cancelled. The boolean result is ignored, and sendFile closes the stream itself.
    LharConsoleConnection.sendFile(true, consoleConnection, is, progressMonitor);

    progressMonitor.setProgress(100);

  }
}
