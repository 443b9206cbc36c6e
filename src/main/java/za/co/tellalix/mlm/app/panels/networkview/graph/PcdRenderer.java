/*
 * Draws a PCD node in the network graph as a fixed 200x200 Swing panel. The panel shows a header
 * with the device name, then ID, channel, type code, zone and product code, the serial number, a
 * status text, the pressure setpoint and reading, motor flag check boxes and a vertical motor
 * position bar with marks. The constructor builds the component tree once. For each cell JGraph
 * paints, getRendererComponent unwraps the cell's NodeInfo and passes the PcdNode to
 * installAttributes, which writes the node's values into the existing components and returns the
 * same panel. setMotorPositionBackColor recolours the bar and its marks separately from
 * installAttributes.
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;

import za.co.tellalix.bacs.net.mlm.DiffuserDamperInterface;
import za.co.tellalix.bacs.net.mlm.PcdNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;

/**
 * The fields keep references to the child components so installAttributes can change their text
 * and state in place instead of rebuilding the panel for every cell.
 */
public class PcdRenderer extends MlmRenderer {
    private LharLogger logger = new LharLogger(PcdRenderer.class);
    private JLabel statusLabel;
    private JPanel typeZonePanel;
    private JPanel idChannelPanel;
    private JCheckBox motormaMualCheckBox;
    private JCheckBox motorFaultCheckBox;
    private JCheckBox motorOcCheckBox;
    private MarkProgressBar mpbMotorPos;
    private JPanel motorPanel;
    private JLabel lblHeader;
    private JLabel productCodeValue;
    private JLabel productCodeLabel;
    private JLabel serialNoValue;
    private JLabel serialNoLabel;
    private JLabel typeCodeValue;
    private JLabel typeCodeLabel;
    private JLabel idValue;
    private JLabel idLabel;
    private JPanel productCodePanel;
    private JLabel lblPressure;
    private boolean inActive = false;
    private JTextField txtSetpoint;
    private JPanel headerPanel;
    private JLabel lblDeviceName;
    private JPanel idPanel;
    private JPanel channelPanel;
    private JLabel channelLabel;
    private JLabel lblChannel;
    private JPanel typeCodePanel;
    private JPanel zonePanel;
    private JLabel zoneLabel;
    private JLabel lblZone;

    /**
     * creates the gui for the {@link PcdRenderer} node
     */
    public PcdRenderer() {

        // Size, preferred size and maximum size are all pinned to 200x200, so the grid below
        // always lays out into the same area.
        setSize(200, 200);
        setPreferredSize(new Dimension(200, 200));
        setMaximumSize(new Dimension(200, 200));
        // Five rows by three columns; all row weights are zero here, so only row 4, where the
        // position bar sets weighty 1.0, takes spare height.
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
        gridBagLayout.columnWeights = new double[]{0.0, 1.0, 0.0};
        setLayout(gridBagLayout);
        // Row 0 spans all three columns and holds the header text on the west side and the device
        // name on the east side.
        headerPanel = new JPanel();
        headerPanel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
        GridBagConstraints gbc_headerPanel = new GridBagConstraints();
        gbc_headerPanel.fill = GridBagConstraints.BOTH;
        gbc_headerPanel.gridwidth = 3;
        gbc_headerPanel.insets = new Insets(0, 0, 5, 0);
        gbc_headerPanel.gridx = 0;
        gbc_headerPanel.gridy = 0;
        add(headerPanel, gbc_headerPanel);
        headerPanel.setLayout(new BorderLayout(0, 0));

        lblHeader = new JLabel("");
        headerPanel.add(lblHeader, BorderLayout.WEST);
        lblHeader.setOpaque(true);
        lblHeader.setBorder(null);
        lblHeader.setHorizontalAlignment(SwingConstants.CENTER);

        lblHeader.setHorizontalTextPosition(SwingConstants.LEADING);
        // installAttributes passes this label to setLblHeader for each PcdNode.
        lblHeader.setText("PCD Controller");

        // installAttributes replaces this text with the node's full device name.
        lblDeviceName = new JLabel("123456123456");
        lblDeviceName.setBorder(null);
        headerPanel.add(lblDeviceName, BorderLayout.EAST);

        // Column 0 of row 1, with the ID pair on the west and the channel pair in the centre.
        idChannelPanel = new JPanel(true);
        GridBagConstraints gbc_idChannelPanel = new GridBagConstraints();
        gbc_idChannelPanel.weightx = 1.0;
        gbc_idChannelPanel.insets = new Insets(0, 0, 5, 5);
        gbc_idChannelPanel.fill = GridBagConstraints.HORIZONTAL;
        gbc_idChannelPanel.anchor = GridBagConstraints.WEST;
        gbc_idChannelPanel.gridy = 1;
        gbc_idChannelPanel.gridx = 0;
        add(idChannelPanel, gbc_idChannelPanel);
        idChannelPanel.setLayout(new BorderLayout(0, 0));

        idPanel = new JPanel();
        // A JPanel's default layout is a FlowLayout, so this cast holds; zero gaps keep each
        // caption right against its value.
        FlowLayout flowLayout = (FlowLayout) idPanel.getLayout();
        flowLayout.setVgap(0);
        flowLayout.setHgap(0);
        idChannelPanel.add(idPanel, BorderLayout.WEST);

        idLabel = new JLabel();
        idPanel.add(idLabel);
        idLabel.setText("ID:");

        idValue = new JLabel();
        idPanel.add(idValue);
        idValue.setText("100");

        channelPanel = new JPanel();
        FlowLayout flowLayout_3 = (FlowLayout) channelPanel.getLayout();
        flowLayout_3.setVgap(0);
        flowLayout_3.setHgap(0);
        idChannelPanel.add(channelPanel, BorderLayout.CENTER);

        channelLabel = new JLabel();
        channelLabel.setText("CH:");
        channelLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        channelPanel.add(channelLabel);

        lblChannel = new JLabel();
        lblChannel.setText("60");
        channelPanel.add(lblChannel);

        // Column 1 of row 1: type code pair on the west, zone pair on the east.
        typeZonePanel = new JPanel();
        GridBagConstraints gbc_typeZonePanel = new GridBagConstraints();
        gbc_typeZonePanel.anchor = GridBagConstraints.WEST;
        gbc_typeZonePanel.weightx = 1.0;
        gbc_typeZonePanel.insets = new Insets(0, 0, 5, 5);
        gbc_typeZonePanel.fill = GridBagConstraints.HORIZONTAL;
        gbc_typeZonePanel.gridy = 1;
        gbc_typeZonePanel.gridx = 1;
        add(typeZonePanel, gbc_typeZonePanel);
        typeZonePanel.setLayout(new BorderLayout(0, 0));

        typeCodePanel = new JPanel();
        FlowLayout flowLayout_4 = (FlowLayout) typeCodePanel.getLayout();
        flowLayout_4.setHgap(0);
        flowLayout_4.setAlignment(FlowLayout.LEFT);
        flowLayout_4.setVgap(0);
        typeZonePanel.add(typeCodePanel, BorderLayout.WEST);

        typeCodeLabel = new JLabel();
        typeCodePanel.add(typeCodeLabel);
        typeCodeLabel.setText("TC:");

        typeCodeValue = new JLabel();
        typeCodePanel.add(typeCodeValue);
        typeCodeValue.setText("100");

        zonePanel = new JPanel();
        FlowLayout flowLayout_5 = (FlowLayout) zonePanel.getLayout();
        flowLayout_5.setHgap(0);
        flowLayout_5.setVgap(0);
        typeZonePanel.add(zonePanel, BorderLayout.EAST);

        zoneLabel = new JLabel();
        zoneLabel.setText("Z:");
        zoneLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        zonePanel.add(zoneLabel);

        lblZone = new JLabel();
        lblZone.setText("60");
        zonePanel.add(lblZone);

        // Column 2 of row 1, left aligned, holding the product code pair.
        productCodePanel = new JPanel();
        FlowLayout flowLayout_1 = (FlowLayout) productCodePanel.getLayout();
        flowLayout_1.setAlignment(FlowLayout.LEFT);
        flowLayout_1.setVgap(0);
        flowLayout_1.setHgap(0);
        GridBagConstraints gbc_productCodePanel = new GridBagConstraints();
        gbc_productCodePanel.anchor = GridBagConstraints.WEST;
        gbc_productCodePanel.insets = new Insets(0, 0, 5, 0);
        gbc_productCodePanel.weightx = 1.0;
        gbc_productCodePanel.fill = GridBagConstraints.BOTH;
        gbc_productCodePanel.gridx = 2;
        gbc_productCodePanel.gridy = 1;
        add(productCodePanel, gbc_productCodePanel);

        productCodeLabel = new JLabel();
        productCodeLabel.setAlignmentY(0.0f);
        productCodePanel.add(productCodeLabel);
        productCodeLabel.setText("PC:");

        productCodeValue = new JLabel();
        productCodePanel.add(productCodeValue);
        productCodeValue.setText("BT20");

        // Row 2 puts the serial caption, serial value and status text in columns 0, 1 and 2, each
        // anchored top-left.
        serialNoLabel = new JLabel();
        GridBagConstraints gbc_serialNoLabel = new GridBagConstraints();
        gbc_serialNoLabel.insets = new Insets(0, 0, 5, 5);
        gbc_serialNoLabel.anchor = GridBagConstraints.NORTHWEST;
        gbc_serialNoLabel.gridx = 0;
        gbc_serialNoLabel.gridy = 2;
        add(serialNoLabel, gbc_serialNoLabel);
        serialNoLabel.setText("Serial:");

        serialNoValue = new JLabel();
        GridBagConstraints gbc_serialNoValue = new GridBagConstraints();
        gbc_serialNoValue.insets = new Insets(0, 0, 5, 5);
        gbc_serialNoValue.anchor = GridBagConstraints.NORTHWEST;
        gbc_serialNoValue.gridx = 1;
        gbc_serialNoValue.gridy = 2;
        add(serialNoValue, gbc_serialNoValue);
        serialNoValue.setText("00000000");


        FlowLayout flowLayout_2 = new FlowLayout();
        flowLayout_2.setVgap(0);
        flowLayout_2.setHgap(0);

        // installAttributes always overwrites this with one of five status strings.
        statusLabel = new JLabel();

        statusLabel.setText("Heat");

        GridBagConstraints gbc_statusLabel = new GridBagConstraints();
        gbc_statusLabel.insets = new Insets(0, 0, 5, 0);
        gbc_statusLabel.anchor = GridBagConstraints.NORTHWEST;
        gbc_statusLabel.gridy = 2;
        gbc_statusLabel.gridx = 2;
        add(statusLabel, gbc_statusLabel);

        // Row 3, column 0; five columns wide, and installAttributes fills it with the node's
        // pressure setpoint.
        txtSetpoint = new JTextField();
        GridBagConstraints gbc_txtSetpoint = new GridBagConstraints();
        gbc_txtSetpoint.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtSetpoint.insets = new Insets(0, 0, 5, 5);
        gbc_txtSetpoint.gridx = 0;
        gbc_txtSetpoint.gridy = 3;
        add(txtSetpoint, gbc_txtSetpoint);
        txtSetpoint.setText("Setpoint");
        txtSetpoint.setColumns(5);

        // Spans columns 1 and 2 of row 3 and shows the measured pressure.
        lblPressure = new JLabel("Pa");
        GridBagConstraints gbc_lblPressure = new GridBagConstraints();
        gbc_lblPressure.gridwidth = 2;
        gbc_lblPressure.insets = new Insets(0, 0, 5, 0);
        gbc_lblPressure.gridx = 1;
        gbc_lblPressure.gridy = 3;
        add(lblPressure, gbc_lblPressure);

        // Row 4, column 0: the three motor flag check boxes stacked vertically with zero margins.
        motorPanel = new JPanel();
        motorPanel.setBorder(new LineBorder(Color.BLUE));
        motorPanel.setLayout(new BoxLayout(motorPanel, BoxLayout.Y_AXIS));
        GridBagConstraints gbc_motorPanel = new GridBagConstraints();
        gbc_motorPanel.insets = new Insets(0, 0, 0, 5);
        gbc_motorPanel.fill = GridBagConstraints.BOTH;
        gbc_motorPanel.gridy = 4;
        gbc_motorPanel.gridx = 0;
        add(motorPanel, gbc_motorPanel);

        motorOcCheckBox = new JCheckBox("");
        motorOcCheckBox.setMargin(new Insets(0, 0, 0, 0));
        motorOcCheckBox.setText("OC");
        motorPanel.add(motorOcCheckBox);

        motorFaultCheckBox = new JCheckBox();
        motorFaultCheckBox.setMargin(new Insets(0, 0, 0, 0));
        motorFaultCheckBox.setText("Fault");
        motorPanel.add(motorFaultCheckBox);

        motormaMualCheckBox = new JCheckBox();
        motorPanel.add(motormaMualCheckBox);
        motormaMualCheckBox.setMargin(new Insets(0, 0, 0, 0));
        motormaMualCheckBox.setText("Manual");

        // Vertical bar starting at value 50 with four marks added; setMotorPos later moves marks 0
        // to 2 and hides mark 3 on each install.
        mpbMotorPos = new MarkProgressBar();
        mpbMotorPos.setBorder(new LineBorder(Color.BLUE));
        mpbMotorPos.setUI(new MarkProgressBarUI());
        mpbMotorPos.setOrientation(SwingConstants.VERTICAL);
        mpbMotorPos.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        mpbMotorPos.setForeground(new Color(128, 128, 255));
        mpbMotorPos.setPreferredSize(new Dimension(10, 50));
        mpbMotorPos.setValue(50);
        mpbMotorPos.addMarker(mpbMotorPos.new Mark(50, true, Color.green));

        mpbMotorPos.addMarker(mpbMotorPos.new Mark(0, false, Color.red));
        mpbMotorPos.addMarker(mpbMotorPos.new Mark(100, false, Color.red));
        mpbMotorPos.addMarker(mpbMotorPos.new Mark(50, true, Color.black));

        // Spans columns 1 and 2 of row 4, and its weighty of 1.0 makes row 4 absorb leftover
        // height.
        GridBagConstraints gbc_progressBar = new GridBagConstraints();
        gbc_progressBar.gridwidth = 2;
        gbc_progressBar.fill = GridBagConstraints.BOTH;
        gbc_progressBar.weighty = 1.0;
        gbc_progressBar.weightx = 1.0;
        gbc_progressBar.gridx = 1;
        gbc_progressBar.gridy = 4;
        add(mpbMotorPos, gbc_progressBar);


    }

    /**
     * set the panel id
     *
     * @param id new id
     */
    private void setID(int id) {
        // Concatenating with "" turns the int into decimal text, e.g. 42 becomes "42".
        idValue.setText(id + "");
    }

    /**
     * set new product code
     *
     * @param productCode
     */
    private void setProductCode(String productCode) {
        productCodeValue.setText(productCode);
    }

    /**
     * set new motor position
     *
     * @param motorPos set the motor position
     */
    private void setMotorPos(int motorPos, int gotoPos, int minPos, int maxPos, DiffuserDamperInterface node) {
        // Mark 0 gets the goto position, mark 1 the maximum and mark 2 the minimum, the bar value
        // is the current position, and mark 3 is hidden. Example: motorPos 40, goto 60, min 10,
        // max 90 gives bar value 40 with marks at 60, 90 and 10.
        mpbMotorPos.getMark(0).pos = gotoPos;
        mpbMotorPos.getMark(1).pos = maxPos;
        mpbMotorPos.getMark(2).pos = minPos;
        mpbMotorPos.setValue(motorPos);
        mpbMotorPos.getMark(3).visible = false;
    }

    /**
     * set the PanelSerialNo
     *
     * @param serialNo
     */
    private void setSerialNo(String serialNo) {
        serialNoValue.setText(serialNo);
    }

    /**
     * set the PanelTypCode
     *
     * @param typeCode
     */
    private void setTypeCode(int typeCode) {
        typeCodeValue.setText(typeCode + "");
    }

    @Override
    public void installAttributes(Object value, JGraph graph, CellView cellView, boolean selected, boolean focus, boolean preview) {
        // The superclass installs its shared attributes first, then the PCD-specific fields below
        // are written on top.
        super.installAttributes(value, graph, cellView, selected, focus, preview);
        // Only a PcdNode updates the fields; any other value just prints its class to standard
        // output and leaves the panel showing the previous node's data.
        if (value instanceof PcdNode) {
            PcdNode pcd = (PcdNode) value;
            setLblHeader(pcd, lblHeader);
            this.lblChannel.setText(pcd.getExactChannelNumber() + "");

            // The zone is not read from the node; it is looked up live in the workspace using the
            // node's unique data as the key.
            int liveZone = Workspace.workspace.getLiveZoneForDiffuserNode(pcd.generateUniqueNodeData());
            this.lblZone.setText(liveZone + "");

            lblDeviceName.setText(pcd.getFullDeviceName());

            setID(pcd.getId());
            setProductCode(pcd.getProductCode());
            setSerialNo(pcd.getSerialNumber());
            setTypeCode(pcd.getTypeCode());
            // Passes current, goto, min and max positions so the bar and its marks move together
            // in one call.
            setMotorPos(pcd.getMotorPos(), pcd.getMotorGoto(), pcd.getMotorMin(), pcd.getMotorMax(), pcd);


            boolean manual = pcd.isMotorManualMode();
            motorOcCheckBox.setSelected(pcd.isMotorOverCurrent());
            motorFaultCheckBox.setSelected(pcd.isMotorFault());
            motormaMualCheckBox.setSelected(pcd.isMotorManualMode());

            // The pressure text is the double concatenated with "Pa" (12.5 gives "12.5Pa") before
            // fixDecimal formats it; the label is re-enabled on every install.
            double low = -1;
            double pVal = pcd.getPressureFromPdo2();
            int dp = 5;
            lblPressure.setEnabled(true);
            lblPressure.setText(LharSystemProperty.fixDecimal(pVal + "Pa"));
            // The low-pressure and initializing flags are tested first in all four combinations,
            // so idle mode only shows when neither flag is set. Example: low false, init false,
            // idle true gives "Idle"; all three false gives "Controling". Only the first four
            // branches set the text colour to black.
            if (pcd.isLowPressure() && !pcd.isMotorInitializing()) {
                statusLabel.setText("Pa Low");
                statusLabel.setForeground(Color.BLACK);
            } else if (!pcd.isLowPressure() && pcd.isMotorInitializing()) {
                statusLabel.setText("Init");
                statusLabel.setForeground(Color.BLACK);
            } else if (pcd.isLowPressure() && pcd.isMotorInitializing()) {
                statusLabel.setText("Init / Pa Low");
                statusLabel.setForeground(Color.BLACK);
            } else if (pcd.isIdleMode()) {
                statusLabel.setText("Idle");
                statusLabel.setForeground(Color.BLACK);
            } else {


                statusLabel.setText("Controling");
            }
            // The setpoint text is built the same way as the pressure reading and written into the
            // setpoint field.
            double sp = pcd.getPressureSetpointFromPdo2();
            txtSetpoint.setText(LharSystemProperty.fixDecimal(sp + "Pa"));
        } else {
            System.out.println(value.getClass());
        }

    }

    /**
     * Matches "Heat" or "Cool" ignoring case; any other text restores the constructor's bar colour
     * (128, 128, 255) with red min/max marks. Heat gives a red bar with blue min/max marks, cool
     * gives a blue bar with red ones, and mark 0 is always green. status must not be null, because
     * equalsIgnoreCase is called on it.
     */
    public void setMotorPositionBackColor(String status) {

        if (status.equalsIgnoreCase("Heat")) {
            this.mpbMotorPos.setForeground(new Color(235, 9, 17));
            this.mpbMotorPos.getMark(0).c = Color.green;
            this.mpbMotorPos.getMark(1).c = Color.blue;
            this.mpbMotorPos.getMark(2).c = Color.blue;
        } else if (status.equalsIgnoreCase("Cool")) {
            this.mpbMotorPos.setForeground(new Color(13, 7, 184));
            this.mpbMotorPos.getMark(0).c = Color.green;
            this.mpbMotorPos.getMark(1).c = Color.red;
            this.mpbMotorPos.getMark(2).c = Color.red;
        } else {
            this.mpbMotorPos.setForeground(new Color(128, 128, 255));
            this.mpbMotorPos.getMark(0).c = Color.green;
            this.mpbMotorPos.getMark(1).c = Color.red;
            this.mpbMotorPos.getMark(2).c = Color.red;
        }

    }

    /**
     * the renderer for the {@link PcdNode}
     *
     * @param graph        the graph module to draw
     * @param view         the labels view
     * @param sel          is has been select
     * @param focus        has the focus
     * @param preview      is is just preview
     * @return the {@link Component} to draw
     */
    @Override
    public Component getRendererComponent(JGraph graph, CellView view,
                                          boolean sel, boolean focus, boolean preview) {
        // The graph model holds a NodeInfo wrapper for the cell, so the renderer reads the cell's
        // value from the model rather than from the view.
        Object o = graph.getModel().getValue(view.getCell());
        if (o instanceof NodeInfo) {
            // Unwraps the PcdNode so installAttributes receives the node itself and its instanceof
            // PcdNode check succeeds.
            if (((NodeInfo) o).getNode() instanceof PcdNode) {
                PcdNode pcdNode = (PcdNode) ((NodeInfo) o).getNode();
                installAttributes(pcdNode, graph, view, sel, focus, preview);
            }
        }

        // The same panel is returned in every case, so a cell whose value is not a NodeInfo
        // wrapping a PcdNode is painted with whatever the last install left.
        return this;
    }
}
