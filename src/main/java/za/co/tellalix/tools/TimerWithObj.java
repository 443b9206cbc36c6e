package za.co.tellalix.tools;

import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * A Swing Timer that carries two arbitrary objects for its listener to read back.
 */
public class TimerWithObj extends Timer {
	public Object object = null;
	public Object object1 = null;
	
	public TimerWithObj(int delay, ActionListener listener) {
		super(delay, listener);
	}
}
