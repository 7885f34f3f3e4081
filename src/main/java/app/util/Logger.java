package app.util;

/**
 * Log calls in the (tag, method, message) form, written through AppLog.
 */
public final class Logger {
    private Logger() {
    }

    public static void info(String tag, String method, String message) {
        AppLog.info(tag, method, message);
    }

    public static void warn(String tag, String method, String message) {
        AppLog.warn(tag, method, message);
    }

    public static void error(String tag, String method, Throwable error) {
        AppLog.errorWithCause(tag, method, error);
    }
}
