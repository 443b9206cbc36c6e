/*
 * Builds a wizard card with two left-aligned check boxes, for switch A and switch B, that choose
 * which light-switch states a trend view shows, and converts them to and from a LightSwitch. The
 * constructor ticks both boxes. reset clears both, init copies isLightSwitchAon and
 * isLightSwitchBon into them, and getProperties returns a new LightSwitch holding the current
 * ticks. The card never stops the user going on.
 */
package za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import za.co.tellalix.mlm.app.services.trend.LightSwitch;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class LightSwitchPanel extends LharPanel {

	private static final String strEnableOccupancy    = "Enable Occupancy";
	private static final String strDisableOccupancy   = "Disable Occupancy";		

	private JPanel panel;
	private JPanel panelSwitchB;
	private JPanel panelSwitchA;
	private JCheckBox cbSwitchAOn;
	private JCheckBox cbSwitchBOn;
	
	/**
	 * Panel constructor.
	 *
	 */
	public LightSwitchPanel() {
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten rows with two used keeps each row at one tenth of the height, rather than letting
		// two boxes stretch over the whole card.
		panel.setLayout(new GridLayout(10, 1, 0, 0));
		
		panelSwitchA = new JPanel();
		// A JPanel's default FlowLayout makes this cast valid; left alignment lines both boxes up
		// at the left edge.
		FlowLayout fl_panelSwitchA = (FlowLayout) panelSwitchA.getLayout();
		fl_panelSwitchA.setAlignment(FlowLayout.LEFT);
		panel.add(panelSwitchA);
		
		cbSwitchAOn = new JCheckBox("Switch A On (Y/N)");
		// Both boxes start ticked until reset or init changes them.
		cbSwitchAOn.setSelected(true);
		panelSwitchA.add(cbSwitchAOn);
		
		panelSwitchB = new JPanel();
		FlowLayout fl_panelFilter = (FlowLayout) panelSwitchB.getLayout();
		fl_panelFilter.setAlignment(FlowLayout.LEFT);
		panel.add(panelSwitchB);
		
		cbSwitchBOn = new JCheckBox("Switch B On (Y/N)");
		cbSwitchBOn.setSelected(true);
		panelSwitchB.add(cbSwitchBOn);
	}

	/* 
	 * gextTitle
	 */
	public String gextTitle() {
		return "Select light switch properties to display";
	}
	
	/**
	 * reset
	 */
	public void reset() {
		
		// reset the cb to false
		cbSwitchAOn.setSelected(false);
		cbSwitchBOn.setSelected(false);		
	}
	
	/**
	 * init
	 * @param ls
	 */
	public void init(LightSwitch ls) {
		
		// A null argument throws NullPointerException before either box changes.
		cbSwitchAOn.setSelected(ls.isLightSwitchAon);
		cbSwitchBOn.setSelected(ls.isLightSwitchBon);
	}
	
	/* 
	 * getProperties
	 */
	public LightSwitch getProperties() {
		// A new object on each call, holding the two ticks as they are at this moment.
		LightSwitch ls = new LightSwitch();
		
		ls.isLightSwitchAon = cbSwitchAOn.isSelected();
		ls.isLightSwitchBon = cbSwitchBOn.isSelected();
		
		return ls;
	}
	
	/* 
	 * canGoToNextCard
	 */
	public boolean canGoToNextCard() {
		// Answers true even when both boxes are cleared.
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
