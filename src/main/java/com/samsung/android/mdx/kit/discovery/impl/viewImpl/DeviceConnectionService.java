/*
 * Android service that wires up and drives the device discovery and connection stack. onCreate
 * builds the connection manager graph once per process inside ConnectionViewModelProvider's lock
 * and keeps it in discoveryUseCase and connectionManager. It also registers a user-background
 * receiver and schedules ObserverJobService when feature bit 256 changes. Each start command
 * re-arms a 30-second task on the main handler, may start GNSS monitoring and, for reason 6,
 * narrows visibility with a timed subscription; onTrimMemory drops the NSD server under memory
 * pressure. onDestroy tears the graph down in order and kills the process, while runState.running
 * tracks whether the service is started.
 */
package com.samsung.android.mdx.kit.discovery.impl.viewImpl;

import api.base.BaseContract;
import api.base.BroadcastSender;

import app.auth.AuthFactory;
import app.auth.AuthRequestMapper;
import app.bytes.ByteArrayUtils;
import app.component.ComponentHolder;
import app.config.AppConfig;
import app.connection.ActionDispatcher;
import app.connection.ConnectionRequestManager;
import app.connection.ConnectionResponseUseCase;
import app.connection.DiscoveryResponseUseCase;
import app.connection.PendingRequest;
import app.connection.SamsungAccountRepository;
import app.connection.SwitchFunction;
import app.connection2.ActionHandler;
import app.connection2.ConnectionManager;
import app.connection2.DeviceLookup;
import app.connectivity.Connectivity;
import app.continuity.IdSetRepository;
import app.continuity.discovery.PhoneVisibilityRepository;
import app.continuity.discovery.UsdDiscoveryResponder;
import app.core.AttachAction;
import app.device2.CloudMdeRepository;
import app.device3.GnssMonitorRepository;
import app.event.ChainSource;
import app.factory.ComponentFactory;
import app.functional.ActionCallback;
import app.identity.IdentityResponder;
import app.identity.MultiEventReceiver;
import app.identity.RequestPacketListener;
import app.lan.LanHelperImpl;
import app.mde.device.SessionMode;
import app.mde.device.VisibilityLevel;
import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;
import app.receiver.AuthReceiver;
import app.repository.MdeKeyRepository;
import app.resource.ResourceReleaser;
import app.session.AppSessionManager;
import app.session.SessionSupplier;
import app.social.ContinuityCallback;
import app.state.BooleanStateHolder;
import app.util.AppLog;
import app.discovery.RemoteServiceStub;
import app.discovery.ServiceTask;

import auth.AuthRequestManager;
import auth.token.SharedKeyRepository;

import broadcast.BroadcastManagerImpl;
import broadcast.SystemEventRegistry;

import core.AppRepositoriesImpl;
import core.CoreProvider;

import decision.Decider;

import observers.CallbackObserver;
import observers.ConsumerObserver;

import platform.AppInfo;

import repository.AppRepositories;

import state.RunState;

import viewmodel.ConnectionViewModelProvider;

import wifi.p2p.P2pDiscoveryManager;
import wifi.p2p.P2pHelperImpl;
import wifi.p2p.P2pInterface;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceConnectionService extends Service {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Set in onCreate from CoreProvider.repositories; dump and the feature-flag check cast it to
     * AppRepositoriesImpl.
     */
    public AppRepositories appComponent;
    /**
     * The shared ConnectionManager from ConnectionViewModelProvider; null before onCreate and
     * after onDestroy, and the command, trim and destroy handlers skip their view-model work while
     * it is null.
     */
    public ConnectionManager discoveryUseCase;
    /**
     * Last feature-flag value passed to ObserverJobService.scheduleJob; null until this instance's
     * onCreate first schedules.
     */
    public Integer lastFlag;
    /**
     * Its running AtomicBoolean is set true after every start command and false at the start of
     * onDestroy.
     */
    public RunState runState;
    public SystemEventRegistry receiverRegistry;
    /**
     * Bound to the main looper, so the 30-second task posted in onStartCommand runs on the main
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final RemoteServiceStub binder = new RemoteServiceStub(this);
    /**
     * ServiceTask kind 0, removed and re-posted by every start command; stopTask refers to this
     * same object.
     */
    public final ServiceTask stopServiceTask = new ServiceTask(this, 0);
    public final ServiceTask stopTask = stopServiceTask;
    /** The same connection manager as discoveryUseCase: the binder's tasks reach it here. */
    public ConnectionManager connectionManager;
    /**
     * Kind 1 receiver, registered for USER_BACKGROUND in onCreate and unregistered in onDestroy.
     */
    public final MultiEventReceiver userBackgroundReceiver = new MultiEventReceiver(1, this);
    /**
     * Guards the receiver so it is registered and unregistered at most once each.
     */
    public boolean receiverRegistered = false;

    /**
     * Builds the report while holding repositories.lock and prints it after the lock is released;
     * each section appears only for a repository that is set, and the AppLog buffer is dumped
     * after it.
     */
    @Override // android.app.Service
    public final void dump(FileDescriptor descriptor, PrintWriter writer, String[] args) {
        writer.println("*** MCF_QS ***");
        AppRepositoriesImpl repositories = (AppRepositoriesImpl) appComponent;
        repositories.getClass();
        StringBuilder builder = new StringBuilder(512);
        synchronized (repositories.lock) {
            if (repositories.packageMetaRepository != null) {
                builder.append("=== PackageMetaRepository ===\n" + AppLog.history("PackageMetaRepository"));
                builder.append("\n");
            }
            if (repositories.phoneVisibilityRepository != null) {
                builder.append("=== PhoneVisibilityRepository ===\n" + AppLog.history("PhoneVisibilityRepository"));
                builder.append("\n");
            }
            CloudMdeRepository cloudMdeRepository = repositories.cloudMdeRepository;
            if (cloudMdeRepository != null) {
                // The cloud section shows the account and whether family use is enabled.
                builder.append("=== CloudMdeRepository ===\n" + cloudMdeRepository.account + "\nfamilyEnabled: " + cloudMdeRepository.isFamilyEnabled());
                builder.append("\n");
            }
        }
        writer.print(builder.toString());
        AppLog.buffer.dump(writer);
    }

    /**
     * Every bind gets the same binder, created with this service.
     */
    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        AppLog.info("DeviceConnectionService", "onBind", "");
        return binder;
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        AppLog.info("DeviceConnectionService", "onCreate", "in(" + AppInfo.processInfo() + ")");
        // runState is taken before anything else, so its running flag exists for onStartCommand
        // and onDestroy.
        this.runState = CoreProvider.runState(this);
        ConnectionManager viewModel;
        // The class lock makes the check-and-build atomic; a second service instance in the same
        // process reuses the graph built by the first.
        synchronized (ConnectionViewModelProvider.class) {
            if (ConnectionViewModelProvider.instance == null) {
                // The same object serves as ComponentHolder and, cast, as ServiceContainer, so it
                // must implement both or the cast throws.
                ComponentHolder repositories = NetworkUtil.getInstance(this);
                ServiceContainer container = (ServiceContainer) repositories;
                ComponentFactory dataSources = ByteArrayUtils.getComponentFactory(repositories);
                // One P2pInterface is shared by the P2P helper and its discovery manager.
                P2pInterface p2pInterface = new P2pInterface(repositories);
                Decider settingsSource = new P2pHelperImpl(repositories, p2pInterface, new P2pDiscoveryManager(repositories, p2pInterface));
                BroadcastManagerImpl contextRepository = new BroadcastManagerImpl(container, BroadcastManagerImpl.WIFI_ADAPTER);
                // sharedState is a single IdSetRepository instance handed to Connectivity,
                // DiscoveryResponseUseCase and the inner connection manager, so all three see the
                // same state.
                IdSetRepository sharedState = new IdSetRepository(1);
                BaseContract deviceRepository = (BaseContract) ByteArrayUtils.createDiscoveryController(repositories, dataSources);
                Connectivity scanRepository = new Connectivity(repositories, settingsSource, contextRepository, sharedState);
                BroadcastManagerImpl settingsContextRepository = new BroadcastManagerImpl(repositories, dataSources.getBroadcastDispatcher());
                BroadcastManagerImpl connectContextRepository = new BroadcastManagerImpl(container, BroadcastManagerImpl.HUB);
                UsdDiscoveryResponder policyUseCase = new UsdDiscoveryResponder(repositories, dataSources);
                // Two lookups over the same Connectivity, kinds 0 and 1, which AuthFactory
                // receives as separate arguments.
                DeviceLookup scanResults = new DeviceLookup(scanRepository, 0);
                DeviceLookup scanStates = new DeviceLookup(scanRepository, 1);
                SwitchFunction policyFactory = new SwitchFunction(7, policyUseCase);
                // SwitchFunction kind 8 reads the peer's LAN link through the LAN helper.
                SwitchFunction contextFactory = new SwitchFunction(8, new LanHelperImpl(container.getStoreA()));
                // AuthFactory collects the device controller, both lookups and the SwitchFunction
                // factories of kinds 7 and 8; its lazily created members are read back from it
                // below.
                AuthFactory module = new AuthFactory(repositories, deviceRepository, scanResults, scanStates, policyFactory, contextFactory);
                // The module's auth servers are created lazily and must exist before
                // DiscoveryResponseUseCase, which receives them.
                if (module.connection == null) {
                    SwitchFunction moduleFactory = new SwitchFunction(9, module);
                    AuthRequestMapper moduleSupplier = new AuthRequestMapper(module, 0);
                    DeviceLookup scanEvents = module.clock;
                    module.connection = new AuthReceiver(moduleFactory, moduleSupplier, scanEvents);
                }
                AuthReceiver moduleScanRepository = (AuthReceiver) module.connection;
                RequestPacketListener peerFilter = new RequestPacketListener(dataSources, container);
                IdentityResponder peerValidator = new IdentityResponder(dataSources, container, peerFilter);
                DiscoveryResponseUseCase responseUseCase = new DiscoveryResponseUseCase(repositories, dataSources, moduleScanRepository, sharedState, peerValidator, policyUseCase);
                // In the same way, the auth request manager must be in place before the
                // connection manager is built with it.
                if (module.sessionStore == null) {
                    SessionSupplier moduleCallback = new SessionSupplier(module);
                    MdeKeyRepository keyRepository = module.peerStore;
                    Objects.requireNonNull(keyRepository);
                    AuthRequestMapper keySupplier = new AuthRequestMapper(keyRepository, 1);
                    module.sessionStore = new AuthRequestManager(repositories, moduleCallback, keySupplier);
                }
                AuthRequestManager bleConnector = module.sessionStore;
                // This app.connection ConnectionManager is a different class from the
                // app.connection2 ConnectionManager the service stores; it is passed into
                // ConnectionRequestManager.
                app.connection.ConnectionManager connectUseCase = new app.connection.ConnectionManager(repositories, deviceRepository, bleConnector, connectContextRepository, sharedState, settingsSource, contextRepository);
                // The request manager and the response use case both receive the module's
                // sharedKeyRepository.
                SharedKeyRepository peerStore = module.sharedKeyRepository;
                ConnectionRequestManager requestUseCase = new ConnectionRequestManager(repositories, deviceRepository, scanRepository, connectUseCase, connectContextRepository, peerStore);
                SharedKeyRepository handlerPeerStore = module.sharedKeyRepository;
                ConnectionResponseUseCase connectionHandler = new ConnectionResponseUseCase(repositories, dataSources, handlerPeerStore, settingsSource, contextRepository, deviceRepository, scanRepository, connectContextRepository);
                BroadcastSender networkPolicyRepository = dataSources.getBroadcastDispatcher();
                AttachAction pendingRequest = new AttachAction((byte) 0, 13);
                // The connection watcher wraps the device controller and the response use case;
                // onDestroy releases its session.
                SamsungAccountRepository connectionWatcher = new SamsungAccountRepository(deviceRepository, responseUseCase);
                // Published only after every dependency exists, while the class lock is still
                // held, so other threads never see a partly built graph through the provider.
                ConnectionViewModelProvider.instance = new ConnectionManager(repositories, responseUseCase, requestUseCase, connectionHandler, deviceRepository, settingsSource, settingsContextRepository, networkPolicyRepository, pendingRequest, connectionWatcher);
            }
            viewModel = ConnectionViewModelProvider.instance;
        }
        // Both fields point to the same instance.
        this.discoveryUseCase = viewModel;
        this.connectionManager = viewModel;
        // The registry comes from the same repositories object that appComponent now holds.
        this.receiverRegistry = ((AppRepositoriesImpl) (this.appComponent = CoreProvider.repositories(this))).systemEventRegistry();
        // The repositories the view model took from the container, where dump reads them.
        AppRepositoriesImpl built = (AppRepositoriesImpl) this.appComponent;
        built.packageMetaRepository();
        built.phoneVisibilityRepository();
        built.cloudMdeRepository();
        // Registers once; the flag keeps a repeated call from adding the receiver twice.
        if (!this.receiverRegistered) {
            this.receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.USER_BACKGROUND");
            this.receiverRegistry.register(this.userBackgroundReceiver, intentFilter, null);
        }
        // flag is 1 when feature 256 is enabled and 0 otherwise; the job is scheduled when flag
        // differs from lastFlag, and always when lastFlag is null, e.g. null then 1 schedules with
        // 1.
        int flag = ((AppRepositoriesImpl) this.appComponent).featureFlags().isEnabled(256) ? 1 : 0;
        Integer num = this.lastFlag;
        if (num != null && num.intValue() == flag) {
            return;
        }
        this.lastFlag = flag;
        ObserverJobService.scheduleJob(this, flag);
    }

    @Override // android.app.Service
    public final void onDestroy() {
        super.onDestroy();
        AppLog.info("DeviceConnectionService", "onDestroy", "in(" + AppInfo.processInfo() + ")");
        ((AtomicBoolean) this.runState.running).set(false);
        // The flag is cleared before unregistering, so a second onDestroy skips this step.
        if (this.receiverRegistered) {
            this.receiverRegistered = false;
            this.receiverRegistry.unregister(this.userBackgroundReceiver);
        }
        ConnectionManager viewModel = this.discoveryUseCase;
        // Teardown runs only when onCreate built the view model.
        if (viewModel != null) {
            DiscoveryResponseUseCase responseUseCase = viewModel.settings;
            responseUseCase.getClass();
            AppLog.info("DiscoveryResponseUseCaseImpl", "terminate", "hashCode: " + Integer.toHexString(responseUseCase.hashCode()));
            // The response use case stops listening and closes its helper, disposes its
            // subscriptions, then resets listenState to 0.
            responseUseCase.timer.stopListen();
            responseUseCase.discoveryHelper.close();
            responseUseCase.disposables.dispose();
            responseUseCase.listenState = 0;
            IdentityResponder responder = responseUseCase.repository;
            // The responder's state and session are cleared before it is closed.
            responder.resetAll();
            responder.resetSession();
            responder.close();
            ((AuthReceiver) responseUseCase.serverRegistry).close();
            responseUseCase.stopNsdService("terminate");
            responseUseCase.scheduler.close();
            responseUseCase.stateHolder.reset();
            responseUseCase.responseHash = 0;
            viewModel.queue.e();
            AttachAction pendingRequest = viewModel.messengerHolder;
            // secondary is cleared under the holder's primary lock.
            synchronized (pendingRequest.primary) {
                pendingRequest.secondary = null;
            }
            SamsungAccountRepository connectionWatcher = viewModel.connectionListener;
            // Both observers are released and nulled under the watcher's lock, and the session is
            // dropped, so a repeated teardown finds nothing to release.
            synchronized (connectionWatcher.lock) {
                PendingRequest watchSession = (PendingRequest) connectionWatcher.state;
                if (watchSession != null) {
                    ConsumerObserver statusObserver = (ConsumerObserver) watchSession.sender;
                    if (statusObserver != null) {
                        ResourceReleaser.release(statusObserver);
                        watchSession.sender = null;
                    }
                    CallbackObserver eventObserver = (CallbackObserver) watchSession.callback;
                    if (eventObserver != null) {
                        ResourceReleaser.release(eventObserver);
                        watchSession.callback = null;
                    }
                    connectionWatcher.state = null;
                }
            }
            ((app.command.ActionCommandCommunicator) viewModel.idGenerator).close();
            // The request use case is reset before the connection handler's sessions are released.
            viewModel.requestUseCase.reset();
            ConnectionResponseUseCase connectionHandler = viewModel.deviceRegistry;
            // The subscriptions are disposed before each session is passed to ActionDispatcher(1)
            // and the list is cleared.
            connectionHandler.disposables.dispose();
            ArrayList listeners = connectionHandler.connections;
            listeners.forEach(new ActionDispatcher(1));
            listeners.clear();
            // GNSS monitoring is the last part released before the process ends.
            viewModel.transport.close();
            GnssMonitorRepository gnssMonitor = viewModel.preferences;
            // callbackRegistered is cleared before unregistering, so it stays false even if the calls
            // below throw. The exception is only logged, so teardown continues.
            if (gnssMonitor.callbackRegistered) {
                gnssMonitor.callbackRegistered = false;
                gnssMonitor.releaseWakeLock();
                try {
                    // A null LocationManager skips both the unregister and the GNSS-inactive mark.
                    LocationManager locationManager = (LocationManager) gnssMonitor.context.getSystemService("location");
                    if (locationManager != null) {
                        AppLog.info("GnssMonitorRepository", "terminate", "unregisterGnssStatusCallback");
                        locationManager.unregisterGnssStatusCallback(gnssMonitor.gnssCallback);
                        ((SystemEventRegistry) gnssMonitor.eventRegistry).setGnssActive(false);
                    }
                } catch (Exception e) {
                    AppLog.error("GnssMonitorRepository", "terminate", e);
                }
            }
            // Killing the process ends the static ConnectionViewModelProvider instance with it, so
            // the next start of the process builds a fresh graph.
            AppLog.warn("DeviceConnectionService", "terminate", "killProcess, pid: " + android.os.Process.myPid());
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // Clears the reference that the command and trim handlers check.
        this.discoveryUseCase = null;
    }

    @Override // android.app.Service
    public final void onRebind(Intent intent) {
        AppLog.info("DeviceConnectionService", "onRebind", "");
        super.onRebind(intent);
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        int intExtra;
        // A null intent, as in a sticky restart, gives reason -1 and an empty action and skips all
        // intent handling below.
        if (intent != null) {
            intExtra = intent.getIntExtra("REASON", 0);
        } else {
            intExtra = -1;
        }
        String action = intent != null ? intent.getAction() : "";
        AppLog.info("DeviceConnectionService", "onStartCommand", "in(" + AppInfo.processInfo() + ") seq: " + startId + " reason: " + intExtra);
        if (intent != null) {
            boolean isStopAction = "com.samsung.android.mdx.kit.action.STOP_SERVICE".equals(action);
            ServiceTask stopTask = this.stopServiceTask;
            Handler handler = this.mainHandler;
            // Both branches remove any pending stopServiceTask before posting it 30 s ahead, so
            // only the latest command's timer is pending; e.g. commands at 0 s and 10 s leave one
            // run due at 40 s.
            if (isStopAction) {
                handler.removeCallbacks(stopTask);
                handler.postDelayed(stopTask, 30000L);
            } else {
                handler.removeCallbacks(stopTask);
                handler.postDelayed(stopTask, 30000L);
                ConnectionManager viewModel = this.discoveryUseCase;
                if (viewModel != null) {
                    // gnssStartedTask is ServiceTask kind 1, built on every non-stop command but
                    // run only inside the block below.
                    ServiceTask gnssStartedTask = new ServiceTask(this, 1);
                    GnssMonitorRepository gnssMonitor = viewModel.preferences;
                    // callbackRegistered is set before registering and reset if registration throws.
                    // gnssStarted makes gnssStartedTask run at most once per monitor.
                    if (gnssMonitor.requiresWorkaround() && gnssMonitor.requiresWorkaround() && !gnssMonitor.callbackRegistered) {
                        gnssMonitor.callbackRegistered = true;
                        try {
                            // A null LocationManager leaves callbackRegistered true without
                            // registering a callback.
                            LocationManager locationManager = (LocationManager) gnssMonitor.context.getSystemService("location");
                            if (locationManager != null) {
                                AppLog.info("GnssMonitorRepository", "startMonitor", "registerGnssStatusCallback");
                                // The GNSS status callback is delivered through a main-looper
                                // handler.
                                AppLog.info("GnssMonitorRepository", "startMonitor", "ret=" + locationManager.registerGnssStatusCallback(gnssMonitor.gnssCallback, new Handler(Looper.getMainLooper())));
                                ((SystemEventRegistry) gnssMonitor.eventRegistry).setGnssActive(true);
                                if (!gnssMonitor.gnssStarted) {
                                    gnssMonitor.gnssStarted = true;
                                    gnssStartedTask.run();
                                }
                            }
                        } catch (Exception e) {
                            gnssMonitor.callbackRegistered = false;
                            AppLog.error("GnssMonitorRepository", "initialize", e);
                        }
                    }
                    // Reason 6 switches visibility to my devices only.
                    if (intExtra == 6) {
                        AppLog.info("ConnectionViewModel", "doSwitchNoOneToMyDevice", "in");
                        PhoneVisibilityRepository visibilityUseCase = viewModel.viewModel;
                        // No change is made when visibility is already MY_DEVICE_ONLY, so a
                        // repeated reason 6 starts no second wait.
                        if (visibilityUseCase.getVisibilityType() != VisibilityLevel.MY_DEVICE_ONLY) {
                            visibilityUseCase.updateVisibilityType(SessionMode.CONTINUITY, VisibilityLevel.MY_DEVICE_ONLY);
                            // Listening restarts with 0 after the visibility update.
                            viewModel.settings.startListen(0);
                            c2.f_2 previousObserver = viewModel.pendingSubscription;
                            // Any earlier switch subscription is disposed, so only the latest one
                            // stays live in pendingSubscription.
                            if (previousObserver != null) {
                                ResourceReleaser.release(previousObserver);
                            }
                            // The device events of the connection registry: the switch waits for
                            // the first responding peer.
                            BooleanStateHolder settingsEvents = (BooleanStateHolder) ((AppSessionManager) viewModel.repository).fifth;
                            // Events are observed on the discovery scheduler, mapped through
                            // ContinuityCallback 19, then passed through h2.g_2 with 2 before the
                            // timeout.
                            h2.A_2 source = S2.c_2.e(settingsEvents, settingsEvents).h(viewModel.networkInfo.getDiscoveryScheduler());
                            ContinuityCallback eventFilter = new ContinuityCallback(19);
                            h2.i_2 mappedStream = new h2.i_2(source, eventFilter, 3);
                            V1.e_2 filteredStream = new h2.g_2(mappedStream, 2);
                            AppConfig timeoutSpec = AppConfig.DEFAULT;
                            // The filtered stream times out after AppConfig.DEFAULT's timeout,
                            // timed on the computation scheduler.
                            V1.e_2 timedStream = filteredStream.l(timeoutSpec.timeout, timeoutSpec.unit, s2.f_2.b);
                            // When the wait ends either way, the switch is undone (ActionHandler.run).
                            ActionHandler switchAction = new ActionHandler(viewModel, 2);
                            ChainSource resultStream = new ChainSource(timedStream, (ActionCallback) switchAction::run, 1);
                            ContinuityCallback onSuccess = new ContinuityCallback(20);
                            ContinuityCallback onError = new ContinuityCallback(21);
                            // Success goes to ContinuityCallback 20 and errors to
                            // ContinuityCallback 21.
                            c2.f_2 observer = new c2.f_2(onSuccess, onError);
                            resultStream.subscribe(observer);
                            // Kept so the next switch can release it in the check above.
                            viewModel.pendingSubscription = observer;
                        }
                    }
                }
            }
        }
        ((AtomicBoolean) this.runState.running).set(true);
        // 1 is START_STICKY: the system may recreate the service after it is killed and call this
        // method with a null intent.
        return 1;
    }

    @Override // android.app.Service
    public final void onTrimMemory(int level) {
        AppLog.info("DeviceConnectionService", "onTrimMemory", "level: " + level);
        // 40 is TRIM_MEMORY_BACKGROUND; this level and the higher ones release the NSD server,
        // while lower levels such as 20 only log.
        if (level >= 40) {
            ConnectionManager viewModel = this.discoveryUseCase;
            if (viewModel != null) {
                DiscoveryResponseUseCase responseUseCase = viewModel.settings;
                AppLog.info("DiscoveryResponseUseCaseImpl", "onTrimMemory", "in");
                // SINGLE_TYPE limits stopListening to the server types it lists.
                int[] scanTypes = DiscoveryResponseUseCase.SINGLE_TYPE;
                AuthReceiver scanRepository = (AuthReceiver) responseUseCase.serverRegistry;
                // Only the NSD-advertised server type is stopped before the NSD service is
                // released.
                scanRepository.stopListening(scanTypes);
                responseUseCase.stopNsdService("onTrimMemory");
            }
        }
        // The superclass is called for every level.
        super.onTrimMemory(level);
    }

    /**
     * Returning true asks the framework to call onRebind, not onBind, when clients bind again.
     */
    @Override // android.app.Service
    public final boolean onUnbind(Intent intent) {
        AppLog.info("DeviceConnectionService", "onUnbind", "");
        return true;
    }
}
