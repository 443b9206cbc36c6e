/*
 * Draws an access point cell in the network graph as a fixed 200 by 200 Swing panel whose labels
 * are refilled from an AccessPointNode on each render. The constructor builds the layout once.
 * getRendererComponent takes the cell's value from the graph model, unwraps the NodeInfo and
 * passes the node to installAttributes. installAttributes writes the header, channel, device name,
 * codes, serial, status flags and device counts into the labels. One instance paints every access
 * point cell, so each shown value must be rewritten on every call or the previous cell's text
 * stays on screen.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;

import za.co.tellalix.bacs.net.mlm.AccessPointNode;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.WallStatNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

public class AccessPointRenderer extends MlmRenderer {
	private LharLogger logger = new LharLogger(AccessPointRenderer.class);
	private JLabel statusLabel;
	private JPanel panel_3;
	private JPanel panel_2;
	private JCheckBox cbLinkMode;
	private JLabel cbRssiLow;
	private JLabel cbBatteryLow;
	private JPanel panel;
	private JLabel lblHeader;
	private JLabel productCodeValue;
	private JLabel productCodeLabel;
	private JLabel serialNoValue;
	private JLabel serialNoLabel;
	private JLabel typeCodeValue;
	private JLabel typeCodeLabel;
	private JLabel idValue;
	private JLabel idLabel;
	private JPanel panel_5;
	private JLabel lblPressure;
	private boolean inActive = false;
	private JTextField txtSetpoint;
	private JPanel panel_1;
	private JLabel lblNumEndDevices;
	private JLabel lblNumUnsavedEndDevices;
	private JLabel cbComms;
	private JPanel panel_4;
	private JLabel lblDeviceName;
	private JLabel label;
	private JLabel label_1;
	private JPanel panel_6;
	private JPanel panel_7;
	private JLabel label_2;
	private JLabel lblChannel;
	
	/**
	 * Builds a three-column, five-row GridBagLayout: row 0 holds the header across all columns,
	 * row 1 the ID and channel, type code and product code, row 2 the serial and status, row 3 the
	 * setpoint and pressure, and row 4 the flag column beside the device counts. Only row 4 has a
	 * row weight, so any extra height goes to it.
	 */
	public AccessPointRenderer() {
		setSize(200, 200);
		setPreferredSize(new Dimension(200, 200));
		setMaximumSize(new Dimension(200, 200));
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, 0.0};
		setLayout(gridBagLayout);
		
		// The header strip puts lblHeader on the left and the device name on the right, inside a
		// raised bevel border.
		panel_4 = new JPanel();
		panel_4.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		GridBagConstraints gbc_panel_4 = new GridBagConstraints();
		gbc_panel_4.fill = GridBagConstraints.BOTH;
		gbc_panel_4.gridwidth = 3;
		gbc_panel_4.insets = new Insets(0, 0, 5, 5);
		gbc_panel_4.gridx = 0;
		gbc_panel_4.gridy = 0;
		add(panel_4, gbc_panel_4);
		panel_4.setLayout(new BorderLayout(0, 0));
		
		lblHeader = new JLabel("");
		panel_4.add(lblHeader, BorderLayout.WEST);
		lblHeader.setOpaque(true);
		lblHeader.setHorizontalAlignment(SwingConstants.CENTER);
		lblHeader.setHorizontalTextPosition(SwingConstants.LEADING);
		lblHeader.setText("Access Point");
		
		lblDeviceName = new JLabel("123456123456");
		panel_4.add(lblDeviceName, BorderLayout.EAST);
		
		// Column 0 of row 1 puts the ID on its west side and the channel on its east side, using
		// zero-gap flow layouts so each label pair stays tight.
		panel_2 = new JPanel(true);
		GridBagConstraints gridBagConstraints_13 = new GridBagConstraints();
		gridBagConstraints_13.weightx = 1.0;
		gridBagConstraints_13.insets = new Insets(0, 0, 5, 5);
		gridBagConstraints_13.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_13.anchor = GridBagConstraints.WEST;
		gridBagConstraints_13.gridy = 1;
		gridBagConstraints_13.gridx = 0;
		add(panel_2, gridBagConstraints_13);
		panel_2.setLayout(new BorderLayout(0, 0));
		
		panel_6 = new JPanel();
		FlowLayout flowLayout_2 = (FlowLayout) panel_6.getLayout();
		flowLayout_2.setVgap(0);
		flowLayout_2.setHgap(0);
		panel_2.add(panel_6, BorderLayout.WEST);
		
		idLabel = new JLabel();
		panel_6.add(idLabel);
		idLabel.setText("ID:");
		
		idValue = new JLabel();
		panel_6.add(idValue);
		idValue.setText("100");
		
		panel_7 = new JPanel();
		FlowLayout flowLayout_4 = (FlowLayout) panel_7.getLayout();
		flowLayout_4.setVgap(0);
		flowLayout_4.setHgap(0);
		panel_2.add(panel_7, BorderLayout.EAST);
		
		label_2 = new JLabel();
		label_2.setText("CH:");
		label_2.setFont(new Font("Dialog", Font.PLAIN, 12));
		panel_7.add(label_2);
		
		lblChannel = new JLabel();
		lblChannel.setText("60");
		panel_7.add(lblChannel);
		
		// Column 1 of row 1 holds the type code, left-aligned with no gaps.
		panel_3 = new JPanel();
		FlowLayout flowLayout_3 = new FlowLayout();
		flowLayout_3.setHgap(0);
		flowLayout_3.setAlignment(FlowLayout.LEFT);
		flowLayout_3.setVgap(0);
		panel_3.setLayout(flowLayout_3);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 5, 5);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 1;
		add(panel_3, gridBagConstraints);
		
		typeCodeLabel = new JLabel();
		panel_3.add(typeCodeLabel);
		typeCodeLabel.setText("TC:");
		
		typeCodeValue = new JLabel();
		panel_3.add(typeCodeValue);
		typeCodeValue.setText("100");
		
		// Column 2 of row 1 holds the product code and gets no right inset because it is the last
		// column.
		panel_5 = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel_5.getLayout();
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		flowLayout_1.setVgap(0);
		flowLayout_1.setHgap(0);
		GridBagConstraints gbc_panel_5 = new GridBagConstraints();
		gbc_panel_5.anchor = GridBagConstraints.WEST;
		gbc_panel_5.insets = new Insets(0, 0, 5, 0);
		gbc_panel_5.weightx = 1.0;
		gbc_panel_5.fill = GridBagConstraints.BOTH;
		gbc_panel_5.gridx = 2;
		gbc_panel_5.gridy = 1;
		add(panel_5, gbc_panel_5);
		
		productCodeLabel = new JLabel();
		productCodeLabel.setAlignmentY(0.0f);
		panel_5.add(productCodeLabel);
		productCodeLabel.setText("PC:");
		
		productCodeValue = new JLabel();
		panel_5.add(productCodeValue);
		productCodeValue.setText("BT20");
		
				serialNoLabel = new JLabel();
				GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
				gridBagConstraints_2.insets = new Insets(0, 0, 5, 5);
				gridBagConstraints_2.anchor = GridBagConstraints.NORTHWEST;
				gridBagConstraints_2.gridx = 0;
				gridBagConstraints_2.gridy = 2;
				add(serialNoLabel, gridBagConstraints_2);
		serialNoLabel.setText("Serial:");
		
				serialNoValue = new JLabel();
				GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
				gridBagConstraints_6.insets = new Insets(0, 0, 5, 5);
				gridBagConstraints_6.anchor = GridBagConstraints.NORTHWEST;
				gridBagConstraints_6.gridx = 1;
				gridBagConstraints_6.gridy = 2;
				add(serialNoValue, gridBagConstraints_6);
		serialNoValue.setText("00000000");
		
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setVgap(0);
		flowLayout.setHgap(0);
		statusLabel = new JLabel();
		statusLabel.setText("Heat");
		GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
		gridBagConstraints_1.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_1.gridy = 2;
		gridBagConstraints_1.gridx = 2;
		add(statusLabel, gridBagConstraints_1);
		
		// The setpoint field is hidden, disabled and read-only, and installAttributes blanks its
		// text, so it shows nothing for an access point.
		txtSetpoint = new JTextField("");
		txtSetpoint.setVisible(false);
		txtSetpoint.setEditable(false);
		txtSetpoint.setEnabled(false);
		GridBagConstraints gbc_txtSetpoint = new GridBagConstraints();
		gbc_txtSetpoint.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtSetpoint.insets = new Insets(0, 0, 5, 5);
		gbc_txtSetpoint.gridx = 0;
		gbc_txtSetpoint.gridy = 3;
		add(txtSetpoint, gbc_txtSetpoint);
		txtSetpoint.setText("Setpoint");
		txtSetpoint.setColumns(5);
		
		lblPressure = new JLabel("Pa");
		GridBagConstraints gbc_lblPressure = new GridBagConstraints();
		gbc_lblPressure.gridwidth = 2;
		gbc_lblPressure.insets = new Insets(0, 0, 5, 0);
		gbc_lblPressure.gridx = 1;
		gbc_lblPressure.gridy = 3;
		add(lblPressure, gbc_lblPressure);
		
		// Row 4, column 0 is a vertical stack of status flags inside a blue outline.
		// installAttributes colours each flag's background.
		panel = new JPanel();
		panel.setBorder(new LineBorder(new Color(0, 0, 255)));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
		gridBagConstraints_11.insets = new Insets(0, 0, 0, 5);
		gridBagConstraints_11.fill = GridBagConstraints.BOTH;
		gridBagConstraints_11.gridy = 4;
		gridBagConstraints_11.gridx = 0;
		add(panel, gridBagConstraints_11);
		
		cbBatteryLow = new JLabel("");
		cbBatteryLow.setText("B_L");
		panel.add(cbBatteryLow);
		
		cbRssiLow = new JLabel();
		cbRssiLow.setText("R_L");
		panel.add(cbRssiLow);
		
		// The link-mode checkbox is created here but is added to the flag panel only after
		// cbComms, so the column reads battery, RSSI, comms, link mode.
		cbLinkMode = new JCheckBox();
		cbLinkMode.setMargin(new Insets(0, 0, 0, 0));
		cbLinkMode.setText("SA");
		
		// Four stacked grid rows: the Discovered caption, the discovered count, the Linked caption
		// and the linked count.
		panel_1 = new JPanel();
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.gridwidth = 2;
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 1;
		gbc_panel_1.gridy = 4;
		add(panel_1, gbc_panel_1);
		panel_1.setLayout(new GridLayout(4, 1, 0, 0));
		
		label_1 = new JLabel("Discovered:");
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setFont(new Font("Dialog", Font.PLAIN, 20));
		panel_1.add(label_1);
		
		lblNumEndDevices = new JLabel("X");
		lblNumEndDevices.setHorizontalAlignment(SwingConstants.CENTER);
		lblNumEndDevices.setFont(new Font("Dialog", Font.BOLD, 18));
		panel_1.add(lblNumEndDevices);
		
		label = new JLabel("Linked:");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(new Font("Dialog", Font.PLAIN, 20));
		panel_1.add(label);
		
		lblNumUnsavedEndDevices = new JLabel("X");
		lblNumUnsavedEndDevices.setHorizontalAlignment(SwingConstants.CENTER);
		lblNumUnsavedEndDevices.setFont(new Font("Dialog", Font.BOLD, 18));
		panel_1.add(lblNumUnsavedEndDevices);
		
		cbComms = new JLabel();
		cbComms.setText("Comms");
		panel.add(cbComms);
		panel.add(cbLinkMode);
		// A JLabel paints its background only when opaque. Without these calls the red or normal
		// colours set in installAttributes would not appear.
		cbBatteryLow.setOpaque(true);
		cbRssiLow.setOpaque(true);
		cbComms.setOpaque(true);
		cbLinkMode.setOpaque(true);
	}
	
	/**
	 * Integer values are turned into decimal text by string concatenation, as setTypeCode also
	 * does.
	 */
	private void setID(int id) {
		idValue.setText(id + "");
	}
	
	private void setProductCode(String productCode) {
		productCodeValue.setText(productCode);
	}
	
	private void setSerialNo(String serialNo) {
		serialNoValue.setText(serialNo);
	}
	
	private void setTypeCode(int typeCode) {
		typeCodeValue.setText(typeCode + "");
	}
	
	@Override
	public void installAttributes(Object value, JGraph graph, CellView view,
			boolean sel, boolean focus, boolean preview) {
		// The base class installs its attributes first, and the code below then overwrites this
		// panel's own labels.
		super.installAttributes(value, graph, view, sel, focus, preview);
		// Only AccessPointNode values are drawn. Any other value leaves every label as the
		// previous call left it and prints the value's class to standard output.
		if (value instanceof AccessPointNode) {
			AccessPointNode accessPointNode = (AccessPointNode) value;
			
			setLblHeader(accessPointNode, lblHeader);
			lblChannel.setText(accessPointNode.getExactChannelNumber() + "");
			this.lblDeviceName.setText(accessPointNode.getFullDeviceName());
			setID(accessPointNode.getId());
			setProductCode(accessPointNode.getProductCode());
			setSerialNo(accessPointNode.getSerialNumber());
			setTypeCode(accessPointNode.getTypeCode());
			// The box is ticked when the node is in link mode, which is the inverse of
			// isNotInLinkMode.
			cbLinkMode.setSelected(!accessPointNode.isNotInLinkMode());
			// Each flag turns red on a bad state and otherwise takes the workspace's control
			// colour. Battery and RSSI go red when not high, and link mode goes red while the node
			// is in link mode.
			Color colorForAllWell = Workspace.colorControl;
			this.cbBatteryLow.setBackground(!accessPointNode.isBatteryHigh() ? Color.red : colorForAllWell);
			this.cbRssiLow.setBackground(!accessPointNode.isRssiHigh() ? Color.red : colorForAllWell);
			this.cbLinkMode.setBackground(!accessPointNode.isNotInLinkMode() ? Color.red : colorForAllWell);
			Ref<WallStatNode.Status> status = new Ref<WallStatNode.Status>(null);
			// The comms flag takes whatever colour the node's comms-timeout lookup returns.
			this.cbComms.setBackground(accessPointNode.getCommsTimeoutColor(status));

			this.cbBatteryLow.setText(accessPointNode.isBatteryHigh() ? "BATT_HI" : "BATT_LO");
			this.cbRssiLow.setText(accessPointNode.isRssiHigh() ? "RSSI_HI" : "RSSI_LO");
			
			// Status, pressure and setpoint have no access point value, so they are blanked to
			// clear any earlier text.
			this.statusLabel.setText("");
			this.lblPressure.setText("");
			this.txtSetpoint.setText("");
			
			this.lblNumEndDevices.setText(accessPointNode.getNumberOfEndDevices() + "");
			// Linked is discovered minus unsaved. For example, 12 end devices with 3 unsaved shows
			// Discovered 12 and Linked 9.
			this.lblNumUnsavedEndDevices.setText((accessPointNode.getNumberOfEndDevices() - accessPointNode.getNumberOfUnsavedEndDevices()) + "");

		} else {
			System.out.println(value.getClass());
		}
	}
	
	@Override
	public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {
		// The model stores a NodeInfo wrapper for the cell, and the labels are refreshed only when
		// it wraps an AccessPointNode. The panel itself is returned in every case.
		Object value = graph.getModel().getValue(view.getCell());
		if (value instanceof NodeInfo && ((NodeInfo) value).getNode() instanceof AccessPointNode) {
			Node in = ((NodeInfo) value).getNode();
			installAttributes(in, graph, view, sel, focus, preview);
		}
		return this;
	}
}
