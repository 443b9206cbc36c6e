package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import za.co.tellalix.bacs.net.mlm.AccessPointNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.wizards.AccessPoint.SelectAccessPointPanel;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

/**
 * Wizard card asking how many new end devices to link to the access point chosen on
 * selectedApPanel. getAddNumber returns the answer.
 */
public class NodeCount extends LharPanel {
  private JPanel panel;
  private JLabel lblEnterNumberOf;
  private JSpinner spinner;
  private SpinnerNumberModel spinnerNumberModel;
  private JPanel panel_1;
  private JFormattedTextField myTextField;
  private SelectAccessPointPanel selectedApPanel;
  private MasterController masterController;

  /**
   * Create the panel.
   */
  public NodeCount(MasterController masterController, SelectAccessPointPanel selectedApPanel) {
    this.masterController = masterController;
    this.selectedApPanel = selectedApPanel;
    setLayout(new BorderLayout(0, 0));

    panel_1 = new JPanel();
    add(panel_1);

    panel = new JPanel();
    ((FlowLayout) panel.getLayout()).setAlignment(FlowLayout.LEFT);
    panel_1.add(panel);

    lblEnterNumberOf = new JLabel("How many New End Devices are you Linking?");
    panel.add(lblEnterNumberOf);

    spinner = new JSpinner();
    // Range 1..60 until activate narrows the range to the free slots on the access point.
    spinnerNumberModel = new SpinnerNumberModel(1, 1, 60, 1);
    spinner.setModel(spinnerNumberModel);
    panel.add(spinner);

    // Ten equal grid rows keep the spinner row from stretching to fill the card.
    panel_1.setLayout(new GridLayout(10, 1, 0, 0));

    ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().selectAll();

    myTextField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();

    myTextField.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {

        Component c = e.getComponent();
        if (c instanceof JFormattedTextField) {
          final JFormattedTextField textField = ((JFormattedTextField) c);
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              textField.selectAll();
            }
          });

        }
      }
    });

  }

  public String gextTitle() {
    return "Number of New End Devices to Link";
  }

  public void reset() {
  }

  /**
   * Keeps the current maximum when there is no live controller or the node is not found. Otherwise
   * the maximum is the free slots, 15 minus linked devices, so 12 linked gives 3, and the current
   * value is kept between 1 and it. With no slot free, minimum, maximum and value are all 0.
   */
  private void setMaxToAdd() {
    Workspace workspace = Workspace.workspace;
    MasterController currentLiveOpenMasterController = workspace.gextCurrentLiveOpenMasterController();
    if (currentLiveOpenMasterController != null) {
      AccessPointNode ap;
      // The node returned here must be an AccessPointNode, or the cast throws.
      ap = (AccessPointNode) currentLiveOpenMasterController.getNode(selectedApPanel.getSelectedAccessPointSerialNumber(),
          6);
      if (ap != null) {
        ap.getNumberOfEndDevices();
        int usedNum = ap.getNumberOfLinkedEndDevices();
        int freeNum = Math.max(0, 15 - usedNum);
        spinnerNumberModel.setMinimum(Math.min(1, freeNum));
        spinnerNumberModel.setMaximum(freeNum);
        spinnerNumberModel.setValue(Math.min(Math.max((Integer) spinner.getValue(), 1), freeNum));
      }
    }
  }

  /**
   * Returns true if the card is able to continue or past the current one
   * 
   * @return true if it is in a state to go to the next card, false if it is inputting and cannot.
   */
  public boolean canGoToNextCard() {
    return true;
  }

  /**
   * Called when the card is getting activated Allows the methods called to redisplay and show stuff.
   */
  public void activate() {
    myTextField.requestFocusInWindow();
    myTextField.requestFocus();
    // Runs on every activation so the limit follows the access point currently selected.
    setMaxToAdd();
  }

  public int getAddNumber() {
    // Returns the model value, so text still being typed and not yet committed is not counted.
    return (Integer) spinner.getValue();
  }

  public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType eventType,
      Object... eventData) {
  }
}
