/*
 * Loads RSA keys from text streams and encrypts or decrypts byte arrays with them. readKey joins
 * all lines, removes the dashed markers and Base64-decodes the rest. The public loader parses
 * those bytes as X.509 and the private loader as PKCS#8. Key loading throws on bad input, while
 * the cipher calls print the failure and return null.
 */
package com.valbevo.lemon.android.utils.encrypt;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加解密：RSA/ECB/PKCS1Padding；密钥为PEM文本（X.509公钥、PKCS#8私钥），首尾的"-----"行可有可无
 */
public class RSAUtils {

	private static final String RSA_ALGORITHM = "RSA/ECB/PKCS1Padding";

	public static PublicKey loadPublicKey(InputStream in) throws Exception {
		byte[] keyBytes = readKey(in);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
	}

	public static PrivateKey loadPrivateKey(InputStream in) throws Exception {
		byte[] keyBytes = readKey(in);
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
	}

	/** 去掉"-----BEGIN/END ...-----"标记，其余Base64解码（空白忽略） */
	private static byte[] readKey(InputStream in) throws Exception {
		// ISO-8859-1 maps every byte to one char, so any input reads without a decoding error.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// Lines are joined without separators, so line breaks are gone before the markers are
			// stripped.
			sb.append(line);
		}
		// The pattern removes each marker together with its words, for example "-----BEGIN PUBLIC
		// KEY-----", and leaves only the Base64 body.
		return Base64.decode(sb.toString().replaceAll("-----[^-]*-----", ""), Base64.DEFAULT);
	}

	/** 公钥加密；失败返回null */
	public static byte[] encryptData(byte[] data, PublicKey publicKey) {
		try {
			Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// With PKCS#1 padding, one call takes at most the key's byte length minus 11, which is
			// 117 bytes for a 1024-bit key. Longer data fails here and gives null.
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 私钥解密；失败返回null */
	public static byte[] decryptData(byte[] encryptedData, PrivateKey privateKey) {
		try {
			Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			return cipher.doFinal(encryptedData);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
