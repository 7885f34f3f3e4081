/*
 * Static wrappers that fix AppLog's tag to the SDK constant and pass the caller's tag as AppLog's
 * second argument; report(String, String), logError, error and e all make the same AppLog.error
 * call.
 */
package social.util;

import app.util.AppLog;

/** Log helper of the account and social service client code; everything goes to AppLog under the SDK tag. */
public final class ErrorReporter {
    private static final String TAG = "SemsSdk";

    private ErrorReporter() {
    }

    /**
     * Puts the fixed label "report" in the caller-tag slot, as logException does with "exception".
     */
    public static void report(Throwable t) {
        AppLog.errorWithCause(TAG, "report", t);
    }

    public static void report(String tag, String message) {
        AppLog.error(TAG, tag, message);
    }

    public static void logException(Throwable t) {
        AppLog.errorWithCause(TAG, "exception", t);
    }

    public static void log(String tag, String message) {
        AppLog.info(TAG, tag, message);
    }

    public static void logDebug(String tag, String message) {
        AppLog.debug(TAG, tag, message);
    }

    public static void logError(String tag, String message) {
        AppLog.error(TAG, tag, message);
    }

    public static void error(String tag, String message) {
        AppLog.error(TAG, tag, message);
    }

    public static void e(String tag, String message) {
        AppLog.error(TAG, tag, message);
    }
}
