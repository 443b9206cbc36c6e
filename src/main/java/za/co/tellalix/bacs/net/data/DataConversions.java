/*
 * Holds unit scalers, each a type with named cases, and answers lookups for the enabled case of a
 * type: its scale, offset, resolution and unit. Every lookup first finds the scaler through get,
 * then asks it for its enabled case with getEnableCase. Offset and resolution prefer a named
 * sub-case and fall back to the case's own value. apply copies only enabled flags from another
 * configuration. A lookup returns null when any step finds nothing.
 */
package za.co.tellalix.bacs.net.data;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

public class DataConversions {

	@XmlElement(name="unitScale")
    public ArrayList<UnitScaler> unitScalers;
	
	public DataConversions() {
		unitScalers = new ArrayList<UnitScaler>();
	}
	
	/**
	 * Linear scan where the first scaler whose type equals the argument wins, so a later duplicate
	 * type is never returned. A null type returns null at once, and null list entries are skipped.
	 */
	public UnitScaler get(String unitScaleType) {
		if (unitScaleType != null) {

			for (UnitScaler curUnitScaler : unitScalers) {
				if ((curUnitScaler != null) && (curUnitScaler.type.equals(unitScaleType))) {
					return curUnitScaler;
				}
			}
		}
		return null;
	}
	
	/**
	 * Matches scalers by type and then cases by name, and copies only the enabled flag. Own cases
	 * with no match keep their flag, and scalers found only in the argument are ignored. Example:
	 * own "temp" has A enabled and B disabled; the argument's "temp" has only B enabled;
	 * afterwards both A and B are enabled.
	 */
	public void apply(DataConversions toApplyConversionConfigurations) {
		for (UnitScaler curNetworkUnitScaler : unitScalers) {
			String unitScalerType = curNetworkUnitScaler.type;
			UnitScaler curToApplyUnitScaler = toApplyConversionConfigurations.get(unitScalerType);
			for (UnitScalerCase curNetworkUsCase : curNetworkUnitScaler.cases) {
				if (curToApplyUnitScaler != null) {
					UnitScalerCase curToApplyNetworkUnitScalerCase = curToApplyUnitScaler.get(curNetworkUsCase.name);
					if (curToApplyNetworkUnitScalerCase != null) {
						curNetworkUsCase.enabled = curToApplyNetworkUnitScalerCase.enabled;
					}
				}
			}
		}
	}
	
	public void add(UnitScaler workspaceTempUnitScaler) {
		unitScalers.add(workspaceTempUnitScaler);	
	}
	
	public UnitScalerCase getEnabledUnitScalerCase(String unitScaleType) {
		UnitScaler unitScaler = get(unitScaleType);
		if (unitScaler != null) {
			UnitScalerCase unitScalerCase = unitScaler.getEnableCase();
			return unitScalerCase;
		}
		return null;

	}
	
	public Double getEnabledUnitScalerCaseScale(String unitScaleType) {
		UnitScaler unitScaler = get(unitScaleType);
		if (unitScaler != null) {
			UnitScalerCase unitScalerCase = unitScaler.getEnableCase();
			if (unitScalerCase != null) {
				return unitScalerCase.scale;
			}
		}
		return null;
	}
	
	/**
	 * Example: if the enabled case has a sub-case "x" with offset 3 and its own offset is 0, then
	 * "x" gives 3 and any other name gives 0.
	 */
	public Integer getEnabledUnitScalerCaseOffset(String unitScaleType, String subCaseName) {
		UnitScaler unitScaler = get(unitScaleType);
		if (unitScaler != null) {
			UnitScalerCase unitScalerCase = unitScaler.getEnableCase();
			if (unitScalerCase != null) {
				UnitScalerSubCase sc = unitScalerCase.getSubCase(subCaseName);
				if (sc != null) {
					return sc.offset;
				} else {
					return unitScalerCase.offset;
				}
			}
		}
		return null;
	}

	/**
	 * Same sub-case-first fallback as the offset lookup, applied to resolution.
	 */
	public Double getEnabledUnitScalerCaseResolution(String unitScaleType, String subCaseName) {
		UnitScaler unitScaler = get(unitScaleType);
		if (unitScaler != null) {
			UnitScalerCase unitScalerCase = unitScaler.getEnableCase();
			if (unitScalerCase != null) {
				UnitScalerSubCase sc = unitScalerCase.getSubCase(subCaseName);
				if (sc != null) {
					return sc.resolution;
				} else {
					return unitScalerCase.resolution;
				}
			}
		}
		return null;
	}
	
	public String getEnabledUnitScalerCaseUnitStr(String unitScaleType) {
		UnitScaler unitScaler = get(unitScaleType);
		if (unitScaler != null) {
			UnitScalerCase unitScalerCase = unitScaler.getEnableCase();
			if (unitScalerCase != null) {
				return unitScalerCase.unit;
			}
		}
		return null;
	}
}
