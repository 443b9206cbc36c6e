package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * A "please wait" dialog with a running bar. Shown and hidden by name through the static show
 * and hide (from any thread), or used as an instance.
 */
public class ProgressDialog extends JDialog
{
	private static HashMap<String, ProgressDialog> dialogs = new HashMap<String, ProgressDialog>();
	private JLabel lblMessage = new JLabel();

	public ProgressDialog(Window parent)
	{
		this(parent, true);
	}

	private ProgressDialog(Window parent, boolean modal)
	{
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		panel.add(lblMessage, BorderLayout.CENTER);
		panel.add(progressBar, BorderLayout.SOUTH);
		setContentPane(panel);
	}

	public void setMessage(String message)
	{
		lblMessage.setText(message);
		pack();
		setLocationRelativeTo(getOwner());
	}

	public static void show(String name, Window parent, String title, String message)
	{
		show(name, parent, title, message, true);
	}

	/**
	 * A name already shown gets the new title and message. The caller does not wait, even for a
	 * modal dialog: it is shown later on the event thread.
	 */
	public static void show(final String name, final Window parent, final String title, final String message, final boolean modal)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				ProgressDialog dialog = dialogs.get(name);
				if (dialog == null)
				{
					dialog = new ProgressDialog(parent, modal);
					dialogs.put(name, dialog);
				}
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.setVisible(true);
			}
		});
	}

	public static void hide(final String name)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				ProgressDialog dialog = dialogs.remove(name);
				if (dialog != null)
					dialog.dispose();
			}
		});
	}
}
