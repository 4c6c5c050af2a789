/*
 * Converts between strings, bytes, Base64 (commons-codec) and hex, and wraps Base64 text into PEM
 * form with 64-character lines between BEGIN and END lines of the given type.
 */
package com.zentafen.svs.client.utils;

import com.zentafen.svs.client.enums.ENCODING;
import com.zentafen.svs.client.interfaces.IConvert;

import org.apache.commons.codec.binary.Base64;

public class ConvertImpl implements IConvert {

    public String Base64Encode(String originalString, ENCODING encoding) throws Exception {
        // encoding.toString() is used as the charset name; with UTF-8, "中" becomes three bytes and
        // then "5Lit".
        return Base64Encode(originalString.getBytes(encoding.toString()));
    }

    public String Base64Encode(byte[] data) {
        return new String(Base64.encodeBase64(data));
    }

    public byte[] Base64Decode(String encodedString) {
        return Base64.decodeBase64(encodedString.getBytes());
    }

    public byte[] hexStringToBytes(String hexString) {
        // Two characters make one byte, parsed case-insensitively; with an odd length the last
        // character is dropped, since length / 2 rounds down.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF keeps a negative byte in 0..255, so (byte) 0xff prints as ff.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public String pkcs7ToPEM(String pkcs7, String pkcs7Type) throws Exception {
        StringBuilder sb = new StringBuilder("-----BEGIN " + pkcs7Type + "-----\n");
        // 80 characters give lines of 64 and 16; the END line has no newline after it.
        for (int i = 0; i < pkcs7.length(); i += 64) {
            sb.append(pkcs7, i, Math.min(i + 64, pkcs7.length())).append("\n");
        }
        return sb.append("-----END " + pkcs7Type + "-----").toString();
    }
}
