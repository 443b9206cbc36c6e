/*
 * Static helpers that rename or delete a whole directory tree through commons-io. They print
 * failures instead of throwing them.
 */
package za.co.tellalix.tools;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class LharDirectory 
{
	/**
	 * Changes cuDirectory path to newDirectoryPath
	 * 
	 * @param dirPath
	 *            -- full directory path -- e.g. c:/lhar/temp/temp1
	 * @param newDirName
	 *            -- new directory name -- e.g. newName
	 */
	public static boolean rename(String dirPath, String newDirName) 
	{
		try 
		{
			File curDirectory = new File(dirPath);
			if (!curDirectory.isDirectory()) {
				System.err.println("There is no directory @ given path");
				return false;
			}
			String sep = LharSystemProperty.getSep();
			// The new directory is a sibling of the old one: its path is the old directory's
			// parent, then LharSystemProperty's separator, then newDirName.
			File newDirectory = new File(curDirectory.getParent() + sep + newDirName);
			// commons-io throws an IOException when the destination already exists; that lands in
			// the catch, which returns false.
			FileUtils.moveDirectory(curDirectory, newDirectory);
			int dude = 5;
			return true;
		} 
		catch (IOException e) 
		{
			System.out.println("Not able to rename directory LharDirectory.rename");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Because failures are only printed, the caller cannot tell whether the tree was removed.
	 */
	public static void delete(String dirPath) 
	{
		try 
		{
			File file = new File(dirPath);
			if (file.exists())
				FileUtils.deleteDirectory(file);
			else
				System.out.println("Trying to delete directory that does not exist.");
		} 
		catch (IOException e) 
		{
			System.out.println("Message=" + e.getMessage());
			e.printStackTrace();
		}
	}

}
