/*
 * Holds the shared core of a Wi-Fi Aware publish or subscribe role: the session state, the current
 * DiscoverySession, and maps of peer states, known AwarePeers and pending follow-up messages,
 * which AwareDiscoveryCallback also mutates. attachSession starts or reuses a session according to
 * state and retries config failures; connectPeer and subscribePeer build on it. Outgoing commands
 * and messages become AwareFollowUp requests sent through sendCommand, and their results return
 * through pendingMessages. clearPeer and releaseSession undo this and reset everything once no
 * DiscoveryConfig remains active; close clears every peer.
 */
package app.wifi.aware;

import android.net.wifi.aware.Characteristics;
import android.net.wifi.aware.DiscoverySession;
import android.net.wifi.aware.WifiAwareManager;
import android.net.wifi.aware.WifiAwareSession;

import androidx.appcompat.widget.w0_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.auth2.ProtocolCallback;
import app.ble.FunctionAdapter;
import broadcast.BroadcastManagerImpl;
import app.callbacks.CallbackFunction;
import app.chain.Chain;
import app.chain.ChainedTask;
import app.chain.TaskStep;
import app.text.StringUtils;
import app.config.AppConfig;
import app.crypto.CipherUtil;
import app.device.proto.CommandInfo;
import app.device.proto.CommandType;
import app.device.proto.ConnectInfo;
import app.device.proto.Envelope;
import app.device.proto.MessageEnvelope;
import app.device.proto.MessageEnvelopeBuilder;
import app.device.proto.MessageTypeCase;
import app.device2.RepositoryFunctions;
import app.device3.ThreadPools;
import app.device4.PrivacyMask;
import app.error.ErrorCode;
import app.state.BooleanStateHolder;
import app.flow.Publisher;
import app.flow.RetryPublisher;
import app.lifecycle.AsyncCloseable;
import app.mde.device.AwarePeer;
import app.mde.device.PeerInfo;
import app.netutil.ServiceContainer;
import app.aware.AwareEnvironment;
import app.aware.AwareManagerHost;
import app.reactive.Observable;
import app.task.Task;
import schedulers.Threads;
import app.social.AgreementCheck;
import app.social.ContextFunction;
import app.repository.ConfigStore;
import app.store.DeviceStore;
import app.repository.MoseyProvider;
import sources.DelayedTask;
import sources.ErrorDetail;
import sources.EventSource;
import app.tasks.RetryTask;
import app.util.AppLog;
import app.util.ErrorWithCode;
import app.util.RetryFunction;
import app.util.StringUtil;
import bluetooth.FieldMatcher;

public abstract class AwareSessionBase implements AsyncCloseable, app.aware.ClientHandle {
    public final AwareManagerHost platformConfig;
    public final BroadcastManagerImpl netListener;
    public final ConfigStore connectionManager;
    public final MoseyProvider serviceManager;
    public final ThreadPools awareConfig;
    public final DeviceStore publishManager;
    public final AwareEnvironment attachConfig;
    public String logTag = "AwareHelper";
    /**
     * Configs of the callers currently using the session; releaseSession resets the session once
     * this set is empty.
     */
    public final HashSet<DiscoveryConfig> activeConfigs = new HashSet<>(8);
    /**
     * peers is keyed by peerRecord.netName, while awarePeers is keyed by AwarePeer.peerName in hex
     * form.
     */
    public final HashMap<String, PeerState> peers = new HashMap<>(8);
    public final HashMap<String, AwarePeer> awarePeers = new HashMap<>(8);
    /**
     * Keyed by message id; entries leave through the send-result callbacks, clearPeer or
     * resetSession.
     */
    public final HashMap<Integer, AwareFollowUp> pendingMessages = new HashMap<>(8);
    public final BooleanStateHolder stateEvents = new BooleanStateHolder();
    public final BooleanStateHolder peerEvents = new BooleanStateHolder();
    /**
     * attachSession reads this to choose between starting, failing at once or the STARTED path.
     */
    public SessionState state = SessionState.NONE;
    public final w0_2 retryHandler = new w0_2(13, this);
    public DiscoverySession discoverySession;
    public final AwareDiscoveryCallback discoveryCallback = new AwareDiscoveryCallback(this);

    public abstract Chain createPeerOperation(PeerState peerState);

    public abstract Task disconnect(PeerState peerState);

    public abstract String getServiceName();

    public abstract byte[] getServiceSpecificInfo();

    public abstract boolean isSubscriber();

    public abstract void publish(WifiAwareSession wifiAwareSession);

    public abstract void restartSession();

    public AwareSessionBase(ServiceContainer components, AwareManagerHost platformConfig, BroadcastManagerImpl netListener) {
        this.platformConfig = platformConfig;
        this.netListener = netListener;
        this.connectionManager = components.getConfigStore();
        this.serviceManager = components.getMoseyProvider();
        this.awareConfig = components.getPageStore();
        this.publishManager = components.getPushRegistry();
        this.attachConfig = components.getAwareEnvironment();
        // Assigning the receiver points netListener's callbacks at this session; another session
        // built with the same listener would take them over.
        netListener.receiver = new DispatchConsumer(this, 0);
    }

    // Session config failures (code 302) are retried while fewer than two attempts were made
    public static boolean isNeedRetry(AwareSessionBase session, int attempt, Throwable error) {
        if (error instanceof ErrorWithCode) {
            int code = ((ErrorWithCode) error).code;
            ErrorCode none = ErrorCode.NONE;
            if (code == 302 && attempt < 2) {
                AppLog.info(session.logTag, "isNeedRetry", "retry for AWARE_SESSION_CONFIG_FAIL");
                return true;
            }
        }
        // Any other error, or code 302 once two attempts were made, ends retrying.
        return false;
    }

    public final Observable observeEvents() {
        BooleanStateHolder peerEvents = this.peerEvents;
        return StringUtils.observeOf(peerEvents, peerEvents);
    }

    /**
     * Ordinal 2 is ATTACH_FAILURE and 3 is SESSION_FAILURE. For an attach failure, CANCELED is
     * reported when either wifiEnabled or keepWifiOn is set, and AWARE_ATTACH_FAIL only when both
     * are false.
     */
    public final ErrorCode getFailureReason(SessionState state) {
        switch (state.ordinal()) {
            case 2:
                AwareEnvironment env = this.attachConfig;
                return ((WifiStateManagerImpl) env).wifiEnabled ? ErrorCode.CANCELED : ((WifiStateManagerImpl) env).keepWifiOn ? ErrorCode.CANCELED : ErrorCode.AWARE_ATTACH_FAIL;
            case 3:
                return ErrorCode.AWARE_SESSION_CONFIG_FAIL;
            default:
                return ErrorCode.NONE;
        }
    }

    /**
     * Returns to NONE and drops active configs, known AwarePeers and pending messages, but leaves
     * peers; dropped pending sends never have their sendResult called.
     */
    public final void resetSession() {
        this.state = SessionState.NONE;
        this.activeConfigs.clear();
        this.awarePeers.clear();
        this.pendingMessages.clear();
        DiscoverySession session = this.discoverySession;
        if (session != null) {
            // The field is cleared before close, so it stays null even if close throws; the error
            // is only logged.
            this.discoverySession = null;
            try {
                session.close();
            } catch (Exception e) {
                String str = this.logTag;
                AppLog.errorWithCause(str, "clearDiscoverySession", e);
            }
        }
        ((AwareAttachManager) this.platformConfig).detach(getServiceName());
    }

    /**
     * NONE or STARTING builds a new start by zipping a task that waits on stateEvents with a fetch
     * of AppConfig.FETCH_PARAMS. ATTACH_FAILURE or SESSION_FAILURE fail at once with the code from
     * getFailureReason, and STARTED takes a separate path. Every branch then passes through
     * StartResultHandler, and the result is retried by a RetryPublisher. The switch relies on
     * SessionState's order.
     */
    public final ChainedTask attachSession(DiscoveryConfig sessionConfig) {
        int i = 1;
        Task tap;
        switch (this.state.ordinal()) {
            case 0:
            case 1:
                DelayedTask sessionStart = new RetryTask(new EventSource(this.stateEvents, 2), new StartFunction(this, 0), 1).build();
                TaskStep ensure = this.serviceManager.fetch(AppConfig.FETCH_PARAMS).subscribeOn(this.awareConfig.getDefaultScheduler());
                StartFunction startFunction = new StartFunction(this, i);
                Chain configFetch = new Chain(ensure, startFunction, i);
                RepositoryFunctions repositoryFunctions = new RepositoryFunctions(24);
                Chain mapped = new Chain(configFetch, repositoryFunctions, 2);
                Task combined = Task.zip(sessionStart, mapped, new FunctionAdapter(10));
                tap = combined;
                break;
            case 2:
            case 3:
                ErrorCode reason = getFailureReason(this.state);
                tap = Task.error(new ErrorWithCode(reason.message, reason.code));
                break;
            case 4:
                tap = new ErrorDetail(3, new ContextFunction(7, this));
                break;
            default:
                // Unreachable while SessionState has exactly five constants.
                throw new IncompatibleClassChangeError();
        }
        ChainedTask chainedResume = new ChainedTask(tap, new StartResultHandler(this, sessionConfig, 0), 2);
        RepositoryFunctions predicate = new RepositoryFunctions(20);
        RetryPublisher retried = new RetryPublisher(chainedResume.toSubscribable(), new RetryFunction(predicate), 1);
        return new ChainedTask(new Publisher(retried), new StartResultHandler(this, sessionConfig, 1), 1);
    }

    /**
     * Only valid on an AwareSubscriber; on any other subclass the cast throws ClassCastException.
     * The session is keyed by the peer's netName, so clearPeer's release for the same name
     * balances it.
     */
    public final ChainedTask subscribePeer(PeerState peerState) {
        String peerId = peerState.peerRecord.netName;
        ChainedTask pipeline = attachSession(new DiscoveryConfig(peerId, false));
        AwareSubscriber subscriber = (AwareSubscriber) this;
        ProtocolCallback callback = new ProtocolCallback(7, subscriber, peerId);
        Chain retried = new Chain(pipeline, callback, 0).map(new CallbackFunction(28, subscriber));
        SessionStateHandler handler = new SessionStateHandler(peerState);
        return new ChainedTask(retried, handler, 3);
    }

    /**
     * Relies on DiscoveryConfig equality: clearPeer builds a fresh DiscoveryConfig(peerId, false)
     * to match the one attachSession received. The reset or update runs even when the config was
     * absent, so a release with an empty set still resets.
     */
    public final void releaseSession(DiscoveryConfig sessionConfig) {
        HashSet<DiscoveryConfig> configs = this.activeConfigs;
        if (configs.remove(sessionConfig)) {
            int remaining = configs.size();
            String discoverySessionId = this.discoverySession != null ? ", DiscoverySession@" + this.discoverySession.hashCode() : "";
            String str = this.logTag;
            AppLog.info(str, "stop", this.state + ", remaining=" + remaining + ", " + sessionConfig + discoverySessionId);
        }
        if (configs.isEmpty()) {
            resetSession();
        } else {
            updateSessionState();
        }
    }

    /**
     * enabled stays true only when every active config is preEnabled, and an empty set counts as
     * true. updatePreEnablePackage is called only when pre-enable is supported, this service has
     * an attach request, and the flag actually changes.
     */
    public final void updateSessionState() {
        String serviceName = getServiceName();
        boolean enabled = true;
        for (DiscoveryConfig config : this.activeConfigs) {
            if (!config.preEnabled) {
                enabled = false;
            }
        }
        AwareAttachManager attachManager = (AwareAttachManager) this.platformConfig;
        if (attachManager.isPreEnableSupported()) {
            AttachRequest request = (AttachRequest) attachManager.requests.get(serviceName);
            if (request == null) {
                return;
            }
            if (request.enabled != enabled) {
                request.enabled = enabled;
                attachManager.updatePreEnablePackage();
            }
        }
    }

    public final Chain connectPeer(PeerState peerState) {
        ChainedTask pipeline = attachSession(new DiscoveryConfig(peerState.peerRecord.netName, false));
        Chain mapped = new Chain(pipeline, new ProtocolCallback(9, this, peerState), 0);
        return mapped.map(new StartFunction(this, 3));
    }

    /**
     * An unknown address counts as already disconnected and yields TRUE.
     */
    public final Task disconnectPeer(PeerInfo peerInfo) {
        String masterAddress = peerInfo.netName;
        PeerState peerState = this.peers.get(masterAddress);
        if (peerState == null) {
            AppLog.error(this.logTag, "disconnectPeer", "not found " + PrivacyMask.maskDeviceId(masterAddress));
            return Task.just(Boolean.TRUE);
        }
        return disconnect(peerState);
    }

    /**
     * Caches the platform limit on the attach manager. A missing manager, missing Characteristics
     * or a non-positive limit returns 0 without caching, so a later call asks again.
     */
    public final int getMaxServiceInfoLength() {
        AwareAttachManager attachManager = (AwareAttachManager) this.platformConfig;
        if (attachManager.maxServiceInfoLength == null) {
            int len = 0;
            WifiAwareManager wifiAwareManager = attachManager.wifiAwareManager;
            if (wifiAwareManager != null) {
                Characteristics chara = wifiAwareManager.getCharacteristics();
                if (chara != null) {
                    len = chara.getMaxServiceSpecificInfoLength();
                }
            }
            if (len <= 0) {
                return 0;
            }
            attachManager.maxServiceInfoLength = len;
        }
        return attachManager.maxServiceInfoLength;
    }

    public final Task sendData(PeerState peerState, int cryptoAlgorithm) {
        AwarePeer partner = peerState.awarePeer;
        if (partner != null) {
            // The peer record's status bytes serve as the salt of the data exchange.
            byte[] salt = peerState.peerRecord.status.toBytes();
            BroadcastManagerImpl broadcastManager = this.netListener;
            WifiEnableTask payload = new WifiEnableTask(broadcastManager, partner, salt, cryptoAlgorithm, 2);
            Task wrappedMessage = new ErrorDetail(1, payload);
            ProtocolCallback partnerCallback = new ProtocolCallback(8, this, partner);
            Chain messageSender = new Chain(wrappedMessage, partnerCallback, 2);
            return messageSender.map(new SessionStateHandler(peerState));
        }
        return StringUtils.failedTask("awarePeer is not set");
    }

    /**
     * The send step and the DelayedTask's second argument each use a SendMessageTask for the same
     * request; the result is then checked by AgreementCheck with commandType.
     */
    public final DelayedTask sendCommand(AwareFollowUp request, int commandType) {
        ErrorDetail detail = new ErrorDetail(1, new SendMessageTask(this, request));
        Chain pipeline = new Chain(detail, new StartFunction(this, 2), 2).map(new AgreementCheck(commandType));
        return new DelayedTask(3, pipeline, new SendMessageTask(this, request));
    }

    public final Task sendConnectMessage(PeerState peerState) {
        AwarePeer partner = peerState.awarePeer;
        if (partner != null) {
            byte[] netName = getServiceSpecificInfo();
            int seqNum = AwareFollowUp.nextSequenceId();
            com.google.protobuf.C_2 base = AwareFollowUp.buildFollowUpMessage(CommandType.CONNECT, seqNum, partner.peerName, netName);
            ConnectInfo info = ConnectInfo.getDefaultInstance();
            base.c();
            Envelope.setConnect((Envelope) base.K, info);
            byte[] envelopeBytes = ((Envelope) base.a()).toByteArray();
            AwareFollowUp request = new AwareFollowUp(partner, "CONNECT", seqNum, envelopeBytes);
            return sendCommand(request, 3);
        }
        return StringUtils.failedTask("awarePeer is not set");
    }

    public final DelayedTask sendAcceptMessage(int commandId, AwarePeer partner) {
        byte[] netName = getServiceSpecificInfo();
        int seqNum = AwareFollowUp.nextSequenceId();
        com.google.protobuf.C_2 base = AwareFollowUp.buildFollowUpMessage(CommandType.ACCEPT, seqNum, partner.peerName, netName);
        com.google.protobuf.C_2 info = CommandInfo.newBuilder();
        info.c();
        CommandInfo.setCommandId((CommandInfo) info.K, commandId);
        base.c();
        Envelope.setAccept((Envelope) base.K, (CommandInfo) info.a());
        byte[] envelopeBytes = ((Envelope) base.a()).toByteArray();
        AwareFollowUp request = new AwareFollowUp(partner, "ACCEPT", seqNum, envelopeBytes);
        return sendCommand(request, 3);
    }

    /**
     * Only a peer present in awarePeers and marked ready can receive a message; otherwise the task
     * fails with IllegalStateException naming the masked id.
     */
    public final Task sendMessage(String peerId, MessageEnvelopeBuilder message) {
        Task error;
        AwarePeer partner = this.awarePeers.get(peerId);
        if (partner != null && partner.ready) {
            byte[] netName = getServiceSpecificInfo();
            int seqNum = AwareFollowUp.nextSequenceId();
            message.c();
            // Sequence and source id are written into the builder before serialization, so the
            // encrypted bytes carry them and the receiver's handleMessage can name the sender.
            MessageEnvelope.setSequence((MessageEnvelope) message.K, seqNum);
            com.google.protobuf.k_2 source = com.google.protobuf.l_2.k(netName, 0, netName.length);
            message.c();
            MessageEnvelope.setSourceId((MessageEnvelope) message.K, source);
            byte[] messageBytes = ((MessageEnvelope) message.a()).toByteArray();
            byte[] destination = StringUtil.hexToBytes(partner.peerName);
            // The key is the peer name decoded from hex, and the extra byte is seqNum times 31
            // truncated: seqNum 9 gives 279, which becomes 23.
            byte[] encrypted = CipherUtil.encrypt(messageBytes, destination, (byte) (seqNum * 31));
            MessageTypeCase messageType = ((MessageEnvelope) message.K).getTypeCase();
            if (messageType == null) {
                messageType = MessageTypeCase.TYPE_NOT_SET;
            }
            AwareFollowUp request = new AwareFollowUp(partner, messageType.toString(), seqNum, encrypted);
            Task task = sendCommand(request, 2);
            AppConfig appConfig = AppConfig.WAIT_TIMEOUT;
            // The send must finish within WAIT_TIMEOUT on the computation scheduler.
            return task.timeoutOn(appConfig.timeoutValue, appConfig.timeoutUnit, Threads.COMPUTATION);
        }
        String errorMsg = "AwarePeer " + PrivacyMask.maskDeviceId(peerId) + " is not found";
        error = Task.error(new IllegalStateException(errorMsg));
        return error;
    }

    /**
     * Acts only if the peer was registered. It then drops pending messages matched for this peer
     * id, removes the AwarePeer from netListener, and releases the peer's DiscoveryConfig, which
     * resets the whole session when it was the last.
     */
    public final void clearPeer(PeerState state) {
        String peerId = state.peerRecord.netName;
        PeerState peerState = this.peers.remove(peerId);
        if (peerState != null) {
            String str = this.logTag;
            AppLog.info(str, "clearPeer", peerState.toString());
            this.pendingMessages.entrySet().removeIf(new FieldMatcher(peerId, 7));
            if (state.awarePeer != null) {
                this.netListener.removePeer(state.awarePeer);
            }
            releaseSession(new DiscoveryConfig(peerId, false));
        }
    }

    @Override // app.lifecycle.AsyncCloseable
    public final void close() {
        String str = this.logTag;
        AppLog.info(str, "close", "in");
        // Iterating a copy keeps the loop independent of any change the per-state consumer makes
        // to peers.
        ArrayList<PeerState> statesToRemove = new ArrayList<>(this.peers.values());
        statesToRemove.forEach(new DispatchConsumer(this, 1));
        this.peers.clear();
        this.peerEvents.reset();
    }
}
