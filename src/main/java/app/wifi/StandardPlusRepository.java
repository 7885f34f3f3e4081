/*
 * Answers Wi-Fi capability queries by reading the first four bytes of a peer's attribute and
 * asking a lazily created AwareTaskDispatcher; built through its second constructor, the same
 * class instead carries profile-writer state. In the repository role, getChipHandle creates the
 * dispatcher under lock, three caches hold the local hotspot-concurrency, USD-enabled and
 * USD-supported answers, and close clears them together. Peer queries trim the attribute to four
 * bytes, check it with NetworkUtil.isValidRawData, then decode byte 0, 1 or 2. Most queries catch
 * every exception, log it and return a neutral value such as 0, false, null or an empty array.
 */
package app.wifi;

import broadcast.BroadcastManagerImpl;
import app.connection.TaskRunner;
import app.continuity.FrequencySelector;
import app.device3.ThreadPools;
import app.mde.device.DeviceKind;
import app.mde.device.ObjectPair;
import app.netutil.NetworkUtil;
import app.nsd.NsdServerRepository;
import app.sharing.AwareTaskDispatcher;
import app.state.ChannelInfo;
import app.state.ChannelRequest;
import app.state.ConnectionState;
import app.store.DeviceStore;
import app.util.AppLog;
import auth.UsdController;
import wifi.d2d.D2dProtocol;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.aware.PublishConfig;
import android.net.wifi.aware.SubscribeConfig;
import android.os.Build;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

/**
 * Shares its fields between two roles: the Wi-Fi standard-plus repository (first constructor)
 * and the profile writer (second constructor).
 */
public final class StandardPlusRepository implements DeviceStore {

    /**
     * Guards chipHandle and the caches; only the first constructor sets it, so getChipHandle and
     * close need that role.
     */
    public Object lock;
    /**
     * Holds a Context in the repository role and the Executor used by dispatch in the writer role.
     */
    public final Object context;
    /**
     * Holds an NsdServerRepository in the repository role and a ProfileCallback in the writer
     * role.
     */
    public final Object settings;
    /**
     * Cached Boolean from the chip's P2P capabilities; null means the value has not been read yet.
     */
    public Serializable cachedBoolean;
    /**
     * Cached isUsdEnabled result, or the profile name in the writer role.
     */
    public Object cachedP2pFlag;
    /**
     * Cached isUsdSupported result, or the profile File in the writer role.
     */
    public Object cachedUsdFlag;
    /**
     * Lazily created AwareTaskDispatcher, or the SDK-specific key bytes in the writer role.
     */
    public Object chipHandle;
    /**
     * Wi-Fi Aware support flag; when it is false, isUsdSupported answers false without touching
     * the chip.
     */
    public boolean usdEnabledFlag;

    public StandardPlusRepository(Context context, NsdServerRepository settings, NsdServerRepository nsdRepository, ThreadPools threadPools) {
        this.lock = new Object();
        this.context = context;
        this.settings = settings;
        this.usdEnabledFlag = nsdRepository.isWifiAwareSupported();
        // TaskRunner mode 7 runs on executor 3 only when the pools are enabled; otherwise nothing
        // is scheduled here.
        TaskRunner task = new TaskRunner(7, this);
        if (threadPools.enabled) ((Executor) threadPools.getExecutor(3).executor).execute(task);
    }

    @Override
    public int getConnectedBand(byte[] attr) {
        // A null attribute returns band 0 without creating the chip handle.
        if (attr == null) {
            return 0;
        }
        ChannelInfo channelInfo = null;
        try {
            AwareTaskDispatcher chipHandle = getChipHandle();
            byte[] copy = new byte[4];
            // Copies at most four bytes, and a shorter attribute leaves the rest zero; for
            // example, two bytes give {a, b, 0, 0}.
            System.arraycopy(attr, 0, copy, 0, Math.min(4, attr.length));
            chipHandle.getClass();
            if (NetworkUtil.isValidRawData(copy)) {
                // Passes byte 0 unsigned and bits 7 to 6 of byte 1 as a value from 0 to 3; for
                // example, byte 1 = 0xC5 gives 0xC0 >> 6 = 3.
                channelInfo = new ChannelInfo((copy[0] & 255) | 0, (copy[1] & 192) >> 6, 0);
            }
        } catch (Exception e) {
            AppLog.errorWithCause("StandardPlusRepository", "getConnectedBand", e);
        }
        // Invalid data or any exception leaves channelInfo null and yields 0.
        return channelInfo != null ? channelInfo.band : 0;
    }

    @Override
    public boolean isContinuitySupported(byte[] attr) {
        ConnectionState connectivityStatus = getConnectivityStatus(attr);
        // A null status from an invalid or failed decode counts as unsupported.
        return connectivityStatus != null && connectivityStatus.continuity;
    }

    @Override
    public boolean isMyP2pHotspotConcurrencySupported() {
        Serializable cached = this.cachedBoolean;
        // Only a successful read is cached; after an exception, the next call queries the chip
        // again.
        if (cached == null) {
            try {
                Object secondary = this.getChipHandle().secondary;
                cached = ((BroadcastManagerImpl) secondary).getP2pCapabilities().hotspotConcurrencySupported;
                this.cachedBoolean = cached;
            } catch (Exception e) {
                AppLog.errorWithCause("StandardPlusRepository", "isMyP2pHotspotConcurrencySupported", e);
                return false;
            }
        }
        return (Boolean) cached;
    }

    @Override
    public void setUsdEnabledForPublish(PublishConfig publishConfig) {
        try {
            // The publish and subscribe variants both ignore their config and make the same
            // enableNanUsd call.
            getChipHandle().enableNanUsd();
        } catch (Exception e) {
            AppLog.errorWithCause("StandardPlusRepository", "setUsdEnabled - publish ", e);
        }
    }

    @Override
    public boolean isStandardPlus() {
        return true;
    }

    @Override
    public int getFrequency(byte[] attr, DeviceKind deviceType) {
        if (attr == null) return 0;
        try {
            AwareTaskDispatcher chipHandle = this.getChipHandle();
            byte[] copy = new byte[4];
            System.arraycopy(attr, 0, copy, 0, Math.min(4, attr.length));
            // Maps the kind's ordinal to a selector mode: 1 to 1, 2 to 2, 3 and 4 to 3, and any
            // other ordinal to 0.
            switch (deviceType.ordinal()) {
                case 1:
                    return chipHandle.selectBestFrequency(copy, 1);
                case 2:
                    return chipHandle.selectBestFrequency(copy, 2);
                case 3:
                case 4:
                    return chipHandle.selectBestFrequency(copy, 3);
                default:
                    return chipHandle.selectBestFrequency(copy, 0);
            }
        } catch (Exception e) {
            AppLog.errorWithCause("StandardPlusRepository", "getFrequency", e);
        }
        return 0;
    }

    @Override
    public int getMyConnectedBand() {
        try {
            Object protocol = ((BroadcastManagerImpl) this.getChipHandle().secondary).protocol;
            // Converts the station frequency to a channel through FrequencySelector and returns
            // its band; any failure returns 0.
            return FrequencySelector.freqToChannel(((D2dProtocol) protocol).getStaFrequency()).band;
        } catch (Exception e) {
            AppLog.errorWithCause("StandardPlusRepository", "getMyConnectedBand", e);
        }
        return 0;
    }

    @Override
    public void close() {
        // Drops the chip handle and the cached answers; the next query builds them again.
        synchronized (this.lock) {
            this.chipHandle = null;
            this.cachedBoolean = null;
            this.cachedP2pFlag = null;
            this.cachedUsdFlag = null;
        }
    }

    /**
     * Creates the dispatcher on first use under lock, so concurrent callers share one instance; a
     * creation failure becomes an IllegalStateException carrying the cause's toString, which every
     * caller in this class catches and logs.
     */
    public final AwareTaskDispatcher getChipHandle() {
        synchronized (this.lock) {
            if (this.chipHandle == null) {
                this.settings.getClass();
                long startTime = SystemClock.elapsedRealtime();
                try {
                    this.chipHandle = new AwareTaskDispatcher((Context) this.context, 9);
                } catch (Exception e) {
                    throw new IllegalStateException(e.toString());
                }
                this.settings.getClass();
                // Logs the creation time in milliseconds, measured with elapsedRealtime.
                AppLog.info("StandardPlusRepository", "getInstance", "created! elapsed=" + (SystemClock.elapsedRealtime() - startTime));
            }
            return (AwareTaskDispatcher) this.chipHandle;
        }
    }

    /**
     * Decodes byte 2 into a ConnectionState; returns null for a null or invalid attribute or on
     * any exception.
     */
    public final ConnectionState getConnectivityStatus(byte[] attr) {
        try {
            if (attr != null) {
                AwareTaskDispatcher chipHandle = this.getChipHandle();
                byte[] copy = new byte[4];
                System.arraycopy(attr, 0, copy, 0, Math.min(4, attr.length));
                chipHandle.getClass();
                if (NetworkUtil.isValidRawData(copy)) {
                    return NetworkUtil.decodeExtendedCapability(copy[2]);
                }
            }
        } catch (Exception e) {
            AppLog.errorWithCause("StandardPlusRepository", "getConnectivityStatus", e);
        }
        return null;
    }

    @Override
    public boolean isLanDiscoverySupported(byte[] attr) {
        ConnectionState connectivityStatus = getConnectivityStatus(attr);
        return connectivityStatus != null && connectivityStatus.lanDiscovery;
    }

    @Override
    public int frequencyToChannel(int frequency) {
        try {
            // Touching the chip handle first means a creation failure also falls back to
            // DeviceStore.toChannel.
            getChipHandle();
            return FrequencySelector.freqToChannel(frequency).channel;
        } catch (Exception e) {
            AppLog.errorWithCause("StandardPlusRepository", "frequencyToChannel", e);
            return DeviceStore.toChannel(frequency);
        }
    }

    /**
     * Writer role only: context must be an Executor, and the posted DispatchTask kind 0 calls
     * settings.onResult2(result, payload) on it.
     */
    public void dispatch(int result, Serializable payload) {
        ((Executor) this.context).execute(new DispatchTask(this, result, payload, 0));
    }

    @Override
    public void setUsdEnabledForSubscribe(SubscribeConfig subscribeConfig) {
        try {
            getChipHandle().enableNanUsd();
        } catch (Exception e) {
            AppLog.errorWithCause("StandardPlusRepository", "setUsdEnabled - subscribe ", e);
        }
    }

    @Override
    public ObjectPair getChannelAndFrequency(byte[] attr) {
        // Uses the NOTEBOOK kind's selector mode; a failed lookup gives frequency 0, which is
        // still passed to toChannel.
        int frequency = getFrequency(attr, DeviceKind.NOTEBOOK);
        return new ObjectPair(DeviceStore.toChannel(frequency), frequency);
    }

    @Override
    public boolean isUsdEnabled() {
        Object cached = this.cachedP2pFlag;
        if (cached == null) {
            // Requires USD support and a One UI version value of at least 70000; the result is
            // cached until close, including a false caused by a failed isUsdSupported.
            cached = isUsdSupported() && ((NsdServerRepository) this.settings).getOneUiVersion() >= 70000;
            this.cachedP2pFlag = cached;
        }
        return (Boolean) cached;
    }

    @Override
    public boolean isMyTdlsEnabled() {
        try {
            Object secondary = this.getChipHandle().secondary;
            return ((BroadcastManagerImpl) secondary).getTdlsStatus().tdlsEnabled;
        } catch (Exception e) {
            AppLog.errorWithCause("StandardPlusRepository", "isMyTdlsEnabled", e);
        }
        return false;
    }

    @Override
    public byte[] getNetworkInfo() {
        try {
            // Returns an empty array, not null, when the chip cannot be reached.
            return this.getChipHandle().getNetworkInfoBytes();
        } catch (Exception e) {
            AppLog.errorWithCause("StandardPlusRepository", "getNetworkInfo", e);
            return new byte[0];
        }
    }

    @Override
    public boolean hasConnectionMode(byte[] attr) {
        ConnectionState connectivityStatus = this.getConnectivityStatus(attr);
        // Any non-zero mode in the decoded byte 2 counts as having a connection mode.
        return connectivityStatus != null && connectivityStatus.mode != 0;
    }

    @Override
    public boolean isUsdSupported() {
        Object cached = this.cachedUsdFlag;
        if (cached == null) {
            boolean supported = false;
            try {
                // When Wi-Fi Aware is unsupported, the chip is skipped and false is cached.
                if (this.usdEnabledFlag) {
                    AwareTaskDispatcher chipHandle = this.getChipHandle();
                    UsdController authCapability = (UsdController) chipHandle.tertiary;
                    supported = authCapability.isSupported();
                }
                cached = supported;
                this.cachedUsdFlag = cached;
            } catch (Exception e) {
                // A failure returns false without caching, so the next call retries.
                AppLog.errorWithCause("StandardPlusRepository", "isUsdSupported", e);
                return false;
            }
        }
        return (Boolean) cached;
    }

    @Override
    public boolean isP2pHotspotConcurrencySupported(byte[] attr) {
        try {
            if (attr != null) {
                AwareTaskDispatcher chipHandle = this.getChipHandle();
                byte[] copy = new byte[4];
                System.arraycopy(attr, 0, copy, 0, Math.min(4, attr.length));
                chipHandle.getClass();
                // Byte 1 is decoded as a band capability, and that result's concurrency flag
                // decides the answer.
                ChannelRequest channelInfo = !NetworkUtil.isValidRawData(copy) ? null : NetworkUtil.decodeBandCapability(copy[1]);
                if (channelInfo != null && channelInfo.concurrency) {
                    return true;
                }
            }
        } catch (Exception e) {
            AppLog.errorWithCause("StandardPlusRepository", "isP2pHotspotConcurrencySupported", e);
        }
        return false;
    }

    public StandardPlusRepository(AssetManager assets, Executor executor, ProfileCallback callback, String name, File profileFile) {
        usdEnabledFlag = false;
        this.context = executor;
        this.settings = callback;
        this.cachedP2pFlag = name;
        this.cachedUsdFlag = profileFile;
        int sdkInt = Build.VERSION.SDK_INT;
        byte[] key = null;
        // Picks the key by SDK level: 29 and 30 get the legacy key, 31 to 33 the modern key, and
        // anything else null; for example, SDK 34 stores null.
        if (sdkInt <= 33) {
            switch (sdkInt) {
                case 29:
                case 30:
                    key = ProfileWriter.LEGACY_KEY;
                    break;
                case 31:
                case 32:
                case 33:
                    key = ProfileWriter.MODERN_KEY;
                    break;
                default:
                    break;
            }
        }
        this.chipHandle = key;
    }

    /**
     * openFd works only for uncompressed assets; a FileNotFoundException returns null, after first
     * calling onError when its message mentions compression, while other IOExceptions propagate.
     */
    public FileInputStream openUncompressedAsset(AssetManager assetManager, String str) throws IOException {
        try {
            return assetManager.openFd(str).createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            if (message != null && message.contains("compressed")) {
                ((ProfileCallback) this.settings).onError();
            }
            return null;
        }
    }
}
