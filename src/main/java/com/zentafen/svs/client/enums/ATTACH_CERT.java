/*
 * Chooses how much certificate material to attach, with toString giving NONE, CERT or CHAIN.
 */
package com.zentafen.svs.client.enums;

public enum ATTACH_CERT {
	ATTACH_CERT_NONE, ATTACH_CERT_CERT, ATTACH_CERT_CHAIN;

	@Override
	public String toString() {
		switch (this) {
		case ATTACH_CERT_NONE:
			return "NONE";
		case ATTACH_CERT_CERT:
			return "CERT";
		case ATTACH_CERT_CHAIN:
			return "CHAIN";
		// This returns the constant's own name for any constant added later without a case.
		default:
			return this.name();
		}
	}
}
