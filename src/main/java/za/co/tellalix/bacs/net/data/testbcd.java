/*
 * Turns four bytes into a long by reading them as packed two-digit hex text; main decodes four
 * 0xff bytes on the console.
 */
package za.co.tellalix.bacs.net.data;

import java.nio.ByteBuffer;

public class testbcd {

	static void do1() {
		byte b = 0x0f;
		String s = String.format("%02x", b);
		try {
			int i = Integer.parseInt(s);
			System.out.println(i);
		} catch (Exception e) {
			do2(b + "");
		}
	}

	static void do2(String bStr) {
		int i = Integer.parseInt(bStr, 16);
		String s = String.format("%02d", i);
		System.out.println(s);
	}

	public static void main(String[] args) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.put((byte) 0xff);
		bb.put((byte) 0xff);
		bb.put((byte) 0xff);
		bb.put((byte) 0xff);
		System.out.println(decode(bb));
	}

	public static long decode(ByteBuffer buffer) {
		// decoding a bcd number to a long
		long i;
		String s = "";
		String si;
		// Reads from index 0 whatever the current position is, so at least four bytes must be
		// present or get throws.
		buffer.position(0);
		for (int j = 0; j < 4; j++) {
			s += String.format("%02x", buffer.get());
		}
		try {
			i = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// non-decimal nibbles: write each nibble as two decimal digits
			i = 0;
			si = "";
			for (int j = 0; j < s.length(); j++) {
				int b = Integer.parseInt(s.substring(j, j + 1), 16);
				si += String.format("%02d", b);
			}
			i = Long.parseLong(si);
		}
		return i;
	}

}
