/*
 * Keeps connection requests keyed by peer device name and tears them down when they are cancelled,
 * rejected or lost. The constructor subscribes handlers to six event streams and puts each
 * subscription into one DisposableSet, so reset can drop them together with the callbacks and the
 * request map. closeRequest builds a Task that undoes what a request has reached, depending on its
 * stage and connection type. cancelConnect, onReceiveAnswer and onRequestLost each call it,
 * subscribe an observer to that Task and add the observer to the same set. Two optional
 * ConnectionHolder callbacks receive the failure, accept and decline notices.
 */
package app.connection;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.base.BaseContract;
import app.aware.AwareEnvironment;
import app.aware.ClientHandle;
import broadcast.BroadcastManagerImpl;
import app.component.ComponentHolder;
import app.connection2.ConnectionHolder;
import app.core.AttachAction;
import decision.Decider;
import app.device3.ThreadPools;
import app.device4.PrivacyMask;
import app.state.Consumer2;
import app.store.DeviceStore;
import app.error.ErrorCode;
import app.mde.device.Command;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionStage;
import app.mde.device.ConnectionType;
import app.mde.device.Decision;
import app.mde.device.Envelope;
import app.mde.device.MessageKind;
import app.mde.device.PeerInfo;
import app.config.AppConfig;
import app.connectivity.Connectivity;
import app.command.ActionCommandCommunicator;
import app.task.Task;
import app.registry.TimerProvider;
import app.netutil.ServiceContainer;
import app.session.AppSessionManager;
import app.sharing.AwareTaskDispatcher;
import chain.TimeoutTask;
import app.single.TypeCastObservable;
import app.social.ContinuityCallback;
import app.state.BooleanStateHolder;
import sources.DelayedTask;
import sources.EventSource;
import app.operators.FilteredSource;
import source.MappedSource;
import app.stream.TimedSource;
import observers.Cancellable;
import observers.ConsumerObserver;
import app.text.StringUtils;
import app.flags.DeviceFlags;
import app.util.AppLog;
import app.util.CallbackAdapter;
import app.wifi.DispatchTask;
import app.wifi.aware.AwareSessionBase;
import app.wifi.aware.WifiStateManagerImpl;
import auth.AuthRequestManager;
import auth.token.SharedKeyRepository;
import disposables.DisposableSet;
import wifi.p2p.P2pHelperImpl;

public final class ConnectionRequestManager {
    public final DisposableSet disposables;
    public final ConnectionManager deps;
    public final DeviceStore store;
    public final ThreadPools timer;
    public final Connectivity connectivity;
    public final Consumer2 eventBus;
    /**
     * Raw map from device name to ConnectionRequest; cancelConnect and onReceiveAnswer look
     * requests up here by that name, and reset empties it.
     */
    public final HashMap requests;
    public final AwareTaskDispatcher clock;
    public final SharedKeyRepository storage;
    public final TimerProvider sessionRepository;
    /**
     * Null until assigned elsewhere, and null again after reset; while it is null,
     * emitConnectionFail sends nothing and does not even log.
     */
    public ConnectionHolder callback;
    /**
     * Receives the accept and decline notices in onReceiveAnswer; when it is null those notices
     * are skipped, but the decision still goes to the result slot.
     */
    public ConnectionHolder secondaryCallback;

    /**
     * The arguments are cast to concrete types (ServiceContainer, ActionCommandCommunicator, and
     * the aware, session and state classes reached through them), so passing any other
     * implementation fails with ClassCastException during construction.
     */
    public ConnectionRequestManager(ComponentHolder componentContainer, BaseContract baseContract, Connectivity connectivityMonitor, ConnectionManager connectionManager, BroadcastManagerImpl broadcastManagerImpl, SharedKeyRepository storageBase) {
        this.disposables = new DisposableSet(0);
        this.requests = new HashMap(16);
        this.connectivity = connectivityMonitor;
        this.deps = connectionManager;
        this.storage = storageBase;
        ServiceContainer serviceContainerImpl = (ServiceContainer) componentContainer;
        ClientHandle clientHandle = ((BroadcastManagerImpl) serviceContainerImpl.getCache()).getClientHandle();
        this.sessionRepository = serviceContainerImpl.getTimerProvider();
        this.clock = serviceContainerImpl.getThreadPool();
        this.eventBus = serviceContainerImpl.getPrefs();
        this.timer = serviceContainerImpl.getPageStore();
        this.store = serviceContainerImpl.getPushRegistry();
        AwareEnvironment awareRepository = serviceContainerImpl.getAwareEnvironment();
        ActionCommandCommunicator networkController = (ActionCommandCommunicator) baseContract;
        // Each stream is mapped through a CallbackAdapter and handed to a ConnectionEventHandler2
        // bound to this manager, with the integer choosing the variant. The stream stays
        // subscribed until reset clears the set.
        MappedSource networkEvents = new MappedSource(networkController.createSendFlow(), new CallbackAdapter(14), 3);
        Cancellable networkObserver = new Cancellable(new ConnectionEventHandler2(this, 7), new ContinuityCallback(26));
        networkEvents.subscribe(networkObserver);
        this.disposables.add(networkObserver);
        AwareSessionBase awareSessionBase = (AwareSessionBase) clientHandle;
        // The aware session's event stream is subscribed here and again below with a different
        // mapper and handler, so every session event runs through both pipelines.
        MappedSource sessionEvents = new MappedSource(awareSessionBase.observeEvents(), new CallbackAdapter(9), 3);
        Cancellable sessionObserver = new Cancellable(new ConnectionEventHandler2(this, 0), new ContinuityCallback(26));
        sessionEvents.subscribe(sessionObserver);
        this.disposables.add(sessionObserver);
        BooleanStateHolder appState = (BooleanStateHolder) broadcastManagerImpl.events;
        // Passing the same holder twice to pairOf turns the app state holder into an EventSource
        // that can be subscribed like the other streams.
        EventSource appStateEvents = StringUtils.pairOf(appState, appState);
        Cancellable appStateObserver = new Cancellable(new ConnectionEventHandler2(this, 6), new ContinuityCallback(26));
        appStateEvents.subscribe(appStateObserver);
        this.disposables.add(appStateObserver);
        WifiStateManagerImpl wifiStateManagerImpl = (WifiStateManagerImpl) awareRepository;
        MappedSource p2pStates = new MappedSource(wifiStateManagerImpl.getP2pState(), new CallbackAdapter(12), 3);
        // P2P state changes reach handler variant 4 only after passing a filter whose predicate is
        // handler variant 3 on this manager.
        FilteredSource p2pEvents = new FilteredSource(p2pStates, new ConnectionEventHandler2(this, 3), 1);
        Cancellable p2pObserver = new Cancellable(new ConnectionEventHandler2(this, 4), new ContinuityCallback(26));
        p2pEvents.subscribe(p2pObserver);
        this.disposables.add(p2pObserver);
        MappedSource awareEvents = new MappedSource(awareSessionBase.observeEvents(), new CallbackAdapter(13), 3);
        Cancellable awareObserver = new Cancellable(new ConnectionEventHandler2(this, 5), new ContinuityCallback(26));
        awareEvents.subscribe(awareObserver);
        this.disposables.add(awareObserver);
        // The settings AP state holder is adapted in the same way as the app state above, then
        // mapped before it reaches handler variant 1.
        BooleanStateHolder settingsState = wifiStateManagerImpl.settings.apStateListeners;
        EventSource settingsStates = StringUtils.pairOf(settingsState, settingsState);
        MappedSource settingsEvents = new MappedSource(settingsStates, new CallbackAdapter(8), 3);
        Cancellable settingsObserver = new Cancellable(new ConnectionEventHandler2(this, 1), new ContinuityCallback(26));
        settingsEvents.subscribe(settingsObserver);
        this.disposables.add(settingsObserver);
    }

    /**
     * Applies CallbackDispatcher2 variant 1 to each device name currently in the request map; with
     * an empty map nothing runs.
     */
    public static void cancelEachRequest(ConnectionRequestManager connectionRequestManager) {
        connectionRequestManager.requests.keySet().forEach(new CallbackDispatcher2(connectionRequestManager, 1));
    }

    /**
     * Applies CallbackDispatcher2 variant 0 to each element of the given list, in list order.
     */
    public static void cancelRequests(ConnectionRequestManager connectionRequestManager, List list) {
        list.forEach(new CallbackDispatcher2(connectionRequestManager, 0));
    }

    /**
     * Unknown device names are only logged, with the id masked, and ignored. For a known name,
     * pending work is cancelled first and the request is then closed with a cause that carries the
     * code; for example, code 202 gives the cause "cancel (code:202)". L2capConnectTask receives
     * the code and the request once the close Task emits.
     */
    public final void cancelConnect(String str, int i4) {
        ConnectionRequest connectionRequest = (ConnectionRequest) this.requests.get(str);
        if (connectionRequest == null) {
            AppLog.error("ConnectionRequestUseCaseImpl", "cancelConnect", "NOT FOUND " + PrivacyMask.maskDeviceId(str));
            return;
        }
        connectionRequest.cancelPending();
        Task closeTask = closeRequest(connectionRequest, "cancel (code:" + i4 + ")");
        ConsumerObserver cancelObserver = new ConsumerObserver(1, new L2capConnectTask(i4, this, connectionRequest), new ContinuityCallback(26));
        closeTask.subscribe(cancelObserver);
        this.disposables.add(cancelObserver);
    }

    /**
     * Returns a Task that resolves to a Boolean after undoing whatever the request has reached.
     * Stage ordinal 4 resolves to TRUE at once with nothing undone, and ordinal 3 waits on the
     * request's session holder. Every other stage cancels authentication, queued commands and the
     * transport link, as traced below.
     */
    public final Task closeRequest(ConnectionRequest connectionRequest, String str) {
        int i4;
        AppLog.info("ConnectionRequestUseCaseImpl", "closeRequest", "cause=" + str + ", " + connectionRequest);
        int errorOrdinal = ErrorCode.fromCode(connectionRequest.errorCode).ordinal();
        // Error codes whose ErrorCode ordinal is 4 or 9 also drop the stored REQUEST token for the
        // device. This runs before any stage check, so it happens even on the early returns.
        if (errorOrdinal == 4 || errorOrdinal == 9) {
            ((SharedKeyRepository) this.storage).removeToken(connectionRequest.command.deviceName, MessageKind.REQUEST);
        }
        int ordinal = connectionRequest.stage.ordinal();
        if (ordinal != 3) {
            if (ordinal == 4) {
                return Task.just(Boolean.TRUE);
            }
            ConnectionManager connectionManager = this.deps;
            Decider p2pHelperImpl = connectionManager.connectionRegistry;
            BaseContract sender = connectionManager.sender;
            PeerInfo peerInfo = connectionRequest.channel;
            Command command = connectionRequest.command;
            // A request that never finished authentication still has a pending auth request under
            // its device name, and that request is cancelled here.
            if (!connectionRequest.authenticated) {
                AuthRequestManager authRequestManager = (AuthRequestManager) connectionManager.deviceStore;
                authRequestManager.getClass();
                authRequestManager.cancelRequest(command.deviceName);
            }
            MessageKind messageKind = MessageKind.REQUEST;
            int i10 = command.commandId;
            ActionCommandCommunicator networkController = (ActionCommandCommunicator) sender;
            // Queued REQUEST commands that carry this request's command id are removed, so they
            // are not sent after the close.
            networkController.removeCommandsById(messageKind, i10);
            // A cancel command goes to the peer only when the link is not yet CONNECTED and
            // lanTransfer is not 1.
            if (connectionRequest.stage != ConnectionStage.CONNECTED && peerInfo.lanTransfer != 1) {
                // The cancel command is skipped when the request was not prepared and its error
                // code lies in 400 to 505 inclusive. For example, error 404 with prepared false
                // only logs, while 404 with prepared true, or error 399, still sends.
                if (!connectionRequest.prepared && (i4 = connectionRequest.errorCode) >= 400 && i4 <= 505) {
                    AppLog.debug("ConnectionBatch", "needSendingCancelCommand", "skip : receiver does not start anything on errorCode" + i4);
                } else {
                    boolean z10;
                    // The last sendCommand flag is true only for paired peers; for any other peer
                    // it is false.
                    if (peerInfo.paired) {
                        z10 = true;
                    } else {
                        connectionManager.sdkConfig.getClass();
                        z10 = false;
                    }
                    networkController.getClass();
                    networkController.removeCommandsById(messageKind, i10);
                    // The cancel command carries a three-byte payload whose first byte is 1 and
                    // whose other bytes are zero. It is sent with command code 5 under the same
                    // command id and device name.
                    byte[] bArr = new byte[3];
                    bArr[0] = 1;
                    networkController.sendCommand(messageKind, i10, command.deviceName, 5, bArr, z10);
                }
            }
            ConnectionStage connectionStage = connectionRequest.stage;
            Task task;
            // Stages other than CONNECTING and CONNECTED have no link to tear down. For stage NONE
            // over P2P, the pending P2P entry for the peer's device type is cleared by setting it
            // to null.
            if (connectionStage != ConnectionStage.CONNECTING && connectionStage != ConnectionStage.CONNECTED) {
                if (connectionStage == ConnectionStage.NONE && peerInfo.connectionType == ConnectionType.P2P) {
                    P2pHelperImpl pendingHelper = (P2pHelperImpl) p2pHelperImpl;
                    pendingHelper.getClass();
                    pendingHelper.setPending(peerInfo.deviceType, null);
                }
                task = Task.just(Boolean.TRUE);
            } else {
                // Link teardown depends on the connection type ordinal. 1 disconnects the P2P peer
                // with the default timeout, then runs PeerConnectCallback and ConnectionTask
                // variant 4. 2 disconnects through the aware session factory with the same
                // timeout, then runs ConnectionTask variant 0. 3 removes the peer's netName from
                // the pending LAN list and resolves to whether it was there. Any other type
                // resolves to TRUE.
                int typeOrdinal = peerInfo.connectionType.ordinal();
                if (typeOrdinal == 1) {
                    TimeoutTask timeoutTask = ((P2pHelperImpl) p2pHelperImpl).disconnectPeer(peerInfo).timeout(AppConfig.DEFAULT_TIMEOUT.delay, AppConfig.DEFAULT_TIMEOUT.unit, connectionManager.scheduler());
                    TypeCastObservable disconnectTask = new TypeCastObservable(timeoutTask, new PeerConnectCallback(connectionManager, connectionRequest, peerInfo), 3);
                    task = new DelayedTask(3, disconnectTask, new ConnectionTask(connectionManager, connectionRequest, 4));
                } else if (typeOrdinal == 2) {
                    TimeoutTask timeoutTask = ((AwareSessionBase) connectionManager.sessionFactory).disconnectPeer(peerInfo).timeout(AppConfig.DEFAULT_TIMEOUT.delay, AppConfig.DEFAULT_TIMEOUT.unit, connectionManager.scheduler());
                    task = new DelayedTask(3, timeoutTask, new ConnectionTask(connectionManager, connectionRequest, 0));
                } else if (typeOrdinal == 3) {
                    task = Task.just(((ArrayList) connectionManager.wifiAdapter.pendingPeerLanRequests).remove(peerInfo.netName));
                } else {
                    task = Task.just(Boolean.TRUE);
                }
            }
            // The teardown result is mapped by StateCallback variant 8 with TRUE as the default,
            // and ConnectionEventHandler3 variant 1 is chained after it for this request.
            Task admissionCallback = new TypeCastObservable(task, new StateCallback(connectionRequest, 8), 2).withDefault(Boolean.TRUE);
            ConnectionEventHandler3 closeHandler = new ConnectionEventHandler3(this, connectionRequest, 1);
            Task delayedTask = new DelayedTask(3, admissionCallback, closeHandler);
            return delayedTask;
        }
        // For stage ordinal 3, the session holder is created only when absent, so the wait below
        // always has a holder to observe; an existing holder is reused.
        if (connectionRequest.session == null) {
            connectionRequest.session = new BooleanStateHolder();
        }
        BooleanStateHolder booleanStateHolder = connectionRequest.session;
        // The holder's state is watched for at most the default timeout on the default scheduler.
        // It is then mapped by StateCallback variant 7, filtered by CallbackAdapter variant 10 and
        // wrapped with TRUE.
        TimedSource timeout = StringUtils.pairOf(booleanStateHolder, booleanStateHolder).timeout(AppConfig.DEFAULT_TIMEOUT.delay, AppConfig.DEFAULT_TIMEOUT.unit, this.timer.getDefaultScheduler());
        StateCallback cb = new StateCallback(connectionRequest, 7);
        MappedSource gateFilterSource = new MappedSource(timeout, cb, 3);
        CallbackAdapter predicateWrapper = new CallbackAdapter(10);
        FilteredSource observerFilterSource = new FilteredSource(gateFilterSource, predicateWrapper, 1);
        Boolean bool = Boolean.TRUE;
        DelayedTask delayedTask = new DelayedTask(0, observerFilterSource, bool);
        return delayedTask;
    }

    /**
     * Does nothing when no callback is set. Otherwise it sends message 1002 with the peer name,
     * the error code and a bundle holding the reason; for LAN peers the bundle also sets
     * connectedBand to the peer's rank. The peer is then removed from the session manager, and
     * DispatchTask variant 2 is posted for this request and code.
     */
    public final void emitConnectionFail(ConnectionRequest connectionRequest, int i4, int i10) {
        ConnectionHolder connectionCallback = this.callback;
        if (connectionCallback != null) {
            AppLog.info("ConnectionRequestUseCaseImpl", "emitConnectionFail", connectionRequest + ", errorCode=" + i4 + ", reason=" + i10);
            ConnectionHolder connectionCallback2 = this.callback;
            PeerInfo peerInfo = connectionRequest.channel;
            app.connection2.ConnectionManager connectionMessenger = connectionCallback2.owner;
            AttachAction taskQueue = connectionMessenger.messengerHolder;
            String str = peerInfo.name;
            AppLog.info("ConnectionMessenger", "notifyConnectionFailure", PrivacyMask.maskDeviceId(str) + ", code=" + i4 + ", reason=" + i10);
            Bundle data = new Bundle();
            data.putInt("reason", i10);
            if (peerInfo.isLan()) {
                data.putInt("connectedBand", peerInfo.rank);
            }
            taskQueue.sendMessage(1002, str, i4, data);
            ((AppSessionManager) connectionMessenger.repository).removePeer(peerInfo);
            this.timer.postMessaging(new DispatchTask(this, connectionRequest, i4, 2));
        }
    }

    /**
     * Handles the peer's answer to a request. The request is found by device name and must carry
     * the same command id; a missing request or a different id falls through to the NOT FOUND log.
     */
    public final void onReceiveAnswer(Decision decision) {
        AppLog.info("ConnectionRequestUseCaseImpl", "onReceiveAnswer", decision.toString());
        ConnectionRequest connectionRequest = (ConnectionRequest) this.requests.get(decision.deviceName);
        if (connectionRequest != null) {
            PeerInfo peerInfo = connectionRequest.channel;
            if (connectionRequest.command.commandId == decision.commandId) {
                // The confirmed flag makes only the first matching answer count; repeated answers
                // return without any log.
                if (!connectionRequest.confirmed) {
                    connectionRequest.confirmed = true;
                    int i4 = decision.accepted;
                    ConnectionManager connectionManager = this.deps;
                    // Any value other than 1 is handled as a decline. The reason is sent as
                    // message 1008 when the secondary callback is set, and the decision always
                    // reaches the result slot.
                    if (i4 != 1) {
                        ConnectionHolder connectionCallback = this.secondaryCallback;
                        if (connectionCallback != null) {
                            int i10 = decision.reason;
                            AttachAction taskQueue = connectionCallback.owner.messengerHolder;
                            String str = peerInfo.name;
                            Bundle data = new Bundle();
                            data.putInt("reason", i10);
                            AppLog.info("ConnectionMessenger", "notifyDecline", PrivacyMask.maskDeviceId(str) + ", reason=" + i10);
                            taskQueue.sendMessage(1008, str, -1, data);
                        }
                        connectionManager.resultSlot.onDecision(decision);
                        // The request is torn down only while it is still CONNECTING and either
                        // its requestId matches the PRE_TRANSFER flag or it is dirty; otherwise
                        // the decline leaves it in place.
                        if (connectionRequest.stage == ConnectionStage.CONNECTING && (DeviceFlags.PRE_TRANSFER.matches(connectionRequest.requestId) || connectionRequest.dirty)) {
                            // Error code 204 is set before closing so that closeRequest sees it.
                            // Because 204 lies outside 400 to 505, the rule that skips the cancel
                            // command does not apply.
                            connectionRequest.errorCode = 204;
                            connectionRequest.cancelPending();
                            Task closeTask = closeRequest(connectionRequest, "received reject");
                            ConsumerObserver rejectObserver = new ConsumerObserver(1, new TaskDispatcher2(this, connectionRequest, decision, 0), new ContinuityCallback(26));
                            closeTask.subscribe(rejectObserver);
                            this.disposables.add(rejectObserver);
                            return;
                        }
                        return;
                    }
                    // On accept, message 1007 goes out when the secondary callback is set, and the
                    // decision reaches the result slot. Any envelope the peer sent is then stored
                    // as a token built from its kind, text, payload and expiry.
                    ConnectionHolder connectionCallback2 = this.secondaryCallback;
                    if (connectionCallback2 != null) {
                        AttachAction taskQueue2 = connectionCallback2.owner.messengerHolder;
                        String str2 = peerInfo.name;
                        AppLog.info("ConnectionMessenger", "notifyAccept", PrivacyMask.maskDeviceId(str2));
                        taskQueue2.sendMessage(1007, str2, -1, null);
                    }
                    connectionManager.resultSlot.onDecision(decision);
                    Envelope envelope = connectionRequest.remoteMessage;
                    if (envelope != null) {
                        MessageKind messageType = envelope.type;
                        String str3 = envelope.text;
                        byte[] bArr = envelope.payload;
                        long j10 = envelope.expiry;
                        ((SharedKeyRepository) this.storage).storeToken(messageType, str3, bArr, j10);
                        return;
                    }
                    return;
                }
                return;
            }
        }
        AppLog.error("ConnectionRequestUseCaseImpl", "onReceiveAnswer", "NOT FOUND request from " + decision);
    }

    /**
     * Callbacks are nulled and the subscription set is cleared first. ActionDispatcher variant 0
     * is then applied to each request before the map is emptied, so callbacks must be assigned
     * again after reset.
     */
    public final void reset() {
        this.callback = null;
        this.secondaryCallback = null;
        this.disposables.clear();
        HashMap hashMap = this.requests;
        hashMap.values().forEach(new ActionDispatcher(0));
        hashMap.clear();
    }

    /**
     * Stage ordinal 1 is cancelled through cancelConnect with code 202, which looks the request up
     * again by device name. Ordinal 2 cancels pending work and closes with cause "lost", handing
     * the result to ConnectionEventHandler3 variant 0. Any other stage is ignored.
     */
    public final void onRequestLost(ConnectionRequest connectionRequest) {
        int ordinal = connectionRequest.stage.ordinal();
        if (ordinal != 1) {
            if (ordinal != 2) {
                return;
            }
            connectionRequest.cancelPending();
            Task closeTask = closeRequest(connectionRequest, "lost");
            ConsumerObserver lostObserver = new ConsumerObserver(1, new ConnectionEventHandler3(this, connectionRequest, 0), new ContinuityCallback(26));
            closeTask.subscribe(lostObserver);
            this.disposables.add(lostObserver);
        } else {
            cancelConnect(connectionRequest.command.deviceName, 202);
        }
    }
}
