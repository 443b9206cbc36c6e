/*
 * Supplies a JFileChooser with the given icon and the plain file name for files whose extension,
 * as LharFile.getExtension reports it, equals mlmp. Other files, and the description and
 * traversability queries, get null, which leaves those answers to the look and feel's default file
 * view.
 */
package za.co.tellalix.tools;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

/**
 * FileView that shows the application icon and the file name
 * for .mlmp project files
 */
public class ImageFileView extends FileView
{
	private ImageIcon mlmAppIcon;
	LharFile lharFile = new LharFile();
	
	public ImageFileView(ImageIcon mlmAppIcon)
	{
		this.mlmAppIcon = mlmAppIcon;
	}
	
	public String getTypeDescription(File f)
	{
	    final String fileExt = LharFile.getExtension(f);
	    
		if(fileExt!=null && fileExt.equals("mlmp"))
		{
			return f.getName();
		}
		return null;
	}

	
	public Icon getIcon(File f)
	{
		String ext = LharFile.getExtension(f);
		if (ext != null && ext.equals("mlmp"))
		{
			return mlmAppIcon;
		}
		return null;
	}
	
	public String getName(File f)
	{
		String ext = LharFile.getExtension(f);
		if (ext != null && ext.equals("mlmp"))
		{
			return f.getName();
		}
		return null;
	}

	public String getDescription(File f)
	{
		return null;
	}

	
	public Boolean isTraversable(File f)
	{
		return null;
	}
}
