/*
 * Wraps a keystore service for encryption, decryption, signing, verification and device-list
 * queries for the account's own devices and for family members. initialize() needs a Bluetooth
 * address and the local IRK. It then configures the shared ScaLog.logger account repository with a
 * context, an app id, a protocol type, a callback and a keystore provider. getDeviceSession and
 * getFamilySession create their sessions lazily under lock, once initialize succeeds. Every
 * operation goes through one of these sessions and yields null or false when there is no session
 * or the response fails validation. reset drops the sessions and the initialized flag, so the next
 * access runs initialize again.
 */
package app.social;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import app.connection.SamsungAccountRepository;
import app.continuity.discovery.SettingsChangeObserver;
import app.core.TaggedWrapper;
import app.core.AttachAction;
import app.device4.BluetoothApi;
import app.device4.PrivacyMask;
import app.identity.MultiEventReceiver;
import app.mde.device.DeviceType;
import app.nsd.NsdServerRepository;
import app.sharing.AwareTaskDispatcher;
import app.util.AppLog;
import app.util.ConnectionFilter;
import app.util.StringUtil;
import app.util.ValueMapper;
import app.sdk.account.AccountClient;
import client.DeviceDetail;
import app.bytes.ByteArrayUtils;
import app.data.DataStore;
import family.FamilyDeviceDetail;
import family.FamilyKeystoreClient;
import family.RequestType;
import repository.CloudSecurityRepository;
import sca.keystore.KeystoreClient;
import sca.keystore.KeystoreKeys;
import sca.keystore.ProtocolType;
import sca.keystore.ScaException;
import sca.keystore.ScaLog;
import sca.keystore.ScaOperation;
import sca.keystore.ScloudKeystoreProvider;
import sca.keystore.ScpmKeystoreProvider;
import app.text.StringUtils;

public final class CloudMdeSdkInterface implements CloudSecurityRepository {
    public final Context context;
    /**
     * Guards lazy creation of both sessions and their clearing in reset. initialize itself takes
     * no lock and relies on being called from inside it.
     */
    public final Object lock = new Object();
    public final BluetoothAddressProvider store;
    public final DataStore config;

    /**
     * Set only after the account repository is fully configured, so a failed or throwing
     * initialize is retried on the next session request.
     */
    public boolean initialized;
    public Consumer callback;

    public AwareTaskDispatcher deviceSession;
    public TaggedWrapper familySession;
    public MultiEventReceiver extraSession;
    public SettingsChangeObserver familyHandle;

    public CloudMdeSdkInterface(Context context, BluetoothAddressProvider store, NsdServerRepository config) {
        this.context = context;
        this.store = store;
        this.config = config;
    }

    /**
     * Returns true at once when already initialized. Returns false, after logging masked values,
     * when the address or IRK is unavailable. Throws ScaException when there is no application
     * context or the app id is empty.
     */
    public final boolean initialize() throws ScaException {
        if (this.initialized) {
            return true;
        } else {
            BluetoothAddressProvider store = this.store;

            String cscPrivateKey = store.getBluetoothAddress();
            byte irk[] = BluetoothApi.getLocalIrk(((NsdServerRepository) (store.adapterHolder)).getBluetoothAdapter());

            // Both the address and the IRK are required. A missing IRK is logged as an empty
            // string rather than dereferenced.
            if (cscPrivateKey == null || irk == null) {
                AppLog.error("CloudMdeSdkInterface", "getScaMde", "not ready " + PrivacyMask.maskAdId(cscPrivateKey) + ", irk=" + (irk == null ? "" : PrivacyMask.maskKeyLength(StringUtil.toHex(irk))));
                return false;
            } else {
                StringUtils.appendAndLog(new StringBuilder("try connect len:").append(cscPrivateKey.length()).append(", irk len:"), irk.length,
                        "CloudMdeSdkInterface", "getScaMde");
                Context activity = this.context.getApplicationContext();

                // This wrapper holds this instance and is handed to the account repository as its
                // callback.
                TaggedWrapper callback = new TaggedWrapper(21, this);
                String appId = "YOUR_APP_ID";
                ProtocolType type;

                type = ProtocolType.TYPE_01;
                if (activity == null) {
                    throw new ScaException("context is null", 80000000);
                } else if (TextUtils.isEmpty(appId)) {
                    throw new ScaException("appId is invalid", 80000000);
                } else {
                    // ScaLog.logger is a static shared object, so every instance that initializes
                    // overwrites the same target, app id, type, callback and provider.
                    SamsungAccountRepository accountRepository = ScaLog.logger;
                    accountRepository.target = activity;
                    accountRepository.listener = appId;
                    accountRepository.helper = type;
                    accountRepository.lock = callback;
                    // Use the SCloud keystore when its provider is installed, else the fallback one.
                    boolean useScpm = activity.getPackageManager().resolveContentProvider("com.samsung.android.scloud.keystore", 0) == null;
                    accountRepository.state = useScpm ? new ScpmKeystoreProvider() : new ScloudKeystoreProvider();
                    // The flag is reached only when no ScaException was thrown above.
                    this.initialized = true;
                    return true;
                }
            }
        }
    }

    /**
     * Routing depends on DeviceType ordinals. Ordinal 2 uses the device session's primary client,
     * ordinal 5 uses the family session, and any other value returns null without a request.
     * Reordering the DeviceType constants changes this routing.
     */
    public final byte[] decrypt(byte[] bArr, byte[] initialVector, DeviceType deviceType) throws ScaException {
        byte[] decryptBytes = null;
        if (deviceType.ordinal() != 2) {
            int familyOperation = deviceType.ordinal();
            if (familyOperation == 5) {
                TaggedWrapper familySession = this.getFamilySession();
                if (familySession != null) {
                    KeystoreClient client = (FamilyKeystoreClient) familySession.target;
                    ScaLog.log("Family][Family", "encrypt");
                    Bundle request = client.buildRequestBundle();
                    KeystoreKeys keys = client.keys;
                    request.putByteArray(keys.dataKey(), bArr);
                    request.putByteArray(keys.ivKey(), initialVector);
                    request.putString(keys.getAlgorithm(), "aes256");
                    // The request carries the data, the IV and the algorithm name "aes256". On
                    // success the output bytes come back under the same data key.
                    Bundle response = client.invoke(ScaOperation.DECRYPT, request);
                    // A rejected response leaves the result null instead of throwing.
                    if (client.validator.isSuccess(response)) {
                        decryptBytes = response.getByteArray(keys.dataKey());
                    }
                }
            }
        } else {
            AwareTaskDispatcher deviceSession = this.getDeviceSession();
            if (deviceSession != null) {
                KeystoreClient client = (AccountClient) deviceSession.primary;
                ScaLog.log("User", "decryptBytes");
                // In the device path, both inputs go through ByteArrayUtils.checkBytes before the
                // request is built.
                ByteArrayUtils.checkBytes("dataBytes", bArr);
                ByteArrayUtils.checkBytes("Initial vector", initialVector);
                Bundle request = client.buildRequestBundle();
                KeystoreKeys keys = client.keys;
                request.putByteArray(keys.dataKey(), bArr);
                request.putByteArray(keys.ivKey(), initialVector);
                request.putString(keys.getAlgorithm(), "aes256");
                Bundle response = client.invoke(ScaOperation.DECRYPT, request);
                if (client.validator.isSuccess(response)) {
                    decryptBytes = response.getByteArray(keys.dataKey());
                }
            }
        }

        return decryptBytes;
    }

    /**
     * Works like decrypt with the ENCRYPT operation: ordinal 2 goes to the device session, ordinal
     * 5 to the family session, and all others give null.
     */
    public final byte[] encrypt(byte[] bArr, byte[] initialVector, DeviceType deviceType) throws ScaException {
        byte[] encryptBytes = null;
        if (deviceType.ordinal() != 2) {
            int familyOperation = deviceType.ordinal();
            if (familyOperation == 5) {
                TaggedWrapper familySession = this.getFamilySession();
                if (familySession != null) {
                    KeystoreClient client = (FamilyKeystoreClient) familySession.target;
                    ScaLog.log("Family][Family", "encrypt");
                    Bundle request = client.buildRequestBundle();
                    KeystoreKeys keys = client.keys;
                    request.putByteArray(keys.dataKey(), bArr);
                    request.putByteArray(keys.ivKey(), initialVector);
                    request.putString(keys.getAlgorithm(), "aes256");
                    Bundle response = client.invoke(ScaOperation.ENCRYPT, request);
                    if (client.validator.isSuccess(response)) {
                        encryptBytes = response.getByteArray(keys.dataKey());
                    }
                }
            }
        } else {
            AwareTaskDispatcher deviceSession = this.getDeviceSession();
            if (deviceSession != null) {
                KeystoreClient client = (AccountClient) deviceSession.primary;
                ScaLog.log("User", "encryptBytes");
                ByteArrayUtils.checkBytes("dataBytes", bArr);
                ByteArrayUtils.checkBytes("Initial vector", initialVector);
                Bundle request = client.buildRequestBundle();
                KeystoreKeys keys = client.keys;
                request.putByteArray(keys.dataKey(), bArr);
                request.putByteArray(keys.ivKey(), initialVector);
                request.putString(keys.getAlgorithm(), "aes256");
                Bundle response = client.invoke(ScaOperation.ENCRYPT, request);
                if (client.validator.isSuccess(response)) {
                    encryptBytes = response.getByteArray(keys.dataKey());
                }
            }
        }

        return encryptBytes;
    }

    /**
     * Returns a map from each member's hex id to that member's processed device list. Returns null
     * when there is no family session or the client returns no member details.
     */
    public final HashMap getFamilyDeviceDetails() throws ScaException {
        AttachAction memberDetails = null;
        TaggedWrapper familySession = this.getFamilySession();

        if (familySession != null) {
            memberDetails = ((FamilyKeystoreClient) familySession.target).getMemberDetails(RequestType.APP_REQUEST);
        }

        if (memberDetails == null) {
            return null;
        }

        HashMap result = new HashMap(10);
        AttachAction[] fields = (AttachAction[]) memberDetails.secondary;
        for (AttachAction field : fields) {

            // Members whose hex id is shorter than 10 characters are left out of the map entirely.
            String memberId = StringUtil.toHexUpTo((byte[]) field.secondary, 5);
            if (memberId.length() >= 10) {
                FamilyDeviceDetail[] details = (FamilyDeviceDetail[]) field.primary;
                List list;
                if (details == null) {
                    // A member with no details still appears, mapped to an empty list.
                    list = Collections.EMPTY_LIST;
                } else {
                    // Keep only the newest entry per device id.
                    HashMap latest = new HashMap(details.length);
                    for (FamilyDeviceDetail detail : details) {
                        String id = detail.deviceId;
                        if (id != null) {
                            FamilyDeviceDetail known = (FamilyDeviceDetail) latest.get(id);
                            if (known != null) {
                                long time = detail.timestamp;
                                // An entry is skipped only when it has a positive timestamp older
                                // than the stored one. For example, stored 200 and new 100 means
                                // the new entry is skipped. A new entry with timestamp 0 or a
                                // negative one replaces whatever is stored. Details with a null id
                                // are dropped.
                                if (time > 0L && known.timestamp > time) {
                                    continue;
                                }
                            }
                            latest.put(id, detail);
                        }
                    }
                    // The surviving entries are converted and filtered, and the list order follows
                    // HashMap iteration, not the input order.
                    list = (List) latest.values().stream().map(new ValueMapper(15)).filter(new ConnectionFilter(13))
                            .collect(Collectors.toList());
                }
                result.put(memberId, list);
            }
        }

        // The log reports the member count and joins each entry's mapped text with " | ".
        AppLog.info("CloudMdeSdkInterface", "getFamilyDeviceDetails", "# of member=" + result.size() + ", "
                + (String) result.entrySet().stream().map(new ValueMapper(14)).collect(Collectors.joining(" | ")));
        return result;
    }

    /**
     * Converts and filters the deduplicated entries from getDeviceEntries, and passes on its null
     * result.
     */
    public final List getDeviceDetails() {
        List entries = getDeviceEntries();
        if (entries == null) {
            return null;
        }
        return (List) entries.stream().map(new ValueMapper(13)).filter(new ConnectionFilter(13)).collect(Collectors.toList());
    }

    /** The account's own devices as the provider lists them (client.DeviceDetail), newest entry per id; null as above. */
    public final List getDeviceEntries() {
        AwareTaskDispatcher deviceSession = this.getDeviceSession();
        TaggedWrapper deviceDetails;

        if (deviceSession != null) {
            // Device listing uses the session's secondary client, while encrypt and decrypt use
            // primary and verify uses tertiary.
            KeystoreClient client = (AccountClient) deviceSession.secondary;
            ScaLog.log("Device", "getDeviceDetailsInfo without revision");
            KeystoreKeys keys = client.keys;
            Bundle request = client.buildRequestBundle();
            Bundle response = client.invoke(ScaOperation.GET_DEVICE_DETAILS, request);
            if (client.validator.isSuccess(response)) {
                Parcelable[] parcelableArray = response.getParcelableArray(keys.deviceDetailsKey());
                // The revision is read but its value is discarded.
                response.getInt(keys.revisionKey());
                if (parcelableArray != null) {
                    // Copying into Bundle[] throws ArrayStoreException if any element is not a
                    // Bundle.
                    Bundle[] bundles = Arrays.copyOf(parcelableArray, parcelableArray.length, Bundle[].class);
                    DeviceDetail[] wrappers = new DeviceDetail[bundles.length];
                    for (int i = 0; i < bundles.length; i++) {
                        wrappers[i] = new DeviceDetail(bundles[i], keys);
                    }
                    deviceDetails = new TaggedWrapper(17, wrappers);
                } else {
                    deviceDetails = null;
                }
            } else {
                deviceDetails = null;
            }
        } else {
            deviceDetails = null;
        }

        if (deviceDetails != null) {
            DeviceDetail[] details = (DeviceDetail[]) deviceDetails.target;
            HashMap result = new HashMap(details.length);

            // Keep only the newest entry per device id.
            for (DeviceDetail detail : details) {

                String handle = detail.deviceId;
                if (handle != null) {
                    DeviceDetail details2 = (DeviceDetail) result.get(handle);
                    if (details2 != null) {
                        long time = detail.timestamp;
                        // This uses the same rule as the family list: a positive timestamp older
                        // than the stored one is skipped, and a zero or negative one always
                        // overwrites.
                        if (time > 0L) {
                            if (details2.timestamp > time) {
                                continue;
                            }
                        }
                    }

                    result.put(handle, detail);
                }
            }
            // The returned list's order follows HashMap iteration.
            return new java.util.ArrayList(result.values());
        } else {
            return null;
        }
    }

    /**
     * Creates the family session on first use, under lock. If initialize returns false or anything
     * throws, the error is logged and null is returned, and the next call tries again.
     */
    public final TaggedWrapper getFamilySession() {
        synchronized (this.lock) {
            if (this.familySession == null) {
                try {
                    boolean flag = this.initialize();
                    if (flag) {
                        this.familySession = new TaggedWrapper(16);
                    }
                } catch (Exception e) {
                    AppLog.errorWithCause("CloudMdeSdkInterface", "getScaFamilyMde", e);
                }
            }
            return this.familySession;
        }
    }

    /**
     * Lazily creates the device session with the same rules as getFamilySession: null on failure,
     * retried on the next call.
     */
    public final AwareTaskDispatcher getDeviceSession() {
        synchronized (this.lock) {
            if (this.deviceSession == null) {
                try {
                    if (this.initialize()) {
                        AwareTaskDispatcher session = new AwareTaskDispatcher(2);

                        this.deviceSession = session;
                    }
                } catch (Exception e) {
                    AppLog.errorWithCause("CloudMdeSdkInterface", "getScaMde", e);
                }

            }

            return this.deviceSession;
        }
    }

    /**
     * Holds the lock while clearing, so a concurrent session getter sees either the old sessions
     * or none. The next request re-runs initialize, which reconfigures the shared account
     * repository.
     */
    public final void reset() {
        AppLog.info("CloudMdeSdkInterface", "reset", "in");
        synchronized (this.lock) {
            this.initialized = false;
            this.deviceSession = null;
            this.familySession = null;
        }
    }

    /**
     * Uses the device session's secondary client. Returns the signature bytes from the signature
     * key, or null when there is no session or validation fails.
     */
    public final byte[] sign(byte[] data) throws ScaException {
        AwareTaskDispatcher delegate = this.getDeviceSession();

        if (delegate != null) {
            KeystoreClient client = (AccountClient) delegate.secondary;
            ScaLog.log("Device", "singBytes");
            ByteArrayUtils.checkBytes("dataBytes", data);
            Bundle request = client.buildRequestBundle();
            KeystoreKeys keys = client.keys;
            request.putByteArray(keys.dataKey(), data);
            Bundle response = client.invoke(ScaOperation.SIGN, request);
            if (client.validator.isSuccess(response)) {
                return response.getByteArray(keys.signatureKey());
            }
        }

        return null;
    }

    public final boolean verify(byte[] data, byte[] signature, String certificate) throws ScaException {
        AwareTaskDispatcher delegate = this.getDeviceSession();

        if (delegate != null) {
            // Verification goes through the tertiary client of the device session.
            KeystoreClient client = (AccountClient) delegate.tertiary;
            KeystoreKeys keys = client.keys;
            ScaLog.log("Util", "verify");
            ByteArrayUtils.checkBytes("dataBytes", data);
            ByteArrayUtils.checkBytes("signature", signature);
            // An empty certificate throws before any request is sent.
            if (certificate.length() == 0) {
                throw new ScaException("Certificate is null or empty.", 80000000);
            }
            Bundle request = client.buildRequestBundle();
            request.putByteArray(keys.dataKey(), data);
            request.putByteArray(keys.signatureKey(), signature);
            request.putString(keys.certificateKey(), certificate);
            Bundle response = client.invoke(ScaOperation.VERIFY, request);
            // The validator's verdict on the response is the verification result itself.
            return client.validator.isSuccess(response);
        }

        return false;
    }
}
