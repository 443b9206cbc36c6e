/*
 * Shows a single CO2 setpoint spinner in ppm as one step of a wizard, without the occupancy
 * checkbox of the comfort panel. The constructor builds the layout and model, reset puts the
 * spinner back to its starting value of 900, and getCo2Setpoint hands the current value to the
 * caller through a Ref.
 */
package za.co.tellalix.mlm.app.co2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.Ref;

public class CO2VentilationCO2Setup extends LharPanel {

	private static final String strEnableOccupancy = Messages.getString("CO2Setup.2");
	private static final String strDisableOccupancy = Messages.getString("CO2Setup.3");
	private JPanel panel;
	private JLabel lblNewLabel;
	private JSpinner spinnerDelay1;
	private JPanel panel_1;
	private JLabel lblMinutes;
	private SpinnerNumberModel spinnerNumModel1;

	public CO2VentilationCO2Setup() {
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten rows for one entry keeps the row at a tenth of the height, matching the comfort
		// panel layout.
		panel.setLayout(new GridLayout(10, 1, 0, 0));
		
		panel_1 = new JPanel();
		panel.add(panel_1);
		
		lblNewLabel = new JLabel("CO2 Sepoint"); //$NON-NLS-1$
		panel_1.add(lblNewLabel);
		lblNewLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		spinnerDelay1 = new JSpinner();
		spinnerDelay1.setFont(new Font("Dialog", Font.BOLD, 12));
		spinnerDelay1.setPreferredSize(new Dimension(80, 22));
		// Starts at 900, ranges 2 to 1500 and steps by 50.
		spinnerNumModel1 = new SpinnerNumberModel(900, 2, 1500, 50);
		spinnerDelay1.setModel(spinnerNumModel1);
		panel_1.add(spinnerDelay1);
		
		lblMinutes = new JLabel("ppm"); //$NON-NLS-1$
		panel_1.add(lblMinutes);
	}
	@Override
	public String gextTitle() {
		// Uses the same title text as the comfort setup panel.
		return Messages.getString("CO2Setup.6");
	}

	@Override
	public void reset() {
		// Must match the constructor's start value so that a reset panel looks freshly built.
		spinnerNumModel1.setValue(900);
		spinnerDelay1.setEnabled(true);
	}
	/**
	 * The caller passes in a Ref and reads the setpoint from it after the call, for example 900 on
	 * a panel that has not been touched.
	 */
	public void getCo2Setpoint(Ref<Integer> target1) {
		// The model holds Integer values, so this cast unboxes without error.
		target1.set((int) spinnerNumModel1.getValue());
	}
	@Override
	public void autoWizardPanelsRequestEventChangeRequest(
			AutoWizardPanels.AutoWizardPanelsRequestEventType eventId, Object... args) {
	}
	@Override
	public boolean canGoToNextCard() {
		// Advancing is always allowed, because the model itself keeps typed or stepped values
		// within 2 to 1500.
		return true;
	}
	@Override
	public void activate() {
	}
	
}
