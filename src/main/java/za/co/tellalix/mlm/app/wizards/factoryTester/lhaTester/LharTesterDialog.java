/*
 * Runs a factory test station for one device at a time. Go validates the product and serial, opens
 * the database and loads the firmware file. It then either flashes the device through an external
 * flasher process on a worker thread, sends a channel reset, or reads the node straight away. A
 * one-second Swing timer polls the shared wait flag until the master controller reports sync, then
 * checks the node and can hand over to the factory tester. When the tester reports LhaTesterDone,
 * the result is stored, an optional calibration reflash runs, the fuse can be blown and the serial
 * advances. State is shared through the static Tester.db, Tester.code and Tester.retest and
 * through the workspace's test object; worker threads reach the text area only through
 * invokeLater.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester.lhaTester;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.MasterControllerState;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventProjectChange;
import za.co.tellalix.mlm.app.wizards.factoryTester.LhaTestObject;
import za.co.tellalix.mlm.app.wizards.factoryTester.TestDescriptor;
import za.co.tellalix.mlm.app.wizards.factoryTester.TestPanel;
import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharGui;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharObjectEditorPanel;
import za.co.tellalix.tools.LharRunableWithParameter;
import za.co.tellalix.tools.ProgressDialog;
import za.co.tellalix.tools.Ref;

/**
 * Tester window. As a workspace listener it receives tester completion events, as a
 * DbMessageHandler it echoes database messages into the log, and as an ActionListener it reacts to
 * edits in the object editor panel.
 */
public class LharTesterDialog extends JFrame implements WorkspaceUpdateEventListener, DbMessageHandler, ActionListener {

    /**
     * appendToTextArea writes every line here as well as to the text area; the swingUtilsAppend
     * helpers used by worker threads write only to the text area.
     */
    private LharLogger logger = new LharLogger(LharTesterDialog.class);

    private JPanel contentPane;
    private JPanel panelButtons;
    private JButton btnCancel;
    private JButton btnGo;
    private JPanel panelCenter;
    private JPanel panelProgress;
    private JPanel panelTa;
    private JProgressBar progressBar;
    private JTextArea textArea;
    private JScrollPane scrollPane;
    private LharObjectEditorPanel oep;
    public boolean errorOccurred;
    public boolean busy;
    private boolean autoCloseWhenDone = false;

    /**
     * Set by close to JOptionPane.CANCEL_OPTION or YES_OPTION; the initial 0 has the same value as
     * YES_OPTION.
     */
    public int dialogResult = 0;
    /**
     * Drives timerTick once a second from construction until close stops it.
     */
    private Timer timer = null;
    /**
     * Set after a successful non-calibration flash or after a reset is sent; timerTick polls it
     * and clears it once the node has been read or the tester has been handed over.
     */
    private boolean waitForSyncDoneAfterFlashOrRestart = false;
    /**
     * Refreshed from the workspace at each startSequence and possibly null; the sync wait and the
     * node checks need it, except for calibration-first products.
     */
    private MasterController mc;
    /**
     * Number of consecutive synched timer ticks required before the node is read; delayCount
     * counts down from it and is reset whenever sync is not reported.
     */
    private int delayInSeconds = 2;
    private int delayCount = delayInSeconds;
    private JFrame parent = null;
    /**
     * Clone of the last seen controller state, so the log prints a state line only when the state
     * text changes.
     */
    MasterControllerState prevMcState = new MasterControllerState();
    /**
     * Loop guard for the flash output reader; the flash thread sets it to false just before
     * reading, and startSequence and the flash error handlers set it to true.
     */
    boolean doneWithFlash = false;
    /**
     * Written by the fuse worker thread; volatile so other threads see the value without
     * synchronisation.
     */
    private volatile boolean blowFuseBusy = false;
    /**
     * Created hidden; when shown, it only triggers a workspace reconnect of the open section.
     */
    private JButton btnTestrestart;

    /**
     * Create the dialog.
     */
    public LharTesterDialog(JFrame parent, LhaTestObject lhaTestObject) {
        // Kept for its icon images in init and as the owner of the flash failure message shown
        // from the worker thread.
        this.parent = parent;
        logger.writeInfo(lhaTestObject.toString());
        // Closing the window runs the same teardown as Cancel, including unregistering listeners
        // and stopping the timer.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
        });
        // Hide rather than exit on close; disableEnableAllControls swaps this for
        // DO_NOTHING_ON_CLOSE while the controls are disabled.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setBounds(100, 100, 374, 211);
        setPreferredSize(new Dimension(1200, 600));
        setExtendedState(MAXIMIZED_BOTH);
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPane.setLayout(new BorderLayout(0, 0));
        setContentPane(contentPane);
        {
            panelButtons = new JPanel();
            contentPane.add(panelButtons, BorderLayout.SOUTH);
            {
                btnGo = new JButton("Go");
                // Go starts a full sequence on the workspace's live test object.
                btnGo.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        btnGoActionPerformed(e);
                    }
                });
                {
                    btnTestrestart = new JButton("testRestart");
                    btnTestrestart.setVisible(false);
                    btnTestrestart.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Reconnecting the open section makes the controller resync, which is
                            // what the sync wait in timerTick watches for.
                            Workspace.workspace.reconnectCurrentOpenSection();
                        }
                    });
                    panelButtons.add(btnTestrestart);
                }
                panelButtons.add(btnGo);
            }
            {
                btnCancel = new JButton("Cancel");
                btnCancel.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        btnCancelActionPerformed(e);
                    }
                });
                panelButtons.add(btnCancel);
            }
        }
        {
            panelCenter = new JPanel();
            contentPane.add(panelCenter, BorderLayout.CENTER);
            panelCenter.setLayout(new BorderLayout(0, 0));
            {
                panelProgress = new JPanel();
                panelCenter.add(panelProgress, BorderLayout.SOUTH);
                panelProgress.setLayout(new BorderLayout(0, 0));
                {
                    progressBar = new JProgressBar();
                    // Created hidden with percentage text enabled; flash and fuse progress is
                    // shown through ProgressDialog instead.
                    progressBar.setVisible(false);
                    progressBar.setStringPainted(true);
                    panelProgress.add(progressBar);
                }
            }
            {
                panelTa = new JPanel();
                panelCenter.add(panelTa, BorderLayout.CENTER);
                panelTa.setLayout(new BorderLayout(0, 0));
                {
                    // The text area is the run log; every append moves the caret to the end so the
                    // view follows new output inside the scroll pane.
                    textArea = new JTextArea();
                    textArea.setRows(50);
                    textArea.setAutoscrolls(true);
                    scrollPane = new JScrollPane();
                    scrollPane.setAutoscrolls(true);
                    scrollPane.setViewportView(textArea);
                    panelTa.add(scrollPane, BorderLayout.CENTER);
                }
            }
        }
        setTitle("Lha Tester");
        // Moves the frame to the origin while keeping its current size; setLocationRelativeTo
        // after init and pack then positions it against the parent.
        setBounds(0, 0, getWidth(), getHeight());
        // Enter anywhere in the frame presses Go.
        getRootPane().setDefaultButton(btnGo);

        // Must follow creation of panelCenter, because init adds the editor panel to its NORTH
        // slot and then packs the frame.
        init(lhaTestObject);
        setLocationRelativeTo(parent);

        // The timer fires on the event thread, so timerTick may touch Swing components directly.
        timer = new Timer(1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                timerTick();
            }
        });
        timer.start();
        // Set after pack; the resize listener below enforces it again whenever the window is
        // resized.
        setMinimumSize(new Dimension(1200, 600));
        addComponentListener(new ComponentListener() {

            @Override
            public void componentShown(ComponentEvent e) {
                // do nothing
            }

            @Override
            public void componentResized(ComponentEvent e) {
                // Grows each dimension back to the minimum. For example, a resize to 1000x700 is
                // set back to 1200x700, while 1300x700 is left as it is.
                Dimension size = getSize();
                Dimension min = getMinimumSize();
                if (size.width < min.width) {
                    size.width = min.width;
                }
                if (size.height < min.height) {
                    size.height = min.height;
                }
                setSize(size);
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                // do nothing
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                // do nothing
            }
        });
    }

    /**
     * Replaces any previous editor panel with a new one bound to the given object and listens to
     * it, so each edit reruns updateEdtFirmwareFileIfRequired. Copies the parent's icons, which
     * needs a non-null parent. Packs the frame and then applies the firmware file and serial
     * checks once.
     */
    private void init(LhaTestObject lhaTestObject) {
        if (oep != null) {
            panelCenter.remove(oep);
        }
        oep = new LharObjectEditorPanel(this, lhaTestObject, false, false);
        oep.addActionListener(this);
        panelCenter.add(oep, BorderLayout.NORTH);

        setIconImages(parent.getIconImages());
        pack();
        updateEdtFirmwareFileIfRequired();
    }

    /**
     * Teardown shared by Cancel and window close. Editor values are first copied into the object
     * so edits survive. Then the workspace listener and the database handler are removed, the
     * timer is stopped, the frame is disposed and the workspace flag marking the tester as open is
     * cleared.
     */
    private void close(boolean fromCancel) {
        oep.updateObjectWithValuesFromDialog();
        Workspace.workspace.removeworkspaceListener(this);
        dialogResult = fromCancel ? JOptionPane.CANCEL_OPTION : JOptionPane.YES_OPTION;
        if (Tester.db != null) {
            Tester.db.eventHandlers.remove(this);
        }
        timer.stop();
        setVisible(false);
        dispose();
        Workspace.workspace.lhaTesterOpen = false;
    }

    private Workspace getWorkspace() {
        return Workspace.workspace;
    }

    private void appendToTextArea(String text) {
        appendToTextArea(text, true);
    }

    /**
     * Clears the log first when clearText is true; with false it behaves like a plain append.
     */
    private void appendToTextArea(boolean clearText, String text) {
        if (clearText) {
            textArea.setText("");
        }
        appendToTextArea(text, true);
    }

    /**
     * Event-thread append that also logs the text. The caret goes to the last character, so the
     * area must be non-empty after the append.
     */
    private void appendToTextArea(String text, boolean newLine) {
        String postfix = newLine ? "\r\n" : "";
        textArea.append(text + postfix);
        logger.writeInfo(text);
        textArea.setCaretPosition(textArea.getText().length() - 1);
    }

    /**
     * The workspace's live object. It can differ from an object passed as a parameter, for example
     * the clone used for the calibration pass, and the dataBaseConnected flag is always read from
     * this one.
     */
    private LhaTestObject getLhaTestObject() {
        return getWorkspace().lhaTestObject;
    }

    /**
     * Replaces Tester.db with a new connection and registers this dialog for its messages. If
     * opening fails, the user may go on without a database, which sets dataBaseConnected to false.
     * Next it parses the firmware file into Tester.code using the product's address triple and,
     * when connected, inserts a test record. It returns true for a new serial (0) or a known
     * serial (-1, retest). It returns false for a database error, an invalid code file, a load
     * exception or a declined prompt.
     */
    private boolean connectToDBAndInsertNewTestInfo(LhaTestObject lhaTestObject, int firmwareRevAddr, int bootloaderRevAddr, int serialNoAddr, String firmwareUpdateFile) {
        boolean returnResult = false;
        String db_server = lhaTestObject.dbServer;
        String db_scheme = lhaTestObject.getDbScheme();
        // The connection URL is the server text, then the scheme, then a trailing '?'.
        Tester.db = new DataBase(lhaTestObject.productCode.toString(), db_server + db_scheme + "?", db_scheme, "dbuser");
        Tester.db.eventHandlers.add(this);
        String dbOpenResult = Tester.db.open();
        // open returns null on success and an error message otherwise.
        if (dbOpenResult == null) {
            appendToTextArea("DB connection opened");
        } else {
            appendToTextArea(dbOpenResult);
            int result = JOptionPane.showConfirmDialog(this, "Not able to open database.  Would you like to continue without an database connection?", "DB Problem", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
            if (result == JOptionPane.YES_OPTION) {
                // A neutral background marks that the run goes on without a database rather than
                // failing.
                showSuccessOrError(null);
                getLhaTestObject().dataBaseConnected = false;
            } else {
                return false;
            }
        }

        try {
            // Tester.code is shared: flashAsync, blowFuse and the node checks all read versions
            // and code text from it.
            Tester.code = new Code(firmwareUpdateFile, firmwareRevAddr, bootloaderRevAddr, serialNoAddr);
            if (Tester.code.isValid()) {
                appendToTextArea("Code version (firmware) " + Tester.code.getFwVersion() + " loaded");
                if (lhaTestObject.blowFuse) {
                }

                Ref<String> rMsg = new Ref<String>("");
                // Stays 0 when there is no database, so the run proceeds as a first test with
                // Tester.retest false.
                int result = 0;
                if (getLhaTestObject().dataBaseConnected) {
                    result = Tester.db.insert(lhaTestObject.serialNumber, lhaTestObject.getHwVersionStr(), lhaTestObject.operator, lhaTestObject.getNodeTypeInt(), rMsg);
                }
                switch (result) {
                    // everything is fine we can proceed
                    case 0: {
                        returnResult = true;
                        Tester.retest = false;
                        break;
                    }
                    // serial number already exists, retest
                    case -1: {
                        returnResult = true;
                        appendToTextArea("Serial Number found: Retesting");
                        Tester.retest = true;
                        break;
                    }
                    // db error, show message
                    case -2: {
                        appendToTextArea("db error: " + rMsg.get());
                        break;
                    }
                }
            } else {
                appendToTextArea(Tester.code.toString());
                // Addresses are printed in hex so they can be compared with the product's address
                // table.
                appendToTextArea("Not able to parse firmware update file with:\r\n"
                        + "Firmware Version Address: " + Integer.toHexString(firmwareRevAddr) + "\r\n"
                        + "Bootloader Version Address: " + Integer.toHexString(bootloaderRevAddr) + "\r\n"
                        + "Serial Address: " + Integer.toHexString(serialNoAddr) + "\r\n"
                        + "Invalid Code!!.");
            }
        } catch (Exception ex) {
            // Any exception from loading or the database calls ends up here and makes the method
            // return false.
            String msg = "Unable to load code.  Did you load the .txt file? The .zip file won't work!";
            appendToTextArea(msg);
            logger.writeWarningInSingleLine(msg, ex);
        }
        return returnResult;
    }

    /**
     * Maps null to the workspace control colour (neutral), true to green and false to red. It
     * touches Swing directly, so worker threads use swingUtilsShowSuccessOrError instead.
     */
    private void showSuccessOrError(Boolean success) {
        Color bckColor = null;
        bckColor = success == null ? Workspace.colorControl : (success ? Color.green : Color.red);
        textArea.setBackground(bckColor);
    }

    /**
     * Decides whether to flash and what code text to write, then runs the flasher on a new thread.
     * pressedButtonNumber starts at 0, which equals YES_OPTION. It only changes when the database
     * says this device already has the current code and the user declines the reflash prompt.
     */
    private void flashAsync(LhaTestObject lhaTestObject, String eraseSegmentStr, String mspFetName, int serialAddr, boolean unlockInfoA, boolean isCalibrationSection) {
        int pressedButtonNumber = 0;
        if (getLhaTestObject().dataBaseConnected) {
            if (Tester.db.checkCode(Tester.code.getBootVersion(), Tester.code.getFwVersion(), lhaTestObject.serialNumber, !lhaTestObject.isCalibrationFirstRequired())) {
                pressedButtonNumber = JOptionPane.showConfirmDialog(LharTesterDialog.this,
                        "The device has been successfully programmed with version "
                        + Tester.code.getFwVersion()
                        + ".\r\n"
                        + "Do you want to reprogram it?", "Reflash", JOptionPane.YES_NO_OPTION);
            }
        }
        // Captured so the anonymous Runnable can pass the dialog as an owner, since this inside it
        // would be the Runnable.
        final LharTesterDialog ltd = this;
        if (pressedButtonNumber == JOptionPane.YES_OPTION) {
            String codeIncSerial;
            if (lhaTestObject.writeSerial) {
                // A retest outside the calibration pass must be confirmed before the serial is
                // reused; declining ends the flash here.
                if (Tester.retest && !isCalibrationSection) {

                    pressedButtonNumber = JOptionPane.showConfirmDialog(getParent(), "SerialNo has been programed before.\r\nAre you sure it must be reused?", "Serial", JOptionPane.YES_NO_OPTION);
                    if (pressedButtonNumber != JOptionPane.YES_OPTION) {
                        Tester.code.getCode();
                        return;
                    }
                    // The serial and hardware version are put into the code text at serialAddr
                    // only when the info segment is being unlocked.
                    if (unlockInfoA) {
                        codeIncSerial = Tester.code.getCode(lhaTestObject.serialNumber, lhaTestObject.getHwVersionStr(), serialAddr);
                    } else {
                        codeIncSerial = Tester.code.getCode();
                    }
                } else if (unlockInfoA) {
                    codeIncSerial = Tester.code.getCode(lhaTestObject.serialNumber, lhaTestObject.getHwVersionStr(), serialAddr);
                } else {
                    codeIncSerial = Tester.code.getCode();
                }
            } else {
                codeIncSerial = Tester.code.getCode();
            }
            // Runs off the event thread. All UI output goes through swingUtilsAppend,
            // swingUtilsShowSuccessOrError or invokeLater, and the progress dialog keyed "flash"
            // is hidden in finally.
            Runnable runnable = new Runnable() {
                public void run() {
                    ProgressDialog.show("flash", ltd, "Flashing", "Please wait!");
                    ArrayList<String> cmd = new ArrayList<String>();
                    // Arguments are built in a fixed order. For example, with unlockInfoA true and
                    // extraVerifyFlash false the tail is -n device -w codefile -u -e segment -g -s
                    // -z [VCC].
                    cmd.add("C:\\apps\\MSP430Flasher\\MSP430Flasher.exe");
                    cmd.add("-n");
                    cmd.add(mspFetName);
                    cmd.add("-w");
                    cmd.add(Tester.CODE_FILE_PATH);
                    if (unlockInfoA) {
                        cmd.add("-u");
                    }
                    if (lhaTestObject.extraVerifyFlash) {
                        cmd.add("-v");
                    }
                    cmd.add("-e");
                    cmd.add(eraseSegmentStr);
                    cmd.add("-g");
                    cmd.add("-s");
                    cmd.add("-z");
                    cmd.add("[VCC]");
                    ProcessBuilder builder = new ProcessBuilder(cmd);
                    swingUtilsAppend("CMD = ", false);
                    for (String a : builder.command()) {
                        swingUtilsAppend(a + " ", false);
                    }
                    swingUtilsAppend("\r\n", false);
                    // Merging stderr into stdout lets the single reader below see every prompt and
                    // error line.
                    builder.redirectErrorStream(true);

                    // Echoes the code text and the quoted command only when flashing is enabled.
                    if (lhaTestObject.flash) {
                        final String codeIncSerial3 = codeIncSerial;
                        swingUtilsAppend(codeIncSerial3);
                        for (String a : builder.command()) {
                            swingUtilsAppend("\"" + a + "\" ", false);
                        }
                    }

                    try {
                        if (lhaTestObject.flash) {
                            // The code file must be written before the process starts, because the
                            // -w argument points at it; FileWriter replaces any earlier contents.
                            FileWriter fw = new FileWriter(Tester.CODE_FILE_PATH);
                            PrintWriter pw = new PrintWriter(fw);
                            pw.write(codeIncSerial);
                            pw.close();
                            swingUtilsAppend("Code file written to " + Tester.CODE_FILE_PATH);
                        }
                        Process p = builder.start();
                        swingUtilsAppend("exe started");
                        // The process's stdin is used only to answer the two interactive prompts
                        // detected below.
                        OutputStream os = p.getOutputStream();
                        OutputStreamWriter osw = new OutputStreamWriter(os);
                        BufferedWriter bw = new BufferedWriter(osw);

                        InputStream is = p.getInputStream();
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader br = new BufferedReader(isr);
                        doneWithFlash = false;
                        StringBuilder received = new StringBuilder();
                        // Reads one character at a time because the prompts end without a newline,
                        // so a line reader would block at a prompt. The loop ends at end of stream
                        // when the process closes its output.
                        while (!doneWithFlash) {
                            int i = br.read();
                            if (i == -1) {
                                break;
                            }
                            String str = (char) i + "";
                            swingUtilsAppend(str, false);
                            // received keeps all output so far, and endsWith matches a prompt as
                            // soon as its last character arrives.
                            String text = received.append(str).toString();

                            // Answers the device selection prompt with the device name.
                            if (text.endsWith("are trying to access or enter n to abort:")) {
                                System.out.println("---------------------");
                                bw.write(mspFetName + "\r\n");
                                swingUtilsAppend(mspFetName);
                                bw.flush();
                            }
                            // Answers the continue prompt with Y.
                            if (text.endsWith("- Continue? (Y/N):")) {
                                System.out.println("---------------------");
                                bw.write("Y\r\n");
                                bw.flush();
                            }
                        }
                        bw.close();
                        br.close();

                        // The exit code decides the result: any non-zero value shows a Retry
                        // message and a red background.
                        int errorCode = p.waitFor();
                        if (errorCode != 0) {
                            final String newLine = "Error " + errorCode;
                            swingUtilsAppend(newLine);

                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    JOptionPane.showMessageDialog(parent, "Retry", "Flash Failed", JOptionPane.ERROR_MESSAGE);
                                }
                            });
                            swingUtilsShowSuccessOrError(false);
                        } else {
                            // On success the database gets the bootloader version and hardware
                            // version for this serial.
                            if (getWorkspace().lhaTestObject.dataBaseConnected) {
                                Tester.db.setBootloaderVersionProgramTimeStampAndHwVersion(lhaTestObject.serialNumber, Tester.code.getBootVersion(), lhaTestObject.getHwVersionStr());
                            }
                            // Products that do not need calibration first wait for the controller
                            // to resync. If a reset is configured it is sent on the event thread;
                            // without a controller a new one is fetched, and if none exists the
                            // dialog closes.
                            if (!lhaTestObject.isCalibrationFirstRequired()) {
                                swingUtilsAppend("Flash done.  Please wait for resync.");
                                if (lhaTestObject.sendReset) {
                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            if (mc != null) {
                                                appendToTextArea("Send Reset");
                                                mc.sendCommand(NetworkRequestType.ChannelReset);
                                            } else {
                                                appendToTextArea("Not able to send reset because MC==null");
                                                waitForSyncDoneAfterFlashOrRestart = false;
                                                mc = getWorkspace().gextCurrentLiveOpenMasterController();
                                                if (mc == null) {
                                                    JOptionPane.showMessageDialog(ltd, "The connection was lost.  Lha Tester will close.  Please reconnect and open tester again.");
                                                    close(true);
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                // For calibration-first products the node checks and the fuse run
                                // only in the calibration pass, on the event thread.
                                if (isCalibrationSection) {
                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            if (doSerialAndFirmwareChecksAndWriteFirmwareVersionToDB(lhaTestObject, isCalibrationSection)) {
                                                if (lhaTestObject.blowFuse) {
                                                    blowFuse(lhaTestObject, mspFetName, null);
                                                } else {
                                                    appendToTextArea("Configured to skip blowing of the fuse.");
                                                    showSuccessOrError(true);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                            // The non-calibration pass hands the node checks over to timerTick.
                            if (!isCalibrationSection) {
                                waitForSyncDoneAfterFlashOrRestart = true;
                            }
                        }

                    } catch (IOException e) {
                        swingUtilsShowSuccessOrError(false);
                        e.printStackTrace();
                        swingUtilsAppend(e.getMessage());
                        doneWithFlash = true;
                    } catch (Exception e) {
                        swingUtilsShowSuccessOrError(false);
                        swingUtilsAppend("^^^^^^^^^^^^^^^Error: " + e.getMessage());
                        doneWithFlash = true;
                    } finally {
                        ProgressDialog.hide("flash");
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     * Thread-safe form of showSuccessOrError for worker threads.
     */
    public void swingUtilsShowSuccessOrError(final boolean success) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                showSuccessOrError(success);
            }
        });
    }

    /**
     * Thread-safe append for worker threads; unlike appendToTextArea it does not write to the
     * logger.
     */
    public void swingUtilsAppend(final String str, final boolean newLine) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String postfix = newLine ? "\r\n" : "";
                textArea.append(str + postfix);
                textArea.setCaretPosition(textArea.getText().length() - 1);
            }
        });
    }

    public void swingUtilsAppend(final String str) {
        swingUtilsAppend(str, true);
    }

    /**
     * Returns whether a fuse thread was started; the callback then gets (success, true) on the
     * event thread when it ends. Without a database res stays YES_OPTION, so the fuse starts with
     * no prompts. With a database the fuse is allowed if the tester is off, the fuse is enabled
     * and the test passed, or if the device's code checks out. The user must then confirm both the
     * fuse and the serial number.
     */
    private boolean blowFuse(LhaTestObject lhaTestObject, String mspFetName, final LharRunableWithParameter callback) {
        boolean canTryToBlowFuse = false;
        boolean okToBlowFuse = false;
        int res = JOptionPane.YES_OPTION;
        final LharTesterDialog ltd = this;
        if (getLhaTestObject().dataBaseConnected) {
            canTryToBlowFuse = (!lhaTestObject.runTester && lhaTestObject.blowFuse && Tester.db.checkIfTestSucceeded(lhaTestObject.serialNumber))
                    || Tester.db.checkCode(Tester.code.getBootVersion(), Tester.code.getFwVersion(), lhaTestObject.serialNumber, !lhaTestObject.isCalibrationFirstRequired());
            if (!canTryToBlowFuse) {
                appendToTextArea("Code not up to date can not fuse unverified firmware");
                res = JOptionPane.CANCEL_OPTION;
            } else {
                res = JOptionPane.showConfirmDialog(LharTesterDialog.this,
                        "The the JTAG fuse will be blowed.\r\n"
                        + "Are you sure?", "Fuse", JOptionPane.YES_NO_OPTION);
                if (res != JOptionPane.YES_OPTION) {
                    res = JOptionPane.CANCEL_OPTION;
                    appendToTextArea("User don't want to fuse any more!");
                }

                if (res == JOptionPane.YES_OPTION) {
                    res = JOptionPane.showConfirmDialog(LharTesterDialog.this,
                            "<html>Is serial No <strong><big><big><big>'" + lhaTestObject.serialNumber
                            + "'</strong></big></big></big> correct?", "Verify Serial No", JOptionPane.YES_NO_OPTION);
                }
            }
        }
        // YES_OPTION and OK_OPTION share the value 0, so both tests accept the same answer.
        if (res == JOptionPane.YES_OPTION || res == JOptionPane.OK_OPTION) {
            okToBlowFuse = true;
            Runnable runnable = new Runnable() {
                public void run() {
                    blowFuseBusy = true;
                    ProgressDialog.show("fuse", ltd, "Blowing Fuse", "Please Wait!");

                    // The flasher is run with the device name and the -s and -f flags.
                    ProcessBuilder builder = new ProcessBuilder("C:\\apps\\MSP430Flasher\\MSP430Flasher.exe", "-n", mspFetName, "-s", "-f");
                    swingUtilsAppend("CMD = ");
                    for (String a : builder.command()) {
                        swingUtilsAppend(a + " ", false);
                    }
                    swingUtilsAppend("\r\n", false);
                    builder.redirectErrorStream(true);
                    // The result is held in a Ref because the finally block and the callback
                    // Runnable can only capture effectively final variables.
                    final Ref<Boolean> refSuccess = new Ref<Boolean>(true);
                    try {
                        Process p = builder.start();

                        InputStream is = p.getInputStream();
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader br = new BufferedReader(isr);
                        String d;
                        // Success is assumed unless the output contains this exact error line.
                        String checkStr = "ERROR: Could not blow device security fuse";
                        String res = "";
                        // Line reading is enough here because this run expects no input.
                        while ((d = br.readLine()) != null) {
                            if (d.contains(checkStr)) {
                                refSuccess.set(false);
                            }
                            swingUtilsAppend(d);
                        }
                        br.close();
                        if (refSuccess.get()) {
                            swingUtilsAppend("Fuse done");
                            if (lhaTestObject.extraVerifyBlowFuse) {
                                swingUtilsAppend("Verifying Fuse");
                                // Optional verification runs the flasher again with only the
                                // device name; a non-zero exit counts as a failed fuse.
                                ProcessBuilder pb = new ProcessBuilder("C:\\apps\\MSP430Flasher\\MSP430Flasher.exe", "-n", mspFetName);
                                p = pb.start();
                                // A verify run longer than 30 seconds is killed and counted as a
                                // failure.
                                if (!p.waitFor(30000, TimeUnit.MILLISECONDS)) {
                                    p.destroy();
                                    refSuccess.set(false);
                                } else if (p.exitValue() != 0) {
                                    swingUtilsAppend("Fuse Verify Failed!!!");
                                    refSuccess.set(false);
                                } else {
                                    swingUtilsAppend("Fuse Verified.");
                                }
                            }
                        } else {
                            swingUtilsAppend("Fuse Failed, " + checkStr);
                        }

                    } catch (IOException | InterruptedException e) {
                        refSuccess.set(false);
                        e.printStackTrace();
                        swingUtilsAppend(e.getMessage());
                    } finally {
                        ProgressDialog.hide("fuse");
                        // Posted from finally so the callback fires after exceptions too, with
                        // refSuccess false in that case.
                        if (callback != null) {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    callback.run(refSuccess.get(), true);
                                }
                            });
                        }
                        blowFuseBusy = false;
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }
        return okToBlowFuse;
    }

    protected void btnCancelActionPerformed(ActionEvent arg0) {
        close(true);
    }

    /**
     * One test run. isCalibrationSection marks the second pass that starts after a passed
     * calibration test; it appends a banner instead of clearing the log and erases ERASE_MAIN.
     * Each run first resets dataBaseConnected to true, so a database that failed last time is
     * tried again. It then looks up the product's addresses, erase segment and device name,
     * connects and loads the code, and then flashes, resets or checks the node as configured.
     */
    private void startSequence(boolean isCalibrationSection, String useThisFirmwareIfNotNull, LhaTestObject lhaTestObject) {
        int extrabytes_before_radioversion = 5;
        doneWithFlash = true;
        Workspace.workspace.lhaTestObject.dataBaseConnected = true;
        if (isCalibrationSection) {
            textArea.append("----------------------------------------------------------------------------------------------------------------------------------------------\r\n");
            textArea.append("----------------------------------------------isWirelessCalibrationEndFlash-------------------------------------------------------------------\r\n");
            textArea.append("----------------------------------------------------------------------------------------------------------------------------------------------\r\n");
        } else {
            textArea.setText("");
            textArea.setBackground(Workspace.colorControl);
        }
        // Fetched fresh each run; may be null when no controller is live.
        mc = getWorkspace().gextCurrentLiveOpenMasterController();
        // Copies pending editor values into the live object before it is read.
        oep.updateObjectWithValuesFromDialog();
        // The calibration pass passes its own firmware file; a normal run uses the file from the
        // test object.
        String firmwareUpdateFile = useThisFirmwareIfNotNull == null ? lhaTestObject.firmwareUpdateFile : useThisFirmwareIfNotNull;

        NodeType.NodeTypes nodeType = lhaTestObject.getNodeType();
        if (nodeType == NodeType.NodeTypes.Undefined) {
            appendToTextArea("Please select a valid Product Code!");
            showSuccessOrError(false);
        } else {
            Ref<String> errorMessage = new Ref<String>(null);
            // checkSerialValid fills errorMessage when the serial is rejected, and that message
            // then replaces the log.
            if (lhaTestObject.checkSerialValid(errorMessage)) {
                Ref<String> eraseSegmentStr = new Ref<String>(null);
                Ref<Integer> firmwareRevAddr = new Ref<Integer>(null);
                Ref<Integer> bootloaderRevAddr = new Ref<Integer>(null);
                Ref<Integer> serialNoAddr = new Ref<Integer>(null);
                Ref<String> mspFetName = new Ref<String>(null);
                Ref<Boolean> radioRev = new Ref<Boolean>(null);
                // Fills each Ref from the product code and hardware version; the address Refs are
                // unboxed in the next call, so they must be set.
                NodeType.getInfoFromProductCode(lhaTestObject.productCode, lhaTestObject.hwVersion, eraseSegmentStr, firmwareRevAddr, bootloaderRevAddr, serialNoAddr, mspFetName, radioRev);
                int reTry = 5;
                if (connectToDBAndInsertNewTestInfo(lhaTestObject, firmwareRevAddr.get(), bootloaderRevAddr.get(), serialNoAddr.get(), firmwareUpdateFile)) {
                    if (lhaTestObject.flash) {
                        // Calibration-first products unlock the info segment, and so write the
                        // serial, only in the calibration pass; all other products always do.
                        boolean unlockInfoA = lhaTestObject.isCalibrationFirstRequired() ? isCalibrationSection : true;
                        String eraseSegment = eraseSegmentStr.get();
                        if (isCalibrationSection) {
                            eraseSegment = "ERASE_MAIN";
                        }

                        String device = mspFetName.get();
                        flashAsync(lhaTestObject, eraseSegment, device, serialNoAddr.get(), unlockInfoA, isCalibrationSection);
                    } else {
                        appendToTextArea("Skipped. Don't Flash.");
                        // Without flashing, a reset hands control to timerTick's sync wait; with
                        // no reset the node is checked at once.
                        if (lhaTestObject.sendReset) {
                            if (mc != null) {
                                appendToTextArea("Send Reset");
                                mc.sendCommand(NetworkRequestType.ChannelReset);
                                waitForSyncDoneAfterFlashOrRestart = true;
                            } else {
                                appendToTextArea("Not able to send reset because MC==null");
                            }
                        } else {
                            if (doSerialAndFirmwareChecksAndWriteFirmwareVersionToDB(lhaTestObject, isCalibrationSection)) {
                                if (lhaTestObject.runTester) {
                                    // The ready flag is set before the factory tester is started.
                                    getWorkspace().lhaTesterReadyForTest = true;
                                    getWorkspace().sextStartFactoryTester(false);
                                } else if (lhaTestObject.blowFuse) {
                                    blowFuse(lhaTestObject, mspFetName.get(), null);
                                }
                            }
                        }
                    }
                }
            } else {
                appendToTextArea(true, errorMessage.get());
                showSuccessOrError(false);
            }
        }

    }

    /**
     * Go works on the workspace's live test object rather than a clone.
     */
    protected void btnGoActionPerformed(ActionEvent arg0) {
        startSequence(false, null, getLhaTestObject());
    }

    protected void thisWindowClosing(WindowEvent arg0) {
        close(true);
    }

    /**
     * Enables or disables every component in the editor panel plus Go and Cancel. While disabled,
     * the window ignores the close button.
     */
    private void disableEnableAllControls(boolean enable, boolean autoCloseWhenDone) {
        for (Component comp : (List<Component>) (List) LharGui.getAllComponents(oep)) {
            comp.setEnabled(enable);
        }
        oep.setEnabled(enable);
        btnGo.setEnabled(enable);
        btnCancel.setEnabled(enable);
        this.autoCloseWhenDone = autoCloseWhenDone;
        if (!enable) {
            setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        } else {
            setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        }

    }

    /**
     * Passes only if exactly one node of the product's type is found; any other count returns
     * false after printing it. For products that do not need calibration first, the serial must
     * match unless ignoreSerialCheck is set, the node firmware must equal the loaded code version,
     * and the host id must be 1. The firmware version is written to the database when the firmware
     * comparison passes, whatever the serial result.
     */
    private boolean doSerialAndFirmwareChecksAndWriteFirmwareVersionToDB(LhaTestObject lhaTestObject, boolean isCalibrationSection) {
        boolean success = true;
        NodeType.NodeTypes nodeType = lhaTestObject.getNodeType();
        int typeCodeNumber = NodeType.getTypeCodeNumber(nodeType);
        // Only calibration-first products may be checked without a master controller.
        if (mc == null && !lhaTestObject.isCalibrationFirstRequired()) {
            appendToTextArea("Not able to read the node because MC==null");
            return false;
        }
        ArrayList<Node> nodeList = TestPanel.getAllNodesOfType(mc, lhaTestObject.isCalibrationFirstRequired(), typeCodeNumber);

        appendToTextArea("Node Count: " + nodeList.size());
        Node n = null;
        if (nodeList.size() == 1) {
            n = nodeList.get(0);
            if (n != null) {
                appendToTextArea("Serial: " + n.getSerialNumber());
                appendToTextArea("Firware Version: " + n.getFirmwareRevision());
                appendToTextArea("Host Id: " + n.getHostId());
                appendToTextArea("Comms test Done");
                if (!lhaTestObject.ignoreSerialCheck && !n.getSerialNumber().equals(lhaTestObject.serialNumber) && !lhaTestObject.isCalibrationFirstRequired()) {
                    appendToTextArea(false, "Serial incorrect! node serial='" + n.getSerialNumber() + "', test serial='" + lhaTestObject.serialNumber + "'");
                    success = false;
                }
                String nfwVersion = n.getFirmwareRevision();
                String dfwVersion = lhaTestObject.isCalibrationFirstRequired() ? "" : Tester.code.getFwVersion();
                if (!lhaTestObject.isCalibrationFirstRequired() && !nfwVersion.equals(dfwVersion)) {
                    // Clearing the log leaves this mismatch as the only visible line.
                    appendToTextArea(true, String.format("Firmware incorrect!  nodeVersion=%s, fileVerstion=%s.  Wait for sync to Finish and try again.", nfwVersion, dfwVersion));
                    success = false;
                } else {
                    // Calibration-first products record the firmware version only in the
                    // calibration pass.
                    boolean doIt = lhaTestObject.isCalibrationFirstRequired() && !isCalibrationSection ? false : true;
                    if (doIt && getWorkspace().lhaTestObject.dataBaseConnected) {
                        String firmwareVersion = Tester.code.getFwVersion();
                        if (firmwareVersion != null) {
                            Tester.db.setFirmwareVersion(lhaTestObject.serialNumber, firmwareVersion);
                        } else {
                            success = false;
                        }
                    }
                }
                if (!lhaTestObject.isCalibrationFirstRequired() && n.getHostId() != 1) {
                    appendToTextArea(true, "Host ID not 1!");
                    success = false;
                }
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Runs every second on the event thread and does nothing unless the wait flag is set.
     * Calibration-first products skip the sync wait and go straight to the tester. Others log the
     * controller state when it changes, or a marker otherwise, and read the node once sync has
     * held for delayInSeconds ticks. With 2: sync on tick one gives a count of 1, sync on tick two
     * gives 0 and the node is read; a lost sync in between resets the count to 2.
     */
    private void timerTick() {
        LhaTestObject lhaTestObject = getLhaTestObject();

        if (waitForSyncDoneAfterFlashOrRestart) {
            if (lhaTestObject.isCalibrationFirstRequired()) {
                waitForSyncDoneAfterFlashOrRestart = false;
                if (lhaTestObject.runTester) {
                    getWorkspace().lhaTesterReadyForTest = true;
                    getWorkspace().sextStartFactoryTester(false);
                }
            } else {
                // States are compared by their text, so only a change in printed state adds a
                // line.
                if (prevMcState != null && mc != null && !prevMcState.toString().equals(mc.state.toString())) {
                    appendToTextArea("\r\n" + mc.state.toString());
                } else {
                    // progress marker while waiting for sync
                    appendToTextArea("**O", false);
                }
                // A clone, so later changes to the controller's state object cannot affect the
                // next comparison.
                prevMcState = mc != null ? mc.state.clone() : prevMcState;
                if (mc != null && mc.state.synched) {
                    delayCount--;
                    if (delayCount == 0) {
                        appendToTextArea("\r\nGoing to read");
                        delayCount = delayInSeconds;
                        // The flag is cleared before the checks, so a failed check does not
                        // trigger another read; Go has to be pressed again.
                        waitForSyncDoneAfterFlashOrRestart = false;
                        if (doSerialAndFirmwareChecksAndWriteFirmwareVersionToDB(lhaTestObject, false)) {
                            if (lhaTestObject.runTester) {
                                getWorkspace().lhaTesterReadyForTest = true;
                                getWorkspace().sextStartFactoryTester(false);
                            }
                        }
                    }
                } else {
                    delayCount = delayInSeconds;
                }
            }
        }
    }

    /**
     * Events can arrive on any thread, so handling is moved to the event thread. Only
     * PROJECT_CHANGE with subAction LhaTesterDone is acted on: data must be a
     * WorkspaceUpdateEventProjectChange whose data is a TestDescriptor, and doSomething carries
     * pass or fail. The test name's substrings decide whether this is a reference test or a
     * calibration test.
     */
    @Override
    public void workspaceUpdateEvent(final WorkspaceAction workspaceAction, final Object data) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                LhaTestObject lto = getLhaTestObject();
                if (workspaceAction.PROJECT_CHANGE) {
                    WorkspaceUpdateEventProjectChange wuepc = (WorkspaceUpdateEventProjectChange) data;
                    logger.writeInfo("PROJECT_CHANGE - " + wuepc.subAction);
                    switch (wuepc.subAction) {
                        case LhaTesterDone:
                            final TestDescriptor td = (TestDescriptor) wuepc.data;
                            boolean isWwReferenceTest = td.name.contains("Lha Wireless Wallstat (WW) Reference")
                                    || td.name.contains("Lha Wireless Pod (WP) Reference");
                            boolean isWwCalibrationTest = td.name.contains("Lha Wireless Wallstat (WW) Calibrate")
                                    || td.name.contains("Lha Wireless Pod (WP) Calibrate");
                            if (Workspace.workspace.lhaTestObject.dataBaseConnected) {
                                // For a reference test the result goes into the first result
                                // argument and the second is false; otherwise the first is null
                                // and the second carries the pass flag.
                                Boolean caRes = null;
                                boolean testRes = wuepc.doSomething;
                                if (isWwReferenceTest) {
                                    caRes = wuepc.doSomething;
                                    testRes = false;
                                }
                                Tester.db.setPassFieldsAndMore(Workspace.workspace.lhaTestObject.serialNumber, caRes, testRes, Workspace.workspace.otherSettings.testerLastOperator);
                            }
                            boolean blowingFuseStarted = false;
                            if (wuepc.doSomething) {
                                if (isWwCalibrationTest) {
                                    // A passed calibration test starts a calibration pass with the
                                    // calibration firmware, on a clone so the pass cannot change
                                    // the live object's fields.
                                    String firmwareUpdateFileName = getFirmwareFileToCalibration();
                                    LhaTestObject ltoClone = (LhaTestObject) lto.clone();
                                    startSequence(true, firmwareUpdateFileName, ltoClone);
                                    appendToTextArea("Test Passed!! Well Done.");
                                } else {
                                    appendToTextArea("Test Passed!! Well Done.");
                                }
                                Ref<String> eraseSegmentStr = new Ref<String>(null);
                                Ref<Integer> firmwareRevAddr = new Ref<Integer>(null);
                                Ref<Integer> bootloaderRevAddr = new Ref<Integer>(null);
                                Ref<Integer> serialNoAddr = new Ref<Integer>(null);
                                Ref<String> mspFetName = new Ref<String>(null);
                                Ref<Boolean> radioRev = new Ref<Boolean>(null);
                                NodeType.getInfoFromProductCode(lto.productCode, lto.hwVersion, eraseSegmentStr, firmwareRevAddr, bootloaderRevAddr, serialNoAddr, mspFetName, radioRev);
                                // Called with (success, endCallback). On success, a non-reference
                                // test advances the serial by one, so "1000" becomes "1001"; the
                                // serial must be decimal digits, otherwise Long.parseLong throws.
                                // endCallback is true only when called from the fuse thread, and
                                // then it also shows the result, reconnects and logs the message.
                                LharRunableWithParameter callback = new LharRunableWithParameter() {

                                    @Override
                                    public void run(Object... o) {
                                        boolean success = (Boolean) o[0];
                                        boolean endCallback = (Boolean) o[1];
                                        if (success) {
                                            String currentSerialNo = Workspace.workspace.lhaTestObject.serialNumber;
                                            if (!isWwReferenceTest) {
                                                long serialNo = Long.parseLong(currentSerialNo) + 1;
                                                Workspace.workspace.lhaTestObject.serialNumber = serialNo + "";
                                                oep.refresh();
                                            }
                                        }
                                        if (endCallback) {
                                            showSuccessOrError(success);
                                            if (!lto.isCalibrationFirstRequired()) {
                                                Workspace.workspace.reconnectCurrentOpenSection();
                                            }
                                            appendToTextArea(wuepc.msg);
                                        }
                                    }
                                };
                                // If blowFuse starts no thread, for example because the user
                                // declined, the callback still runs with success true, so the
                                // serial still advances.
                                if (!lto.isCalibrationFirstRequired()) {
                                    if (lto.blowFuse) {
                                        blowingFuseStarted = blowFuse(lto, mspFetName.get(), callback);
                                        if (!blowingFuseStarted) {
                                            callback.run(true, false);
                                        }
                                    } else {
                                        appendToTextArea("Configured to skip blowing of the fuse.");
                                        callback.run(true, false);
                                    }
                                } else {
                                    callback.run(true, false);
                                }
                            } else {
                                appendToTextArea("Test Failed.");
                            }
                            // When no fuse thread is running the result is shown now; otherwise
                            // the fuse callback does it after the fuse finishes.
                            if (!blowingFuseStarted) {
                                showSuccessOrError(wuepc.doSomething);
                                if (!lto.isCalibrationFirstRequired()) {
                                    Workspace.workspace.reconnectCurrentOpenSection();
                                }
                                appendToTextArea(wuepc.msg);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onMessage(Level level, String message) {
        appendToTextArea(level + ": SQL-" + message);
    }

    /**
     * Only calibration-first products get a file: the first directory under the fixed root whose
     * name starts with the product code's name, then the first file in it starting with the prefix
     * chosen for BU21 or BU22. Returns null otherwise, and startSequence then falls back to the
     * object's own firmware file.
     */
    private String getFirmwareFileToCalibration() {
        LhaTestObject lto = getLhaTestObject();
        String calibrateFromThisFileOverride = null;
        if (lto.isCalibrationFirstRequired()) {
            String lhaHardwareBartAddition = null;
            if (lto.productCode == NodeType.ProductCode.BU21) {
                lhaHardwareBartAddition = "WS_";
            } else if (lto.productCode == NodeType.ProductCode.BU22) {
                lhaHardwareBartAddition = "PS_";
            }
            String mlmSourceUrl = "Q:\\prog\\mlm\\BU";
            String newUrl = LharFile.getFfnOfDirectorInDirectoryStartingWith(mlmSourceUrl, lto.productCode.name());
            calibrateFromThisFileOverride = LharFile.getFfnOfFileInDirectoryStartingWith(newUrl, lhaHardwareBartAddition);
        }
        return calibrateFromThisFileOverride;
    }

    /**
     * Runs at init and after every editor action. For calibration-first products it replaces the
     * firmware file with the first file starting with "EDT_" in the product's fixed directory: the
     * BU22 directory for BU22 and the BU21 directory otherwise. It then refreshes the editor and
     * warns if the current serial is rejected.
     */
    private void updateEdtFirmwareFileIfRequired() {
        oep.updateObjectWithValuesFromDialog();
        LhaTestObject lto = getLhaTestObject();
        if (lto != null) {
            if (lto.isCalibrationFirstRequired()) {
                String lhaHardwareBartAddition = "Q:\\prog\\mlm\\BU\\BU21 (WS)";
                if (lto.productCode == NodeType.ProductCode.BU22) {
                    lhaHardwareBartAddition = "Q:\\prog\\mlm\\BU\\BU22 (PS)";
                }
                lto.firmwareUpdateFile = LharFile.getFfnOfFileInDirectoryStartingWith(lhaHardwareBartAddition, "EDT_");
                oep.refresh();
            }
            Ref<String> error = new Ref<String>(null);
            if (lto != null && !lto.checkSerialValid(error)) {
                JOptionPane.showMessageDialog(this, error.get(), "Serial Problem", JOptionPane.WARNING_MESSAGE);
            }
        }
        repaint();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        updateEdtFirmwareFileIfRequired();
    }
}
