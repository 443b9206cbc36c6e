/*
 * Holds per-class logging settings keyed by full class name, saves and loads them as XML through
 * LharXmlSerializer, and pushes them into java.util.logging loggers. load() first writes a default
 * file when none exists, then reads it back. The bulk setters change only the stored entries. A
 * change reaches the loggers only when applyChangesToLoggers() runs afterwards.
 */
package za.co.tellalix.tools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LogConfiguration implements Cloneable{
	
	// Keys are full class names.
	public HashMap<String, ClassLogConfiguration> configurations = new HashMap<String, ClassLogConfiguration>();
	
	public String fullFileName;
	public boolean debugEnabled;

	public LogConfiguration() {
		debugEnabled = true;
	}
	
	/**
	 * Errors are printed to the console and not thrown.
	 */
	public void save(String fileName)
	{
		try {
			LharXmlSerializer.save(fileName, this);
		} catch (JAXBException | IOException e) {
			System.out.println("Not able to save log configuration to xml: " + fileName);
			e.printStackTrace();
		}
	}
	public void save()
	{
		save(fullFileName);
	}
	
	/**
	 * A missing file is first written with defaults, so the read below returns a fresh
	 * configuration; null means the read failed.
	 */
	public static LogConfiguration load(String fullFileName) {
		
        File file = new File(fullFileName);
		if (!file.exists()) {
			LogConfiguration clc = new LogConfiguration();
			clc.fullFileName = fullFileName;
			clc.save();
		}
		
		try {
			return LharXmlSerializer.load(fullFileName, LogConfiguration.class);
		}
		catch (JAXBException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public ClassLogConfiguration getClassLogConfiguration(String classFullName) {
		return configurations.get(classFullName);
	}
	
	// Retrieve the ClassLogConfiguration from the Class name with no package dimension.
	public ClassLogConfiguration getClassLogConfigurationFromClassName(String className) {
		Set<String> classFullnames = configurations.keySet();
		for (String curClassFullName : classFullnames) {
			// The dot keeps Worker from matching x.MyWorker, while x.Worker and a bare Worker
			// match; if two packages share the name, HashMap order decides which is returned.
			if (   ( curClassFullName.endsWith( "."+className)  )  |
				   (curClassFullName.equals(className) )
					){
				return configurations.get(curClassFullName);
			}
		}
		return null;
	}
	
	public void mergeWithActual() {
	}
	
	/**
	 * Empty string when there are no entries; on a tie the first key in HashMap order is kept.
	 */
	public String getLongestClassName() {
		String longestClassName = "";
		Set<String> classFullnames = configurations.keySet();
		for (String curClassFullName : classFullnames) {
			if (curClassFullName.length() > longestClassName.length()) {
				longestClassName = curClassFullName;
			}
		}
		return longestClassName;
	}
	
	public void applyChangesToLoggers() {
		
		Set<String> classFullnames = configurations.keySet();
		for (String curClassFullName : classFullnames) {
	        // getLogger creates the logger if none exists yet, so every configured class receives
	        // a level.
	        Logger loggerToUpdate = Logger.getLogger(curClassFullName);
	        ClassLogConfiguration curCc = configurations.get(curClassFullName);
	        
	        if (curCc.isEnabled()) {
		        
	        	// The file level is used when LharLogger.writeToLogFile is set, otherwise the
	        	// display level; only one reaches the logger.
	        	ClassLogConfiguration.DebugLevel dl = curCc.getFileDebugLevel();
		        if (!LharLogger.writeToLogFile) {
		        	dl = curCc.getDisplayDebugLevel();
		        }
		        Level level = ClassLogConfiguration.createLogLevel(dl);
		        if (level.equals(Level.SEVERE)) {
		        	int i = 5;
		        }
		        if (level.equals(Level.INFO)) {
		        	int i = 4;
		        }
		        loggerToUpdate.setLevel(level);
	        }
	        else {
	        	// Disabled classes only log severe messages.
	        	loggerToUpdate.setLevel(Level.SEVERE);
	        }
		}
	}
	
	@Override
	public LogConfiguration clone() {
		
		LharFile.createAnyTempFullFileName();
		try {
			// Serializing to XML in memory and reading it back gives a copy that shares no maps or
			// entries with this one; null on failure.
			LogConfiguration clone = LharXmlSerializer.cloneUsingMemory(LogConfiguration.class, this);
			return clone;
		} catch (JAXBException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public void setAllSaveToLevel(ClassLogConfiguration.DebugLevel dl) {
		Set<String> classFullnames = configurations.keySet();
		for (String curClassFullName : classFullnames) {
			ClassLogConfiguration curCc = configurations.get(curClassFullName);
			// Disabled entries keep their file level.
			if (curCc.isEnabled()) {
				curCc.setFileDebugLevel(dl);
			}
		}
	}
	
	public void setAllDisplayToLevel(ClassLogConfiguration.DebugLevel dl) {
		Set<String> classFullnames = configurations.keySet();
		for (String curClassFullName : classFullnames) {
			ClassLogConfiguration curCc = configurations.get(curClassFullName);
			// Disabled entries keep their display level.
			if (curCc.isEnabled()) {
				curCc.setDisplayDebugLevel(dl);
			}
		}
	}
	
	/**
	 * Unlike the level setters, this changes every entry.
	 */
	public void setEnabled(boolean enabled) {
		Set<String> classFullnames = configurations.keySet();
		for (String curClassFullName : classFullnames) {
			ClassLogConfiguration curCc = configurations.get(curClassFullName);
			curCc.setEnabled(enabled);
		}
		
	}
	
	/**
	 * Both levels start at Info; an existing entry with the same name is replaced.
	 */
	public ClassLogConfiguration addNewClassLogConfiguration(String name) {
		ClassLogConfiguration clc = new ClassLogConfiguration(ClassLogConfiguration.DebugLevel.Info,
				ClassLogConfiguration.DebugLevel.Info);
		configurations.put(name, clc);
		return clc;
	}

}
