/*
 * Decides once whether this device needs a GNSS wake-lock workaround, and holds that wake lock.
 * GnssStatusListener acquires the lock when GNSS navigation starts and releases it through
 * releaseWakeLock when navigation stops. Both sides synchronize on lock so that the wakeLock field
 * changes atomically. requiresWorkaround caches its answer in requiredModel, so the build checks
 * and the package lookup run at most once per instance.
 */
package app.device3;

import app.nsd.NsdServerRepository;
import app.data.DataStore;
import app.repository.Monitor;
import app.util.AppLog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

public final class GnssMonitorRepository implements Monitor {
    /**
     * Non-null while a lock from onStarted is owned. It is guarded by lock.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Null until requiresWorkaround first runs, then fixed for this instance.
     */
    public Boolean requiredModel;
    public boolean gnssStarted;
    public boolean callbackRegistered;
    public final Object lock = new Object();
    public final GnssStatusListener gnssCallback = new GnssStatusListener(this);
    public final Context context;
    public final DataStore registry;
    public final PowerManager powerManager;
    /** Told whether GNSS monitoring is active (the service's SystemEventRegistry); set by the service. */
    public Object eventRegistry;

    public GnssMonitorRepository(Context context, NsdServerRepository nsdServerRepository) {
        this.context = context;
        this.registry = nsdServerRepository;
        this.powerManager = (PowerManager) ((Context) nsdServerRepository.context).getSystemService("power");
    }

    /**
     * Returns true when str's last three characters sort before str2's, and false if either string
     * is shorter than three characters. For example, a build ending "WF4" against "WH2": the 'W's
     * match and 'F' is below 'H', so the packed code is smaller and the result is true.
     */
    public static boolean isOlderBuild(String str, String str2) {
        int length = str.length();
        int length2 = str2.length();
        if (length2 < 3 || length < 3) {
            return false;
        }
        // the last three characters of a build string packed into one comparable number
        int currentCode = (str.charAt(length - 3) << 16) | (str.charAt(length - 2) << 8) | str.charAt(length - 1);
        int fixedCode = (str2.charAt(length2 - 3) << 16) | (str2.charAt(length2 - 2) << 8) | str2.charAt(length2 - 1);
        AppLog.info("GnssMonitorRepository", "isRequiredModel", ", currentCode=" + currentCode + ", fixedCode=" + fixedCode);
        return currentCode < fixedCode;
    }

    /**
     * True only on Android release "13", for a listed model whose build suffix is older than that
     * model's threshold, and only when the package is not installed. Any other model gives false.
     */
    public final boolean requiresWorkaround() {
        if (this.requiredModel == null) {
            boolean z = false;
            if ("13".equals(Build.VERSION.RELEASE)) {
                String str = Build.MODEL;
                String str2 = Build.VERSION.INCREMENTAL;
                String modelName = str.toUpperCase();
                String buildVersion = str2.toUpperCase();
                AppLog.info("GnssMonitorRepository", "isRequiredModel", "modelName=" + modelName + ", buildVersion=" + buildVersion);
                boolean olderBuild;
                switch (modelName) {
                    case "SC-53D":
                    case "SM-E546B":
                    case "SCG21":
                        olderBuild = isOlderBuild(buildVersion, "WH2");
                        break;
                    case "SM-A5460":
                    case "SM-A546B":
                    case "SM-A546E":
                        olderBuild = isOlderBuild(buildVersion, "WF4");
                        break;
                    case "SM-M546B":
                        olderBuild = isOlderBuild(buildVersion, "WG5");
                        break;
                    default:
                        olderBuild = false;
                        break;
                }
                if (olderBuild) {
                    PackageManager packageManager = ((Context) ((NsdServerRepository) this.registry).context).getPackageManager();
                    boolean installed;
                    try {
                        // When the package is absent, getApplicationInfo throws. That exception is
                        // caught here and means "not installed".
                        packageManager.getApplicationInfo("com.samsung.android.chnfileshare.kit", 128);
                        installed = true;
                    } catch (Exception e) {
                        AppLog.errorWithCause("GnssMonitorRepository", "hasChnFileSharePackage", e);
                        installed = false;
                    }
                    if (!installed) {
                        z = true;
                    }
                }
            }
            this.requiredModel = z;
        }
        return this.requiredModel;
    }

    /**
     * A lock that is not held is left in the field, so the next onStarted will not create a new
     * one. Exceptions from release are logged, not rethrown.
     */
    public final void releaseWakeLock() {
        synchronized (this.lock) {
            try {
                PowerManager.WakeLock wakeLock = this.wakeLock;
                if (wakeLock != null && wakeLock.isHeld()) {
                    AppLog.info("GnssMonitorRepository", "releaseWakeLock", "WakeLock@" + this.wakeLock.hashCode());
                    this.wakeLock.release();
                    this.wakeLock = null;
                }
            } catch (Exception e) {
                AppLog.errorWithCause("GnssMonitorRepository", "releaseWakeLock", e);
            }
        }
    }
}
