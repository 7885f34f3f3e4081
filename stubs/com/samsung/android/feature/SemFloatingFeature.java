// Stand-in for the phone maker's com.samsung.android.feature.SemFloatingFeature (the device's table of
// maker features). It behaves as a device without any of them: every feature reads as off / 0.
package com.samsung.android.feature;

public class SemFloatingFeature {
    private static final SemFloatingFeature INSTANCE = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return INSTANCE;
    }

    /** No maker feature is present on this device, so none is enabled. */
    public boolean getBoolean(String name) {
        return false;
    }

    /** No maker feature is present on this device, so each level is 0. */
    public int getInt(String name) {
        return 0;
    }
}
