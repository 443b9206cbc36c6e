/*
 * Lists the nodes of one channel at one group level as checkable rows, so the user can tick the
 * ids to leave out of a flash update. The caller builds the dialog, fills it with setIdsList and
 * shows it, then reads isFlashEnabled and getNodeIdsNotToFlash after it closes. A click on a row
 * toggles that row's FlashCheckBoxItem, and CheckBoxRenderer draws each item as a check box
 * labelled with serial and firmware. Update gathers the ticked ids and raises the flash flag.
 * Cancel only disposes the dialog, leaving the flag false and the id list null.
 */
package za.co.tellalix.mlm.app.frames.flash;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

import za.co.tellalix.bacs.net.mlm.Loop;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.mlm.app.panels.verify.NetworkErrorTableModel;

public class SelectFlashIdsDlg extends JDialog {
	private JPanel panel_4;
	private JLabel idsLabel;
	private JButton allButton;
	private JPanel panel_3;
	private JPanel panel_2;
	private JScrollPane scrollPane;
	private JButton clearButton;
	private JButton cancelButton;
	private JButton okButton;
	private JPanel panel_1;
	private JList<FlashCheckBoxItem> idsList;
	private JPanel panel;
	private DefaultListModel<FlashCheckBoxItem> idsListModel;
	private java.util.List<Integer> selectedNodeIds;
	List<NetworkCompareMessage> verifyList = new ArrayList<NetworkCompareMessage>();
	private NetworkErrorTableModel tabModel;
	/**
	 * Stays false unless Update is pressed, so Cancel or closing the window reads as "do not
	 * flash".
	 */
	private Boolean bflash = false;
	private int ch_toflash;
	private MasterController mc;
	
/**
 * Dialog constructor
 */
	public SelectFlashIdsDlg ( MasterController mc, JFrame frame, boolean modal ) {
		super( frame, modal );
		this.mc = mc;
		this.getContentPane().setLayout( new BorderLayout() );
		this.setMinimumSize( new Dimension( 350, 450 ) );
		this.setTitle("Select Ids to exclude from Flash Update");
		// The anonymous subclass reports two fewer columns than its base model, so any table using
		// it shows only the leading columns.
		this.tabModel = new NetworkErrorTableModel() {
			@Override public int getColumnCount() {return super.getColumnCount() - 2;}
		};

		idsListModel = new DefaultListModel<FlashCheckBoxItem>();
		
		panel = new JPanel();
		this.getContentPane().add( panel );
		panel.setName( "panel" );
		GridBagLayout gbl_panel = new GridBagLayout();
		// Row 0, holding the Ids label, gets a minimum height of 7 px; the other entries set no
		// minimum.
		gbl_panel.rowHeights = new int[] { 7, 0, 0 };
		gbl_panel.columnWidths = new int[] { 0, 0 };
		panel.setLayout( gbl_panel );

		idsLabel = new JLabel();
		idsLabel.setText( "Ids" );
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		panel.add( idsLabel, gridBagConstraints );

		scrollPane = new JScrollPane();
		final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
		gridBagConstraints_1.fill = GridBagConstraints.BOTH;
		// Only this cell carries weight, so the scroll pane takes all extra space when the dialog
		// grows.
		gridBagConstraints_1.weighty = 1;
		gridBagConstraints_1.weightx = 1;
		gridBagConstraints_1.gridy = 1;
		gridBagConstraints_1.gridx = 0;
		panel.add( scrollPane, gridBagConstraints_1 );

		idsList = new JList<FlashCheckBoxItem>( idsListModel );
		idsList.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent e ) {
				int index = idsList.locationToIndex( e.getPoint() );
				// locationToIndex returns -1 on an empty list, and the early return skips the
				// toggle in that case.
				if ( index < 0 ) return;
				FlashCheckBoxItem item = idsList.getModel().getElementAt( index );
				item.setChecked( !item.isChecked() );
				// The checked state lives in the item and not in the list model, so the model
				// fires no change and the list must be repainted by hand.
				idsList.repaint();
			}
		} );
		idsList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		idsList.setCellRenderer( new CheckBoxRenderer() );
		scrollPane.setViewportView( idsList );

		panel_4 = new JPanel();
		final GridLayout gridLayout = new GridLayout( 2, 0 );
		gridLayout.setVgap( 5 );
		gridLayout.setHgap( 5 );
		panel_4.setLayout( gridLayout );
		final GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
		gridBagConstraints_2.gridy = 1;
		gridBagConstraints_2.gridx = 1;
		
		panel.add( panel_4, gridBagConstraints_2 );

		panel_1 = new JPanel();
		this.getContentPane().add( panel_1, BorderLayout.SOUTH );
		panel_1.setName( "panel_1" );
		panel_1.setLayout( new BorderLayout() );

		panel_2 = new JPanel();
		final FlowLayout flowLayout = new FlowLayout();
		flowLayout.setVgap( 0 );
		panel_2.setLayout( flowLayout );
		panel_1.add( panel_2, BorderLayout.EAST );

		cancelButton = new JButton();
		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed( final ActionEvent e ) {
				cancelButton_ActionPerformed( e );
			}
		} );
		panel_2.add( cancelButton );
		cancelButton.setText( "Cancel" );

		okButton = new JButton();
		okButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( final ActionEvent e ) {
				okButton_ActionPerformed( e );
			}
		} );
		panel_2.add( okButton );
		okButton.setText( "Update" );

		panel_3 = new JPanel();
		final FlowLayout flowLayout_1 = new FlowLayout();
		flowLayout_1.setVgap( 0 );
		panel_3.setLayout( flowLayout_1 );
		panel_1.add( panel_3, BorderLayout.WEST );

		clearButton = new JButton();
		clearButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( final ActionEvent e ) {
				clearButton_ActionPerformed( e );
			}
		} );
		panel_3.add( clearButton );
		clearButton.setText( "Clear" );

		allButton = new JButton();
		allButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( final ActionEvent e ) {
				allButton_ActionPerformed( e );
			}
		} );
		allButton.setText( "All" );
		panel_3.add( allButton );
		}
	protected void cancelButton_ActionPerformed(ActionEvent e) {
		dispose();
	}
	/**
	 * ch selects the channel, and hw_ver maps to the node level taken from each group: 1, 2 and 3
	 * to the same level, 6 to level 4. Any other value collects nothing. Loops numbered -1 or with
	 * no groups are skipped. The model is appended to and never cleared, so a second call adds
	 * rows again.
	 */
	public void setIdsList(int ch, int hw_ver) {
		ch_toflash=ch;
		Vector<Node> list;
		if(mc != null)
		{
			list = new Vector<Node>();
			Vector<Loop>allloops = mc.getChannel(ch_toflash).getAllLoops();
			for(int i =0; i < allloops.size(); i ++)
			{
				Loop temp = allloops.get(i);
				if(temp.getLoopNumber()!=-1 && ch_toflash!=-1 && temp.getNumGroups() > 0)
				{
					for(int j = 0; j < temp.getNumGroups(); ++j)
					{
						// the selector picks which node level of each group is listed
						switch(hw_ver)
						{
						case 1:
							Node n  = temp.getNodeGroupByArrayIndex(j).gextNodeAtLevel(1);
							if (n!=null) list.add(n);
							break;
						case 2:
							Node n2  = temp.getNodeGroupByArrayIndex(j).gextNodeAtLevel(2);
							if (n2!=null) list.add(n2);
							break;
						case 3:
							Node n3  = temp.getNodeGroupByArrayIndex(j).gextNodeAtLevel(3);
							if (n3!=null) list.add(n3);
							break;
						case 6:
							Node n4  = temp.getNodeGroupByArrayIndex(j).gextNodeAtLevel(4);
							if (n4!=null) list.add(n4);
							break;
						}
					}
				}
			}
			// Ids are scanned from 1 to 15 in ascending order, and only the first node with each
			// id is added. Nodes with ids 7, 2, 7 and 20 give rows for 2 then 7, and id 20 is
			// never listed.
			if (list.size()>0)
				for(int i = 1; i < 16; ++i) {
					for (Node n:list) {
						if (n.getId()==i) {
							idsListModel.addElement(new FlashCheckBoxItem(n));
							break;
						}
					}
			}
		

		}
	}

	protected void clearButton_ActionPerformed( final ActionEvent e ) {
		for ( int i = idsListModel.getSize() - 1; i >= 0; i-- )
			idsListModel.getElementAt( i ).setChecked( false );
		// Repainting the dialog also repaints the list, since clearing the flags raises no model
		// event.
		repaint();

	}

	protected void allButton_ActionPerformed( final ActionEvent e ) {
		for ( int i = 0; i < idsListModel.getSize(); i++ )
			idsListModel.getElementAt( i ).setChecked( true );
		repaint();
	}

	/**
	 * The list is walked from the last row to the first, so ids come out highest first: ticked
	 * rows with ids 2, 5 and 9 yield [9, 5, 2]. With nothing ticked the result is an empty list,
	 * not null.
	 */
	protected void okButton_ActionPerformed( final ActionEvent e ) {
		selectedNodeIds = new ArrayList<Integer>();
		for ( int j = idsListModel.getSize() - 1; j >= 0; j-- ) 
		{
			FlashCheckBoxItem t = idsListModel.getElementAt( j);
			if(t.isChecked() )
				selectedNodeIds.add(t.getNode().getId());
		}
		bflash = true;
		dispose();
		
	}
		

	
	
	/**
	 * Pairs a node with a check flag that is separate from the JList selection. The flag starts
	 * false, so by default no id is excluded.
	 */
	class FlashCheckBoxItem {
        private boolean isChecked;
        private Node n;

        public FlashCheckBoxItem( Node n) {
            isChecked = false;
            this.n = n;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked( boolean newValue ) {
            isChecked = newValue;
        }
        public  Node getNode() {
			return n;

		}
       
	}

	public void setList( List<NetworkCompareMessage> mismatchList ) {
		// Forwards the mismatch list to the reduced-column table model; the id list is not
		// affected.
		tabModel.initialize( mismatchList );
	}
	
	public Boolean isFlashEnabled() {
		return bflash;
	}
	
	/**
	 * Returns null until Update has been pressed.
	 */
	public java.util.List<Integer> getNodeIdsNotToFlash() {
		return selectedNodeIds;
	}

	/**
	 * A single component is reused for every row, and each call resets its checked state and text
	 * before returning it. The colors are fixed at construction from UIManager, and isSelected is
	 * ignored, so the selected row looks the same as the rest.
	 */
	private class CheckBoxRenderer extends JCheckBox implements ListCellRenderer {
		public CheckBoxRenderer() {
			setBackground( UIManager.getColor( "List.textBackground" ) );
			setForeground( UIManager.getColor( "List.textForeground" ) );
		}

		public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean hasFocus ) {
			FlashCheckBoxItem checkitem = (FlashCheckBoxItem) value;
			setSelected( checkitem.isChecked() );
			
				Node n = checkitem.getNode();
				// A node whose serial is empty is shown as "Unknown"; otherwise the label combines
				// its serial and firmware revision.
				if(n.getSerialNumber().length() > 0)
				{
					String stringlabel;
					stringlabel = "Serial: " + n.getSerialNumber() + " Firmware Version: " + n.getFirmwareRevision();
					this.setText(stringlabel);
				}else
				{
					this.setText("Unknown");
				}
			return this;
		}
	}

}
