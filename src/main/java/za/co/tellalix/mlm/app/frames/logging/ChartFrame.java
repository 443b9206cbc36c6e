/*
 * Shows a Swing window that sets up periodic database logging of controller node data and draws
 * the logged values as a JFreeChart time chart, with optional Excel and text exports. A draw runs
 * on a ChartWorker. buildTimeSeriesCollections picks node lists from the project's TrendData,
 * builds one SQL query per node and table, can write each result set into the shared workbook, and
 * turns the rows into TimeSeriesCollections. The worker then gives each unit family its own range
 * axis, and done() installs the chart. The monitor, workbook and chart fields are shared between
 * the event thread and the workers, and init() must run after a project is open.
 */
package za.co.tellalix.mlm.app.frames.logging;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ProgressMonitor;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import jxl.Workbook;
import jxl.write.WritableWorkbook;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleInsets;

import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.TempNode;
import za.co.tellalix.bacs.net.mlm.UniqueNode;
import za.co.tellalix.bacs.net.mlm.Zone;
import za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels.AccessPointPanel;
import za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels.DiskPositionPanel;
import za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels.FanCoilPanel;
import za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels.FlowPanel;
import za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels.HeaterPanel;
import za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels.LightSwitchPanel;
import za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels.NamePanel;
import za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels.OccupancyPanel;
import za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels.OverridePanel;
import za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels.PCDPanel;
import za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels.RfWallStatPanel;
import za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels.TemperaturePanel;
import za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels.VentilationPanel;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.trend.TrendData;
import za.co.tellalix.mlm.app.services.trend.TrendViewConfiguration;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.Ref;

/**
 * class for viewing trends
 *
 */ 
public class ChartFrame extends JFrame implements DbLoggerUpdateEventListener{
	/**
	 * Writes query text at fine level, headings and serials at info level, and warnings for file
	 * and connection problems.
	 */
	private LharLogger logger = new LharLogger(ChartFrame.class);	
		
	private static final String strEvent = "EVENT";
	public static final String str100Max = "100MAX";
	private static final String strDrawButtonTxt = "DRAW";
	/**
	 * Kept hidden. init() selects the entry at TrendData.autoUpdateIntervalMin, and the action
	 * listener does nothing, so within this class the selection changes no behaviour.
	 */
	private JComboBox cmbAutoUpdate;
	private JCheckBox cbEndTimeNowOn;
	private JButton btnBrowse;
	/**
	 * Read-only field showing the .xls export path. init() fills it from TrendData, and after that
	 * only a successful Browse changes it.
	 */
	private JTextField tfExportFfn;
	private JCheckBox cbExport;
	private JCheckBox cbDisplayChannelAndLoop;
	private JLabel endTimeLabel;
	private JLabel dateLabel;
	private JPanel panelLeft;
	private JSpinner spinner__endtime;
	private JSpinner spinner_starttime;
	private ChartPanel chartPanel;
	private JSplitPane splitPane;
	private JButton btnUpdate;
	private JToolBar toolBar;
	/**
	 * Assigned by ChartWorker.doInBackground on the worker thread and read by ChartWorker.done()
	 * on the event thread. A null value clears the chart panel.
	 */
	private JFreeChart chart ;				
	/**
	 * Replaced with a fresh chooser by initFileChooser on every Browse, so no directory or filter
	 * state carries over between browses.
	 */
	private JFileChooser fileChooser = null;
	/**
	 * A single progress monitor field, read by both workers and by every do*Query and
	 * createTimeSeries call. updateGraph and btnAutoExportActionPerformed each put a new monitor
	 * here before starting their worker.
	 */
	private ProgressMonitor monitor;
	/**
	 * The most recent export worker, null until the first Save. btnAutoExportActionPerformed
	 * checks isDone() on it so only one export runs at a time.
	 */
	private ChartQueryChLpWorker zonesexport_worker;
	/**
	 * The most recent chart worker. updateGraph drops any draw request while this worker is not
	 * done.
	 */
	private ChartWorker worker;
	/**
	 * Opened fresh for each draw by mustDoViewExport. Each do*Query adds its result sets to it
	 * through exportExcel, and buildTimeSeriesCollections writes and closes it at the end.
	 */
	private WritableWorkbook workbook;
	/**
	 * Both selector frames are created in init(), so the Select Nodes and Select Zones buttons
	 * depend on init() having run with trend data.
	 */
	private NodeSelector dbLoggerSelectNodesFrame;
	private ZoneSelector dbLoggerSelectZonesFrame;
	/**
	 * Created together with the frame. It holds the connection that every chart query uses and the
	 * timer that drives periodic logging, and it reports updates back through DbLoggerUpdateEvent.
	 */
	private DatabaseLogger dbLogger = new DatabaseLogger(this);
	/**
	 * Owner window. The constructor positions this frame relative to it, and init() copies its
	 * icon images, so it must not be null by the time init() runs.
	 */
	private JFrame parent ;
	private JLabel lblSelectNodes;
	private JLabel lblEnableLogging;
	private JCheckBox cbLoggingEnabled;
	private JLabel label;
	private JPanel panelInterval;
	private JSpinner spinLoggingInterval;
	private JLabel lblSminimumValue;
	private JPanel panelBottom;
	private JButton btnOk;
	private JLabel lstart;
	/**
	 * startmodel and endmodel back the start and end date spinners. snumbermodel is given the
	 * range 1..3600 and the value 180 near the end of the constructor.
	 */
	private SpinnerDateModel  endmodel;
	private SpinnerNumberModel snumbermodel;
	private SpinnerDateModel  startmodel;
	/**
	 * Default start time. The constructor sets it one day back from the current time, to the
	 * minute, and then steps it back a further day on the same Date object.
	 */
	private Date ddate;
	/**
	 * ChartWorker declares its own max field, so process() in the worker prints that one, not this
	 * one.
	 */
	int max = 0;
	private JPanel panelLoggingEnable;
	private JPanel panelLoggingInterval;
	private JPanel panelExport;
	private JPanel panelUpdate;
	private JPanel panelStartTime;
	private JPanel panelModeZoneOrNode;
	private JLabel lblMode;
	private JRadioButton rbZone;
	private JRadioButton rbNode;
	/**
	 * Makes Zone and Node mutually exclusive. Both buttons call the same handler.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JLabel lblSelectZones;
	private JButton btnSelectZonesToLog;
	private JButton btnSelectNodesToLog;
	private JPanel panelActiveViewsBtns;
	private JLabel lblCharViewConfiguration;
	private JComboBox cmbConfigurations;
	private JLabel lblActiveView;
	private JButton btnAddNewWizard;
	private JButton btnEditWizard;
	private JButton btnDelete;
	private JPanel panel;
	private JScrollPane scrollPane;
	private JPanel panelSelectMode;
	private JPanel panelModeSelectZones;
	private JPanel panelActiveView; 
	private JPanel panelModeSelection;
	private JPanel panelEndTime;
	private JPanel panelEndTimeNow;
	private JPanel panelLoggingEnabledCheck;
	private Component horizontalStrut; 
	private JLabel lblExport;
	private JLabel lblUpdate;
	private JPanel panelBrowse;
	private JPanel panelAutoUpdateGraph;
	private JLabel lblAutoUpdate;
	private JCheckBox cbAutoUpdateEnabled ;
	/**
	 * Written only by the window listener that init() adds. The logging interval spinner, the
	 * shared checkbox handler and the DB update handler ignore events while it is false.
	 */
	protected boolean windowActive;
	private JPanel panelUpdateButton;
	/**
	 * When false, the view-configuration label, combo and buttons are built disabled, and init()
	 * swaps all stored configurations for a single default one.
	 */
	private boolean enableChartViewConfiguration = true;
	private JPanel panelConfigureView;
	private JLabel lblConfigureView;
	private JPanel panelConfigureLogData;
	private JLabel lblConfigureLogData;
	ExecutorService threadPool  = Executors.newFixedThreadPool(1);	
	private JButton btnGc;
	/**
	 * A one-shot garbage-collection timer. It is created in the constructor and started from
	 * ChartWorker.done() after each draw.
	 */
	Timer timer = null;
		
	/**
	 * Constructor
	 * @param parent
	 */
	public ChartFrame(JFrame parent){
		// This first listener only refreshes the title on activation and calls an empty
		// deactivation hook. The listener that tracks windowActive is added later, in init().
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowDeactivated(WindowEvent e) {
				thisWindowDeactivated(e);
			}
			@Override
			public void windowActivated(WindowEvent e) {
				thisWindowActivated(e);
			}
		});
		
		// pack() in init() resizes the frame to this preferred size, replacing the size given by
		// setBounds below. setLocationRelativeTo at the end of the constructor then moves it as
		// well.
		setPreferredSize(new Dimension(1024, 720));
		setResizable(true);
		// Closing only hides the frame, so the database logger and its timer keep running. They
		// stop only in dispose().
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setBounds(100, 100, 856, 765);
		
		toolBar = new JToolBar();
		getContentPane().add(toolBar, BorderLayout.NORTH);
		
		panelBottom = new JPanel();
		// A new JPanel's default layout is a FlowLayout, which makes the cast valid. Right
		// alignment puts the OK button in the bottom-right corner.
		FlowLayout flowLayout = (FlowLayout) panelBottom.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		getContentPane().add(panelBottom, BorderLayout.SOUTH);
		
		btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnOkButtonActionPerformed(e);
			}
		});
		btnOk.setHorizontalAlignment(SwingConstants.RIGHT);
		panelBottom.add(btnOk);
		
		// The left column of settings. It sits inside scrollPane, so on a small window the rows
		// scroll instead of being squeezed.
		panelLeft = new JPanel();
		panelLeft.setPreferredSize(new Dimension(400, 600));
		panelLeft.setMinimumSize(new Dimension(500, 10));
		panelLeft.setMaximumSize(new Dimension(400, 0));
		panelLeft.setFocusCycleRoot(true);
		panelLeft.setAutoscrolls(true);
		panelLeft.setLayout(new BorderLayout(0, 0));

		snumbermodel = new SpinnerNumberModel();
		startmodel   = new SpinnerDateModel();
		endmodel     = new SpinnerDateModel();
		lstart          = new JLabel("Starting time:");

		// chartPanel is still null at this point, so the right side of the split stays empty until
		// init() creates the ChartPanel and puts it in place.
		splitPane = new JSplitPane();
		// A resize weight of 0.45 gives 45 percent of any extra width to the left settings column
		// and the rest to the chart.
		splitPane.setResizeWeight(0.45);
		splitPane.setOneTouchExpandable(true);
		splitPane.setRightComponent(chartPanel);
		getContentPane().add(splitPane, BorderLayout.CENTER);

		// The settings panel is wrapped in this scroll pane before it becomes the left half of the
		// split.
		scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(400, 600));
		scrollPane.setMaximumSize(new Dimension(400, 0));
		splitPane.setLeftComponent(scrollPane);
		splitPane.setRightComponent(chartPanel);
		scrollPane.setViewportView(panelLeft);

		panel = new JPanel();
		panel.setPreferredSize(new Dimension(400, 600));
		panel.setMaximumSize(new Dimension(400, 0));
		panelLeft.add(panel, BorderLayout.NORTH);
		// Zero rows and one column: every settings row is added below the previous one, and all
		// rows get the same height.
		panel.setLayout(new GridLayout(0, 1, 0, 0));
		
		panelConfigureLogData = new JPanel();
		((FlowLayout) panelConfigureLogData.getLayout()).setAlignment(FlowLayout.LEADING);
		panel.add(panelConfigureLogData);
		
		lblConfigureLogData = new JLabel();
		lblConfigureLogData.setToolTipText("Delay between saving all data for current section to database");
		lblConfigureLogData.setText("Configure Log Data");
		lblConfigureLogData.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 18));
		panelConfigureLogData.add(lblConfigureLogData);
		
		// The Configure Log Data rows come first, and the Configure View Data rows after them.
		panelLoggingEnable = new JPanel();
		panel.add(panelLoggingEnable);
		panelLoggingEnable.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		
		lblEnableLogging = new JLabel("Logging Enabled:");
		lblEnableLogging.setToolTipText("Enable all data for the current section to be saved in database");
		lblEnableLogging.setFont(new Font("Dialog", Font.ITALIC, 15));
		panelLoggingEnable.add(lblEnableLogging);
		
		panelLoggingEnabledCheck = new JPanel();
		panelLoggingEnable.add(panelLoggingEnabledCheck);
		
		// Its handler writes straight to TrendData and starts or stops the logging timer, without
		// checking windowActive.
		cbLoggingEnabled = new JCheckBox("");
		cbLoggingEnabled.setToolTipText("Enable all data for the current section to be saved in database");
		panelLoggingEnabledCheck.add(cbLoggingEnabled);
		cbLoggingEnabled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbLoggingEnabledActionPerformed(e);
			}
		});
		
		// The strut only adds 10 pixels of spacing to the right of the checkbox.
		horizontalStrut = Box.createHorizontalStrut(20);
		horizontalStrut.setPreferredSize(new Dimension(10, 0));
		horizontalStrut.setMinimumSize(new Dimension(10, 0));
		panelLoggingEnabledCheck.add(horizontalStrut);
				
		panelLoggingInterval = new JPanel();
		panel.add(panelLoggingInterval);
		panelLoggingInterval.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		
		label = new JLabel();
		label.setToolTipText("Delay between saving all data for current section to database");
		label.setFont(new Font("Dialog", Font.ITALIC, 15));
		panelLoggingInterval.add(label);
		label.setText("Logging Interval:");
		
		panelInterval = new JPanel();
		panelLoggingInterval.add(panelInterval);
		
		// Model range 1..3600 seconds in steps of 5, with a default of 600. The handler below
		// stores changes only while windowActive is true.
		spinLoggingInterval =  new JSpinner(new SpinnerNumberModel(600,1,3600,5));
		spinLoggingInterval.setToolTipText("Delay between saving all data for current section to database");
		spinLoggingInterval.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				spinLoggingIntervalStateChanged(e);
			}
		});
		panelInterval.add(spinLoggingInterval);
		lblSminimumValue = new JLabel();
		lblSminimumValue.setToolTipText("The minimum interval is 5 seconds");
		lblSminimumValue.setText("s (minimum value of 5)");
		panelInterval.add(lblSminimumValue);

		// start time defaults to one day back
		spinner_starttime = new JSpinner(startmodel);
		spinner_starttime.setToolTipText("The start time of points to display in graph on right");
		
		// A new SpinnerDateModel starts at the current time, so this read gives the time the frame
		// was built.
		ddate =(Date) spinner_starttime.getValue();
		// The five-argument Date constructor drops the seconds. On the first of a month
		// getDate()-1 is 0, and the lenient Date constructor rolls that back to the last day of
		// the previous month.
		ddate = new Date(ddate.getYear(),ddate.getMonth(),ddate.getDate()-1,ddate.getHours(),ddate.getMinutes());
		
		startmodel.setValue(ddate);
		
		panelConfigureView = new JPanel();
		((FlowLayout) panelConfigureView.getLayout()).setAlignment(FlowLayout.LEFT);
		panel.add(panelConfigureView);
		
		lblConfigureView = new JLabel();
		lblConfigureView.setToolTipText("Delay between saving all data for current section to database");
		lblConfigureView.setText("Configure View Data");
		lblConfigureView.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 18));
		panelConfigureView.add(lblConfigureView);

		panelStartTime = new JPanel();
		panel.add(panelStartTime);
		panelStartTime.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		dateLabel = new JLabel();
		dateLabel.setToolTipText("The start time of points to display in graph on right");
		dateLabel.setFont(new Font("Dialog", Font.PLAIN, 15));
		panelStartTime.add(dateLabel);
		dateLabel.setText("Start time:");

		panelStartTime.add(spinner_starttime);
		spinner_starttime.setEditor(
				new JSpinner.DateEditor(spinner_starttime," yyyy/MM/dd 'at' HH:mm"));
		// setLabelFor is called on lstart for both spinners, so the second call leaves the end
		// spinner as its target. lstart itself is never added to a panel.
		lstart.setLabelFor(spinner_starttime);

		panelEndTime = new JPanel();
		panelEndTime.setPreferredSize(new Dimension(400, 10));
		panelEndTime.setMaximumSize(new Dimension(400, 32767));
		panel.add(panelEndTime);
		panelEndTime.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		endTimeLabel = new JLabel();
		endTimeLabel.setToolTipText("The end time of points to display in graph on right");
		panelEndTime.add(endTimeLabel);
		endTimeLabel.setFont(new Font("Dialog", Font.PLAIN, 15));
		endTimeLabel.setText("End time: ");

		spinner__endtime = new JSpinner(endmodel);
		spinner__endtime.setToolTipText("The end time of points to display in graph on right");
		panelEndTime.add(spinner__endtime);
		spinner__endtime.setEditor(
				new JSpinner.DateEditor(spinner__endtime," yyyy/MM/dd 'at' HH:mm"));
		lstart.setLabelFor(spinner__endtime);
		
		panelEndTimeNow = new JPanel();
		((FlowLayout) panelEndTimeNow.getLayout()).setAlignment(FlowLayout.LEFT);
		panel.add(panelEndTimeNow);
				
		// Selected by default. init() then overwrites it from TrendData.isEndTimeNowOn and
		// disables the end spinner to match.
		cbEndTimeNowOn = new JCheckBox();
		cbEndTimeNowOn.setToolTipText("When redrawing the chart, set the end time to the current time");
		cbEndTimeNowOn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbEndTimeNowActionPerformed(e);
			}
		});
		cbEndTimeNowOn.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelEndTimeNow.add(cbEndTimeNowOn);
		cbEndTimeNowOn.setSelected(true);
		cbEndTimeNowOn.setText("End time now");

		panelModeZoneOrNode = new JPanel();
		panel.add(panelModeZoneOrNode);
		panelModeZoneOrNode.setLayout(new BorderLayout(0, 0));

		panelModeSelection = new JPanel(); 
		panelModeZoneOrNode.add(panelModeSelection, BorderLayout.WEST);

		lblMode = new JLabel("Mode:");
		lblMode.setToolTipText("Would you like to view data according to zone or node?");
		panelModeSelection.add(lblMode);
		lblMode.setFont(new Font("Dialog", Font.PLAIN, 15));

		// Zone is selected by default. init() sets both radio buttons from TrendData.isZoneMode
		// and calls updateMode, so these defaults matter only before init().
		rbZone = new JRadioButton("Zone");
		rbZone.setToolTipText("Would you like to view data according to zone or node?");
		panelModeSelection.add(rbZone);
		rbZone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rbZoneOrNodeActionPerformed(e);
			}
		});
		buttonGroup.add(rbZone);
		rbZone.setSelected(true);
		
		rbNode = new JRadioButton("Node");
		rbNode.setToolTipText("Would you like to view data according to zone or node?");
		panelModeSelection.add(rbNode);
		rbNode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rbZoneOrNodeActionPerformed(e);
			}
		});
		buttonGroup.add(rbNode);
		
		panelSelectMode = new JPanel();
		panel.add(panelSelectMode);
		panelSelectMode.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		
		// Only one of the two Select buttons is enabled at a time. updateMode enables the zone row
		// in zone mode and the node row otherwise.
		lblSelectZones = new JLabel("Configure what zones are logged/displayed:");
		lblSelectZones.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelSelectMode.add(lblSelectZones);
		
		btnSelectZonesToLog = new JButton("Select Zones");
		panelSelectMode.add(btnSelectZonesToLog);
		btnSelectZonesToLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSelectZonesToLogActionPerformed(e);
			}
		});
		
		panelModeSelectZones = new JPanel();
		panel.add(panelModeSelectZones);
		panelModeSelectZones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		
		lblSelectNodes = new JLabel("Configure what nodes are logged/displayed:");
		lblSelectNodes.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelModeSelectZones.add(lblSelectNodes);
		
		btnSelectNodesToLog = new JButton("Select Nodes");
		panelModeSelectZones.add(btnSelectNodesToLog);
		btnSelectNodesToLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSelectNodesToLogActionPerformed(e);
			}
		});
		
		panelActiveView = new JPanel();
		((FlowLayout) panelActiveView.getLayout()).setAlignment(FlowLayout.LEFT);
		panel.add(panelActiveView);
		
		lblCharViewConfiguration = new JLabel("Chart View Configuration:");
		lblCharViewConfiguration.setEnabled(enableChartViewConfiguration);
		panelActiveView.add(lblCharViewConfiguration);
		lblCharViewConfiguration.setFont(new Font("Dialog", Font.PLAIN, 15));
		
		lblActiveView = new JLabel("Active View");
		lblActiveView.setEnabled(enableChartViewConfiguration);
		lblActiveView.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelActiveView.add(lblActiveView);
		
		// Holds the TrendViewConfiguration objects themselves, filled by updateConfCombo. Picking
		// an entry makes it the active configuration used by every mustDo* and buildQueryFor*
		// method.
		cmbConfigurations = new JComboBox();
		cmbConfigurations.setEnabled(enableChartViewConfiguration);
		panelActiveView.add(cmbConfigurations);
		cmbConfigurations.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cmbConfigurationsActionPerformed(e);
			}
		});

		panelActiveViewsBtns = new JPanel();
		panel.add(panelActiveViewsBtns);
		
		btnAddNewWizard = new JButton("Add New");
		btnAddNewWizard.setEnabled(enableChartViewConfiguration);
		btnAddNewWizard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnAddNewWizardActionPerformed(e);
			}
		});
		panelActiveViewsBtns.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		panelActiveViewsBtns.add(btnAddNewWizard);
		
		btnEditWizard = new JButton("Edit");
		btnEditWizard.setEnabled(enableChartViewConfiguration);
		btnEditWizard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnEditWizardActionPerformed(e);
			}
		});
		panelActiveViewsBtns.add(btnEditWizard);
		
		btnDelete = new JButton("Delete");
		btnDelete.setEnabled(enableChartViewConfiguration);
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDeleteActionPerformed(e);
			}
		});
		panelActiveViewsBtns.add(btnDelete);
		
		panelExport = new JPanel();
		((FlowLayout) panelExport.getLayout()).setAlignment(FlowLayout.LEFT);
		panel.add(panelExport);
		
		lblUpdate = new JLabel("Update:");
		panelExport.add(lblUpdate);
		lblUpdate.setFont(new Font("Dialog", Font.PLAIN, 15));

		// The six entries are Off and 1 to 5 minutes, which ties TrendData.autoUpdateIntervalMin
		// to the range 0..5.
		cmbAutoUpdate = new JComboBox();
		panelExport.add(cmbAutoUpdate);
		cmbAutoUpdate.setVisible(false);
		cmbAutoUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
			}
		});
		cmbAutoUpdate.setModel(new DefaultComboBoxModel(new String[] {"Off", "1 minute", "2 minute", "3 minute", "4 minute", "5 minute"}));
		cmbAutoUpdate.setSelectedIndex(0);
		
		cbExport = new JCheckBox();
		cbExport.setToolTipText("When you click on 'Draw' button, the data is also exported to the .xls file specified at the bottom");
		panelExport.add(cbExport);
		cbExport.setFont(new Font("Dialog", Font.PLAIN, 12));
		// Routes to the shared checkbox handler, which also enables the channel/loop checkbox only
		// while export is on and updates the DRAW button text.
		cbExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbEndTimeNowActionPerformed(e);
			}
		});
		cbExport.setText("Export");
		
		cbDisplayChannelAndLoop = new JCheckBox();
		cbDisplayChannelAndLoop.setToolTipText("Adds the channel and loop to the exported .xls file");
		// When this and Export are both on, every buildQueryFor* method adds CHANNEL and LOOP
		// columns, which go to the Excel sheets but never to the chart.
		cbDisplayChannelAndLoop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbEndTimeNowActionPerformed(e);
			}
		});
		cbDisplayChannelAndLoop.setFont(new Font("Dialog", Font.PLAIN, 12));
		panelExport.add(cbDisplayChannelAndLoop);
		cbDisplayChannelAndLoop.setMargin(new Insets(0, 2, 0, 2));
		cbDisplayChannelAndLoop.setText("With Ch/Loop");
		
		panelUpdateButton = new JPanel();
		((FlowLayout) panelUpdateButton.getLayout()).setAlignment(FlowLayout.LEFT);
		panel.add(panelUpdateButton);

		// The label comes from updateDrawButtonTxt and changes with the export and channel/loop
		// settings.
		btnUpdate = new JButton();
		panelUpdateButton.add(btnUpdate);
		btnUpdate.setBackground(Color.GRAY);
		btnUpdate.setPreferredSize(new Dimension(400, 30));
		btnUpdate.setActionCommand("Update");
		btnUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnUpdate_ActionPerformed(e);
			}
		});

		panelBrowse = new JPanel();
		panel.add(panelBrowse);
		panelBrowse.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		
		lblExport = new JLabel("Export All:");
		panelBrowse.add(lblExport);
		lblExport.setFont(new Font("Dialog", Font.PLAIN, 15));
		
		// Starts a ChartQueryChLpWorker, which exports by zone into the .txt export path over the
		// chosen time range.
		JButton btnExportAll = new JButton();
		btnExportAll.setToolTipText("Exports all the data to a .txt file");
		panelBrowse.add(btnExportAll);
		btnExportAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnAutoExportActionPerformed(e);
			}
		});
		btnExportAll.setHorizontalTextPosition(SwingConstants.LEFT);
		btnExportAll.setHorizontalAlignment(SwingConstants.LEFT);
		btnExportAll.setText("Save");
		
		// Hidden. When visible, it calls System.gc() directly.
		btnGc = new JButton();
		btnGc.setVisible(false);
		btnGc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnGcActionPerformed(e);
			}
		});
		panelBrowse.add(btnGc);
		btnGc.setToolTipText("Exports all the data to a .txt file");
		btnGc.setText("GC");
		btnGc.setHorizontalTextPosition(SwingConstants.LEFT);
		btnGc.setHorizontalAlignment(SwingConstants.LEFT);

		panelUpdate = new JPanel();
		panel.add(panelUpdate);
		FlowLayout fl_panelUpdate = (FlowLayout) panelUpdate.getLayout();
		fl_panelUpdate.setAlignment(FlowLayout.LEFT);

		// init() overwrites this text with TrendData's export path, so the text set below only
		// shows before init() has run.
		tfExportFfn = new JTextField();
		tfExportFfn.setToolTipText("Specify the export file to create on Update: Export (.xls) and Export All: AutoExport (.txt)");
		tfExportFfn.setEditable(false);
		panelUpdate.add(tfExportFfn);
		tfExportFfn.setColumns(25);
		tfExportFfn.setText("asdfasdfasdf");
		
		// Browse asks for a file, makes sure the file exists, saves the path into the project and
		// shows it in the field to its left.
		btnBrowse = new JButton();
		panelUpdate.add(btnBrowse);
		btnBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnBrowse_ActionPerformed(e);
			}
		});
		btnBrowse.setMargin(new Insets(2, 14, 2, 14));
		btnBrowse.setText("Browse");
		
		panelAutoUpdateGraph = new JPanel();
		((FlowLayout) panelAutoUpdateGraph.getLayout()).setAlignment(FlowLayout.LEFT);
		panel.add(panelAutoUpdateGraph);
		
		lblAutoUpdate = new JLabel("Auto Update Graph:");
		lblAutoUpdate.setToolTipText("Instead of manually clicking on Draw button, enable this to auto draw every 5 seconds");
		lblAutoUpdate.setFont(new Font("Dialog", Font.PLAIN, 15));
		panelAutoUpdateGraph.add(lblAutoUpdate);
		
		// Checking it sets TrendData.isAutoUpdateGraphEnabled, which DbLoggerUpdateEvent reads
		// before redrawing.
		cbAutoUpdateEnabled = new JCheckBox("");
		cbAutoUpdateEnabled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbAutoUpdateEnabledActionPerformed(e);
			}
		});
		cbAutoUpdateEnabled.setToolTipText("Instead of manually clicking on Draw button, enable this to auto draw every 5 seconds");
		panelAutoUpdateGraph.add(cbAutoUpdateEnabled);
		
		// No project is loaded yet at construction time, so this sets the plain DRAW text. init()
		// calls it again once the export settings are known.
		updateDrawButtonTxt();

		// Maximum before minimum, then a value of 180, which lies inside 1..3600, so the model
		// accepts it.
		snumbermodel.setMaximum(3600);
		snumbermodel.setMinimum(1);
		snumbermodel.setValue(180);

		// Setting DAY_OF_MONTH to one less than its current value rolls into the previous month
		// through the lenient Calendar, so the 1st goes to the last day of the month before.
		Calendar cal=Calendar.getInstance();
		cal.setTime(ddate);
		cal.set(Calendar.DAY_OF_MONTH,cal.get(Calendar.DAY_OF_MONTH)-1);

		ddate.setTime(cal.getTimeInMillis());

		JScrollPane scrollPane2 = new JScrollPane();
		scrollPane2.setPreferredSize(new Dimension(200, 100));

		// The three constraints share row 30 and a height of 2, use columns 0, 1 and 2, and have
		// fill 1, which is GridBagConstraints.BOTH.
		final GridBagConstraints grk = new GridBagConstraints();
		grk.weighty = 0.0;
		grk.insets = new Insets(5, 5, 5, 5);
		grk.gridheight = 2;
		grk.fill = 1;
		grk.gridy = 30;
		grk.gridx = 1;

		final GridBagConstraints grk1;
		grk1 = new GridBagConstraints();
		grk1.weighty = 0.0;
		grk1.insets = new Insets(5, 5, 5, 5);
		grk1.fill = 1;
		grk1.gridheight = 2;
		grk1.gridy = 30;
		grk1.gridx = 2;

		final GridBagConstraints grk0;
		grk0 = new GridBagConstraints();
		grk0.weighty = 0.0;
		grk0.insets = new Insets(5, 5, 5, 5);
		grk0.fill = 1;
		grk0.gridheight = 2;
		grk0.gridy = 30;
		grk0.gridx = 0;

		// The parent is stored before positioning, so init() can use its icons later.
		this.parent = parent;
		this.setLocationRelativeTo(parent);
		// This is a one-shot timer: its action stops the timer before calling System.gc(), so each
		// start() in ChartWorker.done() gives exactly one collection. The initial delay of 0 makes
		// it fire right after start rather than after 4000 ms.
		timer = new Timer(4000,new ActionListener() { 
	 
 		  public void actionPerformed(ActionEvent e) { 
	 		   timer.stop();
	 		   System.gc();
		  }});  
		timer.setInitialDelay(0);
	}
	
	/**
	 * Get global workspace object.
	 * @return
	 */
	private Workspace getWorkspace(){
		// Returns the static global workspace, whose project field is null until a project is
		// opened.
		return Workspace.workspace;
	}
	
	/**
	 * Loads the frame state from the project's TrendData. It must run after a project is open, and
	 * it guarantees that at least one chart view configuration exists afterwards.
	 */
	public void init(){
		// Grab the trendData
		TrendData trendData = getTrendData();
		// Nothing is set up when there is no project: the selector frames, the chart panel and
		// windowActive tracking all stay unset until init() runs with trend data.
		if (trendData==null){
			return; // workspace not init yet?
		}

		// Init the logger frames
		dbLoggerSelectNodesFrame = new NodeSelector(this);
		
		// zones
		dbLoggerSelectZonesFrame = new ZoneSelector(this);		
		
		// Pack so that all sizes are set before the frame becomes visible
		this.pack();
		
		// The project is checked here, but the lines after this block read
		// Workspace.workspace.project directly, so init() relies on the non-null trend data above
		// implying a project.
		if (getWorkspace().project != null){
			cbLoggingEnabled.setSelected(getWorkspace().project.trendData.isLoggingEnabled);
			spinLoggingInterval.setValue(getWorkspace().project.trendData.loggingIntervalSeconds);
		}

		// Reuses the parent window's icons, so parent must be non-null by the time init() runs.
		this.setIconImages(parent.getIconImages());				

	    // This empty chart is assigned to the field, but the panel below is built without a chart.
	    // The field is replaced on the first draw.
	    chart = ChartFactory.createTimeSeriesChart(
	            "",            // chart title
	            "Date Timestamp",              // x axis label
	            "Temperature (°C)",              // y axis label
	            null,                  // data
	            true,                 // create legend?
	            true,                 // generate tooltips?
	            false                 // generate URLs?
	        );
		// The panel starts with no chart. ChartWorker.done() installs one after each draw, or
		// clears it again when there is no data.
		chartPanel = new ChartPanel(null);
		splitPane.setRightComponent(chartPanel);
		chartPanel.setLayout(new BorderLayout(0, 0));
		
		// setSelectedIndex throws IllegalArgumentException for anything outside -1..5, so
		// autoUpdateIntervalMin must stay within the six entries of the hidden combo.
		cmbAutoUpdate.setSelectedIndex(Workspace.workspace.project.trendData.autoUpdateIntervalMin);
		
		// Both radio buttons are set explicitly so the selection matches the stored mode even when
		// it differs from the constructor default.
		rbZone.setSelected(trendData.isZoneMode);
		rbNode.setSelected(!trendData.isZoneMode);
		
		updateMode(trendData.isZoneMode);
		
		cbExport.setSelected(trendData.isExportEnabled);
		updateDrawButtonTxt();
		
		String blank = "";
		// This is the .xls export path. The .txt path for Export All comes from gextExportTxtFfn
		// instead.
		String exportFileName = trendData.gextExportXlsFfn();
		tfExportFfn.setText(exportFileName);
		cbDisplayChannelAndLoop.setSelected(trendData.isDisplayChannelAndLoopOn);
		
		// The end spinner can be edited only when End time now is off, because with it on every
		// query overwrites the spinner with the current time.
		cbEndTimeNowOn.setSelected(trendData.isEndTimeNowOn);
		this.spinner__endtime.setEnabled(!trendData.isEndTimeNowOn);
		
		int loggingIntervalSeconds = Workspace.workspace.project.trendData.loggingIntervalSeconds;
		// The logger's delay is set from the stored interval. The spinner's change listener does
		// not do this here, because windowActive is still false.
		dbLogger.setLoggingDelay(loggingIntervalSeconds);

		// Channel and loop columns only make sense inside an export, so this checkbox follows the
		// export setting.
		cbDisplayChannelAndLoop.setEnabled(trendData.isExportEnabled);
		
		// Only the true case is copied. When the flag is false, the checkbox keeps its unselected
		// constructor state.
		if (trendData.isAutoUpdateGraphEnabled){
			cbAutoUpdateEnabled.setSelected(true);
		}
		
		// Assign the logger as a listener to DB exports and changes
		this.dbLogger.dbLoggerUpdateEventListener = this;
				
		// windowActive only starts to change once init() has added this listener. Before that, the
		// handlers gated on windowActive ignore every change.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowDeactivated(WindowEvent e) {
				super.windowDeactivated(e);
				windowActive = false;
			}
			
			@Override
			public void windowActivated(WindowEvent e) {
				super.windowActivated(e);
				windowActive = true;
			}
		});
		
		// This is the live list held in TrendData, so clearing or adding to it below changes the
		// project's saved configurations.
		ArrayList<TrendViewConfiguration> trendViewConfigurations = getTrendData().trendViewConfigurations;
		this.cmbConfigurations.removeAllItems();
		
		if (!enableChartViewConfiguration){
			// ##1 Make sure only the default TrendViewConfiguration comes out when user is not allowed to manage
			TrendViewConfiguration trendViewConfiguration = TrendViewConfiguration.generateDefault();
			trendViewConfigurations.clear();
			trendViewConfigurations.add(trendViewConfiguration);
			this.getTrendData().sextActiveTrendViewConfiguration(trendViewConfiguration);
		}
			
		// ##2 Prevent that 0 trend view configurations happen
		if (trendViewConfigurations.size() == 0){
			TrendViewConfiguration trendViewConfiguration = TrendViewConfiguration.generateDefault();
			trendViewConfigurations.add(trendViewConfiguration);
			this.getTrendData().sextActiveTrendViewConfiguration(trendViewConfiguration);
		}
		
		// Refills the combo from the list prepared above and selects the active configuration.
		updateConfCombo();
	}
	
	/**
	 * Redraws through updateGraph, so the same visibility and busy-worker checks apply.
	 */
	protected void timerAutoUpdate_actionPerformed(ActionEvent ev) {
		updateGraph();
	}

	/**
	 * Formats a date for the SQL BETWEEN bounds in the local time zone of the default Calendar.
	 */
	public String addzeros(Date date){
		String ret = null;

		String ML=null;
		String SL=null;

		// Month is 0-based in Calendar, which is why 1 is added below. For example, 5 March 2021
		// at 14:05:09 gives "2021-3-5 14:05:09".
		Calendar cal=java.util.Calendar.getInstance();
		cal.setTime(date);
		int seco = cal.get(Calendar.SECOND);
		SL=String.valueOf(seco);

		// Adding the int 0 to a String concatenates, so 7 seconds becomes "07" rather than 7.
		if (seco <10) SL = 0+ String.valueOf(seco);

		ML=String.valueOf(cal.get(Calendar.MINUTE));

		if (cal.get(Calendar.MINUTE) <10)
			ML = 0+ String.valueOf(cal.get(Calendar.MINUTE));

		// Builds "year-month-day hour:mm:ss". The year arithmetic cancels out to the plain year,
		// and only minutes and seconds are zero-padded: month, day and hour are not. For example,
		// 9 h 7 min 3 s gives "9:07:03".
		ret= 1900+ (cal.get(Calendar.YEAR)-1900)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH)+" "
				+cal.get(Calendar.HOUR_OF_DAY)+":"+ML+":"+SL;

		return ret;
	}
	
	/**
	 * Runs on the export worker's thread. It builds the BETWEEN bounds from the spinners, then
	 * passes the connection, the .txt path and the monitor to
	 * DatabaseLogger.exportAccordingToZone.
	 */
	private ArrayList<CategoryDataset> doAutoExportZoneChLp(Connection aConn) {		
		ArrayList<CategoryDataset> result = new ArrayList<CategoryDataset>();
		
		// The start bound comes straight from the start spinner, formatted by addzeros to the
		// second.
		String startTimeStr = addzeros((Date) spinner_starttime.getValue());
		String endtime = "";
		
		// With "End time now", the current time is also written back into the end spinner, so the
		// UI shows the time actually used.
		if (this.cbEndTimeNowOn.isSelected() ){
			Date dt = new Date();
			endtime = addzeros(dt);
			spinner__endtime.setValue(dt);
		} else {
			endtime = addzeros((Date) spinner__endtime.getValue());
		}
		
		// This is the .txt export path, not the .xls path used by chart exports.
		String exportFfn = getTrendData().gextExportTxtFfn();

		// When logging is on, the logging timer is stopped for the length of the export so it does
		// not fire during it, and restarted afterwards. If the export throws, the restart is
		// skipped.
		if (getTrendData().isLoggingEnabled) {
			dbLogger.stopTimer();
		}
		// The success dialog appears only when the export reports true. A false result gives no
		// message.
		if (dbLogger.exportAccordingToZone(aConn,exportFfn,startTimeStr,endtime,monitor)){
			JOptionPane.showMessageDialog(this,"Your auto export was saved to "+exportFfn);
		}
		if (getTrendData().isLoggingEnabled) {
			dbLogger.startTimer();
		}
		// This always returns an empty list. The export result is reported only through the
		// dialog.
		return result;
	}
	
	/**
	 * Inform the user that the file specified has a problem being opened
	 * and advise them to rectify the situation (probably still open in excel).
	 * @param ffn - fully qualified file name
	 */
	private void showFileNotExistMessage(String ffn){
		JOptionPane.showMessageDialog(this,String.format("Not able to open file '%s'\r\nMake sure the file exist and is not in use",ffn),"Error",JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Create a new .xls file where all the data is exported to
	 * @param ffn - fully qualified file name
	 * @return 
	 */
	private boolean mustDoViewExport(String ffn) {
		// The result is true only when export is on, the name contains ".xls" and the workbook was
		// created. Only then is the workbook field open for the queries to write into.
		Boolean result = false;
		
		if (getTrendData().isExportEnabled) {
			// The test is contains, not endsWith, so a name such as "log.xls.bak" also counts as
			// an .xls export file.
			result = ffn.contains(".xls");
			if (result) {
				File file = new File(ffn);
				// Any existing export file is deleted before the new workbook is created, so every
				// draw with export on starts the file from scratch.
				if (file.exists()) {
					file.delete();
				}
	
				try {
					workbook = Workbook.createWorkbook(file);
				} catch (IOException e) {
					// When the workbook cannot be created, false is returned, so the queries run
					// without writing any export.
					showFileNotExistMessage(ffn);
					result = false;
					logger.writeWarningInSingleLine("Not able to open file",e);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Always returns " Or ". Callers store the result in a local variable named zoneList.
	 */
	private String getAndOrOrString(){		
		String AND=" And ";
		String OR=" Or ";
		
		return OR;
	}
	
	/**
	 * Returns true as soon as any series has an item. Empty collections and empty series count as
	 * no data.
	 */
	private static boolean containsAnyPoints(ArrayList<TimeSeriesCollection> aList) {
		for (TimeSeriesCollection timeSerieCollection : aList){
			List<TimeSeries> series = timeSerieCollection.getSeries();
			for (TimeSeries timeSerie : series){
				if (timeSerie.getItems().size() > 0){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Retrieve data from the database and populate dataset according to it
	 * @throws Exception 
	 */
	private ArrayList<TimeSeriesCollection> buildTimeSeriesCollections() throws Exception {			
		ArrayList<TimeSeriesCollection> timeSeriesCollections = new ArrayList<TimeSeriesCollection>();
		
		// Each mustDo* check shows its own dialog when there is no active configuration, so this
		// test can raise several dialogs in a row.
		if (!mustDoDiffQuery() && !mustDoTempQuery() && !mustDoOccupancyQuery() && 
			!mustDoLightSwitchQuery() && !mustDoPcdQuery() && !mustDoAccessPointQuery() && 
			!mustDoRfWallStatQuery() && !mustDoFanCoilQuery()){
			JOptionPane.showMessageDialog(this,
					"Please select valid data to display in graph!\r\n" +
					"Go to 'Chart View Configuration' and click on button 'Add New'.\r\n" +
					"Would you like to enable or disable logging?");
			return timeSeriesCollections;
		}
		
		// check that the trend view configuration is still valid
		getTrendData().checkTrendViewConfiguration();
		
		String exportXlsProjectFfn = getTrendData().gextExportXlsFfn();
		// The workbook must exist before the queries, since every do*Query writes its sheet into
		// the workbook field while reading.
		Boolean mustDoViewExport = mustDoViewExport(exportXlsProjectFfn);

		// Stays empty. It is passed as the zoneString argument of doOccupancyQuery, so the
		// occupancy query gets no extra condition.
		String zoneOrNodeColumn = "";
		// Sums the sizes of all node lists. A total of zero means nothing was selected for any
		// requested family.
		int count = 0;
		// Each mustDo* call reads the active configuration again. A configuration changed in the
		// combo during a draw can therefore affect the later families.
		if (mustDoDiffQuery()){
			ArrayList<UniqueNode> filteredNodes = getSavedDiffuserSerialsToDisplay();
			count += filteredNodes.size();
			if (filteredNodes.size() > 0){
				// Every family uses the logger's single connection, and the queries run one after
				// another on this worker thread.
				timeSeriesCollections.addAll(doDiffuserQuery(dbLogger.connection,mustDoViewExport, exportXlsProjectFfn, filteredNodes));
			}
		}
		
		// any temperature query
		if (mustDoTempQuery()){
			String selectTemp1 = null;
			String fromTemp1 = null;
			int moderoww = 5;
			
			// The temperature family runs twice: once for onboard masters and once for wall stats.
			// Each pass gets its own list and its own queries.
			ArrayList<UniqueNode> allOnBoardsMasters = this.getSavedTemperatureSerialsToDisplay("OnBoard");
			ArrayList<UniqueNode> allTempNodes = getSavedTemperatureSerialsToDisplay("WallStat");
			count += (allOnBoardsMasters.size() + allTempNodes.size());
			if (allOnBoardsMasters.size() > 0){
				// doTemperatureQuery returns null when buildQueryForTempNode finds no master
				// controller, hence the null check before the results are added.
				ArrayList<TimeSeriesCollection> newItems = doTemperatureQuery(dbLogger.connection,mustDoViewExport,exportXlsProjectFfn,allOnBoardsMasters);
				if (newItems != null){
					timeSeriesCollections.addAll(newItems); 
				}
			}
			
			if (allTempNodes.size() > 0){
				ArrayList<TimeSeriesCollection> newItems = doTemperatureQuery(dbLogger.connection,mustDoViewExport,exportXlsProjectFfn,allTempNodes);
				if (newItems != null){
					timeSeriesCollections.addAll(newItems);
				}
			}
		}
		if (mustDoLightSwitchQuery()){
			ArrayList<UniqueNode> filteredNodes = getSavedLightSwitchSerialsToDisplay();
			count += filteredNodes.size();
			if (filteredNodes.size() > 0){
				timeSeriesCollections.addAll(doLightSwitchQuery(dbLogger.connection,mustDoViewExport,exportXlsProjectFfn,filteredNodes));		
			}
		}
		if (mustDoPcdQuery()){
			ArrayList<UniqueNode> filteredNodes = getSavedPcdSerialsToDisplay();
			count += filteredNodes.size();
			if (filteredNodes.size() > 0){
				timeSeriesCollections.addAll(doPcdQuery(dbLogger.connection,mustDoViewExport,exportXlsProjectFfn,filteredNodes));
			}
		}
		// Fan coils and fan coil wall stats are two lists, queried with type codes FANCOIL and
		// FANCOILWALLSTAT. Both are gated by the same fan coil flags.
		if (mustDoFanCoilQuery()){
			ArrayList<UniqueNode> filteredNodes = getSavedFancoilSerialsToDisplay();
			count += filteredNodes.size();
			if (filteredNodes.size() > 0){
				timeSeriesCollections.addAll(doFancoilQuery(dbLogger.connection,mustDoViewExport,exportXlsProjectFfn,filteredNodes,NodeType.FANCOIL));
			}
			filteredNodes = getSavedFancoilWallstatSerialsToDisplay();
			count += filteredNodes.size();
			if (filteredNodes.size() > 0){
				timeSeriesCollections.addAll(doFancoilQuery(dbLogger.connection,mustDoViewExport,exportXlsProjectFfn,filteredNodes,NodeType.FANCOILWALLSTAT));
			}		
		}
		if (mustDoAccessPointQuery()){
			ArrayList<UniqueNode> filteredNodes = getSavedAccPointSerialsToDisplay();		
			int flagAccessPoint = 1;
			count += filteredNodes.size();
			if (filteredNodes.size() > 0){
				timeSeriesCollections.addAll(doAccPointQuery(dbLogger.connection,mustDoViewExport,exportXlsProjectFfn,filteredNodes));		
			}
		}
		if (mustDoRfWallStatQuery()){
			ArrayList<UniqueNode> filteredNodes = getSavedRfWallStatSerialsToDisplay();
			int flagRfWallStat = 1;
			count += filteredNodes.size();
			if (filteredNodes.size() > 0){
				timeSeriesCollections.addAll(doRfWallStatQuery(dbLogger.connection,mustDoViewExport,exportXlsProjectFfn,filteredNodes));
			}
		}
		// Occupancy needs no flag of its own beyond isDiffOccupancy, and it reuses the diffuser
		// and wall stat lists built for display.
		if (mustDoOccupancyQuery()){
			ArrayList<UniqueNode> occupancySensorsSavedToDisplay = new ArrayList<UniqueNode>();
			
			ArrayList<UniqueNode> diffusersSavedToDisplay = getSavedDiffuserSerialsToDisplay();
			ArrayList<UniqueNode> wallstatsSavedToDisplay = getSavedWallStatSerialsToDisplay();
			
			// Occupancy reads the Occupancy table for both diffusers and wall stats, each tagged
			// with its own type code.
			occupancySensorsSavedToDisplay.addAll(diffusersSavedToDisplay);
			occupancySensorsSavedToDisplay.addAll(wallstatsSavedToDisplay);

			count += occupancySensorsSavedToDisplay.size();
			if (occupancySensorsSavedToDisplay.size() > 0){
				timeSeriesCollections.addAll(doOccupancyQuery(dbLogger.connection,mustDoViewExport,zoneOrNodeColumn,exportXlsProjectFfn,occupancySensorsSavedToDisplay));
			}
		}
		// count is only tested against zero. Diffusers can be counted twice, once here and once in
		// the occupancy block.
		if (count == 0){
			// select the correct Ids or serials in 'Select Nodes' or 'Select Zones' button
			this.showSelectNodesOrZonesDialog();
			return timeSeriesCollections;
		}
		// END THE FILE
		if (getTrendData().isExportEnabled){
			// write() then close() flushes every sheet the queries added. Failures are only
			// printed, and the chart is still returned.
			if (mustDoViewExport){
				try {
					workbook.write();
					workbook.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return timeSeriesCollections;
	}
	
	/**
	 * Wraps each serial in a UniqueNode with the same type code, keeping duplicates and order.
	 */
	private void addSerialsOfTypeToList(ArrayList<UniqueNode> result, ArrayList<String> source, int nodeType){
		UniqueNode uniqueNode;
		for (String serial : source){
			uniqueNode = new UniqueNode(serial,nodeType);
			result.add(uniqueNode);
		}
	}
	
	private void showNoTrendViewEnabled(){
		JOptionPane.showMessageDialog(this,"Please add a Chart View Configurstion to use");
	}
	
	/**
	 * temp.isStatusMode is tested here and in mustDoTempQuery, so that one option triggers both
	 * the diffuser pass, which selects STATUSMODE, and the temperature pass.
	 */
	private boolean mustDoDiffQuery(){
		TrendViewConfiguration trendViewConfiguration = getTrendData().activeTrendViewConf();
		if (trendViewConfiguration == null){
			showNoTrendViewEnabled();
			return false;
		}
		return 
				trendViewConfiguration.heater.isDiffHeaterMax || 
				trendViewConfiguration.heater.isDiffHeaterOut ||
				trendViewConfiguration.heater.isDiffStatusHeaterManual ||
				trendViewConfiguration.disk.isDiffMotorMin ||
				trendViewConfiguration.disk.isDiffMotorMax ||
				trendViewConfiguration.disk.isDiffMotorGoto ||
				trendViewConfiguration.disk.isDiffMotorPos ||
				trendViewConfiguration.disk.isDiffStatusMotorOc ||
				trendViewConfiguration.disk.isDiffStatusMotorFault ||
				trendViewConfiguration.disk.isDiffStatusMotorManual ||
				trendViewConfiguration.temp.isStatusMode ||
				trendViewConfiguration.flow.isDiffFlow ||
				trendViewConfiguration.flow.isDiffPressure ||
				trendViewConfiguration.flow.isDiffFlowMin ||
				trendViewConfiguration.flow.isDiffFlowMax;
	}
	
	/**
	 * Ventilation and override options also route to the temperature tables, because
	 * buildQueryForTempNode is the builder that selects VENTVALUE, VENTSETPOINT and the override
	 * columns.
	 */
	private boolean mustDoTempQuery(){
		TrendViewConfiguration trendViewConfiguration = getTrendData().activeTrendViewConf();
		if (trendViewConfiguration == null){
			showNoTrendViewEnabled();
			return false;
		}
		return 
				trendViewConfiguration.temp.isStatusCo || trendViewConfiguration.temp.isStatusSetpoint ||
				trendViewConfiguration.temp.isStatusTemp || trendViewConfiguration.temp.isStatusMode ||
				trendViewConfiguration.temp.isTempBoBand() || trendViewConfiguration.temp.isTempChangeOver ||
				trendViewConfiguration.temp.isTempSense || trendViewConfiguration.temp.isTempSetpoint ||
				trendViewConfiguration.override.isControlOverride || trendViewConfiguration.override.isOverrideCmd ||
				trendViewConfiguration.ventilation.isValue || trendViewConfiguration.ventilation.isSetpoint ;
	}
	
	/**
	 * Gated by the two light switch channels. Each one adds a column in
	 * buildQueryForLightSwitchNode.
	 */
	private boolean mustDoLightSwitchQuery(){
		TrendViewConfiguration trendViewConfiguration = getTrendData().activeTrendViewConf();
		if (trendViewConfiguration == null){
			showNoTrendViewEnabled();
			return false;
		}		
		return 
				trendViewConfiguration.lightSwitch.isLightSwitchAon ||
				trendViewConfiguration.lightSwitch.isLightSwitchBon;
	}
	
	private boolean mustDoPcdQuery(){
		TrendViewConfiguration trendViewConfiguration = getTrendData().activeTrendViewConf();
		if (trendViewConfiguration == null){
			showNoTrendViewEnabled();
			return false;
		}
		return 
			trendViewConfiguration.pcd.isPressure || 
			trendViewConfiguration.pcd.isPressureSetpoint ||
			trendViewConfiguration.pcd.isInlineByPass ||
			trendViewConfiguration.pcd.isMotorPos; 
	}
	
	/**
	 * Any of the ten fan coil options triggers both the fan coil and the fan coil wall stat
	 * passes.
	 */
	private boolean mustDoFanCoilQuery(){
		TrendViewConfiguration trendViewConfiguration = getTrendData().activeTrendViewConf();
		if (trendViewConfiguration == null){
			showNoTrendViewEnabled();
			return false;
		}
		return 
			trendViewConfiguration.fanCoil.isStatusCo ||
			trendViewConfiguration.fanCoil.isStatusTemp ||
			trendViewConfiguration.fanCoil.isStatusSetpoint ||
			trendViewConfiguration.fanCoil.isTempChangeOver ||
			trendViewConfiguration.fanCoil.isTempSense || 
			trendViewConfiguration.fanCoil.isTempSetpoint ||
			trendViewConfiguration.fanCoil.isStatusHeater ||
			trendViewConfiguration.fanCoil.isStatusFanSpeed ||
			trendViewConfiguration.fanCoil.isStatusCoolAC ||
			trendViewConfiguration.fanCoil.isStatusHotAC;
	}
	
	private boolean mustDoAccessPointQuery(){
		TrendViewConfiguration trendViewConfiguration = getTrendData().activeTrendViewConf();
		if (trendViewConfiguration == null){
			showNoTrendViewEnabled();
			return false;
		}
		return 
			trendViewConfiguration.accessPoint.isBatteryLow ||
			trendViewConfiguration.accessPoint.isRssIsLow;
	}
	
	/**
	 * Each of the three RF options maps to one STATUSRFWALLSTAT* column in
	 * buildQueryForRFWallStat.
	 */
	private boolean mustDoRfWallStatQuery(){
		TrendViewConfiguration trendViewConfiguration = getTrendData().activeTrendViewConf();
		if (trendViewConfiguration == null){
			showNoTrendViewEnabled();
			return false;
		}
		return 
			trendViewConfiguration.rfWallStat.isBatteryVoltage||
			trendViewConfiguration.rfWallStat.isRSSIDB||
			trendViewConfiguration.rfWallStat.isTxCommsInterval;
	}
	
	private boolean mustDoOccupancyQuery(){
		TrendViewConfiguration trendViewConfiguration = getTrendData().activeTrendViewConf();
		if (trendViewConfiguration == null){
			showNoTrendViewEnabled();
			return false;
		}
		return 
				trendViewConfiguration.occupancy.isDiffOccupancy;
	}
	
	/**
	 * Matches on the DatasetGroup ID. Returns null when no collection has that ID.
	 */
	private static TimeSeriesCollection getTimeSeriesCollectionFromList(ArrayList<TimeSeriesCollection> timeSeriesCollections, String uniqueName){
		// A linear scan run once for every value added, so its cost grows with the number of
		// distinct keys already collected.
		for (TimeSeriesCollection timeSeriesCollection: timeSeriesCollections){
			if (timeSeriesCollection.getGroup().getID().equals(uniqueName)){
				return timeSeriesCollection;
			}
		}
		return null;
	}
	
	/**
	 * aRS is not read. The collection key and the series key are looked up or created on demand,
	 * so the first value for a new pair of keys creates its collection and its series.
	 */
	private void addValueToTimeSeries(ResultSet result, ArrayList<TimeSeriesCollection> timeSeriesCollections, String uniqueName, String serie, Timestamp entryDate, double value){
		try {
			// Copies the JDBC timestamp into a plain Date, which is what the JFreeChart Second
			// constructor takes.
			Date timePoint = new Date(entryDate.getTime());
			// truncate to the second
			Second second = new Second(timePoint);
			// Collections are keyed by their DatasetGroup ID. Every value with the same uniqueName
			// ends up in one collection, and each distinct serie becomes one TimeSeries inside it.
			TimeSeriesCollection timeSeriesCollection = getTimeSeriesCollectionFromList(timeSeriesCollections,uniqueName);
			if (timeSeriesCollection == null){
				// CHANNEL and LOOP get a new collection that is never added to the list. Their
				// values are dropped from the chart and reach only the Excel export.
				if (uniqueName.equalsIgnoreCase("CHANNEL")){
					timeSeriesCollection = new TimeSeriesCollection();
				} else if (uniqueName.equalsIgnoreCase("LOOP")){
					timeSeriesCollection = new TimeSeriesCollection();
				} else {
					timeSeriesCollection = new TimeSeriesCollection();
					DatasetGroup  datasetGroup = new DatasetGroup(uniqueName);
					timeSeriesCollection.setGroup(datasetGroup);
					timeSeriesCollections.add(timeSeriesCollection);					
				}
			}
			
			TimeSeries timeSeries = null;
			if (timeSeriesCollection != null){
				// getSeries by key returns null when no series has that key, which starts the
				// branch below.
				timeSeries = timeSeriesCollection.getSeries(serie);
			}

			if (timeSeries == null){
				timeSeries = new TimeSeries(serie);
				timeSeriesCollection.addSeries(timeSeries);
			}
			timeSeries = timeSeriesCollection.getSeries(serie);
			
			try {
				// Points are keyed by whole second, so rows less than a second apart collapse into
				// one. Rows at 10:00:00.2 and 10:00:00.9 leave a single point holding the later
				// row's value. A failure here only drops that one point.
				timeSeries.addOrUpdate(second, value);
			} catch (Exception e) {
				logger.writeWarningInSingleLine(serie, e);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * create a series for each selected column 
	 * @param aRS
	 * @param aHeadings
	 * @return
	 * @throws Exception 
	 */
	private ArrayList<TimeSeriesCollection> createTimeSeries(ResultSet aRS, ArrayList<String> aHeadings, String serialnr, int nodeType) throws Exception {
		// Headings are joined with spaces only for the log line. Each heading keeps a trailing
		// space.
		String headings = "";
		for (String heading : aHeadings){
			headings +=heading +" ";
		}
		
		String msg = String.format("Headings: %s, Serial: %s", headings, serialnr) ;
		logger.writeInfo(msg); 		
		
		// A new list per call, so the collections returned hold only this one result set.
		// buildTimeSeriesCollections concatenates the lists, which can leave several collections
		// with the same group ID.
		ArrayList<TimeSeriesCollection> timeSeriesCollections = new ArrayList<TimeSeriesCollection>();
		int timePointRecords = 0; 
		
		if (aRS !=null){
			try {
				// Rewind first, because when export is on, the same ResultSet is handed to
				// exportExcel before it reaches this method. JDBC only allows beforeFirst on a
				// scrollable result set.
				aRS.beforeFirst();
				DatabaseLogger.showRowCount(headings,aRS);
				
				// count is the number of selected columns, which equals the number of result set
				// columns, because each builder adds headings and columns together.
				int count = aHeadings.size();
				int i = 0;
				int monitor_count = 0;
				while(aRS.next()){
					monitor_count++;
					// The progress value does not measure position in the result set. Every 100
					// rows it moves up by one and wraps from 99 back to 1, so a long query keeps
					// the bar moving without ever reaching the monitor maximum of 100, which would
					// close it.
					if (monitor_count == 100){
						if (i == 99){
							i = 0;
						}
						i++;
						
						monitor.setProgress(i);
						monitor_count = 0;
					}	
					
					// Cancelling the monitor stops reading at once. The collections built so far
					// are still returned and drawn, so a cancelled draw shows a partial time
					// range.
					if (monitor.isCanceled()){
						break; 
					}
					
					// first column is the serial, last column is the entry date
					for (int j = 2; j < count; j++){
						String serie = aHeadings.get(j-1);
						// The timestamp is read again for each data column, and every column of a
						// row gets the same time point.
						Timestamp entryDate = aRS.getTimestamp(count);

						Calendar cal = Calendar.getInstance();
						cal.setTime(entryDate);

						String pre="";
						// In zone mode every value is labelled "Z<zoneId>:", or "Z?:" when the
						// node has no zone. For example, zone 3, column SpaceTemp and serial 1234
						// give "Z3:SpaceTemp:1234". The zone is looked up again for every cell,
						// and a missing master controller shows its dialog and turns auto update
						// off from here.
						if (getTrendData().isZoneMode){
							String zone = getZoneForNode(serialnr, nodeType);
							if (zone != null){
								pre = "Z"+zone+":";
							} else {
								pre = "Z?:";
							}
						}
						String uniqueName = pre+serie+":"+serialnr;

						// getDouble gives 0 for a SQL NULL, so missing readings are drawn as zero.
						double value = aRS.getDouble(j);
						if (!serialnr.equals("")){
							// The column heading goes in as the collection key and the labelled
							// name as the series key. One collection per column then gathers that
							// column's series, and its ID is what ChartWorker matches against its
							// unit families.
							addValueToTimeSeries(aRS, timeSeriesCollections, serie, uniqueName, entryDate, value);
						} else {
							// With an empty serial, the heading is used for both the collection
							// key and the series key.
							addValueToTimeSeries(aRS, timeSeriesCollections, serie, serie, entryDate, value);							
						}
					}
				}
				// 99 rather than 100, because reaching the monitor maximum would close the dialog
				// before the other queries and the drawing have run.
				monitor.setProgress(99);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}				

		return timeSeriesCollections;
	}

	/**
	 * Returns null when no section is open or the node is in no zone. The caller then labels the
	 * value "Z?:".
	 */
	private String getZoneForNode(String serialnr, int nodeType) throws Exception {
		// Runs once for every value cell in zone mode, so each call can show the no-section dialog
		// again.
		MasterController masterController = getCurSavedMasterController();
		String zoneid = null;
		if (masterController != null){
			UniqueNode uniqueNodeToGetZoneFor = new UniqueNode(serialnr, nodeType);
			Zone zone = masterController.getZoneFromNode(uniqueNodeToGetZoneFor);
			if (zone != null){
				zoneid = String.valueOf(zone.getZoneId());
			}
		}
		return zoneid;
	}

	private MasterController getCurSavedMasterController() throws Exception {
		// Called at the start of every getSaved* lookup and on every zone lookup, so the checks
		// below run many times in one draw.
		MasterController masterController = getWorkspace().gextCurrentSavedOpenMasterController();
		// A missing master controller also turns auto update off in both TrendData and the
		// checkbox. Because this is called for every lookup, one draw can show this dialog many
		// times.
		if (masterController == null){
			// no connection exists to pick data from
			JOptionPane.showConfirmDialog(this,"Please open a section.  Your connection might have dropped.\r\n" +
					"Please open a section to be able to use the logger.");
			// kill off the updating of the graph
			this.getTrendData().isAutoUpdateGraphEnabled = false;
			if (cbAutoUpdateEnabled.isSelected()){
				cbAutoUpdateEnabled.setSelected(false);
			}
			logger.writeWarning ("Chart Frame Loss of Connection");
		}
		return masterController;
	}
	
	/**
	 * Returns the stored UniqueNode objects themselves, in stored order, not copies made from the
	 * master controller's nodes.
	 */
	private ArrayList<UniqueNode> getSavedDiffuserSerialsToDisplay() throws Exception {
		ArrayList<UniqueNode> result = new ArrayList<UniqueNode>();

		MasterController masterController = getCurSavedMasterController();
		if (masterController != null){
			for (UniqueNode uniqueNode: Workspace.workspace.project.trendData.loggingDisplayedNodes){
				// Stored nodes that the master controller no longer knows are skipped here. Zone
				// mode is treated the same as node mode for diffusers.
				if (masterController != null){
					Node node = masterController.getNode(uniqueNode);
					if (node != null){
						if (node.isDiffuser() && Workspace.workspace.project.trendData.isDisplayEnabledForNode(node)){
							result.add(uniqueNode);
						}
					}
				}
			}			
		}
		
		return result;
	}

	/**
	 * aType chooses between wall stats and onboard masters. In node mode a stored node is kept
	 * only when it is a display-enabled temperature node of that kind.
	 */
	private ArrayList<UniqueNode> getSavedTemperatureSerialsToDisplay(String aType) throws Exception {
		ArrayList<UniqueNode> result = new ArrayList<UniqueNode>();
		MasterController masterController = getCurSavedMasterController();
		TrendData trendData = this.getTrendData();
		for (UniqueNode uniqueNode: Workspace.workspace.project.trendData.loggingDisplayedNodes){
			if (masterController != null){
				Node node1 = masterController.getNode(uniqueNode.serial, uniqueNode.typeCode);
				if (!trendData.isZoneMode){
					// aType is compared by identity, which only matches because callers pass the
					// literal "WallStat". Any other value, including an equal string built at
					// runtime, selects onboard masters.
					if (aType == "WallStat"){
						if (node1.isWallStat()){
							if (node1.isTemperatureNode() && Workspace.workspace.project.trendData.isDisplayEnabledForNode(node1)){
								result.add(uniqueNode);
							}
							
						}			       			
					} else {
						// onboards
						if (node1.isOnboardMaster()){
							if (node1.isTemperatureNode() && Workspace.workspace.project.trendData.isDisplayEnabledForNode(node1)){
								result.add(uniqueNode);
							}
							
						}			    
					}	
				} else {
					// In zone mode each stored node is expanded into every temperature node in its
					// zone, and the display-enabled check is not applied. Duplicates are kept: two
					// stored nodes in one zone list each fellow twice, so each fellow is queried
					// twice.
					ArrayList<TempNode> fellowTempNodesInZone = masterController.getFellowTempNodesInZone(uniqueNode.serial,uniqueNode.typeCode);
					for (TempNode tempNode : fellowTempNodesInZone){
						if (aType == "WallStat"){
							if (tempNode.isWallStat()){
								result.add(tempNode.generateUniqueNodeData());
							}
						} else {
							if (tempNode.isOnboardMaster()){
								result.add(tempNode.generateUniqueNodeData());
							}							
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * In node mode a stored node is kept when it is a display-enabled light switch. In zone mode
	 * it is used only to find its zone.
	 */
	private ArrayList<UniqueNode> getSavedLightSwitchSerialsToDisplay() throws Exception {
		ArrayList<UniqueNode> result = new ArrayList<UniqueNode>();
		MasterController masterController = getCurSavedMasterController();
		TrendData trendData = this.getTrendData();
		for (UniqueNode uniqueNode: Workspace.workspace.project.trendData.loggingDisplayedNodes){
			if (masterController != null){
				Node node = masterController.getNode(uniqueNode);
				if (!trendData.isZoneMode){
					if (node.isLightSwitch()){
						if (Workspace.workspace.project.trendData.isDisplayEnabledForNode(node)){
							result.add(uniqueNode);
						}
					}
				} else {
					// Zone mode expands each stored node into the nodes of type code 11 in its
					// zone, the same code doLightSwitchQuery uses to tag its series. The
					// display-enabled check is skipped in this branch.
					ArrayList<Node> fellowNodesInZone = masterController.
							getFellowNodesInZoneOfType(uniqueNode.serial,uniqueNode.typeCode, new int[]{11});
					for (Node fellowNode : fellowNodesInZone){
						result.add(fellowNode.generateUniqueNodeData());
					}

				}
			}
		}
		return result;
	}
	
	/**
	 * Same shape as the light switch lookup. Zone mode expands to the zone's nodes of type code 9
	 * without the display-enabled check.
	 */
	private ArrayList<UniqueNode> getSavedPcdSerialsToDisplay() throws Exception {
		ArrayList<UniqueNode> result = new ArrayList<UniqueNode>();
		MasterController masterController = getCurSavedMasterController();
		TrendData trendData = this.getTrendData();
		for (UniqueNode uniqueNode: Workspace.workspace.project.trendData.loggingDisplayedNodes){
			if (masterController != null){
				Node node = masterController.getNode(uniqueNode);
				if (!trendData.isZoneMode){
					if (node.isPcd()){
						if (Workspace.workspace.project.trendData.isDisplayEnabledForNode(node)){
							result.add(uniqueNode);
						}
					}
				} else {
					ArrayList<Node> fellowNodesInZone = masterController.
							getFellowNodesInZoneOfType(uniqueNode.serial,uniqueNode.typeCode, new int[]{9});
					for (Node fellowNode : fellowNodesInZone){
						result.add(fellowNode.generateUniqueNodeData());
					}

				}
			}
		}
		return result;
	}
	
	/**
	 * In zone mode each stored node expands to the fan coils of type code 4 in its zone, so a
	 * stored node of any kind can pull them in.
	 */
	private ArrayList<UniqueNode> getSavedFancoilSerialsToDisplay() throws Exception {
		ArrayList<UniqueNode> result = new ArrayList<UniqueNode>();
		MasterController masterController = getCurSavedMasterController();
		TrendData trendData = this.getTrendData();
		for (UniqueNode uniqueNode: Workspace.workspace.project.trendData.loggingDisplayedNodes){
			if (masterController != null){
				Node node = masterController.getNode(uniqueNode);
				if (!trendData.isZoneMode){
					if (node.isFancoil()){
						if (Workspace.workspace.project.trendData.isDisplayEnabledForNode(node)){
							result.add(uniqueNode);
						}
					}
				} else {
					ArrayList<Node> fellowNodesInZone = masterController.
							getFellowNodesInZoneOfType(uniqueNode.serial,uniqueNode.typeCode, new int[]{4});
					for (Node fellowNode : fellowNodesInZone){
						result.add(fellowNode.generateUniqueNodeData());
					}

				}
			}
		}
		return result;
	}
	
	/**
	 * Follows the fan coil lookup, but filters with isFancoilWallstat in node mode and expands to
	 * type code 5 in zone mode.
	 */
	private ArrayList<UniqueNode> getSavedFancoilWallstatSerialsToDisplay() throws Exception {
		ArrayList<UniqueNode> result = new ArrayList<UniqueNode>();
		MasterController masterController = getCurSavedMasterController();
		TrendData trendData = this.getTrendData();
		for (UniqueNode uniqueNode: Workspace.workspace.project.trendData.loggingDisplayedNodes){
			if (masterController != null){
				Node node = masterController.getNode(uniqueNode);
				if (!trendData.isZoneMode){
					if (node.isFancoilWallstat()){
						if (Workspace.workspace.project.trendData.isDisplayEnabledForNode(node)){
							result.add(uniqueNode);
						}
					}
				} else {
					ArrayList<Node> fellowNodesInZone = masterController.
							getFellowNodesInZoneOfType(uniqueNode.serial,uniqueNode.typeCode, new int[]{5});
					for (Node fellowNode : fellowNodesInZone){
						result.add(fellowNode.generateUniqueNodeData());
					}

				}
			}
		}
		return result;
	}
	
	/**
	 * In zone mode the expansion uses type code 6. This matches the codes used to build this list,
	 * not anything in the query.
	 */
	private ArrayList<UniqueNode> getSavedAccPointSerialsToDisplay() throws Exception {
		ArrayList<UniqueNode> result = new ArrayList<UniqueNode>();
		MasterController masterController = getCurSavedMasterController();
		TrendData trendData = this.getTrendData();
		for (UniqueNode uniqueNode: Workspace.workspace.project.trendData.loggingDisplayedNodes){
			if (masterController != null){
				Node node = masterController.getNode(uniqueNode);
				if (!trendData.isZoneMode){
					if (node.isAccessPoint()){
						if (Workspace.workspace.project.trendData.isDisplayEnabledForNode(node)){
							result.add(uniqueNode);
						}
					}
				} else {
					ArrayList<Node> fellowNodesInZone = masterController.
							getFellowNodesInZoneOfType(uniqueNode.serial,uniqueNode.typeCode, new int[]{6});
					for (Node fellowNode : fellowNodesInZone){
						result.add(fellowNode.generateUniqueNodeData());
					}

				}
			}
		}
		return result;
	}
	
	/**
	 * In node mode any display-enabled wireless device is kept, since the test is isWirelessDevice
	 * rather than a check on one node type.
	 */
	private ArrayList<UniqueNode> getSavedRfWallStatSerialsToDisplay() throws Exception {
		ArrayList<UniqueNode> result = new ArrayList<UniqueNode>();
		MasterController masterController = getCurSavedMasterController();
		TrendData trendData = this.getTrendData();
		for (UniqueNode uniqueNode: Workspace.workspace.project.trendData.loggingDisplayedNodes){
			if (masterController != null){
				Node node = masterController.getNode(uniqueNode);
				if (!trendData.isZoneMode){
					if (node.isWirelessDevice()){
						if (Workspace.workspace.project.trendData.isDisplayEnabledForNode(node)){
							result.add(uniqueNode);
						}
					}
				} else {
					ArrayList<Node> fellowNodesInZone = masterController.
							getFellowNodesInZoneOfType(uniqueNode.serial,uniqueNode.typeCode, new int[]{7});
					// Only the RF wall stat lookup applies an extra wireless-device check to the
					// zone fellows.
					for (Node fellowNode : fellowNodesInZone){
						if (fellowNode.isWirelessDevice()){
							result.add(fellowNode.generateUniqueNodeData());
						}
					}

				}
			}
		}
		return result;
	}
	
	/**
	 * Has no zone-mode branch. It keeps display-enabled wall stats from the stored list in both
	 * modes, and is used only for the occupancy list.
	 */
	private ArrayList<UniqueNode> getSavedWallStatSerialsToDisplay() throws Exception {
		ArrayList<UniqueNode> result = new ArrayList<UniqueNode>();
		MasterController masterController = getCurSavedMasterController();
		for (UniqueNode uniqueNode: Workspace.workspace.project.trendData.loggingDisplayedNodes){
			if (masterController != null){
				Node node = masterController.getNode(uniqueNode);
				if (node.isWallStat()){
					if (Workspace.workspace.project.trendData.isDisplayEnabledForNode(node)){
						result.add(uniqueNode);
					}
				}
			}
		}
		return result;
	}
	
	private void showSelectNodesOrZonesDialog(){
		JOptionPane.showMessageDialog(this,"Please select 'Zones' or 'Nodes' to display from 'Mode'");
	}

	/**
	 * Query the diffuser table for each selected node and build the time series from it
	 * @throws Exception 
	 */
	private ArrayList<TimeSeriesCollection> doDiffuserQuery(Connection aConn, boolean mustDoViewExport, String exportProjectFfn, ArrayList<UniqueNode> filteredNodes) throws Exception {
		logger.writeInfo(); 		
		ArrayList<TimeSeriesCollection> timeSeriesCollections = new ArrayList<TimeSeriesCollection>();

		String singleTimeColumn = "ENTRY_DATE";
		String singleSerialColumn = "SERIALNR";
		String singleChannelColumn = "CHANNEL";
		String singleLoopColumn = "LOOP";
		String queryName = "Diffuser";		

		// Stays empty, so nothing is appended after the BETWEEN clause.
		String fixedWhere = "";
		int rowCount = 0;
		ArrayList<String> headings = new ArrayList<String>();
		
		String orqueryString = null;
		
		if (filteredNodes.size() > 0){
			// The query is built once with the placeholder serial DUMMY, and the loop below swaps
			// in each node's serial. With no nodes, SERIALNR='' is used instead.
			orqueryString = "(" + singleSerialColumn + "='DUMMY')";
		}else{
			orqueryString = "SERIALNR=''";
		}
				
		int count = 0; 
		String colString1 = "";
		TrendData trendData = getTrendData();
		
		// count is still 0 here, so no comma comes before SERIALNR, which is always the first
		// column.
		if (count > 0) {
			colString1 += ",";
		}
		colString1 += "SERIALNR";
		headings.add("SERIALNR");
		count++;
		
		// CHANNEL and LOOP are added only for export with channel/loop on. They sit right after
		// SERIALNR, and the chart drops them.
		if (trendData.isExportEnabled && trendData.isDisplayChannelAndLoopOn){
			if (count > 0) {
				colString1 += ",";
			}

			colString1 = colString1 + singleChannelColumn; 
			headings.add(singleChannelColumn);
			count++;
			colString1 += ",";

			colString1 = colString1 + singleLoopColumn;
			headings.add(singleLoopColumn);
			count++;
		}
		
		// The optional columns go into the query in this fixed order. With only motor position and
		// flow selected, the list reads SERIALNR,MOTORPOS,FLOW,ENTRY_DATE.
		if (trendData.activeTrendViewConf().disk.isDiffMotorMin){
			if (count > 0) {
				colString1 += ",";
			}

			colString1 = colString1 + "MOTORMIN";
			headings.add("MOTORMIN");
			count++;
		}

		if (trendData.activeTrendViewConf().disk.isDiffMotorMax){
			if (count > 0) {
				colString1 += ",";
			}

			colString1 = colString1 + "MOTORMAX";
			headings.add("MOTORMAX");
			count++;
		}
		
		if (trendData.activeTrendViewConf().disk.isDiffMotorGoto){
			if (count > 0) {
				colString1 += ",";
			}

			colString1 = colString1 + "MOTORGOTO";
			headings.add("MOTORGOTO");
			count++;
		}
		
		if (trendData.activeTrendViewConf().disk.isDiffMotorPos){
			if (count > 0) {
				colString1 += ",";
			}

			colString1 = colString1 + "MOTORPOS";
			headings.add("MOTORPOS");
			count++;
		}
		
		if (trendData.activeTrendViewConf().heater.isDiffHeaterMax){
			if (count > 0) {
				colString1 += ",";
			}

			colString1 = colString1 + "HEATERMAX";
			headings.add("HEATERMAX");
			count++;
		}
		
		if (trendData.activeTrendViewConf().heater.isDiffHeaterOut){
			if (count > 0) {
				colString1 += ",";
			}

			colString1 = colString1 + "HEATEROUT";
			headings.add("HEATEROUT");
			count++;
		}
		
		if (trendData.activeTrendViewConf().flow.isDiffPressure){
			if (count > 0) {
				colString1 += ",";
			}

			colString1 = colString1 + "Pressure";
			headings.add("Pressure");
			count++;
		}
		
		if (trendData.activeTrendViewConf().flow.isDiffFlow){
			if (count > 0) {
				colString1 += ",";
			}

			colString1 = colString1 + "FLOW"; 
			headings.add("FLOW"); 
			count++;
		}
		
		if (trendData.activeTrendViewConf().flow.isDiffFlowMin){
			if (count > 0) {
				colString1 += ",";
			}
			
			colString1 = colString1 + "MinFlow"; 
			headings.add("MinFlow"); 
			count++;
		}

		if (trendData.activeTrendViewConf().flow.isDiffFlowMax){
			if (count > 0) {
				colString1 += ",";
			}
			
			colString1 = colString1 + "MaxFlow"; 
			headings.add("MaxFlow"); 
			count++;
		}
		
		if (trendData.activeTrendViewConf().temp.isStatusMode){
			if (count > 0) {
				colString1 += ",";
			}

			colString1 = colString1 + "STATUSMODE";
			headings.add("STATUSMODE");
			count++;
		}

		if (trendData.activeTrendViewConf().disk.isDiffStatusMotorOc){
			if (count > 0) {
				colString1 += ",";
			}
			
			colString1 = colString1 + "STATUSMOTOROC";
			headings.add("STATUSMOTOROC");
			count++;
		}
		
		if (trendData.activeTrendViewConf().disk.isDiffStatusMotorFault){
			if (count > 0) {
				colString1 += ",";
			}
			
			// ChartWorker matches this exact column name to place the series on the yes/no axis,
			// so the two spellings must stay identical.
			colString1 = colString1 + "STATUSMOTORFUALT";
			headings.add("STATUSMOTORFUALT");
			count++;
		}
		
		if (trendData.activeTrendViewConf().disk.isDiffStatusMotorManual){
			if (count > 0) {
				colString1 += ",";
			}

			colString1 = colString1 + "STATUSMOTORMANUAL";
			headings.add("STATUSMOTORMANUAL");
			count++;
		}
		
		if (trendData.activeTrendViewConf().heater.isDiffStatusHeaterManual){
			if (count > 0) {
				colString1+=",";
			}

			colString1 = colString1 + "STATUSHEATERMANUAL";
			headings.add("STATUSHEATERMANUAL");
			count++;
		}
		
		if (count>0) {
			colString1 +=",";
		}
		colString1 += singleTimeColumn;
		headings.add(singleTimeColumn);
		count++;
		
		String selectQueryStart = "";
		// The query text is built once, before the node loop. In this method every node therefore
		// shares the same start and end bounds.
		if (orqueryString.equals("SERIALNR='*'")){
			selectQueryStart ="select "+colString1+" from "+queryName+ " where "+
					"("+singleTimeColumn+" Between '"+
					getStartTimeString()+"' And '"
					+getEndTimeString()+"') "+fixedWhere;
		}else{
			// For one node and the columns SERIALNR,FLOW,ENTRY_DATE the text reads: select
			// SERIALNR,FLOW,ENTRY_DATE from Diffuser where (SERIALNR='DUMMY') and (ENTRY_DATE
			// Between 'start' And 'end') order by ENTRY_DATE.
			selectQueryStart ="select "+colString1+" from "+queryName+ " where "+orqueryString+" and " +
					"("+singleTimeColumn+" Between '"+
					getStartTimeString()+"' And '"
					+getEndTimeString()+"') "+fixedWhere;
		}
				
		// zoneString starts equal to " And (", so the test below always resets it to empty and no
		// zone condition is added.
		String zoneString = " And (" ;
		
		if (zoneString.equals(" And (")){
			zoneString ="";
		} else {
			zoneString = zoneString + ") ";
		}
			
		String q0result = selectQueryStart+zoneString+" order by "+singleTimeColumn;
		if (filteredNodes.size() > 0){
			for (UniqueNode uniqueNode : filteredNodes){
				// replace first serial with actual one
				String nodeQueryResult = q0result.replace("DUMMY", uniqueNode.serial);				
				logger.writeFine(nodeQueryResult); 	

				// The result set must allow beforeFirst, because exportExcel reads it first and
				// createTimeSeries reads it again afterwards.
				ResultSet resultSetdiff = DatabaseLogger.queryTable(aConn, nodeQueryResult);

				monitor.setNote("Diffuser Table");
				if (getTrendData().isExportEnabled){
					if (mustDoViewExport){
						// The Excel export runs before createTimeSeries, so each sheet gets the
						// full rows even when the monitor is cancelled during the series building.
						dbLogger.exportExcel(nodeQueryResult, workbook, resultSetdiff, "\t", monitor,"Diffuser Controllers ");
					}
				}
				// Put DUMMY back in place of the serial, so the next node's replace can find it
				// again. This line uses a plain text replace, so every occurrence of the serial
				// text in the query is affected.
				q0result = nodeQueryResult.replace(uniqueNode.serial, "DUMMY");
				
				// Each diffuser is tagged with NodeType.DIFFUSER, the type used when its zone
				// label is looked up in zone mode.
				timeSeriesCollections.addAll(createTimeSeries(resultSetdiff,headings,uniqueNode.serial,NodeType.DIFFUSER));
			}
		} else {
			logger.writeInfo(q0result); 	

			ResultSet resultSetdiff = DatabaseLogger.queryTable(aConn, q0result);
			monitor.setNote("Diffuser Table");
			if (getTrendData().isExportEnabled){
				if (mustDoViewExport){
					dbLogger.exportExcel(q0result, workbook, resultSetdiff, "\t", monitor,"Diffuser Controllers ");
				}
			}
			timeSeriesCollections.addAll(createTimeSeries(resultSetdiff, headings, "", NodeType.DIFFUSER));
		}

		return timeSeriesCollections;
	}

	/**
	 * Fills aQuery and aSelectedHeadings, keeping columns and headings in the same order, because
	 * createTimeSeries reads by position. SERIALNR is always first and ENTRY_DATE always last.
	 * Returns false, leaving aQuery untouched, when no master controller is open.
	 */
	private boolean buildQueryForTempNode(TrendData trendData, String serial, int nodeType,Ref<String> aQuery, ArrayList<String> aSelectedHeadings, ArrayList<UniqueNode> allSelectedNodes) throws Exception {
		String singleTimeColumn = "ENTRY_DATE";
		String singleSerialColumn = "SERIALNR";
		String singleChannelColumn = "CHANNEL";
		String singleLoopColumn = "LOOP";
		String queryName = "";
		
		// Stays true. The only false result comes from the early return when no master controller
		// is open.
		boolean result = true; // all ok here still
		
		String colString = "";
		String orqueryString = null;
		String selectQueryStart = "";
		String zoneString = "";
		int count = 0; 

		colString += "SERIALNR";
		aSelectedHeadings.add("SERIALNR");
		count++;

		// Each call fetches the master controller again, so a dropped section shows its dialog
		// once for every node being built.
		MasterController masterController = this.getCurSavedMasterController();
		TempNode tempNode = null;
		if (masterController != null){
			// The node returned for this serial and type is cast to TempNode, so the type code
			// must name a temperature node.
			tempNode = (TempNode) masterController.getNode(serial,nodeType);
			// Type code 7 reads from the WallStat table, and every other code reads from
			// OnboardMaster.
			if (nodeType == NodeType.WALL){
				queryName = "WallStat";
			} else {
				queryName = "OnboardMaster";
			}
			
			// allSelectedNodes only decides between the DUMMY form and the empty-serial form. The
			// serial itself is put in by the caller.
			if (allSelectedNodes.size() > 0){
				orqueryString = "(" + singleSerialColumn + "='DUMMY')";
			} else{
				orqueryString = "SERIALNR=''";
			}
			
			if (trendData.isExportEnabled && trendData.isDisplayChannelAndLoopOn){
				if (count > 0) {
					colString += ",";
				}

				colString = colString + singleChannelColumn; 
				aSelectedHeadings.add(singleChannelColumn);
				count++;
				colString += ",";

				colString = colString + singleLoopColumn;
				aSelectedHeadings.add(singleLoopColumn);
				count++;
			}


			if (trendData.activeTrendViewConf().temp.isTempSense){
				// In node mode each selected column is always queried. In zone mode a column is
				// added only when this temperature node has the matching feature enabled, so
				// different nodes can return different column lists.
				if (!trendData.isZoneMode || tempNode.isMeasureEnabled() ){
					if (count > 0) {
						colString += ",";
					}

					colString = colString + "SpaceTemp";
					aSelectedHeadings.add("SpaceTemp");
					count++;
				}
			}

			if (trendData.activeTrendViewConf().temp.isTempChangeOver){
				if (!trendData.isZoneMode || tempNode.isCoEnabled() ){
					if (count > 0) {
						colString += ",";
					}

					colString = colString + "CoTemp";
					aSelectedHeadings.add("CoTemp");
					count++;
				}
			}

			if (trendData.activeTrendViewConf().temp.isTempSetpoint){
				if (!trendData.isZoneMode || tempNode.isSpEnabled() ){
					if (count > 0) {
						colString += ",";
					}

					colString = colString + "Setpoint";
					aSelectedHeadings.add("Setpoint");
					count++;
				}
			}

			if (trendData.activeTrendViewConf().temp.isTempBoBand){
				if (!trendData.isZoneMode || tempNode.isBackoffBandNode() ){
					if (count > 0) {
						colString += ",";
					}

					colString = colString + "BoBand";
					aSelectedHeadings.add("BoBand");
					count++;
				}
			}

			if (trendData.activeTrendViewConf().temp.isStatusTemp){ 
				if (!trendData.isZoneMode || tempNode.isMeasureEnabled() ){
					if (count > 0) {
						colString += ",";
					}

					colString = colString + "StatusIsTemp"; 
					aSelectedHeadings.add("StatusIsTemp"); 
					count++;	
				}
			}

			if (trendData.activeTrendViewConf().temp.isStatusCo){ 
				if (!trendData.isZoneMode || tempNode.isCoEnabled() ){
					if (count > 0) {
						colString += ",";
					}

					colString = colString + "StatusIsCo"; 
					aSelectedHeadings.add("StatusIsCo"); 
					count++;	
				}
			}

			if (trendData.activeTrendViewConf().temp.isStatusSetpoint){
				if (!trendData.isZoneMode || tempNode.isSpEnabled() ){
					if (count > 0) {
						colString += ",";
					}

					colString = colString + "StatusIsSetpoint";  
					aSelectedHeadings.add("StatusIsSetpoint"); 
					count++;	
				}
			}
			
			// Ventilation columns are not gated by any node feature, so in zone mode every
			// temperature node queries them when they are selected.
			if (trendData.activeTrendViewConf().ventilation.isValue){
				if (count > 0) {
					colString += ",";
				}
				
				colString = colString + "VENTVALUE";
				aSelectedHeadings.add("VENTVALUE");
				count++;
			}
			
			if (trendData.activeTrendViewConf().ventilation.isSetpoint){ 
				if (count > 0) {
					colString += ",";
				}
				
				colString = colString + "VENTSETPOINT";
				aSelectedHeadings.add("VENTSETPOINT");
				count++;
			}
			
			// The override columns are gated twice: by the node's control-override feature in zone
			// mode, and by each override checkbox.
			if (!trendData.isZoneMode || tempNode.isCntrlOverrideEnabled() ){
				if (trendData.activeTrendViewConf().override.isControlOverride){ 	
					if (count > 0) {
						colString += ",";
					}
					
					colString = colString + "StatusIsCntrlOveride"; 
					aSelectedHeadings.add("StatusIsCntrlOveride"); 
					count++;	
				}
				
				if (trendData.activeTrendViewConf().override.isOverrideCmd){
					if (count > 0) {
						colString += ",";
					}
					
					colString = colString + "OVERRIDECMD";
					aSelectedHeadings.add("OVERRIDECMD");
					count++;
				}
			}
			
			if (count > 0) {
				colString += ",";
			}
			colString += singleTimeColumn;
			aSelectedHeadings.add(singleTimeColumn);
			count++;

			// In both branches the WallStat and OnboardMaster texts are the same, since queryName
			// already names the table.
			if (orqueryString.equals("SERIALNR='*'")){
				if (nodeType == NodeType.WALL){
					selectQueryStart ="select "+colString+" from "+queryName+ " where " +
							"("+singleTimeColumn+" Between '"+
							getStartTimeString()+"' And '"
							+getEndTimeString()+"') "+zoneString;					
				}else {
					selectQueryStart ="select "+colString+" from "+queryName+ " where " +
							"("+singleTimeColumn+" Between '"+
							getStartTimeString()+"' And '"
							+getEndTimeString()+"') "+zoneString;					
				}
			}else{
				if (nodeType == NodeType.WALL){
					selectQueryStart ="select "+colString+" from "+queryName+ " where "+orqueryString+" and " +
							"("+singleTimeColumn+" Between '"+
							getStartTimeString()+"' And '"
							+getEndTimeString()+"') "+zoneString;					
				}else {
					selectQueryStart ="select "+colString+" from "+queryName+ " where "+orqueryString+" and " +
							"("+singleTimeColumn+" Between '"+
							getStartTimeString()+"' And '"
							+getEndTimeString()+"') "+zoneString;					
				}
			}
		} else {
			return false;
		}
		
		// Every query ends with an ENTRY_DATE ordering, so series points arrive in time order.
		aQuery.set(selectQueryStart+" order by "+singleTimeColumn);
		
		return result;
	}
	
	/**
	 * Same layout as the other builders: SERIALNR, then optional CHANNEL and LOOP, then the
	 * selected PCD columns in fixed order, then ENTRY_DATE. The serial argument is not read, and
	 * the caller replaces DUMMY.
	 */
	private void buildQueryForPcdNode(TrendData trendData, String serial,Ref<String> aQuery, ArrayList<String> aSelectedHeadings, ArrayList<UniqueNode> aSelectedNodes) {
		String singleTimeColumn = "ENTRY_DATE";
		String singleSerialColumn = "SERIALNR";
		String singleChannelColumn = "CHANNEL";
		String singleLoopColumn = "LOOP";
		String queryName = "PCD";
		
		String colString = "";
		String orqueryString = null;
		String selectQueryStart = "";
		String zoneString = "";
		int count = 0; 

		colString += "SERIALNR";
		aSelectedHeadings.add("SERIALNR");
		count++;
		if (aSelectedNodes.size() > 0){
			orqueryString = "(" + singleSerialColumn + "='DUMMY')";
		} else{
			orqueryString = "SERIALNR=''";
		}
		
		if (trendData.isExportEnabled && trendData.isDisplayChannelAndLoopOn){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + singleChannelColumn; 
			aSelectedHeadings.add(singleChannelColumn);
			count++;
			colString += ",";

			colString = colString + singleLoopColumn;
			aSelectedHeadings.add(singleLoopColumn);
			count++;
		}

		if (trendData.activeTrendViewConf().pcd.isPressure){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + "Pressure";
			aSelectedHeadings.add("Pressure");
			count++;
		}
		
		if (trendData.activeTrendViewConf().pcd.isPressureSetpoint){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + "SETPOINTPRESSURE"; 
			aSelectedHeadings.add("SETPOINTPRESSURE");  
			count++;
		}
		
		if (trendData.activeTrendViewConf().pcd.isInlineByPass){
			if (count > 0) {
				colString += ",";
			}
			
			colString = colString + "INLINEBYPASS";  
			aSelectedHeadings.add("INLINEBYPASS"); 
			count++;
		}
		
		if (trendData.activeTrendViewConf().pcd.isMotorPos()){
			if (count > 0) {
				colString += ",";
			}
			
			colString = colString + "MOTORPOS";  
			aSelectedHeadings.add("MOTORPOS"); 
			count++;
		}
		
		if (count > 0) {
			colString += ",";
		}
		colString += singleTimeColumn;
		aSelectedHeadings.add(singleTimeColumn);
		count++;

		if (orqueryString.equals("SERIALNR='*'")){
			selectQueryStart ="select "+colString+" from "+queryName+ " where " +
					"("+singleTimeColumn+" Between '"+
					getStartTimeString()+"' And '"
					+getEndTimeString()+"') "+zoneString;					
		}else{
			selectQueryStart ="select "+colString+" from "+queryName+ " where "+orqueryString+" and " +
					"("+singleTimeColumn+" Between '"+
					getStartTimeString()+"' And '"
					+getEndTimeString()+"') "+zoneString;					
		}
		
		aQuery.set(selectQueryStart+" order by "+singleTimeColumn);
	}
	
	/**
	 * isWallstat switches the table to FanCoilWallstat and leaves out HeaterOn. Every other fan
	 * coil column is chosen the same way for both tables.
	 */
	private void buildQueryForFancoilNode(TrendData trendData, String serial,Ref<String> aQuery, ArrayList<String> aSelectedHeadings, ArrayList<UniqueNode> aSelectedNodes, boolean isWallstat) {
		String singleTimeColumn = "ENTRY_DATE";
		String singleSerialColumn = "SERIALNR";
		String singleChannelColumn = "CHANNEL";
		String singleLoopColumn = "LOOP";
		String queryName = "Fancoil";
		
		if (isWallstat){
			queryName = "FanCoilWallstat";
		}
		
		String colString = "";
		String orqueryString = null;
		String selectQueryStart = "";
		String zoneString = "";
		int count = 0; 

		colString += "SERIALNR";
		aSelectedHeadings.add("SERIALNR");
		count++;
		if (aSelectedNodes.size() > 0){
			orqueryString = "(" + singleSerialColumn + "='DUMMY')";
		} else{
			orqueryString = "SERIALNR=''";
		}
		
		if (trendData.isExportEnabled && trendData.isDisplayChannelAndLoopOn){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + singleChannelColumn; 
			aSelectedHeadings.add(singleChannelColumn);
			count++;
			colString += ",";

			colString = colString + singleLoopColumn;
			aSelectedHeadings.add(singleLoopColumn);
			count++;
		}
		
		// Fan coil status columns come before the temperature columns here, the reverse of
		// buildQueryForTempNode. Each series keeps its own heading, so only the column position
		// differs.
		if (trendData.activeTrendViewConf().fanCoil.isStatusTemp){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + "StatusIsTemp";
			aSelectedHeadings.add("StatusIsTemp"); 
			count++;
		}
		
		if (trendData.activeTrendViewConf().fanCoil.isStatusSetpoint){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + "StatusIsSetpoint"; 
			aSelectedHeadings.add("StatusIsSetpoint");  
			count++;
		}
		
		if (trendData.activeTrendViewConf().fanCoil.isStatusCo){
			if (count > 0) {
				colString += ",";
			}
			
			colString = colString + "StatusIsCo"; 
			aSelectedHeadings.add("StatusIsCo");  
			count++;
		}
		
		if (trendData.activeTrendViewConf().fanCoil.isTempSense){
			if (count > 0) {
				colString += ",";
			}
			
			colString = colString + "SpaceTemp";
			aSelectedHeadings.add("SpaceTemp");
			count++;
		}
		
		if (trendData.activeTrendViewConf().fanCoil.isTempSetpoint){
			if (count > 0) {
				colString += ",";
			}
			
			colString = colString + "Setpoint";
			aSelectedHeadings.add("Setpoint");
			count++;
		}
		
		if (trendData.activeTrendViewConf().fanCoil.isTempChangeOver){
			if (count > 0) {
				colString += ",";
			}
			
			colString = colString + "CoTemp";
			aSelectedHeadings.add("CoTemp");
			count++;
		}
		
		// HeaterOn is queried only from the fan coil table, never from the wall stat table.
		if (!isWallstat){
			if (trendData.activeTrendViewConf().fanCoil.isStatusHeater){
				if (count > 0) {
					colString += ",";
				}
				
				colString = colString + "HeaterOn";
				aSelectedHeadings.add("HeaterOn");
				count++;
			}
		}
		
		if (trendData.activeTrendViewConf().fanCoil.isStatusFanSpeed){
			if (count > 0) {
				colString += ",";
			}
			
			colString = colString + "FanSpeedMode";
			aSelectedHeadings.add("FanSpeedMode");
			count++;
		}
		
		if (trendData.activeTrendViewConf().fanCoil.isStatusCoolAC){
			if (count > 0) {
				colString += ",";
			}
			
			colString = colString + "CoolAcOn";
			aSelectedHeadings.add("CoolAcOn");
			count++;
		}
		
		if (trendData.activeTrendViewConf().fanCoil.isStatusHotAC){
			if (count > 0) {
				colString += ",";
			}
			
			colString = colString + "HotAcOn";
			aSelectedHeadings.add("HotAcOn");
			count++;
		}
		
		if (count > 0) {
			colString += ",";
		}
		colString += singleTimeColumn;
		aSelectedHeadings.add(singleTimeColumn);
		count++;

		if (orqueryString.equals("SERIALNR='*'")){
			selectQueryStart ="select "+colString+" from "+queryName+ " where " +
					"("+singleTimeColumn+" Between '"+
					getStartTimeString()+"' And '"
					+getEndTimeString()+"') "+zoneString;					
		}else{
			selectQueryStart ="select "+colString+" from "+queryName+ " where "+orqueryString+" and " +
					"("+singleTimeColumn+" Between '"+
					getStartTimeString()+"' And '"
					+getEndTimeString()+"') "+zoneString;					
		}
		
		aQuery.set(selectQueryStart+" order by "+singleTimeColumn);
	}
	
	/**
	 * Two optional status columns. ChartWorker puts both STATUSBATTERYLOW and STATUSRSSISLOW on
	 * the yes/no axis.
	 */
	private void buildQueryForAccPointNode(TrendData trendData, String serial,Ref<String> aQuery, ArrayList<String> aSelectedHeadings, ArrayList<UniqueNode> aSelectedNodes) {
		String singleTimeColumn = "ENTRY_DATE";
		String singleSerialColumn = "SERIALNR";
		String singleChannelColumn = "CHANNEL";
		String singleLoopColumn = "LOOP";
		String queryName = "AccessPoint";
		
		String colString = "";
		String orqueryString = null;
		String selectQueryStart = "";
		String zoneString = "";
		int count = 0; 

		colString += "SERIALNR";
		aSelectedHeadings.add("SERIALNR");
		count++;
		if (aSelectedNodes.size() > 0){
			orqueryString = "(" + singleSerialColumn + "='DUMMY')";
		} else{
			orqueryString = "SERIALNR=''";
		}
		
		if (trendData.isExportEnabled && trendData.isDisplayChannelAndLoopOn){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + singleChannelColumn; 
			aSelectedHeadings.add(singleChannelColumn);
			count++;
			colString += ",";

			colString = colString + singleLoopColumn;
			aSelectedHeadings.add(singleLoopColumn);
			count++;
		}
		
		if (trendData.activeTrendViewConf().accessPoint.isBatteryLow){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + "STATUSBATTERYLOW";
			aSelectedHeadings.add("STATUSBATTERYLOW"); 
			count++;
		}
		
		if (trendData.activeTrendViewConf().accessPoint.isRssIsLow){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + "STATUSRSSISLOW";
			aSelectedHeadings.add("STATUSRSSISLOW"); 
			count++;
		}
		
		if (count > 0) {
			colString += ",";
		}
		colString += singleTimeColumn;
		aSelectedHeadings.add(singleTimeColumn);
		count++;

		if (orqueryString.equals("SERIALNR='*'")){
			selectQueryStart ="select "+colString+" from "+queryName+ " where " +
					"("+singleTimeColumn+" Between '"+
					getStartTimeString()+"' And '"
					+getEndTimeString()+"') "+zoneString;					
		}else{
			selectQueryStart ="select "+colString+" from "+queryName+ " where "+orqueryString+" and " +
					"("+singleTimeColumn+" Between '"+
					getStartTimeString()+"' And '"
					+getEndTimeString()+"') "+zoneString;					
		}
		
		aQuery.set(selectQueryStart+" order by "+singleTimeColumn);
	}
	
	/**
	 * Each RF column gets a numeric axis of its own in ChartWorker: battery voltage, RSSI in dB
	 * and the transmit interval.
	 */
	private void buildQueryForRFWallStat(TrendData trendData, String serial,Ref<String> aQuery, ArrayList<String> aSelectedHeadings, ArrayList<UniqueNode> aSelectedNodes) {
		String singleTimeColumn = "ENTRY_DATE";
		String singleSerialColumn = "SERIALNR";
		String singleChannelColumn = "CHANNEL";
		String singleLoopColumn = "LOOP";
		String queryName = "RFWallStat";
		
		String colString = "";
		String orqueryString = null;
		String selectQueryStart = "";
		String zoneString = "";
		int count = 0; 

		colString += "SERIALNR";
		aSelectedHeadings.add("SERIALNR");
		count++;
		if (aSelectedNodes.size() > 0){
			orqueryString = "(" + singleSerialColumn + "='DUMMY')";
		} else{
			orqueryString = "SERIALNR=''";
		}
		
		if (trendData.isExportEnabled && trendData.isDisplayChannelAndLoopOn){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + singleChannelColumn; 
			aSelectedHeadings.add(singleChannelColumn);
			count++;
			colString += ",";

			colString = colString + singleLoopColumn;
			aSelectedHeadings.add(singleLoopColumn);
			count++;
		}
		
		if (trendData.activeTrendViewConf().rfWallStat.isBatteryVoltage){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + "STATUSRFWALLSTATBATTERYVOLTAGE";
			aSelectedHeadings.add("STATUSRFWALLSTATBATTERYVOLTAGE"); 
			count++;
		}
		
		if (trendData.activeTrendViewConf().rfWallStat.isRSSIDB){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + "STATUSRFWALLSTATRSSIDB";
			aSelectedHeadings.add("STATUSRFWALLSTATRSSIDB"); 
			count++;
		}
		
		if (trendData.activeTrendViewConf().rfWallStat.isTxCommsInterval){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + "STATUSRFWALLSTATTXCOMMSINTERVAL";
			aSelectedHeadings.add("STATUSRFWALLSTATTXCOMMSINTERVAL"); 
			count++;
		}
		
		if (count > 0) {
			colString += ",";
		}
		colString += singleTimeColumn;
		aSelectedHeadings.add(singleTimeColumn);
		count++;

		if (orqueryString.equals("SERIALNR='*'")){
			selectQueryStart ="select "+colString+" from "+queryName+ " where " +
					"("+singleTimeColumn+" Between '"+
					getStartTimeString()+"' And '"
					+getEndTimeString()+"') "+zoneString;					
		}else{
			selectQueryStart ="select "+colString+" from "+queryName+ " where "+orqueryString+" and " +
					"("+singleTimeColumn+" Between '"+
					getStartTimeString()+"' And '"
					+getEndTimeString()+"') "+zoneString;					
		}
		
		aQuery.set(selectQueryStart+" order by "+singleTimeColumn);
	}
	
	/**
	 * The heading LigthSwitchBOn must match the name ChartWorker tests for, or the series would
	 * not get the yes/no axis.
	 */
	private void buildQueryForLightSwitchNode(TrendData trendData, String serial,Ref<String> aQuery, ArrayList<String> aSelectedHeadings, ArrayList<UniqueNode> aSelectedNodes) {
		String singleTimeColumn = "ENTRY_DATE";
		String singleSerialColumn = "SERIALNR";
		String singleChannelColumn = "CHANNEL";
		String singleLoopColumn = "LOOP";
		String queryName = "LightSwitch";
		
		String colString = "";
		String orqueryString = null;
		String selectQueryStart = "";
		String zoneString = "";
		int count = 0; 

		colString += "SERIALNR";
		aSelectedHeadings.add("SERIALNR");
		count++;
		if (aSelectedNodes.size() > 0){
			orqueryString = "(" + singleSerialColumn + "='DUMMY')";
		} else{
			orqueryString = "SERIALNR=''";
		}
		
		if (trendData.isExportEnabled && trendData.isDisplayChannelAndLoopOn){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + singleChannelColumn; 
			aSelectedHeadings.add(singleChannelColumn);
			count++;
			colString += ",";

			colString = colString + singleLoopColumn;
			aSelectedHeadings.add(singleLoopColumn);
			count++;
		}
		
		if (trendData.activeTrendViewConf().lightSwitch.isLightSwitchAon){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + "LightSwitchAOn";
			aSelectedHeadings.add("LightSwitchAOn"); 
			count++;
		}
		
		if (trendData.activeTrendViewConf().lightSwitch.isLightSwitchBon){
			if (count > 0) {
				colString += ",";
			}

			colString = colString + "LigthSwitchBOn";
			aSelectedHeadings.add("LigthSwitchBOn"); 
			count++;
		}
		
		if (count > 0) {
			colString += ",";
		}
		colString += singleTimeColumn;
		aSelectedHeadings.add(singleTimeColumn);
		count++;

		if (orqueryString.equals("SERIALNR='*'")){
			selectQueryStart ="select "+colString+" from "+queryName+ " where " +
					"("+singleTimeColumn+" Between '"+
					getStartTimeString()+"' And '"
					+getEndTimeString()+"') "+zoneString;					
		}else{
			selectQueryStart ="select "+colString+" from "+queryName+ " where "+orqueryString+" and " +
					"("+singleTimeColumn+" Between '"+
					getStartTimeString()+"' And '"
					+getEndTimeString()+"') "+zoneString;					
		}
		
		aQuery.set(selectQueryStart+" order by "+singleTimeColumn);
	}
	
	/**
	 * Headings are rebuilt for every node, because in zone mode each node's enabled features can
	 * give it a different column list.
	 */
	private ArrayList<TimeSeriesCollection> doTemperatureQuery(Connection aConn, Boolean mustDoViewExport, String exportProjectFfn , ArrayList<UniqueNode> filteredNodes) throws Exception {
		logger.writeInfo(); 		
		ArrayList<String> selectedHeadings = null;
		ArrayList<TimeSeriesCollection> timeSeriesCollections = new ArrayList<TimeSeriesCollection>();
		
		TrendData trendData = this.getTrendData();
		
		if (filteredNodes.size() > 0){
			for (UniqueNode uniqueNode: filteredNodes){
				Ref<String> query = new Ref<String>("");
				selectedHeadings = new ArrayList<String>();
				String zoneList = getAndOrOrString();
				boolean ok = buildQueryForTempNode(trendData, uniqueNode.serial,uniqueNode.typeCode, query,selectedHeadings,filteredNodes);

				// A missing master controller aborts the whole temperature pass and returns null,
				// dropping the collections already built for earlier nodes.
				if (!ok){
					return null;
				}
				String q0result = query.get();
				
				// SERIALNR and ENTRY_DATE are always present, so a size above 2 means at least one
				// data column was chosen. With channel/loop on, CHANNEL and LOOP also push the
				// size above 2, so the query still runs when no data column is selected.
				if (selectedHeadings.size() > 2){ // more than two columns selected
					// replace first serial with actual one
					String nodeQueryResult = q0result.replace("DUMMY", uniqueNode.serial);
					
					logger.writeFine(nodeQueryResult); 					
					ResultSet resultSetTemp = DatabaseLogger.queryTable(aConn, nodeQueryResult);
					
					monitor.setNote("Controller Table");
					if (getTrendData().isExportEnabled){
						if (mustDoViewExport){
							// The sheet label follows the node's type code: WallStat for wall
							// stats, On-board Masters for everything else.
							if (uniqueNode.typeCode == NodeType.WALL){
								this.dbLogger.exportExcel(nodeQueryResult, workbook, resultSetTemp, "\t", monitor,"WallStat ");
							} else {
								this.dbLogger.exportExcel(nodeQueryResult, workbook, resultSetTemp, "\t", monitor,"On-board Masters ");
							}
						}
					}
					
					ArrayList<TimeSeriesCollection> newTimeSeriesCollections = createTimeSeries(resultSetTemp,selectedHeadings,uniqueNode.serial,uniqueNode.typeCode);
					timeSeriesCollections.addAll(newTimeSeriesCollections);
					
					q0result =nodeQueryResult.replace(uniqueNode.serial, "DUMMY");
				}
			}
		}else{
			String q0result = "";
			selectedHeadings = new ArrayList<String>();
			
			boolean ok = buildQueryForTempNode(trendData,null,-1, null, selectedHeadings, filteredNodes);
			if (!ok){
				return null;
			}

			logger.writeInfo(q0result); 					

			ResultSet resultSetTemp = DatabaseLogger.queryTable(aConn, q0result);
			
			monitor.setNote("Controller Table");
			if (getTrendData().isExportEnabled){
				if (mustDoViewExport){
					this.dbLogger.exportExcel(q0result, workbook, resultSetTemp, "\t", monitor,"On-board Masters ");
				}
			}
			ArrayList<TimeSeriesCollection> newTimeSeriesCollections = createTimeSeries(resultSetTemp,selectedHeadings,"",-1);
			timeSeriesCollections.addAll(newTimeSeriesCollections);
		}

		return timeSeriesCollections;
	}
	
	/**
	 * Unlike the diffuser pass, the query here is rebuilt for every node, so each node gets fresh
	 * start and end bounds from the spinners.
	 */
	private ArrayList<TimeSeriesCollection> doPcdQuery(Connection aConn, Boolean mustDoViewExport, String exportProjectFfn , ArrayList<UniqueNode> aSelectedNodes) throws Exception {
		logger.writeInfo(); 		
		ArrayList<String> selectedHeadings = null;
		ArrayList<TimeSeriesCollection> result = new ArrayList<TimeSeriesCollection>();
		
		TrendData trendData = this.getTrendData();
		
		if (aSelectedNodes.size() > 0){
			for (UniqueNode uniqueNode: aSelectedNodes){
				Ref<String> qo = new Ref<String>("");
				selectedHeadings = new ArrayList<String>();
				String zoneList = getAndOrOrString();
				buildQueryForPcdNode(trendData, uniqueNode.serial, qo,selectedHeadings,aSelectedNodes);

				String q0result = qo.get();
				
				if (selectedHeadings.size() > 2){
					// replace first serial with actual one
					String nodeQueryResult = q0result.replace("DUMMY", uniqueNode.serial);
					
					logger.writeFine(nodeQueryResult); 					
					ResultSet resultSetZones = DatabaseLogger.queryTable(aConn, nodeQueryResult);
					
					monitor.setNote("Pcd Table");
					if (getTrendData().isExportEnabled){
						if (mustDoViewExport){
							this.dbLogger.exportExcel(nodeQueryResult, workbook, resultSetZones, "\t", monitor,"Pcds ");
						}
					}
					ArrayList<TimeSeriesCollection> newitems = createTimeSeries(resultSetZones,selectedHeadings,uniqueNode.serial,NodeType.PCD);
					if (newitems != null){
						result.addAll(newitems);
					}
					
					q0result =nodeQueryResult.replace(uniqueNode.serial, "DUMMY");
				}
			}
		}else{
			String q0result = "";
			selectedHeadings = new ArrayList<String>();
			
			buildQueryForPcdNode(trendData, null, null,selectedHeadings,aSelectedNodes);

			logger.writeInfo(q0result); 					

			ResultSet resultSetZones = DatabaseLogger.queryTable(aConn, q0result);
			
			monitor.setNote("PCD Table");
			if (getTrendData().isExportEnabled){
				if (mustDoViewExport){
					this.dbLogger.exportExcel(q0result, workbook, resultSetZones, "\t", monitor,"Pcds ");
				}
			}
			ArrayList<TimeSeriesCollection> newitems = createTimeSeries(resultSetZones,selectedHeadings,"",NodeType.PCD);
			if (newitems != null){
				result.addAll(newitems);
			}
		}

		return result;
	}
	
	/**
	 * The one method used for both fan coil lists. fancoilType picks the table, the sheet and note
	 * labels, and the type code used for zone lookups.
	 */
	private ArrayList<TimeSeriesCollection> doFancoilQuery(Connection aConn, Boolean mustDoViewExport, String exportProjectFfn , ArrayList<UniqueNode> aSelectedNodes, int fancoilType) throws Exception {
		logger.writeInfo();
		// Type code 4 uses the Fancoil table and 5 uses the FanCoilWallstat one. The same code
		// tags the series.
		String subTableName = (fancoilType == NodeType.FANCOIL)?"Fancoil":"FancoilWallstat";
		
		ArrayList<String> selectedHeadings = null;
		ArrayList<TimeSeriesCollection> result = new ArrayList<TimeSeriesCollection>();
		
		TrendData trendData = this.getTrendData();
		
		if (aSelectedNodes.size() > 0){
			for (UniqueNode uniqueNode: aSelectedNodes){
				Ref<String> qo = new Ref<String>("");
				selectedHeadings = new ArrayList<String>();
				String zoneList = getAndOrOrString();
				buildQueryForFancoilNode(trendData, uniqueNode.serial, qo,selectedHeadings,aSelectedNodes, fancoilType == NodeType.FANCOILWALLSTAT);

				String q0result = qo.get();
				
				if (selectedHeadings.size() > 2){
					// replace first serial with actual one
					String nodeQueryResult = q0result.replace("DUMMY", uniqueNode.serial);
					
					logger.writeFine(nodeQueryResult); 					
					ResultSet resultSetZones = DatabaseLogger.queryTable(aConn, nodeQueryResult);
					
					monitor.setNote(subTableName+" Table");
					if (getTrendData().isExportEnabled){
						if (mustDoViewExport){
							this.dbLogger.exportExcel(nodeQueryResult, workbook, resultSetZones, "\t", monitor,subTableName+"s ");
						}
					}
					ArrayList<TimeSeriesCollection> newitems = createTimeSeries(resultSetZones,selectedHeadings,uniqueNode.serial,fancoilType);
					if (newitems != null){
						result.addAll(newitems);
					}
					
					q0result =nodeQueryResult.replace(uniqueNode.serial, "DUMMY");
				}
			}
		}else{
			String q0result = "";
			selectedHeadings = new ArrayList<String>();
			
			buildQueryForFancoilNode(trendData, null, null,selectedHeadings,aSelectedNodes,fancoilType == NodeType.FANCOILWALLSTAT);

			logger.writeInfo(q0result); 					

			ResultSet resultSetZones = DatabaseLogger.queryTable(aConn, q0result);
			
			monitor.setNote(subTableName+" Table");
			if (getTrendData().isExportEnabled){
				if (mustDoViewExport){
					this.dbLogger.exportExcel(q0result, workbook, resultSetZones, "\t", monitor,subTableName+"s ");
				}
			}
			ArrayList<TimeSeriesCollection> newitems = createTimeSeries(resultSetZones,selectedHeadings,"",fancoilType);
			if (newitems != null){
				result.addAll(newitems);
			}
		}

		return result;
	}
	
	/**
	 * Reads the FanCoilWallstat table for each node, as doFancoilQuery does with type 5, but tags
	 * the series with type code 4, which getZoneForNode uses to find the zone label.
	 */
	private ArrayList<TimeSeriesCollection> doFancoilWallstatQuery(Connection aConn, Boolean mustDoViewExport, String exportProjectFfn , ArrayList<UniqueNode> aSelectedNodes) throws Exception {
		logger.writeInfo(); 		
		ArrayList<String> selectedHeadings = null;
		ArrayList<TimeSeriesCollection> result = new ArrayList<TimeSeriesCollection>();
		
		TrendData trendData = this.getTrendData();
		
		if (aSelectedNodes.size() > 0){
			for (UniqueNode uniqueNode: aSelectedNodes){
				Ref<String> qo = new Ref<String>("");
				selectedHeadings = new ArrayList<String>();
				String zoneList = getAndOrOrString();
				buildQueryForFancoilNode(trendData, uniqueNode.serial, qo,selectedHeadings,aSelectedNodes,true);

				String q0result = qo.get();
				
				if (selectedHeadings.size() > 2){
					// replace first serial with actual one
					String nodeQueryResult = q0result.replace("DUMMY", uniqueNode.serial);
					
					logger.writeFine(nodeQueryResult); 					
					ResultSet resultSetZones = DatabaseLogger.queryTable(aConn, nodeQueryResult);
					
					monitor.setNote("FancoilWallstat Table");
					if (getTrendData().isExportEnabled){
						if (mustDoViewExport){
							this.dbLogger.exportExcel(nodeQueryResult, workbook, resultSetZones, "\t", monitor,"FancoilWallsats ");
						}
					}
					ArrayList<TimeSeriesCollection> newitems = createTimeSeries(resultSetZones,selectedHeadings,uniqueNode.serial,4);
					if (newitems != null){
						result.addAll(newitems);
					}
					
					q0result =nodeQueryResult.replace(uniqueNode.serial, "DUMMY");
				}
			}
		}else{
			String q0result = "";
			selectedHeadings = new ArrayList<String>();
			
			buildQueryForFancoilNode(trendData, null, null,selectedHeadings,aSelectedNodes,true);

			logger.writeInfo(q0result); 					

			ResultSet resultSetZones = DatabaseLogger.queryTable(aConn, q0result);
			
			monitor.setNote("FancoilWallstat Table");
			if (getTrendData().isExportEnabled){
				if (mustDoViewExport){
					this.dbLogger.exportExcel(q0result, workbook, resultSetZones, "\t", monitor,"FancoilWallsats ");
				}
			}
			ArrayList<TimeSeriesCollection> newitems = createTimeSeries(resultSetZones,selectedHeadings,"",4);
			if (newitems != null){
				result.addAll(newitems);
			}
		}

		return result;
	}
	
	/**
	 * Access point series are tagged with NodeType.ACCESSPOINT, so zone labels come from looking
	 * up each access point by that type.
	 */
	private ArrayList<TimeSeriesCollection> doAccPointQuery(Connection aConn, Boolean mustDoViewExport, String exportProjectFfn , ArrayList<UniqueNode> aSelectedNodes) throws Exception {
		logger.writeInfo(); 		
		ArrayList<String> selectedHeadings = null;
		ArrayList<TimeSeriesCollection> result = new ArrayList<TimeSeriesCollection>();
		
		TrendData trendData = this.getTrendData();
		
		if (aSelectedNodes.size() > 0){
			for (UniqueNode uniqueNode: aSelectedNodes){
				Ref<String> qo = new Ref<String>("");
				selectedHeadings = new ArrayList<String>();
				String zoneList = getAndOrOrString();
				buildQueryForAccPointNode(trendData, uniqueNode.serial, qo,selectedHeadings,aSelectedNodes);

				String q0result = qo.get();
				
				if (selectedHeadings.size() > 2){
					// replace first serial with actual one
					String nodeQueryResult = q0result.replace("DUMMY", uniqueNode.serial);
					
					logger.writeFine(nodeQueryResult); 					
					ResultSet resultSetZones = DatabaseLogger.queryTable(aConn, nodeQueryResult);
					
					monitor.setNote("AccessPoint Table");
					if (getTrendData().isExportEnabled){
						if (mustDoViewExport){
							this.dbLogger.exportExcel(nodeQueryResult, workbook, resultSetZones, "\t", monitor,"AccessPoint ");
						}
					}
					ArrayList<TimeSeriesCollection> newitems = createTimeSeries(resultSetZones,selectedHeadings,uniqueNode.serial,NodeType.ACCESSPOINT);
					if (newitems != null){
						result.addAll(newitems);
					}
					
					q0result =nodeQueryResult.replace(uniqueNode.serial, "DUMMY");
				}
			}
		}else{
			String q0result = "";
			selectedHeadings = new ArrayList<String>();
			
			buildQueryForAccPointNode(trendData, null, null,selectedHeadings,aSelectedNodes);

			logger.writeInfo(q0result); 					

			ResultSet resultSetZones = DatabaseLogger.queryTable(aConn, q0result);
			
			monitor.setNote("AccessPoint Table");
			if (getTrendData().isExportEnabled){
				if (mustDoViewExport){
					this.dbLogger.exportExcel(q0result, workbook, resultSetZones, "\t", monitor,"AccessPoint ");
				}
			}
			ArrayList<TimeSeriesCollection> newitems = createTimeSeries(resultSetZones,selectedHeadings,"",NodeType.ACCESSPOINT);
			if (newitems != null){
				result.addAll(newitems);
			}
		}

		return result;
	}
	
	/**
	 * Has no branch for an empty node list and returns an empty result for it. Its series are
	 * tagged with NodeType.WALL for zone lookups.
	 */
	private ArrayList<TimeSeriesCollection> doRfWallStatQuery(Connection aConn, Boolean mustDoViewExport, String exportProjectFfn , ArrayList<UniqueNode> aSelectedNodes) throws Exception {
		int flagRfWallStat = 0;
		logger.writeInfo(); 		
		ArrayList<String> selectedHeadings = null;
		ArrayList<TimeSeriesCollection> result = new ArrayList<TimeSeriesCollection>();
		
		TrendData trendData = this.getTrendData();
		
		if (aSelectedNodes.size() > 0){
			for (UniqueNode uniqueNode: aSelectedNodes){
				Ref<String> qo = new Ref<String>("");
				selectedHeadings = new ArrayList<String>();
				String zoneList = getAndOrOrString();
				buildQueryForRFWallStat(trendData, uniqueNode.serial, qo,selectedHeadings,aSelectedNodes);

				String q0result = qo.get();
				
				if (selectedHeadings.size() > 2){
					// replace first serial with actual one
					String nodeQueryResult = q0result.replace("DUMMY", uniqueNode.serial);
					
					logger.writeFine(nodeQueryResult); 					
					ResultSet resultSetZones = DatabaseLogger.queryTable(aConn, nodeQueryResult);
					
					monitor.setNote("RfWallStat Table");
					if (getTrendData().isExportEnabled){
						if (mustDoViewExport){
							this.dbLogger.exportExcel(nodeQueryResult, workbook, resultSetZones, "\t", monitor,"RF_WallStat ");
						}
					}
					// The RF rows are tagged with the wall stat type code, so zone mode looks up
					// an RF node's zone as if it were a wall stat.
					ArrayList<TimeSeriesCollection> newitems = createTimeSeries(resultSetZones,selectedHeadings,uniqueNode.serial,NodeType.WALL);
					if (newitems != null){
						result.addAll(newitems);
					}
					
					q0result =nodeQueryResult.replace(uniqueNode.serial, "DUMMY");
				}
			}
		}

		return result;
	}
	
	/**
	 * In zone mode the list already holds the zone's light switches, so each one is queried and
	 * labelled separately.
	 */
	private ArrayList<TimeSeriesCollection> doLightSwitchQuery(Connection aConn, Boolean mustDoViewExport, String exportProjectFfn , ArrayList<UniqueNode> aSelectedNodes) throws Exception {
		logger.writeInfo(); 		
		ArrayList<String> selectedHeadings = null;
		ArrayList<TimeSeriesCollection> result = new ArrayList<TimeSeriesCollection>();
		
		TrendData trendData = this.getTrendData();
		
		if (aSelectedNodes.size() > 0){
			for (UniqueNode uniqueNode: aSelectedNodes){
				Ref<String> qo = new Ref<String>("");
				selectedHeadings = new ArrayList<String>();
				String zoneList = getAndOrOrString();
				buildQueryForLightSwitchNode(trendData, uniqueNode.serial, qo,selectedHeadings,aSelectedNodes);

				String q0result = qo.get();
				
				if (selectedHeadings.size() > 2){
					// replace first serial with actual one
					String nodeQueryResult = q0result.replace("DUMMY", uniqueNode.serial);
					
					logger.writeFine(nodeQueryResult); 					
					ResultSet resultSetZones = DatabaseLogger.queryTable(aConn, nodeQueryResult);
					
					monitor.setNote("LightSwitch Table");
					if (getTrendData().isExportEnabled){
						if (mustDoViewExport){
							this.dbLogger.exportExcel(nodeQueryResult, workbook, resultSetZones, "\t", monitor,"LightSwitches ");
						}
					}
					ArrayList<TimeSeriesCollection> newitems = createTimeSeries(resultSetZones,selectedHeadings,uniqueNode.serial,NodeType.LIGHTSWITCH);
					if (newitems != null){
						result.addAll(newitems);
					}
					
					q0result =nodeQueryResult.replace(uniqueNode.serial, "DUMMY");
				}
			}
		}else{
			String q0result = "";
			selectedHeadings = new ArrayList<String>();
			
			buildQueryForLightSwitchNode(trendData, null, null,selectedHeadings,aSelectedNodes);

			logger.writeInfo(q0result); 					

			ResultSet resultSetZones = DatabaseLogger.queryTable(aConn, q0result);
			
			monitor.setNote("LightSwitch Table");
			if (getTrendData().isExportEnabled){
				if (mustDoViewExport){
					this.dbLogger.exportExcel(q0result, workbook, resultSetZones, "\t", monitor,"LightSwitches ");
				}
			}
			ArrayList<TimeSeriesCollection> newitems = createTimeSeries(resultSetZones,selectedHeadings,"",NodeType.LIGHTSWITCH);
			if (newitems != null){
				result.addAll(newitems);
			}
		}

		return result;
	}
	
	/**
	 * zoneString is appended raw after the BETWEEN clause. buildTimeSeriesCollections passes an
	 * empty string.
	 */
	private ArrayList<TimeSeriesCollection> doOccupancyQuery(Connection aConn, Boolean mustDoViewExport, String zoneString, String exportProjectFfn , ArrayList<UniqueNode> aSelectedNodes) throws Exception {
		TrendData trendData = getTrendData();

		String singleTimeColumn = "ENTRY_DATE";
		String singleSerialColumn = "SERIALNR";
		String queryName = "Occupancy";		

		logger.writeInfo(); 		
		ArrayList<TimeSeriesCollection> timeSeriesCollection = new ArrayList<TimeSeriesCollection>();
		
		ArrayList<String> selectedHeadings = new ArrayList<String>();
		String orqueryString = null;
		
		if (aSelectedNodes.size() > 0){
			orqueryString = "(" + singleSerialColumn + "='DUMMY')";
		}else{
			orqueryString = "SERIALNR=''";
		}
		
		// The fixed layout SERIALNR, COUNT, ENTRY_DATE gives exactly one data series per node,
		// named COUNT.
		String colString1 = String.format("%s, %s, %s", singleSerialColumn, "COUNT", singleTimeColumn);
		selectedHeadings.add(singleSerialColumn);
		selectedHeadings.add("COUNT");
		selectedHeadings.add(singleTimeColumn);
		
		String selectQueryStart = "";
		if (orqueryString.equals("SERIALNR='*'")){
			selectQueryStart ="select "+colString1+" from "+queryName+ " where "+
					"("+singleTimeColumn+" Between '"+
					getStartTimeString()+"' And '"
					+getEndTimeString()+"') "+zoneString;
		}else{
			selectQueryStart ="select "+colString1+" from "+queryName+ " where "+orqueryString+" and " +
					"("+singleTimeColumn+" Between '"+
					getStartTimeString()+"' And '"
					+getEndTimeString()+"') "+zoneString;
		}
				
		// Built once before the loop, so every occupancy sensor in one draw shares the same start
		// and end bounds.
		String q0result = selectQueryStart+" order by "+singleTimeColumn;
		if (aSelectedNodes.size() > 0){
			for (UniqueNode uniqueNode : aSelectedNodes){
				// replace first serial with actual one
				String nodeQueryResult = q0result.replace("DUMMY", uniqueNode.serial);				
				logger.writeInfo(nodeQueryResult); 					

				ResultSet resultSetdiff = DatabaseLogger.queryTable(aConn, nodeQueryResult);

				monitor.setNote("Occupancy Table");
				if (getTrendData().isExportEnabled){
					if (mustDoViewExport){
						this.dbLogger.exportExcel(nodeQueryResult, workbook, resultSetdiff, "\t", monitor,"Occupancy Sensors ");
					}
				}
				q0result =nodeQueryResult.replace(uniqueNode.serial, "DUMMY");
				// Each sensor keeps its own type code, so diffusers and wall stats get their zone
				// labels through their own kind of lookup.
				timeSeriesCollection.addAll(createTimeSeries(resultSetdiff,selectedHeadings,uniqueNode.serial,uniqueNode.typeCode));
			}
		} else {
			logger.writeInfo(q0result); 					
			ResultSet resultSetdiff = DatabaseLogger.queryTable(aConn, q0result);

			monitor.setNote("Occupancy Table");
			if (getTrendData().isExportEnabled){
				if (mustDoViewExport){
					this.dbLogger.exportExcel(q0result, workbook, resultSetdiff, "\t", monitor,"Occupancy Sensors ");
				}
			}
			timeSeriesCollection.addAll(createTimeSeries(resultSetdiff,selectedHeadings,"",-1));
		}
		
		return timeSeriesCollection;
	}
	
	/**
	 * Read on every query build, so editing the start spinner during a draw can change the bounds
	 * of later queries.
	 */
	private String getStartTimeString(){
		return addzeros((Date) spinner_starttime.getValue());
	}
	
	private String getEndTimeString(){
		// This value is replaced in both branches below, so the start spinner's time never ends up
		// as the end bound.
		String endtime = addzeros((Date) spinner_starttime.getValue()); 

		// With "End time now", each call takes a fresh current time and writes it into the end
		// spinner. Queries for different nodes in one draw can therefore end a few moments apart.
		// BETWEEN includes both the start and the end time.
		if (cbEndTimeNowOn.isSelected()){
			Date dt = new Date();
			endtime = addzeros(dt);
			spinner__endtime.setValue(dt);
			spinner__endtime.revalidate();
			spinner__endtime.repaint();
		}else{
			// With End time now off, the spinner's value is used as it is, formatted to the
			// second.
			endtime = addzeros((Date) spinner__endtime.getValue());
		}
		
		return endtime;
	}

	public void btnAutoExportActionPerformed(ActionEvent ev) {
		try{  
			// Only one export runs at a time. A request made while the last one is busy gets a
			// warning and is not queued.
			if (zonesexport_worker != null){
				if (zonesexport_worker.isDone()){
					// A range of 0..100 with both popup delays at 0, so the dialog appears at
					// once. done() closes it by setting 100.
					monitor = new ProgressMonitor(this, "Exporting zones", "Wait..                            ", 0, 100);
					monitor.setMillisToPopup(0);
					monitor.setMaximum(100);
					monitor.setMillisToDecideToPopup(0);
					zonesexport_worker = new ChartQueryChLpWorker();
					zonesexport_worker.execute();
				} else {
					JOptionPane.showMessageDialog(this,"Last export still busy stopping","Wait",JOptionPane.WARNING_MESSAGE);
				}
			} else {
				monitor = new ProgressMonitor(this, "Exporting zones", "Wait..                            ", 0, 100);
				monitor.setMillisToPopup(0);
				monitor.setMaximum(100);
				monitor.setMillisToDecideToPopup(0);
				zonesexport_worker = new ChartQueryChLpWorker();
				zonesexport_worker.execute();				
			}
		} catch (ClassCastException ce){
			
		}
	}
	
	/**
	 * Runs the Export All path off the event thread. Its Boolean result is not read, and the
	 * dialog is closed in done().
	 */
	private class ChartQueryChLpWorker extends SwingWorker<Boolean, Integer> {
				
		@Override
		protected Boolean doInBackground() throws Exception {
			// The note and progress go to the monitor made just before execute(), which is the one
			// stored in the shared field.
			monitor.setNote("Export zones");
			monitor.setProgress(0);

			doAutoExportZoneChLp(dbLogger.connection);
			
			return null;
		}

		@Override
		protected void done() {
			// Setting the progress to the monitor maximum of 100 closes the progress dialog.
			monitor.setProgress(100);
		}
	}
	
	/**
	 * Paint the data on the graph window
	 */	
	public void updateGraph(){		
		if (!isVisible()){
			return;
		}
		// Only one chart query runs at a time. A draw request made while the previous worker is
		// still busy is dropped, not queued. Nothing is drawn while the frame is hidden.
		if (worker != null){
			if (!worker.isDone()){
				return;
			}
		}
		
		// The wait cursor covers only the start of the worker, not the background query itself.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {  
			// A new monitor for each draw. The query methods set its notes, and createTimeSeries,
			// the drawing step and done() set its progress.
			monitor = new ProgressMonitor(this, "Chart Update", "Wait..", 0, 100);
			monitor.setMillisToDecideToPopup(0);
			monitor.setMillisToPopup(0);			
			worker = new ChartWorker();
			worker.execute();
		} catch (ClassCastException ce){
			
		} 

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	private class ChartWorker extends SwingWorker<Boolean, Integer> {
		/**
		 * These flags live in each ChartWorker instance, so every draw starts with no extra axes
		 * and builds them again.
		 */
		int flagstrtmpPress = 0;
		int flagInlineBypass = 0;
		int flagOverride = 0;
		int flagFanSpeed = 0;
		int flagAirFlow = 0;
		int flagYesNo = 0;
		int flagCount = 0;
		int flagPressure = 0;
		int flagLitersPerSecond = 0;
		int flagOCC = 0;
		int flagBattery = 0;
		int flagRssi = 0;
		int flagTxComms = 0;
		
		/**
		 * Set to the number of collections, and printed by process() for each published chunk.
		 */
		int max = 0;
		
		@Override
		protected Boolean doInBackground() throws Exception {
			// Retrieve the TimeSeries dataset from the database
			try{
				ArrayList<TimeSeriesCollection> timeSeriesCollections = buildTimeSeriesCollections();
				
				// An empty list counts as no data, so this message also appears after
				// buildTimeSeriesCollections has already returned early with its own dialog.
				// Setting chart to null makes done() clear the panel.
				if (!containsAnyPoints(timeSeriesCollections)){
					// Show no data available error message to user
					JOptionPane.showMessageDialog(getMe(),"No data available for the selected time interval!");
					chart = null;
					return true;
				}
				
				if (timeSeriesCollections != null && timeSeriesCollections.size()>0){
					max = timeSeriesCollections.size();
					// The title names the active configuration through its text form, so renaming
					// the configuration changes the next chart's title.
					String headings = String.format("Diffuser network log display (%s)", getTrendData().gextActiveTrendViewConfiguration());
					
					// Collection 0 is passed in as dataset 0 here. The loop below calls
					// setDataset(0, ...) again when that group matches a family.
					chart = ChartFactory.createTimeSeriesChart(
							headings,            // chart title
							"Date Timestamp",              // x axis label
							"Temperature (°C)",              // y axis label
							timeSeriesCollections.get(0),                  // data
							true,                 // create legend?
							true,                 // generate tooltips?
							false                 // generate URLs?
					);
					chart.setBorderVisible(false);

					// Range axes, datasets and renderers are all set by index on this one plot, so
					// a dataset and its renderer share the position seriesIndex.
					XYPlot plot = (XYPlot) chart.getPlot();
					plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
					monitor.setNote("Drawing chart");
					monitor.setProgress(50);
					
					// Unlike the other flags, which are worker fields, these two are locals. Both
					// still start at 0 for every draw.
					int flagTemp = 0;
					int flagPercent = 0;
					
					int seriesIndex;
					
					int size = timeSeriesCollections.size();
					
					HashMap<String,Integer> axisIndexes = new HashMap<String,Integer>();
					// Axis indexes start at 0, so the first family found replaces the default
					// "Temperature (°C)" range axis created by createTimeSeriesChart.
					int dataSetAxisIndex = 0;
					
					// Each group ID is mapped to a unit family, and every family gets exactly one
					// range axis, created the first time it is seen. The dataset at position
					// seriesIndex is then mapped onto that shared axis. axisIndexes holds family
					// key to axis index.
					for (seriesIndex=0;seriesIndex<size;seriesIndex++){
						TimeSeriesCollection timeSeriesCollection = timeSeriesCollections.get(seriesIndex);
						// This group ID is the column heading set in createTimeSeries, such as
						// SpaceTemp, not a serial number.
						String serialNr=timeSeriesCollection.getGroup().getID();
						
						// create fake axes for STATUSMODE
						String dataSetIndex = "";
						if (serialNr.equals("STATUSMODE")) {						 
							if (flagOCC == 0){
								// A SymbolAxis labels integer values by position in the array. A
								// STATUSMODE value of 2 is shown as "Heat", and values outside
								// 0..4 get no label.
								ValueAxis occupancyAxis = new SymbolAxis("", new String[] { "Initialise","Idle","Heat","Cool","Override" });
								occupancyAxis.setAutoRange(true);
								flagOCC = 1;
								plot.setRangeAxis(dataSetAxisIndex, occupancyAxis); // creates an Axis
								axisIndexes.put("STATUSMODE", dataSetAxisIndex);
								dataSetAxisIndex++;
							}
							dataSetIndex = "STATUSMODE";
						} else if (serialNr.equals("INLINEBYPASS")){
							if (flagInlineBypass == 0){
								// Value 0 is labelled Bypass and 1 InLine. Any other value gets no
								// label.
								ValueAxis inlineBypassAxis = new SymbolAxis("", new String[] { "Bypass","InLine" });
								inlineBypassAxis.setAutoRange(true);
								
								flagInlineBypass = 1;
								plot.setRangeAxis(dataSetAxisIndex, inlineBypassAxis); // creates an Axis
								axisIndexes.put("INLINEBYPASS", dataSetAxisIndex);
								dataSetAxisIndex++;
							}
							dataSetIndex = "INLINEBYPASS";
						} else if (serialNr.equals("OVERRIDECMD")){
							if (flagOverride == 0){
								// Eight labels for command values 0..7. OVERRIDECMD series share
								// this axis.
								ValueAxis OverrideAxis = new SymbolAxis("", new String[] { "Open","Close","Emergency", "EmergencyOpen", "EmergencyClose", "BackoffActive", "MaxHeat", "OccBackoffActive" });
								OverrideAxis.setAutoRange(true);
								
								flagOverride = 1;
								plot.setRangeAxis(dataSetAxisIndex, OverrideAxis); // creates an Axis
								axisIndexes.put("OVERRIDECMD", dataSetAxisIndex);
								dataSetAxisIndex++;
							}
							dataSetIndex = "OVERRIDECMD";
						} else if (serialNr.equals("FanSpeedMode")){
							if (flagFanSpeed == 0){
								// Fan speed values 0..3 map to Off, LowSpeed, MediumSpeed and
								// HighSpeed.
								ValueAxis FanSpeedAxis = new SymbolAxis("", new String[] { "Off","LowSpeed","MediumSpeed", "HighSpeed" });
								FanSpeedAxis.setAutoRange(true);
								
								flagFanSpeed = 1;
								plot.setRangeAxis(dataSetAxisIndex, FanSpeedAxis); // creates an Axis
								axisIndexes.put("OVERRIDECMD", dataSetAxisIndex);
								dataSetAxisIndex++;
							}
							dataSetIndex = "OVERRIDECMD";
						} else if (serialNr.equals("STATUSMOTOROC") || 
								   serialNr.equals("STATUSHEATERMANUAL") || serialNr.equals("STATUSMOTORFUALT") || serialNr.equals("STATUSMOTORMANUAL") ||
								   serialNr.equals("StatusIsTemp") || serialNr.equals("StatusIsCo") || serialNr.equals("StatusIsSetpoint") ||
								   serialNr.equals("StatusIsCntrlOveride") || 
								   serialNr.equals("LightSwitchAOn") || serialNr.equals("LigthSwitchBOn") || 
								   serialNr.equals("STATUSBATTERYLOW") || serialNr.equals("STATUSRSSISLOW") ||
								   serialNr.equals("CoolAcOn") || serialNr.equals("HotAcOn") ||
								   serialNr.equals("HeaterOn")
								   ){
							if (flagYesNo == 0){
								// Every on/off status column shares this axis, where 0 is labelled
								// No and 1 Yes.
								ValueAxis fYesNoAxis = new SymbolAxis("", new String[] { "No","Yes" });
								fYesNoAxis.setAutoRange(true);
								
								flagYesNo = 1;
								plot.setRangeAxis(dataSetAxisIndex, fYesNoAxis); // creates an Axis
								axisIndexes.put("YesNo", dataSetAxisIndex);
								dataSetAxisIndex++;
							}
							dataSetIndex = "YesNo";
						} else if (serialNr.equals("MOTORMIN") || serialNr.equals("MOTORMAX") || serialNr.equals("MOTORGOTO") || serialNr.equals("MOTORPOS")|| 
								   serialNr.equals("HEATERMAX") || serialNr.equals("HEATEROUT")){
							if (flagPercent == 0){
								// Motor and heater positions share one percent axis.
								NumberAxis fPressureAxis = new NumberAxis("%");
								fPressureAxis.setAutoRange(true);
								flagPercent = 1;
								plot.setRangeAxis(dataSetAxisIndex, fPressureAxis); // creates an Axis
								axisIndexes.put("%", dataSetAxisIndex);
								dataSetAxisIndex++;
							}
							dataSetIndex = "%";
						} else if (
								   serialNr.equals("SpaceTemp") || serialNr.equals("Setpoint") || 
								   serialNr.equals("CoTemp") || serialNr.equals("BoBand")){
							if (flagTemp == 0){
								// The axis label is the workspace's current temperature unit, read
								// at draw time.
								NumberAxis fTempAxis = new NumberAxis(Workspace.workspace.gextTempUnit());
								fTempAxis.setAutoRange(true);
								flagTemp = 1;
								plot.setRangeAxis(dataSetAxisIndex, fTempAxis); // creates an Axis
								axisIndexes.put("Temp",dataSetAxisIndex);
								dataSetAxisIndex++;
							}							

							dataSetIndex = "Temp";
						} else if (serialNr.equals("COUNT")){
							if (flagCount == 0){
								NumberAxis fTempAxis = new NumberAxis("Count");
								fTempAxis.setAutoRange(true);
								flagCount = 1;
								plot.setRangeAxis(dataSetAxisIndex, fTempAxis); // creates an Axis
								axisIndexes.put("Count65535",dataSetAxisIndex);
								dataSetAxisIndex++;
							}							

							dataSetIndex = "Count65535";
						} else if (serialNr.equals("Pressure") || serialNr.equals("SETPOINTPRESSURE")){
							if (flagPressure == 0){
								NumberAxis flagPressureAxis = new NumberAxis("Pa");
								flagPressureAxis.setAutoRange(true);
								flagPressure= 1;
								plot.setRangeAxis(dataSetAxisIndex, flagPressureAxis); // creates an Axis
								axisIndexes.put("Pressure",dataSetAxisIndex);
								dataSetAxisIndex++;
							}							
							dataSetIndex = "Pressure";
						} else if (serialNr.equals("FLOW") || serialNr.equals("MinFlow") || serialNr.equals("MaxFlow")){
							if (flagLitersPerSecond == 0){
								NumberAxis fLPSAxis = new NumberAxis("liters per second");
								fLPSAxis.setAutoRange(true);
								flagLitersPerSecond = 1;
								plot.setRangeAxis(dataSetAxisIndex, fLPSAxis); // creates an Axis
								axisIndexes.put("LitersPerSecond", dataSetAxisIndex);
								dataSetAxisIndex++;
							}							

							dataSetIndex = "LitersPerSecond";
						} else if (serialNr.equals("STATUSRFWALLSTATBATTERYVOLTAGE")){
							if (flagBattery == 0){
								NumberAxis fBatteryAxis = new NumberAxis("RF.B.Voltage");
								fBatteryAxis.setAutoRange(true);
								flagBattery = 1;
								plot.setRangeAxis(dataSetAxisIndex, fBatteryAxis); // creates an Axis
								axisIndexes.put("BatteryVoltage", dataSetAxisIndex);
								dataSetAxisIndex++;
							}							

							dataSetIndex = "BatteryVoltage";
						} else if (serialNr.equals("STATUSRFWALLSTATRSSIDB")){
							if (flagRssi == 0){
								NumberAxis fRssiAxis = new NumberAxis("RF.RSSIDB");
								fRssiAxis.setAutoRange(true);
								flagRssi = 1;
								plot.setRangeAxis(dataSetAxisIndex, fRssiAxis); // creates an Axis
								axisIndexes.put("Rssidb", dataSetAxisIndex);
								dataSetAxisIndex++;
							}							

							dataSetIndex = "Rssidb";
						} else if (serialNr.equals("STATUSRFWALLSTATTXCOMMSINTERVAL")){
							if (flagTxComms == 0){
								NumberAxis fTxComsAxis = new NumberAxis("RF.TXComms");
								fTxComsAxis.setAutoRange(true);
								flagTxComms = 1;
								plot.setRangeAxis(dataSetAxisIndex, fTxComsAxis); // creates an Axis
								axisIndexes.put("TXComsInterval", dataSetAxisIndex);
								dataSetAxisIndex++;
							}							

							dataSetIndex = "TXComsInterval";
						} else if (serialNr.equals("VENTVALUE") || serialNr.equals("VENTSETPOINT")){
							if (flagAirFlow == 0){
								// The label depends on the DiffuserNode ventilation setting: the
								// workspace flow unit when air-flow mode is on, otherwise ppm.
								NumberAxis fPressureAxis = (DiffuserNode.ixsVentilationAirFlowEnabled()) 
								? new NumberAxis("vent " + Workspace.workspace.gextFlowUnit()) 
								: new NumberAxis("ppm");
								fPressureAxis.setAutoRange(true);
								flagAirFlow = 1;
								plot.setRangeAxis(dataSetAxisIndex, fPressureAxis); // creates an Axis
								axisIndexes.put("Vent", dataSetAxisIndex);
								dataSetAxisIndex++;
							}
							dataSetIndex = "Vent";
						}

						// Only groups whose ID matches a family get a dataset and renderer.
						// Collection 0 is still drawn on the default axis through
						// createTimeSeriesChart, but any other unmatched collection is not drawn
						// at all.
						if (!dataSetIndex.equals("")){
							// Every key in use was put into the map when its axis was created, so
							// this lookup never unboxes a missing entry.
							int rangeAxisIndex = axisIndexes.get(dataSetIndex);
							// Each collection keeps its own dataset slot, equal to its position in
							// the list, while many slots can share one range axis.
							plot.setDataset(seriesIndex, timeSeriesCollection);
							plot.mapDatasetToRangeAxis(seriesIndex, rangeAxisIndex);

							// Each dataset gets its own renderer that draws filled shapes at each
							// point and no connecting lines.
							XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
							plot.setRenderer(seriesIndex,renderer); 
							renderer.setSeriesItemLabelsVisible(seriesIndex, true);
							renderer.setBaseShapesVisible(true);
							renderer.setBaseShapesFilled(true);
							renderer.setLinesVisible(false);
						}
					}

				    // A light grey background with white grid lines, so the light colours from
				    // generateColor would still stand out.
				    plot.setBackgroundPaint(Color.lightGray);
					plot.setDomainGridlinePaint(Color.white);
					plot.setRangeGridlinePaint(Color.white);
					DateAxis axis = (DateAxis) plot.getDomainAxis();
					// Domain ticks show minutes, while points are stored to the second.
					axis.setDateFormatOverride(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
				} else {
					chart = null;
				}

				return true;
			}catch (Exception e){
				// On an exception the chart field keeps whatever chart was last assigned, and
				// done() still installs it and closes the monitor.
				e.printStackTrace();
				return true;
			}
		}

		@Override
		protected void done() {
			// done() runs on the event thread, so the panel is updated here and not in
			// doInBackground. The timer start queues one garbage collection after every draw.
			chartPanel.setChart(chart);
			// Repaint and validate are called on the frame, so the split pane lays out the new
			// chart.
			repaint();
			validate();
			monitor.setProgress(100);
			timer.start();
	
		}	
		
		@Override
		protected void process(List<Integer> chunks) {
			for (Integer anInt : chunks){
				System.out.println("Chart "+anInt+" of "+max);
			}
		}
	}

	/**
	 * The DRAW button goes through updateGraph, so a click during a running draw, or while the
	 * frame is hidden, does nothing.
	 */
	private void btnUpdate_ActionPerformed(ActionEvent aActionEvent) {
		updateGraph();
	}
	
	private void updateDrawButtonTxt(){
		TrendData trendData = this.getTrendData();
		// Before a project is loaded, trendData is null and the plain DRAW label is used.
		if (trendData != null && trendData.isExportEnabled){
			String txt = "DRAW and Export All Selected Data";
			
			if (trendData.isDisplayChannelAndLoopOn){
				txt += " (with Ch/Lp)";
			}
			btnUpdate.setText(txt);
		} else {
			btnUpdate.setText("        DRAW          ");
		}
	}
	
	/**
	 * This handler is shared by the end-time-now, export and channel/loop checkboxes. Any one of
	 * them copies all three states into TrendData.
	 */
	private void cbEndTimeNowActionPerformed(ActionEvent e) {
		// Clicks are ignored while windowActive is false, and then the checkbox can differ from
		// TrendData until the next accepted click.
		if (windowActive){
			TrendData trendData = getTrendData();
			
			if (trendData != null){
				trendData.isEndTimeNowOn = cbEndTimeNowOn.isSelected();
				spinner__endtime.setEnabled(!trendData.isEndTimeNowOn);
				
				trendData.isDisplayChannelAndLoopOn = cbDisplayChannelAndLoop.isSelected();
				trendData.isExportEnabled = cbExport.isSelected();
				cbDisplayChannelAndLoop.setEnabled(cbExport.isSelected());
				
				updateDrawButtonTxt();
			}
		}
	}

	/**
	 * The trendData on the project contains everything the logger needs in order to function, return it if
	 * the project is available.
	 * @return
	 */
	private TrendData getTrendData() {
		if (getWorkspace().project !=null){
			return getWorkspace().project.trendData;
		} else {
			return null;
		}
	}

	/**
	 * Select the fully qualified file name for the user
	 */
	protected void btnBrowse_ActionPerformed(ActionEvent ev){		
		// ffn is empty when the chooser is cancelled, and then nothing changes.
		String ffn = this.selectExportFileName(this, "Enter export file name",true);
		
		if (!ffn.equals("")){
			File file = new File(ffn);
			// Creating an empty file is how the chosen path is checked. If it still does not exist
			// afterwards, the path is rejected and nothing is saved.
			if (!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					logger.writeWarning(e);
				}
			}
			if (!new File(ffn).exists()){
				JOptionPane.showMessageDialog(this,"Please select a valid Path!", "File Path Error", JOptionPane.WARNING_MESSAGE);
				return;
			}
				
			// The new path is saved to the project straight away.
			getWorkspace().project.trendData.dbExportFullFileName = ffn;
			// The project is saved at once, so the new path survives even if the frame is never
			// closed normally.
			getWorkspace().project.save();
			tfExportFfn.setText(ffn);
		}
	}

	/**
	 * Show a browse file selection dialogue for the export file, starting in the directory of the current export file
	 * @param parent
	 * @return the selected fully qualified file name with an .xls extension, or an empty string when cancelled.
	 */
	public String selectExportFileName(Component parent, String title, Boolean alreadyExists) {
		// The dialog opens in the folder of the current export file.
		String currentFfn = getWorkspace().project.trendData.gextExportXlsFfn();	// fully qualified file name
		String ffn = "";
		
		initFileChooser();
		fileChooser.setDialogTitle(title);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		File file = new File(currentFfn);
		String fileName = file.getName();
		// Strips the file name text from the absolute path to get the folder. For example,
		// C:\logs\a.xls becomes C:\logs\ .
		String path = file.getAbsolutePath().replace(fileName, "");
		fileChooser.setCurrentDirectory(new File(path));
		
		// Uses an open dialog, so the user can pick an existing file or type a new name.
		if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			ffn = fileChooser.getSelectedFile().getAbsolutePath();
			// The check is "contains", not "ends with": "log" becomes "log.xls", "log.txt" becomes
			// "log.xls", and "a.xls.bak" is kept unchanged. Returns "" on cancel.
			if (!ffn.contains(".xls")){
				if (ffn.contains(".txt")){
					ffn = ffn.replace(".txt", "");
				}
				ffn = ffn+".xls";
			}
		} 
		return ffn;
	}

	/**
	 * A new chooser is made for every browse, showing only .xls files and folders.
	 */
	private void initFileChooser() {
		fileChooser = new JFileChooser();

		// only show .xls files and directories
		FileFilter filter = new FileFilter() {
			public boolean accept(File f) {
				if (f == null) {
					return false;
				}
				if (f.getName() == null) {
					return false;
				}
				
				// endsWith is case-sensitive, so a file named A.XLS is not shown by this filter.
				if (f.getName().endsWith(".xls")) {
					return true;
				}
				
				if (f.isDirectory()) {
					return true;
				}
				
				return false;
			}

			public String getDescription() {
				return "export file (.xls)";
			}
		};
		fileChooser.setFileFilter(filter);
	}
	
	public static Color generateColor() {
		Random random = new Random();
		// Each channel lies in 0.5..1.0, so only light colours come out. A nextFloat of 0.4 gives
		// 0.7.
		float r = (float) (random.nextFloat() / 2.0f + 0.5);
		float g = (float) (random.nextFloat() / 2.0f + 0.5);
		float b = (float) (random.nextFloat() / 2.0f + 0.5);
		return new Color(r, g, b);
	}
	
	/**
	 * Lets ChartWorker pass this frame as a dialog parent, since inside the worker class this
	 * refers to the worker.
	 */
	public JFrame getMe() {
		return this;
	}
	
	/**
	 * Not gated by windowActive. Each click writes the flag and starts or stops the logging timer
	 * at once.
	 */
	protected void cbLoggingEnabledActionPerformed(ActionEvent e) {
		getWorkspace().project.trendData.isLoggingEnabled = cbLoggingEnabled.isSelected();
		if (!getWorkspace().project.trendData.isLoggingEnabled){
			dbLogger.stopTimer();
		} else {
			dbLogger.startTimer();
		}
	}
	
	/**
	 * Events arriving while the window is inactive are ignored, including setValue calls made from
	 * init(), so a loaded interval is not written back. The model itself allows 1..3600 in steps
	 * of 5, with a default of 600.
	 */
	protected void spinLoggingIntervalStateChanged(ChangeEvent e) {
		// only react to changes while the window is active
		if (windowActive){
			int value = (Integer) spinLoggingInterval.getValue();
			int minInterval = 5;
			
			// The lower bound is enforced here rather than in the spinner model: 5 s normally, or
			// 1 s when the workspace allows it. A value of 3 is reset to 5.
			if (Workspace.workspace.isOneAsLogMin()){
				minInterval = 1;
			}

			if (value < minInterval){
				// Calling setValue fires this listener again. On that nested call the value
				// already equals the minimum, so it is just stored.
				spinLoggingInterval.setValue(minInterval);
				value=minInterval;
			}
			getWorkspace().project.trendData.loggingIntervalSeconds = value;
			
			dbLogger.setLoggingDelay(value);
		}
	}
	
	protected void btnOkButtonActionPerformed(ActionEvent e) {
		// Hiding keeps the logger and its timer running. updateGraph does nothing while the frame
		// is hidden.
		setVisible(false);
	}
	
	protected void thisWindowDeactivated(WindowEvent e) {
	}
	
	private void updateMode(boolean zoneMode){
		// Zone controls are enabled in zone mode and node controls in node mode, never both at
		// once.
		lblSelectZones.setEnabled(zoneMode);
		btnSelectZonesToLog.setEnabled(zoneMode);
		
		lblSelectNodes.setEnabled(!zoneMode);
		btnSelectNodesToLog.setEnabled(!zoneMode);
	}
	
	private void rbZoneOrNodeActionPerformed(ActionEvent e) {
		// The stored node list means different things in the two modes: selected nodes in node
		// mode, and zone seeds that are expanded to fellows in zone mode. It is cleared so one
		// mode never reads the other's selection.
		this.getTrendData().loggingDisplayedNodes.clear();
		updateMode(rbZone.isSelected());
		// The list is cleared before the new mode is stored, so the other mode's selection is gone
		// before any draw could read it.
		getTrendData().isZoneMode = rbZone.isSelected();
	}
	
	protected void btnSelectZonesToLogActionPerformed(ActionEvent e) {	
		// Refills the zone table from the current data each time before showing the frame.
		dbLoggerSelectZonesFrame.populateTable();
		dbLoggerSelectZonesFrame.setVisible(true);
	}
	
	protected void btnSelectNodesToLogActionPerformed(ActionEvent e) {		
		dbLoggerSelectNodesFrame.populateTable();
		// Refreshes the select-all button text so it matches the freshly filled node table.
		dbLoggerSelectNodesFrame.fixSelectAllBtnText();
		dbLoggerSelectNodesFrame.setVisible(true);
	}
	
	/**
	 * The title follows the open section each time the frame is activated, and keeps the old text
	 * when no section is open.
	 */
	private void UpdateWindowName(){
		if (getWorkspace().gextCurrentOpenSection() !=null){
			String openSection = getWorkspace().gextCurrentOpenSection().getName();
			
			setTitle("Trend (Log) for section '"+openSection+"'");
		}
	}
	
	protected void thisWindowActivated(WindowEvent e) {
		// Only the title is refreshed on activation. windowActive is tracked by the separate
		// listener added in init().
		UpdateWindowName();
	}
	
	/**
	 * Refilling selects the first item on its own, so the active configuration is selected again
	 * at the end.
	 */
	private void updateConfCombo(){
		ArrayList<TrendViewConfiguration> trendViewConfs = this.getTrendData().trendViewConfigurations;
		// Removing and adding items fires action events. cmbConfigurationsActionPerformed ignores
		// them unless this frame is active.
		this.cmbConfigurations.removeAllItems();
		for (TrendViewConfiguration trendViewConfiguration : trendViewConfs){
			this.cmbConfigurations.addItem(trendViewConfiguration);
		}
		this.cmbConfigurations.setSelectedItem(this.getTrendData().activeTrendViewConf());
	}
	
	private void btnAddNewWizardActionPerformed(ActionEvent e) {
		// Thirteen panels, each given the matching section of a fresh configuration, so the wizard
		// starts from that configuration's defaults.
		AutoWizardPanels wizard = new AutoWizardPanels(this);
		
		TrendData trendData = this.getTrendData();
		// Make a new configuration for this trend
		TrendViewConfiguration trendViewConfiguration = new TrendViewConfiguration();
		String title = String.format("Create a new chart view configuration '%s'", trendViewConfiguration.getName());
		
		NamePanel namePanel = new NamePanel();		
		namePanel.init(trendViewConfiguration.chartViewAttributes);
		
		HeaterPanel heaterPanel = new HeaterPanel();
		heaterPanel.init(trendViewConfiguration.heater);
		
		TemperaturePanel temperaturePanel = new TemperaturePanel();
		temperaturePanel.init(trendViewConfiguration.temp);
		
		DiskPositionPanel diskPosPanel = new DiskPositionPanel();
		diskPosPanel.init(trendViewConfiguration.disk);
		
		OccupancyPanel occupancyPanel = new OccupancyPanel();
		occupancyPanel.init(trendViewConfiguration.occupancy);
		
		OverridePanel overridePanel = new OverridePanel();
		overridePanel.init(trendViewConfiguration.override);
		
		FlowPanel pressFlowPanel = new FlowPanel();
		pressFlowPanel.init(trendViewConfiguration.flow);
		
		LightSwitchPanel lightSwitchPanel = new LightSwitchPanel();
		lightSwitchPanel.init(trendViewConfiguration.lightSwitch);
		
		PCDPanel pcdPanel = new PCDPanel();
		pcdPanel.init(trendViewConfiguration.pcd);
		
		AccessPointPanel accessPointPanel = new AccessPointPanel();
		accessPointPanel.init(trendViewConfiguration.accessPoint);
		
		RfWallStatPanel rfWallStatPanel = new RfWallStatPanel();
		rfWallStatPanel.init(trendViewConfiguration.rfWallStat);
		
		VentilationPanel ventilationPanel = new VentilationPanel();
		ventilationPanel.init(trendViewConfiguration.ventilation);
		
		FanCoilPanel fanCoilPanel = new FanCoilPanel();
		fanCoilPanel.init(trendViewConfiguration.fanCoil);
		
		wizard.initialize(title,
				new LharPanel[] {namePanel,heaterPanel, temperaturePanel, diskPosPanel, occupancyPanel, overridePanel, pressFlowPanel, lightSwitchPanel, pcdPanel, accessPointPanel, rfWallStatPanel, ventilationPanel, fanCoilPanel});
		wizard.sextSize(520, 500);
		// dialogResult is read right after setVisible returns, so the checks below see the
		// wizard's final result.
		wizard.setVisible(true);
		
		// A dialogResult of 0 accepts the wizard. The new configuration is then added and made
		// active; on any other result it is discarded.
		if (wizard.dialogResult == 0){
			trendViewConfiguration.chartViewAttributes = namePanel.getProperties();
			trendViewConfiguration.heater = heaterPanel.getProperties();
			trendViewConfiguration.temp = temperaturePanel.getProperties();
			trendViewConfiguration.disk = diskPosPanel.getProperties();
			trendViewConfiguration.occupancy = occupancyPanel.getProperties();
			trendViewConfiguration.override = overridePanel.getProperties();
			trendViewConfiguration.flow = pressFlowPanel.getProperties();
			trendViewConfiguration.lightSwitch = lightSwitchPanel.getProperties();
			trendViewConfiguration.pcd = pcdPanel.getProperties();
			trendViewConfiguration.accessPoint = accessPointPanel.getProperties();
			trendViewConfiguration.rfWallStat = rfWallStatPanel.getProperties(); 
			trendViewConfiguration.ventilation = ventilationPanel.getProperties();
			trendViewConfiguration.fanCoil = fanCoilPanel.getProperties();
			
			// The new configuration is added to the live TrendData list and made active before the
			// combo is refilled.
			trendData.trendViewConfigurations.add(trendViewConfiguration);
			trendData.sextActiveTrendViewConfiguration(trendViewConfiguration);
			
			updateConfCombo();			
		}
		
		if (wizard != null){
			wizard.dispose();
		}
	}
	
	private void btnEditWizardActionPerformed(ActionEvent e) {
		AutoWizardPanels wizard = new AutoWizardPanels(this);
		
		// The wizard edits whichever configuration is active at the moment of the click.
		TrendViewConfiguration trendViewConfiguration = this.getTrendData().activeTrendViewConf();
		String title = String.format("Edit chart view configuration '%s'", trendViewConfiguration.getName());
		
		NamePanel namePanel = new NamePanel();		
		namePanel.init(trendViewConfiguration.chartViewAttributes);
		
		HeaterPanel heaterPanel = new HeaterPanel();
		heaterPanel.init(trendViewConfiguration.heater);
		
		TemperaturePanel temperaturePanel = new TemperaturePanel();
		temperaturePanel.init(trendViewConfiguration.temp);
		
		DiskPositionPanel diskPosPanel = new DiskPositionPanel();
		diskPosPanel.init(trendViewConfiguration.disk);
		
		OccupancyPanel occupancyPanel = new OccupancyPanel();
		occupancyPanel.init(trendViewConfiguration.occupancy);
		
		OverridePanel overridePanel = new OverridePanel();
		overridePanel.init(trendViewConfiguration.override);
		
		FlowPanel pressFlowPanel = new FlowPanel();
		pressFlowPanel.init(trendViewConfiguration.flow);
		
		LightSwitchPanel lightSwitchPanel = new LightSwitchPanel();
		lightSwitchPanel.init(trendViewConfiguration.lightSwitch);
		
		PCDPanel pcdPanel = new PCDPanel();
		pcdPanel.init(trendViewConfiguration.pcd);
		
		AccessPointPanel accessPointPanel = new AccessPointPanel();
		accessPointPanel.init(trendViewConfiguration.accessPoint);
		
		RfWallStatPanel rfWallStatPanel = new RfWallStatPanel();
		rfWallStatPanel.init(trendViewConfiguration.rfWallStat);
		
		VentilationPanel ventilationPanel = new VentilationPanel();
		ventilationPanel.init(trendViewConfiguration.ventilation);
		
		FanCoilPanel fanCoilPanel = new FanCoilPanel();
		fanCoilPanel.init(trendViewConfiguration.fanCoil);
		
		wizard.initialize(title,
				new LharPanel[] {namePanel,heaterPanel, temperaturePanel, diskPosPanel, occupancyPanel, overridePanel, pressFlowPanel, lightSwitchPanel, pcdPanel, accessPointPanel, rfWallStatPanel, ventilationPanel, fanCoilPanel});
		wizard.sextSize(520, 500);
		wizard.setVisible(true);
		
		// The active configuration is edited in place, and its sections are replaced only when the
		// wizard is accepted.
		if (wizard.dialogResult == 0){
			trendViewConfiguration.chartViewAttributes = namePanel.getProperties();
			trendViewConfiguration.heater = heaterPanel.getProperties();
			trendViewConfiguration.temp = temperaturePanel.getProperties();
			trendViewConfiguration.disk = diskPosPanel.getProperties();
			trendViewConfiguration.occupancy = occupancyPanel.getProperties();
			trendViewConfiguration.override = overridePanel.getProperties();
			trendViewConfiguration.flow = pressFlowPanel.getProperties();
			trendViewConfiguration.lightSwitch = lightSwitchPanel.getProperties();
			trendViewConfiguration.pcd = pcdPanel.getProperties();
			trendViewConfiguration.accessPoint = accessPointPanel.getProperties();
			trendViewConfiguration.rfWallStat = rfWallStatPanel.getProperties(); 
			trendViewConfiguration.ventilation = ventilationPanel.getProperties();
			trendViewConfiguration.fanCoil = fanCoilPanel.getProperties();
		}
		
		// The combo is refreshed even when the wizard is cancelled, so a name change shows only
		// after acceptance.
		updateConfCombo();
		
		if (wizard != null){
			wizard.dispose();
		}
	}
	
	private void btnDeleteActionPerformed(ActionEvent e) {
		TrendData trendData = this.getTrendData();
		
		// at least one configuration must remain
		if (trendData.trendViewConfigurations.size() ==1){
			// Used as a message box: the answer is ignored and the method returns.
			JOptionPane.showConfirmDialog(this, "You must have at least one configuration", "Not allowed to remove only configuration", JOptionPane.YES_NO_OPTION);
			return;
		}
		
		if (trendData.activeTrendViewConf() != null){
			int value = JOptionPane.showConfirmDialog(this, 
					String.format("Are you sure you would like to remove this Chart View Configuration '%s'",
							trendData.activeTrendViewConf().chartViewAttributes.getName()),
							"Removing Chart View Configuration", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			
			if (value == JOptionPane.YES_OPTION){
				// After the removal, updateConfCombo refills the combo from the list and selects
				// whatever activeTrendViewConf() now returns.
				this.getTrendData().trendViewConfigurations.remove(trendData.activeTrendViewConf());
				updateConfCombo();
			}
		}
	}

	protected void cmbConfigurationsActionPerformed(ActionEvent e) {
		// The combo is refilled by updateConfCombo, which fires action events. The active
		// configuration changes only while this frame is the active window.
		if (isActive()){
			int index = cmbConfigurations.getSelectedIndex();
			// getItemAt gives null for an index of -1, which happens on an empty combo, and then
			// nothing changes.
			TrendViewConfiguration activeConfig = (TrendViewConfiguration) cmbConfigurations.getItemAt(index);
			
			if (activeConfig != null){
				this.getTrendData().sextActiveTrendViewConfiguration(activeConfig);
			}
		}
	}
	
	@Override
	public void dispose() {
		// The DB logger is closed and its timer stopped after the frame is disposed.
		super.dispose();
		// closeDB receives null, and stopTimer ends periodic logging, which keeps running while
		// the frame is only hidden.
		dbLogger.closeDB(null);
		dbLogger.stopTimer();
	}
	
	protected void cbAutoUpdateEnabledActionPerformed(ActionEvent e) {
		// Not gated by windowActive. DbLoggerUpdateEvent reads this flag on every update from the
		// logger.
		getTrendData().isAutoUpdateGraphEnabled = cbAutoUpdateEnabled.isSelected();
	}
	
	@Override
	public void DbLoggerUpdateEvent(DbLoggerUpdateEvent event) {
		if (event.action == DbLoggerUpdateEvent.Action.UpdatedDB){
			TrendData trendData = getTrendData();
			
			if (trendData != null){
				if (trendData.isAutoUpdateGraphEnabled){
					if (windowActive){
						updateGraph();
					}
				}
			}
		}
	}
	
	protected void btnGcActionPerformed(ActionEvent e) {
		// A direct collection, separate from the one-shot timer that ChartWorker.done() starts
		// after each draw.
		System.gc();
	}
}
