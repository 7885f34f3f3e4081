/*
 * Gathers repositories from a service container and uses the shared key repository to build the
 * keys for a device authentication exchange. It derives a PBKDF2 key from a security context's MAC
 * key and ticket, and hands out a cached ephemeral EC key pair. It also returns tasks that either
 * derive an AES key for a peer or run ECDH through SharedSecretAgreement. Both connectivity
 * updaters first store the PBKDF2 key in the context's iv, then fill in the connection mode and
 * channel pair of the response data. Other methods report local identity, key material, feature
 * blobs and capability flags.
 */
package app.auth2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import app.repository.AccountRepository;
import app.resource.SecurityStore;
import app.component.ComponentHolder;
import app.config.AppConfig;
import app.config.AppFeatures;
import app.connection.CallbackTask;
import app.connection.SwitchFunction;
import app.connection.TaskDispatcher;
import app.connection2.DeviceLookup;
import app.continuity.discovery.PhoneVisibilityRepository;
import sources.ErrorDetail;
import app.device2.CloudMdeRepository;
import app.device2.LocalDeviceRepository;
import app.device3.DeviceNameRepository;
import app.device4.PrivacyMask;
import app.device4.SemPlatform;
import app.error.ErrorCode;
import app.mde.device.AuthResponseData;
import app.mde.device.ConnectionInfo;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceType;
import app.mde.device.Envelope;
import app.mde.device.InterfaceType;
import app.mde.device.LinkStatus;
import app.mde.device.LocalDevice;
import app.mde.device.MessageKind;
import app.mde.device.ObjectPair;
import app.mde.device.SecurityContext;
import app.mde.device.SyncEvent;
import app.message.MessageBuilder;
import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;
import app.chain.Chain;
import app.protocol.AuthRequest;
import schedulers.Threads;
import app.sharing.AwareTaskDispatcher;
import app.social.PackageMeta;
import app.social.ProviderUtil;
import app.data.DataStore;
import app.repository.ConfigStore;
import app.store.DeviceStore;
import app.task.Task;
import app.util.AppLog;
import app.util.ErrorWithCode;
import app.util.StringUtil;
import auth.token.SharedKeyRepository;

public abstract class KeyManager {
    /**
     * Several getters return this one shared empty array, so callers must not write into it; any
     * change would be seen by every later caller.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
    /** Layout version of the LTV auth data this side writes (version, key data, MAC address, attributes). */
    public static final int LOCAL_DATA_VERSION = 1;
    public final DeviceNameRepository dataStore;
    public final ConfigStore connection;
    public final AwareTaskDispatcher deviceInfo;
    public final SecurityStore certificateStore;
    public final PhoneVisibilityRepository featureCache;
    public final SharedKeyRepository sharedKeyRepository;
    public final AccountRepository connectionPolicy;
    public final DeviceStore connectivityResolver;
    public final NsdServerRepository androidContext;
    public final DeviceLookup timer;
    public final SwitchFunction executor;

    /**
     * The holder is cast to ServiceContainer, so any other ComponentHolder implementation fails
     * here with a ClassCastException. Every collaborator is fixed at construction.
     */
    public KeyManager(ComponentHolder componentHolder, SharedKeyRepository sharedKeyRepository, DeviceLookup deviceLookup, SwitchFunction sFunction) {
        ServiceContainer serviceContainer = (ServiceContainer) componentHolder;
        this.dataStore = serviceContainer.getRetryManager();
        this.connection = serviceContainer.getConfigStore();
        this.deviceInfo = serviceContainer.getThreadPool();
        this.certificateStore = serviceContainer.getSecurityStore();
        this.featureCache = serviceContainer.getCallbackSender();
        this.sharedKeyRepository = sharedKeyRepository;
        this.connectionPolicy = serviceContainer.getSignalSource();
        this.connectivityResolver = serviceContainer.getPushRegistry();
        this.androidContext = serviceContainer.getStoreA();
        this.timer = deviceLookup;
        this.executor = sFunction;
    }

    /**
     * Pairs the channel that DeviceStore maps the value to with the value itself. The connectivity
     * updaters call it only with a requested frequency above zero.
     */
    public static ObjectPair buildKeyRequest(int i) {
        return new ObjectPair(DeviceStore.toChannel(i), i);
    }

    /**
     * Returns PBKDF2-HMAC-SHA1 output keyed by the hex of a 10-byte seed, with the context's
     * ticket as the salt. For a 6-byte MAC key and index 300, bytes 1 to 6 hold the key, bytes 7
     * and 8 stay zero, and byte 9 is 44 (300 & 0xff). A null MAC key copies nothing, so bytes 1 to
     * 8 stay zero.
     */
    public final byte[] deriveKey(SecurityContext context, int i) {
        byte[] macKey = context.macKey;
        if (macKey == null) {
            macKey = SecurityContext.EMPTY_BYTES;
        }
        byte[] ticket = context.getTicket();
        this.sharedKeyRepository.getClass();
        // Password input: version byte 1, up to 8 bytes of the MAC key, then the index byte
        byte[] seed = new byte[10];
        seed[0] = 1;
        System.arraycopy(macKey, 0, seed, 1, Math.min(macKey.length, 8));
        seed[9] = (byte) (i & 0xff);
        return SharedKeyRepository.deriveKey(StringUtil.toHex(seed), "PBKDF2WithHmacSHA1", ticket);
    }

    /**
     * The lock is held across both the cache lookup and the generation, so concurrent callers
     * cannot both miss the cache and generate separate pairs. If generation throws, the error is
     * logged, null is stored and null is returned.
     */
    public final KeyPair generateEcKeyPair() {
        KeyPair pair;
        SharedKeyRepository sharedKeyRepository = this.sharedKeyRepository;
        ((NsdServerRepository) sharedKeyRepository.clock).getClass();
        long elapsedRealtime = SystemClock.elapsedRealtime();

        KeyPair generated = null;
        synchronized (sharedKeyRepository.lock) {
            pair = (KeyPair) sharedKeyRepository.keyPairCache.get(elapsedRealtime);
            if (pair == null) {
                AppLog.debug("SharedKeyRepository", "generateECKeyPair", "in");
                try {
                    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("ECDH", sharedKeyRepository.getStore());
                    keyPairGenerator.initialize(NetworkUtil.getBrainpoolCurve());
                    generated = keyPairGenerator.generateKeyPair();
                } catch (Exception e) {
                    AppLog.errorWithCause("SharedKeyRepository", "generateECKeyPair", e);
                }

                sharedKeyRepository.keyPairCache.set(generated, elapsedRealtime);
                pair = generated;
            }
        }
        return pair;
    }

    /**
     * Picks how the per-peer key is obtained. A trusted device with a salt chains a fetch into
     * ProtocolCallback and then into CallbackTask; the fetch is the account ID for MY_DEVICE and
     * the family key otherwise. An untrusted device feeds the peer's stored token to
     * AesKeyDeriver, using the REQUEST token when sending and the RESPONSE token when receiving.
     * Every other case returns a failed task that names the masked peer ID, and this includes a
     * trusted device with a null salt.
     */
    public final Task createCryptoTask(DeviceType deviceType, String peerId, int index, byte[] salt, boolean isSender) {
        Task task;
        boolean trusted = deviceType.isTrusted();

        if (trusted && salt != null) {
            CloudMdeRepository cloudMdeRepository = (CloudMdeRepository) this.sharedKeyRepository.source;
            cloudMdeRepository.getClass();
            Task keySource = (deviceType == DeviceType.MY_DEVICE) ? cloudMdeRepository.getAccountId() : cloudMdeRepository.getFamilyKey(SyncEvent.APP_REQUEST);
            Chain keyChain = new Chain(keySource, new ProtocolCallback(3, cloudMdeRepository, deviceType), 1);
            CallbackTask callbackTask = new CallbackTask(index, salt);
            return new Chain(keyChain, callbackTask, 1);
        }

        if (!trusted) {
            MessageKind messageKind = isSender ? MessageKind.REQUEST : MessageKind.RESPONSE;
            Envelope envelope = this.sharedKeyRepository.getToken(peerId, messageKind);

            if (envelope != null && salt != null) {
                task = new ErrorDetail(3, new AesKeyDeriver(this, envelope, salt, index));
                return task;
            }
        }

        String roleLabel = isSender ? "sender " : "receiver ";

        task = Task.error(new IllegalArgumentException("cannot find preSharedKey of " + roleLabel + PrivacyMask.maskDeviceId(peerId)));
        return task;
    }

    /**
     * The ECDH step is queued only when both the peer key bytes and the local key pair are set.
     * Otherwise the task fails at once rather than when it runs.
     */
    public final Task createSharedSecret(SecurityContext context, boolean isSender) {
        if (context.sharedSecret != null && context.identityKeys != null) {
            return new ErrorDetail(1, new SharedSecretAgreement(this, context, isSender));
        } else {
            return Task.error(new IllegalArgumentException("KeyPair is not set"));
        }
    }

    /**
     * Only builders in mode 2 are accepted. The work runs through TaskDispatcher, wrapped with the
     * default timeout from AppConfig on the background scheduler.
     */
    public final Task decrypt(MessageBuilder messageBuilder) {
        Task task;
        SharedKeyRepository sharedKeyRepository = this.sharedKeyRepository;
        sharedKeyRepository.getClass();
        if (messageBuilder == null || messageBuilder.mode != 2) {
            IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Invalid decrypt request");
            task = Task.error(illegalArgumentException);
        } else {
            task = new ErrorDetail(1, new TaskDispatcher(22, sharedKeyRepository, messageBuilder)).withTimeout(AppConfig.DEFAULT.amount, AppConfig.DEFAULT.unit, Threads.background);
        }
        return task;
    }

    /**
     * The package metadata is cached in the dispatcher's tertiary slot. A null lookup is not
     * cached, so it is tried again on the next call, and an empty string is returned in the
     * meantime.
     */
    public final String getLocalIdentity() {
        if (((PackageMeta) this.deviceInfo.tertiary) == null) {
            this.deviceInfo.tertiary = this.deviceInfo.getPackageMetaData();
        }
        PackageMeta provider = (PackageMeta) this.deviceInfo.tertiary;
        return provider == null ? "" : provider.fsaProtocol;
    }

    /**
     * An invalid local device yields the shared empty array. With attachKey set, it returns
     * idSecond, or a fresh empty array when idSecond is null; otherwise it returns the device's
     * key.
     */
    public final byte[] getKeyMaterial(boolean attachKey) {
        LocalDevice localDevice = (LocalDevice) ((LocalDeviceRepository) this.connection).cacheLock;
        if (!localDevice.isValid()) {
            return EMPTY_BYTES;
        } else if (attachKey) {
            byte[] bArr = localDevice.idSecond;
            return bArr == null ? new byte[0] : bArr;
        } else {
            return localDevice.getKey();
        }
    }

    /**
     * The content provider is queried only while no blob is cached and feature 1024 is present. A
     * missing row or a query error stores null, so the query runs again on a later call. The
     * cursor is closed by try-with-resources, and callers get an empty array rather than null.
     */
    public final byte[] getReceiverFeatureBlob() {
        PhoneVisibilityRepository featureCache = this.featureCache;
        if (((byte[]) featureCache.features) == null && ((AwareTaskDispatcher) featureCache.featureSource).hasFeature(1024)) {
            DataStore dataStore = (DataStore) featureCache.host;
            Uri baseUri = ProviderUtil.baseUri;
            byte[] blob = null;
            try (Cursor query = ((Context) ((NsdServerRepository) dataStore).context).getContentResolver()
                    .query(ProviderUtil.receiverFeatureUri, null, null, null, null)) {
                if (query != null && query.moveToFirst()) {
                    blob = query.getBlob(0);
                }
            } catch (Exception exception) {
                AppLog.errorWithCause("ProviderUtil", "queryReceiverFeature ", exception);
                blob = null;
            }
            featureCache.updateReceiverFeature(blob);
        }
        byte[] stored = (byte[]) featureCache.features;
        return stored == null ? new byte[0] : stored;
    }

    /** The LTV auth data version announced in the request header. */
    public final int getLocalDataVersion() {
        return LOCAL_DATA_VERSION;
    }

    /**
     * Adds bit 1024 for feature 128 and bit 4096 for feature 512; with both features, the result
     * is BASE_FLAGS | 5120.
     */
    public final int getCapabilityFlags() {
        int n;
        n = AppFeatures.BASE_FLAGS;
        if (this.deviceInfo.hasFeature(128)) {
            n |= 1024;
        }
        if (this.deviceInfo.hasFeature(512)) {
            n |= 4096;
        }
        return n;
    }

    /**
     * Chooses by enum ordinal, so only ordinals 3 and 4 yield a key, and reordering the DeviceType
     * constants changes which key is returned. Any other type, or a null key, gives the shared
     * empty array.
     */
    public final byte[] getKeyForType(DeviceType deviceType) {
        byte[] bArr;
        bArr = null;
        switch (deviceType.ordinal()) {
            case 3: {
                bArr = ((LocalDevice) ((LocalDeviceRepository) this.connection).cacheLock).getDeviceKey();
                break;
            }
            case 4: {
                bArr = ((LocalDevice) ((LocalDeviceRepository) this.connection).cacheLock).accountSecond;
                break;
            }
        }
        if (bArr == null) {
            bArr = EMPTY_BYTES;
        }
        return bArr;
    }

    /**
     * Drops the REQUEST token kept for the peer named in the request command.
     */
    public final void requestPeerKey(AuthRequest authRequest) {
        MessageKind messageKind = MessageKind.REQUEST;
        String peerId = authRequest.command.deviceName;
        this.sharedKeyRepository.removeToken(peerId, messageKind);
    }

    /**
     * Fills in the receiving side's connectivity on the response data after storing the derived
     * key in the context's iv. Type ordinal 3 requires a WLAN or hotspot interface and a non-empty
     * key, and throws error code 206 otherwise. Type ordinal 1 sets the mode and channel pair from
     * the requested role. Other types get only the key.
     */
    public final void updateReceivingConnectivity(ConnectionInfo connectionInfo) {
        AuthResponseData authResponseData = connectionInfo.settings;
        SecurityContext securityContext = connectionInfo.visibility;
        securityContext.iv = this.deriveKey(securityContext, connectionInfo.command.commandId);
        int ordinal = authResponseData.type.ordinal();
        if (ordinal != 1) {
            if (ordinal == 3) {
                InterfaceType interfaceType = authResponseData.linkState.interfaceType;
                if (interfaceType != InterfaceType.WLAN && interfaceType != InterfaceType.HOTSPOT) {
                    ErrorCode code = ErrorCode.NONE;
                    throw new ErrorWithCode("not supporting LAN interface(" + authResponseData.linkState.interfaceType + ") ", 206);
                }
                byte[] content = securityContext.iv;
                if (content == null) {
                    content = SecurityContext.EMPTY_BYTES;
                }
                if (content.length == 0) {
                    ErrorCode code = ErrorCode.NONE;
                    throw new ErrorWithCode("fail to create LAN key", 206);
                }
            }
        } else {
            int channel = authResponseData.requestedFrequency;
            int requestedMode = authResponseData.requestedRole;
            // Role 1 answers with mode 1 and the local network info, and adds a pair only for a
            // positive requested frequency.
            if (requestedMode != 0) {
                DeviceStore resolver = this.connectivityResolver;
                if (requestedMode == 1) {
                    authResponseData.mode = 1;
                    authResponseData.localInfo = resolver.getNetworkInfo();
                    if (channel > 0) {
                        authResponseData.setPair(KeyManager.buildKeyRequest(channel));
                    }
                    AppLog.debug("ProtocolCommonData", "updateReceivingConnectivity", authResponseData.toString());
                    return;
                }
                // Role 2 takes its pair from the peer's network info instead of from the requested
                // frequency.
                if (requestedMode == 2) {
                    authResponseData.mode = 2;
                    authResponseData.localInfo = resolver.getNetworkInfo();
                    androidContext.getClass();
                    // Older platform builds with the vendor extension keep the pair unset
                    if (Build.VERSION.SDK_INT < 33 && SemPlatform.available) {
                        AppLog.debug("ProtocolCommonData", "updateReceivingConnectivity", authResponseData.toString());
                        return;
                    }
                    byte[] peerInfo = authResponseData.networkInfo;
                    LinkStatus status = LinkStatus.UNKNOWN;
                    authResponseData.setPair(resolver.getChannelAndFrequency(peerInfo));
                    AppLog.debug("ProtocolCommonData", "updateReceivingConnectivity", authResponseData.toString());
                    return;
                }
                if (requestedMode != 3) {
                    AppLog.debug("ProtocolCommonData", "updateReceivingConnectivity", authResponseData.toString());
                    return;
                }
            }
            // Role 0 or 3 becomes mode 3 only with a positive frequency. For example, frequency
            // 2437 sets mode 3 and the pair built from 2437, while frequency 0 leaves the mode and
            // pair as they were.
            if (channel > 0) {
                authResponseData.mode = 3;
                authResponseData.setPair(KeyManager.buildKeyRequest(channel));
            }
        }
        AppLog.debug("ProtocolCommonData", "updateReceivingConnectivity", authResponseData.toString());
    }

    /**
     * This is the sending side's counterpart. After storing the derived key in the iv, it changes
     * only P2P data, and it works from the mode already set rather than from the requested role.
     * Mode 2 with a positive frequency gets a pair built from that frequency.
     */
    public final void updateSendingConnectivity(ConnectionInfo connectionInfo) {
        ObjectPair objectPair;
        AuthResponseData authResponseData = connectionInfo.settings;
        SecurityContext securityContext = connectionInfo.visibility;
        securityContext.iv = this.deriveKey(securityContext, connectionInfo.command.commandId);
        if (authResponseData.type == ConnectionType.P2P) {
            int n = authResponseData.requestedFrequency;
            int mode = authResponseData.mode;
            if (mode != 1) {
                if (mode == 2 && n > 0) {
                    authResponseData.setPair(KeyManager.buildKeyRequest(n));
                }
            } else {
                androidContext.getClass();
                // Mode 1 sets a pair unless the platform is below API 33 with the vendor extension
                // present. The pair comes from the frequency when it is positive, and otherwise
                // from the peer's network info.
                if (Build.VERSION.SDK_INT >= 33 || !SemPlatform.available) {
                    if (n > 0) {
                        objectPair = KeyManager.buildKeyRequest(n);
                    } else {
                        byte[] peerInfo = authResponseData.networkInfo;
                        LinkStatus status = LinkStatus.UNKNOWN;
                        DeviceStore connectivityResolver = this.connectivityResolver;
                        objectPair = connectivityResolver.getChannelAndFrequency(peerInfo);
                    }
                    authResponseData.setPair(objectPair);
                }
            }
        }
        AppLog.debug("ProtocolCommonData", "updateSendingConnectivity", authResponseData.toString());
    }
}
