/*
 * Holds Wi-Fi, P2P, Aware and hotspot state flags, plus one BooleanStateHolder for each kind of
 * change that listeners can join. The constructor reads the hotspot state and registers a single
 * receiver, built with this monitor, for all the matching broadcast actions. The registration goes
 * through the receiver registry passed in, not through the Context. The state source is kept as
 * stateSink.
 */
package app.wifi.aware;

import android.content.Context;
import android.content.IntentFilter;

import app.device4.WifiApiHolder;
import app.identity.MultiEventReceiver;
import app.nsd.NsdServerRepository;
import repository.WifiStateSource;
import app.state.BooleanStateHolder;

public final class WifiStateMonitor {
    /**
     * Set from isHotspotEnabled at construction, not from any Wi-Fi support check.
     */
    public boolean wifiSupported;
    public boolean wifiEnabled;
    public boolean p2pEnabled;
    public boolean awareEnabled;
    public final BooleanStateHolder wifiStateListeners = new BooleanStateHolder();
    public final BooleanStateHolder p2pStateListeners = new BooleanStateHolder();
    public final BooleanStateHolder p2pPeerListeners = new BooleanStateHolder();
    public final BooleanStateHolder p2pDiscoveryListeners = new BooleanStateHolder();
    public final BooleanStateHolder p2pConnectionListeners = new BooleanStateHolder();
    public final BooleanStateHolder awareStateListeners = new BooleanStateHolder();
    public final BooleanStateHolder settingsListeners = new BooleanStateHolder();
    public final BooleanStateHolder apStateListeners = new BooleanStateHolder();
    public final BooleanStateHolder p2pInfoListeners = new BooleanStateHolder();
    public boolean p2pConnected;
    public boolean hasP2pClients;
    public boolean wifiConnected;
    /**
     * Null when the constructor runs, so each instance registers exactly one receiver.
     */
    public MultiEventReceiver stateReceiver;
    public final WifiStateSource stateSink;

    /**
     * Both repository arguments are NsdServerRepository. One registers the receiver; the other is
     * stored as stateSink.
     */
    public WifiStateMonitor(Context context, NsdServerRepository receiverRegistry, NsdServerRepository stateSource) {
        this.stateSink = stateSource;
        this.wifiSupported = WifiApiHolder.INSTANCE.isHotspotEnabled(context);
        if (this.stateReceiver == null) {
            this.stateReceiver = new MultiEventReceiver(13, this);
            // One filter covers Wi-Fi state and connection, the four P2P events, Aware state,
            // hotspot state, shutdown, and several settings and dialog actions, so one receiver
            // handles them all.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            intentFilter.addAction("android.net.wifi.STATE_CHANGE");
            intentFilter.addAction("android.net.wifi.p2p.STATE_CHANGED");
            intentFilter.addAction("android.net.wifi.p2p.PEERS_CHANGED");
            intentFilter.addAction("android.net.wifi.p2p.DISCOVERY_STATE_CHANGE");
            intentFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
            intentFilter.addAction("android.net.wifi.aware.action.WIFI_AWARE_STATE_CHANGED");
            intentFilter.addAction("com.samsung.android.net.wifi.WIFI_DIALOG_CANCEL_ACTION");
            intentFilter.addAction("com.samsung.android.settings.wifi.notifySelected");
            intentFilter.addAction("com.android.settings.wifi.p2p.SETTINGS_STARTED");
            intentFilter.addAction("com.android.bluetooth.p2p.SETTINGS_STARTED");
            intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            intentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
            receiverRegistry.registerReceiver(this.stateReceiver, intentFilter, null);
        }
    }
}
