/*
 * Bundles the callbacks that P2pDiscoveryManager wires into its tasks and state streams, and kind
 * chooses the behaviour. accept stores a reported discovery state, restarts a pending find or
 * listen when discovery stops, drops the listen request, or sets a request or run bit. run drops
 * the find request, and test reports whether bit 1 of runState is set. Every branch works directly
 * on the manager's public fields, which stopRequest and stopRunning also reset.
 */
package wifi.p2p;

import app.social.ContinuityCallback;
import app.util.AppLog;
import app.mde.device.PeerInfo;
import app.continuity.discovery.BleCallbackDispatcher;
import app.functional.ActionCallback;
import app.functional.ObjectConsumer;
import app.functional.ObjectPredicate;
import observers.ConsumerObserver;
import operators.CreateTask;
import app.task.Task;
import app.text.StringUtils;

public final class DiscoveryCallbacks implements ObjectConsumer, ObjectPredicate, ActionCallback {

    public final int kind;
    public final P2pDiscoveryManager manager;

    public DiscoveryCallbacks(P2pDiscoveryManager manager, int i) {
        this.kind = i;

        this.manager = manager;
    }

    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            case 0:
                this.manager.discoveryState = ((Boolean) obj).booleanValue();
                return;
            case 1:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                AppLog.info("P2pDiscoveryManager", "listenDiscoveryState", booleanValue ? "started" : "stopped");
                P2pDiscoveryManager p2pDiscoveryManager = this.manager;
                p2pDiscoveryManager.discoveryState = booleanValue;
                // Only a stop triggers the refresh. Bit 2 (find) is checked before bit 1 (listen),
                // so with requestFlags 3 only the find branch runs, and it restarts nothing unless
                // findRequest is non-null and in state 1.
                if (!booleanValue) {
                    int i10 = p2pDiscoveryManager.requestFlags;
                    if ((i10 & 2) != 0) {
                        PeerInfo peerInfo = p2pDiscoveryManager.findRequest;
                        if (peerInfo != null && peerInfo.state == 1) {
                            AppLog.info("P2pDiscoveryManager", "refreshDiscoveryIfNeeded", "still need finding");
                            P2pInterface p2pInterface = p2pDiscoveryManager.wrapper;
                            Task discoverPeers;
                            // With no platform manager the restart becomes a failed task instead
                            // of a call on a null manager.
                            if (p2pInterface.manager == null) {
                                discoverPeers = StringUtils.failed("p2p manager is null");
                            } else {
                                discoverPeers = new CreateTask(1, new P2pRequestHandler(p2pInterface, 2));
                            }
                            ConsumerObserver observer = new ConsumerObserver(1, new ContinuityCallback(28), new BleCallbackDispatcher(20));
                            discoverPeers.subscribe(observer);
                            // The observer joins the manager's subscriptions so it is handled
                            // together with the others.
                            p2pDiscoveryManager.subscriptions.add(observer);
                        }
                    } else if ((i10 & 1) != 0 && p2pDiscoveryManager.listenRequest != null) {
                        AppLog.info("P2pDiscoveryManager", "refreshDiscoveryIfNeeded", "still need listening");
                        // startListen sets bit 1 again and resubscribes a fresh discovery-state
                        // query for the same listen request.
                        p2pDiscoveryManager.startListen(p2pDiscoveryManager.listenRequest);
                    }
                }
                return;
            // Drops the listen request; stopRequest(1) stops the radio only once no other request
            // bit remains.
            case 3:
                P2pDiscoveryManager p2pDiscoveryManager2 = this.manager;
                p2pDiscoveryManager2.stopRequest(1);
                p2pDiscoveryManager2.listenRequest = null;
                return;
            case 4:
                // Records an active find in bit 2 of requestFlags, the bit that stopRequest(2)
                // later clears.
                this.manager.requestFlags |= 2;
                return;
            default:
                // Bit 2 of runState is what stopRunning checks before calling stopPeerDiscovery.
                this.manager.runState |= 2;
                return;
        }
    }

    @Override
    public void run() {
        // Counterpart of case 3 for finding: clears request bit 2 and forgets the find target.
        P2pDiscoveryManager p2pDiscoveryManager = this.manager;
        p2pDiscoveryManager.stopRequest(2);
        p2pDiscoveryManager.findRequest = null;
    }

    @Override
    public boolean test(Object obj) {
        return (this.manager.runState & 1) != 0;
    }
}
