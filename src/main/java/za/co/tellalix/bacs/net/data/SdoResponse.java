/*
 * Sdo for an incoming reply whose acked flag decides both whether fields are copied and whether
 * data is decoded. A successful decode clears acked, so a second fromByteArray call on the same
 * object returns false and leaves the fields as they are.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

import za.co.tellalix.tools.LharLogger;

public class SdoResponse extends Sdo
{
    private static LharLogger logger = new LharLogger(SdoResponse.class);

    private boolean acked;

    public SdoResponse()
    {

    }

    public SdoResponse(String name, int index, int totalBytes, boolean acked)
    {
        super(name, index, totalBytes, false);

        this.acked = acked;
    }

    public boolean isAcked()
    {
        return acked;
    }

    @Override
    public boolean fromByteArray(int[] data) throws DataObjectCodingException
    {
        String desc = getDescription();
        if(desc.equals("Low Pressure Motor Position"))
        {
            int counter = 5;
            counter ++;
        }

        // Unacked responses and failed decodes both return false; only a successful decode of an
        // acked response returns true and clears the flag.
        if(isAcked())
        {
            int index = getIndex();

            if(super.fromByteArray(data))
            {
                acked = false;
                return true;
            }
        }
        else
        {
            return false;
        }

        return false;
    }

    @Override
    public void createCopyOfFields(List<DataField> from)
    {
        if(isAcked())
        {
            super.createCopyOfFields(from);
        }
    }

    @Override
    public String toFullDetailString()
    {
        String str = String.format("%s %s", getResponsePropertiesString(), fields.getFieldNamesWithValues());
        return str;
    }

    public String getResponsePropertiesString()
    {
        String strAcked = "Acked";
        if(acked == false)
            strAcked = "Not Acked";

        // Built from the base toString, not from getNameWithIndex as SdoRequest does.
        String str = String.format("Sdo %s response, %s,", super.toString(), strAcked);

        return str;

    }

    @Override
    public String toString()
    {
        return getResponsePropertiesString();
    }

}
