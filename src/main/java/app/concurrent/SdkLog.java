/*
 * Writes Android log lines whose tag is the fixed SDK prefix joined to the caller's tag and whose
 * message is method, " - ", then text. Only the lazy debug method checks verboseLogging; the other
 * methods always log. Both flags are fixed from system properties when the class loads.
 */
package app.concurrent;

import android.util.Log;

import app.text.StringUtils;

import app.device.SemDeviceProps;

import java.util.function.Supplier;

public abstract class SdkLog {
  public static final String LOG_TAG_PREFIX = "[ContinuitySDK_1.3.8002]_";
  public static final String tagPrefix = LOG_TAG_PREFIX;
  public static boolean verboseLogging;
  public static final boolean DEBUG_ENABLED;

  static {
    boolean isDebugBuild = SemDeviceProps.isNotShipBuild();
    DEBUG_ENABLED = isDebugBuild;
    String logLevel = SemDeviceProps.getSystemProperty("persist.log.semlevel");
    // When the level property is missing or empty, verbose logging follows the debug-build check;
    // otherwise only the exact string 0xFFFFFFFF, ignoring case, turns it on.
    if (logLevel == null || logLevel.length() == 0) {
      verboseLogging = isDebugBuild;
    } else {
      verboseLogging = logLevel.equalsIgnoreCase("0xFFFFFFFF");
    }
  }

  public static void logDebug(String tag, String method, String abbreviatedMethodName) {
    Log.d(StringUtils.concat(new StringBuilder(), LOG_TAG_PREFIX, tag), method + " - " + abbreviatedMethodName);
  }

  /**
   * The supplier runs only when verbose logging is on, so its text is not built otherwise; its
   * result is cast to String, so a supplier returning another type throws ClassCastException.
   */
  public static void logDebugLazy(String tag, String method, Supplier message) {
    if (!verboseLogging) {
      return;
    }
    Log.d(StringUtils.concat(new StringBuilder(), LOG_TAG_PREFIX, tag), method + " - " + (String)message.get());
  }

  public static void logInfo(String tag, String method, String message2) {
    Log.i(StringUtils.concat(new StringBuilder(), LOG_TAG_PREFIX, tag), method + " - " + message2);
  }

  public static void logWarning(String tag, String method, String errorMessage) {
    Log.w(StringUtils.concat(new StringBuilder(), LOG_TAG_PREFIX, tag), method + " - " + errorMessage);
  }

  public static void debug(String tag, String method, String message) {
    logDebug(tag, method, message);
  }

  public static void info(String tag, String method, String message) {
    logInfo(tag, method, message);
  }

  public static void logError(String tag, String method, String message) {
    Log.e(StringUtils.concat(new StringBuilder(), LOG_TAG_PREFIX, tag), method + " - " + message);
  }

  public static void error(String tag, String method, String message) {
    logError(tag, method, message);
  }
}
