// Stand-in for the phone maker's com.samsung.android.wifi.p2p.SemWifiP2pManager (system service
// "sem_wifi_p2p"). The connection state comes from the device's network interfaces; the maker-only
// calls that the program makes by reflection are absent, as on a device without them.
package com.samsung.android.wifi.p2p;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class SemWifiP2pManager {
    public interface ActionListener {
        void onSuccess();

        void onFailure(int reason);
    }

    /** True while a Wi-Fi Direct group interface ("p2p-...") is up. */
    public boolean isWifiP2pConnected() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.getName().startsWith("p2p-") && ni.isUp()) {
                    return true;
                }
            }
        } catch (SocketException | NullPointerException e) {
            // No interface list: not connected.
        }
        return false;
    }
}
