/*
 * Looks up Sdo templates in the node type definitions held by the static mlmDataDescription, and
 * builds request, response, list and group objects from them. A lookup goes from type code to
 * NodeTypeDef through getNodeTypeDef, then from Sdo index to template through getValidSdo; each
 * returns the first match or null. The response builder, and the request builder for writes, copy
 * the template's fields before decoding received data into them, so the data lands in the copy and
 * the template's fields are left alone. RealData and RealField read their unit conversions from
 * the same shared mlmDataDescription.
 */
package za.co.tellalix.bacs.net.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharXmlSerializer;

/**
 * Helper methods for looking up and creating Sdos from the node type definitions
 */
public class SdoHelper
{
	static LharLogger logger = new LharLogger(SdoHelper.class);
	
	/**
	 * Data conversions and node type definitions
	 */
	public static MlmDataDescription mlmDataDescription = 
			new MlmDataDescription();
	
	private static String getTagValue(String sTag, Element eElement) {
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
		Node nValue = (Node) nlList.item(0);
		if(nValue == null)
			return "";
		
		return nValue.getNodeValue();
	}
	
	/**
	 * Gets Sdo template for this type and index
	 * @param typeCode
	 * @param sdoIndex
	 * @return
	 */
	public static Sdo getSdo(int typeCode, int sdoIndex)
	{
		// The type code must be defined, because getNodeTypeDef returns null for an unknown one
		// and the next line dereferences it. An unknown Sdo index returns null.
		NodeTypeDef nodeTypeDef = getNodeTypeDef(typeCode);
		Sdo sdoDef = getValidSdo(nodeTypeDef.getSdoList(), sdoIndex);
		return sdoDef;
	}
	
	/**
	 * Get Data field for this type, Sdo index and field index
	 * @param typeCode
	 * @param sdoIndex
	 * @param fieldIndex
	 * @return
	 */
	public static DataField getDataField(int typeCode, int sdoIndex, int fieldIndex)
	{
		NodeTypeDef nodeTypeDef = getNodeTypeDef(typeCode);
		Sdo sdoDef = getValidSdo(nodeTypeDef.getSdoList(), sdoIndex);
		// Also needs the Sdo index to exist, since sdoDef is used without a null check.
		DataField dataField = sdoDef.fields.getFieldByIndex(fieldIndex);
		return dataField;
	}
	
	public static Sdo createSdoRequest(int typeCode, 
			int sdoIndex, boolean write, boolean responseRequired, int[] data) throws DataObjectCodingException
	{
		NodeTypeDef nodeTypeDef = getNodeTypeDef(typeCode);
		Sdo sdoDef = getValidSdo(nodeTypeDef.getSdoList(), sdoIndex);
		// An unknown index still yields a request, named Unknown and sized from data.length, but
		// the data is not decoded into it.
		if(sdoDef == null)
		{
			SdoHelper.logger.writeWarning(
				String.format(
				"Could not locate Sdo (Request) index [%d] for type-%d: write->%b rspnReqrd->%b in XML",
					sdoIndex, typeCode, write, responseRequired));
			return new SdoRequest("Unknown", sdoIndex, data.length, write, responseRequired);
		}
		// The copy constructor copies template fields only for write requests, so a read request
		// has no fields when fromByteArray runs.
		SdoRequest sdo = new SdoRequest(sdoDef, write, responseRequired);
		sdo.fromByteArray(data);
		return sdo;
	}
	
	
	public static Sdo createSdoResponse(int typeCode, int sdoIndex, boolean sdoAck, int[] data) throws DataObjectCodingException
	{
		NodeTypeDef nodeTypeDef = getNodeTypeDef(typeCode);
		Sdo sdoDef = null;
		// Unlike the request path, an unknown type code is accepted here and leads to the Unknown
		// response.
		if(nodeTypeDef != null)
			sdoDef = getValidSdo(nodeTypeDef.getSdoList(), sdoIndex);
		
		if(sdoDef == null)
		{
			return new SdoResponse("Unknown", sdoIndex, data.length, sdoAck);
		}
		
		if(typeCode == 10 && sdoIndex == 8)
		{
			int catchSdo = 5;
		}
		if(typeCode == 11)
		{
			int catchSdoG = 6;
		}
		SdoResponse sdo = new SdoResponse(sdoDef.getDescription(), sdoIndex, data.length, sdoAck);
		// Copying first keeps the shared template unchanged while the data is decoded.
		sdo.createCopyOfFields(sdoDef.fields);
		sdo.fromByteArray(data);
		
		return sdo;
	}
	
	public static List<SdoGroup> createSdoGroupList(int typeCode, List<Sdo>sdoList)
	{
		// Stays null for an unknown type code, so callers get null rather than an empty list.
		List<SdoGroup> result = null;
		NodeTypeDef nodeTypeDef = getNodeTypeDef(typeCode);
		if(nodeTypeDef != null)
		{
			result = new ArrayList<SdoGroup>();
			for(SdoGroupDef sdoGroupDef : nodeTypeDef.getSdoGroupDefList())
			{
				SdoGroup sdoGroup = new SdoGroup(sdoGroupDef.getName());
				int[] sdoIndexList = sdoGroupDef.getSdoIndexList();
				for(int i = 0; i < sdoIndexList.length; i++)
				{
					// An index missing from sdoList adds a null, so each group keeps one entry per
					// index in its definition.
					Sdo sdo = getValidSdo(sdoList, sdoIndexList[i]);
					sdoGroup.addSdo(sdo);
				}
				result.add(sdoGroup);
			}
			return result;
		}
		return result;
	}
	
	public static NodeTypeDef getNodeTypeDef(int typeCode)
	{
		NodeTypeDef result = null;
		// A linear scan: if type codes repeat, the first matching definition wins.
		for(NodeTypeDef nodeTypeDef : mlmDataDescription.nodeTypeDefList)
		{
			if(nodeTypeDef.getTypeCode() == typeCode)
			{
				result = nodeTypeDef;	
				break;
			}
		}
		return result;
	}
	
	public static void copySdoList(List<Sdo> source, List<Sdo> destination)
	{
		if(destination == null){
			throw new IllegalArgumentException("destination list must not be null");
		}
		else
		{
			// The destination is emptied first, so it ends up holding only the copies of source,
			// in source order.
			destination.clear();
		}
		for(Sdo sdo : source)
		{
			destination.add((Sdo) sdo.copyOf());
		}
	}
	
	public static SdoList createSdoList(int typeCode)
	{
		SdoList sdoList = null;
		// Returns null when the type code is unknown.
		NodeTypeDef nodeTypeDef = SdoHelper.getNodeTypeDef(typeCode);
		if(nodeTypeDef != null)
		{
			sdoList = nodeTypeDef.getCopyOfSdoList();
		}
		return sdoList;
	}
	
	
	
	public static Sdo getValidSdo(List<Sdo>sdoList, int sdoIndex)
	{
		Sdo result = null;
			for(Sdo sdo : sdoList)
			{
				if(sdo.getIndex() == sdoIndex)
				{
					result = sdo;
					break;
				}
			}
		return result;
	}
	
	public static DataField getSdoListField(List<Sdo> sdoList, int sdoIndex, int sdoFieldIndex)
	{
		DataField dataField = null;
		Sdo sdo = getValidSdo(sdoList, sdoIndex);
		// sdoFieldIndex counts from 1, so index 1 reads fields.get(0). A value of 0 or less passes
		// this check and then fails in get, and an unknown Sdo index fails at sdo.fields.
		if(sdoFieldIndex-1 < sdo.fields.size())
		{
			dataField = (DataField) sdo.fields.get(sdoFieldIndex-1);
		}
		else
		{
			throw new IllegalStateException("Sdo Field index [" + sdoFieldIndex + "] not found");
		}
		return dataField;
	}
	
	
	
	/**
	 * Checks if node type definition exist for this node type
	 * @param typeCode
	 * @return
	 */
	public static boolean doesNodeTypeDefExist(int typeCode)
	{
		// Uses the same type code match as getNodeTypeDef.
		for(int i = 0; i < mlmDataDescription.nodeTypeDefList.size(); i++)
			if(mlmDataDescription.nodeTypeDefList.get(i).getTypeCode() == typeCode)
				return true;
		return false;
	}
	
	public static void saveSdoList(String fileName)
	{
		try {
			LharXmlSerializer.save(fileName, mlmDataDescription.nodeTypeDefList);
		} catch (JAXBException | IOException e) {
			// Checked save failures are rethrown unchecked, keeping the file name and the cause.
			throw new IllegalStateException("Could not save node type definitions to " + fileName, e);
		}
	}
}
