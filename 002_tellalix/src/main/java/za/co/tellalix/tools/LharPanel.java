/*
 * Base for Swing panels that each give a title, a check for moving on, and activate and reset
 * steps, and that send requests to their listeners. A request (go to the next tab, exit, enable or
 * disable a component, show or hide progress) is posted to the Swing event thread and passed to
 * the listeners in the order they were added.
 */
package za.co.tellalix.tools;

import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.bind.annotation.XmlTransient;

public abstract class LharPanel extends JPanel
{
	public static enum LharComponentToUpdate { Next }
	public static enum LharPanelRequestEventType { GoToNextTab,
							ExitWizard, DisableEnableComponent,
							ShowHideProgress }

	/**
	 * Marked XmlTransient so JAXB leaves the listeners out when a subclass is saved as XML. The
	 * same listener added twice is called twice.
	 */
	private @XmlTransient
	ArrayList<LharPanelRequestEventListener> lharPanelRequestEventListeners = new ArrayList<LharPanelRequestEventListener>(); 
	public boolean active;

	public abstract String gextTitle();

	public abstract boolean canGoToNextCard();

	public abstract void activate();
	public abstract void reset();
	public void dispose()
	{		
	}

	public void setAction(Object... data)
	{
		
	}

	/**
	 * Returns at once. The Runnable runs later on the event dispatch thread and walks the list as
	 * it is at that moment. The data array is copied to a final local so the inner class can
	 * capture it.
	 */
	public void fireLharPanelRequestEvent(final LharPanelRequestEventType lharPanelRequestEventType, Object... data)
	{
		if (lharPanelRequestEventListeners != null)
		{
			final Object[] data2 = data;
			Runnable r = new Runnable()
			{
				public void run()
				{
					for (LharPanelRequestEventListener listner : lharPanelRequestEventListeners)
					{
						listner.lharPanelRequestEventChangeRequest(lharPanelRequestEventType, data2);
					}
				}
			};
			SwingUtilities.invokeLater(r);
		}
	}

	public void addLharPanelRequestEventListener(LharPanelRequestEventListener listner)
	{
		if (lharPanelRequestEventListeners != null)
		{
			lharPanelRequestEventListeners.add(listner);
		}
	}

	public void removeLharPanelRequestEventListener(LharPanelRequestEventListener listner)
	{
		if (lharPanelRequestEventListeners != null)
		{
			lharPanelRequestEventListeners.remove(listner);
		}
	}
	
	interface LharPanelRequestEventListener
	{
		public void lharPanelRequestEventChangeRequest(LharPanelRequestEventType eventType, Object... data);
	}
}
