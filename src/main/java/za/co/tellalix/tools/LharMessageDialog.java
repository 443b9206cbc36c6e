package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modal message made of text pieces, each with the icon of the same index (or none); a "\r\n"
 * piece starts a new line. dialogResult is the index of the button pressed (0 for OK or Yes) and
 * strDialogResult its text; closing the window leaves -1 and null.
 */
public class LharMessageDialog extends JDialog
{
	public enum Option
	{
		OK, YES_NO, MULTIPLE_BUTTONS
	}

	public int dialogResult = -1;
	public String strDialogResult = null;

	public LharMessageDialog(Window parent, String title, String[] lines, Icon[] icons, Option option, String[] buttonTexts)
	{
		super(parent, ModalityType.APPLICATION_MODAL);
		setTitle(title);
		JPanel textPanel = new JPanel();
		textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
		textPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		JPanel line = null;
		for (int i = 0; i < lines.length; i++)
		{
			if (lines[i].equals("\r\n"))
			{
				line = null;
				continue;
			}
			if (line == null)
			{
				line = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
				textPanel.add(line);
			}
			Icon icon = (icons != null && i < icons.length) ? icons[i] : null;
			line.add(new JLabel(lines[i].replace("\t", "    "), icon, JLabel.LEFT));
		}
		getContentPane().add(textPanel, BorderLayout.CENTER);

		String[] texts = buttonTexts;
		if (option == Option.OK)
			texts = new String[] { "OK" };
		else if (option == Option.YES_NO)
			texts = new String[] { "Yes", "No" };
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (int i = 0; i < texts.length; i++)
		{
			final int index = i;
			final String text = texts[i];
			JButton button = new JButton(text);
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dialogResult = index;
					strDialogResult = text;
					setVisible(false);
				}
			});
			buttonPane.add(button);
			if (i == 0)
				getRootPane().setDefaultButton(button);
		}
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}
}
