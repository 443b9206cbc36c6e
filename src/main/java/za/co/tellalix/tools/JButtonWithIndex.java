package za.co.tellalix.tools;

import javax.swing.JButton;

/**
 * A button that knows the index (e.g. of the wizard card) it stands for.
 */
public class JButtonWithIndex extends JButton
{
	public int index;
}
