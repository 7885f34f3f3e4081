// Stand-in for the account and social service SDK's service error.
package social.error;

/** A call to the service agent failed; code is the SDK error code. */
public class ServiceException extends RuntimeException {
    public final int code;

    public ServiceException(int code, String message) {
        super(message);
        this.code = code;
    }
}
