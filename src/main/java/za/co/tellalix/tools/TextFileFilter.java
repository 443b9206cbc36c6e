package za.co.tellalix.tools;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders and text (.txt) files.
 */
public class TextFileFilter extends FileFilter
{
	@Override
	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".txt");
	}

	@Override
	public String getDescription()
	{
		return "Text files (*.txt)";
	}
}
