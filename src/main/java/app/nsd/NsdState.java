/*
 * Hand-written enum-like constants for NSD registration and discovery states, each carrying a
 * fixed name and ordinal. Each constant is a single instance compared by identity, since equals is
 * not overridden, and toString returns the constant's name for logs.
 */
package app.nsd;

import app.scan.NsdDiscoveryState;

/**
 * NSD registration and discovery states. The discovery states are NsdDiscoveryState instances, so
 * the discovery repositories can hold either name; ordinal() follows the declaration order.
 */
public class NsdState {
    public static final NsdState NSD_STATE_UNREGISTERED = new NsdState("NSD_STATE_UNREGISTERED", 0);
    public static final NsdState NSD_STATE_REGISTERING = new NsdState("NSD_STATE_REGISTERING", 1);
    public static final NsdState NSD_STATE_REGISTERED = new NsdState("NSD_STATE_REGISTERED", 2);
    public static final NsdState NSD_STATE_REGISTER_CHECK = new NsdState("NSD_STATE_REGISTER_CHECK", 3);
    public static final NsdState NSD_STATE_UNREGISTERING = new NsdState("NSD_STATE_UNREGISTERING", 4);
    /**
     * The discovery ordinals 5 to 9 continue the registration ordinals 0 to 4. A new constant
     * needs the next free ordinal passed by hand, since nothing checks the ordinals for gaps or
     * duplicates.
     */
    public static final NsdDiscoveryState NSD_STATE_DISCOVERY_STARTING = new NsdDiscoveryState("NSD_STATE_DISCOVERY_STARTING", 5);
    public static final NsdDiscoveryState NSD_STATE_DISCOVERY_STOPPED = new NsdDiscoveryState("NSD_STATE_DISCOVERY_STOPPED", 6);
    public static final NsdDiscoveryState NSD_STATE_DISCOVERY_STOPPING = new NsdDiscoveryState("NSD_STATE_DISCOVERY_STOPPING", 7);
    public static final NsdDiscoveryState NSD_STATE_DISCOVERY_STARTED = new NsdDiscoveryState("NSD_STATE_DISCOVERY_STARTED", 8);
    public static final NsdDiscoveryState NSD_STATE_DISCOVERY_FAILED = new NsdDiscoveryState("NSD_STATE_DISCOVERY_FAILED", 9);

    public final String name;
    public final int ordinal;

    /**
     * Protected, so only this package and subclasses can create states.
     */
    protected NsdState(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
    }

    /**
     * Final, so no subclass can report an ordinal other than the one given at construction.
     */
    public final int ordinal() {
        return ordinal;
    }

    @Override
    public String toString() {
        return name;
    }
}
