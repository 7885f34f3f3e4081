/*
 * Gives the app one entry point for vendor system features: feature flags, system properties,
 * platform version, current user and secure-folder checks, desktop mode, process importance and
 * starting services as the current user. Methods act only when SemPlatform.available is true.
 * Otherwise, or when a guarded reflective call fails, they return a fixed default: false, 0, the
 * caller's default, or true for isNotSecureFolder. startServiceAsUser instead falls back to a
 * plain startService call.
 */
package app.device4;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.SemSystemProperties;
import android.os.UserHandle;

import app.util.AppLog;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.desktopmode.SemDesktopModeState;
import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.knox.SemPersonaManager;

public abstract class SystemApi {
    public static boolean isFeatureEnabled(String name) {
        if (SemPlatform.available) {
            return SemFloatingFeature.getInstance().getBoolean(name);
        }
        return false;
    }

    public static int getPlatformInt() {
        if (SemPlatform.available) {
            try {
                // The field is static, so it is read with a null target. Callers compare the
                // result against values such as 80500.
                return Build.VERSION.class.getField("SEM_PLATFORM_INT").getInt(null);
            } catch (ReflectiveOperationException e) {
                AppLog.errorWithCause("SystemApi", "getPlatformInt", e);
            }
        }
        return 0;
    }

    public static String getSystemProperty(String key, String defaultValue) {
        if (SemPlatform.available) {
            return SemSystemProperties.get(key, defaultValue);
        }
        return defaultValue;
    }

    public static int getSystemPropertyInt(String key, int defaultValue) {
        if (SemPlatform.available) {
            return SemSystemProperties.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static int getUserId() {
        // User 0 is returned both off the platform and when the vendor call fails.
        int userId = 0;
        if (SemPlatform.available) {
            try {
                // Passing the Class makes SemPlatform.invoke call the static member.
                userId = (int) SemPlatform.invoke(UserHandle.class, "semGetMyUserId");
            } catch (Exception e) {
                AppLog.errorWithCause("SystemApi", "getUserId", e);
            }
        }
        return userId;
    }

    public static boolean isNotSecureFolder(int userId) {
        if (SemPlatform.available) {
            // On SDK 30 and below only user 0 counts as outside the secure folder. Above that,
            // only an id the persona manager reports as a secure folder is excluded, and user 0 is
            // never checked.
            if (Build.VERSION.SDK_INT <= 30) {
                return userId == 0;
            } else if (userId != 0 && SemPersonaManager.isSecureFolderId(userId)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDesktopModeEnabled(Context appContext) {
        if (!SemPlatform.available) {
            return false;
        }
        SemDesktopModeManager desktopModeManager = (SemDesktopModeManager) appContext.getSystemService("desktopmode");
        if (desktopModeManager != null) {
            SemDesktopModeState desktopModeState = desktopModeManager.getDesktopModeState();
            // Only the state value 4 counts as enabled. A missing manager or state gives false.
            if (desktopModeState != null && desktopModeState.getEnabled() == 4) {
                return true;
            }
        }
        return false;
    }

    public static void setProcessImportant(Context appContext, Binder binder, boolean on) {
        if (SemPlatform.available) {
            ActivityManager activityManager = (ActivityManager) appContext.getSystemService("activity");
            if (activityManager != null) {
                try {
                    AppLog.info("SystemApi", "setProcessImportant", "set=" + on);
                    // The binder, this process's pid and the flag are passed together, so the
                    // setting applies to the calling process.
                    SemPlatform.invoke(activityManager, "semSetProcessImportant", binder, android.os.Process.myPid(), on);
                } catch (Exception e) {
                    AppLog.errorWithCause("SystemApi", "setProcessImportant", e);
                }
            }
        }
    }

    public static void startServiceAsUser(Context appContext, Intent intent) {
        if (SemPlatform.available) {
            try {
                // The current-user handle is read reflectively. Any failure here, including a
                // missing field, falls through to a plain startService.
                SemPlatform.invoke(appContext, "semStartServiceAsUser", intent, UserHandle.class.getField("SEM_CURRENT").get(null));
                // Returning here keeps the service from being started a second time by the
                // fallback below.
                return;
            } catch (Exception e) {
                AppLog.errorWithCause("SystemApi", "startServiceAsUser", e);
            }
        }
        appContext.startService(intent);
    }
}
