/*
 * Builds a wizard card of four left-aligned check boxes, for pressure, pressure set point, inline
 * bypass mode and motor position, that choose which PCD readings a trend view shows, and converts
 * them to and from a Pcd object. The constructor stacks the rows in that order with every box
 * ticked. reset clears all four, init copies a Pcd's flags into them, and getProperties builds a
 * new Pcd from the current ticks. The card never blocks moving on, and activate and the request
 * handler do nothing.
 */
package za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import za.co.tellalix.mlm.app.services.trend.Pcd;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class PCDPanel extends LharPanel {

	/**
	 * Column that holds one row panel per check box.
	 */
	private JPanel panel;
	private JPanel panelMotorPos;
	private JPanel panelInlineByPass;
	private JPanel panelPressureSetPoint;
	private JPanel panelPressure;
	private JCheckBox cbPressure;
	private JCheckBox cbPressureSetPoint;
	private JCheckBox cbInlineByPass;
	private JCheckBox cbMotorPos;
	
	
	/**
	 * Panel constructor.
	 *
	 */
	public PCDPanel() {
		
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten rows by one column with four filled, so each row is one tenth of the height and the
		// last six cells stay empty.
		panel.setLayout(new GridLayout(10, 1, 0, 0));
		
		panelPressure = new JPanel();
		// The cast holds because a JPanel starts with a FlowLayout; left alignment replaces the
		// centred default.
		FlowLayout fl_panelPressure = (FlowLayout) panelPressure.getLayout();
		fl_panelPressure.setAlignment(FlowLayout.LEFT);
		panel.add(panelPressure);
		
		cbPressure = new JCheckBox("Pressure");
		// Ticked by default, like the other three boxes, until reset or init changes it.
		cbPressure.setSelected(true);
		panelPressure.add(cbPressure);
	
		panelPressureSetPoint = new JPanel();
		FlowLayout fl_panelPressureSetPoint = (FlowLayout) panelPressureSetPoint.getLayout();
		fl_panelPressureSetPoint.setAlignment(FlowLayout.LEFT);
		panel.add(panelPressureSetPoint);
		
		cbPressureSetPoint = new JCheckBox("Pressure SetPoint");
		cbPressureSetPoint.setSelected(true);
		panelPressureSetPoint.add(cbPressureSetPoint);
		
		panelInlineByPass = new JPanel();
		FlowLayout fl_panelInlineByPass = (FlowLayout) panelInlineByPass.getLayout();
		fl_panelInlineByPass.setAlignment(FlowLayout.LEFT);
		panel.add(panelInlineByPass);
		
		cbInlineByPass = new JCheckBox("Inline ByPass Mode");
		cbInlineByPass.setSelected(true);
		panelInlineByPass.add(cbInlineByPass);
			
		panelMotorPos = new JPanel();
		FlowLayout fl_panelMotorPos = (FlowLayout) panelMotorPos.getLayout();
		fl_panelMotorPos.setAlignment(FlowLayout.LEFT);
		panel.add(panelMotorPos);
		
		cbMotorPos = new JCheckBox("Motor position");
		cbMotorPos.setSelected(true);
		panelMotorPos.add(cbMotorPos);
	}

	/* 
	 * gextTitle
	 */
	public String gextTitle() {
		return "Select PCD properties to display";
	}
	
	/**
	 * reset
	 */
	public void reset() {
		
		// reset the cb to false
		cbPressure.setSelected(false);
		cbPressureSetPoint.setSelected(false);
		cbInlineByPass.setSelected(false);
		cbMotorPos.setSelected(false);
	}

	/**
	 * init
	 * @param pcd
	 */
	public void init(Pcd pcd) {
		
		// Pairs: pressure to isPressure, set point to isPressureSetpoint, bypass to
		// isInlineByPass, and motor position to isMotorPos. A null pcd throws NullPointerException
		// before any box changes.
		cbPressure.setSelected(pcd.isPressure);
		cbPressureSetPoint.setSelected(pcd.isPressureSetpoint);
		cbInlineByPass.setSelected(pcd.isInlineByPass);
		cbMotorPos.setSelected(pcd.isMotorPos);
	}

	/* 
	 * getProperties
	 */
	public Pcd getProperties() {
		
		// A new Pcd on each call, filled from the same four pairs that init uses.
		Pcd pcd = new Pcd();
		
		pcd.isPressure = cbPressure.isSelected();
		pcd.isPressureSetpoint = cbPressureSetPoint.isSelected();
		pcd.isInlineByPass = cbInlineByPass.isSelected();
		pcd.isMotorPos = cbMotorPos.isSelected();

		return pcd;
	}
	
	/* 
	 * canGoToNextCard
	 */
	public boolean canGoToNextCard() {
		// No box has to be ticked; the answer is true even when all four are clear.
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
