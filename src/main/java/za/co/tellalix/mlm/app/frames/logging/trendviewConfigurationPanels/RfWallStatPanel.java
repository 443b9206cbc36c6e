/*
 * Builds a wizard card of three left-aligned check boxes, for battery voltage, RSS DB and Tx comms
 * interval, that choose which RF wall-stat readings a trend view shows, and copies them to and
 * from an RfWallStat object. The boxes start ticked. init loads the three flags, getProperties
 * returns them in a new RfWallStat, and reset clears every box. The methods are declared in a
 * different order from the other cards, which does not change how they are called, and the card
 * never blocks moving on.
 */
package za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import za.co.tellalix.mlm.app.services.trend.RfWallStat;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class RfWallStatPanel  extends LharPanel {

	/**
	 * Column that holds one row panel per check box.
	 */
	private JPanel panel;
	private JPanel panelBatteryVoltage;
	private JPanel panelRSSIDb;
	private JPanel panelTxCommsInterval;
	private JCheckBox cbBatteryVoltage;
	private JCheckBox cbRSSIDb;
	private JCheckBox cbTxCommsInterval;
	
	/**
	 * Panel constructor.
	 *
	 */
	public RfWallStatPanel() {
		
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten rows with three used, so each row keeps one tenth of the card's height and seven
		// cells stay empty.
		panel.setLayout(new GridLayout(10, 1, 0, 0));
		
		panelBatteryVoltage = new JPanel();
		// A JPanel starts with a FlowLayout, so the cast holds; this left-aligns the battery row.
		FlowLayout fl_panelRelHumidity = (FlowLayout) panelBatteryVoltage.getLayout();
		fl_panelRelHumidity.setAlignment(FlowLayout.LEFT);
		panel.add(panelBatteryVoltage);
		
		cbBatteryVoltage = new JCheckBox("Battery Voltage");
		cbBatteryVoltage.setSelected(true);
		panelBatteryVoltage.add(cbBatteryVoltage);
	
		panelRSSIDb = new JPanel();
		// Aligns the RSS DB row to the left, like the row above.
		FlowLayout fl_panelAbsHumidity = (FlowLayout) panelRSSIDb.getLayout();
		fl_panelAbsHumidity.setAlignment(FlowLayout.LEFT);
		panel.add(panelRSSIDb);
		
		cbRSSIDb = new JCheckBox("RSS DB");
		cbRSSIDb.setSelected(true);
		panelRSSIDb.add(cbRSSIDb);
		
		panelTxCommsInterval = new JPanel();
		// Aligns the Tx comms interval row to the left, so all three boxes share one edge.
		FlowLayout fl_panelPressure = (FlowLayout) panelTxCommsInterval.getLayout();
		fl_panelPressure.setAlignment(FlowLayout.LEFT);
		panel.add(panelTxCommsInterval);
		
		cbTxCommsInterval = new JCheckBox("Tx Comms Interval");
		cbTxCommsInterval.setSelected(true);
		panelTxCommsInterval.add(cbTxCommsInterval);
		
	}

	/**
	 * init
	 * @param rfWallStat
	 */
	public void init(RfWallStat rfWallStat) {
		
		// Pairs: battery to isBatteryVoltage, RSS DB to isRSSIDB, and comms interval to
		// isTxCommsInterval. A null argument throws NullPointerException.
		cbBatteryVoltage.setSelected(rfWallStat.isBatteryVoltage);
		cbRSSIDb.setSelected(rfWallStat.isRSSIDB);
		cbTxCommsInterval.setSelected(rfWallStat.isTxCommsInterval);
	}
	
	/* 
	 * getProperties
	 */
	public RfWallStat getProperties() {
		
		// A fresh RfWallStat per call, filled from the same three pairs in reverse.
		RfWallStat rfWallStat = new RfWallStat();
		
		rfWallStat.isBatteryVoltage = cbBatteryVoltage.isSelected();
		rfWallStat.isRSSIDB = cbRSSIDb.isSelected();
		rfWallStat.isTxCommsInterval = cbTxCommsInterval.isSelected();
		
		return rfWallStat;
	}
	
	/* 
	 * gextTitle
	 */
	public String gextTitle() {
		return "Select RF WallStat properties to display";
	}
	
	/**
	 * reset
	 */
	public void reset() {
		
		// reset the cb to false
		cbBatteryVoltage.setSelected(false);
		cbRSSIDb.setSelected(false);
		cbTxCommsInterval.setSelected(false);
	}


	/* 
	 * canGoToNextCard
	 */
	public boolean canGoToNextCard() {
		// True whatever the ticks, including none.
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
