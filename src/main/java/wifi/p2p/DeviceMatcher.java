/*
 * Picks a WifiP2pDevice from a peer list, either by exact device address or by the device name
 * held in the PeerInfo's status.
 */
package wifi.p2p;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.function.Predicate;

import app.mde.device.PeerInfo;

public final class DeviceMatcher implements Predicate {
    public final PeerInfo request;
    public final boolean byAddress;
    public final String target;

    public DeviceMatcher(boolean p2pDiscovery, String str, PeerInfo p2pRequest) {
        this.byAddress = p2pDiscovery;
        this.target = str;
        this.request = p2pRequest;
    }

    @Override
    public final boolean test(Object obj) {
        WifiP2pDevice wifiP2pDevice = (WifiP2pDevice) obj;
        if (this.byAddress) {
            return wifiP2pDevice.deviceAddress.equals(this.target);
        }
        String str = wifiP2pDevice.deviceName;
        String token = this.request.status.p2pName;
        // A null p2pName is compared as the empty string, so in that case only a device with an
        // empty name matches.
        String expected = "";
        if (token != null) {
            expected = token;
        }
        return str.equals(expected);
    }
}
