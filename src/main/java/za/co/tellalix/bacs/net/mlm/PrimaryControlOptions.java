/*
 * Defines the primary-control settings of a diffuser: four comfort-temperature flags with setters,
 * the primary control loop type, read-only checks for which control inputs are enabled, and two
 * ways of copying settings from elsewhere.
 */
package za.co.tellalix.bacs.net.mlm;

public interface PrimaryControlOptions
{
	boolean isComfortTemperatureOccupancy();
	boolean isComfortTemperatureFlow();
	boolean isComfortTemperatureAp();
	boolean isComfortTemperatureDualDiffuser();
	void setComfortTemperatureOccupancy(boolean isComfortTemperatureOccupancy);
	void setComfortTemperatureFlow(boolean isComfortTemperatureFlow);
	void setComfortTemperatureAp(boolean isComfortTemperatureAp);
	void setComfortTemperatureDualDiffuser(boolean isComfortTemperatureDualDiffuser);

	DiffuserNode.DiffuserPrimaryControlLoopType getDiffuserPrimaryControlLoopType();
	void setDiffuserPrimaryControlLoopType(DiffuserNode.DiffuserPrimaryControlLoopType diffuserPrimaryControlLoopType);

	boolean ixsOccupancyEnabled();
	boolean ixsFlowEnabled();
	boolean ixsApEnabled();
	boolean ixsComfortTemperatureEnable();
	boolean ixsVentilationAirFlowEnabled();
	boolean ixsVentilationCo2Enabled();
	/**
	 * applyAll takes another PrimaryControlOptions as its source, while
	 * applyOnlyPrimaryControlLoopType takes just the loop type.
	 */
	void applyAll(PrimaryControlOptions pcoField);
	void applyOnlyPrimaryControlLoopType(DiffuserNode.DiffuserPrimaryControlLoopType diffuserPrimaryControlLoopType);
}
