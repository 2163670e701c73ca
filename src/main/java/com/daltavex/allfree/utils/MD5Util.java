/*
 * Hashes text with MD5 over its UTF-8 bytes and writes the 16-byte digest as 32 lower-case hex
 * characters; null input, or a failure to get the digest, gives an empty string.
 */
package com.daltavex.allfree.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 工具
 */
public class MD5Util {

    /** The MD5 of the UTF-8 text as 32 lower-case hex digits; "" for null. */
    public static String makeMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // High nibble first. The & 0xf drops the sign bits of a negative byte, so 0xAB
                // gives 'a' then 'b'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
