/*
 * Parses firmware in TI-TXT form, where an "@" line sets the address, hex byte lines add data, and
 * a "q" line ends the file; each run of bytes becomes a CodeSection. A zip holds several such
 * files, read in a fixed order into one shared section list. TCVER.txt also carries a header line
 * that supplies the type code, version, function code and bootloader version. After a zip is read,
 * sections where one ends exactly where the next starts are merged.
 */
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

public class TiTextParser extends FileParser
{

	/**
	 * These four are set only by extractInfo, so they stay 0 or null if no info line is read.
	 */
	private int typeCode;
	private String version;
	private String bootLoaderVersion;
	private int functionCode;

	private LharLogger logger = new LharLogger(TiTextParser.class);

	public TiTextParser(File file) throws IOException, Exception
	{
		super(file);
	}

	/**
	 * <p>
	 * Convert a line of hex bytes from the file and add them to the list of byte objects.
	 * 
	 * @param line
	 * @param data
	 */
	private void addBytes(String line, List<Byte> data)
	{
		// Splits on single spaces and parses each token as base 16; for example, "0A FF" adds 10
		// and -1, since 0xFF becomes a signed byte. Two spaces in a row produce an empty token and
		// a NumberFormatException.
		String[] split = line.split(" ");
		for (int i = 0; i < split.length; i++)
		{
			int j = Integer.parseInt(split[i], 16);
			data.add((byte) j);
		}
	}

	@Override
	public void parseFile(BufferedReader br)
	{
		// A plain file is read with its third line as the info line.
		parseFile(br, 3);
	}

	private boolean parseFile(LharZipDirectory zipDirectory, String fileInZip)
	{
		// -1 matches no line number, since counting starts at 1, so no info is extracted.
		return parseFile(zipDirectory, fileInZip, -1);
	}

	private boolean parseFile(LharZipDirectory zipDirectory, String fileInZip, int lineNoForInfo)
	{
		boolean success = true;
		InputStream filesInputStream = zipDirectory.getFilesInputStream(fileInZip);
		// When getFilesInputStream returns null for a missing entry, that entry is skipped.
		if (filesInputStream != null)
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(filesInputStream));
			parseFile(br, lineNoForInfo);
			
		}
		return success;
	}

	@Override
	public boolean parseZipFile(File zfile)
	{
		boolean succuss = true;
		try
		{
			LharZipDirectory zipDirectory = new LharZipDirectory(zfile.getAbsolutePath());
			try
			{
				// Sections from every entry go into one list, which compactSections sorts later;
				// only TCVER.txt is read with an info line, its second line.
				boolean s1 = parseFile(zipDirectory, "INTVEC.txt");
				boolean s2 = parseFile(zipDirectory, "CHECKSUM.txt");
				boolean s3 = parseFile(zipDirectory, "TCVER.txt", 2);
				boolean s4 = parseFile(zipDirectory, "CODES.txt");
				boolean s5 = parseFile(zipDirectory, "CODE.txt");
				boolean s6 = parseFile(zipDirectory, "CONST.txt");
				boolean s7 = parseFile(zipDirectory, "ISR.txt");
				if (!s1 || !s2 || !s3 || !s4 || !s5 || !s6 || !s7) {
					succuss = false;
				}
			}
			finally
			{
				zipDirectory.close();
			}
			// Runs after the zip is closed, since it works only on sections already parsed.
			compactSections();
		}
		catch (Exception e)
		{
			// Any failure, such as a bad hex token, is logged and gives false, which makes the
			// FileParser constructor throw.
			logger.writeSevere(e);
			return false;
		}
		
		return succuss;
	}

	/**
	 * <p>
	 * Merge adjacent sections into one.
	 */
	private void compactSections() {
		// Sorts the sections by address, then checks neighbouring pairs. When one section ends
		// where the next begins, the second's bytes are appended to the first, the second is
		// removed, and the same position is checked again, so chains merge fully. For example,
		// 0x4000–0x4010 and 0x4010–0x4020 become one section covering 0x4000–0x4020. Overlapping
		// or separated sections stay apart.
		List<CodeSection> codesections = getCodesections();
		if (codesections.size() > 1) {
			Collections.sort(codesections);
			int pos = 0;
			do {
				CodeSection one = codesections.get(pos);
				CodeSection two = codesections.get(pos + 1);
				if (one.getEndAddress() == two.getAddress()) {
					one.getCode().addAll(two.getCode());
					// CodeSection doesn't override equals, so this removes that exact object.
					codesections.remove(two);
				} else {
					pos++;
				}
			} while (pos+1 < codesections.size());
		}
	}

	/**
	 * Counts lines from 1. Bytes collect in data until the next "@" or "q" line, then become a
	 * section at the last address seen. A "q" line stops parsing even if more lines follow, bytes
	 * that come before any "@" line get address 0, and bytes still pending when the input ends
	 * with no "q" line are not added.
	 */
	public void parseFile(BufferedReader br, int lineNoForInfo)
	{
		String line;
		int address=0;
		List<Byte> data = new ArrayList<Byte>();
		CodeSection codeSection;
		int lineNo = 0;
		try
		{
			line = br.readLine();
			lineNo++;
			while (line != null)
			{
				// The info line is still handled below as an address or data line as well.
				if (lineNo == lineNoForInfo) {
					extractInfo(line);
				}
				if ((line.startsWith("@")) || (line.startsWith("q")))
				{
					if (data.size() > 0)
					{
						codeSection = new CodeSection(address, data);
						getCodesections().add(codeSection);
						data.clear();
					}
					if (line.startsWith("q")){
						return;
					}
					// For example, "@4400" sets the address to 0x4400.
					address = Integer.parseInt(line.substring(1), 16);
					
				}
				else
				{
					addBytes(line, data);
				}
				line = br.readLine();
				lineNo++;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Rethrown unchecked, because the parseFile(BufferedReader) override declares no
			// IOException.
			throw new UncheckedIOException(e);
		}
	}

	

	/**
	 * Reads fixed columns: a hex type code at 0–1, a version from 3–4 and 6–7, a hex function code
	 * at 9–10, and a bootloader version from 12–13 and 15–16. For example, "0A 01 05 02 04 01"
	 * gives type 10, version "01.05", function 2 and bootloader "04.01". A function code of 0 sets
	 * the bootloader version to "NA" and the function code to 2.
	 */
	private void extractInfo(String line) {
		typeCode = Integer.parseInt(line.substring(0, 2), 16);
		version = line.substring(3, 5) + "." + line.substring(6, 8);		
		functionCode = Integer.parseInt(line.substring(9, 11), 16);
		if (functionCode == 0) {
			bootLoaderVersion = "NA";
			functionCode = 2;
		} else {
			bootLoaderVersion = line.substring(12, 14) + "." + line.substring(15, 17);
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

	@Override
	public Integer getbootLoaderVersionAsInt()
	{
		// Parses only the part before the first dot, so "04.01" gives 4, while "NA" has no dot and
		// gives 0.
		Integer version = 0;
		int index = bootLoaderVersion.indexOf(".");
		if (index != -1)
		{
			String strVersion = bootLoaderVersion.subSequence(0, index).toString();
			version = Integer.parseInt(strVersion);
		}
		return version;
	}
}
