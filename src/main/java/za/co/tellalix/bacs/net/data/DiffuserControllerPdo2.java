/*
 * Describes a diffuser status PDO with motor setpoints and position, heater output and limit, and
 * sixteen motor, mode and manual or disable flags, all in fieldIndex order. It can be built from a
 * loop number and raw data, where default fields are created and then filled by fromByteArray. It
 * can also be mapped onto an SdoList through createAndOrMapSdoFieldsToPdo, which reuses the
 * DataField objects of SDOs 14 to 19, so the PDO and those SDOs hold the same field instances.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

public class DiffuserControllerPdo2 extends Pdo {
	
	/**
	 * Each constant's position is both its slot in fields and its index into pdoDef, so constants
	 * can only be added or reordered together with pdoDef, the constructor and the mapping method.
	 */
	enum fieldIndex {
		MOTOR_GOTO,
		MOTOR_MAX,
		MOTOR_MIN,
		MOTOR_POS,
		HEATER_OUT,
		HEATER_MAX,
		MOTOR_AT_MIN_LIMIT,
		MOTOR_AT_MAX_LIMIT,
		MOTOR_INITIALISING,
		MOTOR_STOPPED,
		MOTOR_MOVE_TO_MIN_LIMIT ,
		MOTOR_MOVE_TO_MAX_LIMIT ,
		MOTOR_OVER_CURRENT,
		MOTOR_FAULT,
		HEAT_MODE,
		COOL_MODE,
		HEATER_ON,
		BUTTON_PRESSED,
		MOTOR_MANUAL_MODE,
		HEATER_MANUAL_MODE,
		MOTOR_DISABLED,
		HEATER_DISABLED        
	}

	/**
	 * One definition per fieldIndex constant, in the same order. The sixteen flag entries share
	 * second argument 6 or 7, eight per group, and differ by a third argument from 0 to 7.
	 */
	static PdoDef[] pdoDef = new PdoDef[] {
		new PdoDef("Motor Goto", 	0),
		new PdoDef("Motor Max", 	1),
		new PdoDef("Motor Min", 	2),
		new PdoDef("Motor Pos", 	3),
		new PdoDef("Heater Out", 	4),
		new PdoDef("Heater Max", 	5),
		new PdoDef("MinAtLim", 		6,	0),
		new PdoDef("MaxAtLim", 		6,	1),
		new PdoDef("Initng", 		6,	2),
		new PdoDef("Stop", 			6,	3),
		new PdoDef("MoveMinLim", 	6,	4),
		new PdoDef("MoveMaxLim", 	6,	5),
		new PdoDef("OC", 			6,	6),
		new PdoDef("Fault", 		6,	7),
		new PdoDef("HeatMode", 		7, 	0),
		new PdoDef("CoolMode", 		7,	1),
		new PdoDef("HeatOn", 		7,	2),			
		new PdoDef("Btn Pres", 		7,	3),
		new PdoDef("ManualMode", 	7,	4),
		new PdoDef("HeatManual", 	7,	5),
		new PdoDef("MotorDis", 		7,	6),				
		new PdoDef("HeatDis", 		7,	7)						
	};
	
	static String pdoName = "Diffuser Status Pdo 2"; 
	
	/**
	 * Passes loop number -1 and the SDO list to the base class; this constructor decodes no data
	 * itself.
	 */
	public DiffuserControllerPdo2(SdoList sdoList) {
		super(-1, pdoName, sdoList);
	}

	/**
	 * Clears the inherited list through the localFields alias and adds one default field per
	 * constant in ordinal order. Only then does fromByteArray decode data into the twenty-two
	 * fields; it may throw DataObjectCodingException.
	 */
	public DiffuserControllerPdo2(int loopNo, int[] data) throws DataObjectCodingException {
		super(loopNo, pdoName);
		List<DataField> localFields = fields;
		localFields.clear();
								
		// Six percentage integer fields come first, then sixteen single-bit flags; the add order
		// must match the ordinals passed.
		addDefaultIntFieldPerc(	fieldIndex.MOTOR_GOTO.ordinal());	
		addDefaultIntFieldPerc(	fieldIndex.MOTOR_MAX.ordinal());		
		addDefaultIntFieldPerc(	fieldIndex.MOTOR_MIN.ordinal());		
		addDefaultIntFieldPerc(	fieldIndex.MOTOR_POS.ordinal());		

		addDefaultIntFieldPerc(	fieldIndex.HEATER_OUT.ordinal());	
		addDefaultIntFieldPerc(	fieldIndex.HEATER_MAX.ordinal());		

		addDefaultBitField(				fieldIndex.MOTOR_AT_MIN_LIMIT.ordinal());				
		addDefaultBitField(				fieldIndex.MOTOR_AT_MAX_LIMIT.ordinal());				
		addDefaultBitField(				fieldIndex.MOTOR_INITIALISING.ordinal());				
		addDefaultBitField(				fieldIndex.MOTOR_STOPPED.ordinal());				
		addDefaultBitField(				fieldIndex.MOTOR_MOVE_TO_MIN_LIMIT.ordinal());				
		addDefaultBitField(				fieldIndex.MOTOR_MOVE_TO_MAX_LIMIT.ordinal());				
		addDefaultBitField(				fieldIndex.MOTOR_OVER_CURRENT.ordinal());				
		addDefaultBitField(				fieldIndex.MOTOR_FAULT.ordinal());				

		addDefaultBitField(				fieldIndex.HEAT_MODE.ordinal());				
		addDefaultBitField(				fieldIndex.COOL_MODE.ordinal());				
		addDefaultBitField(				fieldIndex.HEATER_ON.ordinal());				
		addDefaultBitField(				fieldIndex.BUTTON_PRESSED.ordinal());				
		
		addDefaultBitField(				fieldIndex.MOTOR_MANUAL_MODE.ordinal());				
		addDefaultBitField(				fieldIndex.HEATER_MANUAL_MODE.ordinal());				
		addDefaultBitField(				fieldIndex.MOTOR_DISABLED.ordinal());				
		addDefaultBitField(				fieldIndex.HEATER_DISABLED.ordinal());				
				
		fromByteArray(data);	
	}


	/**
	 * Records SDOs 14 to 19 in mappedSdos and flags each chosen DataField isMappedToPdo. It then
	 * rebuilds fields from those same objects, so a value set through an SDO is the value read
	 * through the PDO.
	 */
	@Override
	public void createAndOrMapSdoFieldsToPdo(SdoList sdoList) {

		mappedSdos.add(sdoList.getSdoByIndex(14));
		mappedSdos.add(sdoList.getSdoByIndex(15));
		mappedSdos.add(sdoList.getSdoByIndex(16));
		mappedSdos.add(sdoList.getSdoByIndex(17));
		mappedSdos.add(sdoList.getSdoByIndex(18));
		mappedSdos.add(sdoList.getSdoByIndex(19));
		
		// Field 1 of each single-value SDO is used; MOTOR_MAX comes from SDO 16 and MOTOR_MIN from
		// SDO 15.
		DataField dfMotorGoto =  		sdoList.getSdoByIndex(14).getFieldByIndex(1);		
		DataField dfMotorMax =  		sdoList.getSdoByIndex(16).getFieldByIndex(1);			
		DataField dfMotorMin =  		sdoList.getSdoByIndex(15).getFieldByIndex(1);  		
		DataField dfHeaterOut =  		sdoList.getSdoByIndex(18).getFieldByIndex(1);  		
		DataField dfHeaterMax =  		sdoList.getSdoByIndex(19).getFieldByIndex(1);  

		// Motor status bits start at field 3 of SDO 17
		int msOffset = 3;	
		// Fields 3 to 10 of SDO 17 follow the motor flag order of fieldIndex; for example
		// dfMotorFault is field 3+7 = 10.
		DataField dfMotorAtMinLimit =  		sdoList.getSdoByIndex(17).getFieldByIndex(msOffset);  
		DataField dfMotorAtMaxLimit =  		sdoList.getSdoByIndex(17).getFieldByIndex(msOffset+1);  
		DataField dfMotorInitialising =  	sdoList.getSdoByIndex(17).getFieldByIndex(msOffset+2);
		DataField dfMotorStopped =  		sdoList.getSdoByIndex(17).getFieldByIndex(msOffset+3);  
		DataField dfMotorMoveToMinLimit =  	sdoList.getSdoByIndex(17).getFieldByIndex(msOffset+4);  
		DataField dfMotorMoveToMaxLimit =  	sdoList.getSdoByIndex(17).getFieldByIndex(msOffset+5);  
		DataField dfMotorOverCurrent =  	sdoList.getSdoByIndex(17).getFieldByIndex(msOffset+6);  
		DataField dfMotorFault =  			sdoList.getSdoByIndex(17).getFieldByIndex(msOffset+7);  

		// Mode bits follow at field 11 of SDO 17
		int dmOffset = 11;	
		// Fields 11 to 18 of SDO 17 follow straight after; dfHeaterDisabled is field 11+7 = 18.
		DataField dfHeatMode =  		sdoList.getSdoByIndex(17).getFieldByIndex(dmOffset);  
		DataField dfCoolMode =  		sdoList.getSdoByIndex(17).getFieldByIndex(dmOffset+1);  
		DataField dfHeaterOn =  		sdoList.getSdoByIndex(17).getFieldByIndex(dmOffset+2);  
		DataField dfButtonPressed =  	sdoList.getSdoByIndex(17).getFieldByIndex(dmOffset+3);  

		DataField dfMotorManualMode =  	sdoList.getSdoByIndex(17).getFieldByIndex(dmOffset+4);  
		DataField dfHeaterManuaMode =  	sdoList.getSdoByIndex(17).getFieldByIndex(dmOffset+5);  
		DataField dfMotorDisabled =  	sdoList.getSdoByIndex(17).getFieldByIndex(dmOffset+6);  
		DataField dfHeaterDisabled =  	sdoList.getSdoByIndex(17).getFieldByIndex(dmOffset+7);  
		
		dfMotorGoto.isMappedToPdo=true;				
		dfMotorMin.isMappedToPdo=true;		
		dfMotorMax.isMappedToPdo=true;		
		dfHeaterOut.isMappedToPdo=true;		
		dfHeaterMax.isMappedToPdo=true;		

		dfMotorAtMinLimit.isMappedToPdo		=true;
		dfMotorAtMaxLimit.isMappedToPdo		=true;
		dfMotorInitialising.isMappedToPdo	=true;
		dfMotorStopped.isMappedToPdo		=true;
		dfMotorMoveToMinLimit.isMappedToPdo =true;
		dfMotorMoveToMaxLimit.isMappedToPdo =true;
		dfMotorOverCurrent.isMappedToPdo	=true;
		dfMotorFault.isMappedToPdo			=true;

		dfHeatMode.isMappedToPdo=true;	
		dfCoolMode.isMappedToPdo=true;	
		dfHeaterOn.isMappedToPdo=true;	
		dfButtonPressed.isMappedToPdo=true;	

		dfMotorManualMode.isMappedToPdo=true;	
		dfHeaterManuaMode.isMappedToPdo=true;	
		dfMotorDisabled.isMappedToPdo=true;
		dfHeaterDisabled.isMappedToPdo=true;
		

		// List.add(index, element) accepts an index only up to the current size, so the adds must
		// run in ordinal order, each one appending. An out-of-order add would throw
		// IndexOutOfBoundsException or shift earlier entries.
		fields.clear();
		fields.add(fieldIndex.MOTOR_GOTO.ordinal(),dfMotorGoto);	
		fields.add(fieldIndex.MOTOR_MAX.ordinal(),dfMotorMax);
		fields.add(fieldIndex.MOTOR_MIN.ordinal(),dfMotorMin);				
		// MOTOR_POS has no SDO field, so a default field fills ordinal 3 and keeps the later
		// indices aligned.
		addDefaultIntFieldPerc(fieldIndex.MOTOR_POS.ordinal()); // not mapped	
		fields.add(fieldIndex.HEATER_OUT.ordinal(),dfHeaterOut);						
		fields.add(fieldIndex.HEATER_MAX.ordinal(),dfHeaterMax);						

		fields.add(fieldIndex.MOTOR_AT_MIN_LIMIT.ordinal(),			dfMotorAtMinLimit);
		fields.add(fieldIndex.MOTOR_AT_MAX_LIMIT.ordinal(),			dfMotorAtMaxLimit);
		fields.add(fieldIndex.MOTOR_INITIALISING.ordinal(),			dfMotorInitialising);
		fields.add(fieldIndex.MOTOR_STOPPED.ordinal(),				dfMotorStopped);
		fields.add(fieldIndex.MOTOR_MOVE_TO_MIN_LIMIT.ordinal(),	dfMotorMoveToMinLimit);
		fields.add(fieldIndex.MOTOR_MOVE_TO_MAX_LIMIT.ordinal(),	dfMotorMoveToMaxLimit);
		fields.add(fieldIndex.MOTOR_OVER_CURRENT.ordinal(),			dfMotorOverCurrent);
		fields.add(fieldIndex.MOTOR_FAULT.ordinal(),				dfMotorFault);
		fields.add(fieldIndex.HEAT_MODE.ordinal(),					dfHeatMode);
		fields.add(fieldIndex.COOL_MODE.ordinal(),					dfCoolMode);
		fields.add(fieldIndex.HEATER_ON.ordinal(),					dfHeaterOn);
		fields.add(fieldIndex.BUTTON_PRESSED.ordinal(),				dfButtonPressed);

		fields.add(fieldIndex.MOTOR_MANUAL_MODE.ordinal(),			dfMotorManualMode);
		fields.add(fieldIndex.HEATER_MANUAL_MODE.ordinal(),			dfHeaterManuaMode);
		fields.add(fieldIndex.MOTOR_DISABLED.ordinal(),				dfMotorDisabled);
		fields.add(fieldIndex.HEATER_DISABLED.ordinal(),			dfHeaterDisabled);
		
	}

	/**
	 * Passes ordinal plus one (3 + 1 = 4), the offset every getter here uses, and casts the result
	 * to int.
	 */
	public int getMotorPos() {
		return (int) getFieldValueAtIndex(fieldIndex.MOTOR_POS.ordinal()+1);
	}

	@Override
	protected PdoDef[] getDefinitions() { return pdoDef; }
	
	/**
	 * Being private, this constructor leaves only the two public ones for outside code.
	 */
	private DiffuserControllerPdo2() {}
	
	@Override
	public String toFullDetailString() { return super.toFullDetailString(); }
	
}
