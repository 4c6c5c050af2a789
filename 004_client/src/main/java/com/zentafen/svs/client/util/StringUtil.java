/*
 * Formats bytes for console output: two helpers render a single byte, and printHex prints a dump
 * of 16 bytes per row, with hex on the left and characters on the right.
 */
package com.zentafen.svs.client.util;

public class StringUtil {
	public static String byte2HexStr(byte by) {
		// Masking with 0xFF maps negative bytes to 0..255, so -1 gives "ff", and single digits get
		// a leading zero, so 10 gives "0a".
		String s = Integer.toHexString(by & 0xFF);
		return (s.length() == 1) ? new StringBuffer("0").append(s).toString() : s;
	}
	
	public static char byte2char(byte by) {
		// non-printable ASCII code
		if (by < 0x20) {
			return '.';
		}
		
		// ASCII code > 127
		if (by >= 0x80) {
			return '.';
		}
		
		return (char) (by & 0xFF);
	}
	
	public static void printHex(byte[] data) {
		if (data == null) {
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		
		int nRow = 0;
		for (nRow=0; nRow<data.length/16; nRow++) {
			for (int nCol=0; nCol<16; nCol++) {
				sb.append(byte2HexStr(data[nRow*16+nCol]));
				sb.append(" ");
			}
				
			sb.append(" - ");
		
			for (int nCol=0; nCol<16; nCol++) {
				sb.append(byte2char(data[nRow*16+nCol]));
			}
			sb.append("\r\n");
		}
		
		// nRow now indexes the first incomplete row. Each missing byte becomes three spaces to
		// keep the character column aligned, so 20 bytes print one full row, then 4 bytes and 12
		// blanks.
		for (int nCol=0; nCol<16; nCol++) {
			if (nRow*16+nCol<data.length) {
				sb.append(byte2HexStr(data[nRow*16+nCol]));
				sb.append(" ");
			} else {
				sb.append(" ");
				sb.append(" ");
				sb.append(" ");
			}
		}

		sb.append(" - ");
		
		for (int nCol=0; nCol<16; nCol++) {
			if (nRow*16+nCol<data.length) {
				sb.append(byte2char(data[nRow*16+nCol]));
			} else {
				sb.append(" ");
			}
		}
		
		System.out.println(sb.toString());
	}
}
