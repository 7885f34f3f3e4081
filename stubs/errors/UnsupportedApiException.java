// Stand-in for the account and social service SDK: the agent does not offer an API.
package errors;

/** The service agent on this phone does not support the requested API level (unchecked: callers do not declare it). */
public class UnsupportedApiException extends RuntimeException {
    public UnsupportedApiException(String message) {
        super(message);
    }
}
