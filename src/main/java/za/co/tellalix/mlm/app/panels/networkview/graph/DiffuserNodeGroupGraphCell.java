/*
 * Graph cell that holds a DiffuserNodeGroup as its user object and reads the product code and
 * serial number from the group's diffuser node. Replacing the group also rebuilds the NodeInfo of
 * the child at index 1. Callers assume that child is a DiffuserGraphCell, so it must exist first.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.util.List;

import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.tools.LharLogger;

public class DiffuserNodeGroupGraphCell extends NodeGroupGraphCell<DiffuserNodeGroup> {

    private static final long serialVersionUID = 1L;
    private static LharLogger logger = new LharLogger(DiffuserNodeGroupGraphCell.class);

    public DiffuserNodeGroupGraphCell(DiffuserNodeGroup userobject) {
        super(userobject);
    }

    @Override
    public String getProductCode() {
        DiffuserNodeGroup group = (DiffuserNodeGroup) getUserObject();
        // Returns null when the group has no diffuser node, instead of failing.
        if (group.gextDiffuserNode() != null) {
            return group.gextDiffuserNode().getProductCode();
        }
        return null;
    }

    @Override
    public DiffuserNodeGroup getGroupObject() {
        return (DiffuserNodeGroup) getUserObject();
    }

    @Override
    public void setGroupObject(DiffuserNodeGroup group) {
        // Update the main object
        this.setUserObject(group);
        // Update the node info of the diffuser child cell
        DiffuserGraphCell diffuserGraphCell = (DiffuserGraphCell) this.getChildAt(1);
        // Needs the new group to have a diffuser node; unlike getProductCode, there is no null
        // check here.
        DiffuserNode diffusernode = group.gextDiffuserNode();
        Node node = group.gextDiffuserNode();
        // The node's type code and SDO list are paired with the node in the new NodeInfo given to
        // the child cell.
        List sdoList = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
        diffuserGraphCell.setUserObject(new NodeInfo(diffusernode, sdoList));
    }

    public String getFilterString() {
        // Also needs a diffuser node, since the result is not null-checked.
        return ((DiffuserNodeGroup) this.getUserObject()).gextDiffuserNode().getSerialNumber();
    }

    public DiffuserGraphCell getDiffuserGraphCell() {
        return (DiffuserGraphCell) getChildAt(1);
    }

    @Override
    public void removeAllNodesExceptMainNode() {
        // Remove the child cells of types 8 and 7
        NodeGraphCell typeEightCell = this.getChildOfType(8);
        // Each removal is skipped when no child of that type exists, so repeated calls leave the
        // cell unchanged.
        if (typeEightCell != null) {
            this.remove(typeEightCell);
        }
        NodeGraphCell typeSevenCell = this.getChildOfType(7);
        if (typeSevenCell != null) {
            this.remove(typeSevenCell);
        }
    }
}
