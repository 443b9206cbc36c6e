/*
 * Describes one named entry by its offset, bit offset and size, all fixed at construction since
 * there are no setters. The shorter constructors default the size to 1 and, without a bit offset,
 * use 0.
 */
package za.co.tellalix.bacs.net.data;

import za.co.tellalix.tools.LharLogger;

public class PdoDef 
{
	private static LharLogger logger = new LharLogger(PdoDef.class);
	private String name;
	private int size;
	private int offset;
	private int bitoffset;
	
	public PdoDef(String name, int offset, int bitoffset, int size)
	{
		this.name = name;
		this.offset = offset;
		this.bitoffset = bitoffset;
		this.size = size;
	}
	
	public PdoDef(String name, int offset, int bitoffset)
	{
		this(name, offset, bitoffset, 1);
	}
	public PdoDef(String name, int offset)
	{
		this(name, offset, 0, 1);
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getSize()
	{
		return size;
	}
	
	public int getOffset()
	{
		return offset;
	}
	
	public int getBitoffset()
	{
		return bitoffset;
	}
	
}
