/*
 * Groups a zone's node groups into three public lists (master, slave and setpoint), each starting
 * empty and filled or read directly by callers.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.List;

public class ZoneNodeGroups {
    public List<NodeGroupBase> masterNodeGroups;
    public List<NodeGroupBase> slaveNodeGroups;
    public List<NodeGroupBase> setpointNodeGroups;

    public ZoneNodeGroups() {
        masterNodeGroups = new ArrayList<NodeGroupBase>();
        slaveNodeGroups = new ArrayList<NodeGroupBase>();
        setpointNodeGroups = new ArrayList<NodeGroupBase>();
    }
}
