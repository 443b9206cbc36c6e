/*
 * Keeps a Swing Timer in a public field; its action handler does nothing.
 */
package za.co.tellalix.mlm.app.panels.networkview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

class MyActionListener implements ActionListener {
	public Timer timerProgress;
	public MyActionListener(Timer timerProgress) {
		this.timerProgress = timerProgress;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
	}

}
