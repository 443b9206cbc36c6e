/*
 * Carries one data-object notification from a source: the channel number, type code and id that
 * address the object, plus the object itself and its state. All fields are set once in the
 * constructor and only read afterwards.
 */
package za.co.tellalix.bacs.net.event;

import java.util.EventObject;

import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;

//******************************************************************************
public class DataObjectEvent extends EventObject
{

//Instance attributes
  private       DataObject              dataObject;
  private       int                     channelNo;      //Channel no
  private       int                     typeCode;
  private       int                     id;
  private       DataObjectState         dataState;        //Data Status
  

//Constructors
  public DataObjectEvent(Object source, int channelNo, int typeCode, int id, DataObject dataObject, DataObjectState dataState)
  {
    super(source);
    this.channelNo = channelNo;
    this.typeCode = typeCode;
    this.id = id;
    this.dataObject = dataObject;

    this.dataState = dataState;    
  }//-----------------------------------------------------------------------------


//Instance methods

  public DataObject getDataObject() 
  {
    return dataObject;
  }

  public int getChannelNo() 
  {
    return channelNo;
  }

  public int getTypeCode() 
  {
    return typeCode;
  }

  public int getId() 
  {
    return id;
  }

  public DataObjectState getDataState()
  {
    return dataState;
  }
  
  /**
   * Two events match when channel number, type code and id are all equal. The data object and
   * state are not compared, so an older and a newer value for the same object count as the same. A
   * null argument throws NullPointerException.
   */
  public boolean isForSameDataObject(DataObjectEvent dataObjectEvent) 
  {
    if (dataObjectEvent.getChannelNo() == channelNo && dataObjectEvent.getTypeCode() == typeCode && dataObjectEvent.getId() == id) 
    {
      return true;
    }
    return false;
  }
}
