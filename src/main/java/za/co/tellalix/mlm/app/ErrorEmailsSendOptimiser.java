/*
 * Buffers exception lines and turns them into an error report and a zipped log that is emailed
 * later. Each new line restarts a 2-second Swing timer, so a burst of lines is appended to the
 * email exception file as one block once lines stop arriving, and logs.zip is then regenerated. A
 * second timer fires once, 20 seconds after construction, and sends logs.zip from a background
 * thread if the exception file has content; a successful send deletes both files. The two started
 * flags keep a write and a send from overlapping, nothing is written or sent until
 * setEnabled(true), and any failure creates a flag file that disables both features for every
 * later instance until removeErrorWithEmailErrorFileIfExists deletes it.
 */
package za.co.tellalix.mlm.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Timer;

import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharReportUsage;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.LharTime;

/**
 * Collects exception lines, writes them to an error report file once new lines
 * stop arriving, and sends the zipped logs from a background thread.
 */
public class ErrorEmailsSendOptimiser {

	private LharLogger logger = new LharLogger(ErrorEmailsSendOptimiser.class);
	private Timer timerNewLinesStopped  = null;
	private Timer timerCheckEmail =  null;
	/**
	 * Lines are joined with CRLF; the buffer is cleared only after a write pass that got past the
	 * enabled checks.
	 */
	private String errorMsg = "";
	private LharReportUsage lharServer = new LharReportUsage();
	private boolean enabledWritingErrorToFile = false;
	private boolean enableSendingErrorEmail = false;
	/**
	 * While false, both timers still fire but do nothing and errorMsg is kept, so lines collected
	 * before enabling are written on a later timer run.
	 */
	private boolean enabledGlabally   = false;
	/**
	 * True only while writeCompleteErrorToFile runs; emailErrorFromFile skips its send when it
	 * sees this.
	 */
	private boolean startedWithWriteErrorToFile = false;
	/**
	 * True from the start of emailErrorFromFile until the send thread finishes; new lines are
	 * refused and buffered lines are not written in the meantime.
	 */
	private boolean startedWithASendOrEmail = false;
	
  // =====================================================================================
	public ErrorEmailsSendOptimiser() {
		//////////////////////////////////////////////////////////////////
		timerNewLinesStopped = new Timer(2000,new ActionListener(){
			// Swing timers call this on the event dispatch thread, 2000 ms after the last restart.
			public void actionPerformed(ActionEvent e) {
				/////////////////////////////////////////////////////////////////////////
				writeCompleteErrorToFile();
				/////////////////////////////////////////////////////////////////////////
			} 
		});
		
		// When the flag file exists, both features stay off for this instance's whole lifetime and
		// timerCheckEmail is never created.
		if (!hasErrorOccurredWithWritingErrorToFileOrEmail()) {
			enableSendingErrorEmail = true;
			enabledWritingErrorToFile = true;
			//////////////////////////////////////////////////////////////////////////////////////
      // after 20 seconds check whether there is an error report file to be mailed.
			timerCheckEmail = new Timer(20000,new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// emailErrorFromFile stops this timer on its first call, so the check runs
					// only once per instance.
					emailErrorFromFile();
				} 
			});
			timerCheckEmail.start();
		} else {
			enableSendingErrorEmail   = false;
			enabledWritingErrorToFile = false;
		}
	}

	/**
	 * Returns the same path that emailErrorFromFile builds inline, so the zip made after a write
	 * is the one that is sent.
	 */
	private static String getLogFileFfn() {
		return Program.gextLogMaintainDirectory() + LharSystemProperty.getSep() + "logs.zip";
	}
	
	
	private void writeCompleteErrorToFile() {
	  try {
	    LharLogger.doNotFireErrorsBack = true; // ensure no recursion....
	    startedWithWriteErrorToFile = true;
			// Stopping makes the timer one-shot; the next accepted line restarts it.
			timerNewLinesStopped.stop();
			/////////////////////
			if (enabledGlabally && enabledWritingErrorToFile && !startedWithASendOrEmail) {			
				if (errorMsg != null && !errorMsg.equals("")) {
					///////////////////////////////////////////////
					String fullErrorMsg = "####### Mlm Tool: " + Workspace.release.getVersion() + " Time: " + LharTime.getCurrentAsString() + " #####################################\r\n" + errorMsg;
					/////////////////////////////////////////////////////////////////////////////////////////////////////////
					String emailExceptionFfn = Workspace.getEmailExceptionFfn();
					// User and location info goes only at the top of a new file, so it appears
					// once per report however many blocks are appended.
					if (!new File(emailExceptionFfn).exists())  {
						String userLocationInfo = LharSystemProperty.getUserAndLocationInfo(Workspace.release.getVersion());
						fullErrorMsg = userLocationInfo + "\r\n" + fullErrorMsg;
					}
					boolean written = LharFile.appendToTextFile(emailExceptionFfn, fullErrorMsg, 5000000L);
					////////////////////////////////////
					LharFile.copyFile(emailExceptionFfn, Workspace.getMlmLogDirectoryFfn() + LharSystemProperty.getSep() + "maintainQueuedForEmail.txt");
					
					// A failed append creates the flag file so later instances start disabled, and
					// stops further writes in this one.
					if (written == false) {
						///////////////////////////////////////////////////////////////////////////////////////
						createErrorWithWritingErrorToFileOrEmailIfNotExists(); // indicate I cannot continue
						enabledWritingErrorToFile = false; // we need to give up
					} else {
						//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
						MlmFrame.generateLogBackup(null, getLogFileFfn(), null, true); // take note of last error 
					} 
				}
				errorMsg = "";
			}
		} catch (Exception e) {
		  System.out.println(e.getMessage() + " ");
		  e.printStackTrace();
		  ///////////////////////////////////
		  // Could not save maintainQueuedForEmail.txt 
			this.enabledWritingErrorToFile = false;
			createErrorWithWritingErrorToFileOrEmailIfNotExists();
			
		} finally {
	
			// Reset in finally so a pending email check is not blocked by a failed write.
			startedWithWriteErrorToFile = false;
			LharLogger.doNotFireErrorsBack = false;
		}
	}
	
	private void emailErrorFromFile() {
		LharLogger.doNotFireErrorsBack = true; // ensure no recursion....
		// Stopped before the checks, so a skipped check is not retried by this instance.
		timerCheckEmail.stop();
		// Set before the checks; every path that does not start the send thread resets it at once,
		// and the thread resets it in its own finally.
		startedWithASendOrEmail = true;
		try {
			if (enabledGlabally && enableSendingErrorEmail && !startedWithWriteErrorToFile) {
				String emailExceptionFfn = Workspace.getEmailExceptionFfn();
				if (new File(emailExceptionFfn).exists()) {
					////////////////////////////////////////////////////
					String errorMsg = LharFile.readFile(emailExceptionFfn);
					// This local shadows the field and only tests that the report has content; the
					// email carries logs.zip, not this text.
					if (!errorMsg.equals("")) {
						///////////////////////////////////////////////////////////////////////////////////////////////////////////
						String logFfn = Program.gextLogMaintainDirectory() + LharSystemProperty.getSep() + "logs.zip";
						////////////////////////////////////////
						Runnable runnableSend = new Runnable() {
							@Override
							public void run() {
								try {
                  
									// Example: version 1.2, user jdoe, computer PC1 gives the
									// subject "SMR Mlm Tool v1.2: jdoe/PC1".
									String subject = String.format("SMR Mlm Tool v%s: %s/%s", Workspace.release.getVersion(),
		              		LharSystemProperty.getUsersUsername(), LharSystemProperty.getComputerName());
									boolean b = lharServer.send(logFfn, subject);
									if (b == false) {
										// A false result stops sending for this instance only;
										// unlike an exception, it creates no flag file.
										enableSendingErrorEmail = false; // did not send
									} else {
                  	  ///////////////////////////////////
										new File(emailExceptionFfn).delete();																		
										new File(logFfn).delete();
									}
								} catch (Exception e) {
									enableSendingErrorEmail = false; // if this triggers we will stop trying to email.
									createErrorWithWritingErrorToFileOrEmailIfNotExists();
								} finally {																
									startedWithASendOrEmail = false;
									LharLogger.doNotFireErrorsBack = false;
								}
							}
						};
						// Sending off the event dispatch thread keeps the UI responsive; both
						// flags stay set until the thread's finally runs.
						Thread t = new Thread(runnableSend);
						t.start();
						int i = 5;
						///////////////////////////////////////////////////////////////////////////////////////////////////////////
					} else {
						startedWithASendOrEmail = false;
						LharLogger.doNotFireErrorsBack = false;
					}
				} else {
					startedWithASendOrEmail = false;
					LharLogger.doNotFireErrorsBack = false;
				}
			} else {
				startedWithASendOrEmail = false;
				LharLogger.doNotFireErrorsBack = false;
			}
		} catch (Exception e) {
			enableSendingErrorEmail = false; // if this triggers we will stop trying to email.
			createErrorWithWritingErrorToFileOrEmailIfNotExists();
			startedWithASendOrEmail = false;
			LharLogger.doNotFireErrorsBack = false;
		} catch (Throwable throwable) {
		  throw throwable ;
		}
	}

	// ======================================================================================
	// Static Methods
	private static String getErrorWithWritingErrorOrEmailFfn() {
		// The flag file path is derived from the email exception file path by
		// LharFile.generateRenamedFfn with "flag".
		return LharFile.generateRenamedFfn(Workspace.getEmailExceptionFfn(),"flag");
	}
	
	/**
	 * Lines are refused while writing is disabled or a send is running; enabledGlabally is not
	 * checked here, so lines buffer before enabling.
	 */
	public void addExceptionLineForLaterMail(String line) {
		if (enabledWritingErrorToFile && !startedWithASendOrEmail) {
			this.errorMsg += line + "\r\n";
			timerNewLinesStopped.restart();
		}
	}
	
	private void createErrorWithWritingErrorToFileOrEmailIfNotExists() {
		LharFile.createFileIfNotThere(getErrorWithWritingErrorOrEmailFfn());
	}
		
	/**
	 * Static so it can be called without an instance; it takes effect for instances constructed
	 * afterwards.
	 */
	public static void removeErrorWithEmailErrorFileIfExists() {
		String ErrorWithWritingErrorOrEmailFfn = getErrorWithWritingErrorOrEmailFfn(); 
		File f = new File(ErrorWithWritingErrorOrEmailFfn);
		if (f.exists()) { 
			f.delete();
		}
	}
	
	private boolean hasErrorOccurredWithWritingErrorToFileOrEmail() {
		String ErrorWithWritingErrorOrEmailFfn = getErrorWithWritingErrorOrEmailFfn(); 
		File f = new File(ErrorWithWritingErrorOrEmailFfn);
		if (f.exists()) { 			
			return true; 
		} else {
			return false;
		}			
	}
	
	public void setEnabled(boolean enabled) {
		// Only gates the timer handlers; it does not start or stop either timer.
		enabledGlabally = enabled;	
	}
}
