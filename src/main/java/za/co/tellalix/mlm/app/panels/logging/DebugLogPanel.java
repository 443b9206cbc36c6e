/*
 * Shows a filtered copy of the first rotated application log in a read-only text area, refreshed
 * every three seconds while the workspace's show-debug-log flag is set. Each refresh runs setFile,
 * which calls changeFile to write the lines accepted by the workspace debug log configuration into
 * a same-named file in the zipped log directory, then loads that copy and moves the caret to its
 * last line. A toggle button and a popup check item both pause and resume the one refresh timer,
 * and a key binding opens the Configure dialog owned by the parent frame.
 */
package za.co.tellalix.mlm.app.panels.logging;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;

import za.co.tellalix.mlm.app.Program;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.ClassLogConfiguration;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;

public class DebugLogPanel extends JPanel {
	private LharLogger logger = new LharLogger(DebugLogPanel.class);
	
	private JToggleButton scrollLockToggleButton;
	private JTextArea textArea;
	private JScrollPane scrollPane;
	/**
	 * Its running state is the scroll-lock state: while stopped, the text area keeps whatever it
	 * last loaded.
	 */
	private Timer updateTimer; 
	private JPanel panel;
	private JButton btnClearAll;
	private boolean deleteLogFile;
	private JButton btnConfigure;
	/**
	 * Owner frame for the Configure dialog, stored by init.
	 */
	private JFrame parent;
	private JPopupMenu popupMenu;
	private JCheckBoxMenuItem cbmiNewCheckItem;

	public DebugLogPanel(JFrame parent) {
		setPreferredSize(new Dimension(640, 480));
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		// The toolbar starts hidden, so the toggle button inside it is not shown and the text
		// area's popup menu is the visible way to pause refreshing.
		panel.setVisible(false);
		FlowLayout fl_panel = (FlowLayout) panel.getLayout();
		fl_panel.setVgap(0);
		fl_panel.setHgap(0);
		fl_panel.setAlignment(FlowLayout.LEFT);
		add(panel, BorderLayout.NORTH);
		
		scrollLockToggleButton = new JToggleButton();
		scrollLockToggleButton.setMargin(new Insets(0, 0, 0, 0));
		scrollLockToggleButton.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(scrollLockToggleButton);
		scrollLockToggleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scrollLockToggleButton_ActionPerformed(e);
			}
		});
		scrollLockToggleButton.setText("Scroll Lock");
		
		btnClearAll = new JButton("Clear All");
		btnClearAll.setVisible(false);
		btnClearAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnClearAllActionPerformed(e);
			}
		});
		panel.add(btnClearAll);
		
		btnConfigure = new JButton("Configure");
		btnConfigure.setVisible(false);
		btnConfigure.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnConfigureActionPerformed(e);
			}
		});
		btnConfigure.setToolTipText("Configure what is logged");
		panel.add(btnConfigure);
		
		scrollPane = new JScrollPane();
		add(scrollPane);

		textArea = new JTextArea();
		textArea.setEditable(false);
		scrollPane.setViewportView(textArea);
				
		popupMenu = new JPopupMenu();
		cbmiNewCheckItem = new JCheckBoxMenuItem("Scroll Lock");
		cbmiNewCheckItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbmiNewCheckItemActionPerformed(e);
			}
		});
		popupMenu.add(cbmiNewCheckItem);

		// The workspace flag is checked on every tick, so turning the debug log off stops
		// reloading without stopping the timer.
		updateTimer = new Timer(3000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (Workspace.workspace.isShowDebugLogEnabled)setFile();
			}
		});
		updateTimer.start();
		((DefaultCaret) textArea.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		// Runs after textArea exists because init attaches the popup listener to it.
		DebugLogPanel.this.init(parent);
		}

	private void init(JFrame parent) {
		this.parent = parent;
	    // hidden shortcut (Ctrl+Shift+Alt+8) that opens the log configuration dialog
	    KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_8,
	            InputEvent.CTRL_DOWN_MASK|InputEvent.SHIFT_DOWN_MASK|InputEvent.ALT_DOWN_MASK, false); 
	    Action secret = new AbstractAction() { 
	        public void actionPerformed(ActionEvent e) {
	            btnConfigureActionPerformed(e);
	        }
	    };
	    // WHEN_IN_FOCUSED_WINDOW makes the key work while any component in the panel's window has
	    // focus, not only the panel itself.
	    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, "SECRET");
	    getActionMap().put("SECRET", secret);
	    PopupListener popupListener = new PopupListener();
	    textArea.addMouseListener(popupListener);
	    	
	}

	public void setFile(){
		// Cleared first, so if the log file does not exist the area stays empty instead of showing
		// stale text.
		textArea.setText("");
		// Always the first rotated log, <log directory><sep>mlm.log.0.
		File logFile = new File(Workspace.getMlmLogDirectoryFfn() + LharSystemProperty.getSep() + "mlm.log" + ".0");
	    if(logFile.exists()) {
	    	try {
	    		// Must run before the read below, because the reader opens the filtered copy this
	    		// call writes, not the original log.
	    		changeFile(logFile);
				String zipedFilePath = Program.gextZipedLogFileDirectory() + LharSystemProperty.getSep() + logFile.getName();
				FileReader fileReader = new FileReader(zipedFilePath);
				try {
					textArea.read( fileReader, null);
				} finally {
					fileReader.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    
	    }
	    if(textArea.getText().length() == 0) {
	    	int i = 1;
	    }
	    try {
			// getLineCount is at least 1 even for empty text, so this never asks for line -1; for
			// "a\nb" the count is 2 and the last line starts at offset 2, and ALWAYS_UPDATE
			// scrolls the view there.
			textArea.setCaretPosition(textArea.getLineStartOffset(textArea.getLineCount()-1) );
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	// copies the log lines allowed by the debug log configuration into the zipped log directory
	private void changeFile(File originalFile) {
		FileWriter fstream = null;
		try {
  			String zipedFilePath = Program.gextZipedLogFileDirectory() + LharSystemProperty.getSep() + originalFile.getName();
  			// FileWriter truncates the copy, so every refresh rebuilds it from the whole log; if
  			// it cannot be opened the method returns and setFile reads whatever copy already
  			// exists.
  			fstream = new FileWriter(new File(zipedFilePath));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		  
		try {
			BufferedReader reader = new BufferedReader(new FileReader(originalFile));
			String line = null;
		  	while ((line = reader.readLine()) != null){
				// Each line is tested on its own against the current configuration and written
				// with a CRLF ending whatever the platform.
				if(ClassLogConfiguration.canDisplayLogLine(Workspace.debugLogConfiguration, line)){
					fstream.write( line + "\r\n" );
				}
			}
		reader.close();
		fstream.close();
		} catch (FileNotFoundException e) {
		  e.printStackTrace();
		} catch (IOException e) {
		  e.printStackTrace();
		}
	}
	
	/**
	 * Flips the timer instead of reading the button's selected state, so this button and the popup
	 * item drive the same pause.
	 */
	protected void scrollLockToggleButton_ActionPerformed(ActionEvent e) {
		if (updateTimer.isRunning()) {
			updateTimer.stop();
			}
		else {
			updateTimer.start();
			}
	}
	protected void btnClearAllActionPerformed(ActionEvent e) {
		deleteLogFile = true;
		}
	/**
	 * Builds a new Configure dialog on every call, owned by the frame given to the constructor.
	 */
	protected void btnConfigureActionPerformed(ActionEvent e) {
		Configure configure = new Configure(parent);
		configure.setVisible(true);
		}
	protected void cbmiNewCheckItemActionPerformed(ActionEvent e) {
		if (updateTimer.isRunning()) {
			updateTimer.stop();
			}
		else {
			updateTimer.start();
			}
	}
	/**
	 * Checks both press and release because platforms differ in which of the two is the popup
	 * trigger.
	 */
	class PopupListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
}
