/*
 * RuntimeException that carries a numeric code next to its message.
 */
package app.util;

public final class ErrorWithCode extends RuntimeException {

    public final int code;

    public ErrorWithCode(String str, int i) {
        super(str);
        this.code = i;
    }
}
