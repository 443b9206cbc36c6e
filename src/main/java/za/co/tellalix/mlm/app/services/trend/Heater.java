/*
 * Holds three on/off selections that choose which heater values are plotted in a trend graph: the
 * maximum, the output and the manual status. The class also gives a fixed title and a reset.
 * Public fields and accessor pairs act on the same booleans.
 */
package za.co.tellalix.mlm.app.services.trend;

import za.co.tellalix.tools.AwCurrentCardName;

public class Heater implements AwCurrentCardName {
    public boolean isDiffHeaterMax;
    public boolean isDiffHeaterOut;
    public boolean isDiffStatusHeaterManual;
    //region Getters and Setters
    //region HeaterMax
    public boolean isDiffHeaterMax() {
        return isDiffHeaterMax;
    }

    public void setDiffHeaterMax(boolean isDiffHeaterMax) {
        this.isDiffHeaterMax = isDiffHeaterMax;
    }
    //endregion HeaterMax
    //region DiffHeaterOut
    public boolean isDiffHeaterOut() {
        return isDiffHeaterOut;
    }

    public void setDiffHeaterOut(boolean isDiffHeaterOut) {
        this.isDiffHeaterOut = isDiffHeaterOut;
    }
    //endregion DiffHeaterOut
    //region DiffStatusHeaterManual
    public boolean isDiffStatusHeaterManual() {
        return isDiffStatusHeaterManual;
    }

    public void setDiffStatusHeaterManual(boolean isDiffStatusHeaterManual) {
        this.isDiffStatusHeaterManual = isDiffStatusHeaterManual;
    }
    //endregion DiffStatusHeaterManual
    //endregion Getters and Setters

    //region methods
    public String gextTitle() {
        return "Select Heater properties to view in graph";
    }

    /**
     * Returns all three selections to false, the same state as a new instance.
     */
    public void reset() {
        isDiffHeaterMax = false;
        isDiffHeaterOut = false;
        isDiffStatusHeaterManual = false;
    }
}
