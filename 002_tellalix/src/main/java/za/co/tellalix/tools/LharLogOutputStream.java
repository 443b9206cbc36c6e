package za.co.tellalix.tools;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JOptionPane;

public class LharLogOutputStream extends OutputStream {

	private static LharLogger logger=new LharLogger(LharLogOutputStream.class);

	private  
	char lineSeparatorEnd='n';  
	
	private String lineSeparator="\n";
	private StringBuffer buffer=new StringBuffer();

	private LharExceptionOccurred exceptionOccured;

	/**
	 * Each byte becomes one char, so multi-byte characters arrive split. A line is logged only
	 * when it ends in "\r\n"; a bare "\n" stays buffered and joins the next line.
	 */
	@Override
	public void write(int b) throws IOException 
	{
		char ch=(char)b;
		buffer.append(ch);

		String str=Integer.toHexString(ch);
		if(ch=='\n')
		{
			String s=buffer.toString();
			if(s.endsWith("\r\n"))
			{
				String msg=s.substring(0,s.length()-2);
				try
				{
					if(LharLogger.isShowPopupOnSevere)
						LharLogger.showFatalErrorOccurredMessage(msg);

					if (msg.contains("java.lang.OutOfMemoryError"))
					{
						if(exceptionOccured!=null)
							exceptionOccured.exceptionOccurred(msg);
					}
					logger.writeSevere(msg); 
					buffer.setLength(0);
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(null,msg); 
				}
			}
		}
	}

    public void setExceptionOccuredObject(LharExceptionOccurred exceptionOccurred) 
    {
    	exceptionOccured=exceptionOccurred;
    }
}
