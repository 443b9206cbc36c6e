/*
 * Runs a subclass's do_work in a loop on its own thread, alongside a bounded queue of up to 200
 * byte arrays that callers fill through add.
 */
package za.co.tellalix.bacs.net.hw;

import java.util.concurrent.ArrayBlockingQueue;

public abstract class GenericCommandSender implements Runnable {

	private ArrayBlockingQueue<byte[]> gQueue = new ArrayBlockingQueue<byte[]>(200);
	
	protected Thread gThisThread;

	public GenericCommandSender() {
	}

	public void run() {

		// The loop runs while gThisThread still names this thread, so stop, which nulls the field,
		// ends it; an exception also ends it after printing.
		while (Thread.currentThread() == gThisThread) {
			try {
				do_work();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}

	protected abstract void do_work();

	public synchronized void start() {
		if (!isAlive()) {
			gThisThread = new Thread(this);
			gThisThread.setName("GenericCommandsender");
			gThisThread.start();
		}
	}

	public synchronized void stop() {
		Thread tmp = gThisThread;
		gThisThread = null;
		if (tmp != null) {
			tmp.interrupt();
		}
		clear();
	}

	public synchronized boolean isAlive() {
		if (gThisThread != null && gThisThread.isAlive()) {
			return true;
		} else {
			return false;
		}
	}

	public synchronized int size() {
		return gQueue.size();
	}

	/**
	 * Throws unless the thread is alive, the command is non-null and the queue has room; offer
	 * never blocks.
	 */
	public synchronized void add(byte[] pCmd) throws Exception {
		if (isAlive() == false) {
			throw new Exception("CommandSender not alive!");
		}
		if (pCmd == null) {
			throw new Exception("Discarded null message in CommandSender");
		}
		if (gQueue.offer(pCmd) == false) {
			throw new Exception("Could not queue message for sending!");
		}
	}

	public synchronized void clear() {
		gQueue.clear();
	}

	public synchronized void flush() throws Exception {
	}

	public synchronized ArrayBlockingQueue<byte[]> getQueue() {
		return gQueue;
	}
}
