package za.co.tellalix.bacs.net.mlm;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharXmlSerializer;

/**
 * Pairs one host fan coil node (type code 4) with an optional wall stat node (type code 5) on one
 * channel.
 */
public class FanCoilNodeGroup extends NodeGroupBase
{
  private LharLogger logger = new LharLogger(FanCoilNodeGroup.class);
  private static final long serialVersionUID = 4586899527854703781L;
  private FanCoilWallStatNode fanCoilWallStatNode=null;
  private String fanCoilWallStatNodeSerial;
  private boolean master;

  public FanCoilNodeGroup()
  {
    
  }
  
  public FanCoilNodeGroup(int channelNo, int groupId,  FanCoilNode dn)
  {
    super(channelNo, groupId,  dn);
  }

  public synchronized FanCoilWallStatNode gextFanCoilWallStatNode()
  {
    return fanCoilWallStatNode;
  }


  private void setGroupId(int pGroupId)
  {
    groupId = pGroupId;
  }

  public synchronized void sextFanCoilNode(FanCoilNode pDiffuserNode)
  {
    hostNode = pDiffuserNode;
  }

  public synchronized void sextFanCoilWallStatNode(FanCoilWallStatNode pWallStatNode)
  {
    fanCoilWallStatNode = pWallStatNode;
  }



  /**
   * Requires a host node. A node is a member only if the host is on this group's channel and its
   * id matches the member of the same type code; any other type code, or a type 5 node with no
   * wall stat attached, gives false.
   */
  public synchronized boolean isMember(Node pNode)
  {
    if (hostNode.getChannelNumber() == channelNo)
    {
      switch (pNode.getTypeCode())
      {
        case 4:
          if (hostNode.getId() == pNode.getId())
          {
            return true;
          }
          return false;
        case 5:
          if (fanCoilWallStatNode != null)
          {
            if (fanCoilWallStatNode.getId() == pNode.getId())
            {
              return true;
            }
            return false;
          }
          return false;
      }
      return false;
    }
    return false;
  }
  
  /**
   * Returns a node contained in the group, or null if such a node is not part of the group.
   * 
   * @param typeCode The node type code whose node will be retrieved.
   * @return Returns a node contained in the group, or null if such a node is not part of the group.
   */
  public synchronized Node getNode(int typeCode)
  {
    switch (typeCode)
    {
      case 4: 
        return hostNode;
      case 5: 
        return fanCoilWallStatNode;
    }
    return null;
  }

  /**
   * Removes all of the elements from this group.
   */
  public synchronized void reset()
  {
    // A group id of -1 marks the group as emptied.
    sextFanCoilNode(null);
    sextFanCoilWallStatNode(null);
    setGroupId(-1);
  }
  
  /**
   * The wall stat is checked last, so a measuring wall stat gives 5 even when the host is also a
   * temperature node; neither gives -1.
   */
  public synchronized int getSenseType()
  {
    // TemperatureNode
    int ret_sensetype = -1;
    FanCoilNode an = (FanCoilNode) gextHostNode();
    if (an.isTemperatureNode())
    {
      ret_sensetype = 4;
    }
    FanCoilWallStatNode wn = gextFanCoilWallStatNode();
    if (wn != null && wn.isMeasureEnabled())
    {
      ret_sensetype = 5;
    }
    return ret_sensetype;
  }

  public FanCoilNode gextFanCoilNode()
  {
    return (FanCoilNode) hostNode;
  }


  /**
   * Unlike getSenseType, the host wins here: a temperature host is returned even when the wall
   * stat also measures.
   */
  public synchronized MasterCapableNodeInterface gextMasterTempNode()
  {
    // TemperatureNode
    FanCoilNode an = (FanCoilNode) gextHostNode();
    if (an.isTemperatureNode())
    {
      return an;
    }
    FanCoilWallStatNode wn = gextFanCoilWallStatNode();
    if (wn != null && wn.isMeasureEnabled())
    {
      return wn;
    }
    return null;
  }

  /**
   * The wall stat overrides the host, but reports 7 rather than its type code 5; neither enabled
   * gives -1.
   */
  public synchronized int getSpType()
  {
    // TemperatureNode
    int ret_sptype = -1;
    if (gextFanCoilNode().isSpEnabled())
    {
      ret_sptype = 4;
    }
    if (gextFanCoilWallStatNode() != null && gextFanCoilWallStatNode().isSpEnabled())
    {
      ret_sptype = 7;
    }
    return ret_sptype;
  }  


  /* ---------------- Serial numbers for persistence ------------------------ */

  /**
   * Returns the serial string of the fan coil node in the group.
   * 
   * @return Returns the serial string of the fan coil node in the group.
   */
  public String getFanCoilNodeSerial()
  {
    // The live node's serial is preferred; the stored string (set through the JAXB setter) is used
    // only when no node is attached.
    if(hostNode != null)
    {
      return hostNode.getSerialNumber();
    }
    else
    {
      return hostNodeSerial;
    }
  }

  /**
   * Sets the serial string for the fan coil node in the group to the given value.
   * 
   * @param diffuserNodeSerial the serial string of the fan coil node in the group.
   */
  @XmlElement(required=true)
  private void setFanCoilNodeSerial(String diffuserNodeSerial)
  {
    hostNodeSerial = diffuserNodeSerial;
  }

  public String getFanCoilWallStatNodeSerial()
  {
    if (fanCoilWallStatNode != null)
    {
      return fanCoilWallStatNode.getSerialNumber();
    }
    else
    {
      return fanCoilWallStatNodeSerial;
    }
  }

  /**
   * Sets the serial string for the wall station node in the group to the given value.
   * 
   * @param wallStatNodeSerial the serial string of the wall station node in the group.
   */
  @XmlElement(required=true)
  private void setFanCoilWallStatNodeSerial(String wallStatNodeSerial)
  {
    fanCoilWallStatNodeSerial = wallStatNodeSerial;
  }


  /**
   * Builds a group with host id 1, loop 0 and no wall stat; the group id is taken from the new
   * node's id.
   */
  public static FanCoilNodeGroup createUnconfiguredNodeGroup(int ch, String serial)
  {
    FanCoilNode dn = new FanCoilNode(ch, 1, new int[0]);
    dn.setHostId(1);
    dn.setLoopNo(0);
    dn.setSerialNo(serial);
    dn.getSerialNumber();
    FanCoilNodeGroup ng = new FanCoilNodeGroup(ch, dn.getId(), dn);
    ng.sextFanCoilNode(dn);
    return ng;
  }


  /**
   * Deep copy made by XML round trip in memory, so only state exposed to JAXB is carried over.
   * Returns null if serialisation fails.
   */
  public FanCoilNodeGroup clone(String tempSaveLocationFullFileName)
  {
    FanCoilNodeGroup clone;
    try
    {
      clone = LharXmlSerializer.cloneUsingMemory(FanCoilNodeGroup.class, this);
      return clone;
    } catch (JAXBException | IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }


  /**
   * Requires a host node. Host first, then wall stat; an empty list if neither holds settings.
   */
  public ArrayList<Node> getTempSettingsNodes()
  {
    // TemperatureNode
    ArrayList<Node> tns = new ArrayList<Node>();
    if (gextFanCoilNode().isSettingsNode())
    {
      tns.add(gextFanCoilNode());
    }
    if (fanCoilWallStatNode != null && fanCoilWallStatNode.isSettingsNode())
    {
      tns.add(fanCoilWallStatNode);
    }
    return tns;
  }


  /**
   * Absent nodes count as active; the group is inactive only if an attached node reports inactive.
   */
  public boolean isActive()
  {
    FanCoilNode dn = gextFanCoilNode();
    if (dn != null && dn.isActive() == false)
    {
      return false;
    }

    FanCoilWallStatNode wn = gextFanCoilWallStatNode();
    if (wn != null && wn.isActive() == false)
    {
      return false;
    }
    
    return true;
  }


  public String getOverrideInfoString()
  {
    String msg = "";

    FanCoilNode dn = gextFanCoilNode();
    MasterCapableNodeInterface tn = gextMasterTempNode();

    // With both flags fixed to true, a master temperature node plus either manual mode gives
    // "BMS"; otherwise the result stays empty.
    if (tn != null)
    {
      boolean manualEnabled = dn.isHeaterManualMode()||dn.isMotorManualMode();
      boolean ctrlOverrideEnable = true;
      boolean anBmsCmdSet = true;
      if (manualEnabled && ctrlOverrideEnable && anBmsCmdSet)
      {
        msg = "BMS";
      }
      else if (manualEnabled && anBmsCmdSet == false)
      {
        msg = "Manual";
      }
    }
    return msg;
  }


  @Override
  public Node gextNodeAtLevel(int level)
  {
    switch(level)
    {
      // Only level 1 is populated; every other level gives null.
      case 1: return gextFanCoilWallStatNode();   
    }
    return null;
  }

  @Override
  public int gextNodeLevelCount()
  {
    return 4;
  }


  @Override
  public boolean canGroupWith(NodeGroupBase ngb)
  {
    // Exact class match, so subclasses of this group do not group with it.
    if(ngb.getClass().equals(this.getClass()))
    {
      return true;
    }
    return false;
  }


  public boolean isGradaSetpointNodeGroup()
  {
    return false;
  }

  @Override
  public MasterCapableNodeInterface getSetPointNode()
  {
    MasterCapableNodeInterface tns = null;

    // Same precedence as getSpType: an enabled wall stat replaces the host.
    if (gextFanCoilNode().isSpEnabled())
    {
      tns =  gextFanCoilNode();
    }
    if (fanCoilWallStatNode != null && fanCoilWallStatNode.isSpEnabled())
    {
      tns = fanCoilWallStatNode;
    }
    return tns;
  }

  @Override
  public void setMaster(boolean b)
  {
    this.master = b;
  }

  @Override
  public boolean isMaster()
  {
    return this.master;
  }

  @Override
  public MasterCapableNodeInterface getFirstTempNode()
  {
    // Throws ClassCastException if the host node does not implement MasterCapableNodeInterface.
    return (MasterCapableNodeInterface) this.hostNode;
  }

  @Override
  public MasterCapableNodeInterface getSecondTempNode()
  {
    return this.fanCoilWallStatNode;
  }

  @Override
  public boolean isTempNodeInterface()
  {
    return true;
  }
  
}
