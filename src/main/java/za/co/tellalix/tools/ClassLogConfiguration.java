package za.co.tellalix.tools;

import java.util.logging.Level;

/**
 * The log levels of one class: the level written to the log file and the level displayed.
 * Saved with LogConfiguration (JAXB, through the get/set pairs).
 */
public class ClassLogConfiguration implements Cloneable
{
	public enum DebugLevel
	{
		Info, Warning, Severe
	}

	private boolean enabled = true;
	private DebugLevel fileDebugLevel = DebugLevel.Info;
	private DebugLevel displayDebugLevel = DebugLevel.Info;

	public ClassLogConfiguration()
	{
	}

	public ClassLogConfiguration(DebugLevel fileDebugLevel, DebugLevel displayDebugLevel)
	{
		this.fileDebugLevel = fileDebugLevel;
		this.displayDebugLevel = displayDebugLevel;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public DebugLevel getFileDebugLevel()
	{
		return fileDebugLevel;
	}

	public void setFileDebugLevel(DebugLevel fileDebugLevel)
	{
		this.fileDebugLevel = fileDebugLevel;
	}

	public DebugLevel getDisplayDebugLevel()
	{
		return displayDebugLevel;
	}

	public void setDisplayDebugLevel(DebugLevel displayDebugLevel)
	{
		this.displayDebugLevel = displayDebugLevel;
	}

	public Level gextFileLevel()
	{
		return createLogLevel(fileDebugLevel);
	}

	public Level gextDisplayLevel()
	{
		return createLogLevel(displayDebugLevel);
	}

	public static Level createLogLevel(DebugLevel debugLevel)
	{
		switch (debugLevel)
		{
		case Severe:
			return Level.SEVERE;
		case Warning:
			return Level.WARNING;
		default:
			return Level.INFO;
		}
	}

	/**
	 * A log line is shown unless it names a configured class and carries a level below that
	 * class's display level (a disabled class shows only severe lines, as LogConfiguration sets
	 * its logger). Lines naming no class or no level (e.g. stack trace lines) are shown.
	 */
	public static boolean canDisplayLogLine(LogConfiguration logConfiguration, String line)
	{
		if (logConfiguration == null || line == null)
			return true;
		ClassLogConfiguration clc = null;
		int longest = 0;
		for (String classFullName : logConfiguration.configurations.keySet())
		{
			String simpleName = classFullName.substring(classFullName.lastIndexOf('.') + 1);
			// The longest name wins, so "NodeGroup" is not taken for "Node".
			if (line.contains(simpleName) && simpleName.length() > longest)
			{
				clc = logConfiguration.configurations.get(classFullName);
				longest = simpleName.length();
			}
		}
		if (clc == null)
			return true;
		Level lineLevel = null;
		for (Level level : new Level[] { Level.SEVERE, Level.WARNING, Level.INFO })
		{
			if (line.contains(level.getName()))
			{
				lineLevel = level;
				break;
			}
		}
		if (lineLevel == null)
			return true;
		Level shown = clc.isEnabled() ? clc.gextDisplayLevel() : Level.SEVERE;
		return lineLevel.intValue() >= shown.intValue();
	}

	@Override
	public ClassLogConfiguration clone()
	{
		try
		{
			return (ClassLogConfiguration) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString()
	{
		return "Enabled: " + enabled + ", File: " + fileDebugLevel + ", Display: " + displayDebugLevel;
	}
}
