/*
 * Tracks who this phone is visible to, keeps that choice in a global setting, and in its other
 * role holds the Aware pre-enable on while any requestor needs it. The six-argument constructor
 * sets mode 1 and the two-argument one sets mode 0. Several fields hold different types per mode,
 * and each method casts them to the type its mode stores. In mode 1 the level is loaded lazily
 * through getVisibilityType, resolved from settings and device state, cached under the lock and
 * published. In mode 0 addPreEnable, stopPreEnable and stopAllPreEnable keep a requestor set under
 * the same lock, publish the on/off state and post a PreStartTask to the main thread. close ends
 * the subscriptions of either role.
 */
package app.continuity.discovery;

import app.connection.SamsungAccountRepository;
import app.repository.AccountRepository;
import app.airplane.AirplaneModeRepository;
import app.wifi.aware.AwareAttachManager;
import app.wifi.aware.WifiStateManagerImpl;
import app.wifi.aware.WifiStateMonitor;
import broadcast.BroadcastManagerImpl;
import app.component.ComponentHolder;
import app.config.AppConfig;
import app.netutil.ServiceContainer;
import app.device3.BleStateRepository;
import app.device3.ThreadPools;
import app.mde.device.MessageKind;
import app.mde.device.SessionMode;
import app.mde.device.VisibilityLevel;
import disposables.CompositeDisposable;
import app.text.StringUtils;
import component.ValueSupplier;
import lifecycle.LifecycleComponent;
import listeners.StatusListener;
import observers.Cancellable;
import operators.FilterSource;
import source.MappedSource;
import operators.WrappedSource;
import app.device4.PrivacyMask;
import app.device4.SystemApi;
import providers.AccountSource;
import reactive.ConnectionListenHelper;
import app.reactive.Observable;
import schedulers.Threads;
import app.session.AppSessionManager;
import app.sharing.AwareTaskDispatcher;
import app.social.ContinuityCallback;
import app.social.ProviderUtil;
import app.social.SettingChangeHandler;
import app.repository.AsyncSource;
import app.data.DataStore;
import app.store.DeviceStore;
import state.ObservableSource;
import app.state.BooleanStateHolder;
import app.nsd.NsdServerRepository;
import app.util.AppLog;
import app.util.ConnectionFilter;
import app.util.StringUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

// Shared implementation: mode 1 is the phone visibility repository, mode 0 the Aware pre-enabler.
public final class PhoneVisibilityRepository implements StatusListener, LifecycleComponent, app.visibility.VisibilityController {
    /**
     * Mode 0 keeps the EnumSet of MessageKind requestors holding the pre-enable here. Mode 1 keeps
     * the cached VisibilityLevel, null until first loaded. Every shown read and write happens
     * under lock.
     */
    public Serializable activeRequestors;
    /**
     * Mode 1 stores the airplane mode repository here. Mode 0 stores the AwareAttachManager that
     * UsdDiscoveryResponder reads.
     */
    public final Object context;
    public final ObservableSource deviceConfig;
    public final Object featureSource;
    public final int mode;
    public final Object policy;
    /**
     * Subscriptions that close disposes. Mode 1 fills it in the constructor. Mode 0 leaves it null
     * until addPreEnable installs a fresh container on each start.
     */
    public CompositeDisposable pendingRequests;
    /**
     * Mode 0 flag, guarded by lock. It is true from a successful addPreEnable until the requestor
     * set empties or stopAllPreEnable runs.
     */
    public boolean preEnabled;
    /**
     * Mode 0 publishes TRUE or FALSE here for the pre-enable state. Mode 1 publishes the new
     * VisibilityLevel from updateVisibilityType.
     */
    public final BooleanStateHolder preEnableSubject;
    /**
     * Mode 1 keeps the cached private number string here, guarded by lock. Mode 0 keeps the
     * supplier whose Boolean result blocks pre-enable.
     */
    public Object privateNumber;
    /**
     * Mode 1 keeps the Integer last read from or written to the global visibility setting, null
     * when that setting was missing. Mode 0 keeps a Boolean cache of the input_sharing_started
     * system setting, null until first read.
     */
    public Object visibilityCache;
    /**
     * Guards preEnabled, activeRequestors and privateNumber so that checks and updates from
     * different threads happen together.
     */
    public final Object lock = new Object();
    public final Object host;
    /**
     * Mode 1 publishes the private number through this holder. Mode 0 reads wifi, P2p and Aware
     * state from it.
     */
    public final Object stateSource;
    public final Object stateStore;
    /**
     * Mode 0 keeps the settings observer here, registered once. Mode 1 keeps the last receiver
     * feature bytes.
     */
    public Object features;
    /**
     * Mode 1 keeps the last SessionMode passed to updateVisibilityType. Mode 0 keeps the
     * contacts-allowed Boolean, fetched lazily.
     */
    public Object cachedSharingState;
    /** Mode 0: the last availability reported for the other sharing service (true stops pre-enable). */
    public Boolean privacy;

    /**
     * Mode 1 constructor. It stores its collaborators, reads the stored visibility setting, and
     * subscribes to airplane, BLE and dispatcher state so changes reach SettingChangeHandler
     * variants 0 to 3.
     */
    public PhoneVisibilityRepository(AirplaneModeRepository airplaneModeRepository, AsyncSource asyncSource, ObservableSource observableSource, NsdServerRepository nsdRepository, AccountSource accountSource, AwareTaskDispatcher taskDispatcher) {
        this.mode = 1;
        this.preEnableSubject = new BooleanStateHolder();
        this.stateSource = new BooleanStateHolder();
        this.pendingRequests = new CompositeDisposable(0);
        this.cachedSharingState = SessionMode.NOT_SET;
        String tag = "PhoneVisibilityRepository";

        // The hex hash in the log tells separate instances apart.
        String hashHex = Integer.toHexString(hashCode());
        String msg = "hashCode: " + hashHex;
        AppLog.info(tag, "constructor", msg);
        this.context = airplaneModeRepository;
        this.policy = asyncSource;
        this.deviceConfig = observableSource;
        this.host = nsdRepository;
        this.stateStore = accountSource;
        this.featureSource = taskDispatcher;

        // A missing setting leaves the cache null, which makes the next updateVisibilityType write
        // the setting even when the level has not changed.
        Integer visibility = null;
        try {
            visibility = Settings.Global.getInt(((Context) nsdRepository.context).getContentResolver(), "mcf_quick_share_visibility");
        } catch (Settings.SettingNotFoundException e) {
        }
        this.visibilityCache = visibility;
        // Every subscription made here goes into this one container so close disposes them
        // together.
        CompositeDisposable containerD = this.pendingRequests;

        BooleanStateHolder containerRes = (BooleanStateHolder) ((AirplaneModeRepository) this.context).subject;
        Observable containerO2 = StringUtils.toObservable(containerRes, containerRes);

        // Airplane state changes are delayed by SETTING_CHANGE_DELAY on the io scheduler,
        // subscribed on main, and handled by variant 0. Error handling goes through
        // ContinuityCallback 26.
        long l = AppConfig.SETTING_CHANGE_DELAY.interval;
        TimeUnit tu = AppConfig.SETTING_CHANGE_DELAY.unit;
        ConnectionListenHelper containerTh = Threads.io;
        Observable containerOb = containerO2.delay(l, tu, containerTh);
        ConnectionListenHelper threads2 = Threads.main;
        Observable containerMainOb = containerOb.subscribeOn(threads2);

        int errorHandler = 26;
        SettingChangeHandler settingChangeHandler = new SettingChangeHandler(this, 0);
        ContinuityCallback continuityCallback = new ContinuityCallback(errorHandler);

        Cancellable cancellable = new Cancellable(settingChangeHandler, continuityCallback);

        containerMainOb.subscribe(cancellable);
        containerD.add(cancellable);

        BleStateRepository containerPoli = (BleStateRepository) this.policy;
        // BLE state is watched only on devices that have the BLE feature. Without it, handler
        // variant 1 is never subscribed.
        if (containerPoli.hasBleFeature()) {
            Observable containerOb2 = containerPoli.observeState();

            ConnectionListenHelper store2 = Threads.io;
            // Uses the same delay interval and unit as the airplane chain.
            Observable containerOb3 = containerOb2.delay(AppConfig.SETTING_CHANGE_DELAY.interval, tu, store2);

            ConnectionListenHelper pool3 = Threads.main;
            Observable containerMainOb2 = containerOb3.subscribeOn(pool3);

            int errorHandler2 = 26;
            SettingChangeHandler settingChangeHandler2 = new SettingChangeHandler(this, 1);
            ContinuityCallback continuityCallback2 = new ContinuityCallback(errorHandler2);

            Cancellable cancellable2 = new Cancellable(settingChangeHandler2, continuityCallback2);

            containerMainOb2.subscribe(cancellable2);
            containerD.add(cancellable2);
        }
        AwareTaskDispatcher sharingFacade = (AwareTaskDispatcher) this.featureSource;
        BooleanStateHolder syncFacade = (BooleanStateHolder) sharingFacade.secondary;

        WrappedSource observable3 = StringUtils.toObservable(syncFacade, syncFacade);

        // Variant 2 serves as the filter predicate and variant 3 receives what passes. This chain
        // has no delay.
        SettingChangeHandler settingChangeHandler3 = new SettingChangeHandler(this, 2);
        Observable filterSource = new FilterSource(observable3, settingChangeHandler3, 1);

        SettingChangeHandler settingChangeHandler4 = new SettingChangeHandler(this, 3);
        ContinuityCallback continuityCallback3 = new ContinuityCallback(26);
        Cancellable cancellable3 = new Cancellable(settingChangeHandler4, continuityCallback3);
        filterSource.subscribe(cancellable3);
        containerD.add(cancellable3);
    }

    /**
     * Registers req and returns whether pre-enable is on afterwards. If it is already on, req only
     * joins the set and true is returned without repeating setup. If it is off and
     * isPreEnableBlocked is true, nothing changes and false is returned. Otherwise the flag turns
     * on, and the setup after the synchronized block runs once for this start.
     */
    public boolean addPreEnable(MessageKind req) {
        synchronized (this.lock) {
            if (this.preEnabled) {
                ((EnumSet<MessageKind>) this.activeRequestors).add(req);
                return true;
            }
            // isPreEnableBlocked runs while the lock is held, so the check and the flag flip
            // happen together relative to concurrent add and stop calls.
            if (!isPreEnableBlocked()) {
                Object requestors = this.activeRequestors;
                ((EnumSet<MessageKind>) requestors).add(req);
                this.preEnabled = true;
                String msg = "by " + req + ", size=" + ((EnumSet<MessageKind>) requestors).size();
                AppLog.info("AwarePreEnabler", "startPreEnable", msg);
            } else {
                return false;
            }
        }
        // Publishing, posting and subscribing all run after the lock is released.
        BooleanStateHolder sourceHolder = this.preEnableSubject;
        sourceHolder.set(Boolean.TRUE);

        ThreadPools pool = (ThreadPools) this.host;
        // PreStartTask variant 1 is posted on the main thread, while the stop paths post variant
        // 0.
        PreStartTask preStartTask = new PreStartTask(this, 1);
        pool.postMain(preStartTask);
        Object wifiSource = this.stateSource;
        SettingsChangeObserver observer = (SettingsChangeObserver) this.features;
        // The input_sharing_started observer is registered only once. close unregisters it and
        // clears the field.
        if (observer == null) {
            NsdServerRepository featureSrc = (NsdServerRepository) this.featureSource;
            ThreadPools pool2 = (ThreadPools) this.host;

            SettingsChangeObserver setting = new SettingsChangeObserver(this, pool2.mainHandler, 0);
            this.features = setting;
            Uri setting2 = Settings.System.getUriFor("input_sharing_started");
            featureSrc.registerContentObserver(setting2, false, setting);
        }
        // Subscriptions from an earlier start are disposed before a new container is made. In mode
        // 0 the field is null before the first start, hence the check.
        CompositeDisposable compositeDisposable = this.pendingRequests;
        if (compositeDisposable != null) {
            this.pendingRequests = null;
            compositeDisposable.dispose();
        }
        this.pendingRequests = new CompositeDisposable(0);

        // P2p state and Aware state are each mapped, by BleCallbackDispatcher variants 3 and 4,
        // and handled by ConnectionStateHandler variants 3 and 4.
        WifiStateManagerImpl manager = (WifiStateManagerImpl) wifiSource;
        WrappedSource state = manager.getP2pState();
        BleCallbackDispatcher bleCallback = new BleCallbackDispatcher(3);
        Observable set = new MappedSource(state, bleCallback, 3);

        ConnectionStateHandler callback = new ConnectionStateHandler(this, 3);
        ContinuityCallback continuity = new ContinuityCallback(26);
        Cancellable cancellable = new Cancellable(callback, continuity);
        set.subscribe(cancellable);
        this.pendingRequests.add(cancellable);

        WrappedSource awareState = manager.getAwareState();
        BleCallbackDispatcher aware = new BleCallbackDispatcher(4);
        Observable mapped = new MappedSource(awareState, aware, 3);

        ConnectionStateHandler callback2 = new ConnectionStateHandler(this, 4);
        ContinuityCallback continuity2 = new ContinuityCallback(26);
        Cancellable cancellable2 = new Cancellable(callback2, continuity2);
        mapped.subscribe(cancellable2);
        this.pendingRequests.add(cancellable2);

        // The attach state passes through map, filter and map, using dispatcher variants 5, 1 and
        // 2, before reaching handler variant 0.
        AppSessionManager attachManager = (AppSessionManager) this.policy;
        BooleanStateHolder attach = (BooleanStateHolder) attachManager.fifth;

        WrappedSource s = StringUtils.toObservable(attach, attach);

        BleCallbackDispatcher bleD = new BleCallbackDispatcher(5);
        MappedSource mappedSource = new MappedSource(s, bleD, 3);

        BleCallbackDispatcher bleCollect = new BleCallbackDispatcher(1);
        FilterSource filterSource2 = new FilterSource(mappedSource, bleCollect, 1);

        BleCallbackDispatcher bleBleMapped = new BleCallbackDispatcher(2);
        Observable source = new MappedSource(filterSource2, bleBleMapped, 3);
        ConnectionStateHandler bleMapSourceD = new ConnectionStateHandler(this, 0);

        ContinuityCallback bleMapSourceCollect = new ContinuityCallback(26);
        Cancellable cancellableE = new Cancellable(bleMapSourceD, bleMapSourceCollect);
        source.subscribe(cancellableE);
        this.pendingRequests.add(cancellableE);
        // Device config changes that pass handler variant 1 are delayed by PRE_ENABLE_DELAY on io,
        // then handled by variant 2.
        Observable observable = this.deviceConfig.observe();

        ConnectionStateHandler connectionStateHandlerN = new ConnectionStateHandler(this, 1);
        observable = new FilterSource(observable, connectionStateHandlerN, 1);

        long l = AppConfig.PRE_ENABLE_DELAY.interval;
        TimeUnit tu = AppConfig.PRE_ENABLE_DELAY.unit;
        Observable delayOb = observable.delay(l, tu, Threads.io);
        ConnectionStateHandler bleD2 = new ConnectionStateHandler(this, 2);
        ContinuityCallback errorHandler2 = new ContinuityCallback(26);
        Cancellable cancellable2N = new Cancellable(bleD2, errorHandler2);
        delayOb.subscribe(cancellable2N);

        this.pendingRequests.add(cancellable2N);
        return true;
    }

    /**
     * Ends the pre-enable for every requestor at once. For example, with {RESPONSE, X} held, one
     * call empties the set. When pre-enable is already off it returns at once, so back-to-back
     * calls post only one stop task. The by text is only logged.
     */
    public void stopAllPreEnable(String by) {
        synchronized (this.lock) {
            if (!this.preEnabled) {
                return;
            }
            this.preEnabled = false;
            BooleanStateHolder sourceHolder = this.preEnableSubject;
            sourceHolder.set(Boolean.FALSE);

            ((EnumSet<MessageKind>) this.activeRequestors).clear();
        }
        // Logging and posting PreStartTask variant 0 happen after the lock is released.
        String msgBy = "by ".concat(by);
        AppLog.info("AwarePreEnabler", "stopAllPreEnable", msgBy);
        ThreadPools pool = (ThreadPools) this.host;
        PreStartTask preStartTask = new PreStartTask(this, 0);
        pool.postMain(preStartTask);
    }

    /**
     * Removes one requestor, and pre-enable turns off only when the set becomes empty. With
     * {RESPONSE, X}, stopPreEnable(RESPONSE) leaves {X} and keeps it on. A later stopPreEnable(X)
     * empties the set, clears the flag, publishes FALSE and posts the stop task. Removing a kind
     * not in the set changes nothing but is still logged.
     */
    public void stopPreEnable(MessageKind req) {
        // Set inside the lock when the last requestor leaves, so the main-thread post happens
        // after the lock is released.
        int flag2 = 0;

        synchronized (this.lock) {
            if (!this.preEnabled) {
                return;
            }
            Object activeRequestors = this.activeRequestors;
            ((EnumSet<MessageKind>) activeRequestors).remove(req);
            String msgRem = "by " + req + ", remaining=" + ((EnumSet<MessageKind>) activeRequestors);
            AppLog.info("AwarePreEnabler", "stopPreEnable", msgRem);

            boolean isEmpty = ((EnumSet<MessageKind>) activeRequestors).isEmpty();
            if (isEmpty) {
                this.preEnabled = false;
                BooleanStateHolder state = this.preEnableSubject;
                state.set(Boolean.FALSE);
                flag2 = 1;
            }
        }

        if (flag2 != 0) {
            ThreadPools pool = (ThreadPools) this.host;
            PreStartTask task = new PreStartTask(this, 0);
            pool.postMain(task);
        }
    }

    /**
     * Stores number when it differs from the cached value and publishes it on stateSource. An
     * equal value is only logged. number must not be null, since equals is called on it.
     */
    public void updatePrivateNumber(String number) {
        boolean result = false;
        String privateNumber;
        synchronized (this.lock) {
            privateNumber = (String) this.privateNumber;
            if (!number.equals(privateNumber)) {
                this.privateNumber = number;
                result = true;
            }
        }
        String msg = "isUpdated:" + result + ", " + PrivacyMask.maskDeviceId(number);
        AppLog.info("PhoneVisibilityRepository", "updatePrivateNumber", msg);

        // History is recorded and observers are notified only on an actual change. Both the log
        // and the history carry only the masked form.
        if (result) {
            String msg2 = "updatePrivateNumber - " + PrivacyMask.maskDeviceId(number);

            AppLog.history.record("PhoneVisibilityRepository", msg2);
            BooleanStateHolder countHolder = (BooleanStateHolder) this.stateSource;
            String phoneValue = number;
            countHolder.set(phoneValue);
        }
    }

    /**
     * Replaces the stored bytes only when the new array is non-null and differs in content. A null
     * or equal array is ignored without logging.
     */
    public void updateReceiverFeature(byte[] newFeatures) {
        if (newFeatures != null && !Arrays.equals((byte[]) this.features, newFeatures)) {
            String hex = StringUtil.toHex(newFeatures);
            String msg = "features=".concat(hex);
            AppLog.info("PhoneVisibilityRepository", "updateReceiverFeature", msg);

            this.features = newFeatures;
        }
    }

    /**
     * Caches newLevel under the lock and always records newMode, even when the level is unchanged.
     * A changed level goes to history and is published. The global setting is written when the
     * level changed or no setting value is cached yet; NO_ONE writes 0 and every other level
     * writes 1. For example, a cached 1 with EVERYONE unchanged returns early, while a null cache
     * with EVERYONE writes 1.
     */
    public void updateVisibilityType(SessionMode newMode, VisibilityLevel newLevel) {
        int flag;
        boolean result = false;
        VisibilityLevel cur;

        synchronized (this.lock) {
            cur = (VisibilityLevel) this.activeRequestors;
            if (cur != newLevel) {
                this.activeRequestors = newLevel;
                result = true;
            }
        }

        String msg = "isUpdated:" + result + ", " + newLevel + ", " + newMode;
        AppLog.info("PhoneVisibilityRepository", "updateVisibilityType", msg);
        this.cachedSharingState = newMode;
        if (result) {
            String msg2 = "updateVisibilityType - " + newLevel;
            AppLog.history.record("PhoneVisibilityRepository", msg2);
            BooleanStateHolder counter = this.preEnableSubject;
            counter.set(newLevel);
        }
        // Returns early only when a setting value is cached and the level did not change.
        Integer cachedVisibility = (Integer) this.visibilityCache;
        if (cachedVisibility != null) {
            if (!result) {
                return;
            }
        }

        if (newLevel == VisibilityLevel.NO_ONE) {
            flag = 0;
        } else {
            flag = 1;
        }
        Integer int2 = Integer.valueOf(flag);
        // The cache is updated before the write so later calls compare against the value written.
        this.visibilityCache = int2;

        NsdServerRepository repo = (NsdServerRepository) this.host;
        Context ctx = (Context) repo.context;

        Settings.Global.putInt(ctx.getContentResolver(), "mcf_quick_share_visibility", int2.intValue());
    }

    /**
     * Maps a stored value to a level: 0 gives EVERYONE, 1 gives CONTACTS_ONLY, and any other
     * value, such as -1 from loadVisibilityType, goes through device checks. Those give NO_ONE
     * when the account is not signed in, airplane mode is on, BLE is off on a device with the BLE
     * feature, or isNotSecureFolder is false for the current user id. Only after all checks pass
     * does the supplier choose MY_DEVICE_ONLY (true) or NO_ONE. The supplier must yield a non-null
     * Boolean.
     */
    public VisibilityLevel resolveVisibility(int value, Supplier supplier) {
        if (value != 0) {
            int flag2 = 1;
            if (value != flag2) {
                SamsungAccountRepository repo = (SamsungAccountRepository) (AccountRepository) this.stateStore;
                boolean signedIn = repo.isSignIn();

                if (!signedIn) {
                    return VisibilityLevel.NO_ONE;
                }

                AirplaneModeRepository airplane = (AirplaneModeRepository) this.context;
                boolean airplaneOn = airplane.airplaneOn;

                if (airplaneOn) {
                    return VisibilityLevel.NO_ONE;
                }

                BleStateRepository source2 = (BleStateRepository) this.policy;
                // Without the BLE feature the BLE-enabled state is not checked.
                if (!source2.bleEnabled && source2.hasBleFeature()) {
                    return VisibilityLevel.NO_ONE;
                }

                int userId = SystemApi.getUserId();
                boolean notSecureFolder = SystemApi.isNotSecureFolder(userId);
                if (!notSecureFolder) {
                    return VisibilityLevel.NO_ONE;
                }

                boolean getResult = (Boolean) supplier.get();

                if (getResult) {
                    return VisibilityLevel.MY_DEVICE_ONLY;
                }
                return VisibilityLevel.NO_ONE;
            }
            return VisibilityLevel.CONTACTS_ONLY;
        }
        return VisibilityLevel.EVERYONE;
    }

    /**
     * Returns the cached number, or on first use reads column 0 of the first provider row and
     * caches it through updatePrivateNumber. A null cursor, no rows, a null column or a failed
     * query all give the empty string. That string is cached too, so later calls skip the query
     * while it stays set.
     */
    public String getPrivateNumber() {
        String number;
        synchronized (this.lock) {
            number = (String) this.privateNumber;
            if (number != null) {
                return number;
            }
        }

        NsdServerRepository repository = (NsdServerRepository) this.host;
        Uri settingsUri = ProviderUtil.settingsUri;
        String phone = null;
        try {
            Context context = (Context) repository.context;

            ContentResolver resolver = context.getContentResolver();
            Uri uri = ProviderUtil.privateNumberUri;
            Cursor cursor = resolver.query(uri, (String[]) null, (String) null, (String[]) null, (String) null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        phone = cursor.getString(0);
                    }
                } catch (Throwable th) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLog.error("ProviderUtil", "queryPrivateNumber ", e);
            phone = null;
        }

        if (phone == null) {
            number = "";
        } else {
            number = phone;
        }

        updatePrivateNumber(number);
        return number;
    }

    /**
     * Mode 0 first ends pre-enable and unregisters the settings observer, then both modes dispose
     * the pending subscriptions. In mode 0 that container is still null if addPreEnable never
     * started, hence the null check.
     */
    @Override
    public final void close() {
        switch (this.mode) {
            case 0:
                stopAllPreEnable("close");
                SettingsChangeObserver observer = (SettingsChangeObserver) this.features;
                if (observer != null) {
                    this.features = null;
                    ((NsdServerRepository) this.featureSource).unregisterContentObserver(observer);
                }
                break;
            default:
                break;
        }
        CompositeDisposable disposables = this.pendingRequests;
        if (disposables != null) {
            disposables.dispose();
        }
    }

    /**
     * Returns the cached level. Otherwise it loads one with loadVisibilityType and caches it
     * through updateVisibilityType with SessionMode.APPLICATION, which can also write the global
     * setting.
     */
    public VisibilityLevel getVisibilityType() {
        VisibilityLevel type;
        synchronized (this.lock) {
            type = (VisibilityLevel) this.activeRequestors;
            if (type != null) {
                return type;
            }
        }
        PhoneVisibilityRepository dis = this;
        VisibilityLevel pref = dis.loadVisibilityType();
        dis.updateVisibilityType(SessionMode.APPLICATION, pref);
        return pref;
    }

    /**
     * True only for VisibilityLevel ordinals 1 and 2, and false for 0, 3 or higher. A first call
     * can load the level through getVisibilityType.
     */
    public boolean isContactsVisible() {
        VisibilityLevel vis = getVisibilityType();
        int value = vis.ordinal();
        if (value != 1) {
            int flag = 2;
            if (value != flag) {
                return false;
            }
        }
        return true;
    }

    /** A pre-enable is running, so the discovery service must not stop yet. */
    public boolean isBusy() {
        // Read under the lock so it sees flag changes made by add and stop calls on other threads.
        synchronized (this.lock) {
            return this.preEnabled;
        }
    }

    // True when something currently prevents starting the Aware pre-enable.
    public boolean isPreEnableBlocked() {
        // Checks run in a fixed order, and the first that holds returns true: wifiSupported,
        // wifiEnabled, the supplier result, Aware unavailable, USD enabled, the
        // input_sharing_started flag, then a ConnectionFilter match among peers. Pre-enable is
        // allowed only when all of these fail and the contacts-allowed value is false.
        WifiStateManagerImpl impl = (WifiStateManagerImpl) this.stateSource;

        WifiStateMonitor monitor = impl.settings;
        boolean hasFeature = monitor.wifiSupported;
        if (hasFeature) {
            return true;
        }

        boolean wifiEnabled = impl.wifiEnabled;
        if (wifiEnabled) {
            return true;
        }

        // The supplier passed to the mode-0 constructor. Its result must be a non-null Boolean.
        ValueSupplier supplier = (ValueSupplier) this.privateNumber;
        Object ss = supplier.get();

        if ((Boolean) ss) {
            return true;
        }

        boolean aware = impl.isAwareAvailable();
        if (!aware) {
            return true;
        }

        DeviceStore store = (DeviceStore) this.stateStore;
        boolean ready = store.isUsdEnabled();
        if (ready) {
            return true;
        }

        // The setting is read once: 1 caches true, and any other value or a missing setting
        // (default 0) caches false. Later calls reuse the cache.
        Boolean value3 = (Boolean) this.visibilityCache;
        if (value3 == null) {
            NsdServerRepository repo = (NsdServerRepository) this.featureSource;
            Context context = (Context) repo.context;
            ContentResolver resolver = context.getContentResolver();
            int int2 = Settings.System.getInt(resolver, "input_sharing_started", 0);
            int flag2 = 1;
            if (int2 == flag2) {
                value3 = true;
            } else {
                value3 = false;
            }
            this.visibilityCache = value3;
        }

        if (!((Boolean) value3)) {
            ConnectionFilter conditionCache = new ConnectionFilter(5);
            AppSessionManager manager2 = (AppSessionManager) this.policy;
            // The same ConnectionFilter is applied to the request peers first and to the other peers
            // only if no request peer matches.
            boolean matched = ((ConcurrentHashMap) manager2.second).values().stream().anyMatch(conditionCache);
            if (!matched) {
                matched = ((ConcurrentHashMap) manager2.third).values().stream().anyMatch(conditionCache);
                if (matched) {
                    return true;
                } else {
                    // cachedSharingState starts null in mode 0, so the contacts-allowed value is
                    // fetched from deviceConfig on first need and reused afterwards.
                    if ((Boolean) this.cachedSharingState == null) {
                        this.cachedSharingState = this.deviceConfig.getContactsAllowed();
                    }
                    boolean result2 = (Boolean) this.cachedSharingState;
                    return result2;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * True for ordinals 1, 2 and 3 and false for 0. It differs from isContactsVisible only at
     * ordinal 3, which returns true here and false there.
     */
    public boolean isVisibleToOthers() {
        VisibilityLevel preference = getVisibilityType();
        int pValue = preference.ordinal();
        int level = 3;
        if (pValue != 1) {
            int b = 2;
            if (pValue != b) {
                if (pValue != level) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The source depends on binder.hasFeature(4096). Without that feature, setting item 2 is
     * passed to resolveVisibility only when item 1 equals 1; otherwise -1 leads to the device
     * checks. For example, item 1 = 1 and item 2 = 0 gives EVERYONE. With the feature, the device
     * visibility value maps 1, 2 and 3 to MY_DEVICE_ONLY, CONTACTS_ONLY and EVERYONE, and anything
     * else to NO_ONE.
     */
    public VisibilityLevel loadVisibilityType() {
        DataStore store = (DataStore) this.host;
        AwareTaskDispatcher binder = (AwareTaskDispatcher) this.featureSource;
        boolean supported = binder.hasFeature(4096);
        this.preEnabled = supported;

        if (!supported) {
            int sis;

            sis = ProviderUtil.querySettingItem(store, 1);
            if (sis == 1) {
                sis = ProviderUtil.querySettingItem(store, 2);
            } else {
                sis = -1;
            }

            // ValueSupplier variant 4 over this instance makes the final MY_DEVICE_ONLY or NO_ONE
            // choice.
            VisibilityLevel value = resolveVisibility(sis, new ValueSupplier(4, this));

            return value;
        }

        int vType = ProviderUtil.getInt(store, ProviderUtil.deviceVisibilityUri);

        if (vType == 1) {
            return VisibilityLevel.MY_DEVICE_ONLY;
        }

        if (vType == 2) {
            return VisibilityLevel.CONTACTS_ONLY;
        }

        if (vType == 3) {
            return VisibilityLevel.EVERYONE;
        }

        return VisibilityLevel.NO_ONE;
    }

    /**
     * Mode 0 constructor. It starts with an empty requestor set and pre-enable off. The
     * AwareAttachManager is created lazily on the shared broadcast manager and reused once it is set.
     */
    public PhoneVisibilityRepository(ComponentHolder componentHolder, ValueSupplier supplier) {
        this.mode = 0;
        // The set must exist here because addPreEnable and both stop methods cast this field to
        // EnumSet without a null check.
        this.activeRequestors = EnumSet.noneOf(MessageKind.class);
        this.preEnableSubject = new BooleanStateHolder();
        this.preEnabled = false;
        ServiceContainer container = (ServiceContainer) componentHolder;
        // Fields get the types the mode-0 methods cast them to. The token store becomes
        // AppSessionManager, the Aware environment WifiStateManagerImpl, the page store
        // ThreadPools, the push registry DeviceStore, and store A NsdServerRepository.
        this.policy = container.getTokenStore();
        this.deviceConfig = container.getMoseyProvider();
        this.stateSource = container.getAwareEnvironment();
        this.host = container.getPageStore();
        this.stateStore = container.getPushRegistry();
        this.featureSource = container.getStoreA();
        BroadcastManagerImpl broadcast = (BroadcastManagerImpl) container.getCache();
        if (broadcast.attachManager == null) {
            broadcast.attachManager = new AwareAttachManager((ServiceContainer) broadcast.container);
        }
        this.context = (AwareAttachManager) broadcast.attachManager;
        // Stored in privateNumber, where isPreEnableBlocked reads it as a ValueSupplier.
        this.privateNumber = supplier;
    }
}
