// Stand-in for the account and social service SDK's error code table.
package social.error;

/** Maps the agent's remote error codes to the app's result codes and names. */
public final class ErrorCodes {
    public static final int SUCCESS = 0;
    /** The agent answered with a code the app does not know. */
    public static final int UNKNOWN = -1;

    private ErrorCodes() {
    }

    /** Codes that fit an int are kept; anything else is UNKNOWN. */
    public static int toResultCode(long remoteCode) {
        return remoteCode == (int) remoteCode ? (int) remoteCode : UNKNOWN;
    }

    public static String nameOf(int code) {
        return code == SUCCESS ? "SUCCESS" : "ERROR_" + code;
    }
}
