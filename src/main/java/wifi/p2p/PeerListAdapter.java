/*
 * Each time the framework reports a peer list, emits its device collection to the emitter.
 */
package wifi.p2p;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import emitters.ConnectionEmitter;

public final class PeerListAdapter implements WifiP2pManager.PeerListListener {

    public final ConnectionEmitter callback;

    public PeerListAdapter(ConnectionEmitter callback) {
        this.callback = callback;
    }

    @Override
    public final void onPeersAvailable(WifiP2pDeviceList deviceList) {
        this.callback.emit(deviceList.getDeviceList());
    }
}
