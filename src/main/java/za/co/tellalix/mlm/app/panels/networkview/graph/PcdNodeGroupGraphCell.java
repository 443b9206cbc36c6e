/*
 * Group graph cell whose user object is a PcdNodeGroup. Setting the group object replaces the user
 * object and rebuilds the child at index 1 with a fresh NodeInfo for the group's Pcd node, using
 * Sdo groups that SdoHelper builds from that node's type code and Sdo list. The filter string is
 * the host node's serial number. Removing extra nodes drops the child that getChildOfType(9)
 * returns.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.util.List;

import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.PcdNode;
import za.co.tellalix.bacs.net.mlm.PcdNodeGroup;
import za.co.tellalix.tools.LharLogger;

public class PcdNodeGroupGraphCell extends NodeGroupGraphCell<PcdNodeGroup> {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
	private static LharLogger logger = new LharLogger(DiffuserNodeGroupGraphCell.class);

    public PcdNodeGroupGraphCell(PcdNodeGroup pcdNodeGroup) {
        super(pcdNodeGroup);
    }

    @Override
    public String getProductCode() {
        DiffuserNodeGroup diffuserNodeGroup = (DiffuserNodeGroup)getUserObject();
        if (diffuserNodeGroup.gextDiffuserNode() != null) {
            return diffuserNodeGroup.gextDiffuserNode().getProductCode();
        }
        return null;
    }

    @Override
    public PcdNodeGroup getGroupObject() {
        return (PcdNodeGroup)getUserObject();
    }

    @Override
    public void setGroupObject(PcdNodeGroup pcdNodeGroup) {
        // The user object is set first, then the child's NodeInfo is rebuilt so its Sdo tree
        // follows the new node; child 1 must already exist and be a PcdGraphCell, or the cast
        // fails.
        setUserObject(pcdNodeGroup);
        PcdGraphCell pcdCell = (PcdGraphCell)getChildAt(1);
        PcdNode pcdNode = pcdNodeGroup.gextPcdNode();
        Node pcdNode2 = pcdNodeGroup.gextPcdNode();
        List sdoGroupList = SdoHelper.createSdoGroupList(pcdNode2.getTypeCode(), pcdNode2.getSdoList());
        pcdCell.setUserObject(new NodeInfo(pcdNode, sdoGroupList));
    }

    /**
     * A null host node makes this throw.
     */
    public String getFilterString() {
        return ((NodeGroupBase)getUserObject()).gextHostNode().getSerialNumber();
    }

    public DiffuserGraphCell getDiffuserGraphCell() {
        return (DiffuserGraphCell)getChildAt(1);
    }

    @Override
    public void removeAllNodesExceptMainNode() {
        // Only a child found for that type is removed; when none is found the cell is left
        // unchanged.
        NodeGraphCell childPcd = getChildOfType(9);
        if (childPcd != null) {
            remove(childPcd);
        }
    }
}
