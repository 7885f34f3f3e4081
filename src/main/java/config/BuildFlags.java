package config;

import android.os.Build;

public final class BuildFlags {
    /**
     * Before Android 10 an app could read the Wi-Fi P2P device address itself; from then on the
     * local identifier is derived from a hash instead.
     */
    public static final boolean LEGACY_MAC_ACCESS = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;

    private BuildFlags() {
    }
}
