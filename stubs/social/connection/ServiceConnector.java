// Stand-in for the account and social service SDK: what an API client connects through.
package social.connection;

/** The session an API client talks through. */
public interface ServiceConnector {
    boolean isConnected();

    /** Version code of the service agent app, 0 when it is not installed. */
    int getServiceVersion();
}
