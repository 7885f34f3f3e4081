package p2p;

import android.net.wifi.p2p.WifiP2pConfig;

import wifi.p2p.SessionHolder;

/** A P2P peer found in the peer list: its net name, its status and the config to connect with. */
public final class P2pTarget extends SessionHolder {
    public final String name;
    public final Object status;
    public final WifiP2pConfig config;

    public P2pTarget(String name, Object status, WifiP2pConfig config) {
        this.name = name;
        this.status = status;
        this.config = config;
    }

    @Override
    public String toString() {
        return "P2pTarget[" + app.device4.PrivacyMask.maskDeviceId(name) + ", " + status + "]";
    }
}
