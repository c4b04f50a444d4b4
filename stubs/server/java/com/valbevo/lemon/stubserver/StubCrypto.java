/*
 * Stand-in for the app's backend: the crypto of the app's wire protocol (api.md §1.5-§1.8), the
 * server's side of the app's RSAUtils, SecurityUtils, RSASignatureUtils and Md5.
 */
package com.valbevo.lemon.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class StubCrypto {

    private static final SecureRandom RANDOM = new SecureRandom();

    private StubCrypto() {
    }

    static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** PEM text: PKCS#8 "PRIVATE KEY" or X.509 "PUBLIC KEY", as the app's RSAUtils loads them. */
    static String pem(Key key) {
        String type = key instanceof PrivateKey ? "PRIVATE KEY" : "PUBLIC KEY";
        String body = Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(key.getEncoded());
        return "-----BEGIN " + type + "-----\n" + body + "\n-----END " + type + "-----\n";
    }

    /** RSA/ECB/PKCS1Padding, one block; mode is Cipher.ENCRYPT_MODE or DECRYPT_MODE. */
    static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    /** AES/ECB/PKCS5Padding under the 16 ASCII chars of key; Base64 text out. */
    static String aesEncrypt(String key, String plain) throws Exception {
        return b64(aes(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String aesDecrypt(String key, String base64) throws Exception {
        return new String(aes(Cipher.DECRYPT_MODE, key).doFinal(unb64(base64)), StandardCharsets.UTF_8);
    }

    private static Cipher aes(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    /** SHA1withRSA over the UTF-8 bytes, Base64. */
    static String sign(String text, PrivateKey key) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return b64(signature.sign());
    }

    static boolean verify(String text, String base64Sign, PublicKey key) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return signature.verify(unb64(base64Sign));
        } catch (Exception e) {
            return false;
        }
    }

    /** Lowercase hex MD5 of the UTF-8 bytes (the app's app_id). */
    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Decodes Base64 with or without line breaks (the app's Base64.DEFAULT adds them). */
    static byte[] unb64(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    /** length random chars from alphabet, e.g. random(16, "abc…0-9") for an AES key. */
    static String random(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }
}
