/*
 * Watches network messages from the live master controller and turns node resets, and nodes that
 * stopped answering polls, into rows of a read-only table that are also appended to a resets.txt
 * file. messageReceived buffers each raw message in bacMsgs, tracks lock status, pairs polls with
 * their replies per channel, learns node serials, and passes every reset or failed poll to
 * addReset. addReset builds a ResetEntry, keeps up to 2000 of them, updates the NodesIdentifier
 * shared with the AvailableNodes dialog, and queues a table row on the event thread through
 * addTableRow. Message listeners follow master controller connect and disconnect events. Around a
 * reset the raw buffer is dumped to timestamped .comms files, and redraw rebuilds the table from
 * stored entries using the channel buttons and the Show All box.
 */
package za.co.tellalix.mlm.app.panels.resetCdo;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import za.co.tellalix.bacs.net.data.Cdo;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.data.PollDataObject;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.event.MessageEvent;
import za.co.tellalix.bacs.net.event.MessageEventListener;
import za.co.tellalix.bacs.net.hw.GenericCommsConnection;
import za.co.tellalix.bacs.net.message.AsciiBacsMessageRxWorker;
import za.co.tellalix.bacs.net.message.BacsMessage;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.MasterControllerState;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.NodesIdentifier;
import za.co.tellalix.bacs.net.mlm.ResetEntry;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventProjectChange;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.ResourceManager;
import za.co.tellalix.tools.Ref;

/**
 * Registers itself as a workspace listener in init. It joins a network's listeners only on a
 * LiveNetworkChange. It listens to each master controller the network reports as added.
 */
public class ResetPanel extends JPanel  implements
        Network.NetworkUpdateEventListener,
        MasterController.MasterControllerUpdateEventListener,
        WorkspaceUpdateEventListener, MessageEventListener {

    private static LharLogger logger = new LharLogger(ResetPanel.class);

    private JButton clearButton;

    private JScrollPane scrollPane;
    private DefaultTableModel model;
    private JTable table;
    private JPanel panel;
    private JPopupMenu popupMenu;
    private JMenuItem miClear;
    private JMenuItem miLock;

    AsciiBacsMessageRxWorker tcpAsciiBacsMessageRxWorker = null;
    Ref<GenericCommsConnection> connection = null;
    private boolean connectedTcpForUdp;

    private boolean isPollingFlag = false;
    /**
     * Null until clearAllResetEntries first runs, which creates this list and savedPolls together.
     * messageReceived reads savedPolls, so a clear must happen before polls arrive; otherwise the
     * failure is caught and logged there.
     */
    ArrayList<MicroMessage> failedPolls ;

    /**
     * Raw message buffer. Without a pending reset it is trimmed to 500 messages. After a reset it
     * may grow to 3000 so the traffic around the reset can be saved.
     */
    private EventList<BacsMessage> bacMsgs;
    /**
     * Set by addReset and cleared once the post-reset comms have been saved. While set,
     * countAfterReset counts incoming messages and is compared against limit.
     */
    private boolean hasResetHappened = false;
    private int countAfterReset;
    int limit = 500;

    /**
     * Holds polls still waiting for a reply. Every add in messageReceived first removes earlier
     * polls on the same channel, so it holds at most one per channel.
     */
    ArrayList<MicroMessage> savedPolls  = null;

    /**
     * Scroll lock. While true, new rows are added without selecting and scrolling to the last row.
     */
    private boolean locked = false;

    /**
     * Source for redraw. It is capped at 2000 entries, and the oldest entry is dropped first.
     */
    ArrayList<ResetEntry> resetEntries = new ArrayList<ResetEntry>();
    /**
     * Passed to the AvailableNodes dialog, which therefore sees the same node map this panel
     * updates.
     */
    NodesIdentifier nodeIdentifier = new NodesIdentifier();
    /**
     * Follows lock-status and unlock messages in messageReceived. It is handed to ResetEntry when
     * descriptions and serials are resolved.
     */
    private boolean isMlmNetworkLocked = false;

    private JPanel panel_1;
    private JToggleButton tbtnScrollLock;
    private JButton btnLock;
    private JButton btnUnLock;
    private static Icon iconLock = null;
    private static Icon iconUnLock = null;
    private JButton btnNodes;
    private JFrame myParent;
    private AvailableNodes dialogAvailableNodes;
    private JCheckBox chbShowAll;
    private JRadioButton rbCh1;
    private JRadioButton rbCh2;
    private JRadioButton rbCh3;
    private JRadioButton rbCh4;
    private final ButtonGroup buttonGroup = new ButtonGroup();

    /**
     * Builds the toolbar, the table and its popup menu, then calls init. It needs
     * Workspace.workspace to exist, because the lock button state and listener registration are
     * read from it.
     */
    public ResetPanel(JFrame myParent) {
        this.myParent = myParent;
        iconLock = ResourceManager.getImageIcon("lock.gif");
        iconUnLock = ResourceManager.getImageIcon("unlock.gif");
        setLayout(new BorderLayout());
        this.setBounds(100, 100, 1077, 253);

        // The GlazedLists thread-safe wrapper guards each single add, remove, size and clear call
        // with the list's lock. clearBuffer also takes the write lock explicitly around its clear.
        bacMsgs = GlazedLists.threadSafeList(new BasicEventList<BacsMessage>());

        {
            panel = new JPanel();
            add(panel, BorderLayout.NORTH);
            panel.setLayout(new BorderLayout(0, 0));

            panel_1 = new JPanel();
            FlowLayout flowLayout = (FlowLayout) panel_1.getLayout();
            flowLayout.setVgap(0);
            flowLayout.setHgap(0);
            panel.add(panel_1);

            chbShowAll = new JCheckBox("Show All");
            chbShowAll.setMargin(new Insets(2, 2, 2, 4));
            chbShowAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    chbShowAllActionPerformed(e);
                }
            });

            // The four channel buttons share buttonGroup, so only one can be selected, and Ch1
            // starts selected. Each one triggers redraw and updates the open nodes dialog.
            rbCh1 = new JRadioButton("Ch1");
            rbCh1.setSelected(true);
            rbCh1.addActionListener(event-> {
                rbChActionPerformed(event);
            });
            buttonGroup.add(rbCh1);
            panel_1.add(rbCh1);

            rbCh2 = new JRadioButton("Ch2");
            rbCh2.addActionListener(event-> {
                rbChActionPerformed(event);
            });
            buttonGroup.add(rbCh2);
            panel_1.add(rbCh2);

            rbCh3 = new JRadioButton("Ch3");
            rbCh3.addActionListener(event-> {
                rbChActionPerformed(event);
            });
            buttonGroup.add(rbCh3);
            panel_1.add(rbCh3);

            rbCh4 = new JRadioButton("Ch4    ");
            buttonGroup.add(rbCh4);
            rbCh4.addActionListener(event-> {
                rbChActionPerformed(event);
            });
            panel_1.add(rbCh4);
            panel_1.add(chbShowAll);

            clearButton = new JButton();
            panel_1.add(clearButton);
            clearButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnClear_ActionPerformed(e);
                }
            });
            clearButton.setText("Clear");

            tbtnScrollLock = new JToggleButton("Scroll Lock");
            tbtnScrollLock.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    tbtnLockActionPerformed(e);
                }
            });
            panel_1.add(tbtnScrollLock);

            btnLock = new JButton("");
            btnLock.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnLockActionPerformed(e);
                }
            });
            btnLock.setIcon(iconLock);
            btnLock.setMargin(new Insets(0, 0, 0, 0));
            // Lock is enabled only when the workspace allows locking the network, while unlock
            // starts enabled. Both are updated later by lock-status messages and by
            // clearAllResetEntries.
            btnLock.setEnabled(Workspace.workspace.getIsMlmNetworkLockEnabled());
            panel_1.add(btnLock);

            btnUnLock = new JButton("");
            btnUnLock.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnUnLockActionPerformed(e);
                }
            });
            btnUnLock.setIcon(iconUnLock);
            btnUnLock.setMargin(new Insets(0, 0, 0, 0));
            btnUnLock.setEnabled(true);
            panel_1.add(btnUnLock);

            btnNodes = new JButton("View Reset Nodes");
            btnNodes.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnNodesActionPerformed(e);
                }
            });
            panel_1.add(btnNodes);
        }

        scrollPane = new JScrollPane();
        add(scrollPane);

        model = new DefaultTableModel();
        model.addColumn("Time");
        model.addColumn("Description");
        model.addColumn("Command");
        model.addColumn("Channel");
        model.addColumn("Type Code");
        model.addColumn("Loop");
        model.addColumn("ID");
        model.addColumn("Problem Count");
        // Cells are read-only. The table only displays entries and never writes edits back to
        // resetEntries.
        table = new JTable(model) {
            public boolean isCellEditable(int row, int colum) {
                return false;
            }
        };
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollPane.setViewportView(table);

        popupMenu = new JPopupMenu();
        miClear = new JMenuItem("Clear");
        miClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                miClearActionPerformed(e);
            }
        });
        popupMenu.add(miClear);

        // A check-box item, so its selected state can serve as the scroll-lock flag. The toolbar
        // toggle copies its own state into this item.
        miLock = new JCheckBoxMenuItem("Scroll Lock");
        miLock.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                miLockUnlockActionPerformed(e);
            }
        });
        popupMenu.add(miLock);

        init();
    }

    /**
     * Returns the selected channel numbered from 1. The final fallback of 1 matches the initial
     * Ch1 selection.
     */
    private int getSelectedChannel() {
        if (rbCh1.isSelected())
            return 1;

        if (rbCh2.isSelected())
            return 2;

        if (rbCh3.isSelected())
            return 3;

        if (rbCh4.isSelected())
            return 4;

        return 1;
    }

    /**
     * Takes a channel numbered from 1 and returns false for anything outside 1 to 4. redraw passes
     * fromChannel + 1 because entries store zero-based channels, so a stored channel 0 is matched
     * against Ch1.
     */
    private boolean isChannelSelected(int channel) {
        switch (channel) {
            case 1: return rbCh1.isSelected();
            case 2: return rbCh2.isSelected();
            case 3: return rbCh3.isSelected();
            case 4: return rbCh4.isSelected();
        }
        return false;
    }

    /**
     * Widens column 1, the Description column, because it carries the longest text.
     */
    private void init() {
        Workspace.workspace.addWorkspaceListener(this);
        PopupListener popupListener = new PopupListener();
        table.addMouseListener(popupListener);

        table.getColumnModel().getColumn(1).setPreferredWidth(300);
    }

    /**
     * Appends one comma-separated line to resets.txt in the workspace's reset comms log directory.
     * The header line is written only when this call created the file. The channel written is the
     * stored zero-based value, while the table shows it plus one.
     */
    private void writeLineToFile(String timeStr, String command, int channel,int typeCode, int loop, int id , String description, int problemCount) {


        String directoryName = Workspace.gextZipedResetCommsLogFileDirectory();


        String filePath = directoryName + LharSystemProperty.getSep() + "resets.txt";
        File ResetCount = new File(filePath);
        boolean isNewFile = false;

        // If creation fails, the stack trace is printed and isNewFile stays false. No header is
        // written, but the append below is still attempted.
        if (!ResetCount.exists()) {

            // generate the real Log file
            try {
                ResetCount.createNewFile();
                isNewFile = true;

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        try {
            // Opened in append mode and closed again for each line, so earlier lines are kept
            // across runs. An IOException is logged as a single-line warning and the row is still
            // shown.
            FileWriter fw = new FileWriter(ResetCount,true);
            if(isNewFile){
                fw.write(String.format("Time, Description, Command, Channel, TypeCode, LoopNo, Id , ResetCount"));
                fw.write("\r\n");
            }
            String newLine  = timeStr + ", " + description + ", " + command + ", " + channel+ ", " + typeCode + ", " + loop + ", " + id + ", " + problemCount ;
            fw.write(newLine);
            fw.write("\r\n");
            fw.close();

        } catch (IOException e){
            logger.writeWarningInSingleLine(e);
        }


    }




    /**
     * Field initializers of the anonymous Runnable run here, on the calling thread, as it is
     * constructed. The row therefore shows the entry's values as they were at this call, even if
     * the entry changes before the event thread runs it.
     */
    public void addTableRow(ResetEntry resetEntry) {
        try {
            SwingUtilities.invokeLater(new Runnable() {
                String time = resetEntry.getTimeStr();
                String description = resetEntry.description;
                String command = resetEntry.getCmdReadable();
                int channel = resetEntry.fromChannel;
                int typeCode = resetEntry.fromTypeCode;
                int loopNo = resetEntry.loopNumber;
                int id = resetEntry.fromId;
                int resetCount = resetEntry.resetCount;

                public void run() {
                    // Channel is shown plus one, so a stored channel 0 appears as 1, matching the
                    // Ch1 to Ch4 buttons.
                    model.addRow(new Object[] { time, description, command, channel + 1, typeCode, loopNo, id, resetCount});
                    if (!locked) {
                        scrollToEnd();
                    }
                    writeLineToFile(time, command, channel,typeCode, loopNo, id , description, resetCount);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the last row and scrolls its first cell into view. It is queued with invokeLater
     * again, so it runs after the row-adding task that called it has finished.
     */
    private void scrollToEnd() {
        try {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    int totalRows = table.getRowCount();
                    table.getSelectionModel().setSelectionInterval(totalRows - 1, totalRows - 1);
                    // Scrolls the last cell into view. If you want the whole last row in view, adjust the setSelectionInterval call accordingly.
                    table.scrollRectToVisible(new Rectangle(table.getCellRect(totalRows - 1, 0, true)));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. The entry is appended first, so the previous entry sits at size minus 2.
     * Its description is resolved next, then duplicate resets are marked, the node map is updated,
     * the problem count is computed, and finally the row is shown.
     */
    private void addReset(long curTime, int command, int channel,int typeCode, int loopNumber , int id , String description, String serialNumber) {
        ResetEntry resetEntry = new ResetEntry(Workspace.workspace.gextCurrentSavedOpenMasterController(), curTime, command, channel,  loopNumber, typeCode, id , description, serialNumber);

        //fix lines to display count after reset
        countAfterReset = bacMsgs.size();
        // Arms the comms save in messageReceived. For example, a reset arriving with 600 buffered
        // messages sets countAfterReset to 600 and limit to 1100, so the save triggers after about
        // 500 more messages.
        limit = countAfterReset + 500;
        hasResetHappened = true;


        resetEntries.add(resetEntry);
        // Keeps the history bounded. The 2001st entry pushes out the oldest, so problem counts
        // only ever see the last 2000 entries.
        if (resetEntries.size() > 2000) {
            resetEntries.remove(0);
        }
        resetEntry.description = ResetEntry.getResetDesciption(Workspace.workspace.gextCurrentSavedOpenMasterController(), Workspace.workspace.gextCurrentLiveOpenMasterController(), nodeIdentifier, isMlmNetworkLocked,
                                                        resetEntry.command, resetEntry.fromChannel, resetEntry.fromTypeCode, resetEntry.fromId, resetEntry.serialNumber);

        // Two command-129 entries in a row within one and a half seconds are treated as one reset.
        // The second is marked dontLog and a warning is logged.
        if (resetEntries.size() > 1 ){
            ResetEntry lastResetEntry = resetEntries.get(resetEntries.size()-2);
            if (lastResetEntry.command == 129 && resetEntry.command == 129 ) {
                if (resetEntry.areTwoPacketsWithinOneAndHalfSecond(lastResetEntry)) {
                    resetEntry.dontLog = true;
                    logger.writeWarning("**Ignoring resetEntry: " + resetEntry.toString());
                }
            }
        }

        // Command 129 wipes the identifiers the node map has learned. Command 152 updates the
        // node's problem count with the last argument set to true.
        if (resetEntry.command == 129 ) {
            // new reset found
            nodeIdentifier.clearAllIdsDueToReset();
        } else if (resetEntry.command == 152) {
            nodeIdentifier.updateProblemCount(channel, serialNumber, typeCode,id , resetEntry.resetCount, true);
        }

        // Only logged entries get a problem count. That count depends on the Show All state and on
        // the whole stored history.
        if (!resetEntry.dontLog) {
            resetEntry.resetCount = ResetEntry.getProblemCount(chbShowAll.isSelected(), resetEntries, resetEntry);

            nodeIdentifier.updateProblemCount(channel, serialNumber, typeCode,id , resetEntry.resetCount, false);
        }

        // The condition equals Show All selected or the entry not marked dontLog. A hidden entry
        // stays in resetEntries, so ticking Show All brings it back through redraw.
        if ((!chbShowAll.isSelected() && resetEntry.dontLog) == false ) {
            addTableRow(resetEntry);
        }
    }

    /**
     * Clearing the model's data vector directly fires no table events, hence the validate and
     * repaint. The filtered rows are queued through addTableRow and appear once the event thread
     * runs those tasks.
     */
    private void redraw() {
        model.getDataVector().clear();
        boolean selectedNotShowAll = !chbShowAll.isSelected();
        for (ResetEntry resetEntry : resetEntries) {
            // An entry is skipped when Show All is off and it is marked dontLog, or when its
            // channel is not the selected one.
            boolean skipLog =  selectedNotShowAll && resetEntry.dontLog;
            boolean isChannelSelected = isChannelSelected(resetEntry.fromChannel + 1);
            if (!skipLog && isChannelSelected) {
                addTableRow(resetEntry);
            }
        }
        table.validate();
        table.repaint();
    }



    /**
     * Writes every buffered raw message, one per line with CR and LF stripped, to a file named
     * reset_ plus the current time. The name comes from the yyyy-MM-dd HH:mm:ss.SSS pattern with
     * dashes and colons turned into underscores, so the millisecond part makes each file name
     * distinct in practice.
     */
    public void saveComLogs(){

        String directoryName = Workspace.gextZipedResetCommsLogFileDirectory();
        try {


            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
            ZonedDateTime dateTime = ZonedDateTime.now();

            String timeString = dateTime.format(formatter).replace("-","_").replace(":", "_");
            String fileName = "reset_" +timeString + ".comms";
            String filePath = directoryName + LharSystemProperty.getSep() + fileName;
            File log = new File(filePath);
            FileWriter fw = new FileWriter(log,true);
            BufferedWriter bw = new BufferedWriter(fw);

            for(BacsMessage bm : bacMsgs){
                MicroMessage message = (MicroMessage) bm;

                String strToLog = bm.inputString.replace("\n","").replace("\r","");
                addResetCommsLineToFile(fw, bw, strToLog);
            }

            bw.close();
            fw.close();

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Writes only through the buffered writer, ending each line with the platform line separator.
     * An IOException is printed and the loop in saveComLogs carries on with the next message.
     */
    public void addResetCommsLineToFile(FileWriter fw, BufferedWriter bw, String line )   {

            try {
                bw.append(line);
                bw.newLine();

            } catch (IOException e) {
                e.printStackTrace();
            }
    }


    /**
     * Empties the raw buffer and resets the counters. The write lock is held across the clear, so
     * a concurrent add waits until the list is empty.
     */
    public void clearBuffer(){

        countAfterReset = 0;
        limit = 250;
        bacMsgs.getReadWriteLock().writeLock().lock();
        try {
            bacMsgs.clear();
        } finally {
            bacMsgs.getReadWriteLock().writeLock().unlock();
        }

    }


    /**
     * Runs the check synchronously on the event thread. It acts only when the change involves the
     * connected flag and not the reset CDO flag, then attaches or detaches according to the new
     * connected state.
     */
    @Override
    public void masterControllerUpdateEvent(final MasterControllerState changedState, final MasterControllerState newState, Object data , final MasterController mc) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        if (!changedState.resetCdoReceived && changedState.connected) {
                            if (newState.connected) {
                                addListener(mc);
                            } else {
                                removeListener(mc);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called for each controller the current network adds, so connect and disconnect events reach
     * masterControllerUpdateEvent.
     */
    @Override
    public void networkUpdateEventMasterControllerAdded(MasterController newMC) {
        // we want to know when the state of this MasterController changes
        newMC.addMasterControllerUpdateEventListener(this);
    }

    @Override
    public void networkUpdateEventMasterControllerRemoved(MasterController removedMC) {
        // remove interest that we want to know when the state of this MasterController changed
        removedMC.removeMasterControllerUpdateEventListener(this);
        table.removeAll();
    }

    @Override
    public void networkUpdateEvent(MasterController.State masterControllerState) {
        // not needed
    }

    /**
     * fix all our listeners to the network - remove from old - add to new
     * @param oldNetwork
     * @param newNetwork
     */
    private void fixNetworkListeners(Network oldNetwork, Network newNetwork) {
        // remove me from being wanting to know what is happening on the old network
        oldNetwork.removeNetworkListener(this);

        // add me to wanting to know what is happening on the new network
        newNetwork.addNetworkListener(this);
    }

    /**
     * GuiSettingChanged only refreshes whether locking is allowed. LiveNetworkChange moves the
     * network listener to the new network and wipes everything, including learned node identities.
     */
    @Override
    public void workspaceUpdateEvent(WorkspaceAction action, Object subAction) {
        if (action.PROJECT_CHANGE) {
            WorkspaceUpdateEventProjectChange projectChangeAction = (WorkspaceUpdateEventProjectChange) subAction;
            logger.writeInfo("PROJECT_CHANGE - " + projectChangeAction.subAction);
            switch (projectChangeAction.subAction) {
                case GuiSettingChanged:
                    btnLock.setEnabled(Workspace.workspace.getIsMlmNetworkLockEnabled());
                    break;
                case LiveNetworkChange:
                    fixNetworkListeners(projectChangeAction.curLiveNetwork, projectChangeAction.newLiveNetwork);
                    clear(true);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * A non-UDP controller is heard directly through its comms manager. A UDP controller is heard
     * through the workspace's shared TCP ASCII worker. Subscription happens only once and only
     * while the reset tab is selected. When no worker exists, the workspace is asked to open the
     * TCP connection for this panel.
     */
    protected void addListener(MasterController mc) {
        if (mc != null) {
            if (mc.getAddress().connectionType != ConnectionType.UDP) {
                mc.mcCommsManager.addBacsMessageListener(this);
            } else {
                if (Workspace.tcpAsciiBacsMessageRxWorker != null) {
                    if (!Workspace.tcpAsciiBacsMessageRxWorker.containMsgListener(this)) {
                        if (Workspace.workspace.resetPanelTabIsSelected) {
                            try {
                                Workspace.tcpAsciiBacsMessageRxWorker.addMessageListener(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // the mc is UDP Connected and there is no tcp connection  - so we need to create one
                    Workspace.workspace.doTcpConnectIfUdpConnectionActive(this);
                }
            }
        }
    }

    /**
     * After detaching, clear(true) empties the table, entries, node map and raw buffer, so a
     * reconnect starts fresh.
     */
    protected void removeListener(MasterController mc) {
        if (mc != null) {
            if (mc.getAddress().connectionType != ConnectionType.UDP) {
                mc.mcCommsManager.removeBacsMessageListener(this);
            } else {
                // this Panel should do the disconnection of the TCP connection as it was created by this Panel
                Workspace.workspace.doTcpDisconnectIfUdpConnectionActive(this);
            }
        }
        clear(true);
    }




    /**
     * Resets the lock state and button enables along with the entries. The first call creates
     * failedPolls and savedPolls; later calls empty failedPolls and keep savedPolls as it is.
     */
    private void clearAllResetEntries(boolean clearAvailableNodes) {
        resetEntries.clear();
        // clear also available nodes
        if (clearAvailableNodes) {
            nodeIdentifier.clear();
        }
        isMlmNetworkLocked = false;
        btnLock.setEnabled(Workspace.workspace.getIsMlmNetworkLockEnabled());
        btnUnLock.setEnabled(true);

        if( failedPolls != null){

            failedPolls.clear();

        }else{

            failedPolls = new  ArrayList<MicroMessage>();
            savedPolls  = new ArrayList<MicroMessage>();

        }
    }

    /**
     * Also called with true on disconnect and live-network change. The Clear button and menu item
     * pass false.
     */
    private void clear(boolean clearAvailableNodes) {
        model.getDataVector().clear();
        scrollPane.repaint();
        clearAllResetEntries(clearAvailableNodes);
        clearBuffer();
    }


    /**
     * Passing false keeps the learned node identities, so the nodes dialog still lists them after
     * the table is cleared.
     */
    protected void btnClear_ActionPerformed(ActionEvent e) {
        clear(false);
    }

    protected void miClearActionPerformed(ActionEvent e) {
        clear(false);
    }

    protected void miLockUnlockActionPerformed(ActionEvent e) {
        locked = miLock.isSelected();
        int breakpoint = 5;
    }

    /**
     * Both press and release are checked because, in Swing, the popup trigger arrives on press on
     * some platforms and on release on others.
     */
    class PopupListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Keeps the popup's Scroll Lock item showing the same state as the toolbar toggle.
     */
    protected void tbtnLockActionPerformed(ActionEvent e) {
        locked = tbtnScrollLock.isSelected();
        miLock.setSelected(tbtnScrollLock.isSelected());
    }

    /**
     * Called for every message from the attached connection. Any exception, such as a message that
     * is not a MicroMessage, is caught and logged as a warning, and that message is dropped from
     * further processing.
     */
    @Override
    public void messageReceived(MessageEvent e) {
        try {

            int oldLineFirst = 0;
            final BacsMessage bacsMessage = e.getMessage();

            if (hasResetHappened) {
                countAfterReset++;
            }

            // With no pending reset, the oldest messages go until 500 remain. With a reset
            // pending, the buffer may reach 3000. It is then saved in full and its oldest 2500
            // messages dropped, which re-arms the window: at 3001 messages, 501 remain and limit
            // becomes 1001.
            if (bacMsgs.size() > 500) {
                if(!hasResetHappened) {
                    while (bacMsgs.size() > 500) {
                        bacMsgs.remove(0);
                    }
                }else if(bacMsgs.size() > 3000){
                    //save contents of jList to file
                    saveComLogs();

                    int counter = 0;
                    while(counter < 2500){
                        bacMsgs.remove(0);
                        counter++;
                    }
                    countAfterReset = bacMsgs.size();
                    limit  = countAfterReset + 500;

                }
            }

            // Saves once more than 500 messages have followed the reset and at least 1000 are
            // buffered, then disarms. The next message takes the 500-message trim path above.
            if (countAfterReset > limit && bacMsgs.size() >= 1000) {

                logger.writeInfo("Reset Comms Saving started");
                saveComLogs();
                hasResetHappened = false;
                countAfterReset = 0;
                limit = 0;
                logger.writeInfo("Reset Comms saved ");
            }


            bacMsgs.add(bacsMessage);

            MicroMessage message = (MicroMessage)e.getMessage();
            DataObject dataObject = message.getDataObject();

            // Tracks the network lock from the traffic itself. Lock and unlock buttons are enabled
            // opposite to the current state, and lock also honours the workspace setting.
            if (message.isStatusLocked()) {
                isMlmNetworkLocked = true;
                btnLock.setEnabled(false);
                btnUnLock.setEnabled(true);
            } else  if (message.isCommandUnLock()) {
                isMlmNetworkLocked = false;
                btnLock.setEnabled(Workspace.workspace.getIsMlmNetworkLockEnabled());
                btnUnLock.setEnabled(false);
            }



            int oldLine = 0;
            ZonedDateTime dateTime = ZonedDateTime.now();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

            String timeString = dateTime.format(formatter);


            // A PDO or reused locked-command reply answers the pending poll, so every saved poll
            // on that channel is removed. The decrement of i revisits the index that shifted down
            // after each removal.
            if( message.isPdo() || message.isReusedLockedCmd()){

                isPollingFlag = false;

                int savedPollsSize = savedPolls.size();
                for( int i =  0 ; i < savedPollsSize ; i++){
                    MicroMessage mm =   savedPolls.get(i);
                    if(mm.channel ==  message.channel){
                        savedPolls.remove(mm);
                        savedPollsSize = savedPolls.size();
                        i--;
                    }
                }
            }

            // A new poll on a channel that still has a saved poll means the earlier poll got no
            // reply. If that poll passes isNotDisplayAndNotUsbAndNotMcu, it is counted as a
            // failure and logged as a reset with command -1. The old poll is removed either way
            // and the new one saved.
            if(message.isPoll()){
                MicroMessage microMessage = message;


                String oldDescription = null ;

                PollDataObject poll = (PollDataObject) message.getDataObject();
                int savedPollsSize = savedPolls.size();
                for( int i =  0 ; i < savedPollsSize; i++){
                    MicroMessage mm =   savedPolls.get(i);

                    PollDataObject pollDataObject = (PollDataObject) mm.getDataObject();
                    if(mm.channel ==  microMessage.channel){
                        if(pollDataObject.isNotDisplayAndNotUsbAndNotMcu() ) {
                            oldDescription = pollDataObject.getDescription() ;
                            failedPolls.add(mm);
                            int numberOfFailures = getPollFailedCount(mm);
                            int channelNumber =  mm.channel;

                            int  pollingTypeCodeNumber = pollDataObject.getPollingTypeCodeNumber();
                            int  pollingId = pollDataObject.getPollingId();
                            String serialNumber = ResetEntry.getIdOrSerial(Workspace.workspace.gextCurrentSavedOpenMasterController(), nodeIdentifier, isMlmNetworkLocked, channelNumber, pollingTypeCodeNumber, pollingId, false);

                            if(serialNumber.equals("16111446")  ){
                                int marker = 5;
                            }

                            int typeCodeNumber = pollDataObject.getPollingTypeCodeNumber();

                            int loopNumber = pollDataObject.getPollingLoopNumber();

                            int idNumber = pollDataObject.getPollingId();

                            // Command -1 marks a failed-poll entry. It matches neither 129 nor 152
                            // in addReset, so it never clears the node map.
                            addReset(System.currentTimeMillis(), -1, mm.channel, typeCodeNumber, loopNumber, idNumber , oldDescription, serialNumber);

                            isPollingFlag = false;
                            String logFailedPolLine = "Node failed to respond on Poll**";
                            logger.writeInfo(logFailedPolLine);
                        }
                        savedPolls.remove(mm);
                        savedPollsSize = savedPolls.size();
                        i--;
                    }
                }
                savedPolls.add(microMessage);
            }

            // for an mcu packet we can update the idSerials map
            if (message.isCdo()) {
                Cdo cdo = (Cdo) dataObject;
                // Only CDOs carrying channel, serial, type code and id together update the node
                // map.
                if (cdo.isTcIdSerialSet()) {
                    // this packet contains enough information that it can update my idSerials map
                    int channelNumber = cdo.fromChannelNumber;
                    String serialNumber = cdo.serialNumber;
                    int id = cdo.fromId;
                    int typeCode = cdo.fromTypeCode;
                    nodeIdentifier.add(channelNumber, serialNumber, typeCode, id);
                }
            }

            // A reset log command becomes a reset entry built from the CDO's source fields, its
            // time and its destination serial.
            if (message.isResetLogCmd()) {
                Cdo cdo = (Cdo) message.getDataObject();

                addReset(cdo.time,cdo.getCommand(), cdo.fromChannelNumber,cdo.fromTypeCode,cdo.fromLoopNumber, cdo.fromId, cdo.getDescription(), cdo.getToSerialNumber());
            }

        } catch (Exception x) {
            logger.writeWarning(x);
        }
    }

    /**
     * Counts entries in failedPolls on the same channel whose poll data object equals the given
     * one. Callers add the poll before counting, so it counts itself; a third failure of the same
     * poll returns 3.
     */
    public int getPollFailedCount( MicroMessage failedPoll){

        int count = 0;


        PollDataObject poll = (PollDataObject) failedPoll.getDataObject();

        if(failedPolls.size() > 0){

            for(int i = 0 ; i < failedPolls.size() ; i++){

                MicroMessage mm = failedPolls.get(i);
                PollDataObject pdo =(PollDataObject) mm.getDataObject();
                if( failedPoll.channel == mm.channel) {
                    if(poll.equals(pdo)){
                        count++;
                    }
                }
            }
            return count;
        }
        return 0;
    }


    /**
     * Only sends the request. The buttons change when the controller's lock-status message comes
     * back through messageReceived.
     */
    protected void btnLockActionPerformed(ActionEvent e) {
        Workspace.workspace.gextCurrentLiveOpenMasterController().sendCommand(NetworkRequestType.ChannelLock);
    }

    protected void btnUnLockActionPerformed(ActionEvent e) {
        Workspace.workspace.gextCurrentLiveOpenMasterController().sendCommand(NetworkRequestType.ChannelUnlock);
    }

    /**
     * Opens the dialog only when none is open. It shares nodeIdentifier and starts on the
     * currently selected channel.
     */
    protected void btnNodesActionPerformed(ActionEvent e) {
        if (dialogAvailableNodes == null || dialogAvailableNodes.isDisposed) {
            dialogAvailableNodes = new AvailableNodes(myParent, nodeIdentifier);
            dialogAvailableNodes.setActiveChannel(getSelectedChannel());
            dialogAvailableNodes.setVisible(true);
        }
    }

    protected void chbShowAllActionPerformed(ActionEvent e) {
        redraw();
    }

    /**
     * Redraws for the new channel, then moves an open nodes dialog to the same channel.
     */
    protected void rbChActionPerformed(ActionEvent e) {
        redraw();
        if (dialogAvailableNodes != null && dialogAvailableNodes.isDisposed == false) {
            dialogAvailableNodes.setActiveChannel(getSelectedChannel());
        }
    }

    /**
     * Orders keys by their mapped Integer, largest first. For example, with x mapped to 3 and y to
     * 5, compare(x, y) returns 1, so y sorts before x. A key missing from base makes the unboxing
     * throw NullPointerException.
     */
    static class ValueComparator implements Comparator<String> {

        Map<String, Integer> base;
        public ValueComparator(Map<String, Integer> base) {
            this.base = base;
        }

        // Note: this comparator imposes orderings that are inconsistent with equals.    
        public int compare(String a, String b) {
            if (base.get(a) >= base.get(b)) {
                return -1;
            } else {
                return 1;
            } // returning 0 would merge keys    
        }
    }
}
