/*
 * Builds a firmware image as a list of code sections, which a subclass fills in during
 * construction, and hands it out as fixed 64-byte blocks. The constructor sends names containing
 * ".zip" to parseZipFile. Any other file goes to parseFile through a reader that is closed
 * afterwards. getNextCodeBlock keeps a cursor of section index and byte offset, so repeated calls
 * walk every section in list order and then return null.
 */
package za.co.tellalix.bacs.net.mlm.flash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class FileParser {

	/**
	 * Cursor for getNextCodeBlock: sectionPos picks the section and codePos the next unread byte
	 * in it.
	 */
	private int sectionPos;
	private int codePos;
	private List<CodeSection> codesections;


	public FileParser(File file) throws FileNotFoundException, Exception {
		if (file == null) {
			throw new FileNotFoundException("File is null"); //$NON-NLS-1$
		}

		codesections = new ArrayList<>(3);
		sectionPos = 0;
		codePos = 0;

		try {
			if (file.getName().contains(".zip")) { //$NON-NLS-1$
				boolean success = parseZipFile(file);
				if (!success) {
					throw new Exception("to implement"); //$NON-NLS-1$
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
			e.printStackTrace();
			throw e;
		}
	}

	protected abstract void parseFile(BufferedReader br) throws IOException;

	protected abstract boolean parseZipFile(File file) throws IOException;

	public CodeBlock getNextCodeBlock() {
		List<Byte> code;
		try {
			// An index past the last section means everything has been handed out, so null marks
			// the end.
			code = codesections.get(sectionPos).getCode();
		} catch (IndexOutOfBoundsException e) {
			return null;
		}

		int addr = codesections.get(sectionPos).getAddress();

		// Example: a 100-byte section at 0x8000 yields a block at 0x8000 holding 64 bytes, then a
		// block at 0x8040 holding 36, and then the cursor moves to the next section.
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

	public int getCodeSize() {
		int size = 0;
		for (CodeSection codeSection : codesections) {
			size += codeSection.getSize();
		}
		return size;
	}

	public List<CodeSection> getCodesections() {
		return codesections;
	}

	public abstract int getTypeCode();

	public abstract String getVersion();

	public abstract int getFunctionCode();

	public abstract String getbootLoaderVersion();
}
