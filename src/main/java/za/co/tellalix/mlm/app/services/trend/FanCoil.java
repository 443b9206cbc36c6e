/*
 * Holds ten on/off selections that choose which fan coil temperature and status values are plotted
 * in a trend graph, with a fixed card title. A reset returns every selection to false. Each
 * selection is a public field with an is/set accessor pair that acts on the same field.
 */
package za.co.tellalix.mlm.app.services.trend;

import za.co.tellalix.tools.AwCurrentCardName;

public class FanCoil implements AwCurrentCardName {
    public boolean isTempSense;
    public boolean isTempChangeOver;
    public boolean isTempSetpoint;
    public boolean isStatusTemp;
    public boolean isStatusCo;
    public boolean isStatusSetpoint;
    public boolean isStatusHeater;
    public boolean isStatusFanSpeed;
    public boolean isStatusCoolAC;
    public boolean isStatusHotAC;
    //region Getters and Setters
    //region TempSense
    public boolean isTempSense() {
        return isTempSense;
    }

    public void setTempSense(boolean isTempSense) {
        this.isTempSense = isTempSense;
    }
    //endregion TempSense
    //region TempChangeOver
    public boolean isTempChangeOver() {
        return isTempChangeOver;
    }

    public void setTempChangeOver(boolean isTempChangeOver) {
        this.isTempChangeOver = isTempChangeOver;
    }
    //endregion TempChangeOver
    //region TempSetpoint
    public boolean isTempSetpoint() {
        return isTempSetpoint;
    }

    public void setTempSetpoint(boolean isTempSetpoint) {
        this.isTempSetpoint = isTempSetpoint;
    }
    //endregion TempSetpoint
    //region StatusTemp
    public boolean isStatusTemp() {
        return isStatusTemp;
    }

    public void setStatusTemp(boolean isStatusTemp) {
        this.isStatusTemp = isStatusTemp;
    }
    //endregion StatusTemp
    //region StatusCo
    public boolean isStatusCo() {
        return isStatusCo;
    }

    public void setStatusCo(boolean isStatusCo) {
        this.isStatusCo = isStatusCo;
    }
    //endregion StatusCo
    //region StatusSetpoint
    public boolean isStatusSetpoint() {
        return isStatusSetpoint;
    }

    public void setStatusSetpoint(boolean isStatusSetpoint) {
        this.isStatusSetpoint = isStatusSetpoint;
    }
    //endregion StatusSetpoint
    //region StatusHeater
    public void setStatusHeater(boolean isStatusHeater) {
        this.isStatusHeater = isStatusHeater;
    }

    public boolean isStatusHeater() {
        return isStatusHeater;
    }
    //endregion StatusHeater
    //region StatusFanSpeed
    public boolean isStatusFanSpeed() {
        return isStatusFanSpeed;
    }

    public void setStatusFanSpeed(boolean isStatusFanSpeed) {
        this.isStatusFanSpeed = isStatusFanSpeed;
    }
    //endregion StatusFanSpeed
    //region StatusCoolAC
    public boolean isStatusCoolAC() {
        return isStatusCoolAC;
    }

    public void setStatusCoolAC(boolean isStatusCoolAC) {
        this.isStatusCoolAC = isStatusCoolAC;
    }
    //endregion StatusCoolAC
    //region StatusHeatAC
    public boolean isStatusHeatAC() {
        return isStatusHotAC;
    }

    public void setStatusHeatAC(boolean isStatusHotAC) {
        this.isStatusHotAC = isStatusHotAC;
    }
    //endregion StatusHeatAC
    //endregion Getters and Setters

    //region methods
    public String gextTitle() {
        return "Select Fan Coil properties to view in graph";
    }

    /**
     * Clears all ten flags, including isStatusHotAC behind the HeatAC accessors; a new flag must
     * also be added here.
     */
    public void reset() {
        isTempSense = false;
        isTempChangeOver = false;
        isTempSetpoint = false;
        isStatusTemp = false;
        isStatusCo = false;
        isStatusSetpoint = false;
        isStatusHeater = false;
        isStatusFanSpeed = false;
        isStatusCoolAC = false;
        isStatusHotAC = false;
    }
}
