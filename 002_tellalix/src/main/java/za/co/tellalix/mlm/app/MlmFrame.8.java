package za.co.tellalix.mlm.app;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.mode.ExtendedMode;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.UnitScaler;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.PrimaryControlOptions;
import za.co.tellalix.mlm.app.dialogs.LogonDialog;
import za.co.tellalix.mlm.app.dialogs.firmwareUpgrade.ConnectionUpgradeInfo;
import za.co.tellalix.mlm.app.dialogs.firmwareUpgrade.UpdateFirmwareWizard;
import za.co.tellalix.mlm.app.frames.logging.ChartFrame;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.services.properties.ProjectProperties;
import za.co.tellalix.mlm.app.services.settings.Other;
import za.co.tellalix.tools.LharExceptionOccurredHandler;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.UnitLocale;

/**
 * Main application frame: window opening, unit and control-loop setup, firmware update
 * prompts, channel progress bars and trend charting.
 */
public class MlmFrame extends JFrame implements CDockableStateListener, CFocusListener, WorkspaceUpdateEventListener, Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener, Channel.ChannelUpdateEventListener, LharExceptionOccurredHandler {
	private static LharLogger logger = new LharLogger(MlmFrame.class);
	public static ErrorEmailsSendOptimiser errorEmailOptimiser = new ErrorEmailsSendOptimiser();
	private CControl control = null;
	private JLabel lblActivity;
	int activityIndex=1;
	private JProgressBar pgbCh1;
	private JProgressBar pgbCh2;
	private JProgressBar pgbCh4;
	private JProgressBar pgbCh3;
	private JSplitPane splitPaneMiddle;
	public enum WindowTitles {Project, Output, Network, NodeEditor, CommsLog, NodeList, VerifyList, DebugLog, Reset};
    private JCheckBoxMenuItem cbmiSettingEnableFahrenheit;
	private ChartFrame chartFrame=null;
	private boolean chartingEnabled=true;
	private boolean showTrendWarning=true;
	private void showLogonDialog() {
		// A blank password skips the logon dialog and shows the frame directly; otherwise the
		// modal dialog blocks here until closed.
		if (!getWorkspace().accessControl.isPasswordBlank()) {
			LogonDialog dialog = new LogonDialog(this);
			dialog.getLocation();
			dialog.setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
			dialog.setVisible(true);
		} else {
			setEnabled(true);
			setVisible(true);
		}
		// Runs after either path so the menu state matches the logged-on access level.
		initMenuItemsEnableAndVisibleState();
	}

	protected void thisWindowOpened(WindowEvent e) {
    	setTitleWithPclt();
    	if (!getWorkspace().isAdvancedDockingEnable)
    		{
    		}

        showLogonDialog();


		// Unit prompts appear only on a fresh install, and the flag is cleared afterwards so they
		// never repeat.
		if(getWorkspace().isFreshInstall)	{
			getWorkspace().openHelp();
			if(!DiffuserNode.ixsVentilationAirFlowEnabled()) {
				doTempUnitSetup();
				doFlowUnitSetup();
			}
			else {
				setTempUnit("°C");
				setFlowUnit("m2/h");
			}
			getWorkspace().isFreshInstall = false;
		}

        if (getWorkspace().project!=null)
    	{
	    	// The open project's loop type is pushed to the diffusers before any prompt can change
	    	// it.
	    	Workspace.sextDiffusersDiffuserPrimaryControlLoopType(getWorkspace().project.properties.getDiffuserPrimaryControlLoopType());	
	    	if (DiffuserNode.ixsVentilationAirFlowEnabled())
	    		Workspace.workspace.isShowPdoPressureEnabled = true;
    	}
        
        int maxDiffusers = 5;
        Workspace.debugLogConfiguration.applyChangesToLoggers();      
        if(getWorkspace().doubleClickedProjectFullFilePath ==null && getWorkspace().isShowProjectViewEnabled && !Workspace.workspace.otherSettings.startWithPreviouseProject) {
            showRecentProjects();
        }
        if (!getWorkspace().hasPromptedForErrorEmails)
        {
        	String msg = "Note this program may infrequently share minimal diagnostic \r\ninformation with Fernhill Controls should issues occur.  \r\nThis function can be disabled in Advanced Settings.";
        	JOptionPane.showMessageDialog(this, msg, "Please help improve the Mlm Tool", JOptionPane.INFORMATION_MESSAGE);
            // Acknowledging the notice turns usage sharing on; the optimiser then follows the
            // workspace setting on every open.
            getWorkspace().setSendUsageInfo(true);
        	getWorkspace().hasPromptedForErrorEmails=true;
        }
        errorEmailOptimiser.setEnabled(getWorkspace().isSendUsageInfo());
        
        checkIfNewVersionWasInstalled();
    }

	private void checkIfNewVersionWasInstalled() {
		String lastVersion = getWorkspace().lastVersion;
		String currentVersion = Workspace.release.getVersion();
		// A missing last version counts as a new install, so the factory-mode diffuser setup also
		// runs the first time.
		if (lastVersion==null || !lastVersion.equals(currentVersion)) {
			if (getWorkspace().isInFactoryTestMode()) {
				configureSupportedDiffuserTypes();
			}
			getWorkspace().lastVersion = currentVersion;
			getWorkspace().save(false);
		}
	}

	private void doControlLoopTypeSet(PrimaryControlOptions options, boolean isPromptEnabled) {
		if (options==null)
			return;
		// Any open section is closed before the loop type changes, without saving.
		if (getWorkspace().gextCurrentOpenSection() != null)
			getWorkspace().closeSection(getWorkspace().gextCurrentOpenSection(), false);

		if (isPromptEnabled)
		{
		String prompt = Messages.getString("MlmFrame.12"); //$NON-NLS-1$
		String primaryControlLoopFlanges = Messages.getString("MlmFrame.15"); //$NON-NLS-1$
		String primaryControlLoopMotor = Messages.getString("MlmFrame.17"); //$NON-NLS-1$
		String[] options2 = new String[]{primaryControlLoopFlanges,primaryControlLoopMotor};
		
				// The dialog offers two entries while the stored type uses ordinals 0 and 2, so
				// ordinal 2 (and 1) preselects the second entry.
				int index = options.getDiffuserPrimaryControlLoopType().ordinal();
				if (index==2)
					index =1;
				String choice = (String) JOptionPane.showInputDialog(this, prompt, "Diffuser Primary Control Loop",
						JOptionPane.QUESTION_MESSAGE, null, options2, options2[index]);

				if (choice!=null)
				{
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
			
					// choiceIdx is only ever 0 (flanges) or 2 (motor), so only those two enum
					// values can be picked here.
					DiffuserNode.DiffuserPrimaryControlLoopType dclt = DiffuserNode.DiffuserPrimaryControlLoopType.values()[choiceIdx];
					options.setDiffuserPrimaryControlLoopType(dclt);
					setFlowCoefBytes(this);
	
					// Only workspace-level options are copied into the open project and shown in
					// the title; other options objects are changed in place only.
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
		// Runs whether or not the user confirmed, so GUI settings are flagged as changed even on
		// cancel.
		getWorkspace().sextGuiSettingChanged();
	}

	private void configureComfortControlOptions(PrimaryControlOptions options) {
		JCheckBox cbOccupancy = new JCheckBox("Occupancy");
		JCheckBox cbFlow = new JCheckBox("Flow");
		JCheckBox cbAp = new JCheckBox("AccessPoint for Wireless");
		JCheckBox cbDualDiffuser = new JCheckBox("Dual Diffuser");
		// Null options show nothing; Cancel leaves all four comfort flags unchanged.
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
				// Refreshes the diffusers' shared options from the workspace after an OK.
				DiffuserNode.primaryControlOptions = Workspace.getPrimaryControlOptions();
			}
		}
	}

	private void doTempUnitSetup() {
		String prompt = Messages.getString("MlmFrame.336"); //$NON-NLS-1$
		boolean isImperial = UnitLocale.isImperialLocale();
		String[] unitList = new String[]{"°C", "°F"}; //$NON-NLS-1$ //$NON-NLS-2$
		String defaultUnit = isImperial ? unitList[1] : unitList[0];
		String tempUnit = (String) JOptionPane.showInputDialog(this, prompt, Messages.getString("MlmFrame.339"), //$NON-NLS-1$
			JOptionPane.QUESTION_MESSAGE, null, unitList, defaultUnit);
		// On cancel the locale default is used and the user is not marked as having chosen a unit.
		if (tempUnit == null)
			cbmiSettingEnableFahrenheit.setSelected(isImperial);
		else
		{
			cbmiSettingEnableFahrenheit.setSelected(tempUnit == unitList[1]);
			getWorkspace().isUserHasSelectedLocale = true;
		}
		setTempUnitScalerFromCbmiSettinsEnFah();
	}
	
	public void setTempUnit(String unit)
	{
		// Only "°F" selects Fahrenheit; any other value, null included, selects Celsius.
		cbmiSettingEnableFahrenheit.setSelected("°F".equals(unit));
		getWorkspace().isUserHasSelectedLocale = true;
		setTempUnitScalerFromCbmiSettinsEnFah();
	}
	
	private void doFlowUnitSetup() {
		String[] unitList = new String[]{"l/s", "m3/h", "CFM"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String prompt =  Messages.getString("MlmFrame.37");
		String strFlowUnit = (String) JOptionPane.showInputDialog(this, prompt, "Flow Unit", 
				JOptionPane.QUESTION_MESSAGE, null, unitList, null);
		
		// Cancelling leaves the flow unit unchanged; no entry is preselected.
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
	
	@Override
	public void focusGained(CDockable dockable) {
		// Assumes every dockable is a DefaultSingleCDockable; the network view is recognised by
		// its title text only.
		if (((DefaultSingleCDockable)dockable).getTitleText().equals(getWindowNameFromEnum(WindowTitles.Network)))
			Workspace.networkviewHasFocus = true;
		else
			Workspace.networkviewHasFocus = false;			
	}

	@Override
	public void focusLost(CDockable dockable) {
	}

	private DefaultSingleCDockable getDockableUsingTitle(WindowTitles title)
	{
		DefaultSingleCDockable cdock=null;
		// Returns the first dockable whose title matches, or null if none does.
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
			// Closeable and externalizable are always set to the same value.
			cdock.setCloseable(closeable);
			cdock.setExternalizable(closeable);	
		}
	}

	private void updateChannelProgressString(int index, String newValue)
	{
		// The index is zero-based; pre-incrementing maps 0..3 to ch1..ch4, and anything else is
		// ignored.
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

	private void showHideBottomPanelsPanel()
	{
		int lastLocation = splitPaneMiddle.getMaximumDividerLocation();
		// If the divider sits beyond its maximum, it is moved back to its last location.
		if (splitPaneMiddle.getDividerLocation() > lastLocation)
			splitPaneMiddle.setDividerLocation(splitPaneMiddle.getLastDividerLocation());
	}

	private void fixNetworkListeners(Network oldNetwork, Network newNetwork)
	{
		// Moving the listener keeps events from arriving twice or from a stale network.
		oldNetwork.removeNetworkListener(this);
		newNetwork.addNetworkListener(this);
	}

	protected void showFirmwareUpdatingWizard(ConnectionUpgradeInfo info)
	{
		if (getWorkspace().autoFirmwareUpdateInfo.enabled && !getWorkspace().busyWithFirmwareWizard)
		{
			// Guards against a second wizard opening while this one's modal dialogs are still
			// showing.
			getWorkspace().busyWithFirmwareWizard = true;
			MasterController masterController = getWorkspace().gextCurrentLiveOpenMasterController();
			if (masterController != null)
			{
				String hardwareToUpdate = "";
				if (info != null)
					hardwareToUpdate = info.getHardwareToUpdateString();
				// Controllers flagged as version 6.20 only get a warning and are never upgraded
				// from here.
				if (info.mcuInfo.isVersion6point20)
				{
					JOptionPane.showMessageDialog(this, Messages.getString("MlmFrame.41"),
							Messages.getString("MlmFrame.43"), JOptionPane.WARNING_MESSAGE);
				}
				else if (getWorkspace().project.properties.updateFirmware != ProjectProperties.ActionOption.Always
						&& !getWorkspace().isInFactoryTestMode())
				{
					// With the Never setting, the prompt still appears when a node type or the MCU
					// urgently needs an update.
					if (getWorkspace().project.properties.updateFirmware != ProjectProperties.ActionOption.Never
							|| info.containsNodeTypeNeedingUrgentUpdate() || info.mcuInfo.isUrgentlyInNeedOfUpdate)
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
						// 0 upgrades once, 2 also sets Always for the project, 3 sets Never, and 1
						// or -1 (dialog closed) skips.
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
					upgradeFirmware(masterController);
				}
				if ((getWorkspace().isInFactoryTestMode() || getWorkspace().isInLhaTestMode())
						&& checkIfFirmwareUpToDateForRickardTester())
					getWorkspace().sextStartFactoryTester(false);
			}
			getWorkspace().busyWithFirmwareWizard = false;
		}
	}

	private void upgradeFirmware(MasterController masterController)
	{
		DeviceAddress address = masterController.getAddress();
		ArrayList<DeviceAddress> addresses = getWorkspace().project.buildDeviceAddressList();
		boolean proceed = true;
		String onlyThisController = Messages.getString("MlmFrame.362");
		Object[] choices = {onlyThisController, Messages.getString("MlmFrame.363")};
		// The choice is offered only when the project has more than one device; cancelling it
		// aborts the whole upgrade.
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
			// The open section is closed before the wizard shows, without saving.
			if (getWorkspace().gextCurrentOpenSection() != null)
				getWorkspace().closeSection(getWorkspace().gextCurrentOpenSection(), false);
			wizard.setVisible(true);
		}
	}

	protected void updateChannelProgress(ArrayList<Object> progressValues, MasterController masterController)
	{
		JProgressBar[] bars = new JProgressBar[4];
		bars[0] = pgbCh1;
		bars[1] = pgbCh2;
		bars[2] = pgbCh3;
		bars[3] = pgbCh4;
		if (masterController != null)
		{
			// Bars for absent or disabled channels are reset to 0; progressValues needs an Integer
			// for every enabled channel index.
			for (int i = 0; i < bars.length; i++)
			{
				if (masterController.channels.length > i && masterController.channels[i].isEnabled())
				{
					// Values other than 0, 100, -1 and -2 are passed straight to the bar, e.g. 37
					// shows 37%.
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
					// An empty bar label is filled with "ch1" to "ch4" from the zero-based index.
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

	private void updateActivityLabel()
	{
		// Cycles "/", "-", "\" on each call; activityIndex starts at 1, so the first call shows
		// "-".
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

	private void hookOntoUncaughtExceptions() {
        // Replaces the default handler for all threads; uncaught exceptions are only logged.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                logger.writeSevere(Messages.getString("MlmFrame.373"), e); //$NON-NLS-1$
            }
        });
	}

	private void setTempUnitScalerFromCbmiSettinsEnFah()
	{
		// If the workspace has no temperature scaler yet, one is taken from the data description
		// and kept in the workspace.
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
		// The enable case must be set before this, so the description picks up the chosen unit.
		SdoHelper.getMlmDataDescription().dataConversions.apply(getWorkspace().dataConversions);
	}

	protected void cbmiSettingEnableFahrenheitActionPerformed(ActionEvent evt)
	{
		getWorkspace().isUserHasSelectedLocale = true;
		setTempUnitScalerFromCbmiSettinsEnFah();
	}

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
				// Answer 2 suppresses the warning until the frame is recreated, 1 cancels, and 0
				// or closing the dialog continues.
				if (answer == 2)
					showTrendWarning = false;
				else if (answer == 1)
					return;
			}
			// Charting needs a project and a saved open master controller.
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

	@Override
	public void networkUpdateEventMasterControllerAdded(
			MasterController masterController) {
		// Subscribes to the controller and to each of its channels.
		masterController.addMasterControllerUpdateEventListener(this);
		for (int i=0; i<masterController.getChannelCount(); i++)
			masterController.getChannel(i).addChannelUpdateEventListener(this);
	}

}
