/*
 * Encrypts and decrypts byte arrays with single DES in ECB mode, doing its own zero padding rather
 * than using a cipher padding scheme. Both static methods share one Cipher object, which is
 * created lazily on the first call and re-initialized with the given key on every call. That
 * sharing is why both methods are synchronized.
 */
package com.zentafen.svs.client.util;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class DesEcbNoPaddingCipher {
	private static String   CIPHER_ALGO_NAME = "DES/ECB/NoPadding";
	private static Cipher   cipher = null;
	private static DesEcbNoPaddingCipher instance = null;
	
	public static DesEcbNoPaddingCipher getInstance(){
		if (instance == null) {
			instance = new DesEcbNoPaddingCipher();
		}
		return instance;
	}
	
	/**
	 * This is set even if Cipher.getInstance failed, so creation is tried only once. A null cipher
	 * then surfaces as IllegalArgumentException, wrapping the NullPointerException that init
	 * throws.
	 */
	private static boolean initialized = false;
	private static void initialize(){
		try {
			cipher = Cipher.getInstance(CIPHER_ALGO_NAME);
		} catch (Exception e) {
		}
		
		initialized = true;
	}
	
	public static synchronized byte[] encrypt(String key, byte[] originData, int len) {
		if (originData == null) {
			return null;
		}
		
		if (len == 0){
			return null;
		}
		
		if (!initialized){
			initialize();
		}
		
		// zero-pad up to a multiple of the 8-byte DES block size
		byte[] paddedData = new byte[((len / 8 + ((len % 8 == 0) ? 0 : 1)) * 8)];
		// The array size rounds len up to a multiple of 8. For len 21, 21/8 is 2, plus 1 for the
		// remainder of 5, giving 24 bytes whose last 3 stay zero; len 16 gives exactly 16.
		System.arraycopy(originData, 0, paddedData, 0, len);
		
		byte[] encryptedData = null;
		try {
			// The key string's bytes form the DES key, and a key that Cipher.init rejects is
			// rethrown as IllegalArgumentException.
			SecretKeySpec desKeySpec = new SecretKeySpec(key.getBytes(), "DES");
			SecretKey desKey = desKeySpec;
			cipher.init(Cipher.ENCRYPT_MODE, desKey);
			encryptedData = cipher.doFinal(paddedData);
		} catch (InvalidKeyException 
			|    BadPaddingException
			|    IllegalBlockSizeException
			|    NullPointerException   
			e){
			throw new IllegalArgumentException(e);
		}
		return encryptedData;
	}
	
	public static synchronized byte[] decrypt(String key, byte[] encryptedData, int len) {
		if (encryptedData == null) {
			return null;
		}
		
		if (len == 0){
			return null;
		}
				
		if (!initialized){
			initialize();
		}
		
		byte[] noPaddingData = null;
		try {
			SecretKeySpec desKeySpec = new SecretKeySpec(key.getBytes(), "DES");
			SecretKey desKey = desKeySpec;
	        cipher.init(Cipher.DECRYPT_MODE, desKey);
			// len must be a multiple of 8 because the cipher removes no padding; otherwise
			// IllegalBlockSizeException is rethrown as IllegalArgumentException.
			byte[] originData = cipher.doFinal(encryptedData, 0, len);
			int    noPaddingDataLen = originData.length;
			
			// strip the trailing zero padding
			while (originData[noPaddingDataLen - 1] == 0){
				// Stopping at zero makes an all-zero result yield an empty array instead of
				// reading index -1.
				if (--noPaddingDataLen <= 0){
					break;
				}
			}
			noPaddingData = new byte[noPaddingDataLen];
			System.arraycopy(originData, 0, noPaddingData, 0, noPaddingDataLen);
        } catch (InvalidKeyException 
				|    BadPaddingException
				|    IllegalBlockSizeException
				|    NullPointerException   
				e) {
			throw new IllegalArgumentException(e);
        }
		
		return noPaddingData;
	}
	
	public static void main(String[] args) {
		long nBegin = System.currentTimeMillis();
		
		// Times 1000 encrypt/decrypt round trips of a 21-byte message.
		for (int n=0; n<1000; n++) {
			String    msg     = "aaaaaasdfasdfasdasaaa";
			byte[]    data    = encrypt("12345678", msg.getBytes(), msg.getBytes().length);
			StringUtil.printHex(data);
			byte[]    originData = decrypt("12345678", data, data.length);
			System.out.println(new String(originData));
		}
		
		long nEnd = System.currentTimeMillis();
		System.out.println(new StringBuffer("Elapse: ")
							.append(nEnd - nBegin).toString());
	}
}
