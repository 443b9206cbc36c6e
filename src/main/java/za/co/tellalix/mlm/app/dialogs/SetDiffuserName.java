/*
 * Shows a modal dialog where the user edits a name, starting from the current one, and keeps it
 * within 12 UTF-8 bytes. Both the OK button and Enter set dialogResult to OK_OPTION and hide the
 * dialog. Cancel sets it to CANCEL_OPTION. Because the dialog is modal, a caller's
 * setVisible(true) returns only after the dialog is hidden. The caller then reads dialogResult
 * and, on OK, getNewName().
 */
package za.co.tellalix.mlm.app.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.MaskFormatter;

import za.co.tellalix.tools.LharLogger;

public class SetDiffuserName extends JDialog {
private LharLogger logger = new LharLogger(SetDiffuserName.class);
public static void main(String[] args) {
}
private final JPanel contentPanel = new JPanel();
private JTextField textField;
/**
 * Starts as CANCEL_OPTION, so closing the window from its frame without pressing a button reads as
 * a cancel.
 */
public int dialogResult = JOptionPane.CANCEL_OPTION;
private JButton btnOk;

/**
	 * Create the dialog.
	 */
	public SetDiffuserName(JFrame parent, String curName) {
		super(parent, true);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent arg0) {
				thisWindowOpened(arg0);
			}
		});
		setTitle("Set Diffuser Name");
		//  Set the modal state
		setModal(true);
		// Application modality blocks input to the application's other windows until this dialog
		// is hidden.
		this.setModalityType(ModalityType.APPLICATION_MODAL);
		//
		setBounds(100, 100, 208, 113);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new FlowLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		textField = new JTextField(curName);
		textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
			}
		});
		textField.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				textFieldMouseClicked(e);
			}
		});
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				textFieldKeyReleased(e);
			}
		});
		contentPanel.add(textField);
		textField.setColumns(15);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				btnOk = new JButton("OK");
				btnOk.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						btnOkActionPerformed(e);
					}
				});
				btnOk.setActionCommand("OK");
				buttonPane.add(btnOk);
				getRootPane().setDefaultButton(btnOk);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						btnCancelActionPerformed(e);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		setLocationRelativeTo(parent);
		getRootPane().setDefaultButton(btnOk);		
	}

	protected void btnCancelActionPerformed(ActionEvent e) {
		dialogResult = JOptionPane.CANCEL_OPTION;
		this.setVisible(false);
	}

	protected void btnOkActionPerformed(ActionEvent e) {
		// The name is trimmed to the byte limit again before it is accepted, so OK never returns a
		// name that is too long.
		removeLastCharIfTooLong();
		dialogResult = JOptionPane.OK_OPTION;
		this.setVisible(false);
	}

	protected MaskFormatter createFormatter(String s) {
        MaskFormatter formatter = null;
        try {
            formatter = new MaskFormatter(s);
        } catch (ParseException exc) {
            System.err.println("formatter is bad: " + exc.getMessage());
            System.exit(-1);
        }
        return formatter;
    }

	private void removeLastCharIfTooLong() {
		String str = textField.getText().trim();
		byte[] ra;
		try {
			ra = str.getBytes("UTF-8");
			// The limit is measured on trimmed text, one character at a time. For example, seven
			// two-byte characters make 14 bytes, so one is cut, leaving 6 characters and 12 bytes,
			// and the loop stops.
			while (ra.length > 12) { // name is limited to 12 UTF-8 bytes
				// This cuts the untrimmed field text, so trailing spaces go first even though they
				// don't count toward the limit.
				textField.setText(textField.getText().substring(0, textField.getText().length() - 1));
				str = textField.getText().trim();
				ra = str.getBytes("UTF-8");
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	}
	protected void textFieldKeyReleased(KeyEvent e) {
		removeLastCharIfTooLong();
		// Enter accepts the name here, as the OK button does.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			dialogResult = JOptionPane.OK_OPTION;
			this.setVisible(false);
		}else{
			removeLastCharIfTooLong();
		}
	}

	/**
	 * 
	 * @return the entered name, trimmed
	 */
	public String getNewName() {
		return textField.getText().trim();
	}


	protected void textFieldMouseClicked(MouseEvent e) {
		// A click moves the caret to the start of the text, which clears the selection made when
		// the window opened.
		textField.setCaretPosition(0);
	}
	
	protected void thisWindowOpened(WindowEvent arg0) {
		// The whole current name is selected, so typing replaces it instead of appending to it.
		textField.selectAll();
	}
}
