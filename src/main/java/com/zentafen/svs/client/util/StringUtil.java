/*
 * Formats bytes as two-digit hex and printable characters, prints hex dumps built from those two
 * helpers, and offers simple empty-string and Base64-alphabet checks.
 */
package com.zentafen.svs.client.util;

public class StringUtil {
	
	public static String byte2HexStr(byte by) {
		// Masking to 0–255 makes negative bytes print as two digits, for example -1 as "ff".
		// Single digits are zero-padded, so 10 becomes "0a".
		String hexStr = Integer.toHexString(by & 0XFF);
		if (hexStr.length() == 1) {
			return "0" + hexStr;
		} else {
			return hexStr;
		}
	}
	
	public static char byte2char(byte by) {
		// Byte is signed, so this also sends every byte from 0x80 up to '.'.
		if (by < 32) {
			return '.';
		}
		if (by >= 128)
		{
			return '.';
		}
		return (char) by;
	}

	public static void printHex(byte[] data) {
		if (data == null) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		int nCol = 0;
		int nRow = 0;
		// Prints full 16-byte rows first. The last row pads each missing byte with three spaces,
		// so 21 bytes give one full row plus 5 bytes and 11 blanks. A length that is a multiple of
		// 16 ends with a blank row.
		for (nRow = 0; nRow < data.length/16; nRow++)
		{
			for (nCol = 0; nCol < 16; nCol++)
			{
				sb.append(byte2HexStr(data[nRow*16+nCol]));
				sb.append(" ");
			}
			sb.append(" - ");
			for (nCol = 0; nCol < 16; nCol++) {
				sb.append(byte2char(data[nRow*16+nCol]));
			}
			sb.append("\r\n");
		} // for nRow
		
		// 打印最后一行		
		for (nCol = 0; nCol < 16; nCol++)
		{
			if (nRow*16+nCol < data.length) {			
				sb.append(byte2HexStr(data[nRow*16+nCol]));
				sb.append(" ");
			} else  {
				sb.append(" "); sb.append(" "); sb.append(" ");
			}
		}
		sb.append(" - ");
		for (nCol = 0; nCol < 16; nCol++)
		{
			if (nRow*16+nCol < data.length) {			
				sb.append(byte2char(data[nRow*16+nCol]));
			} else {
				sb.append(" ");
			}
		}
		System.out.println(sb.toString());
	}


	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Only the characters are checked, not the length or where '=' appears. An empty array returns
	 * true.
	 */
	public static boolean isBase64(byte[] data) {
		for (byte b : data) {
			if (!((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
					|| b == '+' || b == '/' || b == '=')) {
				return false;
			}
		}
		return true;
	}

}
