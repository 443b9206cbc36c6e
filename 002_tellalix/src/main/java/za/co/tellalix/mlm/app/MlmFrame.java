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
import za.co.tellalix.tools.r;

/**
 * Main application window. It listens to workspace, network, controller and channel updates as
 * well as docking state and focus, and handles reported exceptions.
 */
public class MlmFrame extends JFrame
    implements CDockableStateListener, CFocusListener,
        WorkspaceUpdateEventListener,
        Network.NetworkUpdateEventListener,
        MasterController.MasterControllerUpdateEventListener,
        Channel.ChannelUpdateEventListener,
        LharExceptionOccurredHandler {
  private static final long serialVersionUID = 3089461345531106901L;

  private List<Image> iconlst;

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

  public static ErrorEmailsSendOptimiser errorEmailOptimiser = new ErrorEmailsSendOptimiser();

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
  int activityIndex = 1;
  private JPanel panelActivity;
  private JSeparator separator_1;
  int threadCount = 0;
  private JPanel panelProgress;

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
   * One component per WindowTitles entry, so each view is held once.
   */
  private HashMap<WindowTitles, JComponent> panels = new HashMap<WindowTitles, JComponent>();
  private JMenuItem miFileSaveProjectAs;
  private JMenuItem miFileRecentProjects;
  private JPanel panelBottom;
  private JPanel panelBottomButtons;
  private JPanel panelBottomPanels;
  private final ButtonGroup buttonGroup = new ButtonGroup();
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

  private ChartFrame chartFrame = null;
  private Timer timerDoStartupOpenSection = null;
  private Timer timerDisplayAvailableRam = null;
  private Timer timerRestartMlmTool = null;
  private TimerWithObj timerDelayedMcuUpdating = null;

  private boolean chartingEnabled = true;
  private JCheckBoxMenuItem cbmiSettingsAdvancedEnableVerifyAutoPopup;
  private JMenu miSettingsNetworkDiagnosticsPing;
  /**
   * The joined text is itself the format string, so a literal percent sign in either message must
   * be written as %%.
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
  private String strRestart =
      Messages.getString("MlmFrame.3") + "\r\n" + Messages.getString("MlmFrame.5");
  private String strRestartWait = "\r\n" + Messages.getString("MlmFrame.7");
  boolean hasShownRamMessage = false;
  private JMenuItem miFileSetDiffuserType;

  private JMenuItem miFileSetDiffuserName;

  private boolean showTrendWarning = true;

  private JMenuItem miSettingsAdvancedConfigureVisibleSdos;

  private JMenuItem miSettingsAdvancedConfigureSupportedDiffuserTypes;

  private JMenuItem miSettingsEditDiffuserTypes;

  private JMenuItem miSettingsAdvancedConfigureProjectComfortTempControlOptions;

  private JMenuItem miSettingsAdvancedConfigureWorkspaceComfortTempControlOptions;

  private JMenuItem miSettingsAdvancedSetProjectPrimaryControlSystem;

  private JMenuItem miSettingsAdvancedSetApplicationPrimaryControlSystem;

  private JMenuItem miSettingsAdvancedConfigureTest;
  
  Integer curMemoryPosition = -1;

  private boolean testerAlreadyOpen;

  private JMenuItem miWizardsFlow;

  private JMenuItem miFileSnapshot;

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

    setMinimumSize(new Dimension(800, 600));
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

    // Swing neither hides nor disposes the frame on close; whether it closes is decided in
    // thisWindowClosing.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    this.setBounds(20, 20, 400, 400);

    init(initialPath, diffuserPrimaryControlLoopType);
    // init has already built dockables or split panes by this point; saved dock panels only apply
    // in advanced docking mode.
    if (getWorkspace().isAdvancedDockingEnable) {
      loadDockPanels();
    }

    // Display the window maximized
    setExtendedState(JFrame.MAXIMIZED_BOTH);
    this.validate();

    showStartUpDialog();

    // The flag is set before the move starts, so it stays set even if the move throws.
    if (!Workspace.workspace.doneCopyLegacyLogs){
      Workspace.workspace.doneCopyLegacyLogs = true;
      this.moveAndZipOldMlmLogFilesToNewLocation();
    }
    
  }

  /**
   * Shows a message only when a project is loaded and its type differs from the given one.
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

  private void setTitleWithPclt() {
    // Empty when no type is set, otherwise the type with a leading space.
    String pcltText = DiffuserNode.diffuserPrimaryControlLoopType != null ? " " + DiffuserNode.diffuserPrimaryControlLoopType : "";
    String lvl = getWorkspace().accessControl.getLevelString();
    setTitle(String.format("%s (" + Messages.getString("MlmFrame.333") + " '%s')", this.getTitle(), lvl));
    // Gives "MLM Tool <version> (<label> '<level>')  -  <type>".
    setTitle(String.format("%s %s (%s '%s')  -  %s", "MLM Tool", Workspace.release.getVersion(),Messages.getString("MlmFrame.333"), lvl, pcltText));
  }

  private void zipLastMothsLogFiles() {
    // Dots become colons, then all colons become dashes, so both separators end up as dashes, e.g.
    // "12:30.5" gives "12-30-5".
    String currentAsStringFileNameSafe = LharTime.getCurrentAsString().replace(".", ":").replace(":", "-");
    // The archive is written inside the same log directory that is being zipped.
    String zipFileName =
        Workspace.getMlmLogDirectoryFfn()
            + LharSystemProperty.getSep()
            + currentAsStringFileNameSafe
            + ".zip";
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
   * Zips log files from the user's home folder into legacyLogs_<time>.zip in that same folder.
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

  private void init(String initialPath, DiffuserNode.DiffuserPrimaryControlLoopType diffuserPrimaryControlLoopType) {
    // Out-parameters filled by initWorkspace: moreRamNeeded starts false, and a null error means
    // none occurred.
    r moreRamNeeded = new r(false);
    r startUpError = new r(null);
    r loadError = new r(null);

    Workspace.initWorkspace(moreRamNeeded, startUpError, loadError, initialPath);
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
    // Built only after the primary control loop type has been settled above.
    setTitleWithPclt();

    if (DiffuserNode.ixsVentilationAirFlowEnabled()) {
      Workspace.workspace.isShowPdoPressureEnabled = true;
    }
    Workspace.workspace.ixsDiffSetupEnabled();
    // Set before any UI is built, so number formatting uses the workspace's decimal symbol from
    // the start.
    LharSystemProperty.decimalSymbol = getWorkspace().otherSettings.getDecimalSymbol();
    boolean projectAlreadyLoadedOnStart = false;
    if (Workspace.workspace.project != null) {
      projectAlreadyLoadedOnStart = true;
    }
    if (startUpError.g() != null) {
      JOptionPane.showMessageDialog(this, startUpError.g(), Messages.getString("MlmFrame.10"), JOptionPane.WARNING_MESSAGE);
    }

    if (loadError.g() != null) {
      JOptionPane.showMessageDialog(this, loadError.g(), Messages.getString("MlmFrame.11"), JOptionPane.WARNING_MESSAGE);
    }

    // Accepting closes this frame and relaunches with -Xmx1G (a 1 GiB heap ceiling), and the
    // return skips the rest of init, so no menus, timers or listeners are set up on this instance.
    // Cancelling carries on with the current heap.
    if ((Boolean) moreRamNeeded.g()) {
      if (JOptionPane.showConfirmDialog(this, Workspace.strMoreRamMsg, "Mlm Tool RAM", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.OK_OPTION) {
        this.close(false);
        Workspace.restartApplication(new String[] {"-Xmx1G"});
        return;
      }
    }
    setMlmDataDescription(this);

    /* Initialize main frame components */
    initMenuBar();
    initStatusBar();
    if (getWorkspace().isAdvancedDockingEnable) {
      getWorkspace().isShowProjectViewEnabled = true;
      initDockables(Workspace.workspace);
    } else {
      initSplitPanes();
    }
    createViewMenu();
    // Four sizes, 16, 32, 48 and 256 pixels, so the platform can pick the nearest size for each
    // place an icon is shown.
    iconlst = new ArrayList<Image>();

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

    // Created but not started here; only the RAM display timer below starts at once.
    timerDoStartupOpenSection =
        new Timer(
            3000,
            new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent evt) {
                timerOpenSection();
              }
            });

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

    // 1 * 60 * 1000 = 60000 ms, one minute. This timer is created but not started here.
    timerRestartMlmTool =
        new Timer(
            1 * 60 * 1000,
            new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent evt) {
                timerRestartMlmToolTick();
              }
            });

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
      getWorkspace().sextShowConnectDialog();
    }

    // format flow coef
    setFlowCoefBytes(this);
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

  private void showRecentProjects() {
    SwingUtilities.invokeLater(
        () -> {
          ArrayList<Project> recentProjects = getWorkspace().recentProjects;
          if (RecentProjects.getActualCount(recentProjects) > 0) {
            RecentProjects dialog = new RecentProjects(this, recentProjects);
            dialog.setVisible(true);
          }
        });
  }

  /**
   * Stopped before restarting, because a Swing Timer repeats by default and would otherwise fire
   * the restart again every minute.
   */
  protected void timerRestartMlmToolTick() {
    timerRestartMlmTool.stop();
    restartApplication(true, false);
  }

  /**
   * Firmware-wizard busy and ping-disabled flags stay set while the dialog is shown and are
   * cleared after setVisible returns. The timer's object holds the target DeviceAddress, and
   * object1 is a Boolean deciding whether the updated device becomes the last selected one.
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
    if ((Boolean) timerDelayedMcuUpdating.object1) {
      Workspace.workspace.lastSelectedDeviceAddress = dialog.mfu.deviceAddress;
    }
    Workspace.workspace.lastMcuFiremwareUpgradeFullFileName = dialog.mfu.firmwareUpdateFile;
    Workspace.workspace.busyWithFirmwareWizard = false;
    if (getWorkspace().isShowProjectViewEnabled == false) {
      getWorkspace().sextShowConnectDialog();
    }
    this.getWorkspace().pingTemporarilyDisabled = false;
  }

  /**
   * Static so any frame can reload the flow coefficients. With custom configurations, a missing
   * disk CSV is first copied into the settings directory and the disk copy is read. Otherwise any
   * disk copy is backed up and deleted, and the bundled resource is used. Any exception ends in an
   * error dialog, and Network.init is then not reached.
   */
  public static void setFlowCoefBytes(JFrame frame) {
    try {
      int rows = 6;
      String flowCsvCoefFileName = Workspace.getDiskFlowCsvCoefFullFileName();
      File flowCsvCoefFile = new File(flowCsvCoefFileName);
      FlowConstTable flowConstTable = new FlowConstTable();
      InputStream flowCsvCoef;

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

      flowConstTable.loadCsv(flowCsvCoef, Workspace.workspace.otherSettings.getHeightAboveSeaLevelInMeters());
      // Same height that the CSV was just loaded with, so the diffusers and the table agree.
      DiffuserNode.heightAboveSeaLevelInMeters = Workspace.workspace.otherSettings.getHeightAboveSeaLevelInMeters();
      Network.init(flowConstTable.convertToFlcFileInputStream(Workspace.workspace.getFlowControlUpdateRate(), 1.0f, 0.5f, 1.0f), flowConstTable.getDiffuserTypeCoefTable());
    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, "Problem loading flow coef file.  Please fix and restart application", "Flow Coef File", JOptionPane.ERROR_MESSAGE);
    }
  }

}
