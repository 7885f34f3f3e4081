/*
 * Callable that enableAware runs as a deferred check when Wi-Fi is neither ENABLING nor DISABLING;
 * its boxed Boolean feeds WifiEnableTask.apply. The Android 13 branch also yields false whenever
 * the cached wifiEnabled flag is false.
 */
package app.wifi.aware;

import android.os.Build;

import java.util.concurrent.Callable;

/**
 * Reports whether Wi-Fi is enabled, or from Android 13 on whether Wi-Fi Aware is available.
 */
public final class WifiEnabledCheck implements Callable {
    public final WifiStateManagerImpl owner;
    public final int sdkVersion;

    public WifiEnabledCheck(WifiStateManagerImpl owner, int sdkVersion) {
        this.owner = owner;
        this.sdkVersion = sdkVersion;
    }

    @Override
    public final Object call() {
        WifiStateManagerImpl wifiStateManagerImpl = owner;
        if (sdkVersion < Build.VERSION_CODES.TIRAMISU) {
            return wifiStateManagerImpl.wifiEnabled;
        } else {
            return wifiStateManagerImpl.isAwareAvailable();
        }
    }
}
