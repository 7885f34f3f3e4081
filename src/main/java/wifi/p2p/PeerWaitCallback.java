/*
 * Small callbacks bound to a P2pHelperImpl. accept sets or clears the helper's hasCreatedGroup
 * flag by kind, apply reads the current P2P state from the helper's state holder, and run drops
 * the listen request that waitForPeer started.
 */
package wifi.p2p;

import app.util.AppLog;
import app.aware.AwareEnvironment;
import app.functional.ActionCallback;
import app.functional.ObjectConsumer;
import app.functional.ObjectFunction;
import app.wifi.aware.WifiStateManagerImpl;

public final class PeerWaitCallback implements ObjectConsumer, ObjectFunction, ActionCallback {
    public final int kind;
    public final P2pHelperImpl owner;

    public PeerWaitCallback(P2pHelperImpl p2pHelperImpl, int i) {
        this.kind = i;

        this.owner = p2pHelperImpl;
    }

    @Override
    public void accept(Object obj) {
        // Kind 0 marks the group as created, and kinds 1 and 3 clear the flag after a removal. Any
        // other kind logs an error and clears it too; createGroup uses kind 5 after removing a
        // leftover group.
        switch (this.kind) {
            case 0:
                this.owner.hasCreatedGroup = true;
                return;
            case 1:
                this.owner.hasCreatedGroup = false;
                return;
            case 3:
                this.owner.hasCreatedGroup = false;
                return;
            default:
                P2pHelperImpl p2pHelperImpl = this.owner;
                AppLog.error("P2pHelperImpl", "createGroup", "remove already created before creating new ");
                p2pHelperImpl.hasCreatedGroup = false;
                return;
        }
    }

    @Override
    public Object apply(Object obj) {
        // Ignores its input and returns the P2P state, whatever this instance's kind is.
        return ((WifiStateManagerImpl) ((AwareEnvironment) this.owner.stateHolder)).getP2pState();
    }

    @Override
    public void run() {
        AppLog.info("P2pHelperImpl", "waitingPeer", "doFinally");
        P2pDiscoveryManager peerConnectionManager = (P2pDiscoveryManager) this.owner.discoveryManager;
        // stopRequest(1) stops the radio only if finding is not also wanted; listenRequest is
        // cleared either way.
        peerConnectionManager.stopRequest(1);
        peerConnectionManager.listenRequest = null;
    }
}
