/*
 * Creates and checks SHA1WithRSA signatures and carries them as Base64 text. The two overloads of
 * each method differ in how the content becomes bytes: one uses a named charset and the other uses
 * the platform default. A signature made one way verifies the other way only if both give the same
 * bytes. Every method catches all exceptions, prints the trace and returns null, an empty array or
 * false.
 */
package com.valbevo.lemon.android.utils.encrypt;

import android.util.Base64;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * 签名
 */
public class RSASignatureUtils {

	public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	public static String sign(String content, PrivateKey privateKey,String encode){
		try {

			Signature signature = Signature
					.getInstance(SIGN_ALGORITHMS);

			signature.initSign(privateKey);
			signature.update( content.getBytes(encode));

			byte[] signed = signature.sign();

	    // Base64.DEFAULT wraps long output and ends it with a newline, so callers that compare or
	    // embed the string see those characters.
	    return new String(Base64.encode(signed, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/** 使用平台默认编码签名，返回Base64编码后的签名，失败时返回空数组 */
	public static byte[] sign(String content, PrivateKey privateKey) {
		byte[] bs = new byte[]{};
        try {
            Signature signature = Signature
                    .getInstance(SIGN_ALGORITHMS);

            signature.initSign(privateKey);
            signature.update(content.getBytes());

            byte[] signed = signature.sign();

            bs = Base64.encode(signed, Base64.DEFAULT);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bs;
	}

	public static boolean doCheck(String content, String sign, PublicKey publicKey,String encode){
		try {
			Signature signature = Signature
					.getInstance(SIGN_ALGORITHMS);
			signature.initVerify(publicKey);
			signature.update( content.getBytes(encode));

			// verify returns false when the signature does not match. A bad key or an undecodable
			// signature throws instead, and the catch block also turns that into false.
			return signature.verify( Base64.decode(sign, Base64.DEFAULT) );
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/** 使用平台默认编码校验Base64编码的签名 */
	public static boolean doCheck(String content, String sign, PublicKey publicKey) {
		try {
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initVerify(publicKey);
			signature.update(content.getBytes());
			return signature.verify(Base64.decode(sign,
					Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
