package za.co.tellalix.tools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import javax.swing.text.MaskFormatter;

/**
 * One line per log record: time, level, message (and a thrown exception's stack trace below it).
 * The console form shows the time of day only; the file form the date as well.
 */
public class LharFormatter extends Formatter
{
	private static LharLogger logger = new LharLogger(LharFormatter.class);

	private final boolean isConsole;

	public LharFormatter(boolean isConsole)
	{
		this.isConsole = isConsole;
	}

	@Override
	public String format(LogRecord record)
	{
		String time = new SimpleDateFormat(isConsole ? "HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis()));
		StringBuilder sb = new StringBuilder();
		sb.append(time).append(' ').append(record.getLevel().getName()).append(' ').append(formatMessage(record).replace("%1$s", callingMethod())).append("\r\n");
		if (record.getThrown() != null)
		{
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}

	/** LharLogger leaves %1$s in its messages for the method that wrote the entry. */
	private static String callingMethod()
	{
		return StackWalker.getInstance().walk(frames -> frames
				.filter(f -> !f.getClassName().startsWith("java.") && !f.getClassName().startsWith(LharFormatter.class.getPackageName() + ".Lhar"))
				.findFirst().map(StackWalker.StackFrame::getMethodName).orElse(""));
	}

	/** A mask formatter for text fields, e.g. "##:##"; null (logged) for a bad mask. */
	public static MaskFormatter createFormatter(String mask)
	{
		try
		{
			return new MaskFormatter(mask);
		}
		catch (ParseException e)
		{
			logger.writeWarning("Bad format mask '" + mask + "'");
			return null;
		}
	}
}
