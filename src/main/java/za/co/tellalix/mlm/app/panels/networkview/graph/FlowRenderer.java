/*
 * Builds a fixed 200 by 200 panel that shows one flow node's readings in a graph, and fills it
 * from the cell's value when asked to render. The constructor lays out nine grid rows of captions,
 * value labels and text fields with placeholder texts. It reads the flow unit and the raw-flow
 * setting from the workspace while doing so. getRendererComponent looks up the cell's value in the
 * graph model and, when that value is a NodeInfo wrapping a FlowNode, passes the node to
 * installAttributes, which copies each reading into its field through the private setters. The
 * same panel object is returned from every call, so its fields hold whatever was installed last.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;

import za.co.tellalix.bacs.net.mlm.FlowNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.ResourceManager;

/**
 * Renderer panel for FlowNode cells. One instance is shared by all FlowViews, so each paint must
 * install the node's values again before the panel is returned.
 */
public class FlowRenderer extends MlmRenderer{
	
	
	private JTextField totalflowtextField_1;
	private JTextField diffflowtextField;
	/**
	 * pressureTxtField, tempTxtField and flowTextField are rewritten from the node's readings by
	 * setPressure, setTemp and setFlow on each FlowNode render.
	 */
	private JTextField pressureTxtField;
	private JTextField tempTxtField;
	private JTextField flowTextField;
	private JLabel flowLabel_1;
	private JPanel panel_2;
	private JLabel idLabel;
	/**
	 * Written by setID on each FlowNode render; until then it shows placeholder text.
	 */
	private JLabel idValue;
	private JLabel lblHeader;
	private JPanel panel_3;
	private JLabel typeCodeLabel;
	private JLabel typeCodeValue;
	private JLabel FlowValueLabel;
	private JLabel flowValue;
	private JLabel necksizeLabel;
	private JLabel neckSizeValue;
	private JLabel pressureLabel;
	private JPanel panel;
	private JLabel serialNoLabel;
	private JLabel serialNoValue;
	private JLabel productCodeLabel;
	private JLabel productCodeValue;
	private JPanel panel_8;
	
	
	public FlowRenderer() {
		super();
		// Read once at construction. FlowView builds its renderer statically, so a later change to
		// the workspace unit does not reach these labels.
		String flowUnit = Workspace.workspace.gextFlowUnit();
		// The size, preferred size and maximum size all pin the panel at 200 by 200 pixels, so a
		// caller asking for the preferred or the maximum size gets the same square.
		setSize(200, 200);
		setPreferredSize(new Dimension(200, 200));
		setMaximumSize(new Dimension(200, 200));
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Nine rows and three columns. Only column 0 takes spare width, and row 4 is at least 31
		// pixels high for the thermometer row.
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		gridBagLayout.columnWeights = new double[]{1.0, 0.0, 0.0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 31, 0, 0, 0, 0};
		setLayout(gridBagLayout);
		
		lblHeader = new JLabel();
		lblHeader.setOpaque(true);
		lblHeader.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblHeader.setHorizontalAlignment(SwingConstants.CENTER);
		lblHeader.setHorizontalTextPosition(SwingConstants.LEADING);
		lblHeader.setText("Flow");
		GridBagConstraints gbc_lblHeader = new GridBagConstraints();
		gbc_lblHeader.weightx = 0.0;
		gbc_lblHeader.fill = GridBagConstraints.HORIZONTAL;
		// The header spans all three columns of row 0.
		gbc_lblHeader.gridwidth = 3;
		
		gbc_lblHeader.gridx = 0;
		gbc_lblHeader.gridy = 0;
		add(lblHeader, gbc_lblHeader);
		
		
		// Row 1 holds three small FlowLayout panels side by side: ID in column 0, type code in
		// column 1 and product code in column 2, each pairing a caption with its value label.
		panel_2 = new JPanel();
		
		FlowLayout flowLayout = new FlowLayout();
		// Zero gaps keep the ID caption and value touching, while the type-code panel keeps
		// FlowLayout's default horizontal gap.
		flowLayout.setHgap(0);
		flowLayout.setAlignment(FlowLayout.LEFT);
		flowLayout.setVgap(0);
		panel_2.setLayout(flowLayout);
		GridBagConstraints gbc_panel_2 = new GridBagConstraints();
		// Insets (0, 0, 5, 5) leave 5 pixels below and to the right of the ID panel, separating it
		// from row 2 and from the type-code panel.
		gbc_panel_2.insets = new Insets(0, 0, 5, 5);
		gbc_panel_2.fill = GridBagConstraints.HORIZONTAL;
		gbc_panel_2.anchor = GridBagConstraints.WEST;
		gbc_panel_2.gridy = 1;
		gbc_panel_2.gridx = 0;
		add(panel_2, gbc_panel_2);

		idLabel = new JLabel();
		panel_2.add(idLabel);
		idLabel.setText("ID:");

		idValue = new JLabel();
		panel_2.add(idValue);
		// Placeholder texts like this one stay until installAttributes receives a FlowNode.
		idValue.setText("idvalue");

		panel_3 = new JPanel();
		
		FlowLayout flowLayout_1 = new FlowLayout();
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		flowLayout_1.setVgap(0);
		
		panel_3.setLayout(flowLayout_1);
		GridBagConstraints gbc_panel_3 = new GridBagConstraints();
		gbc_panel_3.insets = new Insets(0, 0, 5, 0);
		gbc_panel_3.fill = GridBagConstraints.HORIZONTAL;
		
		gbc_panel_3.gridy = 1;
		gbc_panel_3.gridx = 1;
		
		add(panel_3, gbc_panel_3);

		typeCodeLabel = new JLabel();
		panel_3.add(typeCodeLabel);
		typeCodeLabel.setText("TC:");

		typeCodeValue = new JLabel();
		panel_3.add(typeCodeValue);

		// Placeholder until setTypeCode writes the node's type code as decimal text.
		typeCodeValue.setText("100");

		serialNoLabel = new JLabel();
		GridBagConstraints gbc_serialNoLabel = new GridBagConstraints();
		// The serial caption and value sit directly in the grid at row 2, columns 0 and 1,
		// anchored top-left instead of being wrapped in a panel.
		gbc_serialNoLabel.anchor = GridBagConstraints.NORTHWEST;
		gbc_serialNoLabel.gridx = 0;
		gbc_serialNoLabel.gridy = 2;
		add(serialNoLabel, gbc_serialNoLabel);
		serialNoLabel.setText("Serial:");

		serialNoValue = new JLabel();
		GridBagConstraints gbc_serialNoValue = new GridBagConstraints();
		gbc_serialNoValue.anchor = GridBagConstraints.NORTHWEST;
		gbc_serialNoValue.gridx = 1;
		gbc_serialNoValue.gridy = 2;
		add(serialNoValue, gbc_serialNoValue);
		serialNoValue.setText("SerialNoValue");
		FlowLayout flowLayout_69 = new FlowLayout();
		flowLayout_69.setVgap(0);
		flowLayout_69.setHgap(0);
		panel_8 = new JPanel();
		
		// This cast holds because a new JPanel's default layout is FlowLayout; setting another
		// layout before this line would break it.
		FlowLayout flowLayout_2 = (FlowLayout) panel_8.getLayout();
		flowLayout_2.setAlignment(FlowLayout.LEFT);
		flowLayout_2.setVgap(0);
		GridBagConstraints gbc_panel_8 = new GridBagConstraints();
		gbc_panel_8.anchor = GridBagConstraints.WEST;
		gbc_panel_8.insets = new Insets(0, 0, 5, 5);
		gbc_panel_8.fill = GridBagConstraints.HORIZONTAL;
		gbc_panel_8.gridx = 2;
		gbc_panel_8.gridy = 1;
		add(panel_8, gbc_panel_8);
		
		productCodeLabel = new JLabel();
		panel_8.add(productCodeLabel);
		productCodeLabel.setText("PC:");
		
		productCodeValue = new JLabel();
		panel_8.add(productCodeValue);
		productCodeValue.setText("BT00");
		
		// Row 3 spans all three columns and holds the pressure field and, when enabled, the raw
		// flow field, left-aligned with FlowLayout's default gaps.
		JPanel systemTypePanel_9 = new JPanel();
		
		FlowLayout flowLayout_9 = new FlowLayout();
		flowLayout_9.setAlignment(FlowLayout.LEFT);
		systemTypePanel_9.setLayout(flowLayout_9);
		
		GridBagConstraints gbc_systemTypePanel_5 = new GridBagConstraints();
		gbc_systemTypePanel_5.insets = new Insets(0, 0, 5, 5);
		gbc_systemTypePanel_5.gridwidth = 3;
		gbc_systemTypePanel_5.fill = GridBagConstraints.BOTH;
		gbc_systemTypePanel_5.gridy = 3;
		gbc_systemTypePanel_5.gridx = 0;
		add(systemTypePanel_9, gbc_systemTypePanel_5);
		

		pressureLabel = new JLabel();
		pressureLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		pressureLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		systemTypePanel_9.add(pressureLabel);
		pressureLabel.setText("Pressure:");

		pressureTxtField = new JTextField();
		// setColumns(3) sets the field's preferred width to roughly three characters of text.
		pressureTxtField.setColumns(3);
		systemTypePanel_9.add(pressureTxtField);

		flowLabel_1 = new JLabel();
		flowLabel_1.setText("Flow");

		flowTextField = new JTextField();
		
		// The raw flow field is only shown when enabled in the workspace
		if(Workspace.workspace.isShowRawFlowEnabled){
			systemTypePanel_9.add(flowLabel_1);
			systemTypePanel_9.add(flowTextField);
		}

		// The field is built and filled even when hidden, so setFlow needs no check of the
		// workspace setting.
		flowTextField.setText("65000.0");
		// Zero margins leave the whole four-column width of the field for the digits.
		flowTextField.setMargin(new Insets(0, 0, 0, 0));
		flowTextField.setColumns(4);

		JPanel tempPanel = new JPanel();
		
		GridBagConstraints gbc_tempPanel = new GridBagConstraints();
		FlowLayout tempPanelFlowLayout = (FlowLayout) tempPanel.getLayout();
		gbc_tempPanel.weightx = 1.0;
		gbc_tempPanel.insets = new Insets(0, 0, 0, 5);
		gbc_tempPanel.fill = GridBagConstraints.BOTH;
		// Row 4, column 1 holds the thermometer icon and the temperature field.
		gbc_tempPanel.gridy = 4;
		gbc_tempPanel.gridx = 1;
		
		add(tempPanel, gbc_tempPanel);

		JLabel thermoMeterImageLabel = new JLabel();
		tempPanel.add(thermoMeterImageLabel);
		// The icon is loaded by name through ResourceManager only here in the constructor, so
		// every later render reuses the same icon.
		thermoMeterImageLabel.setIcon(ResourceManager.getImageIcon("Thermometer.gif"));

		tempTxtField = new JTextField();
		
		tempTxtField.setHorizontalAlignment(SwingConstants.LEFT);
		tempTxtField.setMargin(new Insets(0, 0, 0, 0));
		tempTxtField.setColumns(4);
		tempPanel.add(tempTxtField);

		// Row 5 spans columns 0 and 1 and shows the differential flow field followed by the
		// workspace flow unit.
		JPanel diffFlowPanel = new JPanel();
		
		GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
		gridBagConstraints_2.insets = new Insets(0, 0, 5, 5);
		gridBagConstraints_2.gridwidth = 2;
		gridBagConstraints_2.fill = GridBagConstraints.BOTH;
		gridBagConstraints_2.gridy = 5;

		gridBagConstraints_2.gridx = 0;
		add(diffFlowPanel, gridBagConstraints_2);

		JLabel diffFlowLabel = new JLabel();
		diffFlowLabel.setHorizontalAlignment(SwingConstants.LEFT);
		diffFlowLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		diffFlowPanel.add(diffFlowLabel);
		diffFlowLabel.setText("   Diff Flow:");

		diffflowtextField = new JTextField();
		diffflowtextField.setColumns(4);
		diffFlowPanel.add(diffflowtextField);

		JLabel flowUnitLabel = new JLabel();
		flowUnitLabel.setText(flowUnit);
		diffFlowPanel.add(flowUnitLabel);
		// This panel is added before the total-flow panel but lands in row 7, below it, because
		// grid position rather than add order decides where a component appears.
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(0, 0, 0, 5);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridy = 7;
		gbc_panel.gridx = 0;
		add(panel, gbc_panel);

		// Row 6 mirrors the diff-flow row: caption, four-column field and the same flow unit text.
		JPanel total_flow_panel = new JPanel();
		GridBagConstraints gbc_total_flowPanel = new GridBagConstraints();
		gbc_total_flowPanel.insets = new Insets(0, 0, 0, 5);
		gbc_total_flowPanel.gridwidth = 2;
		gbc_total_flowPanel.fill = GridBagConstraints.BOTH;
		gbc_total_flowPanel.gridy = 6;
		gbc_total_flowPanel.gridx = 0;
		add(total_flow_panel, gbc_total_flowPanel);

		JLabel totalFlowLabel = new JLabel();
		totalFlowLabel.setHorizontalAlignment(SwingConstants.LEFT);
		totalFlowLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		total_flow_panel.add(totalFlowLabel);
		totalFlowLabel.setText("Total Flow:");

		totalflowtextField_1 = new JTextField();
		total_flow_panel.add(totalflowtextField_1);
		totalflowtextField_1.setColumns(4);
		totalflowtextField_1.setText(" ");

		JLabel totalflowUnitLabel = new JLabel();
		totalflowUnitLabel.setText(flowUnit);
		total_flow_panel.add(totalflowUnitLabel);
			JPanel necksizePanel = new JPanel();
			
			GridBagConstraints gbc_necksizePanel = new GridBagConstraints();
			gbc_necksizePanel.insets = new Insets(0, 0, 0, 5);
			gbc_necksizePanel.gridwidth = 2;
			gbc_necksizePanel.fill = GridBagConstraints.BOTH;
			gbc_necksizePanel.gridy = 8;
			gbc_necksizePanel.gridx = 0;
			add(necksizePanel, gbc_necksizePanel);
		
	}

	private void setID(int nodeID) {
		// Concatenating with an empty string turns the int into its decimal text, so node 42 shows
		// as "42".
		this.idValue.setText(nodeID +"");
	}

	private void setProductCode(String productCode) {
		this.productCodeValue.setText(productCode);
	}

	private void setSerialNo(String serialNumber) {
		this.serialNoValue.setText(serialNumber);
	}

	private void setTypeCode(int typeCode) {
		// Uses the same int-to-text conversion as setID, replacing the "100" placeholder.
		this.typeCodeValue.setText(typeCode + "");
	}

	private void setPressure(int pressure) {
		// Writes the pressure as a whole number, with no unit text after it.
		this.pressureTxtField.setText(pressure + "");
	}

	private void setTemp(double temp) {
		// Appends the Celsius degree sign, so 21.5 shows as "21.5°C".
		this.tempTxtField.setText(temp +"\u00B0C");
		
	}
	
	
	private void setFlow(int flow) {
		// A flow of 1200 shows as "1200", without the decimal part that the "65000.0" placeholder
		// had.
		this.flowTextField.setText(flow + "");
	}


	/**
	 * Only a FlowNode updates the fields; for any other object the labels keep the last FlowNode's
	 * values.
	 */
	public void installAttributes(Object object,JGraph jGraph, CellView cellView,boolean hasFocus,boolean selected,boolean preview) {
		// The superclass is updated first for every object, FlowNode or not, before any field here
		// is touched.
		super.installAttributes(object, jGraph, cellView,hasFocus,selected,preview);

		if (object instanceof FlowNode) {
			FlowNode flowNode = (FlowNode) object;
			// Each getter's result goes straight into its field without a null check;
			// JLabel.setText accepts null, which leaves a product code or serial label empty.
			setID(flowNode.getId());
			
			setProductCode(flowNode.getProductCode());
			setSerialNo(flowNode.getSerialNumber());
			setTypeCode(flowNode.getTypeCode());
			setPressure(flowNode.getPressure());
			setTemp(flowNode.getFlowTemp());
			setFlow(flowNode.getFlow());
			setTotalFlow(flowNode);
			
		}

	}


	private void setTotalFlow(FlowNode flowNode) {
		
	}


	@Override
	public Component getRendererComponent(JGraph graph, CellView view, boolean selected,
			boolean hasFocus, boolean cellHasFocus) {

		// The user object is read from the model, not the view, so the values shown follow the
		// model's current value for the cell.
		Object userObject = graph.getModel().getValue(view.getCell());
		// The node is unwrapped from NodeInfo here because installAttributes fills fields only
		// when given the FlowNode object itself.
		if(userObject instanceof NodeInfo && ((NodeInfo) userObject).getNode() instanceof FlowNode)
			installAttributes(((NodeInfo) userObject).getNode(), graph, view, selected, hasFocus, cellHasFocus);
		
		
		// Returns the shared panel even for cells whose value is not a NodeInfo wrapping a FlowNode;
		// such a cell then shows the previous node's values.
		return this;
	}

}
