/*
 * Redirects printed output into a ConsoleTextArea. Each write becomes a String passed to
 * appendText, with bytes decoded in the platform default charset. A single-byte write of 8
 * therefore reaches appendText as a backspace and removes the last character.
 */
package za.co.tellalix.tools;

import java.io.OutputStream;
import java.io.PrintStream;

public class JTextAreaPrintStream extends PrintStream
{
	public JTextAreaPrintStream(ConsoleTextArea textArea)
	{
		super(new JTextAreaOutputStream(textArea));
	}
	
	private static class JTextAreaOutputStream extends OutputStream
	{
		private ConsoleTextArea textArea;
				
		private JTextAreaOutputStream(ConsoleTextArea textArea)
		{
			this.textArea = textArea;
		}
		
		public void write(int i)
		{
			textArea.appendText(new String(new char[]{(char)i}));
		}
		
		public void write(byte[] b)
		{
			textArea.appendText(new String(b));
		}
		
		public void write(byte[] b, int offset, int len)
		{
			textArea.appendText(new String(b,offset,len));
		}

	}
}
