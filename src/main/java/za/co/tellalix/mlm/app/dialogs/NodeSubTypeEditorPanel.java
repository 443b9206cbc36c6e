/*
 * Builds a Swing form that shows and edits one node sub type's parameters, where each parameter is
 * keyed by a "Group.Field" full name and bound to a spinner, combo box or text field. The
 * constructor lays out one labelled row per field and then calls init, which fills the
 * name-to-item maps, loads each stored parameter into its widget and looks up the flow
 * coefficients for the diffuser type code and neck size. applyValuesToNodeSubType does the
 * reverse: it reads each widget through getValueFromGui and writes the value into both the sub
 * type's field descriptors and its parameter map. The name maps are static, so all instances of
 * the panel share them, and every lookup by item needs init to have filled them first.
 */
package za.co.tellalix.mlm.app.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWrite;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWritePanel;
import za.co.tellalix.mlm.app.wizards.factoryTester.FieldDescriptor;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeSubType;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeType;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharPanel;

/**
 * Spinners and the bypass combo whose parameter is missing from the sub type are disabled rather
 * than removed, so every instance shows the same rows in the same order.
 */
public class NodeSubTypeEditorPanel extends LharPanel {
    private LharLogger logger = new LharLogger(ConfigurationWritePanel.class);

    // Maps parameter full names to GUI items and back, to get or set values.
    private static HashMap<String, ItemToGet> items = new HashMap<>();
    /**
     * Both maps are static and shared by every instance; init fills them again on each
     * construction with the same keys, and the reverse map is derived from the forward one.
     */
    private static HashMap<ItemToGet, String> itemsReverse = new HashMap<>();

    private JPanel mainPanel;
    private JPanel panel;
    private JPanel panelNorth;

    private ConfigurationWrite configurationWrite;
    private JScrollPane mainScroll;

    private boolean goToNextTabWasFired = false;
    private JLabel lblDiffuserTypeCode;
    private JLabel lblMotorTravel;
    private JLabel lblSubTypeName;
    private JPanel panelSubTypeName;
    private JPanel panelDiffuserTypeCode;
    private JPanel panelMotorTravel;
    private JPanel panelGain;
    private JLabel lblGain;
    private JPanel panelResetRate;
    private JLabel lblResetRate;
    private JPanel panelNeckSize;
    private JLabel lblNeckSize;
    private JPanel panelMotorMin;
    private JLabel lblMotorMin;
    private JPanel panelMotorMax;
    private JLabel lblMotorMax;
    private JPanel panelHeaterOut;
    private JLabel lblHeaterOut;
    private JPanel panelHeaterMax;
    private JLabel lblHeaterMax;
    private JPanel panelOvercurrent;
    private JLabel lblOverCurrent;
    private JPanel panelHeatCutOff;
    private JLabel lblHeatCutOff;
    private JLabel lblSubTypeNameValue;

    private JSpinner spinnerDiffuserTypeCode;
    private JComboBox cbNeckSizes;
    private JSpinner spinnerMotorTravel;
    private JSpinner spinnerGain;
    private JSpinner spinnerResetRate;
    private JSpinner spinnerMotorMin;
    private JSpinner spinnerMotorMax;
    private JSpinner spinnerHeaterOut;
    private JSpinner spinnerHeaterMax;
    private JSpinner spinnerHeatCutOff;
    private JSpinner spinnerOverCurrent;
    /**
     * The sub type whose parameters fill the widgets in init and receive the edited values in
     * applyValuesToNodeSubType.
     */
    private NodeSubType nst;
    private JPanel panelPos1;
    private JLabel labelPos1;
    private JSpinner spinnerPos1;
    private JPanel panelPos2;
    private JLabel lblPos2;
    private JSpinner spinnerPos2;
    private JPanel panelPos3;
    private JLabel labelPos3;
    private JSpinner spinnerPos3;
    private JPanel panelComp;
    private JLabel labelComp;
    private JSpinner spinnerComp;
    private JPanel panelImage;
    private JLabel labelImage;
    private JTextField tfImage;
    private JPanel panelInlineBypassMode;
    private JLabel lblInlineBypassMode;
    private JComboBox cbInlineBypassMode;
    private NodeType nt;
    /**
     * True when the parent node type's name contains "PCD"; Gain and Reset Rate are then stepped
     * and written back as fractional doubles, otherwise they step by whole units and are truncated
     * to int on write.
     */
    private boolean gainAndResetRateIsDouble;

    private JPanel panelFlowCoefs;
    private JLabel lblFlowCoefs;
    private JLabel lblFlowCoefValues;

    public NodeSubTypeEditorPanel(ConfigurationWrite configurationWrite, NodeSubType nst) {
        gainAndResetRateIsDouble = false;
        this.configurationWrite = configurationWrite;
        NodeType parentItemInfo = (NodeType) nst.parentItemInfo;

        this.nst = nst;

        gainAndResetRateIsDouble = parentItemInfo.name.contains("PCD");
        // The step only changes the increment: both models stay Double with range 0.1 to 25.5, so
        // with step 1 the Gain spinner moves 0.1, 1.1, 2.1 and so on from its starting value.
        double step = gainAndResetRateIsDouble ? 0.1 : 1;

        setLayout(new BorderLayout(0, 0));

        panel = new JPanel() {
        };

        add(panel, BorderLayout.CENTER);
        panel.setLayout(new BorderLayout(0, 0));

        panelNorth = new JPanel();
        panel.add(panelNorth, BorderLayout.NORTH);

        mainPanel = new JPanel() {
        };

        panel.add(mainPanel, BorderLayout.CENTER);
        // Zero rows and one column stack every field row vertically at equal height, so the order
        // of the add calls below is the order on screen.
        mainPanel.setLayout(new GridLayout(0, 1, 0, 0));

        panelSubTypeName = new JPanel();
        mainPanel.add(panelSubTypeName);

        lblSubTypeName = new JLabel("Sub Type Name:");
        lblSubTypeName.setFont(new Font("Dialog", Font.BOLD, 11));
        panelSubTypeName.add(lblSubTypeName);

        lblSubTypeNameValue = new JLabel("");
        lblSubTypeNameValue.setFont(new Font("Dialog", Font.BOLD, 11));
        panelSubTypeName.add(lblSubTypeNameValue);

        panelDiffuserTypeCode = new JPanel();
        mainPanel.add(panelDiffuserTypeCode);

        lblDiffuserTypeCode = new JLabel("Diffuser Type Code:");
        lblDiffuserTypeCode.setFont(new Font("Dialog", Font.BOLD, 11));
        panelDiffuserTypeCode.add(lblDiffuserTypeCode);

        spinnerDiffuserTypeCode = new JSpinner();
        spinnerDiffuserTypeCode.setFont(new Font("Dialog", Font.BOLD, 11));
        // The range -128 to 127 is that of a signed byte; init disables this spinner after loading
        // the code.
        spinnerDiffuserTypeCode.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(-128),
                Integer.valueOf(127), Integer.valueOf(1)));
        panelDiffuserTypeCode.add(spinnerDiffuserTypeCode);

        panelNeckSize = new JPanel();
        mainPanel.add(panelNeckSize);

        lblNeckSize = new JLabel("Neck Size:");
        lblNeckSize.setFont(new Font("Dialog", Font.BOLD, 11));
        panelNeckSize.add(lblNeckSize);

        cbNeckSizes = new JComboBox<>();
        cbNeckSizes.setPreferredSize(new Dimension(80, 20));
        cbNeckSizes.setFont(new Font("Dialog", Font.BOLD, 11));
        panelNeckSize.add(cbNeckSizes);

        panelFlowCoefs = new JPanel();
        mainPanel.add(panelFlowCoefs);

        lblFlowCoefs = new JLabel("Flow Coefs:");
        lblFlowCoefs.setFont(new Font("Dialog", Font.BOLD, 11));
        panelFlowCoefs.add(lblFlowCoefs);

        lblFlowCoefValues = new JLabel("New label");
        lblFlowCoefValues.setFont(new Font("Dialog", Font.BOLD, 11));
        panelFlowCoefs.add(lblFlowCoefValues);

        panelMotorTravel = new JPanel();
        mainPanel.add(panelMotorTravel);

        lblMotorTravel = new JLabel("Motor Travel:");
        lblMotorTravel.setFont(new Font("Dialog", Font.BOLD, 11));
        panelMotorTravel.add(lblMotorTravel);

        spinnerMotorTravel = new JSpinner();
        spinnerMotorTravel.setFont(new Font("Dialog", Font.BOLD, 11));
        // The range 0 to 65535 is that of an unsigned 16-bit value.
        spinnerMotorTravel.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(65535), Integer.valueOf(1)));
        panelMotorTravel.add(spinnerMotorTravel);

        panelGain = new JPanel();
        mainPanel.add(panelGain);

        lblGain = new JLabel("Gain:");
        lblGain.setFont(new Font("Dialog", Font.BOLD, 11));
        panelGain.add(lblGain);

        spinnerGain = new JSpinner();
        spinnerGain.setFont(new Font("Dialog", Font.BOLD, 11));
        // A Double model is used even for non-PCD types, because applyValuesToNodeSubType casts
        // this spinner's value to double.
        spinnerGain.setModel(new SpinnerNumberModel(Double.valueOf(0.1), Double.valueOf(0.1), Double.valueOf(25.5), Double.valueOf(step)));
        panelGain.add(spinnerGain);

        panelResetRate = new JPanel();
        mainPanel.add(panelResetRate);

        lblResetRate = new JLabel("Reset Rate:");
        lblResetRate.setFont(new Font("Dialog", Font.BOLD, 11));
        panelResetRate.add(lblResetRate);

        spinnerResetRate = new JSpinner();
        spinnerResetRate.setFont(new Font("Dialog", Font.BOLD, 11));
        spinnerResetRate.setModel(new SpinnerNumberModel(Double.valueOf(5.0), Double.valueOf(0.1), Double.valueOf(25.5), Double.valueOf(step)));
        panelResetRate.add(spinnerResetRate);

        panelMotorMin = new JPanel();
        mainPanel.add(panelMotorMin);

        lblMotorMin = new JLabel("Motor Min:");
        lblMotorMin.setFont(new Font("Dialog", Font.BOLD, 11));
        panelMotorMin.add(lblMotorMin);

        spinnerMotorMin = new JSpinner();
        spinnerMotorMin.setFont(new Font("Dialog", Font.BOLD, 11));
        spinnerMotorMin
                .setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(100), Integer.valueOf(1)));
        panelMotorMin.add(spinnerMotorMin);

        panelMotorMax = new JPanel();
        mainPanel.add(panelMotorMax);

        lblMotorMax = new JLabel("Motor Max:");
        lblMotorMax.setFont(new Font("Dialog", Font.BOLD, 11));
        panelMotorMax.add(lblMotorMax);

        spinnerMotorMax = new JSpinner();
        spinnerMotorMax.setFont(new Font("Dialog", Font.BOLD, 11));
        spinnerMotorMax.setModel(
                new SpinnerNumberModel(Integer.valueOf(100), Integer.valueOf(0), Integer.valueOf(100), Integer.valueOf(1)));
        panelMotorMax.add(spinnerMotorMax);

        panelHeaterOut = new JPanel();
        mainPanel.add(panelHeaterOut);

        lblHeaterOut = new JLabel("Heater Out:");
        lblHeaterOut.setFont(new Font("Dialog", Font.BOLD, 11));
        panelHeaterOut.add(lblHeaterOut);

        spinnerHeaterOut = new JSpinner();
        spinnerHeaterOut.setFont(new Font("Dialog", Font.BOLD, 11));
        spinnerHeaterOut
                .setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(100), Integer.valueOf(1)));
        panelHeaterOut.add(spinnerHeaterOut);

        panelHeaterMax = new JPanel();
        mainPanel.add(panelHeaterMax);

        lblHeaterMax = new JLabel("Heater Max:");
        lblHeaterMax.setFont(new Font("Dialog", Font.BOLD, 11));
        panelHeaterMax.add(lblHeaterMax);

        spinnerHeaterMax = new JSpinner();
        spinnerHeaterMax.setFont(new Font("Dialog", Font.BOLD, 11));
        spinnerHeaterMax.setModel(
                new SpinnerNumberModel(Integer.valueOf(100), Integer.valueOf(0), Integer.valueOf(100), Integer.valueOf(1)));
        panelHeaterMax.add(spinnerHeaterMax);

        panelOvercurrent = new JPanel();
        mainPanel.add(panelOvercurrent);

        lblOverCurrent = new JLabel("Over Current:");
        lblOverCurrent.setFont(new Font("Dialog", Font.BOLD, 11));
        panelOvercurrent.add(lblOverCurrent);

        spinnerOverCurrent = new JSpinner();
        spinnerOverCurrent.setFont(new Font("Dialog", Font.BOLD, 11));
        spinnerOverCurrent
                .setModel(new SpinnerNumberModel(Integer.valueOf(10), Integer.valueOf(0), Integer.valueOf(100), Integer.valueOf(1)));
        panelOvercurrent.add(spinnerOverCurrent);

        panelHeatCutOff = new JPanel();
        mainPanel.add(panelHeatCutOff);

        lblHeatCutOff = new JLabel("Heater Cut Off:");
        lblHeatCutOff.setFont(new Font("Dialog", Font.BOLD, 11));
        panelHeatCutOff.add(lblHeatCutOff);

        spinnerHeatCutOff = new JSpinner();
        spinnerHeatCutOff.setFont(new Font("Dialog", Font.BOLD, 11));
        spinnerHeatCutOff
                .setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(100), Integer.valueOf(1)));
        panelHeatCutOff.add(spinnerHeatCutOff);

        panelPos1 = new JPanel();
        mainPanel.add(panelPos1);

        labelPos1 = new JLabel("Position 1:");
        labelPos1.setFont(new Font("Dialog", Font.BOLD, 11));
        panelPos1.add(labelPos1);

        spinnerPos1 = new JSpinner();
        spinnerPos1.setFont(new Font("Dialog", Font.BOLD, 11));
        spinnerPos1.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(100), Integer.valueOf(1)));
        panelPos1.add(spinnerPos1);

        panelPos2 = new JPanel();
        mainPanel.add(panelPos2);

        lblPos2 = new JLabel("Position 2:");
        lblPos2.setFont(new Font("Dialog", Font.BOLD, 11));
        panelPos2.add(lblPos2);

        spinnerPos2 = new JSpinner();
        spinnerPos2.setFont(new Font("Dialog", Font.BOLD, 11));
        spinnerPos2.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(100), Integer.valueOf(1)));
        panelPos2.add(spinnerPos2);

        panelPos3 = new JPanel();
        mainPanel.add(panelPos3);

        labelPos3 = new JLabel("Posistion 3:");
        labelPos3.setFont(new Font("Dialog", Font.BOLD, 11));
        panelPos3.add(labelPos3);

        spinnerPos3 = new JSpinner();
        spinnerPos3.setFont(new Font("Dialog", Font.BOLD, 11));
        spinnerPos3.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(100), Integer.valueOf(1)));
        panelPos3.add(spinnerPos3);

        panelComp = new JPanel();
        mainPanel.add(panelComp);

        labelComp = new JLabel("Comp:");
        labelComp.setFont(new Font("Dialog", Font.BOLD, 11));
        panelComp.add(labelComp);

        spinnerComp = new JSpinner();
        spinnerComp.setFont(new Font("Dialog", Font.BOLD, 11));
        // Comp keeps a fixed 0.1 step whatever gainAndResetRateIsDouble is.
        spinnerComp.setModel(new SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), Double.valueOf(100), Double.valueOf(0.1)));
        panelComp.add(spinnerComp);

        panelInlineBypassMode = new JPanel();
        mainPanel.add(panelInlineBypassMode);

        lblInlineBypassMode = new JLabel("InlineBypassMode:");
        lblInlineBypassMode.setFont(new Font("Dialog", Font.BOLD, 11));
        panelInlineBypassMode.add(lblInlineBypassMode);

        cbInlineBypassMode = new JComboBox<>();
        cbInlineBypassMode.setPreferredSize(new Dimension(80, 20));
        cbInlineBypassMode.setFont(new Font("Dialog", Font.BOLD, 11));
        cbInlineBypassMode.setEnabled(true);
        panelInlineBypassMode.add(cbInlineBypassMode);

        panelImage = new JPanel();
        mainPanel.add(panelImage);

        labelImage = new JLabel("Image:");
        labelImage.setFont(new Font("Dialog", Font.BOLD, 11));
        panelImage.add(labelImage);

        tfImage = new JTextField();
        panelImage.add(tfImage);
        tfImage.setColumns(10);

        // init must run after every widget exists, since it writes into all of them.
        init(nst);

    }

    /**
     * Registers the full names, loads each parameter of type into its widget and fills the flow
     * coefficient label; getFieldDescriptorValueFromFullName depends on the reverse map built at
     * the top of this method.
     */
    private void init(NodeSubType type) {
        // Keys are group and field joined by a dot, matching both FieldDescriptor.fullName and the
        // keys of NodeSubType.parameters as read in applyValuesToNodeSubType; putting the same
        // keys again leaves the shared maps unchanged.
        items.put("Type.Type", ItemToGet.Type);
        items.put("Type.Motor Travel", ItemToGet.MotorTravel);
        items.put("Type.Gain", ItemToGet.Gain);
        items.put("Type.Reset Rate", ItemToGet.ResetRate);
        items.put("Type.Neck Size", ItemToGet.NeckSize);

        items.put("Motor Max.Max", ItemToGet.MotorMax);
        items.put("Motor Min.Min", ItemToGet.MotorMin);

        items.put("Heater Out.Heat", ItemToGet.HeatOut);
        items.put("Heater Max.Max", ItemToGet.HeatMax);

        items.put("Over Current.Over Current", ItemToGet.OverCurrent);
        items.put("Heat Cut Off.Heat Cut Off", ItemToGet.HeatCutOff);

        items.put("Parameter.Position 1", ItemToGet.Position1);
        items.put("Parameter.Position 2", ItemToGet.Position2);
        items.put("Parameter.Position 3", ItemToGet.Position3);

        items.put("Inline Bypass Mode.Inline Bypass Mode", ItemToGet.InLineByPassMode);

        items.put("Parameter.Comp", ItemToGet.Comp);
        items.put("Parameter.Image", ItemToGet.Image);

        items.values();
        Set<String> keySet = items.keySet();
        // Inverts the map; each full name maps to a different constant, so no reverse entry is
        // overwritten, and FlowCoefs, which has no full name, gets no reverse entry.
        for (String string : keySet) {
            ItemToGet get = items.get(string);
            itemsReverse.put(get, string);
        }

        // The html wrapper makes the label render the name as a level-4 heading.
        lblSubTypeNameValue.setText(String.format("<html><h4>%s</h4>", type.name));
        getValueAndSetOnComponent(type, ItemToGet.Type, spinnerDiffuserTypeCode);
        // Type code and neck size are shown but disabled, so the user can't change the two values
        // that select the flow coefficients.
        spinnerDiffuserTypeCode.setEnabled(false);

        // The cast assumes a stored neck size is a String; an absent parameter yields null, and
        // the value is kept for the coefficient lookup at the end of this method.
        String neckSize = (String) getFieldDescriptorValueFromFullName(type, ItemToGet.NeckSize);
        String[] neckSizes = SdoHelper.getNeckSizes();
        cbNeckSizes.setModel(new DefaultComboBoxModel<>(neckSizes));
        cbNeckSizes.getModel().setSelectedItem(neckSize);
        cbNeckSizes.setEnabled(false);

        // Each call fills one spinner from its parameter or disables it when the parameter is
        // absent.
        getValueAndSetOnComponent(type, ItemToGet.MotorTravel, spinnerMotorTravel);
        getValueAndSetOnComponent(type, ItemToGet.Gain, spinnerGain);
        getValueAndSetOnComponent(type, ItemToGet.ResetRate, spinnerResetRate);
        getValueAndSetOnComponent(type, ItemToGet.MotorMin, spinnerMotorMin);
        getValueAndSetOnComponent(type, ItemToGet.MotorMax, spinnerMotorMax);
        getValueAndSetOnComponent(type, ItemToGet.HeatOut, spinnerHeaterOut);
        getValueAndSetOnComponent(type, ItemToGet.HeatMax, spinnerHeaterMax);
        getValueAndSetOnComponent(type, ItemToGet.OverCurrent, spinnerOverCurrent);
        getValueAndSetOnComponent(type, ItemToGet.HeatCutOff, spinnerHeatCutOff);

        getValueAndSetOnComponent(type, ItemToGet.Position1, spinnerPos1);
        getValueAndSetOnComponent(type, ItemToGet.Position2, spinnerPos2);
        getValueAndSetOnComponent(type, ItemToGet.Position3, spinnerPos3);

        String inlineBypassModeValue =
                (String) getFieldDescriptorValueFromFullName(type, ItemToGet.InLineByPassMode);


        // A null value means the sub type has no bypass parameter; the combo then keeps its empty
        // default model and is disabled, so getValueFromGui returns null for it.
        if (inlineBypassModeValue != null) {
            String[] inlineBypassModes = SdoHelper.getInlineBypassModes();
            cbInlineBypassMode.setModel(new DefaultComboBoxModel<>(inlineBypassModes));
            cbInlineBypassMode.getModel().setSelectedItem(inlineBypassModeValue);
        } else {
            cbInlineBypassMode.setEnabled(false);
        }




        getValueAndSetOnComponent(type, ItemToGet.Comp, spinnerComp);

        // An absent image parameter gives null, which the text field shows as empty text.
        String imageValue = (String) getFieldDescriptorValueFromFullName(type, ItemToGet.Image);
        tfImage.setText(imageValue);


        // Look up the flow coefficients for the diffuser type code and neck size.
        Integer valueFromGui = (Integer) getValueFromGui(ItemToGet.Type);
        // The type code comes from the spinner rather than the map, so an absent Type parameter
        // leaves the spinner's initial 0 in place and the lookup runs with code 0; the Integer
        // cast relies on the stored code being an Integer.
        if (valueFromGui != null) {
            if (neckSize != null) {
                // Unit marks are stripped before parsing, e.g. "150mm" becomes "150" and then 150,
                // and 8 followed by an inch mark becomes "8" and then 8.
                neckSize = neckSize.replace("mm", "").replace("\"", "");
                Integer ns = null;
                // A neck size that is not a plain integer after stripping leaves ns null, so the
                // lookup is skipped and the label reads Empty.
                try {
                    ns = Integer.parseInt(neckSize);
                } catch (NumberFormatException e) {

                }
                Object diffuserInfo = null;
                if (ns != null) {
                    diffuserInfo = DiffuserNode.diffTypeCoefTable.getDiffuserInfo(valueFromGui, ns);
                }

                if (diffuserInfo != null) {
                    // Every space is removed from the info object's text before it is shown.
                    String text = diffuserInfo.toString().replace(" ", "");
                    lblFlowCoefValues.setText(text);

                } else {
                    lblFlowCoefValues.setText("Empty");
                }
            } else {
                lblFlowCoefValues.setText("Empty");
            }

        }
    }

    /**
     * Only the JSpinner branch writes a value; a missing parameter disables the spinner and leaves
     * its model's initial value, e.g. Motor Max stays at 100 and Over Current at 10.
     */
    private static void getValueAndSetOnComponent(NodeSubType type, ItemToGet get, JComponent component) {
        Object value = null;
        if (component instanceof JSpinner) {
            JSpinner spinner = (JSpinner) component;
            value = getFieldDescriptorValueFromFullName(type, get);
            if (value != null) {
                // Gain and Reset Rate are converted through their string form to Double, e.g. a
                // stored Integer 5 becomes "5" and then 5.0, so the model holds a Double,
                // increments in double arithmetic and satisfies the cast to double in
                // applyValuesToNodeSubType.
                if (get == ItemToGet.ResetRate || get == ItemToGet.Gain) {
                    Double d = Double.parseDouble(value + "");
                    spinner.getModel().setValue(d);
                } else {
                    // Other values are stored as loaded, so the spinner later reports the same
                    // Number type the parameter had.
                    spinner.getModel().setValue(value);
                }
            } else {
                spinner.setEnabled(false);
            }
        } else if (component instanceof JLabel) {
            JLabel label = (JLabel) component;

            Object diffuserInfo = DiffuserNode.diffTypeCoefTable.getDiffuserInfo(1, 1);


        }
    }

    /**
     * Translates the item to its full name through itemsReverse and reads that key from the sub
     * type's parameter map; the result is null when the parameter is absent, and for FlowCoefs the
     * lookup key is null.
     */
    private static Object getFieldDescriptorValueFromFullName(NodeSubType type, ItemToGet get) {
        Object value;
        String fullName = itemsReverse.get(get);
        value = type.parameters.get(fullName);
        return value;
    }

    /**
     * Returns the current widget value for one item: spinners give their model's Number, the
     * combos their selected item (null while a combo has an empty model), the image field its
     * text, and FlowCoefs falls to default and gives null.
     */
    private Object getValueFromGui(ItemToGet get) {
        Object value = null;
        switch (get) {
            case Type:
                value = spinnerDiffuserTypeCode.getModel().getValue();
                break;
            case MotorTravel:
                value = spinnerMotorTravel.getModel().getValue();
                break;
            case Gain:
                value = spinnerGain.getModel().getValue();
                break;
            case ResetRate:
                value = spinnerResetRate.getModel().getValue();
                break;
            case NeckSize:
                value = cbNeckSizes.getSelectedItem();
                break;
            case MotorMin:
                value = spinnerMotorMin.getModel().getValue();
                break;
            case MotorMax:
                value = spinnerMotorMax.getModel().getValue();
                break;
            case HeatOut:
                value = spinnerHeaterOut.getModel().getValue();
                break;
            case HeatMax:
                value = spinnerHeaterMax.getModel().getValue();
                break;
            case OverCurrent:
                value = spinnerOverCurrent.getModel().getValue();
                break;
            case HeatCutOff:
                value = spinnerHeatCutOff.getModel().getValue();
                break;
            case Position1:
                value = spinnerPos1.getModel().getValue();
                break;
            case Position2:
                value = spinnerPos2.getModel().getValue();
                break;
            case Position3:
                value = spinnerPos3.getModel().getValue();
                break;
            case Comp:
                value = spinnerComp.getModel().getValue();
                break;
            case InLineByPassMode:
                value = cbInlineBypassMode.getSelectedItem();
                break;
            case Image:
                value = tfImage.getText();
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Copies the widget values back into the node sub type. A field or parameter whose name init
     * maps to no widget (e.g. the Supply and Exhaust sub types' flow type setup) keeps its value.
     */
    public void applyValuesToNodeSubType() {
        // First pass: each descriptor whose fullName is registered in items receives the widget
        // value, and descriptors with any other name are left untouched.
        for (FieldDescriptor descriptor : nst.fieldsToWrite) {
            ItemToGet get = items.get(descriptor.fullName);
            if (get == null) {
                continue;
            }
            Object valueFromGui = getValueFromGui(get);
            // Non-PCD types store Gain and Reset Rate as whole numbers, so the Double is truncated
            // toward zero, e.g. 5.9 becomes 5 and 0.1 becomes 0.
            if (!gainAndResetRateIsDouble) {
                if (get == ItemToGet.Gain || get == ItemToGet.ResetRate) {
                    double tmp = (double) valueFromGui;
                    valueFromGui = ((Double) tmp).intValue();
                }
            }
            // The value is stored as the widget returned it, with no range check or type
            // conversion beyond the Gain and Reset Rate truncation above.
            descriptor.value = valueFromGui;
        }

        // Second pass: the same widget values go into the parameter map that init read from, so
        // both the descriptors and the map carry the edits.
        HashMap parameters = nst.parameters;
        Set<String> set = parameters.keySet();
        for (String string : set) {
            ItemToGet get = items.get(string);
            if (get == null) {
                continue;
            }
            if (get == ItemToGet.NeckSize) {
                int i = 5;
            }
            // Only values of keys already in the map are replaced, so putting entries while
            // iterating the key set leaves the map's structure unchanged; a disabled, empty bypass
            // combo writes null here.
            parameters.put(string, getValueFromGui(get));
        }
    }

    public NodeSubType getModifiedNodeSubType() {
        NodeType parentItemInfo = (NodeType) nst.parentItemInfo;
        NodeSubType tmp = new NodeSubType();
        FieldDescriptor<Integer> fd = new FieldDescriptor();

        return null;
    }

    public String gextTitle() {
        return "Select Node Type to Configure";
    }

    public void reset() {
    }

    /**
     * Returns false regardless of what the form holds.
     */
    public boolean canGoToNextCard() {
        return false;
    }

    public void activate() {

    }

    @Override
    public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType requestEventType,
            Object... objects) {

    }

    /**
     * One constant per edited value; init gives each one except FlowCoefs a full name, so a lookup
     * through FlowCoefs returns null in both getFieldDescriptorValueFromFullName and
     * getValueFromGui.
     */
    private enum ItemToGet {
        Type, NeckSize, FlowCoefs, MotorTravel, Gain, ResetRate, MotorMin, MotorMax, HeatOut, HeatMax, OverCurrent, HeatCutOff, Position1, Position2, Position3, Comp, InLineByPassMode, Image,
    }
}
