/*
 * Reduces the reported Wi-Fi P2P state to a boolean for a ListenCallback. It gives true only for
 * 2, WifiP2pManager's WIFI_P2P_STATE_ENABLED.
 */
package app.device4;

import android.net.wifi.p2p.WifiP2pManager;

import app.connection.ListenCallback;

public final class P2pStateListener implements WifiP2pManager.P2pStateListener {
    public final ListenCallback callback;

    public P2pStateListener(ListenCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onP2pStateAvailable(int i) {
        callback.accept(i == 2);
    }
}
