package za.co.tellalix.tools;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class LharSystemProperty
{
	private static String usersMyDocumentsFolder = null;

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
