/*
 * Abstract base for wizard cards. Subclasses supply the title, reset, the forward check and
 * activation. They send requests to listening wizards through fireLharPanelRequestEvent, which
 * delivers each request on the Swing event thread.
 */
package za.co.tellalix.tools;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Class that needs to be extended by all panels that goes into the AutoWizardPanel
 *
 */
public abstract class LharPanel extends JPanel implements AutoWizardPanelsRequestEventListener
{
	public enum LharComponentToUpdate
	{
		Next, Cancel, Previous, Apply
	};
	/**
	 * AutoWizardPanels acts on GoToNextTab, GoToPrevTab, ExitWizard and DisableEnableComponent; it
	 * has no branch for ShowHideProgress.
	 */
	public enum LharPanelRequestEventType 
	{
		GoToNextTab, ExitWizard, DisableEnableComponent, ShowHideProgress, GoToPrevTab
	}
	private static LharLogger logger = new LharLogger(LharPanel.class);
	
	@XmlTransient
	private CopyOnWriteArrayList<LharPanelRequestEventListener> lharPanelRequestEventListeners = new CopyOnWriteArrayList<LharPanelRequestEventListener>();
	/**
	 * Set by the wizard: false when the card is left, true after activate() when it is shown.
	 */
	public boolean active; 
	public abstract String gextTitle();
	public abstract void reset();
	/**
	 * Asked by the wizard before any forward move from this card and before OK is accepted on the
	 * last card; returning false keeps the user on this card.
	 */
	public abstract boolean canGoToNextCard();
	public void setAction(Object ... data)
	{
		
	}
	/**
	 * Perform any initialization when panel is activated.
	 **/
	public abstract void activate();
	
	/**
	 * Called by the wizard's dispose after it has detached itself from this panel.
	 */
	public void dispose()
	{
		
	}
	
	/**
	 * Fires the request to listening objects.
	 */
	public void fireLharPanelRequestEvent(final LharPanelRequestEventType lharPanelRequestEventType, final Object ... data)
	{
		if(lharPanelRequestEventType == LharPanelRequestEventType.GoToNextTab)
		{
			int hh = 5;
			hh++;
		}
		synchronized(lharPanelRequestEventListeners)
		{
			if(lharPanelRequestEventListeners!=null)
			{
				Runnable r = new Runnable()
				{
					@Override
					public void run() 
					{
						Iterator<LharPanel.LharPanelRequestEventListener> iterator = lharPanelRequestEventListeners.iterator();
						while(iterator.hasNext())
						{
							// Each listener's failure is logged and the loop goes on, so one
							// failing listener does not block the rest.
							try
							{
								iterator.next().lharPanelRequestEventChangeRequest(lharPanelRequestEventType,data);
							}
							catch(Exception e)
							{
								logger.writeWarningInSingleLine(e);
							}
						}
					}
				};
				SwingUtilities.invokeLater(r);
				
			}
		}
	}
	
	public void addLharPanelRequestEventListener(LharPanelRequestEventListener listner)
	{
		synchronized(lharPanelRequestEventListeners)
		{
			if(lharPanelRequestEventListeners!=null)
			{
				lharPanelRequestEventListeners.add(listner);
			}
		}
	}
	
	public void removeLharPanelRequestEventListener(LharPanelRequestEventListener listner)
	{
		if(lharPanelRequestEventListeners!=null)
		{
			lharPanelRequestEventListeners.remove(listner);
		}
	}
	
	interface LharPanelRequestEventListener
	{
		/**
		 * Call this to fire a request.
		 */
		void lharPanelRequestEventChangeRequest(LharPanelRequestEventType lharPanelRequestEventType, Object ... data);
	}
	
}
