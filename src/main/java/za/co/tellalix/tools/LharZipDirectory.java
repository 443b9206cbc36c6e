/*
 * Opens a zip archive as a java.nio FileSystem through the JDK zip provider, then copies, reads,
 * writes, lists and deletes entries inside it. The constructor checks the name and calls open(),
 * which builds a jar: URI and creates the archive if the file is absent. The entry methods all
 * work through the shared zipFileSystem field, so they need to run between open() and close().
 * They log failures rather than throwing, and the writers first create a missing parent folder.
 */
package za.co.tellalix.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LharZipDirectory {

private FileSystem zipFileSystem;
private LharLogger logger = new LharLogger(LharZipDirectory.class);

private String  zipFullFileName;

public LharZipDirectory(String zipFfn) throws Exception {
	zipFullFileName = zipFfn;
	
	int i = 5;
	// A rejected name is logged and thrown before open() runs, so no archive file is made for it.
	if (!LharFile.isValidFullFileName(zipFfn)) {
		String msg = String.format("Invalid full file name '%s'.",zipFfn);
		logger.writeSevere(msg);
		throw new Exception(msg);
	}
	
	open();
}



/**
 * Fills both refs: the absolute disk path and a jar:file URI for the zip provider. The
 * three-argument URI constructor quotes illegal characters, so /home/u/a b.zip becomes
 * jar:file:/home/u/a%20b.zip. On failure the trace is printed and the refs keep their old values.
 */
private void getZipLocationAndZipUri(String pzipFullFileName, Ref<Path> rZipLocation, Ref<URI> rZipUri) {
	try {
		Path zipLocation = FileSystems.getDefault().getPath(pzipFullFileName).toAbsolutePath();
		URI fileUri = zipLocation.toUri();
		URI zipUri = new URI("jar:" + fileUri.getScheme(), fileUri.getPath(), null);
		
		rZipLocation.set(zipLocation);
		rZipUri.set(zipUri);
		
	} catch (Exception e) {
		e.printStackTrace();
	}
}

public void open() throws IOException {
	Ref<Path> rZipLocation = new Ref<Path>(null);
	Ref<URI> rZipUri = new Ref<URI>(null);
	
	int i = 6;
	
   Map<String, String> env = new HashMap<>(); 
   
   try {
	   getZipLocationAndZipUri(zipFullFileName, rZipLocation, rZipUri);
		// The string "true" only for a missing file makes the provider build a new empty archive;
		// an existing file is opened as it is.
		env.put("create", String.valueOf(!rZipLocation.get().toFile().exists()));
		zipFileSystem = FileSystems.newFileSystem(rZipUri.get(), env);
	
   } catch (Exception e) {
	    // Retry once with the same name; the URI constructor already quotes spaces.
	    // A failure on this second attempt propagates to the caller.
	    getZipLocationAndZipUri(zipFullFileName, rZipLocation, rZipUri);
		zipFileSystem = FileSystems.newFileSystem(rZipUri.get(), env);
   }
   
 
}

/**
 * Keeps the disk file's name, so copying /tmp/logo.gif into folder a gives entry a/logo.gif and
 * replaces any entry of that name.
 */
public void copyFileTo(String fileOutSide, String filePathOnInsideWithoutFileName) {
	
   Path pathFileToBeAdded = FileSystems.getDefault().getPath(fileOutSide).toAbsolutePath();

   String pathWithSlash = filePathOnInsideWithoutFileName + "/" + pathFileToBeAdded.getFileName();
   Path internalTargetPath = zipFileSystem.getPath(pathWithSlash);

   try {
		// createDirectory makes only the last folder, so for x/y the folder x must already exist,
		// else the IOException is logged and nothing is copied.
		if (!Files.exists(internalTargetPath.getParent())) {
			Files.createDirectory(internalTargetPath.getParent());
		}
		Files.copy(pathFileToBeAdded, internalTargetPath, StandardCopyOption.REPLACE_EXISTING);
		
   } catch (IOException e) {
		logger.writeSevere(e.getMessage(),e);
   }
	
}

/**
 * Closing the zip file system writes pending changes into the archive file. A failing close
 * rethrows and leaves the field set, so a normal return is always true; a second call finds null
 * and does nothing.
 */
public boolean close() throws Exception {
	
	boolean success = true;
	if (zipFileSystem!=null) {
		try {
			logger.writeInfo(zipFileSystem.toString());
			zipFileSystem.close();
			zipFileSystem = null;
		} catch (IOException e) {
			success = false;
			throw e;
		}
	}
	return success;
}

/**
 * Collects only the child names, not full paths. A missing folder gives an empty list, and a read
 * error returns the names gathered so far.
 */
public ArrayList<Path> getFilesInPath(String filePathOnInside) {
	ArrayList<Path> containingDirs = new ArrayList<Path>();
	Path dir = zipFileSystem.getPath(filePathOnInside);
	if (Files.exists(dir)) {
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
	        
	        for (Path file: stream) {
	            containingDirs.add(file.getFileName()); 
	        }
	            
	    } catch (IOException | DirectoryIteratorException x) {
			logger.writeSevere(x.getMessage(),x);
	    }
	}
	return containingDirs;
}

public void deleteFile(String filePathOnInside) {
	try {
		logger.writeInfo(filePathOnInside);
		// The leading slash makes the path absolute from the archive root, so a/b.xml deletes
		// /a/b.xml.
		Path path = zipFileSystem.getPath("/" + filePathOnInside);
		if (Files.exists(path)) {
			Files.delete(path);
		}
		else {
			logger.writeWarning("File doesn't exist.");
		}
	} catch (Exception e) {
		logger.writeSevere(e.getMessage(),e);
	}
}

/**
 * A failure on one path is logged inside deleteFile and does not stop the rest.
 */
public void deleteFiles(ArrayList<String> filePathsOnInside) {
	for (String filePathOnInside:filePathsOnInside) {
		logger.writeInfo(zipFileSystem.toString() + " " + filePathOnInside);
		deleteFile(filePathOnInside);
	}
	
}

/**
 * Null means the entry is missing or unreadable.
 */
public byte[] getFilesBytes(String filePathOnInside) {
	logger.writeInfo(zipFileSystem.toString() + " " + filePathOnInside);
	try {
		Path path = zipFileSystem.getPath(filePathOnInside);
		if (!Files.exists(path)) {
			return null;
		}

		return Files.readAllBytes(path);
	} catch (Exception e) {
		logger.writeSevere(e.getMessage(),e);
		return null;
	}
}


/**
 * -1 means the entry is missing or its size could not be read.
 */
public long getFileSize(String filePathOnInside) {
	logger.writeInfo(zipFileSystem.toString() + " " + filePathOnInside);
	try {
		Path path = zipFileSystem.getPath(filePathOnInside);
		if (!Files.exists(path)) {
			return -1;
		}

		return Files.size(path);
	} catch (Exception e) {
		logger.writeSevere(e.getMessage(),e);
		return -1;
	}
}

/**
 * The caller has to close the returned stream; null means missing or failed.
 */
public InputStream getFilesInputStream(String filePathOnInside) {
	logger.writeInfo(zipFileSystem.toString() + " " + filePathOnInside);
	try {
		Path path = zipFileSystem.getPath(filePathOnInside);
		if (!Files.exists(path)) {
			return null;
		}

		return Files.newInputStream(path, StandardOpenOption.READ);
	} catch (Exception e) {
		logger.writeSevere(e.getMessage(),e);
		return null;
	}
}

/**
 * A missing entry and its parent folder (one level only) are created first; the write still runs
 * if that step failed.
 */
public void setFileFromBytes(String filePathOnInside, byte[] data) {
	logger.writeInfo(zipFileSystem.toString() + " " + filePathOnInside);
   
	Path path = zipFileSystem.getPath(filePathOnInside);
	if (!Files.exists(path)) {
		try {
			Path parent = path.getParent();
			if (parent!=null) {
				if (!Files.exists(parent)) {
					Files.createDirectory(path.getParent());
				}
			}
			Files.createFile(path);
		} catch (IOException e) {
			logger.writeSevere(e.getMessage(),e);
		}
	}
	
	try {
		Files.write(path, data, StandardOpenOption.WRITE);
	} catch (IOException e) {
		logger.writeSevere(e.getMessage(),e);
	}
	
}

/**
 * REPLACE_EXISTING overwrites the empty file made just above; the input stream is read to its end
 * but not closed here.
 */
public void setFileFromInputStream(String filePathOnInside, InputStream in) {
	logger.writeInfo(zipFileSystem.toString() + " " + filePathOnInside);
	   
	Path path = zipFileSystem.getPath(filePathOnInside);
	if (!Files.exists(path)) {
		try {
			Path parent = path.getParent();
			if (parent!=null) {
				if (!Files.exists(parent)) {
					Files.createDirectory(path.getParent());
				}
			}
			Files.createFile(path);
		} catch (IOException e) {
			logger.writeSevere(e.getMessage(),e);
		}
	}
	
	try {
		Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
	} catch (IOException e) {
		logger.writeSevere(e.getMessage(),e);
	}
	
}

/**
 * The caller owns the returned stream and must close it; null means it could not be opened.
 */
public OutputStream getOutputStream(String filePathOnInside) {
	logger.writeInfo(zipFileSystem.toString() + " " + filePathOnInside);

	Path path = zipFileSystem.getPath(filePathOnInside);
	if (!Files.exists(path)) {
		try {
			Path parent = path.getParent();
			if (parent!=null) {
				if (!Files.exists(parent)) {
					Files.createDirectory(path.getParent());
				}
			}
			Files.createFile(path);
		} catch (IOException e) {
			logger.writeSevere(e.getMessage(), e);
		}
	}
	try {
		return Files.newOutputStream(path, StandardOpenOption.WRITE);
	} catch (IOException e) {
		logger.writeSevere(e.getMessage(),e);
		return null;
	}
}

/**
 * Demo that copies two files from the documents folder into folders zoeloe and a of project.zip
 * there, then closes it so the archive is written.
 */
public static void main(String[] args) throws Throwable {
	
	String zipToCreateFfn = LharSystemProperty.getUsersMyDocumentsFolderWithSepAfter() + "project.zip";
	String fileToCopy = LharSystemProperty.getUsersMyDocumentsFolderWithSepAfter() + "masterController.xml";
	String fileToCopy1 = LharSystemProperty.getUsersMyDocumentsFolderWithSepAfter() + "logo.gif";
	
	LharZipDirectory lharZd = new LharZipDirectory(zipToCreateFfn);
   	lharZd.copyFileTo(fileToCopy, "zoeloe");
   	lharZd.copyFileTo(fileToCopy1, "a");
	lharZd.close();
	
	
}

@Override
public String toString() {
	// Gives "null" once the archive is closed.
	return String.valueOf(zipFileSystem);
}
}
