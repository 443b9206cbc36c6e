/*
 * Base for every typed field of a data object. It keeps the field's description, byte offset,
 * size, read-only flag, compare level and its Data value, and leaves encoding and decoding of the
 * bytes to each subclass. The self-referencing type T lets copyOf and updateValue work on the
 * concrete subclass. Equality and hash code both come from toString, that is the description plus
 * the value's text. Update notifications are wrapped as Runnables and offered to a bounded queue
 * rather than delivered to listeners directly.
 */
package za.co.tellalix.bacs.net.data;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.LharLogger;

@XmlTransient
@XmlSeeAlso({BcdField.class,
    LookupBitField.class,
    BitField.class,
    IntField.class,
    ListField.class,
    RealField.class,
    StringField.class,
    TimeField.class,
    RawField.class
})
public abstract class DataField<T extends DataField<T,V>, V extends Data> {

    private static LharLogger logger = new LharLogger(DataField.class);

    @XmlTransient
    private List<DataFieldUpdateEventListener> dataFieldUpdateEventListeners;
    @XmlTransient
    private ArrayBlockingQueue<Runnable> fireEventQueue;
    // Capacity of the event queue. Once 180 tasks are waiting, further offers are dropped with a
    // warning.
    private final int EVENT_Q_SIZE = 180;
    private final Object LockStopRequested = new Object();

    @XmlElement(required = true)
    private String description;

    @XmlElement(required = true)
    public NetworkCompareMessage.Type compareLevel = NetworkCompareMessage.Type.Ignore;
    
    @XmlElement(required = true)
    private int offset;

    @XmlElement(required = true)
    private int size;

    @XmlElement(required = true)
    private boolean readonly;
    
    private V data;

    // DataObject reads this flag when checking whether all of its fields are mapped and when
    // searching for unmapped fields by name.
    public boolean isMappedToPdo = false;

    public DataField(final String description, final int offset, final int size, final boolean readOnly, V data) {
        this.data = data;
        this.description = description;
        this.offset = offset;
        this.size = size;
        this.readonly = readOnly;
        init();
    }

    public DataField() {
        // Both constructors call init, so the listener list and queue exist even for instances
        // built through the no-argument constructor used by XML binding.
        init();
    }
    
    private void init() {
        // A copy-on-write list lets listeners be iterated without ConcurrentModificationException
        // while others are added or removed.
        dataFieldUpdateEventListeners = new CopyOnWriteArrayList<DataFieldUpdateEventListener>();
        fireEventQueue = new ArrayBlockingQueue<Runnable>(EVENT_Q_SIZE);
    }

    public V getData() {
        return data;
    }

    public void setData(V data) {
        this.data = data;
    }

    /**
     * Create a copy of the DataField
     *
     * @return - make a copy
     */
    abstract T copyOf();

    /**
     * Update value but keep constraints from field template
     *
     * @param field - field from networked node
     */
    void updateValue(T field) {
        // Only the value is taken, through Data.updateValue, which copies the other Data first.
        // This field keeps its own Data object and its settings.
        getData().updateValue(field.getData());
    }

    /**
     * getDescription
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * getSize
     * @return the size
     */
    public int getSize() {
        return size;
    }

    /**
     * isReadOnly
     * @return the readonly
     */
    public boolean isReadOnly() {
        return readonly;
    }

    public abstract void encode(ByteBuffer buffer);

    public abstract void decode(ByteBuffer buffer);

    @Override
    public String toString() {
        // For example, description "Speed" with value 12 gives 'Speed'=12. equals and hashCode
        // depend on this exact text.
        return String.format("'%s'=%s", this.description, getData());
    }
    
    @Override
    public boolean equals(Object obj) {
        
        if (obj == null) {
            return false;
        }
        
        if (obj instanceof DataField) {
             DataField df = (DataField)obj;
             // Offset, size, read-only flag and class are not compared, so fields of different
             // types with the same description and value text count as equal.
             if (this.toString().compareTo(df.toString()) == 0) {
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
    
    private void  offerToFireEventQueue(Runnable r) {
        // offer does not block: when the queue is full the task is discarded and only a warning is
        // logged.
        if (!fireEventQueue.offer(r)) {
            logger.writeWarning(this.getClass().getSimpleName() + " fire event queue full!!!");
        }
    }

    private void  fireDataFieldUpdateEventWithoutRun(Object newValue) {

        if (dataFieldUpdateEventListeners != null) {
            Iterator<DataFieldUpdateEventListener> iterator = dataFieldUpdateEventListeners.iterator();
            while (iterator.hasNext()) {
                (iterator.next()).dataFieldUpdateEvent(data);
            }
        }
    }
    
    public interface DataFieldUpdateEventListener {
        public void dataFieldUpdateEvent(Object newValue);
    }

}
