/*
 * Models the diffuser controller's PDO 2 status message: six integer values followed by sixteen
 * flags, laid out by pdoDef. The object can be built from a received int array. In that case the
 * constructor adds default fields in enum order, then decodes the data with fromByteArray. It can
 * also be built from a node's SdoList. In that case mapSdoFieldsToPdo puts the SDO fields
 * themselves into the field list and marks them as mapped. The fieldIndex ordinals are positions
 * in the inherited fields list.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

public class DiffuserControllerPdo2 extends Pdo {
	/**
	 * There are 22 constants, 6 integers then 16 flags, in the same order as the pdoDef entries,
	 * so ordinal n and pdoDef[n] describe the same field.
	 */
	enum fieldIndex {
		MOTOR_GOTO,		MOTOR_MAX,		MOTOR_MIN,		MOTOR_POS,		HEATER_OUT,		HEATER_MAX,		//6 integer items
		MOTOR_AT_MIN_LIMIT,	MOTOR_AT_MAX_LIMIT,	MOTOR_INITIALISING,	MOTOR_STOPPED,	MOTOR_MOVE_TO_MIN_LIMIT,MOTOR_MOVE_TO_MAX_LIMIT,//6 boolean items
		MOTOR_OVER_CURRENT,	MOTOR_FAULT,	HEAT_MODE,		COOL_MODE,		HEATER_ON,		BUTTON_PRESSED,		//6 boolean items
		MOTOR_MANUAL_MODE,	HEATER_MANUAL_MODE,	MOTOR_DISABLED,	HEATER_DISABLED									//4 booleans

	};

	/**
	 * The six integer entries take the numbers 0 to 5. The flag entries pair 6 or 7 with a second
	 * number from 0 to 7, eight flags to each group.
	 */
	static PdoDef [] pdoDef = {
		new PdoDef("Motor Goto",  0)	, new PdoDef("Motor Max",    1)	, new PdoDef("Motor Min",    2)		, new PdoDef("Motor Pos",  3),
		new PdoDef("Heater Out",  4)	, new PdoDef("Heater Max" ,  5)	, new PdoDef("MinAtLim", 6, 0)	, new PdoDef("MaxAtLim", 6, 1),
		new PdoDef("Initng",  6, 2)	, new PdoDef("Stop"   ,      6, 3)	, new PdoDef("MoveMinLim", 6, 4), new PdoDef("MoveMaxLim", 6, 5),
		new PdoDef("OC",      6, 6)	, new PdoDef("Fault"  ,      6, 7)	, new PdoDef("HeatMode",   7, 0)	, new PdoDef("CoolMode", 7, 1),
		new PdoDef("HeatOn",  7, 2)	, new PdoDef("Btn Pres",     7, 3)	, new PdoDef("ManualMode", 7, 4)	, new PdoDef("HeatManual", 7, 5),
		new PdoDef("MotorDis",7, 6)	, new PdoDef("HeatDis",      7, 7)
	};

	static String pdoName = "Diffuser Status Pdo 2";

	/**
	 * Passes -1 as the loop number, whereas the data constructor keeps the loop number it
	 * received.
	 */
	public DiffuserControllerPdo2(SdoList sdoList){
		super(-1, pdoName, sdoList);
	}

	/**
	 * Adds one default field per pdoDef entry, in enum order, before decoding, so fromByteArray
	 * has a field ready for every entry.
	 */
	public DiffuserControllerPdo2(int loopNo, int[] data) throws DataObjectCodingException {
		super(loopNo, pdoName);
		List<DataField> localFields = fields;
		// Clearing first leaves exactly the 22 fields added below, whatever the list held before.
		localFields.clear();
		addDefaultIntField(fieldIndex.MOTOR_GOTO.ordinal());
		addDefaultIntField(fieldIndex.MOTOR_MAX.ordinal());
		addDefaultIntField(fieldIndex.MOTOR_MIN.ordinal());
		addDefaultIntField(fieldIndex.MOTOR_POS.ordinal());
		addDefaultIntField(fieldIndex.HEATER_OUT.ordinal());
		addDefaultIntField(fieldIndex.HEATER_MAX.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_AT_MIN_LIMIT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_AT_MAX_LIMIT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_INITIALISING.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_STOPPED.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_MOVE_TO_MIN_LIMIT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_MOVE_TO_MAX_LIMIT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_OVER_CURRENT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_FAULT.ordinal());
		addDefaultBitField(fieldIndex.HEAT_MODE.ordinal());
		addDefaultBitField(fieldIndex.COOL_MODE.ordinal());
		addDefaultBitField(fieldIndex.HEATER_ON.ordinal());
		addDefaultBitField(fieldIndex.BUTTON_PRESSED.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_MANUAL_MODE.ordinal());
		addDefaultBitField(fieldIndex.HEATER_MANUAL_MODE.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_DISABLED.ordinal());
		addDefaultBitField(fieldIndex.HEATER_DISABLED.ordinal());
		this.fromByteArray(data);
	}

	private DiffuserControllerPdo2(){
	}

	@Override
	public void mapSdoFieldsToPdo(SdoList sdoList) {
		// Motor Max is read from SDO 16 and Motor Min from SDO 15, the reverse of their enum
		// order, so each index must stay paired with the right name.
		DataField dfMotorGoto 				= sdoList.getSdoByIndex(14).getFieldByIndex(1);
		DataField dfMotorMax 				= sdoList.getSdoByIndex(16).getFieldByIndex(1);
		DataField dfMotorMin 				= sdoList.getSdoByIndex(15).getFieldByIndex(1);
		DataField dfHeaterOut 				= sdoList.getSdoByIndex(18).getFieldByIndex(1);
		DataField dfHeaterMax 				= sdoList.getSdoByIndex(19).getFieldByIndex(1);
		// the status flags all live in SDO 17
		DataField dfMotorAtMinLimit			= sdoList.getSdoByIndex(17).getFieldByIndex(3);
		DataField dfMotorAtMaxLimit			= sdoList.getSdoByIndex(17).getFieldByIndex(4);
		DataField dfMotorInitialising		= sdoList.getSdoByIndex(17).getFieldByIndex(5);
		DataField dfMotorStopped			= sdoList.getSdoByIndex(17).getFieldByIndex(6);
		DataField dfMotorMoveToMinLimit		= sdoList.getSdoByIndex(17).getFieldByIndex(7);
		DataField dfMotorMoveToMaxLimit		= sdoList.getSdoByIndex(17).getFieldByIndex(8);
		DataField dfMotorOverCurrent		= sdoList.getSdoByIndex(17).getFieldByIndex(9);
		DataField dfMotorFault				= sdoList.getSdoByIndex(17).getFieldByIndex(10);
		DataField dfHeatMode				= sdoList.getSdoByIndex(17).getFieldByIndex(11);
		DataField dfCoolMode				= sdoList.getSdoByIndex(17).getFieldByIndex(12);
		DataField dfHeaterOn				= sdoList.getSdoByIndex(17).getFieldByIndex(13);
		DataField dfButtonPressed			= sdoList.getSdoByIndex(17).getFieldByIndex(14);
		DataField dfMotorManualMode			= sdoList.getSdoByIndex(17).getFieldByIndex(15);
		DataField dfHeaterManuaMode			= sdoList.getSdoByIndex(17).getFieldByIndex(16);
		DataField dfMotorDisabled			= sdoList.getSdoByIndex(17).getFieldByIndex(17);
		DataField dfHeaterDisabled			= sdoList.getSdoByIndex(17).getFieldByIndex(18);
		
		// Every SDO-backed field is flagged as mapped; Motor Pos has no SDO source, so nothing
		// here marks it.
		dfMotorGoto.isMappedToPdo 				= true;
		dfMotorMin.isMappedToPdo 				= true;
		dfMotorMax.isMappedToPdo 				= true;
		dfHeaterOut.isMappedToPdo 				= true;
		dfHeaterMax.isMappedToPdo 				= true;
		dfMotorAtMinLimit.isMappedToPdo			= true;
		dfMotorAtMaxLimit.isMappedToPdo			= true;
		dfMotorInitialising.isMappedToPdo		= true;
		dfMotorStopped.isMappedToPdo			= true;
		dfMotorMoveToMinLimit.isMappedToPdo		= true;
		dfMotorMoveToMaxLimit.isMappedToPdo		= true;
		dfMotorOverCurrent.isMappedToPdo		= true;
		dfMotorFault.isMappedToPdo				= true;
		dfHeatMode.isMappedToPdo				= true;
		dfCoolMode.isMappedToPdo				= true;
		dfHeaterOn.isMappedToPdo				= true;
		dfButtonPressed.isMappedToPdo			= true;
		dfMotorManualMode.isMappedToPdo			= true;
		dfHeaterManuaMode.isMappedToPdo			= true;
		dfMotorDisabled.isMappedToPdo			= true;
		dfHeaterDisabled.isMappedToPdo			= true;
		
		// List.add(index, element) inserts at that index, so after the clear each add must target
		// the current end of the list. The adds follow ordinal order for that reason; reordering
		// them would shift fields to the wrong positions or throw IndexOutOfBoundsException.
		fields.clear();
		fields.add(fieldIndex.MOTOR_GOTO.ordinal(), dfMotorGoto);
		fields.add(fieldIndex.MOTOR_MAX.ordinal(), dfMotorMax);
		fields.add(fieldIndex.MOTOR_MIN.ordinal(), dfMotorMin);
		// Motor Pos has no SDO field, so a default field is added under its ordinal to keep later
		// positions in step.
		addDefaultIntField(fieldIndex.MOTOR_POS.ordinal());
		fields.add(fieldIndex.HEATER_OUT.ordinal(), dfHeaterOut);
		fields.add(fieldIndex.HEATER_MAX.ordinal(), dfHeaterMax);
		fields.add(fieldIndex.MOTOR_AT_MIN_LIMIT.ordinal(), dfMotorAtMinLimit);
		fields.add(fieldIndex.MOTOR_AT_MAX_LIMIT.ordinal(), dfMotorAtMaxLimit);
		fields.add(fieldIndex.MOTOR_INITIALISING.ordinal(), dfMotorInitialising);
		fields.add(fieldIndex.MOTOR_STOPPED.ordinal(), dfMotorStopped);
		fields.add(fieldIndex.MOTOR_MOVE_TO_MIN_LIMIT.ordinal(), dfMotorMoveToMinLimit);
		fields.add(fieldIndex.MOTOR_MOVE_TO_MAX_LIMIT.ordinal(), dfMotorMoveToMaxLimit);
		fields.add(fieldIndex.MOTOR_OVER_CURRENT.ordinal(), dfMotorOverCurrent);
		fields.add(fieldIndex.MOTOR_FAULT.ordinal(), dfMotorFault);
		fields.add(fieldIndex.HEAT_MODE.ordinal(), dfHeatMode);
		fields.add(fieldIndex.COOL_MODE.ordinal(), dfCoolMode);
		fields.add(fieldIndex.HEATER_ON.ordinal(), dfHeaterOn);
		fields.add(fieldIndex.BUTTON_PRESSED.ordinal(), dfButtonPressed);
		fields.add(fieldIndex.MOTOR_MANUAL_MODE.ordinal(), dfMotorManualMode);
		fields.add(fieldIndex.HEATER_MANUAL_MODE.ordinal(), dfHeaterManuaMode);
		fields.add(fieldIndex.MOTOR_DISABLED.ordinal(), dfMotorDisabled);
		fields.add(fieldIndex.HEATER_DISABLED.ordinal(), dfHeaterDisabled);
	}

	@Override
	public void createNonSdoFields(){}

	/**
	 * Passes the ordinal plus one, the same offset the DiffuserControllerPdo3 accessors use. The
	 * cast throws if the stored value is not an Integer, and unboxing throws on null.
	 */
	public int getMotorPos(){
		return (Integer) getFieldValueAtIndex(fieldIndex.MOTOR_POS.ordinal() + 1);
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
