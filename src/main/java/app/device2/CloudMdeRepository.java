/*
 * Tracks the signed-in account's identifier and a family key obtained through a cloud SDK, caching
 * both and clearing them by sync event. The constructor subscribes to debounced events from the
 * account repository. getAccountId and getFamilyKey return cached values when present and
 * otherwise build io-thread tasks with a timeout. getInterface wires the SDK callback, the
 * keystore and family observers and the reset receivers on its first call, guarded by
 * interfaceConnected. Changes to the stored account are posted to listeners, which
 * observeAccountChanges exposes as a debounced stream.
 */
package app.device2;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.Arrays;

import app.rx.group.DisposableGroup;
import app.stream.EventStream;
import app.task.Task;
import app.resource.ResourceReleaser;
import observers.CallbackObserver;
import observers.ConsumerObserver;
import schedulers.Threads;
import app.async.source.StreamSources;
import sources.ErrorDetail;
import sources.EventSource;
import app.async.stream.TransformedEventSource;
import app.state.BooleanStateHolder;
import app.async.task.FlatMappedTask;
import app.async.task.TaskOperator;
import chain.TimeoutTask;
import app.auth2.ProtocolCallback;
import app.config.AppConfig;
import app.connection.SamsungAccountRepository;
import app.continuity.discovery.SettingsChangeObserver;
import app.device4.SettingsUris;
import app.identity.MultiEventReceiver;
import app.mde.device.DeviceType;
import app.mde.device.SyncEvent;
import app.nsd.NsdServerRepository;
import app.repository.AccountRepository;
import app.repository.MdeKeyRepository;
import app.social.CloudMdeSdkInterface;
import app.device2.IrkResolver;
import app.util.ActionConsumer;
import app.util.AppLog;
import app.util.SimpleNameException;
import sca.keystore.ScloudKeystoreProvider;
import sca.keystore.ScpmKeystoreProvider;

public final class CloudMdeRepository implements MdeKeyRepository, sources.AccountSource {

    public final CloudMdeSdkInterface keystoreSdk;

    public final NsdServerRepository platform;

    public final IrkResolver keyCache;

    public MultiEventReceiver networkResetReceiver;

    public MultiEventReceiver softResetReceiver;

    public SettingsChangeObserver familyObserver;

    public ConsumerObserver pendingObserver;

    /**
     * Subject that updateAccount posts ACCOUNT_UPDATED to and that observeAccountChanges reads
     * from.
     */
    public final BooleanStateHolder listeners;

    /**
     * Read once from the account repository in the constructor; getAccountId and getFamilyKey fail
     * early while it is false.
     */
    public boolean signedIn;

    /**
     * Set on the first getInterface call before anything is registered, so every later call goes
     * straight to returning keystoreSdk.
     */
    public boolean interfaceConnected;

    /**
     * Starts as AccountInfo.EMPTY and goes back to it on the default clearCache path.
     */
    public AccountInfo account;

    public boolean myDeviceSynced;

    public boolean familyDeviceSynced;

    /**
     * Null until isFamilyEnabled first reads the system setting; after that the cached result is
     * returned.
     */
    public Boolean familyEnabled;

    /**
     * Elapsed-realtime mark read by getAccountId's guard check; updateAccount clears it on every
     * call, even when the bytes are unchanged.
     */
    public Long lastSyncTime;

    /**
     * Family key returned directly by getFamilyKey when non-null; both the family path and the
     * full clearCache path clear it.
     */
    public byte[] cachedKey;

    public String cachedToken;

    public CloudMdeRepository(AccountRepository accountRepository, NsdServerRepository platform,
                              IrkResolver irkResolver, CloudMdeSdkInterface sdkInterface) {
        DisposableGroup disposable = new DisposableGroup(0);

        this.listeners = new BooleanStateHolder();

        this.account = AccountInfo.EMPTY;

        AppLog.info("CloudMdeRepository", "constructor", "hashCode: " + Integer.toHexString(this.hashCode()));

        this.platform = platform;
        SamsungAccountRepository samsungAccount = (SamsungAccountRepository) accountRepository;
        this.signedIn = samsungAccount.isSignIn();

        this.keystoreSdk = sdkInterface;
        this.keyCache = irkResolver;

        // Follow the account repository's events, not this repository's own
        BooleanStateHolder accountEvents = (BooleanStateHolder) samsungAccount.helper;
        EventSource eventSource = StreamSources.fromSubject(
                accountEvents, accountEvents);

        // Bursts of account events inside ACCOUNT_EVENT_WINDOW are collapsed by debounce on the
        // computation scheduler before they reach the CloudMdeTask observer.
        EventStream accountStream = new EventSource(eventSource, 0)
                .debounce(AppConfig.ACCOUNT_EVENT_WINDOW.duration, AppConfig.ACCOUNT_EVENT_WINDOW.unit,
                        Threads.computation);
        CallbackObserver observer = new CallbackObserver(new CloudMdeTask(this, 4),
                new RepositoryFunctions(5));
        accountStream.subscribe(observer);
        disposable.add(observer);
    }

    public final void updateAccount(String reason, AccountInfo account) {
        this.lastSyncTime = null;

        // Only a change in the five identifier bytes replaces the account and notifies listeners;
        // a new certificate with the same bytes is ignored.
        if (!Arrays.equals(this.account.bytes, account.bytes)) {
            AppLog.info("CloudMdeRepository", "updateAccountInfo", "from=" + reason + " {" + account + "}");
            this.account = account;

            this.listeners.post(SyncEvent.ACCOUNT_UPDATED);
        }
    }

    public final void clearCache(final SyncEvent event) {
        AppLog.info("CloudMdeRepository", "clearCache", "trigger=" + event);

        // Ordinal 3 drops only the family flag, family cache entries and the key. Ordinal 2 drops
        // only the my-device flag and its cache entries. Every other event wipes both flags, the
        // resolver's members and groups, the account, the key and the token.
        switch (event.ordinal()) {
            case 3:
                this.familyDeviceSynced = false;
                this.keyCache.onDeviceTypeChanged(DeviceType.FAMILY_DEVICE);
                this.cachedKey = null;
                break;
            case 2:
                this.myDeviceSynced = false;
                this.keyCache.onDeviceTypeChanged(DeviceType.MY_DEVICE);
                break;
            default:
                this.myDeviceSynced = false;
                this.familyDeviceSynced = false;
                IrkResolver cache = this.keyCache;
                // The resolver's lock is held so its member list and its group map are cleared
                // together.
                synchronized (cache.lock) {
                    cache.myMembers = null;
                    cache.groupsByKey.clear();
                }
                this.account = AccountInfo.EMPTY;
                this.cachedKey = null;
                this.cachedToken = null;
                break;
        }
    }

    public final byte[] encrypt(byte[] bytes, byte[] ivSource, DeviceType type) {
        // Only the first 12 bytes are used as IV; shorter input leaves it zeroed
        byte[] iv = new byte[12];
        if (ivSource.length >= 12) {
            System.arraycopy(ivSource, 0, iv, 0, 12);
        }

        try {
            // getInterface runs first so the SDK is wired before use; any exception is logged and
            // turned into a null result instead of being thrown.
            return ((CloudMdeSdkInterface) this.getInterface())
                    .encrypt(bytes, iv, type);
        } catch (Exception e) {
            AppLog.errorWithCause("CloudMdeRepository", "encrypt", e);
            return null;
        }
    }

    public final Task getAccountId() {
        // Sign-in is checked first, then a non-empty cached account is returned without a request,
        // and only then does the failure guard apply.
        if (!this.signedIn) {
            return Task.error(new SimpleNameException("Not sign in"));
        }

        if (this.account.hasValue) {
            return Task.just(this.account.bytes);
        }

        // After a failed sync, do not retry until the guard time has passed
        if (this.lastSyncTime != null
                && !AppConfig.SERVICE_WAKEUP.hasElapsed(SystemClock.elapsedRealtime(), this.lastSyncTime)) {
            AppLog.info("CloudMdeRepository", "getAccountId", "sync error (do not call again within guard time)");
            return Task.error(new SimpleNameException("sync error"));
        }

        // Any earlier pending observer is disposed before a new request is built.
        if (this.pendingObserver != null) {
            ResourceReleaser.dispose(this.pendingObserver);
            this.pendingObserver = null;
        }

        // The fetch runs on the io scheduler and fails once CLOUD_REQUEST_TIMEOUT passes;
        // CloudMdeTask modes 5 and 6 are then chained onto its result.
        TimeoutTask timeoutTask = new ErrorDetail(1, new CloudMdeTask(this, 1))
                .subscribeOn(Threads.io)
                .timeout(AppConfig.CLOUD_REQUEST_TIMEOUT.duration, AppConfig.CLOUD_REQUEST_TIMEOUT.unit,
                        Threads.computation);
        return new TaskOperator(new FlatMappedTask(timeoutTask, new CloudMdeTask(this, 5), 1),
                new CloudMdeTask(this, 6), 1);
    }

    public final EventStream observeAccountChanges() {
        BooleanStateHolder listeners = this.listeners;
        EventSource eventSource = StreamSources.fromSubject(
                listeners, listeners);

        // RepositoryFunctions(3) transforms each posted event before the ACCOUNT_CHANGE_WINDOW
        // debounce, so rapid updates reach subscribers as one.
        return new TransformedEventSource(eventSource,
                new RepositoryFunctions(3), 0)
                .debounce(AppConfig.ACCOUNT_CHANGE_WINDOW.duration, AppConfig.ACCOUNT_CHANGE_WINDOW.unit,
                        Threads.computation);
    }

    public final Task getFamilyKey(final SyncEvent event) {
        if (!this.signedIn) {
            return Task.error(new SimpleNameException("Not sign in"));
        }

        // A family key is requested only when the user is signed in and the family-share setting
        // is on; a cached key skips the request entirely.
        if (!this.isFamilyEnabled()) {
            return Task.error(new SimpleNameException("Family Setting is off"));
        }

        if (this.cachedKey != null) {
            return Task.just(this.cachedKey);
        }

        // ProtocolCallback mode 5 receives this repository and the triggering event, and its
        // result then passes through CloudMdeTask modes 7 and 8.
        TimeoutTask timeoutTask = new ErrorDetail(1, new ProtocolCallback(5, this,
                event)).subscribeOn(Threads.io).timeout(AppConfig.CLOUD_REQUEST_TIMEOUT.duration,
                AppConfig.CLOUD_REQUEST_TIMEOUT.unit, Threads.computation);
        return new TaskOperator(new TaskOperator(timeoutTask, new CloudMdeTask(this, 7), 3),
                new CloudMdeTask(this, 8), 1);
    }

    public final CloudMdeSdkInterface getInterface() {
        if (!this.interfaceConnected) {
            this.interfaceConnected = true;

            AppLog.info("CloudMdeRepository", "getInterface", "connect SDK interface");

            CloudMdeSdkInterface sdk = this.keystoreSdk;
            Object sdkPlatform = sdk.config;

            sdk.callback = new ActionConsumer(13, this);

            if (sdk.familyHandle == null) {
                sdk.familyHandle = new SettingsChangeObserver(sdk, new Handler(Looper.getMainLooper()), 1);

                // The keystore URI comes from ScloudKeystoreProvider when that content provider
                // authority resolves on the device, and from ScpmKeystoreProvider otherwise.
                Uri uri = (sdk.context.getPackageManager().resolveContentProvider("com.samsung.android.scloud.keystore", 0) != null
                        ? new ScloudKeystoreProvider()
                        : new ScpmKeystoreProvider()).getUri();

                ((NsdServerRepository) sdkPlatform).registerContentObserver(uri,
                        true, sdk.familyHandle);
            }

            if (sdk.extraSession == null) {
                sdk.extraSession = new MultiEventReceiver(3, sdk);

                ((NsdServerRepository) sdkPlatform).registerReceiver(sdk.extraSession,
                        new IntentFilter("com.samsung.android.scpm.mde.ACTION_FAMILY_CHANGED"), "com.samsung.android.scpm.mde.permission.BROADCAST");
            }

            if (this.networkResetReceiver == null) {
                this.networkResetReceiver = new MultiEventReceiver(6, this);

                NsdServerRepository platform = (NsdServerRepository) this.platform;

                // On API 34 and above the combined Wi-Fi/Bluetooth reset action and permission are
                // used; older releases use the network reset action.
                if (Build.VERSION.SDK_INT >= 34) {
                    platform.registerReceiver(this.networkResetReceiver,
                            new IntentFilter("com.samsung.intent.action.SETTINGS_WIFI_BLUETOOTH_RESET"), "com.sec.android.settings.permission.WIFI_BLUETOOTH_RESET");
                } else {
                    platform.registerReceiver(this.networkResetReceiver,
                            new IntentFilter("com.samsung.intent.action.SETTINGS_NETWORK_RESET"), "com.sec.android.settings.permission.NETWORK_RESET");
                }
            }

            if (this.softResetReceiver == null) {
                // The soft reset uses the same MultiEventReceiver mode 6 as the network reset
                // receiver.
                this.softResetReceiver = new MultiEventReceiver(6, this);

                ((NsdServerRepository) this.platform).registerReceiver(this.softResetReceiver,
                        new IntentFilter("com.samsung.intent.action.SETTINGS_SOFT_RESET"), "com.sec.android.settings.permission.SOFT_RESET");
            }

            if (this.familyObserver == null) {
                this.familyObserver = new SettingsChangeObserver(this, new Handler(Looper.getMainLooper()),
                        4);

                ((NsdServerRepository) this.platform).registerContentObserver(SettingsUris.familyShareUri,
                        false, this.familyObserver);
            }
        }

        return this.keystoreSdk;
    }

    public final boolean isFamilyEnabled() {
        if (this.familyEnabled == null) {
            // The setting counts as enabled only when its value is exactly 1; a missing setting
            // defaults to 0 and so reads as disabled.
            this.familyEnabled = Settings.System.getInt(((Context) ((NsdServerRepository) this.platform).context).getContentResolver(),
                    "mcf_family_device_share_enabled", 0) == 1;

            AppLog.info("CloudMdeRepository", "isFamilyEnabled", "enabled=" + this.familyEnabled);
        }

        return this.familyEnabled;
    }

    @Override
    public final void close() {
        throw null;
    }
}
