/*
 * Maps between three ways of naming a device type: integer type codes, the NodeTypes enum and
 * display strings. It also maps the ProductCode enum to a NodeTypes value and to memory layout
 * details. The int constants are the pivot: getTypeCodeString(NodeTypes) converts through
 * getTypeCodeNumber, and getNodeTypesFromNumber reverses that mapping for the nine named types.
 * getTypes and getNodeGroupHostTypes each build a shared list once, under one lock, and give the
 * same instance to every later caller. getInfoFromProductCode returns several values at once by
 * filling Ref holders supplied by the caller.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.List;

import za.co.tellalix.tools.Ref;

/**
 * Each instance pairs a display name with an integer code, as used in the list that getTypes
 * builds.
 */
public class NodeType
{
    /**
     * UNDEFINED (-1) is what the lookups return for codes or types they do not recognise. In this
     * class, ALL (0) is used only for the "All" entry of the getTypes list.
     */
    public static final int   UNDEFINED  = -1;
    public static final int   ALL        = 0;

    /**
     * MCU (14) has no name, enum value or lookup case in this class, so getTypeCodeString(14)
     * returns "UNKNOWN" and getNodeTypesFromNumber(14) returns Undefined.
     */
    public static final int   FANCOIL         = 4;
    public static final int   FANCOILWALLSTAT = 5;
    public static final int   ACCESSPOINT     = 6;
    public static final int   WALL            = 7;
    public static final int   ONBOARDMASTER   = 8;
    public static final int   PCD             = 9;
    public static final int   DIFFUSER        = 10;
    public static final int   LIGHTSWITCH     = 11;
    public static final int   FLOW            = 12;
    public static final int   DISPLAY         = 13;
    public static final int   MCU             = 14;
    public static final int   USB             = 15;

    /**
     * The lookup methods below write these same texts as literals rather than using these
     * constants, so a change here does not reach them.
     */
    public static final String strUnknown        = "UNKNOWN";
    public static final String strRf             = "Rf";
    public static final String strDiffuser       = "Diffuser";
    public static final String strOnboardMaster  = "On-board Master";
    public static final String strWallstat       = "Wallstat";
    public static final String strPCD            = "PCD";
    public static final String strAccessPoint    = "Access Point";
    public static final String strFlow           = "Flow";
    private static final String strLightSwitch    = "Light Switch";
    private static final String strFanCoil        = "Fan Coil";
    private static final String strFanCoilWallstat  = "Fan Coil Wallstat";

    private String      name;
    private int         code;

    public NodeType(String name, int code)
    {
        super();
        this.name = name;
        this.code = code;
    }

    /**
     * Example: new NodeType("Fan Coil", FANCOIL) prints as "Fan Coil [4]".
     */
    @Override
    public String toString()
    {
        return name + " [" + code + "]";
    }

    // Lock on LockNodeTypes each time you want to access the nodeTypes static array list
    private static final Object       LockNodeTypes               = new Object();
    /**
     * Built on the first call to getTypes and then kept for the life of the class; null means it
     * has not been built yet.
     */
    private static List<NodeType>     nodeTypes                   = null;

    /**
     * Returns the same mutable list instance on every call, so an add or remove by one caller
     * changes what all other callers see. The list holds "All" (code 0) followed by eleven device
     * types, in the insertion order below rather than in code order.
     */
    public static List<NodeType> getTypes()
    {
        synchronized( LockNodeTypes )
        {
            // The null check sits inside the synchronized block so that two first callers cannot
            // both build the list.
            if ( nodeTypes == null ) // Create Node Types if they were not previously created
            {
                nodeTypes = new ArrayList<NodeType>();
                nodeTypes.add(new NodeType("All", ALL));
                nodeTypes.add(new NodeType("Wallstat", WALL));
                nodeTypes.add(new NodeType("On-board Master", ONBOARDMASTER));
                nodeTypes.add(new NodeType("Diffuser", DIFFUSER));
                nodeTypes.add(new NodeType("PCD", PCD));
                nodeTypes.add(new NodeType("Rf", ACCESSPOINT));
                nodeTypes.add(new NodeType("Light Switch", LIGHTSWITCH));
                nodeTypes.add(new NodeType("Fan Coil", FANCOIL));
                nodeTypes.add(new NodeType("Fan Coil Wallstat", FANCOILWALLSTAT));
                nodeTypes.add(new NodeType("Flow", FLOW));
                nodeTypes.add(new NodeType("Display", DISPLAY));
                nodeTypes.add(new NodeType("USB", USB));
            }
            return nodeTypes;
        }
    }

    /**
     * Enum ordinals do not match the int codes: FanCoil has ordinal 7 but FANCOIL is 4. Convert
     * through getTypeCodeNumber and getNodeTypesFromNumber rather than ordinal().
     */
    public enum NodeTypes
    {
        AccessPoint,
        Diffuser,
        OnboardMaster,
        Wallstat,
        LightSwitch,
        Flow,
        PCD,
        FanCoil,
        FanCoilWallstat,
        /**
         * Undefined is the fallback for unknown codes and product codes, and it maps back to
         * UNDEFINED (-1).
         */
        Undefined;
    }

    /**
     * Shares LockNodeTypes with nodeTypes, so building either list blocks the other.
     */
    private static ArrayList<NodeTypes> nodeGroupTypes = null;

    /**
     * Lists the same four types that isHost accepts (Diffuser, AccessPoint, PCD, FanCoil). The two
     * are kept separately, so a change to one must be repeated in the other. Like getTypes, it
     * returns one shared mutable list.
     */
    public static ArrayList<NodeTypes> getNodeGroupHostTypes()
    {
        synchronized ( LockNodeTypes )
        {
            if ( nodeGroupTypes == null ) // Create Node Group Types if they were not previously created
            {
                nodeGroupTypes = new ArrayList<NodeTypes>();
                nodeGroupTypes.add(NodeTypes.Diffuser);
                nodeGroupTypes.add(NodeTypes.AccessPoint);
                nodeGroupTypes.add(NodeTypes.PCD);
                nodeGroupTypes.add(NodeTypes.FanCoil);
            }
            return nodeGroupTypes;
        }
    }
    
    /**
     * Goes through the int code, so Undefined becomes -1 and then "UNKNOWN". A null argument
     * throws NullPointerException at the switch inside getTypeCodeNumber.
     */
    public static String getTypeCodeString(NodeTypes nodeType)
    {
        String sType = "UNKNOWN";

        int tcNumber = getTypeCodeNumber(nodeType);
        sType = getTypeCodeString(tcNumber);
        return sType;
    }

    /**
     * Nine codes have names. Any other code, e.g. DISPLAY (13), USB (15), ALL (0) or -1, leaves
     * the initial "UNKNOWN".
     */
    public static String getTypeCodeString(int typeCode)
    {
        String sType = "UNKNOWN";
        switch(typeCode)
        {
            case NodeType.WALL:
                sType = "Wallstat";
                break;
        
            case NodeType.LIGHTSWITCH:
                sType = "Light Switch";
                break;
        
            case NodeType.FLOW:
                sType = "Flow";
                break;
        
            case NodeType.PCD:
                sType = "PCD";
                break;
        
            case NodeType.FANCOIL:
                sType = "Fan Coil";
                break;
        
            case NodeType.FANCOILWALLSTAT:
                sType = "Fan Coil Wallstat";
                break;
        
            case NodeType.ACCESSPOINT:
                sType = "Access Point";
                break;
        
            case NodeType.ONBOARDMASTER:
                sType = "On-board Master";
                break;
        
            case NodeType.DIFFUSER:
                sType = "Diffuser";
                break;
        }
        return sType;
    }


    /**
     * Reverses getTypeCodeString(int) for its nine names. Matching is exact and case-sensitive, so
     * "wallstat" or "UNKNOWN" give -1. A null string throws NullPointerException at the switch.
     */
    public static int getTypeCodeNumber(String sType)
    {
        int typeCode = -1;

        switch ( sType ) 
        {
            case "PCD":
                typeCode = PCD;
                break;
            case "Diffuser":
                typeCode = DIFFUSER;
                break;
            case "Wallstat":
                typeCode = WALL;
                break;
            case "On-board Master":
                typeCode = ONBOARDMASTER;
                break;
            case "Fan Coil Wallstat":
                typeCode = FANCOILWALLSTAT;
                break;
            case "Fan Coil":
                typeCode = FANCOIL;
                break;
            case "Access Point":
                typeCode = ACCESSPOINT;
                break;
            case "Light Switch":
                typeCode = LIGHTSWITCH;
                break;
            case "Flow":
                typeCode = FLOW;
                break;
        }
        return typeCode;
    }


    public int getCode()
    {
        return code;
    }	

    /**
     * The default branch catches Undefined and returns UNDEFINED; a null argument throws
     * NullPointerException at the switch. Round trip example:
     * getNodeTypesFromNumber(getTypeCodeNumber(PCD)) gives PCD back through code 9.
     */
    public static int getTypeCodeNumber(NodeTypes nodeType)
    {
        switch(nodeType)
        {
            case Wallstat:
                return WALL;
        
            case LightSwitch:
                return LIGHTSWITCH;
        
            case PCD:
                return PCD;
        
            case FanCoil:
                return FANCOIL;
        
            case FanCoilWallstat:
                return FANCOILWALLSTAT;
        
            case AccessPoint:
                return ACCESSPOINT;
        
            case OnboardMaster:
                return ONBOARDMASTER;
        
            case Diffuser:
                return DIFFUSER;

            case Flow:
                return FLOW;
        
            default:
                return UNDEFINED;
        }
    }

    /**
     * Codes without a NodeTypes value, such as ALL, DISPLAY, MCU or USB, fall to Undefined.
     */
    public static NodeTypes getNodeTypesFromNumber(int typeCode)
    {
        switch(typeCode)
        {
            case WALL:
                return NodeTypes.Wallstat;
        
            case LIGHTSWITCH:
                return NodeTypes.LightSwitch;
        
            case PCD:
                return NodeTypes.PCD;
        
            case FANCOIL:
                return NodeTypes.FanCoil;
        
            case FANCOILWALLSTAT:
                return NodeTypes.FanCoilWallstat;
        
            case ACCESSPOINT:
                return NodeTypes.AccessPoint;
        
            case ONBOARDMASTER:
                return NodeTypes.OnboardMaster;
        
            case DIFFUSER:
                return NodeTypes.Diffuser;

            case NodeType.FLOW:
                return NodeTypes.Flow;
        
            default:
                return NodeTypes.Undefined;
        }
    }

    /**
     * Comparing by identity is enough because each enum constant is a single instance; null
     * returns false.
     */
    public static boolean isHost(NodeTypes nodeType)
    {
        if (    nodeType == NodeTypes.Diffuser
             || nodeType == NodeTypes.AccessPoint
             || nodeType == NodeTypes.FanCoil
             || nodeType == NodeTypes.PCD )
            return true;
        
        return false;
    }

    /**
     * Product identifiers: getNodeTypeFromProductCode gives each one's device type, and
     * getInfoFromProductCode gives its erase mode, addresses and the part name in mspName.
     */
    public enum ProductCode
    {
        BL2111, BL2311, BL2711, BT2111, BT2311, BT2011, BT2711,
        BT2J11, DG2011, DC2011, BU20, BU21, BU22, DJ30, DJ2011, DJ2111
    };

    /**
     * Several products share a type; e.g. BL2711, BT2011, BT2711 and DG2011 all give Diffuser.
     * BT2J11 has no case here and so returns Undefined. A null product throws NullPointerException
     * at the switch.
     */
    public static NodeTypes getNodeTypeFromProductCode(ProductCode product)
    {
        NodeTypes nt = NodeTypes.Undefined;
        switch(product)
        {
            case BL2111:
                nt = NodeTypes.OnboardMaster;
                break;		
            case BL2311:
                nt = NodeTypes.Wallstat;
                break;		
            case BL2711:
                nt = NodeTypes.Diffuser;
                break;		
            case BT2111:
                nt = NodeTypes.OnboardMaster;
                break;		
            case BT2311:
                nt = NodeTypes.Wallstat;
                break;		
            case BT2011:
                nt = NodeTypes.Diffuser;
                break;		
            case BT2711:
                nt = NodeTypes.Diffuser;
                break;		
            case DG2011:
                nt = NodeTypes.Diffuser;
                break;		
            case DC2011:
                nt = NodeTypes.PCD;
                break;		
            case BU20:
                nt = NodeTypes.AccessPoint;
                break;	
            case BU21:
                nt = NodeTypes.Wallstat;
                break;	
            case BU22:
                nt = NodeTypes.Wallstat;
                break;	
            case DJ30:
                nt = NodeTypes.FanCoil;
                break;	
            case DJ2011:
                nt = NodeTypes.FanCoil;
                break;	
            case DJ2111:
                nt = NodeTypes.FanCoilWallstat;
                break;
        }
    
        return nt;
    }


    /**
     * Returns six values through the Ref holders. Each holder must be non-null because set is
     * called on every one, even on the default path. hardwareVersion affects only BT2111, BT2311,
     * BT2011 and BT2711.
     */
    public static void getInfoFromProductCode ( ProductCode product, Integer hardwareVersion, 
                                                Ref<String> refEraseSegment, Ref<Integer> refFirmwareVersionAdr, 
                                                Ref<Integer> refBootloaderVersionAdr, Ref<Integer> refSerialAdr, Ref<String> refMspName, 
                                                Ref<Boolean> refNewTempValues )
    {
        // These defaults hold for any value a case does not set. For example, newTempValues stays
        // false for every product except BT2111.
        String eraseSegment = "ERASE_MAIN";
        int firwareVersionAddress = 0x0000;
        int bootloaderVersionAddress = 0xFA00;
        int serialAddress = 0x0000;
        String mspName = "";
        boolean newTempValues = false;
        // The hardware version is compared as text, character by character, not as a number.
        // StringBuilder.append writes a null Integer as "null".
        String strHwv = new StringBuilder().append( hardwareVersion ).toString();

        // To add a new product create an empty case then specify the data (only if different to the default in the following default case) in the following case
        switch(product)
        {
            case BL2111:
                eraseSegment = "ERASE_MAIN";
                firwareVersionAddress = 0xE010;
                bootloaderVersionAddress = 0xF800;
                serialAddress = 0x1080;
                mspName = "MSP430F2131";
                break;		

            case BL2311:
                eraseSegment = "ERASE_MAIN";
                firwareVersionAddress = 0xC010;
                bootloaderVersionAddress = 0xF800;
                serialAddress = 0x1080;
                mspName = "MSP430F415";
                break;		

            case BL2711:
                eraseSegment = "ERASE_MAIN";
                firwareVersionAddress = 0xE010;
                bootloaderVersionAddress = 0xFA00;
                serialAddress = 0x10C0;
                mspName = "MSP430F2131";
                newTempValues = false;
                break;		

            case BT2111:
                eraseSegment = "ERASE_MAIN";
                // Example: version 43 gives "43" < "44" and keeps the MSP430F2131 addresses;
                // version 44 and above take the MSP430G2513 layout.
                if ( strHwv.compareTo("44") < 0 ) // Hardware Version less than 44
                {
                    firwareVersionAddress = 0xE010;
                    bootloaderVersionAddress = 0xFA00;
                    serialAddress = 0x10C0;
                    mspName = "MSP430F2131";
                }
                else
                {
                    firwareVersionAddress = 0xC058;
                    bootloaderVersionAddress = 0xF800;
                    serialAddress = 0x10C8;
                    mspName = "MSP430G2513";
                }
            
                // True when the version text is "56" or above. For example, version 50 uses the
                // G2513 addresses but leaves newTempValues false, while version 60 sets it true.
                newTempValues = ( strHwv.compareTo("56") >= 0 )  // Hardware Version 56 or higher
											   || ( strHwv.compareTo("67") >= 0 )
                        ? true : false;
                break;		

            case BT2311:
                // The hardware version selects the firmware and bootloader addresses and the part
                // name. The serial address 0x10C0 is set after the branch, so both versions share
                // it.
                eraseSegment = "ERASE_ALL";
                if ( strHwv.compareTo("55") >= 0 ) // Hardware Version 55 or higher
                {
                    firwareVersionAddress = 0xC020;
                    bootloaderVersionAddress = 0xFA00;
                    mspName = "MSP430F4152";
                }
                else
                {
                    firwareVersionAddress = 0xC010;
                    bootloaderVersionAddress = 0xF800;
                    mspName = "MSP430F415";
                }
                serialAddress = 0x10C0;
                break;		

            case BT2011:
                eraseSegment = "ERASE_MAIN";
                if ( strHwv.compareTo("44") < 0 ) // Hardware Version less than 44
                {
                    firwareVersionAddress = 0xE010;
                    bootloaderVersionAddress = 0xFA00;
                    serialAddress = 0x10C0;
                    mspName = "MSP430F2131";
                }
                else
                {
                    firwareVersionAddress = 0xC058;
                    bootloaderVersionAddress = 0xF800;
                    serialAddress = 0x10C8;
                    mspName = "MSP430G2513";
                }
                break;		

            case BT2711:
                eraseSegment = "ERASE_MAIN";
                if ( strHwv.compareTo("44") < 0 ) // Hardware Version less than 44
                {
                    firwareVersionAddress = 0xE010;
                    bootloaderVersionAddress = 0xFA00;
                    serialAddress = 0x10C0;
                    mspName = "MSP430F2131";
                    // Each branch ends the case with its own break, so for BT2711 nothing after
                    // the if/else runs.
                    break;
                }
                else
                {
                    firwareVersionAddress = 0xC058;
                    bootloaderVersionAddress = 0xF800;
                    serialAddress = 0x10C8;
                    mspName = "MSP430G2513";
                    break;
                }

            case BT2J11:
                eraseSegment = "ERASE_ALL";
                firwareVersionAddress = 0x80B8;
                bootloaderVersionAddress = 0xF600;
                serialAddress = 0x1988;
                mspName = "MSP430F6721";
                break;		

            case DG2011:
                eraseSegment = "ERASE_MAIN";
                firwareVersionAddress = 0xC058;
                bootloaderVersionAddress = 0xF800;
                serialAddress = 0x10C8;
                mspName = "MSP430G2513";
                break;		

            case DC2011:
                eraseSegment = "ERASE_MAIN";
                firwareVersionAddress = 0xC058;
                bootloaderVersionAddress = 0xF800;
                serialAddress = 0x10C8;
                mspName = "MSP430G2513";
                break;		

            case BU20:
                eraseSegment = "ERASE_MAIN";
                firwareVersionAddress = 0x80B8;
                bootloaderVersionAddress = 0xF000;
                serialAddress = 0x1988;
                mspName = "CC430F6137";
                break;	

            case BU21:
                eraseSegment = "ERASE_ALL";
                firwareVersionAddress = 0xE84B;
                bootloaderVersionAddress = 0x0000;
                serialAddress = 0x1980;
                mspName = "CC430F6137";
                break;	

            case BU22:
                eraseSegment = "ERASE_ALL";
                firwareVersionAddress = 0xE84B;
                bootloaderVersionAddress = 0x0000;
                serialAddress = 0x1980;
                mspName = "CC430F6137";
                break;	

            case DJ30:
                eraseSegment = "ERASE_MAIN";
                firwareVersionAddress = 0x8058;
                bootloaderVersionAddress = 0xF800;
                serialAddress = 0x10C4;
                mspName = "MSP430G2x55";
                break;	

            case DJ2011:
                eraseSegment = "ERASE_MAIN";
                firwareVersionAddress = 0x8058;
                bootloaderVersionAddress = 0xF800;
                serialAddress = 0x10C4;
                mspName = "MSP430G2x55";
                break;
                
            case DJ2111:
                eraseSegment = "ERASE_ALL";
                firwareVersionAddress = 0x80B8;
                bootloaderVersionAddress = 0xF600;
                serialAddress = 0x1988;
                mspName = "MSP430F6721";
                break;

            // Every current ProductCode value has its own case, so only a value added to the enum
            // without a case reaches here, and mspName then stays empty.
            default:
                eraseSegment = "ERASE_MAIN";
                firwareVersionAddress = 0xE010;
                bootloaderVersionAddress = 0xFA00;
                serialAddress = 0x10C0;
                break;
        }

        // The holders are written only after the switch, so none of them changes until all six
        // values are decided.
        refEraseSegment.set(eraseSegment);
        refFirmwareVersionAdr.set(firwareVersionAddress);
        refBootloaderVersionAdr.set(bootloaderVersionAddress);
        refSerialAdr.set(serialAddress);
        refMspName.set(mspName);
        refNewTempValues.set(newTempValues);
    }

}
