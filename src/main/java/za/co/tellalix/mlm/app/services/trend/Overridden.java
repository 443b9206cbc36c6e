/*
 * Holds two on/off selections for plotting the control override state and the override command in
 * a trend graph, with a fixed title and a reset that clears both.
 */
package za.co.tellalix.mlm.app.services.trend;

import za.co.tellalix.tools.AwCurrentCardName;

public class Overridden implements AwCurrentCardName {
    public boolean isControlOverride;
    public boolean isOverrideCmd;
    //region Getters and Setters
    //region ControlOverride
    public boolean isControlOverride() {
        return isControlOverride;
    }

    public void setControlOverride(boolean isControlOverride) {
        this.isControlOverride = isControlOverride;
    }
    //endregion ControlOverride
    //region OverrideCmd
    public boolean isOverrideCmd() {
        return isOverrideCmd;
    }

    public void setOverrideCmd(boolean isOverrideCmd) {
        this.isOverrideCmd = isOverrideCmd;
    }
    //endregion OverrideCmd
    //endregion Getters and Setters

    //region methods
    public String gextTitle() {
        return "Select override properties to view in graph";
    }

    public void reset() {
        isControlOverride = false;
        isOverrideCmd = false;
    }
}
