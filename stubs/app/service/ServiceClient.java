// Stand-in for the account and social service SDK's API client base class.
package app.service;

import app.util.AppLog;
import errors.ServiceUnavailableException;
import errors.UnsupportedApiException;
import social.connection.ServiceConnector;

/**
 * An API client of the service agent (social, buddy). It talks through its session; on a phone
 * without the agent app the session never connects, so every call ends as unavailable.
 */
public abstract class ServiceClient {
    public final ServiceConnector session;
    public final String name;
    /** The agent's service binder once connected; null while no agent answers. */
    public Object binder;

    public ServiceClient(ServiceConnector session, String name) {
        this.session = session;
        this.name = name;
    }

    public abstract String[] getServiceNames();

    public void log(String message) {
        AppLog.info("SemsSdk", this.name, message);
    }

    public void logCall(String method) {
        log(method);
    }

    /** The agent's version code is at least minVersion. */
    public boolean isVersionSupported(int minVersion) {
        return this.session.getServiceVersion() >= minVersion;
    }

    public void ensureConnected(String method) {
        if (!this.session.isConnected()) {
            throw new ServiceUnavailableException(method + ": service is not connected");
        }
    }

    /** Throws unless the agent is connected and serves this API. */
    public void checkApi(int serviceType, int minApiLevel, int apiVersion) throws UnsupportedApiException {
        if (!this.session.isConnected() || this.session.getServiceVersion() <= 0) {
            throw new UnsupportedApiException(this.name + " is not supported (type " + serviceType + ", level " + minApiLevel + ")");
        }
    }
}
