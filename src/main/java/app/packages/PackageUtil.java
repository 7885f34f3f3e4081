package app.packages;

import android.content.Context;
import android.content.pm.PackageManager;

/** Facts about the installed account and social service agent app. */
public final class PackageUtil {
    public static final String SERVICE_PACKAGE = "com.samsung.android.mobileservice";

    private PackageUtil() {
    }

    /** The agent's version code, or 0 when it is not installed. */
    public static int getServiceVersion(Context context) {
        try {
            return (int) context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
