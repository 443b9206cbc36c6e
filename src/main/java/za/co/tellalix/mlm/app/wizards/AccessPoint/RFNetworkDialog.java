/*
 * Hosts an RfNetworkStatus panel in an AWT frame, with OK and Cancel buttons along its bottom. OK,
 * Cancel and the window's close box all do the same thing: they stop the status panel's refresh
 * timer and hide the frame, keeping it for reuse rather than disposing it.
 */
package za.co.tellalix.mlm.app.wizards.AccessPoint;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class RFNetworkDialog extends Frame
{

	private final JPanel contentPanel = new JPanel();
	private RfNetworkStatus rfNetworkStatus;



	/**
	 * Create the dialog.
	 */
	public RFNetworkDialog(JFrame frame)
	{
		setTitle("RF Network Status");
		setMinimumSize(new Dimension(400, 300));
		setPreferredSize(new Dimension(600, 600));
		// pack and init below replace both the size and the position given here.
		setBounds(100, 100, 992, 482);
		setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		rfNetworkStatus = new RfNetworkStatus(frame);
		contentPanel.add(rfNetworkStatus);

		pack();
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						okButtonActionPerformed(event);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);

			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						cancelButtonActionPerformed(event);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}

		this.addWindowListener(new WindowListener()
		{

			@Override
			public void windowOpened(WindowEvent e)
			{
			}

			@Override
			public void windowIconified(WindowEvent e)
			{
			}

			@Override
			public void windowDeiconified(WindowEvent e)
			{
			}

			@Override
			public void windowDeactivated(WindowEvent e)
			{
			}

			@Override
			public void windowClosing(WindowEvent e)
			{
				// Closing only hides the frame; stopping the timer first keeps the hidden status
				// panel from polling.
				rfNetworkStatus.timerToRefreshWallStatsStatus.stop();
				RFNetworkDialog.this.setVisible(false);
			}

			@Override
			public void windowClosed(WindowEvent e)
			{
			}

			@Override
			public void windowActivated(WindowEvent e)
			{
			}
		});
		// Runs after the first pack and before the second, which resizes the frame to include the
		// button row. frame must not be null, because its icon images are copied.
		init(frame);
		pack();
	}



	private void init(JFrame frame)
	{
		setLocationRelativeTo(frame);
		setIconImages(frame.getIconImages());
	}




	/**
	 * OK and Cancel behave the same way; neither applies nor discards anything in the status
	 * panel.
	 */
	protected void okButtonActionPerformed(ActionEvent event)
	{
		rfNetworkStatus.timerToRefreshWallStatsStatus.stop();
		setVisible(false);
	}



	protected void cancelButtonActionPerformed(ActionEvent event)
	{
		rfNetworkStatus.timerToRefreshWallStatsStatus.stop();
		setVisible(false);
	}

}
