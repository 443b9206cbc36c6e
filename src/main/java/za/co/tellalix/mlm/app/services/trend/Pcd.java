/*
 * Holds four on/off selections that choose which pressure, pressure setpoint, inline bypass and
 * motor position values are plotted in a trend graph, with a fixed title and a reset that clears
 * them.
 */
package za.co.tellalix.mlm.app.services.trend;

import za.co.tellalix.tools.AwCurrentCardName;

public class Pcd implements AwCurrentCardName {
    public boolean isPressure;
    public boolean isPressureSetpoint;
    public boolean isInlineByPass;
    public boolean isMotorPos;

    //region Getters and Setters
    //region Pressure
    public void setIsPressure(boolean isPressure) {
        this.isPressure = isPressure;
    }
    //endregion Pressure
    //region PressureSetPoint
    public void setIsPressureSetpoint(boolean isPressureSetpoint) {
        this.isPressureSetpoint = isPressureSetpoint;
    }
    //endregion PressureSetPoint
    //region InlineByPass
    public void setIsInlineByPass(boolean isInlineByPass) {
        this.isInlineByPass = isInlineByPass;
    }
    //endregion InlineByPass
    //region MotorPos
    public void setIsMotorPos(boolean isMotorPos) {
        this.isMotorPos = isMotorPos;
    }
    //endregion MotorPos

    public boolean isPressure() {
        return isPressure;
    }

    public boolean isPressureSetPoint() {
        return isPressureSetpoint;
    }

    public boolean isInilineByPass() {
        return isInlineByPass;
    }

    public boolean isMotorPos() {
        return isMotorPos;
    }
    //endregion Getters and Setters

    //region methods
    public String gextTitle() {
        return "Select PCD properties to view in graph";
    }

    /**
     * Returns all four selections to false, the same state as a new instance.
     */
    public void reset() {
        isPressure = false;
        isPressureSetpoint = false;
        isInlineByPass = false;
        isMotorPos = false;
    }
}
