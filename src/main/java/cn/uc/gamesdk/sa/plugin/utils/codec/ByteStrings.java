/*
 * Fixes UTF-8 for all text conversions, whatever the device's default charset, and turns digests
 * into lower-case hex through one helper. toFileName reuses MD5, so the same URL always maps to
 * the same 32-character name.
 */
package cn.uc.gamesdk.sa.plugin.utils.codec;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text to bytes and back (UTF-8), and digests as lower-case hex.
 */
public class ByteStrings {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] toBytes(String text) {
        return text.getBytes(UTF8);
    }

    public static String bytesToString(byte[] data) {
        return new String(data, UTF8);
    }

    public static String sha1(String text) {
        return hash("SHA-1", text);
    }

    /**
     * MD5 of the text.
     */
    public static String digest(String text) {
        return hash("MD5", text);
    }

    /**
     * A file name that stands for the URL.
     */
    public static String toFileName(String url) {
        return digest(url);
    }

    /**
     * Each byte is masked to 0..255 and printed as two hex digits, e.g. a byte of -1 becomes ff,
     * so a digest of n bytes gives 2n characters.
     */
    private static String hash(String algorithm, String text) {
        try {
            byte[] sum = MessageDigest.getInstance(algorithm).digest(toBytes(text));
            StringBuilder sb = new StringBuilder();
            for (byte b : sum) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 and MD5 are required on every Java platform, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }
}
