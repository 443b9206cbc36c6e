/*
 * Checked exception for messages that cannot be decoded, tagged with a category; constructors
 * without an explicit category use UnDefinedButChecked.
 */
package za.co.tellalix.bacs.net.exceptions;

/**
 * This Exception is thrown when the message format cannot be decoded.
 * 
 */
public class MessageFormatException extends Exception {

	private ExceptionTypes type;

	public enum ExceptionTypes {
		UnDefinedButChecked, Split, FCLoop, IdTc, Len, Data, CRC, UnChecked
	}
	
	public MessageFormatException() {
		type = ExceptionTypes.UnDefinedButChecked;
	}

	public MessageFormatException(String message) {
		super(message);
		type = ExceptionTypes.UnDefinedButChecked;
	}

	public MessageFormatException(String message, String toDecode) {
		this(message, toDecode, ExceptionTypes.UnDefinedButChecked);
	}
	
	public MessageFormatException(String message, String toDecode,ExceptionTypes type) {
		// Example: message "bad length" and toDecode "0A1B" give "Message format error: bad length
		// [0A1B]".
		super("Message format error: " + message + " [" + toDecode + "]");
		this.type = type;
	}
	
	public ExceptionTypes getType(){
		return type;
	}
}
