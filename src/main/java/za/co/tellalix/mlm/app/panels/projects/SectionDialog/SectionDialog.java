/*
 * Modal Swing dialog that edits one Section's name, background image, border thickness,
 * connectable-or-subsections choice and master controller address. The constructor builds a
 * GridBag form and routes every listener to a handler method, then initialize fills the connection
 * type list, copies the section into the widgets and installs the thickness spinner model. Edits
 * stay in the widgets until OK: btnOkActionPerformed checks the name and address, copies a freshly
 * browsed image into the project zip, and only then writes the values back into the same Section
 * object and sets dialogResult. Cancel and window closing leave the section fields untouched;
 * closing the window on an added section removes it from the project by name. The browse handler
 * and the OK handler share the didBrowseAndIsValidBackground flag and the workspace's last browsed
 * image directory.
 */
package za.co.tellalix.mlm.app.panels.projects.SectionDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.mlm.app.services.Project;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.Ref;

/**
 * Hidden rather than disposed on OK and Cancel, so a caller can read dialogResult after the modal
 * setVisible(true) call returns.
 */
public class SectionDialog extends JDialog{
	/**
	 * Prefix joined to one of the two example addresses below to form the grey hint text, as
	 * strExample + strIpAddressExample.
	 */
	private final static String strExample = Messages.getString("SectionDialog.0"); //$NON-NLS-1$
	/**
	 * The USB example is shown by default and whenever USB is selected; the IP example is shown
	 * for any type other than USB and MSTP.
	 */
	private final static String strUsbAddressExample = "11100074"; //$NON-NLS-1$
	private final static String strIpAddressExample = "192.168.0.1"; //$NON-NLS-1$
	private static LharLogger logger = new LharLogger(SectionDialog.class);

	private final JPanel contentPanel = new JPanel();
	private JLabel lblName;
	private JTextField tfName;
	private JLabel lblBackgroundImage;
	private JTextField tfBgImage;
	private JLabel lblConnectionType;
	private JLabel lblConnectable;
	private JComboBox<String> cbConnectionTypes;
	private JLabel lblAddress;
	private JTextField tfAddress;
	private JLabel lblPort;
	private JTextField tfPort;
	private Section section;
	private JLabel lblNameValidation;
	private Component parent;
	private boolean didAdd;
	/**
	 * Starts as CANCEL_OPTION, so any way of leaving the dialog other than a successful OK reads
	 * as a cancel; only btnOkActionPerformed sets OK_OPTION.
	 */
	public int dialogResult = JOptionPane.CANCEL_OPTION;
	private JLabel tfIpValidation;
	private JRadioButton rbConnectable;
	private JRadioButton rbContainssubsections;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JLabel lblThickness;
	private JSpinner spinnerThickness;
	/**
	 * Set in initialize; when true the thickness controls are disabled and the duplicate-name
	 * message uses the alternate wording.
	 */
	private boolean isTopSection;
	private JLabel lblAddressExample;
	private JLabel lblSectionIcon;
	private JPanel panel;
	private JPanel panel_1;
	private JLabel lblSectionFloor;
	/**
	 * Sibling sections passed to Section.containsSectionWithName to detect a clashing name.
	 */
	private ArrayList<Section> parentSections;
	private JLabel lblPleaseNoteMlm;
	private JLabel lblPleaseNote;
	/**
	 * Set to true only when a browsed image passes the pixel limit; OK copies an image into the
	 * project zip only while this is true.
	 */
	private boolean didBrowseAndIsValidBackground = false;
	private JButton btnBrowse;
	private JButton btnClear;

	/**
	 * Edit Section Dialog
	 * @param parentFrame
	 * @param parentSections
	 * @param section
	 * @param didAdd
	 * @param isTopSection
	 */
	public SectionDialog(JFrame parentFrame, ArrayList<Section> parentSections, Section section, boolean didAdd, boolean isTopSection) {
		// The true argument makes the dialog modal to parentFrame.
		super(parentFrame, true);
		this.parentSections = parentSections;

		// Closing from the title bar runs thisWindowClosing, which can remove a newly added
		// section; the Cancel button does not pass through here.
		this.addWindowListener (new WindowAdapter(){
			public void windowClosing (WindowEvent e){
				thisWindowClosing(e);
			}
		});

		// didAdd selects between the two title texts for editing an existing section and adding a
		// new one.
		if (!didAdd) {
			setTitle(Messages.getString("SectionDialog.3")); //$NON-NLS-1$		
		}else{			
			setTitle(Messages.getString("SectionDialog.4")); //$NON-NLS-1$
		}
		setBounds(100, 100, 808, 326);
		getContentPane().setLayout(new BorderLayout());
		// The form sits at NORTH and the OK/Cancel row at SOUTH, so extra dialog height does not
		// stretch the form.
		getContentPane().add(contentPanel, BorderLayout.NORTH);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		// Seven columns (gridx 0 to 6) and eight rows (gridy 0 to 7) match the cells used below;
		// columns 2, 4 and 5 and rows 1 and 3 receive any spare space.
		gbl_contentPanel.columnWidths = new int[]{30, 50, 50, 50, 0, 58, 0};
		gbl_contentPanel.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 30};
		gbl_contentPanel.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, 1.0, 1.0, 0.0};
		gbl_contentPanel.rowWeights = new double[]{0.0, 1.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0};
		contentPanel.setLayout(gbl_contentPanel);
		{
			lblPleaseNote = new JLabel(Messages.getString("SectionDialog.lblPleaseNote.text")); //$NON-NLS-1$
			lblPleaseNote.setFont(new Font("Dialog", Font.BOLD, 14));
			GridBagConstraints gbc_lblPleaseNote = new GridBagConstraints();
			gbc_lblPleaseNote.anchor = GridBagConstraints.EAST;
			gbc_lblPleaseNote.insets = new Insets(5, 0, 5, 5);
			gbc_lblPleaseNote.gridx = 0;
			gbc_lblPleaseNote.gridy = 0;
			contentPanel.add(lblPleaseNote, gbc_lblPleaseNote);
		}
		
		{
			lblPleaseNoteMlm = new JLabel(Messages.getString("SectionDialog.lblPleaseNoteMlm.text")); //$NON-NLS-1$
			lblPleaseNoteMlm.setFont(new Font("Dialog", Font.BOLD, 14));
			GridBagConstraints gbc_lblPleaseNoteMlm = new GridBagConstraints();
			gbc_lblPleaseNoteMlm.anchor = GridBagConstraints.WEST;
			gbc_lblPleaseNoteMlm.gridwidth = 4;
			gbc_lblPleaseNoteMlm.insets = new Insets(5, 0, 5, 5);
			gbc_lblPleaseNoteMlm.gridx = 1;
			gbc_lblPleaseNoteMlm.gridy = 0;
			contentPanel.add(lblPleaseNoteMlm, gbc_lblPleaseNoteMlm);
		}
		{
			lblName = new JLabel(Messages.getString("SectionDialog.lblName.text")); //$NON-NLS-1$
			GridBagConstraints gbc_lblName = new GridBagConstraints();
			gbc_lblName.anchor = GridBagConstraints.EAST;
			gbc_lblName.insets = new Insets(0, 0, 5, 5);
			gbc_lblName.gridx = 0;
			gbc_lblName.gridy = 1;
			contentPanel.add(lblName, gbc_lblName);
			lblName.setHorizontalAlignment(SwingConstants.TRAILING);
		}
		{
			tfName = new JTextField();
			tfName.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent arg0) {
					tfNameKeyReleased(arg0);
				}
			});
			GridBagConstraints gbc_txtName = new GridBagConstraints();
			gbc_txtName.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtName.gridwidth = 3;
			gbc_txtName.insets = new Insets(0, 0, 5, 5);
			gbc_txtName.gridx = 1;
			gbc_txtName.gridy = 1;
			contentPanel.add(tfName, gbc_txtName);
			tfName.setColumns(20);
		}
		{
			// Red text label beside the name; doUniqueSectionNameCheck clears it when the name is
			// not a duplicate.
			lblNameValidation = new JLabel(""); //$NON-NLS-1$
			lblNameValidation.setForeground(Color.RED);
			lblNameValidation.setHorizontalAlignment(SwingConstants.LEFT);
			GridBagConstraints gbc_lblNameValidation = new GridBagConstraints();
			gbc_lblNameValidation.insets = new Insets(0, 0, 5, 5);
			gbc_lblNameValidation.gridx = 4;
			gbc_lblNameValidation.gridy = 1;
			contentPanel.add(lblNameValidation, gbc_lblNameValidation);
		}
		{
			// Clear calls btnRemoveActionPerformed, which empties the image name; OK then stores
			// an empty image name on the section.
			btnClear = new JButton(Messages.getString("SectionDialog.btnClear.text")); //$NON-NLS-1$
			btnClear.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnRemoveActionPerformed(e);
				}
			});
			GridBagConstraints gbc_btnClear = new GridBagConstraints();
			gbc_btnClear.insets = new Insets(0, 0, 5, 5);
			gbc_btnClear.gridx = 6;
			gbc_btnClear.gridy = 2;
			contentPanel.add(btnClear, gbc_btnClear);
			{
				// Declared inside the Clear block but placed on its own at column 4 of the image
				// row.
				btnBrowse = new JButton(Messages.getString("SectionDialog.btnBrowse.text")); //$NON-NLS-1$
				btnBrowse.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						btnBrowseActionPerformed(e);
					}
				});
				GridBagConstraints gbc_btnBrowse = new GridBagConstraints();
				gbc_btnBrowse.insets = new Insets(0, 0, 5, 0);
				gbc_btnBrowse.gridx = 4;
				gbc_btnBrowse.gridy = 2;
				contentPanel.add(btnBrowse, gbc_btnBrowse);
			}
		}
		{
			// Holds the floor icon and the subsections radio with zero gaps so the icon sits
			// directly against its button; placed in row 4 beside the connectable panel.
			panel_1 = new JPanel();
			FlowLayout flowLayout_1 = (FlowLayout) panel_1.getLayout();
			flowLayout_1.setVgap(0);
			flowLayout_1.setHgap(0);
			GridBagConstraints gbc_panel_1 = new GridBagConstraints();
			gbc_panel_1.insets = new Insets(0, 0, 5, 5);
			gbc_panel_1.fill = GridBagConstraints.BOTH;
			gbc_panel_1.gridx = 2;
			gbc_panel_1.gridy = 4;
			contentPanel.add(panel_1, gbc_panel_1);
			{
				lblSectionFloor = new JLabel(""); //$NON-NLS-1$
				lblSectionFloor.setIcon(Workspace.iconSectionFloor);
				lblSectionFloor.setPreferredSize(new Dimension(16, 16));
				panel_1.add(lblSectionFloor);
			}
			{
				rbContainssubsections = new JRadioButton(Messages.getString("SectionDialog.rbContainssubsections.text")); //$NON-NLS-1$
				panel_1.add(rbContainssubsections);
				rbContainssubsections.setToolTipText(Messages.getString("SectionDialog.rbContainssubsections.toolTipText")); //$NON-NLS-1$
				rbContainssubsections.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						rbContainssubsectionsActionPerformed(e);
					}
				});
				// Both radios share buttonGroup, so selecting one deselects the other and exactly
				// one stays selected.
				buttonGroup.add(rbContainssubsections);
			}
		}
		{
			lblBackgroundImage = new JLabel(Messages.getString("SectionDialog.lblBackgroundImage.text")); //$NON-NLS-1$
			GridBagConstraints gbc_lblBackgroundImage = new GridBagConstraints();
			gbc_lblBackgroundImage.anchor = GridBagConstraints.EAST;
			gbc_lblBackgroundImage.insets = new Insets(0, 0, 5, 5);
			gbc_lblBackgroundImage.gridx = 0;
			gbc_lblBackgroundImage.gridy = 2;
			contentPanel.add(lblBackgroundImage, gbc_lblBackgroundImage);
		}
		{
			tfBgImage = new JTextField();
			GridBagConstraints gbc_txtBgImage = new GridBagConstraints();
			gbc_txtBgImage.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtBgImage.gridwidth = 3;
			gbc_txtBgImage.weightx = 0.5;
			gbc_txtBgImage.insets = new Insets(0, 0, 5, 5);
			gbc_txtBgImage.gridx = 1;
			gbc_txtBgImage.gridy = 2;
			contentPanel.add(tfBgImage, gbc_txtBgImage);
			tfBgImage.setColumns(10);
			// Disabled so the image name changes only through Browse or Clear.
			tfBgImage.setEnabled(false);
		}
		{
			lblThickness = new JLabel(Messages.getString("SectionDialog.lblThickness.text")); //$NON-NLS-1$
			lblThickness.setToolTipText(Messages.getString("SectionDialog.lblThickness.toolTipText")); //$NON-NLS-1$
			GridBagConstraints gbc_lblThickness = new GridBagConstraints();
			gbc_lblThickness.anchor = GridBagConstraints.EAST;
			gbc_lblThickness.insets = new Insets(0, 0, 5, 5);
			gbc_lblThickness.gridx = 0;
			gbc_lblThickness.gridy = 3;
			contentPanel.add(lblThickness, gbc_lblThickness);
		}
		{
			// The default model set here is replaced in initialize by a bounded 5 to 100 model.
			spinnerThickness = new JSpinner();
			spinnerThickness.setToolTipText(Messages.getString("SectionDialog.spinnerThickness.toolTipText")); //$NON-NLS-1$
			spinnerThickness.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					spinnerThicknessStateChanged(e);
				}
			});
			GridBagConstraints gbc_spinnerThickness = new GridBagConstraints();
			gbc_spinnerThickness.anchor = GridBagConstraints.WEST;
			gbc_spinnerThickness.insets = new Insets(0, 0, 5, 5);
			gbc_spinnerThickness.gridx = 1;
			gbc_spinnerThickness.gridy = 3;
			contentPanel.add(spinnerThickness, gbc_spinnerThickness);
		}
		{
			panel = new JPanel();
			FlowLayout flowLayout = (FlowLayout) panel.getLayout();
			flowLayout.setVgap(0);
			flowLayout.setHgap(0);
			GridBagConstraints gbc_panel = new GridBagConstraints();
			gbc_panel.insets = new Insets(0, 0, 5, 5);
			gbc_panel.fill = GridBagConstraints.BOTH;
			gbc_panel.gridx = 1;
			gbc_panel.gridy = 4;
			contentPanel.add(panel, gbc_panel);
			{
				lblSectionIcon = new JLabel(""); //$NON-NLS-1$
				lblSectionIcon.setPreferredSize(new Dimension(16, 16));
				lblSectionIcon.setIcon(Workspace.iconSectionConnectable);
				panel.add(lblSectionIcon);
			}
			
			// Selected by default; populateDialog later sets both radios from section.connectable.
			rbConnectable = new JRadioButton(Messages.getString("SectionDialog.rbConnectable.text")); //$NON-NLS-1$
			panel.add(rbConnectable);
			rbConnectable.setToolTipText(Messages.getString("SectionDialog.rbConnectable.toolTipText")); //$NON-NLS-1$
			rbConnectable.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					rbConnectableActionPerformed(e);
				}
			});
			buttonGroup.add(rbConnectable);
			rbConnectable.setSelected(true);
		}
		{
			lblConnectable = new JLabel(Messages.getString("SectionDialog.lblConnectable.text")); //$NON-NLS-1$
			lblConnectable.setToolTipText(Messages.getString("SectionDialog.lblConnectable.toolTipText")); //$NON-NLS-1$
			GridBagConstraints gbc_lblConnectable = new GridBagConstraints();
			gbc_lblConnectable.anchor = GridBagConstraints.EAST;
			gbc_lblConnectable.insets = new Insets(0, 0, 5, 5);
			gbc_lblConnectable.gridx = 0;
			gbc_lblConnectable.gridy = 4;
			contentPanel.add(lblConnectable, gbc_lblConnectable);
		}
		{
			lblConnectionType = new JLabel(Messages.getString("SectionDialog.lblConnectionType.text")); //$NON-NLS-1$
			GridBagConstraints gbc_lblConnectionType = new GridBagConstraints();
			gbc_lblConnectionType.anchor = GridBagConstraints.EAST;
			gbc_lblConnectionType.insets = new Insets(0, 0, 5, 5);
			gbc_lblConnectionType.gridx = 0;
			gbc_lblConnectionType.gridy = 5;
			contentPanel.add(lblConnectionType, gbc_lblConnectionType);
		}
		{
			// Items are added in initialize, not here; changing the selection runs
			// setAddressFields through the item listener.
			cbConnectionTypes = new JComboBox<String>();
			cbConnectionTypes.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent arg0) {
					cbConnectionTypesFocusGained(arg0);
				}
			});
			cbConnectionTypes.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent arg0) {
					cbConnectionTypesItemStateChanged(arg0);
				}
			});
			GridBagConstraints gbc_cbTFA = new GridBagConstraints();
			gbc_cbTFA.anchor = GridBagConstraints.WEST;
			gbc_cbTFA.insets = new Insets(0, 0, 5, 5);
			gbc_cbTFA.gridx = 1;
			gbc_cbTFA.gridy = 5;
			contentPanel.add(cbConnectionTypes, gbc_cbTFA);
		}
		{
			lblAddress = new JLabel(Messages.getString("SectionDialog.lblAddress.text")); //$NON-NLS-1$
			GridBagConstraints gbc_lblTFA = new GridBagConstraints();
			gbc_lblTFA.anchor = GridBagConstraints.EAST;
			gbc_lblTFA.insets = new Insets(0, 0, 5, 5);
			gbc_lblTFA.gridx = 0;
			gbc_lblTFA.gridy = 6;
			contentPanel.add(lblAddress, gbc_lblTFA);
		}
		{
			tfAddress = new JTextField();
			tfAddress.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent arg0) {
					tfAddressKeyReleased(arg0);
				}
			});
			GridBagConstraints gbc_textTFA = new GridBagConstraints();
			gbc_textTFA.fill = GridBagConstraints.HORIZONTAL;
			gbc_textTFA.gridwidth = 2;
			gbc_textTFA.insets = new Insets(0, 0, 5, 5);
			gbc_textTFA.gridx = 1;
			gbc_textTFA.gridy = 6;
			contentPanel.add(tfAddress, gbc_textTFA);
			tfAddress.setColumns(15);
		}
		{
			// Red label in column 4 of the connection type row.
			tfIpValidation = new JLabel(""); //$NON-NLS-1$
			tfIpValidation.setHorizontalAlignment(SwingConstants.LEFT);
			tfIpValidation.setForeground(Color.RED);
			GridBagConstraints gbc_tfIpValidation = new GridBagConstraints();
			gbc_tfIpValidation.insets = new Insets(0, 0, 5, 5);
			gbc_tfIpValidation.gridx = 4;
			gbc_tfIpValidation.gridy = 5;
			contentPanel.add(tfIpValidation, gbc_tfIpValidation);
		}
		{
			// Starts with the USB example; setAddressFields rewrites it whenever the connection
			// type changes.
			lblAddressExample = new JLabel(strExample + strUsbAddressExample);
			lblAddressExample.setForeground(Color.GRAY);
			GridBagConstraints gbc_lblAddressExample = new GridBagConstraints();
			gbc_lblAddressExample.anchor = GridBagConstraints.WEST;
			gbc_lblAddressExample.insets = new Insets(0, 0, 5, 5);
			gbc_lblAddressExample.gridx = 3;
			gbc_lblAddressExample.gridy = 6;
			contentPanel.add(lblAddressExample, gbc_lblAddressExample);
		}
		{
			lblPort = new JLabel(Messages.getString("SectionDialog.lblPort.text")); //$NON-NLS-1$
			GridBagConstraints gbc_lblPort = new GridBagConstraints();
			gbc_lblPort.anchor = GridBagConstraints.EAST;
			gbc_lblPort.insets = new Insets(0, 0, 0, 5);
			gbc_lblPort.gridx = 0;
			gbc_lblPort.gridy = 7;
			contentPanel.add(lblPort, gbc_lblPort);
		}
		{
			tfPort = new JTextField();
			GridBagConstraints gbc_textTFAPort = new GridBagConstraints();
			gbc_textTFAPort.fill = GridBagConstraints.HORIZONTAL;
			gbc_textTFAPort.insets = new Insets(0, 0, 0, 5);
			gbc_textTFAPort.gridx = 1;
			gbc_textTFAPort.gridy = 7;
			contentPanel.add(tfPort, gbc_textTFAPort);
			tfPort.setColumns(5);
		}
		{
			JPanel buttonPane = new JPanel();
			FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT);
			flowLayout.setHgap(0);
			buttonPane.setLayout(flowLayout);
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				// Made the root pane's default button, so Enter in a text field triggers the OK
				// handler.
				JButton okButton = new JButton(Messages.getString("SectionDialog.okButton.text")); //$NON-NLS-1$
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						btnOkActionPerformed(e);
					}
				});
				okButton.setActionCommand(Messages.getString("SectionDialog.okButton.actionCommand")); //$NON-NLS-1$
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(Messages.getString("SectionDialog.cancelButton.text")); //$NON-NLS-1$
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						btnCancelActionPerformed(e);
					}
				});
				cancelButton.setActionCommand(Messages.getString("SectionDialog.cancelButton.actionCommand")); //$NON-NLS-1$
				buttonPane.add(cancelButton);
			}
		}
		// Runs last because it fills and reads the widgets created above.
		initialize(section, parentFrame, didAdd, isTopSection);
	}

	/**
	 * Set Section Dialog 
	 * @param section
	 * @param parent
	 * @param didAdd
	 * @param isTopSection
	 */
	public void initialize(Section section, JFrame parent, boolean didAdd, boolean isTopSection){
		// Stores the flags read later by the OK, closing and duplicate-check handlers before
		// setSection populates the form.
		this.didAdd = didAdd;
		this.parent = parent;
		this.isTopSection = isTopSection;

		// The loop reads indices 0 to 3 of the enum's declared order, so only the first four
		// constants can be offered and any later constant is never listed.
		ConnectionType ct[] = ConnectionType.values();	

		// Emptying the combo first lets initialize run again without listing the types twice.
		cbConnectionTypes.removeAllItems();
		
		// TCP is only offered when the workspace allows it.
		for (int i =	0; i < 4; i++){		
 			// TCP is added only when the workspace reports the option as available; every other
 			// constant in the first four is always added.
 			if ( ct[i] == ConnectionType.TCP ) {
				if ( Workspace.workspace.getIsTcpOptionAvailable() ){
					cbConnectionTypes.addItem(ct[i].name());
				}
			}else {
				cbConnectionTypes.addItem(ct[i].name());
			}
		}
		
		// Runs after the combo is filled so populateDialog can select the section's type by name;
		// a type name that is absent from the list, such as TCP while it is hidden, leaves the
		// current selection unchanged.
		setSection(section);
		setLocationRelativeTo(parent);

		
		// Can't yet make any edit after "connected", so...
		if ( section.isConnecting()){
			btnClear.setEnabled(false);
			btnBrowse.setEnabled(false);
			tfName.setEnabled(false);
			tfBgImage.setEnabled(false);
			spinnerThickness.setEnabled(false);
			rbConnectable.setEnabled(false);
			rbContainssubsections.setEnabled(false);
			cbConnectionTypes.setEnabled(false);
			tfAddress.setEnabled(false);
			tfPort.setEnabled(false);
			
			this.setTitle(this.getTitle()+Messages.getString("SectionDialog.7"));
			
		}
		
		// Built from the section's current thickness with range 5 to 100 and step 5;
		// SpinnerNumberModel throws IllegalArgumentException if that value lies outside 5 to 100.
		SpinnerNumberModel model = new SpinnerNumberModel(section.graphBorderThickness, 5, 100, 5);
		spinnerThickness.setModel(model);
	}

	/**
	 * Matches the combo text against enum names; any unmatched text yields DEFAULT, for example
	 * "UDP" gives UDP and "" gives DEFAULT.
	 */
	private ConnectionType convertStringToEnumConType(String conTypeString){
		if (conTypeString.equals(ConnectionType.USB.name())){
			return ConnectionType.USB;
		}else if (conTypeString.equals(ConnectionType.TCP.name())){
			return ConnectionType.TCP;
		}else if (conTypeString.equals(ConnectionType.UDP.name())){
			return ConnectionType.UDP;
		}else if (conTypeString.equals(ConnectionType.MSTP.name())){
			return ConnectionType.MSTP;
		}else{
			return ConnectionType.DEFAULT;
		}
	}

	/**
	 * Keeps the caller's Section object itself; OK writes straight into it, so the caller sees the
	 * changes without any copy being made.
	 */
	public void setSection(Section section){
		this.section = section;
		populateDialog(section);
	}
	/**
	 * isActive is the connectable state; it enables the type combo and address field before the
	 * selected type narrows which fields stay usable.
	 */
	private void setAddressFields(boolean isActive) {
		
		cbConnectionTypes.setEnabled(isActive);
		tfAddress.setEnabled(isActive);
		
		// getSelectedItem() must be non-null here, which holds once initialize has added at least
		// one type.
		ConnectionType cT = convertStringToEnumConType(cbConnectionTypes.getSelectedItem().toString());
		// USB never uses a port, so the port stays disabled even for a connectable section.
		if (cT == ConnectionType.USB) {
			tfPort.setEnabled(false);
			lblAddressExample.setText(strExample + strUsbAddressExample);
			
			// An address equal to the workspace subnet setting is emptied when switching to USB or
			// MSTP; any other text is kept.
			if ( tfAddress.getText().equals(Workspace.workspace.otherSettings.getIpSubnet())){
				tfAddress.setText("");
			}
			
		} else if (cT == ConnectionType.MSTP) {
			tfPort.setEnabled(false);
			lblAddressExample.setText("");
			
			if ( tfAddress.getText().equals(Workspace.workspace.otherSettings.getIpSubnet())){
				tfAddress.setText("");
			}
			
			// MSTP disables the address field as well, overriding the isActive value set above.
			tfAddress.setEnabled(false);
			
		} else {
			// TCP, UDP and DEFAULT enable the port only for a connectable section and show the IP
			// example.
			tfPort.setEnabled(isActive);
			lblAddressExample.setText(strExample + strIpAddressExample);
		}
	}

	private void populateDialog(Section section){
		tfName.setText(section.getName());
		// Selecting the whole name means the first keystroke replaces it.
		tfName.selectAll();

		
		String strImageFileName = section.gextImageFileName();
		tfBgImage.setText(strImageFileName);
		// Clear is enabled only when the section already has a non-null, non-empty image name.
		btnClear.setEnabled(!(strImageFileName == null || strImageFileName.equals("")));
		
		spinnerThickness.setValue(section.graphBorderThickness);
		// A top section keeps its thickness; both the label and the spinner are greyed out.
		lblThickness.setEnabled(!isTopSection);
		spinnerThickness.setEnabled(!isTopSection);
		rbConnectable.setSelected(section.connectable);
		rbContainssubsections.setSelected(!section.connectable);
		// Selects by enum name, which matches the strings added in initialize.
		cbConnectionTypes.setSelectedItem(section.masterControllerAddress.connectionType.name());
		tfAddress.setText(section.masterControllerAddress.getAddress());
		// Appending "" turns the port value into a String for the text field.
		tfPort.setText( section.masterControllerAddress.getPortStr() + "");
		
		// Must run after the combo and address are set, because it reads both and may clear the
		// address.
		setAddressFields(section.connectable);
		
		// When the section disallows the choice, both radios are locked at the values set just
		// above.
		if ( !section.connectableEnabled ){
			rbConnectable.setEnabled(false);
			rbContainssubsections.setEnabled(false);
		}
		
		// Runs while the form is being filled, so a clashing stored name can show its message
		// before the dialog appears.
		doUniqueSectionNameCheck();
		
	}

	/**
	 *  Returns the background image name relative to the project directory when the
	 *  image lies inside it; otherwise returns the text of tfBgImage unchanged.
	 */
	private String getImageFilePath() {
		// Stays empty only if the branches below assign nothing; each branch replaces it.
		String strReturnVal = "";

		// Determine if the project filename is in the same directory as this background image file.

		File fileBgh = new File(tfBgImage.getText());

		String strProjFullFileName = Workspace.workspace.lastProjectFullFilename;

		boolean isBghFileNameInProjectPath = LharFile.isFullFileName1In2(strProjFullFileName, fileBgh.getAbsolutePath());

		if (isBghFileNameInProjectPath == false) {
			strReturnVal = tfBgImage.getText();
		} else {
			// The project file's parent directory is the base for the relative image name.
			File fileProjFileName = new File(strProjFullFileName);
			File fileProjFileNameDir = fileProjFileName.getParentFile();
			String strImageFileRelativeName = LharFile.getRelativeFileName(fileProjFileNameDir, fileBgh);
			strReturnVal = strImageFileRelativeName;
		}

		return strReturnVal;
	}
	
	/**
	 * Returns true and shows a message only for a non-empty name that containsSectionWithName
	 * reports as a clash; an empty name always returns false.
	 */
	private boolean doUniqueSectionNameCheck() {

		boolean returnVal = false; // Return true if there is a duplicate section
									// name.
		String strProposedSectionName = tfName.getText();
				
		// The section being edited is passed along with the proposed name, so the lookup can tell
		// it apart from the siblings.
		if (!strProposedSectionName.equals("") && Section.containsSectionWithName(parentSections, section, strProposedSectionName)) {
			returnVal = true;
			// Duplicate section name
			String childParentWord = Messages.getString("SectionDialog.51"); //$NON-NLS-1$
			if (isTopSection)
				childParentWord = Messages.getString("SectionDialog.52"); //$NON-NLS-1$

			// The format fills %s with the parent/child word and '%s' with the proposed name,
			// joined by CRLF to the closing message text.
			JOptionPane.showMessageDialog(this, String.format(Messages.getString("SectionDialog.53") + "%s '%s'!\r\n" + Messages.getString("SectionDialog.55"), childParentWord, strProposedSectionName)); //$NON-NLS-3$ //$NON-NLS-4$
		} else {
			// Only this branch touches lblNameValidation; the duplicate branch reports through the
			// message box instead.
			lblNameValidation.setText("");
		}
		return returnVal;
	}

	protected void tfNameKeyReleased(KeyEvent arg0) {
	}

	/**
	 * The checks run in order: duplicate name, empty name, illegal file-name characters, then the
	 * address for a connectable section; the first failure shows a message and leaves the section
	 * and dialogResult untouched.
	 */
	protected void btnOkActionPerformed(ActionEvent e) {
		
		if ( doUniqueSectionNameCheck()){
			return;
		}
		
		boolean continueSave = true;

		// rError receives the reason text from isValidFileName, and that text becomes the message
		// body on failure.
		Ref rError = new Ref(null);
		if (tfName.getText().equals("")){
			JOptionPane.showMessageDialog(parent,Messages.getString("SectionDialog.1"),Messages.getString("SectionDialog.15"), JOptionPane.INFORMATION_MESSAGE);
		} else if (!tfName.getText().equals("") && Section.containsSectionWithName(parentSections, section, tfName.getText())){
			JOptionPane.showMessageDialog(parent, Messages.getString("SectionDialog.17"), Messages.getString("SectionDialog.18"), JOptionPane.INFORMATION_MESSAGE);
		} else if (!LharFile.isValidFileName(tfName.getText(), rError, new char[0])){
			JOptionPane.showMessageDialog(parent, rError.get(), Messages.getString("SectionDialog.18"), JOptionPane.INFORMATION_MESSAGE);
		}else {
		
		ConnectionType ct = convertStringToEnumConType(cbConnectionTypes.getSelectedItem().toString());
		// Built from the raw field text; its validity is checked only when Connectable is
		// selected, so a subsection may keep an incomplete address.
		DeviceAddress da = new DeviceAddress(ct,  tfAddress.getText(), tfPort.getText());
		
		if (rbConnectable.isSelected() && !da.isValid()){
			JOptionPane.showMessageDialog(parent, Messages.getString("SectionDialog.19"), Messages.getString("SectionDialog.20"), JOptionPane.INFORMATION_MESSAGE);
		}else {
			if (!LharFile.isValidFileName(tfName.getText(), new Ref(null), new char[0])) {
				JOptionPane.showMessageDialog(getOwner(), Messages.getString("SectionDialog.21") + "\r\n" + Messages.getString("SectionDialog.23")+ LharFile.getIllegalChars(new char[0]), Messages.getString("SectionDialog.24"), JOptionPane.INFORMATION_MESSAGE);
			} else {

				// The name is written only after the image step, once continueSave stays true.

				getImageFilePath();
				
				// An empty image field skips the copy step and clears the section's image name in
				// the else branch.
				if (!tfBgImage.getText().equals("") ){

					// Only a freshly browsed, valid image is copied into the project zip.
					if ( didBrowseAndIsValidBackground ){
					
						// The full path is the last browsed directory, a separator and the stored
						// file name; for example "plan.png" browsed from dir D gives D/plan.png
						// and zip entry "FloorPlanBackgrounds/plan.png".
						String strDirImageFullFileName = Workspace.workspace.gextLastImageBrowsedDirectory();
						String strImageFullFileName = strDirImageFullFileName + LharSystemProperty.getSep() + tfBgImage.getText() ;
						
						File file = new File(strImageFullFileName);
						
						String zipEntryName=  "FloorPlanBackgrounds/" + tfBgImage.getText();
						  
						// Checks whether the zip already has an entry of that name, which decides
						// the outcome when the file on disk is missing.
						boolean didFind = Workspace.workspace.project.zip.getFilesBytes(zipEntryName) != null;
						
						// An existing file is copied into the zip folder and the section takes the
						// bare file name; a missing file aborts the save unless the zip already
						// holds the entry.
						if ( file.exists() ){
							Workspace.workspace.project.zip.copyFileTo(file.getAbsolutePath(), "FloorPlanBackgrounds");
							section.sextImageFileName(tfBgImage.getText());
						}else {
							if ( !didFind ) {
								JOptionPane.showMessageDialog(parent, Messages.getString("SectionDialog.27"), Messages.getString("SectionDialog.28"), JOptionPane.INFORMATION_MESSAGE);
								continueSave = false;
							} else {
			// Don't change any path and don't copy anything
								continueSave = true;
							}
						}
					}
				} else {
					// See btnRemoveActionPerformed(e)
					section.sextImageFileName("");
				}

				// All section fields are written only after every check passes, so a failed image
				// step leaves the section unchanged.
				if ( continueSave ){

				section.setName(tfName.getText());

				// The cast holds because initialize installs a SpinnerNumberModel, whose values
				// are Integers.
				section.graphBorderThickness = (Integer) spinnerThickness.getValue();

				section.connectable = rbConnectable.isSelected();

				section.masterControllerAddress.connectionType =ct;
				section.masterControllerAddress.sextAddress(tfAddress.getText());
				section.masterControllerAddress.setPortFromStr(tfPort.getText());

				// Set before hiding, so the caller sees OK as soon as the modal call returns.
				dialogResult = JOptionPane.OK_OPTION;
				setVisible(false);
				}
			}
		}
		}

	}
	
	private Project getProject(){
		return Workspace.workspace.project;
	}
	/**
	 * Hides without touching the section; unlike closing the window, this does not remove a newly
	 * added section.
	 */
	protected void btnCancelActionPerformed(ActionEvent e) {
		dialogResult = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}
	
	/**
	 * Chooses the image pixel limit from the application ini file: 16,000,000 when the file
	 * contains the text "-Xmx512M", otherwise 100,000,000; with no ini name it logs and returns
	 * -1.
	 */
	private int getMaxPixelsAllowed(){
		String strIniFullFileName = Workspace.gextMlmIniFullFileName();
		
		if ( strIniFullFileName != null ){
			boolean did32Bit = LharFile.utf8FileContainsText(strIniFullFileName, "-Xmx512M");
			return (did32Bit) ? 16000000 : 100000000;
		}else {
			logger.writeSevere("Not able to get Max Ram Size");
		}
		
		return -1;
	}
	protected void btnBrowseActionPerformed(ActionEvent e) {

		// Starts the chooser in the last browsed image directory, falling back to "" when that
		// directory no longer exists.
		String strBrowseDir = Workspace.workspace.gextLastImageBrowsedDirectory();
		File fDirOfFile = new File(strBrowseDir);

		if (!fDirOfFile.exists()) {
			strBrowseDir = "";
		}

		JFileChooser jfc = new JFileChooser();
		
		// The filter label reads "Image files [*.jpg, *.jpeg, *.gif, *.png]" and accepts only
		// those extensions.
		final String[] imageTypes = new String[] { "jpg", "jpeg", "gif", "png" };

		StringBuilder sb = new StringBuilder();
		for (String ext : imageTypes) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append("*.").append(ext);
		}
		String filterName = String.format("Image files [%s]", sb.toString());
		jfc.setFileFilter(new FileNameExtensionFilter(
				filterName, imageTypes));
	
		// A failure while setting the start directory is logged and the chooser opens wherever it
		// defaults.
		try {
			jfc.setCurrentDirectory(new File(strBrowseDir));
		} catch (Exception ex) {
			logger.writeSevere(strBrowseDir, ex);
		}

		// Preselects the current image when a file of that name exists in the browse directory,
		// since the field holds only the bare name.
		if (!tfBgImage.getText().equals("")) {
			String strCurrentFileName = strBrowseDir + LharSystemProperty.getSep() + tfBgImage.getText();
			File fCurrImageFullFileName = new File(strCurrentFileName);
			if (fCurrImageFullFileName.exists()) {
				jfc.setSelectedFile(fCurrImageFullFileName);
			}
		}
		
		int returnValue = jfc.showOpenDialog(parent);

		if (returnValue == JFileChooser.APPROVE_OPTION) {
			File selectedFile = jfc.getSelectedFile();

			Dimension imageSize = LharFile.getImageFileSize(selectedFile);
			// Held as a long so large images do not overflow int; for example 20000 x 20000 gives
			// 400,000,000.
			long totalPixels = (long)(imageSize.getWidth()* imageSize.getHeight());
			int maxPixelsAllowed = getMaxPixelsAllowed();
			
			String sentence = "\r\n" + Messages.getString("SectionDialog.8") + "(RAM).";
			
			// For example a 5000 x 4000 image, 20,000,000 pixels, is rejected under the 16,000,000
			// limit but accepted under 100,000,000; on rejection the field keeps its old name.
			if ( totalPixels > maxPixelsAllowed ){
				JOptionPane.showMessageDialog(this, String.format(Messages.getString("SectionDialog.41") + "%,8d " + Messages.getString("SectionDialog.43"),maxPixelsAllowed)
						+ String.format("\r\n" + Messages.getString("SectionDialog.45") + " %dx%d=%,8d " + Messages.getString("SectionDialog.47"),(int)imageSize.getWidth(),(int)imageSize.getHeight(), totalPixels)
						+ "\r\n" + Messages.getString("SectionDialog.49") + sentence);
				didBrowseAndIsValidBackground = false;
			}else {
				// The directory is saved in the workspace because OK rebuilds the full path from
				// it and the bare name.
				String strDirOfImageFullFileName = selectedFile.getParentFile().getAbsolutePath();
				Workspace.workspace.sextLastImageBrowsedDirectory(strDirOfImageFullFileName);
	
				// Only the file name is stored, and the flag is set so OK will copy this file into
				// the zip.
				tfBgImage.setText(selectedFile.getName());
				didBrowseAndIsValidBackground = true;
				this.btnClear.setEnabled(true);
			}
		}

	}
	protected void cbConnectionTypesFocusGained(FocusEvent arg0) {
		int xyz=5;
	}
	/**
	 * Passes the current connectable state so changing the type keeps the fields' enabled state in
	 * line with the radios.
	 */
	protected void cbConnectionTypesItemStateChanged(ItemEvent arg0) {
		// Only pass the active status so the unselected status is not changed.
		setAddressFields(rbConnectable.isSelected());
	}

	protected void tfAddressKeyReleased(KeyEvent arg0) {

		String strTxt = tfAddress.getText();
		if (strTxt.contains(" ")) {
			strTxt = strTxt.replace(" ", "");
			tfAddress.setText(strTxt);
		}

	}
	/**
	 * Re-applies the field rules whenever a radio is picked; with subsections selected the address
	 * and type fields are disabled.
	 */
	protected void rbContainssubsectionsActionPerformed(ActionEvent e) {
		// Only pass the active status so the unselected status is not changed.
		setAddressFields(rbConnectable.isSelected());
	}
	/**
	 * Removal uses the section's current name, which OK only changes after a successful save;
	 * dialogResult is set to CANCEL whether or not the section was added.
	 */
	protected void thisWindowClosing(WindowEvent e) {
		if (didAdd){
			getProject().removeSection(section.getName());
		}

		dialogResult = JOptionPane.CANCEL_OPTION;
	}
	protected void rbConnectableActionPerformed(ActionEvent e) {
		setAddressFields(rbConnectable.isSelected());
	}
	protected void spinnerThicknessStateChanged(ChangeEvent e) {
	}
	/**
	 * Empties only the field; the section's image name changes when OK later stores the empty
	 * value.
	 */
	protected void btnRemoveActionPerformed(ActionEvent e) {
		tfBgImage.setText("");
		btnClear.setEnabled(false);
	}
}
