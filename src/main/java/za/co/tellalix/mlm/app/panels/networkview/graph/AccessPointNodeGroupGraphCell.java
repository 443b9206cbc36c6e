package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.util.List;

import za.co.tellalix.bacs.net.data.SdoGroup;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.AccessPointNode;
import za.co.tellalix.bacs.net.mlm.AccessPointNodeGroup;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.tools.LharLogger;

/**
 * A graph cell representing the AccessPoint node of a group.
 * This class also knows how to get access to the AccessPointGraphCell and does a cast to 
 * make it easier to access the AccessPoint node.
 */
public class AccessPointNodeGroupGraphCell extends NodeGroupGraphCell<AccessPointNodeGroup> {
  private static final long serialVersionUID = 1L;
  private static LharLogger logger = new LharLogger(AccessPointNodeGroupGraphCell.class);
	

  /**
   * Create a new access point node group cell. The AccessPoint group is stored in the
   * container and the node info is stored with the child cell.
   * @param userObj the access point node group
   */
	public AccessPointNodeGroupGraphCell(AccessPointNodeGroup userObj) {
      super(userObj);
    }

  public String getProductCode() {
    DiffuserNodeGroup node = (DiffuserNodeGroup) getUserObject();
    
    if (node.gextDiffuserNode()!=null) {
      return node.gextDiffuserNode().getProductCode();
    }
    
    return null;
  }
  
  
  public AccessPointNodeGroup getGroupObject() {
    return (AccessPointNodeGroup)getUserObject();
  }

  public void setGroupObject(AccessPointNodeGroup groupNode) {
    setUserObject(groupNode);
    // The access point cell is expected at child index 1. Any other child layout fails here with a
    // cast or index error.
    AccessPointGraphCell accessPointGraphCell = (AccessPointGraphCell) getChildAt(1);
    AccessPointNode dn = groupNode.gextAccessPointNode();
    Node exdo = (Node)groupNode.gextAccessPointNode();
    // The SDO list is grouped by the node's type code, and the child's user object is replaced so
    // it reflects the new group.
    List<SdoGroup> sdoList = SdoHelper.createSdoGroupList(exdo.getTypeCode(), exdo.getSdoList());
    accessPointGraphCell.setUserObject(new NodeInfo(dn, sdoList));
  }

  /**
   * Get the filter String. For us it will simply be the serial number of the access point node
   * @return the serial number of the access point node
   */
  public String getFilterString() {
    AccessPointNodeGroup diffuserGroup = (AccessPointNodeGroup)getUserObject();
    // Assumes the group always has an access point node; a null one throws here.
    return diffuserGroup.gextAccessPointNode().getSerialNumber();
  }

  /**
   * Get the AccessPointGraphCell that is a child of the AccessPointNodeGroup.
   * @return AccessPointGraphCell child of the group
   */
  public AccessPointGraphCell getAccessPointGraphCell() {
    // Relies on the same child index 1 as setGroupObject.
    return (AccessPointGraphCell)getChildAt(1);
  }
  
  /**
   * If a child node of type 6 exists beneath this GraphCell, then remove it
   */
	@Override
	public void removeAllNodesExceptMainNode() {
		// Removes only the child returned for type 6. When there is none, nothing changes.
		NodeGraphCell vngc = getChildOfType(6);
		if (vngc != null) {
			this.remove(vngc);
		}
	}
}
