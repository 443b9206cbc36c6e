package za.co.tellalix.tools;

import java.io.OutputStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Output stream that appends what is written to a text area (on the Swing event thread) and keeps
 * its end in view. Each byte is taken as one character.
 */
public class LharTelnetConsole extends OutputStream
{
	private final JTextArea textArea;

	public LharTelnetConsole(JTextArea textArea)
	{
		this.textArea = textArea;
	}

	@Override
	public void write(int b)
	{
		append(String.valueOf((char) (b & 0xff)));
	}

	@Override
	public void write(byte[] b, int off, int len)
	{
		char[] chars = new char[len];
		for (int i = 0; i < len; i++)
			chars[i] = (char) (b[off + i] & 0xff);
		append(new String(chars));
	}

	private void append(String text)
	{
		SwingUtilities.invokeLater(() ->
		{
			textArea.append(text);
			textArea.setCaretPosition(textArea.getDocument().getLength());
		});
	}
}
