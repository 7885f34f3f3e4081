package signals;

/**
 * Builds the error an operator reports for a null value.
 */
public final class ExceptionFactory {
    public static NullPointerException create(String message) {
        return new NullPointerException(message + " Null values are generally not allowed.");
    }
}
