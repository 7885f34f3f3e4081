// Stand-in for the account and social service SDK's session with the service agent app
// (com.samsung.android.mobileservice). The agent is not rebuilt: this session answers as a phone
// without it, so it never opens, answers its connection result callback with the problem, and every
// binder request fails with a ServiceException.
package social.session;

import android.content.Context;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import app.core.SessionConfig;

import app.connection.CallbackDispatcher;
import app.packages.PackageUtil;
import app.mobileservice.binder.BinderHandle;
import app.util.AppLog;
import session.SessionOwner;
import session.SessionProblem;
import session.SessionStateHandler;
import session.VersionExchangeInfo;
import social.connection.ServiceConnector;
import social.error.ServiceException;
import schedulers.Threads;

public class SocialServiceSession implements SessionConnection, ServiceConnector {
    public final Context appContext;
    /** Names of the agent services this session asks for (SocialService, BuddyService...). */
    public final HashSet<String> serviceNames;
    public final SessionStateHandler stateHandler = new SessionStateHandler();
    /** The same handler, under the name the package receiver uses. */
    public final SessionStateHandler sessionHandler = stateHandler;
    public final Registry registry = new Registry();
    public SessionOwner owner;
    /** Reconnects the session when the agent package is (re)installed. */
    public CallbackDispatcher dispatcher;
    public Object disconnectCallback;
    public Object stateCallback;
    public VersionExchangeInfo versionInfo;
    public VersionExchangeInfo versionExchangeInfo;
    public boolean supportStandAlone;
    public boolean serviceInstalled;
    public int serviceVersion;
    /** The last SessionProblem code reported, 0 when none. */
    public int problemCode;
    private boolean open;
    private static final long RESULT_DELAY_MS = 50;

    /** The factory's connection result callback. */
    public final SessionConfig resultCallback;

    public SocialServiceSession(Context appContext, HashSet<String> serviceNames, SessionConfig resultCallback) {
        this.appContext = appContext;
        this.serviceNames = serviceNames;
        this.resultCallback = resultCallback;
    }

    /** Looks for the agent app; without it the attempt ends at once with AGENT_NOT_AVAILABLE. */
    public void connect() {
        this.serviceVersion = PackageUtil.getServiceVersion(this.appContext);
        this.serviceInstalled = this.serviceVersion > 0;
        this.stateHandler.onSessionStateChanged(this.supportStandAlone, this.serviceVersion, this.serviceInstalled);
        if (!this.serviceInstalled) {
            reportProblem(SessionProblem.CAUSE_AGENT_NOT_AVAILABLE.code);
            return;
        }
        // An installed agent is still not bound here: the binding protocol is the agent's own.
        reportProblem(SessionProblem.CAUSE_AGENT_UPDATE_REQUIRED.code);
    }

    public void disconnect() {
        this.open = false;
        this.stateHandler.connected = false;
        this.stateHandler.sessionReady = false;
        this.stateHandler.attached = false;
    }

    /**
     * The result reaches the callback as the agent's answer would, shortly after connect returns, so
     * that the attempt which called connect is already waiting for it.
     */
    public void reportProblem(int code) {
        AppLog.info("SeMobileServiceSession", "reportProblem", "code=" + code);
        this.problemCode = code;
        disconnect();
        Threads.timer.schedule2(() -> resultCallback.onResult(code), RESULT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean isOpen() {
        return this.open;
    }

    @Override
    public boolean isConnected() {
        return this.open && this.stateHandler.connected;
    }

    @Override
    public int getServiceVersion() {
        return this.serviceVersion;
    }

    public Object getBinder() {
        throw notConnected("getBinder");
    }

    public Object getService() {
        throw notConnected("getService");
    }

    public BinderHandle getProxy() {
        throw notConnected("getProxy");
    }

    private ServiceException notConnected(String method) {
        return new ServiceException(this.problemCode, method + ": session is not connected (problem " + this.problemCode + ")");
    }

    /** The agent services known to the session; none is connected without the agent. */
    public final class Registry {
        public VersionExchangeInfo defaultVersionInfo;

        public ServiceHandle getHandler(String serviceName) {
            return new ServiceHandle(serviceName);
        }
    }

    public final class ServiceHandle {
        public final String serviceName;

        ServiceHandle(String serviceName) {
            this.serviceName = serviceName;
        }

        public boolean isConnectedTo(SocialServiceSession session) {
            return session.isConnected() && session.serviceNames.contains(this.serviceName);
        }
    }
}
