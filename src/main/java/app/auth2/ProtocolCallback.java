/*
 * Holds several small callbacks for auth, cloud repository and Wi-Fi Aware code in one class. The
 * int mode chosen at construction selects the behaviour, and first and second hold the two
 * captured objects, whose types depend on that mode. subscribe emits a single value into a
 * ConnectionEmitter, apply maps a result or an error into a further task, and accept reacts to a
 * failure. Each mode casts first and second, so the constructor arguments must match the casts of
 * the mode used, or a ClassCastException follows when the callback runs.
 */
package app.auth2;

import android.os.SystemClock;

import app.algorithm.AlgorithmUtils;
import app.config.AppConfig;
import app.core.TaggedWrapper;
import app.device2.CloudMdeRepository;
import app.device2.RepositoryFunctions;
import app.state.BooleanStateHolder;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.identity.IdResolver;
import app.identity.IdTrigger;
import app.mde.device.AwarePeer;
import app.mde.device.DeviceType;
import app.mde.device.MessageKind;
import app.mde.device.SyncEvent;
import app.protocol.AuthRequest;
import app.reactive.TaskScheduler;
import app.social.CloudMdeSdkInterface;
import app.task.AwaitableAction;
import app.stream.EventStream;
import app.task.Task;
import app.chain.Chain;
import emitters.ConnectionEmitter;
import app.task.retry.DelayFunction;
import sources.DelayedTask;
import sources.ErrorDetail;
import sources.EventSource;
import source.MappedSource;
import app.task.stream.ResultMapper;
import app.util.AppLog;
import app.util.ErrorWithCode;
import app.wifi.aware.AwareSessionBase;
import app.wifi.aware.AwareSubscriber;
import app.wifi.aware.PeerState;
import app.wifi.aware.SessionStateHandler;
import wifi.p2p.P2pOperation;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProtocolCallback implements Function2, ObjectConsumer, AwaitableAction {

    /**
     * Selects the branch in subscribe and apply. Values without a case reach that method's default
     * branch, which has its own casts.
     */
    public final int mode;

    public final Object first;

    public final Object second;

    public ProtocolCallback(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public void subscribe(ConnectionEmitter emitter) {
        switch (this.mode) {
            case 4: {
                CloudMdeRepository repository = (CloudMdeRepository) this.first;
                byte[] challenge = (byte[]) this.second;
                try {
                    CloudMdeSdkInterface cloudMdeInterface = (CloudMdeSdkInterface) repository.getInterface();
                    byte[] signed = cloudMdeInterface.sign(challenge);
                    // A null signature is reported as an IllegalStateException instead of being
                    // emitted as a success value.
                    if (signed != null) {
                        emitter.onSuccess(signed);
                    } else {
                        emitter.onError(new IllegalStateException("sign is null"));
                    }
                } catch (Exception error) {
                    emitter.onError(error);
                }
                return;
            }
            default: {
                CloudMdeRepository repository = (CloudMdeRepository) this.first;
                SyncEvent trigger = (SyncEvent) this.second;
                try {
                    AppLog.info("CloudMdeRepository", "getFamilyId", "calling trigger=" + trigger);
                    CloudMdeSdkInterface cloudMdeInterface = (CloudMdeSdkInterface) repository.getInterface();
                    TaggedWrapper familySession = cloudMdeInterface.getFamilySession();
                    byte[] familyId;
                    if (familySession != null) {
                        // Only SyncEvent.APP_REQUEST maps to IdTrigger.APP_REQUEST; every other
                        // event, including a null trigger, maps to BROADCAST.
                        IdTrigger idTrigger = trigger == SyncEvent.APP_REQUEST
                                ? IdTrigger.APP_REQUEST
                                : IdTrigger.BROADCAST;
                        IdResolver resolver = (IdResolver) familySession.target;
                        familyId = (byte[]) resolver.resolve(idTrigger).value;
                    } else {
                        familyId = null;
                    }
                    // A missing family session and an id shorter than two bytes both fail.
                    // Otherwise only the first two bytes are emitted, so {0x0A,0x0B,0x0C} gives
                    // {0x0A,0x0B}.
                    if (familyId == null || familyId.length < 2) {
                        throw new IllegalStateException("Invalid FamilyId");
                    }
                    emitter.onSuccess(Arrays.copyOf(familyId, 2));
                } catch (Exception error) {
                    emitter.onError(error);
                }
                return;
            }
        }
    }

    @Override
    public void accept(Object throwable) {
        ProtocolHandlerBase handler = (SharedKeyHandler) this.first;
        AuthRequest request = (AuthRequest) this.second;
        Throwable t = (Throwable) throwable;
        handler.handler.requestPeerKey(request);
    }

    @Override
    public Object apply(Object o) {
        switch (this.mode) {
            case 0: {
                ProtocolHandlerBase base = (ProtocolHandlerBase) this.first;
                DeviceInfoHolder info = (DeviceInfoHolder) this.second;
                Throwable throwable = (Throwable) o;
                String tag = base.tag;
                AppLog.errorWithCause(tag, "getFinalResponse", throwable);
                Throwable error;
                // Errors that already carry a code pass through unchanged. Any other error becomes
                // code 409, and in auth mode 1 the sender's stored RESPONSE token is removed
                // first.
                if (!(throwable instanceof ErrorWithCode)) {
                    if (base.authMode == 1) {
                        KeyManager manager = base.handler;
                        String deviceName = info.deviceName;
                        manager.sharedKeyRepository.removeToken(deviceName, MessageKind.RESPONSE);
                        error = new ErrorWithCode("Shared key authentication fail", 409);
                    } else {
                        error = new ErrorWithCode("Shared key authentication fail", 409);
                    }
                } else {
                    error = throwable;
                }
                Task failed = Task.failed(error);
                return failed;
            }
            case 1: {
                ProtocolHandlerBase sharedKeyHandler = (SharedKeyHandler) this.first;
                AuthRequest request = (AuthRequest) this.second;
                Boolean verified = (Boolean) o;
                PbProtocolConverter converter = sharedKeyHandler.handler;
                // Mode 1 builds a new request for the same AuthRequest with needsAuth false and no
                // extra builder; the boolean result plays no part.
                Chain built = converter.buildRequest(request, false, null, null);
                return built;
            }
            case 3: {
                CloudMdeRepository repository = (CloudMdeRepository) this.first;
                DeviceType type = (DeviceType) this.second;
                byte[] key = (byte[]) o;
                // Each call draws a fresh 12-byte random nonce, so every encryption from this path
                // gets its own nonce.
                byte[] nonce = new byte[12];
                new SecureRandom().nextBytes(nonce);
                return repository.encrypt(key, nonce, type);
            }
            case 6: {
                CloudMdeRepository repository = (CloudMdeRepository) this.first;
                AtomicInteger count = (AtomicInteger) this.second;
                Throwable throwable = (Throwable) o;
                AppLog.errorWithCause("CloudMdeRepository", "retryInBackground", throwable);
                // The failure time is recorded, then the shared AtomicInteger is incremented. The
                // first failure passes attempt 1 to retryDelay, the next 2, and so on across every
                // call made with this callback. The error is returned wrapped with that delay
                // function rather than as a plain failure.
                repository.lastSyncTime = SystemClock.elapsedRealtime();
                int attempt = count.incrementAndGet();
                DelayFunction retryDelay = AlgorithmUtils.retryDelay(attempt);
                ErrorDetail failed = Task.failed(throwable);
                DelayedTask delay = new DelayedTask(1, failed, retryDelay);
                return delay;
            }
            case 7: {
                AwareSubscriber subscriber = (AwareSubscriber) this.first;
                String name = (String) this.second;
                Boolean interested = (Boolean) o;
                AwarePeer peer = (AwarePeer) subscriber.awarePeers.get(name);
                Task resolved;
                // A known peer that is already ready resolves at once. Otherwise the task is built
                // from the subscriber's peer event stream, filtered through a P2pOperation for
                // this name and mapped by RepositoryFunctions 23.
                if (peer != null && peer.ready) {
                    resolved = Task.succeeded(peer);
                } else {
                    BooleanStateHolder peerEvents = subscriber.peerEvents;
                    P2pOperation operation = new P2pOperation(name, 4);
                    MappedSource filtered = new MappedSource(peerEvents, operation, 3);
                    EventSource converted = new EventSource(filtered, 2);
                    RepositoryFunctions converter = new RepositoryFunctions(23);
                    resolved = new ResultMapper(converted, converter, 1).build();
                }
                return resolved;
            }
            case 8: {
                AwareSessionBase session = (AwareSessionBase) this.first;
                AwarePeer peer = (AwarePeer) this.second;
                Throwable throwable = (Throwable) o;
                // The failed peer is removed from the network listener before the retry is set up.
                // The retry uses the AWARE_RETRY_DELAY timeout and unit on the session's own
                // scheduler.
                session.netListener.removePeer(peer);
                AppConfig retryConfig = AppConfig.AWARE_RETRY_DELAY;
                TaskScheduler scheduler = session.awareConfig.scheduler();
                DelayFunction retry = AlgorithmUtils.scheduleRetry(
                        retryConfig.timeout, retryConfig.timeUnit, scheduler);
                ErrorDetail failed = Task.failed(throwable);
                DelayedTask delayedError = new DelayedTask(1, failed, retry);
                return delayedError;
            }
            // Merges the session's peer events, mapped through a SessionStateHandler for the
            // captured state, with its state events mapped by RepositoryFunctions 21. It then
            // chains RepositoryFunctions 22 on the merged stream; the boolean argument plays no
            // part.
            default: {
                AwareSessionBase session = (AwareSessionBase) this.first;
                PeerState state = (PeerState) this.second;
                Boolean authenticated = (Boolean) o;
                BooleanStateHolder peerEvents = session.peerEvents;
                SessionStateHandler stateHandler = new SessionStateHandler(state);
                MappedSource peerSource = new MappedSource(peerEvents, stateHandler, 3);
                BooleanStateHolder stateEvents = session.stateEvents;
                RepositoryFunctions stateMapper = new RepositoryFunctions(21);
                EventStream merged = EventStream.merge(peerSource, new MappedSource(stateEvents, stateMapper, 3));
                ErrorDetail first = new ErrorDetail(0, merged);
                RepositoryFunctions connectedMapper = new RepositoryFunctions(22);
                Chain connected = new Chain(first, connectedMapper, 1);
                return connected;
            }
        }
    }
}
