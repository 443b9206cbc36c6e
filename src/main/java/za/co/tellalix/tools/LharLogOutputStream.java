/*
 * Gathers written bytes into lines and, at each newline, decodes the line and reports it. A line
 * containing an OutOfMemoryError goes to the registered callback; when enabled, the line may raise
 * a fatal-error popup and is logged as severe. If reporting throws, a plain message dialog shows
 * the line instead.
 */
package za.co.tellalix.tools;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

public class LharLogOutputStream extends OutputStream 
{
	private static LharLogger logger = new LharLogger(LharLogOutputStream.class);
	/**
	 * Static, so it switches reporting for every instance, but the OutOfMemoryError callback still
	 * runs.
	 */
	public static boolean enabled = true;
	private char lineSeparatorEnd = 'n';
	private String lineSeparator = "\n";
	private StringBuffer buffer = new StringBuffer();
	private LharExceptionOccurred exceptionOccured;
	
	public void write(int b) throws IOException {
		// Each byte is kept as one char and the line is decoded as a whole once it ends.
		char ch = (char) (b & 0xFF);
        buffer.append(ch);
        String hexStr = Integer.toHexString(ch);
        if (ch == '\n') 
        {
        	// Chars 0 to 255 turn back into the original bytes under ISO-8859-1, so multi-byte
        	// characters from separate writes decode together.
        	String s = new String(buffer.toString().getBytes(StandardCharsets.ISO_8859_1), Charset.defaultCharset());
        	// Lines ending in CR LF or in a bare LF are logged.
        	if(s.endsWith("\n"))
        	{
            	// For "abc\r\n" (length 5), two characters are dropped, giving "abc".
            	String msg = s.substring(0,s.length()-(s.endsWith("\r\n") ? 2 : 1));
            	try
            	{
	            	if (msg.contains("java.lang.OutOfMemoryError") && exceptionOccured != null)
	            		exceptionOccured.exceptionOccurred(msg);
	            	if(enabled)
	            	{
	            		if(LharLogger.isShowPopupOnSevere)
	            			LharLogger.showFatalErrorOccurredMessage(msg);

	            		if(this.logger!=null)
	            		{
	            			logger.writeSevere("from LharLogOutputStream: '"+msg+"'");
	            		}
	            	}
            	}
            	catch(Exception e)
            	{
            		JOptionPane.showMessageDialog(null, msg);
            	}
            	finally
            	{
	            	// Clearing in finally starts the next line empty even if reporting threw.
	            	buffer.setLength(0);
            	}
        	}
        }
	}

	public void setExceptionOccuredObject(LharExceptionOccurred exceptionOccurred)
	{
		exceptionOccured = exceptionOccurred;
	}
}
