/*
 * A checked exception that carries a message and an integer code fixed at construction.
 */
package cn.uc.paysdk.face.commons;

/**
 * An error of the pay SDK, with its code (0 when none is given).
 */
public class SDKError extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    public SDKError(String message) {
        // Delegates to the two-argument form with code 0.
        this(message, 0);
    }

    public SDKError(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
