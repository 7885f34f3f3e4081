/*
 * Drives outgoing connection requests. The constructor takes its services from a ServiceContainer
 * and points the request manager's two callback slots back to this object. It then subscribes
 * reactive chains that send pending responses to a dispatcher and visibility events to a stop
 * handler, and it starts listening either at once or when a later level event arrives.
 * startTransfer turns a sender id into a BleDevice, waiting up to a timeout when the device has no
 * address, and hands it to connect. connect builds the command, checks that the peer is free,
 * fills in auth and P2P settings, records the request and subscribes its task chain.
 */
package app.connection2;

import android.os.Messenger;

import api.base.BaseContract;
import api.base.BroadcastSender;

import app.wifi.aware.WifiStateManagerImpl;
import app.ble.FunctionAdapter;
import broadcast.BroadcastManagerImpl;
import app.session.AppSessionManager;
import app.component.ComponentHolder;
import app.config.AppConfig;
import app.connection.BuddyAwareNotifier;
import app.connection.ConnectionRequestManager;
import app.connection.ConnectionResponseDispatcher;
import app.connection.ConnectionResponseUseCase;
import app.connection.DiscoveryResponseUseCase;
import app.command.ActionCommandCommunicator;
import app.connection.ConnectionEventHandler2;
import app.connection.ConnectionEventHandler3;
import app.connection.ConnectionTask;
import app.connection.SamsungAccountRepository;
import app.connection.TaskDispatcher;
import app.connectivity.Connectivity;
import app.continuity.IdSetRepository;
import app.continuity.discovery.PhoneVisibilityRepository;
import app.core.AttachAction;
import decision.Decider;
import app.device.BleDevice;
import app.listener.ConnectionListener;
import app.registry.DeviceRegistry;
import app.registry.TimerProvider;
import app.error.ErrorCode;
import app.flags.DeviceFlags;
import app.identity.DeviceExpiryFilter;
import app.mde.device.AuthResponseData;
import app.mde.device.Command;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceKind;
import app.mde.device.DeviceType;
import app.mde.device.Envelope;
import app.mde.device.MessageKind;
import app.mde.device.ObjectPair;
import app.mde.device.PeerInfo;
import app.mde.device.Timestamped;
import app.mde.device.VisibilityLevel;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;
import app.device4.PrivacyMask;
import app.device4.SemPlatform;
import app.registry.Registry;
import app.options.ConnectionOptions;
import app.aware.AwareEnvironment;
import app.environment.CacheProvider;
import app.social.ContinuityCallback;
import app.store.DeviceStore;
import sources.EventSource;
import app.device3.ThreadPools;
import app.task.Task;
import app.text.StringUtils;
import app.util.AppLog;
import app.util.CallbackAdapter;

import auth.token.SharedKeyRepository;

import wifi.p2p.P2pHelperImpl;
import wifi.p2p.P2pInterface;
import wifi.p2p.P2pOperation;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ConnectionManager {
   public c2.f_2 pendingSubscription;
   /**
    * Every observer this class subscribes, in the constructor or in startTransfer, is passed to
    * queue.c, so this object holds all of them.
    */
   public final W1.a_2 queue = new W1.a_2(0);
   public final DiscoveryResponseUseCase settings;
   public final ConnectionRequestManager requestUseCase;
   public final ConnectionResponseUseCase deviceRegistry;

   public final BaseContract idGenerator;

   public final Decider transport;
   public final CacheProvider sessionStore;
   public final ThreadPools networkInfo;
   public final Registry policy;
   public final NsdServerRepository context;
   public final AwareEnvironment deviceInfo;
   public final DeviceRegistry repository;
   public final TimerProvider storage;
   public final app.device3.GnssMonitorRepository preferences;
   public final BroadcastManagerImpl eventBus;
   public final BroadcastSender timerFactory;
   public final PhoneVisibilityRepository viewModel;
   public final SamsungAccountRepository connectionListener;
   public final AttachAction messengerHolder;

   /**
    * Field order matters: networkInfo must be set before the pending chain is built, because that
    * chain reads its default scheduler.
    */
   public ConnectionManager(
           ComponentHolder componentHolder,
           DiscoveryResponseUseCase settings,
           ConnectionRequestManager requestUseCase,
           ConnectionResponseUseCase deviceRegistry,
           BaseContract idGenerator,
           Decider transport,
           BroadcastManagerImpl eventBus,
           BroadcastSender timerFactory,
           AttachAction messengerHolder,
           SamsungAccountRepository connectionListener
   ) {
      this.settings = settings;
      this.requestUseCase = requestUseCase;
      this.deviceRegistry = deviceRegistry;
      this.idGenerator = idGenerator;
      this.transport = transport;
      this.messengerHolder = messengerHolder;
      this.connectionListener = connectionListener;

      // componentHolder must really be a ServiceContainer, or the cast throws ClassCastException
      // before any subscription exists.
      ServiceContainer container = (ServiceContainer)componentHolder;

      sessionStore = container.getCache();
      policy = container.getSessionManager();
      context = container.getStoreA();
      viewModel = container.getCallbackSender();
      deviceInfo = container.getAwareEnvironment();
      repository = container.getTokenStore();
      storage = container.getTimerProvider();
      preferences = container.getEventBus();
      networkInfo = container.getPageStore();
      this.eventBus = eventBus;
      this.timerFactory = timerFactory;

      // Both callback slots get their own holder, and each holder points to this manager.
      requestUseCase.callback = new ConnectionHolder(this);
      requestUseCase.secondaryCallback = new ConnectionHolder(this);

      t2.b_2 pendingSubject = settings.pendingSubject;
      // Pending responses from settings are delivered on the networkInfo default scheduler. After
      // filter 15 they go to a ConnectionResponseDispatcher on deviceRegistry.
      h2.A_2 pendingSource = S2.c_2.e(pendingSubject, pendingSubject).h(networkInfo.getDefaultScheduler());
      ContinuityCallback pendingFilter = new ContinuityCallback(15);
      V1.e_2 pendingEvents = new h2.s_2(pendingSource, pendingFilter, 1);
      ConnectionResponseDispatcher dispatcher = new ConnectionResponseDispatcher(deviceRegistry, 5);
      ContinuityCallback pendingError = new ContinuityCallback(26);
      c2.f_2 pendingObserver = new c2.f_2(dispatcher, pendingError);
      pendingEvents.j(pendingObserver);
      this.queue.c(pendingObserver);

      t2.b_2 visibilitySubject = this.viewModel.preEnableSubject;
      h2.g_2 visibilitySource = StringUtils.wrap(visibilitySubject, visibilitySubject);
      ContinuityCallback visibilityFilter = new ContinuityCallback(17);
      V1.e_2 visibilityEvents = new h2.i_2(visibilitySource, visibilityFilter, 3);
      // Each visibility event that passes filter 17 reaches the kind 0 handler, which sends the
      // stop-service intent.
      ActionHandler stopHandler = new ActionHandler(this, 0);
      ContinuityCallback visibilityError = new ContinuityCallback(26);
      c2.f_2 visibilityObserver = new c2.f_2(stopHandler, visibilityError);
      visibilityEvents.j(visibilityObserver);
      this.queue.c(visibilityObserver);

      // When visibility is not NO_ONE, listening starts right away and the deferred subscription
      // below is never made. This return is the constructor's last step, so it skips nothing else.
      if(this.viewModel.getVisibilityType() != VisibilityLevel.NO_ONE) {
         settings.startListen(0);
         return;
      }
      t2.b_2 levelSubject = this.viewModel.preEnableSubject;
      h2.g_2 levelSource = StringUtils.wrap(levelSubject, levelSubject);
      ContinuityCallback levelFilter = new ContinuityCallback(18);
      h2.i_2 filteredLevels = new h2.i_2(levelSource, levelFilter, 3);
      V1.e_2 firstLevel = new h2.g_2(filteredLevels, 2);
      // With NO_ONE visibility, startListen(0) waits until the level stream, filtered by 18 and
      // wrapped by h2.g_2, reaches this kind 1 handler.
      ActionHandler listenHandler = new ActionHandler(this, 1);
      ContinuityCallback levelError = new ContinuityCallback(26);
      c2.f_2 levelObserver = new c2.f_2(listenHandler, levelError);
      firstLevel.j(levelObserver);
      this.queue.c(levelObserver);

   }

   /**
    * The arguments map onto connect as type to priority, transType to retryCount, breakType to
    * flowId and senderId to payload.
    */
   public final void startTransfer(String sender, int type, int transType, int breakType, byte[] senderId, Messenger messenger) {
      AttachAction holder = this.messengerHolder;
      // The messenger is stored under the lock on holder.primary, and before the lookup, so it is
      // set even when the device turns out to be unknown.
      synchronized (holder.primary) {
         holder.secondary = messenger;
      }

      ConnectionOptions options = (ConnectionOptions)this.storage;
      BleDevice device = options.findDevice(sender);
      // An unknown sender goes straight to reportNotFound, and no request is built.
      if(device == null) {
         this.reportNotFound(sender);
         return;
      }
      // A device that already has an address connects at once. An empty address means waiting for
      // a matching entry in the device stream.
      if(!device.address.isEmpty()) {
         this.connect(device, type, transType, breakType, senderId);
         return;
      }
      // No address yet: look the device up again in the device stream, with a timeout
      W1.a_2 disposables = this.queue;
      t2.b_2 devices = (t2.b_2) options.state;
      h2.g_2 source = StringUtils.wrap(devices, devices);
      ContinuityCallback mapper = new ContinuityCallback(16);
      h2.i_2 mapped = new h2.i_2(source, mapper, 1);
      P2pOperation matcher = new P2pOperation(sender, 2);
      h2.i_2 matching = new h2.i_2(mapped, matcher, 3);
      V1.e_2 firstMatch = new h2.g_2(matching, 2);
      AppConfig config = AppConfig.DEFAULT;
      // The wait uses the timeout and unit from AppConfig.DEFAULT. Expiry or a stream error goes
      // to the TaskDispatcher given the sender.
      V1.e_2 timed = firstMatch.l(config.timeout, config.unit, s2.f_2.b);
      // When a match is found, ResultConsumer clones the device and calls connect with these same
      // four arguments.
      ResultConsumer onFound = new ResultConsumer(this, type, transType, breakType, senderId);
      TaskDispatcher onError = new TaskDispatcher(13, this, sender);
      c2.f_2 observer = new c2.f_2(onFound, onError);
      timed.j(observer);
      disposables.c(observer);
   }

   public final void connect(BleDevice device, int priority, int retryCount, int flowId, byte[] payload) {
       String deviceName = device.name;
       String deviceId = device.address;
       // priority is used twice: it picks the ConnectionType here and it becomes the first command
       // byte below.
       ConnectionType connectionType = ConnectionType.fromValue(priority);
       DeviceKind deviceKind = device.deviceKind;
       boolean discovered = device.discoverable;

       PeerInfo channel = new PeerInfo(deviceName, deviceId, connectionType, deviceKind, MessageKind.REQUEST);
       channel.discovered = discovered;
       String sourceId = device.address;

       int requestId = ((ActionCommandCommunicator) this.idGenerator).nextRequestId();
       // The command is two header bytes plus the payload. Example: a 6-byte payload with priority
       // 1 and retryCount 200 gives 8 bytes [1, -56, p0..p5], because the byte cast wraps 200 to
       // -56. A null payload gives just the 2 header bytes.
       int payloadLen = (payload != null) ? payload.length + 2 : 2;
       byte[] commandData = new byte[payloadLen];
       commandData[0] = (byte) priority;
       commandData[1] = (byte) retryCount;
       if (payload != null) {
           System.arraycopy(payload, 0, commandData, 2, payloadLen - 2);
       }
       Command command = new Command(requestId, 0, sourceId, commandData);

       DeviceType deviceType = device.identity.type;
       ConnectionRequest request = new ConnectionRequest(command, channel, flowId, deviceType);

       AppSessionManager registry = (AppSessionManager) this.repository;
       ((ConcurrentHashMap) (channel.deviceType == MessageKind.REQUEST
               ? registry.second : registry.third)).put(channel.netName, channel);
       ((t2.b_2) registry.fifth).d(ConnectionListener.found(channel));

       ConnectionRequestManager requestUseCase = this.requestUseCase;
       Connectivity connectivity = requestUseCase.connectivity;
       Command requestCommand = request.command;
       String commandKey = requestCommand.deviceName;
       String sourceKey = requestCommand.deviceName;
       HashMap requests = requestUseCase.requests;
       // Requests are keyed by the command's deviceName, and commandKey and sourceKey read that
       // same field.
       ConnectionRequest inProgress = (ConnectionRequest) requests.get(commandKey);
       PeerInfo peer = request.channel;

       // Availability check of the sender before a new request starts
       boolean unavailable;
       // If a request for this key is already running, it is cancelled with code 102 and the new
       // one is dropped too, so neither goes ahead.
       if (inProgress != null) {
           AppLog.error("ConnectionRequestUseCaseImpl", "isNotAvailable", "ALREADY_IN_PROGRESS " + inProgress);
           String pendingKey = inProgress.command.deviceName;
           ErrorCode errorCode = ErrorCode.NONE;
           requestUseCase.cancelConnect(pendingKey, 102);
           unavailable = true;
       } else {
           String peerName = peer.peerId;
           ConnectionType peerConnectionType = peer.connectionType;

           boolean isSenderAvailable;
           // P2P needs P2P to be inactive and the peer not busy. Id-set entries that the expiry
           // filter matches for the current time are removed first. The peer's mapped id is
           // checked for reachability, or the peer name when no entry remains.
           if (peerConnectionType == ConnectionType.P2P) {
               if (!connectivity.isP2pActive() && !connectivity.isBusy(peerName)) {
                   ConcurrentHashMap p2pMap = ((IdSetRepository) connectivity.idSets).entries;
                   long currentTimeMillis = System.currentTimeMillis();
                   p2pMap.values().removeIf(new DeviceExpiryFilter(11, currentTimeMillis));
                   Timestamped p2pEntry = (Timestamped) p2pMap.get(peerName);
                   String p2pPeer;
                   if (p2pEntry != null) {
                       p2pPeer = p2pEntry.value;
                   } else {
                       p2pPeer = null;
                   }
                   isSenderAvailable = connectivity.isPeerReachable(p2pPeer != null ? p2pPeer : peerName);
               } else {
                   isSenderAvailable = false;
               }
           } else if (peerConnectionType == ConnectionType.AWARE) {
               if (!connectivity.isBusy(peerName)) {
                   isSenderAvailable = connectivity.isAwareReady();
               } else {
                   isSenderAvailable = false;
               }
           } else if (peerConnectionType == ConnectionType.LAN) {
               isSenderAvailable = !connectivity.isBusy(peerName);
           } else {
               AppLog.error("ConnectionAvailabilityChecker", "isSenderAvailable",
                       "invalid: " + peerConnectionType);
               isSenderAvailable = false;
           }

           if (isSenderAvailable) {
               unavailable = false;
           } else {
               AppLog.error("ConnectionRequestUseCaseImpl", "isNotAvailable", "SOURCE_BUSY " + request);
               ErrorCode errorCode = ErrorCode.NONE;
               // A busy or unreachable source fails the request with code 503.
               requestUseCase.emitConnectionFail(request, 503, 0);
               unavailable = true;
           }
       }

       if (unavailable) {
           return;
       }

       // The device is looked up again by the command key, and a missing device fails the request
       // with code 500.
       BleDevice target = ((ConnectionOptions) this.storage).findDevice(sourceKey);

       if (target == null) {
           ErrorCode errorCode = ErrorCode.NONE;
           requestUseCase.emitConnectionFail(request, 500, 0);
           return;
       }

       String requestStr = String.valueOf(request);
       DeviceFlags deviceFlags = DeviceFlags.PRE_TRANSFER;
       int flagBit = request.requestId;
       AppLog.info("ConnectionRequestUseCaseImpl", "connect",
               requestStr + ", preTransfer = " + deviceFlags.isSet(flagBit) + ", connectionType = " + peer.connectionType);

       DeviceStore store = requestUseCase.store;
       ConnectionType peerType = peer.connectionType;
       SharedKeyRepository repo = (SharedKeyRepository) requestUseCase.storage;
       // The stored shared-key token is kept on the request, and whether it exists sets
       // hasPreSharedKey.
       Envelope token = request.localMessage = repo.getToken(sourceKey, MessageKind.REQUEST);
       target.hasPreSharedKey = token != null;

       // A bonded target or a stored token marks the peer as paired.
       if (target.bonded || token != null) {
           peer.paired = true;
       }

       ConnectionType lan = ConnectionType.LAN;
       if (peerType == lan) {
           peer.rank = store.getConnectedBand(target.rawBytes);
       }

       int requestKey = command.commandId;
       AuthResponseData authData = new AuthResponseData(peerType);
       DeviceIdentity identity = target.identity;
       // For buddy devices the key data is a hash built from the buddy id and the command id.
       // Every other device type gets 8 random bytes.
       authData.keyData = (identity.type == DeviceType.BUDDY_DEVICE)
               ? repo.createBuddyHash(identity.buddyId, requestKey, true)
               : repo.generateRandomBytes(8);

       // && binds tighter than ||, so the nonce is copied for every LAN peer, and for other peers
       // only when the target supports retry and clock feature 2048 is set.
       if (peerType == lan || target.supportsRetry() && requestUseCase.clock.hasFeature(2048)) {
           authData.nonce = target.nonce;
       }

       // P2P settings depend on the platform, the P2P state and the target's kind
       p2pSetup: {
           // Only P2P peers get a mode. Without the Sem platform, the mode is 2 with the network
           // info.
           if (peerType == ConnectionType.P2P) {
               if (SemPlatform.available) {
                   P2pInterface p2pInterface = (P2pInterface) ((P2pHelperImpl) connectivity.p2pHelper).wrapper;
                   // On the platform, a mode is considered only while P2P is not connected and
                   // either Aware is unavailable or P2P hotspot concurrency is supported.
                   // Otherwise the mode stays unset.
                   if (!p2pInterface.p2pInfo.isConnected()
                           && (!((WifiStateManagerImpl) connectivity.awareEnvironment).isAwareAvailable()
                               || ((DeviceStore) connectivity.deviceStore).isMyP2pHotspotConcurrencySupported())) {
                       byte[] advData = target.rawBytes;
                       boolean bondedEnabled = target.bonded && store.isStandardPlus();

                       int ordinal = target.deviceKind.ordinal();
                       // Kinds with ordinal 3 or 4, and grouped kinds (1, 2, 5, 6) whose flagsExt
                       // bit 0x20 is clear, go to mode 1.
                       if (ordinal != 3 && ordinal != 4) {
                           int kindOrdinal = target.deviceKind.ordinal();
                           boolean groupedKind = kindOrdinal == 1 || kindOrdinal == 2 || kindOrdinal == 5 || kindOrdinal == 6;
                           if (!groupedKind || (target.flagsExt & 0x20) != 0) {
                               // The rest get a mode only when bondedEnabled is true and the kind
                               // is grouped. Otherwise they leave the block with no mode.
                               if (bondedEnabled) {
                                   int bondedOrdinal = target.deviceKind.ordinal();
                                   if (bondedOrdinal == 1 || bondedOrdinal == 2 || bondedOrdinal == 5 || bondedOrdinal == 6) {
                                       // When the advert lacks connection mode or continuity
                                       // support, and the target is not XR, the frequency decides
                                       // the setting. Otherwise the mode is 2 with the network
                                       // info.
                                       if (!store.hasConnectionMode(advData) || !store.isContinuitySupported(advData)) {
                                           DeviceKind targetKind = target.deviceKind;
                                           if (targetKind != DeviceKind.XR) {
                                               int channelNumber = store.getFrequency(advData, targetKind);
                                               // Example: a frequency of 36 sets requestedFrequency
                                               // to 36, the pair to (0, 36) and the mode to 3. A
                                               // frequency of 0 or less sets nothing, and the block
                                               // is still left.
                                               if (channelNumber > 0) {
                                                   authData.requestedFrequency = channelNumber;
                                                   Integer key = 0;
                                                   Integer value = channelNumber;
                                                   authData.setPair(new ObjectPair(key, value));
                                                   authData.mode = 3;
                                               }
                                               break p2pSetup;
                                           }
                                       }
                                       authData.mode = 2;
                                       authData.secret = store.getNetworkInfo();
                                   }
                               }
                               break p2pSetup;
                           }
                       }
                       // Mode 1 carries the network info. Bonded standard-plus targets also get
                       // the frequency from their advert, with no check that it is positive.
                       authData.mode = 1;
                       authData.secret = store.getNetworkInfo();
                       if (bondedEnabled) {
                           authData.requestedFrequency = store.getFrequency(advData, target.deviceKind);
                       }
                   }
               } else {
                   authData.mode = 2;
                   authData.secret = store.getNetworkInfo();
               }
           }
       }

       peer.status = authData;
       // The request is stored only after every check has passed. From now on, a second connect
       // with the same key is treated as in progress and cancels both.
       requests.put(commandKey, request);

       app.connection.ConnectionManager steps = requestUseCase.deps;
       V1.l_2 chain;
       // The pre-transfer bit comes from request.requestId. When it is set, connect runs joined
       // with the Aware or direct step, or alone. When it is clear, Aware joins connect, aware and
       // transfer, and every other type joins transfer with connect.
       if (deviceFlags.isSet(flagBit)) {
           AuthResponseData status = peer.status;
           ConnectionType statusType = status.type;
           if (statusType == ConnectionType.AWARE) {
               V1.l_2 joined = V1.l_2.o(steps.connectStep(request), steps.awareStep(request), new FunctionAdapter(10));
               BuddyAwareNotifier awareHandler = new BuddyAwareNotifier(steps, statusType, target, request, peer);
               i2.d awareChain = new i2.d(joined, awareHandler, 2);
               ConnectionTask awareDone = new ConnectionTask(steps, request, 8);
               chain = new i2.d(awareChain, awareDone, 3);
           } else if (status.isDirect()) {
               V1.l_2 joined = V1.l_2.o(steps.connectStep(request), steps.directStep(request), new FunctionAdapter(10));
               ConnectionTask directDone = new ConnectionTask(steps, request, 9);
               chain = new i2.h_2(joined, directDone, 0);
           } else {
               Task connectStep = steps.connectStep(request);
               ConnectionTask connectDone = new ConnectionTask(steps, request, 1);
               chain = new i2.h_2(connectStep, connectDone, 0);
           }
       } else if (peer.status.type == ConnectionType.AWARE) {
           chain = V1.l_2.n(steps.connectStep(request), steps.awareStep(request), steps.transferStep(request), new CallbackAdapter(3));
       } else {
           Task transferStep = steps.transferStep(request);
           Task connectStep = steps.connectStep(request);
           ConnectionTask connectDone = new ConnectionTask(steps, request, 5);
           V1.l_2 joined = V1.l_2.o(transferStep, new i2.h_2(connectStep, connectDone, 0), new FunctionAdapter(10));
           ConnectionTask joinedDone = new ConnectionTask(steps, request, 6);
           i2.h_2 mapped = new i2.h_2(joined, joinedDone, 0);
           ConnectionTask finished = new ConnectionTask(steps, request, 7);
           chain = new i2.d(mapped, finished, 1);
       }

       ConnectionEventHandler2 managerAction = new ConnectionEventHandler2(requestUseCase, 2);
       i2.d withManager = new i2.d(chain, managerAction, 2);
       ConnectionEventHandler3 successAction = new ConnectionEventHandler3(requestUseCase, request, 3);
       i2.d withSuccess = new i2.d(withManager, successAction, 3);
       ConnectionEventHandler3 resultAction = new ConnectionEventHandler3(requestUseCase, request, 4);
       // Every variant is wrapped in the same manager, success and result handlers before it is
       // subscribed.
       V1.l_2 finalChain = new i2.h_2(withSuccess, resultAction, 2);
       CallbackAdapter onComplete = new CallbackAdapter(11);
       ContinuityCallback onError = new ContinuityCallback(26);
       c2.d observer = new c2.d(1, onComplete, onError);
       finalChain.i(observer);
       // Only the newest observer is kept in request.pendingCall, and an earlier one is first
       // passed to Z1.a_2.a.
       c2.d previous = (c2.d) request.pendingCall;
       if (previous != null) {
           Z1.a_2.a(previous);
       }
       request.pendingCall = observer;
   }

   public final void reportNotFound(String sender) {
      // Only the logged id is masked. The failure notification gets the raw sender.
      AppLog.error("ConnectionViewModel", "connect", "NOT FOUND " + PrivacyMask.maskDeviceId(sender));
      ErrorCode errorCode = ErrorCode.NONE;
      messengerHolder.notifyConnectionFailure(sender);
   }
}
