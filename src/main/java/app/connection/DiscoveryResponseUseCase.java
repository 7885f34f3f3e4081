/*
 * Keeps the device answering discovery while it is visible: the constructor gathers repositories
 * from the app component, shares one NSD server through the factory and hooks the responder into
 * the auth receiver. observeState subscribes to device name, BLE, Wi-Fi, screen, session,
 * visibility, NSD and feature streams, routes each into an EventRouter kind and syncs the
 * responder, listen timer and scan filter with their current values. startListen replaces every
 * such subscription with one that waits for debounced BLE-enabled state. responseHash,
 * listenState, targetType and isEnabledBySettings are shared between these paths:
 * onResponseHashChanged and clearResponseHash change the hash and then recompute the BLE scan
 * filter through applyDiscoveryMode, which changes the scan only when the chosen filter set or
 * Wi-Fi flag differs from the last one applied.
 */
package app.connection;

import android.os.Build;
import android.os.Handler;

import androidx.appcompat.widget.w0_2;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import app.auth.AuthServerRegistry;
import app.base.BasicAwareScanner;
import app.social.ContinuityCallback;
import app.component.ComponentHolder;
import app.continuity.IdSetRepository;
import app.continuity.discovery.PhoneVisibilityRepository;
import app.continuity.discovery.UsdDiscoveryResponder;
import app.device3.BleStateRepository;
import app.device3.DeviceNameRepository;
import app.device3.ScreenOnRepository;
import app.device3.ThreadPools;
import app.rx.group.DisposableGroup;
import app.aware.AwareEnvironment;
import app.factory.ComponentFactory;
import app.flow.FlowAdapter;
import app.flow.FlowSource;
import app.text.StringUtils;
import app.identity.IdentityResponder;
import app.identity.BleScanRepository;
import app.identity.RequestPacketListener;
import app.identity.ResponderCallback;
import app.injection.AppComponent;
import app.mde.device.LocalDevice;
import app.mde.device.VisibilityLevel;
import app.nsd.NsdServerRepository;
import observers.CallbackObserver;
import app.observer.TaskObserver;
import sources.EventSource;
import app.operators.FilteredSource;
import source.MappedSource;
import platform.PlatformFeatures;
import app.receiver.AuthReceiver;
import continuity.scanner.ContinuityScanner;
import app.repository.AsyncSource;
import app.device2.LocalDeviceRepository;
import app.registry.DeviceRegistry;
import app.nsd.NsdServerContract;
import app.defaults.Timeouts;
import app.session.AppSessionManager;
import app.sharing.AwareTaskDispatcher;
import app.stream.EventStream;
import app.task.Task;
import app.state.BooleanStateHolder;
import app.chain.Chain;
import app.util.ActionConsumer;
import app.util.AppLog;
import app.util.CallbackAdapter;
import app.util.StringUtil;
import app.wifi.aware.WifiStateManagerImpl;
import bluetooth.Notifier;
import bluetooth.RestartSource;
import bluetooth.ScanFilterSet;
import bluetooth.SourceHolder;

public final class DiscoveryResponseUseCase {

    // server types handed to the auth receiver
    public static final int[] ALL_TYPES = {0, 1, 2, 3, 4};
    /**
     * startServers picks one of these: ALL_TYPES with the newer API and the isAware flag,
     * ORDERED_TYPES with the flag alone, ALT_TYPES with the newer API alone, otherwise BASE_TYPES.
     */
    public static final int[] ORDERED_TYPES = {0, 1, 3, 2};
    public static final int[] ALT_TYPES = {0, 1, 3, 4};
    public static final int[] BASE_TYPES = {0, 1, 3};
    public static final int[] SINGLE_TYPE = {2};

    public final AuthServerRegistry serverRegistry;

    public final BooleanStateHolder stateHolder = new BooleanStateHolder();
    /**
     * Owns every subscription made by observeState and startListen; startListen disposes it and
     * installs a fresh group.
     */
    public DisposableGroup disposables = new DisposableGroup(0);
    public final IdSetRepository scheduler;
    public final IdentityResponder repository;

    public final UsdDiscoveryResponder discoveryHelper;

    public final ThreadPools connectionSettings;
    public final AsyncSource peerComponent;
    public final DeviceRegistry requestStore;
    public final DeviceNameRepository settingsRepo;
    public final LocalDeviceRepository wifiComponent;
    public final PhoneVisibilityRepository deviceController;
    public final ScreenOnRepository settings;
    public final NsdServerRepository notifier;
    public final AwareEnvironment transport;
    public final AwareTaskDispatcher featureFlags;

    /**
     * Zero means no response hash; onResponseHashChanged stores only non-zero values and
     * clearResponseHash puts it back to zero.
     */
    public int responseHash;
    /**
     * startListen moves it from 0 to 1 and refuses to restart otherwise; onResponseHashChanged
     * reconfigures servers only when it is 2.
     */
    public int listenState;
    public final boolean supportsNewApi;

    public boolean isEnabledBySettings;
    public boolean hasCurrentTarget;
    public VisibilityLevel targetType = VisibilityLevel.NO_ONE;

    /**
     * Remembered with lastRequestWasWifi so applyDiscoveryMode touches the scan only when either
     * value changes.
     */
    public ScanFilterSet lastRequestType = ScanFilterSet.NONE;
    public boolean lastRequestWasWifi;
    public final SourceHolder eventLogger;

    public LocalDevice localDevice = LocalDevice.create();
    public final Notifier stateMachine;
    public final ContinuityScanner timer;
    public String requestKey;
    /** Connection requests received while listening; ConnectionManager answers them. */
    public final t2.b_2 pendingSubject = new t2.b_2();

    public int nsdFlags;
    public final NsdServerContract nsdService;
    public boolean nsdEnabled;

    public DiscoveryResponseUseCase(
            ComponentHolder componentHolder,
            ComponentFactory factory,
            AuthServerRegistry serverRegistry,
            IdSetRepository scheduler,
            IdentityResponder repository,
            UsdDiscoveryResponder discoveryHelper
    ) {
        this.serverRegistry = serverRegistry;
        this.scheduler = scheduler;
        this.repository = repository;
        this.discoveryHelper = discoveryHelper;

        AppComponent component = (AppComponent) componentHolder;
        this.connectionSettings = component.getThreadPools();
        this.peerComponent = component.getBleRepository();
        this.requestStore = component.getRequestStore();
        this.settingsRepo = component.getDeviceNameRepository();
        this.wifiComponent = component.getWifiRepository();
        this.deviceController = component.getVisibilityRepository();
        this.settings = component.getScreenStateRepository();
        this.notifier = component.getNsdServerRepository();
        this.transport = component.getAwareEnvironment();
        this.featureFlags = component.getTaskDispatcher();

        // the scanner is created lazily and shared through the factory
        NsdServerContract scanner;
        // Locking on the factory makes every use case share one server, and the first caller picks
        // its type: NsdServerRepository on Android 13 or later when USD is available,
        // BasicAwareScanner otherwise.
        synchronized (factory.lock) {
            if (factory.nsdServer == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && PlatformFeatures.usdAvailable) {
                    factory.nsdServer = new NsdServerRepository(factory.context, factory.getExecutor());
                } else {
                    factory.nsdServer = new BasicAwareScanner(10);
                }
            }
            scanner = factory.nsdServer;
        }
        this.nsdService = scanner;
        this.timer = factory.getRefreshTimer();
        this.eventLogger = factory.getSourceHolder();
        this.stateMachine = factory.getNotifier();

        // Feature 8 gates startNsdService entirely; feature 2048 becomes the 1 or 0 flag passed to
        // registerNsdServer.
        this.nsdEnabled = featureFlags.hasFeature(8);
        this.nsdFlags = featureFlags.hasFeature(2048) ? 1 : 0;

        ResponderCallback callback = new ResponderCallback(repository, 1);
        ((AuthReceiver) serverRegistry).authCallback = callback;
        // Senders are accepted by the responder's visibility policy (SwitchFunction kind 1).
        ((AuthReceiver) serverRegistry).senderCheck = new SwitchFunction(1, repository);

        component.getStartupComponent();

        // Requires Android 14 plus device support; the same flag turns on extended responses in
        // the responder and selects the larger server sets in startServers.
        boolean b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && component.getDeviceCapabilities().isSupported();
        this.supportsNewApi = b;
        repository.extendedResponsesEnabled = b;

        ((BleScanRepository) this.stateMachine).startRepository();
    }

    /**
     * Example: isAware false and no new API give {0, 1, 3}; if server 3 is stopped, start is
     * called on 0, 1 and 3 alike and the result is true if any call returned true. If all three
     * run, true is returned without starting anything.
     */
    public final boolean startServers(boolean isAware) {
        int[] types;
        if (isAware) {
            types = supportsNewApi ? ALL_TYPES : ORDERED_TYPES;
        } else {
            types = supportsNewApi ? ALT_TYPES : BASE_TYPES;
        }
        AuthReceiver authReceiver = (AuthReceiver) serverRegistry;
        // as soon as one server is not running, every server of the set is started
        for (int type : types) {
            if (!authReceiver.getServer(type).isStarted()) {
                AppLog.info("DiscoveryResponseUseCaseImpl", "startAuthServer", "starting type=" + Arrays.toString(types));
                ActionConsumer listener = new ActionConsumer(3, this);
                AppLog.info("AuthReceiver", "startServers", "type=" + Arrays.toString(types));
                // The listener is set before any server starts, so it is in place for the first
                // connection the servers pass on.
                authReceiver.serverListener = listener;
                boolean started = false;
                for (int serverType : types) {
                    if (authReceiver.getServer(serverType).start((w0_2) authReceiver.connectionHandler)) {
                        started = true;
                    }
                }
                return started;
            }
        }
        return true;
    }

    /**
     * Subscriptions end when startListen disposes the group, so this must be called again to
     * resume watching these sources after listening starts.
     */
    public final void observeState() {
        ThreadPools pools = connectionSettings;

        DisposableGroup t = disposables;
        BooleanStateHolder activeState = repository.activeState;
        EventSource activeSource = StringUtils.wrap(activeState, activeState);
        MappedSource mapped = new MappedSource(activeSource, new CallbackAdapter(21), 3);
        FilteredSource filtered = new FilteredSource(mapped, new CallbackAdapter(22), 1);
        // Unlike the other chains, this one has no observeOn, so EventRouter kind 2 runs on
        // whichever thread activeState emits on.
        EventStream o = new MappedSource(filtered, new EventRouter(this, 1), 3);
        CallbackObserver observer = new CallbackObserver(new EventRouter(this, 2), new ContinuityCallback(26));
        o.subscribe(observer);
        t.add(observer);

        t = disposables;
        t2.b_2 nameState = settingsRepo.nameSubject;
        o = StringUtils.wrap(nameState, nameState)
                .observeOn(pools.getDiscoveryScheduler());
        observer = new CallbackObserver(new EventRouter(this, 20), new ContinuityCallback(26));
        o.subscribe(observer);
        t.add(observer);

        t = disposables;
        o = new MappedSource(((BleStateRepository) peerComponent).observeState(), new CallbackAdapter(28), 3)
                .observeOn(pools.getDiscoveryScheduler());
        observer = new CallbackObserver(new EventRouter(this, 19), new CallbackAdapter(29));
        o.subscribe(observer);
        t.add(observer);

        t = disposables;
        t2.b_2 wifiEnabled = wifiComponent.identityFlow;
        o = StringUtils.wrap(wifiEnabled, wifiEnabled)
                .observeOn(pools.getDiscoveryScheduler());
        observer = new CallbackObserver(new EventRouter(this, 7), new CallbackAdapter(25));
        o.subscribe(observer);
        t.add(observer);

        ScreenOnRepository screen = (ScreenOnRepository) settings;
        // Read synchronously so the screen sync and applyDiscoveryMode at the end use a value even
        // before the stream emits.
        isEnabledBySettings = screen.active;

        t = disposables;
        BooleanStateHolder screenActive = screen.activeMessenger;
        o = new EventSource(StringUtils.wrap(screenActive, screenActive), 0)
                .observeOn(pools.getDiscoveryScheduler());
        observer = new CallbackObserver(new EventRouter(this, 13), new ContinuityCallback(26));
        o.subscribe(observer);
        t.add(observer);

        t = disposables;
        BooleanStateHolder screenIdle = screen.idleNotifier;
        o = new EventSource(StringUtils.wrap(screenIdle, screenIdle), 0)
                .observeOn(pools.getDiscoveryScheduler());
        observer = new CallbackObserver(new EventRouter(this, 14), new ContinuityCallback(26));
        o.subscribe(observer);
        t.add(observer);

        t = disposables;
        BooleanStateHolder busyState = repository.busyState;
        o = StringUtils.wrap(busyState, busyState)
                .observeOn(pools.getDiscoveryScheduler());
        observer = new CallbackObserver(new EventRouter(this, 3), new ContinuityCallback(26));
        o.subscribe(observer);
        t.add(observer);

        t = disposables;
        BooleanStateHolder sessionState = (BooleanStateHolder) ((AppSessionManager) requestStore).fifth;
        o = new MappedSource(StringUtils.wrap(sessionState, sessionState), new CallbackAdapter(23), 3)
                .observeOn(pools.getDiscoveryScheduler());
        observer = new CallbackObserver(new EventRouter(this, 4), new ContinuityCallback(26));
        o.subscribe(observer);
        t.add(observer);

        PhoneVisibilityRepository visibility = deviceController;
        // NO_ONE counts as no target; both fields are set from one read of the visibility type.
        hasCurrentTarget = (targetType = visibility.getVisibilityType()) != VisibilityLevel.NO_ONE;

        t = disposables;
        BooleanStateHolder visibilityState = visibility.preEnableSubject;
        o = new MappedSource(StringUtils.wrap(visibilityState, visibilityState)
                .observeOn(pools.getDiscoveryScheduler()), new CallbackAdapter(26), 1);
        observer = new CallbackObserver(new EventRouter(this, 8), new CallbackAdapter(27));
        o.subscribe(observer);
        t.add(observer);

        requestKey = visibility.getPrivateNumber();

        t = disposables;
        BooleanStateHolder preEnableState = (BooleanStateHolder) visibility.stateSource;
        o = new MappedSource(StringUtils.wrap(preEnableState, preEnableState), new EventRouter(this, 17), 3)
                .observeOn(pools.getDiscoveryScheduler());
        observer = new CallbackObserver(new EventRouter(this, 18), new ContinuityCallback(26));
        o.subscribe(observer);
        t.add(observer);

        WifiStateManagerImpl wifiManager = (WifiStateManagerImpl) transport;

        t = disposables;
        EventStream p2pAndAware = EventStream.combineLatest(wifiManager.getP2pState(), wifiManager.getAwareState());
        o = new EventSource(new FilteredSource(p2pAndAware, new EventRouter(this, 9), 1), 0)
                .observeOn(pools.getDiscoveryScheduler());
        observer = new CallbackObserver(new EventRouter(this, 10), new ContinuityCallback(26));
        o.subscribe(observer);
        t.add(observer);

        t = disposables;
        BooleanStateHolder wifiState = wifiManager.stateSubject;
        EventStream wifiAndAware = EventStream.combineLatest(StringUtils.wrap(wifiState, wifiState), wifiManager.getAwareState());
        o = new EventSource(new FilteredSource(wifiAndAware, new EventRouter(this, 11), 1), 0)
                .observeOn(pools.getDiscoveryScheduler());
        observer = new CallbackObserver(new EventRouter(this, 12), new ContinuityCallback(26));
        o.subscribe(observer);
        t.add(observer);

        t = disposables;
        o = new MappedSource(nsdService.createFlow(), new CallbackAdapter(24), 3)
                .observeOn(pools.getDiscoveryScheduler());
        observer = new CallbackObserver(new EventRouter(this, 6), new ContinuityCallback(26));
        o.subscribe(observer);
        t.add(observer);

        t = disposables;
        BooleanStateHolder featureState = (BooleanStateHolder) featureFlags.secondary;
        o = StringUtils.wrap(featureState, featureState)
                .observeOn(pools.getDiscoveryScheduler());
        observer = new CallbackObserver(new EventRouter(this, 0), new ContinuityCallback(26));
        o.subscribe(observer);
        t.add(observer);

        // setScreenOn is called only when the value actually differs from what the responder
        // holds.
        boolean en = this.isEnabledBySettings;
        if (repository.screenOn != en) {
            repository.screenOn = en;
            repository.requestListener.setScreenOn(en);
        }
        // The responder starts only with a visibility target, and the listen timer only when the
        // local device is also enabled.
        if (this.hasCurrentTarget) {
            repository.start(targetType);
            if (localDevice.enabled) {
                timer.startListen();
            }
        }

        applyDiscoveryMode(this.isEnabledBySettings, targetType);
        notifier.updateDeviceFlag(true);
    }


    /**
     * A second call while state is non-zero only forwards the hash, which onResponseHashChanged
     * ignores when zero.
     */
    public final void startListen(int responseHash) {
        if (listenState != 0) {
            AppLog.info("DiscoveryResponseUseCaseImpl", "startListen", "already progress(" + this.listenState + ")");
            onResponseHashChanged(responseHash);
            return;
        }

        listenState = 1;
        // Disposing here also ends everything observeState subscribed, leaving only the listen
        // chain.
        disposables.dispose();
        disposables = new DisposableGroup(0);

        AppLog.info("DiscoveryResponseUseCaseImpl", "startListen",
                responseHash == 0 ? "in" : StringUtils.concat("responseHash=", responseHash));

        DisposableGroup t = disposables;
        FlowSource enabledFlow = ((BleStateRepository) peerComponent).observeEnabled().toFlow().debounce(1L, Timeouts.DEBOUNCE);
        FlowAdapter adapter = new FlowAdapter(enabledFlow);
        Task task = new Chain(adapter, new EventRouter(this, 5), 0)
                .observeOn(connectionSettings.getDiscoveryScheduler());

        TaskObserver rxObserver = new TaskObserver(1, new CallbackTask(responseHash, this), new EventRouter(this, 16));
        task.subscribe(rxObserver);

        t.add(rxObserver);
    }

    /**
     * An existing registration is refreshed rather than replaced; a new one advertises the port of
     * server type 2 with the device name and hex device id.
     */
    public final void startNsdService(String reason) {
        if (!nsdEnabled) return;
        NsdServerContract nsd = nsdService;

        if (nsd.isNsdRegistered()) {
            nsd.refreshRegistration();
            return;
        }
        AppLog.info("DiscoveryResponseUseCaseImpl", "startNsdService", "cause: " + reason);
        String key = settingsRepo.getDeviceName();
        String deviceId = StringUtil.toHex(localDevice.getDeviceId());

        // Server type 2 is in ALL_TYPES and ORDERED_TYPES only, the sets startServers uses when
        // nsdEnabled is passed as true.
        nsd.registerNsdServer(((AuthReceiver) serverRegistry).getServer(2).getPort(), nsdFlags, key, deviceId);
    }

    /**
     * Zero is already the cleared state, so the responder is not reset twice; after clearing, the
     * scan filter is recomputed because a zero hash can narrow it.
     */
    public final void clearResponseHash() {
        if (responseHash != 0) {
            responseHash = 0;
            repository.reset();
            discoveryHelper.flushResponses();
            applyDiscoveryMode(isEnabledBySettings, targetType);
        }
    }

    public final void stopNsdService(String reason) {
        NsdServerContract nsd = nsdService;
        if (nsd.isNsdRegistered()) {
            AppLog.info("DiscoveryResponseUseCaseImpl", "stopNsdService", "cause: " + reason);
            nsd.unregisterNsdServer();
        }
    }

    public final void onResponseHashChanged(int newResponseHash) {
        if (newResponseHash != 0) {
            responseHash = newResponseHash;
            // The hash is stored even when not listening, but servers, scan and NSD are updated
            // only at listen state 2 with settings enabled and servers confirmed running.
            if (listenState == 2 && isEnabledBySettings && startServers(nsdEnabled)) {
                applyDiscoveryMode(isEnabledBySettings, targetType);
                RestartSource cause = RestartSource.RESPONSE_HASH;
                // The responder is told the new hash together with the port of server type 1.
                int responsePort = ((AuthReceiver) serverRegistry).getServer(1).getPort();

                repository.handleStateChange(cause, newResponseHash, responsePort);
                if (nsdService.isNsdRegistered()) {
                    String reason = "responseHash updated";
                    String msg = "restarting " + reason;
                    // Stopping first means startNsdService registers again with current values
                    // instead of only refreshing an existing registration.
                    stopNsdService(msg);
                    startNsdService(msg);
                }
            }
        }
    }

    /**
     * Example: MY_DEVICE_ONLY with Wi-Fi on, hash 0, response channel not ready and no stored
     * sessions gives REQUEST_FROM_MDE_DEVICE_ONLY; the same with hash 5 gives LEGACY_ALL. With
     * NO_ONE, hash 0 and no sessions give NONE.
     */
    public final void applyDiscoveryMode(boolean wifiAwareEnabled, VisibilityLevel level) {
        ScanFilterSet newType;
        if (level == VisibilityLevel.NO_ONE) {
            if (responseHash == 0) {
                AppSessionManager sessionManager = (AppSessionManager) requestStore;
                if (((ConcurrentHashMap) sessionManager.third).size() <= 0) {
                    newType = ScanFilterSet.NONE;
                } else {
                    newType = ScanFilterSet.COMMAND_ONLY;
                }
            } else {
                newType = ScanFilterSet.COMMAND_ONLY;
            }
        } else {
            IdentityResponder r = repository;
            if (wifiAwareEnabled) {
                if (responseHash == 0 && !r.responseChannel.ready) {
                    AppSessionManager sessionManager = (AppSessionManager) requestStore;
                    if (((ConcurrentHashMap) sessionManager.third).size() <= 0) {
                        if (level == VisibilityLevel.MY_DEVICE_ONLY) {
                            newType = ScanFilterSet.REQUEST_FROM_MDE_DEVICE_ONLY;
                            byte[] primary = localDevice.getPrimaryFilter();
                            byte[] secondary = localDevice.getSecondaryFilter();
                            // Filters are compared by content, and seenDevices is cleared only
                            // when they change, so repeated calls with the same filters keep the
                            // list.
                            if (!Arrays.equals(newType.macFilter, primary) || !Arrays.equals(newType.nameFilter, secondary)) {
                                newType.seenDevices.clear();
                                newType.macFilter = primary;
                                newType.nameFilter = secondary;
                            }
                        } else {
                            newType = ScanFilterSet.REQUEST_ONLY;
                        }
                    } else {
                        newType = ScanFilterSet.LEGACY_ALL;
                    }
                } else {
                    newType = ScanFilterSet.LEGACY_ALL;
                }
            } else if (responseHash == 0 && !r.lastResponses.matches(r.screenOn)) {
                AppSessionManager sessionManager = (AppSessionManager) requestStore;
                if (((ConcurrentHashMap) sessionManager.third).size() <= 0) {
                    LocalDevice device = localDevice;
                    // Without Wi-Fi, the narrow filter needs an enabled local device and a monitor
                    // time under MALICIOUS_LIMIT; otherwise scanning falls back to NONE.
                    if (device.enabled && r.requestListener.monitorElapsed < RequestPacketListener.MALICIOUS_LIMIT) {
                        newType = ScanFilterSet.REQUEST_FROM_MDE_DEVICE_ONLY;
                        byte[] primary = device.getPrimaryFilter();
                        byte[] secondary = localDevice.getSecondaryFilter();
                        if (!Arrays.equals(newType.macFilter, primary) || !Arrays.equals(newType.nameFilter, secondary)) {
                            newType.seenDevices.clear();
                            newType.macFilter = primary;
                            newType.nameFilter = secondary;
                        }
                    } else {
                        newType = ScanFilterSet.NONE;
                    }
                } else {
                    newType = ScanFilterSet.LEGACY_ALL;
                }
            } else {
                newType = ScanFilterSet.LEGACY_ALL;
            }
        }

        ScanFilterSet previous = lastRequestType;
        if (previous != newType || lastRequestWasWifi != wifiAwareEnabled) {
            // The previous set is passed to requestScan before switching, except when it was NONE.
            if (previous != ScanFilterSet.NONE) {
                ((BleScanRepository) stateMachine).requestScan(previous);
            }
            lastRequestType = newType;
            lastRequestWasWifi = wifiAwareEnabled;
            if (newType != ScanFilterSet.NONE) {
                BleScanRepository sm = (BleScanRepository) stateMachine;
                // When the scan type is accepted, any queued message 3 is removed before one is
                // sent with no delay, so at most one stays queued.
                if (sm.updateScanType(newType, true)) {
                    Handler h = sm.timerHandler;
                    h.removeMessages(3);
                    h.sendEmptyMessageDelayed(3, 0L);
                }
            }
        }
    }

}
