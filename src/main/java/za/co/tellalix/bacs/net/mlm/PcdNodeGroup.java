/*
 * Groups exactly one PcdNode, held as hostNode, and nothing else. Membership, lookup and contains
 * only recognise type code 9 and compare against that host. The group always reports itself as
 * master, exposes only level 0 and refuses to group with any other group.
 * createUnconfiguredNodeGroup builds a new node and group together, reset() clears the host and
 * the group id, and clone() copies the group through in-memory XML serialization.
 */
package za.co.tellalix.bacs.net.mlm;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharXmlSerializer;

public class PcdNodeGroup extends NodeGroupBase
{
	private LharLogger logger = new LharLogger(PcdNodeGroup.class);
	private static final long serialVersionUID = 4586899527854703781L;

	public PcdNodeGroup()
	{
		super();
	}

	public PcdNodeGroup(int channelNo, int groupId, PcdNode pcdNode)
	{
		super(channelNo, groupId, pcdNode);
	}

	@Override
	public synchronized String toString()
	{
		return "";
	}

	public synchronized PcdNode gextPcdNode()
	{
		// Returns null after reset().
		return (PcdNode)hostNode;
	}

	private void setGroupId(int pGroupId)
	{
		groupId = pGroupId;
	}

	@Override
	public synchronized boolean isMember(Node pNode)
	{
		// Requires hostNode to be non-null; the channel is checked before the type code.
		if (hostNode.getChannelNumber() != channelNo)
		{
			return false;
		}
		else
		{
			switch (pNode.getTypeCode())
			{
				case 9:
				{
					// Only the id is compared; the serial number is not checked.
					if (hostNode.getId() == pNode.getId())
						return true;
					else
						return false;
				}
				default:
				{
					return false;
				}
			}
		}
	}

	@Override
	public synchronized Node getNode(int typeCode)
	{
		Node result = null;
		switch (typeCode)
		{
			case 9:
			{
				// Returns the host even when it is null after reset().
				result = hostNode;
				break;
			}
			default:
			{
				break; //nothing to return
			}
		}
		return result;
	}

	@Override
	public synchronized int getLoopNumber()
	{
		return loopNumber;
	}

	@Override
	public synchronized void setZoneLoop(int zoneLoop)
	{
		loopNumber = zoneLoop;
	}

	@Override
	public synchronized int getZoneId()
	{
        return zoneId;
    }

    @Override
    public void setZone(int zn)
    {
        zoneId = zn;
    }

	public static PcdNodeGroup createUnconfiguredNodeGroup(int channel, String serial)
	{
		// The new node always gets id 1, host id 1 and loop 0, with the given serial.
		PcdNode pcdNode = new PcdNode(channel, 1, new int[]{});
		pcdNode.setHostId(1);
		pcdNode.setLoopNo(0);
		pcdNode.setSerialNo(serial);

		String val = pcdNode.getSerialNumber();
		// The serial must be numeric, or parseInt throws NumberFormatException.
		int s = Integer.parseInt(val);
		s++;

		PcdNodeGroup nodeGroup =  new PcdNodeGroup(channel, pcdNode.getId(), pcdNode);

		nodeGroup.sextPcdNode(pcdNode);

		return nodeGroup;
	}

	public PcdNodeGroup clone(String tempSaveLocationFullFileName)
	{
		try
		{
			// A deep copy made by serializing to XML in memory; on failure the stack trace is
			// printed and null is returned.
			PcdNodeGroup clone = LharXmlSerializer.cloneUsingMemory(PcdNodeGroup.class, this);
			return clone;
		}
		catch (JAXBException | IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public ArrayList<Node> getNodes()
	{
		ArrayList<Node> nodes = new ArrayList<Node>();

		// The list holds one element, which is null after reset().
		nodes.add(hostNode);

		return nodes;
	}

	@Override
	public boolean contains(String serialNumber, int typeCode)
	{
		if(hostNode==null)
			return false;

		switch (typeCode)
		{
			case 9:
			{
				// Matched by serial only; any type code other than 9 gives false.
				return hostNode.getSerialNumber().equals(serialNumber);
			}
		}

		return false;
	}

	@Override
	public boolean isActive()
	{
		PcdNode dn = gextPcdNode();
		// True when there is no node; only an existing inactive node makes the group inactive.
		if(dn!=null && dn.isActive()==false)
			return false;

		return true;
	}

	public synchronized void sextPcdNode(PcdNode pcdNode)
    {
        hostNode = pcdNode;
    }

	@Override
	public synchronized void reset()
	{
		sextPcdNode(null);
		// -1 marks the group as having no id after reset.
		setGroupId(-1);
	}

	@Override
	public Node gextNodeAtLevel(int level)
	{
		if(level==0)
		{
			return gextHostNode();
		}
		return null;
	}

	@Override
	public int gextNodeLevelCount()
	{
		// Returns 0 even though gextNodeAtLevel(0) returns the host.
		return 0;
	}

	@Override
	public int getSenseType()
	{
		return 9;
	}

	@Override
	public int getSpType()
	{
		return 9;
	}
	
	@Override
	public boolean canGroupWith(NodeGroupBase ngb)
	{
		return false;
	}

	@Override
	public MasterCapableNodeInterface getSetPointNode()
	{
		return gextPcdNode();
	}

	@Override
	public boolean isMaster()
	{
		return true;
	}

	/**
	 * Ignored, since isMaster() always returns true.
	 */
	@Override
	public void setMaster(boolean isMaster)
	{
	}

	@Override
	public MasterCapableNodeInterface getFirstTempNode()
	{
		return null;
	}

	@Override
	public MasterCapableNodeInterface getSecondTempNode()
	{
		return null;
	}

	@Override
	public boolean isTempNodeInterface()
	{
		return false;
	}
}
