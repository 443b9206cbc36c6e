/*
 * Draws a diffuser node of a JGraph network view as a fixed 200 by 200 Swing panel of labels,
 * check boxes and three marker progress bars for heat, flow and motor position. The constructor
 * builds the widget grid once. getRendererComponent unwraps the cell's NodeInfo and passes its
 * DiffuserNode to installAttributes, which copies identity data, status flags, heat, motor
 * position, pressure and flow into the widgets, reading display settings from Workspace.workspace.
 * The same instance is returned for every cell, so each call must set every widget it uses or the
 * previous node's values stay on screen. getDiffuserStatusDecoration is static so the status text
 * and colour can be used outside this panel.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;

import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.settings.Other;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.Ref;

/**
 * Each install first runs MlmRenderer.installAttributes, then fills the diffuser-specific widgets
 * declared here.
 */
public class DiffuserRenderer extends MlmRenderer {


    private LharLogger logger = new LharLogger(DiffuserRenderer.class);



    private JLabel statusLabel;
    private JPanel panel_3;
    private JPanel panel_2;
    private JCheckBox heatManualCheckBox;
    private JCheckBox motormaMualCheckBox;
    private JCheckBox motorFaultCheckBox;
    private JCheckBox motorOcCheckBox;
    private MarkProgressBar mpbHeat;
    private MarkProgressBar mpbMotorPos;
    private MarkProgressBar mpbFlow;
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
    private JPanel panel_1;
    private JLabel lblPressure ;

    private boolean inActive = false;

    private MarkProgressBar.Mark markerMin;

    private MarkProgressBar.Mark markerMax;

    private MarkProgressBar.Mark markerCurFlow;

    private MarkProgressBarUI mpbHeatUI;

    private MarkProgressBarUI mpbUiFlow;

    private MarkProgressBarUI mpbUiMotorPos;

    public DiffuserRenderer() {

        // Fixing size, preferred size and maximum size together keeps every diffuser cell the same
        // 200 by 200 pixels whatever the text lengths.
        setSize(200, 200);
        setPreferredSize(new Dimension(200, 200));
        setMaximumSize(new Dimension(200, 200));


        // Grid of three columns and six rows (gridy 0 to 5); all row weights are zero except that
        // the motor position bar below sets weighty 1, so it takes any spare height.
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0,  0.0};
        gridBagLayout.columnWeights = new double[]{1.0, 1.0, 0.0};
        setLayout(gridBagLayout);

        // Row 0: a raised header strip spanning all three columns, with the header text on the
        // left and the device name on the right.
        panel_4 = new JPanel();
        panel_4.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
        GridBagConstraints gbc_panel_4 = new GridBagConstraints();
        gbc_panel_4.fill = GridBagConstraints.BOTH;
        gbc_panel_4.gridwidth = 3;
        gbc_panel_4.insets = new Insets(0, 0, 5, 0);
        gbc_panel_4.gridx = 0;
        gbc_panel_4.gridy = 0;
        add(panel_4, gbc_panel_4);
        panel_4.setLayout(new BorderLayout(0, 0));

        lblHeader = new JLabel();
        panel_4.add(lblHeader, BorderLayout.WEST);
        lblHeader.setOpaque(true);
        lblHeader.setHorizontalAlignment(SwingConstants.CENTER);
        lblHeader.setHorizontalTextPosition(SwingConstants.LEADING);
        lblHeader.setText(Messages.getString("DiffuserRenderer.lblHeader.text"));
        
        lblDeviceName = new JLabel("123456123456");
        panel_4.add(lblDeviceName, BorderLayout.EAST);

        // Row 1, column 0: ID and channel; column 1 holds type code and zone; column 2 holds the
        // product code.
        panel_2 = new JPanel();
        GridBagConstraints gbc_panel_2 = new GridBagConstraints();
        gbc_panel_2.weightx = 1.0;
        gbc_panel_2.insets = new Insets(0, 0, 5, 5);
        gbc_panel_2.fill = GridBagConstraints.HORIZONTAL;
        gbc_panel_2.anchor = GridBagConstraints.WEST;
        gbc_panel_2.gridy = 1;
        gbc_panel_2.gridx = 0;
        add(panel_2, gbc_panel_2);
        panel_2.setLayout(new BorderLayout(0, 0));

        panel_6 = new JPanel();
        FlowLayout flowLayout_2 = (FlowLayout) panel_6.getLayout();
        flowLayout_2.setAlignment(FlowLayout.LEFT);
        flowLayout_2.setVgap(0);
        flowLayout_2.setHgap(0);
        panel_2.add(panel_6, BorderLayout.WEST);
        // ID:
        idLabel = new JLabel();
        idLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        panel_6.add(idLabel);
        idLabel.setText(Messages.getString("DiffuserRenderer.idLabel.text"));
        // id value:
        idValue = new JLabel();
        panel_6.add(idValue);
        idValue.setText("100");

        panel_7 = new JPanel();
        FlowLayout flowLayout_5 = (FlowLayout) panel_7.getLayout();
        flowLayout_5.setVgap(0);
        flowLayout_5.setHgap(0);
        panel_2.add(panel_7, BorderLayout.CENTER);

        lblForChannel = new JLabel();
        lblForChannel.setFont(new Font("Dialog", Font.PLAIN, 12));
        lblForChannel.setText("CH:");
        panel_7.add(lblForChannel);

        lblChannel = new JLabel();
        lblChannel.setText("60");
        panel_7.add(lblChannel);

        panel_3 = new JPanel();
        GridBagConstraints gbc_panel_3 = new GridBagConstraints();
        gbc_panel_3.anchor = GridBagConstraints.EAST;
        gbc_panel_3.weightx = 1.0;
        gbc_panel_3.insets = new Insets(0, 0, 5, 5);
        gbc_panel_3.fill = GridBagConstraints.HORIZONTAL;
        gbc_panel_3.gridy = 1;
        gbc_panel_3.gridx = 1;
        add(panel_3, gbc_panel_3);
        panel_3.setLayout(new BorderLayout(0, 0));

        panel_8 = new JPanel();
        FlowLayout flowLayout_6 = (FlowLayout) panel_8.getLayout();
        flowLayout_6.setVgap(0);
        flowLayout_6.setHgap(0);
        panel_3.add(panel_8, BorderLayout.WEST);

        lblNewLabel = new JLabel("");
        panel_8.add(lblNewLabel);
        // Type Code:
        typeCodeLabel = new JLabel();
        typeCodeLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        panel_8.add(typeCodeLabel);
        typeCodeLabel.setText(Messages.getString("DiffuserRenderer.typeCodeLabel.text"));
        // type code value:
        typeCodeValue = new JLabel();
        panel_8.add(typeCodeValue);
        typeCodeValue.setText("10");

        panel_9 = new JPanel();
        FlowLayout flowLayout_7 = (FlowLayout) panel_9.getLayout();
        flowLayout_7.setAlignment(FlowLayout.RIGHT);
        flowLayout_7.setVgap(0);
        flowLayout_7.setHgap(0);
        panel_3.add(panel_9, BorderLayout.EAST);

        lblZ = new JLabel();
        lblZ.setFont(new Font("Dialog", Font.PLAIN, 12));
        lblZ.setText("Z:");
        panel_9.add(lblZ);

        lblZone = new JLabel();
        lblZone.setText("60");
        panel_9.add(lblZone);

        panel_5 = new JPanel();
        FlowLayout flowLayout_3 = (FlowLayout) panel_5.getLayout();
        flowLayout_3.setAlignment(FlowLayout.RIGHT);
        flowLayout_3.setVgap(0);
        flowLayout_3.setHgap(0);
        GridBagConstraints gbc_panel_5 = new GridBagConstraints();
        gbc_panel_5.anchor = GridBagConstraints.WEST;
        gbc_panel_5.insets = new Insets(0, 0, 5, 0);
        gbc_panel_5.weightx = 1.0;
        gbc_panel_5.fill = GridBagConstraints.BOTH;
        gbc_panel_5.gridx = 2;
        gbc_panel_5.gridy = 1;
        add(panel_5, gbc_panel_5);

        productCodeLabel = new JLabel();
        productCodeLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        productCodeLabel.setAlignmentY(0.0f);
        panel_5.add(productCodeLabel);
        productCodeLabel.setText(Messages.getString("DiffuserRenderer.productCodeLabel.text"));

        productCodeValue = new JLabel();
        panel_5.add(productCodeValue);
        productCodeValue.setText("BT20");

        // Row 2: serial number label and value in columns 0 and 1, status text in column 2.
        serialNoLabel = new JLabel();
        GridBagConstraints gbc_serialNoLabel = new GridBagConstraints();
        gbc_serialNoLabel.insets = new Insets(0, 0, 5, 5);
        gbc_serialNoLabel.anchor = GridBagConstraints.NORTHWEST;
        gbc_serialNoLabel.gridx = 0;
        gbc_serialNoLabel.gridy = 2;
        add(serialNoLabel, gbc_serialNoLabel);
        serialNoLabel.setText(Messages.getString("DiffuserRenderer.serialNoLabel.text"));
        serialNoValue = new JLabel();
        GridBagConstraints gbc_serialNoValue = new GridBagConstraints();
        gbc_serialNoValue.insets = new Insets(0, 0, 5, 5);
        gbc_serialNoValue.anchor = GridBagConstraints.NORTHWEST;
        gbc_serialNoValue.gridx = 1;
        gbc_serialNoValue.gridy = 2;
        add(serialNoValue, gbc_serialNoValue);
        serialNoValue.setText("00000000");
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setVgap(0);
        flowLayout.setHgap(0);

        // Red is only the starting colour; setStatus replaces text and colour on every install.
        statusLabel = new JLabel();
        statusLabel.setForeground(Color.RED);
        statusLabel.setText(Messages.getString("DiffuserRenderer.statusLabel.text"));
        GridBagConstraints gbc_statusLabel = new GridBagConstraints();
        gbc_statusLabel.insets = new Insets(0, 0, 5, 0);
        gbc_statusLabel.anchor = GridBagConstraints.NORTHWEST;
        gbc_statusLabel.gridy = 2;
        gbc_statusLabel.gridx = 2;
        add(statusLabel, gbc_statusLabel);

        // The single marker at 100 is moved to the node's heat maximum by setHeat, which reaches
        // it as mark 0.
        mpbHeat = new MarkProgressBar();
        mpbHeat.setBorder(new LineBorder(Color.RED));
        mpbHeatUI = new MarkProgressBarUI();
        mpbHeat.setUI(mpbHeatUI);
        mpbHeat.setValue(50);
        mpbHeat.setForeground(Color.RED);
        mpbHeat.addMarker(mpbHeat.new Mark(100, false, Color.BLACK));


        // Row 3: heater manual check box in column 0, heat bar across columns 1 and 2.
        panel_1 = new JPanel();
        panel_1.setBorder(new LineBorder(new Color(255, 0, 0)));
        FlowLayout flowLayout_1 = (FlowLayout) panel_1.getLayout();
        flowLayout_1.setAlignment(FlowLayout.LEFT);
        flowLayout_1.setVgap(0);
        flowLayout_1.setHgap(0);
        GridBagConstraints gbc_panel_1 = new GridBagConstraints();
        gbc_panel_1.insets = new Insets(0, 0, 5, 5);
        gbc_panel_1.fill = GridBagConstraints.BOTH;
        gbc_panel_1.gridx = 0;
        gbc_panel_1.gridy = 3;
        add(panel_1, gbc_panel_1);

        heatManualCheckBox = new JCheckBox();
        panel_1.add(heatManualCheckBox);
        heatManualCheckBox.setMargin(new Insets(0, 0, 0, 0));
        heatManualCheckBox.setText(Messages.getString("DiffuserRenderer.heatManualCheckBox.text"));
        GridBagConstraints gbc_mpbHeat = new GridBagConstraints();
        gbc_mpbHeat.insets = new Insets(0, 0, 5, 0);
        gbc_mpbHeat.gridwidth = 2;
        gbc_mpbHeat.fill = GridBagConstraints.BOTH;
        gbc_mpbHeat.anchor = GridBagConstraints.SOUTH;
        gbc_mpbHeat.gridy = 3;
        gbc_mpbHeat.gridx = 1;
        add(mpbHeat, gbc_mpbHeat);
        
                // Row 4, column 2: pressure text beside the flow bar, which spans columns 0 and 1
                // of the same row.
                lblPressure = new JLabel(Messages.getString("DiffuserRenderer.lblPressure.text"));
                GridBagConstraints gbc_lblPressure = new GridBagConstraints();
                gbc_lblPressure.insets = new Insets(0, 0, 5, 0);
                gbc_lblPressure.gridx = 2;
                gbc_lblPressure.gridy = 4;
                add(lblPressure, gbc_lblPressure);

        // Row 5: a vertical stack of motor check boxes in column 0, with the motor position bar
        // across columns 1 and 2.
        panel = new JPanel();
        panel.setBorder(new LineBorder(new Color(0, 0, 255)));

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        GridBagConstraints gbc_panel = new GridBagConstraints();
        gbc_panel.insets = new Insets(0, 0, 0, 5);
        gbc_panel.fill = GridBagConstraints.BOTH;
        gbc_panel.gridy = 5;
        gbc_panel.gridx = 0;
        add(panel, gbc_panel);

        motorOcCheckBox = new JCheckBox();
        motorOcCheckBox.setMargin(new Insets(0, 0, 0, 0));
        motorOcCheckBox.setText(Messages.getString("DiffuserRenderer.motorOcCheckBox.text"));
        panel.add(motorOcCheckBox);

        motorFaultCheckBox = new JCheckBox();
        motorFaultCheckBox.setMargin(new Insets(0, 0, 0, 0));
        motorFaultCheckBox.setText(Messages.getString("DiffuserRenderer.motorFaultCheckBox.text"));
        panel.add(motorFaultCheckBox);

        motormaMualCheckBox = new JCheckBox();
        panel.add(motormaMualCheckBox);
        motormaMualCheckBox.setMargin(new Insets(0, 0, 0, 0));
        motormaMualCheckBox.setText(Messages.getString("DiffuserRenderer.motormaMualCheckBox.text"));
        
        chbCO = new JCheckBox();
        chbCO.setText("CO");
        chbCO.setMargin(new Insets(0, 0, 0, 0));
        panel.add(chbCO);

        mpbMotorPos = new MarkProgressBar();
        mpbMotorPos.setBorder(new LineBorder(Color.BLUE));
        mpbUiMotorPos = new MarkProgressBarUI();
        mpbMotorPos.setUI(mpbUiMotorPos);
        mpbMotorPos.setOrientation(SwingConstants.VERTICAL);
        mpbMotorPos.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        mpbMotorPos.setForeground(new Color(128, 128, 255));
        mpbMotorPos.setPreferredSize(new Dimension(10, 50));
        mpbMotorPos.setValue(50);
        // setMotorPos and setMotorPositionBackColor reach these four markers as indices 0 to 3, so
        // their order here must stay in step with those methods.
        mpbMotorPos.addMarker(mpbMotorPos.new Mark(50, true, Color.green));
        mpbMotorPos.addMarker(mpbMotorPos.new Mark(0, false, Color.red));
        mpbMotorPos.addMarker(mpbMotorPos.new Mark(100, false, Color.red));
        mpbMotorPos.addMarker(mpbMotorPos.new Mark(50, true, Color.black));
        GridBagConstraints gbc_pbMotorPos = new GridBagConstraints();
        gbc_pbMotorPos.gridwidth = 2;
        gbc_pbMotorPos.fill = GridBagConstraints.BOTH;
        gbc_pbMotorPos.weighty = 1.0;
        gbc_pbMotorPos.weightx = 1.0;
        gbc_pbMotorPos.gridx = 1;
        gbc_pbMotorPos.gridy = 5;
        add(mpbMotorPos, gbc_pbMotorPos);

        mpbFlow = new MarkProgressBar();

        mpbFlow.setBorder(new LineBorder(Color.GRAY));
        mpbFlow.setForeground(Color.black);
        mpbUiFlow = new MarkProgressBarUI();
        mpbFlow.setUI(mpbUiFlow);
        mpbFlow.setOrientation(SwingConstants.HORIZONTAL);
        mpbFlow.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        mpbFlow.setForeground(new Color(128, 128, 255));

        mpbFlow.setValue(50);
        // Initial text shows only the flow unit; installAttributes replaces it with the value and
        // unit.
        mpbFlow.setString(" " + Workspace.workspace.gextFlowUnit());
        mpbFlow.setStringPainted(true);
        // Markers kept as fields so installAttributes can move and recolour the flow bar's limits
        // and current value directly, without looking them up by index.
        markerMin = mpbFlow.new Mark(0, false, Color.red, true);
        markerMax = mpbFlow.new Mark(100, false, Color.red, true);
        markerCurFlow = mpbFlow.new Mark(50, true, Color.black, true);
        mpbFlow.addMarker(markerMin);
        mpbFlow.addMarker(markerMax);
        mpbFlow.addMarker(markerCurFlow);
        // The flow bar spans columns 0 and 1 of row 4 and stretches horizontally with weightx 1.
        GridBagConstraints gbc_pbFlow = new GridBagConstraints();
        gbc_pbFlow.insets = new Insets(0, 0, 5, 5);
        gbc_pbFlow.gridwidth = 2;
        gbc_pbFlow.fill = GridBagConstraints.BOTH;
        gbc_pbFlow.weightx = 1.0;
        gbc_pbFlow.gridx = 0;
        gbc_pbFlow.gridy = 4;
        add(mpbFlow, gbc_pbFlow);
    }

    private JPanel panel_4;

    private JLabel lblDeviceName;

    private JPanel panel_6;

    private JPanel panel_7;

    private JLabel lblForChannel;

    private JLabel lblChannel;

    private JPanel panel_8;

    private JPanel panel_9;

    private JLabel lblZ;

    private JLabel lblZone;

    private JLabel lblNewLabel;

    private JCheckBox chbCO;

    /**
     * Shows the numeric ID as decimal text.
     */
    private void setID(int id) {
        idValue.setText(id + "");
    }

    /**
     * Flow unit prefixed by a space, appended to the numbers painted on the flow and heat bars.
     */
    private String controlUnit;

    /**
     * Refreshed from the workspace on every install, so a changed unit setting shows on the next
     * repaint.
     */
    private String flowUnit;

    private void setProductCode(String productCode) {
        productCodeValue.setText(productCode);
    }

    /**
     * Sets the bar value to the current motor position, moves mark 0 to the target position, mark
     * 1 to max and mark 2 to min, and hides mark 3 on every call.
     */
    private void setMotorPos(int motorPos, int goTo, int min, int max, DiffuserNode diffuser) {
        mpbMotorPos.getMark(0).pos = goTo;
        mpbMotorPos.getMark(1).pos = max;
        mpbMotorPos.getMark(2).pos = min;

        boolean valueAbs = Workspace.workspace.isShowPercentageFlowEnabled;

        mpbMotorPos.setValue(motorPos);
        mpbMotorPos.getMark(3).visible = false;

    }

    /**
     * Moves the heat bar's only marker to the maximum so the value can be read against it.
     */
    private void setHeat(int value, int max) {
        mpbHeat.setValue(value);
        mpbHeat.getMark(0).pos = max;
    }

    private void setSerialNo(String serialNo) {
        serialNoValue.setText(serialNo);
    }

    private void setTypeCode(int typeCode) {
        typeCodeValue.setText(typeCode + "");
    }

    @Override
    public void installAttributes(Object value, JGraph graph, CellView view, boolean sel, boolean focus,
            boolean preview) {
        super.installAttributes(value, graph, view, sel, focus, preview);
        // Read before the DiffuserNode check because controlUnit, built next, depends on it.
        this.flowUnit = Workspace.workspace.gextFlowUnit();

        if (value instanceof DiffuserNode) {

            DiffuserNode node = (DiffuserNode) value;
            node.getDiffuserType();
            if (DiffuserNode.ixsVentilationAirFlowEnabled() || DiffuserNode.ixsVentilationCo2Enabled()) {
                // Both branches give the same text, so bar strings always end in a space plus the
                // current flow unit.
                controlUnit = " " + flowUnit;
            } else {
                controlUnit = " " + flowUnit;
            }
            // Inherited helper that fills the header label for this node.
            this.setLblHeader(node, lblHeader);
            
            lblDeviceName.setText(node.getFullDeviceName());
            lblChannel.setText(node.getExactChannelNumber() + "");

			// The zone is looked up live from the workspace using the node's unique data rather
			// than read from the node itself.
			int zone =
                    Workspace.workspace.getLiveZoneForDiffuserNode(node.generateUniqueNodeData());
            lblZone.setText(zone + "");
            setID(node.getId());
            setProductCode(node.getProductCode());
            setSerialNo(node.getSerialNumber());
            setTypeCode(node.getTypeCode());
            setMotorPos(node.getMotorPos(), node.getMotorGoto(), node.getMotorMin(), node.getMotorMax(), node);
            setHeat(node.getHeatOut(), node.getHeatMax());

            // Runs before the flow branches below; the airflow branch then overwrites the heat bar
            // text that setStatus set.
            setStatus(node);

            if (node.getFullDeviceName().equals("Lab")) {
                int i = 5;
                i++;
            }

            // Java binds && before ||, so the test is (comfort or CO2 enabled) and (flow valid is
            // true, or PDO pressure display on); a null flow-valid flag counts as false, and the
            // PDO setting alone can still select this branch.
            if ((DiffuserNode.ixsComfortTemperatureEnable() || DiffuserNode.ixsVentilationCo2Enabled())
                    && (node.isFlowValidEnabled() != null && node.isFlowValidEnabled()
                    || Workspace.workspace.isShowPdoPressureEnabled)) {
                // Colours are reset here because the else branch greys them out and the renderer
                // is shared, so a greyed previous node would otherwise leave this one grey.
                mpbFlow.setEnabled(true);
                mpbUiFlow.setTextColor(Color.black);
                markerCurFlow.c = Color.black;
                markerMax.c = Color.red;
                markerMin.c = Color.red;
                double airflow = -1;

				// The workspace flag picks the pressure source: the PDO3 reading when PDO pressure
				// display is on, otherwise the node's regular pressure.
				airflow = Workspace.workspace.isShowPdoPressureEnabled ? node
                        .getPressureFromPdo3() : node.getPressure();
                String pStrScale = null;
                // With decimals off, 12.6 Pa is shown as 13 Pa; with decimals on it is shown as
                // 12.6 Pa.
                if (!Workspace.workspace.otherSettings.isShowPressureDecimal()) {
                    pStrScale = ((int) Math.round(airflow)) + "";
                } else {
                    pStrScale = airflow + "";
                }
                lblPressure.setEnabled(true);
                lblPressure.setText(pStrScale + " Pa");

                // The casts truncate, so an analog limit of 19.9 becomes 19.
                int min = (int) node.getAnMinFlow();
                int max = (int) node.getAnMaxFlow();
                double flow = node.getFlow();
                double margin = flowUnit.equals(Other.FlowUnit.LitersPerSecond.name()) ? 10.0 : 34.0;

                // scale bounds extend past the analog flow limits by 10 units of the flow unit scale
                int scaleMin;
                // The lower bound is either 0 or min minus 10 x scale.
                // With scale 1, min 20 and max 200, the bar runs from 10 to 210. With min 5 it
                // runs from 0 to 210.
                if (min > 10.0 * Workspace.workspace.gextFlowUnitScale()) {
                    scaleMin = (int) (min - 10.0 * Workspace.workspace.gextFlowUnitScale());
                } else {
                    scaleMin = 0;
                }
                int scaleMax = (int) (max + 10.0 * Workspace.workspace.gextFlowUnitScale());
                // Math.round rounds halves up, so a flow of 87.5 is shown and marked as 88.
                int current = (int) Math.round(flow);

                // Range is set before the value so the value is taken against this node's range,
                // not the range left by the previously rendered node.
                mpbFlow.setMinimum(scaleMin);
                mpbFlow.setMaximum(scaleMax);
                mpbFlow.setValue(current);
                // Markers sit at the real analog limits, inside the padded scale, so both stay
                // visible within the bar's ends.
                markerMin.pos = min;
                markerMax.pos = max;
                markerCurFlow.pos = current;

                // The painted text is the rounded flow, for example 88, followed by the
                // space-prefixed flow unit.
                mpbFlow.setString(current + controlUnit);
                mpbFlow.setStringPainted(true);

                if (node.getSerialNumber().equals("14082784")) {
                    int i = 6;
                }
            } else if (DiffuserNode.ixsVentilationAirFlowEnabled()) {
                mpbFlow.setEnabled(true);
                mpbUiFlow.setTextColor(Color.black);
                markerCurFlow.c = Color.black;
                markerMax.c = Color.red;
                markerMin.c = Color.red;
                double airflow = -1;
				airflow = Workspace.workspace.isShowPdoPressureEnabled ? node
                        .getPressureFromPdo3() : node.getPressure();
                String pStrScale = null;
                if (!Workspace.workspace.otherSettings.isShowPressureDecimal()) {
                    pStrScale = ((int) Math.round(airflow)) + "";
                } else {
                    pStrScale = airflow + "";
                }
                lblPressure.setEnabled(true);
                // Same rounding rule as the branch above, but the text also passes through
                // LharSystemProperty.fixDecimal.
                lblPressure.setText(LharSystemProperty.fixDecimal(pStrScale + " Pa"));

                double flow = node.getDedicatedFlow();
                int min = (int) node.getDedicatedFlowRefMin();
                int max = (int) node.getDedicatedFlowRefMax();

                mpbFlow.setMinimum(min);
                mpbFlow.setMaximum(max);
                mpbFlow.setValue((int) Math.round(flow));
                // Here the low marker shows the dedicated minimum flow and the high marker the
                // setpoint, not the scale ends.
                markerMin.pos = (int) node.getDedicatedFlowMin();
                markerMax.pos = (int) node.getDedicatedSetpoint();
                markerCurFlow.pos = (int) Math.round(flow);

                // Marked with a "Sen " prefix, so a sensed flow of 88 reads as "Sen 88" followed
                // by the unit.
                mpbFlow.setString("Sen " + ((int) Math.round(flow)) + controlUnit);
                mpbFlow.setStringPainted(true);
                String str = node.getFlowDirection();

                // Replaces whatever heater text setStatus painted, since this runs after it; the
                // setpoint is truncated to an int.
                mpbHeat.setString(" SP " + ((int) node.getDedicatedSetpoint()) + controlUnit);
                mpbHeat.setStringPainted(true);
            } else {
                // No flow mode applies: pressure and flow are disabled, all flow markers collapse
                // to 0 and the bar text, markers and value text turn light grey.
                lblPressure.setEnabled(false);
                lblPressure.setText("Pa");
                mpbFlow.setEnabled(false);
                mpbFlow.setValue(0);
                mpbFlow.setString(controlUnit);

                markerMin.pos = 0;
                markerMax.pos = 0;
                markerCurFlow.pos = 0;
                mpbUiFlow.setTextColor(Color.lightGray);
                markerCurFlow.c = Color.LIGHT_GRAY;
                markerMax.c = Color.LIGHT_GRAY;
                markerMin.c = Color.LIGHT_GRAY;
            }

        } else {
            // Non-diffuser values leave every widget as last set and only print the value's class
            // to standard output.
            System.out.println(value.getClass());
        }

    }

    /**
     * Compares the text case-insensitively with two localized messages; each match picks its own
     * bar colour, limit-marker colour and value-text colour, and any other text restores the
     * constructor's light blue with red limits. Mark 0 is green in all three cases.
     */
    public void setMotorPositionBackColor(String status) {
        if (status.equalsIgnoreCase(Messages.getString("DiffuserRenderer.9"))) {
            mpbMotorPos.setForeground(new Color(235, 9, 17));
            mpbMotorPos.getMark(0).c = Color.green;
            mpbMotorPos.getMark(1).c = Color.blue;
            mpbMotorPos.getMark(2).c = Color.blue;
            mpbUiMotorPos.valueColor = Color.BLACK;
        } else if (status.equalsIgnoreCase(Messages.getString("DiffuserRenderer.10"))) {
            mpbMotorPos.setForeground(new Color(13, 7, 184));
            mpbMotorPos.getMark(0).c = Color.green;
            mpbMotorPos.getMark(1).c = Color.red;
            mpbMotorPos.getMark(2).c = Color.red;
            mpbUiMotorPos.valueColor = Color.white;
        } else {
            mpbMotorPos.setForeground(new Color(128, 128, 255));
            mpbMotorPos.getMark(0).c = Color.green;
            mpbMotorPos.getMark(1).c = Color.red;
            mpbMotorPos.getMark(2).c = Color.red;
            mpbUiMotorPos.valueColor = Color.black;
        }
    }

    /**
     * Returns the status text and colour through the Ref holders, so callers outside this renderer
     * can use the same decoration. Both holders are set on every path.
     */
    public static void getDiffuserStatusDecoration(DiffuserNode node, Ref<String> value, Ref<Color> color) {
        // A motor that is still initialising takes precedence over every mode flag, then override
        // mode, then the heat and cool checks.
        if (node.isMotorInitializing()) {
            value.set(Messages.getString("DiffuserRenderer.11"));
            color.set(Color.BLACK);
        } else {
            if (node.isOverrideMode()) {
                value.set(Messages.getString("DiffuserRenderer.13"));
                color.set(Color.ORANGE);
            } else if (node.isHeatMode() && !node.isCoolMode()) {
                value.set(Messages.getString("DiffuserRenderer.15"));
                color.set(Color.RED);
            } else if (node.isCoolMode() && !node.isHeatMode()) {
                value.set(Messages.getString("DiffuserRenderer.17"));
                color.set(Color.BLUE);
            } else {
                value.set(Messages.getString("DiffuserRenderer.19"));
                color.set(Color.BLACK);
            }
        }
    }

    private void setStatus(DiffuserNode node) {
        // Every check box is set on every call, so ticks from a previously rendered node never
        // carry over.
        heatManualCheckBox.setSelected(node.isHeaterManualMode());
        // Motor over-current and fault are shown only when the workspace enables them; otherwise
        // both boxes are cleared regardless of the node.
        if (Workspace.workspace.isShowMfOcEnabled) {
            motorOcCheckBox.setSelected(node.isMotorOverCurrent());
            motorFaultCheckBox.setSelected(node.isMotorFault());
        } else {
            motorOcCheckBox.setSelected(false);
            motorFaultCheckBox.setSelected(false);
        }
        motormaMualCheckBox.setSelected(node.isMotorManualMode());
        chbCO.setSelected(node.isCoEnabled());
        Ref<String> value = new Ref<String>("ns");
        Ref<Color> color = new Ref<Color>(Color.black);
        // Going through the static method keeps this label's text and colour identical to other
        // users of the same decoration.
        getDiffuserStatusDecoration(node, value, color);
        statusLabel.setText(value.get());
        statusLabel.setForeground(color.get());
        // Always passes the same localized message, so which colour scheme the motor bar gets
        // depends only on how that text compares with the two others in setMotorPositionBackColor.
        setMotorPositionBackColor(Messages.getString("DiffuserRenderer.12"));
        // Heater text order: disabled first, then heater off (a null flag counts as not off),
        // otherwise the text is cleared and string painting turned off.
        if (node.isHeaterDisabled()) {
            mpbHeat.setString(Messages.getString("DiffuserRenderer.21"));
            mpbHeat.setStringPainted(true);
        } else if (node.isHeaterOff() != null && node.isHeaterOff()) {
            mpbHeat.setStringPainted(true);
            mpbHeat.setString("Pressure Too Low");
        } else {
            mpbHeat.setStringPainted(false);
            mpbHeat.setString(null);
        }

    }

    @Override
    public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {
        // Only cells whose model value is a NodeInfo wrapping a DiffuserNode are installed; for
        // any other cell the panel keeps whatever the last install put in it.
        if (graph.getModel().getValue(view.getCell()) instanceof NodeInfo) {
            NodeInfo dm = (NodeInfo) graph.getModel().getValue(view.getCell());
            if (dm.getNode() instanceof DiffuserNode) {
                installAttributes(dm.getNode(), graph, view, sel, focus, preview);
            }
        }

        // The single shared instance is returned for every cell, so the graph paints it
        // immediately with the attributes just installed.
        return this;
    }
}
