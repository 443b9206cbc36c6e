/*
 * Sends update notifications (status, local and global messages, progress) to registered
 * listeners. Code in this class or a subclass calls one of the protected fire helpers, which
 * builds an UpdateEvent with this object as its source, fills the fields for that event type, and
 * passes it to fireUpdateEvent. That method calls update on each listener, synchronously and in
 * the order the listeners were added. The listener list is the only state, and add, remove and
 * dispatch all share it.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

public class UpdateEventSource 
{
	
    /**
     * Mutable event whose filled fields depend on its type: Status sets the subtype and msg, the
     * two message types set only msg, and Progress sets msg and progress, plus intermediate for
     * the three-argument helper. Any field a helper doesn't set stays null.
     */
    public static class UpdateEvent extends EventObject
    {
    	public static enum UpdateEventType
    	{
    		GlobalStatusMessage,
    		LocalStatusMessage,
    		Status,
    		Progress
    	}
    	
    	public static enum UpdateEventSubType
    	{
    		Error,
    		Done
    	}
    	
    	private String msg = null;
    	private UpdateEventType updateEventType;
    	private UpdateEventSubType updateEventSubType;
    	private Integer progress;
    	private Boolean setIntermediate;

        public UpdateEvent(Object source) 
        {
            super(source);
        }

        public void setUpdateEventSubType(
				UpdateEventSubType updateEventSubType) {
			this.updateEventSubType = updateEventSubType;
		}

		/**
		 * getOutputMessage and setOutputMessage use the same msg field as getMsg and setMsg, so a
		 * value written through one pair is read back through the other.
		 */
		public String getOutputMessage() {
            return msg;
        }

        public void setOutputMessage(String outputMessage) {
            this.msg = outputMessage;
        }

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public UpdateEventType getUpdateEventType() {
			return updateEventType;
		}

		public void setUpdateEventType(UpdateEventType updateEventType) {
			this.updateEventType = updateEventType;
		}

		public Integer getProgress() {
			return progress;
		}

		public void setProgress(Integer progress) {
			this.progress = progress;
		}

		public Boolean getSetIntermediate() {
			return setIntermediate;
		}

		public void setSetIntermediate(Boolean setIntermediate) {
			this.setIntermediate = setIntermediate;
		}
		
		public UpdateEventSubType getUpdateEventSubType() {
    		return updateEventSubType;
    	}

    }	
	
    public interface UpdateListener extends EventListener 
    {
        public void update(UpdateEvent updateEvent);
    }

    /**
     * Duplicates are allowed. A listener added twice gets every event twice, and one
     * removeUpdateListener call removes only the first copy.
     */
    private Vector updateEventListeners = new Vector();

    public void addUpdateListener(UpdateListener updateListener) 
    {
        updateEventListeners.add(updateListener);
    }

    public void removeUpdateListener(UpdateListener updateListener) 
    {
        updateEventListeners.remove(updateListener);
    }   

    protected void fireStatusUpdateEvent(UpdateEvent.UpdateEventSubType updateEventSubType, String message)
    {
        UpdateEvent ue = new UpdateEvent(this);
        ue.setUpdateEventType(UpdateEvent.UpdateEventType.Status);
        ue.setUpdateEventSubType(updateEventSubType);
        ue.setMsg(message);
        fireUpdateEvent(ue);
    }

    protected void fireLocalStatusUpdateEvent(String message)
    {
        UpdateEvent ue = new UpdateEvent(this);
        ue.setUpdateEventType(UpdateEvent.UpdateEventType.LocalStatusMessage);
        ue.setMsg(message);
        fireUpdateEvent(ue);
    }

    protected void fireGlobalStatusUpdateEvent(String message)
    {
        UpdateEvent ue = new UpdateEvent(this);
        ue.setUpdateEventType(UpdateEvent.UpdateEventType.GlobalStatusMessage);
        ue.setMsg(message);
        fireUpdateEvent(ue);
    }

    /**
     * Leaves setIntermediate null, which a listener can tell apart from an explicit false.
     */
    protected void fireProgressUpdateEvent(Integer percent, String message) 
    {
        UpdateEvent ue = new UpdateEvent(this);
        ue.setUpdateEventType(UpdateEvent.UpdateEventType.Progress);
        ue.setMsg(message);
        ue.setProgress(percent);
        fireUpdateEvent(ue);
    }

	protected void fireProgressUpdateEvent(Integer percent, String message, Boolean intermediate) 
	{
        UpdateEvent ue = new UpdateEvent(this);
        ue.setUpdateEventType(UpdateEvent.UpdateEventType.Progress);
        ue.setMsg(message);
        ue.setProgress(percent);
        ue.setSetIntermediate(intermediate);
        fireUpdateEvent(ue);
	}
	
    /**
     * A listener must not add or remove listeners inside update, because the Vector's iterator is
     * fail-fast and the next call to next() would throw ConcurrentModificationException. An
     * exception thrown by a listener stops delivery to the rest and reaches the caller.
     */
    protected void fireUpdateEvent(UpdateEvent updateEvent) 
    {
        Iterator<UpdateListener> iterator = updateEventListeners.iterator();
        while (iterator.hasNext()) 
            iterator.next().update(updateEvent);
    }
}
