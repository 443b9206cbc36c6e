/*
 * Node subtype for a unit with two switches, A and B. It keeps one LightSwitchPdo3 built from the
 * node's SDO list, and update merges incoming PDOs into that instance after checking whether their
 * contents changed. Whether a switch is on is read from the live PDO. The configured mode comes
 * from field 1 of SDO 14 (A) or SDO 15 (B), where codes 1 to 4 mean manual off, manual on, delay 1
 * and delay 2. startSave writes a new loop number through SDO 5 when the node is active.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.LightSwitchPdo3;
import za.co.tellalix.bacs.net.data.LookupBitField;
import za.co.tellalix.bacs.net.data.Pdo;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.Ref;

public class LightSwitchNode extends Node
{
	/**
	 * update compares against this instance and copies new data into it, so it must stay the same
	 * object for the node's life.
	 */
	@XmlElement(required = true) private LightSwitchPdo3 lightSwitchPdo3;
	
	private LightSwitchNode(){}
	
	public LightSwitchNode(int channelNo, int id, int[] data)
	{
		super(channelNo, id, data);
		// Built from getSdoList(), which is read only after super(...) has run.
		lightSwitchPdo3 = new LightSwitchPdo3(getSdoList());
	}
	
	@Override
	public int[] getSdosToQ()
	{
		// Includes 14 and 15, which getSwitchASetup and getSwitchBSetup read. A new array is
		// returned on each call.
		return new int[]{  1, 
										2, 
										3, 
										4, 
										8, 
										9,
										14,
										15};
	}
	
	public int toInt(boolean b)
	{
		if(b)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Any non-zero value counts as true, so -1 and 7 both give true.
	 */
	public boolean toBooleanPrimitve(int i)
	{
		if(i != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	@Override
	public synchronized boolean update(DataObject data, DataObjectState dataObjectState, Ref<Boolean> hadNewPdoData)
	{
		// When the superclass handles the data, this returns true at once and skips the local
		// merge. The superclass receives a null Ref.
		boolean ret = super.update(data, dataObjectState, null);
		if(!ret)
		{
			if(data instanceof Pdo)
			{
				Pdo curPdo = (Pdo)data;
				// The loop number is taken from any Pdo, even one this class does not merge.
				this.setLoopNo(curPdo.getLoopNo());
			}
			
			Pdo curWorkingPdo = null;
			if(data instanceof LightSwitchPdo3)
			{
				curWorkingPdo = lightSwitchPdo3;
			}
			
			if(curWorkingPdo != null)
			{
				boolean hasNewValue = (!curWorkingPdo.equals(data));
				// hadNewPdoData is dereferenced whenever data is a LightSwitchPdo3, so callers
				// must pass a non-null Ref in that case.
				hadNewPdoData.set(hasNewValue);
				if(hasNewValue)
				{
					fireNodeUpdateDataObjectChanged(data, dataObjectState, -1);
				}
				//The connection data MUST be updated AFTER doing the content check above
				//So while still doing the above check, we copy the contents from the new object to the old object
				//It is OK to let the leftover data objects go into the garbage collector, don't pass them to any data
				//buffers, the above check above is very dependent on using the pdo instances stored in this class
				curWorkingPdo.copyFieldValues(data);
				// For data that is neither handled by the superclass nor a LightSwitchPdo3, ret
				// stays false so the caller can see the data went unhandled.
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public void startSave(int newLoopNumber)
	{
		logger.writeInfo();
		// Inactive nodes send nothing.
		if(this.isActive())
		{
			Sdo sdo = getSdoList().getSdoByIndex(5);
			// Field 1 of SDO 5 takes the new loop number, and the SDO is then sent as a
			// single-address write request.
			sdo.setFieldValueAtIndex(1, newLoopNumber);
			SdoRequest sdoR = new SdoRequest(sdo, true, true);
			this.fireNodeRequestChange(NetworkRequestType.Write, AddrType.Single, sdoR);
		}
	}
	
	public boolean isTypeValid()
	{
		return false;
	}
	
	@Override
	public List<NetworkCompareMessage> generateCompareListForVerify(Node savedNode)
	{
		// Adds nothing to the superclass list.
		List<NetworkCompareMessage> generateCompareListForVerify = super.generateCompareListForVerify(savedNode);
		return generateCompareListForVerify;
	}
	
	/**
	 * @return the switchASetup
	 */
	public int getSwitchASetup()
	{
		// If field 1 of SDO 14 is not a LookupBitField, the cast throws ClassCastException.
		LookupBitField lookupField = (LookupBitField)this.getSdoList().getSdoByIndex(14).getFieldByIndex(1);
		return lookupField.gextValue();
	}
	
	/**
	 * @return the switchBSetup
	 */
	public int getSwitchBSetup()
	{
		LookupBitField lookupField = (LookupBitField)this.getSdoList().getSdoByIndex(15).getFieldByIndex(1);
		return lookupField.gextValue();
	}

	public boolean isSwitchAOn()
	{
		int aStatus = this.lightSwitchPdo3.getSwitchASetup();
		
		// The status comes from the live PDO rather than the SDO setup: 0 or 1 means off, and 2 or
		// higher means on, so 2, 3 and 4 all return true.
		if (aStatus < 2)
		{
			return false;
		}
		
		return true;
	}
	
	public boolean isSwitchBOn()
	{
		int bStatus = this.lightSwitchPdo3.getSwitchBSetup();
		
		if (bStatus < 2)
		{
			return false;
		}
		
		return true;
	}
	
	public boolean isSwitchAManualOff()
	{
		// Reads the SDO 14 setup. 1 is manual off, and the methods below test 2 for manual on, 3
		// for delay 1 and 4 for delay 2.
		int aStatus = this.getSwitchASetup();
		
		if (aStatus == 1)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isSwitchAManualOn()
	{
		int aStatus = this.getSwitchASetup();
		
		if (aStatus == 2)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isSwitchADelay1On()
	{
		int aStatus = this.getSwitchASetup();
		
		if (aStatus == 3)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isSwitchADelay2On()
	{
		int aStatus = this.getSwitchASetup();
		
		if (aStatus == 4)
		{
			return true;
		}
		
		return false;
	}

	public boolean isSwitchBManualOff()
	{
		// The B checks mirror the A checks but read SDO 15 through getSwitchBSetup.
		int aStatus = this.getSwitchBSetup();
		
		if (aStatus == 1)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isSwitchBManualOn()
	{
		int aStatus = this.getSwitchBSetup();
		
		if (aStatus == 2)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isSwitchBDelay1On()
	{
		int bStatus = this.getSwitchBSetup();
		
		if (bStatus == 3)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isSwitchBDelay2On()
	{
		int bStatus = this.getSwitchBSetup();
		
		if (bStatus == 4)
		{
			return true;
		}
		
		return false;
	}

	@Override
	public <T> T getFieldValueForNonMappedPdoData(String name) {
		// A result of -1 means the name is not an unmapped field of the PDO, and null is returned.
		int lsPdo3 = lightSwitchPdo3.getFieldByNameAndIsNotMappedToSdo(name);
		if(lsPdo3 != -1)
		{
			return lightSwitchPdo3.getFieldValueAtIndex(lsPdo3);
		}
		return null;
	}

	@Override
	public int getTypeCode() {
		return 11;
	}

	@Override
	public int getHostTypeCode() {
		return 10;
	}
}
