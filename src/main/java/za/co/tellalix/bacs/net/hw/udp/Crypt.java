/*
 * Holds four AES ciphers in ECB mode without padding: a header pair keyed at construction, and a
 * data pair that stays unusable until setKeySpecData derives a key from a received token. Each
 * encrypt or decrypt call works on whole 16-byte blocks. It returns an empty array instead of
 * throwing when the input is not a whole number of blocks.
 */
package za.co.tellalix.bacs.net.hw.udp;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Crypt {
	private Cipher deCodeHdr, deCodeData, enCodeHdr, enCodeData;
	private SecretKeySpec keySpecHdr, keySpecData;
	public static int KEY_SIZE = 16;
	
	/**
	 * Any setup exception is only printed, which leaves the ciphers not yet reached null or
	 * uninitialised.
	 */
	public Crypt() {
		
	try {
        deCodeHdr = Cipher.getInstance("AES/ECB/NoPadding");
        enCodeHdr = Cipher.getInstance("AES/ECB/NoPadding");
        deCodeData = Cipher.getInstance("AES/ECB/NoPadding");
        enCodeData = Cipher.getInstance("AES/ECB/NoPadding");

        keySpecHdr = new SecretKeySpec(new byte[]
        		{0x00, 0x00, 0x00, 0x00, 0x00,
        		0x00, 0x00, 0x00, 0x00, 0x00, 
        		0x00, 0x00, 0x00, 0x00, 0x00, 0x00},"AES");

        keySpecData = null;
        
        deCodeHdr.init(Cipher.DECRYPT_MODE, keySpecHdr);
        enCodeHdr.init(Cipher.ENCRYPT_MODE, keySpecHdr);
	
		
	} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
	} catch (NoSuchPaddingException e) {
			e.printStackTrace();
	} catch (InvalidKeyException e) {
			e.printStackTrace();
	} 
	
	
	}
	
	public byte[] deCryptHdr (byte[] data) {
		try {
			byte[] dataOut = deCodeHdr.doFinal(data);
			return dataOut;
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return new byte[0];
	}
	
	public byte[]  enCryptHdr (byte[] data) {
		try {
			byte[] dataOut = enCodeHdr.doFinal(data);
			return dataOut;
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return new byte[0];
	}
	
	/**
	 * Needs setKeySpecData to have installed a key first, which isCryptDataReady reports.
	 */
	public byte[]  deCryptData (byte[] data) {
		try {
			byte[] dataOut = deCodeData.doFinal(data);
			return dataOut;
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return new byte[0];
	}
	
	public byte[]  enCryptData (byte[] data) {
		try {
			byte[] dataOut = enCodeData.doFinal(data);
			return dataOut;
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return new byte[0];
	}
	
	/**
	 * Tokens shorter than 32 bytes are ignored. The three-byte shift rewrites the caller's array
	 * in place, and it happens even when the digit check then rejects the token; in that case the
	 * existing data ciphers stay unchanged.
	 */
	public void setKeySpecData(byte[] data) {
		if (data == null || data.length < 32)
			return;
		System.arraycopy( data, 3, data, 0, 29 );
		if (!isDigit(data[5]) || !isDigit(data[6]) || !isDigit(data[7]))
			return;
		
		// the data key is picked from fixed and digit-selected positions of the shifted token
		byte[] key = new byte[KEY_SIZE];
		int i = 0;
		key[i++] = data[0];
		key[i++] = data[23];
		key[i++] = data[1];
		key[i++] = data[24];
		key[i++] = data[2];
		key[i++] = data[26];
		key[i++] = data[3];
		key[i++] = data[27];
		key[i++] = data[4];
		key[i++] = data[19];
		// The ASCII digits at positions 6, 7 and 5 give offsets 0 to 9, which keeps the indices
		// within 10..19 and 19..28 of the 29 shifted bytes. For example, a '3' at position 6
		// selects data[13].
		key[i++] = data[10  + (data[6] - 0x30)];
		key[i++] = data[10  + (data[7] - 0x30)];
		key[i++] = data[19  + (data[5] - 0x30)];
		key[i++] = data[17];
		key[i++] = data[28];
		keySpecData = new SecretKeySpec(key , "AES");
		
		try {
			deCodeData.init(Cipher.DECRYPT_MODE, keySpecData);
			enCodeData.init(Cipher.ENCRYPT_MODE, keySpecData);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
	}
	
	private static boolean isDigit(byte b) {
		return b >= 0x30 && b <= 0x39;
	}
	
	public boolean isCryptDataReady() {
		if (keySpecData != null)
			return true;
		return false;
	}
	
	public int getBlockSize() {
		return enCodeHdr.getBlockSize();
	}
	
}
