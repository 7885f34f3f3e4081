package app.nsd;

import app.reactive.Observable;

/** The NSD service that advertises this device's auth server to nearby requesters. */
public interface NsdServerContract {
    boolean isNsdRegistered();

    /** Registers the service for the port, with the flags byte, name and device id. */
    void registerNsdServer(int port, int flags, String name, String deviceId);

    /** Keeps a registered service alive (or confirms a pending check). */
    void refreshRegistration();

    void unregisterNsdServer();

    /** The registration state (NsdState) as it changes. */
    Observable createFlow();
}
