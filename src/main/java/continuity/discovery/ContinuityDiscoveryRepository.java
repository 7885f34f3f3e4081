/*
 * Runs continuity listening and device discovery on top of a discovery manager shared through the
 * service container. The constructor subscribes to the manager's pending-requests state, and
 * DiscoveryStateHandler restarts or stops whichever of listening and discovery is flagged active
 * as that state changes. startDiscovery sends found events into addDevice, which looks the device
 * up in the device repository, and lost events into removeDevice through a DiscoveryTask posted on
 * the discovery scheduler. Every discovery stream and lookup joins one SubscriptionGroup, so
 * stopDiscovery or a new startDiscovery cancels them together, and close stops both and gives back
 * the shared manager.
 */
package continuity.discovery;

import android.os.Message;

import app.concurrent.ExecutorUtil;
import app.concurrent.SdkLog;
import app.connection.ActionDispatcher;
import app.connection.TaskDispatcher;
import app.connection.TaskDispatcher2;
import app.connection.TaskRunner;
import app.device2.CloudMdeRepository;
import app.device3.ThreadPools;
import app.component.ComponentHolder;
import app.events.ContinuityDeviceEvent;
import app.continuity.discovery.BleCallbackDispatcher;
import app.listener.ConnectionListener;
import app.mde.device.DeviceId;
import app.mde.device.DeviceKind;
import app.mde.device.DeviceType;
import app.netutil.ServiceContainer;
import app.query.DeviceQuery;
import app.repository.DeviceRepository;
import app.task.Task;
import app.rx.core.Stream;
import app.rx.disposables.SubscriptionGroup;
import app.resource.ResourceReleaser;
import app.operators.FilteredSource;
import observers.ConsumerObserver;
import app.rx.observers.StreamObserver;
import schedulers.Threads;
import app.stream.DeferredSource;
import app.state.BooleanStateHolder;
import app.social.ContinuityDiscoveryManager;
import app.social.ContinuityCallback;
import app.text.StringUtils;
import app.util.AppLog;
import app.util.StringUtil;

import continuity.SessionRegistry;
import continuity.core.CommandManager;
import continuity.core.RegistryBase;
import continuity.core.SharedState;
import continuity.scanner.ContinuityScanner;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class ContinuityDiscoveryRepository implements ContinuityScanner {
    public final DeviceRepository settings;
    public final ContinuityDiscoveryManager repository;
    public final ServiceContainer services;
    /**
     * Set as soon as startListen subscribes, while advertisementStarted only turns true once the
     * listen stream emits, so the two flags can disagree in between.
     */
    public boolean listening;
    public boolean advertisementStarted;
    /**
     * Keyed by device id; removeDevice reports a loss only for ids present here, and the map is
     * cleared on every discovery start and stop.
     */
    public final ConcurrentHashMap devicesById = new ConcurrentHashMap<>(8);
    public ConsumerObserver subscription;
    public SubscriptionGroup discovery;
    /**
     * Receives found and lost notifications; it starts as an ActionDispatcher until startDiscovery
     * supplies the caller's consumer, and stopDiscovery leaves it in place.
     */
    public Consumer deviceListener;
    public boolean discovering;
    public final ThreadPools dispatcher;
    /**
     * Subscription to the manager's pending-requests state, kept only so close can release it.
     */
    public final StreamObserver settingSubscription;

    public ContinuityDiscoveryRepository(ComponentHolder componentHolder) {
        ContinuityDiscoveryManager continuityDiscoveryManager;
        this.deviceListener = new ActionDispatcher(3);
        ServiceContainer serviceContainer = (ServiceContainer) componentHolder;
        // The manager is created once under the container lock and shared by every repository
        // built from that container; the container counts the repositories that use it.
        synchronized (serviceContainer.lock) {
            if (serviceContainer.bundleFactory == null) {
                serviceContainer.bundleFactory = new ContinuityDiscoveryManager(serviceContainer.appContext, serviceContainer.storeA);
            }
            continuityDiscoveryManager = serviceContainer.bundleFactory;
            serviceContainer.bundleFactoryUsers++;
        }
        this.services = serviceContainer;
        this.repository = continuityDiscoveryManager;
        this.settings = serviceContainer.getResolver();
        this.dispatcher = serviceContainer.getPageStore();
        // The pending-requests holder becomes a stream delivered on the discovery scheduler, and
        // DiscoveryStateHandler kind 0 reacts to each value by restarting or stopping listen and
        // discovery.
        BooleanStateHolder pendingRequests = this.repository.pendingRequests;
        Stream settingStream = StringUtils.asStream(pendingRequests, pendingRequests).deliverOn(this.dispatcher.getDiscoveryScheduler());
        DiscoveryStateHandler settingHandler = new DiscoveryStateHandler(this, 0);
        ContinuityCallback errorConsumer = new ContinuityCallback(26);
        StreamObserver streamObserver = new StreamObserver(settingHandler, errorConsumer);
        settingStream.subscribe(streamObserver);
        this.settingSubscription = streamObserver;
    }

    /**
     * Runs when the discovery stream emits (handler kind 2): each device the manager already knows
     * nearby goes through addDevice with cause cached, the same path a freshly found device takes.
     */
    public static void reportCachedDevices(final ContinuityDiscoveryRepository continuityDiscoveryRepository) {
        AppLog.debug("ContinuityDiscoveryRepository", "startDiscovery", " started");
        continuityDiscoveryRepository.repository.getNearbyMyDevices().forEach(new Consumer() {
            @Override
            public final void accept(Object obj) {
                continuityDiscoveryRepository.addDevice((ContinuityDeviceEvent) obj, "cached");
            }
        });
    }

    @Override
    public final void stopListen() {
        // Does nothing unless listening or an advertisement is flagged, so a second call returns
        // at once.
        if (this.listening || this.advertisementStarted) {
            ConsumerObserver listenObserver = this.subscription;
            if (listenObserver != null) {
                ResourceReleaser.release(listenObserver);
                this.subscription = null;
            }
            this.listening = false;
            // The stop command goes out only when the advertisement flag was set, a discovery
            // listener exists and the shared state value is at most 31; otherwise only the flags
            // are cleared.
            if (this.advertisementStarted) {
                this.advertisementStarted = false;
                ContinuityDiscoveryManager continuityDiscoveryManager = this.repository;
                if (continuityDiscoveryManager.discoveryListener != null) {
                    AppLog.info("ContinuityServiceRepository", "stopAdvertisement", "in");
                    RegistryBase registryBase = continuityDiscoveryManager.discoveryListener;
                    SdkLog.info("ContinuityDiscoveryManagerImpl", "stopAdvertisement", "-");
                    CommandManager commandManager = (CommandManager) registryBase.lock;
                    int i = SharedState.state.state;
                    if (i <= 31) {
                        // Message.obtain takes a pooled message, and arg1 carries the current
                        // shared state value to the command manager.
                        Message messageObtain = Message.obtain();
                        messageObtain.arg1 = i;
                        messageObtain.what = 2006;
                        commandManager.sendInternalCommand(messageObtain);
                    }
                }
            }
        }
    }

    /**
     * Restarting replaces the listener, cancels the previous group's streams and pending lookups,
     * and forgets known devices before subscribing again.
     */
    @Override
    public final void startDiscovery(Consumer consumer) {
        this.deviceListener = consumer;
        SubscriptionGroup previous = this.discovery;
        if (previous != null && !previous.disposed) {
            this.discovery.disposeAll();
        }
        this.devicesById.clear();
        this.discovering = true;
        SubscriptionGroup group = this.discovery = new SubscriptionGroup(0);
        ContinuityDiscoveryManager continuityDiscoveryManager = this.repository;
        // Events of kind 1 count as found and go straight to addDevice; any other kind is treated
        // as lost and posted to the discovery scheduler, where DiscoveryTask kind 0 calls
        // removeDevice.
        Consumer eventConsumer = obj -> {
            ConnectionListener event = (ConnectionListener) obj;
            if (event.kind == 1) {
                addDevice((ContinuityDeviceEvent) event.payload, "found");
            } else {
                this.dispatcher.postDiscovery(new DiscoveryTask(this, (ContinuityDeviceEvent) event.payload, "lost", 0));
            }
        };
        Task connection = continuityDiscoveryManager.getConnection();
        FilteredSource filtered = new FilteredSource(connection, new BleCallbackDispatcher(27), 3);
        TaskDispatcher mapper = new TaskDispatcher(10, continuityDiscoveryManager, new DeviceEventConsumer(eventConsumer));
        // The chain runs on a background thread, and its observer's handler kind 2 reports cached
        // devices whenever the stream emits a value.
        Stream events = new FilteredSource(filtered, mapper, 1).runOn(Threads.background);
        ConsumerObserver discoveryObserver = new ConsumerObserver(1, new DiscoveryStateHandler(this, 2), new ContinuityCallback(26));
        events.subscribe(discoveryObserver);
        // Adding the observer to the group is what lets stopDiscovery or the next startDiscovery
        // dispose it.
        group.add(discoveryObserver);
    }

    public final void addDevice(ContinuityDeviceEvent continuityDeviceEvent, final String str) {
        // Events that are not local, the EMPTY event and devices of unknown kind skip the lookup
        // and take the same posted removal path as lost events, so one that was never recorded
        // produces no callback.
        if (!continuityDeviceEvent.isLocal || continuityDeviceEvent == ContinuityDeviceEvent.EMPTY || continuityDeviceEvent.kind == DeviceKind.UNKNOWN) {
            this.dispatcher.postDiscovery(new DiscoveryTask(this, continuityDeviceEvent, str, 0));
            return;
        }
        SubscriptionGroup group = this.discovery;
        // Without a live group discovery is not running, because stopDiscovery nulls the field, so
        // no lookup is started.
        if (group == null) {
            return;
        }
        String deviceId = continuityDeviceEvent.deviceId;
        // The id string is kept and also parsed with parseColonHex; the resulting DeviceId feeds a
        // repository query restricted to DeviceType.MY_DEVICE.
        DeviceId id = new DeviceId(deviceId, StringUtil.parseColonHex(deviceId), false);
        CloudMdeRepository cloudMdeRepository = (CloudMdeRepository) this.settings;
        DeviceQuery query = new DeviceQuery(cloudMdeRepository, DeviceType.MY_DEVICE, null, id, 4);
        // The query runs only on subscription, and its result is delivered on the discovery
        // scheduler to TaskDispatcher2 together with the original event and cause.
        Task deviceSource = new DeferredSource(3, query).deliverOn(this.dispatcher.getDiscoveryScheduler());
        TaskDispatcher2 resultHandler = new TaskDispatcher2(this, continuityDeviceEvent, str, 3);
        ConsumerObserver deviceObserver = new ConsumerObserver(1, resultHandler, new ContinuityCallback(26));
        deviceSource.subscribe(deviceObserver);
        // Joining the group means that stopping or restarting discovery cancels lookups still
        // pending.
        group.add(deviceObserver);
    }

    @Override
    public final void close() {
        // Stops both streams first, then releases the setting subscription, and closes the manager
        // last. The shared manager is closed only by its last repository, and the container then
        // drops it, so the next repository builds a new one.
        stopListen();
        stopDiscovery();
        StreamObserver streamObserver = this.settingSubscription;
        ResourceReleaser.release(streamObserver);
        boolean lastUser;
        synchronized (this.services.lock) {
            // Counting down under the same lock the constructor uses keeps a new repository from
            // picking up a manager about to be closed; e.g. two users go 2 to 1 and then 1 to 0,
            // and only the second close shuts the manager.
            lastUser = --this.services.bundleFactoryUsers == 0;
            if (lastUser) {
                this.services.bundleFactory = null;
            }
        }
        if (lastUser) {
            this.repository.close();
        }
    }

    /**
     * Runs only while discovering, so a second call does nothing.
     */
    @Override
    public final void stopDiscovery() {
        if (this.discovering) {
            SubscriptionGroup group = this.discovery;
            if (group != null) {
                group.disposeAll();
                this.discovery = null;
            }
            this.discovering = false;
            this.devicesById.clear();
            ContinuityDiscoveryManager continuityDiscoveryManager = this.repository;
            // The session registry's stop runs as TaskRunner 6 on the main executor, after the
            // local streams and devices are already cleared.
            if (continuityDiscoveryManager.discoveryListener != null) {
                AppLog.info("ContinuityServiceRepository", "stopDiscovery", "in");
                SessionRegistry sessionRegistry = continuityDiscoveryManager.discoveryListener;
                SdkLog.info("ContinuityDiscoveryManagerImpl", "stopDiscovery", "-");
                TaskRunner taskRunner = new TaskRunner(6, sessionRegistry);
                ExecutorUtil.executeSafely(ExecutorUtil.mainExecutor, taskRunner);
            }
        }
    }

    /**
     * Only an id still in the map triggers a lost callback, so duplicate or unknown losses are
     * dropped; the cause text only goes to the log.
     */
    public final void removeDevice(ContinuityDeviceEvent continuityDeviceEvent, String str) {
        if (this.devicesById.remove(continuityDeviceEvent.deviceId) != null) {
            AppLog.debug("ContinuityDiscoveryRepository", "removeDevice", "cause[" + str + "] " + continuityDeviceEvent);
            this.deviceListener.accept(ConnectionListener.lost(continuityDeviceEvent));
        }
    }

    /**
     * Returns early only when both flags are set; with listening set but no advertisement
     * confirmed yet, the previous subscription is released and a new one started.
     */
    @Override
    public final void startListen() {
        if (this.listening && this.advertisementStarted) {
            return;
        }
        ConsumerObserver previous = this.subscription;
        if (previous != null) {
            ResourceReleaser.release(previous);
        }
        this.listening = true;
        Task connection = this.repository.getConnection();
        FilteredSource filtered = new FilteredSource(connection, new BleCallbackDispatcher(28), 3);
        // Both filtering steps run on a background thread and results are delivered on the
        // discovery scheduler, where handler kind 1 sets advertisementStarted.
        Stream events = new FilteredSource(filtered, new BleCallbackDispatcher(29), 1).runOn(Threads.background).deliverOn(this.dispatcher.getDiscoveryScheduler());
        ConsumerObserver listenObserver = new ConsumerObserver(1, new DiscoveryStateHandler(this, 1), new ContinuityCallback(26));
        events.subscribe(listenObserver);
        this.subscription = listenObserver;
    }
}
