/*
 * Writes Android log lines at debug, error, info and warn levels. Each tag is built from
 * TAG_PREFIX and the caller's tag through StringUtils.append, and each message is formed as "tag -
 * message".
 */
package app.logging;

import app.text.StringUtils;

import android.os.SemSystemProperties;
import android.text.TextUtils;
import android.util.Log;

public abstract class PluginLog {

    public static final String TAG_PREFIX = "[StandardPlus_1.2.3]_";

    static {
        String level = SemSystemProperties.get("persist.log.semlevel", null);
        if (level != null && !TextUtils.isEmpty(level)) {
            level.equalsIgnoreCase("0xFFFFFFFF");
        }
    }

    public static void debug(String strTag, String tag, String strMessage) {
        // The second argument prefixes the message, not the tag: debug("Conn", "open", "ok") logs
        // "open - ok" under the prefixed "Conn" tag.
        Log.d(StringUtils.append(new StringBuilder(), TAG_PREFIX, strTag), tag + " - " + strMessage);
    }

    public static void error(String strTag, String tag, String strMessage) {
        Log.e(StringUtils.append(new StringBuilder(), TAG_PREFIX, strTag), tag + " - " + strMessage);
    }

    public static void info(String strTag, String tag, String strMessage) {
        Log.i(StringUtils.append(new StringBuilder(), TAG_PREFIX, strTag), tag + " - " + strMessage);
    }

    public static void warn(String strTag, String tag, String strMessage) {
        Log.w(StringUtils.append(new StringBuilder(), TAG_PREFIX, strTag), tag + " - " + strMessage);
    }
}
