package za.co.tellalix.bacs.net.mlm;
import java.util.ArrayList;
import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlRootElement;
import za.co.tellalix.bacs.net.data.enums.ModeCo2RhtOverride;
import za.co.tellalix.bacs.net.event.ConnectionStateListener;
import za.co.tellalix.bacs.net.message.McCommsManager;
import za.co.tellalix.tools.Worker;

/**
 * JAXB writes this class's properties in alphabetical order, not in declaration order.
 */
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlRootElement
public class MasterController extends Worker implements Channel.ChannelUpdateEventListener, Channel.ChannelRequestEventListener, McCommsManager.McCommsUpdateEventListener, ConnectionStateListener{

    /**
     * Builds the BACnet point listing, one row per zone. onlyPopulatedActiveZones limits rows to
     * zones that exist. populateValuesAlso is passed to every value column's header call. flowUnit
     * is the suffix for the flow value. Each header call gets one label each for diffuser, PCD and
     * fan coil, then a caption. "N/A" marks a point that node type does not have. The order of
     * these calls is the column order of the table.
     */
    public ArrayList<ArrayList<Object>> buildBacnetData(boolean onlyPopulatedActiveZones, boolean populateValuesAlso, String flowUnit){
        ArrayList<ArrayList<Object>> dataTable = new ArrayList<>();

        ArrayList<Object> columnZone = createHeaderColumnSection(dataTable, "", "", "", "Zone");
        ArrayList<Object> columnType = createHeaderColumnSection(dataTable, "Diffuser", "PCD", "FanCoil", "Type");
        ArrayList<Object> columnSerial = createHeaderColumnSection(dataTable, "", "", "", "Serial");
        ArrayList<Object> columnName = createHeaderColumnSection(dataTable, "", "", "", "Name");

        
        ArrayList<Object> columnRoomTemp0to59Av = createHeaderColumnSection(dataTable, "Room Temp", "N/A", "Room Temp", "AV");
        ArrayList<Object> columnRoomTemp0to59Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        
        ArrayList<Object> columnSupplyTemp60to119Av = createHeaderColumnSection(dataTable, "Supply Temp", "N/A", "Water Temp", "AV");
        ArrayList<Object> columnSupplyTemp60to119Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnDiskPos120to179Av = createHeaderColumnSection(dataTable, "Disk pos", "Damper Pos", "Fan Speed", "AV");
        ArrayList<Object> columnDiskPos120to179Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnHeat180to239Av = createHeaderColumnSection(dataTable, "Heat", "N/A", "Heat", "AV");
        ArrayList<Object> columnHeat180to239Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");


        ArrayList<Object> columnDiskMin240to299Av = createHeaderColumnSection(dataTable, "Disk Min", "Damper Min", "Cold Valve", "AV");
        ArrayList<Object> columnDiskMin240to299Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnDiskMax300to359Av = createHeaderColumnSection(dataTable, "Disk Max", "Damper Max", "Hot Valve", "AV");
        ArrayList<Object> columnDiskMax300to359Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnHeatMax360to419Av = createHeaderColumnSection(dataTable, "Heat Max", "N/A", "N/A", "AV");
        ArrayList<Object> columnHeatMax360to419Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");


        ArrayList<Object> columnCo2Rht0to59Ao = createHeaderColumnSection(dataTable, "Room CO2/RHT", "N/A", "N/A", "AV");
        ArrayList<Object> columnCo2Rht0to59Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnSetpointTemp0to59Ao = createHeaderColumnSection(dataTable, "Setpoint", "Setpoint", "Setpoint", "AO");
        ArrayList<Object> columnSetpointTemp0to59Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnCo2RhtSetpoint60to119Ao = createHeaderColumnSection(dataTable, "CO2/RHT SP", "N/A", "N/A", "AO");
        ArrayList<Object> columnCo2RhtSetpoint60to119Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");


        ArrayList<Object> columnMode0to59Msi = createHeaderColumnSection(dataTable, "Mode", "Mode", "Mode", "MSI");
        ArrayList<Object> columnMode0to59Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnOcc60to119Msi = createHeaderColumnSection(dataTable, "Occupancy", "N/A", "Occupancy", "MSI");
        ArrayList<Object> columnOcc60to119Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnRfStatus120to169Msi = createHeaderColumnSection(dataTable, "RF Status", "N/A", "N/A", "MSI");
        ArrayList<Object> columnRfStatus120to169Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        
        ArrayList<Object> columnCtrOver0to59Mso = createHeaderColumnSection(dataTable, "Control Override", "Control Override", "Control Override", "MSO");
        ArrayList<Object> columnCtrOver0to59Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnOccOver60to119Mso = createHeaderColumnSection(dataTable, "Occupancy Override", "N/A", "Occupancy Override", "MSO");
        ArrayList<Object> columnOccOver60to119Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");


        ArrayList<Object> columnPressure0to59Ai = createHeaderColumnSection(dataTable, "Pressure", "Pressure", "N/A", "AI");
        ArrayList<Object> columnPressure0to59Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        ArrayList<Object> columnFlow60to119Ai = createHeaderColumnSection(dataTable, "Flow", "N/A", "N/A", "AI");
        ArrayList<Object> columnFlow60to119Value = createHeaderColumnSection(populateValuesAlso, dataTable, "", "", "", "Value");

        int bacNetMaxZoneNumber = 61;

        Zone zone;
        Node masterNode;
        // Zones run from 1 to 60, since the bound 61 is exclusive. With onlyPopulatedActiveZones
        // false, every zone gets a row even when getZone returns null, so the table always has 60
        // zone rows. When it is true, only zones with a Zone object appear, and there may be no
        // zone rows at all.
        for (int curZone = 1; curZone < bacNetMaxZoneNumber; curZone++) {
            zone = getZone(curZone);
            masterNode = zone!=null ? zone.gextMasterHostNode() : null;

            boolean addCurZoneDataRow = false;
            if(onlyPopulatedActiveZones){
                if(zone!=null){
                    addCurZoneDataRow = true;
                }
            }else{
                addCurZoneDataRow = true;
            }

            // Every branch of the switch must add exactly one entry to each column built above:
            // the four identity columns and all 17 point and value pairs. A branch that skips or
            // doubles a column shifts every later row of that column out of line with the zone
            // column.
            if(addCurZoneDataRow){
                columnZone.add(curZone);
            
                // Type, serial and name fall back to "-" when the zone has no master node, so an
                // empty zone row is still complete.
                columnType.add(masterNode!= null ? masterNode.getHostNodeType() : "-");
                columnSerial.add(masterNode!= null ? masterNode.getSerialNumber() : "-");
                // debugging anchor for zone 14, no effect
                if(curZone==14){
                    int debugAnchor = 5;
                    debugAnchor++;
                }
                columnName.add(masterNode!= null ? masterNode.getFullDeviceName() : "-");


                // The point index restarts at 1 for every zone and is passed with the zone number
                // to McuData.getBacnetPointIndex. Each case below takes 17 indices, 1 through 17,
                // in the order it fills its columns. Moving a pair of lines inside a case
                // therefore changes which index that column gets for that node type.
                int curColumnIndex = 1;
                
                // A missing zone or master node maps to Undefined. That lands in the default
                // branch, which fills every value with "-". Only a non-null master node can select
                // a named node type, so zone is never null inside those branches.
                NodeType.NodeTypes nodeType = masterNode!= null ? masterNode.getHostNodeType() : NodeType.NodeTypes.Undefined;
                switch (nodeType) {
                case DiffuserNode:
                        // The cast follows the host node type the node reports. If getHostNodeType
                        // and the object's actual class disagree, the cast throws
                        // ClassCastException and the whole table build fails.
                        DiffuserNode curDiffuserTempMeasureMasterNode = (DiffuserNode) zone.gextMasterHostNode();
                        TempNode masterTempMeasureNode = (TempNode) zone.gextMasterTempMeasureNode();
                        TempNode masterTempSetpointNode = (TempNode) zone.gextMasterTempSepointNode();
                        TempNode masterTempChangeOverNode = (TempNode) zone.gextMasterTempChangeOverMeasureNode();
                        TempNode masterOverrideNode = zone.gextMasterOverrideNode();
                        
                        WallStatNode wallstatNode = zone.gextWallsatNode();
                        
                        
                        columnRoomTemp0to59Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRoomTemp0to59Value.add(masterTempMeasureNode!=null ? masterTempMeasureNode.getMeasurementWithUnit() : "-");
                        
                        columnSupplyTemp60to119Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSupplyTemp60to119Value.add(masterTempChangeOverNode!=null ? masterTempChangeOverNode.getTempCOWithUnit() : "-");
                        
                        
                        columnDiskPos120to179Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskPos120to179Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getMotorPosAbsolute()+"%" : "-");

                        columnHeat180to239Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnHeat180to239Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getHeatOut()+"%" : "-");



                        columnDiskMin240to299Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMin240to299Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getMotorMin()+"%" : "-");

                        columnDiskMax300to359Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMax300to359Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getMotorMax()+"%" : "-");

                        columnHeatMax360to419Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnHeatMax360to419Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getHeatMax() : "-");

                        // Both CO2/RHT strings stay "-" when the zone has no wall stat node. The
                        // two columns that use them still get one entry each.
                        String strRoomCo2Rht = "-";
                        String strCo2RhtSetpointHigh = "-";
                        if(wallstatNode!=null){
                            ModeCo2RhtOverride rhtCo2Mode = wallstatNode.getCo2RhtOverrideMode();
                            // Switching on a null enum throws NullPointerException, so
                            // getCo2RhtOverrideMode must not return null here. Every mode other
                            // than RhtOnly is reported as CO2 in ppm, with the CO2 high setpoint.
                            switch(rhtCo2Mode){
                                case RhtOnly:
                                    strRoomCo2Rht = wallstatNode.getRhtValue()+"%";
                                    strCo2RhtSetpointHigh = wallstatNode.getRhtSetpointHighFromSdo()+"%";
                                    break;
                                default:
                                    strRoomCo2Rht = wallstatNode.getCO2Value()+"ppm";
                                    strCo2RhtSetpointHigh = wallstatNode.getCO2SetpointHighFromPdo()+"ppm";
                            }
                        }
                        
                        columnCo2Rht0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2Rht0to59Value.add(strRoomCo2Rht);
                        
                        
                        columnSetpointTemp0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSetpointTemp0to59Value.add(masterTempSetpointNode!=null ? masterTempSetpointNode.getSetpoint()+masterTempSetpointNode.getMeasurementUnit() : "-");

                        
                        columnCo2RhtSetpoint60to119Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2RhtSetpoint60to119Value.add(strCo2RhtSetpointHigh);


                        columnMode0to59Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnMode0to59Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getMode() : "-");

                        columnOcc60to119Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOcc60to119Value.add(masterOverrideNode!=null ? masterOverrideNode.getOccupancyState() : "-");

                        String rfStatus = "-";
                        // RF status is read only from a wall stat that reports itself as wireless.
                        // A null measure node fails instanceof and leaves "-".
                        if(masterTempMeasureNode instanceof WallStatNode && masterTempMeasureNode.isWirelessDevice()){
                            rfStatus = ""+((WallStatNode)masterTempMeasureNode).getRfStatus();
                        }
                        columnRfStatus120to169Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRfStatus120to169Value.add(rfStatus);

                        columnCtrOver0to59Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCtrOver0to59Value.add(masterOverrideNode!=null ? masterOverrideNode.getControlOverrideMode() : "-");

                        columnOccOver60to119Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOccOver60to119Value.add(masterOverrideNode!=null ? masterOverrideNode.getOccupancyMode() : "-");

                        columnPressure0to59Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnPressure0to59Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getPressure()+"Pa" : "-");

                        columnFlow60to119Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        // flowUnit is appended exactly as given, so the caller decides the text.
                        // Only diffuser rows use it; the other node types show "-" for flow.
                        columnFlow60to119Value.add(curDiffuserTempMeasureMasterNode!=null ? curDiffuserTempMeasureMasterNode.getFlow()+flowUnit : "-");

                    break;
                case PcdNode:
                        // The PCD getters are called without null checks. Reaching this case needs
                        // a non-null master node, and this is the same host node lookup.
                        PcdNode curPcdNode = (PcdNode) zone.gextMasterHostNode();



                        columnRoomTemp0to59Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRoomTemp0to59Value.add("-");


                        columnSupplyTemp60to119Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSupplyTemp60to119Value.add("-");

                        columnDiskPos120to179Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskPos120to179Value.add(curPcdNode.getMotorPos()+"%");

                        columnHeat180to239Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnHeat180to239Value.add("-");



                        columnDiskMin240to299Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMin240to299Value.add(curPcdNode.getMotorMin()+"%");

                        columnDiskMax300to359Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMax300to359Value.add(curPcdNode.getMotorMax()+"%");

                        columnHeatMax360to419Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnHeatMax360to419Value.add("-");

                        
                        columnCo2Rht0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2Rht0to59Value.add("-");
                        

                        columnSetpointTemp0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSetpointTemp0to59Value.add(curPcdNode.getSetpoint()+curPcdNode.getMeasurementUnit());

                        
                        columnCo2RhtSetpoint60to119Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2RhtSetpoint60to119Value.add("-");

                        columnMode0to59Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnMode0to59Value.add(curPcdNode.getMode());

                        columnOcc60to119Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOcc60to119Value.add("-");

                        columnRfStatus120to169Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRfStatus120to169Value.add("-");

                        columnCtrOver0to59Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCtrOver0to59Value.add(curPcdNode.getControlOverrideMode());

                        columnOccOver60to119Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOccOver60to119Value.add("-");

                        columnPressure0to59Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnPressure0to59Value.add(curPcdNode.getPressureFromPdo2()+"Pa");

                        columnFlow60to119Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnFlow60to119Value.add("-");

                        break;
                case FanCoilNode:
                        FanCoilNode curFanCoilNode = (FanCoilNode) zone.gextMasterHostNode();
                        // The fan coil's measure node may be null and is checked. The host node is
                        // not checked, since it is the master node that selected this case.
                        FanCoilWallStatNode curFanCoilWsNode = (FanCoilWallStatNode) zone.gextMasterTempMeasureNode();
                        
                        columnRoomTemp0to59Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRoomTemp0to59Value.add(curFanCoilWsNode!=null ? curFanCoilWsNode.getMeasurementWithUnit() : "-");

                        columnSupplyTemp60to119Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSupplyTemp60to119Value.add(curFanCoilNode.getChangeOverCold()+curFanCoilNode.getMeasurementUnit());

                        columnDiskPos120to179Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskPos120to179Value.add(curFanCoilNode.getFanSpeedPerc()+"%");

                        columnHeat180to239Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        // The heater is only on or off, shown as 100% or 0%. It goes in the same
                        // column where diffusers report a heat output percentage.
                        columnHeat180to239Value.add(curFanCoilNode.isHeaterOn() ? "100%" : "0%");

                        columnDiskMin240to299Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMin240to299Value.add(curFanCoilNode.getColdValvePerc()+"%");

                        columnDiskMax300to359Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMax300to359Value.add(curFanCoilNode.getHotValvePerc()+"%");

                        columnHeatMax360to419Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnHeatMax360to419Value.add("-");

                        columnCo2RhtSetpoint60to119Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2RhtSetpoint60to119Value.add("-");

                        columnSetpointTemp0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSetpointTemp0to59Value.add(curFanCoilWsNode!=null ? curFanCoilWsNode.getSetpoint()+curFanCoilWsNode.getMeasurementUnit() : "-");

                        columnCo2Rht0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2Rht0to59Value.add("-");

                        columnMode0to59Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnMode0to59Value.add(curFanCoilNode.getMode());

                        columnOcc60to119Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOcc60to119Value.add(curFanCoilNode.getOccupancyState());

                        columnRfStatus120to169Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRfStatus120to169Value.add("-");

                        columnCtrOver0to59Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCtrOver0to59Value.add(curFanCoilNode.getCurrentControlMode());

                        columnOccOver60to119Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOccOver60to119Value.add(curFanCoilNode.getOccupancyMode());

                        columnPressure0to59Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnPressure0to59Value.add("-");

                        columnFlow60to119Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnFlow60to119Value.add("-");

                        break;
                default:
                        // Every point index is still assigned here, even though all values are
                        // "-". Empty or unknown zones therefore list the same 17 points as
                        // populated ones.
                        columnRoomTemp0to59Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRoomTemp0to59Value.add("-");

                        columnSupplyTemp60to119Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSupplyTemp60to119Value.add("-");

                        columnDiskPos120to179Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskPos120to179Value.add("-");

                        columnHeat180to239Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnHeat180to239Value.add("-");



                        columnDiskMin240to299Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMin240to299Value.add("-");

                        columnDiskMax300to359Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnDiskMax300to359Value.add("-");

                        columnHeatMax360to419Av.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnHeatMax360to419Value.add("-");


                        
                        columnCo2RhtSetpoint60to119Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2RhtSetpoint60to119Value.add("-");

                        columnSetpointTemp0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnSetpointTemp0to59Value.add("-");

                        columnCo2Rht0to59Ao.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCo2Rht0to59Value.add("-");

                        columnMode0to59Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnMode0to59Value.add("-");

                        columnOcc60to119Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOcc60to119Value.add("-");

                        columnRfStatus120to169Msi.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnRfStatus120to169Value.add("-");

                        columnCtrOver0to59Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnCtrOver0to59Value.add("-");

                        columnOccOver60to119Mso.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnOccOver60to119Value.add("-");

                        columnPressure0to59Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnPressure0to59Value.add("-");

                        columnFlow60to119Ai.add(McuData.getBacnetPointIndex(curColumnIndex++, curZone));
                        columnFlow60to119Value.add("-");

                    break;
                }
            }
        }
        // After the zone rows, only the Zone, Type and Serial columns grow. They get four blank
        // rows, a caption row reading Name, Type and Instance, and then five global points. Each
        // of these three columns ends with ten extra entries, while Name and the point columns
        // stop at the last zone row.
        columnZone.add("");
        columnZone.add("");
        columnZone.add("");
        columnZone.add("");
        columnZone.add("Name");
        columnZone.add("Disk Avg");
        columnZone.add("Room Temp Avg");
        columnZone.add("Setpoint Global");
        columnZone.add("Control override Global");  
        columnZone.add("Occupancy override Global");
        columnType.add("");
        columnType.add("");
        columnType.add("");
        columnType.add("Global Points");
        columnType.add("Type");
        columnType.add("AI");
        columnType.add("AI");
        columnType.add("AO");
        columnType.add("MSO");
        columnType.add("MSO");
        columnSerial.add("");
        columnSerial.add("");
        columnSerial.add("");
        columnSerial.add("");
        columnSerial.add("Instance");
        // The pair 120 and 121 appears once with type AI and once with type MSO. Instance numbers
        // repeat across object types but not within one type.
        columnSerial.add("120");
        columnSerial.add("121");
        columnSerial.add("60");
        columnSerial.add("120");
        columnSerial.add("121");
        return dataTable;
    }
}
