/*
 * Holds a run of code bytes together with the flash address of its first byte, and prints them as
 * that address followed by the bytes in hex.
 */
package za.co.tellalix.bacs.net.mlm.flash;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class CodeBlock extends ArrayList<Byte> 
{		
	private final int address;
	
	public CodeBlock(int address, List<Byte> data) 
	{
		super(data);
		this.address = address;
	}

	/**
	 * Create a block of 0xff bytes
	 * @param address
	 * @param size
	 */
	public CodeBlock(int address, int size) 
	{
		// Fills the block with size bytes of 0xff, so size() is already the full block length and
		// any position not overwritten later keeps 0xff.
		super(size);
		while(size>0) {
			this.add((byte)0xff);
			size--;
		}
		this.address = address;
	}

	public int getAddress() {
		return address;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Formatter f = new Formatter(sb);
		// For example, address 0x1A0 prints as "@01A0 : ".
		f.format("@%04X : ", address);
		for (int i=0;i < this.size();i++) {
			f.format("%02X ", get(i));
		}
		
		return sb.toString();
	}
	
}
