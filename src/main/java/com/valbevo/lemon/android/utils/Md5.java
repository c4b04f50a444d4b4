/*
 * Computes the MD5 digest of a string's UTF-8 bytes and writes each of the 16 digest bytes as two
 * lower-case hex digits.
 */
package com.valbevo.lemon.android.utils;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class Md5 {

    /**
     * UTF-8字节的MD5，32位小写十六进制；null或出错时返回""
     */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as ff, so
                // no sign-extended digits appear.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
