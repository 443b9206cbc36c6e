/*
 * Builds one wizard card for a multi-zone Fan Coil and reads its settings back out. The settings
 * are the average disk positions at which the fan changes speed, the cooling and heating setpoint
 * biases, the bias hold time, whether diffuser occupancy is used, and whether the unit switches
 * off when all zones are off, together with the bit mask of BMS commands that count as off. The
 * constructor lays out every row, and the public getters turn widget state into plain numbers for
 * other code. Each time the card is shown, activate() relabels the speed rows from ControlSetup.
 * It then either seeds the low-speed threshold from live diffuser data or, when multi-zone is off,
 * asks the wizard to skip the card. cbUseDiffuserDataActionPerformed enables rows from the
 * multi-zone state and the switch-off box, so it runs after every reset, activation and switch-off
 * click.
 */
package za.co.tellalix.mlm.app.fancoil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.FanCoilNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.Zone;
import za.co.tellalix.mlm.app.LharHelpButton;
import za.co.tellalix.mlm.app.co2.Messages;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.wizards.SelectZones;
import za.co.tellalix.mlm.app.wizards.factoryTester.JButtonWithTag;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharComponent;
import za.co.tellalix.tools.LharPanel;

public class DiffuserSetup extends LharPanel {
	private static final String strThreeSpeedHigh = "Switch between High and Medium Fan Speed at";

	private static final String strThreeSpeedLow = "Switch between Low and Medium Fan Speed at";
	private static final String strEnableOccupancy = Messages.getString("CO2Setup.2");
	private static final String strDisableOccupancy = Messages.getString("CO2Setup.3");

	private JPanel panel;
	private JPanel panelDiskPosFanHighSpeed;
	private JLabel lblDiskPositionMaxFan;
	private JPanel panelDiskPosFanHighInner;
	private JSpinner sDiskPosFanHighSpeed;
	private JLabel lblAverageDiskHigh;
	private JPanel panelDiskPosFanLowSpeed;
	private JLabel lblDiskPositionMinFan;
	private JPanel panelDiskPosFanLowInner;
	private JSpinner sDiskPosFanLowSpeed;
	private JLabel lblAverageDisk;
	private JPanel panelUseOccupancyTrigger;
	private JLabel lblUseOccupancyTrigger;
	private JCheckBox cbUseOccTrigger;
	private JPanel panelSwitchOff;
	private JCheckBox cbSwitchOff;
	// One row for the heading and one per BMS command bit; a zone counts as off
	// when its BMS command matches the ticked bits.
	private final JPanel[] panelOffPattern = new JPanel[7];
	/**
	 * Checkbox at index i stands for bit 1 << i of the off mask, so six boxes give masks from 0 to
	 * 63.
	 */
	private final JCheckBox[] cbOffPattern = new JCheckBox[6];
	/**
	 * Labels in bit order: index 0 is bit value 1 and index 5 is bit value 32.
	 */
	private static final String[] OFF_PATTERN_NAMES = { "Open", "Close", "Emergency", "Backoff Active", "Max Heat",
			"Occ Backoff Active" };
	// Default off mask: only Backoff Active is ticked.
	private static final int OFF_PATTERN_DEFAULT = 8;
	private JPanel panelUseOccupancyInner;
	private JPanel panelDiskPosFanLowLabel;
	private JPanel panelDiskPosFanLowValue;
	private JPanel panelDiskPosFanHighLabel;
	private JPanel panelDiskPosFanHighValue;
	private JPanel panelUseOccupancyLabel;
	private JPanel panelUseOccupancyValue;
	/**
	 * Supplies the multi-zone state, the fan type and the fan speeds that activate() and the
	 * enablement logic read each time they run.
	 */
	private ControlSetup controlSetup;
	private LharHelpButton btnHelpUseOccupancyFromDiffuser;
	private LharHelpButton lhbEcFanSpeedLowDisk;
	private LharHelpButton lhbEcFanSpeedHighDisk;
	/**
	 * Flips on each activation while multi-zone is off, so the card skips itself in the direction
	 * the user was moving.
	 */
	private boolean wentForward;
	private JPanel panelNote;
	private JLabel lblNote;
	private JLabel lblNoteLabel;
	private JPanel panelNoteLabel;
	private JPanel panelNoteText;
	/**
	 * Only the first selected zone is used, to find the Fan Coil whose diffusers set the minimum
	 * disk position.
	 */
	private SelectZones selectZones;
	private JPanel panelCoolingSetpointBias;
	private JPanel panelHeatingSetpointBias;
	private JPanel panelBiasHold;
	private JSpinner sCoolingSetpointBias;
	private JSpinner sHeatingSetpointBias;
	private JSpinner sBiasHoldMinutes;
	/**
	 * Both bias spinners start at 0.0, which means no bias, and may go up to 3.0.
	 */
	private static final double SETPOINT_BIAS_DEFAULT = 0;
	private static final double SETPOINT_BIAS_MAX = 3;
	/**
	 * Hold is edited in whole minutes from 0 to 60 and reported in seconds.
	 */
	private static final int BIAS_HOLD_MINUTES_DEFAULT = 20;
	private static final int BIAS_HOLD_MINUTES_MAX = 60;

	public DiffuserSetup(SelectZones selectZones, ControlSetup controlSetup) {
		this.selectZones = selectZones;
		this.controlSetup = controlSetup;
		setPreferredSize(new Dimension(515, 500));
		setLayout(new BorderLayout(0, 0));

		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Rows are stacked one per grid cell in the order they are added: low speed, high speed,
		// note, cooling bias, heating bias, bias hold, occupancy, switch-off, off-pattern heading,
		// then the six bit rows.
		panel.setLayout(new GridLayout(17, 1, 0, 0));
		new SpinnerNumberModel(Double.valueOf(5.0), Double.valueOf(5.0), Double.valueOf(7.0), Double.valueOf(0.1));

		panelNote = new JPanel();
		GridBagLayout gbl_panelNote = new GridBagLayout();
		gbl_panelNote.columnWidths = new int[] { 85, 85, 0 };
		gbl_panelNote.rowHeights = new int[] { 29, 0 };
		gbl_panelNote.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelNote.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelNote.setLayout(gbl_panelNote);

		panelNoteLabel = new JPanel();
		GridBagConstraints gbc_panelNote_label = new GridBagConstraints();
		gbc_panelNote_label.insets = new Insets(0, 0, 3, 2);
		gbc_panelNote_label.fill = GridBagConstraints.BOTH;
		gbc_panelNote_label.gridx = 0;
		gbc_panelNote_label.gridy = 0;
		panelNote.add(panelNoteLabel, gbc_panelNote_label);
		panelNoteLabel.setLayout(new BorderLayout(0, 0));

		lblNoteLabel = new JLabel("<html><p><font size=\"4\">Note:</font></p></html>");
		panelNoteLabel.add(lblNoteLabel, BorderLayout.EAST);
		lblNoteLabel.setFont(new Font("Dialog", Font.BOLD, 12));

		panelNoteText = new JPanel();
		GridBagConstraints gbc_panelNoteText = new GridBagConstraints();
		gbc_panelNoteText.fill = GridBagConstraints.BOTH;
		gbc_panelNoteText.gridx = 1;
		gbc_panelNoteText.gridy = 0;
		panelNoteText.setLayout(new BorderLayout(0, 0));
		panelNote.add(panelNoteText, gbc_panelNoteText);

		lblNote = new JLabel("% Disk Position and % Diffuser Volume are not 100% proportional.");
		panelNoteText.add(lblNote);
		lblNote.setFont(new Font("Dialog", Font.PLAIN, 12));

		panelDiskPosFanLowSpeed = new JPanel();
		panel.add(panelDiskPosFanLowSpeed);
		panelDiskPosFanLowSpeed.setLayout(new BorderLayout(0, 0));

		panelDiskPosFanLowInner = new JPanel();
		panelDiskPosFanLowSpeed.add(panelDiskPosFanLowInner);
		panelDiskPosFanLowInner.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

		panelDiskPosFanLowLabel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panelDiskPosFanLowLabel.getLayout();
		flowLayout.setHgap(0);
		flowLayout.setAlignment(FlowLayout.RIGHT);
		panelDiskPosFanLowInner.add(panelDiskPosFanLowLabel);

		lblDiskPositionMinFan = new JLabel(strThreeSpeedLow);
		lblDiskPositionMinFan.setHorizontalAlignment(SwingConstants.RIGHT);
		panelDiskPosFanLowLabel.add(lblDiskPositionMinFan);
		lblDiskPositionMinFan.setFont(new Font("Dialog", Font.PLAIN, 12));

		panelDiskPosFanLowValue = new JPanel();
		FlowLayout flowLayout2 = (FlowLayout) panelDiskPosFanLowValue.getLayout();
		flowLayout2.setHgap(0);
		flowLayout2.setVgap(0);
		flowLayout2.setAlignment(FlowLayout.LEFT);
		panelDiskPosFanLowInner.add(panelDiskPosFanLowValue);

		sDiskPosFanLowSpeed = new JSpinner();
		panelDiskPosFanLowValue.add(sDiskPosFanLowSpeed);
		// Low-speed threshold defaults to 10% on a 0 to 100 scale; calcAndSetMinimumDiskPosition
		// may later raise both its value and its minimum.
		sDiskPosFanLowSpeed.setModel(new SpinnerNumberModel(Integer.valueOf(10), Integer.valueOf(0),
				Integer.valueOf(100), Integer.valueOf(1)));
		sDiskPosFanLowSpeed.setFont(new Font("Dialog", Font.PLAIN, 12));

		lblAverageDisk = new JLabel("% Average Disk Position");
		panelDiskPosFanLowValue.add(lblAverageDisk);
		lblAverageDisk.setFont(new Font("Dialog", Font.PLAIN, 12));

		lhbEcFanSpeedLowDisk = new LharHelpButton();
		lhbEcFanSpeedLowDisk.setMyLabel(lblDiskPositionMinFan);
		lhbEcFanSpeedLowDisk.setToolTipText(
				"<html><p><font size=\"12px\">Fan speed optimization is installation-specific, to be done in conjunction with Diffuser minimum and maximum disk position.  See manual.<br></font></p></html>");
		panelDiskPosFanLowValue.add(lhbEcFanSpeedLowDisk);

		panelDiskPosFanHighSpeed = new JPanel();
		panel.add(panelDiskPosFanHighSpeed);
		panelDiskPosFanHighSpeed.setLayout(new BorderLayout(0, 0));

		panelDiskPosFanHighInner = new JPanel();
		panelDiskPosFanHighSpeed.add(panelDiskPosFanHighInner);
		panelDiskPosFanHighInner.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

		panelDiskPosFanHighLabel = new JPanel();
		FlowLayout flowLayout5 = (FlowLayout) panelDiskPosFanHighLabel.getLayout();
		flowLayout5.setHgap(0);
		flowLayout5.setAlignment(FlowLayout.RIGHT);
		panelDiskPosFanHighInner.add(panelDiskPosFanHighLabel);

		lblDiskPositionMaxFan = new JLabel(strThreeSpeedHigh);
		panelDiskPosFanHighLabel.add(lblDiskPositionMaxFan);
		lblDiskPositionMaxFan.setFont(new Font("Dialog", Font.PLAIN, 12));

		panelDiskPosFanHighValue = new JPanel();
		FlowLayout flowLayout3 = (FlowLayout) panelDiskPosFanHighValue.getLayout();
		flowLayout3.setHgap(0);
		flowLayout3.setVgap(0);
		flowLayout3.setAlignment(FlowLayout.LEFT);
		panelDiskPosFanHighInner.add(panelDiskPosFanHighValue);

		sDiskPosFanHighSpeed = new JSpinner();
		panelDiskPosFanHighValue.add(sDiskPosFanHighSpeed);
		// High-speed threshold defaults to 60%; activate() overwrites it with 100 for an EC fan or
		// 60 for a three-speed fan.
		sDiskPosFanHighSpeed.setModel(new SpinnerNumberModel(Integer.valueOf(60), Integer.valueOf(0),
				Integer.valueOf(100), Integer.valueOf(1)));
		sDiskPosFanHighSpeed.setFont(new Font("Dialog", Font.PLAIN, 12));

		lblAverageDiskHigh = new JLabel("% Average Disk Position");
		panelDiskPosFanHighValue.add(lblAverageDiskHigh);
		lblAverageDiskHigh.setFont(new Font("Dialog", Font.PLAIN, 12));

		lhbEcFanSpeedHighDisk = new LharHelpButton();
		lhbEcFanSpeedHighDisk.setMyLabel(lblDiskPositionMaxFan);
		lhbEcFanSpeedHighDisk.setToolTipText(
				"<html><p><font size=\"12px\">Fan speed optimization is installation-specific, to be done in conjunction with Diffuser minimum and maximum disk position.  See manual.<br></font></p></html>");
		panelDiskPosFanHighValue.add(lhbEcFanSpeedHighDisk);

		panelUseOccupancyTrigger = new JPanel();
		// The note row is added here, so it appears below the two disk-position rows even though
		// it was built first.
		panel.add(panelNote);

		// Cooling setpoint bias, heating setpoint bias and bias hold.
		sCoolingSetpointBias = createBiasSpinner();
		// The unit label and help button are placed inside the row by createSettingRow; the
		// spinner keeps its Double model with one decimal place.
		panelCoolingSetpointBias = createSettingRow("Cooling Setpoint Bias", sCoolingSetpointBias, "\u00B0C",
				"<html><p><font size=\"12px\">"
						+ "In Multi-Zone mode the Fan Coil controls the <b>average</b> zone temperature to the <b>average</b> zone setpoint."
						+ "<br>When some zones are warm and others cold the averages cancel out, so the Fan Coil does not cool"
						+ "<br>even though the warm zones' diffusers are wide open."
						+ "<br><br>The bias lowers the average setpoint by up to this amount, in proportion to the average disk position"
						+ "<br>(full bias at 100% disk, none at 0%). It is used while the diffusers show cooling demand."
						+ "<br><br>A higher cooling bias makes the zones whose disks are closed run colder."
						+ "<br>Suggested: up to 2.0\u00B0C. 0.0 = off."
						+ "</font></p></html>");
		panel.add(panelCoolingSetpointBias);

		sHeatingSetpointBias = createBiasSpinner();
		panelHeatingSetpointBias = createSettingRow("Heating Setpoint Bias", sHeatingSetpointBias, "\u00B0C",
				"<html><p><font size=\"12px\">"
						+ "Raises the average setpoint by up to this amount, in proportion to the average disk position,"
						+ "<br>while the diffusers show heating demand (diffusers in CO mode)."
						+ "<br><br>On 4-pipe or changeover units this should normally stay 0.0, with the bias hold on."
						+ "<br>With an electric heater only use it when the diffusers change over; otherwise leave it at 0.0."
						+ "<br>0.0 = off."
						+ "</font></p></html>");
		panel.add(panelHeatingSetpointBias);

		// Integer model in minutes; getDiffuserBiasHoldSeconds multiplies by 60, so the default of
		// 20 is reported as 1200.
		sBiasHoldMinutes = new JSpinner(new SpinnerNumberModel(
				Integer.valueOf(BIAS_HOLD_MINUTES_DEFAULT), Integer.valueOf(0), Integer.valueOf(BIAS_HOLD_MINUTES_MAX),
				Integer.valueOf(1)));
		sBiasHoldMinutes.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelBiasHold = createSettingRow("Bias hold after heat/cool change", sBiasHoldMinutes, "min",
				"<html><p><font size=\"12px\">"
						+ "For this time after the Fan Coil changes between heating and cooling no setpoint bias is applied."
						+ "<br>This stops the bias pushing the overshoot of one mode into the other, which makes 4-pipe"
						+ "<br>and changeover units hunt. Keep it on for those units. Suggested: 20 min."
						+ "</font></p></html>");
		panel.add(panelBiasHold);

		// Occupancy row is created earlier but only added now, so it sits after the three bias
		// rows.
		panel.add(panelUseOccupancyTrigger);
		panelUseOccupancyTrigger.setLayout(new BorderLayout(0, 0));

		panelUseOccupancyInner = new JPanel();
		panelUseOccupancyTrigger.add(panelUseOccupancyInner, BorderLayout.CENTER);
		panelUseOccupancyInner.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

		panelUseOccupancyLabel = new JPanel();
		FlowLayout fl_panelUseOccupancyLabel = (FlowLayout) panelUseOccupancyLabel.getLayout();
		fl_panelUseOccupancyLabel.setHgap(0);
		fl_panelUseOccupancyLabel.setAlignment(FlowLayout.RIGHT);
		panelUseOccupancyInner.add(panelUseOccupancyLabel);

		lblUseOccupancyTrigger = new JLabel("Use Occupancy");
		panelUseOccupancyLabel.add(lblUseOccupancyTrigger);
		lblUseOccupancyTrigger.setFont(new Font("Dialog", Font.PLAIN, 12));

		panelUseOccupancyValue = new JPanel();
		FlowLayout fl_panelUseOccupancyValue = (FlowLayout) panelUseOccupancyValue.getLayout();
		fl_panelUseOccupancyValue.setHgap(0);
		fl_panelUseOccupancyValue.setAlignment(FlowLayout.LEFT);
		panelUseOccupancyInner.add(panelUseOccupancyValue);

		cbUseOccTrigger = new JCheckBox("");
		panelUseOccupancyValue.add(cbUseOccTrigger);

		btnHelpUseOccupancyFromDiffuser = new LharHelpButton();
		btnHelpUseOccupancyFromDiffuser.setMyLabel(lblUseOccupancyTrigger);
		btnHelpUseOccupancyFromDiffuser.setToolTipText(
				"<html><p><font size=\"12px\">Use this option if the diffusers have occupancy sensors fitted.<br>If one or more diffusers are occupied the Fan Coil will stay in occupied mode.<br>This option works in combination with the occupancy input of the Fan Coil.</font></p></html>");
		panelUseOccupancyValue.add(btnHelpUseOccupancyFromDiffuser);

		// Switch off when all zones off.
		panelSwitchOff = new JPanel();
		panel.add(panelSwitchOff);
		panelSwitchOff.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

		JPanel panelSwitchOffLabel = new JPanel();
		FlowLayout fl_panelSwitchOffLabel = (FlowLayout) panelSwitchOffLabel.getLayout();
		fl_panelSwitchOffLabel.setHgap(0);
		fl_panelSwitchOffLabel.setAlignment(FlowLayout.RIGHT);
		panelSwitchOff.add(panelSwitchOffLabel);

		JLabel lblSwitchOff = new JLabel("Switch off when all zones off");
		lblSwitchOff.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelSwitchOffLabel.add(lblSwitchOff);

		JPanel panelSwitchOffValue = new JPanel();
		FlowLayout fl_panelSwitchOffValue = (FlowLayout) panelSwitchOffValue.getLayout();
		fl_panelSwitchOffValue.setHgap(0);
		fl_panelSwitchOffValue.setAlignment(FlowLayout.LEFT);
		panelSwitchOff.add(panelSwitchOffValue);

		cbSwitchOff = new JCheckBox("");
		panelSwitchOffValue.add(cbSwitchOff);

		LharHelpButton lbhSwitchOff = new LharHelpButton();
		lbhSwitchOff.setMyLabel(lblSwitchOff);
		lbhSwitchOff.setToolTipText(
				"<html><p><font size=\"12px\">Switch the Fan Coil off when every diffuser zone it serves has been commanded off by its BMS master.<br>The BMS commands that count as off are set in the Fan Coil's Diffuser Zone Off BMS Command setting.</font></p></html>");
		panelSwitchOffValue.add(lbhSwitchOff);

		// Re-runs enablement so the off-pattern rows turn on and off with this box; the event
		// itself is not needed.
		cbSwitchOff.addActionListener(e -> {
			cbUseDiffuserDataActionPerformed(null);
		});

		// Cell 0 holds the heading; cells 1 to 6 each take one checkbox in the next loop.
		for (int i = 0; i < panelOffPattern.length; i++) {
			panelOffPattern[i] = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			panel.add(panelOffPattern[i]);
		}

		JLabel lblOffPattern = new JLabel("Zone is off when BMS command is:");
		lblOffPattern.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelOffPattern[0].add(lblOffPattern);

		for (int i = 0; i < cbOffPattern.length; i++) {
			cbOffPattern[i] = new JCheckBox(OFF_PATTERN_NAMES[i]);
			cbOffPattern[i].setFont(new Font("Dialog", Font.PLAIN, 12));
			cbOffPattern[i].setToolTipText(
					"<html><p><font size=\"12px\">A zone counts as off when its BMS command matches the ticked bits.<br>At least one bit must be ticked.</font></p></html>");
		}

		// Every checkbox is wrapped in a panel of the same fixed 170 by 24 size, so the centred
		// wrappers share one width and the boxes start at the same x despite their different label
		// lengths.
		for (int index = 0; index < cbOffPattern.length; index++) {
			JPanel temp = new JPanel(new GridLayout(1, 1));
			temp.setPreferredSize(new Dimension(170, 24));
			temp.add(cbOffPattern[index]);
			panelOffPattern[index + 1].add(temp);
		}

	}

	//Spinner for a setpoint bias: 0.0 up to SETPOINT_BIAS_MAX in steps of 0.1.
	private JSpinner createBiasSpinner() {
		// A double step of 0.1 can leave values such as 1.2999999; roundToTenth cleans them when
		// they are read.
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(
				Double.valueOf(SETPOINT_BIAS_DEFAULT), Double.valueOf(0), Double.valueOf(SETPOINT_BIAS_MAX),
				Double.valueOf(0.1)));
		// Pattern "0.0" shows exactly one decimal in the editor, whatever the underlying double.
		spinner.setEditor(new JSpinner.NumberEditor(spinner, "0.0"));
		spinner.setFont(new Font("Dialog", Font.PLAIN, 12));
		return spinner;
	}

	//One label / spinner / unit / info-button row of this card.
	private JPanel createSettingRow(String labelText, JSpinner spinner, String unit, String helpText) {
		// The row is a BorderLayout holding a centred flow of a label panel and a value panel; the
		// help button is tied to the label so its dialog can use the label text as its title.
		JPanel row = new JPanel(new BorderLayout(0, 0));
		JPanel centre = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		row.add(centre);

		// The label panel's vertical gap of 5 lines the label text up with the spinner in the
		// value panel.
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
		centre.add(labelPanel);
		JLabel label = new JLabel(labelText);
		label.setFont(new Font("Dialog", Font.PLAIN, 12));
		labelPanel.add(label);

		JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		centre.add(valuePanel);
		valuePanel.add(spinner);
		// A space is added before the unit so it does not touch the spinner, for example " °C" or
		// " min".
		JLabel unitLabel = new JLabel(" " + unit);
		unitLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		valuePanel.add(unitLabel);

		LharHelpButton help = new LharHelpButton();
		help.setMyLabel(label);
		help.setToolTipText(helpText);
		valuePanel.add(help);

		return row;
	}

	public String gextTitle() {
		return " Multi-Zone Control Setup";
	}

	public void reset() {
		// Sets values only; a minimum raised earlier by calcAndSetMinimumDiskPosition stays on the
		// low-speed model.
		sDiskPosFanLowSpeed.getModel().setValue(Integer.valueOf(10));
		sDiskPosFanHighSpeed.getModel().setValue(Integer.valueOf(60));
		cbUseOccTrigger.setSelected(false);
		cbSwitchOff.setSelected(false);
		sCoolingSetpointBias.getModel().setValue(Double.valueOf(SETPOINT_BIAS_DEFAULT));
		sHeatingSetpointBias.getModel().setValue(Double.valueOf(SETPOINT_BIAS_DEFAULT));
		sBiasHoldMinutes.getModel().setValue(Integer.valueOf(BIAS_HOLD_MINUTES_DEFAULT));
		for (int index = 0; index < cbOffPattern.length; index++) {
			// Trace with default 8: only index 3 gives 8 & 8 != 0, so only "Backoff Active" is
			// ticked and the other five boxes are cleared.
			cbOffPattern[index].setSelected((OFF_PATTERN_DEFAULT & (1 << index)) != 0);
		}
		// Switch-off has just been cleared, so this call disables the off-pattern rows again.
		cbUseDiffuserDataActionPerformed(null);
	}

	public boolean canGoToNextCard() {
		// Switching off needs at least one BMS command bit to match against
		if (controlSetup.isMultiZoneActive() && cbSwitchOff.isSelected() && getDiffuserOffBmsPattern() == 0) {
			JOptionPane.showMessageDialog(this,
					"Select at least one BMS command bit that marks a diffuser zone as off.",
					"Switch off when all zones off", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	public void autoWizardPanelsRequestEventChangeRequest(
			AutoWizardPanels.AutoWizardPanelsRequestEventType eventType, Object... arg) {
		// no activation here
	}

	public int getDiffuserDiskPosFanLow() {
		// The spinner model holds Integer values, so the cast matches what the constructor and
		// activate() store.
		return ((Integer) sDiskPosFanLowSpeed.getModel().getValue()).intValue();
	}

	public int getDiffuserDiskPosFanHigh() {
		return ((Integer) sDiskPosFanHighSpeed.getModel().getValue()).intValue();
	}

	public boolean useOccupancyTriggerFromDiffusers() {
		return cbUseOccTrigger.isSelected();
	}

	public boolean switchOffWhenAllZonesOff() {
		return cbSwitchOff.isSelected();
	}

	public int getDiffuserOffBmsPattern() {
		// ORs in one bit per ticked box; for example, with Close and Backoff Active ticked the
		// result is 2 | 8 = 10.
		int pattern = 0;
		for (int index = 0; index < cbOffPattern.length; index++) {
			if (cbOffPattern[index].isSelected()) {
				pattern |= 1 << index;
			}
		}
		return pattern;
	}

	public double getDiffuserCoolingSetpointBias() {
		return roundToTenth(sCoolingSetpointBias.getModel().getValue());
	}

	public double getDiffuserHeatingSetpointBias() {
		return roundToTenth(sHeatingSetpointBias.getModel().getValue());
	}

	public int getDiffuserBiasHoldSeconds() {
		// Read through Number so the Integer model converts cleanly; 20 minutes gives 20 * 60 =
		// 1200.
		return ((Number) sBiasHoldMinutes.getModel().getValue()).intValue() * 60;
	}

	private static double roundToTenth(Object spinnerValue) {
		// Scales by 10, rounds to the nearest long, then divides by 10.0; for example 1.2999999
		// becomes 13 and then 1.3.
		return Math.round(((Number) spinnerValue).doubleValue() * 10) / 10.0;
	}

	protected void cbUseDiffuserDataActionPerformed(ActionEvent evt) {
		// Every multi-zone row follows isMultiZoneActive(); the event argument is ignored, so
		// callers pass null.
		LharComponent.disableEnableAllControlsInPanel(panelDiskPosFanLowSpeed,
				controlSetup.isMultiZoneActive());
		LharComponent.disableEnableAllControlsInPanel(panelDiskPosFanHighSpeed,
				controlSetup.isMultiZoneActive());
		LharComponent.disableEnableAllControlsInPanel(panelUseOccupancyTrigger,
				controlSetup.isMultiZoneActive());
		LharComponent.disableEnableAllControlsInPanel(panelSwitchOff,
				controlSetup.isMultiZoneActive());
		LharComponent.disableEnableAllControlsInPanel(panelCoolingSetpointBias,
				controlSetup.isMultiZoneActive());
		LharComponent.disableEnableAllControlsInPanel(panelHeatingSetpointBias,
				controlSetup.isMultiZoneActive());
		LharComponent.disableEnableAllControlsInPanel(panelBiasHold,
				controlSetup.isMultiZoneActive());
		// Off-pattern rows, including the heading, need switch-off ticked as well as multi-zone
		// active.
		for (JPanel offPanel : panelOffPattern) {
			LharComponent.disableEnableAllControlsInPanel(offPanel,
					controlSetup.isMultiZoneActive() && cbSwitchOff.isSelected());
		}
	}

	protected void btnHelpsMouseMoved(MouseEvent evt) {
		// Passes the mouse event to the shared tooltip manager as a press and then an entry, so
		// the help text pops up on hover.
		ToolTipManager.sharedInstance().mousePressed(evt);
		ToolTipManager.sharedInstance().mouseEntered(evt);
		// The dismiss delay belongs to the shared ToolTipManager, so the 60-second delay applies
		// to every tooltip in the application, not just this card.
		ToolTipManager.sharedInstance().setDismissDelay(60 * 1000);
	}

	protected void btnHelpUseDiffuserDataActionPerformed(ActionEvent evt) {
		// The source must be a JButtonWithTag whose tag is a JLabel; any other source fails with a
		// ClassCastException at these casts.
		JButtonWithTag src = (JButtonWithTag) evt.getSource();
		JLabel lbl = (JLabel) src.tag;
		// Shows the button's tooltip text in a modal dialog titled with the tagged label's text.
		JOptionPane.showMessageDialog(this, src.getToolTipText(), lbl.getText(), JOptionPane.INFORMATION_MESSAGE);
	}

	public void activate() {
		if (!controlSetup.isThreeSpeedFan()) {
			// %% prints a literal percent sign; with a minimum fan speed of 30 the label reads "
			// EC Fan speed 30% at".
			lblDiskPositionMinFan.setText(String.format("  EC Fan speed %s%% at", controlSetup.getMinFanSpeed()));
			lblDiskPositionMaxFan
					.setText(String.format("EC Fan speed %s%%/%s%% at", controlSetup.getMaxFanSpeedCooling(),
							controlSetup.getMaxFanSpeedHeating()));
			// Each EC activation resets the high threshold to 100, replacing any earlier edit; the
			// three-speed branch resets it to 60 in the same way.
			sDiskPosFanHighSpeed.getModel().setValue(Integer.valueOf(100));
		} else {
			lblDiskPositionMinFan.setText(strThreeSpeedLow);
			lblDiskPositionMaxFan.setText(strThreeSpeedHigh);
			sDiskPosFanHighSpeed.getModel().setValue(Integer.valueOf(60));
		}
		// Multi-zone off means the card has nothing to set, so it asks the wizard to move on
		// instead of showing itself.
		if (controlSetup.isMultiZoneActive()) {
			calcAndSetMinimumDiskPosition();
		} else {
			// First arrival moves forward to the next tab and sets the flag; the next arrival
			// assumes the user came back and moves to the previous tab, clearing it.
			if (!wentForward) {
				fireLharPanelRequestEvent(LharPanel.LharPanelRequestEventType.GoToNextTab);
				wentForward = true;
			} else {
				fireLharPanelRequestEvent(LharPanel.LharPanelRequestEventType.GoToPrevTab);
				wentForward = false;
			}
		}
		// Relabelling and any skip happen first, then the rows are enabled or disabled to match
		// the current multi-zone state.
		cbUseDiffuserDataActionPerformed(null);
	}

	private void calcAndSetMinimumDiskPosition() {
		// Nothing is changed when no live master controller is open, so the low-speed spinner
		// keeps its current value and minimum.
		MasterController mc = Workspace.workspace.gextCurrentLiveOpenMasterController();
		if (mc != null) {
			Zone z = selectZones.getSelectedZones().get(0);
			if (z != null) {
				// Only the first Fan Coil node in the zone is used; its exact channel number
				// selects the diffusers.
				ArrayList<Node> al = z.getAllNodesOfType(NodeType.NodeTypes.FanCoil);
				if (al.size() > 0) {
					// Asks the master controller for nodes of type 10 on that channel; each is
					// cast to DiffuserNode in the loop below.
					Vector<Node> diffusers = mc.getAllNodesOfType(10,
							((FanCoilNode) al.get(0)).getExactChannelNumber());
					if (diffusers.size() > 0) {
						int sum = 0;
						for (Node n : diffusers) {
							// Diffuser current min
							sum += ((DiffuserNode) n).getMotorMin();
						}
						// Integer division truncates the average; for example, motor minimums 20,
						// 25 and 31 give 76 / 3 = 25, and an offset of 5 makes 30.
						int minPos = sum / diffusers.size()
								+ Workspace.workspace.otherSettings.getFanCoilMultiZoneAvgDiskMinOffset();
						SpinnerNumberModel model = (SpinnerNumberModel) sDiskPosFanLowSpeed.getModel();
						// The value is set before the minimum, so the model never holds a value
						// below its new lower bound, and the user cannot later spin below this
						// average.
						model.setValue(Integer.valueOf(minPos));
						model.setMinimum(Integer.valueOf(minPos));
					}
				}
			}
		}
	}
}
