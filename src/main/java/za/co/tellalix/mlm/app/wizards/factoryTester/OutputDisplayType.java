/*
 * Holds two public flags, InTest and InLog, as an LharState of its own type; both can be set
 * through the two-argument constructor.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import za.co.tellalix.tools.LharState;

public class OutputDisplayType extends LharState< OutputDisplayType>
{

    public boolean InTest;
    public boolean InLog;

    public OutputDisplayType()
    {
    }

    public OutputDisplayType(boolean test, boolean log)
    {
        InTest = test;
        InLog = log;
    }

}
