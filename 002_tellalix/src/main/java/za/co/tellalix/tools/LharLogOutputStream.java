package za.co.tellalix.tools;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

public class LharLogOutputStream extends OutputStream {

	private static LharLogger logger=new LharLogger(LharLogOutputStream.class);

	private  
	char lineSeparatorEnd='n';  
	
	private String lineSeparator="\n";
	private StringBuffer buffer=new StringBuffer();

	private LharExceptionOccurred exceptionOccured;

	/**
	 * Each byte is kept as one char and the line is decoded as a whole once it ends. A line is
	 * logged when it ends in "\n" or "\r\n"; the line ending is not logged.
	 */
	@Override
	public void write(int b) throws IOException 
	{
		char ch=(char)(b & 0xFF);
		buffer.append(ch);

		String str=Integer.toHexString(ch);
		if(ch=='\n')
		{
			String s=new String(buffer.toString().getBytes(StandardCharsets.ISO_8859_1), Charset.defaultCharset());
			{
				String msg=s.substring(0,s.length()-(s.endsWith("\r\n")?2:1));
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
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(null,msg); 
				}
				finally
				{
					buffer.setLength(0);
				}
			}
		}
	}

    public void setExceptionOccuredObject(LharExceptionOccurred exceptionOccurred) 
    {
    	exceptionOccured=exceptionOccurred;
    }
}
