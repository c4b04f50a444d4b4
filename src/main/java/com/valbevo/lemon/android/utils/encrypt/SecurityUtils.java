/*
 * Encrypts and decrypts strings with AES, using the key string's UTF-8 bytes as the key. Cipher
 * bytes are turned into Base64 text and back. Any failure is printed and gives null.
 */
package com.valbevo.lemon.android.utils.encrypt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密：AES/ECB/PKCS5Padding，密钥为16个字符的UTF-8字节，明文UTF-8，密文Base64
 */
public class SecurityUtils {

	private static final String AES_ALGORITHM = "AES/ECB/PKCS5Padding";

	/** 加密，返回Base64（DEFAULT，带换行）；失败返回null */
	public static String encrypt(String key, String plain) {
		try {
			Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
			// The key's byte length picks the AES variant: 16 bytes gives AES-128, and lengths
			// other than 16, 24 or 32 fail at init.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			// PKCS5 padding fills whole 16-byte blocks, so a 5-byte plaintext gives 16 cipher
			// bytes and a 16-byte one gives 32.
			byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
			return new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 解密Base64密文（忽略空白）；失败返回null */
	public static String decrypt(String key, String cipherText) {
		try {
			Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
			return new String(decrypted, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
