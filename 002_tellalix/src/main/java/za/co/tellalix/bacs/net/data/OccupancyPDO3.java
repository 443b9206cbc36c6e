/*
 * Describes an eleven-field process data object and gives typed read access to its values. The
 * pdoDef table and the fieldIndex enum list the same entries in the same order, so an enum ordinal
 * also serves as a position in the table. The SdoList constructor relies on createNonSdoFields to
 * build the field list in that order. The int-array constructor builds the same list itself and
 * then decodes the given data into it. The getters read a value at ordinal plus one and cast it to
 * int or boolean, matching the int or bit field added at that position.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

public class OccupancyPDO3 extends Pdo
{
	/**
	 * The order must stay identical to pdoDef; inserting or moving a constant shifts every later
	 * ordinal, and the getters would then read a neighbouring field.
	 */
	enum fieldIndex{COUNT, BMS_OCCX, BMS_OCCY, BMS_OCC, BMS_DIS, BMS_PRE, BMS_POST, BMS_AH,
		OCC_PRESENT, OCC_DELAYX, OCC_DELAYY;}

	/**
	 * The eight flag entries share 0x0002 and differ only in the byte argument, 0 to 7. The three
	 * entries with a trailing 2 are the ones added as int fields.
	 */
	final static PdoDef[] pdoDef = {
			new PdoDef("Count", 0x0000, (byte)0x00, 2),
			new PdoDef("BMS_OCCX", 0x0002, (byte)0x00),
			new PdoDef("BMS_OCCY", 0x0002, (byte)0x01),
			new PdoDef("BMS_OCC", 0x0002, (byte)0x02),
			new PdoDef("BMS_DIS", 0x0002, (byte)0x03),
			new PdoDef("BMS_PRE", 0x0002, (byte)0x04),
			new PdoDef("BMS_POST", 0x0002, (byte)0x05),
			new PdoDef("BMS_AH", 0x0002, (byte)0x06),
			new PdoDef("OCC_PRESENT", 0x0002, (byte)0x07),
			new PdoDef("OCC_DELAYX", 0x0003, (byte)0x00, 2),
			new PdoDef("OCC_DELAYY", 0x0005, (byte)0x00, 2)
			};
	
	static String pdoName = "Occupancy Pdo 3";
	
	public OccupancyPDO3(SdoList nodeSdoList)
	{
		// A loop number of -1 is passed on this path, where the object is built from an SdoList
		// rather than from received data.
		super(-1, pdoName, nodeSdoList);
	}
	
	public OccupancyPDO3(int loopNo, int[] data) throws DataObjectCodingException
	{
		super(loopNo, pdoName);
		List<DataField> localFields = super.fields;
		// Clearing first drops any fields already in the list, so it ends up holding exactly the
		// eleven added below, in table order.
		localFields.clear();
		addDefaultIntField(fieldIndex.COUNT.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCX.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCY.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCC.ordinal());
		addDefaultBitField(fieldIndex.BMS_DIS.ordinal());
		addDefaultBitField(fieldIndex.BMS_PRE.ordinal());
		addDefaultBitField(fieldIndex.BMS_POST.ordinal());
		addDefaultBitField(fieldIndex.BMS_AH.ordinal());
		addDefaultBitField(fieldIndex.OCC_PRESENT.ordinal());
		addDefaultIntField(fieldIndex.OCC_DELAYX.ordinal());
		addDefaultIntField(fieldIndex.OCC_DELAYY.ordinal());
		// The data is decoded only after all eleven fields are in place, so each decoded value
		// lands in the field at the matching table position.
		fromByteArray(data);
	}
	
	private OccupancyPDO3() {}
	
	@Override
	public void mapSdoFieldsToPdo(SdoList sdoList)
	{

	}
	
	
	@Override
	public void createNonSdoFields()
	{
		// This sequence must match the int-array constructor, since both feed the same getters.
		addDefaultIntField(fieldIndex.COUNT.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCX.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCY.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCC.ordinal());
		addDefaultBitField(fieldIndex.BMS_DIS.ordinal());
		addDefaultBitField(fieldIndex.BMS_PRE.ordinal());
		addDefaultBitField(fieldIndex.BMS_POST.ordinal());
		addDefaultBitField(fieldIndex.BMS_AH.ordinal());
		addDefaultBitField(fieldIndex.OCC_PRESENT.ordinal());
		addDefaultIntField(fieldIndex.OCC_DELAYX.ordinal());
		addDefaultIntField(fieldIndex.OCC_DELAYY.ordinal());
	}
	
	@Override
	protected PdoDef[] getDefinitions()
	{
		return pdoDef;
	}
	
	public int getCount()
	{
		// Values are read one above the ordinal. For example, COUNT, with ordinal 0, is read at
		// index 1, and OCC_DELAYY, with ordinal 10, is read at index 11.
		return (int)getFieldValueAtIndex(fieldIndex.COUNT.ordinal() + 1);
	}
	
	public boolean isOccupancyTimeXElapsed()
	{
		// The cast is to boolean because this position was added with addDefaultBitField; changing
		// a field's type in the constructors needs the matching getter cast changed too.
		return (boolean)getFieldValueAtIndex(fieldIndex.BMS_OCCX.ordinal() + 1);
	}
	
	public boolean isOccupancyTimeYElapsed()
	{
		return (boolean)getFieldValueAtIndex(fieldIndex.BMS_OCCY.ordinal() + 1);
	}
	
	public boolean isOccupied()
	{
		return (boolean)getFieldValueAtIndex(fieldIndex.BMS_OCC.ordinal() + 1);
	}
	
	public boolean isOccupancyOverided()
	{
		return (boolean)getFieldValueAtIndex(fieldIndex.BMS_DIS.ordinal() + 1);
	}
	
	public boolean isPrePeriodEnabled()
	{
		return (boolean)getFieldValueAtIndex(fieldIndex.BMS_PRE.ordinal() + 1);
	}
	
	public boolean isPostPeriodEnabled()
	{
		return (boolean)getFieldValueAtIndex(fieldIndex.BMS_POST.ordinal() + 1);
	}
	
	public boolean isAfterHours()
	{
		return (boolean)getFieldValueAtIndex(fieldIndex.BMS_AH.ordinal() + 1);
	}
	
	public boolean isOccupancyHardwareConnected()
	{
		return (boolean)getFieldValueAtIndex(fieldIndex.OCC_PRESENT.ordinal() + 1);
	}
	
	public int getTimerXCurCount()
	{
		return (int)getFieldValueAtIndex(fieldIndex.OCC_DELAYX.ordinal() + 1);
	}
	
	public int getTimerYCurCount()
	{
		return (int)getFieldValueAtIndex(fieldIndex.OCC_DELAYY.ordinal() + 1);
	}
	
	@Override
	public String toFullDetailString()
	{
		return super.toFullDetailString();
	}
}
