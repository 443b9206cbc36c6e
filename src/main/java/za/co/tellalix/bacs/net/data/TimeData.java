/*
 * Stores a time as its colon-separated text plus required min and max Time bounds; getTime parses
 * a new Time on each call, so editing the result never changes the stored text.
 */
package za.co.tellalix.bacs.net.data;

import javax.xml.bind.annotation.XmlElement;

public class TimeData extends Data<String> {

    @XmlElement(required = true)
    private Time minTime;
    
    @XmlElement(required = true)
    private Time maxTime;
    
    public TimeData(String strTime, Time min, Time max)
    {
        super(strTime);
        minTime = min;
        maxTime = max;
        
    }
    
    public TimeData() {
	}

    public Time getTime()
    {
        Time time = new Time(gextValue());
        return time;
    }

    public Time getMinTime()
    {
        return minTime;
    }
    
    public Time getMaxTime()
    {
        return maxTime;
    }
    
    @Override
    public void sextValue(String value)
    {
        this.value = value;
    }

	/**
	 * The copy shares the same min and max Time objects, so setTime on a bound changes both
	 * copies.
	 */
	@Override
	public Data<String> copyOf() {
		Time time = new Time(gextValue());
		Time min = getMinTime();
		Time max = getMaxTime();
        return new TimeData(gextValue(), min, max);
	}

	
}
