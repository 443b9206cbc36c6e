/*
 * Builds a wizard card of three left-aligned check boxes that choose which heater readings a trend
 * view shows, and moves their state to and from a Heater object. The constructor ticks all three
 * boxes. reset clears them, init copies a Heater's flags into them, and getProperties packs the
 * current ticks into a new Heater. The rows run maximum, output, then manual status, and the card
 * always lets the user move on.
 */
package za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import za.co.tellalix.mlm.app.services.trend.Heater;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class HeaterPanel extends LharPanel {

	private static final String strEnableOccupancy    = "Enable Occupancy";
	private static final String strDisableOccupancy   = "Disable Occupancy";		

	/**
	 * Column that holds one row panel per check box.
	 */
	private JPanel panel;
	private JPanel panelHeaterOut;
	private JPanel panelHeaterManualStatus;
	private JPanel panelHeaterMaximum;
	private JCheckBox cbHeaterMaximum;
	private JCheckBox cbHeaterOutEnabled;
	private JCheckBox cbHeaterManualStatus;
	
	/**
	 * Panel constructor.
	 *
	 */
	public HeaterPanel() {
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten fixed rows with three used, so each row keeps one tenth of the card's height and
		// seven empty cells fill the rest.
		panel.setLayout(new GridLayout(10, 1, 0, 0));
		
		panelHeaterMaximum = new JPanel();
		// The cast holds because a JPanel starts with a FlowLayout; LEFT replaces its centred
		// default.
		FlowLayout fl_panelHeaterMaximum = (FlowLayout) panelHeaterMaximum.getLayout();
		fl_panelHeaterMaximum.setAlignment(FlowLayout.LEFT);
		panel.add(panelHeaterMaximum);
		
		cbHeaterMaximum = new JCheckBox("Heater Maximum (%)");
		// A new card starts with every box ticked until reset or init changes it.
		cbHeaterMaximum.setSelected(true);
		panelHeaterMaximum.add(cbHeaterMaximum);
		
		panelHeaterOut = new JPanel();
		// Aligns the output row's layout to the left, matching the other rows.
		FlowLayout fl_panelFilter = (FlowLayout) panelHeaterOut.getLayout();
		fl_panelFilter.setAlignment(FlowLayout.LEFT);
		panel.add(panelHeaterOut);
		
		cbHeaterOutEnabled = new JCheckBox("Heater Output (%)");
		cbHeaterOutEnabled.setSelected(true);
		panelHeaterOut.add(cbHeaterOutEnabled);
		
		panelHeaterManualStatus = new JPanel();
		FlowLayout fl_panelHeaterManualStatus = (FlowLayout) panelHeaterManualStatus.getLayout();
		fl_panelHeaterManualStatus.setAlignment(FlowLayout.LEFT);
		panel.add(panelHeaterManualStatus);
		
		cbHeaterManualStatus = new JCheckBox("Heater Manual Status (Y/N)");
		cbHeaterManualStatus.setSelected(true);
		panelHeaterManualStatus.add(cbHeaterManualStatus);
	}

	/* 
	 * gextTitle
	 */
	public String gextTitle() {
		return "Select heater properties to display";
	}
	
	/**
	 * reset
	 */
	public void reset() {
		
		// reset the cb to false
		cbHeaterMaximum.setSelected(false);
		cbHeaterOutEnabled.setSelected(false);
		cbHeaterManualStatus.setSelected(false);
		
	}
	
	/**
	 * init
	 * @param heater
	 */
	public void init(Heater heater) {
		
		// Box-to-flag pairs: maximum to isDiffHeaterMax, output to isDiffHeaterOut, and manual
		// status to isDiffStatusHeaterManual. getProperties writes the same pairs in reverse.
		cbHeaterMaximum.setSelected(heater.isDiffHeaterMax);
		cbHeaterOutEnabled.setSelected(heater.isDiffHeaterOut);
		cbHeaterManualStatus.setSelected(heater.isDiffStatusHeaterManual);
	}
	
	/* 
	 * getProperties
	 */
	public Heater getProperties() {
		// A new Heater is made on each call, filled only with the three flags this card owns.
		Heater heater = new Heater();
		
		heater.isDiffHeaterMax = cbHeaterMaximum.isSelected();
		heater.isDiffHeaterOut = cbHeaterOutEnabled.isSelected();
		heater.isDiffStatusHeaterManual = cbHeaterManualStatus.isSelected();
		
		return heater;
	}
	
	/* 
	 * canGoToNextCard
	 */
	public boolean canGoToNextCard() {
		// No condition is checked, so any mix of ticks, including none, may proceed.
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
