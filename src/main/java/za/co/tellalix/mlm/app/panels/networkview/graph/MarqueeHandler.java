/*
 * Turns mouse gestures on a JGraph network view into zone edges between node-group ports, and
 * shows a zoomed-out preview of the view under the cursor. A link is made either by dragging from
 * one port to another or by releasing over one port and then over a different one. mouseMoved and
 * isForceMarqueeEvent record the port under the pointer in nextPort. mousePressed uses it to set
 * start and firstPort, mouseDragged moves current and XOR-paints the connector, and mouseReleased
 * picks a zone number, inserts the edge, drops edges that join a group to itself and clears the
 * shared fields. isForceMarqueeEvent also refreshes the zone list of the selected zone edge's
 * editor and handles double clicks.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jgraph.JGraph;
import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.PortView;

import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.TempNode;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

public class MarqueeHandler extends BasicMarqueeHandler
{
	private LharLogger logger = new LharLogger(MarqueeHandler.class);
    // Holds the start and the current point
    protected Point2D start, current;
    /**
     * nextPort is the port under the pointer, or the drag target while linking. firstPort is where
     * a drag began. clicked1stPort is the port from the previous non-drag release, waiting for a
     * second click.
     */
    protected PortView nextPort, firstPort, clicked1stPort;
    /**
     * Glass pane that holds the preview renderer built in mouseMoved.
     */
    private MyGlassPane myglasspane;
    private JGraph graph;
    /**
     * Becomes true once a drag event arrives after a press; mouseReleased uses it to tell a click
     * from a drag.
     */
    private boolean bdrag;
    
    public MarqueeHandler(JGraph newGraph)
    {
        graph = newGraph;
        myglasspane = new MyGlassPane();
    }

    /**
     * Returns each distinct zone number carried by any ZoneEdge root, in order of first
     * appearance. For example, edges with zones 3, 5, 3 give [3, 5].
     */
    private static ArrayList<Integer> getUsedZones(JGraph graph)
    {
    	ArrayList<Integer> ret = new ArrayList<Integer>();
	    GraphModel model = graph.getModel();
	    GraphLayoutCache cache = graph.getGraphLayoutCache();
	
	    for (int i = 0; i < model.getRootCount(); i++)
	    {
	        Object obj = model.getRootAt(i);
	        // Passing false asks the layout cache for an existing view without creating one.
	        CellView cv = cache.getMapping(obj, false);
	        
	        if (obj instanceof ZoneEdge)
	        {
	        	ZoneEdge je = (ZoneEdge)obj;
	        	// The edge's view is cast to ZoneEdgeView, so every ZoneEdge root is expected to
	        	// have that view type.
	        	ZoneEdgeView jev = ((ZoneEdgeView)cv);
	        	jev.getSource().getParentView().getCell();
	        	if (!ret.contains(je.getZoneNumber()))
	    			ret.add(je.getZoneNumber());
	        }
	    }
	
    	return ret;
    }
    
    /**
     * Same scan as getUsedZones, except that edges whose source port belongs to a group hosting
     * the given node type are skipped. Zones used only by that type are therefore left out of the
     * result.
     */
    private static ArrayList<Integer> getUsedZonesFromOtherNodeGroupTypes(JGraph graph, NodeType.NodeTypes nodeType)
    {
    	ArrayList<Integer> ret = new ArrayList<Integer>();
	    GraphModel model = graph.getModel();
	    GraphLayoutCache cache = graph.getGraphLayoutCache();
	
	    for (int i = 0; i < model.getRootCount(); i++)
	    {
	        Object obj = model.getRootAt(i);
	        CellView cv = cache.getMapping(obj, false);
	        
	        if (obj instanceof ZoneEdge)
	        {
	        	ZoneEdge je = (ZoneEdge)obj;
	        	ZoneEdgeView jev = ((ZoneEdgeView)cv);
	        	Object temp = jev.getSource().getParentView().getCell();
	        	// The source port's parent cell is cast to NodeGroupGraphCell, so every zone edge
	        	// must start at a node group.
	        	if (((NodeGroupGraphCell)temp).getGroupObject().getHostNodeType() != nodeType)
	        	{
	        		if (!ret.contains(je.getZoneNumber()))
	        			ret.add(je.getZoneNumber());
	        	}
	        	
	        }
	    }
	
    	return ret;
    }
    
    //every zone number from 1 to 60, offered to access point node groups
    private static ArrayList<Integer> getAllAvailableZones(JGraph graph)
    {
    	// A new list is built on each call, so the zone editor receives its own copy of all zones.
    	ArrayList<Integer> ret = new ArrayList<Integer>();

    	// Inclusive bounds give exactly 60 entries, 1 through 60.
    	for (int i = 1; i <= 60; i++)
	    	ret.add(i);
    	
    	return ret;
    	
    }

    /**
     * Called on a mouse press to decide whether this handler takes the event. It first makes the
     * graph editable when ports are shown, refreshes the selected edge's zone list and handles
     * double clicks. It then returns false on shift, true on the right button or over a visible
     * port, and otherwise defers to BasicMarqueeHandler.
     */
    public boolean isForceMarqueeEvent(MouseEvent e)
    {
    	// This only ever switches editing on; hiding ports does not switch it back off here.
    	if (graph.isPortsVisible())
    		graph.setEditable(true);
    	
    	//update the zones offered by the zone edge editor
    	Object objz = graph.getSelectionCell();
        CellView cvz = graph.getGraphLayoutCache().getMapping(objz, false);
        // When the selection has no view, cvz is null and the zone refresh is skipped.
        if (cvz != null)
        {
        	DefaultGraphCell cellz = (DefaultGraphCell) cvz.getCell();
        	
	        if (cvz instanceof ZoneEdgeView)
	        {
	        	ZoneEdge je = (ZoneEdge)cvz.getCell();
	        	
	        	ZoneEdgeView jev = ((ZoneEdgeView)cvz);
	        	
	        	Object parentview = jev.getSource().getParentView().getCell();
	        	
	        	// The offered zones depend on the group at the edge's source. Diffuser gets zones
	        	// used by non-diffuser groups, PCD gets every used zone, access point gets all 60,
	        	// fan coil gets zones used by non-fan-coil groups, and any other group gets an
	        	// empty list. init runs only when the editor has a realCellEditor.
	        	if (parentview instanceof DiffuserNodeGroupGraphCell)
                {
	                ArrayList<Integer> unusedzones = getUsedZonesFromOtherNodeGroupTypes(graph, NodeType.NodeTypes.Diffuser);
	                ZoneEdgeEditor editor = (ZoneEdgeEditor)jev.cellEditor;
	                if (editor.realCellEditor != null)
	                	editor.realCellEditor.init(unusedzones);

                }
        		else if (parentview instanceof PcdNodeGroupGraphCell)
                {
                	ArrayList<Integer> unusedzones = getUsedZones(graph);
                	ZoneEdgeEditor editor = (ZoneEdgeEditor)jev.cellEditor;
                	if (editor.realCellEditor != null)
                		editor.realCellEditor.init(unusedzones);

                }
        		else if (parentview instanceof AccessPointNodeGroupGraphCell)
                {
                	ArrayList<Integer> availablezones = getAllAvailableZones(graph);
                	ZoneEdgeEditor editor = (ZoneEdgeEditor)jev.cellEditor;
                	if (editor.realCellEditor != null)
                		editor.realCellEditor.init(availablezones);

                }
        		else if (parentview instanceof FanCoilNodeGroupGraphCell)
                {
	                ArrayList<Integer> unusedzones = getUsedZonesFromOtherNodeGroupTypes(graph, NodeType.NodeTypes.FanCoil);
	                ZoneEdgeEditor editor = (ZoneEdgeEditor)jev.cellEditor;
	                if (editor.realCellEditor != null)
	                	editor.realCellEditor.init(unusedzones);

                }
	        	else
	        	{
	        		ArrayList<Integer> notavailablezones = new ArrayList<Integer>(); //all other nodegroups dont have to consider zones
	        		ZoneEdgeEditor editor = (ZoneEdgeEditor)jev.cellEditor;
	        		if (editor.realCellEditor != null)
	        			editor.realCellEditor.init(notavailablezones);
	        	}
	        	
	        }

        }
    	
        // Double-click handling applies to the selected cell, not to the cell under the pointer.
        if (e.getClickCount() == 2)
        {
        	boolean left1stflashing = false, right1stflashing = false;
        	
            Object obj = graph.getSelectionCell();
            CellView cv = graph.getGraphLayoutCache().getMapping(obj, false);
            if (cv != null)
            {
            	DefaultGraphCell cell = (DefaultGraphCell) cv.getCell();
            	DefaultGraphCell cell1 = null, cell2 = null;
            	
		        if (cv instanceof ZoneEdgeView)
		        {
		        	ZoneEdge je = (ZoneEdge)cv.getCell();
		        	Hashtable attr = new Hashtable();
		        	try
		        	{
		        		// Applies an empty attribute map through the layout cache. A
		        		// NullPointerException from the edit is logged and does not abort the
		        		// press handling.
		        		graph.getGraphLayoutCache().editCell(je, attr);
		        	}
		        	catch (NullPointerException npe)
		        	{
		        		logger.writeSevere("zero loop colour change null exception", npe);
		        	}
		        }
            
		        if (cv instanceof NodeGroupView)
		        {
		        	NodeGroupGraphCell object = (NodeGroupGraphCell) cv.getCell();
		        	if (graph.isEditable())
		        	{
		        	}
		        	
		        	TempNode n1 = null, n2 = null;
		        	// Children 2 and 3 are read only when the child count exceeds that index and
		        	// their user object is a TempNode. Otherwise n1 or n2 stays null and its flag
		        	// stays false.
		        	if (cell.getChildCount() > 2)
		        	{
		        		cell1 = (DefaultGraphCell)cell.getChildAt(2);
		        		if (cell1.getUserObject() instanceof TempNode)
		        		{
		        			n1 = (TempNode)cell1.getUserObject();
			        		left1stflashing = n1.isMeasureEnabled();
		        		}
			        	
		        	}
		        	if (cell.getChildCount() > 3)
		        	{
		        		cell2 = (DefaultGraphCell)cell.getChildAt(3);
		        		if (cell2.getUserObject() instanceof TempNode)
		        		{
		        			n2 = (TempNode)cell2.getUserObject();
			        		right1stflashing = n2.isMeasureEnabled();
		        		}
			        	
		        	}
		        	
		        	if ((left1stflashing && right1stflashing) || (!left1stflashing && !right1stflashing))
		        	{
		        		
		        	}
		        	else
		        	{
		        		if ((n1 != null && n1.isSpEnabled()) || (n2 != null && n2.isSpEnabled()))
		        		{
		        		}
		        	}
		        	
		        }
		        
		        //open the section on double click outside edit mode
		        if (cv instanceof SectionView && !Workspace.workspace.isInEditMode)
		        {
		        	logger.writeInfo("double clicked on a section");
		        	// A SectionView is assumed to belong to a SectionGraphCell; the cast fails for
		        	// any other cell.
		        	Section section = ((SectionGraphCell)cell).getSection();
		        	Workspace.workspace.openSection(Boolean.valueOf(true), section);
		        }
            }
        }

        // Shift is tested before the right button, so shift with right click still returns false.
        if (e.isShiftDown()) {
            return false;
        } 
        else if (SwingUtilities.isRightMouseButton(e)) {
            return true;
        } 
        else {
            // Find and remember Port
            nextPort = this.getSourcePortAt(e.getPoint());
            // If Port Found and PortsVisible then start Edge Drawing
            if (nextPort != null && graph.isPortsVisible())
                return true;
            // Else Call Superclass
            else
                return super.isForceMarqueeEvent(e);
        }
    }

    /**
     * The first press over a visible port starts link building: start becomes the port's screen
     * location, firstPort the port, and the workspace is flagged as busy. A press while start is
     * already set looks up the target port under the pointer instead. Right-button presses change
     * nothing, and presses away from ports go to the superclass for marquee selection.
     */
    public void mousePressed(MouseEvent e) {
        // Cleared on each press so that mouseReleased can detect whether a drag happened in
        // between.
        bdrag = false;
        // If Button is Right Button then return without changing state
        if (SwingUtilities.isRightMouseButton(e))
            return;
        // If Port Found and PortsVisible then initialize start and current point
    	if (nextPort != null && graph.isPortsVisible()) 
        {
            if (start == null) 
            {
                // Found Start Port
                start = graph.toScreen(nextPort.getLocation());
                firstPort = nextPort;
                Workspace.workspace.isBusyWithLinkBuilding = true;
            }
            else {
                // With start set, nextPort becomes whatever port is under the pointer, including
                // null.
                PortView port2nd = getTargetPortAt(e.getPoint());
                // If Port Found and The Same as First Port ignore
                if (port2nd == null || port2nd != nextPort) 
                {
                    nextPort = port2nd;
                }
            }
        } 
        else
            super.mousePressed(e);
    }

    /**
     * While a link is in progress, each drag event first XOR-repaints the previous connector to
     * erase it, then updates nextPort and current and paints the new one. In XOR mode each pixel
     * becomes pixel ^ fg ^ bg, and both calls use the same colour pair, so drawing the same line
     * twice restores it. The event is always passed on to the superclass as well.
     */
    public void mouseDragged(MouseEvent e) 
    {
    	bdrag = true;
        // If remembered Start Point is Valid
        if (start != null) {
            // Fetch Graphics from Graph
            Graphics g = graph.getGraphics();
            // If the pointer stays over the same port nothing is repainted, so the line stays
            // snapped to that port's location.
            PortView port = getTargetPortAt(e.getPoint());
            // If Port Found and The Same as First Port ignore
            if (port == null || port != nextPort) 
            {
                // Xor-Paint The Old Connector
                paintConnector(Color.black, graph.getBackground(), g);
                // Set Found Port
                nextPort = port;
                // current snaps to the target port's location when there is one; otherwise it uses
                // the grid-snapped mouse point.
                if (nextPort != null)
                    current = graph.toScreen(nextPort.getLocation());
                else
                    // Else Use Mouse Location
                    current = graph.snap(e.getPoint());
                // Xor-Paint The New Connector
                paintConnector(graph.getBackground(), Color.black, g);
            }
            // The Graphics came from getGraphics, so it is released here on every drag event.
            g.dispose();
        }
        super.mouseDragged(e);
    }

    /*
     * Returns the PortView (or null) for the specified location.
     */
    public PortView getSourcePortAt(Point2D point) 
    {
        // Disable jumping
        graph.setJumpToDefaultPort(false);
        try {
            // With jumping off, only a port actually under the point is returned, never a cell's
            // default port. The finally block sets jumping back to true even if the lookup throws,
            // whatever it was before.
            return graph.getPortViewAt(point.getX(), point.getY());

        }
        finally {
            graph.setJumpToDefaultPort(true);
        }
    }

    /*
     * Returns the PortView (or null) for the specified location.
     */
    protected PortView getTargetPortAt(Point2D point) {
        // Find a Port View in Model Coordinates and Remember
        return graph.getPortViewAt(point.getX(), point.getY());
    }

    /**
     * Connects two ports, either by clicking them one after the other
     * or by dragging from one port to the other.
     */
    public void mouseReleased(MouseEvent e)
    {
    		
    	// A null event only clears the drag flag.
    	if (e!=null)
    	{
    		PortView secondPort = getTargetPortAt(e.getPoint());
    		
    		// Releasing away from any port, or after a drag, cancels a pending click.
    		if (secondPort == null)
    			clicked1stPort = null;
    		
    		if (bdrag)
    		{
    			clicked1stPort = null;
    		}
    		
    		// secondPort is non-null here, because a null port has already cleared clicked1stPort.
    		if (clicked1stPort != null && (secondPort != clicked1stPort))
    		{
    	    	int zone1 = getZoneNumberFromPort(clicked1stPort);
    	    	int zone2 = getZoneNumberFromPort(secondPort);
    			
    			int zoneNumber;
    			// The zone comes from edges already on the ports: the first port's shared zone if
    			// positive, else the second's. For example, zone1 = -1 (mixed zones) and zone2 = 4
    			// give 4, and zone1 = 7 gives 7 whatever zone2 is.
    			if (zone1 > 0)
    				zoneNumber = zone1;
    			else
    				zoneNumber = zone2;
    			
    			
    			// When the graph is not editable, clicked1stPort is left as it was, so the pending
    			// click survives.
    			if (graph.isEditable()) 
    			{
    				ZoneEdge je = new ZoneEdge(-1, -1, zoneNumber);
    	            // Connect Edge to Ports
    	            if (graph.getModel().acceptsSource(je, clicked1stPort.getCell())
    	                    && graph.getModel().acceptsTarget(je, secondPort.getCell()))
    	            {
    	            	je.setUserObject(zoneNumber);
    	                je.setChanged(true);
    	                graph.getGraphLayoutCache().insertEdge(je, clicked1stPort
    	                        .getCell(), secondPort.getCell());	
    	                // Edges joining two ports of the same parent are removed from both ends
    	                // after the insert.
    	                this.removeSelfEdges(clicked1stPort,graph.getModel());
    	        		this.removeSelfEdges(secondPort,graph.getModel());
    	            }
    	           
    	            clicked1stPort = null;
    	            //reset
    	            firstPort = null;
    				nextPort = null;
    				start = null;
    				current = null;
    			}

    		}
    		else
    		{
    			// Also reached when the same port is clicked twice or no click was pending;
    			// secondPort may be null here.
    			clicked1stPort = secondPort;
    		}
    		
            // If Valid Event, Current and First Port
            if (e != null && nextPort != null && firstPort != null
                    && firstPort != nextPort) 
            {
            	//create new connection
                // Then Establish Connection
    	    	Ref<Boolean> allowuser = new Ref<Boolean>(true);
            	int zoneNumber = getZoneNumberToUse(allowuser);
    			
    			if (graph.isEditable()) 
    			{
    				ZoneEdge je = new ZoneEdge(-1, -1, zoneNumber);
    				je.setUserObject(zoneNumber);
    	            je.setSource(firstPort.getCell());
    	            je.setTarget(nextPort.getCell());
    	            // Source and target are set before the acceptance checks, so the line colour
    	            // and label reflect both ends.
    	            je.updateLineColorAndLabelNumber(false);
    	            // Connect Edge to Ports
    	            boolean connect1 = graph.getModel().acceptsSource(je, firstPort.getCell()) && zoneNumber != -1, connect2 = false;
    	            if (connect1)
    	            {
    	            	connect2 = graph.getModel().acceptsTarget(je, nextPort.getCell());
    	            }
    	            if (connect1 && connect2)
    	            {
    	            	je.setChanged(true);
    	                graph.getGraphLayoutCache().insertEdge(je, firstPort
    	                        .getCell(), nextPort.getCell());	
    	                this.removeSelfEdges(firstPort,graph.getModel());
    	        		this.removeSelfEdges(nextPort,graph.getModel());
    	            }
    	           
    	            clicked1stPort = null;
    	            //reset
    	            firstPort = null;
    				nextPort = null;
    				start = null;
    				current = null;
    			}
            }
            // Reset the connection state
            nextPort = null;
            firstPort = null;
            current = null;
            start = null;
            // Call Superclass
            super.mouseReleased(e);
    	}
    	else
    	{
    		bdrag = false;
    	}
    }
    
    //Works out the zone number for a new edge from firstPort to nextPort; -1 means the edge must not be created
    private int getZoneNumberToUse(Ref<Boolean> userconfirmation)
    {
    	// Both port cells are cast to NodeGroupPort. firstPort and nextPort must be non-null,
    	// which the caller's check ensures.
    	NodeGroupPort port1 = (NodeGroupPort)firstPort.getCell();
    	NodeGroupPort port2 = (NodeGroupPort)nextPort.getCell();
    	// If either port has no group cell, the result is -1.
    	if (port1.getNggc() != null && port2.getNggc() != null)
    	{
    		boolean port1flowplaninsync = port1.getNggc().isAttachedToOfflineOnlyNggcsInZone();
    		port2.getNggc().isAttachedToOfflineOnlyNggcsInZone();
    		
    		int zoneNumber;
    		
    		// Groups that cannot be grouped together get -1, so no edge is created.
    		if (!port1.getNggc().getGroupObject().canGroupWith(port2.getNggc().getGroupObject()))
    		{
    			return -1; //do not create
    		}
    		
    		NodeGroupBase nggb1 = port1.getNggc().getGroupObject();
    		NodeGroupBase nggb2 = port2.getNggc().getGroupObject();

    		// an unconfigured group joined to a saved-only group takes the saved group's zone
    		if (nggb1 != null && nggb2 != null)
    		{
	    		// The zone is looked up from the currently open saved master controller for the
	    		// saved group. A zone id of 0 falls through to the port-based rules below.
	    		if (nggb1.isUnconfigured() && nggb2.isSavedOnly())
	    		{
	    			userconfirmation.set(false);
	    			zoneNumber = Workspace.workspace.gextCurrentSavedOpenMasterController().getZone(nggb2).getZoneId();
	    			if (zoneNumber != 0) return zoneNumber;
	    		}
	    		else if (nggb1.isSavedOnly() && nggb2.isUnconfigured())
	    		{
	    			userconfirmation.set(false);
	    			zoneNumber = Workspace.workspace.gextCurrentSavedOpenMasterController().getZone(nggb1).getZoneId();
	    			if (zoneNumber != 0) return zoneNumber;
	    		}
    		}
    		
    		// Port-based choice, using zone numbers from edges already on each port. With
    		// zonetest1 = 5, the result is 5 when the workspace is online or port 1 is in sync,
    		// and also when both groups are unconfigured; otherwise zonetest2 is used. With
    		// zonetest1 of 0 or -1, zonetest2 is used, and a -1 there blocks the edge.
    		int zonetest1 = this.getZoneNumberFromPort(firstPort);
    		int zonetest2 = this.getZoneNumberFromPort(nextPort);
    		if (zonetest1 > 0)
    		{
				if (Workspace.workspace.ixsOnline())
				{
					zoneNumber = zonetest1;
				}
				else if (port1flowplaninsync)
    			{	
    				zoneNumber = zonetest1;
    			}
    			else
    			{	
    				if (nggb1.isUnconfigured() && nggb2.isUnconfigured())
    					zoneNumber = zonetest1;
    				else
    					zoneNumber = zonetest2;
    			}
    		}
    		else
    			zoneNumber = zonetest2;
    		
			GraphLayoutCache glc = graph.getGraphLayoutCache();
			GroupingNetworkView gnw = null;
			if (glc instanceof GroupingNetworkView)
	       		gnw = (GroupingNetworkView) glc;
			
			// When neither port has an edge, the next open zone comes from a GroupingNetworkView
			// layout cache. Any other cache gives -1.
			if (zonetest1 == 0 && zonetest2 == 0) //neither port has a zone yet, so take the next free one
    		{
				if (gnw != null)
					zoneNumber = gnw.getNextAvailableOpenZone();
				else
					zoneNumber = -1;
    		}
			return zoneNumber;
    		
    	}
    	return -1;
    }
    
    //returns 0 for no edges, the shared zone number, or -1 when the edges have different zones
    public int getZoneNumberFromPort(PortView pv)
    {
    	// Walks the port's edges, each cast to ZoneEdge; the first nonzero zone is kept and a
    	// later different one returns -1 at once. For example, zones 4, 4 give 4, zones 4, 6 give
    	// -1, and no edges give 0.
    	int numzones = 0;
    	int zoneNum = 0;
    	Iterator iter = graph.getModel().edges(pv.getCell());
    	while(iter.hasNext())
    	{
    		numzones++;
    		ZoneEdge a = (ZoneEdge)iter.next();
    		if (zoneNum != 0 && zoneNum != a.getZoneNumber())
            {
    			return -1;
            }
    		zoneNum = a.getZoneNumber();
    	}
    		
        return zoneNum;
    }
    
    public void removeSelfEdges(PortView portView, GraphModel model)
    {
        // Edges whose source and target ports share a parent cell (a group linked to itself) are
        // collected first. They are removed in one call after the iteration, so the model is not
        // changed while it is being iterated.
        List<ZoneEdge> edges = new ArrayList();
        
        Iterator iter = model.edges(portView.getCell());
    	
        while (iter.hasNext())
        {
            ZoneEdge edge = (ZoneEdge)iter.next();
            
            if (model.getParent(model.getSource(edge)) == model.getParent(model.getTarget(edge)))
            {
                edges.add(edge);
            }
        }

        model.remove(edges.toArray());
    }
    
    
    /**
     * Shows a renderer for the view under the mouse on the glass pane while
     * zoomed out, and remembers the port under the mouse.
     */
    public void mouseMoved(MouseEvent e)
    {
    	Double d = graph.getScale();
    	
    	try
    	{
    		// Passing null as the current view starts the search from the first view at the point.
    		CellView node = graph.getNextViewAt(null,e.getX(), e.getY(),true);
    		if (node!=null && d<1 && !graph.isEditing())
    		{
    			// The glass pane is reinstalled each time, so this pane stays the root pane's
    			// glass pane.
    			graph.getRootPane().setGlassPane(myglasspane);
    			myglasspane.setVisible(true);
    			
		        Object value = graph.getModel().getValue(node.getCell());
		    	JPanelRenderer tmpcomp = null;
		    	NodeGroupRenderer tmpcompgroup = null;
		    	
		    	//renderers for single nodes and for node groups
		        if (node instanceof DiffuserView)
		         tmpcomp = new DiffuserRenderer();
		        
		        if (node instanceof OnboardMasterView)
			     tmpcomp = new OnboardMasterRenderer();
		        
		        if (node instanceof WallView)
			     tmpcomp = new WallstatRenderer();
		        
		        if (node instanceof FlowView)
				 tmpcomp = new FlowRenderer();
		        
		        if (node instanceof LightSwitchView)
				 tmpcomp = new LightSwitchRenderer();
		        
		        
		        if (node instanceof PcdView)
				 tmpcomp = new PcdRenderer();
			    
		        if (node instanceof AccessPointView)
					 tmpcomp = new AccessPointRenderer();
		        
		        if (node instanceof FanCoilView)
					 tmpcomp = new FanCoilRenderer();
		        
		        if (node instanceof FanCoilWallstatView)
					 tmpcomp = new FanCoilWallstatRenderer();
		        
		        if (node instanceof LightSwitchView)
					 tmpcomp = new LightSwitchRenderer();
		        
		        
		        if (node instanceof DiffuserNodeGroupView)
					 tmpcompgroup = new DiffuserNodeGroupRenderer();
		        
		        if (node instanceof PcdNodeGroupView)
					 tmpcompgroup = new PcdNodeGroupRenderer();
		        
		        if (node instanceof AccessPointNodeGroupView)
					 tmpcompgroup = new AccessPointNodeGroupRenderer();
		        
		        if (node instanceof FanCoilNodeGroupView)
					 tmpcompgroup = new FanCoilNodeGroupRenderer();
		        
		        // The single-node path casts the cell's value to NodeInfo to reach the node it
		        // renders.
		        if (tmpcomp != null)
		        {
		        	
		        	// The pane uses a null layout, so these fixed bounds place the preview at 10,
		        	// 200 in glass-pane coordinates.
		        	tmpcomp.setBounds(10, 200, 200, 200);
		        	tmpcomp.installAttributes(((NodeInfo)value).getNode(), graph, node, false, false, false);
    		        //replace whatever the glasspane holds
    		        if (myglasspane.getComponentCount()>0)
    		        {
    		        	myglasspane.removeAll();
    		        	myglasspane.add(tmpcomp);
    		        	
    		        	myglasspane.validate();
    		        }
    		        else
    		        {
            			myglasspane.add(tmpcomp);
            			myglasspane.validate();
    		        }
		        }
		        else if (tmpcompgroup != null)
		        {
		        	// Group previews get a smaller 100 by 100 box at the same position.
		        	tmpcompgroup.setBounds(10, 200,100,100);
		        	tmpcompgroup.installAttributes(node);
		        	//replace whatever the glasspane holds
    		        if (myglasspane.getComponentCount()>0)
    		        {
    		        	myglasspane.removeAll();
    		        	myglasspane.add(tmpcompgroup);
    		        	
    		        	myglasspane.validate();
    		        }
    		        else
    		        {
            			myglasspane.add(tmpcompgroup);
            			myglasspane.validate();
    		        }
		        }
    		}
    		else
    		{
    			//only remove if there stuff to remove
    			if (myglasspane.getComponentCount()>0)
		        {
		        	
		        	myglasspane.removeAll();
		        	myglasspane.validate();
		        }
    			
    			// The pane is reinstalled before hiding so the correct pane is the one that
    			// becomes invisible.
    			graph.getRootPane().setGlassPane(myglasspane);
    			myglasspane.setVisible(false);
    		}
    	}
    	catch(NullPointerException npe)
    	{
    		// Logging the exception lets the port check below still run for this move.
    		logger.writeSevere("marqueehandler nullpointer exception", npe);
    	}
    	
        //show a hand cursor over a port and remember that port
        if (e != null && this.getSourcePortAt(e.getPoint()) != null && graph.isPortsVisible())
        {
            graph.setCursor(new Cursor(Cursor.HAND_CURSOR));
            // The event is consumed and the superclass is skipped in this branch. The stored
            // nextPort lets the following press start a link.
            nextPort = this.getSourcePortAt(e.getPoint());
            e.consume();
        }
        
        else
            super.mouseMoved(e);
    }
	
    /*
     * Use xor-mode to paint the connector
     */
    protected void paintConnector(Color fg, Color bg, Graphics g)
    {
        // Set the Color
        g.setColor(fg);
        // Use the Graph's Background as XOR Color
        g.setXORMode(bg);
        // Highlight the Current Port
        paintPort(g);
        // If in Connect Mode, draw the line from the start point to the current point
        if (firstPort != null && start != null && current != null)
        {
        	// The line is drawn only while a link is in progress, with both points truncated to
        	// whole pixels.
        	g.drawLine((int) start.getX(), (int) start.getY(), (int)current
        			.getX(), (int)current.getY());
        }
    }
  

    /*
     * Use xor-mode to paint the port
     */
    protected void paintPort(Graphics g) {
        // Paint current port
        if (nextPort != null) {
            // A port with an offset attribute is highlighted by its own bounds; otherwise the
            // whole parent cell is highlighted.
            boolean offset = (GraphConstants.getOffset(nextPort.getAllAttributes()) != null);
            // Compute Bounds in Screen Coordinates
            Rectangle2D r = (offset) ? nextPort.getBounds() : nextPort
                    .getParentView().getBounds();
                    // The bounds are cloned before conversion so the view's own bounds are not
                    // changed. Growing them by 3 on each side turns a 40 by 20 box at 100, 50 into
                    // 46 by 26 at 97, 47.
                    r = graph.toScreen((Rectangle2D) r.clone());
                    // Make Border Bigger
                    r.setFrame(r.getX() - 3, r.getY() - 3, r.getWidth() + 6, r
                            .getHeight() + 6);
                    // Paint Port using XOR
                    graph.getUI().paintCell(g, nextPort, r, true);
        }

    }

 
    /**
     * Glass pane with a null layout, so each child is placed only by the setBounds call in
     * mouseMoved.
     */
    class MyGlassPane extends JComponent 
    {
    	public MyGlassPane() {
    		setLayout(null);
    	}
    }
}
