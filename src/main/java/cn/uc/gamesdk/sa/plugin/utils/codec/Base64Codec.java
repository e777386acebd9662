/*
 * Wraps android.util.Base64. Encoding leaves out line breaks, while decoding uses the default
 * flags and turns malformed input into the checked CodecException.
 */
package cn.uc.gamesdk.sa.plugin.utils.codec;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public class Base64Codec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws CodecException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new CodecException("bad base64", e);
        }
    }
}
