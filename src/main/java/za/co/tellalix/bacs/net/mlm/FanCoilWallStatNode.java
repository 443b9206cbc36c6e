/*
 * Models a fan coil wall thermostat node, holding two process data objects, FanCoilPdo1 and
 * FanCoilPdo2, built over the node's SDO list. Incoming data goes to update, which lets the Node
 * base handle it first and, if it is not handled, copies a matching FanCoilPdo1 or FanCoilPdo2
 * into the held object. Most getters read straight from those two objects, so they reflect the
 * last accepted update. Type code 5 and host type code 4 are the values FanCoilNodeGroup checks in
 * isMember and getNode.
 */
package za.co.tellalix.bacs.net.mlm;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.FanCoilPdo1;
import za.co.tellalix.bacs.net.data.FanCoilPdo2;
import za.co.tellalix.bacs.net.data.Pdo;
import za.co.tellalix.bacs.net.data.RealField;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.Ref;

public class FanCoilWallStatNode extends Node implements MasterCapableNodeInterface
{
  private static final long serialVersionUID = 2148481987949334896L;
  public static final Color colorControl = new Color(214, 217, 223);


  /**
   * The no-argument constructor leaves both process data objects null, so getters that read them
   * throw until they are set.
   */
  @XmlElement(required = true)
  protected FanCoilPdo1 fancoilPdo1;

  @XmlElement(required = true)
  protected FanCoilPdo2 fancoilPdo2;


  /**
   * Creates an instance of the wall stat node.
   */
  public FanCoilWallStatNode()
  {
  }

  public FanCoilWallStatNode(int channelId, int pNodeId, int[] pData)
  {
    super(channelId, pNodeId, pData);
    // Both objects are built over the SDO list that super has just set up, so they must be created
    // after the super call.
    fancoilPdo1 = new FanCoilPdo1(this.getSdoList());
    fancoilPdo2 = new FanCoilPdo2(this.getSdoList());
  }

  /**
   * Creates a wall stat node with no initial data.
   * @param channelNo
   * @param id
   */
  public FanCoilWallStatNode(int channelNo, int id)
  {
    this(channelNo, id, new int[0]);
  }

  /**
   * Builds a new array on each call, so a caller may change the returned 17 SDO indices without
   * affecting later calls.
   */
  public int[] getSdosToQ()
  {
    int[] sdoIds = new int[]
    {  
       0x01, 0x02, 0x03, 0x04, 0x0B, 0x0D, 0x18, 0x19, 0x28, 0x29,
       0x2A, 0x2B, 0x2C, 0x2D, 0x2E, 0x2F, 0x32 
    };
    return sdoIds;
  }

  
  public List<NetworkCompareMessage> compareSerializable(Serializable obj)
  {
    List<NetworkCompareMessage> msgs = null;

    //Not Used
    
    return msgs;
  }  


  @Override
  public <T> T getFieldValueForNonMappedPdoData(String name)
  {
    // A return of -1 means no unmapped field has that name; pdo1 is searched first, so it wins if
    // both hold the name, and null comes back if neither does.
    int dfPdo1 = fancoilPdo1.getFieldByNameAndIsNotMappedToSdo(name);
    if(dfPdo1!=-1)
    {
      return fancoilPdo1.getFieldValueAtIndex(dfPdo1);
    }

    int dfPdo2 = fancoilPdo2.getFieldByNameAndIsNotMappedToSdo(name);
    if(dfPdo2!=-1)
    {
      return fancoilPdo2.getFieldValueAtIndex(dfPdo2);
    }
    
    return null;
  }

  /**
   * If the base class handles the data, this returns true without touching hadNewPdoData.
   * Otherwise only FanCoilPdo1 and FanCoilPdo2 are accepted, and hadNewPdoData must then be
   * non-null. Any other data returns false.
   */
  public synchronized boolean update(DataObject data, DataObjectState dataObjectState, Ref<Boolean> hadNewPdoData)
  {
    //Let the super try and do it first
    boolean ret = super.update(data, dataObjectState, null);
    if(!ret)
    {
      //Now check the extra pdo's
      if(data instanceof Pdo)
      {
        Pdo curPdo = (Pdo) data;
        // The loop number is taken from any Pdo, even one that the checks below do not accept.
        this.setLoopNo(curPdo.getLoopNo());
       }
       Pdo curWorkingPdo = null;
       if(data instanceof FanCoilPdo1)
       {
         curWorkingPdo = fancoilPdo1;
       }
       else if(data instanceof FanCoilPdo2)
       {
         curWorkingPdo = fancoilPdo2;
       }
       if(curWorkingPdo!=null)
       {
         // Compares the held copy with the incoming one, so an identical resend sets the flag
         // false and fires no event.
         boolean hasNewValue = !curWorkingPdo.equals(data);
         hadNewPdoData.set(hasNewValue);
         // The event fires before copyFieldValues, so listeners reading this node's getters during
         // the event still see the old values.
         if(hasNewValue)
         {
           //Fire the pdo data changed
           this.fireNodeUpdateDataObjectChanged(data, dataObjectState, -1);
         }
         //Update the pdo
         curWorkingPdo.copyFieldValues(data);
         ret = true;
       }
     }
     return ret;
  }  

  
  public double getMeasurement()
  {
    return fancoilPdo1.getTemperature();
  }
  
  public double getChangeOverCold()
  {
    return fancoilPdo1.getChangeOverCold();
  }
  
  public double getChangeOverHot()
  {
    // Unlike the cold changeover value, the hot one comes from pdo2.
    return fancoilPdo2.geChangeOverHot();
  }
  
  public double getSetpoint()
  {
    return fancoilPdo1.getSetpoint();
  }

  public boolean isTemperatureInputInUse()
  {
    return fancoilPdo1.isTemperatureInputInUse();
  }
  
  public boolean isChangeOverInputInUse()
  {
    return fancoilPdo1.isChangeOverInputInUse();  
  }
  
  public boolean isSetpointInputInUse()
  {
    return fancoilPdo1.isSetpointInputInUse();
  }
  
  public boolean isBackOffBandInUse()
  {
    return fancoilPdo1.isBackOffBandInUse();
  }
  
  public boolean isReHeatOffInUse()
  {
    return fancoilPdo1.isReHeatOffInUse();
  }
  
  public boolean isFahrenheitOnInUse()
  {
    return fancoilPdo1.isFahrenheitOnInUse();
  }
  
  public boolean isNewFormatInUse()
  {
    return fancoilPdo1.isNewFormatInUse();
  }
  
  /**
   * Reads the same flag as isBackOffBandInUse.
   */
  public boolean isBackoffBandNode()
  {
    return fancoilPdo1.isBackOffBandInUse();
  }
  
  /**
   * These overrides map the MasterCapableNodeInterface queries onto the input-in-use flags held in
   * pdo1.
   */
  @Override
  public boolean isCoEnabled()
  {
    return fancoilPdo1.isChangeOverInputInUse();
  }
  
  @Override
  public boolean isSpEnabled()
  {
    return fancoilPdo1.isSetpointInputInUse();
  }
  
  @Override
  public boolean isMeasureEnabled()
  {
    return fancoilPdo1.isTemperatureInputInUse();
  }
  
  @Override
  public boolean isCntrlOverrideEnabled()
  {
    // Always false, so this term never makes isSettingsNode true, and getOverrideInfoString in the
    // group does not depend on it.
    return false;
  }
  
  public boolean isCntrlOverrideOccupancyMode()
  {
    return false;
  }  
  
  public FanCoilPdo2.OperationStatus getOperationStatus()  
  {
    FanCoilPdo2.OperationStatus os = fancoilPdo2.getOperationStatus();
    return os;
  }
  
  public FanCoilPdo2.RelaysFanSpeed getRelayFanSpeed()  
  {
    FanCoilPdo2.RelaysFanSpeed erfs = fancoilPdo2.getRelayFanSpeed();
    return erfs;
  }

  public String getRelayFanSpeedStr()  
  {
    FanCoilPdo2.RelaysFanSpeed erfs = fancoilPdo2.getRelayFanSpeed();
    String str = erfs.toString();
    // Splits the text before each uppercase letter and swaps the first two parts, so LowSpeed
    // becomes Speed Low; a third part would be dropped, and a single word is returned as it is.
    String r[] = str.split("(?=\\p{Upper})");
    if(r.length>1)
    {
      return r[1] + " " + r[0];  
    }
    else
    {
      return r[0];  
    }
  }

  
  public int getRelayFanSpeedPerc()  
  {
    FanCoilPdo2.RelaysFanSpeed rfs = this.getRelayFanSpeed();
    int perc = getRelayFanSpeedPerc(rfs);
    return perc;
  }  
  
  /**
   * LowSpeed gives 33, MediumSpeed 67 and HighSpeed 100, while any other constant gives 0; a null
   * argument throws NullPointerException when the switch runs.
   */
  public static int getRelayFanSpeedPerc(FanCoilPdo2.RelaysFanSpeed relayFanSpeed)  
  {
    int percValue = 0;
    switch(relayFanSpeed)
    {
      case LowSpeed:
        percValue = 33;
        break;
      case MediumSpeed:
        percValue = 67;
        break;
      case HighSpeed:
        percValue = 100;
        break;
    }
    return percValue;
  }  
  
  
  public FanCoilPdo2.ControlMode getCurrentControlMode()  
  {
    return fancoilPdo2.getCurrentControlMode();
  }
  
  public FanCoilPdo2.ControlMode getModeWhenUnOccupied() 
  {
    return fancoilPdo2.getModeWhenUnOccupied();
  }
  
  public FanCoilPdo2.ControlMode getModeWhenAux()  
  {
    return fancoilPdo2.getModeWhenAirAux();
  }
  
  public boolean isHeaterRelayOn()  
  {
    return fancoilPdo2.isHeaterRelayOn();
  }
  
  public int getColdValvePerc()  
  {
    return fancoilPdo2.getColdValvePerc();
  }
  
  public boolean isColdValveOn()  
  {
    return fancoilPdo2.isColdAcOn();
  }
  
  public int getHotValvePerc()  
  {
    return fancoilPdo2.getHotValvePerc();
  }
  
  public boolean isHotValveOn()  
  {
    return fancoilPdo2.isHotAcOn();
  }
  
  public int getFanSpeedPerc()  
  {
    return fancoilPdo2.getFanSpeedPerc();
  }
  
  public boolean isUnOccupied()  
  {
    return fancoilPdo2.isUnOccupied();
  }

  public boolean isAux()  
  {
    return fancoilPdo2.isAux();
  }
  
  public boolean isModeInUse()  
  {
    return fancoilPdo2.isModeInUse();
  }
  
  public boolean isOccupancyModeInUse()  
  {
    return fancoilPdo2.isOccupancyModeInUse();
  }
  
  public boolean isAuxModeInUse()  
  {
    return fancoilPdo2.isAuxModeInUse();
  }
  
  public boolean isFanSpeedInUse()  
  {
    return fancoilPdo2.isFanSpeedInUse();
  }
  
  public String getMeasurementUnit()
  {
    // Assumes SDO 0x0A exists and that its field 1 is a RealField; otherwise the lookup or cast
    // fails.
    Sdo sdo = this.getSdoList().getSdoByIndex(0x0A);
    RealField rf = (RealField) sdo.getFieldByIndex(1);
    return rf.getData().gextUnit();
  }
  
  public boolean isSettingsNode()
  {
    String serial = getSerialNumber();
    boolean istemp = isMeasureEnabled();
    boolean isSp = isSpEnabled();
    boolean isCo = isCoEnabled();
    boolean isBo = isBackoffBandNode();
    boolean isCtrlO = isCntrlOverrideEnabled();
    
    // The override occupancy mode is only logged and does not take part in the decision below.
    logger.writeInfo(serial+" "+istemp+" "+isSp+" "+ isCo+" "+ isBo+" "+ isCtrlO+"||"+isCntrlOverrideOccupancyMode());
    
    // The node counts as a settings node when any one of the five flags is set;
    // FanCoilNodeGroup.getTempSettingsNodes uses this to decide which nodes to list.
    if ( istemp || isSp || isCo || isBo  || isCtrlO)
    {
      return true; 
    }
    return false;
  }

  public boolean isOverride()
  {
     if(fancoilPdo2.getOperationStatus()==FanCoilPdo2.OperationStatus.Override)
     {
       return true;
     }
     return false;
  }

  public String getOverridStr()
  {
    String str = "";
    // Modes not listed here give an empty string.
    switch(fancoilPdo2.getCurrentControlMode())
    {
      case Off:
        str = FanCoilPdo2.ControlMode.Off+"";
        break;
      case FanOnly:
        str = "Man Valve";
        break;
      case AutoFanAutoTemp:
        str = "Auto";
        break;
      case ManualFanAutoTemp:
        str = "Man Fan";
        break;
    }
    return str;
  }
  
  public boolean isRemoteStat()
  {
    return false;
  }
  
  @Override
  public int getTypeCode()
  {
    // FanCoilNodeGroup.isMember and getNode pick out the wall stat node by this 5.
    return 0x05;
  }

  @Override
  public int getHostTypeCode()
  {
    // Matches the 4 that FanCoilNodeGroup uses for its fan coil host node.
    return 0x04;
  }
  
}
