/*
 * InputVerifier for one JTextField that parses its text with a NumberFormat and clamps it to a
 * minimum and maximum. shouldYieldFocus checks the value, rewriting the field with the formatted
 * and clamped number, and keeps focus on the field when the typed value was invalid. Pressing
 * Enter, through actionPerformed, runs the same path and then selects the text. For example, with
 * min 0 and max 10, typing 12 leaves "10" in the field, and focus stays until the next attempt,
 * which passes.
 */
package za.co.tellalix.mlm.app.panels.networkview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import za.co.tellalix.tools.LharLogger;

public class RealInputVerifier extends InputVerifier implements ActionListener {
	private static LharLogger logger = new LharLogger(RealInputVerifier.class);

	private JTextField textField;
	private NumberFormat numberFormat;

	private double DEFAULT_AMOUNT;
	private double MIN_AMOUNT;
	private double MAX_AMOUNT;

	public RealInputVerifier(final JTextField textField, final NumberFormat numberFormat, double defaultAmount, double minAmount, double maxAmount) {
		super();
		this.textField = textField;
		this.numberFormat = numberFormat;

		this.DEFAULT_AMOUNT = defaultAmount;
		this.MIN_AMOUNT = minAmount;
		this.MAX_AMOUNT = maxAmount;
	}

	@Override
	public boolean shouldYieldFocus(JComponent input) {
		boolean isValid = verify(input);
		makeItPretty(input);
		updatePayment();
		if(isValid) {
			return true;
		} 
		else {
			return false;
		}
	}

	protected void updatePayment() {
		double payment = DEFAULT_AMOUNT;
		double stringValue = 0;
		String text = textField.getText();
		try {
			stringValue = numberFormat.parse(text).doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public boolean verify(JComponent input) {
		return checkField(input, true);
	}

	protected void makeItPretty(JComponent input) {
		checkField(input, true);
	}

	/**
	 * Components other than the bound text field always pass.
	 */
	protected boolean checkField(JComponent comp, boolean changeValue) {
		if (comp == textField) {
			return checkAmountField(changeValue);
		} 
		else {
			return true;
		}

	}

	/**
	 * Unparseable text keeps the default amount and is invalid; if the default is itself out of
	 * range, it is clamped too. NumberFormat.parse reads a leading number, so text like "5abc"
	 * parses as 5. With changeIt, the field is always rewritten and selected, even when the value
	 * was valid.
	 */
	protected boolean checkAmountField(boolean changeIt) {
		boolean isValid = true;
		double amount = DEFAULT_AMOUNT;
		try {
			amount = numberFormat.parse(textField.getText()).doubleValue();
		} 
		catch (ParseException pe) {
			isValid = false;
		}
		if (amount < MIN_AMOUNT || amount > MAX_AMOUNT) {
			isValid = false;
			if (changeIt) {
				if (amount < MIN_AMOUNT) {
					amount = MIN_AMOUNT;
				} 
				else {
					amount = MAX_AMOUNT;
				}
			}
		}
		if (changeIt) {
			String s = numberFormat.format(amount);
			textField.setText(s);
			textField.selectAll();
		}
		return isValid;
	}

	/**
	 * Enter runs the focus check so the text is reformatted at once; focus does not move, and the
	 * return value is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		JTextField focusSucker = (JTextField) e.getSource();
		this.shouldYieldFocus(focusSucker);
		focusSucker.selectAll();
	}
}
