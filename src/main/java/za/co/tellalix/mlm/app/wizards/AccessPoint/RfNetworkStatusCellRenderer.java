/*
 * Paints the end device table's cells by reusing one borderless, centred text field. For the
 * battery and signal columns it parses the cell text and takes a background colour from
 * WallStatNode. For the last-comms column it reads the node object stored in the cell and gets the
 * text and colour from it.
 */
package za.co.tellalix.mlm.app.wizards.AccessPoint;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import za.co.tellalix.bacs.net.mlm.TempNode;
import za.co.tellalix.bacs.net.mlm.WallStatNode;
import za.co.tellalix.tools.Ref;

class RfNetworkStatusCellRenderer implements TableCellRenderer
{
	/**
	 * The same field is returned for every cell, so each call has to set the text and background
	 * that the cell needs.
	 */
	JTextField jrenderer;
	private int BATTERY_VOLT_COL=4;
	private int RSSI_COL=5;
	private int TX_INTERVAL_COL=6;

	public RfNetworkStatusCellRenderer()
	{
		jrenderer = new JTextField();
		jrenderer.setBorder(BorderFactory.createEmptyBorder());
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		// Column 6 holds the node object rather than display text, so its text is set in its own
		// branch below.
		if(column != TX_INTERVAL_COL)
		jrenderer.setText(value.toString());
		jrenderer.setHorizontalAlignment(SwingConstants.CENTER);
		if (column == BATTERY_VOLT_COL)
		{
			// Parses the text that String.valueOf made from the voltage; a reading of 0 shows
			// "N/A" but is still coloured as voltage 0.
			double voltage = Double.parseDouble(value.toString());
			if (voltage == 0d)
				jrenderer.setText("N/A");
			Color c = WallStatNode.getBatteryStatusColor(new Ref(null),
					voltage);
			jrenderer.setBackground(c);
		} else if (column == RSSI_COL)
		{
			int rssi = Integer.parseInt(value.toString());
			Color c = WallStatNode.getRssiStatusColor(new Ref(null), rssi);
			jrenderer.setBackground(c);
		}else if (column == TX_INTERVAL_COL)
		{
			TempNode tmp=(TempNode)value;
			String lastComms = RfNetworkStatus.getDateFromMillis(tmp.getTxInterval() * 1000);
			jrenderer.setText(lastComms);
			Color c = tmp.getCommsTimeoutColor(new Ref(null));
			jrenderer.setBackground(c);
		}
		return this.jrenderer;
	}
}
