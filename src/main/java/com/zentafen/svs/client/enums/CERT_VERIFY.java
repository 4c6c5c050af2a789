/*
 * Certificate verification levels, where toString drops the CERT_VERIFY_ prefix so that each level
 * gives a short token such as CHAIN or IGNORETIME.
 */
package com.zentafen.svs.client.enums;

/**
 * <p>证书校验级别
 */
public enum CERT_VERIFY {

	/**
	 * 无。指不进证书校验。
	 */
	CERT_VERIFY_NONE,
	/**
	 * 证书链校验。指SVS服务器会根据设置的信任根验证证书是否有效。
	 */
	CERT_VERIFY_CHAIN,
	/**
	 * CRL/OCSP 看服务端配置
	 * <br>在进行证书链校验的同时，验证证书吊销状态。
	 */
	CERT_VERIFY_STATUS,
	/**
	 * 忽略有效期校验。
	 * <br>不仅忽略证书有效期验证也忽略CRL有效期验证
	 */
	CERT_VERIFY_IGNORETIME;

	/**
	 * For example, CERT_VERIFY_STATUS.toString() returns "STATUS", while name() still returns the
	 * full constant name.
	 */
	@Override
	public String toString() {
		switch (this) {
		case CERT_VERIFY_NONE:
			return "NONE";
		case CERT_VERIFY_CHAIN:
			return "CHAIN";
		case CERT_VERIFY_STATUS:
			return "STATUS";
		case CERT_VERIFY_IGNORETIME:
			return "IGNORETIME";
		default:
			return this.name();
		}
	}
}
