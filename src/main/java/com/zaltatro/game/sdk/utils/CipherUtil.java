/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 through Base64Coder. Both methods take the key and the IV from the same key bytes.
 * Both return null instead of throwing when anything fails, including a null key or input.
 */
package com.zaltatro.game.sdk.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CipherUtil {

	/**
	 * 加密，返回base64encode结果
	 * 
	 * @param needEncrypted
	 * @param key
	 *            8位字符
	 * @return
	 */
	public static String encrypt(String needEncrypted, String key) {
		String encrypted = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			// DES in CBC mode needs an 8 byte IV, and the key's UTF-8 bytes are used whole here. A
			// key that is not exactly 8 bytes therefore makes cipher.init throw and the method
			// return null; DESKeySpec itself reads only the first 8 bytes.
			IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			byte[] encryptBytes = cipher.doFinal(needEncrypted.getBytes("UTF-8"));
			encrypted = Base64Coder.encode(encryptBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}

	/**
	 * 解密，先做base64decode操作，再解密
	 * 
	 * @param encrypted
	 * @param key
	 * @return
	 */
	public static String decrypt(String encrypted, String key) {
		String decrypted = null;
		// Null input returns null without touching the cipher; bad Base64 or a wrong key is caught
		// below and also yields null.
		if (encrypted == null) {
			return decrypted;
		}
		try {
			byte[] encryptBytes = Base64Coder.decode(encrypted);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
			byte [] clearBytes = cipher.doFinal(encryptBytes);
			decrypted = new String(clearBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypted;
	}
	

}
