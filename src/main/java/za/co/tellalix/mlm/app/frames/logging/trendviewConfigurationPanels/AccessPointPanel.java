/*
 * Provides a wizard card with two check boxes that map one-to-one onto the AccessPoint flags
 * isBatteryLow and isRssIsLow. init copies flags into the boxes, getProperties builds a new
 * AccessPoint from them, and reset clears both. Both boxes start ticked.
 */
package za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import za.co.tellalix.mlm.app.services.trend.AccessPoint;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class AccessPointPanel extends LharPanel{

	private JPanel panel;
	private JPanel panelRssLow;
	private JPanel panelBatteryLow;
	private JCheckBox cbBatteryLow;
	private JCheckBox cbRssLow;
	
	public AccessPointPanel() {
		
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// The grid has a fixed ten rows, so the two boxes fill the top two slots and keep the same
		// row height as other ten-row panels.
		panel.setLayout(new GridLayout(10, 1, 0, 0));

		panelBatteryLow = new JPanel();
		{
			// A new JPanel uses FlowLayout by default, which makes the cast valid. LEFT keeps the
			// box at the left edge instead of centered.
			FlowLayout flowLayout = (FlowLayout) panelBatteryLow.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelBatteryLow);
		
		cbBatteryLow = new JCheckBox("Battery Low");
		cbBatteryLow.setSelected(true);
		panelBatteryLow.add(cbBatteryLow);
		
		panelRssLow = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelRssLow.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelRssLow);
		
		cbRssLow = new JCheckBox("Rss Low");
		cbRssLow.setSelected(true);
		panelRssLow.add(cbRssLow);
	}

	public String gextTitle() {
		return "Select AccessPoint properties to display";
	}
	
	/**
	 * reset unticks both boxes, while the constructor ticks both.
	 */
	public void reset(){
		cbBatteryLow.setSelected(false);		
		cbRssLow.setSelected(false);		
	}
	
	public void init(AccessPoint ap){
		cbBatteryLow.setSelected(ap.isBatteryLow);		
		cbRssLow.setSelected(ap.isRssIsLow);		
	}
	
	/**
	 * Each call returns a new AccessPoint, so later changes to the boxes do not affect earlier
	 * results.
	 */
	public AccessPoint getProperties(){
		AccessPoint ap = new AccessPoint();
		
		ap.isBatteryLow = cbBatteryLow.isSelected();		
		ap.isRssIsLow = cbRssLow.isSelected();
		
		return ap;
	}

	public void activate() {
		
	}

	/**
	 * There is nothing to validate, so moving to the next card is never blocked.
	 */
	public boolean canGoToNextCard() {
		return true;
	}

	public void autoWizardPanelsRequestEventChangeRequest(
			AutoWizardPanels.AutoWizardPanelsRequestEventType eventType, Object... args) {
		
	}
}
