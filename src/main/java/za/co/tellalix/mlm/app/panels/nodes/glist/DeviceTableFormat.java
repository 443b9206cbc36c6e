/*
 * Supplies the column names and cell values of a node table, one row per node, for a Glazed Lists
 * table. Each value request gathers the node's live readings through getNodeValues, which picks
 * the fields by node subtype and by the workspace's project-wide control loop type, then
 * getColumnValue picks the wanted one by column index. The column index is shared by the name
 * array, the value switch and the width switch in setColomWiths, so any column change must be made
 * in all three places. The node-type list for the DiffType column is loaded once and cached in a
 * field.
 */
package za.co.tellalix.mlm.app.panels.nodes.glist;

import ca.odell.glazedlists.gui.TableFormat;

import java.awt.FontMetrics;
import java.util.ArrayList;

import javax.swing.JTable;

import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.FanCoilNode;
import za.co.tellalix.bacs.net.mlm.FanCoilWallStatNode;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.OnboardMasterNode;
import za.co.tellalix.bacs.net.mlm.PcdNode;
import za.co.tellalix.bacs.net.mlm.WallStatNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.flow.XlsFile;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWrite;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeType;
import za.co.tellalix.tools.Ref;

public class DeviceTableFormat implements TableFormat<Node> {
	/**
	 * Index of "Serial Nr" and "Mode" in columnNames, kept in step with getColumnValue.
	 */
	public static int SERIAL_COL = 10;
	public static int MODE_COL = 19;
	/**
	 * 25 headers; position is the column index used by every switch below.
	 */
	private final String columnNames[] = {"Comms","Ch","Type","ID","HID","Loop","ChLpMap","LonStr","Zone","Code","Serial Nr","Hardw","Firmw","DeviceName","DiffType","Setpoint","Measured","CO Temp","Motor","Mode","Raw Pa","Pa","Flow","CO2","RH"};
	
	
	@Override
	public int getColumnCount() {
		
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	/**
	 * Fills the output refs with display text for the node's subtype; refs that no branch sets
	 * keep their initial value from the caller.
	 */
	private void getNodeValues(Node n, Ref<String> setpoint, Ref<String> measured, Ref<String> coTemp, Ref<String> motor, Ref<String> mode,
			Ref<String> rawPa, Ref<String> pa, Ref<String> flow, Ref<String> co2, Ref<String> comms, Ref<String>rh){
		// Quality -1 shows "Pending" and -2 shows "n/a"; any other value is shown as a percentage,
		// so 87 becomes "87%".
		int qual = n.gextNetworkQualityCommsSuccess();
		String commsStr = ""+qual+"%";
		switch(qual){
		case -1 : commsStr="Pending";break;
		case -2 : commsStr="n/a";break;
		}
		comms.set(commsStr);
		if (n instanceof DiffuserNode){
			DiffuserNode d = (DiffuserNode)n;
			motor.set(d.getMotorPos()+"%");
			rawPa.set(d.getPressureFromPdo3()+"Pa");
			pa.set(d.getPressure()+"Pa");
			// The flow unit comes from the workspace, so every diffuser shows the same unit.
			flow.set(d.getFlow()+Workspace.workspace.gextFlowUnit());
		}else if (n instanceof OnboardMasterNode){
			OnboardMasterNode d = (OnboardMasterNode)n;
			// Master node readings are shown only for comfort temperature projects, and each only
			// when its input is enabled on the node.
			if (Workspace.workspace.getDiffuserPrimaryControlLoopTypeProject() == DiffuserNode.DiffuserPrimaryControlLoopType.ComfortTemperature){
				if (d.isSpEnabled())
					setpoint.set(""+d.getSetpoint()+d.getMeasurementUnit());
				if (d.isMeasureEnabled())
				measured.set(""+d.getMeasurement()+d.getMeasurementUnit());
				if (d.isCoEnabled())
				coTemp.set(""+d.getTempCO()+d.getMeasurementUnit());
			}
			 
		}else if (n instanceof WallStatNode){
			WallStatNode d = (WallStatNode)n;
			int offset = 5;
				// In comfort temperature projects the wall stat shows temperatures plus CO2 and RH
				// when those sensors are present; in CO2 ventilation projects it shows the CO2
				// setpoint and reading without enable checks.
				if (Workspace.workspace.getDiffuserPrimaryControlLoopTypeProject() == DiffuserNode.DiffuserPrimaryControlLoopType.ComfortTemperature){
					if (d.isSpEnabled())
						setpoint.set(""+d.getSetpoint()+d.getMeasurementUnit());
					if (d.isMeasureEnabled())
						measured.set(""+d.getMeasurement()+d.getMeasurementUnit());
					if (d.isCoEnabled())
						coTemp.set(""+d.getTempCO()+d.getMeasurementUnit());
					if (d.isCO2Present()){
						co2.set(""+d.getDedicatedFlowOrCo2Value()+"ppm");
					}
					if (d.isRhtPresent()){
						rh.set(""+d.getRhtValue()+"%");
					}
						
				}else if (Workspace.workspace.getDiffuserPrimaryControlLoopTypeProject() == DiffuserNode.DiffuserPrimaryControlLoopType.VentilationCo2){
					setpoint.set(""+d.getDedicatedFlowOrCo2Setpoint()+"ppm");
					measured.set(""+d.getDedicatedFlowOrCo2Value()+"ppm");
				}
			
				
			
			
		}else if (n instanceof PcdNode){
			PcdNode d = (PcdNode)n;
			
				// PCD values are shown unconditionally; the measured value is the pressure taken
				// from PDO2.
				setpoint.set(""+d.getSetpoint()+d.getMeasurementUnit());
				measured.set(""+d.getPressureFromPdo2()+d.getMeasurementUnit());
				motor.set(""+d.getMotorPos()+"%");
			
				
		}else if (n instanceof FanCoilNode || n instanceof FanCoilWallStatNode){
			// Both fan coil types are read through the wall stat view for setpoint, measurement
			// and change-over.
			FanCoilWallStatNode d = (FanCoilWallStatNode)n;
			
				if (d.isSetpointInputInUse())
					setpoint.set(""+d.getSetpoint()+d.getMeasurementUnit());
				if (d.isMeasureEnabled())
					measured.set(""+d.getMeasurement()+d.getMeasurementUnit());
			
			if (d instanceof FanCoilNode){
				FanCoilNode fc = (FanCoilNode)d;
				// getFanInfo fills all three refs, but only the fan speed name is used here.
				Ref<Integer> speed = new Ref<Integer>(-1);
				Ref<String> name = new Ref<String>("");
				Ref<Boolean> isAuto = new Ref<Boolean>(false);
				fc.getFanInfo(speed, name, isAuto);
				// the fan speed name is shown in the motor column
				motor.set(name.get());
			}
			
			// Change-over cold is shown only when change-over is enabled and the device reports
			// itself as a fan coil.
			if (d.isCoEnabled()){
				if (d.isFancoil()){
					coTemp.set(""+d.getChangeOverCold()+d.getMeasurementUnit());
				
				}
			}

			
		}
	}

	/**
	 * Recomputes every live reading on each cell request, then returns the one for the requested
	 * column.
	 */
	@Override
	public Object getColumnValue(Node n, int column) {
		String emptyString=""; 
		
		Ref<String> setpoint =  new Ref<String>(emptyString);
		Ref<String> measured = new Ref<String>(emptyString);
		Ref<String> coTemp = new Ref<String>(emptyString);
		Ref<String> motor = new Ref<String>(emptyString);
		Ref<String> mode = new Ref<String>(emptyString);
		Ref<String> rawPa = new Ref<String>(emptyString);
		Ref<String> pa = new Ref<String>(emptyString);
		Ref<String> flow = new Ref<String>(emptyString);
		Ref<String> co2 = new Ref<String>(emptyString);
		Ref<String> comms = new Ref<String>("-");
		Ref<String> rh = new Ref<String>(emptyString);
		
		getNodeValues(n, setpoint, measured, coTemp, motor, mode, rawPa, pa, flow, co2, comms, rh);
		
		switch(column){
		case 0 :	return comms.get();
		// Channels are stored zero-based and shown one-based, so channel 0 shows as 1.
		case 1 :	return n.getChannelNumber()+1;
		case 2 :	
					return n.getNodeTypeName();
		case 3 :	return n.getId();
		case 4 :	return n.getHostId();
		case 5 :	return n.getLoopNo();
		// Loop 0 maps to 0; otherwise the one-based channel sits in the high bits and the loop in
		// the low four, so channel 2, loop 3 gives 3<<4|3 = 51.
		case 6 :	if (n.getLoopNo()==0)
							return 0;
						else
							return (n.getChannelNumber()+1)<<4|n.getLoopNo();
		// Channel and loop as text, so channel 2, loop 3 shows "[3] 3".
		case 7 :	return "["+(n.getChannelNumber()+1)+"] "+n.getLoopNo();
		case 8 :	return n.getZone();
		case 9 :	return n.getProductCode();
		// Wrapped so the cell shows the serial number and sorts by its string.
		case 10 :	return new ToStringWillGiveSerial(n);
		case 11 :	return n.getHwRevision();
		case 12 :	return n.getFirmwareRevision();
		case 13 :	return n.getFullDeviceName();
		
		
		// The diffuser type is shown only for diffusers and PCDs, and only once a live master
		// controller has received its routing table.
		case 14 :	if (n instanceof DiffuserNode || n instanceof PcdNode){
						if (Workspace.workspace.gextCurrentLiveOpenMasterController() != null && Workspace.workspace.gextCurrentLiveOpenMasterController().state.routingTableReceived){
							Node node = n;
							// The node-type list is loaded on first use and reused by later cells.
							if (loadNodeTypes == null)
								loadNodeTypes = ConfigurationWrite.loadNodeTypes(null);
							return XlsFile.getNodeTypeString(loadNodeTypes, node, true);
						}
						// without a routing table the cell stays empty
						return emptyString;
					}else
						return "n/a";
		case 15 :	return setpoint.get();
		case 16 :	return measured.get();
		case 17 :	return coTemp.get();
		case 18 :	return motor.get();
		// Returns the node itself rather than text.
		case 19 :	return n;
		case 20 :	return rawPa.get();
		case 21 :	return pa.get();
		case 22 :	return flow.get();
		case 23 :	return co2.get();
		case 24 :	return rh.get();
		}
		// Column indexes outside 0 to 24 give null.
		return null;
	}
	/**
	 * Cache for the node-type list used by the DiffType column.
	 */
	ArrayList<NodeType> loadNodeTypes = null; 
	
	/**
	 * Sets each column's preferred width to the larger of its header width and a sample string's
	 * width, plus 5 pixels of padding.
	 */
	public void setColomWiths(JTable table){
		String s;
		FontMetrics fm = table.getFontMetrics(table.getFont());
		int maxWidth=0;
		int colWidth=0;
		int colCount = table.getColumnCount();
		int padding = 5;
		for (int col=0;col<colCount;col++){
			// Names are taken from the table, so its columns must be in this format's order for
			// the sample widths to match.
			s = table.getColumnName(col);
			// The header width with a trailing space is scaled by 1.1 and truncated, so a 40 pixel
			// header gives 44; against a 30 pixel sample the column gets 49.
			colWidth=(int) (fm.stringWidth(s+" ")*1.1);
			maxWidth=0;
			switch(col){
				case 0 : maxWidth=fm.stringWidth("00000");break;
				case 1 : maxWidth=fm.stringWidth("0000");break;
				case 2 : maxWidth=fm.stringWidth("0000000000");break;
				case 3 : maxWidth=fm.stringWidth("0000");break;
				case 4 : maxWidth=fm.stringWidth("0000");break;
				case 5 : maxWidth=fm.stringWidth("0000");break;
				case 6 : maxWidth=fm.stringWidth("0000");break;
				case 7 : maxWidth=fm.stringWidth("0000");break;
				case 8 : maxWidth=fm.stringWidth("0000");break;
				case 9 : maxWidth=fm.stringWidth("0000");break;
				case 10 : maxWidth=fm.stringWidth("0000000000");break;
				case 11 : maxWidth=fm.stringWidth("000");break;
				case 12 : maxWidth=fm.stringWidth("00000");break;
				case 13 : maxWidth=fm.stringWidth("00000000000000");break;
				case 14 : maxWidth=fm.stringWidth("00000000000000000000000000000000000000000000000");break;
				case 15 : maxWidth=fm.stringWidth("0000000000");break;
				case 16 : maxWidth=fm.stringWidth("0000000000");break;
				case 17 : maxWidth=fm.stringWidth("0000000000");break;
				case 18 : maxWidth=fm.stringWidth(           "0000000000000000");break;
				case 19 : maxWidth=fm.stringWidth("0000000000");break;
				case 20 : maxWidth=fm.stringWidth("0000000000");break;
				case 21 : maxWidth=fm.stringWidth("0000000000");break;
				case 22 : maxWidth=fm.stringWidth("0000000000");break;
				case 23 : maxWidth=fm.stringWidth("000000000000");break;
				case 24 : maxWidth=fm.stringWidth("00000");break;
			}
			colWidth=Math.max(colWidth, maxWidth);
			colWidth=colWidth+padding;
			table.getColumnModel().getColumn(col).setPreferredWidth(colWidth);
		}
	}

}
