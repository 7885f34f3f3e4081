/*
 * Tracks incoming connection sessions on the responding side and drives each one from the user's
 * answer to a connected broadcast or a teardown. The constructor subscribes four event streams
 * whose dispatchers hold this instance, and it keeps each observer in disposables. Sessions live
 * in the connections list. addConnection also registers the peer with the session manager, and
 * removeConnection disconnects the transport and unregisters the peer. startReceiving builds one
 * pipeline per session that joins authentication, the answer published by sendAnswer and the
 * transport connection under the receiving timeout, and sendConnectedIntent reports the resulting
 * addresses and keys.
 */
package app.connection;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import api.base.BaseContract;
import api.base.BroadcastSender;
import app.aware.AwareEnvironment;
import app.algorithm.AlgorithmUtils;
import broadcast.BroadcastManagerImpl;
import auth.token.SharedKeyRepository;
import app.connectivity.Connectivity;
import app.component.ComponentHolder;
import app.netutil.ServiceContainer;
import app.tlv.TlvEncoder;
import app.config.AppConfig;
import app.device4.PrivacyMask;
import app.device4.SystemApi;
import app.error.ErrorCode;
import app.factory.ComponentFactory;
import app.flags.DeviceFlags;
import app.functions.PairCombiner;
import app.state.Consumer2;
import app.repository.MoseyProvider;
import app.lan.PendingReceiveCallable;
import app.mde.device.AwareEndpoint;
import app.mde.device.Command;
import app.mde.device.ConnectionSession;
import app.mde.device.ConnectionType;
import app.mde.device.Decision;
import app.mde.device.MessageKind;
import app.mde.device.P2pInfo;
import app.mde.device.PairingStatus;
import app.mde.device.PeerInfo;
import app.mde.device.StatusInfo;
import app.command.ActionCommandCommunicator;
import app.messaging.RunnableTask;
import app.options.ConnectionOptions;
import decision.Decider;
import app.p2phelper.DeferredConnectFunction;
import wifi.p2p.P2pHelperImpl;
import wifi.p2p.P2pInterface;
import app.listener.ConnectionListener;
import app.registry.DeviceRegistry;
import app.session.AppSessionManager;
import app.sharing.AwareTaskDispatcher;
import app.state.BooleanStateHolder;
import app.social.ContinuityCallback;
import app.registry.Registry;
import app.text.StringUtils;
import app.device3.ThreadPools;
import app.util.ActionConsumer;
import app.util.AppLog;
import app.util.ConnectionFilter;
import app.util.ErrorWithCode;
import app.util.CallbackAdapter;
import app.wifi.aware.AwareSessionBase;
import app.wifi.aware.WifiStateManagerImpl;
import disposables.CompositeDisposable;
import disposables.Disposable;
import sources.DelayedTask;
import sources.EventSource;
import observables.FlatMappedSource;
import source.MappedSource;
import observables.SourceTask;
import observers.Cancellable;
import observers.ConsumerObserver;
import app.reactive.Observable;
import app.task.Task;
import app.chain.ChainedTask;
import app.operators.MappedTask;
import chain.TimeoutTask;

public final class ConnectionResponseUseCase {

    public final BaseContract adviserController;
    public final Decider p2pRepository;
    public final BroadcastManagerImpl pendingReceives;
    public final BroadcastSender broadcastManager;
    public final DeviceRegistry connectionStore;
    public final Registry p2pStore;
    public final AwareEnvironment awareRepository;
    public final AwareSessionBase awareStore;
    public final MoseyProvider intentRepository;
    public final BroadcastManagerImpl broadcastHub;
    public final ThreadPools scheduler;
    public final AwareTaskDispatcher featureFlags;
    public final Consumer2 wifiController;
    public final SharedKeyRepository clientContext;
    /**
     * Read once in the constructor from feature bit 1 of the thread-pool dispatcher.
     * startReceiving only runs availability, connection and answer in parallel when this is set.
     */
    public final boolean twoWayEnabled;
    /**
     * Null until the first P2P receive on a build where PrivacyMask.productShip is false. The
     * system property is then read once and cached for the life of this instance; awareFailureTest
     * below works the same way for Aware.
     */
    public Boolean p2pFailureTest;
    public Boolean awareFailureTest;
    /**
     * Collects every observer subscribed here, from the constructor, removeConnection and the
     * disconnect paths, so that they can be disposed together.
     */
    public final CompositeDisposable disposables = new CompositeDisposable(0);
    /**
     * Live sessions in insertion order. Lookups by device, command or endpoint scan this list and
     * take the first match.
     */
    public final ArrayList connections = new ArrayList<>(8);
    /** Cancels that arrived before their session; a later start of the same session is refused. */
    public final ArrayList canceledSessions = new ArrayList<>(4);
    public final Connectivity availabilityChecker;

    public ConnectionResponseUseCase(
            ComponentHolder componentHolder,
            ComponentFactory component,
            SharedKeyRepository clientContext,
            Decider p2pRepository,
            BroadcastManagerImpl pendingMap,
            BaseContract adviserController,
            Connectivity availabilityChecker,
            BroadcastManagerImpl broadcastHub
    ) {
        this.p2pRepository = p2pRepository;
        this.pendingReceives = pendingMap;
        this.adviserController = adviserController;
        this.broadcastHub = broadcastHub;
        // The constructor requires the holder to be a ServiceContainer; any other ComponentHolder
        // fails here with a ClassCastException before any subscription is made.
        ServiceContainer holder = (ServiceContainer) componentHolder;
        this.awareStore = ((BroadcastManagerImpl) holder.getCache()).getAwareStore();
        this.connectionStore = holder.getTokenStore();
        this.p2pStore = holder.getSessionManager();
        this.awareRepository = holder.getAwareEnvironment();
        this.scheduler = holder.getPageStore();
        this.featureFlags = holder.getThreadPool();
        this.wifiController = holder.getPrefs();
        this.intentRepository = holder.getMoseyProvider();
        this.broadcastManager = component.createSender();
        this.clientContext = clientContext;
        this.availabilityChecker = availabilityChecker;
        // featureFlags and this check use the same getThreadPool() object, so the flag reflects
        // its state at construction only.
        this.twoWayEnabled = holder.getThreadPool().hasFeature(1);

        // First subscription: events from the hub's tertiary state holder are mapped and then
        // handled by dispatcher variant 1; errors go to ContinuityCallback(26), as on every
        // subscription in the constructor.
        BooleanStateHolder hubEvents = (BooleanStateHolder) broadcastHub.tertiary;
        EventSource hubSource = StringUtils.sourceOf(hubEvents, hubEvents);
        Observable mappedSource = new MappedSource(hubSource, new CallbackAdapter(15), 3);
        ConnectionResponseDispatcher eventDispatcher = new ConnectionResponseDispatcher(this, 1);
        ContinuityCallback errorHandler = new ContinuityCallback(26);
        Cancellable observer = new Cancellable(eventDispatcher, errorHandler);
        mappedSource.subscribe(observer);
        disposables.add(observer);

        EventSource p2pStateSource = ((WifiStateManagerImpl) awareRepository).getP2pState();
        // P2P state is mapped, flat-mapped through dispatcher variant 2, mapped again and then
        // delivered to dispatcher variant 3, so variant 3 only sees values that variant 2
        // produced.
        Observable mappedSource2 = new MappedSource(
                new FlatMappedSource(
                        new MappedSource(p2pStateSource, new CallbackAdapter(18), 3),
                        new ConnectionResponseDispatcher(this, 2),
                        1
                ),
                new CallbackAdapter(19),
                3
        );
        ConnectionResponseDispatcher eventDispatcher2 = new ConnectionResponseDispatcher(this, 3);
        ContinuityCallback errorHandler2 = new ContinuityCallback(26);
        Cancellable observer2 = new Cancellable(eventDispatcher2, errorHandler2);
        mappedSource2.subscribe(observer2);
        disposables.add(observer2);

        // Aware session events feed dispatcher variant 4, which is where
        // onAwareConnectionLost-style handling can reach this instance.
        Observable awareEvents = ((AwareSessionBase) awareStore).observeEvents();
        Observable mappedSource3 = new MappedSource(awareEvents, new CallbackAdapter(20), 3);
        ConnectionResponseDispatcher eventDispatcher3 = new ConnectionResponseDispatcher(this, 4);
        ContinuityCallback errorHandler3 = new ContinuityCallback(26);
        Cancellable observer3 = new Cancellable(eventDispatcher3, errorHandler3);
        mappedSource3.subscribe(observer3);
        disposables.add(observer3);

        // The adviser's send flow is subscribed without mapping, straight to dispatcher variant 0.
        Observable adviserEvents = ((ActionCommandCommunicator) adviserController).createSendFlow();
        ConnectionResponseDispatcher eventDispatcher4 = new ConnectionResponseDispatcher(this, 0);
        ContinuityCallback errorHandler4 = new ContinuityCallback(26);
        Cancellable observer4 = new Cancellable(eventDispatcher4, errorHandler4);
        adviserEvents.subscribe(observer4);
        disposables.add(observer4);
    }

    /**
     * Applies ActionConsumer variant 2, bound to this instance, to each message in list order; an
     * empty list does nothing.
     */
    public static void handleMessages(ConnectionResponseUseCase consume, List message) {
        message.forEach(new ActionConsumer(2, consume));
    }

    /**
     * Matching sessions are collected into a separate list first, so the handlers iterate a
     * snapshot and not the live connections list. Each one then receives the same boolean value.
     */
    public static void notifyConnections(ConnectionResponseUseCase consume, boolean value) {
        ((List) consume.connections.stream().filter(new ConnectionFilter(3)).collect(Collectors.toList())).forEach(new WifiDialogResultHandler(consume, value));
    }

    public static void onAwareConnectionLost(ConnectionResponseUseCase consume, AwareEndpoint target) {
        // Only the first session for the lost endpoint is handled; if none matches, nothing is
        // broadcast or removed.
        ConnectionSession connection = (ConnectionSession) consume.connections.stream().filter(new DeviceMatchPredicate(0, target)).findFirst().orElse(null);
        if (connection != null) {
            AppLog.info("ConnectionResponseUseCaseImpl", "listenWifiState", "Aware onConnectionLost");
            Command command = connection.command;
            BroadcastManagerImpl manager = (BroadcastManagerImpl) consume.broadcastManager;
            // The lost broadcast is sent before removeConnection, so receivers hear about the loss
            // while the session is still listed.
            Intent intent = manager.buildIntent("com.samsung.android.mdx.kit.RECEIVER_ON_LOST_ACTION", command);
            AppLog.info("BroadcastManagerImpl", "sendReceivingOnLost", command.toString());
            manager.sendBroadcast(intent);
            // removeConnection also starts the Aware disconnect for this peer and clears its
            // session-manager entries.
            consume.removeConnection(connection);
        }
    }

    /**
     * Two filters are applied in order: ConnectionFilter variant 2, then PeerFilter for the given
     * group. The result is a new list, so an empty one means no session matched.
     */
    public static List findP2pConnections(ConnectionResponseUseCase consume, P2pInfo group) {
        return (List) consume.connections.stream()
                .filter(new ConnectionFilter(2))
                .filter(new PeerFilter(group, 1))
                .collect(Collectors.toList());
    }

    public final void addConnection(ConnectionSession info) {
        // Removing first makes a re-add replace an equal session and move it to the end.
        // ArrayList.add always returns true, so the registration below runs on every call.
        boolean wasPresent = this.connections.remove(info);
        if (this.connections.add(info)) {
            AppLog.debug("ConnectionResponseUseCaseImpl", "add", (wasPresent ? "replaced " : "") + info + ", remaining:" + this.connections.size());
            // REQUEST peers go into the session manager's second map, and all other kinds go into
            // the third map, keyed by peer id; a found event is then published on its fifth
            // holder.
            PeerInfo peer = info.channel;
            AppSessionManager sessionManager = (AppSessionManager) this.connectionStore;
            ((ConcurrentHashMap) (peer.kind == MessageKind.REQUEST ? sessionManager.second : sessionManager.third)).put(peer.id, peer);
            ((BooleanStateHolder) sessionManager.fifth).send(ConnectionListener.found(peer));
        }
    }

    /**
     * Transport teardown depends on the connection type ordinal and runs even when the session is
     * no longer in the list. Ordinals 1 and 2 start P2P and Aware disconnects, ordinal 3 drops the
     * peer's net name from the pending-receive list, and any other ordinal skips teardown.
     */
    public final void removeConnection(ConnectionSession info) {
        PeerInfo peer = info.channel;
        String deviceId = info.command.deviceName;
        int ordinal = peer.connectionType.ordinal();
        if (ordinal == 1) {
            Task task = ((P2pHelperImpl) this.p2pRepository).disconnectPeer(peer);
            // After the disconnect task completes, ResponseRunnable variant 0 runs with the device
            // name. Its observer is kept in disposables like the others.
            ResponseRunnable responseRunnable = new ResponseRunnable(0, this, deviceId);
            Task delayedTask = new DelayedTask(3, task, responseRunnable);
            ContinuityCallback callbackConsume = new ContinuityCallback(28);
            ContinuityCallback errorConsume = new ContinuityCallback(26);
            ConsumerObserver observer = new ConsumerObserver(1, callbackConsume, errorConsume);
            delayedTask.subscribe(observer);
            disposables.add(observer);
        } else if (ordinal == 2) {
            Task task2 = ((AwareSessionBase) this.awareStore).disconnectPeer(peer);
            ResponseRunnable responseRunnable2 = new ResponseRunnable(1, this, deviceId);
            Task delayedTask2 = new DelayedTask(3, task2, responseRunnable2);
            ContinuityCallback callbackConsume2 = new ContinuityCallback(28);
            ContinuityCallback errorConsume2 = new ContinuityCallback(26);
            ConsumerObserver observer2 = new ConsumerObserver(1, callbackConsume2, errorConsume2);
            delayedTask2.subscribe(observer2);
            disposables.add(observer2);
        } else if (ordinal == 3) {
            ((ArrayList) pendingReceives.tertiary).remove(peer.netName);
        }

        // Session-manager cleanup only happens when the session was actually present, so a second
        // call for the same session only repeats the transport teardown.
        if (this.connections.remove(info)) {
            AppLog.debug("ConnectionResponseUseCaseImpl", "remove", info + ", remaining:" + connections.size());
            AppSessionManager sessionManager = (AppSessionManager) connectionStore;
            sessionManager.removePeer(info.channel);
            sessionManager.removeProperty(info.command.deviceName, PairingStatus.WAITING);
            int resultCode = info.errorCode;
            ErrorCode none = ErrorCode.NONE;
            // For error code 204 the queued RESPONSE commands for this command id are left in
            // place; any other code, including 0, removes them.
            if (resultCode != 204) {
                ((ActionCommandCommunicator) adviserController).removeCommandsById(MessageKind.RESPONSE, info.command.commandId);
            }
            // reset() runs last, after every field read above, because those reads need the
            // session's data.
            info.reset();
        }
    }

    public final void sendConnectedIntent(ConnectionSession info) {
        // Sessions with a non-zero error code are never reported as connected.
        boolean hasError = info.errorCode != 0;
        PeerInfo peer = info.channel;
        if (hasError) {
            return;
        }

        BroadcastManagerImpl bm = (BroadcastManagerImpl) broadcastManager;
        // The kit action is used when the one-way feature bit 64 is set, or when a receiver
        // package is configured on a non-product-ship build. Otherwise only Aware or LAN peers are
        // reported, through the aware-service action.
        boolean isOneWay = ((AwareTaskDispatcher) bm.primary).hasFeature(64);
        boolean productShip = PrivacyMask.productShip;
        boolean hasBrokerPackage = !productShip && !bm.receiverPackage.isEmpty();
        boolean useBrokerKit = isOneWay || hasBrokerPackage;

        Intent intent;
        if (!useBrokerKit) {
            // Without the one-way interface only AWARE or LAN peers are reported
            if (peer.isAware() || peer.isLan()) {
                intent = new Intent("com.samsung.android.aware.service.START_RECEIVING");
                intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                intent.setPackage("com.samsung.android.aware.service");
            } else {
                return;
            }
        } else {
            // One-way interface enabled or broker package set
            intent = new Intent("com.samsung.android.mdx.kit.START_RECEIVING");
            intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);

            // A configured receiver package overrides the default kit package only on
            // non-product-ship builds; for example, an empty receiverPackage always selects the
            // default.
            String target = !productShip && !bm.receiverPackage.isEmpty()
                    ? bm.receiverPackage
                    : "com.samsung.android.app.sharelive";
            intent.setPackage(target);
            // Only the kit path carries the connection type value; the aware-service path omits
            // it.
            intent.putExtra("connectionType", peer.connectionType.value);
        }

        intent.putExtra("deviceId", info.command.deviceName)
                .putExtra("commandId", info.command.commandId)
                .putExtra("fsaProtocol", info.visibility.address);

        ConnectionOptions timer = info.timer;
        StatusInfo wifiInfo = (StatusInfo) timer.statusInfo;
        // A missing status falls back to StatusInfo.EMPTY, so the three address extras below are
        // always taken from a non-null object.
        if (wifiInfo == null) {
            wifiInfo = StatusInfo.EMPTY;
        }

        intent.putExtra("peerIp", wifiInfo.token)
                .putExtra("localIp", wifiInfo.key)
                .putExtra("interfaceName", wifiInfo.extra);
        // Only LAN peers get wlanKey. Both wlanKey and fileEncryptionKey are read from timer.key
        // and become an empty string when it is null.
        if (peer.isLan()) {
            String wlanKey = (String) timer.key;
            intent.putExtra("wlanKey", wlanKey == null ? "" : wlanKey);
        }
        intent.putExtra("fileEncryptionKey", (String) timer.key != null ? (String) timer.key : "");

        AppLog.info("BroadcastManagerImpl", "sendConnected", "isOneWayInterface=" + isOneWay + ", " + info.command);
        // The same useBrokerKit choice picks the delivery: the aware-service intent is posted to
        // the messaging thread, and the kit intent is broadcast at once on the calling thread.
        if (!useBrokerKit) {
            // Aware service path: posted to the messaging thread
            ((ThreadPools) bm.secondary).postMessaging(new RunnableTask(bm, intent, 1));
        } else {
            // Kit path: immediate broadcast
            bm.sendBroadcast(intent);
        }
    }

    /**
     * The lookup key is Objects.hash(commandId, deviceId) in that argument order. Changing the
     * order or the hash would stop matching the sessions that RequestFilter compares against.
     * Returns null when nothing matches.
     */
    public final ConnectionSession findConnection(String deviceId, int commandId) {
        int hash = Objects.hash(commandId, deviceId);
        return (ConnectionSession) connections.stream()
                .filter(new RequestFilter(hash, 0))
                .findFirst()
                .orElse(null);
    }

    /**
     * Two checks are made in order. When the settings flag is set, every type except LAN counts as
     * in use. P2P clients only block AWARE. For example, P2P with P2P clients present returns
     * false, while AWARE in the same state returns true.
     */
    public final boolean isNetworkInUse(ConnectionType networkType) {
        if (((WifiStateManagerImpl) awareRepository).settings.wifiSupported && networkType != ConnectionType.LAN) {
            AppLog.info("ConnectionResponseUseCaseImpl", "isNetworkInUse", "hotspot is enabled.");
            return true;
        }
        if (((P2pInterface) ((P2pHelperImpl) p2pRepository).wrapper).p2pInfo.hasClients() && networkType == ConnectionType.AWARE) {
            AppLog.info("ConnectionResponseUseCaseImpl", "isNetworkInUse", "p2p is connected");
            return true;
        }
        return false;
    }

    /**
     * Answers are dropped when no session matches, when the session was canceled, or when an
     * accept (accepted == 1) arrives for a session that was already answered. A non-accept answer
     * can therefore still follow an earlier one.
     */
    public final void sendAnswer(Decision answer) {
        ConnectionSession info = findConnection(answer.deviceName, answer.commandId);
        if (info == null) {
            AppLog.error("ConnectionResponseUseCaseImpl", "sendAnswer", "not found from " + answer);
        } else if ((answer.accepted == 1 && info.answered) || info.canceled) {
            AppLog.error("ConnectionResponseUseCaseImpl", "sendAnswer", "already handled " + answer + ", " + info);
        } else {
            // Publishing on the hub's primary holder feeds the answer stream that startReceiving
            // subscribes to for this session.
            info.answered = true;
            ((BooleanStateHolder) broadcastHub.primary).send(answer);
        }
    }

    /**
     * Queued RESPONSE commands for this command id are removed before the reject is sent, so none
     * of them go out after it.
     */
    public final void sendReject(ConnectionSession info, int reason) {
        AppLog.info("ConnectionResponseUseCaseImpl", "sendReject", info + ", reason=" + reason);
        Command command = info.command;
        int commandId = command.commandId;
        String deviceId = command.deviceName;
        boolean paired = info.channel.paired;
        ActionCommandCommunicator sender = (ActionCommandCommunicator) adviserController;
        TlvEncoder field = TlvEncoder.ADV_CONTROL_VERSION;
        // The payload is three bytes: a zero byte, the reason as a byte, and a trailing zero left
        // from array initialization. Reasons above 127 wrap to negative byte values.
        byte[] payload = new byte[3];
        payload[0] = 0;
        payload[1] = (byte) reason;
        MessageKind kind = MessageKind.RESPONSE;
        sender.removeCommandsById(kind, commandId);
        sender.sendCommand(kind, commandId, deviceId, 4, payload, paired);
    }

    public final void startReceiving(ConnectionSession info) {
        AppLog.info("ConnectionResponseUseCaseImpl", "startReceivingImpl", info.toString());
        // A session that already has a cancel handle is not started again, so repeated calls are
        // ignored until the handle is cleared.
        if (info.cancelHandle != null) {
            return;
        }
        boolean authenticated = info.authenticated;
        PeerInfo peer = info.channel;
        BroadcastManagerImpl hub = broadcastHub;
        Task avail;
        // An authenticated session passes availability at once. Otherwise the step waits on auth
        // events from the hub's secondary holder, filtered for this session by
        // ConnectionEventHandler variant 3.
        if (authenticated) {
            avail = Task.just(Boolean.TRUE);
        } else {
            BooleanStateHolder authEvents = (BooleanStateHolder) hub.secondary;
            EventSource authSource = StringUtils.sourceOf(authEvents, authEvents);
            MappedSource authMapped = new MappedSource(authSource, new ConnectionEventHandler(info, 3), 3);
            EventSource authFirst = new EventSource(authMapped, 2);
            avail = new FlatMappedSource(authFirst, new CallbackAdapter(16), 1).toDelayed();
        }
        ChainedTask availChain = new ChainedTask(avail, new ConnectionStep(this, info, 3), 3);

        // The answer stream reads the hub's primary holder, which sendAnswer publishes to. It is
        // mapped for this session, then passed through handler variant 2 and ConnectionStep
        // variant 7 as a deferred task.
        BooleanStateHolder answerEvents = (BooleanStateHolder) hub.primary;
        EventSource answerSource = StringUtils.sourceOf(answerEvents, answerEvents);
        MappedSource answerMapped = new MappedSource(answerSource, new ConnectionEventHandler(info, 1), 3);
        EventSource answerFirst = new EventSource(answerMapped, 2);
        MappedSource answerFiltered = new MappedSource(answerFirst, new ConnectionEventHandler(info, 2), 1);
        DelayedTask state = new FlatMappedSource(answerFiltered, new ConnectionStep(this, info, 7), 1).toDelayed();

        ConnectionType type = peer.connectionType;
        // Test properties can force a receiver-side connection failure
        boolean failureTest;
        // Failure testing never applies on product-ship builds or to connection types other than
        // ordinals 1 and 2.
        if (!PrivacyMask.productShip) {
            int ordinal = type.ordinal();
            if (ordinal == 1) {
                if (p2pFailureTest == null) {
                    p2pFailureTest = SystemApi.getSystemPropertyInt("mcf.qs.test.receiver.p2p.failure", -1) == 1;
                }
                failureTest = p2pFailureTest;
            } else if (ordinal == 2) {
                if (awareFailureTest == null) {
                    awareFailureTest = SystemApi.getSystemPropertyInt("mcf.qs.test.receiver.aware.failure", -1) == 1;
                }
                failureTest = awareFailureTest;
            } else {
                failureTest = false;
            }
        } else {
            failureTest = false;
        }

        ThreadPools threads = scheduler;
        Task connected;
        if (failureTest) {
            int ordinal = type.ordinal();
            // The forced failure waits the property timeout, default 32 seconds, and then fails
            // with code 201. For example, with no timeout property set, the connection fails after
            // 32 seconds.
            int timeoutSeconds = 32;
            if (ordinal == 1) {
                timeoutSeconds = SystemApi.getSystemPropertyInt("mcf.qs.test.receiver.p2p.failure.timeout", 32);
            } else if (ordinal == 2) {
                timeoutSeconds = SystemApi.getSystemPropertyInt("mcf.qs.test.receiver.aware.failure.timeout", 32);
            }
            long timeout = timeoutSeconds;
            AppLog.error("ConnectionResponseUseCaseImpl", "getConnected",
                    "receiver failure property is set. timeout=" + timeout);
            d2.c_2 delay = AlgorithmUtils.createResult(timeout, TimeUnit.SECONDS, threads.getDefaultScheduler());
            ErrorCode none = ErrorCode.NONE;
            Task failure = Task.error(new ErrorWithCode("Connection timeout", 201));
            connected = new DelayedTask(1, failure, delay);
        } else {
            int ordinal = type.ordinal();
            WifiStateManagerImpl wifiManager = (WifiStateManagerImpl) awareRepository;
            Task connecting = null;
            // P2P waits for both the P2P enable and the P2P connection config before mapping.
            // Aware maps the enable result, and ordinal 3 waits on the pending-receive callable.
            // Any other ordinal becomes an "Unknown connection type" error task.
            if (ordinal == 1) {
                Task p2pConnected = Task.zip(
                        wifiManager.enableP2p(peer.netName, MessageKind.RESPONSE),
                        intentRepository.fetch(AppConfig.P2P_CONNECTION),
                        new PairCombiner(10));
                connecting = new MappedTask(p2pConnected, new P2pConnectedMapper(this, peer, 0), 0);
            } else if (ordinal == 2) {
                DelayedTask awareConnected = wifiManager.enableAware(info.command.deviceName, MessageKind.RESPONSE);
                connecting = new MappedTask(awareConnected, new TaskDispatcher2(this, peer, info, 1), 0);
            } else if (ordinal == 3) {
                PendingReceiveCallable pendingReceive = new PendingReceiveCallable(pendingReceives, peer, 0);
                connecting = new SourceTask(1, pendingReceive);
            }
            if (connecting == null) {
                connected = StringUtils.errorTask("Unknown connection type");
            } else {
                // Every transport result then passes through handler variants 4 and 5 and
                // CallbackAdapter 17, so all types reach ConnectionStep variant 4 in the same
                // form.
                ChainedTask connectingChain = new ChainedTask(connecting, new ConnectionEventHandler(info, 4), 2);
                ChainedTask connectedChain = new ChainedTask(connectingChain, new ConnectionEventHandler(info, 5), 3);
                connected = new MappedTask(connectedChain, new CallbackAdapter(17), 1);
            }
        }
        ChainedTask connectedStep = new ChainedTask(connected, new ConnectionStep(this, info, 4), 3);

        // The in-use result is stored on the session before the pipeline is chosen, and it is also
        // passed to the deferred function on the sequential path.
        boolean networkInUse = isNetworkInUse(peer.connectionType);
        info.networkInUse = networkInUse;
        Task activate;
        // The parallel form needs all three conditions: the PRE_TRANSFER flag in attempts, a free
        // network and the two-way feature. For example, a PRE_TRANSFER session while a hotspot is
        // on still runs sequentially.
        if (DeviceFlags.PRE_TRANSFER.matches(info.attempts) && !networkInUse && twoWayEnabled) {
            // Wait for the answer while availability and connection run together
            activate = Task.zip(state, Task.zip(availChain, connectedStep, new ConnectionStep(this, info, 6)), new PairCombiner(10));
        } else {
            // On the sequential path DeferredConnectFunction runs only after availability
            // succeeds, and it receives the answer and connection tasks to order them itself.
            info.sequential = true;
            DeferredConnectFunction deferred = new DeferredConnectFunction(networkInUse, info, state, connectedStep);
            MappedTask afterAvail = new MappedTask(availChain, deferred, 0);
            activate = new ChainedTask(afterAvail, new ConnectionStep(this, info, 5), 3);
        }

        AppConfig receiving = AppConfig.RECEIVING;
        // One receiving timeout covers the whole pipeline, including the wait for the user's
        // answer.
        TimeoutTask timed = activate.timeout(receiving.timeout, receiving.timeUnit, threads.getDefaultScheduler());
        // ConnectionStep variant 0 runs when the timed task finishes. Success goes to handler
        // variant 0 and errors go to ConnectionStep variant 1.
        Task finished = new DelayedTask(3, timed, new ConnectionStep(this, info, 0));
        ConsumerObserver callback = new ConsumerObserver(1, new ConnectionEventHandler(info, 0), new ConnectionStep(this, info, 1));
        finished.subscribe(callback);
        AtomicReference previous = info.cancelHandle;
        if (previous != null) {
            ((Disposable) previous).dispose();
        }

        // The subscribed observer becomes the session's cancel handle, which makes later
        // startReceiving calls for this session return early.
        info.cancelHandle = callback;
    }
}
