/*
 * Checked exception that carries a message about a data object coding failure.
 */
package za.co.tellalix.bacs.net.data;

public class DataObjectCodingException extends Exception {
	
	public DataObjectCodingException(String msg){
		super(msg);
	}

}
