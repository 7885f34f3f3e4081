package p2p;

import android.net.wifi.p2p.WifiP2pConfig;

import app.device4.PrivacyMask;

/** One Wi-Fi P2P connect to a known group: the peer's name, its P2P address and the config used. */
public final class P2pConnectRequest {
    public final String name;
    public final String address;
    public final WifiP2pConfig config;

    public P2pConnectRequest(String name, String address, WifiP2pConfig config) {
        this.name = name;
        this.address = address;
        this.config = config;
    }

    @Override
    public String toString() {
        return "P2pConnectRequest[" + PrivacyMask.maskDeviceId(name) + ", " + PrivacyMask.maskDeviceId(address) + "]";
    }
}
