/*
 * Unchecked exception for failed hex decoding that keeps an integer code and a settable cause,
 * which getCause returns whatever the code is.
 */
package util.hex;

public final class HexDecodeException extends IllegalStateException {
    /**
     * Set to 2 by the constructor taking an exception; the other constructor stores what the
     * caller passes.
     */
    public final int code;
    /**
     * Public and writable, so HexDecoder sets it after building the exception with code 0.
     */
    public Exception cause;

    public HexDecodeException(String str, int i) {
        super(str);
        this.code = i;
    }

    @Override
    public final Throwable getCause() {
        switch (this.code) {
            case 0:
            case 1:
            default:
                return this.cause;
        }
    }

    public HexDecodeException(String str, Exception exc) {
        super(str);
        this.code = 2;
        this.cause = exc;
    }
}
