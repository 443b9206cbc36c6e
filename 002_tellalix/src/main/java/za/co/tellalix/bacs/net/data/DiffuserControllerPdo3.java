/*
 * Models the diffuser controller's PDO 3 message: an occupancy count, eight BMS and occupancy
 * flags, and a pressure held as a real value. No field comes from the SDO list, since
 * mapSdoFieldsToPdo is empty. createNonSdoFields builds the same ten fields as the data
 * constructor, which then decodes the received array with fromByteArray. The accessors read and
 * write the values by ordinal plus one.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

public class DiffuserControllerPdo3 extends Pdo {
	enum fieldIndex {
		OCCUPANCY_COUNT,
		BMS_OCCX,
		BMS_OCCY,
		BMS_OCC,
		BMS_DIS,
		BMS_PRE,
		BMS_POST,
		BMS_AH,
		OCC_PRESENT,
		PRESSURE,
	};

	/**
	 * There are ten entries in enum order. The occupancy count and pressure entries take four
	 * numbers each, and the eight flag entries pair 2 with 0 to 7.
	 */
	final static PdoDef [] pdoDef = {
		new PdoDef("Occupancy Count", 0 , 0, 2),
		new PdoDef("BMS_OCCX",        2 , 0),
		new PdoDef("BMS_OCCY",        2 , 1),
		new PdoDef("BMS_OCC",         2 , 2),
		new PdoDef("BMS_DIS",         2 , 3),
		new PdoDef("BMS_PRE",         2 , 4),
		new PdoDef("BMS_POST",        2 , 5),
		new PdoDef("BMS_AH",          2 , 6),
		new PdoDef("OCC_PRESENT",     2 , 7),
		new PdoDef("Pressure",		  3 , 0, 2),
	};

	static String pdoName = "Diffuser Status Pdo 3";

	/**
	 * Passes -1 as the loop number, like the SdoList constructor of DiffuserControllerPdo2.
	 */
	public DiffuserControllerPdo3(SdoList nodeSdoList){
		super(-1, pdoName, nodeSdoList);
	}

	/**
	 * Builds the same ten fields as createNonSdoFields, so any change to the layout has to be made
	 * in both places.
	 */
	public DiffuserControllerPdo3(int loopNo, int[] data) throws DataObjectCodingException{
		super(loopNo, pdoName);
		List<DataField> localFields = fields;
		localFields.clear();
		addDefaultIntField(fieldIndex.OCCUPANCY_COUNT .ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCX        .ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCY        .ordinal());
		addDefaultBitField(fieldIndex.BMS_OCC         .ordinal());
		addDefaultBitField(fieldIndex.BMS_DIS         .ordinal());
		addDefaultBitField(fieldIndex.BMS_PRE         .ordinal());
		addDefaultBitField(fieldIndex.BMS_POST        .ordinal());
		addDefaultBitField(fieldIndex.BMS_AH          .ordinal());
		addDefaultBitField(fieldIndex.OCC_PRESENT     .ordinal());
		// Pressure gets a real-valued field, which is why getPressure casts the stored value to
		// Double.
		addPressureRealField(fieldIndex.PRESSURE      .ordinal());
		fromByteArray(data);
	}

	private DiffuserControllerPdo3(){
	}

	/**
	 * Empty because no field of this message is taken from an SDO.
	 */
	@Override
	public void mapSdoFieldsToPdo(SdoList sdoList) {			
	}

	@Override
	public void createNonSdoFields(){
		fields.clear();
		addDefaultIntField(fieldIndex.OCCUPANCY_COUNT .ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCX        .ordinal());
		addDefaultBitField(fieldIndex.BMS_OCCY        .ordinal());
		addDefaultBitField(fieldIndex.BMS_OCC         .ordinal());
		addDefaultBitField(fieldIndex.BMS_DIS         .ordinal());
		addDefaultBitField(fieldIndex.BMS_PRE         .ordinal());
		addDefaultBitField(fieldIndex.BMS_POST        .ordinal());
		addDefaultBitField(fieldIndex.BMS_AH          .ordinal());
		addDefaultBitField(fieldIndex.OCC_PRESENT     .ordinal());
		addPressureRealField(fieldIndex.PRESSURE      .ordinal());
	}

	public int getOccupancyCount(){
		// The cast throws if the stored value is not an Integer, and unboxing throws on null.
		return (Integer) this.getFieldValueAtIndex(fieldIndex.OCCUPANCY_COUNT.ordinal() + 1);
	}  					

	public void setOccupancyCount(int occupancyCount){
		// The int is autoboxed to Integer and stored at the same offset that getOccupancyCount
		// reads.
		this.setFieldValueAtIndex(fieldIndex.OCCUPANCY_COUNT.ordinal() + 1, occupancyCount);
	}  					

	public double getPressure(){
		return (Double) this.getFieldValueAtIndex(fieldIndex.PRESSURE.ordinal() + 1);
	}

	@Override
	protected PdoDef[] getDefinitions(){
		return pdoDef;
	}		

	@Override
	public String toFullDetailString(){
		return super.toFullDetailString();
	}
}
