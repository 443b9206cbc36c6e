/*
 * Looks up resources packed with the program through Class.getResource by joining a folder prefix
 * and a file name. It returns them as images, icons, URLs, streams, bytes or files. The two public
 * static prefixes are shared by all callers and used by the one-argument overloads: iconAbsPath
 * for images and icons, miscAbsPath for the rest.
 */
package za.co.tellalix.tools;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.ImageIcon;

public class ResourceManager{

	public static String iconAbsPath = "";
	public static String miscAbsPath = "";
	
	public static Image getImage (String imageFileName) {
		return getImage(iconAbsPath, imageFileName);
	}	
	
	public static Image getImage (String iconAbsPath, String imageFileName) {
		// A name with a leading slash is read from the classpath root, one without relative to
		// this class's package; with an empty prefix logo.gif means za/co/tellalix/tools/logo.gif.
		URL url = ResourceManager.class.getResource (iconAbsPath + imageFileName);
		return Toolkit.getDefaultToolkit().getImage (url);
	}
	
	public static ImageIcon getImageIcon (String iconAbsPath, String imageFileName) {
		URL url = ResourceManager.class.getResource (iconAbsPath + imageFileName);
		return new javax.swing.ImageIcon(url);
	}
	
	public static ImageIcon getImageIcon (String imageFileName) {
			return getImageIcon(iconAbsPath, imageFileName);
	}

	public static URL getURL (String fileName) {
		return getURL(miscAbsPath, fileName);
	}
	
	public static InputStream getInputStream (String fileName) {
		try {
		URL url = getURL (fileName);
		return url.openStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static URL getURL (String miscAbsPath, String fileName) {
		return ResourceManager.class.getResource (miscAbsPath + fileName);
	}
	
	public static byte[] getBytes (String fileName) {
		URL url = getURL(fileName);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		
		try {
			byte[] chunk = new byte[4096];
			try (InputStream stream = url.openStream()) {
				int bytesRead;
				// With a 4096-byte buffer read returns at least 1 or -1, so the loop stops only at
				// the end of the stream.
				while ((bytesRead = stream.read(chunk)) > 0) {
				    outputStream.write(chunk, 0, bytesRead);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return outputStream.toByteArray();
	}

	/**
	 * A file packed with the program (see getURL) as a file on disk: the file itself when the
	 * program runs from folders, else a copy in the temp folder. Null when it cannot be had.
	 */
	public static File getFile (String fileName) {
		try {
			URL url = getURL(fileName);
			// Resources in folders come as file: URLs and are used in place; others, such as jar
			// entries, are copied, so data/x.txt gives a temp file ending in _x.txt that is
			// removed when the JVM exits normally.
			if (url.getProtocol().equals("file"))
				return new File(url.toURI());
			File copy = File.createTempFile("mlm", "_" + new File(fileName).getName());
			copy.deleteOnExit();
			try (InputStream is = url.openStream()) {
				Files.copy(is, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return copy;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
