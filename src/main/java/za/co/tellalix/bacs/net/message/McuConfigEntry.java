/*
 * Describes a block of equally sized data entries located by offset and tagged with tc, fc and
 * pdo_sdoidx values, and maps an offset back to an entry number. The six-argument constructor
 * derives the end offset from the entry count, while the four-argument one leaves both offsets at
 * zero until the setters are called.
 */
package za.co.tellalix.bacs.net.message;

public class McuConfigEntry  
{
	private int tc;
	private int fc;
	private int pdo_sdoidx;
	private int size;
	private int startOffset;
	private int endOffset;

	public McuConfigEntry(int tc, int fc, int pdo_sdoidx, int size, int startOffset, int entries)
	{
		this.tc = tc;
		this.fc = fc;
		this.pdo_sdoidx = pdo_sdoidx;
		this.size = size;
		
		setStartOffset(startOffset);
		// endOffset is the start of the last entry, not the end of its data; e.g. start 100, four
		// entries of size 8 gives 100+3*8=124.
		setEndOffset(startOffset+(entries-1)*size);
	}
	
	public McuConfigEntry(int tc, int fc, int pdo_sdoidx, int length)
	{
		this.tc = tc;
		this.fc = fc;
		this.pdo_sdoidx = pdo_sdoidx;
		this.size = length;
	}
	
	public int getTc() {
		return tc;
	}

	public int getFc() {
		return fc;
	}

	public int getPdo_sdoidx() {
		return pdo_sdoidx;
	}
	
	public int getSize() {
		return size;
	}
	
	public void setTc(int tc) {
		this.tc = tc;
	}

	public void setFc(int fc) {
		this.fc = fc;
	}

	public void setPdo_sdoidx(int pdo_sdoidx) {
		this.pdo_sdoidx = pdo_sdoidx;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	public int getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}	
		
	public boolean containsDataForOffset(int dataOffset)
	{
		// endOffset is the start of the last entry, so both bounds are inclusive
		if (dataOffset >= getStartOffset() && (dataOffset <= getEndOffset()) ) {
			return true;
		}
		return false;
	}
	
	public int calcDataEntryNoForOffset(int dataOffset)
	{
		int result = -1;
		
		if (containsDataForOffset(dataOffset)) { 
			int relativeOffset = dataOffset-startOffset;
			// Offsets inside an entry but not at its start yield -1; a size of zero makes this
			// modulo throw ArithmeticException.
			if (relativeOffset % size == 0) {
				// E.g. start 100, size 8, offset 116: relative 16, entry number 2.
				result = relativeOffset / size;				
			}
		}
		
		return result;
	}
	
	public String toDetailString()
	{
		return "fc: " + fc + ", tc: " + tc + ", pdo/sdo index: " + pdo_sdoidx + ", size:" + size + ", start offset: " + startOffset + ", end offset: " + endOffset;
	}
	
}
