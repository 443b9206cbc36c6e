package za.co.tellalix.mlm.app;

import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.event.CFocusListener;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.mlm.app.dialogs.About;
import za.co.tellalix.mlm.app.dialogs.ChangePassword;
import za.co.tellalix.mlm.app.dialogs.ConfigVersions;
import za.co.tellalix.mlm.app.panels.networkview.NetworkPanel;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventSettingChange;
import za.co.tellalix.mlm.app.services.settings.Other;
import za.co.tellalix.mlm.app.wizards.factoryTester.AllTests;
import za.co.tellalix.mlm.app.wizards.factoryTester.TestVerify;
import za.co.tellalix.mlm.terminal.TerminalFrame;
import za.co.tellalix.tools.LharExceptionOccurredHandler;
import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharMessageDialog;
import za.co.tellalix.tools.LharNetwork;
import za.co.tellalix.tools.LharObjectEditor;
import za.co.tellalix.tools.LharObjectLibraryReferencerDialog;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.ProgressDialog;
import za.co.tellalix.tools.PropertyEditorDialog;
import za.co.tellalix.tools.r;

@SuppressWarnings("serial")
public class MlmFrame extends JFrame implements CDockableStateListener,CFocusListener,WorkspaceUpdateEventListener,Network.NetworkUpdateEventListener,MasterController.MasterControllerUpdateEventListener,Channel.ChannelUpdateEventListener, LharExceptionOccurredHandler {
	private static LharLogger logger = new LharLogger(MlmFrame.class);
	
	private JCheckBoxMenuItem cbmiSettingsAutosyncMenuItem;
	private JCheckBoxMenuItem cbmiSettingsBasicsyncMenuItem;
	private JCheckBoxMenuItem cbmiSettingsGridMenuItem;
	private JCheckBoxMenuItem cbmiSettingsEnableStartupWindow;
	private JCheckBoxMenuItem cbmiSettingsAdvancedSetupDiff;
	private JCheckBoxMenuItem cbmiSettingsAdvancedShowMF_OC;
	private JCheckBoxMenuItem cbmiSettingsAdvancedShowDisabledSense;
	private JCheckBoxMenuItem cbmiSettingsAdvancedUseHttpQueries;
	private JCheckBoxMenuItem cbmiSettingsAdvancedDockingAdvanced;
	private boolean saveDockPanelsOnClose=true;
	private JCheckBoxMenuItem cbmiViewShowProjectView;
	
	private LhaToggleButton tbtnVerifyList;
	private LhaToggleButton tbtnOutput;
	private LhaToggleButton tbtnCommsLog;
	private LhaToggleButton tbtnReset;
	private LhaToggleButton tbtnDebugLog;
	private JCheckBoxMenuItem cbmiSettingsAdvancedEnableDebugLog;
	
	private static final String strViewChangeMessage = String.format(Messages.getString("MlmFrame.0") + "\r\n" //$NON-NLS-1$ 
																		+ Messages.getString("MlmFrame.2")); //$NON-NLS-1$

	private JMenuItem miFileSetDiffuserType;

	protected void showTooManySdosMaxTxQueueDialog() {
		SwingUtilities.invokeLater(()-> {
			JOptionPane.showMessageDialog(this, String.format("An increase in defined Sdo's caused transmit buffer to overflow.  Please contact Alex or Example Corp for fix."), //$NON-NLS-1$
					"Sdo Send Max Limit Reached",  JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
		});
	}
	
	protected void miFileUpdateMcuFlowCoefActionPerformed(ActionEvent e) {
		// The current live controller may be null, and it is passed on as is.
		MasterController mcu = getWorkspace().gextCurrentLiveOpenMasterController();
		doFlowCoefFileUpdate(mcu, null, ""); //$NON-NLS-1$
	}

	protected void miFileUpdatePropertiesActionPerformed(ActionEvent e) {
		if(this.getWorkspace().project!=null){
			LharObjectEditor.configureObject(this, new r(this.getWorkspace().project.properties), true);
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
	 * Passing false disposes the frame without ending the JVM, which the restart paths rely on.
	 */
	private void close(boolean doSystemExit) {
		this.myDispose();
		if(doSystemExit){
			System.exit(0);
		}
	}
	
	private boolean canExitMlmApp() {
		// Confirmation is asked only when trend logging is on for a project that is not a
		// snapshot. In every other case exit goes ahead.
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
	
	private Workspace getWorkspace(){
		return Workspace.workspace;
	}
	
	
	protected void terminalMenuItem_ActionPerformed(ActionEvent e) {
		MasterController mcu = this.getWorkspace().gextCurrentLiveOpenMasterController();
		String address = ""; //$NON-NLS-1$
		// An empty address and port -1 are used when there is no live master controller.
		int port = -1;
		if(mcu!=null){
			address = mcu.getAddress().getAddress();
			port = mcu.getAddress().getPort();
		}
		TerminalFrame frame = new TerminalFrame(this, 2, address, Workspace.workspace.otherSettings.getIpSubnet());
		frame.setVisible(true);
	}

	protected void cbmiViewShowProjectViewActionPerformed(ActionEvent e) {
		if(this.getWorkspace().isInEditMode){
			String[] info = new String[]{Messages.getString("MlmFrame.283"),"\r\n",Messages.getString("MlmFrame.285"),Messages.getString("MlmFrame.286"),Messages.getString("MlmFrame.287")}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			Icon[] icons = new Icon[]{null,null,NetworkPanel.iconSave24, NetworkPanel.iconCancelEdit24,null};
			LharMessageDialog dlg = new LharMessageDialog(this,Messages.getString("MlmFrame.288"),info,icons,LharMessageDialog.Option.OK, new String[0]); //$NON-NLS-1$
			dlg.setVisible(true);
			// In edit mode the change is refused and the check mark is flipped back to match the
			// unchanged setting.
			this.cbmiViewShowProjectView.setSelected( ! this.cbmiViewShowProjectView.isSelected());
			return;
		}
		this.getWorkspace().isShowProjectViewEnabled = this.cbmiViewShowProjectView.isSelected();
		this.initSplitPanes();
		// After the split panes are rebuilt, every panel toggle button is cleared.
		this.tbtnVerifyList.setSelected(false);
		this.tbtnOutput.setSelected(false);
		this.tbtnCommsLog.setSelected(false);
		this.tbtnReset.setSelected(false);
		this.tbtnDebugLog.setSelected(false);
		
		this.getWorkspace().sextShowProjectViewEnableOrDisable(this.getWorkspace().isShowProjectViewEnabled);
	}
	
	protected void cbmiSettingsBasicSync_actionPerformed(ActionEvent e) {
		Workspace.workspace.isBasicSyncEnabled = this.cbmiSettingsBasicsyncMenuItem.isSelected();
		Workspace.workspace.save(false);
	}
	
	protected void cbmiSettingsAutosync_actionPerformed(ActionEvent e) {
		this.getWorkspace().sextAutoSyncEnabled(this.cbmiSettingsAutosyncMenuItem.isSelected());
	}
	
	protected void cbmiSettingsShowGrid_actionPerformed(ActionEvent e) {
		// The grid setting event is fired before the new value is stored in the workspace and
		// saved.
		WorkspaceUpdateEventSettingChange werGrid = new WorkspaceUpdateEventSettingChange(null);
		werGrid.subAction = WorkspaceUpdateEventSettingChange.SubAction.Grid;
		werGrid.gridEnabled = this.cbmiSettingsGridMenuItem.isSelected();

		WorkspaceAction action = new WorkspaceAction();
		action.SETTING_CHANGE = true;
		Workspace.workspace.fireWorkspaceUpdateEvent(action, werGrid);
		Workspace.workspace.isGridEnabled = this.cbmiSettingsGridMenuItem.isSelected();
		Workspace.workspace.save(false);
	}

	protected void cbmiSettingsEnableStartupWindowActionPerformed(ActionEvent e){
		this.getWorkspace().isStartupDialogEnabled = this.cbmiSettingsEnableStartupWindow.isSelected();
		this.getWorkspace().save(false);
	}
	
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
	
	protected void miSettingsAdvancedConfigureTestActionPerformed(ActionEvent e) {
		String configurationFolder = Program.getSettingsDirectory() + LharSystemProperty.getSep();
		// Tests are edited on a clone. The clone replaces the workspace tests and is saved only on
		// OK while custom configurations are in use; otherwise the edits are discarded.
		final AllTests atClone = Workspace.getAllTests().clone();
		atClone.unPopulateLibraryRefFields();
		atClone.unPopulateTestsImplementations();
		r obj = new r(atClone.library);
		r objectDescriptor=new r(atClone.testDescriptors);
		r libraryList=new r(atClone.library.list);
		r libraryDescriptorsList=new r(atClone.testDescriptors.list);

		TestVerify testVerifier = new TestVerify(atClone);
		if(!Workspace.workspace.isCustomConfigurationsInUse()){
			JOptionPane.showMessageDialog(this,"Tests are readonly.  Changes you make will be ignored!","Not able to Edit tests" , JOptionPane.WARNING_MESSAGE);
		}
		
		LharObjectLibraryReferencerDialog dlg = new LharObjectLibraryReferencerDialog(this,false, Messages.getString("MlmFrame.289"), obj, libraryList, objectDescriptor, libraryDescriptorsList, testVerifier);//r objectInstance, r objectList, r objectDescriptor, r objectDescriptorList //$NON-NLS-1$
		dlg.setVisible(true);
		
		if(Workspace.workspace.isCustomConfigurationsInUse()){
			if(dlg.dialogResult == JOptionPane.OK_OPTION){
				ProgressDialog.show(Messages.getString("MlmFrame.290"), this, Messages.getString("MlmFrame.291"), Messages.getString("MlmFrame.292")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Saving runs on its own thread while the progress dialog is shown, and the thread
				// hides the dialog when done.
				new Thread(new Runnable() {
					public void run() {
						Workspace.setAllTests(atClone);
						atClone.save(configurationFolder);
						ProgressDialog.hide(Messages.getString("MlmFrame.293")); //$NON-NLS-1$
					}
				}).start();
			}else if(dlg.dialogResult == JOptionPane.CANCEL_OPTION){
				ProgressDialog.show(Messages.getString("MlmFrame.294"), this, Messages.getString("MlmFrame.295"), Messages.getString("MlmFrame.296")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new Thread(new Runnable() {
					public void run() {
						ProgressDialog.hide(Messages.getString("MlmFrame.297")); //$NON-NLS-1$
					}
				}).start();
			}
		}
	}
	
	protected void cbmiSettingsAdvancedEnableDebugLogActionPerformed(ActionEvent e) {
		this.getWorkspace().isShowDebugLogEnabled = this.cbmiSettingsAdvancedEnableDebugLog.isSelected();
		this.tbtnDebugLog.setVisible(this.getWorkspace().isShowDebugLogEnabled);
		// When the debug log button is hidden, Output is selected and its action is run, so the
		// hidden button is not left as the active panel.
		if( ! this.getWorkspace().isShowDebugLogEnabled){
			tbtnOutput.setSelected(true);
			this.tbtnActionPerformed(new ActionEvent(tbtnOutput, 0, null));
		}
	}
	
	protected void cbmiSettingsAdvancedDockingAdvancedActionPerformed(ActionEvent e){
		int i=0;
		// On confirmation, saving of dock panels on close is turned off, and the frame closes
		// without exiting before the application restarts.
		if(JOptionPane.showConfirmDialog(null, strViewChangeMessage, Messages.getString("MlmFrame.298"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){ //$NON-NLS-1$
			this.getWorkspace().isAdvancedDockingEnable = this.cbmiSettingsAdvancedDockingAdvanced.isSelected();
			this.getWorkspace().isShowProjectViewEnabled=true;
			this.saveDockPanelsOnClose=false;
			this.close(false);
			Workspace.restartApplication();
		}
	}
	
	protected void miSettingsMorePropertiesActionPerformed(ActionEvent e) {
		PropertyEditorDialog dlg = new PropertyEditorDialog(this);
		// The dialog edits otherSettings in place, so a copy is kept first. On cancel the copy is
		// restored.
		Other other = Workspace.workspace.otherSettings.clone();
		dlg.setObjectToDisplay(Workspace.workspace.otherSettings);
		dlg.setVisible(true);
		if(dlg.dialogResult == JOptionPane.OK_OPTION){
			// On OK, values derived from the settings are pushed into statics, and a negative
			// height above sea level is clamped to 0.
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
			// The saved dock layout file is deleted before the restart.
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
		// This centres the dialog on the frame. For example, a frame at x=100 with width 800 and a
		// dialog of width 300 gives x = 400 - 150 + 100 = 350.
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
		// The runtime name has the form "pid@host", and the part before '@' is kept. For example,
		// "1234@host" gives "1234".
		String pid = ManagementFactory.getRuntimeMXBean().getName();  
		pid = pid.substring(0, pid.indexOf("@")); //$NON-NLS-1$
		
		String [] cmd = new String[] {"jmap", "-dump:file=C:\\temp\\dump.bin", pid }; //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// The process is started but not waited on. The dump goes to a fixed path.
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void generateLogBackup(JFrame frame, String zipFileName, Runnable onFinished, boolean runInThread) {
		// The logger's file handler is removed before copying and zipping. It is re-added once
		// zipLogFiles returns, which with runInThread is before the background zip has finished.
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
		// ".zip" is appended only when the name does not contain it anywhere. For example, "logs"
		// becomes "logs.zip".
		if(!zipFileName.contains(".zip")){ //$NON-NLS-1$
			zipFileName = zipFileName + ".zip"; //$NON-NLS-1$
		}
		// Archives already in the log directory are bundled too. Nothing is deleted, and the
		// current month is not skipped.
		zipLogFiles(frame, Workspace.getMlmLogDirectoryFfn(), zipFileName, true, true, false, "saveLogProgress", //$NON-NLS-1$
				"Saving Log Files", "Please wait for save to finish.", false, onFinished, runInThread); //$NON-NLS-1$ //$NON-NLS-2$
		LharLogger.addFileHandler();
	}
	
	protected void miHelpSaveLogFile_ActionPerformed(ActionEvent e) {
		String sep = LharSystemProperty.getSep();
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if(file == null){
					return false;
				}
				if(file.getName() == null){
					return false;
				}
				// Directories are accepted so the user can browse into them.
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
	 * Runs on the caller's thread with no progress dialog and no completion callback.
	 */
	private static void zipLogFiles(JFrame frame, String logDirectory, String zipFileName, boolean includeZipFiles, boolean skipLogStartFile, boolean deleteZippedFiles, boolean skipCurrentMonth) {
		zipLogFiles(frame, logDirectory, zipFileName, includeZipFiles, skipLogStartFile, deleteZippedFiles, null, null, null, skipCurrentMonth, null, true);
	}
	
	private static void zipLogFiles(JFrame frame, String logDirectory, String zipFileName, boolean includeZipFiles,
			boolean skipLogStartFile, boolean deleteZippedFiles, String progressName, String progressTitle, String progressMessage,
			boolean skipCurrentMonth, Runnable onFinished, boolean runInThread) {
		// The dialog is shown only when both a progress name and a frame are given. The short
		// overload passes null, so it runs without a dialog.
		if(progressName != null && frame != null){
			ProgressDialog.show(progressName, frame, progressTitle, progressMessage);
		}
		Runnable zipRunnable = () -> {
			try {
				// The flag is cleared in the finally below, so it is reset even when zipping ends
				// with an IOException.
				LharLogger.doNotFireErrorsBack = true;
				LharSystemProperty.getSep();
				File zipFile = new File(zipFileName);
				if(zipFile.exists()){
					zipFile.delete();
				}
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
				// list returns null when the directory is missing or unreadable. Then nothing is
				// zipped, but the progress dialog is still hidden and onFinished still runs.
				String[] fileNames = new File(logDirectory).list(logFilter);
				if(fileNames != null && fileNames.length > 0){
					byte[] buffer = new byte[1024];
					// The zip file was deleted above if present, so append mode starts from an
					// empty file. Entries are named by file name only, so directory paths are not
					// kept.
					ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(zipFileName, true));
					ArrayList<String> zippedFiles = new ArrayList<>();
					for(int index = 0; index < fileNames.length; index++){
						FileInputStream inputStream = null;
						String filePath = logDirectory + LharSystemProperty.getSep() + fileNames[index];
						// The filter admits any name starting with "mlm.log", which includes lock
						// files such as "mlm.log.lck". This check keeps those out of the archive.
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
									// A file is skipped only when both month and year match now. A
									// file from the same month of an earlier year is still zipped.
									if(month == LocalDateTime.now().getMonth().getValue() && year == currentYear){
										addToZip = false;
									}else{
										int unused = 5;
										unused++;
									}
								}
								if(addToZip){
									zippedFiles.add(filePath);
									zipStream.putNextEntry(new ZipEntry(logFile.getName()));
									int read;
									while((read = inputStream.read(buffer)) > 0){
										zipStream.write(buffer, 0, read);
									}
								}
							} catch (Exception e) {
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
					if(zippedFiles.size() == 0){
						File emptyZip = new File(zipFileName);
						if(emptyZip.exists()){
							emptyZip.delete();
						}
					}
					// Only paths recorded in zippedFiles are deleted, so files left out for being
					// from the current month stay in place.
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
			// These run after the zip work on the same thread. With runInThread they run off the
			// Swing event thread.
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
}
