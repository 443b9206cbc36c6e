/*
 * Builds a wizard card of four left-aligned check boxes that choose which flow readings a trend
 * view shows, and converts between those boxes and a Flow object. The constructor lays out the
 * boxes with all of them ticked. reset clears them, init copies a Flow's four flags into them, and
 * getProperties reads them back into a new Flow. The flow unit text is read from the workspace
 * once, at construction, so the labels keep the unit that was current then. The card never blocks
 * moving on, and its activate, dispose and request handler do nothing.
 */
package za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.trend.Flow;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class FlowPanel extends LharPanel {

	private static final String strEnableOccupancy    = "Enable Occupancy";
	private static final String strDisableOccupancy   = "Disable Occupancy";		

	/**
	 * Column that holds one row panel per check box.
	 */
	private JPanel panel;
	private JPanel panelFlowMax;
	private JPanel panelFlowMin;
	private JPanel panelFlow;
	private JCheckBox cbFlow;
	private JCheckBox cbFlowMax;
	private JCheckBox cbFlowMin;
	private JPanel panelPressure;
	private JCheckBox cbPressure;
	
	/**
	 * Panel constructor.
	 *
	 */
	public FlowPanel() {

		// Read only here: the three flow labels embed it through String.format, so a unit string
		// of m3/h gives "Flow Maximum (m3/h)", and the labels are not rebuilt if the unit changes
		// later.
		String flowUnit = Workspace.workspace.gextFlowUnit();
		
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten rows by one column. With four rows filled, each box still gets one tenth of the
		// height and the six lower cells stay empty, so the rows do not stretch to fill the card.
		panel.setLayout(new GridLayout(10, 1, 0, 0));
		
		panelFlow = new JPanel();
		// A new JPanel starts with a FlowLayout, so this cast holds; left alignment puts the box
		// at the row's left edge instead of the centred default.
		FlowLayout fl_panelFlow = (FlowLayout) panelFlow.getLayout();
		fl_panelFlow.setAlignment(FlowLayout.LEFT);
		panel.add(panelFlow);
		
		cbFlow = new JCheckBox(String.format("Flow (%s)", flowUnit));
		// A new card starts with every box ticked until reset or init changes it.
		cbFlow.setSelected(true);
		panelFlow.add(cbFlow);
		
		panelFlowMax = new JPanel();
		FlowLayout fl_panelFlowMax = (FlowLayout) panelFlowMax.getLayout();
		fl_panelFlowMax.setAlignment(FlowLayout.LEFT);
		panel.add(panelFlowMax);
		
		cbFlowMax = new JCheckBox(String.format("Flow Maximum (%s)", flowUnit));
		cbFlowMax.setSelected(true);
		panelFlowMax.add(cbFlowMax);
		
		panelFlowMin = new JPanel();
		FlowLayout fl_panelFlowMin = (FlowLayout) panelFlowMin.getLayout();
		fl_panelFlowMin.setAlignment(FlowLayout.LEFT);
		panel.add(panelFlowMin);
		
		cbFlowMin = new JCheckBox(String.format("Flow Minimum (%s)", flowUnit));
		cbFlowMin.setSelected(true);
		panelFlowMin.add(cbFlowMin);
		
		panelPressure = new JPanel();
		FlowLayout fl_panelPressure = (FlowLayout) panelPressure.getLayout();
		fl_panelPressure.setAlignment(FlowLayout.LEFT);
		panel.add(panelPressure);
		
		cbPressure = new JCheckBox("Pressure (Pa)");
		cbPressure.setSelected(true);
		panelPressure.add(cbPressure);
	}

	/* 
	 * gextTitle
	 */
	public String gextTitle() {
		return "Select flow properties to display";
	}
	
	/**
	 * reset
	 */
	public void reset() {
		
		// reset the cb to false
		cbFlow.setSelected(false);
		cbFlowMax.setSelected(false);
		cbFlowMin.setSelected(false);
		cbPressure.setSelected(false);
	}
	
	/**
	 * init
	 * @param flow
	 */
	public void init(Flow flow) {
		
		// Each box takes its paired flag directly, and the pressure box maps to isDiffPressure. A
		// null flow throws NullPointerException before any box changes.
		cbFlow.setSelected(flow.isDiffFlow);
		cbFlowMax.setSelected(flow.isDiffFlowMax);
		cbFlowMin.setSelected(flow.isDiffFlowMin);
		cbPressure.setSelected(flow.isDiffPressure);
	}
	
	/* 
	 * getProperties
	 */
	public Flow getProperties() {
		// A fresh Flow is built on every call, so ticks changed later do not alter an object
		// already returned.
		Flow flow = new Flow();
		
		flow.isDiffFlow      = cbFlow.isSelected();
		flow.isDiffFlowMax   = cbFlowMax.isSelected();
		flow.isDiffFlowMin   = cbFlowMin.isSelected();
		flow.isDiffPressure  = cbPressure.isSelected();
		
		return flow;
	}
	
	/* 
	 * canGoToNextCard
	 */
	public boolean canGoToNextCard() {
		// No selection is required: even with all four boxes cleared, the answer is true.
		return true;
	}

	/* 
	 * activate
	 */
	public void activate() {
		
	}
	
	@Override
	public void dispose() {
	}
	
	public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType type,
			Object ... values) {
		
	}

}
