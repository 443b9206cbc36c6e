/*
 * Shows a window that lists the nodes reported by a NodesIdentifier for one active channel, in a
 * five-column table. When the window opens, and whenever the channel changes, it rebuilds the
 * table from getAllNodes. Between rebuilds, property change events from the identifier add rows or
 * update the ID and problem count cells. A two-second timer calls getNodesCount on the identifier.
 * dispose stops the timer and unregisters the listener, so the identifier and the frame are tied
 * together only while the window is open.
 */
package za.co.tellalix.mlm.app.panels.resetCdo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import za.co.tellalix.bacs.net.mlm.NodeIdInfo;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.NodesIdentifier;
import za.co.tellalix.mlm.app.services.Workspace;

public class AvailableNodes extends JFrame implements PropertyChangeListener {
  /**
   * Model column positions, matching the order of the addColumn calls in the constructor (Channel
   * 0, Serial 1, Node Type 2, ID 3, Problem Count 4).
   */
  public static final int indexIdColumn = 3;
  public static final int indexProblemCountColumn = 4;
  private final JPanel contentPanel = new JPanel();
  private JTable table;
  JScrollPane scrollPane = new JScrollPane();
  private DefaultTableModel model;
  private NodesIdentifier nodeIdentifier = null;
  private Timer pollTimer = null;
  private int lastNodeCount = 0;

  /**
   * Set only by dispose, so outside code can tell whether this frame has been closed.
   */
  public boolean isDisposed;
  private JRadioButton cbCh1;
  private JRadioButton cbCh2;
  private JRadioButton cbCh3;
  private JRadioButton cbCh4;
  private final ButtonGroup buttonGroup = new ButtonGroup();
  /**
   * Compared with the node's zero-based channel plus one, so a value of 1 selects nodes whose
   * channel field is 0.
   */
  private int activeChannel = 1; // one relative

  /**
   * Create the frame.
   */

  public AvailableNodes(JFrame parent, NodesIdentifier nodeIdentifier) {
    // The table is first filled when the window opens, not in the constructor, so it starts from
    // the nodes the identifier already knows.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowOpened(WindowEvent arg0) {
        thisWindowOpened(arg0);
      }
    });
    setPreferredSize(new Dimension(600, 600));
    setMinimumSize(new Dimension(400, 300));
    setIconImages(parent.getIconImages());
    this.nodeIdentifier = nodeIdentifier;
    // Registered here and removed in dispose; until then every identifier event updates this
    // table.
    nodeIdentifier.addPropertyChangeListener(this);
    setTitle("Reset Nodes");
    setBounds(100, 100, 450, 300);
    getContentPane().setLayout(new BorderLayout());
    contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    contentPanel.setLayout(new BorderLayout(0, 0));

    contentPanel.add(scrollPane);

    model = new DefaultTableModel();
    model.addColumn("Channel");
    model.addColumn("Serial");
    model.addColumn("Node Type");
    model.addColumn("ID");
    model.addColumn("Problem Count");
    table = new JTable(model);
    for (int i = 0; i < model.getColumnCount(); i++)
      table.getColumnModel().getColumn(i).setCellRenderer(new MyTableCellRenderer());

    // Keeps the "Problem Count" header readable when the frame is narrow.
    table.getColumnModel().getColumn(indexProblemCountColumn).setMinWidth(100);
    scrollPane.setViewportView(table);

    {
      JPanel buttonPane = new JPanel();
      getContentPane().add(buttonPane, BorderLayout.SOUTH);
      JButton okButton = new JButton("OK");
      {
        okButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            okButtonActionPerformed(arg0);
          }
        });
        buttonPane.setLayout(new BorderLayout(0, 0));
        {
          JPanel panel = new JPanel();
          // The channel radio panel and all its buttons start hidden, so the shown channel is
          // normally set through setActiveChannel, not by the user.
          panel.setVisible(false);
          ((FlowLayout) panel.getLayout()).setAlignment(FlowLayout.LEFT);
          buttonPane.add(panel);
          {
            cbCh1 = new JRadioButton("Ch1");
            cbCh1.setVisible(false);
            cbCh1.addActionListener(e -> cbChActionPerformed(e));
            cbCh1.setSelected(true);
            buttonGroup.add(cbCh1);
            panel.add(cbCh1);
          }
          {
            cbCh2 = new JRadioButton("Ch2");
            cbCh2.setVisible(false);
            cbCh2.addActionListener(e -> cbChActionPerformed(e));
            buttonGroup.add(cbCh2);
            panel.add(cbCh2);
          }
          {
            cbCh3 = new JRadioButton("Ch3");
            cbCh3.setVisible(false);
            cbCh3.addActionListener(e -> cbChActionPerformed(e));
            buttonGroup.add(cbCh3);
            panel.add(cbCh3);
          }
          {
            cbCh4 = new JRadioButton("Ch4");
            cbCh4.setVisible(false);
            cbCh4.addActionListener(e -> cbChActionPerformed(e));
            buttonGroup.add(cbCh4);
            panel.add(cbCh4);
          }
        }
        okButton.setActionCommand("OK");
        // Makes Enter close the window, because OK only calls dispose.
        getRootPane().setDefaultButton(okButton);
      }
      {
        JButton cancelButton = new JButton("Cancel");
        // Cancel is hidden; if shown, it would only empty the table and leave the window open.
        cancelButton.setVisible(false);
        cancelButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            cancelButtonActionPerformed(arg0);
          }
        });
        cancelButton.setActionCommand("Cancel");
        {
          JPanel panel = new JPanel();
          panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
          panel.add(okButton);
          panel.add(cancelButton);
          buttonPane.add(panel, BorderLayout.EAST);
        }
      }
    }
    // Ticks every 2000 ms on the Swing event thread until dispose stops it.
    pollTimer = new Timer(2000, e -> pollTimerTimeOut());
    pollTimer.start();
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    table.setAutoCreateRowSorter(true);
    setLocationRelativeTo(parent);

    setAlwaysOnTop(true);

  }

  private boolean isChannelSelected(int ch) {
    return activeChannel == ch;
  }

  public void clear() {
    // Removes all rows through the model so its listeners, including the row sorter, are told.
    model.setRowCount(0);
    scrollPane.repaint();
  }

  protected void cancelButtonActionPerformed(ActionEvent arg0) {
    clear();
  }

  protected void okButtonActionPerformed(ActionEvent arg0) {
    dispose();
  }

  @Override
  public void dispose() {
    super.dispose();
    pollTimer.stop();
    nodeIdentifier.removePropertyChangeListener(this);
    isDisposed = true;
  }

  protected void cbChActionPerformed(ActionEvent e) {
    redraw();
  }

  private void addNiiRow(NodeIdInfo nii) {
    // Converts the node's zero-based channel to the one-based numbering used by activeChannel and
    // by the Channel column. For example, channel 2 becomes 3 and appears only when channel 3 is
    // active.
    int channel = nii.channel+1;

    if (isChannelSelected(channel)) {
      String nodeType = NodeType.getTypeCodeString(nii.tc);
      model.addRow(new Object[] {channel, nii.serial, nodeType, nii.id, nii.problemCount});
    }
  }

  /**
   * Rebuilds the whole table: it clears every row, then re-adds each known node that passes the
   * active-channel filter, in the order getAllNodes returns them.
   */
  private void redraw() {
    ArrayList<NodeIdInfo> allNodes = nodeIdentifier.getAllNodes();

    clear();
    for (NodeIdInfo nii : allNodes)
      addNiiRow(nii);
    table.validate();
    table.repaint();
  }

  private void pollTimerTimeOut() {
    // Stopping before the call and starting after it resets the timer, so the next tick comes 2000
    // ms after getNodesCount returns.
    pollTimer.stop();
    nodeIdentifier.getNodesCount();
    pollTimer.start();
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // Any property name not listed here is ignored.
    switch (event.getPropertyName()) {
      case "clear":
        clear();
        break;
      case "addedNodeIdInfo":
        // The event source is the new node; it becomes a row only if it is on the active channel.
        addNiiRow((NodeIdInfo) event.getSource());
        break;
      case "changeId":
        NodeIdInfo nii = (NodeIdInfo) event.getSource();
        // Writes into the model row numbered by nii.index, so that index must equal the node's row
        // position in the model. Model indexes are not changed by the row sorter.
        table.getModel().setValueAt(event.getNewValue(), nii.index, indexIdColumn);
        if ((Integer) event.getNewValue() == 0) {
        }
        break;
      case "problemCount":
        nii = (NodeIdInfo) event.getSource();
        table.getModel().setValueAt(event.getNewValue(), nii.index, indexProblemCountColumn);
        break;
    }

  }

  protected void thisWindowOpened(WindowEvent arg0) {
    redraw();
  }

  /**
   * Takes a one-based channel number, updates the title and refills the table for that channel.
   */
  public void setActiveChannel(int activeChannel2) {
    setTitle("Reset Nodes Available on Channel " + activeChannel2);
    activeChannel = activeChannel2;
    redraw();
  }

  static class MyTableCellRenderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
        final boolean hasFocus, final int row, final int column) {
      final Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      // Compares the model column, so the check still finds the ID column after the user drags
      // columns around. An ID of 0 is always red, even in a selected row.
      if (table.convertColumnIndexToModel(column) == indexIdColumn && (Integer) value == 0) {
        c.setBackground(Color.red);
      }
      else {
        if (isSelected) {
          c.setBackground(Workspace.colorLightBlue);
        }
        else {
          c.setBackground(table.getBackground());
        }
      }

      return c;
    }
  }

}
