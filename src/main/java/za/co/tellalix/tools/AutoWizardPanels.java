/*
 * Runs a modal dialog that steps through LharPanel cards held in a CardLayout, with a row of
 * progress buttons under the cards and Restore To Default, Previous, Next, OK and Cancel buttons
 * below them. initialize sets the title and passes the panels to setPanels, which registers each
 * panel and the dialog as listeners of each other, adds a title header and a progress button per
 * panel, and then shows card 0. All navigation goes through showIndex: it asks the current card's
 * canGoToNextCard before any forward move, activates the new card and resets the button states.
 * Asking for the index one past the last card finishes the wizard. Panels drive the dialog through
 * request events, and dialogResult tells the caller how the wizard ended.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * class that implements a Wizard with next and previous button.
 * You only need to build the panels you want for the wizard.
 * You need to implement all the panels by deriving from LharPanel
 *
 */
public class AutoWizardPanels extends JDialog implements LharPanel.LharPanelRequestEventListener 
{
	/**
	 * The only value sent to the panels; thisWindowClosing fires it when the window's close
	 * control is used.
	 */
	public enum AutoWizardPanelsRequestEventType {Closing, }
	private LharLogger logger = new LharLogger(AutoWizardPanels.class);
	
	private ArrayList<AutoWizardPanelsRequestEventListener> autoWizardPanelsRequestEventListeners;
	private JPanel panelBottom;
	private JButton btnPrevious;
	protected JButton btnNext;
	private JButton btnOk;
	private JButton btnCancel;
	private JPanel panelCards;
	private JPanel panelWithBackAndNext;
	private JPanel panelWithOKDoneCancel;
	private CardLayout cardLayout;
	protected JFrame parent;
	/**
	 * Starts as CANCEL_OPTION and becomes OK_OPTION only through OK on the last card or through
	 * doFinish; dispose sets it back to CANCEL_OPTION, so callers must read it before disposing.
	 */
	public int dialogResult = JOptionPane.CANCEL_OPTION;
	private JButton btnRestoreToDefault;
	/**
	 * The array given to setPanels, null entries included; dispose walks it to detach and dispose
	 * each panel.
	 */
	protected JPanel[] cardPanels;
	private JPanel southPanel;
	private JPanel panelProgress;
	private String strApplyButtonText = "Apply";
	private boolean alignHeaderCenter;
	private boolean showOkButton;
	private JComponent bottomLeftComponentToAdd = null;
	private Timer timerDelayedDispose = null;
	public String dialogMsg;
	/**
	 * Set by the OK path and by the no-argument cancel, but not when the dialog is disposed
	 * through the window's close control.
	 */
	protected boolean cancelOrOkButtonClicked;
	/**
	 * Text from the last ExitWizard request; the timer's cancel() shows it before disposing.
	 */
	private String cancelMessage = null;
	/**
	 * Builds the layout through the three-argument constructor, then sizes the dialog to the
	 * screen width and 35 pixels less than the screen height, e.g. 1920x1045 on a 1920x1080
	 * screen. The bottom-left component has already been placed by the delegated constructor; the
	 * other stored options are read later by setPanels and showIndex.
	 */
	public AutoWizardPanels(JFrame parent, boolean isResetToDefaultVisible, String applyButtonText, boolean alignHeaderCenter, boolean showOkButton, JComponent bottomLeftComponentToAdd) {
		this(parent, bottomLeftComponentToAdd, isResetToDefaultVisible);
		this.parent = parent;
		this.strApplyButtonText = applyButtonText;
		this.alignHeaderCenter = alignHeaderCenter;
		this.showOkButton = showOkButton;
		this.bottomLeftComponentToAdd = bottomLeftComponentToAdd;
		
		Toolkit tk = Toolkit.getDefaultToolkit();  
		int xSize = ((int) tk.getScreenSize().getWidth());  
		int ySize = ((int)tk.getScreenSize().getHeight());
		this.setSize(xSize,ySize-35);
		this.setPreferredSize(new Dimension(xSize,ySize-35));
		// Replaces the timer that the delegated constructor made; it behaves the same way.
		timerDelayedDispose = new Timer(1000, new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				timerDelayedDispose.stop();
				cancel();
			}
		});
	}
	/**
	 * A null Boolean skips the setVisible call on Restore To Default, so that button keeps its
	 * default visibility.
	 */
	public AutoWizardPanels(JFrame parent) {
		this(parent, null, (Boolean)null);
	}
	public AutoWizardPanels(JFrame parent, Component bottomLeftComponentToAdd, Boolean isResetToDefaultVisible) {
		this(parent, bottomLeftComponentToAdd, isResetToDefaultVisible, JFrame.DISPOSE_ON_CLOSE);
	}
	/**
	 * Creates a modal dialog whose south area holds, from top to bottom, the optional bottom-left
	 * component, the progress buttons, and then the navigation buttons (centre) and the OK/Cancel
	 * buttons (east).
	 */
	public AutoWizardPanels(JFrame parent, Component bottomLeftComponentToAdd, Boolean isResetToDefaultVisible, int defaultCloseOperation) 
	{
		super(parent,true);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}
		});
		this.autoWizardPanelsRequestEventListeners = new ArrayList<AutoWizardPanelsRequestEventListener>();
		setMinimumSize(new Dimension(400, 300));
		
		panelCards = new JPanel();
		getContentPane().add(panelCards, BorderLayout.CENTER);
		cardLayout = new CardLayout(0, 0);
		panelCards.setLayout(cardLayout);
		
		southPanel = new JPanel();
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		southPanel.setLayout(new BorderLayout(0, 0));
		
		panelProgress = new JPanel();
		southPanel.add(panelProgress, BorderLayout.CENTER);
		addBottomLeftComponent(bottomLeftComponentToAdd);
		
		panelBottom = new JPanel();
		southPanel.add(panelBottom, BorderLayout.SOUTH);
		panelBottom.setLayout(new BorderLayout(0, 0));
		
		panelWithBackAndNext = new JPanel();
		panelBottom.add(panelWithBackAndNext, BorderLayout.CENTER);
		
		btnPrevious = new JButton("Previous");
		btnPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnPreviousActionPerformed(e);
			}
		});
		
		btnRestoreToDefault = new JButton("Restore To Default");
		btnRestoreToDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnRestoreCurCardPanelActionPerformed(e);
			}
		});
		panelWithBackAndNext.add(btnRestoreToDefault);
		panelWithBackAndNext.add(btnPrevious);
		
		btnNext = new JButton("NEXT");
		btnNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnNextActionPerformed(e);
			}
		});
		panelWithBackAndNext.add(btnNext);
		
		panelWithOKDoneCancel = new JPanel();
		panelBottom.add(panelWithOKDoneCancel, BorderLayout.EAST);
		
		btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnOkActionPerformed(e);
			}
		});
		panelWithOKDoneCancel.add(btnOk);
		
		btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancelActionPerformed(e);
			}
		});
		panelWithOKDoneCancel.add(btnCancel);
		
		// A null Boolean leaves the button as it is; a non-null value sets its visibility.
		if(isResetToDefaultVisible!=null)
			btnRestoreToDefault.setVisible(isResetToDefaultVisible);
		this.init(parent);

		this.setDefaultCloseOperation(defaultCloseOperation);
		// This repeating Swing timer stops itself on its first tick, so each start gives a single
		// cancel() about one second later on the event thread.
		timerDelayedDispose = new Timer(1000, new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				timerDelayedDispose.stop();
				cancel();
			}
		});

	}


	/**
	 * Inserts the component at child position 1 with the NORTH constraint of southPanel, so it
	 * sits above the progress row. Null is ignored. validate and repaint make the change show on a
	 * dialog that is already visible.
	 */
	public void addBottomLeftComponent(Component bottomLeftComponentToAdd2) 
	{
		if(bottomLeftComponentToAdd2!=null)
		{
			southPanel.add(bottomLeftComponentToAdd2, BorderLayout.NORTH,1);
			this.validate();
			this.repaint();
		}
	}


	private void init(JFrame parent) {
		this.parent = parent;
	}

	/**
	 * Needs at least one non-null panel, because the final showIndex(0,0) reads card 0.
	 */
	private void setPanels(LharPanel[] panels) 
	{
		cardPanels = panels;
		
		panelCards.removeAll();
		panelProgress.removeAll();
		int index=0;
		int curIndex = 0;
		for(JPanel jp : panels)
		{
			// Null entries get no card and no progress button, but they stay in cardPanels.
			if(jp==null)
				continue;
			
			// Each panel listens to the wizard's Closing event, and the wizard listens to each
			// panel's requests.
			autoWizardPanelsRequestEventListeners.add((AutoWizardPanelsRequestEventListener)jp);
			LharPanel lharPanel = (LharPanel)jp;
			lharPanel.addLharPanelRequestEventListener(this);
			JLabel lblCurCardTitle = new JLabel(lharPanel.gextTitle());
			lblCurCardTitle.setFont(lblCurCardTitle.getFont().deriveFont(20f));
			JPanel panelHeader = new JPanel();
	        FlowLayout fl = (FlowLayout) panelHeader.getLayout();
	        if(alignHeaderCenter)
	        	fl.setAlignment(FlowLayout.CENTER);
	        else
	        	fl.setAlignment(FlowLayout.LEFT);
			panelHeader.add(lblCurCardTitle);
			jp.add(panelHeader,BorderLayout.NORTH);
			// index counts only the non-null panels, so card name "k" always matches the k-th
			// child of panelCards; showIndex shows cards by name but reads them by position.
			String name = ""+index;
			this.panelCards.add(jp,name);
			
			JButtonWithIndex btnCurProgress = new JButtonWithIndex();
			index++;
			btnCurProgress.index = curIndex++;
			btnCurProgress.setPreferredSize(new Dimension(20,10));
			panelProgress.add(btnCurProgress);

		    // Jumps straight to that card, so a forward jump checks only the current card's
		    // canGoToNextCard.
		    btnCurProgress.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) 
	        {
	        	showIndex(btnCurProgress.index, getCurCardIndex());
	        }      
	      });
		}
		int cardCount = panelCards.getComponents().length;
		if(cardCount>1)
		{
			this.cardLayout.show(this.panelCards, this.panelCards.getComponent(1).getName());
		}
		this.pack();
		// Equal indices skip the forward check, so card 0 is activated and the first-card button
		// states are set.
		showIndex(0,0);
		
	}

	/**
	 * Must run before the dialog is shown, since the cards and buttons are only set up here.
	 */
	public void initialize(String title, LharPanel... panels)
	{
		this.setTitle(title);
		setPanels(panels);
		this.setLocationRelativeTo(parent);
	}

	public static void main(String[] args) 
	{

	}

	
	protected void btnOkActionPerformed(ActionEvent e) {
		int tempInt = 5;
		// On the last card, OK accepts only if that card's canGoToNextCard agrees. It hides the
		// dialog without disposing it, so a blocked setVisible(true) in the caller returns while
		// dialogResult is still OK_OPTION.
		if(getCurCardIndex()==getCardCount()-1)
		{
			LharPanel curCardPanel = getCurCardPanel();
			if(curCardPanel.canGoToNextCard())
			{
				dialogResult = JOptionPane.OK_OPTION;
				cancelOrOkButtonClicked = true;
				this.setVisible(false);
			}
		}
		else
		{
			// On any other card, OK jumps to the last card. Only the current card's check runs,
			// and the cards in between are never activated.
			showIndex(getCardCount()-1,getCurCardIndex());
		}
	}

	/**
	 * Used by the Cancel button and the ExitWizard timer; it shows the stored ExitWizard message,
	 * if there is one.
	 */
	protected void cancel() {
		this.cancelOrOkButtonClicked = true;
		cancel(this.cancelMessage, true);
	}
	/**
	 * A null msg, or showDialog false, closes the dialog without a warning box.
	 */
	protected void cancel(String msg, boolean showDialog) {
		dialogResult = JOptionPane.CANCEL_OPTION;
		this.dialogMsg = msg;
		if(showDialog && msg!=null)
		{
			JOptionPane.showMessageDialog(this,msg,"Wizard Closing",JOptionPane.WARNING_MESSAGE);
		}
		dispose();
	}

	protected void btnCancelActionPerformed(ActionEvent e) {
		cancel();
	}
	
	/**
	 * Accepts newIndex from 0 to cardCount inclusive, where cardCount means finish. prevIndex must
	 * be a valid card position, because getComponent is called on it.
	 */
	private void showIndex(int newIndex, int prevIndex) 
	{
		int cardCount = getCardCount();
		if(newIndex >=0 && newIndex<= cardCount)
		{
			Component prevCard = this.panelCards.getComponent(prevIndex);
			Component newCardToShow = null;
			// For the finish index there is no card, so newCardToShow stays null.
			if(panelCards.getComponentCount()>newIndex)
				newCardToShow = this.panelCards.getComponent(newIndex);
			
			String name = ""+newIndex;
			logger.writeInfo(name);
			final Component finalNewCardToShow = newCardToShow;
			boolean canMoveToNextPage = true;
			if(prevCard instanceof LharPanel)
			{
				if(prevIndex!=newIndex)
				{
					LharPanel lharPanel = (LharPanel)prevCard;
					logger.writeInfo("previous panel:"+lharPanel.gextTitle());
					// Only forward moves are checked; going back never asks canGoToNextCard.
					if(newIndex>=prevIndex)
					{
						if(lharPanel.canGoToNextCard()==false)
						{
							canMoveToNextPage = false;
						}
							
					}
				}
			}

			if(canMoveToNextPage==true)
			{
				LharPanel prevLharCard = (LharPanel)prevCard;
				prevLharCard.active = false;
					
				// For the finish index no card has that name, so CardLayout keeps the current card
				// visible.
				this.cardLayout.show(this.panelCards, name);
				if(finalNewCardToShow!=null)
				{
					LharPanel newCardPanel = (LharPanel)finalNewCardToShow;
					newCardPanel.activate();
					newCardPanel.active = true; 
				}
			}
			else
			{
				// A refused move returns here, leaving the highlight and button states unchanged.
				return;
			}
			highLightCardPanelAtIndex(newIndex);

		}
		// The blocks below run in order, and a later block overrides an earlier one. With a single
		// card at index 0, Previous is disabled and Next is enabled, then the last-card block
		// disables Next and sets the OK text to the apply text.
		if(showOkButton==false)
		{
			this.btnOk.setVisible(false);
		}
		if(newIndex==0)
		{
			this.btnPrevious.setEnabled(false);
			this.btnNext.setText("Next");
			this.btnOk.setText("OK");
			this.btnNext.setEnabled(true);
		}
		if(newIndex>0 && newIndex<cardCount)
		{
			this.btnPrevious.setEnabled(true);
			this.btnNext.setText("Next");
			this.btnOk.setText("OK");
			this.btnNext.setEnabled(true);
		}
		if(newIndex == cardCount-1)
		{
			if(showOkButton==false)
			{
				this.btnOk.setVisible(true);
			}
			btnOk.setText(strApplyButtonText);
			this.btnNext.setEnabled(false);
		}
		// Example with three cards: Next on card 2 is disabled, but a GoToNextTab request calls
		// showIndex(3,2). Card 2's check runs, no progress button is highlighted, and doFinish
		// ends the wizard.
		if(newIndex==cardCount)
		{
			doFinish();
		}
		
	}
	/**
	 * Marks the progress button at newIndex in black. The others get the background of a fresh
	 * JButton, and the finish index matches none of them.
	 */
	private void highLightCardPanelAtIndex(int newIndex) 
	{
		Component[] components = this.panelProgress.getComponents();
		for(int i=0;i<components.length; i++)
		{
			JButton curButton = (JButton)components[i];
			if(newIndex==i)
			{
				curButton.setBackground(Color.black);
				curButton.setForeground(Color.black);
			}
			else
			{
				curButton.setBackground(new JButton().getBackground());
			}
		}
	}
	/**
	 * Hides the dialog instead of disposing it, so the panels and dialogResult stay available to
	 * the caller.
	 */
	private void doFinish() 
	{
		dialogResult = JOptionPane.OK_OPTION;
		this.setVisible(false);
		
	}
	/**
	 * Serves the Next button and GoToNextTab requests. From the last card it reaches the finish
	 * index.
	 */
	private void goToNextPage() 
	{
		int curIndex = getCurCardIndex();
		int newIndex = curIndex+1;
		showIndex(newIndex,curIndex);		
	}
	private void goToPrevPage() 
	{
		int curIndex = getCurCardIndex();
		int newIndex = curIndex-1;
		if(newIndex>=0)
			showIndex(newIndex,curIndex);
	}
	protected void btnNextActionPerformed(ActionEvent e) {
		goToNextPage();
	}
	/**
	 * Unlike goToPrevPage, this has no guard; on card 0 it passes -1, which fails the range check
	 * in showIndex, so no card switch happens.
	 */
	protected void btnPreviousActionPerformed(ActionEvent e) 
	{
		int curIndex = getCurCardIndex();
		int newIndex = curIndex-1;
		showIndex(newIndex,curIndex);
	}
	/**
	 * CardLayout keeps only the shown card visible, so the first visible child is the current
	 * card. The method returns -1 when there are no cards.
	 */
	private int getCurCardIndex() 
	{
		Component[] components = this.panelCards.getComponents();
		for(int i=0;i<components.length; i++)
		{
			Component curC = components[i];
			if(curC.isVisible())
			{
				return i;
			}
		}
		return -1;
	}
	/**
	 * Needs a shown card; with an index of -1, getComponent fails.
	 */
	private LharPanel getCurCardPanel() 
	{
		return (LharPanel)this.panelCards.getComponent(getCurCardIndex());
	}

	private int getCardCount() 
	{
		Component[] components = this.panelCards.getComponents();
		if(components!=null)
			return components.length;
		return 0;
	}


	/**
	 * Setting the minimum, current and preferred size to the same value also stops the user from
	 * shrinking the dialog below it.
	 */
	public void sextSize(int width, int height) {
		Dimension dimension = new Dimension(width, height);
		setMinimumSize(dimension);
		setSize(dimension);
		setPreferredSize(dimension);
	}


	/**
	 * Equal indices skip the forward check but still call activate() again, so the reset card gets
	 * its activation logic rerun.
	 */
	protected void btnRestoreCurCardPanelActionPerformed(ActionEvent e) 
	{
		int curCardIndex = this.getCurCardIndex();
		LharPanel curPanel = getCurCardPanel();
		curPanel.reset();
		showIndex(curCardIndex,curCardIndex);
	}
	

	/**
	 * Resets dialogResult to CANCEL_OPTION in every case, which includes close-control disposal
	 * through DISPOSE_ON_CLOSE. It then detaches from and disposes each non-null panel before the
	 * window is released.
	 */
	@Override
	public void dispose() 
	{
		dialogResult = JOptionPane.CANCEL_OPTION;

		if(cardPanels!=null)
		{

			for(int i=0; i< cardPanels.length; i++)
			{
				LharPanel curP = (LharPanel)cardPanels[i];
				if(curP!=null)
				{
					curP.removeLharPanelRequestEventListener(this);
					curP.dispose();
				}
			}
		}

		super.dispose();
	}
	/**
	 * Two invokeLater hops (here and inside the fire method) mean the panels hear of Closing only
	 * after later queued events.
	 */
	protected void thisWindowClosing(WindowEvent e) 
	{
		
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() 
			{
				fireAutoWizardPanelsRequestEvent(AutoWizardPanelsRequestEventType.Closing, null);
				
			}
		});
		
	}
	
	
	/**
	 * Runs on the event thread, posted by LharPanel's fire method. A ShowHideProgress request, or
	 * a DisableEnableComponent request for Next, falls through with no effect.
	 */
	@Override
	public void lharPanelRequestEventChangeRequest(LharPanel.LharPanelRequestEventType lharPanelRequestEventType, Object ... data) 
	{
		try
		{
			if(lharPanelRequestEventType == LharPanel.LharPanelRequestEventType.GoToNextTab)
				goToNextPage();
			else  if(lharPanelRequestEventType == LharPanel.LharPanelRequestEventType.GoToPrevTab)
				goToPrevPage();
			else  if(lharPanelRequestEventType == LharPanel.LharPanelRequestEventType.ExitWizard)
			{
				// The message is data[0] as text. Null or empty data gives no message.
				this.cancelMessage = (data!=null && data.length>0)?""+data[0]:null;
				// The dispose is delayed by the one-second timer rather than done inside this
				// handler.
				timerDelayedDispose.start();
			}
			else  if(lharPanelRequestEventType == LharPanel.LharPanelRequestEventType.DisableEnableComponent)
			{
				// data[0] must be a LharComponentToUpdate and any data[1] must be a Boolean; a
				// missing data[1] means disable. Wrong types end in the catch and its error box.
				LharPanel.LharComponentToUpdate compToUpdate = (LharPanel.LharComponentToUpdate)data[0];
				boolean enableAndNotDisable = false;
				if(data.length>1)
					enableAndNotDisable = (Boolean)data[1]; 
					
				if(compToUpdate == LharPanel.LharComponentToUpdate.Cancel)
					this.btnCancel.setEnabled(enableAndNotDisable);
				else if(compToUpdate == LharPanel.LharComponentToUpdate.Previous)
					this.btnPrevious.setEnabled(enableAndNotDisable);
				else if(compToUpdate == LharPanel.LharComponentToUpdate.Apply)
					this.btnOk.setEnabled(enableAndNotDisable);
			}
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(parent, "Error in AutoWizardPanels");
			e.printStackTrace();
		}
	}
	
	/**
	 * Fires the request to listening objects.
	 */
	public void fireAutoWizardPanelsRequestEvent(final AutoWizardPanelsRequestEventType autoWizardPanelsRequestEventType, final Object ... data)
	{
		// The listeners are called later on the event thread, directly from the list. Unlike
		// LharPanel, there is no try around each call, so an exception stops the remaining
		// listeners.
		synchronized(autoWizardPanelsRequestEventListeners)
		{
			if(autoWizardPanelsRequestEventListeners!=null)
			{
				Runnable r = new Runnable()
				{
					@Override
					public void run() 
					{
						Iterator<AutoWizardPanelsRequestEventListener> iterator = autoWizardPanelsRequestEventListeners.iterator();
						while(iterator.hasNext())
						{
							iterator.next().autoWizardPanelsRequestEventChangeRequest(autoWizardPanelsRequestEventType,data);
						}
					}
				};
				SwingUtilities.invokeLater(r);
				
			}
		}
	}

}
