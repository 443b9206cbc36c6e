/*
 * Read access to a node's setpoint, measurement, unit and enable flags, plus a default method that
 * joins the measurement and its unit.
 */
package za.co.tellalix.bacs.net.mlm;

public interface MasterCapableNodeInterface
{
	public double getSetpoint();
	
	public String getMeasurementUnit();

	public boolean isMeasureEnabled();

	public boolean isCntrlOverrideEnabled();

	public boolean isCoEnabled();

	public boolean isSpEnabled();

	public double getMeasurement();

	public boolean isSettingsNode();

	public default String getMeasurementWithUnit() {
		// The two are joined with no separator, so 21.5 and "C" give "21.5C".
		return getMeasurement() + getMeasurementUnit();
	}
}
