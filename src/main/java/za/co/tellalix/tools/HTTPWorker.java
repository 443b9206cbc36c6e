/*
 * Fetches a URL's text on a SwingWorker background thread, publishing progress strings to the
 * event thread and returning the whole body as the result. Subclasses can receive the published
 * strings in process and the result through get in done.
 */
package za.co.tellalix.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.SwingWorker;

public abstract class HTTPWorker extends SwingWorker<String, String>
{
    
    private static LharLogger logger = new LharLogger(HTTPWorker.class);
    
    private URL url;
    private int readTimeout;
    private int connectTimeout;
    
    /**
     * Shared by all instances and incremented under the class lock, so every doInBackground call
     * names its thread with a distinct number.
     */
    private static int count = 0;

    
    public HTTPWorker(URL url, int readTimeout, int connectTimeout)
    {
        this.url = url;
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
    }
    
    /**
     * Default timeouts are 1000 ms to read and 5000 ms to connect.
     */
    public HTTPWorker(URL url)
    {
        this.url = url;
        this.readTimeout = 1000;
        this.connectTimeout = 5000;
    }




    @Override
    protected String doInBackground() throws Exception
    {
        synchronized (HTTPWorker.class)
        {
            Thread.currentThread().setName(new StringBuilder().append("HTTPWorker ").append(count++).toString());
        }
        
        final StringBuffer fileContent = new StringBuffer(1024);
        
        // openConnection sits outside the try, so an IOException from it escapes doInBackground
        // and surfaces from get as an ExecutionException instead of a null result.
        final URLConnection urlConnection = url.openConnection();
        urlConnection.setConnectTimeout(connectTimeout);
        urlConnection.setReadTimeout(readTimeout);
        try
        {
            publish("Sending...");
            urlConnection.connect();
                
            // A cancel after connecting returns null before any data is read.
            if(isCancelled())
                return null;

            publish("Reading...");                
            final InputStream inputstream = urlConnection.getInputStream();
            try (final BufferedReader dis = new BufferedReader(new InputStreamReader(inputstream)))
            {
            String inputLine;

            while((inputLine = dis.readLine()) != null)
            {
                // readLine strips line terminators, so every line, the last included, is rebuilt
                // with CRLF; a body of lines a and b comes back as a, CRLF, b, CRLF.
                fileContent.append(inputLine).append("\r\n");
            }
            }
        
            return fileContent.toString();            
        }
        catch (IOException e)
        {
            // The exception message becomes the last published string and the result is null, so
            // callers must treat null as failure or cancellation.
            publish(e.getMessage());
            logger.writeWarningInSingleLine("",e);
            return null;
        }        
    }
}
