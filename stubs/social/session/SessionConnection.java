// Stand-in for the account and social service SDK: the connection result of a session.
package social.session;

/** A session once its connection attempt has finished. */
public interface SessionConnection extends session.MobileServiceSession {
    boolean isOpen();
}
