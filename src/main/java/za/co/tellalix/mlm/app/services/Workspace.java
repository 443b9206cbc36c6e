/*
 * Holds the application's persisted settings and its shared runtime state, and is the hub that
 * tells the rest of the application what to do. One instance lives in the static field workspace:
 * initWorkspace loads it from the XML workspace file in the settings directory or creates it, and
 * save writes it back. Most sext methods do not act themselves. They fill a WorkspaceAction and an
 * event object and pass them to fireWorkspaceUpdateEvent, which calls each registered listener on
 * the caller's thread. Opening and closing sections creates and disconnects master controllers in
 * liveNetwork, and masterControllerUpdateEvent handles their state changes on the Swing thread,
 * including deferred removals, view switches and the next section to open. Static helpers extract
 * and compare firmware files, and a background thread pings ethernet sections.
 */
package za.co.tellalix.mlm.app.services;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.io.IOUtils;

import za.co.tellalix.bacs.net.McuUtils.Version.FirmwareUpdateZipFile;
import za.co.tellalix.bacs.net.McuUtils.Version.Hardware;
import za.co.tellalix.bacs.net.data.DataConversions;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.UnitScaler;
import za.co.tellalix.bacs.net.data.UnitScalerCase;
import za.co.tellalix.bacs.net.event.MessageEventListener;
import za.co.tellalix.bacs.net.hw.GenericCommsConnection;
import za.co.tellalix.bacs.net.message.AsciiBacsMessageRxWorker;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.Loop;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.MasterControllerState;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.PrimaryControlOptions;
import za.co.tellalix.bacs.net.mlm.UniqueNode;
import za.co.tellalix.bacs.net.mlm.Zone;
import za.co.tellalix.bacs.net.mlm.flash.FileParser;
import za.co.tellalix.bacs.net.mlm.flash.TiTextParser;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.mlm.app.MlmFrame;
import za.co.tellalix.mlm.app.Program;
import za.co.tellalix.mlm.app.dialogs.SdoOnOff.EnabledSdos;
import za.co.tellalix.mlm.app.dialogs.firmwareUpgrade.ConnectionUpgradeInfo;
import za.co.tellalix.mlm.app.dialogs.firmwareUpgrade.TypeInfo;
import za.co.tellalix.mlm.app.panels.networkview.graph.NetworkView;
import za.co.tellalix.mlm.app.services.properties.ProjectProperties;
import za.co.tellalix.mlm.app.services.settings.Other;
import za.co.tellalix.mlm.app.wizards.factoryTester.AllTests;
import za.co.tellalix.mlm.app.wizards.factoryTester.LhaTestObject;
import za.co.tellalix.mlm.app.wizards.factoryTester.TestDescriptor;
import za.co.tellalix.tools.LharDirectory;
import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharGui;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharNetwork;
import za.co.tellalix.tools.LharRun;
import za.co.tellalix.tools.LharSingleInstance;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.LharVersion;
import za.co.tellalix.tools.LharXmlLoadAndSaver;
import za.co.tellalix.tools.LharXmlManipulator;
import za.co.tellalix.tools.LharXmlSerializer;
import za.co.tellalix.tools.LharZipDirectory;
import za.co.tellalix.tools.LogConfiguration;
import za.co.tellalix.tools.PingData;
import za.co.tellalix.tools.ResourceManager;
import za.co.tellalix.tools.TimerWithObj;
import za.co.tellalix.tools.NotRun;
import za.co.tellalix.tools.Ref;

/**
 * Root element of the workspace XML. The XmlTransient marks keep runtime objects, such as the
 * project, the live network, access control and the audit logger, out of the saved file. The class
 * also implements PrimaryControlOptions, so it can supply diffuser control options when no project
 * is open (see getPrimaryControlOptions).
 */
@XmlRootElement
public class Workspace implements
		Network.NetworkUpdateEventListener,
		MasterController.MasterControllerUpdateEventListener,
		Channel.ChannelUpdateEventListener,
		PrimaryControlOptions {

	public static Level globalLogLevel = Level.WARNING;
	public static final Color colorControl = new Color(214, 217, 223);
	public static final Color colorOffline = new Color(104, 151, 232);
	public static final Color colorOfflineBright = Color.orange;
	public static final Color colorInactiveBright = new Color(255, 147, 0, 255);
	public static final Color colorLightBlue = new Color(104, 194, 232);
	public static final Color colorSynced = new Color(104, 196, 113);
	public static final Color colorError = new Color(153, 0, 0);
	public static final Color colorOrange = Color.orange;
	public static final Color colorInfo = new Color(231, 236, 75);
	public static final ImageIcon iconSectionConnectable = ResourceManager.getImageIcon("Section16.gif");
	public static final ImageIcon iconSectionFloor = ResourceManager.getImageIcon("Floor16.gif");
	public static final ImageIcon iconSectionConnectableNetworkProblem = ResourceManager.getImageIcon("Section16Orange.gif");
	public static final ImageIcon iconSectionFloorNetworkProblem = ResourceManager.getImageIcon("Floor16Orange.gif");
	private static LharLogger logger = new LharLogger(Workspace.class);
	/**
	 * Separate logger for connect and disconnect traces, written by createConnection,
	 * destroyConnection, openSection, closeSection and the state handler, so these steps can be
	 * followed apart from the general log.
	 */
	public static LharLogger loggerConDis = new LharLogger("ConnectDisconnect");
	/**
	 * Running application version. save copies it into version so the written file records the
	 * release that wrote it. initWorkspace, dispose and restartApplication call
	 * release.getVersion(), so it must be set before any of them runs.
	 */
	public static LharVersion release = null;
	private LharVersion version = null;
	public DataConversions dataConversions = null;
	/**
	 * Empty string means there is no project file: save(true) then skips saving the project, and
	 * load opens no last project.
	 */
	public String lastProjectFullFilename = "";
	/**
	 * Null or empty makes gextLastProjectBrowsedDirectory fall back to the auto projects folder
	 * under the user's documents.
	 */
	@XmlElement(required=true)
	private String lastProjectBrowseDirectory = "";
	@XmlElement(required=true)
	private String lastExportFlowBrowseDirectory = "";
	@XmlElement(required=true)
	private String lastImageBrowsedDirectory = "";
	public String lastExportBrowseDirectory = "";
	/**
	 * Static, so one value is shared by every caller; JAXB does not write static fields, so it is
	 * not kept in the workspace file.
	 */
	public static String lastSelectedCommsPath = "";
	public String lastFocusedDataFieldTextField = "";
	public String lastSelectedNodeEditorTreeNodeName;
	public String lastConnectedSectionFullPath;
	public String lastNodeFirmwareUpgradeFullFileName = "";
	public String lastMcuFiremwareUpgradeFullFileName = "";
	public String lastMcuSdCardDriveSelected = "";
	/**
	 * Written into the settings directory. saveAndCopyWorkspacefileToUsersHomeDirectory also
	 * copies it into the mlm log directory under the same name.
	 */
	public static final String workspaceName = "Workspace.xml";
	public static final String projectExtention = ".mlmp";
	public static final String txtFileExtension = ".txt";
	public static final String xlsFileExtension = ".xls";
	public static final String autoProjectsName = "AutoProject";
	public static final String projectFileName = "mlm.prj";
	public static final String autoProjectsDirectory = "AutoProjects";
	public static final String settingsDirectoryName = "Settings";
	public static final String imagesDirectoryName = "Images";
	public static final String logFilesDirectory = "Log";
	public static final String logMaintainDirectory = "Maintain";
	public static final String firmwareDirectory = "Firmware";
	public static final String emailExceptionFileName = "maintainQueuedForEmail.txt";
	public static final String resetCommsDirectory = "ResetComms";
	public static final String dockFileName = "docking.xml";
	public static final String anyTempXmlFileName = "tempSerializedObj.xml";
	public static final String mlmDataDescriptionFileName = "mlmDataDescription.xml";
	/**
	 * getDiskFlowCsvCoefFileName chooses between this table and the CO2 table below, depending on
	 * the primary loop type and the legacy velocity flag.
	 */
	private static final String flowCoefTableCsvFileName = "flowTable.csv";
	private static final String flowCoefCO2TableCsvFileName = "flowTableCO2.csv";
	public static final String licenceFileName = "licence.rtf";
	public static final String mlmLogDirectoryName = "mlmLog";
	public static final String auditLogFileName = "audit.log";
	public static final String logFileName = "mlm.log";
	public static final String logStartFileName = "mlmStart.log";
	public static final String dbNamePrefix = "bacDB_";
	/**
	 * getDbName appends this number to dbNamePrefix, giving "bacDB_1.9".
	 */
	public static final double dbVersion = 1.9;
	public static String testXlsFileName = "LHA MLM Product Test Settings.xls";
	public static final String typeSetupFileName = "diffuserTypeSetup.json";
	public static final String applicationName = "MLM Tool";
	public static final String defaultProjectName = "Default";
	public static final String classLogConfigurationsFileName = "classLogConfigurations.xml";
	public static final String floorPlanBackgroundDirectoryName = "FloorPlanBackgrounds";
	public static final String mcusDirectoryName = "mcus";
	/**
	 * gextMlmOpenFfnFlag creates a directory, not a file, under this name in the settings
	 * directory.
	 */
	private static final String mlmOpenFileNameFlag = "mlmOpen";
	public static final String strTemperature = "Temperature";
	public static final String strFlow = "Flow";
	/**
	 * The open project, or null. openSection and parts of masterControllerUpdateEvent dereference
	 * it directly, so they need a project to be present.
	 */
	@XmlTransient
	public Project project;
	@XmlTransient
	public static LogConfiguration debugLogConfiguration;
	/**
	 * The network of controllers that are actually connected. initWorkspace creates it and
	 * sextLiveNetwork replaces it. In both cases this workspace is registered as its listener, so
	 * controllers added to it get this workspace as their state listener.
	 */
	@XmlTransient
	public Network liveNetwork;
	public int lastAccessControlUser = 0;
	public String passwordInstaller = "";
	public String passwordBuildAdmin = "";
	public String passwordView = "";
	@XmlTransient
	public AccessControl accessControl;
	@XmlTransient
	public AuditLogger auditLogger;
	@XmlTransient
	private boolean reconnectEnabled = true;
	/**
	 * A copy-on-write list, so fireWorkspaceUpdateEvent iterates over a snapshot. A listener can
	 * add or remove listeners during a dispatch, even on the same thread through the reentrant
	 * lock, without breaking the loop.
	 */
	private final List<WorkspaceUpdateEventListener> workspaceUpdateEventListeners = new CopyOnWriteArrayList<WorkspaceUpdateEventListener>();
	/**
	 * Persisted. sextAutoSyncEnabled saves the workspace file when this value actually changes.
	 */
	private boolean isAutoSyncEnabled = true;
	/**
	 * Auto sync starts only when this is also true, both in sextAutoSyncEnabled and on the init
	 * done state of a controller.
	 */
	@XmlTransient
	public boolean isAutoSyncEnableOverride = true;
	@XmlTransient
	public boolean isBasicSyncEnabled = false;
	public boolean isGridEnabled = false;
	private boolean isAdvancedPropertiesEnabled = false;
	private boolean isIsMlmNetworkLockEnabled = false;
	public boolean isDiffSetupEnabled = false;
	public boolean isShowMfOcEnabled = true;
	public boolean isShowDisabledSensorEnabled = true;
	public boolean isExternalSenseLoopEnabled = false;
	public boolean isShowPercentageFlowEnabled = false;
	public boolean isShowRawFlowEnabled = false;
	public boolean isShowFlowNecksizeEnabled = false;
	public boolean isShowDebugLogEnabled = false;
	public boolean isVerifyAutoPopupEnabled = true;
	public boolean isNetworkProblemPingEnabled = true;
	@XmlTransient
	public static boolean networkviewHasFocus;
	public boolean startInDockingModeEnabled = true;
	public int resetIgnoreDelay = 0;
	public boolean isStartupDialogEnabled = true;
	@XmlTransient
	public boolean isUseHttpQueriesEnable = false;
	public boolean isAdvancedDockingEnable = false;
	public boolean isXmlSaveTimerEnabled = false;
	public boolean isShowPdoPressureEnabled = false;
	public boolean isAutoConnectTcpCommsLogOnUdpEnable = false;
	public final String strFahrenheit = "Fahrenheit";
	public String strCelsius = "Celcius";
	public boolean isUserHasSelectedLocale = false;
	@XmlTransient
	private boolean clearOpenSection = false;
	@XmlTransient
	public Section curCopiedSection;
	public boolean isShowProjectViewEnabled = false;
	public DeviceAddress connectTcpAddress = new DeviceAddress(ConnectionType.TCP, "192.168.0.", 5000);
	public DeviceAddress connectUdpAddress = new DeviceAddress(ConnectionType.UDP, "192.168.0.", 5000);
	public DeviceAddress connectUsbAddress = new DeviceAddress("");
	public String lastSelectedSectionFullPath = "";
	public String textThatParentNodeNameMustContain = "";
	private boolean isTcpOptionAvailable;
	@XmlTransient
	public boolean isInEditMode;
	public int dividerHeightVerify = 87;
	public int dividerWidthNodeEditor = 244;
	@XmlTransient
	public boolean busyWithFirmwareWizard;
	/**
	 * A 3 second Swing timer that is started after a connection drops while the section is still
	 * connecting. Its tick only stops it again, and openSection and closeSection stop it early.
	 */
	private Timer timerDoDelayedOpenSectionConnect = null;
	@XmlTransient
	public volatile Boolean isBusyWithLinkBuilding = new Boolean(false);
	@XmlTransient
	public boolean isPhysicalViewActive = true;
	/**
	 * One second delay before doVerify. sextDoVerify starts it and the tick stops it, so each
	 * start yields one verify event rather than a repeating one.
	 */
	private Timer timerVerify = null;
	/**
	 * Polls each second until no section is open. Its object field carries the
	 * showDetailsForConnectOption flag from sextSaveProjectAs to the save-as event.
	 */
	private TimerWithObj timerWaitToDoProjectSaveAs = null;
	@XmlTransient
	public NetworkView.Draw currentDrawMode = NetworkView.Draw.None;
	public Other otherSettings = new Other();
	public HashMap persistantValues = new HashMap();
	public AutoFirmwareUpdateInfo autoFirmwareUpdateInfo = new AutoFirmwareUpdateInfo();
	public boolean isFreshInstall = true;
	public boolean isFreshGradaInstall = true;
	public boolean hasPromptedForErrorEmails = false;
	private boolean isShowPopupOnSevere = false;
	private boolean isSendUsageInfo = false;
	private boolean isInFactoryTestMode = false;
	private boolean forceTestNodeSubTypeToVcd150 = false;
	@XmlTransient
	public boolean lhaTesterReadyForTest = false;
	private boolean isInLhaTestMode = false;
	private boolean isFactoryTesterPrinterAttached = true;
	/**
	 * These four ping settings are passed to MasterController.connect. load forces pingPacketSize
	 * to 32 once, and otherSettings.hasFixedFpingPacketSize records that this migration has been
	 * done.
	 */
	private int pingRetry = 5;
	private int pingTimeOut = 500;
	private int pingIntervalMs = 200;
	private int pingPacketSize = 1000;
	private int flowControlUpdateRate = 60;
	private boolean oneAsLogMin = false;
	private boolean mlm12Mode = false;
	public boolean wirelessGroupingShowAllEnabled = false;
	public transient boolean resetPanelTabIsSelected = false;
	public transient boolean commsPanelTabIsSelected = false;
	/**
	 * The loop type used when no project is open. Once a project is open, its properties take over
	 * through getPrimaryControlOptions.
	 */
	private DiffuserNode.DiffuserPrimaryControlLoopType diffuserPrimaryControlLoopType = DiffuserNode.DiffuserPrimaryControlLoopType.ComfortTemperature;
	private boolean comfortTemperatureOccupancy = false;
	private boolean comfortTemperatureFlow = false;
	private boolean comfortTemperatureAp = false;
	private boolean comfortTemperatureDualDiffuser = false;
	private File extraBatchLogFileLocation = new File(".");
	/**
	 * An empty list means every diffuser type is accepted by isAtleastOneOfDiffuserTypeSupported.
	 */
	public ArrayList<Integer> supportedDiffuserTypes = new ArrayList<>();
	public LhaTestObject lhaTestObject = null;
	@XmlTransient
	public boolean lhaTesterOpen = false;
	@XmlTransient
	private Timer timerRestart = null;
	@XmlTransient
	private Section lastOpenSection = null;
	/**
	 * Set by sextFirmwareUpdationToBeDone and cleared when a controller reports that it
	 * disconnected, so the upgrade event fires at most once per connection.
	 */
	private boolean isFirmwareUpdateDialogAlreadyShowing = false;
	/**
	 * Guards only the creation and saving of a default workspace in initWorkspace; the load before
	 * it runs outside this lock.
	 */
	private static final Object LockWorkspace = new Object();
	/**
	 * Serializes verifyFirmwareCallbacks, which deletes and re-extracts files in the shared
	 * firmware directories.
	 */
	private static final Object LockVerifyFirmwareCallbacks = new Object();
	public static final String strSaved = "Offline";
	public static final String strInactive = "Inactive";
	public static final String strLive = "Online";
	public static final String strMoreRamMsg = Messages.getString("Workspace.90") + "\r\n" + Messages.getString("Workspace.92");
	public static final String testerLogFileName = "batch.txt";
	public static final String strBulkSendDoneProgressBarName = "BulkSdoSender";
	public static final String strProgressNameForGradaWriting = "gradaSet";
	public static final String strResetDetectedProgressBarName = "ResetSdoSender";
	/**
	 * The single shared instance. Many instance methods reach state through this static field
	 * instead of this, so they behave as intended only when called on that same instance.
	 */
	public static Workspace workspace = null;
	public double lastAppMlmDesVersionUserDidNotWantToUse = -1.0;
	public EnabledSdos visibleSdos = new EnabledSdos(true);
	public DeviceAddress lastSelectedDeviceAddress = new DeviceAddress(ConnectionType.UDP, "192.168.0.", 5000);
	public NodeType.NodeTypes lastSelectedNodeType = NodeType.NodeTypes.Diffuser;
	/**
	 * TCP link opened by doTcpConnectIfUdpConnectionActive next to a UDP controller connection,
	 * and closed by doTcpDisconnectIfUdpConnectionActive. It is transient and not saved.
	 */
	public transient Ref<GenericCommsConnection> connection = null;
	public static AsciiBacsMessageRxWorker tcpAsciiBacsMessageRxWorker;
	/**
	 * Cap on recentProjects, enforced by updateRecentProjectsWith.
	 */
	public static int maxRecentItems = 21;
	/**
	 * True while the extra TCP link exists. doTcpConnectIfUdpConnectionActive checks it so a
	 * second link is not opened.
	 */
	public transient boolean connectedTcpForUdp = false;
	private boolean ltaLegacyVelocityFlowCalc = false;
	public boolean doneCopyLegacyLogs;
	public ArrayList<String> recentProjects = new ArrayList<>();
	public String doubleClickedProjectFullFilePath;
	/**
	 * The ping thread reads these flags while other threads set them, so they are volatile.
	 * resetPingFailCount and resetPingState are one-shot requests. The thread clears each one only
	 * after handling it, which needs an open project and no firmware wizard busy.
	 */
	@XmlTransient
	public volatile boolean pingThreadIsRunning = false;
	@XmlTransient
	public volatile boolean pingTemporarilyDisabled = false;
	private Thread threadPing;
	@XmlTransient
	public volatile boolean resetPingState = false;
	@XmlTransient
	public volatile boolean resetPingFailCount = false;
	private boolean customConfigurationsEnabled = false;
	private boolean customConfigurationsInUse = false;
	private boolean customTestsInUse = false;
	public String lastVersion = null;
	/**
	 * Cache used by getAllTests. allTestsChanged asks for a reload, which happens only when the
	 * writeDebugToConsole property is set.
	 */
	private static AllTests allTests = null;
	public static boolean allTestsChanged = false;
	public static ArrayList<Node> rickardTesterPassedDiffusers;
	public static boolean nodeFirmwareUpdatingStarted;
	public static boolean createNewOrOpenExistingProjectOperationCancelled;

	public boolean isFactoryTesterPrinterAttached() {
		return isFactoryTesterPrinterAttached;
	}

	public void setFactoryTesterPrinterAttached(boolean isFactoryTesterPrinterAttached) {
		this.isFactoryTesterPrinterAttached = isFactoryTesterPrinterAttached;
	}

	/**
	 * Only builds the Swing timers and starts none of them. JAXB calls this no-argument
	 * constructor when loading, so a loaded workspace has the same timers. The live network,
	 * listeners and the ping thread are added later by initWorkspace.
	 */
	public Workspace() {

		timerDoDelayedOpenSectionConnect = new Timer(3000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				timerDoDelayedOpenSectionConnectTick();
			}
		});
		timerVerify = new Timer(1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				timerVerifyTick();
			}
		});
		timerWaitToDoProjectSaveAs = new TimerWithObj(1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				timerWaitToDoProjectSaveAsTick();
			}
		});
		// A 1 ms delay, so the reopen runs in a later event cycle after closeSection has returned.
		// Stopping it in the tick makes it fire once per start.
		timerRestart = new Timer(1, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				timerRestart.stop();
				timerTickRestart();
			}
		});

	}

	private void timerDoDelayedOpenSectionConnectTick() {
		timerDoDelayedOpenSectionConnect.stop();
	}

	private void timerDebugTick() {
		MasterController mc = gextCurrentLiveOpenMasterController();
		if (mc == null) {
			return;
		}
		Section sec = project.getSectionFromMcUUID(mc.uuid);
		logger.writeSevere(sec.isConnected() + "");
	}

	private void timerVerifyTick() {
		timerVerify.stop();
		doVerify();
	}

	/** Waits until no section is open before asking for the project to be saved as. */
	private void timerWaitToDoProjectSaveAsTick() {
		// Returns and waits for the next one-second tick while a section is still open.
		// sextSaveProjectAs has asked for that section to be closed, and a connected section stays
		// open until its controller is disposed.
		if (project != null && project.gextOpenSection() != null) {
			return;
		}
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.SaveProjectAs;
		we.doSomething = (Boolean) timerWaitToDoProjectSaveAs.object;
		fireWorkspaceUpdateEvent(wa, we);
		// Stopped only after the event fires, so each start yields a single save-as request.
		timerWaitToDoProjectSaveAs.stop();
	}

	/**
	 * Uses the same lock as fireWorkspaceUpdateEvent, so adding from another thread waits for any
	 * dispatch in progress to finish.
	 */
	public final void addWorkspaceListener(final WorkspaceUpdateEventListener listener) {
		synchronized (workspaceUpdateEventListeners) {
			workspaceUpdateEventListeners.add(listener);
		}
	}

	public final void removeworkspaceListener(final WorkspaceUpdateEventListener listener) {
		synchronized (workspaceUpdateEventListeners) {
			workspaceUpdateEventListeners.remove(listener);
		}
	}

	/**
	 * Returns true and informs the user whenever the live network holds any controller. It returns
	 * false silently when there is none.
	 */
	public boolean contaisLiveMasterControllers() {
		if (liveNetwork.getMasterControllers().size() > 0) {
			sextShowMessageDialog(Messages.getString("Workspace.54"), Messages.getString("Workspace.55"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	/**
	 * Besides answering, it fires the save, cancel or go back prompt while in edit mode. Callers
	 * that return early on true leave the next step to that prompt.
	 */
	public boolean ixsInEditMode() {
		if (isInEditMode) {
			sextGraphEditFocusLostChanged();
			return true;
		}
		return false;
	}

	public void sextWriteToOutputPanel(final String text) {
		if (text.equals("")) { //$NON-NLS-1$
			int i = 5;
		}
		String strOutput = text;
		// The percent signs are removed only from the logged copy; listeners receive the text
		// unchanged.
		strOutput = text.replace("%", ""); //$NON-NLS-1$ //$NON-NLS-2$
		logger.writeInfo(strOutput);
		WorkspaceAction wa = new WorkspaceAction();
		wa.WRITE_TO_OUTPUT_WINDOW = true;
		fireWorkspaceUpdateEvent(wa, text);
	}

	public void sextCloseMlmTool(final boolean closeTool) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.CLOSE_MLM_TOOL = true;
		fireWorkspaceUpdateEvent(wa, closeTool);
	}

	/**
	 * Needs a live or a saved controller for the open section. Without either, the user gets a
	 * message instead of an export event.
	 */
	public void sextExportNodeList() {
		if (gextCurrentLiveOpenMasterController() != null || gextCurrentSavedOpenMasterController() != null) {
			WorkspaceAction wa = new WorkspaceAction();
			wa.PROJECT_CHANGE = true;
			WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
			we.subAction = WorkspaceUpdateEventProjectChange.SubAction.ExportNodeList;
			fireWorkspaceUpdateEvent(wa, we);
		} else {
			sextShowMessageDialog(Messages.getString("Workspace.59"), Messages.getString("Workspace.60"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Only with a live controller for the open section; otherwise a message is shown instead.
	 */
	public void sextRefreshNodeListDuringSnapshot() {
		if (gextCurrentLiveOpenMasterController() != null) {
			WorkspaceAction wa = new WorkspaceAction();
			wa.PROJECT_CHANGE = true;
			WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
			we.subAction = WorkspaceUpdateEventProjectChange.SubAction.RefreshNodeList;
			fireWorkspaceUpdateEvent(wa, we);
		} else {
			sextShowMessageDialog(Messages.getString("Workspace.62"), Messages.getString("Workspace.61"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Does nothing, without any message, when the open section has no live controller.
	 */
	protected void sextCheckTrendLogAndStartIfNeeded() {
		if (gextCurrentLiveOpenMasterController() != null) {
			WorkspaceAction wa = new WorkspaceAction();
			wa.PROJECT_CHANGE = true;
			WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
			we.subAction = WorkspaceUpdateEventProjectChange.SubAction.OpenTrendLogger;
			fireWorkspaceUpdateEvent(wa, we);
		}
	}

	/**
	 * Only announces the restart; listeners do the work. doSomething carries saveSettings and
	 * doSomethingElseAlso carries saveUsersLastConnectedProject.
	 */
	public void sextRestartApplication(boolean saveSettings, boolean saveUsersLastConnectedProject) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.Restart;
		we.doSomething = saveSettings;
		we.doSomethingElseAlso = saveUsersLastConnectedProject;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextExportVerify() {
		if (gextCurrentLiveOpenMasterController() != null) {
			WorkspaceAction wa = new WorkspaceAction();
			wa.PROJECT_CHANGE = true;
			WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
			we.subAction = WorkspaceUpdateEventProjectChange.SubAction.ExportVerifyToFile;
			workspace.fireWorkspaceUpdateEvent(wa, we);
		} else {
			sextShowMessageDialog(Messages.getString("Workspace.63"), Messages.getString("Workspace.64"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Sent with null data. The activity branch of masterControllerUpdateEvent calls it on the
	 * Swing thread.
	 */
	public void sextActivity() {
		WorkspaceAction wa = new WorkspaceAction();
		wa.MASTERCOMS_ACTIVITY = true;
		fireWorkspaceUpdateEvent(wa, null);
	}

	/**
	 * Asks AccessControl and, on refusal, shows the current user level. The callers here pass 3
	 * for project and section changes and 5 for diffuser names, and return when the answer is
	 * false.
	 */
	public boolean currentUserCanAccess(int accessLevel) {
		boolean yesOrNo = accessControl.isUserActionAllowed(accessLevel);
		if (!yesOrNo) {
			sextShowMessageDialog(Messages.getString("Workspace.65") + " " + accessControl.getLevelString() + " " + Messages.getString("Workspace.68"), Messages.getString("Workspace.69"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return yesOrNo;
	}

	public void sextChangeFocusedWindow(MlmFrame.WindowTitles docable) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.FOCUS_CHANGE = true;
		WorkspaceUpdateEventFocusChange we = new WorkspaceUpdateEventFocusChange(null);
		we.subAction = WorkspaceUpdateEventFocusChange.SubAction.FocusDockable;
		we.docable = docable;
		fireWorkspaceUpdateEvent(wa, we);
	}

	/** If the open section is still connecting, the view switch is postponed until its master controller is disposed. */
	public void sextShowProjectViewEnableOrDisable(boolean doSomething) {
		// A section that is still connecting cannot switch views yet. isConnecting is captured
		// before closeSection changes its state.
		boolean isConnecting = false;
		if (!doSomething) {
			if (project != null) {
				Section s = project.gextOpenSection();
				if (s != null) {
					isConnecting = s.isConnecting();
				}
				// Switching to the basic view closes the open section first; closeSection ignores
				// a null section.
				closeSection(s, false);
			}
			removeProjectSectionsNgHostDescriptorPositionsIfBasicView();
		} else {
			// Switching to the project view goes through save-as, which waits for the open section
			// to close.
			sextSaveProjectAs(true);
		}
		if (!isConnecting) {
			doShowProjectViewEnableOrDisable(doSomething);
		} else {
			// The disposing branch of masterControllerUpdateEvent reads these two fields and
			// performs the switch later.
			project.mustDoViewSwitch = true;
			if (doSomething) {
				project.viewToSwitchTo = View.Project;
			} else {
				project.viewToSwitchTo = View.Basic;
			}
		}
	}

	/**
	 * Fires the switch without any checks; the public method and the dispose handler decide when
	 * to call it.
	 */
	private void doShowProjectViewEnableOrDisable(boolean doSomething) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.ShowProjectViewEnableDisable;
		we.doSomething = doSomething;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextGuiSettingChanged() {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.GuiSettingChanged;
		fireWorkspaceUpdateEvent(wa, we);
	}

	/**
	 * Note the parameter order: doSomethingElseAlso comes before doSomething, and data is usually
	 * the project's properties.
	 */
	public void sextDoPrimaryControlLoopSetAndOrComfortTempOptions(PrimaryControlOptions data, boolean doSomethingElseAlso, boolean doSomething) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.DoPrimaryControlLoopSetAndOrComfortTempOptions;
		we.data = data;
		we.doSomethingElseAlso = doSomethingElseAlso;
		we.doSomething = doSomething;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextGraphEditFocusLostChanged() {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.GraphAskForSaveOrCancelOrGoBack;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextWriteToNodes(WorkspaceUpdateEventNodeWriteChange data) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.WriteToNodeOrNodes;
		we.data = data;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextDrawProject(Project projectToDrawInTree) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.DrawProject;
		we.projectToDrawInTree = projectToDrawInTree;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextUpdateVerifyTabColorAndPopup(int[] verifyInfo, boolean isConnected) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.VerifyTabColorAndPopup;
		we.verifyInfo = verifyInfo;
		we.doSomething = isConnected;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextShowHideNodeEditor(boolean showNodeEditor) {
		sextShowHideNodeEditor(showNodeEditor, false);
	}

	/** @param forceShow show the node editor even while in edit mode. */
	public void sextShowHideNodeEditor(boolean showNodeEditor, boolean forceShow) {
		// Edit mode blocks showing the node editor unless it is forced; hiding always goes
		// through.
		if (showNodeEditor && isInEditMode && !forceShow) {
			showNodeEditor = false;
		}
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.ShowHideNodeEditor;
		we.doSomething = showNodeEditor;
		fireWorkspaceUpdateEvent(wa, we);
	}

	/**
	 * Sends the loop type that was in effect before the change, so listeners can compare it with
	 * the one now set in DiffuserNode.
	 */
	public void sextProjectTypeChange(DiffuserNode.DiffuserPrimaryControlLoopType previousLoopType) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.ProjectTypeChange;
		we.data = previousLoopType;
		fireWorkspaceUpdateEvent(wa, we);
	}

	/**
	 * Checks run in this order: edit mode, then access level 3. The open section is then closed so
	 * the new project starts with none open.
	 */
	public void sextCreateNewProject() {
		if (ixsInEditMode()) {
			return;
		}
		if (!currentUserCanAccess(3)) {
			return;
		}
		// A null project skips the close; with a project open, closeSection ignores a null open
		// section.
		if (project != null) {
			closeSection(project.gextOpenSection(), false);
		}
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.CreateNewProject;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextDiffuserType() {
		if (!currentUserCanAccess(3)) {
			return;
		}
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.SetDiffuserType;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextGradaSupplyOrExhaustGroup(boolean supply) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.SetGradaSupplyOrExhaustGroup;
		we.doSomething = supply;
		fireWorkspaceUpdateEvent(wa, we);
	}

	/**
	 * Listeners read the values by position in dataObjArray, here section, name, controller. This
	 * order is part of the event's contract.
	 */
	private void sextMcuConfigFileCheck(Section section, String mcName, MasterController mc) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.DoMcuConfigFileCheck;
		we.dataObjArray = new Object[] { section, mcName, mc };
		fireWorkspaceUpdateEvent(wa, we);
	}

	/**
	 * The positional order here, controller, type code, version, section, user selection flag,
	 * differs from the config file check, so both ends must change together.
	 */
	private void sextMcuFlowCoefCheck(Section section, MasterController mc, Integer curMcFileTypeCode, Integer curMcFileVersion, boolean userHasJustSelectedFile) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.DoMcuFlowCoefFileCheck;
		we.dataObjArray = new Object[] { mc, curMcFileTypeCode, curMcFileVersion, section, userHasJustSelectedFile };
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextDiffuserName() {
		if (!currentUserCanAccess(5)) {
			return;
		}
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.SetDiffuserName;
		fireWorkspaceUpdateEvent(wa, we);
	}

	/**
	 * A listener shows the dialog itself. messageType takes JOptionPane message type constants
	 * such as INFORMATION_MESSAGE.
	 */
	public void sextShowMessageDialog(String msg, String title, int messageType) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.ShowMessageDialog;
		we.msg = msg;
		we.title = title;
		we.dialogType = messageType;
		fireWorkspaceUpdateEvent(wa, we);
	}

	/**
	 * Show and hide share the ShowProgress sub-action. doSomething tells them apart, and the key
	 * ties a hide to the show that opened it.
	 */
	public void sextShowProgress(String key, String title, String msg) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.ShowProgress;
		we.doSomething = true;
		we.dataObjArray = new Object[] { key, title, msg };
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextHideProgress(String key) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.ShowProgress;
		we.doSomething = false;
		we.dataObjArray = new Object[] { key };
		fireWorkspaceUpdateEvent(wa, we);
	}

	/**
	 * Closes the open section first and sends the current live network with the open request.
	 */
	public void sextOpenProject() {
		if (ixsInEditMode()) {
			return;
		}
		if (project != null) {
			closeSection(project.gextOpenSection(), false);
		}
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.OpenProject;
		we.newLiveNetwork = liveNetwork;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextUpdateConnectedState(boolean start) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.UpdateConnectedState;
		we.doSomething = start;
		fireWorkspaceUpdateEvent(wa, we);
	}

	/**
	 * Returns at once in edit mode. Otherwise it closes the open section and defers the real
	 * save-as event to timerWaitToDoProjectSaveAs, which waits until no section is open.
	 */
	public void sextSaveProjectAs(boolean showDetailsForConnectOption) {
		if (ixsInEditMode()) {
			return;
		}
		if (project != null && project.gextOpenSection() != null) {
			closeSection(project.gextOpenSection(), false);
		}
		// The flag travels on the timer object because the event is built later, in the timer
		// tick.
		timerWaitToDoProjectSaveAs.object = showDetailsForConnectOption;
		timerWaitToDoProjectSaveAs.start();
	}

	/**
	 * For a snapshot project, the live network is replaced by the snapshot stored in the project
	 * and no listener is added to it. Otherwise a fresh network is started with this workspace as
	 * listener. liveNetworkTmp keeps the old network, so listeners receive both the old and the
	 * new one.
	 */
	public void sextLiveNetwork(Project project) {
		Network liveNetworkTmp = liveNetwork;
		if (this.project != null && this.project.gextOpenSection() != null) {
			closeSection(this.project.gextOpenSection(), false);
		}
		// A null project leaves the live network unchanged, but the change event still fires with
		// the same network as old and new.
		if (project != null) {
			if (project.isSnapShot()) {
				liveNetwork.stop();
				liveNetwork = project.snapshotOfLiveNetwork;
				sextShowMessageDialog(Messages.getString("Workspace.70") + "\r\n" + Messages.getString("Workspace.72"), Messages.getString("Workspace.73"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				liveNetwork.stop();
				liveNetwork.removeNetworkListener(this);
				liveNetwork = new Network(true);
				liveNetwork.start();
				liveNetwork.addNetworkListener(this);
			}
		}
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.LiveNetworkChange;
		we.curLiveNetwork = liveNetworkTmp;
		we.newLiveNetwork = liveNetwork;
		fireWorkspaceUpdateEvent(wa, we);
		// Only in project view with a project set does it report the project name, its loop type
		// and the count of connectable sections.
		if (workspace.isShowProjectViewEnabled) {
			if (workspace.project == null) {
				return;
			}
			String writeToOutput = String.format(Messages.getString("Workspace.74") + " '%s' ('%s') " + Messages.getString("Workspace.76") + " '%d' " + Messages.getString("Workspace.78"), workspace.project.name, workspace.project.properties.getDiffuserPrimaryControlLoopType(),
					workspace.project.getAllConnectableSections().size());
			workspace.sextWriteToOutputPanel(writeToOutput);
		}
	}

	/**
	 * Resets the section's ping state and refreshes its parent's pingable mark before removing it
	 * from its parent's list. It then drops its saved controller, saves the project and redraws
	 * both the project tree and the open section.
	 */
	private void doSectionRemove(Section sec) {
		Ref parentList = new Ref(null);
		ArrayList<Section> sections = Section.getParentSectionList(parentList, sec);
		sec.pingFailCount = 0;
		sec.lastPingSuccessful = true;
		Section.markUnmarkParentSectionAsPingable(sec);
		sections.remove(sec);
		project.savedNetwork.removeMasterController(sec.uuid, false);
		if (parentList.get() != null) {
			sextRedrawOpenSection();
		}
		workspace.project.save();
		sextDrawProject(project);
		sextRedrawOpenSection();
	}

	/** A project or section that is still connecting is only marked here and removed once its master controller is disposed.
	 * @return true if the project or section was removed or marked for removal. */
	public boolean sextRemoveProjectOrSection(Object projectOrSection) {
		if (ixsInEditMode()) {
			return false;
		}
		if (projectOrSection instanceof Project) {
			// Refuses while any section below is connecting, because that controller has to be
			// disposed before the project can go.
			if (Section.containsConnectingSubSection(project.sections)) {
				sextShowMessageDialog(String.format(Messages.getString("Workspace.79") + " '%s'", ((Project) projectOrSection).getName()), String.format(Messages.getString("Workspace.81") + " '%s'", project.getName()), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			// The project is saved and closed before its open section is closed below;
			// gextOpenSection is still read afterwards.
			sextRedrawOpenSection();
			project.save();
			project.close();
			lastProjectFullFilename = "";
			boolean isConnecting = false;
			if (project.gextOpenSection() != null) {
				if (project.gextOpenSection().isConnecting()) {
					isConnecting = true;
				}
				closeSection(project.gextOpenSection(), false);
			}
			// If the open section was connecting, the project stays set until the disposing branch
			// sees mustBeSetToNullOnMcDispose and clears it.
			if (!isConnecting) {
				project = null;
			} else {
				project.mustBeSetToNullOnMcDispose = true;
			}
			curCopiedSection = null;
		} else if (projectOrSection instanceof Section) {
			Section sec = (Section) projectOrSection;
			if (Section.containsConnectingSubSection(sec.sections)) {
				sextShowMessageDialog(String.format(Messages.getString("Workspace.84") + " '%s'", ((Section) projectOrSection).getName()), String.format(Messages.getString("Workspace.86") + " '%s'", sec.getName()), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			boolean isConnecting = false;
			// The access check comes after the connecting check, so a user without level 3 may
			// still see the connecting message first.
			if (!currentUserCanAccess(3)) {
				return false;
			}
			if (project.gextOpenSection() == projectOrSection) {
				if (sec.isConnecting()) {
					isConnecting = true;
				}
				closeSection(sec, false);
			}
			// A removed section is cleared as the copy source so a later paste cannot clone it.
			if (sec == curCopiedSection) {
				curCopiedSection = null;
			}
			if (!isConnecting) {
				doSectionRemove(sec);
			} else {
				sec.mustBeRemovedOnMcDispose = true;
			}
		} else {
			return false;
		}

		return true;
	}

	public void sextEditProjectOrSection(boolean showDetailsForConnectOption) {
		if (!currentUserCanAccess(3)) {
			return;
		}
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.EditCurSelectedProjectOrSection;
		we.doSomething = showDetailsForConnectOption;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextAddNewSectionToSelectedProjectNode(Object projectOrSectionToRemove) {
		if (ixsInEditMode()) {
			return;
		}
		if (!currentUserCanAccess(3)) {
			return;
		}
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.AddNewSection;
		we.projectOrSectionToRemove = projectOrSectionToRemove;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextAddNewSectionToSelectedProjectNode(Object projectOrSectionToRemove, Section section) {
		if (ixsInEditMode()) {
			return;
		}
		if (!currentUserCanAccess(3)) {
			return;
		}
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.AddSection;
		we.projectOrSectionToRemove = projectOrSectionToRemove;
		we.sectionToAdd = section;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextShowConnectDialog() {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.ShowConnectDialog;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextRedrawSection(NetworkView.Draw drawHint) {
		sextRedrawSection(drawHint, false, true, false);
	}

	public void sextRedrawOpenSection() {
		sextRedrawSection(NetworkView.Draw.ManualMerge, false, true, false);
	}

	/**
	 * The public variants pass doSomething false, background zoom on and no overlap fix.
	 * sextRedrawOpenSection also fixes the hint to ManualMerge.
	 */
	private void sextRedrawSection(NetworkView.Draw drawHint, boolean doSomething, boolean zoomBackGround, boolean doMergeNodeOverlapping) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.RedrawSection;
		we.doSomething = doSomething;
		we.redrawType = drawHint;
		we.zoomBackGround = zoomBackGround;
		we.fixOverlappingEdges = doMergeNodeOverlapping;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextStartFactoryTester(boolean checkFirmwares) {
		sextStartFactoryTester(checkFirmwares, false);
	}

	/**
	 * Without a live controller nothing happens. With checkFirmwares set, the wizard opens only
	 * when verifyFirmwareCallbacks finds nothing to upgrade.
	 */
	public void sextStartFactoryTester(boolean checkFirmwares, boolean openLhaTestWizard) {
		MasterController mc = gextCurrentLiveOpenMasterController();
		if (mc != null) {
			boolean ok = true;
			// This can block on the firmware lock and on reading versions from the hardware.
			if (checkFirmwares) {
				ok = !verifyFirmwareCallbacks(mc, false).hasAnythingToUpdate();
			}
			if (ok) {
				WorkspaceAction wa = new WorkspaceAction();
				wa.PROJECT_CHANGE = true;
				WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
				we.subAction = WorkspaceUpdateEventProjectChange.SubAction.StartFactoryWizard;
				we.doSomething = openLhaTestWizard;
				fireWorkspaceUpdateEvent(wa, we);
			}
		}
	}

	/** Only fires the event once until the connection is dropped again. */
	public void sextFirmwareUpdationToBeDone(ConnectionUpgradeInfo connectionUpgradeInfo) {
		if (isFirmwareUpdateDialogAlreadyShowing) {
			return;
		} else {
			isFirmwareUpdateDialogAlreadyShowing = true;
			WorkspaceAction wa = new WorkspaceAction();
			wa.PROJECT_CHANGE = true;
			WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
			we.subAction = WorkspaceUpdateEventProjectChange.SubAction.FirmwareUpdatingToBeDone;
			we.data = connectionUpgradeInfo;
			fireWorkspaceUpdateEvent(wa, we);
		}
	}

	public void sextShowTestDesigner() {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.ShowTestDesigner;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextLhaTesterDone(boolean testPassed, String resultMsg, TestDescriptor testDes) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.LhaTesterDone;
		we.doSomething = testPassed;
		we.msg = resultMsg;
		we.data = testDes;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextUpdateVerifyPanel(List<NetworkCompareMessage> messages) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.UpdateVerifyPanel;
		we.compareMessages = messages;
		fireWorkspaceUpdateEvent(wa, we);
	}

	public void sextScrollToFitNodesInPhysical() {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.ScrollToFitNodesInPhysical;
		fireWorkspaceUpdateEvent(wa, we);
	}

	private void doVerify() {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.DoVerify;
		fireWorkspaceUpdateEvent(wa, we);
	}

	/**
	 * Does not verify now: it starts timerVerify, whose tick fires the DoVerify event one second
	 * later.
	 */
	public void sextDoVerify() {
		timerVerify.start();
	}

	public void sextEnableAdvancedProperties(boolean enable) {
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.AccessControl;
		we.doSomething = enable;
		fireWorkspaceUpdateEvent(wa, we);
	}

	/**
	 * Auto sync starts immediately only when it goes from off to on, a live controller exists that
	 * is not synched, and the override allows it. The event fires on every call, even when nothing
	 * changed.
	 */
	public void sextAutoSyncEnabled(boolean enable) {
		logger.writeWarning();
		if (!getIsAutoSyncEnabled() && enable) {
			MasterController mc = gextCurrentLiveOpenMasterController();
			if (mc != null && !mc.state.synched) {
				if (isAutoSyncEnableOverride) {
					mc.startAutoSync(isBasicSyncEnabled);
				}
			}
		}
		// Saving only on a real change keeps repeated calls with the same value from rewriting the
		// workspace file.
		boolean isChanged = false;
		if (isAutoSyncEnabled != enable) {
			isChanged = true;
		}
		isAutoSyncEnabled = enable;
		if (isChanged) {
			workspace.save(false);
		}
		WorkspaceAction wa = new WorkspaceAction();
		wa.PROJECT_CHANGE = true;
		WorkspaceUpdateEventProjectChange we = new WorkspaceUpdateEventProjectChange();
		we.subAction = WorkspaceUpdateEventProjectChange.SubAction.AutoSyncEnable;
		we.doSomething = enable;
		fireWorkspaceUpdateEvent(wa, we);
	}

	/**
	 * Calls listeners in registration order on the caller's thread while holding the list lock. A
	 * slow listener delays the caller and any add or remove from other threads.
	 */
	public void fireWorkspaceUpdateEvent(WorkspaceAction workspaceAction, Object data) {
		synchronized (workspaceUpdateEventListeners) {
			for (final WorkspaceUpdateEventListener listener : workspaceUpdateEventListeners) {
				listener.workspaceUpdateEvent(workspaceAction, data);
			}
		}
	}

	/**
	 * Moves or inserts filePath at the front and trims from the end. For example, ["a","b","c"]
	 * updated with "b" gives ["b","a","c"]. With maxRecentItems at 21, a 22nd distinct project
	 * drops the oldest one.
	 */
	public void updateRecentProjectsWith(String filePath) {
		if (recentProjects.contains(filePath)) {
			recentProjects.remove(filePath);
		}
		recentProjects.add(0, filePath);
		while (recentProjects.size() > maxRecentItems) {
			recentProjects.remove(recentProjects.size() - 1);
		}
	}

	/**
	 * Startup order: log the start, load the workspace or create and save a default one, create
	 * access control and start the audit logger, start a fresh live network with this workspace as
	 * listener, load tests in test modes, then start the ping thread. release must be set.
	 * debugLogConfiguration must also be set when no workspace file exists, because the default is
	 * saved at once.
	 */
	public static void initWorkspace(Ref<Boolean> isDefaultConnectable, Ref<String> errorMsg, Ref<String> nextSectionToOpenUuid, String openThisProjectOnStart) {
		String architecture = System.getProperty("os.arch"); //$NON-NLS-1$
		String jreVersion = System.getProperty("java.version"); //$NON-NLS-1$
		String message = String.format("Application Started %s %s jre%s RAM%s for %s", release.getVersion(), architecture, jreVersion, getMaxRam() + "", LharSystemProperty.getUsersUsername()); //$NON-NLS-1$
		logger.writeWarningWithoutFnName(message, null);
		workspace = load(isDefaultConnectable, errorMsg, nextSectionToOpenUuid, openThisProjectOnStart);
		// load returns null both when no file exists and when both reads failed; either way a
		// default workspace replaces it.
		synchronized (LockWorkspace) {
			if (workspace == null) {
				workspace = new Workspace();
				workspace.save(true);
			}
		}
		// Runtime parts are not in the XML file, so they are created here even for a loaded
		// workspace.
		workspace.accessControl = new AccessControl();
		workspace.auditLogger = new AuditLogger();
		workspace.auditLogger.start();
		workspace.doubleClickedProjectFullFilePath = openThisProjectOnStart;
		workspace.liveNetwork = new Network(true);
		workspace.liveNetwork.start();
		workspace.liveNetwork.addNetworkListener(workspace);
		LharLogger.isShowPopupOnSevere = workspace.isShowPopupOnSevere;
		if (workspace.isInFactoryTestMode || workspace.isInLhaTestMode) {
			getAllTests();
		}
		workspace.startPingThread();
	}

	/** @param create fall back to the description packed with the application if there is none on disk. */
	public static MlmDataDescription gextDiskMlmDataDescription(boolean create) {
		String fullFileName = getDiskMlmDataDescriptionFfn();
		MlmDataDescription mlmDataDescription = null;
		if (fullFileName != null) {
			mlmDataDescription = MlmDataDescription.load(fullFileName);
		}
		// Version values up to 5 are raised to 500, so 5 becomes 500 while 6 and above stay as
		// read.
		if (mlmDataDescription != null && mlmDataDescription.version <= 5) {
			mlmDataDescription.version = 500;
		}
		if (mlmDataDescription == null && create) {
			mlmDataDescription = gextAppMlmDataDescription();
		}
		return mlmDataDescription;
	}

	/**
	 * Returns null when the file is missing. fromDirectory and fileName are joined with the system
	 * separator.
	 */
	public static Object gextDiskObject(String fromDirectory, String fileName, Class<?> classType) {
		String fullFileName = fromDirectory + LharSystemProperty.getSep() + fileName;
		Object object = null;
		if (new File(fullFileName).exists()) {
			object = LharXmlLoadAndSaver.loadFromDisk(fullFileName, classType);
		}
		return object;
	}

	public static MlmDataDescription gextAppMlmDataDescription() {
		return MlmDataDescription.load(ResourceManager.getURL(mlmDataDescriptionFileName));
	}

	/**
	 * Uses the description on disk, or the packed one when there is none, and returns its scaled
	 * version as text.
	 */
	public String getMlmDataDescriptionVersionCurrent() {
		return gextDiskMlmDataDescription(true).gextScaledVersion() + "";
	}

	public String getMlmDataDescriptionVersionLatest() {
		MlmDataDescription latest = MlmDataDescription.load(ResourceManager.getURL(mlmDataDescriptionFileName));
		return latest.gextScaledVersion() + "";
	}

	/**
	 * Returns prompt text instead of a version when the open section has no live controller.
	 */
	public String getMlmDataDescriptionVersionMcu() {
		MasterController mc = gextCurrentLiveOpenMasterController();
		if (mc != null) {
			double mlmDataDescriptionVersionMcu = mc.mcuConfigVersion.floatValue();
			return mlmDataDescriptionVersionMcu + "";
		} else {
			return "Connect to MCU to view!";
		}
	}

	public Double gextCurrentConnectionMlmDataDescriptionVersion() {
		MasterController mc = gextCurrentLiveOpenMasterController();
		if (mc != null) {
			return (double) mc.mcuConfigVersion;
		} else {
			return null;
		}
	}

	private static void addSomeItemsTo(MlmDataDescription mlmDataDescription) {
		DataConversions dataConversions = new DataConversions();
		UnitScaler unitScaler = new UnitScaler("Temperature");
		UnitScalerCase celsiusCase = new UnitScalerCase("Degrees Celsius", 1.0, 0, "\u00B0C");
		UnitScalerCase fahrenheitCase = new UnitScalerCase("Fahrenheit", 1.0, 0, "\u00B0F");
		unitScaler.cases.add(celsiusCase);
		unitScaler.cases.add(fahrenheitCase);
		dataConversions.unitScalers.add(unitScaler);
		mlmDataDescription.dataConversions = dataConversions;
		SdoHelper.getMlmDataDescription().save("MlmDataDescription.xml");
	}

	/**
	 * Stamps the running release into version, copies the existing file to the backup folder, then
	 * writes this object as XML. load restores that backup when the file cannot be read.
	 */
	private void save(String fullFileName) throws JAXBException, IOException {
		version = release;
		LharFile.backupFileIntoBackupFolder(fullFileName);
		LharXmlSerializer.save(fullFileName, this);
	}

	/** @param allowSaveProject also save the current project if it has a file name. */
	public boolean save(boolean allowSaveProject) {
		logger.writeInfo();
		boolean hasSerialized = true;
		// The debug log configuration is written first and must be non-null, even if the workspace
		// write fails later.
		debugLogConfiguration.save(getDebugConfFileFullFileName());
		String fullFileName = Workspace.getWorkspaceFullFilename();
		// The project is saved only when it has a file name; an unnamed auto project is not
		// written here.
		if (allowSaveProject) {
			if (project != null) {
				if (!lastProjectFullFilename.equals("")) {
					project.save();
				}
			}
		}
		// Serialization errors are printed and reported through the false return. The project save
		// above has already happened by then.
		try {
			save(fullFileName);
		} catch (JAXBException | IOException e) {
			e.printStackTrace();
			hasSerialized = false;
		}
		return hasSerialized;
	}

	/**
	 * Saves the workspace and the project, then copies the workspace file into the mlm log
	 * directory. A failed copy is only printed.
	 */
	public void saveAndCopyWorkspacefileToUsersHomeDirectory() {
		save(true);
		String filePathAndName = getWorkspaceFullFilename();
		String filePathAndNamesTo = Workspace.getMlmLogDirectoryFfn() + LharSystemProperty.getSep() + Workspace.workspaceName;
		try {
			LharFile.copyFile(new File(filePathAndName), new File(filePathAndNamesTo));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getAutoProjectsDirectory() {
		return LharSystemProperty.getUsersMyDocumentsFolder() + LharSystemProperty.getSep() + "Mlm" + LharSystemProperty.getSep() + autoProjectsDirectory;
	}

	public static String getDockFileFulleName() {
		String settingsDirectory = Program.getSettingsDirectory();
		return settingsDirectory + LharSystemProperty.getSep() + dockFileName;
	}

	/**
	 * Creates the directory on demand, so callers get a path that exists unless mkdirs failed.
	 */
	public static String getMlmLogDirectoryFfn() {
		String mlmLogDirectoryFullFilename = LharSystemProperty.getUsersHomeFolder() + LharSystemProperty.getSep() + mlmLogDirectoryName;
		File file = new File(mlmLogDirectoryFullFilename);
		if (!file.exists()) {
			file.mkdirs();
		}
		return mlmLogDirectoryFullFilename;
	}

	public static String getAuditLogFfn() {
		String separator = LharSystemProperty.getSep();
		String auditLogFullFileName = getMlmLogDirectoryFfn() + separator + auditLogFileName;
		File file = new File(auditLogFullFileName);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return auditLogFullFileName;
	}

	public static String getTesterLogBatchLogFfn() {
		String separator = LharSystemProperty.getSep();
		return getMlmLogDirectoryFfn() + separator + testerLogFileName;
	}

	public static String getAnyTempFullFilename() {
		return Program.getSettingsDirectory() + LharSystemProperty.getSep() + anyTempXmlFileName;
	}

	public static String getFirmwareDirectory() {
		String directory = Program.getWorkspaceDirectory() + LharSystemProperty.getSep() + firmwareDirectory;
		File dir = new File(directory);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return directory;
	}

	public static String getEmailExceptionFfn() {
		return Program.gextLogMaintainDirectory() + LharSystemProperty.getSep() + emailExceptionFileName;
	}

	/**
	 * A failed mkdirs is logged, but the path is still returned.
	 */
	public static String getFirmwareNewFeaturesDirectory() {
		String newFeaturesDir = getFirmwareDirectory() + LharSystemProperty.getSep() + "newFeatures";
		File dir = new File(newFeaturesDir);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				logger.writeWarning("not able to create file: " + newFeaturesDir);
			}
		}
		return newFeaturesDir;
	}

	/**
	 * Makes sure the settings directory exists so save can write into it.
	 */
	private static String getWorkspaceFullFilename() {
		String fullFileName;
		String directoryName = Program.getSettingsDirectory();
		File dir = new File(directoryName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		fullFileName = directoryName + LharSystemProperty.getSep() + workspaceName;
		return fullFileName;
	}

	public static String gextLastSelectedCommsPath() {
		return lastSelectedCommsPath;
	}

	/**
	 * Null or empty falls back to the auto projects folder. Otherwise the stored folder is created
	 * if missing, with mkdir making only its last level, and returned.
	 */
	public String gextLastProjectBrowsedDirectory() {
		if (lastProjectBrowseDirectory == null || lastProjectBrowseDirectory.equals("")) { //$NON-NLS-1$
			return getAutoProjectsDirectory();
		}
		Path path = Paths.get(lastProjectBrowseDirectory);
		File exportFolder = new File(lastProjectBrowseDirectory);
		if (exportFolder.exists() == false) {
			exportFolder.mkdir();
		}
		return path.toString();
	}

	public static String getSettingsImagesDirectory() {
		String directoryFullFilename = Program.getSettingsDirectory() + LharSystemProperty.getSep() + imagesDirectoryName;
		File file = new File(directoryFullFilename);
		if (!file.exists()) {
			file.mkdir();
		}
		return directoryFullFilename;
	}

	public String gextLastExportFlowBrowsedDirectory() {
		if (lastExportFlowBrowseDirectory.equals("")) {
			return Program.getWorkspaceDirectory();
		} else {
			Path path = Paths.get(lastExportFlowBrowseDirectory);
			File exportFolder = new File(lastExportFlowBrowseDirectory);
			if (exportFolder.exists() == false) {
				exportFolder.mkdir();
			}
			return path.toString();
		}
	}

	public void sextLastExportFlowBrowsedDirectory(String lastExportFlowBrowseDirectory) {
		logger.writeInfo(lastExportFlowBrowseDirectory);
		this.lastExportFlowBrowseDirectory = lastExportFlowBrowseDirectory;
	}

	/**
	 * Puts the backgrounds folder beside the current project file, so lastProjectFullFilename must
	 * name a file that has a parent directory.
	 */
	public String gextFloorPlanBackgroundDirectory() {
		String floorPlanBackgroundDirectory = "";
		File projectFfn = new File(workspace.lastProjectFullFilename);
		String projectDir = projectFfn.getParentFile().getAbsolutePath();
		floorPlanBackgroundDirectory = projectDir + LharSystemProperty.getSep() + floorPlanBackgroundDirectoryName;
		File tempDirDir = new File(floorPlanBackgroundDirectory);
		if (tempDirDir.exists() == false) {
			tempDirDir.mkdir();
		}
		return floorPlanBackgroundDirectory;
	}

	/**
	 * Needs an open section. With the extension taken off, a project site.mlmp and a section file
	 * name Floor1 give site_Floor1_snapshot.mlmp in the same folder.
	 */
	public String gextSnapshotFullFileName() {
		String projectAsTemplateFullFileName = LharFile.removeExtension(lastProjectFullFilename);
		String fullFileName = projectAsTemplateFullFileName + "_" + gextCurrentOpenSection().getFullNameAsFileName() + "_snapshot" + projectExtention;
		return fullFileName;
	}

	/**
	 * Logs the previous path, then stores the new one in the shared static field.
	 */
	public static void sextLastSelectedCommsPath(String lastSelectedCommsPath) {
		logger.writeInfo(Workspace.lastSelectedCommsPath);
		Workspace.lastSelectedCommsPath = lastSelectedCommsPath;
	}

	public void sextLastProjectBrowsedDirectory(String lastProjectBrowseDirectory) {
		logger.writeInfo(lastProjectBrowseDirectory);
		this.lastProjectBrowseDirectory = lastProjectBrowseDirectory;
	}

	/**
	 * Also moves the file to the front of recentProjects.
	 */
	public void sextLastProjectFullFileName(String lastProjectFullFilename) {
		logger.writeInfo(lastProjectFullFilename);
		this.lastProjectFullFilename = lastProjectFullFilename;
		updateRecentProjectsWith(lastProjectFullFilename);
	}

	/**
	 * Any failure while building the path is printed and falls back to the workspace directory.
	 */
	public String gextLastImageBrowsedDirectory() {
		if (!lastImageBrowsedDirectory.equals("")) {
			Path path;
			try {
				path = Paths.get(lastImageBrowsedDirectory);
				File exportFolder = new File(lastImageBrowsedDirectory);
				if (exportFolder.exists() == false) {
					exportFolder.mkdir();
				}
				return path.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Program.getWorkspaceDirectory();

	}

	public void sextLastImageBrowsedDirectory(String lastImageBrowsedDirectory) {
		this.lastImageBrowsedDirectory = lastImageBrowsedDirectory;
	}

	/**
	 * The stored value is treated as a file path, and its parent folder is returned.
	 */
	public String gextLastExportBrowsedDirectory() {
		if (lastExportBrowseDirectory.equals("")) {
			return Program.getWorkspaceDirectory();
		} else {
			Path path = Paths.get(lastExportBrowseDirectory);
			return path.getParent().toString();
		}
	}

	/**
	 * Creates the flag as a directory named mlmOpen in the settings directory and returns its
	 * path.
	 */
	public String gextMlmOpenFfnFlag() {
		String directoryFullFilename = Program.getSettingsDirectory() + LharSystemProperty.getSep() + mlmOpenFileNameFlag;
		File file = new File(directoryFullFilename);
		if (!file.exists()) {
			file.mkdir();
		}
		return directoryFullFilename;
	}

	public void sextSectionToCopy(Section selectionSection) {
		curCopiedSection = selectionSection;
	}

	/**
	 * Returns a new clone on each call, so two pastes give two separate sections. The stored
	 * source section itself is not handed out.
	 */
	public Section gextCopyOfSection() {
		if (curCopiedSection != null) {
			return curCopiedSection.clone(true);
		}
		return null;
	}

	/**
	 * Null means there is no file on disk. gextDiskMlmDataDescription then uses the packed
	 * description when create is set.
	 */
	public static String getDiskMlmDataDescriptionFfn() {
		String fullFileName = Program.getSettingsDirectory() + LharSystemProperty.getSep() + mlmDataDescriptionFileName;
		File file = new File(fullFileName);
		if (file.exists()) {
			return fullFileName;
		} else {
			return null;
		}
	}

	public static String getDiskTypeSetupFileName() {
		String fullFileName = Program.getSettingsDirectory() + LharSystemProperty.getSep() + typeSetupFileName;
		return fullFileName;
	}

	public static boolean isEltaAndsIsEltaLegacyVelocityFlowCalc() {
		return workspace.ixsVentilationCo2Enabled() && workspace.isEltaLegacyVelocityFlowCalc();
	}

	/**
	 * Also sets DiffuserNode's static legacy flag as a side effect. For example, VentilationCo2
	 * with the legacy velocity flag on gives flowTableCO2.csv, and every other case gives
	 * flowTable.csv.
	 */
	public static String getDiskFlowCsvCoefFileName() {
		boolean useCo2Coefficient = isEltaAndsIsEltaLegacyVelocityFlowCalc();
		DiffuserNode.ixsEltaAndsIsEltaLegacyVelocityFlowCalc = useCo2Coefficient;
		String curFileName;
		if (useCo2Coefficient) {
			curFileName = Workspace.flowCoefCO2TableCsvFileName;
		} else {
			curFileName = Workspace.flowCoefTableCsvFileName;
		}
		return curFileName;
	}

	public static String getDiskFlowCsvCoefFullFileName() {
		String fullFileName = Program.getSettingsDirectory() + LharSystemProperty.getSep() + getDiskFlowCsvCoefFileName();
		return fullFileName;
	}

	public static String getDiskTestSettingsXlsFullFileName() {
		String fullFileName = Program.getSettingsDirectory() + LharSystemProperty.getSep() + testXlsFileName;
		return fullFileName;
	}

	/**
	 * Empty means no earlier firmware file was chosen, so the workspace directory is offered;
	 * otherwise that file's folder.
	 */
	public synchronized String gextLastMcuFirmwareUpgradeBrowsedDirectory() {
		if (lastMcuFiremwareUpgradeFullFileName.equals("")) {
			return Program.getWorkspaceDirectory();
		}
		String tempDir = new File(lastMcuFiremwareUpgradeFullFileName).getParent();
		return tempDir;
	}

	public synchronized String gextLastNodeFirmUpgradeBrowsedDirectory() {
		if (lastNodeFirmwareUpgradeFullFileName.equals("")) {
			return Program.getWorkspaceDirectory();
		}
		String tempDir = new File(lastNodeFirmwareUpgradeFullFileName).getParent();
		return tempDir;
	}

	public static String getDebugConfFileFullFileName() {
		String fullFileName = Program.getSettingsDirectory() + LharSystemProperty.getSep() + classLogConfigurationsFileName;
		return fullFileName;
	}

	/** Loads the workspace file, falling back to its backup, and opens the last or given project.
	 * @return null if there is no workspace file or it could not be loaded. */
	public static Workspace load(Ref<Boolean> isDefaultConnectable, Ref<String> errorMsg, Ref<String> nextSectionToOpenUuid, String openThisProjectOnStart) {
		String workspaceFullFileName = getWorkspaceFullFilename();
		Workspace workspace = null;
		if (new File(workspaceFullFileName).exists()) {
			// On a failed read, the backup made by the previous save is copied over the file and
			// read once more.
			workspace = load(workspaceFullFileName);
			if (workspace == null) {
				LharFile.copyBackupFileOverOriginal(workspaceFullFileName);
				workspace = load(workspaceFullFileName);
			}
			// Both reads failed. The message goes to errorMsg and null is returned, so
			// initWorkspace creates a fresh default.
			if (workspace == null) {
				errorMsg.set(Messages.getString("Workspace.124") + "\r\n" + Messages.getString("Workspace.126") + " support@mlmvendor.example."); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
			// One-time migration: the first load sets pingPacketSize to 32, and the flag, once
			// saved, stops it from happening again.
			if (!workspace.otherSettings.hasFixedFpingPacketSize) {
				workspace.otherSettings.hasFixedFpingPacketSize = true;
				workspace.pingPacketSize = 32;
			}
			if (workspace.otherSettings.isPingFailureBeepEnabled()) {
				LharNetwork.enablePingBeepOnTimeOut = true;
			}
			// Static mode flags elsewhere follow the loaded settings.
			SdoHelper.isInMlm12Mode = workspace.mlm12Mode;
			Project project = null;
			// A project given at start takes precedence and becomes the last project. Otherwise
			// the last project is reopened in basic view, or in project view when
			// startWithPreviouseProject is set.
			if (!workspace.lastProjectFullFilename.equals("")) { //$NON-NLS-1$
				if (openThisProjectOnStart != null) {
					workspace.lastProjectBrowseDirectory = new File(openThisProjectOnStart).getParent();
					workspace.lastProjectFullFilename = openThisProjectOnStart;
					project = Project.load(openThisProjectOnStart, isDefaultConnectable, nextSectionToOpenUuid);
				} else if (!workspace.isShowProjectViewEnabled || workspace.otherSettings.startWithPreviouseProject) {
					project = Project.load(workspace.lastProjectFullFilename, isDefaultConnectable, nextSectionToOpenUuid);
				}
				// Seeds the recent list from the last project when the list is empty.
				if (workspace.recentProjects.size() == 0) {
					workspace.updateRecentProjectsWith(workspace.lastProjectFullFilename);
				}
			} else {
				if (openThisProjectOnStart != null) {
					workspace.lastProjectBrowseDirectory = new File(openThisProjectOnStart).getParent();
					workspace.lastProjectFullFilename = openThisProjectOnStart;
					project = Project.load(openThisProjectOnStart, isDefaultConnectable, nextSectionToOpenUuid);
				}
			}
			workspace.project = project;
			// In basic view, the project's firmware, config file and flow coefficient update
			// options are all set to Prompt.
			if (project != null && !workspace.isShowProjectViewEnabled) {
				project.properties.updateFirmware = ProjectProperties.ActionOption.Prompt;
				project.properties.updateMcuConfigFile = ProjectProperties.ActionOption.Prompt;
				project.properties.updateFlowCoefFile = ProjectProperties.ActionOption.Prompt;
			}
			return workspace;
		} else {
			return null;
		}
	}

	/** @return Deserialized Workspace or null. */
	private static Workspace load(String fullFileName) {
		// Errors give null so the public load can try the backup.
		try {
			return LharXmlSerializer.load(fullFileName, Workspace.class);
		} catch (JAXBException | IOException e) {
			logger.writeWarning(e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Subscribes to the new controller and each of its channels. The removed handler below undoes
	 * exactly these subscriptions.
	 */
	@Override
	public void networkUpdateEventMasterControllerAdded(final MasterController masterController) {
		masterController.addMasterControllerUpdateEventListener(this);
		for (int channelIndex = 0; channelIndex < masterController.getChannelCount(); channelIndex++) {
			final Channel channel = masterController.getChannel(channelIndex);
			channel.addChannelUpdateEventListener(this);
		}
	}

	/**
	 * Logs the address, then unsubscribes from the controller and its channels.
	 */
	@Override
	public void networkUpdateEventMasterControllerRemoved(final MasterController masterController) {
		String format = "mc removed: " + masterController.getAddressString(); //$NON-NLS-1$
		logger.writeInfo(format);
		masterController.removeMasterControllerUpdateEventListener(this);
		for (int channelIndex = 0; channelIndex < masterController.getChannelCount(); channelIndex++) {
			final Channel channel = masterController.getChannel(channelIndex);
			channel.removeChannelUpdateEventListener(this);
		}
	}

	@Override
	public void networkUpdateEvent(final MasterController.State state) {
	}

	@Override
	public void channelUpdateEventStandAloneNodeAdded(final Channel.ChannelUpdateEvent event) {
	}

	@Override
	public void channelUpdateEventNodeAdded(final Channel.ChannelUpdateEvent event) {
	}

	@Override
	public void channelUpdateEventLoopUpdated(final Loop channelLoop) {
	}

	@Override
	public void channelUpdateEventReset(final Channel channel) {
	}

	@Override
	public void channelUpdateEventStatusMessageUpdate(final Channel channel, final String message) {
	}

	/**
	 * Looks up by the open section's uuid, so a controller is found only while that section has
	 * one in the live network. It reads the live network of the static instance.
	 */
	public MasterController gextCurrentLiveOpenMasterController() {
		MasterController liveMc = null;
		if (project != null) {
			if (project.gextOpenSection() != null) {
				liveMc = workspace.liveNetwork.getMasterController(project.gextOpenSection().uuid);
			}
		}
		return liveMc;
	}

	/**
	 * Null when there is no project, no open section, or no saved controller for that section.
	 */
	public MasterController gextCurrentSavedOpenMasterController() {
		if (project != null && project.savedNetwork != null && project.gextOpenSection() != null) {
			return project.savedNetwork.getMasterController(project.gextOpenSection().uuid);
		}
		return null;
	}

	public Section createDefaultConnectSection() {
		// A random UUID on each call, so each default section gets its own controller key.
		UUID sectionUuid = UUID.randomUUID();
		Section sec = new Section(sectionUuid);
		sec.connectable = true;
		sec.setName(defaultProjectName);
		return sec;
	}

	/** @return the newly created auto project with one default section, or null on failure. */
	private Project createDefaultConnectProject(Ref<String> errMsg) {
		if (this.project != null) {
			closeSection(this.project.gextOpenSection(), false);
		}
		// The file takes the next free auto project name. startEditing true makes it the last
		// project, without changing the browse folder.
		Project project = createProject(new File(Project.getNextAvailAutoProjectFullFileName()), true, true, new Ref<Boolean>(false), errMsg);
		if (project != null) {
			sextDrawProject(project);
			Section section1 = createDefaultConnectSection();
			project.sections.add(section1);
			return project;
		}
		return null;
	}

	/**
	 * Works in basic view only. It makes sure a default connect project exists, reopens the last
	 * selected section or the first one, or adds a default section, and remembers its name. In
	 * project view, it only redraws and returns the current project, which may be null.
	 */
	public Project createDefaultConnectProjectAndSection(boolean isNodeDropped, Ref<String> errMsg) {
		int z = 7;
		boolean isDefaultConnectProject = false;
		if (project != null) {
			isDefaultConnectProject = project.isDefaultConnectProject();
		}
		String msg = String.format("projNull=%s, !project.isDefaultConnectProject()=%s", project == null, !isDefaultConnectProject);
		logger.writeInfo(msg);
		// The project is replaced only in basic view; isNodeDropped also redraws the project tree.
		if (project == null || !project.isDefaultConnectProject()) {
			if (!isShowProjectViewEnabled) {
				project = createDefaultConnectProject(errMsg);
				if (project != null) {
					project.save();
					sextDoPrimaryControlLoopSetAndOrComfortTempOptions(project.properties, false, false);
				}
			}
			if (isNodeDropped) {
				sextDrawProject(project);
			}
		}
		// Reopens the last selected section by its path; getSection's result is passed on as it
		// is.
		if (!lastSelectedSectionFullPath.equals("") && project != null) {
			int y = 5;
			Section sectionn = project.getSection(lastSelectedSectionFullPath);
			if (!isShowProjectViewEnabled) {
				project.sextOpenSection(sectionn, true);
			}
		}
		// If there is still no open section, the first section is opened, or a default section is
		// added, opened and saved when there are none.
		if (project != null && project.gextOpenSection() == null) {
			if (project.sections.size() > 0) {
				if (!isShowProjectViewEnabled) {
					project.sections.get(0).sextOpen(true);
				}
			} else {
				if (!isShowProjectViewEnabled) {
					Section defaultConnectSection = createDefaultConnectSection();
					defaultConnectSection.sextOpen(true);
					project.sections.add(defaultConnectSection);
				}
				project.save();
				if (isNodeDropped) {
					sextDrawProject(project);
				}
			}
			if (!isShowProjectViewEnabled) {
				// Only the section's name is stored here, not its full path.
				lastSelectedSectionFullPath = project.gextOpenSection().getName();
			}
		}
		sextRedrawOpenSection();
		return project;
	}

	/**
	 * Keeps the last browsed folder updated, as doNotChangeLastBrowsed is false.
	 */
	public Project createProject(File fileToCreate, boolean isPrimary, Ref<Boolean> isDefaultConnectable, Ref<String> errMsg) {
		return createProject(fileToCreate, isPrimary, false, isDefaultConnectable, errMsg);
	}

	/** Adds the file name extension if it is missing. */
	public File addExtension(File newFileToCreate, String ext) {
		String fullFileName = newFileToCreate.getAbsolutePath();
		// The check is case sensitive, so "x" becomes "x.mlmp" and "x.MLMP" becomes "x.MLMP.mlmp".
		if (!fullFileName.endsWith(ext)) {
			fullFileName = fullFileName + ext;
			newFileToCreate = new File(fullFileName);
		}
		return newFileToCreate;
	}

	/** Loads the project file if it exists, otherwise creates it from the packed template, and makes it the current project.
	 * @return the project, or null if it could not be created. */
	public Project createProject(File newFileToCreate, boolean startEditing, boolean doNotChangeLastBrowsed, Ref<Boolean> isDefaultConnectable, Ref<String> errMessage) {
		if (newFileToCreate != null) {
			try {
				// The current project is saved first; any failure is only printed.
				if (project != null) {
					project.save();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			File projectFile = addExtension(newFileToCreate, projectExtention);
			// The open project holds its zip open, so opening its file again gives the open project.
			if (project != null && projectFile.getAbsolutePath().equals(new File(lastProjectFullFilename).getAbsolutePath())) {
				return project;
			}
			// startEditing makes this file the last project before it is loaded. The end of the
			// method clears that name again if loading or creation fails.
			if (startEditing) {
				workspace.lastProjectFullFilename = projectFile.getAbsolutePath();
				if (!doNotChangeLastBrowsed) {
					workspace.sextLastProjectBrowsedDirectory(projectFile.getParent());
				}
			}
			Project project = null;
			int soTil = 5;
			// Creates only the last folder level if it is missing.
			if (!projectFile.getParentFile().exists()) {
				projectFile.getParentFile().mkdir();
			}
			if (projectFile.exists()) {
				project = Project.load(projectFile.getAbsolutePath(), isDefaultConnectable, errMessage);
				if (project != null) {
					// For an existing file, the static DiffuserNode loop type switches to the
					// project's, and listeners get the previous type. VentilationAirFlow also
					// turns on the pressure display.
					DiffuserNode.DiffuserPrimaryControlLoopType previousLoopType = DiffuserNode.diffuserPrimaryControlLoopType;
					sextDiffusersDiffuserPrimaryControlLoopType(project.properties.getDiffuserPrimaryControlLoopType());
					sextProjectTypeChange(previousLoopType);
					if (DiffuserNode.ixsVentilationAirFlowEnabled()) {
						workspace.isShowPdoPressureEnabled = true;
					}
				}
			} else {
				// A new file is built from the packed template.mlmp: it is copied into the target
				// folder, copied to the new name, and the temporary copy is deleted.
				String templateFileNameNotPath = "template.mlmp";
				String templateFullFileName = projectFile.getParentFile().getAbsolutePath() + LharSystemProperty.getSep() + templateFileNameNotPath;
				LharFile.copyFileFromUrl(templateFileNameNotPath, projectFile.getParentFile().getAbsolutePath());
				try {
					LharFile.copyFile(templateFullFileName, projectFile.getAbsolutePath());
					new File(templateFullFileName).delete();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// The project is named after the file and takes the workspace's primary control
				// options.
				project = new Project(projectFile.getName());
				project.properties.applyAll(workspace);
				try {
					// If the zip cannot be opened, errMessage is set and project becomes null,
					// which the code below treats as a failure.
					project.zip = new LharZipDirectory(projectFile.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
					errMessage.set(String.format(Messages.getString("Workspace.138") + " \"%s\"\r\n" + Messages.getString("Workspace.141") + " \"%s\"", projectFile.getAbsolutePath(), e.getMessage())); //$NON-NLS-1$ //$NON-NLS-2$
					project = null;
				}
			}
			// Only on success is the previous project closed and replaced. The workspace file is
			// saved without saving the project.
			if (project != null) {
				if (this.project != null) {
					this.project.close();
				}
				workspace.project = project;
				save(false);
			} else {
				workspace.lastProjectFullFilename = "";
			}
			return project;
		}
		return null;
	}

	/**
	 * The message goes to errMsg for every failure, but access denied errors are not printed.
	 */
	public void copyProjectToDestination(File source, File dest, Ref<String> errMsg) {
		try {
			LharFile.copyFile(source, dest);
		} catch (IOException e) {
			errMsg.set(e.getMessage());
			if (!e.getMessage().contains("Access is denied")) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the ping loop, which ends at its next check, and closes the project. The workspace
	 * file is not saved here.
	 */
	public void dispose() {
		String architecture = System.getProperty("os.arch"); //$NON-NLS-1$
		String jreVersion = System.getProperty("java.version"); //$NON-NLS-1$
		String msg = "Application Stopped " + release.getVersion() + " " + architecture + " jre" + jreVersion + " RAM" + getMaxRam(); //$NON-NLS-1$
		logger.writeWarningWithoutFnName(msg, null);
		stopPingThread();
		if (project != null) {
			project.close();
		}
	}

	public synchronized boolean getIsAdvancedPropertiesEnabled() {
		return isAdvancedPropertiesEnabled;
	}

	public void setIsAdvancedPropertiesEnabled(boolean isAdvancedPropertiesEnabled) {
		this.isAdvancedPropertiesEnabled = isAdvancedPropertiesEnabled;
	}

	public synchronized boolean getIsMlmNetworkLockEnabled() {
		return isIsMlmNetworkLockEnabled;
	}

	public void setIsMlmNetworkLockEnabled(boolean isIsMlmNetworkLockEnabled) {
		this.isIsMlmNetworkLockEnabled = isIsMlmNetworkLockEnabled;
	}

	public boolean getIsTcpOptionAvailable() {
		return isTcpOptionAvailable;
	}

	public synchronized void setIsTcpOptionAvailable(boolean isTcpOptionAvailable) {
		this.isTcpOptionAvailable = isTcpOptionAvailable;
	}

	public synchronized boolean getIsAutoSyncEnabled() {
		return isAutoSyncEnabled;
	}

	public synchronized void setIsAutoSyncEnabled(boolean isAutoSyncEnabled) {
		this.isAutoSyncEnabled = isAutoSyncEnabled;
	}

	/**
	 * True when the enabled case of the Temperature scaler in the loaded description is named
	 * Fahrenheit.
	 */
	public boolean ixsDisplayFahrenheit() {
		if (SdoHelper.getMlmDataDescription().dataConversions.get(strTemperature).getEnableCase().name.equals(strFahrenheit)) {
			return true;
		}
		return false;
	}

	public Section gextCurrentOpenSection() {
		if (project != null) {
			return project.gextOpenSection();
		} else {
			return null;
		}
	}

	public Section gextCurrentConnectingSection() {
		if (project == null) {
			return null;
		}
		return project.gextConnectingSection();
	}

	public boolean ixsOnline() {
		if (gextCurrentLiveOpenMasterController() != null) {
			return true;
		} else {
			return false;
		}
	}

	/** Adds a live master controller for the section and connects to it; on failure it is removed again and the reason is reported. */
	private void createConnection(Section propertiesNode, boolean doSimpleDiagnetics, boolean isUdpConnection) {
		// Factory test mode forces no simple diagnostics and a non-UDP connection, whatever the
		// caller passed.
		if (isInFactoryTestMode) {
			doSimpleDiagnetics = false;
			isUdpConnection = false;
		}
		String format = String.format("'%s'", propertiesNode.getName()); //$NON-NLS-1$
		loggerConDis.writeInfo(format);
		if (propertiesNode != null) {
			int y = 5;
			propertiesNode.sextConnecting(true);
			// Starts from a clone of the saved controller when there is one, set up with the
			// section's channels and address. Otherwise it builds a new controller from the
			// section.
			MasterController savedNetworkMc = project.savedNetwork.getMasterController(propertiesNode.uuid);
			MasterController mc;
			if (savedNetworkMc == null) {
				mc = new MasterController(propertiesNode.uuid, propertiesNode.masterControllerAddress, propertiesNode.getEnabledChannels(), isUseHttpQueriesEnable);
			} else {
				mc = savedNetworkMc.clone();
				mc.setup(propertiesNode.getEnabledChannels(), isUseHttpQueriesEnable, propertiesNode.masterControllerAddress);
			}
			// The controller is in the live network before connect runs, and is taken out again
			// below on any result except Success.
			liveNetwork.addMasterController(mc, false, true);
			Ref<String> createMcSummary = new Ref<String>("");
			Ref<String> doMcConfigFileNameCheck = new Ref<String>(null);
			Ref<Integer> doFlowCoefCheckCurrentTypeCode = new Ref<Integer>(null);
			Ref<Integer> doFlowCoefCheckCurrentVersion = new Ref<Integer>(null);
			// Ping results are ignored for a while around the connect attempt.
			setIgnorePingResultsFor10Seconds();
			MasterController.ConnectResult connectInfo = mc.connect(pingRetry, pingIntervalMs, pingPacketSize, doSimpleDiagnetics, isUdpConnection, createMcSummary, doMcConfigFileNameCheck, isInLhaTestMode());
			if (connectInfo == MasterController.ConnectResult.Success) {
				Ref<String> mcNameR = new Ref<String>("");
				project.getPathToSection(propertiesNode, mcNameR);
				lastConnectedSectionFullPath = mcNameR.get();
			} else {
				liveNetwork.removeMasterController(propertiesNode.uuid, true);
				// NotPingable and ConfigFileCheckProblem only report the summary. A wrong or
				// missing config file, or a wrong flow coefficient file, also fires a check event.
				// Every failure ends with the section marked as not connecting.
				if (connectInfo == MasterController.ConnectResult.NotPingable || connectInfo == MasterController.ConnectResult.ConfigFileCheckProblem) {
					// nothing more to report
				} else if (connectInfo == MasterController.ConnectResult.ConfiFileWrong || connectInfo == MasterController.ConnectResult.ConfigFileMissing) {
					sextMcuConfigFileCheck(propertiesNode, doMcConfigFileNameCheck.get(), mc);
				} else if (connectInfo == MasterController.ConnectResult.FlowCoefFileWrong) {
					sextMcuFlowCoefCheck(propertiesNode, mc, doFlowCoefCheckCurrentTypeCode.get(), doFlowCoefCheckCurrentVersion.get(), false);
				}
				sextWriteToOutputPanel(createMcSummary.get());
				propertiesNode.sextConnecting(false);
			}
		}

	}

	/**
	 * Only asks the controller to disconnect. Removal and section cleanup follow in the disposing
	 * branch of masterControllerUpdateEvent. With no controller, the open section is just redrawn.
	 */
	private void destroyConnection(Section section) {
		if (section != null) {
			String format = String.format("name:%s", section.getName()); //$NON-NLS-1$
			loggerConDis.writeInfo(format);
			MasterController masterController = liveNetwork.getMasterController(section.uuid);
			if (masterController != null) {
				masterController.disconnect();
			} else if (project != null) {
				sextRedrawOpenSection();
			}
			lastConnectedSectionFullPath = "";
		}
	}

	/**
	 * Connects over UDP with all four channels and simple diagnostics, and adds the controller to
	 * the live network only on Success. A null address returns CreationFailure without trying.
	 */
	public MasterController.ConnectResult createConnection(UUID sectionUuid, DeviceAddress address) {
		if (address != null) {
			Boolean[] channels = new Boolean[] { true, true, true, true };
			MasterController mc = new MasterController(sectionUuid, address, channels, isUseHttpQueriesEnable);
			boolean isUdpConnection = true;
			Ref<String> createMcSummary = new Ref<String>("");
			Ref<String> doMcConfigFileNameCheck = new Ref<String>(null);
			MasterController.ConnectResult connectResult = mc.connect(pingRetry, pingIntervalMs, pingPacketSize, true, isUdpConnection, createMcSummary, doMcConfigFileNameCheck, isInLhaTestMode());
			if (connectResult == MasterController.ConnectResult.Success) {
				liveNetwork.addMasterController(mc, false, true);
			}
			return connectResult;
		} else {
			return MasterController.ConnectResult.CreationFailure;
		}
	}

	public void openSection(Boolean alsoConnect, Section propertiesNode) {
		openSection(alsoConnect, propertiesNode, false, false);
	}

	/**
	 * With neither forcing nor custom configurations in use, the connection is UDP. The same value
	 * is also passed to createConnection as doSimpleDiagnetics.
	 */
	public void openSection(Boolean alsoConnect, Section propertiesNode, boolean isForceTcp, boolean doNotAffectMixerHeadsFlag) {
		boolean isUdpConnection = isForceTcp;
		if (!isForceTcp && !isCustomConfigurationsInUse()) {
			isUdpConnection = true;
		}
		// Stored before the checks below can return, so closeCurrentSection and
		// reconnectCurrentOpenSection act on this section.
		this.lastOpenSection = propertiesNode;
		timerDoDelayedOpenSectionConnect.stop();
		if (propertiesNode == null) {
			logger.writeWarning("section null");
			return;
		}
		// An invalid address opens the section editor instead of connecting.
		if (!propertiesNode.hasValidAddress()) {
			sextShowMessageDialog(Messages.getString("Workspace.154"), Messages.getString("Workspace.155"), JOptionPane.WARNING_MESSAGE);
			sextEditProjectOrSection(false);
			return;
		}
		// An ethernet section whose last ping failed is not connected; opening without a connect
		// still goes ahead.
		if (alsoConnect && propertiesNode.isEthernetConnection() && !propertiesNode.lastPingSuccessful) {
			sextShowMessageDialog("There is a network problem to this device!", "Fix Connection Problem", JOptionPane.WARNING_MESSAGE);
			return;
		}

		String format = String.format("name:%s, alsoConnect:%s", propertiesNode.getName(), alsoConnect + ""); //$NON-NLS-1$
		loggerConDis.writeInfo(format);
		if (ixsInEditMode()) {
			return;
		}
		removeProjectSectionsNgHostDescriptorPositionsIfBasicView();
		reconnectEnabled = true;
		int secUpdate = 3;
		// Any section that is already open is closed first.
		if (project.gextOpenSection() != null) {
			closeSection(project.gextOpenSection(), true);
		}
		// Load the saved master controller of this section from the project zip if it is not loaded yet
		if (project.mcFileNamesContain(propertiesNode.uuid) && project.savedNetwork.getMasterController(propertiesNode.uuid) == null) {
			String fileName = project.getMcFileName(propertiesNode.uuid);
			if (fileName != null) {
				InputStream fis = workspace.project.zip.getFilesInputStream(mcusDirectoryName + "/" + fileName);
				if (fis != null) {
					InputStream fisRetry = null;
					try {
						Object object = null;
						MasterController mcDeserilized;
						try {
							// When unmarshalling fails, a new stream is read with the xsi
							// namespace and a diffuserNodeGroup type attribute added to the node
							// group elements, and the result replaces the failed read.
							mcDeserilized = LharXmlSerializer.load(fis, MasterController.class);
						} catch (UnmarshalException e) {
							String[] attNames = new String[] { "xmlns:xsi", "xsi:type", };
							String[] attValues = new String[] { "http://www.w3.org/2001/XMLSchema-instance", "diffuserNodeGroup", };
							fisRetry = workspace.project.zip.getFilesInputStream(mcusDirectoryName + "/" + fileName);
							mcDeserilized = LharXmlSerializer.load(LharXmlManipulator.addAttributes(fisRetry, "loops",
									"diffuserNodeSerial", "nodeGroups", attNames, attValues), MasterController.class);
							logger.writeWarning("Nodegroups in mastercontroller XML was updated. Completed.");
						}
						// The first controller in the saved network is dropped before the one just
						// read is added.
						if (project.savedNetwork.getMasterControllers().size() > 0) {
							project.savedNetwork.getMasterControllers().remove(0);
						}
						project.savedNetwork.addMasterController(mcDeserilized, false, false);
					} catch (Exception e1) {
						e1.printStackTrace();
					} finally {
						// Both streams are closed here; closeQuietly accepts the retry stream when
						// it is still null.
						IOUtils.closeQuietly(fis, Exception::printStackTrace);
						IOUtils.closeQuietly(fisRetry, Exception::printStackTrace);
					}
				}
			}
		}
		// With no live controller, it connects now. Otherwise a previous controller is still being
		// disposed, so the section is queued as next, and the disposing branch opens and connects
		// it.
		if (alsoConnect) {
			int trackCrashMethodB = 7;
			if (liveNetwork.getMasterControllers().size() == 0) {
				if (propertiesNode != null && propertiesNode.connectable) {
					createConnection(propertiesNode, isUdpConnection, isUdpConnection);
				}
			} else {
				// The previous connection is still being disposed; connect once it is gone
				for (Iterator iterator = liveNetwork.getMasterControllers().iterator(); iterator.hasNext();) {
					MasterController mcCurrentlyExecuting = (MasterController) iterator.next();
					logger.writeInfo(mcCurrentlyExecuting.getAddress().getFullAddress() + " is still busy disconnecting!");
				}
				project.sextNextOpenSection(propertiesNode, Section.NextSection.IsNextAndMustConnect);
			}
		} else {
			// Without connecting, a pending dispose still queues the section, so it is reopened
			// once the old controller is gone.
			if (liveNetwork.getMasterControllers().size() != 0) {
				project.sextNextOpenSection(propertiesNode, Section.NextSection.IsNext);
			}
		}
		// The section is marked open in every case that reaches here, connected or not.
		project.sextOpenSection(propertiesNode, true);
		sextRedrawOpenSection();
		System.gc();
	}

	/**
	 * In edit mode nothing is closed, but the edit prompt fires. A connecting section, or one
	 * whose controller is connecting, is closed by disconnecting, and the disposing branch marks
	 * it closed later. Any other section is closed and redrawn at once.
	 */
	public void closeSection(Section currSec, boolean reconnectEnabled) {
		this.reconnectEnabled = reconnectEnabled;
		if (ixsInEditMode()) {
			return;
		}
		if (currSec != null) {
			String format = String.format("name:%s", currSec.getName()); //$NON-NLS-1$
			loggerConDis.writeInfo(format);
			removeProjectSectionsNgHostDescriptorPositionsIfBasicView();
			int toFastForbreakpoint = 5;
			// The delayed connect timer is stopped so it does not run against the section being
			// closed.
			if (currSec.isConnecting() || currSec.isMcConnecting()) {
				timerDoDelayedOpenSectionConnect.stop();
				currSec.sextConnecting(false);
				destroyConnection(currSec);
			} else {
				currSec.sextOpen(false);
				sextRedrawOpenSection();
			}
		}
	}

	public void closeCurrentSection() {
		workspace.closeSection(lastOpenSection, false);
	}

	/**
	 * Closes the last opened section, then reopens it with a connect in a later event cycle
	 * through timerRestart.
	 */
	public void reconnectCurrentOpenSection() {
		workspace.closeSection(lastOpenSection, false);
		timerRestart.start();
	}

	private void timerTickRestart() {
		timerRestart.stop();
		workspace.openSection(true, lastOpenSection);
	}

	/** Keeps, per type code and major revision, the newest firmware file found. */
	private static void populateNodeFirmwareList(HashMap<Integer, HashMap<Integer, TypeVersionInfo>> namesAndFile, ArrayList<File> firmwareFiles) {
		for (File firmwareFileObj : firmwareFiles) {
			try {
				FileParser fwParserObj = new TiTextParser(firmwareFileObj);
				int curTypeCode = fwParserObj.getTypeCode();
				// The major revision is the whole part of the version. For example, 6.08 goes
				// under key 6, a later 6.12 replaces it, and 40.0 goes under key 40.
				Double curVersion = Double.parseDouble(fwParserObj.getVersion());
				Integer curRevison = (int) (double) curVersion;
				TypeVersionInfo curTypeVerInfo = new TypeVersionInfo(curVersion, firmwareFileObj);
				if (namesAndFile.containsKey(curTypeCode)) {
					HashMap<Integer, TypeVersionInfo> revsAndFiles = namesAndFile.get(curTypeCode);
					if (revsAndFiles.containsKey(curRevison)) {
						TypeVersionInfo tvi = revsAndFiles.get(curRevison);
						Double oldVersion = tvi.version;
						if (curVersion > oldVersion) {
							revsAndFiles.replace(curRevison, curTypeVerInfo);
						}
					} else {
						revsAndFiles.put(curRevison, curTypeVerInfo);
					}
				} else {
					HashMap<Integer, TypeVersionInfo> revsAndFiles = new HashMap<Integer, TypeVersionInfo>();
					revsAndFiles.put(curRevison, curTypeVerInfo);
					namesAndFile.put(curTypeCode, revsAndFiles);
				}
			} catch (Exception e) {
				logger.writeSevere(firmwareFileObj.getAbsolutePath());
				e.printStackTrace();
			}
		}
	}

	/** Keeps, per mcu type and variant, the newest firmware file found; version 6.2 files are skipped. */
	private static void populateMcuFirmwareList(HashMap<Integer, McuTypeVersionInfos> mcuFirmwareInfoMyHash, File[] mcuFirmwareFiles) {
		for (int i = 0; i < mcuFirmwareFiles.length; i++) {
			final File mcuFirmwareFile = mcuFirmwareFiles[i];
			try {
				// The variant found in the file's revision text keys the inner map. A file whose
				// version cannot be read, or that is exactly 6.2, is left out.
				String mcuFwRevision = FirmwareUpdateZipFile.getMcuFwRevisionFromFileOldStyle(mcuFirmwareFile);
				Ref mcuTypeCode = new Ref(null);
				Ref mcuVersion = new Ref(null);
				Ref mcuVariant = new Ref(null);
				Hardware.getMcuVersionInfo(mcuFwRevision, mcuTypeCode, mcuVersion, mcuVariant);
				if (mcuVersion.get() != null && ((Double) mcuVersion.get()).doubleValue() != 6.2) {
					Double curVersion = (Double) mcuVersion.get();
					TypeVersionInfo curTypeVerInfo = new TypeVersionInfo(curVersion, mcuFirmwareFile);
					if (mcuFirmwareInfoMyHash.containsKey(mcuTypeCode.get())) {
						McuTypeVersionInfos mcuTypeVersionInfos = mcuFirmwareInfoMyHash.get(mcuTypeCode.get());
						if (mcuTypeVersionInfos.list.containsKey(mcuVariant.get())) {
							Double oldVersion = mcuTypeVersionInfos.list.get(mcuVariant.get()).version;
							if (curVersion > oldVersion) {
								mcuTypeVersionInfos.list.replace((String) mcuVariant.get(), curTypeVerInfo);
							}
						} else {
							mcuTypeVersionInfos.list.put((String) mcuVariant.get(), new TypeVersionInfo(curVersion, mcuFirmwareFile));
						}
					} else {
						McuTypeVersionInfos mcuTypeVersionInfos = new McuTypeVersionInfos();
						TypeVersionInfo typeVersionInfoMcu = new TypeVersionInfo(curVersion, mcuFirmwareFile);
						mcuTypeVersionInfos.list.put((String) mcuVariant.get(), typeVersionInfoMcu);
						mcuFirmwareInfoMyHash.put((Integer) mcuTypeCode.get(), mcuTypeVersionInfos);
					}
				}
			} catch (Exception e) {
				logger.writeSevere(mcuFirmwareFile.getAbsolutePath());
				e.printStackTrace();
			}
		}
	}

	public static void copyJarResourceFileWithExtension(String startWith, String ext, String tofd) {
		copyJarResourceFileWithExtensionAndPrependDir(null, startWith, null, ext, tofd);
	}

	public static void copyJarResourceFileWithExtensionAndExcludeStr(String startWith, String shouldNotContain, String ext, String tofd) {
		String prepend = null;
		copyJarResourceFileWithExtensionAndPrependDir(prepend, startWith, shouldNotContain, ext, tofd);
	}

	/**
	 * The folder name is both the prepend argument for copying and the name filter.
	 */
	public static void copyJarResourceFileInFolderWithExtension(String prepend, String ext, String tofd) {
		copyJarResourceFileWithExtensionAndPrependDir(prepend, prepend, null, ext, tofd);
	}

	/** Copies every jar entry whose name contains startWith, does not contain shouldNotContain and ends with ext to the directory tofd. */
	private static void copyJarResourceFileWithExtensionAndPrependDir(String prepend, String startWith, String shouldNotContain, String ext, String tofd) {
		logger.writeInfo("************destinationPath=" + tofd);
		try {
			int jstNoteBook = 7;
			// Scans the code source of this class as a zip archive and collects matching entry
			// names.
			CodeSource src = Workspace.class.getProtectionDomain().getCodeSource();
			ArrayList<String> allFiles = new ArrayList<>();
			URL sourceUrl = src.getLocation();
			try (ZipInputStream zip = new ZipInputStream(sourceUrl.openStream())) {
			if (zip != null) {
				ZipEntry e = zip.getNextEntry();
				String curFileName;
				while (e != null) {
					curFileName = e.getName();
					boolean passedFilter_startAt = true;
					// startWith is a substring test, not a prefix test, so "misc" matches any
					// entry whose path contains misc.
					if (startWith != null && !startWith.equals("")) {
						passedFilter_startAt = curFileName.contains(startWith);
					}
					boolean passedFilter_contain = false;
					if (shouldNotContain != null && !shouldNotContain.equals("")) {
						passedFilter_contain = curFileName.contains(shouldNotContain);
					}
					// With startWith misc, shouldNotContain newFeatures and ext .zip, misc/a.zip
					// passes and misc/newFeatures/b.zip does not. Only the part after the last
					// slash is kept.
					if ((passedFilter_startAt && !passedFilter_contain) && curFileName.endsWith(ext)) {
						int indexOf = curFileName.lastIndexOf("/");
						curFileName = curFileName.substring(indexOf + 1, curFileName.length());
						logger.writeInfo("name=" + curFileName);
						allFiles.add(curFileName);
					}
					e = zip.getNextEntry();
				}
				// The copies happen after the scan, each by its bare name with prepend passed
				// along.
				for (String curFn : allFiles) {
					LharFile.copyFileFromUrl(prepend, curFn, tofd, false);
				}
			}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Extracts the packed .mcu files into the firmware directory before listing it, so the listing
	 * includes both packed files and files already on disk.
	 */
	public static HashMap<Integer, McuTypeVersionInfos> getAvailableMcuFirmwareVersions() {
		HashMap<Integer, McuTypeVersionInfos> mcuFirmwareInfoMyHash = new HashMap<Integer, McuTypeVersionInfos>();
		copyJarResourceFileWithExtension("misc", ".mcu", getFirmwareDirectory());
		FilenameFilter fileFilter = LharGui.createFileNameFilter(new String[] { ".mcu" });
		String tdFn = getFirmwareDirectory();
		File td = new File(tdFn);
		File[] mcuFirmwareFiles = td.listFiles(fileFilter);
		populateMcuFirmwareList(mcuFirmwareInfoMyHash, mcuFirmwareFiles);
		return mcuFirmwareInfoMyHash;
	}

	/**
	 * Removes from the list any file whose name matches a zip in the new features directory.
	 * Matching uses file names only.
	 */
	private static void removeNewFeatureFilesFromList(ArrayList<File> originalFileList) {
		ArrayList<File> fileListToRemove = new ArrayList<File>();
		String pathlFileName = getFirmwareNewFeaturesDirectory();
		File path = new File(pathlFileName);
		FilenameFilter fileFilter = LharGui.createFileNameFilter(new String[] { ".zip" });
		File[] newFeatureFiles = path.listFiles(fileFilter);
		for (File file : originalFileList) {
			for (int i = 0; i < newFeatureFiles.length; i++) {
				final File newFeatureFile = newFeatureFiles[i];
				if (file.getName().equals(newFeatureFile.getName())) {
					fileListToRemove.add(file);
					break;
				}
			}
		}
		for (File fileToRemove : fileListToRemove) {
			originalFileList.remove(fileToRemove);
		}
	}

	/** @return per type code, per major revision, the newest node firmware available on disk. */
	public static HashMap<Integer, HashMap<Integer, TypeVersionInfo>> getAvailableNodeTypesAndFirmwareVersions(boolean onlyCheckNoneNewFeatureNodeFirmware) {

		HashMap<Integer, HashMap<Integer, TypeVersionInfo>> namesAndVersions = new HashMap<Integer, HashMap<Integer, TypeVersionInfo>>();

		// When isRunningFromEclipse is false, packed firmware is extracted first. In factory test
		// mode the firmware folder is cleared, regular zips are copied, and the new features
		// folder is rebuilt from scratch.
		boolean extractFilesOntoDisk = false;
		if (!Workspace.isRunningFromEclipse()) {
			extractFilesOntoDisk = true;
		}
		if (extractFilesOntoDisk) {
			if (workspace.isInFactoryTestMode) {
				LharDirectory.delete(getFirmwareDirectory());
			}
			getFirmwareDirectory();
			copyJarResourceFileWithExtensionAndExcludeStr("misc", "newFeatures", ".zip", getFirmwareDirectory());
			LharDirectory.delete(getFirmwareNewFeaturesDirectory());
			copyJarResourceFileInFolderWithExtension("newFeatures", ".zip", getFirmwareNewFeaturesDirectory());
		}
		FilenameFilter fileFilter = LharGui.createFileNameFilter(new String[] { ".zip" });
		File path = new File(getFirmwareDirectory());
		File[] firmwarePackages = path.listFiles(fileFilter);
		ArrayList<File> originalFileList = new ArrayList<File>();
		for (int i = 0; i < firmwarePackages.length; i++) {
			originalFileList.add(firmwarePackages[i]);
		}
		// With the flag set, new feature packages that were copied into the main folder are left
		// out of the result.
		if (onlyCheckNoneNewFeatureNodeFirmware) {
			removeNewFeatureFilesFromList(originalFileList);
		}
		populateNodeFirmwareList(namesAndVersions, originalFileList);
		return namesAndVersions;
	}

	/** Firmware versions known to need an urgent update. */
	private static boolean isDatedCode(int currentNodeTypeInNetwork, double currentNodeFwInNetworkDouble) {
		if (currentNodeTypeInNetwork == NodeType.DIFFUSER && currentNodeFwInNetworkDouble == 6.09) {
			return true;
		}
		if (currentNodeTypeInNetwork == NodeType.ONBOARDMASTER && (currentNodeFwInNetworkDouble == 3.01 || currentNodeFwInNetworkDouble == 3.02 || currentNodeFwInNetworkDouble == 3.03)) {
			return true;
		}
		return false;
	}

	/** With no files given, removes all new feature firmware from the firmware directory, otherwise copies the given new feature files into it.
	 * @return false if a file had to be copied. */
	public static boolean EnsureTesterFirmwareFilesAreCorrect(ArrayList<String> shouldUseTheseFiles) {
		boolean systemHasCorrectFirmFiles = true;
		FilenameFilter fileFilter = LharGui.createFileNameFilter(new String[] { ".zip" });
		String latestDir = getFirmwareDirectory();
		new File(latestDir).listFiles(fileFilter);
		String newFeaturesDirectory = getFirmwareNewFeaturesDirectory();
		// An empty list deletes from the firmware directory every zip whose name is also in the
		// new features folder; the files in the new features folder stay.
		if (shouldUseTheseFiles.size() == 0) {
			File newFeaturesDir = new File(newFeaturesDirectory);
			File[] firmwarePackages = newFeaturesDir.listFiles(fileFilter);
			for (int i = 0; i < firmwarePackages.length; i++) {
				final File firmwareFile = firmwarePackages[i];
				String destinationFullFileName = latestDir + LharSystemProperty.getSep() + firmwareFile.getName();
				File destinationFfn = new File(destinationFullFileName);
				if (destinationFfn.exists()) {
					destinationFfn.delete();
				}
			}
		} else {
			for (String packageName : shouldUseTheseFiles) {
				String sourceFullFileName = newFeaturesDirectory + LharSystemProperty.getSep() + packageName;
				try {
					String shortFileName = new File(sourceFullFileName).getName();
					String destinationFullFileName = latestDir + LharSystemProperty.getSep() + shortFileName;
					File destinationFfn = new File(destinationFullFileName);
					// Existing files are not overwritten. Each copy made turns the result to
					// false.
					if (!destinationFfn.exists()) {
						LharFile.copyFileToDirectory(sourceFullFileName, latestDir);
						systemHasCorrectFirmFiles = false;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return systemHasCorrectFirmFiles;
	}

	/** Compares the mcu and node firmware of the master controller with the firmware files available on disk.
	 * @return what should be upgraded; empty for snapshot projects. */
	public static ConnectionUpgradeInfo verifyFirmwareCallbacks(final MasterController mc, boolean onlyCheckNoneNewFeatureNodeFirmware) {
		final ConnectionUpgradeInfo connectionInfo;
		// The whole check runs under the lock, so a second caller waits while the first rebuilds
		// the firmware folders.
		synchronized (Workspace.LockVerifyFirmwareCallbacks) {
			connectionInfo = new ConnectionUpgradeInfo();
			if (!workspace.project.isSnapShot()) {
				final DeviceAddress deviceAddress = mc.getAddress();
				new NotRun() {
					void go() {
						// The mcu check is skipped for USB controllers and runs before the node
						// check.
						if (deviceAddress.connectionType != ConnectionType.USB) {
							int i = 5;
							HashMap<Integer, McuTypeVersionInfos> latestVersionsMcu = Workspace.getAvailableMcuFirmwareVersions();
							if (!latestVersionsMcu.isEmpty()) {
								Ref verCallBackStr = new Ref(null);
								String mcBootLoaderAndFrimVersion = Hardware.getMcuAndBootloaderVersionAsString(deviceAddress, verCallBackStr);
								Ref mcuTypeCode = new Ref(null);
								Ref mcuVersion = new Ref(null);
								Ref mcuVariant = new Ref(null);
								Hardware.getMcuVersionInfo(mcBootLoaderAndFrimVersion, mcuTypeCode, mcuVersion, mcuVariant);
								if (mcuVersion.get() != null && mcuVariant.get() != null && mcuTypeCode.get() != null) {
									McuTypeVersionInfos mcuTypeVersionInfos = latestVersionsMcu.get(mcuTypeCode.get());
									TypeVersionInfo mcuTypeVersionInfo = mcuTypeVersionInfos != null ? mcuTypeVersionInfos.list.get(mcuVariant.get()) : null;
									if (mcuTypeVersionInfo != null) {
										Double latestVersion = mcuTypeVersionInfo.version;
										double curMcuVersion = (Double) mcuVersion.get();
										// Urgent when type code 6 is below 6.06, or when the
										// version is 6.2. For example, type 6 at 6.05 is urgent
										// even if the newest file is also 6.05.
										boolean isUrgentlyInNeedOfUpdate = ((Integer) mcuTypeCode.get()).intValue() == 6 && curMcuVersion < 6.06
												|| curMcuVersion == 6.2;
										// A version below 1.0 gets no upgrade. Otherwise an
										// upgrade is set when the controller is behind the newest
										// file or urgent.
										if (curMcuVersion >= 1.0 && (curMcuVersion < latestVersion || isUrgentlyInNeedOfUpdate)) {
											connectionInfo.mcuInfo.upgradeMcu = true;
											connectionInfo.mcuInfo.isVersion6point20 = curMcuVersion == 6.2;
											connectionInfo.mcuInfo.isUrgentlyInNeedOfUpdate = isUrgentlyInNeedOfUpdate;
										}
									}
								} else {
									logger.writeWarning("Not able to read data from mcu.  See Hardware.getMcuVersionInfo");
								}
							} else {
								logger.writeWarning("Not able to find disk Mcu Firmware Files");
							}
						}
					}
				}.go();
				new NotRun() {
					void go() {
						HashMap<Integer, HashMap<Integer, TypeVersionInfo>> latestVersionsNode = Workspace.getAvailableNodeTypesAndFirmwareVersions(onlyCheckNoneNewFeatureNodeFirmware);
						int verstar = 5;
						if (!latestVersionsNode.isEmpty()) {
							for (Node curNode : (Vector<Node>) (Vector) mc.getAllNodes()) {
								if (curNode.getSerialNumber().equals("18090233")) {
									int hold = 5;
								}
								int curNodeTypeInNetwork = curNode.getTypeCode();
								Double curNodeFirmwareRevision = curNode.getFirmwareRevisionAsDouble();
								double curNodeVersionInNetwork = curNodeFirmwareRevision;
								int curNodeMajorVersion = (int) curNodeVersionInNetwork;
								boolean isLoopTypeMismatch = false;
								// Diffuser firmware that does not match the selected primary control loop type must be replaced
								if (curNodeTypeInNetwork == NodeType.DIFFUSER) {
									// Under VentilationCo2, a diffuser on 6.08 is looked up as
									// 40.0, compared with the newest 40.x file and flagged urgent.
									// Under ComfortTemperature, a 40.x diffuser is looked up as
									// 6.08.
									if (DiffuserNode.ixsVentilationCo2Enabled() && curNodeMajorVersion == 6) {
										curNodeVersionInNetwork = 40.0;
										isLoopTypeMismatch = true;
									} else if (DiffuserNode.ixsComfortTemperatureEnable() && curNodeMajorVersion == 40) {
										curNodeVersionInNetwork = 6.08;
										isLoopTypeMismatch = true;
									}
								}
								Integer curNodeRevisionInNeworkAsInt = (int) curNodeVersionInNetwork;
								HashMap<Integer, TypeVersionInfo> latestVersions = latestVersionsNode.get(curNodeTypeInNetwork);
								// Only a file with the same type and major revision counts;
								// otherwise the node gets nothing.
								if (latestVersions != null && latestVersions.containsKey(curNodeRevisionInNeworkAsInt)) {
									TypeVersionInfo nodeTypeVersionInfo = latestVersions.get(curNodeRevisionInNeworkAsInt);
									if (nodeTypeVersionInfo != null) {
										Double latestVersion = nodeTypeVersionInfo.version;
										// A node that reports 0.0 is skipped.
										if (latestVersion != null && curNodeVersionInNetwork != 0.0) {
											double currentNodeFwInNetworkAsDouble = curNodeVersionInNetwork;
											int latestDotAsInt = (int) (double) latestVersion;
											int currentNodeFwInNetworkAsInt = (int) currentNodeFwInNetworkAsDouble;
											// A non-urgent upgrade needs the same major and an
											// older minor version. Wall and onboard master nodes
											// also need more than 2.0, and diffusers more than
											// 5.0. For example, a diffuser on 6.08 with 6.10
											// available upgrades, while one on 4.50 with 4.60
											// available does not.
											boolean compareLatestfwWithCurrent7 = curNodeTypeInNetwork == NodeType.WALL && currentNodeFwInNetworkAsDouble > 2.0 && latestDotAsInt == currentNodeFwInNetworkAsInt && currentNodeFwInNetworkAsDouble < latestVersion.doubleValue();
											boolean compareLatestfwWithCurrent8 = curNodeTypeInNetwork == NodeType.ONBOARDMASTER && currentNodeFwInNetworkAsDouble > 2.0 && latestDotAsInt == currentNodeFwInNetworkAsInt && currentNodeFwInNetworkAsDouble < latestVersion.doubleValue();
											boolean compareLatestfwWithCurrent10 = curNodeTypeInNetwork == NodeType.DIFFUSER && currentNodeFwInNetworkAsDouble > 5.0 && latestDotAsInt == currentNodeFwInNetworkAsInt && currentNodeFwInNetworkAsDouble < latestVersion.doubleValue();
											boolean compareKnownfwWithCurrent =
													curNodeTypeInNetwork != NodeType.WALL && curNodeTypeInNetwork != NodeType.ONBOARDMASTER && curNodeTypeInNetwork != NodeType.DIFFUSER && latestDotAsInt == currentNodeFwInNetworkAsInt && currentNodeFwInNetworkAsDouble < latestVersion.doubleValue();
											boolean isUrgent = Workspace.isDatedCode(curNodeTypeInNetwork, currentNodeFwInNetworkAsDouble) || isLoopTypeMismatch;
											if (!isUrgent && !compareLatestfwWithCurrent7 && !compareLatestfwWithCurrent8 && !compareLatestfwWithCurrent10 && !compareKnownfwWithCurrent) {
												continue;
											}
											// One TypeInfo per type and major revision, built from
											// the first matching node. Later nodes only add
											// urgency and channels, so its version texts are the
											// first node's.
											if (!connectionInfo.typesChannelsToUpgrade.containsKey(curNodeTypeInNetwork)) {
												HashMap<Integer, TypeInfo> subHash = new HashMap<Integer, TypeInfo>();
												subHash.put(curNodeRevisionInNeworkAsInt, new TypeInfo(isUrgent, curNodeFirmwareRevision + "", latestVersion + ""));
												connectionInfo.typesChannelsToUpgrade.put(curNodeTypeInNetwork, subHash);
											} else if (!connectionInfo.typesChannelsToUpgrade.get(curNodeTypeInNetwork).containsKey(curNodeRevisionInNeworkAsInt)) {
												HashMap<Integer, TypeInfo> subHash = connectionInfo.typesChannelsToUpgrade.get(curNodeTypeInNetwork);
												if (!subHash.containsKey(curNodeRevisionInNeworkAsInt)) {
													subHash.put(curNodeRevisionInNeworkAsInt, new TypeInfo(isUrgent, curNodeFirmwareRevision + "", latestVersion + ""));
												}
											}
											if (isUrgent && !connectionInfo.typesChannelsToUpgrade.get(curNodeTypeInNetwork).get(curNodeRevisionInNeworkAsInt).isUrgentlyInNeedOfUpdate) {
												connectionInfo.typesChannelsToUpgrade.get(curNodeTypeInNetwork).get(curNodeRevisionInNeworkAsInt).isUrgentlyInNeedOfUpdate = true;
											}
											// Marks the node's channel. A channel number outside 0
											// to MAX_CHANNEL_COUNT minus 1 marks nothing.
											for (int channelIndex = 0; channelIndex < MasterController.MAX_CHANNEL_COUNT; channelIndex++) {
												if (channelIndex == curNode.getChannelNumber()) {
													connectionInfo.typesChannelsToUpgrade.get(curNodeTypeInNetwork).get(curNodeRevisionInNeworkAsInt).channelsToUpgrade[curNode.getChannelNumber()] = true;
												}
											}
										}
									}
								}
							}
						} else {
							logger.writeWarning("Not able to find disk Node Firmware Files");
						}
					}
				}.go();
			}
		}
		return connectionInfo;
	}

	/**
	 * In basic view, clears the default section's image, diffusers and zones, and every node group
	 * in the saved network.
	 */
	public void removeProjectSectionsNgHostDescriptorPositionsIfBasicView() {
		if (!isShowProjectViewEnabled) {
			Section sec = gextDefaultSection();
			if (sec != null && sec.diffusers != null) {
				sec.sextImageFileName("");
				sec.diffusers.clear();
				sec.zones.clear();
				sec.setSerializedZones(null);
				project.savedNetwork.removeAllNodeGroupsEverywhere();
			}
		}
	}

	/**
	 * Only for the default connect project, where the default section is the first one.
	 */
	private Section gextDefaultSection() {
		if (project != null && project.isDefaultConnectProject()) {
			if (project.sections.size() > 0) {
				return project.sections.get(0);
			}
		}
		return null;
	}

	public String gextTempUnit() {
		return SdoHelper.getMlmDataDescription().dataConversions.get(strTemperature).getEnableCase().unit;
	}

	/**
	 * Falls back to l/s when the loaded description has no Flow scaler.
	 */
	public String gextFlowUnit() {
		UnitScaler curFlowUnitScaler = SdoHelper.getMlmDataDescription().dataConversions.get(strFlow);
		String curUnit;
		if (curFlowUnitScaler != null) {
			curUnit = curFlowUnitScaler.getEnableCase().unit;
		} else {
			curUnit = "l/s";
		}
		return curUnit;
	}

	public double gextFlowUnitScale() {
		UnitScaler curFlowUnitScaler = SdoHelper.getMlmDataDescription().dataConversions.get(strFlow);
		double scale = 1;
		if (curFlowUnitScaler != null) {
			scale = curFlowUnitScaler.getEnableCase().scale;
		}
		return scale;
	}

	/**
	 * Resets the setting to liters per second before telling the user.
	 */
	private void fixSettingAndShowUnitNotSupportedMessage() {
		otherSettings.setFlowUnit(Other.FlowUnit.LitersPerSecond);
		sextShowMessageDialog("Your MlmDataDescription.xml file does not support this setting.  \n\rYou need a newer version.", "Not able change flow unit", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Uses the workspace's own Flow scaler, copying it from the loaded description the first time.
	 * New cases are merged in, the chosen case is enabled, and the description is updated and the
	 * workspace saved. A name with no matching case resets the setting to liters per second.
	 */
	public void sextFlowUnitScaler(Other.FlowUnit unit) {
		UnitScaler scaler = dataConversions.get(strFlow);
		if (scaler == null) {
			scaler = SdoHelper.getMlmDataDescription().dataConversions.get(strFlow);
			if (scaler != null) {
				dataConversions.add(scaler);
			} else {
				fixSettingAndShowUnitNotSupportedMessage();
			}
		}
		if (scaler != null) {
			scaler.addNewCasesIfAvailable(SdoHelper.getMlmDataDescription().dataConversions.get(strFlow));
			boolean isOk = scaler.setEnableCase(unit.name());
			if (!isOk) {
				fixSettingAndShowUnitNotSupportedMessage();
			} else {
				SdoHelper.getMlmDataDescription().dataConversions.apply(dataConversions);
				workspace.save(false);
			}
		}
	}

	/**
	 * For example, "bacDB_" and 1.9 give "bacDB_1.9".
	 */
	public static String getDbName() {
		return dbNamePrefix + dbVersion;
	}

	/** @return the section of the master controller, only while a section of the project is open. */
	public Section getMcSection(UUID uuid) {
		Section sec = null;
		if (project != null) {
			sec = project.getSectionFromMcUUID(uuid);
		}
		if (project != null && project.gextOpenSection() != null && sec != null) {
			return sec;
		}
		return null;
	}

	/** Handles master controller state changes on the event dispatch thread. */
	public void masterControllerUpdateEvent(final MasterControllerState changedState, final MasterControllerState newState, final Object data, final MasterController mc) {
		try {
			// invokeAndWait blocks the caller until the handler has run on the Swing event thread.
			// It throws an Error if called on that thread itself.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					try {
						// Activity changes are not logged.
						if (!changedState.activity) {
							String format = String.format("Changed: '%s'  New State: '%s'", changedState, newState.toString()); //$NON-NLS-1$
							logger.writeInfo(format);
						}
						Section mcSection = getMcSection(mc.uuid);
						String tabName = mc.getAddress().getFullAddress();
						String sectionName = "Unknown";
						String isOpenText = "Unknown";
						String isConnectingText = "Unknown";
						// Without an open section for this controller, the labels stay Unknown and
						// the tab name is the controller's address.
						if (mcSection != null) {
							tabName = mcSection.getFullName();
							sectionName = mcSection.getName();
							isOpenText = mcSection.isOpen() + "";
							isConnectingText = mcSection.isConnecting() + "";
						}
						// Only the first matching branch of this chain runs, so the order matters
						// when one change sets several flags.
						if (changedState.connecting) {
							if (newState.connecting) {
								sextWriteToOutputPanel(Messages.getString("Workspace.0") + " [" + tabName + "]"); //$NON-NLS-1$
								String format = String.format("Connecting-name:%s,isOpen:%s,isConnecting:%s", sectionName, isOpenText, isConnectingText); //$NON-NLS-1$
								loggerConDis.writeInfo(format);
							}
						} else if (changedState.connected) {
							if (newState.connected) {
								sextWriteToOutputPanel(Messages.getString("Workspace.3") + "[" + mc.getAddressString() + "]"); //$NON-NLS-1$
								String format = String.format("Connected-name:%s,isOpen:%s,isConnecting:%s", sectionName, isOpenText, isConnectingText); //$NON-NLS-1$
								loggerConDis.writeInfo(format);
							} else {
								// A disconnect re-arms sextFirmwareUpdationToBeDone and clears the
								// verify panel.
								isFirmwareUpdateDialogAlreadyShowing = false;
								String format = String.format("DisConnected-name:%s,isOpen:%s,isConnecting:%s", sectionName, isOpenText, isConnectingText); //$NON-NLS-1$
								loggerConDis.writeInfo(format);
								sextUpdateVerifyPanel(null);
								sextWriteToOutputPanel(Messages.getString("Workspace.184") + "[" + mc.getAddressString() + "]");
							}
						} else if (changedState.inactive && newState.inactive) {
							sextWriteToOutputPanel(Messages.getString("Workspace.187")); //$NON-NLS-1$
						} else if (changedState.initDone && newState.initDone) {
							if (project.gextOpenSection() != null) {
								sextWriteToOutputPanel(Messages.getString("Workspace.188") + " [" + project.gextOpenSection().getFullName() + "]"); //$NON-NLS-1$//$NON-NLS-2$
							}
							sextWriteToOutputPanel(Messages.getString("Workspace.191")); //$NON-NLS-1$
							if (project.gextOpenSection() != null) {
								if (project.gextOpenSection().masterControllerAddress.connectionType == ConnectionType.USB && !isAutoSyncEnabled) {
									sextWriteToOutputPanel(Messages.getString("Workspace.192"));
								}
							}
							// On init done, auto sync starts when it is enabled or a firmware
							// wizard is running. For a USB section with auto sync off, it is
							// switched on instead.
							if (workspace.isAutoSyncEnabled || workspace.busyWithFirmwareWizard) {
								if (isAutoSyncEnableOverride) {
									workspace.liveNetwork.startAutoSync(workspace.isBasicSyncEnabled);
								}
							} else {
								if (gextCurrentOpenSection().masterControllerAddress.connectionType == ConnectionType.USB) {
									sextAutoSyncEnabled(true);
								}
							}
						} else if (changedState.syncing && newState.syncing) {
							if (workspace.isBasicSyncEnabled) {
								String syncingMsg = Messages.getString("Workspace.193") + " " + mc.getNodesCountString();
								sextWriteToOutputPanel(syncingMsg); //$NON-NLS-1$ //$NON-NLS-2$
							} else {
								String syncingMsg = Messages.getString("Workspace.195") + " " + mc.getNodesCountString();
								sextWriteToOutputPanel(syncingMsg); //$NON-NLS-1$ //$NON-NLS-2$
							}
						} else if (changedState.syncing && !newState.syncing) {
							if (newState.synched) {
								sextWriteToOutputPanel(Messages.getString("Workspace.197")); //$NON-NLS-1$
								workspace.auditLogger.log("SYNC DONE ", true); //$NON-NLS-1$
							} else {
								sextWriteToOutputPanel(Messages.getString("Workspace.198")); //$NON-NLS-1$
								workspace.auditLogger.log("SYNC DONE BUT FAILED ", true); //$NON-NLS-1$
							}
						} else if (changedState.saving && newState.saving) {
							String strSaving = Messages.getString("Workspace.199");
							sextWriteToOutputPanel(strSaving); //$NON-NLS-1$
						} else if (changedState.saving && !newState.saving) {
							if (newState.saved) {
								String strSavedDone = Messages.getString("Workspace.200");
								sextWriteToOutputPanel(strSavedDone); //$NON-NLS-1$
							} else {
								String strTheSaveFailed = Messages.getString("Workspace.201"); //$NON-NLS-1$
								sextWriteToOutputPanel(strTheSaveFailed);
								workspace.auditLogger.log("SAVE DONE BUT FAILED ", true); //$NON-NLS-1$
							}
						} else if (changedState.routingTableReceived) {
							if (newState.routingTableReceived) {
								sextWriteToOutputPanel(Messages.getString("Workspace.202")); //$NON-NLS-1$
							}
						} else if (changedState.resetDetected) {
							// For this state, data carries the reset count as an Integer.
							int nrOfDetectedNodeResets = (Integer) data;
							String strTmp = String.format(Messages.getString("Workspace.203") + " %s", nrOfDetectedNodeResets);
							workspace.auditLogger.log("\r\n" + strTmp, true); //$NON-NLS-1$
							sextWriteToOutputPanel(strTmp); //$NON-NLS-1$
						} else if (changedState.activity) {
							sextActivity();
						} else if (changedState.connectionDropped) {
							// handled when the master controller is disposed
						} else if (changedState.disposing) {
							// Deferred work runs here. The controller leaves the live network, the
							// open section is marked closed, and a queued next section is opened.
							// A dropped connection gets a delay and a message. Then any pending
							// section removal, view switch and project clearing run.
							if (newState.disposing) {
								String format = String.format("Disposing-name:%s,isConnecting:%s", sectionName, isConnectingText); //$NON-NLS-1$
								loggerConDis.writeInfo(format);
								sextWriteToOutputPanel(Messages.getString("Workspace.1") + " [" + tabName + "]"); //$NON-NLS-1$//$NON-NLS-2$
								isInEditMode = false;
								liveNetwork.removeMasterController(mc.uuid, true);
								if (project != null) {
									project.sextOpenSection(project.gextOpenSection(), false);
									sextRedrawOpenSection();
								}
								if (project != null && project.gextNextOpenSection() != null) {
									Section sec = project.gextNextOpenSection();
									sec.isNextOpenSection = project.gextNextOpenSection().isNextOpenSection;
									if (sec.isNextOpenSection == Section.NextSection.IsNextAndMustConnect) {
										openSection(true, sec);
									} else if (sec.isNextOpenSection == Section.NextSection.IsNext) {
										openSection(false, sec);
									}
									// Cleared after use, so a later dispose does not reopen the
									// same section.
									project.gextNextOpenSection().isNextOpenSection = Section.NextSection.NotNext;
								} else {
									// A connection dropped while the section was still connecting
									// starts the delay timer and ends the connecting state.
									if (mc.state.connectionDropped && mcSection != null && mcSection.isConnecting()) {
										timerDoDelayedOpenSectionConnect.start();
										mcSection.sextConnecting(false);
										String mstpHint = "";
										if (mc.getAddress().connectionType == ConnectionType.MSTP) {
											mstpHint = "Ensure Device Manager has \"WinUSB Devices/MCU2\"";
										}
										String strConnectionDropped = String.format("%s [%s]. %s %s", Messages.getString("Workspace.209"), mc.getAddressString(), Messages.getString("Workspace.211"), mstpHint); //$NON-NLS-1$
										sextWriteToOutputPanel(strConnectionDropped); //$NON-NLS-1$
									}
								}
								if (mcSection != null && mcSection.mustBeRemovedOnMcDispose) {
									doSectionRemove(mcSection);
									sextDrawProject(project);
								}
								if (project.mustDoViewSwitch) {
									project.mustDoViewSwitch = false;
									boolean newProjectViewSelected = project.viewToSwitchTo == View.Project;
									doShowProjectViewEnableOrDisable(newProjectViewSelected);
								}
								// Runs last, because the steps above still use project.
								if (project.mustBeSetToNullOnMcDispose) {
									project = null;
								}
							}
						} else if (changedState.errorDetected) {
						}
					} catch (Exception e) {
						logger.writeSevere("Workspace update problem", e); //$NON-NLS-1$
					}
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/** @return the zone id from the live master controller, else from the saved one, else -1. */
	public int getLiveZoneForDiffuserNode(UniqueNode hnd) {
		MasterController mc = gextCurrentLiveOpenMasterController();
		if (mc != null) {
			Zone zone = mc.getZoneFromNode(hnd);
			if (zone != null) {
				return zone.getZoneId();
			}
		}
		mc = gextCurrentSavedOpenMasterController();
		if (mc != null) {
			Zone zone = mc.getZoneFromNode(hnd);
			if (zone != null) {
				return zone.getZoneId();
			}
		}
		return -1;
	}

	/** @return the saved zone id of the node, or -1 if not found. */
	public int getSavedZoneForNodeGroupHostNode(UniqueNode nodegroupHostNode) {
		int zoneId = -1;
		MasterController mc = gextCurrentSavedOpenMasterController();
		if (mc != null) {
			Zone zone = mc.getZoneFromNode(nodegroupHostNode);
			if (zone != null) {
				zoneId = zone.getZoneId();
			}
		}
		return zoneId;
	}

	/**
	 * Prefers the live controller. If a live one exists but has no zone for the node, null is
	 * returned without trying the saved one.
	 */
	public Zone getLiveZoneIfAvailableOtherwiseGetOfflineZoneForNode(UniqueNode hnd) {
		MasterController mc = gextCurrentLiveOpenMasterController();
		if (mc != null) {
			return mc.getZoneFromNode(hnd);
		}
		mc = gextCurrentSavedOpenMasterController();
		if (mc != null) {
			return mc.getZoneFromNode(hnd);
		}
		return null;
	}

	public boolean containingZoneHasDiffuserWithFlowEnabled(UniqueNode d) {
		Zone zone = getLiveZoneIfAvailableOtherwiseGetOfflineZoneForNode(d);
		if (zone != null) {
			return zone.containsDiffuserWithEnabledFlow();
		}
		return false;
	}

	public boolean isShowPopupOnSevere() {
		return false;
	}

	public void setShowPopupOnSevere(boolean isShowPopupOnSevere) {
		this.isShowPopupOnSevere = isShowPopupOnSevere;
	}

	public boolean isSendUsageInfo() {
		return isSendUsageInfo;
	}

	public void setSendUsageInfo(boolean isSendUsageInfo) {
		this.isSendUsageInfo = isSendUsageInfo;
	}

	public boolean isShowPdoPressureEnabled() {
		return isShowPdoPressureEnabled;
	}

	public void setShowPdoPressureEnabled(boolean isShowPdoPressureEnabled) {
		this.isShowPdoPressureEnabled = isShowPdoPressureEnabled;
	}

	/**
	 * Joined directly, because gextMlmInstallDirectoryPath ends with a separator in both of its
	 * branches.
	 */
	public static String gextMlmExeFullFileName() {
		return gextMlmInstallDirectoryPath() + "mlm.exe";
	}

	public static String gextMlmIniFullFileName() {
		return gextMlmInstallDirectoryPath() + "mlm.ini";
	}

	public static void restartApplication(String... arguments) {
		restartApplication(false, arguments);
	}

	/**
	 * Builds a command of the quoted exe path, then the arguments. One argument -x gives
	 * "...mlm.exe" -x with a trailing space. The single-instance socket is closed and cleared
	 * before the new process starts, then this JVM exits with 0. On failure the error is printed
	 * and the application keeps running.
	 */
	public static void restartApplication(boolean save, String... arguments) {
		String architecture = System.getProperty("os.arch"); //$NON-NLS-1$
		String jreVersion = System.getProperty("java.version"); //$NON-NLS-1$
		String msg = "Application Restart " + release.getVersion() + " " + architecture + " jre" + jreVersion + " RAM" + getMaxRam(); //$NON-NLS-1$
		logger.writeWarningWithoutFnName(msg, null);
		try {
			logger.writeWarning();
			if (save) {
				workspace.save(true);
			}
			String exeFullFileName = gextMlmExeFullFileName();
			String cmdString = "\"" + exeFullFileName + "\"";
			for (int i = 0; i < arguments.length; i++) {
				if (i == 0) {
					cmdString += " ";
				}
				cmdString += arguments[i];
				if (i == arguments.length - 1) {
					cmdString += " ";
				}
			}
			// Only done when save is requested.
			LharSingleInstance.socket.close();
			LharSingleInstance.socket = null;
			Runtime.getRuntime().exec(cmdString);
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sextZoomToNode(String hdText, int typeCode, int curShowHint) {
		WorkspaceUpdateEventFocusChange we = new WorkspaceUpdateEventFocusChange(null);
		we.subAction = WorkspaceUpdateEventFocusChange.SubAction.ZoomToNode;
		we.viewToShow = curShowHint;
		we.diffuserSerial = hdText;
		we.typeCode = typeCode;
		WorkspaceAction wa = new WorkspaceAction();
		wa.FOCUS_CHANGE = true;
		workspace.fireWorkspaceUpdateEvent(wa, we);
	}

	/**
	 * Maximum heap with 1,000,000 bytes per unit. For example, 2,147,483,648 bytes gives 2147.
	 */
	public static long getMaxRam() {
		return Runtime.getRuntime().maxMemory() / 1000000;
	}

	public int getPingRetry() {
		return pingRetry;
	}

	public void setPingRetry(int pingRetry) {
		this.pingRetry = pingRetry;
	}

	public int getPingTimeOut() {
		return pingTimeOut;
	}

	public void setPingTimeOut(int pingTimeOut) {
		this.pingTimeOut = pingTimeOut;
	}

	public int getPingIntervalMs() {
		return pingIntervalMs;
	}

	public void setPingIntervalMs(int pingIntervalMs) {
		this.pingIntervalMs = pingIntervalMs;
	}

	public int getPingPacketSize() {
		return pingPacketSize;
	}

	public void setPingPacketSize(int pingPacketSize) {
		this.pingPacketSize = pingPacketSize;
	}

	public boolean isInFactoryTestMode() {
		return isInFactoryTestMode;
	}

	public boolean isForceTestNodeSubTypeToVcd150() {
		return forceTestNodeSubTypeToVcd150;
	}

	public void setForceTestNodeSubTypeToVcd150(boolean forceTestNodeSubTypeToVcd150) {
		this.forceTestNodeSubTypeToVcd150 = forceTestNodeSubTypeToVcd150;
	}

	public void setInFactoryTestMode(boolean isInFactoryTestMode) {
		this.isInFactoryTestMode = isInFactoryTestMode;
	}

	public boolean isInLhaTestMode() {
		return isInLhaTestMode;
	}

	public void setInLhaTestMode(boolean isInLhaTestMode) {
		this.isInLhaTestMode = isInLhaTestMode;
	}

	/** Loads the tests once; they are only reloaded after a change when running from the IDE. */
	public static AllTests getAllTests() {
		// A cached, unchanged set is returned. A changed set is still returned from cache unless
		// the writeDebugToConsole property is set. Otherwise the tests are reloaded from the
		// settings directory.
		if (allTests != null) {
			if (!allTestsChanged) {
				return allTests;
			} else {
				if (!isRunningFromEclipse()) {
					return allTests;
				}
			}
		}
		allTestsChanged = false;
		AllTests allTestsTmp = AllTests.load1(Program.getSettingsDirectory());
		// In the test modes, the SDOs to sync are set to those the test library uses.
		if (workspace.isInFactoryTestMode || workspace.isInLhaTestMode) {
			Node.syncSdos = allTestsTmp.library.getAllUsedSdos();
		}
		allTests = allTestsTmp;
		return allTests;
	}

	public static void setAllTests(AllTests alltests) {
		Workspace.allTests = alltests;
		if (workspace.isInFactoryTestMode || workspace.isInLhaTestMode) {
			Node.syncSdos = allTests.library.getAllUsedSdos();
		}
	}

	/**
	 * An empty workspace list accepts every descriptor. Otherwise a descriptor is accepted when
	 * its own list is empty or it shares a type with the workspace list.
	 */
	private static boolean isAtleastOneOfDiffuserTypeSupported(TestDescriptor testDesriptor) {
		if (workspace.supportedDiffuserTypes.size() == 0) {
			return true;
		}
		for (Integer supporedType : workspace.supportedDiffuserTypes) {
			if (testDesriptor.supportedDiffuserTypes.contains(supporedType) || testDesriptor.supportedDiffuserTypes.size() == 0) {
				return true;
			}
		}
		return false;
	}

	/** @return the test descriptors that apply to one of the given node types. */
	public static ArrayList<TestDescriptor> getAllApplicableTestDescriptors(NodeType.NodeTypes... nodeTypeArray) {
		ArrayList<TestDescriptor> testDesriptors = new ArrayList<>();
		for (TestDescriptor testDesriptor : getAllTests().testDescriptors.list) {
			for (int i = 0; i < nodeTypeArray.length; i++) {
				NodeType.NodeTypes nodeType = nodeTypeArray[i];
				int expectedNodeType = NodeType.getTypeCodeNumber(nodeType);
				if (testDesriptor.nodeType.intValue() == expectedNodeType) {
					// In isInLhaTestMode, and for node types other than Diffuser and PCD, only
					// descriptors without diffuser type limits are taken. Diffuser and PCD
					// descriptors otherwise go through the supported type filter.
					if (workspace.isInLhaTestMode || (nodeType != NodeType.NodeTypes.Diffuser && nodeType != NodeType.NodeTypes.PCD)) {
						if (testDesriptor.supportedDiffuserTypes.size() == 0) {
							testDesriptors.add(testDesriptor);
						}
					} else if (isAtleastOneOfDiffuserTypeSupported(testDesriptor)) {
						testDesriptors.add(testDesriptor);
					}
				}
			}
		}
		return testDesriptors;
	}

	@Override
	public Workspace clone() {
		try {
			return LharXmlSerializer.cloneUsingMemory(Workspace.class, this);
		} catch (JAXBException | IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** True when the system property writeDebugToConsole is set. */
	public static boolean isRunningFromEclipse() {
		if (System.getProperty("writeDebugToConsole") != null) {
			return true;
		}
		return false;
	}

	public int getFlowControlUpdateRate() {
		return flowControlUpdateRate;
	}

	public void setFlowControlUpdateRate(int flowControlUpdateRate) {
		this.flowControlUpdateRate = flowControlUpdateRate;
	}

	public void openHelpForContext(String helpContext) {
		throw new UnsupportedOperationException();
	}

	public boolean isMlm12Mode() {
		return mlm12Mode;
	}

	public void setMlm12Mode(boolean mlm12Mode) {
		this.mlm12Mode = mlm12Mode;
	}

	/** @return the directory of the running jar, or the default install directory under Program Files. */
	public static String gextMlmInstallDirectoryPath() {
		try {
			CodeSource codeSource = Workspace.class.getProtectionDomain().getCodeSource();
			if (codeSource != null) {
				File pathToMlmJar = new File(codeSource.getLocation().toURI());
				// A class folder is not a file, so it falls through to the default path.
				if (pathToMlmJar.isFile()) {
					return pathToMlmJar.getParentFile().getAbsolutePath() + File.separator;
				}
			}
		} catch (Exception e) {
			logger.writeWarning("Could not get install directory from jar location: " + e.getMessage());
		}
		String programFilesPath = System.getenv("ProgramFiles");
		return programFilesPath + "\\Northwind Climate\\MLM Tool 9\\";
	}

	public static String gextZipedResetCommsLogFileDirectory() {
		String directory = Program.gextZipedLogFileDirectory() + LharSystemProperty.getSep() + resetCommsDirectory;
		File dir = new File(directory);
		if (!dir.exists()) {
			dir.mkdir();
		}
		return directory;
	}

	/** Opens an extra TCP connection to a UDP connected master controller for the comms log. */
	public boolean doTcpConnectIfUdpConnectionActive(MessageEventListener messageEventListener) {
		MasterController mc = workspace.gextCurrentLiveOpenMasterController();
		if (mc != null) {
			// Opens the link only for a live UDP controller with no link yet. With advanced
			// docking off, the reset or comms tab must be selected. With it on, auto connect for
			// the comms log must be enabled.
			if (workspace.isAdvancedDockingEnable == false || workspace.isAutoConnectTcpCommsLogOnUdpEnable == true) {
				if (workspace.isAdvancedDockingEnable == true || workspace.resetPanelTabIsSelected == true || workspace.commsPanelTabIsSelected == true) {
					if (mc.getAddress().connectionType == ConnectionType.UDP) {
						if (workspace.connectedTcpForUdp == false) {
							logger.writeInfo();
							workspace.connectedTcpForUdp = true;
							DeviceAddress address = mc.getAddress().clone();
							address.connectionType = ConnectionType.TCP;
							workspace.connection = new Ref<GenericCommsConnection>(null);
							tcpAsciiBacsMessageRxWorker = MasterController.createTcpAsciiBacsMessageRxWorker(address, workspace.connection);
							try {
								tcpAsciiBacsMessageRxWorker.addMessageListener(messageEventListener);
								tcpAsciiBacsMessageRxWorker.start();
								workspace.connection.get().connect();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Does anything only when the flag is set: it disconnects, stops the worker, then removes the
	 * listener.
	 */
	public boolean doTcpDisconnectIfUdpConnectionActive(MessageEventListener messageEventListener) {
		if (workspace.connectedTcpForUdp == true) {
			logger.writeInfo();
			connectedTcpForUdp = false;
			connection.get().disconnect();
			tcpAsciiBacsMessageRxWorker.stop();
			tcpAsciiBacsMessageRxWorker.removeMessageListener(messageEventListener);
			return true;
		}
		return false;
	}

	public boolean isOneAsLogMin() {
		return oneAsLogMin;
	}

	public void setOneAsLogMin(boolean oneAsLogMin) {
		this.oneAsLogMin = oneAsLogMin;
	}

	@Override
	public DiffuserNode.DiffuserPrimaryControlLoopType getDiffuserPrimaryControlLoopType() {
		return diffuserPrimaryControlLoopType;
	}

	/**
	 * The project's properties when a project is open, otherwise this workspace's own settings.
	 */
	public static PrimaryControlOptions getPrimaryControlOptions() {
		if (workspace.project != null) {
			return workspace.project.properties;
		} else {
			return workspace;
		}
	}

	/**
	 * Sets the static loop type and options for all diffusers. For VentilationCo2, the Co2
	 * diffuser package is copied into the firmware folder. Any other type removes the new feature
	 * packages from it.
	 */
	public static void sextDiffusersDiffuserPrimaryControlLoopType(DiffuserNode.DiffuserPrimaryControlLoopType curDiffuserPrimaryControlLoopType) {
		DiffuserNode.diffuserPrimaryControlLoopType = curDiffuserPrimaryControlLoopType;
		DiffuserNode.primaryControlOptions = getPrimaryControlOptions();
		ArrayList<String> shouldUseTheseFiles = new ArrayList<String>();
		switch (curDiffuserPrimaryControlLoopType) {
			case VentilationCo2:
			shouldUseTheseFiles.add("Co2Diffuser_load_V_40.00.zip");
			break;
			default:
			break;
		}
		EnsureTesterFirmwareFilesAreCorrect(shouldUseTheseFiles);
		int z = 5;
	}

	@Override
	public void setDiffuserPrimaryControlLoopType(DiffuserNode.DiffuserPrimaryControlLoopType diffuserPrimaryControlLoopType) {
		this.diffuserPrimaryControlLoopType = diffuserPrimaryControlLoopType;
	}

	public boolean isEltaLegacyVelocityFlowCalc() {
		return ltaLegacyVelocityFlowCalc;
	}

	public void setEltaLegacyVelocityFlowCalc(boolean ltaLegacyVelocityFlowCalc) {
		this.ltaLegacyVelocityFlowCalc = ltaLegacyVelocityFlowCalc;
	}

	/**
	 * Returns the static DiffuserNode value, which may differ from this workspace's own field
	 * while a project is open.
	 */
	public DiffuserNode.DiffuserPrimaryControlLoopType getDiffuserPrimaryControlLoopTypeProject() {
		return DiffuserNode.diffuserPrimaryControlLoopType;
	}

	/**
	 * Each comfort option counts only while the loop type is ComfortTemperature.
	 */
	public boolean ixsOccupancyEnabled() {
		return ixsComfortTemperatureEnable() && comfortTemperatureOccupancy;
	}

	public boolean ixsFlowEnabled() {
		return ixsComfortTemperatureEnable() && comfortTemperatureFlow;
	}

	public boolean ixsApEnabled() {
		return ixsComfortTemperatureEnable() && comfortTemperatureAp;
	}

	public boolean ixsComfortTemperatureEnable() {
		return diffuserPrimaryControlLoopType == DiffuserNode.DiffuserPrimaryControlLoopType.ComfortTemperature;
	}

	public boolean ixsVentilationAirFlowEnabled() {
		return diffuserPrimaryControlLoopType == DiffuserNode.DiffuserPrimaryControlLoopType.VentilationAirFlow;
	}

	public boolean ixsVentilationCo2Enabled() {
		return diffuserPrimaryControlLoopType == DiffuserNode.DiffuserPrimaryControlLoopType.VentilationCo2;
	}

	@Override
	public boolean isComfortTemperatureOccupancy() {
		return comfortTemperatureOccupancy;
	}

	@Override
	public boolean isComfortTemperatureFlow() {
		return comfortTemperatureFlow;
	}

	@Override
	public boolean isComfortTemperatureAp() {
		return comfortTemperatureAp;
	}

	@Override
	public boolean isComfortTemperatureDualDiffuser() {
		return comfortTemperatureDualDiffuser;
	}

	@Override
	public void setComfortTemperatureDualDiffuser(boolean comfortTemperatureDualDiffuser) {
		this.comfortTemperatureDualDiffuser = comfortTemperatureDualDiffuser;
	}

	@Override
	public void setComfortTemperatureOccupancy(boolean comfortTemperatureOccupancy) {
		this.comfortTemperatureOccupancy = comfortTemperatureOccupancy;
	}

	@Override
	public void setComfortTemperatureFlow(boolean comfortTemperatureFlow) {
		this.comfortTemperatureFlow = comfortTemperatureFlow;
	}

	@Override
	public void setComfortTemperatureAp(boolean comfortTemperatureAp) {
		this.comfortTemperatureAp = comfortTemperatureAp;
	}

	/**
	 * Copies the loop type and three comfort options (not the dual diffuser one) and updates the
	 * static diffuser state. VentilationAirFlow also turns on isShowPdoPressureEnabled.
	 */
	public void applyAll(PrimaryControlOptions poptNew) {
		diffuserPrimaryControlLoopType = poptNew.getDiffuserPrimaryControlLoopType();
		sextDiffusersDiffuserPrimaryControlLoopType(diffuserPrimaryControlLoopType);
		comfortTemperatureOccupancy = poptNew.isComfortTemperatureOccupancy();
		comfortTemperatureFlow = poptNew.isComfortTemperatureFlow();
		comfortTemperatureAp = poptNew.isComfortTemperatureAp();
		if (poptNew.getDiffuserPrimaryControlLoopType() == DiffuserNode.DiffuserPrimaryControlLoopType.VentilationAirFlow) {
			workspace.isShowPdoPressureEnabled = true;
		}
	}

	/**
	 * Sets only the loop type, on the static instance and in DiffuserNode, with the same pressure
	 * display rule as applyAll.
	 */
	public void applyOnlyPrimaryControlLoopType(DiffuserNode.DiffuserPrimaryControlLoopType dppLt) {
		workspace.setDiffuserPrimaryControlLoopType(dppLt);
		sextDiffusersDiffuserPrimaryControlLoopType(dppLt);
		if (dppLt == DiffuserNode.DiffuserPrimaryControlLoopType.VentilationAirFlow) {
			workspace.isShowPdoPressureEnabled = true;
		}
	}

	public boolean ixsDiffSetupEnabled() {
		return isDiffSetupEnabled;
	}

	public void sextDiffSetupEnabled(boolean isDiffSetupEnabled) {
		this.isDiffSetupEnabled = isDiffSetupEnabled;
	}

	public File getExtraBatchLogFileLocation() {
		return extraBatchLogFileLocation;
	}

	public void setExtraBatchLogFileLocation(File extraBatchLogFileLocation) {
		this.extraBatchLogFileLocation = extraBatchLogFileLocation;
	}

	/** @return the settings file on disk when custom configurations are in use, otherwise the packed one (a disk copy is backed up and deleted). */
	public static File getXlsTestSettingsFile() {
		File file = new File(getDiskTestSettingsXlsFullFileName());
		// With custom configurations in use, a missing disk copy is made from the packed file and
		// then used.
		if (workspace.isCustomConfigurationsInUse()) {
			if (!file.exists()) {
				LharFile.copyFileFromUrl(testXlsFileName, Program.getSettingsDirectory());
				return new File(getDiskTestSettingsXlsFullFileName());
			} else {
				return file;
			}

		} else {
			// Turning custom configurations off moves a disk copy to the backup folder, so the
			// next time they are on, the file starts again from the packed one.
			if (file.exists()) {
				LharFile.backupFileIntoBackupFolder(getDiskTestSettingsXlsFullFileName());
				file.delete();
			}
			return ResourceManager.getFile(testXlsFileName);
		}
	}

	/** @return the type setup file on disk when custom configurations are in use, otherwise the packed one (a disk copy is backed up and deleted). */
	public static File getJsonTestSettingsFile() {
		File file = new File(getDiskTypeSetupFileName());
		if (workspace.isCustomConfigurationsInUse()) {
			if (!file.exists()) {
				LharFile.copyFileFromUrl(typeSetupFileName, Program.getSettingsDirectory());
				return new File(getDiskTypeSetupFileName());
			} else {
				return file;
			}

		} else {
			if (file.exists()) {
				LharFile.backupFileIntoBackupFolder(getDiskTypeSetupFileName());
				file.delete();
			}
			return ResourceManager.getFile(typeSetupFileName);
		}
	}

	/**
	 * Factory test mode opens the tester help and then goes on. VentilationAirFlow opens its own
	 * help and returns. Otherwise the general help opens, so in test mode two pages can open.
	 */
	public void openHelp() {
		if (isInFactoryTestMode) {
			String locationTst = gextMlmInstallDirectoryPath() + "\\HtmlHelp\\Tester\\TestDesignerHelp.html";
			File fileTesterTst = new File(locationTst);
			try {
				URI uri = fileTesterTst.toURI();
				Desktop.getDesktop().browse(uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (DiffuserNode.ixsVentilationAirFlowEnabled()) {
			String locationflexi = gextMlmInstallDirectoryPath() + "\\Grada_HelpFiles\\html\\index.html";
			File fileFlexi = new File(locationflexi);
			try {
				Desktop.getDesktop().browse(fileFlexi.toURI());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		String location = gextMlmInstallDirectoryPath() + "\\HtmlHelp\\MlmTool\\MlmTool.html";
		File file = new File(location);
		try {
			URI uri = file.toURI();
			Desktop.getDesktop().browse(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True for a connecting section that is not ethernet; pinging is paused while one exists.
	 */
	private boolean isUsbOrMstpConnectionActive() {
		Section sec = gextCurrentConnectingSection();
		if (sec != null) {
			if (!sec.isEthernetConnection()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every condition must hold: a project that is open and not a snapshot, the thread running, no
	 * temporary pause, network problem ping on, no firmware wizard, project view shown, and no
	 * non-ethernet section connecting.
	 */
	private boolean pingIsEnabled() {
		boolean isNotSnapshot = false;
		if (project != null) {
			isNotSnapshot = !project.isSnapShot();
		}
		return project != null && pingThreadIsRunning && !pingTemporarilyDisabled && workspace.isNetworkProblemPingEnabled
				&& isNotSnapshot && !busyWithFirmwareWizard && isShowProjectViewEnabled
				&& !isUsbOrMstpConnectionActive();
	}

	/**
	 * Pauses ping evaluation; a task scheduled through LharRun clears the flag after the given
	 * delay.
	 */
	public void setIgnorePingResultsFor10Seconds() {
		workspace.pingTemporarilyDisabled = true;
		Runnable code = new Runnable() {
			@Override
			public void run() {
				workspace.pingTemporarilyDisabled = false;
			}
		};
		LharRun.setTimeout(code, 10);
	}

	/** Pings the addresses of all ethernet sections about once a second and updates their network problem state. */
	public void startPingThread() {
		pingThreadIsRunning = true;
		Runnable runnable = new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				while (pingThreadIsRunning) {
					try {
					// A fail count reset waits until a project is open and no firmware wizard is
					// running. It then zeroes each failing section's count, marks it reachable and
					// fires its update.
					if (resetPingFailCount) {
						if (!busyWithFirmwareWizard) {
							if (project != null) {
								resetPingFailCount = false;
								for (Section sec : project.getAllSections()) {
									if (sec.pingFailCount > 0) {
										sec.pingFailCount = 0;
										sec.lastPingSuccessful = true;
										sec.fireSectionUpdateEvent(sec, true);
									}
								}
							}
						}
					}
					if (pingIsEnabled()) {
						// An address shared by several sections is pinged once, because of the
						// contains check on PingData.
						ArrayList<Section> sections = project.getAllConnectableSections();
						ArrayList<PingData> ipsToPing = new ArrayList<>();
						for (Section sec : sections) {
							if (sec.isEthernetConnection()) {
								PingData data = new PingData(sec.masterControllerAddress.address);
								if (!ipsToPing.contains(data)) {
									ipsToPing.add(data);
								}
							}
						}
						// The interval setting is clamped into 10 to 2000 ms and written back. For
						// example, 5 becomes 10 and 3000 becomes 2000.
						int interval = Workspace.this.otherSettings.getNetworkDiagnosticsPingIntervalMs();
						if (interval < 10) {
							Workspace.this.otherSettings.setNetworkDiagnosticsPingIntervalMs(10);
						} else if (interval > 2000) {
							Workspace.this.otherSettings.setNetworkDiagnosticsPingIntervalMs(2000);
						}
						LharNetwork.fpingMultiple(ipsToPing, 1, Workspace.this.otherSettings.getNetworkDiagnosticsPingIntervalMs(), 32, 1000);
						for (PingData data : ipsToPing) {
							for (Section sec : sections) {
								if (sec.isEthernetConnection()) {
									// pinging may have been disabled while the ping was running
									if (pingIsEnabled()) {
										if (data.ip.equals(sec.masterControllerAddress.address)) {
											// Only changes are acted on. A change from success to
											// failure adds one to the fail count and fires a
											// section event, while repeated failures add nothing.
											if (sec.lastPingSuccessful != data.pingWasSuccessful) {
												if (!data.pingWasSuccessful) {
													sec.pingFailCount++;
												}
												sec.lastPingSuccessful = data.pingWasSuccessful;
												sec.fireSectionUpdateEvent(sec, data.pingWasSuccessful);
												if (sec.getName().equals("132")) {
													int hold = 5;
												}
												Section.markUnmarkParentSectionAsPingable(sec);
											}
										}
									}
								}
							}
						}
						// Together with the sleep at the end of the loop, a ping round takes the
						// ping time plus about two seconds.
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						// When pinging is off, a reset request marks each failed section reachable
						// again, once a project is open and no wizard is running.
						if (resetPingState) {
							if (!busyWithFirmwareWizard) {
								if (project != null) {
									resetPingState = false;
									for (Section sec : project.getAllSections()) {
										if (sec.lastPingSuccessful == false) {
											sec.lastPingSuccessful = true;
											sec.fireSectionUpdateEvent(sec, true);
										}
									}
								}
							}
						}
					}
					} catch (RuntimeException e) {
						logger.writeWarning("Ping update problem: " + e);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		threadPing = new Thread(runnable);
		threadPing.start();
	}

	/**
	 * The loop ends at its next check of the flag, after its current sleep.
	 */
	public void stopPingThread() {
		pingThreadIsRunning = false;
	}

	public boolean gextPingIsActive() {
		return pingThreadIsRunning;
	}

	/**
	 * True for a fixed list of user names, compared with the current user name in lower case.
	 */
	public boolean isCustomConfigurationAllowedWithRickardTester() {
		ArrayList<String> userNames = new ArrayList<>();
		userNames.add("doe");
		userNames.add("john.doe");
		userNames.add("peter.smith");
		userNames.add("paul.brown");
		userNames.add("mark.green");
		userNames.add("john.roe");
		userNames.add("tblack");
		userNames.add("awhite");
		if (userNames.contains(LharSystemProperty.getUsersUsername().toLowerCase())) {
			return true;
		}
		return false;
	}

	public boolean isCustomConfigurationsEnabled() {
		return customConfigurationsEnabled;
	}

	public void setCustomConfigurationsEnabled(boolean isCustomConfiguration) {
		this.customConfigurationsEnabled = isCustomConfiguration;
	}

	/** In factory test mode custom configurations are only used for the allowed users. */
	public boolean isCustomConfigurationsInUse() {
		if (isInFactoryTestMode && !isCustomConfigurationAllowedWithRickardTester()) {
			return false;
		}
		return this.customConfigurationsEnabled;
	}

	/**
	 * Appends one paragraph for each threshold crossed from old to new version, highest first. For
	 * example, 26 to 29 adds the 29, 28 and 27 lines. Equal versions give only the up-to-date
	 * line. Not Specified is added only when nothing at all was built, including the incoming
	 * list.
	 */
	public static String buildNewFeaturesString(String whatsNewList, double oldVersionSer, double newVersionSer) {
		String whatsNew = whatsNewList;
		if (oldVersionSer == newVersionSer) {
			whatsNew += "<p>Already up to date!</p>";
			return whatsNew;
		}
		if (oldVersionSer < 35 && newVersionSer >= 35) {
			whatsNew += "<p>Fancoil mutizone diffuser select added.</p>";
		}
		if (oldVersionSer < 34 && newVersionSer >= 34) {
			whatsNew += "<p>Diffuser CO settings added.</p>";
		}
		if (oldVersionSer < 33 && newVersionSer >= 33) {
			whatsNew += "<p>Flow zone totals for min and max.</p>";
		}
		if (oldVersionSer < 32 && newVersionSer >= 32) {
			whatsNew += "<p>CO2 and Humidity updates.</p>";
		}
		if (oldVersionSer < 29 && newVersionSer >= 29) {
			whatsNew += "<p>Humidity setup added.</p>";
		}
		if (oldVersionSer < 28 && newVersionSer >= 28) {
			whatsNew += "<p>More Fan Coil setup added.</p>";
		}
		if (oldVersionSer < 27 && newVersionSer >= 27) {
			whatsNew += "<p>Network Quality Communication Success added.</p>";
		}
		if (oldVersionSer < 26 && newVersionSer >= 26) {
			whatsNew += "<p>Dual Motor for stratification & new Fancoil features added.</p>";
		}
		if (oldVersionSer < 25 && newVersionSer >= 25) {
			whatsNew += "<p>Diffuser ping (wink) button fix.</p>";
		}
		if (oldVersionSer < 24 && newVersionSer >= 24) {
			whatsNew += "<p>BMS cmd for PCD firmeware version 2.15 added.</p>";
		}
		if (oldVersionSer < 22 && newVersionSer >= 22) {
			whatsNew += "<p>Low Pressure Motor Position added.</p>";
		}
		if (oldVersionSer < 21 && newVersionSer >= 21) {
			whatsNew += "<p>Flow offset added</p>";
		}
		if (oldVersionSer < 20 && newVersionSer >= 20) {
			whatsNew += "<p>Made sync faster</p>";
		}
		if (oldVersionSer < 19 && newVersionSer >= 19) {
			whatsNew += "<p>Occupancy for Wallstat support added</p>";
		}
		if (oldVersionSer < 17 && newVersionSer >= 17) {
			whatsNew += "<p>FanCoil Updates</p>";
			whatsNew += "<p>Ventilation Air Flow Updates</p>";
		}
		if (oldVersionSer < 16 && newVersionSer >= 16) {
			whatsNew += "<p>" + za.co.tellalix.mlm.app.Messages.getString("MlmFrame.31") + "</p>";
			whatsNew += "<p>" + za.co.tellalix.mlm.app.Messages.getString("MlmFrame.35") + "</p>";
		}
		if (oldVersionSer < 14 && newVersionSer >= 14) {
			whatsNew += "<p>" + za.co.tellalix.mlm.app.Messages.getString("MlmFrame.18") + "</p>";
		}
		if (oldVersionSer < 7 && newVersionSer >= 7) {
			whatsNew += "<p>" + za.co.tellalix.mlm.app.Messages.getString("MlmFrame.13") + "</p>";
			whatsNew += "<p>" + za.co.tellalix.mlm.app.Messages.getString("MlmFrame.34") + "</p>";
			whatsNew += "<p>" + za.co.tellalix.mlm.app.Messages.getString("MlmFrame.36") + "</p>";
			whatsNew += "<p>" + za.co.tellalix.mlm.app.Messages.getString("MlmFrame.38") + "</p>";
			whatsNew += "<p>" + za.co.tellalix.mlm.app.Messages.getString("MlmFrame.40") + "</p>";
		}
		if (whatsNew != null && whatsNew.equals("")) {
			whatsNew += "<p>Not Specified</p>";
		}
		return whatsNew;
	}

	/**
	 * For one mcu type, the newest firmware found for each variant name.
	 */
	public static class McuTypeVersionInfos {
		public HashMap<String, TypeVersionInfo> list = new HashMap<String, TypeVersionInfo>();

		@Override
		public String toString() {
			return list.toString();
		}
	}

	/**
	 * A firmware version together with the file it was read from.
	 */
	public static class TypeVersionInfo {
		public double version;
		public File zipFile;

		public TypeVersionInfo(double version, File firmwareFileObj) {
			this.version = version;
			this.zipFile = firmwareFileObj;
		}

		@Override
		public String toString() {
			return String.format("{%s %s]", version + "", zipFile.getName());
		}
	}
}
