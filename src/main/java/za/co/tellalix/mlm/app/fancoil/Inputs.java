/*
 * Builds one card of a Swing setup wizard that collects fan coil input settings in three groups: a
 * fall-back operating mode and fan speed, an occupied action input, and an auxiliary action input.
 * The constructor stacks seventeen rows into one grid, sets defaults through reset() and then runs
 * the operating-mode handlers once, so the enabled state matches the defaults. The getters turn
 * combo indices into ControlMode values and read either a percentage spinner or a three-speed
 * combo, depending on ControlSetup.isThreeSpeedFan(). activate() shows the matching fan speed
 * widgets, overwrites the speed values and re-applies the enable rules. Listeners keep two rules:
 * an operating mode of Off disables its fan speed row, and an unticked Enabled box disables the
 * rest of its section.
 */
package za.co.tellalix.mlm.app.fancoil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import za.co.tellalix.bacs.net.data.FanCoilPdo2;
import za.co.tellalix.bacs.net.data.FanCoilPdo2.ControlMode;
import za.co.tellalix.bacs.net.mlm.FanCoilWallStatNode;
import za.co.tellalix.mlm.app.LharHelpButton;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharComponent;
import za.co.tellalix.tools.LharPanel;

/**
 * Wizard card panel whose widgets hold all state; values are read back through the getters rather
 * than stored in separate fields.
 */
public class Inputs extends LharPanel {


	/**
	 * Root container with one column and seventeen rows; every row panel is added to it in the
	 * order it should appear on screen.
	 */
	private JPanel panel;

	private JPanel panelOccFanSpeed;
	/**
	 * Header row of the auxiliary section, holding lblHeatControl and its help button.
	 */
	private JPanel pHeat;

	private JPanel panelOccInputType;
	
	private JLabel lblOccNoNc;

	/**
	 * Occupied input type; index 0 is read as normally open, so the item order matters to
	 * isUnOccupiedInputNormallyOpen().
	 */
	private JComboBox cbOaiInputType;

	private JLabel lblOccUnOccFanSpeed;


	/**
	 * Holds the "Auxiliary Action Input:" heading text, whatever its name says.
	 */
	private JLabel lblHeatControl;
	private JPanel panelOccOperatingMode;
	private JLabel lblOccUnOccOppMode;

	/**
	 * Occupied section's operating mode; its selection also decides whether panelOccFanSpeed is
	 * enabled.
	 */
	private JComboBox cbOaiOppMode;
	/**
	 * Percentage fan speed for the occupied section, used when the fan is not three-speed.
	 */
	private JSpinner sOaiUnocFanSpeed;
	private JLabel lblOccFanSpeedPercent;
	private JPanel panelOccHeader;
	private JLabel lblOccHeader;
	private JPanel panelOccEntryDelay;


	private JPanel panelAuxInputType;
	private JLabel lblInputType;
	
	/**
	 * Auxiliary input type; index 0 is read as normally open by isAuxInputNormallyOpen().
	 */
	private JComboBox cbAaiInputType;

	private JPanel panelAuxOperatingMode;
	private JLabel lblAuxInactiveOperatingMode;

	/**
	 * Auxiliary operating mode; its selection also decides whether panelAuxFanSpeed is enabled.
	 */
	private JComboBox cbAaiOppMode;
	private JPanel panelAuxFanSpeed;
	private JLabel lblAuxInactiveFanSpeed;

	private JSpinner sAaiUnocFanSpeed;
	private JLabel lblAuxFanSpeedPercent;

	/**
	 * Shared setup card queried each time a fan speed is read and each time activate() runs, so a
	 * change made there takes effect on the next read.
	 */
	private ControlSetup controlSetup;
	/**
	 * Three-speed choice for the occupied section; the getter adds one to its index before
	 * indexing RelaysFanSpeed.values().
	 */
	private JComboBox cbOaiUnocFanSpeedEnum;
	/**
	 * Three-speed choice for the auxiliary section, indexed the same way as cbOaiUnocFanSpeedEnum.
	 */
	private JComboBox cbAaiUnocFanSpeedEnum;
	/**
	 * Wrapper around the occupied spinner and its percent label, so activate() can hide both
	 * together.
	 */
	private JPanel pUnoccFanSpeedPerc;
	/**
	 * Wrapper around the auxiliary spinner and its percent label, hidden as one unit in
	 * three-speed mode.
	 */
	private JPanel pAuxInFanSpeedPerc;
	private JPanel panelAuxEntryDelay;
	private JLabel lblOccEntryDelay;
	/**
	 * Occupied entry delay in seconds, returned by getUnoccupiedTriggerDelayInSeconds().
	 */
	private JSpinner sOaiTriggerDelay;
	private JLabel lblOccEntryDelaySeconds;
	private JLabel lblAuxInputDelay;
	
	/**
	 * Auxiliary entry delay in seconds, returned by getAuxInputTriggerDelayInSeconds().
	 */
	private JSpinner sAaiTriggerDelay;
	private JLabel lblAuxEntryDelaySeconds;
	private JPanel panelOccTimeout;
	private JLabel lblOccExitDelay;
	
	/**
	 * Occupied exit delay in seconds, returned by getUnoccupiedActionTimeoutInSeconds().
	 */
	private JSpinner sOaiActionTimeout;
	private JLabel lblOccExitDelaySeconds;
	private JPanel panelAuxActionTimeout;
	private JLabel lblExitDelay;
	
	/**
	 * Auxiliary exit delay in seconds, returned by getAuxInputActionTimeoutInSeconds().
	 */
	private JSpinner sAaiActionTimeout;
	private JLabel lblAuxExitDelaySeconds;
	private JPanel panelAuxInputTypeLabel;
	private JPanel panelAuxInputTypeValue;
	private JPanel panelAuxEntryDelayValue;
	private JPanel panelAuxEntryDelayLabel;
	private JPanel panelAuxActionTimeoutValue;
	private JPanel panelAuxActionTimeoutLabel;
	private JPanel panelAuxOperatingModeLabel;
	private JPanel panelAuxOperatingModeValue;
	private JPanel panelAuxFanSpeedValue;
	private JPanel panelAuxFanSpeedLabel;
	private JPanel panelOccInputTypeLabel;
	private JPanel panelOccInputTypeValue;
	private JPanel panelOccEntryDelayValue;
	private JPanel panelOccTimeoutValue;
	private JPanel panelOccOperatingModeValue;
	private JPanel panelOccFanSpeedValue;
	private JPanel panelOccFanSpeedLabel;
	private JPanel panelOccOperatingModeLabel;
	private JPanel panelOccTimeoutLabel;
	private JPanel panelOccEntryDelayLabel;
	private LharHelpButton btnHelpOccNormallOpenClose;
	private LharHelpButton btnOccEntryDelay;
	
	private LharHelpButton btnHelpOccActionInput;
	private LharHelpButton btnHelpOccExitDelay;
	private LharHelpButton btnHelpOccUnOcMode;
	private LharHelpButton lharHelpUnOccFanSpeed;
	private LharHelpButton btnHelpAux;
	private JPanel panelFallBackTitle;
	private JLabel lblFallBack;
	private LharHelpButton btnHelpFallBack;
	
	private JPanel panelFallBackMode;
	private JPanel panelFallBackModeLabel;
	private JLabel lblOperatingMode;
	private JPanel panelFallBackModeValue;
	private LharHelpButton btnHelpFallBackMode;
	/**
	 * Fall-back operating mode; its index goes straight into getControlModeFromIndex().
	 */
	private JComboBox cbFallBackOperatingMode;
	private JPanel panelFallBackFanSpeed;
	private JPanel panelFallBackFanSpeedLabel;
	private JLabel lblFanSpeed;
	private JPanel panelFallBackFanSpeedValue;
	private LharHelpButton btnHelpFallBackFanSpeed;
	/**
	 * Wrapper for the fall-back spinner and its percent label, toggled together by activate().
	 */
	private JPanel pFallBackFanSpeedPerc;
	/**
	 * Percentage fan speed for fall-back, used when the fan is not three-speed.
	 */
	private JSpinner sFallbackFanSpeed;
	private JLabel lblFallBackFanSpeedPercent;
	/**
	 * Three-speed choice for fall-back, shown instead of pFallBackFanSpeedPerc when the fan is
	 * three-speed.
	 */
	private JComboBox cbFallBackFanSpeedEnum;

	private JPanel panelOccEnabledContent;
	private JPanel panelOccEnabledLabel;
	private JLabel lblOccEnabled;
	private JPanel panelOccEnabledValue;
	/**
	 * Enables the occupied section; it starts unticked, and neither reset() nor activate() changes
	 * it.
	 */
	private JCheckBox cbOccInputEnabled;
	private LharHelpButton lhbOccInputEnabled;
	/**
	 * Outer row for the occupied Enabled box; it is left out of the section-wide disable so the
	 * box stays clickable.
	 */
	private JPanel panelOccEnabled;
	private JPanel panelAuxEnabled;
	private JPanel panelAuxEnabledContent;
	private JPanel panelAuxEnabledLabel;
	private JLabel lblAuxInputEnabled;
	private JPanel panelAuxEnabledValue;
	/**
	 * Enables the auxiliary section; it starts unticked, and neither reset() nor activate()
	 * changes it.
	 */
	private JCheckBox cbAuxInputEnabled;
	private LharHelpButton lhbAuxInputEnabled;
	private LharHelpButton btnHelpAuxNormalOpenClose;
	private LharHelpButton btnHelpAuxEntryDelay;
	private LharHelpButton btnHelpAuxExitDelay;
	private LharHelpButton btnHelpAuxMode;
	private LharHelpButton lharHelpAuxFanSpeed;

	/**
	 * Builds all rows in screen order, then sets defaults and syncs enable states at the end;
	 * controlSetup must be non-null before any fan speed getter or activate() runs.
	 */
	public Inputs(ControlSetup controlSetup) {
		setPreferredSize(new Dimension(447, 472));
		setMaximumSize(new Dimension(800, 600));
		this.controlSetup = controlSetup;
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// GridLayout fills cells in add order, so the order of the panel.add calls below is the
		// on-screen order. With the row count fixed at 17, an 18th row would not fit one column:
		// columns become (18 + 16) / 17 = 2, and the card would split into two columns.
		panel.setLayout(new GridLayout(17, 1, 0, 0));
		
		panelFallBackTitle = new JPanel();
		panel.add(panelFallBackTitle);
		
		lblFallBack = new JLabel("Fall Back:");
		lblFallBack.setFont(new Font("Dialog", Font.BOLD, 14));
		panelFallBackTitle.add(lblFallBack);
		
		btnHelpFallBack = new LharHelpButton();
		btnHelpFallBack.setMyLabel(lblFallBack);
		btnHelpFallBack.setToolTipText("<html><font size=\"12px\"><p>This condition can be activated when:<br>Multi-Zone is selected and no Diffusers are detected.<br>The unit is set up to use a FCU Wallstat and it is not detected.</p></font></html>");
		panelFallBackTitle.add(btnHelpFallBack);
		
		panelFallBackMode = new JPanel();
		panel.add(panelFallBackMode);
		// Zero rows and two columns give a label cell on the left and a value cell on the right;
		// every setting row below uses this pattern.
		panelFallBackMode.setLayout(new GridLayout(0, 2, 0, 0));
		
		panelFallBackModeLabel = new JPanel();
		// A new JPanel starts with a FlowLayout, so this cast holds; it right-aligns the label
		// against the value column.
		FlowLayout flowLayout_14 = (FlowLayout) panelFallBackModeLabel.getLayout();
		flowLayout_14.setAlignment(FlowLayout.RIGHT);
		panelFallBackMode.add(panelFallBackModeLabel);
		
		lblOperatingMode = new JLabel("Operating Mode");
		lblOperatingMode.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelFallBackModeLabel.add(lblOperatingMode);
		
		panelFallBackModeValue = new JPanel();
		FlowLayout flowLayout_9 = (FlowLayout) panelFallBackModeValue.getLayout();
		// A zero vertical gap keeps the combo and help button the same height as the label cell
		// beside them.
		flowLayout_9.setVgap(0);
		flowLayout_9.setAlignment(FlowLayout.LEFT);
		panelFallBackMode.add(panelFallBackModeValue);
		
		cbFallBackOperatingMode = new JComboBox();
		// Only two entries, so only indices 0 and 1 (Off and FanOnly) reach
		// getControlModeFromIndex from this combo.
		cbFallBackOperatingMode.setModel(new DefaultComboBoxModel(new String[] {"Off", "FanOnly"}));
		cbFallBackOperatingMode.setSelectedIndex(0);
		cbFallBackOperatingMode.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelFallBackModeValue.add(cbFallBackOperatingMode);
		
		btnHelpFallBackMode = new LharHelpButton();
		btnHelpFallBackMode.setMyLabel(lblOperatingMode);
		btnHelpFallBackMode.setToolTipText("<html><font size=\"12px\"><p>When Diffusers or Wallstat are not available, fall back to this Operating Mode.</p></font></html>");
		panelFallBackModeValue.add(btnHelpFallBackMode);
		
		panelFallBackFanSpeed = new JPanel();
		panel.add(panelFallBackFanSpeed);
		panelFallBackFanSpeed.setLayout(new GridLayout(0, 2, 0, 0));
		
		panelFallBackFanSpeedLabel = new JPanel();
		FlowLayout flowLayout_16 = (FlowLayout) panelFallBackFanSpeedLabel.getLayout();
		flowLayout_16.setAlignment(FlowLayout.RIGHT);
		panelFallBackFanSpeed.add(panelFallBackFanSpeedLabel);
		
		lblFanSpeed = new JLabel("Fan Speed");
		lblFanSpeed.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelFallBackFanSpeedLabel.add(lblFanSpeed);
		
		panelFallBackFanSpeedValue = new JPanel();
		FlowLayout flowLayout_15 = (FlowLayout) panelFallBackFanSpeedValue.getLayout();
		flowLayout_15.setVgap(0);
		flowLayout_15.setAlignment(FlowLayout.LEFT);
		panelFallBackFanSpeed.add(panelFallBackFanSpeedValue);
		// The listener is registered after the initial setSelectedIndex(0), so the enabled state
		// for that first selection comes from the explicit call at the end of the constructor.
		cbFallBackOperatingMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbFallBackOppModeActionPerformed(e);
			}
		});
		
		pFallBackFanSpeedPerc = new JPanel();
		panelFallBackFanSpeedValue.add(pFallBackFanSpeedPerc);
		
		sFallbackFanSpeed = new JSpinner();
		// Range 0 to 100 with a step of 1 and a start of 5; activate() later overwrites the value
		// with 10 when the fan is not three-speed.
		sFallbackFanSpeed.setModel(new SpinnerNumberModel(5, 0, 100, 1));
		sFallbackFanSpeed.setFont(new Font("Dialog", Font.PLAIN, 12));
		pFallBackFanSpeedPerc.add(sFallbackFanSpeed);
		
		lblFallBackFanSpeedPercent = new JLabel("%");
		lblFallBackFanSpeedPercent.setFont(new Font("Dialog", Font.PLAIN, 12));
		pFallBackFanSpeedPerc.add(lblFallBackFanSpeedPercent);
		
		cbFallBackFanSpeedEnum = new JComboBox();
		// The speed getters read RelaysFanSpeed.values()[index + 1], so these three labels must
		// follow that enum's order from its second constant on, e.g. MediumSpeed at index 1 reads
		// values()[2].
		cbFallBackFanSpeedEnum.setModel(new DefaultComboBoxModel(new String[] {"LowSpeed", "MediumSpeed", "HighSpeed"}));
		cbFallBackFanSpeedEnum.setSelectedIndex(0);
		cbFallBackFanSpeedEnum.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelFallBackFanSpeedValue.add(cbFallBackFanSpeedEnum);
		
		btnHelpFallBackFanSpeed = new LharHelpButton();
		btnHelpFallBackFanSpeed.setMyLabel(lblFanSpeed);
		btnHelpFallBackFanSpeed.setToolTipText("<html><font size=\"12px\"><p>When Diffusers or Wallstat are not available, fall back to this Fan Speed. </p></font></html>");
		panelFallBackFanSpeedValue.add(btnHelpFallBackFanSpeed);
		
		panelOccHeader = new JPanel();
		panel.add(panelOccHeader);
		
		lblOccHeader = new JLabel("Occupied Action Input:");
		lblOccHeader.setFont(new Font("Dialog", Font.BOLD, 14));
		panelOccHeader.add(lblOccHeader);
		
		btnHelpOccActionInput = new LharHelpButton();
		btnHelpOccActionInput.setMyLabel(lblOccHeader);
		btnHelpOccActionInput
				.setToolTipText("<html><font size=\"12px\"><p>This section specifies the action required when the room is being occupied. </p><p> This is true for occupancy sensors, door cards etc.</p></font></html>");
		panelOccHeader.add(btnHelpOccActionInput);
		
		panelOccEnabled = new JPanel();
		// Zero gaps let the nested two-column grid fill the row without extra padding around it.
		FlowLayout flowLayout_2 = (FlowLayout) panelOccEnabled.getLayout();
		flowLayout_2.setVgap(0);
		flowLayout_2.setHgap(0);
		panel.add(panelOccEnabled);
		
		panelOccEnabledContent = new JPanel();
		panelOccEnabled.add(panelOccEnabledContent);
		// A nested two-column grid keeps the Enabled label and checkbox aligned with the
		// label/value columns of the other rows.
		panelOccEnabledContent.setLayout(new GridLayout(0, 2, 0, 0));
		
		panelOccEnabledLabel = new JPanel();
		FlowLayout flowLayout_10 = (FlowLayout) panelOccEnabledLabel.getLayout();
		flowLayout_10.setAlignment(FlowLayout.RIGHT);
		panelOccEnabledContent.add(panelOccEnabledLabel);
		
		lblOccEnabled = new JLabel("Enabled");
		lblOccEnabled.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblOccEnabled.setHorizontalAlignment(SwingConstants.RIGHT);
		panelOccEnabledLabel.add(lblOccEnabled);
		
		panelOccEnabledValue = new JPanel();
		FlowLayout flowLayout_11 = (FlowLayout) panelOccEnabledValue.getLayout();
		flowLayout_11.setAlignment(FlowLayout.LEFT);
		flowLayout_11.setVgap(3);
		panelOccEnabledContent.add(panelOccEnabledValue);
		
		cbOccInputEnabled = new JCheckBox("");
		// Ticking or unticking enables or disables the whole occupied section through
		// cbOccInputEnabledActionPerformed.
		cbOccInputEnabled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbOccInputEnabledActionPerformed(e);
			}
		});
		panelOccEnabledValue.add(cbOccInputEnabled);
		
		lhbOccInputEnabled = new LharHelpButton();
		lhbOccInputEnabled.setMyLabel(lblOccEnabled);
		lhbOccInputEnabled.setToolTipText("<html><p><font size=\"12px\">When not in use leave connection terminals open.</font></p></html>");
		panelOccEnabledValue.add(lhbOccInputEnabled);
		
		panelOccInputType = new JPanel();
		panel.add(panelOccInputType);
		panelOccInputType.setLayout(new GridLayout(0, 2, 0, 0));
		
		panelOccInputTypeLabel = new JPanel();
		FlowLayout flowLayout_23 = (FlowLayout) panelOccInputTypeLabel.getLayout();
		flowLayout_23.setAlignment(FlowLayout.RIGHT);
		panelOccInputType.add(panelOccInputTypeLabel);
		
		lblOccNoNc = new JLabel("Input Type");
		panelOccInputTypeLabel.add(lblOccNoNc);
		lblOccNoNc.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		panelOccInputTypeValue = new JPanel();
		FlowLayout flowLayout_24 = (FlowLayout) panelOccInputTypeValue.getLayout();
		flowLayout_24.setVgap(0);
		flowLayout_24.setAlignment(FlowLayout.LEFT);
		panelOccInputType.add(panelOccInputTypeValue);
		
		cbOaiInputType = new JComboBox();
		panelOccInputTypeValue.add(cbOaiInputType);
		cbOaiInputType.setFont(new Font("Dialog", Font.PLAIN, 12));
		// Order matters: index 0 means normally open and index 1 normally closed for
		// isUnOccupiedInputNormallyOpen().
		cbOaiInputType.setModel(new DefaultComboBoxModel(
				new String[] { "Normaly Open", "Normaly Closed" }));
		
		btnHelpOccNormallOpenClose = new LharHelpButton();
		btnHelpOccNormallOpenClose.setMyLabel(lblOccNoNc);
		btnHelpOccNormallOpenClose
				.setToolTipText("<html><p><font size=\"12px\">Specify if this input is normally open or closed.<br>If not used, set to \"Normally Open\" and disconnect the input.<br><br><b>If diffuser occupancy is used:</b><br>An occupancy trigger from either FCU input or one or more<br> Diffusers occupancy sensor will keep the unit in occupied mode.<br>Note Diffuser Occupancy Delays.</font></p></html>");
		panelOccInputTypeValue.add(btnHelpOccNormallOpenClose);
		
		panelOccEntryDelay = new JPanel();
		panel.add(panelOccEntryDelay);
		panelOccEntryDelay.setLayout(new GridLayout(0, 2, 0, 0));
		
		panelOccEntryDelayLabel = new JPanel();
		FlowLayout flowLayout_25 = (FlowLayout) panelOccEntryDelayLabel.getLayout();
		flowLayout_25.setAlignment(FlowLayout.RIGHT);
		panelOccEntryDelay.add(panelOccEntryDelayLabel);
		
		lblOccEntryDelay = new JLabel("Entry Delay");
		panelOccEntryDelayLabel.add(lblOccEntryDelay);
		lblOccEntryDelay.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		panelOccEntryDelayValue = new JPanel();
		FlowLayout flowLayout_26 = (FlowLayout) panelOccEntryDelayValue.getLayout();
		flowLayout_26.setVgap(0);
		flowLayout_26.setAlignment(FlowLayout.LEFT);
		panelOccEntryDelay.add(panelOccEntryDelayValue);
		
		sOaiTriggerDelay = new JSpinner();
		panelOccEntryDelayValue.add(sOaiTriggerDelay);
		sOaiTriggerDelay.setFont(new Font("Dialog", Font.PLAIN, 12));
		// Entry delay allows 0 to 65535 seconds in steps of 1; its start of 1 matches the value
		// reset() sets.
		sOaiTriggerDelay.setModel(new SpinnerNumberModel(1, 0, 65535, 1));
		
		lblOccEntryDelaySeconds = new JLabel("seconds");
		panelOccEntryDelayValue.add(lblOccEntryDelaySeconds);
		lblOccEntryDelaySeconds.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		btnOccEntryDelay = new LharHelpButton();
		btnOccEntryDelay.setMyLabel(lblOccEntryDelay);
		btnOccEntryDelay
				.setToolTipText("<html><font size=\"12px\"><p>The amount of time the input needs to be active before the room<br>is registered as occupied after an input is triggered.<br>Normally a short delay is used for this function.</p></font></html>");
		panelOccEntryDelayValue.add(btnOccEntryDelay);
		
		panelOccTimeout = new JPanel();
		panel.add(panelOccTimeout);
		panelOccTimeout.setLayout(new GridLayout(0, 2, 0, 0));
		
		panelOccTimeoutLabel = new JPanel();
		FlowLayout flowLayout_27 = (FlowLayout) panelOccTimeoutLabel.getLayout();
		flowLayout_27.setAlignment(FlowLayout.RIGHT);
		panelOccTimeout.add(panelOccTimeoutLabel);
		
		lblOccExitDelay = new JLabel("Exit Delay");
		panelOccTimeoutLabel.add(lblOccExitDelay);
		lblOccExitDelay.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		panelOccTimeoutValue = new JPanel();
		FlowLayout flowLayout_28 = (FlowLayout) panelOccTimeoutValue.getLayout();
		flowLayout_28.setVgap(0);
		flowLayout_28.setAlignment(FlowLayout.LEFT);
		panelOccTimeout.add(panelOccTimeoutValue);
		
		sOaiActionTimeout = new JSpinner();
		panelOccTimeoutValue.add(sOaiActionTimeout);
		// Exit delay must be at least 1 second; the start of 900 matches reset(), i.e. 15 minutes
		// of no trigger before the room counts as unoccupied.
		sOaiActionTimeout.setModel(new SpinnerNumberModel(900, 1, 65535, 1));
		sOaiActionTimeout.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		lblOccExitDelaySeconds = new JLabel("seconds");
		panelOccTimeoutValue.add(lblOccExitDelaySeconds);
		lblOccExitDelaySeconds.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		btnHelpOccExitDelay = new LharHelpButton();
		btnHelpOccExitDelay.setMyLabel(lblOccExitDelay);
		btnHelpOccExitDelay
				.setToolTipText("<html><font size=\"12px\"><p>The amount of time the input needs to be inactive before the room is registered as unoccupied.<br>If no trigger is detected for this duration the unit will enter the unoccupied mode.<br>This is normally a long delay.</p></font></html>");


		panelOccTimeoutValue.add(btnHelpOccExitDelay);
		
		panelOccOperatingMode = new JPanel();
		panel.add(panelOccOperatingMode);
		panelOccOperatingMode.setLayout(new GridLayout(0, 2, 0, 0));
		
		panelOccOperatingModeLabel = new JPanel();
		FlowLayout flowLayout_29 = (FlowLayout) panelOccOperatingModeLabel.getLayout();
		flowLayout_29.setAlignment(FlowLayout.RIGHT);
		panelOccOperatingMode.add(panelOccOperatingModeLabel);
		
		lblOccUnOccOppMode = new JLabel("Unoccupied Operating Mode");
		panelOccOperatingModeLabel.add(lblOccUnOccOppMode);
		lblOccUnOccOppMode.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		panelOccOperatingModeValue = new JPanel();
		FlowLayout flowLayout_30 = (FlowLayout) panelOccOperatingModeValue.getLayout();
		flowLayout_30.setVgap(0);
		flowLayout_30.setAlignment(FlowLayout.LEFT);
		panelOccOperatingMode.add(panelOccOperatingModeValue);
		
		cbOaiOppMode = new JComboBox();
		// Changes to the unoccupied mode enable or disable panelOccFanSpeed through
		// cbUnOccOppModeActionPerformed.
		cbOaiOppMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbUnOccOppModeActionPerformed(e);
			}
		});
		panelOccOperatingModeValue.add(cbOaiOppMode);
		cbOaiOppMode.setFont(new Font("Dialog", Font.PLAIN, 12));
		// Index 0 is Off and index 1 is Fan Only, which getControlModeFromIndex maps to
		// ControlMode.Off and FanOnly.
		cbOaiOppMode.setModel(new DefaultComboBoxModel(new String[] {
				"Off", "Fan Only" }));
		
		btnHelpOccUnOcMode = new LharHelpButton();
		btnHelpOccUnOcMode.setMyLabel(lblOccUnOccOppMode);
		btnHelpOccUnOcMode
				.setToolTipText("<html><font size=\"12px\"><p>When the room is unuccupied specify here what the operating mode should be. <br>Choose between Off or Fan Only.<br>The unit will be in this mode when unoccupied.</p></font></html>");
		panelOccOperatingModeValue.add(btnHelpOccUnOcMode);
		
		panelOccFanSpeed = new JPanel();
		panel.add(panelOccFanSpeed);
		panelOccFanSpeed.setLayout(new GridLayout(0, 2, 0, 0));
		
		panelOccFanSpeedLabel = new JPanel();
		FlowLayout flowLayout_31 = (FlowLayout) panelOccFanSpeedLabel.getLayout();
		flowLayout_31.setAlignment(FlowLayout.RIGHT);
		panelOccFanSpeed.add(panelOccFanSpeedLabel);
		
		lblOccUnOccFanSpeed = new JLabel("Unoccupied Fan Speed");
		panelOccFanSpeedLabel.add(lblOccUnOccFanSpeed);
		lblOccUnOccFanSpeed.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		panelOccFanSpeedValue = new JPanel();
		FlowLayout flowLayout_32 = (FlowLayout) panelOccFanSpeedValue.getLayout();
		flowLayout_32.setAlignment(FlowLayout.LEFT);
		flowLayout_32.setVgap(0);
		panelOccFanSpeed.add(panelOccFanSpeedValue);
		
		pUnoccFanSpeedPerc = new JPanel();
		panelOccFanSpeedValue.add(pUnoccFanSpeedPerc);
		
		sOaiUnocFanSpeed = new JSpinner();
		sOaiUnocFanSpeed.setFont(new Font("Dialog", Font.PLAIN, 12));
		pUnoccFanSpeedPerc.add(sOaiUnocFanSpeed);
		// Steps of 10 percent between 0 and 100; arrow clicks from the start of 10 give 20, 30 and
		// so on.
		sOaiUnocFanSpeed.setModel(new SpinnerNumberModel(10, 0, 100, 10));
		
		lblOccFanSpeedPercent = new JLabel("%");
		lblOccFanSpeedPercent.setFont(new Font("Dialog", Font.PLAIN, 12));
		pUnoccFanSpeedPerc.add(lblOccFanSpeedPercent);
		
		cbOaiUnocFanSpeedEnum = new JComboBox();
		panelOccFanSpeedValue.add(cbOaiUnocFanSpeedEnum);
		cbOaiUnocFanSpeedEnum.setFont(new Font("Dialog", Font.PLAIN, 12));
		cbOaiUnocFanSpeedEnum.setModel(new DefaultComboBoxModel(new String[] {
				"LowSpeed", "MediumSpeed", "HighSpeed" }));
		// Selects LowSpeed for now; reset() switches it to MediumSpeed before the constructor
		// returns.
		cbOaiUnocFanSpeedEnum.setSelectedIndex(0);
		
		lharHelpUnOccFanSpeed = new LharHelpButton();
		lharHelpUnOccFanSpeed.setMyLabel(lblOccUnOccFanSpeed);
		lharHelpUnOccFanSpeed
				.setToolTipText("<html><font size=\"12px\"><p>When the room is unuccupied specify what the fan speed should be. </p></font></html>");
		panelOccFanSpeedValue.add(lharHelpUnOccFanSpeed);
		
		pHeat = new JPanel();
		FlowLayout flowLayout = (FlowLayout) pHeat.getLayout();
		panel.add(pHeat);
		
		lblHeatControl = new JLabel("Auxiliary Action Input:");
		lblHeatControl.setFont(new Font("Dialog", Font.BOLD, 14));
		pHeat.add(lblHeatControl);
		
		btnHelpAux = new LharHelpButton();
		btnHelpAux.setMyLabel(lblHeatControl);
		btnHelpAux
				.setToolTipText("<html><font size=\"12px\"><p>When Fan Coil Auxiliary input is used: Auxiliary Action Input overrides Occupancy and Multi-Zone diffuser data.</p></font></html>");
		pHeat.add(btnHelpAux);
		
		panelAuxEnabled = new JPanel();
		((FlowLayout) panelAuxEnabled.getLayout()).setVgap(0);
		panel.add(panelAuxEnabled);
		
		panelAuxEnabledContent = new JPanel();
		panelAuxEnabled.add(panelAuxEnabledContent);
		panelAuxEnabledContent.setLayout(new GridLayout(0, 2, 0, 0));
		
		panelAuxEnabledLabel = new JPanel();
		panelAuxEnabledContent.add(panelAuxEnabledLabel);
		
		lblAuxInputEnabled = new JLabel("Enabled");
		lblAuxInputEnabled.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAuxInputEnabled.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelAuxEnabledLabel.add(lblAuxInputEnabled);
		
		panelAuxEnabledValue = new JPanel();
		((FlowLayout) panelAuxEnabledValue.getLayout()).setVgap(3);
		panelAuxEnabledContent.add(panelAuxEnabledValue);
		
		cbAuxInputEnabled = new JCheckBox("");
		// Ticking or unticking enables or disables the whole auxiliary section through
		// cbAuxInputEnabledActionPerformed.
		cbAuxInputEnabled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbAuxInputEnabledActionPerformed(e);
			}
		});
		panelAuxEnabledValue.add(cbAuxInputEnabled);
		
		lhbAuxInputEnabled = new LharHelpButton();
		lhbAuxInputEnabled.setMyLabel(lblAuxInputEnabled);
		lhbAuxInputEnabled.setToolTipText("<html><font size=\"12px\"><p>When not in use leave connection terminals open .</p></font></html>");
		panelAuxEnabledValue.add(lhbAuxInputEnabled);
		
		panelAuxInputType = new JPanel();
		panel.add(panelAuxInputType);
		panelAuxInputType.setLayout(new GridLayout(0, 2, 0, 0));
		
		panelAuxInputTypeLabel = new JPanel();
		FlowLayout flowLayout_20 = (FlowLayout) panelAuxInputTypeLabel.getLayout();
		flowLayout_20.setAlignment(FlowLayout.RIGHT);
		panelAuxInputType.add(panelAuxInputTypeLabel);
		
		lblInputType = new JLabel("Input Type");
		panelAuxInputTypeLabel.add(lblInputType);
		lblInputType.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		panelAuxInputTypeValue = new JPanel();
		FlowLayout flowLayout_21 = (FlowLayout) panelAuxInputTypeValue.getLayout();
		flowLayout_21.setVgap(0);
		flowLayout_21.setAlignment(FlowLayout.LEFT);
		panelAuxInputType.add(panelAuxInputTypeValue);
		
		cbAaiInputType = new JComboBox();
		panelAuxInputTypeValue.add(cbAaiInputType);
		cbAaiInputType.setFont(new Font("Dialog", Font.PLAIN, 12));
		// Same order as the occupied input type: index 0 normally open, index 1 normally closed.
		cbAaiInputType.setModel(new DefaultComboBoxModel(
				new String[] { "Normaly Open", "Normaly Closed" }));
		
		btnHelpAuxNormalOpenClose = new LharHelpButton();
		btnHelpAuxNormalOpenClose.setMyLabel(lblInputType);
		btnHelpAuxNormalOpenClose
				.setToolTipText("<html><p><font size=\"12px\">Specify if this input is normally open or closed.<br>If not used, set to \"Normally Open\" and disconnect the input.</font></p></html>");
		panelAuxInputTypeValue.add(btnHelpAuxNormalOpenClose);
		
		panelAuxEntryDelay = new JPanel();
		panel.add(panelAuxEntryDelay);
		panelAuxEntryDelay.setLayout(new GridLayout(0, 2, 0, 0));

		panelAuxEntryDelayLabel = new JPanel();
		FlowLayout flowLayout_33 = (FlowLayout) panelAuxEntryDelayLabel.getLayout();
		flowLayout_33.setAlignment(FlowLayout.RIGHT);
		panelAuxEntryDelay.add(panelAuxEntryDelayLabel);
		
		lblAuxInputDelay = new JLabel("Entry Delay");
		panelAuxEntryDelayLabel.add(lblAuxInputDelay);
		lblAuxInputDelay.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		panelAuxEntryDelayValue = new JPanel();
		FlowLayout flowLayout_34 = (FlowLayout) panelAuxEntryDelayValue.getLayout();
		flowLayout_34.setVgap(0);
		flowLayout_34.setAlignment(FlowLayout.LEFT);
		panelAuxEntryDelay.add(panelAuxEntryDelayValue);
		
		sAaiTriggerDelay = new JSpinner();
		panelAuxEntryDelayValue.add(sAaiTriggerDelay);
		sAaiTriggerDelay.setFont(new Font("Dialog", Font.PLAIN, 12));
		// Auxiliary defaults are the reverse of the occupied ones: a long entry delay of 900
		// seconds and a short exit delay of 1 second, as its help text describes.
		sAaiTriggerDelay.setModel(new SpinnerNumberModel(900, 0, 65535, 1));
		
		lblAuxEntryDelaySeconds = new JLabel("seconds");
		panelAuxEntryDelayValue.add(lblAuxEntryDelaySeconds);
		lblAuxEntryDelaySeconds.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		btnHelpAuxEntryDelay = new LharHelpButton();
		btnHelpAuxEntryDelay.setMyLabel(lblAuxInputDelay);
		btnHelpAuxEntryDelay
				.setToolTipText("<html><font size=\"12px\"><p>The amount of time the input needs to be active before auxiliary input is registered as active.<br>Normally a long delay is used for this function.</p></font></html>");
		panelAuxEntryDelayValue.add(btnHelpAuxEntryDelay);
		
		panelAuxActionTimeout = new JPanel();
		panel.add(panelAuxActionTimeout);
		panelAuxActionTimeout.setLayout(new GridLayout(0, 2, 0, 0));
		panelAuxActionTimeoutLabel = new JPanel();
		FlowLayout flowLayout_35 = (FlowLayout) panelAuxActionTimeoutLabel.getLayout();
		flowLayout_35.setAlignment(FlowLayout.RIGHT);
		panelAuxActionTimeout.add(panelAuxActionTimeoutLabel);
		
		lblExitDelay = new JLabel("Exit Delay");
		panelAuxActionTimeoutLabel.add(lblExitDelay);
		lblExitDelay.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		panelAuxActionTimeoutValue = new JPanel();
		FlowLayout flowLayout_36 = (FlowLayout) panelAuxActionTimeoutValue.getLayout();
		flowLayout_36.setVgap(0);
		flowLayout_36.setAlignment(FlowLayout.LEFT);
		panelAuxActionTimeout.add(panelAuxActionTimeoutValue);
		
		sAaiActionTimeout = new JSpinner();
		panelAuxActionTimeoutValue.add(sAaiActionTimeout);
		// Minimum of 1 second, as for the occupied exit delay; reset() also sets 1.
		sAaiActionTimeout.setModel(new SpinnerNumberModel(1, 1, 65535, 1));
		sAaiActionTimeout.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		lblAuxExitDelaySeconds = new JLabel("seconds");
		panelAuxActionTimeoutValue.add(lblAuxExitDelaySeconds);
		lblAuxExitDelaySeconds.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		btnHelpAuxExitDelay = new LharHelpButton();
		btnHelpAuxExitDelay.setMyLabel(lblExitDelay);
		btnHelpAuxExitDelay
				.setToolTipText("<html><font size=\"12px\"><p>The amount of time the input needs to be inactive before auxiliary input is registered as inactive<br>If no trigger is detected for this duration the unit will enter auxiliary inactive.<br>This is normally a short delay.</p></font></html>");

		panelAuxActionTimeoutValue.add(btnHelpAuxExitDelay);
		
		panelAuxOperatingMode = new JPanel();
		panel.add(panelAuxOperatingMode);
		panelAuxOperatingMode.setLayout(new GridLayout(0, 2, 0, 0));
		
		panelAuxOperatingModeLabel = new JPanel();
		FlowLayout flowLayout_37 = (FlowLayout) panelAuxOperatingModeLabel.getLayout();
		flowLayout_37.setAlignment(FlowLayout.RIGHT);
		panelAuxOperatingMode.add(panelAuxOperatingModeLabel);
		
		lblAuxInactiveOperatingMode = new JLabel("Auxiliary Operating Mode");
		panelAuxOperatingModeLabel.add(lblAuxInactiveOperatingMode);
		lblAuxInactiveOperatingMode.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		panelAuxOperatingModeValue = new JPanel();
		FlowLayout flowLayout_38 = (FlowLayout) panelAuxOperatingModeValue.getLayout();
		flowLayout_38.setVgap(0);
		flowLayout_38.setAlignment(FlowLayout.LEFT);
		panelAuxOperatingMode.add(panelAuxOperatingModeValue);
		
		cbAaiOppMode = new JComboBox();
		// Changes to the auxiliary mode enable or disable panelAuxFanSpeed through
		// cbAuxOppModeActionPerformed.
		cbAaiOppMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbAuxOppModeActionPerformed(e);
			}
		});
		panelAuxOperatingModeValue.add(cbAaiOppMode);
		cbAaiOppMode.setFont(new Font("Dialog", Font.PLAIN, 12));
		cbAaiOppMode
				.setModel(new DefaultComboBoxModel(new String[] { "Off",
						"Fan Only" }));
		
		btnHelpAuxMode = new LharHelpButton();
		btnHelpAuxMode.setMyLabel(lblAuxInactiveOperatingMode);
		btnHelpAuxMode
				.setToolTipText("<html><font size=\"12px\"><p>When this input becomes inactive specify here what the operating mode should be. <br>Choose between Off or Fan Only.<br>The unit will be in this mode when auxiliary input is inactive.</p></font></html>");
		panelAuxOperatingModeValue.add(btnHelpAuxMode);
		
		panelAuxFanSpeed = new JPanel();
		panel.add(panelAuxFanSpeed);
		
		panelAuxFanSpeed.setLayout(new GridLayout(0, 2, 0, 0));
		
		panelAuxFanSpeedLabel = new JPanel();
		FlowLayout flowLayout_39 = (FlowLayout) panelAuxFanSpeedLabel.getLayout();
		flowLayout_39.setAlignment(FlowLayout.RIGHT);
		panelAuxFanSpeed.add(panelAuxFanSpeedLabel);
		
		lblAuxInactiveFanSpeed = new JLabel("Auxiliary Fan Speed");
		panelAuxFanSpeedLabel.add(lblAuxInactiveFanSpeed);
		lblAuxInactiveFanSpeed.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		panelAuxFanSpeedValue = new JPanel();
		FlowLayout flowLayout_40 = (FlowLayout) panelAuxFanSpeedValue.getLayout();
		flowLayout_40.setVgap(0);
		flowLayout_40.setAlignment(FlowLayout.LEFT);
		panelAuxFanSpeed.add(panelAuxFanSpeedValue);
		
		pAuxInFanSpeedPerc = new JPanel();
		panelAuxFanSpeedValue.add(pAuxInFanSpeedPerc);
		
		sAaiUnocFanSpeed = new JSpinner();
		sAaiUnocFanSpeed.setFont(new Font("Dialog", Font.PLAIN, 12));
		pAuxInFanSpeedPerc.add(sAaiUnocFanSpeed);
		// Same 0 to 100 range in steps of 10 as the occupied spinner; activate() sets it to 10
		// when the fan is not three-speed.
		sAaiUnocFanSpeed.setModel(new SpinnerNumberModel(10, 0, 100, 10));
		
		lblAuxFanSpeedPercent = new JLabel("%");
		lblAuxFanSpeedPercent.setFont(new Font("Dialog", Font.PLAIN, 12));
		pAuxInFanSpeedPerc.add(lblAuxFanSpeedPercent);
		
		cbAaiUnocFanSpeedEnum = new JComboBox();
		panelAuxFanSpeedValue.add(cbAaiUnocFanSpeedEnum);
		cbAaiUnocFanSpeedEnum.setFont(new Font("Dialog", Font.PLAIN, 12));
		cbAaiUnocFanSpeedEnum.setModel(new DefaultComboBoxModel(new String[] {
				"LowSpeed", "MediumSpeed", "HighSpeed" }));
		cbAaiUnocFanSpeedEnum.setSelectedIndex(0);
		
		lharHelpAuxFanSpeed = new LharHelpButton();
		lharHelpAuxFanSpeed.setMyLabel(lblAuxInactiveFanSpeed);
		lharHelpAuxFanSpeed
				.setToolTipText("<html><font size=\"12px\"><p>When Auxiliary input becomes inactive specify what the fan speed should be. </p></font></html>");
		panelAuxFanSpeedValue.add(lharHelpAuxFanSpeed);

		// Defaults are set only after every widget exists, since reset() touches combos and
		// spinners from all three sections.
		reset();

		// Runs the three mode rules once so each fan speed row starts enabled or disabled to match
		// the default modes; with reset()'s values the fall-back and unoccupied rows end up
		// disabled (Off) and the auxiliary row enabled (Fan Only).
		cbFallBackOppModeActionPerformed(null);
		cbAuxOppModeActionPerformed(null);
		cbUnOccOppModeActionPerformed(null);
	}

	/**
	 * Returns the fixed heading for this card.
	 */
	public String gextTitle() {
		return "Inputs";
	}

	
	/**
	 * Restores default selections and spinner values for all three sections; it leaves both
	 * Enabled checkboxes and the fall-back spinner unchanged. activate() later overwrites the fan
	 * speed fields again, so the HighSpeed chosen here for fall-back lasts only until activate()
	 * runs.
	 */
	public void reset(){

		this.cbFallBackOperatingMode.setSelectedIndex(0);
		this.cbFallBackFanSpeedEnum.setSelectedIndex(2);

		//occupied action
		this.cbOaiInputType.setSelectedIndex(0);
		// Values go through each SpinnerNumberModel, and every value here lies inside its model's
		// range.
		this.sOaiTriggerDelay.getModel().setValue(1);
		this.sOaiActionTimeout.getModel().setValue(900);
		this.cbOaiOppMode.setSelectedIndex(0);
		this.sOaiUnocFanSpeed.getModel().setValue(10);
		this.cbOaiUnocFanSpeedEnum.setSelectedIndex(1);

		//auxiliary action
		this.cbAaiInputType.setSelectedIndex(0);
		this.sAaiTriggerDelay.getModel().setValue(900);
		this.sAaiActionTimeout.getModel().setValue(1);
		// The auxiliary mode defaults to index 1, Fan Only, so its fan speed row starts enabled,
		// unlike the occupied one.
		this.cbAaiOppMode.setSelectedIndex(1);
		this.sAaiUnocFanSpeed.getModel().setValue(10);
		this.cbAaiUnocFanSpeedEnum.setSelectedIndex(1);
	}


	/**
	 * Reads the occupied input type combo despite the method name; true when index 0 (normally
	 * open) is selected.
	 */
	public boolean isUnOccupiedInputNormallyOpen() {
		return cbOaiInputType.getSelectedIndex() == 0; 
	}

	/**
	 * True when index 0 (normally open) is selected in the auxiliary input type combo.
	 */
	public boolean isAuxInputNormallyOpen() {
		return cbAaiInputType.getSelectedIndex() == 0; 
	}

	
	/**
	 * Maps a combo index to a ControlMode: 0 gives Off, 1 FanOnly, 2 AutoFanAutoTemp, and 3 or any
	 * other value, including the -1 a combo reports with no selection, gives ManualFanAutoTemp.
	 * The operating-mode combos on this card hold two items, so from them only Off and FanOnly
	 * come back.
	 */
	public static ControlMode getControlModeFromIndex(int index){
		// Each branch of the switch assigns result, so this initial value is never returned as it
		// stands.
		ControlMode result = ControlMode.ManualFanAutoTemp;
		switch (index) {
		case 0:
			result = ControlMode.Off;
			break;
		case 1:
			result = ControlMode.FanOnly;
			break;
		case 2:
			result = ControlMode.AutoFanAutoTemp;
			break;
		case 3:
			result = ControlMode.ManualFanAutoTemp;
			break;
		default:
			result = ControlMode.ManualFanAutoTemp;
		}
		return result;
	}


	/**
	 * Fall-back mode from the selected index, e.g. index 1 ("FanOnly") gives ControlMode.FanOnly.
	 */
	public ControlMode getFallBackControlMode() {
		return getControlModeFromIndex(cbFallBackOperatingMode.getSelectedIndex());
	}
	
	/**
	 * Mode for the occupied section's unoccupied state, read from cbOaiOppMode.
	 */
	public ControlMode getUnoccupiedControlMode() {
		return getControlModeFromIndex(cbOaiOppMode.getSelectedIndex());
	}

	/**
	 * Mode for the auxiliary section, read from cbAaiOppMode.
	 */
	public ControlMode getAuxControlMode() {
		return getControlModeFromIndex(cbAaiOppMode.getSelectedIndex());
	}



	/**
	 * Percentage fan speed for fall-back. Without a three-speed fan it returns the spinner value
	 * as it stands. With one, it maps the combo choice to a relay speed and asks
	 * FanCoilWallStatNode for that speed's percentage. Example: MediumSpeed is index 1, so
	 * relayIndex is 2 and values()[2] is looked up.
	 */
	public int getFallBackFanSpeed(){
		// Both branches overwrite this 50, so it never reaches the caller.
		int result = 50; 

		if (controlSetup.isThreeSpeedFan() == false){
			// The spinner model was built from int arguments and is only set with int values here,
			// so its value is an Integer and the cast holds.
			result = (Integer) sFallbackFanSpeed.getModel().getValue();
		}
		else{
			// The plus one skips the first RelaysFanSpeed constant, so HighSpeed at index 2 needs
			// values() to have at least four entries.
			int relayIndex = cbFallBackFanSpeedEnum.getSelectedIndex()  + 1;
			result = FanCoilWallStatNode.getRelayFanSpeedPerc(FanCoilPdo2.RelaysFanSpeed.values()[relayIndex]);
		}

		return result;
	}


	/**
	 * Same two-branch lookup as getFallBackFanSpeed, using the occupied section's spinner or
	 * combo; it reads the widgets even while the row is disabled.
	 */
	public int getUnoccupiedFanSpeed(){
		int result = 50; 

		if (controlSetup.isThreeSpeedFan() == false){
			result = (Integer) sOaiUnocFanSpeed.getModel().getValue();
		}
		else{
			int relayIndex = cbOaiUnocFanSpeedEnum.getSelectedIndex()  + 1;
			result = FanCoilWallStatNode.getRelayFanSpeedPerc(FanCoilPdo2.RelaysFanSpeed.values()[relayIndex]);
		}

		return result;
	}


	/**
	 * Same two-branch lookup as getFallBackFanSpeed, using the auxiliary section's spinner or
	 * combo.
	 */
	public int getAuxInFanSpeed(){
		int result = 50; 

		if (controlSetup.isThreeSpeedFan() == false){
			result = (Integer) sAaiUnocFanSpeed.getModel().getValue();
		}
		else{
			int relayIndex = cbAaiUnocFanSpeedEnum.getSelectedIndex()  + 1;
			result = FanCoilWallStatNode.getRelayFanSpeedPerc(FanCoilPdo2.RelaysFanSpeed.values()[relayIndex]);
		}

		return result;
	}


	/**
	 * Returns the occupied section's entry delay spinner value, from 0 to 65535 seconds.
	 */
	public int getUnoccupiedTriggerDelayInSeconds() {
		return (Integer)sOaiTriggerDelay.getModel().getValue();
	}


	/**
	 * Returns the occupied section's exit delay, at least 1 second by the spinner's minimum.
	 */
	public int getUnoccupiedActionTimeoutInSeconds() {
		return (Integer)sOaiActionTimeout.getModel().getValue();
	}


	/**
	 * Returns the auxiliary entry delay, from 0 to 65535 seconds.
	 */
	public int getAuxInputTriggerDelayInSeconds() {
		return (Integer)sAaiTriggerDelay.getModel().getValue();
	}

	/**
	 * Returns the auxiliary exit delay, at least 1 second by the spinner's minimum.
	 */
	public int getAuxInputActionTimeoutInSeconds() {
		return (Integer)sAaiActionTimeout.getModel().getValue();
	}

	/**
	 * Always allows moving on; every value already lies within its spinner's range or comes from a
	 * fixed combo list.
	 */
	public boolean canGoToNextCard() {
		
		return true;
	}

	/**
	 * Re-syncs the card with the fan type chosen in controlSetup each time it runs. Percentage
	 * wrappers and three-speed combos get opposite visibility, so exactly one input per fan speed
	 * row is shown. Then it overwrites the shown speed values, so choices made on this card before
	 * activate() runs are lost.
	 */
	public void activate() {
		pFallBackFanSpeedPerc.setVisible(controlSetup.isThreeSpeedFan() == false);
		pUnoccFanSpeedPerc.setVisible(controlSetup.isThreeSpeedFan() == false);
		pAuxInFanSpeedPerc.setVisible(controlSetup.isThreeSpeedFan() == false);		
		cbFallBackFanSpeedEnum.setVisible(controlSetup.isThreeSpeedFan());
		cbOaiUnocFanSpeedEnum.setVisible(controlSetup.isThreeSpeedFan());
		cbAaiUnocFanSpeedEnum.setVisible(controlSetup.isThreeSpeedFan());
		
		// Without a three-speed fan all three spinners become 10 percent; with one, all three
		// combos become MediumSpeed (index 1).
		if (controlSetup.isThreeSpeedFan() == false){
			sFallbackFanSpeed.getModel().setValue(10);
			sOaiUnocFanSpeed.getModel().setValue(10);
			sAaiUnocFanSpeed.getModel().setValue(10);
		}else{
			cbFallBackFanSpeedEnum.setSelectedIndex(1);
			cbOaiUnocFanSpeedEnum.setSelectedIndex(1);
			cbAaiUnocFanSpeedEnum.setSelectedIndex(1);
		}
		//if enabled
		cbOccInputEnabledActionPerformed(null);
		cbAuxInputEnabledActionPerformed(null);
	}

	/**
	 * Accepts change requests from the wizard and ignores every request type and argument.
	 */
	public void autoWizardPanelsRequestEventChangeRequest(
			AutoWizardPanels.AutoWizardPanelsRequestEventType changeType, Object... arguments) {
		
		
	}
	
	/**
	 * Disables every control in the fall-back fan speed row when the fall-back mode is Off, and
	 * enables them otherwise. The event is not read, so passing null, as the constructor does, is
	 * fine.
	 */
	protected void cbFallBackOppModeActionPerformed(ActionEvent e) {
		boolean enabled =  this.getFallBackControlMode() != ControlMode.Off;
		LharComponent.disableEnableAllControlsInPanel(panelFallBackFanSpeed, enabled);
	}

	/**
	 * Auxiliary mode rule: with index 0 (Off) the fan speed row is disabled; with index 1 (Fan
	 * Only) it is enabled.
	 */
	protected void cbAuxOppModeActionPerformed(ActionEvent e) {
		boolean enabled =  this.getAuxControlMode() != ControlMode.Off;
		LharComponent.disableEnableAllControlsInPanel(panelAuxFanSpeed, enabled);
	}

	/**
	 * Occupied mode rule: with Off the unoccupied fan speed row is disabled; it is called both
	 * from the combo listener and with null.
	 */
	protected void cbUnOccOppModeActionPerformed(ActionEvent e) {
		boolean enabled =  this.getUnoccupiedControlMode() != ControlMode.Off;
		LharComponent.disableEnableAllControlsInPanel(panelOccFanSpeed, enabled);
	}

	/**
	 * Switches the five setting rows of the occupied section on or off together with the checkbox;
	 * the header and the Enabled row are not in the list, so the box can be ticked again.
	 */
	protected void cbOccInputEnabledActionPerformed(ActionEvent e) {
		boolean selected = this.cbOccInputEnabled.isSelected();
		
		LharComponent.enableDisableAll(selected, new Component[] {
				panelOccEntryDelay,
				panelOccFanSpeed,
				panelOccInputType,
				panelOccOperatingMode,
				panelOccTimeout}); 
		
		// Switching the whole section on also covers panelOccFanSpeed, so the mode rule runs again
		// to disable that row when the mode is Off. When the box is unticked, every row, fan speed
		// included, is already disabled.
		if (selected){
			cbUnOccOppModeActionPerformed(null);
		}
	}


	/**
	 * Auxiliary counterpart of cbOccInputEnabledActionPerformed, acting on the five auxiliary
	 * setting rows.
	 */
	protected void cbAuxInputEnabledActionPerformed(ActionEvent e) {
		boolean selected = this.cbAuxInputEnabled.isSelected();

		LharComponent.enableDisableAll(selected, new Component[] {
				panelAuxEntryDelay,
				panelAuxFanSpeed,
				panelAuxInputType,
				panelAuxOperatingMode,
				panelAuxActionTimeout}); 
		
		// Re-applies the auxiliary Off rule after the section-wide enable, since panelAuxFanSpeed
		// is one of the rows just switched on.
		if (selected){
			cbAuxOppModeActionPerformed(null);
		}
	}

}
