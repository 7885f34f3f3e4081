package app.p2p;

/** Wi-Fi P2P connection state of this device: NONE while no group is being set up or up. */
public enum P2pState {
    NONE,
    CONNECTING,
    CONNECTED
}
