package com.samsung.android.mdx.kit.discovery.impl.viewImpl;

import advertise.AdvertiseRepository;

import base.SharedState;

import ble.BleConnector;

import broadcast.SystemEventRegistry;

import app.connection2.ConnectionManager;
import app.device2.CloudMdeRepository;
import cloud.CloudSyncRepository;

import common.GuardedReference;

import config.SettingsSource;

import contextutil.ContextRepository;

import core.AppRepositoriesImpl;
import core.CoreProvider;

import app.device.DeviceRepository;
import device.NetworkPolicyRepository;

import disposables.Disposal;

import events.EventFunction;

import app.factory.ComponentFactory;
import factory.DataSources;
import factory.ModuleCallback;

import app.device3.GnssMonitorRepository;
import location.LocationRepository;

import app.util.AppLog;

import module.ModuleSupplier;
import module.ResponseModule;

import observers.CallbackObserver;
import observers.SubscriptionObserver;

import peer.PeerFilter;
import peer.PeerValidator;
import peer.ResponseChannelImpl;
import peer.UserBroadcastReceiver;

import platform.AppInfo;

import policy.PolicyUseCase;
import policy.VisibilityUseCase;

import app.rx.core.Stream;

import repository.AppRepositories;

import response.ResponseChannel;
import response.ResponseMode;

import scan.ScanRepository;
import scan.ScanSession;

import scanning.ScanSource;

import schedulers.Schedulers;

import security.KeyRepository;

import app.discovery.RemoteServiceStub;
import app.discovery.ServiceTask;

import settings.SettingsRepository;

import state.RunState;

import store.PeerStore;

import streams.FilteredStream;
import streams.MappedStream;
import streams.SourceStream;
import streams.TimedStream;

import app.async.source.StreamSources;

import subjects.EventSubject;

import timing.TimeoutSpec;

import usecase.ConnectUseCase;
import usecase.ConnectionHandler;
import usecase.ConnectionWatcher;
import usecase.DiscoveryResponseUseCaseImpl;
import usecase.LazyFactory;
import usecase.ListenerCleanup;
import usecase.RequestUseCase;
import usecase.WatchSession;

import viewmodel.ConnectionViewModel;
import viewmodel.ConnectionViewModelProvider;
import viewmodel.ScanEventSource;
import viewmodel.ViewModelFunction;

import visibility.VisibilityCategory;
import visibility.VisibilityMode;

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

/**
 * The connection view model used here is a process-wide singleton. When a view model is held,
 * onDestroy kills the whole process.
 */
public class DeviceConnectionService extends Service {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public AppRepositories appComponent;
    public ConnectionViewModel discoveryUseCase;
    public Integer lastFlag;
    public RunState runState;
    public SystemEventRegistry receiverRegistry;
    /**
     * Callbacks posted here, including stopServiceTask, run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final RemoteServiceStub binder = new RemoteServiceStub(this);
    public final ServiceTask stopServiceTask = new ServiceTask(this, 0);
    public final ServiceTask stopTask = stopServiceTask;
    /** The transfer side, when it is wired: DispatchTask and DiscoveryTask reach it here. */
    public ConnectionManager connectionManager;
    public final UserBroadcastReceiver userBackgroundReceiver = new UserBroadcastReceiver(1, this);
    public boolean receiverRegistered = false;

    /**
     * Reads repository state while holding repositories.lock and skips any repository that is
     * still null. The AppLog buffer is dumped after the lock is released.
     */
    @Override // android.app.Service
    public final void dump(FileDescriptor descriptor, PrintWriter writer, String[] args) {
        writer.println("*** MCF_QS ***");
        // Requires onCreate to have set appComponent.
        AppRepositoriesImpl repositories = (AppRepositoriesImpl) appComponent;
        repositories.getClass();
        // 512 is only the builder's initial capacity; longer output still fits.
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
                builder.append("=== CloudMdeRepository ===\n" + cloudMdeRepository.account + "\nfamilyEnabled: " + cloudMdeRepository.isFamilyEnabled());
                builder.append("\n");
            }
        }
        writer.print(builder.toString());
        AppLog.buffer.dump(writer);
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        AppLog.info("DeviceConnectionService", "onBind", "");
        return binder;
    }

    /**
     * The view model is built only while ConnectionViewModelProvider.instance is null, under that
     * class's lock. Later service instances in the same process reuse it.
     */
    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        AppLog.info("DeviceConnectionService", "onCreate", "in(" + AppInfo.processInfo() + ")");
        this.runState = CoreProvider.runState(this);
        ConnectionViewModel viewModel;
        synchronized (ConnectionViewModelProvider.class) {
            if (ConnectionViewModelProvider.instance == null) {
                AppRepositories repositories = CoreProvider.repositories(this);
                DataSources dataSources = ComponentFactory.createDataSources(repositories);
                SettingsSource settingsSource = dataSources.settingsSource();
                ContextRepository contextRepository = new ContextRepository(repositories, 4);
                SharedState sharedState = new SharedState(1);
                DeviceRepository deviceRepository = ComponentFactory.createDeviceRepository(repositories, dataSources);
                ScanRepository scanRepository = new ScanRepository(repositories, settingsSource, contextRepository, sharedState);
                ContextRepository settingsContextRepository = new ContextRepository(repositories, settingsSource);
                ContextRepository connectContextRepository = new ContextRepository(repositories, 3);
                PolicyUseCase policyUseCase = new PolicyUseCase(repositories, dataSources);
                ScanEventSource scanResults = new ScanEventSource(scanRepository, 0);
                ScanEventSource scanStates = new ScanEventSource(scanRepository, 1);
                LazyFactory policyFactory = new LazyFactory(7, policyUseCase);
                LazyFactory contextFactory = new LazyFactory(8, contextRepository);
                ResponseModule module = new ResponseModule(repositories, deviceRepository, scanResults, scanStates, policyFactory, contextFactory);
                Object defaultValue = DiscoveryResponseUseCaseImpl.DEFAULT;
                // The module's scan repository is created lazily and must exist before
                // DiscoveryResponseUseCaseImpl, which receives it.
                if (module.scanRepository == null) {
                    LazyFactory moduleFactory = new LazyFactory(9, module);
                    ModuleSupplier moduleSupplier = new ModuleSupplier(module, 0);
                    ScanEventSource scanEvents = module.scanEvents;
                    module.scanRepository = new ScanRepository(moduleFactory, moduleSupplier, scanEvents);
                }
                ScanRepository moduleScanRepository = module.scanRepository;
                PeerFilter peerFilter = new PeerFilter(repositories, dataSources);
                PeerValidator peerValidator = new PeerValidator(repositories, dataSources, peerFilter);
                DiscoveryResponseUseCaseImpl responseUseCase = new DiscoveryResponseUseCaseImpl(repositories, dataSources, moduleScanRepository, sharedState, peerValidator, policyUseCase);
                // In the same way, bleConnector must be in place before ConnectUseCase is built
                // with it.
                if (module.bleConnector == null) {
                    ModuleCallback moduleCallback = new ModuleCallback(5, module);
                    KeyRepository keyRepository = module.keyRepository;
                    // A null key repository fails here with NullPointerException before any
                    // connector is built.
                    Objects.requireNonNull(keyRepository);
                    ModuleSupplier keySupplier = new ModuleSupplier(keyRepository, 1);
                    module.bleConnector = new BleConnector(repositories, moduleCallback, keySupplier);
                }
                BleConnector bleConnector = module.bleConnector;
                ConnectUseCase connectUseCase = new ConnectUseCase(repositories, deviceRepository, bleConnector, connectContextRepository, sharedState, settingsSource, contextRepository);
                PeerStore peerStore = module.peerStore;
                RequestUseCase requestUseCase = new RequestUseCase(repositories, deviceRepository, scanRepository, connectUseCase, connectContextRepository, peerStore);
                PeerStore handlerPeerStore = module.peerStore;
                ConnectionHandler connectionHandler = new ConnectionHandler(repositories, dataSources, handlerPeerStore, settingsSource, contextRepository, deviceRepository, scanRepository, connectContextRepository);
                NetworkPolicyRepository networkPolicyRepository = dataSources.networkPolicyRepository();
                GuardedReference pendingRequest = new GuardedReference((byte) 0, 13);
                ConnectionWatcher connectionWatcher = new ConnectionWatcher(deviceRepository, responseUseCase);
                ConnectionViewModelProvider.instance = new ConnectionViewModel(repositories, responseUseCase, requestUseCase, connectionHandler, deviceRepository, settingsSource, settingsContextRepository, networkPolicyRepository, pendingRequest, connectionWatcher);
            }
            viewModel = ConnectionViewModelProvider.instance;
        }
        this.discoveryUseCase = viewModel;
        // appComponent is assigned inside this expression, and dump relies on it.
        this.receiverRegistry = ((AppRepositoriesImpl) (this.appComponent = CoreProvider.repositories(this))).systemEventRegistry();
        // Stops the USER_BACKGROUND receiver from being registered twice. onDestroy clears the
        // flag when it unregisters.
        if (!this.receiverRegistered) {
            this.receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.USER_BACKGROUND");
            this.receiverRegistry.register(this.userBackgroundReceiver, intentFilter, null);
        }
        int flag = ((AppRepositoriesImpl) this.appComponent).featureFlags().isEnabled(256) ? 1 : 0;
        Integer num = this.lastFlag;
        // lastFlag is null until it is set here, so a first onCreate always calls schedule. The
        // call is skipped only when flag equals the stored value.
        if (num != null && num.intValue() == flag) {
            return;
        }
        this.lastFlag = flag;
        ObserverJobService.scheduleJob(this, flag);
    }

    /**
     * running is cleared first. View model teardown ends by killing this process, so every close
     * must come before that.
     */
    @Override // android.app.Service
    public final void onDestroy() {
        super.onDestroy();
        AppLog.info("DeviceConnectionService", "onDestroy", "in(" + AppInfo.processInfo() + ")");
        ((AtomicBoolean) this.runState.running).set(false);
        if (this.receiverRegistered) {
            this.receiverRegistered = false;
            this.receiverRegistry.unregister(this.userBackgroundReceiver);
        }
        ConnectionViewModel viewModel = this.discoveryUseCase;
        if (viewModel != null) {
            DiscoveryResponseUseCaseImpl responseUseCase = viewModel.discoveryResponseUseCase;
            responseUseCase.getClass();
            AppLog.info("DiscoveryResponseUseCaseImpl", "terminate", "hashCode: " + Integer.toHexString(responseUseCase.hashCode()));
            responseUseCase.responseTimer.stop();
            responseUseCase.responseServer.close();
            responseUseCase.requestQueue.clear();
            responseUseCase.responseMode = ResponseMode.NONE;
            ResponseChannel responseChannel = responseUseCase.responseChannel;
            ResponseMode commandOnly = ResponseMode.COMMAND_ONLY;
            ResponseChannelImpl channelImpl = (ResponseChannelImpl) responseChannel;
            // Both response modes are disabled before the channel is closed.
            channelImpl.disable(commandOnly);
            channelImpl.disable(ResponseMode.REQUEST_ONLY);
            channelImpl.close();
            ((ScanRepository) responseUseCase.scanSource).close();
            responseUseCase.advertiser.close();
            responseUseCase.release("terminate");
            ((LocationRepository) responseUseCase.locationRepository).close();
            responseUseCase.wifiMonitor.close();
            responseUseCase.eventCollector.reset();
            responseUseCase.retryCount = 0;
            ((ScanSession) viewModel.scanSession).close();
            GuardedReference pendingRequest = viewModel.pendingRequest;
            synchronized (pendingRequest.lock) {
                pendingRequest.value = null;
            }
            ConnectionWatcher connectionWatcher = viewModel.connectionWatcher;
            // Both observers are disposed and nulled under the watcher's lock, and the session is
            // dropped, so a repeated teardown finds nothing to dispose.
            synchronized (connectionWatcher.lock) {
                WatchSession watchSession = (WatchSession) connectionWatcher.session;
                if (watchSession != null) {
                    SubscriptionObserver statusObserver = (SubscriptionObserver) watchSession.statusObserver;
                    if (statusObserver != null) {
                        Disposal.dispose(statusObserver);
                        watchSession.statusObserver = null;
                    }
                    CallbackObserver eventObserver = (CallbackObserver) watchSession.eventObserver;
                    if (eventObserver != null) {
                        Disposal.dispose(eventObserver);
                        watchSession.eventObserver = null;
                    }
                    connectionWatcher.session = null;
                }
            }
            viewModel.networkController.reset();
            viewModel.connectionMonitor.stop();
            ConnectionHandler connectionHandler = viewModel.connectionHandler;
            // The scope is cancelled before each listener is passed to ListenerCleanup(1) and the
            // list is cleared.
            connectionHandler.scope.cancel();
            ArrayList listeners = connectionHandler.listeners;
            listeners.forEach(new ListenerCleanup(1));
            listeners.clear();
            ((SettingsRepository) viewModel.settingsRepository).close();
            ((AdvertiseRepository) viewModel.advertiseRepository).close();
            ((ContextRepository) viewModel.contextRepository).close();
            ((CloudSyncRepository) viewModel.cloudSyncRepository).close();
            GnssMonitorRepository gnssMonitor = (GnssMonitorRepository) viewModel.gnssMonitor;
            // callbackRegistered is cleared before unregistering, so it stays false even if the calls
            // below throw. The exception is only logged, so teardown continues.
            if (gnssMonitor.callbackRegistered) {
                gnssMonitor.callbackRegistered = false;
                gnssMonitor.releaseWakeLock();
                try {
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
            // killProcess on its own pid ends the process and takes the view model singleton and
            // all static state with it. The next start rebuilds them in onCreate.
            AppLog.warn("DeviceConnectionService", "terminate", "killProcess, pid: " + android.os.Process.myPid());
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        this.discoveryUseCase = null;
    }

    @Override // android.app.Service
    public final void onRebind(Intent intent) {
        AppLog.info("DeviceConnectionService", "onRebind", "");
        super.onRebind(intent);
    }

    /**
     * A null intent, as on a sticky restart, logs reason -1 and an empty action, skips all
     * scheduling, and only sets running.
     */
    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        int intExtra;
        if (intent != null) {
            intExtra = intent.getIntExtra("REASON", 0);
        } else {
            intExtra = -1;
        }
        String action = intent != null ? intent.getAction() : "";
        AppLog.info("DeviceConnectionService", "onStartCommand", "in(" + AppInfo.processInfo() + ") seq: " + startId + " reason: " + intExtra);
        if (intent != null) {
            // Every non-null intent, stop action or not, removes any pending stopServiceTask and
            // posts it again 30000 ms (30 s) later. Only one copy is ever queued, and each command
            // pushes it back.
            boolean isStopAction = "com.samsung.android.mdx.kit.action.STOP_SERVICE".equals(action);
            ServiceTask stopTask = this.stopServiceTask;
            Handler handler = this.mainHandler;
            // The stop action only reschedules. GNSS and visibility handling below run only for
            // other actions.
            if (isStopAction) {
                handler.removeCallbacks(stopTask);
                handler.postDelayed(stopTask, 30000L);
            } else {
                handler.removeCallbacks(stopTask);
                handler.postDelayed(stopTask, 30000L);
                ConnectionViewModel viewModel = this.discoveryUseCase;
                if (viewModel != null) {
                    ServiceTask gnssStartedTask = new ServiceTask(this, 1);
                    GnssMonitorRepository gnssMonitor = (GnssMonitorRepository) viewModel.gnssMonitor;
                    // callbackRegistered is set before registering and reset if registration throws.
                    // gnssStarted makes gnssStartedTask run at most once per monitor.
                    if (gnssMonitor.requiresWorkaround() && gnssMonitor.requiresWorkaround() && !gnssMonitor.callbackRegistered) {
                        gnssMonitor.callbackRegistered = true;
                        try {
                            LocationManager locationManager = (LocationManager) gnssMonitor.context.getSystemService("location");
                            if (locationManager != null) {
                                AppLog.info("GnssMonitorRepository", "startMonitor", "registerGnssStatusCallback");
                                // The callback is given a main-looper Handler, so GNSS status
                                // arrives on the main thread.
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
                        VisibilityUseCase visibilityUseCase = viewModel.visibilityUseCase;
                        // Runs only when visibility is not already my-device-only, so repeated
                        // reason-6 commands do nothing.
                        if (!visibilityUseCase.isMyDeviceOnly()) {
                            visibilityUseCase.setVisibility(VisibilityCategory.CONTINUITY, VisibilityMode.MY_DEVICE_ONLY);
                            viewModel.discoveryResponseUseCase.setResponseLevel(0);
                            CallbackObserver previousObserver = viewModel.switchObserver;
                            // Any earlier switch subscription is disposed, so only the latest one
                            // stays live in switchObserver.
                            if (previousObserver != null) {
                                Disposal.dispose(previousObserver);
                            }
                            EventSubject settingsEvents = (EventSubject) ((SettingsRepository) viewModel.settingsRepository).events;
                            SourceStream source = StreamSources.merge(settingsEvents, settingsEvents).observeOn(viewModel.schedulerProvider.getDiscoveryScheduler());
                            EventFunction eventFilter = new EventFunction(19);
                            MappedStream mappedStream = new MappedStream(source, eventFilter, 3);
                            Stream filteredStream = new FilteredStream(mappedStream, 2);
                            TimeoutSpec timeoutSpec = TimeoutSpec.DEFAULT;
                            // The filtered stream times out after TimeoutSpec.DEFAULT's duration,
                            // timed on Schedulers.computation.
                            TimedStream timedStream = filteredStream.timeout(timeoutSpec.duration, timeoutSpec.unit, Schedulers.computation);
                            ViewModelFunction switchAction = new ViewModelFunction(viewModel, 2);
                            Stream resultStream = new MappedStream(timedStream, switchAction, 0);
                            EventFunction onSuccess = new EventFunction(20);
                            EventFunction onError = new EventFunction(21);
                            CallbackObserver observer = new CallbackObserver(onSuccess, onError);
                            resultStream.subscribe(observer);
                            viewModel.switchObserver = observer;
                        }
                    }
                }
            }
        }
        ((AtomicBoolean) this.runState.running).set(true);
        // 1 is START_STICKY: after the process dies, the system may restart the service with a
        // null intent.
        return 1;
    }

    /**
     * 40 is TRIM_MEMORY_BACKGROUND, so this also covers the higher levels 60 and 80. Lower levels
     * are only logged.
     */
    @Override // android.app.Service
    public final void onTrimMemory(int level) {
        AppLog.info("DeviceConnectionService", "onTrimMemory", "level: " + level);
        if (level >= 40) {
            ConnectionViewModel viewModel = this.discoveryUseCase;
            if (viewModel != null) {
                DiscoveryResponseUseCaseImpl responseUseCase = viewModel.discoveryResponseUseCase;
                AppLog.info("DiscoveryResponseUseCaseImpl", "onTrimMemory", "in");
                ScanSource scanSource = responseUseCase.scanSource;
                int[] scanTypes = DiscoveryResponseUseCaseImpl.TRIM_SCAN_TYPES;
                ScanRepository scanRepository = (ScanRepository) scanSource;
                // Only the scan types in TRIM_SCAN_TYPES are stopped before the response use case
                // is released.
                scanRepository.stopScans(scanTypes);
                responseUseCase.release("onTrimMemory");
            }
        }
        // super runs after the local release, at every level.
        super.onTrimMemory(level);
    }

    /**
     * Returning true makes the system call onRebind, not onBind, when clients bind again later.
     */
    @Override // android.app.Service
    public final boolean onUnbind(Intent intent) {
        AppLog.info("DeviceConnectionService", "onUnbind", "");
        return true;
    }
}
