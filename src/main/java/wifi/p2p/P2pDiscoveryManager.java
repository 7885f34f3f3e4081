/*
 * Tracks and drives Wi-Fi P2P peer discovery for find and listen requests, keeping the wanted
 * requests in requestFlags and the running radio operations in runState. The constructor reads the
 * current discovery state once and subscribes to two settings streams. Through them, a debounced
 * stop of discovery restarts whatever is still requested, and an access-point state change drops
 * listening. startFind and startListen set request bits and start platform operations; stopRequest
 * clears one bit and calls stopRunning only when no bit is left, which stops the radio and resets
 * every field.
 */
package wifi.p2p;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import app.social.ContinuityCallback;
import checks.ActivityCheck;
import app.util.AppLog;
import app.config.AppConfig;
import app.connection.ActionDispatcher;
import app.connection.TaskDispatcher;
import app.connection.CallbackTask;
import app.mde.device.PeerInfo;
import app.component.ComponentHolder;
import app.continuity.discovery.BleCallbackDispatcher;
import disposables.CompositeDisposable;
import app.aware.AwareEnvironment;
import observers.Cancellable;
import observers.ConsumerObserver;
import operators.CreateTask;
import source.MappedSource;
import app.reactive.Observable;
import app.task.Task;
import app.device3.ThreadPools;
import app.netutil.ServiceContainer;
import app.state.BooleanStateHolder;
import app.chain.ChainedTask;
import app.text.StringUtils;
import app.wifi.aware.WifiStateMonitor;
import app.wifi.aware.WifiStateManagerImpl;
import app.device4.WifiP2pApi;

public final class P2pDiscoveryManager {
    public final P2pInterface wrapper;
    /**
     * Last discovery state reported by the initial query or the debounced stream; stopRunning
     * resets it to false.
     */
    public boolean discoveryState;

    /**
     * Request bits: 1 means listening is wanted, 2 means finding is wanted, and 0 means nothing is
     * pending.
     */
    public int requestFlags;

    /**
     * Peer being searched for; DiscoveryCallbacks restarts peer discovery only while it is
     * non-null and in state 1.
     */
    public PeerInfo findRequest;

    public PeerInfo listenRequest;

    /**
     * Run bits read by stopRunning: bit 2 leads to stopPeerDiscovery, and otherwise bit 1 leads to
     * stopping listening.
     */
    public int runState;

    public final CompositeDisposable subscriptions = new CompositeDisposable(0);

    public P2pDiscoveryManager(ComponentHolder componentHolder, P2pInterface p2pInterface) {
        super();

        ServiceContainer dependencyGraph = (ServiceContainer) componentHolder;
        AwareEnvironment stateHolder = dependencyGraph.getAwareEnvironment();
        ThreadPools scheduler = dependencyGraph.getPageStore();

        this.wrapper = p2pInterface;

        // With no platform manager the initial state query is a failed task, so the error callback
        // runs instead of a call on null.
        Task discoveryStateTask;
        if (p2pInterface.manager == null) {
            discoveryStateTask = StringUtils.failed("p2p manager is null");
        } else {
            discoveryStateTask = new CreateTask(1, new P2pRequestHandler(p2pInterface, 1));
        }
        ConsumerObserver stateObserver = new ConsumerObserver(1, new DiscoveryCallbacks(this, 0), new ContinuityCallback(26));
        discoveryStateTask.subscribe(stateObserver);
        this.subscriptions.add(stateObserver);

        WifiStateManagerImpl wifiStateManagerImpl = (WifiStateManagerImpl) stateHolder;
        BooleanStateHolder settingsRepository = wifiStateManagerImpl.settings.p2pConnectionListeners;

        // The debounce by DISCOVERY_STATE_DELAY means rapid on/off changes reach
        // DiscoveryCallbacks kind 1 only as their last value.
        Observable discoveryStates = StringUtils.observe(settingsRepository, settingsRepository)
                .debounce(AppConfig.DISCOVERY_STATE_DELAY.duration, AppConfig.DISCOVERY_STATE_DELAY.unit, scheduler.getDefaultScheduler());
        Cancellable discoveryObserver = new Cancellable(new DiscoveryCallbacks(this, 1), new ContinuityCallback(26));
        discoveryStates.subscribe(discoveryObserver);
        this.subscriptions.add(discoveryObserver);

        BooleanStateHolder stateManager = wifiStateManagerImpl.settings.apStateListeners;

        // The AP state stream passes through two mapping stages before DiscoveryCallbacks kind 3
        // drops the listen request.
        Observable sessionStates = new MappedSource(
                new MappedSource(StringUtils.observe(stateManager, stateManager), new BleCallbackDispatcher(19), 3),
                new DiscoveryCallbacks(this, 2), 3);
        Cancellable stopObserver = new Cancellable(new DiscoveryCallbacks(this, 3), new ContinuityCallback(26));
        sessionStates.subscribe(stopObserver);
        this.subscriptions.add(stopObserver);
    }

    public final ChainedTask startFind(PeerInfo peerInfo, int i) {
        this.findRequest = peerInfo;

        P2pInterface p2pInterface = this.wrapper;

        CreateTask discoverPeers;

        // The CallbackTask path is taken only for a positive i on API 33 or later; otherwise plain
        // discoverPeers is issued behind the same null-manager guard.
        if (i > 0 && Build.VERSION.SDK_INT >= 33) {
            discoverPeers = new CreateTask(1, new CallbackTask(i, p2pInterface));
        } else if (p2pInterface.manager == null) {
            discoverPeers = StringUtils.failed("p2p manager is null");
        } else {
            discoverPeers = new CreateTask(1, new P2pRequestHandler(p2pInterface, 2));
        }

        // Of the two chained callbacks, kind 4 sets request bit 2 and kind 5 sets run bit 2, so
        // stopRequest(2) and stopRunning both know that finding is active.
        return new ChainedTask(new ChainedTask(discoverPeers, new DiscoveryCallbacks(this, 4), 2), new DiscoveryCallbacks(this, 5), 3);
    }

    public final void startListen(PeerInfo peerInfo) {
        // The listen bit is set right away, before the asynchronous state query completes.
        this.requestFlags |= 1;

        this.listenRequest = peerInfo;

        P2pInterface p2pInterface = this.wrapper;

        Task discoveryStateTask;
        if (p2pInterface.manager == null) {
            discoveryStateTask = StringUtils.failed("p2p manager is null");
        } else {
            discoveryStateTask = new CreateTask(1, new P2pRequestHandler(p2pInterface, 1));
        }

        // TaskDispatcher kind 5 receives the query result together with this manager and the peer.
        ConsumerObserver observer = new ConsumerObserver(1, new TaskDispatcher(5, this, peerInfo), new ContinuityCallback(26));
        discoveryStateTask.subscribe(observer);
        this.subscriptions.add(observer);
    }

    public final void stopRequest(int i) {
        AppLog.info("P2pDiscoveryManager", "stopDiscovery",
                (i == 1 ? "stopListen" : "stopFind") + "in (req state=" + this.requestFlags + ", run state=" + this.runState + ")");

        // Example: requestFlags 3 and i 1 gives 3 & ~1 = 2, so finding is still wanted and the
        // method logs and returns; a later stopRequest(2) brings it to 0 and stops what is
        // running.
        this.requestFlags &= ~i;

        int i3 = this.requestFlags;

        if (i3 != 0) {
            StringUtils.logCount(new StringBuilder("skip - still need discovery for "), i3, "P2pDiscoveryManager", "stopFind");
            return;
        }

        stopRunning(this.runState);
    }

    public final void stopRunning(int i) {
        // With no run bit set nothing is stopped, and the field resets below are skipped as well.
        if (i == 0) {
            return;
        }

        P2pInterface p2pInterface = this.wrapper;

        // Bit 2 takes precedence over bit 1: with runState 3 only peer discovery is stopped, not
        // listening.
        if ((i & 2) != 0) {
            WifiStateMonitor settings = ((WifiStateManagerImpl) p2pInterface.hotspot).settings;
            // Peer discovery is left running while either the p2pEnabled or the awareEnabled
            // setting is on.
            if (!settings.p2pEnabled && !settings.awareEnabled) {
                try {
                    WifiP2pManager manager = p2pInterface.manager;
                    if (manager != null) {
                        manager.stopPeerDiscovery(p2pInterface.channel, P2pInterface.createActionListener("stopPeerDiscovery", null));
                    }
                } catch (Exception e) {
                    AppLog.errorWithCause("P2pInterfaceWrapper", "stopPeerDiscovery", e);
                }
            } else {
                AppLog.info("P2pInterfaceWrapper", "stopPeerDiscovery", "ignore : activity running");
            }
        } else if ((i & 1) != 0) {
            WifiP2pApi wifiApi = p2pInterface.wifiApi;
            Context context = p2pInterface.context;
            // Below API 33 this check decides whether listening must be left running.
            ActivityCheck activityCheck = new ActivityCheck(2, p2pInterface.hotspot);
            WifiP2pManager manager = wifiApi.getP2pManager(context);
            WifiP2pManager.Channel channel = wifiApi.getP2pChannel(context);
            if (manager != null && channel != null) {
                try {
                    if (Build.VERSION.SDK_INT < 33) {
                        if ((Boolean) activityCheck.get()) {
                            AppLog.info("WifiApi", "stopListen", "ignore : activity running");
                        } else {
                            // Below API 33 listening is stopped through a non-public method looked up by reflection
                            Class[] parameterTypes = {WifiP2pManager.Channel.class, boolean.class,
                                    WifiP2pManager.ActionListener.class};
                            WifiP2pManager.class.getMethod("semStopPeerDiscovery", parameterTypes)
                                    .invoke(manager, channel, Boolean.FALSE,
                                            WifiP2pApi.createActionListener("semStopPeerDiscovery", new ActionDispatcher(17)));
                        }
                    } else {
                        manager.stopListening(channel, WifiP2pApi.createActionListener("stopListening", new ActionDispatcher(17)));
                    }
                } catch (Exception e) {
                    // A failed reflective lookup or invocation lands here and is only logged, so
                    // the field resets below still happen.
                    AppLog.errorWithCause("WifiApi", "stopListen", e);
                }
            }
        }

        // Below API 33 the NFC-connect switch is turned off again unless this device is group
        // owner.
        if (Build.VERSION.SDK_INT < 33 && !p2pInterface.p2pInfo.isGroupOwner()) {
            p2pInterface.setNfcConnect(false);
        }

        // Clearing every request and run bit leaves a clean state for the next find or listen.
        this.listenRequest = null;
        this.findRequest = null;
        this.discoveryState = false;
        this.requestFlags = 0;
        this.runState = 0;
    }
}
