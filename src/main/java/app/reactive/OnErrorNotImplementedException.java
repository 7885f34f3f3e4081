package app.reactive;

/**
 * Wraps an error that reached a subscriber which has no error callback.
 */
public final class OnErrorNotImplementedException extends RuntimeException {

    public OnErrorNotImplementedException(Throwable cause) {
        super("The exception was not handled due to missing onError handler in the subscribe() method call. | " + cause, cause);
    }
}
