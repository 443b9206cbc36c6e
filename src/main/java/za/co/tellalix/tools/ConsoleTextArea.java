/*
 * Text area that acts as a console sink. appendText either adds the text and, when scrolling is
 * on, keeps the caret at the end, or, for text starting with a backspace character, deletes the
 * document's last character instead. JTextAreaPrintStream feeds it one write at a time.
 */
package za.co.tellalix.tools;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ConsoleTextArea extends JTextArea implements LharConsole
{
    /**
     * Defaults to true; when false, the caret is left where it is after appends and deletions.
     */
    private boolean bScrolling = true;//allow scrolling of text new text put at end text area	
    
	//===============================================
	//For Debugging
	//===============================================
	private static LharLogger logger = new LharLogger(ConsoleTextArea.class);
	
	public ConsoleTextArea()
	{
		super();
	}
	
	public ConsoleTextArea(Document doc, String text, int rows, int columns)
	{
		super(doc, text, rows, columns);
	}
	
	public ConsoleTextArea(Document doc)
	{
		super(doc);
	}
	
	public ConsoleTextArea(int rows, int columns)
	{
		super(rows, columns);
	}
	
	public ConsoleTextArea(String text, int rows, int columns)
	{
		super(text, rows, columns);
	}
	
	public ConsoleTextArea(String text)
	{
		super(text);
	}
	
	public void setText(String txt)
	{
		super.setText(txt);
	}
	
	public void appendText(String txt)
	{
		final int docLength = getDocument().getLength();
		
		// Only the first character is examined: a backspace followed by X removes one character,
		// and the X is discarded.
		if (txt.length() > 0 && txt.charAt(0) == '\b')
		{
	        // Moving the caret back by one first keeps it inside the text after the last character
	        // is removed.
	        if(bScrolling && docLength > 0)
	        {
	            // automatically scroll to the bottom
	            setCaretPosition(getText().length()-1);
	        }                
			try
			{
				// On an empty document this is remove(-1, 1), which throws BadLocationException;
				// the exception is logged and the text stays unchanged.
				getDocument().remove(docLength - 1,1);
			}
			catch (BadLocationException e)
			{
				logger.writeSevere("",e);
			}
		}
		else
		{
			append(txt);
			 if (bScrolling)
			 {
			      // The caret move runs later on the event dispatch thread and reads the text
			      // length at that time, so it lands at the end even if more text arrived in
			      // between.
			      SwingUtilities.invokeLater(new Runnable()
			      {
			        public void run()
			        {
                    ConsoleTextArea.this.setCaretPosition(getText().length());
			        }

			      });
		     }

		}
	}

    public boolean isScrolling()
    {
        return bScrolling;
    }

    public void setScrolling(boolean scrolling)
    {
        this.bScrolling = scrolling;
    }
	
	
}
