/*
 * A JGraph port for a node group cell that treats every attached edge as a ZoneEdge. Callers can
 * find an edge with matching zone numbers, copy the edges into a typed list, or check whether
 * deleting a set of edges would leave the port with none.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.util.ArrayList;
import java.util.List;

import org.jgraph.graph.DefaultPort;

public class NodeGroupPort extends DefaultPort {

    public NodeGroupPort(Object obj) {
        super(obj);
    }

    /**
     * Returns the first attached edge whose zone numbers match the given edge's, or null if none
     * match; any attached edge that is not a ZoneEdge fails the cast.
     */
    public ZoneEdge getZoneEdge(ZoneEdge zoneEdgeToMatch) {
        for (Object obj : getEdges().toArray()) {
            ZoneEdge zoneEdge = (ZoneEdge)obj;
            if (zoneEdge.equalsZoneNumbers(zoneEdgeToMatch)) {
                return zoneEdge;
            }
        }
        return null;
    }

    public ArrayList<ZoneEdge> getAttachedEdges() {
        Object[] rawAttachedEdges = getEdges().toArray();
        ArrayList<ZoneEdge> attachedEdges = new ArrayList<ZoneEdge>();
        for (Object o : rawAttachedEdges) {
            attachedEdges.add((ZoneEdge)o);
        }
        return attachedEdges;
    }

    /**
     * Counts attached edges missing from edgesToDelete, matched by equals; a port with no edges at
     * all also gives true, while 3 edges with 2 listed leaves 1 and gives false.
     */
    public boolean willPortContainZeroEdgesAfterDelete(List<ZoneEdge> edgesToDelete) {
        int edgeCount = 0;
        for (Object o : getEdges()) {
            if (!edgesToDelete.contains(o)) {
                edgeCount++;
            }
        }
        if (edgeCount == 0) {
            return true;
        }
        return false;
    }

    /**
     * The parent must be a NodeGroupGraphCell, or the cast throws.
     */
    public NodeGroupGraphCell getNggc() {
        return (NodeGroupGraphCell)getParent();
    }

}
