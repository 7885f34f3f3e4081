// Stand-in for the account and social service SDK: a session with the service agent app.
package session;

/** A session with the mobile service agent. */
public interface MobileServiceSession {
    boolean isConnected();
}
