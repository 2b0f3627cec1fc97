/*
 * Hashes the UTF-8 bytes of text and writes each of the 16 digest bytes as two hex digits. A
 * negative byte prints unsigned, so -1 becomes ff, and checked exceptions are rethrown unchecked.
 */
package com.telmelor.lib.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要的 32 位小写十六进制字符串。
 */
public class HashUtil {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
