/*
 * Describes a temperature process data object of seventeen fields: two temperature readings, a
 * setpoint and band, seven configuration flags and six control override flags. There are two ways
 * to build it. From an SdoList, createAndOrMapSdoFieldsToPdo reuses eleven fields of SDOs 10, 11
 * and 12. From a loop number and raw data, the constructor creates every field itself and then
 * decodes the data with fromByteArray. In both paths fieldIndex ordinals give each field's slot,
 * pdoDef lists one entry per slot in the same order, and the override getters read the decoded
 * flags back.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

public class TemperaturePdo1 extends Pdo
{
    /**
     * Declaration order is the field order: each ordinal is the position a field is added at, and
     * pdoDef lists its seventeen entries in this same order, so a new constant needs a matching
     * pdoDef entry at the same place.
     */
    enum fieldIndex
    {
        TEMP,
        CO,
        SETPOINT1,
        DEADBAND,
        
        TEMP_ENABLED,
        CO_ENABLED,
        SP1_ENABLED,
        BMS_CMD_ENABLED,
        
        REHEAT_OFF,
        IS_FAHRENHEIT,
        NEW_FORMAT,
        
        OPEN,
        CLOSE,
        EMERGENCY,
        BACKOFF_ACTIVE,
        MAX_HEAT,
        OCCUPANCY_MODE;
    };
    
    /**
     * Entries group by their second argument: the four value entries use 0, 2, 4 and 5, the
     * configuration flags share 6 and the override flags share 7, told apart by the third
     * argument; New Format uses 7 there, skipping 6.
     */
    static
    final PdoDef pdoDef[] = new PdoDef[]
    {
        new PdoDef("Temperature", 0, 0, 2),
        new PdoDef("Change Over", 2, 0, 2),
        new PdoDef("Setpoint", 4),
        new PdoDef("Backoff Band", 5),
        
        new PdoDef("Sense", 6, 0),
        new PdoDef("Change Over", 6, 1),
        new PdoDef("Setpoint", 6, 2),
        new PdoDef("Control Override", 6, 3),
        
        new PdoDef("Reheat Off", 6, 4),
        new PdoDef("Fahrenheit", 6, 5),
        new PdoDef("New Format", 6, 7),
        
        new PdoDef("Open", 7, 0),
        new PdoDef("Close", 7, 1),
        new PdoDef("Emergency", 7, 2),
        new PdoDef("Backoff Active", 7, 3),
        new PdoDef("Max Heat", 7, 4),
        new PdoDef("Occupancy Mode", 7, 5),
    };

    static String pdoName = "Temperature Pdo 1";
    
    /**
     * Builds from SDOs with loop number -1; unlike the data constructor, it hands sdoList to the
     * superclass and does not call fromByteArray.
     */
    public TemperaturePdo1(SdoList sdoList)
    {
        super(-1, pdoName, sdoList);
    }
    
    @Override
    public void createAndOrMapSdoFieldsToPdo(SdoList sdoList) 
    {
        List<DataField> dataFields = fields; 
        // The first eleven fields are taken from SDOs 10, 11 and 12 by field index rather than
        // created here, so those SDOs must already hold fields 1 and 2, 1 and 2, and 1 to 7
        // respectively.
        DataField<?, ?> TEMP = sdoList.getSdoByIndex(10).getFieldByIndex(1);
        DataField<?, ?> CO = sdoList.getSdoByIndex(10).getFieldByIndex(2);
        DataField<?, ?> SETPOINT1 = sdoList.getSdoByIndex(11).getFieldByIndex(1);
        DataField<?, ?> DEADBAND = sdoList.getSdoByIndex(11).getFieldByIndex(2);
        DataField<?, ?> TEMP_ENABLED = sdoList.getSdoByIndex(12).getFieldByIndex(1);
        DataField<?, ?> CO_ENABLED = sdoList.getSdoByIndex(12).getFieldByIndex(2);
        DataField<?, ?> SP1_ENABLED = sdoList.getSdoByIndex(12).getFieldByIndex(3);
        DataField<?, ?> BMS_CMD_ENABLED = sdoList.getSdoByIndex(12).getFieldByIndex(4);
        DataField<?, ?> REHEAT_OFF = sdoList.getSdoByIndex(12).getFieldByIndex(5);
        DataField<?, ?> IS_FAHRENHEIT = sdoList.getSdoByIndex(12).getFieldByIndex(6);
        DataField<?, ?> NEW_FORMAT= sdoList.getSdoByIndex(12).getFieldByIndex(7);
        
        // This method sets isMappedToPdo only on these eleven SDO fields; the override bit fields
        // added at the end are not marked here.
        TEMP.isMappedToPdo = true;
        CO.isMappedToPdo = true;
        SETPOINT1.isMappedToPdo = true;
        DEADBAND.isMappedToPdo = true;
        TEMP_ENABLED.isMappedToPdo = true;
        CO_ENABLED.isMappedToPdo = true;
        SP1_ENABLED.isMappedToPdo = true;
        BMS_CMD_ENABLED.isMappedToPdo = true;
        REHEAT_OFF.isMappedToPdo = true;
        IS_FAHRENHEIT.isMappedToPdo = true;
        NEW_FORMAT.isMappedToPdo = true;
        
        // Clearing first is required: List.add(index, e) accepts an index only up to the current
        // size, so the eleven adds must start from an empty list and run in ascending ordinal
        // order 0 to 10, or they throw IndexOutOfBoundsException.
        dataFields.clear();
        dataFields.add(fieldIndex.TEMP.ordinal(), TEMP);
        dataFields.add(fieldIndex.CO.ordinal(), CO);
        dataFields.add(fieldIndex.SETPOINT1.ordinal(), SETPOINT1);
        dataFields.add(fieldIndex.DEADBAND.ordinal(), DEADBAND);
        dataFields.add(fieldIndex.TEMP_ENABLED.ordinal(), TEMP_ENABLED);
        dataFields.add(fieldIndex.CO_ENABLED.ordinal(), CO_ENABLED);
        dataFields.add(fieldIndex.SP1_ENABLED.ordinal(), SP1_ENABLED);
        dataFields.add(fieldIndex.BMS_CMD_ENABLED.ordinal(), BMS_CMD_ENABLED);
        dataFields.add(fieldIndex.REHEAT_OFF.ordinal(), REHEAT_OFF);
        dataFields.add(fieldIndex.IS_FAHRENHEIT.ordinal(), IS_FAHRENHEIT);
        dataFields.add(fieldIndex.NEW_FORMAT.ordinal(), NEW_FORMAT);
        
        // mappedSdos is not cleared in this method, so each call appends the three SDOs again.
        mappedSdos.add(sdoList.getSdoByIndex(10));
        mappedSdos.add(sdoList.getSdoByIndex(11));
        mappedSdos.add(sdoList.getSdoByIndex(12));
        
        // control override bits have no sdo counterpart
        addDefaultBitField(fieldIndex.OPEN.ordinal());
        addDefaultBitField(fieldIndex.CLOSE.ordinal());
        addDefaultBitField(fieldIndex.EMERGENCY.ordinal());
        addDefaultBitField(fieldIndex.BACKOFF_ACTIVE.ordinal());
        addDefaultBitField(fieldIndex.MAX_HEAT.ordinal());
        addDefaultBitField(fieldIndex.OCCUPANCY_MODE.ordinal());
    }
    
    private TemperaturePdo1()
    {
        
    }

    /**
     * All seventeen fields are added before fromByteArray runs on data; the declared
     * DataObjectCodingException is not caught here and passes to the caller.
     */
    public TemperaturePdo1(int loopNo, int[] data) throws DataObjectCodingException
    {
        super(loopNo, pdoName);
        List<DataField> localFields = fields;
        localFields.clear();
        
        addTempratureRealField(fieldIndex.TEMP.ordinal(), 10.0, 0);
        addTempratureRealField(fieldIndex.CO.ordinal(), 10.0, 0);
        
        // SdoHelper.isInMlm12Mode is static state read at construction, so the same data gets
        // setpoint and band fields built with different arguments depending on the mode at that
        // moment: 1.0 and 0 for both in that mode, otherwise 10.0 with 14 for the setpoint and
        // 10.0 with 0 for the band.
        if (SdoHelper.isInMlm12Mode)
        {
            addTempratureRealField(fieldIndex.SETPOINT1.ordinal(), 1.0, 0);
            addTempratureRealField(fieldIndex.DEADBAND.ordinal(), 1.0, 0);         
        }
        else
        {
            addTempratureRealField(fieldIndex.SETPOINT1.ordinal(), 10.0, 14);
            addTempratureRealField(fieldIndex.DEADBAND.ordinal(), 10.0, 0);            
        }
   
        // Here the seven configuration flags are new bit fields, whereas the SDO path reuses the
        // fields of SDO 12 for them.
        addDefaultBitField(fieldIndex.TEMP_ENABLED.ordinal());
        addDefaultBitField(fieldIndex.CO_ENABLED.ordinal());
        addDefaultBitField(fieldIndex.SP1_ENABLED.ordinal());
        addDefaultBitField(fieldIndex.BMS_CMD_ENABLED.ordinal());
        addDefaultBitField(fieldIndex.REHEAT_OFF.ordinal());
        addDefaultBitField(fieldIndex.IS_FAHRENHEIT.ordinal());
        addDefaultBitField(fieldIndex.NEW_FORMAT.ordinal());
        
        addDefaultBitField(fieldIndex.OPEN.ordinal());
        addDefaultBitField(fieldIndex.CLOSE.ordinal());
        addDefaultBitField(fieldIndex.EMERGENCY.ordinal());
        addDefaultBitField(fieldIndex.BACKOFF_ACTIVE.ordinal());
        addDefaultBitField(fieldIndex.MAX_HEAT.ordinal());
        addDefaultBitField(fieldIndex.OCCUPANCY_MODE.ordinal());
       
        
        fromByteArray(data);
    }
    
    @Override
    protected PdoDef[] getDefinitions() {
        return pdoDef;
    }

    /**
     * Every override getter reads at its ordinal plus one rather than the ordinal the field was
     * added at, and casts to boolean, which throws ClassCastException for another type; a new
     * getter must keep the same offset.
     */
    public boolean isCntrlOverrideOpen()
    {
        return (boolean)getFieldValueAtIndex(fieldIndex.OPEN.ordinal() + 1);
    }

    public boolean isCntrlOverrideClose()
    {
        return (boolean)getFieldValueAtIndex(fieldIndex.CLOSE.ordinal() + 1);
    }
    
    public boolean isCntrlOverrideEmergency()
    {
        return (boolean)getFieldValueAtIndex(fieldIndex.EMERGENCY.ordinal() + 1);
    }
    
    public boolean isCntrlOverrideBackoffActive()
    {
        return (boolean)getFieldValueAtIndex(fieldIndex.BACKOFF_ACTIVE.ordinal() + 1);
    }
    
    public boolean isCntrlOverrideMaxHeat()
    {
        return (boolean)getFieldValueAtIndex(fieldIndex.MAX_HEAT.ordinal() + 1);
    }
    
    public boolean isCntrlOverrideOccupancyMode()
    {
        return (boolean)getFieldValueAtIndex(fieldIndex.OCCUPANCY_MODE.ordinal() + 1);
    }
    
    @Override
    public String toFullDetailString()
    {
        return super.toFullDetailString();
    }

}
