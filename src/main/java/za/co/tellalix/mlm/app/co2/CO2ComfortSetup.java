/*
 * Wizard panel that collects two CO2 setpoints in ppm and whether CO2 control is to be enabled.
 * Two SpinnerNumberModel instances hold the values, starting at 1200 and 800 with a step of 50.
 * Both the checkbox handler and reset write to those models and to the spinners' enabled state:
 * ticking the box restores 1200 and 800, and clearing it sets both to 0 and disables the spinners.
 * Callers read the results through getCo2Setpoint and isMustEnableCO2, and canGoToNextCard always
 * returns true, so this panel never blocks the wizard.
 */
package za.co.tellalix.mlm.app.co2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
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

public class CO2ComfortSetup extends LharPanel {

	/**
	 * The checkbox caption switches between these two strings as the box is ticked or cleared.
	 */
	private static final String strEnableOccupancy = Messages.getString("CO2Setup.2");
	private static final String strDisableOccupancy = Messages.getString("CO2Setup.3");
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

	public CO2ComfortSetup() {
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten equal rows with three filled below, so each row takes a tenth of the height instead
		// of stretching.
		panel.setLayout(new GridLayout(10, 1, 0, 0));
		
		panel_3 = new JPanel();
		panel.add(panel_3);
		
		lblEnable = new JLabel(Messages.getString("CO2Setup.0")); //$NON-NLS-1$
		panel_3.add(lblEnable);
		
		cbOccupanceEnable = new JCheckBox(strEnableOccupancy);
		cbOccupanceEnable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbOccupanceEnableActionPerformed(e);
			}
		});
		// Starts ticked to match the enabled spinners and their starting values, the same state
		// reset restores.
		cbOccupanceEnable.setSelected(true);
		panel_3.add(cbOccupanceEnable);
		
		panel_1 = new JPanel();
		panel.add(panel_1);
		
		lblNewLabel = new JLabel(Messages.getString("CO2Setup.1")); //$NON-NLS-1$
		panel_1.add(lblNewLabel);
		lblNewLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		spinnerDelay1 = new JSpinner();
		spinnerDelay1.setFont(new Font("Dialog", Font.BOLD, 12));
		spinnerDelay1.setPreferredSize(new Dimension(80, 22));
		// The arguments are value, minimum, maximum and step, so the spinner starts at 1200 and
		// moves by 50 within 2 to 1500; one click up gives 1250.
		spinnerNumModel1 = new SpinnerNumberModel(1200, 2, 1500, 50);
		spinnerDelay1.setModel(spinnerNumModel1);
		panel_1.add(spinnerDelay1);
		
		lblMinutes = new JLabel("ppm"); //$NON-NLS-1$
		panel_1.add(lblMinutes);
		
		panel_2 = new JPanel();
		panel.add(panel_2);
		
		lblNewLabel_1 = new JLabel(Messages.getString("CO2Setup.4")); //$NON-NLS-1$
		panel_2.add(lblNewLabel_1);
		
		spinnerDelay2 = new JSpinner();
		spinnerDelay2.setFont(new Font("Dialog", Font.BOLD, 12));
		spinnerDelay2.setPreferredSize(new Dimension(80, 22));
		// Same range and step as the first spinner, but starting at 800.
		spinnerNumModel2 = new SpinnerNumberModel(800, 2, 1500, 50);
		spinnerDelay2.setModel(spinnerNumModel2);
		panel_2.add(spinnerDelay2);
		
		lblMinutes_1 = new JLabel("ppm"); //$NON-NLS-1$
		panel_2.add(lblMinutes_1);

	}
	@Override
	public String gextTitle() {
		return Messages.getString("CO2Setup.6");
	}

	@Override
	public void reset() {
		cbOccupanceEnable.setSelected(true);
		// The caption is reset as well, because clearing the box earlier may have switched it to
		// the disable text.
		cbOccupanceEnable.setText(strEnableOccupancy);
		spinnerNumModel1.setValue(1200);
		spinnerNumModel2.setValue(800);
		spinnerDelay1.setEnabled(true);
		spinnerDelay2.setEnabled(true);
	}
	public void getCo2Setpoint(Ref<Integer> target1, Ref<Integer> target2) {
		// The models are built from int arguments, so their values are Integers that this cast
		// unboxes; when the box is cleared both targets receive 0.
		target1.set((int) spinnerNumModel1.getValue());
		target2.set((int) spinnerNumModel2.getValue());
	}
	public boolean isMustEnableCO2() {
		return cbOccupanceEnable.isSelected();
	}
	protected void cbOccupanceEnableActionPerformed(ActionEvent e) {
		if (cbOccupanceEnable.isSelected()) {
			cbOccupanceEnable.setText(strEnableOccupancy);
			// Ticking the box again restores the starting values rather than the user's earlier
			// entries, so those edits are lost after clearing and re-ticking.
			spinnerNumModel1.setValue(1200);
			spinnerNumModel2.setValue(800);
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
			AutoWizardPanels.AutoWizardPanelsRequestEventType eventId, Object... args) {
	}
	@Override
	public boolean canGoToNextCard() {
		return true;
	}
	@Override
	public void activate() {
	}
}
