/*
 * Stand-in for the maker's com.zentafen.security.util.Base64 (not to be had):
 * a lenient decoder that skips every character outside the Base64 alphabet,
 * padding included, and never throws.
 */
package com.zentafen.security.util;

import java.io.ByteArrayOutputStream;

public class Base64 {
	public static byte[] decode(byte[] data) {
		ByteArrayOutputStream clean = new ByteArrayOutputStream();
		for (byte b : data) {
			if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9') || b == '+' || b == '/') {
				clean.write(b);
			}
		}
		byte[] text = clean.toByteArray();
		int len = text.length % 4 == 1 ? text.length - 1 : text.length;
		return java.util.Base64.getDecoder().decode(new String(text, 0, len).concat("==".substring(0, (4 - len % 4) % 4)));
	}
}
