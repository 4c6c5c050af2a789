/*
 * Log levels declared from LOG_OFF through LOG_ALL, so ordinal() follows this order.
 */
package com.zentafen.svs.client.enums;

/**
 * <p>日志级别枚举
 */
public enum  LOG_LEVEL {
	LOG_OFF,LOG_FATAL,LOG_ERROR,LOG_WARN,LOG_INFO,LOG_DEBUG,LOG_TRACE,LOG_ALL
}
