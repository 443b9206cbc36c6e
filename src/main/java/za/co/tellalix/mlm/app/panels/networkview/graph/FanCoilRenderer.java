/*
 * Draws a fan-coil unit as one Swing panel inside a JGraph network view. The same component
 * instance is reused for every cell: getRendererComponent pulls the cell's value from the graph
 * model and, when it wraps a FanCoilNode, calls installAttributes. installAttributes overwrites
 * the labels, text fields, check boxes and progress bars built in the constructor, then hands off
 * to helpers for the fan bar, the cold and hot valve bars, the heater panel and the status line.
 * Because every widget is a field that is rewritten on each call, a value a helper leaves unset
 * keeps whatever the previous cell showed.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicProgressBarUI;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;

import za.co.tellalix.bacs.net.mlm.FanCoilNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.ResourceManager;
import za.co.tellalix.tools.Ref;

public class FanCoilRenderer extends MlmRenderer
{
    /**
     * Resting background of the heater panel, used whenever the heater relay is off or no heater
     * element is wired.
     */
    public static final Color colorControl = new Color(214, 217, 223);

    private LharLogger logger               = new LharLogger(FanCoilRenderer.class);
    private JLabel      statusLabel;
    private JPanel      panelType;
    private JPanel      panelId;
    private JCheckBox   cbManual;
    private JCheckBox   cbAux;
    private JCheckBox   cbOccupied;
    private JProgressBar pbFanSpeed;
    private JPanel panelState;
    private JLabel lblHeader;
    private JLabel productCodeValue;
    private JLabel productCodeLabel;
    private JLabel serialNoValue;
    private JLabel serialNoLabel;
    private JLabel typeCodeValue;
    private JLabel typeCodeLabel;
    private JLabel idValue;
    private JLabel idLabel;
    private JPanel panelProductCode;
    private JPanel panelManual;
    private boolean inActive = false;

    private String controlUnit;

    private String flowUnit;

    private JPanel panelFanSpeedAndValves;
    private JPanel panelIdTcPc;
    private JPanel panelSerial;
    private JPanel panelBottom;
    private JPanel panelTop;
    private JProgressBar pbColdValvePerc;
    private JProgressBar pbHotValvePerc;
    private JPanel panelValves;
    private JLabel lblTemperature;
    private JTextField tfTemperature;
    private JLabel lblCo;
    private JTextField tfCoCold;
    private JLabel lblSetpoint;
    private JTextField tfSetpoint;
    private JPanel panelTempHeater;
    private JPanel panelSetpoint;
    private JPanel panelCoCool;
    private JLabel lblTempUnitTemp;
    private JLabel lblTempUnitSp;
    private JLabel lblTempUnitCo;
    private JPanel panelTemp;
    private JPanel panelHeater;
    private JLabel lblHeater;
    private JLabel lblHeaterOnOrOff;
    private JPanel panelChangeOvers;
    private JPanel panelCoHeat;
    private JLabel lblCoHot;
    private JTextField tfCoHot;
    private JLabel lblTempUnitCoHot;
    /**
     * Fill colours for the valve bars; configureColdHotProgressBars swaps them per bar when the
     * node reports a negative valve value.
     */
    private Color coldColor = new Color(128, 128, 255);
    private Color hotColor = Color.red;
    private JPanel panelHeaderTop;
    private JLabel lblDeviceName;
    private JPanel panelIdValues;
    private JPanel panelChannel;
    private JLabel lblChannelPrefix;
    private JLabel lblChannel;
    private JPanel panelTypeValues;
    private JPanel panelZone;
    private JLabel lblZonePrefix;
    private JLabel lblZone;
    
    private JCheckBox cbFallBackNoDiffuser;
	private JCheckBox cbFallBackNoMaster;

    /**
     * Builds the fixed widget tree once, with placeholder texts and values that installAttributes
     * replaces. The root uses BorderLayout: panelTop holds the header, ID/type/product row and
     * serial row in NORTH, panelManual takes CENTER, and panelBottom holds the state check boxes
     * and the fan and valve bars in SOUTH.
     */
    public FanCoilRenderer()
    {
        setSize(400, 400);
        setPreferredSize(new Dimension(400, 200));
        setMaximumSize(new Dimension(400, 200));
        setLayout(new BorderLayout(0, 0));
        
        panelTop = new JPanel();
        add(panelTop, BorderLayout.NORTH);
        panelTop.setLayout(new BorderLayout(0, 0));
        
        panelHeaderTop = new JPanel();
        // The raised bevel separates the header strip, with the type text on the left and the
        // device name on the right, from the data rows below.
        panelHeaderTop.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
        panelTop.add(panelHeaderTop, BorderLayout.NORTH);
        panelHeaderTop.setLayout(new BorderLayout(0, 0));
        
        lblHeader = new JLabel();
        panelHeaderTop.add(lblHeader);
        // Opaque so that any background colour later set on the header label is actually painted.
        lblHeader.setOpaque(true);
        lblHeader.setHorizontalAlignment(SwingConstants.LEFT);
        lblHeader.setHorizontalTextPosition(SwingConstants.LEADING);
        lblHeader.setText("Exhaust Diffuser");
        
        lblDeviceName = new JLabel("Device Name");
        panelHeaderTop.add(lblDeviceName, BorderLayout.EAST);
        
        panelIdTcPc = new JPanel();
        panelTop.add(panelIdTcPc, BorderLayout.CENTER);
        GridBagLayout gbl_panelIdTcPc = new GridBagLayout();
        // Columns 0 and 1 have weight 1.0 and split any spare width equally, while the
        // product-code column stays at its preferred width; the extra Double.MIN_VALUE entry is a
        // trailing filler column.
        gbl_panelIdTcPc.columnWidths = new int[]{0, 0, 0, 0};
        gbl_panelIdTcPc.rowHeights = new int[]{0, 0};
        gbl_panelIdTcPc.columnWeights = new double[]{1.0, 1.0, 0.0, Double.MIN_VALUE};
        gbl_panelIdTcPc.rowWeights = new double[]{0.0, Double.MIN_VALUE};
        panelIdTcPc.setLayout(gbl_panelIdTcPc);
        
        panelId = new JPanel();
        GridBagConstraints gbc_panelId = new GridBagConstraints();
        gbc_panelId.fill = GridBagConstraints.HORIZONTAL;
        gbc_panelId.insets = new Insets(0, 0, 0, 5);
        gbc_panelId.gridx = 0;
        gbc_panelId.gridy = 0;
        panelIdTcPc.add(panelId, gbc_panelId);
        panelId.setLayout(new BorderLayout(0, 0));
        
        panelIdValues = new JPanel();
        // Zero gaps keep the "ID:" prefix and its value touching; the same pattern is used for the
        // channel, type-code and zone pairs.
        FlowLayout flowLayout_3 = (FlowLayout) panelIdValues.getLayout();
        flowLayout_3.setVgap(0);
        flowLayout_3.setHgap(0);
        // The ID pair sits WEST and the channel pair takes CENTER, so the channel moves right as
        // the ID text gets wider.
        panelId.add(panelIdValues, BorderLayout.WEST);
        
        idLabel = new JLabel();
        panelIdValues.add(idLabel);
        idLabel.setText("ID:");
        
        idValue = new JLabel();
        panelIdValues.add(idValue);
        idValue.setText("100");
        
        panelChannel = new JPanel();
        FlowLayout flowLayout_4 = (FlowLayout) panelChannel.getLayout();
        flowLayout_4.setHgap(0);
        flowLayout_4.setVgap(0);
        panelId.add(panelChannel, BorderLayout.CENTER);
        
        lblChannelPrefix = new JLabel();
        lblChannelPrefix.setText("CH:");
        lblChannelPrefix.setFont(new java.awt.Font("Dialog", 0, 12));
        panelChannel.add(lblChannelPrefix);
        
        lblChannel = new JLabel();
        lblChannel.setText("60");
        panelChannel.add(lblChannel);
        
        panelType = new JPanel();
        GridBagConstraints gbc_panelType = new GridBagConstraints();
        gbc_panelType.fill = GridBagConstraints.HORIZONTAL;
        gbc_panelType.insets = new Insets(0, 0, 0, 5);
        gbc_panelType.gridx = 1;
        gbc_panelType.gridy = 0;
        panelIdTcPc.add(panelType, gbc_panelType);
        panelType.setLayout(new BorderLayout(0, 0));
        
        panelTypeValues = new JPanel();
        FlowLayout flowLayout_2 = (FlowLayout) panelTypeValues.getLayout();
        flowLayout_2.setVgap(0);
        flowLayout_2.setHgap(0);
        panelType.add(panelTypeValues, BorderLayout.WEST);
        
        typeCodeLabel = new JLabel();
        panelTypeValues.add(typeCodeLabel);
        typeCodeLabel.setText("TC:");
        
        typeCodeValue = new JLabel();
        panelTypeValues.add(typeCodeValue);
        typeCodeValue.setText("100");
        
        panelZone = new JPanel();
        FlowLayout flowLayout_1 = (FlowLayout) panelZone.getLayout();
        flowLayout_1.setHgap(0);
        flowLayout_1.setVgap(0);
        panelType.add(panelZone, BorderLayout.CENTER);
        
        lblZonePrefix = new JLabel();
        lblZonePrefix.setText("Z:");
        lblZonePrefix.setFont(new java.awt.Font("Dialog", 0, 12));
        panelZone.add(lblZonePrefix);
        
        lblZone = new JLabel();
        lblZone.setText("60");
        panelZone.add(lblZone);
        
        panelProductCode = new JPanel();
        GridBagConstraints gbc_panelProductCode = new GridBagConstraints();
        gbc_panelProductCode.fill = GridBagConstraints.BOTH;
        gbc_panelProductCode.gridx = 2;
        gbc_panelProductCode.gridy = 0;
        panelIdTcPc.add(panelProductCode, gbc_panelProductCode);
        
        FlowLayout flowLayout = (FlowLayout) panelProductCode.getLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        flowLayout.setVgap(0);
        flowLayout.setHgap(0);
        
        productCodeLabel = new JLabel();
        productCodeLabel.setAlignmentY(Component.TOP_ALIGNMENT);
        panelProductCode.add(productCodeLabel);
        productCodeLabel.setText("PC:");
        
        productCodeValue = new JLabel();
        panelProductCode.add(productCodeValue);
        productCodeValue.setText("BT20");
        
        panelSerial = new JPanel();
        panelTop.add(panelSerial, BorderLayout.SOUTH);
        GridBagLayout gbl_panelSerial = new GridBagLayout();
        // Uses the same column weights as the ID row, so the serial label, serial value and status
        // line up with the columns above.
        gbl_panelSerial.columnWidths = new int[]{0, 0, 0, 0};
        gbl_panelSerial.rowHeights = new int[]{0, 0};
        gbl_panelSerial.columnWeights = new double[]{1.0, 1.0, 0.0, Double.MIN_VALUE};
        gbl_panelSerial.rowWeights = new double[]{0.0, Double.MIN_VALUE};
        panelSerial.setLayout(gbl_panelSerial);
        
        serialNoLabel = new JLabel();
        GridBagConstraints gbc_serialNoLabel = new GridBagConstraints();
        gbc_serialNoLabel.anchor = GridBagConstraints.NORTHWEST;
        gbc_serialNoLabel.insets = new Insets(0, 0, 0, 5);
        gbc_serialNoLabel.gridx = 0;
        gbc_serialNoLabel.gridy = 0;
        panelSerial.add(serialNoLabel, gbc_serialNoLabel);
        serialNoLabel.setText("Serial:");
        
        serialNoValue = new JLabel();
        GridBagConstraints gbc_serialNoValue = new GridBagConstraints();
        gbc_serialNoValue.anchor = GridBagConstraints.NORTHWEST;
        gbc_serialNoValue.insets = new Insets(0, 0, 0, 5);
        gbc_serialNoValue.gridx = 1;
        gbc_serialNoValue.gridy = 0;
        panelSerial.add(serialNoValue, gbc_serialNoValue);
        serialNoValue.setText("00000000");
        
        statusLabel = new JLabel();
        GridBagConstraints gbc_statusLabel = new GridBagConstraints();
        gbc_statusLabel.anchor = GridBagConstraints.NORTHWEST;
        gbc_statusLabel.gridx = 2;
        gbc_statusLabel.gridy = 0;
        panelSerial.add(statusLabel, gbc_statusLabel);
        // Starts red to match the heat case in setStatus, which recolours and retexts this label
        // on every install.
        statusLabel.setForeground(Color.RED);
        statusLabel.setText("Heat ");

        FlowLayout flowLayout2 = new FlowLayout();
        flowLayout2.setVgap(0);
        flowLayout2.setHgap(0);

        
        panelManual = new JPanel();
        panelManual.setPreferredSize(new Dimension(120, 60));
        panelManual.setBorder(new LineBorder(Color.BLUE, 1, false));
        // Added without a constraint, so BorderLayout places it in CENTER.
        add(panelManual);
        // With a non-zero row count GridLayout ignores the column argument; its two children, the
        // temperature/heater row and the setpoint row, stack one per row.
        panelManual.setLayout(new GridLayout(2, 6, 0, 0));
        
        panelTempHeater = new JPanel();
        panelManual.add(panelTempHeater);
        // Zero rows and two columns put the temperature group and the heater box side by side with
        // a 5-pixel gap.
        panelTempHeater.setLayout(new GridLayout(0, 2, 5, 0));
        
        panelTemp = new JPanel();
        FlowLayout flowLayout_5 = (FlowLayout) panelTemp.getLayout();
        flowLayout_5.setVgap(0);
        flowLayout_5.setAlignment(FlowLayout.LEFT);
        panelTempHeater.add(panelTemp);
        
        lblTemperature = new JLabel();
        panelTemp.add(lblTemperature);
        lblTemperature.setText("Sn");
        lblTemperature.setIcon(ResourceManager.getImageIcon("Thermometer.gif"));
        
        tfTemperature = new JTextField();
        panelTemp.add(tfTemperature);
        tfTemperature.setText("25.8");
        
        lblTempUnitTemp = new JLabel("\u00B0C");
        panelTemp.add(lblTempUnitTemp);
        
        panelHeater = new JPanel();
        panelHeater.setBorder(new LineBorder(new Color(122, 138, 153), 1, false));
        FlowLayout flowLayout_11 = (FlowLayout) panelHeater.getLayout();
        panelTempHeater.add(panelHeater);
        
        lblHeater = new JLabel("Heater:");
        panelHeater.add(lblHeater);
        
        lblHeaterOnOrOff = new JLabel("On");
        panelHeater.add(lblHeaterOnOrOff);
        
        panelSetpoint = new JPanel();
        FlowLayout flowLayout_6 = (FlowLayout) panelSetpoint.getLayout();
        flowLayout_6.setVgap(0);
        flowLayout_6.setAlignment(FlowLayout.LEFT);
        panelManual.add(panelSetpoint);
        
        lblSetpoint = new JLabel();
        panelSetpoint.add(lblSetpoint);
        lblSetpoint.setIcon(ResourceManager.getImageIcon("ThermometerS.gif"));
        lblSetpoint.setText("SP");
        
        tfSetpoint = new JTextField();
        panelSetpoint.add(tfSetpoint);
        tfSetpoint.setText("22");
        
        lblTempUnitSp = new JLabel("\u00B0C");
        panelSetpoint.add(lblTempUnitSp);
        
        panelBottom = new JPanel();
        add(panelBottom, BorderLayout.SOUTH);
        panelBottom.setLayout(new BorderLayout(0, 0));
        
        panelState = new JPanel();
        panelState.setPreferredSize(new Dimension(80, 10));
        panelState.setMinimumSize(new Dimension(80, 10));
        panelBottom.add(panelState, BorderLayout.WEST);
        panelState.setBorder(new LineBorder(Color.BLUE, 1, false));
        // Five rows, one for each state check box, in the order occupied, aux, manual, no
        // diffuser, no master.
        panelState.setLayout(new GridLayout(5, 1, 0, 0));
        
        // The five check boxes are fixed at 70 by 12 pixels with zero margins so they fit the
        // 80-pixel-wide state column; they only display node flags set in setStatus.
        cbOccupied = new JCheckBox();
        cbOccupied.setFont(new java.awt.Font("Dialog", 0, 10));
        cbOccupied.setSize(new Dimension(70, 12));
        cbOccupied.setMaximumSize(new Dimension(70, 12));
        cbOccupied.setMinimumSize(new Dimension(70, 12));
        cbOccupied.setPreferredSize(new Dimension(70, 12));
        cbOccupied.setMargin(new Insets(0, 0, 0, 0));
        cbOccupied.setText("UnOC");
        panelState.add(cbOccupied);
        
        cbAux = new JCheckBox();
        cbAux.setFont(new java.awt.Font("Dialog", 0, 10));
        cbAux.setSize(new Dimension(70, 12));
        cbAux.setMaximumSize(new Dimension(70, 12));
        cbAux.setMinimumSize(new Dimension(70, 12));
        cbAux.setPreferredSize(new Dimension(70, 12));
        cbAux.setMargin(new Insets(0, 0, 0, 0));
        // The text is looked up by key through Messages and is not a fixed literal like the other
        // check boxes.
        cbAux.setText(Messages.getString("FanCoilRenderer.16"));
        panelState.add(cbAux);
        
        cbManual = new JCheckBox();
        cbManual.setFont(new java.awt.Font("Dialog", 0, 10));
        cbManual.setSize(new Dimension(70, 12));
        cbManual.setMaximumSize(new Dimension(70, 12));
        cbManual.setMinimumSize(new Dimension(70, 12));
        cbManual.setPreferredSize(new Dimension(70, 12));
        panelState.add(cbManual);
        cbManual.setMargin(new Insets(0, 0, 0, 0));
        cbManual.setText("Manual");
        
        cbFallBackNoDiffuser = new JCheckBox();
        cbFallBackNoDiffuser.setFont(new java.awt.Font("Dialog", 0, 10));
        cbFallBackNoDiffuser.setText("No Diffuser");
        cbFallBackNoDiffuser.setSize(new Dimension(70, 12));
        cbFallBackNoDiffuser.setPreferredSize(new Dimension(70, 12));
        cbFallBackNoDiffuser.setMinimumSize(new Dimension(70, 12));
        cbFallBackNoDiffuser.setMaximumSize(new Dimension(70, 12));
        cbFallBackNoDiffuser.setMargin(new Insets(0, 0, 0, 0));
        
        panelState.add(cbFallBackNoDiffuser);
        
        cbFallBackNoMaster = new JCheckBox();
        cbFallBackNoMaster.setFont(new java.awt.Font("Dialog", 0, 10));
        cbFallBackNoMaster.setText("No Master");
        cbFallBackNoMaster.setSize(new Dimension(70, 12));
        cbFallBackNoMaster.setPreferredSize(new Dimension(70, 12));
        cbFallBackNoMaster.setMinimumSize(new Dimension(70, 12));
        cbFallBackNoMaster.setMaximumSize(new Dimension(70, 12));
        cbFallBackNoMaster.setMargin(new Insets(0, 0, 0, 0));
        
        panelState.add(cbFallBackNoMaster);
        
        panelFanSpeedAndValves = new JPanel();
        panelBottom.add(panelFanSpeedAndValves, BorderLayout.CENTER);
        // Three rows and one effective column, because GridLayout uses the row count: the fan bar,
        // then the change-over fields, then the pair of valve bars.
        panelFanSpeedAndValves.setLayout(new GridLayout(3, 2, 0, 0));
        
        pbFanSpeed = new JProgressBar();
        pbFanSpeed.setPreferredSize(new Dimension(140, 14));
        panelFanSpeedAndValves.add(pbFanSpeed);
        pbFanSpeed.setBorder(new LineBorder(Color.BLUE));
        // BasicProgressBarUI paints the text over the filled part in the selection foreground and
        // over the unfilled part in the selection background, so this gives black text on the
        // empty part and white text on the coloured fill.
        pbFanSpeed.setUI(new BasicProgressBarUI() {
             protected Color getSelectionBackground() {
                 return Color.black;
             }
             protected Color getSelectionForeground() {
                 return Color.white;
             }
         });
        pbFanSpeed.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        
        
        pbFanSpeed.setForeground(coldColor);
        // A JProgressBar defaults to a 0 to 100 range, so every value set on these bars is treated
        // as a percentage.
        pbFanSpeed.setValue(50);
        
        panelChangeOvers = new JPanel();
        panelFanSpeedAndValves.add(panelChangeOvers);
        panelChangeOvers.setLayout(new GridLayout(0, 2, 0, 0));
        
        panelCoCool = new JPanel();
        panelChangeOvers.add(panelCoCool);
        FlowLayout flowLayout_12 = (FlowLayout) panelCoCool.getLayout();
        flowLayout_12.setVgap(0);
        
        lblCo = new JLabel();
        panelCoCool.add(lblCo);
        lblCo.setIcon(ResourceManager.getImageIcon("Thermometer.gif"));
        lblCo.setText("Co Cold");
        
        tfCoCold = new JTextField();
        panelCoCool.add(tfCoCold);
        tfCoCold.setText("23");
        
        lblTempUnitCo = new JLabel("\u00B0C");
        panelCoCool.add(lblTempUnitCo);
        
        panelCoHeat = new JPanel();
        FlowLayout flowLayout_13 = (FlowLayout) panelCoHeat.getLayout();
        flowLayout_13.setVgap(0);
        panelChangeOvers.add(panelCoHeat);
        
        lblCoHot = new JLabel();
        lblCoHot.setText("Co Hot");
        lblCoHot.setIcon(ResourceManager.getImageIcon("Thermometer.gif"));
        panelCoHeat.add(lblCoHot);
        
        tfCoHot = new JTextField();
        tfCoHot.setText("23");
        panelCoHeat.add(tfCoHot);
        
        lblTempUnitCoHot = new JLabel("\u00B0C");
        panelCoHeat.add(lblTempUnitCoHot);
        
        panelValves = new JPanel();
        panelFanSpeedAndValves.add(panelValves);
        panelValves.setLayout(new GridLayout(0, 2, 0, 0));

        pbColdValvePerc = new JProgressBar();
        pbColdValvePerc.setBorder(new LineBorder(new Color(122, 138, 153), 2));
        panelValves.add(pbColdValvePerc);
        pbColdValvePerc.setUI(new BasicProgressBarUI() {
             protected Color getSelectionBackground() {
                 return Color.black;
             }
             protected Color getSelectionForeground() {
                 return Color.white;
             }
         });
        pbColdValvePerc.setForeground(new Color(128, 128, 255));
        // Right-to-left makes the cold bar on the left fill from its right edge, while the hot bar
        // to its right fills from its left, so both grow outward from the shared middle.
        pbColdValvePerc.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        pbColdValvePerc.setValue(50);
        
        pbHotValvePerc = new JProgressBar();
        pbHotValvePerc.setBorder(new LineBorder(new Color(122, 138, 153), 2));
        pbHotValvePerc.setUI(new BasicProgressBarUI() {
            protected Color getSelectionBackground() {
                return Color.black;
            }
            protected Color getSelectionForeground() {
                return Color.white;
            }
        });
        panelValves.add(pbHotValvePerc);
        pbHotValvePerc.setForeground(hotColor);
        pbHotValvePerc.setValue(50);
    }

    /**
     * The ID and type-code setters turn the int into text by string concatenation; the
     * product-code and serial setters pass the string through unchanged.
     */
    private void setID(int id)
    {
        this.idValue.setText(id + "");
    }

    private void setProductCode(String value)
    {
        this.productCodeValue.setText(value);
    }

    private void setSerialNo(String value)
    {
        this.serialNoValue.setText(value);
    }

    private void setTypeCode(int typeCode)
    {
        this.typeCodeValue.setText(typeCode + "");
    }

    /**
     * The base class runs first, then the flow unit is refreshed from the shared workspace on
     * every call, before any FanCoilNode check. For a fan-coil node, all text fields are filled
     * before the enabled flags are applied, and the bar, heater and status helpers run last. Any
     * other object is only reported on standard output and leaves the previous contents in place.
     */
    public void installAttributes(Object object, JGraph graph, CellView view, boolean isSelected, boolean hasFocus, boolean preview)
    {
        super.installAttributes(object, graph, view, isSelected, hasFocus, preview);
        flowUnit = Workspace.workspace.gextFlowUnit();
        if (object instanceof FanCoilNode)
        {
            FanCoilNode fcn = (FanCoilNode) object;
            controlUnit = " " + flowUnit;

            setLblHeader(fcn,this.lblHeader);
            this.lblChannel.setText(fcn.getExactChannelNumber()+"");
        	// The zone is not stored on the node; it is looked up live from the workspace by the
        	// node's unique data, so it can change between repaints without the node changing.
        	int liveZoneForDiffuserNode = Workspace.workspace.getLiveZoneForDiffuserNode(fcn.generateUniqueNodeData());
			this.lblZone.setText(liveZoneForDiffuserNode+"");
			this.lblDeviceName.setText(fcn.getFullDeviceName());
			this.setID(fcn.getId());
            this.setProductCode(fcn.getProductCode());
            this.setSerialNo(fcn.getSerialNumber());
            this.setTypeCode(fcn.getTypeCode());
            this.tfTemperature.setText(fcn.getMeasurement() + "");
            this.tfSetpoint.setText(fcn.getSetpoint() + "");
            this.tfCoCold.setText(fcn.getChangeOverCold() + "");
            this.tfCoHot.setText(fcn.getChangeOverHot() + "");
            // Every temperature field uses the node's one measurement unit, so all four unit
            // labels get the same text.
            this.lblTempUnitTemp.setText(fcn.getMeasurementUnit());
            this.lblTempUnitSp.setText(fcn.getMeasurementUnit());
            this.lblTempUnitCo.setText(fcn.getMeasurementUnit());
            this.lblTempUnitCoHot.setText(fcn.getMeasurementUnit());

            // Each measured value has three widgets, the icon label, the text field and the unit
            // label, and all three share a single enabled flag from the node, so a disabled value
            // is greyed as a group.
            this.lblTemperature.setEnabled(fcn.isMeasureEnabled());
            this.lblSetpoint.setEnabled(fcn.isSpEnabled());
            this.lblCo.setEnabled(fcn.isCoEnabled());
            this.lblCoHot.setEnabled(fcn.isCoHotEnabled());
            this.tfTemperature.setEnabled(fcn.isMeasureEnabled());
            this.tfSetpoint.setEnabled(fcn.isSpEnabled());
            this.tfCoCold.setEnabled(fcn.isCoEnabled());
            this.tfCoHot.setEnabled(fcn.isCoHotEnabled());
            this.lblTempUnitTemp.setEnabled(fcn.isMeasureEnabled());
            this.lblTempUnitSp.setEnabled(fcn.isSpEnabled());
            this.lblTempUnitCo.setEnabled(fcn.isCoEnabled());
            this.lblTempUnitCoHot.setEnabled(fcn.isCoHotEnabled());
            // Turned on so the text that getFanInfo supplies is drawn over the bar; the valve bars
            // turn it on in their own helper.
            pbFanSpeed.setStringPainted(true);
            this.configureFanProgessBar(fcn);
            this.configureColdHotProgressBars(fcn);
            this.configureHeaterPanel(fcn);
            this.setStatus(fcn);
        }
        else
        {
            System.out.println(object.getClass());
        }
    }

    private void configureFanProgessBar(FanCoilNode fcn)
    {
        // The Ref holders act as output parameters for getFanInfo. The casts below require it to
        // leave an Integer, a String and a Boolean in them. If the holders are not filled, the
        // speed default of -1 is clamped by the progress bar model to an empty bar.
        Ref  fanSpeed = new Ref(-1);
        Ref  textToDisplay = new Ref("");
        Ref  fanOn = new Ref(false);

        fcn.getFanInfo(fanSpeed, textToDisplay, fanOn);
        // A running fan gets black text on the empty part of the bar and a stopped fan gets light
        // grey, so an off fan looks faded even when its speed value is non-zero.
        if(((Boolean)fanOn.get())==true){
        	changeSelectionForeAndBackground(pbFanSpeed, Color.black, Color.white);
        }else{
        	changeSelectionForeAndBackground(pbFanSpeed, Color.lightGray, Color.white);
        }
        pbFanSpeed.setValue(((Integer) fanSpeed.get()).intValue());
        pbFanSpeed.setString((String) textToDisplay.get());
    }

	/**
	 * Replaces the whole progress bar UI with a new anonymous BasicProgressBarUI each time it is
	 * called, because the selection colours can only be supplied by overriding these two getters.
	 * The final parameters are captured by the anonymous class.
	 */
	private static void changeSelectionForeAndBackground(JProgressBar pb,
			final Color colorForBackground, final Color colorForForeground) {
		pb.setUI(new BasicProgressBarUI() {
        	protected Color getSelectionBackground() {
        		return colorForBackground;
        	}
        	protected Color getSelectionForeground() {
        		return colorForForeground;
        	}
        });
	}

    /**
     * The cold section decides the cold bar, and for a 6-way valve also the hot bar; the hot
     * section then handles only the hot bar's own wiring cases. Each bar is first coloured by the
     * sign of its raw value, so a negative cold value paints the cold bar in the hot colour, and
     * the magnitude is used from then on.
     */
    private void configureColdHotProgressBars(FanCoilNode fanCoilNode)
    {
    	//Set up the value for cold progress bar
    	pbColdValvePerc.setStringPainted(true);
    	pbHotValvePerc.setStringPainted(true);
    	int coldValvePerc = fanCoilNode.getColdValvePerc();
		int hotValvePerc = fanCoilNode.getHotValvePerc();
		
		pbColdValvePerc.setForeground(coldValvePerc > -1 ? coldColor
				: hotColor);
		pbHotValvePerc
				.setForeground(hotValvePerc > -1 ? hotColor : coldColor);

		// From here on only the magnitudes are used, so the sign has no effect beyond the colour
		// choice above.
		int coldVPerc=Math.abs(coldValvePerc);
		int hotVPerc=Math.abs(hotValvePerc);
    	//Cold valve
    	if(fanCoilNode.isWiredModulatedColdValve()&&(fanCoilNode.isValveMode0To10V()||fanCoilNode.isValveMode2To10V())){
			changeSelectionForeAndBackground( pbColdValvePerc, Color.black, Color.white);
			int perc=0;
			if(fanCoilNode.isValveMode0To10V()){
				perc = coldVPerc ;
			}else{
				// Rescales the 20 to 100 band to 0 to 100 using integer division: 60 gives
				// 40*100/80 = 50, 25 gives 500/80 = 6, and anything below 20, such as 10, gives
				// -12, which is clamped to 0.
				perc = (coldVPerc-20)*100/80;
				if(perc<0)
					perc=0;
			}
    		pbColdValvePerc.setValue(perc);
    		pbColdValvePerc.setString("Cold "+perc+"%");
    	}else if(fanCoilNode.isWiredOnOffAcCold()){
    	    	byte abs = (byte) coldVPerc;
	        	changeSelectionForeAndBackground(this.pbColdValvePerc, Color.black, Color.white);
	        	// An AC on/off cold valve has no position, so the bar is simply full or empty
	        	// depending on whether the valve is on.
	        	pbColdValvePerc.setValue(fanCoilNode.isColdValveOn()?100:0);
	        	pbColdValvePerc.setString("Cold AC "+(fanCoilNode.isColdValveOn()?"On":"Off")); 
    	}else if(fanCoilNode.isValveMode6Way10VHot() || fanCoilNode.isValveMode6Way10VCold()){
    		// One 6-way valve drives both bars: above the mid point voltage is one side, below it the other
    		changeSelectionForeAndBackground(this.pbColdValvePerc, Color.black, Color.white);
    		changeSelectionForeAndBackground(this.pbHotValvePerc, Color.black,Color.white);
    		
    		// av is the mid-point voltage and b is the span above it up to 10 V. The value is read
    		// as a percentage of 10 V, so 80 becomes v = 8.0.
    		double av=fanCoilNode.get6WayMidPointVoltage();
			double b=10.0-fanCoilNode.get6WayMidPointVoltage();
			double v=(double) coldVPerc/10.0;
			int hot=0;
			int cold=0;
			if(v>av){
    			// Above the mid point the distance is scaled by the upper span: with av = 5 and v
    			// = 8, hot = 100*3/5 = 60 and cold stays 0.
    			hot=(int) (100.0*(v-av)/b);
    			cold=0;
    		}	else if(v==av){
    			hot=0;
    			cold=0;
    		}else{ // v<av
				hot=0;
				// Since v comes from an absolute value, this branch is reached only for exactly 0
				// V, which is treated as the full lower side.
				if(v<=0){
					cold=100;
				}
				else{
					// The side below the midpoint is scaled by the midpoint itself, the lower
					// span. With midpoint 6 V, 3 V gives cold 50, and 0 V gives cold 100 by the
					// branch above.
					cold=Math.abs((int) (100.0*(v-av)/av));
				}
    		}

    		// The calculation assumes the side above the mid point is hot; the cold-configured
    		// 6-way mode reverses that, so the two results are exchanged.
    		if(fanCoilNode.isValveMode6Way10VCold()){
    			int swap = hot;
    			hot= cold;
    			cold=swap;
    		}
    		
    		pbHotValvePerc.setValue(hot);
    		// The voltage is appended only to a non-zero side, so the idle side reads just "Hot
    		// 0%" or "Cold 0%".
    		String string2 = hot!=0?String.format("Hot %d%% (%sV)",hot, v+""):String.format("Hot %d%%",hot);
			pbHotValvePerc.setString(string2);
			pbColdValvePerc.setValue(cold);
			string2 = cold!=0?String.format("Cold %d%% (%sV)",cold, v+""):String.format("Cold %d%%",cold);
			pbColdValvePerc.setString(string2);
    	}else{
        	// Any other wiring leaves the cold bar empty with light-grey text and a "Not In Use"
        	// caption.
        	changeSelectionForeAndBackground(this.pbColdValvePerc, Color.lightGray, Color.white);
    		
    		pbColdValvePerc.setValue(0);
    		pbColdValvePerc.setString("Cold Not In Use");
    	}
    		    	
    	//Hot valve
    	if(fanCoilNode.isWiredModulatedHotValve()&&(fanCoilNode.isValveMode0To10V()||fanCoilNode.isValveMode2To10V())){
			changeSelectionForeAndBackground(this.pbHotValvePerc, Color.black, Color.white);
			int perc=0;
			if(fanCoilNode.isValveMode0To10V()){
				perc = hotVPerc ;
			}else{
				perc = (hotVPerc-20)*100/80;
				if(perc<0)
					perc=0;
			}
    		pbHotValvePerc.setValue(perc);
    		pbHotValvePerc.setString("Hot "+perc+"%");    		
    	}else if(fanCoilNode.isWiredOnOffAcHot()){
            changeSelectionForeAndBackground(this.pbHotValvePerc, Color.black, Color.white);
			pbHotValvePerc.setValue(fanCoilNode.isHotValveOn()?100:0);
    		pbHotValvePerc.setString("Hot AC "+(fanCoilNode.isHotValveOn()?"On":"Off"));
    	}else if(fanCoilNode.isValveMode6Way10VHot() || fanCoilNode.isValveMode6Way10VCold()){
         	// The functionality for this is done with the cold
    	}else {
    		// Only the hot valve's own unused case resets it here; in the 6-way case the empty
    		// branch above keeps the values the cold section wrote.
    		changeSelectionForeAndBackground(this.pbHotValvePerc, Color.lightGray, Color.white);
    		pbHotValvePerc.setValue(0);
    		pbHotValvePerc.setString("Hot Not In Use");
    	}
    }

    /**
     * With a heater element wired, a running relay paints the box red with white text and an idle
     * relay gives black text on the control colour; without an element, both labels turn light
     * grey and the text reads "Not In Use".
     */
    private void configureHeaterPanel(FanCoilNode fcn)
    {
        if(fcn.isWiredHeaterElement())
        {
            this.lblHeaterOnOrOff.setText(fcn.isHeaterRelayOn()?"On":"Off");
            this.lblHeater.setForeground(fcn.isHeaterRelayOn()?Color.white:Color.black);
            this.lblHeaterOnOrOff.setForeground(fcn.isHeaterRelayOn()?Color.white:Color.black);
            this.panelHeater.setBackground(fcn.isHeaterRelayOn()?Color.red:colorControl);
        }
        else
        {
            this.lblHeaterOnOrOff.setText("Not In Use");
            this.lblHeater.setForeground(Color.lightGray);
            this.lblHeaterOnOrOff.setForeground(Color.lightGray);
            this.panelHeater.setBackground(colorControl);
        }
    }

    /**
     * Called with the current status text; does nothing here.
     * @param overrideOrOperValue
     */
    public void setMotorPositionBackColor(String overrideOrOperValue){}

	
    /**
     * Check boxes mirror the node flags one to one; the "UnOC" box is selected when the node
     * reports unoccupied. The status text is chosen by precedence, override first, then heat, cool
     * and idle, so an overridden node shows "Override" in orange even if it is also heating. Only
     * when none of these flags is set does the node's operation status text appear, in black, and
     * in that case the motor-position hook is not called.
     */
    private void setStatus(FanCoilNode fcn)
    {
    	this.cbOccupied.setSelected(fcn.isUnOccupied());
    	this.cbAux.setSelected(fcn.isAux());
    	this.cbManual.setSelected(fcn.isManualControlInUse());
    	this.cbFallBackNoDiffuser.setSelected(fcn.isFallBackNoDiffuser());
    	this.cbFallBackNoMaster.setSelected(fcn.isFallBackNoMaster());

		if (fcn.isOverride())
		{
			String string = "Override";
			// The trailing space keeps a gap after the status word inside its grid cell; every
			// branch adds it.
			this.statusLabel.setText(string +" ");
			this.statusLabel.setForeground(Color.ORANGE);
			setMotorPositionBackColor(string);
		}
		else if (fcn.isHeatMode())
    	{
			String string="Heat";
    		this.statusLabel.setText(string+" ");
    		this.statusLabel.setForeground(Color.RED);
    		setMotorPositionBackColor(string);
    	}
    	else if (fcn.isCoolMode())
    	{
			String string="Cool";
			this.statusLabel.setText(string+" ");
    		this.statusLabel.setForeground(Color.BLUE);
    		setMotorPositionBackColor(string);
    	}
    	else if (fcn.isIdleMode())
    	{
			String string="Idle";
			this.statusLabel.setText(string+" ");
    		this.statusLabel.setForeground(Color.BLACK);
    		setMotorPositionBackColor(string);
    	}
    	else
    	{
			this.statusLabel.setText(fcn.getOperationStatus().toString()+" ");
    		this.statusLabel.setForeground(Color.BLACK);
    	}
    }
    
   /**
    * Returns this shared component for every cell, whether or not its value matches. Only a
    * NodeInfo wrapping a FanCoilNode triggers installAttributes, which receives the unwrapped node
    * rather than the NodeInfo, so the instanceof check there succeeds. Any other cell gets the
    * panel still showing the last fan coil drawn.
    */
   public Component getRendererComponent(JGraph graph1, CellView view, boolean selected, boolean focus, boolean preview) {
    	Object value = graph1.getModel().getValue(view.getCell());
       if (value instanceof NodeInfo && ((NodeInfo)value).getNode() instanceof FanCoilNode )
           {
               NodeInfo nodeInfo = (NodeInfo) value;
               // Retrieve the Device instance from the Graph data node
               FanCoilNode device = (FanCoilNode) nodeInfo.getNode();
               // Pass the attributes of the Device to the renderer component
               this.installAttributes(device, graph1, view, selected, focus, preview);
           }
           return this;
   }
   
}
