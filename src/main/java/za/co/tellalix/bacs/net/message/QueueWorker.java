/*
 * Gives a named Worker a bounded queue of items of type T, whose capacity is fixed at
 * construction. Adding never blocks: a full queue drops the item with a warning. Stopping the
 * worker also empties the queue.
 */
package za.co.tellalix.bacs.net.message;

import java.util.concurrent.ArrayBlockingQueue;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;

public abstract class QueueWorker<T> extends Worker
{
	private static LharLogger logger = new LharLogger(QueueWorker.class);
	public ArrayBlockingQueue<T> queue;

	public QueueWorker(String threadName, int queueSize)
	{
		super(threadName);
		// The logger is static, so every instance shares this name, and the last constructed
		// worker's name wins.
		logger.displayLogClassName = threadName;
		
		queue = new ArrayBlockingQueue<T>(queueSize);
	}
	
	@Override
	public synchronized void stop()
	{
		super.stop();
		
		// remove anything left in the que
		clearQueue();
	}
	
	public synchronized void clearQueue()
	{
		queue.clear();
	}
	
	// returns false if the worker is not alive; the message is still offered to the queue
	public boolean addToQueue(T msg) throws Exception
	{
		boolean success = true;
		
		if (! isAlive()) {
			Exception e = new Exception("QueueWorker not alive!");
			logger.writeWarningInSingleLine("QueueWorker not alive!", e);
			success = false;
		}
		
		if (msg == null) {
			throw new Exception("Discarded null message in QueueWorker");			
		}
		
		// offer returns false at once when full; the item is then lost, yet success stays true if
		// the worker is alive.
		if (! queue.offer(msg)) {
			logger.writeWarning("Que full, could not queue message in QueueWorker!");
		}
				
		return success;		
	}
	
	
}
