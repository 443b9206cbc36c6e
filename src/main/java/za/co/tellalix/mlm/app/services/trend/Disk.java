/*
 * Holds seven on/off selections that choose which disk motor position and motor status values are
 * plotted in a trend graph, with a fixed title for the selection card. Each flag is a public field
 * and also has an is/set accessor pair, so both routes change the same state. reset clears every
 * selection at once.
 */
package za.co.tellalix.mlm.app.services.trend;

import za.co.tellalix.tools.AwCurrentCardName;

public class Disk implements AwCurrentCardName {
    public boolean isDiffMotorMin;
    public boolean isDiffMotorMax;
    public boolean isDiffMotorGoto;
    public boolean isDiffMotorPos;
    public boolean isDiffStatusMotorOc;
    public boolean isDiffStatusMotorFault;
    public boolean isDiffStatusMotorManual;
    //region Getters and Setters
    //region MotorMin
    public boolean isDiffMotorMin() {
        return isDiffMotorMin;
    }

    public void setDiffMotorMin(boolean isDiffMotorMin) {
        this.isDiffMotorMin = isDiffMotorMin;
    }
    //endregion MotorMin
    //region MotorMax
    public boolean isDiffMotorMax() {
        return isDiffMotorMax;
    }

    public void setDiffMotorMax(boolean isDiffMotorMax) {
        this.isDiffMotorMax = isDiffMotorMax;
    }
    //endregion MotorMax
    //region MotorGoto
    public boolean isDiffMotorGoto() {
        return isDiffMotorGoto;
    }

    public void setDiffMotorGoto(boolean isDiffMotorGoto) {
        this.isDiffMotorGoto = isDiffMotorGoto;
    }
    //endregion MotorGoto
    //region MotorPos
    public boolean isDiffMotorPos() {
        return isDiffMotorPos;
    }

    public void setDiffMotorPos(boolean isDiffMotorPos) {
        this.isDiffMotorPos = isDiffMotorPos;
    }
    //endregion MotorPos
    //region StatusMotorOc
    public boolean isDiffStatusMotorOc() {
        return isDiffStatusMotorOc;
    }

    public void setDiffStatusMotorOc(boolean isDiffStatusMotorOc) {
        this.isDiffStatusMotorOc = isDiffStatusMotorOc;
    }
    //endregion StatusMotorOc
    //region StatusMotorFault
    public boolean isDiffStatusMotorFault() {
        return isDiffStatusMotorFault;
    }

    public void setDiffStatusMotorFault(boolean isDiffStatusMotorFault) {
        this.isDiffStatusMotorFault = isDiffStatusMotorFault;
    }
    //endregion StatusMotorFault
    //region StatusMotorManual
    public boolean isDiffStatusMotorManual() {
        return isDiffStatusMotorManual;
    }

    public void setDiffStatusMotorManual(boolean isDiffStatusMotorManual) {
        this.isDiffStatusMotorManual = isDiffStatusMotorManual;
    }
    //endregion StatusMotorManual
    //endregion Getters and Setters
    //region methods
    //region public methods
    public String gextTitle() {
        return "Select Disk Position properties to view in graph";
    }

    /**
     * Sets all seven flags to false; any flag added to the class must be added here too, or it
     * will survive a reset.
     */
    public void reset() {
        isDiffMotorMin = false;
        isDiffMotorMax = false;
        isDiffMotorGoto = false;
        isDiffMotorPos = false;
        isDiffStatusMotorOc = false;
        isDiffStatusMotorFault = false;
        isDiffStatusMotorManual = false;
    }
}
