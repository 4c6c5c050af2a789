/*
 * Stand-in for the maker's com.zentafen.security.asn1.DecodeException (not to
 * be had): thrown when bytes do not decode as the ASN.1 structure asked for.
 */
package com.zentafen.security.asn1;

public class DecodeException extends Exception {
	public DecodeException(String message, Throwable cause) {
		super(message, cause);
	}
}
