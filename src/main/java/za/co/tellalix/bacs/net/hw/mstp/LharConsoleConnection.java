/*
 * Base for a text console link. Subclasses supply openConnection, send and isOpen, and pass
 * received text to appendToStringBuffer. Each append reschedules a timer, so buffered text is
 * handed on as one block only after input pauses. The timer tick swaps the buffer out, normalises
 * line ends, and stores the lines in receivedData. getStringFromReceiveData waits for those lines,
 * scans them and then clears them. Uploads run on a background worker that reads the stream into
 * memory and sends it in chunks, and closeConnection cancels the timer so that later appends are
 * dropped.
 */
package za.co.tellalix.bacs.net.hw.mstp;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingWorker;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharRunableWithParameter;
import za.co.tellalix.tools.LharTimer;
import za.co.tellalix.tools.MessageViewer;
import za.co.tellalix.tools.ProgressViewer;
import za.co.tellalix.tools.Ref;

public abstract class LharConsoleConnection {
	
	public abstract boolean openConnection();
	/**
	 * Sets the flag that appendToStringBuffer checks first, so text arriving afterwards is
	 * discarded. It only drops the reference to the upload worker, so the next startSendFileWorker
	 * creates a fresh worker without checking isDone.
	 */
	public void closeConnection()
	{
		connectionClosed=true;
		timerCheckDataReceivedBlockDone.cancel();
		sendfile_worker = null;
	}
	
	abstract public boolean send(String str); 
	abstract public boolean send(byte[] bytes ); 
	abstract public boolean isOpen(); 
	
	/**
	 * Current or most recent upload; null before the first upload and after closeConnection.
	 */
	SendFileWorker sendfile_worker=null;
	/**
	 * Text received since the last tick; the tick replaces it with a new buffer under
	 * lockStringBuffer rather than clearing it.
	 */
	private StringBuffer stringBuffer = new StringBuffer();
	private final Object lockStringBuffer = new Object();
	 /**
	  * Quiet-period timer: every append reschedules it, and it calls
	  * timerCheckDataReceivedBlockDoneTick once appends stop arriving.
	  */
	 private LharTimer timerCheckDataReceivedBlockDone = null;
	 
	public LharConsoleConnection()
	{
		
		
		// The timer is built in the constructor, so it exists before any append or closeConnection
		// can use it.
		Runnable tickTask = new Runnable()
		 {
		 public void run()
		 {
			 timerCheckDataReceivedBlockDoneTick();
		 }
		 };
		 
		 timerCheckDataReceivedBlockDone = new LharTimer("timerCheckDataReceivedBlockDone", tickTask);
		 
	}
	 
	 /**
	  * Lines of the last completed block, or null once getStringFromReceiveData has consumed them;
	  * readers treat null as no data yet.
	  */
	 public CopyOnWriteArrayList<String>  receivedData;
	 @XmlTransient
	 private final Object LockReceiveData  = new Object();
	    private boolean connectionClosed;
		 
	    /**
	     * Only one upload runs at a time. A null stream is ignored. A request while the previous
	     * worker is still running is refused with a message, and its stream is closed unused.
	     */
	    public void startSendFileWorker(InputStream fis,MessageViewer messageViewer,ProgressViewer progressViewer)
		 {
				if (fis != null)
				{
				if (sendfile_worker != null)
				{
					// A finished SwingWorker cannot be executed again, so a new worker is built
					// for the next upload.
					if (sendfile_worker.isDone() == true)
					{
						
						sendfile_worker= new SendFileWorker(fis,this,messageViewer,progressViewer);
					sendfile_worker.execute();
					}
					else
					{
						messageViewer.setMessage("Last upload still busy stopping");
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				else
				{
					sendfile_worker= new SendFileWorker(fis,this,messageViewer,progressViewer);
					sendfile_worker.execute();
				}
				}
		 }


		/**
		 * Copies chunkSize bytes starting at curPos into a new array, reports progress as the
		 * percentage of len already sent, then sends the copy. For curPos 128 and len 300 the
		 * progress is 12800 / 300 = 42. An empty stream gives len 0, so the division throws;
		 * sendFile's catch then leaves its result false.
		 */
		private static boolean sendChunk(byte[] bytes,int chunkSize,LharConsoleConnection consoleConnection,int curPos,int len,ProgressViewer monitor) {
			byte[] curBytesToWrite = new byte[chunkSize];
			for (int j=0;j<curBytesToWrite.length;j++)
			{
			    curBytesToWrite[j]= bytes[curPos+j];
			   
			}
			
			int curProgress = curPos * 100 / len;
			monitor.setProgress(curProgress);
			
			boolean success = consoleConnection.send(curBytesToWrite);
			return success;
		}


	/**
	 * Reads the whole stream into memory, then sends it in 128-byte chunks followed by the
	 * remainder. For 300 bytes: divCount 2, remainder 44, so chunks start at 0 and 128, then 44
	 * bytes go from 256. The remainder send happens even when it is 0 bytes. Returns whether every
	 * chunk was sent: false when the connection is not open, a chunk fails or an exception ends it.
	 */
	static boolean  sendFile(boolean bin,LharConsoleConnection consoleConnection,InputStream fis,ProgressViewer monitor)
		{
			DataInputStream dataInput = null;
			
	        BufferedReader reader = null;
	                int count = 0;
	                boolean sent = false;
	                // When the connection is missing or closed, or the stream is null, nothing is
	                // sent and false is returned; a non-null stream is still closed below.
	                if (consoleConnection != null && consoleConnection.isOpen() && fis != null)
	                {
	                try {
	                	
	                	if (bin == true) {
	                				dataInput = new DataInputStream(fis);
	                		
	                				 reader = new BufferedReader(new InputStreamReader(dataInput));
	                			}                
	               	    
	               	    // The whole file is held in memory, and its length is the total used for
	               	    // the progress percentage.
	               	    byte[] bytes = LharFile.inputStreamToByteArray(fis);
	           
	           		    
	           	    long len = bytes.length;
	           		    
	           	    int 	curPos = 0;
	           	    
	           	    int chunkSize = 128;
	           	    
	           	    
	           		   
	           	    int remainder = (int) (len % chunkSize);
	           	    int divCount = (int) (len / chunkSize);
	           		    
	           		    boolean success = true;
	           	    
	           		    // The first 10 full chunks (1280 bytes) wait 50 ms before and 5 ms after
	           		    // each send; later chunks wait only 5 ms.
	           		    for (int i = 0;i< divCount;i++) {
	           		    			           		    	
	           		    			// the first chunks are sent more slowly
	           		    			if (i <10) {
	           		    				Thread.sleep(50);
	           		    			}
	           		    			
	               	    	boolean sendsuccess = sendChunk(bytes,chunkSize,consoleConnection,curPos,(int) len,monitor);
	               	    	Thread.sleep(5);
	           		    			
	           		    			// The first failed chunk ends the loop and skips the
	           		    			// remainder, so sent stays false.
	           		    			if (sendsuccess == false)
	           		    			{
	           		    				success = false;
	           		    				break;
	           		    			}
	           		    			
	           		    			curPos = curPos + chunkSize;
	           		    					           		   
	           		    			
	           		    }
	           		    
	           		    if (success == true )
	           		    {
	           		    	sent = sendChunk(bytes,remainder,consoleConnection,curPos,(int) len,monitor);
	           		    	
	           		    }
	                
	                } catch (Exception e) {
	                
	                    // Any exception, including an interrupt during the sleeps, leaves sent
	                    // false, and the streams are still closed below.
	                    e.printStackTrace();
	                }
	                
	                }


	            
	            // Closing a wrapper also closes fis beneath it; the final close of fis covers the
	            // case where bin was false or setup failed.
	            if (reader != null)
	            {
	            try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	            }
	            
	            if (dataInput != null)
	            {
	            try {
					dataInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	            }
	            
	            if (fis != null)
	            {
	            try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	            }
	            
	            return sent;
		}
		
		
		
		/**
		 * Called by subclasses with received text. Each call reschedules the timer with 1000, so a
		 * steady flow of text keeps the block open and the tick comes only after the last append.
		 */
		protected void appendToStringBuffer(String str) {
			if (connectionClosed == false)
			{
			synchronized (lockStringBuffer) {
				stringBuffer.append(str);
			}
			timerCheckDataReceivedBlockDone.reschedule(1000);
			}
		}
		
		/**
		 * Splits only on the two-character sequence "\n\r". For "a\r\nb\r\n" the tick produces
		 * "a\n\rb\n\r", which splits to [a, b] because String.split drops trailing empty parts. A
		 * bare "\n" does not split a line.
		 */
		private static CopyOnWriteArrayList<String> splitStringAtNewLines(String string)
		{
			CopyOnWriteArrayList<String> strings = new CopyOnWriteArrayList<String>();
			
			String[] parts = string.split("\n\r");
			
			for (int i=0;i< parts.length;i++)
			{
				strings.add(parts[i]);
			}
			
			return strings;
			
		}
		
		protected void  timerCheckDataReceivedBlockDoneTick()
		{
			// The timer is stopped first so that one tick hands on exactly one block. The buffer
			// is taken and replaced together, so no append falls between.
			timerCheckDataReceivedBlockDone.stop();
			String string;
			synchronized (lockStringBuffer) {
				string = stringBuffer.toString();
				stringBuffer = new StringBuffer();
			}
			// Turning each "\r\n" into "\n\r" lets the split use one delimiter for lines ending
			// either way.
			string = string.replace("\r\n", "\n\r");
			CopyOnWriteArrayList<String>  strings= splitStringAtNewLines(string);
			dataReceived(strings);
			
		}
		
		
		/**
		 * Replaces receivedData rather than adding to it, so a block that has not yet been read is
		 * replaced by the next one. It is public and non-final, so subclasses can override it.
		 */
		public void dataReceived(CopyOnWriteArrayList<String> strings)
		{
			   synchronized(LockReceiveData)
			   {
					  for (String curLine : strings)
			    {
			    }
				   
				  receivedData = strings;
					
			   }
			   
		}
		
	     /**
	      * Set by getStringFromReceiveData each time its scan finishes, whether or not data
	      * arrived.
	      */
	     boolean done = false;
		 
	      /**
	       * Waits for a received block, then scans its lines. A line containing strToIdentifyLine
	       * yields the readLength characters after strJustBeforeValueToRead; any other line
	       * containing ?? yields "??". Each match goes to resultCallback, so the callback can run
	       * several times. With doSync the scan runs on this thread and returns the last value
	       * found, or null. Otherwise it runs on a new thread and this returns null at once.
	       * Example: line "ver: 1.23x", identifier "ver", marker "ver: ", readLength 4 gives index
	       * 0 + 5 = 5 and substring(5, 9) = "1.23".
	       */
	      public String getStringFromReceiveData(final String strToIdentifyLine,final String strJustBeforeValueToRead,final int readLength,final LharRunableWithParameter resultCallback,boolean doSync)
		 {
	     Ref result =	new  Ref<String> (null);
	    	 
	    	 
			 LharRunableWithParameter rwp =  new LharRunableWithParameter()
			  {
				 private LharLogger logger = new LharLogger("lla");
				 public void run(Object... values) 
				 {
						   	    int count = 0;
						   	    // wait up to 10 seconds for data to arrive
					         while((receivedData == null) && (count < 100))
					         {
					        	 count++;
					        	 try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
					         }
						   
						   // The wait above runs outside this lock, so dataReceived can store a
						   // block while the wait is in progress.
						   synchronized(LockReceiveData)
						   {
							   if (receivedData != null)
							   {
							    String version= null;
							    for (String curLine : receivedData)
							    {
							    	 if ( curLine.contains(strToIdentifyLine) )
							    	 {
							    		 int indexOfStartOfStrBeforeValue = curLine.indexOf(strJustBeforeValueToRead);
							    		 int actualStartIndex = indexOfStartOfStrBeforeValue + strJustBeforeValueToRead.length();
							    		 // Lines without the marker, or too short to hold
							    		 // readLength characters after it, are skipped.
							    		 if (indexOfStartOfStrBeforeValue < 0 || actualStartIndex + readLength > curLine.length())
							    			 continue;
							    		 version = curLine.substring(actualStartIndex,actualStartIndex+readLength);
							    		 
							    		 // In the sync path, values holds the caller's Ref, so the
							    		 // last match is the value returned. In the async path,
							    		 // rwp.run() passes an empty array, so only the callback
							    		 // sees the value.
							    		 if (values != null)
							    			 if (values.length == 1)
									    		 {
									    			 Ref<String> refVersion = (Ref<String>) values[0];
									    			 refVersion.set(version);
									    		 }

							    		 			resultCallback.run(version);
							    	 }
							    	 else if (curLine.contains("??"))
							    	 {
							    				// Unlike the match branch, "??" reaches
							    				// resultCallback only when a Ref was passed, that
							    				// is, only in the sync path.
							    				if (values != null)
							    					if (values.length == 1)
									    		 {
									    			 Ref<String> refVersion = (Ref<String>) values[0];
									    			 refVersion.set("??");
									    			 
									    			 	resultCallback.run("??");
									    		 }
							    	 }
							    }
							  done = true;  
							  // Clearing consumes the block, so a later call waits for fresh data
							  // instead of rescanning this one.
							  receivedData = null;
							    
							   }
							   else
							   {
								   // Reached when no block arrived during the wait; resultCallback
								   // is not called, and the sync path returns null.
								   logger.writeWarning("00000000");
								   done = true;
							   }
						   }
			   }
			  };
			  
			  
			  
			  Runnable runner = new Runnable()
			  {
				  public void run()
				  {
					  rwp.run();
				  }
			  };
			  
			 if (doSync)
			 {
				 Ref<String> refVersion = new Ref<String> (null); 
				  rwp.run(refVersion);
				  return refVersion.get();
			 }
			  else
			  {
				  Thread t = new Thread(runner);
				  t.start();
				  return null;
			  }
			  
	
			 
		}
	     
	     /**
	      * Runs sendFile with bin true off the Swing event thread; done() then reports the result
	      * on the event thread.
	      */
	     private class SendFileWorker extends SwingWorker<Boolean, Integer> 
	     {

	    	 InputStream inputStream;
	    	 LharConsoleConnection consoleConnection = null;
	    	 MessageViewer messageViewer;
	    	 ProgressViewer progressViewer;
	    	    public SendFileWorker (InputStream fis,LharConsoleConnection cc,MessageViewer messageViewer,ProgressViewer progressViewer)
	  	    	{
	    		 inputStream = fis;
	    		 this.consoleConnection = cc;
	    		 this.messageViewer = messageViewer;
	    		 this.progressViewer = progressViewer;
	    	
	  	    	}

	    	 @Override
	    	 protected Boolean doInBackground() throws Exception 
	    	 {
               	return sendFile(true,consoleConnection,inputStream,progressViewer);
	    	 }

	    	 /**
	    	  * Sets progress to 100 only when the whole file was sent; otherwise the user is told that
	    	  * the upload failed.
	    	  */
	    	 protected void done()
	    	 {
	    		 boolean sent = false;
	    		 try {
	    			 // get() throws if the worker was cancelled or doInBackground threw; both
	    			 // cases count as a failed upload.
	    			 sent = get();
	    		 } catch (Exception e) {
	    			 e.printStackTrace();
	    		 }
	    		 if (sent)
	    			 progressViewer.setProgress(100);
	    		 else
	    			 messageViewer.setMessage("Upload failed: the file was not sent completely");
	    	 }
	    }
}
