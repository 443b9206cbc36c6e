/*
 * Shows a modal dialog with one table row per diffuser node from the master controller, placing
 * each current flow and pressure setting beside an editable "New" copy. The user can push the New
 * values to the hardware, refill them from the live nodes, or exchange them with an .xls file.
 * Data moves between two shapes. One is the column-based LharXslDataContainer behind the JTable.
 * The other is a nested map keyed zone, serial, 10, 35, then field numbers 1 to 6, which
 * MasterController consumes. The section's flowInfo keeps the table data between openings, and
 * ignoreTableChanges is raised around every table rebuild so that tableChanged ignores it.
 */
package za.co.tellalix.mlm.app.wizards.flow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.mlm.app.Program;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWrite;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeSubType;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeType;
import za.co.tellalix.tools.Column;
import za.co.tellalix.tools.LharBatchRunner;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.LharXslDataContainer;
import za.co.tellalix.tools.ProgressDialog;
import za.co.tellalix.tools.Ref;

public class ConfigureFlowMinMax extends JDialog implements TableModelListener {

	/**
	 * Column headers shared by the row builders, tableChanged and generateMlmDataFromXlsData,
	 * which all match them by exact string. Renaming one here renames it everywhere, but headers
	 * written as literals, such as "Min Flow", would have to be changed by hand.
	 */
	private static String strSerial = "Serial";
	private static String strZone = "Zone";
	private static String strName = "Name";
	private static String strType = "Type";
	private static String strPressurePresent = "Pressure Enabled";
	private static String strPressurePresentNew = "New Pressure Enabled";
	private static String strMinFlowNew = "New Min Flow";
	private static String strMinFlowControlNew = "New Min Flow Control";
	private static String strMaxFlowNew = "New Max Flow";
	private static String strMaxFlowControlNew = "New Max Flow Control";
	private static String strDistributeNew = "New Distrubute";
	private static String strPressure = "Pressure";
	private static String strFlow = "Flow";
	/**
	 * True only while saveToJTable rebuilds the table, so that the update events the rebuild fires
	 * reach tableChanged and return at once instead of re-running the verify round trip.
	 */
	private boolean ignoreTableChanges = false;
	

	private static LharLogger logger = new LharLogger(ConfigureFlowMinMax.class);

	private final JPanel contentPanel = new JPanel();

	private MasterController mc;
	private Section section;
	private JScrollPane scrollPane;
	private JTable table;
	private JFrame parent;
	private String strShowHoverDialog = "Show Hint";
	
	private JButton btnHelp;

	public static void main(String[] args) {
	}

	/**
	 * Create the dialog.
	 */
	public ConfigureFlowMinMax(JFrame parent, MasterController mc, Section section) {
		// The dialog is modal, so the parent frame is blocked until one of the buttons hides it.
		super(parent, true);
		// The hint dialog is shown from windowOpened rather than from the constructor, so it
		// appears over the visible table.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				thisWindowOpened(e);
			}
		});
		this.parent = parent;
		setTitle("Configure Flow Setup (Hover mouse on white/editable cells for hints)");
		this.mc = mc;
		this.section = section;

		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));

		scrollPane = new JScrollPane();
		contentPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel southPanel = new JPanel();
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		southPanel.setLayout(new BorderLayout(0, 0));

		JPanel eastPanel = new JPanel();
		FlowLayout fl_eastPanel = (FlowLayout) eastPanel.getLayout();
		fl_eastPanel.setVgap(0);
		fl_eastPanel.setHgap(0);
		southPanel.add(eastPanel, BorderLayout.EAST);

		JButton btnDeleteRow = new JButton("Delete Row");
		// The button stays hidden, so btnDeleteRowActionPerformed is only reachable if this line
		// is changed.
		btnDeleteRow.setVisible(false);
		btnDeleteRow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDeleteRowActionPerformed(e);
			}
		});
	
		btnHelp = new JButton("Help");
		eastPanel.add(btnHelp);
		btnHelp.addActionListener(e -> Workspace.workspace.openHelp());
		
		
		eastPanel.add(btnDeleteRow);
		
		JButton btnSaveOnlineToOffline = new JButton("Save Online To Offline");
		eastPanel.add(btnSaveOnlineToOffline);
		

		JButton btnOk = new JButton("Save Offline To Online");

		eastPanel.add(btnOk);
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnOkActionPerformed(e);
			}
		});
		btnOk.setActionCommand("OK");
		// Pressing Enter triggers "Save Offline To Online", which writes to the hardware.
		getRootPane().setDefaultButton(btnOk);

		JButton btnCancel = new JButton("Cancel");
		eastPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed(e);
			}
		});
		btnCancel.setActionCommand("Cancel");

		JPanel westPanel = new JPanel();
		FlowLayout fl_westPanel = (FlowLayout) westPanel.getLayout();
		fl_westPanel.setVgap(0);
		fl_westPanel.setHgap(0);
		southPanel.add(westPanel, BorderLayout.WEST);

		JLabel lblExcel = new JLabel("Excel:");
		westPanel.add(lblExcel);

		JButton btnSave = new JButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSaveActionPerformed(e);
			}
		});
		westPanel.add(btnSave);

		JButton btnLoad = new JButton("Load");
		btnLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnLoadActionPerformed(e);
			}
		});
		btnLoad.setActionCommand("OK");
		westPanel.add(btnLoad);
		
		
		btnSaveOnlineToOffline.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSaveOnlineToOfflineActionPerformed(e);
			}
		});

		// dimensions
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		int intW = (int) toolkit.getScreenSize().getWidth();
		int intH = (int) toolkit.getScreenSize().getHeight();

		setSize(1024, 600);
		setPreferredSize(new Dimension(1024, 600));
		
		// A fresh snapshot is read from the live nodes on every opening. On the first opening it
		// becomes the section's data. Later openings pass it to update(…, true) on the existing
		// container, so the section keeps the same container object.
		LharXslDataContainer newFlowInfo = generateFlowData(parent, mc);
		
		if(section.flowInfo==null)
		{
			section.flowInfo=newFlowInfo;
		}
		else
		{
			section.flowInfo.update(newFlowInfo, true);
		}
		
		// The guard must wrap saveToJTable, because this dialog is registered as the table
		// listener during that call.
		ignoreTableChanges=true;
		this.table = section.flowInfo.saveToJTable(parent, this , this.scrollPane);
		ignoreTableChanges=false;
	}

	/**
	 * Finds a column by exact header, or creates one and appends it. Columns therefore appear in
	 * the order they are first requested: Serial, Zone, Name, Type, then each current/New pair,
	 * then Pressure and Flow. tableChanged relies on Serial being column 0.
	 */
	static Column getColumn(LharXslDataContainer container, String header) {
		for (Column column : container.columns) {
			if (column.header.equals(header)) {
				return column;
			}
		}
		Column column = new Column(header);
		container.columns.add(column);
		return column;
	}

	@SuppressWarnings("unchecked")
	static LharXslDataContainer generateFlowData(JFrame parent, MasterController mc) {
		
		// Every diffuser appends exactly one value to every column, so all columns keep the same
		// length and a row is the same index in each column. With no nodes of type 10, the
		// container has no columns at all.
		ArrayList<NodeType> aNodeTypes = ConfigurationWrite.loadNodeTypes(parent);
		
		LharXslDataContainer container = new LharXslDataContainer();
		Vector<Node> nodes = mc.getAllNodesOfType(10);
		Object[] avoid = new Object[nodes.size()];
		int index = 0;
		for (Node diffusers : nodes) {
			// The cast assumes every node returned for type 10 is a DiffuserNode.
			DiffuserNode diffuser = (DiffuserNode) diffusers;

			getColumn(container, strSerial).data.add(diffuser.getSerialNumber());
			getColumn(container, strZone).data.add(mc.getZoneFromNode(diffuser.getSerialNumber(), 10).getZoneId());
			Column colName = getColumn(container, strName);
			
			String strFullDeviceName = diffuser.getFullDeviceName();
			colName.data.add(strFullDeviceName);
			
			String strDiffuserType = getNodeTypeString(aNodeTypes, diffuser);
			getColumn(container, strType).data.add(strDiffuserType);
			
			// Each editable setting is added twice. The plain column keeps the node's current
			// value for reference, and the "New" column starts equal to it and is the one the user
			// edits.
			getColumn(container, strPressurePresent).data.add(diffuser.isPressureEnabled());
			getColumn(container, strPressurePresentNew).data.add(diffuser.isPressureEnabled());

			getColumn(container, "Min Flow").data.add(diffuser.getMinFlow());
			getColumn(container, strMinFlowNew).data.add(diffuser.getMinFlow());

			getColumn(container, "Min Flow Control").data.add(diffuser.isMinimumFlowControlEnabled());
			getColumn(container, strMinFlowControlNew).data.add(diffuser.isMinimumFlowControlEnabled());
			
			getColumn(container, "Max Flow").data.add(diffuser.getMaxFlow());
			getColumn(container, strMaxFlowNew).data.add(diffuser.getMaxFlow());

			getColumn(container, "Max Flow Control").data.add(diffuser.isMaximumFlowControlEnabled());
			getColumn(container, strMaxFlowControlNew).data.add(diffuser.isMaximumFlowControlEnabled());
			
			getColumn(container, "Distrubute").data.add(diffuser.isPressureDistributeEnabled());
			getColumn(container, strDistributeNew).data.add(diffuser.isPressureDistributeEnabled());
			
			// Pressure and Flow are read-only readings with no New counterpart, and they are never
			// read back into the map.
			getColumn(container, strPressure).data.add(diffuser.getPressure());
			getColumn(container, strFlow).data.add(diffuser.getFlow());
		}

		return container;
	}


	/**
	 * Passes the diffuser's type number and neck size to lookupNodeSubType, which fills the two
	 * Refs. If no channel was found it returns "Not Set Yet". Otherwise the channel value is used
	 * as an index into aNodeTypes, and the result joins the type name and the subtype name with
	 * "_".
	 */
	private static String getNodeTypeString(ArrayList<NodeType> aNodeTypes, DiffuserNode diffuser) {
		Ref channelIdR = new Ref(null);
		Ref rSubTypeIndex = new Ref(null);
		
		//get the select channel id (default should be zero byte)
		int nChannelId = diffuser.getDiffuserType();
		String strNeckSize = diffuser.getNeckSize();
		
		ConfigurationWrite.lookupNodeSubType(channelIdR, rSubTypeIndex, aNodeTypes, nChannelId, strNeckSize);
		if(channelIdR.get()==null)
			return "Not Set Yet";
		
		// Assumes lookupNodeSubType stores an Integer index here and a NodeSubType in
		// rSubTypeIndex.
		NodeType aNodeType = aNodeTypes.get((Integer) channelIdR.get());
		
		return aNodeType.name + "_"  + ((NodeSubType)rSubTypeIndex.get()).name;
	}
 
	@Override
	public void tableChanged(TableModelEvent e) {
		// Only cell updates are handled. Inserts and deletes pass through untouched.
		if (e.getType() == TableModelEvent.UPDATE) {
			if(ignoreTableChanges)
				return;
			
			int column = e.getColumn();
			int firstRow = e.getFirstRow();
			
			// Reads the serial from column 0 of the first changed row only, so a multi-row event
			// is treated as an edit of that one row.
			String strSerialNumber 	 = (String) table.getModel().getValueAt(firstRow, 0);
			
			// Both flags stay false unless their own column was edited. Only the flag whose
			// "changed" partner is true carries meaning in verifyAndFixDataForFlowSetup.
			Boolean strPressureFlag = false;
			Boolean strDistributeFlag = false;
			
			// handle if pressure changes
			boolean pressureIsChanged = false;
			boolean distributeChanged = false;
			
			boolean rowChanged=false;
			if (table.getModel().getColumnName(column).equals(strPressurePresentNew)) {
				rowChanged=true;
				
				pressureIsChanged = true;
				strPressureFlag   = (Boolean) table.getModel().getValueAt(firstRow, column);
			}
			else if (table.getModel().getColumnName(column).equals(strDistributeNew)) {
				rowChanged=true;
				
				distributeChanged = true;
				strDistributeFlag = (Boolean) table.getModel().getValueAt(firstRow, column);
			}

			// Edits in columns other than New Pressure Enabled and New Distrubute stay in the
			// table as typed, without this verify round trip.
			if(rowChanged)
			{
				
				// convert table to data objects
				LharXslDataContainer container2 = LharXslDataContainer.loadFromJTable(table);
				// The whole table is converted, not just the edited row, because
				// verifyAndFixDataForFlowSetup receives the full map and is then told which serial
				// changed.
				HashMap<Integer, HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>> mlmData = generateMlmDataFromXlsData(container2);
				
				//process row
				MasterController.FlowSetup.verifyAndFixDataForFlowSetup(mlmData, strSerialNumber, pressureIsChanged, strPressureFlag, distributeChanged, strDistributeFlag);

				//update XLS model with changed row
				LharXslDataContainer container = generateXlsDataFromMlmData(parent, mc, mlmData);
				ignoreTableChanges=true;
				// The table field is replaced by the new table, and every later handler reads
				// this.table.
				table = container.saveToJTable(parent, this, this.scrollPane);
				ignoreTableChanges=false;
				scrollPane.validate();
				scrollPane.repaint();
			}
		}

	}

	/**
	 * Walks the map zone, serial, third-level key, fourth-level key. The third-level key goes to
	 * mc.getNode as the node id (generateMlmDataFromXlsData always sets it to 10). Entries whose
	 * node is not found produce no row. Rows follow HashMap iteration order, which can differ from
	 * the order of the input table.
	 */
	private static LharXslDataContainer generateXlsDataFromMlmData(JFrame parent, MasterController mc,
			HashMap<Integer, HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>> mlmData) {
		LharXslDataContainer newContainer = new LharXslDataContainer();
		
		ArrayList<NodeType> aNodeTypes = ConfigurationWrite.loadNodeTypes(parent);
		for (Integer oZoneA : mlmData.keySet()) {
			HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> serialMapA = mlmData.get(oZoneA);
			
			for (String strSerialA : serialMapA.keySet()) {
				
				HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>> nodeMapA = serialMapA.get(strSerialA);
				
				for (Integer oNodeIdA : nodeMapA.keySet()) {
				
					Node oNodeA = mc.getNode(strSerialA, oNodeIdA);
					if(oNodeA==null)
						continue;
					
					
					HashMap<Integer, HashMap<Integer, Object>> typeMapA = nodeMapA.get(oNodeIdA);
					
					for (Integer oTypeA : typeMapA.keySet()) {

						DiffuserNode node = (DiffuserNode) oNodeA;
						
						HashMap<Integer, Object> dataMapA = typeMapA.get(oTypeA);
						
						Set<Integer> keysA = dataMapA.keySet();

						
						// Field numbers 1 to 6 must match those written in
						// generateMlmDataFromXlsData. The casts assume Double for the flows and
						// Boolean for the flags.
						Double minFlow = (Double)dataMapA.get(1);
						Double maxFlow = (Double)dataMapA.get(2);
						Boolean pressureEnabled1 = (Boolean)dataMapA.get(3);
						Boolean distributeEnabled = (Boolean)dataMapA.get(4);
						Boolean minFlowControlEnabled = (Boolean)dataMapA.get(5);
						Boolean maxFlowControlEnabled = (Boolean)dataMapA.get(6);
						
						getColumn(newContainer, strSerial).data.add(strSerialA);
						getColumn(newContainer, strZone).data.add(oZoneA);
						getColumn(newContainer, strName).data.add(oNodeA.getFullDeviceName());
						
						String strDiffuserType = getNodeTypeString(aNodeTypes, (DiffuserNode)oNodeA);
						getColumn(newContainer, strType).data.add(strDiffuserType);
						
						// Current columns are re-read from the live node, and only the New columns
						// come from the map. A rebuild therefore also refreshes the reference
						// values.
						getColumn(newContainer, strPressurePresent).data.add(node.isPressureEnabled());
						getColumn(newContainer, strPressurePresentNew).data.add(pressureEnabled1);

						getColumn(newContainer, "Min Flow").data.add(node.getMinFlow());
						getColumn(newContainer, strMinFlowNew).data.add(minFlow);

						getColumn(newContainer, "Min Flow Control").data.add(node.isMinimumFlowControlEnabled());
						getColumn(newContainer, strMinFlowControlNew).data.add(minFlowControlEnabled);
						
						getColumn(newContainer, "Max Flow").data.add(node.getMaxFlow());
						getColumn(newContainer, strMaxFlowNew).data.add(maxFlow);

						getColumn(newContainer, "Max Flow Control").data.add(node.isMaximumFlowControlEnabled());
						getColumn(newContainer, strMaxFlowControlNew).data.add(maxFlowControlEnabled);
						
						getColumn(newContainer, "Distrubute").data.add(node.isPressureDistributeEnabled());
						getColumn(newContainer, strDistributeNew).data.add(distributeEnabled);
						
						getColumn(newContainer, strPressure).data.add(node.getPressure());
						getColumn(newContainer, strFlow).data.add(node.getFlow());
					}
				}
			}
		}
		
		return newContainer;
	}

	
	/**
	 * Takes the row count from the first column, then scans every column of each row and picks
	 * values by header. A missing header leaves that field null in the map. Local variables share
	 * names with the header fields, so the comparisons qualify the headers with the class name.
	 */
	private static HashMap<Integer, HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>> generateMlmDataFromXlsData(
			LharXslDataContainer container) {
		HashMap<Integer, HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>> mlmData = new HashMap<Integer, HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>>();
		
		int nRows = container.columns.isEmpty() ? 0 : container.columns.get(0).data.size();
		String strColNameSerial = strSerial;
		String strColNameTitle = strZone;
		for (int row = 0; row < nRows; row++) {
			String strSerialNumber = null;
			Integer nZone = null;
			Boolean strPressurePresentNew = null;
			Double strMinFlowNew = null;
			Boolean strMinFlowControlNew = null;
			Double strMaxFlowNew = null;
			Boolean strMaxFlowControlNew = null;
			Boolean strDistributeNew = null;
			for (int col = 0; col < container.columns.size(); col++) {
				Column currentColumn = container.columns.get(col);
				
				Object strVal = currentColumn.data.get(row); 
				
				if (currentColumn.header.equals(strColNameSerial)) {
					// Concatenation turns the serial into text; a null cell becomes the text
					// "null".
					strSerialNumber = strVal+"";
				}
				else if (currentColumn.header.equals(strColNameTitle)) {
					// The Zone cell must already hold an Integer, as generateFlowData puts there,
					// or the cast fails.
					nZone = (Integer) strVal;
				}
				else if (currentColumn.header.equals(ConfigureFlowMinMax.strPressurePresentNew)) {
					strPressurePresentNew = (Boolean) strVal;
				}
				else if (currentColumn.header.equals(ConfigureFlowMinMax.strMinFlowNew)) {
					// The cell is turned into text with "d" appended before parsing, so a cell
					// holding 12.5 is parsed from "12.5d". The Double result is unboxed and
					// reboxed.
					strMinFlowNew = ((Double) LharBatchRunner.tryParse(strVal+"d", Double.class)).doubleValue();
				}
				else if (currentColumn.header.equals(ConfigureFlowMinMax.strMinFlowControlNew)) {
					strMinFlowControlNew = (Boolean) strVal;
				}
				else if (currentColumn.header.equals(ConfigureFlowMinMax.strMaxFlowNew)) {
					strMaxFlowNew = ((Double) LharBatchRunner.tryParse(strVal+"d", Double.class)).doubleValue();
				}
				else if (currentColumn.header.equals(ConfigureFlowMinMax.strMaxFlowControlNew)) {
					strMaxFlowControlNew = (Boolean) strVal;
				}
				else if (currentColumn.header.equals(ConfigureFlowMinMax.strDistributeNew)) {
					strDistributeNew = (Boolean) strVal;
				}
				
			}
			
			// Nested maps are created on first use. Keys 10 and 35 are the same for every row, so
			// each zone and serial pair gets exactly one data map.
			if(!mlmData.containsKey(nZone))
			{
				mlmData.put(nZone, new HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>());
			}
			HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>> serialMapF = mlmData.get(nZone);
			if(!serialMapF.containsKey(strSerialNumber))
			{
				serialMapF.put(strSerialNumber, new HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>());
			}
			HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>> typeMapF = serialMapF.get(strSerialNumber);
			if(!typeMapF.containsKey(10))
			{
				typeMapF.put(10, new HashMap<Integer, HashMap<Integer, Object>>());
			}
			HashMap<Integer, HashMap<Integer, Object>> channelMapF = typeMapF.get(10);
			if(!channelMapF.containsKey(35))
			{
				channelMapF.put(35, new HashMap<Integer,Object>());
			}
			
			// Two rows with the same zone and serial share this map, so the later row's values
			// overwrite the earlier one's.
			HashMap<Integer,Object> dataMapF = channelMapF.get(35);
			dataMapF.put(1, strMinFlowNew);
			dataMapF.put(2, strMaxFlowNew);
			dataMapF.put(3, strPressurePresentNew);
			dataMapF.put(4, strDistributeNew);
			dataMapF.put(5, strMinFlowControlNew);
			dataMapF.put(6, strMaxFlowControlNew);
			
			 
		}
		return mlmData;
	}

	/**
	 * Only hides the dialog. Nothing is read back from the table into section.flowInfo, and
	 * nothing is written to the hardware.
	 */
	protected void cancelButtonActionPerformed(ActionEvent e) {
		setVisible(false);
	}

	/**
	 * The table is copied into section.flowInfo before conversion, so the offline copy matches
	 * exactly what is sent. The progress dialog is shown only when writeFlowSetup returns true,
	 * and the dialog closes in either case.
	 */
	protected void btnOkActionPerformed(ActionEvent e) {
		Object o2 = section;
		LharXslDataContainer o = section.flowInfo;
		section.flowInfo = LharXslDataContainer.loadFromJTable(table);
		HashMap<Integer, HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>> mlmData = generateMlmDataFromXlsData(section.flowInfo);
		
		if(mc.writeFlowSetup(mlmData))
		{
			ProgressDialog.show("BulkSdoSender", this.parent, "Flow Wizard", "Configuring hardware with Flow changes");
		}
		
		setVisible(false);
	}
	/**
	 * After confirmation, section.flowInfo is replaced with a fresh snapshot from the live nodes.
	 * The constructor merges instead, so every offline New value is discarded here.
	 */
	protected void btnSaveOnlineToOfflineActionPerformed(ActionEvent e) {
		int returnValue = JOptionPane.showConfirmDialog(parent, "Are you sure you would like to override your offline settings?", "Offline Data", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if(returnValue==JOptionPane.YES_OPTION)
		{
			LharXslDataContainer newFlowInfo = generateFlowData(parent, mc);
			
			section.flowInfo=newFlowInfo;
			
			ignoreTableChanges=true;
			this.table = section.flowInfo.saveToJTable(parent, this , this.scrollPane);
			ignoreTableChanges=false;
			
			scrollPane.validate();
			scrollPane.repaint();
		}
	}

	/**
	 * The workspace's current open section only gates the action and names the file. The data
	 * saved is this dialog's section.flowInfo. The default file is the section's full name with
	 * ':' replaced by '_' plus ".xls", so "A:B" gives "A_B.xls", placed in the last browsed flow
	 * directory.
	 */
	private LharXslDataContainer saveOrLoadFlowSettings(boolean isSave) {
		Section section2 = Workspace.workspace.gextCurrentOpenSection();
		if(section2==null)
			return null; //no section open
		
		LharXslDataContainer lharXslDataContainerFromFile = null;

		String title="Save";
		String msg="Saved";
		String msg2="to";
		if (!isSave) {
			title="Load";
			msg="Loaded";
			msg2="from";
		}
		
		String zipedLogFileDirectory = Program.gextZipedLogFileDirectory();
		String strSectionName = section2.getFullName();
		String strRemoveColon = strSectionName.replace(":", "_");
		String xlsReportFileName = String.format("%s.xls", strRemoveColon);
		
		File lastSavedLogFileDirectory = new File(Workspace.workspace.gextLastExportFlowBrowsedDirectory());
		
		String pathName = lastSavedLogFileDirectory.getAbsolutePath()+LharSystemProperty.getSep()+ xlsReportFileName;
		
		
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new FileNameExtensionFilter(".xls", "xls"));

		fc.setSelectedFile(new File(pathName));
		fc.setDialogTitle(title);

		int choice = 0;
		// The same chooser serves both directions, and only the dialog type and the labels differ.
		if (isSave) {
			choice = fc.showSaveDialog(this);
		} else {
			choice = fc.showOpenDialog(this);
		}

		if (choice == JFileChooser.APPROVE_OPTION) {
			File fileToSaveTo = fc.getSelectedFile();
			// The chosen file's parent directory is remembered before the outcome is known, so a
			// failed save or load still updates it.
			Workspace.workspace.sextLastExportFlowBrowsedDirectory(fileToSaveTo.getParent());
			
			// write to file code here
			File f = fileToSaveTo;

			Boolean result = true;
			if (isSave) {
				result = section.flowInfo.saveToDisk(parent, f.getAbsolutePath(), "Setup");
			}
			else {
				lharXslDataContainerFromFile = LharXslDataContainer.loadFromDisk(parent, f.getAbsolutePath());
				if(lharXslDataContainerFromFile == null)
				{
					result = false;
				}
			}

			// The failure message is built first and replaced only when result is true.
			String strError = String.format("Not able to %s flow parameters to:\r\n%s\r\nPlease make sure it doesn't contain any of the following:\r\nEmpty cells, rows or columns.\r\nPopulated cells outside the table.", title, f.getAbsolutePath());
			if (result == true) {
				strError = String.format("Successfully %s flow parameters %s:\r\n%s", msg, msg2, f.getAbsolutePath());
			}

			JOptionPane.showMessageDialog(this, strError);
			
			if (result == true) {
				// Returns the loaded container only after a successful load. A save, a failure, a
				// cancelled chooser and having no open section all return null.
				return lharXslDataContainerFromFile;
			}
		}
		
		return null;
	}

	protected void btnSaveActionPerformed(ActionEvent e) {
		Object o2 = section;
		LharXslDataContainer o = section.flowInfo;
		// The table must be copied into section.flowInfo first, because saveOrLoadFlowSettings
		// writes section.flowInfo rather than the table.
		section.flowInfo = LharXslDataContainer.loadFromJTable(table);
		LharXslDataContainer lharXslDataContainer = saveOrLoadFlowSettings(true);
	}

	protected void btnLoadActionPerformed(ActionEvent e) {
		LharXslDataContainer lharXslDataContainer = saveOrLoadFlowSettings(false);
		try {
			if(lharXslDataContainer!=null)
			{
				// File rows are merged into a fresh snapshot with update(…, false) rather than
				// used directly, so the rows and reference columns come from the live nodes.
				LharXslDataContainer populatedContainer = generateFlowData(parent, mc);
				
				
				populatedContainer.update(lharXslDataContainer, false);
				
				
				HashMap<Integer, HashMap<String, HashMap<Integer, HashMap<Integer, HashMap<Integer, Object>>>>> mlmData = generateMlmDataFromXlsData(populatedContainer);
				
				// This overload takes only the map, so the check covers the whole loaded data set
				// rather than one edited row.
				MasterController.FlowSetup.verifyAndFixDataForFlowSetup(mlmData);
				
				LharXslDataContainer generatedContainer = generateXlsDataFromMlmData(parent, mc, mlmData);
				
				// section.flowInfo is replaced only after loading, verifying and regenerating have
				// all succeeded. An exception in those steps leaves it as it was and shows the
				// error dialog.
				section.flowInfo=generatedContainer;
				
				ignoreTableChanges=true;
				this.table = section.flowInfo.saveToJTable(parent, this , this.scrollPane);
				ignoreTableChanges=false;
			}
		} catch (Exception e2) {
			JOptionPane.showMessageDialog(this, "Error trying to populate table.", "Populate Problem", JOptionPane.ERROR_MESSAGE);
			e2.printStackTrace();
		}

	}

	protected void btnDeleteRowActionPerformed(ActionEvent e) {
		((DefaultTableModel) table.getModel()).removeRow(table.getSelectedRow());
		LharXslDataContainer container = LharXslDataContainer.loadFromJTable(table);
		section.flowInfo = container;
	}

	/**
	 * No button calls this, because btnHelp opens the workspace help through its own lambda.
	 */
	protected void btnHelpActionPerformed(ActionEvent e) {
	}

	protected void thisWindowOpened(WindowEvent e) {
		if(!Workspace.workspace.otherSettings.neverShowFlowHintDialogAgain)
		{
			int shouldDisplay = JOptionPane.showOptionDialog(this, "Hover mouse on white/editable cells for hints.", "Help",
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, new Object[]{"OK", "Do not show again"}, 0);
			// Index 1 is the "Do not show again" option. OK returns 0, and closing the window
			// returns CLOSED_OPTION, so in both cases the hint is shown again on the next opening.
			if (shouldDisplay==1) {
				Workspace.workspace.otherSettings.neverShowFlowHintDialogAgain = true;
			}
		}
	}
}
