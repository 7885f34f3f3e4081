/*
 * A Callable whose switch on kind picks one blocking action on owner, which is cast to the type
 * that kind expects; a wrong owner type fails with a ClassCastException when call runs. The
 * channel-closing kinds each drop their pending work, set state to CLOSED and, where a listener
 * exists, report CLOSED to it, then yield TRUE. Kind 0 yields whether the continuity service state
 * is non-zero after setup.
 */
package app.social;

import app.ble.AwareChannelClient;
import app.ble.BleCocClient;
import app.ble.BleExtAdvChannelClient;
import app.ble.TcpClient;
import app.core.AttachAction;
import app.util.AppLog;
import app.wifi.aware.AwareSessionBase;
import continuity.ContinuityAdapter;
import continuity.ContinuityHolder;
import continuity.core.ExecutorInitTask;
import continuity.discovery.DiscoveryTask;

import java.util.concurrent.Callable;

/**
 * Blocking steps run as tasks: kinds 1-4 disconnect and close an auth channel client (Aware,
 * L2CAP, extended advertising, TCP) and yield TRUE; 5 reads whether the social feature is supported;
 * 7 restarts a Wi-Fi Aware session; 0 initializes the continuity SDK and binds the continuity
 * service, yielding whether the bind started (its outcome arrives on connectionRequests).
 */
public final class ContextFunction implements Callable {
    /** The state a closed channel reports. */
    public static final int CLOSED = 6;
    public final int kind;
    public final Object owner;

    public ContextFunction(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object call() throws Exception {
        switch (this.kind) {
            case 0: {
                ContinuityDiscoveryManager manager = (ContinuityDiscoveryManager) this.owner;
                // The shared ContinuityHolder instance is stored on the manager as advertiser
                // before it is used.
                ContinuityAdapter adapter = manager.advertiser = ContinuityHolder.instance;
                // Both tasks run synchronously on the calling thread, init first, so the SDK is
                // set up before the discovery task binds.
                new ExecutorInitTask().run();
                new DiscoveryTask(adapter, new AttachAction(adapter, manager, 0, false), manager.context, 2).run();
                return adapter.serviceState != 0;
            }
            case 1: {
                AwareChannelClient client = (AwareChannelClient) this.owner;
                // The subscription is nulled after it is ended, so running this step again skips
                // it.
                if (client.subscription != null) {
                    client.subscription.e();
                    client.subscription = null;
                }
                client.pendingChunks.clear();
                client.state = CLOSED;
                return Boolean.TRUE;
            }
            case 2: {
                BleCocClient client = (BleCocClient) this.owner;
                // The socket is closed and cleared under the client's lock; a close failure is
                // only logged, so the GATT close, state change and TRUE result still follow.
                synchronized (client.lock) {
                    if (client.socket != null) {
                        try {
                            client.socket.close();
                        } catch (Exception e) {
                            AppLog.errorWithCause(client.tag, "close", e);
                        }
                        client.socket = null;
                    }
                }
                client.closeGatt();
                client.state = CLOSED;
                client.listener.onState(CLOSED);
                return Boolean.TRUE;
            }
            case 3: {
                BleExtAdvChannelClient client = (BleExtAdvChannelClient) this.owner;
                if (client.disposable != null) {
                    client.disposable.dispose();
                    client.disposable = null;
                }
                client.pendingMessages.clear();
                client.state = CLOSED;
                // This client's listener may be null, so it is only told when set.
                if (client.listener != null) {
                    client.listener.onState(CLOSED);
                }
                return Boolean.TRUE;
            }
            case 4: {
                TcpClient client = (TcpClient) this.owner;
                synchronized (client.lock) {
                    if (client.socket != null) {
                        try {
                            client.socket.close();
                        } catch (Exception e) {
                            AppLog.errorWithCause(client.tag, "close", e);
                        }
                        client.socket = null;
                    }
                }
                // As in kind 2, a failed close is logged and the step still ends CLOSED with TRUE.
                client.state = CLOSED;
                if (client.listener != null) {
                    client.listener.onState(CLOSED);
                }
                return Boolean.TRUE;
            }
            case 5:
                return ((SocialServiceRepository) this.owner).isFeatureSupported();
            // Every kind not listed above, 7 included, lands here, so the owner must be an
            // AwareSessionBase.
            default:
                ((AwareSessionBase) this.owner).restartSession();
                return Boolean.TRUE;
        }
    }
}
