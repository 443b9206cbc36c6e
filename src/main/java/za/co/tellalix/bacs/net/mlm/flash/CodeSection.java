/*
 * Holds one contiguous run of code bytes and its start address. The byte list is the section's own
 * copy, and callers that append to it through getCode move the end address with it. Sections sort
 * by start address.
 */
package za.co.tellalix.bacs.net.mlm.flash;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class CodeSection implements Comparable<CodeSection>
{
	private final int address;
	private final List<Byte> code;
	
	public CodeSection(int address, List<Byte> code) 
	{
		this.address = address;
		// Copying means later changes to the caller's list, such as TiTextParser clearing its
		// buffer, do not reach this section.
		this.code = new ArrayList<Byte>(code);
	}

	public CodeSection(int address) 
	{
		this.address = address;
		this.code = new ArrayList<Byte>();
	}

	public int getAddress() {
		return address;
	}

	/**
	 * 
	 * @return the end address (not inclusive)
	 */
	public int getEndAddress() {
		// For example, address 0x4000 with 16 bytes gives 0x4010, the first address past the
		// section.
		return address + code.size();
	}
	
	/**
	 * Returns the live list, so appending to it grows the section, as compactSections does.
	 */
	public List<Byte> getCode() {
		return code;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Formatter f = new Formatter(sb);
		f.format("@%04X -> @%04X [%d] : ", address, getEndAddress(), getSize());
		for (int i=0;i < this.code.size();i++) {
			f.format("%02X ", this.code.get(i));
		}
		f.close();
		return sb.toString();
	}

	public int getSize()
	{
		return code.size();
	}

	@Override
	public int compareTo(CodeSection o)
	{
		// Sorts sections by ascending start address.
		return getAddress() - o.getAddress();
	}
	
}
