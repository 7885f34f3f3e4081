package session;

import app.util.AppLog;

/**
 * Connection state of the social service agent: which parts are up and the version info
 * exchanged with it.
 */
public final class SessionStateHandler {
    public VersionExchangeInfo versionInfo;
    public boolean connected;
    public boolean sessionReady;
    public boolean attached;
    public boolean supportStandAlone;
    public int serviceVersion;
    public boolean serviceInstalled;

    /** An agent part without an id or with a version below 1 cannot serve the session. */
    public static SessionProblem checkCause(String part, String id, int version) {
        if (id == null || id.isEmpty() || version < 1) {
            AppLog.info("SessionStateHandler", "checkCause", part + " not available, version=" + version);
            return SessionProblem.CAUSE_AGENT_NOT_AVAILABLE;
        }
        return SessionProblem.NO_PROBLEM;
    }

    public void onSessionStateChanged(boolean supportStandAlone, int serviceVersion, boolean serviceInstalled) {
        this.supportStandAlone = supportStandAlone;
        this.serviceVersion = serviceVersion;
        this.serviceInstalled = serviceInstalled;
        if (!serviceInstalled) {
            connected = false;
            sessionReady = false;
            attached = false;
        }
    }
}
