/*
 * Packs one deferred action into a Runnable so callers can hand it to an executor or handler; kind
 * picks the action, and target, index and payload are cast to whatever that action needs. Kind 3
 * does the most work: it binds the caller's Messenger to the discovery service, checks permission
 * and whether discovery is already active, then stores the requested policy. It then rebuilds the
 * device-event subscription and the BLE start chain under a fresh CompositeDisposable and arms a
 * timer. The default kind resolves a device key and forwards an added or removed event to the
 * request's store.
 */
package app.wifi;

import app.text.StringUtils;
import app.config.AppConfig;
import app.connection.ConnectionRequestManager;
import app.connection.DiscoveryEventHandler;
import app.connection.DiscoveryRequestUseCaseImpl;
import app.connection.DiscoveryStartListener;
import app.connection.SamsungAccountRepository;
import app.connection2.DiscoveryCallbacks;
import app.connection2.DiscoveryMessenger;
import app.connection2.DiscoveryViewModelTask;
import app.mde.device.PeerInfo;
import app.continuity.discovery.BleCallbackDispatcher;
import app.core.TaggedWrapper;
import app.device3.BleStateRepository;
import app.device3.ThreadPools;
import app.discovery.DeviceDiscoveryStub;
import app.identity.BleDiscoveryRepository;
import app.mde.device.ConnectionRequest;
import app.mde.device.DeviceKind;
import app.nsd.NsdServerRepository;
import app.social.ContinuityCallback;
import app.social.ContinuityRequest;
import app.state.ConnectionState;
import app.state.ConnectionStateHolder;
import app.util.AppLog;
import app.events.ContinuityDeviceEvent;
import continuity.discovery.DeviceEventConsumer;
import continuity.notify.DeviceEventFactory;
import wifi.p2p.P2pHelperImpl;
import app.reactive.Observable;
import app.scheduling.Scheduler;
import app.task.Task;
import disposables.CompositeDisposable;
import rx.executor.ExecutorScheduler;
import rx.observable.ErrorSource;
import sources.EventSource;
import source.MappedSource;
import rx.observable.SchedulableSource;
import rx.observable.TimeoutSource;
import observers.Cancellable;
import observers.ConsumerObserver;
import schedulers.Threads;
import app.chain.Chain;
import app.chain.ChainedTask;
import app.task.RunnableTask;
import app.chain.TaskStep;
import subjects.EventSubject;
import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceDiscoveryService;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteCallbackList;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runnable whose action is selected by {@code kind}; target, index and payload are interpreted per kind.
 */
public final class DispatchTask implements Runnable {

    /**
     * kind picks the branch in run(): 0 profile callback, 1 tagged wrapper, 2 connection failure
     * log, 3 start discovery, anything else a continuity device event.
     */
    public final int kind;
    /**
     * Object the action works on; its cast type depends on kind, for example a
     * StandardPlusRepository for kind 0 or a DeviceDiscoveryStub for kind 3.
     */
    public final Object target;
    /**
     * Per-kind integer: a result code for kinds 0 and 1, an error code for kind 2, a flag mask for
     * kind 3 and an event code for the default branch.
     */
    public final int index;
    /**
     * Per-kind data: a ConnectionRequest for kind 2, a Messenger for kind 3, a device key for the
     * default branch, and passed through unchanged for kinds 0 and 1.
     */
    public final Object payload;

    /**
     * Argument order is target, index, payload; the other constructor takes payload before index,
     * so check which one a call site matches.
     */
    public DispatchTask(Object target, int index, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Each branch casts target and payload without checks, so a kind that does not match its
        // arguments fails with ClassCastException on the running thread.
        switch (kind) {
            // Posted by StandardPlusRepository.dispatch, so the profile callback runs on that
            // repository's executor rather than on the caller's thread.
            case 0:
                ((ProfileCallback) ((StandardPlusRepository) target).settings).onResult2(index, payload);
                return;
            case 1:
                ((TaggedWrapper) target).onResult2(index, payload);
                return;
            case 2:
                ConnectionRequestManager manager = (ConnectionRequestManager) target;
                // For this kind, target is the manager and payload is the request that failed.
                ConnectionRequest request = (ConnectionRequest) payload;
                // Posted by emitConnectionFail; for this kind, index is the failure's error code.
                manager.eventBus.logConnectionError(request, index);
                return;
            case 3:
                DeviceDiscoveryStub deviceDiscoveryStub = (DeviceDiscoveryStub) target;
                Messenger messenger = (Messenger) payload;
                DeviceDiscoveryService service = deviceDiscoveryStub.service;
                // Without a view model nothing is registered and the running flag is left
                // untouched.
                if (service.viewModel == null) {
                    AppLog.error("DeviceDiscoveryService", "startDiscovery", "mDeviceDiscoveryServiceViewModel == null");
                } else {
                    AppLog.info("DeviceDiscoveryService", "startDiscovery", "hashCode: " + Integer.toHexString(service.hashCode()));
                    ((AtomicBoolean) service.discoveryState.running).set(true);
                    // Registration errors are only logged, and discovery setup still continues
                    // below.
                    try {
                        Messenger currentMessenger = service.messenger;
                        RemoteCallbackList callbackList = service.serviceHelper;
                        // The old callback is unregistered only when a different messenger was
                        // already stored; on a first call (null) the new one is simply registered.
                        if (!(currentMessenger == null || messenger == currentMessenger)) {
                            callbackList.unregister(DeviceDiscoveryStub.asInterface(currentMessenger.getBinder()));
                        }
                        service.messenger = messenger;
                        callbackList.register(DeviceDiscoveryStub.asInterface(messenger.getBinder()));
                    } catch (Exception e) {
                        AppLog.errorWithCause("DeviceDiscoveryService", "registerRemoteCallback", e);
                    }
                    P2pHelperImpl p2pHelperImpl = service.viewModel;
                    ThreadPools threadPools = p2pHelperImpl.scheduler;
                    DiscoveryRequestUseCaseImpl discoveryRequestUseCaseImpl = (DiscoveryRequestUseCaseImpl) p2pHelperImpl.peerHelper;
                    ConnectionStateHolder connectionStateHolder = (ConnectionStateHolder) p2pHelperImpl.pendingRequest;
                    DiscoveryMessenger discoveryMessenger = (DiscoveryMessenger) p2pHelperImpl.messenger;
                    // Bit 16384 of the mask selects the extended message format; for example,
                    // index 16416 (16384 + 32) sets it and also requests LAN discovery.
                    boolean extendedFormat = (index & 16384) != 0;
                    // The messenger is written under mLock, while the format flag is set after the
                    // lock is released.
                    synchronized (discoveryMessenger.mLock) {
                        discoveryMessenger.mMessenger = messenger;
                    }
                    discoveryMessenger.mExtended_format = extendedFormat;
                    // There are three outcomes: no scan permission sends 1006; an active discovery
                    // (hasCreatedGroup) logs the active policy and sends 1004; otherwise a new
                    // discovery starts.
                    if (!((NsdServerRepository) p2pHelperImpl.stateHolder).hasScanPermission()) {
                        AppLog.error("DiscoveryViewModel", "startDiscovery", "no permission");
                        p2pHelperImpl.sendDiscoveryMessage(1006);
                    } else if (p2pHelperImpl.hasCreatedGroup) {
                        // The log shows the policy stored by the earlier start, not the flags
                        // requested by this call.
                        ConnectionState policy = (ConnectionState) connectionStateHolder;
                        StringBuilder sb = new StringBuilder("already run ");
                        sb.append(new StringBuilder("Policy{").append(policy.identifyContact ? "IDENTIFY_CONTACT" : "")
                                .append(policy.continuity ? ", CONTINUITY" : "").append(policy.lanDiscovery ? ", LAN_DISCOVERY" : "")
                                .append("}").toString());
                        AppLog.error("DiscoveryViewModel", "startDiscovery", sb.toString());
                        p2pHelperImpl.sendDiscoveryMessage(1004);
                    } else {
                        // This is set before any subscription is built, so a later start takes the
                        // 1004 branch.
                        p2pHelperImpl.hasCreatedGroup = true;
                        AppLog.history.record("Discovery", StringUtils.concat("type=", index));
                        boolean isSignIn = ((SamsungAccountRepository) p2pHelperImpl.pendingResponse).isSignIn();
                        // Contact identification (bit 8) and continuity (bit 16) are honoured only
                        // when signed in, while LAN discovery (bit 32) is not gated; for example,
                        // mask 56 while signed out stores false, false, true.
                        boolean identifyContact = isSignIn && (index & 8) != 0;
                        boolean continuity = isSignIn && (index & 16) != 0;
                        boolean lanDiscovery = (index & 32) != 0;
                        ConnectionState connectionState = (ConnectionState) connectionStateHolder;
                        connectionState.identifyContact = identifyContact;
                        connectionState.continuity = continuity;
                        connectionState.lanDiscovery = lanDiscovery;
                        // Subscriptions from an earlier start are disposed first, so the old
                        // pipeline stops delivering before the new one is built.
                        CompositeDisposable compositeDisposable = p2pHelperImpl.subscriptions;
                        if (compositeDisposable != null) {
                            compositeDisposable.dispose();
                            p2pHelperImpl.subscriptions = null;
                        }
                        CompositeDisposable disposables = new CompositeDisposable(0);
                        p2pHelperImpl.subscriptions = disposables;

                        // Device events: map, observe on executor 2, time-limit on computation scheduler
                        EventSubject eventBus = discoveryRequestUseCaseImpl.eventBus;
                        // Events from the use case's subject are mapped by DiscoveryCallbacks mode
                        // 3 and then delivered on executor 2 of the thread pools.
                        EventSource eventSource = StringUtils.wrap(eventBus, eventBus);
                        DiscoveryCallbacks discoveryCallbacks = new DiscoveryCallbacks(p2pHelperImpl, 2);
                        SchedulableSource observed = new MappedSource(eventSource, discoveryCallbacks, 3)
                                .observeOn((ExecutorScheduler) threadPools.getExecutor(2).scheduler);
                        AppConfig appConfig = AppConfig.NOTIFY_DISCOVERED_DEVICE;
                        long delay = appConfig.delay;
                        TimeUnit unit = appConfig.unit;
                        Scheduler computation = Threads.computation;
                        // Both checks throw NullPointerException with these messages, before any
                        // operator is built, if the config unit or the scheduler is missing.
                        Objects.requireNonNull(unit, "unit is null");
                        Objects.requireNonNull(computation, "scheduler is null");
                        // The time limit comes from NOTIFY_DISCOVERED_DEVICE and runs on the
                        // computation scheduler: the list goes out once events have been quiet that
                        // long (a timeout here would end the notifications after one quiet second).
                        TimeoutSource timeoutSource = new TimeoutSource(observed, delay, unit, computation, 3);
                        DiscoveryCallbacks discoveryCallbacks2 = new DiscoveryCallbacks(p2pHelperImpl, 3);
                        // Errors from the time-limited stream go through DiscoveryCallbacks mode 3
                        // before they reach the subscriber.
                        Observable observable = new ErrorSource(timeoutSource, discoveryCallbacks2, 1);
                        DiscoveryCallbacks discoveryCallbacks3 = new DiscoveryCallbacks(p2pHelperImpl, 4);
                        ContinuityCallback continuityCallback = new ContinuityCallback(26);
                        Cancellable cancellable = new Cancellable(discoveryCallbacks3, continuityCallback);
                        // Subscribing starts the flow, and adding the Cancellable to disposables
                        // lets the next start's dispose cancel it.
                        observable.subscribe(cancellable);
                        disposables.add(cancellable);

                        // The earlier BLE scan subscription is disposed and the consumer replaced,
                        // so found devices go to this use case's DiscoveryEventHandler.
                        BleDiscoveryRepository bleDiscoveryRepository = discoveryRequestUseCaseImpl.bleScanner;
                        DiscoveryEventHandler discoveryEventHandler = new DiscoveryEventHandler(discoveryRequestUseCaseImpl, 0);
                        CompositeDisposable compositeDisposable2 = bleDiscoveryRepository.scanSubscription;
                        if (compositeDisposable2 != null) {
                            compositeDisposable2.dispose();
                            bleDiscoveryRepository.scanSubscription = null;
                        }
                        AppLog.info("BleDiscoveryRepository", "startDiscovery", "hashCode=" + bleDiscoveryRepository.hashCode());
                        bleDiscoveryRepository.deviceConsumer = discoveryEventHandler;

                        // BLE state chain, started once BLE is enabled
                        Task bleEnabled = ((BleStateRepository) bleDiscoveryRepository.bleSource).observeEnabled();
                        AppConfig appConfig2 = AppConfig.BLE_DISCOVERY_DELAY;
                        // The BLE-enabled signal is delayed by BLE_DISCOVERY_DELAY on the
                        // computation scheduler before the chain continues.
                        TaskStep delayed = bleEnabled.delay(appConfig2.delay, appConfig2.unit, computation);
                        ChainedTask step1 = new ChainedTask(delayed, new BleCallbackDispatcher(12), 1);
                        // Steps 2 to 4 run DiscoveryCallbacks modes 8, 9 and 10 on the BLE
                        // repository; observeOn and subscribeOn move the work onto the
                        // repository's and the use case's schedulers.
                        Task step2 = new RunnableTask(step1, new app.identity.DiscoveryCallbacks(bleDiscoveryRepository, 8), 0)
                                .observeOn(bleDiscoveryRepository.schedulers.get());
                        RunnableTask step3 = new RunnableTask(step2, new app.identity.DiscoveryCallbacks(bleDiscoveryRepository, 9), 1);
                        Task step4 = new ChainedTask(step3, new app.identity.DiscoveryCallbacks(bleDiscoveryRepository, 10), 0)
                                .subscribeOn(discoveryRequestUseCaseImpl.scheduler.get());
                        ChainedTask step5 = new ChainedTask(step4, new DiscoveryStartListener(discoveryRequestUseCaseImpl, 0), 2);
                        Task discoveryTask = new ChainedTask(step5, new DiscoveryStartListener(discoveryRequestUseCaseImpl, 1), 0);
                        // Two DiscoveryStartListener steps close the chain, and this observer
                        // hands the chain's results to DiscoveryCallbacks modes 0 and 1.
                        ConsumerObserver observer = new ConsumerObserver(1, new DiscoveryCallbacks(p2pHelperImpl, 0),
                                new DiscoveryCallbacks(p2pHelperImpl, 1));
                        // The observer joins the same disposables, so the next start's dispose
                        // also stops the BLE chain.
                        discoveryTask.subscribe(observer);
                        disposables.add(observer);

                        DiscoveryViewModelTask timeoutTask = new DiscoveryViewModelTask(p2pHelperImpl, 2);
                        Handler handler = threadPools.mainHandler;
                        // When the pools are enabled, timer 10 is reset: any pending message is
                        // removed first, then timeoutTask is posted after 300000 ms (five
                        // minutes).
                        if (threadPools.enabled) {
                            AppLog.debug("SchedulerRepository", "startTimer", "timerId 10");
                            handler.removeMessages(10);
                            handler.sendMessageDelayed(Message.obtain(handler, 10, timeoutTask), 300000L);
                        }
                    }
                }
                return;
            default:
                ContinuityRequest continuityRequest = (ContinuityRequest) target;
                app.media.BindingKey deviceKey = (app.media.BindingKey) payload;
                DeviceEventConsumer deviceEventConsumer = continuityRequest.store;
                // Resolves the key through the request's repository on its scheduler; an EMPTY
                // result or an UNKNOWN kind drops the device without any event.
                ContinuityDeviceEvent event = continuityRequest.repository.resolveDevice(continuityRequest.scheduler, deviceKey);
                boolean known = event != ContinuityDeviceEvent.EMPTY && event.kind != DeviceKind.UNKNOWN;
                if (known) {
                    // Codes 100 and 101 both emit an added event and 102 emits a removed event;
                    // any other code emits nothing.
                    switch (index) {
                        case 100:
                        case 101:
                            deviceEventConsumer.accept(DeviceEventFactory.added(event));
                            break;
                        case 102:
                            deviceEventConsumer.accept(DeviceEventFactory.removed(event));
                            break;
                    }
                }
                return;
        }
    }

    /**
     * Sets the same fields as the first constructor, but takes payload before index.
     */
    public DispatchTask(Object target, Object payload, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }
}
