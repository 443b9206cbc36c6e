/*
 * Builds the occupancy wizard's setup page, with localised texts from Messages, a checkbox that
 * switches occupancy on or off, and two visible delay spinners in minutes. Clicking the checkbox
 * relabels it and either restores both delays to 15 and enables them, or sets both to 0 and
 * disables them. reset returns the page to the checked, 15 and 15 state. Callers read the choices
 * through isMustEnableOccupancy and getDelays.
 */
package za.co.tellalix.mlm.app.wizards.occupancy;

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

public class OccupancySetup extends LharPanel {
	/**
	 * Both labels are resolved once when the class loads; a missing key shows as the key wrapped
	 * in exclamation marks instead of raising an error.
	 */
	private static final String strEnableOccupancy = Messages.getString("OccupancySetup.0"); //$NON-NLS-1$
	private static final String strDisableOccupancy = Messages.getString("OccupancySetup.1"); //$NON-NLS-1$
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

	public OccupancySetup() {

		setLayout(new BorderLayout(0, 0));

		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten rows, of which three are filled: the checkbox row and the two delay rows.
		panel.setLayout(new GridLayout(10, 1, 0, 0));

		panel_3 = new JPanel();
		panel.add(panel_3);

		lblEnable = new JLabel(Messages.getString("OccupancySetup.lblEnable.text")); //$NON-NLS-1$
		panel_3.add(lblEnable);

		cbOccupanceEnable = new JCheckBox(strEnableOccupancy);
		cbOccupanceEnable.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cbOccupanceEnableActionPerformed(e);

			}
		});
		// No ActionEvent fires for a selection made in code, so the enabled text and the defaults
		// of 15 set up here must match the checked state by themselves.
		cbOccupanceEnable.setSelected(true);
		panel_3.add(cbOccupanceEnable);

		panel_1 = new JPanel();
		panel.add(panel_1);

		lblNewLabel = new JLabel(Messages.getString("OccupancySetup.lblNewLabel.text")); //$NON-NLS-1$
		panel_1.add(lblNewLabel);
		lblNewLabel.setHorizontalAlignment(SwingConstants.LEFT);

		spinnerDelay1 = new JSpinner();
		// Starts at 15, with a range of 0 to 1000 in steps of 1; the int arguments keep the value
		// an Integer for the cast in getDelays.
		spinnerNumModel1 = new SpinnerNumberModel(15, 0, 1000, 1);
		spinnerDelay1.setModel(spinnerNumModel1);
		panel_1.add(spinnerDelay1);

		lblMinutes = new JLabel(Messages.getString("OccupancySetup.lblMinutes.text")); //$NON-NLS-1$
		panel_1.add(lblMinutes);

		panel_2 = new JPanel();
		panel.add(panel_2);

		lblNewLabel_1 = new JLabel(Messages.getString("OccupancySetup.lblNewLabel_1.text")); //$NON-NLS-1$
		panel_2.add(lblNewLabel_1);

		spinnerDelay2 = new JSpinner();
		spinnerNumModel2 = new SpinnerNumberModel(15, 0, 1000, 1);
		spinnerDelay2.setModel(spinnerNumModel2);
		panel_2.add(spinnerDelay2);

		lblMinutes_1 = new JLabel(Messages.getString("OccupancySetup.lblMinutes_1.text")); //$NON-NLS-1$
		panel_2.add(lblMinutes_1);

	}

	@Override
	public String gextTitle() {
		return Messages.getString("OccupancySetup.2"); //$NON-NLS-1$
	}

	@Override
	public void reset() {
		// The text and spinners are set explicitly because setSelected does not trigger the click
		// handler.
		cbOccupanceEnable.setSelected(true);
		cbOccupanceEnable.setText(strEnableOccupancy);

		spinnerNumModel1.setValue(15);
		spinnerNumModel2.setValue(15);
		spinnerDelay1.setEnabled(true);
		spinnerDelay2.setEnabled(true);
	}

	/**
	 * Writes both delays into the given Ref holders; after the box is cleared they are 0 and 0.
	 */
	public void getDelays(Ref<Integer> delay1Receiver, Ref<Integer> delay2Receiver ) {
		delay1Receiver.set((Integer) spinnerNumModel1.getValue());
		delay2Receiver.set((Integer) spinnerNumModel2.getValue());
	}

	public boolean isMustEnableOccupancy(){
		return cbOccupanceEnable.isSelected();
	}

	/**
	 * Runs on each click by the user. Checking the box always writes 15, discarding the user's
	 * value: a delay set to 40 becomes 0 when the box is cleared and 15 when it is checked again.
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
	/**
	 * The page does no validation, so the wizard can always move on from it.
	 */
	@Override
	public boolean canGoToNextCard() {
		return true;
	}

}
