/*
 * Draws each Zone in a list as one label showing the name, serial number and zone id of the zone's
 * first fan-coil node. Selected cells use the list's selection colours and the rest get a white
 * background, and the same label is reused for every cell.
 */
package za.co.tellalix.mlm.app.dialogs.configureFancoilZones;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import za.co.tellalix.bacs.net.mlm.FanCoilNode;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.Zone;

public class FancoilZoneRenderer extends JLabel implements ListCellRenderer<Zone> {
	@Override
	public Component getListCellRendererComponent(JList<? extends Zone> list, Zone value, int index,
			boolean isSelected, boolean cellHasFocus) {
		FanCoilNode fancoilNode = (FanCoilNode)value.getAllNodesOfType(NodeType.NodeTypes.FanCoil).get(0);
		
		String fullAddress = fancoilNode.getSerialNumber();
		
		// A JLabel is transparent by default, so without this the background colours would not be
		// painted.
		setOpaque(true);
		if (isSelected) {
			setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
		}else {
			setBackground(Color.white);
            setForeground(list.getForeground());
		}
		
		setText(String.format("%s (%s - Zone %s)",
				fancoilNode.getFullDeviceName(), fullAddress, value.getZoneId()));
		
		return this;
	}
}
