/*
 * A wizard that follows state changes of the live master controller and reacts to them on the
 * Swing event thread. It shows or hides one shared progress window, cancels the wizard when
 * syncing fails or the connection is lost, and clears the card panels' actions once bulk sending
 * ends. It registers as a listener in the constructor and unregisters in dispose, or earlier on a
 * failed sync. When a panel asks for Next to be disabled, a one-shot timer turns it back on two
 * seconds later.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.MasterControllerState;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.ProgressDialog;

public class TesterAutoWizardPanels extends AutoWizardPanels implements MasterController.MasterControllerUpdateEventListener
{
    private LharLogger logger = new LharLogger(TesterAutoWizardPanels .class);

    /**
     * One-shot timer that re-enables Next 2000 ms after it is started. It is built in the
     * constructor and stopped in dispose.
     */
    private Timer timerDelayedNextButton;
    private boolean enableCancelClose;

    /**
     * Key under which ProgressDialog shows and hides the reset and bulk-send window, so every show
     * and hide here refers to the same dialog.
     */
    private static final String strBulkSendDoneProgressBarName = "BulkSdoSender";

    public TesterAutoWizardPanels(JFrame parent, boolean modal, String title, boolean enableNextBtn, boolean enableBackBtn, JComponent parentPanel, boolean enableCancelClose)
    {
        super(parent, modal, title, enableNextBtn, enableBackBtn, parentPanel);

        // Registers with whichever master controller is live at construction time; dispose looks
        // up the live controller again to unregister.
        Workspace.workspace.gextCurrentLiveOpenMasterController().addMasterControllerUpdateEventListener(this);
        this.enableCancelClose = enableCancelClose;

        timerDelayedNextButton = new Timer(2000, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {                
                        btnNext.setEnabled(true);
                }
            });
        // Without this the timer would keep firing every two seconds.
        timerDelayedNextButton.setRepeats(false);
    }

    /**
     * Called with the controller's old and new state. invokeAndWait blocks the calling thread
     * until the handler has run on the event dispatch thread, so this must not be called from that
     * thread. Only the first matching branch runs, tested on oldState in this order: reset, end of
     * syncing, bulk sending, disposing.
     */
    public void masterControllerUpdateEvent(final MasterControllerState oldState, final MasterControllerState newState, final Object data, final MasterController masterController)
    {
        final TesterAutoWizardPanels thisObject = this;
        try
        {
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        if (oldState.resetDetected)
                        {
                            // For a reset, data is the channel number and must be an Integer. Any
                            // other type throws, and the catch below logs it.
                            int id = (Integer)data;
                            String msg = String.format("Reset Detected on Channel %s.\r\nPlease manually reconnect to start the test.", id);
                            msg = String.format("Reset Detected on Channel %s.  Please wait for sync to finish.", id);

                            ProgressDialog.show(strBulkSendDoneProgressBarName, parent, "Reset", msg, false);
                        }
                        else if (oldState.syncing && !newState.syncing)
                        {
                            // Syncing just ended without success. The listener is removed first so
                            // no further events arrive, then the wizard is cancelled and the
                            // progress window hidden.
                            if(!newState.synched)
                            {
                            	String msg = String.format("Sync Failed.\r\nPlease manually reconnect to start the test.");
                            	if(Workspace.workspace.gextCurrentLiveOpenMasterController() != null)
                            	{
                            		Workspace.workspace.gextCurrentLiveOpenMasterController().removeMasterControllerUpdateEventListener(thisObject);
                            	}
                            	thisObject.cancel(msg, true);
                            	ProgressDialog.hide(strBulkSendDoneProgressBarName); 
                            }
                        }
                        else if (oldState.bulkSending)
                        {
                            // Bulk sending finished: the progress window is hidden and each card's
                            // action is cleared. Every non-null card must be an LharPanel, or the
                            // cast throws and the handler logs it.
                            if (!newState.bulkSending)
                            {
                                ProgressDialog.hide(strBulkSendDoneProgressBarName);

                                 if(cardPanels != null)
                                 {
                                     for(JPanel card : cardPanels)
                                     {
                                         if(card != null)
                                         {
                                             ((LharPanel)card).setAction(null);
                                         }                                         
                                     }
                                 }
                            }
                        }
                        else if (oldState.disposing && newState.disposing && !Workspace.workspace.busyWithFirmwareWizard)
                        {
                            // While the controller stays disposing and no firmware wizard is busy,
                            // the wizard is cancelled unless Cancel or OK was already clicked. The
                            // progress window is hidden either way.
                            String msg = "Connection Lost.\r\nPlease manually reconnect to start the test.";
                            
                            if ((!(cancelOrOkButtonClicked)))
                            {
                                    thisObject.cancel(msg, true);                            
                            }
                            ProgressDialog.hide(strBulkSendDoneProgressBarName);
                        }
                    }
                    catch (Exception e)
                    {
                        logger.writeSevere("Workspace update problem", e);
                    }
                }
            });
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    protected void btnOkActionPerformed(ActionEvent e)
    {
        super.btnOkActionPerformed(e);
    }

    /**
     * Unregisters from the current live controller and stops the timer before the base class
     * disposes, so no later state event or pending tick reaches this wizard.
     */
    public void dispose()
    {
        MasterController masterController = Workspace.workspace.gextCurrentLiveOpenMasterController();
        if(masterController != null)
        {
            masterController.removeMasterControllerUpdateEventListener(this);
        }
        timerDelayedNextButton.stop();
        super.dispose();
    }

    /**
     * The base class handles the request first. A request to disable Next then disables it and
     * starts the timer, so Next returns two seconds later. A show-progress request expects data as
     * a boolean flag, title, job name and message, in that order, and this method does nothing for
     * a false flag. A data array of the wrong type or too short is caught and reported in a
     * message box.
     */
    @Override
    public void lharPanelRequestEventChangeRequest(LharPanel.LharPanelRequestEventType type, Object... data)
    {
        super.lharPanelRequestEventChangeRequest(type, data);

        try
        {
            if(type == LharPanel.LharPanelRequestEventType.DisableEnableComponent)
            {
                LharPanel.LharComponentToUpdate lcu = (LharPanel.LharComponentToUpdate)data[0];
                if(lcu == LharPanel.LharComponentToUpdate.Next)
                {
                    btnNext.setEnabled(false);
                    timerDelayedNextButton.start();
                }
            }
            else if(type == LharPanel.LharPanelRequestEventType.ShowHideProgress)
            {
                boolean show = (boolean)data[0];
                String title = (String)data[1];
                String jobName = (String)data[2];
                String additionalMessage = (String)data[3];

                if(show)
                {
                    ProgressDialog.show(title, parent, jobName, additionalMessage);
                }
            }
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(parent, "Error in AutoWizardPanels.  Make sure your test node type is same as actual connected node!");
            ex.printStackTrace();
        }
    }
}
