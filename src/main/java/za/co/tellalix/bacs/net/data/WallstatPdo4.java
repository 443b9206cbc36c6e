/*
 * Describes an eight-field process data object: RSSI, battery voltage, ED type, ED firmware
 * version, TX interval and three status flags. createAndOrMapSdoFieldsToPdo and the loop-and-data
 * constructor add the same fields in fieldIndex order. Only the constructor then decodes bytes
 * with fromByteArray, and typed getters read values back.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

public class WallstatPdo4 extends Pdo
{
    /**
     * Order must match pdoDef, which lists its eight entries in this same order.
     */
    enum fieldIndex
    {
        RSSI_DB,
        BATTERY_VOLTAGE,
        ED_TYPE,
        ED_FW_VER,
        TX_INTERV,
        ED_STATUS_RSSI,
        ED_STATUS_VCC,
        ED_STATUS_TIMEOUT;
    };

    /**
     * The first three entries take one number after the name, the entries at 3 and 5 add 0 and 2,
     * and the three status flags share 7, told apart by their last argument.
     */
    static
    final PdoDef pdoDef[] = new PdoDef[] 
    { 
     
        new PdoDef("RSSI DB", 0),
        new PdoDef("Battery Voltage", 1),
        new PdoDef("ED Type", 2),
        
        new PdoDef("ED Firmw Ver", 3, 0, 2),
        new PdoDef("TX Comms Interval", 5, 0, 2),
        
        new PdoDef("RSSI LOW", 7, 0),
        new PdoDef("VCC LOW", 7, 1),
        new PdoDef("Timeout", 7, 2),

    };
    
    static String pdoName = "Wallstat Pdo 4";

    public WallstatPdo4(SdoList sdoList)
    {
        super(-1, pdoName, sdoList);
    }
    
    /**
     * Builds the same fields as the data constructor without reading sdoList or clearing fields
     * first; a change to either field list needs the same change in the other.
     */
    @Override
    public void createAndOrMapSdoFieldsToPdo(SdoList sdoList) 
    {
        addDefaultIntFieldWithNegativeMin(fieldIndex.RSSI_DB.ordinal());
        addVoltageRealField(fieldIndex.BATTERY_VOLTAGE.ordinal(), 10.0, 0);
        
        // The two labels and the values 0 and 1 are given in the same order.
        BitData bitData = new BitData(2, 1, new String[] { "RF Wallstat", "RF Pod Sensor" }); 
        addLookUpField(fieldIndex.ED_TYPE.ordinal(), false, bitData, new int[] { 0, 1 });
        
        addDefaultBcdField(fieldIndex.ED_FW_VER.ordinal());
        addDefaultIntFieldPerc(fieldIndex.TX_INTERV.ordinal());
        
        addDefaultBitField(fieldIndex.ED_STATUS_RSSI.ordinal());
        addDefaultBitField(fieldIndex.ED_STATUS_VCC.ordinal());
        addDefaultBitField(fieldIndex.ED_STATUS_TIMEOUT.ordinal());
    }

    private WallstatPdo4()
    {
        
    }
    
    public WallstatPdo4(int loopNo, int[] data) throws DataObjectCodingException
    {
        super(loopNo, pdoName);
        List<DataField> localFields = fields;
        localFields.clear();
        
        addDefaultIntFieldWithNegativeMin(fieldIndex.RSSI_DB.ordinal());
        addVoltageRealField(fieldIndex.BATTERY_VOLTAGE.ordinal(), 10.0, 0);
        
        BitData bitData = new BitData(2, 1, new String[] { "RF Wallstat", "RF Pod Sensor" }); 
        addLookUpField(fieldIndex.ED_TYPE.ordinal(), false, bitData, new int[] { 0, 1 });
        
        addDefaultBcdField(fieldIndex.ED_FW_VER.ordinal());
        addDefaultIntFieldPerc(fieldIndex.TX_INTERV.ordinal());
        
        addDefaultBitField(fieldIndex.ED_STATUS_RSSI.ordinal());
        addDefaultBitField(fieldIndex.ED_STATUS_VCC.ordinal());
        addDefaultBitField(fieldIndex.ED_STATUS_TIMEOUT.ordinal());
        
        fromByteArray(data);
    }

    @Override
    protected PdoDef[] getDefinitions() {
        return pdoDef;
    }

    @Override
    
    public String toFullDetailString()
    {
        return super.toFullDetailString();
    }
    
    /**
     * Each getter reads at its ordinal plus one and unboxes by cast, so another type throws
     * ClassCastException and null throws NullPointerException; new getters must keep the same
     * offset.
     */
    public int getRssiDb()
    {
        return (int)getFieldValueAtIndex(fieldIndex.RSSI_DB.ordinal() + 1);
    }
    
    public double getBatteryVoltage()
    {
        return (double)getFieldValueAtIndex(fieldIndex.BATTERY_VOLTAGE.ordinal() + 1);
    }
    
    public String getEDType()
    {
        return (String)getFieldValueAtIndex(fieldIndex.ED_TYPE.ordinal() + 1);
    }
    
    public int getEDfirmwareVer()
    {
        return (int)getFieldValueAtIndex(fieldIndex.ED_FW_VER.ordinal() + 1);
    }
    
    public int getTxInterval()
    {
        return (int)getFieldValueAtIndex(fieldIndex.TX_INTERV.ordinal() + 1);
    }
    
    public boolean hasTimedOut()
    {
        return (boolean)getFieldValueAtIndex(fieldIndex.ED_STATUS_TIMEOUT.ordinal() + 1);
    }
}
