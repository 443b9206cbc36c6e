/*
 * Hosts a sequence of LharPanel cards in a modal dialog, with Previous, Next, OK and Cancel
 * buttons and a row of small progress buttons, one per card. A caller constructs the dialog, calls
 * initialize with a title and the panels, then shows it. setPanels registers the dialog as each
 * panel's request listener, and showIndex makes every move, asking the outgoing panel's
 * canGoToNextCard before any forward step. Going one past the last card, or an accepted OK on the
 * last card, hides the dialog with dialogResult set to OK_OPTION, while cancel and dispose record
 * CANCEL_OPTION and release every panel.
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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

public class AutoWizardPanels extends JDialog implements LharPanel.LharPanelRequestEventListener
{
    //================================================
    // For Debugging
    //================================================
    private LharLogger logger = new LharLogger(AutoWizardPanels.class);

    private JPanel panelBottom;
    private JButton btnPrevious;
    protected JButton btnNext;
    private JButton btnOk;
    private JButton btnCancel;
    private JPanel panelCards;
    private JPanel panelWithBackAndNext, panelWithOKDoneCancel;
    private CardLayout cardLayout;
    protected JFrame parent;
    /**
     * Starts as CANCEL_OPTION and becomes OK_OPTION only through an accepted OK on the last card
     * or through doFinish. dispose resets it to CANCEL_OPTION, so read it after the modal
     * setVisible(true) returns and before disposing the dialog.
     */
    public  int dialogResult = JOptionPane.CANCEL_OPTION;
    private JButton btnRestoreToDefault;
    /**
     * Holds the array passed to initialize so dispose can unregister and dispose each panel; while
     * it is null, dispose skips that step.
     */
    protected JPanel[] cardPanels;
    private JPanel southPanel;
    private JPanel panelProgress;
    private String strApplyButtonText = "Apply";// default name
    private boolean alignHeaderCenter;
    private boolean showOkButton;
    private JComponent bottomLeftComponentToAdd = null;
    private Timer timerDelayedDispose = null;
    
    /**
     * Message passed to cancel(String, boolean); the no-argument cancel leaves it null.
     */
    public String dialogMsg;
    /**
     * Set to true by an accepted OK on the last card and by cancel(), which includes the delayed
     * ExitWizard path. Closing the window, or finishing by moving past the last card, leaves it
     * unchanged.
     */
    protected boolean cancelOrOkButtonClicked;

    //=====================================================================================
    //=====================================================================================
    public AutoWizardPanels(JFrame parent,boolean isResetToDefaultVisible,String applyButtonText,boolean alignHeaderCenter,boolean showOkButton,JComponent bottomLeftComponentToAdd)
    {
        // Delegating first builds the whole component tree, so btnRestoreToDefault already exists
        // here and the bottom-left component is already added. The flags assigned below only take
        // effect when initialize later builds the headers and button states.
        this(parent, bottomLeftComponentToAdd);
        this.parent = parent;
        strApplyButtonText = applyButtonText;
        
        btnRestoreToDefault.setVisible(isResetToDefaultVisible);
        this.alignHeaderCenter = alignHeaderCenter;
        // When false, showIndex hides OK on every card except the last; the shorter constructors
        // leave it false.
        this.showOkButton      = showOkButton;
        this.bottomLeftComponentToAdd = bottomLeftComponentToAdd;
        
        Toolkit tk = Toolkit.getDefaultToolkit();
        int xSize = ((int) tk.getScreenSize().getWidth());
        int ySize = ((int) tk.getScreenSize().getHeight());
        // Sizes the dialog to the full screen width and 35 pixels less than the screen height,
        // e.g. 1920 by 1045 on a 1920 by 1080 screen.
        setSize(xSize, ySize - 35);
        setPreferredSize(new Dimension(xSize, ySize - 35));    
        
      //================================================
      // Create Delayed Dispose Timer
      //================================================
        timerDelayedDispose = new Timer(1000, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                timerDelayedDispose.stop();
                cancel();
            }
        });

    }
    
    public AutoWizardPanels(JFrame parent)
    {
      this(parent,null);  
    }
    
    
    
    
    public AutoWizardPanels(JFrame parent,Component bottomLeftComponentToAdd)
    {
        // Modal, so setVisible(true) blocks the caller until OK, finish or cancel hides or
        // disposes the dialog.
        super(parent, true/*modal*/);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(final WindowEvent e)
            {
                thisWindowClosing(e);
            }
        });
        setMinimumSize(new Dimension(700, 600));
        
        panelCards = new JPanel();
        getContentPane().add(panelCards, BorderLayout.CENTER);
        cardLayout = new CardLayout(0, 0);
        panelCards.setLayout(cardLayout);
        
        southPanel = new JPanel();
        getContentPane().add(southPanel, BorderLayout.SOUTH);
        southPanel.setLayout(new BorderLayout(0, 0));
        
        panelProgress = new JPanel();
        southPanel.add(panelProgress, BorderLayout.CENTER);
        // A non-null bottom-left component goes into the NORTH slot of southPanel, above the
        // progress row.
        addBottomLeftComponent(bottomLeftComponentToAdd);
        
        panelBottom = new JPanel();
        southPanel.add(panelBottom, BorderLayout.SOUTH);
        panelBottom.setLayout(new BorderLayout(0, 0));
        
        panelWithBackAndNext = new JPanel();
        panelBottom.add(panelWithBackAndNext, BorderLayout.CENTER);
        
        btnPrevious = new JButton("Previous");
        btnPrevious.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                btnPreviousActionPerformed(e);
            }
        });

        btnRestoreToDefault = new JButton("Restore To Default");
        btnRestoreToDefault.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                btnRestoreCurCardPanelActionPerformed(e);
            }
        });
        panelWithBackAndNext.add(btnRestoreToDefault);
        panelWithBackAndNext.add(btnPrevious);

        btnNext = new JButton("NEXT");
        btnNext.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                btnNextActionPerformed(e);
            }
        });
        panelWithBackAndNext.add(btnNext);
        
        panelWithOKDoneCancel = new JPanel();
        panelBottom.add(panelWithOKDoneCancel, BorderLayout.EAST);
        
        btnOk = new JButton("OK");
        btnOk.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                btnOkActionPerformed(e);
            }
        });
        panelWithOKDoneCancel.add(btnOk);

        btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                btnCancelActionPerformed(e);
            }
        });
        panelWithOKDoneCancel.add(btnCancel);
        // One-shot 1000 ms timer: the handler stops it before calling cancel(), so an ExitWizard
        // request closes the dialog a second later on the event thread rather than inside the
        // panel's callback.
        timerDelayedDispose = new Timer(1000, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                timerDelayedDispose.stop();
                cancel();
            }
        });
        init(parent);
        
        // Closing the window disposes the dialog, and dispose records CANCEL_OPTION and releases
        // the panels.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
    }
    
    public void addBottomLeftComponent(Component component)
    {    
        // Null is ignored. validate and repaint make a component added after the dialog is shown
        // appear at once.
        if(component!=null)
        {
            southPanel.add(component, BorderLayout.NORTH,1);
            validate();
            repaint();
        }
    }
    
    private void init(JFrame parent)
    {
        this.parent = parent;
    }
    
    /**
     * Clears the card area and the progress row, then gives each card a title header, added with
     * the BorderLayout.NORTH constraint, a card name equal to its index, and a progress button at
     * the same position.
     */
    private void setPanels(final LharPanel[] panels)
    {
        this.cardPanels = panels;
        panelCards.removeAll();
        panelProgress.removeAll();
        int curIndex = 0;

        for (JPanel jp : panels)
        {
            LharPanel lharPanel = (LharPanel) jp;// cast to our panel
            lharPanel.addLharPanelRequestEventListener(this);
            
            JLabel lblCurCardTitle = new JLabel(lharPanel.gextTitle());
            lblCurCardTitle.setFont(lblCurCardTitle.getFont().deriveFont(20f));
            JPanel panelHeader = new JPanel();
            FlowLayout fl = ((FlowLayout) panelHeader.getLayout());
            if(alignHeaderCenter)
              fl.setAlignment(FlowLayout.CENTER);
            else
              fl.setAlignment(FlowLayout.LEFT);  
            panelHeader.add(lblCurCardTitle);
            jp.add(panelHeader, BorderLayout.NORTH);
            // The card name is the index as text, e.g. "2" for the third card; showIndex shows
            // cards by this same name.
            String name = "" + curIndex;
            panelCards.add(jp, name);
            
            curIndex++;
            
            // One 20 by 10 progress button per card, in card order, so highLightCardPanelAtIndex
            // can match button i to card i.
            JButton btnCurProgress = new JButton();            
            btnCurProgress.setPreferredSize(new Dimension(20, 10));            
            panelProgress.add(btnCurProgress);
        }
        
        final int cardCount = panelCards.getComponents().length;
        if (cardCount > 1)
            cardLayout.show(panelCards, panelCards.getComponent(1).getName());

        pack();
        
        // Shows card 0 with prevIndex equal to newIndex, so no canGoToNextCard check runs, and
        // sets the first-card button states. With an empty panel array, getComponent(0) in
        // showIndex throws because there is no card.
        showIndex(0, 0);
    }

    /**
     * Initialize this with the specified title and user defined panels
     * <p/>
     * @param title the dialog title
     * @param panels the user define panels
     */
    public void initialize(String title, LharPanel... panels)
    {
        setTitle(title);
        setPanels(panels);
        setLocationRelativeTo(parent);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
    }

    /**
     * On the last card, OK accepts only if that card's canGoToNextCard agrees. On any other card
     * it jumps straight to the last card and checks only the current card; e.g. with four cards at
     * index 1 it calls showIndex(3, 1).
     */
    protected void btnOkActionPerformed(ActionEvent e)
    {
        if (getCurCardIndex() == getCardCount() - 1)
        {
            LharPanel curCardPanel = getCurCardPanel();
            if(curCardPanel.canGoToNextCard())
            {
              dialogResult = JOptionPane.OK_OPTION;
              cancelOrOkButtonClicked = true;
              // Hiding rather than disposing keeps dialogResult at OK_OPTION and releases the
              // blocked modal setVisible call.
              setVisible(false);
            }
        }
        else
        {
            showIndex(getCardCount() - 1, getCurCardIndex());
        }
    }

    protected void cancel()
    {
        cancelOrOkButtonClicked = true;
        cancel(null,false);
    }
    
    /**
     * Records CANCEL_OPTION and the message, and optionally shows the message in a warning box
     * that blocks until acknowledged, then disposes the dialog.
     */
    protected void cancel(String msg,boolean showDialog)
    {
        dialogResult = JOptionPane.CANCEL_OPTION;
        dialogMsg = msg;
        if (showDialog)
        {
            JOptionPane.showMessageDialog(AutoWizardPanels.this, msg, "Wizard Closing", JOptionPane.WARNING_MESSAGE);
        }
        dispose();
    }
    

    
    protected void btnCancelActionPerformed(ActionEvent e)
    {
         cancel();
    }

    /**
     * Makes every card change. newIndex may run from 0 to cardCount, where cardCount means one
     * past the last card and finishes the wizard; prevIndex must be a valid card index. A refused
     * forward move returns before anything changes. Otherwise the old card is deactivated, the new
     * one is shown and activated, and the progress row and button states are updated.
     */
    private void showIndex(final int newIndex, final int prevIndex)
    {
        final int cardCount = getCardCount();
        if (newIndex >= 0 && newIndex <= cardCount)
        {
            final Component prevCard = panelCards.getComponent(prevIndex);
            Component newCardToShow = null;
            // Only a real card is fetched; newIndex == cardCount leaves it null.
            if (panelCards.getComponentCount() > newIndex)
              newCardToShow = panelCards.getComponent(newIndex);

            String name = "" + newIndex;
            logger.writeInfo(name);

            boolean canMoveToNextPage = true;
            if (prevCard instanceof LharPanel && prevIndex != newIndex)
            {
                LharPanel lharPanel = (LharPanel) prevCard;
                logger.writeInfo("previous panel:" + lharPanel.gextTitle());
                // Only strictly forward moves consult the outgoing card; moving back, or
                // redisplaying the same index, is never blocked.
                if (newIndex >= prevIndex && lharPanel.canGoToNextCard() == false)
                  canMoveToNextPage = false;
            }

            if (canMoveToNextPage == false)
              return;
            
            // Every card is assumed to be an LharPanel here, whatever the instanceof test above
            // found.
            LharPanel prevLharCard = (LharPanel) prevCard;
            prevLharCard.active = false;
            // For newIndex == cardCount no card has that name, and CardLayout.show then leaves the
            // current card displayed.
            cardLayout.show(panelCards, name);
            if(newCardToShow!=null)
            {
              LharPanel newCardPanel = (LharPanel) newCardToShow;
              newCardPanel.activate();
              newCardPanel.active = true;
            }//endif  
            highLightCardPanelAtIndex(newIndex);

        }

        // Button states follow the index. With three cards, index 0 disables Previous, index 1
        // enables Previous and Next, and index 2 disables Next and labels OK with
        // strApplyButtonText. With a single card, index 0 is also the last, so both Previous and
        // Next end up disabled.
        if(showOkButton == false)
          btnOk.setVisible(false);
        
        if (newIndex == 0)
        {
            btnPrevious.setEnabled(false);
            btnNext.setText("Next");
            btnOk.setText("OK");
            btnNext.setEnabled(true);
        }
        
        if (newIndex > 0 && newIndex < cardCount)
        {
            btnPrevious.setEnabled(true);
            btnNext.setText("Next");
            btnOk.setText("OK");
            btnNext.setEnabled(true);
        }
        
        if (newIndex == cardCount - 1)
        {
          // The OK button hidden above for showOkButton == false is shown again only here, on the
          // last card.
          if(showOkButton == false)
            btnOk.setVisible(true);
          
          btnOk.setText(strApplyButtonText);
          btnNext.setEnabled(false);
        }

        // Moving one past the last card finishes with OK_OPTION.
        if (newIndex == cardCount)
        {
          doFinish();  
        }
    }
    
    
    /**
     * Gives the progress button at newIndex a black background and resets the others to the
     * default background of a fresh JButton.
     */
    private void highLightCardPanelAtIndex(int newIndex)
    {
        final Component[] components = panelProgress.getComponents();
        
        for(int i=0;i<components.length;i++)
        {
            JButton curButton = (JButton)components[i];
            
            if(newIndex == i)
            {
              curButton.setBackground(Color.black);
              curButton.setForeground(Color.black);
            }
            else
              curButton.setBackground(new JButton().getBackground());  
            
        }
        
    }

    private void doFinish()
    {
        // Reached only through showIndex, when a move goes one past the last card.
        dialogResult = JOptionPane.OK_OPTION;
        setVisible(false);
    }

    /**
     * Used by Next and by a panel's GoToNextTab request, so both are subject to the current card's
     * canGoToNextCard.
     */
    private void goToNextPage()
    {
        int curIndex = getCurCardIndex();
        int newIndex = curIndex + 1;
        showIndex(newIndex, curIndex);
    }
    
    protected void btnNextActionPerformed(ActionEvent e)
    {
        goToNextPage();
    }
    
    protected void btnPreviousActionPerformed(ActionEvent e)
    {
        int curIndex = getCurCardIndex();
        int newIndex = curIndex - 1;
        showIndex(newIndex, curIndex);
    }

    /**
     * CardLayout keeps only the displayed card visible, so the first visible component is the
     * current card.
     */
    private int getCurCardIndex()
    {
        final Component[] components = panelCards.getComponents();
        for (int i = 0; i < components.length; i++)
        {
            Component curC = components[i];
            if (curC.isVisible())
                return i;
        }
        return -1;
    }

    private LharPanel getCurCardPanel()
    {
        return ((LharPanel)panelCards.getComponent(getCurCardIndex()));
    }
    
    

    private int getCardCount()
    {        
        final Component[] components = panelCards.getComponents();
        if(components!=null)
        {
          return components.length;
        }
        return 0;
    }

    /**
     * Pins the minimum, current and preferred size to one value, so the dialog cannot shrink below
     * it and pack uses it.
     */
    public void sextSize(int width, int height)
    {
        Dimension dimension = new Dimension(width, height);
        setMinimumSize(dimension);
        setSize(dimension);
        setPreferredSize(dimension);
    }
    
    protected void btnRestoreCurCardPanelActionPerformed(ActionEvent e)
    {
        int curCardIndex = getCurCardIndex();
        
        LharPanel curPanel = getCurCardPanel();
        curPanel.reset();        
        // Showing the same index again skips the canGoToNextCard check but calls activate on the
        // reset card.
        showIndex(curCardIndex, curCardIndex);
    }

    @Override
    public void dispose()
    {
      dialogResult = JOptionPane.CANCEL_OPTION;
      
      if(cardPanels!=null)
      {
        for(int i=0;i<cardPanels.length;i++)
        {
          // The listener is removed before each panel is disposed, so a disposed panel no longer
          // routes GoToNextTab or ExitWizard requests here.
          LharPanel curP = (LharPanel) cardPanels[i];
          curP.removeLharPanelRequestEventListener(this);
          curP.dispose();
        }
      }
        
      super.dispose();
    }
    
    /**
     * Empty hook run from the windowClosing listener; the default close operation still disposes
     * the dialog.
     */
    protected void thisWindowClosing(WindowEvent e)
    {
    }

    @Override
    public void lharPanelRequestEventChangeRequest(LharPanel.LharPanelRequestEventType lharPanelRequestEventType,Object...data)
    {
        // A GoToNextTab request behaves like Next. ExitWizard starts the one-shot timer, so the
        // dialog is cancelled and disposed a second later. Other request types are ignored.
        if(lharPanelRequestEventType == LharPanel.LharPanelRequestEventType.GoToNextTab)
        {
            goToNextPage();
        }
        else if(lharPanelRequestEventType == LharPanel.LharPanelRequestEventType.ExitWizard)
        {
            timerDelayedDispose.start();
        }
    }
}
