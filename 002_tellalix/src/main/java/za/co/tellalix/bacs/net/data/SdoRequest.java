/*
 * Wraps an Sdo with read/write and response-required flags. The flags decide which command is used
 * when coding, and whether the request holds field values at all. Field copying in both forms is
 * skipped for read requests, so a read carries only its description, index and byte count.
 * toByteArray picks one of three commands from the two flags and throws for the fourth
 * combination.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

/**
 * Represents an SDO request.
 * SDO requests can be read or write. They can also require responses or not.
 */
public class SdoRequest extends Sdo
{
	private boolean write;
	private boolean responseRequired;
	
	public SdoRequest() {
	}
	
	public SdoRequest(String name, int index, int totalBytes, boolean write, boolean responseRequired)
	{

		super(name, index, totalBytes, false);
	
		
		this.write = write;
		this.responseRequired = responseRequired;
	}
	
	public SdoRequest(Sdo sdo, boolean write, boolean responseRequired)
	{
		// Delegating first sets write before createCopyOfFields runs; done the other way round,
		// the flag would still be false and no fields would be copied.
		this(sdo.getDescription(), sdo.getIndex(), 
				sdo.getTotalBytes(), write, responseRequired);
		createCopyOfFields(sdo.fields);
	}

	public boolean isWrite() {
		return write;
	}

	public boolean isResponseRequired() {
		return responseRequired;
	}
	
	public void setWrite(boolean write) {
		this.write = write;
	}

	public void setResponseRequired(boolean responseRequired) {
		this.responseRequired = responseRequired;
	}

	@Override
	public void createCopyOfFields(List<DataField> from)
	{
		if(isWrite())
		{
			super.createCopyOfFields(from);
		}
	}
	
	@Override
	public void copyFieldValues(DataObject dataObject)
	{
		if(isWrite()){
			super.copyFieldValues(dataObject);
		}
	}
	
	@Override
	public DataObject copyOf()
	{
		SdoRequest copy = new SdoRequest(getDescription(), getIndex(), getTotalBytes(), 
				write, responseRequired);
		// The constructor above has already set write, so fields are copied only when this request
		// is a write.
		copy.createCopyOfFields(fields);
		copy.compareLevel = compareLevel;
		return copy;
	}
	
	/**
	 * Converts this sdo to a byte array using the command that matches its write and response flags
	 */
	@Override
	public byte[] toByteArray()
	{
		// Flags map to commands as write with response, read with response, and write only; the
		// remaining case, read without response, throws.
		if(responseRequired && write)
			return super.toByteArray(CMD_WRITE_WITH_RESPONSE);
		else if(responseRequired && !write)
			return super.toByteArray(CMD_READ_WITH_RESPONSE);
		else if(!responseRequired && write)
			return super.toByteArray(CMD_WRITE_NO_RESPONSE);
		else
			throw new IllegalStateException("Cannot convert to byte array for read with no responce");
	}
	
	/**
	 * Gets SDO bytes for this SDO with the 2 SDO header bytes removed
	 * @return
	 */
	public byte[] getBytesNoHeader()
	{
		byte[] sdoBytes = this.toByteArray();
		// Drops the two leading header bytes, so a 6-byte result gives 4 data bytes. A read
		// request with no response throws in toByteArray before reaching this point.
		byte[] sdoData = new byte[sdoBytes.length - 2];
		System.arraycopy(sdoBytes, 2, 
				sdoData, 0, sdoData.length);
		return sdoData;
	}
	
	@Override
	public String toFullDetailString()
	{
		// The request properties come first, followed by each field name with its value.
		String str = getRequestPropertiesString() + " " + fields.getFieldNamesWithValues();
		return str;
	}
	public String getRequestPropertiesString()
	{
		String strWrite = "write";
		if(!write)
			strWrite = "read";
		String strResponseRequired = "response required";
		if(!responseRequired)
			strResponseRequired = "response not required";
		// The text combines the name with index, read or write, and whether a response is
		// required; toString returns the same text.
		String str = String.format("Sdo %s %s request, %s", super.getNameWithIndex(), strWrite,
				strResponseRequired);
		return str;
	}

	@Override
	public String toString()
	{
		return getRequestPropertiesString();
	}
}
