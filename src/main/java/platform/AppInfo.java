package platform;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Process;

/** Facts about this app and process, for logs and analytics. */
public final class AppInfo {
    private AppInfo() {
    }

    /** The installed version code, or -1 when the package cannot be read. */
    public static int versionCode() {
        Context context = ActivityThread.currentApplication();
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return -1;
        }
    }

    /** For example "pid=1234, com.example:remote". */
    public static String processInfo() {
        return "pid=" + Process.myPid() + ", " + Application.getProcessName();
    }
}
