/*
 * Holds two on/off selections, one each for the A and B light switch values, that choose what is
 * plotted in a trend graph. Accessors and public fields share state, and reset turns both off.
 */
package za.co.tellalix.mlm.app.services.trend;

import za.co.tellalix.tools.AwCurrentCardName;

public class LightSwitch implements AwCurrentCardName {
    public boolean isLightSwitchAon;
    public boolean isLightSwitchBon;
    //region Getters and Setters
    //region LightSwitchAon
    public boolean isLightSwitchAon() {
        return isLightSwitchAon;
    }

    public void setLightSwitchAon(boolean isLightSwitchAon) {
        this.isLightSwitchAon = isLightSwitchAon;
    }
    //endregion LightSwitchAon
    //region LightSwitchBon
    public boolean isLightSwitchBon() {
        return isLightSwitchBon;
    }

    public void setLightSwitchBon(boolean isLightSwitchBon) {
        this.isLightSwitchBon = isLightSwitchBon;
    }
    //endregion LightSwitchBon
    //endregion Getters and Setters

    //region methods
    public String gextTitle() {
        return "Select LightSwitch properties to view in graph";
    }

    public void reset() {
        isLightSwitchAon = false;
        isLightSwitchBon = false;
    }
}
