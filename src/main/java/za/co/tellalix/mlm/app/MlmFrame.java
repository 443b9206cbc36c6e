/*
 * Main window of the MLM tool. The constructor calls init, which starts the shared
 * Workspace.workspace, chooses the active MLM data description and flow coefficient table, builds
 * the menu bar and status bar, lays out the panels either as DockingFrames dockables through
 * CControl or as nested split panes, and starts several timers. After that the frame listens to
 * workspace, network, master controller and channel events, and most of them are queued to the
 * Swing thread. There they refresh menus, progress bars and status text, or open config, flow
 * coefficient, firmware and factory test dialogs. Menu handlers mostly delegate to Workspace
 * methods, or run wizard dialogs against the controller returned by
 * gextCurrentLiveOpenMasterController. Guard flags stop the same prompt from stacking up and are
 * cleared when the connection state changes. Closing goes through canExitMlmApp and myDispose,
 * which save the layout and the workspace before System.exit, and zipLogFiles bundles log files
 * into archives.
 */
package za.co.tellalix.mlm.app;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.event.CFocusListener;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.mlm.app.dialogs.RecentProjects;
import za.co.tellalix.mlm.app.dialogs.firmwareUpgrade.McuFirmwareUpdaterDialog;
import za.co.tellalix.mlm.app.dialogs.flowCoef.FlowConstTable;
import za.co.tellalix.mlm.app.frames.logging.ChartFrame;
import za.co.tellalix.mlm.app.services.Project;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWrite;
import za.co.tellalix.tools.LharExceptionOccurredHandler;
import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.LharTime;
import za.co.tellalix.tools.ResourceManager;
import za.co.tellalix.tools.TimerWithObj;
import za.co.tellalix.tools.Ref;
import bibliothek.gui.dock.common.menu.SingleCDockableListMenuPiece;
import bibliothek.gui.dock.facile.menu.RootMenuPiece;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import za.co.tellalix.bacs.net.data.DataConversions;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.mlm.app.services.Section;
import javax.help.CSH;
import javax.swing.KeyStroke;
import java.awt.Component;
import java.awt.Container;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;
import za.co.tellalix.mlm.app.services.flow.XlsFile;
import za.co.tellalix.mlm.app.wizards.factoryTester.LhaTestObject;
import za.co.tellalix.mlm.app.wizards.factoryTester.lhaTester.LharTesterDialog;
import za.co.tellalix.tools.UnitLocale;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.McuData;
import za.co.tellalix.mlm.app.dialogs.firmwareUpgrade.NodeFirmwareUpdaterDialog;
import za.co.tellalix.mlm.app.services.properties.ProjectProperties;
import java.awt.Point;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.time.LocalDateTime;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.filechooser.FileFilter;
import za.co.tellalix.mlm.app.dialogs.About;
import za.co.tellalix.mlm.app.dialogs.ChangePassword;
import za.co.tellalix.mlm.app.dialogs.ConfigVersions;
import za.co.tellalix.mlm.app.panels.networkview.NetworkPanel;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventSettingChange;
import za.co.tellalix.mlm.app.services.settings.Other;
import za.co.tellalix.mlm.app.wizards.factoryTester.AllTests;
import za.co.tellalix.mlm.app.wizards.factoryTester.TestVerify;
import za.co.tellalix.mlm.terminal.TerminalFrame;
import za.co.tellalix.tools.LharMessageDialog;
import za.co.tellalix.tools.LharNetwork;
import za.co.tellalix.tools.LharObjectEditor;
import za.co.tellalix.tools.LharObjectLibraryReferencerDialog;
import za.co.tellalix.tools.ProgressDialog;
import za.co.tellalix.tools.PropertyEditorDialog;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.action.CAction;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import za.co.tellalix.mlm.app.panels.commslog.CommsLogPanel;
import za.co.tellalix.mlm.app.panels.logging.DebugLogPanel;
import za.co.tellalix.mlm.app.panels.networkview.NodeEditorPanel;
import za.co.tellalix.mlm.app.panels.output.OutputPanel;
import za.co.tellalix.mlm.app.panels.projects.ProjectPanel;
import za.co.tellalix.mlm.app.panels.resetCdo.ResetPanel;
import za.co.tellalix.mlm.app.panels.verify.VerifyListPanel;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.mode.ExtendedMode;
import za.co.tellalix.bacs.net.data.UnitScaler;
import za.co.tellalix.bacs.net.mlm.PrimaryControlOptions;
import za.co.tellalix.mlm.app.dialogs.LogonDialog;
import za.co.tellalix.mlm.app.dialogs.firmwareUpgrade.ConnectionUpgradeInfo;
import za.co.tellalix.mlm.app.dialogs.firmwareUpgrade.UpdateFirmwareWizard;
import za.co.tellalix.bacs.net.mlm.Loop;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventFocusChange;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventProjectChange;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWritePanel;
import za.co.tellalix.mlm.app.wizards.factoryTester.MainTestSelector;
import za.co.tellalix.mlm.app.wizards.factoryTester.ResultsPanel;
import za.co.tellalix.mlm.app.wizards.factoryTester.TesterAutoWizardPanels;
import za.co.tellalix.mlm.app.wizards.factoryTester.VisualTestsPanel;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.LharSchema;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import za.co.tellalix.bacs.net.data.FanCoilPdo2;
import za.co.tellalix.bacs.net.mlm.FanCoilNode;
import za.co.tellalix.bacs.net.mlm.MasterControllerState;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.Zone;
import za.co.tellalix.mlm.app.co2.CO2ComfortSetup;
import za.co.tellalix.mlm.app.dialogs.configureFancoilZones.Dialog;
import za.co.tellalix.mlm.app.fancoil.ControlSetup;
import za.co.tellalix.mlm.app.fancoil.DiffuserSetup;
import za.co.tellalix.mlm.app.fancoil.Inputs;
import za.co.tellalix.mlm.app.fancoil.MultiZoneEnable;
import za.co.tellalix.mlm.app.wizards.SelectZones;
import za.co.tellalix.mlm.app.wizards.occupancy.OccupancySetup;
import za.co.tellalix.tools.AutoWizardPanels;
import java.io.FileWriter;
import za.co.tellalix.mlm.app.co2.CO2VentilationCO2Setup;
import za.co.tellalix.mlm.app.dialogs.NodeSubTypeSelectorDialog;
import za.co.tellalix.mlm.app.dialogs.SdoOnOff.Configure;
import za.co.tellalix.mlm.app.dialogs.SupportedDiffuserTypesSelectorDialog;
import za.co.tellalix.mlm.app.wizards.AccessPoint.AccessPointWizard;
import za.co.tellalix.mlm.app.wizards.AccessPoint.RFNetworkDialog;
import za.co.tellalix.mlm.app.wizards.AccessPoint.SelectAccessPointPanel;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeCount;
import za.co.tellalix.mlm.app.wizards.flow.ConfigureFlowMinMax;
import za.co.tellalix.mlm.app.wizards.flow.FlowSetup;
import za.co.tellalix.tools.Column;
import za.co.tellalix.tools.LharXslDataContainer;

/**
 * Single window for the whole tool; it implements the DockingFrames state and focus listeners, the
 * workspace, network, master controller and channel listeners, and the handler for tool-level
 * exceptions, so one instance receives all of these events.
 */
public class MlmFrame extends JFrame
    implements CDockableStateListener, CFocusListener,
        WorkspaceUpdateEventListener,
        Network.NetworkUpdateEventListener,
        MasterController.MasterControllerUpdateEventListener,
        Channel.ChannelUpdateEventListener,
        LharExceptionOccurredHandler {
  private static final long serialVersionUID = 3089461345531106901L;

  /**
   * Filled in init with the icon in four sizes and passed to setIconImages.
   */
  private List<Image> iconlst;

  /**
   * Keys of the panels cache and of the docking lookups; getWindowNameFromEnum turns each key into
   * the localized title that is also used as dockable id, so if two keys produced the same text,
   * getDockableUsingTitle would return the first match.
   */
  public enum WindowTitles {
    Project,
    Output,
    Network,
    NodeEditor,
    CommsLog,
    NodeList,
    VerifyList,
    DebugLog,
    Reset
  };

  private static LharLogger logger = new LharLogger(MlmFrame.class);

  /**
   * Shared by the whole application; thisWindowOpened enables it from the workspace usage-info
   * setting, and setMlmDataDescription calls removeErrorWithEmailErrorFileIfExists on it after the
   * config version prompt.
   */
  public static ErrorEmailsSendOptimiser errorEmailOptimiser = new ErrorEmailsSendOptimiser();

  /**
   * Docking controller; only initDockables creates it, so it stays null in the split-pane layout,
   * and saveDockPanels and loadDockPanels are only reached when advanced docking is on.
   */
  private CControl control = null;

  private JMenuBar menuBar;
  private JMenu menuFile;
  private JMenu menuSettings;
  private JMenu miSettingAdvancedPropertiesMenu;
  private JMenu menuWindow;
  private JMenu menuHelp;
  private JMenuItem miFileConnect;
  private JMenuItem miFileExportSetup;
  private JMenuItem miFileExportVerify;
  private JMenuItem miFileExportBACNetList;
  private JCheckBoxMenuItem cbmiAllCommPortsCheckBoxMenuItem;
  private JMenuItem sdoReadItemMenuItem;
  private JMenuItem autoMappingMenuItem;
  private JMenuItem miFileChangePassword;
  private JMenuItem miFileAddFeatures;
  private JMenuItem miFileUpdateNodeFirmware;
  private JMenuItem miFileUpdateMcuFirmware;
  private JMenu miFileSetDiffuser;
  private JMenuItem miFileUpdateConfigFile;
  private JMenuItem miFileExit;

  private JCheckBoxMenuItem cbmiSettingsAutosyncMenuItem;
  private JCheckBoxMenuItem cbmiSettingsBasicsyncMenuItem;
  private JCheckBoxMenuItem cbmiSettingsGridMenuItem;
  private JCheckBoxMenuItem cbmiSettingsEnableStartupWindow;
  private JCheckBoxMenuItem cbmiSettingsAdvancedSetupDiff;
  private JCheckBoxMenuItem cbmiSettingsAdvancedShowMF_OC;
  private JCheckBoxMenuItem cbmiSettingsAdvancedShowDisabledSense;
  private JCheckBoxMenuItem cbmiSettingsAdvancedUseHttpQueries;
  private JCheckBoxMenuItem cbmiSettingsAdvancedDockingAdvanced;
  private JMenuItem offlineNetworkviewMenuItem;
  private JMenuItem miViewOpenNewTerminal;
  private JMenuItem miHelpLaunchHelp;
  private JMenuItem miHelpSaveLog;
  private JMenuItem miHelpAbout;

  private JMenuItem miViewResetToDefault;
  /**
   * Cleared before the reset-to-default and docking-toggle restarts, so myDispose does not write
   * the current layout back over docking.xml while the layout is being reset or the docking mode
   * is changing.
   */
  private boolean saveDockPanelsOnClose = true;
  private JCheckBoxMenuItem cbmiEnableDocking;

  private JMenuItem miFileNewProject;
  private JMenuItem miFileOpenProject;
  private JSeparator separator;
  private JPanel panelStatus;

  private JPanel panelStatusLeft;

  private JLabel lblStatus;
  private JLabel label;
  private JMenuItem miTest;
  boolean dos = false;
  private JPanel panelChannelInfo;
  private JLabel lblForSpace;
  private JLabel lblActivity;
  /**
   * Position of the activity spinner; updateActivityLabel shows the glyph for the current value
   * and then advances it through 0, 1, 2, so starting at 1 makes the first tick show '-'.
   */
  int activityIndex = 1;
  private JPanel panelActivity;
  private JSeparator separator_1;
  int threadCount = 0;
  private JPanel panelProgress;

  /**
   * Progress bar for channel index 0; pgbCh2 to pgbCh4 follow for indexes 1 to 3, and
   * updateChannelProgress and updateChannelProgressString address them in that order.
   */
  private JProgressBar pgbCh1;

  private JProgressBar pgbCh2;

  private JProgressBar pgbCh3;

  private JProgressBar pgbCh4;
  private JCheckBoxMenuItem cbmiViewShowProjectView;
  private JPanel panelContent;
  private JSplitPane splitPaneLeft;
  private JSplitPane splitPaneRight;
  private JSplitPane splitPaneMiddle;
  /**
   * Cache of created panels by window key; createPanel returns the cached instance, so rebuilding
   * the split panes after toggling the project view reuses the same Network, NodeEditor and log
   * panels instead of creating new ones.
   */
  private HashMap<WindowTitles, JComponent> panels = new HashMap<WindowTitles, JComponent>();
  private JMenuItem miFileSaveProjectAs;
  private JMenuItem miFileRecentProjects;
  private JPanel panelBottom;
  private JPanel panelBottomButtons;
  private JPanel panelBottomPanels;
  private final ButtonGroup buttonGroup = new ButtonGroup();
  /**
   * The five bottom toggle buttons are kept mutually exclusive by hand in tbtnActionPerformed,
   * which deselects the others whenever one is selected.
   */
  private LhaToggleButton tbtnVerifyList;
  private LhaToggleButton tbtnOutput;
  private LhaToggleButton tbtnCommsLog;
  private LhaToggleButton tbtnReset;
  private LhaToggleButton tbtnDebugLog;
  private JPanel panelMiddel;
  private JCheckBoxMenuItem cbmiSettingsAdvancedEnableDebugLog;
  private JLabel lblLogs;
  private JLabel lblSplit;
  private JCheckBoxMenuItem cbmiSettingEnableFahrenheit;
  private JMenuItem miFileTrend;

  /**
   * Created in init only when chartingEnabled is true; miFileTrendActionPerformed calls its init
   * and shows it each time trending is opened.
   */
  private ChartFrame chartFrame = null;
  /**
   * Runs once in practice: timerOpenSection stops it after its first run, and a connecting state
   * change in masterControllerUpdateEvent stops it earlier.
   */
  private Timer timerDoStartupOpenSection = null;
  /**
   * Ticks every second; the handler stops it while it works and restarts it at the end, so a modal
   * RAM warning cannot build up more ticks behind it.
   */
  private Timer timerDisplayAvailableRam = null;
  /**
   * Created in init but only started when the user postpones a restart in restartApplication; its
   * tick stops it and asks again.
   */
  private Timer timerRestartMlmTool = null;
  /**
   * Carries the target DeviceAddress in object and a Boolean in object1 for
   * timerDelayedMcuUpdatingTick, which reads both.
   */
  private TimerWithObj timerDelayedMcuUpdating = null;

  private boolean chartingEnabled = true;
  private JCheckBoxMenuItem cbmiSettingsAdvancedEnableVerifyAutoPopup;
  private JMenu miSettingsNetworkDiagnosticsPing;
  /**
   * Warning shown by both the docking toggle and the reset-to-default handlers before they close
   * the frame and restart the application.
   */
  private static final String strViewChangeMessage =
      String.format(
          Messages.getString("MlmFrame.0") + "\r\n" + Messages.getString("MlmFrame.2"));

  private JMenuItem miFileUpdateMcuFlowCoef;

  private JMenuItem miFileUpdateProperties;

  private JMenu miWizards;

  private JMenuItem miWizardsOccupancy;

  private JMenuItem miWizardsWireless;

  private JMenuItem miWizardWirelessRefresh;

  private JMenuItem miWizardWirelessLinkED;

  private JMenuItem miWizardsWirelessRFNetworkStatus;

  private JMenuItem miSettingsMoreProperties;

  private JCheckBoxMenuItem cbmiSettingsAdvancedEnableAutoFirmUpdating;
  private JLabel lblRam;
  /**
   * Appended to the success messages after a config or flow coefficient upload; in
   * uploadConfigFileUpdate the extra strRestartWait text goes only into the dialog, not into the
   * output panel line.
   */
  private String strRestart =
      Messages.getString("MlmFrame.3") + "\r\n" + Messages.getString("MlmFrame.5");
  private String strRestartWait = "\r\n" + Messages.getString("MlmFrame.7");
  /**
   * Makes the high-memory dialog in timerDisplayAvailableRam appear once per run, while its output
   * panel message repeats on every tick.
   */
  boolean hasShownRamMessage = false;
  private JMenuItem miFileSetDiffuserType;

  private JMenuItem miFileSetDiffuserName;

  /**
   * Turned off for the rest of the session when the user picks the third option of the trend
   * warning.
   */
  private boolean showTrendWarning = true;

  private JMenuItem miSettingsAdvancedConfigureVisibleSdos;

  private JMenuItem miSettingsAdvancedConfigureSupportedDiffuserTypes;

  private JMenuItem miSettingsEditDiffuserTypes;

  private JMenuItem miSettingsAdvancedConfigureProjectComfortTempControlOptions;

  private JMenuItem miSettingsAdvancedConfigureWorkspaceComfortTempControlOptions;

  private JMenuItem miSettingsAdvancedSetProjectPrimaryControlSystem;

  private JMenuItem miSettingsAdvancedSetApplicationPrimaryControlSystem;

  private JMenuItem miSettingsAdvancedConfigureTest;
  
  /**
   * Last memory bucket recorded by checkMemory; -1 means none yet, so the first non-negative
   * bucket is always stored.
   */
  Integer curMemoryPosition = -1;

  /**
   * Set while the factory test wizard runs, so startFactoryWizard cannot open a second one;
   * cleared when that wizard finishes or gives up.
   */
  private boolean testerAlreadyOpen;

  private JMenuItem miWizardsFlow;

  private JMenuItem miFileSnapshot;

  /**
   * Guard flags for the flow coefficient prompt, the MCU config prompt and the factory tester;
   * masterControllerUpdateEvent clears all three whenever the connected state changes, so each
   * prompt can appear once per connection.
   */
  private boolean isFlowCoefDialogAlreadyShowing = false;
  private boolean isMcuConfigDialogUpdateShowing = false;
  private boolean wasFactoryTesterDialogUpdateShownSinceLastConnect = false;

  private JMenu miFileExport;

  private JMenu miWizardsFlowGrada;

  private JMenuItem miWizardsFlowGradaConfigureSupply;

  private JMenuItem miWizardsFlowGradaConfigureExhaust;

  private JMenuItem miWizardsCO2Comfort;

  private JMenuItem miWizardsFancoil;

  private JMenuItem miWizardsCO2VentilationCO2;

  private JMenuItem miFileStartLhaTester;

  private JMenuItem miHelpConfigVersions;

  private JCheckBoxMenuItem cbmiSettingsNetworkDiagnosticPingEnable;

  private JMenuItem miSettingsNetworkDiagnosticPingReset;

  private JMenuItem miWizardsFancoilConfigureZones;

  private JMenuItem miWizardsFancoilSetup;

  /**
   * MlmFrame
   *
   * @param initialPath
   * @param diffuserPrimaryControlLoopType
   */
  public MlmFrame(String initialPath, DiffuserNode.DiffuserPrimaryControlLoopType diffuserPrimaryControlLoopType) {

    // The frame cannot be shrunk below 800 by 600 pixels; it is maximised further down in any
    // case.
    setMinimumSize(new Dimension(800, 600));
    // Window events are forwarded to thisWindowClosing, thisWindowOpened and thisWindowClosed;
    // logon and first-run setup happen when the window opens, not in the constructor.
    addWindowListener(
        new WindowAdapter() {
          @Override
          public void windowClosing(WindowEvent evt) {
            thisWindowClosing(evt);
          }

          @Override
          public void windowOpened(WindowEvent evt) {
            thisWindowOpened(evt);
          }

          @Override
          public void windowClosed(WindowEvent evt) {
            thisWindowClosed(evt);
          }
        });

    setIconImage(ResourceManager.getImage("LoadOffline24.gif"));

    // Closing is left to thisWindowClosing, which keeps the window open when the user declines to
    // exit or chooses not to continue after a failed workspace save.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    this.setBounds(20, 20, 400, 400);

    // init builds the workspace and every component, including the CControl that loadDockPanels
    // reads into, so it must run before the layout is restored.
    init(initialPath, diffuserPrimaryControlLoopType);
    if (getWorkspace().isAdvancedDockingEnable) {
      loadDockPanels();
    }

    // Display the window maximized
    setExtendedState(JFrame.MAXIMIZED_BOTH);
    this.validate();

    showStartUpDialog();

    // The legacy log copy is skipped on later starts once the workspace flag is true; the flag is
    // set before moveAndZipOldMlmLogFilesToNewLocation starts its background copy.
    if (!Workspace.workspace.doneCopyLegacyLogs){
      Workspace.workspace.doneCopyLegacyLogs = true;
      this.moveAndZipOldMlmLogFilesToNewLocation();
    }
    
  }

  /**
   * Tells the user when a project event reports a control loop type that differs from the loaded
   * project's own type; nothing is shown when no project is loaded.
   */
  private void notifyUserOfProjectTypeChange(DiffuserNode.DiffuserPrimaryControlLoopType diffuserPrimaryControlLoopType) {
    if (Workspace.workspace.project != null
        && diffuserPrimaryControlLoopType
            != Workspace.workspace.project.properties.getDiffuserPrimaryControlLoopType()) {
      JOptionPane.showMessageDialog(
          this,
          String.format(
              "Please note that the loaded project is of type '%s'",
              Workspace.workspace.project.properties.getDiffuserPrimaryControlLoopType()),
          "Primary Control Loop Type Changed",
          JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Builds the title as 'MLM Tool <version> (<label> '<access level>')  -  <type>'; the second
   * setTitle replaces the text of the first, and the type part is empty when DiffuserNode has no
   * control loop type set.
   */
  private void setTitleWithPclt() {
    String pcltText = DiffuserNode.diffuserPrimaryControlLoopType != null ? " " + DiffuserNode.diffuserPrimaryControlLoopType : "";
    String lvl = getWorkspace().accessControl.getLevelString();
    setTitle(String.format("%s (" + Messages.getString("MlmFrame.333") + " '%s')", this.getTitle(), lvl));
    setTitle(String.format("%s %s (%s '%s')  -  %s", "MLM Tool", Workspace.release.getVersion(),Messages.getString("MlmFrame.333"), lvl, pcltText));
  }

  /**
   * Zips the log directory into an archive named after the current time, inside the same
   * directory; the zipped files are deleted and files modified in the current month are left out.
   */
  private void zipLastMothsLogFiles() {
    // Dots are turned into colons and then every colon into a dash, so a time text such as
    // '10.15:30' becomes '10-15-30', which is valid in file names.
    String currentAsStringFileNameSafe = LharTime.getCurrentAsString().replace(".", ":").replace(":", "-");
    String zipFileName =
        Workspace.getMlmLogDirectoryFfn()
            + LharSystemProperty.getSep()
            + currentAsStringFileNameSafe
            + ".zip";
    // This short overload runs on a background thread without a progress dialog.
    zipLogFiles(
        this,
        Workspace.getMlmLogDirectoryFfn(),
        zipFileName,
        false,
        false,
        true,
        true);
  }
  
  /**
   * Bundles old log files from the user's home folder into a legacyLogs_<time>.zip in that folder
   * and deletes the originals, with a progress dialog while the background thread works.
   */
  private void moveAndZipOldMlmLogFilesToNewLocation() {
    String title = "CopyLogs";
    String currentAsStringFileNameSafe = LharTime.getCurrentAsStringFileNameSafe();
    
    String zipFileName =
        LharSystemProperty.getUsersHomeFolder()
            + LharSystemProperty.getSep()
            + "legacyLogs_"
            + currentAsStringFileNameSafe
            + ".zip";
    
    String progressDialogMessage = "Please wait for copy to finish.  Might take a minute.";
    // Arguments in order: no older zip files, include the start log, delete what was zipped, then
    // the progress name, title and message, no month filter, no finish callback, and run on a
    // thread.
    zipLogFiles(
        this,
        LharSystemProperty.getUsersHomeFolder(),        
        zipFileName,
        false,
        false,
        true,
        title,
        "Backup Log Files",
        progressDialogMessage,
        false,
        null,
        true);
  }

  private void showStartUpDialog() {
    if (getWorkspace().isStartupDialogEnabled) {
    }
  }

  /**
   * Startup sequence where later steps rely on earlier ones: the data description sets up the
   * dataConversions that the menu setup reads, the status bar creates panelContent and
   * panelBottomButtons used by initSplitPanes, and the docking branch creates the CControl that
   * createViewMenu lists.
   */
  private void init(String initialPath, DiffuserNode.DiffuserPrimaryControlLoopType diffuserPrimaryControlLoopType) {
    // The Ref holders are out parameters: initWorkspace fills the RAM flag and the two error
    // texts, which are reported below.
    Ref moreRamNeeded = new Ref(false);
    Ref startUpError = new Ref(null);
    Ref loadError = new Ref(null);

    Workspace.initWorkspace(moreRamNeeded, startUpError, loadError, initialPath);
    // The requested type is first applied to the workspace and to the diffusers; when a project is
    // loaded, its own type is applied afterwards and wins.
    Workspace.workspace.setDiffuserPrimaryControlLoopType(diffuserPrimaryControlLoopType);
    Workspace.sextDiffusersDiffuserPrimaryControlLoopType(diffuserPrimaryControlLoopType);
    if (Workspace.workspace.project != null) {
      if (diffuserPrimaryControlLoopType
              != Workspace.workspace.project.properties.getDiffuserPrimaryControlLoopType()) {
        JOptionPane.showMessageDialog(
            this,
            String.format(
                "Please note that the loaded project is of type '%s'",
                Workspace.workspace.project.properties.getDiffuserPrimaryControlLoopType()),
            "Workspace Primary Control Loop Type differ from current loaded project",
            JOptionPane.INFORMATION_MESSAGE);
      }
      Workspace.sextDiffusersDiffuserPrimaryControlLoopType(Workspace.workspace.project.properties.getDiffuserPrimaryControlLoopType());
    }
    setTitleWithPclt();

    // Air flow ventilation mode always shows PDO pressure.
    if (DiffuserNode.ixsVentilationAirFlowEnabled()) {
      Workspace.workspace.isShowPdoPressureEnabled = true;
    }
    Workspace.workspace.ixsDiffSetupEnabled();
    // The decimal symbol setting is copied into LharSystemProperty, so other code reads the same
    // symbol.
    LharSystemProperty.decimalSymbol = getWorkspace().otherSettings.getDecimalSymbol();
    // Taken before any dialog runs, so the comfort temperature prompt at the end of init is
    // offered only when startup did not load a project.
    boolean projectAlreadyLoadedOnStart = false;
    if (Workspace.workspace.project != null) {
      projectAlreadyLoadedOnStart = true;
    }
    if (startUpError.get() != null) {
      JOptionPane.showMessageDialog(this, startUpError.get(), Messages.getString("MlmFrame.10"), JOptionPane.WARNING_MESSAGE);
    }

    if (loadError.get() != null) {
      JOptionPane.showMessageDialog(this, loadError.get(), Messages.getString("MlmFrame.11"), JOptionPane.WARNING_MESSAGE);
    }

    // Confirming closes the frame without exiting and relaunches with a 1 GB heap; the return
    // skips the rest of init because this instance is being closed.
    if ((Boolean) moreRamNeeded.get()) {
      if (JOptionPane.showConfirmDialog(this, Workspace.strMoreRamMsg, "Mlm Tool RAM", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.OK_OPTION) {
        this.close(false);
        Workspace.restartApplication(new String[] {"-Xmx1G"});
        return;
      }
    }
    // Chooses the active MLM data description before the menus are built, since
    // initMenuItemsEnableAndVisibleState reads its Temperature conversion through
    // setTempUnitScalerFromCbmiSettinsEnFah.
    setMlmDataDescription(this);

    /* Initialize main frame components */
    initMenuBar();
    initStatusBar();
    if (getWorkspace().isAdvancedDockingEnable) {
      // Docking mode always shows the project view; the split-pane branch builds its layout from
      // the current project view setting instead.
      getWorkspace().isShowProjectViewEnabled = true;
      initDockables(Workspace.workspace);
    } else {
      initSplitPanes();
    }
    // Runs after the layout, so the docking list menu can use the CControl that initDockables
    // created.
    createViewMenu();
    iconlst = new ArrayList<Image>();

    // Four icon sizes are given so the platform can pick a suitable one for the title bar, task
    // bar and window switcher.
    iconlst.add(ResourceManager.getImage("mlm-16x16x32.png"));
    iconlst.add(ResourceManager.getImage("mlm-32x32x32.png"));
    iconlst.add(ResourceManager.getImage("mlm-48x48x32.png"));
    iconlst.add(ResourceManager.getImage("mlm-256x256x32.png"));
    setIconImages(iconlst);
    // Register as a listener to Workspace Updates
    getWorkspace().addWorkspaceListener(this);

    // Register Workspace network with this frame
    getWorkspace().sextLiveNetwork(Workspace.workspace.project);

    if (chartingEnabled) {
      chartFrame = new ChartFrame(this);
    }

    // Reopens the last connected section 3 s after start, unless a connection starts first.
    timerDoStartupOpenSection =
        new Timer(
            3000,
            new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent evt) {
                timerOpenSection();
              }
            });
    timerDoStartupOpenSection.start();

    // Memory check every 1000 ms.
    timerDisplayAvailableRam =
        new Timer(
            1000,
            new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent evt) {
                timerDisplayAvailableRam();
              }
            });
    timerDisplayAvailableRam.start();

    // One-minute delay used when the user postpones a restart.
    timerRestartMlmTool =
        new Timer(
            1 * 60 * 1000,
            new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent evt) {
                timerRestartMlmToolTick();
              }
            });

    // 3000 ms delay for the MCU firmware dialog; the tick handler reads the object and object1
    // fields of the timer.
    timerDelayedMcuUpdating =
        new TimerWithObj(
            3000,
            new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent evt) {
                timerDelayedMcuUpdatingTick();
              }
            });
    // show the connect dialog where applicable

    if (getWorkspace().isShowProjectViewEnabled == false) {
      // Without the project view the connect dialog opens at startup; miFileConnect is enabled
      // only in this mode.
      getWorkspace().sextShowConnectDialog();
    }

    // format flow coef
    setFlowCoefBytes(this);
    // Comfort temperature options are asked for only on a start without a loaded project and
    // without the project view.
    if (projectAlreadyLoadedOnStart == false && getWorkspace().isShowProjectViewEnabled == false) {
      if (diffuserPrimaryControlLoopType == DiffuserNode.DiffuserPrimaryControlLoopType.ComfortTemperature) {
        getWorkspace().sextDoPrimaryControlLoopSetAndOrComfortTempOptions(getWorkspace(), false, false);
      }
    }

    /* 1. removes AP GRADA and micro elta devices
     * 2. hide all devices not in list
     */
    Workspace.workspace.visibleSdos.removeApGradaAndElta();
    Workspace.workspace.visibleSdos.hideAllThatIsNotInList();
    ConfigurationWrite.loadNodeTypes(this);
  }

  /**
   * Queued on the Swing thread so it appears after the current event has finished; nothing opens
   * when getActualCount finds no usable entries in the recent list.
   */
  private void showRecentProjects() {
    SwingUtilities.invokeLater(
        () -> {
          ArrayList<String> recentProjects = getWorkspace().recentProjects;
          if (RecentProjects.getActualCount(recentProjects) > 0) {
            RecentProjects dialog = new RecentProjects(this, recentProjects);
            dialog.setVisible(true);
          }
        });
  }

  /**
   * Stops the timer first so it fires once; restartApplication may start it again if the user
   * postpones a second time.
   */
  protected void timerRestartMlmToolTick() {
    timerRestartMlmTool.stop();
    restartApplication(true, false);
  }

  /**
   * Runs the MCU firmware dialog for the address stored in the timer; the busy flag and the
   * disabled ping cover the whole modal dialog and are reset afterwards.
   */
  protected void timerDelayedMcuUpdatingTick() {
    Workspace.workspace.busyWithFirmwareWizard = true;
    timerDelayedMcuUpdating.stop();
    this.getWorkspace().pingTemporarilyDisabled = true;
    McuFirmwareUpdaterDialog dialog =
        new McuFirmwareUpdaterDialog(
            this,
            (DeviceAddress) timerDelayedMcuUpdating.object,
            getWorkspace().lastMcuFiremwareUpgradeFullFileName,
            false);
    dialog.setVisible(true);
    // object1 is true when no section gave an address; then the address picked inside the dialog
    // becomes the remembered default.
    if ((Boolean) timerDelayedMcuUpdating.object1) {
      Workspace.workspace.lastSelectedDeviceAddress = dialog.mfu.deviceAddress;
    }
    // The chosen firmware file is always remembered for the next run.
    Workspace.workspace.lastMcuFiremwareUpgradeFullFileName = dialog.mfu.firmwareUpdateFile;
    Workspace.workspace.busyWithFirmwareWizard = false;
    // Without the project view the tool returns to the connect dialog after firmware work.
    if (getWorkspace().isShowProjectViewEnabled == false) {
      getWorkspace().sextShowConnectDialog();
    }
    this.getWorkspace().pingTemporarilyDisabled = false;
  }

  /**
   * Loads the flow coefficient CSV for the configured altitude and initialises Network with the
   * converted FLC stream and the per-diffuser coefficient table; called at startup, after More
   * Properties is confirmed and after a control loop type change.
   */
  public static void setFlowCoefBytes(JFrame frame) {
    try {
      int rows = 6;
      String flowCsvCoefFileName = Workspace.getDiskFlowCsvCoefFullFileName();
      File flowCsvCoefFile = new File(flowCsvCoefFileName);
      FlowConstTable flowConstTable = new FlowConstTable();
      InputStream flowCsvCoef;

      // With custom configurations a copy in the settings directory is read and is fetched with
      // copyFileFromUrl when missing; otherwise any disk copy is backed up and deleted, and the
      // bundled resource is read instead.
      if (Workspace.workspace.isCustomConfigurationsInUse()) {
        if (!flowCsvCoefFile.exists()) {
          LharFile.copyFileFromUrl(Workspace.getDiskFlowCsvCoefFileName(), Program.getSettingsDirectory());
        }
        flowCsvCoef = LharFile.fileToInputStream(flowCsvCoefFileName);
      } else {
        if (flowCsvCoefFile.exists()) {
          LharFile.backupFileIntoBackupFolder(flowCsvCoefFileName);
          flowCsvCoefFile.delete();
        }
        flowCsvCoef = ResourceManager.getInputStream(Workspace.getDiskFlowCsvCoefFileName());
      }

      // The table is computed for the configured height above sea level, and DiffuserNode stores
      // the same height.
      flowConstTable.loadCsv(flowCsvCoef, Workspace.workspace.otherSettings.getHeightAboveSeaLevelInMeters());
      DiffuserNode.heightAboveSeaLevelInMeters = Workspace.workspace.otherSettings.getHeightAboveSeaLevelInMeters();
      Network.init(flowConstTable.convertToFlcFileInputStream(Workspace.workspace.getFlowControlUpdateRate(), 1.0f, 0.5f, 1.0f), flowConstTable.getDiffuserTypeCoefTable());
    } catch (Exception e) {
      // Any exception from reading or converting ends here, before or during Network.init, and
      // only an error dialog asking for a restart is shown.
      JOptionPane.showMessageDialog(frame, "Problem loading flow coef file.  Please fix and restart application", "Flow Coef File", JOptionPane.ERROR_MESSAGE);
    }
  }

	/**
	 * Chooses which MLM data description SdoHelper uses: the bundled copy when custom
	 * configurations are off, otherwise the disk copy unless the bundled one is newer and the user
	 * agrees to update. At the end the workspace unit conversions are applied to the chosen
	 * description.
	 */
	private static void setMlmDataDescription(JFrame owner) {

		MlmDataDescription diskDoc = Workspace.gextDiskMlmDataDescription(false);
		MlmDataDescription serverDoc = Workspace.gextAppMlmDataDescription();
		
		// Without custom configurations the bundled description is used, and any disk copy is
		// backed up and removed, so an old custom file is not picked up later.
		if (Workspace.workspace.isCustomConfigurationsInUse() == false) {
			
			// Not allowed to use CustomConfiguration
			SdoHelper.setMlmDataDescription(serverDoc);
			
			String disk = Workspace.getDiskMlmDataDescriptionFfn();
			
			if (disk != null) {
				File file = new File(disk);
		
				if (file.exists()) {
					LharFile.backupFileIntoBackupFolder(disk);
					file.delete();
				}
			}
			
		} else {

			// Allowed to use custom configuration
			
			if (diskDoc == null) {
				
				// get the latest
				LharFile.copyFileFromUrl("mlmDataDescription.xml", Program.getSettingsDirectory());
				// A missing disk description is fetched with copyFileFromUrl and then read again
				// before its version is used.
				diskDoc = Workspace.gextDiskMlmDataDescription(false);
			}
			
			// Versions are compared as scaled doubles; an equal or newer disk version is used
			// directly without asking.
			double diskVersion = diskDoc.gextScaledVersion();
			double serverVersion = serverDoc.gextScaledVersion();
			
			// Notify user of custom configuration
			if (diskDoc.isCustomVersion()) {
				JOptionPane.showMessageDialog(owner,
						String.format(Messages.getString("MlmFrame.20") + " '%.2f' " + Messages.getString("MlmFrame.22"), diskVersion), //$NON-NLS-1$
						Messages.getString("MlmFrame.23"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			}
			
			if (diskVersion >= serverVersion) {
				SdoHelper.setMlmDataDescription(diskDoc);
			} else {

				// The user is asked only when the bundled version is newer than the last version
				// they declined; e.g. disk 27.0, bundled 28.0 and declined 27.5 gives a prompt,
				// while declined 28.0 keeps the disk copy without asking.
				boolean ffnRequiresUpdate = Workspace.workspace.lastAppMlmDesVersionUserDidNotWantToUse < serverVersion;
				
				// prevent asking user again
				if (ffnRequiresUpdate) {
					
					String customIdent = Messages.getString("MlmFrame.24") + " "; //$NON-NLS-1$ //$NON-NLS-2$
					String custom = Messages.getString("MlmFrame.25"); //$NON-NLS-1$
					
					// The custom wording is dropped from the message when the disk file is not a
					// custom version, and the server wording likewise when the bundled file is not
					// custom.
					if (diskDoc.isCustomVersion() == false) {
						custom = "";
						customIdent = "";
					}
						
					String server = Messages.getString("MlmFrame.28"); //$NON-NLS-1$
					
					if (serverDoc.isCustomVersion() == false) {
						server = "";
					}
					
					String newFeaturesLits = String.format("");
					// Notes on new features between the two versions are converted from HTML
					// paragraphs to line breaks for the plain-text dialog.
					newFeaturesLits += Workspace.buildNewFeaturesString("\r\n\r\n" + Messages.getString("MlmFrame.32") + "", diskVersion, serverVersion).replace("<p>", "\r\n").replace("</p>", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					newFeaturesLits += "\r\n";
					
					String message = String.format(Messages.getString("MlmFrame.42") + " %s " + Messages.getString("MlmFrame.44") + " '%.2f' " + Messages.getString("MlmFrame.46") + "", server, serverVersion); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					message += newFeaturesLits;
					message += String.format("\r\n" + Messages.getString("MlmFrame.48") + ":\r\n\r\n");
					message += String.format(Messages.getString("MlmFrame.50") + " %sversion  '%.2f'.\r\n ", customIdent, diskVersion); //$NON-NLS-1$ //$NON-NLS-2$
					message += String.format(Messages.getString("MlmFrame.52") + " %sversion  '%.2f' " + Messages.getString("MlmFrame.54") + " %s'%.2f'%s.\r\n ", customIdent, diskVersion, server, serverVersion, custom); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					message += "\r\n" + Messages.getString("MlmFrame.57");
					
					Object[] options = {Messages.getString("MlmFrame.58"), Messages.getString("MlmFrame.59")}; //$NON-NLS-1$ //$NON-NLS-2$
					// The button index decides: 1 updates to the bundled file, while 0 or closing
					// the dialog keeps the disk copy and records the bundled version as declined,
					// so that version is not offered again.
					int response = JOptionPane.showOptionDialog(owner, message, Messages.getString("MlmFrame.60"), //$NON-NLS-1$
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.INFORMATION_MESSAGE,
							null,
							options,
							0);
			
					switch (response){
					case 1:
						// yes
						response = JOptionPane.YES_OPTION + 5;
						updateToLatestMcuConfigFile(diskDoc, serverDoc);
						
						break;
					case 0:
					case JOptionPane.CLOSED_OPTION:
						// no
						Workspace.workspace.lastAppMlmDesVersionUserDidNotWantToUse = serverVersion;
						SdoHelper.setMlmDataDescription(diskDoc);  // fall back
						JOptionPane.showMessageDialog(owner, Messages.getString("MlmFrame.61") + ":\r\n" + Messages.getString("MlmFrame.63") + Messages.getString("MlmFrame.4"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								Messages.getString("MlmFrame.65"), //$NON-NLS-1$
								JOptionPane.INFORMATION_MESSAGE);
						break;
					
					}

					// Runs after the prompt, whatever the answer was.
					MlmFrame.errorEmailOptimiser.removeErrorWithEmailErrorFileIfExists();
				} else {
					SdoHelper.setMlmDataDescription(diskDoc);  // fall back
				}
			}
			
			
		}

		
		// The first run creates an empty conversion set; later runs apply the saved workspace
		// conversions, such as the chosen temperature case, to the description just selected.
		if (Workspace.workspace.dataConversions == null) {
			Workspace.workspace.dataConversions = new DataConversions();
		} else {
			
			MlmDataDescription x = SdoHelper.getMlmDataDescription();
			x.dataConversions.apply(Workspace.workspace.dataConversions);
			
		}
		
		
	}

    /**
     * Runs each second: shows the value from getLiveHeapMemoryMB in the activity tooltip and
     * colours the RAM label by range; above 1400 the label turns red, a dialog appears once and an
     * output message is written on every tick.
     */
    protected void timerDisplayAvailableRam() {
		timerDisplayAvailableRam.stop();
				
		Runtime runTime = Runtime.getRuntime();
		int bytesInMB = 1048576;
		// Holds the used-heap figure from getLiveHeapMemoryMB, in millions of bytes.
		long available = getLiveHeapMemoryMB(runTime);
		
		lblActivity.setToolTipText(available + Messages.getString("MlmFrame.66") + " "); //$NON-NLS-1$ 
		
		if (available > 1400) {
			
			String message = Messages.getString("MlmFrame.67"); //$NON-NLS-1$
			lblRam.setOpaque(true);
			
			if (hasShownRamMessage == false) {
				 
				lblRam.setBackground(Color.red);
				lblRam.setOpaque(true);
				
				hasShownRamMessage = true;
				JOptionPane.showMessageDialog(this, message, Messages.getString("MlmFrame.68"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				
			}
			
			getWorkspace().sextWriteToOutputPanel(message);
			
		} else if (available <= 1400 && available > 1300) {
			
			 // 1301 to 1400 turns the label orange and records bucket 700.
			 lblRam.setBackground(Color.orange);
			 lblRam.setOpaque(true);
			 checkMemory(700);
			 
		} else if (available <= 1300 && available > 1200) {
			
			 // 1201 to 1300 turns it yellow and records bucket 600; e.g. a reading of 1250 lands
			 // here.
			 lblRam.setBackground(Color.yellow);
			 lblRam.setOpaque(true);
			 checkMemory(600);
			 
		} else if (available <= 1200 && available > 600) {
			
			 // From 601 to 1200 the label returns to the control colour, still with bucket 600.
			 lblRam.setBackground(Workspace.colorControl);
			 checkMemory(600);
			 
		} else if (available <= 600 && available > 500) {
			 		 
			 // Each 100-wide band below 600 maps to the next lower bucket: 501 to 600 gives 500,
			 // down to 1 to 100 giving 0.
			 lblRam.setBackground(Workspace.colorControl);
			 checkMemory(500);
			 
		} else if (available <= 500 && available > 400) {
				 		 
			 lblRam.setBackground(Workspace.colorControl);
			 checkMemory(400);
			 
		} else if (available <= 400 && available > 300) {
			
			 lblRam.setBackground(Workspace.colorControl);
			 checkMemory(300);
			 
		} else if (available <= 300 && available > 200) {
			
			 lblRam.setBackground(Workspace.colorControl);
			 checkMemory(200);
			 
		} else if (available <= 200 && available > 100) {
			
			 lblRam.setBackground(Workspace.colorControl);
			 checkMemory(100);
			 
		} else if (available <= 100 && available > 0) {
					
			 lblRam.setBackground(Workspace.colorControl);
			 checkMemory(0);
			 
		} else {
			
			 // A reading of zero or less only resets the colour.
			 lblRam.setBackground(Workspace.colorControl);
			 
		}
		
		// Restarted only after the work above, including any modal dialog, has finished.
		timerDisplayAvailableRam.start();
	}

	/**
	 * We exclude the part of HEAP that is not used. Ie free.
	 */
	private long getLiveHeapMemoryMB(Runtime runTime) {

		// Fallback figure: allocated heap minus free heap, in bytes.
		long totalMB = runTime.totalMemory() - runTime.freeMemory(); 
		
		// If possibe, only use HEAP
		long totalMB2 = 0;
		try {
			
			// Adds up the post-collection usage of every heap pool; a single pool without
			// collection usage makes the method return the fallback instead.
			for (MemoryPoolMXBean mpBean: ManagementFactory.getMemoryPoolMXBeans()) {
				if (mpBean.getType() == MemoryType.HEAP) {
					MemoryUsage memUsage = mpBean.getCollectionUsage();
					
					if(memUsage == null) {
						return totalMB/1000000;
					}
					
					totalMB2 += memUsage.getUsed();
				}
			}
				
		} catch (Exception ex) {
			return totalMB/1000000;
		}
		
		// A sum of zero also falls back.
		if (totalMB2 <= 0) {
			return totalMB/1000000;
		}
		
		// The smaller of the two figures wins; e.g. a fallback of 900,000,000 and a pool sum of
		// 600,000,000 returns 600.
		if (totalMB2 < totalMB) {
			totalMB = totalMB2;
		}
		
		// Divides by 1,000,000, so the result is in millions of bytes rather than in
		// 1,048,576-byte units.
		return (totalMB/1000000);
	}

	/**
	 * Records the current memory bucket; negative values are ignored and an unchanged bucket is
	 * left as it is.
	 */
	private void checkMemory(int memoryPostion) {

		if (memoryPostion < 0) {
			return;
		}
		
		if (curMemoryPosition != memoryPostion) {
			
			curMemoryPosition = memoryPostion;
			
		}
	}

	/**
	 * Startup timer body: collapses the node editor, reopens the last connected section of the
	 * loaded project when a path is recorded, and stops the timer so it runs only once.
	 */
	private void timerOpenSection() {
		 
		showHideNodeEditor(false);
		
		if (getWorkspace().project != null && getWorkspace().lastConnectedSectionFullPath != null
				&& !getWorkspace().lastConnectedSectionFullPath.equals("")) {
			Section section = getWorkspace().project.getSection(getWorkspace().lastConnectedSectionFullPath);
			
			getWorkspace().openSection(true, section);
		}
		timerDoStartupOpenSection.stop();
	}

	/**
	 * Replaces the disk description with the bundled one. A custom disk file is first backed up
	 * under a name that includes its version; a failed backup is only printed and the overwrite
	 * still happens.
	 */
	private static void updateToLatestMcuConfigFile(MlmDataDescription diskDoc, MlmDataDescription serverDoc) {
		
		String target = Workspace.getDiskMlmDataDescriptionFfn();

		if (diskDoc.isCustomVersion()) {
			
			// The backup base name is the target name without its extension followed by the disk
			// version.
			String base = LharFile.getFileNameWithoutExtension(target) + diskDoc.version;
			String backup = LharFile.generateRenamedFfn(target, base);
			
			try {
				LharFile.copyFile(target,  backup);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// overwrite
		LharFile.copyFileFromUrl("mlmDataDescription.xml", Program.getSettingsDirectory());
		
		// SdoHelper switches to the bundled description object at once, without reading the copied
		// file again.
		SdoHelper.setMlmDataDescription(serverDoc);		
	}

    /**
     * Builds the bottom status bar and the content panel. The left part holds an unnamed label,
     * the RAM label and the status label; the right part holds four channel progress bars, the
     * activity spinner and a spacer. It also creates the bottom toggle buttons, which
     * initSplitPanes later moves into the status bar.
     */
    private void initStatusBar() {
		panelStatus = new JPanel();
		getContentPane().add(panelStatus, BorderLayout.SOUTH);
		panelStatus.setLayout(new BorderLayout(0, 0));
		
		panelStatusLeft = new JPanel();
		panelStatusLeft.setLayout(new BorderLayout(0, 0));
		
		label = new JLabel(""); //$NON-NLS-1$
		panelStatusLeft.add(label, BorderLayout.WEST);
		
		// RAM label whose background timerDisplayAvailableRam colours.
		lblRam = new JLabel(""); //$NON-NLS-1$
		panelStatusLeft.add(lblRam, BorderLayout.CENTER);
		
		lblStatus = new JLabel(Messages.getString("MlmFrame.lblStatus.text")); //$NON-NLS-1$
		panelStatusLeft.add(lblStatus, BorderLayout.EAST);
		
		panelChannelInfo = new JPanel();

		panelStatus.add(panelChannelInfo, BorderLayout.EAST);
		panelStatus.add(panelStatusLeft, BorderLayout.WEST);
		panelChannelInfo.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		
		panelProgress = new JPanel();
		panelChannelInfo.add(panelProgress);
		FlowLayout fl_panelProgress = (FlowLayout) panelProgress.getLayout();
		fl_panelProgress.setHgap(0);
		fl_panelProgress.setAlignment(FlowLayout.LEFT);
		
		// One 125 by 19 pixel progress bar per controller channel, with its text painted inside.
		pgbCh1 = new JProgressBar();
		pgbCh1.setPreferredSize(new Dimension(125, 19));
		pgbCh1.setStringPainted(true);
		panelProgress.add(pgbCh1);
		
		pgbCh2 = new JProgressBar();
		pgbCh2.setPreferredSize(new Dimension(125, 19));
		pgbCh2.setStringPainted(true);
		panelProgress.add(pgbCh2);
		
		pgbCh3 = new JProgressBar();
		pgbCh3.setPreferredSize(new Dimension(125, 19));
		pgbCh3.setStringPainted(true);
		panelProgress.add(pgbCh3);
		
		pgbCh4 = new JProgressBar();
		pgbCh4.setPreferredSize(new Dimension(125, 19));
		pgbCh4.setStringPainted(true);
		panelProgress.add(pgbCh4);
		
		panelActivity = new JPanel();
		panelActivity.setBorder(new LineBorder(new Color(0, 0, 0)));
		panelActivity.setBackground(Color.LIGHT_GRAY);
		panelChannelInfo.add(panelActivity);
		panelActivity.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		
		// Spinner glyph that updateActivityLabel cycles on each master comms activity event.
		lblActivity = new JLabel("\\"); //$NON-NLS-1$
		lblActivity.setFont(new Font(Messages.getString("MlmFrame.74"), Font.PLAIN, 12)); //$NON-NLS-1$
		lblActivity.setHorizontalTextPosition(SwingConstants.CENTER);
		lblActivity.setHorizontalAlignment(SwingConstants.CENTER);
		lblActivity.setMinimumSize(new Dimension(16, 16));
		lblActivity.setPreferredSize(new Dimension(16, 16));
		panelActivity.add(lblActivity);
		
		lblForSpace = new JLabel("   "); //$NON-NLS-1$
		panelChannelInfo.add(lblForSpace);
		
	    // Created here rather than in initSplitPanes because initSplitPanes empties and refills it
	    // each time the project view is toggled.
	    panelContent = new JPanel();
	    panelContent.setPreferredSize(new Dimension(50, 10));
		getContentPane().add(panelContent, BorderLayout.CENTER);
		panelContent.setLayout(new BorderLayout(0, 0));
		
		panelBottomButtons = new JPanel();
		panelBottomButtons.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		lblLogs = new JLabel("");
		lblSplit = new JLabel("   ");
		
		// Titles come from getWindowNameFromEnum, so the buttons and the panels use the same
		// localized names.
		tbtnVerifyList = new LhaToggleButton(getWindowNameFromEnum(WindowTitles.VerifyList));
		tbtnVerifyList.setMargin(new Insets(0, 0, 0, 0));
		tbtnOutput = new LhaToggleButton(getWindowNameFromEnum(WindowTitles.Output));
		tbtnCommsLog = new LhaToggleButton(getWindowNameFromEnum(WindowTitles.CommsLog));
		tbtnReset = new LhaToggleButton(getWindowNameFromEnum(WindowTitles.Reset));
		tbtnDebugLog = new LhaToggleButton(getWindowNameFromEnum(WindowTitles.DebugLog));
		// Hidden unless the debug log setting is on;
		// cbmiSettingsAdvancedEnableDebugLogActionPerformed shows or hides it at run time.
		tbtnDebugLog.setVisible(getWorkspace().isShowDebugLogEnabled);
		
		tbtnVerifyList.setToolTipText(Messages.getString("MlmFrame.78"));
		tbtnOutput.setToolTipText(Messages.getString("MlmFrame.79"));
		tbtnCommsLog.setToolTipText(Messages.getString("MlmFrame.80"));
		tbtnReset.setToolTipText(Messages.getString("MlmFrame.81"));
		tbtnDebugLog.setToolTipText(Messages.getString("MlmFrame.82"));

		panelBottomButtons.add(lblLogs);
		panelBottomButtons.add(tbtnVerifyList);
		panelBottomButtons.add(new JLabel(" "));
		panelBottomButtons.add(tbtnOutput);
		panelBottomButtons.add(new JLabel(" "));
		panelBottomButtons.add(tbtnCommsLog);
		panelBottomButtons.add(new JLabel(" "));
		panelBottomButtons.add(tbtnReset);
		panelBottomButtons.add(new JLabel(" "));
		panelBottomButtons.add(tbtnDebugLog);
		panelBottomButtons.add(lblSplit);
		
		// The trailing spacer is added only when the debug log button is visible at startup.
		if (getWorkspace().isShowDebugLogEnabled) {
			panelBottomButtons.add(new JLabel(" "));
		}
		
		// One listener serves all five buttons; tbtnActionPerformed tells them apart by the event
		// source.
		ActionListener tbtnActionPerformed = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tbtnActionPerformed(e);
		}};
		
		Color color = Workspace.colorControl;
		tbtnVerifyList.setBorder(new LineBorder(color, 2));
		// A space on each side widens the text inside the 2-pixel border.
		tbtnVerifyList.setText(" " + tbtnVerifyList.getText() + " ");
		tbtnVerifyList.addActionListener(tbtnActionPerformed);
		
		tbtnOutput.setBorder(new LineBorder(color, 2));
		tbtnOutput.setText(" " + tbtnOutput.getText() + " ");
		tbtnOutput.addActionListener(tbtnActionPerformed);
		
		tbtnCommsLog.setBorder(new LineBorder(color, 2));
		tbtnCommsLog.setText(" " + tbtnCommsLog.getText() + " ");
		tbtnCommsLog.addActionListener(tbtnActionPerformed);
		
		tbtnReset.setBorder(new LineBorder(color, 2));
		tbtnReset.setText(" " + tbtnReset.getText() + " ");
		tbtnReset.addActionListener(tbtnActionPerformed);
		
		tbtnDebugLog.setBorder(new LineBorder(color, 2));
		tbtnDebugLog.setText(" " + tbtnDebugLog.getText() + " ");
		tbtnDebugLog.addActionListener(tbtnActionPerformed);
	}

    /**
     * Builds the View menu from DockingFrames pieces: a list of single dockables, Reset to
     * Default, the terminal item and Show Project View.
     */
    private void createViewMenu() {

		RootMenuPiece root = new RootMenuPiece(Messages.getString("MlmFrame.98"), false); //$NON-NLS-1$
		root.add(new SingleCDockableListMenuPiece(control));
		root.getMenu().setMnemonic(KeyEvent.VK_V);
		
		// Inserted at index 2, so after initMenuBar has added File, Settings, Wizards and Help the
		// bar reads File, Settings, View, Wizards, Help.
		menuBar.add(root.getMenu(), 2);
		setJMenuBar(menuBar);
		
		miViewResetToDefault  = new JMenuItem();
		miViewResetToDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbmiViewResetToDefault_actionPerformed(e);
			}
		});
		
		miViewResetToDefault.setText(Messages.getString("MlmFrame.99")); //$NON-NLS-1$
		root.getMenu().add(miViewResetToDefault);
		
		// Asks for confirmation: button 0 is Yes and stores docking as the start mode, any other
		// answer unticks the item and clears the mode.
		cbmiEnableDocking = new JCheckBoxMenuItem();
		cbmiEnableDocking.setSelected(getWorkspace().startInDockingModeEnabled);
		cbmiEnableDocking.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				String message = String.format(Messages.getString("MlmFrame.100") + "\r\n" + Messages.getString("MlmFrame.102")); //$NON-NLS-1$
				int yesOption = JOptionPane.YES_OPTION;
				
				if (JOptionPane.showConfirmDialog(null, message, Messages.getString("MlmFrame.103"), JOptionPane.YES_NO_OPTION) == 0) { //$NON-NLS-1$
					getWorkspace().startInDockingModeEnabled = true;
				} else {
					cbmiEnableDocking.setSelected(false);
					getWorkspace().startInDockingModeEnabled = false;
				}
			}
		});
		
		cbmiEnableDocking.setText(Messages.getString("MlmFrame.104")); //$NON-NLS-1$
		// These two items are created in initMenuBar, which therefore must have run before this
		// method.
		root.getMenu().add(miViewOpenNewTerminal);
		root.getMenu().add(cbmiViewShowProjectView);
		
		// Reset to Default only affects the docking layout, so it is shown only with advanced
		// docking.
		miViewResetToDefault.setVisible(getWorkspace().isAdvancedDockingEnable);
	
	}

	/**
	 * Creates every menu and item with its listener; enablement and visibility are applied at the
	 * end by initMenuItemsEnableAndVisibleState and again whenever access level, connection or
	 * settings change.
	 */
	private void initMenuBar ()
	{

	   menuBar = new JMenuBar();
	   setJMenuBar(menuBar);

	   menuFile = new JMenu();
	   menuFile.setMnemonic( KeyEvent.VK_F );
	   menuFile.setText(Messages.getString("MlmFrame.menuFile.text"));
	   menuBar.add(menuFile);

	   miFileConnect = new JMenuItem();
	   // Ctrl+C opens the connect dialog; the item is enabled only without the project view.
	   miFileConnect.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
	   miFileConnect.setMnemonic( KeyEvent.VK_C );
	   miFileConnect.addActionListener(new ActionListener()
	   {
	   	public void actionPerformed(ActionEvent e)
	   	{
	   		miFileConnect_actionPerformed(e);
	   	}
	   });
	   miFileConnect.setText(Messages.getString("MlmFrame.miFileConnect.text"));
	   menuFile.add(miFileConnect);
	   
	   miFileNewProject = new JMenuItem(Messages.getString("MlmFrame.miFileNewProject.text"));
	   miFileNewProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
	   miFileNewProject.addActionListener(new ActionListener() {
	   	public void actionPerformed(ActionEvent e) {
	   		miFileNewProjectActionPerformed(e);
	   	}
	   });
	   
	   // Ctrl+R shows the recent projects dialog, which opens only when the list has usable
	   // entries.
	   miFileRecentProjects = new JMenuItem("Recent Projects");
	   miFileRecentProjects.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK));
	   miFileRecentProjects.addActionListener(new ActionListener() {
		      public void actionPerformed( ActionEvent e )
		      {
			    	showRecentProjects();
		      }
	   });
	   
	   menuFile.add(miFileRecentProjects);
	   menuFile.add(miFileNewProject);
	   
	   miFileOpenProject = new JMenuItem(Messages.getString("MlmFrame.miFileOpenProject.text"));
	   miFileOpenProject.addActionListener(new ActionListener() {
	   	public void actionPerformed(ActionEvent e) {
	   		miFileOpenProjectActionPerformed(e);
	   	}
	   });
	   miFileOpenProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
	   menuFile.add(miFileOpenProject);
	   
	   miFileSaveProjectAs = new JMenuItem(Messages.getString("MlmFrame.miFileSaveProjectAs.text"));
	   miFileSaveProjectAs.addActionListener(new ActionListener() {
	   	public void actionPerformed(ActionEvent e) {
	   		miFileSaveProjectAsActionPerformed(e);
	   	}
	   });
	   
	   menuFile.add(miFileSaveProjectAs);
	   
	   separator = new JSeparator();
	   menuFile.add(separator);
	   
	   // Export submenu with the setup list, verify list and BACnet list items.
	   miFileExport = new JMenu(Messages.getString("MlmFrame.miFileExport.text"));
	   menuFile.add(miFileExport);

	   miFileExportSetup = new JMenuItem();
	   miFileExport.add(miFileExportSetup);
	   miFileExportSetup.setMnemonic( KeyEvent.VK_S );
	   miFileExportSetup.addActionListener(new ActionListener()
	   {
		      public void actionPerformed( ActionEvent e )
		      {
					miFileExportSetup_actionPerformed( e );
		      }
	   });
	   miFileExportSetup.setText(Messages.getString("MlmFrame.miFileExportSetup.text"));
	   miFileExportVerify = new JMenuItem();
	   miFileExport.add(miFileExportVerify);
	   miFileExportVerify.setMnemonic( KeyEvent.VK_V );
	   miFileExportVerify.addActionListener(new ActionListener()
	   {
		      public void actionPerformed( ActionEvent e )
		      {
					miFileExportVerify_actionPerformed( e );
		      }
	   });
	   miFileExportVerify.setText(Messages.getString("MlmFrame.miFileExportVerify.text"));
	   miFileExportBACNetList = new JMenuItem();
	   miFileExport.add(miFileExportBACNetList);
	   miFileExportBACNetList.setMnemonic( KeyEvent.VK_B );
	   
	   miFileExportBACNetList.addActionListener(new ActionListener()
	   {
		      public void actionPerformed( ActionEvent e )
		      {
					miFileExportBACNetList_actionPerformed( e );
		      }
	   });
	   miFileExportBACNetList.setText(Messages.getString("MlmFrame.miFileExportBACNetList.text"));
	   
	   // Saves the live network as a separate snapshot project; the item is disabled when the open
	   // project is itself a snapshot.
	   miFileSnapshot = new JMenuItem();
	   miFileSnapshot.setMnemonic( KeyEvent.VK_S );
	   miFileSnapshot.addActionListener(new ActionListener()
	   {
	   	public void actionPerformed(ActionEvent e)
	   	{
	   		miFileSnapshot_ActionPerformed( e );
	   	}
	   });
	   miFileSnapshot.setText(Messages.getString("MlmFrame.miFileSnapshot.text"));
	   menuFile.add( miFileSnapshot );

	   menuFile.addSeparator();
	   
	   
		cbmiAllCommPortsCheckBoxMenuItem = new JCheckBoxMenuItem();
		cbmiAllCommPortsCheckBoxMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				
			}
		});
		cbmiAllCommPortsCheckBoxMenuItem.setText(Messages.getString("MlmFrame.115"));
		
		sdoReadItemMenuItem = new JMenuItem();
		sdoReadItemMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				
			}
		});
		sdoReadItemMenuItem.setText(Messages.getString("MlmFrame.116"));
		
		autoMappingMenuItem = new JMenuItem();
		autoMappingMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				
			}
		});
		autoMappingMenuItem.setText(Messages.getString("MlmFrame.117"));
		autoMappingMenuItem.setMnemonic(KeyEvent.VK_A);
		
		
	   miFileChangePassword = new JMenuItem();
	   miFileChangePassword.setMnemonic( KeyEvent.VK_P );
	   miFileChangePassword.addActionListener(new ActionListener()
	   {
		      public void actionPerformed( ActionEvent e )
		      {
		    	  
					miFileChangePassword_actionPerformed( e );
		      }
	   });
	   miFileChangePassword.setText(Messages.getString("MlmFrame.miFileChangePassword.text"));
	   menuFile.add( miFileChangePassword );


	   menuFile.addSeparator();
	   
	   // Ctrl+3 Add Features starts disabled and is enabled only when
	   // initMenuItemsEnableAndVisibleState finds a live non-USB controller whose routing table
	   // was received.
	   miFileAddFeatures = new JMenuItem();
	   miFileAddFeatures.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, KeyEvent.CTRL_MASK));
	   miFileAddFeatures.setMnemonic( KeyEvent.VK_3 );
	   miFileAddFeatures.addActionListener(new ActionListener()
	   {
		      public void actionPerformed( ActionEvent e )
		      {
					miFileAddFeatures_actionPerformed( e );
		      }
	   });
	   miFileAddFeatures.setText("Add Features (To MCU)");
	   menuFile.add(miFileAddFeatures);
	   miFileAddFeatures.setEnabled(false);
	   
	   miFileUpdateNodeFirmware = new JMenuItem();
	   miFileUpdateNodeFirmware.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK));
	   miFileUpdateNodeFirmware.setMnemonic( KeyEvent.VK_D );
	   miFileUpdateNodeFirmware.addActionListener(new ActionListener()
	   {
		      public void actionPerformed( ActionEvent e )
		      {
					miFileUpdateNodeFirmware_actionPerformed( e );
		      }
	   });
	   miFileUpdateNodeFirmware.setText(Messages.getString("MlmFrame.miFileUpdateNodeFirmware.text"));
	   menuFile.add(miFileUpdateNodeFirmware);
	   
	   // Shown only in LHA test mode.
	   miFileStartLhaTester = new JMenuItem();
	   miFileStartLhaTester.setText("Lha Tester");
	   miFileStartLhaTester.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK));
	   miFileStartLhaTester.setMnemonic( KeyEvent.VK_L );
	   miFileStartLhaTester.addActionListener(new ActionListener()
	   {
	   	public void actionPerformed(ActionEvent e)
	   	{
	   		miFileStartLhaTester_actionPerformed( e );
	   	}
	   });
	   menuFile.add( miFileStartLhaTester );
	   
	   miFileUpdateMcuFirmware = new JMenuItem();
	   miFileUpdateMcuFirmware.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK));
	   miFileUpdateMcuFirmware.setMnemonic( KeyEvent.VK_G );
	   miFileUpdateMcuFirmware.addActionListener(new ActionListener()
	   {
		      public void actionPerformed( ActionEvent e )
		      {
					miFileUpdateMcuFirmware_actionPerformed( e );
		      }
	   });
	   miFileUpdateMcuFirmware.setText(Messages.getString("MlmFrame.miFileUpdateMcuFirmware.text"));
	   menuFile.add(miFileUpdateMcuFirmware);

	   
	   miFileUpdateConfigFile = new JMenuItem();
	   miFileUpdateConfigFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK));
	   miFileUpdateConfigFile.setMnemonic( KeyEvent.VK_F );
	   miFileUpdateConfigFile.addActionListener(new ActionListener()
	   {
		      public void actionPerformed( ActionEvent e )
		      {
					miFileUpdateConfigFile_actionPerformed( e );
		      }
	   });
	   miFileUpdateConfigFile.setText(Messages.getString("MlmFrame.miFileUpdateConfigFile.text"));
	   menuFile.add(miFileUpdateConfigFile);
	   
	   
	   
	   

	   // Submenu holding the diffuser name and type items, reached with Ctrl+Shift+R and
	   // Ctrl+Shift+T.
	   miFileSetDiffuser = new JMenu();
	   
	   // Flow coefficient upload; hidden in air flow ventilation mode and for users without
	   // maintenance access.
	   miFileUpdateMcuFlowCoef = new JMenuItem(Messages.getString("MlmFrame.miFileUpdateMcuFlowCoef.text"));
	   miFileUpdateMcuFlowCoef.addActionListener(new ActionListener()
	   {
		   
		   public void actionPerformed( ActionEvent e )
		   {
			   miFileUpdateMcuFlowCoefActionPerformed( e );
		   }
	   });
	   menuFile.add(miFileUpdateMcuFlowCoef);
	   
	   miFileUpdateProperties = new JMenuItem(Messages.getString("MlmFrame.miFileUpdateProperties.text"));
	   miFileUpdateProperties.addActionListener(new ActionListener() {
		   
		   public void actionPerformed( ActionEvent e )
		   {
			   miFileUpdatePropertiesActionPerformed( e );
		   }
	   });
	   menuFile.add(miFileUpdateProperties);
	   miFileSetDiffuser.setText(Messages.getString("MlmFrame.miFileSetDiffuser.text")); //$NON-NLS-1$
	   menuFile.add( miFileSetDiffuser );

	   
	   
	   miFileSetDiffuserName = new JMenuItem(Messages.getString("MlmFrame.miFileSetDiffuserName.text")); //$NON-NLS-1$	
	   miFileSetDiffuserName.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	   miFileSetDiffuserName.addActionListener(new ActionListener()
	   {
		      public void actionPerformed( ActionEvent e )
		      {
		   			miFileSetDiffuserNameActionPerformed( e );
		      }
	   });
	   miFileSetDiffuser.add( miFileSetDiffuserName );

	   miFileSetDiffuserType = new JMenuItem(Messages.getString("MlmFrame.miFileSetDiffuserType.text")); //$NON-NLS-1$	   
	   miFileSetDiffuserType.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	   miFileSetDiffuserType.addActionListener(new ActionListener()
	   {
		      public void actionPerformed( ActionEvent e )
		      {
					miFileSetDiffuserTypeActionPerformed( e );
		      }
	   });
	   miFileSetDiffuser.add( miFileSetDiffuserType );
	   
	   
	   menuFile.addSeparator();
	   miFileExit = new JMenuItem();
	   miFileExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK));
	   miFileExit.setMnemonic( KeyEvent.VK_X );
	   miFileExit.addActionListener(new ActionListener()
	   {
		      public void actionPerformed( ActionEvent e )
		      {
					miFileExit_actionPerformed( e );
		      }
	   });
	   
	   // Ctrl+T opens the trend chart; the item and the separator before Exit appear only when
	   // charting is enabled.
	   miFileTrend = new JMenuItem(Messages.getString("MlmFrame.miFileTrend.text")); //$NON-NLS-1$
	   miFileTrend.setAccelerator(KeyStroke.getKeyStroke(
			   KeyEvent.VK_T, KeyEvent.CTRL_MASK));
	   miFileTrend.addActionListener(new ActionListener() {
		   public void actionPerformed( ActionEvent e )
		      {
		   		miFileTrendActionPerformed(e);
		      }
	   });
	   menuFile.add(miFileTrend);
	   
	   if (chartingEnabled) { menuFile.addSeparator(); }
	   miFileTrend.setVisible(chartingEnabled);
	   miFileExit.setText(Messages.getString("MlmFrame.miFileExit.text"));
	   menuFile.add( miFileExit );

	   menuSettings = new JMenu();
	   menuSettings.setMnemonic( KeyEvent.VK_S );
	   menuSettings.setText(Messages.getString("MlmFrame.menuSettings.text"));
	   menuBar.add( menuSettings );
	   
	   // Auto sync and basic sync are shown only to users who pass the maintenance access check.
	   cbmiSettingsAutosyncMenuItem = new JCheckBoxMenuItem(Messages.getString("MlmFrame.cbmiSettingsAutosyncMenuItem.text"));
	   menuSettings.add(cbmiSettingsAutosyncMenuItem);
	   cbmiSettingsAutosyncMenuItem.addActionListener(new ActionListener() {
		   public void actionPerformed( ActionEvent e )
		      {
		   		cbmiSettingsAutosync_actionPerformed(e);
		      }
	   });
	   
	   cbmiSettingsBasicsyncMenuItem = new JCheckBoxMenuItem(Messages.getString("MlmFrame.cbmiSettingsBasicsyncMenuItem.text"));
	   menuSettings.add(cbmiSettingsBasicsyncMenuItem);
	   cbmiSettingsBasicsyncMenuItem.addActionListener(new ActionListener() {
		   public void actionPerformed( ActionEvent e )
		      {
		   		cbmiSettingsBasicSync_actionPerformed(e);
		      }
	   });
	   
	   
	   	   
	   cbmiSettingsGridMenuItem = new JCheckBoxMenuItem(Messages.getString("MlmFrame.cbmiSettingsGridMenuItem.text"));
	   menuSettings.add(cbmiSettingsGridMenuItem);
	   
	   // Kept in the menu but hidden.
	   cbmiSettingsEnableStartupWindow = new JCheckBoxMenuItem(Messages.getString("MlmFrame.cbmiSettingsEnableStartupWindow.text"));
	   cbmiSettingsEnableStartupWindow.setVisible(false);
	   cbmiSettingsEnableStartupWindow.addActionListener(new ActionListener() {
	   	public void actionPerformed(ActionEvent e) {
	   		cbmiSettingsEnableStartupWindowActionPerformed(e);
	   	}
	   });
	   
	   
	   menuSettings.add(cbmiSettingsEnableStartupWindow);
	cbmiSettingsGridMenuItem.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e) {
			cbmiSettingsShowGrid_actionPerformed(e);
		}
	});
	cbmiSettingEnableFahrenheit = new JCheckBoxMenuItem(Messages.getString("MlmFrame.cbmiSettingEnableFahrenheit.text"));
	cbmiSettingEnableFahrenheit.addActionListener(new ActionListener() {
	    
		public void actionPerformed( ActionEvent e )
	      {
	   		cbmiSettingEnableFahrenheitActionPerformed(e);
	      }
	});
	
	menuSettings.add(cbmiSettingEnableFahrenheit);
	
	cbmiSettingsAdvancedEnableVerifyAutoPopup = new JCheckBoxMenuItem(Messages.getString("MlmFrame.cbmiSettingsAdvancedEnableVerifyAutoPopup.text"));
	menuSettings.add(cbmiSettingsAdvancedEnableVerifyAutoPopup);
	cbmiSettingsAdvancedEnableVerifyAutoPopup.addActionListener(new ActionListener() {
		
		public void actionPerformed( ActionEvent e )
	      {
	   		cbmiSettingsAdvancedEnableVerifyAutoPopupActionPerformed(e);
	      }
	});
	cbmiSettingsAdvancedEnableVerifyAutoPopup.setSelected(getWorkspace().isVerifyAutoPopupEnabled);
	
	// Background ping submenu; shown only with the project view.
	miSettingsNetworkDiagnosticsPing = new JMenu("Network Diagnostics (Background Ping)");
	menuSettings.add(miSettingsNetworkDiagnosticsPing);
	
	cbmiSettingsNetworkDiagnosticPingEnable = new JCheckBoxMenuItem("Enable");
	cbmiSettingsNetworkDiagnosticPingEnable.setSelected(getWorkspace().isNetworkProblemPingEnabled);
	miSettingsNetworkDiagnosticsPing.add(cbmiSettingsNetworkDiagnosticPingEnable);
	cbmiSettingsNetworkDiagnosticPingEnable.addActionListener(new ActionListener() {
		
		public void actionPerformed( ActionEvent e )
	    {
	   		cbmiSettingsNetworkDianosticsPingEnableActionPerformed(e);
	    }
	});
	
	miSettingsNetworkDiagnosticPingReset = new JMenuItem("Reset");
	miSettingsNetworkDiagnosticPingReset.addActionListener(new ActionListener() {
		public void actionPerformed( ActionEvent e )
	    {
	   		cbmiSettingsNetworkDianosticsPingResetActionPerformed(e);
	    }
	});
	miSettingsNetworkDiagnosticsPing.add(miSettingsNetworkDiagnosticPingReset);
	
	miSettingAdvancedPropertiesMenu = new JMenu();
	miSettingAdvancedPropertiesMenu.setMnemonic( KeyEvent.VK_A );	// check after adding new accelerators!!!!!!!!!!
	
	
	
	
	miSettingAdvancedPropertiesMenu.setText(Messages.getString("MlmFrame.miSettingAdvancedPropertiesMenu.text")); //$NON-NLS-1$
	menuSettings.add(miSettingAdvancedPropertiesMenu);
	
	// Diffuser setup toggle; its handler also enables or disables Set Diffuser Type.
	cbmiSettingsAdvancedSetupDiff = new JCheckBoxMenuItem();
	miSettingAdvancedPropertiesMenu.add( cbmiSettingsAdvancedSetupDiff );
	
	cbmiSettingsAdvancedSetupDiff.addActionListener(new ActionListener() {
		
		public void actionPerformed( ActionEvent e )
	      {
	   		cbmiSettingsAdvancedDiffuserTypeSetup_actionPerformed(e);
	      }
	});
	cbmiSettingsAdvancedSetupDiff.setText(Messages.getString("MlmFrame.cbmiSettingsAdvancedSetupDiff.text")); //$NON-NLS-1$
	
	
	cbmiSettingsAdvancedShowMF_OC = new JCheckBoxMenuItem();
	miSettingAdvancedPropertiesMenu.add(cbmiSettingsAdvancedShowMF_OC);
	cbmiSettingsAdvancedShowMF_OC.addActionListener(new ActionListener() {
		
		public void actionPerformed( ActionEvent e )
		{
	   		cbmiSettingsAdvancedShowMF_OC_ActionPerformed(e);
		}
	});
	cbmiSettingsAdvancedShowMF_OC.setText(Messages.getString("MlmFrame.cbmiSettingsAdvancedShowMF_OC.text")); //$NON-NLS-1$
	
	
	cbmiSettingsAdvancedShowDisabledSense = new JCheckBoxMenuItem();
	miSettingAdvancedPropertiesMenu.add(cbmiSettingsAdvancedShowDisabledSense);
	cbmiSettingsAdvancedShowDisabledSense.addActionListener(new ActionListener() {
		
		public void actionPerformed( ActionEvent e )
		{
	   		cbmiSettingsAdvancedShowDisabledSense_ActionPerformed(e);
		}
	});
	cbmiSettingsAdvancedShowDisabledSense.setText(Messages.getString("MlmFrame.cbmiSettingsAdvancedShowDisabledSense.text")); //$NON-NLS-1$
	
	// Hidden item; its handler only updates the workspace flag.
	cbmiSettingsAdvancedUseHttpQueries = new JCheckBoxMenuItem(Messages.getString("MlmFrame.cbmiSettingsAdvancedUseHttpQueries.text"));
	cbmiSettingsAdvancedUseHttpQueries.setVisible(false);
	cbmiSettingsAdvancedUseHttpQueries.addActionListener(new ActionListener() {
		
		public void actionPerformed( ActionEvent e )
	      {
	   		cbmiSettingsAdvancedUseHttpQueriesActionPerformed(e);
	      }
	});
	miSettingAdvancedPropertiesMenu.add(cbmiSettingsAdvancedUseHttpQueries);
	
	
	miSettingsAdvancedConfigureVisibleSdos= new JMenuItem(Messages.getString("MlmFrame.miSettingsAdvancedConfigureVisibleSdos.text")); //$NON-NLS-1$
	miSettingsAdvancedConfigureVisibleSdos.addActionListener(new ActionListener() {
		public void actionPerformed( ActionEvent e )
	      {
	   		miSettingsAdvancedConfigureVisibleSdosActionPerformed(e);
	      }
	});
	miSettingAdvancedPropertiesMenu.add(miSettingsAdvancedConfigureVisibleSdos);
	
	// Ctrl+Shift+D opens the supported diffuser types dialog, the same dialog that the factory
	// tester's empty-tests message points to.
	miSettingsAdvancedConfigureSupportedDiffuserTypes = new JMenuItem(Messages.getString("MlmFrame.19")); //$NON-NLS-1$
	miSettingsAdvancedConfigureSupportedDiffuserTypes .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	miSettingsAdvancedConfigureSupportedDiffuserTypes.addActionListener(new ActionListener() {
		public void actionPerformed( ActionEvent e )
	      {
	   		miSettingsAdvancedConfigureSupportedDiffuserTypesActionPerformed(e);
	      }
	});
	miSettingAdvancedPropertiesMenu.add(miSettingsAdvancedConfigureSupportedDiffuserTypes);
	
	miSettingsEditDiffuserTypes = new JMenuItem("Edit Diffuser Types");
	miSettingsEditDiffuserTypes.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	miSettingsEditDiffuserTypes.addActionListener(new ActionListener() {
		public void actionPerformed( ActionEvent e )
	      {
			miSettingsEditDiffuserTypesActionPerformed(e);
	      }
	});
	miSettingAdvancedPropertiesMenu.add(miSettingsEditDiffuserTypes);
	
	miSettingsAdvancedConfigureWorkspaceComfortTempControlOptions = new JMenuItem(Messages.getString("MlmFrame.miSettingsAdvancedConfigureWorkspaceComfortTempControlOptions.text"));
	miSettingsAdvancedConfigureWorkspaceComfortTempControlOptions.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	
	miSettingsAdvancedConfigureProjectComfortTempControlOptions = new JMenuItem("Configure Comfort Temperature Control Options for Current Project");
	miSettingsAdvancedConfigureProjectComfortTempControlOptions.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	miSettingsAdvancedConfigureProjectComfortTempControlOptions.addActionListener(new ActionListener() {
		public void actionPerformed( ActionEvent e )
	      {
			miSettingsAdvancedConfigureComfortTempControlOptionsForProjectActionPerformed(e);
	      }
	});
	miSettingsAdvancedConfigureWorkspaceComfortTempControlOptions.addActionListener(new ActionListener() {
		public void actionPerformed( ActionEvent e )
	      {
			miSettingsAdvancedConfigureComfortTempControlOptionsForApplicationActionPerformed(e);
	      }
	});
	miSettingAdvancedPropertiesMenu.add(miSettingsAdvancedConfigureProjectComfortTempControlOptions);
	miSettingAdvancedPropertiesMenu.add(miSettingsAdvancedConfigureWorkspaceComfortTempControlOptions);
	
	miSettingsAdvancedSetApplicationPrimaryControlSystem = new JMenuItem(Messages.getString("MlmFrame.miSettingsAdvancedSetApplicationPrimaryControlSystem.text"));
	miSettingsAdvancedSetApplicationPrimaryControlSystem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	miSettingsAdvancedSetApplicationPrimaryControlSystem.addActionListener(new ActionListener() {
		public void actionPerformed( ActionEvent e )
	      {
			miSettingsAdvancedSetPrimaryControlSystemForApplicationActionPerformed(e);
	      }
	});
	miSettingsAdvancedSetProjectPrimaryControlSystem = new JMenuItem("Set Primary Control System for Current Project");
	miSettingsAdvancedSetProjectPrimaryControlSystem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	miSettingsAdvancedSetProjectPrimaryControlSystem.addActionListener(new ActionListener() {
		public void actionPerformed( ActionEvent e )
	      {
			miSettingsAdvancedSetPrimaryControlSystemForProjectActionPerformed(e);
	      }
	});
	// The project-level comfort options and primary control system items stay hidden; only the
	// application-wide items are shown, and the project handlers work on project.properties.
	miSettingsAdvancedConfigureProjectComfortTempControlOptions.setVisible(false);
	miSettingsAdvancedSetProjectPrimaryControlSystem.setVisible(false);
	
	miSettingAdvancedPropertiesMenu.add(miSettingsAdvancedSetProjectPrimaryControlSystem);
	miSettingAdvancedPropertiesMenu.add(miSettingsAdvancedSetApplicationPrimaryControlSystem);
	
	// Opens the test designer; enabled only with advanced properties.
	miSettingsAdvancedConfigureTest = new JMenuItem(Messages.getString("MlmFrame.miSettingsAdvancedFactoryTest.text"));
	miSettingsAdvancedConfigureTest.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	miSettingsAdvancedConfigureTest.addActionListener(new ActionListener() {
		public void actionPerformed( ActionEvent e )
	      {
			miSettingsAdvancedConfigureTestActionPerformed(e);
	      }
	});
	miSettingAdvancedPropertiesMenu.add(miSettingsAdvancedConfigureTest);
	
	separator_1 = new JSeparator();
	miSettingAdvancedPropertiesMenu.add(separator_1);

	// Switching docking mode needs a confirmed restart, handled in
	// cbmiSettingsAdvancedDockingAdvancedActionPerformed.
	cbmiSettingsAdvancedDockingAdvanced = new JCheckBoxMenuItem(Messages.getString("MlmFrame.cbmiSettingsAdvancedDockingAdvanced.text"));
	cbmiSettingsAdvancedDockingAdvanced.addActionListener(new ActionListener() {
		public void actionPerformed( ActionEvent e )
	      {
			cbmiSettingsAdvancedDockingAdvancedActionPerformed(e);
	      }
	});

	cbmiSettingsAdvancedEnableDebugLog = new JCheckBoxMenuItem(Messages.getString("MlmFrame.cbmiSettingsAdvancedEnableDebugLog.text")); //$NON-NLS-1$
	cbmiSettingsAdvancedEnableDebugLog.addActionListener(new ActionListener() {
		public void actionPerformed( ActionEvent e )
	      {
			cbmiSettingsAdvancedEnableDebugLogActionPerformed(e);
	      }
	});
	cbmiSettingsAdvancedEnableDebugLog.setSelected(getWorkspace().isShowDebugLogEnabled);
	miSettingAdvancedPropertiesMenu.add(cbmiSettingsAdvancedEnableDebugLog);
	
	cbmiSettingsAdvancedDockingAdvanced.setToolTipText(Messages.getString("MlmFrame.cbmiSettingsAdvancedDockingAdvanced.toolTipText"));
	miSettingAdvancedPropertiesMenu.add(cbmiSettingsAdvancedDockingAdvanced);
	
	// Decides whether showFirmwareUpdatingWizard acts on FirmwareUpdatingToBeDone events.
	cbmiSettingsAdvancedEnableAutoFirmUpdating = new JCheckBoxMenuItem(Messages.getString("MlmFrame.cbmiSettingsAdvancedEnableAutoFirmUpdating.text")); //$NON-NLS-1$
	cbmiSettingsAdvancedEnableAutoFirmUpdating.addActionListener(new ActionListener() {
		public void actionPerformed( ActionEvent e )
	      {
			cbmiSettingsAdvancedEnableAutoFirmUpdatingActionPerformed(e);
	      }
	});
	miSettingAdvancedPropertiesMenu.add(cbmiSettingsAdvancedEnableAutoFirmUpdating);
	
	// Edits the Other settings object; cancel restores a clone taken before editing.
	miSettingsMoreProperties = new JMenuItem(Messages.getString("MlmFrame.miSettingsMoreProperties.text"));
	miSettingsMoreProperties.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			miSettingsMorePropertiesActionPerformed(e);
		}
	});
	menuSettings.add(miSettingsMoreProperties);
	
	menuWindow = new JMenu();
	menuWindow.setMnemonic( KeyEvent.VK_W );
	menuWindow.setText(Messages.getString("MlmFrame.148"));

	// Ctrl+1 opens a terminal window for the live controller address; createViewMenu adds the item
	// to the View menu.
	miViewOpenNewTerminal = new JMenuItem();
	miViewOpenNewTerminal.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, KeyEvent.CTRL_MASK));
	miViewOpenNewTerminal.setMnemonic( KeyEvent.VK_T );
	miViewOpenNewTerminal.addActionListener(new ActionListener()
	{
		      public void actionPerformed( ActionEvent e )
		      {
		    	  terminalMenuItem_ActionPerformed(e);
		      }
	   });
	miViewOpenNewTerminal.setText(Messages.getString("MlmFrame.149"));
	
	
	// Ctrl+2 toggles the project view; disabled in docking mode.
	cbmiViewShowProjectView = new JCheckBoxMenuItem(Messages.getString("MlmFrame.150"));
	cbmiViewShowProjectView.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, KeyEvent.CTRL_MASK));
	cbmiViewShowProjectView.setMnemonic(KeyEvent.VK_P);
	cbmiViewShowProjectView.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			cbmiViewShowProjectViewActionPerformed(e);
		}
	});
	cbmiViewShowProjectView.setToolTipText(Messages.getString("MlmFrame.151"));
	
	// Wizards menu; initMenuItemsEnableAndVisibleState shows only the entries that fit the current
	// primary control mode.
	miWizards = new JMenu(Messages.getString("MlmFrame.miWizards.text"));
	miWizards.setMnemonic(KeyEvent.VK_W);
	menuBar.add(miWizards);
	
	miWizardsOccupancy = new JMenuItem(Messages.getString("MlmFrame.miWizardsOccupancy.text"));
	miWizardsOccupancy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	miWizardsOccupancy.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			miWizardsOccupancyActionPerformed(e);
		}
	});
	miWizards.add(miWizardsOccupancy);
	
	miWizardsCO2Comfort = new JMenuItem(Messages.getString("MlmFrame.45"));
	miWizardsCO2Comfort.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,KeyEvent.CTRL_MASK|KeyEvent.SHIFT_MASK));
	miWizardsCO2Comfort.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			miWizardsCO2ComfortActionPerformed(e);
		}
	});
	miWizards.add(miWizardsCO2Comfort);
	
	// Fan coil submenu with Setup and Configure Zones.
	miWizardsFancoil = new JMenu("Fan Coil");
	miWizards.add(miWizardsFancoil);
	
	miWizardsFancoilConfigureZones = new JMenuItem("Configure Zones");
	miWizardsFancoilConfigureZones.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	miWizardsFancoilConfigureZones.addActionListener(new ActionListener() {
		
		public void actionPerformed(ActionEvent e) {
			miWizardsFancoilConfigureZonesActionPerformed(e);
		}
	});
	miWizardsFancoilSetup = new JMenuItem("Setup");
	miWizardsFancoilSetup.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	miWizardsFancoilSetup.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			miWizardsFancoilSetupActionPerformed(e);
		}
	});
	miWizardsFancoil.add(miWizardsFancoilSetup);
	miWizardsFancoil.add(miWizardsFancoilConfigureZones);
	
	// Uses the same label key as the CO2 comfort item; in each of the three control modes handled
	// by initMenuItemsEnableAndVisibleState at most one of the two is visible.
	miWizardsCO2VentilationCO2 = new JMenuItem(Messages.getString("MlmFrame.45"));
	miWizardsCO2VentilationCO2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	miWizardsCO2VentilationCO2.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			miWizardsCO2VentCO2ActionPerformed(e);
		}
	});
	miWizards.add(miWizardsCO2VentilationCO2);

	
	miWizardsFlow = new JMenuItem(Messages.getString("MlmFrame.miWizardsFlow.text")); //$NON-NLS-1$
	miWizardsFlow.addActionListener(new ActionListener() {
		public void actionPerformed( ActionEvent e )
	      {
			miWizardsFlowActionPerformed(e);
	      }
	});
	miWizardsFlow.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
	miWizards.add(miWizardsFlow);
	
	// Wireless submenu; each item needs a received routing table and passing RF checks before it
	// opens anything.
	miWizardsWireless = new JMenu("Wireless");
	
	miWizards.add(miWizardsWireless);
		
	miWizardWirelessLinkED = new JMenuItem("Link End Device");
	miWizardWirelessLinkED.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		miWizardWirelessLinkEdActionPerfomed(e);
		}
	});
	miWizardsWireless.add(miWizardWirelessLinkED);
	
	miWizardsWirelessRFNetworkStatus = new JMenuItem("RF Network Status");
	miWizardsWirelessRFNetworkStatus.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			miWizardsWirelessRfNetworkStatusActionPerfomed(e);
		}
	});
	
	
	miWizardWirelessRefresh = new JMenuItem("Refresh Network (In Order To Remove ED)");
	miWizardWirelessRefresh.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			miWizardWirelessRefreshActionPerfomed(e);
		}
	});
	miWizardsWireless.add(miWizardWirelessRefresh);
		miWizardsWireless.add(miWizardsWirelessRFNetworkStatus);
	
	// GRADA flow submenu with the supply and exhaust group items, shown only in air flow
	// ventilation mode.
	miWizardsFlowGrada = new JMenu(Messages.getString("MlmFrame.21"));
	
	miWizards.add(miWizardsFlowGrada);
	
	miWizardsFlowGradaConfigureSupply = new JMenuItem(Messages.getString("MlmFrame.29"));
	miWizardsFlowGradaConfigureSupply.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			miWizardsFlowGradaConfigureSupplyActionPerformed(e);
		}
	});

	miWizardsFlowGrada.add(miWizardsFlowGradaConfigureSupply);
	
	miWizardsFlowGradaConfigureExhaust = new JMenuItem(Messages.getString("MlmFrame.30"));
	miWizardsFlowGradaConfigureExhaust.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			miWizardsFlowGradaConfigureExhaustActionPerformed(e);
		}
	});
	miWizardsFlowGrada.add(miWizardsFlowGradaConfigureExhaust);
	
	   menuHelp = new JMenu();
	   // Context help id for the Help menu.
	   CSH.setHelpIDString( menuHelp, "mlmHelp_start_gettingstarted_htm" );		//TODO update menu help on creation.
	   menuHelp.setMnemonic( KeyEvent.VK_H );
	   menuHelp.setText(Messages.getString("MlmFrame.menuHelp.text"));
	   menuBar.add( menuHelp );
	   
	   miHelpLaunchHelp = new JMenuItem(Messages.getString("MlmFrame.miHelpLaunchHelp.text")); 
	   // F1 opens the help without a modifier key.
	   miHelpLaunchHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
	   miHelpLaunchHelp.setMnemonic( KeyEvent.VK_H );
	   miHelpLaunchHelp.addActionListener(new ActionListener()
	   {
		      public void actionPerformed( ActionEvent e )
		      {
				miHelpLaunch_actionPerformed( e );
		      }
	   });
	   menuHelp.add( miHelpLaunchHelp );

	   miHelpSaveLog = new JMenuItem();
	   miHelpSaveLog.setMnemonic( KeyEvent.VK_S );
	   miHelpSaveLog.addActionListener(new ActionListener()
	   {
		   public void actionPerformed(ActionEvent e)
		   {
			   miHelpSaveLogFile_ActionPerformed( e );
		   }
	   });
	   miHelpSaveLog.setText(Messages.getString("MlmFrame.miHelpSaveLog.text"));
	   menuHelp.add( miHelpSaveLog );

	   miHelpAbout = new JMenuItem();
	   miHelpAbout.setMnemonic( KeyEvent.VK_A );
	   miHelpAbout.addActionListener(new ActionListener()
	   {
		      public void actionPerformed( ActionEvent e )
		      {
					miHelpAbout_actionPerformed( e );
		      }
	   });
	   miHelpAbout.setText(Messages.getString("MlmFrame.miHelpAbout.text"));
	   menuHelp.add( miHelpAbout );

	   // Hidden configuration versions item.
	   miHelpConfigVersions = new JMenuItem();
	   miHelpConfigVersions.addActionListener(new ActionListener() {
		   public void actionPerformed(ActionEvent e) {
			   miHelpConfigVersionsActionPerformed(e);
		   }
	   });
	   miHelpConfigVersions.setText("Configuration Versions");
	   miHelpConfigVersions.setMnemonic(KeyEvent.VK_C);
	   miHelpConfigVersions.setVisible(false);
	   menuHelp.add(miHelpConfigVersions);
	   
	   miTest = new JMenuItem();
	   miTest.addActionListener(new ActionListener() {
		   public void actionPerformed(ActionEvent e) {
			   miTestActionPerformed(e);
		   }
	   });
	   miTest.setText(Messages.getString("MlmFrame.160"));
	   miTest.setMnemonic(KeyEvent.VK_A);
	   
	   // Applies the state that depends on access level and mode now that all items exist.
	   initMenuItemsEnableAndVisibleState();
	}

	/**
	 * Recomputes enabled and visible state of the menu items from access level, project view mode,
	 * advanced properties, control mode and the live connection; called at startup, after logon
	 * and on settings, project view, live network and routing table changes.
	 */
	private void initMenuItemsEnableAndVisibleState() {

		// The access checks with arguments 3 and 5 drive the maintenance and commissioning flags
		// used below.
		boolean isMaintenanceUserAllowed = getWorkspace().accessControl.isUserActionAllowed(3);
		boolean isCommissioningUserAllowed = getWorkspace().accessControl.isUserActionAllowed(5);
		
		// apply user mode
		miFileNewProject.setVisible(isMaintenanceUserAllowed);
		miFileUpdateNodeFirmware.setVisible(isMaintenanceUserAllowed);
		miFileUpdateMcuFirmware.setVisible(isMaintenanceUserAllowed);
		miFileRecentProjects.setVisible(isMaintenanceUserAllowed);
		miSettingAdvancedPropertiesMenu.setEnabled(isMaintenanceUserAllowed);

		// Connect belongs to the mode without project view; the project items need the project
		// view.
		miFileConnect.setEnabled(getWorkspace().isShowProjectViewEnabled == false);

		miFileNewProject.setEnabled(getWorkspace().isShowProjectViewEnabled);
		miFileOpenProject.setEnabled(getWorkspace().isShowProjectViewEnabled);
		miFileSaveProjectAs.setEnabled(getWorkspace().isShowProjectViewEnabled);

		miFileRecentProjects.setEnabled(getWorkspace().isShowProjectViewEnabled);
		
		// No project counts as not a snapshot, so Snapshot stays enabled.
		boolean is_snapshot = getWorkspace().project != null && getWorkspace().project.isSnapShot();
		miFileSnapshot.setEnabled(!is_snapshot);
		
		miFileStartLhaTester.setVisible(getWorkspace().isInLhaTestMode());

		miFileTrend.setEnabled(getWorkspace().isShowProjectViewEnabled);
		
		cbmiSettingsAdvancedSetupDiff.setEnabled(getWorkspace().getIsAdvancedPropertiesEnabled());
		cbmiSettingsAdvancedUseHttpQueries.setEnabled(getWorkspace().getIsAdvancedPropertiesEnabled());
		miSettingsAdvancedConfigureTest.setEnabled(getWorkspace().getIsAdvancedPropertiesEnabled());

		// The if/else that follows decides the final state: Set Diffuser Type is enabled only when
		// advanced properties and diffuser setup are both on.
		if(Workspace.workspace.ixsDiffSetupEnabled())
			miFileSetDiffuserType.setEnabled(isMaintenanceUserAllowed);
		
		if(getWorkspace().getIsAdvancedPropertiesEnabled() && Workspace.workspace.ixsDiffSetupEnabled())
			miFileSetDiffuserType.setEnabled(true);
		else
			miFileSetDiffuserType.setEnabled(false);
		
		cbmiSettingsAdvancedEnableDebugLog.setEnabled(getWorkspace().getIsAdvancedPropertiesEnabled());
		cbmiSettingsAutosyncMenuItem.setVisible(isMaintenanceUserAllowed);
		cbmiSettingsAutosyncMenuItem.setSelected(Workspace.workspace.getIsAutoSyncEnabled());
		cbmiSettingsBasicsyncMenuItem.setVisible(isMaintenanceUserAllowed);
		cbmiSettingsBasicsyncMenuItem.setSelected(Workspace.workspace.isBasicSyncEnabled);
		cbmiSettingsGridMenuItem.setSelected(Workspace.workspace.isGridEnabled);
		cbmiSettingsEnableStartupWindow.setSelected(Workspace.workspace.isStartupDialogEnabled);

		miSettingsNetworkDiagnosticsPing.setVisible(Workspace.workspace.isShowProjectViewEnabled == true);

		cbmiSettingsAdvancedSetupDiff.setSelected(Workspace.workspace.ixsDiffSetupEnabled());
		cbmiSettingsAdvancedShowMF_OC.setSelected(getWorkspace().isShowMfOcEnabled);
		cbmiSettingsAdvancedShowDisabledSense.setSelected(Workspace.workspace.isShowDisabledSensorEnabled);
		
		cbmiSettingsAdvancedUseHttpQueries.setSelected(getWorkspace().isUseHttpQueriesEnable);
		
		// without a project the project comfort options stay enabled
		boolean is_temperature_control_option_enabled = true; 
		if(getWorkspace().project != null)
			is_temperature_control_option_enabled = getWorkspace().project.properties.ixsComfortTemperatureEnable();
		
		miSettingsAdvancedConfigureProjectComfortTempControlOptions.setEnabled(is_temperature_control_option_enabled);
		miSettingsAdvancedConfigureWorkspaceComfortTempControlOptions.setEnabled(getWorkspace().ixsComfortTemperatureEnable());
		// Hidden in air flow ventilation mode.
		miSettingsAdvancedConfigureWorkspaceComfortTempControlOptions.setVisible(!getWorkspace().ixsVentilationAirFlowEnabled());

		miSettingsAdvancedSetProjectPrimaryControlSystem.setEnabled(getWorkspace().getIsAdvancedPropertiesEnabled());
		miSettingsAdvancedSetApplicationPrimaryControlSystem.setEnabled(getWorkspace().getIsAdvancedPropertiesEnabled());
		
		cbmiSettingsAdvancedDockingAdvanced.setSelected(Workspace.workspace.isAdvancedDockingEnable);
		cbmiViewShowProjectView.setSelected(Workspace.workspace.isShowProjectViewEnabled);
		// In docking mode the project view is always on and cannot be toggled.
		cbmiViewShowProjectView.setEnabled(getWorkspace().isAdvancedDockingEnable == false);

		// Fahrenheit follows the user's explicit choice once one was made, otherwise the locale;
		// e.g. an imperial locale ticks it.
		if (getWorkspace().isUserHasSelectedLocale)
			cbmiSettingEnableFahrenheit.setSelected(getWorkspace().ixsDisplayFahrenheit());
		else {
			boolean isImperialLocal = UnitLocale.isImperialLocale();
			cbmiSettingEnableFahrenheit.setSelected(isImperialLocal);
		}
		// Pushes the chosen case into the Temperature conversion so temperatures show in the
		// selected unit.
		setTempUnitScalerFromCbmiSettinsEnFah();

		cbmiSettingsAdvancedEnableAutoFirmUpdating
				.setSelected(getWorkspace().autoFirmwareUpdateInfo.enabled);
		
		// The config file update is offered only to maintenance users in comfort temperature mode.
		miFileUpdateConfigFile.setVisible(isMaintenanceUserAllowed && getWorkspace().ixsComfortTemperatureEnable());

		miFileUpdateMcuFlowCoef.setVisible(isMaintenanceUserAllowed && !DiffuserNode.ixsVentilationAirFlowEnabled());
		
		// Wizards need either of the two access levels.
		boolean any_user_allowed = isMaintenanceUserAllowed || isCommissioningUserAllowed;
		
		miWizardsOccupancy
				.setEnabled(any_user_allowed && DiffuserNode.ixsComfortTemperatureEnable());
		miWizardsCO2Comfort
				.setEnabled(any_user_allowed && DiffuserNode.ixsComfortTemperatureEnable());
		miWizardsFancoil
				.setEnabled(any_user_allowed && DiffuserNode.ixsComfortTemperatureEnable());
		miWizardsCO2VentilationCO2
				.setEnabled(any_user_allowed && DiffuserNode.ixsVentilationCo2Enabled());
		miWizardsFlow.setEnabled(any_user_allowed);
		miWizardsFlowGrada
				.setEnabled(any_user_allowed && DiffuserNode.ixsVentilationAirFlowEnabled());
		miWizardsWireless
				.setEnabled(any_user_allowed && DiffuserNode.ixsComfortTemperatureEnable());


		// Modes are tested in the order air flow, CO2, comfort temperature; when none applies the
		// wizard items keep their previous visibility.
		if (DiffuserNode.ixsVentilationAirFlowEnabled()) {
			miWizards.setVisible(true);
			miWizardsWireless.setVisible(false);
			miWizardsOccupancy.setVisible(false);
			miWizardsFlowGrada.setVisible(true);
			miWizardsFancoil.setVisible(false);
			miWizardsCO2Comfort.setVisible(false);
			miWizardsCO2VentilationCO2.setVisible(false);
		} else if (DiffuserNode.ixsVentilationCo2Enabled()) {
			miWizards.setVisible(true);
			miWizardsWireless.setVisible(false);
			miWizardsOccupancy.setVisible(false);
			miWizardsFlowGrada.setVisible(false);
			miWizardsFancoil.setVisible(false);
			miWizardsCO2Comfort.setVisible(false);
			miWizardsCO2VentilationCO2.setVisible(true);

		} else if (DiffuserNode.ixsComfortTemperatureEnable()) {
			miWizards.setVisible(true);
			miWizardsWireless.setVisible(true);
			miWizardsOccupancy.setVisible(true);
			miWizardsFlowGrada.setVisible(false);
			miWizardsFancoil.setVisible(true);
			miWizardsCO2Comfort.setVisible(true);
			miWizardsCO2VentilationCO2.setVisible(false);
		}

		// adding features needs a live, non-USB connection with a received routing table
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		if(mc != null && mc.state.routingTableReceived && !mc.getAddress().isUsbBoxConnection()) {
			miFileAddFeatures.setEnabled(true);
		}
		else {
			miFileAddFeatures.setEnabled(false);
		}
		}

    /**
     * The File menu handlers below delegate to the workspace, which owns connection, project and
     * export logic.
     */
    protected void miFileConnect_actionPerformed(ActionEvent arg0) {
		getWorkspace().sextShowConnectDialog();
	}

    protected void miFileNewProjectActionPerformed(ActionEvent e) {
		getWorkspace().sextCreateNewProject();
	}

    protected void miFileExportSetup_actionPerformed(ActionEvent arg0) {
		getWorkspace().sextExportNodeList();
	}

    protected void miFileExportVerify_actionPerformed(ActionEvent arg0) {
		getWorkspace().sextExportVerify();
	}

	/**
	 * BACnet export needs a live controller; without one an information message is shown through
	 * the workspace.
	 */
	protected void miFileExportBACNetList_actionPerformed(ActionEvent arg0) {
		MasterController gw = getWorkspace().gextCurrentLiveOpenMasterController();
		if(gw != null)
			doExportBACNetList(gw);
		else
			getWorkspace().sextShowMessageDialog(Messages.getString("MlmFrame.161"), Messages.getString("MlmFrame.162"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Text BACnet export: loops until a file is written or the chooser is cancelled, and declining
	 * to overwrite an existing file reopens the chooser.
	 */
	public void doExportBACNetListToTextFile(MasterController gw) {
		boolean hasNotSaved = true;
		while (hasNotSaved) {
			String defaultFullFileFileName = Program.gextZipedLogFileDirectory();
			JFileChooser fc = new JFileChooser(defaultFullFileFileName);
			FileNameExtensionFilter extFilter = new FileNameExtensionFilter(".txt", "txt");

			fc.setFileFilter(extFilter);
			fc.addChoosableFileFilter(extFilter);

			int returnVal = fc.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();

				// The .txt extension is applied through the workspace before the existence check,
				// so the check sees the final name.
				file = getWorkspace().addExtension(file, ".txt");

				if (file.exists()) {
					int result = JOptionPane.showConfirmDialog(this,
							"File already exist.  Are you sure you would like to overwrite it?", "File Overwrite",
							JOptionPane.YES_NO_OPTION);
					switch (result) {
					case JOptionPane.YES_OPTION:
						// Deleted first because fillBACNetData opens the file in append mode.
						file.delete();
						break;
					default:
						continue;
					}
				}
				fillBACNetData(file, gw);
				hasNotSaved = false;
			} else {
				return;
			}
		}
	}

	/**
	 * Spreadsheet BACnet export: asks which data to include, then loops on the save chooser until
	 * fillBACNetDataFromMCU reports success; declining an overwrite ends the export.
	 */
	public void doExportBACNetList(MasterController gw) {

		// Inactive zones start unticked, so they are excluded; values start ticked.
		JCheckBox inactiveZonesBox = new JCheckBox("Inactive Zones");
		JCheckBox valuesBox = new JCheckBox("Values");
		valuesBox.setSelected(true);
		Object[] params = { "Select data to include:", inactiveZonesBox, valuesBox };

		int result = JOptionPane.showConfirmDialog(this, params, "BACnet Export Options",
				JOptionPane.OK_CANCEL_OPTION);

		if (result != JOptionPane.OK_OPTION) {
			return;
		}

		boolean hasNotSaved = true;
		while (hasNotSaved) {
			String defaultFullFileFileName = Program.gextZipedLogFileDirectory();
			JFileChooser fc = new JFileChooser(defaultFullFileFileName);
			FileNameExtensionFilter extFilter = new FileNameExtensionFilter(".xls", "xls");
			fc.setFileFilter(extFilter);
			fc.addChoosableFileFilter(extFilter);
			int returnVal = fc.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				file = getWorkspace().addExtension(file, ".xls");

				if (file.exists()) {
					int result1 = JOptionPane.showConfirmDialog(this,
							"File already exist.  Are you sure you would like to overwrite it?", "File Overwrite",
							JOptionPane.YES_NO_OPTION);
					switch (result1) {
					case JOptionPane.YES_OPTION:
						file.delete();
						break;
					default:
						return;
					}
				}
				// A failed save reopens the chooser, so another name or location can be tried.
				if (fillBACNetDataFromMCU(file, gw, inactiveZonesBox.isSelected(), valuesBox.isSelected())) {
					hasNotSaved = false;
				}
			} else {
				return;
			}
		}
	}

	/**
	 * Depth-first search of a container tree: disables the first JTextField it meets and returns
	 * true at once; false means no text field was found below c.
	 */
	public boolean disableTF(Container c) {
		Component[] comps = c.getComponents();

		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JTextField) {
				((JTextField) comps[i]).setEnabled(false);
				return true;
			} else if (comps[i] instanceof Container) {
				if (disableTF((Container) comps[i])) {
					return true;
				}
			} else {
				continue;
			}
		}
		return false;
	}

	/**
	 * Exports or imports the flow setpoints of the open section as an .xls file named after the
	 * section, in a directory the user picks; the chosen directory is remembered for next time.
	 */
	private void exportOrImportFlowSetpoints(boolean importMode) {
		MasterController gw = Workspace.workspace.gextCurrentLiveOpenMasterController();
		if(gw != null) {
			Section dataSource = Workspace.workspace.gextCurrentOpenSection();
			if(dataSource != null) {
				Program.gextZipedLogFileDirectory();
				
				// Colons in the section name become underscores, e.g. 'Site:Floor1' gives
				// 'Site_Floor1.xls'.
				String fullName = dataSource.getFullName().replace(":", "_") + ".xls";
				
				JFileChooser fc = new JFileChooser(new File(Workspace.workspace.gextLastExportFlowBrowsedDirectory()));
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	
				int returnVal = fc.showSaveDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File selectedDir = fc.getSelectedFile();
					Workspace.workspace.sextLastExportFlowBrowsedDirectory(selectedDir.getAbsolutePath());
					
					
					String fullFilePath = selectedDir.getAbsolutePath() + LharSystemProperty.getSep() + fullName;		
					File fileZipRestore = new File(fullFilePath);	

					Boolean success;
					if(!importMode) {
						success = XlsFile.exportFlowSetpointsToXlsFile(this, fileZipRestore, gw);
					}
					else {
						success = XlsFile.importFlowSetpointsToXlsFile(this, fileZipRestore, gw);
					}
					
					
					// The failure text is the default and is replaced on success.
					String msg = Messages.getString("MlmFrame.169") + ":\r\n" + selectedDir.getAbsolutePath();
					
					if(success) {
						msg = Messages.getString("MlmFrame.171") + ":\r\n" + selectedDir.getAbsolutePath();
					}
					
					JOptionPane.showMessageDialog(this, msg);
				} 
			}
		}
		else { 
			String msg = Messages.getString("MlmFrame.173") + "\r\n" + Messages.getString("MlmFrame.175");
			Workspace.workspace.sextShowMessageDialog(msg, Messages.getString("MlmFrame.176"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

    protected void miFileOpenProjectActionPerformed(ActionEvent e) {
		getWorkspace().sextOpenProject();
	}

    protected void miFileSaveProjectAsActionPerformed(ActionEvent e) {
		getWorkspace().sextSaveProjectAs(false /* isQuickSave */);
	}

	/**
	 * Saves a snapshot of the live network: flags the open section and all nodes as snapshot,
	 * saves the project, copies the project file to the snapshot name, then strips non-snapshot
	 * controllers and images from the copy.
	 */
	protected void miFileSnapshot_ActionPerformed(ActionEvent e) {
		// Needs at least one master controller in the live network; otherwise a message explains
		// that nothing was saved.
		if(getWorkspace().liveNetwork.getMasterControllers().size() > 0) {
	
			getWorkspace().project.snapshotOfLiveNetwork = getWorkspace().liveNetwork;

			String snapshotFileName = getWorkspace().gextSnapshotFullFileName();

			getWorkspace().gextCurrentOpenSection().isLiveSnapShot = true;
			getWorkspace().project.snapshotOfLiveNetwork.markAllNodesAsBeingSnapShot(true);

			// The project is saved with the snapshot flags set, so the copied file carries them.
			getWorkspace().project.save();

			// copy the saved project and strip everything that is not part of the snapshot
			boolean snapshotSaved = false;
			try {
				LharFile.copyFile(getWorkspace().lastProjectFullFilename, snapshotFileName);

				// The copy is loaded as a project of its own, so stripping it does not touch the
				// open one.
				Project pr = Project.load(snapshotFileName, new Ref(false), new Ref(null));

				pr.removeAllNoneSnapshotSavedMcus();
				pr.removeAllNoneSnapshotImagesFromProjectZip();
				
				pr.save();
				
				pr.close();
				snapshotSaved = true;

			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			
			// These restore steps run even when copying or loading the snapshot threw an
			// IOException. The open project therefore always ends unflagged
			// and re-saved.
			getWorkspace().project.snapshotOfLiveNetwork = null;
			getWorkspace().gextCurrentOpenSection().isLiveSnapShot = false;
			getWorkspace().liveNetwork.markAllNodesAsBeingSnapShot(false);
			getWorkspace().project.save();		
			
			// Reports the failure only after the open project has been restored and saved.
			if (!snapshotSaved) {
				getWorkspace().sextShowMessageDialog("Not able to save the snapshot:\r\n" + snapshotFileName, Messages.getString("MlmFrame.179"), JOptionPane.WARNING_MESSAGE);
				return;
			}
			String msg = Messages.getString("MlmFrame.177")+":\r\n"+ snapshotFileName;
			getWorkspace().sextShowMessageDialog(msg, Messages.getString("MlmFrame.179"), JOptionPane.INFORMATION_MESSAGE);			
			
		}
		else {
			String msg = Messages.getString("MlmFrame.180") + "\r\n" + Messages.getString("MlmFrame.182");
			getWorkspace().sextShowMessageDialog(msg, Messages.getString("MlmFrame.183"), JOptionPane.INFORMATION_MESSAGE);
		}
		
		
	}

	/**
	 * Opens the LHA tester dialog once: it needs LHA test mode, no tester already open and a live
	 * controller; the open flag is set before the dialog and reset here only if opening throws.
	 */
	protected void miFileStartLhaTester_actionPerformed(ActionEvent arg0) {

		if(getWorkspace().isInLhaTestMode() == false)
			return;
		
		if(Workspace.workspace.lhaTesterOpen)
			return;
		
		MasterController gw = getWorkspace().gextCurrentLiveOpenMasterController();
		if(gw != null) {
			
			try {
				// The test object is created lazily and kept on the workspace, so a reopened
				// tester keeps working with it.
				if(getWorkspace().lhaTestObject == null) {
					getWorkspace().lhaTestObject = new LhaTestObject();
				}
				Workspace.workspace.lhaTesterOpen = true;
				
				new Ref(getWorkspace().lhaTestObject);

				LharTesterDialog dlg = new LharTesterDialog(this, getWorkspace().lhaTestObject);
				// The dialog receives workspace events while it is open.
				Workspace.workspace.addWorkspaceListener(dlg);
				dlg.setVisible(true);
			}
			catch(Exception ex) {
				Workspace.workspace.lhaTesterOpen = false;
				JOptionPane.showMessageDialog(this, "Not able to open up the tester.\r\nError: " + ex.getMessage(), "Lha Tester Problem" , JOptionPane.WARNING_MESSAGE);
			}			
		} else {
			showNoActiveConnectionDialog();
		}

	}

    /**
     * Runs the node firmware dialog: it closes any open section and uses its controller address,
     * or else the remembered or a default UDP address; afterwards the address, file and node type
     * chosen in the dialog are remembered.
     */
    protected void miFileUpdateNodeFirmware_actionPerformed(ActionEvent e) {
		
		Workspace.workspace.busyWithFirmwareWizard = true;
		
		Section section = getWorkspace().gextCurrentOpenSection();
		DeviceAddress deviceAddress = getWorkspace().lastSelectedDeviceAddress;
		// Fallback address when nothing was selected before.
		if (deviceAddress == null) deviceAddress = new DeviceAddress (ConnectionType.UDP, "192.168.0.", 5000);
		
		// Only when no section supplied the address is the dialog's address remembered as the new
		// default.
		boolean isLearnSelectionFromSection = true;
		if (section != null) {
			String ip = section.masterControllerAddress.getAddress();
			ConnectionType connectionType = section.masterControllerAddress.connectionType;
			// The open section is closed before the firmware dialog opens.
			getWorkspace().closeSection(getWorkspace().gextCurrentOpenSection(), false);
			deviceAddress = section.masterControllerAddress.clone();
			isLearnSelectionFromSection = false;
		}
		
		String firmwareUpdateFile = getWorkspace().lastNodeFirmwareUpgradeFullFileName;
		
		File selectedFile = null;
		if (!firmwareUpdateFile.equals("")) {
			selectedFile = new File (firmwareUpdateFile);
		}
		
		// All four wizard options are switched on.
		Boolean[] wizard_Options = new Boolean[] {true,true,true,true};
		NodeFirmwareUpdaterDialog nodeFirmwareUpdaterDialog = new NodeFirmwareUpdaterDialog(this);
		nodeFirmwareUpdaterDialog.setMasterControllerAndInit(false, deviceAddress, firmwareUpdateFile, Workspace.workspace.lastSelectedNodeType, wizard_Options);
		
		nodeFirmwareUpdaterDialog.setVisible(true);
		
		if (isLearnSelectionFromSection) {
			Workspace.workspace.lastSelectedDeviceAddress = nodeFirmwareUpdaterDialog.nfu.deviceAddress;			
		}
		Workspace.workspace.lastNodeFirmwareUpgradeFullFileName = nodeFirmwareUpdaterDialog.nfu.firmwareUpdateFile;
    	Workspace.workspace.lastSelectedNodeType = nodeFirmwareUpdaterDialog.nfu.nodeType;
    
		// Without the project view the tool returns to the connect dialog afterwards.
		if (!getWorkspace().isShowProjectViewEnabled) getWorkspace().sextShowConnectDialog();
		
		Workspace.workspace.busyWithFirmwareWizard = false;

	}

    /**
     * Offers newer features in three steps: update the tool's disk description to the bundled one
     * if it is newer, offer a newer config upload to the MCU, then offer a newer flow coefficient
     * file. Custom configurations end it at once, and a missing or USB connection ends it with a
     * warning.
     */
    private void addFeatures() {
		
		if (getWorkspace().isCustomConfigurationsInUse()) return;
		
		
		MasterController liveController = getWorkspace().gextCurrentLiveOpenMasterController();
		if (liveController == null || liveController.getAddress().isUsbBoxConnection()) {
			showNoActiveMCUConnectionDialog();
			return;
		}
		
		
		boolean updateMcuDone = false;

		MlmDataDescription mlmDataDescriptionFromDisk = Workspace.gextDiskMlmDataDescription(false);
		MlmDataDescription appMlmDataDescription = Workspace.gextAppMlmDataDescription();
	    // A missing disk description is fetched before its version is read.
	    if (mlmDataDescriptionFromDisk == null) {
	    	LharFile.copyFileFromUrl("mlmDataDescription.xml", Program.getSettingsDirectory() );
	    	mlmDataDescriptionFromDisk = Workspace.gextDiskMlmDataDescription(false);
	    }
		
		double diskVersion = mlmDataDescriptionFromDisk.gextScaledVersion();
		double appVersion = appMlmDataDescription.gextScaledVersion();
		Double mcuVersion = getWorkspace().gextCurrentConnectionMlmDataDescriptionVersion();

		// e.g. disk 27.0 and bundled 28.0 means the tool's own description can be updated first.
		boolean newUpdatesForApp = (diskVersion < appVersion);

		// When the MCU reports no description version, both prompts are skipped and only the flow
		// coefficient check runs.
		if (mcuVersion != null) {
			if (newUpdatesForApp) {					
				String newFeatureStr 

					= Workspace.buildNewFeaturesString("", diskVersion, appVersion);

				String msg = String.format(""
						+ "<html><h3>%s</h3>%s<br>"
						+ "<p>Would you like to upgrade?</p>"
						+ "<p>Note: <br>"
						+ "Is is recommended that you keep your application up to date.<br>"
						+ "Upgrade does not require updating MCU config.</p>"
						+ "</html>"
						,"New Available Features For Application:"
						,newFeatureStr //new features
						);

				int n = JOptionPane.showConfirmDialog(this,
						msg ,"Add Features To Application", JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE);

				//yes
				if (n == JOptionPane.OK_OPTION) {
					// Synchronised on the active description while it is replaced.
					synchronized (SdoHelper.getMlmDataDescription()) {
						updateToLatestMcuConfigFile(mlmDataDescriptionFromDisk, appMlmDataDescription);
					}
					// Read again from the bundled description after the update, for the MCU
					// comparison below.
					appVersion = Workspace.gextAppMlmDataDescription().gextScaledVersion();
				}
			}


			//check if updates avail for mcu
			if (mcuVersion < appVersion) {

				String newFeatureStr = Workspace.buildNewFeaturesString("", mcuVersion, appVersion);

				String msg = String.format(""
						+ "<html><h3>New Available Features For MCU:</h3>%s<br>"
						+ "<p>Would you like to upgrade?</p>"
						+ "<p>Note: <br>"
						+ "Only update when you require one of these features.  <br>"
						+ "Update requires updating MCU config. <br>"
						+ "After the update remember to make use of Wizards to "
						+ "complete new feature deployment and setup.</p>"
						+ "</html>"
						, newFeatureStr //new features
						);

				int n = JOptionPane.showConfirmDialog(this,
						msg ,"Add Features To MCU", JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE);

				//yes
				if (n == JOptionPane.OK_OPTION) {
					// The version is passed on scaled by 100 as a whole number, e.g. 28.5 becomes
					// '2850', which showMcuConfigFileUpdateDialog divides back to 28.5.
					String mcuConfigVersion = Math.round(mcuVersion * 100) + "";
					updateMcuDone = showMcuConfigFileUpdateDialog(mcuConfigVersion, getWorkspace().gextCurrentConnectingSection(),liveController, false /*realOnly*/);
				}
			}			
			else {
				JOptionPane.showMessageDialog(this, "Already up to date.", "Config File", JOptionPane.INFORMATION_MESSAGE);
			}
		}


		int flowCoefVersionForApp = McuData.getFlowCoefVersionForApp();
		Integer mcuFlowCoefVersion = liveController.mcuFlowCoefVersion;

		// A newer flow coefficient version is offered only when the MCU reports its own version;
		// after a config upload the user is asked to reconnect and run Add Features again instead.
		if ( (mcuFlowCoefVersion != null) && (flowCoefVersionForApp > mcuFlowCoefVersion) ) {
			//ask pop-up
			if (updateMcuDone) {
				JOptionPane.showMessageDialog(this, "New Flow Coef version also available.\r\n" + 
						"Please reconnect and then select \"File/Add Features\" again.", "Flow Coef Also Available", JOptionPane.INFORMATION_MESSAGE);
			}
			else 
			{
				Section section = getWorkspace().gextCurrentOpenSection();
				showFlowCoefUpdateDialog(liveController, mcuFlowCoefVersion + "", flowCoefVersionForApp + "", section, true /*isAutoOpenIfCancel*/, false /*realOnly*/);
			}
		} 
	}

    protected void miFileAddFeatures_actionPerformed(ActionEvent arg0) {
		addFeatures();
	}

    /**
     * Starts the MCU firmware dialog through the delayed-update tick; an open section supplies the
     * address and is closed first only for MSTP connections.
     */
    protected void miFileUpdateMcuFirmware_actionPerformed(ActionEvent e) {
		String ip = "";
		Section nodeSection = null;
		
		Section section = Workspace.workspace.gextCurrentOpenSection();
		DeviceAddress deviceAddress = null;
		if (section != null) {
			ip = section.masterControllerAddress.getAddress();
			if (section.masterControllerAddress.connectionType == ConnectionType.MSTP) {
				getWorkspace().closeSection(getWorkspace().gextCurrentOpenSection(), false);
			}
			deviceAddress = section.masterControllerAddress.clone();
		}
		
		//object1 is true when no open section supplied an address
		if (deviceAddress != null) {
			timerDelayedMcuUpdating.object = deviceAddress;
			timerDelayedMcuUpdating.object1 = false;
		}
		else {
			timerDelayedMcuUpdating.object = null;
			timerDelayedMcuUpdating.object1 = true;			
		}
		
		// Called directly, not through the timer, so the dialog opens at once.
		timerDelayedMcuUpdatingTick();
		
	}

	/**
	 * Uploads a description over UDP, TCP or MSTP and reports success or failure in the output
	 * panel and a dialog; returns true whenever an upload was attempted and false for any other
	 * connection type.
	 */
	private boolean uploadConfigFileUpdate(MlmDataDescription mlmDataDescription, MasterController masterController) {
		boolean isUploadConfigFileDone = false;
		if (masterController.getConnectionType() == ConnectionType.UDP || masterController.getConnectionType() == ConnectionType.TCP || masterController.getConnectionType() == ConnectionType.MSTP) {
	    	// Ping failures are ignored for 10 seconds around the upload.
	    	getWorkspace().setIgnorePingResultsFor10Seconds();
			if (masterController.uploadConfigFileUpdate(mlmDataDescription)) {
				String msg1 = Messages.getString("MlmFrame.188") + " " + strRestart;
				String msg2 = msg1 + strRestartWait;
				getWorkspace().sextWriteToOutputPanel(msg1);
				JOptionPane.showMessageDialog(this, msg2, Messages.getString("MlmFrame.189"),  JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				String msg = Messages.getString("MlmFrame.190");
				getWorkspace().sextWriteToOutputPanel(msg);

		    	JOptionPane.showMessageDialog(this, msg, Messages.getString("MlmFrame.191"), JOptionPane.WARNING_MESSAGE);
			}
			
			isUploadConfigFileDone = true;
		}
		return isUploadConfigFileDone;
	}

    /**
     * Manual config update for UDP, MSTP or USB: when the disk and bundled versions differ the
     * user picks which one to upload, and choosing the bundled one also replaces the disk file;
     * with equal versions the active description is uploaded.
     */
    private void doMlmDataDescCheckAndUpdate(MasterController masterController) {
		String ip =  masterController.getAddress().getAddress();
		ConnectionType connectionType = masterController.getAddress().connectionType;

    	// Any other connection type, TCP included, gets the no-connection dialog.
    	if (connectionType != ConnectionType.UDP && connectionType != ConnectionType.MSTP && connectionType != ConnectionType.USB)
    	{
    		showNoActiveConnectionDialog();
    	}
    	else {
    		MlmDataDescription mlmDataDescriptionFromDisk = Workspace.gextDiskMlmDataDescription(true);
			MlmDataDescription appMlmDataDescription = Workspace.gextAppMlmDataDescription();


    		if (mlmDataDescriptionFromDisk.gextScaledVersion() != appMlmDataDescription.gextScaledVersion()) {

    			String swtr = "";
    			if (appMlmDataDescription.isCustomVersion()) {swtr = Messages.getString("MlmFrame.193");}

    			String swFileDesc = "";
    			if (mlmDataDescriptionFromDisk.isCustomVersion()) {swFileDesc = Messages.getString("MlmFrame.195");}

    			String warnMsg = String.format(Messages.getString("MlmFrame.196") + " '%.2f' " + Messages.getString("MlmFrame.198") +
    					"\r\nThe current %s" + Messages.getString("MlmFrame.201") + " '%.2f'.\r\n" + Messages.getString("MlmFrame.202") + " \r\n" + Messages.getString("MlmFrame.204"), 
    					swtr, appMlmDataDescription.gextScaledVersion(), swFileDesc, mlmDataDescriptionFromDisk.gextScaledVersion());

    			String tri = Messages.getString("MlmFrame.205");
    			int n = JOptionPane.showConfirmDialog(this, warnMsg,tri,  JOptionPane.YES_NO_OPTION);
    			// Yes uploads the bundled description and then makes it the active one; No uploads
    			// the currently active one; closing the dialog does nothing.
    			if (n == JOptionPane.YES_OPTION) {
    				
    			
    				uploadConfigFileUpdate(appMlmDataDescription, masterController);
    				
            		synchronized(SdoHelper.getMlmDataDescription()) { 
            			updateToLatestMcuConfigFile(mlmDataDescriptionFromDisk, appMlmDataDescription);
            		} 
    			}
    			if (n == JOptionPane.NO_OPTION) {
    				uploadConfigFileUpdate(SdoHelper.getMlmDataDescription(), masterController);
    			}
    		} else {
				uploadConfigFileUpdate(SdoHelper.getMlmDataDescription(), masterController);
    		}
    	}
	}

    /**
     * Handles a wrong or outdated MCU config: uploads straight away in factory test mode or when
     * the project says Always, only reopens the section when it says Never, and otherwise asks
     * once per connection with options to view features, update, skip, always or never.
     */
    private boolean showMcuConfigFileUpdateDialog(String mcuConfigVersionStr, Section nodeSection, MasterController liveController, boolean realOnly) {
		boolean isUploadConfigFileDone = false;
		
		String ip = nodeSection.masterControllerAddress.getFullAddress();
		ConnectionType connectionType = nodeSection.masterControllerAddress.connectionType;
		
		Float mcuConfigVersion = null;
		
		if (mcuConfigVersionStr != null) {
			//the version string is scaled by 100, e.g. "108" for 1.08
		 	mcuConfigVersion = Float.parseFloat(mcuConfigVersionStr) / 100;
		 	
		 	// Versions at or below 5.0 are treated as 5.0, e.g. '450' gives 4.5 and is raised to
		 	// 5.0, while '2850' gives 28.5 and is kept.
		 	if (mcuConfigVersion <= 5.0) {
		 		mcuConfigVersion = 5f;
		 	}

		 	String timid = 3 + "";
			String timiran = 6 + "";

			//check if updates avail for mcu				
			String newStr = Messages.getString("MlmFrame.206");
			if ( ((SdoHelper.getMlmDataDescription().gextScaledVersion() < mcuConfigVersion) && !(mcuConfigVersion + "").equals("169090.6")) ) {newStr = Messages.getString("MlmFrame.209");}

			String swtr = "";
			if (SdoHelper.getMlmDataDescription().isCustomVersion()) {swtr = Messages.getString("MlmFrame.211");}

			String swFileDesc = "";
			if (MlmDataDescription.isCustomVersion(mcuConfigVersion)) {swFileDesc = Messages.getString("MlmFrame.213");} 

			String warnMsg = String.format(Messages.getString("MlmFrame.214") + " %s " + Messages.getString("MlmFrame.216") + 
					" '%.2f'  ('%.2f' " + Messages.getString("MlmFrame.1") + ") " + Messages.getString("MlmFrame.221") + " '%s'.\r\n ", 
					swFileDesc, mcuConfigVersion, SdoHelper.getMlmDataDescription().gextScaledVersion(), ip);

			getWorkspace().sextWriteToOutputPanel(warnMsg);

			// && binds tighter than ||, so factory test mode uploads regardless of realOnly, while
			// Always applies only when realOnly is true.
			if (realOnly && getWorkspace().project.properties.updateMcuConfigFile == ProjectProperties.ActionOption.Always || getWorkspace().isInFactoryTestMode()) {
				isUploadConfigFileDone = uploadConfigFileUpdate(SdoHelper.getMlmDataDescription(), liveController);
			}
	    	else if (realOnly && getWorkspace().project.properties.updateMcuConfigFile == ProjectProperties.ActionOption.Never) {
	    		boolean isDefaultToCurrent = false;
	    		if (getWorkspace().project.properties.updateFlowCoefFile == ProjectProperties.ActionOption.Never) {isDefaultToCurrent = true;}
	    		if (liveController.getAddress().connectionType == ConnectionType.UDP) {
	    			getWorkspace().openSection(true, nodeSection, true, true);
	    		}
	    	}
	    	else if (!isMcuConfigDialogUpdateShowing) {
	        	// Not cleared in this method; masterControllerUpdateEvent clears it on the next
	        	// connected change, which limits the prompt to once per connection.
	        	isMcuConfigDialogUpdateShowing = true;

	        	String msgTemp = String.format(Messages.getString("MlmFrame.225") + " '%.2f' " + Messages.getString("MlmFrame.227") + " '%s'.\r\n" + Messages.getString("MlmFrame.229") + " %s " + Messages.getString("MlmFrame.231") + " %s " + Messages.getString("MlmFrame.233") + " '%.2f' " + Messages.getString("MlmFrame.235") + " \r\n" + Messages.getString("MlmFrame.237") + "\r\n\r\nNote: \r\nOnly update when you require one of these new features.\r\nUpdate requires updating MCU config.\r\nAlways and Never decision gets stored in the current project.\r\nAfter the update remember to make use of Wizards to complete new feature deployment and setup."
	        			, mcuConfigVersion, ip, newStr, swtr, SdoHelper.getMlmDataDescription().gextScaledVersion());
	        	
	        	
	        	Object[] options = null;
	        	
	        	// realOnly adds the Always and Never buttons, which store the choice in the
	        	// project.
	        	if (realOnly) {
	        		options = new Object[] {"View Available Features",  Messages.getString("MlmFrame.238"), Messages.getString("MlmFrame.239"), Messages.getString("MlmFrame.240"), Messages.getString("MlmFrame.241")};
	        	}
	        	else {
	        		options = new Object[] {"View Available Features",  Messages.getString("MlmFrame.238"), Messages.getString("MlmFrame.239")};                   	
	        	}

	        	int n = 0;
	        	//show the dialog again after the features were viewed
	        	while (n == 0) {
		        	// Index 0 shows the list of new features and then the same dialog again.
		        	n = JOptionPane.showOptionDialog(this,
		        			msgTemp,"New Features Available for MCU",
		        			JOptionPane.YES_NO_CANCEL_OPTION,
		        			JOptionPane.INFORMATION_MESSAGE,
		        			null,
		        			options,
		        			0);

		        	if (n == 0) {

		            	String newFeatureStr = Workspace.buildNewFeaturesString("",mcuConfigVersion, SdoHelper.getMlmDataDescription().gextScaledVersion());
		            	JOptionPane.showMessageDialog(this, String.format("<html><h3>%s</h3>%s</html>","New Features Available For MCU:", newFeatureStr), "New Features", JOptionPane.INFORMATION_MESSAGE);
		        	}
	        	}
	        	
	        	// 1 uploads once, 3 stores Always and uploads; 2, 4 (which also stores Never) and
	        	// closing reopen the section on non-USB connections.
	        	if (n == 1) {
	        		isUploadConfigFileDone = uploadConfigFileUpdate(SdoHelper.getMlmDataDescription(), liveController);
	        	}
	        	else if (n == 3) {
	        		getWorkspace().project.properties.updateMcuConfigFile = ProjectProperties.ActionOption.Always;
	        		isUploadConfigFileDone = uploadConfigFileUpdate(SdoHelper.getMlmDataDescription(),liveController);
	        	}
	        	else if (n == 2 || n == 4 || n == -1) {

	        		if (n == 4) {getWorkspace().project.properties.updateMcuConfigFile = ProjectProperties.ActionOption.Never;}

	        		if (!liveController.getAddress().isUsbBoxConnection()) {
	        			boolean isDefaultToCurrent = false;

	        			// When the project never wants flow coefficient updates, the section is
	        			// reopened with isDefaultToCurrent set to true.
	        			if (getWorkspace().project.properties.updateFlowCoefFile == ProjectProperties.ActionOption.Never) 
	        				{isDefaultToCurrent = true;}

	        			getWorkspace().openSection(true, nodeSection, true /*isProjSelectionEnabled*/, isDefaultToCurrent);
	        		}
	        	}
	    	}
		}
		else 
		{
			// With no version known a single-button dialog appears; pressing the button uploads,
			// closing the dialog does not.
			String msg = String.format(Messages.getString("MlmFrame.243") + " '%s'.\r\n" + Messages.getString("MlmFrame.245") + " '%.2f' " + Messages.getString("MlmFrame.247") + "\r\n" + Messages.getString("MlmFrame.249")
					, ip, SdoHelper.getMlmDataDescription().gextScaledVersion());
			Object[] options = new Object[] {Messages.getString("MlmFrame.250")};
			int n = JOptionPane.showOptionDialog(this,
					msg, 
					Messages.getString("MlmFrame.251") ,
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.INFORMATION_MESSAGE,
					null,
					options,
					0);
			if (n != JOptionPane.CLOSED_OPTION) {
				isUploadConfigFileDone = uploadConfigFileUpdate(SdoHelper.getMlmDataDescription(),liveController);
			}
		}
		return isUploadConfigFileDone;
	}

    private void showNoActiveConnectionDialog() {
		JOptionPane.showMessageDialog(this, Messages.getString("MlmFrame.252"), 
				Messages.getString("MlmFrame.253"), JOptionPane.WARNING_MESSAGE);
	}

    private void showNoActiveMCUConnectionDialog() {
		JOptionPane.showMessageDialog(this, "No active MCU connection.  Please connect to MCU", 
				"Connect via MCU", JOptionPane.WARNING_MESSAGE);
	}

    private void showConnectionNotSyncedYetDialog() {
		JOptionPane.showMessageDialog(this, Messages.getString("MlmFrame.254"), Messages.getString("MlmFrame.255"), JOptionPane.WARNING_MESSAGE);
	}

    protected void miFileUpdateConfigFile_actionPerformed(ActionEvent e) {



    	MasterController masterController = getWorkspace().gextCurrentLiveOpenMasterController();
    	if (masterController != null) { 
    		doMlmDataDescCheckAndUpdate(masterController);
    	}
    	else {
    		showNoActiveConnectionDialog();
    	}
	}

    /**
     * Uploads the bundled flow coefficient binary to the controller and reports the result; a null
     * MCU version leaves the version notes out of the messages, and a null controller gets the
     * no-connection dialog.
     */
    private void doFlowCoefFileUpdate(MasterController masterController, String vMcuFlowCoefStr, String messageAdd) {
		if (masterController != null) {

			int flowCoefVersionForApp = McuData.getFlowCoefVersionForApp();
			
		    String appFlowCoefVersion = flowCoefVersionForApp + "";
	    	// Ping failures are ignored for 10 seconds during the upload.
	    	getWorkspace().setIgnorePingResultsFor10Seconds();
			boolean isUpdateOk = masterController.updateFlowCoffFile(McuData.baFlowCoefBinary);
			
			String flowCoefNote = String.format(Messages.getString("MlmFrame.257") + " '%s' ", vMcuFlowCoefStr);			

			if (vMcuFlowCoefStr == null) {flowCoefNote = "";}
			
			String flowCoefFailNote = String.format(Messages.getString("MlmFrame.260") + " '%s'. ", vMcuFlowCoefStr);	
			if (vMcuFlowCoefStr == null) {flowCoefFailNote = "";}
			
			int failedCount = 5;
			if (isUpdateOk) {
				String msg2 = String.format(Messages.getString("MlmFrame.263") + " '%s' " + flowCoefNote + ". " + strRestart + strRestartWait + messageAdd, appFlowCoefVersion);
				getWorkspace().sextWriteToOutputPanel(msg2);
			
				JOptionPane.showMessageDialog(this, msg2, Messages.getString("MlmFrame.266"),  JOptionPane.INFORMATION_MESSAGE);
			}
			else {
			
				String msg2 = String.format(Messages.getString("MlmFrame.267") + " '%s' " + flowCoefFailNote, appFlowCoefVersion);
				getWorkspace().sextWriteToOutputPanel(msg2);
			
				JOptionPane.showMessageDialog(this, msg2, Messages.getString("MlmFrame.269"),  JOptionPane.WARNING_MESSAGE);
	    	}
		}
		else {
			showNoActiveConnectionDialog();
		}
	}

	//Only one flow coef dialog is shown at a time
	protected void showFlowCoefUpdateDialog(MasterController masterController, String mcuVersion, final String appFlowCoefVersionStr, Section nodeSection, boolean isAutoOpenIfCancel, boolean realOnly) {
		
		// Here the grouping is (Always or factory test mode) and realOnly, so a check with
		// realOnly false always reaches the dialog branch.
		if (  ((getWorkspace().project.properties.updateFlowCoefFile == ProjectProperties.ActionOption.Always)  || getWorkspace().isInFactoryTestMode()) && realOnly ) {
			doFlowCoefFileUpdate(masterController, mcuVersion, "");
		}
    	else if (realOnly && getWorkspace().project.properties.updateFlowCoefFile == ProjectProperties.ActionOption.Never) {
    		boolean isDefaultToCurrent = false;
    		if (getWorkspace().project.properties.updateFlowCoefFile == ProjectProperties.ActionOption.Never) {isDefaultToCurrent = true;}
    		if (masterController.getAddress().connectionType == ConnectionType.UDP) {
    		}
    	}
		else if (!isFlowCoefDialogAlreadyShowing) {
			// Set before queuing, so further checks that arrive before the dialog closes are
			// ignored; cleared at the end of the queued code and on connection changes.
			isFlowCoefDialogAlreadyShowing = true; 
		
			
			SwingUtilities.invokeLater(new Runnable() {
			    
				public void run() {
					
			    	//flowcoef
		        	String msgTemp = String.format(Messages.getString("MlmFrame.270") + " '%s') " + Messages.getString("MlmFrame.272") + "\r\n" + Messages.getString("MlmFrame.274") + "  '%s' " + Messages.getString("MlmFrame.276"), mcuVersion, appFlowCoefVersionStr);

		        	Object[] options = null;
		        	
		        	// Checks with realOnly false offer only update and skip; real ones add Always
		        	// and Never.
		        	if (!realOnly) options = new Object[] {Messages.getString("MlmFrame.238"), Messages.getString("MlmFrame.239")};
		        	else
		        		options = new Object[] {Messages.getString("MlmFrame.238"), Messages.getString("MlmFrame.239"), Messages.getString("MlmFrame.240"), Messages.getString("MlmFrame.241")};
		        	
		        	int n = JOptionPane.showOptionDialog(MlmFrame.this,
			        			msgTemp,
			        			Messages.getString("MlmFrame.242"),
			        			JOptionPane.YES_NO_CANCEL_OPTION,
			        			JOptionPane.INFORMATION_MESSAGE,
			        			null,
			        			options,
			        			0);

		        	// 0 updates, 2 stores Always and updates, 3 stores Never; the section is
		        	// reopened for UDP only when isAutoOpenIfCancel is false.
		        	if (n == 0) {
		        		doFlowCoefFileUpdate(masterController, mcuVersion, "");
		        	}
		        	else if (n == 2) {
		        		getWorkspace().project.properties.updateFlowCoefFile = ProjectProperties.ActionOption.Always;
		        		doFlowCoefFileUpdate(masterController, mcuVersion, "");
		        	}
		        	else if (n == 1 || n == 3 || n == -1) {
		        		
		        		if (n == 3) {getWorkspace().project.properties.updateFlowCoefFile = ProjectProperties.ActionOption.Never;}
		        		
		        		if (masterController.getAddress().connectionType == ConnectionType.UDP && !isAutoOpenIfCancel) {
		        			getWorkspace().openSection(true, nodeSection, true /*isProjSelectionEnabled*/, true);
		        		}
		        	}
		        	
		        	isFlowCoefDialogAlreadyShowing = false;					
				}
			});
		}
	}

    /**
     * Queued to the Swing thread because it is reached from controller error handling.
     */
    protected void showTooManySdosMaxTxQueueDialog() {
		SwingUtilities.invokeLater(()-> {
			JOptionPane.showMessageDialog(this, String.format("An increase in defined Sdo's caused transmit buffer to overflow.  Please contact Alex or Example Corp for fix."), //$NON-NLS-1$
					"Sdo Send Max Limit Reached",  JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
		});
	}

    protected void miFileUpdateMcuFlowCoefActionPerformed(ActionEvent e) {
		MasterController mcu = getWorkspace().gextCurrentLiveOpenMasterController();
		doFlowCoefFileUpdate(mcu, null, ""); //$NON-NLS-1$
	}

    protected void miFileUpdatePropertiesActionPerformed(ActionEvent e) {
		if(this.getWorkspace().project!=null){
			// Edits the project properties in place through a Ref; nothing happens without a
			// project.
			LharObjectEditor.configureObject(this, new Ref(this.getWorkspace().project.properties), true);
		}
	}

    private void changePassword() {
		ChangePassword dlg = new ChangePassword(this, true);
		dlg.pack();
		dlg.setVisible(true);
	}

    protected void miFileChangePassword_actionPerformed(ActionEvent e) {
		this.changePassword();
	}

    private void close() {
		close(true);
	}

	/**
	 * System.exit runs only when myDispose succeeded, so choosing not to continue after a failed
	 * save keeps the application running; restarts call close(false).
	 */
	private void close(boolean doSystemExit) {
		boolean disposed = this.myDispose();
		if(doSystemExit && disposed){
			System.exit(0);
		}
	}

    /**
     * Asks for confirmation only when trend logging is on for a loaded project that is not a
     * snapshot; otherwise exiting is allowed at once.
     */
    private boolean canExitMlmApp() {
		if((this.getWorkspace().project!=null) && this.getWorkspace().project.trendData.isLoggingEnabled && !this.getWorkspace().project.isSnapShot() ){
			if(JOptionPane.showConfirmDialog(this, Messages.getString("MlmFrame.280"), Messages.getString("MlmFrame.281"), JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){ //$NON-NLS-1$ //$NON-NLS-2$
				return true;
			}else{
				return false;
			}
		}
		return true;
	}

    protected void miFileExit_actionPerformed(ActionEvent e) {
		if(this.canExitMlmApp()){
			this.close(true);
		}
	}

    /**
     * Shortcut for the static workspace object.
     */
    private Workspace getWorkspace(){
		return Workspace.workspace;
	}

    /**
     * Opens a terminal window; without a live controller the address passed is empty.
     */
    protected void terminalMenuItem_ActionPerformed(ActionEvent e) {
		MasterController mcu = this.getWorkspace().gextCurrentLiveOpenMasterController();
		String address = ""; //$NON-NLS-1$
		int port = -1;
		if(mcu!=null){
			address = mcu.getAddress().getAddress();
			port = mcu.getAddress().getPort();
		}
		TerminalFrame frame = new TerminalFrame(this, 2, address, Workspace.workspace.otherSettings.getIpSubnet());
		frame.setVisible(true);
	}

    /**
     * Toggling the project view is refused in edit mode, where an info dialog explains and the
     * checkbox is flipped back; otherwise the split panes are rebuilt and every bottom toggle is
     * cleared, because the rebuilt layout shows no bottom panel.
     */
    protected void cbmiViewShowProjectViewActionPerformed(ActionEvent e) {
		if(this.getWorkspace().isInEditMode){
			String[] info = new String[]{Messages.getString("MlmFrame.283"),"\r\n",Messages.getString("MlmFrame.285"),Messages.getString("MlmFrame.286"),Messages.getString("MlmFrame.287")}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			Icon[] icons = new Icon[]{null,null,NetworkPanel.iconSave24, NetworkPanel.iconCancelEdit24,null};
			LharMessageDialog dlg = new LharMessageDialog(this,Messages.getString("MlmFrame.288"),info,icons,LharMessageDialog.Option.OK, new String[0]); //$NON-NLS-1$
			dlg.setVisible(true);
			this.cbmiViewShowProjectView.setSelected( ! this.cbmiViewShowProjectView.isSelected());
			return;
		}
		this.getWorkspace().isShowProjectViewEnabled = this.cbmiViewShowProjectView.isSelected();
		this.initSplitPanes();
		this.tbtnVerifyList.setSelected(false);
		this.tbtnOutput.setSelected(false);
		this.tbtnCommsLog.setSelected(false);
		this.tbtnReset.setSelected(false);
		this.tbtnDebugLog.setSelected(false);
		
		this.getWorkspace().sextShowProjectViewEnableOrDisable(this.getWorkspace().isShowProjectViewEnabled);
	}

    /**
     * Basic sync is stored and saved directly; auto sync goes through sextAutoSyncEnabled.
     */
    protected void cbmiSettingsBasicSync_actionPerformed(ActionEvent e) {
		Workspace.workspace.isBasicSyncEnabled = this.cbmiSettingsBasicsyncMenuItem.isSelected();
		Workspace.workspace.save(false);
	}

    protected void cbmiSettingsAutosync_actionPerformed(ActionEvent e) {
		this.getWorkspace().sextAutoSyncEnabled(this.cbmiSettingsAutosyncMenuItem.isSelected());
	}

    protected void cbmiSettingsShowGrid_actionPerformed(ActionEvent e) {
		WorkspaceUpdateEventSettingChange werGrid = new WorkspaceUpdateEventSettingChange(null);
		werGrid.subAction = WorkspaceUpdateEventSettingChange.SubAction.Grid;
		werGrid.gridEnabled = this.cbmiSettingsGridMenuItem.isSelected();

		WorkspaceAction action = new WorkspaceAction();
		action.SETTING_CHANGE = true;
		// Listeners get the grid change as a SETTING_CHANGE event before the flag is stored and
		// the workspace saved.
		Workspace.workspace.fireWorkspaceUpdateEvent(action, werGrid);
		Workspace.workspace.isGridEnabled = this.cbmiSettingsGridMenuItem.isSelected();
		Workspace.workspace.save(false);
	}

    protected void cbmiSettingsEnableStartupWindowActionPerformed(ActionEvent e){
		this.getWorkspace().isStartupDialogEnabled = this.cbmiSettingsEnableStartupWindow.isSelected();
		this.getWorkspace().save(false);
	}

    /**
     * Diffuser setup also controls the neck size display and the Set Diffuser Type item.
     */
    protected void cbmiSettingsAdvancedDiffuserTypeSetup_actionPerformed(ActionEvent e) {
		this.getWorkspace().sextDiffSetupEnabled(this.cbmiSettingsAdvancedSetupDiff.isSelected());
		this.getWorkspace().isShowFlowNecksizeEnabled = this.cbmiSettingsAdvancedSetupDiff.isSelected();
		Workspace.workspace.save(false);
		this.miFileSetDiffuserType.setEnabled(this.cbmiSettingsAdvancedSetupDiff.isSelected());
	}

    protected void cbmiSettingsAdvancedShowMF_OC_ActionPerformed(ActionEvent e) {
		this.getWorkspace().isShowMfOcEnabled = this.cbmiSettingsAdvancedShowMF_OC.isSelected();
		Workspace.workspace.save(false);
	}

    protected void cbmiSettingsAdvancedShowDisabledSense_ActionPerformed(ActionEvent e) {
		this.getWorkspace().isShowDisabledSensorEnabled = this.cbmiSettingsAdvancedShowDisabledSense.isSelected();
		Workspace.workspace.save(false);
	}

    protected void cbmiSettingsAdvancedUseHttpQueriesActionPerformed(ActionEvent e) {
		this.getWorkspace().isUseHttpQueriesEnable = this.cbmiSettingsAdvancedUseHttpQueries.isSelected();
	}

    /**
     * Opens the test designer on a clone of all tests; only with custom configurations and OK is
     * the clone installed and saved, on a background thread behind a progress dialog.
     */
    protected void miSettingsAdvancedConfigureTestActionPerformed(ActionEvent e) {
		String configurationFolder = Program.getSettingsDirectory() + LharSystemProperty.getSep();
		// Working on a clone leaves the live tests unchanged when the dialog is cancelled.
		final AllTests atClone = Workspace.getAllTests().clone();
		atClone.unPopulateLibraryRefFields();
		atClone.unPopulateTestsImplementations();
		Ref obj = new Ref(atClone.library);
		Ref objectDescriptor=new Ref(atClone.testDescriptors);
		Ref libraryList=new Ref(atClone.library.list);
		Ref libraryDescriptorsList=new Ref(atClone.testDescriptors.list);

		TestVerify testVerifier = new TestVerify(atClone);
		// Without custom configurations the dialog still opens, but its result is ignored.
		if(!Workspace.workspace.isCustomConfigurationsInUse()){
			JOptionPane.showMessageDialog(this,"Tests are readonly.  Changes you make will be ignored!","Not able to Edit tests" , JOptionPane.WARNING_MESSAGE);
		}
		
		LharObjectLibraryReferencerDialog dlg = new LharObjectLibraryReferencerDialog(this,false, Messages.getString("MlmFrame.289"), obj, libraryList, objectDescriptor, libraryDescriptorsList, testVerifier);//Ref objectInstance, Ref objectList, Ref objectDescriptor, Ref objectDescriptorList //$NON-NLS-1$
		dlg.setVisible(true);
		
		if(Workspace.workspace.isCustomConfigurationsInUse()){
			if(dlg.dialogResult == JOptionPane.OK_OPTION){
				ProgressDialog.show(Messages.getString("MlmFrame.290"), this, Messages.getString("MlmFrame.291"), Messages.getString("MlmFrame.292")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new Thread(new Runnable() {
					public void run() {
						// Installed before saving, so the running tool uses the new tests while
						// the file is written.
						Workspace.setAllTests(atClone);
						atClone.save(configurationFolder);
						ProgressDialog.hide(Messages.getString("MlmFrame.293")); //$NON-NLS-1$
					}
				}).start();
			}else if(dlg.dialogResult == JOptionPane.CANCEL_OPTION){
				// Cancel only shows a progress dialog that the thread hides again.
				ProgressDialog.show(Messages.getString("MlmFrame.294"), this, Messages.getString("MlmFrame.295"), Messages.getString("MlmFrame.296")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new Thread(new Runnable() {
					public void run() {
						ProgressDialog.hide(Messages.getString("MlmFrame.297")); //$NON-NLS-1$
					}
				}).start();
			}
		}
	}

    /**
     * Stores the setting and shows or hides the debug log toggle at once.
     */
    protected void cbmiSettingsAdvancedEnableDebugLogActionPerformed(ActionEvent e) {
		this.getWorkspace().isShowDebugLogEnabled = this.cbmiSettingsAdvancedEnableDebugLog.isSelected();
		this.tbtnDebugLog.setVisible(this.getWorkspace().isShowDebugLogEnabled);
		// When the debug log button is hidden outside advanced docking, Output is selected and its
		// action is run, so the hidden button is not left as the active panel.
		if( ! this.getWorkspace().isShowDebugLogEnabled && ! this.getWorkspace().isAdvancedDockingEnable){
			tbtnOutput.setSelected(true);
			this.tbtnActionPerformed(new ActionEvent(tbtnOutput, 0, null));
		}
	}

    /**
     * Changing docking mode closes the frame without exiting and restarts; the project view is
     * forced on and the current layout is not saved.
     */
    protected void cbmiSettingsAdvancedDockingAdvancedActionPerformed(ActionEvent e){
		int i=0;
		if(JOptionPane.showConfirmDialog(null, strViewChangeMessage, Messages.getString("MlmFrame.298"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){ //$NON-NLS-1$
			this.getWorkspace().isAdvancedDockingEnable = this.cbmiSettingsAdvancedDockingAdvanced.isSelected();
			this.getWorkspace().isShowProjectViewEnabled=true;
			this.saveDockPanelsOnClose=false;
			this.close(false);
			Workspace.restartApplication();
		}
	}

    /**
     * Edits the live Other settings; a clone taken first is restored on cancel. On OK the ping
     * beep, flow unit and decimal symbol are applied, a negative altitude is set to 0 and the flow
     * coefficients are reloaded for the new altitude.
     */
    protected void miSettingsMorePropertiesActionPerformed(ActionEvent e) {
		PropertyEditorDialog dlg = new PropertyEditorDialog(this);
		Other other = Workspace.workspace.otherSettings.clone();
		dlg.setObjectToDisplay(Workspace.workspace.otherSettings);
		dlg.setVisible(true);
		if(dlg.dialogResult == JOptionPane.OK_OPTION){
			LharNetwork.enablePingBeepOnTimeOut = Workspace.workspace.otherSettings.isPingFailureBeepEnabled();
			this.getWorkspace().sextFlowUnitScaler(Workspace.workspace.otherSettings.getFlowUnit());
			LharSystemProperty.decimalSymbol = Workspace.workspace.otherSettings.getDecimalSymbol();
			if(Workspace.workspace.otherSettings.getHeightAboveSeaLevelInMeters() < 0){
				Workspace.workspace.otherSettings.setHeightAboveSeaLevelInMeters(0);
			}
			setFlowCoefBytes(this);
		}else{
			Workspace.workspace.otherSettings = other;
		}
	}

    protected void cbmiViewResetToDefault_actionPerformed(ActionEvent e){
		int i=0;
		if(JOptionPane.showConfirmDialog(null, strViewChangeMessage, Messages.getString("MlmFrame.299"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){ //$NON-NLS-1$
			// Deleting the layout file makes loadDockPanels copy the bundled default on the next
			// start.
			File f = new File(Workspace.getDockFileFulleName());
			f.delete();
			this.saveDockPanelsOnClose=false;
			this.close(false);
			Workspace.restartApplication();
		}
	}

    protected void miHelpAbout_actionPerformed(ActionEvent e) {
		JDialog aboutDlg = new About(this, true);
		Point cmenu = this.getLocation();
		// Centres the dialog on the frame: a frame 1200 wide at x 20 with a 400-wide dialog gives
		// x = 600 - 200 + 20 = 420.
		aboutDlg.setLocation(this.getWidth()/2-aboutDlg.getWidth()/2+cmenu.x, this.getHeight()/2-aboutDlg.getHeight()/2+cmenu.y);
		aboutDlg.setVisible(true);
	}

    protected void miHelpLaunch_actionPerformed(ActionEvent e) {
		Workspace.workspace.openHelp();
	}

    protected void miHelpConfigVersionsActionPerformed(ActionEvent e) {
		new ConfigVersions(this).setVisible(true);
	}

	/* Runs jmap to dump the heap of this process */
	private void makeHeapDump() {
		// The runtime name has the form 'pid@host', so the text before '@' is the process id
		// passed to jmap.
		String pid = ManagementFactory.getRuntimeMXBean().getName();  
		pid = pid.substring(0, pid.indexOf("@")); //$NON-NLS-1$
		
		String [] cmd = new String[] {"jmap", "-dump:file=C:\\temp\\dump.bin", pid }; //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Bundles the log directory, older zip files included, into the given zip; before zipping it
     * removes the file log handler, saves the workspace and copies the start log from the home
     * folder into the log directory, and it adds the handler back afterwards.
     */
    public static void generateLogBackup(JFrame frame, String zipFileName, Runnable onFinished, boolean runInThread) {
		LharLogger.removeFileHandler();
		String sep = LharSystemProperty.getSep();
		Workspace.workspace.saveAndCopyWorkspacefileToUsersHomeDirectory();
		String startLogSource = LharSystemProperty.getUsersHomeFolder() + sep + "mlmStart.log"; //$NON-NLS-1$
		String startLogDestination = Workspace.getMlmLogDirectoryFfn() + sep + "mlmStart.log"; //$NON-NLS-1$
		try {
			LharFile.copyFile(startLogSource, startLogDestination);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// '.zip' is appended when missing, e.g. 'logs' becomes 'logs.zip'.
		if(!zipFileName.contains(".zip")){ //$NON-NLS-1$
			zipFileName = zipFileName + ".zip"; //$NON-NLS-1$
		}
		// Arguments: include older zips, skip the start log, keep the originals, and show a
		// progress dialog.
		zipLogFiles(frame, Workspace.getMlmLogDirectoryFfn(), zipFileName, true, true, false, "saveLogProgress", //$NON-NLS-1$
				"Saving Log Files", "Please wait for save to finish.", false, onFinished, runInThread); //$NON-NLS-1$ //$NON-NLS-2$
		LharLogger.addFileHandler();
	}

    /**
     * Lets the user choose the target zip, starting in the zipped-log directory with 'logs'
     * proposed, then runs generateLogBackup on a thread.
     */
    protected void miHelpSaveLogFile_ActionPerformed(ActionEvent e) {
		String sep = LharSystemProperty.getSep();
		JFileChooser chooser = new JFileChooser();
		// Lists zip files and directories, so the user can move between folders.
		chooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if(file == null){
					return false;
				}
				if(file.getName() == null){
					return false;
				}
				if(file.getName().endsWith(".zip")){ //$NON-NLS-1$
					return true;
				}
				if(file.isDirectory()){
					return true;
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "Zip log files (.zip)"; //$NON-NLS-1$
			}
		});
		chooser.setDialogTitle("Save log files to zip:"); //$NON-NLS-1$
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		String directory = Program.gextZipedLogFileDirectory();
		chooser.setCurrentDirectory(new File(directory));
		chooser.setSelectedFile(new File(directory + sep + "logs")); //$NON-NLS-1$
		if(chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION){
			generateLogBackup(this, chooser.getSelectedFile().getAbsolutePath(), null, true);
		}
	}

	/**
	 * Short form: no progress dialog, no callback, always on a background thread.
	 */
	private static void zipLogFiles(JFrame frame, String logDirectory, String zipFileName, boolean includeZipFiles, boolean skipLogStartFile, boolean deleteZippedFiles, boolean skipCurrentMonth) {
		zipLogFiles(frame, logDirectory, zipFileName, includeZipFiles, skipLogStartFile, deleteZippedFiles, null, null, null, skipCurrentMonth, null, true);
	}

    /**
     * Writes the matching log files of logDirectory into zipFileName, optionally leaving out files
     * modified in the current month and deleting the zipped originals; it runs on a new thread or
     * on the caller's thread, then hides the progress dialog and runs onFinished.
     */
    private static void zipLogFiles(JFrame frame, String logDirectory, String zipFileName, boolean includeZipFiles,
			boolean skipLogStartFile, boolean deleteZippedFiles, String progressName, String progressTitle, String progressMessage,
			boolean skipCurrentMonth, Runnable onFinished, boolean runInThread) {
		if(progressName != null && frame != null){
			ProgressDialog.show(progressName, frame, progressTitle, progressMessage);
		}
		Runnable zipRunnable = () -> {
			try {
				// Logged errors are not reported back while zipping; finally resets the flag.
				LharLogger.doNotFireErrorsBack = true;
				LharSystemProperty.getSep();
				File zipFile = new File(zipFileName);
				// An existing archive is deleted, so the append-mode stream below starts a fresh
				// file.
				if(zipFile.exists()){
					zipFile.delete();
				}
				// Accepted names: terminal.log, audit.log, mlm.log*, mlmStart.log* unless skipped,
				// Workspace.xml, maintainQueuedForEmail.txt, and any .zip when includeZipFiles is
				// set.
				FilenameFilter logFilter = new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						if(name.equals("terminal.log")){ //$NON-NLS-1$
							return true;
						}
						if(name.equals("audit.log")){ //$NON-NLS-1$
							return true;
						}
						if(name.startsWith("mlm.log")){ //$NON-NLS-1$
							return true;
						}
						if(name.startsWith("mlmStart.log") && !skipLogStartFile){ //$NON-NLS-1$
							return true;
						}
						if(name.equals("Workspace.xml")){ //$NON-NLS-1$
							return true;
						}
						if(includeZipFiles && name.endsWith(".zip")){ //$NON-NLS-1$
							return true;
						}
						if(name.equals("maintainQueuedForEmail.txt")){ //$NON-NLS-1$
							return true;
						}
						return false;
					}
				};
				String[] fileNames = new File(logDirectory).list(logFilter);
				if(fileNames != null && fileNames.length > 0){
					byte[] buffer = new byte[1024];
					ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(zipFileName, true));
					ArrayList<String> zippedFiles = new ArrayList<>();
					for(int index = 0; index < fileNames.length; index++){
						FileInputStream inputStream = null;
						String filePath = logDirectory + LharSystemProperty.getSep() + fileNames[index];
						// Lock files are never zipped.
						if(!filePath.endsWith(".lck")){ //$NON-NLS-1$
							try {
								File logFile = new File(filePath);
								inputStream = new FileInputStream(filePath);
								LocalDateTime lastModificationDateTime = LharFile.getLastModificationDateTime(logFile);
								boolean addToZip = true;
								// Files last modified in the current month are left out
								if(skipCurrentMonth){
									int year = lastModificationDateTime.getYear();
									int month = lastModificationDateTime.getMonth().getValue();
									int currentYear = LocalDateTime.now().getYear();
									// e.g. a file last changed in the current month of this year
									// is left out, while one changed in the same month last year
									// is zipped.
									if(month == LocalDateTime.now().getMonth().getValue() && year == currentYear){
										addToZip = false;
									}else{
										int unused = 5;
										unused++;
									}
								}
								if(addToZip){
									zipStream.putNextEntry(new ZipEntry(logFile.getName()));
									int read;
									while((read = inputStream.read(buffer)) > 0){
										zipStream.write(buffer, 0, read);
									}
									// Only files actually written into the archive are deleted
									// later.
									zippedFiles.add(filePath);
								}
							} catch (Exception e) {
								// A file that cannot be read is logged and skipped, and the loop
								// goes on with the rest.
								logger.writeWarningInSingleLine(String.format("Not able to zip log file: %s", filePath), e); //$NON-NLS-1$
							} finally {
								if(zipStream != null){
									zipStream.closeEntry();
								}
								if(inputStream != null){
									inputStream.close();
								}
							}
						}
					}
					zipStream.close();
					// An archive that ended up with no entries is deleted again.
					if(zippedFiles.size() == 0){
						File emptyZip = new File(zipFileName);
						if(emptyZip.exists()){
							emptyZip.delete();
						}
					}
					if(deleteZippedFiles){
						for(String filePath : zippedFiles){
							new File(filePath).delete();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				LharLogger.doNotFireErrorsBack = false;
			}
			// Hiding the progress dialog and onFinished run after the work, on the zipping thread
			// when runInThread is true.
			if(progressName != null && frame != null){
				ProgressDialog.hide(progressName);
			}
			if(onFinished != null){
				onFinished.run();
			}
		};
		if(runInThread){
			new Thread(zipRunnable).start();
		}else{
			zipRunnable.run();
		}
	}

    /**
     * Localized title for each window key; the same text names the toggle buttons, panel borders
     * and dockables.
     */
    private String getWindowNameFromEnum(WindowTitles title){
        String w ="";
        switch (title) {
            case Project:
                w= Messages.getString("MlmFrame.311"); //$NON-NLS-1$
                break;
            case NodeEditor:
                w= Messages.getString("MlmFrame.304"); //$NON-NLS-1$
                break;
            case Output:
                w= Messages.getString("MlmFrame.6"); //$NON-NLS-1$
                break;
            case Network:
                w= Messages.getString("MlmFrame.305"); //$NON-NLS-1$
                break;
            case CommsLog:
                w=Messages.getString("MlmFrame.306"); //$NON-NLS-1$
                break;
            case NodeList:
                w=Messages.getString("MlmFrame.307"); //$NON-NLS-1$
                break;
            case VerifyList:
                w=Messages.getString("MlmFrame.308");
                break;
            case DebugLog:
                w=Messages.getString("MlmFrame.309");
                break;
            case Reset:
                w=Messages.getString("MlmFrame.310");
                break;
        }
        return w;
    }

    /**
     * Docking layout: creates the CControl, adds its content area and registers Network,
     * VerifyList, Project, Output, CommsLog, DebugLog and Reset as dockables; the node editor is
     * attached to the network panel instead of getting a dockable of its own.
     */
    private void initDockables(Workspace ws) {
        control = new CControl(this);
        getContentPane().add(control.getContentArea());
        
        NetworkPanel networkPanel = (NetworkPanel)createPanel(WindowTitles.Network);
            createAndAddDockable(networkPanel, getWindowNameFromEnum(WindowTitles.Network), Color.white);
            networkPanel.setNodeEditor(((NodeEditorPanel) createPanel(WindowTitles.NodeEditor)), true);
            createAndAddDockable(((JPanel) createPanel(WindowTitles.VerifyList)), getWindowNameFromEnum(WindowTitles.VerifyList), Color.white);
            createAndAddDockable(((ProjectPanel) createPanel(WindowTitles.Project)), Messages.getString("MlmFrame.311"), Color.white);
            createAndAddDockable((JPanel) createPanel(WindowTitles.Output), getWindowNameFromEnum(WindowTitles.Output), Color.white);
            // The CommsLog, DebugLog and Reset panels are created directly here, so the panels
            // cache does not hold them in docking mode.
            createAndAddDockable(new CommsLogPanel(this), getWindowNameFromEnum(WindowTitles.CommsLog), Color.white);
            createAndAddDockable(new DebugLogPanel(this), getWindowNameFromEnum(WindowTitles.DebugLog), Color.white);
            createAndAddDockable(new ResetPanel(this), getWindowNameFromEnum(WindowTitles.Reset), Color.white);

        // Every dockable can be closed and moved to a separate window.
        setDockableAsCloseableAndExternalizable(true);

    }

    /**
     * Returns the cached panel, or null when that key was never created.
     */
    private JComponent getPanel(WindowTitles title){
        JComponent p =null;
        return panels.get(title);
    }

    /**
     * Creates a panel once and caches it; Project, NodeEditor and Network get a titled border, and
     * each gets a context help id. NodeList has no case, so null is cached and returned for it.
     */
    private JComponent createPanel(WindowTitles title) {

        JComponent p = getPanel(title);

        // 3-pixel border in the look and feel's nimbusBase colour.
        LineBorder amWhite = new LineBorder(UIManager.getColor("nimbusBase"), 3, false);

        if (p != null){
            return p;
        }

        switch (title) {
            case Project:
                p = new ProjectPanel(this);
                p.setBorder(new TitledBorder(amWhite, getWindowNameFromEnum(title), TitledBorder.LEADING, TitledBorder.ABOVE_TOP, null, null));
                CSH.setHelpIDString(p, "mlmHelp_views_project_htm");
                break;

            case NodeEditor:
                p = new NodeEditorPanel();
                p.setBorder(new TitledBorder(amWhite, getWindowNameFromEnum(title), TitledBorder.LEADING, TitledBorder.ABOVE_TOP, null, null));
                CSH.setHelpIDString(p, "mlmHelp_views_nodeEditor_htm");
                break;

            case Output:
                p = new OutputPanel();
                CSH.setHelpIDString(p, "mlmHelp_views_Output_htm");
                break;

            case Network:
                p = new NetworkPanel(this);
                p.setBorder(new TitledBorder(amWhite, getWindowNameFromEnum(title), TitledBorder.LEADING, TitledBorder.ABOVE_TOP, null, null));
                CSH.setHelpIDString(p, "mlmHelp_views_section_htm");
                break;

            case CommsLog:
                p = new CommsLogPanel(this);
                CSH.setHelpIDString(p, "mlmHelp_views_commsView_htm");
                break;

            case VerifyList:
                p = new VerifyListPanel(true, this);
                CSH.setHelpIDString(p, "mlmHelp_views_verifylist_htm");
                break;

            case DebugLog:
                p = new DebugLogPanel(this);
                // The debug log uses the verify list help page.
                CSH.setHelpIDString(p, "mlmHelp_views_verifylist_htm");
                break;

            case Reset:
                p = new ResetPanel(this);
                CSH.setHelpIDString(p, "mlmHelp_views_resetlist_htm");
                break;
        }

        panels.put(title,p);

        return p;
    }

    /**
     * Removes the left split pane from the content pane when it exists, otherwise the right one.
     */
    private void resetSlitpanesBeforeRecreate(){

        if (splitPaneLeft != null) {
            getContentPane().remove(splitPaneLeft);
        } else if (splitPaneRight != null) {
            getContentPane().remove(splitPaneRight);
        }

        if (splitPaneMiddle != null){



        }

    }

    /**
     * Split-pane layout: a vertical middle split with the work area on top and the bottom panel
     * area below; with the project view the top is project | (network | node editor), without it
     * network | node editor.
     */
    private void initSplitPanes() {

        // Emptied first, so this can run again when the project view is toggled.
        panelContent.removeAll();

        splitPaneMiddle = new JSplitPane();
        splitPaneMiddle.setContinuousLayout(false);
        splitPaneMiddle.setOneTouchExpandable(true);
        // Weight 1 gives all extra height to the top area, so the bottom panel keeps its size when
        // the window grows.
        splitPaneMiddle.setResizeWeight(1);
        splitPaneMiddle.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                splitPaneMiddlePropertyChange(evt);
            }
        });


        splitPaneMiddle.setOrientation(JSplitPane.VERTICAL_SPLIT);
        panelContent.add(splitPaneMiddle, BorderLayout.CENTER);


        panelBottom = new JPanel();

        panelBottom.setLayout(new BorderLayout(0, 0));

        panelBottomPanels = new JPanel();
        panelBottomPanels.setLayout(new BorderLayout(0, 0));
        // Moves the bottom toggle buttons into the status bar at index 0; a component has only one
        // parent, so a later call moves it again instead of duplicating it.
        panelChannelInfo.add(panelBottomButtons,0);
        panelBottom.add(panelBottomPanels, BorderLayout.CENTER);

        splitPaneMiddle.setBottomComponent(panelBottom);

        if (getWorkspace().isShowProjectViewEnabled) {
            splitPaneLeft = new JSplitPane();
            splitPaneLeft.setOneTouchExpandable(true);
            splitPaneMiddle.setTopComponent(splitPaneLeft);
        }

        splitPaneRight = new JSplitPane();
        splitPaneRight.setOneTouchExpandable(true);

        if (!getWorkspace().isShowProjectViewEnabled) {
            splitPaneMiddle.setTopComponent(splitPaneRight);
        }

        if (getWorkspace().isShowProjectViewEnabled) {
            splitPaneLeft.setRightComponent(splitPaneRight);
        }

        int b=0;

        // 95 % of extra width goes to the network panel.
        splitPaneRight.setResizeWeight(0.95);
        splitPaneRight.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                splitPaneRightPropertyChange(evt);
            }
        });

        panelMiddel = new JPanel();
        panelMiddel.setLayout(new BorderLayout(0, 0));

        JComponent projectPanel = createPanel(WindowTitles.Project);
        if (getWorkspace().isShowProjectViewEnabled) {
            splitPaneLeft.setLeftComponent(projectPanel);
            splitPaneLeft.setResizeWeight(0.01);
        }

        NetworkPanel networkPanel = (NetworkPanel)createPanel(WindowTitles.Network);
        splitPaneRight.setLeftComponent(networkPanel);

        JComponent nodeEditor = createPanel(WindowTitles.NodeEditor);
        splitPaneRight.setRightComponent(nodeEditor);
        networkPanel.setNodeEditor(((NodeEditorPanel) nodeEditor), false);

        // The remaining panels are created now, so tbtnActionPerformed and showVerify find them in
        // the cache.
        createPanel(WindowTitles.VerifyList);
        createPanel(WindowTitles.Output);
        createPanel(WindowTitles.CommsLog);
        createPanel(WindowTitles.Reset);
        createPanel(WindowTitles.DebugLog);

        panelContent.validate();
        panelContent.repaint();

    }

    /**
     * Remembers the height of the bottom panel after a divider drag; e.g. a pane 800 high with the
     * divider at 600 stores 200, while 59 or less is ignored so a collapsed panel does not
     * overwrite the stored height.
     */
    protected void splitPaneMiddlePropertyChange(PropertyChangeEvent evt) {

        if (evt.getPropertyName().startsWith("lastDividerLocation")){

            final int height = splitPaneMiddle.getHeight() - splitPaneMiddle.getDividerLocation();
            if (height>59) {
                getWorkspace().dividerHeightVerify = height;
            }
        }

    }

    /**
     * Same for the node editor width, which is kept only above 244 pixels.
     */
    protected void splitPaneRightPropertyChange(final PropertyChangeEvent evt) {

        if (evt.getPropertyName().startsWith("lastDividerLocation")){

            final int a = splitPaneRight.getWidth() - splitPaneRight.getDividerLocation();
            if (a>244) {
                getWorkspace().dividerWidthNodeEditor = a;
                logger.writeFine(a + "");
            }

        }
    }

    /**
     * Shows the verify list in the bottom area, only when auto popup is on or forceShow is set; it
     * deselects the other toggles and opens the divider to the stored height.
     */
    private void showVerify(boolean forceShow) {
        if (getWorkspace().isVerifyAutoPopupEnabled == true || forceShow){
            panelBottomPanels.removeAll();
            panelBottomPanels.add(getPanel(WindowTitles.VerifyList));
            tbtnOutput.setSelected(false);
            tbtnReset.setSelected(false);
            tbtnCommsLog.setSelected(false);
            tbtnDebugLog.setSelected(false);

            // e.g. pane height 800 and stored height 200 put the divider at 600.
            splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight() - getWorkspace().dividerHeightVerify);
        }
    }

    /**
     * Opens the node editor to its stored width, or pushes the divider fully to the right; does
     * nothing in docking mode.
     */
    private void showHideNodeEditor(boolean show){

        if (getWorkspace().isAdvancedDockingEnable){
            return;
        }

        if(show){
            final int a= (splitPaneRight.getWidth() - getWorkspace().dividerWidthNodeEditor);
            logger.writeFine(a + "");
            splitPaneRight.setDividerLocation(a);
        }else{
            int a = ( splitPaneMiddle.getWidth() + splitPaneRight.getWidth());
            // 1.0 is a proportional location and puts the divider at the right edge.
            splitPaneRight.setDividerLocation(1.0);
        }

    }

    /**
     * Handles the five bottom toggles: a selected button shows its panel and deselects the others,
     * an unselected one collapses the bottom area. Afterwards the comms log and reset panels are
     * subscribed to the TCP message worker when their tab is selected.
     */
    public void tbtnActionPerformed(ActionEvent e) {
        JToggleButton source = (JToggleButton) e.getSource();
        logger.writeInfo(source.getText());

        Object source2 = e.getSource();

        if (source2==tbtnVerifyList) {

            if (tbtnVerifyList.isSelected()){
                showVerify(true);
            }else{
                tbtnVerifyList.setSelected(false);
                // A divider at the full height hides the bottom area.
                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight());
            }

        }else if(source2 == tbtnOutput){
            if (tbtnOutput.isSelected()){

                panelBottomPanels.removeAll();
                panelBottomPanels.add(getPanel(WindowTitles.Output));
                tbtnVerifyList.setSelected(false);
                tbtnReset.setSelected(false);
                tbtnCommsLog.setSelected(false);
                tbtnDebugLog.setSelected(false);

                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight() - getWorkspace().dividerHeightVerify);

            }else{
                tbtnOutput.setSelected(false);
                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight());
            }

        }else if(source2 == tbtnReset){
            if (tbtnReset.isSelected()){

                panelBottomPanels.removeAll();
                panelBottomPanels.add(getPanel(WindowTitles.Reset));
                tbtnVerifyList.setSelected(false);
                tbtnOutput.setSelected(false);
                tbtnCommsLog.setSelected(false);
                tbtnDebugLog.setSelected(false);

                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight() - getWorkspace().dividerHeightVerify);

            }else{
                tbtnReset.setSelected(false);
                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight());
            }
        }else if(source2 == tbtnCommsLog){
            if (tbtnCommsLog.isSelected()){

                panelBottomPanels.removeAll();

                panelBottomPanels.add(getPanel(WindowTitles.CommsLog));
                tbtnVerifyList.setSelected(false);
                tbtnOutput.setSelected(false);
                tbtnReset.setSelected(false);
                tbtnDebugLog.setSelected(false);

                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight() - getWorkspace().dividerHeightVerify);

            }else{
                tbtnCommsLog.setSelected(false);
                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight());
            }
        }else if(source2 == tbtnDebugLog){
            if (tbtnDebugLog.isSelected()){

                panelBottomPanels.removeAll();
                panelBottomPanels.add(getPanel(WindowTitles.DebugLog));
                tbtnVerifyList.setSelected(false);
                tbtnOutput.setSelected(false);
                tbtnReset.setSelected(false);
                tbtnCommsLog.setSelected(false);

                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight() - getWorkspace().dividerHeightVerify);

            }else{
                tbtnDebugLog.setSelected(false);
                splitPaneMiddle.setDividerLocation(splitPaneMiddle.getHeight());
            }
        }


        CommsLogPanel cp = (CommsLogPanel)getPanel(WindowTitles.CommsLog);

        ResetPanel rp = (ResetPanel)getPanel(WindowTitles.Reset);

        // The tab flags tell the workspace which bottom panel is visible.
        if (cp != null) {
            if (tbtnCommsLog.isSelected()){
                Workspace.workspace.commsPanelTabIsSelected = true;
                final MasterController ml = Workspace.workspace.gextCurrentLiveOpenMasterController();
                // When doTcpConnectIfUdpConnectionActive returns false, the panel is added to the
                // existing TCP worker for a UDP controller, unless it is already registered.
                final boolean isUDP = Workspace.workspace.doTcpConnectIfUdpConnectionActive(cp);

                if (isUDP) {
                    cp.btnConnectDisconnect.setText(""); //$NON-NLS-1$
                }else {
                    try {
                        if (ml != null) {
                            if (ml.getAddress().connectionType == ConnectionType.UDP) {
                                if (Workspace.tcpAsciiBacsMessageRxWorker != null) {
                                    if (!Workspace.tcpAsciiBacsMessageRxWorker.containMsgListener(cp)) {
                                        Workspace.tcpAsciiBacsMessageRxWorker.addMessageListener(cp);
                                    }
                                }
                            }
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    cp.btnConnectDisconnect.setText(""); //$NON-NLS-1$
                }

                // The reset panel is also registered with the worker whenever the comms log tab is
                // shown.
                if (ml != null) {
                    if (Workspace.tcpAsciiBacsMessageRxWorker != null) {
                        if (!Workspace.tcpAsciiBacsMessageRxWorker.containMsgListener(rp)) {
                            try {
                                Workspace.tcpAsciiBacsMessageRxWorker.addMessageListener(rp);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

            } else{
                Workspace.workspace.commsPanelTabIsSelected = false;
            }

        }

        if (rp != null) {
            if (tbtnReset.isSelected()) {
                Workspace.workspace.resetPanelTabIsSelected = true;
                MasterController ml = Workspace.workspace.gextCurrentLiveOpenMasterController();
                boolean isUDP = Workspace.workspace.doTcpConnectIfUdpConnectionActive(rp);

                if (!isUDP) {

                    try {
                        if (ml != null) {
                            if (ml.getAddress().connectionType == ConnectionType.UDP) {
                                if (Workspace.tcpAsciiBacsMessageRxWorker != null) {
                                    if (!Workspace.tcpAsciiBacsMessageRxWorker.containMsgListener(rp)) {
                                        Workspace.tcpAsciiBacsMessageRxWorker.addMessageListener(rp);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                    Workspace.workspace.resetPanelTabIsSelected = false;
            }
        }

        // Lays the frame out again after the bottom panels were swapped.
        validate();
        repaint();

    }

    /**
     * Registers the dockable with CControl, places it in the minimised north area and shows it;
     * the focus listener lets focusGained track whether the network view has focus.
     */
    private DefaultSingleCDockable createAndAddDockable(JPanel panel, String title, Color color) {

        DefaultSingleCDockable d = createDockable(panel, title, color);

        // register with CControl and display dockable on wanted location
        control.addDockable(d);
        d.setLocation(CLocation.base().minimalNorth());
        d.setVisible(true);
        d.addFocusListener(this);

        return d;

    }

    private DefaultSingleCDockable createDockable(JPanel panel, String title, Color color) {

        panel.setOpaque(true);

        // The title serves as both unique id and caption, so the titles must differ.
        DefaultSingleCDockable d = new DefaultSingleCDockable(title, title, panel, new CAction[]{
        });

        int b=0;

        return d;
    }

    /**
     * Writes the current docking layout to docking.xml in the settings directory; failures are
     * only printed.
     */
    private void saveDockPanels()
    {

        try {
            String settingslocation = Program.getSettingsDirectory();
            String vLayoutFile = "docking.xml";
            control.writeXML(new File(settingslocation + LharSystemProperty.getSep() + vLayoutFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the docking layout, copying the bundled docking.xml first when none is stored; IO
     * errors are printed and leave the default arrangement.
     */
    private void loadDockPanels()
    {
        try {
            File dockFile = new File(Workspace.getDockFileFulleName());
            if (!dockFile.exists()){
                // fall back to the default layout bundled with the application
                LharFile.copyFile(ResourceManager.getURL("docking.xml"),dockFile);
            }
            File dockFile2 = new File(Workspace.getDockFileFulleName());
            if (dockFile2.exists()){
                control.readXML(dockFile2);
            }

        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shuts the frame down: saves the docking layout, saves the workspace and asks whether to
     * continue if that fails, removes the network listener, disposes the window, force-disconnects
     * controllers when a section is open and disposes the workspace. Returns false only when the
     * user declines after a failed save.
     */
    public boolean myDispose() {

        // Without a workspace only the window is disposed.
        if (getWorkspace()==null) {
            super.dispose();
            return true;
        }

        if (getWorkspace().isAdvancedDockingEnable) {
            if (saveDockPanelsOnClose) saveDockPanels();
        }

        // When save(true) fails, the question includes the project name and its file path.
        if (!Workspace.workspace.save(true)) {

            final String s2=Messages.getString("MlmFrame.325") +
                    "'%s'.\r\n" + //$NON-NLS-1$
                    Messages.getString("MlmFrame.327") + //$NON-NLS-1$
                    "\r\n" + //$NON-NLS-1$
                    Messages.getString("MlmFrame.329") + //$NON-NLS-1$
                    "\r\n'%s\r\n"; //$NON-NLS-1$

            final String message = String.format(s2,
                    Workspace.workspace.project.getName(),
                    Workspace.workspace.lastProjectFullFilename);

            final int n = JOptionPane.showConfirmDialog(null, message, Messages.getString("MlmFrame.331"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
            // Any answer other than Yes keeps the application open.
            if (n != JOptionPane.OK_OPTION) {
                return false;
            }
        }

       if (getWorkspace().liveNetwork != null) {
            getWorkspace().liveNetwork.removeNetworkListener(this);
        }

        super.dispose();

        if (Workspace.workspace.gextCurrentOpenSection() != null) {
            UUID uuid = UUID.fromString(getWorkspace().gextCurrentOpenSection().uuid.toString());


            // Controllers are disconnected only when a section is open.
            Workspace.workspace.liveNetwork.forceDisconnectAllMasterControllers(true);

        }

        Workspace.workspace.dispose();

        return true;
    }

    /**
     * Window close button: exits only after confirmation and a successful dispose.
     */
    protected void thisWindowClosing(WindowEvent e) {
        if (canExitMlmApp()) {
            if (myDispose()) System.exit(0);
        }
    }

    protected void thisWindowClosed(WindowEvent e) { }

    public void showMessageDialog(String message, String title, int messageType){
        JOptionPane.showMessageDialog(this, message, title, messageType);
    }

    /**
     * Shows the logon dialog when a password is set, otherwise enables and shows the frame
     * directly; menu state is refreshed afterwards because the access level decides which items
     * are visible.
     */
    private void showLogonDialog() {
		if (!getWorkspace().accessControl.isPasswordBlank()) {
			LogonDialog dialog = new LogonDialog(this);
			dialog.getLocation();
			dialog.setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
			dialog.setVisible(true);
		} else {
			setEnabled(true);
			setVisible(true);
		}
		initMenuItemsEnableAndVisibleState();
	}

    /**
     * First-show setup: title, logon, unit prompts on a fresh install, the project's control loop
     * type, debug logging config, recent projects, the one-time usage notice and the version
     * check.
     */
    protected void thisWindowOpened(WindowEvent e) {
    	setTitleWithPclt();
    	if (!getWorkspace().isAdvancedDockingEnable)
    		{
    		}

        showLogonDialog();


		// A fresh install opens the help and asks for units; air flow ventilation mode sets °C and
		// m3/h without asking.
		if(getWorkspace().isFreshInstall)	{
			getWorkspace().openHelp();
			if(!DiffuserNode.ixsVentilationAirFlowEnabled()) {
				doTempUnitSetup();
				doFlowUnitSetup();
			}
			else {
				setTempUnit("°C");
				setFlowUnit("m3/h");
			}
			getWorkspace().isFreshInstall = false;
		}

        if (getWorkspace().project!=null)
    	{
	    	Workspace.sextDiffusersDiffuserPrimaryControlLoopType(getWorkspace().project.properties.getDiffuserPrimaryControlLoopType());	
	    	if (DiffuserNode.ixsVentilationAirFlowEnabled())
	    		Workspace.workspace.isShowPdoPressureEnabled = true;
    	}
        
        int maxDiffusers = 5;
        Workspace.debugLogConfiguration.applyChangesToLoggers();      
        // Recent projects are offered only with the project view, when the tool was not opened by
        // double-clicking a project, and when it is not set to reopen the previous one.
        if(getWorkspace().doubleClickedProjectFullFilePath ==null && getWorkspace().isShowProjectViewEnabled && !Workspace.workspace.otherSettings.startWithPreviouseProject) {
            showRecentProjects();
        }
        // The notice appears once; sharing is switched on and the prompt flag is stored.
        if (!getWorkspace().hasPromptedForErrorEmails)
        {
        	String msg = "Note this program may infrequently share minimal diagnostic \r\ninformation with Fernhill Controls should issues occur.  \r\nThis function can be disabled in Advanced Settings.";
        	JOptionPane.showMessageDialog(this, msg, "Please help improve the Mlm Tool", JOptionPane.INFORMATION_MESSAGE);
            getWorkspace().setSendUsageInfo(true);
        	getWorkspace().hasPromptedForErrorEmails=true;
        }
        // The optimiser follows the current setting on every start.
        errorEmailOptimiser.setEnabled(getWorkspace().isSendUsageInfo());
        
        checkIfNewVersionWasInstalled();
    }

    /**
     * When the stored version differs from the running one, or none is stored, factory test mode
     * first asks for supported diffuser types; then the running version is stored and the
     * workspace saved.
     */
    private void checkIfNewVersionWasInstalled() {
		String lastVersion = getWorkspace().lastVersion;
		String currentVersion = Workspace.release.getVersion();
		if (lastVersion==null || !lastVersion.equals(currentVersion)) {
			if (getWorkspace().isInFactoryTestMode()) {
				configureSupportedDiffuserTypes();
			}
			getWorkspace().lastVersion = currentVersion;
			getWorkspace().save(false);
		}
	}

    /**
     * Sets the primary control loop type for the workspace or a project: closes any open section,
     * optionally prompts for the type, reloads flow coefficients and asks for comfort options when
     * comfort temperature applies; a null options returns before anything changes.
     */
    private void doControlLoopTypeSet(PrimaryControlOptions options, boolean isPromptEnabled) {
		if (options==null)
			return;
		if (getWorkspace().gextCurrentOpenSection() != null)
			getWorkspace().closeSection(getWorkspace().gextCurrentOpenSection(), false);

		if (isPromptEnabled)
		{
		String prompt = Messages.getString("MlmFrame.12"); //$NON-NLS-1$
		String primaryControlLoopFlanges = Messages.getString("MlmFrame.15"); //$NON-NLS-1$
		String primaryControlLoopMotor = Messages.getString("MlmFrame.17"); //$NON-NLS-1$
		String[] options2 = new String[]{primaryControlLoopFlanges,primaryControlLoopMotor};
		
				// The prompt has only two entries, so ordinal 2 maps to the second one; e.g.
				// ordinal 0 preselects the first entry and ordinal 2 the second.
				int index = options.getDiffuserPrimaryControlLoopType().ordinal();
				if (index==2)
					index =1;
				String choice = (String) JOptionPane.showInputDialog(this, prompt, "Diffuser Primary Control Loop",
						JOptionPane.QUESTION_MESSAGE, null, options2, options2[index]);

				if (choice!=null)
				{
					// The first entry maps to ordinal 0 and the second to ordinal 2; the loop
					// breaks on its first pass for either entry.
					int choiceIdx=0;
					for (int n=0; n<options2.length; n++) {
						if (choice.equals(primaryControlLoopFlanges)) {
							choiceIdx = 0;
							break;
						} else if (choice.equals(primaryControlLoopMotor)) {
							choiceIdx = 2;
							break;
						}
					}
			
					DiffuserNode.DiffuserPrimaryControlLoopType dclt = DiffuserNode.DiffuserPrimaryControlLoopType.values()[choiceIdx];
					options.setDiffuserPrimaryControlLoopType(dclt);
					setFlowCoefBytes(this);
	
					// A workspace-level change is also copied into the loaded project and shown in
					// the title.
					if (options instanceof Workspace) {
						if (getWorkspace().project != null) {
							getWorkspace().project.properties.applyOnlyPrimaryControlLoopType(options);
						}
				    	setTitleWithPclt();
					}
	
					if (dclt == DiffuserNode.DiffuserPrimaryControlLoopType.ComfortTemperature)
						configureComfortControlOptions(options);
				}
		}
		else
		{// if clt ==  comfort temp, call prompt for it
			if (options.getDiffuserPrimaryControlLoopType() == DiffuserNode.DiffuserPrimaryControlLoopType.ComfortTemperature)
				configureComfortControlOptions(options);
		}
		getWorkspace().sextGuiSettingChanged();
	}

    /**
     * Shows four comfort option checkboxes preloaded from options; OK writes them back, copies
     * them to the project when options is the workspace, and refreshes
     * DiffuserNode.primaryControlOptions.
     */
    private void configureComfortControlOptions(PrimaryControlOptions options) {
		JCheckBox cbOccupancy = new JCheckBox("Occupancy");
		JCheckBox cbFlow = new JCheckBox("Flow");
		JCheckBox cbAp = new JCheckBox("AccessPoint for Wireless");
		JCheckBox cbDualDiffuser = new JCheckBox("Dual Diffuser");
		if (options != null)
		{
			cbOccupancy.setSelected(options.isComfortTemperatureOccupancy());
			cbFlow.setSelected(options.isComfortTemperatureFlow());	
			cbAp.setSelected(options.isComfortTemperatureAp());	
			cbDualDiffuser.setSelected(options.isComfortTemperatureDualDiffuser());	
			String msg = Messages.getString("MlmFrame.26");
			Object okCancel [] = new Object []{msg,cbOccupancy,cbFlow,cbAp,cbDualDiffuser};
			
			int answer = JOptionPane.showConfirmDialog(this, okCancel, Messages.getString("MlmFrame.27"), JOptionPane.OK_CANCEL_OPTION);
			if (answer == JOptionPane.OK_OPTION)
			{
				options.setComfortTemperatureOccupancy(cbOccupancy.isSelected());
				options.setComfortTemperatureFlow(cbFlow.isSelected());
				options.setComfortTemperatureAp(cbAp.isSelected());
				options.setComfortTemperatureDualDiffuser(cbDualDiffuser.isSelected());
				
				if (options instanceof Workspace)
						if (getWorkspace().project != null)
							getWorkspace().project.properties.applyOnlyComfort(options);
				DiffuserNode.primaryControlOptions = Workspace.getPrimaryControlOptions();
			}
		}
	}

    /**
     * Asks for the temperature unit with the locale as default; cancel falls back to the locale
     * without marking the choice as made by the user.
     */
    private void doTempUnitSetup() {
		String prompt = Messages.getString("MlmFrame.336"); //$NON-NLS-1$
		boolean isImperial = UnitLocale.isImperialLocale();
		String[] unitList = new String[]{"°C", "°F"}; //$NON-NLS-1$ //$NON-NLS-2$
		String defaultUnit = isImperial ? unitList[1] : unitList[0];
		String tempUnit = (String) JOptionPane.showInputDialog(this, prompt, Messages.getString("MlmFrame.339"), //$NON-NLS-1$
			JOptionPane.QUESTION_MESSAGE, null, unitList, defaultUnit);
		if (tempUnit == null)
			cbmiSettingEnableFahrenheit.setSelected(isImperial);
		else
		{
			// Reference comparison works because JOptionPane returns the chosen element of
			// unitList itself.
			cbmiSettingEnableFahrenheit.setSelected(tempUnit == unitList[1]);
			getWorkspace().isUserHasSelectedLocale = true;
		}
		setTempUnitScalerFromCbmiSettinsEnFah();
	}

    public void setTempUnit(String unit)
	{
		cbmiSettingEnableFahrenheit.setSelected("°F".equals(unit));
		getWorkspace().isUserHasSelectedLocale = true;
		setTempUnitScalerFromCbmiSettinsEnFah();
	}

    /**
     * Asks for the flow unit with no default; cancel leaves the setting unchanged.
     */
    private void doFlowUnitSetup() {
		String[] unitList = new String[]{"l/s", "m3/h", "CFM"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String prompt =  Messages.getString("MlmFrame.37");
		String strFlowUnit = (String) JOptionPane.showInputDialog(this, prompt, "Flow Unit", 
				JOptionPane.QUESTION_MESSAGE, null, unitList, null);
		
		if (strFlowUnit!=null)
		{
			Other.FlowUnit flowUnit = Other.getFlowUnitFromString(strFlowUnit);
			getWorkspace().otherSettings.setFlowUnit(flowUnit);
			getWorkspace().sextFlowUnitScaler(flowUnit);
		}
	}

    public void setFlowUnit(String flowUnitString)
	{
			Other.FlowUnit flowUnit = Other.getFlowUnitFromString(flowUnitString);
			getWorkspace().otherSettings.setFlowUnit(flowUnit);
			getWorkspace().sextFlowUnitScaler(flowUnit);
	}

    @Override
    public void extendedModeChanged(CDockable dockable, ExtendedMode mode) {
    }

    @Override
	public void visibilityChanged(CDockable dockable) {
		logger.writeWarning(Messages.getString("MlmFrame.340")+dockable.isVisible());
		logger.writeWarning(Messages.getString("MlmFrame.341")+dockable.isShowing());
	}

    /**
     * Sets the network-view focus flag from the focused dockable's title; every other dockable
     * clears it.
     */
    @Override
	public void focusGained(CDockable dockable) {
		if (((DefaultSingleCDockable)dockable).getTitleText().equals(getWindowNameFromEnum(WindowTitles.Network)))
			Workspace.networkviewHasFocus = true;
		else
			Workspace.networkviewHasFocus = false;			
	}

    @Override
	public void focusLost(CDockable dockable) {
	}

    /**
     * Linear search by title text; null when no dockable has that title.
     */
    private DefaultSingleCDockable getDockableUsingTitle(WindowTitles title)
	{
		DefaultSingleCDockable cdock=null;
		for (int i=0; i< control.getCDockableCount(); i++) {
			cdock = (DefaultSingleCDockable) control.getCDockable(i);
			if  (cdock.getTitleText().equals(getWindowNameFromEnum(title)))
				return cdock;
		}
		return null;
	}

    private void setDockableAsCloseableAndExternalizable( boolean closeable)
	{
		DefaultSingleCDockable cdock=null;
		for (int i=0; i< control.getCDockableCount(); i++) {
			cdock = (DefaultSingleCDockable) control.getCDockable(i);
			cdock.setCloseable(closeable);
			cdock.setExternalizable(closeable);	
		}
	}

    /**
     * Channel numbers start at 0 and are pre-incremented, e.g. channel 0 writes 'ch1: <text>' into
     * pgbCh1; numbers from 4 up are ignored.
     */
    private void updateChannelProgressString(int index, String newValue)
	{
		switch (++index) {
		case 1:
			pgbCh1.setString("ch1: " + newValue); //$NON-NLS-1$
			break;
		case 2:
			pgbCh2.setString("ch2: " + newValue); //$NON-NLS-1$
			break;
		case 3:
			pgbCh3.setString("ch3: " + newValue); //$NON-NLS-1$
			break;
		case 4:
			pgbCh4.setString("ch4: " + newValue); //$NON-NLS-1$
			break;
		default:
			break;
		}
	}

    /**
     * Moves the middle divider back to its last position when it lies past the maximum.
     */
    private void showHideBottomPanelsPanel()
	{
		int lastLocation = splitPaneMiddle.getMaximumDividerLocation();
		if (splitPaneMiddle.getDividerLocation() > lastLocation)
			splitPaneMiddle.setDividerLocation(splitPaneMiddle.getLastDividerLocation());
	}

    /**
     * Moves this frame's network listener from the old live network to the new one.
     */
    private void fixNetworkListeners(Network oldNetwork, Network newNetwork)
	{
		oldNetwork.removeNetworkListener(this);
		newNetwork.addNetworkListener(this);
	}

    /**
     * Automatic firmware update prompt: runs only when auto updating is on and no firmware wizard
     * is busy, then asks or upgrades depending on the project's updateFirmware setting, urgency
     * and test modes, and may start the factory tester afterwards.
     */
    protected void showFirmwareUpdatingWizard(ConnectionUpgradeInfo info)
	{
		if (getWorkspace().autoFirmwareUpdateInfo.enabled && !getWorkspace().busyWithFirmwareWizard)
		{
			getWorkspace().busyWithFirmwareWizard = true;
			MasterController masterController = getWorkspace().gextCurrentLiveOpenMasterController();
			if (masterController != null)
			{
				String hardwareToUpdate = "";
				if (info != null)
					hardwareToUpdate = info.getHardwareToUpdateString();
				// Controllers reporting version 6.20 only get a warning.
				if (info != null && info.mcuInfo.isVersion6point20)
				{
					JOptionPane.showMessageDialog(this, Messages.getString("MlmFrame.41"),
							Messages.getString("MlmFrame.43"), JOptionPane.WARNING_MESSAGE);
				}
				else if (getWorkspace().project.properties.updateFirmware != ProjectProperties.ActionOption.Always
						&& !getWorkspace().isInFactoryTestMode())
				{
					// Never suppresses the prompt unless a node type or the MCU urgently needs the
					// update.
					if (getWorkspace().project.properties.updateFirmware != ProjectProperties.ActionOption.Never
							|| (info != null && (info.containsNodeTypeNeedingUrgentUpdate() || info.mcuInfo.isUrgentlyInNeedOfUpdate)))
					{
						String msg = String.format(Messages.getString("MlmFrame.347") + " (%s)"
								+ Messages.getString("MlmFrame.349") + "'%s'.\r\n" + Messages.getString("MlmFrame.351")
								+ "\r\n" + Messages.getString("MlmFrame.353"), hardwareToUpdate, masterController.getAddressString());
						Object[] choices = {Messages.getString("MlmFrame.354"), Messages.getString("MlmFrame.355"),
								Messages.getString("MlmFrame.356"), Messages.getString("MlmFrame.357")};
						// urgent updates and test modes get the shorter choice list
						if ((info != null
								&& (info.containsNodeTypeNeedingUrgentUpdate() || info.mcuInfo.isUrgentlyInNeedOfUpdate))
								|| getWorkspace().isInFactoryTestMode() || getWorkspace().isInLhaTestMode())
						{
							choices = new Object[]{Messages.getString("MlmFrame.358"), Messages.getString("MlmFrame.359"),
									Messages.getString("MlmFrame.360")};
						}
						int answer = JOptionPane.showOptionDialog(this, msg, Messages.getString("MlmFrame.361"),
								JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, choices, 0);
						// Answers are read by index: 0 upgrades now, 2 stores Always and upgrades,
						// 3 stores Never, and 1 or closing do nothing more.
						if (answer == 0)
						{
							upgradeFirmware(masterController);
						}
						else if (answer == 2)
						{
							getWorkspace().project.properties.updateFirmware = ProjectProperties.ActionOption.Always;
							upgradeFirmware(masterController);
						}
						else if (answer == 1 || answer == 3 || answer == -1)
						{
							if (answer == 3)
								getWorkspace().project.properties.updateFirmware = ProjectProperties.ActionOption.Never;
						}
					}
				}
				else
				{
					// Always, or factory test mode, upgrades without asking.
					upgradeFirmware(masterController);
				}
				// In test modes the factory tester starts once the firmware check finds no update
				// is needed.
				if ((getWorkspace().isInFactoryTestMode() || getWorkspace().isInLhaTestMode())
						&& checkIfFirmwareUpToDateForRickardTester())
					getWorkspace().sextStartFactoryTester(false);
			}
			// Cleared on every path once the prompt is handled.
			getWorkspace().busyWithFirmwareWizard = false;
		}
	}

    /**
     * Chooses which controllers to upgrade: with more than one address in the project the user
     * picks this controller or all of them, and cancelling stops; any open section is closed
     * before the wizard opens.
     */
    private void upgradeFirmware(MasterController masterController)
	{
		DeviceAddress address = masterController.getAddress();
		ArrayList<DeviceAddress> addresses = getWorkspace().project.buildDeviceAddressList();
		boolean proceed = true;
		String onlyThisController = Messages.getString("MlmFrame.362");
		Object[] choices = {onlyThisController, Messages.getString("MlmFrame.363")};
		if (addresses.size() > 1)
		{
			Object choice = JOptionPane.showInputDialog(this, Messages.getString("MlmFrame.364"),
					Messages.getString("MlmFrame.365"), JOptionPane.QUESTION_MESSAGE, null, choices, 0);
			if (choice != null)
			{
				if (choice.toString().equals(onlyThisController))
				{
					addresses = new ArrayList<>();
					addresses.add(address);
				}
			}
			else
				proceed = false;
		}
		if (proceed)
		{
			UpdateFirmwareWizard wizard = new UpdateFirmwareWizard(this);
			wizard.setDeviceAddresses(addresses);
			if (getWorkspace().gextCurrentOpenSection() != null)
				getWorkspace().closeSection(getWorkspace().gextCurrentOpenSection(), false);
			wizard.setVisible(true);
		}
	}

    /**
     * Updates the four channel bars from the first four values in progressValues; disabled or
     * missing channels are reset to 0.
     */
    protected void updateChannelProgress(ArrayList<Object> progressValues, MasterController masterController)
	{
		JProgressBar[] bars = new JProgressBar[4];
		bars[0] = pgbCh1;
		bars[1] = pgbCh2;
		bars[2] = pgbCh3;
		bars[3] = pgbCh4;
		if (masterController != null)
		{
			for (int i = 0; i < bars.length; i++)
			{
				if (masterController.channels.length > i && masterController.channels[i].isEnabled())
				{
					// e.g. 45 sets the bar to 45 and stops any indeterminate animation.
					int progress = (Integer) progressValues.get(i);
					String progressText = progress + " ";
					// -1 means busy with unknown progress, -2 leaves the bar unchanged
					if (progress == 0)
					{
						bars[i].setIndeterminate(false);
						bars[i].setValue(0);
					}
					else if (progress == 100)
					{
						bars[i].setIndeterminate(false);
						bars[i].setValue(100);
					}
					else if (progress == -1)
					{
						bars[i].setIndeterminate(true);
						bars[i].setValue(100);
					}
					else if (progress != -2)
					{
						bars[i].setIndeterminate(false);
						bars[i].setValue(progress);
					}
					// An empty label gets the default text 'chN', e.g. 'ch2' for index 1.
					if (bars[i].getString().equals(""))
						bars[i].setString("ch" + (i + 1) + "");
				}
				else
				{
					bars[i].setIndeterminate(false);
					bars[i].setValue(0);
				}
			}
		}
	}

    /**
     * Cycles '/', '-', '\' as a spinner: the current index picks the glyph, then the index
     * advances and wraps from 3 to 0.
     */
    private void updateActivityLabel()
	{
		switch (activityIndex) {
		case 0:
			lblActivity.setText("/"); //$NON-NLS-1$
			break;
		case 1:
			lblActivity.setText("-"); //$NON-NLS-1$
			break;
		case 2:
			lblActivity.setText("\\"); //$NON-NLS-1$
			break;

		default:
			break;
		}
		activityIndex++;
		if (activityIndex==3)
			activityIndex=0;
	}

    protected void miTestActionPerformed(ActionEvent evt) {
        }

    /**
     * Uncaught exceptions in any thread are logged as severe.
     */
    private void hookOntoUncaughtExceptions() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                logger.writeSevere(Messages.getString("MlmFrame.373"), e); //$NON-NLS-1$
            }
        });
	}

    /**
     * Finds the Temperature conversion in the workspace set, adding the one from the active
     * description when missing, sets its case to Fahrenheit or to the workspace Celsius name from
     * the checkbox, and applies the set to the active description.
     */
    private void setTempUnitScalerFromCbmiSettinsEnFah()
	{
		UnitScaler scaler = getWorkspace().dataConversions.get("Temperature");
		if (scaler == null)
		{
			scaler = SdoHelper.getMlmDataDescription().dataConversions.get("Temperature");
			getWorkspace().dataConversions.add(scaler);
		}
		if (cbmiSettingEnableFahrenheit.isSelected())
			scaler.setEnableCase("Fahrenheit");
		else
			scaler.setEnableCase(getWorkspace().strCelsius);
		SdoHelper.getMlmDataDescription().dataConversions.apply(getWorkspace().dataConversions);
	}

    protected void cbmiSettingEnableFahrenheitActionPerformed(ActionEvent evt)
	{
		getWorkspace().isUserHasSelectedLocale = true;
		setTempUnitScalerFromCbmiSettinsEnFah();
	}

    /**
     * Opens the trend chart after an optional warning, where choice 1 cancels and choice 2 hides
     * the warning for the session; it needs a project and a saved open controller.
     */
    protected void miFileTrendActionPerformed(ActionEvent evt)
	{
		if (chartingEnabled)
		{
			String msg = Messages.getString("MlmFrame.374") + "\r\n" + Messages.getString("MlmFrame.376") + "\r\n"
					+ Messages.getString("MlmFrame.378") + "\r\n";
			if (showTrendWarning)
			{
				Object[] choices = {Messages.getString("MlmFrame.380"), Messages.getString("MlmFrame.381"),
						Messages.getString("MlmFrame.382")};
				int answer = JOptionPane.showOptionDialog(this, msg, Messages.getString("MlmFrame.383"),
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, choices, 0);
				if (answer == 2)
					showTrendWarning = false;
				else if (answer == 1)
					return;
			}
			if (getWorkspace().project != null && getWorkspace().gextCurrentSavedOpenMasterController() != null)
			{
				chartFrame.init();
				chartFrame.setVisible(true);
			}
			else
			{
				JOptionPane.showMessageDialog(this,
						Messages.getString("MlmFrame.384") + "\r\n" + Messages.getString("MlmFrame.386") + " \r\n"
						+ Messages.getString("MlmFrame.388"));
			}
		}
	}

    @Override
	public void networkUpdateEvent(MasterController.State state) {
	}

    /**
     * Subscribes to the new controller and to each of its channels, so progress and status events
     * arrive here.
     */
    @Override
	public void networkUpdateEventMasterControllerAdded(
			MasterController masterController) {
		masterController.addMasterControllerUpdateEventListener(this);
		for (int i=0; i<masterController.getChannelCount(); i++)
			masterController.getChannel(i).addChannelUpdateEventListener(this);
	}

    @Override //NetworkUpdateEventListener
	public void networkUpdateEventMasterControllerRemoved(MasterController mc) {
		mc.removeMasterControllerUpdateEventListener(this);
		for (int i = 0; i < mc.getChannelCount(); i++) {
			Channel channel = mc.getChannel(i);
			channel.removeChannelUpdateEventListener(this);
		}
	}

    @Override // ChannelUpdateEventListener
	public void channelUpdateEventStandAloneNodeAdded(Channel.ChannelUpdateEvent event) {
	}

    @Override // ChannelUpdateEventListener
	public void channelUpdateEventNodeAdded(Channel.ChannelUpdateEvent event) {
	}

    @Override // ChannelUpdateEventListener
	public void channelUpdateEventLoopUpdated(Loop loop) {
	}

    @Override // ChannelUpdateEventListener
	public void channelUpdateEventReset(Channel channel) {
	}

    @Override // ChannelUpdateEventListener
	public void channelUpdateEventStatusMessageUpdate(Channel channel, String updateStateMessage) {
		// The bar is updated on the Swing thread, whichever thread sent the channel event.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateChannelProgressString(channel.getNumber(), updateStateMessage);
			}
		});
	}

    /**
     * Dispatches workspace events on the Swing thread by action flag: focus, output text, comms
     * activity, project change sub-actions and closing the tool.
     */
    @Override // WorkspaceUpdateEventListener 
	public void workspaceUpdateEvent(WorkspaceAction workspaceAction, Object data) {
		// Handled on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (workspaceAction.FOCUS_CHANGE) {
					WorkspaceUpdateEventFocusChange wfc = (WorkspaceUpdateEventFocusChange) data;
					if (wfc.subAction == WorkspaceUpdateEventFocusChange.SubAction.FocusDockable) {
						//Switch the dockable back to its normal state
						if (getWorkspace().isAdvancedDockingEnable) {
							DefaultSingleCDockable csd = getDockableUsingTitle(wfc.docable);
							csd.setExtendedMode(ExtendedMode.NORMALIZED);
						}
					}
				} else if (workspaceAction.WRITE_TO_OUTPUT_WINDOW) {
					// Output text is mirrored into the status label and its tooltip, so long lines
					// can still be read.
					lblStatus.setText((String) data);
					lblStatus.setToolTipText((String) data);
				} else if (workspaceAction.MASTERCOMS_ACTIVITY) {
					updateActivityLabel();
				} else if (workspaceAction.PROJECT_CHANGE) {
					WorkspaceUpdateEventProjectChange wuepc = (WorkspaceUpdateEventProjectChange) data;
					logger.writeInfo("PROJECT_CHANGE - " + wuepc.subAction);
					switch (wuepc.subAction) {
						case ShowMessageDialog: {
							showMessageDialog(wuepc.msg, wuepc.title, wuepc.dialogType);
							break;
						}
						case VerifyTabColorAndPopup: {
							if (!getWorkspace().isAdvancedDockingEnable) {
								// verifyInfo is read in order: a positive first count colours the
								// button as error and may pop up the list, otherwise a positive
								// second count gives orange, a positive third the info colour, and
								// the default colour is used otherwise.
								if (wuepc.verifyInfo[0] > 0) {
									tbtnVerifyList.setBackground(Workspace.colorError);
									tbtnVerifyList.setForeground(Color.white);
									if (!getWorkspace().isAdvancedDockingEnable) {
										showVerify(wuepc.doSomething);
										if (wuepc.doSomething)
											tbtnVerifyList.setSelected(true);
									}
								} else if (wuepc.verifyInfo[1] > 0) {
									tbtnVerifyList.setBackground(Workspace.colorOrange);
									tbtnVerifyList.setForeground(Color.black);
								} else if (wuepc.verifyInfo[2] > 0) {
									tbtnVerifyList.setBackground(Workspace.colorInfo);
									tbtnVerifyList.setForeground(Color.black);
								} else {
									tbtnVerifyList.setBackground(Workspace.colorControl);
									tbtnVerifyList.setForeground(Color.black);
								}
							}
							break;
						}
						case ShowProjectViewEnableDisable: {
							initMenuItemsEnableAndVisibleState();
							getWorkspace().sextDrawProject(Workspace.workspace.project);
							break;
						}
						case GuiSettingChanged: {
							initMenuItemsEnableAndVisibleState();
							break;
						}
						case FirmwareUpdatingToBeDone: {
							showFirmwareUpdatingWizard((ConnectionUpgradeInfo) wuepc.data);
							break;
						}
						case ShowTestDesigner: {
							miSettingsAdvancedConfigureTestActionPerformed(null);
							break;
						}
						case LiveNetworkChange: {
							fixNetworkListeners(wuepc.curLiveNetwork, wuepc.newLiveNetwork);
							initMenuItemsEnableAndVisibleState();
							break;
						}
						case ShowHideNodeEditor: {
							showHideNodeEditor(wuepc.doSomething);
							getWorkspace().sextScrollToFitNodesInPhysical();
							break;
						}
						case AutoSyncEnable: {
							cbmiSettingsAutosyncMenuItem.setSelected(wuepc.doSomething);
							break;
						}
						case ShowProgress: {
							// dataObjArray holds the progress name, followed by title and message
							// when showing.
							String s0 = (String) wuepc.dataObjArray[0];
							logger.writeWarning();
							if (wuepc.doSomething) {
								String s = (String) wuepc.dataObjArray[1];
								String s1 = (String) wuepc.dataObjArray[2];
								ProgressDialog.show(s0, MlmFrame.this, s, s1);
							} else
								ProgressDialog.hide(s0);
							break;
						}
						case DoMcuConfigFileCheck: {
							// dataObjArray order: section, version string, controller.
							showMcuConfigFileUpdateDialog((String) wuepc.dataObjArray[1], (Section) wuepc.dataObjArray[0],
									(MasterController) wuepc.dataObjArray[2], true);
							break;
						}
						case DoMcuFlowCoefFileCheck: {
							// dataObjArray order: controller, MCU version, tool version, section,
							// isAutoOpenIfCancel.
							showFlowCoefUpdateDialog((MasterController) wuepc.dataObjArray[0], wuepc.dataObjArray[1] + "",
									wuepc.dataObjArray[2] + "", (Section) wuepc.dataObjArray[3], (Boolean) wuepc.dataObjArray[4], true);
							break;
						}
						case StartFactoryWizard: {
							startFactoryWizard(wuepc.doSomething);
							break;
						}
						case Restart: {
							restartApplication(wuepc.doSomething,wuepc.doSomethingElseAlso);
							break;
						}
						case DoPrimaryControlLoopSetAndOrComfortTempOptions:
							// Features are offered first on a live non-USB connection, then the
							// control loop type is set.
							if (wuepc.doSomething) {
								MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
								if (mc != null && !mc.getAddress().isUsbBoxConnection())
									addFeatures();
							}
							doControlLoopTypeSet((PrimaryControlOptions) wuepc.data, wuepc.doSomethingElseAlso);
							break;
						case ProjectTypeChange: {
							notifyUserOfProjectTypeChange((DiffuserNode.DiffuserPrimaryControlLoopType) wuepc.data);
							setTitleWithPclt();
							break;
						}
						default: {
							break;
						}
					}
				} else if (workspaceAction.CLOSE_MLM_TOOL) {
					// data is a Boolean: true closes without exiting and relaunches with a 1 GB
					// heap, false exits.
					boolean restart = (boolean) data;
					close(!restart);
					if (restart)
						Workspace.restartApplication(new String[]{"-Xmx1G"});
				}
			}
		});
	}

    /**
     * Restarts the tool: optional supported-types dialog, then either an immediate restart or a
     * question first, where postponing starts the one-minute timer that asks again; when run from
     * the IDE the tool is closed instead.
     */
    private void restartApplication(boolean checkHasChanges, boolean configureNew) {
		logger.writeWarning();
		if (configureNew)
			configureSupportedDiffuserTypes();

		if (!Workspace.isRunningFromEclipse()) {
			if (checkHasChanges) {

				String message = "<html>"
						+ Messages.getString("MlmFrame.394") + "<b>" + Messages.getString("MlmFrame.396") + "</b>"
						+ Messages.getString("MlmFrame.398")
						+ "</html>";
				Object[] options = {Messages.getString("MlmFrame.400"), Messages.getString("MlmFrame.401")};
				int n = JOptionPane.showOptionDialog(MlmFrame.this, message, Messages.getString("MlmFrame.402"),
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, 0);
				// Button 0 restarts now; any other answer, closing included, postpones.
				if (n == 0)
					Workspace.restartApplication(true, new String[0]);
				else {
					timerRestartMlmTool.start();
				}
			} else {
				Workspace.restartApplication(true, new String[0]);
			}
		} else {
			getWorkspace().sextCloseMlmTool(false);
		}

	}

    /**
     * Without the project view it closes the section and returns to the connect dialog; in project
     * view it does nothing.
     */
    private void closeSectionAndShowConnectDialog() {
		if (!getWorkspace().isShowProjectViewEnabled) {
			getWorkspace().closeSection(getWorkspace().gextCurrentOpenSection(), false);
			getWorkspace().sextShowConnectDialog();
		}
	}

	/**
	 * True when there is no live controller or it needs no firmware update.
	 */
	private boolean checkIfFirmwareUpToDateForRickardTester() {
		//Check that no forced upgrades are missing before showing factory test wizard 
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		if (mc != null) {
			if (!mc.firmwareUpdateRequired)
				return true;
			return false;
		}
		return true;
	}

    /**
     * Decides whether the factory tester may open: b1 is true when the project view is off, the
     * tester was not shown since the last connect, waiting is allowed, or LHA mode is on; the
     * tester must also not be open, custom configuration must be allowed and the firmware current.
     */
    private boolean canShowFactoryTester(boolean waitIfNecessary) {

		boolean b1 = !getWorkspace().isShowProjectViewEnabled;
		// e.g. project view on, already shown since the connect, waitIfNecessary false and not in
		// LHA mode gives false.
		b1 = b1 || (!wasFactoryTesterDialogUpdateShownSinceLastConnect || waitIfNecessary);
		b1 = b1 || getWorkspace().isInLhaTestMode();

		//Some restrictions -------------------------------------------------------------------------------

		boolean b = b1 && !testerAlreadyOpen;

		if (b) {
			if (getWorkspace().isCustomConfigurationsInUse())
				if (!getWorkspace().isCustomConfigurationAllowedWithRickardTester())
					b = false;

			if (!checkIfFirmwareUpToDateForRickardTester())
				b = false;
		}

		return b;
	}

    private void startFactoryWizard(boolean withDelay) {

		if (canShowFactoryTester(withDelay)) {
			// Both flags are set before queuing, so a second event cannot start another wizard.
			testerAlreadyOpen = true;
			wasFactoryTesterDialogUpdateShownSinceLastConnect = true;

			// LHA mode waits until the tester is ready; the open flag is cleared so a later event
			// can try again.
			if (getWorkspace().isInLhaTestMode() && !getWorkspace().lhaTesterReadyForTest) {
				testerAlreadyOpen = false;
				//Don't show anything yet.
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						//some other checks
						MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
						if (mc != null) {
							getWorkspace().lhaTesterReadyForTest = false;

							String xsdVErrorFileTests = null;

							// Schema validation of the test library and the user test file runs
							// only when started from the IDE.
							if (Workspace.isRunningFromEclipse()) {

								String xsdPath = Program.getSettingsDirectory() + LharSystemProperty.getSep() + "Tests.xsd";
								String filenameLibrary = Program.getSettingsDirectory() + LharSystemProperty.getSep() + "TestsLibrary.xml";

								xsdVErrorFileTests = LharSchema.validateXML(AllTests.class, filenameLibrary, xsdPath);

								if (xsdVErrorFileTests == null) {
									String filenameUser = Program.getSettingsDirectory() + LharSystemProperty.getSep() + "TestsUser.xml";
									xsdVErrorFileTests = LharSchema.validateXML(AllTests.class, filenameUser, xsdPath);
								}
							}

							boolean b = xsdVErrorFileTests == null;

							if (!b) {

								String prompt = String.format(
										Messages.getString("MlmFrame.406")
												+ "\r\n" + Messages.getString("MlmFrame.408"));

								Object[] options = {Messages.getString("MlmFrame.409"),
										Messages.getString("MlmFrame.410")};
								int n = JOptionPane.showOptionDialog(MlmFrame.this,
										prompt + "\r\n" + xsdVErrorFileTests,
										Messages.getString("MlmFrame.412"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE,
										null, options, 0);
								// Yes continues despite schema errors; No or closing cancels.
								if (n == JOptionPane.CLOSED_OPTION)
									b = false;
								if (n == JOptionPane.YES_OPTION)
									b = true;
								else if (n == JOptionPane.NO_OPTION)
									b = false;
							}

							if (b) {
								if (getWorkspace().lhaTestObject == null)
									getWorkspace().lhaTestObject = new LhaTestObject();

								if (xsdVErrorFileTests != null)
									logger.writeWarning(xsdVErrorFileTests);
								ArrayList applicableTestDescriptors = null;

								if (!getWorkspace().isInLhaTestMode())
									applicableTestDescriptors = Workspace
											.getAllApplicableTestDescriptors(NodeType.NodeTypes.Diffuser,
													NodeType.NodeTypes.PCD);
								else {
									applicableTestDescriptors = Workspace
											.getAllApplicableTestDescriptors(getWorkspace().lhaTestObject.getNodeType());
									Workspace.workspace.otherSettings.testerLastOperator = getWorkspace().lhaTestObject.operator;
								}

								// Test images are copied from the jar into the settings images
								// directory for the wizard.
								Workspace.copyJarResourceFileInFolderWithExtension("Images", ".png", Workspace.getSettingsImagesDirectory());
								Workspace.copyJarResourceFileInFolderWithExtension("Images", ".jpg", Workspace.getSettingsImagesDirectory());

								//Temporary to move to the wizard.
								JPanel panelStatusTemp = new JPanel();
								// The status panels are moved into this panel so the wizard can
								// show them; a component has one parent, so they are put back
								// afterwards at their original indexes.
								panelStatusTemp.setName("dunmore");
								panelStatusTemp.add(panelStatusLeft);
								panelStatusTemp.add(panelProgress);
								panelStatusTemp.add(panelActivity);

								TesterAutoWizardPanels wp = new TesterAutoWizardPanels(MlmFrame.this, false,
										Messages.getString("MlmFrame.414"), true, false, panelStatusTemp, false);

								MainTestSelector pageMainTestSelector = new MainTestSelector(applicableTestDescriptors, mc);

								// No applicable tests: the status panels are restored, the wizard
								// disposed, the open flag cleared and the tool returns to the
								// connect dialog.
								if (applicableTestDescriptors.size() == 0) {
									String message = "No test available for the currently selected supported Diffuser Types.  \r\nPress Ctrl+Shirt+D to view Supported Types.";
									if (getWorkspace().isInLhaTestMode())
										message = "No test available for the currently selected node type.";
									JOptionPane.showMessageDialog(MlmFrame.this, message, "No Tests Available", JOptionPane.INFORMATION_MESSAGE);
									panelStatus.add(panelStatusLeft, BorderLayout.WEST, 0);
									panelChannelInfo.add(panelProgress, 1);
									panelChannelInfo.add(panelActivity, 2);
									wp.dispose();
									testerAlreadyOpen = false;
									closeSectionAndShowConnectDialog();
									return;
								}

								ConfigurationWrite configurationWrite = ConfigurationWrite.configurationWrite;
								ConfigurationWritePanel configurationWritePanel = null;
								// The configuration write page exists only outside LHA mode and is
								// passed on as null otherwise.
								if (!getWorkspace().isInLhaTestMode())
									configurationWritePanel = new ConfigurationWritePanel(configurationWrite, mc, pageMainTestSelector);

								VisualTestsPanel pageVisualTests = new VisualTestsPanel(pageMainTestSelector, configurationWrite,
										configurationWritePanel, mc, getWorkspace().isInLhaTestMode());

								ResultsPanel pageSummaryList = new ResultsPanel(MlmFrame.this, mc, configurationWritePanel,
										pageMainTestSelector, panelStatusTemp, wp, configurationWrite, getWorkspace().isInLhaTestMode());

								int currentTabIndex = 5;
								wp.initialize(Messages.getString("MlmFrame.415"), new LharPanel[]{
										pageMainTestSelector, configurationWritePanel, pageVisualTests, pageSummaryList});
								wp.setVisible(true);
								if (wp.dialogResult == JOptionPane.OK_OPTION) {
									//ok.
								}

								// Status panels go back into the status bar after the wizard
								// closes.
								panelStatus.add(panelStatusLeft, BorderLayout.WEST, 0);
								panelChannelInfo.add(panelProgress, 1);
								panelChannelInfo.add(panelActivity, 2);

								if (!getWorkspace().isInLhaTestMode())
									closeSectionAndShowConnectDialog();

								if (pageSummaryList.awp != null)
									pageSummaryList.awp.dispose();
								wp.dispose();
							}
						} else
							showNoActiveConnectionDialog();

						// Reached on every path of the queued code except the early return, which
						// clears the flag itself.
						testerAlreadyOpen = false;
					}
				});
			}
		}
	}

    /**
     * After the routing table arrives outside test modes, offers to save auto-zoned diffusers as
     * fixed zones; Save sends the configuration and shows progress.
     */
    protected void checkAndDoAutoZoningConf() {
		if (!getWorkspace().isInFactoryTestMode() && !getWorkspace().isInLhaTestMode()) {
			MasterController mc = Workspace.workspace.gextCurrentLiveOpenMasterController();
			// Relies on a live controller, since this runs once its routing table was received.
			if (mc.getAllAutoZonedDiffusers().size() == 0)
				return;
			
			Object[] options = {"Save","Cancel"};  
		 	int n = JOptionPane.showOptionDialog(this,  
		 	"Saving will disable Auto Zone.\nWould you like to save the current zones?", "Auto Zone Detected",  
		 	JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,options,options[0]);  
		 	if(n == JOptionPane.YES_OPTION) {
		 		mc.doAutoZoneConfiguration(true);
				ProgressDialog.show("BulkSdoSender", this, "Auto Zoning",
						"Configure hardware with Auto Zoning changes."); 
		 	}
		}
	}

    /**
     * Handles controller state changes: logs changes other than activity, then runs the handling
     * on the Swing thread with invokeAndWait, so the calling thread waits until the GUI has
     * processed the change.
     */
    @Override
	public void masterControllerUpdateEvent(final MasterControllerState changedState,
			final MasterControllerState newState, final Object data,
			final MasterController mc)
	{
		
		if(!changedState.activity)
			logger.writeInfo(String.format(Messages
					.getString("MlmFrame.416") + "=%s," + Messages.getString("MlmFrame.418") + "=%s",
					changedState, newState));  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
		
		try
		{
			final MlmFrame frame = this;
			
			SwingUtilities.invokeAndWait(new Runnable()
			{
				
				@Override
				public void run()
				{
					try
					{
						// A connection attempt cancels the startup reopen of the last section.
						if(changedState.connecting)
						{	
							timerDoStartupOpenSection.stop();
						}
						else if(changedState.initDone || changedState.syncing)
						{
						}
						else if(changedState.saving)
						{
						 	if(newState.saved)
								;
						} else if(changedState.bulkSending) {
							if(newState.bulkSending) {
							
							} else {
								
							}
						} else if(changedState.routingTableReceived) {

						}
						
						// Reset notifications skip all handling below.
						if (!changedState.resetDetected) {
							if(changedState.progressUpdate) {
								
								// The progress data is a list with the four channel values at
								// indexes 0 to 3.
								ArrayList<Object> args = (ArrayList<Object>) data;
								// index 4 holds the status text of the progress update
								String statusInfo = (String)args.get(4);
								if(statusInfo != null && ! statusInfo.equals(""))
									getWorkspace().sextWriteToOutputPanel(statusInfo);
								updateChannelProgress(args, mc);
							}
							else if(changedState.connected)
							{
								// Any connected change re-arms the once-per-connection prompts; a
								// disconnect also clears the channel labels and the verify button
								// colour.
								isFlowCoefDialogAlreadyShowing = false;
								isMcuConfigDialogUpdateShowing = false;
								wasFactoryTesterDialogUpdateShownSinceLastConnect = false;
								
								if(newState.connected) {
								} else {
									

									pgbCh1.setString(""); //$NON-NLS-1$
									pgbCh2.setString(""); //$NON-NLS-1$
									pgbCh3.setString(""); //$NON-NLS-1$
									pgbCh4.setString(""); //$NON-NLS-1$
	
									tbtnVerifyList.setBackground(Workspace.colorControl);
									tbtnVerifyList.setForeground(Color.black);
								}
							}
							else if (changedState.errorDetected) {
								// Error data is an array whose first element is the error type;
								// the elements after it depend on the type.
								Object[] arr = (Object[])data;
								MasterController.ErrorOrInfoType errType = (MasterController.ErrorOrInfoType)arr[0];
								logger.writeWarning("errorDetected"); //$NON-NLS-1$
								
								if(errType == MasterController.ErrorOrInfoType.CONFIG_FILE_WRONG)
								{
									String versionAndDate = null;
									
									if (arr != null && arr.length > 1) {
										// Element 1, when present, is the MCU config version
										// string.
										versionAndDate = arr[1] + "";  //$NON-NLS-1$
									}
									
									showMcuConfigFileUpdateDialog(versionAndDate, getWorkspace()
											.gextCurrentOpenSection(),
											mc, true);
								}
								else if(errType == MasterController.ErrorOrInfoType.FLOW_COEF_WRONG)
								{
									// Elements 1 and 2 become the MCU and tool version texts of
									// the flow coefficient dialog.
									String pozitiveK = arr[1]+""; //$NON-NLS-1$
									String negatiefK = arr[2]+""; //$NON-NLS-1$
									
									showFlowCoefUpdateDialog(mc, pozitiveK, negatiefK, getWorkspace().gextCurrentConnectingSection(), true, true);
								}
								else if(errType == MasterController.ErrorOrInfoType.TOO_MANY_SDOS) 
								{
									showTooManySdosMaxTxQueueDialog();
									// After the transmit overflow warning the current section is
									// closed.
									Workspace.workspace.closeCurrentSection();
								}
								else if (errType == MasterController.ErrorOrInfoType.TOO_MANY_QUICK_RESETS) {
									Workspace.workspace.sextWriteToOutputPanel("Something went wrong with hardware.  Too many quick consecutive resets was detected.");
								}
							} else if(changedState.routingTableReceived) {
								// On arrival the reset progress dialog is hidden and auto zoning
								// checked; menus are refreshed in both directions since Add
								// Features depends on this state.
								if(newState.routingTableReceived) {
									ProgressDialog.hide("ResetSdoSender");
									checkAndDoAutoZoningConf();	
								} else {
									int ignored = 5;
								}
								
								initMenuItemsEnableAndVisibleState();
							}
						
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e)
		{
			logger.writeSevere(Messages.getString("MlmFrame.429"), e); //$NON-NLS-1$
		}
	}

    protected void cbmiSettingsAdvancedEnableVerifyAutoPopupActionPerformed(
			ActionEvent e) {
		getWorkspace().isVerifyAutoPopupEnabled = cbmiSettingsAdvancedEnableVerifyAutoPopup.isSelected();
	}

    /**
     * Turning the ping off while it is active asks for the failure count to be reset.
     */
    protected void cbmiSettingsNetworkDianosticsPingEnableActionPerformed(ActionEvent e) {
		getWorkspace().isNetworkProblemPingEnabled = cbmiSettingsNetworkDiagnosticPingEnable.isSelected();
		
		if (getWorkspace().isNetworkProblemPingEnabled == true && getWorkspace().gextPingIsActive() == false) {
		}
		if (getWorkspace().isNetworkProblemPingEnabled == false && getWorkspace().gextPingIsActive() == true) {
			getWorkspace().resetPingFailCount = true;
		}
	}

    protected void cbmiSettingsNetworkDianosticsPingResetActionPerformed(ActionEvent e) {
		getWorkspace().resetPingFailCount = true;
	}

    protected void cbmiSettingsAdvancedEnableAutoFirmUpdatingActionPerformed(ActionEvent e) {
		getWorkspace().autoFirmwareUpdateInfo.enabled = cbmiSettingsAdvancedEnableAutoFirmUpdating.isSelected();
	}

    /**
     * Occupancy wizard for the diffuser zones of the live controller: on finish (dialogResult 0)
     * the chosen delays and zones go to the controller, which reports a message and whether a
     * progress dialog is needed.
     */
    protected void miWizardsOccupancyActionPerformed(ActionEvent e)
	{
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		
		if (mc != null) {
			CopyOnWriteArrayList<Zone> zones = mc.getZones(NodeType.NodeTypes.Diffuser);
			
			if (zones != null && zones.size() > 0) {
				AutoWizardPanels dialog = new AutoWizardPanels(this);
				SelectZones selectZones = new SelectZones(zones);
				OccupancySetup occupancySetup = new OccupancySetup();
				LharPanel[] panelsArr = new LharPanel[] {selectZones, occupancySetup};
				dialog.initialize(Messages.getString("MlmFrame.430"), panelsArr);  //$NON-NLS-1$
				dialog.setVisible(true);
				if (dialog.dialogResult == 0) {
					// Refs start at -1 and are filled by getDelays.
					Ref unoccupiedActionDelaySeconds = new Ref(-1);
					Ref unoccupiedTriggerDelaySeconds = new Ref(-1);
					occupancySetup.getDelays(unoccupiedActionDelaySeconds, unoccupiedTriggerDelaySeconds);
					boolean shouldEnableOccupancy = occupancySetup.isMustEnableOccupancy();
					
					// The message starts as an empty string; a dialog is shown whenever the
					// controller leaves it non-null.
					Ref msg = new Ref(null);
					msg.set("");
					Ref extraProgressDialogShown = new Ref(false);
					Ref changed = new Ref(false);
					mc.doOccupancyChecksAndEnableOccupancy((Integer)unoccupiedActionDelaySeconds.get(), (Integer)unoccupiedTriggerDelaySeconds.get(), msg, selectZones.getSelectedZones(), changed, shouldEnableOccupancy, extraProgressDialogShown);
					if (((Boolean)extraProgressDialogShown.get()).booleanValue()) {
						ProgressDialog.show("BulkSdoSender", this, Messages.getString("MlmFrame.432"), Messages.getString("MlmFrame.433")); //$NON-NLS-1$ //$NON-NLS-2$
					}
						
					if (msg.get() != null) {
						JOptionPane.showMessageDialog(this, msg.get(), Messages.getString("MlmFrame.55"), JOptionPane.INFORMATION_MESSAGE);  //$NON-NLS-1$
					}
				}
				if (dialog != null) {
					dialog.dispose();
				}
			}
			else {
				JOptionPane.showMessageDialog(this, "No Zones containing Diffusers available.", "No Diffusers", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else {
			showNoActiveConnectionDialog();
		}
	}

    /**
     * CO2 comfort wizard: same flow as the occupancy wizard, run only after doCO2ComfortMCUChecks
     * passes.
     */
    protected void miWizardsCO2ComfortActionPerformed(ActionEvent e)
	{
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		
		if (mc != null) {
			CopyOnWriteArrayList<Zone> zones = mc.getZones(NodeType.NodeTypes.Diffuser);
			
			if (zones != null && zones.size() > 0) {
				
				if (doCO2ComfortMCUChecks(mc)) {
					AutoWizardPanels dialog = new AutoWizardPanels(this);
					SelectZones selectZones = new SelectZones(zones);
					CO2ComfortSetup CO2ComfortSetup = new CO2ComfortSetup();
					LharPanel[] panelsArr = new LharPanel[] {selectZones, CO2ComfortSetup};
					dialog.initialize(Messages.getString("MlmFrame.56"), panelsArr);  //$NON-NLS-1$
					dialog.setVisible(true);
					if (dialog.dialogResult == 0) {
						Ref normalSetpointCO2 = new Ref(-1);
						Ref defaultSetpointCO2 = new Ref(-1);
						CO2ComfortSetup.getCo2Setpoint(normalSetpointCO2, defaultSetpointCO2);
						boolean shouldEnableCO2Comfort = CO2ComfortSetup.isMustEnableCO2();
						
						Ref msg = new Ref(null);
						msg.set("");
						Ref extraProgressDialogShown = new Ref(false);
						Ref changed = new Ref(false);
						mc.doCO2ComfortChecksAndEnableCO2((Integer)normalSetpointCO2.get(), (Integer)defaultSetpointCO2.get(), msg, selectZones.getSelectedZones(), changed, shouldEnableCO2Comfort, extraProgressDialogShown);
						if (((Boolean)extraProgressDialogShown.get()).booleanValue()) {
							ProgressDialog.show("BulkSdoSender", this, Messages.getString("MlmFrame.62"), Messages.getString("MlmFrame.64")); //$NON-NLS-1$ //$NON-NLS-2$
						}
							
						if (msg.get() != null) {
							JOptionPane.showMessageDialog(this, msg.get(), Messages.getString("MlmFrame.69"), JOptionPane.INFORMATION_MESSAGE);  //$NON-NLS-1$
						}
					}
					if (dialog != null) {
						dialog.dispose();
					}
				}
			}
			else {
				JOptionPane.showMessageDialog(this, "No Zones containing Diffusers available.", "No Diffusers", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else {
			showNoActiveConnectionDialog();
		}
	}

    /**
     * Fan coil setup wizard: checks MCU config version 28 and fan coil firmware 1.22, collects
     * every panel value, sends them with doFanCoilConfiguration and may go on to the grouping
     * wizard.
     */
    protected void miWizardsFancoilSetupActionPerformed(ActionEvent e) {
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		
		if (mc != null) {
			
			// Ethernet controllers below version 28 return at once.
			if (mc.getAddress().isEthernetConnection() && mc.mcuConfigVersion != null && mc.mcuConfigVersion < 28.0f) {
				String msg = "This wizard can only be used with Mlm Data Descriptor version 28 and up.\r\nGo to File/Add Features.";
				JOptionPane.showMessageDialog(this, msg, "Fan Coil Wizard", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			CopyOnWriteArrayList<Zone> zones = mc.getZones(NodeType.NodeTypes.FanCoil);
			Vector<Node> allFCs = mc.getAllNodesOfType(NodeType.NodeTypes.FanCoil);
			
			if (zones != null && zones.size() > 0 && allFCs.size() > 0) {
				boolean ok = true;
				
				// For other connections the same check only blocks the wizard and falls through to
				// the end.
				if (mc.mcuConfigVersion != null && mc.mcuConfigVersion < 28.0f) {
					String msg = "This wizard can only be used with Mlm Data Descriptor version 28 and up.\r\nGo to File/Add Features.";
					JOptionPane.showMessageDialog(this, msg, "Fan Coil Wizard", JOptionPane.INFORMATION_MESSAGE);
					ok = false;
				}
				
				if (ok) {
					for (Node fc : allFCs) {
						// Any fan coil below 1.22, e.g. 1.21, ends the wizard.
						if (((FanCoilNode)fc).getFirmwareRevisionAsDouble() < 1.22) {
							String msg = "This wizard can only be used with Fan Coil firmware versions 1.22 and up.";
							JOptionPane.showMessageDialog(this, msg, "Fan Coil Wizard", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					}
				}
				
				if (ok) {
					AutoWizardPanels dialog = new AutoWizardPanels(this);
					SelectZones selectZones = new SelectZones(zones);
					// Each panel is given the panels it reads from.
					MultiZoneEnable multiZoneEnable = new MultiZoneEnable(selectZones);
					ControlSetup controlSetup = new ControlSetup(selectZones, multiZoneEnable);
					DiffuserSetup diffuserSetup = new DiffuserSetup(selectZones, controlSetup);
					Inputs wallSensorSetup = new Inputs(controlSetup);
					LharPanel[] panelsArr = new LharPanel[] {multiZoneEnable, selectZones, controlSetup, diffuserSetup, wallSensorSetup};
					dialog.initialize("Configure Fan Coils in Zones", panelsArr);  //$NON-NLS-1$
					dialog.setVisible(true);
					if (dialog.dialogResult == 0) {
						boolean isDaul = controlSetup.isDaul();
						boolean is3Speed = controlSetup.isThreeSpeedFan();
						boolean isAcCool = controlSetup.isAcCool();
						boolean isAcHeat = controlSetup.isAcHeat();
						boolean isEcHeat = controlSetup.hasEcHeat();
						boolean isModulatedColdInUse = controlSetup.isModulatedColdInUse();
						boolean isModulatedHotInUse = controlSetup.isModulatedHotInUse();
						
						boolean unoccupiedInputNormallyOpen = wallSensorSetup.isUnOccupiedInputNormallyOpen();
						boolean auxInputNormallyOpen = wallSensorSetup.isAuxInputNormallyOpen();
						
						FanCoilPdo2.ControlMode fallbackMode = wallSensorSetup.getFallBackControlMode();
						FanCoilPdo2.ControlMode unoccupiedMode = wallSensorSetup.getUnoccupiedControlMode(); 
						FanCoilPdo2.ControlMode auxInputMode = wallSensorSetup.getAuxControlMode();
				
				
						int fallbackFanSpeed = wallSensorSetup.getFallBackFanSpeed();
						int unoccupiedFanSpeed = wallSensorSetup.getUnoccupiedFanSpeed();
						int auxInputFanSpeed = wallSensorSetup.getAuxInFanSpeed();
						
						int unoccupiedTriggerDelayInSeconds = wallSensorSetup.getUnoccupiedTriggerDelayInSeconds();
						int unoccupiedActionTimeoutInSeconds = wallSensorSetup.getUnoccupiedActionTimeoutInSeconds();
						int auxInputTriggerDelayInSeconds = wallSensorSetup.getAuxInputTriggerDelayInSeconds();
						int auxInputActionTimeoutInSeconds = wallSensorSetup.getAuxInputActionTimeoutInSeconds();
						
						int minFanSpeed = controlSetup.getMinFanSpeed();
						int maxFanSpeedCooling = controlSetup.getMaxFanSpeedCooling();
						int maxFanSpeedHeating = controlSetup.getMaxFanSpeedHeating();
						
						double midWayPointVoltage = controlSetup.get6WayMidWayPointVoltage();
						String valveMode = controlSetup.getValveMode();
						boolean coSensorIsInUse = controlSetup.coSensorInUse();
						
						boolean useDiffuserData = multiZoneEnable.useDiffuserData();
						int diffDiskPositionForFanLow = diffuserSetup.getDiffuserDiskPosFanLow(); 
						int diffDiskPositionForFanHigh = diffuserSetup.getDiffuserDiskPosFanHigh();
						boolean useOccupancyTriggerFromDiffusers = diffuserSetup.useOccupancyTriggerFromDiffusers();
						boolean switchOffWhenAllDiffusersOff = diffuserSetup.switchOffWhenAllZonesOff();
						int diffusersOffBmsPattern = diffuserSetup.getDiffuserOffBmsPattern();

						double biasRaisedTemperature = diffuserSetup.getDiffuserCoolingSetpointBias();
						double biasRecessedTemperature = diffuserSetup.getDiffuserHeatingSetpointBias();
						int biasHoldTimeSeconds = diffuserSetup.getDiffuserBiasHoldSeconds();
						
						int heaterRunDownTimeSeconds = controlSetup.getHeaterRunDownTime();
						
						String powerUpValvePosition = controlSetup.getPowerUpMode();
						FanCoilPdo2.ControlMode operatingMode = controlSetup.getOperatingMode();
						int fanSpeed = controlSetup.getModeFanSpeed();
						
						// A true result shows the bulk sender progress dialog while the hardware
						// is configured.
						if (mc.doFanCoilConfiguration(controlSetup.fanCoilWallstatIsTheMaster(), selectZones.getSelectedZones(), isEcHeat, is3Speed, isAcCool,
								isAcHeat, isDaul, isModulatedColdInUse, isModulatedHotInUse,
								unoccupiedInputNormallyOpen, auxInputNormallyOpen,
								fallbackMode, unoccupiedMode, auxInputMode,
								fallbackFanSpeed, unoccupiedFanSpeed, auxInputFanSpeed, 
								unoccupiedTriggerDelayInSeconds, unoccupiedActionTimeoutInSeconds,
								auxInputTriggerDelayInSeconds, auxInputActionTimeoutInSeconds, 
								minFanSpeed, maxFanSpeedCooling, maxFanSpeedHeating, midWayPointVoltage,
								valveMode, coSensorIsInUse, useDiffuserData, diffDiskPositionForFanLow, diffDiskPositionForFanHigh,
								useOccupancyTriggerFromDiffusers, switchOffWhenAllDiffusersOff, diffusersOffBmsPattern, biasRaisedTemperature, biasRecessedTemperature,
								biasHoldTimeSeconds, heaterRunDownTimeSeconds, powerUpValvePosition, operatingMode, fanSpeed)) {
										
							ProgressDialog.show("BulkSdoSender", this, "Fan Coil Wizard", "Configure hardware with Fan Coil changes");
						}
						ArrayList<FanCoilNode> fcNodesToGroup = new ArrayList<FanCoilNode>();
						
						// With diffuser data in use, the first fan coil of each selected zone is
						// collected for grouping.
						for (Zone zone : selectZones.getSelectedZones()) {
							if (useDiffuserData) {
								ArrayList<Node> fcNodes = zone.getAllNodesOfType(NodeType.getTypeCodeNumber(NodeType.NodeTypes.FanCoil));
								fcNodesToGroup.add((FanCoilNode)fcNodes.get(0));
							}
						}
						
						if (fcNodesToGroup.size() > 0) {
							runFancoilGroupingWizard(fcNodesToGroup);
						}
					}
					if (dialog != null) {
						dialog.dispose();
					}
				}
			}
			else {
				JOptionPane.showMessageDialog(this, "No Zones containing Fan Coils available.", "No Fancoils", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else {
			showNoActiveConnectionDialog();
		}
	}

	/**
	 * Fan coil zone grouping: needs MCU config version 35 and fan coil firmware 1.28, then sends
	 * the links chosen in the dialog and shows progress.
	 */
	private void runFancoilGroupingWizard(ArrayList<FanCoilNode> fanCoilNodes) {
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		
		if (mc != null) {
			
			if (mc.getAddress().isEthernetConnection() && mc.mcuConfigVersion != null && mc.mcuConfigVersion < 35.0f) {
				String msg = "This wizard can only be used with Mlm Data Descriptor version 35 and up.\r\nGo to File/Add Features.";
				JOptionPane.showMessageDialog(this, msg, "Fan Coil Wizard", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			CopyOnWriteArrayList<Zone> zones = mc.getZones(NodeType.NodeTypes.FanCoil);
			Vector<Node> allFCs = mc.getAllNodesOfType(NodeType.NodeTypes.FanCoil);
			
			if (zones != null && zones.size() > 0 && allFCs.size() > 0) {
				boolean ok = true;
				
				if (mc.mcuConfigVersion != null && mc.mcuConfigVersion < 35.0f) {
					String msg = "This wizard can only be used with Mlm Data Descriptor version 35 and up.\r\nGo to File/Add Features.";
					JOptionPane.showMessageDialog(this, msg, "Fan Coil Wizard", JOptionPane.INFORMATION_MESSAGE);
					ok = false;
				}
				
				if (ok) {
					for (Node fc : allFCs) {
						// e.g. firmware 1.27 ends the wizard.
						if (((FanCoilNode)fc).getFirmwareRevisionAsDouble() < 1.28) {
							String msg = "This wizard can only be used with Fan Coil firmware versions 1.28 and up.";
							JOptionPane.showMessageDialog(this, msg, "Fan Coil Wizard", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					}
				}
				
				if (ok) {
					Dialog dialog = new Dialog(this, mc, fanCoilNodes);
					dialog.setVisible(true);
					if (dialog.dialogResult == 0) {
						mc.doFancoilZoneGrouping(dialog.getFancoilLinkedLoops());
						ProgressDialog.show("BulkSdoSender", this, "Fan Coil Zone Grouping", "Configure hardware with Fan Coil Zone Grouping changes.");
					}
					if (dialog != null) {
						dialog.dispose();
					}
				}
			}
			else {
				JOptionPane.showMessageDialog(this, "No Zones containing Fan Coils available.", "No Fan Coils", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else {
			showNoActiveConnectionDialog();
		}
		
	}

	/**
	 * WHEN: This method is called when the fancoil configure zones menu item is
	 * selected.
	 * 
	 * <br>
	 * <br>
	 * DOES: Runs the fancoil grouping wizard
	 * 
	 * @param e [Not used]
	 */
	protected void miWizardsFancoilConfigureZonesActionPerformed(ActionEvent e) {
		runFancoilGroupingWizard(null);
	}

	/**
	 * WHEN: This method is called from the wizards CO2/Ventilation CO2 menu item
	 * is selected.
	 * 
	 * <br>
	 * <br>
	 * DOES: Presents the user the auto wizard to assist in setting up Ventilation
	 * CO2 implementation for the whole MCU
	 * 
	 * @param e [Not used]
	 */
	protected void miWizardsCO2VentCO2ActionPerformed(ActionEvent e) {
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		if (mc != null) {
			CopyOnWriteArrayList<Zone> zones = mc.getZones();
			// Only null is rejected, so an empty zone list still opens the wizard.
			if (zones != null) {
				// Wizard
				AutoWizardPanels wiz = new AutoWizardPanels(this);
				// - Select Panels
				SelectZones zonePanel = new SelectZones(zones);
				CO2VentilationCO2Setup configurePanel = new CO2VentilationCO2Setup();

				wiz.initialize(Messages.getString("MlmFrame.56"), new LharPanel[] { zonePanel, configurePanel }); //$NON-NLS-1$

				wiz.setVisible(true);
				if (wiz.dialogResult == 0) {
					final Ref co2Setpoint = new Ref(-1);
					configurePanel.getCo2Setpoint(co2Setpoint);

					// Do checks, feedback errors, return if progress needed
					Ref errorMessage = new Ref(null);
					errorMessage.set(""); //$NON-NLS-1$
					Ref progressNeeded = new Ref(false);
					Ref sdoChangedEnabled = new Ref(false);
					mc.doCO2VentCo2ChecksAndEnableCO2((Integer) co2Setpoint.get(), errorMessage,
							zonePanel.getSelectedZones(), sdoChangedEnabled, progressNeeded);

					// progressNeeded is set by the controller when changes are being sent.
					if ((Boolean) progressNeeded.get()) {
						ProgressDialog.show("BulkSdoSender", this, Messages.getString("MlmFrame.62"), //$NON-NLS-1$
								Messages.getString("MlmFrame.64")); //$NON-NLS-1$
					}
					if (errorMessage.get() != null) {
						JOptionPane.showMessageDialog(this, errorMessage.get(), Messages.getString("MlmFrame.69"), //$NON-NLS-1$
								JOptionPane.INFORMATION_MESSAGE);
					}
				}

				// Cleanup
				if (wiz != null) {
					wiz.dispose();
				}
			}
		} else {
			showNoActiveConnectionDialog();
		}
	}

	/**
	 * WHEN: Conditions: has MCU, has connection that is not USB, routing table
	 * received
	 * 
	 * <br>
	 * <br>
	 * Does: Runs the MCU flow checks and updates the coefficient file if needed.
	 * Then lets the user choose between help, the flow setup wizard for selected
	 * zones, or configuring the flow min/max values.
	 */
	protected void miWizardsFlowActionPerformed(ActionEvent e) {
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		// A USB connection is refused just like a missing controller.
		if (mc != null && mc.getAddress().connectionType != ConnectionType.USB) {
			if (mc.state.routingTableReceived) {
				CopyOnWriteArrayList<Zone> zones = mc.getZones(NodeType.NodeTypes.Diffuser);
				if (zones != null && zones.size() > 0) {
					Ref needsFileUploadFlag = new Ref(null);
					Ref flowConversionFactor = new Ref(null);
					Ref flowMessage = new Ref(null);
					flowMessage.set(""); //$NON-NLS-1$
					// The controller fills in the conversion factor, the upload flag and the
					// message.
					mc.doFlowMcuChecks(flowConversionFactor, needsFileUploadFlag, flowMessage);
					// ATTEMPT UPLOAD
					if (!(Boolean) needsFileUploadFlag.get()) {
						// The flow coefficient file is uploaded when the flag comes back false.
						doFlowCoefFileUpdate(mc, null, "\r\n" + Messages.getString("MlmFrame.437")); //$NON-NLS-1$//$NON-NLS-2$
					}

					// OUTPUT ERROR MESSAGE
					if (flowMessage.get() != null && (Boolean) needsFileUploadFlag.get()) {
						// The message is shown only when the flag is true.
						JOptionPane.showMessageDialog(this, flowMessage.get(), Messages.getString("MlmFrame.438"), //$NON-NLS-1$
								JOptionPane.INFORMATION_MESSAGE);
					}

					// The option dialog appears only when the checks cleared the message to null.
					if (flowMessage.get() == null) {

						Object[] options = { Messages.getString("MlmFrame.439"), Messages.getString("MlmFrame.440"), //$NON-NLS-1$ //$NON-NLS-2$
								Messages.getString("MlmFrame.441"), Messages.getString("MlmFrame.442") }; //$NON-NLS-1$ //$NON-NLS-2$

						int sel = JOptionPane.showOptionDialog(this, Messages.getString("MlmFrame.443"), //$NON-NLS-1$
								Messages.getString("MlmFrame.444"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, //$NON-NLS-1$
								null, options, 0);

						// Option 0 opens help, 1 runs the wizard, 2 configures min/max, 3 or close does nothing
						if (sel == 1) {
							// Wizard
							AutoWizardPanels wiz = new AutoWizardPanels(this);
							// - Select Panels
							SelectZones zonePanel = new SelectZones(zones);
							FlowSetup configurePanel = new FlowSetup();

							wiz.initialize(Messages.getString("MlmFrame.445"), new LharPanel[] { zonePanel, configurePanel }); //$NON-NLS-1$

							wiz.setVisible(true);
							if (wiz.dialogResult == 0) {
								final Ref progressNeeded = new Ref(false);
								final Ref sdoChangedEnabled = new Ref(false);
								// Continue
								mc.doFlowChecksAndEnableFlow(flowConversionFactor, flowMessage, zonePanel.getSelectedZones(),
										sdoChangedEnabled, configurePanel.isMustEnablePressurePressentOnAllNodes(),
										progressNeeded);
								if ((Boolean) progressNeeded.get()) {
									ProgressDialog.show("BulkSdoSender", this, Messages.getString("MlmFrame.446"), //$NON-NLS-1$
											Messages.getString("MlmFrame.447")); //$NON-NLS-1$
								}
								if (flowMessage.get() != null) {
									JOptionPane.showMessageDialog(this, flowMessage.get(), Messages.getString("MlmFrame.448"), //$NON-NLS-1$
											JOptionPane.INFORMATION_MESSAGE);
								}
							}
							if (wiz != null) {
								wiz.dispose();
							}

						} else if (sel == 2) {

							final Ref flowChanged = new Ref(false);
							// Run without zones, to collect problems and whether flow settings
							// changed.
							mc.doFlowChecksAndEnableFlow(flowConversionFactor, flowMessage, null, flowChanged, null, null);

							boolean showMinMaxDialog = true;
							// Read as (message present and not suppressed) or changed.
							if (flowMessage.get() != null && !Workspace.workspace.otherSettings.neverShowFlowCheckProblem
									|| (Boolean) flowChanged.get()) {

								Object[] options2 = { Messages.getString("MlmFrame.449"), Messages.getString("MlmFrame.450"), //$NON-NLS-1$ //$NON-NLS-2$
										Messages.getString("MlmFrame.451") }; //$NON-NLS-1$
								if ((Boolean) flowChanged.get()) {
									options2 = new Object[] { Messages.getString("MlmFrame.452") }; //$NON-NLS-1$
								}
								int sel2 = JOptionPane.showOptionDialog(this, flowMessage.get(), "Flow Setup", //$NON-NLS-1$
										JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options2, 0);

								if ((Boolean) flowChanged.get()) {
									showMinMaxDialog = false;
								} else if (sel2 == 0) {
									// Option 0 suppresses future check messages, and the min/max
									// dialog still opens.
									Workspace.workspace.otherSettings.neverShowFlowCheckProblem = true;
								} else if (sel2 == 2 || sel2 == JOptionPane.CLOSED_OPTION) {
									showMinMaxDialog = false;
								}
							}

							if (showMinMaxDialog) {
								new ConfigureFlowMinMax(this, mc, Workspace.workspace.gextCurrentOpenSection()).setVisible(true);
							}

						} else if (sel == 0) {
							// Display help
							Workspace.workspace.openHelp();
						}
					}

				} else {
					JOptionPane.showMessageDialog(this, "No Zones containing Diffusers available.", "No Diffusers", //$NON-NLS-1$ //$NON-NLS-2$
							JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				showConnectionNotSyncedYetDialog();
			}
		} else {
			showNoActiveMCUConnectionDialog();
		}
	}

	/**
	 * WHEN: called from the Wizards/Wireless refresh menu item.
	 * 
	 * <br>
	 * <br>
	 * DOES: Runs the access point wizard for a selected access point and then
	 * sends a reset to that access point.
	 *
	 */
	protected void miWizardWirelessRefreshActionPerfomed(ActionEvent e) {

		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		if (mc != null) {
			if (mc.state.routingTableReceived) {
				// See if controller supports wirereless
				boolean hasRfCard = doWirelessMCUChecks(mc);
				// Stops when the RF checks reported a message.
				if (hasRfCard) {
					// Wizard
					AutoWizardPanels wiz = new AutoWizardPanels(this, null, false, 0);
					// - Select Panels
					SelectAccessPointPanel accessPointPanel = new SelectAccessPointPanel();
					AccessPointWizard configurePanel = new AccessPointWizard(this, true, accessPointPanel, null);

					wiz.initialize(Messages.getString("MlmFrame.14"), new LharPanel[] { accessPointPanel, configurePanel }); //$NON-NLS-1$
					wiz.setVisible(true);
					if (wiz.dialogResult == 0) {

						// Single SDO write addressed to the selected access point's serial number,
						// followed by the reset progress dialog.
						mc.requestSdoRequestSingleWrite(6, accessPointPanel.getSelectedAccessPointSerialNumber(), 61, 1, false);

						if (wiz != null) {
							wiz.dispose();
							ProgressDialog.show("ResetSdoSender", this, Messages.getString("MlmFrame.39"), //$NON-NLS-1$ //$NON-NLS-2$
									Messages.getString("MlmFrame.47"), false); //$NON-NLS-1$
						}

					} else {
						// Cleanup
						wiz.dispose();
					}
				}
			} else {
				showConnectionNotSyncedYetDialog();
			}
		} else {
			showNoActiveConnectionDialog();
		}
	}

	/**
	 * Runs the controller's wireless checks and shows any message; the result is true only when
	 * the controller cleared the message to null.
	 */
	private boolean doWirelessMCUChecks(MasterController mc) {

		boolean ok = false;
		Ref hasRfCardFlag = new Ref(null);
		Ref wirelessMessage = new Ref(null);
		wirelessMessage.set(""); //$NON-NLS-1$
		mc.doWirelessMcuChecks(hasRfCardFlag, wirelessMessage);
		// OUTPUT ERROR MESSAGE
		if (wirelessMessage.get() != null) {
			JOptionPane.showMessageDialog(this, wirelessMessage.get(), Messages.getString("MlmFrame.51"), //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE);
		}

		if (wirelessMessage.get() == null) {
			// All checks pass
			ok = true;
		}

		return ok;
	}

	/**
	 * Same pattern for the CO2 checks.
	 */
	private boolean doCO2ComfortMCUChecks(MasterController mc) {
		boolean ok = false;

		Ref co2Message = new Ref(null);
		co2Message.set(""); //$NON-NLS-1$
		mc.doCO2McuChecks(co2Message);
		// OUTPUT ERROR MESSAGE
		if (co2Message.get() != null) {
			JOptionPane.showMessageDialog(this, co2Message.get(), Messages.getString("MlmFrame.72"), //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE);
		}

		if (co2Message.get() == null) {
			// All checks pass
			ok = true;
		}

		return ok;

	}

    protected void miWizardWirelessLinkEdActionPerfomed(ActionEvent e) {
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		if (mc != null) {
			if (mc.state.routingTableReceived) {
				boolean hasRfCard = doWirelessMCUChecks(mc);
				if (hasRfCard) {
					// - Select Panels
					AutoWizardPanels wiz = new AutoWizardPanels(this, null, false, 0);
					SelectAccessPointPanel accessPointPanel = new SelectAccessPointPanel();
					NodeCount nodeCountPanel = new NodeCount(mc, accessPointPanel);
					AccessPointWizard configurePanel = new AccessPointWizard(this, false, accessPointPanel, nodeCountPanel);
					wiz.initialize("Wireless Link End Device", new LharPanel[] { accessPointPanel, nodeCountPanel, configurePanel }); //$NON-NLS-1$
					wiz.setVisible(true);
					if (wiz.dialogResult == 0) {
						// Same write as in the refresh wizard, sent after linking.
						mc.requestSdoRequestSingleWrite(6, accessPointPanel.getSelectedAccessPointSerialNumber(), 61, 1, false);
						if (wiz != null) {
							wiz.dispose();
							ProgressDialog.show("ResetSdoSender", this, Messages.getString("MlmFrame.70"), //$NON-NLS-1$ //$NON-NLS-2$
									Messages.getString("MlmFrame.71"), false); //$NON-NLS-1$
						}
					} else {

						wiz.dispose();
					}
				}
			} else {
				showConnectionNotSyncedYetDialog();
			}
		} else {
			showNoActiveConnectionDialog();
		}

	}

    protected void miWizardsWirelessRfNetworkStatusActionPerfomed(ActionEvent e) {
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		if (mc != null) {
			if (mc.state.routingTableReceived) {
				boolean passed = doWirelessMCUChecks(mc);
				if (passed) {
					RFNetworkDialog dialog = new RFNetworkDialog(this);
					dialog.setVisible(true);
				}
			} else {
				showConnectionNotSyncedYetDialog();
			}
		} else {
			showNoActiveConnectionDialog();
		}
	}

    protected void miWizardsFlowGradaConfigureSupplyActionPerformed(ActionEvent e) {
		getWorkspace().sextGradaSupplyOrExhaustGroup(true);
	}

    protected void miWizardsFlowGradaConfigureExhaustActionPerformed(ActionEvent e) {
		getWorkspace().sextGradaSupplyOrExhaustGroup(false);
	}

    protected void miFileSetDiffuserTypeActionPerformed(ActionEvent e) {
		getWorkspace().sextDiffuserType();
	}

    protected void miFileSetDiffuserNameActionPerformed(ActionEvent e) {
		getWorkspace().sextDiffuserName();
	}

	/**
	 * WHEN: This method is called when user clicks on visible SDO's in settings/advanced
	 * 
	 * <br><br>DOES: Show choose SDO's dialog
	 * 
	 * @param e
	 *            [Not used]
	 */
	protected void miSettingsAdvancedConfigureVisibleSdosActionPerformed(ActionEvent e) {
		Configure configure = new Configure(this);
		configure.setVisible(true);
	}

	/**
	 * WHEN: This method is called when user clicks on Configure Supported Diffuser types in settings/advanced
	 * 
	 * <br><br>DOES: Show choose Configure Supported Diffuser types dialog
	 * 
	 */
	private void configureSupportedDiffuserTypes() {
		SupportedDiffuserTypesSelectorDialog dialog = new SupportedDiffuserTypesSelectorDialog(this);
		// The table is filled before the modal dialog is shown.
		dialog.populateTable();
		dialog.fixSelectAllBtnText();
		dialog.setVisible(true);
	}

    protected void miSettingsAdvancedConfigureSupportedDiffuserTypesActionPerformed(ActionEvent e) {
		configureSupportedDiffuserTypes();
	}

    protected void miSettingsEditDiffuserTypesActionPerformed(ActionEvent e) {
		// Allowed only with custom configurations.
		if (getWorkspace().isCustomConfigurationsInUse()) {		
			NodeSubTypeSelectorDialog dialog = new NodeSubTypeSelectorDialog(this);
			dialog.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "This can only be done when using custom configurations", "Not Allowed", JOptionPane.INFORMATION_MESSAGE);
		}
	}

    protected void miSettingsAdvancedConfigureComfortTempControlOptionsForApplicationActionPerformed(ActionEvent e) {
		configureComfortControlOptions(getWorkspace());
	}

    protected void miSettingsAdvancedConfigureComfortTempControlOptionsForProjectActionPerformed(ActionEvent e) {
		configureComfortControlOptions(getWorkspace().project.properties);
	}

    protected void miSettingsAdvancedSetPrimaryControlSystemForApplicationActionPerformed(ActionEvent e) {
		doControlLoopTypeSet(getWorkspace(), true);
	}

    protected void miSettingsAdvancedSetPrimaryControlSystemForProjectActionPerformed(ActionEvent e) {
		doControlLoopTypeSet(getWorkspace().project.properties, true);
	}

	// Restart the application when memory runs out
	@Override
	public void exceptionOccurred(LharExceptionOccurredHandler.Type exceptionType, String msg) {
		if (exceptionType == LharExceptionOccurredHandler.Type.Memory) {
			// Only memory problems lead to a restart, which is queued to the Swing thread.
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					MlmFrame.this.getWorkspace().sextRestartApplication(true, false);
				}
			});
		}
	}

    /**
     * Writes a tab-separated BACnet point list in append mode: three header lines, a column title
     * row, 60 zone rows and a fixed block of global points.
     */
    public void fillBACNetData(File file, MasterController mc) {
		try {
			FileWriter fr = new FileWriter(file, true);
			// Row 0 holds the headers, row 1 the titles, and rows 2 to 61 zones 1 to 60.
			for(int i = 0; i < 62; i++) {
				if (i == 0) {
					/* - Write 3 rows of header info to file
					*/
					
					String diffuser_Info = String.format
							("%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\r\n"
									, "Diffuser","Room Temp","CO Temp","Disk pos","Heat","Disk min","Disk max","Heat max","Room CO2","Setpoint" 
									,"Mode", "Occupancy", "RF Status", "Control Override", "Occupancy Override", "Pressure", "Flow");
				
					fr.write(diffuser_Info);
				
					String pcd_Info = String.format
							("%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\r\n"
									, "PCD", "N/A", "N/A", "Damper pos", "N/A", "Damper min", "Damper max", "N/A","N/A","Setpoint" 
									, "Mode", "N/A", "N/A", "N/A","N/A", "Pressure", "Flow");
				
					fr.write(pcd_Info);
						
					String fanCoil_Info = String.format
							("%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s\t\t%s"
									, "FanCoil", "Room Temp","CO Temp","Fan Speed","Heat","Cold Valve","Hot Valve","N/A","Room CO2","Setpoint" 
									,"Mode", "Occupancy", "N/A", "Control Override", "Occupancy Override", "Pressure", "Flow");
					// The third header line has no line ending; the row end written below supplies
					// it.
					fr.write(fanCoil_Info);
				} else if (i == 1) {
			
					// 17 columns: Zone and Serial, then 16 Type/Instance pairs.
					for (int j = 0; j < 17; ++j) {
						if (j < 1) { 
							fr.write("Zone\t");
							fr.write("Serial");
						} else {
							for (int h = 0; h < 2; ++h) {
								if (h < 1) {
									fr.write("Type\t");
								} else {
									fr.write(("Instance"));
								}
							}
						}
						fr.write("\t");
					
					}
				} else {
					for (int j = 0; j < 17; ++j) {
						if (j < 1) {
							// Row i is zone i-1; a missing zone writes '---' in place of the
							// serial.
							Zone zone = mc.getZone(i-1);
							fr.write((i-1) + "\t");
							if(zone != null) {
								Node node = zone.gextMasterHostNode();
								if(node != null) {
									fr.write(node.getSerialNumber());
								}
							}else {
								fr.write("---");
							}
					
						} else {
							// Instances step by 60 per point column, e.g. row i=5 (zone 4) and
							// column j=3 give 60*2+3 = 123.
							int val = 60 * (j - 1) + (i - 2);
						
							// Columns 1 to 8 are AV, 9 is AO numbered by zone, 10 to 12 MSI, 13
							// and 14 MSO, 15 and 16 AI, and each type restarts its offset at 0.
							if (j < 9) {
								fr.write("AV\t");
								fr.write(String.valueOf(val));
							} else if (j < 10) {
								fr.write("AO\t");
								fr.write(String.valueOf(i-2));
							} else if (j < 13 ) {
								fr.write("MSI\t");
								val = 60 * (j - 10) + (i - 2);
								fr.write(String.valueOf(val));
							}else if (j < 15 ) {
								fr.write("MSO\t");
								val = 60 * (j - 13) + (i - 2);
								fr.write(String.valueOf(val));
							}else if (j < 17 ) {
								fr.write("AI\t");
								val = 60 * (j - 15) + (i - 2);
								fr.write(String.valueOf(val));
						
							}
						}
					
						fr.write("\t");
					
					}	
				}
			
				fr.write("\r\n");
			
			}
			
			fr.write("\r\n");
			fr.write("\r\n");
			fr.write("\r\n");
			fr.write("\t");
			fr.write("Global Points\t");
			fr.write("\r\n");
			fr.write("Name\tType\tInstance\t");
			fr.write("\r\n");
			fr.write("Disk Avg\tAI\t120\t");
			fr.write("\r\n");
			fr.write("Room Temp Avg\tAI\t121\t");
			fr.write("\r\n");
			fr.write("Setpoint Global\tAO\t60\t");
			fr.write("\r\n");
			fr.write("Control override Global\tMSO\t120\t");
			fr.write("\r\n");
			fr.write("Occupancy override Global\tMSO\t121\t");
			fr.write("\r\n");
			
			fr.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Problem generating BACnet file.  Make sure file is not in already in use." ,"Not able to Generate", JOptionPane.WARNING_MESSAGE); 
		}
	}

    /**
     * Builds BACnet columns from the controller and saves them as an .xls sheet; returns the save
     * result so the caller can reopen the chooser on failure.
     */
    private boolean fillBACNetDataFromMCU(File file, MasterController mc, boolean includeInactiveZones, boolean includeValues) {
		boolean ok = false;
		
		ArrayList cols = null;				
		// buildBacnetData takes the opposite flag: only populated, active zones unless inactive ones are included.
		cols = mc.buildBacnetData(!includeInactiveZones, includeValues, Workspace.workspace.gextFlowUnit());
			
				LharXslDataContainer xslData = new LharXslDataContainer();
	
				// Columns
				for (int i = 0; i < cols.size(); ++i) {
					ArrayList vals = (ArrayList) cols.get(i);
					// Each column list becomes a Column with an empty header.
					Column col = new Column("",vals); //$NON-NLS-1$
					xslData.columns.add(col);
				}
				
				ok = xslData.saveToDisk(this, file.getAbsolutePath(), "Sheet1"); //$NON-NLS-1$
		
		return ok;
	}
}
