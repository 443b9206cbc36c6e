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

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharZipDirectory;

/**
 * Reads the mcu firmware version from the ".version" entry of an update zip.
 */
public class FirmwareUpdateZipFile
	{
	
	private static LharLogger logger = new LharLogger(FirmwareUpdateZipFile.class);
	
	//////////////////////////////////////////////////////////////////////
	// get the mcu firmware revision from a update zip file to ne send to the mcu 
	//////////////////////////////////////////////////////////////////////
	//example output:
	//	ZipBasics.cpp:1445: [    59] /FLASH/Mlm8000_Bootloader_0.0.3346h.bin
	//	[     0] Mlm8000 9.12.3315C Added test output code for TestData
	public static String getMcuVersionFromZipAsString(String zipFfn)
		{
		
		LharZipDirectory zd=null; 
		try
			{
			zd = new LharZipDirectory(zipFfn);
			
			//new zip method
			ArrayList<Path> filesInPath = zd.getFilesInPath("/");
			
			// The first entry ending in ".version" wins and the rest are ignored. Null is returned
			// if there is none or if reading fails.
			for (Path p : filesInPath)
				{
				String curPathName = p.toString();
				if(curPathName.endsWith(".version"))
					{
					// The entry is looked up by its bare file name, not by its full path.
					String version=getMcuFwRevisionFromInputStream(zd.getFilesInputStream(p.getFileName().toString()));
					return version;
					}				
				}
			
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		finally
			{
			try
				{
				zd.close();
				}
			catch (Exception e)
				{
				e.printStackTrace();
				}
			}
		
		return null;
		}
	
	/**
	 * Returns the text after "] " on the first line containing "[     0]", or null if no line
	 * matches.
	 */
	public static String getMcuFwRevisionFromInputStream(InputStream in)
		{
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		
		String version=null;
		String line;
		
		try
			{
			while((line = br.readLine()) != null)
				{
				// Example: "[     0] Mlm8000 9.12.3315C Added test output code for TestData" gives
				// "Mlm8000 9.12.3315C Added test output code for TestData". Lines with other
				// indexes such as "[    59]" are skipped.
				if(line.indexOf("[     0]") > -1)
					{
					version=line.substring(line.indexOf(']') + 2); // skip '] '
					break;
					}
				}
			}
		catch (IOException e)
			{
			e.printStackTrace();
			}
		
		if(version!=null && version.startsWith(" "))
			{// hack removes extra packsce present for  versions below 10
			// Only the first space is removed.
			version=version.replaceFirst(" ", "");
			}
		return version;
		}

	////////////////////////////////////////////////////////////////////////
	// get mcu firmware revision from the file to ne send to the mcu
	///////////////////////////////////////////////////////////////////////
	// -> mcu firmware begins with something like this [ 59] /FLASH/Mlm8000_Bootloader_0.0.3281d.bin
	// -> Bootloader version stored at [ 0]
	// version info comes after the ] token
	public static String getMcuFwRevisionFromFileOldStyle(File updateFile)
		{
		try (ZipFile mcuFile = new ZipFile(updateFile.getAbsolutePath()))
			{
			Enumeration entries = mcuFile.entries();
			InputStream in;
			// Unlike the zip directory method, this returns "Not found" when there is no
			// ".version" entry. Null is returned only on an IOException.
			String version = "Not found";
			
			while(entries.hasMoreElements())
				{
				ZipEntry entry = (ZipEntry)entries.nextElement();
				in = mcuFile.getInputStream(entry);
				
				String entryName = entry.getName();
				if(entryName.endsWith(".version"))
					{
					version=getMcuFwRevisionFromInputStream(in);
					in.close();
					break;
					}
				else
					{
					in.close();
					}
				}
			mcuFile.close();
			return version;
			
			}
		catch(IOException e1)
			{
			logger.writeSevere("TFTP Server: FAIL", e1); 
			}
		return null;
		
		}
	
	}
