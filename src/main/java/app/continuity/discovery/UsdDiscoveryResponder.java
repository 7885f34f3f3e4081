/*
 * Holds the state of an Aware discovery response round and ends it. ResponseCallback instances
 * fill pendingResponses with each peer's maximum message length and call flushResponses. When a
 * round is marked responding, a flush clears the flags, and when sending it also disposes the
 * snapshot and reposts the subscribe task. It then releases the RESPONSE pre-enable on the
 * visibility repository and empties the map. close runs the same flush.
 */
package app.continuity.discovery;

import app.wifi.aware.AwareAttachManager;
import app.wifi.aware.AwareSubscribeTask;
import app.wifi.aware.AwareSubscriber;
import broadcast.BroadcastManagerImpl;
import com.google.protobuf.l_2;
import app.component.ComponentHolder;
import app.netutil.ServiceContainer;
import app.device3.ThreadPools;
import app.mde.device.MessageKind;
import disposables.CompositeDisposable;
import app.factory.ComponentFactory;
import lifecycle.LifecycleComponent;
import listeners.StatusListener;
import app.registry.Registry;
import sources.FeatureStore;
import app.store.DeviceStore;
import token.SessionToken;

import java.util.HashMap;

public final class UsdDiscoveryResponder implements LifecycleComponent {
    /**
     * Maps peer name to maximum message length. ResponseCallback kind 0 fills it and each flush
     * clears it.
     */
    public final HashMap pendingResponses = new HashMap(8);
    public CompositeDisposable pendingSnapshot;
    public final ThreadPools protoSource;
    public final DeviceStore clock;
    public final PhoneVisibilityRepository owner;
    public final FeatureStore featureStore;
    public final Registry settings;
    public final StatusListener connection;
    public final SessionToken sessionId;
    public final boolean preEnableAvailable;
    /**
     * responding gates flushResponses. sending additionally triggers disposal and the subscribe
     * task.
     */
    public boolean responding;
    public boolean sending;

    /**
     * Collaborators come from the factory and the container. Pre-enable support is read once,
     * here.
     */
    public UsdDiscoveryResponder(ComponentHolder componentHolder, ComponentFactory componentFactory) {
        this.sessionId = componentFactory.getSessionToken();
        this.connection = componentFactory.getStatusListener();
        ServiceContainer serviceContainer = (ServiceContainer) componentHolder;
        FeatureStore broadcastFeatureStore = ((BroadcastManagerImpl) serviceContainer.getCache()).getFeatureStore();
        this.featureStore = broadcastFeatureStore;
        this.settings = serviceContainer.getSessionManager();
        this.owner = serviceContainer.getCallbackSender();
        this.protoSource = serviceContainer.getPageStore();
        this.clock = serviceContainer.getPushRegistry();
        // Requires the status listener to be a PhoneVisibilityRepository whose context is an
        // AwareAttachManager, which only the mode-0 constructor sets.
        this.preEnableAvailable = ((AwareAttachManager) ((PhoneVisibilityRepository) this.connection).context).isPreEnableSupported();
    }

    /**
     * Null for a null or empty value, so callers test presence with one null check.
     */
    public static byte[] toByteArray(l_2 byteString) {
        if (byteString == null || byteString.isEmpty()) {
            return null;
        }
        return byteString.v();
    }

    public final void flushResponses() {
        // A second call after a flush returns here, so the RESPONSE pre-enable is released once
        // per round.
        if (!this.responding) {
            return;
        }
        this.responding = false;
        if (this.sending) {
            this.sending = false;
            CompositeDisposable compositeDisposable = this.pendingSnapshot;
            if (compositeDisposable != null) {
                compositeDisposable.dispose();
                this.pendingSnapshot = null;
            }
            AwareSubscriber aware = (AwareSubscriber) this.featureStore;
            // AwareSubscribeTask variant 0 is posted to the main thread through the subscriber's
            // Aware config.
            aware.awareConfig.postMain(new AwareSubscribeTask(aware, 0));
        }
        ((PhoneVisibilityRepository) this.connection).stopPreEnable(MessageKind.RESPONSE);
        this.pendingResponses.clear();
    }

    @Override
    public final void close() {
        // Ends a running response round: its subscriptions, the subscribe session and the pre-enable.
        flushResponses();
    }

}
