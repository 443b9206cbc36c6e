/*
 * Manual driver that configures LharLogger from the first argument, writes 1001 info lines, then
 * sets, combines and clears flags on McComsManAsciiState1 objects and prints them. It needs at
 * least one argument, and an empty first argument passes false as the third setup parameter.
 */
package za.co.tellalix.tools;

import java.util.logging.Level;

public class GlobalToolTester
{
    
    private static LharLogger logger = new LharLogger(GlobalToolTester.class);
    
    public static void main(String[] args)
    {
        LharLogger.setup(Level.INFO,args[0],args[0] != null && !args[0].equals(""));
        
        int i = 0;
        while(i<1000)
        {
          i++;  
          logger.writeInfo(new StringBuilder().append(i).append("dkdk ").toString());
        }
        
        logger.writeInfo("dkdk");
        
        final McComsManAsciiState1 c = new McComsManAsciiState1();
        c.CONNECTED = true;
        c.INACTIVE = true;
        System.out.println(c);
        
        McComsManAsciiState1 e = new McComsManAsciiState1();
        e.UNCONNECTED = true;
        
        c.or(e);
        c.clear();
        
        System.out.println(c.toString());

    }
    


}
