// Stand-in for the phone maker's com.samsung.android.wifi.SemWifiManager (system service "sem_wifi").
// It answers from the AOSP WifiManager; the maker-only calls that the program makes by reflection are
// absent, as on a device without them.
package com.samsung.android.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

public class SemWifiManager {
    private final WifiManager wifiManager;

    public SemWifiManager(Context context) {
        wifiManager = context.getSystemService(WifiManager.class);
    }

    /** The soft AP state, as WifiManager's WIFI_AP_STATE_* values. */
    public int getWifiApState() {
        return wifiManager.getWifiApState();
    }
}
