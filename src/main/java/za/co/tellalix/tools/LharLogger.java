/*
 * Logs through java.util.logging under a per-class Logger and puts the simple class name before
 * each message. The static setup resets the LogManager, sets the root level and installs a console
 * handler or, in file mode, a file handler. With a usable file name it also sends System.out and
 * System.err into LharLogOutputStream, so printed text becomes SEVERE entries. Each SEVERE entry
 * also goes to the registered LharExceptionOccurredHandlers unless doNotFireErrorsBack is set.
 * Call setClassLogConfiguration before loggers are built and setup before
 * addLharExceptionOccuredHandler, since each reaches only objects that already exist.
 */
package za.co.tellalix.tools;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class LharLogger
{
	private Logger logger;
	public String displayLogClassName;
	/**
	 * Read by the write methods and by LharLogOutputStream; when true, each SEVERE message also
	 * opens a modal dialog.
	 */
	public static boolean isShowPopupOnSevere;
	
	private static Boolean doneWithSetup=false; 

	private static LharFileHandler lharFileHandler;
	private static String logFileName;

	private static LogConfiguration classLogFileConfigurations;
	public static boolean writeToLogFile;
	public static LharConsoleHandler lharConsoleHandler;
	private static LharLogOutputStream lharLogOutputStream;
	/**
	 * While set, SEVERE entries and memory errors are not passed on to the handlers, so a handler
	 * that logs does not call itself again.
	 */
	public static boolean doNotFireErrorsBack = false;
	private static ArrayList<LharExceptionOccurredHandler> lharExceptionOccurredHandlers = new ArrayList<LharExceptionOccurredHandler>();
	/**
	 * A per-class level is applied only if a configuration was set before this runs. Loggers built
	 * earlier, such as static fields, keep inheriting the root level.
	 */
	public LharLogger(Class logClass)
	{
		String className=logClass.getName();
		logger=Logger.getLogger(className);
		displayLogClassName=logClass.getSimpleName();
		if(classLogFileConfigurations!=null)
			createClassLogConfiguration(className);
	}

	public LharLogger(String loggerName)
	{
		String className=loggerName;
		logger=Logger.getLogger(className);
		displayLogClassName=loggerName;
		if(classLogFileConfigurations!=null)
			createClassLogConfiguration(className);
	}

	public static void showAllLoggers()
	{
		Enumeration<String> loggerNames=LogManager.getLogManager().getLoggerNames();
		Enumeration<String> e=loggerNames;
		while(e.hasMoreElements())
		{
			String className=e.nextElement();
			Logger curLogger=LogManager.getLogManager().getLogger(className);
			if(curLogger!=null)
			{
				System.out.println(className+" "+curLogger.getLevel());
			}
		}
	}

	/**
	 * Needs classLogFileConfigurations set. An unknown class is added to the configuration, and
	 * its logger level is left unset.
	 */
	public static void createClassLogConfiguration(String classFullName)
	{
		Logger l=Logger.getLogger(classFullName);
		ClassLogConfiguration clc=classLogFileConfigurations.getClassLogConfiguration(l.getName());
		if(clc!=null)
		{
			if(clc.gextFileLevel().equals(Level.INFO))
			{
				int i=4;
			}
			
			if(writeToLogFile)
				l.setLevel(clc.gextFileLevel());
			else
				l.setLevel(clc.gextDisplayLevel());
		}
		else
			clc=classLogFileConfigurations.addNewClassLogConfiguration(l.getName());
	}


	/**
	 * Closes the file handler and detaches it from the root logger; nothing happens without a file
	 * name or a handler.
	 */
	public static void removeFileHandler()
	{
		if(logFileName==null||logFileName.equals("")||lharFileHandler==null)
			return;
		lharFileHandler.close();
		Logger.getLogger("").removeHandler(lharFileHandler);
	}

	/**
	 * Opens a new handler on the remembered file name; if that fails, the stack trace is printed
	 * and no handler is added.
	 */
	public static void addFileHandler()
	{
		if(logFileName==null||logFileName.equals(""))
			return;
		try 
		{
			lharFileHandler=new LharFileHandler(logFileName);
		} 
		catch(SecurityException |  IOException e) 
		{
			e.printStackTrace();
			return;
		}
		Logger.getLogger("").addHandler(lharFileHandler);
	}

	public static void setup(Level globalLogLevel,String logFileName,boolean writeToLogFile)
	{
		LharLogger.writeToLogFile=writeToLogFile;
		LogManager logManager=LogManager.getLogManager();
		// reset removes every handler and level set so far, so a second setup starts over rather
		// than adding handlers.
		logManager.reset();
		Logger.getLogger("").setLevel(globalLogLevel);
		// Built in both modes, so setLharExceptionOccuredObject reaches it even when only the file
		// handler is installed.
		lharConsoleHandler=new LharConsoleHandler();
		if(!writeToLogFile)
		{
			Logger.getLogger("").addHandler(lharConsoleHandler);
		}
		else
		{
			if(logFileName!=null && !logFileName.equals(""))
			{
				try 
				{
					// The name is kept before the file is opened, so addFileHandler can retry even
					// if this attempt fails.
					LharLogger.logFileName=logFileName;
					lharFileHandler=new LharFileHandler(logFileName);
					Logger.getLogger("").addHandler(lharFileHandler);
				
				} 
				catch(SecurityException |  IOException e) 
				{
					Logger.getLogger("").addHandler(lharConsoleHandler);
				}
				
				// route stdout and stderr through the logger
				lharLogOutputStream = new LharLogOutputStream();
				PrintStream out = new PrintStream(lharLogOutputStream,true);
				System.setOut(out);
				System.setErr(out);
			}
			else
			{
				System.err.println("Invalid log file name.  Falling back to console");
				Logger.getLogger("").addHandler(lharConsoleHandler);
			}
		}
	}
	
	/**
	 * The log file goes into logDirectory. An empty logFileName keeps it as is.
	 */
	public static void setup(Level globalLogLevel,String logDirectory,String logFileName,boolean writeToLogFile)
	{
		if(logDirectory!=null && logFileName!=null && !logFileName.equals(""))
			logFileName=logDirectory+LharSystemProperty.getSep()+logFileName;
		setup(globalLogLevel,logFileName,writeToLogFile);
	}

	/**
	 * Call after setup. Every SEVERE entry reaches the handler as Other; a memory error seen by the
	 * output stream or console handler reaches it as Memory.
	 */
	public static void addLharExceptionOccuredHandler(LharExceptionOccurredHandler handler)
	{
		lharExceptionOccurredHandlers.add(handler);
		// The output stream holds one listener, and each call replaces it. As the listener fires
		// to the whole list, every registered handler still hears of memory errors.
		setLharExceptionOccuredObject(new LharExceptionOccurred()
		{
			@Override
			public void exceptionOccurred(String message)
			{
				// The output stream then logs the same line through writeSevere, so handlers get
				// it twice: as Memory here and as Other from writeEntry.
				if(message.contains("java.lang.OutOfMemoryError"))
					fireExceptionOccurred(LharExceptionOccurredHandler.Type.Memory,message);
			}
		});
	}

	private static void fireExceptionOccurred(LharExceptionOccurredHandler.Type type,String message)
	{
		if(doNotFireErrorsBack)
			return;
		// Iterating a copy lets a handler add handlers during the call without a
		// ConcurrentModificationException.
		for(LharExceptionOccurredHandler handler:new ArrayList<LharExceptionOccurredHandler>(lharExceptionOccurredHandlers))
			handler.exceptionOccurred(type,message);
	}

	public static void setLharExceptionOccuredObject(LharExceptionOccurred lharExceptionOccured)
	{
		if(lharLogOutputStream!=null)
			lharLogOutputStream.setExceptionOccuredObject(lharExceptionOccured);
		
		if(lharConsoleHandler!=null)
			lharConsoleHandler.setExceptionOccuredObject(lharExceptionOccured);
	}
	
	/**
	 * E.g. class LharGui and "done" give "LharGui.%1$s - done"; the %1$s is not filled here.
	 */
	private String getMessageString(String msg)
	{
		return displayLogClassName+".%1$s - "+msg;
	}

	public void writeConfig(String msg)
	{
		writeEntry(msg,Level.CONFIG,true);
	}
	
	public void writeConfig()
	{
		writeEntry("",Level.CONFIG,true);
	}

	public void writeFine(String msg)
	{
		writeEntry(msg,Level.FINE,true);
	}
	
	public void writeFine()
	{
		writeEntry("",Level.FINE,true);
	}

	public void writeFine(Object o)
	{
		writeEntry(o.toString(),Level.FINE,true);
	}

	public void writeInfo(String msg)
	{
		writeEntry(msg,Level.INFO,true);
	}
	
	public void writeInfo(Object msg)
	{
		writeEntry(msg.toString(),Level.INFO,true);
	}


	public void writeInfo()
	{
		writeEntry("",Level.INFO,true);
	}

	public void writeWarning()
	{
		writeEntry("",Level.WARNING,true);
	}

	public void writeWarning(String format,Object ... msg)
	{
		String msg1 = null;
			msg1=String.format(format,msg);

		writeEntry(msg1,Level.WARNING, true);
	}
	
	/**
	 * A call with one String argument binds to writeSevere(Object) instead, because Java prefers
	 * the non-varargs overload, so a lone message is never formatted. This version logs first and
	 * then may block on the popup.
	 */
	public void writeSevere(String format,Object ... msg)
	{
		String msg1 = null;
			msg1=String.format(format,msg);
		
		//show popup if switched on
				writeEntry(msg1,Level.SEVERE,true);

				if(isShowPopupOnSevere)
					showFatalErrorOccurredMessage(msg1);

	}

	public void writeWarning(Object msg)
	{
		String str="null";
		if (msg!=null)
			str=msg.toString();
		
		writeEntry(str,Level.WARNING,true);
	}

	/**
	 * No placeholder, just the class name and a space. In file mode the stack trace goes to the
	 * redirected System.err, where each of its lines becomes a separate SEVERE entry.
	 */
	public void writeWarningWithoutFnName(String msg,Throwable thrown)
	{
		String formatStr=displayLogClassName+" "+msg;
		writeEntry(formatStr,Level.WARNING,false);
		if(thrown!=null)
			thrown.printStackTrace();
	}
	public void writeSevereWithoutFnName(String msg,Throwable thrown)
	{
		String formatStr=displayLogClassName+" "+msg;
		writeEntry(formatStr,Level.SEVERE,false);
		if(thrown!=null)
			thrown.printStackTrace();
	}

	public void writeSevere(String msg, Throwable thrown)
	{
		writeEntry(msg,Level.SEVERE,true);

		if(isShowPopupOnSevere)
			showFatalErrorOccurredMessage(msg);

		if(thrown!=null)
			thrown.printStackTrace();

	}

	public static void showFatalErrorOccurredMessage(Object msg)
	{
		JOptionPane.showMessageDialog(null,msg.toString(),"Fatal Error Occurred.  Call Skynet",JOptionPane.ERROR_MESSAGE);

	}

	public void writeSevere(Object msg)
	{
		writeEntry(msg.toString(),Level.SEVERE, true);
		if(isShowPopupOnSevere)
		{
			showFatalErrorOccurredMessage(msg);
		}
	}

	/**
	 * thrown must not be null; the whole trace goes into one record instead of one record per
	 * line.
	 */
	public void writeSevereInSingleLine(String msg,Throwable thrown)
	{
		String flatStackTrace=LharException.getSingleLineStackTrace(thrown);
		String msgString=getMessageString(msg+" "+thrown.toString()+" "+flatStackTrace);
		writeEntry(msgString, Level.SEVERE, false);
	}

	public void writeWarningInSingleLine(Throwable thrown)
	{
		writeWarningInSingleLine("",thrown);
	}

	public void writeWarningInSingleLine(String msg,Throwable thrown)
	{
		String flatStackTrace=LharException.getSingleLineStackTrace(thrown);
		String msgString=getMessageString(msg+" "+thrown.toString()+" "+flatStackTrace);

		writeEntry(msgString, Level.WARNING, false);
	}

	public void writeInfoInSingleLine(String msg,Throwable thrown)
	{
		String flatStackTrace=LharException.getSingleLineStackTrace(thrown);
		String msgString=getMessageString(msg+" "+thrown.toString()+" "+flatStackTrace);
		writeEntry(msgString, Level.INFO, false);
	}

	/**
	 * With formatMsg the class prefix is added first, and handlers receive the final text. The
	 * level check compares by identity, which holds for the shared Level.SEVERE constant.
	 */
	public void writeEntry(String msg,Level logLevel,boolean formatMsg)
	{

		String msgStr=msg;

		if(formatMsg)
			msgStr=getMessageString(msg);


		write(logLevel,msgStr);
		if(logLevel==Level.SEVERE)
			fireExceptionOccurred(LharExceptionOccurredHandler.Type.Other,msgStr);
	}

	private void write(Level level,String msg)
	{
		// Each "\r\n" part becomes its own record, e.g. "a\r\nb" gives two; a lone "\n" does not
		// split.
		String parts[]=msg.split("\r\n");
		for(String string:parts)
		{
			logger.log(level,string);
		}
	}

	public void setLevel(Level newLevel)
            throws SecurityException
	{
		logger.setLevel(newLevel);
	}
	

	public static void setClassLogConfiguration(LogConfiguration clcs)
	{
		classLogFileConfigurations=clcs;
	}
}
