/*
 * Provides a combo-box editor for a zone edge's zone number. It lists every zone from 0 to 60 that
 * is absent from the list passed to the constructor or to init. Picking an entry, pressing Enter
 * or Escape, or losing focus ends the edit. The edited value is returned as a "Zone N" string, or
 * "Zone 0" when nothing is selected.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;

import org.jgraph.JGraph;
import org.jgraph.graph.GraphCellEditor;

import za.co.tellalix.mlm.app.panels.networkview.NetworkPanel;
import za.co.tellalix.tools.LharLogger;

class RealCellEditor extends AbstractCellEditor implements GraphCellEditor {

	private LharLogger logger = new LharLogger(RealCellEditor.class);

	/**
	 * Created once by the first init call; later init calls only refill its items, so listeners
	 * are attached once.
	 */
	private JComboBox comboBox;

	public RealCellEditor(ArrayList<Integer> availableZones) {
		init(availableZones);
	}


	/**
	 * Names are built for numbers 0..60 not in the list, e.g. a list of [1, 2] gives 59 entries:
	 * "Zone 0", "Zone 3" … "Zone 60". The array size assumes the list holds distinct values within
	 * 0..60.
	 */
	public void init(ArrayList<Integer> availableZones) {


		String[] names = new String[61 - availableZones.size()];
		int nameIndex = 0;
		for (int i = 0; i < 61; i++) {
			if (availableZones.contains(i) == false) {
				names[nameIndex] = "Zone " + i;
				nameIndex++;
			}
		}

		if (comboBox == null) {
			comboBox = new JComboBox(names);

		} else {
			comboBox.removeAllItems();
			for (int i = 0; i< names.length; i++) {
				comboBox.addItem(names[i]);
			}
			comboBox.setSelectedIndex(-1);
			// Early return on refill keeps the action, key and focus listeners from being added a
			// second time.
			return;
		}

		comboBox.setSelectedIndex(-1);

		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				stopCellEditing();
			}
		});

		comboBox.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent ke) {
				switch (ke.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					stopCellEditing();
					break;
				case KeyEvent.VK_ESCAPE:
					canceled();
					break;
				}
			}
		});

		comboBox.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				stopCellEditing();
			}
			public void focusGained(FocusEvent e) {
			}
		});

	}

	/**
	 * Escape with no selection picks the second entry before ending the edit, so a value is still
	 * committed rather than discarded.
	 */
	protected void canceled() {

		if (comboBox.getSelectedItem() == null) {
			comboBox.setSelectedIndex(1);
		}
		stopCellEditing();
	}

	public Component getGraphCellEditorComponent(JGraph graph, Object value, boolean isSelected) {
		ZoneEdge ze = (ZoneEdge) value;
		int zoneNo = ze.getZoneNumber();
		NetworkPanel.loggerForDraw.writeInfo(zoneNo + "");
		// JComboBox ignores a non-editable selection that is not in its list, so an edge whose
		// zone is not offered keeps the previous selection.
		comboBox.setSelectedItem("Zone " + zoneNo);

		return comboBox;
	}

	@Override
	public Object getCellEditorValue() {
		if (comboBox.getSelectedItem() != null) {
			String text = comboBox.getSelectedItem().toString();
			String[] splitted = text.split(" ");
			// Splits "Zone 7" on the space and rebuilds "Zone 7" from the number part.
			return "Zone " + splitted[1];
		} else {
			return "Zone 0";
		}
	}

}
