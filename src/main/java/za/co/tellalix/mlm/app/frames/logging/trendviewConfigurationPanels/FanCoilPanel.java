/*
 * Builds a wizard card of ten checkboxes, one per fan coil value, each inside its own left-aligned
 * row panel stacked in a single-column grid, and all checked at start. init copies the ten flags
 * of a FanCoil into the boxes, getProperties copies the boxes back into a fresh FanCoil, and reset
 * clears every box. The three temperature labels include the unit text taken from the workspace
 * while the constructor runs. The card's wizard hooks put no limits on the user: the title is
 * fixed, moving on is always allowed, and activation and wizard events change nothing.
 */
package za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.trend.FanCoil;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

/**
 * Wizard card whose ten checkboxes choose which fan coil values are displayed. Each box maps to
 * one flag on FanCoil.
 */
public class FanCoilPanel extends LharPanel{
	

	private static final String strEnableOccupancy = "Enable Occupancy";
	private static final String strDisableOccupancy = "Disable Occupancy";
	private JPanel panel;
	private JPanel panelStatusSetpoint;
	private JPanel panelStatusTemperature;
	private JPanel panelStatusChangeOver;
	private JCheckBox cbStatusChangeOverEnabled;
	private JCheckBox cbStatusSetpointEnabled;
	private JCheckBox cbStatusTemperatureEnabled;
	private JPanel panelTempChangeOver;
	private JCheckBox cbTempChangeOver;
	private JPanel panelTempSense;
	private JCheckBox cbTempSense;
	private JPanel panelTempSetpoint;
	private JCheckBox cbTempSetpoint;
	private JPanel panelStatusHeater;
	private JCheckBox cbStatusHeaterOn;
	private JPanel panelStatusFanSpeed;
	private JCheckBox cbStatusFanSpeed;
	private JPanel panelStatusCoolAc;
	private JCheckBox cbStatusCoolAcOn;
	private JPanel panelStatusHotAc;
	private JCheckBox cbStatusHotAcOn;
	
	public FanCoilPanel() {
		
		// The grid panel goes in CENTER, so it takes all the space the card gets, and the ten rows
		// share the height equally.
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten rows for exactly ten checkbox rows fill the grid. With rows fixed, an eleventh
		// component would make GridLayout open a second column.
		panel.setLayout(new GridLayout(10, 1, 0, 0));
		
		panelStatusChangeOver = new JPanel();
		{
			// The cast works because a new JPanel uses FlowLayout by default. LEFT alignment puts
			// each checkbox at the row's left edge instead of centring it, so the ten boxes line
			// up in one column.
			FlowLayout flowLayout = (FlowLayout) panelStatusChangeOver.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelStatusChangeOver);
		
		cbStatusChangeOverEnabled = new JCheckBox("Change Over Enabled (Y/N)");
		// Every box starts checked. A card that is never given a FanCoil through init therefore
		// returns all ten flags true from getProperties.
		cbStatusChangeOverEnabled.setSelected(true);
		panelStatusChangeOver.add(cbStatusChangeOverEnabled);
		
		panelStatusSetpoint = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelStatusSetpoint.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelStatusSetpoint);
		
		cbStatusSetpointEnabled = new JCheckBox("Setpoint Enabled (Y/N)");
		cbStatusSetpointEnabled.setSelected(true);
		panelStatusSetpoint.add(cbStatusSetpointEnabled);
		
		panelStatusTemperature = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelStatusTemperature.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelStatusTemperature);
		
		cbStatusTemperatureEnabled = new JCheckBox("Temperature Sense Enabled (Y/N)");
		cbStatusTemperatureEnabled.setSelected(true);
		panelStatusTemperature.add(cbStatusTemperatureEnabled);
		
		panelTempChangeOver = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelTempChangeOver.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelTempChangeOver);
		
		// The unit text is read from the workspace once, at construction, so Workspace.workspace
		// must be set by then. A later unit change does not update the three temperature labels.
		cbTempChangeOver = new JCheckBox(String.format("Change Over (Supply Air in %s)",Workspace.workspace.gextTempUnit()));
		cbTempChangeOver.setSelected(true);
		panelTempChangeOver.add(cbTempChangeOver);
		
		panelTempSense = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelTempSense.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelTempSense);
		
		cbTempSense = new JCheckBox(String.format("Sense/Room Temperature (%s)",Workspace.workspace.gextTempUnit()));
		cbTempSense.setSelected(true);
		panelTempSense.add(cbTempSense);
		
		panelTempSetpoint = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelTempSetpoint.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelTempSetpoint);
		
		cbTempSetpoint = new JCheckBox(String.format("Setpoint (%s)",Workspace.workspace.gextTempUnit()));
		cbTempSetpoint.setSelected(true);
		panelTempSetpoint.add(cbTempSetpoint);
		
		panelStatusHeater = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelStatusHeater.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelStatusHeater);
		
		cbStatusHeaterOn = new JCheckBox("Heater On (Y/N)");
		cbStatusHeaterOn.setSelected(true);
		panelStatusHeater.add(cbStatusHeaterOn);
		
		panelStatusFanSpeed = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelStatusFanSpeed.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelStatusFanSpeed);
		
		cbStatusFanSpeed = new JCheckBox("Fan Speed (Low, Med, High)");
		cbStatusFanSpeed.setSelected(true);
		panelStatusFanSpeed.add(cbStatusFanSpeed);
		
		panelStatusCoolAc = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelStatusCoolAc.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelStatusCoolAc);
		
		cbStatusCoolAcOn = new JCheckBox("Cool AC On (Y/N)");
		cbStatusCoolAcOn.setSelected(true);
		panelStatusCoolAc.add(cbStatusCoolAcOn);
		
		panelStatusHotAc = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelStatusHotAc.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelStatusHotAc);
		
		cbStatusHotAcOn = new JCheckBox("Hot AC On (Y/N)");
		// This alignment only places the text and box within the checkbox's own bounds. The row's
		// FlowLayout, set LEFT above, is what puts the checkbox at the left like the other nine.
		cbStatusHotAcOn.setHorizontalAlignment(SwingConstants.LEFT);
		cbStatusHotAcOn.setSelected(true);
		panelStatusHotAc.add(cbStatusHotAcOn);
				
	}

	/**
	 * The title is a constant, so every instance of this card reports the same text whatever
	 * FanCoil it shows.
	 */
	public String gextTitle() {
		return "Select FanCoil properties to display";
	}
	
	/**
	 * Clears all ten boxes.
	 */
	public void reset(){
		// Unlike the constructor, which checks every box, reset leaves all ten unchecked.
		// getProperties called right after reset gives a FanCoil whose ten flags are all false.
		cbStatusChangeOverEnabled.setSelected(false);		
		cbStatusSetpointEnabled.setSelected(false);		
		cbStatusTemperatureEnabled.setSelected(false);		
		cbTempChangeOver.setSelected(false);		
		cbTempSense.setSelected(false);		
		cbTempSetpoint.setSelected(false);		
		cbStatusHeaterOn.setSelected(false);		
		cbStatusFanSpeed.setSelected(false);		
		cbStatusCoolAcOn.setSelected(false);		
		cbStatusHotAcOn.setSelected(false);		
	}
	
	/**
	 * Sets all ten boxes. Each must read the same FanCoil flag that getProperties writes back, or
	 * values would swap boxes on a round trip.
	 */
	public void init(FanCoil fc){
		// The flags are read straight from public fields, so fc must not be null. A null argument
		// throws at the first line, before any box is changed.
		cbStatusChangeOverEnabled.setSelected(fc.isStatusCo);		
		cbStatusSetpointEnabled.setSelected(fc.isStatusSetpoint);		
		cbStatusTemperatureEnabled.setSelected(fc.isStatusTemp);		
		cbTempChangeOver.setSelected(fc.isTempChangeOver);		
		cbTempSense.setSelected(fc.isTempSense);		
		cbTempSetpoint.setSelected(fc.isTempSetpoint);		
		cbStatusHeaterOn.setSelected(fc.isStatusHeater);		
		cbStatusFanSpeed.setSelected(fc.isStatusFanSpeed);		
		cbStatusCoolAcOn.setSelected(fc.isStatusCoolAC);		
		cbStatusHotAcOn.setSelected(fc.isStatusHotAC);		
		
	}
	
	/**
	 * Builds a new FanCoil from all ten boxes. The object passed to init is never changed.
	 */
	public FanCoil getProperties(){
		// Only these ten fields are set. Any other state in FanCoil keeps whatever value a new
		// FanCoil starts with.
		FanCoil fc = new FanCoil();
		fc.isStatusCo = cbStatusChangeOverEnabled.isSelected();		
		fc.isStatusSetpoint = cbStatusSetpointEnabled.isSelected();		
		fc.isStatusTemp = cbStatusTemperatureEnabled.isSelected();		
		fc.isTempChangeOver = cbTempChangeOver.isSelected();		
		fc.isTempSense = cbTempSense.isSelected();		
		fc.isTempSetpoint = cbTempSetpoint.isSelected();		
		fc.isStatusHeater = cbStatusHeaterOn.isSelected();		
		fc.isStatusFanSpeed = cbStatusFanSpeed.isSelected();		
		fc.isStatusCoolAC = cbStatusCoolAcOn.isSelected();		
		fc.isStatusHotAC = cbStatusHotAcOn.isSelected();		
		return fc;
	}

	/**
	 * Nothing is reloaded when the card is activated, so the boxes keep the state left by the
	 * constructor, reset, init or the user's last clicks.
	 */
	public void activate() {
		
	}

	/**
	 * No combination of boxes blocks the wizard. Even with all ten cleared, the user can move to
	 * the next card.
	 */
	public boolean canGoToNextCard() {
		return true;
	}

	/**
	 * Every event type and argument is ignored, so wizard requests have no effect on the
	 * checkboxes.
	 */
	public void autoWizardPanelsRequestEventChangeRequest(
			AutoWizardPanels.AutoWizardPanelsRequestEventType eventType, Object... args) {
		
	}
}
