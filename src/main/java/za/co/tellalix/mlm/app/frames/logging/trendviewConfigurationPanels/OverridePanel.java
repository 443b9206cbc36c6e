/*
 * Builds a wizard card with two left-aligned check boxes, one for whether override is enabled and
 * one for the override command. They choose which override states a trend view shows and are
 * copied to and from an Overridden object. Both boxes start ticked. reset clears them, init reads
 * isControlOverride and isOverrideCmd, and getProperties returns a new Overridden from the current
 * ticks. The card never blocks moving on.
 */
package za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import za.co.tellalix.mlm.app.services.trend.Overridden;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class OverridePanel extends LharPanel {

	private static final String strEnableOccupancy    = "Enable Occupancy";
	private static final String strDisableOccupancy   = "Disable Occupancy";		

	private JPanel panel;
	private JPanel panelCmd;
	private JPanel panelOverrideEnabled;
	private JCheckBox cbOverrideOverrideEnabled;
	private JCheckBox cbOverrideCmd;
	
	/**
	 * Panel constructor.
	 *
	 */
	public OverridePanel() {
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten rows with two used, so each row keeps one tenth of the card's height.
		panel.setLayout(new GridLayout(10, 1, 0, 0));
		
		panelOverrideEnabled = new JPanel();
		// A new JPanel's default FlowLayout lets this cast succeed; only the alignment is changed.
		FlowLayout fl_panelOverrideEnabled = (FlowLayout) panelOverrideEnabled.getLayout();
		fl_panelOverrideEnabled.setAlignment(FlowLayout.LEFT);
		panel.add(panelOverrideEnabled);
		
		cbOverrideOverrideEnabled = new JCheckBox("Override Enabled (Y/N)");
		cbOverrideOverrideEnabled.setSelected(true);
		panelOverrideEnabled.add(cbOverrideOverrideEnabled);
		
		panelCmd = new JPanel();
		panel.add(panelCmd);
		// Sets an explicit FlowLayout of LEFT with 5-pixel gaps. FlowLayout's default gaps are
		// also 5, so this row lays out like the enabled row above.
		panelCmd.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		
		cbOverrideCmd = new JCheckBox("Override Command (Open/Close/Emergency/BackoffActive/MaxHeat/OccBackoffActive)");
		cbOverrideCmd.setSelected(true);
		panelCmd.add(cbOverrideCmd);
	}

	/* 
	 * gextTitle
	 */
	public String gextTitle() {
		return "Select override properties to display";
	}
	
	/**
	 * reset
	 */
	public void reset() {
		
		// reset the cb to false
		cbOverrideOverrideEnabled.setSelected(false);
		cbOverrideCmd.setSelected(false);
	}
	
	/**
	 * init
	 * @param overridden
	 */
	public void init(Overridden overridden) {
		
		// The enabled box pairs with isControlOverride and the command box with isOverrideCmd;
		// getProperties writes the same pairs back.
		cbOverrideOverrideEnabled.setSelected(overridden.isControlOverride);
		cbOverrideCmd.setSelected(overridden.isOverrideCmd);
	}
	
	/* 
	 * getProperties
	 */
	public Overridden getProperties() {
		
		// A fresh Overridden per call, so later ticks do not change an object already returned.
		Overridden overridden = new Overridden();
		
		overridden.isControlOverride = cbOverrideOverrideEnabled.isSelected();
		overridden.isOverrideCmd = cbOverrideCmd.isSelected();
		
		return overridden;
	}
	
	/* 
	 * canGoToNextCard
	 */
	public boolean canGoToNextCard() {
		// Answers true with either, both or neither box ticked.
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
