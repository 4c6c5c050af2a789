/*
 * Names which item to take from a PKCS7 structure, with toString giving CERT or DATA.
 */
package com.zentafen.svs.client.enums;

/**
 * <p>PKCS7项
 */
public enum PKCS7_ITEM {

	/**
	 * 无/未定义
	 */
	P7_NONE,
	/**
	 * Base64 编码后的签名者证书
	 */
	P7_CERT,
	/**
	 * 签名者原文信息
	 */
	P7_ORIGIN_DATA;
	
	@Override
	public String toString() {
		switch (this) {
		case P7_CERT:
			return "CERT";
		case P7_ORIGIN_DATA:
			return "DATA";
		// P7_NONE has no short label, so it comes here and returns its constant name.
		default:
			return this.name();
		}
	}
}
