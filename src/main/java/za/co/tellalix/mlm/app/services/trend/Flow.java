/*
 * Holds four on/off selections that choose which diffuser pressure and flow values, including the
 * flow limits, are plotted in a trend graph. Public fields and is/set accessors share the same
 * state, and reset returns every selection to false.
 */
package za.co.tellalix.mlm.app.services.trend;

import za.co.tellalix.tools.AwCurrentCardName;

public class Flow implements AwCurrentCardName {
    public boolean isDiffPressure;
    public boolean isDiffFlow;
    public boolean isDiffFlowMin;
    public boolean isDiffFlowMax;
    //region Getters and Setters
    //region DiffPressure
    public boolean isDiffPressure() {
        return isDiffPressure;
    }

    public void setDiffPressure(boolean isDiffPressure) {
        this.isDiffPressure = isDiffPressure;
    }
    //endregion DiffPressure
    //region DiffFlow
    public boolean isDiffFlow() {
        return isDiffFlow;
    }

    public void setDiffFlow(boolean isDiffFlow) {
        this.isDiffFlow = isDiffFlow;
    }
    //endregion DiffFlow
    //region DiffFlowMin
    public boolean isDiffFlowMin() {
        return isDiffFlowMin;
    }

    public void setDiffFlowMin(boolean isDiffFlowMin) {
        this.isDiffFlowMin = isDiffFlowMin;
    }
    //endregion DiffFlowMin
    //region DiffFlowMax
    public boolean isDiffFlowMax() {
        return isDiffFlowMax;
    }

    public void setDiffFlowMax(boolean isDiffFlowMax) {
        this.isDiffFlowMax = isDiffFlowMax;
    }
    //endregion DiffFlowMax
    //endregion Getters and Setters

    //region methods

    public String gextTitle() {
        return "Select Flow properties to view in graph";
    }

    /**
     * Clears all four selections; a new flag must be added here as well.
     */
    public void reset() {
        isDiffPressure = false;
        isDiffFlow = false;
        isDiffFlowMin = false;
        isDiffFlowMax = false;
    }

}
