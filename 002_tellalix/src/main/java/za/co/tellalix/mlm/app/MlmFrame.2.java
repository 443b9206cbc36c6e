package za.co.tellalix.mlm.app;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.menu.SingleCDockableListMenuPiece;
import bibliothek.gui.dock.facile.menu.RootMenuPiece;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

import za.co.tellalix.bacs.net.data.DataConversions;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.tools.LharExceptionOccurredHandler;
import za.co.tellalix.tools.LharFile;

/**
 * This is the main window. It listens for dockable state and focus, workspace, network, master
 * controller and channel updates, and handles reported exceptions.
 */
public class MlmFrame extends JFrame implements CDockableStateListener, CFocusListener,
		WorkspaceUpdateEventListener, Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener,
		Channel.ChannelUpdateEventListener, LharExceptionOccurredHandler {

	
	/**
	 * This is shared by every frame and used from static code such as setMlmDataDescription.
	 */
	public static ErrorEmailsSendOptimiser errorEmailOptimiser = new ErrorEmailsSendOptimiser();
	private  CControl control = null;
	private  JMenuBar menuBar;
	
	private JMenuItem miViewOpenNewTerminal; 
	private JMenuItem miViewResetToDefault; 
	private JCheckBoxMenuItem cbmiEnableDocking;
	private JCheckBoxMenuItem cbmiViewShowProjectView;

	private JPanel panelStatus;
	private JPanel panelStatusLeft;
	private JLabel lblStatus;
	private JLabel label;
	private JPanel panelChannelInfo;
	private JLabel lblForSpace;
	private JLabel lblActivity;
	private JPanel panelActivity;

	private JPanel panelProgress;
	private JProgressBar pgbCh1;
	private JProgressBar pgbCh2;
	private JProgressBar pgbCh3;
	private JProgressBar pgbCh4;
	
    private JPanel panelContent;
    private JPanel panelBottomButtons;
    private LhaToggleButton tbtnVerifyList;
    private LhaToggleButton tbtnOutput;
    private LhaToggleButton tbtnCommsLog;
    private LhaToggleButton tbtnReset;
    private LhaToggleButton tbtnDebugLog;
    private JLabel lblLogs;
    private JLabel lblSplit;
    
    private Timer timerDoStartupOpenSection = null;
    private Timer timerDisplayAvailableRam = null;
    private JLabel lblRam;
    
	boolean hasShownRamMessage = false;
	Integer curMemoryPosition = -1;
	
	public static enum WindowTitles {
		Project,
		Output,
		Network,
		NodeEditor,
		CommsLog,
		NodeList,
		VerifyList,
		DebugLog,
		Reset };

	
	/**
	 * This picks the MlmDataDescription that SdoHelper uses from the server copy and the
	 * settings-folder copy, asking the user when the server copy is newer.
	 */
	private static void setMlmDataDescription(JFrame owner) {

		MlmDataDescription diskDoc = Workspace.gextDiskMlmDataDescription(false);
		MlmDataDescription serverDoc = Workspace.gextAppMlmDataDescription();
		
		// Without custom configurations, the server description is always used. Any disk copy is
		// moved into the backup folder and deleted so it cannot be picked up later.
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
				diskDoc = Workspace.gextDiskMlmDataDescription(false);
			}
			
			double diskVersion = diskDoc.gextScaledVersion();
			double serverVersion = serverDoc.gextScaledVersion();
			
			// Notify user of custom configuration
			if (diskDoc.isCustomVersion()) {
				JOptionPane.showMessageDialog(owner,
						String.format(Messages.getString("MlmFrame.20") + " '%.2f' " + Messages.getString("MlmFrame.22"), diskVersion), //$NON-NLS-1$
						Messages.getString("MlmFrame.23"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			}
			
			// A disk file at the same or a higher version than the server is used as it is, with
			// no prompt.
			if (diskVersion >= serverVersion) {
				SdoHelper.setMlmDataDescription(diskDoc);
			} else {

				// The prompt is skipped once the user has declined this server version or a newer
				// one. For example, after declining 1.20 the app keeps the disk file without
				// asking while the server stays at 1.20, and asks again once it reports 1.30.
				boolean ffnRequiresUpdate = Workspace.workspace.lastAppMlmDesVersionUserDidNotWantToUse < serverVersion;
				
				// prevent asking user again
				if (ffnRequiresUpdate) {
					
					String customIdent = Messages.getString("MlmFrame.24") + " "; //$NON-NLS-1$ //$NON-NLS-2$
					String custom = Messages.getString("MlmFrame.25"); //$NON-NLS-1$
					
					if (diskDoc.isCustomVersion() == false) {
						custom = "";
						customIdent = "";
					}
						
					String server = Messages.getString("MlmFrame.28"); //$NON-NLS-1$
					
					if (serverDoc.isCustomVersion() == false) {
						server = "";
					}
					
					String newFeaturesLits = String.format("");
					newFeaturesLits += Workspace.buildNewFeaturesString("\r\n\r\n" + Messages.getString("MlmFrame.32") + "", diskVersion, serverVersion).replace("<p>", "\r\n").replace("</p>", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					newFeaturesLits += "\r\n";
					
					String message = String.format(Messages.getString("MlmFrame.42") + " %s " + Messages.getString("MlmFrame.44") + " '%.2f' " + Messages.getString("MlmFrame.46") + "", server, serverVersion); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					message += newFeaturesLits;
					message += String.format("\r\n" + Messages.getString("MlmFrame.48") + ":\r\n\r\n");
					message += String.format(Messages.getString("MlmFrame.50") + " %sversion  '%.2f'.\r\n ", customIdent, diskVersion); //$NON-NLS-1$ //$NON-NLS-2$
					message += String.format(Messages.getString("MlmFrame.52") + " %sversion  '%.2f' " + Messages.getString("MlmFrame.54") + " %s'%.2f'%s.\r\n ", customIdent, diskVersion, server, serverVersion, custom); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					message += "\r\n" + Messages.getString("MlmFrame.57");
					
					Object[] options = {Messages.getString("MlmFrame.58"), Messages.getString("MlmFrame.59")}; //$NON-NLS-1$ //$NON-NLS-2$
					int response = JOptionPane.showOptionDialog(owner, message, Messages.getString("MlmFrame.60"), //$NON-NLS-1$
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.INFORMATION_MESSAGE,
							null,
							options,
							0);
			
					// showOptionDialog returns the index into options, so case 0 is the first
					// entry and case 1 the second. Reordering the options array swaps which answer
					// updates the file.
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

					// This runs after either answer, but only when the prompt was shown.
					MlmFrame.errorEmailOptimiser.removeErrorWithEmailErrorFileIfExists();
				} else {
					SdoHelper.setMlmDataDescription(diskDoc);  // fall back
				}
			}
			
			
		}

		
		// On first use a fresh DataConversions is stored. Otherwise the saved conversions are
		// applied to whichever description was made active above, so that choice must be made
		// first.
		if (Workspace.workspace.dataConversions == null) {
			Workspace.workspace.dataConversions = new DataConversions();
		} else {
			
			MlmDataDescription x = SdoHelper.getMlmDataDescription();
			x.dataConversions.apply(Workspace.workspace.dataConversions);
			
		}
		
		
	}

	
	protected void timerDisplayAvailableRam() {
		// The timer is stopped for the whole check because the modal dialog below keeps
		// dispatching events. Without this, further ticks could re-enter this method while the
		// dialog is open. It is restarted at the end.
		timerDisplayAvailableRam.stop();
				
		Runtime runTime = Runtime.getRuntime();
		int bytesInMB = 1048576;
		// This is used heap in decimal megabytes, not free memory.
		long available = getLiveHeapMemoryMB(runTime);
		
		lblActivity.setToolTipText(available + Messages.getString("MlmFrame.66") + " "); //$NON-NLS-1$ 
		
		// Thresholds are in MB. Above 1400 shows red, 1301 to 1400 orange, and 1201 to 1300
		// yellow. Anything lower uses the normal control colour and only changes the bucket passed
		// to checkMemory.
		if (available > 1400) {
			
			String message = Messages.getString("MlmFrame.67"); //$NON-NLS-1$
			lblRam.setOpaque(true);
			
			// The error dialog appears once per frame, but the output panel message repeats on
			// every tick while usage stays above 1400.
			if (hasShownRamMessage == false) {
				 
				lblRam.setBackground(Color.red);
				lblRam.setOpaque(true);
				
				hasShownRamMessage = true;
				JOptionPane.showMessageDialog(this, message, Messages.getString("MlmFrame.68"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				
			}
			
			getWorkspace().sextWriteToOutputPanel(message);
			
		} else if (available <= 1400 && available > 1300) {
			
			 lblRam.setBackground(Color.orange);
			 checkMemory(700);
			 
		} else if (available <= 1300 && available > 1200) {
			
			 lblRam.setBackground(Color.yellow);
			 checkMemory(600);
			 
		} else if (available <= 1200 && available > 600) {
			
			 lblRam.setBackground(Workspace.colorControl);
			 checkMemory(600);
			 
		} else if (available <= 600 && available > 500) {
			 		 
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
			
			 lblRam.setBackground(Workspace.colorControl);
			 
		}
		
		timerDisplayAvailableRam.start();
	}
	
	/**
	 * We exclude the part of HEAP that is not used. Ie free.
	 */
	private long getLiveHeapMemoryMB(Runtime runTime) {

		// This is the fallback: bytes currently allocated minus free, which still includes garbage
		// that has not been collected yet.
		long totalMB = runTime.totalMemory() - runTime.freeMemory(); 
		
		// If possibe, only use HEAP
		long totalMB2 = 0;
		try {
			
			// Collection usage is the heap left after the most recent GC, so summing it over heap
			// pools counts only live objects.
			for (MemoryPoolMXBean mpBean: ManagementFactory.getMemoryPoolMXBeans()) {
				if (mpBean.getType() == MemoryType.HEAP) {
					MemoryUsage memUsage = mpBean.getCollectionUsage();
					
					// If any heap pool reports no collection usage, the whole sum is dropped and
					// the fallback is used.
					if(memUsage == null) {
						return totalMB/1000000;
					}
					
					totalMB2 += memUsage.getUsed();
				}
			}
				
		} catch (Exception ex) {
			return totalMB/1000000;
		}
		
		if (totalMB2 <= 0) {
			return totalMB/1000000;
		}
		
		// The smaller of the two figures wins, so a pool sum larger than the live allocation never
		// raises the reading.
		if (totalMB2 < totalMB) {
			totalMB = totalMB2;
		}
		
		// This divides by 1,000,000, not 1,048,576. For example, 1,500,000,000 bytes gives 1500,
		// which is in the red band.
		return (totalMB/1000000);
	}
	
	/**
	 * This only records the latest bucket. Negative values leave curMemoryPosition unchanged, and
	 * Integer != int compares by value here.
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
	 * This is a one-shot startup action. It stops its own timer after reopening the last connected
	 * section, and only does so when a project is loaded and the saved path is non-empty.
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
	 * A custom disk file is first copied to a name that includes its version so the user's edits
	 * survive the overwrite. A failed backup is only printed and the overwrite still goes ahead.
	 */
	private static void updateToLatestMcuConfigFile(MlmDataDescription diskDoc, MlmDataDescription serverDoc) {
		
		String target = Workspace.getDiskMlmDataDescriptionFfn();

		if (diskDoc.isCustomVersion()) {
			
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
		
		// The in-memory server description is made active rather than the file just written being
		// read back.
		SdoHelper.setMlmDataDescription(serverDoc);		
	}
	
	private void initStatusBar() {
		panelStatus = new JPanel();
		getContentPane().add(panelStatus, BorderLayout.SOUTH);
		panelStatus.setLayout(new BorderLayout(0, 0));
		
		panelStatusLeft = new JPanel();
		panelStatusLeft.setLayout(new BorderLayout(0, 0));
		
		label = new JLabel(""); //$NON-NLS-1$
		panelStatusLeft.add(label, BorderLayout.WEST);
		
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
		
		// There is one fixed-width progress bar per channel, four in all, each showing its
		// percentage text.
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
		
		// Fixing minimum and preferred size at 16 by 16 keeps the indicator square and the size of
		// its bordered panel steady.
		lblActivity = new JLabel("\\"); //$NON-NLS-1$
		lblActivity.setFont(new Font(Messages.getString("MlmFrame.74"), Font.PLAIN, 12)); //$NON-NLS-1$
		lblActivity.setHorizontalTextPosition(SwingConstants.CENTER);
		lblActivity.setHorizontalAlignment(SwingConstants.CENTER);
		lblActivity.setMinimumSize(new Dimension(16, 16));
		lblActivity.setPreferredSize(new Dimension(16, 16));
		panelActivity.add(lblActivity);
		
		lblForSpace = new JLabel("   "); //$NON-NLS-1$
		panelChannelInfo.add(lblForSpace);
		
	    panelContent = new JPanel();
	    panelContent.setPreferredSize(new Dimension(50, 10));
		getContentPane().add(panelContent, BorderLayout.CENTER);
		panelContent.setLayout(new BorderLayout(0, 0));
		
		panelBottomButtons = new JPanel();
		panelBottomButtons.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		lblLogs = new JLabel("");
		lblSplit = new JLabel("   ");
		
		tbtnVerifyList = new LhaToggleButton(getWindowNameFromEnum(WindowTitles.VerifyList));
		tbtnVerifyList.setMargin(new Insets(0, 0, 0, 0));
		tbtnOutput = new LhaToggleButton(getWindowNameFromEnum(WindowTitles.Output));
		tbtnCommsLog = new LhaToggleButton(getWindowNameFromEnum(WindowTitles.CommsLog));
		tbtnReset = new LhaToggleButton(getWindowNameFromEnum(WindowTitles.Reset));
		tbtnDebugLog = new LhaToggleButton(getWindowNameFromEnum(WindowTitles.DebugLog));
		// The debug log button is always added but hidden unless enabled. Its trailing spacer is
		// added only when it is shown.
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
		
		if (getWorkspace().isShowDebugLogEnabled) {
			panelBottomButtons.add(new JLabel(" "));
		}
		
		// One shared listener serves all five toggle buttons, so tbtnActionPerformed must tell
		// them apart by event source.
		ActionListener tbtnActionPerformed = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tbtnActionPerformed(e);
		}};
		
		Color color = Workspace.colorControl;
		tbtnVerifyList.setBorder(new LineBorder(color, 2));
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
	
	
	private void createViewMenu() {

		RootMenuPiece root = new RootMenuPiece(Messages.getString("MlmFrame.98"), false); //$NON-NLS-1$
		root.add(new SingleCDockableListMenuPiece(control));
		root.getMenu().setMnemonic(KeyEvent.VK_V);
		
		// Index 2 puts View third. The menu bar must already hold at least two menus, and control
		// must be set before this runs.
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
		
		cbmiEnableDocking = new JCheckBoxMenuItem();
		cbmiEnableDocking.setSelected(getWorkspace().startInDockingModeEnabled);
		cbmiEnableDocking.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				String message = String.format(Messages.getString("MlmFrame.100") + "\r\n" + Messages.getString("MlmFrame.102")); //$NON-NLS-1$
				int yesOption = JOptionPane.YES_OPTION;
				
				// 0 is YES_OPTION. Any other answer, including closing the dialog, unticks the
				// item and clears the start-up flag.
				if (JOptionPane.showConfirmDialog(null, message, Messages.getString("MlmFrame.103"), JOptionPane.YES_NO_OPTION) == 0) { //$NON-NLS-1$
					getWorkspace().startInDockingModeEnabled = true;
				} else {
					cbmiEnableDocking.setSelected(false);
					getWorkspace().startInDockingModeEnabled = false;
				}
			}
		});
		
		cbmiEnableDocking.setText(Messages.getString("MlmFrame.104")); //$NON-NLS-1$
		// miViewOpenNewTerminal and cbmiViewShowProjectView must already be created before this
		// method runs.
		root.getMenu().add(miViewOpenNewTerminal);
		root.getMenu().add(cbmiViewShowProjectView);
		
		// Reset to default is shown only when advanced docking is enabled.
		miViewResetToDefault.setVisible(getWorkspace().isAdvancedDockingEnable);
	
	}




		
}
