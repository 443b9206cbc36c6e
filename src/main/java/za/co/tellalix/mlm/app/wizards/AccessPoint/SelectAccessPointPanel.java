/*
 * Wizard card that lists every access point of the live master controller's live groups, one row
 * per access point, with its channel and serial number. Selecting a row stores both values.
 * canGoToNextCard lets the wizard move on only once a channel above 0 is stored. activate and
 * reset both rebuild the table from scratch. When there is exactly one row, activate selects it so
 * the card can move on without a click.
 */
package za.co.tellalix.mlm.app.wizards.AccessPoint;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import za.co.tellalix.bacs.net.mlm.AccessPointNode;
import za.co.tellalix.bacs.net.mlm.AccessPointNodeGroup;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class SelectAccessPointPanel extends LharPanel
{
	private JScrollPane scrollPane;
	private JTable table;
	private DefaultTableModel model;
	/**
	 * 0 means that no row has been picked; a selected row always stores the parsed channel
	 * instead.
	 */
	private Integer selectedChannel=0;
	private String selectedAccessPointSerialNumber;
	public String getSelectedAccessPointSerialNumber()
	{
		return selectedAccessPointSerialNumber;
	}

	public SelectAccessPointPanel()
	{
		setLayout(new BorderLayout(0, 0));
		scrollPane = new JScrollPane();
		add(scrollPane);		
	}
	
	/**
	 * Each call creates a new model and table and swaps them into the scroll pane, so the earlier
	 * table and its selection listener go out of use.
	 */
	public void prepareTable()
	{
		model = new DefaultTableModel();
		{			
			model.addColumn("Channels");
			model.addColumn("AccessPoint Serial Number");			
		}

		// Cells are read-only, so the selection listener parses only the channel text the panel
		// itself put in the cell with Integer.valueOf.
		table = new JTable(model)
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		ListSelectionModel select = table.getSelectionModel();
		// Single selection makes row index 0 of getSelectedRows() the only selected row.
		select.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				
		select.addListSelectionListener(new ListSelectionListener()
		{
			
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				int[] selectedRow = null;
				selectedRow = table.getSelectedRows();
				// selection was cleared
				if (selectedRow.length == 0)
				{
					return;
				}
				String chString = (String) table.getValueAt(selectedRow[0], 0);
				selectedAccessPointSerialNumber = (String) table.getValueAt(selectedRow[0], 1);
				// Parses the one-based channel text that populateTableWithChannelAccesspoints
				// wrote into column 0.
				selectedChannel=Integer.valueOf(chString);
			}
		});
		scrollPane.setViewportView(table);
	}

	public void populateTableWithChannelAccesspoints(MasterController mc)
	{
		Vector<AccessPointNodeGroup> accessPointNodegroups = mc.getAccessPointNodegroups();
		Iterator<AccessPointNodeGroup> iterator = accessPointNodegroups.iterator();

		while (iterator.hasNext())
		{
			AccessPointNodeGroup node = iterator.next();
			if (node.live)
			{
				ArrayList<Node> nodes = node.getNodes();
				Iterator<Node> iteratorNodes = nodes.iterator();

				while (iteratorNodes.hasNext())
				{
					Node n = iteratorNodes.next();
					if (n != null)
					{
						if (n.isAccessPoint())
						{
							AccessPointNode ap = (AccessPointNode) n;							
							// Shows the channel one-based, e.g. getChannelNumber() of 0 is shown
							// as "1", which then passes the check in canGoToNextCard.
							String channel = String.valueOf(ap.getChannelNumber()+1);							
							model.addRow(new Object[]
							{ channel, ap.getSerialNumber() });
						}
					}
				}
			}
		}

	}

	public void removeRows()
	{
		// Empties the model's backing row vector directly.
		model.getDataVector().clear();
	}
	
	@Override
	public String gextTitle()
	{
		return "Select Access Point";
	}

	@Override
	public void reset()
	{
		clearAndPopulateTableWithChannelAccessPoints();
	}

	private void clearAndPopulateTableWithChannelAccessPoints()
	{
		// Resets the stored channel so that a selection from an earlier visit cannot pass
		// canGoToNextCard.
		selectedChannel=0;
		prepareTable();
		removeRows();
		MasterController mc = getWorkspace().gextCurrentLiveOpenMasterController();
		if (mc != null)
		{
			populateTableWithChannelAccesspoints(mc);
		}
		
	}

	@Override
	public boolean canGoToNextCard()
	{
		// selectedChannel is unboxed for the comparison; it is never null, since it starts at 0
		// and is only set from Integer.valueOf.
		if(selectedChannel > 0)
		{
			return true;
		}else
		{
			JOptionPane.showMessageDialog(this, "Please select atleast 1 Access point", "Select Access point",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
	}

	@Override
	public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType eventType, Object... data)
	{
	}

	@Override
	public void activate()
	{
		clearAndPopulateTableWithChannelAccessPoints();
		int rc = model.getRowCount();
		if(rc == 1)
		{
			// changeSelection fires the selection listener, which stores the channel and serial
			// just as a user click would.
			table.changeSelection(0, 0, false, false);
		}
	}

	private Workspace getWorkspace()
	{
		return Workspace.workspace;
	}	
}
