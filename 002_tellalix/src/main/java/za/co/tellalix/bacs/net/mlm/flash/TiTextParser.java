package za.co.tellalix.bacs.net.mlm.flash;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharZipDirectory;

public class TiTextParser extends FileParser {

	private int typeCode;
	private String version;
	private String bootLoaderVersion;
	private int functionCode;
	private LharLogger logger = new LharLogger(TiTextParser.class);


	public TiTextParser(File file) throws IOException, Exception {
		super(file);
	}

	/**
	 * Each space-separated token is parsed as hex and narrowed to a byte, so "FF" is stored as -1;
	 * a token that is not hex, including an empty one from two spaces, throws
	 * NumberFormatException.
	 */
	private void addBytes(String line, List<Byte> data) {
		String[] split = line.split(" "); //$NON-NLS-1$

		for (int i = 0; i < split.length; i++) {
			int j = Integer.parseInt(split[i], 16);

			data.add((byte) j);
		}
	}

	@Override
	public void parseFile(BufferedReader br) {
		int lineNoForExtractInfo = 3;
		parseFile(br, lineNoForExtractInfo);
	}

	private boolean parseFile(LharZipDirectory zipDirectory, String sextract) {
		// lineNo starts at 1, so -1 never matches and these entries never overwrite the info
		// fields.
		int lineNoForExtractInfo = -1;
		return parseFile(zipDirectory, sextract, lineNoForExtractInfo);
	}

	private boolean parseFile(LharZipDirectory zipDirectory, String sextract, int lineNoForInfo) {
		InputStream filesInputStream;
		boolean success = true;
		filesInputStream = zipDirectory.getFilesInputStream(sextract);
		// A missing entry is skipped and adds no sections.
		if (filesInputStream != null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(filesInputStream));
			parseFile(br, lineNoForInfo);
		}
		return success;
	}

	@Override
	public boolean parseZipFile(File zfile) {

		boolean succuss = true;

		try {

			LharZipDirectory zipDirectory = new LharZipDirectory(zfile.getAbsolutePath());

			boolean s1, s2, s3, s4, s5, s6, s7;
			try {
				s1 = parseFile(zipDirectory, "INTVEC.txt"); //$NON-NLS-1$
				s2 = parseFile(zipDirectory, "CHECKSUM.txt"); //$NON-NLS-1$
				s3 = parseFile(zipDirectory, "TCVER.txt", 2); //$NON-NLS-1$
				s4 = parseFile(zipDirectory, "CODES.txt"); //$NON-NLS-1$
				s5 = parseFile(zipDirectory, "CODE.txt"); //$NON-NLS-1$
				s6 = parseFile(zipDirectory, "CONST.txt"); //$NON-NLS-1$
				s7 = parseFile(zipDirectory, "ISR.txt"); //$NON-NLS-1$
			} finally {
				zipDirectory.close();
			}

			if (!s1 || !s2 || !s3 || !s4 || !s5 || !s6 || !s7) {
				succuss = false;
			}

			// Sections from all entries are merged in one pass after every entry has been read.
			compactSections();

		} catch (Exception e) {
			logger.writeSevere("", e); //$NON-NLS-1$
			succuss = false;
		}

		return succuss;
	}

	/**
	 * Sorts by CodeSection's natural order, then appends a section to its predecessor when the
	 * predecessor's end address equals its start. pos stays put after a merge, so the grown
	 * section is compared with the next one, and an entry ending at 0x8040 followed by one at
	 * 0x8040 collapses into one.
	 */
	private void compactSections() {
		List<CodeSection> codesections = getCodesections();
		if (codesections.size() > 1) {
			Collections.sort(codesections);

			int pos = 0;

			CodeSection one, two;

			do {
				one = codesections.get(pos);
				two = codesections.get(pos + 1);

				if (one.getEndAddress() == two.getAddress()) {
					// combine

					one.getCode().addAll(two.getCode());

					codesections.remove(two);
				} else {
					// gap, move to next
					pos++;
				}
			} while (pos + 1 < codesections.size());
		}
	}

	public void parseFile(BufferedReader br, int lineNoForInfo) {
		String line;

		int address = 0;

		List<Byte> data = new ArrayList<>();

		int lineNo = 0;

		try {
			line = br.readLine();
			lineNo++;
			while (line != null) {
				// The info line is still handled by the branches below like any other line.
				if (lineNo == lineNoForInfo) {
					extractInfo(line);
				}

				// An address or end line first stores the bytes gathered so far as a section at
				// the previous address.
				if (line.startsWith("@") || line.startsWith("q")) { //$NON-NLS-1$ //$NON-NLS-2$
					if (data.size() > 0) {
						CodeSection codeSection = new CodeSection(address, data);

						getCodesections().add(codeSection);

						data.clear();
					}

					if (line.startsWith("q")) { //$NON-NLS-1$
						break;
					}

					// For example "@8000" sets address to 0x8000 for the bytes that follow.
					address = Integer.parseInt(line.substring(1), 16);
				} else {
					addBytes(line, data);
				}
				line = br.readLine();
				lineNo++;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Wrapped as unchecked because the parseFile override declares no checked exceptions.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Columns are fixed: "0A 01 02 03 01 05" gives typeCode 10, version "01.02", functionCode 3
	 * and bootloader "01.05"; a function code of 00 gives "NA" and function code 2 instead.
	 */
	private void extractInfo(String line) {
		typeCode = Integer.parseInt(line.substring(0, 2), 16);

		version = line.substring(3, 5) + "." + line.substring(6, 8); //$NON-NLS-1$

		functionCode = Integer.parseInt(line.substring(9, 11), 16);

		if (functionCode == 0) {
			bootLoaderVersion = "NA"; //$NON-NLS-1$
			functionCode = 2;
		} else {
			bootLoaderVersion = line.substring(12, 14) + "." + line.substring(15, 17); //$NON-NLS-1$
		}
	}

	@Override
	public int getTypeCode() {
		return typeCode;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public int getFunctionCode() {
		return functionCode;
	}

	@Override
	public String getbootLoaderVersion() {
		return bootLoaderVersion;
	}
}
