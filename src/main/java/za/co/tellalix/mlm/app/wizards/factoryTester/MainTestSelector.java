/*
 * A wizard card where the operator picks one main test from radio buttons and enters the number of
 * connected nodes, the job number and the operator name, all preloaded from the workspace's
 * last-used settings. Each child of mainPanel is one row panel, and the selection helpers find
 * tests by scanning the rows whose first component is a tagged radio button. canGoToNextCard
 * checks the node count against the controller before saving the entries back into the workspace
 * and filling the selected test's references. Pressing Enter anywhere in the card asks to move to
 * the next tab.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.mlm.app.Program;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.VerticalFlowLayout;

public class MainTestSelector extends LharPanel implements SelectedTestGetter {
  private LharLogger logger = new LharLogger(MainTestSelector.class);

  private SpinnerNumberModel spinnerNumberModel;

  private JPanel mainPanel;
  private ButtonGroup typebuttonGroup = new ButtonGroup();
  private JFormattedTextField myTextField;
  private MasterController masterController;

  private ArrayList<TestDescriptor> mainTests;
  private JTextField tfOperator;
  private JTextField tfJobnumber;

  /**
   * Create the panel.
   */
  public MainTestSelector(ArrayList<TestDescriptor> mainTests, MasterController masterController) {
    this.masterController = masterController;
    this.mainTests = mainTests;
    setLayout(new BorderLayout(0, 0));

    scrollPane = new JScrollPane();
    add(scrollPane, BorderLayout.CENTER);

    mainPanel = new JPanel();
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    scrollPane.setViewportView(mainPanel);
    scrollPane.setAutoscrolls(true);

    mainPanel.setLayout(new VerticalFlowLayout());

    // The spinner and text-field rows are added before the test rows, so getSelectedTest must skip
    // rows whose first component is not a radio button.
    addSpinnerNodeCount();
    addJobNumberAndOperator();
    init(mainTests);
  }

  /**
   * Each test becomes its own row. The radio button must be the row's first component, because the
   * selection helpers read getComponent(0). The descriptor is stored as its tag.
   */
  private void addRadioButtonPanel(TestDescriptor desc) {
    JPanel panel = new JPanel();
    ((FlowLayout) panel.getLayout()).setAlignment(FlowLayout.CENTER);
    JRadioButtonWithTag rb;
    panel.add(rb = new JRadioButtonWithTag(desc.name, desc));
    rb.toolTipText = desc.description;
    rb.setFont(rb.getFont().deriveFont(Font.BOLD, 16));
    ToolTipManager.sharedInstance().registerComponent(rb);

    // This preselects the test that was chosen last time, matched by name. All buttons share one
    // group, so at most one stays selected.
    if (desc.name.equals(Workspace.workspace.otherSettings.testerLastSelectedTestName))
      rb.setSelected(true);
    typebuttonGroup.add(rb);

    panel.add(new JLabel(" (" + desc.getSubTestString() + ")"));
    mainPanel.add(panel);
    // Clicking a button stores its name right away as the last selected test.
    rb.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        radioButtonActionPerformed(rb.getText());
      }
    });
  }

  private void addSpinnerNodeCount() {
    JLabel lbl;
    JPanel panel;
    lbl = new JLabel("Enter Number of Nodes Connected:");

    panel = new JPanel();
    ((FlowLayout) panel.getLayout()).setAlignment(FlowLayout.CENTER);
    panel.add(lbl);
    mainPanel.add(panel);
    JSpinner spinner = new JSpinner();
    // The initial value is the last-used node count and the range is 1 to 60. SpinnerNumberModel
    // throws IllegalArgumentException if the saved value lies outside that range.
    spinnerNumberModel = new SpinnerNumberModel(Workspace.workspace.otherSettings.testerLastNumberOfConnectedNodes, 1,
        60, 1);
    spinner.setModel(spinnerNumberModel);
    panel.add(spinner);

    ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().selectAll();

    myTextField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();

    // Select-all is deferred with invokeLater so it runs after the field's own focus handling, and
    // typing then replaces the whole number.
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

  private void addJobNumberAndOperator() {
    JPanel panel;
    JLabel lbl;

    // job number
    panel = new JPanel();
    ((FlowLayout) panel.getLayout()).setAlignment(FlowLayout.CENTER);
    lbl = new JLabel("Job Number:");
    tfJobnumber = new JTextField(Workspace.workspace.otherSettings.testerLastJobNumber);
    tfJobnumber.setColumns(15);
    panel.add(lbl);
    panel.add(tfJobnumber);
    mainPanel.add(panel);

    // operator
    panel = new JPanel();
    ((FlowLayout) panel.getLayout()).setAlignment(FlowLayout.CENTER);
    lbl = new JLabel("Operator:    ");
    tfOperator = new JTextField(Workspace.workspace.otherSettings.testerLastOperator);
    tfOperator.setColumns(15);
    panel.add(lbl);
    panel.add(tfOperator);
    mainPanel.add(panel);
  }

  protected void radioButtonActionPerformed(String s) {
    Workspace.workspace.otherSettings.testerLastSelectedTestName = s;
  }

  /**
   * Every call appends another set of radio rows to mainPanel. The constructor already calls this
   * once.
   */
  public void init(ArrayList<TestDescriptor> mainTests) {
    this.mainTests = mainTests;
    for (TestDescriptor descriptor : mainTests)
      addRadioButtonPanel(descriptor);

    // If no saved name matched, the first test is selected so that one is always chosen whenever
    // any tests exist.
    if (getSelectedTest() == null)
      selectFirstTest();

    // Enter is bound while focus is anywhere inside this panel, and it fires GoToNextTab so the
    // wizard can advance. canGoToNextCard is not consulted here.
    KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
    final AbstractAction action = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        fireLharPanelRequestEvent(LharPanel.LharPanelRequestEventType.GoToNextTab, null);
      }
    };

    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enterKey, "ENTER");
    getActionMap().put("ENTER", action);

  }

  /**
   * Returns the fixed card title.
   */
  public String gextTitle() {
    return "Select the Test To Run and Number of Connected Nodes";
  }

  public void reset() {
  }

  public boolean canGoToNextCard() {
    // Blocks when no test is selected. It also blocks when the typed count differs from the nodes
    // of that test's type on the controller, unless the test sets noSyncRequired. Typed text is
    // committed first when valid, and the model value is the one checked.
    TestDescriptor currentSelectedTest = getSelectedTest();
    try {
      myTextField.commitEdit();
    } catch (ParseException e) {
      // invalid text keeps the last valid model value
    }
    if (currentSelectedTest == null) {
      JOptionPane.showMessageDialog(this, "Please select a test to run.", "No Test selected",
          JOptionPane.INFORMATION_MESSAGE);
      return false;
    } else if (masterController.getAllNodesOfType(currentSelectedTest.nodeType).size() != ((Integer) spinnerNumberModel
        .getValue()).intValue() && !currentSelectedTest.implementation.noSyncRequired) {
      JOptionPane.showMessageDialog(this, "Number does not correspond to match what is actually connected.",
          "Diffuser Count Different", JOptionPane.INFORMATION_MESSAGE);
      myTextField.requestFocusInWindow();
      myTextField.requestFocus();
      return false;
    } else {
      // This reads the selection again. It is the same descriptor checked above.
      currentSelectedTest = getSelectedTest();

      // The entries are saved only after validation passes, so the next run of the card preloads
      // them.
      Workspace.workspace.otherSettings.testerLastJobNumber = tfJobnumber.getText();
      Workspace.workspace.otherSettings.testerLastOperator = tfOperator.getText();
      Workspace.workspace.otherSettings.testerLastNumberOfConnectedNodes = (Integer) spinnerNumberModel.getValue();

      // Populate the refs according to the workspace
      AllTests.populateRefTests(Workspace.getAllTests().library.list, currentSelectedTest.testDescriptors);

      String fileName = Program.getSettingsDirectory() + LharSystemProperty.getSep() + "Tests.xml";
      return true;
    }
  }

  /**
   * Focus goes to the spinner field, so its focus listener selects the number.
   */
  public void activate() {
    myTextField.requestFocusInWindow();
    myTextField.requestFocus();

    // In test mode with exactly one main test there is nothing to choose, so the card asks to skip
    // ahead.
    if (Workspace.workspace.isInLhaTestMode() && mainTests.size() == 1)
      fireLharPanelRequestEvent(LharPanel.LharPanelRequestEventType.GoToNextTab);

  }

  /**
   * Every child of mainPanel must be a JPanel, otherwise the cast throws. Returns the tag of the
   * first selected radio button, or null when none is selected.
   */
  @Override
  public TestDescriptor getSelectedTest() {
    Component allComp[] = mainPanel.getComponents();
    for (int i = 0; i < allComp.length; i++) {
      JPanel panel = (JPanel) allComp[i];
      if (panel.getComponent(0) instanceof JRadioButtonWithTag) {
        JRadioButtonWithTag radioButton = (JRadioButtonWithTag) panel.getComponent(0);
        if (radioButton.isSelected()) {
          return (TestDescriptor) radioButton.tag;
        }
      }
    }
    return null;
  }

  /**
   * This replaces the tag of the currently selected button rather than changing which button is
   * selected. It does nothing when no button is selected.
   */
  @Override
  public void setSelectedTest(TestDescriptor test) {
    Component allComp[] = mainPanel.getComponents();
    for (int i = 0; i < allComp.length; i++) {
      JPanel panel = (JPanel) allComp[i];
      if (panel.getComponent(0) instanceof JRadioButtonWithTag) {
        JRadioButtonWithTag radioButton = (JRadioButtonWithTag) panel.getComponent(0);
        if (radioButton.isSelected()) {
          radioButton.tag = test;
        }
      }
    }
  }

  /**
   * Selects the radio button in the first test row, in insertion order. It does nothing if there
   * are no tests.
   */
  private void selectFirstTest() {
    Component allComp[] = mainPanel.getComponents();

    for (int i = 0; i < allComp.length; i++) {
      Component c = (((JPanel) allComp[i]).getComponent(0));
      if (c instanceof JRadioButtonWithTag) {
        ((JRadioButtonWithTag) c).setSelected(true);
        return;
      }
    }
  }

  public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType eventType,
      Object... eventData) {

  }

  JScrollPane scrollPane = null;

  @Override
  public void dispose() {
  }
}
