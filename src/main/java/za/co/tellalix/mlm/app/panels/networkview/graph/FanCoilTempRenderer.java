/*
 * Builds, once in the constructor, a Swing card that shows one fan-coil wall-stat node in the
 * network graph. The card has a header, identity fields (ID, channel, type code, zone, product
 * code, serial), a wireless status strip, and a grid of temperature, change-over and two setpoint
 * fields with Celsius/Fahrenheit buttons. For each cell drawn, installAttributes fills the card
 * from the node and from the workspace, then calls setCommand to set which controls are enabled
 * and which unit button is selected. The same component is refilled for every cell, so each value
 * it shows must be written on every call, or the previous node's value stays on screen. Subclasses
 * supply getRendererComponent and may fill the empty bottom panel reached through getExpanPanel.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;

import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.FanCoilWallStatNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.ResourceManager;

/**
 * Declared abstract because getRendererComponent has no body, so only a subclass can be handed to
 * the graph as a renderer.
 */
public abstract class FanCoilTempRenderer extends MlmRenderer {

	private static LharLogger logger = new LharLogger(
			TempRenderer.class);
	private JPanel panelRadio;
	private JRadioButton rbFahrenheit;
	private JRadioButton rbCelsius;
	private JPanel expanPanel;
	private JPanel panelMain;
	private JPanel panelId;
	private JPanel panelTypeCode;
	private JLabel lblHeader;
	private JPanel panelReadings;
	private JTextField tfSetpoint2;
	private JLabel lblSetpoint2;
	private JTextField tfSetpoint1;
	private JLabel lblSetpoint1;
	private JTextField tfCo;
	private JLabel lblCo;
	private JTextField tfTemp;
	private JLabel lblTemp;
	private JLabel productCodeValue;
	private JLabel productCodeLabel;
	private JLabel serialNoValue;
	private JLabel serialNoLabel;
	private JLabel typeCodeValue;
	private JLabel typeCodeLabel;
	private JLabel idValue;
	private JLabel idLabel;
	private JPanel panelProductCode;
	/**
	 * These unit suffixes are kept between calls, but each installAttributes call rebuilds them
	 * from the node and the workspace before any text field uses them.
	 */
	private String tempUnit;
	private String flowUnit;
	private String coUnit;
	private MarkProgressBarUI mpbUiOccupancy;
	private JPanel panelSerialLabel;
	private JPanel panelSerialValue;
	private JLabel lblBattery;
	private JPanel panelWirelessStatus;
	private JLabel lblRssi;
	private JLabel lblComsTxInterval;
	private JPanel panelIdContent;
	private JPanel panelChannel;
	private JLabel lblChannelTitle;
	private JLabel lblChannel;
	private JPanel panelTypeCodeContent;
	private JPanel panelZone;
	private JLabel lblZoneTitle;
	private JLabel lblZone;

	/**
	 * Creates and places every component exactly once. Later calls only change text, icons,
	 * visibility, selection and enabled state, so any change to the layout belongs in this
	 * constructor.
	 */
	public FanCoilTempRenderer() {

		setPreferredSize(new Dimension(200, 200));
		setBorder(new EmptyBorder(2, 2, 2, 2));
		setLayout(new GridBagLayout());

		// panelMain fills the renderer and holds a five-row grid: header, then ID/type/product
		// row, then serial and wireless row, then readings, then the expansion panel at gridy 4.
		panelMain = new JPanel();
		GridBagLayout gbl_panelMain = new GridBagLayout();
		gbl_panelMain.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0 };
		gbl_panelMain.columnWeights = new double[] { 0.0, 1.0, 0.0 };
		panelMain.setLayout(gbl_panelMain);
		GridBagConstraints gbc_panelMain = new GridBagConstraints();
		gbc_panelMain.fill = GridBagConstraints.BOTH;
		gbc_panelMain.weighty = 1;
		gbc_panelMain.weightx = 1;
		gbc_panelMain.gridy = 0;
		gbc_panelMain.gridx = 0;
		add(panelMain, gbc_panelMain);

		lblHeader = new JLabel();
		lblHeader.setOpaque(true);
		GridBagConstraints gbc_lblHeader = new GridBagConstraints();
		gbc_lblHeader.insets = new Insets(0, 0, 5, 0);
		// The header spans all three columns, so its centred text is centred across the whole card
		// rather than in column 0.
		gbc_lblHeader.gridwidth = 3;
		gbc_lblHeader.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblHeader.gridx = 0;
		gbc_lblHeader.gridy = 0;
		panelMain.add(lblHeader, gbc_lblHeader);
		lblHeader.setHorizontalAlignment(SwingConstants.CENTER);
		lblHeader.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblHeader.setText(Messages.getString("TempRenderer.lblHeader.text")); //$NON-NLS-1$

		// Inside this cell the ID label and value sit at WEST and the channel fills CENTER. The
		// type code and zone use the same WEST/CENTER split below.
		panelId = new JPanel();
		GridBagConstraints gbc_panelId = new GridBagConstraints();
		gbc_panelId.insets = new Insets(0, 0, 5, 5);
		gbc_panelId.weightx = 1.0;
		gbc_panelId.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelId.anchor = GridBagConstraints.WEST;
		gbc_panelId.gridx = 0;
		gbc_panelId.gridy = 1;
		panelMain.add(panelId, gbc_panelId);
		panelId.setLayout(new BorderLayout(0, 0));

		panelIdContent = new JPanel();
		// The cast holds because a new JPanel starts with a FlowLayout. Zero gaps keep the label
		// and its value touching.
		FlowLayout flowLayout = (FlowLayout) panelIdContent.getLayout();
		flowLayout.setVgap(0);
		flowLayout.setHgap(0);
		panelId.add(panelIdContent, BorderLayout.WEST);

		idLabel = new JLabel();
		panelIdContent.add(idLabel);
		idLabel.setText(Messages.getString("TempRenderer.idLabel.text"));

		idValue = new JLabel();
		panelIdContent.add(idValue);
		idValue.setText(Messages.getString("TempRenderer.idValue.text"));
		
		panelChannel = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panelChannel.getLayout();
		flowLayout_1.setHgap(0);
		flowLayout_1.setVgap(0);
		panelId.add(panelChannel, BorderLayout.CENTER);
		
		lblChannelTitle = new JLabel();
		lblChannelTitle.setText("CH:");
		lblChannelTitle.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelChannel.add(lblChannelTitle);
		
		lblChannel = new JLabel();
		// The channel, zone, type code and temperature texts set in this constructor are
		// overwritten by installAttributes on every call.
		lblChannel.setText("4");
		panelChannel.add(lblChannel);

		panelProductCode = new JPanel();
		FlowLayout flowLayout1 = (FlowLayout) panelProductCode.getLayout();
		flowLayout1.setHgap(0);
		flowLayout1.setVgap(0);
		flowLayout1.setAlignment(FlowLayout.LEFT);
		GridBagConstraints gbc_panelProductCode = new GridBagConstraints();
		gbc_panelProductCode.insets = new Insets(0, 0, 5, 0);
		gbc_panelProductCode.weightx = 1.0;
		gbc_panelProductCode.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelProductCode.anchor = GridBagConstraints.WEST;
		gbc_panelProductCode.gridx = 2;
		gbc_panelProductCode.gridy = 1;
		panelMain.add(panelProductCode, gbc_panelProductCode);

		productCodeLabel = new JLabel();
		panelProductCode.add(productCodeLabel);
		productCodeLabel.setText(Messages
				.getString("TempRenderer.productCodeLabel.text")); //$NON-NLS-1$

		productCodeValue = new JLabel();
		panelProductCode.add(productCodeValue);
		productCodeValue.setText(Messages
				.getString("TempRenderer.productCodeValue.text")); //$NON-NLS-1$

		// This panel is added after the product code but goes in column 1 because of gridx. In a
		// GridBagLayout the add order does not decide the position.
		panelTypeCode = new JPanel();
		GridBagConstraints gbc_panelTypeCode = new GridBagConstraints();
		gbc_panelTypeCode.insets = new Insets(0, 0, 5, 5);
		gbc_panelTypeCode.weightx = 1.0;
		gbc_panelTypeCode.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelTypeCode.anchor = GridBagConstraints.WEST;
		gbc_panelTypeCode.gridx = 1;
		gbc_panelTypeCode.gridy = 1;
		panelMain.add(panelTypeCode, gbc_panelTypeCode);
		panelTypeCode.setLayout(new BorderLayout(0, 0));
		
		panelTypeCodeContent = new JPanel();
		FlowLayout flowLayout_2 = (FlowLayout) panelTypeCodeContent.getLayout();
		flowLayout_2.setHgap(0);
		flowLayout_2.setVgap(0);
		panelTypeCode.add(panelTypeCodeContent, BorderLayout.WEST);

		typeCodeLabel = new JLabel();
		panelTypeCodeContent.add(typeCodeLabel);
		typeCodeLabel.setText(Messages
				.getString("TempRenderer.typeCodeLabel.text")); //$NON-NLS-1$

		typeCodeValue = new JLabel();
		panelTypeCodeContent.add(typeCodeValue);
		typeCodeValue.setText("100");

		panelZone = new JPanel();
		FlowLayout flowLayout_3 = (FlowLayout) panelZone.getLayout();
		flowLayout_3.setHgap(0);
		flowLayout_3.setVgap(0);
		panelTypeCode.add(panelZone, BorderLayout.CENTER);
		
		lblZoneTitle = new JLabel();
		lblZoneTitle.setText("Z:");
		lblZoneTitle.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelZone.add(lblZoneTitle);
		
		lblZone = new JLabel();
		lblZone.setText("60");
		panelZone.add(lblZone);

		// The serial label and serial value are each wrapped in a one-cell GridBagLayout anchored
		// WEST, so the text stays left-aligned inside cells that fill BOTH.
		panelSerialLabel = new JPanel();
		GridBagConstraints gbc_panelSerialLabel = new GridBagConstraints();
		gbc_panelSerialLabel.fill = GridBagConstraints.BOTH;
		gbc_panelSerialLabel.insets = new Insets(0, 0, 5, 5);
		gbc_panelSerialLabel.gridx = 0;
		gbc_panelSerialLabel.gridy = 2;
		panelMain.add(panelSerialLabel, gbc_panelSerialLabel);
		GridBagLayout gbl_panelSerialLabel = new GridBagLayout();
		gbl_panelSerialLabel.columnWidths = new int[] { 0, 0 };
		gbl_panelSerialLabel.rowHeights = new int[] { 0, 0 };
		gbl_panelSerialLabel.columnWeights = new double[] { 0.0,
				Double.MIN_VALUE };
		gbl_panelSerialLabel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelSerialLabel.setLayout(gbl_panelSerialLabel);

		serialNoLabel = new JLabel();
		GridBagConstraints gbc_serialNoLabel = new GridBagConstraints();
		gbc_serialNoLabel.anchor = GridBagConstraints.WEST;
		gbc_serialNoLabel.gridx = 0;
		gbc_serialNoLabel.gridy = 0;
		panelSerialLabel.add(serialNoLabel, gbc_serialNoLabel);
		serialNoLabel.setText(Messages
				.getString("TempRenderer.serialNoLabel.text")); //$NON-NLS-1$

		panelSerialValue = new JPanel();
		GridBagConstraints gbc_panelSerialValue = new GridBagConstraints();
		gbc_panelSerialValue.fill = GridBagConstraints.BOTH;
		gbc_panelSerialValue.insets = new Insets(0, 0, 5, 5);
		gbc_panelSerialValue.gridx = 1;
		gbc_panelSerialValue.gridy = 2;
		panelMain.add(panelSerialValue, gbc_panelSerialValue);
		GridBagLayout gbl_panelSerialValue = new GridBagLayout();
		gbl_panelSerialValue.columnWidths = new int[] { 0, 0 };
		gbl_panelSerialValue.rowHeights = new int[] { 0, 0 };
		gbl_panelSerialValue.columnWeights = new double[] { 1.0,
				Double.MIN_VALUE };
		gbl_panelSerialValue.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelSerialValue.setLayout(gbl_panelSerialValue);

		serialNoValue = new JLabel();
		GridBagConstraints gbc_serialNoValue = new GridBagConstraints();
		gbc_serialNoValue.anchor = GridBagConstraints.WEST;
		gbc_serialNoValue.gridx = 0;
		gbc_serialNoValue.gridy = 0;
		panelSerialValue.add(serialNoValue, gbc_serialNoValue);
		serialNoValue.setText(Messages
				.getString("TempRenderer.serialNoValue.text")); //$NON-NLS-1$

		// The B, R and C labels share one row in column 2. installAttributes hides this whole
		// strip unless the node is both wireless and a wall-stat.
		panelWirelessStatus = new JPanel();
		GridBagConstraints gbc_panelWirelessStatus = new GridBagConstraints();
		gbc_panelWirelessStatus.fill = GridBagConstraints.BOTH;
		gbc_panelWirelessStatus.insets = new Insets(0, 0, 5, 0);
		gbc_panelWirelessStatus.gridx = 2;
		gbc_panelWirelessStatus.gridy = 2;
		panelMain.add(panelWirelessStatus, gbc_panelWirelessStatus);
		GridBagLayout gbl_panelWirelessStatus = new GridBagLayout();
		gbl_panelWirelessStatus.columnWeights = new double[]{0.0, 0.0, 0.0};
		gbl_panelWirelessStatus.rowWeights = new double[]{0.0};
		panelWirelessStatus.setLayout(gbl_panelWirelessStatus);

		lblBattery = new JLabel(
				"B");
		GridBagConstraints gbc_lblBattery = new GridBagConstraints();
		gbc_lblBattery.insets = new Insets(0, 0, 0, 5);
		gbc_lblBattery.gridx = 0;
		gbc_lblBattery.gridy = 0;
		panelWirelessStatus.add(lblBattery, gbc_lblBattery);
		
		lblRssi = new JLabel("R");
		GridBagConstraints gbc_lblRssi = new GridBagConstraints();
		gbc_lblRssi.insets = new Insets(0, 0, 0, 5);
		gbc_lblRssi.gridx = 1;
		gbc_lblRssi.gridy = 0;
		panelWirelessStatus.add(lblRssi, gbc_lblRssi);
		
		lblComsTxInterval = new JLabel("C");
		GridBagConstraints gbc_lblComsTxInterval = new GridBagConstraints();
		gbc_lblComsTxInterval.gridx = 2;
		gbc_lblComsTxInterval.gridy = 0;
		panelWirelessStatus.add(lblComsTxInterval, gbc_lblComsTxInterval);

		// Readings grid: row 0 holds the unit buttons across four columns. Rows 1 and 2 each hold
		// two label/field pairs: temperature with change-over, then setpoint 1 with setpoint 2.
		// The weightx of 1.0 on the fields gives any extra width to columns 1 and 3.
		panelReadings = new JPanel();
		GridBagConstraints gbc_panelReadings = new GridBagConstraints();
		gbc_panelReadings.insets = new Insets(0, 0, 5, 0);
		gbc_panelReadings.anchor = GridBagConstraints.NORTH;
		gbc_panelReadings.weighty = 0.0;
		gbc_panelReadings.weightx = 0.0;
		gbc_panelReadings.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelReadings.gridwidth = 3;
		gbc_panelReadings.gridy = 3;
		gbc_panelReadings.gridx = 0;
		panelMain.add(panelReadings, gbc_panelReadings);

		GridBagLayout gbl_panelReadings = new GridBagLayout();
		// Row 0 is kept at least 7 pixels high, even when the radio buttons are hidden.
		gbl_panelReadings.rowHeights = new int[] { 7, 0, 0, 0 };
		panelReadings.setLayout(gbl_panelReadings);

		panelRadio = new JPanel();
		FlowLayout flowLayout2 = new FlowLayout();
		flowLayout2.setVgap(0);
		flowLayout2.setHgap(0);
		panelRadio.setLayout(flowLayout2);
		GridBagConstraints gbc_panelRadio = new GridBagConstraints();
		gbc_panelRadio.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelRadio.gridwidth = 4;
		gbc_panelRadio.gridy = 0;
		gbc_panelRadio.gridx = 0;
		panelReadings.add(panelRadio, gbc_panelRadio);

		// The two unit buttons share no ButtonGroup. setCommand explicitly selects one and clears
		// the other on every call, so only one appears selected.
		rbCelsius = new JRadioButton();
		panelRadio.add(rbCelsius);
		rbCelsius.setText("\u00B0C");

		rbFahrenheit = new JRadioButton();
		panelRadio.add(rbFahrenheit);
		rbFahrenheit.setText("\u00B0F");		

		lblTemp = new JLabel();
		lblTemp.setText(Messages.getString("FanCoilTempRenderer.4")); //$NON-NLS-1$
		GridBagConstraints gbc_lblTemp = new GridBagConstraints();
		gbc_lblTemp.anchor = GridBagConstraints.WEST;
		gbc_lblTemp.gridx = 0;
		gbc_lblTemp.gridy = 1;
		panelReadings.add(lblTemp, gbc_lblTemp);
		lblTemp.setIcon(ResourceManager.getImageIcon("Thermometer.gif")); //$NON-NLS-1$

		// The initial text is replaced on the first installAttributes call.
		tfTemp = new JTextField();
		tfTemp.setText("25.8");
		GridBagConstraints gbc_tfTemp = new GridBagConstraints();
		gbc_tfTemp.weightx = 1.0;
		gbc_tfTemp.weighty = 0.0;
		gbc_tfTemp.fill = GridBagConstraints.HORIZONTAL;
		gbc_tfTemp.gridx = 1;
		gbc_tfTemp.gridy = 1;
		panelReadings.add(tfTemp, gbc_tfTemp);

		lblCo = new JLabel();
		GridBagConstraints gbc_lblCo = new GridBagConstraints();
		gbc_lblCo.anchor = GridBagConstraints.WEST;
		gbc_lblCo.gridx = 2;
		gbc_lblCo.gridy = 1;
		panelReadings.add(lblCo, gbc_lblCo);
		lblCo.setIcon(ResourceManager.getImageIcon("Thermometer.gif")); //$NON-NLS-1$
		lblCo.setText(Messages.getString("FanCoilTempRenderer.6")); //$NON-NLS-1$

		tfCo = new JTextField();
		GridBagConstraints gbc_tfCo = new GridBagConstraints();
		gbc_tfCo.weightx = 1.0;
		gbc_tfCo.weighty = 0.0;
		gbc_tfCo.fill = GridBagConstraints.HORIZONTAL;
		gbc_tfCo.gridx = 3;
		gbc_tfCo.gridy = 1;
		panelReadings.add(tfCo, gbc_tfCo);

		lblSetpoint1 = new JLabel();
		GridBagConstraints gbc_lblSetpoint1 = new GridBagConstraints();
		gbc_lblSetpoint1.anchor = GridBagConstraints.WEST;
		gbc_lblSetpoint1.gridx = 0;
		gbc_lblSetpoint1.gridy = 2;
		panelReadings.add(lblSetpoint1, gbc_lblSetpoint1);
		lblSetpoint1.setIcon(ResourceManager.getImageIcon("ThermometerS.gif")); //$NON-NLS-1$
		lblSetpoint1.setText(Messages.getString("FanCoilTempRenderer.7")); //$NON-NLS-1$

		tfSetpoint1 = new JTextField();
		GridBagConstraints gbc_tfSetpoint1 = new GridBagConstraints();
		gbc_tfSetpoint1.weightx = 1.0;
		gbc_tfSetpoint1.weighty = 0.0;
		gbc_tfSetpoint1.fill = GridBagConstraints.HORIZONTAL;
		gbc_tfSetpoint1.gridx = 1;
		gbc_tfSetpoint1.gridy = 2;
		panelReadings.add(tfSetpoint1, gbc_tfSetpoint1);

		lblSetpoint2 = new JLabel();
		GridBagConstraints gbc_lblSetpoint2 = new GridBagConstraints();
		gbc_lblSetpoint2.anchor = GridBagConstraints.WEST;
		gbc_lblSetpoint2.gridx = 2;
		gbc_lblSetpoint2.gridy = 2;
		panelReadings.add(lblSetpoint2, gbc_lblSetpoint2);
		lblSetpoint2.setIcon(ResourceManager.getImageIcon("ThermometerS.gif")); //$NON-NLS-1$
		lblSetpoint2.setText(Messages
				.getString("TempRenderer.lblSetpoint2.text")); //$NON-NLS-1$

		tfSetpoint2 = new JTextField();
		GridBagConstraints gbc_tfSetpoint2 = new GridBagConstraints();
		gbc_tfSetpoint2.weightx = 1.0;
		gbc_tfSetpoint2.weighty = 0.0;
		gbc_tfSetpoint2.fill = GridBagConstraints.HORIZONTAL;
		gbc_tfSetpoint2.gridx = 3;
		gbc_tfSetpoint2.gridy = 2;
		panelReadings.add(tfSetpoint2, gbc_tfSetpoint2);

		mpbUiOccupancy = new MarkProgressBarUI();

		// The expansion panel is empty at this level. Its weighty of 1 lets it take the leftover
		// vertical space of the card, and a subclass may swap its default FlowLayout through
		// getExpanPanel.
		expanPanel = new JPanel();
		FlowLayout expanLayout = (FlowLayout) expanPanel.getLayout();
		expanLayout.setVgap(0);
		expanLayout.setHgap(0);
		GridBagConstraints gbc_expan = new GridBagConstraints();
		gbc_expan.gridwidth = 3;
		gbc_expan.weighty = 1;
		gbc_expan.weightx = 1;
		gbc_expan.gridy = 4;
		gbc_expan.gridx = 0;
		panelMain.add(expanPanel, gbc_expan);
	}

	/**
	 * The int is turned into text by concatenation with an empty string; for example, 12 becomes
	 * "12". setTypeCode works the same way.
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

	/**
	 * value must be a FanCoilWallStatNode, or the cast below throws ClassCastException.
	 * super.installAttributes runs first, so the parent's handling happens before this card's own
	 * fields are filled.
	 */
	public void installAttributes(Object value, JGraph graph, CellView view,
			boolean sel, boolean focus, boolean preview) {

		super.installAttributes(value, graph, view, sel, focus, preview);

		FanCoilWallStatNode node = (FanCoilWallStatNode) value;
		setLblHeader(node, lblHeader);		
		
		lblChannel.setText(node.getExactChannelNumber() + "");
		
		// The zone is not read from the node. It is looked up live in the workspace from the
		// node's generated data.
		int zone = Workspace.workspace.getLiveZoneForDiffuserNode(node.generateUniqueNodeData());
		lblZone.setText(zone + "");

		boolean showUnitControls = true;
		rbCelsius.setVisible(showUnitControls);
		rbFahrenheit.setVisible(showUnitControls);
		lblCo.setVisible(true);
		lblSetpoint2.setVisible(showUnitControls);
		tfCo.setVisible(true);
		tfSetpoint2.setVisible(showUnitControls);
		if (!showUnitControls) {
			lblCo.setIcon(null);
			lblTemp.setIcon(null);
			lblSetpoint1.setIcon(null);
		} else {
			// The icons are installed again on every call because the same labels serve every node
			// drawn.
			lblTemp.setIcon(ResourceManager.getImageIcon("Thermometer.gif")); //$NON-NLS-1$
			lblCo.setIcon(ResourceManager.getImageIcon("Thermometer.gif")); //$NON-NLS-1$
			lblSetpoint1.setIcon(ResourceManager.getImageIcon("ThermometerS.gif")); //$NON-NLS-1$
		}
		// The strip is visible only when both flags are true. Any other combination of the two
		// flags hides it.
		boolean wireless = node.isWirelessDevice();
		boolean wallstat = node.isWallStat();
		if (wireless && wallstat) {
			panelWirelessStatus.setVisible(true);
		} else {
			panelWirelessStatus.setVisible(false);
		}
		
		setID(node.getId());
		setProductCode(node.getProductCode());
		setSerialNo(node.getSerialNumber());
		setTypeCode(node.getTypeCode());
		// The suffix starts with a space so that the number and the unit do not run together in
		// the field.
		tempUnit = " " + node.getMeasurementUnit();
		flowUnit = " " + Workspace.workspace.gextFlowUnit();
		coUnit = tempUnit;
		// -1 is what the temperature and setpoint fields show when the comfort-temperature flag is
		// off. Concatenation turns it into "-1.0", then a space and the unit, before fixDecimal is
		// applied.
		double temp = -1;
		double setPoint = -1;

		// With the flag on, the node's real measurement and setpoint are used, and the suffixes
		// are cleared, so every field holds a bare number.
		if (DiffuserNode.ixsComfortTemperatureEnable()) {
			temp = node.getMeasurement();
			setPoint = node.getSetpoint();
			tempUnit = "";
			coUnit = "";
		}
		tfTemp.setText(LharSystemProperty.fixDecimal(temp + tempUnit + ""));
		tfSetpoint1.setText(LharSystemProperty.fixDecimal(setPoint + tempUnit + ""));
		// The change-over value is read from the node whatever the flag says, and it takes the
		// same suffix as the temperature.
		tfCo.setText(LharSystemProperty.fixDecimal(node.getChangeOverCold() + tempUnit + ""));
		setCommand(node);

	}

	// Set controls in panel Commands from Node Commands
	private void setCommand(FanCoilWallStatNode node) {
		// The temperature, change-over and setpoint 1 controls get their enabled state only when
		// the comfort-temperature flag is on. With the flag off, they keep whatever state an
		// earlier call left, which is enabled if no call has changed it.
		boolean measureEnabled = node.isMeasureEnabled();

		if (DiffuserNode.ixsComfortTemperatureEnable()) {
			lblTemp.setEnabled(measureEnabled);
			tfTemp.setEnabled(measureEnabled);
			boolean coEnabled = node.isCoEnabled();
			lblCo.setEnabled(coEnabled);
			tfCo.setEnabled(coEnabled);
			boolean spEnabled = node.isSpEnabled();
			lblSetpoint1.setEnabled(spEnabled);
			tfSetpoint1.setEnabled(spEnabled);
		}

		// The unit selection follows the workspace-wide display setting, not anything stored on
		// the node.
		if (Workspace.workspace.ixsDisplayFahrenheit()) {
			rbFahrenheit.setSelected(true);
			rbCelsius.setSelected(false);
		} else {
			rbFahrenheit.setSelected(false);
			rbCelsius.setSelected(true);
		}

		// Turning override on enables both the label and tfSetpoint2.
		if (node.isCntrlOverrideEnabled()) {
			lblSetpoint2.setEnabled(true);
			tfSetpoint2.setEnabled(true);
		} else {
			lblSetpoint2.setEnabled(false);
			tfSetpoint2.setEnabled(false);
		}

	}


	public abstract Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview);


	/**
	 * Gives subclasses the header label that installAttributes fills through setLblHeader.
	 */
	protected JLabel getLblHeader() {
		return lblHeader;
	}

	/**
	 * Subclasses add their own content here. FanCoilWallstatRenderer replaces the layout of this
	 * panel before adding to it.
	 */
	public JPanel getExpanPanel() {
		return expanPanel;
	}

}
