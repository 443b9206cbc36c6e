/*
 * Shows a wizard step that takes one access point through either a refresh (erase it, then wait
 * for its end devices to be discovered again) or an add pass (enable discover mode), and reports
 * the expected, discovered and linked end-device counts. activate and reset snapshot the access
 * point's current counts and send the SDO write for the chosen mode. A one-second Swing timer then
 * polls the live master controller and redraws the counts and a countdown bar. The
 * master-controller listener sets routingTableReceived once the routing table arrives; only after
 * that does the timer show progress. When the discovered count equals the expected count, a
 * ten-second timer moves the wizard to the next tab, and canGoToNextCard stops the polling and
 * unregisters the listener.
 */
package za.co.tellalix.mlm.app.wizards.AccessPoint;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import za.co.tellalix.bacs.net.mlm.AccessPointNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.MasterControllerState;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeCount;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.ProgressDialog;

/**
 * Acts as a master-controller listener for routing-table and disposal changes, and as a network
 * listener that follows controllers as they are added or removed.
 */
public class AccessPointWizard extends LharPanel implements MasterController.MasterControllerUpdateEventListener, Network.NetworkUpdateEventListener
{

	private JPanel panel;
	private JPanel panelTitle;
	private JPanel panelDiscovered;
	private JPanel panelLinked;
	private JLabel lblTittle;
	private JLabel lblDiscoveredDevices;
	private JLabel lblLinkedDevices;
	private JButton btnStartShareAddress;
	/**
	 * Fires every second on the Swing event thread. It is started by refreshNetwork or
	 * addNewWallStatsToNetwork, and stopped by canGoToNextCard or when the controller is
	 * disposing.
	 */
	private Timer timerToStartWithPairingAccessPoint = null;
	private AccessPointNode accessPointNode;
	private JFrame parent;
	private static LharLogger logger = new LharLogger(AccessPointWizard.class);
	/**
	 * Selects the mode. When true, the access point is erased and the expected count is the
	 * earlier discovered count minus the timed-out devices. When false, discover mode is enabled
	 * and the expected count is the earlier count plus the number from nodeCountPanel.
	 */
	public boolean doRefreshNetwork = true;
	private JLabel lblForLblEndDevices;
	private JLabel lblForLblUnlinkedEndDevices;
	/**
	 * Set by masterControllerUpdateEvent and read by the polling timer; both run on the event
	 * thread, so no locking is used. Until it is true, the timer updates only the count labels.
	 */
	protected boolean routingTableReceived = false;
	private JPanel panelPleaseWait;
	private JLabel lblNbPleaseWait;
	private JPanel panelWithProgressBar;
	private JProgressBar pbMaxTimeTillDone;
	private int secondCounter;
	/**
	 * Seconds elapsed since activate or reset. The polling timer advances it up to
	 * maxTimeTillDone.
	 */
	private int count = 0;
	/**
	 * These three values are snapshots taken in activate: the end devices discovered before the
	 * request, the comms time-outs for the selected access point, and the longest end-device
	 * transmit interval in seconds, which is used as the countdown length.
	 */
	private int previouseDiscoverdCount;
	private int maxTimeTillDone;
	private int previouseTimeOutCount;
	private NodeCount nodeCountPanel;
	private JPanel panelClickApply;
	private JLabel lblClickApplyTo;
	private JLabel lblForExpectedDiscoverd;
	private JLabel lblExpectedDiscovered;
	private JPanel panelExpectedDiscovered;
	/**
	 * Acts as a one-shot timer, since its handler stops it before asking the wizard to go to the
	 * next tab, ten seconds after all expected devices are seen.
	 */
	private Timer timerDelayedApplyClick;
	private SelectAccessPointPanel selectedAp;



	/**
	 * Create the panel.
	 */
	public AccessPointWizard(JFrame parent, boolean doRefreshNetwork, SelectAccessPointPanel selectedAp, NodeCount nodeCountPanel)
	{
		setLayout(new BorderLayout(0, 0));
		this.nodeCountPanel = nodeCountPanel;
		this.selectedAp = selectedAp;
		this.parent = parent;
		this.doRefreshNetwork = doRefreshNetwork;

		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten rows; each status line sits in its own row panel with a caption label and a value
		// label.
		panel.setLayout(new GridLayout(10, 1, 0, 0));

		panelTitle = new JPanel();
		panel.add(panelTitle);

		lblTittle = new JLabel("End Device Status");
		lblTittle.setFont(new Font("Dialog", Font.BOLD, 28));
		panelTitle.add(lblTittle);

		panel.add(panelTitle);

		panelExpectedDiscovered = new JPanel();
		panel.add(panelExpectedDiscovered);

		lblForExpectedDiscoverd = new JLabel("Expected:");
		panelExpectedDiscovered.add(lblForExpectedDiscoverd);
		lblForExpectedDiscoverd.setFont(new Font("Dialog", Font.BOLD, 24));

		lblExpectedDiscovered = new JLabel("");
		panelExpectedDiscovered.add(lblExpectedDiscovered);
		lblExpectedDiscovered.setFont(new Font("Dialog", Font.BOLD, 24));

		panelDiscovered = new JPanel();
		panel.add(panelDiscovered);

		panelLinked = new JPanel();
		panel.add(panelLinked);

		lblForLblEndDevices = new JLabel("Discovered:");
		lblForLblEndDevices.setFont(new Font("Dialog", Font.BOLD, 24));
		panelDiscovered.add(lblForLblEndDevices);

		lblDiscoveredDevices = new JLabel("");
		lblDiscoveredDevices.setFont(new Font("Dialog", Font.BOLD, 24));
		panelDiscovered.add(lblDiscoveredDevices);

		lblForLblUnlinkedEndDevices = new JLabel("Linked:");
		lblForLblUnlinkedEndDevices.setFont(new Font("Dialog", Font.BOLD, 24));
		panelLinked.add(lblForLblUnlinkedEndDevices);

		lblLinkedDevices = new JLabel("");
		lblLinkedDevices.setFont(new Font("Dialog", Font.BOLD, 24));
		panelLinked.add(lblLinkedDevices);

		panelPleaseWait = new JPanel();
		panel.add(panelPleaseWait);

		String empty = "";
		String waitMessage;
		if (doRefreshNetwork)
		{
			waitMessage = "NB: Please wait for All Expected End Devices to be Discovered.";
		}
		else
		{
			waitMessage = "NB: Please wait for All Expected End Devices to be Discovered.";
		}
		lblNbPleaseWait = new JLabel(waitMessage);
		// Hidden until the routing table has been received; the polling timer shows it after that.
		lblNbPleaseWait.setVisible(false);
		panelPleaseWait.add(lblNbPleaseWait);

		panelWithProgressBar = new JPanel();
		panel.add(panelWithProgressBar);
		panelWithProgressBar.setLayout(new BorderLayout(0, 0));

		pbMaxTimeTillDone = new JProgressBar();
		panelWithProgressBar.add(pbMaxTimeTillDone, BorderLayout.CENTER);

		panelClickApply = new JPanel();
		panel.add(panelClickApply);

		lblClickApplyTo = new JLabel("Click Apply to Link Discovered End Devices.");
		lblClickApplyTo.setFont(new Font("Dialog", Font.BOLD, 16));
		panelClickApply.add(lblClickApplyTo);

		timerToStartWithPairingAccessPoint = new Timer(1000, new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				int numberOfEndDevices;

				// The controller is looked up on every tick rather than cached, so a controller
				// that has gone away shows zero counts instead of stale ones.
				MasterController controller = getWorkspace().gextCurrentLiveOpenMasterController();

				if (controller != null)
				{
					accessPointNode = (AccessPointNode) controller.getNode(selectedAp.getSelectedAccessPointSerialNumber(), NodeType.ACCESSPOINT);

					if (accessPointNode != null)
					{
						numberOfEndDevices = accessPointNode.getNumberOfEndDevices();
						int numberOfLinkedEndDevices = accessPointNode.getNumberOfLinkedEndDevices();
						int previouseTimeOutCountToAdd = 0;

						// Refresh mode subtracts the time-out count: with 12 devices discovered
						// before and 2 timed out, 10 are expected. Add mode adds the requested
						// number: 12 plus 3 gives 15.
						if (doRefreshNetwork)
						{
							previouseTimeOutCountToAdd = -1 * previouseTimeOutCount;
						}
						else
						{
							previouseTimeOutCountToAdd = nodeCountPanel.getAddNumber();
						}
						int expectedCount = previouseDiscoverdCount + previouseTimeOutCountToAdd;
						lblExpectedDiscovered.setText(expectedCount + "");
						lblDiscoveredDevices.setText(numberOfEndDevices + "");
						lblLinkedDevices.setText(numberOfLinkedEndDevices + "");

						if (routingTableReceived)
						{
							lblNbPleaseWait.setVisible(true);
							if (doRefreshNetwork)
							{
								panelWithProgressBar.setVisible(true);
							}

							// Compared for exact equality, so both fewer and more discovered
							// devices than expected keep the countdown running.
							if (((previouseDiscoverdCount + previouseTimeOutCountToAdd) != numberOfEndDevices))
							{
								pbMaxTimeTillDone.setStringPainted(true);
								// Remaining seconds are converted to milliseconds for formatting.
								// With maxTimeTillDone 300 and count 120, 180 seconds (180000 ms)
								// are shown.
								int timeLeft = (maxTimeTillDone - count);
								pbMaxTimeTillDone.setString("Max Time Left: " + RfNetworkStatus.getDateFromMillis(timeLeft * 1000));
								pbMaxTimeTillDone.setValue(count);
								pbMaxTimeTillDone.setMaximum(maxTimeTillDone);

							}
							else
							{
								// Starts the delayed-apply timer, which advances the wizard after
								// ten seconds.
								pbMaxTimeTillDone.setValue(maxTimeTillDone);
								pbMaxTimeTillDone.setString("Done");
								timerDelayedApplyClick.start();
							}

							// count stops at maxTimeTillDone, so once the countdown runs out,
							// every later tick in refresh mode repeats the else branch.
							if (count < maxTimeTillDone)
							{
								count++;
							}
							else
							{
								// Only refresh mode re-enables Apply, which activate disabled. The
								// message depends on whether any end devices are still discovered.
								if (doRefreshNetwork)
								{
									//force apply
									fireLharPanelRequestEvent(LharPanelRequestEventType.DisableEnableComponent, LharComponentToUpdate.Apply, true);

									if (numberOfEndDevices > 0)
									{
										lblNbPleaseWait.setText("Click Apply to Link Discovered End Devices.");
									}
									else
									{
										lblNbPleaseWait.setText("Click Apply to Un-Link End Devices.");
									}
								}

							}
						}
					}
					else
					{
						// No access point with the selected serial exists on this controller, so
						// the counts read as zero.
						lblDiscoveredDevices.setText("0");
						lblLinkedDevices.setText(0 + "");
					}
				}
				else
				{
					logger.writeWarning("Master controller == null");

					lblDiscoveredDevices.setText("0");
					lblLinkedDevices.setText(0 + "");
				}

			}
		});

		timerDelayedApplyClick = new Timer(10000, new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				timerDelayedApplyClick.stop();
				fireLharPanelRequestEvent(LharPanelRequestEventType.GoToNextTab);
			}
		});

	}




	@Override
	public String gextTitle()
	{
		return "";
	}





	@Override
	public void reset()
	{
		// Restarts the countdown and resends the request for the mode. Unlike activate, it keeps
		// the earlier count snapshot.
		count = 0;
		if (doRefreshNetwork)
		{
			refreshNetwork();
		}
		else
		{
			addNewWallStatsToNetwork();
		}
	}







	/**
	 * Leaving the card stops polling and unregisters this listener. With no live controller, the
	 * wizard stays on this card.
	 */
	@Override
	public boolean canGoToNextCard()
	{
		MasterController controller = getWorkspace().gextCurrentLiveOpenMasterController();

		if (controller != null)
		{
			timerToStartWithPairingAccessPoint.stop();
			controller.removeMasterControllerUpdateEventListener(this);
			return true;
		}
		else
		{
			return false;
		}

	}




	@Override
	public void activate()
	{
		// Refresh mode shows the countdown bar and hides the linked count and the Apply prompt;
		// add mode does the reverse.
		panelWithProgressBar.setVisible(doRefreshNetwork);
		panelClickApply.setVisible(!doRefreshNetwork);
		panelDiscovered.setVisible(true);
		panelLinked.setVisible(!doRefreshNetwork);

		MasterController controller = getWorkspace().gextCurrentLiveOpenMasterController();
		if (controller != null)
		{
			// Counts are captured before the request below is sent, so the expected value reflects
			// the state before the erase or discover. If the controller or access point is
			// missing, the previous values remain.
			accessPointNode = (AccessPointNode) controller.getNode(selectedAp.getSelectedAccessPointSerialNumber(), NodeType.ACCESSPOINT);
			if (accessPointNode != null)
			{
				previouseDiscoverdCount = accessPointNode.getNumberOfEndDevices();
				previouseTimeOutCount = controller.getWirelessWallstatCommsTimeOutCount(selectedAp.getSelectedAccessPointSerialNumber());
				maxTimeTillDone = controller.getMaximumTxIntervalOnEndDeviceForApSerialInSeconds(selectedAp.getSelectedAccessPointSerialNumber());
			}
		}

		int initialValue = 5;
		count = 0;

		if (doRefreshNetwork)
		{
			refreshNetwork();
		}
		else
		{
			addNewWallStatsToNetwork();
		}

		// Cancel and Previous are disabled for the rest of this step. In refresh mode, Apply also
		// stays disabled until the countdown ends.
		fireLharPanelRequestEvent(LharPanelRequestEventType.DisableEnableComponent, LharComponentToUpdate.Cancel, false);
		fireLharPanelRequestEvent(LharPanelRequestEventType.DisableEnableComponent, LharComponentToUpdate.Previous, false);
		if (doRefreshNetwork)
		{
			fireLharPanelRequestEvent(LharPanelRequestEventType.DisableEnableComponent, LharComponentToUpdate.Apply, false);
		}

	}




	private Workspace getWorkspace()
	{
		return Workspace.workspace;
	}

	/**
	 * Starts polling and listening, writes to the selected access point to enable discover mode,
	 * and shows a progress dialog keyed ResetSdoSender, which the routing-table update hides.
	 * routingTableReceived is not cleared here.
	 */
	private void addNewWallStatsToNetwork()
	{
		MasterController controller = getWorkspace().gextCurrentLiveOpenMasterController();
		if (controller != null)
		{
			timerToStartWithPairingAccessPoint.start();
			controller.addMasterControllerUpdateEventListener(this);
			// enable discover mode on the selected access point
			controller.requestSdoRequestSingleWrite(6, selectedAp.getSelectedAccessPointSerialNumber(), 61, 1,
					Boolean.valueOf(true));

			ProgressDialog.show("ResetSdoSender", parent, "Wireless", "Enabling Discover Mode", false);
		}

	}



	/**
	 * Clears routingTableReceived so the timer waits for a fresh routing table before judging
	 * progress. The progress dialog stays up until that table arrives or the controller is
	 * disposing.
	 */
	public void refreshNetwork()
	{
		MasterController controller = getWorkspace().gextCurrentLiveOpenMasterController();
		if (controller != null)
		{
			controller.addMasterControllerUpdateEventListener(this);
			timerToStartWithPairingAccessPoint.start();
			// erase the selected access point
			controller.requestSdoRequestSingleWrite(6, selectedAp.getSelectedAccessPointSerialNumber(), 62, 1, Boolean.valueOf(true));
			routingTableReceived = false;

			ProgressDialog.show("ResetSdoSender", parent, "Wireless", "Erasing Access Point", false);
		}
	}



	/**
	 * Follows controllers added to the network so that their state changes reach this panel.
	 */
	@Override
	public void networkUpdateEventMasterControllerAdded(MasterController controller)
	{
		controller.addMasterControllerUpdateEventListener(this);

	}




	@Override
	public void networkUpdateEventMasterControllerRemoved(MasterController controller)
	{
		controller.removeMasterControllerUpdateEventListener(this);

	}




	@Override
	public void networkUpdateEvent(MasterController.State state)
	{
	}




	@Override
	public void masterControllerUpdateEvent(final MasterControllerState changedState, final MasterControllerState newState, final Object controllerTag, final MasterController controller)
	{

		final AccessPointWizard apw = this;
		try
		{
			// Runs the handling on the event thread and blocks the controller's thread until it
			// finishes, so the fields and Swing components are touched from that one thread.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					try
					{
						if (changedState.initDone)
						{
						}

						if (changedState.resetDetected)
						{
							logger.writeWarning("Reset happened########");
						}
						// Only a change to the routing-table flag, or failing that to the
						// disposing flag, leads to action. initDone does nothing and resetDetected
						// only logs.
						if (changedState.routingTableReceived)
						{//Only interested in routing table changed

							if (newState.routingTableReceived)
							{
								ProgressDialog.hide("ResetSdoSender");
								routingTableReceived = true;
							}
						}
						else if (changedState.disposing)
						{
							// When the controller goes offline, the wizard exits: polling stops,
							// the progress dialog closes and this panel is disposed.
							if (newState.disposing) // master controller went offline
							{
								timerToStartWithPairingAccessPoint.stop();
								fireLharPanelRequestEvent(LharPanelRequestEventType.ExitWizard, (Object[]) null);
								ProgressDialog.hide("ResetSdoSender");
								apw.dispose();
							}
						}
					}
					catch (Exception e1)
					{
						logger.writeSevere("State update error.", e1);
					}
				}
			});

		}
		catch (Exception e)
		{
			logger.writeSevere("State update error.", e);
		}

	}

	@Override
	public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType type, Object... data)
	{
		String message;
		// If the wizard is closing while this card is active, the user is asked a question worded
		// for the mode. Yes moves to the next tab; no leaves the card as it is.
		if (active && type == AutoWizardPanels.AutoWizardPanelsRequestEventType.Closing)
		{
			message = "Remove Undiscovered End Devices?";
			if (!doRefreshNetwork)
			{
				message = "Link Discovered End Devices?";
			}
			if (JOptionPane.showConfirmDialog(parent, message, "Wireless", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION)
			{
				fireLharPanelRequestEvent(LharPanelRequestEventType.GoToNextTab);
			}
		}
	}
}
