package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.UniqueNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.FilterString;
import za.co.tellalix.tools.LharLogger;

/**
 * Graph cell whose user object is a NodeGroupBase. Child 0 is treated as its port and child 1 as
 * the host node's graph cell.
 */
public abstract class NodeGroupGraphCell<T extends NodeGroupBase> extends DefaultGraphCell implements FilterString
{
	private LharLogger logger = new LharLogger(NodeGroupGraphCell.class);

	public NodeGroupGraphCell(T nodeGroupBase)
	{
		super(nodeGroupBase);
		setDefaults();
	}

	private void setDefaults()
	{
		GraphConstants.setInset(this.getAttributes(), 10);
		GraphConstants.setVerticalTextPosition(this.getAttributes(), JLabel.TOP);
		GraphConstants.setBorder(this.getAttributes(), BorderFactory.createLineBorder(Color.black, 1));
	}

	public String toString()
	{
		if (super.toString().equals(""))
			return "";
		return super.toString();
	}

	public Node getHostNode()
	{
		return ((NodeGroupBase) getUserObject()).gextHostNode();
	}

	public UniqueNode getUniqueNode()
	{
		// null when the group has no host node; getUniqueNodeString then gives "unknown".
		return (getHostNode() != null) ? getHostNode().generateUniqueNodeData() : null;
	}

	public String getUniqueNodeString()
	{
		return (getUniqueNode() != null) ? getUniqueNode().toString() : "unknown";
	}

	/**
	 * -1 when the group has no host node.
	 */
	public int getHostNodeTypeNr()
	{
		NodeGroupBase nodeGroupBase = (NodeGroupBase) getUserObject();
		if (nodeGroupBase.gextHostNode() != null)
		{
			return nodeGroupBase.gextHostNode().getTypeCode();
		}
		return -1;
	}

	public NodeGroupBase getNodeGroup()
	{
		return (NodeGroupBase) this.getUserObject();
	}

	public abstract String getProductCode();

	public NodeGroupBase getGroupObject()
	{
		return (NodeGroupBase) this.getUserObject();
	}

	public abstract void setGroupObject(T nggb);

	/**
	 * Returns true if the port of this cell has any edges.
	 * @return true/false.
	 */
	public boolean hasEdges()
	{
		// Assumes child 0 is the port; a cell without children would throw here.
		if (((DefaultPort) getChildAt(0)).getEdges().size() > 0)
		{
			return true;
		}
		return false;
	}
	
	protected boolean hasOneEdge()
	{
		if (((DefaultPort) getChildAt(0)).getEdges().size() == 1)
		{
			return true;
		}
		return false;		
	}

	/**
	 * Two passes, so any live edge wins over a saved one even if the saved edge comes first.
	 * Access point cells always give 0. Everything else, or no matching edge, gives -1. All port
	 * edges are assumed to be ZoneEdges.
	 */
	protected int getLiveThenSavedZoneNumber()
	{
			if (this instanceof DiffuserNodeGroupGraphCell || this instanceof PcdNodeGroupGraphCell
					|| this instanceof FanCoilNodeGroupGraphCell)
			{
				//first live edge wins, otherwise the first saved edge
				ZoneEdge ze;
				Set edges = ((DefaultPort) getChildAt(0)).getEdges();
				Iterator<ZoneEdge> it = edges.iterator();
				while (it.hasNext())
				{
					ze = it.next();
					if (ze.isLive())
						return ze.liveZoneNumber;
				}
				
				it = edges.iterator();
				while (it.hasNext())
				{
					ze = it.next();
					if (ze.isSaved())
						return ze.savedZoneNumber;					
				}
			}
			else if (this instanceof AccessPointNodeGroupGraphCell)
			{
				return 0;
			}
			return -1;
	}

	/** Adds a port for the given node, with the given offset if one is passed.
	 * @param offset Null for no offset.
	 * @param node
	 * @return the new port
	 */
	public Object addPort(Point2D offset, Object node)
	{
		NodeGroupPort port;
			port = new NodeGroupPort(node);			
		if (offset == null)
		{
			this.add(port);
		}
		else
		{
			GraphConstants.setOffset(port.getAttributes(), offset);
			this.add(port);
		}
		return port;
	}

	public NodeGroupPort getPort()
	{
		return (NodeGroupPort) this.getChildAt(0);
	}
	
	public ArrayList<ZoneEdge> getAttachedEdgesThatIsNotSelfLoops()
	{
		return getAttachedEdges(new ArrayList<NodeGroupGraphCell>());
	}
	
	/**
	 * Returns a list of edges attached to this nggc, without those also attached to the given nggc.
	 * @param nggc The nggc to remove from consideration, may be null.
	 * @return
	 */
	public ArrayList<ZoneEdge> getAttachedEdges(NodeGroupGraphCell nggc)
	{
		ArrayList<NodeGroupGraphCell> list = new ArrayList<NodeGroupGraphCell>();
		if(nggc != null)
		{
			list.add(nggc);
		}
		return getAttachedEdges(list);
	}
	
	/**
	 * Returns the attached edges that are not self edges, without those also attached to the given nggc.
	 */
	public ArrayList<ZoneEdge> getAttachedNonSelfLoopEdges(NodeGroupGraphCell nggc)
	{
		ArrayList<NodeGroupGraphCell> list = new ArrayList<NodeGroupGraphCell>();
		if(nggc != null)
		{
			list.add(nggc);
		}
		ArrayList<ZoneEdge> tempList = getAttachedEdges(list);
		ArrayList<ZoneEdge> filteredList =  new ArrayList<ZoneEdge>();;
		
		for(ZoneEdge ze : tempList)
		{
			if(!ze.isSelfEdge())
			{
				filteredList.add(ze);
			}
		}
		return filteredList;		
	}
	
	/**
	 * Returns a list of edges attached to this nggc, without those attached to any nggc in the given list.
	 * 
	 * @param list A set of nggcs to remove from consideration.
	 * @return
	 */	
	public ArrayList<ZoneEdge> getAttachedEdges(ArrayList<NodeGroupGraphCell> list)
	{
		// A null or empty list leaves every edge in. An edge attached to several listed cells is
		// queued more than once, and removeAll drops it either way.
		ArrayList<ZoneEdge> tempListZe = getPort().getAttachedEdges();
		ArrayList<ZoneEdge> listZeToRemove = new ArrayList<ZoneEdge>();
		
		for(ZoneEdge ze : tempListZe)
		{
			if (list != null)
			{
				for (NodeGroupGraphCell nggc : list)
				{
					if (ze.isAttachedTo(nggc))
					{
						listZeToRemove.add(ze);
					}
				}
			}
		}
		tempListZe.removeAll(listZeToRemove);
		return tempListZe;
	}

	/**
	 * Returns true if this node is not linked to any other node.  
	 * @return true/false.
	 */
	public boolean hasZeroEdges()
	{
		if (((DefaultPort) getChildAt(0)).getEdges().size() == 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Follows the chain of non-self-loop edges from this cell and returns true if it leads back to this cell.
	 * 
	 * @return true/false.
	 */
	public boolean isPartOfClosedLoop()
	{
		boolean nextGroup = true;
		NodeGroupGraphCell nggcSelected = this;
		NodeGroupGraphCell nggc = nggcSelected;
		NodeGroupGraphCell nggcPrevious = null;
		ArrayList<ZoneEdge> zeList = null;
		int prevListCount = 2;
		while (nextGroup)
		{
			zeList = nggc.getAttachedNonSelfLoopEdges(nggcPrevious);
			nggcPrevious = nggc;
			
			if(nggc == nggcSelected)
			{
				if(prevListCount != 2)
				{
					return true;
				}
			}
			if(zeList.size() == prevListCount)
			{
				// Steps to the first cell on the first remaining edge other than the current cell.
				nggc = zeList.get(0).getAttachedNggcs(nggc).get(0);
			}
			else
			{
				return false;
			}
			
			if(nggc == null)
			{
				return false;
			}
			//the start cell needs two edges, every further cell one besides the one it was reached by
			prevListCount = 1;

			logger.writeInfo("attachedNggc=" + nggc.getUniqueNodeString());

			if (nggc == nggcSelected)
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * A conflict is a saved zone that differs from the live zone on a group that is not live-only.
	 * It is also any conflicting edge not yet changed, or more than two edges. -1 from either
	 * lookup means no zone.
	 */
	public boolean hasConflict()
	{
		//live config
		int liveZoneId = Workspace.workspace.getLiveZoneForDiffuserNode(this.getUniqueNode());

		//saved config
		int savedZoneId = Workspace.workspace.getSavedZoneForNodeGroupHostNode(this.getUniqueNode());

		//quick false return
		if ((liveZoneId == -1) && (savedZoneId == -1))
		{
			return false;
		}

		NodeGroupBase ngb = this.getGroupObject();
		if ((savedZoneId != -1) && (ngb != null) && !this.getGroupObject().isLiveOnly() && (liveZoneId != savedZoneId))
		{
			return true;
		}

		boolean hasConflict = false;

		if (this.getChildCount() > 0)
		{
			Set edges = ((DefaultPort) this.getChildAt(0)).getEdges();
			Object[] edgeObject = edges.toArray();
			for (Object object : edgeObject)
			{
				if (object instanceof ZoneEdge)
				{
					ZoneEdge ze = (ZoneEdge) object;
					int editId = ze.getZoneNumber();

					if (ze.isConflict() && !ze.isChanged())
					{
						hasConflict = true;
						break;
					}
				}
			}
			
			// More than two edges always counts as a conflict, whatever their state.
			if(edgeObject.length > 2)
			{
				hasConflict = true;
			}
		}
		return hasConflict;
	}

	public boolean isAttachedToSavedOnlyLinkNotSelf()
	{
			ArrayList<ZoneEdge> zes = this.getAttachedEdgesThatIsNotSelfLoops();
			Iterator<ZoneEdge> it = zes.iterator();
			ZoneEdge ze;
			while (it.hasNext())
			{
				ze = it.next();
				if (ze.isSavedOnly() && !ze.isSelfEdge())
				{
					return true;
				}
			}
		return false;
	}

	public boolean isAttachedToOfflineOnlyNggcsInZone()
	{
		ArrayList<ZoneEdge> zoneEdgeList = this.getAttachedNonSelfLoopEdges(null);
		for (ZoneEdge ze : zoneEdgeList)
		{
			if (ze.isAttachedToOfflineOnlyNggcsInZone())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 8 selects an OnboardMasterGraphCell child and 7 a WallGraphCell child; any other value, or
	 * no such child, gives null.
	 */
	public NodeGraphCell getChildOfType(int i)
	{
		Iterator it = this.getChildren().iterator();
		Object o;
		while (it.hasNext())
		{
			o = it.next();
			if (o instanceof OnboardMasterGraphCell)
			{
				if (i == 8)
					return (NodeGraphCell) o;
			}
			if (o instanceof WallGraphCell)
			{
				if (i == 7)
					return (NodeGraphCell) o;
			}
		}
		return null;
	}
	
	public abstract void removeAllNodesExceptMainNode();
	
	public NodeGraphCell getHostGraphCell()
	{
		return	(NodeGraphCell)this.getChildAt(1);
	}
	
	/**
	 * Requires a host node, since getUniqueNode is dereferenced directly.
	 */
	public boolean isNode(UniqueNode otherUniqueNode)
	{
		return getUniqueNode().equals(otherUniqueNode);
	}
	
}
