package za.co.tellalix.bacs.net.data.enums;

/**
 * What field 1 of a wallstat's SDO 75 reports or overrides with. The names are the option labels
 * of that field, so a constant can be written to it as it is.
 */
public enum ModeCo2RhtOverride {
	CO2,
	RhtOnly
}
