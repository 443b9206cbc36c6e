/*
 * Builds a modal prompt with the question, a text field prefilled with defaultValue, and the hint,
 * plus OK and Cancel buttons. The caller constructs the dialog, calls setVisible(true), which
 * blocks, and then reads getValue(). OK copies the field's text into value before hiding the
 * dialog. Cancel just hides it, so value stays null.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog that asks one question. getValue gives the text typed, or null unless OK was
 * pressed.
 */
public class LharInputDialog extends JDialog
{
	private JTextField tfValue = new JTextField(25);
	private String value = null;

	public LharInputDialog(Window parent, String question, String hint, String defaultValue)
	{
		// Application modality makes setVisible(true) block the caller until a button hides the
		// dialog.
		super(parent, ModalityType.APPLICATION_MODAL);
		setTitle(question);
		// With zero rows and one column, each added component takes a full-width row: question,
		// field, hint.
		JPanel panel = new JPanel(new GridLayout(0, 1, 5, 5));
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(question));
		panel.add(tfValue);
		panel.add(new JLabel(hint));
		tfValue.setText(defaultValue);
		getContentPane().add(panel, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The value is stored before hiding, because hiding returns control to the caller,
				// who reads getValue() straight away.
				value = tfValue.getText();
				setVisible(false);
			}
		});
		buttonPane.add(btnOk);
		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		buttonPane.add(btnCancel);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		// The dialog is packed first so that centring over the parent uses its final size.
		pack();
		setLocationRelativeTo(parent);
		LharGui.addEnterForOkAndEscapeCloseFunctionality(this, getRootPane(), btnOk);
	}

	public String getValue()
	{
		return value;
	}
}
