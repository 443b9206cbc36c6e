/*
 * Declares a contract for reading and setting three boolean comfort-temperature flags and a
 * DiffuserPrimaryControlLoopType, with six boolean queries and two apply methods that take either
 * another PrimaryControlOptions or a loop type.
 */
package za.co.tellalix.mlm.app.services.properties;

import za.co.tellalix.bacs.net.mlm.DiffuserNode.DiffuserPrimaryControlLoopType;

public interface PrimaryControlOptions {
	boolean isComfortTemperatureOccupancy();

	boolean isComfortTemperatureFlow();

	boolean isComfortTemperatureAp();

	void setComfortTemperatureOccupancy(boolean enabled);

	void setComfortTemperatureFlow(boolean enabled);

	void setComfortTemperatureAp(boolean enabled);

	DiffuserPrimaryControlLoopType getDiffuserPrimaryControlLoopType();

	void setDiffuserPrimaryControlLoopType(
			DiffuserPrimaryControlLoopType diffuserPrimaryControlLoopType);

	/**
	 * The interface itself does not tie these six queries to the three stored flags or the loop
	 * type.
	 */
	boolean ixsOccupancyEnabled();

	boolean ixsFlowEnabled();

	boolean ixsApEnabled();

	boolean ixsComfortTemperatureEnable();

	boolean ixsVentilationAirFlowEnabled();

	boolean ixsVentilationCo2Enabled();

	/**
	 * The parameter is typed as this interface, so an implementation must accept any other
	 * implementation.
	 */
	void applyAll(PrimaryControlOptions pco);

	void applyOnlyPrimaryControlLoopType(
			DiffuserPrimaryControlLoopType diffuserPrimaryControlLoopType);
}
