package app.reactive;

/**
 * Signals that a consumer could not keep up with the values sent to it.
 */
public final class MissingBackpressureException extends RuntimeException {

    public MissingBackpressureException(String message) {
        super(message);
    }
}
