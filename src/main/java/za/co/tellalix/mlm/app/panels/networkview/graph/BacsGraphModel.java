/*
 * Graph model that vets each zone link the user draws between node-group ports. JGraph calls
 * acceptsSource and acceptsTarget when an edge end is connected. Both pair the candidate port with
 * the edge's other current end and delegate to acceptEdge. acceptEdge checks, in order, grouping
 * compatibility, whether either port is still free, the matched or unconfigured state for the
 * workspace's online mode, the one-edge limit per port, and zone numbers. Each rejection shows a
 * modal message dialog before returning false, so this check is also the user's feedback.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;

import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;

public class BacsGraphModel extends DefaultGraphModel {
	static LharLogger logger = new LharLogger(BacsGraphModel.class);
	
     public BacsGraphModel(List roots, AttributeMap attributes) {
		super(roots, attributes);
     }
 
     /**
      * The proposed source is tested against the edge's existing target; acceptsTarget below does
      * the reverse.
      */
     @Override
     public boolean acceptsSource(Object edge, Object srcPortToTest) {
    	 return acceptEdge(srcPortToTest, ((ZoneEdge) edge).getTarget());
     }
     
     @Override
     public boolean acceptsTarget(Object edge, Object portToTest) {
         return acceptEdge(((ZoneEdge) edge).getSource(), portToTest);
     }
 
     // Rejects the edge when the node groups can not be zoned together, when the
     // masters are not matched (online) or not unconfigured (offline), when a port
     // already has more than one edge, or when online zone numbers differ.
     private boolean acceptEdge(Object srcPortToTest, Object trgPortToTest) {
    	 // Assumes every port's parent is a NodeGroupGraphCell. Any other type throws
    	 // ClassCastException.
    	 DefaultPort curSourcePort = ((DefaultPort) srcPortToTest);
    	 DefaultPort curTargetPort = ((DefaultPort) trgPortToTest);

         // Casting null is legal in Java, so a missing end reaches this test and the edge is
         // refused.
         if (curSourcePort == null || curTargetPort == null) {
        	 return false;
         }

         NodeGroupBase srcNodeGroup = ((NodeGroupGraphCell)curSourcePort.getParent()).getNodeGroup();
         NodeGroupBase trgNodeGroup = ((NodeGroupGraphCell)curTargetPort.getParent()).getNodeGroup();
         // The grouping test runs before any edge counts, so incompatible node types are always
         // refused, even between free ports.
         if (!srcNodeGroup.canGroupWith(trgNodeGroup)) {
 			String msg = "These two types of nodes can not be grouped/zoned together.";
 			JOptionPane.showMessageDialog(null, msg, Messages.getString("BacsGraphModel.3"), JOptionPane.INFORMATION_MESSAGE);
 			return false;
         }
         
         // A source port with no edges is accepted after the grouping test alone. The mode,
         // edge-count and zone checks below apply only when both ports already carry edges.
         if (curSourcePort.getEdges().size() == 0) {
        	 return true;
         }
         curSourcePort.getEdges();
         Set curSourcePortsEdges = curSourcePort.getEdges();
         // The zone number is read from whichever edge the set yields first. Ports with more than
         // one edge are refused further down.
         ZoneEdge  curSourceZoneEdge = (ZoneEdge) (curSourcePortsEdges.toArray())[0];
         int curSourceZoneNumber = curSourceZoneEdge.getZoneNumber();
         
         Set curTargetPortsEdges = curTargetPort.getEdges();
         // A free target is likewise accepted without the later checks.
         if (curTargetPortsEdges.size() == 0) {
        	 return true;
         }
         Object[] curTargetPortsEdgesOa = curTargetPortsEdges.toArray();
         ZoneEdge  curTargetZoneEdge = null;
         int curTargetZoneNumber = -2;
         if (curTargetPortsEdgesOa.length > 0)
         {
        	 curTargetZoneEdge = (ZoneEdge) curTargetPortsEdgesOa[0];
        	 curTargetZoneNumber = curTargetZoneEdge.getZoneNumber();
         }
        
		NodeGroupGraphCell nggcToSrc = ((NodeGroupGraphCell)curSourcePort.getParent());
		NodeGroupGraphCell nggcToTrg = ((NodeGroupGraphCell)curTargetPort.getParent());
		NodeGroupBase ngTrg = null;
		NodeGroupBase ngSrc = null;
		// The group objects come from getGroupObject, separate from the getNodeGroup values used
		// for the grouping test. A null group object fails the online test.
		if(nggcToTrg != null) {
			ngTrg = nggcToTrg.getGroupObject();
		}
		if(nggcToSrc != null) {
			ngSrc = nggcToSrc.getGroupObject();
		}
		
         // Online both groups must be matched; offline both must be unconfigured
        if(Workspace.workspace.ixsOnline() && (ngTrg == null || ngSrc == null || !nggcToTrg.getGroupObject().isMatched() || !nggcToSrc.getGroupObject().isMatched())) {
			String msg = Messages.getString("BacsGraphModel.4") + "\r\n" +
					Messages.getString("BacsGraphModel.6") + ":\r\n" +
					Messages.getString("BacsGraphModel.8") + "\r\n" +
					Messages.getString("BacsGraphModel.10");
			JOptionPane.showMessageDialog(null, msg, Messages.getString("BacsGraphModel.11"), JOptionPane.INFORMATION_MESSAGE);
			return false;
        } else if(!Workspace.workspace.ixsOnline() && (!nggcToTrg.getGroupObject().isUnconfigured() || !nggcToSrc.getGroupObject().isUnconfigured()) ) {
			String msg = Messages.getString("BacsGraphModel.12");
			JOptionPane.showMessageDialog(null, msg, Messages.getString("BacsGraphModel.13"), JOptionPane.INFORMATION_MESSAGE);
        	return false;
        }
  
         // Only allow ports with at most one edge each
         if(curSourcePortsEdges.size() > 1 || curTargetPortsEdges.size() > 1) {
 			// Before the new link, each port may already hold at most one edge. A port carrying
 			// two or more is refused.
 			String msg = Messages.getString("BacsGraphModel.14") + "\r\n" +
 					Messages.getString("BacsGraphModel.16") + "\r\n" +
 					Messages.getString("BacsGraphModel.18") + ":\r\n" +
 					Messages.getString("BacsGraphModel.20") + "\r\n" +
 					Messages.getString("BacsGraphModel.22");
			JOptionPane.showMessageDialog(null, msg, Messages.getString("BacsGraphModel.23"), JOptionPane.INFORMATION_MESSAGE);
         	return false;
         }
    	 
         // Online, differing non-zero zone numbers are rejected
         if(curSourceZoneNumber == curTargetZoneNumber || curSourceZoneEdge.getZoneNumber() == 0 || curTargetZoneEdge.getZoneNumber() == 0) {
        	 // Equal zones, or zone 0 on either side, are accepted. For example, source 3 with
        	 // target 3 or 0 passes, while source 3 with target 5 is refused online and accepted
        	 // offline by falling through to the final return.
        	 return true;
         } else {
    		if(Workspace.workspace.ixsOnline()) {
 				String msg = Messages.getString("BacsGraphModel.24") + "\r\n" +
 						Messages.getString("BacsGraphModel.26");
				JOptionPane.showMessageDialog(null, msg, Messages.getString("BacsGraphModel.27"), JOptionPane.INFORMATION_MESSAGE);
    			return false;
    		}
         }
        return true;
    }
}
