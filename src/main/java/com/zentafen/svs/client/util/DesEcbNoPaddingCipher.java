/*
 * Encrypts and decrypts byte arrays with DES in ECB mode without padding, sharing one Cipher that
 * is created on the first encrypt or decrypt call and re-keyed on every call. Both methods are
 * static and synchronized, so calls are serialized on the class. Encrypt zero-fills the input to
 * whole 8-byte blocks. Decrypt strips trailing zero bytes, so zero bytes at the end of the
 * original data are removed along with the fill.
 */
package com.zentafen.svs.client.util;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 *加密解密类
 */
public final class DesEcbNoPaddingCipher {
	
	private static String CIPHER_ALGO_NAME = "DES/ECB/NoPadding";
	
	private static Cipher cipher = null;

	private static DesEcbNoPaddingCipher instance = null;
	
	public static DesEcbNoPaddingCipher getInstance()
	{
		if (instance == null) {
			instance = new DesEcbNoPaddingCipher();
		}
		return instance;
	}
	
	private static boolean initialized = false;
	private static void initialize() {
		try {
			cipher = Cipher.getInstance(CIPHER_ALGO_NAME);
		} catch (Exception ex) {
		}
		initialized = true;
	}
		
	public static synchronized byte[] encrypt(String key, byte[] originData, int len) {
		// Null or zero-length input returns null before the cipher is created.
		if (originData == null || len == 0) {
			return null;
		}
		if (!initialized) {
			initialize();
		}
		
		// Rounds len up to a multiple of 8. For example, 21 gives 2 full blocks plus 1 for the
		// remainder, so 24 bytes. Bytes past len stay zero.
		byte[] paddedData = new byte[(len/8 + ((len%8==0)?0:1)) * 8];
		System.arraycopy(originData, 0, paddedData, 0, len);
		byte[] encryptedData = null;
		try {
			// The key text's bytes in the default charset form the key. A key that DES rejects, or
			// a null key, ends as an IllegalArgumentException.
			SecretKey desKey = new SecretKeySpec(key.getBytes(), "DES");
			// 用密钥初始化Cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, desKey);
			// 执行加密操作
			encryptedData = cipher.doFinal(paddedData);
		} catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException
				| NullPointerException e) {
			throw new IllegalArgumentException(e);
		}
		return encryptedData;
	}
		
	public static synchronized byte[] decrypt(String key, byte[] encryptedData, int len) {
		if (encryptedData == null || len == 0) {
			return null;
		}
		if (!initialized) {
			initialize();
		}
		
		byte[] noPaddingData = null;
		try {

			SecretKey desKey = new SecretKeySpec(key.getBytes(), "DES");
			// 用密钥初始化Cipher对象
			cipher.init(Cipher.DECRYPT_MODE, desKey);
			
			// Only the first len bytes are decrypted. A len that is not a multiple of 8 raises
			// IllegalBlockSizeException, which is rethrown as IllegalArgumentException.
			byte[] originData = cipher.doFinal(encryptedData,0,len);
			int noPaddingDataLen = originData.length;
			// Input that decrypts to all zero bytes yields an empty array.
			while (noPaddingDataLen > 0 && originData[noPaddingDataLen - 1] == '\0') {
				noPaddingDataLen--;
			}			
			noPaddingData = new byte[noPaddingDataLen];
			System.arraycopy(originData, 0, noPaddingData, 0, noPaddingDataLen);
			
		} catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException
				| NullPointerException e) {
			throw new IllegalArgumentException(e);
		}
		return noPaddingData;
	}

	/**
	 * Times 1000 round trips of a 21-byte message, printing each ciphertext as a hex dump and each
	 * decrypted text.
	 */
	public static void main(String[] args) {
		long nBegin = System.currentTimeMillis();
		for (int n = 0; n < 1000; n++) {
			String msg= "aaaaaasdfasdfasdasaaa";
			byte[] data = encrypt("12345678", msg.getBytes(), msg.getBytes().length);
			StringUtil.printHex(data);
			byte[] originData = decrypt("12345678", data, data.length);
			System.out.println(new String(originData));
		}
		long nEnd = System.currentTimeMillis();
		System.out.println("Elapse: " + (nEnd-nBegin));
	}

}
