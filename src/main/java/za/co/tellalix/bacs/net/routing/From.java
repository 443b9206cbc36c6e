/*
 * Immutable source side of a route, holding channel, loop, function code and type code, with a
 * no-argument form that sets all four to zero.
 */
package za.co.tellalix.bacs.net.routing;

public class From {
	public final int channel;	
	public final int loop;
	public final int functionCode;
	public final int typeCode;
	protected From() {
		channel = 0;
		loop = 0;
		functionCode = 0;
		typeCode = 0;
	}
	public From(int channel, int loop, int functionCode, int typeCode) {
		super();
		this.channel = channel;
		this.loop = loop;
		this.functionCode = functionCode;
		this.typeCode = typeCode;
	}
}
