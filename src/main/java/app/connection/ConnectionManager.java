/*
 * Builds the asynchronous task chains that carry a ConnectionRequest through authentication,
 * transport setup over Wi-Fi Direct, Wi-Fi Aware or LAN, and disconnection. Each step returns a
 * Task made of Chain and ChainedTask nodes. Their callbacks (StateCallback, ConnectFunction,
 * ConnectionTask and PeerConnectCallback) update the request's stage, peer state and error code
 * while the chain runs. The constructor takes collaborators from the ComponentHolder once.
 * scheduler() creates a scheduler lazily and reuses it for every timeout and delivery. Steps are
 * only built here and nothing runs until the returned Task is subscribed.
 */
package app.connection;

import android.os.SystemClock;
import api.base.BaseContract;
import app.auth.AuthRequestMapper;
import app.ble.FunctionAdapter;
import app.continuity.IdSetRepository;
import app.device3.ThreadPools;
import app.mde.device.AuthMethod;
import app.mde.device.AuthResponseData;
import app.mde.device.Command;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceDetail;
import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceType;
import app.mde.device.MessageKind;
import app.mde.device.PropertyContainer;
import app.mde.device.PairingStatus;
import app.mde.device.PeerInfo;
import app.mde.device.SecurityContext;
import app.netutil.ServiceContainer;
import app.nsd.LanInfoCallback;
import app.scheduling.PlatformScheduler;
import app.social.ContinuityCallback;
import app.util.AppLog;
import app.util.CallbackAdapter;
import app.util.ErrorWithCode;
import app.util.StringUtil;
import app.wifi.aware.WifiStateManagerImpl;
import auth.AuthRequestManager;
import app.protocol.AuthRequest;
import broadcast.BroadcastManagerImpl;
import app.chain.Chain;
import app.chain.ChainedTask;
import app.component.ComponentHolder;
import decision.Decider;
import app.device.BleDevice;
import app.error.ErrorCode;
import app.text.StringUtils;
import observers.Cancellable;
import app.options.ConnectionOptions;
import app.session.AppSessionManager;
import app.action.ActionHandler;
import app.aware.AwareEnvironment;
import app.aware.ClientHandle;
import app.config.AppConfig;
import app.state.ConnectionStateHolder;
import app.repository.MoseyProvider;
import sources.DelayedTask;
import sources.ErrorDetail;
import sources.EventSource;
import operators.FilterSource;
import source.MappedSource;
import app.state.BooleanStateHolder;
import app.scheduling.Scheduler;
import app.task.Task;
import app.channel.TcpEndpoint;
import wifi.p2p.P2pHelperImpl;
import java.util.concurrent.ConcurrentHashMap;

public final class ConnectionManager {
    public final BroadcastManagerImpl wifiAdapter;
    /**
     * Source of the event stream that waitForDisconnect observes. The holder is created with the
     * manager and never replaced.
     */
    public final BooleanStateHolder resultSlot = new BooleanStateHolder();

    public final BaseContract sender;
    public final BroadcastManagerImpl messageQueue;
    public final MoseyProvider serviceConfig;
    public final IdSetRepository requestRegistry;

    public final AuthRequestManager deviceStore;
    public final ClientHandle sessionFactory;
    public final ConnectionStateHolder sdkConfig;
    public final ThreadPools timerProvider;
    public final AwareEnvironment bleService;

    /**
     * Stays null until the first call to scheduler() fills it, which is why it is not final.
     */
    public PlatformScheduler scheduler;
    public final Decider connectionRegistry;

    public ConnectionManager(ComponentHolder container, BaseContract sender,
                             AuthRequestManager deviceStore, BroadcastManagerImpl broadcastQueue,
                             IdSetRepository requestRegistry, Decider connectionRegistry,
                             BroadcastManagerImpl wifiAdapter) {
        this.sender = sender;
        this.deviceStore = deviceStore;
        this.messageQueue = broadcastQueue;
        this.requestRegistry = requestRegistry;
        this.connectionRegistry = connectionRegistry;
        this.wifiAdapter = wifiAdapter;
        // The container must be a ServiceContainer whose cache is a BroadcastManagerImpl,
        // otherwise the casts throw ClassCastException during construction.
        ServiceContainer services = (ServiceContainer) container;
        this.sessionFactory = ((BroadcastManagerImpl)services.getCache()).getClientHandle();
        ConnectionStateHolder clock = services.getClock();
        this.sdkConfig = clock;
        this.timerProvider = services.getPageStore();
        this.bleService = services.getAwareEnvironment();
        this.serviceConfig = services.getMoseyProvider();
    }

    /* Starts a connection; auto-GO peers take the group-owner path first. */
    public final Task connect(ConnectionRequest connection) {
        PeerInfo peer = connection.channel;
        AuthResponseData status = peer.status;
        Decider decider = this.connectionRegistry;
        P2pHelperImpl helper = (P2pHelperImpl) decider;
        helper.getClass();
        // The helper's pending entry for this peer's device type is reset with null before either
        // path is built.
        helper.setPending(peer.deviceType, null);
        ChainedTask chainedTask;
        ConnectionTask connTask;
        if(status.isAutoGo()) {
            chainedTask = connectBle(connection);
            // For an auto-GO peer, ConnectionTask kind 2 continues once the group-owner chain from
            // connectBle completes. Any other peer skips group creation and goes straight to
            // connectByType.
            connTask = new ConnectionTask(this, connection, 2);
            return(new Chain(chainedTask, connTask, 0));
        } else
            return(connectByType(connection));
    }

    /* Connects over the peer's connection type, selected by its ordinal. */
    public final Task connectByType(ConnectionRequest connection) {
        PeerInfo peer = connection.channel;
        ConnectionType type = peer.connectionType;
        Task taskChain;
        // The transport is chosen by the ordinal of the peer's connection type. Ordinal 1 enables
        // Wi-Fi Direct, 2 enables Aware and 3 resolves LAN info.
        switch (type.ordinal()) {
            case 1: {
                MessageKind messageKind = MessageKind.REQUEST;
                DelayedTask enable = ((WifiStateManagerImpl)this.bleService).enableP2p(peer.netName, messageKind);
                MoseyProvider timer = this.serviceConfig;
                AppConfig setup = AppConfig.PEER_SETUP;
                // Both the P2P enable and the PEER_SETUP config fetch must finish and are merged
                // with FunctionAdapter(10). ConnectFunction kind 1 then decides how to link.
                Task combined = Task.combine(enable, timer.fetch(setup), new FunctionAdapter(10));
                taskChain = new Chain(combined, new ConnectFunction(this, peer, 1), 0);
            }
            break;
            case 2: {
                MessageKind messageKind = MessageKind.REQUEST;
                DelayedTask task = ((WifiStateManagerImpl)this.bleService).enableAware(peer.netName, messageKind);
                // Once Aware is enabled, PeerConnectCallback registers the peer with the Aware
                // session and starts its peer operation.
                taskChain = new Chain(task,
                                      new PeerConnectCallback(this, peer, connection),
                                      0);
            }
            break;
            case 3: {
                BroadcastManagerImpl adapter = this.wifiAdapter;
                adapter.getClass();
                LanInfoCallback lanWrapper = new LanInfoCallback(adapter, peer, 1);
                taskChain = new ErrorDetail(1, lanWrapper);
            }
            break;
            default:
                // Any other ordinal, including 0, returns this error task directly. It gets no
                // timeout and no stage callbacks.
                return(StringUtils.errorTask("Unknown connection type"));
        }
        // StateCallback kind 5 runs on subscription and sets stage CONNECTING and peer state 2.
        // The whole chain is then bounded by CONNECT_TIMEOUT on the shared scheduler, and
        // StateCallback kind 6 is attached after it.
        Task chain = new ChainedTask(taskChain, new StateCallback(connection, 5), 2);
        AppConfig config = AppConfig.CONNECT_TIMEOUT;
        Scheduler scheduler = scheduler();
        return(new Chain(chain.withTimeout(config.duration, config.unit, scheduler),
                         new StateCallback(connection, 6),
                         1));
    }

    // Enables P2P, then creates an autonomous group owner unless the peer is already connected.
    public final ChainedTask connectBle(ConnectionRequest connection) {
        PeerInfo request = connection.channel;
        DelayedTask source = ((WifiStateManagerImpl)this.bleService).enableP2p(request.netName,
                                                                                MessageKind.REQUEST);
        // StateCallback kind 0 marks the request CONNECTING with peer state 2 as soon as the
        // enable task is subscribed.
        Task ct1 = new ChainedTask(source, new StateCallback(connection, 0), 2);
        MoseyProvider timer = this.serviceConfig;
        Task combined = Task.combine(ct1, timer.fetch(AppConfig.PEER_SETUP), new FunctionAdapter(10));
        // ConnectFunction kind 0 either creates the group or returns true when the peer is already
        // pending.
        Chain chain = new Chain(combined, new ConnectFunction(this, request, 0), 0);
        // StateCallback kind 1 receives the Throwable and records error code 250 whatever its
        // type, including a timeout.
        return(new ChainedTask(chain.withTimeout(AppConfig.CONNECT_TIMEOUT.duration,
                                                 AppConfig.CONNECT_TIMEOUT.unit,
                                                 scheduler()),
                               new StateCallback(connection, 1),
                               1));
    }

    /* Authenticates the peer of a connection request. */
    public final ChainedTask startAuth(ConnectionRequest request) {
        Task task;
        AuthRequestManager requester = (AuthRequestManager) this.deviceStore;
        requester.getClass();
        PeerInfo channel = request.channel;
        Command command = request.command;
        String string = channel.name;
        ConnectionOptions store = (ConnectionOptions) requester.deviceStore;
        BleDevice bleDevice = store.findDevice(string);
        // A missing device fails with code 500. A device without a raw BLE address fails with 402.
        // Both failed tasks still pass through the timeout, ConnectionTask and StateCallback
        // wrapping below.
        if(bleDevice == null) {
            ErrorCode errorCode = ErrorCode.NONE;
            task = Task.failed(new ErrorWithCode("Device not found", 500));
        } else {
            String bleAddr = bleDevice.rawAddress;
            if(bleAddr == null) {
                ErrorCode errorCode = ErrorCode.NONE;
                task = Task.failed(new ErrorWithCode("Ble address not found", 402));
            } else {
                // Any earlier request for the same device name is cancelled before this one
                // starts.
                requester.cancelRequest(command.deviceName);
                // The update subscription is created only while pendingChannel is null and is
                // stored there. Later startAuth calls therefore add no further subscribers while
                // it is set.
                if(requester.pendingChannel == null) {
                    BooleanStateHolder updates = (BooleanStateHolder) store.updates;
                    EventSource refreshSource = StringUtils.wrap(updates, updates);
                    MappedSource mappedSource = new MappedSource(refreshSource, new FunctionAdapter(3), 3);
                    Cancellable refreshWrapper = new Cancellable(new CallbackDispatcher(21, requester),
                                                                 new ContinuityCallback(26));
                    mappedSource.subscribe(refreshWrapper);
                    requester.pendingChannel = refreshWrapper;
                }
                String string2 = bleDevice.toString();
                AppLog.info("AuthRequestManager", "startAuth", "[START] " + string2);
                DeviceIdentity info = bleDevice.identity;
                DeviceType deviceType = info.type;
                short advFlags = bleDevice.advFlags;
                // Develop mode is on when bit 0x800 of advFlags is set or the device reports
                // develop mode. For example, advFlags 0x0801 gives develop true. A pre-shared key
                // is then used when develop mode is on or the device holds one.
                boolean develop = (advFlags & 0x800) != 0;
                if(develop || bleDevice.isDevelopMode())
                    develop = true;
                boolean preShared = develop || bleDevice.hasPreSharedKey;
                int requestId = request.requestId;
                boolean peerAvailable = false;
                // peerAvailable becomes true only if the device is SAK-capable without noSak and
                // the local side supports SAK. In addition, the registry must have no entry for
                // the hex-decoded device name, or an entry that is not valid at the current
                // elapsed time for NO_SAK.
                if(!info.noSak && info.sakCapable) {
                    if(requester.clock.isSakSupported()) {
                        AppSessionManager registry = (AppSessionManager) requester.bluetoothConfig;
                        String deviceName = command.deviceName;
                        PairingStatus status = PairingStatus.WAITING;
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        PairingStatus noSak = PairingStatus.NO_SAK;
                        PropertyContainer entry = (PropertyContainer) ((ConcurrentHashMap) registry.fourth)
                                .get(StringUtil.hexToInt(deviceName));
                        peerAvailable = entry == null || !entry.isValidAt(noSak, elapsedRealtime);
                    }
                }
                AuthMethod method;
                // Trusted types use a pre-shared key if one applies, otherwise account. A
                // non-trusted device with a token and a local message is forced to a pre-shared
                // key. Buddy devices use SAK only when peerAvailable and bit 0x800 are both set,
                // otherwise account. All remaining types use SAK when peerAvailable, otherwise a
                // PIN code.
                if(deviceType.isTrusted()) {
                    // authentication method based on deviceType
                    method = (preShared) ? AuthMethod.PRE_SHARED_KEY : AuthMethod.ACCOUNT;
                    if(method == AuthMethod.PRE_SHARED_KEY)
                        request.dirty = true;
                } else if(info.token && request.localMessage != null) {
                    method = AuthMethod.PRE_SHARED_KEY;
                    preShared = true;
                    // Marking the request dirty makes PeerConnectCallback later treat the peer as
                    // pre-transfer.
                    request.dirty = true;
                } else {
                    if(deviceType == DeviceType.BUDDY_DEVICE) {
                        boolean develop_ = peerAvailable && (advFlags & 0x800) != 0;
                        method = (develop_ ? AuthMethod.SAK : AuthMethod.ACCOUNT);
                    } else
                        method = (peerAvailable ? AuthMethod.SAK : AuthMethod.PIN_CODE);
                }
                AuthResponseData comm = channel.status;
                byte[] bytes = comm.toBytes();
                // The MAC key is the serialized auth status, and no salt is set.
                SecurityContext securCtx = new SecurityContext();
                securCtx.macKey = bytes;
                securCtx.salt = null;
                AuthRequest authRequest = new AuthRequest(command, method, securCtx, deviceType, comm,
                                                          preShared, develop,
                                                          peerAvailable, requestId, advFlags);
                String address = bleDevice.address;
                String bleAddress = bleDevice.rawAddress;
                int port = bleDevice.port;
                TcpEndpoint socketInfo = new TcpEndpoint(port, address, bleAddress);
                DeviceDetail info_ = bleDevice.identity.detail;
                // Detail and mapper are attached only when the device has a non-external detail.
                if(info_ != null && !info_.external) {
                    AuthRequestMapper mapper = requester.authFactory;
                    socketInfo.detail = info_;
                    socketInfo.mapper = mapper;
                }
                ConnectionType connType = channel.connectionType;
                // At most one link option is applied. LAN comes first for develop-mode devices
                // with an available NSD link. Otherwise window, Aware and then LAN are tried in
                // that order, and a device matching none leaves the endpoint unchanged.
                if(bleDevice.isDevelopMode() && bleDevice.nsdLinkState.isAvailable()) {
                    socketInfo.lanEnabled = true;
                    authRequest.lanEnabled = true;
                } else {
                    // link types with ordinal 3 or 4 may use the window option
                    int ordinal = bleDevice.deviceKind.ordinal();
                    // Window mode also requires window support, an unblocked device, a non-LAN
                    // status and the PRE_SHARED_KEY method. An account or SAK request never gets a
                    // window.
                    if((ordinal == 3 || ordinal == 4) && bleDevice.windowSupported && !bleDevice.blocked
                            && comm.type != ConnectionType.LAN
                            && authRequest.authMethod == AuthMethod.PRE_SHARED_KEY) {
                        int window = bleDevice.windowSize;
                        socketInfo.windowEnabled = true;
                        socketInfo.windowSize = window;
                        authRequest.windowEnabled = true;
                    } else if(connType == ConnectionType.AWARE && bleDevice.aware) {
                        socketInfo.connectionType = connType;
                        int awareId = bleDevice.awareId;
                        socketInfo.awareEnabled = true;
                        socketInfo.awareId = awareId;
                    } else if(connType == ConnectionType.LAN && bleDevice.nsdLinkState.isAvailable()) {
                        socketInfo.connectionType = connType;
                        socketInfo.lanInfo = bleDevice.nsdLinkState;
                    }
                }
                ActionHandler handler = new ActionHandler(socketInfo, authRequest);
                // Both dispatchers share the same ActionHandler, so the endpoint and auth request
                // built above reach both steps.
                Task chaining = new Chain(new ErrorDetail(1, new TaskDispatcher(19, requester, handler)),
                                          new TaskDispatcher2(requester, request, handler, 10),
                                          1);
                task = chaining;
            }
        }
        // The timeout covers the whole auth task, including the early failures, and results are
        // delivered on the shared scheduler. ConnectionTask kind 3 follows. StateCallback kind 2
        // then maps a TimeoutException to error code 438 and passes any other error to setError.
        Chain authChain = new Chain(task.withTimeout(AppConfig.CONNECT_TIMEOUT.duration,
                                                     AppConfig.CONNECT_TIMEOUT.unit,
                                                     scheduler()).deliverOn(scheduler()),
                                    new ConnectionTask(this, request, 3),
                                    1);
        return(new ChainedTask(authChain, new StateCallback(request, 2), 1));
    }

    /**
     * Fetched from ThreadPools on the first call and reused afterwards. Every timeout and
     * deliverOn in this class goes through it.
     */
    public final Scheduler scheduler() {
        if(this.scheduler == null)
            this.scheduler = this.timerProvider.getDefaultScheduler();
        return(this.scheduler);
    }

    /* The steps the request use case chains: authentication over BLE first, then the transport. */
    public final Task connectStep(ConnectionRequest request) {
        return startAuth(request);
    }

    /* Prepares Aware for the peer; the Aware link itself comes with the transfer step. */
    public final Task awareStep(ConnectionRequest request) {
        return ((WifiStateManagerImpl) this.bleService).enableAware(request.channel.netName, MessageKind.REQUEST);
    }

    /* Prepares a direct link: P2P is enabled and a group made, other types connect at once. */
    public final Task directStep(ConnectionRequest request) {
        return request.channel.connectionType == ConnectionType.P2P ? connectBle(request) : connect(request);
    }

    /**
     * Delegates to connect, so auto-GO peers take the group-owner path again and all others go
     * through connectByType.
     */
    public final Task transferStep(ConnectionRequest request) {
        return connect(request);
    }

    // Waits until the connection request reaches DISCONNECTED.
    public final ChainedTask waitForDisconnect(ConnectionRequest connection) {
        BooleanStateHolder slot = resultSlot;
        EventSource eventSource = StringUtils.wrap(slot, slot);
        // Each event from resultSlot passes through StateCallback kind 3 and then a
        // CallbackAdapter(2) filter. The wait ends with the first event that survives both.
        MappedSource mappedSource = new MappedSource(eventSource, new StateCallback(connection, 3), 3);
        FilterSource eventFilter = new FilterSource(mappedSource,
                                                    new CallbackAdapter(2),
                                                    1);
        EventSource eventSource2 = new EventSource(eventFilter, 2);
        AppConfig config = AppConfig.DISCONNECT_TIMEOUT;
        Scheduler scheduler = scheduler();
        // DISCONNECT_TIMEOUT bounds the wait. StateCallback kind 4 records error code 100 only for
        // a timeout and leaves the code unchanged for other errors.
        return(new ChainedTask(eventSource2.withTimeout(config.duration, config.unit, scheduler)
                                          .first(),
                               new StateCallback(connection, 4),
                               1));
    }
}
