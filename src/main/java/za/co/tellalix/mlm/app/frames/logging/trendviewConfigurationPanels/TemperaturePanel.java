/*
 * A settings page with eight check boxes that chooses which temperature values a trend view shows:
 * four status flags and four values in the workspace temperature unit. `init` copies the flags of
 * a `Temperature` into the boxes, `getProperties` builds a new `Temperature` from the boxes, and
 * `reset` clears them all. A newly built panel has every box selected. The page never blocks the
 * next step, and its activation and event hooks do nothing.
 */
package za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.trend.Temperature;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class TemperaturePanel extends LharPanel {

	private static final String strEnableOccupancy = "Enable Occupancy";
	private static final String strDisableOccupancy = "Disable Occupancy";	
	private JPanel panel;
	private JPanel panelChangeOver;
	private JPanel panelSetpoint;
	private JPanel panelTemperature;
	private JPanel panelDiffuserMode;
	private JCheckBox cbStatusChangeOverEnabled;
	private JCheckBox cbStatusSetpointEnabled;
	private JCheckBox cbStatusTemperatureEnabled;
	private JCheckBox cbStatusDiffuserMode;
	private JPanel panelBackoffBand;
	private JCheckBox cbTempBackoffBand;
	private JPanel panelTempChangeOver;
	private JCheckBox cbTempChangeOver;
	private JPanel panelSense;
	private JCheckBox cbTempSense;
	private JPanel panelTempSetpoint;
	private JCheckBox cbTempSetpoint;
	public TemperaturePanel() {
		setLayout(new BorderLayout(0, 0));
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten rows in one column, with eight of them used, so each row takes a tenth of the height
		// and the bottom two stay empty. A ninth or tenth property can be added without changing
		// this line.
		panel.setLayout(new GridLayout(10, 1, 0, 0));
		// A new `JPanel` uses `FlowLayout` by default, which is why the cast on the next line
		// holds. Left alignment puts each check box at the left edge of its row.
		panelChangeOver = new JPanel();
		((FlowLayout) panelChangeOver.getLayout()).setAlignment(FlowLayout.LEFT);
		panel.add(panelChangeOver);
		
		cbStatusChangeOverEnabled = new JCheckBox("Change Over Enabled (Y/N)");
		// All boxes start selected, so a fresh panel offers every property until `init` or `reset`
		// sets them.
		cbStatusChangeOverEnabled.setSelected(true);
		panelChangeOver.add(cbStatusChangeOverEnabled);
		panelSetpoint = new JPanel();
		((FlowLayout) panelSetpoint.getLayout()).setAlignment(FlowLayout.LEFT);
		panel.add(panelSetpoint);
		
		cbStatusSetpointEnabled = new JCheckBox("Setpoint Enabled (Y/N)");
		cbStatusSetpointEnabled.setSelected(true);
		panelSetpoint.add(cbStatusSetpointEnabled);
		panelTemperature = new JPanel();
		((FlowLayout) panelTemperature.getLayout()).setAlignment(FlowLayout.LEFT);
		panel.add(panelTemperature);
		
		cbStatusTemperatureEnabled = new JCheckBox("Temperature Sense Enabled (Y/N)");
		cbStatusTemperatureEnabled.setSelected(true);
		panelTemperature.add(cbStatusTemperatureEnabled);
		
		panelDiffuserMode = new JPanel();
		((FlowLayout) panelDiffuserMode.getLayout()).setAlignment(FlowLayout.LEFT);
		panel.add(panelDiffuserMode);
		
		cbStatusDiffuserMode = new JCheckBox("Diffuser Mode (Idle/Heat/Cool/Override)");
		cbStatusDiffuserMode.setSelected(true);
		panelDiffuserMode.add(cbStatusDiffuserMode);
		
		panelBackoffBand = new JPanel();
		((FlowLayout) panelBackoffBand.getLayout()).setAlignment(FlowLayout.LEFT);
		panel.add(panelBackoffBand);
		
		// The unit text is read from the workspace only once, while the panel is built. If the
		// unit changes later, the four value labels keep the old text.
		cbTempBackoffBand = new JCheckBox(String.format("Backoff Band (%s)", Workspace.workspace.gextTempUnit()));
		cbTempBackoffBand.setSelected(true);
		panelBackoffBand.add(cbTempBackoffBand);
		
		panelTempChangeOver = new JPanel();
		((FlowLayout) panelTempChangeOver.getLayout()).setAlignment(FlowLayout.LEFT);
		panel.add(panelTempChangeOver);
		
			cbTempChangeOver = new JCheckBox(String.format("Change Over (Supply Air in %s)", Workspace.workspace.gextTempUnit()));
			cbTempChangeOver.setSelected(true);
			panelTempChangeOver.add(cbTempChangeOver);
			
			panelSense = new JPanel();
			((FlowLayout) panelSense.getLayout()).setAlignment(FlowLayout.LEFT);
			panel.add(panelSense);
			
				cbTempSense = new JCheckBox(String.format("Sense/Room Temperature (%s)", Workspace.workspace.gextTempUnit()));
				cbTempSense.setSelected(true);
				panelSense.add(cbTempSense);
				
				panelTempSetpoint = new JPanel();
				((FlowLayout) panelTempSetpoint.getLayout()).setAlignment(FlowLayout.LEFT);
				panel.add(panelTempSetpoint);
				
					cbTempSetpoint = new JCheckBox(String.format("Setpoint (%s)", Workspace.workspace.gextTempUnit()));
					cbTempSetpoint.setSelected(true);
					panelTempSetpoint.add(cbTempSetpoint);				
	}

	/**
	 * Gives the caption shown for this page.
	 */
	@Override
	public String gextTitle() {
		return "Select temperature properties to display";
	}
	
	/**
	 * Clears every box, which is the opposite of the all-selected state the constructor sets.
	 */
	@Override
	public void reset() {
		cbStatusChangeOverEnabled.setSelected(false);
		cbStatusSetpointEnabled.setSelected(false);
		cbStatusTemperatureEnabled.setSelected(false);
		cbStatusDiffuserMode.setSelected(false);
		cbTempBackoffBand.setSelected(false);
		cbTempChangeOver.setSelected(false);
		cbTempSense.setSelected(false);
		cbTempSetpoint.setSelected(false);
	}

	/**
	 * The argument must not be null. Each flag goes to exactly one box, using the same pairing
	 * that `getProperties` reads back, so `getProperties` after `init(t)` returns flags equal to
	 * those of `t`.
	 */
	public void init(Temperature temperatureP) {
		cbStatusChangeOverEnabled.setSelected(temperatureP.isStatusCo);
		cbStatusSetpointEnabled.setSelected(temperatureP.isStatusSetpoint);
		cbStatusTemperatureEnabled.setSelected(temperatureP.isStatusTemp);
		cbStatusDiffuserMode.setSelected(temperatureP.isStatusMode);		
		cbTempBackoffBand.setSelected(temperatureP.isTempBoBand);
		cbTempChangeOver.setSelected(temperatureP.isTempChangeOver);
		cbTempSense.setSelected(temperatureP.isTempSense);
		cbTempSetpoint.setSelected(temperatureP.isTempSetpoint);
	}
	
	/**
	 * Each call returns a new `Temperature` built from the current box states, so later changes to
	 * the boxes do not affect a result already returned.
	 */
	public Temperature getProperties() {
		Temperature temperatureP = new Temperature();
		temperatureP.isStatusCo = cbStatusChangeOverEnabled.isSelected();
		temperatureP.isStatusSetpoint = cbStatusSetpointEnabled.isSelected();
		temperatureP.isStatusTemp = cbStatusTemperatureEnabled.isSelected();
		temperatureP.isStatusMode = cbStatusDiffuserMode.isSelected();
		temperatureP.isTempBoBand = cbTempBackoffBand.isSelected();
		temperatureP.isTempChangeOver = cbTempChangeOver.isSelected();
		temperatureP.isTempSense = cbTempSense.isSelected();
		temperatureP.isTempSetpoint = cbTempSetpoint.isSelected();
		return temperatureP;
	}

	/**
	 * There is no validation, so any combination of boxes, including none selected, lets the user
	 * move on.
	 */
	public boolean canGoToNextCard() {
		return true;
	}

	public void activate() {
	}

	public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType type, Object... parameters) {
	}
	
	

}
