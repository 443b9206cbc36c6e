/*
 * A settings page with two check boxes, Value and Setpoint, for a ventilation trend. `init` loads
 * the boxes from a `Ventilation`, `getProperties` reads them back into a new `Ventilation`, and
 * `reset` clears both. The boxes start selected.
 */
package za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import za.co.tellalix.mlm.app.services.trend.Ventilation;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class VentilationPanel extends LharPanel {

	private JPanel panel;
	private JPanel panelValue;
	private JPanel panelSetpoint;
	private JCheckBox cbValue;
	private JCheckBox cbSetpoint;
	public VentilationPanel() {
		setLayout(new BorderLayout(0, 0));
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten grid rows with only two filled, so each row takes a tenth of the height, matching
		// the row size of the temperature page.
		panel.setLayout(new GridLayout(10, 1, 0, 0));
		panelValue = new JPanel();
		((FlowLayout) panelValue.getLayout()).setAlignment(FlowLayout.LEFT);
		panel.add(panelValue);
		cbValue = new JCheckBox("Value");
		cbValue.setSelected(true);
		panelValue.add(cbValue);
		panelSetpoint = new JPanel();
		((FlowLayout) panelSetpoint.getLayout()).setAlignment(FlowLayout.LEFT);
		panel.add(panelSetpoint);
		cbSetpoint = new JCheckBox("Setpoint");
		cbSetpoint.setSelected(true);
		panelSetpoint.add(cbSetpoint);
	}

	/**
	 * The argument must not be null. `isValue` maps to the Value box and `isSetpoint` to the
	 * Setpoint box, the same pairing `getProperties` uses.
	 */
	public void init(Ventilation ventilation) {
		cbValue.setSelected(ventilation.isValue);
		cbSetpoint.setSelected(ventilation.isSetpoint);
	}
	
	/**
	 * Each call returns a new `Ventilation`, so later changes to the boxes do not alter a result
	 * already returned.
	 */
	public Ventilation getProperties() {
		Ventilation ventilation = new Ventilation();
		ventilation.isValue = cbValue.isSelected();
		ventilation.isSetpoint = cbSetpoint.isSelected();
		return ventilation;
	}

	
	@Override
	public String gextTitle() {
		return "Select Ventilation CO2 or Flow properties to display";
	}

	/**
	 * Clears both boxes; the constructor instead leaves them selected.
	 */
	@Override
	public void reset() {
		cbValue.setSelected(false);
		cbSetpoint.setSelected(false);
	}

	public boolean canGoToNextCard() {
		return true;
	}

	public void activate() {
	}

	public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType type, Object... parameters) {
	}

	

}
