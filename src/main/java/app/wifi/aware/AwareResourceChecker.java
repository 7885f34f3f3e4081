/*
 * Works out how many more Wi-Fi Aware data paths the device can open right now, and caches
 * platform answers in its fields. On API 31 and up, getAvailableCount takes the platform's
 * AwareResources count. It then may lower that count by a hotspot or P2P data-path limit, which
 * loadConcurrency reads once by reflection and constrainCount applies against the registry's
 * current entries. Below API 31 it subtracts getConnectedCount from getMaxClientCount, which reads
 * hidden manager methods and keeps the last good maximum in SharedPreferences. isWifiOff asks the
 * state source once and reuses that answer.
 */
package app.wifi.aware;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.aware.AwareResources;
import android.net.wifi.aware.WifiAwareManager;
import android.os.Build;

import app.device4.WifiP2pApi;
import app.mde.device.ConnectionType;
import app.mde.device.MessageKind;
import app.nsd.NsdServerRepository;
import app.util.AppLog;
import app.util.ConnectionFilter;
import app.aware.AwareEnvironment;
import contracts.ResourceLimits;
import app.session.AppSessionManager;
import app.registry.DeviceRegistry;
import repository.CapacitySource;
import app.state.ConnectionStateHolder;
import app.data.DataStore;
import repository.WifiStateSource;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

public final class AwareResourceChecker
implements ResourceLimits, gateway.GatewayProvider, app.scan.DiscoveryScanner {
    /**
     * Taken once from the state source in the constructor and may be null; getAvailableCount,
     * getMaxClientCount and getConnectedCount check for null before using it.
     */
    public final WifiAwareManager wifiAwareManager;
    /**
     * The two flags and two limits are filled only by loadConcurrency. A limit stays 0 when its
     * flag is false, or when reading it fails or returns null.
     */
    public boolean softApConcurrent;
    public boolean p2pConcurrent;
    public int maxSoftApNdp;
    public int maxP2pNdp;
    /**
     * Set before any query runs, so the concurrency values are read at most once. If Aware is off
     * on that first call, the flags stay false for the life of this object.
     */
    public boolean concurrencyLoaded;
    public Boolean cachedFlag;
    /**
     * Despite its name this holds the result of isWifiAwareSupported, filled lazily by isWifiOff
     * and not refreshed here.
     */
    public Boolean wifiEnabledCache;
    /** Cached answer of the utility provider's extended-advertising query; null until asked. */
    public Boolean bleExtendedAdvSupported;
    /**
     * Written only by updateAwareSoftApConcurrencySupport; getAvailableCount reads
     * softApConcurrent instead.
     */
    public boolean awareSoftApConcurrencySupported;
    /** The sides (REQUEST: discovering, RESPONSE: answering) with "protocol X" discovery on. */
    public final java.util.EnumSet<MessageKind> protocolXDiscovery = java.util.EnumSet.noneOf(MessageKind.class);
    public final AwareEnvironment featureFlags;
    public final Context context;
    public final DeviceRegistry repository;
    public final CapacitySource awareCapacitySource;
    public final WifiStateSource wifiStateSource;
    public final ConnectionStateHolder capabilitySource;
    public final DataStore deviceInfo;

    /**
     * Both NsdServerRepository arguments are kept under their interface types, and the Aware
     * manager is looked up only here.
     */
    public AwareResourceChecker(Context context, DeviceRegistry repository, CapacitySource awareCapacitySource, NsdServerRepository wifiStateSource, ConnectionStateHolder capabilitySource, NsdServerRepository deviceInfo, AwareEnvironment featureFlags) {
        this.context = context;
        this.repository = repository;
        this.awareCapacitySource = awareCapacitySource;
        this.wifiStateSource = wifiStateSource;
        this.capabilitySource = capabilitySource;
        this.deviceInfo = deviceInfo;
        this.featureFlags = featureFlags;
        this.wifiAwareManager = wifiStateSource.getWifiAwareManager();
    }

    /**
     * Returns 0 for any type other than AWARE, when there is no manager, or when Aware is off. On
     * API 31 and up it returns 1 if resources are not loaded yet.
     */
    @Override
    public final int getAvailableCount(ConnectionType connectionType) {
        int availableCount = 0;
        if (connectionType == ConnectionType.AWARE && this.wifiAwareManager != null && !this.isWifiOff()) {
            if (Build.VERSION.SDK_INT >= 31) {
                AwareResources awareResources = this.wifiAwareManager.getAvailableAwareResources();
                if (awareResources == null) {
                    AppLog.debug("UtilityRepository", "getAvailableCount", "resource is not loaded. return default 1");
                    return 1;
                }
                availableCount = awareResources.getAvailableDataPathsCount();
                this.loadConcurrency();
                // The cast requires featureFlags to be a WifiStateManagerImpl. Only one limit is
                // ever applied: the hotspot branch wins over P2P even when both are active.
                WifiStateManagerImpl environment = (WifiStateManagerImpl)this.featureFlags;
                if (this.softApConcurrent && environment.settings.wifiSupported) {
                    availableCount = this.constrainCount(availableCount, this.maxSoftApNdp, "hotSpot");
                } else if (this.p2pConcurrent && environment.settings.p2pConnected) {
                    availableCount = this.constrainCount(availableCount, this.maxP2pNdp, "p2p");
                }
                return availableCount;
            }
            // Example of the pre-31 path: a maximum of 2 and 1 connected leaves 1; a maximum of 2
            // and 3 connected gives -1, which is clamped to 0.
            availableCount = this.getMaxClientCount() - this.getConnectedCount(connectionType);
            return Math.max(availableCount, 0);
        }
        return 0;
    }

    /**
     * Counts the entries in the registry's second and third maps that match the filter and
     * subtracts their sum from limit, floored at 0. count is lowered only if it is above that
     * result. Example: limit 3 with 1 matching entry in each map gives 1, so a count of 2 becomes
     * 1. Requires repository to be an AppSessionManager.
     */
    public final int constrainCount(int count, int limit, String reason) {
        ConnectionFilter filter = new ConnectionFilter(20);
        AppSessionManager registry = (AppSessionManager)this.repository;
        long connected = ((ConcurrentHashMap)registry.second).values().stream().filter(filter).count();
        int max = Math.max(0, limit - (int)(((ConcurrentHashMap)registry.third).values().stream().filter(filter).count() + connected));
        if (count > max) {
            AppLog.info("UtilityRepository", "getAdjustedCount", "constrain aware to " + max + " by " + reason);
            count = max;
        }
        return count;
    }

    /**
     * Returns 0 when Aware is off. On API 30 and below it asks the hidden manager method; on newer
     * APIs the value is a fixed 1. A result of -1 means unknown.
     */
    public final int getMaxClientCount() {
        int maxCount;
        SharedPreferences preferences = this.context.getSharedPreferences("UtilityRepository", 0);
        // -1 here means nothing has been stored yet.
        int cachedCount = preferences != null ? preferences.getInt("AWARE_NDP_MAX_COUNT", -1) : -1;
        if (this.isWifiOff()) {
            return 0;
        }
        if (this.wifiAwareManager != null && Build.VERSION.SDK_INT <= 30) {
            try {
                // Any failure, including a missing method, is logged and treated as -1.
                Method method = this.wifiAwareManager.getClass().getMethod("semGetNdpMaxCount", new Class[0]);
                method.setAccessible(true);
                Integer result = (Integer)method.invoke(this.wifiAwareManager, new Object[0]);
                maxCount = result != null ? result : -1;
            }
            catch (Exception exception) {
                AppLog.errorWithCause("UtilityRepository", "getNdpMaxCount", exception);
                maxCount = -1;
            }
        } else {
            maxCount = 1;
        }
        // The platform could not report a value, so fall back to the last stored one
        if (maxCount == -1) {
            AppLog.info("UtilityRepository", "getAwareMaxClientCount", "value is -1 so return cached value, " + cachedCount);
            // Example: the reflection fails on a device that has never stored a value, so this
            // returns 2.
            return cachedCount == -1 ? 2 : cachedCount;
        }
        AppLog.debug("UtilityRepository", "getAwareMaxClientCount", "getAwareMaxClientCount: " + maxCount);
        // Writes only when the value changed; apply() saves in the background.
        if (cachedCount != maxCount) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("UtilityRepository", 0);
            if (sharedPreferences != null) {
                sharedPreferences.edit().putInt("AWARE_NDP_MAX_COUNT", maxCount).apply();
            }
        }
        return maxCount;
    }

    /**
     * The first call queries the state source; every later call reuses the cached answer.
     */
    public final boolean isWifiOff() {
        if (this.wifiEnabledCache == null) {
            this.wifiEnabledCache = ((NsdServerRepository)this.wifiStateSource).isWifiAwareSupported();
        }
        return !this.wifiEnabledCache;
    }

    /**
     * Returns -1 for non-AWARE types, or when Aware is on but there is no manager. Returns 0 when
     * Aware is off, on API above 30 (ndpCount is set to 0 and returned), or when the hidden count
     * fails or is null.
     */
    public final int getConnectedCount(ConnectionType connectionType) {
        int result = -1;
        if (connectionType == ConnectionType.AWARE) {
            int ndpCount;
            if (!this.isWifiOff()) {
                if (this.wifiAwareManager == null) {
                    return -1;
                }
                if (Build.VERSION.SDK_INT > 30) {
                    ndpCount = 0;
                } else {
                    try {
                        Method method = this.wifiAwareManager.getClass().getMethod("semGetNdpCount", new Class[0]);
                        method.setAccessible(true);
                        Integer count = (Integer)method.invoke(this.wifiAwareManager, new Object[0]);
                        ndpCount = count != null ? count : -1;
                    }
                    catch (Exception exception) {
                        AppLog.errorWithCause("UtilityRepository", "getNdpCount", exception);
                        ndpCount = -1;
                    }
                }
                result = ndpCount;
                if (ndpCount != -1) {
                    AppLog.debug("UtilityRepository", "getCurrentConnectedCount", "result=" + result);
                    return result;
                }
            }
            // Reached when Aware is off or the reflected count came back as -1.
            result = 0;
        }
        return result;
    }

    /** Switches "protocol X" discovery on or off for one side. */
    public final synchronized void setDiscovery(MessageKind kind, boolean enabled) {
        if (enabled) {
            this.protocolXDiscovery.add(kind);
        } else {
            this.protocolXDiscovery.remove(kind);
        }
    }

    /** Asks the platform again whether Aware can run next to the hotspot. */
    public final void updateAwareSoftApConcurrencySupport() {
        // Short-circuits, so the platform is not asked when Aware is off.
        this.awareSoftApConcurrencySupported = !isWifiOff()
                && WifiP2pApi.callAwareBooleanMethod(this.context, "isAwareSoftApConcurrencySupported");
    }

    /** Another Aware data path can be opened now. */
    @Override
    public final boolean hasCapacity() {
        return getAvailableCount(ConnectionType.AWARE) > 0;
    }

    public final void loadConcurrency() {
        if (!this.concurrencyLoaded) {
            // Set first so that later calls skip the queries even when Aware was off this time.
            this.concurrencyLoaded = true;
            if (!this.isWifiOff()) {
                this.softApConcurrent = WifiP2pApi.callAwareBooleanMethod(this.context, "isAwareSoftApConcurrencySupported");
                // The limit is read only when hotspot concurrency is supported. Otherwise
                // maxSoftApNdp keeps its default of 0.
                if (this.softApConcurrent) {
                    // The NDP limits come from the vendor aware manager, reached via reflection
                    try {
                        Integer maxCount;
                        // The vendor manager class and service are reached by name. Any exception
                        // or a null result gives a limit of 0, which makes constrainCount return 0
                        // available paths.
                        Class<?> clazz = Class.forName("com.samsung.android.wifi.aware.SemWifiAwareManager");
                        Object manager = this.context.getSystemService("sem_wifi_aware");
                        Method method = clazz.getMethod("getMaxNdpCountForAwareSoftAp", new Class[0]);
                        this.maxSoftApNdp = (maxCount = (Integer)method.invoke(manager, new Object[0])) != null ? maxCount : 0;
                    }
                    catch (Exception exception) {
                        AppLog.errorWithCause("WifiApi", "getMaxNdpCountForAwareSoftAp", exception);
                        this.maxSoftApNdp = 0;
                    }
                }
                // The assignment stores the P2P support flag and the if then tests it.
                if (this.p2pConcurrent = WifiP2pApi.callAwareBooleanMethod(this.context, "isAwareP2pConcurrencySupported")) {
                    try {
                        Integer maxCount;
                        Class<?> clazz = Class.forName("com.samsung.android.wifi.aware.SemWifiAwareManager");
                        Object manager = this.context.getSystemService("sem_wifi_aware");
                        Method method = clazz.getMethod("getMaxNdpCountForAwareP2p", new Class[0]);
                        this.maxP2pNdp = (maxCount = (Integer)method.invoke(manager, new Object[0])) != null ? maxCount : 0;
                    }
                    catch (Exception exception) {
                        AppLog.errorWithCause("WifiApi", "getMaxNdpCountForAwareP2p", exception);
                        this.maxP2pNdp = 0;
                    }
                }
                AppLog.info("UtilityRepository", "loadAwareConcurrency", "aware+hotspot=" + this.softApConcurrent + "(" + this.maxSoftApNdp + "), aware+p2p=" + this.p2pConcurrent + "(" + this.maxP2pNdp + ")");
            }
        }
    }
}
