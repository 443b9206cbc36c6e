package za.co.tellalix.mlm.app.fancoil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import za.co.tellalix.bacs.net.data.FanCoilPdo2;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.FanCoilWallStatNode;
import za.co.tellalix.bacs.net.mlm.Zone;
import za.co.tellalix.mlm.app.LharHelpButton;
import za.co.tellalix.mlm.app.co2.Messages;
import za.co.tellalix.mlm.app.wizards.SelectZones;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharComponent;
import za.co.tellalix.tools.LharPanel;

/**
 * Wizard card for fan coil control options; the getters below read live widget state, so their
 * results change as soon as the user edits the form.
 */
public class ControlSetup
		extends LharPanel
{
	private static final String strEnableOccupancy = Messages.getString( "CO2Setup.2" ); //$NON-NLS-1$
	private static final String strDisableOccupancy = Messages.getString( "CO2Setup.3" ); //$NON-NLS-1$

	private JPanel panel;
	private JPanel pValveMode;
	private JPanel panelFanType;
	private JLabel lblFan;
	private JComboBox cbFanType;
	private JLabel lblValveType;
	private JComboBox cbValveModes;
	private JPanel panelElectricHeater;
	private JLabel lblElectricHeater;
	private JCheckBox cbElectricHeater;
	private JPanel panelDualValve;
	private JLabel lblDualValve;
	private JCheckBox cbDualValve;
	private JPanel panelUseCoSensor;
	private JLabel lblUseCoSensor;
	private JCheckBox cbUseCoSensor;
	private JPanel panel6WayMidPointVoltage;
	private JLabel lblWayMidpoint;
	private JSpinner s6WayMidwayVoltage;
	private JLabel lblVolt;
	private JPanel panelMaxFanSpeedCooling;
	private JLabel lblMaxFanSpeed;
	private JPanel panel_2;
	private JSpinner sMaxFanSpeedCooling;
	private JLabel label_1;
	private JSpinner sMaxFanSpeedHeating;
	private JLabel label;
	private JPanel panelMaxFanSpeedHeating;
	private JLabel lblMaxFanSpeed_1;
	private JPanel panel_1;
	private JPanel panel_4;
	private JLabel lblNewLabel;
	private JPanel panel_5;
	private JLabel lblValve;
	private JPanel panel_6;
	private JLabel lblOther;
	private JPanel panel_14;
	private JPanel panel_15;
	private JPanel panel_16;
	private JPanel panel_17;
	private JPanel panel_18;
	private JPanel panel_19;
	private JPanel panel_23;
	private JPanel panel_24;
	private JPanel panel_25;
	private JPanel panelRundownTime;
	private JPanel panel_27;
	private JLabel lblFanRunDownTime;
	private JSpinner sHeaterRundownTime;
	private JLabel lblSeconds;
	private JPanel panelMinFanSpeed;
	private JPanel panel_3;
	private JLabel lblMinFanSpeed;
	private JSpinner sMinimumFanSpeed;
	private JLabel label_3;
	private JPanel panel_7;
	private JPanel panel_8;
	private JPanel panel_9;
	private JPanel panel_10;
	private JPanel panel_11;
	private JPanel panel_12;
	private JPanel panel_13;
	private JPanel panel_20;
	private JPanel panel_21;
	private JPanel panel_22;
	private JPanel panel_26;
	private JPanel panel_28;
	private JPanel panel_29;
	private JPanel panel_30;
	private JPanel panel_31;
	private JPanel panel_32;
	private JPanel panel_33;
	private JPanel panel_34;
	private JPanel panel_35;
	private JPanel panel_36;
	private JPanel panel_37;
	/**
	 * Row holding the sense source selector; activate() enables or disables every control in it as
	 * one group.
	 */
	private JPanel panelSense;
	private JPanel panel_39;
	private JLabel lblSense;
	private JPanel panel_40;
	private JPanel panel_41;
	private JLabel lblSource;
	private JPanel panel_42;
	private JComboBox cbSenseSource;
	/**
	 * Supplies the zones the user selected earlier; activate() counts the ones with a fan coil
	 * Wallstat.
	 */
	private SelectZones selectedZonesDialog;
	private JPanel panel_38;
	private JPanel panel_43;
	private JLabel lblOperatingMode;
	private JPanel panel_44;
	private JPanel panel_45;
	private JLabel lbPower;
	private JPanel panel_46;
	private JComboBox cbPowerUpMode;
	private JPanel panel_47;
	private JPanel panel_48;
	private JPanel panel_49;
	private JLabel label_4;
	private JPanel panel_50;
	private JComboBox cbOperatingMode;
	/**
	 * Row whose controls are enabled only while the operating mode lets the user pick a fixed fan
	 * speed.
	 */
	private JPanel panelFanSpeed;
	private JPanel panel_52;
	private JPanel panel_53;
	private JLabel lblFanSpeed;
	private JPanel panel_54;
	private JSpinner sModeFanSpeed;
	private JLabel label_2;
	/**
	 * Three-speed combos share a grid cell with the matching pEc* spinner panel, and
	 * cbFanActionPerformed shows exactly one of each pair.
	 */
	private JComboBox cbThreeSpeedMin;
	private JComboBox cbThreeSpeedMaxCool;
	private JComboBox cbThreeSpeedMaxHeat;
	/**
	 * Wrapper panels that group each EC percentage spinner with its "%" label, so one setVisible
	 * call hides or shows both.
	 */
	private JPanel pEcMinFanSpeed;
	private JPanel pEcMaxFanSpeedCooling;
	private JPanel pEcMaxFanSpeedHeating;
	private JComboBox cbModeFanSpeed;
	private JPanel pEcModeFanSpeed;
	private LharHelpButton lhbMinFanSpeed;
	private LharHelpButton lhbMaxFanSpeedCool;
	private LharHelpButton lhbMaxFanSpeedHeat;
	/**
	 * Stays false while the constructor runs, so the three-speed combo handlers ignore the
	 * selection events fired during construction; it is set as the constructor's last step.
	 */
	private boolean doneLoading;
	private LharHelpButton lhbValveType;
	private LharHelpButton lhbDualValve;
	private LharHelpButton lhb6WayMidpoint;
	private LharHelpButton lhbUseCoSensor;
	private LharHelpButton lhbElectricHeaterEnabled;
	private LharHelpButton lhbFanRundownTime;
	private LharHelpButton lhbWsStartupMode;
	private LharHelpButton lhbOperatingMode;
	private LharHelpButton lhbFanSpeed;
	private LharHelpButton lhbOperatingModeHeading;
	/**
	 * Queried on every isMultiZoneActive() call, so multi-zone checks follow its current state and
	 * are not cached here.
	 */
	private MultiZoneEnable multiZoneEnable;
	/**
	 * Shown in place of the sense source combo when multi-zone is active; activate() switches
	 * between the two.
	 */
	private JLabel lblMultiZoneEnabled;
	private JPanel panel_51;

	/**
	 * Create the panel.
	 */
	public ControlSetup( SelectZones selectedZonesDialog, MultiZoneEnable multiZoneEnable )
	{

		this.selectedZonesDialog = selectedZonesDialog;
		this.multiZoneEnable = multiZoneEnable;

		// Fixed preferred size for the wizard card; the 19-row grid below divides this height
		// evenly among its rows.
		setPreferredSize( new Dimension( 468, 556 ) );
		setLayout( new BorderLayout( 0, 0 ) );

		panel = new JPanel();
		add( panel, BorderLayout.CENTER );
		// Nineteen rows, one per heading or setting row added to panel below; GridLayout derives
		// columns from the row count, so a 20th row without raising this number turns the grid
		// into two columns.
		panel.setLayout( new GridLayout( 19, 1, 0, 0 ) );

		panel_37 = new JPanel();
		panel.add( panel_37 );
		panel_37.setLayout( new BorderLayout( 0, 0 ) );

		panel_39 = new JPanel();
		( ( FlowLayout )panel_39.getLayout() ).setVgap( 0 );
		// Heading rows put their title in NORTH so the bold label sits at the top of its grid
		// cell.
		panel_37.add( panel_39, BorderLayout.NORTH );

		lblSense = new JLabel( "Room Temperature Sense" ); //$NON-NLS-1$
		lblSense.setFont( new Font( "Dialog", Font.BOLD, 16 ) ); //$NON-NLS-1$
		panel_39.add( lblSense );

		panelSense = new JPanel();
		panel.add( panelSense );
		panelSense.setLayout( new BorderLayout( 0, 0 ) );

		panel_40 = new JPanel();
		panelSense.add( panel_40, BorderLayout.NORTH );
		// Setting rows use a two-column grid: a right-aligned label on the left and left-aligned
		// controls on the right.
		panel_40.setLayout( new GridLayout( 0, 2, 0, 0 ) );

		panel_41 = new JPanel();
		( ( FlowLayout )panel_41.getLayout() ).setAlignment( FlowLayout.RIGHT );
		panel_40.add( panel_41 );

		lblSource = new JLabel( "Source" ); //$NON-NLS-1$
		panel_41.add( lblSource );

		panel_42 = new JPanel();
		FlowLayout fl_panel_42 = ( FlowLayout )panel_42.getLayout();
		fl_panel_42.setVgap( 0 );
		fl_panel_42.setAlignment( FlowLayout.LEFT );
		panel_40.add( panel_42 );

		cbSenseSource = new JComboBox<>();
		// Index 0 is the fan coil's own sensor and index 1 the Wallstat;
		// fanCoilWallstatIsTheMaster(), reset() and activate() all depend on this order.
		cbSenseSource.setModel( new DefaultComboBoxModel<>( new String[] { "Fan Coil", "Wallstat" } ) );
		cbSenseSource.setSelectedIndex( 0 );
		panel_42.add( cbSenseSource );

		panel_51 = new JPanel();
		panel_42.add( panel_51 );

		// Sits next to the source combo in the same panel and only one of them is visible at a
		// time, set by activate().
		lblMultiZoneEnabled = new JLabel( "Diffusers (Multi-Zone)" );
		panel_51.add( lblMultiZoneEnabled );
		lblMultiZoneEnabled.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );

		panel_4 = new JPanel();
		panel.add( panel_4 );
		panel_4.setLayout( new BorderLayout( 0, 0 ) );

		panel_15 = new JPanel();
		( ( FlowLayout )panel_15.getLayout() ).setVgap( 0 );
		panel_4.add( panel_15, BorderLayout.NORTH );

		lblNewLabel = new JLabel( "Fan" ); //$NON-NLS-1$
		panel_15.add( lblNewLabel );
		lblNewLabel.setFont( new Font( "Dialog", Font.BOLD, 16 ) ); //$NON-NLS-1$

		panelFanType = new JPanel();
		panel.add( panelFanType );
		panelFanType.setLayout( new BorderLayout( 0, 0 ) );

		panel_14 = new JPanel();
		panelFanType.add( panel_14 );
		panel_14.setLayout( new GridLayout( 0, 2, 0, 0 ) );

		panel_7 = new JPanel();
		( ( FlowLayout )panel_7.getLayout() ).setAlignment( FlowLayout.RIGHT );
		panel_14.add( panel_7 );

		lblFan = new JLabel( Messages.getString( "CO2Setup.0" ) ); //$NON-NLS-1$
		panel_7.add( lblFan );

		panel_8 = new JPanel();
		FlowLayout fl_panel_8 = ( FlowLayout )panel_8.getLayout();
		fl_panel_8.setVgap( 0 );
		fl_panel_8.setAlignment( FlowLayout.LEFT );
		panel_14.add( panel_8 );

		cbFanType = new JComboBox<>();
		// The listener is added before the model is set, and the handler reads the pEc* panels,
		// which are created later; the first real sync comes from the direct call at the end of
		// the constructor.
		cbFanType.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent arg0 )
			{
				cbFanActionPerformed( arg0 );
			}
		} );
		panel_8.add( cbFanType );
		// Index 0 is the three-speed fan, which is the only index isThreeSpeedFan() treats as
		// three-speed; any other index counts as an EC fan.
		cbFanType.setModel( new DefaultComboBoxModel<>( new String[] { "Three Speed Fan", "EC Fan" } ) );

		panelMinFanSpeed = new JPanel();
		panel.add( panelMinFanSpeed );
		panelMinFanSpeed.setLayout( new BorderLayout( 0, 0 ) );

		panel_3 = new JPanel();
		panelMinFanSpeed.add( panel_3, BorderLayout.NORTH );
		panel_3.setLayout( new GridLayout( 0, 2, 0, 0 ) );

		panel_9 = new JPanel();
		( ( FlowLayout )panel_9.getLayout() ).setAlignment( FlowLayout.RIGHT );
		panel_3.add( panel_9 );

		lblMinFanSpeed = new JLabel( "Min Fan Speed" ); //$NON-NLS-1$
		panel_9.add( lblMinFanSpeed );
		lblMinFanSpeed.setFont( new Font( "Dialog", Font.PLAIN, 12 ) ); //$NON-NLS-1$

		panel_10 = new JPanel();
		FlowLayout fl_panel_10 = ( FlowLayout )panel_10.getLayout();
		fl_panel_10.setVgap( 0 );
		fl_panel_10.setAlignment( FlowLayout.LEFT );
		panel_3.add( panel_10 );

		// Zero gaps keep the spinner and its "%" label tight, so the EC and three-speed controls
		// take about the same width in the shared cell.
		pEcMinFanSpeed = new JPanel();
		FlowLayout flowLayout = ( FlowLayout )pEcMinFanSpeed.getLayout();
		flowLayout.setAlignment( FlowLayout.LEFT );
		flowLayout.setVgap( 0 );
		flowLayout.setHgap( 0 );
		panel_10.add( pEcMinFanSpeed );

		sMinimumFanSpeed = new JSpinner();
		sMinimumFanSpeed.addChangeListener( new ChangeListener() {
			public void stateChanged( ChangeEvent arg0 )
			{
				sMinimumFanSpeedStateChanged( arg0 );
			}
		} );
		pEcMinFanSpeed.add( sMinimumFanSpeed );
		// EC fan minimum in percent, 0 to 100 in steps of 1, starting at 33; cbFanActionPerformed
		// writes 33 again whenever the EC fan is chosen.
		sMinimumFanSpeed.setModel( new SpinnerNumberModel( 33, 0, 100, 1 ) );
		sMinimumFanSpeed.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );

		label_3 = new JLabel( "%" );
		pEcMinFanSpeed.add( label_3 );
		label_3.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );

		cbThreeSpeedMin = new JComboBox<>();
		cbThreeSpeedMin.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent arg0 )
			{
				cbThreeSpeedMinActionPerformed( arg0 );
			}
		} );
		panel_10.add( cbThreeSpeedMin );
		// Item order must match the ordinals of FanCoilPdo2.RelaysFanSpeed, because the speed
		// getters index values() with the selected index, and the clamp handlers compare indices
		// as speeds (Off < Low < Medium < High).
		cbThreeSpeedMin.setModel( new DefaultComboBoxModel<>( new String[] { "Off", "LowSpeed", "MediumSpeed", "HighSpeed" } ) );
		// This fires the action listener while cbThreeSpeedMaxCool and cbThreeSpeedMaxHeat are
		// still null; the doneLoading check keeps the handler from reading them.
		cbThreeSpeedMin.setSelectedIndex( 1 );
		cbThreeSpeedMin.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );

		lhbMinFanSpeed = new LharHelpButton();
		lhbMinFanSpeed.setMyLabel( lblMinFanSpeed );
		lhbMinFanSpeed.setToolTipText(
				"<html><font size=\"12px\"><p>When the fan is running, the minimum fan speed will never be less than this value.</p></font></html>" );
		panel_10.add( lhbMinFanSpeed );

		panelMaxFanSpeedCooling = new JPanel();
		panel.add( panelMaxFanSpeedCooling );
		panelMaxFanSpeedCooling.setLayout( new BorderLayout( 0, 0 ) );

		panel_2 = new JPanel();
		panelMaxFanSpeedCooling.add( panel_2 );
		panel_2.setLayout( new GridLayout( 0, 2, 0, 0 ) );

		panel_11 = new JPanel();
		( ( FlowLayout )panel_11.getLayout() ).setAlignment( FlowLayout.RIGHT );
		panel_2.add( panel_11 );

		lblMaxFanSpeed = new JLabel( "Max Fan Speed Cooling" ); //$NON-NLS-1$
		panel_11.add( lblMaxFanSpeed );
		lblMaxFanSpeed.setFont( new Font( "Dialog", Font.PLAIN, 12 ) ); //$NON-NLS-1$

		panel_36 = new JPanel();
		FlowLayout flowLayout_4 = ( FlowLayout )panel_36.getLayout();
		flowLayout_4.setVgap( 0 );
		flowLayout_4.setAlignment( FlowLayout.LEFT );
		panel_2.add( panel_36 );

		pEcMaxFanSpeedCooling = new JPanel();
		panel_36.add( pEcMaxFanSpeedCooling );
		FlowLayout flowLayout_9 = ( FlowLayout )pEcMaxFanSpeedCooling.getLayout();
		flowLayout_9.setAlignment( FlowLayout.LEFT );
		flowLayout_9.setVgap( 0 );
		flowLayout_9.setHgap( 0 );

		sMaxFanSpeedCooling = new JSpinner();
		sMaxFanSpeedCooling.addChangeListener( new ChangeListener() {
			public void stateChanged( ChangeEvent arg0 )
			{
				sMaxFanSpeedCoolingStateChanged( arg0 );
			}
		} );
		pEcMaxFanSpeedCooling.add( sMaxFanSpeedCooling );
		// EC cooling maximum starts at 100 percent, the top of its 0 to 100 range.
		sMaxFanSpeedCooling.setModel( new SpinnerNumberModel( 100, 0, 100, 1 ) );
		sMaxFanSpeedCooling.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );

		label_1 = new JLabel( "%" );
		pEcMaxFanSpeedCooling.add( label_1 );
		label_1.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );

		cbThreeSpeedMaxCool = new JComboBox<>();
		cbThreeSpeedMaxCool.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent arg0 )
			{
				cbThreeSpeedMaxCoolActionPerformed( arg0 );
			}
		} );
		panel_36.add( cbThreeSpeedMaxCool );
		cbThreeSpeedMaxCool.setModel(
				new DefaultComboBoxModel<>( new String[] { "Off", "LowSpeed", "MediumSpeed", "HighSpeed" } ) );
		// Starts at index 3, the highest of the four speeds; the listener fires here but does
		// nothing, because doneLoading is still false.
		cbThreeSpeedMaxCool.setSelectedIndex( 3 );
		cbThreeSpeedMaxCool.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );

		lhbMaxFanSpeedCool = new LharHelpButton();
		lhbMaxFanSpeedCool.setMyLabel( lblMaxFanSpeed );
		lhbMaxFanSpeedCool.setToolTipText(
				"<html><font size=\"12px\"><p>In cooling mode the fan speed will not be more than this.  This value should be greater than the minimum fan speed.</p></font></html>" );
		panel_36.add( lhbMaxFanSpeedCool );

		panelMaxFanSpeedHeating = new JPanel();
		panel.add( panelMaxFanSpeedHeating );
		panelMaxFanSpeedHeating.setLayout( new BorderLayout( 0, 0 ) );

		panel_1 = new JPanel();
		panelMaxFanSpeedHeating.add( panel_1 );
		panel_1.setLayout( new GridLayout( 0, 2, 0, 0 ) );

		panel_12 = new JPanel();
		( ( FlowLayout )panel_12.getLayout() ).setAlignment( FlowLayout.RIGHT );
		panel_1.add( panel_12 );

		lblMaxFanSpeed_1 = new JLabel( "Max Fan Speed Heating" ); //$NON-NLS-1$
		panel_12.add( lblMaxFanSpeed_1 );
		lblMaxFanSpeed_1.setFont( new Font( "Dialog", Font.PLAIN, 12 ) ); //$NON-NLS-1$

		panel_35 = new JPanel();
		FlowLayout flowLayout_3 = ( FlowLayout )panel_35.getLayout();
		flowLayout_3.setVgap( 0 );
		flowLayout_3.setAlignment( FlowLayout.LEFT );
		panel_1.add( panel_35 );

		pEcMaxFanSpeedHeating = new JPanel();
		FlowLayout flowLayout_8 = ( FlowLayout )pEcMaxFanSpeedHeating.getLayout();
		flowLayout_8.setAlignment( FlowLayout.LEFT );
		flowLayout_8.setVgap( 0 );
		flowLayout_8.setHgap( 0 );
		panel_35.add( pEcMaxFanSpeedHeating );

		sMaxFanSpeedHeating = new JSpinner();
		sMaxFanSpeedHeating.addChangeListener( new ChangeListener() {
			public void stateChanged( ChangeEvent arg0 )
			{
				sMaxFanSpeedHeatingStateChanged( arg0 );
			}
		} );
		pEcMaxFanSpeedHeating.add( sMaxFanSpeedHeating );
		// EC heating maximum starts at 33 percent with a 0 to 100 range.
		sMaxFanSpeedHeating.setModel( new SpinnerNumberModel( 33, 0, 100, 1 ) );
		sMaxFanSpeedHeating.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );

		label = new JLabel( "%" );
		pEcMaxFanSpeedHeating.add( label );
		label.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );

		cbThreeSpeedMaxHeat = new JComboBox<>();
		cbThreeSpeedMaxHeat.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent arg0 )
			{
				cbThreeSpeedMaxHeatActionPerformed( arg0 );
			}
		} );
		cbThreeSpeedMaxHeat.setModel(
				new DefaultComboBoxModel<>( new String[] { "Off", "LowSpeed", "MediumSpeed", "HighSpeed" } ) );
		cbThreeSpeedMaxHeat.setSelectedIndex( 1 );
		cbThreeSpeedMaxHeat.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );
		panel_35.add( cbThreeSpeedMaxHeat );

		lhbMaxFanSpeedHeat = new LharHelpButton();
		lhbMaxFanSpeedHeat.setMyLabel( lblMaxFanSpeed_1 );
		lhbMaxFanSpeedHeat.setToolTipText(
				"<html><font size=\"12px\"><p> In heating mode, the fan speed will not be more than this.  This value should be greater than the minimum fan speed.</p></font></html>" );
		panel_35.add( lhbMaxFanSpeedHeat );

		panel_5 = new JPanel();
		panel.add( panel_5 );
		panel_5.setLayout( new BorderLayout( 0, 0 ) );

		panel_16 = new JPanel();
		( ( FlowLayout )panel_16.getLayout() ).setVgap( 0 );
		panel_5.add( panel_16, BorderLayout.NORTH );

		lblValve = new JLabel( "Valve" ); //$NON-NLS-1$
		panel_16.add( lblValve );
		lblValve.setFont( new Font( "Dialog", Font.BOLD, 16 ) ); //$NON-NLS-1$

		pValveMode = new JPanel();
		panel.add( pValveMode );
		pValveMode.setLayout( new BorderLayout( 0, 0 ) );

		panel_17 = new JPanel();
		pValveMode.add( panel_17 );
		panel_17.setLayout( new GridLayout( 0, 2, 0, 0 ) );

		panel_13 = new JPanel();
		( ( FlowLayout )panel_13.getLayout() ).setAlignment( FlowLayout.RIGHT );
		panel_17.add( panel_13 );

		lblValveType = new JLabel( "Valve Type" ); //$NON-NLS-1$
		panel_13.add( lblValveType );

		panel_34 = new JPanel();
		FlowLayout flowLayout_2 = ( FlowLayout )panel_34.getLayout();
		flowLayout_2.setVgap( 0 );
		flowLayout_2.setAlignment( FlowLayout.LEFT );
		panel_17.add( panel_34 );

		cbValveModes = new JComboBox<>();
		panel_34.add( cbValveModes );
		cbValveModes.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent arg0 )
			{
				cbValveModesActionPerformed( arg0 );
			}
		} );
		// Valve modes come from SdoHelper; cbValveModesActionPerformed treats indices 3 and 4 as
		// 6-way modes, isAcCool() treats index 0 specially, and getValveMode() casts the selected
		// item to String.
		cbValveModes.setModel( new DefaultComboBoxModel<>( SdoHelper.getFanCoilValveModes() ) );

		lhbValveType = new LharHelpButton();
		lhbValveType.setMyLabel( lblValveType );
		lhbValveType.setToolTipText(
				"<html><font size=\"12px\"><p>If only one valve is used, connect to Cold Valve terminals.<br><br><b>OnOff</b> - Connect valve(s) to 220V triac valve output terminals.<br><b>0-10V</b> - Connect valve(s) to analogue output terminals.  <br><b>2-10V</b> - Connect valve(s) to analogue output terminals.    <br><b>6-Way 10V=Hot</b> - Connect valve to analogue output terminals. 10V for maximum heating.  <br><b>6-Way 10V=Cold</b> - Connect valve to analogue output terminals. 10V for maximum cooling.</p></font></html>" );
		panel_34.add( lhbValveType );

		panelDualValve = new JPanel();
		panel.add( panelDualValve );
		panelDualValve.setLayout( new BorderLayout( 0, 0 ) );

		panel_18 = new JPanel();
		panelDualValve.add( panel_18 );
		panel_18.setLayout( new GridLayout( 0, 2, 0, 0 ) );

		panel_20 = new JPanel();
		( ( FlowLayout )panel_20.getLayout() ).setAlignment( FlowLayout.RIGHT );
		panel_18.add( panel_20 );

		lblDualValve = new JLabel( "Dual Valve" ); //$NON-NLS-1$
		panel_20.add( lblDualValve );

		panel_33 = new JPanel();
		( ( FlowLayout )panel_33.getLayout() ).setAlignment( FlowLayout.LEFT );
		panel_18.add( panel_33 );

		// Read by isDaul(); cbValveModesActionPerformed clears and disables it for the 6-way
		// modes.
		cbDualValve = new JCheckBox( "" ); //$NON-NLS-1$
		panel_33.add( cbDualValve );

		lhbDualValve = new LharHelpButton();
		lhbDualValve.setMyLabel( lblDualValve );
		lhbDualValve.setToolTipText(
				"<html><font size=\"12px\"><p> The dual valve option should be selected if a heating and cooling valve is connected.</p></font></html>" );
		panel_33.add( lhbDualValve );
		cbDualValve.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent arg0 )
			{
				cbDualValveActionPerformed( arg0 );
			}
		} );

		panel6WayMidPointVoltage = new JPanel();
		panel.add( panel6WayMidPointVoltage );
		panel6WayMidPointVoltage.setLayout( new BorderLayout( 0, 0 ) );

		panel_19 = new JPanel();
		panel6WayMidPointVoltage.add( panel_19 );
		panel_19.setLayout( new GridLayout( 0, 2, 0, 0 ) );

		panel_21 = new JPanel();
		( ( FlowLayout )panel_21.getLayout() ).setAlignment( FlowLayout.RIGHT );
		panel_19.add( panel_21 );

		lblWayMidpoint = new JLabel( "6 Way Midpoint" ); //$NON-NLS-1$
		panel_21.add( lblWayMidpoint );
		lblWayMidpoint.setFont( new Font( "Dialog", Font.PLAIN, 12 ) ); //$NON-NLS-1$

		panel_32 = new JPanel();
		FlowLayout flowLayout_1 = ( FlowLayout )panel_32.getLayout();
		flowLayout_1.setVgap( 0 );
		flowLayout_1.setAlignment( FlowLayout.LEFT );
		panel_19.add( panel_32 );

		s6WayMidwayVoltage = new JSpinner();
		panel_32.add( s6WayMidwayVoltage );
		s6WayMidwayVoltage.setMinimumSize( new Dimension( 50, 26 ) );
		s6WayMidwayVoltage.setPreferredSize( new Dimension( 50, 26 ) );
		// The model holds Double values from 5.0 to 7.0 in 0.1 steps; get6WayMidWayPointVoltage()
		// casts the value to double, so any value written here, as reset() does, must also be a
		// Double.
		SpinnerNumberModel model = new SpinnerNumberModel( 5.0d, 5.0d, 7.0d, 0.1d );
		s6WayMidwayVoltage.setModel( model );
		s6WayMidwayVoltage.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );

		lblVolt = new JLabel( "Volt" ); //$NON-NLS-1$
		panel_32.add( lblVolt );
		lblVolt.setFont( new Font( "Dialog", Font.PLAIN, 12 ) ); //$NON-NLS-1$

		lhb6WayMidpoint = new LharHelpButton();
		lhb6WayMidpoint.setMyLabel( lblWayMidpoint );
		lhb6WayMidpoint.setToolTipText(
				"<html><font size=\"12px\"><p>This option is only valid if valve type is set to one of the 6-way options.<br>The 6-Way valve is closed at this voltage.</p></font></html>" );
		panel_32.add( lhb6WayMidpoint );

		panelUseCoSensor = new JPanel();
		panel.add( panelUseCoSensor );
		panelUseCoSensor.setLayout( new BorderLayout( 0, 0 ) );

		panel_24 = new JPanel();
		panelUseCoSensor.add( panel_24 );
		panel_24.setLayout( new GridLayout( 0, 2, 0, 0 ) );

		panel_22 = new JPanel();
		( ( FlowLayout )panel_22.getLayout() ).setAlignment( FlowLayout.RIGHT );
		panel_24.add( panel_22 );

		lblUseCoSensor = new JLabel( "Use CO Sensor" ); //$NON-NLS-1$
		panel_22.add( lblUseCoSensor );
		lblUseCoSensor.setFont( new Font( "Dialog", Font.PLAIN, 12 ) ); //$NON-NLS-1$

		panel_31 = new JPanel();
		( ( FlowLayout )panel_31.getLayout() ).setAlignment( FlowLayout.LEFT );
		panel_24.add( panel_31 );

		// Read by coSensorInUse(); cleared together with the dual valve box whenever a 6-way valve
		// mode is chosen.
		cbUseCoSensor = new JCheckBox( "" ); //$NON-NLS-1$
		panel_31.add( cbUseCoSensor );

		lhbUseCoSensor = new LharHelpButton();
		lhbUseCoSensor.setMyLabel( lblUseCoSensor );
		lhbUseCoSensor.setToolTipText(
				"<html><font size=\"12px\"><p>If water temperature sense is fitted the hot or cold changeover is activated. <br>For single valve operation, the cold valve will open in heating mode if hot water is sensed.<br>For a dual valve operation,  two sensors are required.</p></font></html>" );
		panel_31.add( lhbUseCoSensor );

		panel_6 = new JPanel();
		panel.add( panel_6 );
		panel_6.setLayout( new BorderLayout( 0, 0 ) );

		panel_23 = new JPanel();
		( ( FlowLayout )panel_23.getLayout() ).setVgap( 0 );
		panel_6.add( panel_23 );

		lblOther = new JLabel( "Heater" ); //$NON-NLS-1$
		panel_23.add( lblOther );
		lblOther.setFont( new Font( "Dialog", Font.BOLD, 16 ) ); //$NON-NLS-1$

		panelElectricHeater = new JPanel();
		panel.add( panelElectricHeater );
		panelElectricHeater.setLayout( new BorderLayout( 0, 0 ) );

		panel_25 = new JPanel();
		panelElectricHeater.add( panel_25 );
		panel_25.setLayout( new GridLayout( 0, 2, 0, 0 ) );

		panel_26 = new JPanel();
		( ( FlowLayout )panel_26.getLayout() ).setAlignment( FlowLayout.RIGHT );
		panel_25.add( panel_26 );

		lblElectricHeater = new JLabel( "Enabled" ); //$NON-NLS-1$
		panel_26.add( lblElectricHeater );

		panel_30 = new JPanel();
		( ( FlowLayout )panel_30.getLayout() ).setAlignment( FlowLayout.LEFT );
		panel_25.add( panel_30 );

		cbElectricHeater = new JCheckBox( "" ); //$NON-NLS-1$
		panel_30.add( cbElectricHeater );

		lhbElectricHeaterEnabled = new LharHelpButton();
		lhbElectricHeaterEnabled.setMyLabel( lblElectricHeater );
		lhbElectricHeaterEnabled.setToolTipText(
				"<html><font size=\"12px\"><p>Select to enable electric heater.  <br>Connected to mains heater terminals. See manual for electrical specifications.</p></font></html>" );
		panel_30.add( lhbElectricHeaterEnabled );
		// The listener is added after the checkbox is built, and the handler only writes the
		// run-down spinner, which is created further down; that is why the constructor runs it
		// explicitly only at the end.
		cbElectricHeater.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent arg0 )
			{
				cbElectricHeaterActionPerformed( arg0 );
			}
		} );

		panelRundownTime = new JPanel();
		panel.add( panelRundownTime );
		panelRundownTime.setLayout( new BorderLayout( 0, 0 ) );

		panel_27 = new JPanel();
		panelRundownTime.add( panel_27, BorderLayout.NORTH );
		panel_27.setLayout( new GridLayout( 0, 2, 0, 0 ) );

		panel_28 = new JPanel();
		( ( FlowLayout )panel_28.getLayout() ).setAlignment( FlowLayout.RIGHT );
		panel_27.add( panel_28 );

		lblFanRunDownTime = new JLabel( "Fan Run Down Time" ); //$NON-NLS-1$
		panel_28.add( lblFanRunDownTime );
		lblFanRunDownTime.setFont( new Font( "Dialog", Font.PLAIN, 12 ) ); //$NON-NLS-1$

		panel_29 = new JPanel();
		FlowLayout flowLayout_5 = ( FlowLayout )panel_29.getLayout();
		flowLayout_5.setAlignment( FlowLayout.LEFT );
		flowLayout_5.setVgap( 0 );
		panel_27.add( panel_29 );

		sHeaterRundownTime = new JSpinner();
		panel_29.add( sHeaterRundownTime );
		// Whole seconds from 0 to 255; getHeaterRunDownTime() casts the value to int, so writes
		// such as reset() and cbElectricHeaterActionPerformed use int values.
		sHeaterRundownTime.setModel( new SpinnerNumberModel( 0, 0, 255, 1 ) );
		sHeaterRundownTime.setPreferredSize( new Dimension( 50, 26 ) );
		sHeaterRundownTime.setMinimumSize( new Dimension( 50, 26 ) );
		sHeaterRundownTime.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );

		lblSeconds = new JLabel( "seconds" ); //$NON-NLS-1$
		panel_29.add( lblSeconds );
		lblSeconds.setFont( new Font( "Dialog", Font.PLAIN, 12 ) ); //$NON-NLS-1$

		lhbFanRundownTime = new LharHelpButton();
		lhbFanRundownTime.setMyLabel( lblFanRunDownTime );
		lhbFanRundownTime.setToolTipText(
				"<html><font size=\"12px\"><p>If the unit is switched off the fan will keep on running for this duration.</p></font></html>" );
		panel_29.add( lhbFanRundownTime );

		panel_43 = new JPanel();
		panel.add( panel_43 );

		lblOperatingMode = new JLabel( "Operating Mode" );
		lblOperatingMode.setFont( new Font( "Dialog", Font.BOLD, 16 ) );
		panel_43.add( lblOperatingMode );

		lhbOperatingModeHeading = new LharHelpButton();
		lhbOperatingModeHeading.setMyLabel( lblOperatingMode );
		lhbOperatingModeHeading.setToolTipText(
				"<html><font size=\"12px\"><p>If connected the Wallstat will determine the mode of operation on start-up.  See manual for Wallstat operation.</p></font></html>" );
		panel_43.add( lhbOperatingModeHeading );

		panel_38 = new JPanel();
		panel.add( panel_38 );
		panel_38.setLayout( new BorderLayout( 0, 0 ) );

		panel_44 = new JPanel();
		panel_38.add( panel_44, BorderLayout.NORTH );
		// Vertical gap of 5 pixels only in the Operating Mode rows, which puts a little space
		// between them.
		panel_44.setLayout( new GridLayout( 0, 2, 0, 5 ) );

		panel_45 = new JPanel();
		( ( FlowLayout )panel_45.getLayout() ).setAlignment( FlowLayout.RIGHT );
		panel_44.add( panel_45 );

		lbPower = new JLabel( "Wallstat Power On Mode" );
		panel_45.add( lbPower );

		panel_46 = new JPanel();
		FlowLayout fl_panel_46 = ( FlowLayout )panel_46.getLayout();
		fl_panel_46.setVgap( 0 );
		fl_panel_46.setAlignment( FlowLayout.LEFT );
		panel_44.add( panel_46 );

		cbPowerUpMode = new JComboBox<>();
		// getPowerUpMode() returns the displayed text ("Off" or "Previous"), so renaming these
		// items changes what callers receive.
		cbPowerUpMode.setModel( new DefaultComboBoxModel<>( new String[] { "Off", "Previous" } ) );
		cbPowerUpMode.setSelectedIndex( 0 );
		panel_46.add( cbPowerUpMode );

		lhbWsStartupMode = new LharHelpButton();
		lhbWsStartupMode.setMyLabel( lbPower );
		lhbWsStartupMode.setToolTipText(
				"<html><font size=\"12px\"><p>If no Wallstat is connected the Fan Coil operating mode will revert to the previous mode on startup.<br><br><b>Off</b> - On startup, the unit will be off.<br><b>Previous</b> - On startup, the unit will revert to the previous mode of operation.</p></font></html>" );
		panel_46.add( lhbWsStartupMode );

		panel_47 = new JPanel();
		panel.add( panel_47 );
		panel_47.setLayout( new BorderLayout( 0, 0 ) );

		panel_48 = new JPanel();
		panel_47.add( panel_48, BorderLayout.NORTH );
		panel_48.setLayout( new GridLayout( 0, 2, 0, 5 ) );

		panel_49 = new JPanel();
		( ( FlowLayout )panel_49.getLayout() ).setAlignment( FlowLayout.RIGHT );
		panel_48.add( panel_49 );

		label_4 = new JLabel( "Operating Mode" );
		panel_49.add( label_4 );

		panel_50 = new JPanel();
		FlowLayout fl_panel_50 = ( FlowLayout )panel_50.getLayout();
		fl_panel_50.setAlignment( FlowLayout.LEFT );
		fl_panel_50.setVgap( 0 );
		panel_48.add( panel_50 );

		cbOperatingMode = new JComboBox<>();
		// The listener is registered before the model and selection are set, so the
		// setSelectedIndex below fires it early; the handler's panelFanSpeed null check turns that
		// early call into a no-op.
		cbOperatingMode.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent arg0 )
			{
				cbOperatingModeActionPerformed( arg0 );
			}
		} );
		// Index 3 is the entry the handler rejects in multi-zone mode, and index 2 is the fallback
		// it switches to; the index itself is turned into a ControlMode by
		// Inputs.getControlModeFromIndex.
		cbOperatingMode.setModel( new DefaultComboBoxModel<>(
                new String[] { "Off", "FanOnly", "AutoFanAutoTemp", "ManualFanAutoTemp" } ) );
		// The action event fired here arrives before panelFanSpeed exists, so the handler does
		// nothing until the constructor calls it again at the end.
		cbOperatingMode.setSelectedIndex( 2 );
		panel_50.add( cbOperatingMode );

		lhbOperatingMode = new LharHelpButton();
		lhbOperatingMode.setMyLabel( label_4 );
		lhbOperatingMode.setToolTipText(
                "<html><font size=\"12px\"><p><b>Off</b> <br>The unit is off.  Only for Wallstat and BMS activation.<br>"
                        + "<b>FanOnly</b> <br> The unit is in fan-only mode, all valves are closed and the electric heater is turned off.  <br>Only for Wallstat and BMS activation.<br><b>AutoFanAutoTemp</b> <br>Fan will ramp up and down based on temperature and temperature control is active.<br><b>ManualFanAutoTemp</b> <br> Fan speed will be set to selected speed and temperature control is active.  <br>For Multi-Zone this option is the same as AutoFanAutoTemp.</p></font></html>" );
		panel_50.add( lhbOperatingMode );

		panelFanSpeed = new JPanel();
		panel.add( panelFanSpeed );
		panelFanSpeed.setLayout( new BorderLayout( 0, 0 ) );

		panel_52 = new JPanel();
		panelFanSpeed.add( panel_52, BorderLayout.NORTH );
		panel_52.setLayout( new GridLayout( 0, 2, 0, 0 ) );

		panel_53 = new JPanel();
		( ( FlowLayout )panel_53.getLayout() ).setAlignment( FlowLayout.RIGHT );
		panel_52.add( panel_53 );

		lblFanSpeed = new JLabel( "Fan Speed" );
		panel_53.add( lblFanSpeed );

		panel_54 = new JPanel();
		FlowLayout fl_panel_54 = ( FlowLayout )panel_54.getLayout();
		fl_panel_54.setVgap( 0 );
		fl_panel_54.setAlignment( FlowLayout.LEFT );
		panel_52.add( panel_54 );

		pEcModeFanSpeed = new JPanel();
		( ( FlowLayout )pEcModeFanSpeed.getLayout() ).setVgap( 0 );
		panel_54.add( pEcModeFanSpeed );

		sModeFanSpeed = new JSpinner();
		pEcModeFanSpeed.add( sModeFanSpeed );
		// The fixed fan speed for EC fans is 0 to 100 percent; unlike the min/max spinners it has
		// no change listener, so it is not clamped against them.
		sModeFanSpeed.setModel( new SpinnerNumberModel( 100, 0, 100, 1 ) );
		sModeFanSpeed.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );

		label_2 = new JLabel( "%" );
		pEcModeFanSpeed.add( label_2 );
		label_2.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );

		cbModeFanSpeed = new JComboBox<>();
		cbModeFanSpeed.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );
		// Same speed order as the other three-speed combos, so getModeFanSpeed() can map the index
		// through RelaysFanSpeed.values().
		cbModeFanSpeed.setModel( new DefaultComboBoxModel<>( new String[] { "Off", "LowSpeed", "MediumSpeed", "HighSpeed" } ) );
		cbModeFanSpeed.setSelectedIndex( 1 );
		panel_54.add( cbModeFanSpeed );

		lhbFanSpeed = new LharHelpButton();
		lhbFanSpeed.setMyLabel( lblFanSpeed );
		lhbFanSpeed.setToolTipText(
				"<html><font size=\"12px\"><p>Fan speed selection for FanOnly or ManualFanAutoTemp modes.  For Multi-Zone selection this option is ignored.</p></font></html>" );
		panel_54.add( lhbFanSpeed );

		// These four calls sync dependent controls with the starting selections: the valve, fan
		// type and heater handlers have not run yet, and the operating mode handler only ran while
		// panelFanSpeed was null. Valve handling comes first, so the 6-way rows are set before
		// anything else.
		cbValveModesActionPerformed( null );
		cbFanActionPerformed( null );
		cbElectricHeaterActionPerformed( null );
		cbOperatingModeActionPerformed( null );

		// Set last, so the three-speed combo handlers apply min/max ordering only to the user's
		// changes, including selections made later by cbFanActionPerformed.
		doneLoading = true;
	}

	/**
	 * Overrides the LharPanel title hook with a localized string from the Messages bundle.
	 */
	@Override
	public String gextTitle()
	{
		return Messages.getString( "CO2Setup.6" ); //$NON-NLS-1$
	}

	/**
	 * Restores default selections. JComboBox.setSelectedIndex fires action listeners even when the
	 * index does not change, so the fan, valve and operating mode handlers run again and reapply
	 * their dependent defaults.
	 */
	@Override
	public void reset()
	{
		// Defaults to the Wallstat as sense source; activate() switches back to the fan coil and
		// locks the row when no selected zone has a Wallstat.
		cbSenseSource.setSelectedIndex( 1 );
		cbFanType.setSelectedIndex( 0 );
		cbValveModes.setSelectedIndex( 0 );
		cbDualValve.setSelected( false );
		s6WayMidwayVoltage.getModel().setValue( 5.0d );
		cbUseCoSensor.setSelected( false );
		// JCheckBox.setSelected does not fire action listeners, so the heater handler does not run
		// here and the run-down time is reset explicitly on the next line.
		cbElectricHeater.setSelected( false );
		sHeaterRundownTime.getModel().setValue( 0 );
		cbPowerUpMode.setSelectedIndex( 0 );
		cbOperatingMode.setSelectedIndex( 2 );  // default AutoFanAutoTemp
	}

	public boolean isThreeSpeedFan()
	{
		// Three-speed is index 0 of cbFanType; every fan-speed getter and handler branches on this
		// result.
		return cbFanType.getSelectedIndex() == 0;
	}

	public boolean isAcCool()
	{
		// True only for the first valve mode; isAcHeat(), isModulatedColdInUse() and
		// isModulatedHotInUse() are all derived from this test.
		return cbValveModes.getSelectedIndex() == 0;
	}

	public boolean isDaul()
	{
		return cbDualValve.isSelected();
	}

	public boolean isAcHeat()
	{
		// Needs both the dual valve box and the first valve mode; with a 6-way mode the dual box
		// is cleared, so this is false.
		return isDaul() && isAcCool();
	}

	public boolean hasEcHeat()
	{
		return cbElectricHeater.isSelected();
	}

	/**
	 * The page has no required fields, so the wizard may always move on from it.
	 */
	@Override
	public boolean canGoToNextCard()
	{
		return true;
	}

	/**
	 * Counts the selected zones that have a fan coil Wallstat (a non-null result from
	 * gextFancoilWallstat()); an empty selection gives 0.
	 */
	private int getFanCoilWallstatCount()
	{
		int count = 0;
		ArrayList<Zone> lstZones = selectedZonesDialog.getSelectedZones();
		for (Zone zone : lstZones) {
			if (zone.gextFancoilWallstat() != null) count++;
		}
		return count;
	}

	/**
	 * 
	 * Disable access to Multi-Zone specifification if not used.
	 * 
	 * Enable or disable sensing of the room temperature based on number of wallstats fitted.
	 */
	@Override
	public void activate()
	{
		// Read once and reused below, so the enable decision and the two visibility calls agree
		// for this activation.
		boolean isMultiZoneActive = isMultiZoneActive();

		if ( !isMultiZoneActive )
		{
			int fancoilWallstatCount = getFanCoilWallstatCount();

			// With no Wallstat only the fan coil's own sensor can work, so the row is locked on
			// index 0.
			if ( fancoilWallstatCount == 0 ) {
				// one fan coil no wallstat, we must use the controler sensor.
				LharComponent.disableEnableAllControlsInPanel( panelSense, false );
				cbSenseSource.setSelectedIndex( 0 );
			}
			else if ( fancoilWallstatCount > 0 )
			{
				// one or more wallstat fitted, allow source sense selection to be different.
				LharComponent.disableEnableAllControlsInPanel( panelSense, true );
				cbSenseSource.setSelectedIndex( 1 );
			}
		}
		else
		{
			//  multi-zone, may not select where controller gets it's temperature.   
			//  each room sets its controlling parameters.
			LharComponent.disableEnableAllControlsInPanel( panelSense, true );
		}

		// make the multi-zone text visible based on multi-zone active
		cbSenseSource.setVisible( !isMultiZoneActive );
		lblMultiZoneEnabled.setVisible( isMultiZoneActive );
	}

	/**
	 * Delegates to the shared MultiZoneEnable object, which decides whether diffuser (multi-zone)
	 * data is used.
	 */
	public boolean isMultiZoneActive()
	{
		return multiZoneEnable.useDiffuserData();
	}

	/**
	 * Do nothing.
	 */
	@Override
	public void autoWizardPanelsRequestEventChangeRequest( AutoWizardPanels.AutoWizardPanelsRequestEventType eventType, Object... data )
	{
	}

	protected void cbDualValveActionPerformed( ActionEvent e )
	{
		cbDualValve.isSelected();
	}

	protected void cbValveModesActionPerformed( ActionEvent e )
	{
		// Called with a null event from the constructor; the result depends only on the current
		// index, never on the event.
		int index = cbValveModes.getSelectedIndex();
		// indexes 3 and 4 are the 6-way valve modes
		if ( index >= 3 && index <= 4 )
		{
			LharComponent.disableEnableAllControlsInPanel( panelDualValve, false );
			LharComponent.disableEnableAllControlsInPanel( panelUseCoSensor, false );
			LharComponent.disableEnableAllControlsInPanel( panel6WayMidPointVoltage, true );
			cbDualValve.setSelected( false );
			cbUseCoSensor.setSelected( false );
		}
		else
		{
			// Other modes re-enable the dual valve and CO sensor rows but leave their checkboxes
			// as they were, and lock the midpoint spinner, whose value is kept.
			LharComponent.disableEnableAllControlsInPanel( panelDualValve, true );
			LharComponent.disableEnableAllControlsInPanel( panelUseCoSensor, true );
			LharComponent.disableEnableAllControlsInPanel( panel6WayMidPointVoltage, false );
		}
	}

	public double get6WayMidWayPointVoltage()
	{
		// Unboxes the model's Double; the model's values are Doubles because it was built from
		// double literals.
		return ( double )s6WayMidwayVoltage.getModel().getValue();
	}

	public int getMinFanSpeed()
	{
		// EC fans return the spinner percentage directly; three-speed fans map the combo index
		// through the RelaysFanSpeed ordinal, so Low (index 1) gives whatever percentage
		// getRelayFanSpeedPerc defines for that relay speed.
		if ( !isThreeSpeedFan() )
		{
			return ( int )sMinimumFanSpeed.getModel().getValue();
		}
		else
		{
			int ec = cbThreeSpeedMin.getSelectedIndex();
			// Indexing values() with the combo index requires the four combo items and the enum
			// constants to be in the same order.
			int fanSpeedPerc = FanCoilWallStatNode.getRelayFanSpeedPerc( FanCoilPdo2.RelaysFanSpeed.values()[ec] );
			return fanSpeedPerc;
		}
	}

	public int getMaxFanSpeedCooling()
	{
		// Same split as getMinFanSpeed: spinner percent for EC fans, relay-speed percentage for
		// three-speed fans.
		if ( !isThreeSpeedFan() )
		{
			return ( int )sMaxFanSpeedCooling.getModel().getValue();
		}
		else
		{
			int ec = cbThreeSpeedMaxCool.getSelectedIndex();
			int fanSpeedPerc = FanCoilWallStatNode.getRelayFanSpeedPerc( FanCoilPdo2.RelaysFanSpeed.values()[ec] );
			return fanSpeedPerc;
		}
	}

	public int getMaxFanSpeedHeating()
	{
		// Same split as the other speed getters, reading the heating controls.
		if ( !isThreeSpeedFan() )
		{
			return ( int )sMaxFanSpeedHeating.getModel().getValue();
		}
		else
		{
			int ec = cbThreeSpeedMaxHeat.getSelectedIndex();
			int fanSpeedPerc = FanCoilWallStatNode.getRelayFanSpeedPerc( FanCoilPdo2.RelaysFanSpeed.values()[ec] );
			return fanSpeedPerc;
		}
	}

	public boolean coSensorInUse()
	{
		return cbUseCoSensor.isSelected();
	}

	/**
	 * Returns the spinner's seconds regardless of whether the heater is enabled.
	 */
	public int getHeaterRunDownTime()
	{
		return ( int )sHeaterRundownTime.getModel().getValue();
	}

	public boolean isModulatedColdInUse()
	{
		// Any valve mode other than the first counts as modulated cold.
		return !isAcCool();
	}

	public boolean isModulatedHotInUse()
	{
		// Modulated hot needs a non-first valve mode and the dual valve box; since 6-way modes
		// clear that box, in practice this is true only for modes 1 and 2.
		return isModulatedColdInUse() && isDaul();
	}

	public String getValveMode()
	{
		return ( String )cbValveModes.getSelectedItem();
	}

	public boolean fanCoilWallstatIsTheMaster()
	{
		// Index 1 is "Wallstat"; when the row is locked by activate() this is false.
		return cbSenseSource.getSelectedIndex() == 1;
	}

	/**
	 * Checking the heater box sets the run-down time to 30 seconds, overwriting any earlier value;
	 * unchecking leaves the spinner as it is.
	 */
	protected void cbElectricHeaterActionPerformed( ActionEvent e )
	{
		boolean isEcHeatActive = cbElectricHeater.isSelected();
		if ( isEcHeatActive )
		{
			sHeaterRundownTime.setValue( 30 );
		}
	}

	public String getPowerUpMode()
	{
		return ( String )cbPowerUpMode.getSelectedItem();
	}

	/**
	 * The conversion from index to ControlMode is done by Inputs.getControlModeFromIndex, so the
	 * combo order must match what that method expects.
	 */
	public FanCoilPdo2.ControlMode getOperatingMode()
	{
		int index = cbOperatingMode.getSelectedIndex();
		return Inputs.getControlModeFromIndex( index );
	}

	public int getModeFanSpeed()
	{
		// Same split as the other speed getters, reading the fixed-speed controls used in FanOnly
		// and ManualFanAutoTemp modes.
		if ( !isThreeSpeedFan() )
		{
			return ( int )sModeFanSpeed.getModel().getValue();
		}
		else
		{
			int ec = cbModeFanSpeed.getSelectedIndex();
			int fanSpeedPerc = FanCoilWallStatNode.getRelayFanSpeedPerc( FanCoilPdo2.RelaysFanSpeed.values()[ec] );
			return fanSpeedPerc;
		}
	}

	protected void cbOperatingModeActionPerformed( ActionEvent e )
	{
		// Guards the early call fired from the constructor's setSelectedIndex, which happens
		// before panelFanSpeed is built.
		if ( panelFanSpeed != null )
		{
			FanCoilPdo2.ControlMode controlMode = getOperatingMode();
			// The fan speed row is editable only for FanOnly or ManualFanAutoTemp and only outside
			// multi-zone mode; e.g. AutoFanAutoTemp, or any mode in multi-zone, disables it.
			boolean manualMode = !isMultiZoneActive()
					&& ( controlMode == FanCoilPdo2.ControlMode.FanOnly || controlMode == FanCoilPdo2.ControlMode.ManualFanAutoTemp );
			if ( manualMode )
				LharComponent.disableEnableAllControlsInPanel( panelFanSpeed, true );
			else
				LharComponent.disableEnableAllControlsInPanel( panelFanSpeed, false );
			if ( isMultiZoneActive() )
			{
				// Checks the raw combo index, not the ControlMode. Reverting to index 2 fires this
				// handler again, and that second run finds index 2 and shows no dialog.
				if ( cbOperatingMode.getSelectedIndex() == 3 ) // ManualFanAutoTemp
				{
					JOptionPane.showMessageDialog( this, "Option ManualFanAutoTemp is not available in Multi-Zone mode." );
					cbOperatingMode.setSelectedIndex( 2 ); // AutoFanAutoTemp
				}
			}
		}
	}

	protected void cbFanActionPerformed( ActionEvent e )
	{
		// Each EC spinner panel and its three-speed combo get opposite visibility, so exactly one
		// control of each pair is visible.
		pEcMinFanSpeed.setVisible( !isThreeSpeedFan() );
		pEcMaxFanSpeedCooling.setVisible( !isThreeSpeedFan() );
		pEcMaxFanSpeedHeating.setVisible( !isThreeSpeedFan() );
		pEcModeFanSpeed.setVisible( !isThreeSpeedFan() );

		cbThreeSpeedMin.setVisible( isThreeSpeedFan() );
		cbThreeSpeedMaxCool.setVisible( isThreeSpeedFan() );
		cbThreeSpeedMaxHeat.setVisible( isThreeSpeedFan() );
		cbModeFanSpeed.setVisible( isThreeSpeedFan() );

		// Changing fan type writes fixed defaults into the controls of the chosen type, so values
		// entered earlier for that type are lost.
		if ( !isThreeSpeedFan() )
		{
			// Each setValue that changes a spinner fires its change listener, which runs the
			// min/max clamp, since the EC fan is already selected.
			sMaxFanSpeedCooling.getModel().setValue( 100 );
			sMaxFanSpeedHeating.getModel().setValue( 100 );
			sMinimumFanSpeed.getModel().setValue( 33 );
			sMaxFanSpeedHeating.getModel().setValue( 33 );
			sModeFanSpeed.getModel().setValue( 100 );
		}
		else
		{
			cbThreeSpeedMaxCool.setSelectedIndex( 3 );
			cbThreeSpeedMaxHeat.setSelectedIndex( 3 );
			cbThreeSpeedMin.setSelectedIndex( 1 );
			cbThreeSpeedMaxHeat.setSelectedIndex( 1 );
			cbModeFanSpeed.setSelectedIndex( 3 );
		}
	}

	protected void sMinimumFanSpeedStateChanged( ChangeEvent arg0 )
	{
		// Only EC spinners are clamped here; for three-speed fans the spinners are hidden and left
		// alone.
		if ( !isThreeSpeedFan() )
		{
			int minFanSpeed = ( int )sMinimumFanSpeed.getModel().getValue();
			int maxFanSpeedCooling = ( int )sMaxFanSpeedCooling.getModel().getValue();
			int maxFanSpeedHeating = ( int )sMaxFanSpeedHeating.getModel().getValue();

			// The minimum is lowered to the smaller of the two maxima. E.g. cooling 100, heating
			// 33, user sets min 50: 50 > 100 is false, 50 > 33 is true, so min becomes 33;
			// setValue fires this listener again, which then finds nothing to change.
			if ( minFanSpeed > maxFanSpeedCooling )
			{
				minFanSpeed = maxFanSpeedCooling;
				sMinimumFanSpeed.getModel().setValue( minFanSpeed );
			}

			if ( minFanSpeed > maxFanSpeedHeating )
			{
				minFanSpeed = maxFanSpeedHeating;
				sMinimumFanSpeed.getModel().setValue( minFanSpeed );
			}
		}
	}

	protected void sMaxFanSpeedCoolingStateChanged( ChangeEvent arg0 )
	{
		if ( !isThreeSpeedFan() )
		{
			int minFanSpeed = ( int )sMinimumFanSpeed.getModel().getValue();
			int maxFanSpeedCooling = ( int )sMaxFanSpeedCooling.getModel().getValue();
			int maxFanSpeedHeating = ( int )sMaxFanSpeedHeating.getModel().getValue();

			// Raises the cooling maximum to the minimum when it is set below it; e.g. min 40,
			// cooling set to 20 becomes 40, and the re-fired event then finds no change needed.
			if ( minFanSpeed > maxFanSpeedCooling )
			{
				maxFanSpeedCooling = minFanSpeed;
				sMaxFanSpeedCooling.getModel().setValue( maxFanSpeedCooling );
			}

			if ( minFanSpeed > maxFanSpeedHeating )
			{
				maxFanSpeedCooling = minFanSpeed;
				sMaxFanSpeedCooling.getModel().setValue( maxFanSpeedCooling );
			}
		}
	}

	protected void sMaxFanSpeedHeatingStateChanged( ChangeEvent arg0 )
	{
		if ( !isThreeSpeedFan() )
		{
			int minFanSpeed = ( int )sMinimumFanSpeed.getModel().getValue();
			int maxFanSpeedCooling = ( int )sMaxFanSpeedCooling.getModel().getValue();
			int maxFanSpeedHeating = ( int )sMaxFanSpeedHeating.getModel().getValue();

			if ( minFanSpeed > maxFanSpeedCooling )
			{
				maxFanSpeedHeating = minFanSpeed;
				sMaxFanSpeedHeating.getModel().setValue( maxFanSpeedHeating );
			}

			// Raises the heating maximum to the minimum when it is set below it; e.g. min 33,
			// heating set to 10 becomes 33, and the re-fired event leaves it there.
			if ( minFanSpeed > maxFanSpeedHeating )
			{
				maxFanSpeedHeating = minFanSpeed;
				sMaxFanSpeedHeating.getModel().setValue( maxFanSpeedHeating );
			}
		}
	}

	protected void cbThreeSpeedMinActionPerformed( ActionEvent e )
	{
		// Needs doneLoading, because during construction the other combos may still be null, and
		// needs a three-speed fan because for EC fans these combos are hidden.
		if ( doneLoading && isThreeSpeedFan() )
		{
			int minFanSpeed = cbThreeSpeedMin.getSelectedIndex();
			int maxFanSpeedCooling = cbThreeSpeedMaxCool.getSelectedIndex();
			int maxFanSpeedHeating = cbThreeSpeedMaxHeat.getSelectedIndex();

			// Indices stand for speeds, so this lowers the minimum to the lower maximum; e.g. max
			// cool High (3), max heat Low (1), min set to Medium (2) ends up Low (1).
			if ( minFanSpeed > maxFanSpeedCooling )
			{
				minFanSpeed = maxFanSpeedCooling;
				cbThreeSpeedMin.setSelectedIndex( minFanSpeed );
			}

			if ( minFanSpeed > maxFanSpeedHeating )
			{
				minFanSpeed = maxFanSpeedHeating;
				cbThreeSpeedMin.setSelectedIndex( minFanSpeed );
			}
		}
	}

	protected void cbThreeSpeedMaxCoolActionPerformed( ActionEvent e )
	{
		if ( doneLoading && isThreeSpeedFan() )
		{
			int minFanSpeed = cbThreeSpeedMin.getSelectedIndex();
			int maxFanSpeedCooling = cbThreeSpeedMaxCool.getSelectedIndex();
			int maxFanSpeedHeating = cbThreeSpeedMaxHeat.getSelectedIndex();

			// A cooling maximum below the minimum is raised to the minimum; e.g. min Medium (2)
			// and cooling set to Low (1) gives Medium. setSelectedIndex re-fires this handler,
			// which then sees equal values.
			if ( minFanSpeed > maxFanSpeedCooling )
			{
				maxFanSpeedCooling = minFanSpeed;
				cbThreeSpeedMaxCool.setSelectedIndex( maxFanSpeedCooling );
			}

			// Changing the cooling maximum also pulls the heating maximum up to the minimum if it
			// is below, and that selection runs the heating handler as well.
			if ( minFanSpeed > maxFanSpeedHeating )
			{
				maxFanSpeedHeating = minFanSpeed;
				cbThreeSpeedMaxHeat.setSelectedIndex( maxFanSpeedHeating );
			}
		}
	}

	protected void cbThreeSpeedMaxHeatActionPerformed( ActionEvent e )
	{
		if ( doneLoading && isThreeSpeedFan() )
		{
			int minFanSpeed = cbThreeSpeedMin.getSelectedIndex();
			int maxFanSpeedCooling = cbThreeSpeedMaxCool.getSelectedIndex();
			int maxFanSpeedHeating = cbThreeSpeedMaxHeat.getSelectedIndex();

			if ( minFanSpeed > maxFanSpeedCooling )
			{
				maxFanSpeedHeating = minFanSpeed;
				cbThreeSpeedMaxHeat.setSelectedIndex( maxFanSpeedHeating );
			}

			// A heating maximum below the minimum is raised to it; e.g. min Low (1) and heating
			// set to Off (0) becomes Low.
			if ( minFanSpeed > maxFanSpeedHeating )
			{
				maxFanSpeedHeating = minFanSpeed;
				cbThreeSpeedMaxHeat.setSelectedIndex( maxFanSpeedHeating );
			}
		}
	}

}
