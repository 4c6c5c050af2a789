/*
 * String encoding choices whose toString gives a charset-style label, with ENCODING_UNICODE and
 * ENCODING_UTF16LE sharing one label.
 */
package com.zentafen.svs.client.enums;

/**
 * <p>字符串编码格式
 */
public enum ENCODING {

	/**
	 * 无/未定义
	 */
	ENCODING_NONE,
	ENCODING_GBK,
	/**
	 * 等同于ENCODING_UTF16LE
	 */
	ENCODING_UNICODE,
	ENCODING_UTF8,
	/**
	 * Unicode，小端存储
	 */
	ENCODING_UTF16LE,
	/**
	 * Unicode，大端存储
	 */
	ENCODING_UTF16BE;

	@Override
	public String toString() {
		switch (this) {
		case ENCODING_NONE:
			return "NONE";
		case ENCODING_GBK:
			return "GBK";
		case ENCODING_UNICODE:
			// This is the same label as ENCODING_UTF16LE, so the two constants cannot be told
			// apart by their string form.
			return "UTF-16LE";
		case ENCODING_UTF8:
			// This label has no hyphen, unlike the UTF-16 labels.
			return "UTF8";
		case ENCODING_UTF16LE:
			return "UTF-16LE";
		case ENCODING_UTF16BE:
			return "UTF-16BE";
		default:
			return this.name();

		}
	}
}
