/*
 * Wraps a fan coil node group as a graph cell whose second child (index 1) is the fan coil's own
 * cell. When a group object is saved, setGroupObject replaces this cell's user object and rebuilds
 * the child's NodeInfo from the fan coil node and its SDO groups. The product code and filter
 * string are read from the group's diffuser node.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.util.List;

import za.co.tellalix.bacs.net.data.SdoGroup;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.FanCoilNode;
import za.co.tellalix.bacs.net.mlm.FanCoilNodeGroup;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.tools.LharLogger;

public class FanCoilNodeGroupGraphCell extends NodeGroupGraphCell<FanCoilNodeGroup> {
	private static final long serialVersionUID = 1L;
    private static LharLogger logger = new LharLogger( FanCoilNodeGroupGraphCell.class);


	public FanCoilNodeGroupGraphCell(FanCoilNodeGroup userObject){
		super(userObject);
	}
	
	
	@Override
	public String getProductCode(){
		DiffuserNodeGroup curNodeGroup = (DiffuserNodeGroup)this.getUserObject();
		if (curNodeGroup.gextDiffuserNode() != null){
			String productCode = curNodeGroup.gextDiffuserNode().getProductCode(); 
			return productCode;
		}else {
			return null;
		}
	}
	
	@Override
	public FanCoilNodeGroup getGroupObject(){
		FanCoilNodeGroup curNodeGroup = (FanCoilNodeGroup)this.getUserObject();
		return curNodeGroup;
	}
	
	@Override
	public void setGroupObject(FanCoilNodeGroup savedNg){
		// The group object is replaced before the child is touched. The saved group must hold a
		// fan coil node, or the getTypeCode call below fails.
		this.setUserObject(savedNg);

		FanCoilGraphCell curDiffGraphCell = (FanCoilGraphCell) this.getChildAt(1);
		FanCoilNode savedDn = savedNg.gextFanCoilNode();
		Node node = savedNg.gextFanCoilNode();
		// Rebuilding the SDO groups from the node's type code and SDO list keeps the child cell's
		// NodeInfo in step with the group just saved.
		List<SdoGroup> sdoGroupList = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
		NodeInfo ni = new NodeInfo(savedDn,sdoGroupList);
		curDiffGraphCell.setUserObject(ni);
	}
	
		
	public String getFilterString() {
		DiffuserNodeGroup curNodeGroup = (DiffuserNodeGroup)this.getUserObject();
		String serial = curNodeGroup.gextDiffuserNode().getSerialNumber();
		return serial;
	}


	public FanCoilGraphCell getFanCoilGraphCell() {
		return (FanCoilGraphCell) this.getChildAt(1); 
	}


	@Override
	public void removeAllNodesExceptMainNode() {
		// The only child removed is the one getChildOfType(5) returns. If there is none, the call
		// does nothing.
		NodeGraphCell omGraphCell = getChildOfType(5);
		if (omGraphCell!=null){
			remove(omGraphCell);
		}
	}
}
