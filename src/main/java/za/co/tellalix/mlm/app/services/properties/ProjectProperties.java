/*
 * Holds project-wide options saved as an XML root element: three Always/Never/Prompt update
 * choices, plus the diffuser primary control loop type with four comfort-temperature sub-flags.
 * The apply methods copy values from another PrimaryControlOptions into this object. They push the
 * loop type to Workspace and switch the workspace pressure display on when the type becomes
 * VentilationAirFlow. The ixs queries derive effective flags from the stored state.
 * calcSdoDisplayState passes the four gated comfort flags to Node to decide how an Sdo is shown.
 */
package za.co.tellalix.mlm.app.services.properties;

import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.PrimaryControlOptions;
import za.co.tellalix.mlm.app.services.Workspace;

@XmlRootElement
public class ProjectProperties implements PrimaryControlOptions {
    /**
     * Three-way answer used by the update fields below, each of which starts at Prompt.
     */
    public enum ActionOption {Always, Never, Prompt}

    public ProjectProperties() {
    }

    /**
     * Public fields, so JAXB writes them into the XML directly; a freshly constructed object has
     * all three set to Prompt.
     */
    public ActionOption updateFirmware = ActionOption.Prompt;
    public ActionOption updateMcuConfigFile = ActionOption.Prompt;
    public ActionOption updateFlowCoefFile = ActionOption.Prompt;

    @Override
    public String toString() {
        return "Project Properties";
    }

    /**
     * True only when the loop type is ComfortTemperature and the occupancy flag is set; for
     * example, with the flag set and VentilationCo2 selected, this returns false. The next three
     * methods gate their flags the same way.
     */
    public boolean ixsOccupancyEnabled() {
        if (ixsComfortTemperatureEnable() && comfortTemperatureOccupancy)
            return true;
        else
            return false;
    }

    public boolean ixsFlowEnabled() {
        if (ixsComfortTemperatureEnable() && comfortTemperatureFlow)
            return true;
        else
            return false;
    }

    public boolean ixsApEnabled() {
        if (ixsComfortTemperatureEnable() && comfortTemperatureAp)
            return true;
        else
            return false;
    }

    public boolean ixsDualEnabled() {
        if (ixsComfortTemperatureEnable() && comfortTemperatureDualDiffuser)
            return true;
        else
            return false;
    }

    /**
     * A null loop type, which the setter accepts, makes this check and the two ventilation checks
     * below all return false, and so also every gated comfort query.
     */
    public boolean ixsComfortTemperatureEnable() {
        if (diffuserPrimaryControlLoopType == DiffuserNode.DiffuserPrimaryControlLoopType.ComfortTemperature) {
            return true;
        } else {
            return false;
        }
    }

    public boolean ixsVentilationAirFlowEnabled() {
        if (diffuserPrimaryControlLoopType == DiffuserNode.DiffuserPrimaryControlLoopType.VentilationAirFlow) {
            return true;
        } else {
            return false;
        }
    }

    public boolean ixsVentilationCo2Enabled() {
        if (diffuserPrimaryControlLoopType == DiffuserNode.DiffuserPrimaryControlLoopType.VentilationCo2) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public DiffuserNode.DiffuserPrimaryControlLoopType getDiffuserPrimaryControlLoopType() {
        return diffuserPrimaryControlLoopType;
    }

    @Override
    public void setDiffuserPrimaryControlLoopType(DiffuserNode.DiffuserPrimaryControlLoopType diffuserPrimaryControlLoopType) {
        this.diffuserPrimaryControlLoopType = diffuserPrimaryControlLoopType;
    }

    /**
     * Defaults to ComfortTemperature with all four sub-flags off, so a new object reports only
     * ixsComfortTemperatureEnable as true.
     */
    private DiffuserNode.DiffuserPrimaryControlLoopType diffuserPrimaryControlLoopType = DiffuserNode.DiffuserPrimaryControlLoopType.ComfortTemperature;
    private boolean comfortTemperatureOccupancy = false;
    private boolean comfortTemperatureFlow = false;
    private boolean comfortTemperatureAp = false;
    private boolean comfortTemperatureDualDiffuser = false;

    /**
     * Stores the loop type and pushes it to Workspace before testing it, and leaves the comfort
     * sub-flags untouched. Choosing VentilationAirFlow sets the workspace pressure display flag to
     * true, but choosing any other type never sets it back to false.
     */
    public void applyOnlyPrimaryControlLoopType(PrimaryControlOptions primaryControlOptions) {
        diffuserPrimaryControlLoopType = primaryControlOptions.getDiffuserPrimaryControlLoopType();
        Workspace.sextDiffusersDiffuserPrimaryControlLoopType(diffuserPrimaryControlLoopType);

        if (primaryControlOptions.getDiffuserPrimaryControlLoopType() == DiffuserNode.DiffuserPrimaryControlLoopType.VentilationAirFlow) {
            Workspace.workspace.isShowPdoPressureEnabled = true;
        }
    }

    /**
     * Same steps as the overload above, but takes the loop type directly instead of reading it
     * from another options object.
     */
    public void applyOnlyPrimaryControlLoopType(DiffuserNode.DiffuserPrimaryControlLoopType primaryControlLoopType) {
        diffuserPrimaryControlLoopType = primaryControlLoopType;
        Workspace.sextDiffusersDiffuserPrimaryControlLoopType(diffuserPrimaryControlLoopType);

        if (primaryControlLoopType == DiffuserNode.DiffuserPrimaryControlLoopType.VentilationAirFlow) {
            Workspace.workspace.isShowPdoPressureEnabled = true;
        }
    }

    /**
     * Copies only the four comfort sub-flags and touches neither the loop type nor Workspace. The
     * copied flags take no effect through the ixs queries until the loop type is
     * ComfortTemperature.
     */
    public void applyOnlyComfort(PrimaryControlOptions primaryControlOptions) {
        comfortTemperatureOccupancy = primaryControlOptions.isComfortTemperatureOccupancy();
        comfortTemperatureFlow = primaryControlOptions.isComfortTemperatureFlow();
        comfortTemperatureAp = primaryControlOptions.isComfortTemperatureAp();
        comfortTemperatureDualDiffuser = primaryControlOptions.isComfortTemperatureDualDiffuser();
    }

    /**
     * Combines both partial applies in this order: the loop type is stored and pushed to
     * Workspace, the four sub-flags are copied, and then the pressure display is enabled when the
     * type is VentilationAirFlow.
     */
    public void applyAll(PrimaryControlOptions newPrimaryControlOptions) {
        diffuserPrimaryControlLoopType = newPrimaryControlOptions.getDiffuserPrimaryControlLoopType();
        Workspace.sextDiffusersDiffuserPrimaryControlLoopType(diffuserPrimaryControlLoopType);

        comfortTemperatureOccupancy = newPrimaryControlOptions.isComfortTemperatureOccupancy();
        comfortTemperatureFlow = newPrimaryControlOptions.isComfortTemperatureFlow();
        comfortTemperatureAp = newPrimaryControlOptions.isComfortTemperatureAp();
        comfortTemperatureDualDiffuser = newPrimaryControlOptions.isComfortTemperatureDualDiffuser();

        if (newPrimaryControlOptions.getDiffuserPrimaryControlLoopType() == DiffuserNode.DiffuserPrimaryControlLoopType.VentilationAirFlow) {
            Workspace.workspace.isShowPdoPressureEnabled = true;
        }
    }

    @Override
    public boolean isComfortTemperatureOccupancy() {
        return comfortTemperatureOccupancy;
    }

    @Override
    public boolean isComfortTemperatureFlow() {
        return comfortTemperatureFlow;
    }

    @Override
    public boolean isComfortTemperatureAp() {
        return comfortTemperatureAp;
    }

    @Override
    public boolean isComfortTemperatureDualDiffuser() {
        return comfortTemperatureDualDiffuser;
    }

    @Override
    public void setComfortTemperatureOccupancy(boolean comfortTemperatureOccupancy) {
        this.comfortTemperatureOccupancy = comfortTemperatureOccupancy;
    }

    @Override
    public void setComfortTemperatureFlow(boolean comfortTemperatureFlow) {
        this.comfortTemperatureFlow = comfortTemperatureFlow;
    }

    @Override
    public void setComfortTemperatureAp(boolean comfortTemperatureAp) {
        this.comfortTemperatureAp = comfortTemperatureAp;
    }

    @Override
    public void setComfortTemperatureDualDiffuser(boolean comfortTemperatureDualDiffuser) {
        this.comfortTemperatureDualDiffuser = comfortTemperatureDualDiffuser;
    }

    /**
     * Starts from Enabled and returns that unchanged when sdo is null. Otherwise Node decides the
     * state from the Sdo, its application and the four gated comfort flags. With a ventilation
     * loop type selected, all four flags are passed as false.
     */
    public Node.Display calcSdoDisplayState(Node node,
                                            Sdo sdo) {
        Node.Display sdoDisplayState = Node.Display.Enabled;

        if (sdo != null)
            sdoDisplayState = Node.calcSdoDisplayState(sdo,
                    sdo.application,
                    ixsOccupancyEnabled(),
                    ixsFlowEnabled(),
                    ixsApEnabled(),
                    ixsDualEnabled());

        return sdoDisplayState;
    }
}
