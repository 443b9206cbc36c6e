package za.co.tellalix.tools;

import java.io.File;
import java.net.InetAddress;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class LharSystemProperty
{
	private static String usersMyDocumentsFolder = null;

	/**
	 * The decimal symbol numbers are shown with: Default takes the one of the user's locale.
	 */
	public enum DecimalSymbolOption
	{
		Default, Period, Comma
	}

	public static DecimalSymbolOption decimalSymbol = DecimalSymbolOption.Default;

	/**
	 * Numbers turned into text by Java carry a '.'; each '.' in str is replaced by the decimal
	 * symbol chosen in decimalSymbol, e.g. "21.5 C" gives "21,5 C" for Comma.
	 */
	public static String fixDecimal(String str)
	{
		char symbol = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		if (decimalSymbol == DecimalSymbolOption.Period)
			symbol = '.';
		else if (decimalSymbol == DecimalSymbolOption.Comma)
			symbol = ',';
		return str.replace('.', symbol);
	}

	public static String getUsersUsername()
	{
		return System.getProperty("user.name");
	}

	/**
	 * The COMPUTERNAME (Windows) or HOSTNAME variable, else the local host's name.
	 */
	public static String getComputerName()
	{
		String name = System.getenv("COMPUTERNAME");
		if (name == null)
			name = System.getenv("HOSTNAME");
		if (name == null)
		{
			try
			{
				name = InetAddress.getLocalHost().getHostName();
			}
			catch (Exception e)
			{
				name = "unknown";
			}
		}
		return name;
	}

	/**
	 * One line that tells who runs which version where: user, computer, OS, Java, locale and time zone.
	 */
	public static String getUserAndLocationInfo(String version)
	{
		return String.format("Version: %s User: %s Computer: %s OS: %s %s Java: %s Locale: %s TimeZone: %s", version,
				getUsersUsername(), getComputerName(), System.getProperty("os.name"), System.getProperty("os.version"),
				System.getProperty("java.version"), Locale.getDefault(), TimeZone.getDefault().getID());
	}

	public static String getSep()
	{
		String separator = System.getProperty("file.separator");
		return separator;	
	}

	/**
	 * Looked up once and cached. FileSystemView's default directory is the user's documents folder
	 * on Windows.
	 */
	public static String getUsersMyDocumentsFolder()
	{
		if (usersMyDocumentsFolder == null)
		{
			JFileChooser chooser = new JFileChooser();
			FileSystemView fileSystemView = chooser.getFileSystemView();
			File documents = fileSystemView.getDefaultDirectory();		
			usersMyDocumentsFolder = documents.getAbsolutePath();
		}
		return usersMyDocumentsFolder;
	}

	public static String getUsersMyDocumentsFolderWithSepAfter()
	{
		return getUsersMyDocumentsFolder() + getSep();
	}

	public static String getUsersHomeFolder()
	{
		String homeDir = System.getProperty("user.home");
		return homeDir;	
	}

	/**
	 * Returns only "win" or "lin". Any other system, such as Mac OS X, falls back to "win".
	 */
	public static String getOS()
	{
		String osName = "win";
		// Lowercased so names like "Windows 7" or "Linux" match the prefixes.
		String rawOsName = System.getProperty("os.name").toLowerCase();
		if (rawOsName.startsWith("windows"))
		{
			osName = "win";
		}
		else if (rawOsName.startsWith("linux"))
		{
			osName = "lin";
		}

		return osName;
	}
	public static boolean isLinux()
	{
		if (getOS().equals("lin"))
		{
			return true;
		}

		return false;
	}
}
