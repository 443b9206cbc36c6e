/*
 * Reads the firmware revision text from an MCU update package, which is a zip archive with a
 * ".version" entry. getMcuVersionFromZipAsString checks the path, requires the "mcu" extension and
 * opens the archive with LharZipDirectory. It takes the first root entry ending in ".version" and
 * passes its stream to getMcuFwRevisionFromInputStream, which extracts the text after the "[
 * 0]" marker. getMcuFwRevisionFromFileOldStyle does the same lookup with java.util.zip.ZipFile and
 * returns "Not found" or null instead of an error message.
 */
package za.co.tellalix.bacs.net.McuUtils.Version;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharZipDirectory;
import za.co.tellalix.tools.Ref;

public class FirmwareUpdateZipFile
{
	private static LharLogger logger = new LharLogger(FirmwareUpdateZipFile.class);

	public static String getMcuVersionFromZipAsString(String zipFfn)
	{
		// Any error message is discarded; callers see only a null version.
		return getMcuVersionFromZipAsString(zipFfn, new Ref<String>(null));
	}

	public static String getMcuVersionFromZipAsString(String zipFfn, Ref<String> errorMessage)
	{
		String version = null;
		int versionNameLength = 6;
		
		
		if (zipFfn != null)
		{
			File file = new File(zipFfn);
			if (file.exists())
			{
				// Only files whose extension is exactly "mcu" are opened; anything else sets the
				// error message and returns null.
				if (LharFile.getExtension(file).equals("mcu"))
				{
					LharZipDirectory zd = null;
					try
					{
						zd = new LharZipDirectory(zipFfn);
						ArrayList<Path> filesInPath = zd.getFilesInPath("/");
						for(Path path: filesInPath)
						{
							String curPathName = path.toString();
							if (curPathName.endsWith(".version"))
							{
								InputStream is = zd.getFilesInputStream(path.getFileName().toString());
								version = getMcuFwRevisionFromInputStream(is);
								// Only the first ".version" entry found is read; later ones are
								// ignored.
								break;
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// On any failure the version stays null and the message records the
						// exception text with the path.
						errorMessage.set(e.getMessage() + ": " + zipFfn);
					}
					finally
					{
						try
						{
							
							if (zd != null)
								zd.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// A failure while closing replaces any message set earlier.
							errorMessage.set(e.getMessage() + ": " + zipFfn);
						}
					}
				}
				else
				{
					errorMessage.set(String.format("Please specify a '.mcu' file.", zipFfn));
				}
			}
			else
			{
				errorMessage.set(String.format("Not able to locate file '%s'", zipFfn));
			}
		}
		else
		{
			errorMessage.set("Please specify a zip file");
		}
		
		return version;
	}
	
	public static String getMcuFwRevisionFromInputStream(InputStream in)
	{
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line;
		String version = null;
		try
		{
			while ((line = br.readLine()) != null)
			{
				// The marker is a '[' followed by five spaces, a '0' and a ']'. The first line
				// containing it supplies the version.
				int io = line.indexOf("[     0]");
				if (io > -1)
				{
					io = line.indexOf(']');
					// The text starts two characters after the first ']'. For "[     0]  03.05A",
					// ']' is at index 7, so substring(9) gives " 03.05A", and the check below
					// trims that to "03.05A".
					version = line.substring(io + 2);
					break;
				}
			}
		}
		catch (IOException e)
		{
			// After a read error the method returns whatever was found so far, usually null.
			e.printStackTrace();
		}
		
		if (version != null && version.startsWith(" "))
			version = version.replaceFirst(" ", "");
		
		return version;
	}
	
	public static String getMcuFwRevisionFromFileOldStyle(File updateFile)
	{
		// try-with-resources closes the archive on every path, including the early return inside
		// the loop.
		try (ZipFile mcuFile = new ZipFile(updateFile.getAbsolutePath()))
		{
			Enumeration entries = mcuFile.entries();

			// Returned unchanged when no entry ends with ".version".
			String version = "Not found";
			while (entries.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// A stream is opened for every entry and closed in both branches, so non-matching
				// entries do not leave streams open.
				InputStream in = mcuFile.getInputStream(entry);
				String entryName = entry.getName();
				if (entryName.endsWith(".version"))
				{
					version = getMcuFwRevisionFromInputStream(in);
					in.close();
					break;
				}
				else
				{
					in.close();
				}
			}
			return version;
		}
		catch (IOException e)
		{
			// Any IOException while opening or reading the archive gives null rather than "Not
			// found".
			logger.writeSevere("TFTP Server: FAIL", e);
			return null;
		}
	}	
}
