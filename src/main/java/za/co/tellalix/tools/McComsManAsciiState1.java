package za.co.tellalix.tools;

/**
 * A small flag set that GlobalToolTester tries LharState on.
 */
public class McComsManAsciiState1 extends LharState<McComsManAsciiState1>
{
	public boolean CONNECTED;
	public boolean INACTIVE;
	public boolean UNCONNECTED;
}
