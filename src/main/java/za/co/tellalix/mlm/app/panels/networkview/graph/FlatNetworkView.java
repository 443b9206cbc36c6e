/*
 * Draws the network as a flat graph of node cells and keeps those cells in step with a master
 * controller's node list. redraw clears the graph and feeds each NodeWithXYIndexes from the live
 * or saved controller into updateNode. updateNode removes any cell already matching that node and
 * inserts a new cell, chosen by the node's type code, at the given bounds. positionNodes later
 * moves the cells vertically by host and channel number. zoomNode finds a node's vertex view, then
 * selects it and scrolls it into view.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewFactory;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.VertexView;

import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeAddress;
import za.co.tellalix.bacs.net.mlm.NodeWithXYIndexes;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;

public class FlatNetworkView extends NetworkView{

	
	public FlatNetworkView(JFrame frame,
			GraphModel model,
			CellViewFactory cellViewFactory, boolean isPopupMenuOn) {
		super(frame,model, cellViewFactory,isPopupMenuOn);
	}
	
	
	/**
	 * Scans group and vertex cells and returns the first whose node matches by Node.match, or null
	 * if none does; every returned cell is cast to NodeGraphCell, so the graph must hold only such
	 * cells.
	 */
	protected Object getGraphCellForNode(Node node){
		Object []cells = getCells(true,true,false,false);
		for(int i = 0; i < cells.length; i++){
			if(((Node) ((NodeGraphCell)cells[i]).getNode()).match(node))
				return cells[i];
		}
		return null;
	}
	
	
	/**
	 * Rebuilds the whole view on the Swing event thread through redraw, so callers on other
	 * threads never touch the graph directly.
	 */
	public void safelyUpdateNode(final Node node){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				redraw(null,null, false,false,false,false);
			}
		});
	}


	/**
	 * A null node returns before anything is removed.
	 */
	public void updateNode(NodeWithXYIndexes nodeWithXYIndexes) {
		
		Node node = nodeWithXYIndexes.node;
		if(node == null)return;
		
		// Removing the old cell first keeps one cell per node when the same node is updated again.
		Object oldNodeGraphCell = getGraphCellForNode(node);
		if(oldNodeGraphCell != null){
			Object []removalSet = {oldNodeGraphCell};
			remove(removalSet);
		}
		// A node with id 0 is only removed and never drawn again.
		if(node.getId() == 0)return;
		Rectangle2D bounds = nodeWithXYIndexes.getBounds();
		
		NodeGraphCell ngc;
		// Each code from 4 to 12 picks its own cell class, all built the same way; any other code
		// leaves the node removed and undrawn.
		switch(node.getTypeCode()){
		case 4:
			List sdoGroupList  = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
			ngc =  new FanCoilGraphCell(new NodeInfo(node,sdoGroupList));
			GraphConstants.setBounds(ngc.getAttributes(), bounds);
			insert(ngc);
			break;
		case 5:
			 sdoGroupList  = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
			ngc =  new FanCoilWallstatGraphCell(new NodeInfo(node,sdoGroupList));
			GraphConstants.setBounds(ngc.getAttributes(), bounds);
			insert(ngc);
			break;
		case 6:
			sdoGroupList  = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());;
			ngc =  new AccessPointGraphCell(new NodeInfo(node,sdoGroupList));
			GraphConstants.setBounds(ngc.getAttributes(), bounds);
			insert(ngc);
			break;
		case 7:
			sdoGroupList  = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
			ngc =  new WallGraphCell(new NodeInfo(node,sdoGroupList));
			GraphConstants.setBounds(ngc.getAttributes(), bounds);
			insert(ngc);
			break;
		case 8:
			sdoGroupList  = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
			ngc =  new OnboardMasterGraphCell(new NodeInfo(node,sdoGroupList));
			GraphConstants.setBounds(ngc.getAttributes(), bounds);
			insert(ngc);
			break;
		case 9:
			sdoGroupList  = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
			ngc =  new PcdGraphCell(new NodeInfo(node,sdoGroupList));
			GraphConstants.setBounds(ngc.getAttributes(), bounds);
			insert(ngc);
			break;	
		case 10:
			sdoGroupList  = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
			ngc =  new DiffuserGraphCell(new NodeInfo(node,sdoGroupList));
			GraphConstants.setBounds(ngc.getAttributes(), bounds);
			insert(ngc);
			break;
		case 11:
			sdoGroupList  = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
			ngc =  new LightSwitchGraphCell(new NodeInfo(node,sdoGroupList));
			GraphConstants.setBounds(ngc.getAttributes(), bounds);
			insert(ngc);
			break;
		case 12:
			sdoGroupList  = SdoHelper.createSdoGroupList(node.getTypeCode(), node.getSdoList());
			ngc =  new FlowGraphCell(new NodeInfo(node,sdoGroupList));
			GraphConstants.setBounds(ngc.getAttributes(), bounds);
			insert(ngc);
		}
	}
	
	
	/**
	 * Clears all cells before rebuilding, so nodes missing from the controller's new list
	 * disappear.
	 */
	public void redraw(Draw draw,Section section, boolean isNodes, boolean ports, boolean hosts, boolean selectedObjec){
		removeAllGraphCells();
		MasterController masterController = null;
		
		// Uses the live controller while the workspace is online and the saved one otherwise; if
		// that controller is null, the view stays empty.
		if(Workspace.workspace.ixsOnline()){
			masterController = getCurrentLiveMasterController();
		}else{
			masterController = getCurrentSavedMasterController();
		}
		
		if(masterController != null){
			ArrayList nodeList = masterController.buildFlatNetworkXYIndexes();
			for(Iterator i = nodeList.iterator(); i.hasNext();){
				NodeWithXYIndexes nodeWithXYIndexes = (NodeWithXYIndexes) i.next();
				updateNode(nodeWithXYIndexes);
				
			}
		}
	}


	/**
	 * Keeps each cell's x, sets its y and gives it a fixed 400 by 200 size; roots that are not
	 * NodeGraphCell are skipped.
	 */
	public void positionNodes() {
		GraphModel graphModel = getModel();
		int rootCount = graphModel.getRootCount();
		for(int i =0; i < rootCount; i++){
			Object root = graphModel.getRootAt(i);
			if(!(root instanceof NodeGraphCell))continue;
			NodeGraphCell nodeGraphCell = (NodeGraphCell)root;
			Node node = (Node) nodeGraphCell.getNode();
			Rectangle2D unchangedBounds = GraphConstants.getBounds(nodeGraphCell.getAttributes());
			double unchangedx = unchangedBounds.getX();
			
			// Host id 0 leaves the cell where it is.
			int row = node.getHostId();
			if(row == 0)continue;			
			int incrementUsed = 200;
			int spaceIncrement = 25;
			int channelNumberincrementUsed = 3575;
						
			int row2 = node.getChannelNumber();
			// Example: channel 1 and host 2 give y = 1*3575 + 2*200 + 2*25 = 4025.
			int y = (row2 * channelNumberincrementUsed)+ (row * incrementUsed) + (row * spaceIncrement);
			
			Hashtable attributes = new Hashtable();
			GraphConstants.setBounds(attributes, new Rectangle2D.Double(unchangedx,y, 400,200));
			editCell(nodeGraphCell,attributes);
		}
	}
	

	/**
	 * The loop does not stop at a match, so the last matching vertex wins.
	 */
	public void zoomNode(NodeAddress address) {
		int targetType = address.getTypeCode();
		CellView result = null;
		CellView []rootCells = graph.getGraphLayoutCache().getRoots();
		
		for(int i = 0; i < rootCells.length; i++){
			if(rootCells[i] instanceof VertexView){
				DefaultGraphCell defaultGraphCell = (DefaultGraphCell) rootCells[i].getCell();
				NodeInfo userObject = (NodeInfo) defaultGraphCell.getUserObject();
				Node node = userObject.getNode();
				// If the address has a serial number, nodes are compared with equals; otherwise
				// only the same object matches.
				if(!address.getSerialNumber().equals("")){
					if(node.equals(address))result = rootCells[i];
				}else{
					if(address == node)result = rootCells[i];
				}
				
			}
		}	
		if(result != null){
			// Raises a scale below 1 to 1.5 before scrolling, so the selected cell is readable.
			if(graph.getScale() < 1)graph.setScale(1.5);
			graph.scrollCellToVisible(result.getCell());
			graph.setSelectionCells(new Object []{result.getCell()});
			zoomNormal();
			
		}	
	}
	
}
