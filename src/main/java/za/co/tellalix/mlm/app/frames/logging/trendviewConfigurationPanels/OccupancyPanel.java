/*
 * Builds a wizard card with a single left-aligned check box that chooses whether the time since
 * the last occupancy trigger is shown in a trend view, and copies it to and from an Occupancy
 * object. The box starts ticked. reset clears it, init sets it from isDiffOccupancy, and
 * getProperties returns a new Occupancy carrying that one flag. The card always lets the user move
 * on.
 */
package za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import za.co.tellalix.mlm.app.services.trend.Occupancy;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class OccupancyPanel  extends LharPanel {

	private static final String strEnableOccupancy    = "Enable Occupancy";
	private static final String strDisableOccupancy   = "Disable Occupancy";		

	private JPanel panel;
	private JPanel panelTimeSinceLastTrigger;
	private JCheckBox cbTimeSinceLastTrigger;
	/**
	 * Panel constructor.
	 *
	 */
	public OccupancyPanel() {
		
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten rows for one box: the box keeps one tenth of the height and nine cells stay empty
		// below it.
		panel.setLayout(new GridLayout(10, 1, 0, 0));
		
		panelTimeSinceLastTrigger = new JPanel();
		// A JPanel starts with a FlowLayout, so the cast holds; LEFT moves the box off centre.
		FlowLayout fl_panelTimeSinceLastTrigger = (FlowLayout) panelTimeSinceLastTrigger.getLayout();
		fl_panelTimeSinceLastTrigger.setAlignment(FlowLayout.LEFT);
		panel.add(panelTimeSinceLastTrigger);
		
		cbTimeSinceLastTrigger = new JCheckBox("Count (Time Since Last Trigger)");
		cbTimeSinceLastTrigger.setSelected(true);
		panelTimeSinceLastTrigger.add(cbTimeSinceLastTrigger);

	}

	/* 
	 * gextTitle
	 */
	public String gextTitle() {
		return "Select occupancy properties to display";
	}
	
	/**
	 * reset
	 */
	public void reset() {
		
		// reset the cb to false
		cbTimeSinceLastTrigger.setSelected(false);
	}
	
	/**
	 * init
	 * @param occupancy
	 */
	public void init(Occupancy occupancy) {
		
		// The box mirrors isDiffOccupancy, and a null argument throws NullPointerException.
		cbTimeSinceLastTrigger.setSelected(occupancy.isDiffOccupancy);
	}
	
	/* 
	 * getProperties
	 */
	public Occupancy getProperties() {
		// A new Occupancy on each call, with only this one flag set from the card.
		Occupancy occupancy = new Occupancy();
		
		occupancy.isDiffOccupancy = cbTimeSinceLastTrigger.isSelected();
		return occupancy;
	}
	
	/* 
	 * canGoToNextCard
	 */
	public boolean canGoToNextCard() {
		// True whether the box is ticked or not.
		return true;
	}

	/* 
	 * activate
	 */
	public void activate() {
		
	}
	
	public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType type,
			Object ... values) {
		
	}
}
