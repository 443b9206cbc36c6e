/*
 * Drives a device console through a LharConsoleConnection by sending fixed command lines, each
 * followed by a 100 ms pause. The two read methods pass the search to getStringFromReceiveData
 * with a wrapper callback, which closes the console connection before passing the value on to the
 * caller's callback. They return that method's result, or null when it runs asynchronously or the
 * pauses are interrupted. restartIntoBootloader only sends its lines and reads nothing.
 */
package za.co.tellalix.bacs.net.hw.mstp;

import za.co.tellalix.tools.LharRunableWithParameter;

public class McuTerminalCommunicator {

	LharConsoleConnection consoleConnection = null;

	public McuTerminalCommunicator(LharConsoleConnection consoleConnection) {
		
		this.consoleConnection = consoleConnection;
		
	}

	public String readInfoFromMcuAppConfig(String strToIdentifyLine, String strJustBeforeValueToRead, int readLength,
			LharRunableWithParameter rwp, boolean doSync) {
		try {
			consoleConnection.send("\r\n");
			Thread.sleep(100);
			consoleConnection.send("up\r\n");
			Thread.sleep(100);
			consoleConnection.send("up\r\n");
			Thread.sleep(100);
			consoleConnection.send("4\r\n");
			Thread.sleep(100);
			consoleConnection.send("show_config\r\n");
			Thread.sleep(100);
			
			
			// The wrapper runs for each matched line, so the connection is closed when the first
			// value is found. If no data arrives, the wrapper never runs and the connection stays
			// open.
			LharRunableWithParameter rwp1 = new LharRunableWithParameter() {
				public void run(Object... values) {
					consoleConnection.closeConnection();
					
					if (rwp != null)
					{
					rwp.run(values);
					}
					
				}

			};
			
			String infoRead = consoleConnection.getStringFromReceiveData(strToIdentifyLine, strJustBeforeValueToRead,
					readLength, rwp1, doSync);
			
			return infoRead;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Same as readInfoFromMcuAppConfig except for the fourth line sent.
	 */
	public String readInfoFromBootloaderAppConfig(String strToIdentifyLine, String strJustBeforeValueToRead, int readLength,
			LharRunableWithParameter rwp, boolean doSync) {
		try {
			consoleConnection.send("\r\n");
			Thread.sleep(100);
			consoleConnection.send("up\r\n");
			Thread.sleep(100);
			consoleConnection.send("up\r\n");
			Thread.sleep(100);
			consoleConnection.send("a\r\n");
			Thread.sleep(100);
			consoleConnection.send("show_config\r\n");
			Thread.sleep(100);
			
			
			LharRunableWithParameter rwp1 = new LharRunableWithParameter() {
				public void run(Object... values) {
					consoleConnection.closeConnection();
					
					if (rwp != null)
					{
					rwp.run(values);
					}
					
				}

			};
			
			String infoRead = consoleConnection.getStringFromReceiveData(strToIdentifyLine, strJustBeforeValueToRead,
					readLength, rwp1, doSync);
			
			return infoRead;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}

	}

	public void restartIntoBootloader() {
		try {
			consoleConnection.send("\r\n");
			Thread.sleep(100);
			consoleConnection.send("up\r\n");
			Thread.sleep(100);
			consoleConnection.send("up\r\n");
			Thread.sleep(100);
			consoleConnection.send("quit\r\n");
			Thread.sleep(100);
			consoleConnection.send("\r\n");
			Thread.sleep(100);
			consoleConnection.send("4\r\n");
			Thread.sleep(100);
			consoleConnection.send("boot\r\n");
			Thread.sleep(100);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

	}

}
