/*
 * Holds a list of unit scalers keyed by type, each with named cases, and answers lookups of the
 * enabled case's scale, offset, resolution and unit. Every lookup goes through get by type and
 * then the scaler's getEnableCase, returning null when either step finds nothing. Offset and
 * resolution can be overridden by a named subcase of the enabled case. apply merges only the
 * enabled flags from another configuration into this one.
 */
package za.co.tellalix.bacs.net.data;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

public class DataConversions {
    /**
     * Bound to repeated "unitScale" XML elements; the constructor starts it as an empty list.
     */
    @XmlElement(name="unitScale")
    public ArrayList<UnitScaler> unitScalers;

    public DataConversions() {
        unitScalers = new ArrayList<UnitScaler>();
    }
    
    public UnitScaler get(String unitScaleType) {
        // Linear search in which the first scaler with an equal type wins when types repeat. A
        // stored scaler with a null type makes this throw NullPointerException.
        for(UnitScaler curUnitScaler : unitScalers) {
            if(curUnitScaler.type.equals(unitScaleType) == true) {
                return curUnitScaler;
            }
        }
        return null;
    }
    
    public void apply(DataConversions toApplyConversionConfigurations) {
        // A case here is touched only when the given configuration has a scaler of the same type
        // and a case of the same name. Only its enabled flag is copied; every other case setting,
        // and every unmatched case, stays as it was. For example, if the given "temp" scaler has
        // case "F" enabled, this "temp" scaler's "F" becomes enabled and its other cases keep
        // their flags.
        for(UnitScaler curNetworkUnitScaler: this.unitScalers) {
            UnitScaler curToApplyUnitScaler = toApplyConversionConfigurations.get(curNetworkUnitScaler.type);
            for(UnitScalerCase curNetworkUsCase: curNetworkUnitScaler.cases) {
                if(curToApplyUnitScaler != null) {
                    UnitScalerCase curToApplyNetworkUnitScalerCase = curToApplyUnitScaler.get(curNetworkUsCase.name);
                    if(curToApplyNetworkUnitScalerCase != null) {
                        curNetworkUsCase.enabled = curToApplyNetworkUnitScalerCase.enabled;
                    }
                }
            }
        }
    }

    /**
     * Appends without checking for an existing type, so after a duplicate get still returns the
     * earlier scaler.
     */
    public void add(UnitScaler workspaceTempUnitScaler) {
        unitScalers.add(workspaceTempUnitScaler);
        
    }
    
    public UnitScalerCase getEnabledUnitScalerCase(String unitScaleType) {
        UnitScaler unitScaler = this.get(unitScaleType);
        if(unitScaler != null) {
            UnitScalerCase unitScalerCase = unitScaler.getEnableCase();
            return unitScalerCase;
        }
        return null;
    }
    
    public Double getEnabledUnitScalerCaseScale(String unitScaleType) {
        UnitScaler unitScaler = this.get(unitScaleType);
        if(unitScaler != null) {
            UnitScalerCase unitScalerCase = unitScaler.getEnableCase();
            if(unitScalerCase != null) {
                return unitScalerCase.scale;
            }
        }
        return null;
    }
    
    public Integer getEnabledUnitScalerCaseOffset(String unitScaleType, String subCaseName) {
        UnitScaler unitScaler = this.get(unitScaleType);
        if(unitScaler != null) {
            UnitScalerCase unitScalerCase = unitScaler.getEnableCase();
            if(unitScalerCase != null) {
                // A subcase with the given name takes precedence; without one the case's own value
                // is used. For example, subcase offset 40 is returned over case offset 0, and 0 is
                // returned when no such subcase exists.
                UnitScalerSubCase sc = unitScalerCase.getSubCase(subCaseName);
                if(sc != null) {
                    return sc.offset;
                } else {
                    return unitScalerCase.offset;
                }
            }
        }
        return null;
    }
    
    public Double getEnabledUnitScalerCaseResolution(String unitScaleType, String subCaseName) {
        UnitScaler unitScaler = this.get(unitScaleType);
        if(unitScaler != null) {
            UnitScalerCase unitScalerCase = unitScaler.getEnableCase();
            if(unitScalerCase != null) {
                UnitScalerSubCase sc = unitScalerCase.getSubCase(subCaseName);
                if(sc != null) {
                    return sc.resolution;
                } else {
                    return unitScalerCase.resolution;
                }
            }
        }
        return null;
    }
    
    public String getEnabledUnitScalerCaseUnitStr(String unitScaleType) {
        UnitScaler unitScaler = this.get(unitScaleType);
        if(unitScaler != null) {
            UnitScalerCase unitScalerCase = unitScaler.getEnableCase();
            if(unitScalerCase != null) {
                return unitScalerCase.unit;
            }
        }
        return null;
    }

}
