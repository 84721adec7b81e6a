/*
 * Encodes bytes as Base64 with "=" padding and inserts a space after every 15 four-character
 * groups. Empty input returns "".
 */
package com.solretix.offers;

public class Base64Encoder {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public static String encode(byte[] raw) {

		StringBuffer encoded = new StringBuffer(raw.length*3/2);
		int i = 0;
		final int len = raw.length;
		int j = 0;
		int n = len - 3;
		while (i <= n) {
			int d = ((raw[i] & 0xff) << 16) | ((raw[i + 1] & 0xff) << 8) | (raw[i + 2] & 0xff);
			encoded.append(ALPHABET[(d >> 18) & 0x3f]);
			encoded.append(ALPHABET[(d >> 12) & 0x3f]);
			encoded.append(ALPHABET[(d >> 6) & 0x3f]);
			encoded.append(ALPHABET[d & 0x3f]);
			i += 3;

			// j counts full groups; the post-increment compares the old value, so the space
			// follows groups 15, 30 and so on.
			if (j++ >= 14) {
				j = 0;
				encoded.append(" ");
			}
		}

		// Two leftover bytes give three characters and "=", and one leftover byte gives two
		// characters and "=="; e.g. 5 bytes encode as one full group, then three characters plus
		// "=".
		if (i == len - 2) {
			int d = ((raw[i] & 0xff) << 16) | ((raw[i + 1] & 0xff) << 8);
			encoded.append(ALPHABET[(d >> 18) & 0x3f]);
			encoded.append(ALPHABET[(d >> 12) & 0x3f]);
			encoded.append(ALPHABET[(d >> 6) & 0x3f]);
			encoded.append("=");
		} else if (i == len - 1) {
			int d = ((raw[i] & 0xff) << 16);
			encoded.append(ALPHABET[(d >> 18) & 0x3f]);
			encoded.append(ALPHABET[(d >> 12) & 0x3f]);
			encoded.append("==");
		}
		return encoded.toString();
	}

}
