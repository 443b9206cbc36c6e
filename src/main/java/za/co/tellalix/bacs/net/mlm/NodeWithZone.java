/*
 * Pairs a node with a zone number and an ignore flag, and builds its filter text from the node's
 * filter string, the zone and the node's full device name.
 */
package za.co.tellalix.bacs.net.mlm;

import za.co.tellalix.tools.FilterString;

public class NodeWithZone implements FilterString
{
    public Node node;
    public int zone;
    public boolean ignore;

    public NodeWithZone(Node node, int zoneFromNode)
    {
        this.node = node;
        this.zone = zoneFromNode;
    }

    @Override
    public String getFilterString()
    {
        return node.getFilterString() + " (Zone=" + zone + ", name=\"" + node.getFullDeviceName() +"\")"; 
    }
}
