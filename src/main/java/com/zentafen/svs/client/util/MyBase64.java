package com.zentafen.svs.client.util;

import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 of the first len bytes, without line breaks.
 */
public final class MyBase64 {

	public static byte[] encode(byte[] data, int len) {
		return Base64.getEncoder().encode(Arrays.copyOf(data, len));
	}

	public static byte[] decode(byte[] base64, int len) {
		// The MIME decoder skips line breaks and other non-Base64 characters in the input.
		return Base64.getMimeDecoder().decode(Arrays.copyOf(base64, len));
	}
}
