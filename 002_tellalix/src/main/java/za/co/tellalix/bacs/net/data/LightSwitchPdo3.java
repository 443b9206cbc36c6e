/*
 * Describes a light switch status data object with eleven fields: an integer occupancy count,
 * eight one-bit BMS and occupancy flags, and two switch setup lookups that each have five named
 * states. The pdoDef table lists each field's name and position numbers in the same order as the
 * fieldIndex constants. The field list is built by passing those constants' ordinals to the base
 * class add methods. Data arrives either through the raw-array constructor, which builds the
 * fields and then decodes the array, or through createNonSdoFields, and the getters read values
 * back at ordinal plus one.
 */
package za.co.tellalix.bacs.net.data;

public class LightSwitchPdo3 extends Pdo {

	/**
	 * The constant order is the field order, so each ordinal, from 0 for OCCUPANCY_COUNT to 10 for
	 * SWITCH_B_SETUP, is also the position of that field's entry in pdoDef.
	 */
	enum fieldIndex

	{
		// Define index of Fields.
		OCCUPANCY_COUNT, BMS_OCCX, BMS_OCCY, BMS_OCC, BMS_DIS, BMS_PRE, BMS_POST, BMS_AH, OCC_PRESENT, SWITCH_A_SETUP, SWITCH_B_SETUP,

	}

	// Define metadata for DataObjectClass

	static final PdoDef[] pdoDef = {
			new PdoDef("Occupancy Count", 0, 0, 2), new PdoDef("BMS_OCCX", 2, 0), new PdoDef("BMS_OCCY", 2, 1),
			new PdoDef("BMS_OCC", 2, 2), new PdoDef("BMS_DIS", 2, 3), new PdoDef("BMS_PRE", 2, 4),
			new PdoDef("BMS_POST", 2, 5), new PdoDef("BMS_AH", 2, 6), new PdoDef("OCC_PRESENT", 2, 7),
			new PdoDef("SWITCH_A_SETUP", 3), new PdoDef("SWITCH_B_SETUP", 4) };

	static String pdoName = "Light Switch Status Pdo 3";

	public LightSwitchPdo3(SdoList nodeSdoList) {
		super(-1, pdoName, nodeSdoList);
	}

	public LightSwitchPdo3(int loopNo, int[] data) throws DataObjectCodingException {
		super(loopNo, pdoName);
		// Clears any fields the base constructor left, then adds the same eleven fields as
		// createNonSdoFields in ordinal order, so fromByteArray is called only after all of them
		// exist.
		this.fields.clear();
		// Occupancy Count
		addDefaultIntField(fieldIndex.OCCUPANCY_COUNT.ordinal());

		// BMS_OCCX
		addDefaultBitField(fieldIndex.BMS_OCCX.ordinal());

		// BMS_OCCY
		addDefaultBitField(fieldIndex.BMS_OCCY.ordinal());

		// BMS_OCC
		addDefaultBitField(fieldIndex.BMS_OCC.ordinal());

		// BMS_DIS
		addDefaultBitField(fieldIndex.BMS_DIS.ordinal());

		// BMS_PRE
		addDefaultBitField(fieldIndex.BMS_PRE.ordinal());

		// BMS_POST
		addDefaultBitField(fieldIndex.BMS_POST.ordinal());

		// BMS_AH
		addDefaultBitField(fieldIndex.BMS_AH.ordinal());

		// OCC_PRESENT
		addDefaultBitField(fieldIndex.OCC_PRESENT.ordinal());

		// SWITCH_A_SETUP
		BitData switchASetupBits = new BitData(4, 3, new String[] {
				"Light State Off", "Manual Off", "Manual On", "Delay 1", "Delay 2" });
		// Both switch fields use the same five labels with encoded values equal to their
		// positions, so a stored index of 3 encodes as 3.
		addLookUpField(fieldIndex.SWITCH_A_SETUP.ordinal(), false, switchASetupBits, new int[] {
				0, 1, 2, 3, 4 });

		// SWITCH_B_SETUP
		BitData switchBSetupBits = new BitData(4, 4, new String[] {
				"Light State Off", "Manual Off", "Manual On", "Delay 1", "Delay 2" });
		addLookUpField(fieldIndex.SWITCH_B_SETUP.ordinal(), false, switchBSetupBits, new int[] {
				0, 1, 2, 3, 4 });

		this.fromByteArray(data);

	}

	private LightSwitchPdo3() {

	}

	@Override
	public void mapSdoFieldsToPdo(SdoList sdoList) {

	}

	@Override
	public void createNonSdoFields() {
		// Clear the fields
		this.fields.clear();
		// Occupancy Count
		addDefaultIntField(fieldIndex.OCCUPANCY_COUNT.ordinal());

		// BMS_OCCX
		addDefaultBitField(fieldIndex.BMS_OCCX.ordinal());

		// BMS_OCCY
		addDefaultBitField(fieldIndex.BMS_OCCY.ordinal());

		// BMS_OCC
		addDefaultBitField(fieldIndex.BMS_OCC.ordinal());

		// BMS_DIS
		addDefaultBitField(fieldIndex.BMS_DIS.ordinal());

		// BMS_PRE
		addDefaultBitField(fieldIndex.BMS_PRE.ordinal());

		// BMS_POST
		addDefaultBitField(fieldIndex.BMS_POST.ordinal());

		// BMS_AH
		addDefaultBitField(fieldIndex.BMS_AH.ordinal());

		// OCC_PRESENT
		addDefaultBitField(fieldIndex.OCC_PRESENT.ordinal());

		// SWITCH_A_SETUP
		BitData switchASetupBits = new BitData(4, 3, new String[] {
				"Light State Off", "Manual Off", "Manual On", "Delay 1", "Delay 2" });
		addLookUpField(fieldIndex.SWITCH_A_SETUP.ordinal(), false, switchASetupBits, new int[] {
				0, 1, 2, 3, 4 });

		// SWITCH_B_SETUP
		BitData switchBSetupBits = new BitData(4, 4, new String[] {
				"Light State Off", "Manual Off", "Manual On", "Delay 1", "Delay 2" });
		addLookUpField(fieldIndex.SWITCH_B_SETUP.ordinal(), false, switchBSetupBits, new int[] {
				0, 1, 2, 3, 4 });

	}

	// Getter method for Pdo Field "Occupancy Count"
	// This corresponds to the fields[1] element in the array
	public int getOccupancyCount() {
		// the field value is read at the field index + 1
		return (int) getFieldValueAtIndex(fieldIndex.OCCUPANCY_COUNT.ordinal() + 1);
	}

	/**
	 * Writes to the same index the getter reads: ordinal 0 plus one, which is index 1.
	 */
	public void setOccupancyCount(int occupancyCount) {
		setFieldValueAtIndex(fieldIndex.OCCUPANCY_COUNT.ordinal() + 1, occupancyCount);
	}

	@Override
	protected PdoDef[] getDefinitions() {
		return pdoDef;
	}

	@Override
	public String toFullDetailString() {
		return super.toFullDetailString();
	}

	/**
	 * SWITCH_A_SETUP has ordinal 9, so this reads index 10, and the B getter below reads index 11.
	 */
	public int getSwitchASetup() {
		return (int) getFieldValueAtIndex(fieldIndex.SWITCH_A_SETUP.ordinal() + 1);
	}

	public int getSwitchBSetup() {
		return (int) getFieldValueAtIndex(fieldIndex.SWITCH_B_SETUP.ordinal() + 1);
	}

}
