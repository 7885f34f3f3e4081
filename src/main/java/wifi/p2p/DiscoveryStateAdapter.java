/*
 * Forwards P2P discovery state changes to an emitter as a boolean: TRUE for
 * WIFI_P2P_DISCOVERY_STARTED and FALSE for any other status, such as stopped.
 */
package wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import emitters.ConnectionEmitter;

public final class DiscoveryStateAdapter implements WifiP2pManager.DiscoveryStateListener {

    public final ConnectionEmitter callback;

    public DiscoveryStateAdapter(ConnectionEmitter discoveryCallback) {
        this.callback = discoveryCallback;
    }

    @Override
    public final void onDiscoveryStateAvailable(int status) {
        if (status == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED)
            this.callback.emit(Boolean.TRUE);
        else
            this.callback.emit(Boolean.FALSE);
    }
}
