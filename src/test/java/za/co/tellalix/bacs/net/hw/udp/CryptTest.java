/*
 * Tests Crypt. Header encryption needs no setup and round-trips; data encryption is only ready
 * after setKeySpecData has been given a usable token.
 */
package za.co.tellalix.bacs.net.hw.udp;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class CryptTest {

	private static byte[] token(String digits) {
		// The token is 32 bytes of letters counting up from 'A', with the three digit characters
		// then written over bytes 8 to 10.
		byte[] t = new byte[32];
		for (int i = 0; i < t.length; i++)
			t[i] = (byte) ('A' + i);
		// after the 3-byte shift, positions 5..7 hold the digits that pick key bytes
		t[8] = (byte) digits.charAt(0);
		t[9] = (byte) digits.charAt(1);
		t[10] = (byte) digits.charAt(2);
		return t;
	}

	@Test
	public void frameHeaderAndDataRoundTrip() {
		Crypt crypt = new Crypt();
		byte[] hdr = "0123456789abcdef".getBytes();
		byte[] enc = crypt.enCryptHdr(hdr);
		// Requiring the ciphertext to differ stops an identity transform from passing the round
		// trip.
		assertFalse(Arrays.equals(hdr, enc));
		assertArrayEquals(hdr, crypt.deCryptHdr(enc));

		assertFalse(crypt.isCryptDataReady());
		crypt.setKeySpecData(token("123"));
		assertTrue(crypt.isCryptDataReady());
		byte[] data = new byte[32];
		data[3] = 7;
		assertArrayEquals(data, crypt.deCryptData(crypt.enCryptData(data)));
	}

	@Test
	public void dataKeyNeedsDigitsAndFullToken() {
		Crypt crypt = new Crypt();
		// A 31-byte array, one short of the helper's 32, leaves data encryption not ready.
		crypt.setKeySpecData(new byte[31]);
		assertFalse(crypt.isCryptDataReady());
		// A full token whose middle digit is 'x' is also refused.
		crypt.setKeySpecData(token("1x3"));
		assertFalse(crypt.isCryptDataReady());
	}
}
