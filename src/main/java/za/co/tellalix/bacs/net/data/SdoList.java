/*
 * ArrayList of Sdo that adds a first-match lookup by protocol index, returning null when there is
 * none, and a bulk call that passes each Sdo its own index and an owner node serial for its data
 * fields.
 */
package za.co.tellalix.bacs.net.data;

import java.util.ArrayList;

public class SdoList extends ArrayList<Sdo>
{
    public Sdo getSdoByIndex(int sdoIndex)
    {
        Sdo result = null;

        for(Sdo sdo : this)
        {
            if(sdo.getIndex() == sdoIndex)
            {
                result = sdo;
                break;
            }
        }

        return result;
    }

    public void setOwnerSdoAndNodeOnDataFields(String ownerNodeSerial)
    {
        for(Sdo sdo : this)
        {
            sdo.setOwnerSdoAndNodeOnDatafields(sdo.getIndex(), ownerNodeSerial);
        }
    }
}
