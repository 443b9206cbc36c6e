/*
 * Looks up Sdo definitions in the shared static mlmDataDescription by node type code and Sdo
 * index, and builds request, response, group and list objects from them. Most lookups run
 * getNodeTypeDef and then getValidSdo; both are linear scans that return the first match or null.
 * The create methods copy a definition's fields into a new object before decoding raw data into
 * it, so the shared definitions are not overwritten. isInMlm12Mode has to be set before
 * setMlmDataDescription, since only that call reads it. The option getters read BitData option
 * arrays at fixed type, Sdo and field positions.
 */
package za.co.tellalix.bacs.net.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharXmlSerializer;

public class SdoHelper 
{
    /**
     * Only createSdoRequest writes to this logger, when an Sdo index is missing.
     */
    static LharLogger logger = new LharLogger(SdoHelper.class);

    /**
     * Every lookup here reads this table, and setMlmDataDescription replaces it.
     */
    public static MlmDataDescription mlmDataDescription = new MlmDataDescription();
    
    /**
     * Only setMlmDataDescription reads this flag, so changing it later has no effect on a table
     * that is already installed.
     */
    public static boolean isInMlm12Mode = false;

    /**
     * Returns the text of the first child of the first element named sTag, or "" when that element
     * has no child node; if no element has that tag, item(0) is null and the call throws.
     */
    private static String getTagValue(String sTag, Element eElement)
	{
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
		Node nValue = nlList.item(0);
		
		if (nValue == null)
		{
			return "";
		} 		

		return nValue.getNodeValue();
	}
	
    /**
     * Returns the definition object itself rather than a copy, and returns null for an unknown
     * index; the type code must be defined, because the result of getNodeTypeDef is dereferenced.
     */
    public static Sdo getSdo(int typeCode, int sdoIndex) 
    {
        NodeTypeDef nodeTypeDef = getNodeTypeDef(typeCode);

        Sdo sdoDef = getValidSdo(nodeTypeDef.getSdoList(), sdoIndex);

        return sdoDef;
    }

    /**
     * Has the same preconditions as getSdo, and the Sdo index must also exist, because the found
     * Sdo is dereferenced to reach its fields.
     */
    public static DataField getDataField(int typeCode, int sdoIndex, int dataFieldIndex) 
    {
        NodeTypeDef nodeTypeDef = getNodeTypeDef(typeCode);

        Sdo sdoDef = getValidSdo(nodeTypeDef.getSdoList(), sdoIndex);

        DataField dataField = sdoDef.fields.getFieldByIndex(dataFieldIndex);

        return dataField;
    }
	
	/**
	 * Decodes data into a request built from the definition; SdoRequest copies the fields only for
	 * writes, so for a read nothing is filled.
	 */
	public static Sdo createSdoRequest(int typeCode, int sdoIndex, boolean write, boolean responseRequired, int[] data) throws DataObjectCodingException
	{
		NodeTypeDef nodeTypeDef = getNodeTypeDef(typeCode);
		
        Sdo sdoDef = getValidSdo(nodeTypeDef.getSdoList(), sdoIndex);

        // An unknown index does not fail: the method logs a warning and returns a placeholder
        // named "Unknown" whose size is data.length and which has no decoded fields.
        if(sdoDef == null)
        {
            logger.writeWarning(String.format("Could not locate Sdo (Request) index [%d] for type-%d: write->%b rspnReqrd->%b in XML", sdoIndex, typeCode, write, responseRequired));
            return new SdoRequest("Unknown", sdoIndex, data.length, write, responseRequired);
        }

        SdoRequest sdo = new SdoRequest(sdoDef, write, responseRequired);
        sdo.fromByteArray(data);

		return sdo;
	}
	
	/**
	 * Unlike createSdoRequest, this method also accepts an unknown type code, because it checks
	 * nodeTypeDef for null before looking up the Sdo.
	 */
	public static Sdo createSdoResponse(int typeCode, int sdoIndex, boolean sdoAck, int[] data) throws DataObjectCodingException
	{
		NodeTypeDef nodeTypeDef = null;
		
		Sdo sdoDef = null;
		
		nodeTypeDef = getNodeTypeDef(typeCode);
		
        if(nodeTypeDef != null)
        {
            sdoDef = getValidSdo(nodeTypeDef.getSdoList(), sdoIndex);
        }

        // Either lookup can miss; in that case the result is an "Unknown" placeholder sized from
        // data.length, and data is not decoded into it.
        if(sdoDef == null)
        {
            return new SdoResponse("Unknown", sdoIndex, data.length, sdoAck);
        }

		if(typeCode == NodeType.DIFFUSER && sdoIndex == 8)
		{
			int i = 5;
		}

		if(typeCode == NodeType.LIGHTSWITCH )
		{
			int i = 6;
		}
        
        SdoResponse sdo = new SdoResponse(sdoDef.getDescription(), sdoIndex, data.length, sdoAck);

		// The copy must come before fromByteArray so that decoding fills this response's own
		// fields. SdoResponse copies and decodes only when sdoAck is true, so an unacked response
		// carries no field values.
		sdo.createCopyOfFields(sdoDef.fields);

		sdo.fromByteArray(data);
		
		return sdo;
	}
	
	/**
	 * Groups Sdo objects from the caller's sdoList, not from the definitions, following each group
	 * definition's index list. A missing index adds null: with index list {3,5} and only Sdo 3
	 * present, the group holds [Sdo 3, null]. The method returns null when the type code is
	 * unknown.
	 */
	public static List<SdoGroup> createSdoGroupList(int typeCode, List<Sdo> sdoList)
	{
		List<SdoGroup> result = null;
			
		NodeTypeDef nodeTypeDef = getNodeTypeDef(typeCode);
		
		if(nodeTypeDef != null)
		{	
			result = new ArrayList<SdoGroup>();
			
			for(SdoGroupDef sdoGroupDef : nodeTypeDef.getSdoGroupDefList())
			{
				SdoGroup sdoGroup = new SdoGroup(sdoGroupDef.getName());
				int[] sdoIndexList = sdoGroupDef.getSdoIndexList();
				
				for(int i=0; i<sdoIndexList.length; ++i)
				{
					Sdo sdo = getValidSdo(sdoList, sdoIndexList[i]);
					sdoGroup.addSdo(sdo);
				}
				
				result.add(sdoGroup);
			}
		}
		
		return result;
	}
	
	public static NodeTypeDef getNodeTypeDef(int typeCode)
	{
		NodeTypeDef result = null;
		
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
	
	/**
	 * Fills destination with deep copies made by copyOf, after clearing it. If source and
	 * destination are the same list, the clear empties it before the loop, so the list ends up
	 * empty.
	 */
	public static void copySdoList(List<Sdo> source, List<Sdo> destination)
	{
		if(destination == null)
		{
			throw new IllegalArgumentException("destination list must not be null");
		}
		else
		{
			destination.clear();
		}

		for(Sdo sdo : source)
		{
			destination.add( (Sdo) sdo.copyOf() );
		}
	}
	
	/**
	 * Returns an independent copy of the type's Sdo list for per-node use, or null for an unknown
	 * type code.
	 */
	public static SdoList createSdoList(int typeCode)
	{
		SdoList sdoList = null;
		NodeTypeDef nodeTypeDef = getNodeTypeDef(typeCode);
		
		if(nodeTypeDef != null)
		{
			sdoList = nodeTypeDef.getCopyOfSdoList();
		}
		
		return sdoList;
	}
	
	public static Sdo getValidSdo(List<Sdo> sdoList, int sdoIndex)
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

	/**
	 * sdoFieldIndex counts from 1: a value of 1 reads fields.get(0). A value past the size throws
	 * IllegalStateException, and a value below 1 reaches get with a negative index. The Sdo index
	 * must exist.
	 */
	public static DataField getSdoListField(List<Sdo> sdoList, int sdoIndex, int sdoFieldIndex)
	{
		DataField dataField = null;
		
		Sdo sdo = getValidSdo(sdoList, sdoIndex);
		
		if( (sdoFieldIndex - 1) < sdo.fields.size() )
		{
			dataField = sdo.fields.get(sdoFieldIndex-1);
		}
		else
		{
			throw new IllegalStateException("Sdo Field index [" + sdoFieldIndex + "] not found");
		}

		return dataField;
	}

    public static boolean doesNodeTypeDefExist(int typeCode)
    {
        for(int i=0; i<mlmDataDescription.nodeTypeDefList.size(); ++i)
        {
            if( mlmDataDescription.nodeTypeDefList.get(i).getTypeCode() == typeCode )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Converts the enum to its numeric type code and then delegates to the int overload.
     */
    public static boolean doesNodeTypeDefExist(NodeType.NodeTypes nodeType)
    {
        int nt = NodeType.getTypeCodeNumber(nodeType);

        if(doesNodeTypeDefExist(nt))
            return true;

        return false;
    }


    /**
     * Serialises only nodeTypeDefList to XML; any JAXB or IO failure is rethrown as
     * IllegalStateException with the file name.
     */
    public static void saveSdoList(String fileName)
	{
		try {
			LharXmlSerializer.save(fileName, mlmDataDescription.nodeTypeDefList);
		} catch (JAXBException | IOException e) {
			throw new IllegalStateException("Could not save node type definitions to " + fileName, e);
		}
	}

    public static MlmDataDescription getMlmDataDescription()
    {
        return mlmDataDescription;
    }

    /**
     * In Mlm12 mode, fields 0 and 1 of Sdo 11 on the ONBOARDMASTER and WALL types get the
     * descriptions Setpoint1 and Setpoint2, scale 1.0 and offset 0. Both types must be present,
     * that Sdo must exist, and those fields must be RealField, or the lookups and casts throw.
     */
    public static void setMlmDataDescription(MlmDataDescription mlmDataDescription)
    {
        SdoHelper.mlmDataDescription = mlmDataDescription;

        if(isInMlm12Mode)
        {
            int value = 5;

            SdoList sl = SdoHelper.mlmDataDescription.nodeTypeDefList.getFromNodeType(NodeType.ONBOARDMASTER).getSdoList();

            Sdo sdoTemp = sl.getSdoByIndex(11);

            RealField fieldSetpoint1 = (RealField) sdoTemp.getFieldByArrayIndex(0);
            fieldSetpoint1.sextDescription("Setpoint1");
            fieldSetpoint1.sextCodingScale(1.0);
            fieldSetpoint1.sextCodingOffset(0);

            RealField fieldSetpoint2 = (RealField) sdoTemp.getFieldByArrayIndex(1);
            fieldSetpoint2.sextDescription("Setpoint2");
            fieldSetpoint2.sextCodingScale(1.0);
            fieldSetpoint2.sextCodingOffset(0);

            sl = SdoHelper.mlmDataDescription.nodeTypeDefList.getFromNodeType(NodeType.WALL).getSdoList();

            sdoTemp = sl.getSdoByIndex(11);

            fieldSetpoint1 = (RealField) sdoTemp.getFieldByArrayIndex(0);
            fieldSetpoint1.sextDescription("Setpoint1");
            fieldSetpoint1.sextCodingScale(1.0);
            fieldSetpoint1.sextCodingOffset(0);

            fieldSetpoint2 = (RealField) sdoTemp.getFieldByArrayIndex(1);
            fieldSetpoint2.sextDescription("Setpoint2");
            fieldSetpoint2.sextCodingScale(1.0);
            fieldSetpoint2.sextCodingOffset(0);
        }
    }

    /**
     * Reads the option labels of field 5 of Sdo 8 on the DIFFUSER type; that field must hold
     * BitData.
     */
    public static String[] getNeckSizes()
    {
        String[] options;

        NodeTypeDef nodeTypeDef =  getMlmDataDescription().nodeTypeDefList.getFromNodeType(NodeType.DIFFUSER);
        Sdo sdo = nodeTypeDef.getSdoList().getSdoByIndex(8);
        DataField dataField =  sdo.getFieldByIndex(5);
        BitData bitData = (BitData) dataField.getData();

        options = bitData.getOptions();

        return options;
    }

    /**
     * Reads the option labels of field 1 of Sdo 25 on the PCD type; that field must hold BitData.
     */
    public static String[] getInlineBypassModes()
    {
        String[] options;

        NodeTypeDef nodeTypeDef =  getMlmDataDescription().nodeTypeDefList.getFromNodeType(NodeType.PCD);
        Sdo sdo = nodeTypeDef.getSdoList().getSdoByIndex(25);
        DataField dataField =  sdo.getFieldByIndex(1);
        BitData bitData = (BitData) dataField.getData();

        options = bitData.getOptions();

        return options;
    }

    /**
     * Reads field 2 of Sdo 84 on the FANCOIL type. When that Sdo is absent, the method returns the
     * one-entry array {"empty"} instead of failing.
     */
    public static String[] getFanCoilValveModes()
    {
        String[] options;

        NodeTypeDef nodeTypeDef =  getMlmDataDescription().nodeTypeDefList.getFromNodeType(NodeType.FANCOIL);
        Sdo sdo = nodeTypeDef.getSdoList().getSdoByIndex(84);

        if(sdo != null)
        {
            DataField dataField = sdo.getFieldByIndex(2);
            BitData bitData = (BitData) dataField.getData();

            options = bitData.getOptions();
        }
        else
        {
            options = new String[]{"empty"};
        }

        return options;
    }

	
}
