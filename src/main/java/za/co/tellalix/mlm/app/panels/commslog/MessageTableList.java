/*
 * Buffers logged bus messages in one lock-guarded list and passes them through five chained filter
 * lists: channel, function code, loop, type code and id. The last filter list feeds a ten-column
 * table model. `addRow` and `clearBuffer` change the buffer under its write lock, and each
 * `addFilter` method ties one text field to one filter stage. Only micro messages get per-column
 * values; the other kinds show one fixed text in every column. `setColomWiths` sizes the columns
 * from font metrics.
 */
package za.co.tellalix.mlm.app.panels.commslog;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.swing.EventTableModel;

import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.message.BacsMessage;
import za.co.tellalix.mlm.app.panels.commslog.glist.ChannelFilterator;
import za.co.tellalix.mlm.app.panels.commslog.glist.FunctionCodeFilterator;
import za.co.tellalix.mlm.app.panels.commslog.glist.IdFilterator;
import za.co.tellalix.mlm.app.panels.commslog.glist.LoopNoFilterator;
import za.co.tellalix.mlm.app.panels.commslog.glist.MessageMatcherEditor;
import za.co.tellalix.mlm.app.panels.commslog.glist.TypeCodeFilterator;

public class MessageTableList
{
	//----------------------------------------------------------------------------------------------------------
	private EventList<BacsMessage> msgs;
	/**
	 * Built on the last filter list, so the table shows only messages that pass all five stages.
	 */
	private EventTableModel<BacsMessage> msgTableModel;
	
	/**
	 * Each filter list wraps the one before it. A stage with no matcher editor set passes every
	 * message through, so filters can be added in any order or left out.
	 */
	private FilterList<BacsMessage> filteredMsgsCh;
	private FilterList<BacsMessage> filteredMsgsFC;
	private FilterList<BacsMessage> filteredMsgsLoop;
	private FilterList<BacsMessage> filteredMsgsTC;
	private FilterList<BacsMessage> filteredMsgsID;
	//----------------------------------------------------------------------------------------------------------
	public boolean showSdoDescription = false;	
	
	/**
	 * Should equal the number of names in `COLUMN_NAMES`. `setColomWiths` uses it to find the last
	 * column, which is left free to grow.
	 */
	public final static int columnCount = 10; 
	
	//----------------------------------------------------------------------------------------------------------
	public MessageTableList()
	{
		// All changes go to this base list, never to the filter lists. `addRow` and `clearBuffer`
		// take its write lock for the whole change, so a trim followed by an add happens as one
		// step.
		msgs = (EventList<BacsMessage>) GlazedLists.threadSafeList(new BasicEventList<BacsMessage>());
		
		filteredMsgsCh = new FilterList<BacsMessage>(msgs);
		filteredMsgsFC = new FilterList<BacsMessage>(filteredMsgsCh);
		filteredMsgsLoop = new FilterList<BacsMessage>(filteredMsgsFC);
		filteredMsgsTC = new FilterList<BacsMessage>(filteredMsgsLoop);
		filteredMsgsID = new FilterList<BacsMessage>(filteredMsgsTC);
		
		msgTableModel = new EventTableModel<BacsMessage>(filteredMsgsID, new MsgTableFormat());		
	}
	
	//----------------------------------------------------------------------------------------------------------
	public void addFilterCh(JTextField txtCh)
	{
		// Calling this again replaces the matcher editor already set on the channel stage rather
		// than adding a second filter.
		filteredMsgsCh.setMatcherEditor(new MessageMatcherEditor(txtCh, new ChannelFilterator()));
	}

	//----------------------------------------------------------------------------------------------------------
	public void addFilterFC(JTextField txtFC)
	{
		filteredMsgsFC.setMatcherEditor(new MessageMatcherEditor(txtFC, new FunctionCodeFilterator()));
	}

	//----------------------------------------------------------------------------------------------------------
	public void addFilterLoop(JTextField txtLoop)
	{
		filteredMsgsLoop.setMatcherEditor(new MessageMatcherEditor(txtLoop, new LoopNoFilterator()));
	}

	//----------------------------------------------------------------------------------------------------------
	public void addFilterTC(JTextField txtTC)
	{
		filteredMsgsTC.setMatcherEditor(new MessageMatcherEditor(txtTC, new TypeCodeFilterator()));
	}

	//----------------------------------------------------------------------------------------------------------
	public void addFilterID(JTextField txtID)
	{
		filteredMsgsID.setMatcherEditor(new MessageMatcherEditor(txtID, new IdFilterator()));
	}
	
	//----------------------------------------------------------------------------------------------------------
	private class MsgTableFormat implements TableFormat<BacsMessage> 
	{
		private final String[] COLUMN_NAMES = new String[] {"CH", "FC", "LP", "TC", "ID", "Le", "Data", "CRC", "Time", "Message"};
		
		@Override public int getColumnCount() { return COLUMN_NAMES.length; }
		@Override public String getColumnName(int columnIndex) { return COLUMN_NAMES[columnIndex]; }		
		@Override public Object getColumnValue(BacsMessage msg, int columnIndex) {			
			// For a message that is not a micro message, every column gets the same text: "routing
			// table" or "invalid bacsmessage".
			if (msg.isType_MM())
			{
				MicroMessage mmsg = (MicroMessage) msg;
			
				switch(columnIndex) {
					case 0:				
						// The channel is shown one-based, so channel id 0 appears as 1.
						return mmsg.getChannelId()+1;
					case 1:
						return mmsg.functionCode;
					case 2:
						return mmsg.loopNo;
					case 3:
						return mmsg.typeCode;
					case 4:
						return mmsg.id;				
					case 5:
						return mmsg.dataLen;
					case 6:
						// The Data and CRC columns show the raw message bytes at index 4 and index
						// 5.
						return mmsg.msg[4];				
					case 7:
						return mmsg.msg[5];					
					case 8:
						return mmsg.curTime;
					case 9:
						// `showSdoDescription` is read each time a cell is rendered, so changing
						// it takes effect at the next repaint. The HTML wrapper lets the default
						// label renderer apply the smaller font.
						return "<html><p style='font-size:10px; font-family: Arial Narrow'>"+mmsg.deCode(showSdoDescription == false)+"</p></html>";				
					default:
						// Column indexes run 0 to 9; any other index is rejected.
						throw new IllegalArgumentException();
				}			
			}
			else
			if(msg.isType_RT())
			{					
				return new String("routing table");
			}
			else
			{
				return new String("invalid bacsmessage");
			}
		}		
	}
	//----------------------------------------------------------------------------------------------------------
	public void addRow(BacsMessage msg) {
		
		// Holding the write lock across the check, the trim and the add means readers never see a
		// partly trimmed list.
		msgs.getReadWriteLock().writeLock().lock();
		try {		
			// Capping the buffer: the check runs before the add, so at 10001 rows the 1000 oldest
			// are removed and the new row added, leaving 9002. The list never holds more than
			// 10001 rows.
			if (msgs.size() > 10000) {
				for (int i = 0; i < 1000; i++) {
					msgs.remove(0);
				}
			}		
			msgs.add(msg);
		} finally {
			msgs.getReadWriteLock().writeLock().unlock();
		}
	}
	
	//----------------------------------------------------------------------------------------------------------
	public void setColomWiths(JTable msgTable)
	{	
		// All widths are measured with the table's current font, so calling this after a font
		// change resizes the columns to match.
		final FontMetrics fm = msgTable.getFontMetrics(msgTable.getFont());
		final int padd = 5;

		for (int i=0, columnCount = msgTable.getColumnCount(); i<columnCount; ++i)
        {
           String colName = msgTable.getColumnName(i);
           // The header name plus one space, scaled up by 10% and truncated. For example, a
           // 20-pixel measurement gives 22.
           int headerWidth = (int) (fm.stringWidth(colName+" ")*1.1);

           int columnWidth = 0;
           // Sample strings stand for the widest expected content of each column. Column 9,
           // Message, has no sample, so its width comes from the header alone.
           switch (i)
           {
           case 0:
           case 1:
           case 2:
           case 3:
           case 4:
           case 5:
        	   columnWidth = fm.stringWidth("000");
        	   break;
           case 6:
        	   columnWidth = fm.stringWidth("1000000000000000000");
        	   break;
           case 7:
        	   columnWidth = fm.stringWidth("10000");
        	   break;           	   
           case 8:
        	   columnWidth = fm.stringWidth("0000000000000");
        	   break;
           }
           
           // The wider of header and content, plus 5 pixels of padding.
           columnWidth = Math.max(headerWidth, columnWidth) + padd;
           
           msgTable.getColumnModel().getColumn(i).setPreferredWidth(columnWidth);
           
           // the last (message) column may grow
           if(i != (MessageTableList.columnCount-1))
           {
        	   // Every column except the last gets a fixed maximum width, so extra table width
        	   // goes to the message text.
        	   msgTable.getColumnModel().getColumn(i).setMaxWidth(columnWidth);
           }
        }
	}

	//----------------------------------------------------------------------------------------------------------
	public TableModel getTableModel() {
		// Returns the model backed by the filtered view, so rows hidden by any filter are not
		// included.
		return msgTableModel;
	}
	
	//----------------------------------------------------------------------------------------------------------
	public void clearBuffer() { 
		// Clearing the base list under the write lock also empties every filter list and the table
		// model built on it.
		msgs.getReadWriteLock().writeLock().lock();
		try {
      // Delete all rows
      msgs.clear();
    } finally {
      msgs.getReadWriteLock().writeLock().unlock();
    }
	}
	
	//----------------------------------------------------------------------------------------------------------
}
