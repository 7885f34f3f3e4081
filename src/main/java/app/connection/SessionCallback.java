package app.connection;

import app.functional.ActionCallback;
import app.mde.device.ConnectionSession;
import app.util.AppLog;

/**
 * kind 2: run when the cancel hold ends; the cancel answer kept for a session that had not
 * started yet is dropped, so a later start of the same command is no longer refused.
 */
public final class SessionCallback implements ActionCallback {
    public final ConnectionResponseUseCase owner;
    public final ConnectionSession session;
    public final int kind;

    public SessionCallback(ConnectionResponseUseCase owner, ConnectionSession session, int kind) {
        this.owner = owner;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (owner.canceledSessions.remove(session)) {
            AppLog.info("ConnectionResponseUseCaseImpl", "removeCancelAnswer", session.toString());
        }
    }
}
