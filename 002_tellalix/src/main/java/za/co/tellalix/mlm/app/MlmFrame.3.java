package za.co.tellalix.mlm.app;
import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.event.CFocusListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.help.CSH;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.tools.LharExceptionOccurredHandler;

/**
 * The application's main window. It registers as a listener for docking state and focus changes,
 * workspace updates, network, master controller and channel updates, and reported exceptions, so
 * all of those events arrive at this one frame.
 */
public class MlmFrame extends JFrame implements CDockableStateListener, CFocusListener,
	WorkspaceUpdateEventListener, Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener,
	Channel.ChannelUpdateEventListener,LharExceptionOccurredHandler
{
	private JMenuBar menuBar;
	private JMenu menuFile;
	private JMenu menuSettings;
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

	private JCheckBoxMenuItem cbmiSettingsAutosyncMenuItem ;
	private JCheckBoxMenuItem	cbmiSettingsBasicsyncMenuItem;
	private JCheckBoxMenuItem cbmiSettingsEnableStartupWindow;
	private JCheckBoxMenuItem cbmiSettingsAdvancedSetupDiff;
	
	private JMenuItem miViewOpenNewTerminal;
						
	private JMenuItem miHelpLaunchHelp, miHelpSaveLog, miHelpAbout ;
	private JMenuItem miFileNewProject;
	private JMenuItem miFileOpenProject;
	private JSeparator separator;
	private JMenuItem miTest;
	private JSeparator separator_1;
	private JCheckBoxMenuItem cbmiViewShowProjectView;
	private JMenuItem miFileSaveProjectAs;
	private JMenuItem miFileRecentProjects;
	private JCheckBoxMenuItem cbmiSettingsAdvancedEnableDebugLog;
	private JCheckBoxMenuItem cbmiSettingEnableFahrenheit;
	private JMenuItem miFileTrend;
	
	private boolean 							chartingEnabled = true;
	private JCheckBoxMenuItem cbmiSettingsAdvancedEnableVerifyAutoPopup;
	private JMenu miSettingsNetworkDiagnosticsPing;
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
	private JMenuItem miFileSetDiffuserType;
	private JMenuItem miFileSetDiffuserName;
	private JMenuItem miSettingsAdvancedConfigureVisibleSdos;
	private JMenuItem miSettingsAdvancedConfigureSupportedDiffuserTypes;
	private JMenuItem miSettingsEditDiffuserTypes;
	private JMenuItem miSettingsAdvancedConfigureProjectComfortTempControlOptions;
	private JMenuItem miSettingsAdvancedConfigureWorkspaceComfortTempControlOptions;
	private JMenuItem miSettingsAdvancedSetProjectPrimaryControlSystem;
	private JMenuItem miSettingsAdvancedSetApplicationPrimaryControlSystem;
	private JMenuItem miSettingsAdvancedConfigureTest;
	private JMenuItem miWizardsFlow;
	private JMenuItem miFileSnapshot;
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
	private JMenu miSettingAdvancedPropertiesMenu;
	private JCheckBoxMenuItem	cbmiSettingsGridMenuItem;
	private JCheckBoxMenuItem	cbmiSettingsAdvancedShowMF_OC;
	private JCheckBoxMenuItem	cbmiSettingsAdvancedShowDisabledSense;
	private JCheckBoxMenuItem cbmiSettingsAdvancedUseHttpQueries ;
	private JCheckBoxMenuItem cbmiSettingsAdvancedDockingAdvanced;

	
	/**
	 * Builds the whole menu bar. Menu order follows the order of the add calls, not the order in
	 * which items are created, and several items are created well before they are added. Many
	 * shortcuts come in pairs that differ only by Shift (Ctrl+C and Ctrl+Shift+C, Ctrl+O and
	 * Ctrl+Shift+O, Ctrl+T and Ctrl+Shift+T, Ctrl+D and Ctrl+Shift+D, Ctrl+F and Ctrl+Shift+F,
	 * Ctrl+Q and Ctrl+Shift+Q, Ctrl+R and Ctrl+Shift+R). Check both forms before assigning a new
	 * one.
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
	   
	   // Recent Projects is added to File before New Project, so it sits above it even though New
	   // Project is created first. Ctrl+R here and Ctrl+Shift+R on Set Diffuser Name are separate
	   // keystrokes.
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
	   
	   miFileExport = new JMenu(Messages.getString("MlmFrame.miFileExport.text"));
	   menuFile.add(miFileExport);

	   miFileExportSetup = new JMenuItem();
	   // Export items go into the Export submenu, not into File itself.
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
	   
	   miFileSnapshot = new JMenuItem();
	   // Snapshot's mnemonic S does not clash with Setup's S, because Setup lives in the Export
	   // submenu and a mnemonic only acts within the menu that is open.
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
	   // Starts disabled. A disabled menu item ignores its Ctrl+3 accelerator as well as clicks.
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
	   // The mnemonic F repeats the File menu's own F, but the two act at different levels: menu
	   // bar versus open File menu.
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
	   
	   
	   
	   

	   // Created early, but its text is set and it is added only after Flow Coefficient and
	   // Properties, so that is where the submenu appears.
	   miFileSetDiffuser = new JMenu();
	   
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
	   // Exit is created here but added only after Trend and the optional separator, which keeps
	   // it the last entry in File.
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
	   
	   // The second separator is added only when charting is on. With charting on, the end of File
	   // reads separator, Trend, separator, Exit. With it off, Trend is hidden and Exit follows
	   // the earlier separator directly, so two separators never sit around an invisible item.
	   if (chartingEnabled) { menuFile.addSeparator(); }
	   // Trend is always added and only hidden, so the field is populated and in the menu whatever
	   // chartingEnabled holds.
	   miFileTrend.setVisible(chartingEnabled);
	   miFileExit.setText(Messages.getString("MlmFrame.miFileExit.text"));
	   menuFile.add( miFileExit );

	   menuSettings = new JMenu();
	   menuSettings.setMnemonic( KeyEvent.VK_S );
	   menuSettings.setText(Messages.getString("MlmFrame.menuSettings.text"));
	   menuBar.add( menuSettings );
	   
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
	   
	   cbmiSettingsEnableStartupWindow = new JCheckBoxMenuItem(Messages.getString("MlmFrame.cbmiSettingsEnableStartupWindow.text"));
	   // Hidden, yet still added to Settings and given a listener.
	   cbmiSettingsEnableStartupWindow.setVisible(false);
	   cbmiSettingsEnableStartupWindow.addActionListener(new ActionListener() {
	   	public void actionPerformed(ActionEvent e) {
	   		cbmiSettingsEnableStartupWindowActionPerformed(e);
	   	}
	   });
	   
	   
	   menuSettings.add(cbmiSettingsEnableStartupWindow);
	// The listener is attached after the item joined the menu. Registration order against add does
	// not matter in Swing.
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
	// setSelected only copies the workspace flag into the check mark. It does not fire
	// ActionEvents, so the handler registered just above is not run during setup. getWorkspace()
	// must already return a workspace when initMenuBar is called, or this throws.
	cbmiSettingsAdvancedEnableVerifyAutoPopup.setSelected(getWorkspace().isVerifyAutoPopupEnabled);
	
	miSettingsNetworkDiagnosticsPing = new JMenu("Network Diagnostics (Background Ping)");
	menuSettings.add(miSettingsNetworkDiagnosticsPing);
	
	cbmiSettingsNetworkDiagnosticPingEnable = new JCheckBoxMenuItem("Enable");
	// The selection is copied before the listener is attached. The order makes no difference here,
	// because setSelected never invokes action listeners.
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
	
	cbmiSettingsAdvancedUseHttpQueries = new JCheckBoxMenuItem(Messages.getString("MlmFrame.cbmiSettingsAdvancedUseHttpQueries.text"));
	// Hidden like the startup window item, but still added to the advanced submenu with its
	// listener.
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
	
	// The workspace-wide item is created first but added after the project item, which fixes their
	// order in the menu. Its listener is attached further down.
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
	// Only the project-scoped entries are hidden. Their application-wide counterparts stay
	// visible, and all four are still added to the submenu.
	miSettingsAdvancedConfigureProjectComfortTempControlOptions.setVisible(false);
	miSettingsAdvancedSetProjectPrimaryControlSystem.setVisible(false);
	
	// Project before application, matching the comfort-temperature pair above.
	miSettingAdvancedPropertiesMenu.add(miSettingsAdvancedSetProjectPrimaryControlSystem);
	miSettingAdvancedPropertiesMenu.add(miSettingsAdvancedSetApplicationPrimaryControlSystem);
	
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

	// Created here, but its tooltip is set and it is added only after Debug Log, so it follows
	// Debug Log in the menu.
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
	// This is seeded from the workspace in the same way as the other two checkboxes, and needs the
	// same non-null workspace.
	cbmiSettingsAdvancedEnableDebugLog.setSelected(getWorkspace().isShowDebugLogEnabled);
	miSettingAdvancedPropertiesMenu.add(cbmiSettingsAdvancedEnableDebugLog);
	
	cbmiSettingsAdvancedDockingAdvanced.setToolTipText(Messages.getString("MlmFrame.cbmiSettingsAdvancedDockingAdvanced.toolTipText"));
	miSettingAdvancedPropertiesMenu.add(cbmiSettingsAdvancedDockingAdvanced);
	
	cbmiSettingsAdvancedEnableAutoFirmUpdating = new JCheckBoxMenuItem(Messages.getString("MlmFrame.cbmiSettingsAdvancedEnableAutoFirmUpdating.text")); //$NON-NLS-1$
	cbmiSettingsAdvancedEnableAutoFirmUpdating.addActionListener(new ActionListener() {
		public void actionPerformed( ActionEvent e )
	      {
			cbmiSettingsAdvancedEnableAutoFirmUpdatingActionPerformed(e);
	      }
	});
	miSettingAdvancedPropertiesMenu.add(cbmiSettingsAdvancedEnableAutoFirmUpdating);
	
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
	
	
	cbmiViewShowProjectView = new JCheckBoxMenuItem(Messages.getString("MlmFrame.150"));
	cbmiViewShowProjectView.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, KeyEvent.CTRL_MASK));
	cbmiViewShowProjectView.setMnemonic(KeyEvent.VK_P);
	cbmiViewShowProjectView.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			cbmiViewShowProjectViewActionPerformed(e);
		}
	});
	cbmiViewShowProjectView.setToolTipText(Messages.getString("MlmFrame.151"));
	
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
	
	// This field is typed JMenuItem but holds a JMenu. The add calls below therefore bind to
	// add(Component), which JMenu overrides to append to its popup, so Setup and Configure Zones
	// still land inside the Fan Coil submenu. If this becomes a plain JMenuItem, those entries
	// stop showing as a submenu.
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
	
	// This is also a JMenu held in a JMenuItem field. Link End Device, Refresh and RF Network
	// Status reach the Wireless popup only through JMenu's add(Component) override, so the object
	// must stay a JMenu.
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
	
	
	// Refresh is added to Wireless before RF Network Status, so it appears first even though it is
	// created second.
	miWizardWirelessRefresh = new JMenuItem("Refresh Network (In Order To Remove ED)");
	miWizardWirelessRefresh.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			miWizardWirelessRefreshActionPerfomed(e);
		}
	});
	miWizardsWireless.add(miWizardWirelessRefresh);
		// RF Network Status is added last, below Refresh.
		miWizardsWireless.add(miWizardsWirelessRFNetworkStatus);
	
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
	   // Attaches a JavaHelp help ID to the Help menu for context-sensitive help lookups.
	   CSH.setHelpIDString( menuHelp, "mlmHelp_start_gettingstarted_htm" );		//TODO update menu help on creation.
	   menuHelp.setMnemonic( KeyEvent.VK_H );
	   menuHelp.setText(Messages.getString("MlmFrame.menuHelp.text"));
	   menuBar.add( menuHelp );
	   
	   miHelpLaunchHelp = new JMenuItem(Messages.getString("MlmFrame.miHelpLaunchHelp.text")); 
	   // Plain F1 with no modifier key.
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

	   miHelpConfigVersions = new JMenuItem();
	   miHelpConfigVersions.addActionListener(new ActionListener() {
		   public void actionPerformed(ActionEvent e) {
			   miHelpConfigVersionsActionPerformed(e);
		   }
	   });
	   miHelpConfigVersions.setText("Configuration Versions");
	   miHelpConfigVersions.setMnemonic(KeyEvent.VK_C);
	   // Hidden but still added to Help with its listener.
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
	   
	   // Runs last, once every item field above has been assigned, so it can reach any of them
	   // without meeting null.
	   initMenuItemsEnableAndVisibleState();
	}

}
