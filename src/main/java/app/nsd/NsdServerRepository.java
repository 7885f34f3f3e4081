/*
 * Plays one of two roles chosen by its constructor. Built from a Context, it answers device and
 * system questions such as permissions, features, system properties, Bluetooth, Wi-Fi Aware and
 * network interfaces, caching most answers after the first lookup. Built from a ComponentHolder
 * and ApiHost, it runs a DNS-SD service responder whose registrationState moves from UNREGISTERED
 * to REGISTERING to REGISTERED to UNREGISTERING and back. NsdRegistrationListener makes the
 * callback-driven steps, and requests that arrive mid-transition are retried through delayed tasks
 * on a main-looper Handler. Several Object fields hold different types in each role, so a role's
 * methods can throw ClassCastException on an instance built for the other.
 */
package app.nsd;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.aware.WifiAwareManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.net.NetworkInterface;
import java.util.Enumeration;

import api.base.ApiHost;
import app.component.ComponentHolder;
import app.config.AppConfig;
import app.connection.CallbackDispatcher;
import app.algorithm.AlgorithmUtils;
import app.data.DataStore;
import app.data.ServiceLifecycle;
import app.device4.PrivacyMask;
import app.device4.SemPlatform;
import app.device4.SystemApi;
import app.netutil.ServiceContainer;
import observers.ConsumerObserver;
import app.reactive.Observable;
import app.resource.ResourceReleaser;
import app.share.ClientSession;
import app.social.ContinuityCallback;
import app.state.BooleanStateHolder;
import app.task.TaskTarget;
import app.util.AppLog;
import app.util.StringUtil;
import app.text.StringUtils;

public final class NsdServerRepository implements NsdServerContract, ServiceLifecycle, DataStore, TaskTarget {
    /**
     * Integer cache for getOneUiVersion in the system role; in the responder role, the
     * subscription made by refreshRegistration, released on refresh and on unregister.
     */
    public Object cachedValue;
    /**
     * A Context in the system role; in the responder role, the ApiHost that registerNsdServer
     * casts to ClientSession.
     */
    public final Object context;
    /**
     * BluetoothManager cache in the system role; the BooleanStateHolder read by createFlow in the
     * responder role.
     */
    public Object bluetoothManagerCache;
    /**
     * isSakSupported cache in the system role; the main-looper Handler for delayed register and
     * unregister retries in the responder role.
     */
    public Object handler;
    /**
     * isWifiAwareSupported cache in the system role; the current NsdState in the responder role.
     */
    public Object registrationState;
    /**
     * isBleExtendedAdvSupported cache in the system role; the registered service name, empty when
     * there is none, in the responder role.
     */
    public Object serviceName;
    /** Whether the companion settings app is installed; null until looked up. */
    public Boolean moseyInstalled;
    public Object registrationListener;
    /**
     * Cache for the device check inside isWifiAwareSupported in the system role; the NsdManager in
     * the responder role.
     */
    public Object nsdManager;
    private Long packageVersionCode;
    private Boolean chreSupported;
    /**
     * Created once and reused, so every updateDeviceFlag call hands SystemApi the same token.
     */
    private Binder deviceFlagToken;
    private ConnectivityManager connectivityManager;
    private WifiAwareManager wifiAwareManager;

    /**
     * Leaves the lazily filled caches null, where null means not looked up yet.
     */
    public NsdServerRepository(Context context) {
        this.cachedValue = null;
        this.registrationState = null;
        this.nsdManager = null;
        this.context = context;
    }

    @Override // app.nsd.NsdServerContract
    public boolean isNsdRegistered() {
        // REGISTERING and REGISTER_CHECK count as registered too, so callers see a registration
        // still in flight as present.
        return ((NsdState) this.registrationState) == NsdState.NSD_STATE_REGISTERED || ((NsdState) this.registrationState) == NsdState.NSD_STATE_REGISTERING || ((NsdState) this.registrationState) == NsdState.NSD_STATE_REGISTER_CHECK;
    }

    public long getPackageVersionCode() {
        Context context = (Context) this.context;
        if (this.packageVersionCode == null) {
            try {
                this.packageVersionCode = Long.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
            } catch (Exception e) {
                AppLog.errorWithCause("SystemRepository", "getCurrentPackageVersionCode", e);
                // A failed lookup caches 0, so it is not retried and later calls also return 0.
                this.packageVersionCode = 0L;
            }
        }
        return this.packageVersionCode.longValue();
    }

    public int getOneUiVersion() {
        if (((Integer) this.cachedValue) == null) {
            // Read once and cached with a default of 0, so later changes to the property are not
            // seen by this instance.
            this.cachedValue = Integer.valueOf(SystemApi.getSystemPropertyInt("ro.build.version.oneui", 0));
            AppLog.info("SystemRepository", "getOneUiVersion", "oneui=" + this.cachedValue);
        }
        return ((Integer) this.cachedValue).intValue();
    }

    public boolean hasPermission(String str) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        return ((Context) this.context).checkSelfPermission(str) == 0;
    }

    public boolean hasScanPermission() {
        // API level 30 and below guard BLE scanning with fine location; newer levels use
        // BLUETOOTH_SCAN.
        return Build.VERSION.SDK_INT <= 30 ? hasPermission("android.permission.ACCESS_FINE_LOCATION") : hasPermission("android.permission.BLUETOOTH_SCAN");
    }

    public boolean isWifiAwareSupported() {
        if (((Boolean) this.registrationState) == null) {
            boolean z = false;
            if (SemPlatform.available && ((Context) this.context).getPackageManager().hasSystemFeature("android.hardware.wifi.aware")) {
                // On dm3q devices Wi-Fi Aware needs a newer SDK or the vendor property to be set
                if (((Boolean) this.nsdManager) == null) {
                    // Example: ro.product.device "dm3q" on SDK 34 with wlan.p2p.availableAware "0"
                    // gives false; the same device on SDK 35, or with the property "1", gives
                    // true; any other device gives true.
                    this.nsdManager = Boolean.valueOf(!"dm3q".equalsIgnoreCase(SystemApi.getSystemProperty("ro.product.device", "")) || Build.VERSION.SDK_INT > 34 || "1".equals(SystemApi.getSystemProperty("wlan.p2p.availableAware", "0")));
                }
                if (((Boolean) this.nsdManager).booleanValue()) {
                    z = true;
                }
            }
            // Cached in registrationState, so the feature and property checks run only on the
            // first call.
            this.registrationState = Boolean.valueOf(z);
        }
        return ((Boolean) this.registrationState).booleanValue();
    }

    public boolean isBleExtendedAdvSupported() {
        if (((Boolean) this.serviceName) == null) {
            BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
            boolean z = false;
            if (bluetoothAdapter != null) {
                boolean advertisingSupported = false;
                try {
                    // The four checks run in order, all four must pass, and only the first
                    // unsupported one is logged.
                    if (!bluetoothAdapter.isLe2MPhySupported()) {
                        AppLog.error("BluetoothApi", "isBleExtendedAdvSupported", "2M PHY not supported!");
                    } else if (!bluetoothAdapter.isLeCodedPhySupported()) {
                        AppLog.error("BluetoothApi", "isBleExtendedAdvSupported", "LE Coded Phy not supported!");
                    } else if (!bluetoothAdapter.isLeExtendedAdvertisingSupported()) {
                        AppLog.error("BluetoothApi", "isBleExtendedAdvSupported", "LE Extended Advertising not supported!");
                    } else if (!bluetoothAdapter.isLePeriodicAdvertisingSupported()) {
                        AppLog.error("BluetoothApi", "isBleExtendedAdvSupported", "LE Periodic Advertising not supported!");
                    } else {
                        advertisingSupported = true;
                    }
                } catch (Exception e) {
                    // An exception from the adapter counts as unsupported.
                    AppLog.errorWithCause("BluetoothApi", "isBleExtendedAdvSupported", e);
                }
                if (advertisingSupported) {
                    // The listed models are treated as unsupported
                    String systemProperty = SystemApi.getSystemProperty("ro.product.model", "");
                    if (!"SM-A055F".equalsIgnoreCase(systemProperty) && !"SM-A055M".equalsIgnoreCase(systemProperty) && !"SM-E055F".equalsIgnoreCase(systemProperty) && !"SM-A065F".equalsIgnoreCase(systemProperty) && !"SM-A065M".equalsIgnoreCase(systemProperty) && !"SM-A145R".equalsIgnoreCase(systemProperty) && !"SM-A145P".equalsIgnoreCase(systemProperty)) {
                        z = true;
                    }
                }
            }
            // Cached even when the adapter was null, so a false caused by a missing adapter
            // persists for this instance.
            this.serviceName = Boolean.valueOf(z);
        }
        return ((Boolean) this.serviceName).booleanValue();
    }

    public boolean isChreSupported() {
        if (this.chreSupported == null) {
            try {
                this.chreSupported = Boolean.valueOf(((Context) this.context).getPackageManager().hasSystemFeature("android.hardware.context_hub"));
            } catch (Exception e) {
                AppLog.errorWithCause("SystemRepository", "isChreSupported", e);
                // An exception caches false, so the feature is not queried again.
                this.chreSupported = Boolean.FALSE;
            }
        }
        return this.chreSupported.booleanValue();
    }

    @Override // app.data.DataStore
    public Observable createFlow() {
        // Valid only on the responder-role instance, where bluetoothManagerCache holds a
        // BooleanStateHolder.
        BooleanStateHolder booleanStateHolder = (BooleanStateHolder) this.bluetoothManagerCache;
        return StringUtils.wrap(booleanStateHolder, booleanStateHolder);
    }

    public boolean isSakSupported() {
        if (((Boolean) this.handler) == null) {
            // True when the keystore keytype property contains "sak" anywhere; cached after the
            // first read.
            this.handler = Boolean.valueOf(SystemApi.getSystemProperty("ro.security.keystore.keytype", "").contains("sak"));
            AppLog.info("SystemRepository", "isSakSupported", " " + this.handler);
        }
        return ((Boolean) this.handler).booleanValue();
    }

    public void registerContentObserver(Uri uri, boolean z, ContentObserver contentObserver) {
        // Failures are logged and swallowed, so callers get no signal that the observer was not
        // registered.
        try {
            ((Context) this.context).getContentResolver().registerContentObserver(uri, z, contentObserver);
        } catch (Exception e) {
            AppLog.errorWithCause("SystemRepository", "registerContentObserver", e);
        }
    }

    @Override // app.nsd.NsdServerContract
    public void refreshRegistration() {
        ConsumerObserver consumerObserver;
        // A REGISTER_CHECK state is settled to REGISTERED before the new subscription is made.
        if (((NsdState) this.registrationState) == NsdState.NSD_STATE_REGISTER_CHECK) {
            updateNsdRegistrationState(NsdState.NSD_STATE_REGISTERED);
        }
        // The previous subscription is released first, so only the one stored below stays live.
        if (((ConsumerObserver) this.cachedValue) != null) {
            ResourceReleaser.release((ConsumerObserver) this.cachedValue);
        }
        AppConfig appConfig = AppConfig.DEFAULT;
        // Each call subscribes to a fresh AlgorithmUtils source built from the AppConfig.DEFAULT
        // keys; the observer wraps a CallbackDispatcher that holds this repository.
        AlgorithmUtils algorithmUtilsCreate = AlgorithmUtils.create(appConfig.primaryKey, appConfig.secondaryKey);
        CallbackDispatcher callbackDispatcher = new CallbackDispatcher(7, this);
        ContinuityCallback continuityCallback = new ContinuityCallback(26);
        consumerObserver = new ConsumerObserver(0, continuityCallback, callbackDispatcher);
        algorithmUtilsCreate.subscribe(consumerObserver);
        // Stored so that unregisterNsdServer and the next refresh can release it.
        this.cachedValue = consumerObserver;
    }

    @Override // app.nsd.NsdServerContract
    public void registerNsdServer(int i, int i2, String str, String str2) {
        byte b;
        ApiHost nsdServerContract = (ApiHost) this.context;
        // A new registration starts only from UNREGISTERED, and port 0 is rejected before any
        // state changes.
        if (((NsdState) this.registrationState) == NsdState.NSD_STATE_UNREGISTERED) {
            if (i == 0) {
                AppLog.error("NsdDiscoveryResponseRepository", "registerNsdServer", "port is not set");
                return;
            }
            AppLog.info("NsdDiscoveryResponseRepository", "registerNsdServer", PrivacyMask.maskDeviceId(str2) + ", name=" + PrivacyMask.maskDeviceId(str) + ", port=: " + PrivacyMask.maskInt(i));
            try {
                // The service name is up to 8 characters of the generator's next id plus the
                // current milliseconds mod 1000, unpadded: an id "abcdef1234" at a time ending in
                // 042 gives "abcdef12" + "42" = "abcdef1242".
                String strValueOf = String.valueOf(System.currentTimeMillis() % 1000);
                ClientSession clientSession = (ClientSession) nsdServerContract;
                String strNext = clientSession.idGenerator.next();
                if (strNext.length() > 8) {
                    strNext = strNext.substring(0, 8);
                }
                clientSession.identifier = strNext + strValueOf;
                ClientSession clientSession2 = (ClientSession) nsdServerContract;
                if (clientSession2.identifier.isEmpty()) {
                    clientSession2.identifier = clientSession2.idGenerator.next();
                }
                String str3 = clientSession2.identifier;
                // serviceName is set here and later overwritten by the listener with the name the
                // system finally reports.
                this.serviceName = str3;
                // Only the low 8 bits of the flags are kept: 0x105 becomes 0x05 and gets an "lf"
                // attribute holding that byte in hex, while 0x100 becomes 0 and gets none.
                b = (byte) i2;
                NsdServiceInfo nsdServiceInfo = new NsdServiceInfo();
                nsdServiceInfo.setPort(i);
                nsdServiceInfo.setServiceName(str3);
                nsdServiceInfo.setServiceType("_quickshare._tcp.");
                // "d_id" carries the fourth argument unchanged in the TXT record.
                nsdServiceInfo.setAttribute("d_id", str2);
                if (b != 0) {
                    nsdServiceInfo.setAttribute("lf", StringUtil.toHex(new byte[]{b}));
                }
                // REGISTERING is set before the call, so an unregister request made before the
                // listener answers is deferred by unregisterNsdServer instead of being lost.
                updateNsdRegistrationState(NsdState.NSD_STATE_REGISTERING);
                ((NsdManager) this.nsdManager).registerService(nsdServiceInfo, NsdManager.PROTOCOL_DNS_SD, (NsdRegistrationListener) this.registrationListener);
                return;
            } catch (Exception e) {
                AppLog.errorWithCause("NsdDiscoveryResponseRepository", "registerNsdServer", e);
                return;
            }
        }
        // During UNREGISTERING the request is deferred with a retry count of 0; in any other state
        // it is only logged.
        if (((NsdState) this.registrationState) == NsdState.NSD_STATE_UNREGISTERING) {
            delayedNsdRegister(str, str2, i, i2, 0);
        } else {
            AppLog.info("NsdDiscoveryResponseRepository", "registerNsdServer", "Service Already Registered");
        }
    }

    @Override // app.data.ServiceLifecycle
    public void close() {
        // The NSD responder role takes its service off the network; the system-services role
        // holds nothing that needs releasing.
        if (this.registrationState instanceof NsdState) {
            unregisterNsdServer();
        }
    }

    @Override // app.nsd.NsdServerContract
    public void unregisterNsdServer() {
        ConsumerObserver consumerObserver;
        // Only REGISTERED or REGISTER_CHECK unregister at once; REGISTERING defers with a retry
        // count of 0, and any other state does nothing.
        if (((NsdState) this.registrationState) != NsdState.NSD_STATE_REGISTERED && ((NsdState) this.registrationState) != NsdState.NSD_STATE_REGISTER_CHECK) {
            if (((NsdState) this.registrationState) == NsdState.NSD_STATE_REGISTERING) {
                delayedNsdUnRegister(0);
                return;
            }
            return;
        }
        // The subscription is released and nulled before unregisterService, so a later
        // refreshRegistration finds nothing left to release.
        updateNsdRegistrationState(NsdState.NSD_STATE_UNREGISTERING);
        consumerObserver = (ConsumerObserver) this.cachedValue;
        if (consumerObserver != null) {
            ResourceReleaser.release(consumerObserver);
            this.cachedValue = null;
        }
        try {
            ((NsdManager) this.nsdManager).unregisterService((NsdRegistrationListener) this.registrationListener);
        } catch (Exception e) {
            AppLog.errorWithCause("NsdDiscoveryResponseRepository", "unregisterNsdServer", e);
        }
    }

    public void registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String str) {
        try {
            // Android 13 (API 33) and up take an export flag, and 2 is Context.RECEIVER_EXPORTED;
            // the null scheduler runs onReceive on the main thread.
            if (Build.VERSION.SDK_INT < 33) {
                ((Context) this.context).registerReceiver(broadcastReceiver, intentFilter, str, null);
            } else {
                ((Context) this.context).registerReceiver(broadcastReceiver, intentFilter, str, null, 2);
            }
        } catch (Exception e) {
            AppLog.error("SystemRepository", "registerReceiver", intentFilter.getAction(0) + ", " + e);
        }
    }

    public void updateDeviceFlag(boolean z) {
        if (this.deviceFlagToken == null) {
            this.deviceFlagToken = new Binder();
        }
        SystemApi.setProcessImportant((Context) this.context, this.deviceFlagToken, z);
    }

    public void unregisterContentObserver(ContentObserver contentObserver) {
        try {
            ((Context) this.context).getContentResolver().unregisterContentObserver(contentObserver);
        } catch (Exception e) {
            AppLog.errorWithCause("SystemRepository", "unregisterContentObserver", e);
        }
    }

    public void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
        try {
            ((Context) this.context).unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            AppLog.errorWithCause("SystemRepository", "unregisterReceiver", e);
        }
    }

    public void delayedNsdRegister(String str, String str2, int i, int i2, int i3) {
        // Counts of 4 or more stop the chain: starting from 0, tasks re-enter with 1, 2 and 3, and
        // the call with 4 only logs.
        if (i3 >= 4) {
            AppLog.error("NsdDiscoveryResponseRepository", "delayedNsdRegister", "max retry reached");
            return;
        }
        // UNREGISTERED registers at once; UNREGISTERING posts a DelayedRegisterTask after
        // AppConfig.retryDelay; any other state drops the request without logging.
        if (((NsdState) this.registrationState) == NsdState.NSD_STATE_UNREGISTERED) {
            registerNsdServer(i, i2, str, str2);
        } else if (((NsdState) this.registrationState) == NsdState.NSD_STATE_UNREGISTERING) {
            ((Handler) this.handler).postDelayed(new DelayedRegisterTask(this, str, str2, i, i2, i3), AppConfig.retryDelay.get());
        }
    }

    public void updateNsdRegistrationState(NsdState nsdState) {
        // Logs old -> new before storing, so the log shows every transition made through this
        // method.
        AppLog.info("NsdDiscoveryResponseRepository", "updateNsdRegistrationState", ((NsdState) this.registrationState) + " -> " + nsdState);
        this.registrationState = nsdState;
    }

    public void delayedNsdUnRegister(int i) {
        // Same cap as delayedNsdRegister: while still REGISTERING, a DelayedRetryTask re-enters
        // with the count plus one after AppConfig.unregisterDelay, and other non-registered states
        // drop the request.
        if (i >= 4) {
            AppLog.error("NsdDiscoveryResponseRepository", "delayedNsdUnRegister", "max retry reached");
            return;
        }
        if (((NsdState) this.registrationState) == NsdState.NSD_STATE_REGISTERED || ((NsdState) this.registrationState) == NsdState.NSD_STATE_REGISTER_CHECK) {
            unregisterNsdServer();
        } else if (((NsdState) this.registrationState) == NsdState.NSD_STATE_REGISTERING) {
            ((Handler) this.handler).postDelayed(new DelayedRetryTask(this, i, 0), AppConfig.unregisterDelay.get());
        }
    }

    public Enumeration getAllNetworkInterfaces() {
        Object next;
        Enumeration networkInterfaces = null;
        try {
            Enumeration networkInterfaces2 = NetworkInterface.getNetworkInterfaces();
            // A null result triggers one retry after unbinding the process from any network, which
            // also drops a binding other code set; the retry's result, possibly null, is returned
            // as is.
            if (networkInterfaces2 == null) {
                // Clear the process network binding and query again
                if (this.connectivityManager == null) {
                    this.connectivityManager = (ConnectivityManager) ((Context) this.context).getSystemService("connectivity");
                }
                this.connectivityManager.bindProcessToNetwork(null);
                return NetworkInterface.getNetworkInterfaces();
            }
            next = networkInterfaces2;
            return (Enumeration) next;
        } catch (Exception e) {
            // Any exception is logged and null is returned.
            AppLog.errorWithCause("NetworkRepository", "getAllNetworkInterfaces", e);
            return networkInterfaces;
        }
    }

    public WifiAwareManager getWifiAwareManager() {
        // Returns null whenever isWifiAwareSupported is false; otherwise the system service is
        // fetched once and cached.
        if (!isWifiAwareSupported()) {
            return null;
        }
        if (this.wifiAwareManager == null) {
            this.wifiAwareManager = (WifiAwareManager) ((Context) this.context).getSystemService("wifiaware");
        }
        return this.wifiAwareManager;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager bluetoothManager = getBluetoothManager();
        if (bluetoothManager != null) {
            return bluetoothManager.getAdapter();
        }
        return null;
    }

    public BluetoothManager getBluetoothManager() {
        // Cached on first use; on a responder-role instance this field holds a BooleanStateHolder
        // instead.
        if (((BluetoothManager) this.bluetoothManagerCache) == null) {
            this.bluetoothManagerCache = (BluetoothManager) ((Context) this.context).getSystemService(Context.BLUETOOTH_SERVICE);
        }
        return (BluetoothManager) this.bluetoothManagerCache;
    }

    public ConnectivityManager getConnectivityManager() {
        // Looked up on every call from the application context, unlike the cached manager in
        // getAllNetworkInterfaces.
        return (ConnectivityManager) ((Context) this.context).getApplicationContext().getSystemService("connectivity");
    }

    /**
     * Responder role: starts UNREGISTERED with an empty name, uses a main-looper Handler so
     * delayed retries run on the main thread, and takes its NsdManager from the application
     * context of the store returned by getStoreA.
     */
    public NsdServerRepository(ComponentHolder componentHolder, ApiHost apiHost) {
        this.bluetoothManagerCache = new BooleanStateHolder();
        this.handler = new Handler(Looper.getMainLooper());
        this.registrationState = NsdState.NSD_STATE_UNREGISTERED;
        this.serviceName = "";
        this.registrationListener = new NsdRegistrationListener(this);
        this.context = apiHost;
        this.nsdManager = (NsdManager) ((Context) ((ServiceContainer) componentHolder).getStoreA().context).getApplicationContext().getSystemService("servicediscovery");
    }
}
