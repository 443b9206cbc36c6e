/*
 * Provides a wizard card with seven check boxes, each paired with one isDiff flag of a Disk
 * covering motor go-to, maximum, minimum, position, fault, manual and over-current. init copies a
 * Disk's flags into the boxes, getProperties builds a new Disk from the boxes, and reset unticks
 * them all. Every box starts ticked when the panel is built. Adding a property means touching the
 * constructor, reset, init and getProperties together, keeping the same box-to-field pairing in
 * each.
 */
package za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import za.co.tellalix.mlm.app.services.trend.Disk;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class DiskPositionPanel extends LharPanel{
	

	private static final String strEnableOccupancy = "Enable Occupancy";
	private static final String strDisableOccupancy = "Disable Occupancy";
	private JPanel panel;
	private JPanel panelMotorMax;
	private JPanel panelMotorMin;
	private JPanel panelMotorGoto;
	private JCheckBox cbMotorGoto;
	private JCheckBox cbMotorMax;
	private JCheckBox cbMotorMin;
	private JPanel panelMotorPos;
	private JCheckBox cbMotorPos;
	private JPanel panelMotorFault;
	private JCheckBox cbMotorFault;
	private JPanel panelMotorManual;
	private JCheckBox cbMotorManual;
	private JPanel panelMotorOverCurrent;
	private JCheckBox cbMotorOverCurrent;
	
	public DiskPositionPanel() {
		
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// The grid has a fixed ten rows with one box per row, so the seven boxes fill the top
		// seven slots and three stay empty.
		panel.setLayout(new GridLayout(10, 1, 0, 0));

		panelMotorGoto = new JPanel();
		{
			// A new JPanel uses FlowLayout by default, which makes the cast valid. LEFT aligns
			// each box to the left edge, and the same pattern repeats for every row below.
			FlowLayout flowLayout = (FlowLayout) panelMotorGoto.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelMotorGoto);
		
		// Rows appear in the order they are added: go-to, maximum, minimum, position, fault,
		// manual, over-current.
		cbMotorGoto = new JCheckBox("Motor Go To (%)");
		cbMotorGoto.setSelected(true);
		panelMotorGoto.add(cbMotorGoto);
		
		panelMotorMax = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelMotorMax.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelMotorMax);
		
		cbMotorMax = new JCheckBox("Motor Maximum (%)");
		cbMotorMax.setSelected(true);
		panelMotorMax.add(cbMotorMax);
		
		panelMotorMin = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelMotorMin.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelMotorMin);
		
		cbMotorMin = new JCheckBox("Motor Minimum (%)");
		cbMotorMin.setSelected(true);
		panelMotorMin.add(cbMotorMin);
		
		panelMotorPos = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelMotorPos.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelMotorPos);
		
		cbMotorPos = new JCheckBox("Motor Position (%)");
		cbMotorPos.setSelected(true);
		panelMotorPos.add(cbMotorPos);
		
		panelMotorFault = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelMotorFault.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelMotorFault);
		
		cbMotorFault = new JCheckBox("Motor Fault (Yes/No)");
		cbMotorFault.setSelected(true);
		panelMotorFault.add(cbMotorFault);
		
		panelMotorManual = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelMotorManual.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelMotorManual);
		
		cbMotorManual = new JCheckBox("Motor Manual (Yes/No)");
		cbMotorManual.setSelected(true);
		panelMotorManual.add(cbMotorManual);				
		
		panelMotorOverCurrent = new JPanel();
		{
			FlowLayout flowLayout = (FlowLayout) panelMotorOverCurrent.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		panel.add(panelMotorOverCurrent);
		
		cbMotorOverCurrent = new JCheckBox("Motor Over Current (Yes/No)");
		cbMotorOverCurrent.setSelected(true);
		panelMotorOverCurrent.add(cbMotorOverCurrent);
				
	}

	public String gextTitle() {
		return "Select disk position properties to display";
	}
	
	/**
	 * reset unticks all seven boxes, while the constructor ticks all seven.
	 */
	public void reset(){
		cbMotorGoto.setSelected(false);		
		cbMotorMax.setSelected(false);		
		cbMotorMin.setSelected(false);		
		cbMotorPos.setSelected(false);		
		cbMotorFault.setSelected(false);		
		cbMotorManual.setSelected(false);		
		cbMotorOverCurrent.setSelected(false);		
	}
	
	/**
	 * Each box takes the matching Disk flag: for example, isDiffStatusMotorOc drives the
	 * over-current box and isDiffStatusMotorFault the fault box. A swapped pairing here or in
	 * getProperties would silently move a setting to the wrong property.
	 */
	public void init(Disk disk){
		cbMotorGoto.setSelected(disk.isDiffMotorGoto);		
		cbMotorMax.setSelected(disk.isDiffMotorMax);		
		cbMotorMin.setSelected(disk.isDiffMotorMin);		
		cbMotorPos.setSelected(disk.isDiffMotorPos);		
		cbMotorFault.setSelected(disk.isDiffStatusMotorFault);		
		cbMotorManual.setSelected(disk.isDiffStatusMotorManual);		
		cbMotorOverCurrent.setSelected(disk.isDiffStatusMotorOc);		
	}
	
	/**
	 * Each call returns a new Disk whose seven flags mirror the boxes at that moment.
	 */
	public Disk getProperties(){
		Disk disk = new Disk();
		disk.isDiffMotorGoto = cbMotorGoto.isSelected();		
		disk.isDiffMotorMax = cbMotorMax.isSelected();		
		disk.isDiffMotorMin = cbMotorMin.isSelected();		
		disk.isDiffMotorPos = cbMotorPos.isSelected();		
		disk.isDiffStatusMotorFault = cbMotorFault.isSelected();		
		disk.isDiffStatusMotorManual = cbMotorManual.isSelected();		
		disk.isDiffStatusMotorOc = cbMotorOverCurrent.isSelected();
		return disk;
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
