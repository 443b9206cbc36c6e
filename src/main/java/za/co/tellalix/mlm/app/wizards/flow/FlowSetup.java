/*
 * Builds a wizard page titled "Setup" with a checkbox that switches flow on or off and two delay
 * spinners in minutes. Clicking the checkbox runs cbOccupanceEnableActionPerformed, which relabels
 * the box and either restores both delays to 15 with their spinners enabled, or forces them to 0
 * with the spinners disabled. reset puts the page back into the checked, 15 and 15 state. Callers
 * read the result through getDelays and isMustEnablePressurePressentOnAllNodes, and the page never
 * blocks moving to the next card.
 */
package za.co.tellalix.mlm.app.wizards.flow;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.Ref;

public class FlowSetup extends LharPanel {
	private static final String strEnableOccupancy = "Enable Flow";
	private static final String strDisableOccupancy = "Disable Flow";
	private JPanel panel;
	private JLabel lblNewLabel;
	private JLabel lblNewLabel_1;
	private JSpinner spinnerDelay1;
	private JPanel panel_1;
	private JPanel panel_2;
	private JSpinner spinnerDelay2;
	private JLabel lblMinutes;
	private JLabel lblMinutes_1;
	private SpinnerNumberModel spinnerNumModel1;
	private SpinnerNumberModel spinnerNumModel2;
	private JPanel panel_3;
	private JLabel lblEnable;
	private JCheckBox cbOccupanceEnable;
	private JPanel panel_5;
	private JLabel lblMoreInfo;

	public FlowSetup() {
		setLayout(new BorderLayout(0, 0));

		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// The grid has ten single-column rows but only four are filled, so each row gets a tenth
		// of the height and the rest stays blank.
		panel.setLayout(new GridLayout(10, 1, 0, 0));

		panel_3 = new JPanel();
		panel.add(panel_3);

		lblEnable = new JLabel("Action:");
		panel_3.add(lblEnable);

		cbOccupanceEnable = new JCheckBox(strEnableOccupancy);
		cbOccupanceEnable.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cbOccupanceEnableActionPerformed(e);

			}
		});
		// Selecting the box in code fires no ActionEvent, so the handler does not run here; the
		// initial label and the spinner defaults below already match the checked state.
		cbOccupanceEnable.setSelected(true);
		panel_3.add(cbOccupanceEnable);
		
		panel_1 = new JPanel();
		// Both delay rows are built hidden, so the user cannot see or edit the delays on this
		// page, but getDelays still reports their model values.
		panel_1.setVisible(false);
		
		panel_5 = new JPanel();
		panel.add(panel_5);
		
		lblMoreInfo = new JLabel("");
		panel_5.add(lblMoreInfo);
		// panel_1 is added after panel_5, so the empty info row sits between the checkbox row and
		// the delay rows.
		panel.add(panel_1);

		lblNewLabel = new JLabel("Delay 1:");
		panel_1.add(lblNewLabel);
		lblNewLabel.setHorizontalAlignment(SwingConstants.LEFT);

		spinnerDelay1 = new JSpinner();
		// The value starts at 15, with a range of 0 to 1000 and a step of 1; the int arguments
		// keep the value an Integer, which is what getDelays casts to.
		spinnerNumModel1 = new SpinnerNumberModel(15, 0, 1000, 1);
		spinnerDelay1.setModel(spinnerNumModel1);
		panel_1.add(spinnerDelay1);

		lblMinutes = new JLabel("minutes");
		panel_1.add(lblMinutes);
		
		panel_2 = new JPanel();
		panel_2.setVisible(false);
		panel.add(panel_2);

		lblNewLabel_1 = new JLabel("Delay 2:");
		panel_2.add(lblNewLabel_1);

		spinnerDelay2 = new JSpinner();
		spinnerNumModel2 = new SpinnerNumberModel(15, 0, 1000, 1);
		spinnerDelay2.setModel(spinnerNumModel2);
		panel_2.add(spinnerDelay2);

		lblMinutes_1 = new JLabel("minutes");
		panel_2.add(lblMinutes_1);

	}

	@Override
	public String gextTitle() {
		return "Setup";
	}

	@Override
	public void reset() {
		// The label and spinners are set by hand because setSelected does not run the action
		// handler.
		cbOccupanceEnable.setSelected(true);
		cbOccupanceEnable.setText(strEnableOccupancy);

		spinnerNumModel1.setValue(15);
		spinnerNumModel2.setValue(15);
		spinnerDelay1.setEnabled(true);
		spinnerDelay2.setEnabled(true);
	}

	/**
	 * Fills the caller's Ref holders instead of returning values: both delays are 0 after the box
	 * is cleared, and otherwise 15 unless they have been changed.
	 */
	public void getDelays(Ref<Integer> delay1Receiver, Ref<Integer> delay2Receiver ) {
		delay1Receiver.set((Integer) spinnerNumModel1.getValue());
		delay2Receiver.set((Integer) spinnerNumModel2.getValue());
	}
	private boolean isMustEnableFlow(){
		return cbOccupanceEnable.isSelected();
	}

	/**
	 * Reports exactly the checkbox state.
	 */
	public boolean isMustEnablePressurePressentOnAllNodes(){
		if(isMustEnableFlow()) return true;
		return false;
	}
 
	/**
	 * Runs on each click by the user. Checking the box always writes 15, so an earlier delay is
	 * lost: 40 becomes 0 when the box is cleared and 15 when it is checked again.
	 */
	protected void cbOccupanceEnableActionPerformed(ActionEvent e) {
		if (cbOccupanceEnable.isSelected()) {
			cbOccupanceEnable.setText(strEnableOccupancy);

			spinnerNumModel1.setValue(15);
			spinnerNumModel2.setValue(15);
			spinnerDelay1.setEnabled(true);
			spinnerDelay2.setEnabled(true);

		} else {
			cbOccupanceEnable.setText(strDisableOccupancy);
			spinnerNumModel1.setValue(0);
			spinnerNumModel2.setValue(0);
			spinnerDelay1.setEnabled(false);
			spinnerDelay2.setEnabled(false);
		}
	}
	@Override
	public void autoWizardPanelsRequestEventChangeRequest(
			AutoWizardPanels.AutoWizardPanelsRequestEventType request, Object... arg1) {

	}
	@Override
	public void activate() {

	}
	@Override
	public boolean canGoToNextCard() {
		return true;
	}

}
