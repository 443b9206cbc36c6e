package za.co.tellalix.mlm.app.services;

/**
 * Wrapper class to encapsulate info about the status of automatic firmware updates. Just includes two boolean
 * options for now.
 */
public class AutoFirmwareUpdateInfo
{
    public boolean enabled;

    public boolean doNodeFirmwareUpdating;

    {
        enabled = true;
        doNodeFirmwareUpdating = true;
    }

}
