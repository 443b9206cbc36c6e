/*
 * Shows two read-only tables of the RF network for the live master controller held by the shared
 * workspace: one row per access point in the top pane, and one row per end device on that access
 * point's channel in the bottom pane. refreshWallStatStatus clears both models and then refills
 * them by walking the live access point groups. It runs once in the constructor and then on each
 * tick of a Swing timer. Both tables are filled by that same refresh, so they always show the same
 * moment. The end device table uses RfNetworkStatusCellRenderer to colour its battery, signal and
 * last-comms cells.
 */
package za.co.tellalix.mlm.app.wizards.AccessPoint;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import za.co.tellalix.bacs.net.mlm.AccessPointNode;
import za.co.tellalix.bacs.net.mlm.AccessPointNodeGroup;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.WallStatNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;

public class RfNetworkStatus extends JPanel
{
	private JScrollPane scrollPaneWallStat;
	private JScrollPane scrollPaneAccessPoint;
	private JTable table;
	private JTable table1;
	private DefaultTableModel model;
	private DefaultTableModel model1;
	private JPanel panelCenter;
	private JPanel panelAccessPoint;
	private JPanel panelWallStats;
	private JLabel lblTittle_1;
	private JLabel lblTittle_2;	
	/**
	 * Public so that other code can stop or restart the periodic refresh; the constructor starts
	 * it only after the whole layout is built.
	 */
	public Timer timerToRefreshWallStatsStatus;
	private JFrame parent;
	private final static LharLogger logger=new LharLogger(RfNetworkStatus.class);
	private int BATTERY_VOLT_COL=3;
	private int RSSI_COL=4;
	private int TX_INTERVAL_COL=5;
	private JSplitPane splitPane;
	private JLabel lblAccsessPointStatus;
	private JLabel lblWallstatStatus;

	public RfNetworkStatus(final JFrame parent)
	{
		this.parent=parent;
		setLayout(new BorderLayout(0, 0));

		// TABLE 0
		model = new DefaultTableModel();
		{
			model.addColumn("Channel");
			model.addColumn("Serial Number");
			model.addColumn("No. of EndDevice");
			model.addColumn("No. of Unsaved device");
			model.addColumn("Battery status");
			model.addColumn("Signal status");
			model.addColumn("Link mode");
		}
		table = new JTable(model)
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		
			// align data in col
			DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
			centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
			// Runs after all seven columns are added, so every access point column gets the
			// centring renderer.
			for (int i = 0; i <= table.getColumnCount() - 1; i++)
			{
				table.getColumnModel().getColumn(i).setCellRenderer(centerRenderer);
			}
						
			// align header
			DefaultTableCellRenderer rendererFromHeader = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();
			rendererFromHeader.setHorizontalAlignment(JLabel.CENTER);


		// TABLE 1
		model1 = new DefaultTableModel();
		{
			// Column positions 4, 5 and 6 are the indices that RfNetworkStatusCellRenderer
			// hard-codes for battery, signal and last comms, and getGroupedWallStats builds its
			// rows in this order.
			model1.addColumn("Channel");
			model1.addColumn("Serial Number");
			model1.addColumn("Diffuser Name");
			model1.addColumn("EDType");
			model1.addColumn("Battery voltage");
			model1.addColumn("Signal(%)");
			model1.addColumn("Last Comms (mm:ss)");
			model1.addColumn("F.W Version");
			
		}
		table1 = new JTable(model1)
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
			for (int i = 0; i <= table1.getColumnCount() - 1; i++)
			{
				// Each column gets its own renderer instance, and so its own text field.
				table1.getColumnModel().getColumn(i).setCellRenderer(new RfNetworkStatusCellRenderer());
			}
			
			//align header
			DefaultTableCellRenderer rendererFromHeader1 = (DefaultTableCellRenderer) table1.getTableHeader().getDefaultRenderer();
			rendererFromHeader1.setHorizontalAlignment(JLabel.CENTER);

			
		// Fills the tables before the timer's first tick so they have content when shown; if no
		// controller is open yet, they stay empty until a later tick finds one.
		refreshWallStatStatus();

		panelAccessPoint = new JPanel();
		panelAccessPoint.setPreferredSize(new Dimension(300, 100));
		panelAccessPoint.setLayout(new BorderLayout(0, 0));
		scrollPaneAccessPoint = new JScrollPane();
		panelAccessPoint.add(scrollPaneAccessPoint);
		scrollPaneAccessPoint.setViewportView(table);

		panelWallStats = new JPanel();
		panelWallStats.setLayout(new BorderLayout(0, 0));
		scrollPaneWallStat = new JScrollPane();
		panelWallStats.add(scrollPaneWallStat);
		scrollPaneWallStat.setViewportView(table1);
		// Fires every 10000 ms on the Swing event thread, so the refresh can change the table
		// models directly.
		timerToRefreshWallStatsStatus = new Timer(10000, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				refreshWallStatStatus();
			}
		});

		
		splitPane = new JSplitPane();
		// Gives 15% of any extra height to the access point pane and the rest to the end device
		// pane.
		splitPane.setResizeWeight(0.15);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		add(splitPane, BorderLayout.CENTER);
		splitPane.setLeftComponent(panelAccessPoint);
		
		lblAccsessPointStatus = new JLabel("Access Point Status");
		panelAccessPoint.add(lblAccsessPointStatus, BorderLayout.NORTH);
		splitPane.setRightComponent(panelWallStats);
		
		lblWallstatStatus = new JLabel("End Device Status");
		panelWallStats.add(lblWallstatStatus, BorderLayout.NORTH);
		timerToRefreshWallStatsStatus.start();
	}

	/**
	 * Prints only the minute and second fields, so with a whole-hour zone offset 75000 ms gives
	 * "01:15".
	 */
	public static String getDateFromMillis(long millis)
	{
		DateFormat f = new SimpleDateFormat("mm:ss", Locale.getDefault());
		Date d = new Date( millis);
		return f.format(d);
	}
	
	/**
	 * Reverses the "mm:ss" text into total seconds, e.g. "12:34" gives 12*60 + 34 = 754; the input
	 * must have two colon-separated integer fields.
	 */
	public static int getSecondsFromDate(String date)
	{
		String timeString[]=date.split(":");
		String sec=timeString[1];		
		int seconds= Integer.parseInt(sec);
		int minutes= Integer.parseInt(timeString[0])*60;
		return minutes+seconds;
	}
	
	public void getGroupedWallStats(MasterController mc, int channel)
	{
			ArrayList<WallStatNode> eds = mc.getAllWirelessWallstats(channel);
			for (WallStatNode ed : eds)
			{
				String channelText = String.valueOf(channel);
				String battery = String.valueOf(ed.getBatteryVoltage()); // battery voltage
				String edType = ed.getEDType();
				String rssi = String.valueOf(ed.getRssiPerc());
				String firmware = String.valueOf(ed.getFirmwareRevision());  // F.W version
				getDateFromMillis(ed.getTxInterval() * 1000);
				// Falls back to the label "un-grouped" when no group is returned for the device's
				// serial; otherwise the label is the group's host node name.
				NodeGroupBase ng = mc.getNodeGroup(ed.getSerialNumber(), 7);
				String Label = "un-grouped";
				if(ng != null)
					Label = ng.gextHostNode().getFullDeviceName();
				// The node object itself goes into the "Last Comms" column; the renderer turns it
				// into time text and a colour each time the cell is painted.
				model1.addRow(new Object[]{channelText,ed.getSerialNumber(),Label,edType,battery,rssi,ed,firmware});
			}
	}
	
	public void refreshWallStatStatus()
	{		
		// With no live controller the method returns before clearing, so rows from the last
		// successful refresh stay visible.
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		if (mc == null)
		{
			return;
		}
		// Clearing first makes each tick rebuild both tables instead of adding to the old rows.
		removeRows();
		HashSet<Integer> queriedChannels = new HashSet<Integer>();
		Vector<AccessPointNodeGroup> ngs = mc.getAccessPointNodegroups();
		for (AccessPointNodeGroup ng : ngs)
		{
			// Only live groups are read; null entries and nodes that are not access points are
			// skipped.
			if (ng.live)
			{
				ArrayList<Node> nodes=ng.getNodes();
				for (Node node : nodes)
				{
					if (node != null && node.isAccessPoint())
					{
						AccessPointNode ap = (AccessPointNode) node;
						addAccesspointStatusRows(ap);
						// End devices are fetched per channel, so a channel shared by several
						// access points is queried only once.
						if (queriedChannels.add(ap.getExactChannelNumber()))
							getGroupedWallStats(mc, ap.getExactChannelNumber());
					}
				}
			}
		}
		
	}

	/**
	 * Turns the access point's three flags into text; the link flag is inverted, so
	 * isNotInLinkMode() true shows "No".
	 */
	private void addAccesspointStatusRows(AccessPointNode accessPoint)
	{
		String channel = String.valueOf(accessPoint.getExactChannelNumber());
		String eds = String.valueOf(accessPoint.getNumberOfEndDevices());
		String unsaved = String.valueOf(accessPoint.getNumberOfUnsavedEndDevices());
		String batt = "";
		if (accessPoint.isBatteryHigh())
		{
			batt = "High";
		}
		else
			batt = "Low";
		String RSSI = "";
		if (accessPoint.isRssiHigh())
		{
			RSSI = "High";
		}
		else
			RSSI = "Low";
		String link = "";
		if (accessPoint.isNotInLinkMode())
		{
			link = "No";
		}
		else
			link = "Yes";
		
		
		model.addRow(new Object[]
		{ channel, accessPoint.getSerialNumber(),
				eds, unsaved, batt, RSSI, link });

	}

	private Workspace getWorkspace()
	{
		return Workspace.workspace;
	}

	/**
	 * setRowCount(0) notifies the tables, so both views repaint empty before the refill.
	 */
	public void removeRows()
	{
		model1.setRowCount(0);
		model.setRowCount(0);
	}
}
