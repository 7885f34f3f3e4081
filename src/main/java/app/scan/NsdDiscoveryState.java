package app.scan;

import app.nsd.NsdState;

/**
 * The discovery half of NsdState; its constants are declared there and reached through this name
 * too.
 */
public final class NsdDiscoveryState extends NsdState {
    public NsdDiscoveryState(String name, int ordinal) {
        super(name, ordinal);
    }
}
