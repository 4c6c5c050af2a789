package com.zentafen.svs.client.enums;

/**
 * <p>摘要算法枚举
 */
public enum DIGEST_TYPE {
	/**
	 * MD2，-----待定-----
	 */
	DIGEST_TYPE_MD2,
	/**
	 * RAW，不摘要
	 */
	DIGEST_TYPE_NONE,
	/**
	 * MD5，不摘要
	 */
	DIGEST_TYPE_MD5,
	/**
	 * SHA1，摘要
	 */
	DIGEST_TYPE_SHA1,
	/**
	 * SM3 国密摘要算法，不摘要
	 */
	DIGEST_TYPE_SM3,
	/**
	 * SHA1 + SHA1，-----待定-----
	 */
	DIGEST_TYPE_SHA1_SHA1,
	/**
	 *  MD2 + SHA1 + SHA1，-----待定-----
	 */
	DIGEST_TYPE_MD2_SHA1_SHA1,
	/**
	 *  MD5 + SHA1 + SHA1，-----待定-----
	 */
	DIGEST_TYPE_MD5_SHA1_SHA1,
	/**
	 *  SHA1 + SHA1 + SHA1，-----待定-----
	 */
	DIGEST_TYPE_SHA1_SHA1_SHA1,
	/**
	 * 自动识别（仅验证原文有效）
	 */
	DIGEST_TYPE_AUTO;

	@Override
	public String toString() {
		switch (this) {
		case DIGEST_TYPE_MD2:
			return "MD2";
		// NONE is rendered as RAW, not as NONE.
		case DIGEST_TYPE_NONE:
			return "RAW";
		case DIGEST_TYPE_MD5:
			return "MD5";
		case DIGEST_TYPE_SHA1:
			return "SHA1";
		case DIGEST_TYPE_SM3:
			return "SM3";
		// The chained SHA1 types and AUTO have no case, so their toString is the full constant
		// name, prefix included.
		default:
			return this.name();
		}
	}
}
