// Stand-in for the vendor's device SDK (itron): its byte helpers.
package com.itron.android.ftf;

public class Util {
	/** BCD bytes to their digits, two a byte: {0x12, 0x34} gives "1234". */
	public static String BcdToString(byte[] bcd) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bcd.length; i++) {
			sb.append(Character.toUpperCase(Character.forDigit((bcd[i] >> 4) & 0x0f, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(bcd[i] & 0x0f, 16)));
		}
		return sb.toString();
	}
}
