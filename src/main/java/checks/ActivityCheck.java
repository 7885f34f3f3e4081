package checks;

import android.app.ActivityManager;
import android.content.Context;

import app.wifi.aware.WifiStateManagerImpl;

import java.util.List;
import java.util.function.Supplier;

/**
 * Kind 2: whether the Wi-Fi Direct settings screen (the settings app) is in the foreground,
 * in which case P2P listening must not be stopped under it.
 */
public final class ActivityCheck implements Supplier {
    public static final String SETTINGS_PACKAGE = "com.android.settings";
    public final int kind;
    public final Object environment;

    public ActivityCheck(int kind, Object environment) {
        this.kind = kind;
        this.environment = environment;
    }

    @Override
    public Object get() {
        Context context = ((WifiStateManagerImpl) this.environment).context;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && SETTINGS_PACKAGE.equals(process.processName)) {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }
}
