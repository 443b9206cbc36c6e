/*
 * Parses a text hex code file in which "@" lines set a hex start address, other lines list
 * space-separated hex bytes, and a "q" line ends the data. While reading, it takes the type code
 * byte and the firmware version from codeTypeAddr and the bootloader version from blVerAddr, and
 * keeps the file text in code. The section starting at moveBlowerStateAddr0 is left out of that
 * text. getCode returns the text with a "q" terminator, optionally after an extra section holding
 * serial and hardware data.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester.lhaTester;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class Code {
	private String ffn;
	private String code;
	private String fwVersion;
	private String bootVersion;
	private Integer type;

	
	public Code(String ffn, int codeTypeAddr, int blVerAddr, int moveBlowerStateAddr0) throws Exception {
		int startAddrOfLine = 0;
		this.ffn = ffn;
		FileReader fstream = new FileReader(ffn);
		BufferedReader in = new BufferedReader(fstream);
		try {
		String strLine;
		//Read File Line By Line
		code = "";
		while ((strLine = in.readLine()) != null)   {
			if (strLine.startsWith("@")) {
				startAddrOfLine = Integer.parseInt(strLine.substring(1), 16);
			}
			else {
				if (strLine.startsWith("q")) {
					// The q line is not kept, since both getCode variants add their own; the
					// finally block still closes the reader.
					return;
				}
				String[] lineItems = strLine.split(" ");
				if (isAddrInLine(startAddrOfLine, lineItems.length, codeTypeAddr)) {
					int verOffset = codeTypeAddr - startAddrOfLine;
					type = Integer.parseInt(lineItems[verOffset], 16); 

					verOffset = codeTypeAddr - startAddrOfLine + 1;
					fwVersion = lineItems[verOffset] + "." + lineItems[verOffset + 1];
				}
				if (isAddrInLine(startAddrOfLine, lineItems.length, blVerAddr)) {
					int verOffset = blVerAddr - startAddrOfLine;
					bootVersion = lineItems[verOffset ] + "." + lineItems[verOffset  + 1];
				}
				// Once the running address equals moveBlowerStateAddr0 it stops advancing, so
				// every following line is dropped until an "@" line sets another address.
				if (startAddrOfLine != moveBlowerStateAddr0) {
					startAddrOfLine += lineItems.length; 
				}
			}
			if (startAddrOfLine != moveBlowerStateAddr0)
				code += strLine + "\r\n";
			
		}
		} finally {
			in.close();
		}
	}

	private boolean isAddrInLine(int startAddrOfLine, int length, int addr) {
		if (startAddrOfLine <= addr && startAddrOfLine + length > addr)
			return true;
		return false;
	}

	public Integer getTypeCode() {
		return type;
	}

	public String getFwVersion() {
		return fwVersion;
	}


	/**
	 * Example: serialNo "12345678" and hwVersion "B2" add the section "12 34 56 78 42 32 42 32",
	 * because the hardware characters are written as hex character codes. serialNo needs at least
	 * 8 characters and hwVersion at least 2.
	 */
	public String getCode(String serialNo, String hwVersion, int eventDataSnapshotAddress) {
		
		String addr = Integer.toString(eventDataSnapshotAddress, 16);
		String newLine = "@" + addr + "\r\n";

		// Insert snapshot of eventData: first 4 bytes of the serial number, then the hardware version twice
		for (int int1 = 0; int1 < 8; int1 += 2) {
			final String substring = serialNo.substring(int1,  int1 + 2);
			newLine += substring + " ";
		}
		newLine += Integer.toHexString(hwVersion.charAt(0)) + " ";
		newLine += Integer.toHexString(hwVersion.charAt(1)) + " ";
		newLine += Integer.toHexString(hwVersion.charAt(0)) + " ";
		newLine += Integer.toHexString(hwVersion.charAt(1));

		newLine += "\r\nq\r\n";		
		return code + newLine;
	}

	public String getCode() {
		return code + "q\r\n";
	}

	public String getBootVersion() {
		return bootVersion;
	}

	/**
	 * Names starting with EDT_ are always accepted; WS_ and PS_ files need a type and firmware
	 * version, and any other file also needs a bootloader version.
	 */
	public boolean isValid() {
		final File file = new File(ffn);
		if (file.getName().startsWith("EDT_"))
			return true;
		return (file.getName().startsWith("WS_") || file.getName().startsWith("PS_")) ? 
				fwVersion != null && type != null : fwVersion != null && bootVersion != null && type != null;
	}

	@Override
	public String toString() {
		return "Type code = " + getTypeCode() + "\r\n" +
				"Bootloader Version = " + bootVersion + "\r\n" + 
				"Firmware Version = " + getFwVersion();
	}
}
