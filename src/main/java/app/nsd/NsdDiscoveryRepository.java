/*
 * Keeps the NSD devices found so far, a per-address cache of link state and per-name success
 * times, and posts found and lost events to the page store. startDiscovery prunes or replays
 * cached devices, registers a default-network callback once and then calls the subclass's
 * startDiscoveryInternal. Resolve results pass through buildNsdDevice, which ties a service to a
 * usable Wi-Fi or hotspot link, and then through onDeviceFound or onDeviceLost, which update the
 * device map before posting. stopDiscovery and close undo this, ending in the subclass hooks.
 */
package app.nsd;

import app.connection.ActionDispatcher;
import app.connection.DiscoveryEventHandler;
import app.connection2.LogWriter;
import app.device3.ThreadPools;
import app.device4.PrivacyMask;
import app.identity.DeviceExpiryFilter;
import app.mde.device.DeviceLinkState;
import app.mde.device.InterfaceType;
import app.mde.device.TimedValue;
import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;
import app.util.AppLog;
import app.util.ConnectionFilter;
import api.base.ScanDispatcher;
import app.discovery.NsdServiceEvent;
import awarescanner.AwareScanner;
import app.scan.NsdDiscoveryState;
import app.component.ComponentHolder;
import app.config.AppConfig;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.nsd.NsdServiceInfo;
import android.os.SystemClock;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public abstract class NsdDiscoveryRepository implements AwareScanner {
    /**
     * Devices keyed by deviceId; onDeviceFound replaces any earlier event with the same id.
     */
    public final ConcurrentHashMap discoveredDevices = new ConcurrentHashMap(16);
    public Consumer discoveryListener = new ActionDispatcher(3);
    /**
     * Read by both this class and the subclass to decide whether discovery may start or stop.
     * Changes go through setDiscoveryState, so each transition is logged.
     */
    public NsdDiscoveryState discoveryState = NsdDiscoveryState.NSD_STATE_DISCOVERY_STOPPED;
    public final NsdServerRepository config;
    public final NsdServerRepository clock;
    public final ConnectivityManager connectivityManager;
    public final ThreadPools eventBus;
    public String discoveryTarget;
    public WifiNetworkCallback networkCallback;
    /**
     * Maps a service name to the elapsedRealtime of the last address buildNsdDevice accepted. It
     * is a plain HashMap, unlike the other maps.
     */
    public final HashMap lastResolved = new HashMap(16);
    /**
     * Maps a host IP, with any scope suffix removed, to a TimedValue holding its DeviceLinkState
     * and the time it was computed.
     */
    public final ConcurrentHashMap lanInfoCache = new ConcurrentHashMap(16);
    public final NsdDiscoveryListener nsdListener = new NsdDiscoveryListener(this);
    public final ScanDispatcher dispatcher;

    public NsdDiscoveryRepository(ComponentHolder context, ScanDispatcher scannerDispatcher) {
        ServiceContainer serviceContainer = (ServiceContainer) context;
        // config supplies the network interfaces that buildNsdDevice checks, and clock supplies
        // the ConnectivityManager.
        this.config = serviceContainer.getStoreB();
        this.clock = serviceContainer.getStoreA();
        this.eventBus = serviceContainer.getPageStore();
        this.dispatcher = scannerDispatcher;
        this.connectivityManager = this.clock.getConnectivityManager();
    }

    public final void setDiscoveryState(NsdDiscoveryState newState) {
        AppLog.info("NsdDiscoveryRequestRepository", "updateNsdDiscoveryState", this.discoveryState + " -> " + newState);
        this.discoveryState = newState;
    }

    @Override
    public final void startDiscovery(Consumer listener) {
        AppLog.info("NsdDiscoveryRequestRepository", "startDiscovery", "hashCode=" + hashCode());
        this.discoveryListener = listener;
        ConcurrentHashMap concurrentHashMap = this.discoveredDevices;
        // When devices are already cached, a restart first passes those selected by
        // DeviceExpiryFilter at the current time to one ExpiryConsumer. When Wi-Fi is down, it
        // passes those matching ConnectionFilter to a second one, and finally replays whatever
        // remains to the new listener.
        if (!concurrentHashMap.isEmpty()) {
            List listCollect;
            // The map is checked again before each step because its entries may change between
            // steps.
            if (!concurrentHashMap.isEmpty()) {
                this.clock.getClass();
                long jElapsedRealtime = SystemClock.elapsedRealtime();
                listCollect = (List) concurrentHashMap.values().stream()
                        .filter(new DeviceExpiryFilter(1, jElapsedRealtime))
                        .collect(Collectors.toList());
            } else {
                listCollect = Collections.EMPTY_LIST;
            }
            ExpiryConsumer deviceExpiryCollector =
                    new ExpiryConsumer(this, 0);
            listCollect.forEach(deviceExpiryCollector);

            List list;
            netchk:
            {
                if (!concurrentHashMap.isEmpty()) {
                    Network activeNetwork = this.connectivityManager.getActiveNetwork();
                    if (activeNetwork == null) {
                        AppLog.info("NsdDiscoveryRequestRepository", "isWifiNetworkNotAvailable", "no active networks");
                    } else {
                        NetworkCapabilities networkCapabilities = this.connectivityManager.getNetworkCapabilities(activeNetwork);
                        // Transport 1 is NetworkCapabilities.TRANSPORT_WIFI. Only an active Wi-Fi
                        // network skips the second pass, by using an empty list.
                        if (networkCapabilities == null || !networkCapabilities.hasTransport(1)) {
                            AppLog.info("NsdDiscoveryRequestRepository", "isWifiNetworkNotAvailable", "wifi not connected");
                        } else {
                            list = Collections.EMPTY_LIST;
                            break netchk;
                        }
                    }
                    // Reached when there is no active network or the active one is not Wi-Fi.
                    list = (List) concurrentHashMap.values().stream()
                            .filter(new ConnectionFilter(6)).collect(Collectors.toList());
                } else {
                    list = Collections.EMPTY_LIST;
                }
            }
            ExpiryConsumer deviceExpiryCollector2 =
                    new ExpiryConsumer(this, 1);
            list.forEach(deviceExpiryCollector2);
            DiscoveryEventConsumer discoveryEventConsumer = new DiscoveryEventConsumer(0, this,
                    (DiscoveryEventHandler) listener);
            // The replay covers every remaining entry, so a new listener learns of devices found
            // before it subscribed.
            concurrentHashMap.values().forEach(discoveryEventConsumer);
        }
        // The network callback is registered once per start-stop cycle. On failure the field is
        // reset, so the next startDiscovery tries again.
        if (this.networkCallback == null) {
            this.networkCallback = new WifiNetworkCallback(0, this);
            try {
                this.connectivityManager.registerDefaultNetworkCallback(this.networkCallback);
            } catch (Exception e) {
                AppLog.error("NsdDiscoveryRequestRepository", "startListenForWlanIp", "exception: " + e
                        .getMessage());
                this.networkCallback = null;
            }
        }
        // Runs even when registration failed, so discovery itself does not depend on the network
        // callback.
        startDiscoveryInternal();
    }

    public final void onDeviceFound(NsdServiceEvent nsdServiceEvent) {
        AppLog.info("NsdDiscoveryRequestRepository", "emitOnFound", nsdServiceEvent.toString());
        // The map is updated before the event is posted, so the device is already present when the
        // posted task runs.
        this.discoveredDevices.put(nsdServiceEvent.deviceId, nsdServiceEvent);
        ResultDispatchRunnable resultdispatchrunnable =
                new ResultDispatchRunnable(this, nsdServiceEvent, 1);
        this.eventBus.postDiscovery(resultdispatchrunnable);
    }

    public final void onDeviceLost(String deviceId) {
        NsdServiceEvent nsdServiceEventRemove = (NsdServiceEvent) this.discoveredDevices.remove(deviceId);
        // Only an id that was present is reported, so a repeated loss produces a single event.
        if (nsdServiceEventRemove == null) {
            return;
        }
        AppLog.info("NsdDiscoveryRequestRepository", "emitOnLost", "deviceId: " + PrivacyMask.maskDeviceId(deviceId));
        ResultDispatchRunnable resultdispatchrunnable =
                new ResultDispatchRunnable(this, nsdServiceEventRemove, 0);
        this.eventBus.postDiscovery(resultdispatchrunnable);
    }

    @Override
    public final void close() {
        AppLog.info("NsdDiscoveryRequestRepository", "close", "hashCode: " + Integer.toHexString(
                hashCode()));
        // Discovery is stopped before the caches are cleared, and the subclass releases its own
        // state last.
        stopDiscovery();
        this.lanInfoCache.clear();
        this.lastResolved.clear();
        this.discoveredDevices.clear();
        releaseResources();
    }

    @Override
    public final void stopDiscovery() {
        AppLog.info("NsdDiscoveryRequestRepository", "stopDiscovery", "hashCode=" + hashCode());
        this.discoveryTarget = null;
        WifiNetworkCallback wifiNetworkCallback = this.networkCallback;
        if (wifiNetworkCallback != null) {
            try {
                this.connectivityManager.unregisterNetworkCallback(wifiNetworkCallback);
            } catch (Exception e) {
                AppLog.error("NsdDiscoveryRequestRepository", "stopListenForWlanIp", "exception: " + e
                        .getMessage());
            }
            // Cleared even when unregistering threw, so a later startDiscovery registers a fresh
            // callback.
            this.networkCallback = null;
        }
        stopNsdDiscovery();
    }

    public final NsdServiceEvent buildNsdDevice(NsdServiceInfo serviceInfo,
            List<InetAddress> addresses) {
        NsdServiceEvent nsdServiceEvent = LogWriter.fromServiceInfo(serviceInfo);
        // Returns null when the service info yields no event, and both callers check for null
        // before reporting.
        if (nsdServiceEvent == null) {
            return null;
        }
        NsdServerRepository nsdServerRepository = this.clock;
        nsdServerRepository.getClass();
        long jElapsedRealtime = SystemClock.elapsedRealtime();
        for (InetAddress inetAddress : addresses) {
            String hostAddress = inetAddress.getHostAddress();
            if (hostAddress == null) {
                continue;
            } else {
                int port = serviceInfo.getPort();
                // A scoped address such as fe80::1%wlan0 splits into host fe80::1 and interface
                // wlan0. An unscoped address has no interface and maps to InterfaceType.NONE.
                String[] strArrSplit = hostAddress.split("%", -1);
                String hostIp = strArrSplit[0];
                ConcurrentHashMap concurrentHashMap = this.lanInfoCache;
                TimedValue timedValue = (TimedValue) concurrentHashMap.get(hostIp);
                DeviceLinkState deviceLinkState;
                // a cached entry is reused only while fresh and for the same port
                if (timedValue == null
                        || AppConfig.cacheExpiry.hasElapsed(jElapsedRealtime, timedValue.timestamp)
                        || (deviceLinkState = (DeviceLinkState) timedValue.value).port != port) {
                    deviceLinkState = null;
                }
                // For example, a cached entry older than cacheExpiry, or one stored for port 5000
                // when the service now reports 5001, is recomputed and overwrites the cache entry.
                if (deviceLinkState == null) {
                    String interfaceName = strArrSplit.length >= 2 ? strArrSplit[1] : "";
                    deviceLinkState = NetworkUtil.getLocalLanInfo(hostIp, interfaceName.isEmpty()
                            ? InterfaceType.NONE
                            : InterfaceType.fromInterfaceName(interfaceName), port, true, this.config.getAllNetworkInterfaces());
                    concurrentHashMap.put(hostIp, new TimedValue(jElapsedRealtime,
                            deviceLinkState));
                } else {
                    AppLog.info("NsdDiscoveryRequestRepository", "getLanInfo", "[cached] " + deviceLinkState);
                }
                InterfaceType interfaceType = deviceLinkState.interfaceType;
                // Only WLAN and HOTSPOT links are accepted. An address equal to this device's own
                // address on its own link is rejected.
                if (interfaceType == InterfaceType.WLAN || interfaceType ==
                        InterfaceType.HOTSPOT) {
                    if (deviceLinkState.isOwnLink() && deviceLinkState.ownAddress.equals(
                            deviceLinkState.address)) {
                        AppLog.debug("NsdDiscoveryRequestRepository", "getNsdDevice", "invalid - my ip and receiver ip are identical");
                    } else {
                        // The first accepted address wins. A new event with that link state takes
                        // over the rssi and flags, is timestamped, records the name's success time
                        // and ends the loop.
                        NsdServiceEvent linked = new NsdServiceEvent(nsdServiceEvent.serviceName, nsdServiceEvent.deviceId, deviceLinkState);
                        linked.rssi = nsdServiceEvent.rssi;
                        linked.flags = nsdServiceEvent.flags;
                        nsdServiceEvent = linked;
                        nsdServiceEvent.timestamp = jElapsedRealtime;
                        String serviceName = serviceInfo.getServiceName();
                        nsdServerRepository.getClass();
                        Long lValueOf = Long.valueOf(SystemClock.elapsedRealtime());
                        this.lastResolved.put(serviceName, lValueOf);
                        break;
                    }
                } else {
                    AppLog.debug("NsdDiscoveryRequestRepository", "getNsdDevice", "invalid - not supported interface=" + deviceLinkState.interfaceType);
                }
            }
        }
        // If no address was accepted, the event from fromServiceInfo is returned as built and
        // lastResolved is not touched.
        return nsdServiceEvent;
    }

    public final void removeDevice(String deviceId, String reason) {
        NsdServiceEvent nsdServiceEventRemove = (NsdServiceEvent) this.discoveredDevices
                .remove(deviceId);
        if (nsdServiceEventRemove != null) {
            // Dropping the cached link state for the device's address makes the next build for
            // that IP recompute it; the reason is only logged.
            String address = nsdServiceEventRemove.linkState.address;
            this.lanInfoCache.remove(address);
            AppLog.info("NsdDiscoveryRequestRepository", "removeDevice", "REMOVED(" + reason + ") " + PrivacyMask.maskDeviceId(
                    deviceId));
        }
    }

    /**
     * Subclass hooks: releaseResources runs last in close, startDiscoveryInternal at the end of
     * startDiscovery, and stopNsdDiscovery at the end of stopDiscovery. resolveService is the
     * entry point for a discovered service.
     */
    public abstract void releaseResources();

    public abstract void resolveService(NsdServiceInfo serviceInfo);

    public abstract void startDiscoveryInternal();

    public abstract void stopNsdDiscovery();
}
