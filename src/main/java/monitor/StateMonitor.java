package monitor;

import app.session.AppSessionManager;

/** Watches the state of one session manager; it keeps the manager it was made for. */
public final class StateMonitor {
    public final AppSessionManager owner;

    public StateMonitor(AppSessionManager owner) {
        this.owner = owner;
    }
}
