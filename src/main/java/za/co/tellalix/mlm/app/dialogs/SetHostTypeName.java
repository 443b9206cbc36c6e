/*
 * Shows a small modal dialog for editing a name, which is cut to a byte limit as the user types.
 * The limit is 12 UTF-8 bytes when the constructor's flag is set and 6 otherwise, and
 * removeLastCharIfTooLong enforces it on every key release and again on OK. OK or Enter sets
 * dialogResult to YES_OPTION and hides the dialog, while Cancel sets CANCEL_OPTION. The caller
 * then reads dialogResult and getNewName, which returns the trimmed text.
 */
package za.co.tellalix.mlm.app.dialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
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

public class SetHostTypeName extends JDialog {

	private LharLogger logger = new LharLogger(SetHostTypeName.class);

	private final JPanel contentPanel = new JPanel();
	private JTextField textField;
	/**
	 * Starts as CANCEL_OPTION, so closing the window without using a button reports a cancel.
	 */
	public int dialogResult = JOptionPane.CANCEL_OPTION;
	private JButton btnOk;
	
	/**
	 * Chooses the name limit: 12 bytes when true, 6 when false.
	 */
	private boolean deviceNameExtSdoAvailable = false;

	public static void main(String[] args) {
	}

	/**
	 * Create the dialog.
	 */
	public SetHostTypeName(JFrame owner, String oldName, boolean deviceNameExtSdoAvailable) {
		super(owner, true);
		
		this.deviceNameExtSdoAvailable = deviceNameExtSdoAvailable;
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				thisWindowOpened(e);
			}
		});
		setTitle(Messages.getString("SetHostTypeName.0")); //$NON-NLS-1$
		setModal(true);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setBounds(100, 100, 208, 113);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new FlowLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		textField = new JTextField(oldName);
		// Registering a listener, even an empty one, makes the field's own Enter action active, so
		// the field takes Enter rather than the default button, and the key-release handler closes
		// the dialog.
		textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		textField.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				textFieldMouseClicked(arg0);
			}
		});
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				textFieldKeyReleased(arg0);
			}
		});
		
		contentPanel.add(textField);
		textField.setColumns(15);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		{
			btnOk = new JButton(Messages.getString("SetHostTypeName.1")); //$NON-NLS-1$
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnOkActionPerformed(e);
				}
			});
			btnOk.setActionCommand(Messages.getString("SetHostTypeName.2")); //$NON-NLS-1$
			buttonPane.add(btnOk);
			getRootPane().setDefaultButton(btnOk);
		}
		{
			JButton cancelButton = new JButton(Messages.getString("SetHostTypeName.3")); //$NON-NLS-1$
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnCancelActionPerformed(e);
				}
			});
			cancelButton.setActionCommand(Messages.getString("SetHostTypeName.4")); //$NON-NLS-1$
			buttonPane.add(cancelButton);
		}

		setLocationRelativeTo(owner);
		
		getRootPane().setDefaultButton(btnOk);
	}

	protected void btnCancelActionPerformed(ActionEvent e) {
		dialogResult = JOptionPane.CANCEL_OPTION;
		
		setVisible(false);
	}

	protected void btnOkActionPerformed(ActionEvent e) {
		removeLastCharIfTooLong();
		
		dialogResult = JOptionPane.YES_OPTION;
		setVisible(false);
	}

	 // Returns a MaskFormatter object per submitted mask
	  protected MaskFormatter createFormatter(String s) {
	    MaskFormatter formatter = null;
	    try {
	      formatter = new MaskFormatter(s);
	    } catch (ParseException exc) {
	      System.err.println("formatter is bad" + exc.getMessage());
	      System.exit(-1);
	    }
	    return formatter;
	  }
	  
	/**
	 * Measures the trimmed text in UTF-8 bytes and drops the last character of the untrimmed text
	 * until the trimmed text fits. With a limit of 6, abcdefg is 7 bytes and becomes abcdef;
	 * aaaaaé is also 7 bytes, because é takes two, and becomes aaaaa. Empty text never enters the
	 * loop.
	 */
	private void removeLastCharIfTooLong() {
		String string = textField.getText().trim();
		try {
			byte[] utf8Bytes = string.getBytes("UTF-8");
			int maxDeviceNameLength = deviceNameExtSdoAvailable ? 12 : 6;
			while (utf8Bytes.length > maxDeviceNameLength) {
				textField.setText(textField.getText().substring( 0 , textField.getText().length()-1));
				utf8Bytes = textField.getText().trim().getBytes("UTF-8");
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
	}

	/**
	 * Runs after the typed character is already in the field, so any excess is cut at once; Enter
	 * then confirms the same way OK does.
	 */
	protected void textFieldKeyReleased(KeyEvent arg0) {
		removeLastCharIfTooLong();
		if (arg0.getKeyCode()==KeyEvent.VK_ENTER) {
			dialogResult = JOptionPane.YES_OPTION;
			setVisible(false);
	      } else {
	    	  removeLastCharIfTooLong();
	      }
	}

	/**
	 * Trimmed, so surrounding spaces are left out of the result, just as they are left out of the
	 * byte count.
	 */
	public String getNewName() {
		String text = textField.getText().trim();

		return text;
	}
	
	/**
	 * Moving the caret to the start also clears the select-all made when the window opened.
	 */
	protected void textFieldMouseClicked(MouseEvent arg0) {
		textField.setCaretPosition(0);
	}
	
	/**
	 * Selects the old name so that typing replaces it.
	 */
	protected void thisWindowOpened(WindowEvent e) {
		textField.selectAll();
	}
}
