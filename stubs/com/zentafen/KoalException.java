/*
 * Stand-in for the maker's com.zentafen.KoalException (not to be had):
 * the base of SvsClientException, an exception with an error code.
 */
package com.zentafen;

public class KoalException extends Exception {
	private int errorCode = 0;

	public KoalException() {
		super();
	}

	public KoalException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
