/*
 * Requires one method that returns a full-detail text form of an object.
 */
package za.co.tellalix.bacs.net.data;

public interface DisplayHelper {			
	public String toFullDetailString();
			
}
