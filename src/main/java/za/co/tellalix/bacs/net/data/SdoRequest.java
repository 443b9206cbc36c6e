/*
 * Sdo for an outgoing read or write whose write and response-required flags choose the command
 * used by toByteArray. Field definitions are copied only for writes: createCopyOfFields and
 * copyFieldValues do nothing when write is false, so a read request carries no field values. The
 * flags therefore have to be set before any field copy.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

public class SdoRequest extends Sdo
{
    private boolean write;

    private boolean responseRequired;

    public SdoRequest()
    {

    }

    public SdoRequest(String name, int index, int totalBytes, boolean write, boolean responseRequired)
    {
        super(name, index, totalBytes, false);

        this.write = write;
        this.responseRequired = responseRequired;
    }

    public SdoRequest(Sdo sdo, boolean write, boolean responseRequired)
    {
        // this(...) sets the flags before createCopyOfFields runs, so the write check below sees
        // the caller's value.
        this(sdo.getDescription(), sdo.getIndex(), sdo.getTotalBytes(), write, responseRequired);
        this.createCopyOfFields( sdo.fields );
    }

    public boolean isWrite()
    {
        return write;
    }

    public boolean isResponseRequired()
    {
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
        if(isWrite())
        {
            super.copyFieldValues(dataObject);
        }
    }

    @Override
    public DataObject copyOf()
    {
        // The copy gets the same flags, so its createCopyOfFields copies fields only when this
        // request is a write.
        SdoRequest copy = new SdoRequest(this.getDescription(), this.getIndex(), this.getTotalBytes(), this.write, this.responseRequired);
        copy.createCopyOfFields(this.fields);
        copy.compareLevel = this.compareLevel;
        copy.application = this.application;

        return copy;
    }

    @Override
    public byte[] toByteArray()
    {
        // Three flag combinations map to commands; a read without a response has no command and
        // throws.
        if(responseRequired && write)
        {
            return super.toByteArray(CMD_WRITE_WITH_RESPONSE);
        }
        else if(responseRequired && !write)
        {
            return super.toByteArray(CMD_READ_WITH_RESPONSE);
        }
        else if(!responseRequired && write)
        {
            return super.toByteArray(CMD_WRITE_NO_RESPONSE);
        }
        else
        {
            throw new IllegalStateException("Cannot convert to byte array for read with no responce");
        }
    }

    /**
     * Drops the first two bytes that toByteArray produces: a 6-byte array gives 4 data bytes. The
     * request therefore needs a valid flag combination, because toByteArray can throw.
     */
    public byte[] getBytesNoHeader()
    {
        byte[] sdoBytes = toByteArray();
        byte[] sdoData = new byte[sdoBytes.length - 2];
        System.arraycopy(sdoBytes, 2, sdoData, 0, sdoData.length );

        return sdoData;
    }

    @Override
    public String toFullDetailString()
    {
        String str = String.format("%s %s", getRequestPropertiesString(), fields.getFieldNamesWithValues());
        return str;
    }

    public String getRequestPropertiesString()
    {
        String strWrite = "write";
        if(write == false)
            strWrite = "read";

        String strResponseRequired = "response required";
        if(responseRequired == false)
            strResponseRequired = "response not required";

        String str = String.format("Sdo %s %s request, %s", super.getNameWithIndex(), strWrite, strResponseRequired);

        return str;
    }

    @Override
    public String toString()
    {
        return this.getRequestPropertiesString();
    }
}
