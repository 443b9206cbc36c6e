/*
 * Represents one network node whose live motor, pressure and button status comes from its PcdPdo2
 * process-data object, while its settings are read from the inherited SDO list by SDO index and
 * field index. The constructor builds pcdPdo2 from that SDO list, and update() copies each
 * incoming PcdPdo2 packet into it, so the PDO-backed getters show the latest packet. Measurement
 * and setpoint are the pressure values from pcdPdo2, and startSave() writes a new loop number into
 * SDO 5 and asks for it to be sent.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.bacs.net.data.BitData;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.PcdPdo2;
import za.co.tellalix.bacs.net.data.Pdo;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.data.flowCoefs.DiffuserInfoCoefTable;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.Ref;

public class PcdNode extends Node implements MasterCapableNodeInterface, DiffuserDamperInterface
{
	private static final long serialVersionUID = -8309294064123678058L;
	/**
	 * Shared by every instance; it starts null and nothing in this class assigns it.
	 */
	public static DiffuserInfoCoefTable diffTypeCoefTable=null;
	/**
	 * Only changed through setSetpoint(); getSetpoint() does not read it and returns the pressure
	 * setpoint instead.
	 */
	private boolean setpoint;

	@XmlElement(required=true)
    private PcdPdo2 pcdPdo2;


	/**
	 * Leaves pcdPdo2 null, so the PDO-backed getters need it filled from the required XML element
	 * before they are called.
	 */
	private PcdNode()
	{
		//empty constructor for JAXB
	}

	public PcdNode(int channelNo, int id, int[] data)
	{
		super(channelNo, id, data);
		// Built after super() so that it receives the SDO list the base constructor prepared.
		pcdPdo2 = new PcdPdo2(this.getSdoList());
	}

	@Override
	public int[] getSdosToQ()
	{
        // The fixed SDO indexes this node type asks to have queued; each call returns a new array.
        return new int[]{ 1, 2, 3, 4, 8, 9, 22, 23, 24, 25, 26, 27 };
	}
        
    public int getMotorGoto()
	{
		// Like the other SDO getters, this unboxes field 1 of one SDO, so a missing SDO, a null
		// value or a non-Integer value throws.
		return (Integer)this.getSdoList().getSdoByIndex(14).getFieldValueAtIndex(1);
	}

	public int getMotorMin()
	{
		return (Integer)this.getSdoList().getSdoByIndex(15).getFieldValueAtIndex(1);
	}

	public int getMotorMax()
	{
		return (Integer)this.getSdoList().getSdoByIndex(16).getFieldValueAtIndex(1);
	}

	public int getMotorPos()
	{
		return pcdPdo2.getMotorPos();
	}
	
	public int getHeatOut()
	{
		return (Integer)this.getSdoList().getSdoByIndex(18).getFieldValueAtIndex(1);
	}

	public boolean isMotorAtMinLimit()
	{
		return pcdPdo2.getMotorAtMinLimit();
	}

	public boolean isMotorAtMaxLimit()
	{
		return pcdPdo2.getMotorAtMaxLimit();
	}

	public boolean isMotorInitializing()
	{
		return pcdPdo2.getMotorInitialising();
	}

	public boolean isMotorStopped()
	{
		return pcdPdo2.getMotorStopped();
	}

	public boolean isMotorMoveToMinLimit()
	{
		return pcdPdo2.getMotorMoveToMinLimit();
	}

	public boolean isMotorMoveToMaxLimit()
	{
		return pcdPdo2.getMotorMoveToMaxLimit();
	}

	public boolean isMotorOverCurrent()
	{
		return pcdPdo2.getMotorOverCurrent();
	}

	public boolean isMotorFault()
	{
		boolean motorFault = pcdPdo2.getMotorFault();
		return motorFault;
	}

	public boolean isIdleMode()
	{
		return pcdPdo2.isIdleMode();
	}

	public boolean isInitializing()
	{
		return pcdPdo2.getMotorInitialising();
	}

	public boolean isLowPressure()
	{
		return pcdPdo2.isLowPressure();
	}
	
	public boolean isButtonPressed()
	{
		return pcdPdo2.getButtonPressed();
	}

	public boolean isMotorManualMode()
	{
		return pcdPdo2.getMotorManualMode();
	}

	public int toInt(boolean value)
	{
		if(value)
			return 1;
		return 0;
	}

	/**
	 * Any non-zero value gives true, e.g. -3 or 2, while toInt() only ever produces 0 or 1.
	 */
	public boolean toBooleanPrimitve(int value)
	{
		if(value == 0)
			return false;
		return true;
	}

	public boolean isSetpoint()
	{
		return setpoint;
	}

	@Override
	public int getDiffuserType()
	{
		// Gives 0 when there is no SDO list, whereas the other readers of SDO 8 have no such guard
		// and throw.
		int result = 0;

		if (getSdoList() != null)
		{
			result = (Integer)this.getSdoList().getSdoByIndex(8).getFieldValueAtIndex(1);
		}

		return result;
	}

	/**
	 * Fields 2, 3 and 4 of SDO 8 hold travel limit, gain and reset rate, next to the diffuser type
	 * in field 1.
	 */
	public int getMotorTravelLimit()
	{
		return (Integer)this.getSdoList().getSdoByIndex(8).getFieldValueAtIndex(2);
	}

	public int getGain()
	{
		return (Integer)this.getSdoList().getSdoByIndex(8).getFieldValueAtIndex(3);
	}

	public int getResetRate()
	{
		return (Integer)this.getSdoList().getSdoByIndex(8).getFieldValueAtIndex(4);
	}

	@Override
	public String getNeckSize()
	{
		return "Unknown";
	}

	public boolean isTypeValid()
	{
		return false;
	}

	public boolean isMinimumFlowControlEnabled()
	{
		// Unboxes field 5 of SDO 35 through the inherited getFieldValue; field 6 gives the maximum
		// flag.
		return (Boolean) this.getFieldValue(35, 5);
	}

	public boolean isMaximumFlowControlEnabled()
	{
		return (Boolean) this.getFieldValue(35, 6);
	}

	@Override
	public List<NetworkCompareMessage> generateCompareListForVerify(Node savedNode)
	{
		// Extends the base list: a motor fault adds an Error entry and over-current adds a
		// Warning, so both can appear.
		List<NetworkCompareMessage> generateCompareListForVerify = super.generateCompareListForVerify(savedNode);

		if (this.isMotorFault())
		{
			generateCompareListForVerify.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Error, Messages.getString("PcdNode.3")));
		}

		if (this.isMotorOverCurrent())
		{
			generateCompareListForVerify.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Warning, Messages.getString("PcdNode.4")));
		}

		return generateCompareListForVerify;
	}

	public double getPressureFromPdo2()
	{
		double pressure = pcdPdo2.getPressure();
		return pressure;
	}

	public double getPressureSetpointFromPdo2()
	{
		double pressure = pcdPdo2.getPressureSetpoint();
		return pressure;
	}

	public String getExtendedDeviceName()
	{
		return (String) this.getSdoList().getSdoByIndex(9).getFieldValueAtIndex(1);
	}
	
	public double getFlow()
	{
		return (Double)this.getSdoList().getSdoByIndex(30).getFieldValueAtIndex(1);
	}

	public String getInlineByPassMode()
	{
	    Sdo byPassModeSdo = this.getSdoList().getSdoByIndex(25);
	    BitData bd = (BitData) byPassModeSdo.getFieldByIndex(1).getData();
	    // The selected option of the bit field, cast to String.
	    String optionValue = (String) bd.gextOptionValue();

	    return optionValue;
	}

	@Override
	public <T> T getFieldValueForNonMappedPdoData(String name)
	{
		// -1 means there is no such field that is not mapped to an SDO; null is returned then, so
		// assigning the result to a primitive would throw.
		int fieldIndex = pcdPdo2.getFieldByNameAndIsNotMappedToSdo(name);
		if(fieldIndex!=-1)
		{
			return pcdPdo2.getFieldValueAtIndex(fieldIndex);
		}
		return null;
	}
	
	@Override
	public synchronized boolean update(DataObject data, DataObjectState dataObjectState, Ref<Boolean> hadNewPdoData)
	{
		// The base class gets a null Ref and so cannot report new data; only this class sets
		// hadNewPdoData.
		boolean ret = super.update(data, dataObjectState, null);
		
		if(!ret)
		{
			Pdo curWorkingPdo = null;
			// Only PcdPdo2 packets are handled here; any other type leaves ret false.
			if(data instanceof PcdPdo2)
			{
				curWorkingPdo = pcdPdo2;
			}
			
			if(curWorkingPdo!=null)
			{
				// Compared before copyFieldValues, because after the copy both would always be
				// equal and no change would ever be seen.
				boolean hasNewValue = !curWorkingPdo.equals(data);
				
				// hadNewPdoData must be non-null whenever a PcdPdo2 reaches this point.
				hadNewPdoData.set(hasNewValue);
				
				if(hasNewValue)
				{
					// Listeners are notified before copyFieldValues() runs; -1 is passed as the
					// index.
					fireNodeUpdateDataObjectChanged(data, dataObjectState, -1);
				}
				
				curWorkingPdo.copyFieldValues(data);
				
				ret = true;
			}
		}

		return ret;
	}

	public void setSetpoint(boolean value)
	{
		setpoint = value;
	}

	@Override
	public void startSave(int newLoopNumber)
	{
		logger.writeInfo();
		// An inactive node gets neither its SDO changed nor a write request.
		if(isActive())
		{
			Sdo sdo = getSdoList().getSdoByIndex(5);
			// The new loop number goes into field 1 of SDO 5, which is then sent as a
			// single-addressed write request.
			sdo.setFieldValueAtIndex(1, newLoopNumber);
			SdoRequest sdoR = new SdoRequest(sdo, true, true);
			this.fireNodeRequestChange(NetworkRequestType.Write, AddrType.Single, sdoR);
		}
	}

	@Override
	public int getTypeCode()
	{
		// 9 is the code that PcdNodeGroup matches in isMember, getNode and contains.
		return 9;
	}

	@Override
	public int getHostTypeCode()
	{
		return 9;
	}

	@Override
	public double getSetpoint()
	{
		// The pressure setpoint from the latest PDO, not the boolean setpoint field.
		return this.getPressureSetpointFromPdo2();
	}

	@Override
	public String getMeasurementUnit()
	{
		// Measurement and setpoint are both taken from the PDO pressure values and reported in
		// pascals.
		return "Pa";
	}

	@Override
	public boolean isSettingsNode()
	{
		return true;
	}

	@Override
	public boolean isMeasureEnabled()
	{
		return true;
	}

	@Override
	public double getMeasurement()
	{
		return this.getPressureFromPdo2();
	}

	@Override
	public boolean isSpEnabled()
	{
		return true;
	}

	@Override
	public boolean isCntrlOverrideEnabled()
	{
		return false;
	}

	@Override
	public boolean isCoEnabled()
	{
		return false;
	}
    
}
