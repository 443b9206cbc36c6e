/*
 * Collects flash image bytes in memory and later lets them be read back as a stream. Writes append
 * to a growing buffer. The first call to any read method copies that buffer into an input stream,
 * and after that every write throws IllegalStateException.
 */
package za.co.tellalix.bacs.net.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.tools.LharLogger;

public class FlashBinFile {

	private ByteArrayOutputStream outputStream;
	private ByteArrayInputStream inputStream; 
	private static LharLogger logger = new LharLogger(FlashBinFile.class);
	
	public FlashBinFile(int size){
		outputStream = new ByteArrayOutputStream(size);
	}
	
	public void write(MicroMessage mm){
		// first 14 bytes of the message
		if(inputStream == null){
			// getBytes() must return at least 14 bytes; otherwise the output stream throws
			// IndexOutOfBoundsException.
			outputStream.write(mm.getBytes(), 0 ,14);
		}else{
			throw new IllegalStateException("Cannot write after read has stared");
		}
	}
	
	public void write(byte[] configBlockBytes){
		if(inputStream == null){
			outputStream.write(configBlockBytes, 0, configBlockBytes.length);
		}else{
			throw new IllegalStateException("Cannot write after read has stared");
		}
	}
	
	public int read(byte[] b){
		if(inputStream == null){
			inputStream = new ByteArrayInputStream(outputStream.toByteArray());
		}
		try {
			// Returns -1 once all bytes have been consumed.
			return inputStream.read(b);
		} catch (IOException e) {
			//should not occur when reading from a byte array.
		}
		return 0;
	}
	
	public int read() {
		if(inputStream == null){
			inputStream = new ByteArrayInputStream(outputStream.toByteArray());
		}
		return inputStream.read();
	}
	
	public byte[] readAll(){
		if(inputStream == null){
			inputStream = new ByteArrayInputStream(outputStream.toByteArray());
		}
		// available() counts only unread bytes, so after earlier reads this returns the remainder.
		// For example, 38 bytes written and one 16-byte read leave 22.
		int size = inputStream.available();
		byte[] ret = new byte[size];
		try {
			inputStream.read(ret);
			return ret;
		} catch (IOException e) {
			// should not occur when reading from a byte array.
			}
		return null;
	}
	
	
}
