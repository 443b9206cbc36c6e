package za.co.tellalix.bacs.net.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlSeeAlso({BcdData.class, BitData.class, ListIntData.class, 
    StringData.class, TimeData.class, IntData.class, 
    RealData.class, RawData.class, LharByteArray.class})
public abstract class Data<T> {
    @XmlElement(required=true)
    protected String formatString;
    @XmlElement(required=true)
    protected T value;

    public Data(){}
    
    public Data(T value) {
        this.value = value;
    }

    public T gextValue() {
        return value;
    }

    // This protected setter stores the value as given, without a subclass's masking.
    protected void sextValue(T value) {
        this.value = value;
    }

    /**
     * Update value but keep constraints from field template
     *
     * @param data - data from networked node
     */
    public void updateValue(Data<T> data) {
        // Only the value is taken; this object's formatString and other settings stay. The value
        // is assigned directly, so this object's own mask is not applied again.
        value = data.copyOf().gextValue();
    }

    /**
     * Set value but keep constraints from a string
     *
     * @param value - String representation of value
     */
    public abstract void sextValue(String value);
    
    public abstract Data<T> copyOf();

    @Override
    public String toString() {
        // Throws NullPointerException while the value is null.
        return value.toString();
    }

    public String getFormatString() {
        return formatString;
    }

}
