/*
 * Renders a light-switch node of the network graph as a fixed 200 by 200 Swing panel. The panel
 * shows a header, a row with the ID, type code and product code, a serial row, and two
 * side-by-side boxes for switches A and B, each holding four mode radio buttons and a caption. The
 * constructor builds this widget tree once. JGraph then calls getRendererComponent for a cell,
 * which reads the cell's value from the graph model and, for a NodeInfo wrapping a
 * LightSwitchNode, calls installAttributes to copy the node's ID, codes, serial, mode flags and
 * on/off state into those same widgets. A single instance serves every cell, so all displayed
 * state lives in the fields and is overwritten on each call.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;

import za.co.tellalix.bacs.net.mlm.LightSwitchNode;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;

public class LightSwitchRenderer extends MlmRenderer {

    /**
     * Background for a switch box whose node reports that switch as off; it takes the workspace's
     * shared control colour.
     */
    private static final Color colorOff = Workspace.colorControl;
    /**
     * Background for a switch box whose node reports that switch as on.
     */
    private static final Color colorOn = Color.green;
    private LharLogger logger = new LharLogger(LightSwitchRenderer.class);
    private JPanel panelTypeCode;
    private JPanel panelId;
    private JRadioButton rbDelay1A;
    private JRadioButton rbManualOnA;
    private JRadioButton rbManualOffA;
    private JPanel panelSwitchA;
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
    private JPanel panelSwitches;
    private JPanel panelSwitchB;
    private JLabel lblSwitchA;
    private JRadioButton rbDelay2A;
    private JLabel lblSwitchB;
    private JRadioButton rbManualOffB;
    private JRadioButton rbDelay1B;
    private JRadioButton rbManualOnB;
    private JRadioButton rbDelay2B;
    private JPanel panelA5;
    private JPanel panelB5;
    private JPanel panelB1;
    private JPanel panelB2;
    private JPanel panelB3;
    private JPanel panelB4;
    private JPanel panelA1;
    private JPanel panelA2;
    private JPanel panelA3;
    private JPanel panelA4;

    /**
     * Builds a fixed-size grid with three columns. Row 0 is the header spanning all three, row 1
     * holds the ID, type-code and product-code panels, row 2 holds the serial label and value, and
     * row 4 holds the switches panel spanning all columns. Nothing is placed in row 3, so
     * GridBagLayout gives it no height and the switches sit directly below the serial row.
     */
    public LightSwitchRenderer() {

        setSize(200, 200);
        setPreferredSize(new Dimension(200, 200));
        setMaximumSize(new Dimension(200, 200));

        GridBagLayout gridBagLayout = new GridBagLayout();

        // All row weights are zero, so the only vertical stretch comes from the switches panel's
        // own weighty of 1.0 in row 4.
        gridBagLayout.rowWeights = new double[] { 0, 0, 0, 0.0, 0.0 };
        gridBagLayout.columnWeights = new double[] { 1.0, 1.0, 0.0 };
        setLayout(gridBagLayout);

        lblHeader = new JLabel();
        lblHeader.setOpaque(true);
        lblHeader.setBorder(new BevelBorder(BevelBorder.RAISED));
        lblHeader.setHorizontalAlignment(SwingConstants.CENTER);
        lblHeader.setHorizontalTextPosition(SwingConstants.LEADING);
        lblHeader.setText("LightSwitch");
        GridBagConstraints gbc_lblHeader = new GridBagConstraints();
        gbc_lblHeader.insets = new Insets(0, 0, 5, 0);
        gbc_lblHeader.weightx = 0.0;
        gbc_lblHeader.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblHeader.gridwidth = 3;
        gbc_lblHeader.gridx = 0;
        gbc_lblHeader.gridy = 0;
        add(lblHeader, gbc_lblHeader);

        // Each label and value pair in row 1 sits in its own left-aligned FlowLayout with zero
        // gaps, so the value follows its label with no space between them.
        panelId = new JPanel();
        FlowLayout flowLayoutId = new FlowLayout();
        flowLayoutId.setHgap(0);
        flowLayoutId.setAlignment(FlowLayout.LEFT);
        flowLayoutId.setVgap(0);
        panelId.setLayout(flowLayoutId);
        GridBagConstraints gbcId = new GridBagConstraints();
        gbcId.weightx = 1.0;
        gbcId.insets = new Insets(0, 0, 5, 5);
        gbcId.fill = GridBagConstraints.HORIZONTAL;
        gbcId.anchor = GridBagConstraints.WEST;
        gbcId.gridy = 1;
        gbcId.gridx = 0;
        add(panelId, gbcId);

        idLabel = new JLabel();
        panelId.add(idLabel);
        idLabel.setText("ID:");

        idValue = new JLabel();
        panelId.add(idValue);
        idValue.setText("100");

        panelTypeCode = new JPanel();
        FlowLayout flowLayoutTypeCode = new FlowLayout();
        flowLayoutTypeCode.setHgap(0);
        flowLayoutTypeCode.setAlignment(FlowLayout.LEFT);
        flowLayoutTypeCode.setVgap(0);
        panelTypeCode.setLayout(flowLayoutTypeCode);
        GridBagConstraints gbcTypeCode = new GridBagConstraints();
        gbcTypeCode.anchor = GridBagConstraints.WEST;
        gbcTypeCode.weightx = 1.0;
        gbcTypeCode.insets = new Insets(0, 0, 5, 5);
        gbcTypeCode.fill = GridBagConstraints.HORIZONTAL;
        gbcTypeCode.gridy = 1;
        gbcTypeCode.gridx = 1;
        add(panelTypeCode, gbcTypeCode);

        typeCodeLabel = new JLabel();
        panelTypeCode.add(typeCodeLabel);
        typeCodeLabel.setText("TC:");

        typeCodeValue = new JLabel();
        panelTypeCode.add(typeCodeValue);
        typeCodeValue.setText("100");

        panelProductCode = new JPanel();
        // The cast holds because a new JPanel starts with a FlowLayout, so the panel's own layout
        // is adjusted in place rather than replaced.
        FlowLayout flowLayoutProductCode = (FlowLayout) panelProductCode.getLayout();
        flowLayoutProductCode.setAlignment(FlowLayout.LEFT);
        flowLayoutProductCode.setVgap(0);
        flowLayoutProductCode.setHgap(0);
        GridBagConstraints gbcProductCode = new GridBagConstraints();
        gbcProductCode.anchor = GridBagConstraints.WEST;
        gbcProductCode.insets = new Insets(0, 0, 5, 0);
        gbcProductCode.weightx = 1.0;
        gbcProductCode.fill = GridBagConstraints.BOTH;
        gbcProductCode.gridx = 2;
        gbcProductCode.gridy = 1;
        add(panelProductCode, gbcProductCode);

        productCodeLabel = new JLabel();
        productCodeLabel.setAlignmentY(Component.TOP_ALIGNMENT);
        panelProductCode.add(productCodeLabel);
        productCodeLabel.setText("PC:");

        productCodeValue = new JLabel();
        panelProductCode.add(productCodeValue);
        productCodeValue.setText("BT20");

        serialNoLabel = new JLabel();
        GridBagConstraints gbcSerialLabel = new GridBagConstraints();
        gbcSerialLabel.insets = new Insets(0, 0, 5, 5);
        gbcSerialLabel.anchor = GridBagConstraints.NORTHWEST;
        gbcSerialLabel.gridx = 0;
        gbcSerialLabel.gridy = 2;
        add(serialNoLabel, gbcSerialLabel);
        serialNoLabel.setText("Serial:");

        serialNoValue = new JLabel();
        GridBagConstraints gbcSerialValue = new GridBagConstraints();
        gbcSerialValue.insets = new Insets(0, 0, 5, 5);
        gbcSerialValue.anchor = GridBagConstraints.NORTHWEST;
        gbcSerialValue.gridx = 1;
        gbcSerialValue.gridy = 2;
        add(serialNoValue, gbcSerialValue);
        serialNoValue.setText("00000000");

        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setVgap(0);
        flowLayout.setHgap(0);

        // The switches panel keeps its default FlowLayout, now left-aligned, so the A and B boxes
        // are placed side by side and would wrap to a second line if the panel were too narrow.
        panelSwitches = new JPanel();
        panelSwitches.setBorder(null);
        FlowLayout flowLayoutPanelSwitches = (FlowLayout) panelSwitches.getLayout();
        flowLayoutPanelSwitches.setAlignment(FlowLayout.LEFT);
        flowLayoutPanelSwitches.setVgap(0);

        GridBagConstraints gbcSwitches = new GridBagConstraints();
        gbcSwitches.weighty = 1.0;
        gbcSwitches.gridwidth = 3;
        gbcSwitches.insets = new Insets(0, 0, 5, 5);
        gbcSwitches.fill = GridBagConstraints.BOTH;
        gbcSwitches.gridx = 0;
        gbcSwitches.gridy = 4;
        add(panelSwitches, gbcSwitches);

        // Box A stacks its rows vertically. Each radio button and the caption sits in its own
        // FlowLayout wrapper panel, and FlowLayout centres by default. These wrapper panels are
        // also why setSwitchAAndBColorActiveState has to recolour each of them.
        panelSwitchA = new JPanel();
        panelSwitches.add(panelSwitchA);
        panelSwitchA.setBorder(new LineBorder(Color.BLUE));
        panelSwitchA.setLayout(new BoxLayout(panelSwitchA, BoxLayout.Y_AXIS));

        panelA1 = new JPanel();
        FlowLayout fl_panelA1 = (FlowLayout) panelA1.getLayout();
        fl_panelA1.setVgap(0);
        panelSwitchA.add(panelA1);

        rbManualOffA = new JRadioButton();
        panelA1.add(rbManualOffA);
        // A zero margin keeps each button row as short as possible inside the fixed 200-pixel
        // height.
        rbManualOffA.setMargin(new Insets(0, 0, 0, 0));
        rbManualOffA.setText("Man Off");

        panelA2 = new JPanel();
        FlowLayout fl_panelA2 = (FlowLayout) panelA2.getLayout();
        fl_panelA2.setHgap(0);
        fl_panelA2.setVgap(0);
        panelSwitchA.add(panelA2);

        rbManualOnA = new JRadioButton();
        panelA2.add(rbManualOnA);
        rbManualOnA.setMargin(new Insets(0, 0, 0, 0));
        rbManualOnA.setText("Man On");

        panelA3 = new JPanel();
        FlowLayout fl_panelA3 = (FlowLayout) panelA3.getLayout();
        fl_panelA3.setHgap(0);
        fl_panelA3.setVgap(0);
        panelSwitchA.add(panelA3);

        rbDelay1A = new JRadioButton();
        panelA3.add(rbDelay1A);
        rbDelay1A.setMargin(new Insets(0, 0, 0, 0));
        rbDelay1A.setText("Delay 1");

        panelA4 = new JPanel();
        FlowLayout fl_panelA4 = (FlowLayout) panelA4.getLayout();
        fl_panelA4.setHgap(0);
        fl_panelA4.setVgap(0);
        panelSwitchA.add(panelA4);

        rbDelay2A = new JRadioButton();
        panelA4.add(rbDelay2A);
        rbDelay2A.setText("Delay 2");
        rbDelay2A.setMargin(new Insets(0, 0, 0, 0));

        panelA5 = new JPanel();
        FlowLayout fl_panelA5 = (FlowLayout) panelA5.getLayout();
        fl_panelA5.setVgap(0);
        fl_panelA5.setHgap(0);
        panelSwitchA.add(panelA5);

        lblSwitchA = new JLabel();
        panelA5.add(lblSwitchA);
        lblSwitchA.setBorder(new LineBorder(Color.BLUE));
        lblSwitchA.setText("Switch A");

        // Box B repeats box A's structure one-for-one. Any change to A's rows must be mirrored
        // here and in the colouring method, which lists every component of each box by name.
        panelSwitchB = new JPanel();
        panelSwitches.add(panelSwitchB);
        panelSwitchB.setBorder(new LineBorder(Color.BLUE));
        panelSwitchB.setLayout(new BoxLayout(panelSwitchB, BoxLayout.Y_AXIS));

        panelB1 = new JPanel();
        FlowLayout fl_panelB1 = (FlowLayout) panelB1.getLayout();
        fl_panelB1.setVgap(0);
        panelSwitchB.add(panelB1);

        rbManualOffB = new JRadioButton();
        panelB1.add(rbManualOffB);
        rbManualOffB.setText("Man Off");
        rbManualOffB.setMargin(new Insets(0, 0, 0, 0));

        panelB2 = new JPanel();
        FlowLayout fl_panelB2 = (FlowLayout) panelB2.getLayout();
        fl_panelB2.setVgap(0);
        fl_panelB2.setHgap(0);
        panelSwitchB.add(panelB2);

        rbManualOnB = new JRadioButton();
        panelB2.add(rbManualOnB);
        rbManualOnB.setText("Man On");
        rbManualOnB.setMargin(new Insets(0, 0, 0, 0));

        panelB3 = new JPanel();
        FlowLayout fl_panelB3 = (FlowLayout) panelB3.getLayout();
        fl_panelB3.setVgap(0);
        fl_panelB3.setHgap(0);
        panelSwitchB.add(panelB3);

        rbDelay1B = new JRadioButton();
        panelB3.add(rbDelay1B);
        rbDelay1B.setText("Delay 1");
        rbDelay1B.setMargin(new Insets(0, 0, 0, 0));

        panelB4 = new JPanel();
        FlowLayout fl_panelB4 = (FlowLayout) panelB4.getLayout();
        fl_panelB4.setVgap(0);
        fl_panelB4.setHgap(0);
        panelSwitchB.add(panelB4);

        rbDelay2B = new JRadioButton();
        panelB4.add(rbDelay2B);
        rbDelay2B.setText("Delay 2");
        rbDelay2B.setMargin(new Insets(0, 0, 0, 0));

        panelB5 = new JPanel();
        FlowLayout fl_panelB5 = (FlowLayout) panelB5.getLayout();
        fl_panelB5.setHgap(0);
        fl_panelB5.setVgap(0);
        panelSwitchB.add(panelB5);

        lblSwitchB = new JLabel();
        panelB5.add(lblSwitchB);
        lblSwitchB.setBorder(new LineBorder(Color.BLUE));
        lblSwitchB.setText("Switch B");
    }

    /**
     * Shows the integer ID as decimal text, produced by string concatenation.
     */
    private void setID(int idInt) {

        idValue.setText("" + idInt);

    }

    private void setProductCode(String productCode) {
        productCodeValue.setText(productCode);
    }

    /**
     * One specific sixteen-character serial is shown as only its first eight characters, and every
     * other value is shown unchanged. The serial must not be null, because equals is called on it.
     */
    private void setSerialNo(String serialNo) {
        if (serialNo.equals("1515151515151515")) {
            serialNoValue.setText("15151515");
        } else {
            serialNoValue.setText(serialNo);
        }
    }

    private void setTypeCode(int typeCodeInt) {

        typeCodeValue.setText("" + typeCodeInt);

    }

    /**
     * The superclass is called first, so its attribute handling runs before the light-switch
     * fields are written. Only a LightSwitchNode updates the widgets. Any other value prints its
     * class to standard output and leaves the previous node's values on display.
     */
    @Override
    public void installAttributes(Object value, JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {
        super.installAttributes(value, graph, view, sel, focus, preview);

        if (value instanceof LightSwitchNode) {
            LightSwitchNode lsn = (LightSwitchNode) value;
            // The header label is handed to the inherited helper together with the node.
            setLblHeader(lsn, lblHeader);
            setID(lsn.getId());
            setProductCode(lsn.getProductCode());
            setSerialNo(lsn.getSerialNumber());
            setTypeCode(lsn.getTypeCode());
            setStatus(lsn);
        } else {
            System.out.println(value.getClass());
        }
    }

    /**
     * Each radio button mirrors exactly one mode flag of the node. None of them is added to a
     * ButtonGroup here, so several can show as selected at once. The box colours come from the
     * separate isSwitchAOn and isSwitchBOn flags, not from the mode flags.
     */
    private void setStatus(LightSwitchNode lsn) {

        rbManualOffA.setSelected(lsn.isSwitchAManualOff());
        rbManualOnA.setSelected(lsn.isSwitchAManualOn());
        rbDelay1A.setSelected(lsn.isSwitchADelay1On());
        rbDelay2A.setSelected(lsn.isSwitchADelay2On());

        rbManualOffB.setSelected(lsn.isSwitchBManualOff());
        rbManualOnB.setSelected(lsn.isSwitchBManualOn());
        rbDelay1B.setSelected(lsn.isSwitchBDelay1On());
        rbDelay2B.setSelected(lsn.isSwitchBDelay2On());

        setSwitchAAndBColorActiveState(lsn.isSwitchAOn(), lsn.isSwitchBOn());

    }

    /**
     * Reads the user object for the view's cell from the graph's model. It passes the unwrapped
     * Node, not the NodeInfo, to installAttributes, which is why that method tests for
     * LightSwitchNode directly. For any other value nothing is installed, yet the method still
     * returns this component, which then shows whatever light switch was installed last.
     */
    @Override
    public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {
        Object value = graph.getModel().getValue(view.getCell());

        if ((value instanceof NodeInfo) && (((NodeInfo) value).getNode() instanceof LightSwitchNode)) {
            Node in = ((NodeInfo) value).getNode();

            installAttributes(in, graph, view, sel, focus, preview);
        }

        return this;
    }

    /**
     * Picks green for a switch that is on and the workspace control colour for one that is off. It
     * applies the colour to the switch box, its four radio buttons and its five wrapper panels.
     * JPanels are opaque by default, so any wrapper left out would paint its old background over
     * the box. The caption labels are not set, because a JLabel is non-opaque by default and shows
     * its wrapper's colour. Example: isAOn true and isBOn false turn box A and its ten components
     * green and give box B's ten the control colour.
     */
    private void setSwitchAAndBColorActiveState(boolean isAOn, boolean isBOn) {

        Color switchAColor = colorOn;
        if (!isAOn) {
            switchAColor = colorOff;

        }
        panelSwitchA.setBackground(switchAColor);
        rbManualOffA.setBackground(switchAColor);
        rbManualOnA.setBackground(switchAColor);
        rbDelay1A.setBackground(switchAColor);
        rbDelay2A.setBackground(switchAColor);
        panelA1.setBackground(switchAColor);
        panelA2.setBackground(switchAColor);
        panelA3.setBackground(switchAColor);
        panelA4.setBackground(switchAColor);
        panelA5.setBackground(switchAColor);

        Color switchBColor = colorOn;
        if (!isBOn) {
            switchBColor = colorOff;

        }
        panelSwitchB.setBackground(switchBColor);
        rbManualOffB.setBackground(switchBColor);
        rbManualOnB.setBackground(switchBColor);
        rbDelay1B.setBackground(switchBColor);
        rbDelay2B.setBackground(switchBColor);
        panelB1.setBackground(switchBColor);
        panelB2.setBackground(switchBColor);
        panelB3.setBackground(switchBColor);
        panelB4.setBackground(switchBColor);
        panelB5.setBackground(switchBColor);

    }

}
