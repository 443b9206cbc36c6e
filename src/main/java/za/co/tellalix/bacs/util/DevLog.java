/*
 * Static console logger. Each message belongs to a class flag and is printed to standard output
 * with a bracketed tag, but only when all of its bits are set in a shared filter mask. Changes to
 * the mask and printing both lock on the DevLog class. Network exception logging is also gated by
 * logType, a severity threshold compared by enum ordinal.
 */
package za.co.tellalix.bacs.util;

/**
 * 
 * Static debug logging
 *
 */

public class DevLog {
	/**
	 * Each flag is a distinct bit, so flags can be OR-ed into the mask.
	 */
	public static final int LOG_APPLICATION = 1;
	public static final int LOG_TCP_COMMS = 2;
	public static final int LOG_USB_COMMS = 4;
	public static final int LOG_NET_MODEL = 8;
	
	public enum LogType {Critical, Error, Warning, Info};
	
	/**
     * Bit mask of the log classes that are logged when the program is run.
     */
	private static int gLogFilter = 255;
	/**
	 * A severity passes when its ordinal is at most this one's. Info is last, so it admits all
	 * four.
	 */
	public static LogType logType = LogType.Info;
	public static int verboseLevel = 3;
	/**
     * Enables the use of a particularly type of log.
     * @param pClass The class flag
     */
    public void enableLogClass(int pClass)
    {
       // This instance method changes the static mask, so it locks on the class, the same monitor
       // the static synchronized log methods hold.
       synchronized (DevLog.class)
       {
          gLogFilter |= pClass;
       }
    }

    /**
     * Excludes a particularly type of log.
     * @param pClass The class flag
     */
    public void disableLogClass(int pClass)
    {
       synchronized (DevLog.class)
       {
          // Subtracts only when every bit of pClass is set. Otherwise the subtraction would
          // borrow, for example mask 1 minus 2 gives -1, which sets every bit.
          if ((gLogFilter & pClass) == pClass)
             gLogFilter -= pClass;
       }
     }

    private static String classToStr(int pClass)
    {
       switch (pClass)
       {
          case LOG_APPLICATION: return "APP";
          case LOG_TCP_COMMS: return "TCP";
          case LOG_USB_COMMS: return "USB";
          case LOG_NET_MODEL: return "NET";
          // A combined flag such as 3 falls through to "???".
          default: return "???";
       }
    }

    private static synchronized void log(int pClass, String pMsg)
    {
       // With the default mask 255, all four classes pass.
       if ((pClass & gLogFilter) == pClass)
       {
          System.out.println("[" + classToStr(pClass) + "] " + pMsg);
       }
    }

    private static synchronized void log(int pClass, String pMsg, Exception e)
    {
       if ((pClass & gLogFilter) == pClass)
       {
          System.out.println("[" + classToStr(pClass) + "] " + pMsg);
          if (e != null)
          {
             // The trace goes to System.out here, while logNetError and logNet(Exception) print
             // theirs to System.err.
             e.printStackTrace(System.out);
          }
       }

    }

    public static void logApp(String pMsg)
    {
       log(LOG_APPLICATION, pMsg);
    }

    public static void logNet(String pMsg)
    {
       log(LOG_NET_MODEL, pMsg);
    }
    
    public static void logNetError(Exception e) {
    	// Error has ordinal 1, so it is logged for any threshold except Critical. The stack trace
    	// is printed even when the NET class is filtered out, and a null message prints as "[NET]
    	// null".
    	if (LogType.Error.ordinal() <= logType.ordinal()) {
    		log(LOG_NET_MODEL, e.getMessage());
    		e.printStackTrace();
    	}
    	
    }
    
    private static void logNet(Exception e,LogType logType) {
    	// The parameter shadows the static field, hence the qualified DevLog.logType.
    	if (logType.ordinal() <= DevLog.logType.ordinal()) {
    		log(LOG_NET_MODEL, e.getMessage());
    		e.printStackTrace();
    	}
    }
    

    public static void logTcp(String pMsg)
    {
       log(LOG_TCP_COMMS, pMsg);
    }

    public static void logUsb(String pMsg)
    {
       log(LOG_USB_COMMS, pMsg);
    }

    public static void logUsb(String pMsg, Exception e)
    {
       log(LOG_USB_COMMS, pMsg, e);
    }


}
