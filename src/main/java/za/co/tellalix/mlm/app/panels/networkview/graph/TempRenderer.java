/*
 * Builds a Swing card for a temperature-type node in a JGraph network view and refreshes its
 * widgets each time installAttributes is called with a node. The constructor creates every widget
 * once: a header, an id/channel row, type/zone and product-code cells, serial and wireless-status
 * cells, a grid of reading fields with unit radio buttons, an occupancy progress bar, and a bottom
 * strip with a flow label and an override check box. installAttributes casts the cell object to
 * TempNode and pushes its identity, readings, setpoints, override state and occupancy timers into
 * those widgets. It calls setCommand for enabled states and populateOverrideTickAndTypeLabel for
 * the override strip. The static DiffuserNode mode switches steer most branches, so the same
 * fields show temperatures in one mode and flow or CO2 values in the other. Subclasses supply
 * getRendererComponent and reach the header and expanPanel.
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
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;

import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.TempNode;
import za.co.tellalix.bacs.net.mlm.WallStatNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.ResourceManager;
import za.co.tellalix.tools.Ref;

public abstract class TempRenderer extends MlmRenderer {
	private static LharLogger logger = new LharLogger(TempRenderer.class);

	private JPanel panelUnits;
	private JRadioButton rbFahrenheit;
	private JRadioButton rbCelsius;
	/**
	 * Bottom strip of panelMain, spanning all three columns in row 4; protected so subclasses can
	 * add to it alongside the flow and override cells.
	 */
	protected JPanel expanPanel;
	private JPanel panelMain;
	private JPanel panelId;
	private JPanel panelProduct;
	private JPanel panelType;
	private JLabel lblHeader;
	private JPanel panelInputs;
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
	private MarkProgressBar mpbOccupancy;
	private JPanel panelProductFields;
	private JLabel lblTotalFlow;
	/**
	 * Suffix appended to the temperature and setpoint texts. It is rebuilt on every
	 * installAttributes call and, when not empty, starts with a space.
	 */
	private String tempUnit;
	/**
	 * Flow unit from the workspace with a leading space, reused by the total-flow label text.
	 */
	private String flowUnit;
	/**
	 * Suffix for the CO field. It starts equal to tempUnit and is cleared in comfort-temperature
	 * mode.
	 */
	private String coUnit;
	/**
	 * Kept alongside mpbOccupancy because the text colour is set through the UI object, not
	 * through the bar itself.
	 */
	private MarkProgressBarUI mpbUiOccupancy;
	private JPanel panelSerialLabel;
	private JPanel panelSerialValue;

	private JLabel lblBattery;
	private JPanel panelWirelessStatus;
	private JLabel lblRssi;
	private JLabel lblComsTxInterval;

	private JLabel lblCO2;
	private JTextField tfCO2;
	private JCheckBox cbOverride;
	private JLabel lblOverrideType;
	private JPanel panelIdFields;
	private JPanel panelChannel;
	private JLabel lblChannelLabel;
	private JLabel lblChannel;
	private JPanel panelZone;
	private JLabel lblZoneLabel;
	private JLabel lblZone;
	private JPanel panelTypeFields;
	private JLabel lblTypeSpacer;
	private JLabel lblRhLabel;
	private JTextField tfRhValue;
	private JPanel panelOverride;
	private JPanel panelFlow;

	/**
	 * Builds the widget tree once. Later calls only change texts, colours, visibility and enabled
	 * state. The literal texts given to the channel, zone, type code and temperature widgets are
	 * overwritten by installAttributes.
	 */
	public TempRenderer() {
		setPreferredSize(new Dimension(200, 200));
		setBorder(new EmptyBorder(2, 2, 2, 2));
		GridBagLayout gblRendererPanel = new GridBagLayout();
		setLayout(gblRendererPanel);

		panelMain = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		// panelMain has five rows (header, id row, serial row, inputs, bottom strip) and three
		// columns. Only the middle column has a weight, so it takes spare width.
		layout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0 };
		layout.columnWeights = new double[] { 0.0, 1.0, 0.0, };
		panelMain.setLayout(layout);

		GridBagConstraints gbcPanelMain = new GridBagConstraints();
		gbcPanelMain.fill = GridBagConstraints.BOTH;
		gbcPanelMain.weighty = 1.0;
		gbcPanelMain.weightx = 1.0;
		gbcPanelMain.gridy = 0;
		gbcPanelMain.gridx = 0;
		add(panelMain, gbcPanelMain);

		lblHeader = new JLabel();
		lblHeader.setOpaque(true);
		GridBagConstraints gbcLblHeader = new GridBagConstraints();
		// The header spans all three columns of row 0.
		gbcLblHeader.gridwidth = 3;
		gbcLblHeader.fill = GridBagConstraints.HORIZONTAL;
		gbcLblHeader.gridx = 0;
		gbcLblHeader.gridy = 0;
		panelMain.add(lblHeader, gbcLblHeader);
		lblHeader.setHorizontalAlignment(SwingConstants.CENTER);
		lblHeader.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblHeader.setText(Messages.getString("TempRenderer.lblHeader.text")); //$NON-NLS-1$

		panelId = new JPanel();
		GridBagConstraints gbcPanelId = new GridBagConstraints();
		gbcPanelId.weightx = 1.0;
		gbcPanelId.fill = GridBagConstraints.HORIZONTAL;
		gbcPanelId.anchor = GridBagConstraints.WEST;
		gbcPanelId.gridx = 0;
		gbcPanelId.gridy = 1;
		panelMain.add(panelId, gbcPanelId);
		panelId.setLayout(new BorderLayout(0, 0));

		panelIdFields = new JPanel();
		// A new JPanel uses FlowLayout by default, so this cast holds. Zero gaps keep each label
		// directly beside its value.
		FlowLayout flowLayout_20 = (FlowLayout) panelIdFields.getLayout();
		flowLayout_20.setAlignment(FlowLayout.LEFT);
		flowLayout_20.setVgap(0);
		flowLayout_20.setHgap(0);
		// The id label/value go to the WEST of column 0 and the channel pair goes to the EAST,
		// pushing them to opposite edges of the cell.
		panelId.add(panelIdFields, BorderLayout.WEST);

		idLabel = new JLabel();
		panelIdFields.add(idLabel);
		idLabel.setText(Messages.getString("TempRenderer.idLabel.text")); //$NON-NLS-1$

		idValue = new JLabel();
		panelIdFields.add(idValue);
		idValue.setText(Messages.getString("TempRenderer.idValue.text")); //$NON-NLS-1$
		
		panelChannel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panelChannel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		flowLayout.setVgap(0);
		flowLayout.setHgap(0);
		panelId.add(panelChannel, BorderLayout.EAST);
		
		lblChannelLabel = new JLabel();
		lblChannelLabel.setText("CH:");
		lblChannelLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelChannel.add(lblChannelLabel);
		
		lblChannel = new JLabel();
		lblChannel.setText("4");
		panelChannel.add(lblChannel);

		panelProductFields = new JPanel();
		FlowLayout fl_panelProductFields = (FlowLayout) panelProductFields.getLayout();
		fl_panelProductFields.setHgap(0);
		fl_panelProductFields.setVgap(0);
		fl_panelProductFields.setAlignment(FlowLayout.RIGHT);
		// Product code occupies column 2 of row 1, right-aligned by its FlowLayout.
		GridBagConstraints gbcProduct = new GridBagConstraints();
		gbcProduct.weightx = 1.0;
		gbcProduct.fill = GridBagConstraints.HORIZONTAL;
		gbcProduct.anchor = GridBagConstraints.WEST;
		gbcProduct.gridx = 2;
		gbcProduct.gridy = 1;
		panelMain.add(panelProductFields, gbcProduct);

		productCodeLabel = new JLabel();
		panelProductFields.add(productCodeLabel);
		productCodeLabel.setText(Messages.getString("TempRenderer.productCodeLabel.text")); //$NON-NLS-1$

		productCodeValue = new JLabel();
		panelProductFields.add(productCodeValue);
		productCodeValue.setText(Messages.getString("TempRenderer.productCodeValue.text")); //$NON-NLS-1$

		panelType = new JPanel();
		GridBagConstraints gbcType = new GridBagConstraints();
		gbcType.weightx = 1.0;
		gbcType.fill = GridBagConstraints.HORIZONTAL;
		gbcType.anchor = GridBagConstraints.WEST;
		gbcType.gridx = 1;
		gbcType.gridy = 1;
		panelMain.add(panelType, gbcType);
		// In the middle cell, the type fields take CENTER and the zone pair is pinned to the EAST.
		panelType.setLayout(new BorderLayout(0, 0));
		
		panelTypeFields = new JPanel();
		FlowLayout flowLayout_19 = (FlowLayout) panelTypeFields.getLayout();
		flowLayout_19.setVgap(0);
		flowLayout_19.setHgap(0);
		panelType.add(panelTypeFields, BorderLayout.CENTER);
		
		// A single-space label inserted ahead of the type code label inside the centred flow.
		lblTypeSpacer = new JLabel(" ");
		panelTypeFields.add(lblTypeSpacer);

		typeCodeLabel = new JLabel();
		panelTypeFields.add(typeCodeLabel);
		typeCodeLabel.setText(Messages.getString("TempRenderer.typeCodeLabel.text")); //$NON-NLS-1$

		typeCodeValue = new JLabel();
		panelTypeFields.add(typeCodeValue);
		typeCodeValue.setText("15"); //$NON-NLS-1$
		
		panelZone = new JPanel();
		FlowLayout flowLayout_18 = (FlowLayout) panelZone.getLayout();
		flowLayout_18.setVgap(0);
		flowLayout_18.setHgap(0);
		panelType.add(panelZone, BorderLayout.EAST);
		
		lblZoneLabel = new JLabel();
		lblZoneLabel.setText("Z:");
		lblZoneLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelZone.add(lblZoneLabel);
		
		lblZone = new JLabel();
		lblZone.setText("60");
		panelZone.add(lblZone);

		panelSerialLabel = new JPanel();
		GridBagConstraints gbc_panelSerialLabel = new GridBagConstraints();
		gbc_panelSerialLabel.fill = GridBagConstraints.BOTH;
		gbc_panelSerialLabel.gridx = 0;
		gbc_panelSerialLabel.gridy = 2;
		panelMain.add(panelSerialLabel, gbc_panelSerialLabel);
		// A single-cell grid that holds the serial label in column 0 of row 2.
		GridBagLayout gbl_panelSerialLabel = new GridBagLayout();
		gbl_panelSerialLabel.columnWidths = new int[] { 0, 0 };
		gbl_panelSerialLabel.rowHeights = new int[] { 0, 0 };
		gbl_panelSerialLabel.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panelSerialLabel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelSerialLabel.setLayout(gbl_panelSerialLabel);

		serialNoLabel = new JLabel();
		GridBagConstraints gbc_serialNoLabel = new GridBagConstraints();
		gbc_serialNoLabel.anchor = GridBagConstraints.WEST;
		gbc_serialNoLabel.gridx = 0;
		gbc_serialNoLabel.gridy = 0;
		panelSerialLabel.add(serialNoLabel, gbc_serialNoLabel);
		serialNoLabel.setText(Messages.getString("TempRenderer.serialNoLabel.text")); //$NON-NLS-1$

		panelSerialValue = new JPanel();
		GridBagConstraints gbc_panelSerialValue = new GridBagConstraints();
		gbc_panelSerialValue.fill = GridBagConstraints.BOTH;
		gbc_panelSerialValue.gridx = 1;
		gbc_panelSerialValue.gridy = 2;
		panelMain.add(panelSerialValue, gbc_panelSerialValue);
		// Column weight 1.0 lets the serial value cell take the width of the middle column.
		GridBagLayout gbl_panelSerialValue = new GridBagLayout();
		gbl_panelSerialValue.columnWidths = new int[] { 0, 0 };
		gbl_panelSerialValue.rowHeights = new int[] { 0, 0 };
		gbl_panelSerialValue.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_panelSerialValue.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelSerialValue.setLayout(gbl_panelSerialValue);

		serialNoValue = new JLabel();
		GridBagConstraints gbc_serialNoValue = new GridBagConstraints();
		gbc_serialNoValue.anchor = GridBagConstraints.WEST;
		gbc_serialNoValue.gridx = 0;
		gbc_serialNoValue.gridy = 0;
		panelSerialValue.add(serialNoValue, gbc_serialNoValue);
		serialNoValue.setText(Messages.getString("TempRenderer.serialNoValue.text")); //$NON-NLS-1$

		panelWirelessStatus = new JPanel();
		GridBagConstraints gbc_panelWirelessStatus = new GridBagConstraints();
		gbc_panelWirelessStatus.fill = GridBagConstraints.BOTH;
		gbc_panelWirelessStatus.gridx = 2;
		gbc_panelWirelessStatus.gridy = 2;
		panelMain.add(panelWirelessStatus, gbc_panelWirelessStatus);
		GridBagLayout gbl_panelWirelessStatus = new GridBagLayout();
		// Three small status labels, B, R and C. installAttributes paints their backgrounds for
		// wireless wall stats and otherwise hides the whole panel.
		gbl_panelWirelessStatus.columnWeights = new double[] { 0.0, 0.0, 0.0 };
		gbl_panelWirelessStatus.rowWeights = new double[] { 0.0 };
		panelWirelessStatus.setLayout(gbl_panelWirelessStatus);

		lblBattery = new JLabel("B");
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

		panelInputs = new JPanel();
		GridBagConstraints gbcPanelInputs = new GridBagConstraints();
		// The inputs block has zero weighty and is anchored NORTH, so extra height goes to the
		// bottom strip (weighty 1.0) instead of stretching the fields.
		gbcPanelInputs.anchor = GridBagConstraints.NORTH;
		gbcPanelInputs.weighty = 0;
		gbcPanelInputs.weightx = 0;
		gbcPanelInputs.fill = GridBagConstraints.HORIZONTAL;
		gbcPanelInputs.gridwidth = 3;
		gbcPanelInputs.gridy = 3;
		gbcPanelInputs.gridx = 0;
		panelMain.add(panelInputs, gbcPanelInputs);
		GridBagLayout gbl_panelInputs = new GridBagLayout();
		gbl_panelInputs.columnWeights = new double[] { 0.0, 1.0, 0.0, 0.0 };
		// Minimum row heights for the inputs grid: 7 for the unit buttons in row 0 and 5 for the
		// occupancy bar in row 4. The other rows size to their contents.
		gbl_panelInputs.rowHeights = new int[] { 7, 0, 0, 0, 5 };
		panelInputs.setLayout(gbl_panelInputs);

		panelUnits = new JPanel();
		FlowLayout flowLayout_1 = new FlowLayout();
		flowLayout_1.setVgap(0);
		flowLayout_1.setHgap(0);
		panelUnits.setLayout(flowLayout_1);
		GridBagConstraints gbc_panelUnits = new GridBagConstraints();
		gbc_panelUnits.fill = GridBagConstraints.HORIZONTAL;
		// The unit buttons span all four input columns (label, field, label, field).
		gbc_panelUnits.gridwidth = 4;
		gbc_panelUnits.gridy = 0;
		gbc_panelUnits.gridx = 0;
		panelInputs.add(panelUnits, gbc_panelUnits);

		rbCelsius = new JRadioButton();
		panelUnits.add(rbCelsius);
		rbCelsius.setText("°C"); //$NON-NLS-1$

		rbFahrenheit = new JRadioButton();
		panelUnits.add(rbFahrenheit);
		rbFahrenheit.setText("°F"); //$NON-NLS-1$

		lblTemp = new JLabel();
		lblTemp.setText(Messages.getString("TempRenderer.lblTemp.text")); //$NON-NLS-1$
		GridBagConstraints gbc_lblTemp = new GridBagConstraints();
		gbc_lblTemp.anchor = GridBagConstraints.WEST;
		gbc_lblTemp.gridx = 0;
		gbc_lblTemp.gridy = 1;
		panelInputs.add(lblTemp, gbc_lblTemp);
		// installAttributes removes or restores this icon depending on mode, because the same
		// label serves every rendered node.
		lblTemp.setIcon(ResourceManager.getImageIcon("Thermometer.gif")); // $NON-NLS-1$

		tfTemp = new JTextField();
		tfTemp.setText("25.8"); //$NON-NLS-1$
		GridBagConstraints gbc_tfTemp = new GridBagConstraints();
		gbc_tfTemp.weightx = 1.0;
		gbc_tfTemp.weighty = 0;
		gbc_tfTemp.fill = GridBagConstraints.HORIZONTAL;
		gbc_tfTemp.gridx = 1;
		gbc_tfTemp.gridy = 1;
		panelInputs.add(tfTemp, gbc_tfTemp);

		lblCo = new JLabel();
		GridBagConstraints gbc_lblCo = new GridBagConstraints();
		gbc_lblCo.anchor = GridBagConstraints.WEST;
		gbc_lblCo.gridx = 2;
		gbc_lblCo.gridy = 1;
		panelInputs.add(lblCo, gbc_lblCo);
		lblCo.setIcon(ResourceManager.getImageIcon("Thermometer.gif")); // $NON-NLS-1$
		lblCo.setText(Messages.getString("TempRenderer.lblCo.text")); //$NON-NLS-1$

		tfCo = new JTextField();
		GridBagConstraints gbc_tfCo = new GridBagConstraints();
		gbc_tfCo.weightx = 1.0;
		gbc_tfCo.weighty = 0;
		gbc_tfCo.fill = GridBagConstraints.HORIZONTAL;
		gbc_tfCo.gridx = 3;
		gbc_tfCo.gridy = 1;
		panelInputs.add(tfCo, gbc_tfCo);

		lblSetpoint1 = new JLabel();
		GridBagConstraints gbc_lblSetpoint1 = new GridBagConstraints();
		gbc_lblSetpoint1.anchor = GridBagConstraints.WEST;
		gbc_lblSetpoint1.gridx = 0;
		gbc_lblSetpoint1.gridy = 2;
		panelInputs.add(lblSetpoint1, gbc_lblSetpoint1);
		lblSetpoint1.setIcon(ResourceManager.getImageIcon("ThermometerS.gif")); // $NON-NLS-1$
		lblSetpoint1.setText(Messages.getString("TempRenderer.lblSetpoint1.text")); //$NON-NLS-1$

		tfSetpoint1 = new JTextField();
		GridBagConstraints gbc_tfSetpoint1 = new GridBagConstraints();
		gbc_tfSetpoint1.weightx = 1.0;
		gbc_tfSetpoint1.weighty = 0;
		gbc_tfSetpoint1.fill = GridBagConstraints.HORIZONTAL;
		gbc_tfSetpoint1.gridx = 1;
		gbc_tfSetpoint1.gridy = 2;
		panelInputs.add(tfSetpoint1, gbc_tfSetpoint1);

		lblSetpoint2 = new JLabel();
		GridBagConstraints gbc_lblSetpoint2 = new GridBagConstraints();
		gbc_lblSetpoint2.anchor = GridBagConstraints.WEST;
		gbc_lblSetpoint2.gridx = 2;
		gbc_lblSetpoint2.gridy = 2;
		panelInputs.add(lblSetpoint2, gbc_lblSetpoint2);
		lblSetpoint2.setIcon(ResourceManager.getImageIcon("ThermometerS.gif")); // $NON-NLS-1$
		lblSetpoint2.setText(Messages.getString("TempRenderer.lblSetpoint2.text")); //$NON-NLS-1$

		tfSetpoint2 = new JTextField();
		GridBagConstraints gbc_tfSetpoint2 = new GridBagConstraints();
		gbc_tfSetpoint2.weightx = 1.0;
		gbc_tfSetpoint2.weighty = 0;
		gbc_tfSetpoint2.fill = GridBagConstraints.HORIZONTAL;
		gbc_tfSetpoint2.gridx = 3;
		gbc_tfSetpoint2.gridy = 2;
		panelInputs.add(tfSetpoint2, gbc_tfSetpoint2);

		// The occupancy bar is built here but added to the grid further down, after the CO2
		// widgets.
		mpbOccupancy = new MarkProgressBar();
		mpbOccupancy.setBorder(new LineBorder(Color.GRAY));
		mpbUiOccupancy = new MarkProgressBarUI();
		mpbOccupancy.setUI(mpbUiOccupancy);
		mpbOccupancy.setForeground(Color.BLUE);
		mpbOccupancy.setStringPainted(true);
		// Mark index 0 is created once here. Every render reads and writes getMark(0), so this
		// marker must exist before installAttributes runs. Mark is an inner class, hence the
		// mpbOccupancy.new form.
		mpbOccupancy.addMarker(mpbOccupancy.new Mark(0, false, Color.BLACK));

		lblCO2 = new JLabel("ppm");
		lblCO2.setIcon(ResourceManager.getImageIcon("co2.png"));
		GridBagConstraints gbc_lblCO2 = new GridBagConstraints();
		gbc_lblCO2.anchor = GridBagConstraints.WEST;
		gbc_lblCO2.gridx = 0;
		gbc_lblCO2.gridy = 3;
		panelInputs.add(lblCO2, gbc_lblCO2);

		tfCO2 = new JTextField();
		GridBagConstraints gbc_tfCO2 = new GridBagConstraints();
		gbc_tfCO2.fill = GridBagConstraints.HORIZONTAL;
		gbc_tfCO2.gridx = 1;
		gbc_tfCO2.gridy = 3;
		panelInputs.add(tfCO2, gbc_tfCO2);
		tfCO2.setColumns(10);
		// The occupancy bar sits in row 4, spanning only the first two input columns.
		GridBagConstraints gbc_mpbOccupancy = new GridBagConstraints();
		gbc_mpbOccupancy.fill = GridBagConstraints.HORIZONTAL;
		gbc_mpbOccupancy.gridwidth = 2;
		gbc_mpbOccupancy.gridx = 0;
		gbc_mpbOccupancy.gridy = 4;
		panelInputs.add(mpbOccupancy, gbc_mpbOccupancy);

		lblRhLabel = new JLabel("RH");
		GridBagConstraints gbc_lblRhLabel = new GridBagConstraints();
		gbc_lblRhLabel.anchor = GridBagConstraints.EAST;
		gbc_lblRhLabel.gridx = 2;
		gbc_lblRhLabel.gridy = 3;
		panelInputs.add(lblRhLabel, gbc_lblRhLabel);

		tfRhValue = new JTextField();
		tfRhValue.setColumns(10);
		GridBagConstraints gbc_tfRhValue = new GridBagConstraints();
		gbc_tfRhValue.fill = GridBagConstraints.HORIZONTAL;
		gbc_tfRhValue.gridx = 3;
		gbc_tfRhValue.gridy = 3;
		panelInputs.add(tfRhValue, gbc_tfRhValue);

		// The bottom strip has one row with a preferred height of 30. Its flow cell goes in column
		// 0 and its override cell in column 1.
		GridBagLayout gbl_grpExpanPanel = new GridBagLayout();
		gbl_grpExpanPanel.columnWidths = new int[] { 0, 0 };
		gbl_grpExpanPanel.rowWeights = new double[] { 0.0 };
		gbl_grpExpanPanel.rowHeights = new int[] { 30 };

		expanPanel = new JPanel(gbl_grpExpanPanel);

		GridBagConstraints gbc_grpExpanPanel = new GridBagConstraints();
		gbc_grpExpanPanel.fill = GridBagConstraints.HORIZONTAL;
		gbc_grpExpanPanel.gridwidth = 3;
		gbc_grpExpanPanel.weighty = 1.0;
		gbc_grpExpanPanel.weightx = 1.0;
		gbc_grpExpanPanel.gridy = 4;
		gbc_grpExpanPanel.gridx = 0;
		panelMain.add(expanPanel, gbc_grpExpanPanel);

		panelFlow = new JPanel();
		GridBagConstraints gbc_panelFlow = new GridBagConstraints();
		gbc_panelFlow.insets = new Insets(0, 0, 0, 5);
		gbc_panelFlow.gridx = 0;
		gbc_panelFlow.gridy = 0;
		expanPanel.add(panelFlow, gbc_panelFlow);
		GridBagLayout gbl_panelFlow = new GridBagLayout();
		gbl_panelFlow.columnWidths = new int[] { 0, 0 };
		gbl_panelFlow.rowHeights = new int[] { 30, 0 };
		gbl_panelFlow.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panelFlow.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelFlow.setLayout(gbl_panelFlow);

		// Replaced on render by a total-flow text, a Master/Slave text, or an empty string.
		lblTotalFlow = new JLabel(Messages.getString("TempRenderer.lblTotalFlow.text")); //$NON-NLS-1$
		GridBagConstraints gbc_lblTotalFlow = new GridBagConstraints();
		gbc_lblTotalFlow.gridx = 0;
		gbc_lblTotalFlow.gridy = 0;
		panelFlow.add(lblTotalFlow, gbc_lblTotalFlow);

		panelOverride = new JPanel();
		GridBagConstraints gbc_panelOverride = new GridBagConstraints();
		gbc_panelOverride.gridx = 1;
		gbc_panelOverride.gridy = 0;
		expanPanel.add(panelOverride, gbc_panelOverride);
		panelOverride.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		cbOverride = new JCheckBox("OVR");
		panelOverride.add(cbOverride);

		lblOverrideType = new JLabel("Occ");
		panelOverride.add(lblOverrideType);
		setPreferredSize(new Dimension(200, 200));
	}

	/**
	 * String concatenation turns the int into its decimal text, e.g. 42 becomes "42".
	 */
	private void setID(int id) {
		idValue.setText(id + ""); //$NON-NLS-1$
	}

	private void setProductCode(String productCode) {
		productCodeValue.setText(productCode);
	}

	private void setSerialNo(String serialNo) {
		serialNoValue.setText(serialNo);
	}

	private void setTypeCode(int typeCode) {
		typeCodeValue.setText(typeCode + ""); //$NON-NLS-1$
	}

	/**
	 * Label and field are hidden together. GridBagLayout skips invisible components, so a hidden
	 * pair takes no space in row 3.
	 */
	private void enableCo2Display(boolean tf) {

		lblCO2.setVisible(tf);
		tfCO2.setVisible(tf);

	}

	/**
	 * Same pairing as enableCo2Display, for the RH label and field in columns 2 and 3 of row 3.
	 */
	private void enableRhtDisplay(boolean tf) {

		lblRhLabel.setVisible(tf);
		tfRhValue.setVisible(tf);

	}

	/**
	 * Picks the override check state and short type text by priority. BMS override comes first.
	 * Outside BMS override, it only looks further in ext mode, checking in order: pre period, post
	 * period, after hours, user override, BMS CO2, then occupancy. For example, ext mode with both
	 * the post-period and after-hours flags set gives "POST" ticked, because post is tested first.
	 */
	private void populateOverrideTickAndTypeLabel(TempNode node) {

		// debugging hook for a specific device
		if (node.getSerialNumber().equals("17030000")) {

			int a = 5;
			a++;

		}

		// Defaults used whenever no branch below matches, e.g. override enabled but not BMS and
		// not ext mode gives an unticked box and empty text.
		boolean tick = false;
		String type = "";

		if (node.isCntrlOverrideEnabled()) {

			if (node.isBmsOverride()) {
				tick = true;
				type = "BMS";
			} else if (node.isExtMode()) {
				if (node.isOccupancyPrePeriodEnabled()) {
					type = "PRE";
					tick = true;
				} else if (node.isOccupancyPostPeriodEnabled()) {
					type = "POST";
					tick = true;
				} else if (node.isOccupancyAfterHoursEnabled()) {
					type = "AH";
					tick = true;
				} else if (node.isOccupancyOveriden()) {
					type = "USER";
					tick = true;
				} else if (node.isBmsCO2()) {
					tick = true;
					type = "CO2";
					// The CO2 button case overrides the CO2 result just set: the box is unticked
					// and the text reads "Btn Rst".
					if (node.isCO2Button()) {
						tick = false;
						type = "Btn Rst";
					}

				} else if (node.isOccupied()) {
					tick = false;
					type = "";

				} else if (!node.isOccupied()) {
					// Unoccupied shows "Occ" ticked only if either occupancy timer has elapsed;
					// otherwise the defaults stand.
					if (node.isOccupancyTimeXElapsed() || node.isOccupancyTimeYElapsed()) {
						type = "Occ";
						tick = true;
					}
				}

			}
		}

		cbOverride.setSelected(tick);
		lblOverrideType.setText(type);
		// Visibility follows isCntrlOverrideEnabled alone, so a ticked box never shows when
		// control override is disabled.
		cbOverride.setVisible(node.isCntrlOverrideEnabled());
		lblOverrideType.setVisible(node.isCntrlOverrideEnabled());

	}

	/**
	 * Precondition: node must be a TempNode, or the cast below throws ClassCastException. The base
	 * class runs first, then every widget is overwritten from this node, since the same widgets
	 * are reused for each node rendered.
	 */
	@Override
	public void installAttributes(Object node, JGraph graph, CellView view, boolean sel, boolean hasFocus, boolean preview) {

		super.installAttributes(node, graph, view, sel, hasFocus, preview);

		TempNode tempNode = (TempNode) node;

		// debugging hook for a specific device
		if (tempNode.getSerialNumber().equals("12103009")) {

			int a = 5;
			a++;
		}

		setLblHeader(tempNode, lblHeader);
		
		// Channel number as decimal text replaces the constructor's literal.
		lblChannel.setText(tempNode.getExactChannelNumber() + "");

		// The zone comes from the shared Workspace instance, keyed by the node's
		// generateUniqueNodeData value rather than read from the node itself.
		int zone = Workspace.workspace.getLiveZoneForDiffuserNode(tempNode.generateUniqueNodeData());
		lblZone.setText(zone + "");

		// Held true here, so the CO label and field are always shown below.
		boolean siervoCabinetMagic = true;

		// Read once for visibility decisions. Later code calls ixsComfortTemperatureEnable again
		// directly, reading the same static switch.
		boolean flagShowCelsiusFahrenheitRadioButtons = DiffuserNode
				.ixsComfortTemperatureEnable();

		rbCelsius.setVisible(flagShowCelsiusFahrenheitRadioButtons);
		rbFahrenheit.setVisible(flagShowCelsiusFahrenheitRadioButtons);

		lblCo.setVisible(siervoCabinetMagic);
		lblSetpoint2.setVisible(flagShowCelsiusFahrenheitRadioButtons);

		// The CO2 and RH rows appear only when the node reports the sensor and comfort-temperature
		// mode is on.
		enableCo2Display(tempNode.isCO2Present()
				&& DiffuserNode
				.ixsComfortTemperatureEnable()
		);

		enableRhtDisplay(tempNode.isRhtPresent()
				&& DiffuserNode
				.ixsComfortTemperatureEnable()
		);

		populateOverrideTickAndTypeLabel(tempNode);

		tfCo.setVisible(siervoCabinetMagic);
		tfSetpoint2.setVisible(flagShowCelsiusFahrenheitRadioButtons);

		// Outside comfort mode, the fields hold flow or CO2 values, so the thermometer icons are
		// cleared. They are set again in comfort mode because an earlier render may have removed
		// them.
		if (!flagShowCelsiusFahrenheitRadioButtons) {
			lblCo.setIcon(null);
			lblTemp.setIcon(null);
			lblSetpoint1.setIcon(null);

		} else {
			lblTemp.setIcon(ResourceManager.getImageIcon("Thermometer.gif"));
			lblCo.setIcon(ResourceManager.getImageIcon("Thermometer.gif"));
			lblSetpoint1.setIcon(ResourceManager.getImageIcon("ThermometerS.gif"));
		}

		boolean wireless = tempNode.isWirelessDevice();
		boolean wallstat = tempNode.isWallStat();

		// Only wireless wall stats show the status panel. The cast relies on isWallStat being true
		// only for WallStatNode instances.
		if (wireless && wallstat) {

			panelWirelessStatus.setVisible(true);
			WallStatNode wNode = (WallStatNode) tempNode;

			// One Ref instance is passed to all three status-colour calls.
			Ref rules = new Ref(null);
			lblRssi.setBackground(wNode.getRssiStatusColor(rules));
			lblRssi.setOpaque(true);

			lblBattery.setBackground(wNode.getBatteryStatusColor(rules));
			lblBattery.setOpaque(true);

			lblComsTxInterval.setBackground(wNode.getTxIntervalStatusColor(rules));
			lblComsTxInterval.setOpaque(true);

		} else {
			panelWirelessStatus.setVisible(false);
		}

		// Basic
		setID(tempNode.getId());
		setProductCode(tempNode.getProductCode());
		setSerialNo(tempNode.getSerialNumber());
		setTypeCode(tempNode.getTypeCode());

		// These defaults are partly overwritten below. In comfort mode both suffixes become empty.
		// Otherwise coUnit keeps " " plus the measurement unit.
		tempUnit = " " + tempNode.getMeasurementUnit();
		flowUnit = " " + Workspace.workspace.gextFlowUnit();
		coUnit = tempUnit;

		// The -1 values are always replaced, since both branches assign temp and sep.
		double temp = -1;
		double sep = -1;

		if (DiffuserNode
				.ixsComfortTemperatureEnable()

		) {
			// Comfort mode shows the measured temperature and setpoint as bare numbers, because
			// the suffixes are cleared just below.
			temp = tempNode
					.getMeasurement();
			sep = tempNode.getSetpoint();

			tempUnit = "";
			coUnit = "";

		} else {

			// Otherwise the temperature and setpoint fields show the dedicated flow or CO2 value.
			// The suffix is the flow unit when ventilation air flow is enabled, else " ppm". For
			// example, 350.0 becomes "350.0 ppm" before fixDecimal.
			temp = tempNode
					.getDedicatedFlowOrCo2Value();
			String unit;

			sep = tempNode.getDedicatedFlowOrCo2Setpoint();

			if (DiffuserNode
					.ixsVentilationAirFlowEnabled()) {
				unit = flowUnit;
				tempUnit = unit;
			} else {
				unit = "ppm";
				tempUnit = " " + unit;
			}

		}

		// Text is built as setpoint plus suffix, e.g. 21.5 in comfort mode gives "21.5", then it
		// is passed through fixDecimal.
		tfSetpoint1.setText(LharSystemProperty
				.fixDecimal(sep + tempUnit + ""));
		// The second setpoint field is written only in ext mode, with the PDO dead band value.
		if (tempNode.isExtMode()) {
			tfSetpoint2.setText(LharSystemProperty.fixDecimal(tempNode.getPdoDeadBand() + ""));
		}

		tfTemp.setText(LharSystemProperty.fixDecimal(temp + tempUnit));

		// The CO field uses coUnit, which outside comfort mode still carries the measurement unit,
		// not the flow or ppm suffix.
		tfCo.setText(LharSystemProperty
				.fixDecimal(tempNode.getTempCO()
						+ coUnit));

		double s = tempNode.getDedicatedFlowOrCo2Value();

		// The cast truncates toward zero, e.g. 612.9 is shown as "612".
		tfCO2.setText((int) s + "");

		int rht = tempNode.getRhtValue();

		tfRhValue.setText(rht + "");

		// Ext mode labels the fields SP and BO. Otherwise the first label is SP1 in MLM12 mode or
		// SP, and the second is SP2.
		if (tempNode.isExtMode()) {
			lblSetpoint1.setText("SP");
			lblSetpoint2.setText("BO");
		} else {
			if (Workspace.workspace.isMlm12Mode()) {
				lblSetpoint1.setText("SP1");
			} else {
				lblSetpoint1.setText("SP");
			}
			lblSetpoint2.setText("SP2");
		}

		// Enabled states are applied after the texts. In ventilation mode this also writes
		// Master/Slave into the flow label, which the last block of this method leaves in place.
		setCommand(tempNode);

		double d0 = tempNode.occupancyDelay1();
		double d1 = tempNode.occupancyDelay2();
		int c0 = tempNode.getTimerXCurCount();
		int c1 = tempNode.getTimerYCurCount();

		// The bar range is the sum of both delays and its fill is the sum of both timer counts.
		// For example, d0=30, d1=60, c0=10, c1=5 gives a maximum of 90, a value of 15 and the
		// marker at 60.
		double totalDelay = d0 + d1;
		int totalCount = c0 + c1;

		// The occupancy bar is used only in ext mode; outside it, the bar is reset and hidden.
		boolean doDisplayBusyStuff = tempNode.isExtMode();

		if (doDisplayBusyStuff) {

			boolean flag = true;

			// The marker is reset to 0 before the branches, so a branch that does not move it
			// leaves it at the start.
			mpbOccupancy.getMark(0).pos = 0;

			// Hidden when no occupancy hardware is connected or control override is off. The
			// neither-timer-elapsed branch further down may hide it again.
			if (!tempNode.isOccupancyHardwareConnected()
					|| !tempNode.isCntrlOverrideEnabled()) {

				mpbOccupancy.setVisible(false);
			} else {
				mpbOccupancy.setVisible(true);
			}

			// Pre period, post period and user override all show an empty 0-of-100 bar with the
			// marker at 0.
			if (tempNode.isOccupancyPostPeriodEnabled()) {

				mpbOccupancy.setMaximum(100);
				mpbOccupancy.setValue(0);

				mpbOccupancy.getMark(0).pos = 0;

			} else if (tempNode.isOccupancyPrePeriodEnabled()) {

				mpbOccupancy.setMaximum(100);
				mpbOccupancy.setValue(0);
				mpbOccupancy.getMark(0).pos = 0;

			} else if (tempNode.isOccupancyOveriden()) {

				mpbOccupancy.setValue(0);
				mpbOccupancy.setMaximum(100);
				mpbOccupancy.setValue(0);
				mpbOccupancy.getMark(0).pos = 0;

			} else if (tempNode.isOccupancyOverrideUnoccupied()) {

				mpbOccupancy.setString(Messages.getString("TempRenderer.19")); //$NON-NLS-1$
				mpbOccupancy.setForeground(Color.RED);

				if (totalDelay == 0) {
					// No delay set by user (delays so short that nothing else
					// happens)
					mpbOccupancy.setMaximum(100);
					mpbOccupancy.setValue(0);

					mpbOccupancy.getMark(0).pos = 0;

				} else {
					if (flag) {
						mpbOccupancy.setMaximum((int) totalDelay);
						mpbOccupancy.setValue(0);
						mpbOccupancy.getMark(0).pos = (int) d1;

					} else {

						mpbOccupancy.setMaximum((int) totalDelay);
						mpbOccupancy.setValue((int) d1);

						mpbOccupancy.getMark(0).pos = (int) d1;

					}
				}
				mpbUiOccupancy.setTextColor(Color.black);
				mpbOccupancy.getMark(0).c = Color.black;

			} else if (tempNode.isOccupancyOverrideOccupied()) {

				mpbOccupancy.setString(Messages.getString("TempRenderer.21")); //$NON-NLS-1$
				mpbOccupancy.setForeground(Color.GREEN);
				if (totalDelay == 0) {
					// No delay set by user (delays so short that nothing else
					// happens)
					mpbOccupancy.setMaximum(100);
					mpbOccupancy.setValue(0);

					mpbOccupancy.getMark(0).pos = 0;
				} else {
					mpbOccupancy.setMaximum((int) totalDelay);
					if (flag) {
						mpbOccupancy.setValue(totalCount);
						mpbOccupancy.getMark(0).pos = (int) d1;

					} else {

						mpbOccupancy.setValue((int) totalDelay);

						mpbOccupancy.getMark(0).pos = (int) d1;

					}
				}

			} else if (tempNode.isOccupied()) {
				mpbOccupancy.setString(Messages.getString("TempRenderer.23")); //$NON-NLS-1$
				mpbOccupancy.setForeground(Color.GREEN);

				if (totalDelay == 0) {
					// No delay set by user (delays so short that nothing else
					// happens)
					mpbOccupancy.setMaximum(100);
					mpbOccupancy.setValue(0);

					mpbOccupancy.getMark(0).pos = 0;
				} else {
					mpbOccupancy.setMaximum((int) totalDelay);
					if (flag) {
						mpbOccupancy.setValue(totalCount);
						mpbOccupancy.getMark(0).pos = (int) d1;
					} else {
						mpbOccupancy.setValue((int) totalDelay);
						mpbOccupancy.getMark(0).pos = (int) d1;
					}

				}

			} else {
				
				// debugging hook for a specific device
				if (tempNode.getSerialNumber().equals("15100499")) {
					int a = 5;
				}

				// Both timers elapsed: occupancyCount is invoked on the node and its return value
				// is not used. The bar shows red at value 0 out of the total delay, with the
				// marker at d1.
				if (tempNode.isOccupancyTimeXElapsed()
						&& tempNode.isOccupancyTimeYElapsed()) {

					tempNode.occupancyCount();

					mpbOccupancy
							.setString(Messages.getString("TempRenderer.19")); //$NON-NLS-1$
					mpbOccupancy.setValue(0);
					mpbOccupancy.setForeground(Color.RED);
					mpbOccupancy.getMark(0).pos = (int) d1;
					mpbUiOccupancy.setTextColor(Color.black);
					mpbOccupancy.getMark(0).c = Color.black;
					mpbOccupancy.setMaximum((int) totalDelay);

				} else if (tempNode.isOccupancyTimeXElapsed()) {

					mpbOccupancy.setString(Messages.getString("TempRenderer.19")); //$NON-NLS-1$
					mpbOccupancy.setForeground(Color.RED);
					if (totalDelay == 0) {
						// No delay set by user (delays so short that nothing
						// else happens)
						mpbOccupancy.setMaximum(100);
						mpbOccupancy.setValue(0);
						mpbOccupancy.getMark(0).pos = 0;
					} else {
						if (flag) {
							mpbOccupancy.setMaximum((int) totalDelay);
							mpbOccupancy.setValue(totalCount);
							mpbOccupancy.getMark(0).pos = (int) d1;
						} else {
							mpbOccupancy.setMaximum((int) totalDelay);
							mpbOccupancy.setValue((int) d1);
							mpbOccupancy.getMark(0).pos = (int) d1;
						}
					}
					mpbUiOccupancy.setTextColor(Color.black);
					mpbOccupancy.getMark(0).c = Color.black;

				} else if (!tempNode.isOccupancyTimeYElapsed()) {

					mpbOccupancy.setString(""); //$NON-NLS-1$
					mpbOccupancy.setMaximum(100);
					mpbOccupancy.setValue(0);
					mpbOccupancy.setForeground(Color.GREEN);

					mpbOccupancy.getMark(0).pos = 0;

					mpbUiOccupancy.setTextColor(Color.LIGHT_GRAY);
					mpbOccupancy.getMark(0).c = Color.LIGHT_GRAY;

					mpbOccupancy.setVisible(false);

					// debugging hook for a specific device
					if(tempNode.getSerialNumber().equals("15040411")){
						
						int a = 5;
						a++;
					}
																														
				}

			}
			
		} else {
			// Outside ext mode, the bar is emptied and hidden so an earlier node's occupancy state
			// does not remain visible.
			mpbOccupancy.setString(""); //$NON-NLS-1$
			mpbOccupancy.setMaximum(100);
			mpbOccupancy.setValue(0);
			mpbOccupancy.setVisible(false);

		}

			// Total flow is shown only in comfort mode, when measuring is enabled and the node's
			// zone has a flow-enabled diffuser. In ventilation mode, if this test fails, neither
			// branch runs and the Master/Slave text written by setCommand stays.
			if (DiffuserNode
					.ixsComfortTemperatureEnable()
					&&
					tempNode.isMeasureEnabled()
					&&
				Workspace.workspace.containingZoneHasDiffuserWithFlowEnabled(tempNode.generateUniqueNodeData())
			) {

				lblTotalFlow.setEnabled(true);

				double totalFlow = tempNode.getTotalFlow();

				// Text is message, rounded flow and flowUnit. Since flowUnit already starts with a
				// space, 123.6 renders as the message plus "124", two spaces, then the unit.
				lblTotalFlow
						.setText(LharSystemProperty
								.fixDecimal(Messages
										.getString("TempRenderer.31")
										+ Math.round(totalFlow) + " " + flowUnit));
			} else if (!DiffuserNode
					.ixsVentilationAirFlowEnabled()) {
				
				lblTotalFlow.setEnabled(false);
				lblTotalFlow.setText("");

			}

	}

	/**
	 * Sets enabled states for the reading fields and sets the unit radio buttons. In comfort mode,
	 * each field follows its own node flag: measure, CO, or setpoint. Otherwise all three follow
	 * one flag. The second setpoint and unit buttons then depend on ext mode.
	 */
	private void setCommand(TempNode tempNode) {

		// Commands
		boolean measureEnabled = tempNode.isMeasureEnabled();
		boolean coEnable;
		boolean cntrlOverrideEnabled;
		
		if(DiffuserNode.ixsComfortTemperatureEnable())
		{
			lblTemp.setEnabled(measureEnabled);
			tfTemp.setEnabled(measureEnabled);

			coEnable = tempNode.isCoEnabled();
			lblCo.setEnabled(coEnable);
			tfCo.setEnabled(coEnable);

			cntrlOverrideEnabled = tempNode.isSpEnabled();
			lblSetpoint1.setEnabled(cntrlOverrideEnabled);
			tfSetpoint1.setEnabled(cntrlOverrideEnabled);
		}
		else
		{
			
			// Controls stay enabled in CO2 mode. In ventilation air-flow mode, only the node that
			// reports isGradaSetpointNode gets enabled fields.
			boolean flagEnableControls = true;
			
			if(DiffuserNode.ixsVentilationAirFlowEnabled())
			{
				flagEnableControls = tempNode.isGradaSetpointNode();
			}
			
			lblTemp.setEnabled(flagEnableControls);
			tfTemp.setEnabled(flagEnableControls);
			
			coEnable = flagEnableControls;
			lblCo.setEnabled(coEnable);
			tfCo.setEnabled(coEnable);

			cntrlOverrideEnabled = flagEnableControls;
			lblSetpoint1.setEnabled(cntrlOverrideEnabled);
			tfSetpoint1.setEnabled(cntrlOverrideEnabled);

			if(DiffuserNode.ixsVentilationAirFlowEnabled())
			{
				// In ventilation mode, the flow label names the node's role instead of a flow
				// total.
				lblTotalFlow.setEnabled(true);
				if (tempNode.isGradaSetpointNode()) {
					lblTotalFlow.setText("Master");
				} else {
					lblTotalFlow.setText("Slave");
				}
			}
		}

		if (tempNode.isExtMode()) {

			// Both radio buttons are set explicitly each time, so exactly one of them ends up
			// selected.
			if (Workspace.workspace.ixsDisplayFahrenheit()) {
				rbFahrenheit.setSelected(true);
				rbCelsius.setSelected(false);
			} else {
				rbFahrenheit.setSelected(false);
				rbCelsius.setSelected(true);
			}

			// In ext mode, the BO label follows control override, but its field is editable only
			// while backoff is active or occupancy mode is on.
			cntrlOverrideEnabled = tempNode.isCntrlOverrideEnabled();
			if (cntrlOverrideEnabled) {

				lblSetpoint2.setEnabled(true);
				if (tempNode.isCntrlOverrideBackoffActive()
						|| tempNode.isCntrlOverrideOccupancyMode()) {
					tfSetpoint2.setEnabled(true);
				} else {
					tfSetpoint2.setEnabled(false);
				}

			} else {
				lblSetpoint2.setEnabled(false);
				tfSetpoint2.setEnabled(false);
			}

		} else {

			// Outside ext mode, the second setpoint pair follows control override alone, and
			// Celsius is always the selected unit.
			cntrlOverrideEnabled = tempNode.isCntrlOverrideEnabled();
			lblSetpoint2.setEnabled(cntrlOverrideEnabled);
			tfSetpoint2.setEnabled(cntrlOverrideEnabled);

			rbFahrenheit.setSelected(false);
			rbCelsius.setSelected(true);

		}

	}

	/**
	 * Redeclared abstract so each subclass decides which component JGraph receives after
	 * installAttributes has filled the widgets.
	 */
	@Override
	public abstract Component getRendererComponent(JGraph graph, CellView view,
			boolean sel, boolean hasFocus, boolean preview);

	/**
	 * Lets subclasses reach the header label, which is otherwise private to this class.
	 */
	protected JLabel getLblHeader() {
		return lblHeader;
	}
}
