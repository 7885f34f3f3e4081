package errors;

/** The social service agent is not installed, not bound or not ready for the call. */
public class ServiceUnavailableException extends RuntimeException {
    public ServiceUnavailableException(String message) {
        super(message);
    }
}
