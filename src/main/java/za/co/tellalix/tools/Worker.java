/*
 * Runs a subclass's do_work() repeatedly on its own thread from start() until stop(). The loop
 * continues only while the running thread is the one stored in the volatile thisThread. stop()
 * ends it by clearing that field and interrupting the thread to wake a blocked do_work().
 */
package za.co.tellalix.tools;

public abstract class Worker implements Runnable {

	private static LharLogger logger = new LharLogger(Worker.class);
	
	protected volatile Thread thisThread;
	String threadName;
	private final Object   Lock    = new Object();
	private boolean isAlive = false;
	
	/**
	 * Forces subclasses to pass a thread name.
	 */
	@SuppressWarnings("unused")
	private Worker(){}
	
	public Worker(String threadName) {
		thisThread = null;
		this.threadName = threadName;
		logger.displayLogClassName = threadName;
		logger.writeFine("Created");
	}
	
	protected abstract void do_work();

	@Override
	final public void run() {
		logger.writeFine("Started");
		// After stop() and a new start(), the old thread finds the new thread stored here and
		// leaves its loop once its current do_work() returns.
		while(Thread.currentThread() == thisThread) {
			do_work();
		}
		logger.writeFine("Stopped");
	}
	

	
	public void start() {
		synchronized(Lock) {
	       if (!isAlive) {
				thisThread = new Thread(this, threadName);
				thisThread.setName(getThreadName());
				thisThread.start();
				logger.writeFine("Starting");
				isAlive = true;
	       }
		}
	}
	
	public void stop () {
		synchronized(Lock) {
			if (isAlive) {
				isAlive = false;
				logger.writeFine("Stopping");
				Thread tmp = thisThread;
				thisThread = null;
				tmp.interrupt();
			}
		}
	}
	
	public boolean isAlive() {
		synchronized(Lock) {
			return isAlive;
		}
	}
	
	private String getThreadName() {
		return threadName;
	}

	/**
	 * Takes effect on the next start(); a running thread keeps its name.
	 */
	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}
	
	public String getName() {
		return threadName;
	}

}
