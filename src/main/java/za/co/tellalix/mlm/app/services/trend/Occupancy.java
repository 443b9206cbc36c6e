package za.co.tellalix.mlm.app.services.trend;

import za.co.tellalix.tools.AwCurrentCardName;

/**
 * Holds a single occupancy series selection for the trend graph.
 */
public class Occupancy implements AwCurrentCardName {
    public boolean isDiffOccupancy;

    //region Getters and Setters
    //region DiffOccupancy
    public boolean isDiffOccupancy() {
        return isDiffOccupancy;
    }

    public void setDiffOccupancy(boolean isDiffOccupancy) {
        this.isDiffOccupancy = isDiffOccupancy;
    }
    //endregion DiffOccupancy
    //endregion Getters and Setters

    //region methods

    public String gextTitle() {
        return "Select occupancy properties to view in graph";
    }

    /**
     * Clears the only selection.
     */
    public void reset() {
        isDiffOccupancy = false;
    }
}
