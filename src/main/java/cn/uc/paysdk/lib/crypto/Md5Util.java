/*
 * Hashes text with MD5 and renders the digest as lowercase hexadecimal.
 */
package cn.uc.paysdk.lib.crypto;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class Md5Util {

    /**
     * 文本（UTF-8）的MD5，32位小写十六进制
     */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // %02x keeps leading zeros, so each byte gives two characters: 0x0a becomes "0a"
                // and the result is always 32 characters long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including null text, surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
