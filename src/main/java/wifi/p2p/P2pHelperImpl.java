/*
 * Coordinates Wi-Fi P2P connections for peers: connecting to or waiting for a peer, creating and
 * removing the local group, and disconnecting when sessions end. Each peer operation first checks
 * and records the peer in pendingRequest or pendingResponse by message kind. A repeated call for
 * the same peer therefore fails with "in progress" until disconnectPeer clears the slot.
 * hasCreatedGroup is set and cleared by PeerWaitCallback steps chained onto group tasks, and it
 * decides whether the last disconnect also removes the group. A second constructor fills the same
 * fields with other collaborators for a discovery view model role, which sendDiscoveryMessage and
 * stopDiscovery rely on.
 */
package wifi.p2p;

import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Message;

import java.util.Collections;

import broadcast.BroadcastManagerImpl;
import app.social.ContinuityCallback;
import app.util.AppLog;
import app.util.StringUtil;
import app.config.AppConfig;
import app.connection.DiscoveryRequestUseCaseImpl;
import app.connection.TaskDispatcher2;
import app.connection.TaskDispatcher;
import controller.DiscoveryController;
import decision.Decider;
import app.mde.device.AuthResponseData;
import app.mde.device.ConnectionType;
import app.mde.device.MessageKind;
import app.mde.device.P2pInfo;
import app.mde.device.PeerInfo;
import app.mde.device.StatusInfo;
import app.device2.LocalDeviceRepository;
import app.component.ComponentHolder;
import app.connection2.DiscoveryMessenger;
import app.connection2.DiscoveryViewModelTask;
import app.continuity.discovery.BleCallbackDispatcher;
import disposables.CompositeDisposable;
import app.observable.ObservableDispatch;
import observers.ConsumerObserver;
import operators.CreateTask;
import sources.DelayedTask;
import sources.EventSource;
import operators.SourceTask;
import app.task.Task;
import schedulers.Threads;
import app.device3.ThreadPools;
import app.netutil.ServiceContainer;
import app.chain.Chain;
import app.chain.ChainedTask;
import app.text.StringUtils;
import app.state.ConnectionState;

public final class P2pHelperImpl implements Decider {

    public final Object discoveryManager;
    public CompositeDisposable subscriptions;
    /**
     * Set by PeerWaitCallback kind 0 at the end of createGroup and cleared when the group is
     * removed; it also skips the session increase in connectPeer, and stopDiscovery uses it as its
     * guard.
     */
    public boolean hasCreatedGroup;
    public final Object peerHelper;
    public final Object stateHolder;
    public final Object messenger;
    public final Object wrapper;
    public final ThreadPools scheduler;
    /**
     * Group info that disconnectPeer hands to TaskDispatcher2 and clears as it takes it; the
     * second constructor starts it as an empty list.
     */
    public Object lastGroup;
    /**
     * Peer of the REQUEST-kind operation in progress, while pendingResponse holds the one for any
     * other kind; the second constructor stores other collaborators in both.
     */
    public Object pendingRequest;
    public Object pendingResponse;
    /** The discovery view model's work runs here, off the broadcast thread. */
    public final android.os.Handler workQueue = new android.os.Handler(android.os.Looper.getMainLooper());

    public P2pHelperImpl(ComponentHolder componentHolder, P2pInterface p2pInterface, P2pDiscoveryManager p2pDiscoveryManager) {
        super();

        this.subscriptions = new CompositeDisposable(0);

        ServiceContainer dependencyGraph = (ServiceContainer) componentHolder;
        this.scheduler = dependencyGraph.getPageStore();
        this.stateHolder = dependencyGraph.getAwareEnvironment();

        this.messenger = dependencyGraph.getConfigStore();

        this.wrapper = p2pInterface;
        this.discoveryManager = p2pDiscoveryManager;
        // peerHelper is built from the same state holder, scheduler, interface and discovery
        // manager as this helper.
        this.peerHelper = new BroadcastManagerImpl(this.stateHolder, this.scheduler, p2pInterface, p2pDiscoveryManager, 5);
    }

    public final void setPending(MessageKind messageKind, PeerInfo peerInfo) {
        // Any kind other than REQUEST is stored as a response; passing null clears the matching
        // slot, as disconnectPeer does.
        if (messageKind == MessageKind.REQUEST) {
            pendingRequest = peerInfo;
        } else {
            pendingResponse = peerInfo;
        }
    }

    public final Task connectPeer(PeerInfo peerInfo) {
        P2pInterface p2pInterface = (P2pInterface) wrapper;
        String target = peerInfo.status.getAddress();
        if (target == null) {
            return Task.error(new IllegalArgumentException("peer address is not set"));
        }
        MessageKind waitingPeerKind = peerInfo.kind;
        PeerInfo activePeer = (waitingPeerKind == MessageKind.REQUEST) ? (PeerInfo) pendingRequest : (PeerInfo) pendingResponse;
        // A peer equal to the pending one for its kind is rejected, so two overlapping connects to
        // the same peer cannot both start.
        if (peerInfo.equals(activePeer)) {
            return StringUtils.failed("in progress");
        }
        setPending(waitingPeerKind, peerInfo);
        // The peer is recorded before the connection check, so even the already-connected path
        // leaves it pending until disconnectPeer clears it.
        if (p2pInterface.isConnectedWith(target)) {
            AppLog.info("P2pHelperImpl", "waitingGroupClient", "already connected (hasCreatedGroup=" + this.hasCreatedGroup + ")");
            // The session count rises here only when this helper did not create the group, whereas
            // waitForPeer raises it unconditionally.
            if (!this.hasCreatedGroup) {
                p2pInterface.increaseSessionCount();
            }
            WifiP2pGroup group = p2pInterface.p2pInfo.group;
            // The returned status carries the group's interface name, or null when no group info
            // is known, and starts no new connection.
            String networkId = group == null ? null : group.getInterface();
            return Task.just(new StatusInfo(ConnectionType.P2P, target, null, null, networkId, 0));
        }
        return p2pInterface.connectWith(target);
    }

    public final Task waitForPeer(PeerInfo peer) {
        P2pInterface p2p = (P2pInterface) this.wrapper;
        String address = peer.status.getAddress();
        if (address == null) {
            return Task.error(new IllegalArgumentException("peer address is not set"));
        }
        MessageKind kind = peer.kind;
        PeerInfo pending = (kind == MessageKind.REQUEST) ? (PeerInfo) this.pendingRequest : (PeerInfo) this.pendingResponse;
        if (peer.equals(pending)) {
            return StringUtils.failed("in progress");
        }
        setPending(kind, peer);
        if (p2p.isConnectedWith(address)) {
            AppLog.info("P2pHelperImpl", "waitingPeer", "already connected");
            p2p.increaseSessionCount();
            WifiP2pGroup group = p2p.p2pInfo.group;
            String intf = group == null ? null : group.getInterface();
            return Task.just(new StatusInfo(ConnectionType.P2P, address, null, null, intf, 0));
        }
        AppLog.info("P2pHelperImpl", "waitingPeer ", peer.toString());
        ((P2pDiscoveryManager) this.discoveryManager).startListen(peer);
        DelayedTask connected = p2p.connectWith(address);
        PeerWaitCallback cb = new PeerWaitCallback(this, 4);
        return new DelayedTask(3, connected, cb);
    }

    public final Task awaitConnection(PeerInfo peerInfo) {
        MessageKind kind = peerInfo.kind;
        PeerInfo current = (kind == MessageKind.REQUEST) ? (PeerInfo) pendingRequest : (PeerInfo) pendingResponse;
        if (peerInfo.equals(current)) {
            return StringUtils.failed("in progress");
        }
        setPending(kind, peerInfo);
        P2pInterface p2p = (P2pInterface) wrapper;
        Task awaitTask = p2p.discover();
        TaskDispatcher dispatcher = new TaskDispatcher(6, this, peerInfo);
        // The discover result is continued by TaskDispatcher kind 6 with this helper and the peer.
        return new Chain(awaitTask, dispatcher, 0);
    }

    public final Task createGroup(AuthResponseData authResponseData) {
        String target = authResponseData.getAddress();
        P2pInterface p2pInterface = (P2pInterface) this.wrapper;
        // An existing connection short-circuits to TRUE; hasCreatedGroup stays unchanged because
        // the final marking step is not chained.
        if (p2pInterface.isConnectedWith(target)) {
            AppLog.info("P2pHelperImpl", "createGroup", "already connected. skip to create GO");
            
            return Task.just(Boolean.TRUE);
        }

        Task task;

        // An owned group with no clients is removed before creating anew; in every other case
        // creation starts immediately.
        if (!p2pInterface.p2pInfo.hasClients() && p2pInterface.p2pInfo.isGroupOwner()) {
            task = p2pInterface.removeGroup();

            PeerWaitCallback peerWaitCallback = new PeerWaitCallback(this, 5);

            // PeerWaitCallback kind 5 logs the removal and clears hasCreatedGroup.
            task = new ChainedTask(task, peerWaitCallback, 2);

            // A failed removal is turned into TRUE so group creation still goes ahead.
            task = task.onErrorReturn(Boolean.TRUE);

            // Creation then waits P2P_RETRY_OPERATION_DELAY on the default scheduler.
            task = task.delay(AppConfig.P2P_RETRY_OPERATION_DELAY.duration, AppConfig.P2P_RETRY_OPERATION_DELAY.unit, this.scheduler.getDefaultScheduler());

            // GroupCreateStep kind 1 ignores the removal result and calls createGroupImpl without
            // fallback.
            task = new Chain(task, new GroupCreateStep(this, authResponseData, 1), 0);
        } else {
            task = createGroupImpl(authResponseData, false);
        }

        // Kind 2 runs accept to admit the peer, kind 0 maps a failure to either error 202 or one
        // retry without frequency, and PeerWaitCallback kind 0 then sets hasCreatedGroup.
        Task chainedTask2 = new Chain(new ChainedTask(task, new GroupCreateStep(this, authResponseData, 2), 2), new GroupCreateStep(this, authResponseData, 0), 2);

        return new ChainedTask(chainedTask2, new PeerWaitCallback(this, 0), 3);
    }

    @Override
    public final void close() {
        // After disposing its own subscriptions, close stops the discovery manager with its
        // current run bits. Because stopRunning returns early when runState is 0, the manager's
        // fields are reset explicitly afterwards.
        this.subscriptions.dispose();
        ((P2pDiscoveryManager) discoveryManager).subscriptions.clear();
        ((P2pDiscoveryManager) discoveryManager).stopRunning(((P2pDiscoveryManager) discoveryManager).runState);
        ((P2pDiscoveryManager) discoveryManager).listenRequest = null;
        ((P2pDiscoveryManager) discoveryManager).findRequest = null;
        ((P2pDiscoveryManager) discoveryManager).discoveryState = false;
        ((P2pDiscoveryManager) discoveryManager).requestFlags = 0;
        ((P2pDiscoveryManager) discoveryManager).runState = 0;
    }

    public final void sendDiscoveryMessage(int i) {
        AppLog.info("DiscoveryViewModel", "sendDiscoveryMessage", "discoveryMessageId=" + i);

        DiscoveryMessenger discoveryInitiator = (DiscoveryMessenger) this.messenger;

        // The argument is always 0; only the message id varies.
        int i2 = 0;

        AppLog.debug("DiscoveryMessenger", "sendMessage", "what=" + i + ", arg=" + i2);

        Message message = Message.obtain();

        message.what = i;

        message.arg1 = i2;

        discoveryInitiator.dispatch(message);
    }

    public final void stopDiscovery() {
        // hasCreatedGroup acts as the discovering flag here, so a second call logs an error and
        // does nothing.
        if (!this.hasCreatedGroup) {
            AppLog.error("DiscoveryViewModel", "stopDiscovery", "not discovering.");
            return;
        }
        this.hasCreatedGroup = false;
        AppLog.markCompleted("Discovery");
        // In this role pendingRequest holds the connection state, whose discovering, listening and
        // advertising flags are all cleared.
        ConnectionState networkState = (ConnectionState) this.pendingRequest;
        networkState.discovering = false;
        networkState.listening = false;
        networkState.advertising = false;
        ThreadPools uiStateScheduler = this.scheduler;
        AppLog.debug("SchedulerRepository", "stopTimer", "timerId 10");
        // Removing message 10 from the main handler cancels the pending timer with that id.
        uiStateScheduler.mainHandler.removeMessages(10);
        // subscriptions may be null here: the second constructor does not set it, and this method
        // nulls it after disposing.
        if (this.subscriptions != null) {
            this.subscriptions.dispose();
            this.subscriptions = null;
        }

        // The follow-up work is posted through the scheduler as DiscoveryViewModelTask kind 1.
        uiStateScheduler.postDiscovery(new DiscoveryViewModelTask(this, 1));
    }

    public final Task createGroupImpl(AuthResponseData authResponseData, boolean z) {
        P2pInterface p2pInterface = (P2pInterface) this.wrapper;
        AppLog.info("P2pHelperImpl", "createGroup", authResponseData + (z ? ", fallback" : ""));
        // The hex form of the messenger's last responses is passed to CreateGroupTask along with
        // the passphrase.
        String hex = StringUtil.toHex((byte[]) ((LocalDeviceRepository) this.messenger).lastResponses);
        // The fallback passes 0 for both frequency and band; the normal path below passes the
        // response's frequency and band unchanged.
        if (z) {
            byte[] passPhrase = authResponseData.getPassphrase();
            if (p2pInterface.manager == null) {
                return StringUtils.failed("p2p manager is null");
            }
            return new CreateTask(1, new CreateGroupTask(p2pInterface, 0, 0, passPhrase, hex));
        }
        int frequency2 = authResponseData.frequency;
        int band2 = authResponseData.band;
        byte[] passPhrase = authResponseData.getPassphrase();
        if (p2pInterface.manager == null) {
            return StringUtils.failed("p2p manager is null");
        }
        return new CreateTask(1, new CreateGroupTask(p2pInterface, frequency2, band2, passPhrase, hex));
    }

    public final DelayedTask disconnectGroup() {
        P2pInterface p2pInterface = (P2pInterface) this.wrapper;
        Task p2pTask = p2pInterface.removeGroup();
        // PeerWaitCallback kind 1 clears hasCreatedGroup on the removal result.
        ChainedTask grTask = new ChainedTask(p2pTask, new PeerWaitCallback(this, 1), 2);
        PeerWaitCallback cb = new PeerWaitCallback(this, 2);
        // Further wrapping with PeerWaitCallback kind 2 and BleCallbackDispatcher 21 turns the
        // removal into the DelayedTask that disconnectPeer returns.
        ObservableDispatch obs = new ObservableDispatch(2, grTask, cb);
        EventSource src = new EventSource(obs, 2);
        BleCallbackDispatcher tri = new BleCallbackDispatcher(21);
        return new SourceTask(src, tri, 1).toTask();
    }

    public final Task disconnectPeer(PeerInfo peerInfo) {
        P2pInterface p2pInterface = (P2pInterface) this.wrapper;
        MessageKind kind = peerInfo.kind;
        PeerInfo pending = (kind == MessageKind.REQUEST) ? (PeerInfo) this.pendingRequest : (PeerInfo) this.pendingResponse;
        AuthResponseData authResponseData = peerInfo.status;
        // A wildcard status skips the match, so any peer of that kind can be disconnected;
        // otherwise the peer must equal the pending one, or the call fails.
        if (!authResponseData.isWildcard() && !peerInfo.equals(pending)) {
            return StringUtils.failed("target is not matched");
        }
        setPending(kind, null);
        // lastGroup is taken and cleared before the state switch, so only one disconnect receives
        // it.
        P2pInfo session = (P2pInfo) this.lastGroup;
        this.lastGroup = null;
        int i = peerInfo.state;
        // State 2 does no session accounting: the discover result and the saved group go to
        // TaskDispatcher2 kind 4.
        if (i == 2) {
            Task awaitTask = p2pInterface.discover();
            TaskDispatcher2 dispatcher = new TaskDispatcher2(this, authResponseData, session, 4);
            return new Chain(awaitTask, dispatcher, 0);
        }
        if (i == 3 || i == 4) {
            int sessionCount = getSessionCount();
            // With no sessions left, TRUE is returned at once, and any group removal runs in the
            // background under DISCONNECT_TIMEOUT without being awaited.
            if (sessionCount == 0) {
                // Only a group this helper created is removed, and PeerWaitCallback kind 3 clears
                // hasCreatedGroup on the result.
                if (this.hasCreatedGroup) {
                    AppLog.info("P2pHelperImpl", "disconnectGroup", "in");
                    CompositeDisposable disposables = this.subscriptions;
                    Task removeTask = p2pInterface.removeGroup();
                    PeerWaitCallback cb = new PeerWaitCallback(this, 3);
                    Task chained = new ChainedTask(removeTask, cb, 2);
                    Task lStep = chained.timeout(AppConfig.DISCONNECT_TIMEOUT.duration, AppConfig.DISCONNECT_TIMEOUT.unit, Threads.background);
                    ContinuityCallback consumer1 = new ContinuityCallback(28);
                    ContinuityCallback errConsumer = new ContinuityCallback(26);
                    ConsumerObserver subscriber = new ConsumerObserver(1, consumer1, errConsumer);
                    lStep.subscribe(subscriber);
                    disposables.add(subscriber);
                }
                return Task.just(Boolean.TRUE);
            }
            int activeSessions = p2pInterface.sessionCount;
            // The count is decremented inline but never below 0, and the value read before the
            // decrement decides the outcome.
            if (activeSessions > 0) {
                p2pInterface.sessionCount = activeSessions - 1;
                StringUtils.logCount(new StringBuilder("p2p sessionCnt : "), p2pInterface.sessionCount, "P2pInterfaceWrapper", "decreaseSessionCnt");
            }
            // Example: a count of 2 becomes 1 and returns TRUE with the group kept; the next
            // disconnect reads 1, sets 0 and removes the group through disconnectGroup.
            if (sessionCount > 1) {
                AppLog.info("P2pHelperImpl", "disconnectPeer", "session is still active");
                return Task.just(Boolean.TRUE);
            }
            AppLog.info("P2pHelperImpl", "disconnectPeer", "disconnectGroupImpl");
            return disconnectGroup();
        }
        // States other than 2, 3 and 4 fail with IllegalStateException.
        AppLog.info("P2pHelperImpl", "disconnectPeer", "not handled state " + peerInfo.state);
        return Task.error(new IllegalStateException("invalid state"));
    }

    /**
     * Reads the interface's session count and logs it without changing it.
     */
    public final int getSessionCount() {
        P2pInterface p2pInterface = (P2pInterface) this.wrapper;
        StringUtils.logCount(new StringBuilder("p2p sessionCnt : "), p2pInterface.sessionCount, "P2pInterfaceWrapper", "getSessionCnt");
        return p2pInterface.sessionCount;
    }

    /**
     * Builds the helper for the discovery view model role: the controller, use case and messenger
     * fill wrapper, peerHelper and messenger, and the container supplies the rest, while
     * subscriptions is left null.
     */
    public P2pHelperImpl(ComponentHolder componentHolder, DiscoveryController discoveryController, DiscoveryRequestUseCaseImpl discoveryRequestUseCase, DiscoveryMessenger discoveryMessenger) {
        this.lastGroup = Collections.EMPTY_LIST;
        AppLog.info("DiscoveryViewModel", "constructor", "hashCode=" + hashCode());
        this.wrapper = discoveryController;
        this.peerHelper = discoveryRequestUseCase;
        this.messenger = discoveryMessenger;
        ServiceContainer dependencyGraph = (ServiceContainer) componentHolder;
        this.stateHolder = dependencyGraph.getStoreA();
        this.discoveryManager = dependencyGraph.getDiscoveryRepository();
        this.pendingRequest = dependencyGraph.getClock();
        this.pendingResponse = dependencyGraph.getIdleHandler();
        this.scheduler = dependencyGraph.getPageStore();
    }
}
