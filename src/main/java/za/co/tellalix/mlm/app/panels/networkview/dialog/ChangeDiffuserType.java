/*
 * Swing dialog that rewrites the diffuser configuration of one or more network nodes. The
 * constructor lays out a node type combo, a neck size combo and read-only value fields, loads the
 * node types, and then calls init. init preselects the type and neck size read from SDO 8 of the
 * first node. Choosing a node type rebuilds the neck size model through selectedNodeType, and
 * choosing a neck size fills the read-only fields from that sub type's field descriptors. On
 * Update, the field texts and the selected sub type's values are written to SDO 8 and, where
 * present, SDO 24 of every node in the list.
 */
package za.co.tellalix.mlm.app.panels.networkview.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import za.co.tellalix.bacs.net.data.BitData;
import za.co.tellalix.bacs.net.data.DataField;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWrite;
import za.co.tellalix.mlm.app.wizards.factoryTester.FieldDescriptor;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeSubType;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeType;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.ProgressDialog;
import za.co.tellalix.tools.Ref;

public class ChangeDiffuserType extends JDialog 
{
	/**
	 * Holds the combos, value fields and node list as fields so the listeners and the Update
	 * handler can reach them after construction.
	 */
	private LharLogger logger = new LharLogger(ChangeDiffuserType.class);
	
	/**
	 * Label for the placeholder node type, the placeholder sub type text and every read-only field
	 * when no sub type is known; the Update handler checks motor travel against the same word.
	 */
	private String strUnknown = "Unknown";
	
	/**
	 * Lists the sub types of the chosen node type; selectedNodeType replaces its model on every
	 * node type change.
	 */
	private JComboBox<NodeSubType> cbDiffNecksize = new JComboBox<NodeSubType>();
	private JComboBox<NodeType> cbNodeType;
    private ButtonGroup typebuttonGroup = new ButtonGroup();
    
    private JTextField tfDiffResetRate;
	private JTextField tfDiffGain;
	private JButton btnCancel;
	private JTextField tfDiffMotorTravel;
	private JTextField tfDiffType;
	private JTextField lblDiffTypeName;
	private JTextField tfDiffSize;
    
	private JLabel lblMaxLabel;

	private static String OK = "Update";  
	private static String Cancel = "Cancel";
	
	private JRadioButton rbVcd;
	private JRadioButton rbVsw;
	private JRadioButton rbVln;
	private JRadioButton rbWbd;
	/**
	 * Nodes to update; init reads the current settings only from the first one, while Update
	 * writes to each of them.
	 */
	private List<Node> diffuserNodes;
	
	private JFrame mlmFrame;
	private JRadioButton rbTcd;
	private JRadioButton rdbtnvsdLc;
	private JRadioButton rdbtnVlnDsAb;
	private JRadioButton rdbtnVsd;
	private JRadioButton rdbtnVlnDsB;
	private JRadioButton rdbtnWbdBlade;
	
	/**
	 * Set by selectedNodeType; the getSelectedDiffuser value lookups read its selected item, so it
	 * stays null until a node type has been chosen.
	 */
	private DefaultComboBoxModel<NodeSubType> modelNodeSubType;
	
	/**
	 * Mirrors the order of the node type combo model, Unknown first, so an index returned by the
	 * sub type lookup in init picks the same entry the combo shows.
	 */
	private ArrayList<NodeType> nodeTypesList = new ArrayList<NodeType>();

	/**
	 * Created late in the constructor; selectedNodeType enables or disables it, so that method
	 * must not run before this is set.
	 */
	JButton btnUpdate=null;

	/**
	 * Create the dialog.
	 */
	public ChangeDiffuserType(JFrame mlmFrame,boolean modal, List<Node> diffuserNodes) 
	{
		super(mlmFrame,modal);
		this.mlmFrame = mlmFrame;
		this.diffuserNodes = diffuserNodes;
		this.setResizable(false);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Only the fourth column has weight, so any spare width goes to it.
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 7, 0, 0, 0};
		gridBagLayout.columnWidths = new int[]{0, 7, 7, 7};
		
		getContentPane().setLayout(gridBagLayout);
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(Messages.getString("ChangeDiffuserType.this.title")); //$NON-NLS-1$
			
		//Populate Node Type Combo Box
		ArrayList<NodeType> nodeTypes = ConfigurationWrite.loadNodeTypes(this);
		
		DefaultComboBoxModel<NodeType> modelNodeType = new DefaultComboBoxModel<NodeType>();
		
		// An empty list of supported types means every diffuser type is allowed
		ArrayList<Integer> supportedTypes = getWorkspace().supportedDiffuserTypes;
		
		
		// Create -> Unknown node type
		NodeType unknownNodeType = new NodeType(strUnknown);
		// The placeholder node type sits at index 0; selectedNodeType disables the neck size combo
		// and Update while that index is selected.
		modelNodeType.addElement(unknownNodeType);
		nodeTypesList.add(unknownNodeType);
		
		for (NodeType nodeType : nodeTypes) 
		{
			// Only the first supported diffuser type of each node type is checked, so each loaded
			// node type must list at least one. For example, with workspace types [1, 3], a node
			// type whose list starts with 2 is left out.
			int nodeTypeId = nodeType.supportedDiffuserTypes.get(0);
			if (supportedTypes.size() == 0 || supportedTypes.contains(nodeTypeId))
			{
				modelNodeType.addElement(nodeType);
				nodeTypesList.add(nodeType);
			}
		}

		cbNodeType = new JComboBox<NodeType>();
		// The listener is attached before the model, so later selection changes, including the one
		// made in init, rebuild the neck size list.
		cbNodeType.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				NodeType selectedNodeType = cbNodeType.getItemAt(cbNodeType.getSelectedIndex());
				selectedNodeType(selectedNodeType);
			}
		});
		cbNodeType.setModel(modelNodeType);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 5, 5);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridy = 0;
		gbc.gridx = 0;
		lblMaxLabel = new JLabel();
		lblMaxLabel.setText(Messages.getString("ChangeDiffuserType.lblMaxLabel.text")); //$NON-NLS-1$
		GridBagConstraints gbc_lblMaxLabel = new GridBagConstraints();
		gbc_lblMaxLabel.anchor = GridBagConstraints.WEST;
		gbc_lblMaxLabel.insets = new Insets(0, 0, 5, 5);
		gbc_lblMaxLabel.gridx = 0;
		gbc_lblMaxLabel.gridy = 0;
		getContentPane().add(lblMaxLabel, gbc_lblMaxLabel);
		// lblMaxLabel is reused for each new label; the field ends up holding only the last one,
		// while the earlier labels stay in the content pane.
		lblMaxLabel = new JLabel();
		lblMaxLabel.setText(Messages.getString("ChangeDiffuserType.lblMaxLabel.text_1")); //$NON-NLS-1$
		GridBagConstraints gbc_1 = new GridBagConstraints();
		gbc_1.anchor = GridBagConstraints.WEST;
		gbc_1.insets = new Insets(0, 0, 5, 5);
		gbc_1.gridx = 0;
		gbc_1.gridy = 1;
		getContentPane().add(lblMaxLabel, gbc_1);
		
		// Every change of neck size, including the reset to index 0 in selectedNodeType, refreshes
		// the read-only fields.
		cbDiffNecksize.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				NodeSubType selectedNodeSubType = (NodeSubType) cbDiffNecksize.getSelectedItem();
				populateDiffuserTypeTextFields(selectedNodeSubType);
			}
		});
		
		GridBagConstraints gbc_3 = new GridBagConstraints();
		gbc_3.anchor = GridBagConstraints.WEST;
		gbc_3.insets = new Insets(0, 0, 5, 5);
		gbc_3.gridx = 1;
		gbc_3.gridy = 1;
		getContentPane().add(cbDiffNecksize, gbc_3);
		GridBagConstraints gbc_4 = new GridBagConstraints();
		gbc_4.anchor = GridBagConstraints.WEST;
		gbc_4.insets = new Insets(0, 0, 5, 5);
		gbc_4.gridx = 1;
		gbc_4.gridy = 0;
		
		getContentPane().add(cbNodeType, gbc_4);
		
		GridBagConstraints gbc_2 = new GridBagConstraints();
		gbc_2.anchor = GridBagConstraints.WEST;
		gbc_2.insets = new Insets(0, 0, 5, 5);
		gbc_2.fill = GridBagConstraints.VERTICAL;
		gbc_2.gridy = 0;
		gbc_2.gridx = 2;
		
		
		GridBagConstraints gbc_6f = new GridBagConstraints();
		gbc_6f.anchor = GridBagConstraints.WEST;
		gbc_6f.insets = new Insets(0, 0, 5, 0);
		gbc_6f.gridx = 3;
		gbc_6f.gridy = 0;
		
		GridBagConstraints gbc_6a = new GridBagConstraints();
		gbc_6a.anchor = GridBagConstraints.WEST;
		gbc_6a.fill = GridBagConstraints.VERTICAL;
		gbc_6a.insets = new Insets(0, 0, 5, 5);
		gbc_6a.gridx = 0;
		gbc_6a.gridy = 1;
		
		
		
		GridBagConstraints gbc_6b = new GridBagConstraints();
		gbc_6b.anchor = GridBagConstraints.WEST;
		gbc_6b.insets = new Insets(0, 0, 5, 5);
		gbc_6b.gridx = 1;
		gbc_6b.gridy = 1;
		
		GridBagConstraints gbc_6c = new GridBagConstraints();
		gbc_6c.anchor = GridBagConstraints.WEST;
		gbc_6c.insets = new Insets(0, 0, 5, 5);
		gbc_6c.fill = GridBagConstraints.VERTICAL;
		gbc_6c.gridy = 1;
		gbc_6c.gridx = 2;
		
		GridBagConstraints gbc_6d = new GridBagConstraints();
		gbc_6d.insets = new Insets(0, 0, 5, 5);
		gbc_6d.fill = GridBagConstraints.BOTH;
		gbc_6d.gridy = 2;
		gbc_6d.gridx = 0;
		
		GridBagConstraints gbc_6p = new GridBagConstraints();
		gbc_6p.insets = new Insets(0, 0, 5, 5);
		gbc_6p.anchor = GridBagConstraints.WEST;
		gbc_6p.gridy = 2;
		gbc_6p.gridx = 1;
		
		GridBagConstraints gbc_6e = new GridBagConstraints();
		gbc_6e.insets = new Insets(0, 0, 5, 5);
		gbc_6e.gridx = 2;
		gbc_6e.gridy = 2;
		
		// The separator on row 3 spans the first three columns, splitting the two combos from the
		// value fields below.
		JSeparator separator = new JSeparator();
		GridBagConstraints gbc_separator = new GridBagConstraints();
		gbc_separator.insets = new Insets(0, 0, 5, 5);
		gbc_separator.gridwidth = 3;
		gbc_separator.fill = GridBagConstraints.BOTH;
		gbc_separator.gridy = 3;
		gbc_separator.gridx = 0;
		getContentPane().add(separator, gbc_separator);
		
		JLabel lblDiffName = new JLabel(Messages.getString("ChangeDiffuserType.label2.text")); //$NON-NLS-1$
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.insets = new Insets(5, 5, 5, 5);
		gbc_label.fill = GridBagConstraints.BOTH;
		gbc_label.gridx = 0;
		gbc_label.gridy = 4;
		getContentPane().add(lblDiffName, gbc_label);
		
		// The value fields are neither editable nor enabled. Only populateDiffuserTypeTextFields
		// sets their text, and the Update handler reads it back as strings.
		tfDiffType = new JTextField();
		tfDiffType.setEditable(false);
		tfDiffType.setEnabled(false);
		GridBagConstraints gbc_lblDiffName = new GridBagConstraints();
		gbc_lblDiffName.insets = new Insets(5, 5, 5, 5);
		gbc_lblDiffName.fill = GridBagConstraints.BOTH;
		gbc_lblDiffName.gridy = 4;
		gbc_lblDiffName.gridx = 1;
		getContentPane().add(tfDiffType, gbc_lblDiffName);
		
		lblMaxLabel = new JLabel();
		lblMaxLabel.setText(Messages.getString("ChangeDiffuserType.lblMaxLabel.text_2")); //$NON-NLS-1$
		GridBagConstraints gbc_5 = new GridBagConstraints();
		gbc_5.fill = GridBagConstraints.BOTH;
		gbc_5.insets = new Insets(5, 5, 5, 5);
		gbc_5.gridy = 5;
		gbc_5.gridx = 0;
		getContentPane().add(lblMaxLabel, gbc_5);
		
		tfDiffMotorTravel = new JTextField();
		tfDiffMotorTravel.setEditable(false);
		tfDiffMotorTravel.setEnabled(false);
		GridBagConstraints gbc_6 = new GridBagConstraints();
		gbc_6.insets = new Insets(5, 5, 5, 5);
		gbc_6.fill = GridBagConstraints.BOTH;
		gbc_6.gridy = 5;
		gbc_6.gridx = 1;
		getContentPane().add(tfDiffMotorTravel, gbc_6);
		
		JLabel lblDiffuserGain = new JLabel();
		lblDiffuserGain.setText(Messages.getString("ChangeDiffuserType.gainLabel.text")); //$NON-NLS-1$
		GridBagConstraints gbc_8 = new GridBagConstraints();
		gbc_8.insets = new Insets(5, 5, 5, 5);
		gbc_8.fill = GridBagConstraints.BOTH;
		gbc_8.gridy = 6;
		gbc_8.gridx = 0;
		getContentPane().add(lblDiffuserGain, gbc_8);
		
		tfDiffGain = new JTextField();
		tfDiffGain.setEditable(false);
		tfDiffGain.setEnabled(false);
		GridBagConstraints gbc_7 = new GridBagConstraints();
		gbc_7.insets = new Insets(5, 5, 5, 5);
		gbc_7.fill = GridBagConstraints.BOTH;
		gbc_7.gridy = 6;
		gbc_7.gridx = 1;
		getContentPane().add(tfDiffGain, gbc_7);
		
		JLabel lblDiffResetRate = new JLabel();
		lblDiffResetRate.setText(Messages.getString("ChangeDiffuserType.resetrateLabel.text")); //$NON-NLS-1$
		GridBagConstraints gbc_10 = new GridBagConstraints();
		gbc_10.insets = new Insets(5, 5, 5, 5);
		gbc_10.fill = GridBagConstraints.BOTH;
		gbc_10.gridy = 7;
		gbc_10.gridx = 0;
		getContentPane().add(lblDiffResetRate, gbc_10);
		
		tfDiffResetRate = new JTextField();
		tfDiffResetRate.setEditable(false);
		tfDiffResetRate.setEnabled(false);
		GridBagConstraints gbc_9 = new GridBagConstraints();
		gbc_9.insets = new Insets(5, 5, 5, 5);
		gbc_9.fill = GridBagConstraints.BOTH;
		gbc_9.gridy = 7;
		gbc_9.gridx = 1;
		getContentPane().add(tfDiffResetRate, gbc_9);
		
		JLabel lblDiffSize = new JLabel();
		lblDiffSize.setText(Messages.getString("ChangeDiffuserType.necksizeLabel.text")); //$NON-NLS-1$
		GridBagConstraints gbc_12 = new GridBagConstraints();
		gbc_12.insets = new Insets(5, 5, 5, 5);
		gbc_12.fill = GridBagConstraints.BOTH;
		gbc_12.gridy = 8;
		gbc_12.gridx = 0;
		getContentPane().add(lblDiffSize, gbc_12);
		
		tfDiffSize = new JTextField();
		tfDiffSize.setEditable(false);
		tfDiffSize.setEnabled(false);
		GridBagConstraints gbc_11 = new GridBagConstraints();
		gbc_11.insets = new Insets(5, 5, 5, 5);
		gbc_11.fill = GridBagConstraints.BOTH;
		gbc_11.gridy = 8;
		gbc_11.gridx = 1;
		getContentPane().add(tfDiffSize, gbc_11);
		
		//Action buttons
		btnCancel = new JButton();
		btnCancel.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				btnCancelActionPerformed(event);
			}
		});
		
		btnUpdate = new JButton(Messages.getString("ChangeDiffuserType.okButton.text")); //$NON-NLS-1$
		btnUpdate.setMargin(new Insets(0, 0, 0, 0));
		GridBagConstraints gbc_btnOk = new GridBagConstraints();
		gbc_btnOk.ipadx = 15;
		gbc_btnOk.anchor = GridBagConstraints.EAST;
		gbc_btnOk.insets = new Insets(5, 10, 0, 5);
		gbc_btnOk.weightx = 0;
		gbc_btnOk.fill = GridBagConstraints.BOTH;
		gbc_btnOk.gridx = 1;
		gbc_btnOk.gridy = 9;
		getContentPane().add(btnUpdate, gbc_btnOk);
		btnUpdate.setHorizontalTextPosition(SwingConstants.CENTER);
		btnUpdate.setActionCommand(OK);
		btnUpdate.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				btnUpdateActionPerformed(event);
			}
		});
		btnCancel.setMargin(new Insets(5, 5, 5, 5));
		btnCancel.setText(Messages.getString("ChangeDiffuserType.btnCancel.text")); //$NON-NLS-1$
		GridBagConstraints gbc_btnCancel = new GridBagConstraints();
		gbc_btnCancel.anchor = GridBagConstraints.EAST;
		gbc_btnCancel.insets = new Insets(5, 5, 0, 5);
		gbc_btnCancel.gridy = 9;
		gbc_btnCancel.gridx = 2;
		getContentPane().add(btnCancel, gbc_btnCancel);
		
		this.pack();
		
		// init runs last because its selection changes call selectedNodeType, which touches
		// btnUpdate; calling it before the button exists would throw a NullPointerException.
		init(nodeTypesList);
	}
	
	/**
	 * Reads the node type id from field 1 and the neck size id from field 5 of SDO 8 on the first
	 * node only. The list must therefore be non-empty, and those fields must hold an Integer and a
	 * String. lookupNodeSubType reports its result through the two Ref holders: an index into
	 * nodeTypes, starting at 0 for Unknown, and the matching sub type or null.
	 */
	private void init(ArrayList<NodeType> nodeTypes) 
	{
		//Get Node Type ID
		int nodeTypeID = (int) diffuserNodes.get(0).getSdoList().getSdoByIndex(8).getFieldValueAtIndex(1);
		String necksizeId = (String) diffuserNodes.get(0).getSdoList().getSdoByIndex(8).getFieldValueAtIndex(5);
		
	    Ref nodeTypeIndex = new Ref(0);
	    Ref necksizeSelection = new Ref(null);
	    ConfigurationWrite.lookupNodeSubType(nodeTypeIndex, necksizeSelection, nodeTypes, nodeTypeID, necksizeId);
	    NodeType selectedNodeType = nodeTypes.get((int) nodeTypeIndex.get());
		// The direct call builds the neck size model. setSelectedItem on the next line also fires
		// the combo's action listener, which runs selectedNodeType again with the selection in
		// place, so the enabled states follow the chosen index.
		selectedNodeType(selectedNodeType);
		cbNodeType.setSelectedItem(selectedNodeType);
		
		// The neck size is chosen only after the model has been rebuilt, since selectedNodeType
		// replaces the model and resets it to index 0. A null result keeps the Unknown entry and
		// its placeholder texts.
		if (necksizeSelection.get() != null) {
			//Set Necksize
			cbDiffNecksize.setSelectedItem(necksizeSelection.get());
			
		}
	}
	
	/**
	 * Copies the sub type's descriptor values into the read-only fields by matching descriptor
	 * names without regard to case; a field with no matching descriptor keeps its previous text. A
	 * null or Unknown sub type sets every field to Unknown and neck size to 0.
	 */
	protected void populateDiffuserTypeTextFields(NodeSubType nodeSubType) 
	{
		
		if (nodeSubType != null && !nodeSubType.name.equalsIgnoreCase(strUnknown)) {
			for (FieldDescriptor field: nodeSubType.fieldsToWrite) {
				if (field.name.equalsIgnoreCase("Type")) {
					tfDiffType.setText(field.value.toString());
				}
				if (field.name.equalsIgnoreCase("Motor Travel")) {
					tfDiffMotorTravel.setText(field.value.toString());
				}
				if (field.name.equalsIgnoreCase("Gain")) {
					tfDiffGain.setText(field.value.toString());
				}
				if (field.name.equalsIgnoreCase("Reset Rate")) {
					tfDiffResetRate.setText(field.value.toString());
				}
				if (field.name.equalsIgnoreCase("Neck Size")) {
					String value = field.value.toString();
					tfDiffSize.setText(value);
				}
			}
		}
		else 
		{
			tfDiffType.setText(strUnknown);
			tfDiffMotorTravel.setText(strUnknown);
			tfDiffGain.setText(strUnknown);
			tfDiffResetRate.setText(strUnknown);
			tfDiffSize.setText("0");
		}
	}

	/**
	 * Returns the value of the descriptor bound to the given SDO index and field index in the
	 * selected sub type, or null when none matches; the stored value must already be a Double or
	 * the cast fails.
	 */
	private Double getSelectedDiffuserRealVal(int sdoIdx, int fieldIdx) 
	{
		for (FieldDescriptor field: ((NodeSubType) modelNodeSubType.getSelectedItem()).fieldsToWrite) {
			if(field.implementation.sdoIndex == sdoIdx && field.implementation.fieldIndex == fieldIdx)
			{
				return (Double) field.value;
			}
		}
		return null;
	}
	
	/**
	 * Same lookup, but parses the value's text, so a value of 12 gives 12 while 12.5 would make
	 * Integer.valueOf throw.
	 */
	private Integer getSelectedDiffuserIntegerVal(int sdoIdx, int fieldIdx) 
	{
		for (FieldDescriptor field: ((NodeSubType) modelNodeSubType.getSelectedItem()).fieldsToWrite) {
			if(field.implementation.sdoIndex == sdoIdx && field.implementation.fieldIndex == fieldIdx)
			{
				return Integer.valueOf(field.value.toString());
			}
		}
		return null;
	}
	
	/**
	 * Same lookup returning text; an absent descriptor gives -1 rather than null, so the Update
	 * handler never receives null here.
	 */
	private String getSelectedDiffuserStringVal(int sdoIdx, int fieldIdx) 
	{
		for (FieldDescriptor field: ((NodeSubType) modelNodeSubType.getSelectedItem()).fieldsToWrite) {
			if(field.implementation.sdoIndex == sdoIdx && field.implementation.fieldIndex == fieldIdx)
			{
				return String.valueOf(field.value.toString());
			}
		}
		return "-1";
	}
	

	
	
	/**
	 * Takes the neck size option for SDO 8 field 5 and the value for SDO 24 field 1 from the
	 * selected sub type. It then reads type and motor travel from the read-only fields, which must
	 * hold integer text once motor travel is not Unknown.
	 */
	public void btnUpdateActionPerformed(ActionEvent e) 
	{
		// 0 equals JOptionPane.OK_OPTION and YES_OPTION, so when no confirmation is asked the
		// writes go ahead; only a No answer (1) or a closed prompt (-1) stops them.
		int ret = 0;
		String e_SdoValue = getSelectedDiffuserStringVal(8, 5);
		Integer b_SdoValue = getSelectedDiffuserIntegerVal(24, 1);
		
		String motorTravelText = tfDiffMotorTravel.getText();
		
		// Motor travel still reading Unknown means no sub type has been chosen, so an information
		// message is shown and the dialog stays open.
		if (!motorTravelText.equalsIgnoreCase("Unknown")) 
		{
			
			int motorTravel = Integer.parseInt(tfDiffMotorTravel.getText());
			int typeID = Integer.parseInt(tfDiffType.getText());
			String nodeTypeName = (cbNodeType.getSelectedItem()).toString();
		
			// Type 0 is refused unless the node type name starts with MLM 12; ret is still 0
			// afterwards, so the dialog closes after this error as well.
			if(typeID == 0 && !nodeTypeName.startsWith("MLM 12")) 
			{
				JOptionPane.showMessageDialog(this, "Node Type is 0.  Not writing.", "Problem occurred.", JOptionPane.ERROR_MESSAGE);
			}
			else
			{// Prompt an warning message prior to allowing changing of diffuser type
				
				// Example: a neck size option of Unknown with type 2 asks for confirmation first;
				// type 3, or any other option text, skips the prompt.
				if (e_SdoValue.equals("Unknown") && ((typeID == 1) || (typeID == 2)))
				{
					ret = JOptionPane.showConfirmDialog(mlmFrame, Messages.getString("ChangeDiffuserType.18"), //$NON-NLS-1$
							Messages.getString("ChangeDiffuserType.19"),JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
				}
			 
				if (ret == JOptionPane.OK_OPTION) 
				{
					ProgressDialog.show("BulkSdoSender", mlmFrame,
							Messages.getString("ChangeDiffuserType.20"), Messages.getString("ChangeDiffuserType.21"));
					
					for (int i=0; i < diffuserNodes.size(); i++) {
						
						// Each node gets its own request built on its own SDO 8, so the values set
						// below go into that node's request.
						SdoRequest requestE = new SdoRequest(diffuserNodes.get(i).getSdoList().getSdoByIndex(8), true, true);
						
						SdoRequest requestB = null;
						// SDO 24 is optional; nodes without it get only the SDO 8 write.
						Sdo bSdo = diffuserNodes.get(i).getSdoList().getSdoByIndex(24);
						if (bSdo != null) {
							requestB = new SdoRequest(bSdo, true, true);
						}
						
						// Request fields are numbered from 1, hence d + 1. Positions 1 to 5 carry
						// type, travel, gain, reset rate and the neck size option, and any further
						// fields are left as built.
						for (int d=0; d < requestE.getFieldCount(); d++)
						{
							DataField field = requestE.getFieldByIndex(d + 1);
							switch(d)
							{
								case 0: //Type
									field.getData().sextValue(typeID +"");
									break;
								case 1: //Travel
									field.getData().sextValue(motorTravel +"");
									break;
								case 2: //Gain
									int gain = getGain();
									field.getData().sextValue(gain + "");
									break;
								case 3: //Reset Rate
									int resetRate = getResetRate();
									field.getData().sextValue(resetRate + "");
									break;
								case 4: //Neck size option
									// The neck size field is cast to BitData and set from option
									// text rather than a number, so that field must be a bit field
									// in SDO 8.
									BitData ebyte = (BitData)field.getData();
									ebyte.sextValueWithOptionValue(e_SdoValue + "");
									break;
								default:
									break;
							}
						}
						
						// Puts the sub type's SDO 24 value into field 1; a null value leaves the
						// field as built.
						if (requestB != null) {
							sextSdoIntValues(requestB, b_SdoValue, 1);
						}
		
						diffuserNodes.get(i).requestSdoRequest(NetworkRequestType.Write, AddrType.Single,requestE);
						
						// The second write is sent only when the sub type defines a value for SDO
						// 24 field 1 and the node has that SDO.
						if (b_SdoValue != null && requestB != null) {
							diffuserNodes.get(i).requestSdoRequest(NetworkRequestType.Write, AddrType.Single,requestB);
						}
					}
				}
			}
			
			// The dialog closes only when the writes were not declined at the prompt.
			if (ret == JOptionPane.OK_OPTION) {
				dispose();
			}
		} 
		else 
		{
			JOptionPane.showMessageDialog(this, Messages.getString("ChangeDiffuserType.27"), //$NON-NLS-1$
					Messages.getString("ChangeDiffuserType.28") + ": " + Messages.getString("ChangeDiffuserType.30"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	protected void btnCancelActionPerformed(ActionEvent e) 
	{
		dispose();
	}
	
	/**
	 * Converts a flow value with the scale of the enabled Flow unit scaler, using 1.0 when none is
	 * set; for example, 10.0 with scale 0.5 gives 5.0, and null input returns null.
	 */
	private Double getCalculatedFlowScale(Double value) 
	{
		if (value != null) {
			Double dataTypeScale = SdoHelper.getMlmDataDescription().dataConversions.getEnabledUnitScalerCaseScale("Flow");
			if (dataTypeScale == null) dataTypeScale = 1.0;
			return value * dataTypeScale;
		}
		return null;
	}
	
	/**
	 * Sets only the field at position targetFieldPos, counted from 1. A null value, or a position
	 * outside 1 to getFieldCount(), leaves the request unchanged. For example, position 1 maps to
	 * loop index 0 and field index 1.
	 */
	private void sextSdoRealValues(SdoRequest sdoRequest, Double realValue, int targetFieldPos) 
	{
		int targetFieldIdx = targetFieldPos - 1;
		for (int i=0; i < sdoRequest.getFieldCount(); i++)
		{
			DataField field = sdoRequest.getFieldByIndex(i + 1);
			if (targetFieldIdx == i && realValue != null) 
			{
				field.getData().sextValue(realValue + "");
			}
		}
	}
	
	/**
	 * Integer form of the same walk; the Update handler uses it to put the SDO 24 value into field
	 * 1.
	 */
	private void sextSdoIntValues(SdoRequest sdoRequest, Integer intValue, int targetFieldPos) 
	{
		int targetFieldIdx = targetFieldPos - 1;
		for (int i=0; i < sdoRequest.getFieldCount(); i++)
		{
			DataField field = sdoRequest.getFieldByIndex(i + 1);
			if (targetFieldIdx == i && intValue != null) {
				field.getData().sextValue(intValue + "");
			}
		}
	}
	
	/**
	 * Parses whole numbers directly. Other text is parsed as a double and truncated toward zero,
	 * so 2.7 gives 2 and -1.5 gives -1. Text that is neither, such as Unknown, throws
	 * NumberFormatException.
	 */
	private int getResetRate() 
	{
		if (isInteger(tfDiffResetRate.getText(), 10)) 
		{
			return Integer.parseInt(tfDiffResetRate.getText());
		}
		else
		{
			return (int)Double.parseDouble(tfDiffResetRate.getText());
		}
			
	}
	
	/**
	 * Same parsing rule as getResetRate, applied to the gain field.
	 */
	private int getGain() 
	{
		if (isInteger(tfDiffGain.getText(), 10)) 
		{
			return Integer.parseInt(tfDiffGain.getText());
		}
		else
		{
			return (int)Double.parseDouble(tfDiffGain.getText());
		}
			
	}
	
	/**
	 * Shared workspace instance; the constructor reads its supported diffuser type list.
	 */
	private Workspace getWorkspace() 
	{
		return Workspace.workspace;
	}
	
	/**
	 * Replaces the neck size model with a new one holding Unknown first, then the node type's sub
	 * types, and stores it for the value lookups. Selecting index 0 fires the neck size listener,
	 * so the read-only fields reset to Unknown until a real neck size is picked.
	 */
	protected void selectedNodeType(NodeType selectedNodeType) 
	{
		
		modelNodeSubType = new DefaultComboBoxModel<NodeSubType>();

		// Add Unknown
		ArrayList<NodeSubType> subTypes = selectedNodeType.subTypes;
		NodeSubType unknownType = new NodeSubType("Unknown");
		modelNodeSubType.addElement(unknownType);
		
		for (NodeSubType subType : subTypes) 
		{
			modelNodeSubType.addElement(subType);
		}
		
		
		cbDiffNecksize.setModel(modelNodeSubType);
		cbDiffNecksize.setSelectedIndex(0);
		// Both controls stay disabled while the Unknown node type at index 0 is selected; the
		// index is read from the combo, so this reflects whatever selection it holds at the time
		// of the call.
		cbDiffNecksize.setEnabled(cbNodeType.getSelectedIndex() != 0);
		btnUpdate.setEnabled(cbNodeType.getSelectedIndex() != 0);

	}
	
	/**
	 * Checks whether the string consists only of digits in the given radix,
	 * optionally preceded by a single minus sign.
	 */
	public static boolean isInteger(String s, int radix) 
	{
	    // Empty text is not an integer, and a lone minus sign fails too. Examples: -12 gives true,
	    // while 1.5 gives false because the dot is not a digit, which sends getGain to its double
	    // parse.
	    if(s.isEmpty()) return false;
	    for(int i = 0; i < s.length(); i++) {
	        if(i == 0 && s.charAt(i) == '-') {
	            if(s.length() == 1) return false;
	            else continue;
	        }
	        if(Character.digit(s.charAt(i),radix) < 0) return false;
	    }
	    return true;
	}
	
}
