/*
 * Plain holder of three public, initially empty lists of diffuser node groups, kept as master,
 * slave and setpoint lists that callers fill directly.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.List;

public class ZoneNodeGroups {
	
	public List<DiffuserNodeGroup> masterNodeGroups = new ArrayList<DiffuserNodeGroup>();
	public List<DiffuserNodeGroup> slaveNodeGroups = new ArrayList<DiffuserNodeGroup>();
	public List<DiffuserNodeGroup> setpointNodeGroups = new ArrayList<DiffuserNodeGroup>();

}
