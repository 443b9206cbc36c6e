/*
 * Lays out a one-column export form: a "Description" label, a text field and an "Export only
 * Masters" check box stacked in rows 0 to 2 of a GridBagLayout. The field and check box are public
 * so callers read the entered values straight from them, and the constructor flag decides whether
 * the check box is shown.
 */
package za.co.tellalix.mlm.app.panels.miscellaneous;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExportSetupPanel extends JPanel {
	public JTextField textFieldInfo;
	private JLabel lbinfoLabel;
	public JCheckBox exportOnlyMastersCheckBox;

	public ExportSetupPanel(boolean exportOnlyMastersVisible) {
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Minimum row heights in pixels, so rows 1 and 2 are never shorter than 7.
		gridBagLayout.rowHeights = new int[]{0, 7, 7};
		setLayout(gridBagLayout);
		
		lbinfoLabel = new JLabel();
		lbinfoLabel.setText("Description");
		GridBagConstraints gbc_lbinfoLabel = new GridBagConstraints();
		gbc_lbinfoLabel.insets = new Insets(5, 5, 5, 5);
		gbc_lbinfoLabel.fill = GridBagConstraints.BOTH;
		gbc_lbinfoLabel.gridy = 0;
		gbc_lbinfoLabel.gridx = 0;
		add(lbinfoLabel, gbc_lbinfoLabel);
		
		textFieldInfo = new JTextField();
		textFieldInfo.setColumns(20);
		textFieldInfo.setMargin(new Insets(0, 0, 0, 0));
		
		GridBagConstraints gbc_textFieldInfo = new GridBagConstraints();
		// weightx 1 gives this field all extra width, and with fill BOTH it stretches across the
		// panel.
		gbc_textFieldInfo.weightx = 1;
		gbc_textFieldInfo.insets = new Insets(5, 5, 5, 5);
		gbc_textFieldInfo.fill = GridBagConstraints.BOTH;
		gbc_textFieldInfo.gridy = 1;
		gbc_textFieldInfo.gridx = 0;
		add(textFieldInfo, gbc_textFieldInfo);
				
		exportOnlyMastersCheckBox = new JCheckBox();
		exportOnlyMastersCheckBox.setText("Export only Masters");
		// A hidden check box is left out of the layout, while row 2 still keeps its 7-pixel
		// minimum.
		exportOnlyMastersCheckBox.setVisible(exportOnlyMastersVisible);
		GridBagConstraints gbc_onlyMastersCheckBox = new GridBagConstraints();
		gbc_onlyMastersCheckBox.insets = new Insets(0, 2, 0, 0);
		gbc_onlyMastersCheckBox.fill = GridBagConstraints.BOTH;
		gbc_onlyMastersCheckBox.gridy = 2;
		gbc_onlyMastersCheckBox.gridx = 0;
		add(exportOnlyMastersCheckBox, gbc_onlyMastersCheckBox);
	}

}
