/*
 * Decodes a PCD status PDO holding motor target and position percentages, motor and mode flags,
 * and two pressure readings. Two paths build the field list: the int[] constructor adds defaults
 * for all sixteen fields and decodes the data, while createAndOrMapSdoFieldsToPdo, run from the
 * Pdo constructor, places fields taken from two node SDOs at the motor target and pressure
 * setpoint positions and records those SDOs in mappedSdos. The enum, the pdoDef table and the add
 * calls must stay in the same order, since ordinals serve as both table index and list position.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

import za.co.tellalix.tools.LharLogger;

public class PcdPdo2 extends Pdo
{
	/**
	 * Sixteen constants, ordinals 0 to 15; PRESSURE is 14 and PRESSURE_SETPOINT 15, figures the
	 * pressure getters depend on.
	 */
	enum fieldIndex {
		MOTOR_GOTO, //0
		MOTOR_POS,
		MOTOR_AT_MIN_LIMIT,
		MOTOR_AT_MAX_LIMIT,
		MOTOR_INITIALISING,
		MOTOR_STOPPED,
		MOTOR_MOVE_TO_MIN_LIMIT,
		MOTOR_MOVE_TO_MAX_LIMIT,
		MOTOR_OVER_CURRENT,
		MOTOR_FAULT,
		MOTOR_MANUAL,
		SWITCH,
		IDLE,
		LOW_PRESSURE,
		PRESSURE,
		PRESSURE_SETPOINT
	}

	/**
	 * Shared by all instances; used only to report the low-pressure type mismatch.
	 */
	private static LharLogger logger = new LharLogger( PcdPdo2.class );
	
	static PdoDef[] pdoDef = { 
		new PdoDef( "Motor Goto", 0 ), 
		new PdoDef( "Motor Pos", 1 ), 
		new PdoDef( "MinAtLim", 2, 0 ), 
		new PdoDef( "MaxAtLim", 2, 1 ),
		new PdoDef( "Initng", 2, 2 ), 
		new PdoDef( "Stop", 2, 3 ), 
		new PdoDef( "MoveMinLim", 2, 4 ), 
		new PdoDef( "MoveMaxLim", 2, 5 ),
		new PdoDef( "OC", 2, 6 ), 
		new PdoDef( "Fault", 2, 7 ), 
		new PdoDef( "Motor Manual", 3, 0 ), 
		new PdoDef( "Switch", 3, 1 ),
		new PdoDef( "Idle", 3, 2 ), 
		new PdoDef( "Low Pressure", 3, 3 ), 
		new PdoDef( "Pressure", 4, 0, 2 ),
		new PdoDef( "Pressure Setpoint", 6, 0, 2 ) 
	};

	static String pdoName = "PCD Status Pdo 2";
	public PcdPdo2(SdoList sdoList)
	{
		super(NoIndex, pdoName, sdoList);
	}

	/**
	 * Motor target is a plain percentage field here, not the SDO field used by the mapping path,
	 * and both pressures are real fields with scale 10.
	 */
	public PcdPdo2(int loopNo, int[] data) throws DataObjectCodingException
	{
		super(loopNo, pdoName);
		List<DataField> localFields = fields;
		localFields.clear();
		addDefaultIntFieldPerc(fieldIndex.MOTOR_GOTO.ordinal());
		addDefaultIntFieldPerc(fieldIndex.MOTOR_POS.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_AT_MIN_LIMIT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_AT_MAX_LIMIT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_INITIALISING.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_STOPPED.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_MOVE_TO_MIN_LIMIT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_MOVE_TO_MAX_LIMIT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_OVER_CURRENT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_FAULT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_MANUAL.ordinal());
		addDefaultBitField(fieldIndex.SWITCH.ordinal());
		addDefaultBitField(fieldIndex.IDLE.ordinal());		
		addDefaultBitField(fieldIndex.LOW_PRESSURE.ordinal());
		addPressureRealField(fieldIndex.PRESSURE.ordinal());
		addPressureRealField(fieldIndex.PRESSURE_SETPOINT.ordinal());
		fromByteArray(data);
	}


	@SuppressWarnings("unused")
	private PcdPdo2()
	{
		// Dummy constructor For Jaxb
	}

	/**
	 * The motor target field is fetched from the SDO at index 14 before fields.clear(), then
	 * inserted at ordinal 0 so the later adds still land in order; with no SDO list the defaults
	 * are used instead.
	 */
	public void createAndOrMapSdoFieldsToPdo(SdoList sdoList)
	{
		DataField dfMotorGoto = null;
		
		if ( sdoList != null  )
		{
			dfMotorGoto = sdoList.getSdoByIndex( 14 ).getFieldByIndex( 1 );
			dfMotorGoto.isMappedToPdo = true;
			this.mappedSdos.add( sdoList.getSdoByIndex( 14 ) );
		}

		fields.clear();
		
		if ( dfMotorGoto != null )
		{
			fields.add( fieldIndex.MOTOR_GOTO.ordinal(), dfMotorGoto );
		}
		else
		{
			addDefaultIntFieldPerc( fieldIndex.MOTOR_GOTO.ordinal() );
		}
		
		addDefaultIntFieldPerc(fieldIndex.MOTOR_POS.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_AT_MIN_LIMIT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_AT_MAX_LIMIT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_INITIALISING.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_STOPPED.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_MOVE_TO_MIN_LIMIT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_MOVE_TO_MAX_LIMIT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_OVER_CURRENT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_FAULT.ordinal());
		addDefaultBitField(fieldIndex.MOTOR_MANUAL.ordinal());
		addDefaultBitField(fieldIndex.SWITCH.ordinal());
		addDefaultBitField(fieldIndex.IDLE.ordinal());		
		addDefaultBitField(fieldIndex.LOW_PRESSURE.ordinal());
		addPressureRealField(fieldIndex.PRESSURE.ordinal());

		// Field 1 of the SDO at index 11 becomes the setpoint at position 15, after positions 0 to
		// 14 are filled; both mapped fields are flagged isMappedToPdo.
		DataField dfPressureSetpoint = null;
		
		if ( sdoList != null  )
		{
			dfPressureSetpoint = sdoList.getSdoByIndex( 11 ).getFieldByIndex( 1 );
			dfPressureSetpoint.isMappedToPdo = true;
			fields.add( fieldIndex.PRESSURE_SETPOINT.ordinal(), dfPressureSetpoint );
			this.mappedSdos.add( sdoList.getSdoByIndex( 11 ) ); 
		}
		else
		{
			// Without SDOs the setpoint gets the default real field: scale 10, range -50 to 50,
			// resolution 0.1, unit P.
			addDefaultRealField( fieldIndex.PRESSURE_SETPOINT.ordinal() );
		}

	}

	/**
	 * Returns 0.0 unless the list has more than 15 fields, that is all 16 including the setpoint;
	 * the value is then read at ordinal 14 plus one.
	 */
	public double getPressure()
	{
		double val = 0.0;
		if (fields.size() > fieldIndex.PRESSURE.ordinal() + 1)
		{
			val = (Double) getFieldValueAtIndex(fieldIndex.PRESSURE.ordinal() + 1);
		}
		return val;
	}

	/**
	 * A missing setpoint value is reported as -1.0 rather than 0.0.
	 */
	public double getPressureSetpoint()
	{
		double val = 0.0;
		Object obj = getFieldValueAtIndex(fieldIndex.PRESSURE_SETPOINT.ordinal() + 1);
		if ( obj != null )
		{
			return (Double) obj;
		}
		return -1.0;
	}
	

	
	public boolean getMotorAtMinLimit()
	{
		return (Boolean) getFieldValueAtIndex(fieldIndex.MOTOR_AT_MIN_LIMIT.ordinal() + 1);
	}

	public boolean getMotorAtMaxLimit()
	{
		return (Boolean) getFieldValueAtIndex(fieldIndex.MOTOR_AT_MAX_LIMIT.ordinal() + 1);
	}

	public int getMotorPos()
	{
		return (Integer) getFieldValueAtIndex(fieldIndex.MOTOR_POS.ordinal() + 1);
	}

	public boolean getMotorInitialising() {
		return (Boolean) getFieldValueAtIndex(fieldIndex.MOTOR_INITIALISING.ordinal() + 1);
	}

	public boolean getMotorStopped() {
		return (Boolean) getFieldValueAtIndex(fieldIndex.MOTOR_STOPPED.ordinal() + 1);
	}

	public boolean getMotorMoveToMinLimit() {
		return (Boolean) getFieldValueAtIndex(fieldIndex.MOTOR_MOVE_TO_MIN_LIMIT.ordinal() + 1);
	}

	public boolean getMotorMoveToMaxLimit() {
		return (Boolean) getFieldValueAtIndex(fieldIndex.MOTOR_MOVE_TO_MAX_LIMIT.ordinal() + 1);
	}

	public boolean getMotorOverCurrent() {
		return (Boolean) getFieldValueAtIndex(fieldIndex.MOTOR_OVER_CURRENT.ordinal() + 1);
	}

	public boolean getMotorFault() {
		return (Boolean) getFieldValueAtIndex(fieldIndex.MOTOR_FAULT.ordinal() + 1);
	}

	public boolean isIdleMode() {
		return (Boolean)getFieldValueAtIndex(fieldIndex.IDLE.ordinal() + 1 );
	}

	/**
	 * Per-instance counter limiting the warning below to the first two failures; later failures
	 * still return false silently.
	 */
	int countLowPressureWritten = 0;
	/**
	 * Any exception from the read or the Boolean cast, such as a stored value of another type, is
	 * caught and reported as not low pressure.
	 */
	public boolean isLowPressure() {

		try {
			return (Boolean)getFieldValueAtIndex(fieldIndex.LOW_PRESSURE.ordinal() + 1 );
		}catch(Exception e)
		{
			countLowPressureWritten++;
			if( countLowPressureWritten < 3 )
				logger.writeWarning( "isLowPressure field returning wrong type. Expected boolean. If this is for offline project do edit/save" );
		}
		return false;
	}

	public boolean getButtonPressed()
	{
		return (Boolean)getFieldValueAtIndex(fieldIndex.SWITCH.ordinal() + 1 );
	}

	public boolean getMotorManualMode()
	{
		return (Boolean) getFieldValueAtIndex(fieldIndex.MOTOR_MANUAL.ordinal() + 1);
	}

	@Override
    protected PdoDef[] getDefinitions()
	{
	    return pdoDef;
    }

	public String toFullDetailString()
	{
		String str = super.toFullDetailString();

		return str;
	}
}
