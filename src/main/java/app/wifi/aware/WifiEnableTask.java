/*
 * Carries one argument set for two uses, chosen by which interface method is called. As a
 * function, apply receives a Boolean saying whether the transport is already on: mode 0 enables
 * P2P and any other mode enables Wi-Fi for Aware. Both modes block Wi-Fi scanning under a tracking
 * key, record that key in the manager's on-history, and return either an immediate true or a state
 * stream to wait on. As an awaitable action, subscribe requests a Wi-Fi Aware data-path network
 * for a discovered peer and reports failure through an AwareTaskDispatcher, so the constructor
 * arguments must match the intended use.
 */
package app.wifi.aware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.wifi.WifiManager;
import android.net.wifi.aware.DiscoverySession;
import android.net.wifi.aware.PeerHandle;
import android.net.wifi.aware.WifiAwareNetworkSpecifier;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import app.aware.AwareConnectionManager;
import app.config.AppConfig;
import app.device4.SemPlatform;
import app.device4.WifiP2pApi;
import app.functional.Function2;
import app.mde.device.AwarePeer;
import app.mde.device.ConnectionType;
import app.mde.device.MessageKind;
import app.sharing.AwareTaskDispatcher;
import app.stream.BooleanValue;
import app.task.AwaitableAction;
import emitters.ConnectionEmitter;
import app.state.BooleanStateHolder;
import app.text.StringUtils;
import app.util.AppLog;
import app.util.StringUtil;

/** Helpers for guarding Wi-Fi enablement flows and requesting Wi-Fi Aware networks */
public final class WifiEnableTask implements Function2, AwaitableAction {
    /**
     * Selects which apply branch runs.
     */
    public final int mode;
    /**
     * The WifiStateManagerImpl, or the AwareConnectionManager for network requests.
     */
    public final Object owner;
    /**
     * The request key, or the peer for network requests.
     */
    public final Object key;
    /**
     * The request type, or the passkey for network requests.
     */
    public final Serializable requestType;
    /**
     * The SDK version, or the port for network requests.
     */
    public final int sdkVersion;

    /**
     * Stores the arguments unchecked; apply and subscribe cast them, so types that do not match
     * the use fail with ClassCastException there.
     */
    public WifiEnableTask(Object owner, Object key, Serializable requestType, int sdkVersion, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.key = key;
        this.requestType = requestType;
        this.sdkVersion = sdkVersion;
    }

    /**
     * The value must be a Boolean, since it is unboxed below; a null value fails with
     * NullPointerException.
     */
    @Override
    public Object apply(Object value) {
        switch (mode) {
            case 0:
                WifiStateManagerImpl wifiStateManagerImpl = (WifiStateManagerImpl) owner;
                String reason = (String) key;
                MessageKind type = (MessageKind) requestType;
                Context context = wifiStateManagerImpl.context;
                WifiP2pApi wifiHelper = wifiStateManagerImpl.wifiHelper;
                // For kind REQUEST and key "abc" this gives "SPabc", for RESPONSE "RPabc", and for
                // any other kind "Unknown,abc".
                String str = WifiStateManagerImpl.buildKey(reason, type, ConnectionType.P2P);
                // The key goes to awareState.blockWifiScan before the enabled check, so it is
                // applied whether or not Wi-Fi is turned on.
                wifiStateManagerImpl.awareState.blockWifiScan(str);
                if ((Boolean) value) {
                    AppLog.info("WifiStateManagerImpl", "enableP2p", "already enabled " + WifiStateManagerImpl.maskKey(str));
                    ConcurrentHashMap<String, Long> wifiOnHistory = wifiStateManagerImpl.onHistory;
                    // The key is recorded only when other keys already exist; with an empty
                    // history no tracked request holds Wi-Fi on, so this key stays untracked and a
                    // later disableWifi for it returns false and leaves Wi-Fi alone.
                    if (!wifiOnHistory.isEmpty() && !wifiOnHistory.containsKey(str)) {
                        wifiStateManagerImpl.recordWifiOn(str);
                    }
                    return new BooleanValue(true);
                } else {
                    AppLog.info("WifiStateManagerImpl", "enableP2p", "enable wifi by " + WifiStateManagerImpl.maskKey(str));
                    // Up to Android 11 the reflective semEnableP2p call runs only when
                    // SemPlatform.available is set and both a P2P manager and a channel exist;
                    // otherwise nothing is toggled on this path. Later versions call
                    // setWifiEnabled instead.
                    if (sdkVersion <= Build.VERSION_CODES.R) {
                        if (SemPlatform.available) {
                            WifiP2pManager p2pManager = wifiHelper.getP2pManager(context);
                            WifiP2pManager.Channel p2pChannel = wifiHelper.getP2pChannel(context);
                            if (p2pManager != null && p2pChannel != null) {
                                try {
                                    AppLog.debug("WifiApi", "setP2pEnabled", "calling semEnableP2p");
                                    Class[] parameterTypes = {WifiP2pManager.Channel.class};
                                    WifiP2pManager.class.getMethod("semEnableP2p", parameterTypes)
                                            .invoke(p2pManager, p2pChannel);
                                } catch (Exception e) {
                                    // Reflection failures, including a missing method, are logged
                                    // and swallowed; the state stream is still returned below.
                                    AppLog.errorWithCause("WifiApi", "setP2pEnabled", e);
                                }
                            }
                        }
                    } else {
                        WifiManager wifiManager = wifiHelper.getWifiManager(context);
                        if (wifiManager != null) {
                            wifiManager.setWifiEnabled(true);
                        }
                    }
                    // The history entry and the ENABLING state are set only when the cached flag
                    // says Wi-Fi is off; ENABLING makes a concurrent enableAware wait for a final
                    // state, and wifiEnabled itself changes only when WifiScanRecoveryTask.accept
                    // receives a state update.
                    if (!wifiStateManagerImpl.wifiEnabled) {
                        wifiStateManagerImpl.recordWifiOn(str);
                        wifiStateManagerImpl.wifiState = WifiManager.WIFI_STATE_ENABLING;
                    }
                    BooleanStateHolder p2pFlow = wifiStateManagerImpl.settings.p2pPeerListeners;
                    // Returning the P2P state stream lets the caller's chain wait for the real
                    // state instead of an immediate value.
                    return StringUtils.observe(p2pFlow, p2pFlow);
                }
            // Any mode other than 0 takes the Aware path, which uses the AWARE key prefix, calls
            // setWifiEnabled on every SDK, and returns a different stream.
            default:
                WifiStateManagerImpl wifiStateManagerImpl2 = (WifiStateManagerImpl) owner;
                String reason2 = (String) key;
                MessageKind type2 = (MessageKind) requestType;
                String str2 = WifiStateManagerImpl.buildKey(reason2, type2, ConnectionType.AWARE);
                wifiStateManagerImpl2.awareState.blockWifiScan(str2);
                if ((Boolean) value) {
                    AppLog.info("WifiStateManagerImpl", "enableAware", "already enabled " + WifiStateManagerImpl.maskKey(str2));
                    ConcurrentHashMap<String, Long> wifiOnHistory2 = wifiStateManagerImpl2.onHistory;
                    if (!wifiOnHistory2.isEmpty() && !wifiOnHistory2.containsKey(str2)) {
                        wifiStateManagerImpl2.recordWifiOn(str2);
                    }
                    return new BooleanValue(true);
                } else {
                    AppLog.info("WifiStateManagerImpl", "enableAware", "enable wifi by " + WifiStateManagerImpl.maskKey(str2));
                    WifiManager wifiManager2 = wifiStateManagerImpl2.wifiHelper.getWifiManager(wifiStateManagerImpl2.context);
                    if (wifiManager2 != null) {
                        wifiManager2.setWifiEnabled(true);
                    }
                    if (!wifiStateManagerImpl2.wifiEnabled) {
                        wifiStateManagerImpl2.recordWifiOn(str2);
                        wifiStateManagerImpl2.wifiState = WifiManager.WIFI_STATE_ENABLING;
                    }
                    BooleanStateHolder stateSource;
                    // Below Android 13 it waits on the plain Wi-Fi on/off subject; from 13 on it
                    // waits on the Aware state stream, matching the split in WifiEnabledCheck.
                    if (sdkVersion < Build.VERSION_CODES.TIRAMISU) {
                        stateSource = wifiStateManagerImpl2.stateSubject;
                    } else {
                        stateSource = wifiStateManagerImpl2.settings.p2pStateListeners;
                    }
                    return StringUtils.observe(stateSource, stateSource);
                }
        }
    }

    @Override
    public void subscribe(ConnectionEmitter subscriber) {
        AwareConnectionManager awareConnectionManager = (AwareConnectionManager) owner;
        AwarePeer peer = (AwarePeer) key;
        byte[] passkey = (byte[]) requestType;

        String peerName = peer.describe();
        ConnectivityManager connectivityManager = (ConnectivityManager) awareConnectionManager.connectivityManager;
        Handler handler = (Handler) awareConnectionManager.handler;
        // The data path is put in the manager's peer map before any validation, so it stays there
        // even when setup fails below.
        AwareDataPath session = new AwareDataPath(peerName, connectivityManager, handler);
        ((HashMap) awareConnectionManager.peers).put(peer, session);

        PeerHandle peerHandle = peer.handle;
        DiscoverySession discoverSession = peer.session;

        AwareTaskDispatcher dispatcher = new AwareTaskDispatcher(awareConnectionManager, peer, subscriber, 10);
        String logTag = session.logTag;

        // A non-null passkey shorter than 8 bytes is rejected too, but no reason text is appended
        // for that case.
        if (discoverSession == null || passkey == null || passkey.length < 8) {
            StringBuilder sb = new StringBuilder();
            if (discoverSession == null) {
                sb.append("DiscoverySession is not set ");
            }
            if (passkey == null) {
                sb.append("Passkey is not set");
            }

            AppLog.error(logTag, "setup", sb.toString());
            dispatcher.notifyUnavailable();
            return;
        }

        try {
            // The catch block reports through session.requestListener, so the dispatcher is
            // assigned first inside the try.
            session.requestListener = dispatcher;
            AppLog.info(logTag, "setup", "calling requestNetwork");
            WifiAwareNetworkSpecifier.Builder networkSpecifierBuilder =
                    new WifiAwareNetworkSpecifier.Builder(discoverSession, peerHandle)
                            .setPskPassphrase(StringUtil.toHex(passkey));
            // A port of 0 or below leaves the specifier without a port.
            int port = sdkVersion;
            if (port > 0) {
                networkSpecifierBuilder.setPort(port);
            }
            NetworkSpecifier networkSpecifier = networkSpecifierBuilder.build();

            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
                    .setNetworkSpecifier(networkSpecifier)
                    .build();

            // NETWORK_REQUEST_TIMEOUT is cast to int and passed as requestNetwork's timeout in
            // milliseconds.
            session.connectivityManager.requestNetwork(request,
                    session.networkCallback, session.handler, (int) AppConfig.NETWORK_REQUEST_TIMEOUT.get());
        } catch (Exception e) {
            // Any exception from building the specifier or requesting the network is logged and
            // reported as unavailable through the same dispatcher.
            AppLog.errorWithCause(logTag, "setup", e);
            session.requestListener.notifyUnavailable();
        }
    }
}
