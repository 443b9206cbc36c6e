/*
 * Decodes an occupancy status PDO: a count, occupancy and period flags, two delay counters and two
 * CO2 flags. The enum order, the pdoDef table order and the order of the add calls must agree,
 * because each helper takes an ordinal both as the table index and as the list insert position.
 * Both routes to a layout build the same default fields; the int[] constructor then decodes the
 * data, and typed accessors read the values back.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

public class OccupancyPdo3 extends Pdo {
	
	/**
	 * Ordinals index both pdoDef and the fields list; inserting or reordering a constant shifts
	 * every accessor and table lookup.
	 */
	enum fieldIndex {
		COUNT,
		BMS_OCCX,
		BMS_OCCY,
		BMS_OCC,
		BMS_DIS,
		BMS_PRE,
		BMS_POST,
		BMS_AH,
		OCC_PRESENT,
		OCC_DELAYX,
		OCC_DELAYY,
		BMS_CO2,
		CO2_BUTTON
	}
	
	/**
	 * One entry per enum constant, in the same order; the eight flags declared with 2 differ only
	 * in their third argument, 0 to 7, and the two CO2 flags share 7 with 0 and 1.
	 */
	static final PdoDef[] pdoDef = { 
		new PdoDef( "Count", 0, 0, 2 ), 
		new PdoDef( "BMS_OCCX", 2, 0 ), 
		new PdoDef( "BMS_OCCY", 2, 1 ), 
		new PdoDef( "BMS_OCC", 2, 2 ),
		new PdoDef( "BMS_DIS", 2, 3 ), 
		new PdoDef( "BMS_PRE", 2, 4 ), 
		new PdoDef( "BMS_POST", 2, 5 ), 
		new PdoDef( "BMS_AH", 2, 6 ), 
		new PdoDef( "OCC_PRESENT", 2, 7 ), 
		new PdoDef( "OCC_DELAYX", 3, 0, 2 ), 
		new PdoDef( "OCC_DELAYY", 5, 0, 2 ), 
		new PdoDef( "BMS_CO2", 7, 0),
		new PdoDef( "CO2_BUTTON", 7, 1),
	
	} ;
	
	static String pdoName = "Occupancy Pdo 3";
	public OccupancyPdo3(SdoList nodeSdoList) 
	{
		super(NoIndex, pdoName, nodeSdoList);
	}
	
	/**
	 * Clears any fields first, then adds the thirteen fields in ordinal order so each insert lands
	 * at the end; fromByteArray must come last, as it rejects a PDO with no fields.
	 */
	public OccupancyPdo3(int loopNo, int[] data) throws DataObjectCodingException 
	{
		super(loopNo, pdoName);
		List<DataField> localFields = fields;
		localFields.clear();
		addDefaultIntFieldPerc(fieldIndex.COUNT.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCX.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCY.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCC.ordinal());
		addDefaultBitField(fieldIndex.BMS_DIS.ordinal());
		addDefaultBitField(fieldIndex.BMS_PRE.ordinal());
		addDefaultBitField(fieldIndex.BMS_POST.ordinal());
		addDefaultBitField(fieldIndex.BMS_AH.ordinal());
		addDefaultBitField(fieldIndex.OCC_PRESENT.ordinal());
		addDefaultIntFieldPerc(fieldIndex.OCC_DELAYX.ordinal());
		addDefaultIntFieldPerc(fieldIndex.OCC_DELAYY.ordinal());
		addDefaultBitField(fieldIndex.BMS_CO2.ordinal());
		addDefaultBitField(fieldIndex.CO2_BUTTON.ordinal());
		fromByteArray(data);
	}

	@SuppressWarnings("unused")
	private OccupancyPdo3()
	{
		//Dummy contructor for JAXB
	}

	/**
	 * Called from the Pdo constructor; the given SDO list is not consulted, so this PDO maps no
	 * SDOs and gets the same defaults as the decoding constructor.
	 */
	@Override
	public void createAndOrMapSdoFieldsToPdo(SdoList sdoList) 
	{
		addDefaultIntFieldPerc(fieldIndex.COUNT.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCX.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCY.ordinal());
		addDefaultBitField(fieldIndex.BMS_OCC.ordinal());
		addDefaultBitField(fieldIndex.BMS_DIS.ordinal());
		addDefaultBitField(fieldIndex.BMS_PRE.ordinal());
		addDefaultBitField(fieldIndex.BMS_POST.ordinal());
		addDefaultBitField(fieldIndex.BMS_AH.ordinal());
		addDefaultBitField(fieldIndex.OCC_PRESENT.ordinal());
		addDefaultIntFieldPerc(fieldIndex.OCC_DELAYX.ordinal());
		addDefaultIntFieldPerc(fieldIndex.OCC_DELAYY.ordinal());
		addDefaultBitField(fieldIndex.BMS_CO2.ordinal());
		addDefaultBitField(fieldIndex.CO2_BUTTON.ordinal());
	}
	
	
	
	@Override
    protected PdoDef[] getDefinitions() 
	{
	    return pdoDef;
    }

	/**
	 * Accessors pass the ordinal plus one to getFieldValueAtIndex and unbox by cast, so the stored
	 * value must be a non-null Integer or Boolean as expected.
	 */
	public int getCount()
	{
		return (Integer)getFieldValueAtIndex( fieldIndex.COUNT.ordinal() + 1 );
	}
	
	public boolean isOccupancyTimeXElapsed() 
	{
		return (Boolean) getFieldValueAtIndex(fieldIndex.BMS_OCCX.ordinal() + 1);
	}

	public boolean isOccupancyTimeYElapsed()
	{
		return (Boolean) getFieldValueAtIndex(fieldIndex.BMS_OCCY.ordinal() + 1);
	}

	public boolean isOccupied() {
		return (Boolean) getFieldValueAtIndex(fieldIndex.BMS_OCC.ordinal() + 1);
	}

	public boolean isOccupancyOverided() {
		return (Boolean) getFieldValueAtIndex(fieldIndex.BMS_DIS.ordinal() + 1);
	}

	public boolean isPrePeriodEnabled() {
		return (Boolean) getFieldValueAtIndex(fieldIndex.BMS_PRE.ordinal() + 1);
	}

	public boolean isPostPeriodEnabled() {
		return (Boolean) getFieldValueAtIndex(fieldIndex.BMS_POST.ordinal() + 1);
	}

	public boolean isAfterHours() {
		return (Boolean) getFieldValueAtIndex(fieldIndex.BMS_AH.ordinal() + 1);
	}

	public boolean isOccupancyHardwareConnected() {
		return (Boolean) getFieldValueAtIndex(fieldIndex.OCC_PRESENT.ordinal() + 1);
	}
	
	public int getTimerXCurCount()
	{
		return (Integer) getFieldValueAtIndex(fieldIndex.OCC_DELAYX.ordinal() + 1);
	}

	public int getTimerYCurCount()
	{
		return (Integer) getFieldValueAtIndex(fieldIndex.OCC_DELAYY.ordinal() + 1);
	}

	
	public String toFullDetailString() 
	{
		String str = super.toFullDetailString();
		
		return str;
	}

	/**
	 * Unlike the accessors above, a null value yields false here rather than an unboxing
	 * exception.
	 */
	public boolean isBmsCO2() 
	{
		boolean value = false;
		Object objValue = getFieldValueAtIndex(fieldIndex.BMS_CO2.ordinal() + 1 );
		
		if ( objValue != null )
		{
			value = (Boolean)objValue;
		}
				
		return value;
	}

	public boolean isCO2_Button() 
	{
		boolean value = false;
		Object objValue = getFieldValueAtIndex(fieldIndex.CO2_BUTTON.ordinal() + 1 );
		
		if ( objValue != null )
		{
			value = (Boolean)objValue;
		}
				
		return value;
	}
}
