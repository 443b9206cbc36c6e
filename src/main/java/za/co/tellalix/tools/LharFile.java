package za.co.tellalix.tools;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * File helpers. Backups made by backupFileIntoBackupFolder go to a "backup" folder beside the
 * file, under the same name, and copyBackupFileOverOriginal copies that one back.
 */
public class LharFile
{
	private static LharLogger logger = new LharLogger(LharFile.class);

	public static final String BACKUP_FOLDER_NAME = "backup";

	/** Characters that may not stand in a file name on any of the systems the program runs on. */
	private static final char[] ILLEGAL_CHARS = { '\\', '/', ':', '*', '?', '"', '<', '>', '|' };

	/**
	 * Copies a class-path resource (from ResourceManager's misc folder) into toDirectory,
	 * overwriting a file of that name there.
	 */
	public static void copyFileFromUrl(String fileName, String toDirectory)
	{
		copyFileFromUrl(null, fileName, toDirectory, true);
	}

	/**
	 * Copies the class-path resource prependDir/fileName (prependDir may be null) into toDirectory.
	 * An existing file is replaced only when overwrite is set. A missing resource is logged.
	 */
	public static void copyFileFromUrl(String prependDir, String fileName, String toDirectory, boolean overwrite)
	{
		String resourceName = (prependDir == null || prependDir.equals("")) ? fileName : prependDir + "/" + fileName;
		URL url = ResourceManager.getURL(resourceName);
		if (url == null)
		{
			logger.writeSevere("Resource not found: " + resourceName);
			return;
		}
		File destination = new File(toDirectory, fileName);
		if (destination.exists() && !overwrite)
			return;
		try
		{
			copyFile(url, destination);
		}
		catch (IOException e)
		{
			logger.writeSevere("Not able to copy " + resourceName + " to " + destination.getAbsolutePath(), e);
		}
	}

	public static void copyFile(URL source, File destination) throws IOException
	{
		FileUtils.copyURLToFile(source, destination);
	}

	public static void copyFile(File source, File destination) throws IOException
	{
		FileUtils.copyFile(source, destination);
	}

	public static void copyFile(String sourceFfn, String destinationFfn) throws IOException
	{
		copyFile(new File(sourceFfn), new File(destinationFfn));
	}

	public static void copyFileToDirectory(String sourceFfn, String directory) throws IOException
	{
		FileUtils.copyFileToDirectory(new File(sourceFfn), new File(directory));
	}

	public static void copyDirectory(File source, File destination) throws IOException
	{
		FileUtils.copyDirectory(source, destination);
	}

	/** The backup of ffn made by backupFileIntoBackupFolder: folder "backup" beside it, same name. */
	public static File getBackupFile(String ffn)
	{
		File file = new File(ffn).getAbsoluteFile();
		return new File(new File(file.getParentFile(), BACKUP_FOLDER_NAME), file.getName());
	}

	/** Copies the file, if it exists, into the backup folder beside it, replacing an older backup. */
	public static void backupFileIntoBackupFolder(String ffn)
	{
		File file = new File(ffn);
		if (!file.exists())
			return;
		try
		{
			copyFile(file, getBackupFile(ffn));
		}
		catch (IOException e)
		{
			logger.writeSevere("Not able to back up " + ffn, e);
		}
	}

	/** Restores the file from its backup in the backup folder. Returns false when there is none. */
	public static boolean copyBackupFileOverOriginal(String ffn)
	{
		File backup = getBackupFile(ffn);
		if (!backup.exists())
			return false;
		try
		{
			copyFile(backup, new File(ffn));
			return true;
		}
		catch (IOException e)
		{
			logger.writeSevere("Not able to restore " + ffn + " from " + backup.getAbsolutePath(), e);
			return false;
		}
	}

	/** Copies the file, if it exists, to the same name with ".bak" added. */
	public static void backupFile(String ffn)
	{
		File file = new File(ffn);
		if (!file.exists())
			return;
		try
		{
			copyFile(file, new File(ffn + ".bak"));
		}
		catch (IOException e)
		{
			logger.writeSevere("Not able to back up " + ffn, e);
		}
	}

	/** The text after the last '.' of the name, in lower case; "" when the name has none. */
	public static String getExtension(File file)
	{
		String name = file.getName();
		int i = name.lastIndexOf('.');
		if (i > 0 && i < name.length() - 1)
			return name.substring(i + 1).toLowerCase();
		return "";
	}

	/** The full file name without its extension, e.g. "c:/a/b.mlmp" gives "c:/a/b". */
	public static String removeExtension(String ffn)
	{
		int dot = ffn.lastIndexOf('.');
		int sep = Math.max(ffn.lastIndexOf('/'), ffn.lastIndexOf('\\'));
		if (dot > sep + 1)
			return ffn.substring(0, dot);
		return ffn;
	}

	/** The file's name without folder and extension, e.g. "c:/a/b.xml" gives "b". */
	public static String getFileNameWithoutExtension(String ffn)
	{
		return removeExtension(new File(ffn).getName());
	}

	/** The full file name in the same folder with the name part replaced: ("c:/a/b.txt","c") gives "c:/a/c.txt". */
	public static String generateRenamedFfn(String ffn, String newNameWithoutExtension)
	{
		File file = new File(ffn);
		String ext = getExtension(file);
		String name = ext.equals("") ? newNameWithoutExtension : newNameWithoutExtension + "." + file.getName().substring(file.getName().length() - ext.length());
		return new File(file.getParentFile(), name).getPath();
	}

	public static byte[] inputStreamToByteArray(InputStream inputStream) throws IOException
	{
		return IOUtils.toByteArray(inputStream);
	}

	/** Opens the file for reading; null (logged) when it can't be opened. */
	public static InputStream fileToInputStream(String ffn)
	{
		try
		{
			return new FileInputStream(ffn);
		}
		catch (IOException e)
		{
			logger.writeSevere("Not able to open " + ffn, e);
			return null;
		}
	}

	/** The whole file as UTF-8 text; "" (logged) when it can't be read. */
	public static String readFile(String ffn)
	{
		try
		{
			return FileUtils.readFileToString(new File(ffn), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			logger.writeSevere("Not able to read " + ffn, e);
			return "";
		}
	}

	/**
	 * Appends the text (UTF-8). Nothing is written, and false returned, when the file would grow
	 * beyond maxFileSize bytes or the write fails.
	 */
	public static boolean appendToTextFile(String ffn, String text, long maxFileSize)
	{
		File file = new File(ffn);
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		if (file.length() + bytes.length > maxFileSize)
			return false;
		try
		{
			FileUtils.writeByteArrayToFile(file, bytes, true);
			return true;
		}
		catch (IOException e)
		{
			logger.writeWarningInSingleLine("Not able to append to " + ffn, e);
			return false;
		}
	}

	/** Creates an empty file (and its folders) unless it is there already. */
	public static void createFileIfNotThere(String ffn)
	{
		File file = new File(ffn);
		if (file.exists())
			return;
		try
		{
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			file.createNewFile();
		}
		catch (IOException e)
		{
			logger.writeWarningInSingleLine("Not able to create " + ffn, e);
		}
	}

	/** A new, unused full file name in the system's temp folder (the file is not created). */
	public static String createAnyTempFullFileName()
	{
		return new File(System.getProperty("java.io.tmpdir"), "lhar" + UUID.randomUUID() + ".tmp").getAbsolutePath();
	}

	/** The illegal characters, the extra ones included, as "\ / : ..." for messages. */
	public static String getIllegalChars(char[] extraIllegalChars)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : ILLEGAL_CHARS)
			sb.append(c).append(' ');
		for (char c : extraIllegalChars)
			sb.append(c).append(' ');
		return sb.toString().trim();
	}

	private static String findIllegalChars(String name, char[] extraIllegalChars)
	{
		String illegal = new String(ILLEGAL_CHARS) + new String(extraIllegalChars);
		StringBuilder found = new StringBuilder();
		for (char c : name.toCharArray())
		{
			if ((illegal.indexOf(c) >= 0 || c < 32) && found.indexOf(String.valueOf(c)) < 0)
				found.append(c);
		}
		return found.toString();
	}

	/**
	 * A file name (no folder) is valid when it is not empty, does not end in a space or '.', and
	 * holds none of the illegal characters nor the extra ones. errorMsg gets the reason.
	 */
	public static boolean isValidFileName(String name, Ref<String> errorMsg, char[] extraIllegalChars)
	{
		return isValidFileName(name, errorMsg, new Ref<String>(null), extraIllegalChars);
	}

	/** As above; charsNotValid gets the offending characters found. */
	public static boolean isValidFileName(String name, Ref<String> errorMsg, Ref<String> charsNotValid)
	{
		return isValidFileName(name, errorMsg, charsNotValid, new char[0]);
	}

	private static boolean isValidFileName(String name, Ref<String> errorMsg, Ref<String> charsNotValid, char[] extraIllegalChars)
	{
		if (name == null || name.trim().equals(""))
		{
			errorMsg.set("The name is empty.");
			return false;
		}
		String found = findIllegalChars(name, extraIllegalChars);
		charsNotValid.set(found);
		if (!found.equals(""))
		{
			errorMsg.set("The name '" + name + "' may not contain: " + getIllegalChars(extraIllegalChars));
			return false;
		}
		if (name.endsWith(".") || name.endsWith(" "))
		{
			errorMsg.set("The name '" + name + "' may not end with '.' or a space.");
			return false;
		}
		return true;
	}

	/** The name with every illegal character left out. */
	public static String removeInvalidCharacters(String name)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray())
		{
			if (findIllegalChars(String.valueOf(c), new char[0]).equals(""))
				sb.append(c);
		}
		return sb.toString();
	}

	public static boolean isValidFullFileName(String ffn)
	{
		return isValidFullFileName(ffn, new Ref<String>(null));
	}

	/** The path must parse and its last part must be a valid file name; errorMsg gets the reason. */
	public static boolean isValidFullFileName(String ffn, Ref<String> errorMsg)
	{
		if (ffn == null || ffn.trim().equals(""))
		{
			errorMsg.set("The full file name is empty.");
			return false;
		}
		try
		{
			Paths.get(ffn);
		}
		catch (InvalidPathException e)
		{
			errorMsg.set(e.getMessage());
			return false;
		}
		return isValidFileName(new File(ffn).getName(), errorMsg, new char[0]);
	}

	/** Valid when the path names an existing folder; errorMsg gets the reason otherwise. */
	public static boolean isValidDirectoryPath(String path, Ref<String> errorMsg)
	{
		if (path == null || path.trim().equals("") || !new File(path).isDirectory())
		{
			errorMsg.set("'" + path + "' is not an existing folder.");
			return false;
		}
		return true;
	}

	/** The full name of the first file in the folder whose name starts with start; null if none. */
	public static String getFfnOfFileInDirectoryStartingWith(String directory, String start)
	{
		return getFfnInDirectoryStartingWith(directory, start, false);
	}

	/** The full name of the first sub folder whose name starts with start; null if none. */
	public static String getFfnOfDirectorInDirectoryStartingWith(String directory, String start)
	{
		return getFfnInDirectoryStartingWith(directory, start, true);
	}

	private static String getFfnInDirectoryStartingWith(String directory, String start, boolean wantDirectory)
	{
		if (directory == null)
			return null;
		File[] files = new File(directory).listFiles();
		if (files == null)
			return null;
		Arrays.sort(files);
		for (File file : files)
		{
			if (file.isDirectory() == wantDirectory && file.getName().startsWith(start))
				return file.getAbsolutePath();
		}
		return null;
	}

	/** True when file 2 lies in the folder of file 1 or below it. */
	public static boolean isFullFileName1In2(String ffn1, String ffn2)
	{
		if (ffn1 == null || ffn2 == null)
			return false;
		File dir1 = new File(ffn1).getAbsoluteFile().getParentFile();
		if (dir1 == null)
			return false;
		return new File(ffn2).getAbsoluteFile().toPath().normalize().startsWith(dir1.toPath().normalize());
	}

	/** The file's name relative to the folder, e.g. ("c:/p", "c:/p/img/a.png") gives "img/a.png". */
	public static String getRelativeFileName(File directory, File file)
	{
		return directory.getAbsoluteFile().toPath().normalize().relativize(file.getAbsoluteFile().toPath().normalize()).toString();
	}

	/** True when the file, read as UTF-8, contains the text; false when it can't be read. */
	public static boolean utf8FileContainsText(String ffn, String text)
	{
		try
		{
			return FileUtils.readFileToString(new File(ffn), StandardCharsets.UTF_8).contains(text);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** The image's width and height, read from its header where a reader allows; 0 x 0 when unreadable. */
	public static Dimension getImageFileSize(File file)
	{
		try (ImageInputStream in = ImageIO.createImageInputStream(file))
		{
			if (in != null)
			{
				Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
				if (readers.hasNext())
				{
					ImageReader reader = readers.next();
					try
					{
						reader.setInput(in);
						return new Dimension(reader.getWidth(0), reader.getHeight(0));
					}
					finally
					{
						reader.dispose();
					}
				}
			}
			BufferedImage image = ImageIO.read(file);
			if (image != null)
				return new Dimension(image.getWidth(), image.getHeight());
		}
		catch (IOException e)
		{
			logger.writeWarningInSingleLine("Not able to read image size of " + file, e);
		}
		return new Dimension(0, 0);
	}

	public static LocalDateTime getLastModificationDateTime(File file)
	{
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(file.lastModified()), ZoneId.systemDefault());
	}
}
