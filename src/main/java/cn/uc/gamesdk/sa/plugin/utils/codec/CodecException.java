/*
 * A checked exception raised when input does not decode, e.g. by Base64Codec; the cause keeps the
 * underlying error.
 */
package cn.uc.gamesdk.sa.plugin.utils.codec;

/**
 * Data that does not decode.
 */
public class CodecException extends Exception {
    private static final long serialVersionUID = 1L;

    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
