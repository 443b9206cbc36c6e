/*
 * Base for firmware file parsers. The constructor reads the whole file at once, sending a zip to
 * parseZipFile and any other file, line by line, to parseFile. Subclasses fill the shared list of
 * code sections and supply the type, function and bootloader details. Afterwards getNextCodeBlock
 * reads the sections out in 64-byte CodeBlocks, using two cursors that move section by section.
 */
package za.co.tellalix.bacs.net.mlm.flash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class FileParser 
{

	/**
	 * Index of the section that getNextCodeBlock reads next; once it is past the end of the list,
	 * no blocks remain.
	 */
	private int sectionPos;
	/**
	 * Offset inside the current section of the next byte to copy; it goes back to 0 when a section
	 * is finished.
	 */
	private int codePos;
	private List<CodeSection> codesections;

	public FileParser(File file) throws FileNotFoundException, Exception 
	{
		if (file == null) {
			throw new FileNotFoundException("File is null");
		}
		codesections = new ArrayList<CodeSection>(3);
		sectionPos = 0;
		codePos = 0;
		try {
			// A file counts as a zip when ".zip" appears anywhere in its name, not only at the
			// end.
			if (file.getName().contains(".zip")) {
				boolean success = parseZipFile(file);
				if (!success) {
					throw new Exception("to implement");
				}
			} else {
				BufferedReader br = new BufferedReader(new FileReader(file));
				try {
					parseFile(br);
				} finally {
					br.close();
				}
			}
		} catch (IOException e) {
			// Read errors are passed on to the caller, so no parser is built from a partial file.
			throw e;
		}
	}

	protected abstract void parseFile(BufferedReader br) throws IOException;
	
	protected abstract boolean parseZipFile(File zfile) throws IOException;
	
	/**
	 * Each call returns 64 bytes taken from the cursor position, and a section's last block is
	 * padded with 0xff. For example, a 100-byte section at 0x4000 gives a full block at 0x4000,
	 * then a block at 0x4040 with 36 bytes and 28 bytes of 0xff, and then moves on to the next
	 * section. It returns null once every section is used. The cursors are never reset, so the
	 * sections can be read out only once per parser.
	 */
	public CodeBlock getNextCodeBlock() 
	{
		List<Byte> code;
		try {
			code = codesections.get(sectionPos).getCode();
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
		int addr = codesections.get(sectionPos).getAddress();
		CodeBlock cb = new CodeBlock(addr + codePos, 64);
		for (int i = 0; i < cb.size() && codePos < code.size(); i++) {
			cb.set(i, code.get(codePos));
			codePos++;
		}
		if (codePos >= code.size()) {
			sectionPos++;
			codePos = 0;
		}
		return cb;
	}

	public int getCodeSize() 
	{
		int size=0;
		for (CodeSection codeSection : codesections) {
			size+=codeSection.getSize();
		}
		return size;
	}

	public List<CodeSection> getCodesections() 
	{
		return codesections;
	}

	public abstract int getTypeCode();
	
	public abstract String getVersion();
	
	public abstract int getFunctionCode();
	
	public abstract String getbootLoaderVersion();
	
	public abstract Integer getbootLoaderVersionAsInt();
	
	public boolean isLargeFlashDevice()
	{
		// True when the bootloader major version is 4 or higher.
		boolean isLargeFlashDevice = getbootLoaderVersionAsInt() >= 4;
		return isLargeFlashDevice;
	}
	
	public boolean isCodeExceedingMaxJSize()
	{
		int codeSize = getCodeSize();
		boolean codeToBig = codeSize > 24666;
		return codeToBig;
	}
}
