package wifi.util;

import app.util.AppLog;

/**
 * Log calls of the Wi-Fi direct side, written through AppLog.
 */
public final class D2dLog {
    private D2dLog() {
    }

    public static void info(String tag, String method, String message) {
        AppLog.info(tag, method, message);
    }

    public static void debug(String tag, String method, String message) {
        AppLog.debug(tag, method, message);
    }

    public static void warn(String tag, String method, String message) {
        AppLog.warn(tag, method, message);
    }
}
