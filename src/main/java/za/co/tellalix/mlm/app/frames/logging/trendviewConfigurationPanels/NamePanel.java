/*
 * Builds a wizard card holding one labelled text field for the name of a trend-view configuration,
 * and moves that name to and from a ChartViewAttributes object. reset empties the field, init
 * loads the name from the given attributes, and getProperties wraps the field's text in new
 * attributes that carry only the name. Unlike the other property cards, this one refuses to move
 * on while the field is empty.
 */
package za.co.tellalix.mlm.app.frames.logging.trendviewConfigurationPanels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import za.co.tellalix.mlm.app.services.trend.ChartViewAttributes;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class NamePanel extends LharPanel {

	private static final String strEnableOccupancy    = "Enable Occupancy";
	private static final String strDisableOccupancy   = "Disable Occupancy";		

	private JPanel panel;
	private SpinnerNumberModel spinnerNumModel1;
	private SpinnerNumberModel spinnerNumModel2;
	private JPanel panelName;
	private JLabel lblConfName;
	private JTextField tfName;
	
	/**
	 * Panel constructor.
	 *
	 */
	public NamePanel() {
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten rows with a single one filled keeps the name row at one tenth of the card height.
		panel.setLayout(new GridLayout(10, 1, 0, 0));
		
		panelName = new JPanel();
		// A JPanel's default FlowLayout makes the cast valid; LEFT puts the label and field at the
		// left edge.
		FlowLayout fl_panelName = (FlowLayout) panelName.getLayout();
		fl_panelName.setAlignment(FlowLayout.LEFT);
		panel.add(panelName);
		
		lblConfName = new JLabel("Configuration Name:");
		panelName.add(lblConfName);
		
		tfName = new JTextField();
		panelName.add(tfName);
		// Ten columns sets the field's preferred width, which its FlowLayout row keeps; the typed
		// text can still be longer than this.
		tfName.setColumns(10);
		
		spinnerNumModel1 = new SpinnerNumberModel(15, 0, 1000, 1);
		spinnerNumModel2 = new SpinnerNumberModel(15, 0, 1000, 1);
	}

	/* 
	 * gextTitle
	 */
	public String gextTitle() {
		return "Select configuration name";
	}
	
	/**
	 * reset
	 */
	public void reset() {
		
		// clear the name
		tfName.setText("");
	}
	
	/**
	 * init
	 * @param attributes
	 */
	public void init(ChartViewAttributes attributes) {
		
		// set the name
		tfName.setText(attributes.getName());
	}
	
	/* 
	 * getProperties
	 */
	public ChartViewAttributes getProperties() {
		ChartViewAttributes  attributes = new ChartViewAttributes();
		
		// Only the name is set, taken exactly as typed with no trimming; every other attribute
		// keeps whatever a new ChartViewAttributes starts with.
		attributes.setName(tfName.getText());
		return attributes;
	}
	
	/* 
	 * canGoToNextCard
	 */
	public boolean canGoToNextCard() {
		// Only the exact empty string blocks the card; text made only of spaces, such as " ",
		// passes because nothing is trimmed.
		if (tfName.getText().equals(""))
			return false;
		else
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
