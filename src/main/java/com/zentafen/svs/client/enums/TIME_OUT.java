package com.zentafen.svs.client.enums;

/**
 * <p>超时类型枚举
 */
public enum TIME_OUT {
	/**
	 * 连接超时
	 */
	TIME_OUT_CONNECT,
	/**
	 * 等待超时
	 */
	TIME_OUT_SO;
}
