package app.wifi.aware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.aware.WifiAwareManager;
import android.os.Build;
import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

import app.config.AppConfig;
import app.continuity.DefaultCallbacks;
import app.device2.RepositoryFunctions;
import app.device4.PrivacyMask;
import app.device4.WifiApiHolder;
import app.device4.WifiP2pApi;
import app.mde.device.ConnectionType;
import app.mde.device.MessageKind;
import app.nsd.NsdServerRepository;
import app.data.DataStore;
import app.provider.DeviceProvider;
import app.social.ContinuityCallback;
import app.stream.DeferredSource;
import sources.DelayedTask;
import sources.EventSource;
import source.MappedSource;
import app.stream.TimedObservable;
import app.reactive.Observable;
import app.task.Task;
import observers.Cancellable;
import app.observable.ObservableDispatch;
import schedulers.Threads;
import app.state.BooleanStateHolder;
import app.text.StringUtils;
import app.util.AppLog;
import app.wifi.contract.FunctionX;
import app.wifi.contract.WifiStateManager;

/**
 * Centralized WiFi state management for the P2P and WiFi Aware transports.
 *
 * <p>Turns WiFi on when either channel needs it, keeps a history of which
 * requests turned it on, and turns WiFi off again once no request remains.</p>
 */
public final class WifiStateManagerImpl implements WifiStateManager {
    public final Context context;
    public final DataStore providers;
    public final DeviceProvider deviceProvider;
    public final WifiStateMonitor settings;
    public final FunctionX awareState;
    public final ConnectivityManager connectivityManager;
    public final WifiP2pApi wifiHelper;
    public final boolean wifiToggleSupported;
    /**
     * Maps keys from buildKey to the elapsedRealtime when each one turned Wi-Fi on. While it is
     * not empty, disableWifi leaves Wi-Fi on.
     */
    public final ConcurrentHashMap<String, Long> onHistory = new ConcurrentHashMap<>(16);
    public final BooleanStateHolder stateSubject = new BooleanStateHolder();
    public boolean wifiEnabled;
    /**
     * Holds a WifiManager.WIFI_STATE_* value. Enabling and disabling are set here before the
     * system reports them.
     */
    public int wifiState;

    /**
     * When set, the next {@link #disableWifi(String)} leaves WiFi on.
     */
    public boolean keepWifiOn;

    /**
     * Constructs a WiFi state manager for both transports.
     */
    public WifiStateManagerImpl(Context context, NsdServerRepository providers, NsdServerRepository deviceProvider, WifiStateMonitor settings) {
        this.context = context;
        this.providers = providers;
        this.deviceProvider = deviceProvider;
        this.settings = settings;
        this.connectivityManager = providers.getConnectivityManager();
        // Up to Android 11, awareState has no scan blocking; from Android 12 on, it is a
        // WifiScanBlocker.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            awareState = new DefaultCallbacks(19, false);
        } else {
            WifiScanBlocker wifiScanBlocker = new WifiScanBlocker(context, providers);
            awareState = wifiScanBlocker;
        }
        wifiHelper = WifiApiHolder.INSTANCE;
        WifiManager wifiManager = wifiHelper.getWifiManager(context);
        // A missing WifiManager counts as Wi-Fi off.
        this.wifiEnabled = wifiManager != null && wifiManager.isWifiEnabled();
        this.wifiState = wifiEnabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED;
        // When this is false, disableWifi removes keys but never switches Wi-Fi off.
        wifiToggleSupported = providers.getOneUiVersion() > 40100;
        BooleanStateHolder initialState = this.settings.wifiStateListeners;
        StringUtils.observe(initialState, initialState)
                .subscribe(new Cancellable(new WifiScanRecoveryTask(this), new ContinuityCallback(26)));
    }

    /**
     * Masks an internal tracking key for safe logging output.
     *
     * @param key the internal tracking key
     * @return a masked, log-safe representation of the key
     */
    public static String maskKey(String key) {
        // Keeps the two-letter channel prefix readable. For example, "SPabc" becomes "SP" plus the
        // masked "abc". Keys of two characters or fewer are returned unchanged.
        return key.length() > 2 ? key.substring(0, 2) + PrivacyMask.maskDeviceId(key.substring(2)) : key;
    }

    public final EventSource getP2pState() {
        BooleanStateHolder p2pStateFlow = settings.p2pPeerListeners;
        return StringUtils.observe(p2pStateFlow, p2pStateFlow);
    }

    /** Hotspot on/off as the Wi-Fi state receiver reports it. */
    public final EventSource hotspotStateSource() {
        BooleanStateHolder hotspotFlow = settings.p2pDiscoveryListeners;
        return StringUtils.observe(hotspotFlow, hotspotFlow);
    }

    public final EventSource getAwareState() {
        BooleanStateHolder awareFlow = settings.p2pStateListeners;
        return StringUtils.observe(awareFlow, awareFlow);
    }

    /**
     * REQUEST gives "S" and RESPONSE gives "R". Any channel other than P2P counts as Aware. Other
     * kinds get "Unknown," whatever the channel.
     */
    public static String buildKey(String key, MessageKind subsystem, ConnectionType channel) {
        String result;
        if (subsystem == MessageKind.REQUEST) {
            if (channel == ConnectionType.P2P) {
                result = "SP" + key;
            } else {
                result = "SA" + key;
            }
        } else if (subsystem == MessageKind.RESPONSE) {
            if (channel == ConnectionType.P2P) {
                result = "RP" + key;
            } else {
                result = "RA" + key;
            }
        } else {
            result = "Unknown," + key;
        }

        return result;
    }

    /**
     * Turns WiFi on for P2P unless P2P is already enabled.
     *
     * @param key             identifier for this request (e.g., device ID)
     * @param messageKind     which subsystem requested (REQUEST/RESPONSE)
     */
    public final DelayedTask enableP2p(String key, MessageKind messageKind) {

        int sdkVersion = Build.VERSION.SDK_INT;
        // Mode 0 is used here only as a subscribe source, so the P2P state is asked from the
        // platform.
        WifiP2pStateQuery stateQuery = new WifiP2pStateQuery(this, sdkVersion, 0);
        DeferredSource isEnabledSource = new DeferredSource(1, stateQuery);
        WifiEnableTask enableTask = new WifiEnableTask(this, key, messageKind, sdkVersion, 0);
        ObservableDispatch enableSource = new ObservableDispatch(2, isEnabledSource, enableTask);
        RepositoryFunctions filter = new RepositoryFunctions(27);
        MappedSource mapped = new MappedSource(enableSource, filter, 3);
        return new EventSource(mapped, 2).toTask();
    }

    /**
     * Turns WiFi on for WiFi Aware, first waiting for a pending enabling or disabling to finish.
     *
     * @param key             identifier for this request
     * @param messageKind     which subsystem requested (REQUEST/RESPONSE)
     */
    public final DelayedTask enableAware(String key, MessageKind messageKind) {
        int sdkVersion = Build.VERSION.SDK_INT;
        int state = this.wifiState;

        Task isEnabledTask;
        // While Wi-Fi is switching, the cached flag is not final. The code waits for the next
        // stateSubject emission, bounded by TIMEOUT_CONFIG on the IO scheduler.
        if (state == WifiManager.WIFI_STATE_ENABLING || state == WifiManager.WIFI_STATE_DISABLING) {
            int current = this.wifiState;
            String stateName = current == WifiManager.WIFI_STATE_DISABLING ? "WIFI_STATE_DISABLING"
                    : current == WifiManager.WIFI_STATE_DISABLED ? "WIFI_STATE_DISABLED"
                    : current == WifiManager.WIFI_STATE_ENABLING ? "WIFI_STATE_ENABLING"
                    : current == WifiManager.WIFI_STATE_ENABLED ? "WIFI_STATE_ENABLED"
                    : "WIFI_STATE_UNKNOWN";
            AppLog.info("WifiStateManagerImpl", "enableAware", stateName.concat(" - wait for final state"));
            BooleanStateHolder subject = this.stateSubject;
            Observable stateChanges = StringUtils.observe(subject, subject)
                    .flatMap(new WifiP2pStateQuery(this, sdkVersion, 1), Integer.MAX_VALUE);
            AppConfig timeoutConfig = AppConfig.TIMEOUT_CONFIG;
            TimedObservable timed = stateChanges.timeout(timeoutConfig.timeoutAmount, timeoutConfig.timeoutUnit,
                    Threads.IO);
            // On timeout or error, mode 2 answers with the state read at that moment.
            WifiP2pStateQuery fallback = new WifiP2pStateQuery(this, sdkVersion, 2);
            MappedSource recovered = new MappedSource(timed, fallback, 4);
            isEnabledTask = new EventSource(recovered, 2).toTask();
        } else {
            // When Wi-Fi is not switching, the cached state is read without waiting.
            WifiEnabledCheck enabledCheck = new WifiEnabledCheck(this, sdkVersion);
            isEnabledTask = new DeferredSource(3, enabledCheck);
        }

        WifiEnableTask enableTask = new WifiEnableTask(this, key, messageKind, sdkVersion, 1);
        ObservableDispatch enableSource = new ObservableDispatch(2, isEnabledTask, enableTask);
        RepositoryFunctions filter = new RepositoryFunctions(28);
        MappedSource mapped = new MappedSource(enableSource, filter, 3);
        return new EventSource(mapped, 2).toTask();
    }

    /**
     * Checks whether WiFi Aware (NAN) is currently available.
     *
     * @return {@code true} if WiFi is enabled and Aware is supported and available
     */
    public final boolean isAwareAvailable() {
        // Checked first, so WifiAwareManager is never asked while Wi-Fi is off.
        if (!wifiEnabled) {
            return false;
        }
        WifiAwareManager wifiAwareManager = ((NsdServerRepository) deviceProvider).getWifiAwareManager();
        return wifiAwareManager != null && wifiAwareManager.isAvailable();
    }

    public final void recordWifiOn(String key) {
        AppLog.info("WifiStateManagerImpl", "addToWifiOnHistory", maskKey(key));
        Long elapsed = SystemClock.elapsedRealtime();
        // Recording an existing key only refreshes its time; each key has one entry.
        onHistory.put(key, elapsed);
    }

    /**
     * Removes the key from the history and turns WiFi off when no other
     * request needs it, unless {@link #keepWifiOn} is set.
     *
     * @param key the key that no longer needs WiFi
     * @return {@code false} if the key was unknown or other requests remain
     */
    public final boolean disableWifi(String key) {
        ConcurrentHashMap<String, Long> wifiOnHistory = this.onHistory;

        // Removing first means an unknown key returns false without touching Wi-Fi.
        if (wifiOnHistory.remove(key) == null) {
            return false;
        }

        // If there are still other keys, don't disable WiFi
        if (!wifiOnHistory.isEmpty()) {
            AppLog.info("WifiStateManagerImpl", "disableWifi",
                    "removed " + maskKey(key) + ", But another request is in progress ");
            return false;
        }

        // Returns true with the key already removed. keepWifiOn is not cleared on this path.
        if (!wifiToggleSupported) {
            return true;
        }

        // Already disabled - nothing to do
        if (!wifiEnabled && wifiState != WifiManager.WIFI_STATE_ENABLING) {
            AppLog.debug("WifiStateManagerImpl", "disableWifi", "disableWifi - already disabled");
            return true;
        }

        // Leave WiFi on once when asked to keep it
        if (keepWifiOn) {
            AppLog.info("WifiStateManagerImpl", "disableWifi",
                    "skip - need to keep wifi on for " + maskKey(key));
        } else {
            AppLog.info("WifiStateManagerImpl", "disableWifi",
                    "setWifiEnabled(false) by " + maskKey(key));
            WifiManager wifiManager = wifiHelper.getWifiManager(context);
            if (wifiManager != null) {
                wifiManager.setWifiEnabled(false);
            }
            // Set at once so enableAware waits for the final state instead of trusting
            // wifiEnabled.
            wifiState = WifiManager.WIFI_STATE_DISABLING;
        }

        // Cleared whether or not it was used, so it spares only one disable.
        keepWifiOn = false;
        return true;
    }
}
