/*
 * A checked IOException for BER errors, made with a message and optionally the underlying cause.
 */
package app.ber;

import java.io.IOException;

public class BerException extends IOException {
    public BerException(String message) {
        super(message);
    }

    public BerException(String message, Throwable cause) {
        super(message, cause);
    }
}
