/*
 * Symmetric cipher choices, where toString drops the SYM_ALGOR_ prefix to give DES, 3DES, AES or
 * SM4.
 */
package com.zentafen.svs.client.enums;

/**
 * <p>对称加密算法枚举
 */
public enum SYM_ALGOR {

	/**
	 * 单DES，不支持
	 * */
	SYM_ALGOR_DES,

	/**
	 * 3DES，不支持
	 * */
	SYM_ALGOR_3DES,

	/**
	 * AES
	 * */
	SYM_ALGOR_AES,

	/**
	 * sm4
	 * */
	SYM_ALGOR_SM4;

	@Override
	public String toString() {
		switch (this) {
		case SYM_ALGOR_DES:
			return "DES";
		case SYM_ALGOR_3DES:
			return "3DES";
		case SYM_ALGOR_AES:
			return "AES";
		case SYM_ALGOR_SM4:
			return "SM4";
		// Each current constant has its own case, so only a constant added without one returns
		// name() here.
		default:
			return this.name();

		}
	}
	
}
