package app.social;

import app.functional.ActionCallback;
import app.state.BooleanStateHolder;
import app.text.StringUtils;
import app.util.AppLog;

/**
 * The steps of ContinuityDiscoveryManager.getConnection, by kind: 2 waits for the bound
 * service's answer (connectionRequests) after the bind was asked for; 0 ends the bind attempt,
 * so a later call may bind again; 1 turns the answer into the bound discovery listener, or fails
 * when the service did not connect.
 */
public final class ConnectionStep implements TaskResultHandler, ActionCallback {
    public final ContinuityDiscoveryManager manager;
    public final int kind;

    public ConnectionStep(ContinuityDiscoveryManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        if (kind == 2) {
            BooleanStateHolder requests = manager.connectionRequests;
            return StringUtils.toEventSource(requests, requests);
        }
        if (Boolean.TRUE.equals(value) && manager.discoveryListener != null) {
            return manager.discoveryListener;
        }
        throw new IllegalStateException("continuity service is not connected");
    }

    /** kind 0: the bind attempt is over. */
    @Override
    public void run() {
        manager.started.set(false);
        AppLog.debug("ContinuityServiceRepository", "getConnection", "bind attempt done, connected=" + (manager.discoveryListener != null));
    }
}
