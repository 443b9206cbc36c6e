package za.co.tellalix.tools;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.swing.JOptionPane;

public class LharSingleInstance {
    /**
     * Kept in a static field so the port stays bound for the life of the process.
     */
    public static ServerSocket socket;

    /**
     * Returns true and shows a dialog when port on loopback cannot be bound. Another program
     * holding that port also counts as a running instance.
     */
    public static boolean checkIfRunning(String msg, int port)
    {
        boolean isRunning = false;

        try
        {
            // Bind to the localhost adapter; a second instance fails to bind the same port
			byte[] address = new byte[4];
			address[0] = 127;
			address[3] = 1;
            socket = new ServerSocket(port, 0, InetAddress.getByAddress(address));
        }
        catch (BindException e)
        {
            isRunning = true;
            System.err.println("Already running.");
        }
        catch (IOException e)
        {
            // Any other I/O failure is also treated as already running.
            isRunning = true;
            System.err.println("Unexpected error.");
            e.printStackTrace();
        }
		if (isRunning)
		{
			JOptionPane.showMessageDialog(null, msg, "Application Already Open", JOptionPane.WARNING_MESSAGE);
		}
        return isRunning;
    }
}
