package app.reactive;

/**
 * Reports that the work was cancelled before it could finish.
 */
public final class CancelledException extends RuntimeException {
    public CancelledException(String message) {
        super(message);
    }
}
