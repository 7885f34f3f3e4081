/*
 * Computes the local-device fields of response and advertising packets: flag bits, device type
 * bytes, the name, a capability byte, three seed bytes, a nonce and a sequence id. loadSettings
 * reads feature bits, system properties and repository state into fields that the build methods
 * then combine, so those methods see values as of the last load. The constructor runs loadSettings
 * once, then again on each value of two streams through StateRefresher. The accessors at the end
 * pass these results on under packet names.
 */
package app.command;

import android.os.Build;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Supplier;

import api.base.CapabilityProvider;
import app.contexthub.AddressInfo;
import app.connection.CallbackDispatcher;
import app.connection.PendingRequest;
import app.continuity.discovery.PhoneVisibilityRepository;
import app.device3.DeviceNameRepository;
import app.device3.ScreenOnRepository;
import app.device4.SystemApi;
import app.mde.device.DeviceKind;
import app.mde.device.LocalDevice;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;
import app.sharing.AwareTaskDispatcher;
import app.social.ContinuityCallback;
import app.util.StringUtil;
import app.config.AppConfig;
import config.FeatureFlags;
import config.ResponseType;
import app.component.ComponentHolder;
import protocol.CapabilityFlags;
import protocol.Defaults;
import protocol.DeviceTypeInfo;
import app.state.BooleanStateHolder;
import app.state.ConnectionStateHolder;
import app.store.DeviceStore;
import app.repository.ResourceProvider;
import app.text.StringUtils;
import app.state.ConnectionState;

public final class DeviceCapabilities implements CapabilityProvider, token.SessionToken, app.advertising.PayloadSource, app.deviceinfo.DeviceInfoProvider {
    public static final byte[] EMPTY = new byte[0];
    /** The address field of a response packet that advertises no address. */
    public static final byte[] EMPTY_ADDRESS = new byte[6];
    /** The Bluetooth address response packets carry; none unless one is set. */
    public AddressInfo addressInfo = AddressInfo.NONE;
    /**
     * Sequence id from loadSequenceId; while it is null, each call looks it up again.
     */
    public Byte cachedSeq;
    public final DeviceNameRepository appState;
    public final PendingRequest keyStore;
    public final NsdServerRepository prefs;
    public final AwareTaskDispatcher flags;
    public final PhoneVisibilityRepository cache;
    public final ConnectionStateHolder configProvider;
    public final ResourceProvider deviceInfo;
    public final DeviceStore platformInfo;
    /**
     * Per-channel availability combined with feature bit 2; index 1 also feeds the awareService
     * capability bit.
     */
    public final boolean[] serviceFlags;
    /**
     * Device type byte per channel, index 0 for multicast and index 1 otherwise, as getKey
     * selects.
     */
    public final byte[] deviceTypeBytes;
    public final NsdServerRepository clockSource;
    public boolean featureEnabled;
    public boolean secureMode;
    public boolean advertiseEnabled;
    public boolean extendedFlagA;
    public boolean extendedFlagB;
    public boolean largeDisplay;
    public boolean useNewApi;
    public boolean suppressed;
    /**
     * Bit 0 when SAK is supported, bit 1 when useNewApi is set.
     */
    public byte capabilityMask;
    public LocalDevice profile;
    /**
     * Source for getDataBytes while the profile is visible; the default NullSupplier yields EMPTY.
     */
    public Supplier dataSupplier;
    public String deviceName;

    public DeviceCapabilities(ComponentHolder manager) {
        this.serviceFlags = new boolean[2];
        this.deviceTypeBytes = new byte[2];
        this.profile = LocalDevice.empty();
        this.dataSupplier = new NullSupplier();
        this.deviceName = "";

        W1.a_2 disposables = new W1.a_2(0);
        ServiceContainer container = (ServiceContainer) manager;
        this.appState = container.getRetryManager();
        this.keyStore = container.getDispatcher();
        this.prefs = container.getStoreB();
        this.flags = container.getThreadPool();
        this.cache = container.getCallbackSender();
        this.configProvider = container.getClock();
        this.deviceInfo = container.getLicenseChecker();
        this.platformInfo = container.getPushRegistry();
        this.clockSource = container.getStoreA();
        // Settings are loaded before any subscription, so the fields are set even if the streams
        // never emit.
        this.loadSettings();

        AwareTaskDispatcher dispatcher1 = this.flags;
        t2.b_2 cupcake = (t2.b_2) dispatcher1.secondary;
        V1.e_2 flow = StringUtils.observe(cupcake, cupcake);

        // Mode 0 also clears the sequence kept in keyStore before reloading; mode 1, fed by the
        // idle notifier, only reloads.
        StateRefresher refresher = new StateRefresher(this, 0);

        ContinuityCallback cb1 = new ContinuityCallback(26);
        c2.f_2 sub = new c2.f_2(refresher, cb1);
        flow.j(sub);
        disposables.c(sub);

        ResourceProvider instance = this.deviceInfo;
        BooleanStateHolder cupcake2 = ((ScreenOnRepository) instance).idleNotifier;
        h2.g_2 flow2 = StringUtils.observe(cupcake2, cupcake2);
        V1.e_2 flow3 = new h2.g_2(flow2, 0);

        StateRefresher refresher2 = new StateRefresher(this, 1);

        ContinuityCallback cb2 = new ContinuityCallback(26);
        c2.f_2 sub2 = new c2.f_2(refresher2, cb2);
        flow3.j(sub2);
        disposables.c(sub2);
    }

    public final byte[] getNameBytes(ResponseType bytes) {
        String name = this.appState.getDeviceName();
        int maxLength = bytes.length;
        boolean padded = bytes.padded;
        if (name.isEmpty()) {
            if (padded) {
                return new byte[maxLength];
            }

            return new byte[0];
        }

        // Lengths are counted in UTF-8 bytes, not characters.
        byte[] str = name.getBytes(StandardCharsets.UTF_8);
        if (str.length <= maxLength) {
            return padded ? Arrays.copyOf(str, maxLength) : str;
        }

        // A truncated name is cut at a UTF-8 boundary and marked with a line feed
        int cutIndex = StringUtil.getCutIndexOfUtf8(str, maxLength);
        // With cut index c, an unpadded result has c+1 bytes and a padded one maxLength bytes,
        // with the line feed at c and zeros after it.
        byte[] result = new byte[!padded ? cutIndex + 1 : maxLength];
        System.arraycopy(str, 0, result, 0, cutIndex);
        result[cutIndex] = (byte) '\n';
        return result;
    }

    /**
     * true picks index 0 and false index 1 of deviceTypeBytes.
     */
    public final byte getKey(boolean multicastEnabled) {
        return this.deviceTypeBytes[!multicastEnabled ? 1 : 0];
    }

    /**
     * Yields three bytes only when bit 512 of buildFlags(true) is set, otherwise EMPTY: the
     * profile hash as is, or, with bit 2048 too, a mix with the device id, or Defaults.HASH when
     * hash or id is too short. A null or short hash without bit 2048 also gives EMPTY.
     */
    public final byte[] buildSeedBytes(byte containerSize) {
        short features = this.buildFlags(true);
        byte[] mIV;
        if ((features & 512) != 0) {
            LocalDevice device = this.profile;
            mIV = device.hashBytes;
            if ((features & 2048) != 0) {
                byte[] idBytes = device.idBytes;
                if (idBytes == null) {
                    idBytes = new byte[0];
                }

                int idLength = idBytes.length;
                if (mIV != null && mIV.length >= 3 && idLength >= 4) {
                    // Mixes the hash with the tail of the device id and the masked nonce
                    byte nonce = (byte) (containerSize & 63);
                    int first = mIV[0] ^ idBytes[idLength - 2];
                    byte last = idBytes[idLength - 1];
                    byte second = (byte) ((mIV[1] ^ idBytes[idLength - 3] ^ last ^ nonce) & 255);
                    byte third = mIV[2];
                    mIV = new byte[]{(byte) ((first ^ last ^ nonce) & 255), second, (byte) ((idBytes[idLength - 4] ^ third ^ last ^ nonce) & 255)};
                } else {
                    mIV = Defaults.HASH;
                }
            }
        } else {
            mIV = null;
        }

        byte[] result;
        if (mIV != null && mIV.length >= 3) {
            result = Arrays.copyOfRange(mIV, 0, 3);
        } else {
            result = EMPTY;
        }

        return result;
    }

    /**
     * The value stored in keyStore is looked up only while cachedSeq is null.
     */
    public final byte loadSequenceId() {
        Byte cached = this.cachedSeq;
        if (cached != null) {
            return cached;
        }
        PendingRequest request = (PendingRequest) this.keyStore;
        Byte sequence = (Byte) request.callback;
        if (sequence == null) {
            // With feature bit 4 the value is queried with SEQUENCE_TIMEOUT; a result of 0x15 is
            // stored as 0x95, the low seven bits with the top bit set, and -1 stores nothing.
            // Without the feature the value is 0.
            if (((AwareTaskDispatcher) request.payload).hasFeature(4)) {
                CallbackDispatcher query = new CallbackDispatcher(9, request);
                V1.l_2 task = new h2.l_2(1, query);
                AppConfig timeout = AppConfig.SEQUENCE_TIMEOUT;
                int intValue = (Integer) task.l(timeout.duration, timeout.unit, s2.f_2.b).f(-1).a();
                if (intValue != -1) {
                    request.callback = (byte) ((byte) intValue & 0x7f | 0x80);
                }
            } else {
                request.callback = (byte) 0;
            }

            sequence = (Byte) request.callback;
        }

        // A failed query leaves cachedSeq null and returns 0, so the next call queries again.
        this.cachedSeq = sequence;
        if (sequence != null) {
            return sequence;
        }

        return 0;
    }

    /**
     * Without bit 2048 the nonce is 0. With it, the low six bits of elapsedRealtime are used, with
     * 0 replaced by 1, giving 1 to 63; 1000 ms gives 40, and a visible, trusted profile adds bit
     * 64 for 104.
     */
    public final byte generateNonce() {
        byte nonce = 1;
        if ((this.buildFlags(true) & 2048) != 0) {
            byte time = (byte) (int) (SystemClock.elapsedRealtime() & 63L);
            if (time != 0) {
                nonce = time;
            }

            LocalDevice device = this.profile;
            if (device.visible && device.trusted) {
                return (byte) (nonce | 64);
            }
            return nonce;
        }

        return 0;
    }

    public final byte[] getDataBytes() {
        byte[] bytes;
        if (this.profile.visible) {
            bytes = (byte[]) this.dataSupplier.get();
        } else {
            bytes = null;
        }
        if (bytes != null) {
            return bytes;
        }
        return EMPTY;
    }

    /**
     * count matters only from API 30 on; the advertise bit also needs a non-empty private number
     * from cache.
     */
    public final byte buildCapabilityFlags(int count) {
        CapabilityFlags result = new CapabilityFlags();
        result.featureActive = this.featureEnabled && !this.suppressed;
        result.awareService = this.serviceFlags[1];
        result.hasCount = Build.VERSION.SDK_INT >= 30 && count > 0;
        result.largeDisplay = this.largeDisplay;
        result.secureMode = this.secureMode;
        result.advertise = this.advertiseEnabled && !this.cache.getPrivateNumber().isEmpty();
        return result.toByte();
    }

    /**
     * Starts from FeatureFlags.BASE; feature 128 adds 1024, feature 512 adds 4096 and useNewApi
     * adds 2. Bit 512 also needs LE, an enabled connection state and a profile hash, which
     * buildSeedBytes checks for.
     */
    public final short buildFlags(boolean isLe) {
        short result = FeatureFlags.BASE;
        if (this.extendedFlagA) {
            result |= 1024;
        }

        if (this.extendedFlagB) {
            result |= 4096;
        }

        if (isLe && ((ConnectionState) this.configProvider).enabled && this.profile.hashBytes != null) {
            result |= 512;
        }

        if (this.useNewApi) {
            return (short) (result | 2);
        }

        return result;
    }

    public final void loadSettings() {
        AwareTaskDispatcher features = this.flags;
        this.featureEnabled = features.hasFeature(1);
        NsdServerRepository clock = this.clockSource;
        this.largeDisplay = clock.getOneUiVersion() > 40000;
        this.secureMode = features.hasFeature(16);
        this.advertiseEnabled = features.hasFeature(32);
        this.extendedFlagA = features.hasFeature(128);
        this.extendedFlagB = features.hasFeature(512);
        int sdkInt = Build.VERSION.SDK_INT;
        NsdServerRepository settings = this.prefs;
        // useNewApi needs API 34 or later and extended advertising support; it sets bit 1 of
        // capabilityMask below and bit 2 in buildFlags.
        this.useNewApi = sdkInt >= 34 && settings.isBleExtendedAdvSupported();

        int mask;
        if (clock.isSakSupported()) {
            mask = 1;
        } else {
            mask = 0;
        }

        if (this.useNewApi) {
            mask |= 2;
        }

        this.capabilityMask = (byte) mask;
        // While the device is idle, neither channel counts as available.
        boolean suspended = ((ScreenOnRepository) this.deviceInfo).deviceIdle;
        boolean serviceEnabled = features.hasFeature(2);
        boolean firstAvailable = settings.isWifiAwareSupported() && !suspended;

        // Computed once: gts10 devices on API 35 are excluded
        if ((Boolean) settings.registrationListener == null) {
            settings.registrationListener = settings.isWifiAwareSupported()
                    && (!SystemApi.getSystemProperty("ro.product.device", "").startsWith("gts10") || sdkInt != 35);
        }

        // Index 0 follows Wi-Fi Aware support and index 1 the check cached above; both are cleared
        // while idle.
        boolean[] available = new boolean[]{firstAvailable, (Boolean) settings.registrationListener && !suspended};

        for (int index = 0; index < 2; ++index) {
            this.serviceFlags[index] = available[index] && serviceEnabled;
            DeviceTypeInfo info = new DeviceTypeInfo();
            info.featureEnabled = features.hasFeature(8);
            info.serviceAvailable = available[index];
            String characteristics = SystemApi.getSystemProperty("ro.build.characteristics", "");
            // The low three bits hold the kind code chosen from ro.build.characteristics, tablet
            // before watch, else mobile; 16 marks feature bit 8, 32 availability, and 64 is always
            // set, so a kind code of 1 with both gives 0x71.
            int typeBits = (characteristics.contains("tablet") ? DeviceKind.TABLET
                    : characteristics.contains("watch") ? DeviceKind.WATCH : DeviceKind.MOBILE).code & 7;
            if (info.featureEnabled) {
                typeBits |= 16;
            }

            if (info.serviceAvailable) {
                typeBits |= 32;
            }

            this.deviceTypeBytes[index] = (byte) (typeBits | 64);
        }
    }

    // The identity responder reads these fields under its packet names.

    public final short statusBits(boolean isLe) {
        // statusBits, deviceType and responseCode forward their argument unchanged; capabilities
        // passes count 0, so hasCount stays false, and pageData casts index to a byte before
        // buildSeedBytes keeps its low six bits.
        return buildFlags(isLe);
    }

    public final byte deviceType(boolean multicastEnabled) {
        return getKey(multicastEnabled);
    }

    public final byte[] responseCode(ResponseType type) {
        return getNameBytes(type);
    }

    public final byte capabilities() {
        return buildCapabilityFlags(0);
    }

    public final byte[] pageData(int index) {
        return buildSeedBytes((byte) index);
    }

    public final byte[] extraData() {
        return getDataBytes();
    }
}
