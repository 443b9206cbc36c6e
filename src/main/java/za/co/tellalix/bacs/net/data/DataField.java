/*
 * Abstract base for a typed field at an offset and size within a byte buffer, holding a Data value
 * and XML-mapped metadata. Subclasses supply encode, decode and copyOf. Equality and hashing both
 * use the toString form "'description'=value", so fields of different subclasses are equal when
 * their description and rendered value match. Update events are wrapped in runnables and offered
 * to a bounded queue instead of being run at once. Both constructors call init, so the listener
 * list and the queue exist on either path.
 */
package za.co.tellalix.bacs.net.data;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.LharLogger;

@XmlTransient
@XmlSeeAlso({BcdField.class,LookupBitField.class,BitField.class,IntField.class,ListField.class,RealField.class,StringField.class,TimeField.class,RawField.class})
public abstract class DataField<T extends DataField<T,V>,V extends Data> {

    private static LharLogger logger = new LharLogger(DataField.class);
	
	@XmlTransient
	private List<DataFieldUpdateEventListener> dataFieldUpdateEventListeners;
	// Bounded to EVENT_Q_SIZE (180) entries. A full queue causes later events to be dropped, not
	// blocked.
	@XmlTransient
	private ArrayBlockingQueue<Runnable> fireEventQueue;
	private final int EVENT_Q_SIZE = 180;
	
	private final Object LockStopRequested = new Object();
	@XmlElement(required=true)
	private String description;
	@XmlElement(required=true)
	public NetworkCompareMessage.Type  compareLevel = NetworkCompareMessage.Type.Ignore;
	@XmlElement(required=true)
	private int offset;
	@XmlElement(required=true)
	private int size;
	@XmlElement(required=true)
	private boolean readonly;
    private V data;
    public boolean isMappedToPdo = false;

	public DataField(String description, int offset, int size, boolean readOnly, V data) {
		super();
		this.data = data;
		this.description = description;
		this.offset = offset;
		this.size = size;
		this.readonly = readOnly;
		init();
	}
	
	public DataField() {
		super();
		init();
	}
	
	private void init() {
		// A copy-on-write list lets listener iteration proceed while listeners are added or
		// removed on other threads.
		this.dataFieldUpdateEventListeners = new CopyOnWriteArrayList<DataField.DataFieldUpdateEventListener>();
		this.fireEventQueue = new ArrayBlockingQueue<Runnable>(EVENT_Q_SIZE);
	}
	
	public V getData() {
		return data;
	}
	
	public void setData(V data) {
		this.data = data;
	}
	
	abstract T copyOf();
	
	// Both this field and the argument must hold data. The copy itself is done by the Data
	// implementation.
	void updateValue(T field) {
		getData().updateValue(field.getData());
	}

	public String getDescription() {
		return description;
	}

	public int getOffset() {
		return offset;
	}

	public int getSize() {
		return size;
	}

	public boolean isReadOnly() {
		return readonly;
	}
	
	public abstract void encode(ByteBuffer buffer);
	
	public abstract void decode(ByteBuffer byteBuffer);
	
	// Boolean values are shortened to t or f, and null data renders as "null". Example:
	// description "Mode" with data true gives 'Mode'=t.
	public String toString() {
		String strData = getData() + "";

		if (strData.equals("true")) {
			strData = "t";
		} else if (strData.equals("false")) {
			strData = "f";
		}
		
		return String.format("'%s'=%s", description, strData);
	}
	
	@Override
	public boolean equals(Object obj) {
		
		// If nothing passed in cannot be the same
		if (obj == null) {
			return false;
		}
		
		// Only the string forms are compared, so the runtime subclasses of the two fields do not
		// matter.
		if (obj instanceof DataField) {
			DataField df = (DataField) obj;
			// Compare string representations
			if (toString().compareTo(df.toString()) == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			String msg = "Compare to type incorrect";
			logger.writeSevere(msg);
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
    // Listeners are not called here. They run only when something takes the runnable from
    // fireEventQueue and runs it.
    private void fireDataFieldUpdateEvent(final Object newValue) {
    	if (dataFieldUpdateEventListeners != null) {
    		Runnable r = new Runnable() {
				@Override
				public void run() {
					fireDataFieldUpdateEventWithoutRun(newValue);
				}
			};
			offerToFireEventQueue(r);
    	}
    }
    
    private void offerToFireEventQueue(Runnable r) {
	   	// offer returns false at once when 180 runnables are already queued, so the event is lost
	   	// after the warning.
	   	if (fireEventQueue.offer(r) == false) {
			logger.writeWarning(this.getClass().getSimpleName() + " fire event queue full!!!");
		}
    }
    
    private void fireDataFieldUpdateEventWithoutRun(final Object newValue) {
    	if (dataFieldUpdateEventListeners != null) {
    		// Each listener receives the data held when the runnable runs, not the captured
    		// newValue.
    		for (DataFieldUpdateEventListener curInterstedParty : dataFieldUpdateEventListeners) {
    			curInterstedParty.dataFieldUpdateEvent(data);
			}
    	}
    }
    
    public static interface DataFieldUpdateEventListener {
		/**
		 * Called when the data of a field was updated
		 * @param newValue
		 */
		void dataFieldUpdateEvent(Object newValue);
	}

	// Changing the description changes toString, equals and hashCode, so a field already kept in a
	// hash-based collection can no longer be found there.
	public void sextDescription(String description) {
		this.description = description;
	}
}
