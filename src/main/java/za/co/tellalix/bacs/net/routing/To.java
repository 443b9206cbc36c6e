/*
 * Immutable destination side of a route, holding channel, loop and zone; the two-argument
 * constructor sets the zone to -1.
 */
package za.co.tellalix.bacs.net.routing;

public class To {
	public final int channel;
	public final int loop;
	public final int zone;
	protected To() {
		channel = 0;
		loop = 0;
		zone = 0;
	}
	public To(int channel, int loop, int zone) {
		super();
		this.channel = channel;
		this.loop = loop;
		this.zone = zone;
	}
	public To(int channel, int loop) {
		super();
		this.channel = channel;
		this.loop = loop;
		this.zone = -1;
	}
}
