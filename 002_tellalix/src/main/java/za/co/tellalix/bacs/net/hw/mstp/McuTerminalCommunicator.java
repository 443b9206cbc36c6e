/*
 * Drives an MCU console by sending text commands through a LharConsoleConnection, pausing 100 ms
 * after each. getMcuVersion then reads the reply through getStringFromReceiveData.
 * restartIntoBootloader sends a longer sequence and reads nothing back. The connection must
 * already be open; it is closed only from the version callback.
 */
package za.co.tellalix.bacs.net.hw.mstp;

import za.co.tellalix.tools.LharRunableWithParameter;

/**
 *
 * communicate with a terminal. provide some higher functionality over the
 * console connection
 * 
 */
public class McuTerminalCommunicator
{
  LharConsoleConnection consoleConnection  = null;


  /**
   * 
   * @param consoleConnection 
   */
  public McuTerminalCommunicator(LharConsoleConnection consoleConnection)
  {
     this.consoleConnection = consoleConnection;

  }
/**
 * Get the mcu code version
 * 
 * @param rwp
 * @param doSync
 * @return the version when doSync is set, otherwise null
 */
  public String getMcuVersion(LharRunableWithParameter rwp, boolean doSync)
  {
    try
    {
      // The same five-line prefix starts restartIntoBootloader; the replies it provokes are what
      // getStringFromReceiveData later scans.
      consoleConnection.send("\r\n");
      Thread.sleep(100);

      consoleConnection.send("up" + "\r\n");
      Thread.sleep(100);
      consoleConnection.send("up" + "\r\n");
      Thread.sleep(100);
      consoleConnection.send("quit" + "\r\n");
      Thread.sleep(100);
      consoleConnection.send("\r\n");
      Thread.sleep(100);

      LharRunableWithParameter rwp1 = new LharRunableWithParameter()
      {
        @Override
        public void run(Object... os)
        {
          // Closes the connection before the caller's callback runs. This happens once per
          // matching line, so with no match the connection stays open and rwp is never called.
          consoleConnection.closeConnection();
          
          if(rwp!=null)
          {
           rwp.run(os);
          }
        }

      };

      // Takes the 6 characters after "version " on any line containing "version": from "fw version
      // 1.2.34 ok" it reads "1.2.34". With doSync the last match is returned; otherwise this
      // returns null and only the callback gets the value.
      String version = consoleConnection.getStringFromReceiveData("version", "version ", 6, rwp1, doSync);
      return version;
    }
    catch (InterruptedException ex)
    {
      // An interrupt during a pause abandons the rest of the sequence and returns null without
      // reading.
      ex.printStackTrace();
    }

    return null;
  }
  /**
   * set the code ready to upload a file
   */
  public void restartIntoBootloader()
  {
    try
    {
      consoleConnection.send("\r\n");
      Thread.sleep(100);

      consoleConnection.send("up" + "\r\n");
      Thread.sleep(100);
      consoleConnection.send("up" + "\r\n");
      Thread.sleep(100);
      consoleConnection.send("quit" + "\r\n");
      Thread.sleep(100);
      consoleConnection.send("\r\n");
      Thread.sleep(100);
      // After the common prefix, 4 and boot are sent. The method returns after the last pause and
      // does not wait for the restart.
      consoleConnection.send("4" + "\r\n");
      Thread.sleep(100);
      consoleConnection.send("boot" + "\r\n");
      Thread.sleep(100);
  
    }
    catch (InterruptedException ex)
    {
      ex.printStackTrace();
    }

  }
}
