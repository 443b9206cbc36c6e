package za.co.tellalix.tools;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JOptionPane;

public class LharLogOutputStream extends OutputStream 
{
	private static LharLogger logger = new LharLogger(LharLogOutputStream.class);
	public static boolean enabled = true;
	private char lineSeparatorEnd = 'n';
	private String lineSeparator = "\n";
	private StringBuffer buffer = new StringBuffer();
	private LharExceptionOccurred exceptionOccured;
	
	public void write(int b) throws IOException {
		// Each byte is taken as one char, so multi-byte characters are split.
		char ch = (char) b;
        buffer.append(ch);
        String hexStr = Integer.toHexString(ch);
        if (ch == '\n') 
        {
        	String s = buffer.toString();
        	// Only lines ending in CR LF are logged. A line ending in a bare LF stays buffered and
        	// joins the next one.
        	if(s.endsWith("\r\n"))
        	{
            	String msg = s.substring(0,s.length()-2);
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
	            	// Skipped when logging throws, so the failed text stays buffered and is logged
	            	// again with the next line.
	            	buffer.setLength(0);
            	}
            	catch(Exception e)
            	{
            		JOptionPane.showMessageDialog(null, msg);
            	}
        	}
        }
	}

	public void setExceptionOccuredObject(LharExceptionOccurred exceptionOccurred)
	{
		exceptionOccured = exceptionOccurred;
	}
}
