/*
 * Holds an hour and minute pair, parsed from and printed as colon-separated text such as "07:05";
 * -1 in a field means it was never set or failed to parse, and prints as "-1".
 */
package za.co.tellalix.bacs.net.data;

import za.co.tellalix.tools.LharLogger;

public class Time
{
    private static LharLogger logger = new LharLogger(Time.class);
    
    public int hours = -1;
    public int minutes = -1;

    private Time()
    {
    }
    
    public Time(int hours, int minutes)
    {
        this.hours = hours;
        this.minutes = minutes;
    }
    
    /**
     * A null string throws before the try; a missing colon or non-number is only logged, leaving
     * any field not yet parsed at -1, so "7:x" gives hours 7 and minutes -1.
     */
    public Time(String formattedTime)
    {
        String[] hourAndMinutes = formattedTime.split(":");
        
        try
        {
            this.hours = Integer.parseInt(hourAndMinutes[0]);
            this.minutes = Integer.parseInt(hourAndMinutes[1]);
        }
        catch(Exception e)
        {
            logger.writeSevere("Not able to parse time.");
        }
        
    }
    
    public void setTime(Time date)
    {
        this.hours = date.hours;
        this.minutes = date.minutes;
    }
    
    @Override
    public String toString()
    {
        String strHours = String.format("%02d", this.hours);
        String strMinutes = String.format("%02d", this.minutes);
        
        String str = strHours + ":" + strMinutes;
        return str;
    }
}
