/*
 * Writes text lines to the audit log file on its own thread: log() adds entries to a bounded
 * queue, and run() takes them one at a time, then prints and flushes each. Nothing is written
 * until the thread is started.
 */
package za.co.tellalix.mlm.app.services;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.GregorianCalendar;
import java.util.concurrent.ArrayBlockingQueue;

public class AuditLogger extends Thread {
	private PrintStream logPrinter;
	private ArrayBlockingQueue<String> resetlogque = new ArrayBlockingQueue<String>(100);
	
	public AuditLogger(){
		super("auditloggerthread");
		try{
			Workspace.getAuditLogFfn();
			FileOutputStream fos = new FileOutputStream(Workspace.getAuditLogFfn(), true);
			logPrinter = new PrintStream(fos);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void run(){
		while(true){
			String str;
			try {
				str = resetlogque.take();
				if(logPrinter != null){
					logPrinter.println(str);
					logPrinter.flush();
				}
			} catch (InterruptedException ex) {
				
			}
		}
	}
	
	public void log(String txt, boolean prependTimestamp){
		if(prependTimestamp){
			GregorianCalendar gc = new GregorianCalendar();
			String locDate = String.format("%1$tm %1$te,%1$tY %tT", gc);
			// The timestamp goes after the text, separated by a space.
			txt = txt+" "+locDate;
		}
		// offer does not block; once 100 entries are waiting, this entry is dropped.
		resetlogque.offer(txt);
	}
	
	public void log(String txt){
		this.log(txt, false);
	}
}
